// Stand-in for the absent native engine: Precache, the mesh precache.
public class Precache
{
	public static void Flush()
	{
	}

	public static void DumpMeshes()
	{
	}
}
