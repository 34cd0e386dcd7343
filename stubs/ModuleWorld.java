import java.util.Hashtable;

// Stand-in for the absent native engine: the world services of a module: terrain, water, fog, sky, visibility, rain, movies, waves and render switches.
// The terrain is flat, there is no water until one is set, a movie ends at once and nothing is drawn.
public abstract class ModuleWorld extends GameObject
{
	public boolean m_bODEClutchingEnabled;
	public boolean m_bRainEnabled;
	public int m_iRainDropsNumber;

	float m_fWaterLevel = -1.0f;

	float m_fObjectsVisibilityBlend = 45000.0f;
	float m_fObjectsVisibilityFade = 50000.0f;
	float m_fTreesVisibilityBlend = 90000.0f;
	float m_fTreesVisibilityRange = 100000.0f;

	int m_nFogType = 0;
	float m_fFogNear = 0.0f;
	float m_fFogFar = 100000.0f;

	/**
	 * Terrain maps by handle; the art is missing, so every map reads as a blank one.
	 */
	Hashtable m_aTerrainMaps = new Hashtable();

	//////////////////////////////////////////////////////////////////////
	// Terrain and water
	//////////////////////////////////////////////////////////////////////

	int InitTerrainMap(String sMap)
	{
		int nMap = NewEngineID();
		m_aTerrainMaps.put(Integer.valueOf(nMap), sMap == null ? "" : sMap);
		return nMap;
	}

	void RemoveTerrainMap(int nMap)
	{
		m_aTerrainMaps.remove(Integer.valueOf(nMap));
	}

	/**
	 * A blank map is full (255) over the whole terrain and empty off it or for an unknown handle.
	 */
	int GetTerrainMapValue(int nMap, float fX, float fZ)
	{
		if (!m_aTerrainMaps.containsKey(Integer.valueOf(nMap)) || !IsOnTerrain(fX, fZ))
			return 0;
		return 255;
	}

	/**
	 * -1 means the module has no water.
	 */
	float GetWaterLevel()
	{
		return m_fWaterLevel;
	}

	void SetWaterLevel(float fLevel)
	{
		m_fWaterLevel = fLevel;
	}

	void InitWater(String sMaterial, Vector vMin, Vector vMax, int nResolution)
	{
	}

	void SetWaterObjectsLOD(int nLOD)
	{
	}

	void InitODE()
	{
	}

	void InitGrid(float fSizeX, float fSizeY, float fSizeZ)
	{
	}

	void SetPhUpdateGranularity(float fGranularity)
	{
	}

	void LoadObjectsSelection(Object cSelection)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Cameras
	//////////////////////////////////////////////////////////////////////

	Vector GetCameraPosition()
	{
		Camera cCamera = ((Module)this).GetActiveCamera();
		Vector vPos = new Vector();
		if (cCamera != null)
			cCamera.GetPosition(vPos);
		return vPos;
	}

	Vector GetCameraForward()
	{
		Camera cCamera = ((Module)this).GetActiveCamera();
		Vector vForward = new Vector(Vector.Forward);
		if (cCamera != null)
			cCamera.GetForwardVector(vForward);
		return vForward;
	}

	//////////////////////////////////////////////////////////////////////
	// Visibility and fog
	//////////////////////////////////////////////////////////////////////

	void SetObjectsVisibilityRange(float fBlend, float fFade)
	{
		m_fObjectsVisibilityBlend = fBlend;
		m_fObjectsVisibilityFade = fFade;
	}

	float GetObjectsVisibilityRangeBlend()
	{
		return m_fObjectsVisibilityBlend;
	}

	float GetObjectsVisibilityRangeFade()
	{
		return m_fObjectsVisibilityFade;
	}

	void SetTreesVisibilityRange(float fBlend, float fRange)
	{
		m_fTreesVisibilityBlend = fBlend;
		m_fTreesVisibilityRange = fRange;
	}

	float GetTreesVisibilityBlendRange()
	{
		return m_fTreesVisibilityBlend;
	}

	float GetTreesVisibilityRange()
	{
		return m_fTreesVisibilityRange;
	}

	int FogGetType()
	{
		return m_nFogType;
	}

	float FogGetNear()
	{
		return m_fFogNear;
	}

	float FogGetFar()
	{
		return m_fFogFar;
	}

	void FogSetColor(int nRed, int nGreen, int nBlue)
	{
	}

	void SetGrassVisMul(float fMul)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Movies: a movie is missing art and ends at once, at the end of the frame
	//////////////////////////////////////////////////////////////////////

	boolean PlayMovie(Movie cMovie)
	{
		CallOnFrameEnd("OnEndMovie");
		return true;
	}

	void PlayMovie(String sMovie, boolean bSkippable, boolean bHideSprites)
	{
		CallOnFrameEnd("OnEndMovie");
	}

	void StopMovie()
	{
	}

	void OnEndMovie()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Waves
	//////////////////////////////////////////////////////////////////////

	int PlayWave(String sWave, boolean bLooped)
	{
		return StartWave(sWave, bLooped);
	}

	boolean IsWavePlaying(int nWaveID)
	{
		return ms_aLoopedWaves.containsKey(Integer.valueOf(nWaveID));
	}

	long GetPlayingWavePos(int nWaveID)
	{
		return 0;
	}

	void UnPauseWave(int nWaveID)
	{
	}

	void MuteAllSounds()
	{
	}

	void UnMuteAllSounds()
	{
	}

	void ListenerOnViewActive(int nView, boolean bActive)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Rain, FX and render switches: accepted, nothing is drawn
	//////////////////////////////////////////////////////////////////////

	void InitRainManager()
	{
	}

	void RegisterRainObserver(Camera cCamera, float fRadius, float fHeight)
	{
	}

	void InitFXSystem()
	{
	}

	void FXDeleteAll()
	{
	}

	void EnableDefaultLight(boolean bEnable)
	{
	}

	void EnableViewUnderwaterEffects(int nView, boolean bEnable)
	{
	}

	void ForceClearView(int nView, boolean bClear)
	{
	}

	void ForceClearViewIndependent(int nView, boolean bClear, boolean bIndependent)
	{
	}

	void ForceRender()
	{
	}

	void ProfileBeginEndDumpMode()
	{
	}

	void SetRenderFlag(boolean bRender)
	{
	}

	void SetRenderGrass(boolean bRender)
	{
	}

	void SkyExcludeFromRaytrace(MeshObject cMesh)
	{
	}

	void SkySunEnable(boolean bEnable)
	{
	}

	void SpriteClearColor(float fRed, float fGreen, float fBlue)
	{
	}

	void SpriteClearScreen(boolean bClear)
	{
	}

	void ViewRenderGrass(int nView, boolean bRender)
	{
	}

	void ViewRenderSky(int nView, boolean bRender)
	{
	}

	void ViewRenderTrees(int nView, boolean bRender)
	{
	}

	void ViewRenderWater(int nView, boolean bRender)
	{
	}

	// Fonts loaded for this module's sprites: id -> face name. Nothing is rasterised.
	Hashtable m_cEngineFonts = new Hashtable();

	boolean LoadFont(String sFontID, String sFace, int nHeight, int nStyle)
	{
		m_cEngineFonts.put(sFontID, sFace);
		return true;
	}

	void ReleaseFont(String sFontID)
	{
		m_cEngineFonts.remove(sFontID);
	}
}
