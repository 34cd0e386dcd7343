import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * With a car bought in the career, the garage's test drive screen starts the test drive
 * race with the player alone; leaving it from the pause menu goes back to the garage; the results
 * of a test drive name its cup.
 */
class TestDriveTest
{
	@Test
	void TestDriveFromGarage()
	{
		GameRun.DeleteProfile("Tes");
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Tes"), new String[] {
			"click Rally League", "frames 30", "click Garage", "frames 30", "click Car Dealer", "frames 30", "click Buy", "frames 10", "click Yes", "frames 10",
			"click Back", "frames 10", "click Test Drive", "frames 30", "screen",
			"click Start", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 60", "screen",
			"press Esc", "frames 10", "click Retire", "frames 10", "click Yes", "frames 60", "screen",
			"click Test Drive", "frames 30", "click Start", "frames 60", "click OK", "frames 10", "click Start", "frames 30", "press F8", "frames 30", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("Test Drive") && aScreens[1].contains("G5 Hatchback"), aScreens[1]);
		assertTrue(aScreens[2].contains("Test Drive") && aScreens[2].contains("1.  Tes") && !aScreens[2].contains("2. ") && !aScreens[2].contains("Clear times"), aScreens[2]);
		assertTrue(aScreens[3].contains("TrackModule FadeOutModule") && aScreens[3].contains("km/h"), aScreens[3]);
		assertTrue(aScreens[4].contains("Garage") && aScreens[4].contains("Car Dealer") && !aScreens[4].contains("TrackModule"), aScreens[4]);
		assertTrue(aScreens[5].contains("Poland Cup - Test Drive"), aScreens[5]);
	}
}
