/**
 * Where the enemy pointers sit in front of one camera state: the widest sideways offset, the
 * height offset and the distance ahead of the camera.
 */
public class PointerCamParam
{
	float m_fMostXDev	= 0.0f;
	float m_fYDev		= 0.0f;
	float m_fZDev		= 0.0f;

	PointerCamParam(float fMostXDev, float fYDev, float fZDev)
	{
		Set(fMostXDev, fYDev, fZDev);
	}

	void Set(float fMostXDev, float fYDev, float fZDev)
	{
		m_fMostXDev = fMostXDev;
		m_fYDev = fYDev;
		m_fZDev = fZDev;
	}
}
