import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;

// Stand-in for the absent native engine: the world, physics clock, video and audio settings, sound and FX services of every object.
// The terrain is flat at height 0, nothing is drawn or played, sounds, waves and FX get ids.
public abstract class GameObjectWorld extends GameObjectFiles
{
	//////////////////////////////////////////////////////////////////////
	// Engine hooks of the object system
	//////////////////////////////////////////////////////////////////////

	/**
	 * Engine part of InitObject, before OnCreate (a mesh loads its mesh here).
	 */
	void EngineInit()
	{
	}

	/**
	 * Engine part of delete, after OnDestroy (a mesh releases its physics and animations here).
	 */
	void EngineDestroy()
	{
	}

	/**
	 * The next free engine id. Sounds, waves, FX, bodies, geoms and joints share it, so 0 never
	 * names anything.
	 */
	static int ms_nNextEngineID = 1;

	static int NewEngineID()
	{
		return ms_nNextEngineID++;
	}

	//////////////////////////////////////////////////////////////////////
	// Physics clock and step
	//////////////////////////////////////////////////////////////////////

	/** The physics clock of objects of no module; each module keeps its own (Module). */
	static float ms_fODETime = 0.0f;
	static float ms_fODEStepSize = 1.0f / 30.0f;

	/**
	 * One fixed physics step, called by the frame loop: OnODEPreStep of every live mesh with
	 * physics, the integration of its bodies under gravity against the flat ground, then
	 * OnODEPostUpdate and OnPhysicsUpdate. Mesh animations advance by the same step.
	 */
	static void EngineStepPhysics(float fStep)
	{
		ms_fODEStepSize = fStep;
		MeshObject.StepWorld(fStep);
	}

	/**
	 * The physics clock of the object's module (a menu that resets its clock leaves the race's
	 * as it was).
	 */
	float ODE_GetCurrentTime()
	{
		Module cModule = ((GameObject)this).GetModule();
		return (cModule != null) ? cModule.m_fEngineODETime : ms_fODETime;
	}

	void ODE_SetCurrentTime(float fTime)
	{
		Module cModule = ((GameObject)this).GetModule();
		if (cModule != null)
			cModule.m_fEngineODETime = fTime;
		else
			ms_fODETime = fTime;
	}

	//////////////////////////////////////////////////////////////////////
	// World: flat terrain at height 0, no water, nothing to hit
	//////////////////////////////////////////////////////////////////////

	static final float TERRAIN_SIZE_X = 200000.0f;
	static final float TERRAIN_SIZE_Y = 20000.0f;
	static final float TERRAIN_SIZE_Z = 200000.0f;

	float TerrainHeight(float fX, float fZ)
	{
		return 0.0f;
	}

	static boolean IsOnTerrain(float fX, float fZ)
	{
		return fX >= 0.0f && fZ >= 0.0f && fX <= TERRAIN_SIZE_X && fZ <= TERRAIN_SIZE_Z;
	}

	/**
	 * Terrain type 1 on the terrain, -1 off it.
	 */
	int GetTerrainType(float fX, float fZ)
	{
		return IsOnTerrain(fX, fZ) ? 1 : -1;
	}

	Vector GetTerrainSize()
	{
		return new Vector(TERRAIN_SIZE_X, TERRAIN_SIZE_Y, TERRAIN_SIZE_Z);
	}

	Collision TraceForCollision(Vector vFrom, Vector vTo, GameObject cIgnore)
	{
		return null;
	}

	void DisableTrees()
	{
	}

	/**
	 * Maps are engine scenes and are not part of the game: every map loads as the blank
	 * placeholder scene, an empty TrackModule with no placed objects.
	 */
	Module LoadModule(String sMapPath)
	{
		GameObject.CrashLogInfo("[LoadModule] " + sMapPath + " loads as the blank placeholder scene\n");
		Module cModule = (Module)GameObject.EngineNew("TrackModule", null);
		if (cModule == null)
			return null;
		GameObjectNet.NetMapObjectLoaded(cModule);
		cModule.InitObject();
		return cModule;
	}

	/**
	 * Rotates vVector by fAngle degrees around vAxis (right-handed).
	 */
	static void RotateVector(Vector vVector, float fAngle, Vector vAxis, Vector vResult)
	{
		Vector vK = new Vector(vAxis);
		vK.Normalize();
		double dAngle = Math.toRadians(fAngle);
		float fCos = (float)Math.cos(dAngle);
		float fSin = (float)Math.sin(dAngle);
		float fDot = vK.Dot(vVector) * (1.0f - fCos);
		float fX = vVector.fX * fCos + (vK.fY * vVector.fZ - vK.fZ * vVector.fY) * fSin + vK.fX * fDot;
		float fY = vVector.fY * fCos + (vK.fZ * vVector.fX - vK.fX * vVector.fZ) * fSin + vK.fY * fDot;
		float fZ = vVector.fZ * fCos + (vK.fX * vVector.fY - vK.fY * vVector.fX) * fSin + vK.fZ * fDot;
		vResult.Set(fX, fY, fZ);
	}

	static Vector RotateVector(Vector vVector, float fAngle, Vector vAxis)
	{
		Vector vResult = new Vector();
		RotateVector(vVector, fAngle, vAxis, vResult);
		return vResult;
	}

	//////////////////////////////////////////////////////////////////////
	// Materials: a stable id per material name, nothing is loaded
	//////////////////////////////////////////////////////////////////////

	static Hashtable ms_aMaterials = new Hashtable();

	int MaterialGetID(String sMaterial)
	{
		String sKey = sMaterial == null ? "" : sMaterial.replace('\\', '/').toLowerCase();
		Integer cID = (Integer)ms_aMaterials.get(sKey);
		if (cID == null)
		{
			cID = Integer.valueOf(ms_aMaterials.size() + 1);
			ms_aMaterials.put(sKey, cID);
		}
		return cID.intValue();
	}

	int MaterialLoad(String sMaterial)
	{
		return MaterialGetID(sMaterial);
	}

	void MaterialFree(int nMaterial)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Video and audio settings, kept in data/videosettings.scr and data/audiosettings.scr
	//////////////////////////////////////////////////////////////////////

	static final String VIDEO_SETTINGS_FILE = "data/videosettings.scr";
	static final String AUDIO_SETTINGS_FILE = "data/audiosettings.scr";

	static final String[] VIDEO_SETTINGS = { "ResolutionMode", "BPP", "TextureBPP", "FSAA", "Gamma",
		"Fullscreen", "TextureQuality", "TextureFiltering", "EnvMapQuality", "MaterialQuality",
		"WaterQuality", "Shadows", "FXQuality", "LowestDisplayFreq", "SafeMode" };
	static final int[] VIDEO_DEFAULTS = { 1, 32, 32, 0, 10, 1, 5, 129, 2, 3, 2, 1, 2, 0, 0 };

	static final String[] AUDIO_SETTINGS = { "AudioAPI", "MixFrequency", "Channels", "3DQuality",
		"EAX", "Software", "FXesDisabled", "FXVolume", "WaveVolume", "CDVolume", "SpeechVolume" };
	static final int[] AUDIO_DEFAULTS = { 0, 44100, 32, 1, 0, 0, 0, 8, 5, 5, 8 };

	/**
	 * The resolution modes, width and height in turn.
	 */
	static final int[] RESOLUTIONS = { 640, 480, 800, 600, 1024, 768, 1152, 864, 1280, 960, 1280, 1024, 1600, 1200 };

	static Hashtable ms_aSettings = new Hashtable();

	static
	{
		for (int i = 0; i < VIDEO_SETTINGS.length; i++)
			SetSetting(VIDEO_SETTINGS[i], VIDEO_DEFAULTS[i]);
		for (int i = 0; i < AUDIO_SETTINGS.length; i++)
			SetSetting(AUDIO_SETTINGS[i], AUDIO_DEFAULTS[i]);
		LoadSettings(VIDEO_SETTINGS_FILE, VIDEO_SETTINGS);
		LoadSettings(AUDIO_SETTINGS_FILE, AUDIO_SETTINGS);
	}

	static int GetSetting(String sName)
	{
		return ((Integer)ms_aSettings.get(sName)).intValue();
	}

	static void SetSetting(String sName, int nValue)
	{
		ms_aSettings.put(sName, Integer.valueOf(nValue));
	}

	static void SetSetting(String sName, boolean bValue)
	{
		SetSetting(sName, bValue ? 1 : 0);
	}

	static boolean IsSettingOn(String sName)
	{
		return GetSetting(sName) != 0;
	}

	/**
	 * Reads the Name(value) lines of aNames back; other lines are skipped.
	 */
	static void LoadSettings(String sPath, String[] aNames)
	{
		ParseKeyword cRoot = ParseFile(sPath);
		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			for (int i = 0; i < aNames.length; i++)
			{
				if (cKey.Equals(aNames[i]))
					SetSetting(aNames[i], cKey.GetIParam(0));
			}
		}
		if (cRoot != null)
			cRoot.delete();
	}

	static void SaveSettings(String sPath, String sDefaultPath, String[] aNames)
	{
		if (sPath == null || sPath.length() == 0)
			sPath = sDefaultPath;
		try
		{
			Writer cOut = new OutputStreamWriter(new FileOutputStream(ResolvePathForWrite(sPath)), "UTF-8");
			for (int i = 0; i < aNames.length; i++)
				cOut.write(aNames[i] + "(" + GetSetting(aNames[i]) + ")\n");
			cOut.close();
		}
		catch (IOException e)
		{
			GameObject.CrashLogError("[SaveSettings] cannot write " + sPath + ": " + e + "\n");
		}
	}

	static void ApplyVideoSettings()
	{
		SaveVideoSettings("");
	}

	static void ApplyAudioSettings()
	{
		SaveAudioSettings("");
	}

	static void SaveVideoSettings(String sPath)
	{
		SaveSettings(sPath, VIDEO_SETTINGS_FILE, VIDEO_SETTINGS);
	}

	static void SaveAudioSettings(String sPath)
	{
		SaveSettings(sPath, AUDIO_SETTINGS_FILE, AUDIO_SETTINGS);
	}

	/**
	 * The stand-in keeps no input device settings of its own.
	 */
	static void SaveControllerSettings(String sPath)
	{
	}

	static String EnumResolution(int nMode, int nBPP)
	{
		if (nMode < 0 || nMode * 2 >= RESOLUTIONS.length)
			return "";
		return RESOLUTIONS[nMode * 2] + "x" + RESOLUTIONS[nMode * 2 + 1];
	}

	static boolean Is24bppPresent()
	{
		return true;
	}

	static boolean IsFSAAPresentMode(int nMode, int nBPP, boolean bFullscreen, int nSamples)
	{
		return nSamples == 2 || nSamples == 4;
	}

	static void SetResolution(int nWidth, int nHeight)
	{
		for (int i = 0; i * 2 < RESOLUTIONS.length; i++)
		{
			if (RESOLUTIONS[i * 2] == nWidth && RESOLUTIONS[i * 2 + 1] == nHeight)
				SetSetting("ResolutionMode", i);
		}
	}

	static void SetResolutionMode(int nMode, int nBPP)
	{
		if (EnumResolution(nMode, nBPP).length() == 0)
			return;
		SetSetting("ResolutionMode", nMode);
		SetSetting("BPP", nBPP);
	}

	static int GetResolutionMode()
	{
		return GetSetting("ResolutionMode");
	}

	static int GetScreenWidth()
	{
		return (int)RESOLUTIONS[GetResolutionMode() * 2];
	}

	static int GetScreenHeight()
	{
		return (int)RESOLUTIONS[GetResolutionMode() * 2 + 1];
	}

	void SetBPP(int nBPP)
	{
		SetSetting("BPP", nBPP);
	}

	void SetTextureBPP(int nBPP)
	{
		SetSetting("TextureBPP", nBPP);
	}

	static void SetFSAA(int nSamples)
	{
		SetSetting("FSAA", nSamples);
	}

	static void SetGamma(int nGamma)
	{
		SetSetting("Gamma", nGamma);
	}

	static int GetGamma()
	{
		return GetSetting("Gamma");
	}

	static void SetFullscreen(boolean bFullscreen)
	{
		SetSetting("Fullscreen", bFullscreen);
	}

	static boolean GetFullscreen()
	{
		return IsSettingOn("Fullscreen");
	}

	static void SetTextureQuality(int nQuality)
	{
		SetSetting("TextureQuality", nQuality);
	}

	static void SetTextureFiltering(int nFiltering)
	{
		SetSetting("TextureFiltering", nFiltering);
	}

	static int GetTextureFiltering()
	{
		return GetSetting("TextureFiltering");
	}

	static void SetEnvMapQuality(int nQuality)
	{
		SetSetting("EnvMapQuality", nQuality);
	}

	static int GetEnvMapQuality()
	{
		return GetSetting("EnvMapQuality");
	}

	static void SetMaterialQuality(int nQuality)
	{
		SetSetting("MaterialQuality", nQuality);
	}

	static void SetWaterQuality(int nQuality)
	{
		SetSetting("WaterQuality", nQuality);
	}

	static void SetShadows(int nShadows)
	{
		SetSetting("Shadows", nShadows);
	}

	void SetFXQuality(int nQuality)
	{
		SetSetting("FXQuality", nQuality);
	}

	void SetLowestDisplayFreq(boolean bLowest)
	{
		SetSetting("LowestDisplayFreq", bLowest);
	}

	void SetSafeMode(boolean bSafe)
	{
		SetSetting("SafeMode", bSafe);
	}

	void SetAudioAPI(int nAPI)
	{
		SetSetting("AudioAPI", nAPI);
	}

	static void SetAudioMixFrequency(int nFrequency)
	{
		SetSetting("MixFrequency", nFrequency);
	}

	static int GetAudioMixFrequency()
	{
		return GetSetting("MixFrequency");
	}

	static void SetAudioChannels(int nChannels)
	{
		SetSetting("Channels", nChannels);
	}

	static int GetAudioChannels()
	{
		return GetSetting("Channels");
	}

	static void SetAudio3DQuality(int nQuality)
	{
		SetSetting("3DQuality", nQuality);
	}

	static int GetAudio3DQuality()
	{
		return GetSetting("3DQuality");
	}

	static void AudioUseEAX(boolean bUse)
	{
		SetSetting("EAX", bUse);
	}

	static boolean IsAudioUsingEAX()
	{
		return IsSettingOn("EAX");
	}

	static void AudioUseSoftware(boolean bUse)
	{
		SetSetting("Software", bUse);
	}

	static boolean IsAudioUsingSoftware()
	{
		return IsSettingOn("Software");
	}

	static void AudioDisableFXes(boolean bDisable)
	{
		SetSetting("FXesDisabled", bDisable);
	}

	static boolean AreAudioFXesDisabled()
	{
		return IsSettingOn("FXesDisabled");
	}

	static void SetAudioFXVolume(int nVolume)
	{
		SetSetting("FXVolume", nVolume);
	}

	static int GetAudioFXVolume()
	{
		return GetSetting("FXVolume");
	}

	static void SetAudioWaveVolume(int nVolume)
	{
		SetSetting("WaveVolume", nVolume);
	}

	static int GetAudioWaveVolume()
	{
		return GetSetting("WaveVolume");
	}

	void SetAudioCDVolume(int nVolume)
	{
		SetSetting("CDVolume", nVolume);
	}

	static void SetAudioSpeechVolume(int nVolume)
	{
		SetSetting("SpeechVolume", nVolume);
	}

	static int GetAudioSpeechVolume()
	{
		return GetSetting("SpeechVolume");
	}

	static float ms_fDefaultClipNear = 10.0f;
	static float ms_fDefaultClipFar = 100000.0f;

	static void SetDefaultClipping(float fNear, float fFar)
	{
		ms_fDefaultClipNear = fNear;
		ms_fDefaultClipFar = fFar;
	}

	//////////////////////////////////////////////////////////////////////
	// Sound: accepted, nothing is played. A looped wave plays until it is stopped; any other
	// wave has no length and is over at once.
	//////////////////////////////////////////////////////////////////////

	static Hashtable ms_aLoopedWaves = new Hashtable();

	static int StartWave(String sWave, boolean bLooped)
	{
		int nID = NewEngineID();
		if (bLooped)
			ms_aLoopedWaves.put(Integer.valueOf(nID), sWave);
		return nID;
	}

	void StopWave(int nWaveID)
	{
		ms_aLoopedWaves.remove(Integer.valueOf(nWaveID));
	}

	static void PlaySound2D(String sSound, boolean bLooped)
	{
	}

	static void PlaySound3DPos(String sSound, Vector vPos, boolean bLooped)
	{
	}

	static void PlaySound3DPosVolFreq(String sSound, Vector vPos, float fVolume, float fFrequency, boolean bLooped)
	{
	}

	static void SetSoundPosition(int nSoundID, Vector vPos)
	{
	}

	static float GetWaveDuration(String sWave)
	{
		return 0.0f;
	}

	static SoundChannelInfo[] GetSoundChannelState()
	{
		return new SoundChannelInfo[0];
	}

	void LoadSoundTemplates(String sPath)
	{
	}

	void SetDefaultSoundRanges(float fMin, float fMax)
	{
	}

	boolean IsSpeechAvailable()
	{
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// FX definitions, post-processing, force feedback, recording: accepted
	//////////////////////////////////////////////////////////////////////

	static int FXLoadEmiterDef(String sDef)
	{
		return NewEngineID();
	}

	static int FXLoadParticleDef(String sDef)
	{
		return NewEngineID();
	}

	static int FXLoadStandardDef(String sDef)
	{
		return NewEngineID();
	}

	static void FXReleaseEmiterDef(int nDefID)
	{
	}

	static void FXReleaseParticleDef(int nDefID)
	{
	}

	static void PPSetRenderLoop(String sLoop)
	{
	}

	static boolean PPSetSlotEffect(String sSlot, String sEffect)
	{
		return true;
	}

	static void ShadersAddDefine(String sName, String sValue)
	{
	}

	void FFB_SetDisabled(int nDevice, boolean bDisabled)
	{
	}

	void FFB_SetForceScale(float fScale)
	{
	}

	void FFB_SetMaxBumpyRoadForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxConstantForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxDamperForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxDirtRoadForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxFrontalCollisionForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxSideCollisionForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxSpeedForDamper(int nDevice, float fSpeed)
	{
	}

	void FFB_SetMaxSpeedForSpring(int nDevice, float fSpeed)
	{
	}

	void FFB_SetMaxSpringForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetMaxWoodenRoadForce(int nDevice, Object cForce)
	{
	}

	void FFB_SetSlideValues(int nDevice, float fMin, float fMax)
	{
	}

	void StartAVIRecording()
	{
	}

	void StopAVIRecording()
	{
	}
}
