// Stand-in for the absent native engine: ScriptWriter, the writer of script files.
public class ScriptWriter
{
	public boolean Open(String sPath)
	{
		return false;
	}

	public void Write(String sLine)
	{
	}

	public void NewLine()
	{
	}

	public void IncIndent()
	{
	}

	public void DecIndent()
	{
	}

	public void Close()
	{
	}
}
