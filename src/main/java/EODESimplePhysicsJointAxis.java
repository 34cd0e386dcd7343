/**
 * Axis of an ActorSimplePhysics hinge or slider joint, in the object's own frame.
 */
public class EODESimplePhysicsJointAxis extends Enum
{
	EODESimplePhysicsJointAxis( int v )
	{
		super(v);
	}

	public static int X = 0;
	public static int Y = 1;
	public static int Z = 2;

	public String toString()
	{
		if( nValue == X )
			return "X";
		if( nValue == Y )
			return "Y";
		if( nValue == Z )
			return "Z";

		return "???";
	}
}
