/**
 * What the join screen gathers while joining a server (MenuNetJoin): the server, the password,
 * the server's answer to the join request and the race it runs. ServerJoiner takes it over.
 */
public class NetServerJoinData
{
	NetServerInfo		m_cServerInfo = null;
	String				m_sPassword = "";
	int					m_nCode = 0;
	int					m_nEntryKey = 0;
	RaceInfo			m_cRaceInfo = null;
	NetServerSettings	m_cServerSettings = null;

	NetServerJoinData( NetServerInfo cServerInfo )
	{
		m_cServerInfo = cServerInfo;
	}

	void SetPassword( String sPassword )
	{
		m_sPassword = ( sPassword != null ) ? sPassword : "";
	}

	/**
	 * The server's answer: nCode 0 when it accepts the player, nEntryKey the race it admits him to.
	 */
	void SetWishListResults( int nCode, int nEntryKey )
	{
		m_nCode = nCode;
		m_nEntryKey = nEntryKey;
	}

	void SetRaceInfoParams( RaceInfo cRaceInfo )
	{
		m_cRaceInfo = cRaceInfo;
	}

	void SetServerSettings( NetServerSettings cServerSettings )
	{
		m_cServerSettings = cServerSettings;
	}
}
