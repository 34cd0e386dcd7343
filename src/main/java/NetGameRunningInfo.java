/**
 * A game in the list of the games a server hosts one after another (NetServerRunningInfo.m_aGameInfo).
 */
public class NetGameRunningInfo extends NetGameInfo
{
	NetGameRunningInfo( RaceInfo cRaceInfo )
	{
		super( cRaceInfo );
	}
}
