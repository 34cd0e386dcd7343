/**
 * The field of a key binding. Clicked (or Enter), it waits for the next key, joystick button or,
 * unless m_bDigitalOnly, joystick axis, makes that the binding of its action and sends command 3.
 * Escape cancels the waiting.
 */
public class UIEditSelKey extends UIEdit
{
	static final float			_AXIS_THRESHOLD	= 0.5f;	// axis move that counts as a choice

	InputSetting				m_cInput		= null;
	int							m_nAction		= -1;
	boolean						m_bDigitalOnly	= false;
	MenuOptionsControls			m_cParent		= null;

	void SetInput(int nAction, InputSetting cInput)
	{
		m_nAction = nAction;
		m_cInput = cInput;
		ShowInput();
	}

	InputSetting GetInput()
	{
		return m_cInput;
	}

	/**
	 * The action keeps no input (a key of no scan code), also in the settings the screen edits.
	 */
	void ClearInput()
	{
		m_cInput = new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD, 0);
		if (m_cParent != null && m_nAction >= 0)
			m_cParent.m_cNewInputSettings.m_aSettings[m_nAction] = m_cInput;
		ShowInput();
	}

	void ShowInput()
	{
		String sName = m_cInput != null ? Text.Get(m_cInput.GetName()) : "";
		m_sEditText = sName;
		m_sOldText = sName;
		super.SetText(sName);
	}

	void SetCheck(boolean bCheck)
	{
		boolean bWasChecked = m_bChecked;
		super.SetCheck(bCheck);
		if (bCheck && !bWasChecked)
		{
			RegisterJoyButtonRequest();
			if (!m_bDigitalOnly)
				RegisterJoyAxisRequest();
		}
		else if (!bCheck && bWasChecked)
		{
			UnregisterJoyButtonRequest();
			UnregisterJoyAxisRequest();
		}
	}

	/**
	 * The player chose cInput: it becomes the binding.
	 */
	void Choose(InputSetting cInput)
	{
		// the binding goes into the settings the screen edits
		if (m_cParent != null && m_nAction >= 0)
			m_cParent.m_cNewInputSettings.m_aSettings[m_nAction] = cInput;
		m_cInput = cInput;
		SetCheck(false);
		SetFocus(false);
		ShowInput();
		Command(this, 3);
	}

	void OnKeyPressed(int nKeyScan, char nKeyAscii)
	{
		if (!m_bActive)
			return;
		if (!m_bChecked)
		{
			super.OnKeyPressed(nKeyScan, nKeyAscii);
			return;
		}
		// Escape keeps the old binding
		if (nKeyScan == 1)
		{
			SetCheck(false);
			ShowInput();
			return;
		}
		Choose(new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD, nKeyScan));
	}

	void OnKeyReleased(int nKeyScan, char nKeyAscii)
	{
	}

	void OnInputJoyButton(int iJoyNum, int iButtonNum, boolean bButtonState)
	{
		if (!m_bChecked || !bButtonState)
			return;
		Choose(new InputSettingDigital(iJoyNum, EAnalog._BUTTON_0 + iButtonNum));
	}

	void OnInputJoyAxis(int iJoyNum, int iAxis, float fDelta)
	{
		if (!m_bChecked || m_bDigitalOnly || Math.abs(fDelta) < _AXIS_THRESHOLD)
			return;
		Choose(new InputSettingAnalog(iJoyNum, iAxis, fDelta < 0.0f ? EAnalog._MINUS : EAnalog._PLUS, EAnalog._ZERO, m_nAction));
	}
}
