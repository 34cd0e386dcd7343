/**
 * One stored best run of a race: who drove it, in which car, the checkpoint times and the ghost
 * file it came from (m_DirName + m_FileName).
 */
public class RaceRecord
{
	String	m_DriverName		= null;
	String	m_CarName			= null;
	float[]	m_CheckpointTimes	= null;
	float	m_fResultTime		= 0.0f;
	String	m_DirName			= null;
	String	m_FileName			= null;

	RaceRecord(GhostInfo cInfo, String sDirName, String sFileName)
	{
		m_DriverName = cInfo.m_sDriverName;
		m_CarName = cInfo.m_sCarID;
		m_CheckpointTimes = cInfo.m_aResults;
		m_fResultTime = cInfo.m_fResultTime;
		m_DirName = sDirName;
		m_FileName = sFileName;
	}
}
