/**
 * Traces a normal lap race. Init reads the track definition, or falls back to the RaceInfo, builds
 * a TrackDescriptionNormal from the road map and sizes the checkpoint time table for all laps. The
 * replay methods, start-position lookup and tyre check delegate to that track description and
 * return neutral values when it is null. CreateCarTracer builds a NormalRaceCarTracer for each car
 * and sets the shared race type that Is and GetTracerType report. Save and load wrap the base data
 * in chunk 1015 together with the track description reference.
 */
public class NormalRaceTracer extends TimeRaceTracer implements IRaceTracer, IReplayTrackDescription {

	/**
	 * Static, so it is shared by every instance; it stays -1 until the first CreateCarTracer call
	 * sets it to 0, so Is(0) is false before any car tracer exists.
	 */
	public static int	m_nRaceType = -1;

	public void CalcOP( TrackModule cMod )
	{

	}

	public boolean Is ( int nType )
	{
		if ( nType == m_nRaceType ) return true;
		return false;
	}

	public int GetTracerType ()
	{
		return m_nRaceType;
	}

	public TrackDescriptionNormal m_cTrackDesc = null;
	/**
	 * Default HUD map, replaced by a HudMap key in the track definition or by the race's value
	 * when there is no definition.
	 */
	String			 m_sHUDMap = "er_t_red.png";

	public String GetHUDMap()
	{
		return m_sHUDMap;
	}

	public void delete()
	{
		super.delete();
	}

	int m_nError = 0;
	public void Init(		TrackModule cModule,
								ParseKeyword cTrackDef,
								RaceInfo cRace )
	{
		super.Init(cModule,cTrackDef,cRace);
		// doczytaj dodatkowe

		String	sRoadMap = "Data/Interface/NoRespawn.png";
		String	sHudMap = "";


		// With a definition, only its child keys are read; without one, the road and HUD maps come
		// from the race info.
		if(cTrackDef != null)
		{
			ParseKeyword cKey = null;
			int		nKeysin = 0;
			for(cKey = cTrackDef.GetChild();cKey != null;cKey = cKey.GetNext())
			{
				if(cKey.Equals("Objects"))
					cModule.LoadObjectsSelection(cKey.GetSParam(0));
				if(cKey.Equals("RoadMap"))
					sRoadMap = cKey.GetSParam(0);
				if(cKey.Equals("HudMap"))
					m_sHUDMap = cKey.GetSParam(0);
				nKeysin++;
			}
		}
		else
		{
			sRoadMap = cRace.m_sRoadMap;
			m_sHUDMap = cRace.m_sHUDMap;
		}

		// Teraz roadmap
		m_cTrackDesc = (TrackDescriptionNormal)CreateObject("TrackDescriptionNormal");
		if(m_cTrackDesc == null)
			GameObject.CrashLog("    TrackDescriptionNormal object cant be created\n");

		m_nError = m_cTrackDesc.Init(sRoadMap);

		int iCheckpoints = m_cTrackDesc.GetCheckpointsNum();
		int nAdditionalCheckpoint = 0;

		if (m_cTrackDesc.IsLooped() == true) nAdditionalCheckpoint = 1;

		// One entry per checkpoint per lap, plus one for a looped track; e.g. 10 checkpoints, 3
		// laps and a looped track give 10*3+1 = 31 entries.
		int iAllCheckpoints = iCheckpoints *
			cModule.m_Race.GetRaceInfo().
			GetLapsCount() + nAdditionalCheckpoint;

		// inicjalizuj tablicy czasu
		m_aCheckpointsTimes = new CheckpointTime[iAllCheckpoints];
	}

	public void InitHUD( HUD cHUD, boolean bSpectator )
	{
		cHUD.InitHUDNormalRace(m_sHUDMap, bSpectator);
	}

	public void StartTimers(	)
	{
		m_cModule.GetRace().GetClock().StartRaceTime(); // start RaceTime timer


		for (int j = 0;j < m_cModule.GetRace().GetDriversCount();j++)
		{
			RaceDriver cDrv = m_cModule.GetRace().GetDriver(j);

			// -1 marks a car tracer whose lap timing has not started; only those are set to 0, so
			// the first lap counts from the race start.
			if(cDrv.GetCar() != null && cDrv.GetCar().GetCarTracer().GetLapStartTime() == - 1.0f )
			{
				// bez tego nie zalicza pierwszego okraazenia (przy redzie rusz dopiero licza okrazenie)
				cDrv.GetCar().GetCarTracer().SetLapStartTime( 0.0f );
			}
		}
	}

	public ICarTracer CreateCarTracer(CarInRace cCar){
		m_nRaceType = 0;
		NormalRaceCarTracer cTracer = (NormalRaceCarTracer)CreateObject("NormalRaceCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}

	//----------------------------------------------------------------------------PLAYBACK------------INTERFACE-------------
	public int GetPointsCount(){ if( m_cTrackDesc == null ) return 0; if (m_cTrackDesc.IsLooped() == true) return m_cTrackDesc.GetTrackPointsCount(); return(m_cTrackDesc.GetEndPointIdx() - m_cTrackDesc.GetStartPointIdx()); }
	public void SetPointNearestCamera(int iPointIndex,ReplayCameraTag cCameraTag){if( m_cTrackDesc == null ) return; m_cTrackDesc.SetPointNearestCamera( iPointIndex, cCameraTag ); }
	public ReplayCameraTag GetPointNearestCamera(int iPointIndex){ if( m_cTrackDesc == null ) return null; return(m_cTrackDesc.GetPointNearestCamera(iPointIndex)); }

	Vector vLastpoint = new Vector(); public Vector GetPointPos(int iPointIndex){ if( m_cTrackDesc == null ) return null; return m_cTrackDesc.GetPointPos(iPointIndex); }

	public boolean IsLooped(){ if( m_cTrackDesc == null ) return false; return(m_cTrackDesc.IsLooped()); }

	//----------------------------------------------------------------------------------------------------------------------------------------------
	public void DriverFinishedTheRace( RaceDriver cDriver )
	{
		m_cModule.GetRace().DriverFinishedTheRace(cDriver);
	}

	public void GetFirstTrackPointInformation( Vector vPos, Vector vDir )
	{
		if( m_cTrackDesc == null || vPos == null || vDir == null ) return;
		if( m_cTrackDesc.GetCheckpointsNum() <= 1 ) return;
		// The direction points from checkpoint 0 toward checkpoint 1, so at least two checkpoints
		// are needed; the position is then reset to checkpoint 0 and dropped onto the ground.
		vPos.Set( m_cTrackDesc.GetCheckpointPos( 1 ) );
		vDir.Set( vPos );
		vDir.Sub( m_cTrackDesc.GetCheckpointPos( 0 ) );
		vDir.Normalize();

		vPos.Set( m_cTrackDesc.GetCheckpointPos( 0 ) );
		GetFrom2dTo3dTrackPos(vPos);
	}

	/**
	 * Scratch vectors overwritten on each GetFrom2dTo3dTrackPos call, which avoids allocating new
	 * ones per call.
	 */
	private final Vector m_vrTraceStart = new Vector();
	private final Vector m_vrTraceEnd = new Vector();

	public void GetFrom2dTo3dTrackPos(Vector vPos)
	{
		// Casts a vertical segment 200 units above and below the point. If the terrain lies above
		// the start minus 10, the segment is recentred on the terrain, e.g. point Y 0 and terrain
		// 250 give start 450 and end 50. Terrain below the end moves the end to the terrain minus
		// 100.
		m_vrTraceStart.Set( vPos.fX, vPos.fY + 200.0f, vPos.fZ );
		m_vrTraceEnd.Set( vPos.fX, vPos.fY - 200.0f, vPos.fZ );

		float fTerrainH = m_cModule.TerrainHeight( vPos.fX, vPos.fZ );
		if( fTerrainH > m_vrTraceStart.fY - 10.0f )
		{
			m_vrTraceStart.fY = fTerrainH + 200.0f;
			m_vrTraceEnd.fY = fTerrainH - 200.0f;
		}
		else if( fTerrainH < m_vrTraceEnd.fY ) m_vrTraceEnd.fY = fTerrainH - 100.0f;

		m_cModule.TraceForCollision( m_vrTraceStart, m_vrTraceEnd, null );
		// The height is taken from the trace end after the collision trace, raised by 1 unit.
		m_vrTraceEnd.fY += 1.0f;
		vPos.fY = m_vrTraceEnd.fY;
	}

	public boolean AreTyresSuitableForTheRace(int iTyresType)
	{
		// Without a track description, any tyre type is accepted.
		if( m_cTrackDesc != null )
			return SurfaceDescription.IsTireSuitableForTheTrack(m_cTrackDesc.GetPrimarySurfaceType(), iTyresType);
		else
			return true;
	}

	public boolean IsWinter(){return m_cTrackDesc.IsWinterMap();}

	public void SGLoadChunk(FileChunk cParentFC)
	{
		super.SGLoadChunk(cParentFC);
		FileChunk.Log("[NormalRaceTracer.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		// Mirrors SGSaveChunk: base data from the parent first, then a nested chunk with ID 1015
		// holding the base data again and the track description reference; a chunk with any other
		// ID is skipped.
		if(cFC.GetID() == 1015)
		{
			super.SGLoadChunk(cFC);
			m_cTrackDesc = (TrackDescriptionNormal)cFC.LoadObjectRef();
		}
		cFC.delete();
	}
	public void SGSaveChunk(FileChunk cFCParent)
	{
		super.SGSaveChunk(cFCParent);
		FileChunk.Log("[NormalRaceTracer.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(1015,cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveObjectRef(m_cTrackDesc);
		cFC.delete();
	}

	public void SGUpdate(){super.SGUpdate();}

};
