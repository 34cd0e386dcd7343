// Stand-in for the absent native engine: Camera, a view point with a field of view and clip planes.
// Its position and basis are those of the ControlObject; fades and flashes are accepted, nothing is drawn.
public class Camera extends ControlObject
{
	float m_fFOV = 90.0f;
	float m_fClipNear = ms_fDefaultClipNear;
	float m_fClipFar = ms_fDefaultClipFar;

	void FromForwardUpPos(Vector vForward, Vector vUp, Vector vPos)
	{
		FromUpForwardPos(vUp, vForward, vPos);
	}

	Vector GetPositionVolatile()
	{
		return GetPositionVectorVolatile();
	}

	float GetFOV()
	{
		return m_fFOV;
	}

	void SetFOV(float fFOV)
	{
		m_fFOV = fFOV;
	}

	void SetClipNear(float fNear)
	{
		m_fClipNear = fNear;
	}

	void SetClipFar(float fFar)
	{
		m_fClipFar = fFar;
	}

	/**
	 * The scene has no trees.
	 */
	int GetNearestTreesInRadius(Vector vPos, float fRadius, int[] aTrees, int nMaxTrees)
	{
		return 0;
	}

	void GetTreePos(int nTree, Vector vPos)
	{
		vPos.Zero();
	}

	void Fade(float fTime, boolean bIn, boolean bWhite)
	{
	}

	void StopFade()
	{
	}

	void Flash(int nColor, float fIn, float fHold, float fOut)
	{
	}

	void ClearFlash()
	{
	}

	void ForceRender()
	{
	}
}
