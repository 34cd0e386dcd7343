/**
 * Damage kind an Actor takes; _ALL lets every kind through.
 */
public class EnumDamageType extends Enum
{
	EnumDamageType( int v )
	{
		super(v);
	}

	public static int _ALL = 0;
	public static int _COLLISION = 1;
	public static int _EXPLOSION = 2;

	public String toString()
	{
		if( nValue == _ALL )
			return "ALL";
		if( nValue == _COLLISION )
			return "COLLISION";
		if( nValue == _EXPLOSION )
			return "EXPLOSION";

		return "???";
	}
}
