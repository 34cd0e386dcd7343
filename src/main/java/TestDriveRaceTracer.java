/**
 * The race tracer of a test drive: the track of a normal race, driven freely without laps,
 * checkpoints counted for the result or opponents; leaving the road brings the car back to it
 * (TestDriveRaceCarTracer).
 */
public class TestDriveRaceTracer extends NormalRaceTracer
{
	public ICarTracer CreateCarTracer(CarInRace cCar)
	{
		m_nRaceType = 6;
		TestDriveRaceCarTracer cTracer = (TestDriveRaceCarTracer)CreateObject("TestDriveRaceCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}

	public void InitHUD(HUD cHUD, boolean bSpectator)
	{
		cHUD.InitHUDTestDrive(m_sHUDMap, bSpectator);
	}
}
