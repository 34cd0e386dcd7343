/**
 * Base of the small state objects that windows and cameras switch between with SetState(name).
 * A state is an inner class of its owner, found by name from the owner's class up through its
 * superclasses, so a subclass may replace a state of its base by declaring one of the same name.
 * The owner forwards its input events to the current state; a state that does not override a
 * hook ignores that event.
 */
public class State
{
	/**
	 * Called when the owner switches into this state.
	 */
	public void OnEnter()
	{
	}

	void OnLBDown(float fMouseX, float fMouseY)
	{
	}

	void OnLBUp(float fMouseX, float fMouseY)
	{
	}

	void OnRBDown(float fMouseX, float fMouseY)
	{
	}

	void OnRBUp(float fMouseX, float fMouseY)
	{
	}

	void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
	{
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
	}

	void OnKeyReleased(int nKey, char nAscii)
	{
	}

	/**
	 * Creates the state named sName for cOwner: the inner class sName of the owner's class or of
	 * the nearest superclass that declares one. Returns null when no such state exists.
	 */
	static State CreateState(Object cOwner, String sName)
	{
		for (Class cClass = cOwner.getClass(); cClass != null; cClass = cClass.getSuperclass())
		{
			Class[] aInner = cClass.getDeclaredClasses();
			for (int i = 0; i < aInner.length; i++)
			{
				if (!aInner[i].getSimpleName().equals(sName) || !State.class.isAssignableFrom(aInner[i]))
					continue;
				try
				{
					java.lang.reflect.Constructor cCtor = aInner[i].getDeclaredConstructor(new Class[] { cClass });
					cCtor.setAccessible(true);
					return (State)cCtor.newInstance(new Object[] { cOwner });
				}
				catch (Exception e)
				{
					GameObject.CrashLogError("State " + sName + " of " + cOwner + " cannot be created: " + e);
					return null;
				}
			}
		}
		return null;
	}
}
