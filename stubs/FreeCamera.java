// Stand-in for the absent native engine: FreeCamera, the free camera of the screenshot mode.
public class FreeCamera extends Camera
{
	public MeshObject target;

	static FreeCamera ms_cLastCamera = null;
	static Module ms_cInfoSpritesModule = null;

	public FreeCamera()
	{
		ms_cLastCamera = this;
	}

	/**
	 * The module that carries the information sprites of the screenshot mode, made on first use.
	 */
	static Module GetInfoSpritesModule()
	{
		if (ms_cInfoSpritesModule == null && ms_cLastCamera != null)
		{
			ms_cInfoSpritesModule = (Module)ms_cLastCamera.CreateObject("Module");
			if (ms_cInfoSpritesModule != null)
				ms_cInfoSpritesModule.Activate();
		}
		return ms_cInfoSpritesModule;
	}

	void EnableLaser(Module cModule)
	{
	}
}
