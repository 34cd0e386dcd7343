/**
 * A button of a radio group. A click checks it (and unchecks the other buttons of the group);
 * SetCheck also sends command 0 when the check changes, SetCheckNoNotify does not.
 */
public class UIRadioButton extends UIMenuButton
{
	UIRadioGroup GetGroup()
	{
		for (UIWindow cWnd = m_wndParent; cWnd != null; cWnd = cWnd.m_wndParent)
		{
			if (cWnd instanceof UIRadioGroup)
				return (UIRadioGroup)cWnd;
		}
		return null;
	}

	void SetCheckNoNotify(boolean bCheck)
	{
		super.SetCheck(bCheck);
		if (bCheck)
		{
			UIRadioGroup cGroup = GetGroup();
			if (cGroup != null)
				cGroup.OnButtonChecked(this);
		}
	}

	void SetCheck(boolean bCheck)
	{
		boolean bChanged = bCheck != m_bChecked;
		SetCheckNoNotify(bCheck);
		if (bChanged)
			Command(this, 0);
	}

	void OnClick()
	{
		if (!m_bChecked)
		{
			SetCheckNoNotify(true);
			OnCheckSound();
		}
		super.OnClick();
	}
}
