// Stand-in for the absent native engine: MasterServersManager, the list of master servers.
// Setting: the master servers NetSettings names (game list and authorization servers) and every game server
// the game names are pointed at this machine; no other address is ever contacted.
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MasterServersManager
{
	static final String THIS_MACHINE = "127.0.0.1";

	static boolean s_bInited = false;

	public static void Init()
	{
		if (s_bInited)
			return;
		s_bInited = true;
		for (int i = 0; i < NetSettings.GLServerAddress.length; i++)
			GameObject.CrashLogInfo("[MasterServersManager] game list server " + NetSettings.GLServerAddress[i] + ":" + NetSettings.GLServerPort + " is " + THIS_MACHINE + "\n");
		for (int i = 0; i < NetSettings.AServerAddress.length; i++)
			GameObject.CrashLogInfo("[MasterServersManager] authorization server " + NetSettings.AServerAddress[i] + ":" + NetSettings.AServerPort + " is " + THIS_MACHINE + "\n");
	}

	/**
	 * The address of host sHost (any name or address, null for this game itself): this machine.
	 */
	static InetAddress GetAddress(String sHost)
	{
		try
		{
			return InetAddress.getByName(THIS_MACHINE);
		}
		catch (UnknownHostException e)
		{
			return InetAddress.getLoopbackAddress();
		}
	}

	/**
	 * The game list server of this machine keeps its list in this file, shared by every game running here.
	 */
	static File GetGameListFile()
	{
		Init();
		return new File(System.getProperty("java.io.tmpdir"), "gamelist-" + NetSettings.GLServerPort + ".txt");
	}
}
