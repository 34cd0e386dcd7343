/**
 * An option with a text field (element ID_EDIT). When the player confirms the text it is checked:
 * an empty text (unless allowed) or a number outside the limits brings back the text from before.
 */
public class UIOptionsControlEdit extends UIOptionsControl
{
	static final String	ID_EDIT				= "ID_EDIT";

	UIEdit		m_cEdit				= null;
	boolean		m_bAllowEmpty		= false;
	boolean		m_bCheckMinMax		= false;
	int			m_nMinValue			= 0;
	int			m_nMaxValue			= 0;

	public void OnInit()
	{
		super.OnInit();
		m_cEdit = (UIEdit)GetElem(ID_EDIT);
	}

	UIEdit GetEditBox()
	{
		return m_cEdit;
	}

	void LimitText(int nChars)
	{
		if (m_cEdit != null)
			m_cEdit.SetMaxChar(nChars);
	}

	void SetAllowEmpty(boolean bAllow)
	{
		m_bAllowEmpty = bAllow;
	}

	void SetMinMaxValues(int nMin, int nMax)
	{
		m_nMinValue = nMin;
		m_nMaxValue = nMax;
		m_bCheckMinMax = true;
	}

	void SetNumbersOnlyUnsigned()
	{
		if (m_cEdit != null)
			m_cEdit.m_sAllowedChars = "0123456789";
	}

	boolean IsTextValid(String sText)
	{
		if (sText == null || sText.length() == 0)
			return m_bAllowEmpty;
		if (m_bCheckMinMax)
		{
			try
			{
				int nValue = Integer.parseInt(sText);
				return nValue >= m_nMinValue && nValue <= m_nMaxValue;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return true;
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		// the edit box confirmed its text (3); an invalid one gives back the text from before the edit
		if (cSender == m_cEdit && nCommand == 3 && !IsTextValid(m_cEdit.GetText()))
			m_cEdit.SetText(m_cEdit.m_sOldText);
		super.OnUICommand(cSender, nCommand);
	}

	void SetDisabled(boolean bDisabled)
	{
		super.SetDisabled(bDisabled);
		if (m_cEdit != null)
			m_cEdit.SetDisabled(bDisabled);
	}
}
