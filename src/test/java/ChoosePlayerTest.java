/*
 * Checks the profile screen's static rules without starting the game. Names are tested on fixed
 * strings. Then real folders are made under data/profiles, where only those holding save.dat count
 * as profiles. Finally the last-profile script is written and read back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The rules of the profile screen: which names can be profile folders, which folders are
 * profiles, and the last profile chosen.
 */
class ChoosePlayerTest
{
	@Test
	void ProfileNames()
	{
		assertTrue(MenuChoosePlayer.IsFileNameOK("Ann B. 2"));
		// Each of these is refused: empty or blank, a path or reserved character, a tab, a
		// trailing dot or space, and device names in either case.
		String[] aBad = { "", "  ", "a/b", "a\\b", "a:b", "a*", "a?", "\"a\"", "<a>", "a|b", "a\t", "Ann.", "Ann ",
			"con", "NUL", "com1", "LPT9" };
		for (int i = 0; i < aBad.length; i++)
			assertFalse(MenuChoosePlayer.IsFileNameOK(aBad[i]), aBad[i]);
		// COM with 10 or 0 after it is not a device name and passes.
		assertTrue(MenuChoosePlayer.IsFileNameOK("COM10") && MenuChoosePlayer.IsFileNameOK("COM0"));
	}

	@Test
	void ProfilesAndLastProfile() throws Exception
	{
		String[] aNames = { "zzRulesB", "ZZRulesA", "zzRulesNoSave" };
		for (int i = 0; i < aNames.length; i++)
		{
			GameRun.DeleteProfile(aNames[i]);
			new File("data/profiles/" + aNames[i]).mkdirs();
			// The third folder gets no save.dat, so it must not be listed or exist as a profile.
			if (i < 2)
				new File("data/profiles/" + aNames[i] + "/save.dat").createNewFile();
		}
		try
		{
			String[] aAll = MenuChoosePlayer.GetProfileNames();
			// Other profiles may sit in data/profiles, so only names starting with zzrules, in any
			// case, are collected.
			String sOurs = "";
			for (int i = 0; i < aAll.length; i++)
				if (aAll[i].toLowerCase().startsWith("zzrules"))
					sOurs += aAll[i] + " ";
			// The order GetProfileNames returned is kept, so ZZRulesA comes before zzRulesB.
			assertEquals("ZZRulesA zzRulesB ", sOurs);
			assertFalse(MenuChoosePlayer.ProfileExists("zzRulesNoSave"));

			// DeleteProfile removed LastProfile.scr, so no profile is current yet.
			assertNull(MenuChoosePlayer.GetCurrentProfileName());
			MenuChoosePlayer.SaveLastProfileScript("zzRulesB");
			assertEquals("zzRulesB", MenuChoosePlayer.GetCurrentProfileName());
			// An empty name clears the current profile again.
			MenuChoosePlayer.SaveLastProfileScript("");
			assertNull(MenuChoosePlayer.GetCurrentProfileName());
		}
		finally
		{
			for (int i = 0; i < aNames.length; i++)
				GameRun.DeleteProfile(aNames[i]);
		}
	}
}
