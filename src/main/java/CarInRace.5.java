import java.util.ArrayList;

public class CarInRace extends CarReplayable
	implements EInputTarget
{
	EngineSounds m_cEngineSounds = null;
	CarSounds 		 m_cEnvSounds = new CarSounds();
	Race      		m_Race = null;

	static float _WEAROUT_UPDATE_TIME    = 1.0f; // [s] Czêstotliwo¶æ wywo³ywania uaktualnienia zu¿ycia czê¶ci
	static float _TEMPERATURE_UPDATE_TIME = .1f; // [s] Czêstotliwo¶æ uaktualnienia temperatury silnika
	
	boolean m_bPaused = false;

	MeshObject m_cSoundTester = null;
	int        m_iTestSound   = 0;
	
    private final Vector m_vrPozycjaLidera = new Vector(0.0f,0.0f,0.0f);   
	private final Vector m_vrOdl1 = new Vector(0.0f,0.0f,0.0f);
	private final Vector m_vrOdl2 = new Vector(0.0f,0.0f,0.0f);
	
	private final Vector m_vrCarRight = new Vector(0.0f,0.0f,0.0f);
	private final Vector m_vrCarAt = new Vector(0.0f,0.0f,0.0f);
	
	private final Vector vPozycja2 = new Vector(0.0f,0.0f,0.0f);
	
	void PositionCar(int nPosition)
	{
		// Cars for which the tracer reports state 5 keep their current placement and are not
		// repositioned.
		if (GetCarTracer().Is(5))
			return;
		int nDrivers = GetRace().GetDriversCount();
		m_fPoints = 0.0f;
		int nOwnerCarId = GetNetId();
		int nPos = 1;
		
		ArrayList aIdSamochodow = new ArrayList();
		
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
		
		ODE_BodyGetLeftVector(iBody, m_vrCarRight);
		// The vertical component is zeroed before normalizing, so the side offset stays horizontal
		// even when the body is tilted.
		m_vrCarRight.fY = 0.0f;
		m_vrCarRight.Normalize();

		ODE_BodyGetForwardVector(iBody, m_vrCarAt);
		m_vrCarAt.fY = 0.0f;
		m_vrCarAt.Normalize();
		
		boolean bGhostMode = false;
		TrackModule cMod = (TrackModule)GetModule();
		if (cMod.IsNetModule() && GetRace().m_cRaceInfo.m_cServerSettings.IsGhostMode())
		{
			bGhostMode = true;
			nPos = 1;
		}		
		
		// Slot 1 is 300 units along the negated left vector from the leader and slot 2 is 300
		// units along it. Slots 3 and 4 use the same offsets around the second car. All slots are
		// raised 10 units. A slot above 4 matches no branch, so that car is not moved.
		if (nPos == 1)
		{
			if (!bGhostMode)
				m_vrCarRight.Mul(-300.0f);
			m_vrPozycjaLidera.Add(m_vrCarRight);
			m_vrPozycjaLidera.fY += 10.0f;
			
			vPozycja2.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();
			
			SetPosition(m_vrPozycjaLidera);
			
			// The last position is set to the spawn point so the next frame does not see a jump
			// from the old location.
			m_vLastCarPos.Set(m_vrPozycjaLidera);
			
			SendPartsState(true);
		}

		if (nPos == 2)
		{
			m_vrCarRight.Mul(300.0f);
			m_vrPozycjaLidera.Add(m_vrCarRight);
			m_vrPozycjaLidera.fY += 10.0f;
			
			vPozycja2.fY += GetRace().GetDriver(nPos - 1).GetCar().GetSuspensionHeight();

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

	void Pause()
	{
		m_bPaused = true;
		DisableCallMethod("UpdatePartsWearOut");
		DisableCallMethod("UpdateTemperatureOnHUD");
	}
	/**
	 * This restarts both timed updates stopped by Pause, at 1 s for wear and 0.1 s for the HUD
	 * temperature.
	 */
	void UnPause() 
	{ 
		m_bPaused = false;		
		CallMethodEvery("UpdatePartsWearOut"    , _WEAROUT_UPDATE_TIME);
		CallMethodEvery("UpdateTemperatureOnHUD", _TEMPERATURE_UPDATE_TIME);
	}

	protected static Vector sm_vCarUp     = new Vector();
	protected static Vector sm_vWheelPos  = new Vector();
		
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
			// The probe point is the wheel centre moved one radius against the car's up vector,
			// which gives the contact point on the ground.
			sm_vWheelPos.Set(sm_vCarUp);
			sm_vWheelPos.Mul(-m_aWheels[i].GetRadius());
			sm_vWheelPos.Add(m_aWheels[i].GetPosition());

			int iSurfaceID = -1;
			// A stored contact id of 0 counts as no ODE contact, and -1 is passed to the surface
			// lookup in that case.
			if (m_aPhysicsWheels[i].m_iLastODEContactSurfaceID != 0)
				iSurfaceID = m_aPhysicsWheels[i].m_iLastODEContactSurfaceID;
				
			m_aPhysicsWheels[i].m_iWheelSurface = trackModule.GetSurfaceType(sm_vWheelPos, iSurfaceID);
		}
	}



	float m_fLastFrameTime = -1.0f;
	
	void OnFrame()
	{
		super.OnFrame();

		//dzwiêki silnika
		float fNow = ODE_GetCurrentTime();
		// -1 marks the first frame, so the first sound update gets an interval of 0 instead of the
		// whole time since start.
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
		
		if (GetModule().IsTimerFreezed())
		{
			m_cEnvSounds.TurnSoundsOff();
			if (m_nHornSoundID != 0)
				StopSound(m_nHornSoundID);			
		}
		else
		{
			// The horn is restarted every frame while the timer runs, so it resumes after a frozen
			// period.
			if (m_nHornSoundID != 0)
				StartSound(m_nHornSoundID);
		}

		if (m_aPhysicsWheels == null)
			return;

		if (IsPlayingReplay())
			return;

		// Only the owning machine drives the force-feedback device for this car.
		if (bNetIsOwner)
		{
			UpdateFFB();		}

		
		//test dzwiêków
		if (m_cSoundTester != null)
		{
			Vector pos = GetPosition();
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

	float m_fFFBWheelForce = 0.0f;

	static int _FFB_SURFACE_TYPE_SMOOTH = 0;
	static int _FFB_SURFACE_TYPE_DIRT = 1;
	static int _FFB_SURFACE_TYPE_BUMP = 2;
	static int _FFB_SURFACE_TYPE_WOOD = 3;

	static float _MIN_SLIP_TO_FFB_SLIP_EFFECT = 0.5f;

	void UpdateFFB()
	{
		// Force feedback is computed only while analog steering input is active.
		if (!IsTurningLeftAnalog() && !IsTurningRightAnalog())
			return;
			
		float fAvgLatSlipCoeff = 0.0f;
		int iWheelsOnGround = 0;
		float fSlide = GetAvgFWDWheelSlideSpeed();
		int iSurface = _FFB_SURFACE_TYPE_SMOOTH;
		// Wood wins if either front wheel is on surface 3. Smooth needs both front wheels on
		// tarmac or both on ice. Surface ids 11 and 13 on either wheel give bumps, and anything
		// else counts as dirt.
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
				
				// The acceleration is the velocity change since the previous call, not divided by
				// elapsed time. The stored speed is updated before the threshold test, so skipped
				// wheels still keep a current history.
				m_vrAcc.Set(m_vrWheelLinVel);
				m_vrAcc.Sub(m_avFFBWheelLastSpeed[wheel]);
				m_avFFBWheelLastSpeed[wheel].Set(m_vrWheelLinVel);
				
				// rzutuj przyspieszenie na wektor z boku samochodu
				float fSideCollStrength = m_vrAcc.Dot(GetLeftVectorVolatile());
				
				// If the side impact is below the threshold, the frontal check for that wheel is
				// skipped too. The side value keeps its sign, while the frontal value is absolute.
				// For example, a side change of 400 adds 0.5e-3 * 400 = 0.2.
				if (Math.abs(fSideCollStrength) < m_fMinAccToCollisionEffect)
				{
					// przyspieszenie pomiêdzy kolami nie wiêksze ni¿ x m/s^2 - efekt zderzenia ignorujemy
					continue;
				}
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
				
				float fLinVel = m_vrWheelLinVel.Len();
				
				m_vrWheelLinVel.Normalize();
				
				Vector vWheelDir = m_aPhysicsWheels[0].m_vWheelDir;
				float fCrossY = vWheelDir.CrossStatic(m_vrWheelLinVel).fY;
				
				float fDot = vWheelDir.Dot(m_vrWheelLinVel);
				if (fDot < 0.0f)
					fDot = -fDot;
				
				// The turning force grows as the travel direction departs from the wheel
				// direction. For example, fDot 0.9 at speed 100 gives 0.1 * (100 * 0.036 * 0.13) =
				// 0.0468, before scaling by the lateral friction squared.
				float fTurn = 1.0f - fDot;
				fTurn *= m_fFFBWheelForceTurnCoeff * (fLinVel * 0.036f * m_fFFBWheelForceTurnSpeedCoeff);
				
				if (fCrossY > 0.0f)
					fTurn = -fTurn;
				
				// GetTyreType() - typ opony
				// m_iWheelSurface - nawierzchnia
				// m_fFrictionModifier - modyfikator przyczepno¶ci
				int iWheelTyreType = m_aPhysicsWheels[wheel].GetTyreType();
				SurfaceDescription.GetTiresSlideSurfaceCoeffLong(m_aPhysicsWheels[wheel].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
				float fFrictionLat =
				SurfaceDescription.GetTiresSlideSurfaceCoeffLat(m_aPhysicsWheels[wheel].m_iWheelSurface, iWheelTyreType, m_fFrictionModifier, m_bPhysicsArcade);
				
				fTurn *= fFrictionLat * fFrictionLat;
				
				m_fFFBWheelForce += fTurn;
				fAvgLatSlipCoeff += fFrictionLat;
				
				iWheelsOnGround++;
			}
		}
		
		// The total is clamped to the range -1 to 1.
		if (Math.abs(m_fFFBWheelForce) > 1.0f)
			m_fFFBWheelForce = Tools.sign(m_fFFBWheelForce);
		
		// With no front wheel on the ground the average stays 0, so the turning force is dropped.
		if (iWheelsOnGround > 0)
			fAvgLatSlipCoeff /= iWheelsOnGround;
		
		// The turning and slide effects exclude each other. Low lateral grip keeps only the slide,
		// and higher grip keeps only the turning force.
		if (fAvgLatSlipCoeff <= _MIN_SLIP_TO_FFB_SLIP_EFFECT)
			m_fFFBWheelForce = 0.0f;
		else
		{
			fSlide = 0.0f;
		}
		
		boolean bAirborne = (!m_aPhysicsWheels[0].m_bWheelOnGround && !m_aPhysicsWheels[1].m_bWheelOnGround);
		
		int iDeviceNum = GetDeviceWithTurningNum();
		// Keyboard steering gets no effect, and the turning force is sent negated.
		if (iDeviceNum != InputAction._INPUT_DEVICE_KEYBOARD)
		{
			FFB_SetEffectParams(iDeviceNum, GetCurrentSpeedKMH(), fSlide, fFFBSideCollision, fFFBFrontalCollision, -m_fFFBWheelForce, iSurface, bAirborne);
		}
	}
	
	void PlayFrontalCollision(float fStrength) {
		// The strength goes to device 0 in the same parameter slot that UpdateFFB uses for the
		// turning force.
		FFB_SetEffectParams(0, 0.0f, 0.0f, 0.0f, 0.0f, fStrength, 0, false);
	}
	
	//---------------------------------------------------------------------------------
	// Replication
	//---------------------------------------------------------------------------------

	static int sm_nODEState = -1;

	public static boolean IsReplicated()
	{
		return true;
	}

	public static void ReplicationInit()
	{
		sm_nODEState = GameObject.NewReplicationSet("nativeODEState");
		GameObject.SetNetPriority(1.0f);
	}

	// konfiguracja

	boolean bSendClientInitInfoOnRequest = true;

	/**
	 * These ids are what OnMessage switches on, so each must stay unique and match on both sender
	 * and receiver.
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
	
	public void OnReplicateServer()
	{
		if (bNetInit)
		{
			// When bNetInit is set, the server first sends the car-driver association. Init info
			// is pushed here only for cars it does not own, and only when it is not sent on
			// request.
			MsgSendClientAssociateCarWithDriver();
			if (!bNetIsOwner && !bSendClientInitInfoOnRequest)
				SendClientInitInfo();
		}

		// Physics state is replicated only by the side that owns the car. The server sends it for
		// cars it does not own, and clients send it for their own cars.
		if (!bNetIsOwner && ODE_IsPhysicsEnabled())
			Replicate(sm_nODEState);
	}

	public void OnReplicateClient()
	{
		if (bNetIsOwner && ODE_IsPhysicsEnabled())
		  Replicate(sm_nODEState);
	}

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
}
