// Stand-in for the absent native engine: ESurfaceID, the physics surface ids of geoms.
public class ESurfaceID
{
	public static String GetString(int nSurfaceID)
	{
		return "SurfaceID_" + nSurfaceID;
	}
}
