/**
 * Result of a search for the track segment a car is on (TrackDescriptionNormal.FindCurrentPoint):
 * the point found and how many gates, checkpoint gates and checkpoints the car crossed to get
 * there. Moving backwards gives negative gate counts.
 */
public class PositionInfo
{
	int m_iFoundPoint				= TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
	int m_iGatesPassed				= 0;
	int m_iCheckpointGatesPassed	= 0;
	int m_iCheckpointsPassed		= 0;

	void Clear()
	{
		m_iFoundPoint = TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
		m_iGatesPassed = 0;
		m_iCheckpointGatesPassed = 0;
		m_iCheckpointsPassed = 0;
	}
}
