/**
 * Version numbers of the network game (NetGameVersion.GetCurrent) and their short names.
 */
public class ENetGameVersion
{
	static final int		_DEMO				=		900;

	/**
	 * The demo is "Demo"; any other version reads as major.minor, for example 10000 as "1.0" and
	 * 10100 as "1.1".
	 */
	static String GetShortName( int nVersion )
	{
		if( nVersion == _DEMO )
			return "Demo";
		return String.valueOf( nVersion / 10000 ) + "." + String.valueOf( ( nVersion / 100 ) % 100 );
	}
}
