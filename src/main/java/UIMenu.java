/**
 * A group of menu buttons moved through with the arrow keys (Up/Down, plus the keys set in
 * m_nFocusAddSelectorUp/Down, e.g. Left/Right for a row of buttons).
 */
public class UIMenu extends UIControlObject
{
	int		m_nFocusAddSelectorDown		= -1;	// extra key that moves the focus to the next button
	int		m_nFocusAddSelectorUp		= -1;	// extra key that moves the focus to the previous one

	boolean IsFocusKeyUp(int nKey)
	{
		return nKey == 200 || (m_nFocusAddSelectorUp != -1 && nKey == m_nFocusAddSelectorUp);
	}

	boolean IsFocusKeyDown(int nKey)
	{
		return nKey == 208 || (m_nFocusAddSelectorDown != -1 && nKey == m_nFocusAddSelectorDown);
	}

	/**
	 * A hidden menu gives up the focus; a shown one takes it when its screen has no focused
	 * element on screen.
	 */
	void SetVisible(boolean bVisible)
	{
		super.SetVisible(bVisible);

		UserInterface cUI = GetUserInterface();
		if (cUI == null)
			return;
		UIControlObject cFocused = cUI.m_cFocusedElem;
		if (!bVisible)
		{
			if (cFocused != null && cFocused.m_bFocus && cFocused.IsChildOf(this))
				cFocused.SetFocus(false);
		}
		else if (m_bInited && cUI.m_bFocus && (cFocused == null || !cFocused.m_bFocus || !cFocused.IsActuallyVisible()))
			FocusFirst();
	}
}
