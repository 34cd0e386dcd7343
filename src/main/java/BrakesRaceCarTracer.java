/**
 * Clears the brakes-stop flag at race start; the AI stays active until the driver has finished.
 */
public class BrakesRaceCarTracer extends NormalRaceCarTracer
{
	boolean	m_bBrakesStop = false;

	public void StartRace()
	{
		super.StartRace();
		m_bBrakesStop = false;
	}

	public boolean IsAIActive()
	{
		if (m_Car.GetDriver().m_bFinishedRace)
			return false;

		return true;
	}

}
