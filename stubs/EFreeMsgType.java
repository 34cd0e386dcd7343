// Stand-in for the absent native engine: EFreeMsgType, the types of free network messages.
public class EFreeMsgType
{
	public static final int _HOST = 1;
}
