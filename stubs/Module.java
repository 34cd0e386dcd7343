// Stand-in for the absent native engine: Module.
public class Module extends GameObject
{
	public static Fonts fonts;
	public boolean m_bODEClutchingEnabled;
	public boolean m_bRainEnabled;
	public int m_iRainDropsNumber;
	public static TextureManager ms_TextureManager;

	void Activate()
	{
	}

	void ActivateView(int p0)
	{
	}

	void AddControlObject(ControlObject p0)
	{
	}

	int AddView(String p0, Camera p1, float p2, float p3, float p4, float p5)
	{
		return 0;
	}

	void BreakInputProcessing()
	{
	}

	static void ClearExpressionVarMan()
	{
	}

	GameObject CreateObjectNet(String p0, int p1)
	{
		return null;
	}

	void Deactivate()
	{
	}

	void DeactivateView(int p0)
	{
	}

	void EnableDefaultLight(boolean p0)
	{
	}

	void EnableViewUnderwaterEffects(int p0, boolean p1)
	{
	}

	void FXDeleteAll()
	{
	}

	float FogGetFar()
	{
		return 0.0f;
	}

	float FogGetNear()
	{
		return 0.0f;
	}

	int FogGetType()
	{
		return 0;
	}

	void FogSetColor(int p0, int p1, int p2)
	{
	}

	void ForceClearView(int p0, boolean p1)
	{
	}

	void ForceClearViewIndependent(int p0, boolean p1, boolean p2)
	{
	}

	void ForceRender()
	{
	}

	Camera GetActiveCamera()
	{
		return null;
	}

	Vector GetCameraForward()
	{
		return null;
	}

	Vector GetCameraPosition()
	{
		return null;
	}

	Cursor GetCursor()
	{
		return null;
	}

	int GetMainActiveView()
	{
		return 0;
	}

	float GetObjectsVisibilityRangeBlend()
	{
		return 0.0f;
	}

	float GetObjectsVisibilityRangeFade()
	{
		return 0.0f;
	}

	long GetPlayingWavePos(int p0)
	{
		return 0;
	}

	int GetTerrainMapValue(int p0, float p1, float p2)
	{
		return 0;
	}

	void GetTerrainSize()
	{
	}

	static int GetTimeNow()
	{
		return 0;
	}

	float GetTreesVisibilityBlendRange()
	{
		return 0.0f;
	}

	float GetTreesVisibilityRange()
	{
		return 0.0f;
	}

	Camera GetViewCamera(int p0)
	{
		return null;
	}

	int GetWaterLevel()
	{
		return 0;
	}

	void InitFXSystem()
	{
	}

	void InitGrid(float p0, float p1, float p2)
	{
	}

	void InitODE()
	{
	}

	void InitRainManager()
	{
	}

	int InitTerrainMap(String p0)
	{
		return 0;
	}

	void InitWater(String p0, Vector p1, Vector p2, int p3)
	{
	}

	boolean IsAnyViewActive()
	{
		return false;
	}

	boolean IsNetModule()
	{
		return false;
	}

	boolean IsTimerFreezed()
	{
		return false;
	}

	boolean IsWavePlaying(int p0)
	{
		return false;
	}

	void ListenerOnViewActive(int p0, boolean p1)
	{
	}

	static void LoadExpressionVarMan(FileChunk p0)
	{
	}

	void LoadObjectsSelection(Object p0)
	{
	}

	void MuteAllSounds()
	{
	}

	boolean PlayMovie(Movie p0)
	{
		return false;
	}

	void PlayMovie(String p0, boolean p1, boolean p2)
	{
	}

	int PlayWave(String p0, boolean p1)
	{
		return 0;
	}

	void ProfileBeginEndDumpMode()
	{
	}

	void RegisterRainObserver(Camera p0, float p1, float p2)
	{
	}

	void RemoveControlObject(ControlObject p0)
	{
	}

	void RemoveTerrainMap(int p0)
	{
	}

	void RemoveView(int p0)
	{
	}

	static void SaveExpressionVarMan(FileChunk p0)
	{
	}

	void SetGrassVisMul(float p0)
	{
	}

	void SetObjectsVisibilityRange(float p0, float p1)
	{
	}

	void SetPhUpdateGranularity(float p0)
	{
	}

	void SetRenderFlag(boolean p0)
	{
	}

	void SetRenderGrass(boolean p0)
	{
	}

	void SetTreesVisibilityRange(float p0, float p1)
	{
	}

	void SetViewCamera(int p0, Camera p1)
	{
	}

	void SetWaterLevel(float p0)
	{
	}

	void SetWaterObjectsLOD(int p0)
	{
	}

	void ShowSprites(boolean p0)
	{
	}

	void SkyExcludeFromRaytrace(MeshObject p0)
	{
	}

	void SkySunEnable(boolean p0)
	{
	}

	void SpriteClearColor(float p0, float p1, float p2)
	{
	}

	void SpriteClearScreen(boolean p0)
	{
	}

	void StopMovie()
	{
	}

	void TimerStart()
	{
	}

	void TimerStop()
	{
	}

	void TriggerExecuted(GameObject p0, GameObject p1)
	{
	}

	void UnMuteAllSounds()
	{
	}

	void UnPauseWave(int p0)
	{
	}

	void ViewRenderGrass(int p0, boolean p1)
	{
	}

	void ViewRenderSky(int p0, boolean p1)
	{
	}

	void ViewRenderTrees(int p0, boolean p1)
	{
	}

	void ViewRenderWater(int p0, boolean p1)
	{
	}
}
