public class WV_Vehicle extends WV_ODEVehicle
{
	WV_Engine										m_Engine = null;						// Engine
	WV_GearboxAndClutch			m_Gearbox = null;								// Gearbox and clutch;
	float													m_fNitroLevel = 0.0f;
	public float 									m_fRoadGlue = 40.0f;
	private final Vector							m_vrPos = new Vector(0.0f, 0.0f, 0.0f); // temp reusable pos vector
	public float									m_fAvgWheelVelocity = 0.0f;				// avg wheel velocity (relative to car body)
	Curve											m_curveAirResistance = null;			// air resistance curve
	public float									m_fWaterResistanceCoeff = 0.0001f;		// water resistance coeff for formula=	m_fWaterResistanceCoeff * v2 * d2
	public float								m_fAvgWheelSpeed = 0.0f;				// avg speed of wheels
	boolean										m_bInWater = false;						// is car in water?
	float										m_fLastInterval = 0.0f;					// last car interval
	boolean										m_bInputHandBrake = false;				// input - is hand brake pressed?
	boolean										m_bInputNitro = false;					// input - is nitro pressed?
	float[]										m_afEngineRPM = new float[5];					// RPM table
	int											m_iCurrRPMTabPos = 0;					// current RPM position
	float										m_fCurrentRPMSmooth = 0;				// smooth rpm
	float										m_fPreviousRPMSmooth = 0;				// smooth rpm
	float										_RPM_INTERP_COEFF = 0.2f;				// rpm interpolation coefficient
	boolean										m_bAutoBrake = false;					// should car be braking?
	boolean										m_bStopCar = false;						// should car be stopped?
	float []									m_afWeightTransferForces = new float[4];// weight transfer forces on the wheels
	boolean										m_bTestAccel = false;					// is testing acceleration? - 0-100 tests
	boolean										m_bMeasuringAccel = false;
	float										m_fLastAccelPress = -1.0f;
	float										m_fAccelMeasured = -1.0f;
	boolean										m_bTestBrake = false;					// is testing braking?
	Vector										m_vLastBrakePressPos = null;			// Last position where brake was pressed
	float										m_fBrakeMeasured = -1.0f;				// How many meters were needed to brake to 0

	boolean										m_bShowTerrainType = false;

	static float								_WEIGHT_TRANSFER_RENDER_MUL = 0.0003f;	// how much weight has to be moved to render cubes

	float										_ROLLING_RESISTANCE_MIN_SPEED = 1100.0f;	// Speed while rolling resistance force is constant

	boolean										m_bHasStopped = false;					// for 0-100 counting

	boolean										m_bJAVACarPhysicsDisabled = false;
	private Vector l_vPosOPS = new Vector();
	private Vector l_vForceOPS = new Vector(); // l_ for local
	float fAirResistanceForce;
	float fLinVelocity;
	float fTorque;
	float fTransmissionMul;
	float fPowerTransfer;
	boolean bBraking;
	boolean bWheelIsBraking;
	boolean bNonEngineBraking;
	float fLong;
	private int m_iProfileOnODEPreStep = 0;

	private static final Vector sm_vrWheelPos = new Vector();
	private static final Vector sm_vrSpeedDir = new Vector();

	// avoid new ops in loops
	private final Vector m_vrForce = new Vector();
	private final Vector m_vrMinWheelPos = new Vector();
	private final Vector m_vrWheelPos = new Vector();

	float												m_fBasePower = -1.0f;							// base engine power
	float												m_fLastNitroTime = -1.0f;						// for nitro control 

	Exhaust											m_cExhaust = null;								// exhaust to act on nitro

	private final Vector							m_vrWheelSpeed = new Vector();

	void OnODEPreStep(float fInterval)
	{
		if (m_bAllWheelsOnGround) {
			m_fRoadGlue = 40.0f;
		} else {
			m_fRoadGlue = 40.0f;
		}

		super.OnODEPreStep(fInterval);
		
		// Zero means the profile entry is not registered yet; it is registered once.
		if (m_iProfileOnODEPreStep == 0) {
			m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "WV_Vehicle");
		}
		
		ProfileBegin(m_iProfileOnODEPreStep);

		// Every early return ends the profile block so begin and end stay paired.
		if (!IsODECreated()) {
			ProfileEnd(m_iProfileOnODEPreStep);
			return;
		}

		if (m_bJAVACarPhysicsDisabled) {
			ProfileEnd(m_iProfileOnODEPreStep);
			return;
		}

		// A negative value marks the base power as not read yet; it is read once.
		if (m_fBasePower < 0.0f) {
			m_fBasePower = m_Engine.GetPower();
		}

		// if replay mode - then enable nitro
		if (RallyGame.s_cCurrentRace != null &&
			RallyGame.s_cCurrentRace.GetDriver(0) != null &&
			RallyGame.s_cCurrentRace.GetDriver(0).GetCar() != null &&
			RallyGame.s_cCurrentRace.GetDriver(0).GetCar().IsPlayingReplay()) {
			// A replay always has a full nitro level.
			m_fNitroLevel = 1.0f;
		}

		if (m_bInputNitro && m_Engine.m_bNitro && m_fNitroLevel > 0.0f) {
			GetEngine().m_bNitroPressed = true;

			// The exhaust is looked up once; if several are installed the last one wins, and its
			// flag is first set on the next step.
			if (m_cExhaust == null) {
				for (int i = 0; i < GetDriver().GetCar().m_aInstalledParts.size(); i++) {
					if (GetDriver().GetCar().m_aInstalledParts.get(i) instanceof Exhaust) {
						m_cExhaust = (Exhaust)GetDriver().GetCar().m_aInstalledParts.get(i);
					}
				}
			} else {
				m_cExhaust.m_bNitro = true;
			}

			// m_fLastNitroTime is reset every step in both branches, so fTime is only the time
			// nitro has been held since the last step; a full tank drains in 5 s, e.g. 0.5 s
			// removes 0.1. The level may drop below zero, and the > 0 check then stops nitro.
			float fTime = GetTime() - m_fLastNitroTime;
			fTorque *= 10.0f;
			m_fNitroLevel -= fTime / 5.0f;

			m_fLastNitroTime = GetTime();
		} else {
			GetEngine().m_bNitroPressed = false;
			if (m_cExhaust != null) {
				m_cExhaust.m_bNitro = false;
			}
			m_fLastNitroTime = GetTime();
		}
		UpdateWheelsSurface();
		UpdateWheelsOnGround();
		ApplyTurn(fInterval);
		CalculateThrottle();

		// update physics wheel parameters before calculating forces on them
	
		for (int wheel = 0; wheel < 4; wheel++) {
			GetLinearHorizontalWheelVelocity(m_aPhysicsWheels[wheel].m_vWheelLinearVelocity, wheel);
			m_aPhysicsWheels[wheel].m_fWheelLongSpeed = m_aPhysicsWheels[wheel].m_vWheelLinearVelocity.Dot(m_aPhysicsWheels[wheel].m_vWheelDir);
			m_avRenderedForce[wheel].Set(0.0f, 0.0f, 0.0f);
			m_avRenderedWeightTransfer[wheel].Set(0.0f, 0.0f, 0.0f);
			m_avRenderedTheoreticalWeightTransfer[wheel].Set(0.0f, 0.0f, 0.0f);
			if (m_bRenderForcesAdvanced) {
				for (int i = 0; i < m_avAddRenderedForce[wheel].length; i++) {
					m_avAddRenderedForce[wheel][i].Set(0.0f, 0.0f, 0.0f);
				}
			}

		}
		// force equation : (in)=>[engine]==>[gearbox]==>[wheels]
		//				RPM					Torque=Powertransfer*Tr*Ta*Rw
		//  Torque=Engine_Torque(RPM)*force_transmission_coeff(gear)

		CalculateTorqueOnWheels(fInterval);		// set engine torque - wheel spin
		CalculateVelocityForFXs();;
		CalculateTractionSpeed();

		// applies braking to cars wheels...
		bBraking = IsBraking() || m_bAutoBrake || m_bStopCar;
		CalculateBraking(bBraking);
		
		// One ODE time is used for every wheel in this step.
		float fOdeTime = ODE_GetCurrentTime();

		// adding forces to wheels on the ground
		boolean bWheelOnGround;
		
		if (!LyingOnSide()) {
			for (int wheel = 0; wheel < 4; wheel++) 
			{
				// Wheels with zero relative speed get no force this step.
				if (!GetRelativeWheelSpeed(wheel).IsEqual(Vector.Zero)) {
					// During short ramp contact the short on-ground flag decides ground contact
					// instead of the normal one.
					if (m_aPhysicsWheels[wheel].IsShortRampContactTime(fOdeTime)) {
						bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelShortOnGround;
					} else {
						bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelOnGround;
					}

					if (bWheelOnGround) {
						AddSurfaceBumpForceToWheel(wheel);
						
						m_vrForce.Set(GetRelativeWheelSpeed(wheel));
						// Dividing by the step length keeps the impulse, force * fInterval = 300 *
						// relative speed, independent of the step size; at fInterval 0.01 the
						// factor is 30000.
						m_vrForce.Mul(300.0f / fInterval);

						// add force to side forces on the wheel
						ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, l_vPosOPS);

						// Only the component along the wheel direction becomes torque; it is then
						// unit-scaled, scaled by clutch, and divided by the axis and gear ratios
						// so the engine sees it on its own side of the gearbox.
						fTorque = m_vrForce.Dot(m_aPhysicsWheels[wheel].m_vWheelDir);

						fTorque *= 0.01f;
						fTorque *= m_aPhysicsWheels[wheel].GetRadius();	// from cm to m
						fTorque *= 0.01f;
						fTorque *= m_Gearbox.GetClutch();
						
						// In neutral the torque is left unscaled; a zero clutch already zeroed it
						// above.
						if (m_Gearbox.GetGearTransportRatio() != 0.0f) {
							fTransmissionMul = m_Gearbox.GetAxisTransportRatio() * m_Gearbox.GetGearTransportRatio() * m_Gearbox.GetClutch();
							if (fTransmissionMul != 0.0f) {
								fTorque /= fTransmissionMul;
							} else { // FIXME: wheel is not producing track force - maybe traction should be fixed?
								fTorque = 0.0f;
							}
						}

						// if this wheel has power transfer - apply engine torque
						// transfer
						this.fPowerTransfer = GetWheelPower(wheel);
						// Driven wheels feed their torque back to the engine only in gear with the
						// clutch engaged, and while braking only when the torque is positive.
						if (m_Gearbox.GetGearTransportRatio() != 0.0f && this.fPowerTransfer > 0.0f && m_Gearbox.GetClutch() != 0.0f) {
							if (!bBraking ||
								(bBraking && fTorque > 0.0f))
								m_Engine.AddTractionTorque(fTorque);
						} else {
							// && binds tighter than ||, so a wheel counts as braking when the
							// handbrake is held and it is wheel 2 or 3, or when the foot brake is
							// on and the wheel has brake power.
							bWheelIsBraking = m_bInputHandBrake && wheel > 1 || bBraking && GetWheelBrakePower(wheel) > 0.0f;
							// if this wheel is not braked - apply force to the body as well
							if (!bWheelIsBraking) {
								if (bNetIsOwner) {
									GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, wheel);
									m_aPhysicsWheels[wheel].SetCurrVelocity(m_vrWheelSpeed.Dot(m_aPhysicsWheels[wheel].m_vWheelDir));
								}

								// For a wheel that is neither braked nor driven through an engaged
								// gear, the longitudinal part of the force is scaled down by (1 -
								// power transfer); with transfer 0 it is removed entirely, leaving
								// only the side force.
								fLong = m_aPhysicsWheels[wheel].m_vWheelDir.Dot(m_vrForce) * (1.0f - this.fPowerTransfer);
								m_vrForce.Sub(m_aPhysicsWheels[wheel].m_vWheelDir.MulStatic(fLong));
							}
						}
						// non-powered wheel while braking - pass its torque to the engine

						bNonEngineBraking = IsNonEngineBrakingSet() && bBraking;
						// Undriven wheels in gear pass their full absolute torque to the engine
						// under non-engine braking, or 30 percent of it under the handbrake.
						if (m_Gearbox.GetGearTransportRatio() != 0.0f && this.fPowerTransfer == 0.0f) {
							if (bNonEngineBraking) {
								m_Engine.AddTractionTorque(Math.abs(fTorque));
							} else {
								if (m_bInputHandBrake) {
									m_Engine.AddTractionTorque(0.3f * Math.abs(fTorque));
								}
							}
						}

						// apply wheel force to the body
						ODE_BodyAddForce(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrForce);
						
						if (m_bRenderForcesAdvanced) {
							// normal forces 
							sm_vrWheelPos.Zero();
							ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, sm_vrWheelPos);
							m_avRenderedForceLocalPos[wheel].Set(l_vPosOPS.SubStatic(sm_vrWheelPos));

							// lateral forces
							m_avAddRenderedForce[wheel][0].Set(m_aPhysicsWheels[wheel].m_vWheelDir);
							// The lateral direction is the wheel direction turned 90 degrees about
							// the car's up vector.
							m_avAddRenderedForce[wheel][0] = GameObject.RotateVector(m_avAddRenderedForce[wheel][0], 90.0f, GetUpVectorVolatile());
							m_avAddRenderedForce[wheel][0].Normalize();
							m_avAddRenderedForce[wheel][0].Mul(m_vrForce.Dot(m_avAddRenderedForce[wheel][0]));
							m_avAddRenderedForce[wheel][0].Mul(0.0005f);

							// long forces
							m_avAddRenderedForce[wheel][1].Set(m_aPhysicsWheels[wheel].m_vWheelDir);
							m_avAddRenderedForce[wheel][1].Normalize();
							m_avAddRenderedForce[wheel][1].Mul(m_vrForce.Dot(m_avAddRenderedForce[wheel][1]));
							m_avAddRenderedForce[wheel][1].Mul(0.0005f);

							// weight transfer
							m_avRenderedWeightTransfer[wheel].Set(0, m_afWeightTransferForces[wheel]*_WEIGHT_TRANSFER_RENDER_MUL, 0);
						} else
						{
							// rendering force (so we can see it)
							// get points in order to get relative rendering offset
							sm_vrWheelPos.Zero();
							ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, sm_vrWheelPos);
							m_avRenderedForceLocalPos[wheel].Set(l_vPosOPS.SubStatic(sm_vrWheelPos));
							m_avRenderedForce[wheel].Set(m_vrForce);
							m_avRenderedForce[wheel].Mul(0.0005f);
						}
					}
				}
			}
		}
	
		sm_vrSpeedDir.Zero();
		ODE_BodyGetLinearVel(m_iCarMainBody, sm_vrSpeedDir);
		fLinVelocity = sm_vrSpeedDir.Len();
		// Below speed 1 no air drag is applied, which also avoids normalizing a near-zero vector.
		if (fLinVelocity > 1.0f) {
			sm_vrSpeedDir.Normalize();
			fAirResistanceForce =
				m_curveAirResistance.Eval(fLinVelocity, 0);
			l_vForceOPS.Set(sm_vrSpeedDir);
			l_vForceOPS.Mul(-fAirResistanceForce);
			ODE_BodyAddForce(m_iCarMainBody, l_vForceOPS);
		}
		float fWaterY = GetModule().GetWaterLevel();
		// A level of -1 means the module has no water.
		if (fWaterY != -1) {
			// Immersion depth is measured from the lowest wheel bottom, which is the wheel centre
			// minus its radius along the up axis.
			ODE_BodyGetPosition(m_aPhysicsWheels[0].m_iWheelBody, m_vrPos);
			m_vrMinWheelPos.Set(m_vrPos);
			m_vrMinWheelPos.Sub(Vector.Up.MulStatic(m_aPhysicsWheels[0].GetRadius()));
			for (int wheel = 1; wheel < 4; wheel++) {
				ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrPos);
				m_vrWheelPos.Set(m_vrPos);
				m_vrWheelPos.Sub(Vector.Up.MulStatic(m_aPhysicsWheels[wheel].GetRadius()));
				if (m_vrWheelPos.fY < m_vrMinWheelPos.fY) {
					m_vrMinWheelPos.Set(m_vrWheelPos);
				}
			}

			if (m_vrMinWheelPos.fY < fWaterY) {
				m_bInWater = true;
				OnWater(fWaterY - m_vrMinWheelPos.fY);
				ODE_BodyGetLinearVel(m_iCarMainBody, sm_vrSpeedDir);
				fLinVelocity = sm_vrSpeedDir.Len();
				if (fLinVelocity > 1.0f) {
					sm_vrSpeedDir.Mul(1.0f / fLinVelocity);
					// Water drag grows with speed squared and immersion depth squared, e.g. 0.0001
					// * 1000^2 * 10^2 = 10000.
					float fWaterResistanceForce = m_fWaterResistanceCoeff * fLinVelocity * fLinVelocity * (fWaterY - m_vrMinWheelPos.fY) *
						(fWaterY - m_vrMinWheelPos.fY);
					l_vForceOPS.Set(sm_vrSpeedDir);
					l_vForceOPS.Mul(-fWaterResistanceForce);
					ODE_BodyAddForce(m_iCarMainBody, l_vForceOPS);
				}
			} else {
				m_bInWater = false;
			}

		}
		{
			float fRollingResistanceForce;
			float fWheelSpeed;
			float fRollingCoeff;
			for (int wheel = 0; wheel < 4; wheel++) {
				fRollingCoeff = SurfaceDescription.GetSurfaceRollingCoeff(m_aPhysicsWheels[wheel].m_iWheelSurface);
				fWheelSpeed = m_aPhysicsWheels[wheel].m_vWheelLinearVelocity.Dot(m_aPhysicsWheels[wheel].m_vWheelDir);
				fRollingResistanceForce = 0.0f;
				// Below _ROLLING_RESISTANCE_MIN_SPEED the resistance has a constant magnitude with
				// the sign of the speed; above it grows linearly with the excess, e.g. at 1500 it
				// is the base plus 400 * the surface coefficient, mirrored for reverse. Neutral
				// gear uses its own base.
				if (Math.abs(fWheelSpeed) < _ROLLING_RESISTANCE_MIN_SPEED) {
					if (m_Gearbox.GetGear() != WV_GearboxAndClutch._NEUTRAL_GEAR) {
						fRollingResistanceForce =
							SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL * Tools.sign(fWheelSpeed);
					} else {
						fRollingResistanceForce =
							SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL_NEUTRAL_GEAR * Tools.sign(fWheelSpeed);
					}
				} else {
					if (fWheelSpeed > 0.0f) {
						if (m_Gearbox.GetGear() != WV_GearboxAndClutch._NEUTRAL_GEAR) {
							fRollingResistanceForce = SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL +
								(fWheelSpeed - _ROLLING_RESISTANCE_MIN_SPEED) * fRollingCoeff;
						} else {
							fRollingResistanceForce = SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL_NEUTRAL_GEAR +
								(fWheelSpeed - _ROLLING_RESISTANCE_MIN_SPEED) * fRollingCoeff;
						}
					} else {
						if (m_Gearbox.GetGear() != WV_GearboxAndClutch._NEUTRAL_GEAR) {
							fRollingResistanceForce = -SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL +
								(fWheelSpeed + _ROLLING_RESISTANCE_MIN_SPEED) * fRollingCoeff;
						} else {
							fRollingResistanceForce = -SurfaceDescription._MIN_ROLLING_RESISTANCE_VAL_NEUTRAL_GEAR +
								(fWheelSpeed + _ROLLING_RESISTANCE_MIN_SPEED) * fRollingCoeff;
						}
					}
				}

				if (m_aPhysicsWheels[wheel].IsShortRampContactTime(fOdeTime)) {
					bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelShortOnGround;
				} else {
					bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelOnGround;
				}

				if (bWheelOnGround) {
					l_vForceOPS.Set(m_aPhysicsWheels[wheel].m_vWheelDir);
					l_vForceOPS.Mul(-fRollingResistanceForce);
					// Applied to the main body against the wheel direction, and only for wheels
					// that touch the ground.
					ODE_BodyAddForce(m_iCarMainBody, l_vForceOPS);
				}
			}
		}
		// RPM table calculations
		m_afEngineRPM[m_iCurrRPMTabPos] = m_Engine.GetRPM();
		m_iCurrRPMTabPos++;
		if (m_iCurrRPMTabPos >= m_afEngineRPM.length) {
			m_iCurrRPMTabPos = 0;
		}
		m_fPreviousRPMSmooth = m_fCurrentRPMSmooth;
		// Exponential smoothing toward the table value: from 1000 toward 2000 it moves to 1200 in
		// one step.
		m_fCurrentRPMSmooth = m_fPreviousRPMSmooth + (GetSmoothRPMValue() - m_fPreviousRPMSmooth) * _RPM_INTERP_COEFF;
		// manual or automatic gearbox can try shift gears...

		if (bNetIsOwner) {
			m_Gearbox.CalculateCurrentGear(this);
		}

		// This function calculates engine inertia from each wheel and sums the
		// values
		if (m_Gearbox.GetGearTransportRatio() != 0.0f) {
			float fInertia = 0.0f;
			for (int wheel = 0; wheel < 4; wheel++) {
				float fPowerTransfer = GetWheelPower(wheel);
				if (fPowerTransfer > 0.0f) {
					float wheelInertia = m_aPhysicsWheels[wheel].GetInertia();
					fInertia += wheelInertia;
				}
			}
			// Wheel inertia as seen by the engine: the summed inertia of driven wheels times
			// clutch, divided by both ratios; abs keeps it positive when a ratio is negative.
			// Neutral gives zero.
			m_Engine.SetWheelsInertia(Math.abs(
				fInertia * m_Gearbox.GetClutch() / m_Gearbox.GetAxisTransportRatio() / m_Gearbox.GetGearTransportRatio()));
		} else {
			m_Engine.SetWheelsInertia(0.0f);
		}

		// if car is in gear 0 and is not sliding (btw shouldnt be sliding)
		// then force brake to be pressed
		if (m_Gearbox.GetGear() == 0) {
			if (m_Gearbox.IsManual()) {
				// In gear 0 an automatic always auto-brakes; a manual only below speed 200, so a
				// fast rolling car is not braked.
				if (fLinVelocity < 200.0f) {
					m_bAutoBrake = true;
				} else {
					m_bAutoBrake = false;
				}
			} else {
				m_bAutoBrake = true;
			}
		} else {
			m_bAutoBrake = false;
		}

		boolean bOnSide = false;
		boolean bOnFrontOrRearWheels = false;
		
		// Wheels 0/2 and 1/3 form the sides and 0/1 and 2/3 the axles: one side's pair touching
		// means lying on a side, one axle's pair touching means standing on front or rear wheels.
		if (m_aPhysicsWheels[0].m_bWheelOnGround == m_aPhysicsWheels[2].m_bWheelOnGround &&
			m_aPhysicsWheels[1].m_bWheelOnGround == m_aPhysicsWheels[3].m_bWheelOnGround &&
			m_aPhysicsWheels[0].m_bWheelOnGround != m_aPhysicsWheels[1].m_bWheelOnGround) {

			// side contact
			bOnSide = true;
		}
		if (m_aPhysicsWheels[0].m_bWheelOnGround == m_aPhysicsWheels[1].m_bWheelOnGround &&
			m_aPhysicsWheels[2].m_bWheelOnGround == m_aPhysicsWheels[3].m_bWheelOnGround &&
			m_aPhysicsWheels[0].m_bWheelOnGround != m_aPhysicsWheels[2].m_bWheelOnGround) {

			// front or rear contact
			bOnFrontOrRearWheels = true;
		}

		float fStaticFrictionThresholdMod = 1.0f;
		if (!bNetIsOwner) {
			// Non-owner cars get doubled thresholds, so they switch to static friction more
			// readily.
			fStaticFrictionThresholdMod = 2.0f;
		}

		// Static friction only with all four wheels down and both speeds under threshold, or when
		// lying on a side; everything else uses dynamic friction.
		if ((bOnFrontOrRearWheels == false && 
			m_nWheelsOnGround > 3 && 
			Math.abs(m_fAvgWheelSpeed) <= m_fStaticFrictionWheelSpeedThreshold * fStaticFrictionThresholdMod && 
			Math.abs(m_fAvgWheelVelocity) <= m_fStaticFrictionVelocityThreshold * fStaticFrictionThresholdMod) ||
			bOnSide) {

			SetODEStaticFrictionParams();
		} else {
			SetODEDynamicFrictionParams();
		}

		m_fLastInterval = fInterval;
		float fCurrentSpeedKMH = GetCurrentSpeedKMH();

		// 0-100 test: dropping to 1 km/h or less arms it, moving off starts the timer, and
		// reaching 100 km/h stops it after the time is written one last time.
		if (m_bTestAccel) {
			float fCurrentHorizSpeedKMH = GetCurrentHorizontalSpeedKMH();
			if (fCurrentHorizSpeedKMH <= 1.0f) {
				m_bHasStopped = true;
				m_bMeasuringAccel = false;
				m_fAccelMeasured = 0;
				if (GetDriver() != null && GetDriver().GetHUD() != null) {
					GetDriver().GetHUD().Set0100Time(Vector.Zero);
				}
			} 

			if (m_bMeasuringAccel) {
				if (fCurrentSpeedKMH >= 100.0f) {
					m_bMeasuringAccel = false;
				}

				// FIXME: HACK - time should be taken from current race
				m_fAccelMeasured = GetTime() - m_fLastAccelPress;

				// update hud if any time messages
				if (GetDriver() != null && GetDriver().GetHUD() != null) {
					GetDriver().GetHUD().Set0100Time(RaceTimer.CalculateTimeAsVector(m_fAccelMeasured));
				}
			} else {
				if (fCurrentHorizSpeedKMH > 1.0f && m_bHasStopped) {
					m_bHasStopped = false;
					m_bMeasuringAccel = true;
					// FIXME: HACK - time should be taken from current race
					m_fLastAccelPress = GetTime();
					if (GetDriver() != null && GetDriver().GetHUD() != null) {
						GetDriver().GetHUD().Reset0100Time();
					}
				}
			}
		}

		if (m_bTestBrake) {
			// braking distance from the last brake press position until the car stops
			if (fCurrentSpeedKMH <= 1.0f && m_vLastBrakePressPos != null) {
				// This consumes the stored press position; the distance is in centimetres, so it
				// is divided by 100.
				m_vLastBrakePressPos.Sub(GetPositionVectorVolatile());
				// should be in meters
				m_fBrakeMeasured = m_vLastBrakePressPos.Len() / 100.0f;

				m_vLastBrakePressPos = null; // reset after measuring
			}

			Tools.ShowInfoBottom(new StringBuffer().append("m_fBrakeMeasured:").append(m_fBrakeMeasured).toString(), GetModule());
		}

		if (m_bShowTerrainType) {
			Tools.ShowInfoBottom(new StringBuffer().append("Terrain under wheels:").append(SurfaceDescription.GetSurfaceName(m_aPhysicsWheels[0].m_iWheelSurface)).toString(), GetModule());
		}

		UpdateDistances();

		if (!m_bInAir) {
			ModifyCarTurnSpeed();
		}

		ModifyMaxRotationSpeed();
		// Speed bands pick the load table size: under 100 gives 1, under 200 gives 2, under 300
		// gives 3, else 4.
		if (fCurrentSpeedKMH < 100.0f) {
			m_Engine.SetLoadTableSize(1);
		} else if (fCurrentSpeedKMH < 200) {
			m_Engine.SetLoadTableSize(2);
		} else if (fCurrentSpeedKMH < 300) {
			m_Engine.SetLoadTableSize(3);
		} else {
			m_Engine.SetLoadTableSize(4);
		}
		ModifyCarTurnAccel();
		ProfileEnd(m_iProfileOnODEPreStep);
	}
}
