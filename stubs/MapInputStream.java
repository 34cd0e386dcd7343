import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

// Stand-in for the absent native engine: MapInputStream, the data of a map chunk (big-endian, as
// DataInputStream reads it).
public class MapInputStream extends DataInputStream
{
	public MapInputStream(InputStream cIn)
	{
		super(cIn);
	}

	public MapInputStream(byte[] aData)
	{
		super(new ByteArrayInputStream(aData));
	}
}
