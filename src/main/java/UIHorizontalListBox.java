/**
 * A list box whose items stand in a row, moved through with Left and Right. Items are made as
 * copies of the list's ID_BUTTON element (of its class), so a list of UIButtonWithBackground
 * gives picture buttons.
 */
public class UIHorizontalListBox extends UIListBox
{
	RallyUserInterface	m_cRallyMenu	= null;		// screen the list belongs to

	void SetRallyMenu(RallyUserInterface cMenu)
	{
		m_cRallyMenu = cMenu;
	}

	UIMenuButton CreateButton()
	{
		String sClass = "UIMenuButton";
		if (m_btnMember != null)
			sClass = m_btnMember.m_sClassName != null ? m_btnMember.m_sClassName : m_btnMember.getClass().getName();
		return (UIMenuButton)CreateObject(sClass);
	}

	/**
	 * The list is as wide as m_nCapacity items side by side; its height stays.
	 */
	void OnSetCapacity()
	{
		if (!WasLoadedOk())
			return;

		Vector vNewSize = GetSize();
		vNewSize.fX = m_nCapacity * (m_btnMember.GetSize().fX + 2.0f * fButtonMarginY);
		UpdateLogicSizeAndPos(vNewSize, GetPos());
		DisableCallMethod("OnSizeAndPos");
		CallMethodIn("OnSizeAndPos", 0);
	}

	public void SetSize(Vector vSize)
	{
		SuperSetSize(vSize);
		if (m_bInited && WasLoadedOk())
			CallOnFrameEnd("UpdateList");
	}

	/**
	 * Shows the items nFirstVisible.. in a row from the left, hides the others.
	 */
	void UpdateList()
	{
		for (int i = 0; i < nItemCount; i++)
		{
			if (i >= nFirstVisible && i < nFirstVisible + m_nCapacity)
				continue;
			UIWindow cWnd = (UIWindow)vItems.elementAt(i);
			cWnd.Hide();
			cWnd.SetActive(false);
		}

		Vector vPos = new Vector(vItemsFirstPos);
		vPos.fX += fButtonMarginY;
		for (int i = nFirstVisible; i < nFirstVisible + m_nCapacity && i < nItemCount; i++)
		{
			UIWindow cWnd = (UIWindow)vItems.elementAt(i);
			cWnd.SetRelativePos(vPos);
			cWnd.UpdateLogicSizeAndPos(cWnd.GetSize(), cWnd.GetPos());
			cWnd.ReloadSizeAndPos();
			cWnd.Reload();
			vPos.fX += cWnd.GetSize().fX + 2.0f * fButtonMarginY;
			if (IsVisible())
			{
				cWnd.Show();
				cWnd.SetActive(true);
			}
			else
			{
				cWnd.Hide();
				cWnd.SetActive(false);
			}
		}
	}

	void SetSelectionNoSmooth(int nIndex)
	{
		if (nIndex < 0 || nIndex >= nItemCount)
			return;
		SetSelection(nIndex);
		EnsureVisible(nIndex, true);
	}

	/**
	 * Unchecks every item without a notification.
	 */
	void ClearSelection()
	{
		for (int i = 0; i < nItemCount; i++)
		{
			UIButton cBtn = (UIButton)vItems.elementAt(i);
			if (cBtn.GetCheck())
				SetButtonCheck(cBtn, false);
		}
	}

	/**
	 * Sends the click command of item nIndex as if it was clicked.
	 */
	void SendFakeCommand(int nIndex)
	{
		UIButton cBtn = GetItem(nIndex);
		if (cBtn != null)
			cBtn.Command(cBtn, 0);
	}

	/**
	 * Left and Right of the screen move the selection by one item and send it as a click, as the
	 * list's own keys do; the scroll bar's arrows only scroll the strip.
	 */
	void OnUICommand(UIWindow cSender, int nCommand)
	{
		if (nCommand == 0 && cSender.m_sId.equals("ID_UP"))
			super.OnScrollUp();
		else if (nCommand == 0 && cSender.m_sId.equals("ID_DOWN"))
			super.OnScrollDown();
		else
			super.OnUICommand(cSender, nCommand);
	}

	void OnScrollUp()
	{
		SelectAndSend(GetSelection() - 1);
	}

	void OnScrollDown()
	{
		SelectAndSend(GetSelection() + 1);
	}

	void SelectAndSend(int nIndex)
	{
		if (nIndex < 0 || nIndex >= GetItemCount())
			return;
		SetSelection(nIndex);
		if (GetSelection() != nIndex)
			return;
		EnsureVisible(nIndex);
		SendFakeCommand(nIndex);
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
		if (!m_bFocus)
			return;

		int nSelection = GetSelection();
		int nNew = nSelection;
		if (nKey == 203 && nSelection > 0)
			nNew = nSelection - 1;
		else if (nKey == 205 && nSelection < GetItemCount() - 1)
			nNew = nSelection + 1;
		if (nNew == nSelection)
			return;

		SetSelection(nNew);
		UIButton cBtn = GetSelected();
		if (cBtn != null)
		{
			cBtn.m_bPlayCheckSound = true;
			cBtn.OnCheckSound();
			cBtn.Command(cBtn, 0);
		}
		EnsureVisible(nNew);
	}
}
