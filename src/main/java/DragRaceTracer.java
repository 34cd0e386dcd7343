/**
 * Race tracer for drag races that creates a DragRaceCarTracer for each car and prepares the track.
 * Init loads stored ghost result times into m_aFakeAITimes. It takes the object set, road map and
 * HUD map from the track definition's child keys, or from the race info when no definition is
 * given. It then builds a TrackDescriptionNormal from the road map and sizes the checkpoint-time
 * array to match.
 */
public class DragRaceTracer extends NormalRaceTracer
{
    public ICarTracer CreateCarTracer(CarInRace cCar)
    {
        m_nRaceType = 2;
        DragRaceCarTracer cTracer = (DragRaceCarTracer)CreateObject("DragRaceCarTracer");
        cTracer.Init( cCar );
        return cTracer;
    }  
    
    public void Init(TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace)
    {
        m_cModule = cModule;
      
        // Path is the best-times directory plus the race id plus ".ri"; if no ghost info is found,
        // m_aFakeAITimes stays unchanged.
        String sGhostFile = RallyGame.GetGameLogic().GetBestTimesMainDir() + cRace.m_sID + ".ri";
        GhostInfo cInfo = ReplayManager.GetGhostInfo(sGhostFile);

        if( cInfo != null )
        {
            for( int i = 0 ; i < cInfo.m_aResults.length; i++ )
                m_aFakeAITimes.addElement( new Float(cInfo.m_aResults[i]) );
        }

        int nKeysin = 0;
        
        // Default used when the track definition has no RoadMap key.
        String sRoadMap = "Data/Interface/NoRespawn.png";
        String sHudMap = "";
        
        if( cTrackDef != null)
        {
            ParseKeyword cKey = null;
            for( cKey = cTrackDef.GetChild(); cKey != null; cKey = cKey.GetNext() )
            {
                if( cKey.Equals( "Objects" ) )
                    cModule.LoadObjectsSelection( cKey.GetSParam( 0 ) );
                if( cKey.Equals( "RoadMap" ) )
                    sRoadMap = cKey.GetSParam( 0 );
                if( cKey.Equals( "HudMap" ) )
                    m_sHUDMap = cKey.GetSParam( 0 );
                nKeysin++;
            }
        }
        else
        {
            sRoadMap = cRace.m_sRoadMap;
            m_sHUDMap = cRace.m_sHUDMap;
        }
            
        m_cTrackDesc = (TrackDescriptionNormal)CreateObject("TrackDescriptionNormal");
        if(m_cTrackDesc == null)
        {
            GameObject.CrashLog("    TrackDescriptionNormal object cant be created\n");
        }

        m_nError = m_cTrackDesc.Init(sRoadMap);

        int iCheckpoints = m_cTrackDesc.GetCheckpointsNum();
        int nAdditionalCheckpoint = 0;

        if( m_cTrackDesc.IsLooped() )
          nAdditionalCheckpoint = 1;

        // 5 checkpoints over 3 laps on a looped track need 5*3+1 = 16 slots.
        int iAllCheckpoints = iCheckpoints * cModule.m_Race.GetRaceInfo().GetLapsCount() + nAdditionalCheckpoint;
        m_aCheckpointsTimes = new CheckpointTime[iAllCheckpoints];
    }
}
