/**
 * A group of radio buttons: checking one unchecks the others.
 */
public class UIRadioGroup extends UIControlObject
{
	/**
	 * The radio buttons of the group in layout order.
	 */
	java.util.Vector GetButtons()
	{
		java.util.Vector vButtons = new java.util.Vector();
		CollectButtons(this, vButtons);
		return vButtons;
	}

	static void CollectButtons(UIWindow cWnd, java.util.Vector vButtons)
	{
		for (int i = 0; i < cWnd.m_vChildWindows.size(); i++)
		{
			UIWindow cChild = (UIWindow)cWnd.m_vChildWindows.elementAt(i);
			if (cChild instanceof UIRadioButton)
				vButtons.addElement(cChild);
			else if (!(cChild instanceof UIRadioGroup))
				CollectButtons(cChild, vButtons);
		}
	}

	/**
	 * cButton was checked: the other buttons are unchecked.
	 */
	void OnButtonChecked(UIRadioButton cButton)
	{
		java.util.Vector vButtons = GetButtons();
		for (int i = 0; i < vButtons.size(); i++)
		{
			UIRadioButton cOther = (UIRadioButton)vButtons.elementAt(i);
			if (cOther != cButton && cOther.m_bChecked)
				cOther.SetCheckNoNotify(false);
		}
	}

	/**
	 * Checks the nIndex-th button of the group.
	 */
	void CheckButton(int nIndex)
	{
		java.util.Vector vButtons = GetButtons();
		if (nIndex >= 0 && nIndex < vButtons.size())
			((UIRadioButton)vButtons.elementAt(nIndex)).SetCheck(true);
	}

	UIRadioButton GetCheckedButton()
	{
		java.util.Vector vButtons = GetButtons();
		for (int i = 0; i < vButtons.size(); i++)
		{
			if (((UIRadioButton)vButtons.elementAt(i)).m_bChecked)
				return (UIRadioButton)vButtons.elementAt(i);
		}
		return null;
	}

	/**
	 * Id of the checked button, null when none is checked.
	 */
	String GetCheckedID()
	{
		UIRadioButton cButton = GetCheckedButton();
		return cButton != null ? cButton.m_sId : null;
	}

	void SetFocusOnCheckedButton()
	{
		UIRadioButton cButton = GetCheckedButton();
		if (cButton != null && cButton.CanHaveFocus())
			cButton.SetFocus(true);
	}
}
