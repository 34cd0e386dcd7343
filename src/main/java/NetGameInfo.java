/**
 * The game a server runs: a race of the "Net" logic with the parameters the host chose for it
 * (laps, hour, weather, races on the map, cars offered). It travels in the free messages of the
 * server browser; the side that reads it takes the race of its own logic and sets those
 * parameters on it.
 */
public class NetGameInfo
{
	RaceInfo	m_cRaceInfo = null;

	String		m_sRaceID = null;
	int			m_nLapsCount = 1;
	float		m_fHour = 12.0f;
	String		m_sWeather = null;
	int			m_nRacesNum = 1;
	String[]	m_aAvailableCars = null;

	NetGameInfo()
	{
	}

	NetGameInfo( RaceInfo cRaceInfo )
	{
		m_cRaceInfo = cRaceInfo;
	}

	/**
	 * Field order here must match UnPackFreeMsg.
	 */
	void PackFreeMsg( GameObject cMessager )
	{
		RaceInfo cRace = m_cRaceInfo;
		cMessager.FreeMessagePackString( cRace.m_sID );
		cMessager.FreeMessagePackInt( cRace.m_nLapsCount );
		cMessager.FreeMessagePackInt( (int)cRace.m_fHour );
		cMessager.FreeMessagePackString( cRace.m_sWeather != null ? cRace.m_sWeather : "" );
		cMessager.FreeMessagePackInt( cRace.m_nRacesNum );
		int nCars = ( cRace.m_aAvailableCars == null ) ? 0 : cRace.m_aAvailableCars.length;
		cMessager.FreeMessagePackInt( nCars );
		for( int i = 0; i < nCars; i++ )
			cMessager.FreeMessagePackString( cRace.m_aAvailableCars[i] );
	}

	void UnPackFreeMsg( GameObject cMessager )
	{
		m_sRaceID = cMessager.FreeMessageUnPackString();
		m_nLapsCount = cMessager.FreeMessageUnPackInt();
		m_fHour = (float)cMessager.FreeMessageUnPackInt();
		m_sWeather = cMessager.FreeMessageUnPackString();
		m_nRacesNum = cMessager.FreeMessageUnPackInt();
		int nCars = cMessager.FreeMessageUnPackInt();
		m_aAvailableCars = new String[ nCars > 0 ? nCars : 0 ];
		for( int i = 0; i < m_aAvailableCars.length; i++ )
			m_aAvailableCars[i] = cMessager.FreeMessageUnPackString();
		m_cRaceInfo = null;
	}

	/**
	 * The race of the current logic with the received parameters set on it; null when this game
	 * does not know the race.
	 */
	RaceInfo GetRaceInfo()
	{
		if( m_cRaceInfo != null || m_sRaceID == null || RallyGame.GetGameLogic() == null )
			return m_cRaceInfo;

		RaceInfo cRace = RallyGame.GetGameLogic().FindRace( m_sRaceID );
		if( cRace == null )
		{
			GameObject.CrashLogError( "[NetGameInfo] Unknown race '" + m_sRaceID + "'\n" );
			return null;
		}
		cRace.m_nLapsCount = m_nLapsCount;
		cRace.m_fHour = m_fHour;
		if( NetTools.IsStringValid( m_sWeather ) )
			cRace.m_sWeather = m_sWeather;
		cRace.m_nRacesNum = m_nRacesNum;
		if( m_aAvailableCars.length > 0 )
			cRace.m_aAvailableCars = m_aAvailableCars;
		cRace.SetupLightsOnByDefault();
		m_cRaceInfo = cRace;
		return cRace;
	}

	/**
	 * Makes the race ready to be loaded as a network race with the server's settings: with
	 * bLocalPlayer the local player is its only driver, in the car chosen for the network game
	 * (NetCurrentCar) when the race offers it, else in the first car offered.
	 */
	RaceInfo GetRaceInfoToStart( NetServerSettings cSettings, boolean bLocalPlayer )
	{
		RaceInfo cRace = GetRaceInfo();
		if( cRace == null )
			return null;
		cRace.m_bIsNetRace = true;
		cRace.m_cServerSettings = cSettings;
		cRace.ClearDrivers();
		if( !bLocalPlayer )
			return cRace;

		String sCarID = null;
		if( NetCurrentCar.Get() != null && IsCarAvailable( cRace, NetCurrentCar.Get().m_sID ) )
			sCarID = NetCurrentCar.Get().m_sID;
		else if( cRace.m_aAvailableCars != null && cRace.m_aAvailableCars.length > 0 )
			sCarID = cRace.m_aAvailableCars[0];
		else if( RallyGame.GetGameLogic().GetCarsList().size() > 0 )
			sCarID = ( (CarInfo)RallyGame.GetGameLogic().GetCarsList().elementAt( 0 ) ).m_sID;

		DriverInfo cDriver = cRace.AddDriverHuman( sCarID );
		if( cDriver != null )
		{
			if( RallyGame.ms_CurrentPlayer != null )
				cDriver.m_sName = RallyGame.ms_CurrentPlayer.m_sPlayerName;
			NetCurrentCar.Set( cDriver.m_CarInfo );
		}
		return cRace;
	}

	static boolean IsCarAvailable( RaceInfo cRace, String sCarID )
	{
		if( cRace.m_aAvailableCars == null )
			return true;
		for( int i = 0; i < cRace.m_aAvailableCars.length; i++ )
		{
			if( cRace.m_aAvailableCars[i].equalsIgnoreCase( sCarID ) )
				return true;
		}
		return false;
	}
}
