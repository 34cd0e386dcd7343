public class WV_Vehicle extends WV_ODEVehicle
{
	Exhaust m_cExhaust = null;

	float _NO_DIFFER_VAL = 0.5f;
	float _MAX_DIFFER_VAL = 0.3f;

	//if this is set to TRUE, this vehicle has traction control system equipped
    boolean m_bTractionControllSystem = true;

	//here comes the physical part of vehicle
	WV_Engine m_Engine = null;
	WV_GearboxAndClutch m_Gearbox = null;
	
	float m_fBrakeMaxTorque = 1.0f;
	float m_fHandBrakeMaxTorque = 2.0f;
	
	float m_fNitroLevel = 0;
	
	//roadglue affects tires friction
	public final float m_fDefaultRoadGlue = 40;
	
	//air friction when car is in the air
	public final float m_fDefaultAirRoadGlue = 40;
	
	//road glue that is set during the race
	public float m_fRoadGlue = m_fDefaultRoadGlue;

	static float m_fBrakeMaxTorqueDev = 0.25f;
	/**
	 * Reads the static deviation at construction, giving 1 + 0.25 = 1.25; later changes to
	 * m_fBrakeMaxTorqueDev do not affect vehicles already built.
	 */
	private float m_fBrakeStrength = 1 + m_fBrakeMaxTorqueDev;
	private float m_fBrakeBalance = 1 * 0.5f;	
	public float m_fSlideFrontScale = 1.0f;
	public float m_fSlideRearScale = 1.0f;
	
	public Curve m_curveSlipRatioLatByLongModifierTarmac = null;
	public Curve m_curveSlipRatioLatByLongModifierLoose = null;
	public Curve m_curveSlipRatioLongByLatModifierTarmac = null;
	public Curve m_curveSlipRatioLongByLatModifierLoose = null;
	public Curve m_curveSlopeSlip = null;
 	public Curve m_curveBrakeStrength = null;
	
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

	public float m_fAvgWheelVelocity = 0;
	
	Curve m_curveMaxTurnAngleTarmac = null;		//in DEG
	Curve m_curveMaxTurnAngleLoose = null;	

	Curve m_curveWheelTurnRatio = null;
	float _MAX_SPEED_FOR_TURN_RATIO = 120;
	
	//0.0 is linear, 1.0 is quadratic	
	float m_fNonLinearityCoeff = 1.0f;

	public float m_fMaxWheelAngleVisibleDEG = 30;
	public float m_fCurrentWheelsAngle = 0;						//IN DEG

    Curve m_curveTireTurnSpeedTarmac = null;
    Curve m_curveTireTurnSpeedLoose = null;

	public Curve m_curveTurnSpeedKeyPressTimeTarmac = null;
 	public Curve m_curveTurnSpeedKeyPressTimeLoose2WD = null;
 	public Curve m_curveTurnSpeedKeyPressTimeLoose4WD = null;
	public Curve m_curveBrakeStrengthKeyPressTime = null;

 	public float m_fLastTurnPressTime = -1;
  	public float m_fLastBrakePressTime = -1;
    public float m_fLastWheelsOnGroundTime = -1; 
    	 	
  	Curve m_curveAirResistance = null;
	
	public float m_fWaterResistanceCoeff = 0.0001f;
	
	public float m_fAvgWheelSpeed = 0;

	float m_fRelativeLongSpeedClamp = 3e5f;
	float m_fRelativeLatSpeedClamp = 3.5e6f;

	float m_fDynamicFrictionCoeff = 1.0f;

	boolean m_bInWater = false;
	float m_fLastInterval = 0.0f;

	public float m_fCarBodyVelocityAlong = 0.0f;
	public float m_fCarBodyVelocityPerp = 0.0f;
		
	//---------AI input--------------

	float m_fInputFwd = 0;
	float m_fInputBwd = 0;
	float m_fInputTurn = 0;
	/**
	 * Static, so the value is shared by every vehicle instance.
	 */
	static float m_fMaxSteeringDevVal = 0.3f;

    private float m_fSteering = 1.0f;
	//plus minus interval for gears
    static float m_fMaxGearRatioCoeff = 0.2f;

	boolean m_bInputHandBrake = false;
	boolean m_bInputNitro = false;

	boolean m_bInputTurnLeft = false;
	boolean m_bInputTurnRight = false;

	protected float m_fCurrentFrontWheelTurn = 0;			//used for steering

	/**
	 * Ring of recent engine RPM samples, with m_iCurrRPMTabPos marking the newest slot.
	 */
	float[] m_afEngineRPM = new float[5];
	int m_iCurrRPMTabPos = 0;	
	
	float m_fCurrentRPMSmooth = 0;
	float m_fPreviousRPMSmooth = 0;
	
	float _RPM_INTERP_COEFF = 0.2f;		
				
	//if AI driver presses no keys (and car as such has its brakes pads on), we set this thing to true
	boolean m_bAutoBrake = false;
	boolean m_bStopCar = false;
    
    float[] m_afWeightTransferForces = new float[4];
    
    float m_fWeightTransferClampMax = 1.5e8f;
    float m_fWeightTransferClampMin = 2e4f;
    float m_fWeightTransferDiv = 0.5e6f;
    
    float m_fWeightTransferCoeff = 0.0f;

	protected float m_fPowerTransfer = 0.5f;
	
	public Curve m_curveSlipBySpeedLooseModifier = null;
	public Curve m_curveSlipBySpeedTarmacModifier = null;

	float m_fFrictionModifier = 1.0f;

	float m_fBrakesEfficiency = 1.0f;

	int m_iDifferType = -1;

	float m_fAccelMaxVal = 1.0f;
	float m_fBrakeMaxVal = 1.0f;
	float m_fTurnLeftMaxVal = 1.0f;
	float m_fTurnRightMaxVal = 1.0f;
	
	//to model diff resistance as function of driven wheel rpm value difference
	//it is a difference of rpms on left and right hand side of diff
	Curve m_curveTireResistanceLat = null;
	
	Vector m_vLastCarPos = new Vector();
	Vector m_vLastLinVel = new Vector();
	
	private float m_fDistOnTarmac = 0.0f;
	private float m_fDistOnNonTarmac = 0.0f;
	private float m_fDistBrakingOnTarmac = 0.0f;
	private float m_fDistBrakingOnNonTarmac = 0.0f;

	private float[] m_fDistSlidingOnTarmac = new float[4];
	private float[] m_fDistSlidingOnNonTarmac = new float[4];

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

	static float _SPACERS_VALUE = 1.5f;
	static float _WEIGHT_TRANSFER_RENDER_MUL = 0.0003f;

	float[] m_afDifferentialResistances = new float[4];

	float _ROLLING_RESISTANCE_MIN_SPEED = 1100.0f;

	private Vector[] m_avRelativeWheelsSpeed = {new Vector(), new Vector(), new Vector(), new Vector()};
	private float m_fRelativeWheelsSpeedCoeff = 0.5f;

	boolean m_bDigitalSteeringHelper = true;
	boolean m_bPhysicsArcade = false;

	Curve m_curveDigitalTurningHelpSpeedCoeffTarmac = null;
	Curve m_curveDigitalTurningHelpSpeedCoeffLoose = null;
	Curve m_curveDigitalTurningHelpTimeLoose = null;
	Curve m_curveDigitalTurningHelpTimeTarmac = null;

	boolean m_bHasStopped = false;

	Curve curveArcadeTurnSpeedModifier = null;

	float _fPrevTurnRight = 0.0f;
	float _fPrevTurnLeft = 0.0f;

	boolean m_bDontAddAngSpeed = false;

	/**
	 * Distance covered since the last UpdateLastDist, not since the start.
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
	 * The wheel index must be 0 to 3, matching the four-entry sliding arrays.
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
	 * Takes the snapshot that the Get...Diff methods subtract, so any diffs wanted for this
	 * interval have to be read before this call.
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

	boolean m_bTestAccel = false;
	boolean m_bMeasuringAccel = false;
	float m_fLastAccelPress = -1;
	float m_fAccelMeasured = -1;
	boolean m_bTestBrake = false;
	Vector m_vLastBrakePressPos = null;
	float m_fBrakeMeasured = -1;

	boolean m_bShowTerrainType = false;
	
	/**
	 * Dereferences m_Engine and m_Gearbox without a null check, so it may run only after Init has
	 * created them and never after OnDestroy has cleared them.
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

		// Every RPM history slot except the current one is overwritten with the current sample, so
		// the five-entry window restarts flat at the present value instead of averaging in
		// readings from before the reset.
		for(int i = 0; i < m_afEngineRPM.length; i++)
		if(i != m_iCurrRPMTabPos)
			m_afEngineRPM[i] = m_afEngineRPM[m_iCurrRPMTabPos];
		
		m_fPreviousRPMSmooth = 0;
		m_fCurrentRPMSmooth = 0;

		// The exhaust reference is dropped on every reset, so whatever uses it has to be attached
		// again afterwards.
		m_cExhaust = null;
	}
	
	WV_Vehicle()
	{	
		super();
	}
	 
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
    
	
	public void Init()
	{
 		TestAccel(RallyGame.GetGameLogic().IsCurrentRaceATestDrive());
 		
		// This overwrites any earlier SetDragTractionControl, so a drag override has to be applied
		// after Init.
		UpdateTractionControlFromSettings();

		// The profile ids are static and shared by every vehicle, so only the first Init registers
		// them; the fP timings hold whichever Init ran last.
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
		m_Engine.m_cCar = this;
 	
		m_Gearbox = (WV_GearboxAndClutch)CreateObject("WV_GearboxAndClutch");
		
		m_Gearbox.SetCar(this);
	    
		fP11 = ProfileEnd(nP11);
		
		ProfileBegin(nP12);
		CreateCurves();
		fP12 = ProfileEnd(nP12);
		
		ProfileBegin(nP13);				
		// Engine, gearbox and curves are set up before the base Init, and ResetCarParameters only
		// runs after it, so the reset sees fully built parts.
		super.Init();
		fP13 = ProfileEnd(nP13);
		
		ProfileBegin(nP14);				
		ResetCarParameters();

		RegisterKeyRequest();

		fP14 = ProfileEnd(nP14);
	}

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
	 * References are cleared after delete, so a repeated OnDestroy skips them instead of deleting
	 * twice.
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

	/**
	 * Null before Init and after OnDestroy.
	 */
	WV_Engine GetEngine()
	{
		return m_Engine;
	}

	void SetDifferType(int iDifferType)
	{
		m_iDifferType = iDifferType;

		// Only -1 and 0 change the axle ratio deviation (0.5 and 0.3); any other type is stored
		// but leaves the previous deviation in place.
		if(iDifferType == -1)
		{
			SetMaxAxleDifferentialRatioDev(_NO_DIFFER_VAL);
		}else if(iDifferType == 0)
		{
			SetMaxAxleDifferentialRatioDev(_MAX_DIFFER_VAL);
		}
	}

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
}
