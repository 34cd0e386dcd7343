import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The options hub opens each options screen; a lower sound quality is saved; a new resolution
 * asks to be kept and is taken back when the time runs out or at No (full screen stays as it was
 * after OK); the multiplayer video screen keeps its own settings; a
 * key bound to an action is written to Controls.txt, and bound to a second action it leaves the
 * first; the game options open, and in a freestyle race's pause menu their OK is saved.
 */
class OptionsTest
{
	@Test
	void EveryOptionsScreen() throws Exception
	{
		GameRun.DeleteProfile("Opt");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Opt"), new String[] {
			"click Options", "frames 5", "screen",
			"click Audio", "frames 5", "screen", "click 405 216", "click OK", "frames 5",
			"click Video", "frames 5", "click 640 100", "click OK", "frames 5", "screen", "wait 16", "frames 5", "screen",
			"click Video", "frames 5", "screen", "click 640 100", "click OK", "frames 5", "click No", "frames 5", "click Video", "frames 5", "screen", "click OK", "frames 5",
			"click Multiplayer Video", "frames 5", "screen", "click 634 180", "click OK", "frames 5",
			"click Video", "frames 5", "screen", "click OK", "frames 5", "click Multiplayer Video", "frames 5", "screen", "click OK", "frames 5",
			"click Controls", "frames 5", "click 240 108", "press W", "frames 2", "screen", "click 240 140", "press W", "frames 2", "click OK", "frames 5",
			"click Game", "frames 5", "screen", "click OK", "frames 5", "click Back", "frames 5", "screen",
			"click Single Race", "frames 30", "click 755 207", "frames 5", "click 755 207", "frames 5", "click 755 207", "frames 5",
			"click Kenya Freestyle", "frames 10", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30", "press Esc", "frames 10", "click Options", "frames 10",
			"click Game", "frames 10", "click 634 156", "click OK", "frames 10", "screen",
			"click Back", "frames 10", "click Continue", "frames 10", "down Up", "frames 30", "up Up", "screen" }))
			.split("modules:");

		assertTrue(aScreens[1].contains("Multiplayer Video"), aScreens[1]);
		assertTrue(aScreens[2].contains("Music volume"), aScreens[2]);
		assertTrue(Files.readString(new File("data/audiosettings.scr").toPath()).contains("MixFrequency(22050)"));
		assertTrue(aScreens[3].contains("Keep this resolution?"), aScreens[3]);
		assertTrue(aScreens[4].contains("    0    20  Options") && !aScreens[4].contains("Keep"), aScreens[4]);
		// No takes the new resolution back, and full screen stays as it was after OK
		String sVideo = aScreens[5].substring(aScreens[5].indexOf("Resolution"), aScreens[5].indexOf("Gamma"));
		assertTrue(sVideo.contains("Full screen") && aScreens[6].contains(sVideo), aScreens[6]);
		assertTrue(aScreens[7].contains("Multiplayer settings"), aScreens[7]);
		// a setting changed on the multiplayer video screen is kept there and not on the video screen
		assertTrue(PauseTest.At(aScreens[8], "428   180").equals(PauseTest.At(aScreens[5], "428   180")), aScreens[8]);
		assertTrue(!PauseTest.At(aScreens[9], "428   180").equals(PauseTest.At(aScreens[7], "428   180")), aScreens[9]);
		assertTrue(aScreens[10].matches("(?s).*Accelerate\n +225 +100  W\n.*"), aScreens[10]);
		// the key bound to another action too is taken from the first
		String sControls = Files.readString(new File("Controls.txt").toPath());
		assertTrue(sControls.contains("(\"Brake\", \"W\", 1,") && sControls.contains("(\"Accel\", \"\", 0,"), sControls);
		assertTrue(aScreens[11].contains("Direction arrow"), aScreens[11]);
		assertTrue(aScreens[12].contains("Change Profile"), aScreens[12]);
		// OK on the game options in a freestyle race saves the profile and goes back to the options hub
		assertTrue(aScreens[13].contains("Multiplayer Video"), aScreens[13]);
		assertTrue(aScreens[14].contains("km/h") && !PauseTest.At(aScreens[14], "620   530").endsWith(" 0"), aScreens[14]);
	}
}
