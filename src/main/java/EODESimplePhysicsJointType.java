/**
 * Joint kind of an ActorSimplePhysics object: how its body is held to the world.
 */
public class EODESimplePhysicsJointType extends Enum
{
	EODESimplePhysicsJointType( int v )
	{
		super(v);
	}

	public static int NONE = 0;
	public static int DIGIN = 1;
	public static int HINGE = 2;
	public static int BALL = 3;
	public static int SLIDER = 4;
	public static int FIXED = 5;

	public String toString()
	{
		if( nValue == NONE )
			return "NONE";
		if( nValue == DIGIN )
			return "DIGIN";
		if( nValue == HINGE )
			return "HINGE";
		if( nValue == BALL )
			return "BALL";
		if( nValue == SLIDER )
			return "SLIDER";
		if( nValue == FIXED )
			return "FIXED";

		return "???";
	}
}
