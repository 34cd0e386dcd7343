/**
 * The server browser of the join screens (MenuNetJoin): it finds the servers, pings them for their
 * parameters and asks the chosen one to let the player in, all over free messages. This base scans
 * the LAN (a ping sent to the default game port of every host); ServersScannerInternet takes the
 * servers from the master server. The servers answer in RaceNetBase.OnFreeMessage.
 */
public class ServersScanner extends GameObject implements IServersScanner
{
	static boolean		bLog = false;

	// Free messages between the browser and the servers
	static final int	_FREE_MSG_REQUEST_SERVER_PARAMS		= 10;	// int servers type
	static final int	_FREE_MSG_SERVER_PARAMS				= 11;	// NetServerInfo.UnPackFreeMsg
	static final int	_FREE_MSG_REQUEST_JOIN_DATA			= 20;	// int player ID, int authorization server
	static final int	_FREE_MSG_JOIN_DATA					= 21;	// int code, int entry key, NetGameInfo, NetServerSettings
	static final int	_FREE_MSG_REQUEST_SERVER_FULL_INFO	= 30;	// int game version
	static final int	_FREE_MSG_SERVER_FULL_INFO			= 31;	// NetServerFullInfo
	static final int	_FREE_MSG_SERVER_FULL_INFO_DENIED	= 32;	// int server's game version, int reason

	// Codes of the answer to a join request
	static final int	_JOIN_OK							= 0;
	static final int	_JOIN_NOT_AUTHORIZED				= 1;
	static final int	_JOIN_GAME_OVER						= 2;
	static final int	_JOIN_SERVER_FULL					= 3;

	// Kinds of server lists (m_iCurrServersType)
	static final int	_SERVERS_LAN						= 1;
	static final int	_SERVERS_INTERNET					= 2;
	static final int	_SERVERS_FAVORITES					= 3;

	IServersScannerInterface	m_cInterface = null;
	int					m_iCurrServersType = _SERVERS_LAN;
	boolean				m_bEnabled = false;

	/**
	 * NetServerInfo of every server shown in the list.
	 */
	java.util.Vector	m_aServersList = new java.util.Vector();

	NetServerInfo		m_cServerToJoin = null;
	NetServerInfo		m_cServerJoinData = null;
	NetServerInfo		m_cServerFullInfo = null;
	IRequestServerFullInfoCallback	m_cFullInfoCallback = null;

	public void Acquire( IServersScannerInterface cInterface )
	{
		m_cInterface = cInterface;
	}

	public void Enable()
	{
		m_bEnabled = true;
		if( m_iCurrServersType == _SERVERS_LAN )
		{
			m_cInterface.ClearServersList();
			m_aServersList.clear();
			UpdateServers();
		}
	}

	public void Disable()
	{
		m_bEnabled = false;
		DisableAllWaitingMethods();
	}

	void DisableAllWaitingMethods()
	{
	}

	public void SwitchMode( int nMode )
	{
		m_iCurrServersType = nMode;
	}

	public int GetMode()
	{
		return m_iCurrServersType;
	}

	/**
	 * On the LAN the ping goes to the default game port of every host.
	 */
	public void UpdateServers()
	{
		if( m_iCurrServersType == _SERVERS_LAN )
			FreeMsgSendRequestServerParams( "255.255.255.255", NetServerInfo._DEFAULT_GAME_PORT, m_iCurrServersType );
	}

	public void RefreshServers()
	{
		UpdateServers();
	}

	public void SetFilters( ServersFilters cFilters )
	{
	}

	public ServersFilters GetFilters()
	{
		return new ServersFilters();
	}

	public void AddRemoveFavorites( NetServerInfo cServerInfo )
	{
	}

	/**
	 * Orders the shown servers by a column of the list: 1 address, 2 internet/LAN, 3 password,
	 * 4 availability, 5 name.
	 */
	public void Sort( int nColumn )
	{
		for( int i = 1; i < m_aServersList.size(); i++ )
		{
			NetServerInfo cServer = (NetServerInfo)m_aServersList.elementAt( i );
			int j = i - 1;
			while( j >= 0 && CompareServers( cServer, (NetServerInfo)m_aServersList.elementAt( j ), nColumn ) < 0 )
				j--;
			m_aServersList.removeElementAt( i );
			m_aServersList.insertElementAt( cServer, j + 1 );
		}
		m_cInterface.RememberSelectedServerIP();
		m_cInterface.ClearServersList();
		for( int i = 0; i < m_aServersList.size(); i++ )
			m_cInterface.AddServerToList( (NetServerInfo)m_aServersList.elementAt( i ) );
		m_cInterface.RestoreSelectedServer();
	}

	static int CompareServers( NetServerInfo cA, NetServerInfo cB, int nColumn )
	{
		switch( nColumn )
		{
			case 1:		return ( cA.m_sServerAddr + ":" + cA.m_nPort ).compareTo( cB.m_sServerAddr + ":" + cB.m_nPort );
			case 2:		return ( cA.IsInternet() ? 1 : 0 ) - ( cB.IsInternet() ? 1 : 0 );
			case 3:		return ( cA.IsPassword() ? 1 : 0 ) - ( cB.IsPassword() ? 1 : 0 );
			case 4:		return ( cB.IsServerAvailable() ? 1 : 0 ) - ( cA.IsServerAvailable() ? 1 : 0 );
		}
		return cA.m_sServerName.compareToIgnoreCase( cB.m_sServerName );
	}

	/**
	 * Shows a server, or shows what changed of a server already in the list.
	 */
	void RefreshServerOnList( NetServerInfo cServerInfo )
	{
		for( int i = 0; i < m_aServersList.size(); i++ )
		{
			NetServerInfo cShown = (NetServerInfo)m_aServersList.elementAt( i );
			if( cShown.AddressEquals( cServerInfo.m_sServerAddr, cServerInfo.m_nPort ) )
			{
				if( cShown != cServerInfo )
					cShown.CopyParams( cServerInfo );
				m_cInterface.RefreshServerOnList( cShown, cShown.nItemID );
				return;
			}
		}
		m_aServersList.addElement( cServerInfo );
		m_cInterface.AddServerToList( cServerInfo );
	}

	//------------------------------------------------------------------------------------
	// Joining
	//------------------------------------------------------------------------------------

	/**
	 * Pings the server; its answer approves the join (ApproveJoinServer).
	 */
	public void TryToJoinServer( NetServerInfo cServerInfo )
	{
		if( cServerInfo == null )
			return;
		m_cServerToJoin = cServerInfo;
		FreeMsgSendRequestServerParams( cServerInfo.m_sServerAddr, cServerInfo.m_nPort, m_iCurrServersType );
	}

	public void StopJoinServer()
	{
		m_cServerToJoin = null;
		m_cServerJoinData = null;
	}

	public void RequestJoinData( NetServerInfo cServerInfo )
	{
		m_cServerJoinData = cServerInfo;
		FreeMsgSendRequestJoinData( cServerInfo.m_sServerAddr, cServerInfo.m_nPort );
	}

	/**
	 * Null when the server can be joined, else why not.
	 */
	public VerifyServerInfo VerifyServer( NetServerInfo cServerInfo, NetServerJoinData cJoinData )
	{
		if( !NetGameVersion.IsVersionCompatible( cServerInfo.m_nGameVersion ) )
			return new VerifyServerInfo( Text.Get( "&NetMsg_IncompatibleVersion&" ), NetGameVersion.GetWrongGameVersionInfo( cServerInfo.m_nGameVersion ) );
		if( cServerInfo.IsFull() )
			return new VerifyServerInfo( Text.Get( "&NetMsg_YouCantJoinGame&" ), Text.Get( "&NetMsg_ServerFull&" ) );
		if( cServerInfo.m_cGameInfo != null && cServerInfo.m_cGameInfo.GetRaceInfo() == null )
			return new VerifyServerInfo( Text.Get( "&NetMsg_YouCantJoinGame&" ), Text.Get( "&NetMsg_UnknownMap&" ) );
		return null;
	}

	public void RequestServerFullInfo( NetServerInfo cServerInfo, IRequestServerFullInfoCallback cCallback )
	{
		if( cServerInfo == null )
			return;
		m_cServerFullInfo = cServerInfo;
		m_cFullInfoCallback = cCallback;
		FreeMessageNew( _FREE_MSG_REQUEST_SERVER_FULL_INFO );
		FreeMessagePackInt( NetGameVersion.GetCurrent() );
		FreeMessageSend( EFreeMsgType._HOST, cServerInfo.m_sServerAddr, cServerInfo.m_nPort );
	}

	public void CancelRequestServerFullInfo( IRequestServerFullInfoCallback cCallback )
	{
		if( m_cFullInfoCallback == cCallback )
		{
			m_cFullInfoCallback = null;
			m_cServerFullInfo = null;
		}
	}

	//------------------------------------------------------------------------------------
	// Free messages
	//------------------------------------------------------------------------------------

	void FreeMsgSendRequestServerParams( String sServerHost, int nServerPort, int nServersType )
	{
		if( bLog ) CrashLogInfo( "SEND _REQUEST_SERVER_PARAMS to " + sServerHost + ":" + nServerPort + "\n" );
		FreeMessageNew( _FREE_MSG_REQUEST_SERVER_PARAMS );
		FreeMessagePackInt( nServersType );
		FreeMessageSend( EFreeMsgType._HOST, sServerHost, nServerPort );
	}

	/**
	 * A LAN player has no ID of the authorization server.
	 */
	void FreeMsgSendRequestJoinData( String sServerHost, int nServerPort )
	{
		FreeMessageNew( _FREE_MSG_REQUEST_JOIN_DATA );
		FreeMessagePackInt( 0 );
		FreeMessagePackInt( -1 );
		FreeMessageSend( EFreeMsgType._HOST, sServerHost, nServerPort );
	}

	void OnFreeMessage( int nMsgId, String sSenderAddress, int nSenderPort )
	{
		switch( nMsgId )
		{
			case _FREE_MSG_SERVER_PARAMS:
				FreeMsgRecvServerParams( sSenderAddress );
				break;
			case _FREE_MSG_JOIN_DATA:
				FreeMsgRecvJoinData( sSenderAddress, nSenderPort );
				break;
			case _FREE_MSG_SERVER_FULL_INFO:
			case _FREE_MSG_SERVER_FULL_INFO_DENIED:
				FreeMsgRecvServerFullInfo( nMsgId, sSenderAddress, nSenderPort );
				break;
		}
	}

	void FreeMsgRecvServerParams( String sSenderAddress )
	{
		if( !m_bEnabled && m_cServerToJoin == null )
			return;
		NetServerInfo cServerInfo = new NetServerInfo();
		cServerInfo.m_sServerAddr = sSenderAddress;
		cServerInfo.UnPackFreeMsg( this );
		if( bLog ) CrashLogInfo( "RECV _SERVER_PARAMS " + cServerInfo + "\n" );
		OnReceivedServerParams( cServerInfo );
	}

	/**
	 * Shows the server; when it is the one being joined, approves the join.
	 */
	void OnReceivedServerParams( NetServerInfo cServerInfo )
	{
		if( m_bEnabled )
			RefreshServerOnList( cServerInfo );
		if( m_cServerToJoin != null && m_cServerToJoin.AddressEquals( cServerInfo.m_sServerAddr, cServerInfo.m_nPort ) )
		{
			m_cServerToJoin = null;
			m_cInterface.ApproveJoinServer( cServerInfo );
		}
	}

	void FreeMsgRecvJoinData( String sSenderAddress, int nSenderPort )
	{
		int nCode = FreeMessageUnPackInt();
		int nEntryKey = FreeMessageUnPackInt();
		NetGameInfo cGameInfo = new NetGameInfo();
		cGameInfo.UnPackFreeMsg( this );
		NetServerSettings cSettings = new NetServerSettings();
		cSettings.UnPackFreeMsg( this );
		if( m_cServerJoinData == null || !m_cServerJoinData.AddressEquals( sSenderAddress, cSettings.m_nGamePort ) )
			return;
		if( bLog ) CrashLogInfo( "RECV _JOIN_DATA code " + nCode + " from " + sSenderAddress + "\n" );
		m_cServerJoinData = null;
		if( nCode == _JOIN_NOT_AUTHORIZED )
			m_cInterface.YouAreNotAuthorized();
		else if( nCode == _JOIN_GAME_OVER )
			m_cInterface.CantJoinServerGameOver();
		else
			m_cInterface.ReceivedJoinData( nCode, nEntryKey, cGameInfo.GetRaceInfo(), cSettings );
	}

	void FreeMsgRecvServerFullInfo( int nMsgId, String sSenderAddress, int nSenderPort )
	{
		if( m_cFullInfoCallback == null || !m_cServerFullInfo.AddressEquals( sSenderAddress, m_cServerFullInfo.m_nPort ) )
			return;
		IRequestServerFullInfoCallback cCallback = m_cFullInfoCallback;
		if( nMsgId == _FREE_MSG_SERVER_FULL_INFO_DENIED )
		{
			int nServerVersion = FreeMessageUnPackInt();
			int nReason = FreeMessageUnPackInt();
			cCallback.ServerFullInfoDanied( nServerVersion, nReason );
			return;
		}
		NetServerFullInfo cInfo = new NetServerFullInfo();
		cInfo.UnPackFreeMsg( this );
		cCallback.ReceivedServerFullInfo( cInfo );
	}
}
