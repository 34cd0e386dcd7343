/*
 * Models one race driver, tying together its car, controller, per-body-part health, score and the
 * HUD it feeds. Setup runs through InitDriver; on a receiving peer, ClientRaceReplicated calls it
 * once the race object has arrived, after which OnFrame reads the car's tracer to update progress,
 * drift or speed scores and HUD text. Collision damage enters through TakeDamage(float), is split
 * into hits on random body parts, and changes steering, acceleration and motion blur; it may end
 * in DriverDead and a delayed notice to the race. Network messages carry the driver info and
 * finish time between roles, and SGSaveChunk/SGLoadChunk store health and death flags in save
 * games. Several progress and HUD fields are static, so every RaceDriver instance shares them.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public class RaceDriver extends	Spectator implements ISaveGame
{
  CarInRace						m_Car		= null;	// the car
	CarController				m_Controller= null;	// car controller

	DriverInfo         m_DriverInfo= null; // driver data
        
        DriverInfo GetDriverInfo() {return m_DriverInfo;}

        /**
         * Stays -1 until SetOwnerClient assigns a client id.
         */
        public int m_nOwnerClient = -1; // ID of the client who owns this car

        public void SetOwnerClient(int nId)
        {
          m_nOwnerClient = nId;
        }

	int m_nSplitScreenPos = 0; // used for split screen
	/**
	 * -1 until SetPlace stores a finishing place; SGUpdate puts it back to -1 after a save-game
	 * load.
	 */
	int m_nResultPlace	= -1;
	/**
	 * Banked score; m_fTmpScore holds the points of the slide in progress until OnFrame banks them
	 * after a short pause in sliding, and GetTotalScore adds the two.
	 */
	float	m_fScore			= 0.0f;
    float	m_fTmpScore			= 0.0f;

	/**
	 * Health per body part, indexed by the _BODYPART_ constants (head 0, torso 1, legs 2, arms 3);
	 * 1.0 is full health and TakeDamage never lets a value drop below 0.
	 */
	float[] m_aHealth         = new float[4];
  /**
   * TakeDamage(float) also subtracts this threshold from larger impacts before scaling them, so an
   * impact of 40 counts as 10.
   */
  float   m_fDamageThreshold= 30.0f; // do not decrease health if there is less collision impact
  boolean m_bDead           = false;
  /**
   * Set by DriverDead on its first full run so later lethal hits do not stop the car or schedule
   * the race notification a second time; stored in save games.
   */
  private
  boolean	m_bDeathNotified	= false; // set once the death has been handled
  private
  boolean m_bEngineOutOfOrder = false;
  /**
   * Path of the last car settings log written by LogCarSettings; null until one is written.
   */
  String  m_sInformationFile = null;
  
  private NetPlayerInfo m_cNetPlayerInfo   = null;
  NetPlayerInfo         GetNetPlayerInfo() {return m_cNetPlayerInfo;}
  void                  SetNetPlayerInfo(NetPlayerInfo cPlayerInfo) {m_cNetPlayerInfo = cPlayerInfo;}
  
  HUD m_cHUD = null; // HUD observed/played by this driver
  Vector m_vMessage2Pos = new Vector();
  
  /**
   * Prefers the driver's own HUD; in a RaceNet race without one it falls back to the race's
   * spectator HUD, and otherwise returns null, so callers need a null check.
   */
  HUD   GetHUD() 
  {        
    if (m_cHUD!=null)
      return m_cHUD;
    
    if (!(m_Race instanceof RaceNet))
    return null;

    RaceNet cRace = (RaceNet)m_Race;
    HUD     cHud  = cRace.GetSpectatorHUD();
    return cHud;
  }  

  
	/**
	 * Returns the car's front slide scale, or -1 when there is no driver info, no car, or the
	 * driver is neither AI nor human.
	 */
	public float	GetSlideFront()
	{
		if ( GetDriverInfo()==null )
			return -1;
		if ( !GetDriverInfo().IsAI() && !GetDriverInfo().IsHuman() )
			return -1;
		if ( GetCar()==null )
			return -1;
		return	GetCar().m_fSlideFrontScale;
	}
  
	/**
	 * Same rules as GetSlideFront, reading the rear slide scale.
	 */
	public float	GetSlideRear()
	{
		if ( GetDriverInfo()==null )
			return	-1;
		if ( !GetDriverInfo().IsAI() && !GetDriverInfo().IsHuman() )
			return	-1;
		if ( GetCar()==null )
			return -1;
		return	GetCar().m_fSlideRearScale;
	}


 	public void OnCreate()
	{
		super.OnCreate();
		// With Role equal to 4 the driver joins the race at once; other roles reach
		// AddDriverToRace later through ClientRaceReplicated.
		if (Role==4) // server added
    {
      AddDriverToRace();
    }
    GameObject.CrashLogInfo(new StringBuffer("[RaceDriver.OnCreate] bNetIsOwner=").append(bNetIsOwner).append(", time").append(GetTime()).toString());
  }

  /**
   * Empty body here; OnCreate and ClientRaceReplicated both call it.
   */
  public void AddDriverToRace(){
  }

  /**
   * Binds the driver info, resets health and progress, builds the car when Role equals 4, and
   * schedules the race notification.
   */
  void InitDriver(DriverInfo cDriverInfo) 
	{
		// Kept so UpdateMotionBlur can restore this value once head health is above the blur
		// threshold again.
		m_fDefaultBlurPower     = Renderer.GetVarFloat("motionblurpower"); // remember default value
		m_DriverInfo= cDriverInfo;
		m_nSplitScreenPos = cDriverInfo.m_nSplitScreenPos;
		// Every body part starts at full health, 1.0.
		for (int i = 0; i<m_aHealth.length; i++)
		{
			m_aHealth[i]  = 1.0f;
		}
		GameObject.CrashLogInfo(new StringBuffer("[RaceDriver.InitDriver] Role=").append(ERole.GetFlagName(Role)).append("\n").toString());
		if (Role==4) 
    {
      CreateCar(cDriverInfo);
		}
		// The race learns of this driver one second later, through DelayedSendObjectInitialized,
		// not during this call.
		SendObjectInitialized();
		bStartProgress = false;
		nMinProgress = 0;
	}

  void SendObjectInitialized()
  {
    // The target method is found by its name string, so the name here and the method below must
    // stay in step.
    CallMethodIn("DelayedSendObjectInitialized", (float)1.0);
  }

  void DelayedSendObjectInitialized()
  {
    m_Race.ObjectInitialized(this); // send information to the race
  }

  /**
   * Deletes the controller and car first, then tells the race while m_Race is still set, and only
   * then clears the race and driver info references.
   */
  public void OnDestroy()
  {
    super.OnDestroy();
		if (m_Controller != null)
		{
			m_Controller.delete();
			m_Controller	= null;
		}
    if ( m_Car!=null )
    {
			m_Car.delete();
			m_Car = null;
    }
    
    if (m_Race!=null)
    {
	    m_Race.OnDeleteDriver(this);
    }
    m_Race = null;
		m_DriverInfo  = null;
  }

  void UpdateCheckpointTimes()
	{
	}
	
	
	public 	boolean	HasCamera()
	{
		return	false;
	}
	
  static int nHackStartPos = 1;
  static boolean bSetDynCubemaps = true;

	// create car object and set parameters
	public	CarInRace	CreateCar(DriverInfo cDrvInfo)
	{
		ProfileIntervalStart();
		GameObject.CrashLogInfo("> [RaceDriver.CreateCar]\n");
		CarInRace	cCar			= (CarInRace) CreateObjectNoInit("CarInRace");
                
    Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
    
    cCar.SetDynCubeMapQuality(MenuOptionsVideo.GetPlayerEnvSettingsFromMenuSettings(cSettings.nEnvmapQuality));    
		cCar.InitObject();

		cCar.InitCar(m_Race, this, cDrvInfo.m_CarInfo);
		GameObject.CrashLogInfo(new StringBuffer("> [RaceDriver.CreateCar] CreateCar=").append(ProfileIntervalEnd()).append("\n").toString());
		return	cCar;
	}

	/**
	 * Same steps as CreateCar, but the object is created as "AIController", cast to CarInRace, and
	 * uses the AI environment map setting.
	 */
	public	CarInRace	CreateAICar(DriverInfo cDrvInfo)
	{
		ProfileIntervalStart();
		GameObject.CrashLogInfo("> [RaceDriver.CreateCar]\n");
		CarInRace	cCar			= (CarInRace) CreateObjectNoInit("AIController");
    
    Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
    
    cCar.SetDynCubeMapQuality(MenuOptionsVideo.GetAIEnvSettingFromMenuSetting(cSettings.nEnvmapQuality));    
		cCar.InitObject();

		cCar.InitCar(m_Race, this, cDrvInfo.m_CarInfo);
		GameObject.CrashLogInfo(new StringBuffer("> [RaceDriver.CreateCar] CreateCar=").append(ProfileIntervalEnd()).append("\n").toString());
		return	cCar;
	}


	
	/**
	 * Returns true unless a current race with a race tracer exists, the race is not a test drive,
	 * the car has a tyres ID that resolves to a Tyres part, and the tracer rejects that tyre type;
	 * any missing piece counts as OK.
	 */
	boolean	AreAICarTyresOK(CarInRace cCar)
	{
  if ((RallyGame.s_cCurrentRace != null) && 
      (RallyGame.s_cCurrentRace.GetRaceTracer() != null) && 
      !(RallyGame.GetGameLogic().IsCurrentRaceATestDrive()) &&
      (cCar != null))
	{
		String sTyres = cCar.m_CarInfo.m_sTyresID;
		
		if (sTyres != null)
		{
			ICarPart cTyres = RallyGame.GetGameLogic().FindPart(sTyres);
			
			if (cTyres instanceof Tyres)
			{
				return RallyGame.s_cCurrentRace.GetRaceTracer().AreTyresSuitableForTheRace(((Tyres)cTyres).m_nType); 
			}
		}
	}
	
	return true;
	}
	
	
	
	public void CreateController()
	{
	}

	CarController GetController()
	{
		return	m_Controller;
	}


	void SetCar(CarInRace cCar)
	{
		m_Car	= cCar;
	}

  public CarInRace GetCar()
	{
		return	m_Car;
	}


	/**
	 * Unregistering input requests stops a paused driver from reacting to controls; UnPause
	 * registers them again.
	 */
	void	Pause()
	{
    if (m_Controller!=null)
      m_Controller.UnregisterInputRequests();
    if (m_Car!=null)  
      m_Car.Pause();
	}

	void	UnPause()
	{
    if (m_Controller!=null)
      m_Controller.RegisterInputRequests();
    if (m_Car!=null)
      m_Car.UnPause();
	}


	/**
	 * Resets sensor playback, progress, camera, finished flag, scores and update timing, then
	 * resets the AI controller and HUD for the driver type whose nValue is 1 and returns early.
	 */
	void Restart()
	{
              
    m_nSensorIndex = 0;
    bStartProgress = false;
    nMinProgress = 0;
    
		if (m_Car!=null && m_Car.m_Camera!=null)
    	m_Car.m_Camera.Reset();		
    
   	m_bFinishedRace = false;
    
		// The HUD comes from GetHUD, so it may be the spectator HUD in a RaceNet race.
		HUD cHUD = GetHUD();

                m_fScore = 0.0f;
                m_fTmpScore = 0.0f;
    
			// reset player & his stats
                m_fLastUpdateTime = -1;
                m_fTimeWithoutSlide = 0;

		if (m_DriverInfo.m_DriverType.nValue==1)
		{
			AIController cont = (AIController)m_Car;
			cont.Reset();

		cHUD.SetLap(1);
		cHUD.ResetBestTime();
		cHUD.ResetLapClock();
		cHUD.ResetRaceTime();
		cHUD.ResetRank();
		cHUD.ResetText();
		cHUD.ResetText2();
		cHUD.ResetText3();
		cHUD.HideRespawnPenaltyInfo();
		
		return;
		}

		if(m_DriverInfo.m_DriverType.nValue==1)
		{
			AIController cont = (AIController)m_Car;
			cont.Reset();
		}

		
		// Without a HUD there is nothing else to reset, and the driver mesh step is skipped as
		// well.
		if(cHUD==null)
			return;
		
		cHUD.SetLap(1);
		cHUD.ResetBestTime();
		cHUD.ResetLapClock();
		cHUD.ResetRaceTime();
		cHUD.ResetRank();
		cHUD.ResetText();
		cHUD.ResetText2();
		cHUD.ResetText3();
		cHUD.HideRespawnPenaltyInfo();
		
		// The driver mesh is rebuilt and shown only while no replay is playing.
		if (!GetCar().IsPlayingReplay())
		{
		GetCar().CreateAndAttachDriverMesh();
		GetCar().m_cDriverMesh.EnableRendering(true);
		}
	}
	
	// stores the place taken in the race together with the result time
	public	void	SetPlace(int nPlace) 
  {
		m_nResultPlace	= nPlace; 
    // The result time is read from the car's tracer at call time, so a call made before a car
    // exists stores 0.
    if (m_DriverInfo!=null)
    {
      m_DriverInfo.m_nPlaceTaken = m_nResultPlace; 
      m_DriverInfo.m_fRaceTime   = GetResultTime();
    }
    else
    {
      GameObject.CrashLogError("RaceDriver.SetPlace() m_DriverInfo == null\n");
    }
	}

	public	int	 GetPlace() 
	{
		return	m_nResultPlace;
	}

  /**
   * Returns 0 unless the car's tracer is a TimeRaceCarTracer.
   */
  public  float GetCheckpointTime(int iCheckpoint)
  {
    float fCheckpointTime = 0;
    if (m_Car!=null && m_Car.GetTracer() instanceof TimeRaceCarTracer)
    {
      TimeRaceCarTracer cTracer = (TimeRaceCarTracer)m_Car.GetTracer();
      fCheckpointTime = cTracer.GetCheckpointTime(iCheckpoint); 
    }
    return fCheckpointTime;
  }

  /**
   * Returns 0 without a car or a TimeRaceCarTracer; a dead driver with such a tracer gets 1000000
   * in place of a measured time.
   */
  public  float GetResultTime()
  {
    float fResultTime = 0;  
    if (m_Car!=null && m_Car.GetTracer() instanceof TimeRaceCarTracer)
    {
      if (m_bDead)
      {
        fResultTime = 1000000;
        return fResultTime;
      }
      TimeRaceCarTracer cTracer = (TimeRaceCarTracer)m_Car.GetTracer();      
      fResultTime = cTracer.GetResultTime();
    }
    return fResultTime;
  }


 	/**
 	 * Message IDs understood by OnMessage; each sender and receiver pair must pack and unpack
 	 * fields in the same order.
 	 */
 	static final int _MSG_CLIENT_ASSOCIATE_DRIVER_WITH_RACE = 0x00;
 	static final int _MSG_SERVER_RACE_FINISH = 0x01;

 	public void	OnMessage()
	{
		MessageGetSenderId();
		// Each handler unpacks its own fields and calls MessageEnd.
		switch (MessageGetId())
		{
        case (_MSG_CLIENT_ASSOCIATE_DRIVER_WITH_RACE):
            GameObject.CrashLogInfo("[RaceDriver.OnMessage] _MSG_CLIENT_ASSOCIATE_DRIVER_WITH_RACE\n");
            MsgRecvClientAssociateDriverWithRace();
            break;

        case(_MSG_SERVER_RACE_FINISH):
            GameObject.CrashLogInfo("[RaceDriver.OnMessage] _MSG_SERVER_RACE_FINISH\n");
            MsgRecvServerRaceFinish();
            break;

				// Unknown IDs are closed with MessageEnd without reading their fields.
				default:
            MessageEnd();
            break;
		}
	}

	/**
	 * Sends this driver's info, place and race net id; nothing is sent unless Role equals 4.
	 */
	public void MsgSendClientAssociateDriverWithRace()	
	{
    GameObject.CrashLogInfo(new StringBuffer("[RaceDriver.MsgSendClientDriverAssociateWithRace], time ").append(GetTime()).toString());
		if (Role!=4) // only server sends this message
      return;
    
		// Packing order is DriverInfo, place, race net id, the order
		// MsgRecvClientAssociateDriverWithRace reads them in.
		MessageNew(_MSG_CLIENT_ASSOCIATE_DRIVER_WITH_RACE);
    m_DriverInfo.MsgPack(this);
    MessagePackInt(GetPlace());
    MessagePackInt(m_Race.GetNetId()); // pack ObjectID
		MessageSend();
	}

	/**
	 * Unpacks the replicated driver info, place and race id, then asks for ClientRaceReplicated to
	 * be called with the race object that has that id.
	 */
	void	MsgRecvClientAssociateDriverWithRace()
	{
    m_cReplicatedDriverInfo = new DriverInfo();
    m_cReplicatedDriverInfo.MsgUnpack(this);
    int	nPlace	= MessageUnPackInt();

	int nRaceId = MessageUnPackInt(); // get ObjectID
		MessageEnd();
    GameObject.CrashLogInfo(new StringBuffer("[RaceDriver.MsgRecvClientAssociateDriverWithRace()] bNetIsOwner=").append(bNetIsOwner).append(", time").append(GetTime()).toString());

    // The replicated info is the driver's at once: its car, set up before InitDriver, reads it.
    m_DriverInfo = m_cReplicatedDriverInfo;
    // Stores the place now; ClientRaceReplicated applies it again after InitDriver.
    SetPlace(nPlace);
	CallMethodReplicateObject("ClientRaceReplicated", nRaceId);
	}
  
	/**
	 * Returns at once when Role equals 4; other roles send the car tracer's result time.
	 */
	void	MsgSendServerRaceFinish()
	{
  if (Role==4) // client send message
    return;
		MessageNew(_MSG_SERVER_RACE_FINISH);
        float fResultTime = m_Car.GetCarTracer().GetResultTime();
		
        MessagePackFloat(fResultTime);
		MessageSend();
	}

	void	MsgRecvServerRaceFinish()
	{
    // The float is read and the message ended before the role check, so the message is consumed on
    // every role.
    float fTime = MessageUnPackFloat();
		MessageEnd();
  	if (Role!=4) // server received message
      return;

		GameObject.CrashLogInfo("_MSG_SERVER_RACE_FINISH\n");
    m_Race.ServerDriverFinishedTheRace(this, fTime);    
	}
	/**
	 * Holds the unpacked driver info between MsgRecvClientAssociateDriverWithRace and
	 * ClientRaceReplicated, which clears it.
	 */
	DriverInfo m_cReplicatedDriverInfo = null;

  /**
   * Runs once the race object is available: joins the race, initialises from the replicated info,
   * copies the car's info into the driver info when it had none, and reapplies the stored place so
   * the driver info also gets a result time.
   */
  public void ClientRaceReplicated(GameObject cRace)
  {
    if (cRace instanceof Race) {
      m_Race = (Race) cRace;
			AddDriverToRace();
      InitDriver(m_cReplicatedDriverInfo);
      m_cReplicatedDriverInfo = null;
			if (m_Car!=null && m_DriverInfo.m_CarInfo==null)
			{
				m_DriverInfo.m_CarInfo = m_Car.m_CarInfo;
				GameObject.CrashLogInfo(new StringBuffer("Associate driver&car info in ").append(this).append(" for ").append(m_DriverInfo.m_sName).append(", time ").append(GetTime()).toString());
			}
      SetPlace(m_nResultPlace);
    }
    else
    {
      // Any object that is not a Race is only logged; the driver stays unbound.
      GameObject.CrashLogError("[RaceDriver.ClientRaceReplicated]\n");
    }
    
  }
  
	public static boolean IsReplicated()
	{
		return true;
	}
	
	public static void ReplicationInit()
	{
		SetNetPriority(1.0f);
	}

	public void OnReplicateServer()
	{
    // The association message is sent only while bNetInit is set.
    if (bNetInit)
		{
      MsgSendClientAssociateDriverWithRace();
		}
	}

  /**
   * Indices outside the health array report full health, 1.0.
   */
  float BodyPartHealth(int iBodyPart)
  {
    if (iBodyPart>=0 && iBodyPart<m_aHealth.length)
      return m_aHealth[iBodyPart];
    // default response is full health
    return 1.0f;
  }

  /**
   * Ignores damage once the car has finished the race, and any impact at or below
   * m_fDamageThreshold.
   */
  void TakeDamage(float fDamage)
  {
    if (m_Car != null)
    {
      if (m_Car.m_bCarFinishedTheRace)
      {
      	return;
      }
    }


    if (fDamage>m_fDamageThreshold)
    {
      // Example with a realism multiplier of 1: impact 150 becomes 120, then 120 * 0.008 = 0.96,
      // and the loop below deals 0.96, 0.48, 0.24 and 0.12 before a final 0.06.
      fDamage -= m_fDamageThreshold; // cut some damage
      fDamage *= RallyGame.s_RealismSettings.GetDriverDamageMul() * _CAR_DAMAGE_MULT;
      while (fDamage>0.1)
      {
        // Each pass hits a part picked by Randomizer.GetRandom(0,3) and halves the amount, so the
        // total stays under twice the first hit.
        TakeDamage(Randomizer.GetRandom(0,3), fDamage); // random body part
        fDamage/=2;
      }
      TakeDamage(Randomizer.GetRandom(0,3), fDamage); // random body part
      // While the engine is out of order the death flag is cleared, so DriverDead is not reached
      // from here.
      if (m_bEngineOutOfOrder)
        m_bDead = false;
      if (m_bDead)  // killed
      {
        DriverDead();
      }
    }
  }

  /**
   * Lowers one part's health with a floor of 0; only the owning peer applies the effects of the
   * hit: death checks, head flash and blur, and legs and arms control limits.
   */
  void TakeDamage(int iBodyPart, float fDamage)
	{
    // Remembered so the death animation starts only when this call turns the flag from false to
    // true.
    boolean bOldDead = m_bDead; // store value for re-check on the end of the method 
		if (iBodyPart>=0 && iBodyPart < m_aHealth.length)
    {
      m_aHealth[iBodyPart] -= fDamage;
      if (m_aHealth[iBodyPart]<0)
        m_aHealth[iBodyPart]=0;
      if (bNetIsOwner)
      {
        if (iBodyPart==_BODYPART_HEAD && m_Race != null) //Do not update motion blur for player replay
				{
					// Head effects are skipped while a replay is playing.
					if (!m_Race.m_Module.GetReplayManager().IsPlaying())
					{
						// Death needs both a single hit of at least _HEAD_DAMAGE_MIN_DEATH and
						// health already at 0; a hit of 0.1 that empties the head only triggers
						// the flash branch.
						if (fDamage >= _HEAD_DAMAGE_MIN_DEATH && m_aHealth[iBodyPart] == 0)
						{
							// dead -- no flash
              m_bDead = true;
            }
            else if (m_aHealth[iBodyPart] <= RallyGame.s_RealismSettings.GetHeadHitFlashThreshold())
						{
              //Make a flash
              if (m_Car != null && m_Car.m_Camera != null)
								m_Car.m_Camera.Flash(2, _FLASH_TIME, 0.6f, 0.6f);
            }
            UpdateMotionBlur();
          }
        }
        // The torso uses the same rule with its own threshold, which equals the head's.
        if (iBodyPart==_BODYPART_TORSO && fDamage >= _TORSO_DAMAGE_MIN_DEATH && m_aHealth[iBodyPart] == 0)
        {
          m_bDead = true; // dead
        }
        if (iBodyPart==_BODYPART_LEGS)
        {
          UpdateCarAccelBrakeMod();
        }
        if (iBodyPart==_BODYPART_ARMS)
        {
          UpdateCarSteeringMod();
        }
      }
    }
		// The HUD damage bar is updated on every peer; for an index outside the array
		// BodyPartHealth returns 1, so 0 damage is shown.
		HUD cHUD = GetHUD();
		if (cHUD != null)
		{
			GetHUD().SetDriverDamage(iBodyPart, 1.0f - BodyPartHealth(iBodyPart)); // for visual only - not network-replicated
    }
    
    // Race and death
		if ( m_bDead && !bOldDead && m_Car!=null)
		{
			m_Car.SetDriversDeathAnim();
		}
  }
  
  /**
   * Stops a dead driver's car and schedules the race notification; death is undone in net modules
   * and test drives.
   */
  void DriverDead()
  {
    // death is ignored in net races and test drives, and also during replay
		if ( (m_Car.m_Module.IsNetModule()) || (RallyGame.GetGameLogic().IsCurrentRaceATestDrive()) )
    {
      m_bDead = false;
      return;
    }
    
		// During a replay the method returns with m_bDead still set and m_bDeathNotified
		// untouched.
		if(m_Car.IsPlayingReplay())
		{
			return;
		}
		
    // Guards the steps below so they run at most once per death.
    if (m_bDeathNotified)
      return;
    m_bDeathNotified = true;
    
		if (m_Car.m_Camera!=null)
		{
			m_Car.m_Camera.ClearFlash();
			// Camera mode 3 is the dead camera per the existing comment; any flash is cleared
			// first.
			m_Car.m_Camera.SetCamera(3, true);//Dead camera
		}
		
		m_Controller.UnregisterInputRequests();
    m_Car.StopCar(true);
		m_Car.SetCanChangeGear(false);
		
    m_Car.CancelDelayedRespawn();  
    
    // The race hears of the death through NotifyDriverDead five seconds later.
    CallMethodIn("NotifyDriverDead", 5.0f); // notify the race after a delay
  }

  void NotifyDriverDead()
  {
    m_Race.DriverDead(this);
  }
  
  /**
   * Writes the car's settings and mounted parts as a text definition file; it does nothing unless
   * the car's tracer is a TimeRaceCarTracer.
   */
  public void LogCarSettings()
  {
    TimeRaceCarTracer cTracer = null;
    
    CarInRace cCar = GetCar();
    
    if (cCar.GetTracer() instanceof TimeRaceCarTracer)
		{
      cTracer = (TimeRaceCarTracer)cCar.GetTracer();
		}
      
    if (cTracer==null)
      return;

  	FileOutputStream sFileOut = null;
		PrintStream sOutStream = null;

    try
		{
      // Creates a "TrackLogs" directory if missing and gives up when that fails.
      File cLogDir = new File("TrackLogs");
      if (!cLogDir.exists())
      {
        if (!cLogDir.mkdir())
        {
          GameObject.CrashLogError("LogCheckpointTimes: Can't create directory");
          return;
        }
      }
      // The output path is the race's results and ghost file name with ".txt" appended.
      StringBuffer sName = m_Race.GetResultsAndGhostFileNameTxt(this);
      sName.append(".txt");
      
      m_sInformationFile = new String (sName.toString());
    	
      sFileOut = new FileOutputStream(m_sInformationFile);
  	  sOutStream = new PrintStream(sFileOut, true);

		}
		catch (IOException e)
		{
		}
			
    // An IOException leaves the stream null, so the method ends here without writing.
    if (sOutStream == null)
		{
			return;
		}
    
    // Each line is written in a function-call syntax, with strings quoted and numbers bare.
    sOutStream.println("!include(\"../data.def\")");
    sOutStream.println("");
    sOutStream.println(new StringBuffer("TrackLocation(\"").append(GetRace().m_cRaceInfo.m_sMapPath).append("\")").toString());
    sOutStream.println(new StringBuffer("TrackID(\"").append(GetRace().m_cRaceInfo.m_sTrackName).append("\")").toString());
    sOutStream.println("");
    sOutStream.println(new StringBuffer("CarID(\"").append(cCar.m_CarInfo.GetID()).append("\")").toString());
    sOutStream.println(new StringBuffer("CarPower(").append(cCar.m_Engine.GetPower()).append(")").toString());
    
    sOutStream.println("CarSettings()");
    sOutStream.println("{");
    sOutStream.println(new StringBuffer("    Tyres(\"").append(cCar.m_CarInfo.m_sTyresID).append("\")").toString());
    sOutStream.println(new StringBuffer("    Suspension(").append(cCar.m_CarInfo.m_nSuspension).append(")").toString());
    sOutStream.println(new StringBuffer("    Springs(").append(cCar.m_CarInfo.m_nSprings).append(")").toString());
    sOutStream.println(new StringBuffer("    BrakesForce(").append(cCar.m_CarInfo.m_nBrakesForce).append(")").toString());
    sOutStream.println(new StringBuffer("    BrakesBalance(").append(cCar.m_CarInfo.m_nBrakesBalance).append(")").toString());
    sOutStream.println(new StringBuffer("    Steering(").append(cCar.m_CarInfo.m_nSteering).append(")").toString());
    sOutStream.println(new StringBuffer("    Gearbox(").append(cCar.m_CarInfo.m_nGearbox).append(")").toString());
    sOutStream.println(new StringBuffer("    PowerBalance(").append(cCar.m_CarInfo.m_nPowerBalance).append(")").toString());
    sOutStream.println(new StringBuffer("    Transmission(").append(cCar.m_CarInfo.m_nTransmission).append(")").toString());
    sOutStream.println("}");
    sOutStream.println("");
    sOutStream.println("CarParts()");
    sOutStream.println("{");

    // Each entry in the mounted parts list is cast to CarPart and written by its ID.
    ArrayList cList = cCar.m_CarInfo.GetMountedPartsList();

    for(int i=0; i<cList.size(); ++i)
    {
      CarPart cPart = (CarPart)cList.get(i);
      sOutStream.println(new StringBuffer("    CarPart(\"").append(cPart.m_sID).append("\")").toString());
    }
    
    
    sOutStream.println("}");
    sOutStream.println("");
    
		sOutStream.close();
    
  }


	/**
	 * Saves the game logic's best time info as one string into the given chunk.
	 */
	void	SaveGhostInfoString(FileChunk	cFC)
	{
		cFC.SaveString(RallyGame.GetGameLogic().GetBestTimeInfo());
	}



	void	SaveGhostCarSetup(FileChunk	cFC)
	{
		
	}
        boolean m_bFinishedRace = false;

	/**
	 * Restart sets this flag back to false.
	 */
	void	SetFinishedRace(boolean bFinished)
	{
		m_bFinishedRace	= bFinished;
	}


	boolean	GetFinishedRace()
	{
		return	m_bFinishedRace;
	}
  
	/**
	 * Reads chunk 1005 in exactly the order SGSaveChunk writes it: parent data, race reference,
	 * four health values, then the dead, engine and death-notified flags; other chunk IDs are
	 * skipped.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[RaceDriver.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		switch (cFC.GetID())
		{
			case	1005:
				super.SGLoadChunk(cFC);
				m_Race	= (Race)cFC.LoadObjectRef();
        m_aHealth[0] = cFC.LoadFloat();
        m_aHealth[1] = cFC.LoadFloat();
        m_aHealth[2] = cFC.LoadFloat();
        m_aHealth[3] = cFC.LoadFloat();
        m_bDead = cFC.LoadBool();
        m_bEngineOutOfOrder = cFC.LoadBool();
        m_bDeathNotified = cFC.LoadBool();
			break;
		}
		cFC.delete();
	}
  
	/**
	 * Writes chunk 1005; any change to the field order here must be mirrored in SGLoadChunk.
	 */
	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[RaceDriver.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(1005, cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveObjectRef(m_Race);
    cFC.SaveFloat(m_aHealth[0]);
    cFC.SaveFloat(m_aHealth[1]);
    cFC.SaveFloat(m_aHealth[2]);
    cFC.SaveFloat(m_aHealth[3]);
    cFC.SaveBool(m_bDead);
    cFC.SaveBool(m_bEngineOutOfOrder);
    cFC.SaveBool(m_bDeathNotified);
		cFC.delete();
	}

  /**
   * After a load the owning peer reapplies blur and the control limits from the restored health;
   * the place is cleared to -1.
   */
  public void SGUpdate()
  {
    super.SGUpdate();
    if (bNetIsOwner)
    {
      UpdateMotionBlur();
      UpdateCarAccelBrakeMod();
      UpdateCarSteeringMod();
    }
    m_nResultPlace = -1;
  }

  /**
   * Scales impact damage after the threshold cut, together with the realism damage multiplier.
   */
  static float _CAR_DAMAGE_MULT = 0.008f;

  //Flash time param
  static float _FLASH_TIME = 3.5f;

  //Damage thresholds
  static float _HEAD_DAMAGE_MIN_DEATH = 0.25f;
  static float _TORSO_DAMAGE_MIN_DEATH = _HEAD_DAMAGE_MIN_DEATH;

  //HEAD damage params
  static float _HEAD_HEALTH_BLUR_THRESHOLD = 0.5f;
  static float _ARMS_HEALTH_STEERING_THRESHOLD = 0.50f;
  static float _LEGS_HEALTH_STEERING_THRESHOLD = 0.5f;


  //Motion blur params
  static float _HEAD_BLUR_POWER_MIN = 0.4f;
  static float _HEAD_BLUR_POWER_MAX = 0.7f;
  static float _HEAD_BLUR_TIME = 60.f;
  /**
   * One sixtieth per step, so DecreaseMotionBlurPower climbs from 0.55 to 1.0 in 27 one-second
   * steps.
   */
  static float _HEAD_BLUR_DECREASE = 1.0f/_HEAD_BLUR_TIME;



  //LEGS damage params
  static float _LEGS_ACCELBRAKE_MOD_MAX = 0.5f;
  static float _LEGS_ACCELBRAKE_MOD_MIN = 0.0f;


  //ARMS damage params
  static float _ARMS_STEERING_MOD_MAX = 0.6f;
  static float _ARMS_STEERING_MOD_MIN = 0.0f;

  /**
   * Indices into m_aHealth; TakeDamage and the damage-to-effect methods rely on these four values.
   */
  static int _BODYPART_HEAD  = 0;
  static int _BODYPART_TORSO = 1;
  static int _BODYPART_LEGS  = 2;
  static int _BODYPART_ARMS  = 3;


  /**
   * Above _HEAD_HEALTH_BLUR_THRESHOLD returns 0; at or below it blends from 0.7 at health 0.5 down
   * to 0.4 at health 0, e.g. health 0.25 gives 0.5 * 0.7 + 0.5 * 0.4 = 0.55.
   */
  float    MotionBlurPowerFromDamage()
  {
    if (m_aHealth[_BODYPART_HEAD]<=_HEAD_HEALTH_BLUR_THRESHOLD)
    {
      float fDam = m_aHealth[_BODYPART_HEAD]/_HEAD_HEALTH_BLUR_THRESHOLD; // 0.5 -> 1.0; 0.0 -> 0.0 
      return fDam * _HEAD_BLUR_POWER_MAX + (1-fDam) * _HEAD_BLUR_POWER_MIN;
    }
    else return 0.f; 
  }

  /**
   * Full value 1 while leg health is above the threshold; otherwise, with t the value from
   * Tools.InterpLinear, the result is 1 - (1 - t) * 0.5, so for t between 0 and 1 it lies between
   * 0.5 and 1.
   */
  float    AccelBrakeModFromDamage()
  {
    if (m_aHealth[_BODYPART_LEGS]<=_LEGS_HEALTH_STEERING_THRESHOLD)
    {
      float fDam = 1-Tools.InterpLinear(0.0f, _LEGS_HEALTH_STEERING_THRESHOLD, m_aHealth[_BODYPART_LEGS]); // 0.0(dead)->_LEGS_HEALTH_STEERING_THRESHOLD -> 0.0f(full health)-1.0f(no health) damage
      return 1 - fDam * (_LEGS_ACCELBRAKE_MOD_MAX-_LEGS_ACCELBRAKE_MOD_MIN);
    }
    else return 1.f; 
  }

  /**
   * Same scheme as AccelBrakeModFromDamage using arm health, with a span of 0.6, so for t between
   * 0 and 1 the result lies between 0.4 and 1.
   */
  float    SteeringModFromDamage()
  {
    if (m_aHealth[_BODYPART_ARMS]<=_ARMS_HEALTH_STEERING_THRESHOLD)
    {
      float fDam = 1-Tools.InterpLinear(0.0f, _ARMS_HEALTH_STEERING_THRESHOLD, m_aHealth[_BODYPART_ARMS]); // 0.0(dead)->_ARMS_HEALTH_STEERING_THRESHOLD -> 0.0f(full health)-1.0f(no health) damage
      return 1 - fDam * (_ARMS_STEERING_MOD_MAX-_ARMS_STEERING_MOD_MIN);
    }
    else return 1.f; 
  }


  float m_fDefaultBlurPower = 0.f;
  float m_fInversedBlurPower = 0.f;
  
  /**
   * Leg damage caps acceleration and braking with the same value.
   */
  void UpdateCarAccelBrakeMod()
  {
    if (m_Car!=null)
    {
      m_Car.SetAccelMaxVal(AccelBrakeModFromDamage());
      m_Car.SetBrakeMaxVal(AccelBrakeModFromDamage());
    }
  }

  /**
   * Arm damage caps steering in both directions equally.
   */
  void UpdateCarSteeringMod()
  {
    if (m_Car!=null)
    {
      m_Car.SetTurnRightMaxVal(SteeringModFromDamage());
      m_Car.SetTurnLeftMaxVal(SteeringModFromDamage());
    }
  }
  
  /**
   * Not applied without a race or during a replay; at or below the head threshold it enables blur
   * at the damage power and starts the per-second change, otherwise it disables blur and restores
   * the default power from InitDriver.
   */
  void UpdateMotionBlur()
  {
    if (m_Race == null)
		{
			return;
		}
		//Check if we should include motion blur
		if (m_Race.m_Module.GetReplayManager().IsPlaying())
		{
			return;
		}
    if (m_aHealth[_BODYPART_HEAD]<=_HEAD_HEALTH_BLUR_THRESHOLD)
    {
      m_Race.m_Module.EnableMotionBlurInRace();
      m_fInversedBlurPower = MotionBlurPowerFromDamage();
      Renderer.SetVarFloat("motionblurpower", m_fInversedBlurPower);
      CallMethodEvery("DecreaseMotionBlurPower", 1.0f); // decrease the power just a little through time
    }
    else
    {
      m_Race.m_Module.DisableMotionBlurInRace();
      Renderer.SetVarFloat("motionblurpower", m_fDefaultBlurPower);
    }
  }

  
  /**
   * Runs every second from UpdateMotionBlur, adding _HEAD_BLUR_DECREASE up to a ceiling of 1.0,
   * then cancels its own repeating call.
   */
  void DecreaseMotionBlurPower()
  {
    if (m_fInversedBlurPower<1.0F)
    {
  	  	m_fInversedBlurPower += _HEAD_BLUR_DECREASE;
      if (m_fInversedBlurPower>1.f)
        m_fInversedBlurPower=1.f;
      Renderer.SetVarFloat("motionblurpower", m_fInversedBlurPower);
    }
    else
    {
      DisableCallMethod("DecreaseMotionBlurPower");
    }
  }
  
  
  RaceDriver m_GhostHumanTargetDriver = null;
  /**
   * Scans every driver and keeps the last human driver whose car is neither a ghost nor a net
   * ghost; if none matches, the previous target stays.
   */
  public void SetupGhostTargetDriver()
  {
    for(int i=0; i < GetRace().GetDriversCount(); i++)
    {
        RaceDriver cDrv = GetRace().GetDriver(i);
        if ( (cDrv instanceof HumanRaceDriver) && !cDrv.GetCar().m_bGhost && !cDrv.GetCar().m_bGhostNet )
        {
          m_GhostHumanTargetDriver = cDrv;
        }
    }
  }

  // parameters used for fade-off of ghost cars
  float fInvisibleThreshold = 400;
  float fInvisibleAlpha     = 0;
  float fVisibleThreshold   = 1600;
  float fVisibleAlpha       = 1;
  boolean bForceNoFade      = false;

  
  /**
   * Sets this car's alpha from its distance to the target driver: fully transparent within
   * fInvisibleThreshold, opaque beyond fVisibleThreshold, linear in between.
   */
  public void GhostCarFade()
  {
    RaceDriver cDrv = m_GhostHumanTargetDriver;

		// in net races the fade is relative to the local player's driver
		if (m_Race instanceof RaceNet)
		{
			NetPlayerInfo cInfo = ((RaceNet)m_Race).GetPlayerInfoList().GetMyPlayerInfo(); 
			if (cInfo!=null)
				cDrv = cInfo.GetDriver(); 
		}

    
		// Falls back to the ghost target when the net player info gives no driver.
		if (cDrv == null)
			cDrv = m_GhostHumanTargetDriver;
   
    float fFade = 1;
    
    if ( (m_Car!=null) && (cDrv!=null) && (cDrv.GetCar()!=null) )
    {    
      float fDist = m_Car.GetPositionVectorVolatile().Distance(cDrv.GetCar().GetPositionVectorVolatile());
      if (fDist>=fVisibleThreshold)
        fFade = fVisibleAlpha;
      if (fDist<=fInvisibleThreshold)
        fFade = fInvisibleAlpha;
      if (fDist>fInvisibleThreshold && fDist<fVisibleThreshold)
      {
        // Example: a distance of 1000 gives (1000 - 400) / (1600 - 400) = 0.5, then 0.5 * (1 - 0)
        // + 0 = 0.5.
        fFade = (fDist-fInvisibleThreshold)/(fVisibleThreshold-fInvisibleThreshold);
        fFade *= (fVisibleAlpha-fInvisibleAlpha);
        fFade += fInvisibleAlpha;
      }
    }
    
    if (bForceNoFade)
    {
      fFade = 1;
    }

    // Without a reference driver the car stays fully opaque.
    if (cDrv==null)
    {
      fFade = 1;
    }

    // Alpha 0 hides the car through visibility flag 8 instead of drawing it fully transparent.
    if (fFade!=0)
    {
			m_Car.SetVisible(8, true);
      m_Car.SetMeshAttribute4f (1,1,1,fFade);
      for (int i = 0; i<m_Car.m_aCarMeshes.size(); i++)
      {
        MeshObject cMesh = (MeshObject) m_Car.m_aCarMeshes.get(i);
        cMesh.SetMeshAttribute4f (1,1,1,fFade);
      }
    }
    else
    {
      m_Car.SetVisible(8,false);
    }
    // The driver mesh is drawn only at alpha 0.9 or more, so a half-faded car shows no driver.
    if (fFade<0.9f)
		{
			GetCar().m_cDriverMesh.EnableRendering(false);
		}
		else
		{
			GetCar().m_cDriverMesh.EnableRendering(true);
		}
  }
  
	/**
	 * Updates the rank on the HUD; in a spectator net race only the driver being watched may write
	 * it.
	 */
	void SetRank(int nPlace, int nDriversCount)
  {
  	HUD cHUD = GetHUD();
    if (cHUD!=null)
    {
      if (m_Race.IsSpectator() && m_Race instanceof RaceNet)
      {
        if ( ((RaceNet)m_Race).GetSpectator().GetCurrObservedDriver()!=this )
          return;
      }
  		cHUD.UpdateRank (nPlace, nDriversCount);
    }
  }

  void ResetRank()
  {
  	HUD cHUD = GetHUD();
    if (cHUD!=null)
    {
      if (m_Race.IsSpectator() && m_Race instanceof RaceNet)
      {
        if ( ((RaceNet)m_Race).GetSpectator().GetCurrObservedDriver()!=this )
          return;
      }
  		cHUD.ResetRank ();
    }
  }

  /**
   * Passes the competitor arrays straight to the HUD when one exists.
   */
  void HUDUpdateNetCompetitors(String[] aCompetitors, String[] aCompetitorsTimes, int[] aCompetitorsStatus)
  {
  	HUD cHUD = GetHUD();
    if (cHUD!=null)
    {
  		cHUD.UpdateNetCompetitors(aCompetitors, aCompetitorsTimes, aCompetitorsStatus);
    }
  }

  void UpdateDamageHUD()
  {
  	HUD cHUD = GetHUD();
    if (cHUD!=null)
    {
      for (int i = 0; i<m_aHealth.length; i++)
      {
      }
    }
    else
      return;
  }


        /**
         * OnFrame reuses this value for two different clocks: game time in the Is(1) branch and
         * race clock time in the Is(3) branch.
         */
        float m_fLastUpdateTime = -1; //variable for holding time of last Tracer Update Call
        float m_fTimeToLog = 0;
        float m_fTimeWithoutSlide = 0;
				float m_fSlideTime = 0;
        
        /**
         * Used one-based in OnFrame to pick the HUD players' row, so it must be at least 1
         * whenever GetPlace is above 0.
         */
        int m_iScorePlace = 0;


        public int GetScorePlace()
        {
          return m_iScorePlace;
        }
        public void SetScorePlace(int place)
        {
          m_iScorePlace = place;
        }

        public int GetTotalScore()
        {
          return (int) (m_fTmpScore + m_fScore);        
        }
		
		/**
		 * b00lUpdaterank records that a slide scored points; when the slide is banked it becomes
		 * b00lUpdateForce for one pass, which forces a race-wide HUD rank refresh.
		 */
		boolean	b00lUpdaterank = false;
		boolean	b00lUpdateForce = false;
		static float fAngle = 0.0f;
		/**
		 * Progress guard state: the shown percentage stays 0 until a raw value of exactly 1 is
		 * seen, and nMinProgress holds the last accepted value.
		 */
		boolean bStartProgress = false;
		int nMinProgress = 0;
		static float fHudAngle = 0.0f;
		/**
		 * Static, so the last shown percentage and the missed-checkpoint flag are shared by every
		 * driver.
		 */
		static int nLastProgress = 0;
		static boolean  bCheckpointMissed = false;
		/**
		 * Per-frame HUD and scoring update, run only when both a car and a HUD exist; the tracer
		 * kind picks the score rules below.
		 */
		public void OnFrame()
	{
    HUD cHUD = GetHUD();
    
    if (m_Car != null && cHUD != null)
    {
      if (!(GetRace() instanceof RaceNet))
      {
        if (m_Car.GetTracer().Is(3)) 
        {
          // In the first 10 seconds of race time the clock pulses, its green channel following
          // sin(time * 6) * 0.8; after that it stays at a fixed orange.
          if((((LegalRaceCarTracer)m_Car.GetTracer()).m_fRaceTime) < 10)
          {
            fHudAngle = GetTime()*6.0f;
            cHUD.m_cRaceTime.SetTextColor(1, 0F + (float)Math.sin(fHudAngle)*0.8f, 0); 
          }
          else 
          {
            cHUD.m_cRaceTime.SetTextColor(1, 0.8f, 0); //HUD.ORANGE              
          }         
        }
				m_Car.GetTracer().Is(1);


				// The progress percentage is shown only when the tracer is none of kinds 3, 4 and
				// 2 and the race is not a test drive.
				if(!m_Car.GetTracer().Is(3)                                     	&&
				   !m_Car.GetTracer().Is(4)                                     	&&
				   !m_Car.GetTracer().Is(2)                                     	&&
			       !(RallyGame.GetGameLogic().IsCurrentRaceATestDrive()))
				{							

					if(bCheckpointMissed == false)
					{
						// The lap length is scaled by 100000 to match GetDistanceFromStart;
						// fOdleglosc adds whole finished laps, e.g. lap 2 of 3 at half distance
						// gives 1.5 lap lengths, fUlamek 0.5 and nPostep 50.
						float fLapLenght=(m_Car.GetRace().GetRaceInfo().m_fLapLength)*100000;
						int nLapsCount= m_Car.GetRace().GetRaceInfo().m_nLapsCount;							
						int nLapCurr = ((GetCar().GetTracer().GetCurrentLap()));
						float fOdleglosc=(m_Car.GetTracer().GetDistanceFromStart()+((nLapCurr-1)*fLapLenght));
						float fUlamek=fOdleglosc / (fLapLenght*nLapsCount);
						int nPostep=(int)(fUlamek*100);

						// Before the start is confirmed any raw value other than 1 is shown as 0.
						if(bStartProgress == false && nPostep!=1)						
							nPostep = 0;

						if(nPostep == 1)
							bStartProgress=true;

						// A jump of more than 2 points in one frame is rejected and a drop is
						// never shown: with nMinProgress 10, a raw 14 stays 10 while a raw 12 is
						// accepted.
						if(nPostep > nMinProgress + 2)
						{
							nPostep = nMinProgress;						
						}
						if(nPostep < nMinProgress)
						{
							nPostep = nMinProgress;
						}

						nMinProgress = nPostep;
						if(nPostep > 100)
							nPostep = 100;
									nLastProgress = nPostep;
						cHUD.SetText5(new StringBuffer("                 ").append(nPostep).append("%").toString());
						cHUD.GetElem("ID_TEXT_MSG_5_TXT").SetVisible(true);
					}
					else
					{
						// While a checkpoint is missed, the last accepted percentage is repeated.
						cHUD.SetText5(new StringBuffer("                 ").append(nLastProgress).append("%").toString());
						cHUD.GetElem("ID_TEXT_MSG_5_TXT").SetVisible(true);
					}
				}
				else
				{
					cHUD.HideText5();
				}
      }
	  else
      {
				// In net races tracer kind 5 hides the percentage; otherwise the same guarded
				// calculation runs on the net race's info.
				if (GetCar().GetTracer().Is(5))
				{
						cHUD.HideText5();
				}
				else if(bCheckpointMissed == false)
				{
					float fLapLenght=(GetCar().GetRaceNet().GetRaceInfo().m_fLapLength)*100000;
					int nLapsCount= GetCar().GetRaceNet().GetRaceInfo().m_nLapsCount;							
					int nLapCurr = ((GetCar().GetTracer().GetCurrentLap()));
					float fOdleglosc=(m_Car.GetTracer().GetDistanceFromStart()+((nLapCurr-1)*fLapLenght));
					float fUlamek=fOdleglosc / (fLapLenght*nLapsCount);
					int nPostep=(int)(fUlamek*100);

					if(bStartProgress == false && nPostep!=1)						
						nPostep = 0;

					if(nPostep == 1)
						bStartProgress=true;

					if(nPostep > nMinProgress + 2)
					{
						nPostep = nMinProgress;						
					}
					if(nPostep < nMinProgress)
				{
						nPostep = nMinProgress;
				}

					nMinProgress = nPostep;
					if(nPostep > 100)
						nPostep = 100;
								nLastProgress = nPostep;
					cHUD.SetText5(new StringBuffer("                 ").append(nPostep).append("%").toString());
					cHUD.GetElem("ID_TEXT_MSG_5_TXT").SetVisible(true);


				}
				else
				{
					cHUD.SetText5(new StringBuffer("                 ").append(nLastProgress).append("%").toString());
					cHUD.GetElem("ID_TEXT_MSG_5_TXT").SetVisible(true);
				}
      
      }

			// Engine revs, turbo, nitro, gear and speed go to the HUD every frame; -1 tells the
			// HUD there is no turbo or nitro.
			WV_Vehicle car = m_Car;
			cHUD.SetRotations((car).GetCurrentRevolutionSmoothRealRPMDistortedHUD(), m_Car.m_CarInfo);

			if (m_Car.m_Engine.IsTurbo())
			{
         cHUD.SetTurboLevel(m_Car.m_Engine.GetBarNormalized());

			}
      else
      {
         cHUD.SetTurboLevel(-1.0f);         
      }
      
			
			if (m_Car.m_Engine.IsNitro())
			{
				cHUD.SetNitroLevel(m_Car.m_fNitroLevel);
			}
      else
      {
         cHUD.SetNitroLevel(-1.0f);         
      }
      
      
			cHUD.SetGear(m_Car.GetCurrentGear());
			cHUD.UpdateSpeed( m_Car.GetCurrentSpeedKMH() );
			
    	// The tracer gets its per-frame update after the HUD values are set.
    	if (m_Car!=null && m_Car.m_CarTracer!=null)
			{
      	m_Car.m_CarTracer.UpdateOnFrame();
			}     	
			
		// gear change hint & distance to the AI driver
		if(m_Car.GetTracer().Is(2) && !m_Car.GetDriver().GetDriverInfo().IsAI())
		{
			// Slide values of all wheels are summed and divided by 4.
			float fWheelSlideAlong = 0.0f;
			int w=0;
			for (w=0;w<m_Car.m_aPhysicsWheels.length;w++)
				{
				fWheelSlideAlong += m_Car.m_aPhysicsWheels[w].m_fWheelSlideAlong;
				}
			fWheelSlideAlong  = (float)((float)fWheelSlideAlong / 4.0f);


			// The gear hint shows when revs exceed 90% of maximum, the gear is above 0 and below
			// the gearbox's gear count, wheel slide averages under 40, and GetCurrentSpeed() times
			// 0.036 is above 10.
			if (m_Car.GetEngine().GetRPM() > 0.9f*(float)(m_Car.GetEngine().GetMaxRPM()) && 
																							m_Car.GetGearbox().GetCurrentGear() > 0 &&
					                                                        m_Car.GetGearbox().GetCurrentGear() < m_Car.GetGearbox().GetGearsNum() &&
					                                                        fWheelSlideAlong < 40.0f && m_Car.GetCurrentSpeed()*0.036f > 10.0f)
			{
				GetHUD().SetText2("&ChangeGear&");
				
			}
			else
			{
				GetHUD().HideText2();
			}

		// Each loop pass overwrites these, so the last AI driver and the last human driver (while
		// the race is running) are the ones compared.
		float fHumanDistance = 0.0f;
		float fAIDistance = 0.0f;
		float fDistance = 0.0f;
		
    for (int q = 0; q < GetRace().GetDriversCount(); q++)
		{

			
			if(GetRace().GetDriver(q).GetDriverInfo().IsAI() == true)
			{
				fAIDistance = GetRace().GetDriver(q).GetCar().GetCarTracer().GetDistanceFromStart();
			}
			else
			{
				if(GetRace().m_bRaceIsRunning==true)
				fHumanDistance = GetRace().GetDriver(q).GetCar().GetCarTracer().GetDistanceFromStart();
			}

		}
			// The difference is truncated to an integer and divided by 100, so 12345 is shown as
			// "+123.45 m".
			fDistance = (int)(fHumanDistance-fAIDistance) / 100.0f;
			
			
			// The gap is shown only once both distances exceed 2000 and the race clock is past 4
			// seconds.
			if(fHumanDistance > 2000.0f && fAIDistance > 2000.0f && GetRace().GetClock().GetRaceTime() > 4.0f)
			{
				GetHUD().SetText3(new StringBuffer(String.valueOf(fDistance>=0 ? "+" : "")).append(fDistance).append(" m").toString());
			}
			else
				GetHUD().m_cMessage3.Hide();		
			
			
		}	
	
		
    // Drift scoring: points grow while the car slides sideways fast enough and are banked once
    // sliding has stopped for 0.1 seconds.
    if (m_Car.GetTracer().Is(1)) 
    {
    	float fCurrTime = GetTime();
    
        // After a gap of more than a second the reference time is reset, which makes this frame's
        // interval 0, so such a frame scores nothing.
        if ( fCurrTime > m_fLastUpdateTime + 1.0f) // check period
        {
            m_fLastUpdateTime = fCurrTime;

        }            
            
			float fTimeInterval = fCurrTime - m_fLastUpdateTime;
			m_fTimeToLog += fTimeInterval;

			float fAIPointsMul = 1.f;

			// Difficulty level 0, 1 or 2 scales AI drift points by 0.8, 1 or 1.36; any other level
			// keeps 1.
			switch ( AIController.cTrackData.GetDifficultyLvl())
			{
			case 0:
				fAIPointsMul = 0.8f; //Easy
				break;
			case 1:
				fAIPointsMul = 1.f; //Medium
				break;
			case 2:
				fAIPointsMul = 1.36f; //Hard
				break;
			}
			
			// A slide counts when the perpendicular body speed exceeds 50 and the along-body speed
			// exceeds 555.55554.
			if ((m_Car.m_fCarBodyVelocityPerp > 50 && m_Car.m_fCarBodyVelocityAlong > 555.55554f) && fTimeInterval!=0)
			{
				
				m_fSlideTime += fTimeInterval;

				if(GetDriverInfo().IsAI())
				{
					// AI points also use the race's AI score multiplier, and their time factor
					// switches to 1.5 plus a tenth of the slide time after 1.3 seconds.
					m_fTmpScore += m_Race.GetRaceInfo().m_fAIScoreMul * 0.01f * 
												(float)Math.abs((m_Car.m_fCarBodyVelocityPerp - 50.0f + 
														(m_Car.m_fCarBodyVelocityAlong - 555.55554f)) * (m_fSlideTime>1.3f?(1.5f + m_fSlideTime/10.0f):m_fSlideTime) * fAIPointsMul);
				}
				else
				{
					// Example for a human: perpendicular 150 and along 655.55554 give an excess of
					// 200; at 0.5 s of sliding 0.01 * 200 * 0.5 adds 1 point, and after 1 s the
					// factor becomes 1 + time / 10.
					m_fTmpScore += 0.01f * (float)Math.abs((m_Car.m_fCarBodyVelocityPerp - 50.0f + (m_Car.m_fCarBodyVelocityAlong - 555.55554f)) * (m_fSlideTime>1.0f?(1.0f + m_fSlideTime/10.0f):m_fSlideTime));						
					
					GetHUD().SetText( new StringBuffer(" ").append(RallyGame.ToDottedString( (int)(m_fTmpScore) )).toString() );
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetVisible(true);
				}
				
				m_fTimeWithoutSlide = 0;
				b00lUpdaterank = true;		
				b00lUpdateForce = false;

				float fSinus =1.0f;
								
				if ( GetDriverInfo().IsHuman() )
				{
					float fScore = m_fTmpScore;
					// The colour runs from green at 0 to red at 5000 points; 2500 gives red 0.5,
					// green 0.5, and anything above 5000 is pure red.
					float fR = (fScore)<=5000?fScore/5000.0f:1.0f;
					float fG = (fScore)<=5000?(5000.0f-fScore)/5000.0f:0.0f;
					float fB = (fScore)<=5000?0.0f:0.0f;

					fR = (fR>=1.0f)?1.0f:fR;					
					
					if(fScore > 5000)
						fG = 0;

					
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(fR, fG,fB,1.0f);


					String sDriftText;
		

		// The drift label is chosen by the current slide's points: below 3000, below 6000, below
		// 10000, or anything higher.
		if (fScore < 3000.0f)
    {

			sDriftText = new String ("&NormalDrift&");
		}
		else if (fScore < 6000.0f)
		{
			sDriftText = new String ("&GoodDrift&");
		}
		else if (fScore < 10000.0f)
    {
			sDriftText = new String ("&LongDrift&");
		}
		else
    {
			sDriftText = new String ("&ExtraDrift&");            
		}
									if(GetHUD().m_cMessage2 == null)
						{
							GetHUD().m_cMessage2 = (UIStatic)GetHUD().GetMemberByName("ID_TEXT_MSG_2");
						}

					GetHUD().SetText2(sDriftText);
					GetHUD().GetMemberByName("ID_TEXT_MSG_2").SetVisible(true);
					// The message's position is stored once, while m_vMessage2Pos still has an X
					// of 0.
					if(m_vMessage2Pos.fX == 0)
										m_vMessage2Pos.Set ( GetHUD().GetMemberByName("ID_TEXT_MSG_2").GetPos());

					GetHUD().GetMemberByName("ID_TEXT_MSG_2").SetTextColorForAll(fR,fG,fB,1.0f);

				}
				
			}
			else
			{	
				// The drift label stays for 0.3 seconds after sliding stops.
				if(m_fTimeWithoutSlide > 0.3f)
				{
					GetHUD().HideText2();	
				}

				m_fTimeWithoutSlide += fTimeInterval;
				fAngle = 0.0f;
			   
			}//if driftin' 
					

		// After 0.1 seconds without sliding the slide's points are banked and slide time restarts.
		if(m_fTimeWithoutSlide > 0.1f)		//if not
		{
					m_fScore += m_fTmpScore; //scoring				
					m_fTmpScore=0; //reset Tmp

					//gui update part
					m_fSlideTime = 0.0f;


					if ( GetDriverInfo().IsHuman() )
					{	
						
											
						// For humans the HUD shows the lead over the best AI score, with a "+"
						// only when it is positive.
						float fMaxPoints = 0.0f;
						int nDriverNumMax = 0;
						for (int q = 0; q < GetRace().GetDriversCount(); q++)
						{
							if ( (GetRace().GetDriver(q).m_fScore > fMaxPoints) && (GetRace().GetDriver(q).GetDriverInfo().IsAI()) )
							{
								fMaxPoints = GetRace().GetDriver(q).m_fScore;
								nDriverNumMax = q;
							}
						}

						float fDelta = 0.0f;
						
						fDelta = m_fScore - fMaxPoints;
						
						String sText3 = new String("");
						
						if(fDelta > 0)
							sText3 = sText3.concat("+");							
							
						String sDeltaRise = new StringBuffer().append( RallyGame.ToDottedString((int)fDelta) ).toString();
						
						sText3 = sText3.concat(sDeltaRise);
						
						
						if(GetHUD().m_cMessage3 == null)
							GetHUD().m_cMessage3 = (UIStatic)GetHUD().GetMemberByName("ID_TEXT_MSG_3");

						GetHUD().SetText3(sText3);
						GetHUD().GetMemberByName("ID_TEXT_MSG_3").SetVisible(true);
	
					}


					if (b00lUpdaterank)
					{ b00lUpdateForce=true;b00lUpdaterank = false;}
					else
					b00lUpdateForce = false;
       
      	}
        
        // Once a place is set, the human driver's HUD row at GetScorePlace() - 1 shows this
        // driver's total score.
        if(GetPlace() > 0)
				{
					
				GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes [ GetScorePlace()-1 ].SetText(new StringBuffer("  ").append(RallyGame.ToDottedString((int)(m_fScore + m_fTmpScore))).toString());
				GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes [ GetScorePlace()-1 ].SetTextPosFlags(ESpriteText.HORIZ_RIGHT | ESpriteText.VERT_MIDDLE);

            
				if(b00lUpdateForce)
					GetRace().ForceUpdateHudRank();


			}
        
			m_fLastUpdateTime = fCurrTime;
	    }

     	// Speed scoring on the race clock: on road surfaces of type 1 or 16, every km/h above 50
     	// adds that excess times the interval, e.g. 80 for 0.5 s adds 15; off road costs 10 points
     	// a second.
     	if (m_Car.GetTracer().Is(3)) 
	    {
			float fCurrTime = GetRace().GetClock().GetRaceTime();

			// On the first frame after a reset the interval is 0.
			if(m_fLastUpdateTime == -1)
			{
				m_fLastUpdateTime = fCurrTime;
			}
      
			float fTimeInterval = fCurrTime - m_fLastUpdateTime;
			m_fTimeToLog += fTimeInterval;

			float fCarSpeed = 0;
			// Speed comes from the main body's linear velocity length scaled by
			// AIController.m_fcmsTokmh.
			m_Car.ODE_BodyGetLinearVel(m_Car.m_iCarMainBody, vTmp);
			fCarSpeed = vTmp.Len() * AIController.m_fcmsTokmh; 
      		boolean bIsCarOnRoad = false;    
			
			int nSurfaceType = GetRace().GetTrackModule().GetSurfaceType(m_Car.GetPositionVectorVolatile());
			if ( (nSurfaceType == 1) || (nSurfaceType == 16) )
			{
				bIsCarOnRoad = true;
			}	

			
			if (fCarSpeed > 50) // if speed exceeded a certain amount
			{	
				GetHUD().m_cMessage.SetVisible(false);
			}			

			if (bIsCarOnRoad)
			{
				if(fCarSpeed > 50)
				{
					m_fSlideTime += fTimeInterval;

					if(fCarSpeed >= 50)
					{
						m_fScore += (float)((float)(fCarSpeed - 50) * (float)fTimeInterval);
					}
						
					if ( (m_fTimeToLog > 0.3f) && ((GetDriverInfo().IsHuman()) ) )
					{
						m_fTimeToLog = 0;
					}            
				} 
        	}
        	else
        	{
				m_fSlideTime += fTimeInterval;
				m_fScore -= (float)((float)(10) * (float)fTimeInterval);
			
	            if ( (m_fTimeToLog > 0.3f) && ((GetDriverInfo().IsHuman()) ) )
	            {
	                m_fTimeToLog = 0;
	            }
			}

			if(this instanceof HumanRaceDriver)
			{
				float fBest = 0.0f;

				for(int zx = 0; zx < GetRace().GetDriversCount(); zx++)
				{
					RaceDriver cDrv = (RaceDriver)GetRace().GetDriver(zx);

					if (cDrv != null)
					{

						if(cDrv.m_fScore > fBest)
							fBest = cDrv.m_fScore;
					}
				}
				
				// The third HUD message is hidden once more than 3 seconds have passed since the
				// car's m_fMonsterLastCollisionTime.
				if((GetTime() - GetCar().m_fMonsterLastCollisionTime )> 3 )
				{
					GetHUD().GetMemberByName("ID_TEXT_MSG_3");
					GetHUD().GetMemberByName("ID_TEXT_MSG");
					GetHUD().GetMemberByName("ID_TEXT_MSG_2");
					GetHUD().m_cMessage3.SetVisible(false);
				}			
			}

			m_fLastUpdateTime = fCurrTime;
    	}    	                
    
    }
    
    
  }
	/**
	 * Scratch vector filled by the velocity query in OnFrame.
	 */
	Vector vTmp = new Vector(Vector.Zero);
  
  /**
   * whether engine is out of order
   * 
   * @return	whether engine is out of order
   */
  public boolean	IsEngineOutOfOrder()
  {
    return m_bEngineOutOfOrder;
  }

  /**
   * sets whether engine is out of order
   * 
   * @param bEngineOutOfOrder	whether engine is out of order
   */
  public void	SetEngineOutOfOrder(boolean bEngineOutOfOrder)
  {
    m_bEngineOutOfOrder = bEngineOutOfOrder;
  }

  /**
   * Polls once a second until the car's speed is 1.0 or lower, then reports the finish to the
   * race; the pending call is cancelled before each check so only one stays scheduled.
   */
  public void HasFinishedBrakesRace()
	{
    DisableCallMethod("HasFinishedBrakesRace");
		Vector vTmp = new Vector(Vector.Zero);
		GetCar().ODE_BodyGetLinearVel(m_Car.m_iCarMainBody, vTmp);
		
		if(vTmp.Len() <= 1.0f)
			GetRace().DriverFinishedTheRace(this, false);
		else
		CallMethodIn("HasFinishedBrakesRace", 1.0f);
    
	}
	
	
  /**
   * History of sensor results as a string of '0' and '1' characters, read back in order by
   * SensorsGetState.
   */
  String m_sSensors = "";
	public String	SensorsGetList()
	{
		return	m_sSensors;
	}


	/**
	 * Appends "1" for true and "0" for false.
	 */
	public void	SensorsAddResult(boolean bResult)
	{

		if (bResult==true)
			{m_sSensors=			new StringBuffer(String.valueOf(m_sSensors)).append("1").toString();}
		else
			{m_sSensors=			new StringBuffer(String.valueOf(m_sSensors)).append("0").toString();}

	}


	/**
	 * Clearing or replacing the list also restarts reading from its first character.
	 */
	public void	SensorsResetList()
	{
		m_sSensors	= "";
    m_nSensorIndex=0;
	}

	public void	SensorsSetList(String sNew)
	{
		m_sSensors	= sNew;
    m_nSensorIndex=0;
	}
  
  // gets sensors data and update position in the history table
  int m_nSensorIndex = 0;
	/**
	 * Returns the next recorded result and advances the read index; past the end it returns false,
	 * and any character other than '0' counts as true.
	 */
	public boolean	SensorsGetState()
	{
    if (m_nSensorIndex>=m_sSensors.length())
      return false; // end of the list
    char cZnak = m_sSensors.charAt(m_nSensorIndex);
    m_nSensorIndex++;
    
		if (cZnak=='0')
    {
      return false;
    }
    else
    {
      return true;
    }
	}

}
