/**
 * The co-driver of a car: once the race has started it reads out the pace notes (CoDriverAction)
 * of each track point the car reaches.
 */
public class CoDriver extends GameObject
{
	NormalRaceCarTracer	m_cCarTracer	= null;
	boolean				m_bReading		= false;

	void SetCarTracer(NormalRaceCarTracer cCarTracer)
	{
		m_cCarTracer = cCarTracer;
	}

	void StartReading()
	{
		m_bReading = true;
	}

	void TrackPointChanged(int iPoint)
	{
		if (!m_bReading || m_cCarTracer == null || m_cCarTracer.m_TrackDesc == null)
			return;

		ReadPoint(m_cCarTracer.m_TrackDesc.GetPoint(iPoint));
	}

	static void ReadPoint(TrackPoint cPoint)
	{
		if (cPoint == null || cPoint.aCoDrvActions == null)
			return;

		for (int i = 0; i < cPoint.aCoDrvActions.length; i++)
		{
			CoDriverAction cAction = cPoint.aCoDrvActions[i];
			if (cAction != null && cAction.m_sSound != null)
				PlaySound2D(cAction.m_sSound, false);
		}
	}
}
