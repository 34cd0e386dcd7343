/**
 * An opponent that has times but no car: a stored best run of the race (RaceBestTimes) that the
 * player races against. Its checkpoint times count as best times of the race, and its result
 * ranks it in the pre-race list.
 */
public class FakeRaceDriver extends RaceDriver
{
	/**
	 * The race time at each checkpoint of the run; the last one is its result.
	 */
	float[] m_afCheckpointTimes = null;

	public void AddDriverToRace()
	{
		m_Race.AddDriver(this);
	}

	/**
	 * A fake driver has no car.
	 */
	public CarInRace CreateCar(DriverInfo cDrvInfo)
	{
		return null;
	}

	void InitBestDriverTimes(float[] afCheckpointTimes)
	{
		m_afCheckpointTimes = afCheckpointTimes;
	}

	/**
	 * Gives the run's checkpoint times to the race tracer as best times.
	 */
	void UpdateCheckpointTimes()
	{
		if (m_afCheckpointTimes == null || m_Race == null || m_Race.GetRaceTracer() == null)
			return;

		for (int i = 0; i < m_afCheckpointTimes.length; i++)
		{
			if (m_afCheckpointTimes[i] > 0.0f)
				m_Race.GetRaceTracer().NewCheckpointBestTime(m_afCheckpointTimes[i], i, false);
		}
	}

	public float GetCheckpointTime(int iCheckpoint)
	{
		if (m_afCheckpointTimes == null || iCheckpoint < 0 || iCheckpoint >= m_afCheckpointTimes.length)
			return 0.0f;
		return m_afCheckpointTimes[iCheckpoint];
	}

	public float GetResultTime()
	{
		if (m_afCheckpointTimes == null || m_afCheckpointTimes.length == 0)
			return 0.0f;
		return m_afCheckpointTimes[m_afCheckpointTimes.length - 1];
	}

	/**
	 * Nothing to drive or show.
	 */
	public void OnFrame()
	{
	}
}
