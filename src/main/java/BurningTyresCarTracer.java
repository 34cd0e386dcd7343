/**
 * Car tracer whose AI stays active until its driver has finished the race.
 */
public class BurningTyresCarTracer extends NormalRaceCarTracer
{
	public void StartRace()
	{
		super.StartRace();
	}

	public boolean IsAIActive()
	{
		if (m_Car.GetDriver().m_bFinishedRace)
			return false;

		return true;
	}
}
