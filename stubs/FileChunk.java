import java.util.ArrayList;

// Stand-in for the absent native engine: FileChunk, a binary chunk of a save, profile or replay file.
public class FileChunk
{
	public static void Log(String sText)
	{
	}

	public int GetID()
	{
		return 0;
	}

	public void delete()
	{
	}

	public void SaveBool(boolean b)
	{
	}

	public void SaveByte(byte n)
	{
	}

	public void SaveInt(int n)
	{
	}

	public void SaveLong(long n)
	{
	}

	public void SaveFloat(float f)
	{
	}

	public void SaveString(String s)
	{
	}

	public void SaveVector(Vector v)
	{
	}

	public void SaveByteArray(byte[] a)
	{
	}

	public void SaveIntArray(int[] a)
	{
	}

	public void SaveObjectRef(Object c)
	{
	}

	public void SaveArrayListRef(ArrayList a)
	{
	}

	public boolean LoadBool()
	{
		return false;
	}

	public byte LoadByte()
	{
		return 0;
	}

	public int LoadInt()
	{
		return 0;
	}

	public long LoadLong()
	{
		return 0;
	}

	public float LoadFloat()
	{
		return 0.0f;
	}

	public String LoadString()
	{
		return null;
	}

	public Vector LoadVector()
	{
		return null;
	}

	public void LoadByteArray(byte[] a)
	{
	}

	public int[] LoadIntArray()
	{
		return null;
	}

	public Object LoadObjectRef()
	{
		return null;
	}

	public ArrayList LoadArrayListRef()
	{
		return null;
	}
}
