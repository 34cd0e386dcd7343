/**
 * A driver who finished the race, with its result.
 */
public class NetFinishedDriverInfo
{
	RaceDriver	m_cDriver = null;
	float		m_fResult = 0.0f;

	NetFinishedDriverInfo( RaceDriver cDriver, float fResult )
	{
		m_cDriver = cDriver;
		m_fResult = fResult;
	}
}
