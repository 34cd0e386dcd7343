// Stand-in for the absent native engine: LightObject, a light with a colour, a type and a spot map; nothing is lit.
public class LightObject extends ControlObject
{
	float m_fRed = 1.0f;
	float m_fGreen = 1.0f;
	float m_fBlue = 1.0f;
	int m_nType = 0;
	String m_sSpotmap = null;

	/**
	 * The class id that GetObjectsInRadiusFromClass takes.
	 */
	static int GetClassGUID(String sClass)
	{
		return EngineClassGUID(sClass);
	}

	void SetColor(float fRed, float fGreen, float fBlue)
	{
		m_fRed = fRed;
		m_fGreen = fGreen;
		m_fBlue = fBlue;
	}

	void SetType(int nType)
	{
		m_nType = nType;
	}

	void SetSpotmap(String sSpotmap)
	{
		m_sSpotmap = sSpotmap;
	}
}
