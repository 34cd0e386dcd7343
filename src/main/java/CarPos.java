/**
 * A place on the track found for a car: the segment ending at track point m_iTrackPoint, the
 * fraction m_fValue along it, and the car's position counted in passed track points.
 */
public class CarPos
{
	int		m_iTrackPoint		= TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
	int		m_iRealTrackPoint	= 0;
	float	m_fValue			= 0.0f;

	CarPos(int iTrackPoint, int iRealTrackPoint, float fValue)
	{
		m_iTrackPoint = iTrackPoint;
		m_iRealTrackPoint = iRealTrackPoint;
		m_fValue = fValue;
	}
}
