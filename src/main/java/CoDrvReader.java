/**
 * The pace note reader: like CoDriver, but it reads the notes ahead of the car, at the track point
 * as many points further on as the player's co-driver distance setting says.
 */
public class CoDrvReader extends GameObject
{
	NormalRaceCarTracer	m_cCarTracer		= null;
	boolean				m_bReading			= false;
	int					m_iLastCarPoint		= TrackDescriptionNormal._TRACK_POINT_UNDEFINED;

	void SetCarTracer(NormalRaceCarTracer cCarTracer)
	{
		m_cCarTracer = cCarTracer;
	}

	void StartReading()
	{
		m_bReading = true;
		m_iLastCarPoint = TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
		ActivateOnModule();
	}

	void OnFrame()
	{
		if (!m_bReading || m_cCarTracer == null || m_cCarTracer.m_TrackDesc == null)
			return;

		int iPoint = m_cCarTracer.m_iCurrTrackPoint;
		if (iPoint == m_iLastCarPoint || iPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED)
			return;
		m_iLastCarPoint = iPoint;

		int nAhead = RallyGame.ms_CurrentPlayer.GetSettings(false).nCoDriverDistance;
		for (int i = 0; i < nAhead && iPoint != TrackDescriptionNormal._TRACK_POINT_UNDEFINED; i++)
			iPoint = m_cCarTracer.m_TrackDesc.GetNextPointNum(iPoint);

		if (iPoint != TrackDescriptionNormal._TRACK_POINT_UNDEFINED)
			CoDriver.ReadPoint(m_cCarTracer.m_TrackDesc.GetPoint(iPoint));
	}
}
