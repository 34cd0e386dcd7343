// Stand-in for the absent native engine: GameObject, the root of every engine and script object.
public class GameObject extends GameObjectNet
{
	public int Role;
	public boolean bAIObject;
	public boolean bNetInit;
	public boolean bNetIsOwner;
	public boolean bSG;

	void ActivateOnModule()
	{
	}

	void AddSprite(Sprite p0)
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

	GameObject CreateObject(String p0)
	{
		return null;
	}

	GameObject CreateObjectNoInit(String p0)
	{
		return null;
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

	static void ExecuteConsoleCommand(String p0)
	{
	}

	static void ExitGame()
	{
	}

	static float GetAbsoluteTime()
	{
		return 0.0f;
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

	Module GetModule()
	{
		return null;
	}

	String GetName()
	{
		return null;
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

	float GetTime()
	{
		return 0.0f;
	}

	void GetUniqueID()
	{
	}

	void InitObject()
	{
	}

	static void InvokeActionChain(Action[] p0)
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

	void OnCreate()
	{
	}

	void OnDestroy()
	{
	}

	void OnPostCreate()
	{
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

	void RemoveSprite(GameObject p0)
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

	void SetCursorPos(Vector p0)
	{
	}

	void SetName(String p0)
	{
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
