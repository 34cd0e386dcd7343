/**
 * The server list: a list box whose rows show five columns (the statics ID_STATIC_0 .. ID_STATIC_4
 * of the row button): address and port, Internet or LAN, password, availability and the server's
 * name. Rows are found by a virtual id given when they are added, which stays valid while other
 * rows come and go, until ClearList.
 */
public class UIListBoxFiveStatics extends UIListBox
{
	static final String		ID_STATIC		= "ID_STATIC_";
	static final int		_COLUMNS		= 5;

	java.util.Vector		m_vVirtualIDs	= new java.util.Vector();	// virtual id of each row
	int						m_nNextVirtualID = 0;

	/**
	 * Adds a row; returns its virtual id.
	 */
	int AddItem(String sText, Object cData)
	{
		int nIndex = super.AddItem(sText, cData);
		if (nIndex < 0)
			return -1;
		int nID = m_nNextVirtualID++;
		m_vVirtualIDs.insertElementAt(new Integer(nID), nIndex);
		UpdateButton(GetItem(nIndex));
		return nID;
	}

	void ClearList()
	{
		Clear();
		m_vVirtualIDs.removeAllElements();
	}

	int GetIndexOfVirtual(int nID)
	{
		for (int i = 0; i < m_vVirtualIDs.size(); i++)
		{
			if (((Integer)m_vVirtualIDs.elementAt(i)).intValue() == nID)
				return i;
		}
		return -1;
	}

	/**
	 * Virtual id of the selected row, -1 when none is selected.
	 */
	int GetVirtualSelection()
	{
		int nSel = GetSelection();
		if (nSel < 0 || nSel >= m_vVirtualIDs.size())
			return -1;
		return ((Integer)m_vVirtualIDs.elementAt(nSel)).intValue();
	}

	void SetSelectionFromVirtual(int nID)
	{
		int nIndex = GetIndexOfVirtual(nID);
		if (nIndex != -1)
		{
			SetSelection(nIndex);
			EnsureVisible(nIndex);
		}
	}

	Object GetDataFromSelected()
	{
		UIButton cBtn = GetSelected();
		return cBtn != null ? cBtn.GetData() : null;
	}

	void UpdateServerOnVirtualID(NetServerInfo cServerInfo, int nID)
	{
		UIButton cBtn = GetItem(GetIndexOfVirtual(nID));
		if (cBtn != null)
			cBtn.m_cData = cServerInfo;
	}

	void UpdateButtonsOnList()
	{
		for (int i = 0; i < GetItemCount(); i++)
			UpdateButton(GetItem(i));
	}

	/**
	 * Fills the columns of a row from its server.
	 */
	void UpdateButton(UIButton cBtn)
	{
		if (cBtn == null || !(cBtn.GetData() instanceof NetServerInfo))
			return;
		NetServerInfo cInfo = (NetServerInfo)cBtn.GetData();
		String[] aColumns = new String[_COLUMNS];
		aColumns[0] = cInfo.m_sServerAddr + ":" + cInfo.m_nPort;
		aColumns[1] = cInfo.IsInternet() ? "&MenuNetInternet&" : "&MenuNetLAN&";
		aColumns[2] = cInfo.IsPassword() ? "&MenuNetPassword&" : "";
		aColumns[3] = cInfo.IsServerAvailable() ? "" : "&MenuNetServerUnavailable&";
		aColumns[4] = cInfo.m_sServerName;
		for (int i = 0; i < _COLUMNS; i++)
		{
			UIWindow cStatic = cBtn.GetElem(ID_STATIC + i);
			if (cStatic instanceof UIStatic)
				((UIStatic)cStatic).SetText(aColumns[i]);
		}
	}
}
