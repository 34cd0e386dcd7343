// Stand-in for the absent native engine: FSFile, the virtual file system.
public class FSFile
{
	/**
	 * Whether the file exists under the game root (path resolved as GameObjectFiles.ResolvePath).
	 */
	public static boolean _exists(String sPath)
	{
		return GameObjectFiles.DoesFileExist(sPath);
	}
}
