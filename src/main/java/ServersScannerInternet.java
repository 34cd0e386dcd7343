/**
 * Keeps two saved server lists, internet and favorites, picks one by mode (2 means internet),
 * loads it, shows its entries and queues them for pinging. An empty internet list or a non-empty
 * list that is invalid or filtered leads to a refresh: UpdateServers asks the master client for
 * servers and polls it every 0.1 s, and CheckMasterClientServers copies each new entry, saves the
 * list and starts the 0.2 s ping timer. Ping replies come back through OnReceivedServerParams,
 * which updates the current list and drops servers the filters reject unless a join is pending.
 * OnCreate must run before Acquire, Enable or SwitchMode, since it creates the communication-state
 * object they use.
 */
public class ServersScannerInternet extends ServersScanner {
	ServersScannerInternet() 
	{
		m_iCurrServersType = 2;
	}

	ServerInfoList			m_cInternetServers = new ServerInfoList("InternetServers.scr");
	ServerInfoList			m_cFavoriteServers = new ServerInfoList("FavoriteServers.scr");
	/**
	 * Points at one of the two lists above; stays null until SwitchMode picks one.
	 */
	ServerInfoList			m_cCurrentServerList = null;

	PingingServerInfoList	m_cPingingServerInfoList = new PingingServerInfoList();
	
	MSCommunicationState	m_cMSCommState = null;
	
	ServersFilters			m_cServersFilters = new ServersFilters();
	
	/**
	 * Call-method ids are 0 until OnCreate registers them.
	 */
	int METHOD_PingServer = 0;	
	int METHOD_CheckMasterClientServers = 0;

	void OnCreate()
	{
		METHOD_PingServer = RegisterCallMethod("PingServer");
		METHOD_CheckMasterClientServers = RegisterCallMethod("CheckMasterClientServers");

		super.OnCreate();

		// Acquire and SwitchMode dereference this object, so they must come after OnCreate.
		m_cMSCommState = (MSCommunicationState)CreateObject("MSCommunicationState");
	}

	public void Acquire(IServersScannerInterface cInterface)
	{
		super.Acquire(cInterface);
		
		m_cMSCommState.Acquire(cInterface);
	}

	public void Enable()
	{
		super.Enable();
		
		// Clearing the list first makes SwitchMode's save step skip saving, so the list is simply
		// reloaded from storage.
		m_cCurrentServerList = null;
		
		SwitchMode( m_iCurrServersType );
	}
	
	public void Disable()
	{
		super.Disable();

		if ( m_cCurrentServerList != null )
			m_cCurrentServerList.Save();
	}
	
	void DisableAllWaitingMethods()
	{
		super.DisableAllWaitingMethods();
		
		DisableCallMethod(METHOD_PingServer);
		DisableCallMethod(METHOD_CheckMasterClientServers);
	}

	public void SwitchMode( int nMode )
	{
		m_cMSCommState.SetStateNone();
		
		// The old list is saved before the reference changes, so edits made in the previous mode
		// are kept.
		SaveCurrentServerList();
		
		m_iCurrServersType = nMode;

		// mode 2 is the internet list, anything else the favorites
		m_cCurrentServerList = 
				( m_iCurrServersType == 2 )
				? m_cInternetServers
				: m_cFavoriteServers;
			
		LoadCurrentServerList();
	}
	
	void SaveCurrentServerList()
	{
		if ( bLog )
			CrashLogInfo( "SaveCurrentServerList() " + m_cCurrentServerList + "\n" );
		
		if ( m_cCurrentServerList != null )
		{
			m_cCurrentServerList.Save();

			// Filters are saved only while in internet mode.
			if ( m_iCurrServersType == 2 )
				m_cServersFilters.Save();
		}
	}
	
	void LoadCurrentServerList()
	{
		if ( bLog )
			CrashLogInfo( "LoadCurrentServerList() " + m_cCurrentServerList + "\n" );
		
		if ( m_cCurrentServerList != null )
		{
			m_cCurrentServerList.Load();
			
			//disable for publisher demo
			if ( RallyGame.s_bPublisherDemo )
				m_cCurrentServerList.Clear();
				
			m_cInterface.ClearServersList();
		
			// Visible rows, cached rows and the ping queue are emptied before refilling, so
			// entries from the previous mode don't linger.
			m_aServersList.clear();
	
			m_cPingingServerInfoList.Clear();
			
			m_cServersFilters.Load();

			m_cInterface.EnableServersFiltersButtons( true );
			m_cInterface.SetServersFiltersOn( m_cServersFilters.m_bUseFilters );

			if ( m_cCurrentServerList.GetSize() > 0 )
			{
				if ( bLog ) CrashLogInfo("Copying loaded servers to list...\n");

				for ( int i = 0; i < m_cCurrentServerList.GetSize(); i++ )
				{
					NetServerInfo cServer = m_cCurrentServerList.GetServerInfoAt( i );
					
					PingingServerInfo cPingingServer = new PingingServerInfo( cServer.m_sServerAddr, 
																	  		  cServer.m_nPort );
					m_cPingingServerInfoList.Add( cPingingServer );
					
					// With filters on, an entry is not shown here; it appears only after its ping
					// reply passes the filter in OnReceivedServerParams.
					if ( !m_cServersFilters.FiltersUsed() )
						RefreshServerOnList( cServer );
				}
				
				// With filters off and a valid list, every entry is already shown and nothing is
				// pinged; otherwise the whole list is pinged again.
				if ( ! ( m_cServersFilters.FiltersUsed() )
					    && m_cCurrentServerList.IsValid() )
					return;
				else
					RefreshServers();
			}
			else
			{
				//disable for publisher demo
				if ( RallyGame.s_bPublisherDemo )
					return;
				
				// An empty favorites list stays empty; only the internet list is fetched from the
				// master client.
				if ( m_iCurrServersType == 2 )
					UpdateServers();
			}
		}
	}
	
	public void UpdateServers()
	{
		if ( bLog ) CrashLogInfo("UpdateServers()\n");

		super.UpdateServers();

		MasterClient.GetMasterClient();
		MasterClient.GetMasterClient().RefreshServersList(NetGameVersion.GetGameTypeForMS());
		
		// Both timers are stopped before polling restarts, so old pings don't run against a list
		// that the first new batch will clear.
		DisableCallMethod(METHOD_PingServer);  // disable previous pinging 
		DisableCallMethod(METHOD_CheckMasterClientServers);
		
		CallMethodEvery(METHOD_CheckMasterClientServers, 0.1f);
		
		// A count of 0 makes the next poll that finds data treat it as the first batch and wipe
		// the old entries.
		m_nReceivedMasterClientServersCnt = 0;
		
		m_cMSCommState.SetStateRequesting();
	}

	/**
	 * Number of master-client entries already handled; copying resumes at this index, so each
	 * entry is processed once.
	 */
	int m_nReceivedMasterClientServersCnt = 0;
	
	public void CheckMasterClientServers()
	{
		if ( bLog ) CrashLogInfo("CheckMasterServerList()\n");

		MasterClient cMasterClient = MasterClient.GetMasterClient();
		int nMasterClientServersCnt = cMasterClient.GetServersNr();
		if (nMasterClientServersCnt > m_nReceivedMasterClientServersCnt)
		{
			if ( m_nReceivedMasterClientServersCnt == 0 )
			{
				if ( bLog ) CrashLogInfo("Received first data from MS\n");

				m_cInternetServers.Clear();				
				m_cPingingServerInfoList.Clear();
				m_aServersList.clear();
				m_cInterface.ClearServersList();
			}
			
			if ( bLog ) CrashLogInfo("Received " + ( nMasterClientServersCnt - m_nReceivedMasterClientServersCnt ) + " servers from MS\n");

			// Taken before new servers are added: if the queue had already run dry, PingServer has
			// disabled its timer, which must be re-armed.
			boolean bPingerIdle = ( m_cPingingServerInfoList.AreServersToPing() == false );

			int i;
			// Example: the count was 5 and the master now reports 8, so indices 5, 6 and 7 are
			// copied and the count becomes 8.
			for ( i = m_nReceivedMasterClientServersCnt; i < nMasterClientServersCnt; i++ )
			{
				PingingServerInfo cPingingServer = new PingingServerInfo( cMasterClient.GetServerAddress(i), 
																		  cMasterClient.GetServerPortGame(i) );
				
				// Unverified entries are skipped but still counted, because the count jumps to the
				// master total.
				if ( !cPingingServer.Verify() )
				{
					if ( bLog ) CrashLogInfo("Received server " + cPingingServer + " not verified\n");
				}
				else
				{
					m_cPingingServerInfoList.Add( cPingingServer );
	
					String sIP = NetTools.IP2String(cMasterClient.GetServerAddress(i));
					int    nPort = cMasterClient.GetServerPortGame(i);
				
					NetServerInfo cServerInfo = new NetServerInfo( sIP, nPort, "" );
					
					if ( bLog ) CrashLogInfo("Received server " + cServerInfo + "\n");
					
					m_cInternetServers.Add( cServerInfo );

					if ( !m_cServersFilters.FiltersUsed() )
						RefreshServerOnList( cServerInfo );
				}				
			}

			m_cInternetServers.Save();			

			if ( m_nReceivedMasterClientServersCnt == 0 )
			{
				m_cMSCommState.SetStateReceivingData();
	
				StartPingingServers();
			}
			else if ( bPingerIdle )
			{
				SchedulePingingServers();
			}
			
			m_nReceivedMasterClientServersCnt = nMasterClientServersCnt;
		}

		// The master answered with no servers at all, so polling stops and the state is set to
		// complete.
		if ( cMasterClient.GLServerAnswered() && m_nReceivedMasterClientServersCnt == 0 )
		{
			if ( bLog ) CrashLogInfo("MasterServer responded, list empty\n");
			
			DisableCallMethod(METHOD_CheckMasterClientServers);
			
			m_cMSCommState.SetStateComplete();
		}
		
		if ( cMasterClient.GetServerEndOfList() )
		{
			if ( bLog ) CrashLogInfo("MasterServer end of list\n");
			
			DisableCallMethod(METHOD_CheckMasterClientServers);
			
			m_cMSCommState.SetStateComplete();
		}
	}

	public void RefreshServers()
	{
		// Needs a current list; m_cCurrentServerList must not be null here.
		m_cCurrentServerList.UpdateLastRefreshTime();
		
		StartPingingServers();
	}
	
	private void StartPingingServers()
	{
		if ( bLog ) CrashLogInfo("StartPingingServers()\n");

		// The queue is reset before scheduling so pinging starts from the first server again.
		m_cPingingServerInfoList.Reset();
		
		SchedulePingingServers();
	}

	private final static float			PING_TIME = 0.2f;
	
	private void SchedulePingingServers()
	{
		if ( bLog ) CrashLogInfo("SchedulePingingServers()\n");

		// The timer is disabled and re-armed, so each call restarts the 0.2 s period.
		DisableCallMethod(METHOD_PingServer);
		CallMethodEvery(METHOD_PingServer, PING_TIME);
	}
	
	void PingServer()
	{
		PingingServerInfo cServer = m_cPingingServerInfoList.GetNextServer();

		if ( cServer != null )
		{
			if ( bLog ) CrashLogInfo("PingServer " + cServer + "\n");

			FreeMsgSendRequestServerParams( cServer.m_sAddress, cServer.m_nPort, m_iCurrServersType );
		}
		else
		{
			// A null next server alone does not stop the timer; it stops only once the queue
			// reports nothing left to ping.
			if ( m_cPingingServerInfoList.AreServersToPing() == false )
			{
				if ( bLog ) CrashLogInfo("PingServer finished\n");

				DisableCallMethod(METHOD_PingServer);
			}
		}
	}

	public void AddRemoveFavorites( NetServerInfo cServerInfo )
	{
		if ( m_iCurrServersType == 2 )
		{
			// Add to favorites
			if ( bLog ) CrashLogInfo("AddToFavorites " + cServerInfo + "\n");

			// Loading first merges the addition into the stored favorites rather than saving a
			// stale in-memory copy.
			m_cFavoriteServers.Load();
			m_cFavoriteServers.Add( cServerInfo );
			m_cFavoriteServers.Save();
		}
		else
		{
			// Remove from favorites
			if ( bLog ) CrashLogInfo("RemoveFromFavorites " + cServerInfo + "\n");
 
			m_cFavoriteServers.RemoveServer( cServerInfo );
			m_cFavoriteServers.Save();
			
			// Reloading the favorites view removes the deleted server from the display and the
			// ping queue.
			LoadCurrentServerList();
		}
	}
	
	public void SetFilters( ServersFilters cFilters )
	{
		// Keeps the caller's object; GetFilters hands out clones, so changes to a copy take effect
		// only when passed back here.
		m_cServersFilters = cFilters;
		
		m_cServersFilters.Save();
		
		m_cInterface.SetServersFiltersOn( m_cServersFilters.m_bUseFilters );

		m_cInterface.ClearServersList();

		LoadCurrentServerList();
	}
	
	public ServersFilters GetFilters()
	{
		return m_cServersFilters.Clone();
	}

	void OnReceivedServerParams( NetServerInfo cServerInfo )
	{
		if ( bLog ) CrashLogInfo("ReceivedServerParams " + cServerInfo + "\n");

		// The server is marked answered before the filter check, so filtered servers still leave
		// the ping queue.
		m_cPingingServerInfoList.ReceivedServerParams( cServerInfo.m_sServerAddr, cServerInfo.m_nPort );
		
		m_cCurrentServerList.UpdateServer( cServerInfo );
		
		if ( m_cServerToJoin == null && m_cServersFilters.m_bUseFilters )
		{
			// Logged whether or not bLog is set.
			CrashLogInfo( "" + m_cServersFilters + "\n" );
		}

		// While a join is pending, filtering is skipped so the target server's reply reaches the
		// base class.
		if ( m_cServerToJoin == null 
			 && m_cServersFilters.IsFilterNeeded( cServerInfo ) )
		{
			if ( bLog ) CrashLogInfo("Server " + cServerInfo + " filtered out\n");
			
			return;
		}
		
		super.OnReceivedServerParams(cServerInfo);
	}
	
	void FreeMsgSendRequestJoinData( String sServerHost, int nServerPort )
	{
		MasterClient cMasterClient = MasterClient.GetMasterClient();
		
		// The message carries two ints, the master client's id and its server number, sent to the
		// given host and port.
		FreeMessageNew( 20 );
		FreeMessagePackInt( cMasterClient.GetID() ); 
    	FreeMessagePackInt( cMasterClient.GetAServerNumber() );
    	if ( bLog ) CrashLogInfo("SEND _REQUEST_JOIN_DATA to " + sServerHost + ":" + nServerPort 
    							 + " id " + cMasterClient.GetID()
    							 + " AS number:" + cMasterClient.GetAServerNumber() + "\n");
    	
		FreeMessageSend( EFreeMsgType._HOST, sServerHost, nServerPort );
	}
	
	public void StopJoinServer()
	{
		super.StopJoinServer();
		
		// Pinging stops along with the join attempt.
		DisableCallMethod(METHOD_PingServer);
	}
} // ServersScannerInternet
