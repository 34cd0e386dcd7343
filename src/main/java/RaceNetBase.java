/**
 * The race of a network game. The server creates it (TrackModule.InitializeServer) and the engine
 * replicates it to every client that loads the map. The server runs the network game: it keeps
 * the list of players (NetPlayerInfo) and sends it to the clients, starts a race when enough
 * players are ready, creates their drivers, collects the results, ends the race and moves on to
 * the next race or map; it also answers the free messages of the server browsers
 * (ServersScanner). A client tells the server who it is and what it chose, and follows the
 * server's states.
 *
 * Course of a race: _STATE_LOBBY (players choose cars and get ready; the server waits for
 * MinPlayersToRace ready players, then ServerTimeToStart seconds, or starts at once when everybody
 * is ready) - _STATE_PREPARING (drivers and cars are created, TimeToStart seconds) - _STATE_RACING
 * (after the first finisher the others have MaxTimeToRaceEnd seconds) - _STATE_FINISHED (results;
 * ServerTimeToStart seconds later the next race of the map, the next map or, at the end of the
 * games, game over).
 */
public class RaceNetBase extends Race
{
	// Messages of the race
	static final int		_MSG_CLIENT_HELLO			= 0;	// nick, car id
	static final int		_MSG_SERVER_WELCOME			= 1;	// host id of the client
	static final int		_MSG_SERVER_PLAYERS			= 2;	// count, NetPlayerInfo...
	static final int		_MSG_CLIENT_PLAYER_INFO		= 3;	// car id, state
	static final int		_MSG_SERVER_STATE			= 4;	// state, seconds to the next step, race number, tournament over, game over
	static final int		_MSG_SERVER_DRIVER_RESULT	= 5;	// driver net id, result time, place
	static final int		_MSG_SERVER_RESTART			= 6;
	static final int		_MSG_SERVER_NEXT_RACE		= 7;
	static final int		_MSG_SERVER_NEXT_MAP		= 8;
	static final int		_MSG_SERVER_KICK			= 9;	// reason
	static final int		_MSG_SERVER_SETTINGS		= 10;	// NetServerSettings
	static final int		_MSG_SERVER_TOURNAMENT		= 11;	// NetTourPlayerInfoList
	static final int		_MSG_SERVER_QUIT			= 12;

	// States of the network game
	static final int		_STATE_LOBBY				= 0;
	static final int		_STATE_PREPARING			= 1;
	static final int		_STATE_RACING				= 2;
	static final int		_STATE_FINISHED				= 3;

	static final float		_SERVER_CHECK_TIME			= 0.2f;
	static final float		_MIN_TIME_AFTER_RACE		= 5.0f;

	/**
	 * Standings of the tournament of the network game; the server clears them when it starts
	 * (ServerCreator.Init).
	 */
	static NetTourPlayerInfoList	s_cTourList = new NetTourPlayerInfoList();
	static int				s_nNextPlayerId = 1;

	/**
	 * Why the last network game was left (kicked, server closed), null when the player left it.
	 */
	static String			s_sLeaveReason = null;

	NetPlayerInfoList		m_cPlayerInfoList = new NetPlayerInfoList();
	StartPositionManager	m_cStartPositions = new StartPositionManager();
	int						m_nMyHostId = -1;
	int						m_nNetRaceState = _STATE_LOBBY;
	int						m_nRaceNumber = 0;			// races run on this map before the current one
	float					m_fStateTime = -1.0f;		// absolute time of the next step of the race, -1 none
	float					m_fRaceEndTime = -1.0f;		// server: end of the race after the first finisher
	float					m_fNextServerCheck = 0.0f;
	boolean					m_bStartPending = false;	// the race started, the local player's car is not there yet
	boolean					m_bTournamentOver = false;
	boolean					m_bGameOver = false;
	boolean					m_bLeaving = false;
	NetServerSettings		m_cDefaultSettings = null;

	public static boolean IsReplicated()
	{
		return true;
	}

	static void CleanTournament()
	{
		s_cTourList.Clear();
	}

	/**
	 * The Net folder of the current profile, where the network settings and lists are kept.
	 */
	static String GetCurrentProfileDir()
	{
		if( RallyGame.ms_CurrentPlayer == null )
			return "data/profiles/Player/Net";
		return RallyGame.ms_CurrentPlayer.m_sProfileDirName + "/Net";
	}

	boolean IsServer()
	{
		return Role == 4;
	}

	NetPlayerInfoList GetPlayerInfoList()
	{
		return m_cPlayerInfoList;
	}

	NetTourPlayerInfoList GetTourPlayerInfoList()
	{
		return s_cTourList;
	}

	int GetNetRaceState()
	{
		return m_nNetRaceState;
	}

	int GetRaceNumber()
	{
		return m_nRaceNumber;
	}

	/**
	 * Seconds to the next step of the race (start of the race in the lobby and while
	 * preparing, next race after the results), -1 when none is due.
	 */
	float GetTimeToNextStep()
	{
		if( m_fStateTime < 0.0f )
			return -1.0f;
		return Math.max( 0.0f, m_fStateTime - GetAbsoluteTime() );
	}

	boolean IsGameOver()
	{
		return m_bGameOver;
	}

	NetServerSettings GetServerSettings()
	{
		if( m_cRaceInfo != null && m_cRaceInfo.m_cServerSettings != null )
			return m_cRaceInfo.m_cServerSettings;
		if( m_cDefaultSettings == null )
			m_cDefaultSettings = new NetServerSettings();
		return m_cDefaultSettings;
	}

	public void OnCreate()
	{
		super.OnCreate();
		RallyGame.ms_nNetRealismLevel = GetServerSettings().m_nDamageRealismLevel;
		if( IsServer() )
		{
			m_nMyHostId = 0;
			// The host plays when the race was loaded with its driver (not on a dedicated server).
			DriverInfo cMe = m_cRaceInfo.GetPlayerDriver();
			if( cMe != null )
				AddPlayer( 0, GetLocalNick(), cMe.m_CarInfo != null ? cMe.m_CarInfo.m_sID : null, EPlayerState._NOT_READY );
		}
		else
			MsgSendClientHello();
		CrashLogInfo( "[RaceNetBase.OnCreate] " + ( IsServer() ? "server" : "client" ) + ", race " + m_cRaceInfo.m_sID + "\n" );
	}

	/**
	 * The drivers of a network race are created when it starts (ServerPrepareRace).
	 */
	void CreatePlayers()
	{
	}

	public void OnDestroy()
	{
		if( IsServer() && !m_bLeaving && m_Module != null && m_Module.IsNetModule() )
			MsgSendSimple( _MSG_SERVER_QUIT );
		super.OnDestroy();
	}

	String GetLocalNick()
	{
		if( IsServer() && ServerCreator.cServerInfo != null && ServerCreator.cServerInfo.GetPlayerName() != null )
			return ServerCreator.cServerInfo.GetPlayerName();
		if( RallyGame.ms_CurrentPlayer != null )
			return RallyGame.ms_CurrentPlayer.m_sPlayerName;
		return "Player";
	}

	//---------------------------------------------------------------------------------
	// Players
	//---------------------------------------------------------------------------------

	/**
	 * Server: the player of a host joins (or tells again who he is). A nick already taken gets a
	 * number.
	 */
	NetPlayerInfo AddPlayer( int nHostId, String sNick, String sCarId, int nState )
	{
		NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoByOwnerHostId( nHostId );
		if( cInfo == null )
		{
			cInfo = new NetPlayerInfo();
			cInfo.m_nNetId = s_nNextPlayerId++;
			cInfo.m_nOwnerHostId = nHostId;
			cInfo.m_nState = nState;
			m_cPlayerInfoList.Add( cInfo );
		}
		if( !NetTools.IsStringValid( sNick ) )
			sNick = "Player";
		String sUnique = sNick;
		for( int n = 2; IsNickTaken( sUnique, cInfo ); n++ )
			sUnique = sNick + " (" + n + ")";
		cInfo.m_sNick = sUnique;
		cInfo.m_bNickValid = true;
		cInfo.m_sCarId = sCarId;
		cInfo.bNetIsOwner = ( nHostId == m_nMyHostId );
		cInfo.m_nScore = GetServerSettings().m_bTournamentMode ? GetTournamentScore( sUnique ) : -1;
		CrashLogInfo( "[RaceNetBase] " + cInfo + " joined\n" );
		return cInfo;
	}

	boolean IsNickTaken( String sNick, NetPlayerInfo cExcept )
	{
		for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
			if( cInfo != cExcept && cInfo.GetNick().equals( sNick ) )
				return true;
		}
		return false;
	}

	static int GetTournamentScore( String sNick )
	{
		NetPlayerShortInfo cRow = s_cTourList.Find( sNick );
		return ( cRow != null ) ? cRow.m_nScore : 0;
	}

	/**
	 * The local player's state: EPlayerState._READY when he wants to race, _NOT_READY, or
	 * _SPECTATOR.
	 */
	void SetMyPlayerState( int nState )
	{
		NetPlayerInfo cMe = m_cPlayerInfoList.GetMyPlayerInfo();
		if( cMe == null || cMe.m_nState == nState )
			return;
		if( cMe.IsRacing() && m_nNetRaceState != _STATE_LOBBY )
			return;
		cMe.m_nState = nState;
		OnMyPlayerInfoChanged();
	}

	int GetMyPlayerState()
	{
		NetPlayerInfo cMe = m_cPlayerInfoList.GetMyPlayerInfo();
		return ( cMe != null ) ? cMe.m_nState : EPlayerState._CONNECTING;
	}

	/**
	 * The local player's car or state changed: the server sends the list, a client tells the server.
	 */
	void OnMyPlayerInfoChanged()
	{
		if( IsServer() )
			MsgSendPlayers();
		else
		{
			NetPlayerInfo cMe = m_cPlayerInfoList.GetMyPlayerInfo();
			if( cMe == null )
				return;
			MessageNew( _MSG_CLIENT_PLAYER_INFO );
			MessagePackStringBool( cMe.m_sCarId );
			MessagePackInt( cMe.m_nState );
			MessageSend();
		}
	}

	/**
	 * Every driver knows its player (the nick above the car).
	 */
	void LinkDriversToPlayers()
	{
		for( int i = 0; i < GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver( i );
			cDriver.SetNetPlayerInfo( m_cPlayerInfoList.GetPlayerInfoByDriver( cDriver ) );
		}
	}

	public void AddDriver( RaceDriver cDriver )
	{
		super.AddDriver( cDriver );
		cDriver.SetNetPlayerInfo( m_cPlayerInfoList.GetPlayerInfoByDriver( cDriver ) );
	}

	/**
	 * Server: host nClientID left the game.
	 */
	public void DeleteClientDriver( int nClientID )
	{
		super.DeleteClientDriver( nClientID );
		NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoByOwnerHostId( nClientID );
		if( cInfo != null )
		{
			m_cPlayerInfoList.Remove( cInfo );
			CrashLogInfo( "[RaceNetBase] " + cInfo + " left\n" );
			ServerNotice( cInfo.GetNick() + " " + Text.Get( "&NetMsg_PlayerLeft&" ) );
			MsgSendPlayers();
		}
	}

	/**
	 * Server: sends a host out of the game (nReason: 1 by the host, 2 its car is not valid).
	 */
	void KickPlayer( int nHostId, int nReason )
	{
		if( !IsServer() || nHostId == m_nMyHostId )
			return;
		CrashLogInfo( "[RaceNetBase.KickPlayer] host " + nHostId + " reason " + nReason + "\n" );
		MessageSetModeSendToHost( nHostId );
		MessageNew( _MSG_SERVER_KICK );
		MessagePackInt( nReason );
		MessageSend();
		MessageSetModeSendToHost( -1 );
		DeleteClientDriver( nHostId );
	}

	/**
	 * A chat line of the server to everybody; the chat of RaceNetBaseHud sends it.
	 */
	void ServerNotice( String sText )
	{
	}

	//---------------------------------------------------------------------------------
	// The race on the server
	//---------------------------------------------------------------------------------

	void OnFrame()
	{
		super.OnFrame();
		if( m_bStartPending )
			TryStartLocalRace();
		if( IsServer() && !m_bLeaving && GetAbsoluteTime() >= m_fNextServerCheck )
		{
			m_fNextServerCheck = GetAbsoluteTime() + _SERVER_CHECK_TIME;
			ServerUpdate();
		}
	}

	int GetMinPlayersToRace()
	{
		return Math.max( 1, GetServerSettings().m_nMinPlayersToRace );
	}

	void ServerUpdate()
	{
		float fNow = GetAbsoluteTime();
		NetServerSettings cSettings = GetServerSettings();
		switch( m_nNetRaceState )
		{
			case _STATE_LOBBY:
			{
				int nReady = m_cPlayerInfoList.GetReadyPlayersCnt();
				if( nReady < GetMinPlayersToRace() )
				{
					if( m_fStateTime >= 0.0f )
						SetNetRaceState( _STATE_LOBBY, -1.0f );
				}
				else if( m_fStateTime < 0.0f )
				{
					// Everybody ready: the race starts at once; else the others have some time.
					boolean bAllReady = nReady == m_cPlayerInfoList.GetSize();
					SetNetRaceState( _STATE_LOBBY, bAllReady ? 0.0f : (float)cSettings.m_nServerTimeToStart );
				}
				else if( fNow >= m_fStateTime )
					ServerPrepareRace();
				break;
			}
			case _STATE_PREPARING:
				if( fNow >= m_fStateTime )
					SetNetRaceState( _STATE_RACING, -1.0f );
				break;
			case _STATE_RACING:
			{
				boolean bAllFinished = true;
				for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
				{
					if( m_cPlayerInfoList.GetPlayerInfoAt( i ).m_nState == EPlayerState._RACING )
						bAllFinished = false;
				}
				if( bAllFinished || ( m_fRaceEndTime >= 0.0f && fNow >= m_fRaceEndTime ) )
					ServerFinishRace();
				break;
			}
			case _STATE_FINISHED:
				if( m_fStateTime >= 0.0f && fNow >= m_fStateTime )
					ServerNextStep();
				break;
		}
	}

	/**
	 * Server: the ready players (at most MaxPlayersToRace, the others watch) get their start
	 * positions and drivers.
	 */
	void ServerPrepareRace()
	{
		NetServerSettings cSettings = GetServerSettings();
		int nMaxRacers = ( cSettings.m_nMaxPlayersToRace > 0 ) ? cSettings.m_nMaxPlayersToRace : m_cPlayerInfoList.GetSize();
		int nRacers = 0;
		for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
			if( !cInfo.IsReady() )
				continue;
			if( nRacers < nMaxRacers )
				nRacers++;
			else
				cInfo.m_nState = EPlayerState._SPECTATOR;
		}

		m_cStartPositions.Init( m_cPlayerInfoList, cSettings.IsGhostMode() );
		for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
			if( cInfo.IsReady() )
				CreatePlayerDriver( cInfo );
		}
		CrashLogInfo( "[RaceNetBase.ServerPrepareRace] " + nRacers + " drivers\n" );
		MsgSendPlayers();
		SetNetRaceState( _STATE_PREPARING, (float)Math.max( 1, cSettings.m_nTimeToStart ) );
	}

	void CreatePlayerDriver( NetPlayerInfo cInfo )
	{
		DriverInfo cDrvInfo = null;
		DriverInfo cMe = m_cRaceInfo.GetPlayerDriver();
		// The host drives the car it set up (CarInfo.SetCurrentCarInfoInNetGame).
		if( cInfo.m_nOwnerHostId == m_nMyHostId && cMe != null && cMe.m_CarInfo != null
			&& cMe.m_CarInfo.m_sID.equalsIgnoreCase( String.valueOf( cInfo.m_sCarId ) ) )
			cDrvInfo = cMe;
		else
		{
			cDrvInfo = new DriverInfo();
			cDrvInfo.m_DriverType = new EDriverType( 0 );
			cDrvInfo.m_CarInfo = NetGameInfo.IsCarAvailable( m_cRaceInfo, cInfo.m_sCarId ) ? m_cRaceInfo.CreateCar( cInfo.m_sCarId ) : null;
			if( cDrvInfo.m_CarInfo == null && m_cRaceInfo.m_aAvailableCars != null && m_cRaceInfo.m_aAvailableCars.length > 0 )
				cDrvInfo.m_CarInfo = m_cRaceInfo.CreateCar( m_cRaceInfo.m_aAvailableCars[0] );
			if( cDrvInfo.m_CarInfo == null )
			{
				CrashLogError( "[RaceNetBase.CreatePlayerDriver] No car for " + cInfo + "\n" );
				cInfo.m_nState = EPlayerState._NOT_READY;
				return;
			}
		}
		cDrvInfo.m_sName = cInfo.GetNick();
		cDrvInfo.m_CarInfo.m_nStartPosition = cInfo.m_nStartPosition;
		cInfo.m_sCarId = cDrvInfo.m_CarInfo.m_sID;

		RaceDriver cDriver = CreateDriver( cDrvInfo, cInfo.m_nOwnerHostId );
		cInfo.m_nDriverNetId = cDriver.GetNetId();
		cInfo.m_nState = EPlayerState._RACING;
		cDriver.SetNetPlayerInfo( cInfo );
	}

	/**
	 * Server: driver cDriver finished with fTime (its own message, or the host's driver).
	 */
	void ServerDriverFinishedTheRace( RaceDriver cDriver, float fTime )
	{
		if( !IsServer() || m_nNetRaceState != _STATE_RACING )
			return;
		if( !cDriver.bNetIsOwner )
		{
			if( cDriver.GetFinishedRace() )
				return;
			ApplyDriverResult( cDriver, fTime );
		}
		NetFinishedDriverInfoList cResults = CalculateResultsFinishedDrivers();
		for( int i = 0; i < cResults.GetSize(); i++ )
			MsgSendClientResult( cResults.GetAt( i ).m_cDriver );

		NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoByDriver( cDriver );
		if( cInfo != null )
			cInfo.m_nState = EPlayerState._FINISHED;
		MsgSendPlayers();

		if( m_fRaceEndTime < 0.0f )
			m_fRaceEndTime = GetAbsoluteTime() + GetServerSettings().m_nMaxTimeToRaceEnd;
	}

	/**
	 * Server: the race is over for everybody; in a tournament the places give points.
	 */
	void ServerFinishRace()
	{
		m_fRaceEndTime = -1.0f;
		NetServerSettings cSettings = GetServerSettings();
		boolean bLastRace = m_nRaceNumber + 1 >= m_cRaceInfo.m_nRacesNum
			&& ( ServerCreator.cServerInfo == null || ServerCreator.cServerInfo.IsLastGame() );
		if( cSettings.m_bTournamentMode )
		{
			for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
			{
				NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
				if( !cInfo.IsRacing() )
					continue;
				RaceDriver cDriver = cInfo.GetDriver();
				int nPlace = ( cDriver != null && cDriver.GetFinishedRace() ) ? cDriver.GetPlace() : 0;
				s_cTourList.AddResult( cInfo, nPlace );
				cInfo.m_nScore = GetTournamentScore( cInfo.GetNick() );
			}
			m_bTournamentOver = bLastRace;
			MsgSendTournament();
			MsgSendPlayers();
		}
		SetNetRaceState( _STATE_FINISHED, Math.max( _MIN_TIME_AFTER_RACE, (float)cSettings.m_nServerTimeToStart ) );
	}

	/**
	 * Server: after the results, the next race on this map, the next map, or game over.
	 */
	void ServerNextStep()
	{
		m_fStateTime = -1.0f;
		if( m_nRaceNumber + 1 < m_cRaceInfo.m_nRacesNum || ServerCreator.cServerInfo == null )
			m_Module.NetNextRace();
		else if( ServerCreator.cServerInfo.GetNextGameInfo() != null )
			m_Module.NetNextMap();
		else
		{
			CrashLogInfo( "[RaceNetBase] game over\n" );
			m_bGameOver = true;
			MsgSendState( -1.0f );
		}
	}

	/**
	 * Server: sets the state of the race and tells the clients; fSeconds to its next step, -1
	 * for none.
	 */
	void SetNetRaceState( int nState, float fSeconds )
	{
		int nOldState = m_nNetRaceState;
		m_nNetRaceState = nState;
		m_fStateTime = ( fSeconds >= 0.0f ) ? GetAbsoluteTime() + fSeconds : -1.0f;
		MsgSendState( fSeconds );
		OnNetRaceStateChanged( nOldState );
	}

	/**
	 * Both sides: a race starts or ends.
	 */
	void OnNetRaceStateChanged( int nOldState )
	{
		if( m_nNetRaceState == _STATE_RACING && nOldState != _STATE_RACING )
		{
			m_bStartPending = true;
			TryStartLocalRace();
		}
		else if( m_nNetRaceState == _STATE_FINISHED && nOldState == _STATE_RACING )
			OnRaceEnd();
	}

	/**
	 * The race started: a local player who races starts driving as soon as his car is here; else
	 * the race only runs its clock here and the player watches.
	 */
	void TryStartLocalRace()
	{
		NetPlayerInfo cMe = m_cPlayerInfoList.GetMyPlayerInfo();
		if( cMe == null && !IsServer() )
			return;
		if( cMe != null && cMe.IsRacing() )
		{
			RaceDriver cDriver = cMe.GetDriver();
			if( cDriver == null || cDriver.GetCar() == null || cDriver.GetCar().GetCarTracer() == null )
				return;
			m_bStartPending = false;
			CrashLogInfo( "[RaceNetBase] race started, " + cMe + " drives\n" );
			m_Module.BackFromMenuPreRace();
			StartCountingDown();
			return;
		}
		m_bStartPending = false;
		CrashLogInfo( "[RaceNetBase] race started\n" );
		StartCountingDown();
		if( !IsDedicatedServer() )
			StartSpectating();
	}

	/**
	 * Without a car of its own the race only starts its clock.
	 */
	void StartCountingDown()
	{
		if( GetHumanDriver() != null && GetHumanDriver().GetCar() != null )
		{
			super.StartCountingDown();
			return;
		}
		GetModule().TimerStart();
		m_fRaceStartTime = ODE_GetCurrentTime();
		GetRaceTracer().StartTimers();
		m_bRaceIsRunning = true;
	}

	/**
	 * The local player watches the race (RaceNet).
	 */
	void StartSpectating()
	{
	}

	/**
	 * Both sides: the race is over; the local player sees the results (or the tournament's).
	 */
	void OnRaceEnd()
	{
		m_bStartPending = false;
		m_bRaceIsRunning = false;
		StopCars();
		if( IsDedicatedServer() )
			return;
		if( m_bTournamentOver )
			m_Module.ShowMenuPostTournament();
		else if( GetHumanDriver() != null )
		{
			if( m_Module.IsMenuNetPostRaceVisible() )
				m_Module.RefreshMenuPostRace();
			else
				m_Module.ShowMenuPostRace();
		}
	}

	/**
	 * Both sides: back to the lobby on the same map; the server removes the drivers.
	 */
	void ResetRace()
	{
		if( IsServer() )
		{
			Object[] aDrivers = m_aRaceDrivers.toArray();
			for( int i = 0; i < aDrivers.length; i++ )
				( (RaceDriver)aDrivers[i] ).delete();
			m_aRaceDrivers.clear();
			for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
			{
				NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
				if( cInfo.m_nState != EPlayerState._CONNECTING )
					cInfo.m_nState = EPlayerState._NOT_READY;
				cInfo.m_nDriverNetId = 0;
				cInfo.m_nStartPosition = 0;
			}
		}
		m_cStartPositions.Clear();
		m_nDriversFinishedRace = 0;
		m_bRaceIsRunning = false;
		m_bPlayerFinish = false;
		m_bRaceFinishedSuccesfull = false;
		m_aCompetitors = null;
		m_aCompetitorsTimes = null;
		m_aCompetitorsStatus = null;
		m_RaceTimer = new RaceTimer( this );
		m_nNetRaceState = _STATE_LOBBY;
		m_fStateTime = -1.0f;
		m_fRaceEndTime = -1.0f;
		m_bStartPending = false;
		m_bTournamentOver = false;
		if( IsServer() )
		{
			MsgSendPlayers();
			MsgSendState( -1.0f );
		}
	}

	/**
	 * The same race again (TrackModule.NetRestart); the server tells the clients.
	 */
	void RestartRace()
	{
		if( IsServer() )
			MsgSendSimple( _MSG_SERVER_RESTART );
		ResetRace();
	}

	/**
	 * The next race on this map (TrackModule.NetNextRace); the server tells the clients.
	 */
	void NextRace()
	{
		m_nRaceNumber++;
		if( IsServer() )
			MsgSendSimple( _MSG_SERVER_NEXT_RACE );
		ResetRace();
	}

	/**
	 * The next map (TrackModule.NetNextMap): the server loads it as a new server
	 * (RallyMainMenuModule.NetDeleteCurrentRaceAndCreateServer), the clients join it again.
	 */
	void NextMap()
	{
		m_bLeaving = true;
		if( IsServer() )
		{
			if( m_bTournamentOver )
				CleanTournament();
			MsgSendSimple( _MSG_SERVER_NEXT_MAP );
			RallyGame.s_cMenuModule.CallOnFrameEnd( "NetDeleteCurrentRaceAndCreateServer" );
		}
		else
			MenuNetJoin.ForceNextMap();
	}

	/**
	 * A client leaves the game the server ended for it.
	 */
	void LeaveGame( String sReason )
	{
		if( m_bLeaving )
			return;
		m_bLeaving = true;
		s_sLeaveReason = sReason;
		CrashLogInfo( "[RaceNetBase] leaving the game: " + sReason + "\n" );
		// during a race the menu is not active (as for the next map, MenuNetJoin.ForceNextMap)
		if( !RallyGame.s_cMenuModule.m_bActive )
			RallyGame.s_cMenuModule.Activate();
		RallyGame.s_cMenuModule.CallOnFrameEnd( "RaceFinishedAbandoned" );
	}

	//---------------------------------------------------------------------------------
	// Finishing
	//---------------------------------------------------------------------------------

	/**
	 * Only the local driver finishes here; he tells the server. The results of the others come
	 * from the server.
	 */
	void DriverFinishedTheRace( RaceDriver cDriver, boolean bMenuPostRace )
	{
		if( !cDriver.bNetIsOwner || cDriver.GetFinishedRace() )
			return;
		super.DriverFinishedTheRace( cDriver, bMenuPostRace );
		if( !cDriver.GetFinishedRace() )
			return;
		if( IsServer() )
			ServerDriverFinishedTheRace( cDriver, cDriver.GetResultTime() );
		else
			cDriver.MsgSendServerRaceFinish();
	}

	void ApplyDriverResult( RaceDriver cDriver, float fTime )
	{
		if( cDriver.GetCar() != null && cDriver.GetCar().GetCarTracer() instanceof TimeRaceCarTracer )
			ChangeResultForPlayer( cDriver, fTime );
		else
			cDriver.SetFinishedRace( true );
	}

	boolean IsLocalDriverFinishedRace()
	{
		return GetHumanDriver() != null && GetHumanDriver().GetFinishedRace();
	}

	//---------------------------------------------------------------------------------
	// Server info and settings
	//---------------------------------------------------------------------------------

	/**
	 * What the server settings screen shows of this game; nPreviousUI is the screen that opens it
	 * (44 from the pre-race screen). The settings are a copy.
	 */
	NetServerFullInfo GetServerFullInfo( int nPreviousUI )
	{
		NetServerFullInfo cInfo = new NetServerFullInfo();
		cInfo.m_nPreviousUI = nPreviousUI;
		cInfo.m_cServerSettings = CopySettings( GetServerSettings() );
		NetServerRunningInfo cServer = ServerCreator.cServerInfo;
		if( IsServer() && cServer != null && cServer.m_aGameInfo.size() > 0 )
		{
			for( int i = 0; i < cServer.m_aGameInfo.size(); i++ )
				cInfo.m_vRaces.addElement( ( (NetGameRunningInfo)cServer.m_aGameInfo.elementAt( i ) ).m_cRaceInfo );
			cInfo.m_nCurrentMap = cServer.m_nCurrentGame;
		}
		else
			cInfo.m_vRaces.addElement( m_cRaceInfo );
		cInfo.m_aPlayers = new NetPlayerShortInfo[ m_cPlayerInfoList.GetSize() ];
		for( int i = 0; i < cInfo.m_aPlayers.length; i++ )
			cInfo.m_aPlayers[i] = m_cPlayerInfoList.GetPlayerInfoAt( i ).GetShortInfo();
		for( int i = 0; m_cRaceInfo.m_aAvailableCars != null && i < m_cRaceInfo.m_aAvailableCars.length; i++ )
		{
			CarInfo cCar = RallyGame.GetGameLogic().FindCar( m_cRaceInfo.m_aAvailableCars[i] );
			if( cCar != null )
				cInfo.m_vCars.addElement( cCar );
		}
		return cInfo;
	}

	static NetServerSettings CopySettings( NetServerSettings cFrom )
	{
		NetServerSettings cTo = new NetServerSettings();
		cTo.m_sServerName = cFrom.m_sServerName;
		cTo.m_nGamePort = cFrom.m_nGamePort;
		cTo.m_bLoopMaps = cFrom.m_bLoopMaps;
		cTo.m_nCarInteractions = cFrom.m_nCarInteractions;
		cTo.m_bTournamentMode = cFrom.m_bTournamentMode;
		cTo.m_nServerTimeToStart = cFrom.m_nServerTimeToStart;
		cTo.m_nTimeToStart = cFrom.m_nTimeToStart;
		cTo.m_nMaxPlayers = cFrom.m_nMaxPlayers;
		cTo.m_nMinPlayersToRace = cFrom.m_nMinPlayersToRace;
		cTo.m_nMaxPlayersToRace = cFrom.m_nMaxPlayersToRace;
		cTo.m_nMaxTimeToRaceEnd = cFrom.m_nMaxTimeToRaceEnd;
		cTo.m_nDamageRealismLevel = cFrom.m_nDamageRealismLevel;
		cTo.m_bTapesPhysics = cFrom.m_bTapesPhysics;
		cTo.m_bPushGrass = cFrom.m_bPushGrass;
		cTo.m_sPassword = cFrom.m_sPassword;
		cTo.m_bPassword = cFrom.m_bPassword;
		cTo.m_nGameVersion = cFrom.m_nGameVersion;
		cTo.m_bReduceFXDust = cFrom.m_bReduceFXDust;
		cTo.m_bInternet = cFrom.m_bInternet;
		cTo.m_bDedicated = cFrom.m_bDedicated;
		cTo.m_sAddress = cFrom.m_sAddress;
		cTo.m_sDir = cFrom.m_sDir;
		return cTo;
	}

	/**
	 * Server: the host changed the settings during the game (MenuNetServerSettings); the clients
	 * get them. A client cannot change them.
	 */
	void OnChangeServerSettings( NetServerSettings cSettings )
	{
		if( !IsServer() )
			return;
		m_cRaceInfo.m_cServerSettings = CopySettings( cSettings );
		RallyGame.ms_nNetRealismLevel = cSettings.m_nDamageRealismLevel;
		MsgSendServerSettings();
	}

	//---------------------------------------------------------------------------------
	// Messages
	//---------------------------------------------------------------------------------

	public void OnMessage()
	{
		int nHostId = MessageGetSenderId();
		switch( MessageGetId() )
		{
			case _MSG_CLIENT_HELLO:
				MsgRecvClientHello( nHostId );
				break;
			case _MSG_SERVER_WELCOME:
				MsgRecvWelcome();
				break;
			case _MSG_SERVER_PLAYERS:
				MsgRecvPlayers();
				break;
			case _MSG_CLIENT_PLAYER_INFO:
				MsgRecvClientPlayerInfo( nHostId );
				break;
			case _MSG_SERVER_STATE:
				MsgRecvState();
				break;
			case _MSG_SERVER_DRIVER_RESULT:
				MsgRecvClientResult();
				break;
			case _MSG_SERVER_RESTART:
				MessageEnd();
				if( !IsServer() )
					m_Module.NetRestart();
				break;
			case _MSG_SERVER_NEXT_RACE:
				MessageEnd();
				if( !IsServer() )
					m_Module.NetNextRace();
				break;
			case _MSG_SERVER_NEXT_MAP:
				MessageEnd();
				if( !IsServer() )
					m_Module.NetNextMap();
				break;
			case _MSG_SERVER_KICK:
			{
				int nReason = MessageUnPackInt();
				MessageEnd();
				if( !IsServer() )
					LeaveGame( nReason == 2 ? "&NetMsg_KickedCarNotValid&" : "&NetMsg_Kicked&" );
				break;
			}
			case _MSG_SERVER_SETTINGS:
				MsgRecvServerSettings();
				break;
			case _MSG_SERVER_TOURNAMENT:
				if( IsServer() )
					MessageEnd();
				else
				{
					m_bTournamentOver = MessageUnPackBoolean();
					s_cTourList.MsgUnpack( this );
					MessageEnd();
				}
				break;
			case _MSG_SERVER_QUIT:
				MessageEnd();
				if( !IsServer() )
					LeaveGame( "&NetMsg_ServerClosed&" );
				break;
			default:
				MessageEnd();
				break;
		}
	}

	void MsgSendSimple( int nMsgId )
	{
		MessageNew( nMsgId );
		MessageSend();
	}

	void MsgSendClientHello()
	{
		DriverInfo cMe = m_cRaceInfo.GetPlayerDriver();
		MessageNew( _MSG_CLIENT_HELLO );
		MessagePackString( ( cMe != null ) ? cMe.m_sName : GetLocalNick() );
		MessagePackStringBool( ( cMe != null && cMe.m_CarInfo != null ) ? cMe.m_CarInfo.m_sID : null );
		MessageSend();
	}

	void MsgRecvClientHello( int nHostId )
	{
		String sNick = MessageUnPackString();
		String sCarId = MessageUnPackStringBool( null );
		MessageEnd();
		if( !IsServer() )
			return;
		boolean bRunning = m_nNetRaceState == _STATE_PREPARING || m_nNetRaceState == _STATE_RACING;
		NetPlayerInfo cInfo = AddPlayer( nHostId, sNick, sCarId, bRunning ? EPlayerState._SPECTATOR : EPlayerState._NOT_READY );

		MessageSetModeSendToHost( nHostId );
		MessageNew( _MSG_SERVER_WELCOME );
		MessagePackInt( nHostId );
		MessageSend();
		MessageNew( _MSG_SERVER_TOURNAMENT );
		MessagePackBoolean( m_bTournamentOver );
		s_cTourList.MsgPack( this );
		MessageSend();
		MsgSendState( GetTimeToNextStep() );
		MessageSetModeSendToHost( -1 );

		MsgSendPlayers();
		ServerNotice( cInfo.GetNick() + " " + Text.Get( "&NetMsg_PlayerJoined&" ) );
	}

	void MsgRecvWelcome()
	{
		m_nMyHostId = MessageUnPackInt();
		MessageEnd();
		for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoAt( i );
			cInfo.bNetIsOwner = cInfo.m_nOwnerHostId == m_nMyHostId;
		}
		CrashLogInfo( "[RaceNetBase] joined as host " + m_nMyHostId + "\n" );
	}

	/**
	 * Server: every client gets the player list (the server's own is the list itself).
	 */
	void MsgSendPlayers()
	{
		if( !IsServer() )
			return;
		LinkDriversToPlayers();
		MessageNew( _MSG_SERVER_PLAYERS );
		MessagePackInt( m_cPlayerInfoList.GetSize() );
		for( int i = 0; i < m_cPlayerInfoList.GetSize(); i++ )
			m_cPlayerInfoList.GetPlayerInfoAt( i ).MsgPack( this );
		MessageSend();
	}

	void MsgRecvPlayers()
	{
		NetPlayerInfoList cList = new NetPlayerInfoList();
		int nSize = MessageUnPackInt();
		for( int i = 0; i < nSize; i++ )
		{
			NetPlayerInfo cInfo = new NetPlayerInfo();
			cInfo.MsgUnpack( this );
			cInfo.bNetIsOwner = cInfo.m_nOwnerHostId == m_nMyHostId;
			cList.Add( cInfo );
		}
		MessageEnd();
		if( IsServer() )
			return;
		m_cPlayerInfoList = cList;
		LinkDriversToPlayers();
	}

	void MsgRecvClientPlayerInfo( int nHostId )
	{
		String sCarId = MessageUnPackStringBool( null );
		int nState = MessageUnPackInt();
		MessageEnd();
		NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoByOwnerHostId( nHostId );
		if( !IsServer() || cInfo == null )
			return;
		if( !cInfo.IsRacing() || m_nNetRaceState == _STATE_LOBBY )
		{
			cInfo.m_sCarId = sCarId;
			if( nState == EPlayerState._NOT_READY || nState == EPlayerState._READY || nState == EPlayerState._SPECTATOR )
				cInfo.m_nState = nState;
		}
		MsgSendPlayers();
	}

	void MsgSendState( float fSeconds )
	{
		if( !IsServer() )
			return;
		MessageNew( _MSG_SERVER_STATE );
		MessagePackInt( m_nNetRaceState );
		MessagePackFloat( fSeconds );
		MessagePackInt( m_nRaceNumber );
		MessagePackBoolean( m_bTournamentOver );
		MessagePackBoolean( m_bGameOver );
		MessageSend();
	}

	void MsgRecvState()
	{
		int nState = MessageUnPackInt();
		float fSeconds = MessageUnPackFloat();
		int nRaceNumber = MessageUnPackInt();
		boolean bTournamentOver = MessageUnPackBoolean();
		boolean bGameOver = MessageUnPackBoolean();
		MessageEnd();
		if( IsServer() )
			return;
		int nOldState = m_nNetRaceState;
		m_nNetRaceState = nState;
		m_fStateTime = ( fSeconds >= 0.0f ) ? GetAbsoluteTime() + fSeconds : -1.0f;
		m_nRaceNumber = nRaceNumber;
		m_bTournamentOver = bTournamentOver;
		m_bGameOver = bGameOver;
		OnNetRaceStateChanged( nOldState );
	}

	/**
	 * Server: the result of a driver to the clients (to one host only while it is given the state
	 * of the race, MessageSetModeSendToHost).
	 */
	void MsgSendClientResult( RaceDriver cDriver )
	{
		if( !IsServer() || cDriver == null )
			return;
		MessageNew( _MSG_SERVER_DRIVER_RESULT );
		MessagePackInt( cDriver.GetNetId() );
		MessagePackFloat( cDriver.GetResultTime() );
		MessagePackInt( cDriver.GetPlace() );
		MessageSend();
	}

	void MsgRecvClientResult()
	{
		int nDriverId = MessageUnPackInt();
		float fTime = MessageUnPackFloat();
		int nPlace = MessageUnPackInt();
		MessageEnd();
		if( IsServer() )
			return;
		for( int i = 0; i < GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver( i );
			if( cDriver.GetNetId() != nDriverId )
				continue;
			if( !cDriver.GetFinishedRace() )
				ApplyDriverResult( cDriver, fTime );
			cDriver.SetPlace( nPlace );
			m_Module.RefreshMenuPostRace();
			return;
		}
	}

	void MsgSendServerSettings()
	{
		NetServerSettings cSettings = GetServerSettings();
		MessageNew( _MSG_SERVER_SETTINGS );
		MessagePackString( cSettings.m_sServerName );
		MessagePackInt( cSettings.m_nGamePort );
		MessagePackBoolean( cSettings.m_bLoopMaps );
		MessagePackInt( cSettings.m_nCarInteractions );
		MessagePackBoolean( cSettings.m_bTournamentMode );
		MessagePackInt( cSettings.m_nServerTimeToStart );
		MessagePackInt( cSettings.m_nTimeToStart );
		MessagePackInt( cSettings.m_nMaxPlayers );
		MessagePackInt( cSettings.m_nMinPlayersToRace );
		MessagePackInt( cSettings.m_nMaxPlayersToRace );
		MessagePackInt( cSettings.m_nMaxTimeToRaceEnd );
		MessagePackInt( cSettings.m_nDamageRealismLevel );
		MessagePackBoolean( cSettings.m_bPassword );
		MessagePackBoolean( cSettings.m_bTapesPhysics );
		MessagePackBoolean( cSettings.m_bPushGrass );
		MessagePackBoolean( cSettings.m_bReduceFXDust );
		MessageSend();
	}

	void MsgRecvServerSettings()
	{
		NetServerSettings cSettings = CopySettings( GetServerSettings() );
		cSettings.m_sServerName = MessageUnPackString();
		cSettings.m_nGamePort = MessageUnPackInt();
		cSettings.m_bLoopMaps = MessageUnPackBoolean();
		cSettings.m_nCarInteractions = MessageUnPackInt();
		cSettings.m_bTournamentMode = MessageUnPackBoolean();
		cSettings.m_nServerTimeToStart = MessageUnPackInt();
		cSettings.m_nTimeToStart = MessageUnPackInt();
		cSettings.m_nMaxPlayers = MessageUnPackInt();
		cSettings.m_nMinPlayersToRace = MessageUnPackInt();
		cSettings.m_nMaxPlayersToRace = MessageUnPackInt();
		cSettings.m_nMaxTimeToRaceEnd = MessageUnPackInt();
		cSettings.m_nDamageRealismLevel = MessageUnPackInt();
		cSettings.m_bPassword = MessageUnPackBoolean();
		cSettings.m_bTapesPhysics = MessageUnPackBoolean();
		cSettings.m_bPushGrass = MessageUnPackBoolean();
		cSettings.m_bReduceFXDust = MessageUnPackBoolean();
		MessageEnd();
		if( IsServer() )
			return;
		m_cRaceInfo.m_cServerSettings = cSettings;
		RallyGame.ms_nNetRealismLevel = cSettings.m_nDamageRealismLevel;
	}

	void MsgSendTournament()
	{
		MessageNew( _MSG_SERVER_TOURNAMENT );
		MessagePackBoolean( m_bTournamentOver );
		s_cTourList.MsgPack( this );
		MessageSend();
	}

	//---------------------------------------------------------------------------------
	// Free messages of the server browsers
	//---------------------------------------------------------------------------------

	void OnFreeMessage( int nMsgId, String sSenderAddress, int nSenderPort )
	{
		if( !IsServer() || m_bLeaving || m_Module == null || !m_Module.IsNetModule() )
			return;
		switch( nMsgId )
		{
			case ServersScanner._FREE_MSG_REQUEST_SERVER_PARAMS:
				FreeMessageNew( ServersScanner._FREE_MSG_SERVER_PARAMS );
				PackServerParams();
				FreeMessageSend( EFreeMsgType._HOST, sSenderAddress, nSenderPort );
				break;
			case ServersScanner._FREE_MSG_REQUEST_JOIN_DATA:
			{
				int nID = FreeMessageUnPackInt();
				FreeMessageUnPackInt();
				int nCode = GetJoinCode( nID );
				CrashLogInfo( "[RaceNetBase] join request from " + sSenderAddress + ":" + nSenderPort + ", code " + nCode + "\n" );
				FreeMessageNew( ServersScanner._FREE_MSG_JOIN_DATA );
				FreeMessagePackInt( nCode );
				FreeMessagePackInt( GetNetId() );
				new NetGameInfo( m_cRaceInfo ).PackFreeMsg( this );
				GetServerSettings().PackFreeMsg( this );
				FreeMessageSend( EFreeMsgType._HOST, sSenderAddress, nSenderPort );
				break;
			}
			case ServersScanner._FREE_MSG_REQUEST_SERVER_FULL_INFO:
			{
				int nVersion = FreeMessageUnPackInt();
				if( !NetGameVersion.IsVersionCompatible( nVersion ) )
				{
					FreeMessageNew( ServersScanner._FREE_MSG_SERVER_FULL_INFO_DENIED );
					FreeMessagePackInt( NetGameVersion.GetCurrent() );
					FreeMessagePackInt( 1 );
				}
				else
				{
					FreeMessageNew( ServersScanner._FREE_MSG_SERVER_FULL_INFO );
					GetServerFullInfo( 28 ).PackFreeMsg( this );
				}
				FreeMessageSend( EFreeMsgType._HOST, sSenderAddress, nSenderPort );
				break;
			}
		}
	}

	/**
	 * Field order here is what NetServerInfo.UnPackFreeMsg reads.
	 */
	void PackServerParams()
	{
		GetServerSettings().PackFreeMsg( this );
		FreeMessagePackInt( m_cPlayerInfoList.GetSize() );
		FreeMessagePackInt( m_nNetRaceState );
		new NetGameInfo( m_cRaceInfo ).PackFreeMsg( this );
	}

	/**
	 * An internet server admits only players the authorization server knows (nID given to them by
	 * MasterClient.AuthorizeKey).
	 */
	int GetJoinCode( int nID )
	{
		NetServerSettings cSettings = GetServerSettings();
		if( cSettings.m_bInternet && nID == 0 )
			return ServersScanner._JOIN_NOT_AUTHORIZED;
		if( m_bGameOver )
			return ServersScanner._JOIN_GAME_OVER;
		if( m_cPlayerInfoList.GetSize() >= cSettings.m_nMaxPlayers )
			return ServersScanner._JOIN_SERVER_FULL;
		return ServersScanner._JOIN_OK;
	}
}
