import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

// Stand-in for the absent native engine: FileChunk, a binary chunk of a save, profile or replay file.
//
// The chunks of one file share one byte stream, as in a file written or read from start to end.
// A chunk is its header (int id, int length of the data) and its data; the data of a root file is
// a run of chunks and plain values. Writing: every Save* appends at the end of the file's stream,
// whichever chunk of the file it is called on (so values saved on a parent while a child is open
// fall inside the child); delete() fixes the chunk's length, and on the root writes the file.
// Reading: every Load* reads at the file's current position; LoadChunk reads the next chunk
// header in the parent (null at the parent's end); delete() skips the chunk's unread rest, as does
// the next LoadChunk on the same parent, unless nothing of that chunk was read yet: then the chunk
// read is the one nested at its start. Values are big-endian. Reading past a chunk's end gives
// 0, false or null.
public class FileChunk
{
	/**
	 * The byte stream of one file.
	 */
	static class ChunkFile
	{
		byte[] m_aData;
		int m_nLength;
		int m_nPos;
		File m_cFile;
		java.util.Vector m_aOpen = new java.util.Vector();
	}

	/** Files being written: absolute path -> ChunkFile. */
	static HashMap ms_aWriters = new HashMap();

	ChunkFile m_cFile;
	int m_nID;
	boolean m_bWriter;
	boolean m_bRoot;
	boolean m_bClosed = false;
	int m_nHeader = -1;
	int m_nStart;
	int m_nEnd;
	FileChunk m_cLastChild = null;

	FileChunk(ChunkFile cFile, int nID, boolean bWriter, boolean bRoot)
	{
		m_cFile = cFile;
		m_nID = nID;
		m_bWriter = bWriter;
		m_bRoot = bRoot;
	}

	public static void Log(String sText)
	{
		if (System.getProperty("filechunk.log") != null)
			System.err.print(sText);
	}

	//////////////////////////////////////////////////////////////////////
	// Files and chunks
	//////////////////////////////////////////////////////////////////////

	static FileChunk NewRoot(String sPath)
	{
		File cTarget = GameObjectFiles.ResolvePathForWrite(sPath);
		if (cTarget == null)
			return null;
		ChunkFile cFile = new ChunkFile();
		cFile.m_aData = new byte[4096];
		cFile.m_cFile = cTarget;
		ms_aWriters.put(cTarget.getAbsolutePath(), cFile);
		return new FileChunk(cFile, 0, true, true);
	}

	static FileChunk OpenRoot(String sPath)
	{
		byte[] aData = GameObjectFiles.ReadFileBytes(GameObjectFiles.ResolvePath(sPath));
		if (aData == null)
			return null;
		ChunkFile cFile = new ChunkFile();
		cFile.m_aData = aData;
		cFile.m_nLength = aData.length;
		FileChunk cRoot = new FileChunk(cFile, 0, false, true);
		cRoot.m_nStart = 0;
		cRoot.m_nEnd = aData.length;
		return cRoot;
	}

	/**
	 * Writes what a file being written holds so far (open chunks end at the current end), so the
	 * file can be read before its root is deleted. No effect when the file is not being written.
	 */
	static void FlushFile(String sPath)
	{
		File cTarget = GameObjectFiles.ResolvePath(sPath);
		if (cTarget == null)
			return;
		ChunkFile cFile = (ChunkFile)ms_aWriters.get(cTarget.getAbsolutePath());
		if (cFile != null)
			Flush(cFile);
	}

	static void Flush(ChunkFile cFile)
	{
		for (int i = 0; i < cFile.m_aOpen.size(); i++)
			((FileChunk)cFile.m_aOpen.elementAt(i)).PatchLength();
		File cParent = cFile.m_cFile.getParentFile();
		if (cParent != null && !cParent.exists())
			cParent.mkdirs();
		FileOutputStream cOut = null;
		try
		{
			cOut = new FileOutputStream(cFile.m_cFile);
			cOut.write(cFile.m_aData, 0, cFile.m_nLength);
		}
		catch (IOException e)
		{
			GameObject.CrashLogError("FileChunk: cannot write " + cFile.m_cFile);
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

	FileChunk NewChild(int nID)
	{
		if (!m_bWriter)
			return null;
		FileChunk cChild = new FileChunk(m_cFile, nID, true, false);
		cChild.m_nHeader = m_cFile.m_nLength;
		PutInt(nID);
		PutInt(0);
		m_cFile.m_aOpen.addElement(cChild);
		return cChild;
	}

	FileChunk LoadChild()
	{
		if (m_bWriter)
			return null;
		if (m_cLastChild != null && !m_cLastChild.m_bClosed)
		{
			// Nothing of the open child read yet: it was written with a chunk nested at its start
			// (a class opening its own chunk, then letting its base class write one on the same
			// parent), and the stream goes on inside it.
			if (m_cFile.m_nPos == m_cLastChild.m_nStart)
				return m_cLastChild.LoadChild();
			m_cLastChild.delete();
		}
		int nPos = m_cFile.m_nPos;
		if (nPos < m_nStart || nPos + 8 > m_nEnd)
			return null;
		int nID = GetInt(nPos);
		int nLength = GetInt(nPos + 4);
		FileChunk cChild = new FileChunk(m_cFile, nID, false, false);
		cChild.m_nStart = nPos + 8;
		cChild.m_nEnd = nPos + 8 + nLength;
		if (nLength < 0 || cChild.m_nEnd > m_nEnd)
			cChild.m_nEnd = m_nEnd;
		m_cFile.m_nPos = cChild.m_nStart;
		m_cLastChild = cChild;
		return cChild;
	}

	void PatchLength()
	{
		if (m_nHeader < 0)
			return;
		int nLength = m_cFile.m_nLength - (m_nHeader + 8);
		byte[] a = m_cFile.m_aData;
		int i = m_nHeader + 4;
		a[i] = (byte)(nLength >>> 24);
		a[i + 1] = (byte)(nLength >>> 16);
		a[i + 2] = (byte)(nLength >>> 8);
		a[i + 3] = (byte)nLength;
	}

	public int GetID()
	{
		return m_nID;
	}

	public void delete()
	{
		if (m_bClosed)
			return;
		m_bClosed = true;
		if (m_bWriter)
		{
			java.util.Vector aOpen = m_cFile.m_aOpen;
			if (m_bRoot)
			{
				Flush(m_cFile);
				aOpen.removeAllElements();
				if (ms_aWriters.get(m_cFile.m_cFile.getAbsolutePath()) == m_cFile)
					ms_aWriters.remove(m_cFile.m_cFile.getAbsolutePath());
				return;
			}
			// Chunks opened inside this one and not deleted end here too
			int nAt = aOpen.indexOf(this);
			while (nAt >= 0 && aOpen.size() > nAt)
			{
				FileChunk cLast = (FileChunk)aOpen.lastElement();
				cLast.PatchLength();
				cLast.m_bClosed = true;
				aOpen.removeElementAt(aOpen.size() - 1);
			}
		}
		else if (!m_bRoot && m_cFile.m_nPos < m_nEnd)
			m_cFile.m_nPos = m_nEnd;
	}

	//////////////////////////////////////////////////////////////////////
	// Raw bytes
	//////////////////////////////////////////////////////////////////////

	void Ensure(int nMore)
	{
		int nNeed = m_cFile.m_nLength + nMore;
		if (nNeed > m_cFile.m_aData.length)
		{
			byte[] aNew = new byte[Math.max(nNeed, m_cFile.m_aData.length * 2)];
			System.arraycopy(m_cFile.m_aData, 0, aNew, 0, m_cFile.m_nLength);
			m_cFile.m_aData = aNew;
		}
	}

	void PutBytes(byte[] a, int nOffset, int nCount)
	{
		if (!m_bWriter)
			return;
		Ensure(nCount);
		System.arraycopy(a, nOffset, m_cFile.m_aData, m_cFile.m_nLength, nCount);
		m_cFile.m_nLength += nCount;
	}

	void PutInt(int n)
	{
		PutBytes(new byte[] { (byte)(n >>> 24), (byte)(n >>> 16), (byte)(n >>> 8), (byte)n }, 0, 4);
	}

	int GetInt(int nAt)
	{
		byte[] a = m_cFile.m_aData;
		return ((a[nAt] & 0xFF) << 24) | ((a[nAt + 1] & 0xFF) << 16) | ((a[nAt + 2] & 0xFF) << 8) | (a[nAt + 3] & 0xFF);
	}

	/**
	 * The read position of nCount more bytes of this chunk, advanced past them; -1 (and nothing
	 * read) when the chunk holds fewer.
	 */
	int Take(int nCount)
	{
		if (m_bWriter || nCount < 0)
			return -1;
		int nPos = m_cFile.m_nPos;
		if (nPos + nCount > m_nEnd || nPos + nCount < nPos)
			return -1;
		m_cFile.m_nPos = nPos + nCount;
		return nPos;
	}

	//////////////////////////////////////////////////////////////////////
	// Values
	//////////////////////////////////////////////////////////////////////

	public void SaveBool(boolean b)
	{
		SaveByte(b ? (byte)1 : (byte)0);
	}

	public void SaveByte(byte n)
	{
		PutBytes(new byte[] { n }, 0, 1);
	}

	public void SaveInt(int n)
	{
		PutInt(n);
	}

	public void SaveLong(long n)
	{
		PutInt((int)(n >>> 32));
		PutInt((int)n);
	}

	public void SaveFloat(float f)
	{
		PutInt(Float.floatToIntBits(f));
	}

	public void SaveString(String s)
	{
		if (s == null)
		{
			PutInt(-1);
			return;
		}
		byte[] a = s.getBytes(StandardCharsets.UTF_8);
		PutInt(a.length);
		PutBytes(a, 0, a.length);
	}

	public void SaveVector(Vector v)
	{
		SaveBool(v != null);
		if (v != null)
		{
			SaveFloat(v.fX);
			SaveFloat(v.fY);
			SaveFloat(v.fZ);
		}
	}

	public void SaveByteArray(byte[] a)
	{
		if (a == null)
		{
			PutInt(-1);
			return;
		}
		PutInt(a.length);
		PutBytes(a, 0, a.length);
	}

	public void SaveIntArray(int[] a)
	{
		if (a == null)
		{
			PutInt(-1);
			return;
		}
		PutInt(a.length);
		for (int i = 0; i < a.length; i++)
			PutInt(a[i]);
	}

	/**
	 * The object's number in SGObjectsRepository (0 for null).
	 */
	public void SaveObjectRef(Object c)
	{
		PutInt(SGObjectsRepository.GetObjectID(c));
	}

	public void SaveArrayListRef(ArrayList a)
	{
		if (a == null)
		{
			PutInt(-1);
			return;
		}
		PutInt(a.size());
		for (int i = 0; i < a.size(); i++)
			SaveObjectRef(a.get(i));
	}

	public boolean LoadBool()
	{
		return LoadByte() != 0;
	}

	public byte LoadByte()
	{
		int nAt = Take(1);
		if (nAt < 0)
			return 0;
		return m_cFile.m_aData[nAt];
	}

	public int LoadInt()
	{
		int nAt = Take(4);
		if (nAt < 0)
			return 0;
		return GetInt(nAt);
	}

	public long LoadLong()
	{
		int nAt = Take(8);
		if (nAt < 0)
			return 0;
		return ((long)GetInt(nAt) << 32) | (GetInt(nAt + 4) & 0xFFFFFFFFL);
	}

	public float LoadFloat()
	{
		int nAt = Take(4);
		if (nAt < 0)
			return 0.0f;
		return Float.intBitsToFloat(GetInt(nAt));
	}

	public String LoadString()
	{
		int nLength = LoadInt();
		if (nLength < 0)
			return null;
		int nAt = Take(nLength);
		if (nAt < 0)
			return null;
		return new String(m_cFile.m_aData, nAt, nLength, StandardCharsets.UTF_8);
	}

	public Vector LoadVector()
	{
		if (!LoadBool())
			return null;
		float fX = LoadFloat();
		float fY = LoadFloat();
		float fZ = LoadFloat();
		return new Vector(fX, fY, fZ);
	}

	/**
	 * Fills a with the next a.length bytes: the callers read the length SaveByteArray wrote
	 * before them with LoadInt and pass an array of that length.
	 */
	public void LoadByteArray(byte[] a)
	{
		if (a == null)
			return;
		int nLength = a.length;
		if (nLength <= 0)
			return;
		int nAt = m_cFile.m_nPos;
		if (Take(nLength) < 0)
		{
			nLength = Math.max(0, m_nEnd - nAt);
			Take(nLength);
		}
		if (a != null)
			System.arraycopy(m_cFile.m_aData, nAt, a, 0, Math.min(nLength, a.length));
	}

	public int[] LoadIntArray()
	{
		int nLength = LoadInt();
		if (nLength < 0 || m_cFile.m_nPos + (long)nLength * 4 > m_nEnd)
			return null;
		int[] a = new int[nLength];
		for (int i = 0; i < nLength; i++)
			a[i] = LoadInt();
		return a;
	}

	/**
	 * The object saved under the read number, or null when it is not in SGObjectsRepository.
	 */
	public Object LoadObjectRef()
	{
		return SGObjectsRepository.GetObject(LoadInt());
	}

	public ArrayList LoadArrayListRef()
	{
		int nLength = LoadInt();
		if (nLength < 0 || m_cFile.m_nPos + (long)nLength * 4 > m_nEnd)
			return null;
		ArrayList a = new ArrayList();
		for (int i = 0; i < nLength; i++)
			a.add(LoadObjectRef());
		return a;
	}
}
