/*
 * Checks network helpers directly rather than through menus: address parsing, the server settings
 * file, a saved server list, the list filters and the places of finished drivers. StartGame runs
 * once before the tests with a new NetRul profile, and ServerSettingsFile writes under that
 * profile's folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules the network jobs rest on: server addresses, the server settings file, the kept
 * server lists, the list filters and the places of the drivers who finished.
 */
class NetRulesTest
{
	@BeforeAll
	static void StartGame()
	{
		GameRun.DeleteProfile("NetRul");
		GameRun.Play(GameRun.NewPlayer("NetRul"));
	}

	@Test
	void Addresses()
	{
		assertEquals("10.0.0.7", NetTools.GetAddressFromFullAddress("10.0.0.7:28100"));
		assertEquals(28100, NetTools.GetPortFromFullAddress("10.0.0.7:28100"));
		assertEquals("localhost", NetTools.GetAddressFromFullAddress("localhost"));
		assertEquals(-1, NetTools.GetPortFromFullAddress("localhost"));
		// A port that is not a number gives -1, the same as a missing port.
		assertEquals(-1, NetTools.GetPortFromFullAddress("localhost:port"));
		// The int is read high byte first: C0, A8, 00, 01 give 192.168.0.1.
		assertEquals("192.168.0.1", NetTools.IP2String(0xC0A80001));
		assertFalse(NetTools.IsInternetAddress("172.31.2.3"));
		assertTrue(NetTools.IsInternetAddress("172.32.2.3"));
		assertFalse(NetTools.IsInternetAddress("localhost"));
		assertTrue(NetTools.IsInternetAddress("192.168.0.256"));
	}

	@Test
	void ServerSettingsFile() throws Exception
	{
		// no file: the defaults, written into the folder
		Path cDir = Path.of("data/profiles/NetRul/Net/Empty");
		Files.createDirectories(cDir);
		NetServerSettings cSettings = new NetServerSettings(cDir.toString());
		assertEquals("Rally server", cSettings.m_sServerName);
		assertTrue(Files.readString(cDir.resolve("ServerSettings.scr")).contains("ServerName(\"Rally server\")"));

		// password and internet live only while they are in the file; players at most 8
		cSettings.SetPassword("pw");
		cSettings.m_bInternet = true;
		// 12 players are asked for, but 8 is read back, so the count is held to at most 8.
		cSettings.m_nMaxPlayers = 12;
		cSettings.Save();
		NetServerSettings cLoaded = new NetServerSettings(cDir.toString());
		assertTrue(cLoaded.m_bPassword && cLoaded.m_bInternet);
		assertEquals("pw", cLoaded.m_sPassword);
		assertEquals(8, cLoaded.m_nMaxPlayers);
		// The same cLoaded object, still holding true flags, is reloaded; both flags come back
		// false, so Load resets them rather than keeping earlier values.
		cSettings.SetPassword("");
		cSettings.m_bInternet = false;
		cSettings.Save();
		cLoaded.Load();
		assertFalse(cLoaded.m_bPassword || cLoaded.m_bInternet);
	}

	@Test
	void ServerList()
	{
		ServerInfoList cList = new ServerInfoList("TestServers.scr");
		cList.Add(new NetServerInfo("127.0.0.1", 28100, "One"));
		cList.Add(new NetServerInfo("localhost", 28100, "Same"));
		cList.Add(new NetServerInfo("127.0.0.1", 28200, "Two"));
		assertEquals(2, cList.GetSize());
		cList.UpdateLastRefreshTime();
		cList.Save();

		ServerInfoList cLoaded = new ServerInfoList("TestServers.scr");
		cLoaded.Load();
		assertEquals(2, cLoaded.GetSize());
		assertEquals("Two", cLoaded.GetServerInfoAt(1).m_sServerName);
		assertTrue(cLoaded.IsValid());
		cLoaded.RemoveServer(new NetServerInfo("localhost", 28200, null));
		assertEquals(1, cLoaded.GetSize());
	}

	@Test
	void Filters()
	{
		NetServerInfo cFull = new NetServerInfo("127.0.0.1", 28100, "Full");
		cFull.m_bParamsReceived = true;
		cFull.m_nPlayers = 6;
		cFull.m_nMaxPlayers = 6;
		cFull.m_nGameVersion = NetGameVersion.GetCurrent();
		ServersFilters cFilters = new ServersFilters();
		cFilters.m_bHideFull = true;
		// m_bHideFull does nothing until m_bUseFilters is on; then 6 of 6 players is filtered out
		// and 5 of 6 is not.
		assertFalse(cFilters.IsFilterNeeded(cFull));
		cFilters.m_bUseFilters = true;
		assertTrue(cFilters.IsFilterNeeded(cFull));
		cFull.m_nPlayers = 5;
		assertFalse(cFilters.IsFilterNeeded(cFull));

		cFilters.m_bHideOtherVersions = true;
		// With the player count at 5, only the version decides: 900 passes and 10100 is filtered
		// out.
		cFull.m_nGameVersion = 900;
		assertFalse(cFilters.IsFilterNeeded(cFull));
		cFull.m_nGameVersion = 10100;
		assertTrue(cFilters.IsFilterNeeded(cFull));

		cFilters.Save();
		ServersFilters cLoaded = new ServersFilters();
		cLoaded.Load();
		// m_bHideEmpty was never set, so it must stay false after the save and load.
		assertTrue(cLoaded.m_bUseFilters && cLoaded.m_bHideFull && cLoaded.m_bHideOtherVersions && !cLoaded.m_bHideEmpty);
	}

	@Test
	void Places()
	{
		RaceDriver cNoTime = new RaceDriver();
		RaceDriver cSlow = new RaceDriver();
		RaceDriver cFast = new RaceDriver();
		RaceDriver cSlowToo = new RaceDriver();
		NetFinishedDriverInfoList cList = new NetFinishedDriverInfoList();
		// A time of 0 counts as no time and sorts last, giving place 4.
		cList.Add(new NetFinishedDriverInfo(cNoTime, 0.0f));
		cList.Add(new NetFinishedDriverInfo(cSlow, 50.0f));
		cList.Add(new NetFinishedDriverInfo(cFast, 30.0f));
		// The two equal times of 50 keep the order they were added in: cSlow gets place 2 and
		// cSlowToo place 3.
		cList.Add(new NetFinishedDriverInfo(cSlowToo, 50.0f));
		cList.Sort();
		// Places are 1-based, so index 0 after Sort gets place 1.
		cList.ApplyPlaces();
		assertSame(cFast, cList.GetAt(0).m_cDriver);
		assertEquals(1, cFast.GetPlace());
		assertEquals(2, cSlow.GetPlace());
		assertEquals(3, cSlowToo.GetPlace());
		assertEquals(4, cNoTime.GetPlace());
	}
}
