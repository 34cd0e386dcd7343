/**
 * How a TriggerObject is executed (see TriggerObject.GetTriggerExecutionMode).
 */
public class EnumExecuteMode extends Enum
{
	EnumExecuteMode( int v )
	{
		super(v);
	}

	public static int _NORMAL = 0;
	public static int _REMOTE = 1;

	public String toString()
	{
		if( nValue == _NORMAL )
			return "NORMAL";
		if( nValue == _REMOTE )
			return "REMOTE";

		return "???";
	}
}
