/**
 * Gives the simple physics actor two extra services: switching off bodies that sit far from the
 * player's car, and mapping terrain types to surface IDs. CreateODEStuff tags geom 0 with category
 * bit 8. OnODEPostUpdate auto-disables a body only while that bit is set and the body was not
 * enabled on start. It measures distance from the car position that GetMainCarPosition writes into
 * a reused scratch vector. OnVerifySurfaceID and the two static translators all read one flat
 * table of pairs.
 */
public class XRActorSimplePhysics extends ActorSimplePhysics
{
  float _AUTO_DISABLE_DISTANCE_M = 200.0f;
  /**
   * Kept squared so it can be compared directly with Distance2 without a square root: 200 × 100 =
   * 20000, and 20000² = 4.0e8.
   */
  float m_fAutoDisableDistance2  = _AUTO_DISABLE_DISTANCE_M * 100.0f * _AUTO_DISABLE_DISTANCE_M * 100.0f;

  /**
   * Filled by GetMainCarPosition and reused on every update instead of allocating a new vector per
   * call.
   */
  private Vector m_vTmpCarPosition = new Vector( 0.0f, 0.0f, 0.0f );

  // Pairs of terrain type and surface ID.
  static int[] ms_aiSurfaceTranslate =
  {
    10, 17,
    15, 17,
    13,  4,
     1,  4,
     4,  6,
    14,  6,
     6,  5,
    12,  8,
     5,  8,
    11, 15,
     7,  7,
     3,  5,
     2,  3,
    14,  9,
     6,  1,
    11, 14,
    10, 16,
    10, 12,
    10, 13,
    15, 10,
    10, 11
  };

  void CreateODEStuff()
  {
    super.CreateODEStuff();
    // OnODEPostUpdate tests this bit before auto-disabling, so a body whose bit 8 is cleared is
    // never switched off by distance.
    ODE_GeomSetCategoryBits( 0, 8 );
  }

  protected Vector m_vASPPos     = new Vector( 0.0f, 0.0f, 0.0f );

  private int m_iProfileOnODEPostUpdate = 0;

  void OnODEPostUpdate()
  {
    super.OnODEPostUpdate();

    // The profile slot is registered on the first update and cached; 0 means it has not been
    // registered yet.
    if( m_iProfileOnODEPostUpdate == 0 )
    {
      m_iProfileOnODEPostUpdate = ProfileAdd( "OnODEPostUpdate", "XRActorSimplePhysics" );
    }

    ProfileBegin( m_iProfileOnODEPostUpdate );

    // No auto-disable happens while the active camera is the screenshot camera.
    if( m_iBody != 0 && GetModule().GetActiveCamera() != Game.cSingleton.GetScreenshotCamera() )
    {
      if( !m_bEnableOnStart && ( ODE_GeomGetCategoryBits( 0 ) & 8 ) != 0 )
      {
        ODE_BodyGetPosition( m_iBody, m_vASPPos );
        GetMainCarPosition();
        ODE_BodyGetLinearVel( m_iBody, m_vrLinVel );

        float fDistance2 = m_vASPPos.Distance2( m_vTmpCarPosition );

        // All three conditions must hold: the body is beyond the threshold from the car, no more
        // than 700 above the terrain height at its x/z, and slower than 10. For example, a body
        // 25000 away gives 6.25e8 > 4.0e8.
        if(    fDistance2 > m_fAutoDisableDistance2 
            && m_vASPPos.fY <= TerrainHeight( m_vASPPos.fX, m_vASPPos.fZ ) + 700.0f
            && m_vrLinVel.Len() < 10.0f )
        {
          OnODEOnFlyDestroy();

          // -1 marks the body as switched off, which the check below acts on.
          m_fPhysicsActiveTime = -1;
        }
      }
    }

    // This check is independent of the distance test: whenever a body exists and its active time
    // is -1, OnODEOnFlyDestroy is called.
    if( m_iBody != 0 && m_fPhysicsActiveTime == -1 )
    {
      OnODEOnFlyDestroy();
    }

    ProfileEnd( m_iProfileOnODEPostUpdate );

  }

  /**
   * Chooses the reference car in order of preference: the first human driver whose car has
   * bNetIsOwner, then the first human driver with any car, then the origin. Without a track module
   * the position is also zeroed, so distances are then measured from the origin.
   */
  void GetMainCarPosition()
  {
    TrackModule m_cTrackModule = RallyGame.GetCurrentTrackModule();

    if( m_cTrackModule == null )
    {
      m_vTmpCarPosition.Zero();
      return;
    }
    
    int nFirstCar = -1;

    for( int i = 0; i < m_cTrackModule.m_Race.m_aRaceDrivers.size(); i++ )
    {
      RaceDriver pCurRaceDriver = (RaceDriver) m_cTrackModule.m_Race.m_aRaceDrivers.get( i );

      if( pCurRaceDriver instanceof HumanRaceDriver )
      {
        CarInRace pCurCar = pCurRaceDriver.m_Car;
        
        if( pCurCar != null )
        {
          if( nFirstCar == -1 )
          {
            nFirstCar = i;
          }

          if( pCurCar.bNetIsOwner )
          {
            pCurCar.GetPosition( m_vTmpCarPosition );
            return;
          }
        }
      }
    }
    
    if( nFirstCar != -1 )
    {
      RaceDriver pCurRaceDriver = (RaceDriver) m_cTrackModule.m_Race.m_aRaceDrivers.get( nFirstCar );
      
      CarInRace pCurCar = pCurRaceDriver.m_Car;

      if( pCurCar != null )
      {
        pCurCar.GetPosition( m_vTmpCarPosition );
        return;
      }
    }

    m_vTmpCarPosition.Zero();
  }

  public int OnVerifySurfaceID( int iSurfaceID, Vector vPos  )
  {
     // Only surface 6 is resolved from the terrain type under vPos; every other ID is returned
     // unchanged.
     if( iSurfaceID == 6 )
    {
      int iTT_Type  = GetTerrainType( vPos.fX, vPos.fZ );
      
      return TranslateTTSurfaceToSurfaceID( iTT_Type );
    }

    return iSurfaceID;
  }

  /**
   * Walks the table two entries at a time and stops at the first matching terrain type, returning
   * 0 for an unknown type. Because keys repeat, type 10 always maps to 17, never to 16, 12, 13 or
   * 11.
   */
  static int TranslateTTSurfaceToSurfaceID( int iTTSurface )
  {
    for( int i = 0; i < ms_aiSurfaceTranslate.length; i += 2 )
    {
      if( iTTSurface == ms_aiSurfaceTranslate[i] )
      {
        return ms_aiSurfaceTranslate[i + 1];
      }
    }

    return 0;
  }

  /**
   * Reverse walk over the same pairs, where the first match also wins. Surface 5 gives terrain
   * type 6 (not 3), surface 8 gives 12, and an unknown surface gives 0.
   */
  static int TranslateSurfaceIDToTTSurface( int iSurfaceID )
  {
    for( int i = 0; i < ms_aiSurfaceTranslate.length; i += 2 )
    {
      if( iSurfaceID == ms_aiSurfaceTranslate[i + 1] )
      {
        return ms_aiSurfaceTranslate[i];
      }
    }

    return 0;
  }

  /**
   * Always returns false.
   */
  public static boolean IsReplicated()
  {
    return ( false );
  }

};
