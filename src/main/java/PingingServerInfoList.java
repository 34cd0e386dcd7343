/**
 * The servers the browser pings one after another: each is pinged until it answers, at most
 * _MAX_TRIES times, _RETRY_TIME seconds apart.
 */
public class PingingServerInfoList
{
	static final int	_MAX_TRIES = 3;
	static final float	_RETRY_TIME = 1.0f;

	java.util.Vector	m_vServers = new java.util.Vector();

	void Add( PingingServerInfo cServer )
	{
		for( int i = 0; i < m_vServers.size(); i++ )
		{
			PingingServerInfo cOld = (PingingServerInfo)m_vServers.elementAt( i );
			if( cOld.m_nPort == cServer.m_nPort && cOld.m_sAddress.equals( cServer.m_sAddress ) )
				return;
		}
		m_vServers.addElement( cServer );
	}

	void Clear()
	{
		m_vServers.removeAllElements();
	}

	/**
	 * Every server is to be pinged again.
	 */
	void Reset()
	{
		for( int i = 0; i < m_vServers.size(); i++ )
		{
			PingingServerInfo cServer = (PingingServerInfo)m_vServers.elementAt( i );
			cServer.m_nTries = 0;
			cServer.m_bAnswered = false;
		}
	}

	/**
	 * The next server to ping now, null when every one left is waiting for its answer.
	 */
	PingingServerInfo GetNextServer()
	{
		float fNow = GameObject.GetAbsoluteTime();
		for( int i = 0; i < m_vServers.size(); i++ )
		{
			PingingServerInfo cServer = (PingingServerInfo)m_vServers.elementAt( i );
			if( cServer.m_bAnswered || cServer.m_nTries >= _MAX_TRIES )
				continue;
			if( cServer.m_nTries > 0 && fNow - cServer.m_fLastPingTime < _RETRY_TIME )
				continue;
			cServer.m_nTries++;
			cServer.m_fLastPingTime = fNow;
			return cServer;
		}
		return null;
	}

	boolean AreServersToPing()
	{
		for( int i = 0; i < m_vServers.size(); i++ )
		{
			PingingServerInfo cServer = (PingingServerInfo)m_vServers.elementAt( i );
			if( !cServer.m_bAnswered && cServer.m_nTries < _MAX_TRIES )
				return true;
		}
		return false;
	}

	void ReceivedServerParams( String sAddress, int nPort )
	{
		for( int i = 0; i < m_vServers.size(); i++ )
		{
			PingingServerInfo cServer = (PingingServerInfo)m_vServers.elementAt( i );
			if( cServer.m_nPort == nPort && NetTools.GetHostAddress( cServer.m_sAddress ).equals( NetTools.GetHostAddress( sAddress ) ) )
				cServer.m_bAnswered = true;
		}
	}
}
