/**
 * A key of the keyboard or a button of a joystick (button codes from EAnalog._BUTTON_0).
 */
public class InputSettingDigital extends InputSetting
{
	/**
	 * Stays -1 until set: a key scan code on the keyboard, or a joystick button code counting from
	 * EAnalog._BUTTON_0.
	 */
	int m_iButtonID = -1;

	InputSettingDigital(int iDevice, int iButtonID)
	{
		m_iDevice = iDevice;
		m_iButtonID = iButtonID;
	}

	InputSettingDigital(InputSettingDigital cSrc)
	{
		m_iDevice = cSrc.m_iDevice;
		m_iButtonID = cSrc.m_iButtonID;
	}

	String GetName()
	{
		if (m_iDevice == InputAction._INPUT_DEVICE_KEYBOARD)
			return KbSettings.GetKeyName(m_iButtonID);
		// Buttons are shown counted from 1, so code _BUTTON_0 gives "Button 1" and _BUTTON_0 + 3
		// gives "Button 4".
		return GetDeviceName(m_iDevice) + " Button " + (m_iButtonID - EAnalog._BUTTON_0 + 1);
	}

	String GetInfo()
	{
		// For key code 17 on the keyboard this gives "-1, 17", which LoadInfo reads back from
		// parameters _FIRST_INFO_PARAM and the one after it.
		return m_iDevice + ", " + m_iButtonID;
	}

	void LoadInfo(ParseKeyword cKey)
	{
		m_iDevice = cKey.GetIParam(_FIRST_INFO_PARAM);
		m_iButtonID = cKey.GetIParam(_FIRST_INFO_PARAM + 1);
	}

	/**
	 * Written as device, then button, the order LoadChunk reads them in.
	 */
	void SaveChunk(FileChunk cFC)
	{
		cFC.SaveInt(m_iDevice);
		cFC.SaveInt(m_iButtonID);
	}

	void LoadChunk(FileChunk cFC)
	{
		m_iDevice = cFC.LoadInt();
		m_iButtonID = cFC.LoadInt();
	}

	public boolean equals(Object cObj)
	{
		if (!(cObj instanceof InputSettingDigital))
			return false;
		InputSettingDigital cOther = (InputSettingDigital)cObj;
		return m_iDevice == cOther.m_iDevice && m_iButtonID == cOther.m_iButtonID;
	}

	/**
	 * Built only from the two fields equals compares, so equal bindings always hash alike.
	 */
	public int hashCode()
	{
		return m_iDevice * 4099 + m_iButtonID;
	}
}
