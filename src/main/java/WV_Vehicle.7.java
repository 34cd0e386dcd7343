/**
 *  Car class that interact with Car Engine.
 */

public class WV_Vehicle extends WV_ODEVehicle {

	// Car members
	WV_Engine m_Engine = null;
	WV_GearboxAndClutch m_Gearbox = null;

	// Temporary vectors - to avoid dynamic allocations all the time.
	private final Vector m_vrPos = new Vector(0.0f, 0.0f, 0.0f);

	public float m_fAvgWheelVelocity = 0.0f;		// Average wheel velocity

	// Car physics members
	Curve m_curveMaxTurnAngleTarmac = null;		// Maximum steering angle
	Curve m_curveMaxTurnAngleLoose = null;
	public float m_fMaxWheelAngleVisibleDEG = 30.0f;
	public float m_fCurrentWheelsAngle = 0.0f;	// Current wheels deflection angle in radians

	// Steering
	Curve m_curveTireTurnSpeedTarmac = null;		// Turning speed in dependence by car speed
	Curve m_curveTireTurnSpeedLoose = null;
	public Curve m_curveTurnSpeedKeyPressTimeTarmac = null;		// Turn speed depend on key press time - used to evaluate turn inertia and early turning in the angle
	public Curve m_curveTurnSpeedKeyPressTimeLoose2WD = null;		// Turn speed depend on key press time - used to evaluate turn inertia and early turning in the angle
	public Curve m_curveTurnSpeedKeyPressTimeLoose4WD = null;		// Turn speed depend on key press time - used to evaluate turn inertia and early turning in the angle
	public float m_fLastTurnPressTime = -1.0f;					// Last turn deflection change TS

	// Inline simple structures

	boolean m_bInWater = false;
	boolean IsInWater() { return m_bInWater; }
	void OnWater(float fDepth) {}

	float m_fInputTurn = 0.0f;			// Steering input

	private float m_fSteering = 1.0f;		// Steering speed coefficient

	protected float m_fCurrentFrontWheelTurn = 0.0f;		// Current car turn (steering), range from -1 to +1

	float m_fFrictionModifier = 1.0f;

	boolean m_bDigitalSteeringHelper = true;

	boolean m_bPhysicsArcade = false;

	Curve m_curveDigitalTurningHelpSpeedCoeffTarmac = null;
	Curve m_curveDigitalTurningHelpTimeTarmac = null;

	boolean GoingForward() {
		// Zero velocity counts as not going forward.
		if (m_fAvgWheelVelocity > 0.0f) {
			return true;
		}
		return false;
	}


	void PositionAllWheels() {
		if (m_aPhysicsWheels == null) return;

		/* Visualisation */
		for (int i = 0; i < m_aPhysicsWheels.length; i++)
			PositionWheel(i);
	}

	Vector l_vPosPW = new Vector();
	void PositionWheel(int i) {
		float fTurn = -m_fCurrentFrontWheelTurn * m_fMaxWheelAngleVisibleDEG;

		if(m_aPhysicsWheels[i] != null) {
			float fAngSpeed = m_aPhysicsWheels[i].GetAngSpeed();
			// Integer division strips whole turns while keeping the sign, so the step stays within
			// (-360, 360). For example, 725.5 becomes 725.5 - 2*360 = 5.5.
			fAngSpeed -= (int)fAngSpeed/360*360;

			m_aPhysicsWheels[i].m_fWheelRotation += fAngSpeed;
			// The accumulated rotation is wrapped the same way so it never grows without bound.
			m_aPhysicsWheels[i].m_fWheelRotation -= (int)m_aPhysicsWheels[i].m_fWheelRotation/360*360;

			// move visual wheel position to current position/velocity
			ODE_GeomGetPosition(m_aiWheelGeom[i], m_vrPos);
			float fHeight = PointWorldToLocal(m_vrPos).fY +  m_aPhysicsWheels[i].m_vWheelShift.fY;

			// Only wheels 0 and 1 get the visible steering angle. The negated height moves the
			// mesh against the local offset.
			m_aWheels[i].Visualize(m_aPhysicsWheels[i].m_fWheelRotation, i < 2 ? fTurn : 0.0f, -fHeight);
		}

		// A value of -1 means no suspension animation element, which is also the case for
		// non-Wheel entries.
		int iElementID = -1;
		if(m_aWheels[i] instanceof Wheel) {
			iElementID = ((Wheel)m_aWheels[i]).m_nSuspensionAnimElement;
		}

		if(iElementID !=  -1) {
			GetElementLocalPos(iElementID, l_vPosPW);

			// Wheels 1 and 3 shift the opposite way in X from wheels 0 and 2.
			if (i == 1 || i == 3 )
				l_vPosPW.fX -= m_fAdditionalWheelXShift;
			else
				l_vPosPW.fX += m_fAdditionalWheelXShift;

			SetElementLocalPos(iElementID, l_vPosPW);
		}
	}

	void SynchroniseMeshWithODE() {
		super.SynchroniseMeshWithODE();

		/* Visualisation */
		PositionAllWheels();
	}

	// Sums the turbulence angles of both front wheels
	float CalcFrontWheelsDamageCoeff() {
		float fDamagedState = 0.0f;
		for (int i = 0; i < 2; i++) {
			// This cast throws ClassCastException unless both front wheels are Wheel instances.
			Wheel cWheel = (Wheel) m_aWheels[i];
			fDamagedState += cWheel.GetPendantWheelTurbulenceAngle( 0.5f);
		}
		return fDamagedState;
	}

	float m_fReturnTurnBoostZeroTarmac2WD = 1.2f;
	float m_fReturnTurnBoostOppositeTarmac2WD = 3.0f;
	float m_fReturnTurnBoostZeroLoose2WD = 2.5f;
	float m_fReturnTurnBoostOppositeLoose2WD = 2.5f;

	float m_fReturnTurnBoostZeroTarmac4WD = 1.2f;
	float m_fReturnTurnBoostOppositeTarmac4WD = 2.0f;
	float m_fReturnTurnBoostZeroLoose4WD = 1.4f;
	float m_fReturnTurnBoostOppositeLoose4WD = 4.0f;

	float GetReturnTurnBoostZero(boolean bOnLoose) {
		if (IsAWD())
			if (!bOnLoose)
				return m_fReturnTurnBoostZeroTarmac4WD;
			else
				return m_fReturnTurnBoostZeroLoose4WD;
		else
		if (!bOnLoose)
			return m_fReturnTurnBoostZeroTarmac2WD;
		else
			return m_fReturnTurnBoostZeroLoose2WD;
	}

	float GetReturnTurnBoostOpposite(boolean bOnLoose) {
		if (IsAWD())
			if (bOnLoose)
				return m_fReturnTurnBoostOppositeLoose4WD;
			else
				return m_fReturnTurnBoostOppositeTarmac4WD;
		else
		if (bOnLoose)
			return m_fReturnTurnBoostOppositeLoose2WD;
		else
			return m_fReturnTurnBoostOppositeTarmac2WD;
	}

	float GetMaxTurnAngle(float fWheelsSpeedKMH, boolean bLoose) {
		if (bLoose) {
			// Both max-angle curves must be set before steering runs.
			return m_curveMaxTurnAngleLoose.Eval(fWheelsSpeedKMH, 0);
		} else {
			return m_curveMaxTurnAngleTarmac.Eval(fWheelsSpeedKMH, 0);
		}
	}

	
	void CalculateTurn(Vector vResult, float fInterval, Vector vForward, Vector vLeft) {
		
		// A null result leaves the wheel turn and angle untouched for this step.
		if(vResult == null)
			return;

		// This is the speed used to turn wheels
		float fTurningSpeed = 1.0f;

		// fInputTurn is just from key, wheel or pad
		boolean bDigitalSteering = !IsTurningLeftAnalog() && !IsTurningRightAnalog();

		// Backup data
		float fTempCurrFrontWheelTurn = m_fCurrentFrontWheelTurn;
		// The work is done on copies because only the network owner writes the result back, and
		// the input turn is never written back at all.
		float fTempInputTurn = m_fInputTurn;

		// Is driving on loose surface ?
		boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) &&
				!SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

		float fWheelTurbulenceAngle = CalcFrontWheelsDamageCoeff();

		// Front wheel turbulence pulls the current turn
		fTempCurrFrontWheelTurn += 0.25f*fWheelTurbulenceAngle;
		if (fTempCurrFrontWheelTurn > 1.0f) fTempCurrFrontWheelTurn = 1.0f;
		if (fTempCurrFrontWheelTurn < -1.0f) fTempCurrFrontWheelTurn = -1.0f;

		if ( !(bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy()) ) {			// Analogue wheel control
			// This makes turning wheel depend on turning wheel amount.
			fTempCurrFrontWheelTurn = m_fInputTurn;

		}	// Analogue wheel control

		else {		// digital or pad or joystick
			if (bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy()) {

				//////////////////////////////////
				// Calc max turning speed
				if (bOnLoose)	fTurningSpeed = m_curveTireTurnSpeedLoose.Eval(Math.abs(m_fAvgWheelVelocity*0.036f), 0);
				else 			fTurningSpeed = m_curveTireTurnSpeedTarmac.Eval(Math.abs(m_fAvgWheelVelocity*0.036f), 0);

				if (bDigitalSteering) {			// digital control
					// A value of -1 means no turn press has been recorded, so the key-press-time
					// curve is skipped.
					if (m_fLastTurnPressTime != -1) {
						fTurningSpeed *= GetTurnSpeedKey(bOnLoose, IsAWD());
					}
				} // digital control

				// Modify turning speed if wheel turns to opposite state
				if (fTempCurrFrontWheelTurn * m_fInputTurn < 0) {
					fTurningSpeed *= GetReturnTurnBoostOpposite(bOnLoose);
				} else if (Math.abs(m_fInputTurn) <= 0.04f) {
					fTurningSpeed *= GetReturnTurnBoostZero(bOnLoose);
				}

				// apply steering coeff
				fTurningSpeed *= m_fSteering;
			}

			//////////////////////////////////
			// Get normalised average linear velocity of the front wheels
			ODE_BodyGetLinearVel(m_aPhysicsWheels[0].m_iWheelBody, m_vrLinVel1);
			ODE_BodyGetLinearVel(m_aPhysicsWheels[1].m_iWheelBody, m_vrLinVel2);

			m_vrLinVel3.Set(m_vrLinVel1);
			m_vrLinVel3.Add(m_vrLinVel2);
			m_vrLinVel3.Mul(0.5f);

			float fLinVel = m_vrLinVel3.Len();
			m_vrLinVel3.Normalize();

			// The helper needs digital input, a front wheel on the ground, a front speed above 20,
			// forward motion, and the helper enabled.
			if ( bDigitalSteering
					&&	(m_aPhysicsWheels[0].m_bWheelOnGround || m_aPhysicsWheels[1].m_bWheelOnGround)
					&& fLinVel > 20.0f
					&& m_vrLinVel3.Dot(GetForwardVectorVolatile()) > 0.0f
					&& m_bDigitalSteeringHelper) {
				// Helping force to make driver mistakes less important

				if (!bOnLoose) {

					// Average lateral slide coefficient of the front tires
					float fForceTurnSurfaceCoeff =
						(
							SurfaceDescription.GetTiresSlideSurfaceCoeffLat(
								m_aPhysicsWheels[0].m_iWheelSurface,
								m_aPhysicsWheels[0].GetTyreType(),
								m_fFrictionModifier,
								m_bPhysicsArcade
							) +

							SurfaceDescription.GetTiresSlideSurfaceCoeffLat(
								m_aPhysicsWheels[1].m_iWheelSurface,
								m_aPhysicsWheels[1].GetTyreType(),
								m_fFrictionModifier,
								m_bPhysicsArcade
							)
						) / 2.0f;

					// Calculate correction dependent on dot and cross of velocity and wheel orientation.

					// First, get wheel 1 dir
					Vector vWheelDir = m_aPhysicsWheels[0].m_vWheelDir;

					float fCrossY = vWheelDir.CrossStatic(m_vrLinVel3).fY;
					float fDot = vWheelDir.Dot(m_vrLinVel3);

					// This is 0 when the wheel direction and the unit velocity are aligned. At 10
					// degrees apart it is 1 - cos(10°), about 0.015.
					float fTurn = 1.0f - fDot;

					float fWheelForceTurnCoeef = 0.0f;
					if (m_fLastTurnPressTime != -1.0f) {
						fWheelForceTurnCoeef = m_curveDigitalTurningHelpTimeTarmac.Eval(ODE_GetCurrentTime() - m_fLastTurnPressTime, 0);
					} else {
						fWheelForceTurnCoeef = m_curveDigitalTurningHelpTimeTarmac.Eval(0.0f, 0);
					}

					fTurn *=
						fWheelForceTurnCoeef
						* m_curveDigitalTurningHelpSpeedCoeffTarmac.Eval(fLinVel*0.036f, 0)
						* fForceTurnSurfaceCoeff;


					// The sign of the cross product's Y picks which way the correction steers.
					if (fCrossY > 0)
						fTurn = -fTurn;

					fTempCurrFrontWheelTurn = fTempCurrFrontWheelTurn + fTurn;

					if (fTempCurrFrontWheelTurn > 1.0f)
						fTempCurrFrontWheelTurn = 1.0f;
					if (fTempCurrFrontWheelTurn < -1.0f)
						fTempCurrFrontWheelTurn = -1.0f;

				} // On asphalt
				else {	// On dirt
					// On dirt - affect input steering rather than wheel angle.

					Vector vForwardDir = GetForwardVectorVolatile();

					float fBaseTurn = 0.0f;

					ODE_BodyGetLinearVel(m_iCarMainBody, m_vrSpeedDir);

					// Near-zero velocity is not normalised. In that case fBaseTurn stays 0 and the
					// input is left unchanged.
					if(m_vrSpeedDir.Len2() > 0.1f) {
						m_vrSpeedDir.Normalize();

						// acos gives 0 to pi, and 57.29578 (180/pi) turns that into 0 to 180
						// degrees of slip between velocity and heading.
						fBaseTurn = (float)Math.acos(m_vrSpeedDir.Dot(vForwardDir)) * 57.29578f;

						if(m_vrSpeedDir.CrossStatic(vForwardDir).fY > 0) {
							fBaseTurn *= -1.0f;
						}

						// Dividing by the max turn angle gives the slip as a fraction of the full
						// lock, clamped to [-1, 1]. For example, 15 degrees against a 30 degree
						// lock gives 0.5.
						fBaseTurn /= GetMaxTurnAngle(m_fAvgWheelVelocity*0.036f, bOnLoose);
						if(fBaseTurn > 1)
							fBaseTurn = 1;
						if(fBaseTurn < -1)
							fBaseTurn = -1;

						if (IsAWD()) {
							fBaseTurn *= _WHEEL_FORCE_TURN_COEFF_4WD;
						} else {
							fBaseTurn *= _WHEEL_FORCE_TURN_COEFF_2WD;
						}

						// When input and correction push the same way and the wheel is already
						// past the corrected target, turning speed is cut by _TURNING_SPEED_DEC.
						if (-fBaseTurn > 0 && m_fInputTurn > 0 && fTempCurrFrontWheelTurn > -fBaseTurn) {
							fTurningSpeed *= _TURNING_SPEED_DEC;
						} else if (-fBaseTurn < 0 && m_fInputTurn < 0 && fTempCurrFrontWheelTurn < -fBaseTurn) {
							fTurningSpeed *= _TURNING_SPEED_DEC;
						}
					}

					// On loose surfaces the correction shifts the target input instead of the
					// wheel angle.
					fTempInputTurn -= fBaseTurn;

					if (fTempInputTurn > 1.0f)
						fTempInputTurn = 1.0f;
					if (fTempInputTurn < -1.0f)
						fTempInputTurn = -1.0f;

				}	// On dirt

			} // Helping force association

			//////////////////////////////////////////////////////////////////////////
			// This makes the turn continuous
			// Move the wheel turn towards the input by turn speed and time interval
			if (fTempCurrFrontWheelTurn > fTempInputTurn) {
				fTempCurrFrontWheelTurn -= fTurningSpeed*fInterval;
				if (fTempCurrFrontWheelTurn < fTempInputTurn)
					fTempCurrFrontWheelTurn = fTempInputTurn;
			} else if (fTempCurrFrontWheelTurn < fTempInputTurn) {
				fTempCurrFrontWheelTurn += fTurningSpeed*fInterval;
				if (fTempCurrFrontWheelTurn > fTempInputTurn)
					fTempCurrFrontWheelTurn = fTempInputTurn;
			}

		} // digital or pad or joystick

		// Only the network owner updates the current wheel turn
		if (bNetIsOwner)
			m_fCurrentFrontWheelTurn = fTempCurrFrontWheelTurn;

		SetDriverFrame(m_fCurrentFrontWheelTurn);

		// Digital, pad and joystick use the speed-dependent maximum angle. Analog steering always
		// uses the angle at speed 0.
		if ( bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy() )
			m_fCurrentWheelsAngle = -m_fCurrentFrontWheelTurn * (float)(Math.PI/180) * GetMaxTurnAngle(m_fAvgWheelVelocity*0.036f, bOnLoose);
		else		// Analog steering: angle does not depend on speed
			m_fCurrentWheelsAngle = -m_fCurrentFrontWheelTurn * (float)(Math.PI/180) * GetMaxTurnAngle(0.0f, bOnLoose);

		// The result is forward*cos + left*sin. Because the angle is negated, a positive turn
		// tilts it away from vLeft. For example, -30 degrees gives 0.866 forward and -0.5 left.
		vResult.Set(vForward);
		vResult.Mul((float)Math.cos(m_fCurrentWheelsAngle));
		vResult.Add(vLeft.MulStatic((float)Math.sin(m_fCurrentWheelsAngle)));
	}

	float GetTurnSpeedKey(boolean bOnLoose, boolean bAWD) {
		if (bOnLoose) {
			if(bAWD)
				return m_curveTurnSpeedKeyPressTimeLoose4WD.Eval(ODE_GetCurrentTime() - m_fLastTurnPressTime, 0);
			else
				return m_curveTurnSpeedKeyPressTimeLoose2WD.Eval(ODE_GetCurrentTime() - m_fLastTurnPressTime, 0);

		} else {
			return m_curveTurnSpeedKeyPressTimeTarmac.Eval(ODE_GetCurrentTime() - m_fLastTurnPressTime, 0);
		}
	}
	
	
	float _WHEEL_FORCE_TURN_COEFF_2WD = 0.25f;
	float _WHEEL_FORCE_TURN_COEFF_4WD = 0.25f;
	float _TURNING_SPEED_DEC = 0.8f;
	private final Vector m_vrSpeedDir = new Vector();
	private final Vector m_vrNewWheelDir = new Vector();

	private final Vector m_vrLinVel1 = new Vector(0.0f, 0.0f, 0.0f);
	private final Vector m_vrLinVel2 = new Vector(0.0f, 0.0f, 0.0f);
	private final Vector m_vrLinVel3 = new Vector(0.0f, 0.0f, 0.0f);
	

	/**
	  This function calculates turn into the wheels
	*/
	void ApplyTurn(float fInterval) {

		Vector vCarDir = GetForwardVectorVolatile();
		Vector vLeft = GetLeftVector();

		CalculateTurn(m_vrNewWheelDir, fInterval, vCarDir, vLeft);

		// The forward vector is fetched again because CalculateTurn calls GetForwardVectorVolatile
		// itself.
		vCarDir = GetForwardVectorVolatile();
		if (IsGhost()) {
			for (int i = 0; i < 4; i++) {
				// Front wheels take the turned direction and rear wheels the car heading. Both are
				// normalised, since the tarmac helper's dot product assumes unit length.
				m_aPhysicsWheels[i].m_vWheelDir.Set((i < 2) ? m_vrNewWheelDir : vCarDir);
				m_aPhysicsWheels[i].m_vWheelDir.Normalize();
			}
			return;
		}

		// front wheels get the turned direction, rear wheels the car direction
		for (int i = 0; i < 4; i++) {
			m_aPhysicsWheels[i].m_vWheelDir.Set((i < 2) ? m_vrNewWheelDir : vCarDir);
			m_aPhysicsWheels[i].m_vWheelDir.Normalize();
		}
	}

	// Driving functions
	boolean	m_bTractionControllSystem = true;
	float	m_fTractionControlThrottleCoeff = 1.0f;
	float 	m_fAvgRPMToHoldCoeff = 0.75f;
	float 	m_fMaxRPMDev = 1000.0f;
	float 	m_fMaxSlip = 1000.0f;
	
	/**
	  This function calculates throttle signal going into the engine and has impact on wheels rotation
	*/
	void CalculateThrottle() {
		// get car throttle signal
		float fThrottle = GetCurrAcceleration();

		// Alter with clutch
		if(fThrottle != 0.0f &&				// we gas
				m_Gearbox.GetGearTransportRatio() != 0.0f &&		// gear is engaged
				m_Gearbox.GetClutch() < 1.0f &&				// clutch is not fully on
				!m_Gearbox.IsSwitchingGear() &&		// we are not switching gear
				m_Gearbox.GetGear() != WV_GearboxAndClutch._FIRST_GEAR)// not in first gear
			fThrottle *= m_Gearbox.GetClutch();

		// Automatic gearboxes reverse by negating the throttle. Manual gearboxes pass it on
		// unchanged.
		if(!m_Gearbox.IsManual()) {
			// automatic -> check reverse
			if(m_Gearbox.IsBackwardGear())
				fThrottle = -fThrottle;
		}

		// update turbo depending on acceleration
		m_Engine.UpdateTurbo(fThrottle);

		// throttle without traction control
		m_Engine.SetThrottleNoTC(fThrottle);

		float fTractionControlThrottleCoeff = ApplyTractionControl(fThrottle);
		fThrottle *= fTractionControlThrottleCoeff;

		// throttle with traction control applied
		m_Engine.SetThrottle(fThrottle);
	}
}
