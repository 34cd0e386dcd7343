/*
 * Runs one race: it loads the track's race rules, builds the matching race tracer and weather, and
 * creates a driver object for each entry in the race info. In arcade mode it also adds fake
 * drivers built from stored best times. A countdown, or the start machine, leads to StartRace; the
 * HUD ranking is then recalculated every 0.05 s and finished drivers are counted until the race
 * stops. The driver list m_aRaceDrivers is shared by nearly every method, so removing drivers
 * while a loop runs needs care. It also saves and restores this state in save-game chunks, and
 * writes ghost replays and records for human drivers.
 */
import java.io.File;
import java.util.ArrayList;

public class Race extends GameObject 
{
	//Data Members
	/**
	 * Module odpowiedzialny za sterowanie wyĹ›cigiem
	 */
	TrackModule		m_Module = null;
	
	/**
	 * Obiekt zawierajÄ…cy informacje o wyĹ›cigu
	 */
	RaceInfo				m_cRaceInfo = null;
	
	/**
	 * Lista kierowcĂłw startujÄ…cych w wyĹ›cigu
	 */
	final static int		sm_nMaxDriversCount = 4;
	/**
	 * Every driver in the race: human, AI, fake best-time drivers and, after load, whatever the
	 * save file lists. AddDriverInternal keeps unique IDs distinct, and many methods index it
	 * directly through GetDriver(i).
	 */
	ArrayList				m_aRaceDrivers = new ArrayList();

	/**
	 * Zegar wyĹ›cigu
	 */
	RaceTimer				m_RaceTimer = null;

	/**
	 * Reads the surface under the local human driver's car from the track module and adds 1, so a
	 * raw surface type 0 is returned as 1. It needs GetHumanDriver() to be non-null.
	 */
	public int				GetSurface()
	{
		Vector vPos = new Vector( Vector.Zero );
		GetHumanDriver().GetCar().GetPosition( vPos );
		return GetTrackModule().GetSurfaceType( vPos )+1;
	}
	/**
	 * The HUD rank is refreshed after every add, so a joining driver shows up in the competitor
	 * table at once.
	 */
	public void AddDriver(RaceDriver driver)
	{
		AddDriverInternal( driver );
		ForceUpdateHudRank();
	}
	/**
	 * Checks the unique ID of every present driver. A second driver with the same ID is silently
	 * dropped. The save-game loader also uses this method, so duplicate refs in a save collapse
	 * into one entry.
	 */
	public void AddDriverInternal(RaceDriver driver)
	{
		for(int i=0; i<m_aRaceDrivers.size(); i++)
		{
			RaceDriver cDrv = (RaceDriver) m_aRaceDrivers.get( i );
			if(cDrv.GetUniqueID()==driver.GetUniqueID())
				return;
		}
		m_aRaceDrivers.add(driver);
	}

	void OnDeleteDriver(final RaceDriver cDriver) {
		if (m_aRaceDrivers != null) {
			m_aRaceDrivers.remove(cDriver);
		}
	}

	/**
	 * i only advances past drivers that are not fake. After a fake driver is deleted, the size is
	 * read again and the same index is checked once more. The loop therefore relies on delete()
	 * removing the driver from m_aRaceDrivers.
	 */
	public void ClearFakeDrivers() {
		for (int i = 0, nSize = m_aRaceDrivers.size(); i < nSize; ) {
			final RaceDriver driver = (RaceDriver) m_aRaceDrivers.get(i);
			if (driver instanceof FakeRaceDriver) {
				driver.delete();
				nSize = m_aRaceDrivers.size();
			} else {
				i++;
			}
		}
	}

	public RaceDriver	GetMainDriver(){ return m_MainDriver; }
	/**
	 * Zwraca liczbÄ™ kierowcĂłw startujÄ…cych w wyĹ›cigu
	 */
	public int GetDriversCount()
	{
		return m_aRaceDrivers.size();
	}
	/**
	 * Zwraca kierowcÄ™ o podanym numerze
	 * @param i indeks kierowcy
	 * @return obiekt kierowcy
	 */
	public RaceDriver	GetDriver(int i)
	{
		// An index at or past the end returns null instead of throwing. A negative index still
		// reaches ArrayList.get.
		if (m_aRaceDrivers != null && m_aRaceDrivers.size() > i )
			return (RaceDriver)m_aRaceDrivers.get(i);
		return null;
	}
	/**
	 * Returns the first HumanRaceDriver that this machine owns (bNetIsOwner). It is null when
	 * there is none, for example when only AI and fake drivers exist. Many callers below
	 * dereference it without checking.
	 */
	RaceDriver			GetHumanDriver()
	{
		for( int i=0; i<GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver(i);
			if(cDriver instanceof HumanRaceDriver && cDriver.bNetIsOwner)
				return cDriver;
		}
		return null;
	}
	/**
	 * Zwraca kierowcÄ™ na podstawie obiektu DriverInfo zawierajÄ…cego o nim informacje
	 * @param cDrvInfo obiekt DriverInfo zawierajÄ…cy informacje o kierowcy
	 * @return kierowca
	 */
	public RaceDriver GetDriver(final DriverInfo cDrvInfo) {
		if (m_aRaceDrivers == null)
			return null;
		for (int i = 0; i < m_aRaceDrivers.size(); i++) {
			final RaceDriver cDrv = (RaceDriver)m_aRaceDrivers.get(i);
			if (cDrv.GetDriverInfo() == cDrvInfo)
				return cDrv;
		}
		return null;
	}
	/**
	 * Uses the same selection rule as GetHumanDriver. It returns null when the owned human driver
	 * has no HUD or does not exist.
	 */
	public HUD GetHUD()
	{
		for(int i=0; i<m_aRaceDrivers.size(); i++) {
			if(GetDriver(i) instanceof HumanRaceDriver && GetDriver(i).bNetIsOwner)
				return ((HumanRaceDriver)GetDriver(i)).GetHUD();
		}
		return null;
	}
	/**
	 * Removes and deletes only the first driver owned by the given client.
	 */
	public void DeleteClientDriver(final int nClientID) {
		for (int i = 0; i < m_aRaceDrivers.size(); i++) {
			final RaceDriver cDriver = (RaceDriver)m_aRaceDrivers.get(i);
			if (cDriver.m_nOwnerClient == nClientID) {
				m_aRaceDrivers.remove(i);
				cDriver.delete();
				return;
			}
		}
		ForceUpdateHudRank();
	}
	
	/**
	 * Funkcja inicjalizuje rundÄ™
	 * Tworzy obiekt RaceTracer odpowiednio do typu wyĹ›cigu
	 * Ustawia danych dla kierowcĂłw
	 */
	int METHOD_CalculateResultsToUpdateHudRank = 0;
	/**
	 * The call order matters. The rank callback is registered before any rank update can schedule
	 * it. Weather is created before the tracer because HideMovieObjects, called from CreateTracer,
	 * checks for night. Best times are loaded before CreatePlayers because AddArcadeBestPlayers
	 * reads them. The tracer exists before CreatePlayers calls
	 * UpdateCheckpointTimesForPlayersOnStart.
	 */
	public void	OnCreate()
	{
		CrashLogInfo("[Race.OnCreate]\n");
		PrecacheSounds();
		METHOD_CalculateResultsToUpdateHudRank = RegisterCallMethod("CalculateResultsToUpdateHudRank");
		super.OnCreate();
		
		m_Module = (TrackModule)GetModule();
		m_cRaceInfo = GameLogic.GetCurRaceInfo();
		m_Module.SetRace(this);
	
		CreateWeather();
		CreateTracer();

		//  tworzymy kamerę replaya
		m_Module.GetReplayManager().m_cReplayCameraManager.Initialize();
		m_BestTimes = new RaceBestTimes( m_cRaceInfo );
		m_BestTimes.LoadBestTimes();
		
		CreatePlayers();

		m_RaceTimer = new RaceTimer(this);
	}
	
	public void OnPostCreate()
	{
		super.OnPostCreate();
		// Only the first StartMachine object of the module is used. With none, StartCountingDown
		// starts the race directly.
		GameObject cObj[] = GetObjectsFromClassModule("StartMachine",m_Module);
		if(cObj!=null && cObj.length>0 && cObj[0]!=null)
			m_StartMachine = (StartMachine)(cObj[0]);
		if(m_StartMachine!=null)
			m_StartMachine.SetRace(this);
	}
	
	/**
	 * Funkcja zwalnia obiekty wyĹ›cigu i ustawia referencje na null
	 */
	public void OnDestroy()
	{
		// Deletes drivers from last to first, so no remaining index is shifted if delete() also
		// removes the driver from the list. The list is cleared afterwards anyway.
		for(int i=m_aRaceDrivers.size()-1; i>=0; i--)
		{
			RaceDriver driver = (RaceDriver)m_aRaceDrivers.get(i);
			driver.delete();
		}
		if (m_Ghost != null)
			m_Ghost.delete();
		m_Ghost			= null;	
		m_aRaceDrivers.clear();
		
		m_RaceTimer = null;
		
		// Unlinks this race from the module before weather and tracer are deleted.
		m_Module.SetRace(null);
	
		if(m_Weather!=null)
			m_Weather.delete();
		m_Weather			= null;

		if(m_RaceTracer!=null)
		{
			m_RaceTracer.delete();
		}
		m_RaceTracer		= null;
	}
	
	/**
	 * Split-screen slots are even numbers. Example: one human, two AI and one fake. The first loop
	 * counts human and AI entries, so iHumanPos = 3. The human gets (3-1)*2 = 4, the two AI get 0
	 * and 2 in order, and the fake gets 3*2 = 6.
	 */
	void CreatePlayers()
	{
		int iAIPos = 0;
		int iHumanPos = 0;

		int iNumberOfDrivers = m_cRaceInfo.GetDriversCount();

		// Najpierw sprawdzam ilu jest ludzi+AI aby im ustawić odpowiednie pozycje w SplitScreenie
		for(int i=0; i<iNumberOfDrivers; i++)
		{
			DriverInfo cDrvInfo = m_cRaceInfo.GetDriver(i);
			if( cDrvInfo.IsHuman() )
				iHumanPos++;
			if( cDrvInfo.IsAI() )
				iHumanPos++;
		}
		
		for(int i=0; i<iNumberOfDrivers; i++)
		{
			DriverInfo cDrvInfo = m_cRaceInfo.GetDriver(i);
			if( cDrvInfo.IsHuman() )
			{
				cDrvInfo.m_nSplitScreenPos = (iHumanPos-1)*2;
			}else
			if( cDrvInfo.IsAI() )
			{
				cDrvInfo.m_nSplitScreenPos = iAIPos;
				iAIPos += 2;
			}else	// fake
			{
				cDrvInfo.m_nSplitScreenPos = iHumanPos*2;
			}
			
			// Every driver is created with host ID 0 as its owner client.
			CreateDriver( cDrvInfo, 0 );
		}
		AddArcadeBestPlayers();
		
		m_RaceTracer.UpdateCheckpointTimesForPlayersOnStart();
	}
	
	/**
	 * Does nothing outside arcade mode. Each stored record becomes a fake DriverInfo named after
	 * the record holder, with the record's car. The driver then receives that record's checkpoint
	 * times. Records whose fake entry cannot be added are skipped.
	 */
	public void AddArcadeBestPlayers()
	{
		if( !RallyGame.IsArcadeMode() )
			return;
		
		for(int j=0; j < m_BestTimes.GetRecordsCount() ; j++ )
		{
			RaceRecord cRec = m_BestTimes.GetRecord(j);
	
			DriverInfo cDrvInfo = m_cRaceInfo.AddDriverFake( cRec.m_CarName );
			if(cDrvInfo==null)
				continue;
			cDrvInfo.m_sName = new String (cRec.m_DriverName);
			// The cast holds because AddDriverFake's entry is expected to map to driver type 2,
			// which CreateDriver turns into a FakeRaceDriver.
			FakeRaceDriver	cDrv = (FakeRaceDriver)CreateDriver( cDrvInfo, 0 );
			
			cDrv.InitBestDriverTimes( cRec.m_CheckpointTimes );								
		}	
	}
	
	/**
	 * Arcade only. Fake entries are removed from the race info first and the fake driver objects
	 * second, so the race info and the driver list agree. Best times are then cleared and the list
	 * is rebuilt; the rebuilt list is empty unless ClearBestTimes keeps records. The ghost and the
	 * AI fake times go last.
	 */
	public void ClearBestResults()
	{
		if( !RallyGame.IsArcadeMode() )
			return;
		
		CrashLogInfo("[Race.ClearBestResults]\n");
		m_cRaceInfo.ClearFakeDrivers();	// usuwam liczbe przeslanych zawodnikow
		ClearFakeDrivers();	// usuwam zawodnikow
		m_BestTimes.ClearBestTimes();
		AddArcadeBestPlayers();

		if( m_Ghost!=null )
		{
			m_Ghost.delete();
			m_Ghost = null;			
		}
		m_RaceTracer.ClearAIFakeTimes();
	}
	
	/**
	 * Reads the map path with its extension swapped to .trk. Example: "maps/forest.map" becomes
	 * "maps/forest.trk". The path must contain a dot, or substring(0, -1) throws. The first
	 * top-level Group whose first parameter equals the track name supplies RaceType and becomes
	 * the track definition given to the tracer.
	 */
	public void CreateTracer()
	{
		String sScriptPath = m_cRaceInfo.GetMapPath();

		// zamieniam rozszerzenie na trk
		int i = sScriptPath.lastIndexOf( '.' );
		String sTemp = sScriptPath.substring(0, i);
		sScriptPath = sTemp + ".trk";
		ParseKeyword cRoot = ParseFile( sScriptPath );
		if( cRoot == null )
			CrashLogError( "[Race.CreateTracer] Unable to parse '" + sScriptPath + "'\n" );
		ParseKeyword cTrackDef = null;
		String sTrackType = null;
		String sTrackName = m_cRaceInfo.GetTrackName();
		if( cRoot != null )
		{
			ParseKeyword cKey = cRoot;
			while( cKey != null )
			{
				if( cKey.Equals("Group") && sTrackName.equals(cKey.GetSParam(0)) )
				{
					ParseKeyword cChild = cKey.GetChild();
					while( cChild != null )
					{
						if( cChild.Equals("RaceType") )
							sTrackType = cChild.GetSParam(0);
						cChild = cChild.GetNext();
					}
					
					cTrackDef = cKey;
					break;
				}
				cKey = cKey.GetNext();
			}
		}
		// When the track file has no RaceType, a custom race type in the race info is used
		// instead. If neither exists the method returns with no tracer, and later callers of
		// GetRaceTracer() get null.
		if( sTrackType == null )
		{
			if(GetRaceInfo().m_sRaceTypeCustom == null)
			{
				CrashLogError( "[Race.CreateTracer] Couldn't find track '" + sTrackName + "'\n" );
				return;
			}
			else
			{
				sTrackType = GetRaceInfo().m_sRaceTypeCustom;
			}
		}
		
		HideMovieObjects( sTrackName );
		
		m_RaceType.fromString(sTrackType);
	
		// tracer zależny od typu wyścigu
		switch (GetRaceType())
		{
		case 7:
			m_RaceTracer = (DrifftingRaceTracer) CreateObject("DrifftingRaceTracer");
			m_RaceTracer.Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 11:
			m_RaceTracer = (BajaRaceTracer) CreateObject("BajaRaceTracer");
			m_RaceTracer.Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 8:
			m_RaceTracer = (LegalRaceTracer) CreateObject("LegalRaceTracer");
			((LegalRaceTracer)m_RaceTracer).Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 2:
			m_RaceTracer = (FreestyleRaceTracer) CreateObject("FreestyleRaceTracer");
			m_RaceTracer.Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 1:
			m_RaceTracer = (NormalRaceTracer) CreateObject("NormalRaceTracer");
			m_RaceTracer.Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 6:
			m_RaceTracer = (DragRaceTracer) CreateObject("DragRaceTracer");
			((DragRaceTracer)m_RaceTracer).Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		case 3:
			m_RaceTracer = (TestDriveRaceTracer) CreateObject("TestDriveRaceTracer");
			m_RaceTracer.Init( m_Module, cTrackDef, m_cRaceInfo );
			break;
		default:
			CrashLogError( "[Race.CreateTracer] Unknown race type!\n" );
			m_RaceTracer = null;
			break;
		}

		// The parsed keyword tree is released only after Init has used cTrackDef, which is a node
		// inside it.
		if( cRoot != null )
			cRoot.delete();
	}
	
	/**
	 * Ukrywa obiekty ktĂłre tylko podczas nagrywania filmĂłw byĹ‚y wykorzystywane
	 * @param sTrackName
	 */
	public void HideMovieObjects( String sTrackName )
	{
		// Pobieram nazwę toru i osobne obiekty które mają go obsługiwać
		MovieActorHidder cHidderAll = null;
		GameObject cObj = GetObjectByName( "MovieActorHidderALL" );
		if( cObj instanceof MovieActorHidder )
			cHidderAll = (MovieActorHidder)cObj;

		MovieActorHidder cHidder = null;
		
		if (sTrackName != null && !sTrackName.equals(""))	
		{
			cObj = GetObjectByName( "MovieActorHidder" + sTrackName );
			if( cObj instanceof MovieActorHidder )
				cHidder = (MovieActorHidder)cObj;
		}
		
		if( cHidder == null || m_Module.IsNetModule() )
			cHidder = cHidderAll;
		if( m_Weather!=null
		&&	m_Weather.IsNight() )
			cHidder = cHidderAll;
		
		if( cHidder != null )
			cHidder.HideObjects();
	}
	/**
	 * Mob skins are adjusted right after Init, so every MobMan already matches the new weather.
	 */
	public void	CreateWeather()
	{
		m_Weather	= (Weather) CreateObject("Weather");
		m_Weather.Init(this);
		AdjustMobSkins();
	}
	public void	AdjustMobSkins()
	{
		// Every MobMan in the module gets the same flag: true for wet or snowy weather, false
		// otherwise.
		GameObject[] aObjs = Module.GetObjectsFromClassModule("MobMan", m_Module);
		for( int i=0; i<aObjs.length; i++ )
		{
			MobMan cMan = (MobMan) aObjs[i];
			cMan.AdjustSkinToWeather( m_Weather.IsWetWeather() || m_Weather.IsSnowyWeather() );
		}
	}
	
	/**
	 * Driver type 0 creates HumanRaceDriver, 1 AIRaceDriver, 2 FakeRaceDriver and 3
	 * GhostRaceDriver. The object is created through the network-aware factory with nHostID, and
	 * that host is also set as owner client.
	 */
	public RaceDriver CreateDriver(DriverInfo cDriverInfo, int nHostID) {
		String sRacerClass = null;
		if (cDriverInfo.m_DriverType.nValue == 1) sRacerClass = "AIRaceDriver";
		if (cDriverInfo.m_DriverType.nValue == 0) sRacerClass = "HumanRaceDriver";
		if (cDriverInfo.m_DriverType.nValue == 2) sRacerClass = "FakeRaceDriver";
		if (cDriverInfo.m_DriverType.nValue == 3) sRacerClass = "GhostRaceDriver";
		
		CrashLogInfo("[Race.CreateDriver] Creating human splitscreen driver\n");
		final RaceDriver cDrv = (RaceDriver)m_Module.CreateObjectNet(sRacerClass, nHostID);
		cDrv.InitDriver(cDriverInfo);
		cDrv.SetOwnerClient(nHostID);

		return cDrv;
	}
	
	/**
	 * Returns null when the ghost file version is invalid or its car name is not known to the game
	 * logic. Otherwise it works on a clone of the found CarInfo, not the instance FindCar
	 * returned, and loads the ghost's car data into it. It sets car status 2 and attaches the
	 * clone to cDriverInfo. With a FakeRaceDriver given, the ghost is initialised together with
	 * that driver.
	 */
	public GhostRaceDriver CreateGhostDriver(DriverInfo cDriverInfo, FakeRaceDriver driver) {
		// patrze czy o sie zgadza plik
		
		boolean bReplayVersionValid = ReplayManager.IsGhostFileVersionValid(cDriverInfo.m_sRaceFromFile);
		if (!bReplayVersionValid)
		{
			return null;
		}
		
		String sReplayCar = ReplayManager.GetCarNameFromGhost(cDriverInfo.m_sRaceFromFile);
		CarInfo cCarInfo = RallyGame.GetGameLogic().FindCar(sReplayCar);
		
		try {
			if( cCarInfo!=null )
			cCarInfo = (CarInfo)cCarInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		if (cCarInfo == null)
		{
			return null;
		}
		ReplayManager.LoadCarInfoFromGhostFile( cDriverInfo.m_sRaceFromFile, cCarInfo );
		cCarInfo.SetStatus( 2 );
		cDriverInfo.m_CarInfo = cCarInfo;
		
		final GhostRaceDriver cDrv = (GhostRaceDriver)m_Module.CreateObjectNet("GhostRaceDriver", 0);
		if (driver != null) {
			cDrv.InitDriver(cDriverInfo, driver);
		} else {
			cDrv.InitDriver(cDriverInfo);
		}
		cDrv.SetOwnerClient(0);
	
		return cDrv;
	}

	
	/**
	 * Shows at most one ghost, taken from the fake driver with the smallest positive result. Zero
	 * or negative results mean the run was not finished and has no replay. The ghost is skipped
	 * for replay-only modules, during replay playback, when the player turned off ghost opponents,
	 * or when ghosts are globally disabled.
	 */
	boolean CreateGhostDriver()
	{
		if( m_Module!=null
		&& m_Module.m_bModuleForReplayOnly
		||  m_Module.GetReplayManager().IsPlaying()	// Ghost ma sie nie pokazac jak puszczamy replay
		||  false == RallyGame.ms_CurrentPlayer.GetSettings(false).bGhostOpponents )			// uzytkownik zdecydowal ze ma sie niewyswietlac Ghost
			return false;
		
		// szukam najlepszego wyniku
		RaceDriver driver = null;
		// Start value for the search. Any positive result below it replaces it. If no fake driver
		// qualifies, driver stays null and the method returns false below.
		float fMinTime = 10000000000.0f;
		for(int i=0; i<GetDriversCount(); i++)
		{
			RaceDriver cDrv = GetDriver(i);
			if( cDrv instanceof FakeRaceDriver)
			{
				float fResult = cDrv.GetResultTime();
				if( fResult > 0.0f					// kierowca musi ukończyć wyścig żeby mieć swoje replay
				&&	fResult < fMinTime )
				{
					driver = GetDriver(i);
					fMinTime = fResult;
				}
			}
		}
		if(driver!=null)
			CrashLogInfo("[Race.CreateGhostDriver] Ghost will show <"+driver.GetDriverInfo().m_sName+"> result <"+fMinTime+"> \n");
		
		if(!(driver instanceof FakeRaceDriver))
			return false;

		if (RallyGame.m_bNoGhosts) {
			return false;
		}
		
		// Default ghost file: best-times directory + race ID + replay extension. In arcade mode,
		// the best record's own directory and file name replace it.
		String replayFileName = RallyGame.GetGameLogic().GetBestTimesMainDir() + m_cRaceInfo.m_sID + ReplayManager._INPUT_EXT;
		if( RallyGame.IsArcadeMode() && m_BestTimes!=null )
		{
			RaceRecord cRec = m_BestTimes.GetBest();
			if(cRec!=null)
				replayFileName = cRec.m_DirName + cRec.m_FileName;
		}
			
		if(	!DoesFileExist( replayFileName ) )
			return false;
		
		DriverInfo cDrvInfo = driver.GetDriverInfo();
		cDrvInfo.m_sRaceFromFile = replayFileName;
		// The fake driver's info is switched to type 3 (ghost) for creation. If creation fails it
		// is switched back to type 2, so the entry stays a fake driver.
		cDrvInfo.m_DriverType = new EDriverType(3);
		m_Ghost = CreateGhostDriver(cDrvInfo,(FakeRaceDriver)driver);

		if (m_Ghost == null) {
			cDrvInfo.m_DriverType = new EDriverType(2);
		}
		
		// Time-based tracers take their checkpoint best times from the chosen fake driver whether
		// or not the ghost object was created.
		IRaceTracer cTracer = GetRaceTracer();
		if (cTracer instanceof TimeRaceTracer)
		{
			TimeRaceTracer cTimeTracer = (TimeRaceTracer)(cTracer);
			cTimeTracer.ForceCheckpointBestTimes( (FakeRaceDriver)driver );
		}
		
		return true;
	}
	
	int m_nInitialCameraMode = 0;
	
	/**
	 * The countdown sets the start time to now + _TIME_TO_START_THE_RACE and keeps
	 * m_bRaceIsRunning false with gear changes locked. StartRace later reverses both. StartRace
	 * runs at once when there is no start machine or the tracer reports type 6. Otherwise the
	 * start machine runs the countdown on the HUD.
	 */
	void StartCountingDown()
	{
		// The ghost drives its run from here, as the cars record theirs.
		m_Module.GetReplayManager().CreateGhost();
		if( m_Ghost != null )
			m_Ghost.Start();

		if( GetRaceTracer().Is(1) || GetRaceTracer().Is(3))
		{
			if (GetHumanDriver().GetHUD() != null)
				GetHumanDriver().GetHUD().m_cLabelRaceTime.SetText("&TimeLeft&");
		}
		// For tracer type 2 the human's camera mode is stored in m_nInitialCameraMode before
		// camera 6 is forced. A manual gearbox, drag steering and drag traction control are then
		// applied.
		if( GetRaceTracer().Is(2))
		{	
			m_nInitialCameraMode = GetHumanDriver().GetCar().GetCamera().GetCameraMode();
			GetHumanDriver().GetCar().GetCamera().SetCamera( 6, false );
			GetHumanDriver().GetCar().m_Gearbox.SetManual(); 
			GetHumanDriver().GetCar().SetDragSteering();
			GetHumanDriver().GetCar().SetDragTractionControl();
		}
		// For tracer type 1 every AI car gets zero base and constant engine power with full power
		// transfer. In other race types, AI cars copy a human power transfer of exactly 0.5.
		if( GetRaceTracer().Is(1))
		{
			GetHumanDriver().GetCar().SetDragTractionControl();
			
			for( int q=0; q< GetDriversCount(); q++)
			{
				if(GetDriver(q).GetDriverInfo().IsAI())
				{
					GetDriver(q).GetCar().GetEngine().m_fEngineBasePower = 0.0f;
					GetDriver(q).GetCar().GetEngine().SetConstPower(0.0f);
					GetDriver(q).GetCar().m_fPowerTransfer = 1.0f;
				}
			}
		} 
		else
		{
			if(GetHumanDriver().GetCar().m_fPowerTransfer==0.5f )
			{
				for( int q=0; q< GetDriversCount(); q++)
				{
					if(GetDriver(q).GetDriverInfo().IsAI())
						GetDriver(q).GetCar().m_fPowerTransfer = 0.5f;
				}
			}
		}
		
		// Only human drivers get their best race tyres.
		for(int q=0; q< GetDriversCount(); q++) {
			if(GetDriver(q).GetDriverInfo().IsHuman()) {
				GetDriver(q).GetCar().SetBestRaceTyres();
			}
		}
		
		GetModule().TimerStart();
		if(m_Weather!=null)
			m_Weather.UnlockTime();

		m_bRaceIsRunning = false;
		m_fRaceStartTime = ODE_GetCurrentTime() + _TIME_TO_START_THE_RACE;
		SetCarsCanChangeGears( false );
		if(m_StartMachine!=null) {
			if(m_RaceTracer.Is(6) ) {
				StartRace();
			} else {
				HUDRaceStarter cHud = null;
				if(GetHUD()!=null)
					cHud = GetHUD();
				
				m_StartMachine.ActivateMachine(this,cHud);
				RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCamera().SetCameraForce();	
			}

		} else {
			StartRace();
		}
	}
	
	void NotifyCarTracersAboutRaceStart()
	{
		for(int i=0; i < GetDriversCount(); i++)
		{
			RaceDriver cDrv = GetDriver(i);
			if( cDrv != null
			&&	cDrv.GetCar() != null )
			{
				ICarTracer tracer = cDrv.GetCar().GetCarTracer();
				if( tracer != null )
					tracer.StartRace();
			}
		}
	}
	
	/**
	 * Tracer timers start before the running flag is set. The rank calculation reads
	 * m_bRaceIsRunning, and while it is false it stops itself.
	 */
	void StartRace()
	{
		GetRaceTracer().StartTimers();
		
		m_bRaceIsRunning = true;
		
		CheckRankVisibleOnRaceStart();
		SetCarsCanChangeGears( true );

		NotifyCarTracersAboutRaceStart();
		
		if( RallyGame.m_bLogCheckpointTimes )
		{
			for( int i=0; i<GetDriversCount(); i++)
			{
				RaceDriver cDrv = GetDriver(i);
				if( cDrv.GetDriverInfo().IsHuman() && cDrv.bNetIsOwner)
					cDrv.LogCarSettings();
			}
		}

		for( int i=0; i < GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver(i);
			// Every car's brakes score is marked valid at start. DriverFinishedTheRace reads the
			// flag for tracer type 3 results.
			if(cDriver!=null && cDriver.GetCar()!=null)
				cDriver.GetCar().m_bBrakesRaceScoreValid = true;
		}

		
		// In a drift race the AI engines are zeroed again at the actual start, and humans get full
		// power transfer.
		if( GetRaceTracer() instanceof DrifftingRaceTracer ){
			
			GetHumanDriver().GetCar().SetDragTractionControl();			

			for( int q=0; q< GetDriversCount(); q++){
				if( GetDriver(q).GetDriverInfo().IsHuman() )
					GetDriver(q).GetCar().m_fPowerTransfer = 1.0f;	
				if( GetDriver(q).GetDriverInfo().IsAI() ){
					GetDriver(q).GetCar().GetEngine().m_fEngineBasePower = 0.0f;
					GetDriver(q).GetCar().GetEngine().SetConstPower(0.0f);
					GetDriver(q).GetCar().m_fPowerTransfer = 1.0f;
				}
			}	
		}	
	}
	
	/**
	 * The periodic rank update is started only when more than one driver is in the race.
	 */
	void CheckRankVisibleOnRaceStart()
	{
		CheckRankVisible();			
		if( m_bRankVisible)
			StartCalculateResultsToUpdateHudRank();
	}
	
	private void CheckRankVisible()
	{
		boolean bFakeDriverFound = false;
		int nDriversCount = GetDriversCount();
		int nIluDoWyswietlenia = 0;
		for(int i=0; i < nDriversCount; i++ )
			{
				RaceDriver cDriver  = GetDriver(i);
				if( cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman() ){
					nIluDoWyswietlenia++;
				}
				
			}
		if( nDriversCount> 1 )
			m_bRankVisible=true;
		else
			m_bRankVisible=false;
	}
	
	/**
	 * Marks the rank invalid and calculates once right away. The method is then disabled before
	 * the 0.05 s repeat is set, so only one periodic schedule is active even after repeated
	 * starts.
	 */
	private void StartCalculateResultsToUpdateHudRank()
	{
		m_bRankValid = false;
		CalculateResultsToUpdateHudRank();
		DisableCallMethod( METHOD_CalculateResultsToUpdateHudRank );
		CallMethodEvery( METHOD_CalculateResultsToUpdateHudRank, 0.05f );
	}
	void StopCalculateResultsToUpdateHudRank()
	{
		DisableCallMethod( METHOD_CalculateResultsToUpdateHudRank );
	}
	boolean m_bRankValid = false;
	
	
	/**
	 * While the race runs, the HUD is redrawn only when the rank is not yet valid or the tracer
	 * reports a change. The rank counts as valid afterwards only if a tracer exists. Once the race
	 * stops, one final update runs and the periodic call is switched off.
	 */
	void CalculateResultsToUpdateHudRank()
	{		
		if (m_bRaceIsRunning)
		{			
			boolean bRankChanged = false;
			if( GetRaceTracer()!=null )
				bRankChanged = GetRaceTracer().CalculateCurrentRank();
			
			if( !m_bRankValid
			||	bRankChanged )		// Rank sie zmienil! 
			{
				UpdateHudRank();
			}
			m_bRankValid = GetRaceTracer()!=null;
		}else
		{
			UpdateHudRank();
			StopCalculateResultsToUpdateHudRank();
		}
	}
	
	/**
	 * Clearing m_bRankValid makes the next calculation redraw the HUD even when the tracer reports
	 * no change.
	 */
	void ForceUpdateHudRank()
	{
		m_bRankValid = false;
		CalculateResultsToUpdateHudRank();
	}
	/**
	 * Parallel HUD competitor arrays with one slot per row. Each row holds a label such as "2.
	 * nick", its time or score text, and a status whose value 0 marks an owned human, 1 any other
	 * driver, with bit 256 marking an invalid time. They are shared between drivers through
	 * HUDUpdateNetCompetitors.
	 */
	public String[] m_aCompetitors = null;
	public String[] m_aCompetitorsTimes = null;
	public int[]	m_aCompetitorsStatus = null;
	
	/**
	 * Returns the highest index of the last passed checkpoint (checkpoints added minus one) among
	 * AI and human drivers that have a car tracer. It returns -1 when no such driver has passed
	 * any. Example: counts 3 and 5 give 4.
	 */
	int CalculateLeaderCheckpoint()
	{
		int nLeadCheckPoint = -1;
		for(int i=0; i < GetDriversCount(); i++)	{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver!=null && 
					cDriver.GetCar()!=null && 
					cDriver.GetCar().GetTracer()!=null &&
					cDriver.m_DriverInfo!=null &&
					( cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman() ) ) {
			
				int nCheckPoint = cDriver.GetCar().GetTracer().GetCheckpointsAddedCount()-1;
				if(nLeadCheckPoint < nCheckPoint)
					nLeadCheckPoint = nCheckPoint;
			}
		}	
		return nLeadCheckPoint;
	}
	boolean m_bDriversTabUpdateOnce = false;
	

	
	/**
	 * Score ranking. In RaceNet every driver's rank is set from GetPlace against the AI+human
	 * count, and the shared arrays are passed on unchanged. Offline, drivers are sorted by total
	 * score in descending order and given score places 1..n. Example: scores 50, 80, 20 sort to
	 * indices 1, 0, 2, with places 1, 2 and 3.
	 */
	void UpdateScoreHudRank()
	{
		if( this instanceof RaceNet )
		{
			int nDriversCnt = GetDriversCount();
			int nHumansPlusAI = 0;
			for(int i=0; i < nDriversCnt; i++)
			{
				if(GetDriver(i) != null && GetDriver(i).GetDriverInfo() != null && (GetDriver(i).GetDriverInfo().IsAI() || GetDriver(i).GetDriverInfo().IsHuman()))
					nHumansPlusAI++;
			}

			for(int i=0; i < nDriversCnt; i++)
			{
				RaceDriver cDriver = GetDriver(i);
				if( m_bRaceIsRunning )
				{
					if( !cDriver.GetCar().GetTracer().Is(4) 
					&&  !cDriver.GetCar().GetTracer().Is(5) )
						cDriver.SetRank(cDriver.GetPlace(), nHumansPlusAI );
				}else
				{
					if( !cDriver.GetCar().GetTracer().Is(4) 
					&&  !cDriver.GetCar().GetTracer().Is(5) )
						cDriver.ResetRank();
				}
				
				cDriver.HUDUpdateNetCompetitors( m_aCompetitors, m_aCompetitorsTimes, m_aCompetitorsStatus );
			}	
				
			return;
		}
		
		boolean bEnableLog = false;

		if( !m_bRaceIsRunning )
		{
			return;
		}
		
		int nDriversCnt = GetDriversCount();
		boolean bAI = false;
		m_bDriversTabUpdateOnce = true;
		// The arrays are reallocated only when there are more drivers than slots. Spare slots from
		// earlier, larger lists are cleared to null and 0 below.
		if( m_aCompetitors==null
		||	m_aCompetitors.length < nDriversCnt )
		{
			m_aCompetitors = new String[nDriversCnt];				
			m_aCompetitorsTimes = new String[nDriversCnt];
			m_aCompetitorsStatus = new int[nDriversCnt];
		}
		
		for(int i=0; i<m_aCompetitors.length; i++)
		{
			m_aCompetitors[i] = null;
			m_aCompetitorsTimes[i] = null;
			m_aCompetitorsStatus[i] = 0;
		}

		int nLeadCheckPoint = CalculateLeaderCheckpoint();
		GetRaceTracer().GetBestTimeInCheckpoint( nLeadCheckPoint );
		int []nScores = new int[nDriversCnt];
		for( int i=0; i<nDriversCnt; i++)
			nScores[i]=i;
		
		// sortuje kierowców według punktów
		int x = 0;
		// Pairwise swap sort over driver indices. The higher total score moves to the front, and
		// equal scores keep their relative order.
		for( int i=0; i<nDriversCnt-1; i++)
			for( int j=i+1; j<nDriversCnt; j++)
			{
				if( GetDriver(nScores[i]).GetTotalScore()  < GetDriver(nScores[j]).GetTotalScore()  )
				{
					x = nScores[i];
					nScores[i] = nScores[j];
					nScores[j] = x;
				}
			}		
		
		for( int i=0; i<nDriversCnt; i++ )
		GetDriver(nScores[i]).SetScorePlace(i+1);
		
		for(int q=0; q < nDriversCnt; q++){
			int i = q;
			RaceDriver cDriver = GetDriver(nScores[i]);
			if( cDriver==null || 
					cDriver.GetCar()==null || 
					cDriver.GetCar().GetTracer()==null  ||
					bAI && cDriver.m_DriverInfo==null  ||
					bAI && ( !cDriver.m_DriverInfo.IsAI() &&  !cDriver.m_DriverInfo.IsHuman())  
					)
				continue;
			
			int nIndex = i;
			
			if( nIndex<0 || nIndex >= nDriversCnt)
				continue;
			
			
			NetPlayerInfo cPlayerInfo = new NetPlayerInfo();
			if( cPlayerInfo != null )
			{
				cPlayerInfo.m_sNick = cDriver.m_DriverInfo.m_sName;
				cPlayerInfo.m_bNickValid = true;				
				if(cDriver.m_DriverInfo.IsHuman() )
					cPlayerInfo.bNetIsOwner=true;
				else cPlayerInfo.bNetIsOwner=false;
				m_aCompetitors[nIndex] = String.valueOf( cDriver.GetScorePlace() ) +". "+ cPlayerInfo.GetNick();
				m_aCompetitorsTimes[nIndex] = RallyGame.ToDottedString( cDriver.GetTotalScore() );
				m_aCompetitorsStatus[nIndex] = cPlayerInfo.bNetIsOwner?0:1;
				//  timeout
				m_aCompetitorsStatus[nIndex] |=  (0);
			}
			else
			{
				m_aCompetitors[nIndex] = "";
				m_aCompetitorsTimes[nIndex] = "";
				m_aCompetitorsStatus[nIndex] = 1;
			}
		
		}
		
		nDriversCnt = GetDriversCount();
		int nHumansPlusAI = 0;
		for(int i=0; i < nDriversCnt; i++)
		{
			if( GetDriver(i) != null && GetDriver(i).GetDriverInfo() != null && (GetDriver(i).GetDriverInfo().IsAI() || GetDriver(i).GetDriverInfo().IsHuman() ))
				nHumansPlusAI++;
		}
		bAI = false;
		
		// Fake and ghost entries get no HUD update. Drivers whose car tracer reports type 4 or 5
		// keep their rank unchanged.
		for(int i=0; i < nDriversCnt; i++)
		{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver.m_DriverInfo==null || !cDriver.m_DriverInfo.IsAI() && !cDriver.m_DriverInfo.IsHuman() )
				continue;			
			
			if( m_bRaceIsRunning )
			{
				if( !cDriver.GetCar().GetTracer().Is(4) 
				&&	!cDriver.GetCar().GetTracer().Is(5) )
					cDriver.SetRank(cDriver.GetScorePlace(), nHumansPlusAI );
			}
			else
			{
				if( !cDriver.GetCar().GetTracer().Is(4) 
				&&	!cDriver.GetCar().GetTracer().Is(5) )
					cDriver.ResetRank();
			}

			
			// Placeholder rows "n. ----------" with time "00:00:00" are made only when the arrays
			// do not exist yet.
			if( m_aCompetitors==null )
			{
				m_aCompetitors = new String[nDriversCnt];				
				m_aCompetitorsTimes = new String[nDriversCnt];
				m_aCompetitorsStatus = new int[nDriversCnt];					
				for(int j=0; j<m_aCompetitors.length; j++)
				{
					m_aCompetitors[j] = String.valueOf( j+1 ) +". ----------";
					m_aCompetitorsTimes[j] = "00:00:00";
					m_aCompetitorsStatus[j] = 0;
				}
			}
			cDriver.HUDUpdateNetCompetitors( m_aCompetitors, m_aCompetitorsTimes, m_aCompetitorsStatus );
		}

	}
	
	/**
	 * Grafika współrzędnych mapy na GPS
	 * 
	 **/
	Vector vPos = new Vector();
	/**
	 * Scratch vectors that UpdateOPPosOnGPS overwrites on every call. Their values are not kept
	 * between calls.
	 */
	Vector vActualOPPos = new Vector();
	Vector vNewPos = new Vector();
	Vector vDir = new Vector();
	
	/**
	 * Places the start marker and, for tracer types 3, 4 and 5, an objective arrow on the HUD
	 * minimap relative to the player's car icon. The world position is divided by level size and
	 * margin scale to get a map-texture coordinate. The car's texture position is subtracted, and
	 * the result is scaled by map size over zoom. Example: x 600, level 1000, margin 1 gives 0.6.
	 * Minus the car's 0.5 leaves 0.1, and times 256/2 gives 12.8. The offset is then rotated by
	 * minus the map rotation.
	 */
	void UpdateOPPosOnGPS()
	{		

		if(GetHumanDriver()==null)
			return;
		HUD cHud = GetHumanDriver().GetHUD();
		
		if(cHud==null)
			return;
		
		UIButton cPlayer = (UIButton)cHud.GetElem( "ID_MAP_CAR" );		
		UIButton cStart = (UIButton)cHud.GetElem("ID_START");
		if(cStart == null)
			return;
		
		// Tracer types 3 and 4 hide the start marker and take the NormalRaceTracer's last point as
		// the position, which requires that tracer class. Type 5 only hides the marker. All other
		// types use the first track point.
		if( !GetRaceTracer().Is(4) && !GetRaceTracer().Is(3) && !GetRaceTracer().Is(5) )
			GetRaceTracer().GetFirstTrackPointInformation( vActualOPPos, vDir );
		else
		{ 
			if( !GetRaceTracer().Is(5) )
			{
				vActualOPPos.Set(((NormalRaceTracer)GetRaceTracer()).vLastpoint);						
				cStart.Hide();
				cStart.SetVisible( false );
				cStart = null;
			}else
			if( GetRaceTracer().Is(5) )
			{
				cStart.Hide();
				cStart.SetVisible( false );
				cStart = null;
			}									
		}
		vPos.fX = vActualOPPos.fX/cHud.m_vLevelSize.fX/cHud.m_fMarginMapScale;
		vPos.fZ = vActualOPPos.fZ/cHud.m_vLevelSize.fZ/cHud.m_fMarginMapScale;
		vPos.fX-=cHud.CarPosOnTexture().fX;
		vPos.fZ-=cHud.CarPosOnTexture().fZ;
		vPos.fX*=cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom;
		vPos.fZ*=cHud.m_cMapTrack.GetSize().fY/cHud.m_fCurrentZoom;
		
		float fRotSin2 = (float)Math.sin( -(cHud.GetMapRot()*3.1415f/180.0f) );
		float fRotCos2 = (float)Math.cos( -(cHud.GetMapRot()*3.1415f/180.0f) );

		vNewPos.fX = vPos.fZ*fRotSin2 + vPos.fX*fRotCos2;
		vNewPos.fY = vPos.fZ*fRotCos2 - vPos.fX*fRotSin2;
		
		float fMulti = cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom/4.0f;
				
		// The start marker is hidden once its offset exceeds a quarter of the zoomed map width,
		// which keeps it inside the round map area.
		if( vNewPos.Len()>fMulti )
		{
			if(cStart!=null)
			cStart.Hide();	
		}else
		{
			if(cStart!=null)
			cStart.Show();
		}
		
		vNewPos.fX += ((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fX;
		vNewPos.fY += ((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fY;
		
		if(cStart!=null)
			cStart.SetPos( vNewPos );		


		
		if( !GetRaceTracer().Is(4) && !GetRaceTracer().Is(3) && !GetRaceTracer().Is(5) )	
			return;
				
		UIButton cArrow = (UIButton)cHud.GetElem("ID_OP");	
		if( cArrow==null)
			return;
		cArrow.SetColor(1.0f,1.0f,0.0f);
		cArrow.Show();
		// The objective position comes from the human car's tracer, cast to the class matching the
		// race tracer type: 4 to Baja, 3 to Legal, 5 to Freestyle.
		if( GetRaceTracer().Is(4) )
			vActualOPPos.Set(((BajaRaceCarTracer)GetHumanDriver().GetCar().GetTracer()).GetOPPos());
		else 
		if( GetRaceTracer().Is(3) )
			vActualOPPos.Set(((LegalRaceCarTracer)GetHumanDriver().GetCar().GetTracer()).GetOPPos());
		else
		if( GetRaceTracer().Is(5) )
			vActualOPPos.Set(((FreestyleRaceCarTracer)GetHumanDriver().GetCar().GetTracer()).GetOPPos());

		vPos.fX = vActualOPPos.fX/cHud.m_vLevelSize.fX/cHud.m_fMarginMapScale;
		vPos.fZ = vActualOPPos.fZ/cHud.m_vLevelSize.fZ/cHud.m_fMarginMapScale;
		vPos.fX -= cHud.CarPosOnTexture().fX;
		vPos.fZ -= cHud.CarPosOnTexture().fZ;
		vPos.fX *= cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom;
		vPos.fZ *= cHud.m_cMapTrack.GetSize().fY/cHud.m_fCurrentZoom;
					
		float fRotSin = (float)Math.sin( -(cHud.GetMapRot()*3.1415f/180.0f) );
		float fRotCos = (float)Math.cos( -(cHud.GetMapRot()*3.1415f/180.0f) );

		vNewPos.fX = vPos.fZ*fRotSin + vPos.fX*fRotCos;
		vNewPos.fY = vPos.fZ*fRotCos - vPos.fX*fRotSin;

		
		float fMultiArrow = cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom/4.0f;
		
		// An arrow beyond the quarter-width radius is clamped onto that radius and made
		// transparent. Inside the radius it is fully opaque.
		if( vNewPos.Len()>fMultiArrow )
		{
			vNewPos.Normalize();
			vNewPos.Mul(fMultiArrow);
			cArrow.SetTextureAlpha(0);
		}else
		{
			cArrow.SetTextureAlpha(1f);
		}
		
		vNewPos.fX+=((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fX;
		vNewPos.fY+=((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fY;
		
		cArrow.SetPos( vNewPos );
		
	}
	
	
	/**
	 * Tracer types 1 and 3 use the score ranking instead. For all others: in RaceNet each driver's
	 * rank comes from GetPlace, and the existing arrays are passed unchanged. Offline, drivers
	 * that are neither AI nor human are removed from the list first. A table ordered by place is
	 * then built, with checkpoint times, and sent to every AI and human driver.
	 */
	void UpdateHudRank()
	{
		// Tracer types 3 and 6 hide the HUD's ID_RANK element before any ranking is done.
		if ( GetRaceTracer() != null && (GetRaceTracer().Is(3) || GetRaceTracer().Is(6)) && 
				GetHumanDriver()!= null && GetHumanDriver().GetHUD()!= null && GetHumanDriver().GetHUD().GetElem("ID_RANK") != null )
				GetHumanDriver().GetHUD().GetElem("ID_RANK").SetVisible( false );					
		
		if( GetRaceTracer().Is(1) || GetRaceTracer().Is(3) )
		{
			UpdateScoreHudRank();
			return;
		}
		
		if( this instanceof RaceNet )
		{
			int nDriversCnt = GetDriversCount();
			int nHumansPlusAI = 0;
			for(int i=0; i < nDriversCnt; i++)
			{
				if(GetDriver(i) != null && GetDriver(i).GetDriverInfo() != null && (GetDriver(i).GetDriverInfo().IsAI() || GetDriver(i).GetDriverInfo().IsHuman()))
					nHumansPlusAI++;
			}

			for(int i=0; i < nDriversCnt; i++)
			{
				RaceDriver cDriver = GetDriver(i);
				if( m_bRaceIsRunning )
				{
					if( !GetRaceTracer().Is(5) )
						cDriver.SetRank( cDriver.GetPlace(), nHumansPlusAI );
				}else
				{
					if( !GetRaceTracer().Is(5) )
						cDriver.ResetRank();
				}
				
				cDriver.HUDUpdateNetCompetitors( m_aCompetitors, m_aCompetitorsTimes, m_aCompetitorsStatus );
			}				
			return;
		}
		
		boolean bEnableLog = false;

		if( !m_bRaceIsRunning )
		{
			return;
		}
		int nDriversCnt = GetDriversCount();
		int nIluDoRankingu = 0;
		boolean bAI = false;
		// usuwam kierowców, którzy nie są ani AI ani człowiekiem, liczę pozostałych
		for(int i=0; i < nDriversCnt; nDriversCnt = GetDriversCount())
		{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver == null )
				i = nDriversCnt;
			else
			{
				if( cDriver.m_DriverInfo !=null )
				{
					if( cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman() )
					{
						nIluDoRankingu++;
						i++;
					}
					else
						m_aRaceDrivers.remove(cDriver);	
					if( cDriver.m_DriverInfo.IsAI() )
						bAI = true;
				}else
					m_aRaceDrivers.remove(cDriver);	
			}
		}

		m_bDriversTabUpdateOnce = true;
		if( m_aCompetitors==null
		||	m_aCompetitors.length < nDriversCnt )
		{
			// Without AI the arrays are sized by the whole driver count. With AI they are sized by
			// the counted AI and human drivers.
			if(!bAI)
			{
				m_aCompetitors = new String[nDriversCnt];				
				m_aCompetitorsTimes = new String[nDriversCnt];
				m_aCompetitorsStatus = new int[nDriversCnt];
				nIluDoRankingu = nDriversCnt;
			}
			else
			{
				m_aCompetitors = new String[nIluDoRankingu];				
				m_aCompetitorsTimes = new String[nIluDoRankingu];
				m_aCompetitorsStatus = new int[nIluDoRankingu];				
			}
		}
		
		for(int i=0; i<m_aCompetitors.length; i++)
		{
			m_aCompetitors[i] = null;
			m_aCompetitorsTimes[i] = null;
			m_aCompetitorsStatus[i] = 0;
		}

		int nLeadCheckPoint = CalculateLeaderCheckpoint();
		GetRaceTracer().GetBestTimeInCheckpoint( nLeadCheckPoint );
		int []nPlaceIndex = new int[nIluDoRankingu];
		int nTmpIndex = 0;
		for( int i=0; i<nIluDoRankingu; i++ )
		{
			nPlaceIndex[i]=i;
		}
		// With AI present, each driver's place is collected and the places are sorted in ascending
		// order. A driver's row is the slot holding its place. Example: places {3, -1, 1} sort to
		// {-1, 1, 3}, so place 3 goes to row 2 and place -1 to row 0. Drivers with place -1 also
		// have their finished flags cleared.
		if( bAI )
		{
			for( int i=0; i<nDriversCnt; i++ )
			{
				RaceDriver cDriver = GetDriver(i);
				if( cDriver==null || 
						cDriver.GetCar()==null || 
						cDriver.GetCar().GetTracer()==null  ||
						bAI && cDriver.m_DriverInfo==null || 
						bAI && !cDriver.m_DriverInfo.IsAI() && !cDriver.m_DriverInfo.IsHuman()  )
					continue;
				
				if(cDriver.GetPlace()==-1)
				{
					cDriver.GetCar().m_bCarFinishedTheRace=false;
					cDriver.m_bFinishedRace=false;
				}
				nPlaceIndex[nTmpIndex] = cDriver.GetPlace();
				nTmpIndex++;
			}
			int x = 0;			
			for(int i=0; i<nIluDoRankingu-1; i++)
				for(int j=i+1; j<nIluDoRankingu; j++)
					if( nPlaceIndex[i]>nPlaceIndex[j] )
					{
						x=nPlaceIndex[i];
						nPlaceIndex[i]=nPlaceIndex[j];
						nPlaceIndex[j]=x;
					}
		}
		
		for(int i=0; i < nDriversCnt; i++)
		{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver==null || 
					cDriver.GetCar()==null || 
					cDriver.GetCar().GetTracer()==null  ||
					bAI && cDriver.m_DriverInfo==null || 
					bAI && ( !cDriver.m_DriverInfo.IsAI() && !cDriver.m_DriverInfo.IsHuman() ) 
					)
				continue;
			
			int nPlace = cDriver.GetPlace();
			// Without AI the row is place - 1, so places below 1 or above the driver count are
			// skipped.
			int nIndex = nPlace-1;
			if( bAI )
			for( int y=0; y<nIluDoRankingu; y++ )
			if( nPlace == nPlaceIndex[y] )
				nIndex = y;
			
			if( nIndex<0 || nIndex >= nDriversCnt)
				continue;
			
			
			NetPlayerInfo cPlayerInfo = new NetPlayerInfo();
			if( cPlayerInfo != null )
			{
				if( bAI )
				{
					cPlayerInfo.m_sNick = cDriver.m_DriverInfo.m_sName;
					cPlayerInfo.m_bNickValid = true;				
					if(cDriver.m_DriverInfo.IsHuman() )
					{
						cPlayerInfo.bNetIsOwner=true;
					}
					else cPlayerInfo.bNetIsOwner=false;
				}
				String sTime = "";
				boolean bTimeValid = true;
				
				// A time is shown only once the driver has reached the tracer's minimum
				// checkpoint. Otherwise the time text stays empty. A driver behind the leader gets
				// a " (+n)" suffix with the checkpoint gap. Example: leader at 5, driver at 3
				// gives " (+2)". Times of -1 or less show dashes.
				int nCheckPoint = cDriver.GetCar().GetTracer().GetCheckpointsAddedCount()-1;
				if( nCheckPoint >= cDriver.GetCar().GetTracer().GetMinCheckpointToCalcTime() )
				{
					float fDriverTime = cDriver.GetCar().GetTracer().GetCheckpointTime(nCheckPoint);
					int nDriverScore = (int) (cDriver.m_fScore + cDriver.m_fTmpScore);										
										
					GetRaceTracer().GetBestTimeInCheckpoint( nCheckPoint );
					
					String sPrefix = "";
					String sPostfix = "";
					float fTime = 0.0f;
					if( nLeadCheckPoint==nCheckPoint )
					{
						fTime = fDriverTime;					
						sPrefix = "  ";
					}
					else
					{
						fTime = fDriverTime;
						sPrefix = "  ";
						sPostfix = " (+"+ (nLeadCheckPoint-nCheckPoint) + ")";
					}					
					sTime = sPrefix + ( fTime > -1 ? RaceTimer.TimeToStringWithDNF( fTime ) : "    -   " ) + sPostfix;
					
				}
				
				// Tracer type 5 numbers rows by list position i+1 instead of by place.
				if(GetRaceTracer().Is(5))
					m_aCompetitors[nIndex] = String.valueOf( i+1 ) +". "+ cPlayerInfo.GetNick();
				else
					m_aCompetitors[nIndex] = String.valueOf( nIndex+1 ) +". "+ cPlayerInfo.GetNick();
				m_aCompetitorsTimes[nIndex] = sTime;
				m_aCompetitorsStatus[nIndex] = cPlayerInfo.bNetIsOwner?0:1;
				//  timeout
				m_aCompetitorsStatus[nIndex] |=  (bTimeValid?0:256);
			}
			else
			{
				m_aCompetitors[nIndex] = "";
				m_aCompetitorsTimes[nIndex] = "";
				m_aCompetitorsStatus[nIndex] = 1;
			}
		}
		
		// Counts are taken again after the table is built, because the removal loop above may have
		// shrunk the list. The per-driver rank total then uses AI plus human drivers only.
		nDriversCnt = GetDriversCount();
		nIluDoRankingu = 0;
		bAI = false;
		for(int i=0; i < nDriversCnt; i++)
		{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver == null || cDriver.m_DriverInfo ==null )
				continue;
			if( cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman() )
				nIluDoRankingu++;
			if( cDriver.m_DriverInfo.IsAI() )
				bAI = true;
		}
		
		for(int i=0; i < nDriversCnt; i++)
		{
			RaceDriver cDriver = GetDriver(i);
			if( cDriver.m_DriverInfo ==null || !cDriver.m_DriverInfo.IsAI() && !cDriver.m_DriverInfo.IsHuman() )
				continue;			
			
			if( m_bRaceIsRunning )
			{
				if( !cDriver.GetCar().GetTracer().Is(4) && !cDriver.GetCar().GetTracer().Is(5) )
					cDriver.SetRank(cDriver.GetPlace(), nIluDoRankingu );
			}
			else
			{
				if( !cDriver.GetCar().GetTracer().Is(4) && !cDriver.GetCar().GetTracer().Is(5) )
					cDriver.ResetRank();
			}
			
			if( m_aCompetitors==null )
			{
				m_aCompetitors = new String[nIluDoRankingu];				
				m_aCompetitorsTimes = new String[nIluDoRankingu];
				m_aCompetitorsStatus = new int[nIluDoRankingu];					
				for(int j=0; j<m_aCompetitors.length; j++)
				{
					m_aCompetitors[j] = String.valueOf( j+1 ) +". ----------";
					m_aCompetitorsTimes[j] = "00:00:00";
					m_aCompetitorsStatus[j] = 0;
				}
			}
			cDriver.HUDUpdateNetCompetitors( m_aCompetitors, m_aCompetitorsTimes, m_aCompetitorsStatus );
		}
	}
	/**
	 * Updates one driver's rank from its place against the number of AI and human drivers. Drivers
	 * whose tracer reports type 4 or 5 are left unchanged.
	 */
	void UpdateHudRank(RaceDriver cDriver)
	{				
		if( cDriver == null )
			return;
		
		int nDriversCnt = GetDriversCount();
		int nHumansPlusAI = 0;
		for(int i=0; i < nDriversCnt; i++)
		{
			if(GetDriver(i) != null && GetDriver(i).GetDriverInfo() != null && (GetDriver(i).GetDriverInfo().IsAI() || GetDriver(i).GetDriverInfo().IsHuman()))
				nHumansPlusAI++;
		}

		if( !cDriver.GetCar().GetTracer().Is(4) && !cDriver.GetCar().GetTracer().Is(5))
			cDriver.SetRank(cDriver.GetPlace(), nHumansPlusAI );
	}
	
	
	
	void SetCarsCanChangeGears( boolean bCanChange )
	{
		for( int i=0; i<GetDriversCount(); i++ )
		{
			RaceDriver cDrv = GetDriver( i );
			if( cDrv.GetCar() != null )
			{
				cDrv.GetCar().SetCanChangeGear( bCanChange );
			}
		}
	}
	
	/**
	 * Restarts every driver. AI and human drivers (types 1 and 0) then get respawn enabled, nitro
	 * level 1.0 and a monster collision time of 1.0.
	 */
	void RestartDrivers()
	{
		int nPlace = 1;
	
		for(int i=0; i<m_aRaceDrivers.size(); i++) {
			RaceDriver driver = (RaceDriver)m_aRaceDrivers.get(i);
			driver.Restart();
			if( driver.m_DriverInfo.m_DriverType.nValue == 1 
			 || driver.m_DriverInfo.m_DriverType.nValue == 0 ) {
				driver.GetCar().m_bRespawnEnabled = true; 		
				nPlace++;

				if( !(this instanceof RaceNet))
					if( driver.GetCar().GetTracer().Is(2) )
						driver.GetCar().m_fNitroLevel = 1.0f;
					else
						driver.GetCar().m_fNitroLevel = 1.0f;
				else
					driver.GetCar().m_fNitroLevel = 1.0f;
				driver.GetCar().m_fMonsterLastCollisionTime = 1.f;
			}
		}
	}	
	
	/**
	 * The competitor arrays must already exist, since their loop reads m_aCompetitors.length. They
	 * are then dropped so the next rank update builds fresh ones for the restarted race.
	 */
	void Restart() 
	{
		m_vPaintingNums = new int [10];
		RestartDrivers();
	
		StartCountingDown();
		
		m_nDriversFinishedRace = 0;
		for(int i=0; i<m_aCompetitors.length; i++)
		{
			m_aCompetitors[i] = null;
			m_aCompetitorsTimes[i] = null;
			m_aCompetitorsStatus[i] = 0;
		}
		m_aCompetitors=null;
		m_aCompetitorsStatus=null;
		m_aCompetitorsTimes=null;
	}
	
	TrackModule	GetTrackModule()
	{
		return m_Module;
	}
	
	void SetTrackModule( TrackModule module )
	{
		m_Module = module;
	}

	/**
	 * Repeated calls are ignored through m_bPaused. The race timer is paused only outside network
	 * modules.
	 */
	public			void		Pause()
	{
		if( m_bPaused ) return;
		m_bPaused = true;

		for(int i=0; i<m_aRaceDrivers.size(); i++)
		{
			((RaceDriver) m_aRaceDrivers.get(i)).Pause();
		}
		if(!m_Module.IsNetModule())
			m_RaceTimer.Pause();
	}
	public			void		UnPause()
	{		
		if( !m_bPaused ) return;
		
		m_bPaused = false;

		for(int i=0; i<m_aRaceDrivers.size(); i++)
		{
			((RaceDriver) m_aRaceDrivers.get(i)).UnPause();
		}
	
		m_RaceTimer.Unpause();
	}		
	
	RaceTimer GetClock(){ return m_RaceTimer; }


		
	IRaceTracer GetRaceTracer() {
		return m_RaceTracer;
	}
	RaceInfo GetRaceInfo() { return m_cRaceInfo; }
	void SetRaceInfo( RaceInfo raceInfo ) { m_cRaceInfo=raceInfo; }
	
	int GetRaceType() { return m_RaceType.GetValue(); }
	
	boolean			m_bPaused = false;
	
	boolean IsSplitScreen() {
		return m_cRaceInfo.IsSplitScreenRace();
	}
	
	
	// Net Interface
	void DriverDead( RaceDriver driver ) {
	
		if( m_Module.IsNetModule() )
		{
		}
		else if( driver instanceof HumanRaceDriver )
		{
			// Offline the player's death shows the death menu, as the broken engine shows its own.
			m_Module.ShowMenuDriverDead();
		}
	}
	
	/**
	 * In network play only the owning machine shows the engine menu. Offline, the driver is
	 * finished without the post-race menu first, then the engine menu is shown.
	 */
	void DriverCarEngineOutOfOrder( RaceDriver driver )
	{
		if( m_Module.IsNetModule() )
		{
				if( driver.bNetIsOwner )
					m_Module.ShowMenuEngineOutOfOrder();
		}
		else
		{
			DriverFinishedTheRace(driver, false);		
				m_Module.ShowMenuEngineOutOfOrder();
		}
		
	}	
	
	/**
	 * A dead driver finishes without the post-race menu.
	 */
	void DriverFinishedTheRace(RaceDriver driver){ 
		DriverFinishedTheRace(driver, !driver.m_bDead);
	}
	
	/**
	 * Collects AI and human drivers that have finished, with their result times. The list sorts
	 * them and assigns places.
	 */
	NetFinishedDriverInfoList CalculateResultsFinishedDrivers()
	{				
		NetFinishedDriverInfoList cResultsList = new NetFinishedDriverInfoList();
	
		for (int i = 0; i <GetDriversCount(); i++) 
		{
			RaceDriver cDriver = GetDriver(i);
			if((cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman()) && cDriver.GetFinishedRace())
			{
				cResultsList.Add(new NetFinishedDriverInfo(cDriver, cDriver.GetResultTime()));
			}
		}
		
		cResultsList.Sort();        	
		cResultsList.ApplyPlaces();                         
	
		return cResultsList;
	}

	/**
	 * The driver's car tracer must be a TimeRaceCarTracer. The result is written there and the
	 * driver marked finished. The HUD rank is then forced to refresh and the post-race menu
	 * reloaded.
	 */
	void ChangeResultForPlayer(RaceDriver cDrv, float fResult) 
	{							
		((TimeRaceCarTracer)cDrv.GetCar().GetCarTracer()).SetResultTime(fResult);
		cDrv.SetFinishedRace(true);	
		CalculateResultsFinishedDrivers();
		ForceUpdateHudRank();
		m_Module.RefreshMenuPostRace();
		
	}
	
	/**
	 * Final results are calculated only for a successful finish mode. The finish menus run only
	 * when the last finishing driver was human.
	 */
	void FinishRace(int nMode)
	{	
		m_bRaceFinishedSuccesfull = EFinishRaceMode.IsSuccesfull( nMode );
		if( m_bRaceFinishedSuccesfull && GetRaceTracer()!=null )
		{
			GetRaceTracer().CalculateResults();
		}
		if( m_bPlayerFinish )
			FinishRaceDo( nMode );
	}
	
	void StopCars()
	{
		for(int i=0; i < GetDriversCount(); i++)
		{
			RaceDriver cDrv = GetDriver( i );
			if( cDrv.GetCar() != null )
				cDrv.GetCar().StopAfterRaceFinish();
		}
	}
	
	void FinishRaceDo( int nMode )
	{
		m_Module.BackFromMenuPauseIfVisible();
		// The post-race menu may replace only the network or death menus listed here, or no menu
		// at all. Over any other open menu, a warning dialog is shown instead.
		boolean bShowMenuPostRace = m_Module.IsMenuNetPreRaceVisible() || m_Module.IsMenuNetStartingVisible()  || m_Module.IsMenuNetPostRaceVisible() || m_Module.IsMenuSpectateVisible() || m_Module.IsMenuNetPauseVisible() || m_Module.IsMenuDeathVisible() || !m_Module.IsMenuVisible() ;
		if( !bShowMenuPostRace )
		{
			m_Module.ShowRaceFinishedWarningDlg();
		}
		
		switch( nMode )
		{
			case 0:
			case 1:
				if( bShowMenuPostRace )
					m_Module.ShowMenuPostRace();
				break;
			case 2:
				if( bShowMenuPostRace )
				{
					m_Module.ShowMenuPostRace();
				}
				break;
			case 3:
			case 4:
			case 5:
				if( bShowMenuPostRace )
				{
					m_Module.ShowMenuPostRace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ends the race for every unfinished AI driver. Its remaining distance (lap length times
	 * 100000 minus distance from start) is compared with a fixed speed constant times the race
	 * time left. If even that speed cannot reach the finish in time, both scores are zeroed. Any
	 * pending score is then added to the score before the driver is finished without the menu.
	 */
	void FinishAllDriversDrift()
	{
		for(int q=0; q < GetDriversCount(); q++)
		{
			RaceDriver driver = GetDriver(q);
			if(!driver.GetFinishedRace() && driver.GetDriverInfo()!=null && driver.GetDriverInfo().IsAI())
			{
				float fTrackLen = GetRaceInfo().m_fLapLength*100000.0f;
				float fCarPos = 0.0f;
				if (driver.GetCar()!=null && driver.GetCar().GetTracer()!=null) {
					fCarPos = driver.GetCar().GetTracer().GetDistanceFromStart();
					float fTimeToRaceEnd = GetRaceInfo().m_fRaceMaxTime  - GetClock().GetRaceTime();
					float fDistanceToFinish = fTrackLen-fCarPos;
					float fSpeed = 1666.666666667f;
					if( fSpeed * fTimeToRaceEnd < fDistanceToFinish )
					{
						//  nie ma szans na ukonczenie
						driver.m_fScore=0;
						driver.m_fTmpScore=0;
					}

					driver.m_fScore += driver.m_fTmpScore;
					driver.m_fTmpScore = 0;
					
					DriverFinishedTheRace(driver,false);
				}
			}
		}
	}
		
	/**
	 * Finishes every unfinished driver without the post-race menu. Drivers that already finished
	 * are skipped, and so are drivers without a car, by DriverFinishedTheRace itself.
	 */
	void FinishAllDriversLegal()
	{
		for(int q=0; q < GetDriversCount(); q++)
		{
			RaceDriver driver = GetDriver(q);
			if(!driver.GetFinishedRace())
			{
				DriverFinishedTheRace(driver,false);
			}
		}
	}
	
	
	/**
	 * The finished flag makes repeated calls do nothing. The result passed on depends on the car
	 * tracer type. Type 1 adds pending score into the score and, for a human, finishes all AI.
	 * Type 4 uses the current time. Type 3 uses the driver's score, or 1000000000 when the brakes
	 * score is invalid, and a human schedules FinishAllDriversLegal. Other types use the tracer's
	 * result time.
	 */
	void DriverFinishedTheRace(RaceDriver driver, boolean bMenuPostRace )
	{
		if(driver.m_bFinishedRace)
			return;
		
		if( driver.GetCar() == null )
			return;
		
		driver.SetFinishedRace(true);
		driver.GetCar().StopAfterRaceFinish();
		driver.GetCar().m_bRespawnEnabled = false;		
	
		// Overwritten by each finishing driver, so it shows whether the most recent finisher was
		// human. FinishRace reads it.
		m_bPlayerFinish = driver.m_DriverInfo.IsHuman();

		if( driver.GetCar().GetTracer().Is(1) )
		{		
			//  wyniki dostaja tylko tak na prawde dopiero tutaj
			driver.m_fScore += driver.m_fTmpScore;
			driver.m_fTmpScore = 0;
			DriverFinishedTheRaceEX( driver, driver.m_fScore );
			
			
			if( m_bPlayerFinish )
			{							
				FinishAllDriversDrift();
			}	
		}
		else if( driver.GetCar().GetTracer().Is(4) )
		{
			DriverFinishedTheRaceEX( driver, GetTime() );
		}
		else
		if( driver.GetCar().GetTracer().Is(3) )
		{
			if( driver.GetCar().m_bBrakesRaceScoreValid )
			{
				DriverFinishedTheRaceEX( driver, driver.GetCar().GetDriver().m_fScore );
			}
			else
				DriverFinishedTheRaceEX( driver, 1000000000.0f );
			driver.GetCar().m_bBrakesRaceScoreValid = true;
		
			if(driver.GetDriverInfo().IsHuman())
			{
				CallMethodIn( "FinishAllDriversLegal", 0.05f );
			}
		}else		
		{
			DriverFinishedTheRaceEX( driver, driver.GetCar().GetTracer().GetResultTime() );
		}	
		
		driver.GetCar().m_bRespawnEnabled = false;
		
		if( m_bPlayerFinish 
		&&  !GetRaceTracer().Is(1)  )
		{
			m_Module.ShowMenuPostRace();
		}

		// Only AI and human finishes are counted. When the count reaches the number of AI and
		// human drivers, the race stops: cars halt and replay recording ends.
		if(driver.m_DriverInfo.IsAI() || driver.m_DriverInfo.IsHuman())
			m_nDriversFinishedRace++;
		
		int nDriversy = 0;
		for(int i=0; i < GetDriversCount(); i++)
		{
			RaceDriver cDriversik = GetDriver(i);
			if( cDriversik.m_DriverInfo.IsAI() || cDriversik.m_DriverInfo.IsHuman() )
				nDriversy++;
		}
		
		if(GetTrackModule().IsTimerFreezed())
			GetTrackModule().TimerStart();
		
		if( nDriversy == m_nDriversFinishedRace )
		{
			m_bRaceIsRunning = false;
			if(GetRaceTracer().Is(1) )
				m_Module.ShowMenuPostRace();
			
			// Wszyscy dojechali do mety
			StopCars();
			for( int i=0; i < GetDriversCount(); i++ ) {
				if( GetDriver(i)!=null
				&& 	GetDriver(i).GetCar()!=null )
					GetDriver(i).GetCar().EndOfReplayRecord();
			}
		}
	}

	/**
	 * A finish is handled as a result change. FinishRace(0) runs only when the race has already
	 * stopped, that is, after the last counted driver finished.
	 */
	void DriverFinishedTheRaceEX(RaceDriver cDriver, float fTime)
	{
		boolean bScheduleRaceEnd = m_nDriversFinishedRace == 0;
		ChangeResultForPlayer(cDriver, fTime);
		boolean bAllDriversFinished = !m_bRaceIsRunning;
		if( bAllDriversFinished )
			FinishRace( 0 );
	}

	void DriverFinishedTheRace(RaceDriver driver, float fTime) {
	}
	
	void ServerDriverFinishedTheRace(RaceDriver driver, float fTime)
	{
	}
	
	/**
	 * Builds "<best-times dir><driver name>_<race ID>" with no extension, creating the directory
	 * if missing. It is the same base as the ghost file name but without the running number.
	 */
	StringBuffer GetResultsAndGhostFileNameTxt( RaceDriver driver )
	{
		// Szukam miejsca przechowywania rekordów tego toru
		StringBuffer sName = null;
		String sDir = RallyGame.GetGameLogic().GetBestTimesMainDir();
		sName = new StringBuffer(sDir);
		java.io.File cLogDir = new java.io.File(new String(sName));
		if( !cLogDir.exists() &&  !cLogDir.mkdirs() )
			CrashLogError( new StringBuffer("[Race.GetResultsAndGhostFileName] Can't create directory <").append( sName ).append(">\n").toString() );
		sName.append( new StringBuffer(String.valueOf(driver.m_DriverInfo.m_sName)).append("_").append( m_cRaceInfo.m_sID ).toString() );
		return sName;
	}
	
	/**
	 * Builds "<best-times dir><driver name>_<race ID>_<n>". n is the next free number for that
	 * prefix and the replay extension, so each saved ghost gets its own file.
	 */
	StringBuffer GetResultsAndGhostFileName( RaceDriver driver )
	{
		// Szukam miejsca przechowywania rekordów tego toru
		StringBuffer sName = null;
		String sDir = RallyGame.GetGameLogic().GetBestTimesMainDir();
		sName = new StringBuffer(sDir);
		java.io.File cLogDir = new java.io.File(new String(sName));
		if( !cLogDir.exists() &&  !cLogDir.mkdirs() )
			CrashLogError( new StringBuffer("[Race.GetResultsAndGhostFileName] Can't create directory <").append( sName ).append(">\n").toString() );
		
		// Szukam miejsca przechowywania ghosta
		StringBuffer sFileName = new StringBuffer( new StringBuffer(String.valueOf(driver.m_DriverInfo.m_sName)).append("_").append( m_cRaceInfo.m_sID ).append("_").toString() );
		sName.append( sFileName );
		int nNumber = Tools.GetNextFileNumber(sDir, sFileName.toString(), ReplayManager._INPUT_EXT );
		sName.append( nNumber );
		return sName;
	}
	
	/**
	 * Moves the checkpoint log "<name>_<id>.txt" to the lowercased new base name plus ".txt". The
	 * result of renameTo is not checked.
	 */
	public void RenameTxt( RaceDriver driver, String sNewName )
	{
		StringBuffer sTxtName = GetResultsAndGhostFileNameTxt(driver);
		sTxtName.append(".txt");

		java.io.File cFile = new java.io.File( sTxtName.toString() );
		java.io.File cFileNew = new java.io.File(new StringBuffer(sNewName.toLowerCase()).append(".txt").toString());
		cFile.renameTo(cFileNew);
	}	
	
	/**
	 * A ghost can be saved only for a positive result time from a driver who did not die.
	 */
	public boolean CanSaveGhost( RaceDriver driver )
	{
		float fDriverResult = driver.GetResultTime();
		if(	fDriverResult > 0.0f			// Wyscig musi zostac ukonczony
		&&	!driver.m_bDead )				// kierowca nie moze zginac 
			return true;
		return false;
	}
	
	/**
	 * Zapisuje ghosta oraz rekord, jeÅ›li taki zostaĹ‚ osiÄ…gniÄ™ty
	 * @param driver
	 */
	void DriverFinishedReplayRecord( RaceDriver driver )
	{	
		if( driver instanceof HumanRaceDriver )
		{
			float fDriverResult = driver.GetResultTime();

			if(CanSaveGhost( driver ))
			{
				
				StringBuffer sName = GetResultsAndGhostFileName( driver );
				String sNameNoExt = sName.toString();
				if( !m_Module.IsNetModule() )
				{
					CarInRace cCar = driver.GetCar();
					sName.append( ReplayManager._INPUT_EXT );
					m_Module.GetReplayManager().SaveGhost( sName.toString(), cCar );
					RallyGame.ms_CurrentPlayer.AddHighScore( sName.toString(), fDriverResult );
					RallyGame.SavePlayerProfileOnlyGeneralData();
				}
				
				if( RallyGame.m_bLogCheckpointTimes )
				{  
					TimeRaceTracer.LogCheckpointTimes(driver);
					RenameTxt( driver, sNameNoExt );
				}
			}
		}
		m_Module.EnableMenuPostRace();
	}
	
	
	boolean				m_bRaceIsRunning = false;
	
	private				boolean	m_bReadyForRace = true;
	StartMachine m_StartMachine=null;
	
	void SetReadyForRace( boolean bReady ) { m_bReadyForRace = bReady; }
	boolean IsReadyForRace() { return m_bReadyForRace; }
	
	float m_fPrepareEndTime = -1f;
	boolean IsSpectator(){ return false; }
	/**
	 * Returns the preparation end time only while it is still in the future, otherwise -1.
	 */
	float GetPrepareEndTime()
	{
		if(m_fPrepareEndTime - GetTime()>0 )
		return m_fPrepareEndTime;
		return -1f;
	}
	boolean IsRaceRunning()
	{
		return m_bRaceIsRunning;
	}
	int		m_nDriversFinishedRace = 0;
	boolean	m_bRaceFinishedSuccesfull = false;
	boolean	m_bPlayerFinish = false;
	boolean	m_bRankVisible = true;
	Weather m_Weather=null;
	
	int[] m_vPaintingNums = new int [10];
	public void CarCameraDeleting( Camera cCamera )
	{
		for( int i=0; i<GetDriversCount(); i++ )
		{
			RaceDriver cDrv = GetDriver( i );
			cDrv.CarCameraDeleting( cCamera );
		}
	}
	public void CarInRaceDeleting( CarInRace cCar )
	{
		for( int i=0; i<GetDriversCount(); i++ )
		{
			if (GetDriver(i) instanceof HumanRaceDriver ) {
				HumanRaceDriver cDrv = (HumanRaceDriver)(GetDriver( i ));
				if (cDrv.GetHUD() != null)
					cDrv.GetHUD().OnDeleteCarInRace(cCar);
			}
		}
	}
	
	/**
	 * Reads only a chunk with ID 1003. Fields come back in the order SGSaveChunk writes them:
	 * timer, driver count, drivers, tracer, start time, start machine, weather. Drivers go through
	 * AddDriverInternal, so a duplicated unique ID in the file yields fewer entries than
	 * iDriversCount.
	 */
	public void SGLoadChunk( FileChunk cParentFC )
	{
		FileChunk.Log("[Race.SGLoadChunk]\n");
		FileChunk cFC = LoadChunk(cParentFC);
		
		if( cFC.GetID() == 1003 )
		{
			super.SGLoadChunk( cFC );
			m_RaceTimer = (RaceTimer) cFC.LoadObjectRef();			
			int iDriversCount = cFC.LoadInt();
			m_aRaceDrivers.clear();
			for( int i=0; i<iDriversCount; i++ )
				AddDriverInternal( (RaceDriver) cFC.LoadObjectRef() );
			m_RaceTracer = (IRaceTracer) cFC.LoadObjectRef();
			m_fRaceStartTime = cFC.LoadFloat();
			Object obj = cFC.LoadObjectRef();
			if(obj!=null)
				m_StartMachine = (StartMachine)obj;
			m_Weather = (Weather) cFC.LoadObjectRef();
		}
		cFC.delete();
	}
	/**
	 * The write order here must match the read order in SGLoadChunk, field for field.
	 */
	public void SGSaveChunk( FileChunk cFCParent )
	{
		FileChunk.Log("[Race.SGSaveChunk]\n");
		FileChunk cFC = NewChunk(1003, cFCParent);
		
		super.SGSaveChunk( cFC );
		cFC.SaveObjectRef(m_RaceTimer);
		cFC.SaveInt( m_aRaceDrivers.size() );
		for( int i=0; i<m_aRaceDrivers.size(); i++ )
			cFC.SaveObjectRef( (ISaveGame)m_aRaceDrivers.get(i) );
		cFC.SaveObjectRef( (GameObject)m_RaceTracer);
		cFC.SaveFloat( m_fRaceStartTime );
		cFC.SaveObjectRef( m_StartMachine );
		cFC.SaveObjectRef( m_Weather );

		cFC.delete();
	}
	/**
	 * After load, the timer and tracer are linked back to this race and module, the replay camera
	 * is rebuilt and best times reloaded. In arcade mode fake drivers are rebuilt from those
	 * times. The ghost is deleted at frame end through PostSGUpdate, not during the update itself.
	 */
	public void SGUpdate()
	{
		if(m_RaceTimer!=null)
			m_RaceTimer.SetRace(this);
		m_RaceTracer.SetModule( m_Module );
		
		//  tworzymy kamerę replaya
		m_Module.GetReplayManager().m_cReplayCameraManager.Initialize();
		
		m_bRankValid = false;
		m_BestTimes = new RaceBestTimes( m_cRaceInfo );
		m_BestTimes.LoadBestTimes();
		
		if( RallyGame.IsArcadeMode() )
		{
			//  usuwam liczbe przesylanych zawodnikow
			m_cRaceInfo.ClearFakeDrivers();
			ClearFakeDrivers();			
			AddArcadeBestPlayers();
			m_RaceTracer.UpdateCheckpointTimesForPlayersOnStart();
		}

		UpdateHudRank();
		
		// Ghost usuwamy na końcu ramki
		CallOnFrameEnd("PostSGUpdate");
	}
	void PostSGUpdate()
	{
		if(m_Ghost!=null)
		{
			m_Ghost.delete();
			m_Ghost = null;
		}
	}
	
	Race()
	{
		bSG = true;
	}
	ERaceType			m_RaceType = new ERaceType(1);
	IRaceTracer																		m_RaceTracer = null;
	float				m_fGameTime = 0.f;
	RaceDriver			m_MainDriver = null;
	float				m_fRaceStartTime = -1.f;
	/**
	 * Seconds from StartCountingDown to the scheduled race start stored in m_fRaceStartTime.
	 */
	static float _TIME_TO_START_THE_RACE=4.1f;
	
	void SetMyPlayerState( int nState ){};
	int  GetMyPlayerState(){ return 1; }
	void ObjectInitialized(GameObject cObj){};
	boolean IsTimeSynchronized(){ return true; }
	
	RaceBestTimes m_BestTimes = null;
	GhostRaceDriver m_Ghost = null;
	static float _REPLAY_END_DELAY = 3.5f;
	
	/**
	 * Stores the fastest positive time any car has at the checkpoint, starting from fMyTime. Zero
	 * or negative times count as invalid. Example: own time 42.0 and others 40.5 and 0 give 40.5.
	 */
	void UpdateBestTimeFromCarTimes( int nTrackCheckpointIndex, float fMyTime )
	{
		float fBestTime = fMyTime;	// jezeli ktorys z carów bedzie szybszy to go zapiszemy jako maxa

		for( int i=0; i < GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver(i);
			if(cDriver!=null && cDriver.GetCar()!=null && cDriver.GetCar().GetCarTracer()!=null )
			{
				float fTime = cDriver.GetCar().GetCarTracer().GetCheckpointTime( nTrackCheckpointIndex );
				if(fTime<=0.f)
					continue;		// czas 0 to bÅ‚Ä™dny czas
				if(fBestTime>fTime)
					fBestTime = fTime;
			}
		}
		GetRaceTracer().SetBestTimeInCheckpoint( nTrackCheckpointIndex, fBestTime );
	}
	
	public void PrecacheSounds( )
	{
		LoadSoundTemplates( "Data/Sounds/PrecachedSounds.ini" );
	}
	
	
	/**
	 * Every driver that has a car releases its preloaded materials.
	 */
	public void DoSomePreLoadActions()
	{
		for( int i=0; i < GetDriversCount(); i++ )
		{
			RaceDriver cDriver = GetDriver(i);
			if(cDriver!=null && cDriver.GetCar()!=null )
			{
				CarInRace cCar = cDriver.GetCar();
				cCar.CleanPreloadedMaterials();
			}
		}					 
	}
	
}
