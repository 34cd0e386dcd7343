import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The debugconf MenuEditor(1) starts the menu editor instead of the menus; it pages through
 * the layouts, moves an element and saves its place next to the layout.
 */
class MenuEditorTest
{
	@Test
	void MoveAndSaveElement() throws Exception
	{
		String sOut = GameRun.Play(new String[] { GameRun.DebugConf("MenuEditor(1)\n") }, new String[] {
			"frames 10", "press 209", "press 207", "press Right", "down 29", "press S", "up 29", "frames 2", "screen" });

		Matcher cMatch = Pattern.compile("(\\w+)\\.scr \\(2/\\d+\\)  (\\w+) \\w+  Pos\\(([-\\d.]+), ").matcher(sOut);
		assertTrue(cMatch.find(), sOut);
		File cSaved = new File("data/menu/scr/" + cMatch.group(1) + "_edit.vis");
		String sSaved = Files.readString(cSaved.toPath());
		cSaved.delete();
		assertTrue(sSaved.contains("Elem(\"" + cMatch.group(2) + "\")") && sSaved.contains("Pos(" + cMatch.group(3) + ","), sSaved);
	}
}
