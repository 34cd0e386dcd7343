public class WV_Vehicle extends WV_ODEVehicle
{
	/**
	 * Exhaust part found by scanning the driver's installed parts the first time nitro is used;
	 * its m_bNitro flag then follows whether nitro is active. ResetCarParameters sets it back to
	 * null, so the scan runs again after a reset.
	 */
	Exhaust m_cExhaust = null;

	/**
	 * Axle differential deviation set by SetDifferType(-1); 0.5 lets each axle ratio move within
	 * [0.5, 1.5].
	 */
	float _NO_DIFFER_VAL = 0.5f;
	/**
	 * Axle deviation set by SetDifferType(0), giving a range of [0.7, 1.3]; it is also the largest
	 * value GetDifferValue returns.
	 */
	float _MAX_DIFFER_VAL = 0.3f;

	//if this is set to TRUE, this vehicle has traction control system equipped
    boolean m_bTractionControllSystem = true;

	//here comes the physical part of vehicle
	WV_Engine m_Engine = null;
	/**
	 * Created in Init and deleted in OnDestroy. Nearly every per-step method dereferences it
	 * without a check, so it must exist before physics runs.
	 */
	WV_GearboxAndClutch m_Gearbox = null;
	
	/**
	 * Base per-step cut in angular speed at full pedal, before brake strength, efficiency and the
	 * input curves scale it in CalculateBraking.
	 */
	float m_fBrakeMaxTorque = 1.0f;
	/**
	 * Base handbrake value; CalculateBraking multiplies it by strength, efficiency and 10, so the
	 * defaults give 2 x 1.25 x 1 x 10 = 25.
	 */
	float m_fHandBrakeMaxTorque = 2.0f;
	
	/**
	 * Remaining nitro. While nitro is held it drops by elapsed seconds divided by 5, so a level of
	 * 1 lasts 5 seconds; OnODEPreStep refills it to 1 during replays.
	 */
	float m_fNitroLevel = 0;
	
	//roadglue affects tires friction
	public final float m_fDefaultRoadGlue = 40;
	
	//air friction when car is in the air
	public final float m_fDefaultAirRoadGlue = 40;
	
	//road glue that is set during the race
	public float m_fRoadGlue = m_fDefaultRoadGlue;

	/**
	 * Half-width of the brake strength range: SetBrakeStrength maps a setting in [0, 1] onto
	 * [0.75, 1.25].
	 */
	static float m_fBrakeMaxTorqueDev = 0.25f;
	/**
	 * Default 1.25 is the top of the range; GetBrakeStrength turns it back into (1.25 - 1) / 2 /
	 * 0.25 + 0.5 = 1.0.
	 */
	private float m_fBrakeStrength = 1 + m_fBrakeMaxTorqueDev;
	/**
	 * Share of braking on wheels 0 and 1. GetWheelBrakePower gives front 2 x balance and rear 2 x
	 * (1 - balance), so 0.5 gives every wheel a factor of 1.
	 */
	private float m_fBrakeBalance = 1 * 0.5f;	
	/**
	 * Multiply both friction limits in CalculateTractionSpeed, front scale for wheels 0 and 1,
	 * rear scale for wheels 2 and 3.
	 */
	public float m_fSlideFrontScale = 1.0f;
	public float m_fSlideRearScale = 1.0f;
	
	/**
	 * Cross-slip modifiers: the LatByLong curve is read at the absolute longitudinal slip and
	 * scales the lateral friction limit, while the LongByLat curve is read at the absolute lateral
	 * slip and scales the longitudinal one. SetCurvesArcade swaps in arcade versions of the tarmac
	 * pair.
	 */
	public Curve m_curveSlipRatioLatByLongModifierTarmac = null;
	public Curve m_curveSlipRatioLatByLongModifierLoose = null;
	public Curve m_curveSlipRatioLongByLatModifierTarmac = null;
	public Curve m_curveSlipRatioLongByLatModifierLoose = null;
	/**
	 * Read at 1 minus the dot of world up and the wheel contact normal, so flat ground reads the
	 * curve at 0; the result scales both friction limits.
	 */
	public Curve m_curveSlopeSlip = null;
 	/**
 	 * Read at the pedal input in CalculateBraking to scale brake power for pedal braking;
 	 * auto-brake and StopCar skip it.
 	 */
 	public Curve m_curveBrakeStrength = null;
	
	/**
	 * Several methods also use m_vrLinVel as scratch, among them GetLinearHorizontalWheelVelocity,
	 * GetCurrentSpeed and AddSurfaceBumpForceToWheel, so its content is valid only right after the
	 * call that filled it.
	 */
	private final Vector m_vrPos = new Vector(0,0,0);			//here we cache m_vPos from ODE
	private final Vector m_vrLinVel = new Vector(0,0,0);		//here we cache m_vLinVel from ODE
	private final Vector m_vrAngVel = new Vector(0,0,0);		//here we cache m_vAngVel from ODE
	
	//curves defining car aspects

	//curve defining torque as a function of velocity in 3rd or 4th gear
	Curve m_curveTorqueNormal = null;
		
	Curve m_curveTorqueSport = null;	
	
	//coefficient of torque as a function of gear used 
	Curve m_curveTorqueCoeff = null;

	//coefficient of engine resistance when it is not supplied with any energy
	Curve m_curveEngineResistanceCoeff = null;

	/**
	 * Mean of the four wheels' GetCurrVelocity, written by CalculateVelocityForFXs; its sign
	 * decides GoingForward, and times 0.036 it gives the km/h used by the steering curves.
	 */
	public float m_fAvgWheelVelocity = 0;
	
	/**
	 * Maximum front wheel angle in degrees, read at speed in km/h; CalculateTurn multiplies the
	 * normalized wheel turn by it.
	 */
	Curve m_curveMaxTurnAngleTarmac = null;		//in DEG
	Curve m_curveMaxTurnAngleLoose = null;	

	/**
	 * Maps an analog turn input to a reshaped value; GetTurnRatio blends toward it by speed and
	 * m_fNonLinearityCoeff.
	 */
	Curve m_curveWheelTurnRatio = null;
	/**
	 * Speed in km/h at which GetTurnRatio applies the full curve blend; below it the blend scales
	 * with speed / 120.
	 */
	float _MAX_SPEED_FOR_TURN_RATIO = 120;
	
	//0.0 is linear, 1.0 is quadratic	
	float m_fNonLinearityCoeff = 1.0f;

	/**
	 * Visual only: PositionWheel draws front wheels at -turn x 30 degrees, whatever the physical
	 * angle is.
	 */
	public float m_fMaxWheelAngleVisibleDEG = 30;
	/**
	 * CalculateTurn stores this after multiplying by PI/180 and passes it straight to cos and sin,
	 * so the stored value is in radians.
	 */
	public float m_fCurrentWheelsAngle = 0;						//IN DEG

    /**
     * Rate in normalized turn units per second at which the front wheel turn moves toward the
     * input under digital, pad or joystick steering, read at average wheel speed in km/h.
     */
    Curve m_curveTireTurnSpeedTarmac = null;
    Curve m_curveTireTurnSpeedLoose = null;

	/**
	 * Scale digital turning speed by seconds since the last turn press; loose surfaces pick the
	 * 2WD or 4WD curve through IsAWD.
	 */
	public Curve m_curveTurnSpeedKeyPressTimeTarmac = null;
 	public Curve m_curveTurnSpeedKeyPressTimeLoose2WD = null;
 	public Curve m_curveTurnSpeedKeyPressTimeLoose4WD = null;
	/**
	 * Scales pedal brake power by seconds since Brake was pressed, used only when IsBrakeAnalog is
	 * false.
	 */
	public Curve m_curveBrakeStrengthKeyPressTime = null;

 	/**
 	 * ODE time of the last turn or brake press; -1 means no key is held, which turns off the
 	 * hold-time curves.
 	 */
 	public float m_fLastTurnPressTime = -1;
  	public float m_fLastBrakePressTime = -1;
    /**
     * ODE time of the last step with wheel contact; ModifyMaxRotationSpeed switches to the
     * airborne limits after more than 0.003 s with no wheel down.
     */
    public float m_fLastWheelsOnGroundTime = -1; 
    	 	
  	/**
  	 * Read at the body speed to give a drag force magnitude, applied opposite to the velocity in
  	 * OnODEPreStep.
  	 */
  	Curve m_curveAirResistance = null;
	
	/**
	 * Water drag = coeff x speed squared x depth squared; at speed 1000 and depth 10 that is
	 * 0.0001 x 1e6 x 100 = 10000.
	 */
	public float m_fWaterResistanceCoeff = 0.0001f;
	
	/**
	 * Mean horizontal speed of the grounded wheels from CalculateTractionSpeed; compared with the
	 * static friction threshold in OnODEPreStep.
	 */
	public float m_fAvgWheelSpeed = 0;

	float m_fRelativeLongSpeedClamp = 3e5f;
	float m_fRelativeLatSpeedClamp = 3.5e6f;

	/**
	 * Multiplies the slip that was clipped to the friction limit; 1 keeps it exactly at the limit.
	 */
	float m_fDynamicFrictionCoeff = 1.0f;

	/**
	 * Set each step when the lowest wheel bottom is below the module water level.
	 */
	boolean m_bInWater = false;
	float m_fLastInterval = 0.0f;

	/**
	 * Averages of the two front wheels' forward and absolute sideways horizontal velocity, for
	 * particle effects.
	 */
	public float m_fCarBodyVelocityAlong = 0.0f;
	public float m_fCarBodyVelocityPerp = 0.0f;
		
	//---------AI input--------------

	float m_fInputFwd = 0;
	float m_fInputBwd = 0;
	/**
	 * Signed steering: negative from TurnLeft, positive from TurnRight, zero when released.
	 */
	float m_fInputTurn = 0;
	/**
	 * Half-width of the steering factor range: SetSteering maps [0, 1] onto [0.7, 1.3].
	 */
	static float m_fMaxSteeringDevVal = 0.3f;

    /**
     * Multiplies the wheel turning speed of non-analog steering in CalculateTurn; 1 is neutral.
     */
    private float m_fSteering = 1.0f;
	//plus minus interval for gears
    static float m_fMaxGearRatioCoeff = 0.2f;

	/**
	 * True when HandBrake was given a value above 0.5; it changes GetWheelPower, the braking path
	 * and the wheel force loop.
	 */
	boolean m_bInputHandBrake = false;
	boolean m_bInputNitro = false;

	/**
	 * Both side flags are kept so releasing one side falls back to full lock on the other side if
	 * it is still held.
	 */
	boolean m_bInputTurnLeft = false;
	boolean m_bInputTurnRight = false;

	/**
	 * Normalized front wheel turn in [-1, 1]; only the network owner writes it in CalculateTurn,
	 * others keep the value they received.
	 */
	protected float m_fCurrentFrontWheelTurn = 0;			//used for steering

	/**
	 * Ring buffer of the last five engine RPM samples; m_iCurrRPMTabPos points at the newest one.
	 */
	float[] m_afEngineRPM = new float[5];
	int m_iCurrRPMTabPos = 0;	
	
	/**
	 * Smoothed RPM moves 20% of the way toward the buffer maximum each step: from 3000 with a
	 * maximum of 4000 it becomes 3000 + 1000 x 0.2 = 3200.
	 */
	float m_fCurrentRPMSmooth = 0;
	float m_fPreviousRPMSmooth = 0;
	
	float _RPM_INTERP_COEFF = 0.2f;		
				
	//if AI driver presses no keys (and car as such has its brakes pads on), we set this thing to true
	boolean m_bAutoBrake = false;
	/**
	 * Forces braking in OnODEPreStep and makes Accelerate, Brake and BrakeAI ignore input.
	 */
	boolean m_bStopCar = false;
    
    /**
     * Per-wheel load from OnODEPostUpdate, clamped to [2e4, 1.5e8]; CalculateTractionSpeed divides
     * it by m_fWeightTransferDiv, so a load of 5e5 leaves friction unchanged.
     */
    float[] m_afWeightTransferForces = new float[4];
    
    float m_fWeightTransferClampMax = 1.5e8f;
    float m_fWeightTransferClampMin = 2e4f;
    float m_fWeightTransferDiv = 0.5e6f;
    
    /**
     * Weights the forward acceleration term in OnODEPostUpdate; at 0 the load comes only from
     * joint feedback.
     */
    float m_fWeightTransferCoeff = 0.0f;

	/**
	 * Fraction of drive sent to wheels 0 and 1, the rest going to wheels 2 and 3; 0 drives only 2
	 * and 3, 1 only 0 and 1, values strictly between drive both (IsAWD).
	 */
	protected float m_fPowerTransfer = 0.5f;
	
	/**
	 * Scale the lateral friction limit by the wheel body's absolute forward speed, one curve for
	 * loose and one for tarmac.
	 */
	public Curve m_curveSlipBySpeedLooseModifier = null;
	public Curve m_curveSlipBySpeedTarmacModifier = null;

	/**
	 * Passed to the SurfaceDescription tire coefficient lookups in CalculateTractionSpeed and
	 * CalculateTurn.
	 */
	float m_fFrictionModifier = 1.0f;

	float m_fBrakesEfficiency = 1.0f;

	/**
	 * -1 and 0 also set the axle deviation in SetDifferType; other values are only stored and
	 * saved.
	 */
	int m_iDifferType = -1;

	/**
	 * Caps for input values: Accelerate, Brake and the turn methods clamp their argument to these
	 * before storing it.
	 */
	float m_fAccelMaxVal = 1.0f;
	float m_fBrakeMaxVal = 1.0f;
	float m_fTurnLeftMaxVal = 1.0f;
	float m_fTurnRightMaxVal = 1.0f;
	
	//to model diff resistance as function of driven wheel rpm value difference
	//it is a difference of rpms on left and right hand side of diff
	Curve m_curveTireResistanceLat = null;
	
	/**
	 * Position at the end of the last UpdateDistances; the next call adds the distance from it.
	 */
	Vector m_vLastCarPos = new Vector();
	/**
	 * Body velocity stored by UpdateDistances; CalcTheoreticalWeightTransferForce subtracts it
	 * from the current velocity to get the change over a step.
	 */
	Vector m_vLastLinVel = new Vector();
	
	/**
	 * Running totals of distance driven, split by whether wheel 0 is on tarmac, with braking-only
	 * versions counted while IsBraking holds.
	 */
	private float m_fDistOnTarmac = 0.0f;
	private float m_fDistOnNonTarmac = 0.0f;
	private float m_fDistBrakingOnTarmac = 0.0f;
	private float m_fDistBrakingOnNonTarmac = 0.0f;

	/**
	 * Per-wheel slid distance from GetSlideValue, split by each wheel's own surface.
	 */
	private float[] m_fDistSlidingOnTarmac = new float[4];
	private float[] m_fDistSlidingOnNonTarmac = new float[4];

	/**
	 * Snapshots taken by UpdateLastDist; the Get*Diff methods return what was added since then.
	 */
	private float m_fLastDistOnTarmac = 0.0f;
	private float m_fLastDistOnNonTarmac = 0.0f;
	private float m_fLastDistBrakingOnTarmac = 0.0f;
	private float m_fLastDistBrakingOnNonTarmac = 0.0f;
	private float[] m_fLastDistSlidingOnTarmac = new float[4];
	private float[] m_fLastDistSlidingOnNonTarmac = new float[4];

	float GetDistOnTarmac()
	{
		return m_fDistOnTarmac;
	}

	float GetDistOnNonTarmac()
	{
		return m_fDistOnNonTarmac;
	}

	/**
	 * Wheel X shift from spacers; with the wide fender added the total is 1.5 + 5 = 6.5.
	 */
	static float _SPACERS_VALUE = 1.5f;
	/**
	 * Scales loads down to a drawable length for the debug force vectors.
	 */
	static float _WEIGHT_TRANSFER_RENDER_MUL = 0.0003f;

	/**
	 * State kept per wheel by InterpolateResistance.
	 */
	float[] m_afDifferentialResistances = new float[4];

	/**
	 * Below this absolute wheel forward speed rolling resistance has a constant magnitude; above
	 * it the force grows linearly with the surface coefficient.
	 */
	float _ROLLING_RESISTANCE_MIN_SPEED = 1100.0f;

	/**
	 * Smoothed per-wheel slip velocities; OnODEPreStep turns them into the forces applied to each
	 * wheel.
	 */
	private Vector[] m_avRelativeWheelsSpeed = {new Vector(), new Vector(), new Vector(), new Vector()};
	/**
	 * Weight of the newest value in SetRelativeWheelsSpeed: 0.5 averages the previous smoothed
	 * vector and the latest one equally.
	 */
	private float m_fRelativeWheelsSpeedCoeff = 0.5f;

	/**
	 * Enables the steering assist in CalculateTurn for digital steering.
	 */
	boolean m_bDigitalSteeringHelper = true;
	/**
	 * Enables the arcade curves, yaw acceleration limit and yaw control of ModifyCarTurnSpeed.
	 */
	boolean m_bPhysicsArcade = false;

	/**
	 * Assist curves: the time curves are read at seconds since the last turn press, the speed
	 * curves at front wheel speed in km/h.
	 */
	Curve m_curveDigitalTurningHelpSpeedCoeffTarmac = null;
	Curve m_curveDigitalTurningHelpSpeedCoeffLoose = null;
	Curve m_curveDigitalTurningHelpTimeLoose = null;
	Curve m_curveDigitalTurningHelpTimeTarmac = null;

	/**
	 * Set while the car is at or below 1 km/h during the acceleration test; the 0-100 timer starts
	 * only after this, once the car moves again.
	 */
	boolean m_bHasStopped = false;

	/**
	 * Read at body speed to scale the yaw added per step in arcade steering.
	 */
	Curve curveArcadeTurnSpeedModifier = null;

	/**
	 * Previous turn inputs; TurnLeft and TurnRight compare against them to find when the input
	 * moves back toward center.
	 */
	float _fPrevTurnRight = 0.0f;
	float _fPrevTurnLeft = 0.0f;

	/**
	 * When true, ModifyCarTurnSpeed only decays the yaw rate instead of adding to it.
	 */
	boolean m_bDontAddAngSpeed = false;

	/**
	 * Distance on tarmac since the last UpdateLastDist; the other *Diff methods work the same way.
	 */
	float GetDistOnTarmacDiff()
	{
		float fDist = m_fDistOnTarmac - m_fLastDistOnTarmac;

		return fDist;
	}

	float GetDistOnNonTarmacDiff()
	{
		float fDist = m_fDistOnNonTarmac - m_fLastDistOnNonTarmac;

		return fDist;
	}

	float GetBrakesDistOnNonTarmacDiff()
	{
		float fDist = m_fDistBrakingOnNonTarmac - m_fLastDistBrakingOnNonTarmac;

		return fDist;
	}

	float GetBrakesDistOnTarmacDiff()
	{
		float fDist = m_fDistBrakingOnTarmac - m_fLastDistBrakingOnTarmac;

		return fDist;
	}

	/**
	 * The wheel index must be 0 to 3, the size of the sliding arrays.
	 */
	float GetSlideDistOnTarmacDiff(int wheel)
	{
		float fDist = m_fDistSlidingOnTarmac[wheel] - m_fLastDistSlidingOnTarmac[wheel];

		return fDist;
	}

	float GetSlideDistOnNonTarmacDiff(int wheel)
	{
		float fDist = m_fDistSlidingOnNonTarmac[wheel] - m_fLastDistSlidingOnNonTarmac[wheel];

		return fDist;
	}

	/**
	 * Snapshots every total, so the *Diff methods start again from zero; SGUpdate calls it after
	 * loading.
	 */
	void UpdateLastDist()
	{
		m_fLastDistOnTarmac = m_fDistOnTarmac;
		m_fLastDistOnNonTarmac = m_fDistOnNonTarmac;
		m_fLastDistBrakingOnNonTarmac = m_fDistBrakingOnNonTarmac;
		m_fLastDistBrakingOnTarmac = m_fDistBrakingOnTarmac;

		for(int wheel=0;wheel<4;wheel++)
		{
			m_fLastDistSlidingOnNonTarmac[wheel] = m_fDistSlidingOnNonTarmac[wheel];
			m_fLastDistSlidingOnTarmac[wheel] = m_fDistSlidingOnTarmac[wheel];
		}
	}

	/**
	 * Acceleration test state: m_bMeasuringAccel runs between leaving a standstill and reaching
	 * 100 km/h, timed from m_fLastAccelPress.
	 */
	boolean m_bTestAccel = false;
	boolean m_bMeasuringAccel = false;
	float m_fLastAccelPress = -1;
	float m_fAccelMeasured = -1;
	boolean m_bTestBrake = false;
	/**
	 * Position recorded at each brake press while the brake test is on; set back to null once the
	 * stopping distance is taken.
	 */
	Vector m_vLastBrakePressPos = null;
	float m_fBrakeMeasured = -1;

	boolean m_bShowTerrainType = false;
	
	/**
	 * Restores per-run drivetrain and wheel state after the base class reset; m_Engine, m_Gearbox
	 * and every entry of m_aPhysicsWheels must already exist.
	 */
	void ResetCarParameters()
	{
		super.ResetCarParameters();
		
		m_fAvgWheelVelocity = 0;
		
		m_Engine.Reset();

		// reset wheel stats
		for(int i = 0; i < m_aPhysicsWheels.length; i++)
			m_aPhysicsWheels[i].Reset();

		ResetRelativeWheelsSpeedArray();
		
		m_Gearbox.Reset();

		// Copies the newest RPM sample into every other slot, so GetSmoothRPMValue's maximum
		// cannot return an older peak.
		for(int i = 0; i < m_afEngineRPM.length; i++)
		if(i != m_iCurrRPMTabPos)
			m_afEngineRPM[i] = m_afEngineRPM[m_iCurrRPMTabPos];
		
		// Both smoothed values go to 0, so the smoothed RPM rises again from zero.
		m_fPreviousRPMSmooth = 0;
		m_fCurrentRPMSmooth = 0;

		// Forces the exhaust to be looked up again the next time nitro is used.
		m_cExhaust = null;
	}
	
	WV_Vehicle()
	{	
		super();
	}
	 
	/**
	 * Profiler handles shared by all instances; the nP11 == 0 check registers them only once.
	 */
	static int nP11 = 0;
	static int nP12 = 0;
	static int nP13 = 0;
	static int nP14 = 0;
	static int nP15 = 0;
	static int nP16 = 0;
	static int nP17 = 0;
	
	static float fP11 = 0;		
	static float fP12 = 0;		
	static float fP13 = 0;		
	static float fP14 = 0;		
	static float fP15 = 0;		
	static float fP16 = 0;		
	static float fP17 = 0;		
    
	
	/**
	 * Order matters: the engine and gearbox are created before CreateCurves, which hands curves to
	 * both, and ResetCarParameters runs after super.Init because it resets the engine, gearbox and
	 * wheels.
	 */
	public void Init()
	{
 		TestAccel(RallyGame.GetGameLogic().IsCurrentRaceATestDrive());
 		
		UpdateTractionControlFromSettings();

		if(nP11 == 0)
		{
			nP11 = ProfileAdd("car_load", "p1");		
			nP12 = ProfileAdd("car_load", "p2");		
			nP13 = ProfileAdd("car_load", "p3");		
			nP14 = ProfileAdd("car_load", "p4");		
			nP15 = ProfileAdd("car_load", "p5");		
			nP16 = ProfileAdd("car_load", "p6");		
			nP17 = ProfileAdd("car_load", "p7");		
		}
			    
		ProfileBegin(nP11);

		SetName("Car");
		
		m_Engine = (WV_Engine)CreateObject("WV_Engine");
		// Gives the engine a reference back to this car.
		m_Engine.m_cCar = this;
 	
		m_Gearbox = (WV_GearboxAndClutch)CreateObject("WV_GearboxAndClutch");
		
		// Binds the gearbox to this car before any gear logic runs.
		m_Gearbox.SetCar(this);
	    
		fP11 = ProfileEnd(nP11);
		
		ProfileBegin(nP12);
		CreateCurves();
		fP12 = ProfileEnd(nP12);
		
		ProfileBegin(nP13);				
		// Base initialization runs after the curves and drivetrain objects exist.
		super.Init();
		fP13 = ProfileEnd(nP13);
		
		ProfileBegin(nP14);				
		// Resets state and registers input once everything it touches has been created.
		ResetCarParameters();

		RegisterKeyRequest();

		fP14 = ProfileEnd(nP14);
	}

	/**
	 * Copies the current player's traction control setting; SetDragTractionControl can later turn
	 * it off regardless.
	 */
	void UpdateTractionControlFromSettings()
	{
		m_bTractionControllSystem = RallyGame.ms_CurrentPlayer.GetSettings(false).bTractionControl;
	}

	public void SetDragTractionControl()
	{
		m_bTractionControllSystem = false;
	}

	void UpdateSteeringNonlinearity(float fValue)
	{
		m_fNonLinearityCoeff = fValue;
	}

	/**
	 * Deletes the engine and gearbox after the base cleanup and nulls the fields, so a second call
	 * skips them.
	 */
	void OnDestroy()
	{
		super.OnDestroy();

		if(m_Engine != null)
		{
			m_Engine.delete();
			m_Engine = null;
		}

		if(m_Gearbox != null)
		{
			m_Gearbox.delete();
			m_Gearbox = null;
		}
	}

	WV_Engine GetEngine()
	{
		return m_Engine;
	}

	/**
	 * Stores the type and, for -1 or 0, sets the same maximum deviation on both axles.
	 */
	void SetDifferType(int iDifferType)
	{
		m_iDifferType = iDifferType;

		if(iDifferType == -1)
		{
			SetMaxAxleDifferentialRatioDev(_NO_DIFFER_VAL);
		}else if(iDifferType == 0)
		{
			SetMaxAxleDifferentialRatioDev(_MAX_DIFFER_VAL);
		}
	}

	/**
	 * After the base mesh loads, adjusts object and collision flags, the physics update interval,
	 * cube map ranges, lighting and blob map size.
	 */
	void LoadCarMesh()
	{
		super.LoadCarMesh();		
		SetFlag(589826);
		ClearFlag(100);
		SetUnImportanceFactor(0.0f);

		ClearCollFlags(524288);

		SetMaxPhysicsUpdateInterval(10.0f);

		SetCubeMapRanges(10000.0f, 6000.0f);
		SetLighting(true);
		SetBlobMapSize(165.0f);
	}


  // индексы для SetDifferCurve: тип кривой, тип покрытия, дифференциал
  int _DIFFER_ACCEL = 0;
  /**
   * First index of m_aDifferCurves: which input a curve is read at; the four values must stay
   * below _DIFFER_INPUTS.
   */
  int _DIFFER_TURNING = 1;
  int _DIFFER_SLIDE = 2;
  int _DIFFER_SPEED = 3;
  /**
   * Second index: surface group, chosen in CalculateTorqueOnWheels from wheel 0's surface.
   */
  int _DIFFER_TARMAC = 0;
  int _DIFFER_LOOSE = 1;
  /**
   * Third index: CalculateTorqueOnWheels uses its axle loop index directly, 0 for wheels 0 and 1
   * and 1 for wheels 2 and 3, and _DIFFER_CENTER for the central differential.
   */
  int _DIFFER_FRONT = 0;
  int _DIFFER_REAR = 1;
  int _DIFFER_CENTER = 2;

  /**
   * Loads every curve by name and binds them to the engine, gearbox, differentials and the static
   * SurfaceDescription tables; returns without changes when there is no CurveManager. Also called
   * from SetPhysicsArcade and SGUpdate.
   */
  void CreateCurves() {
    CurveManager cman = CurveManager.GetInstance();
    if (null == cman)
      return;

    m_curveTorqueNormal = cman.GetCurve("car_engine_torque_normal");
    m_curveTorqueSport = cman.GetCurve("car_engine_torque_sport");
    m_curveTorqueCoeff = cman.GetCurve("car_engine_torque_coeff");
    m_curveEngineResistanceCoeff = cman.GetCurve("engine_resistance_coeff");


    m_curveMaxTurnAngleTarmac = cman.GetCurve("car_max_turn_angle_tarmac");
    m_curveMaxTurnAngleLoose = cman.GetCurve("car_max_turn_angle_loose");

    m_curveTireTurnSpeedTarmac = cman.GetCurve("car_turn_speed_tarmac");
    m_curveTireTurnSpeedLoose = cman.GetCurve("car_turn_speed_loose");
    m_curveWheelTurnRatio = cman.GetCurve("wheel_turn_ratio");

    m_curveTurnSpeedKeyPressTimeTarmac = cman.GetCurve("tarmac_car_turn_speed_key");   // скорость руления для стрелок
    m_curveTurnSpeedKeyPressTimeLoose2WD = cman.GetCurve("loose_car_turn_speed_key_2WD");    // скорость руления для задне-приводной платформы
    m_curveTurnSpeedKeyPressTimeLoose4WD = cman.GetCurve("loose_car_turn_speed_key_4WD");    // скорость руления для полноприводной платформы
    m_curveBrakeStrengthKeyPressTime = cman.GetCurve("car_brake_strength_key");        // сила торможения со временем удержания клавиши

    m_curveSlipRatioLatByLongModifierLoose = cman.GetCurve("loose_slip_ratio_lat_by_long_modifier");
    m_curveSlipRatioLongByLatModifierLoose = cman.GetCurve("loose_slip_ratio_long_by_lat_modifier");

    m_curveSlopeSlip = cman.GetCurve("slope_slip");

    // Loads the tarmac cross-slip modifiers and fills the lateral slip tables before the
    // longitudinal ones below.
    SetCurves();

    // Every surface first gets the loose curve, so a surface not listed below still has one.
    for (int i = 0; i < SurfaceDescription.m_aSlipRatioLongCurve.length; i++) {
      SurfaceDescription.SetSlipRatioLongCurve(i, cman.GetCurve("loose_slip_ratio_long"));
    }

    // Surface ids 1-4, 16-19 and 30-33 then get the tarmac curve; SetCurves uses the same set for
    // the lateral table.
    SurfaceDescription.SetSlipRatioLongCurve(1, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(2, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(3, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(4, cman.GetCurve("tarmac_slip_ratio_long"));

    SurfaceDescription.SetSlipRatioLongCurve(16, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(17, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(18, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(19, cman.GetCurve("tarmac_slip_ratio_long"));

    SurfaceDescription.SetSlipRatioLongCurve(30, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(31, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(32, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(33, cman.GetCurve("tarmac_slip_ratio_long"));
    m_curveTireResistanceLat = cman.GetCurve("tire_resistance_lat");

    m_curveSlipBySpeedLooseModifier = cman.GetCurve("loose_slip_by_speed_modifier");
    // тормоза
    m_curveBrakeStrength = cman.GetCurve("brake_strength");

    // Requires m_Engine to exist; this is why Init creates the engine before calling CreateCurves.
    m_Engine.SetTorqueCurves(m_curveTorqueNormal, m_curveTorqueSport, m_curveTorqueCoeff);
    m_Engine.SetEngineResistanceCurve(m_curveEngineResistanceCoeff);
    m_Engine.SetTurboCurves(cman.GetCurve("engine_max_pressure_curve"), cman.GetCurve("engine_pressure_increase_curve"));

    // установка кривых дифференциалов
    Curve accelLooseCurve = cman.GetCurve("differ_accel_loose");
    Curve accelTarmacCurve = cman.GetCurve("differ_accel_tarmac");
    Curve speedCurve = cman.GetCurve("differ_speed");
    Curve turnCurve = cman.GetCurve("differ_turning");
    Curve slideCurve = cman.GetCurve("differ_slide");

    // Tarmac gets all four input curves for each differential; loose gets only accel and turning,
    // so loose slide and speed slots keep their earlier value, null at first, which
    // GetDifferCurveValue reads as a neutral 1.0.
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_FRONT, accelTarmacCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_REAR, accelTarmacCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_CENTER, accelTarmacCurve);

    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_FRONT, speedCurve);
    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_REAR, speedCurve);
    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_CENTER, speedCurve);

    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_FRONT, slideCurve);
    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_REAR, slideCurve);
    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_CENTER, slideCurve);

    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_FRONT, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_REAR, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_CENTER, turnCurve);

    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_FRONT, accelLooseCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_REAR, accelLooseCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_CENTER, accelLooseCurve);

    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_FRONT, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_REAR, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_CENTER, turnCurve);

    // скорости руления
    m_curveDigitalTurningHelpTimeLoose = cman.GetCurve("digital_turning_help_time_loose");
    m_curveDigitalTurningHelpTimeTarmac = cman.GetCurve("digital_turning_help_time_tarmac");
    m_curveDigitalTurningHelpSpeedCoeffLoose = cman.GetCurve("digital_turning_help_speed_coeff_loose");
    m_curveDigitalTurningHelpSpeedCoeffTarmac = cman.GetCurve("digital_turning_help_speed_coeff_tarmac");

    // сопротивление воздуха
    m_curveAirResistance = cman.GetCurve("air_resistance");

    // время переключения на первую передачу
    Curve curveChangeToFirstTime = cman.GetCurve("change_to_first_gear_time");
    // The gearbox times the change into first gear from this curve.
    m_Gearbox.SetChangeToFirstGearTimeCurve(curveChangeToFirstTime);

    curveArcadeTurnSpeedModifier = cman.GetCurve("arcade_turn_speed_modifier");

    // кривая нагрузки на двигатель
    m_Engine.SetLoadCurve(cman.GetCurve("engine_load_curve"));

    // Runs last so the arcade versions overwrite the tarmac tables and modifiers loaded above.
    SetCurvesArcade();
  }

  /**
   * Loads the tarmac cross-slip modifiers and the lateral slip table; it runs from CreateCurves
   * after the manager null check.
   */
  void SetCurves() {
    CurveManager cman = CurveManager.GetInstance();

    m_curveSlipRatioLatByLongModifierTarmac = cman.GetCurve("tarmac_slip_ratio_lat_by_long_modifier");
    m_curveSlipRatioLongByLatModifierTarmac = cman.GetCurve("tarmac_slip_ratio_long_by_lat_modifier");

    // Same scheme as the longitudinal table: loose everywhere, then tarmac on the listed surface
    // ids.
    for (int i = 0; i < SurfaceDescription.m_aSlipRatioLatCurve.length; i++) {
      SurfaceDescription.SetSlipRatioLatCurve(i, cman.GetCurve("loose_slip_ratio_lat"));
    }

    SurfaceDescription.SetSlipRatioLatCurve(1, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(2, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(3, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(4, cman.GetCurve("tarmac_slip_ratio_lat"));

    SurfaceDescription.SetSlipRatioLatCurve(16, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(17, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(18, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(19, cman.GetCurve("tarmac_slip_ratio_lat"));

    SurfaceDescription.SetSlipRatioLatCurve(30, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(31, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(32, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(33, cman.GetCurve("tarmac_slip_ratio_lat"));

    m_curveSlipBySpeedTarmacModifier = cman.GetCurve("tarmac_slip_by_speed_modifier");
  }

  /**
   * In arcade mode, replaces the tarmac modifiers and both slip tables on the tarmac surface ids
   * with arcade curves. The tables are static, so this changes them for every vehicle; turning
   * arcade off takes another CreateCurves, which SetPhysicsArcade does.
   */
  void SetCurvesArcade() {
    CurveManager cman = CurveManager.GetInstance();
    if (null == cman)
      return;

    if (!m_bPhysicsArcade)
      return;
    m_curveSlipRatioLatByLongModifierTarmac = cman.GetCurve("tarmac_slip_ratio_lat_by_long_modifier_arcade");
    m_curveSlipRatioLongByLatModifierTarmac = cman.GetCurve("tarmac_slip_ratio_long_by_lat_modifier_arcade");

    SurfaceDescription.SetSlipRatioLatCurve(1, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(2, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(3, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(4, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLatCurve(16, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(17, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(18, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(19, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLatCurve(30, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(31, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(32, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(33, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(1, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(2, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(3, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(4, cman.GetCurve("tarmac_slip_ratio_long_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(16, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(17, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(18, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(19, cman.GetCurve("tarmac_slip_ratio_long_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(30, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(31, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(32, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(33, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
  }

    Vector l_vUpLHWV = new Vector();

  /**
   * Writes the wheel body's velocity minus its part along the car up vector. Trace with v =
   * (3,4,0), up = (0,1,0): up x (v.up) = (0,4,0), minus v = (-3,0,0), negated = (3,0,0). Also
   * overwrites m_vrLinVel; a null result returns without work.
   */
  void GetLinearHorizontalWheelVelocity(Vector vResult, int wheel) {
    if (null == vResult)
      return;

    // Reads the wheel body's velocity into the shared m_vrLinVel.
    ODE_BodyGetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrLinVel);
    Vector vUp = GetUpVectorVolatile();
    float fDot = m_vrLinVel.Dot(vUp);
    vResult.Set(vUp);
    vResult.Mul(fDot);
    vResult.Sub(m_vrLinVel);
    // After Set, Mul and Sub the vector is (v.up)up - v; negating gives v - (v.up)up.
    vResult.Negate();
  }

  /**
   * Called every pre-step before UpdateWheelsOnGround; its body is empty.
   */
  void UpdateWheelsSurface() {

  }

  /**
   * When true, OnODEPreStep returns right after the base class step and the profiler start.
   */
  boolean m_bJAVACarPhysicsDisabled = false;

  private Vector l_vPosOPS = new Vector();
    private Vector l_vForceOPS = new Vector();
  boolean bOptimizationTest = true;

    /**
     * Scratch values for OnODEPreStep kept as fields; they hold whatever the previous step left
     * until reassigned.
     */
    float fAirResistanceForce;
    float fLinVelocity;
    float fTorque;
    float fTransmissionMul;
    float fPowerTransfer;

    boolean bBraking;
    boolean bWheelIsBraking;
    boolean bNonEngineBraking;
    float fLong;

  int g_iFrameCounter = 0;

    private int m_iProfileOnODEPreStep = 0;
  private static final Vector sm_vrWheelPos = new Vector();
  private static final Vector sm_vrSpeedDir = new Vector();
  private final Vector m_vrForce = new Vector();
  private final Vector m_vrMinWheelPos = new Vector();
    private final Vector m_vrWheelPos = new Vector();

  /**
   * Engine power captured on the first pre-step; -1 means not captured yet.
   */
  float m_fBasePower = -1.0F;
  /**
   * Game time of the previous pre-step, refreshed every step so the nitro drain counts only held
   * time.
   */
  float m_fLastNitroTime = -1.0F;
								// exhaust to act on nitro

	private final Vector							m_vrWheelSpeed = new Vector();

	/**
	 * Runs once per physics step before ODE integrates; see the class overview for the order of
	 * stages.
	 */
	void OnODEPreStep(float fInterval)
	{
		// Road glue ends up 40 on every step whatever the contact state; CalculateTractionSpeed
		// uses it to press each wheel's relative velocity into the ground.
		if (m_bAllWheelsOnGround) {
			m_fRoadGlue = 40.0f;
		} else {
			m_fRoadGlue = 40.0f;
		}

		// Base step first; everything below depends on the ODE bodies it updates.
		super.OnODEPreStep(fInterval);
		
		if (m_iProfileOnODEPreStep == 0) {
			m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "WV_Vehicle");
		}
		
		ProfileBegin(m_iProfileOnODEPreStep);

		// No ODE bodies yet, so nothing below can read or push them.
		if (!IsODECreated()) {
			ProfileEnd(m_iProfileOnODEPreStep);
			return;
		}

		if (m_bJAVACarPhysicsDisabled) {
			ProfileEnd(m_iProfileOnODEPreStep);
			return;
		}

		// Stored once; the negative start value marks it as unset.
		if (m_fBasePower < 0.0f) {
			m_fBasePower = m_Engine.GetPower();
		}

		// if replay mode - then enable nitro
		if (RallyGame.s_cCurrentRace != null &&
			RallyGame.s_cCurrentRace.GetDriver(0) != null &&
			RallyGame.s_cCurrentRace.GetDriver(0).GetCar() != null &&
			RallyGame.s_cCurrentRace.GetDriver(0).GetCar().IsPlayingReplay()) {
			// Refills nitro when player 0's car is playing a replay, so replayed nitro presses
			// always have fuel.
			m_fNitroLevel = 1.0f;
		}

		// Nitro needs the input, an engine that supports it and fuel left.
		if (m_bInputNitro && m_Engine.m_bNitro && m_fNitroLevel > 0.0f) {
			GetEngine().m_bNitroPressed = true;

			// The first pass only finds the exhaust, the last matching part winning; its nitro
			// flag is set from the next step on.
			if (m_cExhaust == null) {
				for (int i = 0; i < GetDriver().GetCar().m_aInstalledParts.size(); i++) {
					if (GetDriver().GetCar().m_aInstalledParts.get(i) instanceof Exhaust) {
						m_cExhaust = (Exhaust)GetDriver().GetCar().m_aInstalledParts.get(i);
					}
				}
			} else {
				m_cExhaust.m_bNitro = true;
			}

			// Drains time since the last step divided by 5: a 0.02 s step takes 0.004, so a full
			// level of 1 lasts 5 s of holding.
			float fTime = GetTime() - m_fLastNitroTime;
			fTorque *= 10.0f;
			m_fNitroLevel -= fTime / 5.0f;

			m_fLastNitroTime = GetTime();
		} else {
			GetEngine().m_bNitroPressed = false;
			if (m_cExhaust != null) {
				m_cExhaust.m_bNitro = false;
			}
			// Refreshing the time while nitro is off keeps the first held step from draining the
			// whole off period.
			m_fLastNitroTime = GetTime();
		}
		// Contact, steering and throttle are set first because the wheel loop and torque code read
		// the wheel directions and engine throttle they produce.
		UpdateWheelsSurface();
		UpdateWheelsOnGround();
		ApplyTurn(fInterval);
		CalculateThrottle();

		// update physics wheel parameters before calculating forces on them
	
		for (int wheel = 0; wheel < 4; wheel++) {
			// Caches each wheel's horizontal velocity and forward speed for the rolling-resistance
			// code, and clears the debug force vectors.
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
		// Torque comes first so engine and wheel speeds are current; CalculateVelocityForFXs
		// refreshes m_fAvgWheelVelocity and CalculateTractionSpeed builds the smoothed slip
		// vectors the wheel loop turns into forces.
		CalculateVelocityForFXs();;
		CalculateTractionSpeed();

		// applies braking to cars wheels...
		bBraking = IsBraking() || m_bAutoBrake || m_bStopCar;
		// Braking counts the pedal, the gear-0 auto-brake and StopCar alike.
		CalculateBraking(bBraking);
		
		// One ODE time for every short-ramp contact check in this step.
		float fOdeTime = ODE_GetCurrentTime();

		// adding forces to wheels on the ground
		boolean bWheelOnGround;
		
		// Wheel forces are skipped while the car leans more than about 75 degrees (see
		// LyingOnSide).
		if (!LyingOnSide()) {
			for (int wheel = 0; wheel < 4; wheel++) 
			{
				// A smoothed slip of exactly zero, as right after a reset, adds no force.
				if (!GetRelativeWheelSpeed(wheel).IsEqual(Vector.Zero)) {
					// During short ramp contact the shorter contact flag decides if the wheel
					// counts as grounded.
					if (m_aPhysicsWheels[wheel].IsShortRampContactTime(fOdeTime)) {
						bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelShortOnGround;
					} else {
						bWheelOnGround = m_aPhysicsWheels[wheel].m_bWheelOnGround;
					}

					if (bWheelOnGround) {
						AddSurfaceBumpForceToWheel(wheel);
						
						// Force = smoothed slip x 300 / interval; a slip of 10 with a 0.01 s step
						// gives 300000.
						m_vrForce.Set(GetRelativeWheelSpeed(wheel));
						m_vrForce.Mul(300.0f / fInterval);

						// add force to side forces on the wheel
						ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, l_vPosOPS);

						// The wheel-direction part of the force becomes a torque: x 0.01 x radius
						// x 0.01 x clutch, so 300000 with radius 30 and clutch 1 gives 900.
						fTorque = m_vrForce.Dot(m_aPhysicsWheels[wheel].m_vWheelDir);

						fTorque *= 0.01f;
						fTorque *= m_aPhysicsWheels[wheel].GetRadius();	// from cm to m
						fTorque *= 0.01f;
						fTorque *= m_Gearbox.GetClutch();
						
						// With a gear engaged the torque is divided by axle ratio x gear ratio x
						// clutch; the clutch factor above then cancels, so 900 with ratios 4 and 2
						// gives 112.5.
						if (m_Gearbox.GetGearTransportRatio() != 0.0f) {
							fTransmissionMul = m_Gearbox.GetAxisTransportRatio() * m_Gearbox.GetGearTransportRatio() * m_Gearbox.GetClutch();
							if (fTransmissionMul != 0.0f) {
								fTorque /= fTransmissionMul;
							} else { // FIXME: wheel is not producing track force - maybe traction should be fixed?
								// A zero total ratio leaves no torque to pass to the engine.
								fTorque = 0.0f;
							}
						}

						// if this wheel has power transfer - apply engine torque
						// transfer
						this.fPowerTransfer = GetWheelPower(wheel);
						// A driven wheel, with gear and clutch engaged, feeds its torque back to
						// the engine, except a negative torque while braking.
						if (m_Gearbox.GetGearTransportRatio() != 0.0f && this.fPowerTransfer > 0.0f && m_Gearbox.GetClutch() != 0.0f) {
							if (!bBraking ||
								(bBraking && fTorque > 0.0f))
								m_Engine.AddTractionTorque(fTorque);
						} else {
							// This wheel brakes if the handbrake is on and it is a rear wheel
							// (index above 1), or the pedal brakes and it has a nonzero brake
							// share.
							bWheelIsBraking = m_bInputHandBrake && wheel > 1 || bBraking && GetWheelBrakePower(wheel) > 0.0f;
							// if this wheel is not braked - apply force to the body as well
							if (!bWheelIsBraking) {
								// The owner sets a free wheel's rolling speed to the ground speed
								// along its direction.
								if (bNetIsOwner) {
									GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, wheel);
									m_aPhysicsWheels[wheel].SetCurrVelocity(m_vrWheelSpeed.Dot(m_aPhysicsWheels[wheel].m_vWheelDir));
								}

								// Removes the undriven share of the longitudinal force: with power
								// 0 all of it goes and only the lateral part stays, with 0.5 half
								// goes.
								fLong = m_aPhysicsWheels[wheel].m_vWheelDir.Dot(m_vrForce) * (1.0f - this.fPowerTransfer);
								m_vrForce.Sub(m_aPhysicsWheels[wheel].m_vWheelDir.MulStatic(fLong));
							}
						}
						// non-powered wheel while braking - pass its torque to the engine

						bNonEngineBraking = IsNonEngineBrakingSet() && bBraking;
						// An undriven wheel in gear passes its full torque magnitude to the engine
						// under non-engine braking, or 30% with the handbrake.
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
						
						// The debug view splits the force into a lateral part, along the wheel
						// direction turned 90 degrees about car up, and a longitudinal part, both
						// scaled by 0.0005, plus the wheel load.
						if (m_bRenderForcesAdvanced) {
							// normal forces 
							sm_vrWheelPos.Zero();
							ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, sm_vrWheelPos);
							m_avRenderedForceLocalPos[wheel].Set(l_vPosOPS.SubStatic(sm_vrWheelPos));

							// lateral forces
							m_avAddRenderedForce[wheel][0].Set(m_aPhysicsWheels[wheel].m_vWheelDir);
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
							// Without the detailed view, only the whole force scaled by 0.0005 is
							// drawn.
							ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, sm_vrWheelPos);
							m_avRenderedForceLocalPos[wheel].Set(l_vPosOPS.SubStatic(sm_vrWheelPos));
							m_avRenderedForce[wheel].Set(m_vrForce);
							m_avRenderedForce[wheel].Mul(0.0005f);
						}
					}
				}
			}
		}
	
		// Air drag applies above a body speed of 1, opposite to the velocity, with its magnitude
		// from the curve.
		sm_vrSpeedDir.Zero();
		ODE_BodyGetLinearVel(m_iCarMainBody, sm_vrSpeedDir);
		fLinVelocity = sm_vrSpeedDir.Len();
		if (fLinVelocity > 1.0f) {
			sm_vrSpeedDir.Normalize();
			fAirResistanceForce =
				m_curveAirResistance.Eval(fLinVelocity, 0);
			l_vForceOPS.Set(sm_vrSpeedDir);
			l_vForceOPS.Mul(-fAirResistanceForce);
			ODE_BodyAddForce(m_iCarMainBody, l_vForceOPS);
		}
		// A water level of -1 means this module has no water.
		float fWaterY = GetModule().GetWaterLevel();
		if (fWaterY != -1) {
			// Finds the lowest wheel bottom: each wheel center minus its radius along world up,
			// keeping the smallest Y.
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

			// Depth is water level minus lowest wheel bottom; OnWater gets it before the drag is
			// applied.
			if (m_vrMinWheelPos.fY < fWaterY) {
				m_bInWater = true;
				OnWater(fWaterY - m_vrMinWheelPos.fY);
				ODE_BodyGetLinearVel(m_iCarMainBody, sm_vrSpeedDir);
				fLinVelocity = sm_vrSpeedDir.Len();
				if (fLinVelocity > 1.0f) {
					sm_vrSpeedDir.Mul(1.0f / fLinVelocity);
					// Divides by the speed already computed instead of calling Normalize, then
					// drags with coeff x v squared x depth squared.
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
			// Rolling resistance per wheel along its direction: below 1100 a constant with the
			// sign of the speed, above it that constant plus the excess speed times the surface
			// coefficient; neutral gear uses its own constant.
			float fRollingResistanceForce;
			float fWheelSpeed;
			float fRollingCoeff;
			for (int wheel = 0; wheel < 4; wheel++) {
				fRollingCoeff = SurfaceDescription.GetSurfaceRollingCoeff(m_aPhysicsWheels[wheel].m_iWheelSurface);
				fWheelSpeed = m_aPhysicsWheels[wheel].m_vWheelLinearVelocity.Dot(m_aPhysicsWheels[wheel].m_vWheelDir);
				fRollingResistanceForce = 0.0f;
				// Example above the limit: forward speed 2100 with coefficient 0.5 gives the
				// constant plus 1000 x 0.5 = 500.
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

				// Only grounded wheels add it, pushed onto the main body against the wheel
				// direction.
				if (bWheelOnGround) {
					l_vForceOPS.Set(m_aPhysicsWheels[wheel].m_vWheelDir);
					l_vForceOPS.Mul(-fRollingResistanceForce);
					ODE_BodyAddForce(m_iCarMainBody, l_vForceOPS);
				}
			}
		}
		// RPM table calculations
		m_iCurrRPMTabPos++;
		// Advances the five-slot ring: after index 4 it wraps to 0.
		if (m_iCurrRPMTabPos >= m_afEngineRPM.length) {
			m_iCurrRPMTabPos = 0;
		}
		m_afEngineRPM[m_iCurrRPMTabPos] = m_Engine.GetRPM();
		m_fPreviousRPMSmooth = m_fCurrentRPMSmooth;
		// Exponential smoothing toward the buffer maximum from GetSmoothRPMValue (see the field
		// comment for a trace).
		m_fCurrentRPMSmooth = m_fPreviousRPMSmooth + (GetSmoothRPMValue() - m_fPreviousRPMSmooth) * _RPM_INTERP_COEFF;
		// manual or automatic gearbox can try shift gears...

		if (bNetIsOwner) {
			// Only the network owner lets the gearbox choose gears.
			m_Gearbox.CalculateCurrentGear(this);
		}

		// This function calculates engine inertia from each wheel and sums the
		// values
		if (m_Gearbox.GetGearTransportRatio() != 0.0f) {
			// Reflects driven wheel inertia to the engine: sum x clutch / axle ratio / gear ratio,
			// taken as an absolute value for negative ratios; two wheels of 1.5 with ratios 4 and
			// 2 give 3 / 8 = 0.375.
			float fInertia = 0.0f;
			for (int wheel = 0; wheel < 4; wheel++) {
				float fPowerTransfer = GetWheelPower(wheel);
				if (fPowerTransfer > 0.0f) {
					float wheelInertia = m_aPhysicsWheels[wheel].GetInertia();
					fInertia += wheelInertia;
				}
			}
			m_Engine.SetWheelsInertia(Math.abs(
				fInertia * m_Gearbox.GetClutch() / m_Gearbox.GetAxisTransportRatio() / m_Gearbox.GetGearTransportRatio()));
		} else {
			m_Engine.SetWheelsInertia(0.0f);
		}

		// if car is in gear 0 and is not sliding (btw shouldnt be sliding)
		// then force brake to be pressed
		if (m_Gearbox.GetGear() == 0) {
			// In gear 0 a manual gearbox auto-brakes only below body speed 200, an automatic
			// always; in any other gear auto-brake is off.
			if (m_Gearbox.IsManual()) {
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

		// bOnSide: wheels 0 and 2 agree, 1 and 3 agree, but 0 and 1 differ, so one side rests on
		// the ground. bOnFrontOrRearWheels: the pair 0-1 differs from the pair 2-3.
		boolean bOnSide = false;
		boolean bOnFrontOrRearWheels = false;
		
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

		// Non-owners get a doubled threshold, so replicated cars switch to static friction more
		// easily.
		float fStaticFrictionThresholdMod = 1.0f;
		if (!bNetIsOwner) {
			fStaticFrictionThresholdMod = 2.0f;
		}

		// Static friction needs all four wheels down, not one axle only, with both average speeds
		// within the threshold; resting on a side always selects it.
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

		// Acceleration test: at or below 1 km/h the timer clears; it starts when the car moves
		// again and stops updating at 100 km/h, keeping the last time.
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
				// Subtracts the current position from the stored press position, then divides the
				// length by 100; nulling it makes the next press record afresh.
				m_vLastBrakePressPos.Sub(GetPositionVectorVolatile());
				// should be in meters
				m_fBrakeMeasured = m_vLastBrakePressPos.Len() / 100.0f;

				m_vLastBrakePressPos = null; // reset after measuring
			}

			// The brake test shows the last measured value every step.
			Tools.ShowInfoBottom(new StringBuffer().append("m_fBrakeMeasured:").append(m_fBrakeMeasured).toString(), GetModule());
		}

		if (m_bShowTerrainType) {
			Tools.ShowInfoBottom(new StringBuffer().append("Terrain under wheels:").append(SurfaceDescription.GetSurfaceName(m_aPhysicsWheels[0].m_iWheelSurface)).toString(), GetModule());
		}

		UpdateDistances();

		// Arcade yaw control works only with the car not airborne.
		if (!m_bInAir) {
			ModifyCarTurnSpeed();
		}

		ModifyMaxRotationSpeed();
		// Engine load table size grows with speed band: under 100 km/h 1, under 200 2, under 300
		// 3, else 4; 150 km/h gives 2.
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



  private final Vector m_vrLinVel1 = new Vector(0,0,0);
  private final Vector m_vrLinVel2 = new Vector(0,0,0);

  //==================================================================================
  // Angular retarder
  //==================================================================================
  
  Vector vLastAngVel=new Vector();
  /**
   * -1 means no earlier sample, so the first call only records time and yaw rate.
   */
  float fLastAngVelTime=-1;
  /**
   * Yaw acceleration limit in degrees per second squared; ModifyMaxRotationSpeed picks the sim or
   * arcade value (both 50 here).
   */
  float fMaxAngAccel=50;
  float fMaxAngAccelSim=50;
  float fMaxAngAccelArcade=50;
  
  /**
   * Arcade-only limit on yaw acceleration on tarmac. It differences the world Y angular velocity
   * in degrees between calls; above the limit it sets the yaw rate to the previous rate plus or
   * minus limit x dt. Example: 10 then 12 deg/s over 0.01 s is 200 > 50, so the rate becomes 10.5
   * deg/s.
   */
  void ModifyCarTurnAccel()
  {
    if(!m_bPhysicsArcade)
      return;

    
    // Loose only when neither front wheel is on tarmac; then no limit is applied.
    boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);
    if(bOnLoose)
      return;

    
    if(m_iCarMainBody==0)return;
    float fTime=ODE_GetCurrentTime();
    float fTimeDiff=fTime-fLastAngVelTime;
    float fLastYAngVel=vLastAngVel.fY;
    // The result is kept in degrees, so the next call's previous value is in degrees too.
    ODE_BodyGetAngularVel(m_iCarMainBody, vLastAngVel);
    vLastAngVel.Mul(57.295776f); // conver to degress (* 180/PI)
    float fAccel=(vLastAngVel.fY - fLastYAngVel) / fTimeDiff;
    
    float fAngleModifiedValue=0;
    if(fLastAngVelTime!=-1 && Math.abs(fAccel)>fMaxAngAccel)
    {
      m_vrCarUp.Set(GetUpVectorVolatile());
      
      if(fAccel<0) // Car is torning left
      {
  	// The new rate is converted back to radians with PI/180 before going to ODE.
  	SetAngularVelocity(m_vrCarUp, (fLastYAngVel-fMaxAngAccel*fTimeDiff)*0.017453294f);
  	fAngleModifiedValue=vLastAngVel.fY- (fLastYAngVel-fMaxAngAccel*fTimeDiff);
      }
      else
      {
  	// right turn
  	
  	SetAngularVelocity(m_vrCarUp, (fLastYAngVel+fMaxAngAccel*fTimeDiff)*0.017453294f);
  	fAngleModifiedValue=vLastAngVel.fY- (fLastYAngVel+fMaxAngAccel*fTimeDiff);
  	
      }
      
    }
    // The time is stored whether or not a clamp happened.
    fLastAngVelTime=fTime;
   
    
    
  }

  
  /**
   * Angular absorber back to 0; linear absorber 0.1 is used only near upside down (see
   * ModifyMaxRotationSpeed).
   */
  void RestoreAngularAbsorber()
  {
    ODE_SetAngularAbsorber(0);
  }
  void ApplyLinearAbsorber()
  {
    ODE_SetLinearAbsorber(0.1f);
  }
  void RestoreLinearAbsorber()
  {
    ODE_SetLinearAbsorber(0.000f);
  }

  
  private final Vector m_vrYAxis = new Vector();
  private final Vector m_vrDelta = new Vector();
  private final Vector m_vrAngSpeed = new Vector();
  private final Vector m_vrCarUp = new Vector();
  private final Vector m_vrCarUpWorld = new Vector();
  private final Vector m_vrCarAt = new Vector();
  private final Vector m_vrCarLeft = new Vector();
  /**
   * Weight kept of the current up vector per call; 0.9 blends in 10% of world up.
   */
  float _AIR_STABILIZATOR_VAL=0.9f;

  // while airborne, pull the car's up vector towards world up
  void AirStabilisator()
  {
    // Example: up (0.6, 0.8, 0) becomes (0.54, 0.72, 0) + (0, 0.1, 0) = (0.54, 0.82, 0), then
    // normalized; forward and position are kept.
    m_vrYAxis.Set(0, 1, 0);
    m_vrCarUp.Set(GetUpVectorVolatile());
    m_vrCarAt.Set(GetForwardVectorVolatile());
    // Only when the car's up points above the horizon; an inverted car is left alone.
    float dot=m_vrYAxis.Dot(m_vrCarUp);
    if(dot>0)
    {
      m_vrCarUp.Mul(_AIR_STABILIZATOR_VAL);
      m_vrYAxis.Mul(1-_AIR_STABILIZATOR_VAL);
      m_vrCarUp.Add(m_vrYAxis);
      m_vrCarUp.Normalize();
      FromUpForwardPos(m_vrCarUp, m_vrCarAt, GetPositionVectorVolatile());
    }
    // Optional yaw damping: each call multiplies the Y angular velocity by 0.95.
    if(m_bRotationAirStabilisator)
    {
      ODE_BodyGetAngularVel(m_iCarMainBody, vTempAngVel);
      vTempAngVel.fY*=m_fRotationStabilisator;
      ODE_BodySetAngularVel(m_iCarMainBody, vTempAngVel);
    }
  }

  /**
   * Static scratch shared by every instance.
   */
  static Vector vTempAngVel=new Vector();
  float m_fRotationStabilisator=0.95f;
  boolean m_bRotationAirStabilisator=false;

  /**
   * Picks the angular velocity cap and yaw acceleration limit from attitude and contact; ODE is
   * told only when the cap changes (SetMaxAngularVelocity).
   */
  void ModifyMaxRotationSpeed()
  {
    float fNewRotationSpeed=m_fCurrAngularVelocity;
    float fMinDot=0.7f;
    float fODETime=ODE_GetCurrentTime();
    float dot=GetUpVectorVolatile().fY;

    // upright with all wheels on the ground
    if(dot>fMinDot && m_nWheelsOnGround>3)
    {
      // Upright (up.Y above 0.7) with all four wheels down: ground cap, arcade limit, contact time
      // refreshed, angular absorber off.
      fNewRotationSpeed=m_fMaxAngularVelocityOnGround;
      m_fLastWheelsOnGroundTime=fODETime;
      fMaxAngAccel=fMaxAngAccelArcade;
      RestoreAngularAbsorber();
    }

    if(m_nWheelsOnGround<=3)
    {
      // Fully airborne: stabilize each call, and after more than 0.003 s without contact switch to
      // the airborne cap.
      if(m_nWheelsOnGround==0)
      {
	AirStabilisator();
	if(m_fLastWheelsOnGroundTime!=-1 && fODETime-m_fLastWheelsOnGroundTime>0.003f)
	{
	  fNewRotationSpeed=m_fMaxAngularVelocityOverGround;
	  fMaxAngAccel=fMaxAngAccelSim;
	}
      }
      else
	m_fLastWheelsOnGroundTime=fODETime;
    }
    else
      if(dot<=fMinDot)
      {
	// Four wheels down but tilted past the threshold also uses the airborne cap.
	fNewRotationSpeed=m_fMaxAngularVelocityOverGround;
	fMaxAngAccel=fMaxAngAccelSim;
	m_fLastWheelsOnGroundTime=fODETime;
      }

    // Below up.Y of -0.97 (nearly upside down) the linear absorber is set to 0.1, else 0.
    SetMaxAngularVelocity(fNewRotationSpeed);

    // nearly upside down
    if(dot<-0.97f)
      ApplyLinearAbsorber();
    else
      RestoreLinearAbsorber();
  }


  /**
   * Arcade steering: per step yaw changes by turn speed x input x curve(speed); with no input it
   * decays by the return coefficient, and the clamp limits yaw rate.
   */
  float m_fArcadeTurnSpeed=-0.06f;
  float m_fArcadeReturnSpeedCoeff=0.92f;
  
  float m_fArcadeClampAngVelocity=1.2f;
   
  boolean bClampAngVelocity=true;
  /**
   * Arcade yaw control with both front wheels down. No input (under 0.05) or m_bDontAddAngSpeed
   * decays the yaw rate, 1.0 becoming 0.92; otherwise it adds -0.06 x input x curve, so input 1
   * with curve 1 subtracts 0.06.
   */
  void ModifyCarTurnSpeed()
  {
    if(!m_bPhysicsArcade)
      return;
    
    ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
    float fLinVel=m_vrLinVel.Len();

    if(m_aPhysicsWheels[0].m_bWheelOnGround && m_aPhysicsWheels[1].m_bWheelOnGround)
    {
      // Reverse gear uses -0.5, so yaw added in reverse is halved and flipped.
      float fAngularVelocityMult=1;
      if(m_Gearbox!=null && m_Gearbox.GetGear() == WV_GearboxAndClutch._BACKWARD_GEAR)
	fAngularVelocityMult=-0.5f; // slow down backwards
      
      float fNewAngularVelocity=0;  
      if(Math.abs(m_fInputTurn)<0.05f || m_bDontAddAngSpeed)
      {
	fNewAngularVelocity = GetAngularVelocity(GetUpVectorVolatile())*m_fArcadeReturnSpeedCoeff;    
      }
      else
      {
	fNewAngularVelocity = GetAngularVelocity(GetUpVectorVolatile()) + (m_fArcadeTurnSpeed*m_fInputTurn)* curveArcadeTurnSpeedModifier.Eval(fLinVel, 0)*fAngularVelocityMult;
      }

      boolean bDigitalSteering = !IsTurningLeftAnalog() && !IsTurningRightAnalog();
      boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

      // Clamp to +/-1.2 only for analog steering on tarmac with no handbrake.
      if(bClampAngVelocity && !bDigitalSteering && !bOnLoose && !m_bInputHandBrake)
      {
	if(fNewAngularVelocity>m_fArcadeClampAngVelocity)
	  fNewAngularVelocity=m_fArcadeClampAngVelocity;
	else if(fNewAngularVelocity<-m_fArcadeClampAngVelocity)
	  fNewAngularVelocity=-m_fArcadeClampAngVelocity;
      }

      SetAngularVelocity(GetUpVectorVolatile(), fNewAngularVelocity);
    }
  }
  
  
  /**
   * 0.2588 is cos 75 degrees, so a lean of more than about 75 degrees from vertical counts as
   * lying on a side.
   */
  boolean LyingOnSide()
  {
    if(Vector.Up.Dot(GetUpVectorVolatile())<0.2588f)
      return true;
    return false;
  }
  

  /**
   * Bumps need forward speed above 700; m_fBumpForceCoeff scales every bump force.
   */
  float fRandomSurfaceBumpMinLinVel=700;
  float m_fBumpForceCoeff=400f;
  
  /**
   * Random vertical kicks from surface bumpiness. Each step fires with chance frame distance /
   * bump distance, or always if the step covers more than one bump distance; force is random in
   * [0.5, 1] x height x 650 x 400, so height 1 gives 130000 to 260000 along the body up.
   */
  void AddSurfaceBumpForceToWheel(int iIndex)
  {
    // The determinism test skips this because it draws random numbers.
    if(RallyGame.sb_DeterminismTest)return;

    if(!m_aPhysicsWheels[iIndex].m_vWheelGroundContactPos.IsZero())
    {
      // A negative bump distance or height turns bumps off for that surface.
      float fDistance=SurfaceDescription.GetSurfaceBumpDistance(m_aPhysicsWheels[iIndex].m_iWheelSurface);
      if(fDistance<0)return;
      float fHeight=SurfaceDescription.GetSurfaceBumpHeight(m_aPhysicsWheels[iIndex].m_iWheelSurface);
      if(fHeight<0)return;
      
      ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
      ODE_BodyGetForwardVector(m_iCarMainBody, m_vrLinVel1);
      ODE_BodyGetUpVector(m_iCarMainBody, m_vrLinVel2);
      
      float fLinVel=Math.abs(m_vrLinVel.Dot(m_vrLinVel1));
 
      float fFrameDistance=fLinVel*ODE_GetStepSize();


      
      if(fLinVel>fRandomSurfaceBumpMinLinVel)
      {
	if(fFrameDistance>fDistance || GameObject.RandomFloat(0, fDistance)<fFrameDistance)
	{
	  // add power to vehicle
	  float fMaxHeight=fHeight*650f;
	  float fForce=GameObject.RandomFloat(fMaxHeight*0.5f, fMaxHeight);
	  fForce*=m_fBumpForceCoeff; // global

	  ODE_BodyAddForce(m_aPhysicsWheels[iIndex].m_iWheelBody, m_vrLinVel2.MulStatic(fForce));
	}
      }
      
    }
  }
  /**
   * Returns the sum of the four longitudinal slide values without dividing; ApplyTractionControl
   * compares that sum with m_fMaxSlip.
   */
  float GetAvgWheelsSlideLong()
  {
    float fAvgWheelSlideLong=0;
    for(int i =0 ; i<4; i++)
    {
      fAvgWheelSlideLong+=m_aPhysicsWheels[i].m_fWheelSlideAlong;
    }
    return fAvgWheelSlideLong;
  }
  

  /**
   * Plain mean of the four wheel radii.
   */
  float GetAvgWheelRadius()
  {
    float fAvgWheelRadius = 0;
    for(int i = 0; i<4; i++)
      fAvgWheelRadius += m_aPhysicsWheels[i].GetRadius();
    fAvgWheelRadius /= 4;
    return fAvgWheelRadius;
  }




  /**
   * Applies pedal and handbrake by reducing angular speeds: through the engine when a gear is
   * engaged, and directly on each wheel not driven through the drivetrain.
   */
  void CalculateBraking(boolean bBrake)
  {
    if(bBrake || m_bInputHandBrake)
    {

      float fBrakePower=0;
      float fHandBrakePower=0;
      float fInputBrake=0;  
      if(bBrake)
      {
	// Pedal power = max torque x strength x efficiency, 1 x 1.25 x 1 = 1.25 with defaults.
	fBrakePower = m_fBrakeMaxTorque*m_fBrakeStrength * m_fBrakesEfficiency;
	// The braking pedal: manual uses the back input; automatic uses back in forward gears and
	// forward otherwise.
	if(m_Gearbox.IsManual())
	{
	  fInputBrake=m_fInputBwd;
	}
	else
	  if(m_Gearbox.IsForwardGear())
	  {
	    fInputBrake=m_fInputBwd;
	  }
	  else
	  {
	    fInputBrake=m_fInputFwd;
	  }


	// Pedal and key-hold curves apply only to driver braking; auto-brake and StopCar brake at full
	// power.
	if(!m_bAutoBrake && !m_bStopCar)
	{
	  fBrakePower*=m_curveBrakeStrength.Eval(fInputBrake, 0);
	  if(m_fLastBrakePressTime!=-1 && !IsBrakeAnalog())
	    fBrakePower*=m_curveBrakeStrengthKeyPressTime.Eval(ODE_GetCurrentTime()-m_fLastBrakePressTime, 0);
	}
      }
    
      // Handbrake power uses the handbrake torque and the extra factor of 10.
      if(m_bInputHandBrake)
	fHandBrakePower = m_fHandBrakeMaxTorque*m_fBrakeStrength * m_fBrakesEfficiency * 10f;


      // engine
      if(m_Gearbox.GetGearTransportRatio()!=0)
      {
	// transfer on engine
	float fFinalBrakePower=fBrakePower;
	// With a gear engaged, braking lowers engine speed; the factor depends on exact power transfer
	// values.
	float fFinalHandBrakePower=fHandBrakePower;

	  
	// Front share exactly 1: pedal x balance x 2, handbrake dropped; exactly 0: pedal x (1 -
	// balance) x 2; exactly 0.5: pedal x balance x 2; other values stay unscaled.
	if(GetPowerTransfer() == 1)  // RWD
	{
	  fFinalBrakePower*=m_fBrakeBalance*2;
	  fFinalHandBrakePower=0;
	}
	else
	{
	  if(GetPowerTransfer() == 0) // FWD
	  {
	    fFinalBrakePower*=(1 - m_fBrakeBalance)*2;
	  }
	  else
	  {
	    if(GetPowerTransfer() == 0.5f) // 4WD
	    {
	      fFinalBrakePower*=m_fBrakeBalance*2;
	    }
	  }
	}
      
	// With front share 0, the handbrake replaces the pedal value if stronger.
	if(GetPowerTransfer() == 0 && fFinalHandBrakePower > fFinalBrakePower)  // FWD
	  fFinalBrakePower=fFinalHandBrakePower;
	  
	  
	fFinalBrakePower*=m_Gearbox.GetClutch();

	// Engine speed drop = power x clutch x axle ratio x |gear ratio|; 1.25 with ratios 4 and 2 is
	// 10.
	float fEngineSpeedChange = fFinalBrakePower*m_Gearbox.GetAxisTransportRatio()*Math.abs(m_Gearbox.GetGearTransportRatio());

	float fNewEngineSpeed=(m_Engine.GetAngSpeed() - fEngineSpeedChange);
	m_Engine.SetAngSpeed(fNewEngineSpeed);


	// The engine recomputes its speed unless the handbrake or non-engine braking is active.
	boolean bNonEngineBraking=(IsNonEngineBrakingSet() && bBrake);
	if(!m_bInputHandBrake && !bNonEngineBraking)
	  m_Engine.CalculateNewAngleSpeed(false);



      }


      // wheels betwen themselfs
      for(int i=0; i<4; i++)
      {
	// Direct braking only for wheels not driven through the drivetrain: zero drive share, neutral,
	// or clutch at 0.
	float fPowerTransfer=GetWheelPower(i);
	if(fPowerTransfer==0 || m_Gearbox.GetGearTransportRatio()==0 || m_Gearbox.GetClutch()==0) // torque only on brake waheels
	{
	  float fFinalBrakePower=fBrakePower;
	  float fFinalHandBrakePower=fHandBrakePower;
	  // Pedal power times this wheel's brake share; without pedal braking only the handbrake
	  // remains, and only on rear wheels if stronger.
	  if(bBrake)
	  {
	    fFinalBrakePower*=GetWheelBrakePower(i);
	  }
	  else
	  {
	    fFinalBrakePower=0;
	  }
    
	  // handbrake on back wheels
	  if(m_bInputHandBrake && i>1 && fFinalHandBrakePower>fFinalBrakePower)
	    fFinalBrakePower=fFinalHandBrakePower;
    
	  
    
    
	  // very important - limmit handbrake to wheel speed so we can still move backwards wheels instantly stop
	  float fWheelSpeed=Math.abs(m_aPhysicsWheels[i].GetAngSpeed());
	  // Caps the cut at the current angular speed so braking stops the wheel but never spins it
	  // backwards: speed -3 with power 25 becomes a cut of -3, leaving 0.
	  if(fFinalBrakePower>fWheelSpeed)
	    fFinalBrakePower=fWheelSpeed;
	    

	  fFinalBrakePower=m_aPhysicsWheels[i].GetAngSpeed()>0 ? fFinalBrakePower : -fFinalBrakePower;
	  m_aPhysicsWheels[i].SetAngSpeed(m_aPhysicsWheels[i].GetAngSpeed() - fFinalBrakePower);
	}
      }
    }
   
  }
  



  /**
   * Adds the distance moved since the last call to the tarmac or non-tarmac totals by wheel 0's
   * surface, plus per-wheel slide distance by each wheel's surface.
   */
  void UpdateDistances()
  {
   Vector vPos = GetPosition();
   float fDist = vPos.Distance(m_vLastCarPos);
   
   
    // add distance
   if(SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface))
   {
     m_fDistOnTarmac+=fDist;
     
     if(IsBraking())
       m_fDistBrakingOnTarmac+=fDist;
   }
   else
   {
     m_fDistOnNonTarmac+=fDist;
     
     if(IsBraking())
       m_fDistBrakingOnNonTarmac+=fDist;
   }
    
    for(int i=0;i<4; i++)
    {
      if(SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))
      {
	m_fDistSlidingOnTarmac[i]+=GetSlideValue(i);
      }
      else
      {
	m_fDistSlidingOnNonTarmac[i]+=GetSlideValue(i);
      }
    }

    // save last vals
    m_vLastCarPos.Set(vPos);
    // Stores the body velocity for CalcTheoreticalWeightTransferForce.
    ODE_BodyGetLinearVel(m_iCarMainBody, m_vLastLinVel);
  }

  
  
  
  /**
   * Turns the 0-100 km/h timing on or off; Init sets it from whether the race is a test drive.
   */
  void TestAccel(boolean bTest)
  {
    m_bTestAccel=bTest;
  }
  
  
  void TestBrake(boolean bTest)
  {
    m_bTestBrake=bTest;
  }
  
  
  void ShowTerrainType(boolean bShow)
  {
    m_bShowTerrainType=bShow;
  }
  

  /**
   * While set, braking is forced and Accelerate or Brake calls are ignored.
   */
  void StopCar(boolean bStop)
  {
    m_bStopCar=bStop;
  }

  
  /**
   * Signed throttle from the inputs and gear. Gear 0: manual gives forward, automatic gives
   * forward if it is at least back, else minus back (forward 0.2, back 0.6 gives -0.6). Reverse:
   * manual forward, automatic minus back. Forward gears give forward.
   */
  float GetCurrAcceleration()
  {
    if(m_Gearbox.GetCurrentGear()==0)
    {
      if(m_Gearbox.IsManual())
	return m_fInputFwd;
      
      if(m_fInputFwd >= m_fInputBwd)
	return m_fInputFwd;
      else
	return -m_fInputBwd;
    }
    
    if(m_Gearbox.GetCurrentGear()==-1) // back
    {
      if(m_Gearbox.IsManual())
	return m_fInputFwd;
      else
	return -m_fInputBwd;
    }
    else
      if(m_Gearbox.GetCurrentGear()>0)   // forward
	return m_fInputFwd;
      
    return 0;
  }



    /**
     * Moves an axle ratio toward the target by at most 0.03 per call, then clamps to 1 plus or
     * minus the axle deviation: 1.0 toward 1.2 gives 1.03, and deviation 0.3 keeps it in [0.7,
     * 1.3].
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
     * Same scheme for the central ratio, with deviation 0.2 giving [0.8, 1.2].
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
    float _MIN_DIFFER_VAL = (0.05f);

    /**
     * Maps mean absolute lateral slide of grounded wheels to a value: below 100 it is 0.3, from
     * 100 to 800 it falls linearly to 0.05, above that 0.05; with no wheel down 0.3. Slide 450
     * gives 0.3 - 350/700 x 0.25 = 0.175.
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
     * Per-wheel drive factor: axle = wheel / 2, odd wheels take 2 minus the axle ratio, and with
     * both axles driven the central ratio multiplies it, mirrored for the rear. Axle 0 at 1.1 and
     * central 0.9: wheel 0 gets 0.99, wheel 1 gets 0.9 x 0.9 = 0.81.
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


    /**
     * Largest ratio change per call for axle and central differentials.
     */
    float m_fAxleDifferentialSpeed = 0.03f; // unbalance change speed
    float m_fCentralDifferentialSpeed = 0.03f; // unbalance change speed
    /**
     * Ratio for wheels 0 and 2 of each axle; the other wheel of the pair uses 2 minus it, so the
     * pair's factors always sum to 2.
     */
    float[] m_afAxleDifferentialRatio = {1, 1}; // wheels {0,1} and wheels {2,3}
    /**
     * Per-axle limit for |ratio - 1|, set by SetMaxAxleDifferentialRatioDev.
     */
    float[]  m_afMaxAxleDifferentialRatioDev = { 1.0f, 1.00f }; // unbalance limiter
    /**
     * Values above 1 favor wheels 0 and 1 and values below 1 favor wheels 2 and 3, through the 2 -
     * ratio mirror in GetDifferentialRatio.
     */
    float m_fCentralDifferentialRatio = 1.0f; // front axle {0,1} against rear axle {2,3}
    float m_fMaxCentralDifferentialRatioDev = 0.2f;
    int _DIFFER_INPUTS = 4;
    int _DIFFER_SURFACES = 2;
    int _DIFFER_DIFFERS_NUM = 3; // differentials types

    /**
     * Indexed [input][surface][differential] with the _DIFFER_ constants; empty slots stay null.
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
     * A missing curve returns 1.0, a neutral factor in the products built by
     * CalculateTorqueOnWheels.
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
    /**
     * Updates axle and central differential ratios from wheel speed differences, runs the engine
     * (owner only), then drives each driven wheel toward engine speed through its ratio.
     */
    void CalculateTorqueOnWheels(float fInterval)
    {
        // DIFFERENTIAL CONTROL
        float[] afR = new float[2];

        float fMaxSlidingValue = 0.0f;

        // Largest absolute sideways speed of the rear wheels, read by the slide curves.
        for (int wheel = 2; wheel < 4; wheel++ ) {
            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, wheel);

            m_vrWheelPerpDir.Set(m_aPhysicsWheels[wheel].m_vWheelDir);

            GameObject.RotateVector(m_vrWheelPerpDir, 90.0f, GetUpVectorVolatile(), m_vrWheelPerpDir);
            m_vrWheelPerpDir.Normalize();

            final float fWheelSlide = Math.abs(m_vrWheelSpeed.Dot( m_vrWheelPerpDir));

            if (fWheelSlide > fMaxSlidingValue)
                fMaxSlidingValue = fWheelSlide;
        }

        // Surface group follows wheel 0 only.
        int iSurface = _DIFFER_LOOSE;
        if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface))
            iSurface = _DIFFER_TARMAC;

        float fCarSpeed = ( GetCurrentSpeedKMH() );
        float fAccel = Math.abs(GetCurrAcceleration());
        float fTurn = Math.abs(m_fInputTurn);

        // For each axle, scale = product of slide, speed, turning and accel curves; arg = (fR1 -
        // fR2) / |fR1 + fR2|; target = 1 - scale x arg, clamped to [0, 2]. Wheel 0 at 100 and
        // wheel 1 at 120 with scale 0.5: arg = 20/220 = 0.0909, target 0.9545.
        for (int i = 0; i < 2; i++)
        {
            float fScale = 1.0f;

            fScale *= GetDifferCurveValue(_DIFFER_SLIDE, iSurface, i, fMaxSlidingValue, i);
            fScale *= GetDifferCurveValue(_DIFFER_SPEED, iSurface, i, fCarSpeed, i);
            fScale *= GetDifferCurveValue(_DIFFER_TURNING, iSurface, i, fTurn, i);
            fScale *= GetDifferCurveValue(_DIFFER_ACCEL, iSurface, i, fAccel, i);

            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, i * 2);
            float fR2 = m_vrWheelSpeed.Dot(m_aPhysicsWheels[i * 2].m_vWheelDir);
            GetLinearHorizontalWheelVelocity(m_vrWheelSpeed, i * 2 + 1);
            float fR1 = m_vrWheelSpeed.Dot(m_aPhysicsWheels[i * 2 + 1].m_vWheelDir);

            final float fdR = fR1 - fR2;
            final float fRSum = Math.abs(fR1 + fR2);

            float fArg = 0.0f;
            // Near zero total speed the argument stays 0, aiming the ratio at 1.
            if (fRSum > 0.00001f) fArg = fdR / fRSum;

                float fA = 1.0f - fScale * fArg;

                if (fA < 0) fA = 0;
                if (fA > 2) fA = 2;

                GoForAxleDifferentialRatio(i, fA);

                // Mean forward speed of the axle, used by the central differential.
                afR[i] = (fR1 + fR2) * 0.5f;
        }

        // Central control runs only when both axles are driven.
        if (GetPowerTransfer() > 0 && GetPowerTransfer() < 1)	// only when both axles are driven
        { // CENTRAL DIFFERENTIAL CONTROL

            boolean bBraking = (IsBraking() || m_bAutoBrake || m_bStopCar);

            // While braking the central ratio goes straight to (1 - balance) x 2, with no rate
            // limit or clamp; balance 0.5 gives 1.0.
            if (bBraking)
            {
                // while braking, the central differential follows the brake balance
                m_fCentralDifferentialRatio = (1.0f - m_fBrakeBalance) * 2;
            }
            else
            {
                // Otherwise the same curve and ratio scheme as the axles, comparing rear to front
                // mean speed and using curve slot 3 for visualization.
                float fScale = 1.0f;

                fScale *= GetDifferCurveValue(_DIFFER_SLIDE, iSurface, _DIFFER_CENTER, fMaxSlidingValue, 3);
                fScale *= GetDifferCurveValue(_DIFFER_SPEED, iSurface, _DIFFER_CENTER, fCarSpeed, 3);
                fScale *= GetDifferCurveValue(_DIFFER_TURNING, iSurface, _DIFFER_CENTER, fTurn, 3);
                fScale *= GetDifferCurveValue(_DIFFER_ACCEL, iSurface, _DIFFER_CENTER, fAccel, 3);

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

        // Debug text for one differential; it casts this to CarInRace, so it needs that runtime
        // type.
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

        // Only the owner steps the engine; others use the engine state they received.
        if ( bNetIsOwner )	// only the owner updates the engine
            m_Engine.Update(fInterval);	// update engine

        // Desired wheel speed = engine speed / axle ratio / gear ratio x differential factor;
        // torque = (desired - actual) x inertia / interval x clutch. Engine 800, ratios 4 and 2,
        // factor 1.05 gives 105; a wheel at 100 with inertia 2 and 0.01 s gets 5 x 2 / 0.01 =
        // 1000.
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
                    // Only driven wheels get it; torque is reset to 0 after Update so it does not
                    // carry into the next step.
                    m_aPhysicsWheels[wheel].SetTorque(fTorque);
                    m_aPhysicsWheels[wheel].Update(fInterval);
                    m_aPhysicsWheels[wheel].SetTorque(0.0f);	// remove the applied torque
                    // before the next cycle
                }
            }
    }

    /**
     * Sets the same limit on both axles.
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

    /**
     * Debug: show one differential's state each step; the Show* methods pick which and turn this
     * on.
     */
    boolean m_bShowDifferentials = false;	// show differential type
    int m_iDifferToShow = 0;		// differential to show

    void ShowDifferFront() 	{ m_iDifferToShow = 0; m_bShowDifferentials = true; }
    void ShowDifferRear() 	{ m_iDifferToShow = 1; m_bShowDifferentials = true; }
    void ShowDifferCenter() { m_iDifferToShow = 2; m_bShowDifferentials = true; }

    /**
     * Drive share: wheels 0 and 1 get m_fPowerTransfer, 2 and 3 the rest. With the handbrake and
     * any front drive, wheels 0 and 1 get 1 and 2 and 3 get 0; 0.5 with handbrake gives front 1
     * and rear 0.
     */
    float GetWheelPower(int wheel)
    {
        float fPowerTransfer = ( wheel < 2 ? m_fPowerTransfer : 1 - m_fPowerTransfer );

        if (m_bInputHandBrake && GetPowerTransfer() != 0) {
            if( wheel > 1 ) fPowerTransfer = 0;
            else fPowerTransfer = 1;
        }
        return fPowerTransfer;
    }

    /**
     * Brake share: front 2 x balance, rear 2 x (1 - balance); balance 0.6 gives 1.2 and 0.8.
     */
    float GetWheelBrakePower(int wheel) {
        if( wheel < 2 ) return m_fBrakeBalance * 2;
        else return ( 1 - m_fBrakeBalance) * 2;
    }

    float m_fResistanceInterpolationSpeed = 100000.0f;
    float m_fResistanceInterpolationScale = 0.001f;

    /**
     * Blends 0.1% toward the new value, with the step capped at 100000: from 0 toward 1e6 it moves
     * to 1000.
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

    /**
     * Maps [0, 1] to 1 + (s - 0.5) x 2 x 0.25; 0.2 gives 0.85. Values outside the range are
     * ignored.
     */
    void SetBrakeStrength( float fBrakeStrength )
    {
        if( fBrakeStrength < 0.0f ) return;
        if( fBrakeStrength > 1.0f ) return;
        m_fBrakeStrength = 1.0f + (fBrakeStrength - 0.5f) * 2.0f * m_fBrakeMaxTorqueDev;
    }
    /**
     * Inverse of the setter, returning the [0, 1] setting.
     */
    float GetBrakeStrength() {
        return (m_fBrakeStrength-1.0f)/2.0f/m_fBrakeMaxTorqueDev+0.5f;
    }

    /**
     * Balance outside [0, 1] is ignored.
     */
    void SetBrakeBalance( float fBrakeBalance ) {
        if( fBrakeBalance < 0.0f ) return;
        if( fBrakeBalance > 1.0f ) return;
        m_fBrakeBalance = fBrakeBalance;
    }

    float GetBrakeBalance() { return m_fBrakeBalance; }

    /**
     * False without a gearbox. Automatic: back input while moving in neutral, back input in a
     * forward gear, or forward input in reverse. Manual: any back input.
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
     * Distance slid this step: if the wheel is down and either slide passes the surface effect
     * threshold, the slide magnitude times step size; slides 3 and 4 with a 0.01 s step give 0.05.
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

;

    /**
     * Speed factors for tyre types 20 and 21, scaling the wheel's rolling speed; the slip is later
     * divided by the same factor.
     */
    float m_fRimSpeedMod = 0.02f,
          m_fBrakeDiscSpeedMod = 0.04f;
    
    private final Vector m_vrWheelLinSpeed = new Vector();

    private final Vector m_vrSpeed = new Vector();
    private final Vector m_vrRelativeSpeed = new Vector();

    /**
     * For each grounded wheel, computes the slip between rolling and ground velocity, limits it by
     * friction built from surface curves, cross-slip, slope, speed, axle scales, tyre and surface
     * coefficients, boosts and load, and stores the result as the wheel's relative velocity.
     */
    void CalculateTractionSpeed() 
    {
    	m_fAvgWheelSpeed = 0.0f;

        for (int i = 0; i < 4; i++) 
        {
        	if (m_aPhysicsWheels[i].m_bWheelOnGround)
            {
                // slide on every wheel
            	Vector vWheelLong = m_aPhysicsWheels[i].m_vWheelDir; //forward vector of the tire, which is the vector perp to wheels axis        	
            	// Lateral axis is the wheel direction turned 90 degrees about car up.
            	Vector vWheelLat = GameObject.RotateVector(vWheelLong, 90.0f, GetUpVectorVolatile()); 
        		vWheelLat.Normalize();    	


                // map car speed to wheels speed
                GetLinearHorizontalWheelVelocity(m_vrSpeed, i);  
                // Horizontal speed magnitude is summed here and divided by the grounded count at
                // the end.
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

        		// The relative velocity (rolling minus ground) is projected onto the wheel's
        		// forward and sideways axes.
        		float fSpeedLenLong = m_vrRelativeSpeed.Len();        		
        		fSpeedLenLong = m_vrRelativeSpeed.Dot(vWheelLong);

        		float fSpeedLenLat = m_vrRelativeSpeed.Dot(vWheelLat); 
        		        		
        		// A damaged wheel's slide is divided by its factor: slip 1 on a rim (0.02) is
        		// stored as 50.
        		if (fDamagedWheelMod < 1.0f) 
        		{
        		    m_aPhysicsWheels[i].m_fWheelSlideAlong = fSpeedLenLong / fDamagedWheelMod;
        		    m_aPhysicsWheels[i].m_fWheelSlidePerp = fSpeedLenLat / fDamagedWheelMod;
        		}
        		else
        		{
        		    m_aPhysicsWheels[i].m_fWheelSlideAlong = fSpeedLenLong;
        		    m_aPhysicsWheels[i].m_fWheelSlidePerp = fSpeedLenLat;
        		}
        		
            		
        		float fFrictionLat, fFrictionLong;    		      		       		        		
        		// Base friction limits come from the wheel surface's slip curves, read at the
        		// absolute slip in each direction.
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


        		// Flat ground reads the slope curve at 0; the result scales both limits.
        		float fSlopeDot = Vector.Up.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal);
        		fSlopeDot = m_curveSlopeSlip.Eval(1 - fSlopeDot, i);
        		
        		
        		fFrictionLat *= fSlopeDot;
        		fFrictionLong *= fSlopeDot;
        		          		
        		// Each limit is scaled by the modifier read at the other direction's slip.
        		fFrictionLat *= fSlipRatioLatByLongModifier;
        		fFrictionLong *= fSlipRatioLongByLatModifier;
        		
        		
        		ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_vrWheelLinSpeed);

        		// The speed modifier is read at the wheel body's absolute forward speed and scales
        		// only the lateral limit.
        		if (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))		
        		    fFrictionLat *= m_curveSlipBySpeedTarmacModifier.Eval(Math.abs(m_aPhysicsWheels[i].m_vWheelDir.Dot(m_vrWheelLinSpeed)), i); 
                else        		
                    fFrictionLat *= m_curveSlipBySpeedLooseModifier.Eval(Math.abs(m_aPhysicsWheels[i].m_vWheelDir.Dot(m_vrWheelLinSpeed)), i); 

                // Load factor: a load of 1e6 over a divisor of 0.5e6 doubles both limits.
                float fWeightTransfer = m_afWeightTransferForces[i];
                fWeightTransfer /= m_fWeightTransferDiv;
              

                fFrictionLat *= i < 2 ? m_fSlideFrontScale : m_fSlideRearScale;
                fFrictionLong *= i < 2 ? m_fSlideFrontScale : m_fSlideRearScale;
        		
    		
        		//
        		// modify our cached longitudial & lateral friction coefficients by the surface coefficients
        		//
    		    int iWheelTyreType = m_aPhysicsWheels[i].GetTyreType();
    		    // Surface and tyre coefficients, with the friction modifier and arcade flag.
    		    fFrictionLat *= SurfaceDescription.GetTiresSlideSurfaceCoeffLat(m_aPhysicsWheels[i].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
    		    fFrictionLong *= SurfaceDescription.GetTiresSlideSurfaceCoeffLong(m_aPhysicsWheels[i].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
    		


    		    //
    		    // boost longitudinal friction for player while the tracer is in state 1
    		    //
    		    if (!(RallyGame.s_cCurrentRace instanceof RaceNet) && GetDriver().GetDriverInfo().IsHuman() && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(1))
    		    {
    		        // Longitudinal grip x 1.8 for a human driver outside network races while the
    		        // human car's tracer is in state 1.
    		        fFrictionLong *= 1.80f;
    		    }
    		

    		    //
    		    // boost wheel spin for player in nitro mode
    		    //
    		    if (!(RallyGame.s_cCurrentRace instanceof RaceNet) && GetDriver().GetDriverInfo().IsHuman() && GetEngine().m_bNitro && GetEngine().m_bNitroPressed)
    		    {
                    // Longitudinal grip x 3 for a human driver outside network races while nitro
                    // is active.
                    fFrictionLong *= 3.0f;
    		    }

        		

    			// Load is applied last, after every other factor.
    			fFrictionLat *= fWeightTransfer;
    			fFrictionLong *= fWeightTransfer;
        		

        		// Slip beyond the limit is cut to the limit with its sign, times the dynamic
        		// coefficient: 50 against 30 becomes 30.
        		if (Math.abs(fSpeedLenLat) > fFrictionLat) 
        		{
        			fSpeedLenLat = Tools.sign(fSpeedLenLat) * fFrictionLat * m_fDynamicFrictionCoeff;
        		}

				if (Math.abs(fSpeedLenLong) > fFrictionLong) 
        		{
					fSpeedLenLong = Tools.sign(fSpeedLenLong) * fFrictionLong * m_fDynamicFrictionCoeff;
        		}

        		// Rebuilds the relative velocity from the limited parts, removes its part along
        		// the contact normal, then adds road glue into the ground (40 units at the
        		// default).
        		m_vrTemp.Set(vWheelLong);
        		m_vrTemp.Set(vWheelLong);       // speed of wheel rolling             				
        		m_vrTemp.Mul(fSpeedLenLong); // forward slide speed
        		m_vrRelativeSpeed.Set(m_vrTemp);

				m_vrTemp.Set(vWheelLat);
        		m_vrTemp.Mul(fSpeedLenLat); // lateral speed
        		m_vrRelativeSpeed.Add(m_vrTemp);
        		        		
        		m_vrRelativeSpeed.Sub(m_aPhysicsWheels[i].m_vCarWheelNormal.MulStatic(m_vrRelativeSpeed.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal))); // remove speed along the wheel normal        		
        		m_vrRelativeSpeed.Add(m_aPhysicsWheels[i].m_vCarWheelNormal.MulStatic(-m_fRoadGlue)); // press onto the road        		

        		m_aPhysicsWheels[i].SetRelativeWheelVel(m_vrRelativeSpeed);
        		
            } 
            else
            {
            	// An airborne wheel has no slip.
            	m_aPhysicsWheels[i].SetRelativeWheelVel(0,0,0);
            }

        	// Every wheel, grounded or not, goes into the smoothed slip that OnODEPreStep applies.
        	SetRelativeWheelsSpeed(m_aPhysicsWheels[i].GetRelativeWheelVel(), i);
        }
        	
    	// No division when no wheel is down, so the speed stays 0.
    	if (m_nWheelsOnGround > 0) 
			m_fAvgWheelSpeed /= (float) m_nWheelsOnGround;
        
    }

	private final Vector m_vrTemp = new Vector();

	/**
	 * Exponential smoothing: new = old x (1 - coeff) + latest x coeff; old 10 and latest 20 give
	 * 15.
	 */
	private void SetRelativeWheelsSpeed(Vector vRelativeWheelVel, int iWheel) {
		m_vrTemp.Set(vRelativeWheelVel);
		m_vrTemp.Mul(m_fRelativeWheelsSpeedCoeff);
		m_avRelativeWheelsSpeed[iWheel].Mul(1.0f - m_fRelativeWheelsSpeedCoeff);		
		m_avRelativeWheelsSpeed[iWheel].Add(m_vrTemp);
	}
	
	/**
	 * Returns the stored vector itself; changing it changes the smoothed state.
	 */
	Vector GetRelativeWheelSpeed(int iWheel) {
		return m_avRelativeWheelsSpeed[iWheel];
	}
	
	/**
	 * Clears the smoothing so old slip adds no force after a reset.
	 */
	void ResetRelativeWheelsSpeedArray() {
		for (int i = 0; i < 4; ++i) {
			m_avRelativeWheelsSpeed[i].Set(0, 0, 0);
		}
	}	
	
    
	private final Vector m_vrWheelSpeedDir = new Vector();  
    /**
     * Computes effect velocities: front wheels' forward and absolute sideways speeds averaged,
     * each wheel's horizontal velocity split into parts along and across its direction, and the
     * mean rolling speed.
     */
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
            if (i < 2)
            {
                m_fCarBodyVelocityAlong += m_vrSpeed.Dot(GetForwardVectorVolatile());
                m_fCarBodyVelocityPerp += Math.abs(m_vrSpeed.Dot(GetLeftVectorVolatile()));
            }           
            
            float fWheelSpeed = m_vrSpeed.Len();
            // Near-zero speed leaves the wheel's previous split values in place.
            if (fWheelSpeed > 0.0001)
            {   
            	m_vrWheelSpeedDir.Set(m_vrSpeed);
            	m_vrWheelSpeedDir.Mul(1.0f / fWheelSpeed);
                
                // Vectors are created on first use.
                if (m_aPhysicsWheels[i].m_vWheelVelocityAlong == null)
                    m_aPhysicsWheels[i].m_vWheelVelocityAlong = new Vector();
                
                if (m_aPhysicsWheels[i].m_vWheelVelocityPerp == null)
                    m_aPhysicsWheels[i].m_vWheelVelocityPerp = new Vector();

                // Along part = wheel direction x (unit velocity . direction) x speed; the across
                // part is what remains.
                m_aPhysicsWheels[i].m_vWheelVelocityAlong.Set(m_aPhysicsWheels[i].m_vWheelDir.MulStatic(m_vrWheelSpeedDir.Dot(m_aPhysicsWheels[i].m_vWheelDir) * fWheelSpeed));                
                m_aPhysicsWheels[i].m_fWheelVelocityAlong = m_aPhysicsWheels[i].m_vWheelVelocityAlong.Len();

                m_aPhysicsWheels[i].m_vWheelVelocityPerp.Set(m_vrSpeed.SubStatic(m_aPhysicsWheels[i].m_vWheelVelocityAlong));
                m_aPhysicsWheels[i].m_fWheelVelocityPerp = m_aPhysicsWheels[i].m_vWheelVelocityPerp.Len();                
            }
        }
        
        // Two front wheels were summed, so x 0.5 gives their mean.
        m_fCarBodyVelocityAlong *= 0.5f;
        m_fCarBodyVelocityPerp *= 0.5f;  
        

        m_fAvgWheelVelocity = 0;
        for (i = 0; i < 4; i++) 
        {
            m_fAvgWheelVelocity += m_aPhysicsWheels[i].GetCurrVelocity();
        }       

        m_fAvgWheelVelocity *= 0.25f;  
    
    }
    
    
	/**
	 * Per-wheel joint feedback force; a wheel with no joint keeps its previous content.
	 */
	Vector[] m_aHingeFeedbackForce = 
	{
			new Vector(),
			new Vector(),
			new Vector(),
			new Vector()
	};

	private final Vector m_vrForceTemp2 = new Vector();

	/**
	 * Previous forward speed per wheel, for the acceleration term in OnODEPostUpdate.
	 */
	float[] m_afLastCarFwdSpeed = {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Multiplies speed changes and bounds the load change per call: 500000 x 0.02 = 10000.
	 */
	float _FRAME_TIME = 0.02f;
	float _MAX_WEIGHT_CHANGE_SPEED = 500000f;
	float fTmp1 = 100.f, fTmp2 = 0.1f;

	/**
	 * Above zero, loads on loose surfaces are squared and divided by this; 0 turns that off.
	 */
	float m_fWeightTransferSquareDiv = 0.00f;

	private int m_iProfileOnODEPostUpdate = 0;
	
	/**
	 * Updates per-wheel loads after each ODE step: feedback along the contact normal, minus
	 * acceleration x coeff for wheels 0 and 1 and plus it for 2 and 3, optional squaring on loose,
	 * clamp to [2e4, 1.5e8], then at most 10000 change per call; 50000 toward 80000 becomes 60000.
	 */
	void OnODEPostUpdate() {
		super.OnODEPostUpdate();

		if (m_iProfileOnODEPostUpdate == 0)
			m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "WV_Vehicle");

		ProfileBegin(m_iProfileOnODEPostUpdate);
		float fNewForce = 0;

		for (int i = 0; i < 4; i++) {
			Vector vForceTemp1 = m_aHingeFeedbackForce[i];
			// No joint means the last feedback is reused.
			if (m_aiHinge2Joint[i] != 0) {
				ODE_JointGetFeedbackForces(m_aiHinge2Joint[i], vForceTemp1, m_vrForceTemp2);
			}
			
			fNewForce = vForceTemp1.Dot(m_aPhysicsWheels[i].m_vCarWheelNormal);

			ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_vrWheelSpeed);

			// Forward speed change, scaled by the frame time, gives the acceleration term.
			float fSpeed = GetForwardVectorVolatile().Dot(m_vrWheelSpeed);
			float fForwardAccel = fSpeed - m_afLastCarFwdSpeed[i];
			fForwardAccel *= _FRAME_TIME; // meters/sec. / time
			
			m_afLastCarFwdSpeed[i] = fSpeed;

			if (i < 2)
			{
				fNewForce -= fForwardAccel * m_fWeightTransferCoeff;
			} 
			else
			{
				fNewForce += fForwardAccel * m_fWeightTransferCoeff;
			} 

			// Loose means neither front wheel is on tarmac.
			boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && 
							   !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

			{
				if (m_fWeightTransferSquareDiv > 0 && bOnLoose)
				{
					fNewForce *= fNewForce;
					fNewForce /= m_fWeightTransferSquareDiv;
				}
				
				if (fNewForce > m_fWeightTransferClampMax)
					fNewForce = m_fWeightTransferClampMax;

				if (fNewForce < m_fWeightTransferClampMin)
					fNewForce = m_fWeightTransferClampMin;

				float fDiff = fNewForce - m_afWeightTransferForces[i];
				
				if (fDiff > _MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME)
					fDiff = _MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME; 

				if (fDiff < -_MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME)
					fDiff = -_MAX_WEIGHT_CHANGE_SPEED * _FRAME_TIME; 

				m_afWeightTransferForces[i] += fDiff;
			}
		}

		ProfileEnd(m_iProfileOnODEPostUpdate);
	} 

	/**
	 * Passes straight to the gearbox.
	 */
	void SetCanChangeGear(boolean bCanChange) {
		m_Gearbox.SetCanChangeGear(bCanChange);
	}
    
	/**
	 * Debug estimate of static load plus longitudinal and lateral transfer for one wheel; only the
	 * render vector gets the result. i = 2 and 3 flip the forward axis, i = 1 and 3 flip the left
	 * axis.
	 */
	void CalcTheoreticalWeightTransferForce(int i) {
		
		Vector vZAxis = null, vXAxis = null;
		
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
			
			// F = velocity change since the last UpdateDistances along the axis x m_fWeight / step
			// size.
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
			
			// Lateral transfer uses half the weight per side and the track width.
			F = m_vrLinVel.SubStatic(m_vLastLinVel).Dot(vXAxis) * m_fWeight / ODE_GetStepSize();
			
			// d*W - F*(h/w) = transferred Weight
			Lf += d*(weight) - F*h/w;		
			
			// Two halvings give x 0.25: with no acceleration and d = 0.5, the result is (0.5 W +
			// 0.5 W) x 0.25 = 0.25 W.
			Lf *= 0.5f;
			Lf *= 0.5f;
			
			m_avRenderedTheoreticalWeightTransfer[i].Set(0,Lf * _WEIGHT_TRANSFER_RENDER_MUL,0);
		}
	
	}


	/**
	 * Set each pre-step from the water test.
	 */
	boolean IsInWater() { return m_bInWater; }
	/**
	 * Called each step in water with the depth below the surface; empty here.
	 */
	void OnWater(float fDepth) {}

	/**
	 * Zero mean rolling speed counts as not going forward.
	 */
	boolean GoingForward() {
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
	/**
	 * Updates a wheel's visual spin, steering angle and suspension height from physics state, and
	 * shifts its suspension element sideways.
	 */
	void PositionWheel(int i) {
		float fTurn = -m_fCurrentFrontWheelTurn * m_fMaxWheelAngleVisibleDEG;

		if(m_aPhysicsWheels[i] != null) {
			float fAngSpeed = m_aPhysicsWheels[i].GetAngSpeed();
			// Integer division keeps the spin step within (-360, 360): 725 becomes 725 - 720 = 5;
			// the total rotation is wrapped the same way.
			fAngSpeed -= (int)fAngSpeed/360*360;

			m_aPhysicsWheels[i].m_fWheelRotation += fAngSpeed;
			m_aPhysicsWheels[i].m_fWheelRotation -= (int)m_aPhysicsWheels[i].m_fWheelRotation/360*360;

			// move visual wheel position to current position/velocity
			ODE_GeomGetPosition(m_aiWheelGeom[i], m_vrPos);
			// Height is the wheel geom's local Y plus its shift, drawn negated.
			float fHeight = PointWorldToLocal(m_vrPos).fY +  m_aPhysicsWheels[i].m_vWheelShift.fY;

			m_aWheels[i].Visualize(m_aPhysicsWheels[i].m_fWheelRotation, i < 2 ? fTurn : 0.0f, -fHeight);
		}

		// Wheels 1 and 3 subtract the extra X shift and wheels 0 and 2 add it, applied to the
		// current local position.
		int iElementID = -1;
		if(m_aWheels[i] instanceof Wheel) {
			iElementID = ((Wheel)m_aWheels[i]).m_nSuspensionAnimElement;
		}

		if(iElementID !=  -1) {
			GetElementLocalPos(iElementID, l_vPosPW);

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
		// Wheels 0 and 1 must be Wheel instances for the cast.
		float fDamagedState = 0.0f;
		for (int i = 0; i < 2; i++) {
			Wheel cWheel = (Wheel) m_aWheels[i];
			fDamagedState += cWheel.GetPendantWheelTurbulenceAngle( 0.5f);
		}
		return fDamagedState;
	}

	/**
	 * Steering speed boosts: "Zero" applies when the input is near center, "Opposite" when wheel
	 * turn and input have opposite signs; chosen by drive type and surface.
	 */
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

	/**
	 * Maximum steering angle in degrees at the given km/h, from the loose or tarmac curve.
	 */
	float GetMaxTurnAngle(float fWheelsSpeedKMH, boolean bLoose) {
		if (bLoose) {
			return m_curveMaxTurnAngleLoose.Eval(fWheelsSpeedKMH, 0);
		} else {
			return m_curveMaxTurnAngleTarmac.Eval(fWheelsSpeedKMH, 0);
		}
	}

	
	/**
	 * Works out the new front wheel turn from input, assists and damage, and writes the turned
	 * front wheel direction into vResult as forward x cos(angle) + left x sin(angle). A null
	 * vResult returns at once.
	 */
	void CalculateTurn(Vector vResult, float fInterval, Vector vForward, Vector vLeft) {
		
		if(vResult == null)
			return;

		// This is the speed used to turn wheels
		float fTurningSpeed = 1.0f;

		// fInputTurn is just from key, wheel or pad
		boolean bDigitalSteering = !IsTurningLeftAnalog() && !IsTurningRightAnalog();

		// Backup data
		float fTempCurrFrontWheelTurn = m_fCurrentFrontWheelTurn;
		// Works on copies; only the owner writes the turn back, so non-owners do not overwrite the
		// value they received.
		float fTempInputTurn = m_fInputTurn;

		// Is driving on loose surface ?
		boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) &&
				!SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

		// Damage pulls the turn by 0.25 x summed turbulence angle, clamped to [-1, 1].
		float fWheelTurbulenceAngle = CalcFrontWheelsDamageCoeff();

		// Front wheel turbulence pulls the current turn
		fTempCurrFrontWheelTurn += 0.25f*fWheelTurbulenceAngle;
		if (fTempCurrFrontWheelTurn > 1.0f) fTempCurrFrontWheelTurn = 1.0f;
		if (fTempCurrFrontWheelTurn < -1.0f) fTempCurrFrontWheelTurn = -1.0f;

		// Pure analog steering sets the turn straight from input with no rate limit.
		if ( !(bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy()) ) {			// Analogue wheel control
			// This makes turning wheel depend on turning wheel amount.
			fTempCurrFrontWheelTurn = m_fInputTurn;

		}	// Analogue wheel control

		else {		// digital or pad or joystick
			// Turning speed comes from the surface curve at average wheel speed in km/h, scaled by
			// key hold time for digital steering, by the boosts, and by m_fSteering.
			if (bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy()) {

				//////////////////////////////////
				// Calc max turning speed
				if (bOnLoose)	fTurningSpeed = m_curveTireTurnSpeedLoose.Eval(Math.abs(m_fAvgWheelVelocity*0.036f), 0);
				else 			fTurningSpeed = m_curveTireTurnSpeedTarmac.Eval(Math.abs(m_fAvgWheelVelocity*0.036f), 0);

				if (bDigitalSteering) {			// digital control
					if (m_fLastTurnPressTime != -1) {
						fTurningSpeed *= GetTurnSpeedKey(bOnLoose, IsAWD());
					}
				} // digital control

				// Modify turning speed if wheel turns to opposite state
				if (fTempCurrFrontWheelTurn * m_fInputTurn < 0) {
					// Tarmac 2WD turned to 0.5 with input -1 moves 3x faster; input within 0.04 of
					// center uses the zero boost instead.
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
			// Mean front wheel velocity, whose length is the speed and whose direction feeds the
			// assists.
			ODE_BodyGetLinearVel(m_aPhysicsWheels[1].m_iWheelBody, m_vrLinVel2);

			m_vrLinVel3.Set(m_vrLinVel1);
			m_vrLinVel3.Add(m_vrLinVel2);
			m_vrLinVel3.Mul(0.5f);

			float fLinVel = m_vrLinVel3.Len();
			m_vrLinVel3.Normalize();

			// Assist needs digital steering, a front wheel down, speed above 20, motion forward
			// and the helper enabled.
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

					// Tarmac assist: turn = (1 - wheel dir . velocity dir) x time curve x speed
					// curve x mean lateral coefficient, signed by the cross product Y; a 10 degree
					// gap gives 1 - cos 10 = 0.0152 before scaling.
					float fCrossY = vWheelDir.CrossStatic(m_vrLinVel3).fY;
					float fDot = vWheelDir.Dot(m_vrLinVel3);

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


					if (fCrossY > 0)
						fTurn = -fTurn;

					// The correction is added to the wheel turn and clamped to [-1, 1].
					fTempCurrFrontWheelTurn = fTempCurrFrontWheelTurn + fTurn;

					if (fTempCurrFrontWheelTurn > 1.0f)
						fTempCurrFrontWheelTurn = 1.0f;
					if (fTempCurrFrontWheelTurn < -1.0f)
						fTempCurrFrontWheelTurn = -1.0f;

				} // On asphalt
				else {	// On dirt
					// On dirt - affect input steering rather than wheel angle.

					Vector vForwardDir = GetForwardVectorVolatile();

					// Loose assist shifts the steering target by the slide angle instead: angle /
					// max angle, clamped to [-1, 1], x 0.25; 15 degrees with a 30 degree maximum
					// gives 0.125.
					float fBaseTurn = 0.0f;

					ODE_BodyGetLinearVel(m_iCarMainBody, m_vrSpeedDir);

					// Skipped when squared speed is 0.1 or less.
					if(m_vrSpeedDir.Len2() > 0.1f) {
						m_vrSpeedDir.Normalize();

						// acos of the dot gives the angle between velocity and heading, x 57.29578
						// for degrees.
						fBaseTurn = (float)Math.acos(m_vrSpeedDir.Dot(vForwardDir)) * 57.29578f;

						if(m_vrSpeedDir.CrossStatic(vForwardDir).fY > 0) {
							fBaseTurn *= -1.0f;
						}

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

						// When the wheel is already past the countersteer target in the input's
						// direction, turning speed drops to 80%.
						if (-fBaseTurn > 0 && m_fInputTurn > 0 && fTempCurrFrontWheelTurn > -fBaseTurn) {
							fTurningSpeed *= _TURNING_SPEED_DEC;
						} else if (-fBaseTurn < 0 && m_fInputTurn < 0 && fTempCurrFrontWheelTurn < -fBaseTurn) {
							fTurningSpeed *= _TURNING_SPEED_DEC;
						}
					}

					// Target input minus the slide correction, clamped to [-1, 1].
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
				// Moves the turn toward the target by speed x interval without overshoot: 0 toward
				// 1 at speed 2 over 0.1 s gives 0.2.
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

		// Angle in radians = -turn x PI/180 x max angle; non-analog steering reads the maximum at
		// current speed, analog at 0 km/h. Turn 0.5 with 30 degrees gives -0.2618.
		if ( bDigitalSteering || IsTurningOnPad() || IsTurningOnJoy() )
			m_fCurrentWheelsAngle = -m_fCurrentFrontWheelTurn * (float)(Math.PI/180) * GetMaxTurnAngle(m_fAvgWheelVelocity*0.036f, bOnLoose);
		else		// Analog steering: angle does not depend on speed
			m_fCurrentWheelsAngle = -m_fCurrentFrontWheelTurn * (float)(Math.PI/180) * GetMaxTurnAngle(0.0f, bOnLoose);

		// Rotates the forward vector toward left by the wheel angle.
		vResult.Set(vForward);
		vResult.Mul((float)Math.cos(m_fCurrentWheelsAngle));
		vResult.Add(vLeft.MulStatic((float)Math.sin(m_fCurrentWheelsAngle)));
	}

	/**
	 * Reads the key-hold curve at seconds since the last turn press; the caller checks the press
	 * time is not -1.
	 */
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
	
	
	/**
	 * Loose-assist weight (0.25 for both drive types) and the 0.8 turning-speed factor used when
	 * countersteer has gone too far.
	 */
	float _WHEEL_FORCE_TURN_COEFF_2WD = 0.25f;
	float _WHEEL_FORCE_TURN_COEFF_4WD = 0.25f;
	float _TURNING_SPEED_DEC = 0.8f;
	private final Vector m_vrSpeedDir = new Vector();
	private final Vector m_vrNewWheelDir = new Vector();
	private final Vector m_vrLinVel3 = new Vector(0.0f, 0.0f, 0.0f);
	

	/**
	  This function calculates turn into the wheels
	*/
	void ApplyTurn(float fInterval) {

		// Front wheels get the turned direction and rear wheels the car's forward vector, read
		// again after CalculateTurn; ghosts make the same assignment and return early.
		Vector vCarDir = GetForwardVectorVolatile();
		Vector vLeft = GetLeftVector();

		CalculateTurn(m_vrNewWheelDir, fInterval, vCarDir, vLeft);

		vCarDir = GetForwardVectorVolatile();
		if (IsGhost()) {
			for (int i = 0; i < 4; i++) {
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
	/**
	 * Traction control state and tuning: the coefficient keeps its value between steps; 0.75 of
	 * max RPM is the hold level, and 1000 scales both RPM and slip terms.
	 */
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

		// Above, throttle was scaled by the clutch while it slips outside first gear: throttle 1
		// with clutch 0.6 gives 0.6. An automatic in reverse flips the sign: GetCurrAcceleration's
		// -0.8 becomes 0.8.
		if(!m_Gearbox.IsManual()) {
			// automatic -> check reverse
			if(m_Gearbox.IsBackwardGear())
				fThrottle = -fThrottle;
		}

		// update turbo depending on acceleration
		m_Engine.UpdateTurbo(fThrottle);

		// throttle without traction control
		m_Engine.SetThrottleNoTC(fThrottle);

		// The engine receives both the raw and the traction-controlled throttle.
		float fTractionControlThrottleCoeff = ApplyTractionControl(fThrottle);
		fThrottle *= fTractionControlThrottleCoeff;

		// throttle with traction control applied
		m_Engine.SetThrottle(fThrottle);
	}


    // Throttle multiplier in [0, 1], reduced when RPM is above the hold level or the wheels slip
    float ApplyTractionControl(float fThrottle) {
        // Updates an accumulating coefficient in forward gears: add max(0, (0.75 x max RPM - RPM)
        // / 1000) plus the slip term (1000 - slide sum) / 1000 clamped to [-1, 1], then clamp to
        // [0, 1]. Slide sum 3000 gives -1; with RPM 5000 of 8000 the RPM term is +1, so the
        // coefficient holds.
        if (m_bTractionControllSystem) {
            if (m_Gearbox.GetCurrentGear() >= 1) {
                float fRPMAdd = (m_fAvgRPMToHoldCoeff * m_Engine.GetMaxRPM() - m_Engine.GetRPM()) / m_fMaxRPMDev;
                if (fRPMAdd < 0.0f) {
                    fRPMAdd = 0.0f;
                }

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
                // Reverse, neutral or traction control off gives full throttle.
                m_fTractionControlThrottleCoeff = 1.0f;
            }
        } else {
            m_fTractionControlThrottleCoeff = 1.0f;
        }

        return m_fTractionControlThrottleCoeff;
    }

    /**
     * Fixed true here, so CalculateTurn treats steering as non-digital and TurnLeft and TurnRight
     * always pass input through GetTurnRatio.
     */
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

    /**
     * Replays set both inputs; the back light flares only when braking without throttle, and turns
     * off when throttling without braking.
     */
    public void ThrottleReplay(float fFwd, float fBwd) {
        m_fInputFwd = fFwd;
        m_fInputBwd = fBwd;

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

    /**
     * Ignored while StopCar is set; the value is capped at m_fAccelMaxVal, and a combined control
     * clears the brake input.
     */
    public void Accelerate(float fValue, boolean bCombined) {
        if (m_bStopCar) {
            return;
        }

        if (fValue > m_fAccelMaxVal) {
            fValue = m_fAccelMaxVal;
        }

        m_fInputFwd = fValue;
        if (bCombined) {
            m_fInputBwd = 0.0f;
        }

        FXBacklightFlareOff();
    }

    /**
     * A combined control also clears the brake input.
     */
    public void AccelerateRelease(boolean bCombined) {
        if (bCombined) {
            m_fInputBwd = 0.0f;
        }

        m_fInputFwd = 0.0f;

    }

    public void Brake(boolean bCombined) {
        Brake(1.0f, bCombined);
    }

    /**
     * Ignored while StopCar is set; records the press time for the key-hold curve and, in the
     * brake test, the start position.
     */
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

        // The position is taken on every press, so the measured distance starts from the latest
        // press.
        if (m_bTestBrake) {
            if (m_vLastBrakePressPos == null) m_vLastBrakePressPos = new Vector();
            GetPosition(m_vLastBrakePressPos);
        }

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
     * Same as Brake without the light effects.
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
            if (m_vLastBrakePressPos == null) m_vLastBrakePressPos = new Vector();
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

    /**
     * AI handbrake also turns on the back light.
     */
    public void HandBrakeAI() {
        FXBacklightFlare();
        HandBrake(1.0f);
    }

    public void HandBrakeAIRelease() {
        HandBrakeRelease();
        FXBacklightFlareOff();
    }

    Vector vTmp = new Vector(Vector.Zero);

    /**
     * Only values above 0.5 engage the handbrake.
     */
    public void HandBrake(float fValue) {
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

    /**
     * The no-argument form always clears m_bDontAddAngSpeed after TurnLeft(1.0) has set it.
     */
    public void TurnLeft() {
        TurnLeft(1.0f);
        m_bDontAddAngSpeed = false;
    }

    /**
     * Stores a negative turn after the analog mapping and cap; m_bDontAddAngSpeed becomes true
     * when the value moves toward center (previous -1, now -0.5). Returns the positive value used.
     */
    public float TurnLeft(float fValue) {
        if (IsTurningLeftAnalog() || m_bAICallThis) {
            fValue = GetTurnRatio(fValue);
        }

        if (fValue > m_fTurnLeftMaxVal) {
            fValue = m_fTurnLeftMaxVal;
        }

        float fResult = fValue;

        m_bInputTurnLeft = true;
        m_fInputTurn = -fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();

        if (_fPrevTurnLeft < m_fInputTurn) {
            m_bDontAddAngSpeed = true;
        } else {
            m_bDontAddAngSpeed = false;
        }

        _fPrevTurnLeft = m_fInputTurn;
        return fResult;
    }

    /**
     * Replay input bypasses the mapping, the cap and the center check.
     */
    public void TurnLeftReplay(float fValue) {
        m_bInputTurnLeft = true;
        m_fInputTurn = -fValue;
        m_fLastTurnPressTime = ODE_GetCurrentTime();
    }

    /**
     * Falls back to full right if right is still held.
     */
    public void TurnLeftRelease() {
        m_bInputTurnLeft = false;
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

    /**
     * Mirror of TurnLeft with a positive value; m_bDontAddAngSpeed is set when the value drops
     * below the previous one.
     */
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

    /**
     * Falls back to full left if left is still held.
     */
    public void TurnRightRelease() {
        m_bInputTurnRight = false;
        if (m_bInputTurnLeft) {
            m_fInputTurn = -1.0f;
        } else {
            m_fInputTurn = 0.0f;
        }
        m_fLastTurnPressTime = -1.0f;

    }

    /**
     * Blends input toward the curve by min(speed / 120, 1) x nonlinearity: 60 km/h, input 0.5,
     * curve 0.3, coeff 1 gives 0.5 - 0.2 x 0.5 = 0.4.
     */
    float GetTurnRatio(float fValue) {
        float fSpeedNonLinCoeff = GetCurrentSpeedKMH() / _MAX_SPEED_FOR_TURN_RATIO;

        if (fSpeedNonLinCoeff > 1.0f) {
            fSpeedNonLinCoeff = 1.0f;
        }

        float fCurveValue = m_curveWheelTurnRatio.Eval(fValue, 0);

        float fReturn = fValue + (fCurveValue - fValue) * fSpeedNonLinCoeff * m_fNonLinearityCoeff;

        return fReturn;
    }

    /**
     * The gearbox shifts first; ChangeGear then sets its current gear again.
     */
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
     * Releases every control, then engages the handbrake to hold the car.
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

    /**
     * Body speed in ODE units; x 0.036 gives km/h, so 1000 is 36 km/h.
     */
    float GetCurrentSpeed() {
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);

        return m_vrLinVel.Len();
    }

    /**
     * Zeroes world Y before the length, ignoring vertical motion.
     */
    float GetCurrentHorizontalSpeed() {
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
        m_vrLinVel.fY = 0.0f;
        return m_vrLinVel.Len();
    }

    float GetCurrentWheelsSpeedKMH() {
        return GetCurrentWheelsSpeed() * 0.036f;
    }

    float GetCurrentSpeedKMH() {
        return GetCurrentSpeed() * 0.036f;
    }

    float GetCurrentHorizontalSpeedKMH() {
        return GetCurrentHorizontalSpeed() * 0.036f;
    }

    /**
     * Newest raw RPM sample.
     */
    float GetCurrentEngineRPM() {
        return m_afEngineRPM[m_iCurrRPMTabPos];
    }

    /**
     * Newest RPM as a fraction of max RPM.
     */
    float GetCurrentRevolution() {
        return GetCurrentEngineRPM() * 1.0f / m_Engine.GetMaxRPM();
    }

    float GetCurrentRevolutionSmooth() {
        return m_fCurrentRPMSmooth * 1.0f / m_Engine.GetMaxRPM();
    }

    float GetCurrentRevolutionSmoothRealRPM() {
        return m_fCurrentRPMSmooth;
    }

    /**
     * Limiter sound: RPM steps 70 per call between max RPM and max minus the current depth, with
     * the depth redrawn in [400, 800] at each peak; RPM within 10 of max counts as at the limiter,
     * and 0.4 s there triggers it without traction control.
     */
    float _BASE_DISTORTION_SPEED = 70.0f;
    float m_fCutRPMDev = 10;
    float m_fMinDistortionRPMDev = 400.0f;
    float m_fCurrDistortionRPMDev = 200.0f;
    float m_fLastDistortedRPM = 0;
    float m_fLastDistortionDir = -1.0f;
    float _MIN_TIME_TO_DISTORTION = 0.4f;

    float m_fLastHiRPM = 0.0f;
    boolean m_bHiRPM = false;

    /**
     * Returns a bouncing RPM for sound while at the limiter. Manual gearboxes and automatic
     * neutral always allow it; without traction control 0.4 s at the limiter also does. Example
     * max 7000, depth 200: 7000, 6930, 6860, 6800, then back up.
     */
    float GetCurrentRevolutionSmoothRealRPMDistorted() {

        float fRPM = GetCurrentRevolutionSmoothRealRPM();

        boolean bDistortedSound = false;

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

        // Tracks how long RPM has stayed within 10 of max, restarting the timer when it leaves.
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

                        // The determinism test uses the fixed minimum depth instead of a random
                        // draw.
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

    /**
     * Scales the distorted RPM by 1 + (HUD max / max - 1) x the InterpLinear value of the RPM
     * between 1000 and max, so the HUD can show a larger top figure.
     */
    float GetCurrentRevolutionSmoothRealRPMDistortedHUD() {
        if (m_Engine == null) {
            return GetCurrentRevolutionSmoothRealRPMDistorted();
        }

        float fRPMReal = GetCurrentRevolutionSmoothRealRPMDistorted();

        float fMultiplier = Tools.InterpLinear(1000.0f, m_Engine.GetMaxRPM(), fRPMReal);

        fMultiplier = 1.0f + (m_Engine.GetMaxHUDRPM() / m_Engine.GetMaxRPM() - 1.0f) * fMultiplier;

        return fRPMReal * fMultiplier;
    }

    /**
     * Largest value in the RPM buffer, 0 if none is positive.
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

    /**
     * Arcade mode sets glue, air time and the ground angular cap; CreateCurves always runs, so
     * turning arcade off reloads the non-arcade tables.
     */
    void SetPhysicsArcade(boolean bArcade) {
        m_bPhysicsArcade = bArcade;

        if (bArcade) {
            m_fRoadGlue = 40.0f;
            _MIN_WHEEL_ON_AIR_TIME = 0.3f;
            SetMaxAngularVelocity(m_fMaxAngularVelocityOnGround);
        }

        CreateCurves();
    }

    /**
     * ODE is called only on change; m_fCurrAngularVelocity keeps the last value sent.
     */
    void SetMaxAngularVelocity(float fAngVelocity) {
        if (m_fCurrAngularVelocity == fAngVelocity) {
            return;
        }
        m_fCurrAngularVelocity = fAngVelocity;
        ODE_SetMaxAngularVelocity(fAngVelocity);

    }

    WV_GearboxAndClutch GetGearbox() {
        return m_Gearbox;
    }

    /**
     * True only for the exact pairs front share 1 with balance 0, front share 0 with balance 1,
     * and front share 0.5 with balance 0.
     */
    boolean IsNonEngineBrakingSet() {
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

    /**
     * Returns 0 for every wheel.
     */
    int GetCurrentSurface(int wheel) {
        return 0;
    }

    /**
     * Writes four effect parameters for one surface into the shared static table.
     */
    void SetFFBWheelSurfaceEffectParams(int nSurface, float fFirst, float fSecond,
                                        float fThird, float fFourth) {
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[nSurface][0] = fFirst;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[nSurface][1] = fSecond;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[nSurface][2] = fThird;
        SurfaceDescription.m_afFFBWheelSurfaceEffectParams[nSurface][3] = fFourth;

    }

    /**
     * After the base respawn, clears wheel rolling speeds, split velocities and directions, sets
     * gear 0, then runs the full reset.
     */
    void CarRespawned() {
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

    /**
     * Null wheel entries are skipped.
     */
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
;;
	

/**
 * -1 means no wheel at that index.
 */
float   GetWheelMass(int iWheel)
{
    if( m_aPhysicsWheels!=null && m_aPhysicsWheels[iWheel]!=null )
        return m_aPhysicsWheels[iWheel].GetMass();
    
    return -1.0f;
}

/**
 * Only Wheel instances are changed, and each recomputes radius and mass.
 */
void    SetWheelRimMass(float fMass)
{
    if( m_aPhysicsWheels==null ) return;
    
    for(int i=0; i<4; i++)
    {
        if(m_aPhysicsWheels[i] instanceof Wheel)
        {
            Wheel wheel = (Wheel) m_aPhysicsWheels[i];

            wheel.m_fMassRim=fMass;
            wheel.CalcRadiusAndMass();
        }
    }
}

void    SetWheelRubberMass(float fMass)
{
    if( m_aPhysicsWheels==null ) return;
    
    for(int i=0; i<4; i++)
    {
        if(m_aPhysicsWheels[i] instanceof Wheel)
        {
            Wheel wheel = (Wheel) m_aPhysicsWheels[i];

            wheel.m_fMassRubber=fMass;
            wheel.CalcRadiusAndMass();
        }
    }
}

/**
 * Values outside [0, 1] are ignored.
 */
void SetPowerTransfer(float fTransfer)
{
	if( fTransfer<0 || fTransfer>1 )
		return;
	
	m_fPowerTransfer = fTransfer;
}

float GetPowerTransfer()
{
	return m_fPowerTransfer;
}

/// both axles are powered
boolean IsAWD()
{
	// Both axles driven only strictly between 0 and 1.
	if( m_fPowerTransfer>0 && m_fPowerTransfer<1 )
		return true;
	
	return false;
}


/**
 * The gearbox refreshes its RPM-based settings after the engine's maximum changes.
 */
void SetMaxRPM(float fMaxRPM) {
	m_Engine.SetMaxRPM(fMaxRPM);
	m_Gearbox.UpdateMaxRPMParams();
}
void SetMaxRPMHud(float fMaxHUDRPM) {
	m_Engine.SetMaxHUDRPM(fMaxHUDRPM);
}
/**
 * Effect and respawn hooks with empty bodies here.
 */
void StartTowFX() {}
void StopTowFX() {}
void ExpiratoryFX(){}
void FXBacklightFlare() {}
void FXBacklightFlareOff() {}
void FXReverseLightFlare() {}
void FXReverseLightFlareOff() {}
void HUDUpdateSpeed(float fSpeed) {}

void SetDriverFrame(float fTurn)
{
		
}

boolean CheckIsWheelOnTrack(int iWheel)
{
	return true;
}

RaceDriver GetDriver() {
	return null;
}
protected void Respawn(){}
void RespawnImmediately() {}
void RespawnDelayed() {}
/**
 * Sets the same coefficient for every surface in the shared static table.
 */
void SetWheelResistanceSurfaceCoeff(float fCoeff)
{
	for(int i=0; i<SurfaceDescription.m_afWheelResistanceSurfaceCoeff.length; i++)
		SurfaceDescription.m_afWheelResistanceSurfaceCoeff[i] = fCoeff;	
}
/**
 * Sets the same tyre type on all four wheels; GetTyresType reads wheel 0 only.
 */
void	SetTyresType(int iTyreType)
{
	/// set the type in each wheel separately
	for(int i=0; i<4; i++)
	    m_aPhysicsWheels[i].SetTyreType(iTyreType);
}

int	GetTyresType()
{
	/// the first wheel's tyre type
	return m_aPhysicsWheels[0].GetTyreType();
}

void    SetSteering(float fSteeringValue)
{
	/// CAR_CONTROLS range is <0, 1>, so we must map it to <1-m_fMaxSteeringDevVal, 1+m_fMaxSteeringDevVal>;
	if(fSteeringValue < 0 || fSteeringValue>1)
		return;
		
	// 0.25 maps to 1 + (-0.25) x 0.6 = 0.85.
	m_fSteering = 1 + (fSteeringValue - 0.5f)*2.0f*m_fMaxSteeringDevVal;
}

/**
 * Very slow steering; GetSteering then reports 0.5 - 0.9 / 0.6 = -1.
 */
public void SetDragSteering() 
{
	                            m_fSteering = 0.1f;
}

float    GetSteering()
{
	/// maps the internal value back to the CAR_CONTROLS range <0, 1>;
	return 0.5f + (m_fSteering-1)/(2.0f*m_fMaxSteeringDevVal);
}
/**
 * Read by the tire coefficient lookups each step.
 */
void SetFrictionModifier(float fModifierVal)
{
	m_fFrictionModifier = fModifierVal;
}

void    SetBrakesEfficiency(float fEfficiency)
{
	m_fBrakesEfficiency = fEfficiency;
}


void    SetGearChangeTime(float fGearChangeTime)
{
	m_Gearbox.SetGearChangeTime(fGearChangeTime);
}

void DamageGearbox()
{
	m_Gearbox.DamageGearbox();
}


boolean bFenderWideInstalled = false;
boolean bSpacersInstalled = false;
final float _FENDER_VALUE = 5;

/**
 * Wheel X shift is the sum of installed parts: fender 5, spacers 1.5, both 6.5; removing one
 * leaves the other's value.
 */
void InstallFenderWide()
{
    if( bSpacersInstalled ) SetWheelsXShift(_SPACERS_VALUE + _FENDER_VALUE);
    else SetWheelsXShift(_FENDER_VALUE);
    bFenderWideInstalled = true;
}

void DeinstallFenderWide()
{
    if( bSpacersInstalled ) SetWheelsXShift(_SPACERS_VALUE);
    else SetWheelsXShift(0.0f);	
    bFenderWideInstalled = false;
}

void InstallSpacers()
{
    if( bFenderWideInstalled ) SetWheelsXShift(_SPACERS_VALUE + _FENDER_VALUE);
    else SetWheelsXShift(_SPACERS_VALUE);
    bSpacersInstalled = true;
}

void DeinstallSpacers()
{
    if( bFenderWideInstalled ) SetWheelsXShift(_FENDER_VALUE);
    else SetWheelsXShift(0.0f);	
    bSpacersInstalled = false;
}

/**
 * Engine on and off hooks with empty bodies here.
 */
void    TurnOffEngine() {}
void    TurnOnEngine()	{}

/**
 * Reads the state in the exact order SGSaveChunk writes it; a chunk whose ID is not 1010 is
 * dropped and nothing is read.
 */
public  void SGLoadChunk(FileChunk cParentFC)
{
	FileChunk.Log("[WV_Vehicle.SGLoadChunk]\n");
	FileChunk cFC = GameObject.LoadChunk(cParentFC);   if(cFC.GetID() != 1010) {cFC.delete(); return;}
                                        super.SGLoadChunk(cFC);
    m_Engine =          (WV_Engine)cFC.LoadObjectRef();
    m_Gearbox =         (WV_GearboxAndClutch)cFC.LoadObjectRef();
    m_fAvgWheelVelocity= cFC.LoadFloat();
    m_fAvgWheelSpeed=	cFC.LoadFloat();
    m_fCurrentWheelsAngle = cFC.LoadFloat();
    m_fCarBodyVelocityAlong=( cFC.LoadFloat() );
    m_fCarBodyVelocityPerp=	( cFC.LoadFloat() );
    m_fInputFwd=		cFC.LoadFloat();
    m_fInputBwd=		cFC.LoadFloat();
    m_fInputTurn=		cFC.LoadFloat();    
    m_bInputHandBrake=	cFC.LoadBool(); 
    m_bInputNitro=		cFC.LoadBool(); 
    m_bInputTurnLeft=	cFC.LoadBool(); 
    m_bInputTurnRight=	cFC.LoadBool();
    m_fCurrentFrontWheelTurn=( cFC.LoadFloat() );
    // The RPM ring is read slot by slot, then the index of the newest sample.
    for (int i = 0; i < m_afEngineRPM.length; i++) m_afEngineRPM[i] = cFC.LoadFloat();
    m_iCurrRPMTabPos = cFC.LoadInt();
    m_fPreviousRPMSmooth = cFC.LoadFloat();
    m_fCurrentRPMSmooth = cFC.LoadFloat();
    m_bAutoBrake=  cFC.LoadBool();
    m_bStopCar = cFC.LoadBool();
	m_fLastInterval=cFC.LoadFloat();
	// The turn and body velocity values appear twice in the stream; these second reads are the
	// ones kept.
	m_fCurrentFrontWheelTurn=cFC.LoadFloat();    
	m_fCarBodyVelocityAlong=cFC.LoadFloat();
	m_fCarBodyVelocityPerp=cFC.LoadFloat();
    // Length-prefixed axle ratios; a length of 0 leaves the array null.
    int iSize = cFC.LoadInt();
    if ( iSize > 0)
    {
    	m_afAxleDifferentialRatio = new float[iSize];
    	for(int i=0; i<m_afAxleDifferentialRatio.length; i++)
    		m_afAxleDifferentialRatio[i] = cFC.LoadFloat();
    }
    else 
    	m_afAxleDifferentialRatio = null;
    m_fCentralDifferentialRatio = cFC.LoadFloat();			
	for(int i=0; i<4; i++)	
		m_afWeightTransferForces[i] = cFC.LoadFloat();
	m_fLastTurnPressTime=cFC.LoadFloat();
    m_fLastBrakePressTime=cFC.LoadFloat();
	m_fPowerTransfer=cFC.LoadFloat();    
	m_fSteering=cFC.LoadFloat();
    m_fBrakeStrength=cFC.LoadFloat();
    m_fBrakeBalance=cFC.LoadFloat();
	m_fFrictionModifier = cFC.LoadFloat();
    m_fBrakesEfficiency = cFC.LoadFloat();
	// Braking and sliding snapshots are not in the stream; SGUpdate's UpdateLastDist sets every
	// snapshot after loading.
	m_fDistOnTarmac=	cFC.LoadFloat();
	m_fDistOnNonTarmac=	cFC.LoadFloat();
	m_fDistBrakingOnTarmac=	cFC.LoadFloat();
	m_fDistBrakingOnNonTarmac=	cFC.LoadFloat();
	m_fLastDistOnTarmac=cFC.LoadFloat();
	m_fLastDistOnNonTarmac=cFC.LoadFloat();
	for(int i=0; i<4;i++)
	{
    	m_fDistSlidingOnTarmac[i]=cFC.LoadFloat();
	    m_fDistSlidingOnNonTarmac[i]=cFC.LoadFloat();
	}
		
	m_iDifferType=cFC.LoadInt();
	m_fAccelMaxVal=cFC.LoadFloat();
	m_fBrakeMaxVal=cFC.LoadFloat();
	m_fTurnLeftMaxVal=cFC.LoadFloat();
	m_fTurnRightMaxVal=cFC.LoadFloat();
	for(int i=0;i<4;i++)
		m_avRelativeWheelsSpeed[i] = cFC.LoadVector();
	
	/* high-rpm */
	m_fLastHiRPM = cFC.LoadFloat();	
	// Limiter timer state, stop flag and arcade mode close the chunk.
	m_bHiRPM = cFC.LoadBool();
	m_bHasStopped = cFC.LoadBool();
	m_bPhysicsArcade = cFC.LoadBool();
	cFC.delete();
}

/**
 * Writes chunk 1010 after the base chunk; any field added here must be read at the same spot in
 * SGSaveChunk's mirror, SGLoadChunk.
 */
public  void SGSaveChunk(FileChunk cFCParent)
{       
	FileChunk.Log("[WV_Vehicle.SGSaveChunk]\n");
    FileChunk cFC = GameObject.NewChunk(1010, cFCParent);   
                                        super.SGSaveChunk(cFC);
    cFC.SaveObjectRef(m_Engine);
    cFC.SaveObjectRef(m_Gearbox);
    cFC.SaveFloat(m_fAvgWheelVelocity);
    cFC.SaveFloat(m_fAvgWheelSpeed);
    cFC.SaveFloat(m_fCurrentWheelsAngle);
    cFC.SaveFloat(m_fCarBodyVelocityAlong);
    cFC.SaveFloat(m_fCarBodyVelocityPerp);
    cFC.SaveFloat(m_fInputFwd);
    cFC.SaveFloat(m_fInputBwd);
    cFC.SaveFloat(m_fInputTurn);    
    cFC.SaveBool(m_bInputHandBrake); 
    cFC.SaveBool(m_bInputNitro); 
    cFC.SaveBool(m_bInputTurnLeft); 
    cFC.SaveBool(m_bInputTurnRight);
    cFC.SaveFloat(m_fCurrentFrontWheelTurn);
    for (int i = 0; i < m_afEngineRPM.length; i++) cFC.SaveFloat(m_afEngineRPM[i]);
    cFC.SaveInt(m_iCurrRPMTabPos);
    cFC.SaveFloat(m_fPreviousRPMSmooth);
    cFC.SaveFloat(m_fCurrentRPMSmooth);
    cFC.SaveBool(m_bAutoBrake);
    cFC.SaveBool(m_bStopCar);
		cFC.SaveFloat(m_fLastInterval);
	cFC.SaveFloat(m_fCurrentFrontWheelTurn);
	cFC.SaveFloat(m_fCarBodyVelocityAlong);
    cFC.SaveFloat(m_fCarBodyVelocityPerp);
    // Array length goes first so the loader can size the array.
    cFC.SaveInt(m_afAxleDifferentialRatio.length);
    for (int i = 0; i < m_afAxleDifferentialRatio.length; i++)
    	cFC.SaveFloat(m_afAxleDifferentialRatio[i]);
    cFC.SaveFloat(m_fCentralDifferentialRatio);
	for(int i=0; i<4; i++)
		cFC.SaveFloat(m_afWeightTransferForces[i]);
	cFC.SaveFloat(m_fLastTurnPressTime);
    cFC.SaveFloat(m_fLastBrakePressTime);
	cFC.SaveFloat(m_fPowerTransfer);
    cFC.SaveFloat(m_fSteering);
    cFC.SaveFloat(m_fBrakeStrength);
    cFC.SaveFloat(m_fBrakeBalance);
	cFC.SaveFloat(m_fFrictionModifier);
    cFC.SaveFloat(m_fBrakesEfficiency);
	cFC.SaveFloat(m_fDistOnTarmac);
	cFC.SaveFloat(m_fDistOnNonTarmac);
	cFC.SaveFloat(m_fDistBrakingOnTarmac);
	cFC.SaveFloat(m_fDistBrakingOnNonTarmac);
	cFC.SaveFloat(m_fLastDistOnTarmac);
	cFC.SaveFloat(m_fLastDistOnNonTarmac);	
	for(int i=0; i<4;i++)
	{
		cFC.SaveFloat(m_fDistSlidingOnTarmac[i]);
		cFC.SaveFloat(m_fDistSlidingOnNonTarmac[i]);
	}		
	cFC.SaveInt(m_iDifferType);
	cFC.SaveFloat(m_fAccelMaxVal);
	cFC.SaveFloat(m_fBrakeMaxVal);
	cFC.SaveFloat(m_fTurnLeftMaxVal);
	cFC.SaveFloat(m_fTurnRightMaxVal);
	for(int i=0;i<4;i++)
		cFC.SaveVector(m_avRelativeWheelsSpeed[i]);
	
	/* high-rpm */
	cFC.SaveFloat(m_fLastHiRPM);	
	cFC.SaveBool(m_bHiRPM);
	cFC.SaveBool(m_bHasStopped);
	cFC.SaveBool(m_bPhysicsArcade);
    cFC.delete();
}

/**
 * Rebuilds state after loading: clears steering and timing flags, sets the last position to the
 * current one so no jump is counted as distance, reapplies arcade mode and curves, and snapshots
 * the distances.
 */
public void 	SGUpdate()
{
	super.SGUpdate();
	m_bDontAddAngSpeed=false;
	_fPrevTurnLeft=_fPrevTurnRight=0;
	m_bMeasuringAccel = false;
	m_vLastCarPos.Set( GetPositionVectorVolatile() );
	
	// Reapplies the arcade settings and curve tables for the loaded flag.
	SetPhysicsArcade(m_bPhysicsArcade);
	
	CreateCurves();    
	UpdateLastDist();
}
/**
 * Input caps, each applied by the matching input method.
 */
public void SetAccelMaxVal(float fVal)
{
	m_fAccelMaxVal=fVal;
}
public void SetBrakeMaxVal(float fVal)
{
	m_fBrakeMaxVal=fVal;	
}
public void SetTurnLeftMaxVal(float fVal)
{
	m_fTurnLeftMaxVal=fVal;
}
public void SetTurnRightMaxVal(float fVal)
{
	m_fTurnRightMaxVal=fVal;
}

}
