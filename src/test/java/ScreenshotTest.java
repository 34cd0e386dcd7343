import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * With the developer keys on, Pause in a race enters screenshot mode (sprites hidden, time
 * stopped); the engine's screenshot key makes the game write the shot's info file beside it and
 * show its name; Pause again leaves the mode with the HUD back.
 */
class ScreenshotTest
{
	@Test
	void ScreenshotInRace() throws Exception
	{
		GameRun.DeleteProfile("Shot");
		GameRun.Delete(new File("Screenshots"));
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Shot"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30",
			"press 197", "frames 10", "screen", "press 183", "frames 10", "press 183", "frames 10", "press 197", "frames 10", "screen" })).split("modules:");

		assertFalse(aScreens[1].contains("km/h"), aScreens[1]);
		// each shot has a number of its own
		assertTrue(aScreens[2].contains("screenshot: screenshots\\polandcircuit_shot1.bmp") && aScreens[2].contains("km/h"), aScreens[2]);
		String sInfo = Files.readString(new File("Screenshots/PolandCircuit_Shot0.bmp.scr").toPath());
		assertTrue(sInfo.contains("TrackName(\"PolandCircuit\")") && sInfo.contains("CameraPos("), sInfo);
	}
}
