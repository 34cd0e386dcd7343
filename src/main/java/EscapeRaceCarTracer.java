/**
 * The AI waits until race time passes m_fTimeToStart. After that, if this AI car is first, the
 * race is finished.
 */
public class EscapeRaceCarTracer extends NormalRaceCarTracer
{
	float   m_fTimeToStart = 8.0f;
	boolean m_bStarted = false;
	boolean m_bRaceOver = false;
	int m_nChekIterations = 0;

	public void Start()
	{
		m_fTimeToStart = 8.0f;
		m_bStarted = false;
		m_nChekIterations = 0;

		super.Start();
	}

	public boolean IsAIActive()
	{
	    if(m_Car.GetDriver().m_bFinishedRace != false)
	        return false;
		// in the escape race, AI starts once the race time exceeds m_fTimeToStart;
		// if an AI driver takes the lead, the race is finished
		m_nChekIterations++;
		// The place is checked only every 50 calls; in between the AI stays active.
		if(m_bStarted != false && m_nChekIterations < 50 /*for optimalisation - don't check too often*/)
		    return true;
		else
		{
		    if(m_bStarted != false)
		    {
		        m_nChekIterations = 0;
    	        // Marks the human's tracer as over, stops the human car and finishes the race.
    	        if(m_Car.GetDriver().GetPlace() == 1)
                {
                    ((EscapeRaceCarTracer)m_Race.GetHumanDriver().GetCar().GetCarTracer()).m_bRaceOver = true;
                    RaceDriver cDriver = m_Race.GetHumanDriver();
                    cDriver.GetCar().StopAfterRaceFinish();
                    m_Race.FinishRace(1);
                }
                return true;
		    }
		}

		// The AI becomes active from the next call on.
		if(m_Race.m_RaceTimer.GetRaceTime() > m_fTimeToStart)
			m_bStarted = true;

		return false;
	}
}
