/**
 * Loops one idle animation on the Bip01 root and keeps a separate MobMan collision box attached to
 * the character. OnCreate creates and configures the box. ActivateOnModule and
 * DeactivateOnModuleAlways forward to it, OnFrame moves it to the root bone every frame, and
 * OnDestroy deletes it.
 */
class MobManFlashRunning extends MeshObject
  {
  public String sIdleAnim = "zero";  
  int iRoot = 0;

  MeshObject cHull = null;

  public void OnCreate()
    {
    super.OnCreate();

    ClearFlag(41);  
 
    iRoot = GetElementID("Bip01");

    cHull = (MeshObject)CreateObjectNoInit("MobMan");
    cHull.MeshName = "Data\\Characters\\Fatman_Anim_CollisionBox.3DA";
    cHull.InitObject();
    cHull.ClearFlag(4);
    cHull.ClearFlag(2);
    cHull.SetFlag(1048617);
    cHull.SetCollType(2);
    cHull.ActivateOnModule();
    SetUnImportanceThreshold(20000.0f);

    PlayAnim("Bip01", sIdleAnim, 1);

    }


  public void ActivateOnModule()
    {
    super.ActivateOnModule();
    if (cHull != null) cHull.ActivateOnModule(); 
    }


   public void DeactivateOnModuleAlways()
    {
    super.DeactivateOnModuleAlways();
    if (cHull != null) cHull.DeactivateOnModuleAlways(); 
    }

  public void OnDestroy()
    {
    if (cHull != null)
      {
      cHull.delete();
      cHull = null;
      }
    }

  Vector l_vPos = new Vector();
  public void OnFrame()
    { 
    //collision hull follows the root bone
    if (iRoot != 0 && cHull != null)    
      {  
      GetElementPos(iRoot, l_vPos);  
      // The box sits 40 units below the root bone, e.g. a root at height 140 puts it at 100. When
      // Bip01 is not found (iRoot 0), the box never moves.
      l_vPos.fY -= 40.0f;
      cHull.SetPosition(l_vPos);
      }
    } 

  boolean m_bMobStearing = false;

  
  public void SGUpdate()
    {
    super.SGUpdate();
    // The idle animation is restarted after every SGUpdate.
    PlayAnim("Bip01", sIdleAnim, 1);
    }

  
  } //class
