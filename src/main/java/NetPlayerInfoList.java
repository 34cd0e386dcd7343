/**
 * The players of a network game (NetPlayerInfo), in the order they joined.
 */
public class NetPlayerInfoList
{
	/**
	 * Holds NetPlayerInfo entries; Add appends, so the order is the order of joining.
	 */
	java.util.Vector	m_vPlayers = new java.util.Vector();

	int GetSize()
	{
		return m_vPlayers.size();
	}

	NetPlayerInfo GetPlayerInfoAt( int i )
	{
		return (NetPlayerInfo)m_vPlayers.elementAt( i );
	}

	void Add( NetPlayerInfo cInfo )
	{
		m_vPlayers.addElement( cInfo );
	}

	/**
	 * Drops the first entry equal to cInfo; an absent player leaves the list unchanged.
	 */
	void Remove( NetPlayerInfo cInfo )
	{
		m_vPlayers.removeElement( cInfo );
	}

	void Clear()
	{
		m_vPlayers.removeAllElements();
	}

	/**
	 * The local player, null before the server has listed it.
	 */
	NetPlayerInfo GetMyPlayerInfo()
	{
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetPlayerInfoAt( i ).bNetIsOwner )
				return GetPlayerInfoAt( i );
		}
		return null;
	}

	/**
	 * Returns the first player of that host, so with host id 0 the host of the server.
	 */
	NetPlayerInfo GetPlayerInfoByOwnerHostId( int nHostId )
	{
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetPlayerInfoAt( i ).m_nOwnerHostId == nHostId )
				return GetPlayerInfoAt( i );
		}
		return null;
	}

	NetPlayerInfo GetPlayerInfoByDriver( RaceDriver cDriver )
	{
		if( cDriver == null )
			return null;
		// The driver is matched through its net id against each player's m_nDriverNetId; the first
		// match wins.
		int nDriverId = cDriver.GetNetId();
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetPlayerInfoAt( i ).m_nDriverNetId == nDriverId )
				return GetPlayerInfoAt( i );
		}
		return null;
	}

	/**
	 * Counts only players whose state is exactly _READY, not those racing or finished.
	 */
	int GetReadyPlayersCnt()
	{
		int nReady = 0;
		for( int i = 0; i < GetSize(); i++ )
		{
			if( GetPlayerInfoAt( i ).IsReady() )
				nReady++;
		}
		return nReady;
	}
}
