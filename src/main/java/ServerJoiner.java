/**
 * The server this game joins: set by the join screen once the server has accepted the player
 * (Init), used by the loading screen to connect and start the network race (JoinServer) and to
 * join the server again for its next map (MenuNetJoin.RejoinServer).
 */
public class ServerJoiner
{
	static NetServerInfo		cServerInfo = null;
	static NetServerJoinData	cJoinData = null;

	static void Init( NetServerJoinData cData )
	{
		cJoinData = cData;
		cServerInfo = cData.m_cServerInfo;
		GameObject.CrashLogInfo( "[ServerJoiner.Init] " + cServerInfo + "\n" );
	}

	static void Zero()
	{
		cServerInfo = null;
		cJoinData = null;
	}

	/**
	 * Connects to the server and, when it lets the player in, loads its race. Returns what
	 * GameObject.ConnectToServer returned: 1 joined, 0 no server answered, 2 wrong password, 3 the
	 * server is full; -1 when this game does not know the server's race.
	 */
	static int JoinServer()
	{
		if( cJoinData == null )
			return 0;
		RaceInfo cRace = new NetGameInfo( cJoinData.m_cRaceInfo ).GetRaceInfoToStart( cJoinData.m_cServerSettings, true );
		if( cRace == null )
			return -1;
		int nResult = GameObject.ConnectToServer( cServerInfo.m_sServerAddr, cServerInfo.m_nPort, cJoinData.m_sPassword );
		GameObject.CrashLogInfo( "[ServerJoiner.JoinServer] " + cServerInfo + " result " + nResult + "\n" );
		if( nResult == 1 )
			RallyGame.ExecuteNetRace( cServerInfo, cRace );
		return nResult;
	}
}
