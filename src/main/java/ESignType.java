/**
 * Road sign shown at a TrackPoint.
 */
public class ESignType extends Enum
{
	/**
	 * Package-private; the raw int value is handed unchanged to the Enum base constructor.
	 */
	ESignType( int v )
	{
		super(v);
	}

	public static int NONE = 0;
	public static int LEFT = 1;
	public static int RIGHT = 2;
	public static int HAIRPIN_LEFT = 3;
	public static int HAIRPIN_RIGHT = 4;
	public static int CAUTION = 5;

	/**
	 * Tests nValue against NONE through CAUTION (0 to 5) one by one; a value outside that range,
	 * such as 6, returns "???".
	 */
	public String toString()
	{
		if( nValue == NONE )
			return "NONE";
		if( nValue == LEFT )
			return "LEFT";
		if( nValue == RIGHT )
			return "RIGHT";
		if( nValue == HAIRPIN_LEFT )
			return "HAIRPIN_LEFT";
		if( nValue == HAIRPIN_RIGHT )
			return "HAIRPIN_RIGHT";
		if( nValue == CAUTION )
			return "CAUTION";

		return "???";
	}
}
