import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.io.ByteArrayInputStream;

// Stand-in for the absent native engine: SGController, the compression of save files (gzip).
public class SGController
{
	public static final int _SAVE_OK = 0;
	public static final int _DECOMPRESSION_FAILED = 1;
	public static final int _WRONG_SAVE_VERSION_NUMBER = 2;

	/**
	 * Packs path.temp into path. path.temp may still be open for writing (its root chunk not yet
	 * deleted): what it holds so far is packed.
	 */
	public static boolean CompressFile(String sPath)
	{
		String sTemp = sPath + ".temp";
		FileChunk.FlushFile(sTemp);
		byte[] aData = GameObjectFiles.ReadFileBytes(GameObjectFiles.ResolvePath(sTemp));
		if (aData == null)
			return false;
		return WriteFile(GameObjectFiles.ResolvePathForWrite(sPath), aData, true);
	}

	/**
	 * Unpacks path into path.temp; false when path is missing or cannot be unpacked. A file that
	 * is not packed is copied as it is.
	 */
	public static boolean DecompressFile(String sPath)
	{
		byte[] aData = GameObjectFiles.ReadFileBytes(GameObjectFiles.ResolvePath(sPath));
		if (aData == null)
			return false;
		if (aData.length >= 2 && (aData[0] & 0xFF) == 0x1F && (aData[1] & 0xFF) == 0x8B)
		{
			GZIPInputStream cIn = null;
			try
			{
				cIn = new GZIPInputStream(new ByteArrayInputStream(aData));
				aData = cIn.readAllBytes();
			}
			catch (IOException e)
			{
				return false;
			}
			finally
			{
				try
				{
					if (cIn != null)
						cIn.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return WriteFile(GameObjectFiles.ResolvePathForWrite(sPath + ".temp"), aData, false);
	}

	static boolean WriteFile(File cFile, byte[] aData, boolean bCompress)
	{
		if (cFile == null)
			return false;
		OutputStream cOut = null;
		try
		{
			cOut = new FileOutputStream(cFile);
			if (bCompress)
				cOut = new GZIPOutputStream(cOut);
			cOut.write(aData);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (cOut != null)
					cOut.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
