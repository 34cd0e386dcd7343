/**
 * Maps hat-switch readings on one axis to one car control. The binding stores a direction: 0, 90,
 * 180 or 270. Each reading is snapped to that direction when it is that direction or 45 degrees to
 * either side of it; any other reading counts as released. All three methods first pass the
 * parent's Translate check and the axis check. Translate then calls the target's press or release
 * methods, TranslateToInputAction returns the bound action code, and
 * TranslateToInputActionGetValue returns the snapped reading.
 */
public class InputDigitalPOV extends InputAction {
	int m_iAxisID = -1;
	/**
	 * Bound direction in degrees. Snapping only happens when this equals an entry of
	 * _POV_BASE_VALUE; for any other value, only an exact reading counts as pressed.
	 */
	int m_iValue = -1;

	static int _POV_BASE_VALUE[] = {
		0,
		90,
		180,
		270,
	};
	static int _POV_VALUE_CHANGE = 45;

	InputDigitalPOV(int iDevice, int iAction, int iAxisID, int iValue, EInputTarget inputTarget)
		{super(iDevice, iAction, inputTarget,false,0); m_iAxisID=iAxisID; m_iValue=iValue;}

	boolean Translate(int iDevice, int iAxisID, int iValue) {
		if(!super.Translate(iDevice, iAxisID, iValue))
			return false;

		if(m_iAxisID != iAxisID)
			return false;

		if(iValue != _INPUT_DEVICE_POV_RELEASED) {
			boolean bFound = false;
			// Only the entry equal to m_iValue can match. With m_iValue 0, a reading of 315 gives
			// (315+45)%360 = 0 and 45 gives (45-45)%360 = 0, so both snap to 0. A reading of 90
			// stays 90 and becomes a release.
			for(int i=0; i < _POV_BASE_VALUE.length && !bFound; i++)
				if(m_iValue == _POV_BASE_VALUE[i] && (((iValue - _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i] || ((iValue + _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i])) 
						{iValue = _POV_BASE_VALUE[i]; bFound = true;}
			if(m_iValue != iValue)
				iValue = _INPUT_DEVICE_POV_RELEASED;
		}

		if(m_InputTarget==null) return false;

		// When the target refuses input, this still returns true, with no call on the target.
		if(!m_InputTarget.CanExecuteInput()) return true;

		// Actions 4, 5, 7, 8 and 9 act only on press and ignore release; action codes not listed
		// return false.
		switch(m_iAction) {
			case 0:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.Accelerate(m_bCombined);
				else
					m_InputTarget.AccelerateRelease(m_bCombined);
				break;
			case 1:
				if(iValue != _INPUT_DEVICE_POV_RELEASED) {
					if(m_InputTarget instanceof AIController)
						m_InputTarget.BrakeAI(m_bCombined);
					else m_InputTarget.Brake(m_bCombined);
				} else if(m_InputTarget instanceof AIController)
					m_InputTarget.BrakeAIRelease(m_bCombined);
				else m_InputTarget.BrakeRelease(m_bCombined);
				break;
			case 2:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.TurnLeft();
				else
					m_InputTarget.TurnLeftRelease();
				break;
			case 3:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.TurnRight();
				else
					m_InputTarget.TurnRightRelease();
				break;
			case 4:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.GearUp();
				break;
			case 5:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.GearDown();
				break;
			case 6:
				if(iValue != _INPUT_DEVICE_POV_RELEASED) {
					if(m_InputTarget instanceof AIController)
						m_InputTarget.HandBrakeAI();
					else m_InputTarget.HandBrake();
				} else if(m_InputTarget instanceof AIController)
					m_InputTarget.HandBrakeAIRelease();
				else m_InputTarget.HandBrakeRelease();
				break;
			case 7:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.SwitchCamera();
				break;
			case 8:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.RespawnDelayed(false);
				break;
			case 9:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.SwitchRoadLights();
				break;
			case 12:
				if(iValue != _INPUT_DEVICE_POV_RELEASED)
					m_InputTarget.Nitro();
				else m_InputTarget.NitroRelease();	
				break;
			default: 
				return false;
		}

		return true;
	}

	int TranslateToInputAction(int iDevice, int iAxisID, int iValue) {
		if(!super.Translate(iDevice, iAxisID, iValue))
			return -1;

		if(m_iAxisID != iAxisID)
			return -1;

		if(iValue != _INPUT_DEVICE_POV_RELEASED) {
			boolean bFound = false;
			for(int i=0; i < _POV_BASE_VALUE.length && !bFound; i++)
				if(m_iValue == _POV_BASE_VALUE[i] && (((iValue - _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i] || ((iValue + _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i])) 
						{iValue = _POV_BASE_VALUE[i]; bFound = true;}
			// The action code comes back only for a press in the band. Any other reading returns
			// the release constant, and a device or axis mismatch returns -1.
			if(m_iValue == iValue)
				return m_iAction;	
			iValue = _INPUT_DEVICE_POV_RELEASED;
		}	
		return _INPUT_DEVICE_POV_RELEASED;
	}

	int TranslateToInputActionGetValue(int iDevice, int iAxisID, int iValue) {
		if(!super.Translate(iDevice, iAxisID, iValue))
			return -1;

		if(m_iAxisID != iAxisID)
			return -1;

		if(iValue != _INPUT_DEVICE_POV_RELEASED) {
			boolean bFound = false;
			for(int i=0; i < _POV_BASE_VALUE.length && !bFound; i++)
				if(m_iValue == _POV_BASE_VALUE[i] && (((iValue - _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i] || ((iValue + _POV_VALUE_CHANGE) % 360) == _POV_BASE_VALUE[i])) 
						{iValue = _POV_BASE_VALUE[i]; bFound = true;}
			if(m_iValue != iValue)
				iValue = _INPUT_DEVICE_POV_RELEASED;				
		}	
		return iValue;
	}
}
