import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The places of an offline race (TimeRaceTracer.CalculateResults) the results screen lists: a
 * better time comes first, equal times share a place, no time counts as the worst, and a dead
 * driver is behind everybody.
 */
class RaceResultsTest
{
	@Test
	void PlacesFromTimes()
	{
		GameRun.DeleteProfile("Res");
		GameRun.Play(GameRun.Join(GameRun.NewPlayer("Res"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30" }));
		Race cRace = RallyGame.s_cCurrentRace;
		float[] afTimes = { 50.0f, 0.0f, 50.0f, 40.0f };
		for (int i = 0; i < 4; i++)
			((TimeRaceCarTracer)cRace.GetDriver(i).GetCar().GetCarTracer()).SetResultTime(afTimes[i]);

		cRace.GetRaceTracer().CalculateResults();
		assertEquals("2 4 2 1", Places(cRace));

		cRace.GetDriver(3).m_bDead = true;
		cRace.GetRaceTracer().CalculateResults();
		assertEquals("1 3 1 4", Places(cRace));
	}

	static String Places(Race cRace)
	{
		String s = "";
		for (int i = 0; i < cRace.GetDriversCount(); i++)
			s += (i > 0 ? " " : "") + cRace.GetDriver(i).GetPlace();
		return s;
	}
}
