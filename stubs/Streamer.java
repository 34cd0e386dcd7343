import java.util.ArrayList;

// Stand-in for the absent native engine: Streamer, the frame store of replays and ghosts.
//
// Streams (ints, floats, vectors, float tables) get the ids 0, 1, 2 ... in creation order. A frame
// is one record of every stream, saved between BeginSave(frame) and EndSave and read between
// BeginLoad(frame) and EndLoad; values are kept exactly (the creation values are not used).
// Frames never saved read as 0. SaveToChunk / LoadFromChunk write and read the streams and frames
// in a FileChunk.
public class Streamer extends GameObject
{
	static final int STREAM_INT = 0;
	static final int STREAM_FLOAT = 1;
	static final int STREAM_VECTOR = 2;
	static final int STREAM_FLOATTAB = 3;

	/** Per stream: type, width in slots and first slot of the record. */
	ArrayList m_aTypes = new ArrayList();
	ArrayList m_aWidths = new ArrayList();
	ArrayList m_aOffsets = new ArrayList();
	int m_nRecordWidth = 0;

	/** Per frame: the record (int slots, floats as their bits), null when never saved. */
	ArrayList m_aFrames = new ArrayList();

	int[] m_aSaveRecord = null;
	int m_nSaveFrame = -1;
	int[] m_aLoadRecord = null;

	public void Initialize(boolean bDelta, int nFrames)
	{
		m_aTypes.clear();
		m_aWidths.clear();
		m_aOffsets.clear();
		m_nRecordWidth = 0;
		m_aFrames = new ArrayList(Math.max(nFrames, 0));
		m_aSaveRecord = null;
		m_aLoadRecord = null;
	}

	int CreateStream(int nType, int nWidth)
	{
		m_aTypes.add(Integer.valueOf(nType));
		m_aWidths.add(Integer.valueOf(nWidth));
		m_aOffsets.add(Integer.valueOf(m_nRecordWidth));
		m_nRecordWidth += nWidth;
		return m_aTypes.size() - 1;
	}

	public int CreateIntStream(int nDefault)
	{
		return CreateStream(STREAM_INT, 1);
	}

	public int CreateFloatStream(float fDefault)
	{
		return CreateStream(STREAM_FLOAT, 1);
	}

	public int CreateVectorStream(Vector vDefault)
	{
		return CreateStream(STREAM_VECTOR, 3);
	}

	public int CreateFloatTabStream(int nLength, float fDefault)
	{
		return CreateStream(STREAM_FLOATTAB, Math.max(nLength, 0));
	}

	public int CreateFloatTabStream(int nLength, float[] afDefault)
	{
		return CreateStream(STREAM_FLOATTAB, Math.max(nLength, 0));
	}

	public void BeginSave(int nFrame)
	{
		m_nSaveFrame = nFrame;
		m_aSaveRecord = new int[m_nRecordWidth];
	}

	public void EndSave()
	{
		if (m_aSaveRecord == null || m_nSaveFrame < 0)
			return;
		while (m_aFrames.size() <= m_nSaveFrame)
			m_aFrames.add(null);
		m_aFrames.set(m_nSaveFrame, m_aSaveRecord);
		m_aSaveRecord = null;
	}

	public void BeginLoad(int nFrame)
	{
		if (nFrame >= 0 && nFrame < m_aFrames.size())
			m_aLoadRecord = (int[])m_aFrames.get(nFrame);
		else
			m_aLoadRecord = null;
	}

	public void EndLoad()
	{
		m_aLoadRecord = null;
	}

	/**
	 * The first slot of a stream, or -1 for an unknown stream.
	 */
	int Slot(int nStream)
	{
		if (nStream < 0 || nStream >= m_aOffsets.size())
			return -1;
		return ((Integer)m_aOffsets.get(nStream)).intValue();
	}

	int Width(int nStream)
	{
		return ((Integer)m_aWidths.get(nStream)).intValue();
	}

	void Put(int nStream, int nIndex, int nBits)
	{
		int nSlot = Slot(nStream);
		if (m_aSaveRecord == null || nSlot < 0 || nIndex >= Width(nStream) || nSlot + nIndex >= m_aSaveRecord.length)
			return;
		m_aSaveRecord[nSlot + nIndex] = nBits;
	}

	int Take(int nStream, int nIndex)
	{
		int nSlot = Slot(nStream);
		if (m_aLoadRecord == null || nSlot < 0 || nIndex >= Width(nStream) || nSlot + nIndex >= m_aLoadRecord.length)
			return 0;
		return m_aLoadRecord[nSlot + nIndex];
	}

	public void SetInt(int nStream, int n)
	{
		Put(nStream, 0, n);
	}

	public void SetFloat(int nStream, float f)
	{
		Put(nStream, 0, Float.floatToIntBits(f));
	}

	public void SetVector(int nStream, Vector v)
	{
		if (v == null)
			return;
		Put(nStream, 0, Float.floatToIntBits(v.fX));
		Put(nStream, 1, Float.floatToIntBits(v.fY));
		Put(nStream, 2, Float.floatToIntBits(v.fZ));
	}

	public void SetFloatTab(int nStream, float[] af)
	{
		if (af == null)
			return;
		for (int i = 0; i < af.length; i++)
			Put(nStream, i, Float.floatToIntBits(af[i]));
	}

	public int GetInt(int nStream)
	{
		return Take(nStream, 0);
	}

	public float GetFloat(int nStream)
	{
		return Float.intBitsToFloat(Take(nStream, 0));
	}

	public void GetVector(int nStream, Vector vOut)
	{
		if (vOut == null)
			return;
		vOut.fX = Float.intBitsToFloat(Take(nStream, 0));
		vOut.fY = Float.intBitsToFloat(Take(nStream, 1));
		vOut.fZ = Float.intBitsToFloat(Take(nStream, 2));
	}

	public void GetFloatTab(int nStream, float[] afOut)
	{
		if (afOut == null || Slot(nStream) < 0)
			return;
		int nCount = Math.min(afOut.length, Width(nStream));
		for (int i = 0; i < nCount; i++)
			afOut[i] = Float.intBitsToFloat(Take(nStream, i));
	}

	/**
	 * The index of the last frame stored (the number of frames - 1; -1 when empty): the replay
	 * reads every index up to and including this one.
	 */
	public int GetLengthInt()
	{
		return m_aFrames.size() - 1;
	}

	/**
	 * Drops every frame; the streams stay.
	 */
	public void RestartSave()
	{
		m_aFrames.clear();
		m_aSaveRecord = null;
	}

	public void RestartLoad()
	{
		m_aLoadRecord = null;
	}

	/**
	 * Writes the streams and frames into the chunk (as plain values of the chunk).
	 */
	public void SaveToChunk(FileChunk cFC)
	{
		cFC.SaveInt(m_aTypes.size());
		for (int i = 0; i < m_aTypes.size(); i++)
		{
			cFC.SaveInt(((Integer)m_aTypes.get(i)).intValue());
			cFC.SaveInt(Width(i));
		}
		cFC.SaveInt(m_aFrames.size());
		for (int i = 0; i < m_aFrames.size(); i++)
			cFC.SaveIntArray((int[])m_aFrames.get(i));
	}

	/**
	 * Replaces the streams and frames with those SaveToChunk wrote; the stream ids are those of
	 * the saving streamer.
	 */
	public void LoadFromChunk(FileChunk cFC)
	{
		Initialize(false, 0);
		int nStreams = cFC.LoadInt();
		for (int i = 0; i < nStreams; i++)
		{
			int nType = cFC.LoadInt();
			CreateStream(nType, Math.max(cFC.LoadInt(), 0));
		}
		int nFrames = cFC.LoadInt();
		for (int i = 0; i < nFrames; i++)
			m_aFrames.add(cFC.LoadIntArray());
	}
}
