// Stand-in for the absent native engine: Streamer, the frame store of replays and ghosts.
public class Streamer extends GameObject
{
	public void Initialize(boolean bDelta, int nFrames)
	{
	}

	public int CreateIntStream(int nDefault)
	{
		return 0;
	}

	public int CreateFloatStream(float fDefault)
	{
		return 0;
	}

	public int CreateVectorStream(Vector vDefault)
	{
		return 0;
	}

	public int CreateFloatTabStream(int nLength, float fDefault)
	{
		return 0;
	}

	public int CreateFloatTabStream(int nLength, float[] afDefault)
	{
		return 0;
	}

	public void BeginSave(int nFrame)
	{
	}

	public void EndSave()
	{
	}

	public void BeginLoad(int nFrame)
	{
	}

	public void EndLoad()
	{
	}

	public void SetInt(int nStream, int n)
	{
	}

	public void SetFloat(int nStream, float f)
	{
	}

	public void SetVector(int nStream, Vector v)
	{
	}

	public void SetFloatTab(int nStream, float[] af)
	{
	}

	public int GetInt(int nStream)
	{
		return 0;
	}

	public float GetFloat(int nStream)
	{
		return 0.0f;
	}

	public void GetVector(int nStream, Vector vOut)
	{
	}

	public void GetFloatTab(int nStream, float[] afOut)
	{
	}

	public int GetLengthInt()
	{
		return 0;
	}

	public void RestartSave()
	{
	}

	public void RestartLoad()
	{
	}
}
