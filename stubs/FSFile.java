// Stand-in for the absent native engine: FSFile, the virtual file system.
public class FSFile
{
	public static boolean _exists(String sPath)
	{
		return false;
	}
}
