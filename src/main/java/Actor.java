/**
 * Game object with health that can be damaged and die, run an action chain on death, deal falloff
 * blast damage to nearby actors, detect entering and leaving hot spots by polling distance, and
 * show a name sprite when the camera is near and facing it. Damage lowers health and calls Die
 * when it reaches zero; later Damage calls do nothing. Hot spots are collected during OnCreate and
 * polled on a timer only when Role is 4, with EnteredHotSpot and LeftHotSpot left as empty hooks.
 * Save and load share chunk 115 and must keep the same field order.
 */
public class Actor extends TriggerObject
{
  public Action[]   aOnDie             = null;                 // Action to call on this actor's death
  public float      fHealth            = 100.0f;               // Actor's current health status
  boolean           bDead              = false;                // Tells if the actor is marked as dead

  public float      fMaxHealth         = 1000.0f;              // Actor's max health status

  int               METHOD_UpdateNameSpritePos
                                       = 0;

  float             fCheckHotSpotsInterval
                                       = 0.1f;
  
  String            sHotSpotClass      = null;                 // Hot spot class for this character
  CheckHotSpot[]    aCheckHotSpots     = null;                 // States of hot spots
  
  public EnumDamageType cDamagingType  
                                       = new EnumDamageType(EnumDamageType._ALL);
  
  final static int _NOISE_UNKNOWN = 0;
  
  Actor()
  {
    bActiveTrigger = false; 
  }
  
  void OnCreate()
  {
    bSG = true;
    super.OnCreate();
    
    // Both setup steps read fields that must be configured before OnCreate runs, such as
    // bIsNameSprVisible and sHotSpotClass.
    InitializeMeshNameSprite();    
    InitHotSpotSystem();
  }
  
  // Damage actor
  public void Damage(float fDamage)
  {
    // Health at or below zero ignores further damage; health 30 hit by 50 becomes -20, is clamped
    // to 0 and calls Die. A negative fDamage raises health with no cap at fMaxHealth.
    if(fHealth > 0.0f)
    {
      fHealth -= fDamage;
      if(fHealth <= 0.0f)
      {
        fHealth = 0.0f;
        Die();
      }
    }
  }
  
  // Damage actor
  public void Damage(float fDamage, int nDamageType)
  {
    if(!GetsDamageIfType(nDamageType))
      return;
    
    Damage(fDamage);
  }
  
  
  // Checks if this actor is damaged by received damage type
  boolean GetsDamageIfType(int nDamageType)
  {
    // A damaging type of _ALL accepts any incoming type; otherwise only the exact matching type
    // passes.
    if((cDamagingType.GetValue() != EnumDamageType._ALL) &&
              (nDamageType != cDamagingType.GetValue()))
      return false;
    return true;
  }

  public void Die()
  {
    // bDead is set before the chain runs, so the actions already see the actor as dead.
    bDead = true;

    GameObject.InvokeActionChain(aOnDie);
  }

  public native void MakeNoise(float fNoiseRange, int nNoiseType);

  public native void MakeNoiseOnPosition(Vector vNoisePos, float fNoiseRange, int nNoiseType);
  
  // Damages all actors without excepted actor with rate
  public void MakeBlastDamage(float fBlastDamage, float fPhSimDamage, Vector vPos, float fBlastRange, boolean bExcludeActor, Actor cExcludeObj)
  {
    Actor cActor = null;
    
    // Candidates come from a radius query around this actor, but the distance below is measured
    // from vPos, which need not be this actor's position.
    ControlObject[] aObjects = GetObjectsInRadiusFromClass(fBlastRange,"Actor");
    Vector vSpeed = null;
    
    for(int i=0; i<aObjects.length; i++)
    {
      cActor = (Actor)aObjects[i];
      
      // Skips the explicit exclusion, this actor when bExcludeActor is set, and actors already
      // dead.
      if(cExcludeObj == cActor || (bExcludeActor && cActor == this) || cActor.bDead)
        continue;
      
      float fRange = vPos.Distance(cActor.GetPositionVectorVolatile());
      if(fRange < fBlastRange)
      {
        // Linear falloff: range 200 and distance 50 give (200-50)/200 = 0.75, so both damages are
        // scaled to 75 percent.
        float fDamage = (fBlastRange - fRange) / fBlastRange;
        float fPhDamage = fDamage;
        fDamage *= fBlastDamage;
        fPhDamage *= fPhSimDamage;
        
        // The push vector points from the blast toward the actor and is normalised, then scaled to
        // a fixed length of 100000.
        vSpeed = cActor.GetPosition();
        vSpeed.Sub(vPos);
        vSpeed.Normalize();
        vSpeed.Mul(100000.0f);
        
        // Compute ray casting from explosion's epicentrum:
        if(fRange > (fBlastRange * 0.3f)) // Actors close to the epicentrum take full damage
        {
          Vector vActorMin = new Vector();
          Vector vActorMax = new Vector();
          cActor.GetMeshExtents(vActorMin,vActorMax);
          
          vActorMin.fX = 0.0f;
          vActorMin.fZ = 0.0f;
          int nSamples = 4;
          float fStep = (vActorMax.fY - vActorMin.fY) / nSamples;
          float fDamageStep = fDamage / nSamples;
          float fPhDamageStep = fPhDamage / nSamples;
          
          for(int j=0; j<nSamples; j++)
          {
            if(!CheckTrace(cActor,new Vector(),vActorMin))
            {
              fDamage -= fDamageStep;
              fPhDamage -= fPhDamageStep;
            }
            
            vActorMin.fY += fStep;
          }
        }
        
        cActor.TakeDamage(fDamage,fPhDamage,this,Vector.Up,vSpeed,5);
      }
    }
  }
  
  
  public void InitHotSpotSystem()
  {
    // Without a class name no array is built and no polling timer starts, so aCheckHotSpots stays
    // null.
    if (sHotSpotClass == null)
      return;
        
    GameObject[] objects = GameObject.GetObjectsFromClass( sHotSpotClass );     
     
    aCheckHotSpots = new CheckHotSpot[objects.length];
    for (int i=0; i<aCheckHotSpots.length; ++i)
    {
      HotSpot cHot = (HotSpot)objects[i];
        
      aCheckHotSpots[i] = new CheckHotSpot();
      aCheckHotSpots[i].cHotSpot = cHot;
      // A huge starting distance counts as outside, so an actor that begins inside a spot gets an
      // enter event on the first check.
      aCheckHotSpots[i].fLastDistance2 = 1e30f;
      aCheckHotSpots[i].nHotSpotID = cHot.GetUniqueID();
        
      // The squared radius is cached so checks compare squared distances without a square root.
      cHot.fRadius2 = cHot.fRadius * cHot.fRadius;
      cHot.DeactivateOnModule(); // Deactivate remote trigger, we will check CheckHotSpot rather than using callbacks
        
      // Disable rendering in case if someone forgot about these flags
      cHot.EnableRendering( false );
      cHot.SetFlags( 4 );
    }
      
    if (Role == 4)
    {
      CallMethodEvery("CheckHotSpots", fCheckHotSpotsInterval);
    }
  }
  
  // Deletes associated hot spot
  public void DeleteHotSpot(HotSpot cHotSpotToDel)
  {
    for(int i=0; i<aCheckHotSpots.length; i++)
    {
      if(aCheckHotSpots[i].cHotSpot == cHotSpotToDel)
      {
        // The HotSpot object is deleted and its slot cleared; the slot stays in the array and
        // CheckHotSpots skips it.
        cHotSpotToDel.delete();
        aCheckHotSpots[i].cHotSpot = null;
      }
    }
  }
  
  
  // Deletes associated hot spot with given name
  public void DeleteHotSpot(String sHotSpotToDel)
  {
    for(int i=0; i<aCheckHotSpots.length; i++)
    {
      HotSpot cHot = aCheckHotSpots[i].cHotSpot;
      // Unlike the overload above, this only clears slots and leaves the HotSpot object alive;
      // every slot whose spot has a matching name is cleared.
      if((cHot != null) && cHot.GetName().compareTo(sHotSpotToDel) == 0)
        aCheckHotSpots[i].cHotSpot = null;
    }
  }

  public void CheckHotSpots()
  {
    Vector vPos = GetPosition(); 

    for (int i=0; i<aCheckHotSpots.length; ++i)
    {
      if (aCheckHotSpots[i].cHotSpot != null)
      {
        float fDistance2 = vPos.Distance2(aCheckHotSpots[i].cHotSpot.GetPositionVectorVolatile());

        // Enter fires on the check where the squared distance crosses from above the squared
        // radius to at or below it.
        if ((aCheckHotSpots[i].fLastDistance2 > aCheckHotSpots[i].cHotSpot.fRadius2) && (fDistance2 <= aCheckHotSpots[i].cHotSpot.fRadius2))
        {
          EnteredHotSpot( i );
          CallEnterHotSpot( this, aCheckHotSpots[i].cHotSpot );
        }

        // Hot spot may have been removed while entering it
        if (aCheckHotSpots[i].cHotSpot != null)
        {        
          // Leave fires on the opposite crossing; the last distance is stored only while the slot
          // is still filled, since an enter callback may have cleared it.
          if ((aCheckHotSpots[i].fLastDistance2 <= aCheckHotSpots[i].cHotSpot.fRadius2) && (fDistance2 > aCheckHotSpots[i].cHotSpot.fRadius2))
          {
            LeftHotSpot( i );
            CallLeaveHotSpot( this, aCheckHotSpots[i].cHotSpot );
          }
          aCheckHotSpots[i].fLastDistance2 = fDistance2;
        }
      }
    }
  }

  // Called on entering hot spot
  void EnteredHotSpot(int nHotSpot)
  {
    
  }

  // Called on leaving hot spot
  void LeftHotSpot(int nHotSpot)
  {
    
  }
  
  
  public void SGLoadChunk(FileChunk cParentFC)
  {
    FileChunk.Log( "[Actor.SGLoadChunk]\n" );

    FileChunk cFC = GameObject.LoadChunk(cParentFC);
    
    // Fields are read in the order SGSaveChunk writes them: dead flag, mesh elements only if dead,
    // parent data, health, max health, damage type; a chunk with another ID leaves all fields
    // unchanged.
    if(cFC.GetID()==115)
    {
      bDead = cFC.LoadBool();
      if (bDead)
        LoadMeshElements( cFC );
      super.SGLoadChunk(cFC);
      fHealth                   = cFC.LoadFloat();
      fMaxHealth                = cFC.LoadFloat();
      cDamagingType             = new EnumDamageType(cFC.LoadInt());
    }
    
    cFC.delete();
  }
  
  
  public void SGSaveChunk(FileChunk cFCParent)
  {
    FileChunk.Log( "[Actor.SGSaveChunk]\n" );
    
    FileChunk cFC = GameObject.NewChunk(115, cFCParent);
    
    cFC.SaveBool(bDead);
    if (bDead)
      SaveMeshElements( cFC );
    super.SGSaveChunk(cFC);
  
    cFC.SaveFloat(fHealth);
    cFC.SaveFloat(fMaxHealth);
    cFC.SaveInt(cDamagingType.GetValue());
    
    cFC.delete();
  }

  Sprite cNameSpr                      = null; // sprite z napisem nazwa pojazdu
  boolean bIsNameSprVisible            = false;
  float fNameSprUpdateTime             = 0.3f;
  float fNameSprMinDistance            = 5000.0f;
  /**
   * In degrees; InitializeMeshNameSprite turns it into a cosine.
   */
  float fNameSprMaxAngle               = 40; //stopnie
  /**
   * These two are filled only when the name sprite is enabled; otherwise they stay 0.
   */
  float fNameSprMinDistance2;
  float fNameSprMaxAngleCos;
  int   nSprSizeX                      = 100;
  int   nSprSizeY                      = 50;
  String sName                         = null;
  private static Vector sm_vrTmp = new Vector(0.0f, 0.0f, 0.0f);

  void InitializeMeshNameSprite()
  {
    // The method is registered only on the first call, while the field still holds 0.
    if(METHOD_UpdateNameSpritePos == 0)
    {
      METHOD_UpdateNameSpritePos = RegisterCallMethod("UpdateNameSpritePos");
    }

    // Acts as a request flag: when true the sprite is built and the flag cleared, with 5000 giving
    // a squared limit of 25000000 and 40 degrees a cosine near 0.766.
    if( bIsNameSprVisible )
    {
      fNameSprMinDistance2 = fNameSprMinDistance * fNameSprMinDistance;
      fNameSprMaxAngleCos = (float)Math.cos( fNameSprMaxAngle * Math.PI / 180.0 );
      bIsNameSprVisible = false;
      cNameSpr = (Sprite)CreateObject( "Sprite" );
      cNameSpr.SetNoTexture();
      cNameSpr.ProcessMouse( false );
      sm_vrTmp.Set( (float)nSprSizeX, (float)nSprSizeY, 0.0f);
      cNameSpr.SetSize( sm_vrTmp );
      sm_vrTmp.Set( 200.0f, 200.0f, 0.0f );
      cNameSpr.SetPos( sm_vrTmp );
      cNameSpr.SetTextColor( 1.0f, 1.0f, 1.0f, 1.0f );
      cNameSpr.SetFont( "MSSansSerif8" );
      cNameSpr.SetTextPosFlags( ESpriteText.MULTILINE );
      AddSprite( cNameSpr );
      GameObject.CrashLogInfo("METHOD_UpdateNameSpritePos activated\n");
      CallMethodEvery( METHOD_UpdateNameSpritePos, fNameSprUpdateTime );
    }
  }

  void DeleteMeshNameSprite()
  {
    if( cNameSpr != null )
    {
      RemoveSprite(cNameSpr);
      cNameSpr.delete();
      cNameSpr = null;
      
      // The update timer is stopped only if a sprite existed.
      DisableCallMethod(METHOD_UpdateNameSpritePos);
    }
  }

  boolean bNameSprIsShown                             = false;
  String sNameSprDisplayedTxt                         = new String();

  void UpdateNameSpritePos()
  {
    if( IsInCameraNameSprRange() )
    {
      Vector vMin = new Vector();
      Vector vMax = new Vector();
      GetScreenExtents(GetModule().GetActiveCamera(), vMin, vMax);

      // The sprite is placed at the minimum screen corner, offset on Y by the sprite height.
      sm_vrTmp.Set(vMin.fX, vMin.fY - nSprSizeY, 0.0f );
      cNameSpr.SetPos(sm_vrTmp);

      String sTxt = GetInfoText(); // Napis nad obiektem

      // Text is re-sent only when it changes, and Show or Hide is called only on a change of
      // state, tracked by bNameSprIsShown.
      if( sTxt.compareTo(sNameSprDisplayedTxt) != 0)
      {
        cNameSpr.DisplayText(sTxt);
        sNameSprDisplayedTxt = sTxt;
      }

      if(!bNameSprIsShown)
      {
        cNameSpr.Show();
        bNameSprIsShown = true;
      }
    }
    else
    {
      if(bNameSprIsShown)
      {
        cNameSpr.Hide();
        bNameSprIsShown = false;
      }
    }
  }

  boolean IsInCameraNameSprRange()
  {
    Camera cCamera = GetModule().GetActiveCamera();

    Vector vCameraPos = cCamera.GetPosition();
    Vector vMeshPos = GetPosition();

    if( vCameraPos.Distance2(vMeshPos) < fNameSprMinDistance2)
    {
      // This is the same object GetPosition returned, so that vector is changed in place rather
      // than copied.
      Vector vMeshCamVect = vMeshPos;
      vMeshCamVect.Sub(vCameraPos);
      
      vMeshCamVect.Normalize();

      // Compared with the cached cosine, so a larger dot means a smaller angle from the camera's
      // forward direction.
      if(vMeshCamVect.Dot(cCamera.GetForwardVector()) > fNameSprMaxAngleCos)
      {
        return true;
      }
    }
    return false;
  }

  String GetInfoText()
  {
    String txt = new String (new StringBuffer("nazwa_AI : \n").append(GetName()).toString());
    return txt;
  }
  
  public void TriggerObjectNotification(TriggerObject trigger, ExecutionInfo currentExecutionInfo)
  {
    // Each notification is reported straight back to the trigger as a finished step.
    trigger.ExecutionStepDone(this, currentExecutionInfo);
  }

  boolean ServerVerifyActionExecute(TriggerObject cTrigger)
  {
    // Returns true for every trigger.
    return true;
  }
}
