import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A player of the realistic level kills the driver with the developer key (Num*). In a
 * single race the death screen offers the restart, which goes back to the pre-race screen; the
 * engine failure key (Num/) shows the same screen for the broken engine. In the
 * career the player retires from it, stays dead in the profile and is taken from the race
 * selection to the save points; loading the start point brings the player back.
 */
class DriverDeathTest
{
	@Test
	void DeathRestartAndRollback() throws Exception
	{
		GameRun.DeleteProfile("Die");
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, new String[] {
			"frames 60", "click >", "frames 10", "click 570 269", "frames 10", "type Die", "click Create", "frames 60",
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30", "press Num*", "frames 200", "screen",
			"click Restart", "frames 60", "screen",
			"click OK", "frames 10", "click Start", "frames 30", "press Num/", "frames 200", "screen",
			"click Restart", "frames 60", "screen",
			"click OK", "frames 10", "click Exit", "frames 60", "click Back", "frames 30",
			"click Rally League", "frames 30", "click Garage", "frames 30", "click Car Dealer", "frames 30", "click Buy", "frames 10", "click Yes", "frames 10",
			"click Back", "frames 10", "click Back", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Back", "frames 10",
			"click OK", "frames 10", "click Start", "frames 30", "press Num*", "frames 200", "click Retire", "frames 10", "click Yes", "frames 60", "screen",
			"click Start", "frames 10", "click Load", "frames 10", "click Yes", "frames 60", "screen" }).split("modules:");

		assertTrue(aScreens[1].contains("Driver dead") && aScreens[1].contains("Restart") && aScreens[1].contains("Retire"), aScreens[1]);
		assertTrue(aScreens[2].contains("Best time") && aScreens[2].contains("Start"), aScreens[2]);
		assertTrue(aScreens[3].contains("Engine broken") && aScreens[3].contains("Restart") && aScreens[3].contains("Retire"), aScreens[3]);
		assertTrue(aScreens[4].contains("Best time") && aScreens[4].contains("Start"), aScreens[4]);
		assertTrue(aScreens[5].contains("Rollback") && aScreens[5].contains("Load"), aScreens[5]);
		assertTrue(aScreens[6].contains("Rally League") && aScreens[6].contains("20000$"), aScreens[6]);
	}
}
