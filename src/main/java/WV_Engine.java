/*
 * Simulates a car engine's crankshaft as one rotating body. Each Update blends the normal and
 * sport torque curves at the current normalized RPM and scales the result by a power-derived
 * coefficient and the throttle. It then subtracts internal resistance and the drive torque
 * gathered through AddTractionTorque since the last step, and integrates the net torque over
 * inertia into angular speed clamped between minimum and maximum RPM. A ring of smoothed load
 * samples feeds GetLoad, and separate routines handle temperature, turbo pressure with blow-off,
 * nitro power and sound-timed ignition. The torque, coefficient, resistance and load curves must
 * be set before Update, SetPower or GetPower are called.
 */
import java.util.Random;

public class WV_Engine extends GameObject
{

//-------------------------------------------------------------------------------------
// var ---
	static final float _MIN_RPM = 1000.0f;

	/**
	 * Lower RPM clamp for integration and SetRPM; TurnOff drops it to 0 and Ignition restores
	 * 1000.
	 */
	float m_fMinRPM = 1000.0f;
	float m_fMaxRPM = 8000.0f;
	float m_fMaxHUDRPM = 8000.0f;
	/**
	 * Not constant: TurnOff sets it to 0 and Ignition puts 0.1 back.
	 */
	float _MIN_THROTTLE = 0.1f;
	float _MAX_THROTTLE = 1.0f;

	private float m_fCrankshaftMass 			= 20.0f;
	private float m_fCrankshaftRadius 			= 10.0f;
	/**
	 * Solid-disc inertia m·r²/2 with the radius scaled by 0.01; the defaults give 20 × 0.1 × 0.1 /
	 * 2 = 0.1.
	 */
	private float m_fCrankshaftInertia			= m_fCrankshaftMass * m_fCrankshaftRadius * 0.01f * m_fCrankshaftRadius * 0.01f / 2.0f;
	private float m_fWheelsInertia				= 0.0f;

	/**
	 * 60/(2π) and its inverse convert between rad/s and RPM, so 1000 RPM is about 104.72 rad/s.
	 */
	static float _ANG_SPEED_TO_RPM = 9.549296f;
	static float _RPM_TO_ANG_SPEED = 0.10471976f;

	float m_fThrottle				= _MIN_THROTTLE;
	float m_fThrottleNoTC			= _MIN_THROTTLE;
	float m_fAngSpeed				= m_fMinRPM * _RPM_TO_ANG_SPEED;
	float m_fDesiredAngSpeed		= m_fMinRPM * _RPM_TO_ANG_SPEED;
	/**
	 * Net torque from the last update; negative while the engine is slowing down.
	 */
	float m_fCurrRealTorque 		= 0;
	/**
	 * Summed by AddTractionTorque between updates and zeroed at the end of each Update or
	 * UpdateBT.
	 */
	float m_fDriveResistanceTorque 	= 0;

	float m_fPower					= 0;
	/**
	 * -1 means not yet captured; the first GetPower call without nitro copies m_fPower here.
	 */
	float m_fEngineBasePower		= -1.0f;
	Curve m_CurveTorqueNormal		= null;
	Curve m_CurveTorqueSport		= null;
	Curve m_CurveTorqueCoeff		= null;

	float m_fEngineSport		= 0.5f;
	float m_fTorqueCoeff		= 2.0f;
	float m_fMaxTorqueCoeff		= 5.0f;

	float m_fMaxPower		 	= 1000;
	float m_fMinPower		 	= 0;

	Curve m_CurveEngineResistanceCoeff = null;

	/**
	 * When positive, each update ends by pinning the speed to this RPM.
	 */
	float m_fConstRPM = -1.0f;
	float m_fDesiredRPM = 0;
	float _MAX_TORQUE_FOR_LOAD = 600;

	float m_fTemperature = HUDRotometer._DEF_TEMPERATURE;

	/**
	 * Once SetConstPower sets this, SetPower is ignored; nothing shown clears it.
	 */
	boolean m_bConstPower = false;
	boolean m_bTurbo = false;
	boolean m_bNitro = false;
	boolean m_bNitroPressed = false;

	boolean m_bTurnedOff = false;
	boolean m_bCalculateNewAngleSpeed = true;
	CarInRace m_Car = null;
	WV_Vehicle m_cCar = null;

	String m_sEngineTurnOnSound = "Data/Sounds/Engine/ignition/car_ignition_01";
	String m_sTryEngineTurnOnSound = "Data/Sounds/Engine/ignition/car_ignition_03";
	float m_fLastTurnOnEngineTime = 0;
	/**
	 * Set by SetGearRatioResistances within 1 - m_fMinResistanceCoeffDev to 1 +
	 * m_fMaxResistanceCoeffDev, 0.8 to 1.1 by default.
	 */
	float m_fResistanceCoeff = 1.0f;
	float m_fMinResistanceCoeffDev = 0.2f;
	float m_fMaxResistanceCoeffDev = 0.1f;

	float _LOAD_COEFF = 0.2f;
	/**
	 * Ring of load samples; only the first m_iCurrMaxLoadTableSize slots are written and read.
	 */
	float[] m_fLoad = new float[ 4 ] ;
	int m_iCurrMaxLoadTableSize = 2;
	int m_iLoadTableNdx = 0;

	Curve m_curveLoad = null;

//-------------------------------------------------------------------------------------
// Functions ---
	void SetMaxRPM(float fRPM)
	{
		m_fMaxRPM = fRPM;
	}

	float GetMaxRPM()
	{
		return m_fMaxRPM;
	}

	void SetMaxHUDRPM(float fHUDRPM)
	{
		m_fMaxHUDRPM = fHUDRPM;
	}

	float GetMaxHUDRPM()
	{
		return m_fMaxHUDRPM;
	}

//-------------------------------------------------------------------------------------

	void SetPower(float fPower)
	{
		if(m_bConstPower)
		return;

		// Power is clamped to [m_fMinPower, m_fMaxPower], then mapped through the coefficient
		// curve: a curve value of 0.5 gives 1 + 4 × 0.5 = 3 torque coefficient.
		if(fPower > m_fMaxPower) fPower = m_fMaxPower;
		if(fPower < m_fMinPower) fPower = m_fMinPower;
		m_fPower = fPower;

		m_fTorqueCoeff = 1.0f + (m_fMaxTorqueCoeff - 1.0f) * m_CurveTorqueCoeff.Eval(fPower, 0);
	}

	void SetConstPower(float fPower)
	{
		m_bConstPower = true;

		if(fPower > m_fMaxPower) fPower = m_fMaxPower;
		if(fPower < m_fMinPower) fPower = m_fMinPower;
		m_fPower = fPower;

		m_fTorqueCoeff = 1.0f + (m_fMaxTorqueCoeff - 1.0f) * m_CurveTorqueCoeff.Eval(fPower, 0);
	}

	/**
	 * Remembers that the previous GetPower call was boosted, so the next unboosted call restores
	 * the base power.
	 */
	boolean bNitroLast = false;

	float GetPower()
	{
		if(m_bNitro && m_bNitroPressed)
		{
			bNitroLast = true;

			// With nitro held, power scales inversely with gear: neutral keeps base power, gear 2
			// gives base × 3, gear 6 gives base × 1; reverse gears use the absolute value. This
			// value is not clamped by m_fMaxPower.
			m_fPower = (m_cCar.GetGearbox().GetCurrentGear() == 0? m_fEngineBasePower : m_fEngineBasePower*6.0f/Math.abs(m_cCar.GetGearbox().GetCurrentGear()));
			m_fTorqueCoeff = 1.0f + (m_fMaxTorqueCoeff - 1.0f) * m_CurveTorqueCoeff.Eval(m_fPower, 0);
			return m_fPower ;
		}

		if(m_fEngineBasePower < 0)
		{
			m_fEngineBasePower = m_fPower;
		}
		// Undoes the nitro boost written into m_fPower on the previous call.
		if(bNitroLast)
		{
			m_fPower = m_fEngineBasePower;
		}

		// GetPower has side effects: it recomputes the torque coefficient on every call.
		m_fTorqueCoeff = 1.0f + (m_fMaxTorqueCoeff - 1.0f) * m_CurveTorqueCoeff.Eval(m_fPower, 0);
		bNitroLast = false;
		return m_fPower;
	}

//-------------------------------------------------------------------------------------

	void SetSport(float fSport)
	{
		m_fEngineSport = fSport;
	}

	float GetSport()
	{
		return m_fEngineSport;
	}

//-------------------------------------------------------------------------------------

	void SetCrankShaftMass(float fMass)
	{
		m_fCrankshaftMass = fMass;
		m_fCrankshaftInertia = m_fCrankshaftMass * m_fCrankshaftRadius * 0.01f * m_fCrankshaftRadius * 0.01f / 2.0f;
	}

	void SetWheelsInertia(float fInertia)
	{
		// Added to crankshaft inertia in the acceleration denominator, so heavier wheels slow RPM
		// changes.
		m_fWheelsInertia = fInertia;
	}

	void SetCrankShaftRadius(float fRadius)
	{
		m_fCrankshaftRadius = fRadius;
		m_fCrankshaftInertia = m_fCrankshaftMass * m_fCrankshaftRadius * 0.01f * m_fCrankshaftRadius * 0.01f / 2.0f;
	}

	void SetThrottle(float fThrottle)
	{
		m_fThrottle = fThrottle;
	}

	float GetThrottle()
	{
		return m_fThrottle;
	}

	void SetThrottleNoTC(float fThrottle)
	{
		m_fThrottleNoTC = fThrottle;
	}

	float GetThrottleNoTC()
	{
		return m_fThrottleNoTC ;
	}

	void AddTractionTorque(float fTorque)
	{
		m_fDriveResistanceTorque += fTorque;
	}

	float GetTractionTorque()
	{
		return m_fDriveResistanceTorque;
	}

	void SetGearRatioResistances(float fResistancesCoeff)
	{
		// Inputs outside 0..1 leave the previous coefficient in place.
		if(fResistancesCoeff < 0 || fResistancesCoeff > 1) return;

		// Maps 0..0.5 linearly to 0.8..1 and 0.5..1 to 1..1.1 with the default deviations; for
		// example 0.25 gives 0.9 and 0.75 gives 1.05.
		if(fResistancesCoeff < 0.5f)
		{
			m_fResistanceCoeff = 1 + (fResistancesCoeff - 0.5f)*2*m_fMinResistanceCoeffDev;
		}
		else if(fResistancesCoeff == 0.5f)
		{
			m_fResistanceCoeff = 1;
		}
		else if(fResistancesCoeff > 0.5f)
		{
			m_fResistanceCoeff = 1 + (fResistancesCoeff - 0.5f)*2*m_fMaxResistanceCoeffDev;
		}
	}

	// ----------------------------------------------------------------------------------
	void RandomRPM()
	{
		float fRPM = m_fAngSpeed * _ANG_SPEED_TO_RPM;

		float fDelta = 0;
		Random cRandom = new Random();
		// The seed is the absolute time times ten truncated to long, so calls sharing that value
		// draw the same offset.
		cRandom.setSeed( (long) (Module.GetAbsoluteTime() * 10));
		// nextInt(2000) yields 0..1999, giving an offset of -1000 to 999 RPM.
		fDelta += cRandom.nextInt( 2000 ) - 1000.0f ;

		// At 3000 RPM an offset of 500 gives 3500. The lower clamp is the static 1000, not
		// m_fMinRPM, so it holds even while turned off.
		m_fDesiredRPM = fRPM + fDelta;
		if(m_fDesiredRPM > GetMaxRPM()) m_fDesiredRPM = GetMaxRPM();
		if(m_fDesiredRPM < _MIN_RPM) m_fDesiredRPM = _MIN_RPM;

		m_fDesiredAngSpeed = m_fDesiredRPM * _RPM_TO_ANG_SPEED;
	}

	/**
	 * Time stamps that space UpdateBT's random RPM jumps.
	 */
	float m_fLastTime = 0;
	float m_fThisTime = 0;

	/**
	 * Update engine parameters, jumping to a random RPM once per second
	 */
	void UpdateBT( float fInterval )
	{
		// check throttle conditions
		float fThrottle = m_fThrottle;

		// Only the local copy is clamped; m_fThrottle keeps the caller's value.
		if(fThrottle < _MIN_THROTTLE) fThrottle = _MIN_THROTTLE;
		if(fThrottle > _MAX_THROTTLE) fThrottle = _MAX_THROTTLE;

		// calculate normalized angular speed
		float fRPM = m_fAngSpeed * _ANG_SPEED_TO_RPM;
		// Maps 1000 RPM to 0 and the maximum to 1; with 8000 maximum, 4500 RPM gives 0.5. The
		// literal 1000 is used even when m_fMinRPM is 0, so lower speeds give negative inputs.
		float fRPMNormalized = (fRPM - 1000.0f)/(GetMaxRPM() - 1000.0f);

		// Sport 0 uses only the normal curve, 1 only the sport curve, 0.5 averages them.
		float fCurvesValue =  m_CurveTorqueNormal.Eval(fRPMNormalized, 0) * (1.0f - m_fEngineSport) + m_CurveTorqueSport.Eval(fRPMNormalized, 0) * m_fEngineSport;

		// calc maximun engine torque
		float fTorque = fCurvesValue * m_fTorqueCoeff;

		// Without turbo the engine delivers 90% of its curve torque.
		if(! m_bTurbo)
		{
			fTorque *= 0.9f;
		}

		// Resistances are still subtracted below, so a turned-off engine decelerates.
		if(m_bTurnedOff)
		{
			fTorque = 0 ;
		}

		// substract engine resistances from max engine torque
		float fEngineResistanceTorque = fCurvesValue * m_CurveEngineResistanceCoeff.Eval(fRPMNormalized, 0);

		float fCurrTorque = fThrottle * fTorque;

		// set real engine torque
		m_fCurrRealTorque = fCurrTorque - fEngineResistanceTorque - m_fDriveResistanceTorque * m_fResistanceCoeff ;

		// Ratio of all resisting torque to throttle torque, e.g. 150 over 300 gives 0.5, shaped by
		// the load curve and scaled by the throttle before traction control.
		float fNewLoad = (m_fDriveResistanceTorque * m_fResistanceCoeff + fEngineResistanceTorque) / fCurrTorque;
		fNewLoad = m_curveLoad.Eval(fNewLoad, 0);
		fNewLoad *= m_fThrottleNoTC;

		// The sample stored moves 20% from the current maximum toward fNewLoad, so 0.5 and 1.0
		// give 0.6.
		float fCurrLoad = GetLoad();

		// keep max value from the table
		m_fLoad[ m_iLoadTableNdx++ ] = fCurrLoad + ( (fNewLoad - fCurrLoad) * _LOAD_COEFF );

		// Wraps the write index so the table acts as a ring of the active size.
		if(m_iLoadTableNdx >= m_iCurrMaxLoadTableSize)
		m_iLoadTableNdx = 0;

		//Calculate new angular speed
		if(m_bCalculateNewAngleSpeed)
		{
			// newton's second law :)
			float fAngAccel = m_fCurrRealTorque / (m_fCrankshaftInertia + m_fWheelsInertia);

			// UpdateBT applies half the acceleration that Update does.
			fAngAccel *= 0.5;

			// new angular speed

			m_fAngSpeed += fAngAccel * fInterval ;

			GetTime();

			// check angular speed
			if(m_fAngSpeed < m_fMinRPM * _RPM_TO_ANG_SPEED) m_fAngSpeed = m_fMinRPM * _RPM_TO_ANG_SPEED;

			if(m_fAngSpeed > GetMaxRPM() * _RPM_TO_ANG_SPEED) m_fAngSpeed = GetMaxRPM() * _RPM_TO_ANG_SPEED;
		}
		else
		{
			// A false flag skips integration for exactly one step, then re-arms; callers must
			// clear it each step to hold speed.
			m_bCalculateNewAngleSpeed = true;
		}

		// 0 for next step
		m_fDriveResistanceTorque = 0 ;

		m_fThisTime = GetTime();

		// After more than 1.0 of GetTime since the last jump, speed is set straight to a random
		// RPM, overriding the integration above.
		if(m_fThisTime - m_fLastTime > 1.0f)
		{
			RandomRPM();

			m_fAngSpeed = m_fDesiredAngSpeed;

			m_fLastTime = m_fThisTime;
		}

		// Runs last so a constant RPM wins over both integration and random jumps.
		if(m_fConstRPM > 0 )
		{
			SetRPM(m_fConstRPM);
		}
	}

	/**
	 * Update engine parameters
	 */
	void Update( float fInterval )
	{
		// check throttle conditions
		float fThrottle = m_fThrottle;

		// Same torque, load and integration steps as UpdateBT, but with full acceleration and no
		// random RPM jumps.
		if(fThrottle < _MIN_THROTTLE) fThrottle = _MIN_THROTTLE;
		if(fThrottle > _MAX_THROTTLE) fThrottle = _MAX_THROTTLE;

		// calculate normalized angular speed
		float fRPM = m_fAngSpeed * _ANG_SPEED_TO_RPM;
		float fRPMNormalized = (fRPM - 1000.0f)/(GetMaxRPM() - 1000.0f);

		float fCurvesValue =  m_CurveTorqueNormal.Eval(fRPMNormalized, 0) * (1.0f - m_fEngineSport) + m_CurveTorqueSport.Eval(fRPMNormalized, 0) * m_fEngineSport;

		// calc maximun engine torque
		float fTorque = fCurvesValue * m_fTorqueCoeff;

		if(! m_bTurbo)
		{
			fTorque *= 0.9f;
		}

		if(m_bTurnedOff)
		{
			fTorque = 0 ;
		}

		// substract engine resistances from max engine torque
		float fEngineResistanceTorque = fCurvesValue * m_CurveEngineResistanceCoeff.Eval(fRPMNormalized, 0);

		float fCurrTorque = fThrottle * fTorque;

		// set real engine torque
		m_fCurrRealTorque = fCurrTorque - fEngineResistanceTorque - m_fDriveResistanceTorque * m_fResistanceCoeff ;

		// Same resistance-to-torque ratio as in UpdateBT, shaped by the load curve and throttle.
		float fNewLoad = (m_fDriveResistanceTorque * m_fResistanceCoeff + fEngineResistanceTorque) / fCurrTorque;
		fNewLoad = m_curveLoad.Eval(fNewLoad, 0);
		fNewLoad *= m_fThrottleNoTC;

		float fCurrLoad = GetLoad();

		// keep max value from the table
		m_fLoad[ m_iLoadTableNdx++ ] = fCurrLoad + ( (fNewLoad - fCurrLoad) * _LOAD_COEFF );

		if(m_iLoadTableNdx >= m_iCurrMaxLoadTableSize)
		m_iLoadTableNdx = 0;

		//Calculate new angular speed
		if(m_bCalculateNewAngleSpeed)
		{
			// newton's second law :)
			float fAngAccel = m_fCurrRealTorque / (m_fCrankshaftInertia + m_fWheelsInertia);

			// new angular speed
			m_fAngSpeed += fAngAccel * fInterval ;
			// check angular speed
			if(m_fAngSpeed < m_fMinRPM * _RPM_TO_ANG_SPEED) m_fAngSpeed = m_fMinRPM * _RPM_TO_ANG_SPEED;

			// Keeps speed between m_fMinRPM and the maximum; after TurnOff the floor is 0.
			if(m_fAngSpeed > GetMaxRPM() * _RPM_TO_ANG_SPEED) m_fAngSpeed = GetMaxRPM() * _RPM_TO_ANG_SPEED;
		}
		else
		{
			// Integration was skipped this step; re-arms it for the next one.
			m_bCalculateNewAngleSpeed = true;
		}

		// 0 for next step
		m_fDriveResistanceTorque = 0 ;

		// Applied after integration so it overrides the computed speed.
		if(m_fConstRPM > 0 )
		{
			SetRPM(m_fConstRPM);
		}
	}

	//----------------------------------------------------------

	float GetRPM()
	{
		return m_fAngSpeed * _ANG_SPEED_TO_RPM;
	}

	float GetAngSpeed()
	{
		return m_fAngSpeed;
	}

	void SetAngSpeed(float fSpeed)
	{
		// Converts to RPM so the same clamping as SetRPM applies.
		SetRPM(fSpeed * _ANG_SPEED_TO_RPM);
	}

	void SetRPM(float fRPM)
	{
		// Clamps to [m_fMinRPM, max RPM] before converting; 8000 RPM stores about 837.8 rad/s.
		if(fRPM > GetMaxRPM())
		{
			fRPM = GetMaxRPM() ;
		}
		else if(fRPM < m_fMinRPM)
		{
			fRPM = m_fMinRPM ;
		}

		m_fAngSpeed = fRPM * _RPM_TO_ANG_SPEED;
	}

	//----------------------------------------------------------

	float GetRealTorque()
	{
		return m_fCurrRealTorque;
	}

	float GetTorque()
	{
		// check throttle conditions
		float fThrottle = m_fThrottle;

		// Same clamping as Update, so GetTorque never uses less than 10% throttle while running.
		if(fThrottle < _MIN_THROTTLE) fThrottle = _MIN_THROTTLE;
		if(fThrottle > _MAX_THROTTLE) fThrottle = _MAX_THROTTLE;

		return fThrottle * GetMaximumTorque();
	}

	float GetMaximumTorque()
	{
		// calculate normalized angular speed
		float fRPM = m_fAngSpeed * _ANG_SPEED_TO_RPM;
		float fRPMNormalized = (fRPM - 1000.0f)/(GetMaxRPM() - 1000.0f);

		// Same blend and coefficient as Update, but without the 0.9 non-turbo factor or the
		// turned-off zeroing.
		float fTorque = (m_CurveTorqueNormal.Eval(fRPMNormalized, 0) * (1.0f - m_fEngineSport) + m_CurveTorqueSport.Eval(fRPMNormalized, 0) * m_fEngineSport) * m_fTorqueCoeff;

		return fTorque;
	}

	void SetTorqueCurves(Curve torqueNormal, Curve torqueSport, Curve torqueCoeff)
	{
		m_CurveTorqueNormal = torqueNormal;
		m_CurveTorqueSport = torqueSport;
		m_CurveTorqueCoeff = torqueCoeff;
	}

	void SetLoadCurve(Curve curveLoad)
	{
		m_curveLoad = curveLoad;
	}

	void SetEngineResistanceCurve(Curve resistance)
	{
		m_CurveEngineResistanceCoeff = resistance;
	}

	void Reset()
	{
		// Angular speed becomes 0, below m_fMinRPM; the next update clamps it back up unless the
		// engine is off. Load table, temperature and turbo state are kept.
		m_fThrottle = _MIN_THROTTLE;

		m_fAngSpeed = 0.0f;

		m_fCurrRealTorque = 0;
		m_fDriveResistanceTorque = 0;

		m_fLastTime = 0 ;

		m_fThisTime = 0 ;
	}

	void SetConstRPM(float fRPM)
	{
		// Any value of 0 or below disables the override.
		m_fConstRPM = fRPM;
	}

	float GetLoad()
	{
		// Starting at 0 means negative samples report as 0 load.
		float fMax = 0.0f ;

		for( int i = 0 ; i < m_iCurrMaxLoadTableSize ; i++ )
		if( m_fLoad[ i ] > fMax )
		fMax = m_fLoad[ i ] ;
		return fMax ;
	}

	void SetLoadTableSize( int iSize )
	{
		// A repeated size is a no-op, so the write index is not reset.
		if( iSize == m_iCurrMaxLoadTableSize )
		return ;

		// The array only grows, discarding old samples; SGSaveChunk writes m_fLoad.length entries,
		// so growing it changes the saved chunk's size.
		if( iSize  > m_fLoad.length )
		m_fLoad = new float[ iSize ] ;

		m_iCurrMaxLoadTableSize = iSize ;
		m_iLoadTableNdx = 0 ;
	}

	//------------------------------------------------
	// Temperature ---

	float _MIN_COOLING_FROM_MOVE = 0;
	float _MAX_COOLING_FROM_MOVE = 10.0f;
	float _MAX_CAR_SPEED_TO_COOL = 100.0f;
	float _MIN_HEATING_BY_ENGINE = 20;
	float _MAX_HEATING_BY_ENGINE = 40;

	void UpdateTemperature( float fPeriod, float fCooling, float fCarSpeed)
	{
		// Heating rises linearly from 20 at minimum RPM to 40 at maximum; 4500 RPM in 1000..8000
		// gives 30.
		float fEngineHeating = ((GetRPM() - m_fMinRPM) / (GetMaxRPM() - m_fMinRPM)) * (_MAX_HEATING_BY_ENGINE - _MIN_HEATING_BY_ENGINE) + _MIN_HEATING_BY_ENGINE;

		// Cooling from movement is proportional to speed and caps at 10 from speed 100 up.
		float fMoveCooling = (fCarSpeed / _MAX_CAR_SPEED_TO_COOL) * _MAX_COOLING_FROM_MOVE;
		if(fMoveCooling > _MAX_COOLING_FROM_MOVE) fMoveCooling = _MAX_COOLING_FROM_MOVE;

		// Rates are per 60 period units: net 30 - 5 - 5 = 20 over a period of 3 adds 1 degree.
		m_fTemperature += (fEngineHeating - fMoveCooling - fCooling) * fPeriod / 60.0f;

		if(m_fTemperature < HUDRotometer._DEF_TEMPERATURE ) m_fTemperature = HUDRotometer._DEF_TEMPERATURE ;
		if(m_fTemperature > HUDRotometer._MAX_TEMPERATURE ) m_fTemperature = HUDRotometer._MAX_TEMPERATURE ;
	}

	float GetTemperature ()
	{
		return m_fTemperature ;
	}

	//------------------------------------------------
	// Turbo ---
	float m_fBarCoeff = 1 ;

	/**
	 * Normalized boost; GetBar scales it by m_fBarCoeff for display.
	 */
	float m_fCurrentPressure = 0 ; // 0 - 1
	Curve m_MaxPressureCurve = null ;
	Curve m_PressureIncreaseCurve = null ;
	/**
	 * Largest drop in the target pressure allowed per UpdateTurbo call.
	 */
	float m_fPressureDecreaseSpeed = 1.0f ;

	boolean m_bBlowOff = false ;
	/**
	 * Peak pressure above 0.2 since the last GetBlowOffValue call.
	 */
	float m_fPressureToBlowOff = 0 ;


	void SetTurbo( boolean bTurbo )
	{
		m_bTurbo = bTurbo  ;
	}

	void SetNitro( boolean bNitro )
	{
		m_bNitro = bNitro;
	}

	void SetTurboCurves( Curve maxPressureCurve, Curve pressureIncreaseCurve )
	{
		m_MaxPressureCurve = maxPressureCurve ;
		m_PressureIncreaseCurve = pressureIncreaseCurve ;
	}

	void UpdateTurbo( float fThrottle )
	{
		if( ! m_bTurbo )
		{
			return;
		}

		float fRPM = GetRPM() ;

		// Target pressure comes from the throttle curve, clamped to 0..1.
		float fNewPressure =  m_MaxPressureCurve.Eval( fThrottle, 0 )  ;
		if( fNewPressure < 0 ) fNewPressure = 0 ;
		if( fNewPressure > 1 ) fNewPressure = 1 ;

		// Below 1100 RPM the turbo builds no boost.
		if( fRPM < 1100 )
		{
			fNewPressure = 0 ;
		}

		float fOldPressure = m_fCurrentPressure ;

		if( m_fCurrentPressure < fNewPressure )
		{
			 // A rising target is limited per call by an RPM-dependent step from the increase
			 // curve.
			 float fInc = m_PressureIncreaseCurve.Eval( fRPM, 0 ) ;

			 if( (fNewPressure - m_fCurrentPressure) >= fInc ) fNewPressure = m_fCurrentPressure + fInc ;
			 if( fNewPressure > 1 ) fNewPressure = 1 ;
		}
		else if( m_fCurrentPressure > fNewPressure )
		{
			 if( (m_fCurrentPressure - fNewPressure) > m_fPressureDecreaseSpeed ) fNewPressure = m_fCurrentPressure - m_fPressureDecreaseSpeed;
			 if( fNewPressure < 0 ) fNewPressure = 0 ;
		}
		// Pressure then moves 15% toward the limited target: 0.2 toward 0.6 becomes 0.26.
		m_fCurrentPressure +=  ( ( fNewPressure - m_fCurrentPressure ) * 0.15f ) ;

		// The peak is tracked while above 0.2; once pressure falls below 0.2 with a peak recorded,
		// blow-off stays signalled until GetBlowOffValue clears it.
		if( m_fCurrentPressure > 0.2f && m_fPressureToBlowOff < m_fCurrentPressure ) m_fPressureToBlowOff = m_fCurrentPressure ;
		if( m_fCurrentPressure < 0.2f && m_fPressureToBlowOff > 0 ) m_bBlowOff = true ;
		else m_bBlowOff = false ;
	}

	float GetBar( )
	{
		return (m_fCurrentPressure * m_fBarCoeff) ;
	}

	void SetBarCoeff( float fCoeff )
	{
		m_fBarCoeff = fCoeff ;
	}

	float GetBarNormalized()
	{
		if( m_bTurnedOff ) return 0 ;

		return m_fCurrentPressure  ;
	}

	boolean IsTurbo()
	{
		return m_bTurbo ;
	}

	boolean IsNitro()
	{
		return m_bNitro ;
	}

	boolean BlowOff()
	{
		return m_bBlowOff ;
	}

	float GetBlowOffValue()
	{
		// Read-and-clear: returns the recorded peak and resets the blow-off state.
		float fReturn = m_fPressureToBlowOff ;
		m_bBlowOff = false ;
		m_fPressureToBlowOff = 0 ;
		return fReturn ;
	}

	//--------------------------------------------------------------
	// Turn on/off engine ---
	void TurnOff ()
	{
		// Removes the throttle floor and the RPM floor so updates can let the engine spin down to
		// 0.
		m_bTurnedOff = true ;
		_MIN_THROTTLE = 0 ;
		m_fMinRPM = 0 ;
	}

	void TurnOn(boolean bEngineOutOfOrder , CarInRace car)
	{
		// The car is stored even when the engine is already running.
		m_Car = car;

		if( ! m_bTurnedOff )
		{
			return ;
		}

		if(! bEngineOutOfOrder)
		TurnOnTheEngine(car);
	}

	private void TryToTurnOnTheEngine(CarInRace car )
	{
		// Attempts are rate-limited to one per sound length, using 1.0 when the length is unknown.
		float fTime = ODE_GetCurrentTime() ;
		float fWaveDuration = GameObject.GetWaveDuration( m_sTryEngineTurnOnSound + ".wav") ;

		if( fWaveDuration <= 0 )
		{
			fWaveDuration = 1.0f ;
		}

		if( fTime - m_fLastTurnOnEngineTime < fWaveDuration )
		{
			return ;
		}

		m_fLastTurnOnEngineTime	= fTime ;

		if( car.IsCarSoundFull() )
		{
			car.AttachOneShotSound( m_sTryEngineTurnOnSound ) ;
		}
	}

	private void TurnOnTheEngine(CarInRace car )
	{
		m_Car = car;

		float fTime = ODE_GetCurrentTime() ;
		float fWaveDuration = GameObject.GetWaveDuration( m_sEngineTurnOnSound + ".wav") ;

		if( fWaveDuration <= 0 )
		{
			fWaveDuration = 1.0f ;
		}

		if( fTime - m_fLastTurnOnEngineTime < fWaveDuration )
		{
			return ;
		}

		m_fLastTurnOnEngineTime	= fTime ;

		if( car.IsCarSoundFull() )
		{
			car.AttachOneShotSound( m_sEngineTurnOnSound ) ;
		}

		// Cancels any pending ignition and schedules Ignition at 75% of the sound, e.g. 1.5 for a
		// 2.0 clip.
		DisableCallMethod( "Ignition" ) ;
		CallMethodIn( "Ignition" , fWaveDuration * 0.75f ) ;
	}

	public void Ignition()
	{
		// Restores the running floors; these values must match the field initializers that TurnOff
		// overrode.
		m_bTurnedOff = false ;
		_MIN_THROTTLE = 0.1f ;
		m_fMinRPM = 1000.0f ;
	}

	boolean IsTurnedOff ()
	{
		return m_bTurnedOff ;
	}

	void CalculateNewAngleSpeed(boolean bCalculate)
	{
		// Only suppresses the next update's integration; see the re-arm in Update.
		m_bCalculateNewAngleSpeed = bCalculate ;
	}

//-------------------------------------------------------------------------------------
// Scene saving methods ---
	public void SGLoadChunk ( FileChunk cParentFC )
	{
		FileChunk.Log( "[WV_Vehicle.SGLoadChunk]\n" );

		FileChunk cFC  = GameObject.LoadChunk( cParentFC );

		// Only chunk 1009 is read; any other ID leaves every field untouched. The read order must
		// mirror SGSaveChunk exactly.
		if(cFC.GetID()==1009){
			super.SGLoadChunk( cFC );

			m_fCrankshaftMass = cFC.LoadFloat();

			m_fCrankshaftRadius = cFC.LoadFloat();

			m_fCrankshaftInertia = cFC.LoadFloat();

			m_fThrottle		= cFC.LoadFloat();

			m_fThrottleNoTC	= cFC.LoadFloat();

			m_fAngSpeed = cFC.LoadFloat();

			m_fCurrRealTorque = cFC.LoadFloat();

			m_fDriveResistanceTorque	= cFC.LoadFloat();

			m_fWheelsInertia				= cFC.LoadFloat();

			m_fPower					= cFC.LoadFloat();

			m_fMinRPM				= cFC.LoadFloat();

			m_fMaxRPM				= cFC.LoadFloat();

			m_fMaxHUDRPM				= cFC.LoadFloat();


			m_fEngineSport			= cFC.LoadFloat();

			m_fTorqueCoeff			= cFC.LoadFloat();

			m_fTemperature = cFC.LoadFloat();

			m_bTurbo = cFC.LoadBool();

			m_bNitro = cFC.LoadBool();

			m_bTurnedOff = cFC.LoadBool();

			m_bCalculateNewAngleSpeed = cFC.LoadBool();

			m_fLastTurnOnEngineTime = cFC.LoadFloat();

			m_fResistanceCoeff	= cFC.LoadFloat();

			// Reads m_fLoad.length floats, so the array must have the same length it had when the
			// chunk was saved.
			for(int i = 0 ; i < m_fLoad.length ; i++)
			{
				m_fLoad[i] = cFC.LoadFloat();
			}

			m_iLoadTableNdx = cFC.LoadInt();

			m_iCurrMaxLoadTableSize = cFC.LoadInt();

		}

		cFC.delete();
	}

	public void SGSaveChunk ( FileChunk cFCParent )
	{
		FileChunk.Log( "[WV_Vehicle.SGSaveChunk]\n" );

		// Field order here defines the chunk layout that SGLoadChunk reads back.
		FileChunk cFC  = GameObject.NewChunk( 1009, cFCParent );

		super.SGSaveChunk( cFC );

		cFC.SaveFloat( m_fCrankshaftMass );

		cFC.SaveFloat( m_fCrankshaftRadius );

		cFC.SaveFloat( m_fCrankshaftInertia );

		cFC.SaveFloat( m_fThrottle );

		cFC.SaveFloat( m_fThrottleNoTC );

		cFC.SaveFloat( m_fAngSpeed );

		cFC.SaveFloat( m_fCurrRealTorque );

		cFC.SaveFloat( m_fDriveResistanceTorque );

		cFC.SaveFloat( m_fWheelsInertia );

		cFC.SaveFloat( m_fPower );

		cFC.SaveFloat( m_fMinRPM );

		cFC.SaveFloat( m_fMaxRPM );

		cFC.SaveFloat( m_fMaxHUDRPM );


		cFC.SaveFloat( m_fEngineSport );

		cFC.SaveFloat( m_fTorqueCoeff );

		cFC.SaveFloat( m_fTemperature );

		cFC.SaveBool( m_bTurbo );

		cFC.SaveBool( m_bNitro );

		cFC.SaveBool( m_bTurnedOff );

		cFC.SaveBool( m_bCalculateNewAngleSpeed );

		cFC.SaveFloat( m_fLastTurnOnEngineTime );

		cFC.SaveFloat( m_fResistanceCoeff );

		// The whole array is saved, including slots beyond the active table size.
		for(int i = 0 ; i < m_fLoad.length ; i++)
		{
			cFC.SaveFloat( m_fLoad[i] );
		}

		cFC.SaveInt( m_iLoadTableNdx );

		cFC.SaveInt( m_iCurrMaxLoadTableSize );

		cFC.delete();
	}

	public void SGUpdate()
	{
		// The engine adds no per-update work of its own when updated from a saved game.
		super.SGUpdate();
	}
}
