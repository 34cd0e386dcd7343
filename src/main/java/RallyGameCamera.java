import java.lang.reflect.Method;

/**
 * Base of the game's cameras. Its camera modes are states: inner classes of the camera (State
 * subclasses) switched by name with SetState. After each frame the current state's own
 * OnPostUpdate, if it has one, places the camera.
 */
public class RallyGameCamera extends Camera
{
	/**
	 * Camera basis: Z looks away from the target, Y is up; kept between frames by the subclasses.
	 */
	public Vector m_vCamBaseY = new Vector(0.0f, 1.0f, 0.0f);
	public Vector m_vCamBaseZ = new Vector(0.0f, 0.0f, 1.0f);

	State m_cState = null;
	String m_sStateName = null;
	Method m_cStatePostUpdate = null;

	/**
	 * A name no state of this camera has leaves the current state.
	 */
	public void SetState(String sState)
	{
		State cState = State.CreateState(this, sState);
		if (cState == null)
		{
			GameObject.CrashLogError("[RallyGameCamera.SetState] no camera state " + sState + "\n");
			return;
		}

		m_cState = cState;
		m_sStateName = sState;
		m_cStatePostUpdate = FindMethod(cState.getClass(), "OnPostUpdate");
		m_cState.OnEnter();
	}

	public String GetStateName()
	{
		return m_sStateName;
	}

	static Method FindMethod(Class cClass, String sName)
	{
		for (; cClass != null && cClass != State.class; cClass = cClass.getSuperclass())
		{
			try
			{
				Method cMethod = cClass.getDeclaredMethod(sName, new Class[0]);
				cMethod.setAccessible(true);
				return cMethod;
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		return null;
	}

	void OnPostUpdate()
	{
		if (m_cState == null || m_cStatePostUpdate == null)
			return;

		try
		{
			m_cStatePostUpdate.invoke(m_cState, new Object[0]);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			Throwable cCause = e.getCause();
			if (cCause instanceof RuntimeException)
				throw (RuntimeException)cCause;
			if (cCause instanceof Error)
				throw (Error)cCause;
			GameObject.CrashLogError("[RallyGameCamera.OnPostUpdate] " + cCause + "\n");
		}
		catch (IllegalAccessException e)
		{
			GameObject.CrashLogError("[RallyGameCamera.OnPostUpdate] " + e + "\n");
		}
	}

	/**
	 * Called when a view starts showing this camera.
	 */
	public void OnActivate()
	{
	}

	/**
	 * Called when a view stops showing this camera.
	 */
	public void OnDeactivate()
	{
	}
}
