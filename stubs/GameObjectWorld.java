// Stand-in for the absent native engine: the world, physics clock, video and audio settings, sound and FX services of every object.
public abstract class GameObjectWorld extends GameObjectFiles
{

	static void ApplyAudioSettings()
	{
	}

	static void ApplyVideoSettings()
	{
	}

	static boolean AreAudioFXesDisabled()
	{
		return false;
	}

	static void AudioDisableFXes(boolean p0)
	{
	}

	static void AudioUseEAX(boolean p0)
	{
	}

	static void AudioUseSoftware(boolean p0)
	{
	}

	void DisableTrees()
	{
	}

	static String EnumResolution(int p0, int p1)
	{
		return null;
	}

	void FFB_SetDisabled(int p0, boolean p1)
	{
	}

	void FFB_SetForceScale(float p0)
	{
	}

	void FFB_SetMaxBumpyRoadForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxConstantForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxDamperForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxDirtRoadForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxFrontalCollisionForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxSideCollisionForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxSpeedForDamper(int p0, float p1)
	{
	}

	void FFB_SetMaxSpeedForSpring(int p0, float p1)
	{
	}

	void FFB_SetMaxSpringForce(int p0, Object p1)
	{
	}

	void FFB_SetMaxWoodenRoadForce(int p0, Object p1)
	{
	}

	void FFB_SetSlideValues(int p0, float p1, float p2)
	{
	}

	static int FXLoadEmiterDef(String p0)
	{
		return 0;
	}

	static int FXLoadParticleDef(String p0)
	{
		return 0;
	}

	static int FXLoadStandardDef(String p0)
	{
		return 0;
	}

	static void FXReleaseEmiterDef(int p0)
	{
	}

	static void FXReleaseParticleDef(int p0)
	{
	}

	static int GetAudio3DQuality()
	{
		return 0;
	}

	static void GetAudioChannels()
	{
	}

	static int GetAudioFXVolume()
	{
		return 0;
	}

	static void GetAudioMixFrequency()
	{
	}

	static int GetAudioSpeechVolume()
	{
		return 0;
	}

	static int GetAudioWaveVolume()
	{
		return 0;
	}

	static int GetEnvMapQuality()
	{
		return 0;
	}

	static boolean GetFullscreen()
	{
		return false;
	}

	static int GetGamma()
	{
		return 0;
	}

	static int GetResolutionMode()
	{
		return 0;
	}

	static float GetScreenHeight()
	{
		return 0.0f;
	}

	static float GetScreenWidth()
	{
		return 0.0f;
	}

	static SoundChannelInfo[] GetSoundChannelState()
	{
		return null;
	}

	int GetTerrainType(float p0, float p1)
	{
		return 0;
	}

	static int GetTextureFiltering()
	{
		return 0;
	}

	static float GetWaveDuration(String p0)
	{
		return 0.0f;
	}

	static boolean Is24bppPresent()
	{
		return false;
	}

	static boolean IsAudioUsingEAX()
	{
		return false;
	}

	static boolean IsAudioUsingSoftware()
	{
		return false;
	}

	static boolean IsFSAAPresentMode(int p0, int p1, boolean p2, int p3)
	{
		return false;
	}

	boolean IsSpeechAvailable()
	{
		return false;
	}

	Module LoadModule(String p0)
	{
		return null;
	}

	void LoadSoundTemplates(String p0)
	{
	}

	float ODE_GetCurrentTime()
	{
		return 0.0f;
	}

	void ODE_SetCurrentTime(float p0)
	{
	}

	void ODE_SetCurrentTime(int p0)
	{
	}

	static void PPSetRenderLoop(String p0)
	{
	}

	static boolean PPSetSlotEffect(String p0, String p1)
	{
		return false;
	}

	static void PlaySound2D(String p0, boolean p1)
	{
	}

	static void PlaySound3DPos(String p0, Vector p1, boolean p2)
	{
	}

	static void PlaySound3DPosVolFreq(String p0, Vector p1, float p2, float p3, boolean p4)
	{
	}

	static Vector RotateVector(Vector p0, float p1, Object p2)
	{
		return null;
	}

	static void RotateVector(Vector p0, float p1, Vector p2, Vector p3)
	{
	}

	static void SaveAudioSettings(String p0)
	{
	}

	static void SaveControllerSettings(String p0)
	{
	}

	static void SaveVideoSettings(String p0)
	{
	}

	static void SetAudio3DQuality(int p0)
	{
	}

	void SetAudioAPI(int p0)
	{
	}

	void SetAudioCDVolume(int p0)
	{
	}

	static void SetAudioChannels(int p0)
	{
	}

	static void SetAudioFXVolume(int p0)
	{
	}

	static void SetAudioMixFrequency(int p0)
	{
	}

	static void SetAudioSpeechVolume(int p0)
	{
	}

	static void SetAudioWaveVolume(int p0)
	{
	}

	void SetBPP(int p0)
	{
	}

	static void SetDefaultClipping(float p0, float p1)
	{
	}

	void SetDefaultSoundRanges(float p0, float p1)
	{
	}

	static void SetEnvMapQuality(int p0)
	{
	}

	static void SetFSAA(int p0)
	{
	}

	void SetFXQuality(int p0)
	{
	}

	static void SetFullscreen(boolean p0)
	{
	}

	static void SetGamma(int p0)
	{
	}

	void SetLowestDisplayFreq(boolean p0)
	{
	}

	static void SetMaterialQuality(int p0)
	{
	}

	static void SetResolution(int p0, int p1)
	{
	}

	static void SetResolutionMode(int p0, int p1)
	{
	}

	void SetSafeMode(boolean p0)
	{
	}

	static void SetShadows(int p0)
	{
	}

	static void SetSoundPosition(int p0, Vector p1)
	{
	}

	void SetTextureBPP(int p0)
	{
	}

	static void SetTextureFiltering(int p0)
	{
	}

	static void SetTextureQuality(int p0)
	{
	}

	static void SetWaterQuality(int p0)
	{
	}

	static void ShadersAddDefine(String p0, String p1)
	{
	}

	void StartAVIRecording()
	{
	}

	void StopAVIRecording()
	{
	}

	void StopWave(int p0)
	{
	}

	float TerrainHeight(float p0, float p1)
	{
		return 0.0f;
	}

	float TerrainHeight(int p0, int p1)
	{
		return 0.0f;
	}

	Collision TraceForCollision(Vector p0, Vector p1, GameObject p2)
	{
		return null;
	}
}
