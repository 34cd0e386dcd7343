import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The game boots through the intro to the profile screen; a new player creates a
 * profile and reaches the main menu, which shows the profile.
 */
class BootTest
{
	@Test
	void NewPlayerReachesMainMenu()
	{
		GameRun.DeleteProfile("Boot");
		String sOut = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Boot"), new String[] { "screen" }));
		assertTrue(sOut.contains("Rally League"), sOut);
		assertTrue(sOut.contains("Boot | 0.0%"), sOut);
		assertTrue(new java.io.File("data/profiles/Boot/save.dat").isFile());
	}
}
