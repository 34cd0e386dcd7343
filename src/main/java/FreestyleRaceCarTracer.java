/**
 * Tracks one car's progress through the freestyle track's ordered orientation points. Each
 * throttled position update tests the car's horizontal distance to the current point, and on
 * entering its radius CheckpointPassed records the time, updates the HUD, advances the index and
 * moves the visible marker mesh. Init must run before Start, because SetupTracer resolves the race
 * tracer and track description that Start and every later step dereference. The same point index
 * drives the HUD progress fraction, the "OPs" counter, respawn placement and the human rank, which
 * compares indices and distances across all drivers. Save and load write and read the fields in a
 * fixed order inside chunk 1010.
 */
public class FreestyleRaceCarTracer extends TimeRaceCarTracer implements ICarTracer 
{
	public int m_nRaceType = 5;  

	/**
	 * True only when nType equals m_nRaceType, which is 5 unless reassigned.
	 */
	public boolean Is(int nType)
	{
		if(nType == m_nRaceType) return true;
		return false;
	}

	public boolean CanChangeSlideFactor()
	{
		return true;
	}

	public boolean IsAIActive()
	{
		return false;
	}

	// current checkpoint 
	int m_iCurrOrientationPoint = 0;			// 0 means first orientation point
	/**
	 * Object for index m_iCurrOrientationPoint; null before Start and once GetNextOrientationPoint
	 * yields none, and most update paths return early while it is null.
	 */
	OrientationPoint m_CurrOrientationPoint = null;

	/**
	 * Respawn spot and heading, written in CheckpointPassed as the just-passed point raised 40
	 * units and the car's forward vector, and read by CarRespawned once the first point is behind.
	 */
	Vector m_vLastRespawn  =  new Vector(Vector.Zero);
	Vector m_vLastRespawnDir = new Vector(Vector.Zero);
	    
	// flashing text 
	static int _TEXT_NONE = -1;
	/**
	 * Index into m_aHUDTexts; _TEXT_NONE (-1) means the text is hidden.
	 */
	static int _TEXT_CHECKPOINT_PASSED				= 0;

	String m_aHUDTexts[] = new String[]
    {
            "&checkpointpassed&",
    };

	/**
	 * Wanted text versus shown text; UpdateHUDOnTrackPos touches the HUD only when the two differ.
	 */
	int m_iTextToSet = _TEXT_NONE;
	int m_iCurrText = _TEXT_NONE;

	// checkpoint warning
	float _MAX_CAR_UPSIDEDOWN_TIME = 3.0f;

	// visible orientation point
	MeshObject m_VisibleOrientationPoint = null;

	// common references
	FreestyleRaceTracer m_RaceTracer = null;
	/**
	 * Set by SetupTracer or SGLoadChunk, and left null by SetupTracer when the race tracer holds
	 * another description type.
	 */
	TrackDescriptionFreestyle m_TrackDesc = null;

	/**
	 * One-based start slot; SetCarStartPosition reads spawn point iStartPosition - 1. It stays -1
	 * until a start position is set.
	 */
	int m_iStartPosition = -1;

	// optimalizations 
	float m_fLastUpdatePosTime = 0;
	/**
	 * Minimum seconds between checks in UpdateOnTrackPos, capping them at about ten per second.
	 */
	float _MIN_TIME_BTW_POS_UPDATE = .1f;

    //////// Global positions of the human player /////////////////////////////////////////////////////////////////////////
    static float m_fLastPositionOnTrackUpdate = 0.0f;
    /**
     * Static, so every instance shares it: the last zero-based human place pushed to the HUD,
     * where -1 makes the next computed place differ and be pushed.
     */
    static int m_fFakeHumanPlace = -1;
    Vector vHumanOPPosition = new Vector(0, 0, 0);
    /**
     * Counts the drivers ahead of the human: those past more orientation points, plus those on the
     * same point but closer to it. Example: the human is on point 3 and 4 m from it, A is on point
     * 4 and B is on point 3 at 2 m, so the place is 2 and SetRank gets 3. It runs when race time
     * passes the stored stamp by more than 0.25 or when bForce is set.
     */
    void CalculatingGlobalOnBajaPos(boolean bForce)
    {
        int nAllDrivers = 0;
        // A clock earlier than the stored stamp, as after a restart, clears the cached place and
        // rewinds the stamp.
        if (m_fLastPositionOnTrackUpdate > m_Car.GetDriver().GetRace().GetClock().GetRaceTime())
        {
            m_fFakeHumanPlace = -1;
            m_fLastPositionOnTrackUpdate = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
        }

        if (m_fLastPositionOnTrackUpdate + 0.25f < m_Car.GetDriver().GetRace().GetClock().GetRaceTime() || bForce)
        {
            int nHumanPlace = 0;
            
            if (GetRace().GetHumanDriver() == null) return;
            if (GetRace().GetHumanDriver().m_bFinishedRace) return;
            if (GetRace().GetHumanDriver().GetCar() == null) return;
            if (GetRace().GetHumanDriver().GetCar().GetTracer() == null) return;
                        
            FreestyleRaceCarTracer cHumanCarTracer = (FreestyleRaceCarTracer)GetRace().GetHumanDriver().GetCar().GetTracer();
            // With no current point for the human there is nothing to measure distances against.
            if (cHumanCarTracer.m_CurrOrientationPoint == null) return;

            vHumanOPPosition.Set(cHumanCarTracer.m_CurrOrientationPoint.GetPositionVectorVolatile());
            float fHumanDistToOP = GetRace().GetHumanDriver().GetCar().GetPosition().SubStatic(vHumanOPPosition).Len();

            for (int i = 0; i < GetRace().GetDriversCount(); i++)
            {
                if (GetRace().GetDriver(i) == null) continue;
                if (GetRace().GetDriver(i).GetCar() == null) continue;
                if (GetRace().GetDriver(i).GetDriverInfo() == null) continue;
                                
                // Each driver that passes the null checks has its tracer cast to this class for
                // its point index.
                FreestyleRaceCarTracer cAICarTracer = (FreestyleRaceCarTracer)GetRace().GetDriver(i).GetCar().GetTracer();

                if (GetRace().GetDriver(i).GetDriverInfo().IsAI() || GetRace().GetDriver(i).GetDriverInfo().IsHuman())
                    nAllDrivers++;

                // Drivers with bNetIsOwner still count toward nAllDrivers but are not compared
                // with the human.
                if (GetRace().GetDriver(i).bNetIsOwner) continue;
                    
                if (cHumanCarTracer.m_iCurrOrientationPoint < cAICarTracer.m_iCurrOrientationPoint)
                {
                    nHumanPlace++;
                }
                else if (cHumanCarTracer.m_iCurrOrientationPoint == cAICarTracer.m_iCurrOrientationPoint)
                {
                    // Both distances are measured to the human's current orientation point, so a
                    // tie on index is broken by who is nearer to it.
                    if (fHumanDistToOP > GetRace().GetDriver(i).GetCar().GetPosition().SubStatic(vHumanOPPosition).Len())
                        nHumanPlace++;
                }
            }

            // An unchanged place is not re-sent unless forced.
            if (m_fFakeHumanPlace == nHumanPlace && !bForce) return;

            m_fFakeHumanPlace = nHumanPlace;
            // SetRank takes a one-based rank and the number of AI and human drivers counted above.
            GetRace().GetHumanDriver().SetRank(m_fFakeHumanPlace + 1, nAllDrivers);
        }
    }
    
	// meta functions
	public void delete()
	{
		super.delete();
	}

	/**
	 * Falls back to a new zero vector when there is no current point.
	 */
	public Vector GetOPPos()
	{
		if(m_CurrOrientationPoint != null) return m_CurrOrientationPoint.GetPositionVectorVolatile();
		else return new Vector(0,0,0);
	}

	/**
	 * Deletes the marker mesh, then drops the car and detaches the HUD.
	 */
	public void OnDestroy()
	{
		super.OnDestroy();
		
		if(m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.delete();
			m_VisibleOrientationPoint = null;
		}

		m_Car = null;
		SetHUD(null);
	}

	/**
	 * Needs a car with a driver. It binds the race's FreestyleRaceTracer and its freestyle track
	 * description, and logs an error for either wrong type.
	 */
	void SetupTracer()
	{
		if(m_Car == null) return;
		if(m_Car.GetDriver() == null) return;

		IRaceTracer cTracer = m_Car.GetDriver().GetRace().GetRaceTracer();
		
		if(cTracer instanceof FreestyleRaceTracer)
		{
			m_RaceTracer = (FreestyleRaceTracer)cTracer;

			if(m_RaceTracer.m_cTrackDesc instanceof TrackDescriptionFreestyle)
			{
				m_TrackDesc = (TrackDescriptionFreestyle)(m_RaceTracer.m_cTrackDesc);
			}
			else
			{
				m_TrackDesc = null;
				GameObject.CrashLogError("[FreestyleRaceCarTracer.SetupTracer] Wrong track description type!\n");
			}

			// One checkpoint time slot per orientation point.
			InitCheckpointTimes(m_Car.GetDriver().GetRace(), m_TrackDesc.GetOrientationPointsNum());
		}
		else
		{
			m_RaceTracer = null;
			GameObject.CrashLogError("[FreestyleRaceCarTracer.SetupTracer] Wrong tracer type!\n");
		}


	}

	/**
	 * Freestyle has no laps: the setters ignore their input and the getters return -1.
	 */
	public void SetLapStartTime(float fTime)
	{
	}
	public float GetLapStartTime()
	{
		return -1;
	}

	public void SetBestLapTime(float fTime)
	{	
	}
	public float GetBestLapTime()
	{
		return -1;
	}

	// initialization
	void Init(CarInRace car)
	{
		m_Car = car;
		SetupTracer();

		// The marker mesh is made only for the car this machine owns, and never for a ghost.
		if (m_Car.bNetIsOwner && !m_Car.m_bGhost)
			CreateOrientationPointMesh();
	}

	// HUD 
	public void SetHUD(HUD cHUD)
	{
		super.SetHUD(cHUD);
		
		// The new HUD is refreshed at once through SGUpdate.
		if(cHUD != null) cHUD.SGUpdate();
	}

	// orientation point mesh
	void CreateOrientationPointMesh()
	{
		// Created without init so MeshName is set before InitObject loads it.
		m_VisibleOrientationPoint = (MeshObject)m_Car.CreateObjectNoInit("MeshObject");
		m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
		m_VisibleOrientationPoint.InitObject();
		
		// cleanup new object
		m_VisibleOrientationPoint.ClearFlag(32);
		m_VisibleOrientationPoint.ClearFlag(4096);
		m_VisibleOrientationPoint.ClearFlag(256);
		m_VisibleOrientationPoint.ClearFlag(67108864);
		// Drawn unlit, with rendering on, and activated in the module.
		m_VisibleOrientationPoint.SetLighting(false);
		m_VisibleOrientationPoint.EnableRendering(true);
		m_VisibleOrientationPoint.ActivateOnModule();
	}

	/**
	 * Records which mesh variant is loaded, so LoadMesh runs only on a switch back to the normal
	 * marker.
	 */
	boolean m_bShowingLastPoint = false;
	/**
	 * Moves the marker and loads the finish mesh whenever bLastPoint is true. A later false
	 * reloads the normal mesh once. Without a marker it does nothing.
	 */
	void SetOrientationPointMeshPos(Vector vPos, boolean bLastPoint)
	{
		if(m_VisibleOrientationPoint != null) 
		{
			m_VisibleOrientationPoint.SetPositionWorld(vPos);
			if (bLastPoint) 
			{
                m_bShowingLastPoint = true; 
                m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpointFinish.3DA"; 
                m_VisibleOrientationPoint.LoadMesh();
            }
			else if (m_bShowingLastPoint)
			{
				m_bShowingLastPoint = false;
				m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
				m_VisibleOrientationPoint.LoadMesh();
			}
		}
	}

	void HideOrientationPointMesh()
	{
		if(m_VisibleOrientationPoint != null) m_VisibleOrientationPoint.EnableRendering(false);
	}

	// start position
	float _SPAWN_CAR_DISTANCE = 400.0f;
	/**
	 * Places the car at spawn point iStartPosition - 1. If that point is missing, it offsets from
	 * spawn 0 sideways, at right angles to the horizontal line toward the first orientation point.
	 * Example: the first point lies straight along +Z, so the direction (0,0,1) turns into
	 * (1,0,0), and slot 3 lands 2 × 400 = 800 units along X.
	 */
	public void SetCarStartPosition(int iStartPosition)
	{
		m_iStartPosition = iStartPosition;
		Vector vStartPosition = null;
		OrientationPoint cPoint = m_TrackDesc.GetFirstOrientationPoint();
		SpawnPoint spawnPoint = m_TrackDesc.GetSpawnPoint(iStartPosition - 1);
		if(spawnPoint == null)
		{
			GameObject.CrashLogWarning(new StringBuffer("No spawn point for Freestyle game mode player ").append(iStartPosition).append(", generating one\n").toString());
			spawnPoint = m_TrackDesc.GetSpawnPoint(0);
			if(spawnPoint == null)
			{
				GameObject.CrashLogError("No spawn points (even one) for Freestyle game mode\n");
				// With no spawn points at all, the car is dropped 200 units above the terrain at
				// (10000, 10000) and not turned.
				m_Car.SetPositionWorld(new Vector(10000, m_Car.TerrainHeight(10000, 10000) + 200, 10000));
				return;
			}

			// place the car sideways from the first spawn point, perpendicular to the direction of the first orientation point
			vStartPosition = cPoint.GetPosition();
			vStartPosition.Sub(spawnPoint.GetPosition());
			vStartPosition.fY = 0;
			vStartPosition.Normalize();
			float fTemp = vStartPosition.fX;
			vStartPosition.fX = vStartPosition.fZ;
			vStartPosition.fZ = -fTemp;
			vStartPosition.Mul((iStartPosition - 1) * _SPAWN_CAR_DISTANCE);
			vStartPosition.Add(spawnPoint.GetPosition());
		}
		else
		{
			vStartPosition = spawnPoint.GetPosition();
		}
		
		// The car is oriented along the line from its start position toward the first orientation
		// point.
		Vector vDir = new Vector(cPoint.GetPosition());
		vDir.Sub(vStartPosition);
		vDir.Normalize();
		m_Car.SetUpForwardPosFromTrace(vStartPosition, vDir);
		m_Car.m_vLastCarPos.Set(m_Car.GetPosition());
	}

	// race start
	public void Start()
	{
		// Resets progress to the first point, which needs m_TrackDesc from SetupTracer.
		m_iCurrOrientationPoint = 0;
		m_CurrOrientationPoint = m_TrackDesc.GetFirstOrientationPoint();
		boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();

		// The marker is shown for every car outside network modules, and only for the owned car
		// inside them.
		if (m_CurrOrientationPoint != null && ((bNetModule && m_Car.bNetIsOwner) || !bNetModule))
			SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPosition(), false);

		SetupPointerObjects();
	}
	/**
	 * In live play, shows the pointer for the owned non-ghost car, plus nearest-enemy markers in
	 * network modules. During a replay it hides the pointer.
	 */
	public void SetupPointerObjects()
	{
		if (!m_Car.IsPlayingReplay())
        {
			if (m_Car != null && m_Car.m_Camera != null && m_Car.bNetIsOwner && !m_Car.m_bGhost) m_Car.m_Camera.ShowPointerObject(true, m_Car);
			boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();

            if (bNetModule && m_Car.m_Camera != null && m_Car.bNetIsOwner)                
                m_Car.m_Camera.ShowNearestEnemyObjects(true);
        }
        else if (m_Car != null && m_Car.m_Camera != null && m_Car.bNetIsOwner && !m_Car.m_bGhost)
        {
            m_Car.m_Camera.ShowPointerObject(false, m_Car);
        }
	}

	public void StartRace() 
	{
	}

	public void UpdateOnTrackPos()
	{
		if(m_Car.m_bSpawning) return;

        UpdateBestRespawnPlaces(m_Car);

		float fTime = m_Car.ODE_GetCurrentTime();
		if(fTime - m_fLastUpdatePosTime < _MIN_TIME_BTW_POS_UPDATE) return;	// for better performace, no need to update it more than 10 times per second
		m_fLastUpdatePosTime = fTime;

		if(m_CurrOrientationPoint == null) return;
			
		// A negative terrain type under the car asks for a respawn when respawning is enabled and
		// no replay is playing.
		if ((m_Car.m_bRespawnEnabled && GetTerrainType(m_Car.GetPosition().fX, m_Car.GetPosition().fZ) < 0) && !m_Car.IsPlayingReplay())
            m_Car.m_bMustRespawn = true;

		Vector vCarPos = m_Car.GetPosition();
		Vector vPointPos = m_CurrOrientationPoint.GetPosition();
		// Y is zeroed on both vectors so the radius test compares horizontal distance only.
		vCarPos.fY = 0;
		vPointPos.fY = 0;
        
		boolean bCheckpointPassed = false;		
        
		if(vCarPos.Distance(vPointPos) < m_CurrOrientationPoint.fRadius)
		{
			// Both arguments take the current index, since freestyle points are passed in order.
			CheckpointPassed(m_iCurrOrientationPoint, m_iCurrOrientationPoint);
			bCheckpointPassed = true;
		}

		// Upside down for more than 3 seconds forces a respawn when respawning is enabled.
		if (m_Car.IsUpsideDownForTime(_MAX_CAR_UPSIDEDOWN_TIME) && m_Car.m_bRespawnEnabled)
			m_Car.m_bMustRespawn = true;
		
		if(m_Car.bNetIsOwner) UpdateCheckpoint(bCheckpointPassed);

		UpdateHUDOnTrackPos();
	}

	/**
	 * While still on the first point the car goes back to its start slot. Otherwise it goes above
	 * the last passed point with the heading stored when it was passed.
	 */
	public void CarRespawned() 
	{ 
		m_Car.GetPosition();

		if(m_iCurrOrientationPoint == 0) SetCarStartPosition(m_iStartPosition);
		else
		{		
			SetCarPositionOP(m_vLastRespawn, m_CurrOrientationPoint.GetPositionVectorVolatile(), m_vLastRespawnDir);
		}
	}

	/**
	 * Puts the car 50 units above vec and faces it along dir2. With the 40 added in
	 * CheckpointPassed, a respawn sits 90 units above the passed point.
	 */
	public void SetCarPositionOP(Vector vec, Vector dir, Vector dir2)
	{
		m_Car.SetPositionWorld(Vector.GiveTemp(vec.fX, vec.fY + 50.0f, vec.fZ));
        new Vector(dir);
        m_Car.SetUpForwardPosFromTrace(Vector.GiveTemp(vec.fX, vec.fY + 50f, vec.fZ), dir2);
        
		m_Car.m_vLastCarPos.Set(m_Car.GetPositionVectorVolatile());
	}

	 /**
	  * Moves the car while keeping its current forward direction.
	  */
	 public void SetCarPosition(Vector vPos) 
     {
        Vector vDir = m_Car.GetForwardVector();
        m_Car.SetUpForwardPosFromTrace(vPos, vDir);

        m_Car.m_vLastCarPos.Set(m_Car.GetPositionVectorVolatile());
     }

	public int GetOPCount()
	{
		return m_TrackDesc.GetOrientationPointsNum();
	}

	Race GetRace()
	{
		return m_Car.GetDriver().GetRace();
	}

	/**
	 * Called once the current point is reached. It reports the time, updates the HUD, handles
	 * finishing, stores the respawn data, then advances to the next point.
	 */
	public void CheckpointPassed(int iCheckpointIndex, int iTrackCheckpointPassed)
	{
		if(m_Car != null) m_Car.CheckpointPassed(iCheckpointIndex, iTrackCheckpointPassed);

		if(!m_Car.IsPlayingReplay())
		{
			float fTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
			// The return value may be null, and the meantime HUD and sound below are then skipped.
			CheckpointTime cCheck = NewCheckpointTime(fTime, iCheckpointIndex, false);

			// In a network race the time is offered as a best time, and the HUD shows how this car
			// compares with it.
			if (m_Car.GetRace() instanceof RaceNet)
            {
                m_Car.GetRace().GetRaceTracer().NewCheckpointBestTime(fTime, iCheckpointIndex, false);

                float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint(m_iCurrOrientationPoint);
                float fCurrTime = m_Car.GetRace().m_RaceTimer.GetRaceTime();
						
                if (m_Car.GetHUD() != null)
                {
                m_Car.GetHUD().m_cMessage2.Show();
                // An equal time means this car set the best, so the green "first" text is shown.
                // Otherwise a red gap appears, e.g. best 50.0 and current 52.3 gives "+" followed
                // by the formatted 2.3.
                if (fBestTime == fCurrTime)
                {
                    m_Car.GetHUD().m_cMessage2.SetColor(0, 1, 0);
                    m_Car.GetHUD().m_cMessage2.SetText("&firstonthispoint&");
                }
                else
                {
                    m_Car.GetHUD().m_cMessage2.SetColor(1, 0, 0);
                    m_Car.GetHUD().m_cMessage2.SetText(new StringBuffer("+").append(RaceTimer.TimeToStringWithDNF(fCurrTime - fBestTime)).toString());
                }
                }

                // The comparison message is hidden after a delay of 3 by calling HideMessagePlace
                // by name.
                CallMethodIn("HideMessagePlace", 3);
                
                if (m_Car.GetHUD() != null)
                {
                    m_Car.GetHUD().m_cMessage3.Show();
                    m_Car.GetHUD().SetText3(new StringBuffer("&OPs&: ").append(m_iCurrOrientationPoint).append("/").append(GetOPCount()).toString());
                }

            }

			if(cCheck != null) 
			{
				float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint(iCheckpointIndex);
				UpdateHUDCheckpointPassed(cCheck, fBestTime);
				CheckpointSound( fTime, fBestTime);
			}
		}

		// Passing the final index, count - 1, hides the marker and, outside replays, the pointer,
		// and reports the finish. With 5 points that is index 4.
		if(iCheckpointIndex >= m_TrackDesc.GetOrientationPointsNum() - 1)
		{
			HideOrientationPointMesh();

			if (!m_Car.IsPlayingReplay())
            {
			if(m_Car != null && m_Car.m_Camera != null) m_Car.m_Camera.ShowPointerObject(false, m_Car);

				m_RaceTracer.DriverFinishedTheRace(m_Car.GetDriver());
            }
		}

		// Stored before advancing, so it refers to the point just passed.
		m_vLastRespawn.Set(m_CurrOrientationPoint.GetPositionVectorVolatile().fX, m_CurrOrientationPoint.GetPositionVectorVolatile().fY + 40.0f, m_CurrOrientationPoint.GetPositionVectorVolatile().fZ);
		m_vLastRespawnDir.Set(m_Car.GetForwardVector().fX, m_Car.GetForwardVector().fY, m_Car.GetForwardVector().fZ);

		m_CurrOrientationPoint = m_TrackDesc.GetNextOrientationPoint(iCheckpointIndex);
		m_iCurrOrientationPoint++;

		if(m_CurrOrientationPoint != null)
		{
            boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
			if ((bNetModule && m_Car.bNetIsOwner) || !bNetModule) 
			{
				boolean bLastPoint = false;
				// True when the next point is the final one. With 5 points, passing index 3 gives
				// 4 >= 4, so the finish mesh is shown.
				bLastPoint = ((iCheckpointIndex + 1 >= m_TrackDesc.GetOrientationPointsNum() - 1) ? true : false);
				SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPosition(), bLastPoint);
			}
		}
		m_Car.GetRace().UpdateHudRank();
	}

	/**
	 * Invoked by name from CheckpointPassed; does nothing without a HUD.
	 */
	void HideMessagePlace()
    {
        if (m_Car.GetHUD() == null) return;
        m_Car.GetHUD().m_cMessage2.Hide();
    }

	// race time
	float m_fLapStartTime = -1;

	// lap times
	float m_fBestLapTime = -1;
	
	void UpdateHUDCheckpointPassed(CheckpointTime cCheckpoint, float fBestTime)
	{
		if(GetHUD() == null) return;
		
		// The lap display is set to 0 before the meantime is shown.
		GetHUD().SetLap(0);
		GetHUD().UpdateMeantime(cCheckpoint, fBestTime);
	}

	void UpdateCheckpoint(boolean bCheckpointPassed)
	{        
	}

	public void HideCheckpointPassed()
	{
		m_iTextToSet = _TEXT_NONE;
	}

	public void UpdateHUDOnTrackPos()
	{
		// During a replay the wanted text is forced to none, so any shown text gets hidden.
		if(m_Car.IsPlayingReplay()) m_iTextToSet = _TEXT_NONE;
		
		HUD cHUD = GetHUDAlways();
		if(cHUD == null) return;

		if(m_iCurrText != m_iTextToSet)
		{
			m_iCurrText = m_iTextToSet;
			
			if(m_iCurrText == _TEXT_NONE) cHUD.HideText();
			else cHUD.SetText(m_aHUDTexts[m_iCurrText]);
		}

		float fOnTrackPos = GetOnTrackMaxPos();

        if (m_Car.GetHUD() != null)
        {
            m_Car.GetHUD().m_cMessage3.Show();
            m_Car.GetHUD().SetText3(new StringBuffer("&OPs&: ").append(m_iCurrOrientationPoint).append("/").append(GetOPCount()).toString());
        }

		cHUD.SetCurrTrackPoint(fOnTrackPos, m_Car);
	}
	
	private float GetOnTrackMaxPos()
	{
		return GetOnTrackPos();
	}	
	
	public float GetOnTrackPos()
	{
		// Fraction of points passed, clamped to [0, 1]. Example: 3 of 8 gives 0.375.
		float fOnTrackPos = ((float)m_iCurrOrientationPoint)/((float)(m_TrackDesc.GetOrientationPointsNum()));
		if(fOnTrackPos < 0) fOnTrackPos = 0;
		else if(fOnTrackPos > 1) fOnTrackPos = 1;
		return fOnTrackPos;
	}	

	public float GetDistanceFromStart() { return 0; }

	public float GetOnTrackGatePos()
	{
		if(m_CurrOrientationPoint == null) return 0;

		// 1/(d + 1) rises as the car nears the point: 0 m gives 1 and 9 m gives 0.1.
		float fDist = m_Car.GetPositionVectorVolatile().Distance(m_CurrOrientationPoint.GetPositionVectorVolatile());
		return 1.0f/(fDist + 1.0f);
	}
	
	public Vector GetCurrCheckpointPos()
	{
		// Null when there is no current point.
		if(m_CurrOrientationPoint != null) return m_CurrOrientationPoint.GetPosition();
		return null;
	}

	// get suitable camera tag
	public ReplayCameraTag GetNearestCameraTag()
	{
		return null;
	}

	public void UpdateHUD()
	{
		if(GetHUD() == null) return;
		
		super.UpdateHUD();
		float fRaceTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
		// While the clock reads 0 the rank is forced on every call. After that it goes through the
		// time check in CalculatingGlobalOnBajaPos.
		if (fRaceTime != 0.0f)
		{
			GetHUD().UpdateRaceTime(RaceTimer.CalculateTimeAsVector(fRaceTime));
            CalculatingGlobalOnBajaPos(false);
		}
        else
        {
            CalculatingGlobalOnBajaPos(true);
        }
        
	}	

    @Override
    public int GetMinCheckpointToCalcTime() { return 0; }

	boolean IsCarOnRoad(Vector vCarPos)
	{
		// A null position counts as off the road.
		if(vCarPos == null) return false;
		else return m_TrackDesc.IsCarOnRoad(vCarPos);
	}	

	//////// Net /////////////////////////////////////////////////////////////////////////
	public void SetCheckpointTimeNet(float fTime, int iCheckpoint, int iTrackCheckpoint)
	{
		super.SetCheckpointTimeNet(fTime, iCheckpoint, iTrackCheckpoint);

		// Out-of-range track checkpoints leave the progress unchanged.
		if(iTrackCheckpoint < 0 || iTrackCheckpoint >= m_aCheckpointsTimes.length) return;

		// Mirrors the advance in CheckpointPassed: the index becomes iCheckpoint + 1.
		m_CurrOrientationPoint = m_TrackDesc.GetNextOrientationPoint(iCheckpoint);
		m_iCurrOrientationPoint = iCheckpoint + 1;
	}

	//////// Debug //////////////////////////////////////////////////////////////////////
	public void LogPositionParams() {}

	/////////Saving /////////////////////////////////////////////////////////////
	public void DisableSaveGame() {}

	/**
	 * Reads only when the next chunk has ID 1010, in exactly the order SGSaveChunk writes. The
	 * base class reads from the parent chunk first.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[FreestyleRaceTracer.SGLoadChunk]\n");

		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if(cFC.GetID() == 1010)
		{
			super.SGLoadChunk(cParentFC);

			m_TrackDesc = (TrackDescriptionFreestyle)cFC.LoadObjectRef();
			m_RaceTracer = (FreestyleRaceTracer)cFC.LoadObjectRef();
		
			m_iCurrOrientationPoint = cFC.LoadInt();
			m_CurrOrientationPoint = (OrientationPoint)cFC.LoadObjectRef();

			m_iTextToSet = cFC.LoadInt();
			m_iCurrText = cFC.LoadInt();

			m_VisibleOrientationPoint  = (MeshObject)cFC.LoadObjectRef();
			m_iStartPosition = cFC.LoadInt();

			m_fLastUpdatePosTime = cFC.LoadFloat();
		}
		cFC.delete();
	}

	/**
	 * Any field added here must be read at the same spot in SGLoadChunk, or every later value
	 * shifts.
	 */
	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[FreestyleRaceTracer.SGSaveChunk]\n");

		FileChunk cFC = GameObject.NewChunk(1010, cFCParent);

		super.SGSaveChunk(cFCParent);

		cFC.SaveObjectRef(m_TrackDesc);
		cFC.SaveObjectRef(m_RaceTracer);
		
		cFC.SaveInt(m_iCurrOrientationPoint);
		cFC.SaveObjectRef(m_CurrOrientationPoint);

		cFC.SaveInt(m_iTextToSet);
		cFC.SaveInt(m_iCurrText);

		cFC.SaveObjectRef(m_VisibleOrientationPoint);
		cFC.SaveInt(m_iStartPosition);

		cFC.SaveFloat(m_fLastUpdatePosTime);
		cFC.delete();
	}

	/**
	 * After a load the marker goes back to the normal mesh with the flag cleared, and the pointer
	 * setup waits until the frame ends.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();

		m_bShowingLastPoint = false;
		if(m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
			m_VisibleOrientationPoint.LoadMesh();
		}

		CallOnFrameEnd("SetupPointerObjects");
	}

	/**
	 * Static, so it is shared by every instance, and UpdateOnFrame sets it true on each frame it
	 * runs.
	 */
	static boolean m_bArrowPointer = false;
	/**
	 * Runs the per-frame work only when the car, its driver and the driver info are all present.
	 */
	public void UpdateOnFrame()
	{
        if (m_Car != null && m_Car.GetDriver() != null && m_Car.GetDriver().GetDriverInfo() != null)
        {
            EnablePointerObjects();
            m_bArrowPointer = true;

            super.UpdateOnFrame();
        }
	}

	/**
	 * Shows the pointer on every live frame without the ownership and ghost checks done in
	 * SetupPointerObjects. Replays are skipped.
	 */
	public void EnablePointerObjects()
	{
		 if (m_Car.IsPlayingReplay()) return;

         m_Car.m_Camera.ShowPointerObject(true, m_Car);
	}
}
