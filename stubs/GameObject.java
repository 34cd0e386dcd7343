import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Random;

// Stand-in for the absent native engine: GameObject, the root of every engine and script object.
// It keeps the object registry, the scheduler of named calls, the clocks, the input requests, the
// engine's console commands (ExecuteConsoleCommand) and the frame of the engine (EngineFrame), all
// headless.
public class GameObject extends GameObjectNet
{
	public int Role = 4;
	public boolean bAIObject;
	public boolean bNetInit;
	public boolean bNetIsOwner = true;
	public boolean bSG;

	//////////////////////////////////////////////////////////////////////
	// Engine state
	//////////////////////////////////////////////////////////////////////

	static final float ENGINE_STEP = 1.0f / 30.0f;

	/** Live objects in creation order. */
	static ArrayList s_vEngineObjects = new ArrayList();
	/** Active modules in activation order. */
	static ArrayList s_vEngineActiveModules = new ArrayList();
	static ArrayList s_vEngineTimers = new ArrayList();
	static ArrayList s_vEngineFrameEnd = new ArrayList();
	static ArrayList s_vEngineEvents = new ArrayList();
	static ArrayList s_vEngineKeyRequests = new ArrayList();
	static ArrayList s_vEngineKeyExclusive = new ArrayList();
	static ArrayList s_vEngineJoyAxisRequests = new ArrayList();
	static ArrayList s_vEngineJoyButtonRequests = new ArrayList();
	static ArrayList s_vEngineMouseAxisRequests = new ArrayList();
	static ArrayList s_vEngineMouseButtonRequests = new ArrayList();
	static HashMap s_hEngineClasses = new HashMap();
	static HashMap s_hEngineMethods = new HashMap();
	static HashMap s_hEngineCallIds = new HashMap();
	static ArrayList s_vEngineCallNames = new ArrayList();
	static ArrayList s_vEngineClassGUIDs = new ArrayList();
	static Random s_cEngineRandom = new Random(0);
	static Module s_cEngineNewModule;
	static int s_nEngineNextId;
	static int s_nEngineNextProfile;
	static double s_fEngineAbsTime;
	static double s_fEngineGameTime;
	static boolean s_bEngineTimersStopped;
	static boolean s_bEngineDefaultFrozen = true;
	static boolean s_bEngineExit;
	static boolean s_bEngineBreak;
	static boolean s_bEngineBlocked;
	static boolean[] s_abEngineKeys = new boolean[256];
	static boolean[] s_abEngineMouseButtons = new boolean[3];
	static float s_fEngineMouseX;
	static float s_fEngineMouseY;
	/** Exceptions thrown by script code that the engine caught and printed. */
	static int s_nEngineScriptErrors;

	Module m_cEngineModule;
	String m_sEngineName;
	int m_nEngineId;
	boolean m_bEngineInited;
	boolean m_bEngineDeleted;
	boolean m_bEngineActiveOnModule;

	/** A scheduled call of a method by name. */
	static class EngineCall
	{
		GameObject cTarget;
		String sMethod;
		double fDue;
		float fPeriod;
		float fMin;
		float fMax;
	}

	GameObject()
	{
		m_nEngineId = ++s_nEngineNextId;
		m_cEngineModule = (this instanceof Module) ? (Module)this : s_cEngineNewModule;
		s_vEngineObjects.add(this);
		if (m_cEngineModule != null && m_cEngineModule != this)
			m_cEngineModule.m_vEngineObjects.add(this);
	}

	//////////////////////////////////////////////////////////////////////
	// Callbacks called by the engine
	//////////////////////////////////////////////////////////////////////

	void OnCreate()
	{
	}

	void OnPostCreate()
	{
	}

	void OnDestroy()
	{
	}

	void OnFrame()
	{
	}

	void OnPostUpdate()
	{
	}

	void OnActivate()
	{
	}

	void OnDeactivate()
	{
	}

	void OnInputKey(int nKey, boolean bDown, char cAscii)
	{
	}

	void OnInputJoyAxis(int nJoy, int nAxis, float fDelta)
	{
	}

	void OnInputJoyButton(int nJoy, int nButton, boolean bDown)
	{
	}

	void OnInputJoyPOV(int nJoy, int nAxis, int nValue)
	{
	}

	void OnInputMouseAxis(int nAxis, int nDelta)
	{
	}

	void OnInputMouseButton(int nButton, int nState)
	{
	}

	void OnLBDown(float fX, float fY)
	{
	}

	void OnLBUp(float fX, float fY)
	{
	}

	void OnRBDown(float fX, float fY)
	{
	}

	void OnRBUp(float fX, float fY)
	{
	}

	void OnLBUpOut(float fX, float fY)
	{
	}

	void OnLBDownOut(float fX, float fY)
	{
	}

	void OnRBDownOut(float fX, float fY)
	{
	}

	void OnMouseMove(float fX, float fY, int nButtons)
	{
	}

	void OnMouseMoveOut(float fX, float fY, int nButtons)
	{
	}

	void OnMouseLeave(float fX, float fY)
	{
	}

	void OnKeyPressed(int nKey, char cAscii)
	{
	}

	void OnKeyReleased(int nKey, char cAscii)
	{
	}

	void SGLoadChunk(FileChunk cChunk)
	{
	}

	void SGSaveChunk(FileChunk cChunk)
	{
	}

	void SGUpdate()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Objects
	//////////////////////////////////////////////////////////////////////

	static Class EngineFindClass(String sClass)
	{
		if (sClass == null)
			return null;
		if (s_hEngineClasses.containsKey(sClass))
			return (Class)s_hEngineClasses.get(sClass);
		Class cClass = null;
		try
		{
			cClass = Class.forName(sClass, false, GameObject.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (LinkageError e)
		{
		}
		s_hEngineClasses.put(sClass, cClass);
		return cClass;
	}

	/**
	 * Instantiates a GameObject class by name into a module, without any callback; null (and a log
	 * line) for an unknown or abstract class.
	 */
	static GameObject EngineNew(String sClass, Module cModule)
	{
		Class cClass = EngineFindClass(sClass);
		if (cClass == null || !GameObject.class.isAssignableFrom(cClass) || Modifier.isAbstract(cClass.getModifiers()))
		{
			CrashLogError("CreateObject: no object class " + sClass + "\n");
			return null;
		}
		Module cOldModule = s_cEngineNewModule;
		s_cEngineNewModule = cModule;
		try
		{
			Constructor cConstructor = cClass.getDeclaredConstructor();
			cConstructor.setAccessible(true);
			return (GameObject)cConstructor.newInstance();
		}
		catch (InvocationTargetException e)
		{
			EngineReportError(e.getCause());
		}
		catch (Exception e)
		{
			EngineReportError(e);
		}
		finally
		{
			s_cEngineNewModule = cOldModule;
		}
		return null;
	}

	GameObject CreateObject(String sClass)
	{
		return EngineCreate(sClass, GetModule(), this, -1, true);
	}

	GameObject CreateObjectNoInit(String sClass)
	{
		return EngineCreate(sClass, GetModule(), this, -1, false);
	}

	/**
	 * Creates an object into a module for a creator (null for the engine), gives it its network
	 * identity (owner host, -1 for the creator's) and, with bInit, runs InitObject.
	 */
	static GameObject EngineCreate(String sClass, Module cModule, GameObject cCreator, int nOwnerHost, boolean bInit)
	{
		GameObject cObject = EngineNew(sClass, cModule);
		if (cObject == null)
			return null;
		NetObjectCreated(cObject, cCreator, nOwnerHost);
		if (bInit)
			cObject.InitObject();
		return cObject;
	}

	void InitObject()
	{
		if (m_bEngineInited)
			return;
		m_bEngineInited = true;
		EngineInit();
		try
		{
			OnCreate();
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
		try
		{
			OnPostCreate();
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
	}

	void delete()
	{
		if (m_bEngineDeleted)
			return;
		if (this instanceof Module)
			((Module)this).Deactivate();
		m_bEngineDeleted = true;
		try
		{
			OnDestroy();
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
		EngineDestroy();
		EngineUnlink();
		NetObjectDeleted(this);
	}

	/**
	 * Takes a deleted object out of every engine list.
	 */
	void EngineUnlink()
	{
		s_vEngineObjects.remove(this);
		if (m_cEngineModule != null && m_cEngineModule != this)
			m_cEngineModule.m_vEngineObjects.remove(this);
		EngineRemoveCalls(s_vEngineTimers, null);
		EngineRemoveCalls(s_vEngineFrameEnd, null);
		s_vEngineKeyRequests.remove(this);
		s_vEngineKeyExclusive.remove(this);
		s_vEngineJoyAxisRequests.remove(this);
		s_vEngineJoyButtonRequests.remove(this);
		s_vEngineMouseAxisRequests.remove(this);
		s_vEngineMouseButtonRequests.remove(this);
		if (this instanceof Sprite)
			SpriteNatives.EngineForget((Sprite)this);
	}

	Module GetModule()
	{
		return m_cEngineModule;
	}

	void SetName(String sName)
	{
		m_sEngineName = sName;
	}

	String GetName()
	{
		return m_sEngineName;
	}

	int GetUniqueID()
	{
		return m_nEngineId;
	}

	boolean IsAssignable(String sClass)
	{
		Class cClass = EngineFindClass(sClass);
		return cClass != null && cClass.isInstance(this);
	}

	void ActivateOnModule()
	{
		m_bEngineActiveOnModule = true;
	}

	void DeactivateOnModule()
	{
		m_bEngineActiveOnModule = false;
	}

	boolean IsActiveOnModule()
	{
		return m_bEngineActiveOnModule;
	}

	void AddSprite(Sprite cSprite)
	{
		Module cModule = GetModule();
		if (cModule != null && cSprite != null && !cModule.m_vEngineSprites.contains(cSprite))
			cModule.m_vEngineSprites.add(cSprite);
	}

	void RemoveSprite(GameObject cSprite)
	{
		EngineRemoveSprite(cSprite);
	}

	/** Takes a sprite out of the sprite list of every module. */
	static void EngineRemoveSprite(GameObject cSprite)
	{
		for (int i = 0; i < s_vEngineObjects.size(); i++)
		{
			if (s_vEngineObjects.get(i) instanceof Module)
				((Module)s_vEngineObjects.get(i)).m_vEngineSprites.remove(cSprite);
		}
	}

	static GameObject[] GetObjectsFromClass(String sClass)
	{
		return EngineSelect(EngineFindClass(sClass), null, false);
	}

	static GameObject[] GetObjectsFromClassModule(String sClass, Module cModule)
	{
		return EngineSelect(EngineFindClass(sClass), cModule, false);
	}

	static GameObject[] GetObjectsOfClass(String sClass)
	{
		return EngineSelect(EngineFindClass(sClass), null, true);
	}

	static GameObject[] EngineSelect(Class cClass, Module cModule, boolean bExact)
	{
		ArrayList vFound = new ArrayList();
		for (int i = 0; cClass != null && i < s_vEngineObjects.size(); i++)
		{
			GameObject cObject = (GameObject)s_vEngineObjects.get(i);
			if (cModule != null && cObject.m_cEngineModule != cModule)
				continue;
			if (bExact ? cObject.getClass() == cClass : cClass.isInstance(cObject))
				vFound.add(cObject);
		}
		return (GameObject[])vFound.toArray(new GameObject[vFound.size()]);
	}

	GameObject GetObjectByName(String sName)
	{
		GameObject cFound = null;
		for (int i = 0; sName != null && i < s_vEngineObjects.size(); i++)
		{
			GameObject cObject = (GameObject)s_vEngineObjects.get(i);
			if (sName.equals(cObject.m_sEngineName))
			{
				if (cObject.m_cEngineModule == GetModule())
					return cObject;
				if (cFound == null)
					cFound = cObject;
			}
		}
		return cFound;
	}

	ControlObject[] GetObjectsInRadiusFromClass(Vector vCenter, float fRadius, String sClass)
	{
		Class cClass = EngineFindClass(sClass);
		ArrayList vFound = new ArrayList();
		Module cModule = GetModule();
		for (int i = 0; cClass != null && i < s_vEngineObjects.size(); i++)
		{
			Object cObject = s_vEngineObjects.get(i);
			if (!(cObject instanceof ControlObject) || !cClass.isInstance(cObject))
				continue;
			ControlObject cControl = (ControlObject)cObject;
			if (cModule != null && cControl.m_cEngineModule != cModule)
				continue;
			if (cControl.m_vEnginePos.Distance(vCenter) <= fRadius)
				vFound.add(cControl);
		}
		return (ControlObject[])vFound.toArray(new ControlObject[vFound.size()]);
	}

	ControlObject[] GetObjectsInRadiusFromClass(Vector vCenter, float fRadius, int nClassGUID)
	{
		String sClass = null;
		if (nClassGUID > 0 && nClassGUID <= s_vEngineClassGUIDs.size())
			sClass = (String)s_vEngineClassGUIDs.get(nClassGUID - 1);
		return GetObjectsInRadiusFromClass(vCenter, fRadius, sClass);
	}

	ControlObject[] GetObjectsInRadiusFromClass(float fRadius, String sClass)
	{
		Vector vCenter = (this instanceof ControlObject) ? ((ControlObject)this).m_vEnginePos : Vector.Zero;
		return GetObjectsInRadiusFromClass(vCenter, fRadius, sClass);
	}

	/**
	 * The class id that GetObjectsInRadiusFromClass(Vector, float, int) takes (LightObject.GetClassGUID).
	 */
	static int EngineClassGUID(String sClass)
	{
		int nIndex = s_vEngineClassGUIDs.indexOf(sClass);
		if (nIndex < 0)
		{
			s_vEngineClassGUIDs.add(sClass);
			nIndex = s_vEngineClassGUIDs.size() - 1;
		}
		return nIndex + 1;
	}

	static void InvokeActionChain(Action[] aActions)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Scheduler
	//////////////////////////////////////////////////////////////////////

	/**
	 * The clock of an object: its module's clock, the game clock for an object of no module.
	 */
	double EngineClock()
	{
		return (m_cEngineModule != null) ? m_cEngineModule.m_fEngineTime : s_fEngineGameTime;
	}

	void EngineSchedule(String sMethod, float fDelay, float fPeriod, float fMin, float fMax)
	{
		if (sMethod == null || m_bEngineDeleted)
			return;
		EngineCall cCall = new EngineCall();
		cCall.cTarget = this;
		cCall.sMethod = sMethod;
		cCall.fDue = EngineClock() + fDelay;
		cCall.fPeriod = fPeriod;
		cCall.fMin = fMin;
		cCall.fMax = fMax;
		s_vEngineTimers.add(cCall);
	}

	void CallMethodIn(String sMethod, float fDelay)
	{
		EngineSchedule(sMethod, fDelay, -1.0f, 0.0f, 0.0f);
	}

	void CallMethodIn(String sMethod, int nDelay)
	{
		EngineSchedule(sMethod, nDelay, -1.0f, 0.0f, 0.0f);
	}

	void CallMethodEvery(String sMethod, float fPeriod)
	{
		EngineSchedule(sMethod, fPeriod, fPeriod, 0.0f, 0.0f);
	}

	void CallMethodEvery(int nMethodId, float fPeriod)
	{
		CallMethodEvery(EngineCallName(nMethodId), fPeriod);
	}

	void CallMethodEveryMinMax(String sMethod, float fMin, float fMax)
	{
		EngineSchedule(sMethod, fMin + s_cEngineRandom.nextFloat() * (fMax - fMin), 0.0f, fMin, fMax);
	}

	int RegisterCallMethod(String sMethod)
	{
		Integer cId = (Integer)s_hEngineCallIds.get(sMethod);
		if (cId == null)
		{
			s_vEngineCallNames.add(sMethod);
			cId = Integer.valueOf(s_vEngineCallNames.size());
			s_hEngineCallIds.put(sMethod, cId);
		}
		return cId.intValue();
	}

	static String EngineCallName(int nMethodId)
	{
		if (nMethodId <= 0 || nMethodId > s_vEngineCallNames.size())
			return null;
		return (String)s_vEngineCallNames.get(nMethodId - 1);
	}

	void DisableCallMethod(String sMethod)
	{
		if (sMethod != null)
			EngineRemoveCalls(s_vEngineTimers, sMethod);
	}

	void DisableCallMethod(int nMethodId)
	{
		DisableCallMethod(EngineCallName(nMethodId));
	}

	void DisableCallMethods()
	{
		EngineRemoveCalls(s_vEngineTimers, null);
	}

	void CallOnFrameEnd(String sMethod)
	{
		if (sMethod == null || m_bEngineDeleted)
			return;
		EngineCall cCall = new EngineCall();
		cCall.cTarget = this;
		cCall.sMethod = sMethod;
		s_vEngineFrameEnd.add(cCall);
	}

	/**
	 * Removes this object's calls of a method (of every method for null) from a list.
	 */
	void EngineRemoveCalls(ArrayList vCalls, String sMethod)
	{
		for (int i = vCalls.size() - 1; i >= 0; i--)
		{
			EngineCall cCall = (EngineCall)vCalls.get(i);
			if (cCall.cTarget == this && (sMethod == null || sMethod.equals(cCall.sMethod)))
				vCalls.remove(i);
		}
	}

	/**
	 * The method of a class (its own or inherited) with that name and number of parameters.
	 */
	static Method EngineFindMethod(Class cClass, String sMethod, int nParams)
	{
		String sKey = cClass.getName() + "." + sMethod + "/" + nParams;
		if (s_hEngineMethods.containsKey(sKey))
			return (Method)s_hEngineMethods.get(sKey);
		Method cFound = null;
		for (Class c = cClass; c != null && cFound == null; c = c.getSuperclass())
		{
			Method[] aMethods = c.getDeclaredMethods();
			for (int i = 0; i < aMethods.length && cFound == null; i++)
			{
				if (aMethods[i].getName().equals(sMethod) && aMethods[i].getParameterCount() == nParams)
				{
					cFound = aMethods[i];
					cFound.setAccessible(true);
				}
			}
		}
		s_hEngineMethods.put(sKey, cFound);
		return cFound;
	}

	/**
	 * Calls a method of no parameters by name on an object, the way timers and CallOnFrameEnd do.
	 */
	static void EngineInvoke(GameObject cTarget, String sMethod)
	{
		Method cMethod = EngineFindMethod(cTarget.getClass(), sMethod, 0);
		if (cMethod == null)
			CrashLogError("No method " + sMethod + "() in " + cTarget.getClass().getName() + "\n");
		else
			EngineInvoke(cTarget, cMethod, new Object[0]);
	}

	/**
	 * Calls a method on an object; returns what it returned (null when it threw, which is printed
	 * as a script error).
	 */
	static Object EngineInvoke(GameObject cTarget, Method cMethod, Object[] aArgs)
	{
		try
		{
			return cMethod.invoke(cTarget, aArgs);
		}
		catch (InvocationTargetException e)
		{
			EngineReportError(e.getCause());
		}
		catch (Exception e)
		{
			EngineReportError(e);
		}
		return null;
	}

	static void EngineReportError(Throwable e)
	{
		s_nEngineScriptErrors++;
		System.err.print("Script error: ");
		e.printStackTrace();
	}

	static void EngineRunTimers()
	{
		Object[] aCalls = s_vEngineTimers.toArray();
		for (int i = 0; i < aCalls.length; i++)
		{
			EngineCall cCall = (EngineCall)aCalls[i];
			// a small tolerance keeps float delays from slipping one frame
			if (!s_vEngineTimers.contains(cCall) || cCall.cTarget.EngineClock() + 1e-4 < cCall.fDue)
				continue;
			if (cCall.fPeriod < 0.0f)
				s_vEngineTimers.remove(cCall);
			else
			{
				float fPeriod = cCall.fPeriod;
				if (cCall.fMax > 0.0f)
					fPeriod = cCall.fMin + s_cEngineRandom.nextFloat() * (cCall.fMax - cCall.fMin);
				cCall.fDue += fPeriod;
				if (cCall.fDue <= cCall.cTarget.EngineClock() + 1e-4)
					cCall.fDue = cCall.cTarget.EngineClock() + fPeriod;
			}
			EngineInvoke(cCall.cTarget, cCall.sMethod);
		}
	}

	static void EngineRunFrameEnd()
	{
		Object[] aCalls = s_vEngineFrameEnd.toArray();
		s_vEngineFrameEnd.clear();
		for (int i = 0; i < aCalls.length; i++)
		{
			EngineCall cCall = (EngineCall)aCalls[i];
			if (!cCall.cTarget.m_bEngineDeleted)
				EngineInvoke(cCall.cTarget, cCall.sMethod);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Clocks
	//////////////////////////////////////////////////////////////////////

	static float GetAbsoluteTime()
	{
		return (float)s_fEngineAbsTime;
	}

	float GetTime()
	{
		if (m_cEngineModule != null)
			return (float)(EngineClock() - m_cEngineModule.m_fEngineTimerStart);
		return (float)EngineClock();
	}

	static void TimersStop()
	{
		s_bEngineTimersStopped = true;
	}

	static void TimersStart()
	{
		s_bEngineTimersStopped = false;
	}

	static void TimersDefaultFrozen(boolean bFrozen)
	{
		s_bEngineDefaultFrozen = bFrozen;
	}

	//////////////////////////////////////////////////////////////////////
	// Input
	//////////////////////////////////////////////////////////////////////

	static final int ENGINE_KEY = 0;
	static final int ENGINE_MOUSE_MOVE = 1;
	static final int ENGINE_MOUSE_BUTTON = 2;

	static String[] s_asEngineKeyNames = new String[256];
	static char[] s_acEngineKeyLow = new char[256];
	static char[] s_acEngineKeyHigh = new char[256];

	static
	{
		EngineKeyRow(2, "1234567890-=", "!@#$%^&*()_+", "");
		EngineKeyRow(16, "qwertyuiop[]", "QWERTYUIOP{}", "");
		EngineKeyRow(30, "asdfghjkl;'`", "ASDFGHJKL:\"~", "");
		EngineKeyRow(43, "\\zxcvbnm,./", "|ZXCVBNM<>?", "");
		EngineKeyRow(71, "789-456+1230.", "789-456+1230.", "Num");
		EngineKeyRow(57, " ", " ", "");
		String[] aNames = { "1", "Esc", "14", "Backspace", "15", "Tab", "28", "Enter", "29", "LCtrl", "42", "LShift",
			"54", "RShift", "55", "Num*", "56", "LAlt", "57", "Space", "58", "CapsLock", "87", "F11", "88", "F12",
			"156", "NumEnter", "157", "RCtrl", "181", "Num/", "184", "RAlt", "197", "Pause", "199", "Home", "200", "Up",
			"201", "PgUp", "203", "Left", "205", "Right", "207", "End", "208", "Down", "209", "PgDn", "210", "Insert",
			"211", "Delete" };
		for (int i = 0; i < aNames.length; i += 2)
			s_asEngineKeyNames[Integer.parseInt(aNames[i])] = aNames[i + 1];
		for (int i = 0; i < 10; i++)
			s_asEngineKeyNames[59 + i] = "F" + (i + 1);
		s_acEngineKeyLow[28] = s_acEngineKeyHigh[28] = '\r';
		s_acEngineKeyLow[156] = s_acEngineKeyHigh[156] = '\r';
		s_acEngineKeyLow[181] = s_acEngineKeyHigh[181] = '/';
		s_acEngineKeyLow[55] = s_acEngineKeyHigh[55] = '*';
	}

	static void EngineKeyRow(int nFirst, String sLow, String sHigh, String sPrefix)
	{
		for (int i = 0; i < sLow.length(); i++)
		{
			s_acEngineKeyLow[nFirst + i] = sLow.charAt(i);
			s_acEngineKeyHigh[nFirst + i] = sHigh.charAt(i);
			s_asEngineKeyNames[nFirst + i] = sPrefix + sHigh.substring(i, i + 1).toUpperCase();
			if (sPrefix.length() == 0 && !Character.isLetter(sLow.charAt(i)))
				s_asEngineKeyNames[nFirst + i] = sLow.substring(i, i + 1);
		}
	}

	/** The name of a DirectInput scan code. */
	static String EngineKeyName(int nKey)
	{
		if (nKey >= 0 && nKey < 256 && s_asEngineKeyNames[nKey] != null)
			return s_asEngineKeyNames[nKey];
		return "Key" + nKey;
	}

	/** The scan code of a key name or number; -1 when unknown. */
	static int EngineKeyCode(String sKey)
	{
		for (int i = 0; i < 256; i++)
		{
			if (s_asEngineKeyNames[i] != null && s_asEngineKeyNames[i].equalsIgnoreCase(sKey))
				return i;
		}
		try
		{
			int nKey = Integer.parseInt(sKey);
			return (nKey >= 0 && nKey < 256) ? nKey : -1;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** The key that types a character: scan code, plus 256 when shift is needed; -1 for none. */
	static int EngineKeyForChar(char c)
	{
		for (int i = 0; i < 256; i++)
		{
			if (s_acEngineKeyLow[i] == c)
				return i;
			if (s_acEngineKeyHigh[i] == c)
				return i + 256;
		}
		return -1;
	}

	static void EngineQueue(int nType, int nA, int nB, int nC)
	{
		s_vEngineEvents.add(new int[] { nType, nA, nB, nC });
	}

	static void EngineProcessInput()
	{
		while (s_vEngineEvents.size() > 0)
		{
			int[] aEvent = (int[])s_vEngineEvents.remove(0);
			if (s_bEngineBlocked)
				continue;
			s_bEngineBreak = false;
			if (aEvent[0] == ENGINE_KEY)
				EngineKeyEvent(aEvent[1], aEvent[2] != 0, aEvent[3]);
			else if (aEvent[0] == ENGINE_MOUSE_MOVE)
				EngineMouseMove(aEvent[1], aEvent[2]);
			else
				EngineMouseButton(aEvent[1], aEvent[2] != 0);
		}
	}

	/**
	 * A key event; nShift 1 holds shift down for it (typed capitals), 0 leaves the shift keys as
	 * they are.
	 */
	static void EngineKeyEvent(int nKey, boolean bDown, int nShift)
	{
		boolean bShift = s_abEngineKeys[42];
		if (nShift != 0)
			s_abEngineKeys[42] = true;
		s_abEngineKeys[nKey] = bDown;
		char cAscii = GetKeyAscii(nKey);
		try
		{
			if (s_vEngineKeyExclusive.size() > 0)
			{
				GameObject cExclusive = (GameObject)s_vEngineKeyExclusive.get(s_vEngineKeyExclusive.size() - 1);
				cExclusive.OnInputKey(nKey, bDown, cAscii);
				return;
			}
			SpriteNatives.EngineKeyEvent(nKey, bDown, cAscii);
			Object[] aReceivers = s_vEngineKeyRequests.toArray();
			for (int i = 0; i < aReceivers.length && !s_bEngineBreak; i++)
			{
				if (s_vEngineKeyRequests.contains(aReceivers[i]))
					((GameObject)aReceivers[i]).OnInputKey(nKey, bDown, cAscii);
			}
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
		finally
		{
			if (nShift != 0)
				s_abEngineKeys[42] = bShift;
		}
	}

	static void EngineMouseMove(int nX, int nY)
	{
		int nDX = nX - (int)s_fEngineMouseX;
		int nDY = nY - (int)s_fEngineMouseY;
		s_fEngineMouseX = nX;
		s_fEngineMouseY = nY;
		try
		{
			SpriteNatives.EngineMouseMove(nX, nY, EngineMouseFlags());
			Object[] aReceivers = s_vEngineMouseAxisRequests.toArray();
			for (int i = 0; i < aReceivers.length && !s_bEngineBreak; i++)
			{
				if (!s_vEngineMouseAxisRequests.contains(aReceivers[i]))
					continue;
				if (nDX != 0)
					((GameObject)aReceivers[i]).OnInputMouseAxis(0, nDX);
				if (nDY != 0)
					((GameObject)aReceivers[i]).OnInputMouseAxis(1, nDY);
			}
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
	}

	static void EngineMouseButton(int nButton, boolean bDown)
	{
		s_abEngineMouseButtons[nButton] = bDown;
		try
		{
			SpriteNatives.EngineMouseButton(nButton, bDown, s_fEngineMouseX, s_fEngineMouseY);
			Object[] aReceivers = s_vEngineMouseButtonRequests.toArray();
			for (int i = 0; i < aReceivers.length && !s_bEngineBreak; i++)
			{
				if (s_vEngineMouseButtonRequests.contains(aReceivers[i]))
					((GameObject)aReceivers[i]).OnInputMouseButton(nButton, bDown ? 1 : 0);
			}
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
	}

	static int EngineMouseFlags()
	{
		return (s_abEngineMouseButtons[0] ? 1 : 0) | (s_abEngineMouseButtons[1] ? 2 : 0) | (s_abEngineMouseButtons[2] ? 4 : 0);
	}

	static void EngineRequest(ArrayList vRequests, GameObject cObject, boolean bOn)
	{
		if (!bOn)
			vRequests.remove(cObject);
		else if (!vRequests.contains(cObject) && !cObject.m_bEngineDeleted)
			vRequests.add(cObject);
	}

	void RegisterKeyRequest()
	{
		EngineRequest(s_vEngineKeyRequests, this, true);
	}

	void UnregisterKeyRequest()
	{
		EngineRequest(s_vEngineKeyRequests, this, false);
	}

	void RegisterKeyRequestExclusive()
	{
		s_vEngineKeyExclusive.remove(this);
		EngineRequest(s_vEngineKeyExclusive, this, true);
	}

	void UnregisterKeyRequestExclusive()
	{
		EngineRequest(s_vEngineKeyExclusive, this, false);
	}

	void RegisterJoyAxisRequest()
	{
		EngineRequest(s_vEngineJoyAxisRequests, this, true);
	}

	void UnregisterJoyAxisRequest()
	{
		EngineRequest(s_vEngineJoyAxisRequests, this, false);
	}

	void RegisterJoyButtonRequest()
	{
		EngineRequest(s_vEngineJoyButtonRequests, this, true);
	}

	void UnregisterJoyButtonRequest()
	{
		EngineRequest(s_vEngineJoyButtonRequests, this, false);
	}

	void RegisterMouseAxisRequest()
	{
		EngineRequest(s_vEngineMouseAxisRequests, this, true);
	}

	void UnregisterMouseAxisRequest()
	{
		EngineRequest(s_vEngineMouseAxisRequests, this, false);
	}

	void RegisterMouseButtonRequest()
	{
		EngineRequest(s_vEngineMouseButtonRequests, this, true);
	}

	void UnregisterMouseButtonRequest()
	{
		EngineRequest(s_vEngineMouseButtonRequests, this, false);
	}

	/**
	 * Stops the delivery of the current input event to the receivers after this one.
	 */
	void BreakInputProcessing()
	{
		s_bEngineBreak = true;
	}

	static void BlockInputProcessing()
	{
		s_bEngineBlocked = true;
	}

	static void UnblockInputProcessing()
	{
		s_bEngineBlocked = false;
	}

	boolean GetKeyState(int nKey)
	{
		return nKey >= 0 && nKey < 256 && s_abEngineKeys[nKey];
	}

	static char GetKeyAscii(int nKey)
	{
		if (nKey < 0 || nKey >= 256)
			return '\0';
		return (s_abEngineKeys[42] || s_abEngineKeys[54]) ? s_acEngineKeyHigh[nKey] : s_acEngineKeyLow[nKey];
	}

	float GetJoyAxisState(int nJoy, int nAxis)
	{
		return 0.0f;
	}

	boolean GetJoyButtonState(int nJoy, int nButton)
	{
		return false;
	}

	static int GetJoysticksCount()
	{
		return 0;
	}

	static String GetJoystickInfo(int nJoy)
	{
		return null;
	}

	static int GetInputDeviceType(int nDevice)
	{
		return 0;
	}

	void SetCursorPos(Vector vPos)
	{
		s_fEngineMouseX = vPos.fX;
		s_fEngineMouseY = vPos.fY;
	}

	//////////////////////////////////////////////////////////////////////
	// Frame
	//////////////////////////////////////////////////////////////////////

	/**
	 * One frame of 1/30 s: clocks, input events, physics, due timers, OnFrame, OnPostUpdate, the
	 * network and the CallOnFrameEnd queue.
	 */
	static void EngineFrame()
	{
		s_fEngineAbsTime += ENGINE_STEP;
		if (!s_bEngineTimersStopped)
		{
			s_fEngineGameTime += ENGINE_STEP;
			for (int i = 0; i < s_vEngineActiveModules.size(); i++)
			{
				Module cModule = (Module)s_vEngineActiveModules.get(i);
				if (!cModule.m_bEngineFrozen)
					cModule.m_fEngineTime += ENGINE_STEP;
			}
		}
		EngineProcessInput();
		try
		{
			EngineStepPhysics(ENGINE_STEP);
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
		EngineRunTimers();
		Object[] aUpdated = EngineUpdatedObjects();
		for (int i = 0; i < aUpdated.length; i++)
		{
			GameObject cObject = (GameObject)aUpdated[i];
			try
			{
				if (!cObject.m_bEngineDeleted)
					cObject.OnFrame();
			}
			catch (Throwable e)
			{
				EngineReportError(e);
			}
		}
		for (int i = 0; i < aUpdated.length; i++)
		{
			GameObject cObject = (GameObject)aUpdated[i];
			try
			{
				if (!cObject.m_bEngineDeleted)
					cObject.OnPostUpdate();
			}
			catch (Throwable e)
			{
				EngineReportError(e);
			}
		}
		try
		{
			EnginePumpNetwork();
		}
		catch (Throwable e)
		{
			EngineReportError(e);
		}
		EngineRunFrameEnd();
	}

	/**
	 * The objects that get OnFrame: objects of no module, then each active module followed by its
	 * objects and the cameras of its active views. Sprites only while shown (or
	 * CallOnFrameWhileHidden), other placed objects only while active on their module.
	 */
	static Object[] EngineUpdatedObjects()
	{
		ArrayList vUpdated = new ArrayList();
		IdentityHashMap hAdded = new IdentityHashMap();
		for (int i = 0; i < s_vEngineObjects.size(); i++)
		{
			GameObject cObject = (GameObject)s_vEngineObjects.get(i);
			if (cObject.m_cEngineModule == null && cObject.EngineWantsFrame())
				vUpdated.add(cObject);
		}
		for (int i = 0; i < s_vEngineActiveModules.size(); i++)
		{
			Module cModule = (Module)s_vEngineActiveModules.get(i);
			vUpdated.add(cModule);
			for (int j = 0; j < cModule.m_vEngineObjects.size(); j++)
			{
				GameObject cObject = (GameObject)cModule.m_vEngineObjects.get(j);
				if (cObject.EngineWantsFrame() && hAdded.put(cObject, cObject) == null)
					vUpdated.add(cObject);
			}
			for (int j = 0; j < cModule.m_vEngineViews.size(); j++)
			{
				Module.EngineView cView = cModule.EngineGetView(j);
				if (cView != null && cView.bActive && cView.cCamera != null && hAdded.put(cView.cCamera, cView.cCamera) == null)
					vUpdated.add(cView.cCamera);
			}
		}
		return vUpdated.toArray();
	}

	boolean EngineWantsFrame()
	{
		if (this instanceof Sprite)
			return SpriteNatives.EngineWantsFrame((Sprite)this);
		if (this instanceof ControlObject)
			return m_bEngineActiveOnModule;
		return true;
	}

	/**
	 * Clears the whole engine state, so that a game can start again in the same process.
	 */
	static void EngineReset()
	{
		s_vEngineObjects.clear();
		s_vEngineActiveModules.clear();
		s_vEngineTimers.clear();
		s_vEngineFrameEnd.clear();
		s_vEngineEvents.clear();
		s_vEngineKeyRequests.clear();
		s_vEngineKeyExclusive.clear();
		s_vEngineJoyAxisRequests.clear();
		s_vEngineJoyButtonRequests.clear();
		s_vEngineMouseAxisRequests.clear();
		s_vEngineMouseButtonRequests.clear();
		s_fEngineAbsTime = 0.0;
		s_fEngineGameTime = 0.0;
		s_bEngineTimersStopped = false;
		s_bEngineDefaultFrozen = true;
		s_bEngineExit = false;
		s_bEngineBlocked = false;
		s_abEngineKeys = new boolean[256];
		s_abEngineMouseButtons = new boolean[3];
		s_fEngineMouseX = 0.0f;
		s_fEngineMouseY = 0.0f;
		s_nEngineScriptErrors = 0;
		SpriteNatives.EngineReset();
	}

	static void ExitGame()
	{
		s_bEngineExit = true;
	}

	//////////////////////////////////////////////////////////////////////
	// Logging and profiling
	//////////////////////////////////////////////////////////////////////

	static void CrashLog(String sText)
	{
		System.err.print(sText);
	}

	static void CrashLogError(String sText)
	{
		System.err.print("Error: " + sText);
	}

	static void CrashLogErrorD(String sText)
	{
		CrashLogError(sText);
	}

	static void CrashLogInfo(String sText)
	{
		System.err.print(sText);
	}

	static void CrashLogTest(String sText)
	{
		System.err.print(sText);
	}

	static void CrashLogWarning(String sText)
	{
		System.err.print("Warning: " + sText);
	}

	static void CrashLogWarningD(String sText)
	{
		CrashLogWarning(sText);
	}

	void Log(String sText)
	{
		System.err.print(sText);
	}

	static void LogD(String sText)
	{
		System.err.print(sText);
	}

	static void LogLine(String sText)
	{
		System.err.println(sText);
	}

	static void LogR(String sText)
	{
		System.err.print(sText);
	}

	/**
	 * Where the method that calls this was called from.
	 */
	static String GetPrevDebugLocation()
	{
		StackTraceElement[] aStack = new Throwable().getStackTrace();
		if (aStack.length < 3)
			return "?";
		return aStack[2].getClassName() + "." + aStack[2].getMethodName() + ":" + aStack[2].getLineNumber();
	}

	static void DefineDebugArrow(String sName, Vector vPos, boolean bShow)
	{
	}

	/** What the console commands printed, until the text console takes it (EngineConsoleOutput). */
	static StringBuffer s_sEngineConsoleOut = new StringBuffer();

	/**
	 * The engine's console: "[Class.]Method [parameters]" calls the method of that name and
	 * number of parameters on the first live object that has it (of that class, when one is
	 * named; the list starts with the game object, created first) and prints what it returns.
	 * Parameters are converted to the method's int, float or String types.
	 */
	static void ExecuteConsoleCommand(String sCommand)
	{
		CrashLogInfo("Console command: " + sCommand + "\n");
		String[] aWords = sCommand.trim().split("\\s+");
		String sMethod = aWords[0];
		Class cClass = GameObject.class;
		if (sMethod.lastIndexOf('.') >= 0)
		{
			cClass = EngineFindClass(sMethod.substring(0, sMethod.lastIndexOf('.')));
			sMethod = sMethod.substring(sMethod.lastIndexOf('.') + 1);
		}
		Object[] aObjects = s_vEngineObjects.toArray();
		for (int i = 0; i < aObjects.length && cClass != null; i++)
		{
			Method cMethod = cClass.isInstance(aObjects[i]) ? EngineFindMethod(aObjects[i].getClass(), sMethod, aWords.length - 1) : null;
			if (cMethod == null)
				continue;
			Class[] aTypes = cMethod.getParameterTypes();
			Object[] aArgs = new Object[aTypes.length];
			try
			{
				for (int j = 0; j < aTypes.length; j++)
					aArgs[j] = (aTypes[j] == int.class) ? Integer.valueOf(aWords[j + 1]) : (aTypes[j] == float.class) ? (Object)Float.valueOf(aWords[j + 1]) : aWords[j + 1];
			}
			catch (NumberFormatException e)
			{
				s_sEngineConsoleOut.append("console: not a number: " + sCommand + "\n");
				return;
			}
			Object cResult = EngineInvoke((GameObject)aObjects[i], cMethod, aArgs);
			if (cMethod.getReturnType() != void.class)
				s_sEngineConsoleOut.append("console: " + cResult + "\n");
			return;
		}
		s_sEngineConsoleOut.append("console: no live object has the command " + sCommand + "\n");
	}

	/**
	 * Takes what the console commands printed.
	 */
	static String EngineConsoleOutput()
	{
		String sOut = s_sEngineConsoleOut.toString();
		s_sEngineConsoleOut.setLength(0);
		return sOut;
	}

	int ProfileAdd(String sGroup, String sName)
	{
		return ++s_nEngineNextProfile;
	}

	void ProfileBegin(int nProfile)
	{
	}

	float ProfileEnd(int nProfile)
	{
		return 0.0f;
	}

	void ProfileIntervalStart()
	{
	}

	float ProfileIntervalEnd()
	{
		return 0.0f;
	}
}
