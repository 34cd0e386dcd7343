public class WV_Vehicle extends WV_ODEVehicle
{        
    public float m_fRoadGlue = 40f; // force pressing the tire onto the road


	WV_GearboxAndClutch m_Gearbox = null;
	
	// slide scale for front and rear wheels
	public float m_fSlideFrontScale = 1.0f;
	public float m_fSlideRearScale = 1.0f;
	
	public Curve m_curveSlipRatioLatByLongModifierTarmac = null;
	public Curve m_curveSlipRatioLatByLongModifierLoose = null;
	public Curve m_curveSlipRatioLongByLatModifierTarmac = null;
	public Curve m_curveSlipRatioLongByLatModifierLoose = null;
	
	
    public Curve m_curveSlopeSlip = null;

    private final Vector m_vrLinVel = new Vector(0,0,0);

    // average wheel velocity and speed over ground
    public float m_fAvgWheelVelocity = 0.0f;
    public float m_fAvgWheelSpeed = 0.0f;

    // overall dyn. friction coeff.
    float m_fDynamicFrictionCoeff = 1.0f;

    //
    // speed of car body
    //
    public float m_fCarBodyVelocityAlong = 0.0f,
          m_fCarBodyVelocityPerp = 0.0f;  


    //
    // weight transfer forces per wheel
    //
    float[] m_afWeightTransferForces = new float[4];

	float m_fWeightTransferClampMax = 150000000;
	float m_fWeightTransferClampMin = 20000; 
	float m_fWeightTransferDiv = 500000;
	float m_fWeightTransferCoeff = 0.00f;

	public Curve m_curveSlipBySpeedLooseModifier = null;
	public Curve m_curveSlipBySpeedTarmacModifier = null;

	float m_fFrictionModifier = 1.0f; // passed to the surface slide coefficients

	Vector m_vLastLinVel = new Vector();
	
	
	static float _WEIGHT_TRANSFER_RENDER_MUL = 0.0003f;


	private Vector[] m_avRelativeWheelsSpeed = {new Vector(), new Vector(), new Vector(), new Vector()};
	private float m_fRelativeWheelsSpeedCoeff = 0.5f;
	
	boolean m_bPhysicsArcade = false;

    float m_fRimSpeedMod = 0.02f,
          m_fBrakeDiscSpeedMod = 0.04f;
    
    private final Vector m_vrWheelLinSpeed = new Vector();

    private final Vector m_vrSpeed = new Vector();
    private final Vector m_vrRelativeSpeed = new Vector();

    void CalculateTractionSpeed() 
    {
    	m_fAvgWheelSpeed = 0.0f;

        for (int i = 0; i < 4; i++) 
        {
        	if (m_aPhysicsWheels[i].m_bWheelOnGround)
            {
                // slide on every wheel
            	Vector vWheelLong = m_aPhysicsWheels[i].m_vWheelDir; //forward vector of the tire, which is the vector perp to wheels axis        	
            	Vector vWheelLat = GameObject.RotateVector(vWheelLong, 90.0f, GetUpVectorVolatile()); 
        		vWheelLat.Normalize();    	


                // map car speed to wheels speed
                GetLinearHorizontalWheelVelocity(m_vrSpeed, i);  
                m_fAvgWheelSpeed += m_vrSpeed.Len();

                // damage wheels mod - grinding on the rim
                float fDamagedWheelMod = 1f;
                if (m_aPhysicsWheels[i].GetTyreType() == 20)
                {
                    // rim on ground?
                    fDamagedWheelMod = m_fRimSpeedMod;                    
                }
                else if (m_aPhysicsWheels[i].GetTyreType() == 21)
                {
                    // brake disc on ground?
                    fDamagedWheelMod = m_fBrakeDiscSpeedMod;                    
                }

                // check relative speeds
        		m_vrRelativeSpeed.Set( m_aPhysicsWheels[i].m_vWheelDir.MulStatic(m_aPhysicsWheels[i].GetCurrVelocity() * fDamagedWheelMod).SubStatic(m_vrSpeed) ); // speed of wheel - speed of ground

        		float fSpeedLenLong = m_vrRelativeSpeed.Len();        		
        		fSpeedLenLong = m_vrRelativeSpeed.Dot(vWheelLong);

        		float fSpeedLenLat = m_vrRelativeSpeed.Dot(vWheelLat); 
        		        		
        		if (fDamagedWheelMod < 1.0f) 
        		{
        		    // Dividing by the damage modifier scales the slide back up. With the rim
        		    // modifier 0.02, a relative speed of 0.1 gives a slide of 5.
        		    m_aPhysicsWheels[i].m_fWheelSlideAlong = fSpeedLenLong / fDamagedWheelMod;
        		    m_aPhysicsWheels[i].m_fWheelSlidePerp = fSpeedLenLat / fDamagedWheelMod;
        		}
        		else
        		{
        		    m_aPhysicsWheels[i].m_fWheelSlideAlong = fSpeedLenLong;
        		    m_aPhysicsWheels[i].m_fWheelSlidePerp = fSpeedLenLat;
        		}
        		
            		
        		float fFrictionLat, fFrictionLong;    		      		       		        		
        		fFrictionLat = SurfaceDescription.GetSlipRatioLatCurve(m_aPhysicsWheels[i].m_iWheelSurface).Eval(Math.abs(fSpeedLenLat), i);
        		fFrictionLong = SurfaceDescription.GetSlipRatioLongCurve(m_aPhysicsWheels[i].m_iWheelSurface).Eval(Math.abs(fSpeedLenLong), i);

        		float fSlipRatioLatByLongModifier = 0;
        		if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))		
        		    fSlipRatioLatByLongModifier = m_curveSlipRatioLatByLongModifierTarmac.Eval(Math.abs(fSpeedLenLong), i);       		
        		else
        		    fSlipRatioLatByLongModifier = m_curveSlipRatioLatByLongModifierLoose.Eval(Math.abs(fSpeedLenLong), i);

        		float fSlipRatioLongByLatModifier = 0;
        		if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))		
        		    fSlipRatioLongByLatModifier = m_curveSlipRatioLongByLatModifierTarmac.Eval(Math.abs(fSpeedLenLat), i);       		
        		else
        		    fSlipRatioLongByLatModifier = m_curveSlipRatioLongByLatModifierLoose.Eval(Math.abs(fSpeedLenLat), i);


        		float fSlopeDot = Vector.Up.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal);
        		// 1 - dot is 0 on flat ground and grows with slope; a 30 degree tilt gives about 1
        		// - 0.866 = 0.134 as the curve input.
        		fSlopeDot = m_curveSlopeSlip.Eval(1 - fSlopeDot, i);
        		
        		
        		fFrictionLat *= fSlopeDot;
        		fFrictionLong *= fSlopeDot;
        		          		
        		fFrictionLat *= fSlipRatioLatByLongModifier;
        		fFrictionLong *= fSlipRatioLongByLatModifier;
        		
        		
        		ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_vrWheelLinSpeed);

        		if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))		
        		    fFrictionLat *= m_curveSlipBySpeedTarmacModifier.Eval(Math.abs(m_aPhysicsWheels[i].m_vWheelDir.Dot(m_vrWheelLinSpeed)), i); 
                else        		
                    fFrictionLat *= m_curveSlipBySpeedLooseModifier.Eval(Math.abs(m_aPhysicsWheels[i].m_vWheelDir.Dot(m_vrWheelLinSpeed)), i); 

                float fWeightTransfer = m_afWeightTransferForces[i];
                // The clamps in OnODEPostUpdate keep the force between 20000 and 150000000, so
                // this factor runs from 0.04 to 300 and scales both friction budgets linearly.
                fWeightTransfer /= m_fWeightTransferDiv;
              

                // Wheels 0 and 1 are the front pair and 2 and 3 the rear; the same index order is
                // assumed in CalculateVelocityForFXs, OnODEPostUpdate and
                // CalcTheoreticalWeightTransferForce.
                fFrictionLat *= i < 2 ? m_fSlideFrontScale : m_fSlideRearScale;
                fFrictionLong *= i < 2 ? m_fSlideFrontScale : m_fSlideRearScale;
        		
    		
        		//
        		// modify our cached longitudial & lateral friction coefficients by the surface coefficients
        		//
    		    int iWheelTyreType = m_aPhysicsWheels[i].GetTyreType();
    		    fFrictionLat *= SurfaceDescription.GetTiresSlideSurfaceCoeffLat(m_aPhysicsWheels[i].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
    		    fFrictionLong *= SurfaceDescription.GetTiresSlideSurfaceCoeffLong(m_aPhysicsWheels[i].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
    		


    		    //
    		    // boost longitudinal friction for player while the tracer is in state 1
    		    //
    		    if (!(RallyGame.s_cCurrentRace instanceof RaceNet) && GetDriver().GetDriverInfo().IsHuman() && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(1))
    		    {
    		        fFrictionLong *= 1.80f;
    		    }
    		

    		    //
    		    // boost wheel spin for player in nitro mode
    		    //
    		    if (!(RallyGame.s_cCurrentRace instanceof RaceNet) && GetDriver().GetDriverInfo().IsHuman() && GetEngine().m_bNitro && GetEngine().m_bNitroPressed)
    		    {
                    fFrictionLong *= 3.0f;
    		    }

        		

    			fFrictionLat *= fWeightTransfer;
    			fFrictionLong *= fWeightTransfer;
        		

        		// The relative speed is capped at the friction budget, scaled by
        		// m_fDynamicFrictionCoeff, with its sign kept; below the budget it passes through
        		// unchanged.
        		if (Math.abs(fSpeedLenLat) > fFrictionLat) 
        		{
        			fSpeedLenLat = Tools.sign(fSpeedLenLat) * fFrictionLat * m_fDynamicFrictionCoeff;
        		}

				if (Math.abs(fSpeedLenLong) > fFrictionLong) 
        		{
					fSpeedLenLong = Tools.sign(fSpeedLenLong) * fFrictionLong * m_fDynamicFrictionCoeff;
        		}

        		m_vrTemp.Set(vWheelLong);
        		m_vrTemp.Set(vWheelLong);       // speed of wheel rolling             				
        		m_vrTemp.Mul(fSpeedLenLong); // forward slide speed
        		m_vrRelativeSpeed.Set(m_vrTemp);

				m_vrTemp.Set(vWheelLat);
        		m_vrTemp.Mul(fSpeedLenLat); // lateral speed
        		m_vrRelativeSpeed.Add(m_vrTemp);
        		        		
        		// Only the part of the relative speed tangent to the contact is kept; a fixed
        		// m_fRoadGlue of 40 is then added against the wheel normal.
        		m_vrRelativeSpeed.Sub(m_aPhysicsWheels[i].m_vCarWheelNormal.MulStatic(m_vrRelativeSpeed.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal))); // remove speed along the wheel normal        		
        		m_vrRelativeSpeed.Add(m_aPhysicsWheels[i].m_vCarWheelNormal.MulStatic(-m_fRoadGlue)); // press onto the road        		

        		m_aPhysicsWheels[i].SetRelativeWheelVel(m_vrRelativeSpeed);
        		
            } 
            else
            {
            	// Airborne wheels get zero relative velocity, so the smoothed value below decays
            	// toward zero for them.
            	m_aPhysicsWheels[i].SetRelativeWheelVel(0,0,0);
            }

        	SetRelativeWheelsSpeed(m_aPhysicsWheels[i].GetRelativeWheelVel(), i);
        }
        	
    	// m_fAvgWheelSpeed is averaged over grounded wheels only; with no wheel on the ground it
    	// stays 0 from the reset above.
    	if (m_nWheelsOnGround > 0) 
			m_fAvgWheelSpeed /= (float) m_nWheelsOnGround;
        
    }

	private final Vector m_vrTemp = new Vector();

	/**
	 * Exponential smoothing with coefficient 0.5: new = 0.5*old + 0.5*current. From 0 with a
	 * steady input of 4 it reads 2, then 3, then 3.5.
	 */
	private void SetRelativeWheelsSpeed(Vector vRelativeWheelVel, int iWheel) {
		m_vrTemp.Set(vRelativeWheelVel);
		m_vrTemp.Mul(m_fRelativeWheelsSpeedCoeff);
		m_avRelativeWheelsSpeed[iWheel].Mul(1.0f - m_fRelativeWheelsSpeedCoeff);		
		m_avRelativeWheelsSpeed[iWheel].Add(m_vrTemp);
	}
	
	Vector GetRelativeWheelSpeed(int iWheel) {
		return m_avRelativeWheelsSpeed[iWheel];
	}
	
	/**
	 * Clears the smoothing history so stale values don't blend into the next readings.
	 */
	void ResetRelativeWheelsSpeedArray() {
		for (int i = 0; i < 4; ++i) {
			m_avRelativeWheelsSpeed[i].Set(0, 0, 0);
		}
	}	
	
    
	private final Vector m_vrWheelSpeedDir = new Vector();  
    void CalculateVelocityForFXs()
    {
        //
        // info for particle systems
        //
        m_fCarBodyVelocityAlong = 0;
        m_fCarBodyVelocityPerp = 0;     
        
        int i;
        
        for (i = 0; i < 4; i++) 
        {
        	GetLinearHorizontalWheelVelocity(m_vrSpeed, i);
            // Body velocities come from the front two wheels only, hence the 0.5 factor below; the
            // lateral part uses absolute values, so its direction is lost.
            if (i < 2)
            {
                m_fCarBodyVelocityAlong += m_vrSpeed.Dot(GetForwardVectorVolatile());
                m_fCarBodyVelocityPerp += Math.abs(m_vrSpeed.Dot(GetLeftVectorVolatile()));
            }           
            
            float fWheelSpeed = m_vrSpeed.Len();
            // Below this speed the per-wheel direction vectors are not updated and keep their last
            // values, which avoids dividing by a near-zero length.
            if (fWheelSpeed > 0.0001)
            {   
            	m_vrWheelSpeedDir.Set(m_vrSpeed);
            	m_vrWheelSpeedDir.Mul(1.0f / fWheelSpeed);
                
                if (m_aPhysicsWheels[i].m_vWheelVelocityAlong == null)
                    m_aPhysicsWheels[i].m_vWheelVelocityAlong = new Vector();
                
                if (m_aPhysicsWheels[i].m_vWheelVelocityPerp == null)
                    m_aPhysicsWheels[i].m_vWheelVelocityPerp = new Vector();

                m_aPhysicsWheels[i].m_vWheelVelocityAlong.Set(m_aPhysicsWheels[i].m_vWheelDir.MulStatic(m_vrWheelSpeedDir.Dot(m_aPhysicsWheels[i].m_vWheelDir) * fWheelSpeed));                
                m_aPhysicsWheels[i].m_fWheelVelocityAlong = m_aPhysicsWheels[i].m_vWheelVelocityAlong.Len();

                m_aPhysicsWheels[i].m_vWheelVelocityPerp.Set(m_vrSpeed.SubStatic(m_aPhysicsWheels[i].m_vWheelVelocityAlong));
                m_aPhysicsWheels[i].m_fWheelVelocityPerp = m_aPhysicsWheels[i].m_vWheelVelocityPerp.Len();                
            }
        }
        
        m_fCarBodyVelocityAlong *= 0.5f;
        m_fCarBodyVelocityPerp *= 0.5f;  
        

        m_fAvgWheelVelocity = 0;
        for (i = 0; i < 4; i++) 
        {
            // Unlike m_fAvgWheelSpeed, this averages all four wheels, including airborne ones.
            m_fAvgWheelVelocity += m_aPhysicsWheels[i].GetCurrVelocity();
        }       

        m_fAvgWheelVelocity *= 0.25f;  
    
    }
    
    
	Vector[] m_aHingeFeedbackForce = 
	{
			new Vector(),
			new Vector(),
			new Vector(),
			new Vector()
	};

	private final Vector m_vrForceTemp2 = new Vector();

	float[] m_afLastCarFwdSpeed = {0.0f, 0.0f, 0.0f, 0.0f};
	float _FRAME_TIME = 0.02f;
	float _MAX_WEIGHT_CHANGE_SPEED = 500000f;
	float fTmp1 = 100.f, fTmp2 = 0.1f;

	float m_fWeightTransferSquareDiv = 0.00f;
	
	private final Vector m_vrWheelSpeed = new Vector();

	private int m_iProfileOnODEPostUpdate = 0;
	
	void OnODEPostUpdate() {
		super.OnODEPostUpdate();

		if (m_iProfileOnODEPostUpdate == 0)
			m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "WV_Vehicle");

		ProfileBegin(m_iProfileOnODEPostUpdate);
		float fNewForce = 0;

		for (int i = 0; i < 4; i++) {
			Vector vForceTemp1 = m_aHingeFeedbackForce[i];
			// With no joint the feedback vector keeps the value stored on an earlier call.
			if (m_aiHinge2Joint[i] != 0) {
				ODE_JointGetFeedbackForces(m_aiHinge2Joint[i], vForceTemp1, m_vrForceTemp2);
			}
			
			fNewForce = vForceTemp1.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal);

			ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_vrWheelSpeed);

			float fSpeed = GetForwardVectorVolatile().Dot(m_vrWheelSpeed);
			float fForwardAccel = fSpeed - m_afLastCarFwdSpeed[i];
			fForwardAccel *= _FRAME_TIME; // meters/sec. / time
			
			// The previous speed must be stored every call, or the next acceleration is measured
			// against a stale value.
			m_afLastCarFwdSpeed[i] = fSpeed;

			// Forward acceleration removes load from the front wheels and adds it to the rear
			// ones.
			if (i < 2)
			{
				fNewForce -= fForwardAccel * m_fWeightTransferCoeff;
			} 
			else
			{
				fNewForce += fForwardAccel * m_fWeightTransferCoeff;
			} 

			// Loose is decided from the two front wheels only, and that result is used for all
			// four wheels.
			boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && 
							   !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

			{
				if (m_fWeightTransferSquareDiv > 0 && bOnLoose)
				{
					// Squaring drops the sign, so a negative feedback force becomes a positive
					// load before the clamps.
					fNewForce *= fNewForce;
					fNewForce /= m_fWeightTransferSquareDiv;
				}
				
				if (fNewForce > m_fWeightTransferClampMax)
					fNewForce = m_fWeightTransferClampMax;

				if (fNewForce < m_fWeightTransferClampMin)
					fNewForce = m_fWeightTransferClampMin;

				float fDiff = fNewForce - m_afWeightTransferForces[i];
				
				// The change per call is limited to 500000 * 0.02 = 10000 in either direction, so
				// the stored force moves toward the target over several calls.
				if (fDiff > _MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME)
					fDiff = _MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME; 

				if (fDiff < -_MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME)
					fDiff = -_MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME; 

				m_afWeightTransferForces[i] += fDiff;
			}
		}

		ProfileEnd(m_iProfileOnODEPostUpdate);
	} 

	void SetCanChangeGear(boolean bCanChange) {
		// m_Gearbox is null until assigned, so this must not be called before then.
		m_Gearbox.SetCanChangeGear(bCanChange);
	}
    
	void CalcTheoreticalWeightTransferForce(int i) {
		
		Vector vZAxis = null, vXAxis = null;
		
		// Wheel 0 takes forward and left axes, 1 forward and right, 2 backward and left, 3
		// backward and right; any other index leaves nothing set.
		if (i == 0) {
			vZAxis = GetForwardVector();
			vXAxis = GetLeftVector();
		} else if (i == 1) {
			vZAxis = GetForwardVector();
			vXAxis = GetLeftVector();
			vXAxis.Negate();
		} else if (i == 2) {
			vZAxis = GetForwardVector();
			vZAxis.Negate();
			vXAxis = GetLeftVector();
		} else if (i == 3) {
			vZAxis = GetForwardVector();
			vZAxis.Negate();
			vXAxis = GetLeftVector();
			vXAxis.Negate();
		}
		
		if (vZAxis != null && vXAxis != null)
		{
			
			// longitudinal weight transfer
			float d, weight, h, w;
			
			// d = front weight ratio
			d = m_fWeightFrontRatio;
			
			// weight = weight of car
			weight = m_fWeight * 988f;
			
			// h = height of center of gravity above ground
			h = m_fCOGHeight;
			
			// w = distance between tires
			w = m_fWheelZDistance;
					
			float F;
			
			
			// car velocity	
			ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
			
			// Mass times the velocity change along the axis over one step; for example a 0.02
			// change, weight 1000 and step 0.01 give 2000. m_vLastLinVel is read here but not
			// updated.
			F = m_vrLinVel.SubStatic(m_vLastLinVel).Dot(vZAxis) * m_fWeight / ODE_GetStepSize();	    
			
			// d*W - F*(h/w) = transferred Weight
			float Lf = d*(weight) - F * h/w;
			
			
			// lateral weight transfer
			
			// d = half of the weight on each side
			d = 1/2f;
			
			// h = height of center of gravity above ground
			h = m_fCOGHeight;
			
			// w = distance between tires
			w = m_fWheelXDistance;
			
			F = m_vrLinVel.SubStatic(m_vLastLinVel).Dot(vXAxis) * m_fWeight / ODE_GetStepSize();
			
			// d*W - F*(h/w) = transferred Weight
			Lf += d*(weight) - F*h/w;		
			
			// The two halvings scale the sum by 0.25 in total.
			Lf *= 0.5f;
			Lf *= 0.5f;
			
			// This feeds only the rendered value, not m_afWeightTransferForces.
			m_avRenderedTheoreticalWeightTransfer[i].Set(0,Lf * _WEIGHT_TRANSFER_RENDER_MUL,0);
		}
	
	}

}
