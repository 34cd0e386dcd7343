/**
 * The server this game hosts (ServerCreator.cServerInfo): its settings, the nick of the host and
 * the games it runs one after another; RallyGame.ExecuteNetRace gets it as the server of the race.
 */
public class NetServerRunningInfo extends NetServerInfo
{
	boolean		m_bDedicatedServer = false;
	/**
	 * Password given on the command line; it replaces the one of the settings.
	 */
	String		m_sPassword = null;
	String		m_sPlayerName = null;

	/**
	 * NetGameRunningInfo of every game, in the order they are hosted.
	 */
	java.util.Vector	m_aGameInfo = new java.util.Vector();
	int			m_nCurrentGame = 0;

	NetServerRunningInfo( boolean bInternetGame, boolean bDedicated, String sPassword )
	{
		m_bInternet = bInternetGame;
		m_bDedicatedServer = bDedicated;
		m_sPassword = sPassword;
		m_sServerAddr = "localhost";
	}

	void SetPlayerName( String sNick )
	{
		m_sPlayerName = sNick;
	}

	String GetPlayerName()
	{
		return m_sPlayerName;
	}

	boolean IsDedicated()
	{
		return m_bDedicatedServer;
	}

	/**
	 * A LAN server always uses the default game port.
	 */
	void ApplyServerSettings( NetServerSettings cSettings )
	{
		SetServerSettings( cSettings );
		if( !cSettings.m_bInternet )
			m_nPort = _DEFAULT_GAME_PORT;
		m_bInternet = cSettings.m_bInternet;
	}

	/**
	 * Without a list of games the server hosts every race of the current logic.
	 */
	NetGameRunningInfo GetCurrentGameInfo()
	{
		if( m_aGameInfo.size() == 0 && RallyGame.GetGameLogic() != null )
		{
			java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
			for( int i = 0; i < vRaces.size(); i++ )
				m_aGameInfo.addElement( new NetGameRunningInfo( (RaceInfo)vRaces.elementAt( i ) ) );
		}
		if( m_nCurrentGame < 0 || m_nCurrentGame >= m_aGameInfo.size() )
			return null;
		return (NetGameRunningInfo)m_aGameInfo.elementAt( m_nCurrentGame );
	}

	/**
	 * After the last game the list starts again when the server loops its maps (a dedicated server
	 * always does); else there is none.
	 */
	NetGameRunningInfo GetNextGameInfo()
	{
		int nNext = m_nCurrentGame + 1;
		if( nNext >= m_aGameInfo.size() )
		{
			boolean bLoop = m_cServerSettings == null || m_cServerSettings.m_bLoopMaps || IsDedicated();
			if( !bLoop || m_aGameInfo.size() == 0 )
				return null;
			nNext = 0;
		}
		return (NetGameRunningInfo)m_aGameInfo.elementAt( nNext );
	}

	void SetNextGameInfo()
	{
		NetGameRunningInfo cNext = GetNextGameInfo();
		if( cNext != null )
			m_nCurrentGame = m_aGameInfo.indexOf( cNext );
	}

	boolean IsLastGame()
	{
		return m_nCurrentGame >= m_aGameInfo.size() - 1;
	}

	/**
	 * The race of the current game, ready for RallyGame.ExecuteNetRace( this, race ): the server's
	 * settings are set on it and, unless the server is dedicated, the host is its driver. Call it
	 * after ServerCreator.CreateServer.
	 */
	RaceInfo GetRaceToStart()
	{
		NetGameRunningInfo cGame = GetCurrentGameInfo();
		if( cGame == null )
		{
			GameObject.CrashLogError( "[NetServerRunningInfo] No race to host\n" );
			return null;
		}
		m_cGameInfo = cGame;
		java.util.Vector vCars = CarInfoList.GetCarsVector();
		RaceInfo cRace = cGame.GetRaceInfo();
		if( cRace != null && vCars.size() > 0 )
		{
			cRace.m_aAvailableCars = new String[ vCars.size() ];
			for( int i = 0; i < vCars.size(); i++ )
				cRace.m_aAvailableCars[i] = ( (CarInfo)vCars.elementAt( i ) ).m_sID;
		}
		return cGame.GetRaceInfoToStart( m_cServerSettings, !IsDedicated() );
	}
}
