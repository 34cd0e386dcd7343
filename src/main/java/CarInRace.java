public class CarInRace extends CarReplayable implements EInputTarget
{
	// Engine sound related
	boolean									m_bNoSoundEffect			= false;
	float									fEngineTransY				= 100.0f;
	float									fEngineTransZ				= 260.0f;
	EngineSounds							m_cEngineSounds				= null;
	// car generic sounds
	CarSounds								m_cEnvSounds				= new CarSounds();
	public static final String				_LIGHTS_ON_OFF_SOUND		= "lights_on_off";
	boolean									m_bCameraInsideSound		= false;
	// if true then engine sound is not being played
	boolean									m_bNoEngineSound			= false;

	float									m_fLastUpdateStartTime		= 0;
	int										m_iCarIndex					= 0;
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
		// Null for any race that is not a RaceNet, so callers must check before using it.
		return (m_Race instanceof RaceNet) ? (RaceNet) m_Race : null;
	}

	private final Vector					m_vrPos						= new Vector(0,0,0);
	private final Vector					m_vrLinVel					= new Vector(0,0,0);
	private final Vector					m_vrAngVel					= new Vector(0,0,0);

	// Net related - prediction data
	// -------------------------------------------------------------------------------------------
	boolean									m_bNetInterpolation			= true;
	boolean									m_bLastODEStateStored		= false;

	// CAMERA RELATED
	// -------------------------------------------------------------------------------------------
	CarCamera								m_Camera					= null;
	boolean									m_bSpawning					= false;
	static float							_HALF_FADE_TIME				= 0.5f;
	static float							_WEAROUT_UPDATE_TIME		= 1.0f;
	static float							_TEMPERATURE_UPDATE_TIME	= 0.1f;

	boolean									m_bPaused					= false;

	// Replay
	// -------------------------------------------------------------------------------------------
	boolean									m_bPlayingReplay			= false;

	// CRASH NET SYNCHRONIZATION
	// -------------------------------------------------------------------------------------------
	boolean									m_bMustRespawn				= false;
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
	public int								m_nChangeGearFrame			= -1;
	static int								_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH = 10;

	// head simulation related
	public float							m_fHeadFrictionForceForwardBackward	= 1.0e10f;
	public float							m_fHeadFrictionForceLeftRight		= 100.0f;
	public float							m_fHeadStopCFMForwardBackward		= 0.5f;
	public float							m_fHeadStopCFMLeftRight				= 0.7f;

	Vector									m_vDriverHeadLocalShift				= null;
	boolean									m_bSimulateHeads					= true;
	boolean									m_bSimulateAntennas					= true;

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
	 * One entry per wheel, indices 0 to 3. Each quaternion starts as identity with w stored last.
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
	public float							m_fRotationInterpolationFactor		= 0.25f;
	public float							m_fSpeedInterpolationFactor			= 0.7f;
	Vector									m_vInterpolatedShift				= new Vector(0, 0, 0);
	Vector									m_vSpeedShift						= new Vector(0, 0, 0);
	float[]									m_afDestinationRotation				= new float[] { 0, 0, 0, 1 };

	// squared maximal interpolation distance
	float									m_fMaxInterpolationDistance2		= 400.0f * 400.0f;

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
	int										m_iTestSound						= 0;
	int										nTempPhisicsParams					= 0;
	int										m_iLastGear							= -1;
	float									m_fMonsterLastCollisionTime			= 0.0f;

	public CarInRace()
	{
		// A car taking part in a race is never in menu mode.
		m_bMenuMode = false;
	}

	Vector vPos = new Vector();
	Vector vNewPos = new Vector();
	Vector vCarForward = new Vector();
	int m_nCarIndex = -1;
	/**
	 * Static, so all cars share one counter. The first car to show on the map gets 1, the next 2,
	 * and so on. These numbers pick the HUD elements "ID_AI_1", "ID_AI_2", and so on.
	 */
	static int m_nFirstFree = 1;
	Vector m_vCarPosition = new Vector();

	// places and rotates this car's arrow on the HUD map of the human driver
	void UpdatePosOnGPS()
	{
		// Does nothing outside a net race or when there is no human driver whose HUD could show
		// the arrow.
		if (GetRaceNet() != null && GetRaceNet().GetHumanDriver() != null)
		{
			RaceNet cRace = GetRaceNet();
			HUD cHud = cRace.GetHumanDriver().GetHUD();

			if (null == cHud)
				return;

			// An index below 1 means none has been assigned yet. It is handed out once, on the
			// first call that gets this far. It stays taken even if the HUD has no matching arrow
			// element.
			if (m_nCarIndex < 1)
			{
				m_nCarIndex = m_nFirstFree;
				m_nFirstFree++;
			}

			UIButton cArrow = (UIButton) cHud.GetElem("ID_AI_" + m_nCarIndex);
			UIButton cPlayer = (UIButton) cHud.GetElem("ID_MAP_CAR");
			if (null == cArrow)
				return;

			cArrow.SetColor(1.0f, 0.0f, 0.0f);
			cArrow.Show();

			int m_nBody = ODE_BodyGetID(m_sCarMainBody);

			ODE_BodyGetPosition(m_nBody, m_vCarPosition);

			// World position to fraction of the level. For example, X 500 in a level 1000 wide
			// with margin scale 1 gives 0.5.
			vPos.fX = m_vCarPosition.fX / cHud.m_vLevelSize.fX / cHud.m_fMarginMapScale;
			vPos.fZ = m_vCarPosition.fZ / cHud.m_vLevelSize.fZ / cHud.m_fMarginMapScale;

			// relative to the human car's position on the map texture
			vPos.fX -= cHud.CarPosOnTexture().fX;
			vPos.fZ -= cHud.CarPosOnTexture().fZ;

			// Fraction to map widget units at the current zoom. X scales by the track width (fX)
			// and Z by its height (fY).
			vPos.fX *= cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom;
			vPos.fZ *= cHud.m_cMapTrack.GetSize().fY / cHud.m_fCurrentZoom;

			// Degrees to radians, negated so the arrow counter-rotates with the map.
			float m_fSin = (float) Math.sin(-(cHud.GetMapRot() * 3.1415f / 180.0f));
			float m_fCos = (float) Math.cos(-(cHud.GetMapRot() * 3.1415f / 180.0f));

			// Planar rotation. World Z ends up on the widget's Y axis.
			vNewPos.fX = vPos.fZ * m_fSin + vPos.fX * m_fCos;
			vNewPos.fY = vPos.fZ * m_fCos - vPos.fX * m_fSin;

			// arrows outside the map radius are clamped to its edge and hidden
			if (vNewPos.Len() > cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom / 4.0f)
			{
				// The radius is track width / zoom / 4. For example, width 256 at zoom 2 gives 32.
				vNewPos.Normalize();
				vNewPos.Mul(cHud.m_cMapTrack.GetSize().fX / cHud.m_fCurrentZoom / 4.0f);
				cArrow.SetTextureAlpha(0.0f);
			} else
				cArrow.SetTextureAlpha(1.0f);

			// Offsets are relative to the human car's marker, so the final position is in the same
			// space as that marker.
			vNewPos.fX += ((UIButton) cHud.GetElem("ID_MAP_CAR")).GetPos().fX;
			vNewPos.fY += ((UIButton) cHud.GetElem("ID_MAP_CAR")).GetPos().fY;

			cArrow.SetPos(vNewPos);

			float m_fAIAngle = 0.0f;

			GetForwardVector(vCarForward);
			// Flattened to the ground plane so pitch does not change the heading.
			vCarForward.fY = 0.0f;
			vCarForward.Normalize();

			// acos only yields 0..180 degrees, so the sign of X picks the half-turn. For example,
			// forward (0,0,1) gives 180, (1,0,0) gives 270, and (-1,0,0) gives 450.
			if (vCarForward.fX < 0.0f)
			{
				m_fAIAngle = 360.0f - (  Tools.acos(vCarForward.fZ) ) * 180.0f / 3.1415927f
						+ 180.0f;
			} else
			{
				m_fAIAngle = ( Tools.acos(vCarForward.fZ)) * 180.0f / 3.1415927f + 180.0f;
			}

			float fMapRot = cHud.GetMapRot();

			cArrow.SetRotation(-m_fAIAngle + fMapRot);
		}
		return;
	}

	public void OnCreate()
	{
		super.OnCreate();
		ActivateOnModuleGridIndependent();
		m_cEngineSounds = (EngineSounds) CreateObject("EngineSounds");
		GameObject.CrashLogInfo("CarInRace.OnCreate(), time " + GetTime());
	}

	// ------------------------------------------------------------------

	public void CreateSoundTester()
	{
		if (m_cSoundTester == null)
		{
			m_cSoundTester = (MeshObject) CreateObject("MeshObject");
			// Looping 3D sound. The null check above creates the tester only once per car.
			m_iTestSound = m_cSoundTester.PlaySound3D("click.wav", true);
			m_cSoundTester.ActivateOnModule();
			m_cSoundTester.ClearFlag(1);
			m_cSoundTester.SetPosition(GetPositionVectorVolatile());
			GameObject.SetSoundPosition(m_iTestSound, GetPositionVectorVolatile());

		}
	}

	// ------------------------------------------------------------------
	static int nHackSplitScreenControls = 0;

	/**
	 * -1 means not looked up yet. A found ID is cached, so the element name is resolved only once.
	 */
	int m_nDriverSeatDummyID = -1;

	public void GetDriverSeatDummyPos(Vector vPos)
	{
		if (m_nDriverSeatDummyID == -1)
			m_nDriverSeatDummyID = GetElementID(m_sDriverSeatDummy);
		// When the dummy is missing, vPos is left unchanged.
		if (m_nDriverSeatDummyID >= 0)
			GetElementPos(m_nDriverSeatDummyID, vPos);
	}

	/**
	 * vPos is left unchanged when there is no driver mesh or it has no "Head" element.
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
	 * Head position from the seat plus the stored shift, independent of the head's current
	 * animation. Does nothing until CreateAndAttachDriverMesh has set m_vDriverHeadLocalShift.
	 */
	public void GetDriverHeadFixedPos(Vector vPos)
	{
		if (m_cDriverMesh != null && m_vDriverHeadLocalShift != null && vPos != null)
		{
			GetDriverSeatDummyPos(vPos);
			vPos.Add(m_cDriverMesh.VectorLocalToWorld(m_vDriverHeadLocalShift));
		}
	}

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
		// m_Driver must be set. The cast to AIController is done only for AI drivers.
		if (m_Driver.m_DriverInfo.IsAI())
			((AIController) m_Driver.GetCar()).m_bPursuit = b;
	}

	private final Vector m_vrHeadPos = new Vector(0, 0, 0);

	private final Vector m_vrSeatPos = new Vector(0, 0, 0);

	void CreateAndAttachDriverMesh()
	{
		// Runs once. Later calls keep the existing mesh.
		if (m_cDriverMesh != null)
			return;
		m_cDriverMesh = (MeshObject) CreateObjectNoInit("MeshObject");
		// A car ID containing "bus", "but" or "bud" in any case gets the bus driver mesh.
		if (m_CarInfo.m_sID.toLowerCase().indexOf("bus") < 0
				&& m_CarInfo.m_sID.toLowerCase().indexOf("but") < 0
				&& m_CarInfo.m_sID.toLowerCase().indexOf("bud") < 0)
			m_cDriverMesh.MeshName = "Data\\CHARACTERS\\Driver.3da";
		else
			m_cDriverMesh.MeshName = "Data\\CHARACTERS\\Driver_bus.3da";
		// The mesh name must be set before InitObject, which is why the object was created without
		// init.
		m_cDriverMesh.InitObject();
		m_cDriverMesh.ActivateOnModule();
		m_cDriverMesh.ClearFlag(4353);
		int nAnim = m_cDriverMesh.GetAnimID("", "Left");
		m_iTurnLeftFirstFrame = m_cDriverMesh.GetFirstFrame(nAnim);
		// Frame count is last minus first. For example, first 10 and last 30 give 20, and a
		// single-frame animation gives 0.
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
		// Attached before reading head and seat positions, so both are taken with the mesh already
		// at the seat.
		AttachDriverMesh();

		GetDriverHeadPos(m_vrHeadPos);
		GetDriverSeatDummyPos(m_vrSeatPos);

		// head offset from the seat dummy, in the driver mesh's local space
		if (m_vDriverHeadLocalShift == null)
			m_vDriverHeadLocalShift = new Vector();
		m_vDriverHeadLocalShift.Set(m_vrHeadPos);
		m_vDriverHeadLocalShift.Sub(m_vrSeatPos);
		// Kept in mesh-local space so GetDriverHeadFixedPos can rotate it back with the mesh's
		// current orientation. If the mesh has no "Head" element, the head position is still the
		// zero vector.
		m_vDriverHeadLocalShift = m_cDriverMesh.VectorWorldToLocal(m_vDriverHeadLocalShift);

		CreateDriverODEHead(m_cDriverMesh);
	}

	void CreateAndAttachCoDriverMesh()
	{
	}

	/**
	 * Builds a sphere body of radius m_fODEHeadRadius as a child of the mesh. Skipped if a head
	 * already exists or head simulation is off.
	 */
	void CreateDriverODEHead(MeshObject cMesh)
	{
		if (m_cDriverODEHead != null)
			return;
		if (!m_bSimulateHeads)
			return;

		XRActorSimplePhysics cODEHead = null;
		cODEHead = (XRActorSimplePhysics) cMesh.CreateObjectNoInit("XRActorSimplePhysics");
		cODEHead.SetName(GetName() + "_" + "DriverHead");

		cODEHead.MeshName = "data\\interface\\wykrzyknik.3da";
		cODEHead.m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.SPHERE);
		cODEHead.m_vFixedSizes = new Vector(m_fODEHeadRadius, 0, 0);
		cODEHead.m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE);
		// Volume type, sizes and joint type must be set before InitObject.
		cODEHead.InitObject();
		cODEHead.ClearFlag(8);
		cODEHead.ODE_SetControlMode(0, 0);
		cODEHead.ActivateOnModule();

		CancelDriversDeathAnim();

		// align the physics head with the mesh's head element
		int iHeadElement = cMesh.GetElementID("Head");
		// Without a "Head" element the body keeps its default placement.
		if (iHeadElement >= 0)
			cODEHead.FromUpForwardPos(cMesh.GetElementUpVector(iHeadElement),
					cMesh.GetElementForwardVector(iHeadElement), cMesh.GetElementPos(iHeadElement));

		cODEHead.SetCollisionResponseOff();
		cODEHead.m_bWakeUpDisabled = false;
		cODEHead.EnablePhysicsImmediately();
		// No linear or angular damping on the head body. Its mass is 5.
		cODEHead.ODE_SetLinearAbsorber(0.0f);
		cODEHead.ODE_SetAngularAbsorber(0.0f);
		cODEHead.ODE_SetAutoDisableVels(0.0f, 0.0f, 0.0f);
		cODEHead.SetBodyMass(5.0f);

		cODEHead.EnableRendering(false);
		cODEHead.m_bRotationWhistleSoundEnabled = false;

		// Zero means no head joint yet, so a repeat call does not add a second joint.
		if (m_iDriverHeadJoint == 0)
			m_iDriverHeadJoint = TryToJointHead(cMesh, cODEHead);

		cODEHead.ODE_GeomSetCategoryBits(0, 4);

		// Assigned last, so the early return above only ever sees a fully set-up head.
		m_cDriverODEHead = cODEHead;
	}

}
