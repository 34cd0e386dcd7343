import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A server started with -server runs in a second game; a new player finds it
 * in the LAN list, joins, races against the host to the results, rejoins on the next map and
 * watches the host's race, chatting; the host goes on to the baja map, where the two race until
 * the host leaves.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetRaceTest
{
	static String s_sPort = String.valueOf(GameRun.FreePort());

	@AfterAll
	static void Stop() throws Exception
	{
		GameRun.StopOther();
	}

	@Test
	@Order(1)
	void JoinLanServer() throws Exception
	{
		GameRun.DeleteProfile("NetA");
		GameRun.DeleteProfile("NetB");
		GameRun.StartOther(new String[] { "-profile", "NetA", "-server", "-LAN", "-password", "pw1", "-ForceDefaultPort", s_sPort, GameRun.DeveloperKeys() });
		// the host lets one ready player start a race (Min players to race 1)
		GameRun.OtherUntil("ready: 0/2", 100);
		GameRun.Other(new String[] { "click Server settings", "frames 10", "click 224 212", "frames 5", "click OK" });
		GameRun.OtherUntil("ready: 0/1", 10);

		GameRun.Play(new String[] { "-ForceDefaultPort", s_sPort }, GameRun.Join(GameRun.NewPlayer("NetB"), new String[] { "click Multiplayer", "frames 30", "click LAN games" }));
		GameRun.AlternateUntil("Rally server", 60);
		GameRun.More(new String[] { "click Rally server" });
		GameRun.Alternate(5);
		// Cancel on the password question gives Join back
		GameRun.More(new String[] { "click Join" });
		GameRun.Alternate(10);
		GameRun.More(new String[] { "click Cancel" });
		GameRun.Alternate(5);
		GameRun.More(new String[] { "click Join" });
		GameRun.Alternate(10);
		GameRun.More(new String[] { "type pw1", "press Enter" });
		GameRun.AlternateUntil("Rally server - Poland Circuit", 100);
		String sOut = GameRun.AlternateUntil("NetB", 30);
		assertTrue(sOut.contains("NetA"), sOut);
		// a client sees the settings of a password server (not its password) and leaves them
		sOut = GameRun.More(new String[] { "click Server settings", "frames 10", "screen", "click Back", "frames 10", "screen" });
		assertTrue(sOut.contains("Min players to race") && sOut.contains("Choose car"), sOut);
	}

	@Test
	@Order(2)
	void NetworkRace() throws Exception
	{
		GameRun.More(new String[] { "click Ready to race" });
		GameRun.Other("click Ready to race");
		GameRun.AlternateUntil("km/h", 300);
		GameRun.OtherUntil("km/h", 100);
		// the host's developer key F8 finishes his race; the others have MaxTimeToRaceEnd
		GameRun.Other("press F8");
		String sOut = GameRun.AlternateUntil("Results", 800);
		assertTrue(sOut.contains("NetA") && sOut.contains("NetB") && sOut.contains("Poland Circuit"), sOut);
	}

	@Test
	@Order(3)
	void SpectateAndChat() throws Exception
	{
		GameRun.AlternateUntil("Rally server - Finland Stage", 300);
		// the host's lobby names the new map too
		GameRun.OtherUntil("Rally server - Finland Stage", 10);
		GameRun.Other("click Ready to race");
		GameRun.AlternateUntil("Race in progress", 300);
		GameRun.More(new String[] { "click Watch" });
		GameRun.Alternate(10);
		GameRun.More(new String[] { "click 210 457", "type hi all", "press Enter" });
		String sOut = GameRun.AlternateUntil("NetB: hi all", 30);
		assertTrue(sOut.contains("Camera") && sOut.contains("Driver"), sOut);
		// the spectator's HUD clock runs with the watched race, not from when he began to watch
		assertTrue(sOut.substring(sOut.indexOf("660    10  ") + 11).compareTo("00:02") > 0, sOut);
	}

	@Test
	@Order(4)
	void BajaRaceHostLeaves() throws Exception
	{
		// past the map's one race, the host's Next race goes on to the next map
		GameRun.Other(new String[] { "press Esc", "frames 10", "click Next race" });
		GameRun.AlternateUntil("Rally server - Kenya Baja", 300);
		// the client's car sets up with its driver's info (a baja tracer reads it)
		GameRun.AlternateUntil("NetA", 30);
		GameRun.More(new String[] { "click Ready to race" });
		GameRun.Other("click Ready to race");
		GameRun.AlternateUntil("km/h", 300);
		GameRun.Alternate(20);
		// the host leaves mid-race: the client is back in the hub, told why
		GameRun.Other(new String[] { "press Esc", "frames 10", "click Leave game", "frames 10", "click Yes", "frames 30" });
		String sOut = GameRun.AlternateUntil("The server closed", 30);
		assertTrue(sOut.contains("LAN games"), sOut);
	}
}
