/**
 * Who drives a car of the race: a player, the AI, a fake opponent that only has times, or a
 * ghost replaying a recorded run.
 */
public class EDriverType extends Enum
{
	public static final int HUMAN	= 0;
	public static final int AI		= 1;
	public static final int FAKE	= 2;
	public static final int GHOST	= 3;

	EDriverType(int v)
	{
		super(v);
	}
}
