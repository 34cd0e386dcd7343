/**
 * What a ghost file tells about its run without loading the car: the driver, the car, the game
 * mode and race it was driven in (GameLogic.GetBestTimeInfo), the result and the race time at
 * each checkpoint (ReplayManager.GetGhostInfo).
 */
public class GhostInfo
{
	String	m_sDriverName	= null;
	String	m_sCarID		= null;
	String	m_sBestTimeInfo	= null;
	float	m_fResultTime	= 0.0f;
	float[]	m_aResults		= new float[0];
}
