/**
 * A list of servers the browser keeps from one start of the game to the next (InternetServers.scr,
 * the last list of the master server, and FavoriteServers.scr), in the profile's Net folder: one
 * Server("addr", port, "name", internet, password, players, maxPlayers, version, answered) line
 * each, and LastRefresh(seconds) when the servers were last pinged.
 */
public class ServerInfoList
{
	/**
	 * How long a pinged list is shown without pinging its servers again, in seconds.
	 */
	static final int	_VALID_TIME = 60;

	String				m_sFileName = null;
	java.util.Vector	m_vServers = new java.util.Vector();
	int					m_nLastRefreshTime = 0;

	ServerInfoList( String sFileName )
	{
		m_sFileName = sFileName;
	}

	String GetFilePath()
	{
		return RaceNetBase.GetCurrentProfileDir() + "/" + m_sFileName;
	}

	int GetSize()
	{
		return m_vServers.size();
	}

	NetServerInfo GetServerInfoAt( int i )
	{
		return (NetServerInfo)m_vServers.elementAt( i );
	}

	void Clear()
	{
		m_vServers.removeAllElements();
		m_nLastRefreshTime = 0;
	}

	NetServerInfo Find( NetServerInfo cServer )
	{
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetServerInfoAt( i ).AddressEquals( cServer.m_sServerAddr, cServer.m_nPort ) )
				return GetServerInfoAt( i );
		}
		return null;
	}

	/**
	 * A server already in the list is not added twice.
	 */
	void Add( NetServerInfo cServer )
	{
		if( Find( cServer ) == null )
			m_vServers.addElement( cServer );
	}

	void RemoveServer( NetServerInfo cServer )
	{
		NetServerInfo cOld = Find( cServer );
		if( cOld != null )
			m_vServers.removeElement( cOld );
	}

	/**
	 * Takes a server's answer to a ping into its entry.
	 */
	void UpdateServer( NetServerInfo cServer )
	{
		NetServerInfo cOld = Find( cServer );
		if( cOld != null && cOld != cServer )
			cOld.CopyParams( cServer );
	}

	static int GetTimeNow()
	{
		return (int)( System.currentTimeMillis() / 1000 );
	}

	void UpdateLastRefreshTime()
	{
		m_nLastRefreshTime = GetTimeNow();
	}

	/**
	 * The servers were pinged less than _VALID_TIME seconds ago.
	 */
	boolean IsValid()
	{
		int nAge = GetTimeNow() - m_nLastRefreshTime;
		return m_nLastRefreshTime > 0 && nAge >= 0 && nAge < _VALID_TIME;
	}

	void Save()
	{
		ScriptWriter cWriter = new ScriptWriter();
		if( !cWriter.Open( GetFilePath() ) )
		{
			GameObject.CrashLogError( "List " + m_sFileName + " cannot be saved\n" );
			return;
		}
		cWriter.Write( "!LastRefresh(i)" );
		cWriter.Write( "!Server(s,i,s,i,i,i,i,i,i)" );
		cWriter.NewLine();
		cWriter.Write( "LastRefresh(" + m_nLastRefreshTime + ")" );
		for( int i = 0; i < GetSize(); i++ )
		{
			NetServerInfo cServer = GetServerInfoAt( i );
			cWriter.Write( "Server(\"" + cServer.m_sServerAddr + "\", " + cServer.m_nPort + ", \"" + cServer.m_sServerName + "\", "
				+ ( cServer.m_bInternet ? 1 : 0 ) + ", " + ( cServer.m_bPassword ? 1 : 0 ) + ", " + cServer.m_nPlayers + ", "
				+ cServer.m_nMaxPlayers + ", " + cServer.m_nGameVersion + ", " + ( cServer.m_bParamsReceived ? 1 : 0 ) + ")" );
		}
		cWriter.Close();
	}

	/**
	 * A missing file gives an empty list.
	 */
	void Load()
	{
		Clear();
		ParseKeyword cRoot = GameObject.ParseFile( GetFilePath() );
		for( ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext() )
		{
			if( cKey.Equals( "LastRefresh" ) )
				m_nLastRefreshTime = cKey.GetIParam( 0 );
			else if( cKey.Equals( "Server" ) )
			{
				NetServerInfo cServer = new NetServerInfo( cKey.GetSParam( 0 ), cKey.GetIParam( 1 ), cKey.GetSParam( 2 ) );
				cServer.m_bInternet = cKey.GetIParam( 3 ) != 0;
				cServer.m_bPassword = cKey.GetIParam( 4 ) != 0;
				cServer.m_nPlayers = cKey.GetIParam( 5 );
				cServer.m_nMaxPlayers = cKey.GetIParam( 6 );
				cServer.m_nGameVersion = cKey.GetIParam( 7 );
				cServer.m_bParamsReceived = cKey.GetIParam( 8 ) != 0;
				Add( cServer );
			}
		}
		if( cRoot != null )
			cRoot.delete();
	}

	public String toString()
	{
		return m_sFileName + " (" + GetSize() + " servers)";
	}
}
