import java.io.File;
import java.util.Arrays;

/**
 * Records, stores and plays back the replays of a race, and writes and reads ghost files.
 *
 * Every car records its inputs and body states into two streamers (CarReplayable): the replay
 * stream at every physics step and the sparser ghost stream. Recording starts when the race is
 * started from the pre-race menu (OnRaceStarted). The start state of the race (the save game
 * chunks of the module, of every object of it that takes part in save games, of the drivers and
 * of the race clock) is written when the race module is activated (SaveStartState); restarting
 * the race and playing the replay both load it back before the cars record again or play their
 * replay streams.
 *
 * A replay file (_REPLAY_DIR + name + _XR_REPLAY_EXT) holds the game mode and race, a ReplayInfo,
 * and per car its driver, car setup and replay stream; LoadAndExecuteReplay loads the race again
 * with those drivers and cars and plays the streams. A ghost file (_INPUT_EXT) holds one car: the
 * driver, the checkpoint times, the car setup and a stream the car is driven by.
 */
public class ReplayManager
{
	static final String	_REPLAY_DIR			= "Replays/";
	static final String	_XR_REPLAY_EXT		= ".rpl";
	static final String	_INPUT_EXT			= ".gst";

	static final String	_START_STATE_FILE	= _REPLAY_DIR + "RaceStart.tmp";

	static final int	_REPLAY_VERSION		= 1;
	static final int	_GHOST_VERSION		= 1;

	// chunks of the replay, ghost and start state files
	static final int	_CHK_HEADER			= 1;
	static final int	_CHK_INFO			= 2;
	static final int	_CHK_DRIVER			= 3;
	static final int	_CHK_CAR			= 4;
	static final int	_CHK_STREAM			= 5;
	static final int	_CHK_OBJECT			= 6;
	static final int	_CHK_GHOST_HEADER	= 7;

	TrackModule			m_cModule				= null;
	ReplayCameraManager	m_cReplayCameraManager	= null;

	/**
	 * Set once the race was restarted: the start state saved at the first start stays, and the
	 * recording is started again by RestartRaceLoadOnly instead of OnRaceStarted.
	 */
	boolean				m_bRaceRestarted		= false;

	/**
	 * The objects whose chunks the start state file holds, in the order they were written.
	 */
	java.util.Vector	m_aStartStateObjects	= new java.util.Vector();
	boolean				m_bStartStateSaved		= false;

	boolean				m_bPlaying				= false;

	/**
	 * The cars still playing their replay stream.
	 */
	java.util.Vector	m_aPlayingCars			= new java.util.Vector();

	/**
	 * The replay file whose race LoadAndExecuteReplay is loading; the track module created for it
	 * is a replay-only module.
	 */
	static String		ms_sReplayToExecute		= null;

	ReplayManager(TrackModule cModule)
	{
		m_cModule = cModule;
		m_cReplayCameraManager = new ReplayCameraManager(cModule);

		if (ms_sReplayToExecute != null)
		{
			cModule.m_bModuleForReplayOnly = true;
			cModule.m_sLoadedReplayFileName = ms_sReplayToExecute;
		}
	}

	boolean IsPlaying()
	{
		return m_bPlaying;
	}

	//////////////////////////////////////////////////////////////////////
	// Recording
	//////////////////////////////////////////////////////////////////////

	/**
	 * The race was started from the pre-race menu for the first time.
	 */
	void OnRaceStarted()
	{
		StartRecording();
	}

	void StartRecording()
	{
		m_bPlaying = false;
		m_aPlayingCars.removeAllElements();

		Race cRace = m_cModule.GetRace();
		if (cRace == null)
			return;

		for (int i = 0; i < cRace.GetDriversCount(); i++)
		{
			CarInRace cCar = cRace.GetDriver(i).GetCar();
			if (cCar == null)
				continue;
			cCar.SetReplayManager(this);
			cCar.PrepareToReplayRecording();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Start state
	//////////////////////////////////////////////////////////////////////

	/**
	 * Writes the start state: the chunks of the module, of every object of the module taking part
	 * in save games, of the drivers with a car, and of the race clock.
	 */
	void SaveStartState()
	{
		m_bStartStateSaved = false;
		m_aStartStateObjects.removeAllElements();
		m_aStartStateObjects.addElement(m_cModule);

		GameObject[] aObjects = GameObject.GetObjectsFromClassModule("GameObject", m_cModule);
		if (aObjects != null)
		{
			for (int i = 0; i < aObjects.length; i++)
			{
				if (aObjects[i] != null && aObjects[i] != m_cModule && aObjects[i].bSG)
					m_aStartStateObjects.addElement(aObjects[i]);
			}
		}

		// The drivers of the cars as well: their health and whether they are dead belong to the
		// start state.
		Race cRace = m_cModule.GetRace();
		for (int i = 0; cRace != null && i < cRace.GetDriversCount(); i++)
		{
			RaceDriver cDriver = cRace.GetDriver(i);
			if (cDriver.GetCar() != null && !m_aStartStateObjects.contains(cDriver))
				m_aStartStateObjects.addElement(cDriver);
		}

		FileChunk cRoot = GameObject.NewFile(_START_STATE_FILE);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager.SaveStartState] Can't create " + _START_STATE_FILE + "\n");
			return;
		}

		for (int i = 0; i < m_aStartStateObjects.size(); i++)
		{
			FileChunk cFC = GameObject.NewChunk(_CHK_OBJECT, cRoot);
			((GameObject)m_aStartStateObjects.elementAt(i)).SGSaveChunk(cFC);
			cFC.delete();
		}

		RaceTimer cTimer = GetRaceTimer();
		FileChunk cFC = GameObject.NewChunk(_CHK_OBJECT, cRoot);
		if (cTimer != null)
			cTimer.SGSaveChunk(cFC);
		cFC.delete();

		cRoot.delete();
		m_bStartStateSaved = true;
	}

	/**
	 * Loads the start state into the objects it was saved from, then lets every one of them
	 * rebuild what the chunks do not hold. False when no start state was saved.
	 */
	boolean LoadStartState()
	{
		if (!m_bStartStateSaved)
			return false;

		FileChunk cRoot = GameObject.OpenFile(_START_STATE_FILE);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager.LoadStartState] Can't open " + _START_STATE_FILE + "\n");
			return false;
		}

		// Objects deleted since the start state was saved are skipped.
		java.util.HashSet aLive = new java.util.HashSet();
		aLive.add(m_cModule);
		GameObject[] aObjects = GameObject.GetObjectsFromClassModule("GameObject", m_cModule);
		for (int i = 0; aObjects != null && i < aObjects.length; i++)
			aLive.add(aObjects[i]);

		java.util.Vector aLoaded = new java.util.Vector();
		for (int i = 0; i < m_aStartStateObjects.size(); i++)
		{
			FileChunk cFC = GameObject.LoadChunk(cRoot);
			if (cFC == null)
				break;
			GameObject cObject = (GameObject)m_aStartStateObjects.elementAt(i);
			if (aLive.contains(cObject))
			{
				cObject.SGLoadChunk(cFC);
				aLoaded.addElement(cObject);
			}
			cFC.delete();
		}

		FileChunk cFC = GameObject.LoadChunk(cRoot);
		if (cFC != null)
		{
			RaceTimer cTimer = GetRaceTimer();
			if (cTimer != null)
				cTimer.SGLoadChunk(cFC);
			cFC.delete();
		}
		cRoot.delete();

		// The race's chunk still names the drivers deleted since (best-time drivers, by Clear times
		// or by the last load's Race.SGUpdate); they are gone, so its list keeps only the living.
		Race cRace = m_cModule.GetRace();
		if (cRace != null)
			cRace.m_aRaceDrivers.retainAll(aLive);

		for (int i = 0; i < aLoaded.size(); i++)
			((GameObject)aLoaded.elementAt(i)).SGUpdate();

		// The chunks do not hold the engine, gearbox and wheels: the cars start in neutral with
		// still wheels and a locked gearbox, as at the first start.
		for (int i = 0; cRace != null && i < cRace.GetDriversCount(); i++)
		{
			CarInRace cCar = cRace.GetDriver(i).GetCar();
			if (cCar == null)
				continue;
			cCar.ResetCarParameters();
			cCar.m_Gearbox.SetCanChangeGear(false);
		}

		RaceTimer cTimer = GetRaceTimer();
		if (cTimer != null)
			cTimer.SGUpdate();

		return true;
	}

	RaceTimer GetRaceTimer()
	{
		if (m_cModule.GetRace() == null)
			return null;
		return m_cModule.GetRace().m_RaceTimer;
	}

	/**
	 * Puts the race back to its start state for a restart; the cars record anew.
	 */
	void RestartRaceLoadOnly()
	{
		m_bPlaying = false;
		m_aPlayingCars.removeAllElements();

		LoadStartState();
		m_bRaceRestarted = true;

		StartRecording();
	}

	//////////////////////////////////////////////////////////////////////
	// Playing
	//////////////////////////////////////////////////////////////////////

	/**
	 * Plays the replay from its start: the cars still recording (drivers who had not finished when
	 * the replay was chosen) end their recording as when the last driver finishes, so the
	 * player's ghost and high score are saved then; the race goes back to its start state
	 * (a module loaded only for a replay has none; its cars are placed by their streams) and every
	 * car plays its replay stream.
	 */
	void StartPlaying()
	{
		Race cRace = m_cModule.GetRace();
		for (int i = 0; cRace != null && i < cRace.GetDriversCount(); i++)
		{
			CarInRace cCar = cRace.GetDriver(i).GetCar();
			if (cCar != null && cCar.m_iInputMode == CarReplayable._RECORDING)
				cCar.EndOfReplayRecord();
		}

		LoadStartState();

		m_aPlayingCars.removeAllElements();
		if (cRace == null)
		{
			m_bPlaying = false;
			return;
		}

		for (int i = 0; i < cRace.GetDriversCount(); i++)
		{
			CarInRace cCar = cRace.GetDriver(i).GetCar();
			if (cCar == null)
				continue;
			cCar.SetReplayManager(this);
			m_aPlayingCars.addElement(cCar);
		}
		m_bPlaying = m_aPlayingCars.size() > 0;

		// A car with an empty stream ends at once, so the list is walked on a copy.
		Object[] aCars = m_aPlayingCars.toArray();
		for (int i = 0; i < aCars.length; i++)
			((CarInRace)aCars[i]).PrepareToReplayPlaying();

		// The start lights count down again; StartMachine.m_Race is set when the race is created.
		if (cRace.m_StartMachine != null && cRace.m_StartMachine.m_Race != null)
			cRace.m_StartMachine.ActivateMachineReplay(cRace, null);
	}

	/**
	 * A car came to the end of its replay stream; when the last one does, the replay menu is
	 * told.
	 */
	void OnOneDriverReplayEnd(CarReplayable cCar)
	{
		if (!m_aPlayingCars.removeElement(cCar))
			return;
		if (m_aPlayingCars.size() > 0 || !m_bPlaying)
			return;

		m_bPlaying = false;

		if (RallyGame.s_cMenuModule != null)
		{
			RallyUserInterface cUI = RallyGame.s_cMenuModule.GetUI(18);
			if (cUI instanceof MenuReplay)
				((MenuReplay)cUI).OnReplayEnd();
		}
	}

	/**
	 * A car of the race is being deleted: it no longer plays (the start state skips deleted
	 * objects by itself).
	 */
	void CarDeletingClearSavedGhost(CarInRace cCar)
	{
		m_aPlayingCars.removeElement(cCar);
	}

	//////////////////////////////////////////////////////////////////////
	// Replay files
	//////////////////////////////////////////////////////////////////////

	/**
	 * "name" means _REPLAY_DIR + name + _XR_REPLAY_EXT; a name with a folder or the extension is
	 * taken as it is given.
	 */
	static String GetReplayFileName(String sReplay)
	{
		String sFile = sReplay;
		if (sFile.indexOf('/') < 0 && sFile.indexOf('\\') < 0)
			sFile = _REPLAY_DIR + sFile;
		if (!sFile.toLowerCase().endsWith(_XR_REPLAY_EXT))
			sFile = sFile + _XR_REPLAY_EXT;
		return sFile;
	}

	/**
	 * The names of the stored replays, sorted, without folder and extension.
	 */
	static String[] GetReplayNames()
	{
		File[] aFiles = new File(_REPLAY_DIR).listFiles();
		if (aFiles == null)
			return new String[0];

		java.util.Vector aNames = new java.util.Vector();
		for (int i = 0; i < aFiles.length; i++)
		{
			String sName = aFiles[i].getName();
			if (aFiles[i].isFile() && sName.endsWith(_XR_REPLAY_EXT))
				aNames.addElement(sName.substring(0, sName.length() - _XR_REPLAY_EXT.length()));
		}

		String[] asNames = new String[aNames.size()];
		aNames.copyInto(asNames);
		Arrays.sort(asNames);
		return asNames;
	}

	/**
	 * Writes the replay of the current race under the given name. 0 when it was written, -1 when
	 * it could not be.
	 */
	int StoreReplay(String sName)
	{
		Race cRace = m_cModule.GetRace();
		if (cRace == null || sName == null || sName.length() == 0)
			return -1;

		FileChunk cRoot = GameObject.NewFile(GetReplayFileName(sName));
		if (cRoot == null)
			return -1;

		FileChunk cFC = GameObject.NewChunk(_CHK_HEADER, cRoot);
		cFC.SaveInt(_REPLAY_VERSION);
		cFC.SaveString(RallyGame.GetGameLogic().GetID());
		cFC.SaveString(cRace.GetRaceInfo().GetID());
		cFC.delete();

		cFC = GameObject.NewChunk(_CHK_INFO, cRoot);
		new ReplayInfo(m_cModule).SaveChunk(cFC);
		cFC.delete();

		for (int i = 0; i < cRace.GetDriversCount(); i++)
		{
			RaceDriver cDriver = cRace.GetDriver(i);
			CarInRace cCar = cDriver.GetCar();
			if (cCar == null)
				continue;

			DriverInfo cInfo = cDriver.GetDriverInfo();
			cFC = GameObject.NewChunk(_CHK_DRIVER, cRoot);
			cFC.SaveInt(cInfo.m_DriverType.nValue);
			cFC.SaveString(cInfo.m_sName);
			cFC.SaveInt(cInfo.m_nSplitScreenPos);
			cFC.SaveString(cCar.m_CarInfo.GetID());

			FileChunk cCarFC = GameObject.NewChunk(_CHK_CAR, cFC);
			cCar.m_CarInfo.SaveChunk(cCarFC);
			cCarFC.delete();

			FileChunk cStreamFC = GameObject.NewChunk(_CHK_STREAM, cFC);
			cCar.m_cReplayStreamer.SaveToChunk(cStreamFC);
			cStreamFC.delete();

			cFC.delete();
		}

		cRoot.delete();
		GameObject.CrashLogInfo("[ReplayManager.StoreReplay] " + GetReplayFileName(sName) + "\n");
		return 0;
	}

	/**
	 * The ReplayInfo of a replay file; null when the file cannot be read.
	 */
	static ReplayInfo GetReplayInfo(String sFileName)
	{
		FileChunk cRoot = OpenReplay(sFileName);
		if (cRoot == null)
			return null;

		ReplayInfo cInfo = null;
		FileChunk cFC = GameObject.LoadChunk(cRoot);
		if (cFC != null && cFC.GetID() == _CHK_INFO)
		{
			cInfo = new ReplayInfo();
			cInfo.LoadChunk(cFC);
		}
		if (cFC != null)
			cFC.delete();
		cRoot.delete();
		return cInfo;
	}

	/**
	 * Opens a replay file and reads its header; null (and nothing open) when the file is missing
	 * or of another version.
	 */
	static FileChunk OpenReplay(String sFileName)
	{
		FileChunk cRoot = GameObject.OpenFile(sFileName);
		if (cRoot == null)
			return null;

		FileChunk cFC = GameObject.LoadChunk(cRoot);
		boolean bValid = cFC != null && cFC.GetID() == _CHK_HEADER && cFC.LoadInt() == _REPLAY_VERSION;
		if (cFC != null)
			cFC.delete();
		if (!bValid)
		{
			GameObject.CrashLogError("[ReplayManager] '" + sFileName + "' is not a replay of this version\n");
			cRoot.delete();
			return null;
		}
		return cRoot;
	}

	/**
	 * Loads the race of a replay file with its drivers and cars as a replay-only race, and shows
	 * the replay menu, which starts playing.
	 */
	static void LoadAndExecuteReplay(String sReplay)
	{
		String sFile = GetReplayFileName(sReplay);

		FileChunk cRoot = GameObject.OpenFile(sFile);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager.LoadAndExecuteReplay] Can't open '" + sFile + "'\n");
			return;
		}

		FileChunk cFC = GameObject.LoadChunk(cRoot);
		if (cFC == null || cFC.GetID() != _CHK_HEADER || cFC.LoadInt() != _REPLAY_VERSION)
		{
			GameObject.CrashLogError("[ReplayManager.LoadAndExecuteReplay] '" + sFile + "' is not a replay of this version\n");
			if (cFC != null)
				cFC.delete();
			cRoot.delete();
			return;
		}
		String sLogicID = cFC.LoadString();
		String sRaceID = cFC.LoadString();
		cFC.delete();

		ReplayInfo cInfo = new ReplayInfo();
		cFC = GameObject.LoadChunk(cRoot);
		if (cFC != null)
		{
			if (cFC.GetID() == _CHK_INFO)
				cInfo.LoadChunk(cFC);
			cFC.delete();
		}

		if (RallyGame.s_cCurrentRace != null)
			RallyGame.DeleteCurrentRace();

		RallyGame.SetGameLogic(sLogicID, true);
		GameLogic cLogic = RallyGame.GetGameLogic();
		RaceInfo cRaceInfo = cLogic != null ? cLogic.FindRace(sRaceID) : null;
		if (cRaceInfo == null)
		{
			GameObject.CrashLogError("[ReplayManager.LoadAndExecuteReplay] No race '" + sRaceID + "' in '" + sLogicID + "'\n");
			cRoot.delete();
			return;
		}

		cRaceInfo.ClearDrivers();
		java.util.Vector aDrivers = new java.util.Vector();
		for (cFC = GameObject.LoadChunk(cRoot); cFC != null; cFC = GameObject.LoadChunk(cRoot))
		{
			if (cFC.GetID() == _CHK_DRIVER)
			{
				// The race adds its own AI drivers (RallyGame.ExecuteRace): only the others come
				// from the file.
				DriverInfo cDriverInfo = new DriverInfo();
				LoadDriverChunk(cFC, cDriverInfo, null);
				if (cDriverInfo.m_CarInfo != null && !cDriverInfo.IsAI())
					cRaceInfo.AddDriver(cDriverInfo);
				aDrivers.addElement(cDriverInfo.m_CarInfo != null ? cDriverInfo : null);
			}
			cFC.delete();
		}
		cRoot.delete();

		cRaceInfo.m_sWeather = cInfo.m_sWeather;
		cRaceInfo.m_fHour = cInfo.m_fRaceStartHour;

		ms_sReplayToExecute = sFile;
		RallyGame.ExecuteRaceSingle(cRaceInfo, cInfo.m_iRealism);
		ms_sReplayToExecute = null;

		TrackModule cModule = RallyGame.GetCurrentTrackModule();
		if (cModule == null || cModule.GetRace() == null)
			return;

		// The streams go to the cars now that the race has created them.
		cRoot = OpenReplay(sFile);
		if (cRoot == null)
			return;
		int nDriver = 0;
		for (cFC = GameObject.LoadChunk(cRoot); cFC != null; cFC = GameObject.LoadChunk(cRoot))
		{
			if (cFC.GetID() == _CHK_DRIVER && nDriver < aDrivers.size())
			{
				DriverInfo cDriverInfo = (DriverInfo)aDrivers.elementAt(nDriver++);
				RaceDriver cDriver = cDriverInfo != null ? FindDriver(cModule.GetRace(), cDriverInfo) : null;
				if (cDriver != null && cDriver.GetCar() != null)
					LoadDriverChunk(cFC, null, cDriver.GetCar().m_cReplayStreamer);
			}
			cFC.delete();
		}
		cRoot.delete();

		if (RallyGame.s_cMenuModule == null)
			return;
		RallyUserInterface cUI = RallyGame.s_cMenuModule.GetUI(18);
		if (cUI instanceof MenuReplay)
		{
			((MenuReplay)cUI).m_nTargetCar = 0;
			if (((MenuReplay)cUI).m_cInfoDriver != null)
				((MenuReplay)cUI).m_cInfoDriver.SetText(cModule.GetRace().GetDriver(0).GetDriverInfo().m_sName);
		}
		// The menu is active before the replay screen shows (RallyMainMenuModule.OnActivate).
		if (!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();
		RallyGame.s_cMenuModule.ShowUI(18, new Integer(cInfo.m_iRealism));
	}

	/**
	 * The driver of the race who drove a car of a replay file: the one made from the file's
	 * driver info, or the race's AI driver of that name.
	 */
	static RaceDriver FindDriver(Race cRace, DriverInfo cDriverInfo)
	{
		for (int i = 0; i < cRace.GetDriversCount(); i++)
		{
			DriverInfo cInfo = cRace.GetDriver(i).GetDriverInfo();
			if (cInfo == cDriverInfo || cDriverInfo.IsAI() && cInfo.IsAI() && cDriverInfo.m_sName.equals(cInfo.m_sName))
				return cRace.GetDriver(i);
		}
		return null;
	}

	/**
	 * Reads a driver chunk of a replay file into the driver info and the streamer (either may be
	 * null to skip it).
	 */
	static void LoadDriverChunk(FileChunk cFC, DriverInfo cDriverInfo, Streamer cStreamer)
	{
		int nType = cFC.LoadInt();
		String sName = cFC.LoadString();
		int nSplitScreenPos = cFC.LoadInt();
		String sCarID = cFC.LoadString();

		for (FileChunk cChild = GameObject.LoadChunk(cFC); cChild != null; cChild = GameObject.LoadChunk(cFC))
		{
			if (cChild.GetID() == _CHK_CAR && cDriverInfo != null)
			{
				cDriverInfo.m_DriverType = new EDriverType(nType);
				cDriverInfo.m_sName = sName;
				cDriverInfo.m_nSplitScreenPos = nSplitScreenPos;
				cDriverInfo.m_CarInfo = FindCarCopy(sCarID);
				if (cDriverInfo.m_CarInfo != null)
					LoadCarInfo(cChild, cDriverInfo.m_CarInfo);
			}
			if (cChild.GetID() == _CHK_STREAM && cStreamer != null)
				cStreamer.LoadFromChunk(cChild);
			cChild.delete();
		}
	}

	/**
	 * A copy of the game mode's car, for a replay or ghost car to take its setup from a file.
	 */
	static CarInfo FindCarCopy(String sCarID)
	{
		CarInfo cCarInfo = RallyGame.GetGameLogic().FindCar(sCarID);
		if (cCarInfo == null)
		{
			GameObject.CrashLogError("[ReplayManager] No car '" + sCarID + "'\n");
			return null;
		}
		try
		{
			return (CarInfo)cCarInfo.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	/**
	 * Reads a car setup from a file into a copy of a car; the counter of the player's car codes is
	 * not taken from the file.
	 */
	static void LoadCarInfo(FileChunk cFC, CarInfo cCarInfo)
	{
		int nNextUniqueCarCode = CarInfo.sm_nNextUniqueCarCode;
		cCarInfo.LoadChunk(cFC);
		CarInfo.sm_nNextUniqueCarCode = nNextUniqueCarCode;
	}

	//////////////////////////////////////////////////////////////////////
	// Ghost opponent
	//////////////////////////////////////////////////////////////////////

	/**
	 * The ghost the player races against, created when the race starts: in the ghost race of the
	 * single race menu the ghost chosen in the replay list (MenuReplayLoad), otherwise the best
	 * stored run of the race when the player's options show ghosts (Race.CreateGhostDriver).
	 */
	void CreateGhost()
	{
		Race cRace = m_cModule.GetRace();
		if (cRace == null || cRace.m_Ghost != null || m_cModule.IsNetModule())
			return;

		if (MenuArcade.ms_cForceRace == null || MenuReplayLoad.ms_sGhostFile == null)
		{
			cRace.CreateGhostDriver();
			return;
		}

		DriverInfo cDrvInfo = new DriverInfo();
		cDrvInfo.m_DriverType = new EDriverType(3);
		cDrvInfo.m_sRaceFromFile = MenuReplayLoad.ms_sGhostFile;
		GhostInfo cInfo = GetGhostInfo(cDrvInfo.m_sRaceFromFile);
		if (cInfo != null)
			cDrvInfo.m_sName = cInfo.m_sDriverName;
		cRace.m_Ghost = cRace.CreateGhostDriver(cDrvInfo, null);
	}

	//////////////////////////////////////////////////////////////////////
	// Ghost files
	//////////////////////////////////////////////////////////////////////

	/**
	 * Writes the ghost of a car that finished the race: its ghost stream.
	 */
	void SaveGhost(String sFileName, CarInRace cCar)
	{
		WriteGhostFile(sFileName, cCar, cCar.m_cGhostStreamer);
	}

	/**
	 * Writes a car's inputs as a ghost file _REPLAY_DIR + name + _INPUT_EXT: its ghost stream, or
	 * its full replay stream.
	 */
	void SaveInputs(String sName, CarInRace cCar, boolean bGhostStream)
	{
		WriteGhostFile(_REPLAY_DIR + sName + _INPUT_EXT, cCar, bGhostStream ? cCar.m_cGhostStreamer : cCar.m_cReplayStreamer);
	}

	static boolean WriteGhostFile(String sFileName, CarInRace cCar, Streamer cStreamer)
	{
		FileChunk cRoot = GameObject.NewFile(sFileName);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager] Can't create '" + sFileName + "'\n");
			return false;
		}

		RaceDriver cDriver = cCar.GetDriver();
		float fResult = 0.0f;
		float[] afTimes = new float[0];
		if (cCar.GetCarTracer() instanceof TimeRaceCarTracer)
		{
			TimeRaceCarTracer cTracer = (TimeRaceCarTracer)cCar.GetCarTracer();
			fResult = cTracer.GetResultTime();
			afTimes = new float[cTracer.GetCheckpointsCount()];
			for (int i = 0; i < afTimes.length; i++)
				afTimes[i] = cTracer.GetCheckpointTime(i);
		}

		FileChunk cFC = GameObject.NewChunk(_CHK_GHOST_HEADER, cRoot);
		cFC.SaveInt(_GHOST_VERSION);
		cFC.SaveString(cDriver != null ? cDriver.GetDriverInfo().m_sName : "");
		cFC.SaveString(cCar.m_CarInfo.GetID());
		if (cDriver != null)
			cDriver.SaveGhostInfoString(cFC);
		else
			cFC.SaveString(RallyGame.GetGameLogic().GetBestTimeInfo());
		cFC.SaveFloat(fResult);
		cFC.SaveInt(afTimes.length);
		for (int i = 0; i < afTimes.length; i++)
			cFC.SaveFloat(afTimes[i]);
		if (cDriver != null)
			cDriver.SaveGhostCarSetup(cFC);
		cFC.delete();

		cFC = GameObject.NewChunk(_CHK_CAR, cRoot);
		cCar.m_CarInfo.SaveChunk(cFC);
		cFC.delete();

		cFC = GameObject.NewChunk(_CHK_STREAM, cRoot);
		cStreamer.SaveToChunk(cFC);
		cFC.delete();

		cRoot.delete();
		return true;
	}

	/**
	 * The header of a ghost file; null when the file is missing or of another version.
	 */
	static GhostInfo GetGhostInfo(String sFileName)
	{
		FileChunk cRoot = GameObject.OpenFile(sFileName);
		if (cRoot == null)
			return null;

		GhostInfo cInfo = null;
		FileChunk cFC = GameObject.LoadChunk(cRoot);
		if (cFC != null && cFC.GetID() == _CHK_GHOST_HEADER && cFC.LoadInt() == _GHOST_VERSION)
		{
			cInfo = new GhostInfo();
			cInfo.m_sDriverName = cFC.LoadString();
			cInfo.m_sCarID = cFC.LoadString();
			cInfo.m_sBestTimeInfo = cFC.LoadString();
			cInfo.m_fResultTime = cFC.LoadFloat();
			int nTimes = cFC.LoadInt();
			if (nTimes < 0)
				nTimes = 0;
			cInfo.m_aResults = new float[nTimes];
			for (int i = 0; i < nTimes; i++)
				cInfo.m_aResults[i] = cFC.LoadFloat();
		}
		if (cFC != null)
			cFC.delete();
		cRoot.delete();
		return cInfo;
	}

	static boolean IsGhostFileVersionValid(String sFileName)
	{
		return GetGhostInfo(sFileName) != null;
	}

	static String GetCarNameFromGhost(String sFileName)
	{
		GhostInfo cInfo = GetGhostInfo(sFileName);
		if (cInfo == null)
			return null;
		return cInfo.m_sCarID;
	}

	/**
	 * Reads the car setup of a ghost file into the given car (a copy of the ghost's car).
	 */
	static void LoadCarInfoFromGhostFile(String sFileName, CarInfo cCarInfo)
	{
		if (cCarInfo == null)
			return;
		FileChunk cRoot = GameObject.OpenFile(sFileName);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager.LoadCarInfoFromGhostFile] Can't open '" + sFileName + "'\n");
			return;
		}
		for (FileChunk cFC = GameObject.LoadChunk(cRoot); cFC != null; cFC = GameObject.LoadChunk(cRoot))
		{
			if (cFC.GetID() == _CHK_CAR)
				LoadCarInfo(cFC, cCarInfo);
			cFC.delete();
		}
		cRoot.delete();
	}

	/**
	 * Reads the stream of a ghost file into a car's streamer. False when the file has none.
	 */
	static boolean LoadGhostStream(String sFileName, Streamer cStreamer)
	{
		FileChunk cRoot = GameObject.OpenFile(sFileName);
		if (cRoot == null)
		{
			GameObject.CrashLogError("[ReplayManager.LoadGhostStream] Can't open '" + sFileName + "'\n");
			return false;
		}
		boolean bLoaded = false;
		for (FileChunk cFC = GameObject.LoadChunk(cRoot); cFC != null; cFC = GameObject.LoadChunk(cRoot))
		{
			if (cFC.GetID() == _CHK_STREAM)
			{
				cStreamer.LoadFromChunk(cFC);
				bLoaded = true;
			}
			cFC.delete();
		}
		cRoot.delete();
		return bLoaded;
	}
}
