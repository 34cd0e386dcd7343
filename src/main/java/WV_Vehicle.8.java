public class WV_Vehicle extends WV_ODEVehicle {
    WV_Engine m_Engine = null;
    WV_GearboxAndClutch m_Gearbox = null;

    public float m_fRoadGlue = 40.0f;

    private float m_fBrakeBalance = 0.5f;
    private final Vector m_vrLinVel = new Vector(0.0f, 0.0f, 0.0f);
    public float m_fAvgWheelVelocity = 0.0f;

    Curve m_curveWheelTurnRatio = null;
    float _MAX_SPEED_FOR_TURN_RATIO = 120.0f;

    float m_fNonLinearityCoeff = 1.0f;

    public float m_fLastTurnPressTime = -1.0f;
    public float m_fLastBrakePressTime = -1.0f;

    float m_fInputFwd = 0.0f;
    float m_fInputBwd = 0.0f;
    float m_fInputTurn = 0.0f;
    boolean m_bInputHandBrake = false;
    boolean m_bInputNitro = false;
    boolean m_bInputTurnLeft = false;
    boolean m_bInputTurnRight = false;

    float[] m_afEngineRPM = new float[5];
    int m_iCurrRPMTabPos = 0;
    float m_fCurrentRPMSmooth = 0.0f;

    boolean m_bStopCar = false;

    protected float m_fPowerTransfer = 0.5f;

    float m_fAccelMaxVal = 1.0f;
    float m_fBrakeMaxVal = 1.0f;
    float m_fTurnLeftMaxVal = 1.0f;
    float m_fTurnRightMaxVal = 1.0f;
    boolean m_bTestBrake = false;
    Vector m_vLastBrakePressPos = null;

    boolean m_bPhysicsArcade = false;

    float _fPrevTurnRight = 0.0f;
    float _fPrevTurnLeft = 0.0f;

    boolean m_bDontAddAngSpeed = false;

    boolean m_bTractionControllSystem = true;
    float m_fTractionControlThrottleCoeff = 1.0f;
    float m_fAvgRPMToHoldCoeff = 0.75f;
    float m_fMaxRPMDev = 1000.0f;
    float m_fMaxSlip = 1000.0f;

    // Throttle multiplier in [0, 1], reduced when RPM is above the hold level or the wheels slip
    float ApplyTractionControl(float fThrottle) {
        if (m_bTractionControllSystem) {
            if (m_Gearbox.GetCurrentGear() >= 1) {
                // Only adds throttle when RPM is below the hold level; above it the term is
                // floored at 0, so any reduction comes from the slip term.
                float fRPMAdd = (m_fAvgRPMToHoldCoeff * m_Engine.GetMaxRPM() - m_Engine.GetRPM()) / m_fMaxRPMDev;
                if (fRPMAdd < 0.0f) {
                    fRPMAdd = 0.0f;
                }

                // Slip above m_fMaxSlip pulls throttle down and slip below it pushes it up, at
                // most one unit per call either way.
                float fSpeedDiffAdd = (m_fMaxSlip - GetAvgWheelsSlideLong()) / m_fMaxSlip;
                if (fSpeedDiffAdd > 1.0f) {
                    fSpeedDiffAdd = 1.0f;
                }
                if (fSpeedDiffAdd < -1.0f) {
                    fSpeedDiffAdd = -1.0f;
                }

                m_fTractionControlThrottleCoeff += fRPMAdd + fSpeedDiffAdd;
                if (m_fTractionControlThrottleCoeff < 0.0f) {
                    m_fTractionControlThrottleCoeff = 0.0f;
                }
                if (m_fTractionControlThrottleCoeff > 1.0f) {
                    m_fTractionControlThrottleCoeff = 1.0f;
                }
            } else {
                // Below first gear the coefficient resets to full, so no stale reduction remains
                // after a shift into gear.
                m_fTractionControlThrottleCoeff = 1.0f;
            }
        } else {
            m_fTractionControlThrottleCoeff = 1.0f;
        }

        return m_fTractionControlThrottleCoeff;
    }

    boolean IsTurningLeftAnalog() {
        return true;
    }

    boolean IsTurningRightAnalog() {
        return true;
    }

    boolean IsBrakeAnalog() {
        return true;
    }

    boolean IsTurningOnJoy() {
        return true;
    }

    boolean IsTurningOnPad() {
        return true;
    }

    public void ThrottleReplay(float fFwd, float fBwd) {
        m_fInputFwd = fFwd;
        m_fInputBwd = fBwd;

        // Forward alone turns the flare off and brake alone turns it on; both set or both zero
        // leave it unchanged.
        if (m_fInputFwd != 0.0f) {
            if (m_fInputBwd == 0.0f) {
                FXBacklightFlareOff();
            }
        } else {
            if (m_fInputBwd != 0.0f) {
                FXBacklightFlare();
            }
        }
    }

    public void Accelerate(boolean bCombined) {
        Accelerate(1.0f, bCombined);
    }

    public void Accelerate(float fValue, boolean bCombined) {
        if (m_bStopCar) {
            return;
        }

        // Only the upper bound is clamped; values below zero pass through.
        if (fValue > m_fAccelMaxVal) {
            fValue = m_fAccelMaxVal;
        }

        m_fInputFwd = fValue;
        // With a combined axis, throttle and brake share one control, so setting one clears the
        // other.
        if (bCombined) {
            m_fInputBwd = 0.0f;
        }

        FXBacklightFlareOff();
    }

    public void AccelerateRelease(boolean bCombined) {
        if (bCombined) {
            m_fInputBwd = 0.0f;
        }

        m_fInputFwd = 0.0f;

    }

    public void Brake(boolean bCombined) {
        Brake(1.0f, bCombined);
    }

    public void Brake(float fValue, boolean bCombined) {
        if (m_bStopCar) {
            return;
        }
        if (bCombined) {
            m_fInputFwd = 0.0f;
        }
        if (fValue > m_fBrakeMaxVal) {
            fValue = m_fBrakeMaxVal;
        }

        m_fInputBwd = fValue;

        FXBacklightFlare();

        if (m_bTestBrake) {
            GetPosition(m_vLastBrakePressPos);
        }

        // -1 marks "not pressed"; the release methods restore it.
        m_fLastBrakePressTime = ODE_GetCurrentTime();
    }

    public void BrakeRelease(boolean bCombined) {
        if (bCombined) {
            m_fInputFwd = 0.0f;
        }

        m_fInputBwd = 0.0f;

        FXBacklightFlareOff();

        m_fLastBrakePressTime = -1.0f;

    }

    public void BrakeAI(boolean bCombined) {
        BrakeAI(1.0f, bCombined);
    }

    /**
     * Same as Brake, but it leaves the brake light alone.
     */
    public void BrakeAI(float fValue, boolean bCombined) {
        if (m_bStopCar) {
            return;
        }
        if (bCombined) {
            m_fInputFwd = 0.0f;
        }
        if (fValue > m_fBrakeMaxVal) {
            fValue = m_fBrakeMaxVal;
        }

        m_fInputBwd = fValue;

        if (m_bTestBrake) {
            GetPosition(m_vLastBrakePressPos);
        }

        m_fLastBrakePressTime = ODE_GetCurrentTime();
    }

    public void BrakeAIRelease(boolean bCombined) {
        if (bCombined) {
            m_fInputFwd = 0.0f;
        }

        m_fInputBwd = 0.0f;

        m_fLastBrakePressTime = -1.0f;
    }

    public void HandBrake() {
        HandBrake(1.0f);
    }

    public void HandBrakeAI() {
        FXBacklightFlare();
        HandBrake(1.0f);
    }

    public void HandBrakeAIRelease() {
        HandBrakeRelease();
        FXBacklightFlareOff();
    }

    Vector vTmp = new Vector(Vector.Zero);

    public void HandBrake(float fValue) {
        // Analog input counts as engaged only above half travel.
        m_bInputHandBrake = fValue > 0.5f;
    }

    public void HandBrakeRelease() {
        m_bInputHandBrake = false;
    }

    public void Nitro() {
        m_bInputNitro = true;
    }

    public void NitroRelease() {
        m_bInputNitro = false;
    }

    public void TurnLeft() {
        TurnLeft(1.0f);
        // The digital press always clears the flag that the analog call may have set.
        m_bDontAddAngSpeed = false;
    }

    public float TurnLeft(float fValue) {
        if (IsTurningLeftAnalog() || m_bAICallThis) {
            fValue = GetTurnRatio(fValue);
        }

        if (fValue > m_fTurnLeftMaxVal) {
            fValue = m_fTurnLeftMaxVal;
        }

        float fResult = fValue;

        m_bInputTurnLeft = true;
        // Left steering is stored as a negative value and right as positive, sharing one axis.
        m_fInputTurn = -fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();

        // Both values are negative here, so a larger value means less steering. m_bDontAddAngSpeed
        // is set while the wheel is returning toward centre.
        if (_fPrevTurnLeft < m_fInputTurn) {
            m_bDontAddAngSpeed = true;
        } else {
            m_bDontAddAngSpeed = false;
        }

        _fPrevTurnLeft = m_fInputTurn;
        return fResult;
    }

    public void TurnLeftReplay(float fValue) {
        m_bInputTurnLeft = true;
        m_fInputTurn = -fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();
    }

    public void TurnLeftRelease() {
        m_bInputTurnLeft = false;
        // If the opposite key is still held, steering jumps to its full value, not its earlier
        // analog value.
        if (m_bInputTurnRight) {
            m_fInputTurn = 1.0f;
        } else {
            m_fInputTurn = 0.0f;
        }
        m_fLastTurnPressTime = -1.0f;
    }

    public void TurnRight() {
        TurnRight(1.0f);
        m_bDontAddAngSpeed = false;
    }

    public boolean m_bAICallThis = false;

    public float TurnRight(float fValue) {
        if (IsTurningRightAnalog() || m_bAICallThis) {
            fValue = GetTurnRatio(fValue);
        }

        if (fValue > m_fTurnRightMaxVal) {
            fValue = m_fTurnRightMaxVal;
        }

        float fResult = fValue;

        m_bInputTurnRight = true;
        m_fInputTurn = fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();

        if (_fPrevTurnRight > m_fInputTurn) {
            m_bDontAddAngSpeed = true;
        } else {
            m_bDontAddAngSpeed = false;
        }

        _fPrevTurnRight = m_fInputTurn;
        return fResult;
    }

    public void TurnRightReplay(float fValue) {
        m_bInputTurnRight = true;
        m_fInputTurn = fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();
    }

    public void TurnRightRelease() {
        m_bInputTurnRight = false;
        if (m_bInputTurnLeft) {
            m_fInputTurn = -1.0f;
        } else {
            m_fInputTurn = 0.0f;
        }
        m_fLastTurnPressTime = -1.0f;

    }

    float GetTurnRatio(float fValue) {
        // Blends the raw input toward the curve value by speed. At 60 km/h against 120 the blend
        // is 0.5, so input 1 with curve 0.6 gives 0.8. From 120 km/h up the curve value is used
        // fully.
        float fSpeedNonLinCoeff = GetCurrentSpeedKMH() / _MAX_SPEED_FOR_TURN_RATIO;

        if (fSpeedNonLinCoeff > 1.0f) {
            fSpeedNonLinCoeff = 1.0f;
        }

        // The analog checks always return true, so m_curveWheelTurnRatio must be set before any
        // steering call.
        float fCurveValue = m_curveWheelTurnRatio.Eval(fValue, 0);

        float fReturn = fValue + (fCurveValue - fValue) * fSpeedNonLinCoeff * m_fNonLinearityCoeff;

        return fReturn;
    }

    public void GearUp() {
        m_Gearbox.GearUp(this);

        ChangeGear(m_Gearbox.GetCurrentGear());
    }

    public void GearDown() {
        m_Gearbox.GearDown();

        ChangeGear(m_Gearbox.GetCurrentGear());
    }

    public void ChangeGear(int iGear) {
        m_Gearbox.SetCurrentGear(iGear);
    }

    /**
     * All inputs are released first and the handbrake is engaged last, so the car stays held.
     */
    void StopAfterRaceFinish() {
        AccelerateRelease(false);
        BrakeRelease(false);
        TurnLeftRelease();
        TurnRightRelease();
        HandBrake();
        NitroRelease();
    }

    float GetCurrentWheelsSpeed() {
        return m_fAvgWheelVelocity;
    }

    float GetCurrentSpeed() {
        // Reuses one vector so speed queries do not allocate.
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);

        return m_vrLinVel.Len();
    }

    float GetCurrentHorizontalSpeed() {
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
        // Dropping Y leaves only the X/Z components.
        m_vrLinVel.fY = 0.0f;
        return m_vrLinVel.Len();
    }

    float GetCurrentWheelsSpeedKMH() {
        // 0.036 is the km/h value of 1 cm/s, so velocities here are read as centimetres per
        // second.
        return GetCurrentWheelsSpeed() * 0.036f;
    }

    float GetCurrentSpeedKMH() {
        return GetCurrentSpeed() * 0.036f;
    }

    float GetCurrentHorizontalSpeedKMH() {
        return GetCurrentHorizontalSpeed() * 0.036f;
    }

    float GetCurrentEngineRPM() {
        return m_afEngineRPM[m_iCurrRPMTabPos];
    }

    float GetCurrentRevolution() {
        return GetCurrentEngineRPM() * 1.0f / m_Engine.GetMaxRPM();
    }

    float GetCurrentRevolutionSmooth() {
        return m_fCurrentRPMSmooth * 1.0f / m_Engine.GetMaxRPM();
    }

    float GetCurrentRevolutionSmoothRealRPM() {
        return m_fCurrentRPMSmooth;
    }

    float _BASE_DISTORTION_SPEED = 70.0f;
    float m_fCutRPMDev = 10;
    float m_fMinDistortionRPMDev = 400.0f;
    float m_fCurrDistortionRPMDev = 200.0f;
    float m_fLastDistortedRPM = 0;
    float m_fLastDistortionDir = -1.0f;
    float _MIN_TIME_TO_DISTORTION = 0.4f;

    float m_fLastHiRPM = 0.0f;
    boolean m_bHiRPM = false;

    float GetCurrentRevolutionSmoothRealRPMDistorted() {

        float fRPM = GetCurrentRevolutionSmoothRealRPM();

        boolean bDistortedSound = false;

        // A manual gearbox or neutral gear distorts straight away, with no hold time.
        if (m_Gearbox != null) {
            if (m_Gearbox.IsManual()) {
                bDistortedSound = true;
            } else {
                if (m_Gearbox.GetGear() == WV_GearboxAndClutch._NEUTRAL_GEAR) {
                    bDistortedSound = true;
                }
            }
        }

        if (m_Engine == null) {
            return fRPM;
        }
        float fMaxRPM = m_Engine.GetMaxRPM();

        // Without traction control, distortion starts only after RPM has stayed at the limiter
        // longer than _MIN_TIME_TO_DISTORTION. m_fLastHiRPM records only the moment of entry.
        if (m_bTractionControllSystem == false) {
            float fTime = ODE_GetCurrentTime();

            if (Math.abs(fRPM - fMaxRPM) < m_fCutRPMDev) {
                if (!m_bHiRPM) {
                    m_fLastHiRPM = fTime;
                }
                m_bHiRPM = true;
            } else {
                m_bHiRPM = false;
            }

            if (m_bHiRPM) {
                if (fTime - m_fLastHiRPM > _MIN_TIME_TO_DISTORTION) {
                    bDistortedSound = true;
                }
            }
        }

        if (bDistortedSound) {
            // Limiter sawtooth: while RPM is within m_fCutRPMDev of max, the output drops 70 per
            // call down to max minus the current depth and then climbs back to max. Example: max
            // 7000 with depth 200 goes 6930, 6860, 6800, then rises.
            if (Math.abs(fRPM - fMaxRPM) < m_fCutRPMDev) {
                if (m_fLastDistortionDir < 0f) {
                    m_fLastDistortedRPM -= _BASE_DISTORTION_SPEED;
                    if (m_fLastDistortedRPM < fMaxRPM - m_fCurrDistortionRPMDev) {
                        m_fLastDistortedRPM = fMaxRPM - m_fCurrDistortionRPMDev;

                        m_fLastDistortionDir = 1.0f;
                    }
                } else {
                    m_fLastDistortedRPM += _BASE_DISTORTION_SPEED;
                    if (m_fLastDistortedRPM > fMaxRPM) {
                        m_fLastDistortedRPM = fMaxRPM;

                        // A fixed depth keeps determinism runs repeatable; otherwise each cycle
                        // picks a depth between 400 and 800.
                        if (RallyGame.sb_DeterminismTest) {
                            m_fCurrDistortionRPMDev = m_fMinDistortionRPMDev;
                        } else {
                            m_fCurrDistortionRPMDev = GameObject.RandomFloat(
                                    m_fMinDistortionRPMDev, 2.0f * m_fMinDistortionRPMDev);
                        }
                        m_fLastDistortionDir = -1.0f;
                    }
                }

                return m_fLastDistortedRPM;
            }
        }

        return fRPM;
    }

    float GetCurrentRevolutionSmoothRealRPMDistortedHUD() {
        if (m_Engine == null) {
            return GetCurrentRevolutionSmoothRealRPMDistorted();
        }

        float fRPMReal = GetCurrentRevolutionSmoothRealRPMDistorted();

        float fMultiplier = Tools.InterpLinear(1000.0f, m_Engine.GetMaxRPM(), fRPMReal);

        // The multiplier is 1 where the interpolation factor is 0 and MaxHUDRPM/MaxRPM where it is
        // 1, so at factor 1 the real max RPM reads as the HUD max.
        fMultiplier = 1.0f + (m_Engine.GetMaxHUDRPM() / m_Engine.GetMaxRPM() - 1.0f) * fMultiplier;

        return fRPMReal * fMultiplier;
    }

    /**
     * Takes the peak of the five samples, not their mean; all-zero or negative samples yield 0.
     */
    private float GetSmoothRPMValue() {

        float fMax = 0.0f;

        for (int i = 0; i < m_afEngineRPM.length; i++) {
            if (m_afEngineRPM[i] > fMax) {
                fMax = m_afEngineRPM[i];
            }
        }

        return fMax;
    }

    void SetPhysicsArcade(boolean bArcade) {
        m_bPhysicsArcade = bArcade;

        if (bArcade) {
            m_fRoadGlue = 40.0f;
            _MIN_WHEEL_ON_AIR_TIME = 0.3f;
            SetMaxAngularVelocity(m_fMaxAngularVelocityOnGround);
        }

        // Curves are rebuilt in both modes, not only for arcade.
        CreateCurves();
    }

    void SetMaxAngularVelocity(float fAngVelocity) {
        // Skips the ODE call when the limit is unchanged.
        if (m_fCurrAngularVelocity == fAngVelocity) {
            return;
        }
        m_fCurrAngularVelocity = fAngVelocity;
        ODE_SetMaxAngularVelocity(fAngVelocity);

    }

    WV_GearboxAndClutch GetGearbox() {
        return m_Gearbox;
    }

    boolean IsNonEngineBrakingSet() {
        // Exact float comparisons: only these three preset pairs count, and any other split
        // returns false.
        if ((m_fPowerTransfer == 1.0f && m_fBrakeBalance == 0.0f)
                || (m_fPowerTransfer == 0.0f && m_fBrakeBalance == 1.0f)
                || (m_fPowerTransfer == 0.5f && m_fBrakeBalance == 0.0f)) {
            return true;
        }

        return false;
    }

    int GetCurrentGear() {
        return m_Gearbox.GetGear();
    }

    int GetCurrentSurface(int wheel) {
        return 0;
    }

    void SetFFBWheelSurfaceEffectParams(int nSurface, float fFirst, float fSecond,
                                        float fThird, float fFourth) {
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[0][0] = fFirst;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[0][1] = fSecond;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[0][2] = fThird;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[0][3] = fFourth;

    }

    void CarRespawned() {
        // Base reset runs first. Wheel and gear state are zeroed before ResetCarParameters runs.
        // This assumes four wheel entries.
        super.CarRespawned();

        for (int i = 0; i < 4; i++) {
            m_aPhysicsWheels[i].SetCurrVelocity(0.0f);
        }

        m_Gearbox.SetGear(0);

        for (int wheel = 0; wheel < 4; wheel++) {
            m_aPhysicsWheels[wheel].m_vWheelVelocityAlong.Zero();
            m_aPhysicsWheels[wheel].m_vWheelVelocityPerp.Zero();

            m_aPhysicsWheels[wheel].m_fWheelVelocityAlong = 0.0f;
            m_aPhysicsWheels[wheel].m_fWheelVelocityPerp = 0.0f;

            m_aPhysicsWheels[wheel].m_vWheelDir.Zero();
        }

        ResetCarParameters();
    }

    public void SetWheelStatus(int wheel, float fStatus) {
        m_aPhysicsWheels[wheel].m_fWheelStatus = fStatus;
    }

    void SetWheelMass(float fMass) {
        if (m_aPhysicsWheels == null) {
            return;
        }

        for (int wheel = 0; wheel < 4; wheel++) {
            if (m_aPhysicsWheels[wheel] == null) {
                continue;
            }
            m_aPhysicsWheels[wheel].SetMass(fMass);
        }
    }
}
