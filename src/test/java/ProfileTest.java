/*
 * Plays one scripted session through GameRun and checks both the screen dumps and the files it
 * leaves: Ann sets a game option, creates Bob, selects herself again, checks the option and
 * deletes Bob.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A second profile is created through Change Profile, the first is selected again with the
 * settings it saved, the second is deleted; the profile files and the last profile are written.
 */
class ProfileTest
{
	@Test
	void CreateSwitchDelete() throws Exception
	{
		// Both profiles are removed first, so leftovers from an earlier run cannot show in the
		// profile list.
		GameRun.DeleteProfile("Ann");
		GameRun.DeleteProfile("Bob");
		// Splitting on "modules:" leaves the text before the first dump at index 0, so index 1 is
		// the first "screen" command's dump.
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Ann"), new String[] {
			"click Options", "frames 5", "click Game", "frames 5", "click 640 236", "click OK", "frames 5",
			"click Back", "frames 5",
			"click Change Profile", "frames 5", "click 500 269", "type Bob", "press Enter", "frames 30", "screen",
			"click Change Profile", "frames 5", "click Ann", "frames 5", "click Select", "frames 30", "screen",
			"click Options", "frames 5", "click Game", "frames 5", "screen", "click Cancel", "frames 5",
			"click Back", "frames 5",
			"click Change Profile", "frames 5", "click Bob", "frames 5", "click Delete", "frames 5", "click Yes",
			"frames 5", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("Bob | 0.0%"), aScreens[1]);
		assertTrue(aScreens[2].contains("Ann | 0.0%"), aScreens[2]);
		// (?s) lets .* cross lines; after Ann is selected again, a line at 428 228 reading On must
		// follow Direction arrow.
		assertTrue(aScreens[3].matches("(?s).*Direction arrow.*428 +228  On\n.*"), aScreens[3]);
		assertFalse(aScreens[4].contains("Bob"), aScreens[4]);
		assertFalse(new File("data/profiles/Bob").exists());
		assertTrue(new File("data/profiles/Ann/Info.scr").isFile());
		assertTrue(new File("data/profiles/Ann/Net/ServerSettings.scr").isFile());
		assertTrue(Files.readString(new File("data/profiles/LastProfile.scr").toPath()).contains("\"Ann\""));
	}
}
