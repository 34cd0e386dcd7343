/**
 * Maps one axis of one analog device to a vehicle action. Translate filters the reading by device
 * (through the base class), axis and side, reshapes the value, applies dead zone and saturation,
 * and calls the matching method on the input target. TranslateToInputAction and
 * TranslateToInputActionGetValue repeat the same filtering and reshaping but return the action id
 * or the reshaped value instead of dispatching, with -1 when the reading is filtered out.
 */
public class InputAnalog extends InputAction
{
	int m_iAxis = -1;
	int m_iAxisSign = -1;
	int m_iNeutralPos = EAnalog._ZERO;
	float m_fDeadZone = 0.04f;
	float m_fSaturation = 1.0f;
	/**
	 * Last signed reading kept for sign detection, so a zero reading is assigned to the side last
	 * seen.
	 */
	float m_fPreviousValue = 0;

	InputAnalog(int iDevice, int iActionType, int iAxis, int iAxisSign, int iNeutralPos, float fDeadZone, float fSaturation, EInputTarget inputTarget, int iAnalogDeviceType)
	{
		super(iDevice, iActionType, inputTarget, true, iAnalogDeviceType);

		m_iAxis = iAxis;
		m_iAxisSign = iAxisSign;
		m_iNeutralPos = iNeutralPos;
		m_fDeadZone = fDeadZone;
		m_fSaturation = fSaturation;
	}

	boolean Translate(int iDevice, int iAxis, float fValue){
		if(!super.Translate(iDevice, iAxis, fValue))
			return false;

		if(m_iAxis != iAxis)
			return false;

		int iAxisSign = EAnalog._ZERO;
		if(m_iAxisSign != EAnalog._ZERO)
		{
			// Example: a reading of -0.3 followed by 0 counts both as minus, so a minus-bound
			// binding receives the 0 as its release while a plus-bound one ignores it.
			if(fValue < 0 || (fValue == 0 && m_fPreviousValue < 0))
				iAxisSign = EAnalog._MINUS;
			else
				iAxisSign = EAnalog._PLUS;
		}
		// A signed binding accepts only readings on its own side; a zero reading keeps the side
		// last seen.
		if(m_iAxisSign != iAxisSign)
			return false;

		// directionless
		if(m_iAxisSign == EAnalog._ZERO)
		{
			// accelerate+brake settings ==========================
			if(m_iNeutralPos == EAnalog._MINUS)
			{
				// neutral position gives us [0..1] ....
				// -1 -> 0
				// 0 -> 0.5
				// +1 -> +1
				fValue = (fValue + 1.0f) / 2.0f;
			}
			else if(m_iNeutralPos == EAnalog._PLUS)
			{
				// neutral position gives us [1..0] ....
				// -1 -> 1
				// 0 -> 0.5
				// +1 -> 0
				fValue = 1.0f - ((fValue + 1.0f) / 2.0f);
			}
		}
		// directional
		else
		{
			// Stored before the sign is dropped, e.g. -0.6 is remembered as -0.6 and passed on as
			// 0.6.
			m_fPreviousValue = fValue;
			if(fValue < 0)
				fValue = -fValue;
		}

		// A matching reading returns true even when the target is null or refuses input; only an
		// unknown action returns false.
		if(m_InputTarget != null && m_InputTarget.CanExecuteInput())
		{
			switch(m_iAction)
			{
				case 0: // accelerate
					fValue = ApplyConstraints(fValue);
					m_InputTarget.Accelerate(fValue, m_bCombined);
					break;


				case 1: // brake
					fValue = ApplyConstraints(fValue);
					// AI controllers receive the AI variants of brake and hand brake.
					if (m_InputTarget instanceof AIController) {
						m_InputTarget.BrakeAI(fValue, m_bCombined);
					}
					else {
						m_InputTarget.Brake(fValue, m_bCombined);
					}
					break;


				case 2: // turn left
					fValue = ApplyConstraints(fValue);
					m_InputTarget.TurnLeft(fValue);
					break;

				case 3: // turn right
					fValue = ApplyConstraints(fValue);
					m_InputTarget.TurnRight(fValue);
					break;

				case 4: // gear up
						m_InputTarget.GearUp();
					break;

				case 5: // gear down
						m_InputTarget.GearDown();
					break;

				case 6: // hand brake
                    // Hand brake gets the reshaped value without dead zone or saturation, while
                    // gear and nitro ignore the value and act on each matching reading.
                    if (m_InputTarget instanceof AIController) {
                        m_InputTarget.HandBrakeAI(fValue);
                    }
                    else {
                        m_InputTarget.HandBrake(fValue);
                    }
					break;

				case 12: // nitro
					m_InputTarget.Nitro();
					break;

				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns the action id rather than dispatching it, or -1 when device, axis or side does not
	 * match.
	 */
	int TranslateToInputAction(int iDevice, int iAxis, float fValue){
		if(!super.Translate(iDevice, iAxis, fValue))
			return -1;

		if(m_iAxis != iAxis)
			return -1;

		int iAxisSign = EAnalog._ZERO;
		if(m_iAxisSign != EAnalog._ZERO)
		{
			if(fValue < 0 || (fValue == 0 && m_fPreviousValue < 0)) {
				iAxisSign = EAnalog._MINUS;
			}
			else {
				iAxisSign = EAnalog._PLUS;
			}
		}
		if(m_iAxisSign != iAxisSign)
			return -1;

		// directionless
		if(m_iAxisSign == EAnalog._ZERO)
		{
			// accelerate+brake settings ==========================
			if(m_iNeutralPos == EAnalog._MINUS)
			{
				// neutral position gives us [0..1] ....
				// -1 -> 0
				// 0 -> 0.5
				// +1 -> +1
				fValue = (fValue + 1.0f) / 2.0f;
			}
			else if(m_iNeutralPos == EAnalog._PLUS)
			{
				// neutral position gives us [1..0] ....
				// -1 -> 1
				// 0 -> 0.5
				// +1 -> 0
				fValue = 1.0f - ((fValue + 1.0f) / 2.0f);
			}

			// Unlike Translate, the directionless path also stores the mapped value here.
			m_fPreviousValue = fValue;
		}
		// directional
		else
		{
			m_fPreviousValue = fValue;
			if(fValue < 0)
				fValue = -fValue;
		}

		return m_iAction;
	}

	/**
	 * Same filtering as TranslateToInputAction, returning the reshaped value; dead zone and
	 * saturation are not applied here.
	 */
	float TranslateToInputActionGetValue(int iDevice, int iAxis, float fValue){
		if(!super.Translate(iDevice, iAxis, fValue))
			return -1.0f;

		if(m_iAxis != iAxis)
			return -1.0f;

		int iAxisSign = EAnalog._ZERO;
		if(m_iAxisSign != EAnalog._ZERO)
		{
			if(fValue < 0 || (fValue == 0 && m_fPreviousValue < 0)) {
				iAxisSign = EAnalog._MINUS;
			}
			else {
				iAxisSign = EAnalog._PLUS;
			}
		}
		if(m_iAxisSign != iAxisSign)
			return -1.0f;

		// directionless
		if(m_iAxisSign == EAnalog._ZERO)
		{
			// accelerate+brake settings ==========================
			if(m_iNeutralPos == EAnalog._MINUS)
			{
				// neutral position gives us [0..1] ....
				// -1 -> 0
				// 0 -> 0.5
				// +1 -> +1
				fValue = (fValue + 1.0f) / 2.0f;
			}
			else if(m_iNeutralPos == EAnalog._PLUS)
			{
				// neutral position gives us [1..0] ....
				// -1 -> 1
				// 0 -> 0.5
				// +1 -> 0
				fValue = 1.0f - ((fValue + 1.0f) / 2.0f);
			}

			m_fPreviousValue = fValue;
		}
		// directional
		else
		{
			m_fPreviousValue = fValue;
			if(fValue < 0)
				fValue = -fValue;
		}

		return fValue;
	}

	// Apply all the constraints to this Input, we have to check for saturation and deadzone,
	// note that sign has been already handled
	float ApplyConstraints(float fValue)
	{
		//linear re-projection of [deadZone,saturation]->[0,1]
		if((m_fSaturation - m_fDeadZone) != 0)
		{
			// With dead zone 0.04 and saturation 1: 1.2 becomes 1, 0.02 becomes 0, 0.52 becomes
			// (0.52-0.04)/0.96 = 0.5, and -0.52 becomes -0.5; equal bounds skip the remap and
			// return the value unchanged, avoiding a division by zero.
			if(Math.abs(fValue) > m_fSaturation)
			{
				fValue = fValue > 0 ? 1.0f : -1.0f;
			}

			else if(Math.abs(fValue) < m_fDeadZone)
			{
				fValue = 0;
			}

			else if(fValue > 0)
			{
				fValue = (fValue - m_fDeadZone) / (m_fSaturation - m_fDeadZone);
			}

			else // fValue<=0
			{
				fValue = (fValue + m_fDeadZone) / (m_fSaturation - m_fDeadZone);
			}
		}

		return fValue;
	}
}
