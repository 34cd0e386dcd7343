import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The pre-race screen's instructions, car setup and clearing of the best times;
 * the pause menu in the race (continue, options, restart with its question, retire with its
 * question); Try again after the results, and Exit from the pre-race screen back to the single
 * race menu; the restart of a freestyle race. The replay of a baja race saves a best time; the
 * race entered again with it restarts after Clear times (a hang fails the test at its time limit).
 */
class PauseTest
{
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void PreRacePauseAndRestart()
	{
		GameRun.DeleteProfile("Pau");
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Pau"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Instructions", "frames 10", "screen",
			"click Back", "frames 10", "click OK", "frames 10", "click Car Setup", "frames 10", "screen",
			"click Cancel", "frames 10", "click OK", "frames 10", "click Clear times", "frames 10", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "screen", "press Esc", "frames 10", "screen",
			"click Continue", "frames 10", "screen",
			"press Esc", "frames 10", "click Options", "frames 10", "screen",
			"press Esc", "frames 10", "click Restart", "frames 10", "screen",
			"click Yes", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "screen",
			"press F8", "frames 30", "click Try again", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "press Esc", "frames 10", "click Retire", "frames 10", "screen",
			"click Yes", "frames 60", "screen",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Exit", "frames 60", "screen",
			"click 755 207", "frames 5", "click 755 207", "frames 5", "click 755 207", "frames 5", "click Kenya Freestyle", "frames 10",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Start", "frames 30",
			"down Up", "frames 60", "up Up", "screen", "press Esc", "frames 10", "click Restart", "frames 10", "click Yes", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "screen",
			"press Esc", "frames 10", "click Retire", "frames 10", "click Yes", "frames 60", "click Kenya Baja", "frames 10", "click Next", "frames 30",
			"click Next", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up",
			"press F8", "frames 30", "click Replay", "frames 30", "click Back", "frames 10", "click Continue", "frames 60",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Clear times", "frames 10",
			"click OK", "frames 10", "click Start", "frames 30", "press Esc", "frames 10", "click Restart", "frames 10", "click Yes", "frames 60", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("Drive the laps as fast as you can."), aScreens[1]);
		assertTrue(aScreens[2].contains("Car Setup") && aScreens[2].contains("Brake balance"), aScreens[2]);
		assertTrue(aScreens[3].contains("Clear the best times of this race?"), aScreens[3]);
		assertTrue(aScreens[5].contains("Pause") && aScreens[5].contains("Retire"), aScreens[5]);
		assertTrue(aScreens[6].contains("km/h") && !aScreens[6].contains("Pause"), aScreens[6]);
		// the race clock goes on from where it stood before the pause
		assertTrue(At(aScreens[6], "660    10").compareTo(At(aScreens[4], "660    10")) > 0, aScreens[4] + aScreens[6]);
		assertTrue(aScreens[7].contains("Options") && aScreens[7].contains("Audio"), aScreens[7]);
		assertTrue(aScreens[8].contains("Do you want to restart the race?"), aScreens[8]);
		// the race starts over from the pre-race screen, and again after the results
		assertTrue(aScreens[9].contains("Best time") && aScreens[9].contains("Start"), aScreens[9]);
		// the restarted car drives as at the first start
		assertTrue(At(aScreens[10], "620   530").equals(At(aScreens[4], "620   530")) && !At(aScreens[4], "620   530").endsWith(" 0"), aScreens[4] + aScreens[10]);
		assertTrue(aScreens[11].contains("Best time") && !aScreens[11].contains("Results"), aScreens[11]);
		assertTrue(aScreens[12].contains("Do you want to leave the race?"), aScreens[12]);
		assertTrue(aScreens[13].contains("Time of day") && !aScreens[13].contains("TrackModule"), aScreens[13]);
		assertTrue(aScreens[14].contains("Time of day") && !aScreens[14].contains("TrackModule"), aScreens[14]);
		assertFalse(aScreens[14].contains("Best time"), aScreens[14]);
		// a freestyle race restarts too, and its car drives as at the first start
		assertTrue(aScreens[16].contains("Kenya Cup - Kenya Freestyle") && aScreens[16].contains("Start"), aScreens[16]);
		assertTrue(At(aScreens[17], "620   530").equals(At(aScreens[15], "620   530")) && !At(aScreens[15], "620   530").endsWith(" 0"), aScreens[15] + aScreens[17]);
		// the baja race's best time was cleared in the race entered with it; the restart goes back to its pre-race
		assertTrue(aScreens[18].contains("Kenya Cup - Kenya Baja") && aScreens[18].contains("Start"), aScreens[18]);
	}

	/** The line of the sprite at a point of the screen ("x y  text"). */
	static String At(String sScreen, String sPoint)
	{
		int i = sScreen.indexOf(sPoint);
		return sScreen.substring(i, sScreen.indexOf('\n', i));
	}
}
