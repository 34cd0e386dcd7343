/**
 * Maps one button of one device to a vehicle action. Translate filters by device (through the base
 * class) and button id, needs a target, and then turns press and release into the target's start
 * and release calls. Some actions act only on press, so their release is ignored.
 */
public class InputDigital extends InputAction{
	int m_iButtonID = -1;

	InputDigital(int iDevice, int iAction, int iButtonID, EInputTarget inputTarget) {
		super(iDevice, iAction, inputTarget, false, 0);
		m_iButtonID = iButtonID;
	}

	boolean Translate(int iDevice, int iButtonID, boolean bState)	{
		if(!super.Translate(iDevice, iButtonID, bState))
			return false;

		if(m_iButtonID != iButtonID)
			return false;

		// With no target the event is rejected, but a target that refuses input still returns true
		// below.
		if(m_InputTarget == null)
			return false;

		if (m_InputTarget.CanExecuteInput())
		{
			switch(m_iAction)
			{
				case 0: // accelerate
                    if(bState)
						m_InputTarget.Accelerate(m_bCombined);
					else
						m_InputTarget.AccelerateRelease(m_bCombined);
					break;

				case 1: // brake
                    if(bState) {
                        // AI controllers receive the AI variants of the brake and hand brake
                        // calls.
                        if (m_InputTarget instanceof AIController) {
                            m_InputTarget.BrakeAI(m_bCombined);
                        }
                        else {
                            m_InputTarget.Brake(m_bCombined);
                        }
                    }
					else {
                        if (m_InputTarget instanceof AIController) {
                            m_InputTarget.BrakeAIRelease(m_bCombined);
                        }
                        else {
                            m_InputTarget.BrakeRelease(m_bCombined);
                        }
                    }
					break;


				case 2: // turn left
                    if(bState)
						m_InputTarget.TurnLeft();
					else
						m_InputTarget.TurnLeftRelease();
					break;

				case 3: // turn right
                    if(bState)
						m_InputTarget.TurnRight();
					else
						m_InputTarget.TurnRightRelease();
					break;

				case 4: // gear up
					// Gear, camera, respawn, lights and say act only on press; their release
					// events are accepted but do nothing.
					if(bState)
						m_InputTarget.GearUp();
					break;

				case 5: // gear down
					if(bState)
						m_InputTarget.GearDown();
					break;

				case 6: // hand brake
					if(bState) {
                        if (m_InputTarget instanceof AIController) {
                            m_InputTarget.HandBrakeAI();
                        }
                        else {
                            m_InputTarget.HandBrake();
                        }
					}
					else {
                        if (m_InputTarget instanceof AIController) {
                            m_InputTarget.HandBrakeAIRelease();
                        }
                        else {
                            m_InputTarget.HandBrakeRelease();
                        }
					}
					break;

				case 7: // switch camera
					if(bState)
						m_InputTarget.SwitchCamera();
					break;

				case 8: // respawn
					// A press asks for a delayed respawn, passing false.
					if(bState)
						m_InputTarget.RespawnDelayed(false);
					break;

				case 9: // switch road lights
					if(bState)
						m_InputTarget.SwitchRoadLights();
					break;

				case 10: // say
					if(bState)
						m_InputTarget.Say();
					break;

				case 11: // horn
					if(bState)
						m_InputTarget.Horn();
					else
						m_InputTarget.HornRelease();
					break;

				case 12: // nitro
					if(bState) {
						m_InputTarget.Nitro();
					}
					else {
						m_InputTarget.NitroRelease();
					}
					break;

				// Unknown action ids are rejected only when the target accepts input.
				default:
					return false;
			}
		}
		return true;
	}
}
