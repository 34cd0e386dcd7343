import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * J02, J36: a developer configuration named by debugconf= switches the developer keys on; F12 in
 * the menu gives the player a million.
 */
class DeveloperKeysTest
{
	@Test
	void GodModeKey() throws Exception
	{
		File cConf = File.createTempFile("debugconf", ".scr");
		cConf.deleteOnExit();
		Files.writeString(cConf.toPath(), "UseDeveloperKeys(1)\n");
		GameRun.DeleteProfile("Dev");
		String sOut = GameRun.Play(new String[] { "debugconf=" + cConf.getPath() }, GameRun.Join(GameRun.NewPlayer("Dev"),
			new String[] { "press F12", "frames 5", "click Rally League", "frames 10", "screen" }));
		assertTrue(sOut.contains("1020000$"), sOut);
	}
}
