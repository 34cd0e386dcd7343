/**
 * Gives a physics-driven prop the same demolition behaviour as XRDestroyable, building on the
 * distance auto-disable physics actor. OnCreate assigns joint, volume, damping and mass settings
 * before the base creation runs. It then shares XRDestroyable's one-time script map and
 * InitParamsFromMesh to fill in the design data and the demolished mesh name. Any ODE collision
 * faster than the threshold calls Destroy. UpdateState then swaps or hides the mesh, and for a
 * destroyed prop it lays the wreck on the terrain with a random heading and stops its physics. The
 * save-game handling and FX handle rules mirror XRDestroyable.
 */
public class XRDestroyablePhysics extends XRActorSimplePhysics implements IDestroyable
{
  //------------------------------------------------------------------------------------------------------------------
  // Design data:
  //------------------------------------------------------------------------------------------------------------------
  public String sFXDestructionPrefix = null;
  /**
   * May be null, in which case Destroy plays no sound.
   */
  public String sDestructionSound    = null;

  /**
   * A negative value means not configured; XRDestroyable.InitParamsFromMesh replaces it with 10.
   */
  public float  fSpeedToDestroy      = -1.0f;

  //------------------------------------------------------------------------------------------------------------------
  // IDestroyable implementation:
  //------------------------------------------------------------------------------------------------------------------
  public void SetFXDestructionPrefix( String s )
  {
    sFXDestructionPrefix = s;
  }

  public String GetFXDestructionPrefix()
  {
    return sFXDestructionPrefix;
  }

  public void SetDestructionSound( String s )
  {
    sDestructionSound = s;
  }

  public String GetDestructionSound()
  {
    return sDestructionSound;
  }

  public void SetSpeedToDestroy( float fSpeed )
  {
    fSpeedToDestroy = fSpeed;
  }

  public float GetSpeedToDestroy()
  {
    return fSpeedToDestroy;
  }

  public void SetOriginalMeshName( String sName )
  {
    m_sOriginalMeshName = sName;
  }

  public void SetDemolishedMeshName( String sName )
  {
    m_sDemolishedMeshName = sName;
  }
  
  public String GetMeshName()
  {
    return MeshName;
  }

  //------------------------------------------------------------------------------------------------------------------
  // Members:
  //------------------------------------------------------------------------------------------------------------------
  protected String m_sOriginalMeshName    = null;
  protected String m_sDemolishedMeshName  = null;
  /**
   * Emitter and particle definition handles; 0 means none is held, and only positive values are
   * released.
   */
  protected int    m_nFXEmiterDefID       = 0;
  protected int    m_nFXParticleDefID     = 0;
  protected int    m_nFXID                = 0;
  /**
   * Saved with the chunk; UpdateState uses it to choose between the intact and the wrecked setup.
   */
  protected boolean m_bIsDestroyed        = false;

  //------------------------------------------------------------------------------------------------------------------
  // Methods:
  //------------------------------------------------------------------------------------------------------------------
  // OnCreate
  //------------------------------------------------------------------------------------------------------------------
  public void OnCreate()
  {
    SetFlag( 41 );

    // These joint, volume, absorber, mass and slip values are assigned before super.OnCreate, so
    // they are already set when the base creation runs.
    m_eJointType = new EODESimplePhysicsJointType( EODESimplePhysicsJointType.DIGIN );
    m_eJointPos  = new EODESimplePhysicsJointPos( EODESimplePhysicsJointPos.BOTTOM );
    m_fJointMotorForce = 0.5f;
    m_fJointBreakForce = 0.0f;

    m_eVolumeType = new EODESimplePhysicsVolume( EODESimplePhysicsVolume.BOX );
    m_fAngularAbsorber  = 0.001f;
    m_fLinearAbsorber   = 0.004f;

    m_fMass = 200.0f;
    m_fSlip = 100.0f;

    // Called before super.OnCreate, while ODE_SetAwakener and the collision handler type below are
    // only set after it.
    ODE_UseGrid( 1 );
    
    super.OnCreate();

    ODE_SetAwakener( false );

    ODE_SetCollisionHandlerType( 3 );    

    bSG = true;

    // The flag and map are shared with XRDestroyable, so the script is parsed at most once for
    // both classes.
    if( !XRDestroyable.sm_bScriptInitialized )
    {
      XRDestroyable.InitParamsFromScript( "Destroyable.scr" );
      XRDestroyable.sm_bScriptInitialized = true;
    }

    // Passes this object through its IDestroyable setters, which set the mesh names and apply the
    // script values or the default speed.
    XRDestroyable.InitParamsFromMesh( this );

    // Runs after the script values are applied, because the FX prefix may come from the script.
    InitFXDefs();
  }

  //------------------------------------------------------------------------------------------------------------------
  // OnDestroy
  //------------------------------------------------------------------------------------------------------------------
  public void OnDestroy()
  {
    DestroyFXs();
    DestroyFXDefs();

    super.OnDestroy();
  }

  //------------------------------------------------------------------------------------------------------------------
  // InitFXDefs
  //------------------------------------------------------------------------------------------------------------------
  void InitFXDefs()
  {
    // Releases earlier definitions first so that repeated calls never hold two sets of them.
    DestroyFXDefs();
    if( sFXDestructionPrefix != null )
    {
      m_nFXEmiterDefID   = GameObject.FXLoadEmiterDef(   new StringBuffer( sFXDestructionPrefix ).append( "_emiter.fx" ).toString() );
      m_nFXParticleDefID = GameObject.FXLoadParticleDef( new StringBuffer( sFXDestructionPrefix ).append( "_particle.fx" ).toString() );
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // DestroyFXDefs
  //------------------------------------------------------------------------------------------------------------------
  void DestroyFXDefs()
  {
    if( m_nFXEmiterDefID > 0 )
    {
      GameObject.FXReleaseEmiterDef( m_nFXEmiterDefID );
      m_nFXEmiterDefID = 0;
    }
    if( m_nFXParticleDefID > 0 )
    {
      GameObject.FXReleaseParticleDef( m_nFXParticleDefID );
      m_nFXParticleDefID = 0;
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // DestroyFXs
  //------------------------------------------------------------------------------------------------------------------
  void DestroyFXs()
  {
    // The emitter handle is reset to 0 after deletion, so a second call does nothing.
    if( m_nFXID > 0 )
    {
       FXDelete( m_nFXID );
      m_nFXID = 0;
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // OnODECollisionAll
  //------------------------------------------------------------------------------------------------------------------
  void OnODECollisionAll( Vector fCollisionPos,  Vector vNormal, float fCollisionSpeed, ControlObject pCollisionObject, int iCollGeom, int iSurface, int iContDirtSlip )
  {
    // Only the speed is used; the contact position, normal, other object, geom and surface are
    // ignored. The comparison is strict, so with the default threshold of 10 a hit at exactly 10
    // leaves the prop intact.
    if( !m_bIsDestroyed && fCollisionSpeed > fSpeedToDestroy )
    {
      Destroy();
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // Destroy
  //------------------------------------------------------------------------------------------------------------------
  public void Destroy()
  {
    // This guard makes Destroy a one-shot: the effect, the sound and the wreck placement happen at
    // most once.
    if( !m_bIsDestroyed )
    {
      // Create the FX:
      if( m_nFXEmiterDefID > 0 && m_nFXParticleDefID > 0 )
      {
        m_nFXID = FXCreateParticleEmiter( m_nFXEmiterDefID, m_nFXParticleDefID, null, null, this, -1 );
      }

      // Create the sound:
      if( sDestructionSound != null )
      {
        PlaySound3D( sDestructionSound, false );
      }

      // Do the demolition:
      m_bIsDestroyed = true;
      UpdateState();
    }
  }

  /**
   * Scratch vectors shared by every instance; their contents are only valid within a single
   * UpdateState call.
   */
  static Vector sm_vTempNormal    = new Vector();
  static Vector sm_vTempForward   = new Vector();

  //------------------------------------------------------------------------------------------------------------------
  // UpdateState
  //------------------------------------------------------------------------------------------------------------------
  public void UpdateState()
  {
    if( m_bIsDestroyed )
    {
      // The demolished mesh is loaded if it exists and differs from the current mesh; otherwise
      // the prop is hidden.
      if( m_sDemolishedMeshName != null && !m_sDemolishedMeshName.equalsIgnoreCase( MeshName ) )
      {
        LoadMesh( m_sDemolishedMeshName );
      }
      else
      {
        EnableRendering( false );
      }

      ClearFlag( 1 );

      GetPosition( m_vrPos );

      // Lay the wreck on the terrain with a random heading and stop its physics.
      float fTerrainY = TerrainHeightNormal( m_vrPos.fX, m_vrPos.fZ, sm_vTempNormal );      
      // A terrain height of exactly 0 skips the placement. The body's physics then stays as it
      // was.
      if( fTerrainY != 0.0f )
      {
        m_vrPos.fY = fTerrainY;

        // Builds a random horizontal heading with x and z in [-1, 1] and normalizes it. For
        // example, (0.6, 0, -0.8) is already unit length, and (1, 0, 1) becomes about (0.707, 0,
        // 0.707).
        sm_vTempForward.Set( Game.RandomFloat( -1, 1 ), 0, Game.RandomFloat( -1, 1 ) );
        sm_vTempForward.Normalize();
        // Orients the object so its up axis follows the terrain normal at the wreck's position,
        // keeping the random heading.
        FromUpForwardPos( sm_vTempNormal, sm_vTempForward, m_vrPos );

        // The body is removed before its physics status is set to 0. m_bWakeUpDisabled is then set
        // so the wreck stays where it was placed.
        OnODEOnFlyDestroy();
        ODE_SetPhysicsStatus( 0 );
        m_bWakeUpDisabled = true;
      }
    }
    else
    {
      // An intact prop reloads its original mesh only if another mesh is currently loaded.
      if( m_sOriginalMeshName != null && !m_sOriginalMeshName.equalsIgnoreCase( MeshName ) )
      {
        LoadMesh( m_sOriginalMeshName );
      }

      SetFlag( 32 );
      EnableRendering( true );
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // SGSaveChunk
  //------------------------------------------------------------------------------------------------------------------
  public void SGSaveChunk( FileChunk cFCParent )
  {
    FileChunk.Log( "[XRDestroyable.SGSaveChunk]\n" );
    FileChunk cFC = GameObject.NewChunk( 1018, cFCParent );

    // The parent physics state is written first in chunk 1018, followed by the fields in the same
    // order SGLoadChunk reads them.
    super.SGSaveChunk( cFC );
    cFC.SaveBool( m_bIsDestroyed );
    cFC.SaveString( m_sOriginalMeshName );
    cFC.SaveString( m_sDemolishedMeshName );
    cFC.SaveString( sFXDestructionPrefix );
    cFC.SaveString( sDestructionSound    );
    cFC.SaveFloat( fSpeedToDestroy      );

    cFC.delete();
  }

  //------------------------------------------------------------------------------------------------------------------
  // SGLoadChunk
  //------------------------------------------------------------------------------------------------------------------
  public void SGLoadChunk( FileChunk cParentFC )
  {
    FileChunk.Log( "[XRDestroyable.SGLoadChunk]\n" );
    FileChunk cFC = GameObject.LoadChunk( cParentFC );

    // If the chunk ID does not match, no field is read, the object keeps its creation values, and
    // the parent load is skipped.
    if( cFC.GetID() == 1018 )
    {
      super.SGLoadChunk( cFC );
      m_bIsDestroyed = cFC.LoadBool();
      m_sOriginalMeshName = cFC.LoadString();
      m_sDemolishedMeshName = cFC.LoadString();

      sFXDestructionPrefix = cFC.LoadString();
      sDestructionSound    = cFC.LoadString();
      fSpeedToDestroy      = cFC.LoadFloat();
    }

    cFC.delete();
  }

  //------------------------------------------------------------------------------------------------------------------
  // SGUpdate
  //------------------------------------------------------------------------------------------------------------------
  public void SGUpdate()
  {
    // After a load, effects are rebuilt from the loaded prefix. UpdateState then re-applies the
    // saved state, which for a destroyed prop lays it on the terrain again with a new random
    // heading.
    super.SGUpdate();
    DestroyFXs();
    DestroyFXDefs();
    InitFXDefs();
    UpdateState();
  }

}
