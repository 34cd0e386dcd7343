/**
 * A row of the player lists of the server info and of the tournament results.
 */
public class NetPlayerShortInfo
{
	int			m_nPlayerId = -1;
	String		m_sNick = "";
	String		m_sCarName = "";
	int			m_nScore = -1;
	int			m_nState = EPlayerState._CONNECTING;
}
