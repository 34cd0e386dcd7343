/**
 * Tracks a car along the chain of orientation points that LegalRaceTracer provides, showing a
 * marker mesh at the current point and keeping a respawn position and heading. UpdateOnTrackPos
 * runs at most once per minimum interval. It respawns cars that leave the map or terrain bounds or
 * stay upside down, then calls Check4SwitchOP. Check4SwitchOP advances to the next point once the
 * car is within 700 units, and finishes the race at the last point or when the count reaches the
 * number of points. CarRespawned moves the car back to the stored respawn position, and UpdateHUD
 * counts down the remaining race time, finishing the driver when it runs out.
 */
public class LegalRaceCarTracer extends NormalRaceCarTracer {

	
	
	/**
	 * Number of points passed since the chain was last reset, also passed to
	 * GetNextOrientationPoint as the current index; 0 makes a respawn fall back to start slot 0.
	 */
	int m_iCurrOrientationPoint = 0;
	
	/**
	 * Point the car is heading for; when null and the driver hasn't finished, Check4SwitchOP
	 * fetches the first point again.
	 */
	OrientationPoint m_CurrOrientationPoint = null;
	/**
	 * Created only for some cars (see Init) or on demand in replays, so every use checks for null.
	 */
	MeshObject m_VisibleOrientationPoint = null;
	/**
	 * Seconds left before the race's maximum time, recomputed on every UpdateHUD call.
	 */
	float m_fRaceTime = 0;
	
	// na wypadek respawnu, tutaj zapamiêtujemy ostatni OP
	Vector m_vLastRespawn = new Vector(Vector.Zero);
	/**
	 * Zeroed after the last point; UpdateOnTrackPos refills both vectors from the car whenever the
	 * position is zero.
	 */
	Vector m_vLastRespawnDir = new Vector(Vector.Zero);
	
	/**
	 * Returns a new zero vector rather than null when there is no current point.
	 */
	public Vector GetOPPos() 
	{
		if(m_CurrOrientationPoint != null)
			return m_CurrOrientationPoint.GetPositionVectorVolatile();
		return new Vector(0,0,0);
	}

	
	/**
	 * Check4SwitchOP runs first so that a point reached at the moment of respawn is counted before
	 * the stored position is used. AI cars also get the base respawn, but every car is then placed
	 * again, at m_vLastRespawn facing m_vLastRespawnDir with the current point as target.
	 */
	public void CarRespawned()
	{
		// tutaj, w momencie jak respawn, to przesuwamy jeszcze raz efekt tego pointa
		// najpierw sprawdzimy ten point tutaj
		
		Check4SwitchOP();
		
		if(m_Car.GetDriver().GetDriverInfo().IsAI())
			super.CarRespawned();

		if(m_iCurrOrientationPoint != 0)
			SetCarPositionOP(m_vLastRespawn, m_CurrOrientationPoint.GetPositionVectorVolatile(), m_vLastRespawnDir);
		else
			SetCarStartPosition(0);		
	}
	
	public void Start()
	{
		super.Start();
		
		// AI cars keep only the base start; the orientation chain is reset for other cars only.
		if(m_Car.GetDriver().GetDriverInfo().IsAI())
			return;
		
		m_iCurrOrientationPoint = 0;
		m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();

		boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
		
		// In a network module only the owning client moves the marker; outside one, every car
		// does.
		if(m_CurrOrientationPoint != null && ((bNetModule && m_Car.bNetIsOwner) || (!bNetModule)))
			SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPositionVectorVolatile(), false);
		
		SetupPointerObjects();
	}
		
	// czy AI jeszcze sporcie czy ju¿ przekroczy³ check lapa
	public boolean IsAIActive()
	{
		// Only the driver's finished flag is checked.
		if(m_Car.GetDriver().m_bFinishedRace)
			return false;
		return true;
	}
	
	public void OnDestroy()
	{
		super.OnDestroy();
		// Nulling the field after delete makes the null checks elsewhere skip the deleted mesh.
		if(m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.delete();
			m_VisibleOrientationPoint = null;
		}
	}
	
	public void Init(CarInRace car)
	{		
		super.Init(car);
		
		// Same race type value that LegalRaceTracer.CreateCarTracer sets.
		m_nRaceType = 3;
		
		// Marker only for a human, non-ghost car owned by this client, or for any car during
		// replay playback.
		if((m_Car.bNetIsOwner && !m_Car.m_bGhost && m_Car.GetDriver().GetDriverInfo().IsHuman()) 
		  || m_Car.IsPlayingReplay())
			CreateOrientationPointMesh();
	}
	
	void CreateOrientationPointMesh()
	{
		// The mesh name is assigned before InitObject, and the flag and lighting changes come
		// after it.
		m_VisibleOrientationPoint = (MeshObject)m_Car.CreateObjectNoInit("MeshObject");
		
		m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
		
		m_VisibleOrientationPoint.InitObject();
		
		m_VisibleOrientationPoint.ClearFlag(32);
		m_VisibleOrientationPoint.ClearFlag(4096);
		m_VisibleOrientationPoint.ClearFlag(256);
		m_VisibleOrientationPoint.ClearFlag(67108864);
		
		m_VisibleOrientationPoint.SetLighting(false);
		
		m_VisibleOrientationPoint.EnableRendering(true);
		m_VisibleOrientationPoint.ActivateOnModule();
	}
	
	/**
	 * Remembers which mesh is loaded, so LoadMesh runs only when switching between the normal and
	 * finish meshes.
	 */
	boolean m_bShowingLastPoint = false;
	void SetOrientationPointMeshPos(Vector vPos, boolean bLastPoint)
	{		
		if(m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.SetPositionWorld(vPos);
			
			// Moving the marker from one normal point to another reloads nothing; only a change of
			// mesh kind calls LoadMesh.
			if(bLastPoint)
			{								
				m_bShowingLastPoint = true;
				
				m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpointFinish.3DA";
				m_VisibleOrientationPoint.LoadMesh();			
			}
			else
			{
				if(m_bShowingLastPoint)
				{
					m_bShowingLastPoint = false;
					
					m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
					m_VisibleOrientationPoint.LoadMesh();
				}
			}
		}
	}
	
	void HideOrientationPointMesh()
	{
		if(m_VisibleOrientationPoint != null)
		{
			// Hides the marker without deleting it; EnableRendering(true) shows it again.
			m_VisibleOrientationPoint.EnableRendering(false);
		}
	}	
	
	
	public void UpdateOnTrackPos()
	{	
		if(m_Car.m_bSpawning)
			return;
			
		if(m_Car.GetDriver().m_bFinishedRace)
		{
			// Once finished, tracking stops, except in a replay whose count is back at 0, where
			// the flag is cleared so the replayed run is tracked again.
			if(!m_Car.IsPlayingReplay() || m_iCurrOrientationPoint != 0)
				return;				
			else
				m_Car.GetDriver().m_bFinishedRace = false;
		}

		float fTime = m_Car.ODE_GetCurrentTime();
		// With the last update at 5.0 s, a call at 5.05 s is skipped whenever
		// _MIN_TIME_BTW_POS_UPDATE is above 0.05.
		if(fTime - m_fLastUpdatePosTime < _MIN_TIME_BTW_POS_UPDATE)
			return;
		
		m_fLastUpdatePosTime = fTime;
				
		Vector vPosition = m_Car.GetPosition();
		
		m_iPreviousTrackPoint = m_iCurrTrackPoint;
		
		// None of these respawn checks return, so the rest of the method still runs in the same
		// call.
		if(!m_TrackDesc.IsCarOnMap(vPosition))
		{
			m_Car.RespawnImmediately();
		}
				
		if(vPosition.fX < 0 ||
		   vPosition.fZ < 0)
		{
			m_Car.RespawnImmediately();
		}
		
		if(vPosition.fX > RallyGame.s_cCurrentRace.m_Module.GetTerrainSize().fX ||
		   vPosition.fZ > RallyGame.s_cCurrentRace.m_Module.GetTerrainSize().fZ)
		{
			m_Car.RespawnImmediately();
		}
						
		// AI cars outside replays stop here: they get the bounds respawns but no upside-down check
		// or point tracking.
		if(!m_Car.GetDriver().GetDriverInfo().IsHuman() && !m_Car.IsPlayingReplay())
			return;

		if(m_Car.IsUpsideDownForTime(_MAX_CAR_UPSIDEDOWN_TIME))
		{
			m_Car.RespawnImmediately();
		}
		
		// zapamietamy SOBIE ten third person point
		if(m_vLastRespawn.equals(Vector.Zero))
		{
			// A zero position (initial, or cleared after the last point) is replaced by the car's
			// current position and heading, so a respawn always has a target.
			m_vLastRespawn.Set(vPosition);
			m_vLastRespawnDir.Set(m_Car.GetForwardVector());
		}
		
		Check4SwitchOP();
		
		// ta metoda ustala z checkpointami
		UpdateHUDOnTrackPos();

	}	
	
	public void HideCheckpointPassed() 
	{
		m_bShowCheckpointPassed = false;
		m_iTextToSet = NormalRaceCarTracer._TEXT_NONE;
		GetHUD().HideText();
	}
	
	public void CheckpointPassed(int iCheckpointIndex, int iTrackCheckpointIndex)
	{
		if(m_Car != null)
			m_Car.CheckpointPassed(iCheckpointIndex, iTrackCheckpointIndex);
		
		// m_iCurrTrackCheckpointIndex counts checkpoints across all laps; the very first one
		// (index 0) never ends a lap.
		boolean bEndLap = ( m_iCurrTrackCheckpointIndex > 0 && 
						    m_TrackDesc.IsLapCheckpoint(iCheckpointIndex));
		
		
		
		// Replays record no checkpoint times and give no HUD or sound feedback.
		if(!m_Car.IsPlayingReplay())
		{
			float fTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
			
			CheckpointTime cCheck = NewCheckpointTime(fTime, m_iCurrTrackCheckpointIndex, bEndLap);
			 
			m_Car.GetRace().GetRaceTracer().NewCheckpointBestTime(fTime, m_iCurrTrackCheckpointIndex, bEndLap);
			
			// HUD update and sound start from the second checkpoint, and only when
			// NewCheckpointTime returned a record.
			if(cCheck != null && m_iCurrTrackCheckpointIndex > 0)
			{
				float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint(m_iCurrTrackCheckpointIndex); 
				
				UpdateHUDCheckpointPassed(bEndLap, cCheck, fBestTime);
				
				if(m_Car.bNetIsOwner)
					CheckpointSound(fTime, fBestTime);
			}
		}
		
		// AI cars finish through the race tracer at the finish checkpoint, while human cars finish
		// in Check4SwitchOP.
		if(m_Car.GetDriver().GetDriverInfo().IsAI() && m_TrackDesc.IsFinishCheckpoint(m_iCurrTrackCheckpointIndex))
		{
			if(	!m_Car.IsPlayingReplay())
				m_RaceTracer.DriverFinishedTheRace(m_Car.GetDriver());
		}
		
		// Incremented after use, so the first checkpoint is recorded under index 0.
		m_iCurrTrackCheckpointIndex++;			
		m_Car.GetRace().UpdateHudRank();
	}
	
	// w powtórce znacznik pokazujemy tylko dla obserwowanego samochodu
	void CheckOP4Replay()
	{
		MenuReplay cMenuReplay = (MenuReplay)RallyGame.s_cMenuModule.GetUI(18);
				
		// Only the car selected as m_nTargetCar in the replay menu shows its marker; every other
		// car hides it and stops here.
		if(m_Car.GetDriver() != RallyGame.GetCurrentTrackModule().GetRace().GetDriver(cMenuReplay.m_nTargetCar))
		{
			if(m_VisibleOrientationPoint != null)
				m_VisibleOrientationPoint.EnableRendering(false);			
			
			return;
		}
		
		if(m_CurrOrientationPoint == null && !m_Car.GetDriver().m_bFinishedRace)
		{
			m_iCurrOrientationPoint = 0;
			m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();
		}
		if(m_CurrOrientationPoint == null)
			return;
		
		if(m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.EnableRendering(true);
			
			SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint);
		}
		else
		{
			// Replays can reach a car that got no marker in Init, so it is created here on first
			// need.
			CreateOrientationPointMesh();
			m_VisibleOrientationPoint.EnableRendering(true);
		}
	}
	
	void Check4SwitchOP()
	{		
		// No return after the replay handling, so the normal point logic below still runs for
		// replays.
		if(m_Car.IsPlayingReplay())
		{
			CheckOP4Replay();
		}
			
		if(m_CurrOrientationPoint == null && !m_Car.GetDriver().m_bFinishedRace)
		{
			m_iCurrOrientationPoint = 0;
			m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();
		
			boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
			
			if(m_CurrOrientationPoint != null && ((bNetModule && m_Car.bNetIsOwner) || (!bNetModule)))
				SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint);
		}
		if(m_CurrOrientationPoint == null)
		{
			// nie ma ju¿ na tym torze pointów
			return;
		}
				
		// Before any point is passed, the respawn target is the first point.
		if(m_iCurrOrientationPoint == 0)
		{
			m_vLastRespawn.Set(m_CurrOrientationPoint.GetPositionVectorVolatile());
			m_vLastRespawnDir.Set(m_Car.GetForwardVector());
		}
		
		
		// The point counts as reached only within 700 units of the car.
		if(m_Car.GetPosition().SubStatic(m_CurrOrientationPoint.GetPositionVectorVolatile()).Len() > 700.0f)
			return;
		
		
		// After finishing, or during a replay, a last point is never passed again, so the race
		// isn't finished twice.
		if(m_CurrOrientationPoint.bLastPoint && m_Car.GetDriver().m_bFinishedRace)
			return;
		
		if(m_CurrOrientationPoint.bLastPoint && m_Car.IsPlayingReplay())
			return;
		
		if(m_CurrOrientationPoint.bLastPoint)
		{
			// ostatni punkt: czyœcimy punkt respawnu i koñczymy wyœcig
			m_vLastRespawn.Set(Vector.Zero);
			m_vLastRespawnDir.Set(Vector.Zero);
			
			m_Car.GetRace().DriverFinishedTheRace(m_Car.m_Driver);
			return;
		}
		
		
		// The respawn target becomes the point just reached, before the next point replaces it.
		m_vLastRespawn.Set(m_CurrOrientationPoint.GetPositionVectorVolatile());
		m_vLastRespawnDir.Set(m_Car.GetForwardVector());
			
			// ustawmy now¹ pozycjê OP, bo ten dojecha³...
		m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetNextOrientationPoint(m_iCurrOrientationPoint);
		// Incremented after the lookup, so GetNextOrientationPoint receives the index of the point
		// just reached.
		m_iCurrOrientationPoint++;
		
		// no, to nasz samochód to i aktualiujmy, chocia¿ sobie
		if(m_Car.bNetIsOwner)
		{
			UpdateCheckpoint(true);
		}
		
		// With 5 points, passing the fifth makes the count 5, which is at least 5, so the race
		// ends and the chain resets.
		if(m_iCurrOrientationPoint >= ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPointsNum())
		{
			m_Car.GetRace().DriverFinishedTheRace(m_Car.m_Driver);
			m_CurrOrientationPoint = null;
			m_iCurrOrientationPoint = 0;
			
			m_vLastRespawn.Set(Vector.Zero);
			m_vLastRespawnDir.Set(Vector.Zero);
		}
		else
		{			
			// a te¿ zmieñmy pozycjê znacznika
			if(m_CurrOrientationPoint != null)
			{
				boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
				
				if((bNetModule && m_Car.bNetIsOwner) || (!bNetModule))
				{
					boolean bLastPoint = false;
					
					SetOrientationPointMeshPos(m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint);
				}
			}
		}
	}
	
	void UpdateHUDNormal()
	{
		super.UpdateHUD();
	}
	
	void UpdateHUD()
	{
		// On restart, the HUD again calls UpdateCarPos every 0.02 s.
		if(bRestartPlease)
		{
			bRestartPlease = false;
			// zupe³nie restart
			m_Car.GetHUD().CallMethodEvery("UpdateCarPos", 0.02f);
		}
		
		HUD cHUD = GetHUD();
		
		if(cHUD != null)
			super.UpdateHUD();
		
		// lap timer default
		float fRaceTime = (m_Car.GetDriver().GetRace().GetClock().GetRaceTime());
		
		// czas do konca wyscigu, tak dla NASZEGO zawodnika
		m_fRaceTime = (m_Car.GetDriver().GetRace().GetRaceInfo().m_fRaceMaxTime) - fRaceTime;
		
		// time limit reached...
		if(m_fRaceTime < 0.0f &&
			!m_Car.GetDriver().GetFinishedRace())
		{			
			// When time runs out, the driver's score fields are overwritten and the driver is
			// finished by the race, with false as the second argument.
			m_Car.GetDriver().m_fScore = 1000000000.0f;
			m_Car.GetDriver().m_fTmpScore = 0.0f;
			m_Car.m_bBrakesRaceScoreValid = false;
			
			m_Car.GetDriver().GetRace().DriverFinishedTheRace(m_Car.GetDriver(), false);			
		}
		
		// When exactly 0 s remain, neither clock is updated.
		if(m_fRaceTime != 0.0f)
		{
			if(m_fLapStartTime == -1)
				m_fLapStartTime = 0;
			
			if(m_Car.GetDriver().GetFinishedRace())
			{				
				if(cHUD != null)
					cHUD.UpdateLapClock(RaceTimer.CalculateTimeAsVector(100.0f));
			}
			else
			{
				m_fCurrLapTime = fRaceTime - m_fLapStartTime; 
				if(cHUD != null)
					cHUD.UpdateLapClock(RaceTimer.CalculateTimeAsVector(m_fCurrLapTime));				
			}

			if(cHUD != null)
			{
				((UIStatic)cHUD.GetElem("ID_LABEL_A_RACE")).SetText("&HudTimeToRaceEndLabel&"); 
				
				// taki limit, no to nie nie chcemy pokazywaæ, ¿e limit czasu
				// jest ujemny
				if(m_fRaceTime < 0.0f)				
					m_fRaceTime = 0.0f;
					
				cHUD.UpdateRaceTime(RaceTimer.CalculateTimeAsVector(m_fRaceTime));								
			}
		}
		
	}

}
