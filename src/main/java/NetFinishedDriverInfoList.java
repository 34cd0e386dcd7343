/**
 * The drivers who finished a race, best result first.
 */
public class NetFinishedDriverInfoList
{
	java.util.Vector	m_vDrivers = new java.util.Vector();

	void Add( NetFinishedDriverInfo cInfo )
	{
		m_vDrivers.addElement( cInfo );
	}

	int GetSize()
	{
		return m_vDrivers.size();
	}

	NetFinishedDriverInfo GetAt( int i )
	{
		return (NetFinishedDriverInfo)m_vDrivers.elementAt( i );
	}

	/**
	 * Shortest time first; a result of 0 or less (no time) goes last. Equal results keep their
	 * order.
	 */
	void Sort()
	{
		for( int i = 1; i < m_vDrivers.size(); i++ )
		{
			NetFinishedDriverInfo cInfo = GetAt( i );
			int j = i - 1;
			while( j >= 0 && IsBetter( cInfo, GetAt( j ) ) )
				j--;
			m_vDrivers.removeElementAt( i );
			m_vDrivers.insertElementAt( cInfo, j + 1 );
		}
	}

	static boolean IsBetter( NetFinishedDriverInfo cA, NetFinishedDriverInfo cB )
	{
		if( cA.m_fResult <= 0.0f )
			return false;
		if( cB.m_fResult <= 0.0f )
			return true;
		return cA.m_fResult < cB.m_fResult;
	}

	/**
	 * Gives the drivers their places in list order, 1 for the first.
	 */
	void ApplyPlaces()
	{
		for( int i = 0; i < m_vDrivers.size(); i++ )
			GetAt( i ).m_cDriver.SetPlace( i + 1 );
	}
}
