/**
 * The race time at which a checkpoint was passed; m_bIsLapCheckpoint marks the checkpoint that
 * closes a lap.
 */
public class CheckpointTime
{
	float	m_fTime				= 0.0f;
	boolean	m_bIsLapCheckpoint	= false;

	CheckpointTime(float fTime, boolean bIsLapCheckpoint)
	{
		m_fTime = fTime;
		m_bIsLapCheckpoint = bIsLapCheckpoint;
	}

	float GetTime()
	{
		return m_fTime;
	}

	void SetTime(float fTime)
	{
		m_fTime = fTime;
	}
}
