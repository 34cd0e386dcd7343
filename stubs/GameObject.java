// Stand-in for the absent native engine: GameObject.
public class GameObject
{
	public int Role;
	public boolean bAIObject;
	public boolean bNetInit;
	public boolean bNetIsOwner;
	public boolean bSG;

	void ActivateOnModule()
	{
	}

	static void AddExpressionObject(Object p0, String p1)
	{
	}

	void AddSprite(Sprite p0)
	{
	}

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

	static void BlockInputProcessing()
	{
	}

	void CallMethodEvery(String p0, float p1)
	{
	}

	void CallMethodEvery(int p0, float p1)
	{
	}

	void CallMethodIn(String p0, float p1)
	{
	}

	void CallMethodIn(String p0, int p1)
	{
	}

	void CallMethodReplicateObject(String p0, int p1)
	{
	}

	void CallOnFrameEnd(String p0)
	{
	}

	static void CrashLog(String p0)
	{
	}

	static void CrashLogError(String p0)
	{
	}

	static void CrashLogErrorD(String p0)
	{
	}

	static void CrashLogInfo(String p0)
	{
	}

	static void CrashLogTest(String p0)
	{
	}

	static void CrashLogWarning(String p0)
	{
	}

	static void CrashLogWarningD(String p0)
	{
	}

	static int CreateClient(Object p0)
	{
		return 0;
	}

	GameObject CreateObject(String p0)
	{
		return null;
	}

	GameObject CreateObjectNoInit(String p0)
	{
		return null;
	}

	static boolean CreateServer()
	{
		return false;
	}

	static void CreateServer(Object p0, Object p1, int p2, Object p3, int p4)
	{
	}

	void DeactivateOnModule()
	{
	}

	static void DefineDebugArrow(String p0, Vector p1, boolean p2)
	{
	}

	void DisableCallMethod(String p0)
	{
	}

	void DisableCallMethod(int p0)
	{
	}

	void DisableCallMethods()
	{
	}

	void DisableTrees()
	{
	}

	static boolean DoesFileExist(String p0)
	{
		return false;
	}

	static String EnumResolution(int p0, int p1)
	{
		return null;
	}

	static float EvaluateExpression(String p0)
	{
		return 0.0f;
	}

	static void EvaluateExpressionGeneric(String p0)
	{
	}

	static void ExecuteConsoleCommand(String p0)
	{
	}

	static void ExitGame()
	{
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

	static int FileCRC32(String p0, int p1, int p2)
	{
		return 0;
	}

	void FreeMessageNew(int p0)
	{
	}

	void FreeMessagePackBoolean(boolean p0)
	{
	}

	void FreeMessagePackInt(int p0)
	{
	}

	void FreeMessagePackString(String p0)
	{
	}

	void FreeMessageSend(Object p0, String p1, int p2)
	{
	}

	boolean FreeMessageUnPackBoolean()
	{
		return false;
	}

	int FreeMessageUnPackInt()
	{
		return 0;
	}

	String FreeMessageUnPackString()
	{
		return null;
	}

	static float GetAbsoluteTime()
	{
		return 0.0f;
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

	static void GetExpressionObject(String p0)
	{
	}

	static StringBuffer GetFileName_XXFormat(StringBuffer p0, Object p1)
	{
		return null;
	}

	static boolean GetFullscreen()
	{
		return false;
	}

	static int GetGamma()
	{
		return 0;
	}

	static int GetInputDeviceType(int p0)
	{
		return 0;
	}

	float GetJoyAxisState(Object p0, int p1)
	{
		return 0.0f;
	}

	boolean GetJoyButtonState(Object p0, int p1)
	{
		return false;
	}

	static String GetJoystickInfo(int p0)
	{
		return null;
	}

	static int GetJoysticksCount()
	{
		return 0;
	}

	static char GetKeyAscii(int p0)
	{
		return '\0';
	}

	boolean GetKeyState(int p0)
	{
		return false;
	}

	static String GetMemberValueOf(Object p0, String p1)
	{
		return null;
	}

	Module GetModule()
	{
		return null;
	}

	String GetName()
	{
		return null;
	}

	static String GetNameFromFilename(String p0)
	{
		return null;
	}

	float GetNetId()
	{
		return 0.0f;
	}

	GameObject GetObjectByName(String p0)
	{
		return null;
	}

	static GameObject[] GetObjectsFromClass(String p0)
	{
		return null;
	}

	static GameObject[] GetObjectsFromClassModule(String p0, Module p1)
	{
		return null;
	}

	ControlObject[] GetObjectsInRadiusFromClass(Vector p0, float p1, String p2)
	{
		return null;
	}

	ControlObject[] GetObjectsInRadiusFromClass(Vector p0, float p1, int p2)
	{
		return null;
	}

	ControlObject[] GetObjectsInRadiusFromClass(float p0, String p1)
	{
		return null;
	}

	static GameObject[] GetObjectsOfClass(String p0)
	{
		return null;
	}

	static void GetPrevDebugLocation()
	{
	}

	static String GetRandomFileName_XXFormat(StringBuffer p0)
	{
		return null;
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

	void GetSelectedNetworkInterface()
	{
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

	float GetTime()
	{
		return 0.0f;
	}

	void GetUniqueID()
	{
	}

	static float GetWaveDuration(String p0)
	{
		return 0.0f;
	}

	void InitObject()
	{
	}

	static void InvokeActionChain(Action[] p0)
	{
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

	static boolean IsDedicatedServer()
	{
		return false;
	}

	static boolean IsFSAAPresentMode(int p0, int p1, boolean p2, int p3)
	{
		return false;
	}

	static boolean IsMultiplayerAllowed()
	{
		return false;
	}

	boolean IsSpeechAvailable()
	{
		return false;
	}

	static FileChunk LoadChunk(FileChunk p0)
	{
		return null;
	}

	Module LoadModule(String p0)
	{
		return null;
	}

	void LoadSoundTemplates(String p0)
	{
	}

	void Log(String p0)
	{
	}

	static void LogD(String p0)
	{
	}

	static void LogLine(String p0)
	{
	}

	static void LogR(String p0)
	{
	}

	void MessageEnd()
	{
	}

	int MessageGetId()
	{
		return 0;
	}

	int MessageGetSenderId()
	{
		return 0;
	}

	void MessageNew(int p0)
	{
	}

	void MessagePackFloat(float p0)
	{
	}

	void MessagePackInt(int p0)
	{
	}

	void MessagePackString(String p0)
	{
	}

	void MessagePackStringBool(String p0)
	{
	}

	void MessageSend()
	{
	}

	void MessageSend(Object p0)
	{
	}

	float MessageUnPackFloat()
	{
		return 0.0f;
	}

	int MessageUnPackInt()
	{
		return 0;
	}

	String MessageUnPackString()
	{
		return null;
	}

	String MessageUnPackStringBool(String p0)
	{
		return null;
	}

	static FileChunk NewChunk(int p0, FileChunk p1)
	{
		return null;
	}

	static FileChunk NewFile(String p0)
	{
		return null;
	}

	static int NewReplicationSet(String p0)
	{
		return 0;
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

	void OnCreate()
	{
	}

	void OnDestroy()
	{
	}

	void OnPostCreate()
	{
	}

	static FileChunk OpenFile(String p0)
	{
		return null;
	}

	static void PPSetRenderLoop(String p0)
	{
	}

	static boolean PPSetSlotEffect(String p0, String p1)
	{
		return false;
	}

	static ParseKeyword ParseFile(String p0)
	{
		return null;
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

	static String ProcessExpressionVariablesInText(String p0)
	{
		return null;
	}

	int ProfileAdd(String p0, String p1)
	{
		return 0;
	}

	void ProfileBegin(int p0)
	{
	}

	float ProfileEnd(int p0)
	{
		return 0.0f;
	}

	float ProfileIntervalEnd()
	{
		return 0.0f;
	}

	void ProfileIntervalStart()
	{
	}

	static float RandomFloat(float p0)
	{
		return 0.0f;
	}

	static float RandomFloat(float p0, float p1)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0, float p1)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0, int p1)
	{
		return 0.0f;
	}

	static float RandomInt(int p0)
	{
		return 0.0f;
	}

	static int RandomInt(int p0, int p1)
	{
		return 0;
	}

	int RegisterCallMethod(String p0)
	{
		return 0;
	}

	void RegisterJoyAxisRequest()
	{
	}

	void RegisterJoyButtonRequest()
	{
	}

	void RegisterKeyRequest()
	{
	}

	void RegisterKeyRequestExclusive()
	{
	}

	void RegisterMouseAxisRequest()
	{
	}

	void RegisterMouseButtonRequest()
	{
	}

	static void RemoveExpressionObject(String p0)
	{
	}

	void RemoveSprite(GameObject p0)
	{
	}

	static void ResetRandom(int p0)
	{
	}

	static void ResetRandom(long p0)
	{
	}

	static long ResetRandomFromTime()
	{
		return 0;
	}

	static Vector RotateVector(Vector p0, float p1, Object p2)
	{
		return null;
	}

	static void RotateVector(Vector p0, float p1, Vector p2, Vector p3)
	{
	}

	void SGLoadChunk(FileChunk p0)
	{
	}

	void SGSaveChunk(FileChunk p0)
	{
	}

	void SGUpdate()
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

	void SetCursorPos(Vector p0)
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

	static void SetMemberValueFor(Object p0, String p1, String p2)
	{
	}

	void SetName(String p0)
	{
	}

	static void SetNetPriority(float p0)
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

	static void SetServerState(int p0, String p1)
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

	static String TextToLowerCase(String p0)
	{
		return null;
	}

	static String TextToUpperCase(String p0)
	{
		return null;
	}

	static void TimersDefaultFrozen(boolean p0)
	{
	}

	static void TimersStart()
	{
	}

	static void TimersStop()
	{
	}

	Collision TraceForCollision(Vector p0, Vector p1, GameObject p2)
	{
		return null;
	}

	static void UnblockInputProcessing()
	{
	}

	void UnregisterJoyAxisRequest()
	{
	}

	void UnregisterJoyButtonRequest()
	{
	}

	void UnregisterKeyRequest()
	{
	}

	void UnregisterKeyRequestExclusive()
	{
	}

	void delete()
	{
	}
}
