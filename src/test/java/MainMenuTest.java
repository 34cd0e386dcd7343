import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The main menu shows the version, the profile and the credits roll; every
 * button leads to its screen and back; the instructions (those of a race picked in the single
 * race menu too, also from its custom list) and the test screen open from it; Quit
 * asks first and then ends the game.
 */
class MainMenuTest
{
	@Test
	void EveryButtonLeadsSomewhere()
	{
		GameRun.DeleteProfile("Menu");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Menu"), new String[] {
			"screen", "wait 6", "screen",
			"click Rally League", "frames 10", "screen", "click Back", "frames 10",
			"click Single Race", "frames 10", "click Poland Drift", "frames 5", "click Instructions", "frames 10", "screen", "click Back", "frames 10",
			"click Nevada Legal", "frames 5", "click Custom", "frames 10", "click Instructions", "frames 10", "screen", "click Back", "frames 10", "click Back", "frames 10",
			"click Load Replay", "frames 10", "screen", "click Back", "frames 10",
			"click Multiplayer", "frames 10", "screen", "click Back", "frames 10",
			"click Instructions", "frames 10", "screen", "click 2", "frames 5", "screen", "click Back", "frames 10",
			"click Test", "frames 10", "click Click", "frames 10", "click Click", "frames 5", "screen", "click Back", "frames 10",
			"press Esc", "frames 5", "screen", "click No", "frames 5", "screen",
			"click Quit", "frames 5", "click Yes", "frames 5" })).split("modules:");

		assertTrue(aScreens[1].contains("Menu | 0.0%") && aScreens[1].contains("  570  1.0"), aScreens[1]);
		assertTrue(aScreens[1].contains("Credits"), aScreens[1]);
		assertTrue(aScreens[2].contains("Special thanks"), aScreens[2]);
		// Rally League, Single Race, Load Replay and Multiplayer each open their screen
		for (int i = 3; i <= 7; i++)
			assertFalse(aScreens[i].contains("Change Profile"), aScreens[i]);
		// the instructions of the race picked in the single race menu
		assertTrue(aScreens[4].contains("Slide the car through the corners."), aScreens[4]);
		// a custom track picked after a standard race has the pages of the custom track's type
		assertTrue(aScreens[5].contains("Drive the laps as fast as you can."), aScreens[5]);
		assertTrue(aScreens[8].contains("Drive the laps as fast as you can."), aScreens[8]);
		assertTrue(aScreens[9].contains("Pass every checkpoint."), aScreens[9]);
		assertTrue(aScreens[10].contains("Clicks: 2"), aScreens[10]);
		assertTrue(aScreens[11].contains("Do you want to quit the game?"), aScreens[11]);
		assertTrue(aScreens[12].contains("Change Profile") && !aScreens[12].contains("Do you want"), aScreens[12]);
		assertFalse(Engine.IsRunning());
	}
}
