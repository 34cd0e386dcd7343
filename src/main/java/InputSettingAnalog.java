/**
 * A joystick axis. A signed binding (m_iAxisSign _MINUS or _PLUS) reads one half of the axis, as
 * steering left and right share the horizontal axis; a binding with sign _ZERO reads the whole
 * axis as a pedal resting at the m_iNeutralPos end. Readings inside the dead zone count as zero
 * and readings past the saturation as full (see InputAnalog).
 */
public class InputSettingAnalog extends InputSetting
{
	static final float	_DEFAULT_DEAD_ZONE	= 0.04f;
	static final float	_DEFAULT_SATURATION	= 1.0f;

	int		m_iAxis			= 0;
	int		m_iAxisSign		= EAnalog._ZERO;
	int		m_iNeutralPos	= EAnalog._ZERO;
	float	m_fDeadZone		= _DEFAULT_DEAD_ZONE;
	float	m_fSaturation	= _DEFAULT_SATURATION;

	/**
	 * iAction is the action the binding is made for; every action starts from the default dead
	 * zone and saturation.
	 */
	InputSettingAnalog(int iDevice, int iAxis, int iAxisSign, int iNeutralPos, int iAction)
	{
		m_iDevice = iDevice;
		m_iAxis = iAxis;
		m_iAxisSign = iAxisSign;
		m_iNeutralPos = iNeutralPos;
	}

	InputSettingAnalog(InputSettingAnalog cSrc)
	{
		m_iDevice = cSrc.m_iDevice;
		m_iAxis = cSrc.m_iAxis;
		m_iAxisSign = cSrc.m_iAxisSign;
		m_iNeutralPos = cSrc.m_iNeutralPos;
		m_fDeadZone = cSrc.m_fDeadZone;
		m_fSaturation = cSrc.m_fSaturation;
	}

	boolean IsAnalog()
	{
		return true;
	}

	static final String[] _AXIS_NAMES = { "X", "Y", "Z", "RX", "RY", "RZ", "Slider 1", "Slider 2" };

	String GetName()
	{
		String sAxis = (m_iAxis >= 0 && m_iAxis < _AXIS_NAMES.length) ? _AXIS_NAMES[m_iAxis] : String.valueOf(m_iAxis);
		String sSign = "";
		if (m_iAxisSign == EAnalog._MINUS)
			sSign = "-";
		else if (m_iAxisSign == EAnalog._PLUS)
			sSign = "+";
		return GetDeviceName(m_iDevice) + " Axis " + sAxis + sSign;
	}

	String GetInfo()
	{
		return m_iDevice + ", " + m_iAxis + ", " + m_iAxisSign + ", " + m_iNeutralPos + ", " + m_fDeadZone + ", " + m_fSaturation;
	}

	void LoadInfo(ParseKeyword cKey)
	{
		m_iDevice = cKey.GetIParam(_FIRST_INFO_PARAM);
		m_iAxis = cKey.GetIParam(_FIRST_INFO_PARAM + 1);
		m_iAxisSign = cKey.GetIParam(_FIRST_INFO_PARAM + 2);
		m_iNeutralPos = cKey.GetIParam(_FIRST_INFO_PARAM + 3);
		m_fDeadZone = cKey.GetFParam(_FIRST_INFO_PARAM + 4);
		m_fSaturation = cKey.GetFParam(_FIRST_INFO_PARAM + 5);
	}

	void SaveChunk(FileChunk cFC)
	{
		cFC.SaveInt(m_iDevice);
		cFC.SaveInt(m_iAxis);
		cFC.SaveInt(m_iAxisSign);
		cFC.SaveInt(m_iNeutralPos);
		cFC.SaveFloat(m_fDeadZone);
		cFC.SaveFloat(m_fSaturation);
	}

	void LoadChunk(FileChunk cFC)
	{
		m_iDevice = cFC.LoadInt();
		m_iAxis = cFC.LoadInt();
		m_iAxisSign = cFC.LoadInt();
		m_iNeutralPos = cFC.LoadInt();
		m_fDeadZone = cFC.LoadFloat();
		m_fSaturation = cFC.LoadFloat();
	}

	/**
	 * The same half of the same axis; the dead zone and saturation do not count.
	 */
	public boolean equals(Object cObj)
	{
		if (!(cObj instanceof InputSettingAnalog))
			return false;
		InputSettingAnalog cOther = (InputSettingAnalog)cObj;
		return m_iDevice == cOther.m_iDevice && m_iAxis == cOther.m_iAxis && m_iAxisSign == cOther.m_iAxisSign;
	}

	public int hashCode()
	{
		return (m_iDevice * 31 + m_iAxis) * 3 + m_iAxisSign;
	}
}
