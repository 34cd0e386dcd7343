/**
 * Names of the input devices and of the keyboard keys (DirectInput scan codes) for the controls
 * menu.
 */
public class KbSettings
{
	static final String[] _DEVICE_NAMES = { "Keyboard", "Joystick" };

	/**
	 * 0 is the keyboard, anything else a joystick.
	 */
	static String GetDeviceName(int nDevice)
	{
		if (nDevice == 0)
			return _DEVICE_NAMES[0];
		return _DEVICE_NAMES[1];
	}

	/**
	 * Key names for the scan codes 0 (none) to 88; null where the code has no key.
	 */
	static final String[] _KEY_NAMES =
	{
		"", "Esc", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=", "Backspace", "Tab",
		"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "[", "]", "Enter", "Left Ctrl", "A", "S",
		"D", "F", "G", "H", "J", "K", "L", ";", "'", "`", "Left Shift", "\\", "Z", "X", "C", "V",
		"B", "N", "M", ",", ".", "/", "Right Shift", "Num *", "Left Alt", "Space", "Caps Lock", "F1", "F2", "F3",
		"F4", "F5", "F6", "F7", "F8", "F9", "F10", "Num Lock", "Scroll Lock", "Num 7", "Num 8", "Num 9", "Num -", "Num 4", "Num 5", "Num 6",
		"Num +", "Num 1", "Num 2", "Num 3", "Num 0", "Num .", null, null, null, "F11", "F12"
	};

	static String GetKeyName(int nKey)
	{
		if (nKey >= 0 && nKey < _KEY_NAMES.length && _KEY_NAMES[nKey] != null)
			return _KEY_NAMES[nKey];

		switch (nKey)
		{
			case 156:	return "Num Enter";
			case 157:	return "Right Ctrl";
			case 181:	return "Num /";
			case 184:	return "Right Alt";
			case 197:	return "Pause";
			case 199:	return "Home";
			case 200:	return "Up";
			case 201:	return "Page Up";
			case 203:	return "Left";
			case 205:	return "Right";
			case 207:	return "End";
			case 208:	return "Down";
			case 209:	return "Page Down";
			case 210:	return "Insert";
			case 211:	return "Delete";
		}
		return "Key " + nKey;
	}
}
