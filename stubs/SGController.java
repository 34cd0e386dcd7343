// Stand-in for the absent native engine: SGController, the compression of save files.
public class SGController
{
	public static final int _SAVE_OK = 0;
	public static final int _DECOMPRESSION_FAILED = 1;
	public static final int _WRONG_SAVE_VERSION_NUMBER = 2;

	public static int CompressFile(String sPath)
	{
		return _SAVE_OK;
	}

	public static int DecompressFile(String sPath)
	{
		return _SAVE_OK;
	}
}
