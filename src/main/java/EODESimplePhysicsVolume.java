/**
 * Enum wrapper naming the shapes of a simple physics volume. The inherited nValue is matched in
 * toString against the static ids 0 to 12.
 */
public class EODESimplePhysicsVolume extends Enum
{
	EODESimplePhysicsVolume( int v )
	{
		super(v);
	}
	
	public static int SPHERE = 0;
public static int BOX = 1;
public static int CAPSULE = 2;
public static int CYLINDER = 3;
public static int CONE = 4;
public static int UPTURNED_T = 5;
public static int UPTURNED_V_EQUALLY = 6;
public static int UPTURNED_V_NONEQUALLY = 7;
public static int SIGN_NORMAL = 8;
public static int SIGN_SMALL = 9;
public static int AUTOBAHN_LAMP = 10;
public static int DAM = 11;
public static int ELECTRIC_POLE = 12;

/**
 * Each id prints as its own name, except SIGN_NORMAL and SIGN_SMALL, which print as SIGN_1_3 and
 * SIGN_1_2. Any other value gives ???.
 */
public String toString()
{
	if( nValue == SPHERE )
		return "SPHERE";
	if( nValue == BOX )
		return "BOX";
	if( nValue == CAPSULE )
		return "CAPSULE";
	if( nValue == CYLINDER )
		return "CYLINDER";
	if( nValue == CONE )
		return "CONE";
	if( nValue == UPTURNED_T )
		return "UPTURNED_T";
	if( nValue == UPTURNED_V_EQUALLY )
		return "UPTURNED_V_EQUALLY";
	if( nValue == UPTURNED_V_NONEQUALLY )
		return "UPTURNED_V_NONEQUALLY";
	if( nValue == SIGN_NORMAL )
		return "SIGN_1_3";
	if( nValue == SIGN_SMALL )
		return "SIGN_1_2";
	if( nValue == AUTOBAHN_LAMP )
		return "AUTOBAHN_LAMP";
	if( nValue == DAM )
		return "DAM";
	if( nValue == ELECTRIC_POLE )
		return "ELECTRIC_POLE";
	
	return "???";
}

}
