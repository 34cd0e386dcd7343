// Stand-in for the absent native engine: the world services of a module: terrain, water, fog, sky, visibility, rain, movies, waves and render switches.
public abstract class ModuleWorld extends GameObject
{
	public boolean m_bODEClutchingEnabled;
	public boolean m_bRainEnabled;
	public int m_iRainDropsNumber;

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

	Vector GetCameraForward()
	{
		return null;
	}

	Vector GetCameraPosition()
	{
		return null;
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

	float GetTreesVisibilityBlendRange()
	{
		return 0.0f;
	}

	float GetTreesVisibilityRange()
	{
		return 0.0f;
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

	boolean IsWavePlaying(int p0)
	{
		return false;
	}

	void ListenerOnViewActive(int p0, boolean p1)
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

	void RemoveTerrainMap(int p0)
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

	void SetWaterLevel(float p0)
	{
	}

	void SetWaterObjectsLOD(int p0)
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
