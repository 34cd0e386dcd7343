import java.util.ArrayList;

public class CarInRace extends CarReplayable implements EInputTarget
{

	//////////////////////////////////////////////////////////////////////////////

	EngineSounds m_cEngineSounds = null;		// pointer to instance of engine sounds

	boolean m_bCameraInsideSound = false;		// true / false if camera position is inside cabin
	boolean m_bNoEngineSound = false;			// engine sound turned off (engine black out)

	//////////////////////////////////////////////////////////////////////////////

	RaceDriver m_Driver = null;					// we need to  link driver to the car
	Race m_Race = null;							// link car to race

	//////////////////////////////////////////////////////////////////////////////

	MeshObject	m_cDriverMesh = null;			// pointer to the mesh of driver animation inside this car
	XRActorSimplePhysics m_cDriverODEHead = null;
	MeshObject	m_cCoDriverMesh = null;			// pointer to the mesh of co-driver animation inside this car
	XRActorSimplePhysics m_cCoDriverODEHead = null;
	int m_iCoDriverHeadJoint = 0;				// joint attaching the co-driver's physical head to the car

	// frame ranges of the co-driver's head animation in each direction
	public int m_iHeadLeftFirstFrame = 0;		public int m_iHeadLeftNumFrames = 0;
	public int m_iHeadRightFirstFrame = 0;		public int m_iHeadRightNumFrames = 0;
	public int m_iHeadForwardFirstFrame = 0;	public int m_iHeadForwardNumFrames = 0;
	public int m_iHeadBackwardFirstFrame = 0;	public int m_iHeadBackwardNumFrames = 0;

	boolean m_bCarFinishedTheRace = false;		// car finished the race, it takes no more damage

	//////////////////////////////////////////////////////////////////////////////

	// level of details of this car, set from the options menu
	int m_nCarDetails = 1;

	//////////////////////////////////////////////////////////////////////////////

	// turn on / off the collision among cars

	int m_iCollidingBitsCar = -1;
	int m_iCollidingBitsParts = -1;
	int m_iCollidingBitsDriver = -1;	// also has co-driver ODE head here too,
	boolean m_bCollidingBitsSet = false;

	private final Vector m_vrHeadUp = new Vector(0.0f, 0.0f, 0.0f);

	//////////////////////////////////////////////////////////////////////////////

	// animates the co-driver's head according to its physical head body

	void UpdateCoDriverAnim()
	{
		if (m_Driver != null)
		{
			// A dead driver freezes the co-driver's head too.
			if (m_Driver.m_bDead) return;
		}

		// the head joint can only be created once the physics exist, so we try it here
		if (m_iCoDriverHeadJoint == 0)
		{
			// Retried on every call until it returns non-zero, so the joint appears as soon as the
			// physics allow it.
			m_iCoDriverHeadJoint = TryToJointHead(m_cCoDriverMesh,m_cCoDriverODEHead);
		}

		// These checks must stay after the joint attempt, otherwise a head that has just been
		// jointed would wait one more frame.
		if (m_cCoDriverODEHead == null) return;		// we still cannot animate co-driver
		if (m_cCoDriverODEHead.m_iBody == 0) return;
		if (m_iCoDriverHeadJoint == 0) return;		// no head body attached, no head

    	// animate co-driver head

		m_cCoDriverODEHead.ODE_BodyGetUpVector(m_cCoDriverODEHead.m_iBody,m_vrHeadUp);

		// The head's up vector is projected onto the mesh's forward and left axes. The sign of
		// each value picks the animation direction, and its size scales into that direction's
		// frame range.
		float fForward = m_vrHeadUp.Dot(m_cCoDriverMesh.GetForwardVectorVolatile());
    	float fLeft = -m_vrHeadUp.Dot(m_cCoDriverMesh.GetLeftVectorVolatile());

		// our animations are prepared as from 0.0 to 1.0

		int nLeftFrame = 0;
		// A negative fLeft uses the left frames, otherwise the right frames. For example, fLeft =
		// -0.5 with 10 left frames starting at 20 gives frame (int)(0.5*10 + 20) = 25. A value of
		// 0 lands on the first right frame.
		if (fLeft < 0)
			nLeftFrame = (int)((-fLeft)*m_iHeadLeftNumFrames + m_iHeadLeftFirstFrame);
		else
			nLeftFrame = (int)((fLeft)*m_iHeadRightNumFrames + m_iHeadRightFirstFrame);

		// Sideways tilt drives the element of bone 4 and fore-aft tilt drives bone 5, so the two
		// axes animate independently.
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
		// Calling this twice would overwrite the stored originals with the already stripped bits,
		// so the flag makes it run once per restore.
		if (m_bCollidingBitsSet == true) return;

		// store colliding bits of every part of the car

		m_iCollidingBitsCar = ODE_GeomGetCollideBits(0);
		ODE_GeomSetCollideBits(0,-8);

		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			ICarPart part = (ICarPart) m_aInstalledParts.get(i);

			if (part instanceof CarPartMesh)
			{
				CarPartMesh cPart = (CarPartMesh) part;
        		if (cPart.m_ODEPart != null)
        		{
        			// All parts share one stored value, and the restore writes that same value
        			// back to every part.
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
			m_iCollidingBitsDriver = m_cCoDriverODEHead.ODE_GeomGetCollideBits(0);
			m_cCoDriverODEHead.ODE_GeomSetCollideBits(0,-8);
		}

		// Set only after every original value has been stored.
		m_bCollidingBitsSet = true;
	}

	// this resets original settings that car can again collide with other cars

	void SetupForCollisionAmongCars()
	{
		// Without a prior strip the fields still hold -1, so restoring is skipped.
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

		// Clearing the flag allows the next strip to store fresh originals.
		m_bCollidingBitsSet = false;
	}

	// sets the car up to race as a ghost without physical contact
	void SetupForRaceAsGhost()
	{
		// The friction fields must be assigned before the two Set...Params calls below, which
		// apply them.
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

	@Override
  	public void TakeDamageAtPos(Vector vPos, float fDamage)
  	{
  	    // A car that has finished takes no damage and therefore can never blow.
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
  		// The old value must be read before the update, because the difference is the share added
  		// by this hit alone.
  		m_fActualEngineGroupDamage = GetRepairGroupDamage("engine");
  	   	float fNewEngineGroupDamage = m_fActualEngineGroupDamage - fOldEngineGroupDamage;

  	   	// Both conditions must hold. For example, prior 0.5 and now 0.75 gives a new 0.25, which
  	   	// is at least 0.2 while 0.5 is above 0.4, so the car blows. A prior of 0.3 never blows,
  	   	// however large the hit. The first hit never blows either, since the stored damage starts
  	   	// at 0. Replays are excluded.
  	   	if (bNetIsOwner && (fNewEngineGroupDamage >= ENGINE_GROUP_NEW_DAMAGE_TO_BLOW_THRESHOLD && fOldEngineGroupDamage > ENGINE_GROUP_PRIOR_DAMAGE_TO_BLOW_THRESHOLD) && (m_iInputMode != CarReplayable._PLAYING))
  		{
      		BlowCar();
  		}
  	}

  	float m_fBlowCarForceUp = 300000000.0f;
  	private final Vector m_vrForce = new Vector();

  	// car will blow up

  	public void BlowCar()
  	{
  		Explode();

  		// BlowCar expects m_cDriverMesh and m_Driver to be non-null.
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
            // The blow is written as a replay frame only while recording.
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
  		ArrayList    vParts = new ArrayList();

  		for (int i = 0; i < m_aInstalledParts.size(); i++)
  		{
  			String sGroup = ((ICarPart)m_aInstalledParts.get(i)).GetRepairGroup();
  			// Parts without a repair group are never counted. Group names match exactly, case
  			// included.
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
    	// Every part weighs 1. For example, installed parts at 0.2 and 0.4 plus one detached part
    	// give (0.2 + 0.4 + 1.0) / 3 = 0.533.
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

    	// A group with no parts reads as undamaged instead of dividing by zero.
    	if (iWeightSum == 0) return 0.0f;

    	return fWeightedAverage / (float)iWeightSum;
    }

  	// when these groups are being used for HUD messages

  	private int HUDCarDamageGroup(String sRepairGroup)
  	{
  		// Unknown or null groups give -1. No group maps to index 3.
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
  		// Keep this order: wear-out runs before the modifiers are applied, and the HUD and last
  		// distance are updated afterwards.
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

  		// Returns null for non-human drivers and when no HUD is found, so callers must check.
  		if ((GetDriver() instanceof HumanRaceDriver) == false) return cHUD;

  		HumanRaceDriver cDriver = (HumanRaceDriver)GetDriver();
  		if (cDriver != null)
  		{
            cHUD = cDriver.GetHUD();
  		}

  		// The tracer's HUD is used only outside network races and only when the driver has none.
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
  	}

  	//////////////////////////////////////////////////////////////////////////////

  	public void SetAlwaysOnTop(boolean bOnTop)
  	{
  		// AI cars outside network races and replays are never on top

  		if ((GetRace() instanceof RaceNet) == false && !IsPlayingReplay())
  		{
  			// GetDriver() must be non-null here.
  			if (GetDriver().GetDriverInfo().IsAI())
  			{
  				bOnTop = false;
  			}
  		}

  		// Driver and co-driver meshes follow the car's final value, including the forced false.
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

  		// Contact is ignored for each of these six values on both heads.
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
  			// The car and all its meshes always get the same flag 8 state.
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
  			// Heads have flag 8 cleared whatever the camera.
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
  		// This loop reads m_bCameraInsideFX, so it must stay after that assignment.
  		for (int i = 0; i < m_aGlass.size(); i++)
  		{
  			Glass cGlass = (Glass)m_aGlass.get(i);
  			if (cGlass != null)
  			{
  				for (lod = 0; lod < cGlass.m_nMatLODsLoaded; lod++)
  				{
  					CarMatChangeData matData = cGlass.m_aMatChange[lod];
  					MeshObject cMesh = cGlass.m_Mesh;
  					// Glass without its own mesh changes the car's material.
  					if (cMesh == null) cMesh = this;

  					// Glass in any other state keeps its material.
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
  		if (m_bGhost || m_bGhostNet) return;

  		// cars not owned here are shown without lights at this detail level
  		if (!bNetIsOwner && m_nCarDetails == 1)
  		{
  			// Non-owned cars at detail level 1 always have their lights forced off.
  			bEnable = false;
  		}

  		// call version from parent class and enable road lights now

  		boolean bChanged = false;
  		// The comparison must happen before the parent call, because afterwards the state already
  		// equals bEnable and no change would be sent.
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
  		// Same rule as the road lights: the change is detected before the parent call, and only
  		// the owner sends it.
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
    	float fAverageSlideSpeed = 0.0f;
    	int iCount = 0;

    	// Assumes at least four physics wheels. Only grounded wheels count, and with none grounded
    	// the result is 0. For example, slides of 2 and -4 on two grounded wheels average to 3.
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
    	float fAverageSlideSpeed = 0.0f;
    	int iCount = 0;

    	for (int wheel = 0; wheel < 2; wheel++)
    	{
    		if (!m_aPhysicsWheels[wheel].m_bWheelOnGround) continue;

			// Sideways slide weighs 0.8 and along slide 0.2. For example, perp 1 and along 2 give
			// 0.8 + 0.4 = 1.2 per wheel before averaging.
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
    	if (m_Driver.IsEngineOutOfOrder()) return;		// already set

    	// don't do on replays!
    	if (IsPlayingReplay()) return;

    	// If this car blew up or has finished the race, then we don't do anything

    	if (m_Driver.m_bDead) return;
    	if (m_Driver.m_bFinishedRace) return;
    }

    public void DelayedEngineOutOfOrder()
    {
    	if (m_Driver.m_bDead) return;
    	if (m_Driver.m_bFinishedRace) return;

    	m_Race.DriverCarEngineOutOfOrder(m_Driver);
    }

    void TurnOffEngine()
    {
    	if (m_Engine == null) return;		// engine not initialized

    	if (m_Engine.IsTurnedOff() == false)
    	{
    		// Uses the same replay frame type as TurnOnEngine, with 0.0 for off and 1.0 for on.
    		if (m_iInputMode == CarReplayable._RECORDING) AddReplayFrame((byte) 17,0.0f,0.0f,m_iReplayFrame);

    		// Engine sound is silenced together with the engine. Only TurnOnEngine clears this
    		// flag, and only when the engine is not out of order.
    		m_bNoEngineSound = true;
        	m_Engine.TurnOff();
        }
    }

    // mainly for Accelerate() func.

    void TurnOnEngine()
    {
    	// A dead driver's engine can never be restarted.
    	if (m_Driver.m_bDead) return;
    	if (m_Engine == null) return;		// engine not initialized

    	if (m_Engine.IsTurnedOff())
    	{
    		if (m_iInputMode == CarReplayable._RECORDING) AddReplayFrame((byte) 17,1.0f,0.0f,m_iReplayFrame);

    		m_Engine.TurnOn(m_Driver.IsEngineOutOfOrder(),this);

    		// engine sound comes back only if the engine is not out of order

    		if (m_Driver.IsEngineOutOfOrder() == false) m_bNoEngineSound = false;
    	}
    }

    public void Accelerate (float fValue, boolean bCombined)
  	{
  		// The parent's acceleration always runs. Only the engine restart depends on the engine and
  		// driver existing.
  		super.Accelerate(fValue,bCombined);

   		if (m_Engine == null) return;		// engine not initialized
    	if (m_Driver == null) return;		// driver not initialized

  		// the engine is turned on again by pressing the gas pedal

  		TurnOnEngine();
  	}

    //////////////////////////////////////////////////////////////////////////////

}
