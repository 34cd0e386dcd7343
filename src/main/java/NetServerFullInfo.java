/**
 * Everything the server settings screen (MenuNetServerSettings) shows of a server: its settings,
 * the races it hosts and the current one, its players and the cars it offers. m_nPreviousUI is
 * the screen that opens it (24 the host's create-game screen, 44 the pre-race screen of a running
 * race, else a client's server info).
 */
public class NetServerFullInfo
{
	int					m_nPreviousUI = 28;
	NetServerSettings	m_cServerSettings = null;
	java.util.Vector	m_vRaces = new java.util.Vector();		// RaceInfo
	int					m_nCurrentMap = 0;
	NetPlayerShortInfo[] m_aPlayers = new NetPlayerShortInfo[0];
	java.util.Vector	m_vCars = new java.util.Vector();		// CarInfo

	/**
	 * Field order here must match UnPackFreeMsg.
	 */
	void PackFreeMsg( GameObject cMessager )
	{
		m_cServerSettings.PackFreeMsg( cMessager );
		cMessager.FreeMessagePackInt( m_vRaces.size() );
		for( int i = 0; i < m_vRaces.size(); i++ )
			new NetGameInfo( (RaceInfo)m_vRaces.elementAt( i ) ).PackFreeMsg( cMessager );
		cMessager.FreeMessagePackInt( m_nCurrentMap );
		cMessager.FreeMessagePackInt( m_aPlayers.length );
		for( int i = 0; i < m_aPlayers.length; i++ )
		{
			cMessager.FreeMessagePackString( m_aPlayers[i].m_sNick );
			cMessager.FreeMessagePackString( m_aPlayers[i].m_sCarName );
			cMessager.FreeMessagePackInt( m_aPlayers[i].m_nScore );
			cMessager.FreeMessagePackInt( m_aPlayers[i].m_nState );
		}
		cMessager.FreeMessagePackInt( m_vCars.size() );
		for( int i = 0; i < m_vCars.size(); i++ )
			cMessager.FreeMessagePackString( ( (CarInfo)m_vCars.elementAt( i ) ).m_sID );
	}

	/**
	 * Races and cars this game does not know are left out.
	 */
	void UnPackFreeMsg( GameObject cMessager )
	{
		m_cServerSettings = new NetServerSettings();
		m_cServerSettings.UnPackFreeMsg( cMessager );
		m_vRaces.removeAllElements();
		int nRaces = cMessager.FreeMessageUnPackInt();
		for( int i = 0; i < nRaces; i++ )
		{
			NetGameInfo cGame = new NetGameInfo();
			cGame.UnPackFreeMsg( cMessager );
			if( cGame.GetRaceInfo() != null )
				m_vRaces.addElement( cGame.GetRaceInfo() );
		}
		m_nCurrentMap = cMessager.FreeMessageUnPackInt();
		int nPlayers = cMessager.FreeMessageUnPackInt();
		m_aPlayers = new NetPlayerShortInfo[ nPlayers > 0 ? nPlayers : 0 ];
		for( int i = 0; i < m_aPlayers.length; i++ )
		{
			m_aPlayers[i] = new NetPlayerShortInfo();
			m_aPlayers[i].m_sNick = cMessager.FreeMessageUnPackString();
			m_aPlayers[i].m_sCarName = cMessager.FreeMessageUnPackString();
			m_aPlayers[i].m_nScore = cMessager.FreeMessageUnPackInt();
			m_aPlayers[i].m_nState = cMessager.FreeMessageUnPackInt();
		}
		m_vCars.removeAllElements();
		int nCars = cMessager.FreeMessageUnPackInt();
		for( int i = 0; i < nCars; i++ )
		{
			String sCarID = cMessager.FreeMessageUnPackString();
			CarInfo cCar = ( RallyGame.GetGameLogic() != null ) ? RallyGame.GetGameLogic().FindCar( sCarID ) : null;
			if( cCar != null )
				m_vCars.addElement( cCar );
		}
	}
}
