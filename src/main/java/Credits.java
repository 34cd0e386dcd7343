/**
 * The credits of the main menu: entries shown one after another in a CreditsEntryWindow, each a
 * title with names below it, fading in, staying _ENTRY_TIME seconds and fading out. The entries
 * are in the layout body of the Credits element:
 *   Entry("&Title&") { Name("name" [, "font", scale, text flags, line spacing]) ... }
 *   EntryTime(seconds), PauseTime(seconds)
 * The entry window copies the pattern "Entry" and its names the pattern "Static" when the layout
 * defines them.
 */
public class Credits extends UIControlObject
{
	/**
	 * One name of an entry and how it is written.
	 */
	static class CreditName
	{
		String	m_sName;
		String	m_sFontName		= Fonts.GetDefaultFont();
		float	m_fFontScale	= 1.0f;
		int		m_nFontFlags	= ESpriteText.CENTER;
		float	m_fLineSpacing	= 5.0f;
	}

	/**
	 * One entry: a title and its names.
	 */
	static class CreditEntry
	{
		String				m_sTitle;
		java.util.Vector	m_vNames	= new java.util.Vector();
	}

	java.util.Vector		m_vEntries		= new java.util.Vector();
	int						m_nCurEntry		= -1;
	float					m_fEntryTime	= 4.0f;
	float					m_fPauseTime	= 1.5f;
	CreditsEntryWindow		m_cEntryWnd		= null;

	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("EntryTime"))
				m_fEntryTime = cKey.GetFParam(0);
			else if (cKey.Equals("PauseTime"))
				m_fPauseTime = cKey.GetFParam(0);
			else if (cKey.Equals("Entry"))
			{
				CreditEntry cEntry = new CreditEntry();
				cEntry.m_sTitle = cKey.GetSParam(0);
				for (ParseKeyword cName = cKey.GetChild(); cName != null; cName = cName.GetNext())
				{
					if (!cName.Equals("Name"))
						continue;
					CreditName cCredit = new CreditName();
					cCredit.m_sName = cName.GetSParam(0);
					if (cName.GetSParam(1) != null)
					{
						cCredit.m_sFontName = cName.GetSParam(1);
						cCredit.m_fFontScale = cName.GetFParam(2);
						cCredit.m_nFontFlags = cName.GetIParam(3);
						cCredit.m_fLineSpacing = cName.GetFParam(4);
					}
					cEntry.m_vNames.addElement(cCredit);
				}
				m_vEntries.addElement(cEntry);
			}
		}
		super.Load(key);
		return true;
	}

	public void OnInit()
	{
		super.OnInit();
		if (m_cEntryWnd == null)
		{
			m_cEntryWnd = (CreditsEntryWindow)CreateAndAddChildElement("CreditsEntryWindow", "ID_ENTRY");
			UIWindow cPattern = GetPattern("Entry");
			if (cPattern != null)
				m_cEntryWnd.Copy(m_cEntryWnd, cPattern);
			else
			{
				m_cEntryWnd.m_bParentSizingX = true;
				m_cEntryWnd.m_vLogicSize.fX = 1.0f;
			}
			m_cEntryWnd.OnSizeAndPos();
			m_cEntryWnd.SetVisible(false);
		}
	}

	/**
	 * Shows the next entry (after the last one the first again).
	 */
	void ShowNextEntry()
	{
		DisableCallMethod("ShowNextEntry");
		DisableCallMethod("HideEntry");
		if (m_vEntries.size() == 0 || m_cEntryWnd == null)
			return;

		m_nCurEntry = (m_nCurEntry + 1) % m_vEntries.size();
		CreditEntry cEntry = (CreditEntry)m_vEntries.elementAt(m_nCurEntry);

		m_cEntryWnd.Clear();
		m_cEntryWnd.SetText(cEntry.m_sTitle);
		for (int i = 0; i < cEntry.m_vNames.size(); i++)
			m_cEntryWnd.AddName((CreditName)cEntry.m_vNames.elementAt(i));
		m_cEntryWnd.Show();

		CallMethodIn("HideEntry", m_fEntryTime);
	}

	void HideEntry()
	{
		if (m_cEntryWnd != null)
			m_cEntryWnd.Hide();
		CallMethodIn("ShowNextEntry", m_fPauseTime);
	}

	public void Hide()
	{
		DisableCallMethod("ShowNextEntry");
		DisableCallMethod("HideEntry");
		if (m_cEntryWnd != null)
			m_cEntryWnd.Hide();
		super.Hide();
	}
}
