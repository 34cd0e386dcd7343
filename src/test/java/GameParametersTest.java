import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The parameter gamemodes= names the game modes script (here the career starts with other cash), safemode
 * sets the lowest video settings, avicodec allows saving replays as AVI.
 */
class GameParametersTest
{
	static final String[] _VIDEO_FILES = { "data/videosettings.scr", "data/VideoSettingsGTI.scr" };

	@Test
	void ModesSafeModeCodec() throws Exception
	{
		File cModes = File.createTempFile("gamemodes", ".scr");
		cModes.deleteOnExit();
		Files.writeString(cModes.toPath(), Files.readString(new File("data/logic/gamemodes.scr").toPath())
			.replace("StartCash(20000)", "StartCash(55555)"));
		// safe mode writes its settings back: they are restored afterwards
		byte[][] aVideo = new byte[_VIDEO_FILES.length][];
		for (int i = 0; i < _VIDEO_FILES.length; i++)
			aVideo[i] = new File(_VIDEO_FILES[i]).isFile() ? Files.readAllBytes(new File(_VIDEO_FILES[i]).toPath()) : null;

		GameRun.DeleteProfile("Par");
		String sOut;
		try
		{
			sOut = GameRun.Play(new String[] { "gamemodes=" + cModes.getPath(), "safemode", "avicodec" },
				GameRun.Join(GameRun.NewPlayer("Par"), new String[] {
					"click Rally League", "frames 10", "screen", "click Back", "frames 10",
					"click Options", "frames 5", "click Video", "frames 5", "screen" }));
		}
		finally
		{
			for (int i = 0; i < _VIDEO_FILES.length; i++)
			{
				if (aVideo[i] != null)
					Files.write(new File(_VIDEO_FILES[i]).toPath(), aVideo[i]);
				else
					new File(_VIDEO_FILES[i]).delete();
			}
		}
		assertTrue(sOut.contains("55555$"), sOut);
		assertTrue(sOut.contains("Bilinear") && sOut.contains("Very low"), sOut);
		assertTrue(RallyGame.ms_bCanRecordAVI);
	}
}
