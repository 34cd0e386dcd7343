// Stand-in for the absent native engine: MasterClient, the client of the master servers.
// The game list server is a stand-in on this machine: the game servers registered with it are lines
// "process port gameType" of a file in the system temp folder (MasterServersManager.GetGameListFile),
// shared by every game running here; the lines of ended processes are dropped.
// The authorization server is a licence check: its stand-in refuses every key.
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Vector;

public class MasterClient
{
	static MasterClient s_cMasterClient = null;
	static String s_sNetworkInterface = null;

	Vector m_aServers = new Vector();	// int[] { address, game port }
	boolean m_bAnswered = false;
	boolean m_bEndOfList = false;
	boolean m_bRegistered = false;
	int m_nID = 0;
	int m_nAServerNumber = -1;

	static MasterClient GetMasterClient()
	{
		if (s_cMasterClient == null)
			s_cMasterClient = new MasterClient();
		return s_cMasterClient;
	}

	static void SetMasterClientNetworkInterface(String sInterface)
	{
		s_sNetworkInterface = sInterface;
	}

	/**
	 * Asks the game list server for the game servers of type nGameType; the answer is the whole list.
	 */
	void RefreshServersList(int nGameType)
	{
		m_aServers.removeAllElements();
		m_bAnswered = false;
		m_bEndOfList = false;
		Vector aLines = UpdateGameList(null);
		byte[] aAddress = MasterServersManager.GetAddress(null).getAddress();
		int nAddress = ((aAddress[0] & 0xff) << 24) | ((aAddress[1] & 0xff) << 16) | ((aAddress[2] & 0xff) << 8) | (aAddress[3] & 0xff);
		for (int i = 0; aLines != null && i < aLines.size(); i++)
		{
			String[] aFields = ((String)aLines.elementAt(i)).split(" ");
			if (Integer.parseInt(aFields[2]) == nGameType)
				m_aServers.addElement(new int[] { nAddress, Integer.parseInt(aFields[1]) });
		}
		m_bAnswered = true;
		m_bEndOfList = true;
	}

	int GetServersNr()
	{
		return m_aServers.size();
	}

	// IPv4 address, first byte highest
	int GetServerAddress(int nServer)
	{
		return ((int[])m_aServers.elementAt(nServer))[0];
	}

	int GetServerPortGame(int nServer)
	{
		return ((int[])m_aServers.elementAt(nServer))[1];
	}

	boolean GetServerEndOfList()
	{
		return m_bEndOfList;
	}

	boolean GLServerAnswered()
	{
		return m_bAnswered;
	}

	/**
	 * Registers the game server of this game (game port nGamePort) with the game list server.
	 */
	void NewGameServer(int nGamePort, int nReserved, int nGameType, String sVersion)
	{
		m_bRegistered = true;
		UpdateGameList(ProcessHandle.current().pid() + " " + nGamePort + " " + nGameType);
	}

	// the game server of this game has closed
	void RemoveGameServer()
	{
		if (!m_bRegistered)
			return;
		m_bRegistered = false;
		UpdateGameList(null);
	}

	/**
	 * Asks the authorization server (NetSettings.AServerAddress) to authorize the player's key. Its
	 * stand-in refuses every key: no ID is given, GetID stays 0 and GetAServerNumber -1.
	 */
	boolean AuthorizeKey(String sKey)
	{
		m_nID = 0;
		m_nAServerNumber = -1;
		return false;
	}

	// the ID the authorization server gave this player, 0 without one
	int GetID()
	{
		return m_nID;
	}

	// the authorization server that gave the ID, -1 without one
	int GetAServerNumber()
	{
		return m_nAServerNumber;
	}

	/**
	 * Rewrites the game list under a lock: drops the lines of ended processes and the line of this game
	 * unless it is registered, then adds sLine. Returns the lines, null if the list cannot be read.
	 */
	Vector UpdateGameList(String sLine)
	{
		String sMyProcess = String.valueOf(ProcessHandle.current().pid());
		Vector aLines = new Vector();
		try
		{
			RandomAccessFile cFile = new RandomAccessFile(MasterServersManager.GetGameListFile(), "rw");
			try
			{
				FileLock cLock = cFile.getChannel().lock();
				byte[] aData = new byte[(int)cFile.length()];
				cFile.readFully(aData);
				String[] aOld = new String(aData, StandardCharsets.UTF_8).split("\n");
				for (int i = 0; i < aOld.length; i++)
				{
					String[] aFields = aOld[i].trim().split(" ");
					if (aFields.length != 3)
						continue;
					if (aFields[0].equals(sMyProcess))
					{
						if (!m_bRegistered || sLine != null)
							continue;
					}
					else
					{
						Optional cProcess = ProcessHandle.of(Long.parseLong(aFields[0]));
						if (!cProcess.isPresent() || !((ProcessHandle)cProcess.get()).isAlive())
							continue;
					}
					aLines.addElement(aOld[i].trim());
				}
				if (sLine != null)
					aLines.addElement(sLine);
				StringBuffer sNew = new StringBuffer();
				for (int i = 0; i < aLines.size(); i++)
					sNew.append((String)aLines.elementAt(i)).append("\n");
				cFile.setLength(0);
				cFile.seek(0);
				cFile.write(sNew.toString().getBytes(StandardCharsets.UTF_8));
				cLock.release();
			}
			finally
			{
				cFile.close();
			}
		}
		catch (IOException e)
		{
			GameObject.CrashLogError("[MasterClient] game list: " + e + "\n");
			return null;
		}
		return aLines;
	}
}
