/**
 * Tracks a car's progress through a race. Human and replay cars follow a sequence of orientation
 * points, while AI cars follow track points and checkpoints. For human and replay cars,
 * Check4SwitchOP runs from UpdateOnTrackPos and CarRespawned; it advances to the next point once
 * the car is within 700 units on the ground plane, records where the next respawn will be, and
 * finishes the race after the last point. For AI cars, UpdateOnTrackPos counts gates and
 * checkpoints and reports through CheckpointPassed. The point sequence comes from the current race
 * tracer, cast to BajaRaceTracer. A single marker mesh shows the current point;
 * SetOrientationPointMeshPos moves it and OnDestroy deletes it.
 */
public class BajaRaceCarTracer extends LegalRaceCarTracer
{
	/**
	 * Counts the points reached so far, and the HUD shows it as "count/total". While it is zero,
	 * CarRespawned uses the start position instead of a point.
	 */
	int				m_iCurrOrientationPoint	= 0;
	/**
	 * Null until the first lookup, and null again once the final point has been reached.
	 */
	OrientationPoint m_CurrOrientationPoint	= null;
	MeshObject		m_VisibleOrientationPoint = null;
	/**
	 * UpdateHUD skips the lap and race clock updates while this is zero, and clamps negative
	 * values to zero before showing them.
	 */
	float				m_fRaceTime = 0;		
	
	/**
	 * Returns a new zero vector when there is no current point.
	 */
	public Vector GetOPPos()
	{
		if ( m_CurrOrientationPoint != null )
			return m_CurrOrientationPoint.GetPositionVectorVolatile();
		return new Vector( 0, 0, 0 );
	}

	public void Start()
	{
		super.Start();
	
		// AI cars outside a replay do not use orientation points. They return after the base
		// start, so they also skip SetupPointerObjects.
		if ( m_Car.GetDriver().GetDriverInfo().IsAI() && !m_Car.IsPlayingReplay() )
			return;
		
		m_iCurrOrientationPoint = 0;
		m_CurrOrientationPoint = ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetFirstOrientationPoint();
		boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
		// In a network module only the owning car positions the marker; offline, every car does.
		// The first point is never shown with the finish model here.
		if ( ( m_CurrOrientationPoint != null ) && ( ( bNetModule && m_Car.bNetIsOwner ) || ( !bNetModule ) ) )
			SetOrientationPointMeshPos( m_CurrOrientationPoint.GetPositionVectorVolatile(), false );
        
		SetupPointerObjects( );	
	}

	// Respawns the car to the last checkpoint
	public void CarRespawned()
	{		
		// Runs the point check first, so a point reached just before the respawn still moves the
		// respawn spot.
		Check4SwitchOP();
		
        if ( m_Car.GetDriver().GetDriverInfo().IsAI() )
        {		
			// A positive difference means the car passed more checkpoint gates than it legally
			// counted. It is snapped back to the current checkpoint's track point, and its
			// on-track position is restored to the best value reached.
			if ( m_iDiffToCurrCheckpointIndex > 0 )
			{
				m_iCurrTrackPoint	= m_TrackDesc.GetCheckpointTrackPointNdx( m_iCurrCheckpointIndex );
				m_iDiffToCurrCheckpointIndex = 0;
				m_iOnTrackPos		= m_iOnTrackMaxPos;

				SetCarPosition( m_iCurrTrackPoint, 0.0f );
				UpdateWrongWay();
				UpdateHUDOnTrackPos();	
			}
			else
				SetCarPosition( m_iCurrTrackPoint, 0.0f );
			
        	return;
        }

		// A human car respawns at the last point reached, facing the recorded direction toward the
		// current point. When the index is zero (no point yet, or after finishing), it goes to
		// start slot 0.
		if ( m_iCurrOrientationPoint != 0 )
			SetCarPositionOP( m_vLastRespawn, m_CurrOrientationPoint.GetPositionVectorVolatile(), m_vLastRespawnDir );
		else
			SetCarStartPosition( 0 );
	}

	/**
	 * AI control stays on until the driver has finished the race.
	 */
	public boolean IsAIActive()
	{
		if ( m_Car.GetDriver().m_bFinishedRace )
			return false;
		return true;
	}

	public void OnDestroy()
	{
		super.OnDestroy();

		if ( m_VisibleOrientationPoint != null)
		{
			m_VisibleOrientationPoint.delete();
			m_VisibleOrientationPoint = null;
		}		
	}

	public void Init( CarInRace car )
	{
		m_Car = car;
        SetupTracer();

		RallyGame.ms_bNoPilot = true;

		m_nRaceType = 4;
		if ( !RallyGame.ms_bNoPilot && m_Car.bNetIsOwner && !( m_Car.GetDriver() instanceof GhostRaceDriver ) )
		{
            if (RallyGame.ms_bUseNewPilot)
            {
                m_CoDrvReader = (CoDrvReader) m_Car.CreateObject( CoDrvReader.class.getName() );
                m_CoDrvReader.SetCarTracer( this );
            }
            else
            {
			    m_CoDriver = (CoDriver)m_Car.CreateObject( CoDriver.class.getName() );
			    m_CoDriver.SetCarTracer( this );
            }
		}
	
		// Checkpoint time slots are checkpoints per lap times laps, plus one on a looped track.
		// For example, 5 checkpoints over 3 laps on a looped track gives 16 slots.
		int iCheckpoints = m_TrackDesc.GetCheckpointsNum();
		int nAdditionalCheckpoint = 0;
		if ( m_TrackDesc.IsLooped() )
			nAdditionalCheckpoint = 1;
		InitCheckpointTimes( m_Car.GetDriver().GetRace(), 
						iCheckpoints * m_Car.m_Driver.m_Race.GetRaceInfo().GetLapsCount() + nAdditionalCheckpoint );	

		RallyGame.ms_CurrentPlayer.GetSettings( false );
		SetupPointerObjects( );

		// The marker is created only for a human car owned on this machine that is not a ghost, or
		// for any car in a replay.
		if ( ( ( ( m_Car.bNetIsOwner && !m_Car.m_bGhost ) ) && ( m_Car.GetDriver().GetDriverInfo().IsHuman() ) ) || m_Car.IsPlayingReplay() )
			CreateOrientationPointMesh();
	}	

	// Create mesh representing OP
	void CreateOrientationPointMesh()
	{
		// Created without init so MeshName is set before InitObject loads the mesh.
		m_VisibleOrientationPoint = ( MeshObject ) m_Car.CreateObjectNoInit( "MeshObject" );
		m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
		m_VisibleOrientationPoint.InitObject();
		m_VisibleOrientationPoint.ClearFlag( 32 );
		m_VisibleOrientationPoint.ClearFlag( 4096 );
		m_VisibleOrientationPoint.ClearFlag( 256 );
		m_VisibleOrientationPoint.ClearFlag( 67108864 );
		m_VisibleOrientationPoint.SetLighting( false );
		m_VisibleOrientationPoint.EnableRendering( true );
		m_VisibleOrientationPoint.ActivateOnModule();
	}

	/**
	 * Remembers which model is loaded, so LoadMesh runs only when switching between the finish
	 * model and the normal model.
	 */
	boolean m_bShowingLastPoint = false;
	
	/**
	 * Does nothing when no marker mesh exists. bLastPoint selects the finish model.
	 */
	void SetOrientationPointMeshPos( Vector vPos, boolean bLastPoint	 )
	{
		if ( m_VisibleOrientationPoint != null )
		{
			m_VisibleOrientationPoint.SetPositionWorld( vPos );
			if (bLastPoint)
			{
				m_bShowingLastPoint = true;
				m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpointFinish.3DA";
				m_VisibleOrientationPoint.LoadMesh();
			}
			else
			{
				if (m_bShowingLastPoint)
				{
					m_bShowingLastPoint = false;
					m_VisibleOrientationPoint.MeshName = "DATA\\OBJECTS\\FreestyleCheckpoint.3DA";
					m_VisibleOrientationPoint.LoadMesh();
				}				
			}
		}
	}

	// Hides OP mesh
	void HideOrientationPointMesh()
	{
		if ( m_VisibleOrientationPoint != null )
			m_VisibleOrientationPoint.EnableRendering( false );
	}

	// Updates car state on the track: out-of-map respawns, track position, checkpoints and OP's
	public void UpdateOnTrackPos()
	{		
		// Cars in the middle of spawning are not traced.
		if ( m_Car.m_bSpawning )
			return;

		if ( m_Car.GetDriver().m_bFinishedRace )
		{
			// In a replay, a finished car with the index back at zero has its finished flag
			// cleared, so tracing resumes.
			if ( m_Car.IsPlayingReplay() && m_iCurrOrientationPoint == 0 )
				m_Car.GetDriver().m_bFinishedRace = false;
			else
				return;
		}
		    	
		float fTime = m_Car.ODE_GetCurrentTime();
		// Positions are processed at most once per _MIN_TIME_BTW_POS_UPDATE of simulation time.
		if ( ( fTime - m_fLastUpdatePosTime ) < _MIN_TIME_BTW_POS_UPDATE )
			return;
		m_fLastUpdatePosTime = fTime;
		Vector vPosition = m_Car.GetPosition();
		
		m_iPreviousTrackPoint = m_iCurrTrackPoint;
	
		m_TrackDesc.m_bFoo = !m_Car.GetDriver().GetDriverInfo().IsAI();
		if ( !m_TrackDesc.IsCarOnMap( vPosition ) )
			m_Car.RespawnImmediately();

		// A car outside the terrain rectangle, from 0 to the terrain size on X and Z, is
		// respawned.
		if ( ( vPosition.fX < 0 ) || ( vPosition.fZ < 0 ) )
			m_Car.RespawnImmediately();
		if ( ( vPosition.fX > RallyGame.s_cCurrentRace.m_Module.GetTerrainSize().fX ) ||
			( vPosition.fZ > RallyGame.s_cCurrentRace.m_Module.GetTerrainSize().fZ ) )
			m_Car.RespawnImmediately();

		if ( m_Car.GetDriver().GetDriverInfo().IsHuman() || m_Car.IsPlayingReplay() )
		{
			if ( m_Car.IsUpsideDownForTime( _MAX_CAR_UPSIDEDOWN_TIME ) )
				m_Car.RespawnImmediately();
	
			// A zero respawn spot marks a reset. The spot is seeded 40 units above the current
			// position, facing the car's current heading.
			if ( m_vLastRespawn.equals( Vector.Zero ) )
			{
				m_vLastRespawn.Set( new Vector( vPosition.fX, vPosition.fY + 40.0f, vPosition.fZ ) );
				m_vLastRespawnDir.Set( new Vector( m_Car.GetForwardVector() ) );
			}
			Check4SwitchOP();
			UpdateHUDOnTrackPos();

		}
        else
        {
			if ( m_Car.IsPlayingReplay() )
				return;
			// As in NormalRaceCarTracer, a track without points has nothing to trace.
			if ( m_TrackDesc.GetPointsNum() == 0 )
				return;

			// AI path. FindCurrentPoint compares against the previous position. That position is
			// copied before being overwritten, so the searches repeated below use the same
			// previous position.
			PositionInfo info = m_TrackDesc.FindCurrentPoint( m_iCurrTrackPoint, vPosition, m_vPreviousPos );
			Vector vPreviousPos = new Vector( m_vPreviousPos );
			m_vPreviousPos.Set( vPosition );

			int nTrk = m_TrackDesc.GetClosestPointInd( vPosition );
		
			vDistToTrkPt.Set( m_TrackDesc.GetPointPos( nTrk ) );
			vDistToTrkPt.Sub( vPosition );
		
			// Switches onto the alternative branch when three things hold: the closest track point
			// is within 700 units, an alternative is active, and that point is the current point's
			// cNext2.
			if ( ( vDistToTrkPt.Len() < 700.0f ) && ( m_bAlternative ) && ( m_TrackDesc.GetPoint( m_iCurrTrackPoint ).cNext2 == m_TrackDesc.GetPoint( nTrk ) ) )
			{
				SetCurrTrackPoint( nTrk );
				info = m_TrackDesc.FindCurrentPoint( m_iCurrTrackPoint, vPosition, vPreviousPos );		
				m_fCurrGatePos = m_TrackDesc.GetCarProjection( vPosition, m_iCurrTrackPoint );		
			}
		
			if ( m_TrackDesc.GetPoint( m_iCurrTrackPoint ).cNext == null )
				return;
			// When the next point's bThroat refers back to the current point, the car is moved
			// onto that next point straight away and the search is redone.
			if ( m_TrackDesc.GetPoint( m_iCurrTrackPoint ).cNext.bThroat == m_TrackDesc.GetPoint ( m_iCurrTrackPoint ) )
			{
				SetCurrTrackPoint( GetTrackpointIndex ( m_TrackDesc.GetPoint( m_iCurrTrackPoint ).cNext ) );
				info = m_TrackDesc.FindCurrentPoint( m_iCurrTrackPoint, vPosition, vPreviousPos );		
				m_fCurrGatePos = m_TrackDesc.GetCarProjection( vPosition, m_iCurrTrackPoint );		
			}

			// At a fork, the flag is set and the one-second CancelAlternative timer restarts.
			// Disabling it first keeps only one call pending.
			if ( m_TrackDesc.GetPoint( m_iCurrTrackPoint ).cNext2 != null )
			{			
				m_bAlternative = true;

				DisableCallMethod( "CancelAlternative" );
				CallMethodIn( "CancelAlternative", 1.0f );
			}

			boolean bCheckpointPassed = false;	

			// When no point is found, the car falls back to the closest track point, but gates
			// passed are still added.
			if ( info.m_iFoundPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED )
			{
				SetCurrTrackPoint( m_TrackDesc.GetClosestPointInd( vPosition ) );
				m_fCurrGatePos = m_TrackDesc.GetCarProjection( vPosition, m_iCurrTrackPoint );
				m_iOnTrackPos += info.m_iGatesPassed;
				// The best position advances only while no checkpoint difference is outstanding.
				if ( m_iDiffToCurrCheckpointIndex == 0 )
				{
					if ( m_iOnTrackPos > m_iOnTrackMaxPos )
						m_iOnTrackMaxPos = m_iOnTrackPos;
				}
			}
			else
			{		
				m_Car.CallMethodIn("CancelAutomaticDelayedRespawn", _CANCEL_AUTO_RESPAWN_DELAY );	
				SetCurrTrackPoint( info.m_iFoundPoint );
				m_fCurrGatePos = m_TrackDesc.GetCarProjection( vPosition, m_iCurrTrackPoint );

				m_iOnTrackPos += info.m_iGatesPassed;
			
				if ( m_iDiffToCurrCheckpointIndex == 0 )
				{
					if ( info.m_iCheckpointGatesPassed > 0 )
					{
						// The difference is checkpoint gates passed minus checkpoints counted.
						// With 1 gate and 1 checkpoint it is 0, so the checkpoint is reported and
						// the index advances. With 2 gates and 1 checkpoint it is 1, and that
						// difference remains until CarRespawned resets it.
						m_iDiffToCurrCheckpointIndex = info.m_iCheckpointGatesPassed - info.m_iCheckpointsPassed;	
						if ( m_iDiffToCurrCheckpointIndex == 0 )
						{
							if ( m_iOnTrackPos > m_iOnTrackMaxPos )							
								m_iOnTrackMaxPos = m_iOnTrackPos;
							CheckpointPassed( m_iCurrCheckpointIndex, m_iCurrTrackCheckpointIndex );
							m_iCurrCheckpointIndex = m_TrackDesc.GetNextCheckpointIndex( m_iCurrCheckpointIndex );
						}
					}
					else
					{
						if ( m_iOnTrackPos > m_iOnTrackMaxPos )					
							m_iOnTrackMaxPos = m_iOnTrackPos;
						// A negative gate count, from driving backwards through a gate, is stored
						// as a deficit.
						if ( info.m_iCheckpointGatesPassed < 0 )
							m_iDiffToCurrCheckpointIndex = info.m_iCheckpointGatesPassed;
                    }
				}	
				else
					m_iDiffToCurrCheckpointIndex += info.m_iCheckpointGatesPassed;
			}

			if ( m_Car.IsUpsideDownForTime( _MAX_CAR_UPSIDEDOWN_TIME ) )
				m_Car.RespawnImmediately();

			UpdateHUDOnTrackPos();
		}
	
	}
		
	/**
	 * A new pass restarts the one-second hide timer. Calls without a pass keep the text up while
	 * the flag is still shown.
	 */
	public void UpdateCheckpoint( boolean bCheckpointPassed )
	{
		if ( bCheckpointPassed )
		{
			m_iTextToSet = _TEXT_CHECKPOINT_PASSED;
			DisableCallMethod( "HideCheckpointPassed" );
			CallMethodIn( "HideCheckpointPassed", 1.0f );
			m_bShowCheckpointPassed = true;
		}
		else
		{
			if ( m_bShowCheckpointPassed )
				m_iTextToSet = _TEXT_CHECKPOINT_PASSED;
		}		
	}

	public void HideCheckpointPassed()
	{
		m_bShowCheckpointPassed = false;
		m_iTextToSet = _TEXT_NONE;
		GetHUD().HideText();
	}

	public void CheckpointPassed( int iCheckpointIndex, int iTrackCheckpointIndex )
	{
		// Human cars return here; their progress is counted by Check4SwitchOP instead.
		if ( m_Car.GetDriver().GetDriverInfo().IsHuman() )
			return;		

		if ( m_Car != null )
			m_Car.CheckpointPassed( iCheckpointIndex, iTrackCheckpointIndex );
		// A lap ends at a lap checkpoint, except at the very first track checkpoint.
		boolean bEndLap =	( ( m_iCurrTrackCheckpointIndex > 0 ) &&
							( m_TrackDesc.IsLapCheckpoint( iCheckpointIndex ) ) ) ;	

		if ( !m_Car.IsPlayingReplay() )
		{			
			float fTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
			CheckpointTime cCheck = NewCheckpointTime( fTime, m_iCurrTrackCheckpointIndex, bEndLap );
			m_Car.GetRace().GetRaceTracer().NewCheckpointBestTime( fTime, m_iCurrTrackCheckpointIndex, bEndLap );
			// The HUD and sound are updated only when a checkpoint time was recorded and this is
			// not the first checkpoint.
			if ( ( cCheck != null ) && ( m_iCurrTrackCheckpointIndex > 0 ) )
			{
				float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint( m_iCurrTrackCheckpointIndex );
				UpdateHUDCheckpointPassed( bEndLap, cCheck, fBestTime );		
				if ( m_Car.bNetIsOwner )
					CheckpointSound( fTime, fBestTime );			
			}	

			// Also advances the orientation count for non-replay cars that reach this point.
			m_iCurrOrientationPoint++;
		}	
	
		if ( m_Car.GetDriver().GetDriverInfo().IsAI() )
		{
			// An AI car finishes when it passes the finish checkpoint outside a replay.
			if ( m_TrackDesc.IsFinishCheckpoint( m_iCurrTrackCheckpointIndex ) && !m_Car.IsPlayingReplay() )
				m_RaceTracer.DriverFinishedTheRace( m_Car.GetDriver() );
		}

		// The track checkpoint index advances in replays too, keeping it aligned with the replayed
		// passes.
		m_iCurrTrackCheckpointIndex++;
		m_Car.GetRace().UpdateHudRank();
	}

	/**
	 * Scratch vectors reused by Check4SwitchOP, so positions are not allocated on every update.
	 */
	Vector vCarPosition = new Vector();
	Vector vDestPoint = new Vector();
	
	// Shows the OP mesh only for the car followed in the replay
	void CheckOP4Replay()
	{	
		// Compares this driver with the driver of the target car chosen in the replay menu. Any
		// other car has its marker hidden.
		MenuReplay cMenuReplay =  (MenuReplay) RallyGame.s_cMenuModule.GetUI( 18 );  
		if ( m_Car.GetDriver() != RallyGame.GetCurrentTrackModule().GetRace().GetDriver( cMenuReplay.m_nTargetCar ) )
		{
			if ( m_VisibleOrientationPoint != null )
				m_VisibleOrientationPoint.EnableRendering( false );
			return;
		}
	
		// Looks up the first point if the sequence has not started and the driver has not
		// finished.
		if ( ( m_CurrOrientationPoint == null ) && ( !m_Car.GetDriver().m_bFinishedRace ) )
		{
			m_iCurrOrientationPoint = 0;
			m_CurrOrientationPoint = ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetFirstOrientationPoint();
		}
		if ( m_CurrOrientationPoint == null )
			return;

		if ( m_VisibleOrientationPoint != null )
		{
			m_VisibleOrientationPoint.EnableRendering( true );
			SetOrientationPointMeshPos( m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint );
		}
		else
		{
			// The mesh is created on demand. Its position is set on a later call, through the
			// branch above.
			CreateOrientationPointMesh();
			m_VisibleOrientationPoint.EnableRendering( true );
		}			
	}

	// Checks whether the car reached the current OP and advances to the next one
	void Check4SwitchOP()
	{			
		if ( m_Car.GetDriver().GetDriverInfo().IsAI() && !m_Car.IsPlayingReplay() )
			return;

		if ( m_Car.IsPlayingReplay() )
			CheckOP4Replay();	
		else if ( m_Car.GetHUD() != null )
		{
			m_Car.GetHUD().m_cMessage3.Show();		
			// Shows progress as "points reached/total points".
			m_Car.GetHUD().SetText3( new StringBuffer("&OPs&: ").append( m_iCurrOrientationPoint ).append("/").append( ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetOPCount() ).toString() );
		}

		if ( ( m_CurrOrientationPoint == null )  && ( !m_Car.GetDriver().m_bFinishedRace ) )
		{
			m_iCurrOrientationPoint = 0;
			m_CurrOrientationPoint = ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetFirstOrientationPoint();
			boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
			if ( ( m_CurrOrientationPoint != null ) && ( ( bNetModule && m_Car.bNetIsOwner ) || ( !bNetModule ) ) )
				SetOrientationPointMeshPos( m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint );
		}
		if ( m_CurrOrientationPoint == null )
			return;

		// Distance is measured on the ground plane with Y zeroed. For example, a car at (300, 50,
		// 400) and a point at (0, 900, 0) are 500 apart, which is within 700, so the point counts
		// as reached.
		vCarPosition.Set( m_Car.GetPosition() );
		vCarPosition.fY = 0.0f;
		vDestPoint.Set( m_CurrOrientationPoint.GetPositionVectorVolatile() );
		vDestPoint.fY = 0.0f;
				
		float fDest = vCarPosition.SubStatic( vDestPoint ).Len();
		if ( fDest > 700.0f )
			return;

		// The last point triggers a finish only once, and never during a replay.
		if ( m_CurrOrientationPoint.bLastPoint && m_Car.GetDriver().m_bFinishedRace )
			return;

		if ( m_CurrOrientationPoint.bLastPoint && m_Car.IsPlayingReplay() )
			return;

		// Reaching the last point finishes the race and zeroes the respawn spot, so the next
		// update reseeds it.
		if ( m_CurrOrientationPoint.bLastPoint )
		{
			m_vLastRespawn.Set( Vector.Zero );
			m_vLastRespawnDir.Set( Vector.Zero );
			m_Car.GetRace().DriverFinishedTheRace( m_Car.m_Driver );
		
			return;
		}				

		if ( !m_Car.IsPlayingReplay() )
		{
			// Compares with the best time at the next checkpoint slot. A value of -1 means no
			// earlier time, which shows a green message; otherwise the delta is shown in red with
			// a "+" prefix.
			float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint( m_iCurrOrientationPoint + 1 );
			float fCurrTime = m_Car.GetRace().m_RaceTimer.GetRaceTime();

			if ( m_Car.GetHUD() != null )
			{
			m_Car.GetHUD().m_cMessage2.Show();
			if ( fBestTime == -1.0f )
			{
				m_Car.GetHUD().m_cMessage2.SetColor( 0.0f, 1.0f, 0.0f );
				m_Car.GetHUD().m_cMessage2.SetText( "&firstonthispoint&" );
			}
			else
			{
				m_Car.GetHUD().m_cMessage2.SetColor( 1.0f, 0.0f, 0.0f );		
				m_Car.GetHUD().m_cMessage2.SetText( new StringBuffer( "+" ).append( RaceTimer.TimeToStringWithDNF( fCurrTime - fBestTime ) ).toString() );
			}
			}

			// The placement message hides after three seconds.
			CallMethodIn( "HideMessagePlace", 3.0f );
		}			

		// The next respawn is 40 units above the point just reached, facing the car's current
		// heading.
		m_vLastRespawn.Set( m_CurrOrientationPoint.GetPositionVectorVolatile().fX, 
							m_CurrOrientationPoint.GetPositionVectorVolatile().fY + 40.0f, 
									m_CurrOrientationPoint.GetPositionVectorVolatile().fZ );
		m_vLastRespawnDir.Set( m_Car.GetForwardVector().fX, m_Car.GetForwardVector().fY, m_Car.GetForwardVector().fZ );	

		// The next point is fetched with the index from before the increment.
		m_CurrOrientationPoint = ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetNextOrientationPoint( m_iCurrOrientationPoint );
		m_iCurrOrientationPoint++;
		if ( m_Car.bNetIsOwner )
			UpdateCheckpoint( true );

		// Reaching the total finishes the race and resets the index to zero, so a later respawn
		// uses the start position.
		if ( m_iCurrOrientationPoint >= ( ( BajaRaceTracer )RallyGame.s_cCurrentRace.GetRaceTracer() ).GetOrientationPointsNum() )
		{
			m_Car.GetRace().DriverFinishedTheRace( m_Car.m_Driver );
			m_CurrOrientationPoint = null;
			m_iCurrOrientationPoint = 0;
			m_vLastRespawn.Set( Vector.Zero );
			m_vLastRespawnDir.Set( Vector.Zero );
		}
		else
		if ( m_CurrOrientationPoint != null )
		{
			boolean bNetModule = ((TrackModule)m_Car.GetModule()).IsNetModule();
			if ( ( bNetModule && m_Car.bNetIsOwner ) || ( !bNetModule ) )
            {
                boolean bLastPoint = false;
				SetOrientationPointMeshPos( m_CurrOrientationPoint.GetPositionVectorVolatile(), m_CurrOrientationPoint.bLastPoint );
            }
		}
	}
	
	void HideMessagePlace()
	{
		if ( m_Car.GetHUD() == null ) return;
		m_Car.GetHUD().m_cMessage2.Hide();
	}
		
	void UpdateHUD()
	{
		// One-shot request that restarts the HUD's UpdateCarPos every 0.02 seconds.
		if ( bRestartPlease )
		{	
			bRestartPlease = false;
			m_Car.GetHUD().CallMethodEvery("UpdateCarPos", 0.02f );
		}
		
		HUD cHUD =  GetHUD();
		
		if ( cHUD != null )
			UpdateHUDNormal();		
			
		float fRaceTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();		

		if ( m_fRaceTime != 0 )
		{
			// A lap start of -1 is treated as zero.
			if ( m_fLapStartTime == -1 )
				m_fLapStartTime = 0; 

			if ( m_Car.GetDriver().GetFinishedRace() )
			{
				if ( cHUD != null )
					cHUD.UpdateLapClock( RaceTimer.CalculateTimeAsVector(100) );
			}
			else
			{
				// Current lap time is the race clock minus the lap start.
				m_fCurrLapTime = fRaceTime - m_fLapStartTime;
				if ( cHUD != null )
					cHUD.UpdateLapClock( RaceTimer.CalculateTimeAsVector(100) );
			}
		
			if ( cHUD != null )
			{
				if ( m_fRaceTime < 0 )
					m_fRaceTime = 0;
				cHUD.UpdateRaceTime( RaceTimer.CalculateTimeAsVector( m_fRaceTime ) );
			}
		}
	}	
}
