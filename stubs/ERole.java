// Stand-in for the absent native engine: ERole, the names of network roles (Role 4 = authority).
public class ERole
{
	static final String[] ROLE_NAMES = { "ROLE_None", "ROLE_DumbProxy", "ROLE_SimulatedProxy", "ROLE_AutonomousProxy", "ROLE_Authority" };

	public static String GetFlagName(int nRole)
	{
		if (nRole >= 0 && nRole < ROLE_NAMES.length)
			return ROLE_NAMES[nRole];
		return "ROLE_" + nRole;
	}
}
