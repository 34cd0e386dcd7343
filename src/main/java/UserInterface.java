/**
 * A whole screen (menu screen, dialog or HUD) loaded from a layout script. It is the top of the
 * supervisor chain of its elements, keeps the one element that has the focus, and knows the edit
 * box being typed into (there is at most one in the game).
 */
public class UserInterface extends UIControlObject
{
	static UIEdit		ms_cActiveEdit		= null;		// edit box that takes the keys now

	UIControlObject		m_cFocusedElem		= null;		// element of this screen with the focus

	UserInterface()
	{
		// a screen covers the whole logic screen unless its layout says otherwise
		m_vLogicSize.Set(_LOGIC_SCREEN_WIDTH, _LOGIC_SCREEN_HEIGHT, 0.0f);
	}

	//////////////////////////////////////////////////////////////////////
	// Edit box being typed into
	//////////////////////////////////////////////////////////////////////

	static void SetActiveEdit(UIEdit cEdit)
	{
		// only one edit box is typed into at a time
		if (ms_cActiveEdit != null && ms_cActiveEdit != cEdit)
			ms_cActiveEdit.SetCheck(false);
		ms_cActiveEdit = cEdit;
	}

	static void ClearActiveEdit()
	{
		ms_cActiveEdit = null;
	}

	static UIEdit GetActiveEdit()
	{
		return ms_cActiveEdit;
	}

	static void OnDestroyUIEdit(UIEdit cEdit)
	{
		if (ms_cActiveEdit == cEdit)
			ms_cActiveEdit = null;
	}

	//////////////////////////////////////////////////////////////////////
	// Loading
	//////////////////////////////////////////////////////////////////////

	/**
	 * Loads the screen from the layout script sFile (see UIWindow.Load for the format), puts it on
	 * the module's screen and initialises it; it is shown when bShow is set, else hidden.
	 */
	boolean Load(Module cModule, String sFile, boolean bShow)
	{
		boolean bLoaded = false;
		ParseKeyword cRoot = GameObject.ParseFile(sFile);
		if (cRoot == null)
			GameObject.CrashLogError("UserInterface.Load: missing layout " + sFile);
		else
		{
			for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
			{
				if (cKey.Equals("UserInterface"))
				{
					Load(cKey);
					bLoaded = true;
				}
			}
			cRoot.delete();
			if (!bLoaded)
				GameObject.CrashLogError("UserInterface.Load: no UserInterface block in " + sFile);
		}

		if (cModule != null)
			cModule.AddSprite(this);
		ActivateOnModule();

		// A screen loaded hidden is hidden before it is initialised, so its own Hide keeps no
		// state of a screen never shown.
		if (!bShow)
			SetVisible(false);

		OnSizeAndPos();
		OnInit();

		if (bShow)
			SetVisible(true);
		return bLoaded;
	}

	//////////////////////////////////////////////////////////////////////
	// Focus
	//////////////////////////////////////////////////////////////////////

	/**
	 * An element of this screen got the focus: the one that had it loses it.
	 */
	void OnElementFocus(UIControlObject cElem)
	{
		UIControlObject cPrev = m_cFocusedElem;
		m_cFocusedElem = cElem;
		if (cPrev != null && cPrev != cElem && cPrev.m_bFocus)
			cPrev.SetFocus(false);
	}

	/**
	 * True while the screen must not act on mouse input (a dialog covers it).
	 */
	boolean IsInputBlocked()
	{
		return false;
	}

	void Remove()
	{
		if (ms_cActiveEdit != null && ms_cActiveEdit.IsChildOf(this))
			ms_cActiveEdit.SetCheck(false);
		m_cFocusedElem = null;
		super.Remove();
	}
}
