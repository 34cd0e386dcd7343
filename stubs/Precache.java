// Stand-in for the absent native engine: Precache, the mesh precache; there are no meshes to keep.
public class Precache
{
	public static void Flush()
	{
	}

	public static void DumpMeshes()
	{
	}
}
