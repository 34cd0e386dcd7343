/**
 * A window that takes part in the menu logic: it has a supervisor (the control object containing
 * it) that receives its commands (OnUICommand) and notifications (OnUINotify), it can have the
 * keyboard focus, and it moves the focus between its elements.
 *
 * Commands: 0 click, 1 double click, 3 edit confirmed / key binding changed, 4 edit cancelled,
 * 5 menu button selected, 7 value changed. Notifications: 0 got focus, 3 selection changed,
 * 4 text changed.
 */
public class UIControlObject extends UIStatic
{
	UIControlObject		m_cSupervisor		= null;		// receives the commands and notifications
	boolean				m_bFocus			= false;
	boolean				m_bProcessNotify	= true;		// sends notifications at all

	//////////////////////////////////////////////////////////////////////
	// Commands and notifications
	//////////////////////////////////////////////////////////////////////

	void Command(UIWindow cSender, int nCommand)
	{
		if (m_cSupervisor != null)
			m_cSupervisor.OnUICommand(cSender, nCommand);
	}

	/**
	 * A command of an element; passed on to the supervisor.
	 */
	void OnUICommand(UIWindow cSender, int nCommand)
	{
		if (m_cSupervisor != null)
			m_cSupervisor.OnUICommand(cSender, nCommand);
	}

	void Notify(UIWindow cSender, int nEvent)
	{
		if (!m_bProcessNotify)
			return;
		if (m_cSupervisor != null)
			m_cSupervisor.OnUINotify(cSender, nEvent);
	}

	void OnUINotify(UIWindow cSender, int nEvent)
	{
		if (m_cSupervisor != null)
			m_cSupervisor.OnUINotify(cSender, nEvent);
	}

	//////////////////////////////////////////////////////////////////////
	// Focus
	//////////////////////////////////////////////////////////////////////

	/**
	 * The screen (UserInterface) this object belongs to, reached through the supervisors.
	 */
	UserInterface GetUserInterface()
	{
		for (UIControlObject cObj = this; cObj != null; cObj = cObj.m_cSupervisor)
		{
			if (cObj instanceof UserInterface)
				return (UserInterface)cObj;
		}
		return null;
	}

	/**
	 * True when the object may take the focus from the keyboard.
	 */
	boolean CanHaveFocus()
	{
		return false;
	}

	/**
	 * Gives or takes the keyboard focus. A screen keeps one focused element: focusing another one
	 * takes the focus from the previous one.
	 */
	void SetFocus(boolean bFocus)
	{
		if (m_bFocus == bFocus)
			return;

		m_bFocus = bFocus;
		ProcessKb(bFocus);

		if (bFocus)
		{
			UserInterface cUI = GetUserInterface();
			if (cUI != null && cUI != this)
				cUI.OnElementFocus(this);
			Notify(this, 0);
		}
		OnFocusDisplay();
	}

	/**
	 * Shows whether the object has the focus.
	 */
	void OnFocusDisplay()
	{
	}

	/**
	 * Every element below this one that can take the focus, in layout order.
	 */
	void GetFocusableElements(java.util.Vector vElems)
	{
		for (int i = 0; i < m_vChildWindows.size(); i++)
		{
			UIWindow cWnd = (UIWindow)m_vChildWindows.elementAt(i);
			if (!(cWnd instanceof UIControlObject) || !cWnd.IsVisible() || !cWnd.m_bActive)
				continue;
			UIControlObject cObj = (UIControlObject)cWnd;
			if (cObj.CanHaveFocus())
				vElems.addElement(cObj);
			else
				cObj.GetFocusableElements(vElems);
		}
	}

	/**
	 * True for the keys that move the focus back / on among the elements of this object.
	 */
	boolean IsFocusKeyUp(int nKey)
	{
		return nKey == 200;
	}

	boolean IsFocusKeyDown(int nKey)
	{
		return nKey == 208;
	}

	/**
	 * Moves the focus to the previous element of this object.
	 */
	void OnFocusSelectorUp()
	{
		MoveFocus(-1);
	}

	/**
	 * Moves the focus to the next element of this object.
	 */
	void OnFocusSelectorDown()
	{
		MoveFocus(1);
	}

	void MoveFocus(int nDir)
	{
		java.util.Vector vElems = new java.util.Vector();
		GetFocusableElements(vElems);
		if (vElems.size() == 0)
			return;

		int nCur = -1;
		for (int i = 0; i < vElems.size(); i++)
		{
			if (((UIControlObject)vElems.elementAt(i)).m_bFocus)
				nCur = i;
		}
		int nNext;
		if (nCur == -1)
			nNext = nDir > 0 ? 0 : vElems.size() - 1;
		else
			nNext = (nCur + nDir + vElems.size()) % vElems.size();
		((UIControlObject)vElems.elementAt(nNext)).SetFocus(true);
	}

	/**
	 * Focuses the first element of this object that can take the focus.
	 */
	boolean FocusFirst()
	{
		java.util.Vector vElems = new java.util.Vector();
		GetFocusableElements(vElems);
		if (vElems.size() == 0)
			return false;
		((UIControlObject)vElems.elementAt(0)).SetFocus(true);
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// Input
	//////////////////////////////////////////////////////////////////////

	/**
	 * True when a mouse event may be acted on: the object is active and shown, and its screen is
	 * not covered by a dialog.
	 */
	boolean CanProcessMouse()
	{
		if (!m_bActive || m_bEditState || !IsActuallyVisible())
			return false;
		UserInterface cUI = GetUserInterface();
		return cUI == null || !cUI.IsInputBlocked();
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
	}

	void OnKeyReleased(int nKey, char nAscii)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// State of the elements
	//////////////////////////////////////////////////////////////////////

	void SetActive(boolean bActive)
	{
		super.SetActive(bActive);
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).SetActive(bActive);
	}

	public void Reload()
	{
		// a window not initialised yet has no font to restore
		if (!m_bInited)
			return;
		super.Reload();
		for (int i = 0; i < m_vChildWindows.size(); i++)
		{
			UIWindow cWnd = (UIWindow)m_vChildWindows.elementAt(i);
			if (cWnd.m_bInited)
				cWnd.Reload();
		}
	}

	void ConfirmEdit()
	{
		super.ConfirmEdit();
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).ConfirmEdit();
	}

	void Remove()
	{
		if (m_bFocus)
			SetFocus(false);
		super.Remove();
	}
}
