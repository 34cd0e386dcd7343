/**
 * A game server as the server browser sees it: its address and what it answered to a ping (name,
 * players, password, version, the game it runs). The server keeps its own in
 * NetServerRunningInfo.
 */
public class NetServerInfo
{
	/**
	 * Game port of every LAN server and the default one of internet servers. The free-message ports
	 * of the clients (NetSettings.ClientPortFirst..ClientPortLast) and of the master servers lie
	 * above it.
	 */
	static int		_DEFAULT_GAME_PORT = 28100;

	static void ForceDefaultPort( int nPort )
	{
		_DEFAULT_GAME_PORT = nPort;
	}

	String		m_sServerAddr = "";
	int			m_nPort = _DEFAULT_GAME_PORT;
	boolean		m_bInternet = false;

	String		m_sServerName = "";
	boolean		m_bPassword = false;
	boolean		m_bDedicated = false;
	int			m_nPlayers = 0;
	int			m_nMaxPlayers = 0;
	int			m_nGameVersion = 0;
	int			m_nRaceState = 0;
	NetServerSettings	m_cServerSettings = null;
	NetGameInfo	m_cGameInfo = null;

	/**
	 * Set once the server answered a ping.
	 */
	boolean		m_bParamsReceived = false;

	/**
	 * Id of the server's row in the list of the join screen.
	 */
	int			nItemID = -1;

	NetServerInfo()
	{
	}

	NetServerInfo( String sServerAddr, int nPort, String sServerName )
	{
		m_sServerAddr = sServerAddr;
		m_nPort = nPort;
		m_sServerName = sServerName;
		m_bInternet = NetTools.IsInternetAddress( sServerAddr );
	}

	boolean IsInternet()
	{
		return m_bInternet;
	}

	boolean IsPassword()
	{
		return m_bPassword;
	}

	/**
	 * A server can be joined once it answered a ping.
	 */
	boolean IsServerAvailable()
	{
		return m_bParamsReceived;
	}

	boolean IsFull()
	{
		return m_bParamsReceived && m_nPlayers >= m_nMaxPlayers;
	}

	/**
	 * Same port, and the same address once names are resolved ("localhost" is 127.0.0.1).
	 */
	boolean AddressEquals( String sServerAddr, int nPort )
	{
		if( nPort != m_nPort || sServerAddr == null || m_sServerAddr == null )
			return false;
		if( sServerAddr.equalsIgnoreCase( m_sServerAddr ) )
			return true;
		return NetTools.GetHostAddress( sServerAddr ).equals( NetTools.GetHostAddress( m_sServerAddr ) );
	}

	/**
	 * Takes the answer of the server to a ping, read in the order RaceNetBase.PackServerParams
	 * writes it: the server settings, the number of players, the state of its race, its game.
	 */
	void UnPackFreeMsg( GameObject cMessager )
	{
		NetServerSettings cSettings = new NetServerSettings();
		cSettings.UnPackFreeMsg( cMessager );
		m_nPlayers = cMessager.FreeMessageUnPackInt();
		m_nRaceState = cMessager.FreeMessageUnPackInt();
		m_cGameInfo = new NetGameInfo();
		m_cGameInfo.UnPackFreeMsg( cMessager );
		SetServerSettings( cSettings );
		m_bParamsReceived = true;
	}

	void SetServerSettings( NetServerSettings cSettings )
	{
		m_cServerSettings = cSettings;
		m_sServerName = cSettings.m_sServerName;
		m_nPort = cSettings.m_nGamePort;
		m_bPassword = cSettings.m_bPassword;
		m_nMaxPlayers = cSettings.m_nMaxPlayers;
		m_nGameVersion = cSettings.m_nGameVersion;
		m_bInternet = cSettings.m_bInternet;
		m_bDedicated = cSettings.m_bDedicated;
	}

	/**
	 * Takes what a newer answer of the same server says.
	 */
	void CopyParams( NetServerInfo cInfo )
	{
		m_sServerName = cInfo.m_sServerName;
		m_bPassword = cInfo.m_bPassword;
		m_bDedicated = cInfo.m_bDedicated;
		m_bInternet = cInfo.m_bInternet;
		m_nPlayers = cInfo.m_nPlayers;
		m_nMaxPlayers = cInfo.m_nMaxPlayers;
		m_nGameVersion = cInfo.m_nGameVersion;
		m_nRaceState = cInfo.m_nRaceState;
		m_cServerSettings = cInfo.m_cServerSettings;
		m_cGameInfo = cInfo.m_cGameInfo;
		m_bParamsReceived = cInfo.m_bParamsReceived;
	}

	public String toString()
	{
		return m_sServerAddr + ":" + m_nPort + " '" + m_sServerName + "' " + m_nPlayers + "/" + m_nMaxPlayers;
	}
}
