/**
 * Race tracer for race type 5 whose layout comes from a road-map file loaded into a
 * TrackDescriptionFreestyle. Init takes the road map and HUD map from the track definition or,
 * without one, from the race info, then sizes the checkpoint-time array from the description's
 * orientation points. The start pose comes from the first two orientation points and is dropped
 * onto the ground by a vertical collision trace. Car tracers, HUD setup, timers and finishing are
 * handed to other objects. Save and load write the base tracer state before the description
 * reference.
 */
public class FreestyleRaceTracer extends TimeRaceTracer implements IRaceTracer
{
    TrackDescriptionFreestyle m_cTrackDesc = null;
    public int m_nRaceType = 5;

    Vector vLastpoint = new Vector( 0, 0, 0 );

    public boolean Is( int nType )
    {
        if( nType == m_nRaceType )
            return true;
        return false;
    }

    public int GetTracerType()
    {
        return m_nRaceType;
    }

    public void CalcOP( TrackModule cModule )
    {
    }

    /**
     * Default HUD map, kept unless Init finds a HudMap key or the race info supplies one.
     */
    String m_sHUDMap = "er_t_red.png";

    public String GetHUDMap()
    {
        return m_sHUDMap;
    }

    public void delete()
    {
        super.delete();
    }

    /**
     * Result of the track description's Init for the road map; stays 0 if the description already
     * existed.
     */
    int m_nError = 0;

    public void Init( TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace )
    {
        super.Init( cModule, cTrackDef, cRace );

        String sRoadMap = "Data/Interface/NoRespawn.png";

        // Keys are checked in order, so a repeated RoadMap or HudMap key leaves the last value,
        // while each Objects key is loaded at once.
        if( cTrackDef != null )
        {
            ParseKeyword cKey = null;

            for( cKey = cTrackDef.GetChild(); cKey != null; cKey = cKey.GetNext() )
            {
                if( cKey.Equals( "Objects" ) )
                {
                    cModule.LoadObjectsSelection( cKey.GetSParam( 0 ) );
                }

                if( cKey.Equals( "RoadMap" ) )
                {
                    sRoadMap = cKey.GetSParam( 0 );
                }

                if( cKey.Equals( "HudMap" ) )
                {
                    m_sHUDMap = cKey.GetSParam( 0 );
                }
            }
        }
        else
        {
            sRoadMap = cRace.m_sRoadMap;
            m_sHUDMap = cRace.m_sHUDMap;
        }

        // Built only when absent, so a repeated Init, or one after loading a save, keeps the
        // existing layout and ignores the new road map.
        if( m_cTrackDesc == null )
        {
            m_cTrackDesc = ( TrackDescriptionFreestyle ) CreateObject( "TrackDescriptionFreestyle" );
            m_nError = m_cTrackDesc.Init( sRoadMap );
        }

        m_aCheckpointsTimes = new CheckpointTime[ m_cTrackDesc.GetOrientationPointsNum() ];
    }

    public int GetOrientationPointsNum()
    {
        if( m_cTrackDesc == null )
            return 0;
        return m_cTrackDesc.GetOrientationPointsNum();
    }

    public ICarTracer CreateCarTracer( CarInRace cCar )
    {
        FreestyleRaceCarTracer cTracer = ( FreestyleRaceCarTracer ) CreateObject( "FreestyleRaceCarTracer" );
        cTracer.Init( cCar );

        return cTracer;
    }

    public void DriverFinishedTheRace( RaceDriver cDriver )
    {
        cDriver.GetRace().DriverFinishedTheRace( cDriver );
    }

    public void InitHUD(HUD cHUD, boolean bSpectator)
    {
        cHUD.InitHUDFreestyleRace( bSpectator );
    }

    public void StartTimers()
    {
        m_cModule.GetRace().GetClock().StartRaceTime();
    }

    public void GetFirstTrackPointInformation( Vector vPos, Vector vDir )
    {
        if( m_cTrackDesc == null || vPos == null || vDir == null )
            return;

        OrientationPoint cPoint = m_cTrackDesc.GetFirstOrientationPoint();
        // With no orientation points the start falls back to the origin facing Vector.Forward,
        // with no ground trace.
        if( cPoint == null )
        {
            vPos.Zero();
            vDir.Set( Vector.Forward );
            return;
        }

        // Direction runs from the first point to its successor, e.g. points (0,0,0) and (0,0,10)
        // give (0,0,1).
        OrientationPoint cPointNext = cPoint.cNext;

        cPointNext.GetPosition( vDir );
        vDir.Sub( cPoint.GetPosition() );
        vDir.Normalize();
        vPos.Set( cPoint.GetPosition() );

        GetFrom2dTo3dTrackPos( vPos );
    }

    public void GetFrom2dTo3dTrackPos( Vector vPos )
    {
        // The trace window is 200 above and below the given height. E.g. for fY 0, terrain at 195
        // exceeds 190, so the window moves to 395..-5. Terrain at -300 lowers only the end, to
        // -400.
        Vector vTraceStart = new Vector( vPos.fX, vPos.fY + 200, vPos.fZ );
        Vector vTraceEnd = new Vector( vPos.fX, vPos.fY - 200, vPos.fZ );

        float fTerrainH = m_cModule.TerrainHeight( vPos.fX, vPos.fZ );

        if( fTerrainH > vTraceStart.fY - 10 )
        {
            vTraceStart.fY = fTerrainH + 200;
            vTraceEnd.fY = fTerrainH - 200;
        }
        else if( fTerrainH < vTraceEnd.fY ) vTraceEnd.fY = fTerrainH - 100;

        m_cModule.TraceForCollision( vTraceStart, vTraceEnd, null );
        // The result is the height held in vTraceEnd after the trace, raised by 1.
        vTraceEnd.fY += 1;

        vPos.fY = vTraceEnd.fY;
    }

    public boolean AreTyresSuitableForTheRace( int iTyresType )
    {
        // Without a description every tyre type is accepted.
        if( m_cTrackDesc != null )
            return SurfaceDescription.IsTireSuitableForTheTrack( m_cTrackDesc.GetPrimarySurfaceType(), iTyresType );

        return true;
    }

    public boolean IsWinter()
    {
        return false;
    }

    //
    // save/load save chunk
    //
    public void SGLoadChunk( FileChunk cParentFC )
    {
		FileChunk.Log("[FreestyleRaceTracer.SGLoadChunk]\n");

        FileChunk cFC = GameObject.LoadChunk( cParentFC );
        // Base state and description are read only for chunk id 1016, in the order SGSaveChunk
        // writes them; the chunk is released either way.
        if( cFC.GetID() == 1016 )
        {
            super.SGLoadChunk( cFC );
            m_cTrackDesc = ( TrackDescriptionFreestyle ) cFC.LoadObjectRef();
        }
        cFC.delete();
   }

    public void SGSaveChunk( FileChunk cFCParent )
    {
		FileChunk.Log("[FreestyleRaceTracer.SGSaveChunk]\n");

        FileChunk cFC = GameObject.NewChunk( 1016, cFCParent );
        super.SGSaveChunk( cFC );
        cFC.SaveObjectRef( m_cTrackDesc );
        cFC.delete();
    }

    public void SGUpdate()
    {
    }
}
