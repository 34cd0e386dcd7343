/**
 * One direction of a joystick's POV hat: 0 up, 90 right, 180 down, 270 left. A diagonal counts
 * for both neighbouring directions (see InputDigitalPOV).
 */
public class InputSettingDigitalPOV extends InputSetting
{
	/**
	 * m_iAxisID is the hat's axis, counted from EJoy._AXIS_POV1; m_iValue is the direction in
	 * degrees.
	 */
	int m_iAxisID = 0;
	int m_iValue = 0;

	InputSettingDigitalPOV(int iDevice, int iAxisID, int iValue)
	{
		m_iDevice = iDevice;
		m_iAxisID = iAxisID;
		m_iValue = iValue;
	}

	InputSettingDigitalPOV(InputSettingDigitalPOV cSrc)
	{
		m_iDevice = cSrc.m_iDevice;
		m_iAxisID = cSrc.m_iAxisID;
		m_iValue = cSrc.m_iValue;
	}

	boolean IsPOV()
	{
		return true;
	}

	String GetName()
	{
		String sDir;
		switch (m_iValue)
		{
			case 0:		sDir = "Up"; break;
			case 90:	sDir = "Right"; break;
			case 180:	sDir = "Down"; break;
			case 270:	sDir = "Left"; break;
			// A value other than the four main directions is shown as its number, for example 45
			// shows "45".
			default:	sDir = String.valueOf(m_iValue); break;
		}
		// Hats are counted from 1: joystick 0, axis _AXIS_POV1 and value 90 give "Joystick 0 POV 1
		// Right", since device 0 is not the keyboard (-1).
		return GetDeviceName(m_iDevice) + " POV " + (m_iAxisID - EJoy._AXIS_POV1 + 1) + " " + sDir;
	}

	String GetInfo()
	{
		// Three comma-separated values, which LoadInfo reads back from _FIRST_INFO_PARAM onwards
		// in the same order.
		return m_iDevice + ", " + m_iAxisID + ", " + m_iValue;
	}

	void LoadInfo(ParseKeyword cKey)
	{
		m_iDevice = cKey.GetIParam(_FIRST_INFO_PARAM);
		m_iAxisID = cKey.GetIParam(_FIRST_INFO_PARAM + 1);
		m_iValue = cKey.GetIParam(_FIRST_INFO_PARAM + 2);
	}

	/**
	 * Written as device, axis, then direction, the order LoadChunk reads them in.
	 */
	void SaveChunk(FileChunk cFC)
	{
		cFC.SaveInt(m_iDevice);
		cFC.SaveInt(m_iAxisID);
		cFC.SaveInt(m_iValue);
	}

	void LoadChunk(FileChunk cFC)
	{
		m_iDevice = cFC.LoadInt();
		m_iAxisID = cFC.LoadInt();
		m_iValue = cFC.LoadInt();
	}

	public boolean equals(Object cObj)
	{
		if (!(cObj instanceof InputSettingDigitalPOV))
			return false;
		InputSettingDigitalPOV cOther = (InputSettingDigitalPOV)cObj;
		// The direction must match too, so two directions of one hat count as two different
		// bindings.
		return m_iDevice == cOther.m_iDevice && m_iAxisID == cOther.m_iAxisID && m_iValue == cOther.m_iValue;
	}

	public int hashCode()
	{
		// Mixes all three fields that equals compares, so equal bindings always hash alike.
		return (m_iDevice * 31 + m_iAxisID) * 409 + m_iValue;
	}
}
