// Stand-in for the absent native engine: ERole, the names of network roles.
public class ERole
{
	public static String GetFlagName(int nRole)
	{
		return null;
	}
}
