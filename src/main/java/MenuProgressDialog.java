/**
 * The menu's progress dialog (one per menu module, lent to one screen at a time): a text, a
 * Cancel button (ID_CANCEL) and an optional time limit. Cancel or Escape reports
 * OnCancelFromProgressDlg to the owner screen, the end of the time OnTimeOutFromProgressDlg.
 */
public class MenuProgressDialog extends RallyUserInterface
{
	static final String	BTN_CANCEL	= "ID_CANCEL";

	int						m_nID		= -1;
	RallyUserInterface		m_cOwner	= null;
	UIStatic				m_cText		= null;

	MenuProgressDialog()
	{
		m_sFile = "data\\menu\\scr\\ProgressDlg.scr";
		m_bCanShowCar = true;
	}

	public void OnInit()
	{
		super.OnInit();
		m_cText = (UIStatic)GetElem("ID_TEXT");
	}

	void SetOwner(RallyUserInterface cOwner)
	{
		m_cOwner = cOwner;
	}

	RallyUserInterface GetOwner()
	{
		return m_cOwner;
	}

	void Init(int nID, String sText, float fTimeOut)
	{
		m_nID = nID;
		if (m_cText != null)
			m_cText.SetText(sText);
		Stop();
		if (fTimeOut > 0.0f)
			CallMethodIn("TimeOut", fTimeOut);
	}

	/**
	 * Stops the time limit.
	 */
	void Stop()
	{
		DisableCallMethod("TimeOut");
	}

	void TimeOut()
	{
		if (m_cOwner != null)
			m_cOwner.OnTimeOutFromProgressDlg(m_nID);
	}

	void Cancel()
	{
		Stop();
		if (m_cOwner != null)
			m_cOwner.OnCancelFromProgressDlg(m_nID);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);
		if (nCommand == 0 && cSender.m_sId.equals(BTN_CANCEL))
			Cancel();
	}

	void OnKeyEscape()
	{
		Cancel();
	}

	public void Show()
	{
		BreakInputProcessing();
		MoveTop();
		super.Show();
	}
}
