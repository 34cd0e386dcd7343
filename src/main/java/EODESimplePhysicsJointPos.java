/**
 * Where on an ActorSimplePhysics object its joint sits.
 */
public class EODESimplePhysicsJointPos extends Enum
{
	/**
	 * Package-private, so only code in the same package constructs a position; the raw int goes
	 * straight to the Enum base.
	 */
	EODESimplePhysicsJointPos( int v )
	{
		super(v);
	}

	public static int MESH_BASE = 0;
	public static int CENTER = 1;
	public static int FRONT = 2;
	public static int BACK = 3;
	public static int TOP = 4;
	public static int BOTTOM = 5;
	public static int LEFT = 6;
	public static int RIGHT = 7;

	/**
	 * Compares nValue with MESH_BASE through RIGHT (0 to 7) in turn and returns the constant's own
	 * name; anything else, e.g. 8 or -1, falls through to "???".
	 */
	public String toString()
	{
		if( nValue == MESH_BASE )
			return "MESH_BASE";
		if( nValue == CENTER )
			return "CENTER";
		if( nValue == FRONT )
			return "FRONT";
		if( nValue == BACK )
			return "BACK";
		if( nValue == TOP )
			return "TOP";
		if( nValue == BOTTOM )
			return "BOTTOM";
		if( nValue == LEFT )
			return "LEFT";
		if( nValue == RIGHT )
			return "RIGHT";

		return "???";
	}
}
