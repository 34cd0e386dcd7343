public class WV_Vehicle extends WV_ODEVehicle {
    WV_Engine m_Engine = null; // engine system
    WV_GearboxAndClutch m_Gearbox = null; // gearbox and clutch system

    // USER INPUT
    float m_fInputFwd = 0.0f; // forward in percentage
    float m_fInputBwd = 0.0f; // backward in percentage
    float m_fInputTurn = 0.0f;
    boolean m_bInputHandBrake = false; // just a flag

    boolean m_bAutoBrake = false;
    boolean m_bStopCar = false; // to force it to stop

    protected float m_fPowerTransfer = 0.5f;  // front axle share: 0 = RWD, 0.5 = 4WD, 1 = FWD

    float[] m_afDifferentialResistances = new float[4];

    float fTorque = 0.0f;

    boolean bBraking = false;

    private final Vector m_vrWheelSpeed = new Vector();

    /**
     * Moves the ratio toward fValue by at most m_fAxleDifferentialSpeed per call, then clamps it
     * to 1 ± that axle's max deviation. E.g. ratio 1.0, target 1.5, speed 0.03 gives 1.03; the
     * default deviation 1.0 allows 0..2.
     */
    void GoForAxleDifferentialRatio(int axle, float fValue)
    {
        float fDiff = fValue - m_afAxleDifferentialRatio[axle];
        if (fDiff < -m_fAxleDifferentialSpeed) fDiff = -m_fAxleDifferentialSpeed;
        if (fDiff > m_fAxleDifferentialSpeed) fDiff = m_fAxleDifferentialSpeed;
        m_afAxleDifferentialRatio[axle] += fDiff;

        if (m_afAxleDifferentialRatio[axle] > 1.0f + m_afMaxAxleDifferentialRatioDev[axle])
            m_afAxleDifferentialRatio[axle] = 1.0f + m_afMaxAxleDifferentialRatioDev[axle];
        if (m_afAxleDifferentialRatio[axle] < 1.0f - m_afMaxAxleDifferentialRatioDev[axle])
            m_afAxleDifferentialRatio[axle] = 1.0f - m_afMaxAxleDifferentialRatioDev[axle];
    }

    /**
     * Same rate-limited step as the axle version; the default deviation 0.2 keeps the ratio within
     * 0.8..1.2.
     */
    void GoForCentralDifferentialRatio(float fValue)
    {
        float fDiff = fValue - m_fCentralDifferentialRatio;
        if (fDiff < -m_fCentralDifferentialSpeed) fDiff = -m_fCentralDifferentialSpeed;
        if (fDiff > m_fCentralDifferentialSpeed) fDiff = m_fCentralDifferentialSpeed;
        m_fCentralDifferentialRatio += fDiff;

        if (m_fCentralDifferentialRatio > 1.0f + m_fMaxCentralDifferentialRatioDev)
            m_fCentralDifferentialRatio = 1.0f + m_fMaxCentralDifferentialRatioDev;
        if (m_fCentralDifferentialRatio < 1.0f - m_fMaxCentralDifferentialRatioDev)
            m_fCentralDifferentialRatio = 1.0f - m_fMaxCentralDifferentialRatioDev;
    }

    float _MIN_SLIP_FOR_DIFFER = (100.0f);
    float _MAX_SLIP_FOR_DIFFER = (800.0f);
    float _NO_DIFFER_VAL	=(0.5f);
    float _MAX_DIFFER_VAL = (0.3f);
    float _MIN_DIFFER_VAL = (0.05f);

    /**
     * Averages lateral slip over grounded wheels: below 100 gives 0.3, above 800 gives 0.05,
     * linear in between. E.g. 450 gives 0.3 − 350/700 × 0.25 = 0.175. With no wheel on the ground
     * it returns 0.3.
     */
    float GetDifferValue()
    {
        float fSlipLat = 0;
        int iTyres = 0;
        float fDifferVal = 0;

        for (int wheel = 0; wheel < 4; wheel++)
            if (m_aPhysicsWheels[wheel].m_bWheelOnGround)
            {
                fSlipLat += Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlidePerp);
                iTyres++;
            }

        if (iTyres > 0)
        {
            fSlipLat /= iTyres;

            if (fSlipLat < _MIN_SLIP_FOR_DIFFER)
                fDifferVal = (_MAX_DIFFER_VAL);
            else
                if (fSlipLat < _MAX_SLIP_FOR_DIFFER)
                    fDifferVal =
                            (_MAX_DIFFER_VAL) - (fSlipLat - _MIN_SLIP_FOR_DIFFER) /
                                    (_MAX_SLIP_FOR_DIFFER - _MIN_SLIP_FOR_DIFFER) *
                                    (_MAX_DIFFER_VAL - _MIN_DIFFER_VAL);
                else
                    fDifferVal = (_MIN_DIFFER_VAL);
        }
        else
            fDifferVal = (_MAX_DIFFER_VAL);

          return fDifferVal;
    }

    /**
     * Wheels 0,1 form the front axle and 2,3 the rear. The odd wheel gets 2 minus the axle ratio,
     * so the pair always averages 1: axle ratio 1.2 gives wheel 0 1.2 and wheel 1 0.8. The central
     * ratio splits the same way, front direct and rear mirrored, and is multiplied in.
     */
    float GetDifferentialRatio(int wheel)
    {
        int axle = wheel / 2;
        float fAxleDifferentialRatio = m_afAxleDifferentialRatio[axle];
        if (wheel % 2 == 1)
            fAxleDifferentialRatio = 2.0f - fAxleDifferentialRatio;

        float fCentralDifferentialRatio = 1.0f;

        if (GetPowerTransfer() > 0 && GetPowerTransfer() < 1)	// only when both axles are driven
        {
            fCentralDifferentialRatio = m_fCentralDifferentialRatio;
            if (axle == 1) fCentralDifferentialRatio = 2.0f - fCentralDifferentialRatio;
        }
        return fAxleDifferentialRatio*fCentralDifferentialRatio;
    }


    float m_fAxleDifferentialSpeed = 0.03f; // unbalance change speed
    float m_fCentralDifferentialSpeed = 0.03f; // unbalance change speed
    float[] m_afAxleDifferentialRatio = {1, 1}; // wheels {0,1} and wheels {2,3}
    float[]  m_afMaxAxleDifferentialRatioDev = { 1.0f, 1.00f }; // unbalance limiter
    float m_fCentralDifferentialRatio = 1.0f; // front axle {0,1} against rear axle {2,3}
    float m_fMaxCentralDifferentialRatioDev = 0.2f; //  unbalance limiter
    // slides differential ratio when needed, trying to:
    // - [center] diff: make front & back axles moving at the same speed
    // - [axles] diffs: make wheels on axle be moving at the same speed

    // differ's curves designers
    int _DIFFER_ACCEL = 0;
    int _DIFFER_TURNING = 1;
    int _DIFFER_SLIDE = 2;
    int _DIFFER_SPEED = 3;
    int _DIFFER_INPUTS = 4; // curves input types (acceleration, lateral slide etc.)

    int _DIFFER_TARMAC = 0;
    int _DIFFER_LOOSE = 1;
    int _DIFFER_SURFACES = 2; // surface type

    int _DIFFER_FRONT = 0;
    int _DIFFER_REAR = 1;
    int _DIFFER_CENTER = 2;
    int _DIFFER_DIFFERS_NUM = 3; // differentials types

    /**
     * The _DIFFER_ sizes are instance fields read here during field initialization, so they must
     * stay declared above this line; Java rejects an initializer that reads a later-declared field
     * by simple name.
     */
    Curve[][][] m_aDifferCurves = new Curve[_DIFFER_INPUTS][_DIFFER_SURFACES][_DIFFER_DIFFERS_NUM];

    void SetDifferCurve(int iInput, int iSurface, int iDiffer, Curve curve)
    {
        m_aDifferCurves[iInput][iSurface][iDiffer] = curve;
    }

    Curve GetDifferCurve(int iInput, int iSurface, int iDiffer)
    {
        return m_aDifferCurves[iInput][iSurface][iDiffer];
    }

    /**
     * An unset curve yields 1, leaving the product unchanged.
     */
    float GetDifferCurveValue(int iInput, int iSurface, int iDiffer, float fArg, int iVisualizationNum)
    {
        Curve curve = GetDifferCurve(iInput, iSurface, iDiffer);
        if (curve!=null)
            return curve.Eval(fArg, iVisualizationNum);
        else
            return 1.0f;
    }

    /*
        controls the differences between wheel speeds
    */
    private final Vector m_vrWheelPerpDir = new Vector();
    private final Vector m_vrWheelSpeed2 = new Vector();
    void CalculateTorqueOnWheels(float fInterval)
    {
        // DIFFERENTIAL CONTROL
        float[] afR = new float[2];

        float fMaxSlidingValue = 0.0f;

        // Lateral slide is sampled on the rear wheels only; the sideways direction comes from
        // rotating the wheel direction 90 degrees about the car's up vector.
        for (int wheel = 2; wheel < 4; wheel++ ) {
            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, wheel);

            m_vrWheelPerpDir.Set(m_aPhysicsWheels[wheel].m_vWheelDir);

            GameObject.RotateVector(m_vrWheelPerpDir, 90.0f, GetUpVectorVolatile(), m_vrWheelPerpDir);
            m_vrWheelPerpDir.Normalize();

            final float fWheelSlide = Math.abs(m_vrWheelSpeed.Dot( m_vrWheelPerpDir));

            if (fWheelSlide > fMaxSlidingValue)
                fMaxSlidingValue = fWheelSlide;
        }

        int iSurface = _DIFFER_LOOSE;
        // The surface class for all three differentials is taken from wheel 0 alone.
        if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface))
            iSurface = _DIFFER_TARMAC;

        float fCarSpeed = ( GetCurrentSpeedKMH() );
        float fAccel = Math.abs(GetCurrAcceleration());
        float fTurn = Math.abs(m_fInputTurn);

        for (int i = 0; i < 2; i++)
        {
            float fScale = 1.0f;

            // Each curve multiplies the gain. The loop index i doubles as differential type (front
            // 0, rear 1) and as visualization slot; the central differential uses slot 3.
            fScale *= GetDifferCurveValue(_DIFFER_SLIDE, iSurface, i, fMaxSlidingValue, i);
            fScale *= GetDifferCurveValue(_DIFFER_SPEED, iSurface, i, fCarSpeed, i);
            fScale *= GetDifferCurveValue(_DIFFER_TURNING, iSurface, i, fTurn, i);
            fScale *= GetDifferCurveValue(_DIFFER_ACCEL, iSurface, i, fAccel, i);

            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, i * 2);
            float fR2 = m_vrWheelSpeed.Dot(m_aPhysicsWheels[i * 2].m_vWheelDir);
            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, i * 2 + 1);
            float fR1 = m_vrWheelSpeed.Dot(m_aPhysicsWheels[i * 2 + 1].m_vWheelDir);

            // fR2 is the even wheel's forward speed, fR1 the odd wheel's. E.g. fR1 11, fR2 9,
            // scale 1: fArg 0.1, so the target is 0.9 for the even wheel and 1.1 for the odd one.
            final float fdR = fR1 - fR2;
            final float fRSum = Math.abs(fR1 + fR2);

            // When the axle barely moves the division is skipped, fArg stays 0 and the target is
            // 1, i.e. balanced.
            float fArg = 0.0f;
            if (fRSum > 0.00001f) fArg = fdR / fRSum;

                float fA = 1.0f - fScale * fArg;

                if (fA < 0) fA = 0;
                if (fA > 2) fA = 2;

                GoForAxleDifferentialRatio(i, fA);

                // Mean forward speed per axle, feeding the central control below.
                afR[i] = (fR1 + fR2) * 0.5f;
        }

        if (GetPowerTransfer() > 0 && GetPowerTransfer() < 1)	// only when both axles are driven
        { // CENTRAL DIFFERENTIAL CONTROL

            // This local hides the field bBraking, which this method leaves unchanged.
            boolean bBraking = (IsBraking() || m_bAutoBrake || m_bStopCar);

            // Braking writes the ratio directly, skipping both the rate limit and the deviation
            // clamp: balance 0.7 gives 0.6, so front 0.6 and rear 1.4. The next non-braking step
            // clamps it straight back into range (0.8 with the defaults).
            if (bBraking)
            {
                // while braking, the central differential follows the brake balance
                m_fCentralDifferentialRatio = (1.0f - m_fBrakeBalance) * 2;
            }
            else
            {
                float fScale = 1.0f;

                fScale *= GetDifferCurveValue(_DIFFER_SLIDE, iSurface, _DIFFER_CENTER, fMaxSlidingValue, 3);
                fScale *= GetDifferCurveValue(_DIFFER_SPEED, iSurface, _DIFFER_CENTER, fCarSpeed, 3);
                fScale *= GetDifferCurveValue(_DIFFER_TURNING, iSurface, _DIFFER_CENTER, fTurn, 3);
                fScale *= GetDifferCurveValue(_DIFFER_ACCEL, iSurface, _DIFFER_CENTER, fAccel, 3);

                // Positive when the rear axle is faster than the front.
                float fdR = afR[1] - afR[0];
                float fRSum = Math.abs(afR[0] + afR[1]);

                float fArg = 0.0f;
                if (fRSum > 0.00001f) fArg = fdR / fRSum;

                    float fA = 1.0f - fScale * fArg;

                    if (fA < 0) fA = 0;
                    if (fA > 2) fA = 2;

                    GoForCentralDifferentialRatio(fA);
            }
        }

        // The cast requires this object to be a CarInRace whenever differentials are shown;
        // otherwise it throws ClassCastException.
        if (m_bShowDifferentials && !((CarInRace) this).m_bGhost)
        {
            if (m_iDifferToShow == 0)
            {
                GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, 0);
                GetLinearHorizontalWheelVelocity(m_vrWheelSpeed2, 1);

                Tools.ShowInfoBottom(
                        new StringBuffer("Front:")
                                .append( ((int) (m_afAxleDifferentialRatio[0]*100)) ).append( "  |  " )	// unbalance ratio
                                .append( ((int) m_aPhysicsWheels[0].GetCurrVelocity()) ).append( "  |  " )	// wheel speed
                                .append( ((int) m_aPhysicsWheels[1].GetCurrVelocity()) ).append( "  |  " ) // wheel speed
                                .append( ((int) m_vrWheelSpeed.Dot(m_aPhysicsWheels[0].m_vWheelDir)) ).append( "  |  " ) // wheel dir speed
                                .append( ((int) m_vrWheelSpeed2.Dot(m_aPhysicsWheels[1].m_vWheelDir)) ).toString(), GetModule() // wheel dir speed
                );
            }
            else if(m_iDifferToShow == 1)
            {
                GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, 2);
                GetLinearHorizontalWheelVelocity(m_vrWheelSpeed2, 3);

                Tools.ShowInfoBottom(
                        new StringBuffer("Rear:")
                                .append( ((int) (m_afAxleDifferentialRatio[1]*100)) ).append( "  |  " )
                                .append( ((int) m_aPhysicsWheels[2].GetCurrVelocity()) ).append( "  |  " )
                                .append( ((int) m_aPhysicsWheels[3].GetCurrVelocity()) ).append( "  |  " )
                                .append( ((int) m_vrWheelSpeed.Dot(m_aPhysicsWheels[2].m_vWheelDir)) ).append( "  |  " )
                                .append( ((int) m_vrWheelSpeed2.Dot(m_aPhysicsWheels[3].m_vWheelDir)) ).toString(), GetModule()
                );
            }
            else if(m_iDifferToShow == 2)
            {
                Tools.ShowInfoBottom(
                        new StringBuffer("Center:")
                                .append( ((int) (m_fCentralDifferentialRatio*100)) ).toString(), GetModule()
                );
            }
        }

        if ( bNetIsOwner )	// only the owner updates the engine
            m_Engine.Update(fInterval);	// update engine

        // A zero gear ratio would divide by zero below, so in that case no wheel is driven or
        // updated here.
        if (m_Gearbox.GetGearTransportRatio() != 0)
            for (int wheel = 0; wheel < 4; wheel++) {
                // engine (full power) wheel angular speed
                float fWheelDesiredAngSpeed = m_Engine.GetAngSpeed()
                        / m_Gearbox.GetAxisTransportRatio() / m_Gearbox.GetGearTransportRatio();
                fWheelDesiredAngSpeed *= GetDifferentialRatio(wheel);

                // wheel real angular speed
                float fRealWheelAngSpeed = m_aPhysicsWheels[wheel].GetAngSpeed();

                // angular speed delta
                float fDeltaAngSpeed = fWheelDesiredAngSpeed - fRealWheelAngSpeed;

                // now, we have a resulting angular acceleration
                // that we need to convert to torque applied on that given wheel
                float fTorque = fDeltaAngSpeed * m_aPhysicsWheels[wheel].GetInertia()
                        / (fInterval);

                // apply clutch effect
                fTorque *= m_Gearbox.GetClutch();
                // and we have a torque applied on that wheel that we'll use during physics update

                // now, apply resultant torque on wheel
                if (GetWheelPower(wheel) > 0)
                {
                    // Torque is the speed gap times inertia over fInterval, scaled by the clutch,
                    // i.e. what closes the gap in one step; fInterval must be above 0. It is set,
                    // consumed by Update and cleared, so it never carries into the next step.
                    // Wheels with zero power are not updated here.
                    m_aPhysicsWheels[wheel].SetTorque(fTorque);
                    m_aPhysicsWheels[wheel].Update(fInterval);
                    m_aPhysicsWheels[wheel].SetTorque(0.0f);	// remove the applied torque
                    // before the next cycle
                }
            }
    }

    /**
     * Applies the same limit to both axles.
     */
    void SetMaxAxleDifferentialRatioDev(float fDev)
    {
        for(int i = 0; i < 2; i++)
            m_afMaxAxleDifferentialRatioDev[i] = fDev;
    }

    void SetMaxCentralDifferentialRatioDev(float fDev)
    {
        m_fMaxCentralDifferentialRatioDev = fDev;
    }

    boolean m_bShowDifferentials = false;	// show differential type
    int m_iDifferToShow = 0;		// differential to show

    void ShowDifferFront() 	{ m_iDifferToShow = 0; m_bShowDifferentials = true; }
    void ShowDifferRear() 	{ m_iDifferToShow = 1; m_bShowDifferentials = true; }
    void ShowDifferCenter() { m_iDifferToShow = 2; m_bShowDifferentials = true; }

    float GetWheelPower(int wheel)
    {
        // Front wheels take m_fPowerTransfer and rear wheels 1 minus it; 0.3 gives 0.3 front and
        // 0.7 rear.
        float fPowerTransfer = ( wheel < 2 ? m_fPowerTransfer : 1 - m_fPowerTransfer );

        // With the handbrake on, unless GetPowerTransfer() is 0, all drive goes to the front
        // wheels and the rear get none.
        if (m_bInputHandBrake && GetPowerTransfer() != 0) {
            if( wheel > 1 ) fPowerTransfer = 0;
            else fPowerTransfer = 1;
        }
        return fPowerTransfer;
    }

    float GetWheelBrakePower(int wheel) {
        // The two factors always sum to 2; balance 0.5 gives 1 per axle.
        if( wheel < 2 ) return m_fBrakeBalance * 2;
        else return ( 1 - m_fBrakeBalance) * 2;
    }

    float m_fResistanceInterpolationSpeed = 100000.0f;
    float m_fResistanceInterpolationScale = 0.001f;

    /**
     * Blends toward fValue by m_fResistanceInterpolationScale, then caps the step at
     * m_fResistanceInterpolationSpeed. E.g. stored 0, fValue 1000: blended 1, so the stored value
     * becomes 1.
     */
    float InterpolateResistance(int nWheel, float fValue)
    {
        fValue = m_afDifferentialResistances[nWheel]*( 1 - m_fResistanceInterpolationScale ) +
                fValue*m_fResistanceInterpolationScale;
        float fDiff = fValue-m_afDifferentialResistances[nWheel];
        if( fDiff < -m_fResistanceInterpolationSpeed ) fDiff = -m_fResistanceInterpolationSpeed;
        if( fDiff > m_fResistanceInterpolationSpeed ) fDiff = m_fResistanceInterpolationSpeed;
        m_afDifferentialResistances[nWheel] += fDiff;

        return m_afDifferentialResistances[nWheel];
    }

    // braking system
    static float m_fBrakeMaxTorqueDev = 0.25f;	// torque applied to a wheel is from range(0.75, 1.25)
    // normal strength is -> m_fBrakeStrength = 1
    // to reduce torque on brakes you can set it from range(0, 1)
    // then apply this value to torque equations
    private float m_fBrakeStrength = 1.0f + m_fBrakeMaxTorqueDev;
    // front/back brake force balance: 1 - only front, 0 - only rear
    private float m_fBrakeBalance = 0.5f;

    /**
     * Maps 0..1 onto 1 ± m_fBrakeMaxTorqueDev: 0 gives 0.75, 0.5 gives 1.0, 1 gives 1.25. Values
     * outside 0..1 are ignored without notice.
     */
    void SetBrakeStrength( float fBrakeStrength )
    {
        if( fBrakeStrength < 0.0f ) return;
        if( fBrakeStrength > 1.0f ) return;
        m_fBrakeStrength = 1.0f + (fBrakeStrength - 0.5f) * 2.0f * m_fBrakeMaxTorqueDev;
    }
    /**
     * Inverse of the setter; the initial 1.25 reads back as 1.0. The deviation is static, so
     * changing it alters what every vehicle reports.
     */
    float GetBrakeStrength() {
        return (m_fBrakeStrength-1.0f)/2.0f/m_fBrakeMaxTorqueDev+0.5f;
    }

    /**
     * Out-of-range values are ignored, keeping the balance within 0..1.
     */
    void SetBrakeBalance( float fBrakeBalance ) {
        if( fBrakeBalance < 0.0f ) return;
        if( fBrakeBalance > 1.0f ) return;
        m_fBrakeBalance = fBrakeBalance;
    }

    float GetBrakeBalance() { return m_fBrakeBalance; }

    /**
     * No gearbox counts as not braking. An automatic brakes on reverse input in neutral while
     * moving, on reverse input in a forward gear, or on forward input in reverse; && binds tighter
     * than || there. A manual treats any reverse input as braking.
     */
    boolean IsBraking()
    {
        if (m_Gearbox==null) return false;

        if ( !m_Gearbox.IsManual() ) {
            if ( m_Gearbox.IsNeutralGear() && m_fInputBwd > 0.0f && GetCurrentSpeedKMH() > 0.0f ) // you are braking...
                return true;

            if ( m_fInputBwd > 0.0f && m_Gearbox.IsForwardGear() ||
                    m_fInputFwd > 0.0f && m_Gearbox.IsBackwardGear() )		// still might be braking...
                return true;
        } else if( m_fInputBwd > 0.0f )	
            return true;

        return false;
    }

    /**
     * Zero unless the wheel is on the ground and either slide component passes the surface
     * threshold; otherwise the slide vector's length times the ODE step, e.g. along 3 and perp 4
     * give 5 times the step.
     */
    float GetSlideValue( int wheel )
    {
        final boolean bSlidingLong = Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlideAlong) >
                SurfaceDescription.GetMinWheelSlideForFXLong(m_aPhysicsWheels[wheel].m_iWheelSurface);
        final boolean bSlidingLat = Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlidePerp) >
                SurfaceDescription.GetMinWheelSlideForFXLat(m_aPhysicsWheels[wheel].m_iWheelSurface);

        return ( m_aPhysicsWheels[wheel].m_bWheelOnGround &&
                      (bSlidingLong || bSlidingLat) )?
                            (float)Math.sqrt(m_aPhysicsWheels[wheel].m_fWheelSlideAlong * m_aPhysicsWheels[wheel].m_fWheelSlideAlong +
                            m_aPhysicsWheels[wheel].m_fWheelSlidePerp * m_aPhysicsWheels[wheel].m_fWheelSlidePerp)*
                            ODE_GetStepSize() : 0;
    }

}
