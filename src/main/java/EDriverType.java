/**
 * Who drives a car of the race: 0 a player, 1 the AI, 2 a fake opponent that only has times (a
 * stored best run), 3 a ghost replaying a recorded run.
 */
public class EDriverType extends Enum
{
	EDriverType(int v)
	{
		super(v);
	}
}
