/**
 * Models a vehicle gearbox and clutch. It tracks the current gear (-1 reverse, 0 neutral, 1 up to
 * the top forward gear), the effective transport ratio for that gear, and a clutch value that
 * ramps back to 1 after each change. CalculateCurrentGear is the per-tick driver: it advances the
 * clutch ramp, stalls a lugging manual engine, and in auto and semi-auto modes shifts through
 * IncreaseGear and DecreaseGearAuto. GearUp and GearDown handle driver requests. Every per-gear
 * table is indexed by gear+1. SetCar must run before SetGearsNum, SGUpdate or throttle-on RPM
 * lookups, because those read the car's engine.
 */
public class WV_GearboxAndClutch extends GameObject
{
	public static final int _AUTO = 0;
	public static final int _SEMI_AUTO = 1;
	public static final int _MANUAL = 2;
	
	public WV_GearboxAndClutch()
	{
		m_fEngineWheelAxisTransportRatio = 6.5f;
		
		// Slot 0 is reverse (negative ratio) and slot 1 is neutral (0), so the top forward gear is
		// length-2: 5 for the first table and 6 for the second.
		m_af5GearTransportRatio = new float[] {-4.0f, 0, 3.304f, 1.988f, 1.355f, 1.0f, 0.791f};
		m_af6GearTransportRatio = new float[] {-4.0f, 0, 3.634f, 2.187f, 1.490f, 1.1f, 0.870f, 0.700f};
		
		// This assigns a reference, not a copy, so SetGearTransportRatio(int, float) edits
		// whichever table is selected.
		m_afGearTransportRatio = m_af5GearTransportRatio;
				
		// the last slot starts out unavailable
		m_abGearsAvailability = new boolean[8];
		for (int iIter = 0; iIter < 7; iIter++)
		{
			m_abGearsAvailability[iIter] = true;
		}
		m_fMaxGearRatioDev = 0.3f;
		
		// Only the neutral slot is fixed here; UpdateMaxRPMParams fills the forward slots from the
		// engine's max RPM once a car is attached.
		m_afGearMaxRPM = new float[] {0, 1001, 0, 0, 0, 0, 0, 0};
		m_iCurrentGear = 0;
		m_fCurrentGearTransportRatio = 0;
		m_fLastChangeGearTime = 0;
		m_fLastChangeUpGearTime = 0;
		m_fClutchValue = 0;
				
		_CLUTCH_APPLYING_TIME = 0.3f;
		m_fChangeUpGearTime = 0.5f;
		m_fChangeDownGearTime = 0.1f;
		m_fCurrChangeGearTime = 0;
		m_fMaxGearSlideToReduce = 4000;
		m_fMaxGearSlide = 1000;
		m_iTransmission = 0;
		m_Car = null;
		m_fAccelerateRPM = 0;
		m_bCanChangeGear = false;
		m_fLowGearRPMReductionSpeed = 100.0f;
		m_fGearRatio = 1.0f;
		m_bStarting = false;
		m_fAddTransportRatioMod = 1.0f;
		m_iMaxGears = 5;
		m_bSwitchingGear = false;
		m_curveChangeToFirstTime = null;
		m_fHighResistanceTime = 0.0f;
		_TIME_TO_ENGINE_DOWN = 1.0f;
	}
	/**
	 * Base final-drive ratio; GetAxisTransportRatio scales it by m_fAddTransportRatioMod.
	 */
	private float m_fEngineWheelAxisTransportRatio;
	
	float[] m_af5GearTransportRatio;
	float[] m_af6GearTransportRatio;
	float[] m_afGearTransportRatio;
	
	/**
	 * Indexed by gear+1; every shift routine skips gears marked false.
	 */
	boolean[] m_abGearsAvailability;
	float m_fMaxGearRatioDev;
	
	/**
	 * Upshift threshold: CalculateCurrentGear upshifts when RPM exceeds the slot of the current
	 * gear.
	 */
	float[] m_afGearMaxRPM;
	/**
	 * Downshift thresholds used when throttle is applied, as fractions of max RPM; with a 6000 max
	 * RPM, second gear (slot 3) gives 0.30*6000 = 1800.
	 */
	static float[] m_afGearMinRPM = new float[] {0.125f, 0.0f,   0.125f,  0.30f, 0.60f, 0.625f, 0.6875f, 0.6875f};
	/**
	 * Downshift thresholds used without throttle, as absolute RPM values rather than fractions.
	 */
	static float[] m_afGearMinRPMNoAccel = new float[] {1000.0f, 0.0f,   1000.0f,  1500.f, 999.0f, 999.0f, 999.0f, 999.0f};
	private int m_iCurrentGear;
	/**
	 * Table ratio times m_fGearRatio; it is 0 in neutral.
	 */
	private float m_fCurrentGearTransportRatio;
	private float m_fLastChangeGearTime;
	
	private float m_fLastChangeUpGearTime;
	
	/**
	 * Held in 0..1: a change sets it to 0 and CalculateCurrentGear ramps it back to 1.
	 */
	private float m_fClutchValue;
	
	float _CLUTCH_APPLYING_TIME;
	
	private float m_fChangeUpGearTime;
	private float m_fChangeDownGearTime;
	/**
	 * Duration of the change in progress. IncreaseGear sets it to the up time or the first-gear
	 * curve value; the decrease methods set it to the down time.
	 */
	private float m_fCurrChangeGearTime;
	
	/**
	 * Wheel slide above which auto mode forces a one-step downshift.
	 */
	private float m_fMaxGearSlideToReduce;
	/**
	 * Wheel slide above which auto upshifts are held back.
	 */
	float m_fMaxGearSlide;
	
	private int m_iTransmission;
		
	WV_Vehicle m_Car;
	/**
	 * RPM that neutral must reach before auto mode engages first gear; set to half the max RPM.
	 */
	private float m_fAccelerateRPM;
	
	/**
	 * Gates automatic shifting and GearUp/GearDown. It starts false, so nothing shifts until it is
	 * enabled.
	 */
	private boolean m_bCanChangeGear;
	
	private float m_fLowGearRPMReductionSpeed;
	
	/**
	 * Multiplier on every table ratio, kept in 0.7..1.3 by SetGearRatio.
	 */
	private float m_fGearRatio;
	/**
	 * True while pulling away from neutral into first; the clutch then ramps across the whole
	 * change time.
	 */
	private boolean m_bStarting;
	
	private float m_fAddTransportRatioMod;
	
	/**
	 * Stored count read by GetGearsNum and SGUpdate. The actual top gear comes from the table
	 * length.
	 */
	private int m_iMaxGears;
	
	/**
	 * With throttle applied, a low-RPM downshift must wait this many seconds after the last
	 * upshift.
	 */
	static float _MIN_TIME_TO_REDUCE = 1.0f;
	
	boolean m_bSwitchingGear;
	
	static int _BACKWARD_GEAR = -1;
	static int _NEUTRAL_GEAR = 0;
	static int _FIRST_GEAR = 1;
	static int _SECOND_GEAR = 2;
	
	/**
	 * Maps engine power to the neutral-to-first change time. It is null until set and is read
	 * whenever the car has an engine.
	 */
	Curve m_curveChangeToFirstTime;
	/**
	 * Start of the current manual lugging period; it is reset to now whenever the engine is not
	 * lugging.
	 */
	float m_fHighResistanceTime;
	float _TIME_TO_ENGINE_DOWN;
	
	/**
	 * Values outside 0..2 are ignored.
	 */
	public void SetGearboxType(int iType)
	{
		if (iType < 0 || iType > 2)
		{
			return;
		}
				
		switch (iType)
		{
		case _AUTO:
			SetAuto();
			break;

		case _SEMI_AUTO:
			SetSemiAuto();
			break;
			
		case _MANUAL:
			SetManual();
			break;
		}
	}
	
	/**
	 * Only 5 or 6 switch the table. Any other count is stored but keeps the current table.
	 */
	void SetGearsNum(int iGears)
	{
		m_iMaxGears = iGears;
		
		if (iGears == 5)
		{
			m_afGearTransportRatio = m_af5GearTransportRatio;
		}
		else if (iGears == 6)
		{
			m_afGearTransportRatio = m_af6GearTransportRatio;
		}
		
		UpdateMaxRPMParams();
	}
	
	/**
	 * Returns 4 only when 4 was stored; otherwise it identifies the table by reference.
	 */
	int GetGearsNum()
	{
		if (m_iMaxGears == 4)
		{
			return 4;
		}
		else if (m_afGearTransportRatio == m_af5GearTransportRatio)
		{
			return 5;
		}
		else if (m_afGearTransportRatio == m_af6GearTransportRatio)
		{
			return 6;
		}
		
		return -1;
	}
	
	
	/**
	 * Order matters: clutch ramp first, then the manual stall check, then an early return while a
	 * change is running, and only then a new auto shift. The final clamp and ratio refresh run
	 * only in auto and semi-auto when changes are allowed.
	 */
	void CalculateCurrentGear(WV_Vehicle car)
	{
		if (car.m_Engine.IsTurnedOff())
		{
			return;
		}
						
		float fAccelerate = car.GetCurrAcceleration();
		
		car.IsBraking();
				
		float fSlide = car.GetAvgWheelsSlideLong();
		
		final float fCarSpeedKMH = car.GetCurrentSpeedKMH();
		
		final float fAvgWheelRadius = car.GetAvgWheelRadius();
		
		final float fDesiredWheelAngVel = car.GetCurrentWheelsSpeed() / fAvgWheelRadius;
				
		final float fTime = ODE_GetCurrentTime();
			
		if (IsManual())
		{
			if (m_iCurrentGear > _SECOND_GEAR &&
					GetGearTransportRatio() != 0.0f)
			{
				// Road speed at 1500 engine RPM in the current gear, compared against
				// GetCurrentSpeedKMH.
				final float fCurrGearMinSpeed = 1500 * WV_Engine._RPM_TO_ANG_SPEED / GetAxisTransportRatio() / GetGearTransportRatio() * fAvgWheelRadius * 0.036f;
				
				if (fCarSpeedKMH < fCurrGearMinSpeed &&
						car.m_Engine.GetRPM() < 1500)
				{
					// The engine shuts off only if both the speed and RPM conditions hold
					// continuously for more than _TIME_TO_ENGINE_DOWN seconds, because any other
					// tick resets the timer.
					if (fTime - m_fHighResistanceTime > _TIME_TO_ENGINE_DOWN)
					{
						car.TurnOffEngine();
						m_fHighResistanceTime = fTime;
					}
				}
				else
				{
					m_fHighResistanceTime = fTime;
				}
			}
			else
			{
				m_fHighResistanceTime = fTime;
			}
		}
		
		// Table length minus the reverse and neutral slots: 5 or 6.
		int iMaxFWDGears = m_afGearTransportRatio.length-2;		
		float fTimeDiff = fTime - m_fLastChangeGearTime;
				
		boolean bCanDecrease = fSlide > m_fMaxGearSlideToReduce;
		boolean bCanIncrease = true;
				
		// With an up time of 0.5 and an apply time of 0.3, the clutch stays at 0 for 0.2 s. It
		// then rises, for example reaching (0.35-0.2)/0.3 = 0.5 at 0.35 s.
		if (fTimeDiff < m_fCurrChangeGearTime)
		{
			if (m_bStarting)
			{
				// When pulling away, there is no dead phase; the clutch ramps linearly over the
				// whole curve-derived time.
				m_fClutchValue = fTimeDiff / m_fCurrChangeGearTime;
			}
			else
			{
			
				final float fGearSwitchTime = GetCurrentGearSwitchTime();
				final float fClutchTime = GetCurrentClutchingTime();
			
				if (fTimeDiff < fGearSwitchTime)
				{
					m_fClutchValue = 0;
					m_bSwitchingGear = true;
				}
				else
				{
					m_fClutchValue = (fTimeDiff - fGearSwitchTime) / fClutchTime;
					m_bSwitchingGear = false;
				}
			}
		}
		
		// Snaps the clutch to exactly 1 and clears both flags, even when the ramp overshot.
		if (fTimeDiff >= m_fCurrChangeGearTime ||
				m_fClutchValue >= 1.0f)
		{					
			m_fClutchValue = 1.0f;
			m_bStarting = false;
			m_bSwitchingGear = false;
		}
		
		// No new shift can start until the current change has fully elapsed.
		if (fTime - m_fLastChangeGearTime < m_fCurrChangeGearTime)
		{
			return;
		}			
		
		float fRPM = car.GetCurrentEngineRPM();
		
		if (IsManual())
		{
			// In first, second or reverse with no throttle, the clutch opens below the 1500-RPM
			// speed, so the engine is not dragged down.
			if ((GetGear() > _NEUTRAL_GEAR && GetGear() <= _SECOND_GEAR) ||
					GetGear() == _BACKWARD_GEAR)
			{
				float fCurrGearMinSpeed = 0;
				if (m_fCurrentGearTransportRatio != 0)
				{
					fCurrGearMinSpeed = 1500 * WV_Engine._RPM_TO_ANG_SPEED / GetAxisTransportRatio() / GetGearTransportRatio() * fAvgWheelRadius * 0.036f;
				
					// With an even power split, the threshold is scaled by the central
					// differential ratio: 0.6 gives ×1.2, and 0.3 gives (1-0.3)*2 = ×1.4.
					if (car.GetPowerTransfer() == 0.5f)
					{
						final float fCentralDiffer = car.m_fCentralDifferentialRatio;
						
						if (fCentralDiffer > 0.5f)
						{
							fCurrGearMinSpeed *= (2.f * fCentralDiffer);
						}
						else if (fCentralDiffer < 0.5f)
						{
							fCurrGearMinSpeed *= ((1.f - fCentralDiffer) * 2.f);
						}
					}
					
				}
				
				if (fCarSpeedKMH < Math.abs(fCurrGearMinSpeed) && m_iCurrentGear != 0 && 
						fAccelerate == 0)
				{
					m_fClutchValue = 0;
				}
			}		
			
			// Manual mode never auto-shifts or refreshes the ratio here; GearUp and GearDown do
			// that.
			return;
		}	
		
		if (!m_bCanChangeGear)
		{
			return;
		}
		
		// The default of 1.0 applies only when the car has no engine; otherwise the curve must be
		// set.
		float fChangeToFirstTime = 1.0f;
		if (car.GetEngine() != null)
		{		
			fChangeToFirstTime = m_curveChangeToFirstTime.Eval(car.GetEngine().GetPower(), 0);		
		}
			
		// Slide here exceeds m_fMaxGearSlideToReduce, so it is nonzero and DecreaseGearAuto steps
		// down by exactly one.
		if (bCanDecrease && m_iCurrentGear > 1 && CanReduceGearSemiAuto(fAccelerate))
		{
			DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate, fSlide);
		}
		else if (m_iCurrentGear == _NEUTRAL_GEAR && fAccelerate != 0)
		{			
			// Negative throttle selects reverse, but only below 10 on the speed scale.
			if (fAccelerate < 0)
			{		
				if (fCarSpeedKMH < 10)
				{
					DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate);
				}
			}
			else
			{
				if (fRPM < m_fAccelerateRPM)
				{
					return;
				}
				
				IncreaseGear(fTime, fChangeToFirstTime);
			}
		}
		else if (m_iCurrentGear == _BACKWARD_GEAR
				&& fRPM <= GetMinGearRPM(fAccelerate, m_iCurrentGear)
				)
		{		
			// IncreaseGear from reverse lands in neutral; a later tick then engages first.
			if (fCarSpeedKMH < 10 && (car.m_fInputFwd > 0 || car.m_fInputBwd == 0))
			{
				IncreaseGear(fTime, fChangeToFirstTime);
			}
		}
		else if (m_iCurrentGear == _FIRST_GEAR && IncreaseGearToSecond(fRPM, fCarSpeedKMH, fAccelerate, fAvgWheelRadius))
		{
			IncreaseGear(fTime, fChangeToFirstTime);
		}
		else if (m_iCurrentGear < iMaxFWDGears
				&& m_iCurrentGear > _BACKWARD_GEAR
				&& fRPM > m_afGearMaxRPM[m_iCurrentGear+1]
				&& CanIncreaseGearSemiAuto(fAccelerate))
		{
			if (fSlide > m_fMaxGearSlide)
			{
				return;
			}
			
			IncreaseGear(fTime, fChangeToFirstTime);
		}
		else if (m_iCurrentGear >= _NEUTRAL_GEAR && CanReduceGearSemiAuto(fAccelerate))
		{
			float fCurrGearMinSpeed = 0;
			if (GetGearTransportRatio() != 0.0f)
			{
				fCurrGearMinSpeed = 1500 * WV_Engine._RPM_TO_ANG_SPEED / GetAxisTransportRatio() / GetGearTransportRatio() * fAvgWheelRadius * 0.036f;
			}
			
			if (car.GetPowerTransfer() == 0.5f)
			{
				final float fCentralDiffer = car.m_fCentralDifferentialRatio;
				
				if (fCentralDiffer > 0.5f)
				{
					fCurrGearMinSpeed *= (2.f * fCentralDiffer);
				}
				else if (fCentralDiffer < 0.5f)
				{
					fCurrGearMinSpeed *= ((1.f - fCentralDiffer) * 2.f);
				}
			}
						
			// Too slow for this gear at 1500 RPM: DecreaseGearAuto picks a fitting gear directly.
			if (fCarSpeedKMH < fCurrGearMinSpeed && m_iCurrentGear > _FIRST_GEAR)
			{
				DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate);
			}
			else if (fRPM <= GetMinGearRPM(fAccelerate, m_iCurrentGear))
			{
				if (fAccelerate > 0)
				{
					// Keeps a throttle-on downshift from following an upshift too quickly.
					if (fTime - m_fLastChangeUpGearTime > _MIN_TIME_TO_REDUCE)
					{	
						DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate);
					}
				}
				else
				{
					DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate);
				}
			}
		}		
				
		
		// Clamps the gear to -1..top, then derives the effective ratio from the table.
		if (m_iCurrentGear > iMaxFWDGears)
		{
			m_iCurrentGear = iMaxFWDGears;
		}
		if (m_iCurrentGear < _BACKWARD_GEAR)
		{
			m_iCurrentGear = _BACKWARD_GEAR;
		}		
				
		m_fCurrentGearTransportRatio = m_afGearTransportRatio[m_iCurrentGear+1] * m_fGearRatio;
	}
	
	/**
	 * True when RPM exceeds 90% of max and the road speed has reached what the current gear gives
	 * at that RPM.
	 */
	boolean IncreaseGearToSecond(float fRPM, float fCarSpeedKMH, float fAccelerate, float fAvgWheelRadius)
	{
		if (fRPM > m_Car.m_Engine.GetMaxRPM() * 0.9f &&
				CanIncreaseGearSemiAuto(fAccelerate))
		{
			float fCurrGearMaxSpeed = m_Car.m_Engine.GetMaxRPM() * 0.9f * WV_Engine._RPM_TO_ANG_SPEED / GetAxisTransportRatio() / GetGearTransportRatio() * fAvgWheelRadius * 0.036f;
			if (fCarSpeedKMH >= fCurrGearMaxSpeed)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * In semi-auto mode, gears from second upward never drop while throttle is applied; other
	 * modes always allow it.
	 */
	boolean CanReduceGearSemiAuto(float fAcceleration)
	{
		if (m_iTransmission != _SEMI_AUTO)
		{
			return true;
		}
		
		if (m_iCurrentGear < _SECOND_GEAR)
		{
			return true;
		}
		
		if (fAcceleration > 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * In semi-auto mode, forward gears upshift only with throttle; neutral and reverse always may.
	 */
	boolean CanIncreaseGearSemiAuto(float fAccelerate)
	{
		if (m_iTransmission != _SEMI_AUTO)
		{
			return true;
		}
		else
		{
			if (m_iCurrentGear < _FIRST_GEAR)
			{
				return true;
			}
			else if (fAccelerate == 0)
			{
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Picks the first forward gear, from first upward, whose engine RPM (wheel RPM times the axis
	 * ratio times the table ratio) is below max, then engages it fully. For example, 100 wheel RPM
	 * × 4.875 × 3.304 ≈ 1611 selects first. If no gear fits, the gear is neutral and it returns 0.
	 */
	float CalculateCurrentGearAndGetEngineRPM(float fWheelAngVel)
	{
		final float fWheelRPM = fWheelAngVel * WV_Engine._ANG_SPEED_TO_RPM;
		final float fMultiplierRPM = Math.abs(fWheelRPM) * GetAxisTransportRatio();
		
		m_iCurrentGear = 0;
		
		float fEngineRPM = 0;
		
		// Runs i from 1 to length-2, which covers every forward gear; availability is not checked
		// here.
		for (int i = 1; i < m_afGearTransportRatio.length-1; i++)
		{
			float fRPM = fMultiplierRPM * m_afGearTransportRatio[i+1];
			
			if (fRPM < m_Car.m_Engine.GetMaxRPM())
			{
				m_iCurrentGear = i;
				
				m_fCurrentGearTransportRatio = m_afGearTransportRatio[m_iCurrentGear+1] * m_fGearRatio;
				
				m_fClutchValue = 1;
				
				fEngineRPM = fRPM;
				break; 
			}
		}
		
		return fEngineRPM;
	}
	
	/**
	 * Same search as CalculateCurrentGearAndGetEngineRPM, but without changing state. It prefers
	 * second over first when the current RPM is already above second's minimum, and returns 0 if
	 * no gear fits.
	 */
	int CalculateProperGear(float fWheelAngVel, float fCurrentRPM, float fAccelerate)
	{
		final float fWheelRPM = fWheelAngVel * WV_Engine._ANG_SPEED_TO_RPM;
		final float fMultiplierRPM = Math.abs(fWheelRPM) * GetAxisTransportRatio();
		
		int iProperGear = 0;
		
		for (int i = 1; i < m_afGearTransportRatio.length-1; i++)
		{
			float fRPM = fMultiplierRPM * m_afGearTransportRatio[i+1];
			
			if (fRPM < m_Car.m_Engine.GetMaxRPM())
			{				
				if (i == _FIRST_GEAR)
				{
					if (fCurrentRPM > GetMinGearRPM(fAccelerate, _SECOND_GEAR))
					{
						i = _SECOND_GEAR;
					}
				}	
				
				iProperGear = i;
				break; 
			}
		}	
		
		return iProperGear;
	}
	
	/**
	 * Steps up to the next available gear; if none is left up to the top, nothing changes.
	 * Starting from reverse, it lands in neutral.
	 */
	void IncreaseGear(float fTime, float fChangeToFirstTime)
	{		
		int iMaxFWDGears = m_afGearTransportRatio.length-2;
		if (m_iCurrentGear == iMaxFWDGears)
		{
			return;
		}
		
		int iLastGear = m_iCurrentGear;
		
		int iTempGear = m_iCurrentGear+1;
		
		while (iTempGear < iMaxFWDGears && !IsGearAvailable(iTempGear))
		{
			iTempGear++;
		}
		
		if (iTempGear == iMaxFWDGears &&
				!IsGearAvailable(iTempGear))
		{
			return;
		}
		
		m_iCurrentGear = iTempGear;
		
		if (iLastGear != m_iCurrentGear)
		{
			// Only neutral to first counts as a start and uses the curve time.
			m_bStarting = (iLastGear == 0 && m_iCurrentGear == 1);
			if (m_bStarting)
			{
				m_fCurrChangeGearTime = fChangeToFirstTime;
			}
			else
			{
				m_fCurrChangeGearTime = m_fChangeUpGearTime;
			}
			
			m_fClutchValue = 0;
			m_fLastChangeGearTime = fTime;
			// Only upshifts stamp this time, which _MIN_TIME_TO_REDUCE measures against.
			m_fLastChangeUpGearTime = fTime;
			
		}
	}
	
	/**
	 * Passing zero slide makes a shift above first use CalculateProperGear instead of a one-step
	 * drop.
	 */
	void DecreaseGearAuto(float fTime, float fRPM, float fDesiredWheelAngVel, float fAccelerate)
	{
		DecreaseGearAuto(fTime, fRPM, fDesiredWheelAngVel, fAccelerate, 0);
	}
		
	void DecreaseGearAuto(float fTime, float fRPM, float fDesiredWheelAngVel, float fAccelerate, float fSlide)
	{
		if (m_iCurrentGear == _BACKWARD_GEAR)
		{
			return;
		}
		
		int iLastGear = m_iCurrentGear;
		
		int iTempGear = m_iCurrentGear;
		
		// First goes to neutral and neutral goes to reverse, one step at a time.
		if (m_iCurrentGear <= _FIRST_GEAR)
		{
			iTempGear = m_iCurrentGear - 1;
		}
		else
		{
			if (fSlide == 0)
			{
				iTempGear = CalculateProperGear(fDesiredWheelAngVel, fRPM, fAccelerate);
			}
			else
			{
				iTempGear--;
			}
		}
		
		// Skips unavailable gears downward; if reverse is reached and unavailable, nothing
		// changes.
		while (iTempGear > _BACKWARD_GEAR && !IsGearAvailable(iTempGear))
		{
			iTempGear--;
		}
		
		if (iTempGear == _BACKWARD_GEAR &&
				!IsGearAvailable(iTempGear))
		{
			return;
		}
		
		m_iCurrentGear = iTempGear;
		
		if (iLastGear != m_iCurrentGear)
		{
			// Downshifts use the short down time, so with 0.1 below the 0.3 apply time, the clutch
			// ramps over 0.1 s with no dead phase.
			m_fCurrChangeGearTime = m_fChangeDownGearTime;
			m_fClutchValue = 0;
			m_fLastChangeGearTime = fTime;
		}
	}
	
	/**
	 * One step down for driver requests, skipping unavailable gears. It never jumps to a computed
	 * gear.
	 */
	void DecreaseGearManual(float fTime)
	{
		if (m_iCurrentGear == _BACKWARD_GEAR)
		{
			return;
		}
		
		int iLastGear = m_iCurrentGear;
		
		int iTempGear = m_iCurrentGear - 1;		
		
		while (iTempGear > _BACKWARD_GEAR && !IsGearAvailable(iTempGear))
		{
			iTempGear--;
		}
		
		if (iTempGear == _BACKWARD_GEAR &&
				!IsGearAvailable(iTempGear))
		{
			return;
		}
		
		m_iCurrentGear = iTempGear;
		
		if (iLastGear != m_iCurrentGear)
		{
			m_fCurrChangeGearTime = m_fChangeDownGearTime;
			m_fClutchValue = 0;
			m_fLastChangeGearTime = fTime;
		}
	}
	
	/**
	 * Ignored in auto mode and while changes are disabled. The ratio is refreshed immediately
	 * because CalculateCurrentGear does not do it in manual mode.
	 */
	void GearUp(WV_Vehicle car)
	{		
		if (IsAuto())
		{
			return;
		}
		
		if (!m_bCanChangeGear)
		{
			return;
		}
		
		int iMaxFWDGears = m_afGearTransportRatio.length-2;
		if (m_iCurrentGear < iMaxFWDGears)
		{
			float fChangeToFirstTime = 1.0f;
			if (car.GetEngine() != null)
			{		
				fChangeToFirstTime = m_curveChangeToFirstTime.Eval(car.GetEngine().GetPower(), 0);		
			}
			
			IncreaseGear(ODE_GetCurrentTime(), fChangeToFirstTime);
			
			m_fCurrentGearTransportRatio = m_afGearTransportRatio[m_iCurrentGear+1] * m_fGearRatio;
		}
	}
	
	/**
	 * Mirrors GearUp: it is ignored in auto mode or when disabled, and refreshes the ratio after
	 * the step.
	 */
	void GearDown()
	{
		if (IsAuto())
		{
			return;
		}
		
		if (!m_bCanChangeGear)
		{
			return;
		}
		
		if (m_iCurrentGear > _BACKWARD_GEAR)
		{
			DecreaseGearManual(ODE_GetCurrentTime());
			
			m_fCurrentGearTransportRatio = m_afGearTransportRatio[m_iCurrentGear+1] * m_fGearRatio;
		}
	}
	
	float GetClutch()
	{
		return m_fClutchValue;		
	}
	
	int GetCurrentGear()
	{
		return m_iCurrentGear;
	}
	
	/**
	 * Clamps the input, so -0.2 becomes 0 and 1.5 becomes 1.
	 */
	void SetClutch(float fClutch)
	{
		if (fClutch < 0) fClutch = 0;
		if (fClutch > 1) fClutch = 1;
		m_fClutchValue = fClutch;
	}
	
	boolean IsForwardGear()
	{
		if (m_iCurrentGear > _NEUTRAL_GEAR)
		{
			return true;
		}
		
		return false;
	}
	
	boolean IsBackwardGear()
	{
		if (m_iCurrentGear == _BACKWARD_GEAR)
		{
			return true;
		}
		
		return false;
	}
	
	boolean IsNeutralGear()
	{
		if (m_iCurrentGear == _NEUTRAL_GEAR)
		{
			return true;
		}
		
		return false;
	}
	
	void Reset()
	{
		m_iCurrentGear = _NEUTRAL_GEAR;
		m_fCurrentGearTransportRatio = 0;
		m_fLastChangeGearTime = 0;
		m_fLastChangeUpGearTime = 0;
		
		// A manual gearbox keeps its clutch value across a reset.
		if (!IsManual())
		{
			m_fClutchValue = 0;
		}
	}
	
	void SetAuto()
	{
		m_iTransmission = _AUTO;
	}
	
	void SetSemiAuto()
	{
		m_iTransmission = _SEMI_AUTO;
	}
	
	void SetManual()
	{
		m_iTransmission = _MANUAL;
		// Manual mode starts fully engaged.
		m_fClutchValue = 1;
	}
	
	boolean IsManual()
	{
		if (m_iTransmission == _MANUAL)
		{
			return true;
		}
		return false;
	}
	
	boolean IsAuto()
	{
		if (m_iTransmission == _AUTO)
		{
			return true;
		}
		return false;
	}
	
	boolean IsSemiAuto()
	{
		if (m_iTransmission == _SEMI_AUTO)
		{
			return true;
		}
		return false;
	}
	
	void SetCanChangeGear(boolean bCanChangeGear)
	{
		m_bCanChangeGear = bCanChangeGear;
	}
	
	boolean CanChangeGear()
	{
		return m_bCanChangeGear;
	}
	
	/**
	 * Maps 0..1 linearly onto 1.3..0.7: 0.5 gives 1.0, and 1 gives 1 - 0.5*2*0.3 = 0.7.
	 * Out-of-range input is ignored.
	 */
	void SetGearRatio(float fGearRatio)
	{
		if (fGearRatio < 0 || fGearRatio > 1)
		{
			return;
		}
		
		m_fGearRatio = 1 - (fGearRatio - 0.5f) * 2 * m_fMaxGearRatioDev;
	}
	
	/**
	 * Inverse of SetGearRatio: 0.7 gives (0.3/2/0.3)+0.5 = 1.
	 */
	float GetGearRatio()
	{
		return (1 - m_fGearRatio) / 2.0f / m_fMaxGearRatioDev + 0.5f;
	}	
	
	void SetCar(WV_Vehicle car)
	{
		m_Car = car;
				
		UpdateMaxRPMParams();
	}
	
	void UpdateMaxRPMParams()
	{
		// Fills slots 2..length-2 with max RPM minus 1, so with 8 slots the last slot keeps its
		// value.
		for (int i = 2; i < m_afGearMaxRPM.length-1; i++)
		{
			m_afGearMaxRPM[i] = m_Car.m_Engine.GetMaxRPM() - 1;
		}
		
		m_fAccelerateRPM = 0.5f * m_Car.m_Engine.GetMaxRPM();
		
		// Scales the final drive with the engine: a 6000 max RPM gives 0.75, so the axis ratio is
		// 6.5*0.75 = 4.875.
		m_fAddTransportRatioMod = m_Car.m_Engine.GetMaxRPM() / 8000.0f; 
	}
	
	float GetAddTransportRatioMod()
	{
		return m_fAddTransportRatioMod;
	}
	
	void SetGearChangeTime(float fChangeTime)
	{
		m_fChangeUpGearTime = fChangeTime;
	}
	
	void SetGearAvailability(int iGear, boolean bAvailable)
	{
		// Accepts gears -1..length-2 of the availability array, except neutral, which cannot be
		// disabled.
		if (iGear < _BACKWARD_GEAR || iGear >= m_abGearsAvailability.length-1)
		{
			return;
		}
		
		if (iGear == _NEUTRAL_GEAR)
		{
			return;
		}
		
		m_abGearsAvailability[iGear + 1] = bAvailable;
	}
	
	boolean IsGearAvailable(int iGear)
	{
		return m_abGearsAvailability[iGear+1];
	}
	
	/**
	 * Draws a gear index starting at 2, so reverse and first are never damaged; out-of-range picks
	 * are dropped by SetGearAvailability.
	 */
	void DamageGearbox()
	{
		int iGear = Game.RandomInt(2,m_abGearsAvailability.length-1);		
		SetGearAvailability(iGear, false);
	}
	
	/**
	 * Moves upward past unavailable gears and ignores out-of-range input. It does not touch the
	 * clutch or the transport ratio.
	 */
	void SetCurrentGear(int iGear)
	{
		int iMaxFWDGears = m_afGearTransportRatio.length-2;
		
		if (iGear > iMaxFWDGears)
		{
			return;
		}
		
		if (iGear < _BACKWARD_GEAR)
		{
			return;
		}
		
		while (iGear < iMaxFWDGears && !IsGearAvailable(iGear))
		{
			iGear++;
		}
		
		if (iGear == iMaxFWDGears &&
				!IsGearAvailable(iGear))
		{
			return;
		}
		
		m_iCurrentGear = iGear;
	}
	
	/**
	 * Writes into the currently selected shared table; -1 sets reverse and 0 sets neutral.
	 */
	void SetGearTransportRatio(int iGear, float fRatio)
	{
		if (iGear < _BACKWARD_GEAR ||
		   iGear > m_afGearTransportRatio.length-2)
		{
			return;
		}
		
		m_afGearTransportRatio[iGear+1] = fRatio;
	}
	
	float GetMinGearRPM(float fAccel, int iCurrentGear)
	{		
		if (fAccel > 0)
		{
			// With throttle applied, the threshold is a fraction of max RPM; otherwise it is the
			// absolute value from the no-throttle table.
			return m_afGearMinRPM[iCurrentGear+1] * m_Car.m_Engine.GetMaxRPM();
		}
		else
		{
			return m_afGearMinRPMNoAccel[iCurrentGear+1];
		}
	}
	
	float GetAxisTransportRatio()
	{		
		return m_fEngineWheelAxisTransportRatio * m_fAddTransportRatioMod;
	}
	
	float GetGearTransportRatio()
	{
		return m_fCurrentGearTransportRatio;
	}
	
	void SetGearTransportRatio(float fTransportRatio)
	{
		m_fCurrentGearTransportRatio = fTransportRatio;
	}
	
	int GetGear()
	{
		return m_iCurrentGear;
	}
	
	void SetGear(int iGear)
	{
		m_iCurrentGear = iGear;
	}
	
	/**
	 * The switch time and the clutching time always sum to m_fCurrChangeGearTime. With 0.5 and
	 * 0.3, they split into 0.2 and 0.3.
	 */
	float GetCurrentGearSwitchTime()
	{
		float fSwitchingTime = m_fCurrChangeGearTime - _CLUTCH_APPLYING_TIME;
		if (fSwitchingTime < 0)
		{
			fSwitchingTime = 0;
		}
		
		return fSwitchingTime;
	}
	
	float GetCurrentClutchingTime()
	{
		if (m_fCurrChangeGearTime - _CLUTCH_APPLYING_TIME > 0)
		{
			return _CLUTCH_APPLYING_TIME;
		}
		else
		{
			return m_fCurrChangeGearTime;
		}
		
	}
	
	boolean IsSwitchingGear()
	{
		return m_bSwitchingGear;
	}
	
	void SetChangeToFirstGearTimeCurve(Curve curve)
	{
		m_curveChangeToFirstTime = curve;
	}
	
	
	/**
	 * Fields load only when the chunk ID is 1009, in the exact order SGSaveChunk writes them;
	 * otherwise state is left untouched. The gear table itself is chosen afterwards by SGUpdate.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[WV_Vehicle.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk( cParentFC );
		if ( cFC.GetID() == 1009 )
		{
			super.SGLoadChunk(cFC);
			
			m_iCurrentGear = cFC.LoadInt();
			m_fCurrentGearTransportRatio = cFC.LoadFloat();
			m_fLastChangeGearTime = cFC.LoadFloat();
			m_fLastChangeUpGearTime = cFC.LoadFloat();
			m_fClutchValue = cFC.LoadFloat();
			m_bCanChangeGear = cFC.LoadBool();
			m_fGearRatio = cFC.LoadFloat();
			m_iTransmission = cFC.LoadInt();
			
			m_fChangeUpGearTime = cFC.LoadFloat();
			m_fChangeDownGearTime = cFC.LoadFloat();
			m_fCurrChangeGearTime = cFC.LoadFloat();
			
			// Reads a fixed count equal to the array length, which must match what was saved.
			for (int i = 0; i < m_abGearsAvailability.length; i++)
			{
				m_abGearsAvailability[i] = cFC.LoadBool();
			}
			
			m_fEngineWheelAxisTransportRatio = cFC.LoadFloat();
			
			m_iMaxGears = cFC.LoadInt();
			m_fAccelerateRPM = cFC.LoadFloat();
			m_fAddTransportRatioMod = cFC.LoadFloat();
			m_bSwitchingGear = cFC.LoadBool();
			m_fHighResistanceTime = cFC.LoadFloat();
		}
		// Runs whether or not the ID matched.
		cFC.delete();
	}
	 
	/**
	 * Field order must stay in step with SGLoadChunk.
	 */
	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[WV_Vehicle.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk( 1009, cFCParent );
		super.SGSaveChunk(cFC);
		
		cFC.SaveInt(m_iCurrentGear);
		cFC.SaveFloat(m_fCurrentGearTransportRatio);
		cFC.SaveFloat(m_fLastChangeGearTime);
		cFC.SaveFloat(m_fLastChangeUpGearTime);
		cFC.SaveFloat(m_fClutchValue);
		cFC.SaveBool(m_bCanChangeGear);
		cFC.SaveFloat(m_fGearRatio);
		cFC.SaveInt(m_iTransmission);
		
		cFC.SaveFloat(m_fChangeUpGearTime);
		cFC.SaveFloat(m_fChangeDownGearTime);
		cFC.SaveFloat(m_fCurrChangeGearTime);
		
		for (int i = 0; i < m_abGearsAvailability.length; i++)
		{
			cFC.SaveBool(m_abGearsAvailability[i]);
		}
		
		cFC.SaveFloat(m_fEngineWheelAxisTransportRatio);
		
		cFC.SaveInt(m_iMaxGears);
		cFC.SaveFloat(m_fAccelerateRPM);
		cFC.SaveFloat(m_fAddTransportRatioMod);
		
		cFC.SaveBool(m_bSwitchingGear);
		cFC.SaveFloat(m_fHighResistanceTime);
		
		cFC.delete();
	}
	
	/**
	 * Requires m_Car, because SetGearsNum also recomputes the accelerate RPM and the ratio
	 * modifier from the engine, replacing the loaded values.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();
				
		// re-apply the gear ratio table and RPM limits for the loaded gear count
		SetGearsNum(m_iMaxGears);
	}
}
