/**
 * Race driver with no human input: it builds its car through the parent's AI-car path and attaches
 * an AICarController, and when this instance is the network owner it creates an in-game HUD and
 * hands it to the car's tracer. Save-game data is the parent's data wrapped in chunk 1006, and
 * SGUpdate re-links the HUD to the tracer before the parent update runs. DisableSaveGame clears
 * the save flag on the driver, its car, the car's tracer, meshes and children.
 */
public class AIRaceDriver extends RaceDriver implements IHUDOwner
{
  /**
   * Static, so it applies to every AI driver; when true, OnCreate sets the info font and OnFrame
   * prints the distance from start each frame.
   */
  static boolean m_bShowDistanceFromStart = false;

  public void OnCreate()
  {
    super.OnCreate();
    if (m_bShowDistanceFromStart)
    {
      Tools.ShowInfoSetFont("MenuBig");
    }
    bAIObject = true;
  }

  public void OnDestroy()
  {
    super.OnDestroy();
    // The HUD is created only for the network owner in InitDriver, so it may be null here.
    if (m_cHUD != null)
    {
      m_cHUD.Remove();
      m_cHUD.delete();
      m_cHUD = null;
    }
  }

  public CarInRace CreateCar(DriverInfo cDrvInfo)
  {
    // create car
    CarInRace cCar = super.CreateAICar( cDrvInfo );

    return cCar;
  }

  public void AddDriverToRace()
  {
    m_Race.AddDriver(this);
  }

  public void CreateController()
  {
    int nControllersSet = 0;

    AICarController carController = (AICarController)CreateObjectNoInit("AICarController");
    carController.SetControllerNo(nControllersSet);
    carController.SetCar(m_Car);
    // Controller number and car are set before InitObject, because the object was created without
    // initialisation.
    carController.InitObject();

    m_Controller = carController;
  }  

  void InitDriver(DriverInfo cDriverInfo)
  {
    super.InitDriver(cDriverInfo);

    if (bNetIsOwner)
    {
      //Create HUD
      CreateHud(m_Race.GetTrackModule(), false);
      m_cHUD.SetNumberOfLaps(m_Race.GetRaceInfo().GetLapsCount());
      m_cHUD.SetLap(1);

      //Set HUD data
      m_Car.m_CarTracer.SetHUD( m_cHUD );

      // In a networked race the HUDs are unhidden here only if the track module already has them
      // activated.
      if (m_Race instanceof RaceNet && m_Race.GetTrackModule().m_bHUDsActivated)
      {
        m_Race.GetTrackModule().UnhideAllHUDs();
      }
    }
  }

  void CreateHud(TrackModule cModule, boolean bSpectator)
  {
    // create HUD
    m_cHUD = (HUD)CreateObject("HUD");
    m_cHUD.InitInGame( cModule, this, bSpectator );
  }

  public boolean HasCamera()
  {
    return true;
  }

  void Restart()
  {
    // invoke parent
    super.Restart();

    // The driver mesh is built and shown only when driving live, not while a replay is playing.
    if (!GetCar().IsPlayingReplay())
    {
      GetCar().CreateAndAttachDriverMesh();
      GetCar().m_cDriverMesh.EnableRendering(true);
    }
  }

  public void OnFrame()
  {
    // invoke parent
    super.OnFrame();

    if ( (m_Car != null) && (m_bShowDistanceFromStart) )
    {
      int nDist = (int)GetCar().GetCarTracer().GetDistanceFromStart();
      // The distance is shown with two decimals by dividing by 100: 1234 prints as 12.34m, and
      // 1205 gives a remainder of 5, which is padded with a zero to 12.05m.
      String sDist = new StringBuffer().append(nDist/100).append(".").append((nDist-100*(nDist/100)) < 10 ? "0" : "").append(nDist-100*(nDist/100)).append("m").toString();
      Tools.ShowInfoBottom(sDist, GetModule());
    }
  }

  public void SGLoadChunk(FileChunk cParentFC)
  {
    GameObject.CrashLogInfo("[AIRaceDriver.SGLoadChunk] start\n");
    
    FileChunk cFC = GameObject.LoadChunk(cParentFC);
    // Only a chunk with ID 1006, matching what SGSaveChunk writes, is passed to the parent; a
    // chunk with any other ID is skipped but still freed.
    if(cFC.GetID() == 1006)
    {
      // invoke parent method
      super.SGLoadChunk(cFC);
    }    
    cFC.delete();
    
    GameObject.CrashLogInfo("[GhostRaceDriver.SGLoadChunk] end\n");
  }

  public void SGSaveChunk(FileChunk cFCParent)
  {
    GameObject.CrashLogInfo("[AIRaceDriver.SGSaveChunk] start\n");
    
    FileChunk cFC = GameObject.NewChunk(1006, cFCParent);
    
    // invoke parent method
    super.SGSaveChunk(cFC);
    
    cFC.delete();
    
    GameObject.CrashLogInfo("[GhostRaceDriver.SGSaveChunk] end\n");
  }

  public void SGUpdate()
  {
    // The tracer is pointed at this driver's HUD again before the parent update; the HUD is null
    // unless CreateHud ran.
    m_Car.m_CarTracer.SetHUD(m_cHUD);
    super.SGUpdate();
  }

  void DriverDead()
  {

  }

  public void DisableSaveGame()
  {
    bSG = false;
    m_Car.bSG = false;
    m_Car.m_CarTracer.DisableSaveGame();
    
    for (int i=0; i<m_Car.m_aCarMeshes.size(); ++i)
    {
      MeshObject cMesh = (MeshObject)m_Car.m_aCarMeshes.get(i);
      cMesh.bSG = false;
    }

    // Children are cleared too, so nothing attached to the car is written to a save.
    ControlObject[] aChildren = m_Car.GetChildren();

    for (int j=0; j<aChildren.length; ++j)
    {
      aChildren[j].bSG = false;
    }
  }
}
