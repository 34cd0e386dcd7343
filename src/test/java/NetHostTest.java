import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A new player opens the multiplayer hub, sets up a server (settings, car list, whose groups
 * show how much of them is chosen) and hosts an internet game; a second game that joins it with
 * -join is refused, as the licence check refuses every player.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetHostTest
{
	static int s_nPort = GameRun.FreePort();

	@AfterAll
	static void Stop() throws Exception
	{
		GameRun.StopOther();
	}

	@Test
	@Order(1)
	void Hub()
	{
		GameRun.DeleteProfile("NetHost");
		String sOut = GameRun.Play(GameRun.Join(GameRun.NewPlayer("NetHost"), new String[] { "click Multiplayer", "frames 30", "screen" }));
		assertTrue(sOut.contains("Host a game") && sOut.contains("Internet games") && sOut.contains("LAN games"), sOut);
	}

	@Test
	@Order(2)
	void ServerSettings() throws Exception
	{
		// the last server of this player was an internet one: its game port can be set (backspace is
		// scan code 14)
		Path cFile = Path.of("data/profiles/NetHost/Net/ServerSettings.scr");
		Files.writeString(cFile, Files.readString(Path.of("data/defaultserversettings.scr")) + "Internet()\n");
		// a name typed and cancelled is not the one an emptied name falls back to
		String[] aErase = java.util.Collections.nCopies(12, "press 14").toArray(new String[0]);
		// two races a map, chosen before the server settings and the cars, stay chosen
		GameRun.More(new String[] { "click Host a game", "frames 30", "click 736 208", "click Server settings", "frames 30",
			"click 300 100", "type zzz", "press Enter", "click Cancel", "frames 30", "click Server settings", "frames 30", "click 300 100" });
		GameRun.More(GameRun.Join(aErase, new String[] { "press Enter",
			"click 300 128", "press 14", "press 14", "press 14", "press 14", "press 14", "type " + s_nPort, "press Enter",
			"click 400 184", "frames 10", "click OK", "frames 30" }));
		String sFile = Files.readString(cFile);
		assertTrue(sFile.contains("MaxPlayers(7)") && sFile.contains("GamePort(" + s_nPort + ")") && sFile.contains("ServerName(\"Rally server\")"), sFile);
	}

	@Test
	@Order(3)
	void ServerCars() throws Exception
	{
		GameRun.More(new String[] { "click Cars", "frames 30", "click Add group", "frames 10", "click Class O1", "frames 10", "click Add group", "frames 10" });
		// the first group, wholly chosen, shows the icon of a whole group
		MenuNetServerSelectCars cCars = (MenuNetServerSelectCars)RallyGame.s_cMenuModule.GetCurrentUI();
		UIWindow cIcon = ((UIButton)cCars.m_vGroupButtons.elementAt(0)).GetElem("ID_ICON");
		assertTrue(cIcon.IsVisible() && cIcon.m_cNormalTexture != null && cIcon.m_cNormalTexture.m_sFileName.endsWith("multicarall.png"), "" + cIcon.m_cNormalTexture);
		String sOut = GameRun.More(new String[] { "click Back", "frames 30", "screen" });
		assertTrue(sOut.contains("Start server") && sOut.contains("586   208   2 "), sOut);
		String sFile = Files.readString(Path.of("data/profiles/NetHost/Net/ServerCars.scr"));
		assertTrue(sFile.contains("Car(\"G5G1\")") && sFile.contains("Car(\"O1R1\")"), sFile);
	}

	@Test
	@Order(4)
	void HostInternetGame()
	{
		String sOut = GameRun.More(new String[] { "click Start server", "frames 60", "screen" });
		assertTrue(sOut.contains("Rally server - Poland Circuit") && sOut.contains("Waiting for players"), sOut);
		assertTrue(sOut.contains("NetHost"), sOut);
		sOut = GameRun.More(new String[] { "click Maps", "frames 20", "screen", "click Back", "frames 20" });
		assertTrue(sOut.contains("Race 1 / 2"), sOut);
	}

	@Test
	@Order(5)
	void InternetJoinRefused() throws Exception
	{
		GameRun.DeleteProfile("NetGuest");
		GameRun.StartOther(new String[] { "-profile", "NetGuest", "-join", "localhost:" + s_nPort });
		GameRun.Other("frames 30");
		GameRun.Alternate(60);
		String sOut = GameRun.Other("screen");
		assertTrue(sOut.contains("You are not authorized to play on internet servers."), sOut);
	}
}
