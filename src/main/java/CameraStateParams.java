/**
 * Per-car settings of one camera state, from the car script:
 *
 *	CameraParams("<camera state name>")
 *	{
 *		Offset(x, y, z)
 *		AngleH(degrees)
 *		AngleV(degrees)
 *		FOV(degrees)
 *	}
 *
 * Until a block is read the camera keeps its own defaults (m_bInitialized is false).
 */
public class CameraStateParams
{
	static final int _CHUNK_ID = 2017;

	public boolean m_bInitialized = false;
	public Vector m_vOffset = new Vector(0.0f, 0.0f, 0.0f);
	public float m_fAngleH = 0.0f;
	public float m_fAngleV = 0.0f;
	public float m_fFOV = 75.0f;

	public CameraStateParams()
	{
	}

	public void LoadParams(ParseKeyword cRoot)
	{
		for (ParseKeyword cKey = cRoot.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("Offset"))
				m_vOffset.Set(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			else if (cKey.Equals("AngleH"))
				m_fAngleH = cKey.GetFParam(0);
			else if (cKey.Equals("AngleV"))
				m_fAngleV = cKey.GetFParam(0);
			else if (cKey.Equals("FOV"))
				m_fFOV = cKey.GetFParam(0);
		}
		m_bInitialized = true;
	}

	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[CameraStateParams.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(_CHUNK_ID, cFCParent);

		cFC.SaveBool(m_bInitialized);
		cFC.SaveVector(m_vOffset);
		cFC.SaveFloat(m_fAngleH);
		cFC.SaveFloat(m_fAngleV);
		cFC.SaveFloat(m_fFOV);

		cFC.delete();
	}

	public void SGLoadChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[CameraStateParams.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cFCParent);
		if (cFC.GetID() == _CHUNK_ID)
		{
			m_bInitialized = cFC.LoadBool();
			m_vOffset = cFC.LoadVector();
			m_fAngleH = cFC.LoadFloat();
			m_fAngleV = cFC.LoadFloat();
			m_fFOV = cFC.LoadFloat();
		}
		cFC.delete();
	}
}
