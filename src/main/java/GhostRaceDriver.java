/**
 * A car replaying a recorded run from a ghost file (DriverInfo.m_sRaceFromFile), without touching
 * the other cars. Raced against a fake opponent's run, it keeps that run's pace: its replay runs
 * faster or slower so that it finishes at the fake driver's time.
 */
public class GhostRaceDriver extends RaceDriver
{
	/**
	 * Replay frames per physics step.
	 */
	float			m_fTimeScale	= 1.0f;

	FakeRaceDriver	m_cFakeDriver	= null;

	void InitDriver(DriverInfo cDriverInfo, FakeRaceDriver cFakeDriver)
	{
		m_cFakeDriver = cFakeDriver;
		InitDriver(cDriverInfo);
	}

	void InitDriver(DriverInfo cDriverInfo)
	{
		super.InitDriver(cDriverInfo);

		if (m_Car == null)
			return;

		ReplayManager.LoadGhostStream(cDriverInfo.m_sRaceFromFile, m_Car.m_cReplayStreamer);

		m_fTimeScale = 1.0f;
		if (m_cFakeDriver != null)
		{
			GhostInfo cInfo = ReplayManager.GetGhostInfo(cDriverInfo.m_sRaceFromFile);
			float fFakeTime = m_cFakeDriver.GetResultTime();
			if (cInfo != null && cInfo.m_fResultTime > 0.0f && fFakeTime > 0.0f)
				m_fTimeScale = cInfo.m_fResultTime / fFakeTime;
		}
	}

	/**
	 * The ghost's car goes through the other cars: it is set up as a ghost before it is created.
	 */
	public CarInRace CreateCar(DriverInfo cDrvInfo)
	{
		CarInRace cCar = (CarInRace)CreateObjectNoInit("CarInRace");
		cCar.m_bGhost = true;
		cCar.InitObject();
		cCar.InitCar(m_Race, this, cDrvInfo.m_CarInfo);
		cCar.SetupForRaceAsGhost();
		return cCar;
	}

	float GetTimeScaleForReplayFrame(int iFrame)
	{
		return m_fTimeScale;
	}

	/**
	 * The ghost starts driving its run.
	 */
	void Start()
	{
		if (m_Car == null)
			return;

		m_Car.PrepareToReplayPlaying();
	}
}
