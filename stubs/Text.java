// Stand-in for the absent native engine: Text, the string table.
public class Text
{
	public static boolean FromFile(String sPath)
	{
		return false;
	}

	public static String Get(String sKey)
	{
		return sKey;
	}
}
