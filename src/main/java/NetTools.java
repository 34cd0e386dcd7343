/**
 * Addresses and texts of the network game.
 */
public class NetTools
{
	static boolean IsStringValid( String sText )
	{
		return sText != null && sText.length() > 0;
	}

	/**
	 * Puts sValue in place of the first "%s" of sTemplate, or after it when it has none.
	 */
	static String MixString( String sTemplate, String sValue )
	{
		if( sTemplate == null )
			return sValue;
		int nPos = sTemplate.indexOf( "%s" );
		if( nPos < 0 )
			return sTemplate + " " + sValue;
		return sTemplate.substring( 0, nPos ) + sValue + sTemplate.substring( nPos + 2 );
	}

	/**
	 * An IPv4 address given as an int, first byte highest, for example 0x7f000001 as "127.0.0.1".
	 */
	static String IP2String( int nAddress )
	{
		return ( ( nAddress >>> 24 ) & 0xff ) + "." + ( ( nAddress >>> 16 ) & 0xff ) + "." + ( ( nAddress >>> 8 ) & 0xff ) + "." + ( nAddress & 0xff );
	}

	/**
	 * "host:port" gives "host"; an address without a port is returned whole.
	 */
	static String GetAddressFromFullAddress( String sFullAddress )
	{
		int nPos = sFullAddress.lastIndexOf( ':' );
		if( nPos < 0 )
			return sFullAddress.trim();
		return sFullAddress.substring( 0, nPos ).trim();
	}

	/**
	 * "host:port" gives the port; -1 when there is none or it is no number.
	 */
	static int GetPortFromFullAddress( String sFullAddress )
	{
		int nPos = sFullAddress.lastIndexOf( ':' );
		if( nPos < 0 )
			return -1;
		try
		{
			return Integer.parseInt( sFullAddress.substring( nPos + 1 ).trim() );
		}
		catch( NumberFormatException e )
		{
			return -1;
		}
	}

	/**
	 * The numbers of an IPv4 address, null when sAddress is no such address.
	 */
	static int[] ParseIP( String sAddress )
	{
		String[] aParts = sAddress.trim().split( "\\." );
		if( aParts.length != 4 )
			return null;
		int[] aIP = new int[4];
		try
		{
			for( int i = 0; i < 4; i++ )
			{
				aIP[i] = Integer.parseInt( aParts[i] );
				if( aIP[i] < 0 || aIP[i] > 255 )
					return null;
			}
		}
		catch( NumberFormatException e )
		{
			return null;
		}
		return aIP;
	}

	/**
	 * False for this machine and the private and link-local ranges of a LAN; any other address,
	 * and any host name but "localhost", is on the internet.
	 */
	static boolean IsInternetAddress( String sAddress )
	{
		if( sAddress == null || sAddress.equalsIgnoreCase( "localhost" ) )
			return false;
		int[] aIP = ParseIP( sAddress );
		if( aIP == null )
			return true;
		if( aIP[0] == 127 || aIP[0] == 10 )
			return false;
		if( aIP[0] == 172 && aIP[1] >= 16 && aIP[1] <= 31 )
			return false;
		if( aIP[0] == 192 && aIP[1] == 168 )
			return false;
		if( aIP[0] == 169 && aIP[1] == 254 )
			return false;
		return true;
	}

	/**
	 * The numeric form of an address: "localhost" is 127.0.0.1, other names are looked up; an
	 * address that cannot be resolved is returned as it is.
	 */
	static String GetHostAddress( String sAddress )
	{
		if( sAddress == null )
			return null;
		if( sAddress.equalsIgnoreCase( "localhost" ) )
			return "127.0.0.1";
		if( ParseIP( sAddress ) != null )
			return sAddress.trim();
		try
		{
			return java.net.InetAddress.getByName( sAddress ).getHostAddress();
		}
		catch( java.net.UnknownHostException e )
		{
			return sAddress;
		}
	}
}
