import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A new player picks the first single race, a car and its parts; the race
 * loads on the blank scene and the pre-race screen tells of the empty track; the race starts
 * (no start lights are placed, so without a countdown), the player drives and the developer key
 * F8 ends it; the results list the drivers; Continue goes
 * back to the single race menu, which leads on to the car choice again, where class P2 opens;
 * Rollback's Back returns to the single race menu, where the winter race shows its hour and its
 * weather choice wraps.
 */
class ArcadeRaceTest
{
	@Test
	void RaceFromMenuToResults()
	{
		GameRun.DeleteProfile("Arc");
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Arc"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "screen",
			"press F8", "frames 30", "screen",
			"click Continue", "frames 30", "screen",
			"click Next", "frames 30", "screen", "click Class P2", "frames 10", "screen",
			"click Back", "frames 30", "click Rollback", "frames 30", "click Back", "frames 30",
			"click Finland Winter", "frames 30", "click 634 419", "frames 10", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("Poland Cup - Poland Circuit") && aScreens[1].contains("No TrackPoints on map!"), aScreens[1]);
		assertTrue(aScreens[1].contains("4.  Arc") && aScreens[1].contains("Clear times"), aScreens[1]);
		// the HUD: the race clock runs
		assertTrue(aScreens[2].contains("TrackModule FadeOutModule") && aScreens[2].contains("00:03."), aScreens[2]);
		assertTrue(aScreens[3].contains("Results") && aScreens[3].contains("Arc") && aScreens[3].contains("Lou Ferro"), aScreens[3]);
		assertTrue(aScreens[3].contains("Try again") && aScreens[3].contains("Continue"), aScreens[3]);
		assertTrue(aScreens[4].contains("Single Race") && aScreens[4].contains("Time of day") && !aScreens[4].contains("TrackModule"), aScreens[4]);
		assertTrue(aScreens[5].contains("Choose Car"), aScreens[5]);
		assertTrue(aScreens[6].contains("P2 Sport"), aScreens[6]);
		assertTrue(aScreens[7].contains("Time of day") && aScreens[7].contains("15:00") && aScreens[7].contains("Sunny"), aScreens[7]);
		assertTrue(!new java.io.File("data/profiles/Arc/SingleRace/Rollback.scr").exists());
	}
}
