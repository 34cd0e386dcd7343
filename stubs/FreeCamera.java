// Stand-in for the absent native engine: FreeCamera.
public class FreeCamera extends Camera
{
	public MeshObject target;

	void EnableLaser(Module p0)
	{
	}

	static void GetInfoSpritesModule()
	{
	}
}
