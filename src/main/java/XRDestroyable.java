/*
 * Defines a static mesh prop that a car can demolish, and supplies the static helpers that
 * XRDestroyablePhysics reuses. On the first OnCreate the script file is parsed into a shared map
 * of parameters keyed by lowercase mesh name. Each instance then copies its settings from that map
 * and locates its demolished mesh variant on disk. It also loads emitter and particle definitions
 * from its FX prefix. A collision faster than the threshold calls Destroy, which starts the
 * effect, plays the sound and hands off to UpdateState to swap or hide the mesh. Save-game chunks
 * store the destroyed state and design data, and SGUpdate rebuilds effects and mesh state from
 * them.
 */
import java.io.File;
import java.util.HashMap;

/**
 * Ownership rule: m_nFXEmiterDefID, m_nFXParticleDefID and m_nFXID are handles held by this
 * object. A value of 0 means none is held, and the handles are released in OnDestroy and rebuilt
 * in SGUpdate.
 */
public class XRDestroyable extends MeshObject implements IDestroyable
{
  //------------------------------------------------------------------------------------------------------------------
  // Design data:
  //------------------------------------------------------------------------------------------------------------------
  public String sFXDestructionPrefix = null;
  /**
   * May be null, in which case Destroy plays no sound.
   */
  public String sDestructionSound = null;

  /**
   * A negative value means not configured; InitParamsFromMesh replaces it with 10.
   */
  public float  fSpeedToDestroy = -1.0f;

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
    // Returns the name of the mesh currently loaded, which changes once UpdateState swaps in the
    // demolished mesh.
    return MeshName;
  }

  //------------------------------------------------------------------------------------------------------------------
  // Constants:
  //------------------------------------------------------------------------------------------------------------------
  public static final String _DEMOLISHED_MESH_POSTFIX = "_Dem0";

  //------------------------------------------------------------------------------------------------------------------
  // Members:
  //------------------------------------------------------------------------------------------------------------------
  protected String m_sOriginalMeshName    = null;
  protected String m_sDemolishedMeshName  = null;

  protected int    m_nFXEmiterDefID   = 0;
  protected int    m_nFXParticleDefID = 0;
  /**
   * Handle of the live particle emitter created by Destroy, or 0 when none exists.
   */
  protected int    m_nFXID            = 0;
 
  /**
   * Saved and loaded with the chunk; UpdateState branches on it to choose between the original and
   * demolished appearance.
   */
  protected boolean m_bIsDestroyed    = false;

  //------------------------------------------------------------------------------------------------------------------
  // Script params from mesh names:
  //------------------------------------------------------------------------------------------------------------------
  static boolean                   sm_bScriptInitialized = false;
  /**
   * Stays null if the script failed to parse. The init flag is still set in that case, so the
   * script is not retried and mesh lookups are skipped.
   */
  static HashMap/*<String,ParamsHolder>*/ sm_ParamsMap = null;

  //------------------------------------------------------------------------------------------------------------------
  // Methods:
  //------------------------------------------------------------------------------------------------------------------
  // OnCreate
  //------------------------------------------------------------------------------------------------------------------
  public void OnCreate()
  {
    super.OnCreate();

    // Set before the parameter setup so the object's state is included in save-game handling
    // through SGSaveChunk and SGLoadChunk.
    bSG = true;

    // The flag is shared with XRDestroyablePhysics, so whichever class is created first parses the
    // script once for both.
    if( !sm_bScriptInitialized )
    {
      InitParamsFromScript( "Destroyable.scr" );
      sm_bScriptInitialized = true;
    }

    // Must run after the map is built and before InitFXDefs, because the script can supply the FX
    // prefix that InitFXDefs reads.
    InitParamsFromMesh( this );
    
    InitFXDefs();

    SetFlag( 41 );

  }

  //------------------------------------------------------------------------------------------------------------------
  // OnDestroy
  //------------------------------------------------------------------------------------------------------------------
  public void OnDestroy()
  {
    // Live effects are removed before their definitions are released, which is the reverse of the
    // order in which they were created.
    DestroyFXs();
    DestroyFXDefs();

    super.OnDestroy();
  }

  //------------------------------------------------------------------------------------------------------------------
  // InitParamsFromScript
  //------------------------------------------------------------------------------------------------------------------
  static void InitParamsFromScript( String sScriptName )
  {
    ParseKeyword pScriptKey = GameObject.ParseFile( sScriptName );
    if( pScriptKey != null )
    {
      sm_ParamsMap = new HashMap/*<String,ParamsHolder>*/();
      ParseKeyword pKey = null;
      // Walks the sibling keywords and keeps only MeshName entries. If a mesh name repeats, the
      // later entry overwrites the earlier one in the map.
      for( pKey = pScriptKey; pKey != null; pKey = pKey.GetNext() )
      {
        if( pKey.Equals( "MeshName" ) )
        {
          String sMeshName = pKey.GetSParam( 0 );
          ParamsHolder pParams = new ParamsHolder();
          pParams.LoadParams( pKey );
          if( sMeshName != null )
          {
            // Keys are lowercased to match the lowercased lookup in InitParamsFromMesh, so a mesh
            // name matches regardless of case.
            sMeshName = sMeshName.toLowerCase(); // all lowercase
          }
          sm_ParamsMap.put( sMeshName, pParams );
        }
      }
      // The parsed keyword tree is released once its values have been copied into the ParamsHolder
      // objects.
      pScriptKey.delete();
    }
    else
    {
      GameObject.CrashLogError( new StringBuffer( "Unable to parse " ).append( sScriptName ).append( "\n" ).toString() );
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // InitFXDefs
  //------------------------------------------------------------------------------------------------------------------
  void InitFXDefs()
  {
    // Releases any definitions held from an earlier call first, so repeated calls such as the one
    // in SGUpdate never hold two sets. For example, prefix "crate" loads "crate_emiter.fx" and
    // "crate_particle.fx".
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
    // Only positive IDs are released, and each is reset to 0 so a second call does nothing.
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
    if( m_nFXID > 0 )
    {
       FXDelete( m_nFXID );
      m_nFXID = 0;
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // InitParamsFromMesh
  //------------------------------------------------------------------------------------------------------------------
  static void InitParamsFromMesh( IDestroyable pDestroyable /* Can be XRActor and XRDestroyable. */ )
  {
    // The current mesh must be set and non-null here, because its name is lowercased below.
    pDestroyable.SetOriginalMeshName( pDestroyable.GetMeshName() );
    pDestroyable.SetDemolishedMeshName( FindDemolishedMesh( pDestroyable ) );

    // Get params from script and set them:
    // look them up in the params map by the name of the mesh only, without the path.
    String sMeshName = pDestroyable.GetMeshName().toLowerCase();
    // Lookup uses the file name without its path, matching how the script keys its entries.
    sMeshName = GameObject.GetNameFromFilename( sMeshName );
    if( sMeshName != null && sm_ParamsMap != null )
    {
      ParamsHolder pParams = (ParamsHolder) sm_ParamsMap.get( sMeshName );
      if( pParams != null )
      {
        pParams.SetDestroyableParams( pDestroyable );
      }
    }

    // Default speed to destroy:
    if( pDestroyable.GetSpeedToDestroy() < 0.0f ) 
    {
      pDestroyable.SetSpeedToDestroy( 10.0f );
    }

  }

  //------------------------------------------------------------------------------------------------------------------
  // FindDemolishedMesh
  //------------------------------------------------------------------------------------------------------------------
  static String FindDemolishedMesh( IDestroyable pDestroyable )
  {
    // 1. See if original mesh already has demolished in the name
    String sDemolishedMesh = null;
    String sLwMeshName = pDestroyable.GetMeshName().toLowerCase();
    // Case-insensitive match on "_dem0". When the mesh is already demolished, it becomes its own
    // demolished variant, and UpdateState will then hide it instead of reloading it.
    if( sLwMeshName.indexOf( _DEMOLISHED_MESH_POSTFIX.toLowerCase() ) != -1 )
    {
      sDemolishedMesh = pDestroyable.GetMeshName();
    }
    else
    {
      //  2. see, if _Dem0 exists
      int nExt = sLwMeshName.indexOf( ".3da" );
      sDemolishedMesh = new StringBuffer( pDestroyable.GetMeshName().substring( 0, nExt ) ).append( _DEMOLISHED_MESH_POSTFIX ).
                        append( ".3da" ).toString();
    }

    // Now see if mesh exists.
    File pFile = new File( sDemolishedMesh );
    // java.io.File resolves a relative path against the process working directory. If no file is
    // found the result is null, and a destroyed object is then hidden rather than swapped.
    if( pFile.exists() )
    {
      return sDemolishedMesh;
    }

    return null;
  }

  //------------------------------------------------------------------------------------------------------------------
  // OnCarCollision
  //------------------------------------------------------------------------------------------------------------------
  public void OnCarCollision( float fCollisionSpeed )
  {
    // The comparison is strict: with the default threshold of 10, a speed of 10 leaves the prop
    // intact while 10.5 destroys it.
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
    // This guard makes repeated calls no-ops, so the effect and the sound fire at most once per
    // object.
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

  //------------------------------------------------------------------------------------------------------------------
  // UpdateState
  //------------------------------------------------------------------------------------------------------------------
  public void UpdateState()
  {
    if( m_bIsDestroyed )
    {
      // The mesh is reloaded only when the demolished name differs from the current one. When it
      // is null or identical, the prop is hidden instead.
      if( m_sDemolishedMeshName != null && !m_sDemolishedMeshName.equalsIgnoreCase( MeshName ) )
      {
        LoadMesh( m_sDemolishedMeshName );
      }
      else
      {
        EnableRendering( false );
      }

      ClearFlag( 32 );
    }
    else
    {
      // Restores the original mesh only if it is not already loaded, so calling UpdateState on an
      // intact object is cheap.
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

    // The parent state is written first inside chunk 1018. SGLoadChunk must read the fields back
    // in exactly this order.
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

    // If the chunk ID is not 1018, nothing is read, the fields keep their current values, and the
    // parent load is skipped as well.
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
    // After a load, any live effect and definitions are dropped and rebuilt from the loaded
    // prefix. The loaded destroyed state is then applied without replaying the sound or the
    // effect.
    super.SGUpdate();
    DestroyFXs();
    DestroyFXDefs();
    InitFXDefs();
    UpdateState();
  }

}
