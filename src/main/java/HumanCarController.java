/*
 * Turns raw keyboard, joystick button, joystick axis and POV events into 13 input actions built
 * from the current player's input settings, each action driving the controlled car. OnCreate
 * registers the input requests and then builds the actions. Each event handler passes the event to
 * every action and leaves the match to that action's Translate. RefreshControllerState instead
 * polls the devices' current state and feeds it through the same Translate calls. Analog actions
 * that share an axis number are switched to combined mode. The static
 * ClearAllUnwantedInputsInAllTargets walks the current race's drivers and releases the horn on the
 * input targets of each human controller.
 */
import java.util.HashSet;
import java.util.Iterator;

public class HumanCarController extends CarController
{
	/**
	 * Only 0 loads a settings object. Numbers outside 0-2 make RefreshInputSettings return before
	 * it builds anything.
	 */
	int m_iControllerNo = -1;	// -1, 0-2

	/**
	 * The slots follow the settings indices. The turning and pedal queries below read slot 0 as
	 * accelerate, 1 as brake, 2 as left turn and 3 as right turn.
	 */
	InputAction[] m_Actions = new InputAction[13];

	void SetControllerNo(int iControllerNo)
	{
		m_iControllerNo = iControllerNo;
	}
	void OnCreate()
	{
		RegisterInputRequests();
		RefreshInputSettings();
	}

	void RefreshInputSettings()
	{
		if (m_iControllerNo < 0 || m_iControllerNo > 2) return;

		InputSettings settings = null;
		if(m_iControllerNo == 0)
		{
			settings = RallyGame.ms_CurrentPlayer.GetSettings(false).GetInputSettingsSingle();
		}

		// Construct actions objects
		for(int i = 0; i < 13; i++)
		{
			// Setting index i becomes action slot i, and i is also passed to the action as its own
			// index.
			InputSetting inputSetting = settings.GetInputSetting(i);

			if(!inputSetting.IsAnalog())
			{
				// A digital setting becomes either a POV-hat action, bound to an axis and a value,
				// or a button action. An analog setting brings its sign, neutral position, dead
				// zone and saturation, plus the device type.
				if (inputSetting.IsPOV())
				{
					InputSettingDigitalPOV digital = (InputSettingDigitalPOV)inputSetting;
					m_Actions[i] = new InputDigitalPOV(digital.m_iDevice, i, digital.m_iAxisID, digital.m_iValue, m_Controlled);
				}
				else
				{
					InputSettingDigital digital = (InputSettingDigital)inputSetting;
					m_Actions[i] = new InputDigital(digital.m_iDevice, i, digital.m_iButtonID, m_Controlled);
				}
			}
			else
			{
				InputSettingAnalog analog = (InputSettingAnalog)inputSetting;
				int iDeviceType = GameObject.GetInputDeviceType(analog.m_iDevice);

				m_Actions[i] = new InputAnalog(analog.m_iDevice, i,
														analog.m_iAxis, analog.m_iAxisSign, analog.m_iNeutralPos, analog.m_fDeadZone, analog.m_fSaturation, 
														m_Controlled,
														iDeviceType);
			}
		}

		// Now try to find actions which depend on same action which is analog,
		// and create proper combination for each of them.
		for(int i = 0; i < m_Actions.length; i++)
		{
			// Every ordered pair is visited, so each matching pair is flagged twice, which has no
			// further effect. Only axis numbers are compared, not devices. For example, accelerate
			// (slot 0) and brake (slot 1) on the same axis both become combined.
			for(int j = 0; j < m_Actions.length; j++)
			{
				if(i != j)
				{
					if(m_Actions[i].m_bIsAnalog && m_Actions[j].m_bIsAnalog)
					{
						InputAnalog analog1 = (InputAnalog)m_Actions[i];
						InputAnalog analog2 = (InputAnalog)m_Actions[j];

						// If axis is the same, we have to set analog action to combined mode
						if(analog1.m_iAxis == analog2.m_iAxis)
						{
							analog1.SetCombined(true);
							analog2.SetCombined(true);
						}
					}
				}
			}
		}

		// Steering nonlinearity is applied only when a car is under control.
		if (m_Controlled != null)
			m_Controlled.UpdateSteeringNonlinearity(settings.fSteeringNonlinearity);
	}

	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		for (int i = 0; i < 13; i++)
		{
			m_Actions[i].Translate(InputAction._INPUT_DEVICE_KEYBOARD, nKeyCode, bKeyState);
		}
	}
	public void	OnInputJoyAxis(int nJoy, int nAxis, float fDelta)
	{
		for (int i = 0; i < 13; i++)
		{
			if( m_Actions[i] != null )
				m_Actions[i].Translate(nJoy, nAxis, fDelta);
			else
				GameObject.LogR("m_Actions["+i+"] = "+m_Actions[i]);
		}
	}
	public void	OnInputJoyButton(int nJoy, int nButton, boolean bState)
	{
		for (int i = 0; i < 13; i++)
		{
			m_Actions[i].Translate(nJoy, nButton, bState);
		}
	}

	public void OnInputJoyPOV(int nJoy, int nAxis, int nValue)
	{
		for (int i = 0; i < 13; i++)
			m_Actions[i].Translate(nJoy, nAxis, nValue);
	}

	boolean IsTurningLeftAnalog() { return m_Actions[2].IsAnalog(); };
	boolean IsTurningRightAnalog() { return m_Actions[3].IsAnalog(); };
	/**
	 * Prefers the right-turn device when it isn't the keyboard. With left on the keyboard and
	 * right on a wheel, the wheel's device is returned. When both are on the keyboard, the
	 * keyboard is returned.
	 */
	int GetTurningDeviceNo()
	{
		if (m_Actions[3].m_iDevice != InputAction._INPUT_DEVICE_KEYBOARD)
		{
			return m_Actions[3].m_iDevice;
		}
		return m_Actions[2].m_iDevice;
	}
	boolean IsAccelAnalog() { return m_Actions[0].IsAnalog(); };
	boolean IsBrakeAnalog() { return m_Actions[1].IsAnalog(); };

	boolean IsTurningOnWheel()
	{
		return (m_Actions[3].IsWheel() || m_Actions[2].IsWheel());
	}
	boolean IsTurningOnJoy()
	{
		return (m_Actions[3].IsJoy() || m_Actions[2].IsJoy());
	}
	boolean IsTurningOnPad()
	{
		return (m_Actions[3].IsPad() || m_Actions[2].IsPad());
	}

	/**
	 * Reads the current state instead of waiting for events. Analog actions are checked first,
	 * then button actions on the keyboard or a joystick, then POV actions, whose axis is read as a
	 * float.
	 */
	void RefreshControllerState()
	{
		if ( m_Actions == null )
			return;

		for(int i = 0; i < m_Actions.length; i++)
		{
			if( m_Actions[i] != null )
			{
				if( m_Actions[i].IsAnalog())
				{
					InputAnalog analog = (InputAnalog)m_Actions[i];
					float fValue = GetJoyAxisState(analog.m_iDevice, analog.m_iAxis);
					analog.Translate(analog.m_iDevice, analog.m_iAxis, fValue);
				}
				else if(m_Actions[i] instanceof InputDigital)
				{
					InputDigital digital = (InputDigital)m_Actions[i];
					if (digital.m_iDevice == InputAction._INPUT_DEVICE_KEYBOARD)
					{
						boolean bValue = GetKeyState(digital.m_iButtonID);
						digital.Translate(digital.m_iDevice,digital.m_iButtonID, bValue);
					} 
					else
					{
						boolean bValue = GetJoyButtonState(digital.m_iDevice, digital.m_iButtonID);
						digital.Translate(digital.m_iDevice, digital.m_iButtonID, bValue);
					}
				}
				else if (m_Actions[i] instanceof InputDigitalPOV)
				{
					InputDigitalPOV digitalPOV = (InputDigitalPOV)m_Actions[i];
					float fValue = GetJoyAxisState(digitalPOV.m_iDevice, digitalPOV.m_iAxisID);
					digitalPOV.Translate(digitalPOV.m_iDevice, digitalPOV.m_iAxisID, fValue);
				}
			}
		}
	}

	/**
	 * One static set is shared by every controller and cleared on each call. It collects distinct
	 * targets, so a target used by several actions gets a single HornRelease.
	 */
	protected static HashSet sm_aTmpSet = new HashSet();
	void ClearUnwantedInputs()
	{
		if( m_Actions != null )
		{
			sm_aTmpSet.clear();
			for( int i = 0; i < m_Actions.length; i++ )
			{
				if( m_Actions[i] == null || m_Actions[i].m_InputTarget == null )
					continue;

				sm_aTmpSet.add( m_Actions[i].m_InputTarget );
			}
			Iterator iter = sm_aTmpSet.iterator();
			while( iter.hasNext() )
			{
				EInputTarget tgt = (EInputTarget) iter.next();
				tgt.HornRelease();
			}
		}
	}

	static void ClearAllUnwantedInputsInAllTargets()
	{
		// Returns quietly when there is no track module or race, and skips empty driver slots and
		// drivers whose controller isn't human.
		if( RallyGame.GetCurrentTrackModule() == null )
			return;

		Race race = RallyGame.GetCurrentTrackModule().GetRace();
		if( race == null )
			return;

		int numDrivers = race.GetDriversCount();
		for( int i = 0; i < numDrivers; i++ )
		{
			if( race.GetDriver(i) == null )
				continue;

			if( !( race.GetDriver(i).m_Controller instanceof HumanCarController) )
				continue;

			((HumanCarController)(race.GetDriver(i).m_Controller)).ClearUnwantedInputs();
		}
	}
}
