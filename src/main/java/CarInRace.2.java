public class CarInRace extends CarReplayable implements EInputTarget
{

	EngineSounds m_cEngineSounds = null;	
	CarSounds    m_cEnvSounds = new CarSounds();	

	boolean               m_bNoEngineSound             = false;
	RaceDriver            m_Driver                     = null;
	Race                  m_Race                       = null;
	CarCamera             m_Camera                     = null;

	MeshObject            m_cDriverMesh				   = null;
	MeshObject            m_cCoDriverMesh			   = null;

	XRActorSimplePhysics  m_cCoDriverODEHead           = null;
	int                   m_iCoDriverHeadJoint         = 0;
	public float          m_fHeadFrictionForceForwardBackward = 10000000000.0f;
	public float          m_fHeadFrictionForceLeftRight = 100.0f;
	public float          m_fHeadStopCFMForwardBackward = 0.5f;
	public float          m_fHeadStopCFMLeftRight       = 0.7f;
	boolean				  m_bSimulateHeads				= true;
	boolean				  m_bSimulateAntennas			= true;
	float                 m_fODEHeadRadius             = 10.0f;

	CarPhysicsInfo		  m_cCarPhysicsInfo				= null;

	boolean               m_bNoDriversMeshes           = false;

	/**
	 * This does nothing if a head already exists or heads are not simulated. The head is stored
	 * only after it is fully set up.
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

		// Without a Head element the head body keeps its initial pose, and TryToJointHead then
		// returns 0.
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

		// A joint is made only while the stored id is 0. A head object created later would not get
		// a second joint.
		if (m_iCoDriverHeadJoint == 0)
			m_iCoDriverHeadJoint = TryToJointHead( cMesh, cODEHead ); 

		cODEHead.ODE_GeomSetCategoryBits( 0, 4 );

		m_cCoDriverODEHead = cODEHead;
	}

	/**
	 * Returns 0 when there is no head object or the mesh has no Head element. Callers treat 0 as
	 * "no joint".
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

		float[] afRotation33 = new float[9];

		// The rotation is filled row by row in the order left, up, forward, taken from the car
		// body, so the head starts aligned with the car.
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
		// The sphere's centre sits one radius above the Head element along the car's up vector.
		// With the default radius of 10 that is 10 units up, while the joint anchor stays at the
		// element itself, so the head swings about a pivot below it.
		cODEHead.ODE_BodySetPosition( cODEHead.m_iBody, vPos.AddStatic( cMesh.GetUpVectorVolatile().MulStatic(  cODEHead.ODE_GeomSphereGetRadius( cODEHead.m_iGeom ) ) ) );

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
		// The first axis is the car's forward vector, so tilting the head sideways turns about it.
		// That is why it takes the left-right friction and stop CFM. The second axis (the left
		// vector, ids from 256) takes the forward-backward values.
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

	int  m_nCarDetails = 1;
	
	public void InitCar(Race cRace, RaceDriver cDriver, CarInfo cCarInfo)
	{
		// The profile ids are static and shared by every car, so they are registered only by the
		// first car to initialise.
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

		UpdateCarDetails(  );


		TrackModule cMod = (TrackModule) GetModule();
		if (cMod.IsNetModule())
		{
			m_bSimulateAntennas = (this.GetBestLOD()==0);
		}
        else
			m_bSimulateAntennas = true;
		// A dedicated server never simulates antennas or heads, whatever the LOD checks above
		// decided.
		if (GameObject.IsDedicatedServer())
			m_bSimulateAntennas = m_bSimulateHeads = false;

		ProfileBegin( nP1 );
		super.InitCar(cRace ,cDriver, cCarInfo);
		fP1 = ProfileEnd( nP1 );


		ProfileBegin( nP2 );
		SetEngineSound( cCarInfo.m_sCarSoundSet, !bNetIsOwner );

		m_cEnvSounds.SetCar(this);


		SetReplayManager(cMod.GetReplayManager());

		fP2 = ProfileEnd( nP2 );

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

		boolean bHide = (this.GetBestLOD()!=0);
		HideElementsByMask( bHide, "_Brake" );
		HideElementsByMask( bHide, "_SteerShaft" );
		HideElementsByMask( bHide, "_Suspense" );
		HideElementsByMask( bHide, "Axle" );
		HideElementsByMask( bHide, "ShockAbsorber" );
		HideElementsByMask( bHide, "Spring" );

		ProfileBegin( nP3 );
		if ( m_Driver.HasCamera() )
		{	
			m_Camera     = (CarCamera)CreateObject("CarCamera");
			m_Camera.SetObserved(this);

			if (bNetIsOwner)
			{
				m_Driver.SetupView(m_Camera);
				m_Camera.SetCamera(RallyGame.ms_CurrentPlayer.m_iDefaultCamera,false);
			}

			// If the driver is both owner and AI, this runs last and camera 0 replaces the
			// player's default camera.
			if ((m_Driver.GetDriverInfo()!=null) && (m_Driver.GetDriverInfo().IsAI() ))
			{
				m_Driver.SetupView(m_Camera);
				m_Camera.SetCamera(0,false);
			}



		}
		fP3 = ProfileEnd( nP3 );

		ProfileBegin( nP4 );

		if ( bNetIsOwner )
		{
			m_Driver.CreateController();
			if (!m_bGhost && !m_bGhostNet)
				GetModule().SkyExcludeFromRaytrace(this);
		}
		    

		Start();


		CreateRaceTracer();

		fP4 = ProfileEnd( nP4 );

		ProfileBegin( nP5 );

		if ( m_Module.IsNetModule() )
		{
			NetSetCarPosition();
		}
		else
		{
		   if (!(GetDriver() instanceof GhostRaceDriver))
			{
				// Start positions count from 1, so split-screen slot 0 takes position 1.
				SetCarStartPosition( m_Driver.m_nSplitScreenPos + 1 );
			}
		}

		// The weight is clamped to 900..1600. For example, 2000 becomes 1600 and 700 becomes 900.
		float fWeight = cCarInfo.m_nWeight;
		fWeight *= (float)1.0;
		if (fWeight>1600.0f)
			fWeight = 1600.0f;
		if (fWeight<900.0f)
			fWeight = 900.0f;

		SetWeight(fWeight);
		SetMassSqueezeFactorZ(cCarInfo.m_fInertiaTensorMod);

		
		GameObject.CrashLogInfo("[CarInRace.InitCar] finished bNetIsOwner="+bNetIsOwner+", time"+GetTime());
		SendObjectInitialized();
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


		// Only non-owned cars in role 4 keep a CarPhysicsInfo. Owners outside role 4 send their
		// physics parameters to the server every 2.5 seconds instead.
		if ((Role == 4)&&(!bNetIsOwner))
		{
			m_cCarPhysicsInfo = new CarPhysicsInfo( this );
		}

		if ((Role != 4)&&(bNetIsOwner ))
		{
		    CallMethodEvery( "MsgSendServerPhysicsParams", 2.5f );
		}


		// This runs again at the end so SetBestLOD also reaches whatever m_aCarMeshes holds once
		// setup is done.
		UpdateCarDetails(  );

		if( !m_bGhost && !m_bGhostNet && (GetDriver().GetRace().m_Weather)!=null && (!GetDriver().GetRace().m_Weather.IsNight() ))
			SetFlag( 256 );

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

	void SendObjectInitialized()
	{
		// ObjectInitialized reaches the race 1 second after InitCar returns, not during it.
		CallMethodIn( "DelayedSendObjectInitialized", 1.0f );
	}

	void DelayedSendObjectInitialized()
	{		
		m_Race.ObjectInitialized( this );
	}

	public String m_sEngineSoundSet=null;
	public void SetEngineSound( String sEngine, boolean bSimple )
	{
		// Until an engine sound object exists, the sound set name is not stored either.
		if (m_cEngineSounds==null)
			return;

		m_sEngineSoundSet = new String(sEngine);
		m_cEngineSounds.SetCar(m_sEngineSoundSet, this);
	}

	public void SetEngineSoundVolume( float fVolume )
	{
		// This requires m_cEngineSounds to be non-null.
		m_cEngineSounds.SetEngineVolume( fVolume );

	}

	float m_fLastLoad = 0.0f;
	float m_fLoadInterpolateSpeedUp = 0.1f;
	float m_fLoadInterpolateSpeedDown = 0.05f;

	float GetLoad()
	{
		// only the owner computes the load
		if (!bNetIsOwner)
			return (float)1.0;

		if (m_Gearbox.GetGear()==WV_GearboxAndClutch._NEUTRAL_GEAR)
	    {
			float fAccelerationLoad = 0;	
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

		// Inputs below 0.7 count as no throttle. Turbo rises by at most 0.5 per call and falls by
		// at most 0.1. From rest at full throttle it reaches 1 in two calls, and after release it
		// drops back to 0 in ten.
		if (fAcceleration<0.7f)
			fAcceleration = 0.0f;

		m_fLastTurbo = Interpolate( fAcceleration, m_fLastTurbo, m_fTurboInterpolateSpeedUp, m_fTurboInterpolateSpeedDown );
		return m_fLastTurbo;
	}



	/**
	 * Moves fLastValue toward fValue by at most speedUp when rising or speedDown when falling,
	 * then clamps the result to 0..1. For example, with value 1, last 0.3 and speedUp 0.1 the
	 * result is 0.4.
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


	void NetSetCarPosition()
	{
		GameObject.CrashLogInfo("[CarInRace.NetSetCarPosition]\n");

		// A negative start position only logs an error, and the car is not placed.
		if( ( m_CarInfo.m_nStartPosition > -1 ) )
		{

			if ( (GetRace()!= null) && (GetRace().m_cRaceInfo != null) && (GetRace().m_cRaceInfo.m_cServerSettings != null)
				&& (GetRace().m_cRaceInfo.m_cServerSettings.IsGhostMode()) )
				SetCarStartPosition( 1 );
			else 
				SetCarStartPosition( m_CarInfo.m_nStartPosition );

			// Non-owned cars are frozen in place and visibility flag 16 is cleared.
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

	void UpdateCarDetails(  )
	{		
		m_nCarDetails = RallyGame.ms_CurrentPlayer.GetSettings(  ((TrackModule)(GetModule())).IsNetModule()  ).nCarQuality;

		switch(m_nCarDetails)
		{
			// With quality 0, SetBestLOD(0) runs on both branches. Only the LOD coefficient
			// depends on whether this is an owned non-ghost car.
			case 0:
			if( (!m_bGhost) && bNetIsOwner )
				SetLODCoeff( 0.2f );
			else
				SetLODCoeff( 0.1f );
				SetBestLOD( 0 );
			break;

			case 1:
				SetLODCoeff( 0.2f );
				SetBestLOD( 0 ); 
			break;

			// Quality 2, or any other value, leaves the LOD settings as they are.
			case 2:
			break;
		}
	}

	/**
	 * Passes the best LOD on to every mesh in m_aCarMeshes as well as the car itself.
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

}
