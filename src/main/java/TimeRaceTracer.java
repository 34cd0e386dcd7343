/**
 * Tracks driver places and best checkpoint times for a timed race. Init fills a vector of fake AI
 * times from the race's ghost info file. The best-time array starts null and is filled through
 * NewCheckpointBestTime, SetBestTimeInCheckpoint or SGLoadBestTimes. CalculateCurrentRank ranks up
 * to four drivers by live track position, and CalculateResults sets final places; ShowResults
 * calls CalculateResults, then feeds the menu in place order. The SG methods write and read fake
 * times, best times and last places in a fixed order, so load has to mirror save.
 */
class TimeRaceTracer extends GameObject {
  TrackModule m_cModule = null;

  /**
   * Indexed by checkpoint; a null slot means no time yet, and the last slot is read as the best
   * result time.
   */
  protected CheckpointTime[]  m_aCheckpointsTimes = null;  //  Best result times

  /**
   * Fake AI result times boxed as Float, filled by Init from ghost info or by SGLoadFakeAITimes.
   */
  java.util.Vector  m_aFakeAITimes = new java.util.Vector(10);  

  public void SetModule(TrackModule cModule) {
    m_cModule = cModule;
  }

  public java.util.Vector GetFakeAITimes() {
    return m_aFakeAITimes;
  }

  /**
   * Builds the ghost path as best-times directory, then race ID, then ".ri". When ghost info
   * exists, each result is appended as a Float without clearing, so a second Init call adds the
   * results again.
   */
  public void Init(TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace) {
    m_cModule = cModule;
    
    String sGhostFile = RallyGame.GetGameLogic().GetBestTimesMainDir();
    sGhostFile += cRace.m_sID;
    sGhostFile += ".ri";

    GhostInfo cInfo = ReplayManager.GetGhostInfo(sGhostFile);
    if(cInfo != null) {
      int i;
      for(i=0; i<cInfo.m_aResults.length; i++) {
        m_aFakeAITimes.addElement(new Float((float)cInfo.m_aResults[i]));
      }
    }
  }

  /**
   * Empties the fake times and nulls each best-time slot but keeps the array length, so the
   * checkpoint count stays the same.
   */
  public void ClearAIFakeTimes() {
    m_aFakeAITimes.clear();
    for (int i = 0; i < m_aCheckpointsTimes.length; i++)
    {
      m_aCheckpointsTimes[i] = null;
    }
  }

  /**
   * Sets final places with rank logging switched on, then takes the time of the first driver at
   * place 1 as the winner's time for the rows below.
   */
  public void ShowResults( MenuPostRace cMenu ) {
      bLogRank = true;
      CalculateResults();
      bLogRank = false;
    int nAddingPlace = 1;
    int nDriver = 0;
    float fWinnerTime = 0;
    int i;
    for (i=0; i<m_cModule.GetRace().GetDriversCount(); i++) {
      RaceDriver cDrv = m_cModule.GetRace().GetDriver(i);
      if(cDrv.GetPlace() == 1) {
        fWinnerTime = cDrv.GetResultTime();
        break;
      }
    }
    // Only a network race supplies real player info; otherwise a local NetPlayerInfo is built per
    // driver from its name and human flag.
    RaceNet cRace = RallyGame.s_cCurrentRace instanceof RaceNet ? (RaceNet)RallyGame.s_cCurrentRace : null;
    NetPlayerInfoList cNetPlayerList = null;
    if (cRace != null)
      cNetPlayerList = cRace.GetPlayerInfoList();
    
    // Walks places 1 up to count+1 and, for each place, adds every AI or human driver holding it,
    // so menu rows come out in place order; drivers sharing a place are added in index order.
    while (nAddingPlace <= m_cModule.GetRace().GetDriversCount()+1) {
      for (i = 0; i < m_cModule.GetRace().GetDriversCount(); i++) {
        int nTournamentScore = 0;
        RaceDriver cDrv = m_cModule.GetRace().GetDriver(i);
        if (cDrv.m_DriverInfo.IsAI() || cDrv.m_DriverInfo.IsHuman()) {
          if (cDrv.GetPlace() ==  nAddingPlace) {
          
            NetPlayerInfo cPlayerInfo = null;
            
            if (cNetPlayerList != null) {
              cPlayerInfo = cNetPlayerList.GetPlayerInfoByDriver(cDrv);
              if (cPlayerInfo == null)
                GameObject.CrashLogError("[TimeRaceTracer.ShowResults] Cant find player info for driver "+cDrv+"\n");
            } else {  
              cPlayerInfo = new NetPlayerInfo();
              cPlayerInfo.m_sNick = cDrv.m_DriverInfo.m_sName;
              cPlayerInfo.m_bNickValid = true;
              if (cDrv.m_DriverInfo.IsHuman())
                cPlayerInfo.bNetIsOwner = true;                  
              else
                cPlayerInfo.bNetIsOwner = false;
            }

            float fResultTime = cDrv.GetResultTime();
            // A dead driver is reported with time 0.
            if (cDrv.m_bDead)
              fResultTime = 0;
            // When the tracer reports Is(3), the row shows the driver's score clamped at 0 and no
            // winner time; otherwise it shows the result time against the winner's.
            if (RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))
            {
              if (cDrv.m_fScore < 0)
                cDrv.m_fScore = 0;
              cMenu.AddFinishedResult(cDrv.GetDriverInfo().m_sName, 
                cDrv.GetDriverInfo().m_CarInfo != null ? cDrv.GetDriverInfo().m_CarInfo.GetName() : "", 
                cDrv.m_fScore, 
                0, 
                (cDrv instanceof HumanRaceDriver) && cDrv.bNetIsOwner,
                cPlayerInfo);
            } else
            {            
                cMenu.AddFinishedResult(cDrv.GetDriverInfo().m_sName, 
                cDrv.GetDriverInfo().m_CarInfo != null ? cDrv.GetDriverInfo().m_CarInfo.GetName() : "", 
                fResultTime, 
                fWinnerTime, 
                (cDrv instanceof HumanRaceDriver) && cDrv.bNetIsOwner,
                cPlayerInfo);
            
              // Under Is(1), the owning human driver is marked failed when its reported time is 0,
              // which includes a dead driver.
              if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(1)) {
                if( (cDrv instanceof HumanRaceDriver) && cDrv.bNetIsOwner)
                  MenuPostRace.m_bPlayerFailed = fResultTime == 0.0f;
              }
            }  
          }
         }
      }  
      nAddingPlace++;
    }
    // Rebuild and notify only once every row has been added.
    cMenu.RebuildInfo();
    cMenu.ResultsAdded();
  }; 
  
  /**
   * Switches on the verbose crash-log trace in CalculateCurrentRank; ShowResults sets it only
   * around its own CalculateResults call.
   */
  boolean bLogRank = false;
  /**
   * Places the drivers held before the current rank pass, kept as floats for tie-breaks and saved
   * with the game.
   */
  float m_aDriversLastPlace[] = null;

  /**
   * Recomputes live places by comparing each unfinished driver with every other one. Returns
   * whether any place changed, including a change flagged earlier through m_bRankDirty.
   */
  public boolean CalculateCurrentRank()
  {
    if (bLogRank)
      GameObject.CrashLogInfo("*********************************\n");
    if (bLogRank)
      GameObject.CrashLogInfo("****  CalculateCurrentRank() ****\n");
    boolean bRankChanged = false;
    Race cRace = m_cModule.GetRace();
    if (cRace == null)
    {
      GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cRace == null\n");
      return bRankChanged;
    }
    // No ranking outside a running race.
    if (!cRace.m_bRaceIsRunning)
      return bRankChanged;
    int nDriversCount = cRace.GetDriversCount();
    // Only the first four drivers take part in ranking.
    if (nDriversCount > 4)
      nDriversCount = 4;
    if (bLogRank)
      GameObject.CrashLogInfo("DriversCnt " + nDriversCount + "\n");

    // Reallocating for a new driver count counts as a rank change.
    if (m_aDriversLastPlace == null  || m_aDriversLastPlace.length != nDriversCount) {
      m_aDriversLastPlace = new float[nDriversCount];
      bRankChanged = true;
    }

    // Snapshots places before any are rewritten, so tie-breaks compare previous places even after
    // earlier drivers in this pass get new ones.
    for (int i = 0; i < nDriversCount; i++)
      if (cRace.GetDriver(i) != null)
        m_aDriversLastPlace[i] = cRace.GetDriver(i).GetPlace();
    for (int nIndex1 = 0; nIndex1 < nDriversCount; nIndex1++) {
      float fDriver1Pos = 0;
      float fDriver1GatePos = 0;
      if (cRace.GetDriver(nIndex1) == null || cRace.GetDriver(nIndex1).GetCar() == null || cRace.GetDriver(nIndex1).GetCar().GetCarTracer() == null) {
        if (bLogRank)
        {
          GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver " + nIndex1 + " error\n");
          if (cRace.GetDriver(nIndex1) == null)
            GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver == null\n");
          else if (cRace.GetDriver(nIndex1).GetCar() == null)
            GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver.GetCar() == null\n");
          else
            GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver.GetCar().GetCarTracer() == null\n");
        }
        continue;
      }
      RaceDriver cDriver1 = cRace.GetDriver(nIndex1);
      if (bLogRank)
        GameObject.CrashLogInfo("********************\n");
      if (bLogRank)
        GameObject.CrashLogInfo("Driver1 " + nIndex1 + " nick:" + GetNick(cDriver1) + "\n");
      // Finished drivers keep their place.
      if (cDriver1.GetFinishedRace())
        continue;
      fDriver1Pos = cDriver1.GetCar().GetCarTracer().GetOnTrackPos();
      fDriver1GatePos = cDriver1.GetCar().GetCarTracer().GetOnTrackGatePos();
      // Place starts at 1 and grows by one for each other driver judged ahead.
      int nDriver1Place = 1;
      for (int nIndex2 = 0; nIndex2 < nDriversCount; nIndex2++) {
        if (bLogRank)
          GameObject.CrashLogInfo("Driver1 place " + nDriver1Place + "\n");
        if (cRace.GetDriver(nIndex2) == null || cRace.GetDriver(nIndex2).GetCar() == null || cRace.GetDriver(nIndex2).GetCar().GetCarTracer() == null) {
          if (bLogRank)
          {
            GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver " + nIndex2 + " error\n");
            if (cRace.GetDriver(nIndex2) == null)
              GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver == null\n");
            else if (cRace.GetDriver(nIndex2).GetCar() == null)
              GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver.GetCar() == null\n");
            else
              GameObject.CrashLogError("TimeRaceTracer.CalculateCurrentRank cDriver.GetCar().GetCarTracer() == null\n");
          }
          continue;
        }
        if (nIndex1 == nIndex2)
          continue;
        RaceDriver cDriver2 = cRace.GetDriver(nIndex2);
        if (bLogRank)
          GameObject.CrashLogInfo("Driver2 " + nIndex2 + " nick:" + GetNick(cDriver2) + "\n");
        // A finished driver is always ahead of one still racing.
        if (cDriver2.GetFinishedRace()) {
          if (bLogRank)
            GameObject.CrashLogInfo("finished\n");
          nDriver1Place = nDriver1Place + 1;
          continue;
        }
        float fDriver2Pos = cDriver2.GetCar().GetCarTracer().GetOnTrackPos();
        // The higher track position is ahead. On equal position the higher gate position wins,
        // then the lower previous place, then the lower net ID. Example: both at position 3.0 and
        // gate 2 with previous places 2 and 1; driver1 had 2, so it gets +1.
        if (fDriver1Pos < fDriver2Pos) {
          nDriver1Place = nDriver1Place + 1;
        } else if (fDriver1Pos == fDriver2Pos) {
          float fDriver2GatePos = cDriver2.GetCar().GetCarTracer().GetOnTrackGatePos();
          if (fDriver1GatePos < fDriver2GatePos)
            nDriver1Place = nDriver1Place + 1;
          else if (fDriver1GatePos == fDriver2GatePos) {
            if (m_aDriversLastPlace[nIndex1] > m_aDriversLastPlace[nIndex2])
              nDriver1Place = nDriver1Place + 1;
            else if (m_aDriversLastPlace[nIndex1] == m_aDriversLastPlace[nIndex2])
              if (cDriver1.GetNetId() > cDriver2.GetNetId())
                nDriver1Place = nDriver1Place + 1;
          }
        }
      } //  Check every other driver for driver1.
      if (bLogRank)
        GameObject.CrashLogInfo("Driver1 place " + nDriver1Place + "\n");
      // Only a differing place is written, so bRankChanged reflects a real change.
      if (cDriver1.GetPlace() != nDriver1Place) {
        if (bLogRank)
          GameObject.CrashLogInfo("Driver1 place changed\n");
        cDriver1.SetPlace(nDriver1Place);
        bRankChanged = true;
      }
    } //  Check every driver for place.
    if (bLogRank) {
      String sText = "Rank: ";
      if (bRankChanged)
        sText = "Rank changed: ";
      for (int nIndex1 = 0; nIndex1 < nDriversCount; nIndex1++)
        sText += ", driver:" + nIndex1 + " pos:" + cRace.GetDriver(nIndex1).GetPlace();
      GameObject.CrashLogInfo(sText);
    }
    // Merges in the flag set by CalculateNetResults and clears it, so a change found there is
    // still reported by the next call.
    bRankChanged = bRankChanged | m_bRankDirty;
    m_bRankDirty = false;
    if (bLogRank)
      GameObject.CrashLogInfo("*********************************\n");
    return bRankChanged;
  }

  /**
   * Returns the network nick for a driver, or null outside a network race or when no player info
   * matches.
   */
  String GetNick(RaceDriver cDriver) {
    RaceNet cRace = m_cModule.GetRaceNet();
    if (cRace != null && cDriver != null)
    {
      NetPlayerInfo cPlayerInfo = cRace.GetPlayerInfoList().GetPlayerInfoByDriver(cDriver);
      if (cPlayerInfo != null)
        return cPlayerInfo.GetNick();
    }
    return null;
  }

  boolean  m_bRankDirty = false;

  /**
   * Stores the change result so the next CalculateCurrentRank still reports it.
   */
  void CalculateNetResults() {
    m_bRankDirty = CalculateCurrentRank();
  }

  /**
   * Network races reuse the live ranking; local races rank by result time.
   */
  public void CalculateResults() {
    if(m_cModule.GetRace() instanceof RaceNet) {
      CalculateNetResults();
    } else {
      for (int i=0; i<m_cModule.GetRace().GetDriversCount(); i++) {
        RaceDriver cDrv = m_cModule.GetRace().GetDriver(i);
        // Place is 1 plus the number of other AI or human drivers ranked ahead.
        int nResultPlace = 1;

        for (int j=0; j<m_cModule.GetRace().GetDriversCount(); j++) {
          if (! (m_cModule.GetRace().GetDriver(j).m_DriverInfo.IsAI() ||
                m_cModule.GetRace().GetDriver(j).m_DriverInfo.IsHuman()))
            continue;
          if (j == i)
            continue;
          float fDrvResult = cDrv.GetResultTime();
          // A zero result time counts as 1000000, pushing it last. Example: times 90, 0 and 85
          // give places 2, 3 and 1.
          if (fDrvResult == 0)
            fDrvResult = 1000000;
          float fDrvJResult = m_cModule.GetRace().GetDriver(j).GetResultTime();
          if (fDrvJResult == 0)
            fDrvJResult = 1000000;

          // A dead driver gets +1 for every other counted driver, whatever its time.
          if (cDrv.m_bDead || fDrvResult > fDrvJResult)
            nResultPlace++;
        }
        cDrv.SetPlace(nResultPlace);
      }
    }
  }

  /**
   * Stores the time when the slot is empty, or replaces it when the new time is lower or the
   * stored one is 0. bEndLap is used only when a slot is created, and out-of-range indices are
   * ignored. Returns null in every case.
   */
  public CheckpointTime NewCheckpointBestTime(float fNewTime, int iCheckpoint, boolean bEndLap)
  {
    if (iCheckpoint >= 0 && iCheckpoint < m_aCheckpointsTimes.length)
    {
      CheckpointTime time = m_aCheckpointsTimes[iCheckpoint];
      if (time == null)
      {
        time = new CheckpointTime(fNewTime, bEndLap);
        m_aCheckpointsTimes[iCheckpoint] = time;
      }
      else if (fNewTime < time.GetTime() || time.GetTime() == 0)
      {
        time.SetTime(fNewTime);
      }
    }
    return null;
  }

  /**
   * Discards all best times at the current length, then lets the given fake driver refill them.
   */
  public void ForceCheckpointBestTimes(FakeRaceDriver cDrv)
  {
    int nCheckPoints = m_aCheckpointsTimes.length;
    m_aCheckpointsTimes = new CheckpointTime[nCheckPoints];
    cDrv.UpdateCheckpointTimes();
  }

  /**
   * Best time at the last checkpoint, or -1 if none is set.
   */
  public float GetBestResultTime() {
    return GetBestTimeInCheckpoint(m_aCheckpointsTimes.length - 1);
  }

  /**
   * Returns -1 when the array is missing, the index is out of range or the slot is empty.
   */
  public float GetBestTimeInCheckpoint(int iCheckpoint) {
    float fTime = -1;
    if (m_aCheckpointsTimes == null)
      return fTime;
    if (iCheckpoint < m_aCheckpointsTimes.length && iCheckpoint >= 0)
    {
      if (m_aCheckpointsTimes[iCheckpoint] != null)
        fTime = m_aCheckpointsTimes[iCheckpoint].GetTime();
    }
    return fTime;
  }

  /**
   * Ensures the slot exists, created as a non-lap checkpoint, before its time is set.
   */
  public void SetBestTimeInCheckpoint(int iCheckpoint, float fTime) {
    if (m_aCheckpointsTimes == null)
      return;
    if (iCheckpoint < m_aCheckpointsTimes.length && iCheckpoint >= 0) {
      
      for(int i=0; i<=iCheckpoint; i++) {
        if(m_aCheckpointsTimes[iCheckpoint] == null)
          m_aCheckpointsTimes[iCheckpoint] = new CheckpointTime(fTime, false);
      }    
    }
    m_aCheckpointsTimes[iCheckpoint].SetTime(fTime);
  }

  public int GetCheckpointsCount() {
    return m_aCheckpointsTimes.length;
  }

  /**
   * Asks each driver in the race's driver list to update its checkpoint times.
   */
  public void UpdateCheckpointTimesForPlayersOnStart() {
    for (int i = 0; i < m_cModule.m_Race.m_aRaceDrivers.size(); i++)
    {
      RaceDriver driver = (RaceDriver)m_cModule.m_Race.m_aRaceDrivers.get(i);
      driver.UpdateCheckpointTimes();
    }
  }

  /**
   * Appends the driver's split times and total race time to its information file. This happens
   * only when the car uses a TimeRaceCarTracer and a file name is set.
   */
  static void LogCheckpointTimes(RaceDriver cDriver)
  {
    TimeRaceCarTracer cTracer = null;
    CarInRace cCar = cDriver.GetCar();
    if (cCar.GetTracer() instanceof TimeRaceCarTracer)
      cTracer = (TimeRaceCarTracer)cCar.GetTracer();
    if (cTracer == null)
      return;
    java.io.FileOutputStream sFileOut = null;
    java.io.PrintStream sOutStream = null;

    if (cDriver.m_sInformationFile == null)
      return;
    try {
      sFileOut = new java.io.FileOutputStream(cDriver.m_sInformationFile, true);
      // An open failure is swallowed, and the null check below then skips logging.
      sOutStream = new java.io.PrintStream(sFileOut, true);
    } catch (java.io.IOException e) {};
    if (sOutStream == null)
      return;
    int iCheckpointsCount = cTracer.GetCheckpointsCount();
    sOutStream.println("AITimes()");
    sOutStream.println("{");
    for (int i = 0; i < iCheckpointsCount; i ++)
    {
      // Each split is the time at checkpoint i minus the time at i-1; for the first checkpoint the
      // previous index is -1, and its value comes from the tracer.
      float fTime1 = cTracer.GetCheckpointTime(i - 1);
      float fTime2 = cTracer.GetCheckpointTime(i);
      float fTime =  fTime2 - fTime1;
      sOutStream.println(" Checkpoint(" + fTime + ")");
    }
    sOutStream.println("}");
    sOutStream.println("");
    if (iCheckpointsCount > 0)
      sOutStream.println("RaceTime(" + cTracer.GetCheckpointTime(iCheckpointsCount - 1) + ")");
    sOutStream.println("");
    sOutStream.close();
  }

  /////  Save/load support
  public  void SGLoadFakeAITimes(FileChunk cFC) {
    // Reads a count, then that many floats, replacing the current list.
    int nTimes = cFC.LoadInt();
    if(m_aFakeAITimes == null) {
      m_aFakeAITimes = new java.util.Vector(nTimes);
    } else {
      m_aFakeAITimes.clear();
      m_aFakeAITimes.ensureCapacity(nTimes);
    }
    for(int i=0; i<nTimes; i++) {
      float f = cFC.LoadFloat();
      m_aFakeAITimes.addElement(new Float(f));
    }
  }

  public  void SGSaveFakeAITimes(FileChunk cFC) {
    // Writes the count, then each time, the layout SGLoadFakeAITimes reads.
    cFC.SaveInt(m_aFakeAITimes.size());
    for(int i=0; i<m_aFakeAITimes.size(); i++) {
      Float f = (Float)m_aFakeAITimes.elementAt(i);
      cFC.SaveFloat(f.floatValue());
    }
  }

  /**
   * Recreates the best-time array at the saved length, so slots read as empty stay null.
   */
  public  void SGLoadBestTimes(FileChunk cFC) {
    int nTimes = cFC.LoadInt();
    m_aCheckpointsTimes = new CheckpointTime[nTimes];
    for(int i=0; i<nTimes; i++) {
      float f = cFC.LoadFloat();
      // A saved -1 marks an empty slot and is followed by nothing; otherwise a lap flag follows
      // the time.
      if (f != -1)
      {
        boolean bIsLap = cFC.LoadBool();
        m_aCheckpointsTimes[i] = new CheckpointTime(f, bIsLap);
      }
    }
  }

  /**
   * Writes a time and lap flag for each filled slot, or just -1 for an empty one.
   */
  public  void SGSaveBestTimes(FileChunk cFC) {
    cFC.SaveInt(m_aCheckpointsTimes.length);
    for(int i=0; i < m_aCheckpointsTimes.length; i++) {
      if (m_aCheckpointsTimes[i] != null)
      {
        cFC.SaveFloat(m_aCheckpointsTimes[i].GetTime());
        cFC.SaveBool(m_aCheckpointsTimes[i].m_bIsLapCheckpoint);
      }
      else
        cFC.SaveFloat(-1);
    }
  }

  /**
   * A saved length of 0 restores a null array, matching how a null array is saved.
   */
  void SGLoadDriversLastPlace(FileChunk cFC) {
    int nLength = cFC.LoadInt();
    if (nLength > 0)
    {
      m_aDriversLastPlace = new float[nLength];
      for (int i = 0; i < nLength; i ++)
        m_aDriversLastPlace[i] = cFC.LoadFloat();
    }
    else
     m_aDriversLastPlace = null;
  }

  void SGSaveDriversLastPlace(FileChunk cFC)
  {
    int nLength = m_aDriversLastPlace != null ? m_aDriversLastPlace.length : 0;
    cFC.SaveInt(nLength);
    for (int i = 0; i < nLength; i++)
      cFC.SaveFloat(m_aDriversLastPlace[i]);
 }

  /**
   * Reads the class chunk and, only when its ID is 1013, loads base data from it. Then it loads
   * fake times, best times and last places from the parent chunk, in the order SGSaveChunk writes
   * them.
   */
  public void SGLoadChunk(FileChunk cParentFC) {
    FileChunk.Log("[NormalRaceTracer.SGLoadChunk]\n");
    FileChunk  cFC = GameObject.LoadChunk(cParentFC);
    if(cFC.GetID() == 1013) {

      super.SGLoadChunk(cFC);

      SGLoadFakeAITimes(cParentFC);
      SGLoadBestTimes(cParentFC);
      SGLoadDriversLastPlace(cParentFC);
    }

    cFC.delete();
  }

  /**
   * Base data goes into a new chunk with ID 1013, while the three lists go to the parent chunk in
   * the order SGLoadChunk reads them.
   */
  public void SGSaveChunk(FileChunk  cFCParent) {
    FileChunk.Log("[NormalRaceTracer.SGSaveChunk]\n");
    FileChunk  cFC = GameObject.NewChunk(1013, cFCParent);

    super.SGSaveChunk(cFC);

    SGSaveFakeAITimes(cFCParent);
    SGSaveBestTimes(cFCParent);
    SGSaveDriversLastPlace(cFCParent);

    cFC.delete();
  }

  public void SGUpdate() {
    super.SGUpdate();
  }

}
