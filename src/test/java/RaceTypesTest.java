import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Single races of every kind on the blank scene, one after the other from the single race
 * menu. The drift race ends by its own time limit, the others with the developer key F8; the
 * drag race puts the gearbox in manual, and the player's key puts it in gear. Each ends in its
 * results.
 */
class RaceTypesTest
{
	static String[] Race(String sRace, String[] aDrive)
	{
		return GameRun.Join(GameRun.Join(new String[] {
			"click 755 207", "frames 5", "click 755 207", "frames 5", "click " + sRace, "frames 10",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30" }, aDrive), new String[] {
			"frames 30", "screen", "click Continue", "frames 30" });
	}

	@Test
	void EveryKindEnds()
	{
		GameRun.DeleteProfile("Typ");
		String[] aF8 = { "press F8" };
		String[] aCommands = GameRun.Join(GameRun.NewPlayer("Typ"), new String[] { "click Single Race", "frames 30" });
		// 120 s with a key now and then, as the race pauses itself after 60 s without input
		aCommands = GameRun.Join(aCommands, Race("Poland Drift", new String[] { "down Up", "frames 1500", "press Space", "frames 1500", "press Space", "frames 700" }));
		aCommands = GameRun.Join(aCommands, Race("Nevada Drag", new String[] { "screen", "press A", "frames 30", "screen", "press F8" }));
		aCommands = GameRun.Join(aCommands, Race("Nevada Legal", aF8));
		aCommands = GameRun.Join(aCommands, Race("Kenya Baja", aF8));
		aCommands = GameRun.Join(aCommands, Race("Kenya Freestyle", aF8));
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, aCommands).split("modules:");

		assertTrue(aScreens[1].contains("Poland Drift") && aScreens[1].contains("No TrackPoints on map!"), aScreens[1]);
		assertTrue(aScreens[2].contains("Score") && aScreens[2].contains("Cash") && aScreens[2].contains("Anna Berg"), aScreens[2]);
		assertTrue(aScreens[3].contains("Nevada Drag"), aScreens[3]);
		// the gear shown by the HUD: neutral, then first
		// the drag race runs its own single lap
		assertTrue(aScreens[4].contains("680   470  N") && aScreens[4].contains("104    74  /1"), aScreens[4]);
		assertTrue(aScreens[5].contains("680   470  1"), aScreens[5]);
		assertTrue(aScreens[6].contains("Results") && aScreens[6].contains("Rick Vance"), aScreens[6]);
		assertTrue(aScreens[7].contains("Nevada Legal"), aScreens[7]);
		assertTrue(aScreens[8].contains("Results") && aScreens[8].contains("Cash") && !aScreens[8].contains("Score"), aScreens[8]);
		assertTrue(aScreens[9].contains("Kenya Baja"), aScreens[9]);
		// the baja race counts the time of a driver who finished, from the start (not the time on the pre-race screen)
		assertTrue(aScreens[10].contains("Results") && aScreens[10].contains("Sara Lind") && aScreens[10].contains(" 00:01."), aScreens[10]);
		assertTrue(aScreens[11].contains("Kenya Freestyle"), aScreens[11]);
		assertTrue(aScreens[12].contains("Results") && aScreens[12].contains("Typ"), aScreens[12]);
	}
}
