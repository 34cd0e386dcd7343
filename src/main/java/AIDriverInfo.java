/**
 * An opponent of a race as the logic file gives it: name, car and the time offsets of its pace.
 */
public class AIDriverInfo
{
	String	m_sName = null;
	String	m_sCarID = null;
	float	m_fConstTimeDifference = 0.0f;
	float	m_fMaxTimeDifference = 0.0f;

	AIDriverInfo(String sName, String sCarID, float fConstTimeDifference, float fMaxTimeDifference)
	{
		m_sName = sName;
		m_sCarID = sCarID;
		m_fConstTimeDifference = fConstTimeDifference;
		m_fMaxTimeDifference = fMaxTimeDifference;
	}
}
