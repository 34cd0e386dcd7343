/*
 * Writes three bindings of different kinds as lines of a Controller block in a temporary file,
 * reads them back through GameObject.ParseFile and InputSettings.LoadInfo, and checks that each
 * slot keeps its class and info; a second test loads the shipped controller defaults.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The bindings as Controls.txt and Data\DefaultControllers.scr write them are read back by
 * InputSettings.LoadInfo into the same bindings, and the shipped controller defaults bind every
 * action.
 */
class InputSettingsTest
{
	@Test
	void ControlsLinesReadBack() throws Exception
	{
		InputSetting[] aBindings = {
			new InputSettingDigital(InputAction._INPUT_DEVICE_KEYBOARD, 17),
			new InputSettingAnalog(0, EAnalog._AXIS_5, EAnalog._MINUS, EAnalog._ZERO, 1),
			new InputSettingDigitalPOV(1, 0, 9000) };
		// Each line carries its slot number i as the third argument, so binding i is expected back
		// in m_aSettings[i].
		StringBuffer sb = new StringBuffer("Controller(\"Pad\")\n{\n");
		for (int i = 0; i < aBindings.length; i++)
			sb.append(aBindings[i].getClass().getName()).append("(\"").append(InputSettings.GetSettingName(i))
				.append("\", \"").append(aBindings[i].GetName()).append("\", ").append(i).append(", ")
				.append(aBindings[i].GetInfo()).append(")\n");
		File cFile = File.createTempFile("controls", ".scr");
		cFile.deleteOnExit();
		Files.writeString(cFile.toPath(), sb.append("}\n").toString());

		InputSettings cSettings = new InputSettings(0);
		cSettings.LoadInfo(GameObject.ParseFile(cFile.getPath()));
		for (int i = 0; i < aBindings.length; i++)
		{
			// Comparing GetInfo strings checks the device, axis, key or direction values, not just
			// the binding's type.
			assertEquals(aBindings[i].getClass(), cSettings.m_aSettings[i].getClass());
			assertEquals(aBindings[i].GetInfo(), cSettings.m_aSettings[i].GetInfo());
		}
	}

	@Test
	void DefaultControllerBindsEveryAction()
	{
		InputSettings cSettings = new InputSettings(0);
		cSettings.LoadInfo(GameObject.ParseFile("Data\\DefaultControllers.scr"));
		for (int i = 0; i < InputSettings._GAME_ACTIONS; i++)
			assertTrue(cSettings.m_aSettings[i] != null, InputSettings.GetSettingName(i));
		// In the defaults, turning left is expected to come from an analog binding.
		assertTrue(cSettings.m_aSettings[InputSettings._TURN_LEFT].IsAnalog());
	}
}
