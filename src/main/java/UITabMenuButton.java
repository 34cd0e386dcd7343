/**
 * A tab of a UITabMenu. While checked it shows its page, the window named by the layout key
 * TabPage("ID_...") (looked up in the tab's screen), and hides it when unchecked.
 */
public class UITabMenuButton extends UIRadioButton
{
	String		m_sPageId		= null;

	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("TabPage"))
				m_sPageId = cKey.GetSParam(0);
		}
		super.Load(key);
		return true;
	}

	void SetCheckNoNotify(boolean bCheck)
	{
		super.SetCheckNoNotify(bCheck);
		ShowPage(bCheck);
	}

	void ShowPage(boolean bShow)
	{
		if (m_sPageId == null)
			return;
		UserInterface cUI = GetUserInterface();
		UIWindow cPage = cUI != null ? cUI.GetElem(m_sPageId) : null;
		if (cPage != null)
			cPage.SetVisible(bShow);
	}
}
