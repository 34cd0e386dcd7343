/**
 * An option chooser: a label, the text of the selected option (element ID_VALUE) and arrow
 * buttons ID_BTN_LEFT / ID_BTN_RIGHT (or Left / Right while focused) that step through the options.
 * A change made by the player sends command 7.
 */
public class UIOptionsControlSelect extends UIOptionsControl
{
	static final String	ID_VALUE		= "ID_VALUE";
	static final String	ID_BTN_LEFT		= "ID_BTN_LEFT";
	static final String	ID_BTN_RIGHT	= "ID_BTN_RIGHT";

	/**
	 * One option: its text and the data the screen reads back.
	 */
	static class OptionInfo
	{
		String	m_sText;
		Object	m_cData;

		OptionInfo(String sText, Object cData)
		{
			m_sText = sText;
			m_cData = cData;
		}

		/**
		 * The data as a number (the data must be an Integer).
		 */
		int intValue()
		{
			return ((Integer)m_cData).intValue();
		}

		/**
		 * The data as a switch: true for a number other than 0.
		 */
		boolean boolValue()
		{
			return intValue() != 0;
		}
	}

	java.util.Vector	m_vOptions		= new java.util.Vector();
	int					m_nSelected		= -1;
	boolean				m_bCycleOptions	= false;	// stepping past the last option goes to the first

	UIStatic			m_cValue		= null;
	UIButton			m_cBtnLeft		= null;
	UIButton			m_cBtnRight		= null;

	/**
	 * The option control sId of cParent with the label sLabel.
	 */
	static UIOptionsControlSelect InitOption(UIWindow cParent, String sId, String sLabel)
	{
		UIOptionsControlSelect cControl = (UIOptionsControlSelect)cParent.GetElem(sId);
		if (cControl == null)
		{
			GameObject.CrashLogError("UIOptionsControlSelect: no element " + sId);
			return null;
		}
		cControl.SetLabel(sLabel);
		return cControl;
	}

	/**
	 * Same as InitOption, with the options On (data 1) and Off (data 0), in this order.
	 */
	static UIOptionsControlSelect InitOnOffOption(UIWindow cParent, String sId, String sLabel)
	{
		UIOptionsControlSelect cControl = InitOption(cParent, sId, sLabel);
		if (cControl != null)
		{
			cControl.Clear();
			cControl.AddOption("&MenuOn&", new Integer(1));
			cControl.AddOption("&MenuOff&", new Integer(0));
			cControl.SetSelection(0);
		}
		return cControl;
	}

	public void OnInit()
	{
		super.OnInit();
		m_cValue = (UIStatic)GetElem(ID_VALUE);
		m_cBtnLeft = (UIButton)GetElem(ID_BTN_LEFT);
		m_cBtnRight = (UIButton)GetElem(ID_BTN_RIGHT);
		UpdateValue();
	}

	OptionInfo AddOption(String sText, Object cData)
	{
		OptionInfo cOption = new OptionInfo(sText, cData);
		m_vOptions.addElement(cOption);
		if (m_nSelected == -1)
			m_nSelected = 0;
		UpdateValue();
		return cOption;
	}

	void Clear()
	{
		m_vOptions.removeAllElements();
		m_nSelected = -1;
		UpdateValue();
	}

	int GetOptionsCount()
	{
		return m_vOptions.size();
	}

	OptionInfo GetOption(int nIndex)
	{
		if (nIndex < 0 || nIndex >= m_vOptions.size())
			return null;
		return (OptionInfo)m_vOptions.elementAt(nIndex);
	}

	OptionInfo GetSelected()
	{
		return GetOption(m_nSelected);
	}

	int GetSelection()
	{
		return m_nSelected;
	}

	void SetCycleOptions(boolean bCycle)
	{
		m_bCycleOptions = bCycle;
		UpdateButtons();
	}

	void SetSelection(int nIndex)
	{
		if (nIndex < 0 || nIndex >= m_vOptions.size())
			return;
		m_nSelected = nIndex;
		UpdateValue();
	}

	void SetSelected(OptionInfo cOption)
	{
		int nIndex = m_vOptions.indexOf(cOption);
		if (nIndex != -1)
			SetSelection(nIndex);
	}

	void SetSelectionByIntegerData(int nData)
	{
		for (int i = 0; i < m_vOptions.size(); i++)
		{
			Object cData = GetOption(i).m_cData;
			if (cData instanceof Integer && ((Integer)cData).intValue() == nData)
			{
				SetSelection(i);
				return;
			}
		}
	}

	void SetSelectionByStringData(String sData)
	{
		for (int i = 0; i < m_vOptions.size(); i++)
		{
			Object cData = GetOption(i).m_cData;
			if (cData instanceof String && ((String)cData).equalsIgnoreCase(sData))
			{
				SetSelection(i);
				return;
			}
		}
	}

	/**
	 * The player steps nDir options on (-1 back, 1 forward).
	 */
	void StepSelection(int nDir)
	{
		int nCount = m_vOptions.size();
		if (nCount == 0 || m_bDisabled)
			return;
		int nNew = m_nSelected + nDir;
		if (m_bCycleOptions)
			nNew = (nNew + nCount) % nCount;
		else if (nNew < 0 || nNew >= nCount)
			return;
		SetSelection(nNew);
		Command(this, 7);
	}

	void UpdateValue()
	{
		if (m_cValue != null)
		{
			OptionInfo cOption = GetSelected();
			m_cValue.SetText(cOption != null ? cOption.m_sText : "");
		}
		UpdateButtons();
	}

	void UpdateButtons()
	{
		if (m_bDisabled || m_cBtnLeft == null || m_cBtnRight == null)
			return;
		m_cBtnLeft.SetDisabled(!m_bCycleOptions && m_nSelected <= 0);
		m_cBtnRight.SetDisabled(!m_bCycleOptions && m_nSelected >= m_vOptions.size() - 1);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand == 0)
		{
			if (cSender == m_cBtnLeft)
				StepSelection(-1);
			else if (cSender == m_cBtnRight)
				StepSelection(1);
		}
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
		super.OnKeyPressed(nKey, nAscii);
		if (!m_bFocus || !m_bActive || m_bDisabled)
			return;
		// Left / Right
		if (nKey == 203)
			StepSelection(-1);
		else if (nKey == 205)
			StepSelection(1);
	}

	void SetDisabled(boolean bDisabled)
	{
		super.SetDisabled(bDisabled);
		if (m_cBtnLeft != null)
			m_cBtnLeft.SetDisabled(bDisabled);
		if (m_cBtnRight != null)
			m_cBtnRight.SetDisabled(bDisabled);
		UpdateButtons();
	}
}
