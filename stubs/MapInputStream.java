import java.io.DataInputStream;
import java.io.InputStream;

// Stand-in for the absent native engine: MapInputStream, the data of a map chunk.
public class MapInputStream extends DataInputStream
{
	public MapInputStream(InputStream cIn)
	{
		super(cIn);
	}
}
