import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A developer configuration named by debugconf= switches the developer keys on; F12
 * in the menu gives the player a million. The game's console commands run from the console, and
 * the configuration's ConsoleCommand lines through ExecuteCommands.
 */
class DeveloperKeysTest
{
	@Test
	void GodModeKey() throws Exception
	{
		GameRun.DeleteProfile("Dev");
		String sOut = GameRun.Play(new String[] { GameRun.DebugConf("UseDeveloperKeys(1)\nConsoleCommand(\"AllRaces RallyLeague\")\n") }, GameRun.Join(GameRun.NewPlayer("Dev"),
			new String[] { "press F12", "frames 5", "click Rally League", "frames 10", "screen" }));
		assertTrue(sOut.contains("1020000$"), sOut);

		// the game's console commands: what they return is printed, what they change shows
		sOut = GameRun.More(new String[] { "console ToggleCarCheck", "console AddCash 5000", "console NoSuchCommand",
			"click Back", "frames 10", "click Rally League", "frames 10", "screen" });
		assertTrue(sOut.startsWith("console: CarCheckOn\nconsole: no live object has the command NoSuchCommand\n") && sOut.contains("1025000$"), sOut);

		// the debugconf's ConsoleCommand line: every race and every car of the career enabled
		GameRun.More(new String[] { "console ExecuteCommands" });
		GameLogic cLogic = RallyGame.GetGameLogic("RallyLeague");
		for (int i = 0; i < cLogic.m_vRaces.size(); i++)
			assertEquals("1", ((RaceInfo)cLogic.m_vRaces.elementAt(i)).m_sEnableCondition);
		for (int i = 0; i < cLogic.m_vCars.size(); i++)
			assertEquals(1, ((CarInfo)cLogic.m_vCars.elementAt(i)).GetStatus());
	}
}
