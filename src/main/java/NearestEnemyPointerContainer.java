/**
 * Manages up to four 3D arrow meshes that point at nearby opponents and are placed relative to the
 * camera. Init creates the arrows and a per-camera-state table of offsets, and repeated calls keep
 * what already exists. Show sets a visibility flag that SetObjectPosition checks before fading and
 * placing one arrow per call. HidePointer hides a single arrow. Destroy deletes the meshes and
 * nulls both arrays, so Init can build them again. The two static scratch vectors are shared by
 * every instance.
 */
class NearestEnemyPointerContainer
  {	
  // konstanty
  static int  _MAX_ENEMIES         = 4;

  static float _MIN_DISTANCE_TO_SHOW = 50.0f;

  static float _MIN_DISTANCE       = 1000;
  static float _MAX_DISTANCE       = 4000;


  // nastavovacie zalezitosti
  PointerCamParam[]         m_aPointersCamParams    = null;
  NearestEnemyPointer[]     m_NearestEnemyPointers  = null;

 private static final Vector sm_vrTemp = new Vector();
  private static final Vector sm_vrPos  = new Vector();
  boolean                   m_bVisible              = false;

  void Init(Module module)
    {
    if (m_NearestEnemyPointers==null)
      {
      m_NearestEnemyPointers  = new NearestEnemyPointer[_MAX_ENEMIES];
      for (int i=0; i<m_NearestEnemyPointers.length; i++) {
        m_NearestEnemyPointers[i] = new NearestEnemyPointer("data\\interface\\ArrowOpponent.3da", module, "PointerMesh"+i);
		}		    
		}    
	  if (m_aPointersCamParams==null)
	    {
      // Every camera state starts at (23, -8.1, -14). States 1, 4, 5 and 6 then get their own
      // values, so the camera state table needs at least seven entries.
      m_aPointersCamParams    = new PointerCamParam[CarCamera.sm_aCameraStates.length];
  	  for (int i=0; i<m_aPointersCamParams.length; i++) {m_aPointersCamParams[i]=new PointerCamParam(23.0f,-8.1f,-14.0f);}

      // nast nastaveni ---------------------------
      m_aPointersCamParams[1].Set(23.0f,-8.6f,-16.0f); 
      m_aPointersCamParams[4].Set(23.0f,-8.3f,-14.0f); 
      m_aPointersCamParams[5].Set(23.0f,-8.2f,-17.5f); 
      m_aPointersCamParams[6].Set(23.0f,-7.2f,-12.0f); 
      // -------------------------------------------
      } 
    }

  void Show(boolean bShow)
    {
    // Without arrows, visibility is forced off, so SetObjectPosition returns at once.
    if (m_NearestEnemyPointers==null) { m_bVisible = false; return; }
    m_bVisible = bShow;
    }

  boolean AreVisible()
    {
    return m_bVisible;
    }

  void Destroy()
    {
    if (m_NearestEnemyPointers!=null)
      {
  	  for (int i=0; i<m_NearestEnemyPointers.length; i++)
        {
        m_NearestEnemyPointers[i].m_Object.delete();
        m_NearestEnemyPointers[i].m_Object = null;
        m_NearestEnemyPointers[i] = null;
        } 
      m_NearestEnemyPointers=null;
      }            
    if (m_aPointersCamParams!=null) 
      { 
      for (int i=0; i<m_aPointersCamParams.length; i++) {m_aPointersCamParams[i]=null;} 
      m_aPointersCamParams=null; 
      } 
    }

  void HidePointer(int iPointerNum)
    {      
    if (m_NearestEnemyPointers==null) return;
    if (iPointerNum<0 || iPointerNum>=m_NearestEnemyPointers.length) return;
    NearestEnemyPointer ptr = m_NearestEnemyPointers[iPointerNum];
    ptr.Show(false);
    }


  void SetObjectPosition(
    int     iPointerNum,
    int     nCurrentCamState,
    Vector  vCameraPos,
    Vector  vCameraLeft,
    Vector  vCameraFwd,
    float   fOnScreenPos,
    float   fDist,
    Vector  vDir)
    {    
    if (!AreVisible()) return;
    if (m_NearestEnemyPointers==null) return;
    if (iPointerNum<0 || iPointerNum>=m_NearestEnemyPointers.length) return;

    // The clamp keeps the sideways offset within plus or minus m_fMostXDev.
    if (fOnScreenPos> 1.0f) fOnScreenPos= 1.0f;
    if (fOnScreenPos<-1.0f) fOnScreenPos=-1.0f;

    NearestEnemyPointer ptr = m_NearestEnemyPointers[iPointerNum];
    ptr.Show(true);


    // nastavime alfu ----------------------------------------------------------------
    //
    float fAlpha = (fDist-_MIN_DISTANCE)/(_MAX_DISTANCE-_MIN_DISTANCE); 
    if (fAlpha > 1.0f) fAlpha = 1.0f;
    if (fAlpha < 0.0f) fAlpha = 0.0f;

    // Opponents closer than 50 get SetAlpha(0), the same as the farthest ones.
    if (fDist<_MIN_DISTANCE_TO_SHOW) fAlpha = 1.0f;

    ptr.SetAlpha(1.0f-fAlpha);
    //
    // ----------------------------------------------------------------------

    
    sm_vrTemp.Set(vCameraLeft);
    // The position is built from camera axes. The left vector is scaled by fOnScreenPos times
    // m_fMostXDev, forward by m_fZDev, and the normalized cross of forward and left by m_fYDev.
    // The camera position is added last.
    sm_vrTemp.Mul(fOnScreenPos*m_aPointersCamParams[nCurrentCamState].m_fMostXDev);
    sm_vrPos.Set(sm_vrTemp);

    sm_vrTemp.Set(vCameraFwd);
    sm_vrTemp.Mul(m_aPointersCamParams[nCurrentCamState].m_fZDev);
    sm_vrPos.Add(sm_vrTemp);

    sm_vrTemp.GetCross(vCameraFwd,vCameraLeft); sm_vrTemp.Normalize(); sm_vrTemp.Mul(m_aPointersCamParams[nCurrentCamState].m_fYDev);
    sm_vrPos.Add(sm_vrTemp);           

    sm_vrPos.Add(vCameraPos);
    // Each pointer index adds 0.3 of height, so pointer 3 sits 0.9 above pointer 0.
    sm_vrPos.fY += iPointerNum*0.3f;
    ptr.FromUpForwardPos(Vector.Up, vDir, sm_vrPos);
    }

  }
