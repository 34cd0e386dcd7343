/**
 * The car's body. Its mesh is the car itself, so it has no physics object of its own; its damage
 * multiplier is shared by the parts fixed on the body (doors, glass).
 */
public class Body extends CarPart
{
	Body()
	{
	}

	Body(String sID)
	{
		super(sID);
	}
}
