/**
 * Base of the bindings that turn one device event into a command for an input target (a car or a
 * spectator). The base only checks that the event comes from the binding's own device; the
 * subclasses check the key, axis or POV direction and call the target.
 */
public class InputAction
{
	/**
	 * Devices: the keyboard, or the number of a joystick (0 for the first one).
	 */
	static final int	_INPUT_DEVICE_KEYBOARD		= -1;
	static final int	_INPUT_DEVICE_ANALOG_1		= 0;

	/**
	 * The value a POV reports when it is back in the centre.
	 */
	static final int	_INPUT_DEVICE_POV_RELEASED	= 0xFFFF;

	/**
	 * Kinds of analog device, as GetInputDeviceType reports them for a joystick number.
	 */
	static final int	_DEVICE_TYPE_WHEEL			= 1;
	static final int	_DEVICE_TYPE_JOYSTICK		= 2;
	static final int	_DEVICE_TYPE_GAMEPAD		= 3;

	int				m_iDevice			= _INPUT_DEVICE_KEYBOARD;
	int				m_iAction			= -1;
	EInputTarget	m_InputTarget		= null;
	boolean			m_bIsAnalog			= false;
	int				m_iAnalogDeviceType	= 0;

	/**
	 * Set when another analog binding reads the same axis, as accelerate and brake on one pedal
	 * axis do; the target then takes both values as one control.
	 */
	boolean			m_bCombined			= false;

	InputAction(int iDevice, int iAction, EInputTarget inputTarget, boolean bAnalog, int iAnalogDeviceType)
	{
		m_iDevice = iDevice;
		m_iAction = iAction;
		m_InputTarget = inputTarget;
		m_bIsAnalog = bAnalog;
		m_iAnalogDeviceType = iAnalogDeviceType;
	}

	// Key and button events
	boolean Translate(int iDevice, int iButtonID, boolean bState)
	{
		return iDevice == m_iDevice;
	}

	// Axis events
	boolean Translate(int iDevice, int iAxis, float fValue)
	{
		return iDevice == m_iDevice;
	}

	// POV events
	boolean Translate(int iDevice, int iAxisID, int iValue)
	{
		return iDevice == m_iDevice;
	}

	boolean IsAnalog()
	{
		return m_bIsAnalog;
	}

	boolean IsWheel()
	{
		return m_bIsAnalog && m_iAnalogDeviceType == _DEVICE_TYPE_WHEEL;
	}

	boolean IsJoy()
	{
		return m_bIsAnalog && m_iAnalogDeviceType == _DEVICE_TYPE_JOYSTICK;
	}

	boolean IsPad()
	{
		return m_bIsAnalog && m_iAnalogDeviceType == _DEVICE_TYPE_GAMEPAD;
	}

	void SetCombined(boolean bCombined)
	{
		m_bCombined = bCombined;
	}
}
