// Stand-in for the absent native engine: ParseKeyword, a node of a parsed script file.
public class ParseKeyword
{
	public boolean Equals(String sName)
	{
		return false;
	}

	public String GetName()
	{
		return null;
	}

	public ParseKeyword GetNext()
	{
		return null;
	}

	public ParseKeyword GetChild()
	{
		return null;
	}

	public String GetSParam(int i)
	{
		return null;
	}

	public int GetIParam(int i)
	{
		return 0;
	}

	public float GetFParam(int i)
	{
		return 0.0f;
	}

	public void delete()
	{
	}
}
