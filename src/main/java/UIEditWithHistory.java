/**
 * An edit box (the chat line) that steps through the earlier texts with Up and Down while typing.
 * Tab moves on to the next field when m_bCanTab is set.
 */
public class UIEditWithHistory extends UIEdit
{
	boolean				m_bCanTab		= true;
	java.util.List		m_cHistory		= null;		// earlier texts, oldest first
	int					m_nHistoryPos	= -1;		// -1: the text being typed
	String				m_sTypedText	= "";		// the text being typed, kept while history is shown

	void SetHistory(java.util.List cHistory)
	{
		m_cHistory = cHistory;
		m_nHistoryPos = -1;
	}

	void OnKeyUp()
	{
		if (m_cHistory == null || m_cHistory.size() == 0)
			return;
		if (m_nHistoryPos < 0)
			m_sTypedText = m_sEditText;
		if (m_nHistoryPos < m_cHistory.size() - 1)
			m_nHistoryPos++;
		ShowHistoryText();
	}

	void OnKeyDown()
	{
		if (m_cHistory == null || m_nHistoryPos < 0)
			return;
		m_nHistoryPos--;
		ShowHistoryText();
	}

	void ShowHistoryText()
	{
		if (m_nHistoryPos < 0)
			m_sEditText = m_sTypedText;
		else
			m_sEditText = String.valueOf(m_cHistory.get(m_cHistory.size() - 1 - m_nHistoryPos));
		UpdateText();
	}

	void OnKeyEnter()
	{
		m_nHistoryPos = -1;
		super.OnKeyEnter();
	}

	void OnKeyTab()
	{
		if (!m_bCanTab)
			return;
		OnKeyEnter();
		if (m_cSupervisor != null)
			m_cSupervisor.CallOnFrameEnd("OnFocusSelectorDown");
	}
}
