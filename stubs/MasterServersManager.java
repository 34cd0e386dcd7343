// Stand-in for the absent native engine: MasterServersManager, the list of master servers.
public class MasterServersManager
{
	public static void Init()
	{
	}
}
