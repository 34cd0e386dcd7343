/**
 * A button of a menu (UIMenu) or of a list. Taking the focus inside a menu sends command 5 (menu
 * selection) to the supervisor.
 */
public class UIMenuButton extends UIButton
{
	/**
	 * The menu this button is in: the nearest parent that is a UIMenu, null when none.
	 */
	UIMenu GetMenu()
	{
		for (UIWindow cWnd = m_wndParent; cWnd != null; cWnd = cWnd.m_wndParent)
		{
			if (cWnd instanceof UIMenu)
				return (UIMenu)cWnd;
		}
		return null;
	}

	void SetFocus(boolean bFocus)
	{
		boolean bHadFocus = m_bFocus;
		super.SetFocus(bFocus);
		if (bFocus && !bHadFocus && GetMenu() != null)
			Command(this, 5);
	}
}
