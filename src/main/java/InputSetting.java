/**
 * One binding of a game action to an input device, as the player sets it in the controls menu.
 * It is kept in the profile (SaveChunk / LoadChunk) and in Controls.txt and
 * Data\DefaultControllers.scr, where a line reads
 * Class("Action", "display name", action index, GetInfo()); LoadInfo reads such a line back.
 */
public abstract class InputSetting
{
	/**
	 * The keyboard (InputAction._INPUT_DEVICE_KEYBOARD) or a joystick number.
	 */
	int m_iDevice = InputAction._INPUT_DEVICE_KEYBOARD;

	/**
	 * The first parameter of GetInfo in a Controls.txt line.
	 */
	static final int _FIRST_INFO_PARAM = 3;

	boolean IsAnalog()
	{
		return false;
	}

	boolean IsPOV()
	{
		return false;
	}

	/**
	 * The text shown for the binding, for example the name of the key.
	 */
	abstract String GetName();

	/**
	 * The binding's own parameters, comma separated, as LoadInfo reads them.
	 */
	abstract String GetInfo();

	abstract void LoadInfo(ParseKeyword cKey);

	abstract void SaveChunk(FileChunk cFC);

	abstract void LoadChunk(FileChunk cFC);

	static String GetDeviceName(int iDevice)
	{
		if (iDevice == InputAction._INPUT_DEVICE_KEYBOARD)
			return KbSettings.GetDeviceName(0);
		return KbSettings.GetDeviceName(1) + " " + iDevice;
	}
}
