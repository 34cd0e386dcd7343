/**
 * A server the browser pings for its parameters, with the state of the pinging.
 */
public class PingingServerInfo
{
	String		m_sAddress = null;
	int			m_nPort = 0;
	int			m_nTries = 0;
	float		m_fLastPingTime = 0.0f;
	boolean		m_bAnswered = false;

	PingingServerInfo( String sAddress, int nPort )
	{
		m_sAddress = sAddress;
		m_nPort = nPort;
	}

	/**
	 * nAddress is an IPv4 address, first byte highest (MasterClient.GetServerAddress).
	 */
	PingingServerInfo( int nAddress, int nPort )
	{
		this( NetTools.IP2String( nAddress ), nPort );
	}

	/**
	 * A usable address and port: not 0.0.0.0, not a broadcast address, port 1..65535.
	 */
	boolean Verify()
	{
		if( m_nPort <= 0 || m_nPort > 65535 || !NetTools.IsStringValid( m_sAddress ) )
			return false;
		int[] aIP = NetTools.ParseIP( m_sAddress );
		if( aIP == null )
			return true;
		return aIP[0] != 0 && aIP[3] != 255;
	}

	public String toString()
	{
		return m_sAddress + ":" + m_nPort;
	}
}
