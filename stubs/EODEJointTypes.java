// Stand-in for the absent native engine: EODEJointTypes, the joint type codes of the physics.
public class EODEJointTypes
{
	public static final int BALL = 1;
	public static final int HINGE = 2;
	public static final int SLIDER = 3;
	public static final int CONTACT = 4;
	public static final int UNIVERSAL = 5;
	public static final int HINGE2 = 6;
	public static final int FIXED = 7;

	static final String[] NAMES = { "Ball", "Hinge", "Slider", "Contact", "Universal", "Hinge2", "Fixed" };

	/**
	 * The code of a joint type name (any case); 0 for an unknown name.
	 */
	public static int GetType(String sName)
	{
		for (int i = 0; sName != null && i < NAMES.length; i++)
		{
			if (NAMES[i].equalsIgnoreCase(sName))
				return i + 1;
		}
		return 0;
	}
}
