/*
 * Runs the camera for one observed car as a state machine. The names in sm_aCameraStates match
 * inner state classes, and SetState switches between them by name. m_nCurrentState indexes that
 * name table and the capability table, which decides the modes that cycling offers while driving,
 * in a normal replay, or in a replay where the race tracer reports Is(5). Each state's OnEnter
 * writes its tuning into the shared outer fields and runs one OnPostUpdate at once. Each frame,
 * CameraState samples car speed and acceleration, then the subclass places the camera by chasing
 * with collision pull-in, in-car offsets or replay tags. The class also plays whistle sounds near
 * fast motion, steers a guidance arrow and enemy pointers, sets motion blur, and lets developer
 * keys tune and save per-car offsets.
 */
import java.io.File;

public class CarCamera extends RallyGameCamera
{
	/**
	 * Capability bits are 0, 1, 2, 4 and 8, so they can be ORed into one mask per camera mode and
	 * tested with a single AND.
	 */
	static final int _CAM_ABILITY_DISABLED = 0;
	static final int _CAM_ABILITY_DRIVE = 1;
	static final int _CAM_ABILITY_REPLAY_NORMAL = 2*1;
	static final int _CAM_ABILITY_MULTIPLAYER = 2*2;
	static final int _CAM_ABILITY_REPLAY_FREESTYLE = 2*4;

	/**
	 * Mode indices double as positions in sm_aiCameraAbilities and sm_aCameraStates, so a new mode
	 * needs an entry at the same position in both tables and a larger _CAMERA_COUNT.
	 */
	static final int _CAMERA_BACK_1        = 0;
	static final int _CAMERA_BACK_2        = 1;
	static final int _CAMERA_ORBIT         = 2;
	static final int _CAMERA_HELICOPTER    = 3;
	static final int _CAMERA_BONNET    = 4;
	static final int _CAMERA_FRONT_BUMPER  = 5;
	static final int _CAMERA_DRIVER        = 6;
	static final int _CAMERA_INSIDE_SPY_1  = 7;
	static final int _CAMERA_INSIDE_SPY_2  = 8;
	static final int _CAMERA_WHEEL         = 9;
	static final int _CAMERA_STATIONARY    = 10;
	static final int _CAMERA_FORWARD    = 11;
	static final int _CAMERA_FORWARD2    = 12;
	static final int _CAMERA_BACK_REAR    = 13;
	static final int _CAMERA_WHEEL_REAR    = 14;
	static final int _CAMERA_FRONT_REAR    = 15;
	static final int _CAMERA_COUNT         = 16;

	/**
	 * One ability mask per mode in index order. For example, entry 2 (orbit) lacks the DRIVE bit,
	 * so GetNextAvailableCameraState never stops on it while driving. Entries 7 and 8 have no bits
	 * and are skipped in every search. Entry 10 carries only REPLAY_NORMAL, so it is never picked
	 * in a freestyle replay.
	 */
	static int[] sm_aiCameraAbilities =
	{
		_CAM_ABILITY_DRIVE | _CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_DRIVE | _CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_DRIVE | _CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_DRIVE | _CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_DRIVE | _CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_DISABLED,
		_CAM_ABILITY_DISABLED,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE,
		_CAM_ABILITY_REPLAY_NORMAL | _CAM_ABILITY_REPLAY_FREESTYLE
	};

	/**
	 * State names handed to SetState; each string must equal the simple name of an inner state
	 * class below, and its position must equal the matching _CAMERA_ constant.
	 */
	static String[] sm_aCameraStates = 
	{
		"BackCam1", "BackCam2", "OrbitCam", "HelicopterCam", "BonnetCam",
		"FrontBumperCam",   "DriverCam",  "InsideSpyCam1",
		"InsideSpyCam2",    "WheelCam", "StationaryCam",
		"ForCam", "ForCam2", "BackRear", "WheelRear", "FrontRear"
	};


	/**
	 * Returns true for bonnet, front bumper, driver and both inside spy modes, and false for every
	 * other index, including out-of-range ones.
	 */
	static boolean IsCameraFPP(int iCameraState)
	{
		switch (iCameraState) 
		{
			case _CAMERA_INSIDE_SPY_2:
			case _CAMERA_INSIDE_SPY_1:
			case _CAMERA_DRIVER:
			case _CAMERA_BONNET:
			case _CAMERA_FRONT_BUMPER:
				return true;
		}
		return false;
	}

	/**
	 * Picks which replay bit to test by asking the current race tracer; when there is no track
	 * module or race, the normal replay bit is used. For example, StationaryCam (10) passes in a
	 * normal replay but fails when the tracer reports Is(5).
	 */
	static boolean CanUseCameraForReplay(int iCameraState)
	{
		if( (RallyGame.GetCurrentTrackModule()!=null && RallyGame.GetCurrentTrackModule().GetRace()!=null && RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(5)) )
		{
			if( (sm_aiCameraAbilities[iCameraState] & _CAM_ABILITY_REPLAY_FREESTYLE ) != 0)
			{
				return true;
			}
			return false;
		}
		
		if( (sm_aiCameraAbilities[iCameraState] & _CAM_ABILITY_REPLAY_NORMAL ) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Narrower than IsCameraInsideSounds: only the driver and the two spy modes count here, so
	 * bonnet and bumper views get inside sounds but not inside effects.
	 */
	static boolean IsCameraInsideFX(int iCameraState)
	{
		boolean bInside=false;
		switch (iCameraState) 
		{
			case _CAMERA_INSIDE_SPY_2:
			case _CAMERA_INSIDE_SPY_1:
			case _CAMERA_DRIVER:
				bInside = true;
				break;
			default:
				bInside = false;
				break;
		}
		return bInside;
	}

	/**
	 * Six modes count as inside for sound: the three inside FX modes plus bonnet, front bumper and
	 * wheel.
	 */
	static boolean IsCameraInsideSounds(int iCameraState)
	{
		boolean bInside=false;
		switch (iCameraState) 
		{
			case _CAMERA_INSIDE_SPY_2:
			case _CAMERA_INSIDE_SPY_1:
			case _CAMERA_DRIVER:
			case _CAMERA_BONNET:
			case _CAMERA_FRONT_BUMPER:
			case _CAMERA_WHEEL:
				bInside = true;
				break;
			default:
				bInside = false;
				break;
		}
		return bInside;
	}

	/**
	 * Bonnet, front bumper and driver views return true; these are the same three modes that drive
	 * the in-car motion blur branch in InsideState.OnPostUpdate.
	 */
	static boolean ShouldDisableTracesForCamera(int iCameraState)
	{
		switch (iCameraState)
		{
		case _CAMERA_BONNET:
		case _CAMERA_FRONT_BUMPER:
		case _CAMERA_DRIVER:
			return true;
		}
		return false;
	}

	/**
	 * The car being watched. Most per-frame code returns early when it is null, but
	 * SwitchIntoNextAvailableReplayCamera, UpdateWhistleSoundStationaryCamera, InitPointerObject
	 * and several OnEnter bodies read it without a check, so SetObserved must run before those
	 * paths.
	 */
	CarInRace m_cObserved = null;
	boolean m_bHideObserved = false;
	boolean m_bWhistleSoundEnabled = false;

	/**
	 * Weights for blending the driver head body's forward and up vectors into the in-car camera
	 * axes; 0 turns the blend off and takes the car's own axes. InsideState.OnEnter zeroes them
	 * and each in-car mode sets its own.
	 */
	float m_fHeadXAxisAngleInfluence = -0.1f;
	float m_fHeadZAxisAngleInfluence = -0.1f;
	/**
	 * -1 means no physics time has been sampled yet; CameraState.OnPostUpdate computes car
	 * acceleration only once a second, different physics time has been seen.
	 */
	float m_fLastODETime = -1;
	/**
	 * Visibility timers: -1 disables counting, 0 or more accumulates seconds in CheckVisibility,
	 * and passing 2 s asks for the next replay camera. Modes that set these to 0 on entry (orbit,
	 * helicopter, stationary and the fixed replay views) therefore switch away from a hidden car.
	 */
	float m_fCarIsNotOnScreenTime = -1;
	float m_fCarIsCoveredByObjectTime = -1;
	float m_fCarIsCoveredByFogTime = -1;

	/**
	 * Motion samples shared by all states. m_vLastCarLocalSpeed is in the car body's frame, and
	 * m_vLastCarLocalAcc feeds the bump spring, the focus shake and the crash zoom.
	 */
	Vector m_vLastCameraPos = new Vector(0,0,0);
	Vector m_vLastCameraSpeed = new Vector(0,0,0);
	Vector m_vLastCameraAcc = new Vector(0,0,0);
	Vector m_vLastCarPos = new Vector(0,0,0);
	Vector m_vLastCarLocalSpeed = new Vector(0,0,0);
	Vector m_vPrevLastCarLocalSpeed = new Vector(0,0,0);
	Vector m_vLastCarLocalAcc = new	Vector(0,0,0);

	/**
	 * Index into the observed car's m_aWheels for WheelCam; its parity picks which side the
	 * sideways offset goes to.
	 */
	int m_iWheelToWatch = 2;

	/**
	 * Field of view in degrees; states write it and pass it to SetFOV, and CameraState.OnEnter
	 * applies whatever value is present when it runs.
	 */
	float m_fFOV = 89;



	/**
	 * Chase camera tuning read by NormalState.UpdateCameraPosAndDir: velocity blend weight, turn
	 * rate per step, angle where turning speeds up, cap in degrees per second, two height offsets,
	 * and distance behind the car.
	 */
	float m_fFollowCarLinVel  = 0.25f;
	float m_fDirInterpolation = 0.003f;
	float m_fMinAngleToModifyInterpolation = 0;
	float m_fMaxAngleSpeed = 150;
	float m_fCarPosYCorrection = 180;
	float m_fCamPosYCorrection = 0;
	float m_fZBack = 440;

	/**
	 * Current mode index; SetCamera and SetCameraNow store it before calling SetState so the
	 * entered state can read it.
	 */
	int m_nCurrentState = 0;


	/**
	 * Sound anchor created once in OnCreate, moved to the camera position by UpdateCoSpeaker, and
	 * deleted in OnDestroy.
	 */
	ControlObject  coSpeaker = null;
	/**
	 * Template handed to GameObject.GetRandomFileName_XXFormat each time a whistle plays; callers
	 * skip playing when the result is null or empty.
	 */
	StringBuffer m_sWhistleSound = new StringBuffer("Data/Sounds/collision/whistle/whistle_XX.wav");
	private Vector m_vLastWhistlePosition = new Vector(0,0,0);
	/**
	 * Frame time stored on the previous UpdateWhistleSound call; 0 means no earlier sample exists,
	 * and the next call only records one.
	 */
	private float  m_fLastWhistleInterval = 0;
	/**
	 * Whistle speed trigger and pitch divisor for the moving-camera path. For example, a speed of
	 * 8333.334 gives pitch 1.0, and pitch is capped at 1.2.
	 */
	public static final float _WHISTLE_SPEED_THRESHOLD = 1944.4445f;
	public static final float _WHISTLE_SPEED_FREQ1 = 8333.334f;
	public static final float _WHISTLE_DISTANCE_THRESHOLD = 60;


	/**
	 * Stationary-camera whistle limits: horizontal reach, minimum body speed, and the speed that
	 * maps to pitch 1.0 (capped at 1.6 there).
	 */
	public static final float _WHISTLE_STATIONARY_DISTANCE_THRESHOLD = 1000;
	public static final float _WHISTLE_STATIONARY_SPEED_THRESHOLD = 1388.8889f;
	public static final float _WHISTLE_STATIONARY_SPEED_FREQ1 = 4166.667f;
	static final int _WHISTLE_MAX_TREES = 2;

	/**
	 * Output buffer for GetNearestTreesInRadius; its length of _WHISTLE_MAX_TREES bounds how many
	 * trees can whistle per call.
	 */
	private int[] m_aiTrees = new int[_WHISTLE_MAX_TREES];

	/**
	 * Guidance arrow mesh, created lazily by InitPointerObject and deleted by DeletePointerObject
	 * or in OnDestroy. The vectors below are scratch space plus the smoothed arrow direction kept
	 * between frames.
	 */
	MeshObject m_PointerObject = null;
	Vector	   m_vPointerPos = new Vector();
	Vector	   m_vPointerDir = new Vector(0,0,1);
	Vector	   m_vPointerUp  = new Vector();
	Vector	   m_vLastPointerDir  = new Vector(0,0,1);

	float	   m_fPointerObjectShiftY = 0;
	
	/**
	 * Distance along the view and along the camera up axis where the arrow is placed, one pair per
	 * group of modes, passed to UpdatePointerObject by the states.
	 */
	float	   m_fPointerForwardOutside = 100.0f;
	float	   m_fPointerUpwardOutside = 40;
	
	float	   m_fPointerForwardInside = 100.0f;
	float	   m_fPointerUpwardInside = 41;
	
	float	   m_fPointerForwardInsideDriver = 14.0f;
	float	   m_fPointerUpwardInsideDriver = 6.5f;
	
	float	   m_fPointerForwardBumper = 100.0f;
	float	   m_fPointerUpwardBumper = 38;
	
	float	   m_fPointerScale	= 0.2f;
	float	   m_fPointerScaleDriver	= 0.03f;
	boolean	   m_bShowPointer = false;

	/**
	 * Created on the first ShowNearestEnemyObjects(true) and destroyed by DeleteNearestEnemies.
	 */
	NearestEnemyPointerContainer m_EnemyPointers = null;

	/**
	 * Extra angles applied to the in-car view. m_fAngleH turns about the car's left axis and
	 * m_fAngleV about its up axis. The Base copies hold tuned values that the spy cameras add
	 * their head-derived angle onto each frame.
	 */
	float	m_fAngleV = 0.0f, m_fAngleH = 0.0f;
	float	m_fAngleHBase = 0.0f, m_fAngleVBase = 0.0f;
	/**
	 * Pull-in applied to m_fZBack. CheckCameraCollisions moves the target down by fSpeed2 while
	 * the view is blocked and back up toward 0 by fSpeed1, and UpdateCameraPosAndDir copies the
	 * target into the current value each frame.
	 */
	public float	m_fZBackCollCorrection = 0;
	public float	m_fZBackTargetCollCorrection = 0;
	/**
	 * Caps the extra place-and-check passes BackCam1 and BackCam2 run per frame while a pull-in is
	 * active.
	 */
	public int iMaxIterations = 8;
	/**
	 * With -50, TraceFromObservedToCamera ends its traces 50 units past the camera on the side
	 * away from the car, because the camera's forward vector points from the look target toward
	 * the camera (see CameraState.LookAt).
	 */
	float fMargin = -50.0f;
	public float fSpeed1 =   0.5f;
	public float fSpeed2 =   1.0f;
	public float m_fZBackCollCorrectionInterpolation = 0.1f;
	/**
	 * Physics time of the last collision check; while no pull-in is active, checks run at most
	 * every _COLLISION_CHECK_INTERVAL seconds.
	 */
	public float m_fLastCameraCollisionCheckTime = -1;
	static float _COLLISION_CHECK_INTERVAL = 0.5f;
	
	/**
	 * Whether the observed car should render on top; SetState and CameraState.OnEnter clear it,
	 * and the driver and spy modes set it again.
	 */
	boolean	m_bCarRenderAlwaysOnTop = false;
	/**
	 * In-car camera offsets from the car position along its left, up and forward axes, in world
	 * units.
	 */
	float	m_fXPosCorrection = 0.0f;
	float	m_fYPosCorrection = 158;
	float	m_fZPosCorrection = 65;

	/**
	 * Bump spring for in-car views: a decaying sine added to m_fAngleH after a hard acceleration.
	 * m_fBumpSpringStrength rescales both the trigger threshold and the amplitude factor.
	 */
	public float m_fBumpSpringAmplitude = 0;
	public float m_fBumpSpringStartTime = -1;
	public float m_fBumpSpringDuration = 0.7f;
	public float m_fBumpSpringSpeed = 17.0f;
	public float m_fBumpSpringAccThreshold = 4500;
	public float m_fBumpSpringMaxAmplitude = 1.5f;
	public float m_fBumpSpringAccFactor = 0.01f;
	public float m_fBumpSpringSpeedMod = 1.0f;
	public float m_fBumpSpringStrength = 0.5f;

	/**
	 * Hand shake moves linearly from point A to point B as T runs from 0 to 1 at the current
	 * speed. A new B is drawn when T reaches 1, and the last shift is kept for smoothing.
	 */
	Vector m_vCurrentHandShakeA = new Vector(0,0,0);
	Vector m_vCurrentHandShakeB = new Vector(0,0,0);
	Vector m_vLastHandShakeShift = new Vector(0,0,0);
	float m_fCurrentHandShakeSpeed = 0;
	float m_fCurrentHandShakeT = 0;
	float m_fHandShakeMaxSpeed = 0;
	float m_fHandShakeMaxDistance = 20;
	float m_fHandShakeInterpolation = 0.2f;

	/**
	 * Focus shake uses the same A-to-B scheme as the hand shake, and a hard car acceleration also
	 * forces a new target.
	 */
	Vector m_vCurrentFocusShakeA = new Vector(0,0,0);
	Vector m_vCurrentFocusShakeB = new Vector(0,0,0);
	Vector m_vLastFocusShakeShift = new Vector(0,0,0);
	float m_fCurrentFocusShakeSpeed = 0;
	float m_fCurrentFocusShakeT = 0;
	float m_fFocusShakeMaxSpeed = 0;
	float m_fFocusShakeMaxDistance = 20;
	float m_fFocusShakeInterpolation = 0.2f;

	/**
	 * Random zoom: a target FOV drawn in [min, max] on average freq times per second, approached
	 * by exponential smoothing; -1 means no target chosen yet.
	 */
	float m_fRandomZoomChangeFreq = 0.05f;
	float m_fRandomZoomTarget = -1;
	float m_fRandomZoomInterpolation = 0.9975f;
	float m_fRandomZoomMin = 45.0f;
	float m_fRandomZoomMax = 85.0f;


	/**
	 * Random height works like random zoom but drives m_fCamPosYCorrection instead of the FOV.
	 */
	float m_fRandomHeightChangeFreq = 0.05f;
	float m_fRandomHeightTarget = -1;
	float m_fRandomHeightInterpolation = 0.9975f;
	float m_fRandomHeightMin = 45.0f;
	float m_fRandomHeightMax = 85.0f;

	/**
	 * Orbit speed in degrees per second of frame time, added to m_fOrbitAngle in 0.001 s steps;
	 * for example, 15 turns the chase offset 15 degrees each second.
	 */
	float m_fOrbitSpeed = 1.0f;
	float m_fOrbitAngle = 0.0f;
	float m_fCrashZoomAccThreshold = 10000;

	/**
	 * Random bump spring tilts the chase camera about its left axis. m_fRandomBumpSpringStartTime
	 * of -1 means no bounce is running.
	 */
	float m_fRandomBumpSpringChangeFreq = 0.05f;
	float m_fRandomBumpSpringTarget = 0;
	float m_fRandomBumpSpringMin = 0;
	float m_fRandomBumpSpringMax = 0.3f;
	float m_fRandomBumpSpringAngleH = 0;
	float m_fRandomBumpSpringAmplitude = 0;
	float m_fRandomBumpSpringDuration = 1;
	float m_fRandomBumpSpringSpeed = 50.0f;
	float m_fRandomBumpSpringStartTime = -1;

	/**
	 * Scratch vectors. InsideState reassigns m_vUp, m_vFwd and m_vLeft to vectors returned by the
	 * car's getters, so they are not guaranteed to stay distinct objects.
	 */
	protected Vector m_vUp = new Vector(), m_vFwd = new Vector()
	,m_vLeft = new Vector(), m_vTarget = new Vector();
	protected final Vector m_vrPos = new Vector(0,0,0), m_vrLinVel = new Vector(0,0,0), m_vrAngVel = new Vector(0,0,0);
	protected Vector m_vTmpObjPos = new Vector(0,0,0);
	protected Vector m_vTmpCameraPos = new Vector(0,0,0);

	/**
	 * Motion blur power is 1.0 at MIN_VEL_MOTION_BLUR and falls to 0.5 at 2000 units above it; see
	 * the formula in BackCam1.OnPostUpdate.
	 */
	boolean m_bMotionBlurEnabled = true;
	static final float MIN_VEL_MOTION_BLUR = 2600;
	static final float MAX_VEL_MOTION_BLUR = 4600;

	/**
	 * When true, the next UpdatePointerObject takes the new arrow direction at once instead of
	 * easing toward it; set by OnCreate and by NormalState.ResetEffects.
	 */
	boolean m_bFirstCall = true;

	/**
	 * Sets up the camera object. The far clip distance and key registration come first, then the
	 * initial BackCam1 state, then the sound anchor.
	 */
	void OnCreate()
	{
		super.OnCreate();
		SetClipFar(100000);


		RegisterKeyRequest();
		
		// Entering BackCam1 here runs its OnEnter; every step of that path that touches the
		// observed car first checks that it is not null.
		SetState("BackCam1");
		TrackModule cTrackModule = (TrackModule)GetModule();

		// The null check keeps a second OnCreate from leaking an extra ControlObject.
		if( coSpeaker == null )
		{
			coSpeaker = (ControlObject)cTrackModule.CreateObject("ControlObject");
			coSpeaker.ActivateOnModule();
		}

		m_bFirstCall = true;
		
	}

	/**
	 * Developer tuning keys, ignored unless RallyGame.m_bUseDeveloperKeys is set. Each press, not
	 * release, nudges one offset by 1 unit or one angle by 5 (with left shift held). The value is
	 * copied into the observed car's parameters for the current mode when those are initialized,
	 * so SaveCamerasParams can write it.
	 */
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if(!RallyGame.m_bUseDeveloperKeys) return;
		// 42 is the left shift key
		switch (nKeyCode)
		{
			// This key writes every initialized mode's parameters to disk.
			case 46:
				if(bKeyState) 
				{
					SaveCamerasParams();
				}
				break;
			case 199:
				if(bKeyState) 
				{
					m_fZPosCorrection += 1;
					// The copy is made only into initialized parameter sets, so a tweak on a mode
					// without saved parameters changes the live camera only.
					if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
					{
						m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fZ = m_fZPosCorrection;
					}
				}
				break;
			case 201:
				if(bKeyState) 
				{
					// With left shift held, the horizontal angle is nudged instead of the height.
					// Base and current angle are set together so the spy cameras, which rebuild
					// m_fAngleH from the base each frame, keep the change.
					if( GetKeyState(42) )
					{
						m_fAngleHBase -= 5.0f;
						m_fAngleH = m_fAngleHBase;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_fAngleH = m_fAngleH;
						}
					}
					else
					{
						m_fYPosCorrection += 1;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fY = m_fYPosCorrection;
						}
					}
				}
				break;
			case 207:
				if(bKeyState) 
				{
					if( GetKeyState(42) )
					{
						m_fAngleVBase -= 5.0f;
						m_fAngleV = m_fAngleVBase;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_fAngleV = m_fAngleV;
						}
					}
					else
					{
						m_fZPosCorrection -= 1.0f;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fZ = m_fZPosCorrection;
						}
					}
				}
				break;
			case 209:
				if(bKeyState) 
				{
					if( GetKeyState(42) )
					{
						m_fAngleHBase += 5.0f;
						m_fAngleH = m_fAngleHBase;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_fAngleH = m_fAngleH;
						}
					}
					else
					{
						m_fXPosCorrection -= 1;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fX = m_fXPosCorrection;
						}
					}
				}
				break;
			case 210:
				if(bKeyState) 
				{
					m_fYPosCorrection -= 1;
					if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
					{
						m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fY = m_fYPosCorrection;
					}
				}
				break;
			case 211:
				if(bKeyState) 
				{
					if( GetKeyState(42) )
					{
						m_fAngleVBase += 5.0f;
						m_fAngleV = m_fAngleVBase;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_fAngleV = m_fAngleV;
						}
					}
					else
					{
						m_fXPosCorrection += 1;
						if(m_cObserved != null && m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_bInitialized)
						{
							m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].m_vOffset.fX = m_fXPosCorrection;
						}
					}
				}
				break;
		}
	}

	/**
	 * Writes one file per initialized mode of the observed car, named CamTestParams/<model
	 * id>_<state name>.cam. The directory is created first when missing, so it can exist even when
	 * no car is observed and nothing is saved.
	 */
	void SaveCamerasParams()
	{
		FileChunk cFC;
		File cSaveDir;
		String sFileName;
		cSaveDir = new File("CamTestParams");
		if(!cSaveDir.exists())
		{
			cSaveDir.mkdir();
			cSaveDir = null;
		}
		if(m_cObserved == null) 
		{
			return;
		}
		for(int i=0; i<_CAMERA_COUNT; i++)
		{
			if( m_cObserved.m_CarInfo.m_aCamParams[i].m_bInitialized )
			{
				// Example: model id M and mode 4 give "CamTestParams/M_BonnetCam.cam", the same
				// name LoadTestCameraParams builds for that mode.
				sFileName = new StringBuffer("CamTestParams/").append(  m_cObserved.m_CarInfo.m_sModelID).append("_").append(sm_aCameraStates[i]).append(".cam").toString();
				cFC = GameObject.NewFile(sFileName);
				m_cObserved.m_CarInfo.m_aCamParams[i].SGSaveChunk(cFC);
				// Releases the chunk once SGSaveChunk has written it, on each pass of the loop.
				cFC.delete();
			}
		}
	}

	/**
	 * Loads the saved file for the current mode, if it exists, into the car's parameters.
	 * CameraState.OnEnter calls this before the concrete state copies m_aCamParams into its
	 * offsets, so a saved file takes effect on the same entry.
	 */
	void LoadTestCameraParams()
	{
		FileChunk cFC;
		String sFileName;
		if( m_cObserved == null || m_cObserved.m_CarInfo==null || m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState]==null ) 
		{
			return;
		}

		// Uses the same name pattern as SaveCamerasParams, so only files written for this model id
		// and mode name are found.
		sFileName = new StringBuffer("CamTestParams/").append(  m_cObserved.m_CarInfo.m_sModelID).append("_").append(sm_aCameraStates[m_nCurrentState]).append(".cam").toString();
		if( !GameObject.DoesFileExist( sFileName ) )
		{
			return;
		}
		cFC = GameObject.OpenFile(sFileName);
		m_cObserved.m_CarInfo.m_aCamParams[m_nCurrentState].SGLoadChunk(cFC);
		cFC.delete();
	}

	/**
	 * Reapplies the stored render-on-top flag to the observed car, for example after the car has
	 * been swapped.
	 */
	public void SetCarAlwaysOnTop()
	{
		if( m_cObserved!=null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
	}

	/**
	 * Clears render-on-top before every state switch so a mode that does not want it never
	 * inherits it; the driver and spy modes set it again in their OnEnter.
	 */
	public void SetState(String sState)
	{
		m_bCarRenderAlwaysOnTop = false;
		if( m_cObserved!=null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
		super.SetState(sState);
	}

	/**
	 * Advances to the next replay-capable mode, used by CheckVisibility when the car stays hidden
	 * for 2 s.
	 */
	public void SwitchIntoNextAvailableReplayCamera()
	{
		boolean bCanChangeCamera = true;

		MenuReplay cMenuReplay = GetReplayMenu();
		if (null != cMenuReplay)
		{
			bCanChangeCamera = cMenuReplay.IsRandomCamera();
		}

		// Switches only when the replay menu allows random cameras (or no menu exists), the
		// observed car is playing a replay, and this machine owns it.
		if( bCanChangeCamera && m_cObserved.IsPlayingReplay() && m_cObserved.bNetIsOwner )
		{
			SwitchCamera(true);
		}
	}

	/**
	 * Looks up the replay menu under one of two UI ids depending on whether the track module is a
	 * network module; callers check the result for null.
	 */
	MenuReplay GetReplayMenu( )
	{
		MenuReplay cMenu = null;
		
		if( RallyGame.GetCurrentTrackModule().IsNetModule() )
		{
			cMenu = (MenuReplay)RallyGame.s_cMenuModule.FindUI(50);
		}
		else
		{
			cMenu = (MenuReplay)RallyGame.s_cMenuModule.FindUI(18);
		}
		
		return cMenu;
	}

	/**
	 * Releases what this camera created: the sound anchor, the arrow mesh and the enemy pointer
	 * container.
	 */
	public void OnDestroy()
	{
		super.OnDestroy();
		if( coSpeaker != null )
		{
			coSpeaker.delete();
		}
		DeletePointerObject();
		DeleteNearestEnemies();
	}

	/**
	 * Wraps the mode's state name in ampersands, for example "&OrbitCam&" for index 2.
	 */
	String GetCameraName( int nCamera )
	{
		return new StringBuffer("&").append(sm_aCameraStates[nCamera]).append("&").toString();
	}

	String GetCurrCameraName()
	{
		return new StringBuffer("&").append(sm_aCameraStates[m_nCurrentState]).append("&").toString();
	}

	/**
	 * Picks the next allowed mode and enters it. Outside replay, when the human driver's car
	 * tracer reports Is(2), the driver camera is used whatever the cycle found.
	 */
	void SwitchCamera( boolean bReplay )
	{
		int iNewCamera = GetNextAvailableCameraState(bReplay);
		if( !bReplay && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is( 2 ) )
		{
			iNewCamera = _CAMERA_DRIVER;
		}
		SetCamera( iNewCamera, bReplay );
	}
	
	/**
	 * Steps forward from the current mode, wrapping at the end, until it finds a mode whose mask
	 * has the needed bit. If it comes back round to the start, the current mode is returned.
	 * Outside replay the bit is DRIVE; in a replay it is REPLAY_NORMAL, or REPLAY_FREESTYLE when
	 * the race tracer reports Is(5).
	 */
	int GetNextAvailableCameraState( boolean bReplay )
	{
		int iOldState = m_nCurrentState;
		int iNewState = m_nCurrentState;
		int iNeededFlags = _CAM_ABILITY_DRIVE;
		if( bReplay )
		{
			iNeededFlags = _CAM_ABILITY_REPLAY_NORMAL;
			
			if( RallyGame.GetCurrentTrackModule() != null && RallyGame.GetCurrentTrackModule().GetRace() != null   )
			{
				if( RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is( 5 ) )
				{
					iNeededFlags = _CAM_ABILITY_REPLAY_FREESTYLE;
				}
			}
		}
		// Example while driving from the driver view (6) with developer keys off: 7 and 8 are
		// disabled, 9 lacks DRIVE, 10 wraps to 0, and BackCam1 (0) has DRIVE, so 0 is returned.
		do
		{
			iNewState++;
			// Without developer keys only indices 0 to 9 are cycled, so StationaryCam and the
			// later fixed views can only be reached with developer keys or a direct SetCamera
			// call.
			int camcount = 10;
			if( RallyGame.m_bUseDeveloperKeys )
			{
				camcount = _CAMERA_COUNT;
			}
			if (iNewState >= camcount) iNewState = 0;
		} 
		while ( (iNewState != iOldState) && ((sm_aiCameraAbilities[iNewState] & iNeededFlags ) == 0 ) );
		
		return iNewState;
	}

	/**
	 * Same as SetCamera but without the same-mode check, so calling it with the current mode
	 * re-runs that state's OnEnter.
	 */
	void SetCameraNow( int nCamera, boolean bReplay )
	{
		if (nCamera >= sm_aCameraStates.length) return;
		// Only a driving switch becomes the player's default camera; replay switches leave it
		// alone.
		if( !bReplay ) RallyGame.ms_CurrentPlayer.m_iDefaultCamera=nCamera;
		m_nCurrentState = nCamera;
		SetState(sm_aCameraStates[m_nCurrentState]);
		MenuReplay cMenuReplay = GetReplayMenu();
		if( cMenuReplay!=null ) cMenuReplay.RefreshCameraInfo();
	}
	
	/**
	 * Enters the given mode, records it as the player's default outside replay, and refreshes the
	 * replay menu's camera info.
	 */
	void SetCamera( int nCamera, boolean bReplay )
	{
		if (nCamera >= sm_aCameraStates.length) return;
		// Returns early when the mode is unchanged, except for mode 0, which is re-entered every
		// time.
		if (m_nCurrentState == nCamera && m_nCurrentState != 0) return;
		if( !bReplay ) RallyGame.ms_CurrentPlayer.m_iDefaultCamera=nCamera;
		m_nCurrentState = nCamera;
		SetState(sm_aCameraStates[m_nCurrentState]);
		MenuReplay cMenuReplay = GetReplayMenu();
		if( cMenuReplay!=null ) cMenuReplay.RefreshCameraInfo();
	}

	/**
	 * Re-enters the current mode and records it as the default camera, with no replay exemption.
	 */
	void SetCameraForce()
	{
		RallyGame.ms_CurrentPlayer.m_iDefaultCamera=m_nCurrentState;
		SetState(sm_aCameraStates[m_nCurrentState]);
		MenuReplay cMenuReplay = GetReplayMenu();
		if( cMenuReplay!=null ) cMenuReplay.RefreshCameraInfo();
	}
	
	int GetCameraMode()
	{
		return m_nCurrentState;
	}

	public void OnActivate()
	{
		super.OnActivate();
	}

	public void OnDeactivate()
	{
		super.OnDeactivate();
	}

	/**
	 * Keeps the sound anchor at the camera position; the states call this at the end of their
	 * update.
	 */
	void UpdateCoSpeaker()
	{
		if( coSpeaker != null )
		{
			coSpeaker.SetPosition( GetPositionVolatile() );
		}
	}

	/**
	 * Only stores the car; the current state is not re-entered, so its OnEnter setup keeps values
	 * read from the previous car until the next SetState.
	 */
	void SetObserved(CarInRace observed)
	{
        m_cObserved = observed;
	}

    /**
     * Scratch vector for horizontal distances in both whistle methods.
     */
    private final Vector m_vrDiff = new Vector();

	/**
	 * Estimates how fast the midpoint between camera and car moves. It divides this call's
	 * displacement by the frame time stored on the previous call. Above the threshold, up to four
	 * non-car objects and up to two trees within 60 horizontal units each play a whistle at a
	 * pitch set by that speed.
	 */
	void UpdateWhistleSound()
	{
		if( m_cObserved == null ) return;
		// Nothing plays for 2 s after a respawn. The stored position and interval are not updated
		// in that time, so the first call afterward measures from the last sample taken before it.
		if( m_cObserved.m_fSinceLastRespawnTimer < 2.0f ) return;

		ControlObject cObj;

		GetPosition( m_vTmpCameraPos );
		// The sample point is halfway between the camera and the car, so whistles follow the area
		// between them rather than either one.
		m_vTmpCameraPos.Add( m_cObserved.GetPositionVectorVolatile() );
		m_vTmpCameraPos.Mul(0.5f);

		float fInterval = m_fLastWhistleInterval;

		// The first call only records the frame time and position, to use on the next call.
		if( fInterval == 0 ) 
		{
			m_vLastWhistlePosition.Set(m_vTmpCameraPos);
			m_fLastWhistleInterval = TrackModule.m_fFrameTime;
			return;
		}

		// Example: the midpoint moved 40 units with a stored interval of 0.016 s, giving speed
		// 2500. That is above 1944.4445, so the pitch is 2500 / 8333.334 = 0.3.
		float fSpeed = m_vTmpCameraPos.Distance( m_vLastWhistlePosition ) / fInterval;
		float fFreq = fSpeed / _WHISTLE_SPEED_FREQ1;
		if( fFreq > 1.2f ) fFreq = 1.2f;
		if( fSpeed > _WHISTLE_SPEED_THRESHOLD )
		{
			// Objects are gathered in a radius of twice the threshold, but only those under the
			// threshold in horizontal distance make sound.
			ControlObject [] aObjects = GetObjectsInRadiusFromClass( m_vTmpCameraPos, _WHISTLE_DISTANCE_THRESHOLD*2.0f, "ControlObject" );
			if( aObjects!=null )
			{
				int iNumSounds = 0;
				for(int i=0; i<aObjects.length; i++)
				{
					cObj = aObjects[i];
					// Skips the sound anchor itself and anything belonging to a car, so neither
					// the observed car nor others whistle.
					if( cObj == coSpeaker ) continue;
					if( cObj instanceof Car ) continue;
					if( cObj instanceof CarODEPart ) continue;
					if( cObj instanceof ODETape ) continue;
					if( cObj instanceof EditorRenderableObject ) continue;
					if( cObj.GetParent() instanceof Car ) continue;
					
					cObj.GetPosition(m_vTmpObjPos);
					m_vrDiff.Set(m_vTmpCameraPos);
					m_vrDiff.Sub(m_vTmpObjPos);
					// Zeroing Y makes the distance horizontal, so height differences do not reduce
					// volume.
					m_vrDiff.fY=0;
					float fDistance = m_vrDiff.Len();

					if( fDistance< _WHISTLE_DISTANCE_THRESHOLD  )
					{
						String sSound = GameObject.GetRandomFileName_XXFormat( m_sWhistleSound );
						// Volume falls linearly with distance: 30 units gives 0.5, and it must
						// exceed 0.1, so only objects closer than 54 units play.
						float fVolume = 1.0f - fDistance / _WHISTLE_DISTANCE_THRESHOLD;
						if( fVolume > 0.1f && sSound!=null && sSound.length() > 0 ) 
						{
							// The sound plays at the object's X and Z but at the sample point's
							// height.
							m_vTmpObjPos.fY = m_vTmpCameraPos.fY;
							GameObject.PlaySound3DPosVolFreq( sSound, m_vTmpObjPos, fVolume, fFreq, false );
							iNumSounds++;
							// The counter is checked after each played sound, so the loop stops
							// after the fourth.
							if( iNumSounds> 3 ) break;
						}
					}
				}
			}

			// Trees are handled apart from objects, with the same distance and volume rules, but
			// they do not count toward the limit of four object sounds.
			int iTreesCount = GetNearestTreesInRadius( m_vTmpCameraPos, _WHISTLE_DISTANCE_THRESHOLD*2.0f, m_aiTrees, _WHISTLE_MAX_TREES );
			for( int i=0 ; i<iTreesCount; i++ )
			{
				GetTreePos( m_aiTrees[i], m_vTmpObjPos );
				m_vrDiff.Set(m_vTmpCameraPos);
				m_vrDiff.Sub(m_vTmpObjPos);
				m_vrDiff.fY=0;
				float fDistance = m_vrDiff.Len();

				if( fDistance< _WHISTLE_DISTANCE_THRESHOLD )
				{
					String sSound = GameObject.GetRandomFileName_XXFormat( m_sWhistleSound );
					float fVolume = 1.0f - fDistance / _WHISTLE_DISTANCE_THRESHOLD;
					if( fVolume > 0.1f && sSound!=null && sSound.length() > 0 ) 
					{
						m_vTmpObjPos.fY = m_vTmpCameraPos.fY;
						GameObject.PlaySound3DPosVolFreq( sSound, m_vTmpObjPos, fVolume, fFreq, false );
					}
				}				
			}
		}

		// Stores this call's sample for the next call, including when the speed was under the
		// threshold.
		m_vLastWhistlePosition.Set(m_vTmpCameraPos);
		m_fLastWhistleInterval = TrackModule.m_fFrameTime;
	}

	/**
	 * Whistle pass for a fixed camera. Each physics actor with a body within 1000 horizontal units
	 * that moves faster than 1388.8889 plays at its own body position. Example: speed 2500 at
	 * distance 500 gives pitch 0.6 and volume 0.5; volume must exceed 0.2, so only actors closer
	 * than 800 play.
	 */
	void UpdateWhistleSoundStationaryCamera()
	{
		GetPosition( m_vTmpCameraPos );
		m_vTmpCameraPos.Add( m_cObserved.GetPositionVectorVolatile() );
		m_vTmpCameraPos.Mul(0.5f);

		ActorSimplePhysics pASP;
		ControlObject [] aObjects = GetObjectsInRadiusFromClass( m_vTmpCameraPos, _WHISTLE_STATIONARY_DISTANCE_THRESHOLD, "ActorSimplePhysics" );
		if( aObjects!=null )
		{
			for(int i=0; i<aObjects.length; i++)
			{
				pASP = (ActorSimplePhysics)aObjects[i];
				if( pASP instanceof CarODEPart ) continue;
				if( pASP.GetParent() instanceof Car ) continue;
				// Actors with body handle 0 are skipped, since the ODE position and velocity calls
				// below take that handle.
				if( pASP.m_iBody == 0) continue;
				
				pASP.ODE_BodyGetPosition(pASP.m_iBody, m_vrPos);
				m_vrDiff.Set(m_vTmpCameraPos);
				m_vrDiff.Sub(m_vrPos);
				m_vrDiff.fY=0;
				float fDistance = m_vrDiff.Len();

				pASP.ODE_BodyGetLinearVel(pASP.m_iBody, m_vrLinVel);
				float fSpeed = m_vrLinVel.Len();

				if( fDistance < _WHISTLE_STATIONARY_DISTANCE_THRESHOLD && fSpeed>_WHISTLE_STATIONARY_SPEED_THRESHOLD )
				{
					float fFreq = fSpeed / _WHISTLE_STATIONARY_SPEED_FREQ1;
					if( fFreq > 1.6f ) fFreq = 1.6f;
					String sSound = GameObject.GetRandomFileName_XXFormat( m_sWhistleSound );
					float fVolume = 1.0f - fDistance / _WHISTLE_STATIONARY_DISTANCE_THRESHOLD;
					if( fVolume > 0.2f && sSound!=null && sSound.length() > 0 ) 
					{
						GameObject.PlaySound3DPosVolFreq( sSound, m_vrPos, fVolume, fFreq, false );
					}
				}
			}
		}
		
	}
	
	/**
	 * Creates the arrow mesh once, unless the observed car is playing a replay. Rendering stays
	 * off until ShowPointerObject enables it.
	 */
	void InitPointerObject()
	{
		if( m_cObserved.IsPlayingReplay() ) return;
		
		if( m_PointerObject == null )
		{
			// CreateObjectNoInit lets MeshName be set before InitObject loads the mesh.
			m_PointerObject = ( MeshObject ) CreateObjectNoInit( "MeshObject" );
			m_PointerObject.MeshName = "data\\interface\\Arrow.3da";
			m_PointerObject.InitObject();
			m_PointerObject.ClearFlag(32);
			m_PointerObject.ClearFlag(256);
			m_PointerObject.ClearFlag(4096);
			m_PointerObject.ClearFlag(67108864);
			m_PointerObject.ClearFlag(1);
			m_PointerObject.SetLighting(false);
			m_PointerObject.EnableRendering(false);
			m_PointerObject.SetAlwaysOnTop(true);
			m_PointerObject.ActivateOnModule();
			m_PointerObject.SetScale(m_fPointerScale, m_fPointerScale, m_fPointerScale);
			// Seeds the smoothed arrow direction from the car's heading so the first eased frame
			// does not start from the field's default.
			m_cObserved.GetForwardVector( m_vLastPointerDir );
		}
	}
	
	/**
	 * Car last passed to ShowPointerObject; UpdatePointerObject checks it each frame and deletes
	 * the arrow once that car plays a replay.
	 */
	CarInRace m_cStoredParent = null; 
	
	/**
	 * Records the requested visibility and its car, then hides the arrow for replays, for a
	 * missing driver or driver info, and for AI drivers. When the race tracer reports Is(4) or
	 * Is(3), the arrow is shown even if bShow is false.
	 */
	void ShowPointerObject( boolean bShow, CarInRace cParent )
	{
		m_bShowPointer = bShow;
		m_cStoredParent = cParent;
		
		// Without a current race only the request is stored; the mesh is neither created nor
		// changed.
		if( RallyGame.s_cCurrentRace == null ) return;
		
		if(  cParent!=null && cParent.IsPlayingReplay() )
		{
			if( m_PointerObject!=null ) m_PointerObject.EnableRendering(false);
			m_bShowPointer = false;
			return;
		}
		
		if( cParent==null || cParent.GetDriver()==null || cParent.GetDriver().GetDriverInfo()==null ||  cParent.GetDriver().GetDriverInfo().IsAI() )
		{
			if( m_PointerObject!=null ) m_PointerObject.EnableRendering(false);
			m_bShowPointer = false;
			return;
		}
		
		if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 4 ) ) m_bShowPointer = true;
		if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 3 ) ) m_bShowPointer = true;
		
		InitPointerObject();
		if( m_PointerObject!=null ) m_PointerObject.EnableRendering( m_bShowPointer );
	}

	/**
	 * Places the arrow in front of the camera and turns it toward a target point, easing the
	 * direction 10% per call. The target comes from a current orientation point for tracers
	 * reporting Is(4), Is(5) or Is(3), and otherwise from the track point two ahead of the current
	 * one.
	 */
	void  UpdatePointerObject(float fPointerForward, float fPointerUpward, float fPointerScale)
	{
		if( RallyGame.s_cCurrentRace != null )
		{
			// Once the stored car plays a replay, the arrow is deleted rather than hidden, so
			// showing it again needs InitPointerObject.
			if( m_cStoredParent!=null && m_cStoredParent.IsPlayingReplay() )
			{
				 m_bShowPointer = false;
				 DeletePointerObject();
			}

			if( m_PointerObject == null ) return;

			// For these three tracer results the arrow is shown whatever was requested; unlike
			// ShowPointerObject, Is(5) is also included here.
			if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 4 ) ) m_bShowPointer = true;
			if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 5 ) ) m_bShowPointer = true;
			if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 3 ) ) m_bShowPointer = true;
		}

		if( !m_bShowPointer ) return;

		// Position: camera position raised by m_fPointerObjectShiftY, then moved fPointerForward
		// along the view direction (the negated forward vector) and fPointerUpward along the
		// camera up axis.
		GetPosition( m_vPointerPos );
		m_vPointerPos.fY += m_fPointerObjectShiftY;
		
		GetForwardVector( m_vPointerDir );
		m_vPointerDir.Negate();
		GetUpVector( m_vPointerUp );

		m_vPointerDir.Mul(fPointerForward);
		m_vPointerPos.Add(m_vPointerDir);

		m_vPointerUp.Mul(fPointerUpward);
		// Mode tweaks: the bumper view places the arrow 7 units higher and BackCam1 places it 13
		// units lower.
		if( m_nCurrentState == _CAMERA_FRONT_BUMPER ) m_vPointerUp.fY += 7;
		else if( m_nCurrentState == _CAMERA_BACK_1 ) m_vPointerUp.fY -= 13;
		m_vPointerPos.Add(m_vPointerUp);
		
		if( m_cObserved!=null && m_cObserved.GetDriver()!=null && m_cObserved.GetDriver().GetCar()!=null &&	m_cObserved.GetDriver().GetCar().GetTracer()!=null )
		{
			Vector vTemp = null;
			// Without a current race the arrow keeps its previous placement this call.
			if( RallyGame.s_cCurrentRace==null) return;
			if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 4 ) )
			{
				BajaRaceCarTracer cartracer = (BajaRaceCarTracer)m_cObserved.m_CarTracer;
				if(cartracer.m_CurrOrientationPoint != null)
				{
					vTemp = cartracer.m_CurrOrientationPoint.GetPosition();
					cartracer.EnablePointerObjects();
				}
			}
			else if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 5 ) )
			{
				FreestyleRaceCarTracer cartracer = (FreestyleRaceCarTracer)m_cObserved.m_CarTracer;
				if(cartracer.m_CurrOrientationPoint != null)
				{
					cartracer.EnablePointerObjects();
					vTemp = cartracer.m_CurrOrientationPoint.GetPosition();
				}
			}
			else if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 3 ) )
			{
				LegalRaceCarTracer cartracer = (LegalRaceCarTracer)m_cObserved.m_CarTracer;
				if(cartracer.m_CurrOrientationPoint != null)
				{
					vTemp = cartracer.m_CurrOrientationPoint.GetPosition();
					cartracer.EnablePointerObjects();
				}
			}
			else
			{
				// Default tracer: the target is the track point two ahead of the car's current
				// one, found by two GetNextPointNum steps.
				NormalRaceCarTracer cartracer = (NormalRaceCarTracer)m_cObserved.m_CarTracer;
				int iTPNum = cartracer.m_TrackDesc.GetNextPointNum(cartracer.m_iCurrTrackPoint);
				iTPNum = cartracer.m_TrackDesc.GetNextPointNum(iTPNum);
				vTemp = cartracer.m_TrackDesc.GetPointPos(iTPNum);
			}
			
			// When no target exists, m_vPointerDir keeps the view direction scaled by
			// fPointerForward from above and is used as is.
			if( vTemp != null )
			{
				m_vPointerDir.Set( m_cObserved.GetPositionVectorVolatile() );
				m_vPointerDir.Sub   ( vTemp );
				m_vPointerDir.fY = 0;
				m_vPointerDir.Normalize();
			
				// After a reset the first direction is taken without easing, so the arrow does not
				// swing in from an old heading.
				if( m_bFirstCall ) 
				{
					m_vLastPointerDir.Set( m_vPointerDir );
					m_bFirstCall = false;
				}

				// Easing example: last (0,0,1), new (1,0,0). A tenth of the difference gives
				// (0.1,0,0.9), which normalizes to about (0.110,0,0.994).
				vTemp.Set( m_vPointerDir.SubStatic(m_vLastPointerDir) );
				vTemp.Mul( 0.1f );
				m_vPointerDir.Set( m_vLastPointerDir.AddStatic(vTemp) );
				m_vPointerDir.Normalize();

				m_vLastPointerDir.Set( m_vPointerDir );
			}
		}
		
		// The arrow stays upright: the world up axis replaces the camera up used for the offset.
		m_vPointerUp.Set( Vector.Up );
		
		if( m_PointerObject != null )
		{
			m_PointerObject.FromUpForwardPos( m_vPointerUp, m_vPointerDir, m_vPointerPos );
			m_PointerObject.SetScale(fPointerScale, fPointerScale, fPointerScale);
		}
	}
	
	/**
	 * Deletes the mesh and clears the reference so InitPointerObject can create a new one.
	 */
	void DeletePointerObject()
	{
		if(m_PointerObject!=null)
		{
			m_PointerObject.delete();
			m_PointerObject = null;
		}
	}

	/**
	 * The container is created and initialized on the first request to show it.
	 */
	void ShowNearestEnemyObjects(boolean bShow)
	{
		if( bShow && m_EnemyPointers == null )
		{
			m_EnemyPointers = new NearestEnemyPointerContainer();
			m_EnemyPointers.Init(GetModule());
		}
		m_EnemyPointers.Show(bShow);
	}

	void DeleteNearestEnemies()
	{
		if( m_EnemyPointers != null )
		{
			m_EnemyPointers.Destroy();
			m_EnemyPointers = null;
		}
	}
	
    private Vector l_vPointerDirUNE = new Vector();
    private Vector l_vCameraPosUNE = new Vector();
    private Vector l_vCameraLeftUNE = new Vector();
    private Vector l_vCameraForwardUNE = new Vector();
    private Vector l_vObservedPosUNE = new Vector();
    private Vector l_vObservedBwdUNE = new Vector();
    private final Vector m_vrToEnemyDir = new Vector();

    /**
     * Places one pointer per rival driver; slot i matches race driver i. The observed car's own
     * slot and slots for drivers without a car are hidden, and slots past the driver count up to
     * _MAX_ENEMIES are hidden as well.
     */
    void UpdateNearestEnemies()
	{
		int i;
		if( m_EnemyPointers==null )
		{
			return;
		}
		
		if( !m_EnemyPointers.AreVisible() )
		{
			return;
		}
				
		if( m_cObserved.GetRace()==null )
		{
			return;
		}
		
		Vector vObservedPos = l_vObservedPosUNE;
		Vector vObservedBwd = l_vObservedBwdUNE;
		m_cObserved.GetPosition(vObservedPos);
		// Uses the car's backward direction, flattened and normalized, as the reference; each
		// pointer is also aimed along it.
		m_cObserved.GetForwardVector(vObservedBwd);
		vObservedBwd.Negate();
		vObservedBwd.fY = 0;
		vObservedBwd.Normalize();

		Vector vPointerDir = l_vPointerDirUNE;
		vPointerDir.Set(vObservedBwd);
		
		Vector vCameraPos = l_vCameraPosUNE;
		Vector vCameraLeft = l_vCameraLeftUNE;
		Vector vCameraForward = l_vCameraForwardUNE;
		GetPosition(vCameraPos);
		GetLeftVector(vCameraLeft);
		GetForwardVector(vCameraForward);
		
		for(i=0; i<m_cObserved.GetRace().GetDriversCount(); i++ )
		{
			RaceDriver driver = m_cObserved.GetRace().GetDriver(i);
			
			// The observed car's own slot stays hidden so it gets no pointer to itself.
			if(driver.GetCar()==m_cObserved || driver.GetCar()==null)
			{
				m_EnemyPointers.HidePointer(i);
				continue;
			}
			
			m_vrToEnemyDir.Set(driver.GetCar().GetPositionVectorVolatile());
			m_vrToEnemyDir.Sub(vObservedPos);
			m_vrToEnemyDir.fY = 0;
			float fDist = m_vrToEnemyDir.Len();
			m_vrToEnemyDir.Normalize();
			
			float fOnScreenPos = 0;
			// A negative dot with the backward direction means the rival is in the car's front
			// half, and its pointer is hidden.
			float fDot = m_vrToEnemyDir.Dot(vObservedBwd);
			if( fDot < 0 )
			{

				m_EnemyPointers.HidePointer(i);			
			}
			else
			{

				// The angle off straight back is mapped to 0..1 by dividing by pi. Example: a
				// rival directly behind gives 0, and one at 90 degrees gives 0.5.
				float fAngle = (float)Math.acos(fDot);
				fOnScreenPos = fAngle/((float)Math.PI);
				
				// When the Y of the cross product is positive, the value is negated, so the two
				// sides map to opposite signs (-0.5 and 0.5 at 90 degrees).
				boolean bLeft = (m_vrToEnemyDir.CrossStatic(vObservedBwd).fY > 0);

				if(bLeft) fOnScreenPos *= -1.0f;
				m_EnemyPointers.SetObjectPosition(i, m_nCurrentState, vCameraPos, vCameraLeft, vCameraForward, fOnScreenPos, fDist, vPointerDir);
			}
		}
		
		// i continues from the driver count, so every slot beyond the race's drivers is hidden.
		for(; i<NearestEnemyPointerContainer._MAX_ENEMIES; i++)
		{
			m_EnemyPointers.HidePointer(i);
		}
	}

	/**
	 * Re-enters the current mode, which re-runs its OnEnter setup, and stops any fade.
	 */
	void Reset()
	{
		SetState(sm_aCameraStates[m_nCurrentState]);
		StopFade();
	}

	/**
	 * Base of every camera mode. It resets shared per-entry state, keeps per-frame motion samples,
	 * and provides visibility tests, terrain clamping and collision traces.
	 */
	public class CameraState extends State
	{


		/**
		 * Runs before each subclass adds its tuning. Visibility timers start disabled (-1),
		 * render-on-top is cleared, the current m_fFOV is applied, the car is told the new mode,
		 * and any saved test parameters are loaded.
		 */
		public void OnEnter()
		{
			m_fCarIsNotOnScreenTime = -1;
			m_fCarIsCoveredByObjectTime = -1;
			m_fCarIsCoveredByFogTime = -1;
			m_bCarRenderAlwaysOnTop=false;
			if( m_cObserved!= null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
			SetFOV( m_fFOV );
			if( m_cObserved!=null )
			{
				m_cObserved.CameraChanged(m_nCurrentState);
			}

			LoadTestCameraParams();
		}

		/**
		 * Keeps the camera at least fMinUnderTerrainY above the terrain and reports whether it
		 * moved it. Example: terrain at 100 with minimum 30 lifts a camera at Y 120 to 130.
		 */
		boolean VerifyUnderTerrain( Vector vCamPos, float fMinUnderTerrainY )
		{
			float fTerrainY = TerrainHeight( vCamPos.fX, vCamPos.fZ);
			fTerrainY += fMinUnderTerrainY;
			if( vCamPos.fY < (fTerrainY) )
			{
				vCamPos.fY = fTerrainY;
				return true;
			}
			return false;
		}

        Vector l_vCameraSpeedOld = new Vector();
		/**
		 * Samples the car's body-frame speed, and derives acceleration once per physics step. It
		 * also estimates camera speed and acceleration from position, then runs the visibility
		 * timers.
		 */
		void OnPostUpdate()
		{
			float fODETime;
			if( m_cObserved==null ) 
			{
				return;
			}

			fODETime = ODE_GetCurrentTime();

			// A zero stored position means no sample yet, so it is seeded with the current
			// position to avoid a huge first speed.
			if( m_vLastCameraPos.IsZero() )
			{
				m_vLastCameraPos = GetPosition();
			}

			// Acceleration is computed only when physics time has advanced since a previous
			// sample. Example: local Z speed going from 1000 to 1100 over 0.01 s gives 10000.
			if( fODETime!=m_fLastODETime && m_fLastODETime!=-1)
			{
				m_vPrevLastCarLocalSpeed.Set(m_vLastCarLocalSpeed);
				m_cObserved.ODE_BodyGetLinearVel(m_cObserved.m_iCarMainBody, m_vLastCarLocalSpeed);
				m_cObserved.ODE_BodyVectorFromWorld(m_cObserved.m_iCarMainBody, m_vLastCarLocalSpeed, m_vLastCarLocalSpeed);

				m_vLastCarLocalAcc.Set( m_vLastCarLocalSpeed.SubStatic( m_vPrevLastCarLocalSpeed ) );
				m_vLastCarLocalAcc.Mul( 1.0f/(fODETime-m_fLastODETime) );

				// The stored camera position is refreshed only on physics steps, so the camera
				// speed below is the displacement since the last step divided by one frame time.
				m_vLastCameraPos = GetPosition();
			}
            // The old camera speed is copied before it is overwritten so the camera acceleration
            // can use the difference.
            l_vCameraSpeedOld.Set(m_vLastCameraSpeed);
			m_vLastCameraSpeed.Set(  GetPositionVolatile().SubStatic(m_vLastCameraPos) );
			m_vLastCameraSpeed.Mul( 1.0f / TrackModule.m_fFrameTime );
			m_vLastCameraAcc.Set( m_vLastCameraSpeed.SubStatic(l_vCameraSpeedOld) );
			m_vLastCameraAcc.Mul( 1.0f / TrackModule.m_fFrameTime );

			// Zeroing after a respawn keeps its speed jump out of the bump spring, the focus shake
			// and the crash zoom that read this value.
			if( m_cObserved.JustRespawned() )
			{
				m_vLastCarLocalAcc.Set(0, 0, 0);
			}

			// Re-read on every call, so m_vLastCarLocalSpeed is current even on frames where
			// physics did not step.
			m_cObserved.ODE_BodyGetLinearVel(m_cObserved.m_iCarMainBody, m_vLastCarLocalSpeed);
			m_cObserved.ODE_BodyVectorFromWorld(m_cObserved.m_iCarMainBody, m_vLastCarLocalSpeed, m_vLastCarLocalSpeed);

			m_cObserved.ODE_BodyGetPosition(m_cObserved.m_iCarMainBody, m_vLastCarPos );

			// Visibility runs last, after the samples, and may switch camera state from inside
			// this update.
			CheckVisibility();
			
			m_fLastODETime = fODETime;
		}

		/**
		 * For each timer that is enabled (0 or more), frame time is added while its condition
		 * holds and the timer drops to 0 when it does not. Any timer over 2 s asks for the next
		 * replay camera and restarts at 0. Example: 130 frames of 0.016 s hidden gives 2.08 s and
		 * a switch.
		 */
		public void CheckVisibility()
		{
			// A disabled timer (-1) fails the >= 0 test in both branches, so it stays at -1.
			if( ( m_fCarIsNotOnScreenTime>=0 ) && (!IsCarOnScreen()) )
			{
				m_fCarIsNotOnScreenTime += TrackModule.m_fFrameTime;
			}
			else if( m_fCarIsNotOnScreenTime>=0 )
			{
				m_fCarIsNotOnScreenTime = 0;
			}
			
			if( ( m_fCarIsCoveredByObjectTime>=0 ) && (IsCarCoveredByObject()) )
			{
				m_fCarIsCoveredByObjectTime += TrackModule.m_fFrameTime;
			}
			else if( m_fCarIsCoveredByObjectTime>=0 )
			{
				m_fCarIsCoveredByObjectTime = 0;
			}

			if( ( m_fCarIsCoveredByFogTime>=0 ) && (IsCarCoveredByFog()) )
			{
				m_fCarIsCoveredByFogTime += TrackModule.m_fFrameTime;
			}
			else if( m_fCarIsCoveredByFogTime>=0 )
			{
				m_fCarIsCoveredByFogTime = 0;
			}
		
			// Each of the three checks can request a switch in the same call; the request itself
			// still depends on the replay conditions in SwitchIntoNextAvailableReplayCamera.
			if( m_fCarIsNotOnScreenTime > 2.0f)
			{
				SwitchIntoNextAvailableReplayCamera();
				m_fCarIsNotOnScreenTime = 0;
			}

			if( m_fCarIsCoveredByObjectTime > 2.0f)
			{
				SwitchIntoNextAvailableReplayCamera();
				m_fCarIsCoveredByObjectTime = 0;
			}

			if( m_fCarIsCoveredByFogTime > 2.0f)
			{
				SwitchIntoNextAvailableReplayCamera();
				m_fCarIsCoveredByFogTime = 0;
			}
		}

        Vector l_vCameraDirCOS = new Vector();
        Vector l_vCarDirCOS = new Vector();
		/**
		 * Compares the angle between the view direction and the direction to the car with half the
		 * FOV. Example: FOV 90 allows 45 degrees, so a car 50 degrees off-axis is off screen. A
		 * car almost at the camera position counts as on screen.
		 */
		public boolean IsCarOnScreen()
		{
			if( m_cObserved==null ) return false;
			m_cObserved.GetPosition(l_vCarDirCOS);
			l_vCarDirCOS.Sub( GetPositionVolatile() );
			Vector vCarDir = l_vCarDirCOS;
			// Below 1e-6 squared length the direction cannot be normalized, so the car counts as
			// visible.
			if( vCarDir.Len2() < 1e-6f ) return true;
			vCarDir.Normalize();

			float fFOV = GetFOV();
			float fVisMaxAlpha = fFOV*(float)Math.PI/180.0f;
			fVisMaxAlpha*=0.5f;

			// The forward vector points from the look target toward the camera, so it is negated
			// to get the view direction.
			GetForwardVector(l_vCameraDirCOS);
			l_vCameraDirCOS.Negate();

			float fDot =l_vCameraDirCOS.Dot(vCarDir);
			float fCarAlpha = Tools.acos(fDot);
			if( Math.abs(fCarAlpha)>Math.abs(fVisMaxAlpha) ) return false;

			return true;
		}

        Vector l_vStartICCBO = new Vector();
        Vector l_vEndICCBO = new Vector();
		/**
		 * Traces from camera to car. A hit on a car or car part counts as seeing the car. Any
		 * other hit counts as covering only when l_vEndICCBO ends up more than 300 units from the
		 * car after the trace. No observed car counts as covered.
		 */
		public boolean IsCarCoveredByObject()
		{
			if( m_cObserved==null ) return true;
			GetPosition(l_vStartICCBO);
			m_cObserved.GetPosition(l_vEndICCBO);
			// The end vector starts at the car's position; the distance test below compares it
			// against the car after the trace.
			Collision cColl = TraceForCollision(l_vStartICCBO, l_vEndICCBO, null );

			if( cColl != null )
			{
				// Hitting any car, not only the observed one, counts as the car being visible.
				if( cColl.Obstacle != null && ((cColl.Obstacle instanceof Car) || (cColl.Obstacle instanceof CarODEPart) )   ) 
				{
					return false;
				}

				// Hits within 300 units of the car count as visible.
				float fDistance = l_vEndICCBO.Distance( m_cObserved.GetPositionVectorVolatile() );
				if(fDistance > 300)
				{
					return true;
				}
			}

			return false;
		}

		/**
		 * Counts the car as lost in fog when it is farther than 80% of the way from fog near to
		 * fog far. Fog type 0 never covers it, and a missing car or module counts as covered.
		 */
		public boolean IsCarCoveredByFog()
		{
			if( m_cObserved==null ) return true;
			if( GetModule()==null ) return true;
			if( GetModule().FogGetType() == 0 ) return false;
			
			float fFogNear = GetModule().FogGetNear();
			float fFogFar = GetModule().FogGetFar();
			
			// Example: near 1000 and far 6000 give a limit of 1000 + 5000 * 0.8 = 5000.
			float fFogVisDistance = fFogNear + (fFogFar-fFogNear) * 0.8f;
			float fCarDistance    = m_cObserved.GetPositionVectorVolatile().Distance(GetPositionVolatile());
			
			if( fCarDistance > fFogVisDistance ) return true;
			
			return false;
		}

		/**
		 * Builds the camera from a forward vector pointing from the target to the camera, the
		 * convention that makes other methods negate GetForwardVector to get the view direction.
		 */
		public void LookAt(Vector vTargetPos, Vector vCamPos)
		{
			FromForwardUpPos( vCamPos.SubStatic(vTargetPos).NormalizeStatic(), Vector.Up, vCamPos );
		}

		private final Vector m_vrEndTmp = new Vector( 0, 0, 0 );
		private final Vector m_vrCameraPos = new Vector(0, 0, 0);
		private final Vector m_vrDir = new Vector(0, 0, 0);

		/**
		 * Traces from the car, shifted fXOffset along its left axis, to a point fMargin behind the
		 * camera. It keeps re-tracing past physics actors, cars and car children, and returns the
		 * first other hit or null. When vEnd is null an internal scratch vector is used, so the
		 * caller cannot read the end point.
		 */
		public Collision TraceFromObservedToCamera( float fXOffset, Vector vEnd, float fMargin )
		{
			Vector vStart;
			Collision cColl;

			// Callers that need the end point pass their own vector; CheckCameraCollisions does
			// this for the center trace.
			if( vEnd == null ) vEnd = m_vrEndTmp;

			// The left vector is scaled by the offset, so -130 and 130 give traces from both sides
			// of the car.
			vStart = m_cObserved.GetPosition().AddStatic( m_cObserved.GetLeftVectorVolatile().MulStatic(fXOffset) );
			vEnd.Set(GetPositionVolatile());
			// Subtracting fMargin times forward moves the end away from the car when fMargin is
			// negative (see the comment on fMargin).
			vEnd.Add( GetForwardVector().MulStatic(-fMargin) );

			m_vrCameraPos.Set(vEnd);
			// The observed car is passed to TraceForCollision, which keeps it out of its own
			// trace.
			cColl = TraceForCollision(vStart, vEnd, m_cObserved);
			// step past cars and physics objects, keep tracing towards the camera
			while( cColl != null && cColl.Obstacle != null && (
				((cColl.Obstacle instanceof ActorSimplePhysics) 
				||  (cColl.Obstacle instanceof CarODEPart)
				||  (cColl.Obstacle instanceof Car)
				|| (cColl.Obstacle.GetParent() instanceof Car) 
				) 
				)
				)
			{
				// Each retry starts 0.1 units past the current end toward the stored camera point,
				// and traces from there back to that point.
				m_vrDir.Set(m_vrCameraPos);
				m_vrDir.Sub(vEnd);
				m_vrDir.Normalize();
				vStart.Set(vEnd.AddStatic(m_vrDir.MulStatic(0.1f)));
				vEnd.Set(m_vrCameraPos);

				cColl = TraceForCollision(vStart, vEnd, m_cObserved);
			}

			// Null means the path from car to camera is clear of anything but skipped objects.
			return cColl;
		}

	}

	float fTmp = 100.0f;

	/**
	 * Base of the chase-style modes. It smooths the car heading through a ten-entry history and a
	 * rate-limited turn, places the camera behind it at m_fZBack with height offsets, then adds
	 * hand shake, focus shake, random zoom, random height and random bump spring.
	 */
	public class NormalState extends CameraState
	{
		public void OnEnter()
		{
			super.OnEnter();
			m_bHideObserved=false;
			if( m_cObserved != null ) 
			{
				m_cObserved.GetForwardVector(m_vOldTargetDir);
				// A forward vector pointing almost straight up (Y above 0.99) would flatten to
				// nearly zero, so the negated up vector is used as heading instead.
				if( m_vOldTargetDir.fY <=0.99f )
				{
					m_vOldTargetDir.fY = 0;
				}
				else 
				{	
					m_cObserved.GetUpVector(m_vOldTargetDir);
					m_vOldTargetDir.Negate();
				}
				m_vOldTargetDir.Normalize();
				vPreCarDir.Set(m_vOldTargetDir);
			}
			// All ten history slots are filled with the start heading so the average begins steady
			// instead of mixing in old directions.
			for(int i=0 ; i<aTab.length ; i++)
			{
				if( m_vOldTargetDir != null )
				{
					aTab[i]=new Vector(m_vOldTargetDir);
				}
			}
		}


		/**
		 * Smoothed horizontal heading kept between frames; UpdateCameraPosAndDir rotates it toward
		 * the averaged car direction.
		 */
		Vector m_vOldTargetDir = new Vector(0, 0, 1);
		Vector m_vOldTargetPos = new Vector();
		Vector m_vOldCurrPos = new Vector();
		float fPrevTime = 0;

        Vector vPreCarDir = new Vector();
		/**
		 * Ring buffer of the last ten blended directions; nTabPos is the next slot to write and
		 * wraps from 9 to 0.
		 */
		Vector[] aTab = new Vector[10];
		int nTabPos=0;

        Vector l_vCarCurrentPosGOP=new Vector();
		/**
		 * Returns a shared scratch vector that the next call overwrites.
		 */
		Vector GetObservedPos()
		{
			m_cObserved.GetPosition(l_vCarCurrentPosGOP);
			return l_vCarCurrentPosGOP;
		}

		/**
		 * Same terrain clamp as the base version. While it is clamping, the random height target
		 * is also raised by 300 units per second so the camera rises away from the ground.
		 */
		boolean VerifyUnderTerrain( Vector vCamPos, float fMinUnderTerrainY )
		{
			float fTerrainY = TerrainHeight( vCamPos.fX, vCamPos.fZ);
			fTerrainY += fMinUnderTerrainY;
			float fCorr = fTerrainY - vCamPos.fY;
			if( vCamPos.fY < (fTerrainY) )
			{
				vCamPos.fY = fTerrainY;
				if(m_fRandomHeightChangeFreq>0 )
				{
					m_fRandomHeightTarget += 300*TrackModule.m_fFrameTime;
				}
				return true;
			}
			return false;
		}

        Vector l_vCarDirUCPD = new Vector();
        Vector l_vCarLinVelDirUCPD = new Vector();
        Vector l_vCarOriginalDirUCPD = new Vector();
        Vector l_vOldTargetRightUCPD = new Vector();
        Vector l_vTargetDirUCPD = new Vector();
        Vector l_vCamPosUCPD = new Vector();
        Vector l_vOldDirUCPD = new Vector();

        private final Vector m_vrShift = new Vector();
        private final Vector m_vrAddShift = new Vector();
		/**
		 * Heading: the car's forward is blended with its velocity direction, pushed into the
		 * history and averaged. m_vOldTargetDir is then turned toward the average in 0.001 s
		 * steps. Position: the camera sits behind the car at m_fZBack plus the collision pull-in,
		 * rotated by the orbit angle, and raised by the height offsets. It is clamped above
		 * terrain and aimed at a point above the car with both shakes added.
		 */
		void UpdateCameraPosAndDir()
		{
            Vector vCarPos = GetObservedPos();
			Vector vCarDir = l_vCarDirUCPD;
			Vector vCarLinVelDir = l_vCarLinVelDirUCPD;

			vCarDir.Zero();
			vCarLinVelDir.Zero();

			// After a respawn only the car's forward counts, since the velocity direction would
			// reflect the respawn.
			float fFollowLinVel = m_fFollowCarLinVel;
			if( m_cObserved.JustRespawned() ) 
			{
				fFollowLinVel = 0;
			}

			m_cObserved.GetForwardVector(vCarDir);

			// Same near-vertical rule as in OnEnter: a forward Y above 0.99 is replaced by the
			// negated up vector.
			if( vCarDir.fY <= 0.99f )
			{
				vCarDir.fY = 0;
			}
			else 
			{	
				m_cObserved.GetUpVector(vCarDir);
				vCarDir.Negate();
			}
			
			vCarDir.Normalize();
			
			
			// Velocity is flattened to the horizontal plane before the slow-speed test; a speed
			// under 100 (squared length under 10000) reuses the latest history entry.
			m_cObserved.ODE_BodyGetLinearVel(m_cObserved.m_iCarMainBody, vCarLinVelDir);
			vCarLinVelDir.fY = 0;
			// too slow to trust the velocity direction, reuse the last stored direction
			if(vCarLinVelDir.Len2()<10000 && aTab[(nTabPos-1<0?aTab.length-1:nTabPos-1)]!=null)
			{
				// The index picks the slot just before nTabPos, wrapping from 0 to 9, which is the
				// entry written last frame.
				vCarLinVelDir.Set(aTab[(nTabPos-1<0?aTab.length-1:nTabPos-1)]);		
				vCarLinVelDir.fY = 0;
			}
			vCarLinVelDir.Normalize();

			Vector vOldDir = l_vOldDirUCPD;
			vOldDir.Set(vCarDir);
			// Weighted blend: with weight 0.25 the direction is 75% car heading and 25% travel
			// direction.
			vCarDir.Mul(1.0f-fFollowLinVel);
			vCarLinVelDir.Mul(fFollowLinVel);
			vCarDir.Add(vCarLinVelDir);				

			// If the weighted sum cancels to zero, the car's own heading is used so normalization
			// has a direction.
			if( vCarDir.IsZero() )
			{
				vCarDir.Set(vOldDir);
			}

			vCarDir.Normalize();

			// A slot is only allocated the first time it is written, if OnEnter did not fill it.
			if(aTab[nTabPos]==null)
			{
				aTab[nTabPos]=new Vector(0, 0, 0);
			}
			aTab[nTabPos].Set(vCarDir);
			nTabPos++;
			if(nTabPos>aTab.length-1)nTabPos=0;
			
			// Averages all ten slots. The sum is not renormalized here; the loop below flattens
			// and normalizes a copy, and the vertical part is restored afterward.
			vCarDir.Set(Vector.Zero); 
			for(int i=0 ; i<aTab.length ; i++)
			{
				if( vCarDir != null && aTab[i]!=null )
				{
					vCarDir.Add(aTab[i]);
				}
			}
			// The division uses the full length of 10 even if some slots are still null.
			vCarDir.Mul(1.0f/aTab.length);
			
            Vector vCarOriginalDir = l_vCarOriginalDirUCPD;
			vCarOriginalDir.Set( vCarDir );

			float fGrain = 0.001f;
			float fInterval = TrackModule.m_fFrameTime;

			vPreCarDir.Set( vCarDir );

			// Turns in fixed 0.001 s steps, so a 0.016 s frame runs about 16 steps. The turn speed
			// is then independent of frame rate.
			while( fInterval > 0)
			{
				vCarDir.Set( vCarOriginalDir );
				vCarDir.fY = 0;
				vCarDir.Normalize();

				float fDot = vCarDir.Dot( m_vOldTargetDir );
				float fAngleToInterpolate = Tools.acos(fDot);

				Vector vOldTargetRight = l_vOldTargetRightUCPD;
				// (z, y, -x) is perpendicular to the old heading in the horizontal plane; the sign
				// of the dot with it gives the turn direction.
				vOldTargetRight.Set( m_vOldTargetDir.fZ, m_vOldTargetDir.fY, -m_vOldTargetDir.fX );
				float fSideDot = vCarDir.Dot( vOldTargetRight );
				if( fSideDot < 0) fAngleToInterpolate *= -1.0f;
				fAngleToInterpolate = (float)(fAngleToInterpolate*180.0/Math.PI);

				float fPrev = fAngleToInterpolate;
				float fMod = 1;
				// Past m_fMinAngleToModifyInterpolation degrees the rate grows with the square of
				// the angle. Example with BackCam1 values: a 30 degree gap gives fMod 1.5, so 30 *
				// 0.004 * 2.25 = 0.27 degrees.
				if( m_fMinAngleToModifyInterpolation > 0 ) fMod = Math.abs(fAngleToInterpolate)/m_fMinAngleToModifyInterpolation;
				if( fMod < 1 ) fMod = 1;
				fAngleToInterpolate *= (m_fDirInterpolation * fMod * fMod);

				
				float fSign = ( fAngleToInterpolate > 0) ? 1 : -1;
				// Each step is capped at m_fMaxAngleSpeed * 0.001 degrees, 0.15 with the default
				// 150, so the 0.27 above becomes 0.15. Modes that set m_fDirInterpolation to 100
				// are limited by this cap, at most 150 degrees per second.
				if( Math.abs(fAngleToInterpolate) > m_fMaxAngleSpeed*fGrain ) fAngleToInterpolate = m_fMaxAngleSpeed*fGrain*fSign;

				GameObject.RotateVector(m_vOldTargetDir, fAngleToInterpolate, Vector.Up, vCarDir);
				vCarDir.Normalize();
				m_vOldTargetDir.Set( vCarDir );

				fInterval -= fGrain;

				// Orbit advances only while the module timer runs, by speed times step, and wraps
				// past 360.
				if( m_cObserved != null && !m_cObserved.GetModule().IsTimerFreezed() ) m_fOrbitAngle += m_fOrbitSpeed * fGrain;
				if( m_fOrbitAngle > 360) m_fOrbitAngle -= 360.0f;
			}
			// The averaged direction's vertical part is restored so the camera follows the car up
			// and down slopes.
			vCarDir.fY = vCarOriginalDir.fY;
			vCarDir.Normalize();

			Vector vTargetDir = l_vTargetDirUCPD;
			vTargetDir.Set( vCarDir );
			// Orbit rotation turns the offset around the car's up axis; an orbit angle of 180 puts
			// the camera in front of the car looking back.
			GameObject.RotateVector( vTargetDir, m_fOrbitAngle, Vector.Up, vTargetDir );
			vTargetDir.Normalize();

			// The current pull-in equals its target with no smoothing in between.
			m_fZBackCollCorrection = m_fZBackTargetCollCorrection;

			// Negative scaling places the camera behind the heading. Example: BackCam1 has
			// m_fZBack 360, so a pull-in of -100 puts it 260 units back.
			vTargetDir.Mul( -(m_fZBack + m_fZBackCollCorrection ) );
			// Height sums to car Y, plus the slope part of the offset, plus twice
			// m_fCamPosYCorrection: the car offset is added here and taken back at the next step.
			// With a flat heading, BackCam1 (m_fCamPosYCorrection 100) sits 200 above the car.
			vTargetDir.fY += m_fCamPosYCorrection - m_fCarPosYCorrection;

            Vector vCamPos = l_vCamPosUCPD;
            vCamPos.Set( vCarPos );
			vCamPos.Add( vTargetDir );

			vCamPos.fY += m_fCarPosYCorrection;

			vTargetDir.Normalize();

			vCamPos.fY += m_fCamPosYCorrection;

            // The camera stays at least 50 units above the terrain.
            VerifyUnderTerrain(vCamPos, 50.0f);

			// Shakes use the normalized offset direction, so their component along the view line
			// is removed and they only move the aim sideways and vertically.
			GetHandShakeShift(m_vrShift, vCarPos, TrackModule.m_fFrameTime, vTargetDir);
			GetFocusShakeShift(m_vrAddShift, vCarPos, TrackModule.m_fFrameTime, vTargetDir);
			m_vrShift.Add(m_vrAddShift);
			// Final view vector: from the aim point m_fCarPosYCorrection above the car to the
			// camera, plus the shake shift. FromForwardUpPos uses it as forward.
			vTargetDir.Set(vCamPos);
			vTargetDir.Sub(vCarPos.AddStatic(Vector.Up.MulStatic(m_fCarPosYCorrection)));
			vTargetDir.Add( m_vrShift );
			vTargetDir.Normalize();

			FromForwardUpPos( vTargetDir, Vector.Up, vCamPos );

			// When random bump spring is active, the view tilts about the camera's left axis by
			// the accumulated spring angle and the camera is rebuilt.
			if( m_fRandomBumpSpringChangeFreq!=0 )
			{
				vTargetDir = GameObject.RotateVector( vTargetDir, m_fRandomBumpSpringAngleH, GetLeftVector());
				FromForwardUpPos( vTargetDir, Vector.Up, vCamPos );
			}

			// Pointer and enemy updates run after the camera is placed so they use this frame's
			// position and axes.
			UpdatePointerObject(m_fPointerForwardOutside, m_fPointerUpwardOutside, m_fPointerScale);
			UpdateNearestEnemies();

		}
				
		private final Vector m_vrBackward = new Vector();
		/**
		 * Same as CameraState.LookAt but with hand and focus shake added to the view vector;
		 * StationaryCam aims through this.
		 */
		public void LookAt(Vector vTargetPos, Vector vCamPos)
		{
			m_vrBackward.Set(vCamPos);
			m_vrBackward.Sub(vTargetPos);
			m_vrBackward.Normalize();
			GetHandShakeShift(m_vrShift, vTargetPos, TrackModule.m_fFrameTime, m_vrBackward);
			GetFocusShakeShift(m_vrAddShift, vTargetPos, TrackModule.m_fFrameTime, m_vrBackward);
			m_vrShift.Add(m_vrAddShift);
			m_vrBackward.Set( vCamPos.SubStatic(vTargetPos).AddStatic(m_vrShift) );
			m_vrBackward.Normalize();
			FromForwardUpPos( m_vrBackward, Vector.Up, vCamPos );
		}

		
		/**
		 * Distance to the car times the tangent of the full FOV; for example, 1000 units at 45
		 * degrees gives 1000. It returns 1000 when no car is observed.
		 */
		float GetScreenSize()
		{
			float fDistanceToCar = 0;
			if( m_cObserved == null ) return 1000;

			fDistanceToCar = GetPositionVolatile().Distance( m_cObserved.GetPositionVectorVolatile() );

			float fFOV = GetFOV();
			float fAlpha = fFOV*(float)Math.PI/180.0f;

			float fTanAlpha = (float)Math.tan(fAlpha);
			return fDistanceToCar*fTanAlpha;
		}

        Vector l_vNewShake = new Vector();
        private final Vector m_vrLinVel = new Vector();
		/**
		 * Hand shake offset. T advances at the current speed between random points A and B, and
		 * reaching 1 draws a new B and speed. The offset loses its component along vTargetDir, is
		 * scaled by car speed * 0.0005 clamped to 0.2..1, and is blended with last frame's offset.
		 * A max speed of 0 or less returns a zero offset.
		 */
		void GetHandShakeShift(Vector vResult, Vector vPos, float fInterval, Vector vTargetDir)
		{
			if( vResult == null ) return;

			if( m_fHandShakeMaxSpeed <=0 )
			{
				vResult.Zero();
				return;
			}

			boolean bFirst = false;
			// Speed 0 marks a fresh start (ResetEffects zeroes it), so both points are cleared and
			// a new target is drawn at once.
			if( m_fCurrentHandShakeSpeed == 0 )
			{
				m_vCurrentHandShakeA.Set(0,0,0);
				m_vCurrentHandShakeB.Set(0,0,0);
				bFirst = true;
			}

			// T stands still while the module timer is frozen, so the shake pauses with the game.
			if( m_cObserved!=null && !m_cObserved.GetModule().IsTimerFreezed() ) m_fCurrentHandShakeT += m_fCurrentHandShakeSpeed * fInterval;

			if( m_fCurrentHandShakeT >= 1.0f || bFirst)
			{
				// Speed is drawn in [max - 20, max]; if that lower bound is under 20, the speed is
				// exactly max. Example: max 8 gives speed 8, so one A-to-B move lasts 0.125 s.
				float fMinSpeed = m_fHandShakeMaxSpeed-20;
				if( fMinSpeed < 20 ) fMinSpeed = m_fHandShakeMaxSpeed;
				m_fCurrentHandShakeSpeed = GameObject.RandomFloat(fMinSpeed, m_fHandShakeMaxSpeed);

				l_vNewShake.Zero();
				l_vNewShake.fX = GameObject.RandomFloat(-m_fHandShakeMaxDistance, m_fHandShakeMaxDistance);
				l_vNewShake.fY = GameObject.RandomFloat(-m_fHandShakeMaxDistance, m_fHandShakeMaxDistance);
				l_vNewShake.fZ = GameObject.RandomFloat(-m_fHandShakeMaxDistance, m_fHandShakeMaxDistance);

				// One draw in ten is a sharp jolt with 3x speed and 2x distance. Otherwise one in
				// a hundred of the rest is a 5x speed, 4x distance jolt.
				if( GameObject.RandomInt(10) == 0 )
				{	
					m_fCurrentHandShakeSpeed *= 3.0f;
					l_vNewShake.Mul(2.0f);
				}
				else if( GameObject.RandomInt(100) == 0 )
				{
					m_fCurrentHandShakeSpeed *= 5.0f;
					l_vNewShake.Mul(4.0f);
				}

				m_vCurrentHandShakeA.Set(m_vCurrentHandShakeB);
				m_vCurrentHandShakeB.Set(l_vNewShake);
				m_fCurrentHandShakeT = 0;
			}


			// Linear interpolation from A toward B by T.
			vResult.Set(m_vCurrentHandShakeA);
			vResult.Add( m_vCurrentHandShakeB.SubStatic(m_vCurrentHandShakeA).MulStatic(m_fCurrentHandShakeT) );

			// Removes the part along the view line, leaving only sideways and vertical shake.
			vResult.Sub( vTargetDir.MulStatic( vResult.Dot(vTargetDir) ) );

			m_cObserved.ODE_BodyGetLinearVel(m_cObserved.m_iCarMainBody, m_vrLinVel);
			// Speed scaling reaches full strength at car speed 2000 and never drops below 20%.
			float fCarSpeedMul = m_vrLinVel.Len()*0.0005f;
			if( fCarSpeedMul > 1) fCarSpeedMul = 1;
			if( fCarSpeedMul < 0.2f) fCarSpeedMul = 0.2f;	
			vResult.Mul(fCarSpeedMul);

			// Exponential smoothing with weight m_fHandShakeInterpolation. An exactly zero
			// previous offset skips it, so the first frame uses the raw value.
			if( !m_vLastHandShakeShift.IsZero() )
			{
				vResult.Mul( m_fHandShakeInterpolation );
				m_vLastHandShakeShift.Mul( 1.0f - m_fHandShakeInterpolation );
				vResult.Add( m_vLastHandShakeShift );
			}

			m_vLastHandShakeShift.Set(vResult);
		}

		/**
		 * Focus shake, built like the hand shake. In addition, car acceleration above 10000 draws
		 * a new, doubled target every call at 1.5x speed. The car speed multiplier is 0.002, so it
		 * reaches full strength at speed 500.
		 */
		void GetFocusShakeShift(Vector vShakeShift, Vector vPos, float fInterval, Vector vTargetDir)
		{
			if( vShakeShift == null ) return;

			if( m_fFocusShakeMaxSpeed <=0 )
			{
				vShakeShift.Zero();
				return;
			}

			boolean bFirst = false;
			if( m_fCurrentFocusShakeSpeed == 0 )
			{
				m_vCurrentFocusShakeA.Set(0,0,0);
				m_vCurrentFocusShakeB.Set(0,0,0);
				bFirst = true;
			}

			float fCarAccMod = 1.0f;
			boolean bAccMod =  false;
			// Reads the acceleration that CameraState.OnPostUpdate sampled this frame.
			if( m_vLastCarLocalAcc.Len() > 10000.0f ) bAccMod = true;

			if( m_cObserved!=null && !m_cObserved.GetModule().IsTimerFreezed() ) m_fCurrentFocusShakeT += m_fCurrentFocusShakeSpeed * fInterval;

			// A strong acceleration forces a redraw even in the middle of a move.
			if( m_fCurrentFocusShakeT >= 1.0f || bFirst ||  bAccMod )
			{
				float fMinSpeed = m_fFocusShakeMaxSpeed-20;
				if( fMinSpeed < 20 ) fMinSpeed = m_fFocusShakeMaxSpeed;
				m_fCurrentFocusShakeSpeed = GameObject.RandomFloat(fMinSpeed, m_fFocusShakeMaxSpeed);

				l_vNewShake.Zero();

				// Under strong acceleration the random jolt branches below are skipped; the 2x
				// distance and 1.5x speed are applied instead.
				if( bAccMod )
				{
					l_vNewShake.fX = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					l_vNewShake.fY = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					l_vNewShake.fZ = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);

					l_vNewShake.Mul(2.0f);
					m_fCurrentFocusShakeSpeed *= 1.5f;
				}
				else
				{
					l_vNewShake.fX = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					l_vNewShake.fY = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					l_vNewShake.fZ = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
				}

				if( !bAccMod && GameObject.RandomInt(10) == 0 )
				{	
					m_fCurrentFocusShakeSpeed *= 4.0f;
					l_vNewShake.Mul(1.3f);
				}
				else if( !bAccMod && GameObject.RandomInt(100) == 0 )
				{
					m_fCurrentFocusShakeSpeed *= 8.0f;
					l_vNewShake.Mul(2.0f);
				}
				m_vCurrentFocusShakeA.Set(m_vCurrentFocusShakeB);
				m_vCurrentFocusShakeB.Set(l_vNewShake);
				m_fCurrentFocusShakeT = 0;
			}


			// Same interpolation, projection, speed scaling and smoothing as the hand shake, with
			// its own weights.
			vShakeShift.Set(m_vCurrentFocusShakeA);
			vShakeShift.Add( m_vCurrentFocusShakeB.SubStatic(m_vCurrentFocusShakeA).MulStatic(m_fCurrentFocusShakeT) );

			vShakeShift.Sub( vTargetDir.MulStatic( vShakeShift.Dot(vTargetDir) ) );

			m_cObserved.ODE_BodyGetLinearVel(m_cObserved.m_iCarMainBody, m_vrLinVel);
			float fCarSpeedMul = m_vrLinVel.Len()*0.002f;
			if( fCarSpeedMul > 1) fCarSpeedMul = 1;
			if( fCarSpeedMul < 0.2f) fCarSpeedMul = 0.2f;	
			vShakeShift.Mul(fCarSpeedMul);

			if( !m_vLastFocusShakeShift.IsZero() )
			{
				vShakeShift.Mul( m_fFocusShakeInterpolation );
				vShakeShift.Add( m_vLastFocusShakeShift.MulStatic(1.0f-m_fFocusShakeInterpolation) );
			}

			m_vLastFocusShakeShift.Set(vShakeShift);
		}
		
		/**
		 * Drives the FOV toward a random target in [min, max], or toward min when car acceleration
		 * passes the crash threshold. Nothing happens while the timer is frozen or the change
		 * frequency is 0 or less.
		 */
		void UpdateRandomZoom()
		{
			if( m_cObserved!=null && m_cObserved.GetModule().IsTimerFreezed() ) return;
			if( m_fRandomZoomChangeFreq <= 0 ) return;

			// Above m_fCrashZoomAccThreshold (10000 by default), the zoom widens toward the
			// minimum each frame the acceleration stays high.
			if( m_vLastCarLocalAcc.Len() > m_fCrashZoomAccThreshold )
			{
				m_fRandomZoomTarget = m_fRandomZoomMin;
			}
			else
			{
				// New target with chance 1 / iRange per frame. Example: frame time 0.016 and
				// frequency 0.05 give iRange 1250, about one change every 20 s.
				int iRange = (int)(1.0f / ( TrackModule.m_fFrameTime * m_fRandomZoomChangeFreq ));
				if( GameObject.RandomInt(iRange) == 0 || m_fRandomZoomTarget==-1 )
				{
					m_fRandomZoomTarget = GameObject.RandomFloat(m_fRandomZoomMin, m_fRandomZoomMax);
				}
			}

			float fInterval = TrackModule.m_fFrameTime;
			float fGrain = 0.01f;
			// Smoothing in 0.01 s steps. Example: FOV 65, target 35, factor 0.9975 gives 64.925
			// after one step.
			while( fInterval > 0 )
			{
				m_fFOV = m_fFOV*(m_fRandomZoomInterpolation) + 
				m_fRandomZoomTarget*(1-m_fRandomZoomInterpolation);
				fInterval -= fGrain;
			}

			SetFOV(m_fFOV);
		}
		
		private final Vector m_vrEnd = new Vector(0, 0, 0);
		/**
		 * Pulls the chase camera closer while the view from the car is blocked and lets it back
		 * out when clear. Blocked means all three traces, from 130 to the left, center and 130 to
		 * the right, hit something. It re-samples motion and returns true while any pull-in
		 * remains, so BackCam1 and BackCam2 run it again up to iMaxIterations times.
		 */
		boolean CheckCameraCollisions()
		{
			if( m_cObserved == null ) return false;
			float fODETime = ODE_GetCurrentTime();
			// Skips the check only when no pull-in is active, less than 0.5 s has passed, and
			// physics time has not gone backwards.
			if( m_fZBackTargetCollCorrection == 0 && !(m_fLastCameraCollisionCheckTime + _COLLISION_CHECK_INTERVAL < fODETime) && !(m_fLastCameraCollisionCheckTime > fODETime) )
			{
				return false;
			}

			m_vrEnd.Zero();
			// Only the center trace keeps its end point, for the distance test below.
			Collision cCollLeft = TraceFromObservedToCamera(-130.0f, null, fMargin);
			Collision cCollCenter = TraceFromObservedToCamera(0.0f, m_vrEnd, fMargin);
			Collision cCollRight = TraceFromObservedToCamera(130.0f, null, fMargin);

			m_fLastCameraCollisionCheckTime = ODE_GetCurrentTime();

			Vector vCameraPos = GetPosition();
			// Blocked requires an obstacle on all three lines; a single clear side counts as
			// clear.
			if( cCollLeft != null && cCollCenter != null && cCollRight != null && cCollLeft.Obstacle != null && cCollCenter.Obstacle != null && cCollRight.Obstacle != null)
			{
				float fDistance = m_vrEnd.Distance(vCameraPos);

				// Each blocked check pulls in by fSpeed2. With the default 1 and up to nine checks
				// in one BackCam frame, the camera moves in at most 9 units per frame.
				if( fDistance > 0)
				{
					m_fZBackTargetCollCorrection -= fSpeed2;
				}

				// The pull-in stops 50 units short of the car. Example: m_fZBack 360 limits the
				// target to -310.
				if( m_fZBackTargetCollCorrection < -m_fZBack + 50)
				{
					m_fZBackTargetCollCorrection = -m_fZBack + 50;
				}

			}
			else
			{
				// A clear check lets the camera back out by fSpeed1 (0.5 by default), up to 0.
				m_fZBackTargetCollCorrection += fSpeed1;
				if(  m_fZBackTargetCollCorrection > 0 )
				{
					m_fZBackTargetCollCorrection = 0;
				}
			}
			// super here is CameraState.OnPostUpdate, so motion is sampled and visibility timers
			// run again for each extra pass.
			super.OnPostUpdate();
			
			// A nonzero pull-in keeps the caller's loop going, whether it is growing or shrinking.
			if( m_fZBackTargetCollCorrection != 0 ) 
			{
				return true;
			}

			return false;
		}

		/**
		 * Drives m_fCamPosYCorrection toward a random target in the same way as the random zoom,
		 * without a crash override. Nothing happens while the timer is frozen or the frequency is
		 * 0 or less.
		 */
		void UpdateRandomHeight()
		{
			if( m_cObserved!=null && m_cObserved.GetModule().IsTimerFreezed() ) return;
			if( m_fRandomHeightChangeFreq <= 0 ) return;
			
			// Example: frame time 0.016 and frequency 0.05 give one target change about every 20 s
			// on average.
			int iRange = (int)(1.0f / ( TrackModule.m_fFrameTime * m_fRandomHeightChangeFreq ));
			if( GameObject.RandomInt(iRange) == 0 || m_fRandomHeightTarget==-1 )
			{
				m_fRandomHeightTarget = GameObject.RandomFloat(m_fRandomHeightMin, m_fRandomHeightMax);
			}
			
			float fInterval = TrackModule.m_fFrameTime;
			float fGrain = 0.01f;
			// Each 0.01 s step moves the height 0.25% of the way to the target.
			while( fInterval > 0 )
			{
				m_fCamPosYCorrection = m_fCamPosYCorrection*(m_fRandomHeightInterpolation) + 
				m_fRandomHeightTarget*(1-m_fRandomHeightInterpolation);
				fInterval -= fGrain;
			}
		}
		
		/**
		 * Starts a random bounce on average freq times per second; amplitude is drawn in [min,
		 * max]. While it runs, m_fRandomBumpSpringAngleH accumulates a decaying sine, and the
		 * angle returns to 0 when the duration ends.
		 */
		void UpdateRandomBumpSpring()
		{
			if( m_fRandomBumpSpringChangeFreq <= 0 ) return;
			
			int iRange = (int)(1.0f / ( TrackModule.m_fFrameTime * m_fRandomBumpSpringChangeFreq ));
			// With frame time 0.016 and frequency 0.05, a new bounce starts about every 20 s; a
			// new start replaces a running bounce.
			if( GameObject.RandomInt(iRange) == 0 )
			{
				m_fRandomBumpSpringStartTime = ODE_GetCurrentTime();
				m_fRandomBumpSpringAmplitude = GameObject.RandomFloat(m_fRandomBumpSpringMin, m_fRandomBumpSpringMax);
			}
			// Physics time drives the bounce, so unlike zoom and height it is not paused by the
			// module timer check.
			float fSpringTime = ODE_GetCurrentTime() - m_fRandomBumpSpringStartTime;
			if( ( m_fRandomBumpSpringStartTime > -1 ) && ( fSpringTime < m_fRandomBumpSpringDuration ) )
			{
				// The angle is accumulated, not set, so the tilt is the running sum of the sine
				// terms.
				m_fRandomBumpSpringAngleH += m_fRandomBumpSpringAmplitude * (1.0f - ( fSpringTime / m_fRandomBumpSpringDuration )) * (float)Math.sin( fSpringTime*m_fRandomBumpSpringSpeed );
			}
			else
			{
				// After the duration, or when none was started, the angle, amplitude and start
				// time all reset.
				m_fRandomBumpSpringAngleH = 0;
				m_fRandomBumpSpringAmplitude = 0;
				m_fRandomBumpSpringStartTime = -1;
			}
		}
		
		/**
		 * Order matters: motion is sampled first, then the camera is placed with it. Zoom, height
		 * and spring update afterward, so the FOV change applies now while the new height and tilt
		 * are used next frame.
		 */
		void OnPostUpdate()
		{
			if( m_cObserved==null ) return;

			super.OnPostUpdate();

			UpdateCameraPosAndDir();
			UpdateRandomZoom();
			UpdateRandomHeight();
			UpdateRandomBumpSpring();
			UpdateCoSpeaker();
		}

		/**
		 * Returns the shared effect fields to a quiet state: shakes stopped, random zoom and
		 * height off, orbit stopped. It also makes the arrow take its next direction at once. The
		 * random bump spring frequency is left as it is, so each state sets it.
		 */
		void ResetEffects()
		{
			m_fRandomBumpSpringAngleH = 0;
			m_fRandomBumpSpringStartTime = -1;

			m_vCurrentHandShakeA.Zero();
			m_vCurrentHandShakeB.Zero();
			m_vLastHandShakeShift.Zero();
			m_fCurrentHandShakeSpeed = 0;
			m_fCurrentHandShakeT = 0;
			m_fHandShakeMaxSpeed = 0;
			
			m_vCurrentFocusShakeA.Zero();
			m_vCurrentFocusShakeB.Zero();
			m_vLastFocusShakeShift.Zero();
			m_fCurrentFocusShakeSpeed = 0;
			m_fCurrentFocusShakeT = 0;
			m_fFocusShakeMaxSpeed = 0;
			
			m_fRandomZoomChangeFreq = 0;
			m_fRandomZoomTarget = -1;
			
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightTarget = -1;
			
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 0;
			
			m_fPointerObjectShiftY = 0;
			
			m_bFirstCall = true;
			
			m_bMotionBlurEnabled = true;
		}
	}

	/**
	 * Near chase view: 360 behind, FOV 98, no shake, orbit or random effects, and no automatic
	 * switching.
	 */
	public class BackCam1 extends NormalState
	{
		public void OnEnter()
		{
			// Tuning is written before super.OnEnter, so the history and heading seeding there
			// already see this state's values.
			ResetEffects();
			m_fDirInterpolation = 0.004f;
			m_fMinAngleToModifyInterpolation = 20;
			m_fFollowCarLinVel  = 0.25f;
			m_fCarPosYCorrection = 110;
			m_fCamPosYCorrection = 100;
			m_fZBack = 360;
			m_fHandShakeMaxSpeed = 0;
			m_fFocusShakeMaxSpeed = 0;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 0;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomBumpSpringChangeFreq = 0;
			// CameraState.OnEnter applies the FOV present at that moment; this state sets its own
			// FOV right after.
			super.OnEnter();
			// Timers are set again after the base call so this mode never switches on visibility.
			m_fCarIsNotOnScreenTime = -1;
			m_fCarIsCoveredByObjectTime = -1;
			m_fCarIsCoveredByFogTime = -1;
			m_fFOV = 98.0f;
			SetFOV( m_fFOV );
			m_fPointerObjectShiftY = 20;
			// Places the camera immediately so the first frame after entry is already positioned.
			OnPostUpdate();
		}

		/**
		 * Chase placement, then the collision pull-in loop, then motion blur power from car speed.
		 */
		void OnPostUpdate()
		{
			if( m_cObserved==null ) return;
			super.OnPostUpdate();
			// The loop re-places the camera after each change to the pull-in, up to iMaxIterations
			// extra passes.
			boolean bRes = CheckCameraCollisions();
			int iCount = 0;
			// Each pass recomputes the full chase pose, including the shakes and the random
			// effects.
			while( bRes && iCount < iMaxIterations )
			{
				super.OnPostUpdate();
				bRes = CheckCameraCollisions();
				iCount++;
			}
			
			// Speed comes from the car's m_vLastLinVel, not from the camera samples above.
			float  fLinVel = m_cObserved.m_vLastLinVel.Len();
			if( fLinVel > MIN_VEL_MOTION_BLUR && !m_bMotionBlurEnabled)
			{
				 m_cObserved.GetRace().GetTrackModule().EnableMotionBlurInRace();
				 m_bMotionBlurEnabled = true;
			}
			else if( fLinVel <= MIN_VEL_MOTION_BLUR && m_bMotionBlurEnabled)
			{
				m_bMotionBlurEnabled = true;
			}
			if( m_bMotionBlurEnabled) 
			{
				// Blur power falls from 1.0 at speed 2600 to 0.5 at 4600. Example: speed 3600
				// gives 1 - (1000 / 2000) / 2 = 0.75, and the clamps hold it in 0.5..1.
				float fMotionBlurVal = 1.0f - ((fLinVel-MIN_VEL_MOTION_BLUR)/2000.0f)/2.0f;
				
				if( fMotionBlurVal > 1.0f ) fMotionBlurVal = 1.0f;

				if( fMotionBlurVal < 0.5f) fMotionBlurVal = 0.5f;
				Renderer.SetVarFloat("motionblurpower", fMotionBlurVal);

			}
		}
		
	}

	/**
	 * Higher, farther chase view: 450 behind, height offset 160, FOV 90, otherwise set up like
	 * BackCam1.
	 */
	public class BackCam2 extends NormalState
	{
		public void OnEnter()
		{
			ResetEffects();
			m_fDirInterpolation = 0.003f;
			m_fMinAngleToModifyInterpolation = 20;
			m_fFollowCarLinVel  = 0.25f;
			m_fCarPosYCorrection = 180;
			m_fCamPosYCorrection = 160;
			m_fZBack = 450;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 0;
			m_fHandShakeMaxSpeed = 0;
			m_fFocusShakeMaxSpeed = 0;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomBumpSpringChangeFreq = 0;
			super.OnEnter();
			m_fCarIsNotOnScreenTime = -1;
			m_fCarIsCoveredByObjectTime = -1;
			m_fCarIsCoveredByFogTime = -1;
			m_fFOV = 90.0f;
			SetFOV( m_fFOV );
			m_fPointerObjectShiftY = 0;
			OnPostUpdate();
		}
		
		/**
		 * Same sequence as BackCam1: place, pull in on collision, then set blur power.
		 */
		void OnPostUpdate()
		{
			super.OnPostUpdate();
			boolean bRes = CheckCameraCollisions();
			int iCount = 0;
			while( bRes && iCount < iMaxIterations )
			{
				super.OnPostUpdate();
				bRes = CheckCameraCollisions();
				iCount++;
			}
			float fLinVel = m_cObserved.m_vLastLinVel.Len();
			if( fLinVel > MIN_VEL_MOTION_BLUR && !m_bMotionBlurEnabled)
			{
				 m_cObserved.GetRace().GetTrackModule().EnableMotionBlurInRace();
				 m_bMotionBlurEnabled = true;
			}
			else if( fLinVel <= MIN_VEL_MOTION_BLUR && m_bMotionBlurEnabled)
			{
				m_bMotionBlurEnabled = true;
			}
			if( m_bMotionBlurEnabled) 
			{
				// Same mapping as BackCam1: 2600 gives 1.0, 3600 gives 0.75, and anything from
				// 4600 up gives 0.5.
				float fMotionBlurVal = 1.0f - ((fLinVel-MIN_VEL_MOTION_BLUR)/2000.0f)/2.0f;
				
				if( fMotionBlurVal < 0.50f) fMotionBlurVal = 0.50f;
				if( fMotionBlurVal > 1.00f) fMotionBlurVal = 1.00f;
				Renderer.SetVarFloat("motionblurpower", fMotionBlurVal);
			}
		}
		
	}

	/**
	 * Replay orbit around the car: the offset turns 15 degrees per second from a random start
	 * angle, with hand and focus shake, random height 20..100 and a light random bounce. Timers
	 * set to 0 let it switch away from a hidden car.
	 */
	public class OrbitCam extends NormalState
	{
		public void OnEnter()
		{
			ResetEffects();
			// A turn factor of 0.0001 makes the heading barely follow the car, so the orbit
			// rotation dominates.
			m_fDirInterpolation = 0.0001f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 150;
			m_fCamPosYCorrection = 100;
			m_fZBack = 550;
			// Shake speeds here are rates of T per second: 8 covers one hand shake move in 0.125
			// s, and 0.6 one focus move in about 1.7 s.
			m_fHandShakeMaxSpeed = 8.0f;
			m_fHandShakeMaxDistance = 7.0f;
			m_fHandShakeInterpolation = 0.15f;
			m_fFocusShakeMaxSpeed = 0.6f;
			m_fFocusShakeMaxDistance = 140.0f;
			m_fFocusShakeInterpolation = 0.01f;
			// Orbit speed is in degrees per second; the start angle is random in 0..360.
			m_fOrbitSpeed = 15.0f;
			m_fOrbitAngle = GameObject.RandomFloat(0, 360);
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0.05f;
			m_fRandomHeightMin = 20.0f;
			m_fRandomHeightMax = 100.0f;
			m_fRandomBumpSpringChangeFreq = 0.05f;
			super.OnEnter();
			// Timers at 0 start counting, so 2 s with the car hidden asks for the next replay
			// camera.
			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;
			m_fFOV = 75.0f;
			SetFOV( m_fFOV );
			OnPostUpdate();
		}
	}

	/**
	 * Replay view from far away: 2000 back and about 1600 up with the doubled height correction
	 * (800 twice). Random zoom 35..90 and random height 200..1300 keep it moving, and the orbit
	 * turns 1 degree per second.
	 */
	public class HelicopterCam extends NormalState
	{
		public void OnEnter()
		{
			ResetEffects();
			m_fDirInterpolation = 0.0001f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 0;
			// With the car correction at 0, the camera height comes only from twice this value
			// plus the random height drift.
			m_fCamPosYCorrection = 800;
			m_fZBack = 2000;
			m_fHandShakeMaxSpeed = 8.0f;
			m_fHandShakeMaxDistance = 20.0f;
			m_fHandShakeInterpolation = 0.25f;
			m_fFocusShakeMaxSpeed = 0.4f;
			m_fFocusShakeMaxDistance = 400.0f;
			m_fFocusShakeInterpolation = 0.01f;
			m_fOrbitSpeed = 1.0f;
			m_fOrbitAngle = GameObject.RandomFloat(0, 360);
			// Random zoom is active only in this mode among the chase states shown.
			m_fRandomZoomChangeFreq = 0.05f;
			m_fRandomZoomMin = 35.0f;
			m_fRandomZoomMax = 90.0f;
			m_fRandomHeightChangeFreq = 0.05f;
			m_fRandomHeightMin = 200.0f;
			m_fRandomHeightMax = 1300.0f;
			m_fRandomBumpSpringChangeFreq = 0.01f;
			super.OnEnter();
			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;
			m_fFOV = 65.0f;
			SetFOV( m_fFOV );
			// A null car makes ShowPointerObject hide the arrow and clear the show flag.
			ShowPointerObject( false, null );
			OnPostUpdate();
		}
	}

	/**
	 * Base of the in-car and car-attached views. The camera sits at a point fixed relative to the
	 * car or the driver's head. It looks along the car or head forward turned by the angle offsets
	 * plus the bump spring, keeps at least 30 units above terrain, and sets pointer and blur per
	 * mode.
	 */
	public class InsideState extends CameraState
	{
		/**
		 * Clears the shared effect fields like NormalState.ResetEffects. It also clears
		 * render-on-top and re-enables mesh rendering on every car in the current race, which
		 * undoes FrontBumperCam hiding the car. It requires RallyGame.s_cCurrentRace to be set.
		 */
		void ResetEffects()
		{
			m_fRandomBumpSpringAngleH = 0;
			m_fRandomBumpSpringStartTime = -1;

			m_vCurrentHandShakeA.Zero();
			m_vCurrentHandShakeB.Zero();
			m_vLastHandShakeShift.Zero();
			m_fCurrentHandShakeSpeed = 0;
			m_fCurrentHandShakeT = 0;
			m_fHandShakeMaxSpeed = 0;
			
			m_vCurrentFocusShakeA.Zero();
			m_vCurrentFocusShakeB.Zero();
			m_vLastFocusShakeShift.Zero();
			m_fCurrentFocusShakeSpeed = 0;
			m_fCurrentFocusShakeT = 0;
			m_fFocusShakeMaxSpeed = 0;
			
			m_fRandomZoomChangeFreq = 0;
			m_fRandomZoomTarget = -1;
			
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightTarget = -1;
			
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 0;
			
			m_bMotionBlurEnabled = true;
			m_bCarRenderAlwaysOnTop = false;
			// Each car's own camera flag is cleared too, so no car keeps rendering on top after
			// this state change.
			for(int q=0; q<RallyGame.s_cCurrentRace.GetDriversCount(); q++ )
            {
                if( RallyGame.s_cCurrentRace.GetDriver(q).GetCar() != null)
                {
                    RallyGame.s_cCurrentRace.GetDriver(q).GetCar().GetCamera().m_bCarRenderAlwaysOnTop = false;
                    RallyGame.s_cCurrentRace.GetDriver(q).GetCar().SetAlwaysOnTop( false );
					RallyGame.s_cCurrentRace.GetDriver(q).GetCar().EnableCarMeshesRendering( true );
                }
            }
            
		}
		
		/**
		 * In-car defaults are written before the base call so CameraState.OnEnter applies FOV 80;
		 * subclasses then overwrite what they need.
		 */
		public void OnEnter()
		{
			m_fHeadXAxisAngleInfluence = 0.00f;
			m_fHeadZAxisAngleInfluence = 0.00f;
			m_fAngleV = 0.0f;
			m_fAngleH = 0.0f;
			m_fYPosCorrection = 158;
			m_fZPosCorrection = 65;
			m_fXPosCorrection = 0.0f;
			m_fFOV = 80.0f;
			// The base call also loads saved test parameters, which the subclasses read right
			// after.
			super.OnEnter();
			m_fCarIsNotOnScreenTime = -1;
			m_fCarIsCoveredByObjectTime = -1;
			m_fCarIsCoveredByFogTime = -1;
		}

		private final Vector m_vrCamPos = new Vector();
		/**
		 * After the base motion sampling, builds the camera point, turns the base forward by the
		 * horizontal angle (plus bump spring) about the car's left axis and the vertical angle
		 * about its up axis, and looks at a point 100 units along it.
		 */
		void OnPostUpdate()
		{
			super.OnPostUpdate();
			// Subclasses override GetCameraObjectPosition, so this line decides where each in-car
			// mode sits.
			GetCameraObjectPosition( m_vrCamPos );
			m_vTarget.fX = m_vrCamPos.fX;		
			m_vTarget.fY = m_vrCamPos.fY; 
			m_vTarget.fZ = m_vrCamPos.fZ;

			float fAngleH = m_fAngleH;
			// Bump spring runs only with a positive strength. At strength 0.5 the threshold stays
			// 4500 and the factor 0.01; at 1.0 the threshold drops to 0 and the factor rises to
			// 0.015.
			if( m_fBumpSpringStrength > 0 )
			{
				// Threshold = base - (strength - 0.5) * 2 * base, so it falls linearly as strength
				// rises.
				float fAccThreshold = m_fBumpSpringAccThreshold - (m_fBumpSpringStrength -0.5f)*2.0f*m_fBumpSpringAccThreshold;
				float fAccFactor = m_fBumpSpringAccFactor*(m_fBumpSpringStrength+0.5f);

				float fAcc = m_vLastCarLocalAcc.Len();
				// A new bounce starts when acceleration passes the threshold and no bounce is
				// running or the last one has finished. It also restarts if the stored start time
				// is ahead of physics time, which happens after a clock reset.
				if( ( Math.abs(fAcc) > fAccThreshold && ( m_fBumpSpringStartTime == -1 || ODE_GetCurrentTime() - m_fBumpSpringStartTime > m_fBumpSpringDuration ) ) || m_fBumpSpringStartTime > ODE_GetCurrentTime() )
				{
					m_fBumpSpringStartTime = ODE_GetCurrentTime();
					// Example at strength 0.5: acceleration 6000 gives 1500 * 0.01 *
					// random(0.5..1.2), which is 7.5..18, and the cap cuts it to 1.5.
					m_fBumpSpringAmplitude = (Math.abs(fAcc)-fAccThreshold) * fAccFactor * GameObject.RandomFloat(0.5f, 1.2f);
					if( m_fBumpSpringAmplitude > m_fBumpSpringMaxAmplitude ) m_fBumpSpringAmplitude = m_fBumpSpringMaxAmplitude;
					if( fAcc < 0) m_fBumpSpringAmplitude *= -1.0f;
					m_fBumpSpringSpeedMod = GameObject.RandomFloat(0.8f, 2.0f);
				}
				float fSpringTime = ODE_GetCurrentTime() - m_fBumpSpringStartTime;
				if( ( m_fBumpSpringStartTime > -1 ) && ( fSpringTime < m_fBumpSpringDuration ) )
				{
					// Decaying sine over m_fBumpSpringDuration (0.7 s): full amplitude at the
					// start, 0 at the end, with the frequency scaled by a random 0.8..2.0.
					fAngleH +=  m_fBumpSpringAmplitude  * (1.0f - ( fSpringTime / m_fBumpSpringDuration )) * (float)Math.sin( fSpringTime * m_fBumpSpringSpeed * m_fBumpSpringSpeedMod  );
				}
				else
				{
					m_fBumpSpringAmplitude = 0;
					m_fBumpSpringStartTime = -1;
				}
			}
			
			// The base forward comes from the car, or from the car blended with the driver head
			// when a head influence is set.
			m_vFwd = GetCameraBaseForward();
			m_vFwd = GameObject.RotateVector(m_vFwd, fAngleH, m_cObserved.GetLeftVectorVolatile() );
			m_vFwd.Normalize();
			m_vFwd = GameObject.RotateVector(m_vFwd, m_fAngleV, m_cObserved.GetUpVectorVolatile() );

			// A point 100 units along the turned forward becomes the look target; LookAt turns
			// that into the camera frame.
			m_vTarget.fX += m_vFwd.fX * 100;		
			m_vTarget.fY += m_vFwd.fY * 100; 
			m_vTarget.fZ += m_vFwd.fZ * 100;

			// CameraState.LookAt would ignore the head; this class's LookAt clamps above terrain
			// and uses the blended up vector.
			LookAt(m_vTarget, m_vrCamPos);

			UpdateCoSpeaker();
			
			// Each in-car mode has its own arrow placement: bumper, driver (much closer and
			// smaller), and the others.
			if( m_nCurrentState == _CAMERA_FRONT_BUMPER )
			{
				UpdatePointerObject(m_fPointerForwardBumper, m_fPointerUpwardBumper, m_fPointerScale);
			}
			else if( m_nCurrentState == _CAMERA_DRIVER )
			{
				UpdatePointerObject(m_fPointerForwardInsideDriver, m_fPointerUpwardInsideDriver, m_fPointerScaleDriver);
			}
			else
			{	
				UpdatePointerObject(m_fPointerForwardInside, m_fPointerUpwardInside, m_fPointerScale);
			}

			UpdateNearestEnemies();

			// Blur is set only for bonnet, bumper and driver views.
			if( m_nCurrentState == _CAMERA_BONNET || m_nCurrentState == _CAMERA_FRONT_BUMPER || m_nCurrentState == _CAMERA_DRIVER )
			{
				float fLinVel = m_cObserved.m_vLastLinVel.Len();
				if( fLinVel > MIN_VEL_MOTION_BLUR && !m_bMotionBlurEnabled)
				{
					m_cObserved.GetRace().GetTrackModule().EnableMotionBlurInRace();
					m_bMotionBlurEnabled = true;
				}
				else if( fLinVel <= MIN_VEL_MOTION_BLUR && m_bMotionBlurEnabled)
				{
					m_bMotionBlurEnabled = true;
				}
				
				if( m_bMotionBlurEnabled )
				{
					float fMotionBlurVal;
					// When the race tracer reports Is(2), blur power is 2600 / (2 * speed) with no
					// clamp. Example: speed 2600 gives 0.5, 5200 gives 0.25, and anything under
					// 1300 gives more than 1.
					if( RallyGame.s_cCurrentRace.GetRaceTracer().Is( 2 ) )
					{
						fMotionBlurVal = MIN_VEL_MOTION_BLUR / (fLinVel * 2.0f);
					}
					else
					{					
						// Otherwise this is the same 1.0 at 2600 to 0.5 at 4600 mapping used by
						// the chase cameras.
						fMotionBlurVal = 1.0f - ((fLinVel-MIN_VEL_MOTION_BLUR)/2000.0f)/2.0f;
						if( fMotionBlurVal < 0.50f) fMotionBlurVal = 0.50f;
						if( fMotionBlurVal > 1.00f) fMotionBlurVal = 1.00f;
					}
					Renderer.SetVarFloat("motionblurpower", fMotionBlurVal);
				}
			}
		}

        /**
         * Car position plus the Y correction along the car's up axis, the X correction along its
         * left axis and the Z correction along its forward axis. m_vUp, m_vLeft and m_vFwd are
         * left pointing at the car's returned vectors.
         */
        void GetCameraObjectPosition(Vector vResult)
        {
            if( vResult == null ) return;
            vResult.Set(m_cObserved.GetPositionVectorVolatile());
            m_vUp = m_cObserved.GetUpVectorVolatile();
            vResult.fX += m_vUp.fX*m_fYPosCorrection;
            vResult.fY += m_vUp.fY*m_fYPosCorrection;
            vResult.fZ += m_vUp.fZ*m_fYPosCorrection;

            m_vLeft = m_cObserved.GetLeftVectorVolatile();
            vResult.fX += m_vLeft.fX*m_fXPosCorrection;
            vResult.fY += m_vLeft.fY*m_fXPosCorrection;
            vResult.fZ += m_vLeft.fZ*m_fXPosCorrection;

            m_vFwd = m_cObserved.GetForwardVectorVolatile();
            vResult.fX += m_vFwd.fX*m_fZPosCorrection;
            vResult.fY += m_vFwd.fY*m_fZPosCorrection;
            vResult.fZ += m_vFwd.fZ*m_fZPosCorrection;
        }

		private final Vector m_vrBackward = new Vector();
		/**
		 * Clamps the camera at least 30 units above terrain before aiming, so the camera point,
		 * not the look direction, is moved.
		 */
		public void LookAt(Vector vTargetPos, Vector vCamPos)
		{
			// The clamp changes vCamPos in place, which is the caller's vector.
			VerifyUnderTerrain( vCamPos, 30 );
			m_vrBackward.Set(vCamPos);
			m_vrBackward.Sub(vTargetPos);
			m_vrBackward.Normalize();
			FromForwardUpPos( m_vrBackward, GetCameraUp(), vCamPos );
		}
		
		/**
		 * Up axis: head up times the influence plus car up times (1 - influence), normalized.
		 * Example: influence 0.04 takes 4% from the head. A negative value, as DriverCam uses,
		 * pushes away from the head's tilt.
		 */
		public Vector GetCameraUp()
		{
			XRActorSimplePhysics cHead = m_cObserved.m_cDriverODEHead;
			// With no head body or zero influence, the car's own up axis is returned.
			if(cHead==null || cHead.m_iBody == 0 || m_fHeadZAxisAngleInfluence==0)
			{
				return m_cObserved.GetUpVectorVolatile();
			}
			
			// The result is written into m_vUp, which earlier code may have pointed at a car
			// vector; the blend overwrites whatever it holds.
			cHead.ODE_BodyGetUpVector(cHead.m_iBody, m_vUp);
			m_vUp.Mul( m_fHeadZAxisAngleInfluence );
			m_vUp.Add( m_cObserved.GetUpVectorVolatile().MulStatic(1.0f - m_fHeadZAxisAngleInfluence) );
			m_vUp.Normalize();
			return m_vUp;
		}

		/**
		 * Forward axis blended the same way as GetCameraUp, with m_fHeadXAxisAngleInfluence as the
		 * weight.
		 */
		public Vector GetCameraBaseForward()
		{
			XRActorSimplePhysics cHead = m_cObserved.m_cDriverODEHead;
			if(cHead==null || cHead.m_iBody == 0 || m_fHeadXAxisAngleInfluence==0)
			{
				return m_cObserved.GetForwardVectorVolatile();
			}
			
			cHead.ODE_BodyGetForwardVector(cHead.m_iBody, m_vFwd);
			m_vFwd.Mul( m_fHeadXAxisAngleInfluence );
			m_vFwd.Add( m_cObserved.GetForwardVectorVolatile().MulStatic(1.0f - m_fHeadXAxisAngleInfluence ) );
			m_vFwd.Normalize();
			return m_vFwd;
		}
		
	}

	/**
	 * Bonnet view: 120 up and 90 forward from the car center, with light head influence. The car's
	 * saved bonnet parameters replace the offsets and angles when initialized, and the FOV is then
	 * set to 98. Otherwise the FOV stays at the 80 applied by InsideState.OnEnter.
	 */
	public class BonnetCam extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			// ResetEffects runs after the base entry, so its render-on-top and mesh-rendering
			// reset applies to all cars on each entry.
			ResetEffects();
			m_fAngleV = 0.0f;
			m_fAngleH = 0.0f;
			m_fXPosCorrection = 0.0f;
			m_fYPosCorrection = 120.0f;
			m_fZPosCorrection = 90.0f;
			m_fHeadXAxisAngleInfluence = 0.10f;
			m_fHeadZAxisAngleInfluence = 0.04f;
			
			m_bHideObserved=false;

			int nCameraIndex = _CAMERA_BONNET;

			// Saved parameters win over the defaults above; they may have been loaded from a test
			// file during the base entry.
			if( m_cObserved!=null && m_cObserved.m_CarInfo.m_aCamParams[ nCameraIndex ].m_bInitialized )
			{
				CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
				m_fXPosCorrection = cParams.m_vOffset.fX;
				m_fYPosCorrection = cParams.m_vOffset.fY;
				m_fZPosCorrection = cParams.m_vOffset.fZ;
				m_fAngleH = cParams.m_fAngleH;
				m_fAngleV = cParams.m_fAngleV;
				m_fFOV = cParams.m_fFOV;
				// The FOV read from the parameters is replaced by 98 on the next line.
				m_fFOV = 98.0f;
				SetFOV(m_fFOV);
			}

			m_fPointerObjectShiftY = 0;

			OnPostUpdate();
		}
		
	}

	/**
	 * Bumper view: 40 up and 100 forward, head forward influence only. The observed car's own
	 * meshes are hidden, and InsideState.ResetEffects re-enables them on the next in-car entry.
	 */
	public class FrontBumperCam extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			ResetEffects();
			m_fAngleH = 0.0f;
			m_fAngleV = 0.0f;
			m_fXPosCorrection = 0.0f;
			m_fYPosCorrection = 40.0f;
			m_fZPosCorrection = 100.0f;
			m_fHeadXAxisAngleInfluence = 0.08f;
			m_fHeadZAxisAngleInfluence = 0.0f;

			int nCameraIndex = _CAMERA_FRONT_BUMPER;

			if( m_cObserved!=null && m_cObserved.m_CarInfo.m_aCamParams[ nCameraIndex ].m_bInitialized )
			{
				CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
				m_fXPosCorrection = cParams.m_vOffset.fX;
				m_fYPosCorrection = cParams.m_vOffset.fY;
				m_fZPosCorrection = cParams.m_vOffset.fZ;
				m_fAngleH = cParams.m_fAngleH;
				m_fAngleV = cParams.m_fAngleV;
				m_fFOV = cParams.m_fFOV;
				m_fFOV = 98.0f;
				SetFOV(m_fFOV);
			}

			m_fPointerObjectShiftY = 0;

			// Reads m_cObserved without a null check, so this entry requires an observed car.
			m_cObserved.EnableCarMeshesRendering( false );

			OnPostUpdate();
		}
		
	}
	
	/**
	 * Driver's-eye view from the head position, FOV 85 (100 with saved parameters). The car
	 * renders on top, and the base angles are stored so the developer keys adjust them.
	 */
	public class DriverCam extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			ResetEffects();
			m_fFOV = 85.0f;
			SetFOV( m_fFOV );
			m_fAngleV = 0.0f;
			m_fAngleH = 0.0f;
			m_fPointerObjectShiftY = 0;
			m_fXPosCorrection = 0.0f;
			m_fYPosCorrection = 0;
			m_fZPosCorrection = 25;
			m_fHeadXAxisAngleInfluence = 0.09f;
			m_fHeadZAxisAngleInfluence = -0.05f;
			// Render-on-top is set after ResetEffects cleared it, and the car is told about the
			// mode again now that the flag is set.
			m_bCarRenderAlwaysOnTop = true;
			if( m_cObserved != null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
			m_cObserved.CameraChanged(m_nCurrentState);

			int nCameraIndex = _CAMERA_DRIVER;

			// With saved parameters, both current and base angles are taken, so later key nudges
			// start from the saved values.
			if( m_cObserved!=null && m_cObserved.m_CarInfo.m_aCamParams[ nCameraIndex ].m_bInitialized )
			{
				CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
				m_fXPosCorrection = cParams.m_vOffset.fX;
				m_fYPosCorrection = cParams.m_vOffset.fY;
				m_fZPosCorrection = cParams.m_vOffset.fZ;
				m_fAngleHBase = m_fAngleH = cParams.m_fAngleH;
				m_fAngleVBase = m_fAngleV = cParams.m_fAngleV;
				m_fFOV = cParams.m_fFOV;
				m_fFOV = 100.0f;
				SetFOV(m_fFOV);
			}

			OnPostUpdate();
		}

		private final Vector m_vrAnchor2 = new Vector();

		/**
		 * Eye point. Without a head body it uses the car's fixed head position raised by the head
		 * radius. With a head joint it starts 10 units above the joint anchor and adds the head's
		 * offset in car space, with the forward part dropped, left-right mirrored, and height
		 * scaled down as the anchors separate. Then the usual offsets along the car axes are
		 * added.
		 */
		void GetCameraObjectPosition(Vector vResult)
        {

            if( vResult == null ) return;
			vResult.Zero();

			if( m_cObserved != null )
			{
				XRActorSimplePhysics cHead = m_cObserved.m_cDriverODEHead;

				// A body handle of 0 means no physics head, so the fixed head position is used.
				if(cHead==null || cHead.m_iBody == 0 )
				{
					m_cObserved.GetDriverHeadFixedPos( vResult );
					vResult.fY += m_cObserved.m_fODEHeadRadius;
				}
				else
				{
					// The distance between the joint's two anchors measures how far the joint is
					// stretched.
					if( m_cObserved.m_iDriverHeadJoint != 0 ) 
					{
						m_cObserved.ODE_JointGetUniversalAnchor(m_cObserved.m_iDriverHeadJoint,vResult);
						m_cObserved.ODE_JointGetUniversalAnchor2(m_cObserved.m_iDriverHeadJoint,m_vrAnchor2);
						float fDistance = m_vrAnchor2.Distance(vResult);
						
						vResult.Add( m_cObserved.GetUpVectorVolatile().MulStatic(10) );
						
						cHead.ODE_BodyGetPosition( cHead.m_iBody, m_vrAnchor2 );
						m_vrAnchor2.Sub(vResult);
						m_vrAnchor2.Set(m_cObserved.VectorWorldToLocal(m_vrAnchor2));
						
						// Height follow scale: separation 3 halves the head's vertical movement,
						// and 6 or more removes it.
						float fMod = (1.0f - fDistance/6.0f);
						if( fMod < 0 ) fMod = 0;
						
						// Forward movement is dropped and the sideways movement is mirrored before
						// converting back to world space.
						m_vrAnchor2.fY *=fMod;
						m_vrAnchor2.fZ = 0;
						m_vrAnchor2.fX *=-1;
						
						m_vrAnchor2.Set(m_cObserved.VectorLocalToWorld(m_vrAnchor2));
												
						vResult.Add(m_vrAnchor2);
					}
					else
					{
						// With a head body but no joint, the camera sits at the head body's
						// position.
						cHead.ODE_BodyGetPosition( cHead.m_iBody, vResult );
					}
				}

				// Offsets are added along the car axes whichever source gave the base point.
				m_vUp = m_cObserved.GetUpVectorVolatile();
				vResult.fX += m_vUp.fX*m_fYPosCorrection;
				vResult.fY += m_vUp.fY*m_fYPosCorrection;
				vResult.fZ += m_vUp.fZ*m_fYPosCorrection;

				m_vLeft = m_cObserved.GetLeftVectorVolatile();
				vResult.fX += m_vLeft.fX*m_fXPosCorrection;
				vResult.fY += m_vLeft.fY*m_fXPosCorrection;
				vResult.fZ += m_vLeft.fZ*m_fXPosCorrection;

				m_vFwd = m_cObserved.GetForwardVectorVolatile();
				vResult.fX += m_vFwd.fX*m_fZPosCorrection;
				vResult.fY += m_vFwd.fY*m_fZPosCorrection;
				vResult.fZ += m_vFwd.fZ*m_fZPosCorrection;				
			}
        }
	}
	
	/**
	 * Rear-seat spy view: 115 up and 40 back, rendered on top. Each frame the horizontal angle is
	 * the base plus a tenth of how far the head has turned from the car's heading. It is disabled
	 * in the capability table.
	 */
	public class InsideSpyCam1 extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			m_fAngleH = 0.0f;
			m_fAngleHBase = m_fAngleH;
			m_fAngleV = 0.0f;
			m_fXPosCorrection = 0.0f;
			m_fYPosCorrection = 115;
			m_fZPosCorrection = -40;
			m_bCarRenderAlwaysOnTop = true;
			if( m_cObserved != null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
			m_cObserved.CameraChanged(m_nCurrentState);

			int nCameraIndex = _CAMERA_INSIDE_SPY_1;

			if( m_cObserved!=null && m_cObserved.m_CarInfo.m_aCamParams[ nCameraIndex ].m_bInitialized )
			{
				CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
				m_fXPosCorrection = cParams.m_vOffset.fX;
				m_fYPosCorrection = cParams.m_vOffset.fY;
				m_fZPosCorrection = cParams.m_vOffset.fZ;
				m_fAngleHBase = m_fAngleH = cParams.m_fAngleH;
				m_fAngleVBase = m_fAngleV = cParams.m_fAngleV;
				m_fFOV = cParams.m_fFOV;
				SetFOV(m_fFOV);
			}

			OnPostUpdate();
		}
		
		private final Vector m_vrForward = new Vector(0, 0, 0);
		/**
		 * Angle from head: acos of the dot between head and car forward in radians, times
		 * 57.295776 to get degrees, times 0.1, plus the base. Example: a 30 degree head turn adds
		 * 3.
		 */
		void OnPostUpdate()
		{			
			if( m_cObserved != null )
			{
				XRActorSimplePhysics cHead = m_cObserved.m_cDriverODEHead;
				// Without a head body the angle stays at its last value.
				if(cHead!=null && cHead.m_iBody != 0)
				{
					cHead.ODE_BodyGetForwardVector(cHead.m_iBody, m_vrForward);
					float fDot = m_vrForward.Dot( m_cObserved.GetForwardVectorVolatile() );
					// acos lies in 0..pi, so the added angle is never negative and turning left or
					// right gives the same offset.
					m_fAngleH = Tools.acos(fDot);
					m_fAngleH*=57.295776f;
					m_fAngleH*=0.1f;
					m_fAngleH+=m_fAngleHBase;
				}
			}
			super.OnPostUpdate();
		}
	}

	/**
	 * Second spy view: 50 along the car's negative left axis, 125 up and 40 forward, with FOV 110,
	 * horizontal angle 30 and vertical angle 130. It uses the same head-driven horizontal angle as
	 * InsideSpyCam1 and is disabled in the capability table.
	 */
	public class InsideSpyCam2 extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			m_fFOV = 110;
			SetFOV( m_fFOV );
			m_fAngleH = 30.0f;
			m_fAngleHBase = m_fAngleH;
			m_fAngleV = 130.0f;
			m_fXPosCorrection = -50.0f;
			m_fYPosCorrection = 125;
			m_fZPosCorrection = 40;
			m_bCarRenderAlwaysOnTop = true;
			if( m_cObserved != null ) m_cObserved.SetAlwaysOnTop( m_bCarRenderAlwaysOnTop );
			m_cObserved.CameraChanged(m_nCurrentState);

			int nCameraIndex = _CAMERA_INSIDE_SPY_2;

			if( m_cObserved!=null && m_cObserved.m_CarInfo.m_aCamParams[ nCameraIndex ].m_bInitialized )
			{
				CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
				m_fXPosCorrection = cParams.m_vOffset.fX;
				m_fYPosCorrection = cParams.m_vOffset.fY;
				m_fZPosCorrection = cParams.m_vOffset.fZ;
				m_fAngleHBase = m_fAngleH = cParams.m_fAngleH;
				m_fAngleVBase = m_fAngleV = cParams.m_fAngleV;
				m_fFOV = cParams.m_fFOV;
				SetFOV(m_fFOV);
			}

			OnPostUpdate();
		}
		
		private final Vector m_vrForward = new Vector(0, 0, 0);
		/**
		 * Same head-turn rule as InsideSpyCam1: a tenth of the turn in degrees added to the base,
		 * never negative.
		 */
		void OnPostUpdate()
		{
			if( m_cObserved != null )
			{
				XRActorSimplePhysics cHead = m_cObserved.m_cDriverODEHead;

				if(cHead!=null && cHead.m_iBody != 0)
				{
					cHead.ODE_BodyGetForwardVector(cHead.m_iBody, m_vrForward);
					float fDot = m_vrForward.Dot( m_cObserved.GetForwardVectorVolatile() );
					m_fAngleH = Tools.acos(fDot);
					m_fAngleH*=57.295776f;
					m_fAngleH*=0.1f;
					m_fAngleH+=m_fAngleHBase;
				}

			}

			super.OnPostUpdate();
		}
	}

	/**
	 * View beside a wheel. The camera starts at the watched wheel projected onto the car's Y = 0
	 * plane, then moves 50 up, 80 back and 40 to the side given by the wheel's parity.
	 */
	public class WheelCam extends InsideState
	{
		public void OnEnter()
		{
			// FOV is set before the base call so CameraState.OnEnter applies 80.
			m_fFOV = 80.0f;
			super.OnEnter();
			m_fYPosCorrection = 50;
			m_fZPosCorrection = -80.0f;
			m_fXPosCorrection = 40.0f;
			m_bHideObserved = false;
			OnPostUpdate();
		}

		/**
		 * Projects the wheel position into car space, zeroes the height and returns to world
		 * space, so suspension travel does not move the camera.
		 */
		void GetCameraObjectPosition(Vector vResult)
		{
			if( vResult == null )
			{
				return;
			}

			// Falls back to the car position when the watched wheel slot is empty.
			if( m_cObserved.m_aWheels[m_iWheelToWatch] != null )
			{
				vResult.Set( m_cObserved.m_aWheels[m_iWheelToWatch].GetPosition() );
				vResult.Set( m_cObserved.PointWorldToLocal(vResult) );
				// Zeroing local Y puts the point at the car origin's height, keeping only the
				// wheel's side and fore-aft position.
				vResult.fY = 0;
				vResult.Set( m_cObserved.PointLocalToWorld(vResult) );
			}
			else
			{
				vResult.Set(m_cObserved.GetPositionVectorVolatile());
			}

			m_cObserved.GetUpVector(m_vUp );
			vResult.fY += m_vUp.fY*m_fYPosCorrection;
			vResult.fZ += m_vUp.fZ*m_fYPosCorrection;
			vResult.fX += m_vUp.fX*m_fYPosCorrection;

			m_cObserved.GetForwardVector(m_vFwd);
			vResult.fX += m_vFwd.fX*m_fZPosCorrection;
			vResult.fZ += m_vFwd.fZ*m_fZPosCorrection;
			vResult.fY += m_vFwd.fY*m_fZPosCorrection;

			m_cObserved.GetLeftVector(m_vLeft);

			// odd wheel indices are on the other side of the car
			float fSign = -(m_iWheelToWatch%2) * 2 + 1;

			// With the default m_iWheelToWatch of 2 the sign is +1, so the 40 offset goes along
			// the car's left axis; wheel 3 would give -1.
			vResult.fX += m_vLeft.fX*m_fXPosCorrection*fSign;
			vResult.fZ += m_vLeft.fZ*m_fXPosCorrection*fSign;
			vResult.fY += m_vLeft.fY*m_fXPosCorrection*fSign;

		}
	}

	/**
	 * Replay camera at fixed tag positions from the car tracer. The FOV follows the tag's mode,
	 * moving at most the tag's FOV speed per second and clamped to 10..90. The view aims at the
	 * car through NormalState.LookAt with shakes.
	 */
	public class StationaryCam extends NormalState
	{
		/**
		 * Tag currently in use, the time it was first used, and the previous frame time for FOV
		 * speed limiting.
		 */
		ReplayCameraTag cCurrentTag=null;
		float fTagStartTime = 0;

		float _MAX_FOV = 90.0f;
		float _MIN_FOV = 10.0f;
		float fLastTime = 0;

		/**
		 * Writes the observed car's position, or zero when there is no car.
		 */
		void GetTargetedObjectPosition(Vector vPos)
		{
			if( vPos == null )
			{
				return;
			}
			if( m_cObserved != null )
			{
				m_cObserved.GetPosition(vPos);
			}
			else
			{
				vPos.Zero();
			}
		}


		/**
		 * Requires the race tracer to be an IReplayTrackDescription; otherwise it switches to
		 * BackCam1 and stops. It sets shakes and FOV 78, enables the visibility timers and clears
		 * its tag state before placing the camera.
		 */
		public void OnEnter()
		{
			ResetEffects();
			m_fHandShakeMaxSpeed = 9;
			m_fHandShakeMaxDistance = 8;
			m_fHandShakeInterpolation = 0.15f;
			m_fFocusShakeMaxSpeed = 0.2f;
			m_fFocusShakeMaxDistance = 160;
			m_fFocusShakeInterpolation = 0.1f;
			m_bHideObserved = false;
			// Reads m_cObserved.m_Driver without a null check, so this entry requires an observed
			// car with a driver.
			if( !( m_cObserved.m_Driver.GetRace().GetRaceTracer() instanceof IReplayTrackDescription ) )
			{
				SetState("BackCam1");
				return;
			}
			// Set before the base call so CameraState.OnEnter applies 78.
			m_fFOV = 78;
			m_fRandomZoomChangeFreq = 0;
            super.OnEnter();

			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			// This is StationaryCam.Reset, not the outer Reset; clearing the tag makes the first
			// update treat the tag as new.
			Reset();
			OnPostUpdate();
		}
		
		void Reset()
		{
			cCurrentTag=null;
			fTagStartTime = 0;
			fLastTime = 0;
		}

		private final Vector m_vrCameraPosition = new Vector();
		private final Vector m_vrCarPosition = new Vector();

		/**
		 * Replaces the chase placement: the camera sits at the nearest tag and only the FOV and
		 * shake are computed here. With no tag it falls back to BackCam1.
		 */
		void UpdateCameraPosAndDir()
		{
			float fTime = GetTime();
			float fDeltaTime = fTime - fLastTime;
			
			// First frame after Reset: no elapsed time, so a FOV change can only come from the
			// jump on a new tag.
			if( fLastTime == 0 )
			{
				fDeltaTime = 0;
			}
			fLastTime = fTime;

			// A changed tag restarts the zoom timing and lets the FOV jump instead of easing.
			ReplayCameraTag cNewTag = m_cObserved.m_CarTracer.GetNearestCameraTag();

			boolean bCamTagChanged = false;
			if( cCurrentTag!=cNewTag ) 
			{
				cCurrentTag=cNewTag;
				bCamTagChanged = true;
				fTagStartTime = GetTime();
			}

			// Without a tag there is nowhere to put the camera, so the chase view takes over.
			if( cCurrentTag==null )
			{
				SetState("BackCam1");
				return;
			}

			cCurrentTag.GetPosition(m_vrCameraPosition);
			GetTargetedObjectPosition(m_vrCarPosition);

			float fDistanceToCar = m_vrCarPosition.Distance(m_vrCameraPosition);
			float desiredFOV = m_fFOV;
			float carSize = 200.0f;
			// Tag modes: 0 uses a fixed car size on screen, 1 ramps that size over a zoom window,
			// and 2 maps distance between near and far to a FOV.
			switch (cCurrentTag.m_iCameraMode )
			{
			// Assumes a car 200 units across. Example: at distance 2000, atan(0.1) is about 5.71
			// degrees; a screen fraction of 0.25 gives a FOV of 22.8.
			case 0:
				float sizeOnScreen = cCurrentTag.m_fStartCarOnScreen;
				float tanAlpha = carSize / fDistanceToCar;
				double alpha = Math.atan(tanAlpha);
				desiredFOV = (float)( alpha * 180.0 / (sizeOnScreen * Math.PI) );
				break;

			// The zoom window starts m_fZoomStartTime seconds after the tag began. Before it the
			// start size is used, during it the size moves linearly, and after it the end size
			// holds.
			case 1:
				float fDurationInCurrentTag = fTime - fTagStartTime;
				float fTimeInZoom = fDurationInCurrentTag - cCurrentTag.m_fZoomStartTime;
				if( fTimeInZoom < 0 )
				{
					sizeOnScreen = cCurrentTag.m_fStartCarOnScreen;
				}
				else if( fTimeInZoom < cCurrentTag.m_fZoomDuration )
				{
					float fSizeDelta = cCurrentTag.m_fEndZoomCarOnScreen - cCurrentTag.m_fStartCarOnScreen;
					sizeOnScreen = cCurrentTag.m_fStartCarOnScreen + (fSizeDelta * fTimeInZoom / cCurrentTag.m_fZoomDuration);
				}
				else 
				{
					sizeOnScreen = cCurrentTag.m_fEndZoomCarOnScreen;
				}

				tanAlpha = carSize / fDistanceToCar;
				alpha = Math.atan(tanAlpha);
				desiredFOV = (float)( alpha * 180.0 / (sizeOnScreen * Math.PI) );
				break;

			// Example: near 500 at FOV 60 and far 1500 at FOV 20 give FOV 40 at distance 1000.
			// Equal near and far distances use the near FOV.
			case 2:
				if( cCurrentTag.m_fFarDistance != cCurrentTag.m_fNearDistance )
				{
					if( fDistanceToCar <= cCurrentTag.m_fNearDistance )
					{
						desiredFOV = cCurrentTag.m_fNearFOV;
					}
					else if( fDistanceToCar >= cCurrentTag.m_fFarDistance )
					{
						desiredFOV = cCurrentTag.m_fFarFOV;
					}
					else
					{
						float interpolation = ( fDistanceToCar - cCurrentTag.m_fNearDistance ) / (cCurrentTag.m_fFarDistance-cCurrentTag.m_fNearDistance);
						desiredFOV = cCurrentTag.m_fNearFOV + interpolation * ( cCurrentTag.m_fFarFOV - cCurrentTag.m_fNearFOV );
					}
				}
				else
				{
					desiredFOV = cCurrentTag.m_fNearFOV;
				}
				break;
			}
			
			// On a new tag the FOV snaps to the desired value, so the limit below only smooths
			// within one tag.
			if( bCamTagChanged ) m_fFOV = desiredFOV;

			// Limit: at most m_fMaxFOVSpeed * frame delta per frame. Example: speed 10 and delta
			// 0.02 allow 0.2 degrees.
			if( desiredFOV!=m_fFOV )
			{
				float fovSpeed = cCurrentTag.m_fMaxFOVSpeed;
				
				float delta = desiredFOV - m_fFOV;
				float maxDelta = fovSpeed*fDeltaTime;
				if( Math.abs(delta) > maxDelta )
				{
					m_fFOV = m_fFOV + (maxDelta * ((delta>0)?1:-1));
				}
				else
				{
					m_fFOV = desiredFOV;
				}
			}

			// The clamp applies after the speed limit, so a tag asking for more than 90 or less
			// than 10 is held at the bound.
			if( m_fFOV > _MAX_FOV )
			{
				m_fFOV = _MAX_FOV;
			}

			if( m_fFOV < _MIN_FOV )
			{
				m_fFOV = _MIN_FOV;
			}

			SetFOV( m_fFOV );


			
			// On a new tag the hand shake restarts from a fixed point: zero for FOV above 20, or a
			// large random offset (focus range times 5, vertical at 30%) for narrow zooms. T = 1
			// makes the next shake call draw a fresh target from there.
			if( bCamTagChanged )
			{
				m_fCurrentHandShakeT = 1.0f;
				if( m_fFOV > 20 ) m_vCurrentHandShakeB.Zero();
				else
				{
					m_vCurrentHandShakeB.fX = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					m_vCurrentHandShakeB.fY = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance)*0.3f;
					m_vCurrentHandShakeB.fZ = GameObject.RandomFloat(-m_fFocusShakeMaxDistance, m_fFocusShakeMaxDistance);
					m_vCurrentHandShakeB.Mul(5.0f);
				}
				m_vCurrentHandShakeA.Set(m_vCurrentHandShakeB);
				m_vLastHandShakeShift.Zero();
			}

			// This is NormalState.LookAt, so hand and focus shake are added to the view.
			LookAt(m_vrCarPosition, m_vrCameraPosition);

			UpdateCoSpeaker();
		}
	}

	/**
	 * Chase layout turned around: the orbit angle of 180 puts the camera 450 in front of the car
	 * looking back, with no shake or random effects. The visibility timers are enabled.
	 */
	public class ForCam extends NormalState
	{
		public void OnEnter()
		{
			ResetEffects();
			m_fDirInterpolation = 100.0f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 50;
			m_fCamPosYCorrection = 50.1f;
			m_fZBack = 450;
			m_fHandShakeMaxSpeed = 0;
			m_fHandShakeMaxDistance = 0;
			m_fHandShakeInterpolation = 10.0f;
			m_fFocusShakeMaxSpeed = 0;
			m_fFocusShakeMaxDistance = 0;
			m_fFocusShakeInterpolation = 0.0f;
			m_fOrbitSpeed = 0;
			// Orbit speed 0 with angle 180 keeps the camera fixed ahead; the large turn factor is
			// limited by the 150 degrees per second cap in UpdateCameraPosAndDir.
			m_fOrbitAngle = 180;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightMin = 50.0f;
			m_fRandomHeightMax = 50.1f;
			m_fRandomBumpSpringChangeFreq = 0;
			
            super.OnEnter();
			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			m_fFOV = 75.0f;
			SetFOV( m_fFOV );
			
			OnPostUpdate();
		}
	}

	/**
	 * Car-attached view 500 forward and 100 up, with the view turned 180 about the car's up axis;
	 * the visibility timers are enabled.
	 */
	public class ForCam2 extends InsideState
	{
		public void OnEnter()
		{
			m_fDirInterpolation = 100.0f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 50;
			m_fCamPosYCorrection = 50.1f;
			m_fZBack = 450;
			m_fHandShakeMaxSpeed = 0;
			m_fHandShakeMaxDistance = 0;
			m_fHandShakeInterpolation = 10.0f;
			m_fFocusShakeMaxSpeed = 0;
			m_fFocusShakeMaxDistance = 0;
			m_fFocusShakeInterpolation = 0.0f;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 180;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightMin = 50.0f;
			m_fRandomHeightMax = 50.1f;
			m_fRandomBumpSpringChangeFreq = 0;

            super.OnEnter();

			// These offsets are written after InsideState.OnEnter, which resets them, so they take
			// effect for this mode.
			m_fAngleV = 180.0f;
			m_fYPosCorrection = 100.0f;
			m_fZPosCorrection = 500.0f;
			m_fXPosCorrection = 0.0f;

			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			m_fFOV = 80.0f;
			SetFOV( m_fFOV );

			OnPostUpdate();
		}
	}

	/**
	 * Car-attached view 350 behind and 100 up, turned 180 about the car's up axis.
	 */
	public class BackRear extends InsideState
	{
		public void OnEnter()
		{
			m_fDirInterpolation = 100.0f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 50;
			m_fCamPosYCorrection = 50.1f;
			m_fZBack = 450;
			m_fHandShakeMaxSpeed = 0;
			m_fHandShakeMaxDistance = 0;
			m_fHandShakeInterpolation = 10.0f;
			m_fFocusShakeMaxSpeed = 0;
			m_fFocusShakeMaxDistance = 0;
			m_fFocusShakeInterpolation = 0.0f;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 180;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightMin = 50.0f;
			m_fRandomHeightMax = 50.1f;
			m_fRandomBumpSpringChangeFreq = 0;

            super.OnEnter();

			m_fAngleV = 180.0f;
			m_fYPosCorrection = 100.0f;
			// A negative forward correction places the camera behind the car's origin.
			m_fZPosCorrection = -350.0f;
			m_fXPosCorrection = 0.0f;

			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			m_fFOV = 80.0f;
			SetFOV( m_fFOV );

			OnPostUpdate();
		}
	}


	/**
	 * Car-attached view 260 forward, 210 along the car's negative left axis and 50 up, turned 170
	 * about the up axis.
	 */
	public class WheelRear extends InsideState
	{
		public void OnEnter()
		{
			m_fDirInterpolation = 100.0f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 50;
			m_fCamPosYCorrection = 50.1f;
			m_fZBack = 450;
			m_fHandShakeMaxSpeed = 0;
			m_fHandShakeMaxDistance = 0;
			m_fHandShakeInterpolation = 10.0f;
			m_fFocusShakeMaxSpeed = 0;
			m_fFocusShakeMaxDistance = 0;
			m_fFocusShakeInterpolation = 0.0f;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 180;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightMin = 50.0f;
			m_fRandomHeightMax = 50.1f;
			m_fRandomBumpSpringChangeFreq = 0;

            super.OnEnter();

			// A 170 degree turn points the view back toward the car at a slight angle.
			m_fAngleV = 170.0f;
			m_fYPosCorrection = 50.0f;
			m_fZPosCorrection = 260.0f;
			m_fXPosCorrection = -210;

			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			m_fFOV = 80.0f;
			SetFOV( m_fFOV );

			OnPostUpdate();
		}
	}

	/**
	 * Car-attached view 400 forward, 250 along the negative left axis and 130 up. The view is
	 * turned 145 about the up axis and tilted 10 about the left axis.
	 */
	public class FrontRear extends InsideState
	{
		public void OnEnter()
		{
			m_fDirInterpolation = 100.0f;
			m_fMinAngleToModifyInterpolation = 0;
			m_fFollowCarLinVel  = 0;
			m_fCarPosYCorrection = 50;
			m_fCamPosYCorrection = 50.1f;
			m_fZBack = 450;
			m_fHandShakeMaxSpeed = 0;
			m_fHandShakeMaxDistance = 0;
			m_fHandShakeInterpolation = 10.0f;
			m_fFocusShakeMaxSpeed = 0;
			m_fFocusShakeMaxDistance = 0;
			m_fFocusShakeInterpolation = 0.0f;
			m_fOrbitSpeed = 0;
			m_fOrbitAngle = 180;
			m_fRandomZoomChangeFreq = 0;
			m_fRandomHeightChangeFreq = 0;
			m_fRandomHeightMin = 50.0f;
			m_fRandomHeightMax = 50.1f;
			m_fRandomBumpSpringChangeFreq = 0;

            super.OnEnter();

			// The horizontal angle of 10 tilts the view about the car's left axis.
			m_fAngleV = 145.0f;
			m_fAngleH = 10;

			m_fYPosCorrection = 130.0f;
			m_fZPosCorrection = 400.0f;
			m_fXPosCorrection = -250;

			m_fCarIsNotOnScreenTime = 0;
			m_fCarIsCoveredByObjectTime = 0;
			m_fCarIsCoveredByFogTime = 0;

			m_fFOV = 80.0f;
			SetFOV( m_fFOV );

			OnPostUpdate();
		}
	}


	/**
	 * View 300 above the car center, tilted 88 about the car's left axis, with no head influence.
	 * It takes its FOV from the car's bonnet parameters without checking whether they are
	 * initialized.
	 */
	public class TopCam extends InsideState
	{
		public void OnEnter()
		{
			super.OnEnter();
			m_fAngleV = 0.0f;
			m_fAngleH = 88.0f;
			m_fXPosCorrection = 0.0f;
			m_fYPosCorrection = 300.0f;
			m_fZPosCorrection = 0.0f;
			m_fHeadXAxisAngleInfluence = 0.00f;
			m_fHeadZAxisAngleInfluence = 0.00f;
			
			// Reads the bonnet entry of m_aCamParams directly, so the observed car and its
			// parameters must exist.
			int nCameraIndex = _CAMERA_BONNET;

			CameraStateParams cParams = m_cObserved.m_CarInfo.m_aCamParams[nCameraIndex];
			m_fFOV = cParams.m_fFOV;

			OnPostUpdate();
		}

	}

	/**
	 * Effects are allowed unless the current state hid the observed car; every state shown sets
	 * m_bHideObserved to false.
	 */
	boolean DoesCameraAllowFX()
	{
		return !m_bHideObserved;
	}

	/**
	 * Writes a static field, so the scale applies to every enemy pointer, not only this camera's.
	 */
	void SetEPtrScale(float fScale)
	{
		NearestEnemyPointer._ENEMY_POINTER_SCALE = fScale;
	}

	/**
	 * Adjusts the enemy pointer offsets for the current mode; a value of -1 leaves that component
	 * unchanged. Requires the enemy pointer container to exist.
	 */
	void SetEPtrVector(float fx, float fy, float fz)
	{
		if( fx != -1) m_EnemyPointers.m_aPointersCamParams[ m_nCurrentState ].m_fMostXDev = fx;
		if( fy != -1) m_EnemyPointers.m_aPointersCamParams[ m_nCurrentState ].m_fYDev = fy;
		if( fz != -1) m_EnemyPointers.m_aPointersCamParams[ m_nCurrentState ].m_fZDev = fz;
	}

	Vector vEnemyCarPos = new Vector();

	/**
	 * Computes a point from the camera: fZ units along the view direction (the negated forward)
	 * and fX units opposite the camera's left axis. The result is stored in vEnemyCarPos.
	 */
	void SetEnemyPos(float fX, float fZ)
	{
		Vector vLeft = GetLeftVector();
		vLeft.Mul( -fX );
		Vector vFwd = GetForwardVector();
		vFwd.Negate();
		vFwd.Mul( fZ );

		GetPosition(vEnemyCarPos);
		vEnemyCarPos.Add(vLeft);
		vEnemyCarPos.Add(vFwd);
	}

}
