/**
 * Standings of a tournament (server setting TournamentMode): the points of every player over the
 * races of the network game, most points first. Rows are NetPlayerShortInfo, m_nScore the points.
 */
public class NetTourPlayerInfoList
{
	static final int[]	_POINTS_FOR_PLACE = { 10, 8, 6, 5, 4, 3, 2, 1 };

	java.util.Vector	m_vPlayers = new java.util.Vector();

	int GetSize()
	{
		return m_vPlayers.size();
	}

	NetPlayerShortInfo GetPlayerInfoAt( int i )
	{
		return (NetPlayerShortInfo)m_vPlayers.elementAt( i );
	}

	void Clear()
	{
		m_vPlayers.removeAllElements();
	}

	/**
	 * Players are matched by nick, as their ids change when they join the next map.
	 */
	NetPlayerShortInfo Find( String sNick )
	{
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetPlayerInfoAt( i ).m_sNick.equals( sNick ) )
				return GetPlayerInfoAt( i );
		}
		return null;
	}

	/**
	 * Adds the points of a place (1 for the winner, 0 or less: not finished) to the player's row.
	 */
	void AddResult( NetPlayerInfo cPlayer, int nPlace )
	{
		NetPlayerShortInfo cRow = Find( cPlayer.GetNick() );
		if( cRow == null )
		{
			cRow = new NetPlayerShortInfo();
			cRow.m_sNick = cPlayer.GetNick();
			cRow.m_nScore = 0;
			m_vPlayers.addElement( cRow );
		}
		cRow.m_nPlayerId = cPlayer.m_nNetId;
		cRow.m_sCarName = cPlayer.GetShortInfo().m_sCarName;
		if( nPlace > 0 && nPlace <= _POINTS_FOR_PLACE.length )
			cRow.m_nScore += _POINTS_FOR_PLACE[ nPlace - 1 ];
		Sort();
	}

	void Sort()
	{
		for( int i = 1; i < m_vPlayers.size(); i++ )
		{
			NetPlayerShortInfo cRow = GetPlayerInfoAt( i );
			int j = i - 1;
			while( j >= 0 && GetPlayerInfoAt( j ).m_nScore < cRow.m_nScore )
				j--;
			m_vPlayers.removeElementAt( i );
			m_vPlayers.insertElementAt( cRow, j + 1 );
		}
	}

	/**
	 * Field order here must match MsgUnpack.
	 */
	void MsgPack( GameObject cMessager )
	{
		cMessager.MessagePackInt( GetSize() );
		for( int i = 0; i < GetSize(); i++ )
		{
			NetPlayerShortInfo cRow = GetPlayerInfoAt( i );
			cMessager.MessagePackInt( cRow.m_nPlayerId );
			cMessager.MessagePackString( cRow.m_sNick );
			cMessager.MessagePackString( cRow.m_sCarName );
			cMessager.MessagePackInt( cRow.m_nScore );
		}
	}

	void MsgUnpack( GameObject cMessager )
	{
		Clear();
		int nSize = cMessager.MessageUnPackInt();
		for( int i = 0; i < nSize; i++ )
		{
			NetPlayerShortInfo cRow = new NetPlayerShortInfo();
			cRow.m_nPlayerId = cMessager.MessageUnPackInt();
			cRow.m_sNick = cMessager.MessageUnPackString();
			cRow.m_sCarName = cMessager.MessageUnPackString();
			cRow.m_nScore = cMessager.MessageUnPackInt();
			m_vPlayers.addElement( cRow );
		}
	}
}
