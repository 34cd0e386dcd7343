/*
 * Runs one car during a race on top of CarReplayable: setup, per-frame sound and force feedback,
 * driver and co-driver meshes with physics-driven heads, respawning, damage and network
 * synchronisation. InitCar is called directly for local cars, or on a client once the car-driver
 * association message has resolved the replicated driver and race; it wires the car to its race,
 * driver, meshes, camera, tracer and start slot and starts the periodic wear and temperature
 * updates. On cars owned elsewhere, a received physics state is not kept as is: its difference to
 * the stored previous state is remembered, the old state is restored, and OnODEPostUpdate blends
 * the difference in over later steps before storing the state again. Part health, road lights,
 * horn, blow-ups, respawns and checkpoints travel as numbered messages, and the Role 4 side relays
 * what a client sends to the other hosts. Save and load write one chunk whose field order must
 * stay identical in both methods.
 */
import java.util.ArrayList;

public class CarInRace extends CarReplayable implements EInputTarget
{
	// Engine sound related
	boolean									m_bNoSoundEffect			= false;
	float									fEngineTransY				= 100.0f;
	float									fEngineTransZ				= 260.0f;
	/**
	 * Created in OnCreate; SetEngineSound does nothing while it is null, and OnDestroy deletes it
	 * and sets it back to null.
	 */
	EngineSounds							m_cEngineSounds				= null;
	// car generic sounds
	CarSounds								m_cEnvSounds				= new CarSounds();
	public static final String				_LIGHTS_ON_OFF_SOUND		= "lights_on_off";
	/**
	 * Set from the camera in CameraChanged; SwitchRoadLights only plays the lights click when this
	 * is true and car sound is full.
	 */
	boolean									m_bCameraInsideSound		= false;
	// if true then engine sound is not being played
	boolean									m_bNoEngineSound			= false;

	/**
	 * Physics time of the latest update start: Start seeds it with the current ODE time and
	 * OnPhysicsUpdate overwrites it on each step; it is also saved and loaded.
	 */
	float									m_fLastUpdateStartTime		= 0;
	int										m_iCarIndex					= 0;
	/**
	 * Cleared when the race is finished; OnWater only respawns a sunk car while this is still
	 * true.
	 */
	boolean									m_bRespawnEnabled			= true;
	RaceDriver								m_Driver					= null;

	// race in which the car takes part
	Race									m_Race						= null;

	Race GetRace()
	{
		return m_Race;
	}

	RaceNet GetRaceNet()
	{
		return (m_Race instanceof RaceNet) ? (RaceNet) m_Race : null;
	}

	/**
	 * Scratch vectors reused by the interpolation and wheel code so that no vector is allocated
	 * per step; their contents only mean something inside a single call.
	 */
	private final Vector					m_vrPos						= new Vector(0,0,0);
	private final Vector					m_vrLinVel					= new Vector(0,0,0);
	private final Vector					m_vrAngVel					= new Vector(0,0,0);

	// Net related - prediction data
	// -------------------------------------------------------------------------------------------
	boolean									m_bNetInterpolation			= true;
	/**
	 * Becomes true after the first StoreLastODEState; until then restoring, HackForWheels and
	 * RememberShiftAndRotation do nothing, and IsInterpolationAllowed answers false.
	 */
	boolean									m_bLastODEStateStored		= false;

	// CAMERA RELATED
	// -------------------------------------------------------------------------------------------
	CarCamera								m_Camera					= null;
	/**
	 * True from the start of Respawn until CarRespawned clears it.
	 */
	boolean									m_bSpawning					= false;
	/**
	 * Half of the camera fade: Respawn fades out over this time and CarRespawned fades back in
	 * over it.
	 */
	static float							_HALF_FADE_TIME				= 0.5f;
	/**
	 * Periods in seconds of the UpdatePartsWearOut and UpdateTemperatureOnHUD calls scheduled by
	 * Start and UnPause and cancelled by Pause, StopAfterRaceFinish and OnDestroy.
	 */
	static float							_WEAROUT_UPDATE_TIME		= 1.0f;
	static float							_TEMPERATURE_UPDATE_TIME	= 0.1f;

	boolean									m_bPaused					= false;

	// Replay
	// -------------------------------------------------------------------------------------------
	boolean									m_bPlayingReplay			= false;

	// CRASH NET SYNCHRONIZATION
	// -------------------------------------------------------------------------------------------
	boolean									m_bMustRespawn				= false;
	/**
	 * Set by ApplyGhostMode; while true the health receivers discard incoming updates, and the
	 * Role 4 side also drops client updates once SetHandleClientsPartDamage(false) was called.
	 */
	boolean									m_bNetRaceWithoutPartDamage	= false;

	// Car tracing
	// -------------------------------------------------------------------------------------------
	ICarTracer								m_CarTracer					= null;

	ICarTracer GetTracer()
	{
		return m_CarTracer;
	}

	// DRIVER MESH RELATED
	// -------------------------------------------------------------------------------------------
	// driver mesh which is attached to seat, and is playing animations etc
	MeshObject								m_cDriverMesh				= null;
	XRActorSimplePhysics					m_cDriverODEHead			= null;
	String									m_sDriverSeatDummy			= "DDriver";
	/**
	 * Joint handle between the car body and the driver's physics head; 0 means no joint yet, and
	 * UpdateDriverAnim keeps retrying TryToJointHead while it is 0.
	 */
	int										m_iDriverHeadJoint			= 0;
	// co driver mesh which is attached to seat, and is playing animations etc
	MeshObject								m_cCoDriverMesh				= null;
	XRActorSimplePhysics					m_cCoDriverODEHead			= null;
	String									m_sCoDriverSeatDummy		= "DPilot";
	int										m_iCoDriverHeadJoint		= 0;
	// frame data in m_cDriverMesh
	public int								m_iTurnLeftFirstFrame		= 0;
	public int								m_iTurnLeftNumFrames		= 0;
	public int								m_iTurnRightFirstFrame		= 0;
	public int								m_iTurnRightNumFrames		= 0;
	public int								m_iHeadLeftFirstFrame		= 0;
	public int								m_iHeadLeftNumFrames		= 0;
	public int								m_iHeadRightFirstFrame		= 0;
	public int								m_iHeadRightNumFrames		= 0;
	public int								m_iHeadForwardFirstFrame	= 0;
	public int								m_iHeadForwardNumFrames		= 0;
	public int								m_iHeadBackwardFirstFrame	= 0;
	public int								m_iHeadBackwardNumFrames	= 0;
	public int								m_iDeathFirstFrame			= 0;
	public int								m_iDeathNumFrames			= 0;

	public int								m_iGearBoxFirstFrame		= 0;
	public int								m_iGearBoxNumFrames			= 0;
	/**
	 * Progress of the gear change hand animation, advanced by 2 on each SetDriverFrame call; -1
	 * means no gear animation is running.
	 */
	public int								m_nChangeGearFrame			= -1;
	/**
	 * Number of frames used to blend the right hand from the steering pose into the gearbox
	 * animation and back again.
	 */
	static int								_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH = 10;

	// head simulation related
	public float							m_fHeadFrictionForceForwardBackward	= 1.0e10f;
	public float							m_fHeadFrictionForceLeftRight		= 100.0f;
	public float							m_fHeadStopCFMForwardBackward		= 0.5f;
	public float							m_fHeadStopCFMLeftRight				= 0.7f;

	/**
	 * Head element offset from the seat dummy in driver mesh local space; computed once by
	 * CreateAndAttachDriverMesh, saved with the game, and added back to the seat position by
	 * GetDriverHeadFixedPos.
	 */
	Vector									m_vDriverHeadLocalShift				= null;
	/**
	 * When false no physics heads are created; InitCar derives it from the best LOD in network
	 * races and clears it on a dedicated server.
	 */
	boolean									m_bSimulateHeads					= true;
	boolean									m_bSimulateAntennas					= true;

	/**
	 * Radius of the sphere used as the physics head; TryToJointHead also lifts the head body by
	 * this radius above the head element.
	 */
	float									m_fODEHeadRadius					= 10.0f;

	// NET RELATED VARIABLES
	// ODE state in last frame
	float[]									m_afLastFrameODEQuat				= new float[] { 0, 0, 0, 1 };
	Vector									m_vLastFrameODEPos					= new Vector(0, 0, 0);
	Vector									m_vLastFrameODELinVel				= new Vector(0, 0, 0);
	Vector									m_vLastFrameODEAngVel				= new Vector(0, 0, 0);
	Vector									m_vLastFrameODEForce				= new Vector(0, 0, 0);
	Vector									m_vLastFrameODETorque				= new Vector(0, 0, 0);

	/**
	 * Same snapshot for the four physics wheels, indexed like m_aPhysicsWheels; the loops that
	 * fill and read these run over exactly four entries.
	 */
	float[][]								m_aafWheelLastFrameODEQuat			= new float[][] { { 0, 0, 0, 1 }, { 0, 0, 0, 1 },
			{ 0, 0, 0, 1 }																					, { 0, 0, 0, 1 } };
	Vector[]								m_avWheelLastFrameODEPos			= new Vector[] { new Vector(0, 0, 0), new Vector(0, 0, 0),
			new Vector(0, 0, 0)																				, new Vector(0, 0, 0) };
	Vector[]								m_avWheelLastFrameODELinVel			= new Vector[] { new Vector(0, 0, 0), new Vector(0, 0, 0),
			new Vector(0, 0, 0)																				, new Vector(0, 0, 0) };
	Vector[]								m_avWheelLastFrameODEAngVel			= new Vector[] { new Vector(0, 0, 0), new Vector(0, 0, 0),
			new Vector(0, 0, 0)																				, new Vector(0, 0, 0) };
	Vector[]								m_avWheelLastFrameODEForce			= new Vector[] { new Vector(0, 0, 0), new Vector(0, 0, 0),
			new Vector(0, 0, 0)																				, new Vector(0, 0, 0) };
	Vector[]								m_avWheelLastFrameODETorque			= new Vector[] { new Vector(0, 0, 0), new Vector(0, 0, 0),
			new Vector(0, 0, 0)																				, new Vector(0, 0, 0) };
	// interpolation data - for net route
	public float							m_fPositionInterpolationFactor		= 0.03f;
	/**
	 * Slerp fraction toward m_afDestinationRotation per step, followed by the share of the
	 * remaining velocity difference added per step.
	 */
	public float							m_fRotationInterpolationFactor		= 0.25f;
	public float							m_fSpeedInterpolationFactor			= 0.7f;
	/**
	 * Position difference between a received network state and the locally stored one that is
	 * still waiting to be applied.
	 */
	Vector									m_vInterpolatedShift				= new Vector(0, 0, 0);
	Vector									m_vSpeedShift						= new Vector(0, 0, 0);
	/**
	 * Rotation target for the main body; the identity quaternion 0,0,0,1 marks that no rotation is
	 * pending.
	 */
	float[]									m_afDestinationRotation				= new float[] { 0, 0, 0, 1 };

	// squared maximal interpolation distance
	float									m_fMaxInterpolationDistance2		= 400.0f * 400.0f;

	/**
	 * Set by StopAfterRaceFinish and cleared by Start; TakeDamageAtPos ignores all damage while it
	 * is true.
	 */
	boolean									m_bCarFinishedTheRace				= false;
	// ------------------------------------------
	// VALUES FOR SLIDE SOUND
	// ------------------------------------------
	static final float						_MIN_SLIDE_SPEED_TO_SOUND_SLIDE		= 100.0f;
	static final float						_MAX_SLIDE_SPEED_TO_SOUND_SLIDE		= 800.0f;
	float									m_fMinSoundSlideVolume				= 0.3f;
	static float							_SLIDE_SOUND_OUTSIDE_VOLUME_MUL		= 0.8f;

	//
	// PHYSICS DATA
	// -------------------------------------------------------------------------------------------
	CarPhysicsInfo							m_cCarPhysicsInfo					= null;
	//
	MeshObject								m_cSoundTester						= null;
	/**
	 * Sound handle of the looping test sound created by CreateSoundTester and moved in a circle by
	 * OnFrame.
	 */
	int										m_iTestSound						= 0;
	int										nTempPhisicsParams					= 0;
	/**
	 * Gear seen on the previous post-update; -1 until the first one, so no gear animation plays on
	 * the very first step.
	 */
	int										m_iLastGear							= -1;
	/**
	 * Time of the last penalised collision with a monster object; OnODECollisionAll applies a new
	 * penalty only after more than 2 seconds.
	 */
	float									m_fMonsterLastCollisionTime			= 0.0f;

	public CarInRace()
	{
		m_bMenuMode = false;
	}

	Vector vPos = new Vector();
	Vector vNewPos = new Vector();
	Vector vCarForward = new Vector();
	/**
	 * Index of this car's arrow on the HUD map, taken from m_nFirstFree on the first
	 * UpdatePosOnGPS call; below 1 means not yet assigned.
	 */
	int m_nCarIndex = -1;
	/**
	 * Next free arrow index shared by all cars; StopAfterRaceFinish resets it to 1 so the next
	 * race numbers its arrows from 1 again.
	 */
	static int m_nFirstFree = 1;
	Vector m_vCarPosition = new Vector();

	// places and rotates this car's arrow on the HUD map of the human driver
	void UpdatePosOnGPS()
	{
		// Only network races with a human driver have this map; every other case returns without
		// touching the HUD.
		if (GetRaceNet() != null && GetRaceNet().GetHumanDriver() != null)
		{
			RaceNet cRace = GetRaceNet();
			HUD cHud = cRace.GetHumanDriver().GetHUD();

			if (null == cHud)
				return;

			// Assigns the car a unique arrow slot the first time it is drawn; the slot selects the
			// HUD element ID_AI_ followed by the number.
			if (m_nCarIndex < 1)
			{
				m_nCarIndex = m_nFirstFree;
				m_nFirstFree++;
			}

			UIButton cArrow = (UIButton) cHud.GetElem("ID_AI_" + m_nCarIndex);
			UIButton cPlayer = (UIButton) cHud.GetElem("ID_MAP_CAR");
			// A missing element for this slot, for example more cars than arrows on the HUD,
			// simply leaves the car undrawn.
			if (null == cArrow)
				return;

			cArrow.SetColor(1.0f, 0.0f, 0.0f);
			cArrow.Show();

			int m_nBody = ODE_BodyGetID(m_sCarMainBody);

			ODE_BodyGetPosition(m_nBody, m_vCarPosition);

			// World position divided by level size and margin scale gives a fraction of the map
			// texture; e.g. x 5000 on a level 20000 wide with scale 1 gives 0.25.
			vPos.fX = m_vCarPosition.fX / cHud.m_vLevelSize.fX / cHud.m_fMarginMapScale;
			vPos.fZ = m_vCarPosition.fZ / cHud.m_vLevelSize.fZ / cHud.m_fMarginMapScale;

			// relative to the human car's position on the map texture
			vPos.fX -= cHud.CarPosOnTexture().fX;
			vPos.fZ -= cHud.CarPosOnTexture().fZ;

			// Texture fractions become map widget units at the current zoom.
			vPos.fX *= cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom;
			vPos.fZ *= cHud.m_cMapTrack.GetSize().fY / cHud.m_fCurrentZoom;

			// Rotates the offset by the negative map rotation, converted from degrees to radians,
			// so the arrows follow a map that turns with the human car.
			float m_fSin = (float) Math.sin(-(cHud.GetMapRot() * 3.1415f / 180.0f));
			float m_fCos = (float) Math.cos(-(cHud.GetMapRot() * 3.1415f / 180.0f));

			// Plain 2D rotation of the X/Z offset; the result's Y is the vertical position on the
			// map widget.
			vNewPos.fX = vPos.fZ * m_fSin + vPos.fX * m_fCos;
			vNewPos.fY = vPos.fZ * m_fCos - vPos.fX * m_fSin;

			// arrows outside the map radius are clamped to its edge and hidden
			if (vNewPos.Len() > cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom / 4.0f)
			{
				vNewPos.Normalize();
				vNewPos.Mul(cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom / 4.0f);
				cArrow.SetTextureAlpha(0.0f);
			} else
				cArrow.SetTextureAlpha(1.0f);

			// The map is centred on the human car's marker, so the rotated offset is added to that
			// marker's position.
			vNewPos.fX += ((UIButton) cHud.GetElem("ID_MAP_CAR")).GetPos().fX;
			vNewPos.fY += ((UIButton) cHud.GetElem("ID_MAP_CAR")).GetPos().fY;

			cArrow.SetPos(vNewPos);

			float m_fAIAngle = 0.0f;

			// Heading is taken from the forward vector flattened onto the ground plane.
			GetForwardVector(vCarForward);
			vCarForward.fY = 0.0f;
			vCarForward.Normalize();

			// acos only covers 0..180 degrees, so the sign of X picks the half: forward +Z gives
			// 180, +X gives 270 and -X gives 450, the same as 90.
			if (vCarForward.fX < 0.0f)
			{
				m_fAIAngle = 360.0f - (  Tools.acos(vCarForward.fZ) ) * 180.0f / 3.1415927f
						+ 180.0f;
			} else
			{
				m_fAIAngle = ( Tools.acos(vCarForward.fZ)) * 180.0f / 3.1415927f + 180.0f;
			}

			float fMapRot = cHud.GetMapRot();

			// Adding the map rotation keeps the arrow pointing along the car's real heading on a
			// rotated map.
			cArrow.SetRotation(-m_fAIAngle + fMapRot);
		}
		return;
	}

	public void OnCreate()
	{
		super.OnCreate();
		ActivateOnModuleGridIndependent();
		// The engine sounds object must exist before InitCar, because SetEngineSound ignores the
		// call while it is null.
		m_cEngineSounds = (EngineSounds) CreateObject("EngineSounds");
		GameObject.CrashLogInfo("CarInRace.OnCreate(), time " + GetTime());
	}

	// ------------------------------------------------------------------

	public void CreateSoundTester()
	{
		// Created only once; OnFrame then moves the looping click sound around the car.
		if (m_cSoundTester == null)
		{
			m_cSoundTester = (MeshObject) CreateObject("MeshObject");
			m_iTestSound = m_cSoundTester.PlaySound3D("click.wav", true);
			m_cSoundTester.ActivateOnModule();
			m_cSoundTester.ClearFlag(1);
			m_cSoundTester.SetPosition(GetPositionVectorVolatile());
			GameObject.SetSoundPosition(m_iTestSound, GetPositionVectorVolatile());

		}
	}

	// ------------------------------------------------------------------
	static int nHackSplitScreenControls = 0;

	int m_nDriverSeatDummyID = -1;

	/**
	 * Looks the seat dummy up once and caches its element id; a negative id leaves vPos unchanged.
	 */
	public void GetDriverSeatDummyPos(Vector vPos)
	{
		if (m_nDriverSeatDummyID == -1)
			m_nDriverSeatDummyID = GetElementID(m_sDriverSeatDummy);
		if (m_nDriverSeatDummyID >= 0)
			GetElementPos(m_nDriverSeatDummyID, vPos);
	}

	/**
	 * Writes the current world position of the driver mesh's Head element; vPos stays unchanged
	 * without a mesh or Head element.
	 */
	public void GetDriverHeadPos(Vector vPos)
	{
		if (m_cDriverMesh != null && vPos != null)
		{
			int iHeadElement = m_cDriverMesh.GetElementID("Head");
			if (iHeadElement >= 0)
				vPos.Set(m_cDriverMesh.GetElementPos(iHeadElement));
		}
	}

	/**
	 * Head position that ignores head animation: seat dummy position plus the stored local offset
	 * turned into world space by the driver mesh.
	 */
	public void GetDriverHeadFixedPos(Vector vPos)
	{
		if (m_cDriverMesh != null && m_vDriverHeadLocalShift != null && vPos != null)
		{
			GetDriverSeatDummyPos(vPos);
			vPos.Add(m_cDriverMesh.VectorLocalToWorld(m_vDriverHeadLocalShift));
		}
	}

	/**
	 * Parents the driver mesh to the seat dummy element so it moves with the car; nothing happens
	 * when the dummy is missing.
	 */
	public void AttachDriverMesh()
	{
		if (m_sDriverSeatDummy != null && m_cDriverMesh != null)
		{
			int seat = GetElementID(m_sDriverSeatDummy);
			if (seat >= 0)
				AttachChild(m_cDriverMesh, seat);
		}
	}

	public void AttachCoDriverMesh()
	{
		if (m_sCoDriverSeatDummy != null && m_cCoDriverMesh != null)
		{
			int seat = GetElementID(m_sCoDriverSeatDummy);
			if (seat >= 0)
				AttachChild(m_cCoDriverMesh, seat);
		}
	}

	// Pursuit is ai only variable
	public void Pursuit(boolean b)
	{
		// Only AI drivers have the flag; it is set on the object the driver's GetCar returns, cast
		// to AIController.
		if (m_Driver.m_DriverInfo.IsAI())
			((AIController) m_Driver.GetCar()).m_bPursuit = b;
	}

	private final Vector m_vrHeadPos = new Vector(0, 0, 0);

	private final Vector m_vrSeatPos = new Vector(0, 0, 0);

	void CreateAndAttachDriverMesh()
	{
		// Runs once per car; a second call keeps the existing mesh.
		if (m_cDriverMesh != null)
			return;
		m_cDriverMesh = (MeshObject) CreateObjectNoInit("MeshObject");
		// Car ids containing bus, but or bud, in any case, get the bus driver mesh; every other
		// car gets the normal one.
		if (m_CarInfo.m_sID.toLowerCase().indexOf("bus") < 0
				&& m_CarInfo.m_sID.toLowerCase().indexOf("but") < 0
				&& m_CarInfo.m_sID.toLowerCase().indexOf("bud") < 0)
			m_cDriverMesh.MeshName = "Data\\CHARACTERS\\Driver.3da";
		else
			m_cDriverMesh.MeshName = "Data\\CHARACTERS\\Driver_bus.3da";
		m_cDriverMesh.InitObject();
		m_cDriverMesh.ActivateOnModule();
		m_cDriverMesh.ClearFlag(4353);
		// Each animation's first frame and length (last minus first) are cached so SetDriverFrame
		// and UpdateDriverAnim can map a 0..1 value to a frame.
		int nAnim = m_cDriverMesh.GetAnimID("", "Left");
		m_iTurnLeftFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iTurnLeftNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iTurnLeftFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "Right");
		m_iTurnRightFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iTurnRightNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iTurnRightFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "HeadLeft");
		m_iHeadLeftFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iHeadLeftNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iHeadLeftFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "HeadRight");
		m_iHeadRightFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iHeadRightNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iHeadRightFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "HeadForward");
		m_iHeadForwardFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iHeadForwardNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iHeadForwardFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "HeadBackward");
		m_iHeadBackwardFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iHeadBackwardNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iHeadBackwardFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "Death");
		m_iDeathFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iDeathNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iDeathFirstFrame;
		nAnim = m_cDriverMesh.GetAnimID("", "GearBox");
		m_iGearBoxFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		m_iGearBoxNumFrames = m_cDriverMesh.GetLastFrame(nAnim) - m_iGearBoxFirstFrame;
		// The mesh is attached before positions are read, so head and seat are measured with the
		// mesh sitting on the seat.
		AttachDriverMesh();

		GetDriverHeadPos(m_vrHeadPos);
		GetDriverSeatDummyPos(m_vrSeatPos);

		// head offset from the seat dummy, in the driver mesh's local space
		if (m_vDriverHeadLocalShift == null)
			m_vDriverHeadLocalShift = new Vector();
		m_vDriverHeadLocalShift.Set(m_vrHeadPos);
		m_vDriverHeadLocalShift.Sub(m_vrSeatPos);
		// VectorWorldToLocal expresses the offset in the mesh's own axes, so it stays valid after
		// the car turns.
		m_vDriverHeadLocalShift = m_cDriverMesh.VectorWorldToLocal(m_vDriverHeadLocalShift);

		// The physics head comes last because it aligns itself with the attached mesh's head
		// element.
		CreateDriverODEHead(m_cDriverMesh);
	}

	void CreateAndAttachCoDriverMesh()
	{
	}

	void CreateDriverODEHead(MeshObject cMesh)
	{
		// Creates at most one head, and none while head simulation is off.
		if (m_cDriverODEHead != null)
			return;
		if (!m_bSimulateHeads)
			return;

		XRActorSimplePhysics cODEHead = null;
		// The head is created through the driver mesh, named after the car, shaped as a sphere of
		// m_fODEHeadRadius and given no joint type of its own.
		cODEHead = (XRActorSimplePhysics) cMesh.CreateObjectNoInit("XRActorSimplePhysics");
		cODEHead.SetName(GetName() + "_" + "DriverHead");

		cODEHead.MeshName = "data\\interface\\wykrzyknik.3da";
		cODEHead.m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.SPHERE);
		cODEHead.m_vFixedSizes = new Vector(m_fODEHeadRadius, 0, 0);
		cODEHead.m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE);
		cODEHead.InitObject();
		cODEHead.ClearFlag(8);
		cODEHead.ODE_SetControlMode(0, 0);
		cODEHead.ActivateOnModule();

		// Resets the death pose before reading the head element, so the body starts at the normal
		// head position.
		CancelDriversDeathAnim();

		// align the physics head with the mesh's head element
		int iHeadElement = cMesh.GetElementID("Head");
		if (iHeadElement >= 0)
			cODEHead.FromUpForwardPos(cMesh.GetElementUpVector(iHeadElement),
					cMesh.GetElementForwardVector(iHeadElement), cMesh.GetElementPos(iHeadElement));

		// The head moves only through its joint: no collision response, no damping, no
		// auto-disable, mass 5, and it is never rendered.
		cODEHead.SetCollisionResponseOff();
		cODEHead.m_bWakeUpDisabled = false;
		cODEHead.EnablePhysicsImmediately();
		cODEHead.ODE_SetLinearAbsorber(0.0f);
		cODEHead.ODE_SetAngularAbsorber(0.0f);
		cODEHead.ODE_SetAutoDisableVels(0.0f, 0.0f, 0.0f);
		cODEHead.SetBodyMass(5.0f);

		cODEHead.EnableRendering(false);
		cODEHead.m_bRotationWhistleSoundEnabled = false;

		// The joint may already exist; if TryToJointHead fails here it returns 0 and
		// UpdateDriverAnim retries later.
		if (m_iDriverHeadJoint == 0)
			m_iDriverHeadJoint = TryToJointHead(cMesh, cODEHead);

		cODEHead.ODE_GeomSetCategoryBits(0, 4);

		m_cDriverODEHead = cODEHead;
	}



	boolean               m_bNoDriversMeshes           = false;

	/**
	 * Same construction as CreateDriverODEHead for the co-driver mesh, with mass 4 and its own
	 * joint field.
	 */
	void CreateCoDriverODEHead( MeshObject cMesh )
	{
		if (m_cCoDriverODEHead != null)
			return;
		if (!m_bSimulateHeads)
			return;

		XRActorSimplePhysics cODEHead = null;
		cODEHead = (XRActorSimplePhysics)cMesh.CreateObjectNoInit("XRActorSimplePhysics");
		cODEHead.SetName( GetName()+"_"+"CoDriverHead");
		cODEHead.MeshName = "data\\interface\\wykrzyknik.3da";

		cODEHead.m_eVolumeType = (EODESimplePhysicsVolume)(new EODESimplePhysicsVolume(EODESimplePhysicsVolume.SPHERE));
		cODEHead.m_vFixedSizes = new Vector(m_fODEHeadRadius, 0, 0);
		cODEHead.m_eJointType = (EODESimplePhysicsJointType)(new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE));

		cODEHead.InitObject();
		cODEHead.ClearFlag(8);
		cODEHead.ODE_SetControlMode(0, 0);

		cODEHead.ActivateOnModule();

		CancelDriversDeathAnim();

		int iHeadElement = cMesh.GetElementID("Head");

		if (iHeadElement >= 0)
			cODEHead.FromUpForwardPos( cMesh.GetElementUpVector(iHeadElement), cMesh.GetElementForwardVector(iHeadElement), cMesh.GetElementPos(iHeadElement));

		cODEHead.SetCollisionResponseOff();
		cODEHead.m_bWakeUpDisabled = false;

		cODEHead.EnablePhysicsImmediately();
		cODEHead.ODE_SetLinearAbsorber(0);
		cODEHead.ODE_SetAngularAbsorber(0);
		cODEHead.ODE_SetAutoDisableVels( 0,0,0 );
		cODEHead.SetBodyMass(4);
		cODEHead.EnableRendering(false);
		cODEHead.m_bRotationWhistleSoundEnabled = false;

		if (m_iCoDriverHeadJoint == 0)
			m_iCoDriverHeadJoint = TryToJointHead( cMesh, cODEHead ); 

		cODEHead.ODE_GeomSetCategoryBits( 0, 4 );

		m_cCoDriverODEHead = cODEHead;
	}

	/**
	 * Places the physics head just above the mesh's head element and ties it to the car's main
	 * body with a universal joint; returns the joint handle, or 0 when the head or the Head
	 * element is missing.
	 */
	int TryToJointHead( MeshObject cMesh, XRActorSimplePhysics cODEHead )
	{
		int iHeadJoint = 0;
		if (cODEHead == null)	
			return iHeadJoint;

		int iHeadElement = cMesh.GetElementID("Head");
		if (iHeadElement < 0) 
			return iHeadJoint;

		Vector vPos = cMesh.GetElementPos(iHeadElement);
		Vector vLeft = cMesh.GetLeftVectorVolatile();
		Vector vUp = cMesh.GetUpVectorVolatile();
		Vector vForward = cMesh.GetForwardVectorVolatile();

		// Rotation matrix rows are the mesh's left, up and forward vectors, so the head body
		// starts aligned with the mesh.
		float[] afRotation33 = new float[9];

		afRotation33[0] = vLeft.fX;
		afRotation33[1] = vLeft.fY;
		afRotation33[2] = vLeft.fZ;

		afRotation33[3] = vUp.fX;
		afRotation33[4] = vUp.fY;
		afRotation33[5] = vUp.fZ;

		afRotation33[6] = vForward.fX;
		afRotation33[7] = vForward.fY;
		afRotation33[8] = vForward.fZ;

		cODEHead.ODE_BodySetRotation( cODEHead.m_iBody, afRotation33 );
		// The sphere centre is lifted by its radius along the mesh up vector, so the sphere sits
		// on the head element instead of around it.
		cODEHead.ODE_BodySetPosition( cODEHead.m_iBody, vPos.AddStatic( cMesh.GetUpVectorVolatile().MulStatic(  cODEHead.ODE_GeomSphereGetRadius( cODEHead.m_iGeom ) ) ) );

		// The joint links the car's main body to the head body at the head element; the head can
		// tilt about the mesh's forward and left axes.
		iHeadJoint = cODEHead.ODE_JointCreateUniversal(  "DriverHeadJoint", 0 );
		cODEHead.ODE_JointAttach(  iHeadJoint, m_iCarMainBody, cODEHead.m_iBody );
		cODEHead.ODE_JointSetUniversalAnchor( iHeadJoint, vPos );

		Vector vAxis1 = cMesh.GetForwardVector();
		Vector vAxis2 = cMesh.GetLeftVector();
		
		cODEHead.ODE_JointSetUniversalAxis1( iHeadJoint, vAxis1 );
		cODEHead.ODE_JointSetUniversalAxis2( iHeadJoint, vAxis2 );

		// joint parameter ids; the ones from 256 up address the second axis
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 6, 0.0000001f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 0,  0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 1,  0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 5,  0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 2,  0.0f );
		// The first axis takes the LeftRight friction and stop values, the second axis the
		// ForwardBackward ones; every other value is the same on both axes.
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 3,     m_fHeadFrictionForceLeftRight  );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 8,    m_fHeadStopCFMLeftRight);
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 7, 0.25f );

		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 262, 0.0000001f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 256,  0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 257,  0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 261,   0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 258,   0.0f );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 259,     m_fHeadFrictionForceForwardBackward  );
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 264,     m_fHeadStopCFMForwardBackward);
		cODEHead.ODE_JointSetUniversalParam( iHeadJoint, 263, 0.25f );

		cODEHead.AttachAsChildTo( cMesh );

		return iHeadJoint;
	}

	
	/**
	 * Profile counter ids shared by all cars and registered on the first InitCar; the matching fP
	 * values hold the last measured section times written to the crash log.
	 */
	static int nP1 = 0;
	static int nP2 = 0;
	static int nP3 = 0;
	static int nP4 = 0;
	static int nP5 = 0;
	static int nP6 = 0;
	static int nP7 = 0;

	static float fP1 = 0;
	static float fP2 = 0;
	static float fP3 = 0;
	static float fP4 = 0;
	static float fP5 = 0;
	static float fP6 = 0;
	static float fP7 = 0;

	/**
	 * Car detail level from the player's settings, refreshed by UpdateCarDetails: 0 and 1 pin best
	 * LOD 0, while 2 leaves LOD alone.
	 */
	int  m_nCarDetails = 1;
	
	/**
	 * Wires the car into the race and sets up sound, meshes, camera, controller, tracer, start
	 * slot, mass and network reporting; called directly for local cars and from
	 * ClientRaceReplicated for replicated ones.
	 */
	public void InitCar(Race cRace, RaceDriver cDriver, CarInfo cCarInfo)
	{
		// Counters are registered only once, since their ids are static and shared by every car.
		if (nP1==0)
		{
			nP1 = ProfileAdd( "car_load", "p1" );
			nP2 = ProfileAdd( "car_load", "p2" );
			nP3 = ProfileAdd( "car_load", "p3" );
			nP4 = ProfileAdd( "car_load", "p4" );
			nP5 = ProfileAdd( "car_load", "p5" );
			nP6 = ProfileAdd( "car_load", "p6" );
			nP7 = ProfileAdd( "car_load", "p7" );
		}

		GameObject.CrashLogInfo("[CarInRace.InitCar] bNetIsOwner="+bNetIsOwner+", time="+GetTime()+"\n");

		ProfileBegin( nP6 );
		m_Race     = cRace;
		m_Driver   = cDriver;

		cDriver.SetCar(this);

		// Detail level sets the best LOD, which the antenna, head and hide decisions below read.
		UpdateCarDetails(  );


		TrackModule cMod = (TrackModule) GetModule();
		// In network races only cars at best LOD 0 simulate antennas; a dedicated server simulates
		// neither antennas nor heads.
		if (cMod.IsNetModule())
		{
			m_bSimulateAntennas = (this.GetBestLOD()==0);
		}
        else
			m_bSimulateAntennas = true;
		if (GameObject.IsDedicatedServer())
			m_bSimulateAntennas = m_bSimulateHeads = false;

		ProfileBegin( nP1 );
		super.InitCar(cRace ,cDriver, cCarInfo);
		fP1 = ProfileEnd( nP1 );


		ProfileBegin( nP2 );
		// The engine sound set comes from the car info and is stored for SGUpdate to reapply.
		SetEngineSound( cCarInfo.m_sCarSoundSet, !bNetIsOwner );

		m_cEnvSounds.SetCar(this);


		SetReplayManager(cMod.GetReplayManager());

		fP2 = ProfileEnd( nP2 );

		// Three setups: normal cars get a driver mesh and low sound when owned elsewhere; network
		// ghosts get a driver mesh but no effects or sound; local ghosts get neither effects nor
		// engine sound.
		if (!m_bGhost && !m_bGhostNet)
		{
			if (cMod.IsNetModule())
			{
				m_bSimulateHeads = (this.GetBestLOD()==0);
			}			
			else
				m_bSimulateHeads = true;

			if ( m_cDriverMesh == null )
				CreateAndAttachDriverMesh();
			m_cDriverMesh.EnableRendering(true);
	    		CreateAndAttachCoDriverMesh();

			if (m_cDriverMesh!=null)
				m_cDriverMesh.SetCubeMapLODSource( this );

			if (m_cCoDriverMesh!=null)
				m_cCoDriverMesh.SetCubeMapLODSource( this );

			// Cars owned by another host play low quality car sound.
			if (!bNetIsOwner)
			{
				if (m_nCarDetails!=0)
				{
					m_cDriverMesh.EnableRendering(true);
					m_bNoDriversMeshes = false;
				}

				SetCarSoundMode( Car.CAR_SOUND_MODE_LOW );
			}
		}
		else if (m_bGhostNet)
		{
			if (cMod.IsNetModule())
			{
				m_bSimulateHeads = (this.GetBestLOD()==0);
			}			
			else
				m_bSimulateHeads = true;	
			
			EnableFXes( false );
			SetCarSoundMode( Car.CAR_SOUND_MODE_OFF );

			if ( m_cDriverMesh == null )
				CreateAndAttachDriverMesh();

			m_cDriverMesh.EnableRendering(true);

	    		CreateAndAttachCoDriverMesh();

			if (!bNetIsOwner)
			{
				m_cDriverMesh.EnableRendering(true);
				m_bNoDriversMeshes = false;
			}
		}
		else
		{
			EnableFXes( false );
			m_bNoEngineSound = true;
			SetCarSoundMode( Car.CAR_SOUND_MODE_OFF );
		}

		// Brake, steering, suspension and axle detail elements are hidden whenever the car's best
		// LOD is not 0.
		boolean bHide = (this.GetBestLOD()!=0);
		HideElementsByMask( bHide, "_Brake" );
		HideElementsByMask( bHide, "_SteerShaft" );
		HideElementsByMask( bHide, "_Suspense" );
		HideElementsByMask( bHide, "Axle" );
		HideElementsByMask( bHide, "ShockAbsorber" );
		HideElementsByMask( bHide, "Spring" );

		ProfileBegin( nP3 );
		// The owner views through the player's default camera; AI drivers with a camera use camera
		// 0.
		if ( m_Driver.HasCamera() )
		{	
			m_Camera     = (CarCamera)CreateObject("CarCamera");
			m_Camera.SetObserved(this);

			if (bNetIsOwner)
			{
				m_Driver.SetupView(m_Camera);
				m_Camera.SetCamera(RallyGame.ms_CurrentPlayer.m_iDefaultCamera,false);
			}

			if ((m_Driver.GetDriverInfo()!=null) && (m_Driver.GetDriverInfo().IsAI() ))
			{
				m_Driver.SetupView(m_Camera);
				m_Camera.SetCamera(0,false);
			}



		}
		fP3 = ProfileEnd( nP3 );

		ProfileBegin( nP4 );

		// Only the owner drives the car through a controller; other hosts follow replicated state.
		if ( bNetIsOwner )
		{
			m_Driver.CreateController();
			if (!m_bGhost && !m_bGhostNet)
				GetModule().SkyExcludeFromRaytrace(this);
		}
		    

		// Start resets inputs and schedules the wear updates before the tracer is created and the
		// start slot is set.
		Start();


		CreateRaceTracer();

		fP4 = ProfileEnd( nP4 );

		ProfileBegin( nP5 );

		// Network cars take their slot from the car info; local cars other than ghost drivers take
		// their split screen position plus one.
		if ( m_Module.IsNetModule() )
		{
			NetSetCarPosition();
		}
		else
		{
		   if (!(GetDriver() instanceof GhostRaceDriver))
			{
				SetCarStartPosition( m_Driver.m_nSplitScreenPos + 1 );
			}
		}

		// Weight is clamped to 900..1600: a car info weight of 2000 becomes 1600 and 700 becomes
		// 900.
		float fWeight = cCarInfo.m_nWeight;
		fWeight *= (float)1.0;
		if (fWeight>1600.0f)
			fWeight = 1600.0f;
		if (fWeight<900.0f)
			fWeight = 900.0f;

		SetWeight(fWeight);
		SetMassSqueezeFactorZ(cCarInfo.m_fInertiaTensorMod);

		
		GameObject.CrashLogInfo("[CarInRace.InitCar] finished bNetIsOwner="+bNetIsOwner+", time"+GetTime());
		// The race is told about the new object one second later, through
		// DelayedSendObjectInitialized.
		SendObjectInitialized();
		// The owner starts with the race's default road lights; EnableRoadLights also broadcasts
		// the state when it changes.
		if ( bNetIsOwner )
		{
			EnableRoadLights( m_Race.GetRaceInfo().m_bLightsOnByDefault );
		}

		if ( bNetIsOwner )
		{
			EnableRoadLights( m_Race.GetRaceInfo().m_bLightsOnByDefault );
		}

		fP5 = ProfileEnd( nP5 );
		fP6 = ProfileEnd( nP6 );

		SetPhysicsArcade( RallyGame.s_RealismSettings.IsArcadePhysics() );


		// On the Role 4 side, cars owned elsewhere keep a reference copy of their physics
		// parameters, which MsgRecvServerPhysicsParams checks received parameters against.
		if ((Role == 4)&&(!bNetIsOwner))
		{
			m_cCarPhysicsInfo = new CarPhysicsInfo( this );
		}

		// Owners on any other role report their physics parameters every 2.5 seconds for that
		// check.
		if ((Role != 4)&&(bNetIsOwner ))
		{
		    CallMethodEvery( "MsgSendServerPhysicsParams", 2.5f );
		}


		UpdateCarDetails(  );

		if( !m_bGhost && !m_bGhostNet && (GetDriver().GetRace().m_Weather)!=null && (!GetDriver().GetRace().m_Weather.IsNight() ))
			SetFlag( 256 );

		// Hosts that do not own the car ask for its current checkpoint, parts and ghost state,
		// answered by MsgRecvServerInitInfoRequest.
		if (!bNetIsOwner)
		{
			MsgSendServerInitInfoRequest();
		}

		GameObject.CrashLogInfo("[CarInRace.InitCar] finished"+
								  " bNetIsOwner="+bNetIsOwner+
								  " time="+GetTime()+
								 "\n");

		GameObject.CrashLogInfo(" > [CarInRace.InitCar]"+
								" fP1="+fP1+
								" fP2="+fP2+
								" fP3="+fP3+
								" fP4="+fP4+
								" fP5="+fP5+
								" fP6="+fP6+
								"\n");

		GameObject.CrashLogInfo(" > [CarInRace.InitCar]"+
								" fP11="+WV_Vehicle.fP11+
								" fP12="+WV_Vehicle.fP12+
								" fP13="+WV_Vehicle.fP13+
								" fP14="+WV_Vehicle.fP14+
								" fP15="+WV_Vehicle.fP15+
								" fP16="+WV_Vehicle.fP16+
								" fP17="+WV_Vehicle.fP17+
								"\n");

		GameObject.CrashLogInfo(" > [CarInRace.InitCar]"+
								" fP21="+WV_ODEVehicle.fP21+
								" fP22="+WV_ODEVehicle.fP22+
								" fP23="+WV_ODEVehicle.fP23+
								" fP24="+WV_ODEVehicle.fP24+
								" fP25="+WV_ODEVehicle.fP25+
								" fP26="+WV_ODEVehicle.fP26+
								"\n");
	}

	/**
	 * Schedules DelayedSendObjectInitialized one second later instead of notifying the race at
	 * once.
	 */
	void SendObjectInitialized()
	{
		CallMethodIn( "DelayedSendObjectInitialized", 1.0f );
	}

	void DelayedSendObjectInitialized()
	{		
		m_Race.ObjectInitialized( this );
	}

	public String m_sEngineSoundSet=null;
	/**
	 * Stores the set name and hands it to the engine sounds object; ignored until OnCreate has
	 * created that object.
	 */
	public void SetEngineSound( String sEngine, boolean bSimple )
	{
		if (m_cEngineSounds==null)
			return;

		m_sEngineSoundSet = new String(sEngine);
		m_cEngineSounds.SetCar(m_sEngineSoundSet, this);
	}

	public void SetEngineSoundVolume( float fVolume )
	{
		m_cEngineSounds.SetEngineVolume( fVolume );

	}

	float m_fLastLoad = 0.0f;
	float m_fLoadInterpolateSpeedUp = 0.1f;
	float m_fLoadInterpolateSpeedDown = 0.05f;

	/**
	 * Engine load for the sound: non-owners always report 1; in neutral the load follows the pedal
	 * input, rising at most 0.1 and falling at most 0.05 per call; in gear it is the engine's own
	 * load.
	 */
	float GetLoad()
	{
		// only the owner computes the load
		if (!bNetIsOwner)
			return (float)1.0;

		if (m_Gearbox.GetGear()==WV_GearboxAndClutch._NEUTRAL_GEAR)
	    {
			float fAccelerationLoad = 0;	
		    // Pedal input counts only while accelerating: an automatic gearbox in reverse uses the
		    // backward input, every other case the forward input.
		    if (GetCurrAcceleration()!=0)
				if (!m_Gearbox.IsManual())
			        if (m_Gearbox.IsBackwardGear())
						fAccelerationLoad = m_fInputBwd;
					else
						fAccelerationLoad = m_fInputFwd;
				else
					fAccelerationLoad = m_fInputFwd;		

			m_fLastLoad = Interpolate( fAccelerationLoad, m_fLastLoad, m_fLoadInterpolateSpeedUp, m_fLoadInterpolateSpeedDown );

	    }	
		else
		    m_fLastLoad = m_Engine.GetLoad();

		return m_fLastLoad;
	}

	float m_fLastTurbo = 0.0f;
	float m_fTurboInterpolateSpeedUp = 0.5f;
	float m_fTurboInterpolateSpeedDown = 0.1f;
	/**
	 * Turbo level rises by at most 0.5 per call while the throttle is at least 0.7 and falls by at
	 * most 0.1 otherwise; e.g. throttle 0.8 from 0 gives 0.5, then 0.8.
	 */
	float GetTurbo()
	{
		float fAcceleration = 0;	
		if (GetCurrAcceleration()!=0)
			if (!m_Gearbox.IsManual())
			    if (m_Gearbox.IsBackwardGear())
					fAcceleration = m_fInputBwd;
				else
					fAcceleration = m_fInputFwd;
			else
				fAcceleration = m_fInputFwd;	

		// Throttle below 0.7 counts as no throttle for the turbo.
		if (fAcceleration<0.7f)
			fAcceleration = 0.0f;

		m_fLastTurbo = Interpolate( fAcceleration, m_fLastTurbo, m_fTurboInterpolateSpeedUp, m_fTurboInterpolateSpeedDown );
		return m_fLastTurbo;
	}



	/**
	 * Moves fLastValue toward fValue by at most speedUp when rising or speedDown when falling,
	 * then clamps to 0..1; e.g. target 1, last 0.3 and speedUp 0.1 give 0.4, while target 0.35
	 * gives exactly 0.35.
	 */
	float Interpolate( float fValue, float fLastValue, float speedUp, float speedDown )
	{
		float fDiff = (fValue-fLastValue);

		if (fDiff>0)
		{
     		if (Math.abs(fDiff)>speedUp)
				fLastValue = fLastValue + speedUp;
			else
				fLastValue = fLastValue + fDiff;	
		}
		else
		{
     		if (Math.abs(fDiff)>speedDown)
				fLastValue = fLastValue - speedDown;
			else
				fLastValue = fLastValue + fDiff;	

		}


		if (fLastValue>1.0f)
		   fLastValue = 1.0f;

		if (fLastValue<0.0f)
		   fLastValue = 0.0f;

		return fLastValue;
	}


	/**
	 * Places a network car on its start slot, slot 1 for every car in server ghost mode; non-owned
	 * cars are frozen and hidden until OnODEStateReceived unfreezes and shows them.
	 */
	void NetSetCarPosition()
	{
		GameObject.CrashLogInfo("[CarInRace.NetSetCarPosition]\n");

		// A start position below 0 is only logged and the car stays where it is.
		if( ( m_CarInfo.m_nStartPosition > -1 ) )
		{

			if ( (GetRace()!= null) && (GetRace().m_cRaceInfo != null) && (GetRace().m_cRaceInfo.m_cServerSettings != null)
				&& (GetRace().m_cRaceInfo.m_cServerSettings.IsGhostMode()) )
				SetCarStartPosition( 1 );
			else 
				SetCarStartPosition( m_CarInfo.m_nStartPosition );

			if( !bNetIsOwner )
			{
				ODE_Freeze( true );
				SetVisible( 16, false );
			}
		}
		else
		{
			GameObject.CrashLogError("[CarInRace.NetSetCarPosition] No start position!\n");
		}	
	}

	/**
	 * Reads car quality for network or local play: 0 uses LOD coefficient 0.2 for an owned
	 * non-ghost car and 0.1 otherwise, 1 uses 0.2; both pin best LOD 0, and 2 keeps the current
	 * LOD settings.
	 */
	void UpdateCarDetails(  )
	{		
		m_nCarDetails = RallyGame.ms_CurrentPlayer.GetSettings(  ((TrackModule)(GetModule())).IsNetModule()  ).nCarQuality;

		switch(m_nCarDetails)
		{
			case 0:
			if( (!m_bGhost) && bNetIsOwner )
				SetLODCoeff( 0.2f );
			else
				SetLODCoeff( 0.1f );
				// Runs after either branch of the if above.
				SetBestLOD( 0 );
			break;

			case 1:
				SetLODCoeff( 0.2f );
				SetBestLOD( 0 ); 
			break;

			case 2:
			break;
		}
	}

	/**
	 * Also pushes the LOD to every extra car mesh so they switch together with the body.
	 */
	public void SetBestLOD( int nLOD )
	{
		super.SetBestLOD( nLOD );

		for ( int i = 0; i < m_aCarMeshes.size(); i++ )
		{
			MeshObject cMesh = (MeshObject)m_aCarMeshes.get( i );

			cMesh.SetBestLOD( nLOD );
		}
	}



    /**
     * When false, the Role 4 side also drops client part damage in no-damage races; set by
     * SetHandleClientsPartDamage.
     */
    private boolean m_bHandleClientsPartDamage = true;

    boolean m_bBrakesRaceScoreValid = true;

    /**
     * Tears down in dependency order: scheduled calls stop first, the race is told about the
     * camera and the car before they go, and each head joint is destroyed before its head actor is
     * detached and deleted.
     */
    public void OnDestroy()
    {
        if(RallyGame.GetCurrentTrackModule()!=null && RallyGame.GetCurrentTrackModule().GetReplayManager()!=null)
        {
            RallyGame.GetCurrentTrackModule().GetReplayManager().CarDeletingClearSavedGhost(this);
        }

        // Clears the sky raytrace exclusion that InitCar set for the owned car.
        GetModule().SkyExcludeFromRaytrace(null);

        DisableCallMethod("UpdatePartsWearOut");
        DisableCallMethod("UpdateTemperatureOnHUD");
        if(m_cEngineSounds!=null) {m_cEngineSounds.delete(); m_cEngineSounds = null;}
        if(m_cEnvSounds!=null) { m_cEnvSounds.DetachSounds(); m_cEnvSounds = null; }
        if(m_Camera!=null) 
        {
            m_Race.CarCameraDeleting(m_Camera);
            m_Camera.delete();
            m_Camera = null;
        }

        if(m_Race!=null) m_Race.CarInRaceDeleting(this);

        // The joint handle is destroyed and zeroed before the head actor is detached and deleted.
        if (m_cDriverODEHead != null)
        {
            if (m_iDriverHeadJoint != 0)
            {
                m_cDriverODEHead.ODE_JointDestroy(m_iDriverHeadJoint);
                m_iDriverHeadJoint = 0;
            }
            m_cDriverODEHead.DetachFromParent();
            m_cDriverODEHead.delete();
            m_cDriverODEHead = null;
        }

        if (m_cDriverMesh != null)
        {
            m_cDriverMesh.DetachFromParent();
            m_cDriverMesh.delete();
            m_cDriverMesh = null;
        }


        if (m_cCoDriverODEHead != null)
        {
            if (m_iCoDriverHeadJoint != 0)
            {
                m_cCoDriverODEHead.ODE_JointDestroy(m_iCoDriverHeadJoint);
                m_iCoDriverHeadJoint = 0;
            }
            m_cCoDriverODEHead.DetachFromParent();
            m_cCoDriverODEHead.delete();
            m_cCoDriverODEHead = null;
        }

        if (m_cCoDriverMesh != null)
        {
            m_cCoDriverMesh.DetachFromParent();
            m_cCoDriverMesh.delete();
            m_cCoDriverMesh = null;
        }

        if (m_CarTracer != null)
        {
            m_CarTracer.delete();
            m_CarTracer = null;
        }

        super.OnDestroy();
    }

    /**
     * Replaces the driver and points both driver meshes' cube map LOD source at this car again.
     */
    void SetDriver(RaceDriver driver)
    { 
        m_Driver = driver;

        if (m_cDriverMesh != null)
        {
            m_cDriverMesh.SetCubeMapLODSource(this);
        }

        //do the same for codriver
        if (m_cCoDriverMesh != null) 
        {
            m_cCoDriverMesh.SetCubeMapLODSource(this);
        }

    }
    
    RaceDriver GetDriver(){return m_Driver;}

    /**
     * The tracer comes from the race and starts tracing at once; InitCar calls this after Start.
     */
    void CreateRaceTracer()
    {
        //create tracer following the position of the car
        m_CarTracer = GetRace().GetRaceTracer().CreateCarTracer(this);
        m_CarTracer.Start(); //begin tracing at start

    }

    ICarTracer GetCarTracer(){return m_CarTracer;}

    CarCamera GetCamera(){return m_Camera;}

    /**
     * Resets the car for a fresh start: syncs physics with the mesh, releases every input, sets
     * nitro to full in every branch, clears finish and monster timers and starts the periodic wear
     * and temperature updates.
     */
    void Start()
    {
        m_fLastUpdateStartTime = ODE_GetCurrentTime();

        SynchroniseODEWithMesh();

        m_bPlayingReplay = false;

        AccelerateRelease(false); BrakeRelease(false); TurnLeftRelease(); TurnRightRelease(); HandBrakeRelease(); NitroRelease();

        //nitro
        if (!(m_Race instanceof RaceNet))
        {
            if (RallyGame.s_cCurrentRace.m_RaceTracer.Is(2))
            {
                m_fNitroLevel = 1.0f;
            }
            else
                m_fNitroLevel = 1;

        }
        else
            m_fNitroLevel = 1;

        m_fMonsterLastCollisionTime = 0f;

        m_bCarFinishedTheRace = false;

        m_bBrakesRaceScoreValid = true;

        //begin period-based updates (frequencies are: 1 sec and 0.1 sec)
        CallMethodEvery("UpdatePartsWearOut",_WEAROUT_UPDATE_TIME);
        CallMethodEvery("UpdateTemperatureOnHUD",_TEMPERATURE_UPDATE_TIME);

    }

    /**
     * Stops respawns, the horn and the periodic updates once the race is over, and resets the
     * shared map arrow counter.
     */
    void StopAfterRaceFinish()
    {
        super.StopAfterRaceFinish();

        m_bRespawnEnabled = false;
        HornRelease();
        
        m_bCarFinishedTheRace = true;

        m_nFirstFree = 1;

        DisableCallMethod("UpdatePartsWearOut");
        DisableCallMethod("UpdateTemperatureOnHUD");
        DisableCallMethod("DelayedEngineOutOfOrder");

    }

    boolean IsRaceFinished(){return m_bCarFinishedTheRace;}

    /**
     * The analog and device queries ask the driver's controller and answer false or 0 when there
     * is no driver or controller.
     */
    boolean IsTurningLeftAnalog()
    {
        //let controller tell us how to steer
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsTurningLeftAnalog();
        }
        return false;
    }

    boolean IsTurningRightAnalog()
    {
        //let controller tell us how to steer
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsTurningRightAnalog();
        }
        return false;
    }

    boolean IsBrakeAnalog()
    {
        //let controller tell us how to brake
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsBrakeAnalog();
        }
        return false;
    }

    boolean IsTurningOnPad(){if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().IsTurningOnPad(); return false;}
    boolean IsTurningOnJoy(){if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().IsTurningOnJoy(); return false;}
    int GetDeviceWithTurningNum()
    {
        if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().GetTurningDeviceNo();
        return 0;
    }

    void OnPhysicsUpdate(float fNow, float fInterval)
    {
        m_fLastUpdateStartTime = fNow; 
    }

    public ArrayList m_aActiveTriggers = new ArrayList();

    private static float m_fNextVectorTestTime = -1;

    private int m_iProfileOnODEPreStep = 0;
    /**
     * Before each physics step, cars owned elsewhere update their map arrow and derive engine RPM
     * from the replicated wheel speed, since no local controller drives them.
     */
    void OnODEPreStep(float fStepSize)
    {
        super.OnODEPreStep(fStepSize);

        // The profile id is registered lazily on first use.
        if(m_iProfileOnODEPreStep==0) m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep","CarInRace");
        ProfileBegin(m_iProfileOnODEPreStep);

        //ODE is about to update from account of this car, so upgrade the car state with interpolated GPS state
        if( bNetIsOwner==false )
        {
            UpdatePosOnGPS();
        }

        if( bNetIsOwner==false )
        {
            SetCarParamsFromODEState1();
        }

        ProfileEnd(m_iProfileOnODEPreStep);
    }

    float m_fLastPartsHealthMessageTime = -1;
    float _PARTS_HEALTH_MSG_PEDIOD = 5;

    private int m_iProfileOnODEPostUpdate1 = 0;
    private int m_iProfileOnODEPostUpdate2 = 0;
    /**
     * After each physics step: track position, the base update, sounds, a pending respawn and
     * driver animations; cars owned elsewhere then blend in received network state and store the
     * result as the reference for the next state.
     */
    void OnODEPostUpdate()
    {
        if(m_iProfileOnODEPostUpdate1==0) m_iProfileOnODEPostUpdate1 = ProfileAdd("OnODEPostUpdate","CarInRace 1");
        ProfileBegin(m_iProfileOnODEPostUpdate1);

        //update car position on track
        if (m_CarTracer != null)
        {
            m_CarTracer.UpdateOnTrackPos();
        }
        ProfileEnd(m_iProfileOnODEPostUpdate1);

        super.OnODEPostUpdate();
        
        if(m_iProfileOnODEPostUpdate2==0) m_iProfileOnODEPostUpdate2 = ProfileAdd("OnODEPostUpdate","CarInRace 2");
        ProfileBegin(m_iProfileOnODEPostUpdate2);

        m_cEnvSounds.Update();

        // The flag asks for a respawn from the step loop; RespawnImmediately only acts on the
        // owner, and Respawn clears the flag.
        if( m_bMustRespawn )
        {
            RespawnImmediately();
        }

        if (m_cDriverMesh!=null)
        {
            UpdateDriverAnim();
        }

        if (m_cCoDriverMesh != null)
        {
            UpdateCoDriverAnim();
        }

        if( bNetIsOwner==false ) 
        {
            // Applying before storing matters: the stored state is what the next received state is
            // compared against.
            ApplyInterpolatedShiftAndRotation();
            StoreLastODEState();
        }

        //play gear change animation when the gear has changed
        if (m_iLastGear!=-1 && m_iLastGear!=GetCurrentGear() && (m_nChangeGearFrame>m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH || m_nChangeGearFrame==-1))
        {
            // Starts only when no gear animation runs or the current one is already blending back,
            // its frame past the gearbox length plus the smoothing frames.
            PlayChangeGearAnim();
        }
        m_iLastGear = GetCurrentGear();
        
        //send parts health period message
        if (bNetIsOwner && (m_fLastPartsHealthMessageTime + _PARTS_HEALTH_MSG_PEDIOD < ODE_GetCurrentTime()))
        {
            // The owner resends all part health every _PARTS_HEALTH_MSG_PEDIOD seconds, 5, so
            // other hosts catch up with wear.
            SendPartsState(false);
        }

        ProfileEnd(m_iProfileOnODEPostUpdate2);
    }
    
    /**
     * Broadcasts the health of every wheel, installed and detached part plus the road lights; Role
     * 4 uses the server messages, every other side the client messages, and both stamp the send
     * time used by the periodic resend.
     */
    void SendPartsState(boolean bSilentMode)
    {
               
        if(Role==4)
        {
            //send msg from server
                int i;
                for(i=0;i<m_aWheels.length;i++)
                {
                    MsgSendFromServerPartHealth((CarPartMesh)m_aWheels[i],bSilentMode); 
                }
                for(i=0;i<m_aInstalledParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    MsgSendFromServerPartHealth(part,bSilentMode);
                }
                for(i=0;i<m_aDetachedParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    MsgSendFromServerPartHealth(part,bSilentMode);
                }
                
                //send roadlights state
                MsgSendFromServerRoadLights();
                
                m_fLastPartsHealthMessageTime = ODE_GetCurrentTime();
        }
        else
        {
        //send msg from client
                int i;
                for(i=0;i<m_aWheels.length;i++)
                {
                    MsgSendFromClientPartHealth((CarPartMesh)m_aWheels[i],bSilentMode); 
                }
                for(i=0;i<m_aInstalledParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    MsgSendFromClientPartHealth(part,bSilentMode);
                }
                for(i=0;i<m_aDetachedParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    MsgSendFromClientPartHealth(part,bSilentMode);
                }
                //send roadlights state
                MsgSendFromClientRoadLights();
                
                m_fLastPartsHealthMessageTime = ODE_GetCurrentTime();
        }
    }
    
    /**
     * Role 4 only: a wheel goes out as _MSG_FROM_SERVER_WHEEL_HEALTH with index, health and tyre
     * health, any other part as _MSG_FROM_SERVER_PART_HEALTH with id and health; receivers unpack
     * in the same order.
     */
    void MsgSendFromServerPartHealth(ICarPart cPart,boolean bSilentMode)
    {
            if(Role==4)
            {
                    if(cPart instanceof Wheel)
                    {
                            Wheel cWheel = (Wheel)cPart;
                            MessageNew(7);
                            MessagePackBoolean(bSilentMode);
                            MessagePackInt(cWheel.m_nWheelIdx);
                            MessagePackFloat(cWheel.m_fHealth);
                            MessagePackFloat(cWheel.m_fTyreHealthPerc);
                            MessageSend(EMsgSendMode.NOTOWNER);
                    }
                    else
                    {
                        MessageNew(5);
                        MessagePackBoolean(bSilentMode);
                        MessagePackString(cPart.GetID());
                        MessagePackFloat(cPart.GetHealth());
                        MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
                    }
            }
    }

    /**
     * True when the lights mode has the road light bit set; false without a lights controller.
     */
    boolean IsRoadLightsTurnedOn()
    {
        if (m_LightsController == null)
        {
            return false;
        }
        
        if ((m_LightsController.GetLightsMode() & Light._LIGHT_ROAD) != 0)
            return true;
        else
            return false;
    }

    /**
     * Road light, horn and blow senders come in pairs: the server version only acts on Role 4, the
     * client version only on other roles.
     */
    void MsgSendFromServerRoadLights()
    {
        if (Role == 4)
        {
            MessageNew(9);
            MessagePackBoolean(IsRoadLightsTurnedOn());
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientRoadLights()
    {
        if (Role != 4)
        {
            MessageNew(8);
            MessagePackBoolean(IsRoadLightsTurnedOn());
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromServerHorn()
    {
        if (Role == 4)
        {
            MessageNew(16);
            MessagePackBoolean(m_bHornEnabled);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientHorn()
    {
        if (Role != 4)
        {
            MessageNew(15);
            MessagePackBoolean(m_bHornEnabled);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromServerBlow()
    {
        if (Role == 4)
        {
            MessageNew(11);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientBlow()
    {
        if (Role != 4)
        {
            MessageNew(10);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    /**
     * Client counterpart of MsgSendFromServerPartHealth with the client message ids; it sends with
     * plain MessageSend.
     */
    void MsgSendFromClientPartHealth(ICarPart cPart,boolean bSilentMode)
    {
            if(Role!=4)
            {
                if(cPart instanceof Wheel)
                {
                    Wheel cWheel = (Wheel)cPart;
                    MessageNew(6);
                    MessagePackBoolean(bSilentMode);
                    MessagePackInt(cWheel.m_nWheelIdx);
                    MessagePackFloat(cWheel.m_fHealth);
                    MessagePackFloat(cWheel.m_fTyreHealthPerc);
                    MessageSend();
                }
                else
                {
                    MessageNew(4);
                    MessagePackBoolean(bSilentMode);
                    MessagePackString(cPart.GetID());
                    MessagePackFloat(cPart.GetHealth());
                    MessageSend(); //real owner included
                }
            }
    }

    /**
     * Non-Role 4 hosts apply a part health update found by part id; every exit path ends the
     * message, including the ignored ones.
     */
    void MsgRecvFromServerPartHealth()
    {
            if(Role!=4)
            {
                if(m_bNetRaceWithoutPartDamage!=false) {MessageEnd(); return;}
                
                if(!IsODECreated()) {MessageEnd(); return;}
                
                boolean bSilentMode = MessageUnPackBoolean();
                String sPartID = MessageUnPackString();
                
                //find the matching part by its id
                ICarPart cFound = null;

                // Search order is wheels, installed parts, then detached parts; the first part
                // with a matching id wins.
                for(int i=0;i<m_aWheels.length && cFound==null;i++)
                {
                    Wheel cWheel = (Wheel)m_aWheels[i];
                    if(cWheel.GetID().equals(sPartID))
                    {
                        cFound = cWheel;
                    }
                }
                for(int i=0;i<m_aInstalledParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                for(int i=0;i<m_aDetachedParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                
                //perform health change of found part
                if(cFound!=null)
                {
                    // The health value is only unpacked when a part was found.
                    float fHealth = MessageUnPackFloat();
                    cFound.SetHealthAndUpdateState(fHealth,bSilentMode);
                }
                
                MessageEnd();
            }
            else
            {
                MessageEnd();
            }
    }

    /**
     * Role 4 applies a client's part health update and then rebroadcasts it to the other hosts
     * with the server message.
     */
    void MsgRecvFromClientPartHealth()
    {
            if(Role==4)
            {

                if(m_bNetRaceWithoutPartDamage!=false && m_bHandleClientsPartDamage==false) {MessageEnd(); return;}
                if(!IsODECreated()) {MessageEnd(); return;}
                
                boolean bSilentMode = MessageUnPackBoolean();
                String sPartID = MessageUnPackString();

                //find the matching part by its id
                ICarPart cFound = null;

                for(int i=0;i<m_aWheels.length  && cFound==null;i++)
                {
                    Wheel cWheel = (Wheel)m_aWheels[i];
                    if(cWheel.GetID().equals(sPartID))
                    {
                        cFound = cWheel;
                    }
                }
                for(int i=0;i<m_aInstalledParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                for(int i=0;i<m_aDetachedParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                
                //perform health change of found part
                if(cFound!=null)
                {
                    float fHealth = MessageUnPackFloat();
                    cFound.SetHealthAndUpdateState(fHealth,bSilentMode);
                }
                
                // The incoming message is finished before the rebroadcast builds its own message.
                MessageEnd();
                
                //and resend health update for all players
                if(cFound!=null)
                {
                    MsgSendFromServerPartHealth(cFound,bSilentMode);   
                }
                
            }
            else
            {
                MessageEnd();
            }
    }
    
    /**
     * Non-Role 4 hosts switch the road lights to the received state once the physics exist.
     */
    void MsgRecvFromServerRoadLights()
    {
            if(Role==4)
            {
                MessageEnd(); //server ignores its own messages
            }
            else
            {
            
                if(!IsODECreated()) {MessageEnd(); return;}                
                boolean bTurnRoadLightsOn = MessageUnPackBoolean();
                EnableRoadLights(bTurnRoadLightsOn);
                MessageEnd();
            }
    }

    /**
     * Role 4 applies a client's lights state and relays it to the other hosts.
     */
    void MsgRecvFromClientRoadLights()
    {
        if(Role!=4)
        {
            MessageEnd();
            return;
        }
        
        if(!IsODECreated()) {MessageEnd(); return;}                
        boolean bTurnRoadLightsOn = MessageUnPackBoolean();
        EnableRoadLights(bTurnRoadLightsOn);
        MessageEnd();
        
        //send roadlights state update to all players
        MsgSendFromServerRoadLights();
    }

    /**
     * Horn and blow receivers follow the same pattern: Role 4 applies and relays client messages,
     * other hosts apply server messages.
     */
    void MsgRecvFromServerHorn()
    {
        if (Role == 4)
        {
            MessageEnd(); //server ignores its own messages
            return;
        }
        if (!IsODECreated()) { MessageEnd(); return; }
        boolean bTurnHornOn = MessageUnPackBoolean();
        EnableHorn(bTurnHornOn);
        MessageEnd();
    }

    void MsgRecvFromClientHorn()
    {
        if (Role != 4)
        {
            MessageEnd();
            return;
        }

        if (!IsODECreated()) { MessageEnd(); return; }
        boolean bTurnHornOn = MessageUnPackBoolean();
        EnableHorn(bTurnHornOn);
        MessageEnd();

        //send horn state update to all players
        MsgSendFromServerHorn();
    }

    void MsgRecvFromServerBlow()
    {
        if (Role == 4)
        {
            MessageEnd(); //server ignores its own messages
            return;
        }

        if (!IsODECreated()) { MessageEnd(); return; }
        BlowCar();
        MessageEnd();
    }

    void MsgRecvFromClientBlow()
    {
        if (Role != 4)
        {
            MessageEnd();
            return;
        }

        if (!IsODECreated()) { MessageEnd(); return; }
        BlowCar();
        MessageEnd();
        
        //send blow update to all players
        MsgSendFromServerBlow();
    }
    
    /**
     * Applies wheel health by wheel index; an index outside the wheel array ends the message
     * unapplied.
     */
    void MsgRecvFromServerWheelHealth()
    {
            if(Role==4)
            {
                MessageEnd(); //server ignores its own messages
                return;
            }

            if(m_bNetRaceWithoutPartDamage!=false) {MessageEnd(); return;}
            if(!IsODECreated()) {MessageEnd(); return;}

            boolean bSilentMode = MessageUnPackBoolean();
            int iWheelIdx = MessageUnPackInt();

            if(iWheelIdx>=m_aWheels.length || iWheelIdx<0) {MessageEnd(); return;}

            //perform health change of found part
            Wheel cWheel = (Wheel)m_aWheels[iWheelIdx];
            if(cWheel!=null)
            {
                cWheel.m_fHealth = MessageUnPackFloat();
                cWheel.m_fTyreHealthPerc = MessageUnPackFloat();
                // The wheel state is refreshed only after both health values are set.
                cWheel.UpdateStateFromHealth(bSilentMode);
            }

            MessageEnd();
    }
    
    /**
     * Role 4 version; applies the wheel update and relays it to the other hosts.
     */
    void MsgRecvFromClientWheelHealth()
    {
            if(Role!=4)
            {
                MessageEnd();
                return;
            }

            if(m_bNetRaceWithoutPartDamage!=false && m_bHandleClientsPartDamage==false) {MessageEnd(); return;}
            if(!IsODECreated()) {MessageEnd(); return;}

            boolean bSilentMode = MessageUnPackBoolean();
            int iWheelIdx = MessageUnPackInt();

            if(iWheelIdx>=m_aWheels.length || iWheelIdx<0) {MessageEnd(); return;}

            //perform health change of found part
            Wheel cWheel = (Wheel)m_aWheels[iWheelIdx];
            if(cWheel!=null)
            {
                cWheel.m_fHealth = MessageUnPackFloat();
                cWheel.m_fTyreHealthPerc = MessageUnPackFloat();
                cWheel.UpdateStateFromHealth(bSilentMode);
            }

            MessageEnd();

            //resend health update for all players
            if(cWheel!=null)
            {
                MsgSendFromServerPartHealth(cWheel,bSilentMode);
            }
        
    }
;;;;;;
    
    /**
     * Blends pending network corrections into the main body and its connected bodies: each call
     * turns 25% of the way to the target rotation, applies 3% of the position shift and 70% of the
     * speed shift, and keeps the rest for later calls.
     */
    void ApplyInterpolatedShiftAndRotation()
    {
        boolean bChanged = false;
        
        //apply interpolated rotation
        if ((m_afDestinationRotation[0] != 0.0f)||(m_afDestinationRotation[1] != 0.0f)||(m_afDestinationRotation[2] != 0.0f)||(m_afDestinationRotation[3] != 1.0f))
        {
            // The rotation target stays set, so each call keeps slerping toward it until a respawn
            // or a new state replaces it.
            float[] afQuatSource = new float[4];
            ODE_BodyGetQuaternion(m_iCarMainBody, afQuatSource);
            
            float[] afQuat = new float[4];
            ODE_QuaternionSlerp(afQuatSource, m_afDestinationRotation, m_fRotationInterpolationFactor, afQuat);
            ODE_BodySetQuaternionAllConnected(m_iCarMainBody, afQuat);
            
            bChanged = true;
        }
        
        //apply interpolated shift
        if (!m_vInterpolatedShift.IsZero())
        {
            float fPosInterpolationFactor = m_fPositionInterpolationFactor;
            
            ODE_BodyGetPosition(m_iCarMainBody, m_vrPos);
            
            m_vrPos.Add(m_vInterpolatedShift.MulStatic(fPosInterpolationFactor));
            //shift by 1.0f-xx% = interpolate leftover shift in next frames
            m_vInterpolatedShift.Mul(1.0f - fPosInterpolationFactor);
            
            ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vrPos);
            bChanged = true;
        }
        
        //apply interpolated speed shift
        if (!m_vSpeedShift.IsZero())
        {
            ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
            
            // Example: a 100 unit/s difference adds 70 now and keeps 30, then 21 on the next call.
            m_vrLinVel.Add(m_vSpeedShift.MulStatic(m_fSpeedInterpolationFactor));
            m_vSpeedShift.Mul(1.0f - m_fSpeedInterpolationFactor);
            
            ODE_BodySetLinearVelAllConnected(m_iCarMainBody, m_vrLinVel);
        }
        
        // Mesh and connected bodies are resynchronised only when position or rotation changed.
        if (bChanged)
        {
            SynchroniseMeshWithODE();
            ODE_SynchroAllConnected(m_iCarMainBody);
        }
        
        // Wheel slide, wheel speed and the shown steering are rebuilt from the corrected state.
        SetCarParamsFromODEState2();//update some parameters of the car
    }
    
    /**
     * Snapshots the main body and the four wheels and marks the snapshot as present.
     */
    void StoreLastODEState()
    {
        //save car main body params
        ODE_BodyGetQuaternion(m_iCarMainBody, m_afLastFrameODEQuat);
        ODE_BodyGetPosition(m_iCarMainBody, m_vLastFrameODEPos);
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vLastFrameODELinVel);
        ODE_BodyGetAngularVel(m_iCarMainBody, m_vLastFrameODEAngVel);
       
        //save wheels params
        for (int i = 0; i < 4; i++)
        {
            ODE_BodyGetQuaternion(m_aPhysicsWheels[i].m_iWheelBody, m_aafWheelLastFrameODEQuat[i]);
            ODE_BodyGetPosition(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEPos[i]);
            ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODELinVel[i]);
            ODE_BodyGetAngularVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEAngVel[i]);
        }
        
        m_bLastODEStateStored = true;
    }
    
    /**
     * Puts the snapshot back on the main body and on each wheel separately; does nothing before
     * the first snapshot or while interpolation is off.
     */
    void RestoreLastODEState()
    {
        if (!m_bLastODEStateStored)
        {
            return;
        }
        
        if (m_bNetInterpolation)
        {
	        //restore car main body params
	        ODE_BodySetQuaternion(m_iCarMainBody, m_afLastFrameODEQuat);
	        ODE_BodySetPosition(m_iCarMainBody, m_vLastFrameODEPos);
	        ODE_BodySetLinearVel(m_iCarMainBody, m_vLastFrameODELinVel);
	        ODE_BodySetAngularVel(m_iCarMainBody, m_vLastFrameODEAngVel);
	       
	        //restore wheels params
	        for (int i = 0; i < 4; i++)
	        {
	            ODE_BodySetQuaternion(m_aPhysicsWheels[i].m_iWheelBody, m_aafWheelLastFrameODEQuat[i]);
	            ODE_BodySetPosition(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEPos[i]);
	            ODE_BodySetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODELinVel[i]);
	            ODE_BodySetAngularVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEAngVel[i]);
	
	        }
	        
        }
    }
    
    
    void HideCheckpointPassed()
    {
        if (m_CarTracer != null)
        {
            m_CarTracer.HideCheckpointPassed();
        }
    }
    
    boolean IsPlayingReplay()
    {
        return m_bPlayingReplay;
    }
    
    /**
     * Marks the car as replaying, which stops OnFrame after the sound updates and blocks water
     * respawns and engine failures.
     */
    void PrepareToReplayPlaying()
    {
        super.PrepareToReplayPlaying();

        m_bPlayingReplay = true;
    }
    
    /**
     * Null when there is no tracer.
     */
    Vector GetCurrCheckpointPos()
    {
        return m_CarTracer != null ? m_CarTracer.GetCurrCheckpointPos() : null;
    }

    /**
     * After the base class, plays the Death animation from the pelvis on both meshes.
     */
    public void SetDriversDeathAnim()
    {
        super.SetDriversDeathAnim();
        
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            m_cDriverMesh.PlayAnim("Pelvis", "Death", 1);
        }
        if (m_cCoDriverMesh != null)
        {
            //we've got co mesh
            m_cCoDriverMesh.PlayAnim("Pelvis", "Death", 1);
        }

    }
    
    /**
     * Puts the element of bone 0 back on the first Death frame on both meshes, so a dead pose does
     * not persist.
     */
    public void CancelDriversDeathAnim()
    {
        super.CancelDriversDeathAnim();
        
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            int bone_root_id = 0;
            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)bone_root_id);
            m_cDriverMesh.SetFrame("Death", m_iDeathFirstFrame, elem);
            
        }
        if (m_cCoDriverMesh != null)
        {
            //we've got co mesh
            int bone_root_id = 0;
            int elem = m_cCoDriverMesh.GetMeshElemFromBoneID((byte)bone_root_id);
            m_cCoDriverMesh.SetFrame("Death", m_iDeathFirstFrame, elem);

        }
    }
    
    /**
     * Frame 0 starts the hand blend that SetDriverFrame then advances.
     */
    public void PlayChangeGearAnim()
    {
        super.PlayChangeGearAnim();
        
        m_nChangeGearFrame = 0; //start playing change gear anim
    }
    


    
    /**
     * Scheduled by StopCarForTime: releases the car, re-reads the human controller state and ends
     * the respawn penalty.
     */
    void SetStopCarFalse()
    {
        SetCanChangeGear(true);
        StopCar(false);
        
        if (m_Driver.m_Controller instanceof HumanCarController)
        {
            ((HumanCarController)m_Driver.m_Controller).RefreshControllerState();
        }
        
        m_bRespawnPenaltyActive = false;
        
    }
    
    /**
     * Holds the car with gear changes blocked for fTime seconds; m_bRespawnPenaltyActive blocks
     * new delayed respawns meanwhile.
     */
    void StopCarForTime(float fTime)
    {
        SetCanChangeGear(false);
        StopCar(true);
        
        m_bRespawnPenaltyActive = true;

        CallMethodIn("SetStopCarFalse", fTime);
    }
    
    /**
     * Respawn delay in seconds: 0 in a test drive, the remaining wait while a delayed respawn is
     * pending, otherwise the full setting; e.g. setting 5 with a wait started 2 s ago gives 3.
     */
    float GetRespawnTime()
    {
        float fTime = 0.0f;
        
        if (!RallyGame.GetGameLogic().IsCurrentRaceATestDrive()) 
        {
            if (IsWaitingForRespawn())
            {
                fTime = RallyGame.s_RealismSettings.GetRespawnTime() - (GetTime() - m_fRespawnDelayedStart);
            }
            else
            {
                fTime = RallyGame.s_RealismSettings.GetRespawnTime();
            }
        }
        
        return fTime;
    }
    
    /**
     * Owner only: cancels any pending delayed respawn, respawns now and, unless the race is
     * finished, stops the car for the penalty time.
     */
    void RespawnImmediately()
    {
        if (!bNetIsOwner) return;
        
        // Read before the pending flags are cleared, so a pending respawn turns its remaining wait
        // into the penalty.
        float fTime = GetRespawnTime();

        if (IsWaitingForRespawn())
        {
            m_bDelayedRespawnAuto = false;
            m_bDelayedRespawnManual = false;
            DisableCallMethod("Respawn");
        }
        
        super.RespawnImmediately();
        
        Respawn();
        
        //Stop the car for a while after respawn
        if (!IsRaceFinished()) 
        {
            StopCarForTime(fTime);
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.ShowRespawnInfo(fTime, Text.Get("&respawnpenalty&"));
            }
        }
        
    }

    
    
    //delayed respawn state
    boolean m_bDelayedRespawnAuto = false;
    boolean m_bDelayedRespawnManual = false;
    boolean m_bRespawnPenaltyActive = false;
    boolean m_bCanCancelManualRespawn = true;
    /**
     * A manual respawn can be cancelled by a second request only 0.5 seconds after the first, so
     * one key press does not both start and cancel it.
     */
    static float _CANCEL_RESPAWN_DELAY = 0.5f;
    float m_fRespawnKeyHitTime = -1;
    /**
     * Time the pending delayed respawn started; GetRespawnTime counts the remaining wait from it.
     */
    float m_fRespawnDelayedStart = -1;
    
    boolean IsWaitingForRespawn()
    {
        if (m_bDelayedRespawnAuto || m_bDelayedRespawnManual)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Owner only. Starting: sets the auto or manual flag, shows the countdown and schedules
     * Respawn after GetRespawnTime. While waiting: a manual request after 0.5 s cancels a manual
     * wait, a manual request during an automatic wait marks it manual too, and an automatic
     * request forbids cancelling.
     */
    public void RespawnDelayed(boolean bAutomatic)
    {
        if (!bNetIsOwner) return;
        
        if (m_Driver.m_bDead) return; //do nothing at all in this case - no respawn sending penalties
        if (m_bRespawnPenaltyActive) return;
        if (!m_Race.m_bRaceIsRunning) return; //do nothing at all at this case - no respawn penalty if waiting for the start of the race
        
        if (IsWaitingForRespawn())
        {
            if (!bAutomatic)
            {
                if (m_bDelayedRespawnManual)
                {
                    if (m_bCanCancelManualRespawn)
                    {
                        if (GetTime() - m_fRespawnKeyHitTime >= _CANCEL_RESPAWN_DELAY)
                        {
                            CancelManualDelayedRespawn();
                        }
                    }
                }
                else //not m_bDelayedRespawnManual
                {//respawn manually while waiting for autorespawn after crash
                    m_bDelayedRespawnManual = true;
                }
            }
            else //automatic respawn while waiting
            {
                m_bCanCancelManualRespawn = false; //to not allow for immediate cancel
            }
        }
        
        else //not IsWaitingRespawn()
        {

            if (bAutomatic)
            {
                m_bDelayedRespawnAuto = true;
            }
            else
            {
                m_bDelayedRespawnManual = true;
                m_fRespawnKeyHitTime = GetTime();
            }
            
            m_fRespawnDelayedStart = GetTime();
            
            float fTime = GetRespawnTime();
            
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.ShowRespawnInfo(fTime, Text.Get("&respawnin&"));
            }
            
            CallMethodIn("Respawn", fTime);
            super.RespawnDelayed();
        }
    }
    
    /**
     * Cancels the scheduled Respawn and hides the countdown without touching the pending flags.
     */
    void CancelDelayedRespawn()
    {
        DisableCallMethod("Respawn");
        
        if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
        {
            ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
        }
    }
    
    /**
     * Clears the automatic request; the scheduled respawn and countdown go away only when no
     * manual request or penalty remains.
     */
    void CancelAutomaticDelayedRespawn()
    {
        m_bDelayedRespawnAuto = false;
        
        if (!m_bDelayedRespawnManual &&
            !m_bRespawnPenaltyActive)
        {
            DisableCallMethod("Respawn");
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
            }
        }
    }
    void CancelManualDelayedRespawn()
    {
        m_bDelayedRespawnManual = false;

        if (!m_bDelayedRespawnAuto &&
            !m_bRespawnPenaltyActive)
        {
            DisableCallMethod("Respawn");
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
            }
        }
    }

    
    /**
     * Respawns the car, sets m_bRespawnAtOP for human owners whose tracer reports 4 or 3, fades
     * the owner's camera and wipes network interpolation so the car is not pulled back toward its
     * old position.
     */
    public void Respawn()
    {
    	if((GetTracer().Is(4) || GetTracer().Is(3)) && bNetIsOwner && GetDriver().GetDriverInfo().IsHuman())
    	{
    		m_bRespawnAtOP = true;
    	}
    	else
    	{
    		m_bRespawnAtOP = false;
    	}
        
        m_bMustRespawn = false;
        super.Respawn();

        if (bNetIsOwner)
        {
            if(m_Camera != null)
            {
                m_Camera.Fade(_HALF_FADE_TIME, false, false);
            }
        }
        m_bSpawning = true;
        CarRespawned();
        
        //reset the interpolation targets
        m_vInterpolatedShift.Set(0.0f, 0.0f, 0.0f);
        m_vSpeedShift.Set(0.0f, 0.0f, 0.0f);
        m_afDestinationRotation[0] = 0.0f;
        m_afDestinationRotation[1] = 0.0f;
        m_afDestinationRotation[2] = 0.0f;
        m_afDestinationRotation[3] = 1.0f; //the above mean no shift and no rotation

        // A fresh snapshot makes the new position the reference for the next received state.
        StoreLastODEState();
        
        m_bDelayedRespawnAuto = false;
        m_bDelayedRespawnManual = false;
        m_bCanCancelManualRespawn = true;
    }
    
    boolean m_bRespawnAtOP = false;
    
    /**
     * Ends spawning; owners fade back in with the collision hit sound silenced for 2 seconds, then
     * the tracer and the network side are told.
     */
    void CarRespawned()
    {
        super.CarRespawned();
        
        m_bSpawning = false;
        if (bNetIsOwner)
        {
            if(m_Camera != null)
            {
                ODE_CollisionSoundSetHitSound(0, "silent");
                m_Camera.Fade(_HALF_FADE_TIME, true, true);
                CallMethodIn("RestoreHitSound", 2.f);
            }
        }
        
        if (m_CarTracer != null)
        {
            m_CarTracer.CarRespawned();
        }
        
        NetRespawn();
    }
    
    /**
     * Scheduled 2 seconds after a respawn to give collisions their normal hit sound back.
     */
    public void RestoreHitSound()
    {
        ODE_CollisionSoundSetHitSound(0 , "Data/Sounds/collision/common/hit_default_XX.wav");
    }
    
    //First: disable collisions among cars, start blinking the car
    //Second: search for other cars near us
    //Third: if there aren't any, enable the collisions and stop blinking, and if there are some, wait for them to get away
    
    float _TIME_OF_BLINKING = 3.0f;
    /**
     * A respawned network car stays non-colliding until no other car is within this horizontal
     * distance.
     */
    float _MIN_DIST_BTW_CARS_TO_COLLIDE = 400.0f;
    float _TIME_OF_ONE_BLINK = 0.3f;
    
    /**
     * For non-ghost network cars: unless the server runs ghost mode, collisions with other cars
     * are switched off and the car blinks, with a check after 3 seconds; the owner then reports
     * the respawn, Role 4 to all clients, any other role to the server.
     */
    void NetRespawn()
    {
        if (m_Module == null || !m_Module.IsNetModule()) return;
        if (m_bGhost || m_bGhostNet) return;
        
        if (GameLogic.GetCurRaceInfo() != null && GameLogic.GetCurRaceInfo().m_cServerSettings != null &&
               !GameLogic.GetCurRaceInfo().m_cServerSettings.IsGhostMode())
        {
            SetupForNoCollisionAmongCars();
            StartBlinking();
            
            // Any earlier check is cancelled so only one stays pending.
            DisableCallMethod("NetRespawnEnd");
            CallMethodIn("NetRespawnEnd", _TIME_OF_BLINKING);
        }
        
        if (bNetIsOwner)
        {
            if (Role == 4)
            {
                MsgSendClientRespawn();
            }
            else
            {
                MsgSendServerRespawn();
            }
        }
    }
    
    /**
     * Original collide bits saved by SetupForNoCollisionAmongCars, -1 until first saved;
     * m_bCollidingBitsSet tells whether the stripped bits are active.
     */
    int m_iCollidingBitsCar = -1;
    int m_iCollidingBitsParts = -1;
    int m_iCollidingBitsDriver = -1;
    boolean m_bCollidingBitsSet = false;
    
    /**
     * Restores collisions and stops blinking once no other car is within 400 units on the ground
     * plane; otherwise checks again every 0.2 seconds.
     */
    void NetRespawnEnd()
    {
        boolean bOtherCarsFound = false;
        
        for (int i = 0; i < GetRace().GetDriversCount(); i++)
        {
            if (GetRace().GetDriver(i) != null)
            {
                CarInRace otherCar = GetRace().GetDriver(i).GetCar();
                
                if (otherCar != this)
                {
                    Vector vDist = otherCar.GetPositionVectorVolatile();
                    
                    vDist.Sub(GetPositionVectorVolatile());
                    
                    // Height difference does not count.
                    vDist.fY = 0;
                    if (vDist.Len() < _MIN_DIST_BTW_CARS_TO_COLLIDE)
                    {
                        bOtherCarsFound = true;
                        break;
                    }
                }
            }
        }
        
        if (!bOtherCarsFound)
        {
            DisableCallMethod("NetRespawnEnd");
            
            SetupForCollisionAmongCars();
            
            StopBlinking();
        }
        else
        {
            DisableCallMethod("NetRespawnEnd");
            
            CallMethodIn("NetRespawnEnd", 0.2f);
        }
    }
    
    /**
     * Toggles visibility bit 4 every 0.3 seconds; ghosts do not blink.
     */
    void StartBlinking()
    {
        DisableCallMethod("UpdateBlinking");
        
        if (m_bGhost || m_bGhostNet) return;
        
        CallMethodEvery("UpdateBlinking", _TIME_OF_ONE_BLINK);
    }
    
    public void UpdateBlinking()
    {
        if (m_bGhost || m_bGhostNet) return;
        
      
        SetVisible(4, !IsVisible(4));
    }
    /**
     * The driver mesh follows the car meshes' rendering; the co-driver mesh is left as it is.
     */
    public void EnableCarMeshesRendering(boolean bEnable)
    {
    	super.EnableCarMeshesRendering(bEnable);
    	
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            m_cDriverMesh.EnableRendering(bEnable);
        }
    }
    
    /**
     * Stops toggling and leaves the car visible.
     */
    void StopBlinking()
    {
        DisableCallMethod("UpdateBlinking");
        
        SetVisible(4, true);
    }
    
 
    
    /**
     * Resets points and lets the tracer place the car on the given slot.
     */
    void SetCarStartPosition(int iStartPosition)
    {
        m_fPoints = 0.0f;
        if (m_CarTracer != null)
        {
            m_CarTracer.SetCarStartPosition(iStartPosition);
        }
    }
    

private final Vector m_vrPozycjaLidera = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrOdl1 = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrOdl2 = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrCarRight = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrCarAt = new Vector(0.0f, 0.0f, 0.0f);
private final Vector vPozycja2 = new Vector(0.0f, 0.0f, 0.0f);


	
	/**
	 * Places the car in a two by two grid: nPos is 1 plus the number of cars with a lower net id;
	 * slots 1 and 2 sit 300 units right and left of the car nearest the track start point, slots 3
	 * and 4 beside the second nearest, and slots above 4 are not moved.
	 */
	void PositionCar(int nPosition)
	{
		// Tracer type 5 keeps its own placement.
		if (GetCarTracer().Is(5))
			return;
		int nDrivers = GetRace().GetDriversCount();
		m_fPoints = 0.0f;
		int nOwnerCarId = GetNetId();
		int nPos = 1;
		
		ArrayList aIdSamochodow = new ArrayList();
		
		// Counts the cars with a lower net id to rank this one.
		for (int i = 0; i < nDrivers; i++)
		{
			final CarInRace cCar = GetRace().GetDriver(i).GetCar();
			if (cCar.GetNetId() < nOwnerCarId)
				nPos++;
				
			Vector vTmp = new Vector(cCar.GetNetId(), 0.0f, 0.0f);
			aIdSamochodow.add(vTmp);
		}
		
		//sortowanie babelkowe
		for (int i = 0; i < aIdSamochodow.size() - 1; i++)
		{
			for (int j = i + 1; j < aIdSamochodow.size(); j++)
			{
				if (((Vector)aIdSamochodow.get(i)).fX > ((Vector)aIdSamochodow.get(j)).fX)
				{
					float fTmp = ((Vector)aIdSamochodow.get(i)).fX;
					((Vector)aIdSamochodow.get(i)).fX = ((Vector)aIdSamochodow.get(j)).fX;
					((Vector)aIdSamochodow.get(j)).fX = fTmp;
				}
			}				
		}

		
		//only for 4 cars
		
		//znajdz lidera
		int nKierowcaLider = 0;
		int nKierowcaOwner = 0;
		// Walks all drivers keeping the position closest to the track's start point; an equal
		// distance keeps the earlier driver.
		m_vrPozycjaLidera.Set(GetRace().GetDriver(0).GetCar().GetPositionVectorVolatile());
		for (int i = 1; i < nDrivers; i++)
		{
			m_vrOdl1.Set(m_vrPozycjaLidera);
			GetRace().GetDriver(i).GetCar().GetPosition(m_vrOdl2);
			
			final int nStartPoint = ((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetStartPointIdx();
			m_vrOdl1.Sub(((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetPointPos(nStartPoint));
			m_vrOdl2.Sub(((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetPointPos(nStartPoint));

			if (m_vrOdl1.Len() > m_vrOdl2.Len())
			{
				m_vrPozycjaLidera.Set(GetRace().GetDriver(i).GetCar().GetPositionVectorVolatile());
				nKierowcaLider = i;
			}
			if (GetDriver() == GetRace().GetDriver(i))
				nKierowcaOwner = i;
		}
		
		//pozycja dla dwochz ostatnich samochodów
		if (nKierowcaLider != 0)
			vPozycja2.Set(GetRace().GetDriver(0).GetCar().GetPositionVectorVolatile());
		else
		{
			// The second reference starts at driver 0, or driver 1 when driver 0 is the nearest;
			// the loop then keeps the closest car other than the nearest.
			if (nDrivers > 1)
				vPozycja2.Set(GetRace().GetDriver(1).GetCar().GetPositionVectorVolatile());
		}
		for (int i = 1; i < nDrivers; i++)
		{
			m_vrOdl1.Set(vPozycja2);
			GetRace().GetDriver(i).GetCar().GetPosition(m_vrOdl2);
			
			final int nStartPoint = ((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetStartPointIdx();
			m_vrOdl1.Sub(((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetPointPos(nStartPoint));
			m_vrOdl2.Sub(((NormalRaceCarTracer)GetCarTracer()).m_TrackDesc.GetPointPos(nStartPoint));

			if (m_vrOdl1.Len() > m_vrOdl2.Len() && i != nKierowcaLider)
				vPozycja2.Set(GetRace().GetDriver(i).GetCar().GetPositionVectorVolatile());
		}
		
		int iBody = ODE_BodyGetID(m_sCarMainBody);
		
		// m_vrCarRight holds the body's left vector flattened to the ground; scaled by -300 it
		// points 300 units to the right.
		ODE_BodyGetLeftVector(iBody, m_vrCarRight);
		m_vrCarRight.fY = 0.0f;
		m_vrCarRight.Normalize();

		ODE_BodyGetForwardVector(iBody, m_vrCarAt);
		m_vrCarAt.fY = 0.0f;
		m_vrCarAt.Normalize();
		
		boolean bGhostMode = false;
		TrackModule cMod = (TrackModule)GetModule();
		// In server ghost mode every car takes slot 1 and the offset stays the unit vector, so all
		// cars start at nearly the same spot.
		if (cMod.IsNetModule() && GetRace().m_cRaceInfo.m_cServerSettings.IsGhostMode())
		{
			bGhostMode = true;
			nPos = 1;
		}		
		
		if (nPos == 1)
		{
			if (!bGhostMode)
				m_vrCarRight.Mul(-300.0f);
			m_vrPozycjaLidera.Add(m_vrCarRight);
			// Raised by 10 units plus the suspension height of the driver at index nPos - 1.
			m_vrPozycjaLidera.fY += 10.0f;
			
			m_vrPozycjaLidera.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();
			
			SetPosition(m_vrPozycjaLidera);
			
			// Recorded as the last car position and followed by a silent parts state broadcast.
			m_vLastCarPos.Set(m_vrPozycjaLidera);
			
			SendPartsState(true);
		}

		if (nPos == 2)
		{
			m_vrCarRight.Mul(300.0f);
			m_vrPozycjaLidera.Add(m_vrCarRight);
			m_vrPozycjaLidera.fY += 10.0f;
			
			m_vrPozycjaLidera.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();

			SetPosition(m_vrPozycjaLidera);
			
			m_vLastCarPos.Set(m_vrPozycjaLidera);

			SendPartsState(true);
		}
		if (nPos == 3)
		{
			m_vrCarRight.Mul(-300.0f);
			vPozycja2.Add(m_vrCarRight);
			vPozycja2.fY += 10.0f;
			
			vPozycja2.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();
			
			SetPosition(vPozycja2);
			
			m_vLastCarPos.Set(vPozycja2);
			
			SendPartsState(true);
		}
		if (nPos == 4)
		{
			m_vrCarRight.Mul(300.0f);
			vPozycja2.Add(m_vrCarRight);
			vPozycja2.fY += 10.0f;
			
			vPozycja2.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();

			SetPosition(vPozycja2);
		
			m_vLastCarPos.Set(vPozycja2);
			
			SendPartsState(true);
		}
	}

	/**
	 * Pause and UnPause stop and restart the periodic wear and temperature updates.
	 */
	void Pause()
	{
		m_bPaused = true;
		DisableCallMethod("UpdatePartsWearOut");
		DisableCallMethod("UpdateTemperatureOnHUD");
	}
	void UnPause() 
	{ 
		m_bPaused = false;		
		CallMethodEvery("UpdatePartsWearOut"    , _WEAROUT_UPDATE_TIME);
		CallMethodEvery("UpdateTemperatureOnHUD", _TEMPERATURE_UPDATE_TIME);
	}

	protected static Vector sm_vCarUp     = new Vector();
	protected static Vector sm_vWheelPos  = new Vector();
		
	/**
	 * For each wheel, samples the surface at the point one radius below the wheel centre along the
	 * car's up vector; a nonzero last contact surface id is passed as a hint, otherwise -1.
	 */
	void UpdateWheelsSurface()
	{
		if (!(GetModule() instanceof TrackModule))
		{
			return;
		}

		TrackModule trackModule = (TrackModule)GetModule();

		GetUpVector(sm_vCarUp);

		for (int i = 0; i < 4; i++)
		{
			sm_vWheelPos.Set(sm_vCarUp);
			sm_vWheelPos.Mul(-m_aWheels[i].GetRadius());
			sm_vWheelPos.Add(m_aWheels[i].GetPosition());

			int iSurfaceID = -1;
			if (m_aPhysicsWheels[i].m_iLastODEContactSurfaceID != 0)
				iSurfaceID = m_aPhysicsWheels[i].m_iLastODEContactSurfaceID;
				
			m_aPhysicsWheels[i].m_iWheelSurface = trackModule.GetSurfaceType(sm_vWheelPos, iSurfaceID);
		}
	}



	float m_fLastFrameTime = -1.0f;
	
	/**
	 * Per frame: engine sound driven by the time since the last frame, horn and environment sounds
	 * following the timer freeze, force feedback for owners and the sound tester path.
	 */
	void OnFrame()
	{
		super.OnFrame();

		//dzwiêki silnika
		float fNow = ODE_GetCurrentTime();
		// The first frame gets an interval of 0.
		if (m_fLastFrameTime == -1.0f)
		{
			m_fLastFrameTime = fNow;
		}
			
		final float fInterval = fNow - m_fLastFrameTime;
		m_fLastFrameTime = fNow;

		final float fDis2Cam = GetCameraDistance();
		if (m_Race != null)
		{
			if (!(m_Race instanceof RaceNet))
			{
				// Offline AI cars farther than 3000 units from the camera update their engine
				// sound with the flag true; humans, near AI cars and all network cars pass false.
				if (!GetDriver().GetDriverInfo().IsAI())
				{
					// kierowca jest grakzem
					m_cEngineSounds.Update(fInterval, false);
				}
				else
				{
					// kierowca jest botem
					if (fDis2Cam < 3000)
					{
						m_cEngineSounds.Update(fInterval, false);
					}
					else
					{
						m_cEngineSounds.Update(fInterval, true);
					}
				}
			}
			else
				m_cEngineSounds.Update(fInterval, false);
		}
		
		// While the module timer is frozen, car sounds are silenced and the horn stopped; the horn
		// restarts once time runs again.
		if (GetModule().IsTimerFreezed())
		{
			m_cEnvSounds.TurnSoundsOff();
			if (m_nHornSoundID != 0)
				StopSound(m_nHornSoundID);			
		}
		else
		{
			if (m_nHornSoundID != 0)
				StartSound(m_nHornSoundID);
		}

		// Cars without physics wheels and replays stop here.
		if (m_aPhysicsWheels == null)
			return;

		if (IsPlayingReplay())
			return;

		if (bNetIsOwner)
		{
			UpdateFFB();		}

		
		//test dzwiêków
		if (m_cSoundTester != null)
		{
			Vector pos = GetPosition();
			// The sound tester circles the car at radius 300, one lap every 2π seconds of game
			// time.
			pos.fX = (float)(pos.fX + fSoundTesterRadius * Math.sin(GetTime()));
			pos.fZ = (float)(pos.fZ + fSoundTesterRadius * Math.cos(GetTime()));
			GameObject.SetSoundPosition(m_iTestSound, pos);
			m_cSoundTester.SetPosition(pos);
		}
	}
	
	/** test dzwiêków */
	float fSoundTesterRadius = 300.0f;
	
	float m_fMinAccToCollisionEffect = 250.0f; // [m/s^2] przyspieszenie, pomiêdzy samochodem a przeszkod¹, poni¿ej którego kolizja nie bêdzie wstrz¹saæ kierownic¹
	float m_fFFBAccToForceCoeff = 0.5e-3f; // wspó³czynnik przka¿ania przyspieszenia w sile koñcowej FFB
	Vector[] m_avFFBWheelLastSpeed = { new Vector(), new Vector()}; // przedni lewy i prawy koniec auta

	final private Vector m_vrWheelLinVel = new Vector(0.0f,0.0f,0.0f);
	final private Vector m_vrAcc         = new Vector(0.0f,0.0f,0.0f);

	float m_fFFBWheelForceTurnCoeff = 1.0f; // wspó³czynnik skrêcania
	float m_fFFBWheelForceTurnSpeedCoeff = 0.13f; // wspó³czynnik skrêcania zale¿ny od prêdko¶ci

	/**
	 * Steering force of the last UpdateFFB call, clamped to -1..1 and sent negated to the device.
	 */
	float m_fFFBWheelForce = 0.0f;

	/**
	 * Surface classes sent with the force feedback parameters.
	 */
	static int _FFB_SURFACE_TYPE_SMOOTH = 0;
	static int _FFB_SURFACE_TYPE_DIRT = 1;
	static int _FFB_SURFACE_TYPE_BUMP = 2;
	static int _FFB_SURFACE_TYPE_WOOD = 3;

	/**
	 * Average lateral friction at or below this removes the steering force; above it the slide
	 * value is removed.
	 */
	static float _MIN_SLIP_TO_FFB_SLIP_EFFECT = 0.5f;

	/**
	 * Force feedback for analog steering only, built from the two front wheels: a surface class,
	 * collision jolts from their velocity changes and a steering force from the angle between
	 * wheel and travel; keyboard steering sends nothing.
	 */
	void UpdateFFB()
	{
		if (!IsTurningLeftAnalog() && !IsTurningRightAnalog())
			return;
			
		float fAvgLatSlipCoeff = 0.0f;
		int iWheelsOnGround = 0;
		float fSlide = GetAvgFWDWheelSlideSpeed();
		int iSurface = _FFB_SURFACE_TYPE_SMOOTH;
		// Surface ids of front wheels 0 and 1 decide the class: 3 on either gives
		// _FFB_SURFACE_TYPE_WOOD, then both on tarmac or both on ice give smooth, then 11 or 13 on
		// either give bump, anything else dirt.
		if (m_aPhysicsWheels[0].m_iWheelSurface == 3 || m_aPhysicsWheels[1].m_iWheelSurface == 3)
			iSurface = _FFB_SURFACE_TYPE_WOOD;
		else if (
				 (SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface)) ||
				 (SurfaceDescription.IsOnIcySurface(m_aPhysicsWheels[0].m_iWheelSurface) && SurfaceDescription.IsOnIcySurface(m_aPhysicsWheels[1].m_iWheelSurface))
				)
			iSurface = _FFB_SURFACE_TYPE_SMOOTH;
		else if (m_aPhysicsWheels[0].m_iWheelSurface == 11 || m_aPhysicsWheels[0].m_iWheelSurface == 13 ||
				 m_aPhysicsWheels[1].m_iWheelSurface == 11 || m_aPhysicsWheels[1].m_iWheelSurface == 13)
			iSurface = _FFB_SURFACE_TYPE_BUMP;
		else
			iSurface = _FFB_SURFACE_TYPE_DIRT;
			
		float fFFBSideCollision = 0.0f;
		float fFFBFrontalCollision = 0.0f;
			
		// policz efekt zderzenia
		for (int wheel = 0; wheel < 2; wheel++)
		{
			if (m_aPhysicsWheels[wheel] != null)
			{
				ODE_BodyGetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrWheelLinVel);
				
				m_vrAcc.Set(m_vrWheelLinVel);
				// Velocity change since the previous call; the stored speed is updated for the
				// next call.
				m_vrAcc.Sub(m_avFFBWheelLastSpeed[wheel]);
				m_avFFBWheelLastSpeed[wheel].Set(m_vrWheelLinVel);
				
				// rzutuj przyspieszenie na wektor z boku samochodu
				float fSideCollStrength = m_vrAcc.Dot(GetLeftVectorVolatile());
				
				if (Math.abs(fSideCollStrength) < m_fMinAccToCollisionEffect)
				{
					// przyspieszenie pomiêdzy kolami nie wiêksze ni¿ x m/s^2 - efekt zderzenia ignorujemy
					continue;
				}
				// A side jolt below 250 skips the wheel entirely, frontal part included; e.g. a
				// side change of 400 adds 0.2.
				fFFBSideCollision += m_fFFBAccToForceCoeff * fSideCollStrength;
				
				// rzutuj przyspieszenie na wektor prostopad³y do samochodu
				float fFrontalCollStrength = Math.abs(m_vrAcc.Dot(GetForwardVectorVolatile()));
				if (fFrontalCollStrength < m_fMinAccToCollisionEffect)
				{
					// przyspieszenie pomiêdzy kolami nie wiêksze ni¿ x m/s^2 - efekt zderzenia ignorujemy
					continue;
				}
				fFFBFrontalCollision += m_fFFBAccToForceCoeff * fFrontalCollStrength;
			}
		}
		
		// efekt skrêcania
		
		m_fFFBWheelForce = 0.0f;
		for (int wheel = 0; wheel < 2; wheel++)
		{
			if (m_aPhysicsWheels[wheel] != null && m_aPhysicsWheels[wheel].m_bWheelOnGround)
			{
				ODE_BodyGetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrWheelLinVel);
				
				// Speed is read before normalising, since afterwards only the direction stays in
				// the vector.
				float fLinVel = m_vrWheelLinVel.Len();
				
				m_vrWheelLinVel.Normalize();
				
				Vector vWheelDir = m_aPhysicsWheels[wheel].m_vWheelDir;
				float fCrossY = vWheelDir.CrossStatic(m_vrWheelLinVel).fY;
				
				float fDot = vWheelDir.Dot(m_vrWheelLinVel);
				if (fDot < 0.0f)
					fDot = -fDot;
				
				// 1 - |cos| of the angle between wheel and travel: 0 when rolling straight, 1 when
				// moving sideways; scaled by speed, e.g. speed 1000 gives 1000 × 0.036 × 0.13 =
				// 4.68.
				float fTurn = 1.0f - fDot;
				fTurn *= m_fFFBWheelForceTurnCoeff * (fLinVel * 0.036f * m_fFFBWheelForceTurnSpeedCoeff);
				
				// The cross product's Y tells on which side the travel lies and flips the force.
				if (fCrossY > 0.0f)
					fTurn = -fTurn;
				
				// GetTyreType() - typ opony
				// m_iWheelSurface - nawierzchnia
				// m_fFrictionModifier - modyfikator przyczepno¶ci
				int iWheelTyreType = m_aPhysicsWheels[wheel].GetTyreType();
				SurfaceDescription.GetTiresSlideSurfaceCoeffLong(m_aPhysicsWheels[wheel].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
				float fFrictionLat =
				SurfaceDescription.GetTiresSlideSurfaceCoeffLat(m_aPhysicsWheels[wheel].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
				
				// Squared lateral friction weakens the force on slippery surfaces; e.g. 0.9 keeps
				// 81%.
				fTurn *= fFrictionLat * fFrictionLat;
				
				m_fFFBWheelForce += fTurn;
				fAvgLatSlipCoeff += fFrictionLat;
				
				iWheelsOnGround++;
			}
		}
		
		// Clamped to ±1 by replacing it with its sign.
		if (Math.abs(m_fFFBWheelForce) > 1.0f)
			m_fFFBWheelForce = Tools.sign(m_fFFBWheelForce);
		
		if (iWheelsOnGround > 0)
			fAvgLatSlipCoeff /= iWheelsOnGround;
		
		// Low average grip drops the steering force and keeps the slide effect; high grip does the
		// reverse.
		if (fAvgLatSlipCoeff <= _MIN_SLIP_TO_FFB_SLIP_EFFECT)
			m_fFFBWheelForce = 0.0f;
		else
		{
			fSlide = 0.0f;
		}
		
		// Airborne only when both front wheels are off the ground.
		boolean bAirborne = (!m_aPhysicsWheels[0].m_bWheelOnGround && !m_aPhysicsWheels[1].m_bWheelOnGround);
		
		int iDeviceNum = GetDeviceWithTurningNum();
		if (iDeviceNum != InputAction._INPUT_DEVICE_KEYBOARD)
		{
			FFB_SetEffectParams(iDeviceNum, GetCurrentSpeedKMH(), fSlide, fFFBSideCollision, fFFBFrontalCollision, -m_fFFBWheelForce, iSurface, bAirborne);
		}
	}
	
	/**
	 * Sends one strength through the steering force slot of device 0 with every other effect at
	 * zero.
	 */
	void PlayFrontalCollision(float fStrength) {
		FFB_SetEffectParams(0, 0.0f, 0.0f, 0.0f, 0.0f, fStrength, 0, false);
	}
	
	//---------------------------------------------------------------------------------
	// Replication
	//---------------------------------------------------------------------------------

	static int sm_nODEState = -1;

	/**
	 * Cars are always replicated over the network.
	 */
	public static boolean IsReplicated()
	{
		return true;
	}

	/**
	 * Registers the replication set carrying native physics state, used by OnReplicateServer and
	 * OnReplicateClient.
	 */
	public static void ReplicationInit()
	{
		sm_nODEState = GameObject.NewReplicationSet("nativeODEState");
		GameObject.SetNetPriority(1.0f);
	}

	// konfiguracja

	boolean bSendClientInitInfoOnRequest = true;

	/**
	 * Message ids; the MessageNew calls in this class use the same numbers as literals, and
	 * OnMessage dispatches on these constants, so both must change together.
	 */
	static final int _MSG_CLIENT_ASSOCIATE_CAR_WITH_DRIVER = 0;
	static final int _MSG_SERVER_RESPAWN = 1;
	static final int _MSG_CLIENT_RESPAWN = 2;
	static final int _MSG_SERVER_PHYSICS_PARAMS = 3;
	//dodanie komunikatów do synchronizacji zuzycia i czasów do awarii czesci
	static final int _MSG_FROM_CLIENT_PART_HEALTH = 4;
	static final int _MSG_FROM_SERVER_PART_HEALTH = 5;
	static final int _MSG_FROM_CLIENT_WHEEL_HEALTH = 6;
	static final int _MSG_FROM_SERVER_WHEEL_HEALTH = 7;
	static final int _MSG_FROM_CLIENT_ROAD_LIGHTS = 8;
	static final int _MSG_FROM_SERVER_ROAD_LIGHTS = 9;
	static final int _MSG_FROM_CLIENT_BLOW = 10;
	static final int _MSG_FROM_SERVER_BLOW = 11;
	static final int _MSG_CHECKPOINT_PASSED = 12;
	static final int _MSG_CLIENT_INIT_LAP_INFO = 13;
	static final int _MSG_CLIENT_GHOST_MODE = 14;
	static final int _MSG_FROM_CLIENT_HORN = 15;
	static final int _MSG_FROM_SERVER_HORN = 16;
	static final int _MSG_SERVER_INIT_INFO_REQUEST = 17;
	
	/**
	 * Server side: on network init sends the car-driver association, plus init info unless it
	 * waits for requests; it replicates physics only for cars it does not own.
	 */
	public void OnReplicateServer()
	{
		if (bNetInit)
		{
			MsgSendClientAssociateCarWithDriver();
			if (!bNetIsOwner && !bSendClientInitInfoOnRequest)
				SendClientInitInfo();
		}

		if (!bNetIsOwner && ODE_IsPhysicsEnabled())
			Replicate(sm_nODEState);
	}

	/**
	 * Clients replicate physics only for cars they own, so each car's state comes from its owner.
	 */
	public void OnReplicateClient()
	{
		if (bNetIsOwner && ODE_IsPhysicsEnabled())
		  Replicate(sm_nODEState);
	}

	/**
	 * Dispatches by message id; every handler, and the default branch, must end the message.
	 */
	public void OnMessage()
	{
		switch (MessageGetId())
		{
			case _MSG_CLIENT_ASSOCIATE_CAR_WITH_DRIVER:
				GameObject.CrashLogInfo("[CarInRace.OnMessage] _MSG_CLIENT_ASSOCIATE_CAR_WITH_DRIVER\n");
				MsgRecvClientAssociateCarWithDriver();
				break;

			case _MSG_SERVER_RESPAWN:
				GameObject.CrashLogInfo("[CarInRace.OnMessage] _MSG_SERVER_RESPAWN\n");
				MsgRecvServerRespawn();
				break;

			case _MSG_CLIENT_RESPAWN:
				GameObject.CrashLogInfo("[RaceDriver.OnMessage] _MSG_SERVER_RESPAWN\n");
				MsgRecvClientRespawn();
				break;

			case _MSG_SERVER_PHYSICS_PARAMS:
				MsgRecvServerPhysicsParams();
				break;

			case _MSG_FROM_CLIENT_PART_HEALTH:
				MsgRecvFromClientPartHealth();
				break;
				
			case _MSG_FROM_SERVER_PART_HEALTH:
				MsgRecvFromServerPartHealth();
				break;
				
			case _MSG_FROM_CLIENT_WHEEL_HEALTH:
				MsgRecvFromClientWheelHealth();
				break;
				
			case _MSG_FROM_SERVER_WHEEL_HEALTH:
				MsgRecvFromServerWheelHealth();
				break;
			case _MSG_FROM_CLIENT_ROAD_LIGHTS:
				MsgRecvFromClientRoadLights();
				break;
				
			case _MSG_FROM_SERVER_ROAD_LIGHTS:
				MsgRecvFromServerRoadLights();
				break;
			case _MSG_FROM_CLIENT_BLOW:
				MsgRecvFromClientBlow();
				break;
				
			case _MSG_FROM_SERVER_BLOW:
				MsgRecvFromServerBlow();
				break;
			
			case _MSG_CHECKPOINT_PASSED:
				MsgRecvCheckpointPassed();
				break;
			
			case _MSG_CLIENT_INIT_LAP_INFO:
				MsgRecvClientInitLapInfo();
				break;
			
			case _MSG_CLIENT_GHOST_MODE:
				MsgRecvClientGhostMode();
				break;
			
			case _MSG_FROM_CLIENT_HORN:
				MsgRecvFromClientHorn();
				break;			

			case _MSG_FROM_SERVER_HORN:
				MsgRecvFromServerHorn();
				break;		
				
			case _MSG_SERVER_INIT_INFO_REQUEST:
				MsgRecvServerInitInfoRequest();
				break;

			default:
				// unknown/new message type
				// !!!make sure to end msg even if it's unknown
				MessageEnd();
		}
	}
;;
// END ---- block: ODE state interpolation

    public void MsgSendClientAssociateCarWithDriver()
    {
        // Only Role 4 announces which race, driver and car info this car belongs to; the receiver
        // unpacks in the same order.
        if(Role != 4)
            return;

        CrashLogInfo("[CarInRace.MsgSendClientAssociateCarWithDriver]\n");
        MessageNew(0);

            MessagePackInt(m_Driver.GetRace().GetNetId());
            MessagePackInt( m_Driver.GetNetId());
            MessagePackString(m_Driver.m_DriverInfo.m_CarInfo.m_sID);
            m_Driver.m_DriverInfo.m_CarInfo.MsgPack(this);

        MessageSend();

        CrashLogInfo("MsgSendClientAssociateCarWithDriver(), time "+GetTime());

    } // MsgSendClientAssociateCarWithDriver

    /**
     * Rebuilds the car info from the local car list by id, fills it from the message, then
     * resolves the driver and, through ClientDriverReplicated, the race, ending in InitCar.
     */
    void    MsgRecvClientAssociateCarWithDriver() {
        m_nReplicatedRace=MessageUnPackInt();
        int nDriverId=MessageUnPackInt();
        String sCarID=MessageUnPackString();
        CarInfo cPattern = RallyGame.GetGameLogic().FindCar(sCarID);
        if(cPattern==null) {
            CrashLogError("[CarInRace.OnMessage] No car '"+sCarID+"'!\n");
        } else try {
            m_cReplicatedCarInfo = (CarInfo)cPattern.clone();
        } catch(java.lang.CloneNotSupportedException e) {
        }

        // An unknown car id or a failed clone leaves the message unapplied.
        if(m_cReplicatedCarInfo==null) {
            MessageEnd();
            return;
        }

        m_cReplicatedCarInfo.MsgUnpack(this);

        MessageEnd();

        CrashLogInfo("MsgRecvClientAssociateCarWithDriver(), time "+ GetTime());

        // A car that already has a driver keeps it and ignores the association.
        if(m_Driver!=null) {
            CrashLogError(
                "[RaceDriver.OnMessage] <"+GetName()+"> Got associate car and driver message but I've already have driver!\n"
                );
            return;
        }

        CallMethodReplicateObject("ClientDriverReplicated",nDriverId);
    } // MsgRecvClientAssociateCarWithDriver

    /**
     * The owner tells the server that it respawned.
     */
    void   MsgSendServerRespawn() {

        if(!bNetIsOwner)
        {
            return;
        }

        MessageNew(1);
        MessageSend();

    } // MsgSendServerRespawn
     // client respawns after server respawn message
    void MsgRecvServerRespawn() {

        MessageEnd();
        if(bNetIsOwner) // we already respawn (and kill) this car in our game
            return;

        // Non-owners repeat the respawn locally, then pass it on to the remaining hosts.
        NetRespawn();
        
        // sync with owner again
        MsgSendClientRespawn();
    } // MsgRecvServerRespawn
    
    /**
     * Sent to every host except the owner.
     */
    void   MsgSendClientRespawn() {
        MessageNew(2);
        MessageSend(EMsgSendMode.NOTOWNER);
    }

    void MsgRecvClientRespawn() {
        MessageEnd();
        
        // dont sent this car yet
        if(!IsODECreated())
            return;
  
        // Owners have already respawned locally.
        if(bNetIsOwner == false)
            NetRespawn();
    } // MsgRecvClientRespawn

    /**
     * Owners on roles other than 4 send their current physics parameters unreliably; InitCar
     * schedules this every 2.5 seconds.
     */
    void MsgSendServerPhysicsParams() 
    {
        if( Role == 4 )
            return;
        if(!bNetIsOwner)
            return;

        CarPhysicsInfo cCarPhysicsInfo = new CarPhysicsInfo(this);
        MessageNewUnreliable(3);
        cCarPhysicsInfo.PackToMessage(this);
        MessageSend();
    }
    /**
     * Only Role 4 and above checks parameters of cars it does not own; a mismatch with the copy
     * taken in InitCar kicks the sender.
     */
    void MsgRecvServerPhysicsParams()
    {
        if(Role < 4 || bNetIsOwner)
        {
            MessageEnd();
            return;
        }

        CarPhysicsInfo cCarPhysicsInfo = new CarPhysicsInfo();
        cCarPhysicsInfo.UnPackFromMessage(this);
        int nHostId = MessageGetSenderId();
        MessageEnd();

        if(m_cCarPhysicsInfo!=null && m_cCarPhysicsInfo.Verify(cCarPhysicsInfo)==false)
        {
            CrashLogInfo("CarPhysicsParams not verified, kick client "+nHostId+"\n");
            RaceNet             cRace = GetRaceNet();
            cRace.KickPlayer(nHostId,2);
        }
    }

    int                 m_nReplicatedRace=-1;
    CarInfo             m_cReplicatedCarInfo=null;

    // called on client-side only
    public void ClientDriverReplicated(GameObject cDriver) {
        CrashLogInfo("[CarInRace.ClientDriverReplicated], time "+GetTime());

        // Once the driver is resolved, the race id saved from the association message is resolved
        // next and then cleared.
        if(cDriver instanceof RaceDriver) {
            m_Driver = (RaceDriver) cDriver;
            CallMethodReplicateObject("ClientRaceReplicated",m_nReplicatedRace);
            m_nReplicatedRace=-1;
        }
    } // ClientDriverReplicated

    // called on client-side only
    public void ClientRaceReplicated(GameObject cRace) {
        CrashLogInfo("[CarInRace.ClientRaceReplicated], time "+GetTime());

        CarInfo cCarInfo = null;
        cCarInfo = m_cReplicatedCarInfo;
        // Initialises the replicated car with the car info from the association message, which is
        // released afterwards.
        InitCar((Race)cRace, m_Driver, cCarInfo);

        if(bNetIsOwner==false)
            if(m_Race.GetRaceInfo().m_cServerSettings.IsGhostMode())
                ApplyGhostMode();

        m_cReplicatedCarInfo=null;

        // Fills in a driver info that has no car info yet.
        if(m_Driver.GetDriverInfo()!=null)
            if(m_Driver.GetDriverInfo().m_CarInfo==null) {
                m_Driver.GetDriverInfo().m_CarInfo=m_CarInfo;
                
                CrashLogInfo("Associate driver&car info in "+this+
                    " for "+m_Driver.GetDriverInfo().m_sName+"\n");
            }
    } // ClientRaceReplicated

    /**
     * True until the first received physics state, which is applied without interpolation.
     */
    boolean m_bFirstReplication=true;
    void   SetHandleClientsPartDamage(boolean bHandle) {
        m_bHandleClientsPartDamage = bHandle;
    }

    /**
     * Lets the car pass through others and stops network health updates from damaging it.
     */
    void ApplyGhostMode() {
        SetupForRaceAsGhost();
        m_bNetRaceWithoutPartDamage=true;
    } // ApplyGhostMode

    /**
     * Called before a received state is applied: the current local state becomes the reference the
     * received one is compared against.
     */
    public boolean OnODEStateReceivedBeforeApply(float fTimeStamp) {
        StoreLastODEState();
        return true;
    }

    private final Vector m_vrShift=new Vector(0.0f,0.0f,0.0f);
    /**
     * Moves each wheel by the main body's shift since the snapshot and sets its velocity to the
     * body's velocity at the wheel position, so the wheels follow a received body state.
     */
    void    HackForWheels() {
        if(m_bLastODEStateStored==false)
            return;

        ODE_BodyGetPosition(m_iCarMainBody,m_vrShift);
        m_vrShift.Sub(m_vLastFrameODEPos);
        for(int wheel=0;wheel<4;wheel++) {
            ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
            m_vrPos.Add(m_vrShift);
            ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrPos);
            ODE_BodyGetPointVel(m_iCarMainBody, m_vrPos, m_vrLinVel);
            ODE_BodySetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrLinVel);
        }
    } // HackForWheels

    private final Vector m_vrTmpPos = new Vector(0.0f, 0.0f,0.0f);
    private final Vector m_vrTmpLinVel = new Vector(0.0f, 0.0f,0.0f);

    /**
     * Owners ignore their own replicated state. Normally the difference is remembered and the old
     * state restored so the car moves smoothly over later steps; when interpolation is not allowed
     * the received pose is kept, connected bodies moved with it and pending corrections dropped;
     * the car is unfrozen and shown either way.
     */
    public void OnODEStateReceived(float fTimeStamp) {

        if(bNetIsOwner)
            return;

        HackForWheels();
        boolean bInterpolationAllowed = IsInterpolationAllowed();

        if(m_bFirstReplication==false && bInterpolationAllowed)
        {
            RememberShiftAndRotation();
            RestoreLastODEState();
            SynchroniseMeshWithODE();
        } else if(bInterpolationAllowed==false) {
            // The received pose and velocity are saved, the snapshot restored, then the pose
            // reapplied through the AllConnected calls so wheels and parts move rigidly with the
            // body.
            if(m_bLastODEStateStored) {
                float[] afTmpQuat = new float[] { 0,0,0,1};
                ODE_BodyGetQuaternion(m_iCarMainBody, afTmpQuat);
                ODE_BodyGetPosition(m_iCarMainBody, m_vrTmpPos);
                ODE_BodyGetLinearVel(m_iCarMainBody, m_vrTmpLinVel);
                RestoreLastODEState();

                ODE_BodySetQuaternionAllConnected(m_iCarMainBody,afTmpQuat);
                ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vrTmpPos);
                ODE_BodySetLinearVelAllConnected(m_iCarMainBody,m_vrTmpLinVel);

                SynchroniseMeshWithODE();
                ResetCarAtNewPos();
            }

            m_vInterpolatedShift.Set(0,0,0);
            m_vSpeedShift.Set(0,0,0);
            m_afDestinationRotation[0]=0.0f;
            m_afDestinationRotation[1]=0.0f;
            m_afDestinationRotation[2]=0.0f;
            m_afDestinationRotation[3]=1.0f;

            ODE_Freeze(false);
            SetVisible(16,true);
        } else {
            ODE_Freeze(false);
            SetVisible(16,true);
        } // else

        // Interval between received states, kept in base class fields.
        m_fLastODEStateReceivedInterval = fTimeStamp-m_fLastODEStateReceivedTime;
        m_fLastODEStateReceivedTime = fTimeStamp;

        m_bFirstReplication=false;

    } // OnODEStateReceived

    private final Vector m_vrLocLinVel=new Vector();
    private final Vector m_vrCarDir=new Vector();

    /**
     * Engine RPM for cars owned elsewhere, derived by the gearbox from wheel 0's angular speed.
     */
    void SetCarParamsFromODEState1() {
        ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
        m_vrLocLinVel.Set( VectorWorldToLocal(m_vrLinVel) );
        
        float fLocLinVel = m_vrLocLinVel.Len();
        if(fLocLinVel<0.1f)
            fLocLinVel=0.0f;

        float fWheelAngVel = m_aPhysicsWheels[0].GetAngSpeed();
        float fEngineRPM = m_Gearbox.CalculateCurrentGearAndGetEngineRPM(fWheelAngVel);
        m_Engine.SetRPM(fEngineRPM);
    } // SetCarParamsFromODEState1

    private final Vector m_vrLinVel1=new Vector();
    private final Vector m_vrLinVel2=new Vector();

    /**
     * Rebuilds wheel data and front wheel steering for replicated cars: each wheel's velocity is
     * its movement since the snapshot divided by the step size, split along and across the wheel
     * direction.
     */
    void    SetCarParamsFromODEState2() {
        ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
        m_vrLocLinVel.Set( VectorWorldToLocal(m_vrLinVel) );

        for(int wheel=0;wheel<m_aPhysicsWheels.length;wheel++) {
            ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrWheelLinVel);
            m_vrWheelLinVel.Sub(m_avWheelLastFrameODEPos[wheel]);
            m_vrWheelLinVel.Mul(1.0f/ODE_GetStepSize());

            Vector vWheelLong = m_aPhysicsWheels[wheel].m_vWheelDir;
            // The lateral axis is the wheel direction turned 90 degrees about the car's up vector.
            Vector vWheelLat = RotateVector(vWheelLong,90.0f,this.GetUpVectorVolatile());
            vWheelLat.Normalize();

            m_aPhysicsWheels[wheel].m_fWheelSlideAlong = 0.0f;
            m_aPhysicsWheels[wheel].m_fWheelSlidePerp = m_vrWheelLinVel.Dot(vWheelLat);
            m_aPhysicsWheels[wheel].SetCurrVelocity( m_vrWheelLinVel.Dot(vWheelLong) );
            m_aPhysicsWheels[wheel].SetTorque(0.0f);

        } // for

        float fLocLinVel = m_vrLocLinVel.Len();
        if(fLocLinVel<0.1f)
            fLocLinVel=0.0f;

        // Above 180 units per second, steering aims against the sideways slide: target = dot(left,
        // travel direction) × 3, negated while speed is below 972.2222 with positive local Z
        // velocity, clamped to ±1.
        if(fLocLinVel>fMinLinVelToTurnWheels) {
            ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
            m_vrLinVel.Normalize();

            ODE_BodyGetLeftVector(m_iCarMainBody,m_vrLinVel1);

            float fDot = m_vrLinVel1.Dot(m_vrLinVel); // 1 if sliding to left, -1 if right
            float fMod = 1.0f;
            if(fLocLinVel<972.2222f && m_vrLocLinVel.fZ>0)
                fMod=-1.0f;
            fWantedFromWheelTurn =  fDot*fNetWheelTurnCoeff*fMod;

            if(fWantedFromWheelTurn>1.0f)
                fWantedFromWheelTurn = 1.0f;
            if(fWantedFromWheelTurn<-1.0f)
                fWantedFromWheelTurn = -1.0f;
        }

        // The shown steering moves 20% toward the target per call; e.g. target -0.6 from 0 gives
        // -0.12.
        float fDiff = fWantedFromWheelTurn - m_fCurrentFrontWheelTurn;
        fDiff *= fTurnWheelInterpolation;
        m_fCurrentFrontWheelTurn += fDiff;
    } // SetCarParamsFromODEState2()

    float       fNetWheelTurnCoeff = 3.0f;
    float       fWantedFromWheelTurn = 0.0f;
    float       fMinLinVelToTurnWheels = 40.0f*4.5f;
    float       fTurnWheelInterpolation = 0.2f;

    /**
     * Only the owner computes wheel torques; other hosts get motion from replication.
     */
    void CalculateTorqueOnWheels(float fInterval) {
        if(!bNetIsOwner)
            return;

        super.CalculateTorqueOnWheels(fInterval);
    }

    /**
     * Blending is allowed only with interpolation on, a snapshot present, no dedicated server, a
     * received position within 400 units of the snapshot and a snapshot above the terrain.
     */
    boolean IsInterpolationAllowed() {
        // interpolation is disabled at whole
        if(m_bNetInterpolation==false)
            return false;
        // we have previously saved state
        if(m_bLastODEStateStored==false)
            return false;

        if(IsDedicatedServer())
            return false;

        // we are not so far away from previos state
        ODE_BodyGetPosition(m_iCarMainBody,m_vrPos);
        float fDistance2= m_vLastFrameODEPos.Distance2(m_vrPos);
        if(fDistance2>m_fMaxInterpolationDistance2)
            return false;

        // our position is reasonable
        float fTerrainHeight=TerrainHeight(m_vLastFrameODEPos.fX,m_vLastFrameODEPos.fZ);
        if(m_vLastFrameODEPos.fY<fTerrainHeight)
            return false;

        return true;
    } // IsInterpolationAllowed()

    /**
     * Records the received position and speed minus the snapshot, and the received rotation, as
     * targets; clears them when interpolation is off.
     */
    void RememberShiftAndRotation() {
        if(m_bLastODEStateStored==false)
            return;

        if(m_bNetInterpolation) {
            ODE_BodyGetPosition(m_iCarMainBody,m_vInterpolatedShift);
            m_vInterpolatedShift.Sub(m_vLastFrameODEPos);
            ODE_BodyGetQuaternion(m_iCarMainBody,m_afDestinationRotation);

            ODE_BodyGetLinearVel(m_iCarMainBody,m_vSpeedShift);
            m_vSpeedShift.Sub(m_vLastFrameODELinVel);
        } else {
            m_vInterpolatedShift.Set(0,0,0);
            m_vSpeedShift.Set(0,0,0);
            m_afDestinationRotation[0]=0.0f;
            m_afDestinationRotation[1]=0.0f;
            m_afDestinationRotation[2]=0.0f;
            m_afDestinationRotation[3]=1.0f;
        }
    } // RememberShiftAndRotation

    public void    SwitchCamera () {
        if(m_Camera!=null)
            m_Camera.SwitchCamera(false);
    } // SwitchCamera

    /**
     * Poses driver and steering wheel from fTurn in -1..1 and plays the gear change hand
     * animation; a dead driver keeps his pose.
     */
    void    SetDriverFrame(float fTurn) {
        if(m_Driver!=null)
            if(m_Driver.m_bDead)
                return;
        if(m_cDriverMesh==null)
            return;

        // normal wheel turn animation
        {
            int nFrame=0;
            // Negative turn maps to the left range, positive to the right; e.g. -0.5 with left
            // first frame 10 and count 20 gives frame 20.
            if(fTurn<0.0f)
                nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
            else
                nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);

            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)1);
            m_cDriverMesh.SetFrame(nFrame,elem);
            elem = m_cDriverMesh.GetElementID("SteeringWheel");
            m_cDriverMesh.SetFrame(nFrame,elem);
        }

        // change gear animation
        if(m_nChangeGearFrame!=-1) {
            // The element of bone 10 gets its own pose while the gear animation runs.
            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)10);

            int nFrame;
            // Phase one: the hand leaves the wheel over 10 frames, its steering pose scaled by 1 -
            // (frame + 1) / 10, so frame 8 keeps 10%.
            if(m_nChangeGearFrame<_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH) {
                fTurn*=1.0f - (m_nChangeGearFrame+1)/(float)
                        (_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH);
                if(fTurn<0.0f)
                    nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
                else
                    nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);
                m_cDriverMesh.SetFrame(nFrame,elem);
            } else if(m_nChangeGearFrame >
                    m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH) {
                // Phase three: the hand returns, steering scaled by (frame - gearbox length - 10 +
                // 1) / 10; with 30 gearbox frames, frame 42 gives 30%.
                fTurn*=(float)((m_nChangeGearFrame -
                    (m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH)) + 1)
                        / (float)
                            (_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH);
                if(fTurn<0.0f)
                    nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
                else
                    nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);
                m_cDriverMesh.SetFrame(nFrame,elem);
            } else {
                // Phase two: the gearbox animation frame, offset by the smoothing length.
                m_cDriverMesh.SetFrame(
                    m_iGearBoxFirstFrame+(m_nChangeGearFrame
                        -_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH),
                    elem);
            }
            // Advances two frames per call and resets to -1 at gearbox length plus 20.
            m_nChangeGearFrame+=2;
            if(m_nChangeGearFrame>=m_iGearBoxNumFrames+2*_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH)
                m_nChangeGearFrame=-1;
        }

    } // SetDriverFrame

    private final Vector m_vrHeadUp = new Vector(0,0,0);

    /**
     * Drives the driver's head animation from the physics head's tilt: the head up vector's share
     * along the mesh forward and left picks forward/backward and left/right frames.
     */
    void    UpdateDriverAnim() {

        if(m_Driver != null && m_Driver.m_bDead)
        {
            return;
        }

        // The joint needs existing physics, so it is retried on each update until it exists.
        if(m_iDriverHeadJoint==0) {
            m_iDriverHeadJoint = TryToJointHead(m_cDriverMesh,m_cDriverODEHead);
        }

        if(m_cDriverODEHead == null) {
            return;
        }
        if(m_cDriverODEHead.m_iBody==0) {
            return;
        }
        if(m_iDriverHeadJoint==0)
        {
            return;
        }

        m_cDriverODEHead.ODE_BodyGetUpVector(m_cDriverODEHead.m_iBody,m_vrHeadUp);
        float fForward = m_vrHeadUp.Dot(m_cDriverMesh.GetForwardVectorVolatile());
        // Negated so that a head leaning toward the mesh's left gives a negative value and the
        // HeadLeft range.
        float fLeft = -m_vrHeadUp.Dot(m_cDriverMesh.GetLeftVectorVolatile());

        int nLeftFrame =0;
        if(fLeft<0.0f)
            nLeftFrame = (int) (-fLeft* m_iHeadLeftNumFrames+m_iHeadLeftFirstFrame);
        else
            nLeftFrame = (int) (fLeft*m_iHeadRightNumFrames+m_iHeadRightFirstFrame);

        // Bone 4 takes the sideways tilt and bone 5 the forward tilt.
        int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)4);
        m_cDriverMesh.SetFrame(nLeftFrame,elem);

        int nForwardFrame = 0;
        if(fForward<0.0f)
            nForwardFrame = (int) (-fForward* m_iHeadBackwardNumFrames+m_iHeadBackwardFirstFrame);
        else
            nForwardFrame = (int) (fForward*m_iHeadForwardNumFrames+m_iHeadForwardFirstFrame);

        elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)5);
        m_cDriverMesh.SetFrame(nForwardFrame,elem);
    } // UpdateDriverAnim



	//////////////////////////////////////////////////////////////////////////////

	// animates the co-driver's head according to its physical head body

	void UpdateCoDriverAnim()
	{
		if (m_Driver != null)
		{
			if (m_Driver.m_bDead) return;
		}

		// the head joint can only be created once the physics exist, so we try it here
		if (m_iCoDriverHeadJoint == 0)
		{
			m_iCoDriverHeadJoint = TryToJointHead(m_cCoDriverMesh,m_cCoDriverODEHead);
		}

		if (m_cCoDriverODEHead == null) return;		// we still cannot animate co-driver
		if (m_cCoDriverODEHead.m_iBody == 0) return;
		if (m_iCoDriverHeadJoint == 0) return;		// no head body attached, no head

    	// animate co-driver head

		m_cCoDriverODEHead.ODE_BodyGetUpVector(m_cCoDriverODEHead.m_iBody,m_vrHeadUp);

		// Uses the driver's head frame ranges; the co-driver has none of its own.
		float fForward = m_vrHeadUp.Dot(m_cCoDriverMesh.GetForwardVectorVolatile());
    	float fLeft = -m_vrHeadUp.Dot(m_cCoDriverMesh.GetLeftVectorVolatile());

		// our animations are prepared as from 0.0 to 1.0

		int nLeftFrame = 0;
		if (fLeft < 0)
			nLeftFrame = (int)((-fLeft)*m_iHeadLeftNumFrames + m_iHeadLeftFirstFrame);
		else
			nLeftFrame = (int)((fLeft)*m_iHeadRightNumFrames + m_iHeadRightFirstFrame);

		int elem = m_cCoDriverMesh.GetMeshElemFromBoneID((byte) 4);
		m_cCoDriverMesh.SetFrame(nLeftFrame, elem);

		int nForwardFrame = 0;
		if (fForward < 0)
			nForwardFrame = (int)((-fForward)*m_iHeadBackwardNumFrames + m_iHeadBackwardFirstFrame);
		else
			nForwardFrame = (int)((fForward)*m_iHeadForwardNumFrames + m_iHeadForwardFirstFrame);

		elem = m_cCoDriverMesh.GetMeshElemFromBoneID((byte) 5);
		m_cCoDriverMesh.SetFrame(nForwardFrame, elem);
	}

	//////////////////////////////////////////////////////////////////////////////

	// strips the colliding bits from the car, its parts and the heads, storing the original ones
	void SetupForNoCollisionAmongCars()
	{
		// Guarded so a second call cannot overwrite the saved originals with the stripped bits.
		if (m_bCollidingBitsSet == true) return;

		// store colliding bits of every part of the car

		m_iCollidingBitsCar = ODE_GeomGetCollideBits(0);
		// -8 has every bit set except the three lowest, so only those collide bits are cleared.
		ODE_GeomSetCollideBits(0,-8);

		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			ICarPart part = (ICarPart) m_aInstalledParts.get(i);

			if (part instanceof CarPartMesh)
			{
				CarPartMesh cPart = (CarPartMesh) part;
        		if (cPart.m_ODEPart != null)
        		{
        			// One field holds the part bits, so the value read from the last part with
        			// physics is what SetupForCollisionAmongCars writes back to every part.
        			m_iCollidingBitsParts = cPart.m_ODEPart.ODE_GeomGetCollideBits(0);
        			cPart.m_ODEPart.ODE_GeomSetCollideBits(0,-8);
        		}
			}
		}

		// store colliding bits of every co-driving & driving body parts (head)

		if (m_cDriverODEHead != null)
		{
			m_iCollidingBitsDriver = m_cDriverODEHead.ODE_GeomGetCollideBits(0);
			m_cDriverODEHead.ODE_GeomSetCollideBits(0,-8);
		}

		if (m_cCoDriverODEHead != null)
		{
			// Both heads share m_iCollidingBitsDriver; the co-driver's value is the one kept.
			m_iCollidingBitsDriver = m_cCoDriverODEHead.ODE_GeomGetCollideBits(0);
			m_cCoDriverODEHead.ODE_GeomSetCollideBits(0,-8);
		}

		m_bCollidingBitsSet = true;
	}

	// this resets original settings that car can again collide with other cars

	void SetupForCollisionAmongCars()
	{
		// Does nothing unless the stripped bits are active.
		if (m_bCollidingBitsSet == false) return;

		ODE_GeomSetCollideBits(0,m_iCollidingBitsCar);

		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			ICarPart part = (ICarPart) m_aInstalledParts.get(i);

			if (part instanceof CarPartMesh)
			{
				CarPartMesh cPart = (CarPartMesh) part;
        		if (cPart.m_ODEPart != null)
        		{
        			cPart.m_ODEPart.ODE_GeomSetCollideBits(0,m_iCollidingBitsParts);
        		}
			}
		}

		if (m_cDriverODEHead != null)
  		{
  			m_cDriverODEHead.ODE_GeomSetCollideBits(0,m_iCollidingBitsDriver);
  		}

  		if (m_cCoDriverODEHead != null)
  		{
  			m_cCoDriverODEHead.ODE_GeomSetCollideBits(0,m_iCollidingBitsDriver);
  		}

		m_bCollidingBitsSet = false;
	}

	// sets the car up to race as a ghost without physical contact
	void SetupForRaceAsGhost()
	{
		// Friction values of -1 and static friction 0.999 take effect through the two setters
		// below.
		m_fWaterFriction = -1.0f;
		m_fWaterFrictionStatic = -1.0f;
		m_fCarBodyWaterFriction = -1.0f;
		m_fODEObjectsFriction = -1.0f;
		m_fODEObjectsFrictionStatic = -1.0f;
		m_fCarBodyODEObjectsFriction = -1.0f;
		m_fODEObjectsSamePhysicsFriction = -1.0f;
		m_fODEObjectsSamePhysicsFrictionStatic = -1.0f;
		m_fCarBodyODEObjectsSamePhysicsFriction = -1.0f;
		m_fStaticFriction = 0.999f;
		SetODEStaticFrictionParams();
		SetCarBodyFrictionParams();

		// turn collisions off directly on every installed part

		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			ICarPart part = (ICarPart) m_aInstalledParts.get(i);

			if (part instanceof CarPartMesh)
			{
				CarPartMesh cPart = (CarPartMesh) part;
        		if (cPart.m_ODEPart != null)
        		{
        			// Collision categories 5, 3 and 4 are turned off on every part with physics
        			// and on both heads.
        			cPart.m_ODEPart.TurnCollisionOff(5);
            		cPart.m_ODEPart.TurnCollisionOff(3);
            		cPart.m_ODEPart.TurnCollisionOff(4);
        		}
			}
		}

		// driver and co-driver bodies - manually

		if (m_cDriverODEHead != null)
  		{
  			m_cDriverODEHead.TurnCollisionOff(5);
            m_cDriverODEHead.TurnCollisionOff(3);
            m_cDriverODEHead.TurnCollisionOff(4);
  		}

  		if (m_cCoDriverODEHead != null)
  		{
  			m_cCoDriverODEHead.TurnCollisionOff(5);
            m_cCoDriverODEHead.TurnCollisionOff(3);
            m_cCoDriverODEHead.TurnCollisionOff(4);
  		}
	}

	//////////////////////////////////////////////////////////////////////////////

	float ENGINE_GROUP_NEW_DAMAGE_TO_BLOW_THRESHOLD = 0.2f;	// if a *new* hit increases Engine group damage percentile by this much...
	float ENGINE_GROUP_PRIOR_DAMAGE_TO_BLOW_THRESHOLD = 0.4f;	// ... and prior damage is greater than this vlaue
	// then the car blows.
	float m_fActualEngineGroupDamage = 0.0f;

	/**
	 * Ignored after finishing; on the owner it refreshes the HUD and blows the car when one hit
	 * raises engine group damage by 0.2 or more on top of prior damage above 0.4 outside replay
	 * playback, e.g. 0.5 to 0.75.
	 */
	@Override
  	public void TakeDamageAtPos(Vector vPos, float fDamage)
  	{
  	    if (m_bCarFinishedTheRace)
        {
            return;
        }

  		super.TakeDamageAtPos(vPos,fDamage);

  		// the rest, including blowing the car on heavy engine damage, runs only on the owner

  		if (bNetIsOwner == false) return;

  		UpdateHUDAfterDamage();

  		// blow the car

  		float fOldEngineGroupDamage = m_fActualEngineGroupDamage;
  		// The increase is measured between consecutive calls, so wear added between hits counts
  		// toward it.
  		m_fActualEngineGroupDamage = GetRepairGroupDamage("engine");
  	   	float fNewEngineGroupDamage = m_fActualEngineGroupDamage - fOldEngineGroupDamage;

  	   	if (bNetIsOwner && (fNewEngineGroupDamage >= ENGINE_GROUP_NEW_DAMAGE_TO_BLOW_THRESHOLD && fOldEngineGroupDamage > ENGINE_GROUP_PRIOR_DAMAGE_TO_BLOW_THRESHOLD) && (m_iInputMode != CarReplayable._PLAYING))
  		{
      		BlowCar();
  		}
  	}

  	/**
  	 * Upward force per unit of weight applied when the car blows.
  	 */
  	float m_fBlowCarForceUp = 300000000.0f;
  	private final Vector m_vrForce = new Vector();

  	// car will blow up

  	public void BlowCar()
  	{
  		// Explodes the car, hides the driver, pushes the body up, breaks the glass, detaches every
  		// part, zeroes all wheels and stops the engine, then tells the other hosts and records a
  		// replay frame.
  		Explode();

  		m_cDriverMesh.EnableRendering(false);

  		Explode();

  		// push it up with whole force

  		m_vrForce.Set(0.0f,m_fBlowCarForceUp*m_fWeight,0.0f);

  		ODE_BodyAddForce(m_iCarMainBody,m_vrForce);

  		// break the glass and detach all the parts

  		BreakGlasses(true);
  		SeparateAllParts();

  		// all wheels broken

  		for (int i = 0; i < m_aWheels.length; i++)
  		{
  			((Wheel)m_aWheels[i]).m_fHealth = 0.0f;
  			((Wheel)m_aWheels[i]).UpdateStateFromHealth(false);			// so the tire meshes change materials
  		}

  		// EngineOutOfOrder itself also skips finished drivers and replays.
  		if (m_Driver.m_bDead == false)
  		{
  			EngineOutOfOrder();
  		}

  		// network

  		if (Role == 4)
        {
            MsgSendFromServerBlow();
        }
  		else
        {
            MsgSendFromClientBlow();
        }

  		// replay
  		if (m_iInputMode == CarReplayable._RECORDING)
        {
            AddReplayFrame((byte) 15,0.0f,0.0f,m_iReplayFrame);
        }
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	void DamageDriver(float fDamage)
  	{
  		// the driver is not damaged
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	// damage, health and other part-related functions for cars

  	private ArrayList GetPartsFromRepairGroup(String sRepairGroup)
  	{
  		// Installed parts whose repair group equals the name; parts without a group are skipped.
  		ArrayList    vParts = new ArrayList();

  		for (int i = 0; i < m_aInstalledParts.size(); i++)
  		{
  			String sGroup = ((ICarPart)m_aInstalledParts.get(i)).GetRepairGroup();
  			if (sGroup == null) continue;

  			if (sGroup.equals(sRepairGroup))
  			{
  				vParts.add(m_aInstalledParts.get(i));
  			}
  		}

  		return vParts;
  	}

   	private ArrayList GetDetachedPartsFromRepairGroup(String sRepairGroup)
  	{
  		ArrayList aParts = new ArrayList();

  		for (int i = 0; i < m_aDetachedParts.size(); i++)
  		{
  			String sGroup = ((ICarPart)m_aDetachedParts.get(i)).GetRepairGroup();
  			if (sGroup == null) continue;

  			if (sGroup.equals(sRepairGroup))
  			{
  				aParts.add(m_aDetachedParts.get(i));
  			}
  		}

  		return aParts;
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	// returns the average damage of the group's parts, detached parts count as fully damaged

    float GetRepairGroupDamage(String sRepairGroup)
    {
    	// Each installed part adds its damage percent with weight 1 and each detached part adds
    	// 1.0; e.g. 0.2 and 0.4 plus one detached give 1.6 / 3 ≈ 0.53, and a group with no parts
    	// gives 0.
    	ArrayList aInstalledParts = GetPartsFromRepairGroup(sRepairGroup);
    	ArrayList aDetachedParts = GetDetachedPartsFromRepairGroup(sRepairGroup);
    	int iWeightSum = 0;
    	int iWeight = 0;
    	float fWeightedAverage = 0;

    	for (int i = 0; i < aInstalledParts.size(); i++)
    	{
    		ICarPart cPart = (ICarPart)aInstalledParts.get(i);

    		iWeight = 1;
    		iWeightSum += iWeight;
    		fWeightedAverage += iWeight*cPart.GetDamagePercent();
    	}

    	for (int i = 0; i < aDetachedParts.size(); i++)
    	{
    		ICarPart cPart = (ICarPart)aDetachedParts.get(i);

    		iWeight = 1;
    		iWeightSum += iWeight;
    		fWeightedAverage += 1.0f;
    	}

    	if (iWeightSum == 0) return 0.0f;

    	return fWeightedAverage / (float)iWeightSum;
    }

  	// when these groups are being used for HUD messages

  	private int HUDCarDamageGroup(String sRepairGroup)
  	{
  		// HUD damage window of a repair group, or -1 for null and for groups without a window.
  		if (sRepairGroup == null) return -1;

  		if (sRepairGroup.equals("body")) return 0;
  		if (sRepairGroup.equals("electrics")) return 1;
  		if (sRepairGroup.equals("engine")) return 2;
  		if (sRepairGroup.equals("brakes")) return 4;
  		if (sRepairGroup.equals("wheels")) return 5;
  		if (sRepairGroup.equals("transmission")) return 6;

  		return -1;
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	private void UpdatePartsWearOut()
  	{
  		// Scheduled every second by name: marks new damage, wears the parts, reapplies part
  		// modifiers, refreshes the HUD and updates the distance.
  		m_bNewDamage = true;

  		ApplyPartsWearOut();
  		ApplyPartsModifiers();

  		UpdateHUDAfterDamage();

  		UpdateLastDist();
  	}

  	void ApplyPartsWearOut()
  	{
  		for (int i = 0; i < m_aInstalledParts.size(); i++)
  		{
  			ICarPart cPart = (ICarPart)m_aInstalledParts.get(i);

  			cPart.WearOut();
  		}
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	void UpdateTemperatureOnHUD()
  	{
  		// Only human drivers show the engine temperature.
  		if ((GetDriver() instanceof HumanRaceDriver) == false) return;

  		HUD cHUD = GetHUD();
  		if (cHUD != null)
  		{
  			cHUD.SetTemperature(m_Engine.GetTemperature());
  		}
  	}

  	// HUD of the human driver, or the tracer's HUD outside network races

  	HUD GetHUD()
  	{
  		HUD cHUD = null;

  		if ((GetDriver() instanceof HumanRaceDriver) == false) return cHUD;

  		HumanRaceDriver cDriver = (HumanRaceDriver)GetDriver();
  		if (cDriver != null)
  		{
            cHUD = cDriver.GetHUD();
  		}

  		// Outside network races the tracer's HUD is the fallback.
  		if (RallyGame.s_cCurrentRace != null && !(RallyGame.s_cCurrentRace instanceof RaceNet) && cHUD == null)
  		{
  			cHUD = GetTracer().GetHUD();
  		}

  		return cHUD;
  	}


  	//////////////////////////////////////////////////////////////////////////////

  	void UpdateHUDAfterDamage()
  	{
  		if ((GetDriver() instanceof HumanRaceDriver) == false) return;

  		HUD cHUD = GetHUD();
  		if (cHUD == null) return;

  		// Groups without a HUD window are skipped.
  		for (int i = 0; i < CarPart.GetPartRepairGroupsCount(); i++)
  		{
  			String sGroup = CarPart.GetPartRepairGroupID(i);
  			int nWindow = HUDCarDamageGroup(sGroup);
  			if (nWindow >= 0) cHUD.SetCarDamage(nWindow, GetRepairGroupDamage(sGroup));
  		}
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	public void SetAlwaysOnTop(boolean bOnTop)
  	{
  		// AI cars outside network races and replays are never on top

  		if ((GetRace() instanceof RaceNet) == false && !IsPlayingReplay())
  		{
  			if (GetDriver().GetDriverInfo().IsAI())
  			{
  				bOnTop = false;
  			}
  		}

  		super.SetAlwaysOnTop(bOnTop);

  		if (m_cDriverMesh != null)
        {
            m_cDriverMesh.SetAlwaysOnTop(bOnTop);
        }

  		if (m_cCoDriverMesh != null)
        {
            m_cCoDriverMesh.SetAlwaysOnTop(bOnTop);
        }
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	void TurnCollisionOff()
  	{
  		super.TurnCollisionOff();

  		// Heads ignore contacts of categories 0 to 5 as well.
  		if (m_cDriverODEHead != null)
  		{
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(0,0,true);
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(5,0,true);
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(2,0,true);
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(1,0,true);
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(3,0,true);
  			m_cDriverODEHead.ODE_SetContactParamsIgnore(4,0,true);
  		}

  		if (m_cCoDriverODEHead != null)
  		{
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(0,0,true);
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(5,0,true);
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(2,0,true);
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(1,0,true);
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(3,0,true);
  			m_cCoDriverODEHead.ODE_SetContactParamsIgnore(4,0,true);
  		}
  	}

  	public void CameraChanged(int iCamera)
  	{
  		// this makes the car act according to camera car traces setting

  		if (CarCamera.ShouldDisableTracesForCamera(iCamera))
  		{
  			// Flag 8 is cleared or set on the car and every car mesh as the camera requires; the
  			// physics heads always have it cleared.
  			ClearFlag(8);

  			for (int i = 0; i < m_aCarMeshes.size(); i++)
  			{
  				MeshObject mesh = (MeshObject)m_aCarMeshes.get(i);
  				if (mesh == null) continue;
  				mesh.ClearFlag(8);
  			}
  		}
  		else
  		{
  			SetFlag(8);

  			for (int i = 0; i < m_aCarMeshes.size(); i++)
  			{
  				MeshObject mesh = (MeshObject)m_aCarMeshes.get(i);
  				if (mesh == null) continue;
  				mesh.SetFlag(8);
  			}
  		}

  		// ODE heads never get the flag

  		if (m_cDriverODEHead != null)
  		{
  			m_cDriverODEHead.ClearFlag(8);
  		}

  		if (m_cCoDriverODEHead != null)
  		{
  			m_cCoDriverODEHead.ClearFlag(8);
  		}

  		// We do this directly when camera changes

  		m_bCameraInsideFX = CarCamera.IsCameraInsideFX(iCamera);
  		m_bCameraInsideSound = CarCamera.IsCameraInsideSounds(iCamera);
  		m_bCameraFPP = CarCamera.IsCameraFPP(iCamera);

  		if (m_cEngineSounds != null)
  		{
  			m_cEngineSounds.CameraChanged(iCamera);
  		}

  		int lod;
  		// Glass materials are switched on every loaded LOD by glass state 0 or 1, using the
  		// inside-camera variant when needed; other states keep their material.
  		for (int i = 0; i < m_aGlass.size(); i++)
  		{
  			Glass cGlass = (Glass)m_aGlass.get(i);
  			if (cGlass != null)
  			{
  				for (lod = 0; lod < cGlass.m_nMatLODsLoaded; lod++)
  				{
  					CarMatChangeData matData = cGlass.m_aMatChange[lod];
  					MeshObject cMesh = cGlass.m_Mesh;
  					// Glass without its own mesh lives on the car mesh.
  					if (cMesh == null) cMesh = this;

  					switch(cGlass.m_nState)
  					{
  						case 0:
  							matData.ChangeRaceMaterial(cMesh,false,m_bCameraInsideFX);
  				    		break;

  				    	case 1:
  				    		matData.ChangeRaceMaterial(cMesh,true,m_bCameraInsideFX);
  				    		break;
  					}
  				}
  			}
  		}

  		UpdateOnFrontGlassMarks();
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	public void EnableRoadLights(boolean bEnable)
  	{
  		// Ghosts never change their lights.
  		if (m_bGhost || m_bGhostNet) return;

  		// cars not owned here are shown without lights at this detail level
  		if (!bNetIsOwner && m_nCarDetails == 1)
  		{
  			bEnable = false;
  		}

  		// call version from parent class and enable road lights now

  		boolean bChanged = false;
  		// Compared before the base call changes the state, so only real changes are broadcast, and
  		// only by the owner.
  		if (bEnable != IsRoadLightsTurnedOn()) bChanged = true;

  		super.EnableRoadLights(bEnable);

  		// network (send it now but leave main function clean)

  		if (bChanged && bNetIsOwner)
  		{
  			if (Role == 4)
  			{
  				MsgSendFromServerRoadLights();
  			}
  			else
  			{
  				MsgSendFromClientRoadLights();
  			}
  		}
  	}

  	public void EnableHorn(boolean bEnable)
  	{
  		// The horn follows the same rule: only a changed state on the owner is sent.
  		boolean bChanged = (bEnable != m_bHornEnabled);

  		// call version from parent class and enable horn now

  		super.EnableHorn(bEnable);

  		// network (send it now but leave main function clean)

  		if (bChanged && bNetIsOwner)
  		{
  			if (Role == 4)
  			{
  				MsgSendFromServerHorn();
  			}
  			else
  			{
  				MsgSendFromClientHorn();
  			}
  		}
  	}

  	//////////////////////////////////////////////////////////////////////////////

	// average lateral slide speed of all wheels on the ground
    float GetAvgAllWheelSlideLatSpeed()
    {
    	// Average absolute sideways slide of the grounded wheels, 0 when no wheel touches the
    	// ground.
    	float fAverageSlideSpeed = 0.0f;
    	int iCount = 0;

    	for (int wheel = 0; wheel < 4; wheel++)
    	{
    		if (!m_aPhysicsWheels[wheel].m_bWheelOnGround) continue;

			fAverageSlideSpeed += Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlidePerp);
			iCount++;
    	}

    	if (iCount != 0)
    	{
    		fAverageSlideSpeed *= (1.0f/(float)iCount);
    	}

    	return fAverageSlideSpeed;
    }

	// weighted average slide speed of the first two wheels on the ground
    float GetAvgFWDWheelSlideSpeed()
    {
    	// Front wheels only, 80% sideways and 20% along slide; e.g. 10 and 5 on one grounded wheel
    	// give 9.
    	float fAverageSlideSpeed = 0.0f;
    	int iCount = 0;

    	for (int wheel = 0; wheel < 2; wheel++)
    	{
    		if (!m_aPhysicsWheels[wheel].m_bWheelOnGround) continue;

			fAverageSlideSpeed += Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlidePerp) * 0.8f;
			fAverageSlideSpeed += Math.abs(m_aPhysicsWheels[wheel].m_fWheelSlideAlong) * 0.2f;
			iCount++;
    	}

    	if (iCount != 0)
    	{
    		fAverageSlideSpeed *= (1.0f/(float)iCount);
    	}

    	return fAverageSlideSpeed;
    }

    //////////////////////////////////////////////////////////////////////////////

    // functions mainly for cars

    public void EngineOutOfOrder()
    {
    	// Stops the engine at once and reports the failure to the race 2 seconds later, unless it
    	// is already out of order, replaying, dead or finished.
    	if (m_Driver.IsEngineOutOfOrder()) return;		// already set

    	// don't do on replays!
    	if (IsPlayingReplay()) return;

    	// If this car blew up or has finished the race, then we don't do anything

    	if (m_Driver.m_bDead) return;
    	if (m_Driver.m_bFinishedRace) return;

    	m_Driver.SetEngineOutOfOrder(true);
    	TurnOffEngine();

    	CallMethodIn("DelayedEngineOutOfOrder", 2.0f);
    }

    public void DelayedEngineOutOfOrder()
    {
    	// Checked again because the driver may have died or finished during the delay.
    	if (m_Driver.m_bDead) return;
    	if (m_Driver.m_bFinishedRace) return;

    	m_Race.DriverCarEngineOutOfOrder(m_Driver);
    }

    void TurnOffEngine()
    {
    	if (m_Engine == null) return;		// engine not initialized

    	if (m_Engine.IsTurnedOff() == false)
    	{
    		// Recording writes frame 17 with 0 for off; TurnOnEngine writes it with 1 for on.
    		if (m_iInputMode == CarReplayable._RECORDING) AddReplayFrame((byte) 17,0.0f,0.0f,m_iReplayFrame);

    		m_bNoEngineSound = true;
        	m_Engine.TurnOff();
        }
    }

    // mainly for Accelerate() func.

    void TurnOnEngine()
    {
    	if (m_Driver.m_bDead) return;
    	if (m_Engine == null) return;		// engine not initialized

    	if (m_Engine.IsTurnedOff())
    	{
    		if (m_iInputMode == CarReplayable._RECORDING) AddReplayFrame((byte) 17,1.0f,0.0f,m_iReplayFrame);

    		// The out-of-order flag is passed to the engine; the sound returns only for a working
    		// engine.
    		m_Engine.TurnOn(m_Driver.IsEngineOutOfOrder(),this);

    		// engine sound comes back only if the engine is not out of order

    		if (m_Driver.IsEngineOutOfOrder() == false) m_bNoEngineSound = false;
    	}
    }

    /**
     * Pressing the gas also restarts a turned-off engine once engine and driver exist.
     */
    public void Accelerate (float fValue, boolean bCombined)
  	{
  		super.Accelerate(fValue,bCombined);

   		if (m_Engine == null) return;		// engine not initialized
    	if (m_Driver == null) return;		// driver not initialized

  		// the engine is turned on again by pressing the gas pedal

  		TurnOnEngine();
  	}

    //////////////////////////////////////////////////////////////////////////////




	public void SGLoadChunk(FileChunk cParentFC)
	{
		// Reads chunk 1009 in exactly the order SGSaveChunk writes it; any other chunk id leaves
		// every field unchanged.
		FileChunk.Log("[CarInRace.SGLoadChunk]\n");
		
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		
		if (cFC.GetID() == 1009)
		{
			super.SGLoadChunk(cFC);

			m_fLastUpdateStartTime			= cFC.LoadFloat();
			m_iCarIndex						= cFC.LoadInt();
			m_bRespawnEnabled				= cFC.LoadBool();
			m_bPlayingReplay				= cFC.LoadBool();
			m_bMustRespawn					= cFC.LoadBool();
			m_bDelayedRespawnAuto			= cFC.LoadBool();
			m_bDelayedRespawnManual			= cFC.LoadBool();
			m_bRespawnPenaltyActive			= cFC.LoadBool();
			m_bCanCancelManualRespawn		= cFC.LoadBool();
			m_fRespawnKeyHitTime			= cFC.LoadFloat();
				
			m_CarTracer						= (ICarTracer)cFC.LoadObjectRef();
			m_cDriverODEHead				= (XRActorSimplePhysics) cFC.LoadObjectRef();
			m_cCoDriverODEHead				= (XRActorSimplePhysics) cFC.LoadObjectRef();
			
			m_bGhost						= cFC.LoadBool();
			m_bCarExploded					= cFC.LoadBool();
			m_bGlassesBroken				= cFC.LoadBool();
			m_bNoEngineSound				= cFC.LoadBool();
			
			m_iCollidingBitsCar				= cFC.LoadInt();
			m_iCollidingBitsParts			= cFC.LoadInt();
			m_iCollidingBitsDriver			= cFC.LoadInt();
			m_bCollidingBitsSet				= cFC.LoadBool();
		
			m_vDriverHeadLocalShift			= cFC.LoadVector();
		}
		cFC.delete();
	}


	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[CarInRace.SGSaveChunk]\n");
		
		// Base class data is nested first, then the fields in the order SGLoadChunk expects.
		FileChunk cFC = GameObject.NewChunk(1009, cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveFloat(m_fLastUpdateStartTime);
		cFC.SaveInt(m_iCarIndex);
		cFC.SaveBool(m_bRespawnEnabled);
		cFC.SaveBool(m_bPlayingReplay);
		cFC.SaveBool(m_bMustRespawn);
		cFC.SaveBool(m_bDelayedRespawnAuto);
		cFC.SaveBool(m_bDelayedRespawnManual);
		cFC.SaveBool(m_bRespawnPenaltyActive);
		cFC.SaveBool(m_bCanCancelManualRespawn);
		cFC.SaveFloat(m_fRespawnKeyHitTime);
		
		cFC.SaveObjectRef((GameObject)m_CarTracer);
		cFC.SaveObjectRef(m_cDriverODEHead);
		cFC.SaveObjectRef(m_cCoDriverODEHead);
		
		cFC.SaveBool(m_bGhost);
		cFC.SaveBool(m_bCarExploded);
		cFC.SaveBool(m_bGlassesBroken);
		cFC.SaveBool(m_bNoEngineSound);
			
		cFC.SaveInt(m_iCollidingBitsCar);
		cFC.SaveInt(m_iCollidingBitsParts);
		cFC.SaveInt(m_iCollidingBitsDriver);
		cFC.SaveBool(m_bCollidingBitsSet);

		cFC.SaveVector(m_vDriverHeadLocalShift);
		
		cFC.delete();
	}

	
	/**
	 * After loading, rebuilds the physics heads and joints, reapplies the engine sound, resets
	 * sound and frame timers, sets up the camera and cancels the death pose.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();

		// Recreate the ODE heads and their joints
		if (m_cDriverODEHead != null)
		{
			// The old joint and actor are destroyed and the head recreated on the loaded mesh,
			// since joint handles are not part of the save.
			if (m_iDriverHeadJoint != 0)
			{
				m_cDriverODEHead.ODE_JointDestroy(m_iDriverHeadJoint);
				m_iDriverHeadJoint = 0;
			}
			
			m_cDriverODEHead.DetachFromParent();
			m_cDriverODEHead.delete();
			m_cDriverODEHead = null;
			
			CreateDriverODEHead(m_cDriverMesh);
		}
		if (m_cCoDriverODEHead != null)
		{
			if (m_iCoDriverHeadJoint != 0)
			{
				m_cCoDriverODEHead.ODE_JointDestroy(m_iCoDriverHeadJoint);
				m_iCoDriverHeadJoint = 0;
			}
			
			m_cCoDriverODEHead.DetachFromParent();
			m_cCoDriverODEHead.delete();
			m_cCoDriverODEHead = null;
			
			CreateCoDriverODEHead(m_cCoDriverMesh);
		}
		
		// Uses the set name stored by SetEngineSound.
		SetEngineSound(m_sEngineSoundSet, false);
		

		// Fill additional environmental sounds data
		m_cEnvSounds.SetCar(this);
		m_cEnvSounds.m_iFwdSlide	= 0;
		m_cEnvSounds.m_iRide		= 0;
		m_cEnvSounds.m_fLastUpdateTime = 0.0f;


		// Human-driven cars return to the player's default camera, AI cars to camera 0.
		if (m_Camera != null)
		{
			if (m_Driver != null &&
                m_Driver.GetDriverInfo() != null &&
                !m_Driver.GetDriverInfo().IsAI())
            {
				m_Camera.SetCamera(RallyGame.ms_CurrentPlayer.m_iDefaultCamera, false);
				m_Camera.SGUpdate();
			}
			else if (m_Driver != null &&
                m_Driver.GetDriverInfo() != null &&
                m_Driver.GetDriverInfo().IsAI())
			{        
				m_Camera.SetCamera(0, false); 
				m_Camera.SGUpdate();
			}
		}//END(m_Camera != null)


		m_fLastLightsUpdateTime		= 0.0f;
		m_fLastDirtUpdateTime		= 0.0f;

		m_cEngineSounds.m_fLastEngineRPM          = -1.0f;
		m_cEngineSounds.m_fLastTurboBackfireTime  = -1.0f;
		m_cEngineSounds.m_fLastBackfireRumbleTime = -1.0f;
		m_cEngineSounds.m_fLastTurboPopoffTime    = -1.0f;
		
		m_bPlayingReplay = false;
		m_bCarFinishedTheRace = false;
		m_bCameraInsideSound = false;
		
		m_fLastFrameTime = -1.0f;
		m_iLastGear = -1;
		

		// Cancel driver's death anim (if exists) so driver does not stay e.g. on asphalt :)
		CancelDriversDeathAnim();
	}
	float m_fBrakesRaceDistToWall= 0;

	boolean m_bParticlesOnce = true;

	/**
	 * Collision hooks: camera flash for fast human crashes not on asphalt, monster penalties on
	 * tracer type 3, respawn on MobMan or MobFlat offline, and score reset on wall hits on tracer
	 * type 1.
	 */
	void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, ControlObject aCollObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags)
	{
		super.OnODECollisionAll(vPos, vNormal, fSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);
		
		// Flash effect on collisions of a human driver at speed
		if (fSpeed * AIController.m_fcmsTokmh > 100.0f && GetDriver().GetDriverInfo().IsHuman() &&	// When driving sufficiently fast and if player is driver
		    (aCollObject == null || aCollObject.GetName()== null || aCollObject.GetName().toLowerCase().indexOf("asphalt_p") < 0)		// and collision object is not part of the asphalt
		   )
		{ 
            m_Camera.Flash(2, 3.5f, 0.6f, 0.6f);

		}//END(if(if(fSpeed * AIController.m_fcmsTokmh > 100.0f))
		
		if (GetTracer().Is(3))
		{		
		if(aCollObject != null && aCollObject.GetName() != null) {
			// A monster hit costs 100 score and adds 5 seconds, at most once per 2 seconds;
			// replays only play the animation.
			if((aCollObject.GetName().toLowerCase().indexOf("monster") >= 0) && GetTime() - m_fMonsterLastCollisionTime > 2 ){
				GetDriver().m_fScore -= 100;
				GetRace().m_RaceTimer.AddTime( 5.0f );//PENALTY
				((MeshObject)aCollObject).PlayAnim("BackTele",1);
				m_fMonsterLastCollisionTime = GetTime();
				if(GetDriver().GetDriverInfo().IsHuman()) {
					GetHUD().SetText3("-5 &Seconds&");
					GetHUD().m_cMessage3.SetTextColor(1,0,0);
				}
			}
			else if((aCollObject.GetName().toLowerCase().indexOf("monster") >= 0) && IsPlayingReplay()) 
			{
				((MeshObject)aCollObject).PlayAnim("BackTele",1);
			}
		}
		}
	
		// Offline, touching a MobMan or MobFlat clears the running score and respawns the car.
		if (!(GetRace() instanceof RaceNet) && (
		                                        aCollObject instanceof MobMan ||
		                                        aCollObject instanceof MobFlat))
		{
			GetDriver().m_fTmpScore = 0.0f;
			GetDriver().m_fSlideTime = 0.0f;
			RespawnImmediately();
		}//end if m/mf
		
		// Wall collision
		if (GetTracer().Is(1))
		{		
		if(aCollObject != null && aCollObject.GetName() != null) {
			
			// An AI hitting another AI car keeps its score.
			if(aCollObject instanceof AIController && GetDriver().GetDriverInfo().IsAI()){
				return;
			}
			// Anything whose name lacks asphalt_p counts as a wall.
			if( aCollObject.GetName().toLowerCase().indexOf("asphalt_p") < 0) {			
				GetDriver().m_fTmpScore = 0.0f;
				GetDriver().m_fSlideTime = 0.0f;

				// The HUD row at GetScorePlace() - 1 shows total score plus temporary score.
				if(GetDriver().GetPlace() > 0)
				{
					GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes[GetDriver().GetScorePlace()-1].SetText(new StringBuffer("  ").append(RallyGame.ToDottedString(((int)(GetDriver().m_fScore + GetDriver().m_fTmpScore)))).toString());

					GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes[GetDriver().GetScorePlace()-1].SetTextPosFlags(ESpriteText.HORIZ_RIGHT | ESpriteText.VERT_MIDDLE);

					// Change color of the score text being displayed (human only)
					if (GetDriver().GetDriverInfo().IsHuman() && ((DrifftingRaceCarTracer)GetTracer()).m_iCurrText == NormalRaceCarTracer._TEXT_SCORE)
					{
						// Colour goes from green to red as the temporary score rises to 5000; e.g.
						// 2500 gives R 0.5 and G 0.5, and above 5000 it is pure red.
						float fScore = GetDriver().m_fTmpScore;
						float fR = (fScore <= 5000) ? (float)fScore / 5000 : 1;
						float fG = (fScore <= 5000) ? (float)(5000 - fScore) / 5000 : 0;
						float fB = 0;

						fR = fR > 1 ? 1 : fR;

						if (fScore > 5000) fG = 0;

						GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(fR, fG, fB, 1);
					}
					
				}
			}
		}
		}
	}

	/**
	 * Sliding contact with a MobMan or MobFlat respawns the car in any race.
	 */
	void OnODEFriction(Vector vPos, Vector vNormal, Vector vSpeed, ControlObject aCollObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags)
	{
		super.OnODEFriction(vPos, vNormal, vSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);

		if (aCollObject instanceof MobMan ||
		    aCollObject instanceof MobFlat)
		{
			RespawnImmediately();
		}
	}
	
	//Switch road lights, with a sound when heard from inside the car
	public void SwitchRoadLights()
	{
		// Play "on/off" sound if camera is inside and car sound is full
		if (m_bCameraInsideSound && IsCarSoundFull())
        {
			// The literal matches _LIGHTS_ON_OFF_SOUND.
			PlaySound3D("lights_on_off", false);
		}

		super.SwitchRoadLights();
	}

	//Say
	public void Say()
	{
		// Opens the human driver's chat edit at the end of the frame.
		if(m_Driver instanceof HumanRaceDriver)
			((HumanRaceDriver)m_Driver).m_cHUD.CallOnFrameEnd("ShowChatEdit");
	}

	CheckpointInfo m_cLastCheckpoint = new CheckpointInfo();	// Last checkpoint passed, sent with the client init info

	/**
	 * In network races the owner sends the checkpoint and race time to the other hosts, and Role 4
	 * keeps the highest track checkpoint for init info; otherwise network races only log it.
	 */
	public void CheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex)
	{
		super.CheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex);

		// Send information about checkpoint to be passed (only in net mode, and it must be done by car owner only!)
		if (bNetIsOwner && m_Race instanceof RaceNet)
		{
			float fTime = GetRace().GetClock().GetRaceTime();

			MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, -1);

			// Memorize last checkpoint
			if (Role == 4)
			{
				if (nTrackCheckpointIndex > m_cLastCheckpoint.m_nTrackCheckpointIndex)
				{
					m_cLastCheckpoint = new CheckpointInfo(nCheckpointIndex, nTrackCheckpointIndex, fTime);
				}
			}
			// Debug info
			ShowCheckpointInfo("SENDING", nCheckpointIndex, nTrackCheckpointIndex, fTime);
		}
		else
		{		// Display info that checkpoint was passed locally
			if (m_Race instanceof RaceNet)// Only in net mode
			{
				float fTime = GetRace().GetClock().GetRaceTime();
				ShowCheckpointInfo("LOCAL", nCheckpointIndex, nTrackCheckpointIndex, fTime);
			}
		}
	}

	/**
	 * Sends the remembered checkpoint and lap times only once a valid checkpoint is stored.
	 */
	void SendClientLastCheckpointInfo()
	{ 
		if (m_cLastCheckpoint != null && m_cLastCheckpoint.IsValid())
		{
			// Debug info
			ShowCheckpointInfo("SEND STATE", m_cLastCheckpoint.m_nCheckpointIndex, m_cLastCheckpoint.m_nTrackCheckpointIndex, m_cLastCheckpoint.m_fTime);

			MsgSendClientCheckpointPassed(m_cLastCheckpoint.m_nCheckpointIndex, m_cLastCheckpoint.m_nTrackCheckpointIndex, m_cLastCheckpoint.m_fTime, 0);

			MsgSendClientInitLapInfo();
		}
	}

	/**
	 * Role 4 only; goes to every host.
	 */
	void MsgSendClientCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHost)
	{
		if (Role != 4) return;

		MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHost, true);
	}

	void MsgSendCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHostExcluded)
	{
		MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHostExcluded, false);
	}

	/**
	 * bAll sends to every host, otherwise to every host but nHost.
	 */
	void MsgSendCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHost, boolean bAll)
	{
		MessageNew(12);

		MessagePackInt(nCheckpointIndex);
		MessagePackInt(nTrackCheckpointIndex);
		MessagePackFloat(fTime);

		if (bAll)
		{
			MessageSend();
		}
		else
		{
			MessageSendNotHost(nHost);
		}
	}

	/**
	 * Applies a checkpoint to the tracer and the race times; Role 4 also remembers the highest one
	 * and forwards it to every host except the sender.
	 */
	void MsgRecvCheckpointPassed()
	{
		int nCheckpointIndex = MessageUnPackInt();
		int nTrackCheckpointIndex = MessageUnPackInt();
		float fTime = MessageUnPackFloat();

		// The sender is read before the message is ended.
		int nHostExcluded = MessageGetSenderId();

		MessageEnd();

		// Debug info
		ShowCheckpointInfo("RECEIVED", nCheckpointIndex, nTrackCheckpointIndex, fTime);

		//
		// Apply information about new checkpoint for this car
		//

		// For car tracer
		if (m_CarTracer != null)
		{
			m_CarTracer.SetCheckpointTimeNet(fTime, nCheckpointIndex, nTrackCheckpointIndex);
		}

		// For race
		if (m_Race != null)
		{
			m_Race.UpdateBestTimeFromCarTimes(nTrackCheckpointIndex, fTime);
			m_Race.UpdateHudRank();
		}

		// Memorize last checkpoint
		if (Role == 4)
		{
			if (nTrackCheckpointIndex > m_cLastCheckpoint.m_nTrackCheckpointIndex)
			{
				m_cLastCheckpoint = new CheckpointInfo(nCheckpointIndex, nTrackCheckpointIndex, fTime);
			}

			// Forward the information to the other hosts
			MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHostExcluded);
		}
	}

	/**
	 * Role 4 and above send the tracer's best lap and lap start times.
	 */
	void MsgSendClientInitLapInfo()
	{
		if (Role < 4) return;
			
		MessageNew(13);

		MessagePackFloat(GetCarTracer().GetBestLapTime());
		MessagePackFloat(GetCarTracer().GetLapStartTime());

		MessageSend();
	}

	void MsgRecvClientInitLapInfo()
	{
		float fBestLapTime = MessageUnPackFloat();
		float fLapStartTime = MessageUnPackFloat();

		MessageEnd();

		// The values are always unpacked, but Role 4 does not apply them.
		if (Role == 4) return;

		if (GetCarTracer() != null)
		{
			GetCarTracer().SetBestLapTime(fBestLapTime);
			GetCarTracer().SetLapStartTime(fLapStartTime);
		}
	}

	/**
	 * Logs a checkpoint event with the player's nick, or unknown outside network races.
	 */
	void ShowCheckpointInfo(String sStatus, int nCheckpointIndex, int nTrackCheckpointIndex, float fTime)
	{
		// Debug info

		// Find player's info for this driver
		NetPlayerInfo cPlayerInfo = (m_Race instanceof RaceNet)?((RaceNet)m_Race).GetPlayerInfoList().GetPlayerInfoByDriver(m_Driver):null;
		
		GameObject.CrashLogInfo(new StringBuffer("CHECKPOINT ").append(sStatus).append(" ").append((cPlayerInfo != null)?cPlayerInfo.GetNick():"unknown").append(" Checkpoint ").append(nCheckpointIndex).append(" (").append(nTrackCheckpointIndex).append(")").append(", time ").append(fTime).append("\n").toString());
		
	}

	void MsgSendClientGhostMode()
	{
		if (Role != 4) return;

		MessageNew(14);
		MessageSend();
	}

	/**
	 * Receivers switch the car to ghost mode.
	 */
	void MsgRecvClientGhostMode()
	{
		MessageEnd();

		ApplyGhostMode();
	}

	void MsgSendServerInitInfoRequest()
	{
		MessageNew(17);
		MessageSend();
	}

	/**
	 * Replies with init info to the requesting host only, then resets the send mode to -1.
	 */
	void MsgRecvServerInitInfoRequest()
	{
		int nHostId = MessageGetSenderId();

		MessageEnd();

		if (bSendClientInitInfoOnRequest)
		{
			MessageSetModeSendToHost(nHostId);
			SendClientInitInfo();
			MessageSetModeSendToHost(-1);
		}
	}

	/**
	 * Only while the race runs: last checkpoint and lap times, silent part state, the result of a
	 * finished car and ghost mode.
	 */
	void SendClientInitInfo()
	{
		if (m_Race.m_bRaceIsRunning)
		{
			// Fill in checkpoint info including lap best/start time
			SendClientLastCheckpointInfo();

			// Parts state (damaged, detached)
			SendPartsState(true);	// Use silent mode

			// Send rank etc. if car finished the race
			if (IsRaceFinished() && GetRaceNet() != null)
			{        
				GetRaceNet().MsgSendClientResult(m_Driver);
			}

			// Ghost mode
			if (GetRaceNet() != null && GetRaceNet().m_cRaceInfo.m_cServerSettings.IsGhostMode())
			{
				MsgSendClientGhostMode();
			}
		}
	}

	// Car in water
	public void OnWater(float fDepth) 
	{
		super.OnWater(fDepth);

		// If car was too deep, and respawn is enabled, respawn it
		float fMaxDepth = 140.0f;// Default value just for case

		// Take wheel radius to determine max depth value
		if (m_aWheels != null && m_aWheels[0] != null)
		{
			// Max depth is twice the wheel diameter; e.g. radius 35 gives 140, the same as the
			// default.
			fMaxDepth = m_aWheels[0].GetRadius() * 2.0f * 2.0f;
		}

		if (fDepth > fMaxDepth && m_bRespawnEnabled && !IsPlayingReplay())
		{
			RespawnImmediately();
		}
	}

	//Update car wheels accel sounds
	void UpdateAccelSound(int wheel, String sSound, float fVolume)
	{
		// Do not play accel sound if car sound is off
		if (IsCarSoundOff()) return;

		super.UpdateAccelSound(wheel, sSound, fVolume);
	}

	public void PushGrass()
	{
		// Do not push grass if in ghost mode
		if (m_bGhost || m_bGhostNet) return;

		super.PushGrass();
	}

	public void LogPositionParams()
	{
	}

	//Set car be spectated
	public void CarIsBeingSpectated()
	{
		// Set car sound mode to "full"
		SetCarSoundMode(CAR_SOUND_MODE_FULL);

		// Car of another player with low details: show driver mesh and use the best LOD
		if (!bNetIsOwner && m_nCarDetails == 0)
		{
			if (!m_bGhostNet && !m_bGhost)
			{
				m_cDriverMesh.EnableRendering(true);
				m_bNoDriversMeshes = false;
			}

			SetBestLOD(0);
			
			SetLODCoeff(0.2f);
		}
	}

	//Set car not be spectated
	public void CarIsNoLongerBeingSpectated()
	{
		// Drops back to low sound; cars of other players return to the LOD their detail setting
		// gives.
		SetCarSoundMode(CAR_SOUND_MODE_LOW);
		
		// Car of another player: show driver mesh if details are low, then update car details level
		if (!bNetIsOwner)
		{
			if (m_nCarDetails == 0 && !m_bGhostNet && !m_bGhost)
			{
				m_cDriverMesh.EnableRendering(true);
				m_bNoDriversMeshes = false;
			}

			UpdateCarDetails();
		}
	}
}
