/*
 * Drives the game's top level: it reads launch parameters and a debug configuration script, loads
 * game modes from a script into a shared list of GameLogic objects, and moves control between the
 * intro, menu and track modules. Races start through ExecuteRace, which is reached from the debug
 * quick-race path, from single-player calls or from network calls, and they end through
 * RaceFinishedNormal or RaceFinishedAbandoned, which tear the track down and pick a menu screen.
 * Most state is static and shared, including the current player, the current race, the active game
 * logic and debug flags that console toggles also flip. Several steps are deferred with
 * CallOnFrameEnd so they run at the end of the current frame. Every input callback stamps the last
 * input time, which OnFrame uses to pause an idle race and to start demo replays.
 */
import java.io.File;
import java.util.Locale;

public class RallyGame extends Game
{
	//
	//
	// DEMO SETTINGS
	
public static boolean m_bDemoVW = false;
	
	/**
	 * Seconds without input after which OnFrame opens the pause menu, counted only while a
	 * non-network track is loaded and the menu module is inactive.
	 */
	private float m_fIdleTimeToForceMenuPause = 60.0F;
	
	/**
	 * Path read by LoadGameModes; OnPreInitialize replaces it with the value of any "gamemodes="
	 * launch parameter.
	 */
	static String _GAME_MODES_SCRIPT = "Data/logic/gamemodes.scr";
	
	private static String ms_sPPFXDefault = "ColorGlow.ppfx";
	private static String ms_sPPFXNone = "null.ppfx";
	
	static boolean sb_DeterminismTest = false;
	
	/**
	 * Realism level used for network races, with -1 meaning unset; GetActiveRealism checks it
	 * before anything else, and ExecuteRace resets it to -1.
	 */
	static int ms_nNetRealismLevel = -1;
	/**
	 * Holds the realism passed to ExecuteRace, with -1 meaning none; it only counts when the
	 * network level is unset.
	 */
	static int ms_ReplayRaceRealism = -1;
	/**
	 * Set only by the "avicodec" launch parameter in ReadExecuteParams; nothing resets it.
	 */
	static boolean ms_bCanRecordAVI = false;

	/**
	 * Writes the number with a dot between groups of three digits. The leading group is written
	 * without padding, and each later group is zero-padded to three digits once bZeroing is set.
	 * Trace for 1005: thousands = 1 gives "1.", the remainder 5 is padded to "005", and the result
	 * is "1.005".
	 */
	static String ToDottedString(int num)
	{
		String sResult = "";
		int nNumber = num;
		boolean bZeroing = false;
		// A negative input gets a leading minus and its magnitude is formatted, so -2500 becomes
		// "-2.500".
		if (num < 0)
		{
			sResult = "-";
			nNumber = -nNumber;
		}
		if (nNumber > 999999999)
		{
			int nBilions = nNumber / 1000000000;
			nNumber -= (nBilions * 1000000000);
			if (!bZeroing)
				sResult = sResult + Integer.toString(nBilions) + ".";
			else
			{
				if (nBilions > 99)
					sResult = sResult + Integer.toString(nBilions) + ".";
				else if (nBilions > 9)
					sResult = sResult + "0" + Integer.toString(nBilions) + ".";
				else
					sResult = sResult + "00" + Integer.toString(nBilions) + ".";
			}
			// From here on, every lower group is padded so that, for example, 3 thousand 7 reads
			// "3.007" and not "3.7".
			bZeroing = true;
		}
		if(nNumber > 999999)
		{
			int nMilions = nNumber / 1000000;
			nNumber -= (nMilions * 1000000);
			if (!bZeroing)
				sResult = sResult + Integer.toString(nMilions) + ".";
			else
			{
				if (nMilions > 99)
					sResult = sResult + Integer.toString(nMilions) + ".";
				else if (nMilions > 9)
					sResult = sResult + "0" + Integer.toString(nMilions) + ".";
				else
					sResult = sResult + "00" + Integer.toString(nMilions) + ".";
			}
			bZeroing = true;
		}
		if (nNumber > 999)
		{
			int nThousands = nNumber / 1000;
			nNumber -= (nThousands * 1000);
			if (!bZeroing)
				sResult = sResult + Integer.toString(nThousands) + ".";
			else
			{
				if (nThousands > 99)
					sResult = sResult + Integer.toString(nThousands) + ".";
				else if (nThousands > 9)
					sResult = sResult + "0" + Integer.toString(nThousands) + ".";
				else
					sResult = sResult + "00" + Integer.toString(nThousands) + ".";
			}
			bZeroing = true;
		}
		// The last group has no padding when no higher group was written, so 42 gives "42"; after
		// a higher group it is padded, so 1042 gives "1.042".
		if (!bZeroing)
			sResult = sResult + Integer.toString(nNumber);
		else
		{
			if (nNumber > 99)
				sResult = sResult + Integer.toString(nNumber);
			else if (nNumber > 9)
				sResult = sResult + "0" + Integer.toString(nNumber);
			else
				sResult = sResult + "00" + Integer.toString(nNumber);
		}
		return sResult;
	}
	
	/**
	 * Chooses realism by priority: the network level, then the level stored by ExecuteRace, then
	 * the current player's setting, then the default index from RealismSettings. With
	 * ms_nNetRealismLevel = 2 the result is 2 whatever the player chose.
	 */
	static int GetActiveRealism()
	{
		if (ms_nNetRealismLevel != -1)
			return ms_nNetRealismLevel;
		if (ms_ReplayRaceRealism != -1)
			return ms_ReplayRaceRealism;
		if (ms_CurrentPlayer != null)
			return ms_CurrentPlayer.GetRealism();	
		return s_RealismSettings.GetDefaultRealismLevelIndex();
	}
	
	/**
	 * Returns the name held in ms_sPPFXNone; ms_sPPFXDefault is not read here.
	 */
	static String GetDefaultPPFX()
	{
		String sRet = "";
		sRet = ms_sPPFXNone;
		return sRet;
	}

	static boolean IsRaceGlowEnabled()
	{
		return true;
	}
	static boolean		s_bDemo							= false;
	static boolean		s_bDemoCebit					= false;
	static boolean		s_bBeta1						= false;
	static boolean		s_bPublisherDemo				= false;
	static boolean		s_bE3Demo						= false;		// demo na e3
	/**
	 * Gets its starting value from s_bE3Demo when the class is initialized; ToggleAutoDemo flips
	 * it at run time, and OnFrame and PlayNextDemo both return early while it is false.
	 */
	static boolean		_bAutoDemo						= s_bE3Demo; 	// wlaczenie demo jezeli gracz nie uzywa myszy, klawiatury i joysticka
	static boolean		ms_bNoPilot						= false;
	static boolean		ms_bUseNewPilot					= true;
	static boolean		_bNoCareer						= false;
	static boolean		s_bSinglePlayerDemo				= false;
	static boolean		s_bMultiPlayerDemo				= false;
	static boolean		m_bPressDemo					= false;

	boolean m_bDedicatedServer = false;
	boolean m_bServer = false;
	
	/**
	 * Each toggle flips one flag and returns a short status word for the console.
	 */
	String ToggleDemo()
	{
		s_bDemo = !s_bDemo;
		return (s_bDemo)?"DemoOn":"DemoOff";
	}
	/**
	 * The word is inverted against the flag: "CarCheckOn" means m_bSkipCarCheck is now false, so
	 * the check runs.
	 */
	String ToggleCarCheck()
	{
		m_bSkipCarCheck = !m_bSkipCarCheck;
		return (!m_bSkipCarCheck)?"CarCheckOn":"CarCheckOff";
	}
	
	String ToggleLogCheckpointTimes()
	{
		m_bLogCheckpointTimes = !m_bLogCheckpointTimes;
		return (m_bLogCheckpointTimes)?"LogTimesOn":"LogTimesOff";
	}
	
	String ToggleAllRaces()
	{
		m_bEnableAllRaces = !m_bEnableAllRaces;
		return (m_bEnableAllRaces)?"AllRacesOn":"AllRacesOff";
	}
	/**
	 * Does nothing when no player is set.
	 */
	void AddCash(int n)
	{
		if (ms_CurrentPlayer != null)
			ms_CurrentPlayer.GiveCash(n);
	}

	/**
	 * Gives one million cash to the current player, if any, and sets two static flags that stay
	 * set across game-mode switches.
	 */
	public void GodMode()
	{
		AddCash(1000000);
		m_bEnableAllRaces = true;
		m_bSkipCarCheck = true;
	}

	/**
	 * Player shared by all static methods; ApplyFSAA, SetupVideoSettings and RaceFinishedAbandoned
	 * dereference it without a null check, so it must be set before they run.
	 */
	static Player ms_CurrentPlayer = null;
	
	static void SetCurrentPlayer(Player cPlayer)
	{
		ms_CurrentPlayer = cPlayer;
	}
	
	/**
	 * Passes true, saving only the profile's general data; with no player it logs a warning that
	 * names the calling location.
	 */
	static void SavePlayerProfileOnlyGeneralData()
	{
		if (ms_CurrentPlayer != null)
			ms_CurrentPlayer.SaveProfile(true);
		else
			GameObject.CrashLogWarning("RallyGame.SavePlayerProfile: null profile called from " + GetPrevDebugLocation());
	}	
	/**
	 * Full save (false); the warning text is the same as in the general-data variant.
	 */
	static void SavePlayerProfile()
	{
		if (ms_CurrentPlayer != null)
			ms_CurrentPlayer.SaveProfile(false);
		else
			GameObject.CrashLogWarning("RallyGame.SavePlayerProfile: null profile called from " + GetPrevDebugLocation());
	}
	
	static CarDealer ms_CarDealer = null;
	static TuneShop ms_TuneShop = null;
	
	/**
	 * Absolute time of the last input event; -1 tells OnFrame that a timer has just fired, and the
	 * next frame stamps the time again.
	 */
	static float m_fLastInputTime = -1.0f;
	/**
	 * Idle seconds in the menu before a demo replay starts; the debug config key
	 * MenuIdleTimeToRunDemoRace overrides it.
	 */
	static float m_fMenuIdleTimeToRunDemoRace= 20.0f;
	/**
	 * Index into sm_sDemos of the next replay; PlayNextDemo and PlayNextDemoDelayed wrap it back
	 * to 0.
	 */
	static int sm_iNextDemoIndex = 0;
	static String[] sm_sDemos = {"DemoReplay1","DemoReplay2", "DemoReplay3"};
	
	java.util.Vector m_vCoDriverVersions = new java.util.Vector();
	
	/**
	 * ExecuteRaceNet sets this; GetGameInfo returns null while it is null.
	 */
	NetServerInfo m_cServerInfo = null;//jesli tworze lub dolaczam do serwera to mam tutaj obiekt z parametrami serwera
	
	public NetGameInfo GetGameInfo()
	{
		return (m_cServerInfo == null) ? null : m_cServerInfo.m_cGameInfo;
	}
	
	public NetServerInfo GetServerInfo()
	{
		return m_cServerInfo;
	}
	
	/**
	 * Filled from ConsoleCommand entries in the debug config, in file order.
	 */
	java.util.Vector m_vConsoleCommands = new java.util.Vector();
	
	/**
	 * Runs the commands in insertion order; the vector is not cleared afterwards, so a second call
	 * runs every command again.
	 */
	void ExecuteCommands()
	{
		for (int i=0; i<m_vConsoleCommands.size(); i++)
		{
			GameObject.ExecuteConsoleCommand((String)m_vConsoleCommands.elementAt(i));
		}
	}

	//
	//
	// CONSOLE VARIABLES
	
	static String	m_sTestCar							= null;
	/**
	 * Quick race started on menu load; ExecuteRace looks this ID up in the active game logic when
	 * it is given no RaceInfo.
	 */
	static String	m_sRaceToStart						= null;
	static String	m_sReplayOnStart					= null;
	static String	m_sReplayOnKey						= null;
	/**
	 * Defaults to "Test"; a NetRace entry in the debug config replaces it.
	 */
	static String	m_sNetRace							= "Test";
	static boolean	m_bMenuEditor						= false;
	static boolean	m_bCurveEditor						= false;
	static boolean	m_bPauseAtTheBegining				= false;
	static boolean	m_bShowFPS							= false;
	static boolean	m_bDebug							= false;
	static boolean	m_bNoMusic							= false;
	static boolean	m_bRenderGrass						= true;
	static boolean	m_bRenderTrees						= true;
	static boolean	m_bRenderWater						= true;
	static boolean	m_bRenderSky						= true;
	static boolean	m_bODEClutchingEnabled				= false;
	static boolean	m_bTrackReversed					= false;
	static boolean	m_bUnlimitedLaps					= false;
	static boolean	m_bODEEnable						= true;
	static boolean	m_bReplayLoop						= false;
	static boolean	m_bSkipMovie						= false;
	/**
	 * Set by ToggleCarCheck, GodMode and the SkipCarCheck debug key.
	 */
	static boolean	m_bSkipCarCheck						= false;
	static boolean	m_bEnableAllRaces					= false;
	static boolean	m_bRandomAIParts					= true;
	static boolean	m_bLogCheckpointTimes				= true;
	static boolean	m_bUseDeveloperKeys					= false;
	static boolean	m_bNoGhosts							= false;
	static boolean	m_bShowPlayingSounds				= false;
	static boolean	m_bAIHandicap						= true;

	//
	//
	// CLASS MEMBERS
	
	static IntroModule		ms_cIntroModule				= null;
	/**
	 * Created in LoadMenuModule; ExecuteRace, CheckProfile and the race-finish handlers call it
	 * without null checks, so the menu must be loaded first.
	 */
	static RallyMainMenuModule	s_cMenuModule			= null;
	static MenuBackgroundModule ms_cBkgModule			= null;
	static Race				s_cCurrentRace				= null;
	
	/**
	 * All game modes in script order; lookups by ID scan it linearly, case-sensitively in
	 * GetGameLogic(String) and case-insensitively elsewhere.
	 */
	static java.util.Vector	m_vGameModes				= new java.util.Vector();
	static GameLogic		s_cGameLogic				= null;
	
	/**
	 * Built when the class loads; OnInitialize parses its script unless bNoGame is set.
	 */
	static RealismSettings s_RealismSettings = new RealismSettings();
	
	static GameLogic GetGameLogic()
	{
		return s_cGameLogic;
	}
	
	/**
	 * Returns the first mode whose ID matches exactly, case included, or null when none does.
	 */
	static GameLogic GetGameLogic(String sID)
	{
		for (int i=0;i<m_vGameModes.size();i++)
			if (((GameLogic)m_vGameModes.elementAt(i)).GetID().equals(sID))
				return (GameLogic)m_vGameModes.elementAt(i);
		return null;
	}
	/**
	 * Returns null when no race object exists.
	 */
	static TrackModule GetCurrentTrackModule()
	{
		if (s_cCurrentRace != null)
			return s_cCurrentRace.GetTrackModule();
		else
			return null;
	}
	
	//
	// Public methods
	//
	
	void ReloadTexts()
	{
		Text.FromFile("data/texts.scr");
	}
	
	/**
	 * Called by engine before game starting
	 * @param aParams  Array of program parameters
	 */
	String sDebugConf = "debugconf.scr";
	/**
	 * Loads the text table first, because the game name is read from it. It creates the car dealer
	 * and tune shop here, and their Init calls come later from InitGameLogic or SetGameLogic.
	 * Parameter values are taken after the first '=', so "gamemodes=Data/x.scr" sets the script
	 * path to Data/x.scr.
	 */
	public void OnPreInitialize(String[] aParams)
	{
		super.OnPreInitialize(aParams);
		
		// at this point no inits
		if (!Text.FromFile("data/texts.scr")) 
			GameObject.CrashLogError("Missing or corrupt file: texts.scr!!!!");
		// now i can set name of the game
		SetGameName( Text.Get("&GameName&"));

		GameObject.TimersDefaultFrozen(false);

		// Init read to load them later
		ms_CarDealer = new CarDealer();
		ms_TuneShop = new TuneShop();
		
		// Read some params
		for (int i=0; i<aParams.length; ++i)
		{
			// The two prefixes are checked independently, and a later parameter with the same
			// prefix overwrites an earlier one.
			if (aParams[i].startsWith("debugconf="))
				sDebugConf = aParams[i].substring(aParams[i].indexOf('=')+1, aParams[i].length());
			
			if(aParams[i].startsWith("gamemodes="))
				_GAME_MODES_SCRIPT = aParams[i].substring(aParams[i].indexOf('=')+1, aParams[i].length());
		}

		// The dedicated path is taken only if m_bDedicatedServer is already true, which
		// ReadExecuteParams sets for "-dedicated".
		if (m_bDedicatedServer)
		{
			GameObject.CrashLogInfo("GoDedicatedServer()\n");
			GoDedicatedServer();
			GameObject.CrashLogInfo("GoDedicatedServer() success\n");
		}
	}

	String m_sProfileName = null;
	boolean m_bInternetServer = false;
	boolean m_bLANServer = false;
	String m_sServerInterface = null;
	boolean m_bClient = false;
	String m_sServerAddress = null;
	String m_sPassword = null;
	/**
	 * Resets every connection field first, so a repeated call starts from defaults; m_bServer and
	 * m_bDedicatedServer are not reset. Options match case-insensitively, and an option with a
	 * value consumes the next argument through i++. "-join" and "-password" take the next argument
	 * whatever it is, so "-join -LAN" sets the server address to "-LAN".
	 */
	public void ReadExecuteParams(String[] aParams)
	{
		super.ReadExecuteParams(aParams);
		
		GameObject.CrashLogInfo("ReadExecuteParams:\n");

		m_sProfileName = null;
		m_sServerInterface = null;
		m_bInternetServer = false;
		m_bLANServer = false;
		m_bClient = false;
		m_sServerAddress = null;
		m_sPassword = null;

		// A null array leaves the cleared defaults in place.
		if (aParams == null)
			return;

		for (int i=0; i<aParams.length; ++i)
		{
			String sParam = aParams[i];
			if (sParam == null)
				continue;
			
			if (sParam.length() > 0)
			{
				if (sParam.equalsIgnoreCase("avicodec")==true)
				{
					ms_bCanRecordAVI = true;
				}
				else if (sParam.equalsIgnoreCase("-profile")==true)
				{
					if (i+1 < aParams.length)
					{
						String sProfileName = aParams[i+1];
						// A following argument that starts with "-" is not taken as a profile name
						// and is parsed as an option on the next pass.
						if (sProfileName != null && sProfileName.startsWith("-") == false)
						{
							m_sProfileName = sProfileName;
							GameObject.CrashLogInfo("Param PROFILE " + m_sProfileName + "\n");
							i++;
						}
					}
				}
				else if (sParam.equalsIgnoreCase("-server")==true)
				{
					m_bServer = true;
					GameObject.CrashLogInfo("Param SERVER\n");
				}
				else if (sParam.equalsIgnoreCase("-dedicated")==true)
				{
					m_bServer = true;
					m_bDedicatedServer = true;
					GameObject.CrashLogInfo("Param SERVER DEDICATED\n");
				}
				else if (sParam.equalsIgnoreCase("-internet")==true)
				{
					// "-internet" and "-LAN" clear each other, so the last one given wins; with
					// neither, GetServerType falls back to the saved server settings.
					m_bInternetServer = true;
					m_bLANServer = false;
					GameObject.CrashLogInfo("Param INTERNET\n");
				}
				else if (sParam.equalsIgnoreCase("-LAN")==true)
				{
					m_bLANServer = true;
					m_bInternetServer = false;
					GameObject.CrashLogInfo("Param LAN\n");
				}
				else if (sParam.equalsIgnoreCase("-join")==true)
				{
					if (i+1 < aParams.length)
					{
						m_bClient = true;
						m_sServerAddress = aParams[i+1];
						GameObject.CrashLogInfo("Param JOIN " + m_sServerAddress + "\n");
						i++;
					}
				}
				else if (sParam.equalsIgnoreCase("-password")==true)
				{
					if (i+1 < aParams.length)
					{
						m_sPassword = aParams[i+1];
						// the password itself is never written to the log
						GameObject.CrashLogInfo("Param PASSWORD (hidden)");
						i++;
					}
				}
				else if (sParam.equalsIgnoreCase("-ForceDefaultPort")==true)
				{
					if (i+1 < aParams.length)
					{
						String sPort = aParams[i+1];
						// The port is consumed only if it parses; a non-numeric value is logged
						// and then read as the next parameter, because i is not advanced.
						if (sPort.startsWith("-") == false)
						{
							GameObject.CrashLogInfo("Param FORCEDEFAULTPORT " + sPort + "\n");
							try
							{
								int nPort = Integer.parseInt(sPort);
								NetServerInfo.ForceDefaultPort(nPort);
								i++;
							}
							catch (Exception e)
							{
								GameObject.CrashLogError("Blad parsowania numeru portu " + sPort);
							}
						}
					}
				}
			}
		}
	}
	
	boolean bNoGame = false;
	Cheat m_cCheat = null;
	/**
	 * Sets the English default locale before the base class initializes. The texture manager is
	 * set up before the bNoGame check, so a no-game run stops with textures loaded but without
	 * realism settings, the intro module or force feedback.
	 */
	public void OnInitialize()
	{
		Locale.setDefault(new Locale("EN"));

		super.OnInitialize();
		m_cCheat = (Cheat)(CreateObject("Cheat"));
		MasterClient.SetMasterClientNetworkInterface(GetSelectedNetworkInterface());
		
		SoundEmitter.fCameraMaxSpeed = 5550.0f;
		SetDefaultSoundRanges(1000.0f, 4000.0f);
		LoadSoundTemplates("Data/sounds.ini");
		
		// The flag is set on this object and also on the singleton reference when one exists.
		bSG = true;
		if (cSingleton != null)
		{
			cSingleton.bSG = true;
		}
		
		RegisterKeyRequest();
		RegisterJoyAxisRequest();
		RegisterJoyButtonRequest();
		RegisterMouseAxisRequest();
		RegisterMouseButtonRequest();
		
		Module.ms_TextureManager = new TextureManager();
		GameObject.CrashLogTest("INITIALIZING TEXTUREMANAGER");
		Module.ms_TextureManager.Init("data/menu/uidef/Textures.def");

		if (bNoGame)
		{
			return;
		}
		
		s_RealismSettings.ParseScript();

		// The intro module stays active until LoadMenuModule deactivates it.
		ms_cIntroModule = (IntroModule)CreateObject("IntroModule");
		ms_cIntroModule.Activate();		
		
		InitializeFFBDevices();
	}

	/**
	 * Sets default force feedback values and applies per-controller overrides from Data\DefaultControllers.scr
	 */
	void InitializeFFBDevices()
	{
		// For each joystick, sets base damper, spring and slide limits, then applies every
		// top-level entry of DefaultControllers.scr whose first string parameter appears inside
		// the controller description. When several entries match, the later ones override the same
		// settings. The file is parsed and freed once per joystick.
		for (int i = 0;i<GetJoysticksCount();i++)
		{
			GameObject.GetJoystickInfo(i);
			FFB_SetMaxSpeedForDamper(i, 30.f);
			FFB_SetMaxSpeedForSpring(i, 70.f);
			FFB_SetSlideValues(i, 800.f, 1600.f);
			
			String sControllerInfo = GameObject.GetJoystickInfo(i);
			GameObject.CrashLogInfo("[RallyGame.InitializeFFBDevices] '" + sControllerInfo + "'\n");
			ParseKeyword cKey = ParseFile("Data\\DefaultControllers.scr");
			if (cKey != null)
			{
				ParseKeyword cK = cKey;
				while (cK != null)
				{
					if (sControllerInfo.indexOf(cK.GetSParam(0)) != -1)
						SetFFBParams(cK, i);
					cK = cK.GetNext();
				}
				// The parse tree is released explicitly, and the reference is cleared so it is not
				// used again.
				cKey.delete();
				cKey = null;
			}
		}
	}
	
	/**
	 * Walks the entry's children; each recognized keyword sets one limit from its first float
	 * parameter, unknown keywords are ignored, and a repeated keyword overrides the earlier one.
	 */
	void SetFFBParams(ParseKeyword cKey, int iJoyNum)
	{
		ParseKeyword cK = cKey.GetChild();
		while (cK != null)
		{
			if (cK.Equals("SetMaxSpringForce"))
				FFB_SetMaxSpringForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxDamperForce"))
				FFB_SetMaxDamperForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxBumpyRoadForce"))
				FFB_SetMaxBumpyRoadForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxDirtRoadForce"))
				FFB_SetMaxDirtRoadForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxWoodenRoadForce"))
				FFB_SetMaxWoodenRoadForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxFrontalCollisionForce"))
				FFB_SetMaxFrontalCollisionForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxSideCollisionForce"))
				FFB_SetMaxSideCollisionForce(iJoyNum, cK.GetFParam(0));
			
			if (cK.Equals("SetMaxConstantForce"))
				FFB_SetMaxConstantForce(iJoyNum, cK.GetFParam(0));
			
			
			cK = cK.GetNext();
		}
	}
	
	/**
	 * Appends one entry per CoDriverVersion key; the "Speech" entry is kept only when speech is
	 * available, and CoDriverVersionDefault keys are added marked as default. The vector is not
	 * cleared, so a second call duplicates every entry.
	 */
	void InitializeCoDriverVersions()
	{
		ParseKeyword cRoot = ParseFile("CoDrvVersions.scr");
		if (cRoot != null)
		{
			ParseKeyword cKey = cRoot;
			while(cKey != null)
			{
				if (cKey.Equals("CoDriverVersion"))
				{
					CoDriverVersionInfo cInfo = new CoDriverVersionInfo(cKey, false);
					if (cInfo.m_sID.equals("Speech"))
					{
						if (IsSpeechAvailable())
							m_vCoDriverVersions.add(cInfo);
					}
					else
					{
						m_vCoDriverVersions.add(cInfo);
					}
				}

				if (cKey.Equals("CoDriverVersionDefault"))
					m_vCoDriverVersions.add(new CoDriverVersionInfo(cKey, true));
				
				cKey = cKey.GetNext();
			}
			cRoot.delete(); cRoot = null;
		}
		else
		{
			GameObject.CrashLogInfo("Read or parse error in file CoDrvVersions.scr");
		}
	}
	
	/**
	 * Returns the first entry marked default, otherwise the first entry, otherwise null; for [A,
	 * B(default), C] it returns B.
	 */
	CoDriverVersionInfo GetDefaultCoDriverVersion()
	{
		for (int i = 0; i < m_vCoDriverVersions.size(); ++i)
		{
			CoDriverVersionInfo cVersion = (CoDriverVersionInfo)m_vCoDriverVersions.elementAt(i);
			if (cVersion.m_bDefault)
				return cVersion;
		}
		if (m_vCoDriverVersions.size() == 0)
			return null;
		
		return (CoDriverVersionInfo)m_vCoDriverVersions.elementAt(0);
	}
	
	/**
	 * Exact, case-sensitive ID match; null when absent.
	 */
	CoDriverVersionInfo GetCoDriverVersion(String sID)
	{
		for (int i = 0; i < m_vCoDriverVersions.size(); ++i)
		{
			CoDriverVersionInfo cVersion = (CoDriverVersionInfo)m_vCoDriverVersions.elementAt(i);
			if (cVersion.m_sID.equals(sID))
				return cVersion;
		}
		return null;
	}
	
	/**
	 * Loads every mode, makes the first one active or falls back to an empty GameLogic, then reads
	 * the debug config, whose SetGameMode can switch the mode, and then initializes the dealer and
	 * shop for the active mode. The debug config must come after the modes are loaded, or
	 * SetGameMode finds no match.
	 */
	void InitGameLogic()
	{
		LoadGameModes();
		
		if (m_vGameModes.size() > 0)
			s_cGameLogic = (GameLogic)m_vGameModes.elementAt(0);
		else
			s_cGameLogic = new GameLogic();
		
		LoadDebugConfig();
		ms_CarDealer.Init();
		ms_TuneShop.Init();
	}
	
	/**
	 * Loads the script entries at positions 0 and 1; InitGameLogic2 loads the rest. This one must
	 * run first, because only a range starting at 0 clears the list.
	 */
	void InitGameLogic1()
	{
		LoadGameModes(0, 2);
	}

	void InitGameLogic2()
	{
		// Together with InitGameLogic1 this gives the same list as LoadGameModes().
		LoadGameModes(2, 1000);
		if (m_vGameModes.size() > 0)
			s_cGameLogic = (GameLogic)m_vGameModes.elementAt(0);
		else
			s_cGameLogic = new GameLogic();

		LoadDebugConfig();
		ms_CarDealer.Init();
		ms_TuneShop.Init();
	}

	/**
	 * Return easy way to RallyGame instance
	 * @return  RallyGame instance
	 */
	static RallyGame GetInstance()
	{
		// The cast throws ClassCastException if the singleton is some other Game subclass.
		return (RallyGame)Game.cSingleton;
	}

	
	//
	//
	// GAME INIT
	
	void LoadDebugConfig()
	{
		// A missing file is logged and leaves every default as it was. Keywords are matched in
		// file order, a later duplicate wins, and ConsoleCommand entries accumulate. ReplayLoop
		// and UseDeveloperKeys treat any nonzero value as true, while the other flags need exactly
		// 1, so RenderGrass(2) turns grass off. Keys such as SkipCarCheck ignore their parameters
		// and only switch a feature on.
		ParseKeyword root = ParseFile(sDebugConf);
		if (root == null)
		{
			GameObject.CrashLogError("Problem z plikiem debugconf.scr");
			return;
		}
		else
		{
			GameObject.LogLine("Parser zaladowany");
		}
		
		ParseKeyword key = root;
		while (key != null)
		{
			// SetGameLogic returns at once while m_bMenuEditor is true, so a MenuEditor entry
			// earlier in the file makes this line have no effect.
			if (key.Equals("SetGameMode"))
				SetGameLogic(key.GetSParam(0),false);
			else if(key.Equals("StartRace"))
				m_sRaceToStart = key.GetSParam(0);
			else if(key.Equals("TestCar"))
				m_sTestCar = key.GetSParam(0);
			else if(key.Equals("ReplayOnStart"))
				m_sReplayOnStart = key.GetSParam(0);
			else if(key.Equals("ReplayOnKey"))
				m_sReplayOnKey = key.GetSParam(0);
			else if(key.Equals("ReplayLoop"))
				m_bReplayLoop = ( key.GetIParam(0) != 0);
			else if(key.Equals("MenuEditor"))
				m_bMenuEditor = (key.GetIParam(0)==1);
			else if(key.Equals("TrackReversed"))
				m_bTrackReversed = (key.GetIParam(0)==1);
			else if(key.Equals("CurveEditor"))
				m_bCurveEditor = (key.GetIParam(0)==1);
			else if(key.Equals("ShowFPS"))
				m_bShowFPS = (key.GetIParam(0)==1);
			else if(key.Equals("Debug"))
				m_bDebug = (key.GetIParam(0)==1);
			else if(key.Equals("NoMusic"))
				m_bNoMusic = (key.GetIParam(0)==1);
			else if(key.Equals("RenderGrass"))
				m_bRenderGrass = (key.GetIParam(0)==1);
			else if(key.Equals("RenderTrees"))
			{
				// Trees are also switched off in the engine right away; a later RenderTrees(1)
				// entry sets the flag back but makes no enabling call.
				m_bRenderTrees = (key.GetIParam(0)==1);
				if (!m_bRenderTrees)
					DisableTrees();
			}
			else if(key.Equals("RenderWater"))
				m_bRenderWater = (key.GetIParam(0)==1);
			else if(key.Equals("RenderSky"))
				m_bRenderSky = (key.GetIParam(0)==1);
			else if(key.Equals("ODEClutchingEnabled"))
				m_bODEClutchingEnabled = (key.GetIParam(0)==1);
			else if(key.Equals("RandomAIParts"))
				m_bRandomAIParts = (key.GetIParam(0)==1);
			else if(key.Equals("DemoVW"))
				m_bDemoVW = (key.GetIParam(0)==1);
			else if(key.Equals("ConsoleCommand"))
				m_vConsoleCommands.addElement(key.GetSParam(0));
			else if(key.Equals("NetRace"))
				m_sNetRace = key.GetSParam(0);
			else if(key.Equals("SkipCarCheck"))
				m_bSkipCarCheck = true;
			else if(key.Equals("EnableAllRaces"))
				m_bEnableAllRaces = true;
			else if(key.Equals("DisableHandicap"))
				m_bAIHandicap = false;
			else if(key.Equals("DontLoadCarsInMenu"))
				MenuCar3D.ms_bLoadCar = false;
			else if(key.Equals("UseDeveloperKeys"))
			{	
				// The same value also drives the base class's bCheats flag.
				m_bUseDeveloperKeys = (key.GetIParam(0)!=0);
				bCheats = m_bUseDeveloperKeys;
			}
			else if(key.Equals("NoGhosts"))
				m_bNoGhosts = true;
			else if(key.Equals("ShowTrackDistance"))
				HumanRaceDriver.m_bShowDistanceFromStart = true;
			else if(key.Equals("MenuIdleTimeToRunDemoRace"))
				m_fMenuIdleTimeToRunDemoRace = key.GetFParam(0);
			else if(key.Equals("ShowPlayingSounds"))
				m_bShowPlayingSounds = true;
			key = key.GetNext();
		}

		// Frees the parse tree after the walk.
		root.delete(); root = null;
	}

	/**
	 * Progress is dropped while no menu module exists.
	 */
	void OnLoadingProgress(float fProgress)
	{
		if (s_cMenuModule != null)
			s_cMenuModule.OnLoadingProgress(fProgress);
	}
	
	void LoadReplayOnKey()
	{
		CallOnFrameEnd("ExecuteReplayOnKey");
	}
	
	public void ExecuteReplayOnStart()
	{
		if (m_sReplayOnStart != null)
			ReplayManager.LoadAndExecuteReplay(m_sReplayOnStart);
	}
	
	public void ExecuteReplayOnKey()
	{
		if (m_sReplayOnKey != null)
			ReplayManager.LoadAndExecuteReplay(m_sReplayOnKey);
	}
	
	/**
	 * Order matters: intro off, background on and shown, menu on, then the loading screen removed.
	 * Demo builds load the "Player" profile or create it, and a new profile gets a car and is
	 * saved. The debug quick start and the server or client start are deferred to frame end, so
	 * the menu is fully active when they run.
	 */
	void LoadMenuModule()
	{
		//
		// Deactivate Intro Module
		
		if (ms_cIntroModule != null)
			ms_cIntroModule.Deactivate();
		
		ms_cBkgModule = (MenuBackgroundModule)(CreateObject("MenuBackgroundModule"));
		ms_cBkgModule.Activate();
		ms_cBkgModule.ShowBkg();

		s_cMenuModule = (RallyMainMenuModule)(CreateObject("RallyMainMenuModule"));
		s_cMenuModule.Activate();
		
		ms_cBkgModule.RemoveLoadingScreen();
		
		if (s_bDemo || s_bDemoCebit)
		{
			ms_CurrentPlayer = new HumanPlayer("Player");
			if (MenuChoosePlayer.ProfileExists("Player"))
			{
				ms_CurrentPlayer.LoadProfile();
			}
			else
			{
				ms_CurrentPlayer.CreateProfile();
				GameObject.CrashLogInfo("GIVING CAR !!!!"); 
				ms_CurrentPlayer.CheatGiveFancyCarOnStart();
				SavePlayerProfile();
			}
		}
		// Skipped in menu-editor mode; when both a replay and a race are configured, the replay is
		// the one started.
		if ( ! m_bMenuEditor && (m_sRaceToStart != null || m_sReplayOnStart != null))
		{
			if (GetGameLogic() == null)
				SetGameLogic("TestMode",false);
			// No profile is chosen yet at the start: the default player, as SetGameLogic gives one.
			if (ms_CurrentPlayer == null)
				ForceDefaultPlayer();
				
			s_cMenuModule.ShowUI(11);
			if (m_sReplayOnStart !=null)
				CallOnFrameEnd("ExecuteReplayOnStart");
			else
				CallOnFrameEnd("ExecuteRaceFast");
		}
		// The server is checked first, so "-server" together with "-join" starts only the server.
		if (m_bServer)
		{
			CallOnFrameEnd("ExecuteServer");
		}
		else if (m_bClient)
		{
			CallOnFrameEnd("ExecuteClient");
		}
	}
	
	/**
	 * A "-profile" name is created if missing and recorded as the last profile. If the current
	 * profile then does not exist, every caller except a dedicated server gets the profile screen
	 * (ShowUI 49 with bServer) and false, so the network start stops. A dedicated server instead
	 * falls back to the default "Player" profile and continues.
	 */
	boolean CheckProfile(boolean bServer)
	{
		if (m_sProfileName != null)
		{
			// Daj profil podany jako parametr
			if (MenuChoosePlayer.ProfileExists(m_sProfileName) == false)
			{
				GameObject.CrashLogInfo("Creating profile " + m_sProfileName + "\n");
				ForcePlayer(m_sProfileName);
			}
			MenuChoosePlayer.SaveLastProfileScript(m_sProfileName);
			GameObject.CrashLogInfo("Profile " + m_sProfileName + " forced\n");
		}
		
		if (CheckIfCurrentProfileExist() == false)
		{
			// Nie ma profilu, pokaz menu
			if (bServer == false || m_bDedicatedServer == false)
			{
				// standardowo
				s_cMenuModule.ShowUI(49, new Boolean(bServer));
				return false;
			}
			else
			{
				// tymczasowy profil dla zdedykowanego serwera
				ForceDefaultPlayer();
			}
		}
		return true;
	}

	/**
	 * Replaces the current player with one built from the current profile name and loads it, then
	 * switches to the "Net" mode; because a player is set, SetGameLogic calls Init and LoadProfile
	 * on it once more. Finally it resets the server creator and joiner.
	 */
	void PrepareNetGame()
	{
		ms_CurrentPlayer = new HumanPlayer(MenuChoosePlayer.GetCurrentProfileName());
		ms_CurrentPlayer.Init();
		ms_CurrentPlayer.LoadProfile();
		SetGameLogic("Net",false);
		
		ServerCreator.Zero();
		ServerJoiner.Zero();		
	}

	/**
	 * Runs at frame end after LoadMenuModule; returns when CheckProfile has shown the profile
	 * screen.
	 */
	void ExecuteServer()
	{
		if (CheckProfile(true) == false)
			return;
		PrepareNetGame();
		GameObject.CrashLogInfo("ExecuteServer()");
		MenuNetCreateGame.ForceExecuteServer(GetServerType(), m_bDedicatedServer, m_sPassword);
	}
		
	void ExecuteClient()
	{
		if (CheckProfile(false) == false)
			return;
		PrepareNetGame();
		GameObject.CrashLogInfo("JoinServer()");
		MenuNetJoin.AutoJoinServer(m_sServerAddress, m_sPassword);
	}
	
	/**
	 * True means an internet server. Explicit launch flags win, and otherwise the value comes from
	 * the saved NetServerSettings.
	 */
	boolean GetServerType()
	{
		// Internet
		if (m_bInternetServer == true)
			return true;

		// LAN
		if (m_bLANServer == true)
			return false;

		// Load or create script, but never change !!!!
		NetServerSettings cServerSettings = new NetServerSettings();
		cServerSettings.Load();
		return cServerSettings.m_bInternet;
	}
	
	/**
	 * Passing null makes ExecuteRace look up m_sRaceToStart; -1 lets GetActiveRealism fall back to
	 * the player's level.
	 */
	public void ExecuteRaceFast()
	{
		ExecuteRace(null, -1);
	}
	
	/**
	 * ExecuteRaceNet sets it true and ExecuteRaceSingle sets it false; ExecuteRaceFast leaves
	 * whatever value it had.
	 */
	static boolean m_bNetRace = false;
	static boolean IsNetRace()
	{
		return m_bNetRace;
	}
	
	/**
	 * Assigned only for network races, so DeleteCurrentRace can release the track when no Race
	 * object exists.
	 */
	static TrackModule s_cCurrentTrackModule = null; 
	
	/**
	 * Both static entry points do nothing when no game instance exists.
	 */
	static void ExecuteNetRace(NetServerInfo cServer, RaceInfo cRace)
	{
		if(cSingleton != null)
			((RallyGame)cSingleton).ExecuteRaceNet(cServer, cRace);
	}

	static void ExecuteRaceSingle(RaceInfo cRaceInfo, int iRealism)
	{
		m_bNetRace = false;
		if(cSingleton != null)
			((RallyGame)cSingleton).ExecuteRace(cRaceInfo, iRealism);
	}

	private void ExecuteRaceNet(NetServerInfo cServer, RaceInfo cRace)
	{
		m_bNetRace = true;
		m_cServerInfo = cServer;
		// Marking the RaceInfo as a network race makes ApplyFSAA and SetupVideoSettings read the
		// player's network settings.
		cRace.m_bIsNetRace = true;
		ExecuteRace(cRace, -1);
	}

	boolean bTest4Cars = false;
	/**
	 * With no RaceInfo, finds m_sRaceToStart in the active logic and adds a human driver with
	 * m_sTestCar or "G5G1". It then adds each fake AI driver, flushes the precache, sets the
	 * lighting shader define, prepares the race and registers it with GameLogic. If the map fails
	 * to load, it logs and returns with the menu still active; only on success is the menu
	 * deactivated and the track activated.
	 */
	private void ExecuteRace(RaceInfo cRaceInfo, int iRealism)
	{
		if (cRaceInfo == null)
		{
			cRaceInfo = s_cGameLogic.FindRace(m_sRaceToStart);
			if (cRaceInfo == null)
			{
				GameObject.CrashLogError("[RallyGame.ExecuteRace] No quick race '" + m_sRaceToStart + "'\n");
				return;
			}
			if (m_sTestCar != null)
				cRaceInfo.AddDriverHuman(m_sTestCar);
			else
				cRaceInfo.AddDriverHuman("G5G1");
		}
		
		// add fake racers
		if (cRaceInfo.m_aFakeInfos != null)
		{
			for(int i = 0; i < cRaceInfo.m_aFakeInfos.size(); ++i)
			{
				AIDriverInfo driver = (AIDriverInfo)cRaceInfo.m_aFakeInfos.get(i);
				cRaceInfo.AddDriverAIFull(driver.m_sName, driver.m_sCarID, driver.m_fConstTimeDifference, driver.m_fMaxTimeDifference);
			}
		}
		
		Precache.Flush();
		
		// The spotlight shader define follows the race's lights-on flag, "1" when it is set and
		// "0" when it is not.
		if (m_bNetRace)
		{
			if (cRaceInfo.m_bLightsOnByDefault)
				GameObject.ShadersAddDefine("VS_SPOTLIGHTS", "1");
			else
				GameObject.ShadersAddDefine("VS_SPOTLIGHTS", "0");
		}
		else 
		{
			if (cRaceInfo.m_bLightsOnByDefault)
				GameObject.ShadersAddDefine("VS_SPOTLIGHTS", "1");
			else
				GameObject.ShadersAddDefine("VS_SPOTLIGHTS", "0");
		}

		// Clearing the network level here means GetActiveRealism returns iRealism when it is not
		// -1, and otherwise the player's level.
		ms_nNetRealismLevel = -1;
		ms_ReplayRaceRealism = iRealism;
		cRaceInfo.SetupRaceBeforeStart();

		GameLogic.SetCurRaceInfo(cRaceInfo);	

		TrackModule cTrackModule = null;
		
		cTrackModule = (TrackModule)(LoadModule(cRaceInfo.GetMapPath()));
		if (cTrackModule == null)
		{
			GameObject.CrashLogError("[RallyGame.ExecuteRace] Couldn't load '" + cRaceInfo.GetMapPath() + "'map file\n");
			return;
		}
		
		// Activate level module
		s_cMenuModule.Deactivate();
		cTrackModule.Activate();
	
		if (m_bNetRace)
			s_cCurrentTrackModule = cTrackModule;
	}
	
	/**
	 * Requires a current player; the race's network flag chooses which settings set supplies the
	 * anti-aliasing level.
	 */
	static void ApplyFSAA(RaceInfo cRaceInfo)
	{
		Settings cSettings = ms_CurrentPlayer.GetSettings(cRaceInfo.m_bIsNetRace);
		GameObject.SetFSAA(cSettings.nAntiAliasing);
	}
	
	/**
	 * The menu's env-map value is translated before it is applied. Each setting is stored first,
	 * and ApplyVideoSettings commits them together at the end.
	 */
	static void SetupVideoSettings(RaceInfo cRaceInfo)
	{
		Settings cSettings = ms_CurrentPlayer.GetSettings(cRaceInfo.m_bIsNetRace);
		GameObject.SetEnvMapQuality(MenuOptionsVideo.GetEnvSettingFromMenuSetting(cSettings.nEnvmapQuality));
		GameObject.SetMaterialQuality(cSettings.nMaterialQuality);
        GameObject.SetShadows(cSettings.nShadows);
		ApplyFSAA(cRaceInfo);
		GameObject.ApplyVideoSettings();
	}
	
	/**
	 * A normal finish saves the full profile and then runs the same teardown as an abandoned race.
	 */
	static void RaceFinishedNormal()
	{
		SavePlayerProfile();
		RaceFinishedAbandoned();
	}
	
	/**
	 * Deletes the race, then picks the next screen. A network race resets the server objects and
	 * shows 32. In SingleRace mode it shows 40, unless a race was forced, in which case the
	 * selection is cleared, the active car gets status 1 and screen 20 appears. In other modes it
	 * updates the finished state and shows 52 when the mode is finished, 11 after an ordinary
	 * race, or 9 after a test drive. Every path reapplies FSAA before showing the screen.
	 */
	static void RaceFinishedAbandoned()
	{
		DeleteCurrentRace();
	
		if (IsNetRace())
		{
			ServerCreator.Zero();
			ServerJoiner.Zero();
			MenuChoosePlayer.ApplyFSAA();		
			s_cMenuModule.ShowUI(32);
		}
		else
		{
			GameLogic gl = GetGameLogic();
			if (gl.GetID().equals("SingleRace"))
			{
				if (MenuArcade.ms_cForceRace == null)
				{
					MenuChoosePlayer.ApplyFSAA();
					s_cMenuModule.ShowUI(40);
				}
				else
				{
					MenuArcade.ms_cSelectedRace = null;
					MenuArcade.ms_cForceRace = null;
					
					CarInfo cCarInfo = ms_CurrentPlayer.m_Garage.GetActiveCar();
					if (cCarInfo != null)
					{
						cCarInfo.SetStatus(1); 
					}
					MenuChoosePlayer.ApplyFSAA();
					s_cMenuModule.ShowUI(20);
				}
			}
			else
			{
				boolean bResult = false;
				
				gl.UpdateFinishedState();
				
				bResult = gl.IsFinishedNow();
				
				if (bResult)
				{
					// The variable name is built from the mode ID, so a mode "RallyLeague"
					// evaluates "RallyLeague_FINISHED_NOW := 0".
					GameObject.EvaluateExpression(GetGameLogic().GetID() + "_FINISHED_NOW := 0");
					MenuChoosePlayer.ApplyFSAA();
					
					s_cMenuModule.ShowUI(52);
				}
				else if ( ! GetGameLogic().IsCurrentRaceATestDrive ())
				{
					MenuChoosePlayer.ApplyFSAA();
					s_cMenuModule.ShowUI(11);
				}
				else
				{
					MenuChoosePlayer.ApplyFSAA();
					s_cMenuModule.ShowUI(9);
				}
			}
		}
	}
	
	/**
	 * A Race object takes precedence: its drivers are cleared and its module is deactivated and
	 * deleted. Otherwise the stored network track module is released. Either branch clears the
	 * arcade selection.
	 */
	static void DeleteCurrentRace()
	{
		if (s_cCurrentRace != null)
		{
			s_cCurrentRace.m_cRaceInfo.ClearDrivers();
			s_cCurrentRace.m_Module.Deactivate();
			s_cCurrentRace.m_Module.delete();
			s_cCurrentRace = null;

			MenuArcade.ms_cSelectedRace = null;
		}
		else if (s_cCurrentTrackModule != null)
		{
			s_cCurrentTrackModule.Deactivate();
			s_cCurrentTrackModule.delete();
			MenuArcade.ms_cSelectedRace = null;
		}
		
		// Cleared on every path, including when there was nothing to delete.
		s_cCurrentTrackModule = null;
	}
	
	/**
	 * The range 0 to 1000 covers the whole script and clears the list first.
	 */
	void LoadGameModes()
	{
		LoadGameModes(0, 1000);
	}
	
	/**
	 * Positions count every top-level keyword in the script, not only AddMode ones, and the range
	 * is [nFrom, nTo). For a script of AddMode A, Other X, AddMode B, the range (0,2) loads only A
	 * and (2,1000) loads B. Only a range starting at 0 clears the existing list.
	 */
	void LoadGameModes(int nFrom, int nTo)
	{
		//
		// odczytaj tryby gry
		
		if (nFrom == 0)
			m_vGameModes.clear();
		
		ParseKeyword root = ParseFile(_GAME_MODES_SCRIPT);
		if (root != null)
		{
			int nModes = 0;
			ParseKeyword key=null;
			for (key = root; key != null; key = key.GetNext())
			{
				if (nModes >= nFrom && nModes < nTo)
				{
					if (key.Equals("AddMode"))
					{

						// The continue skips nModes++ while the for update still advances the key,
						// so with _bNoCareer every later entry's position shifts down by one.
						if (_bNoCareer && key.GetSParam(0).equals("RallyLeague"))
							continue;
						
						GameLogic gl = AddGameLogic(key.GetSParam(0), key.GetSParam(1), key.GetSParam(2));
						gl.ProcessGameModeKey(key);
					}
					if (key.Equals("AddModeCustom"))
					{
						GameLogicCustom gl = AddGameLogicCustom(key.GetSParam(0), key.GetSParam(1), key.GetSParam(2));
						gl.ProcessGameModeKey(key);
					}
				}
				
				nModes++;
			}

			root.delete(); root = null;
		}
		else
		{
			GameObject.CrashLogError("Unable to parse " + _GAME_MODES_SCRIPT + "\n");
		}
	}

	/**
	 * Does nothing when there is no intro module.
	 */
	static void LogicLoadingProgress()
	{
		if (ms_cIntroModule != null)
		{
			ms_cIntroModule.ShowLogicLoadingProgress();
		}
	}
		
	/**
	 * Profiler handle created on the first AddGameLogic call; 0 means it has not been created yet.
	 */
	int _LOGIC_LOAD = 0;
	/**
	 * A duplicate ID (case-insensitive) only produces a warning and is still appended, so ID
	 * lookups return the earlier entry. Building the GameLogic happens inside the profiler window,
	 * and the elapsed result is logged after it.
	 */
	GameLogic AddGameLogic(String sID, String sPath, String sName)
	{
		if (_LOGIC_LOAD == 0)
		{
			_LOGIC_LOAD = ProfileAdd("test", "LoadLogic");
		}
		
		for (int i=0;i<m_vGameModes.size();i++)
			if (((GameLogic)m_vGameModes.elementAt(i)).GetID().equalsIgnoreCase(sID))
				GameObject.CrashLogWarning("RallyGame.AddGameMode "+sID+" already added !!!");

		GameObject.LogR("LOADING " + sName + " ...");
		ProfileBegin(_LOGIC_LOAD);
		GameLogic gl = new GameLogic(sID, sPath, sName);
		m_vGameModes.addElement(gl);
		
		GameObject.LogR("... " + ProfileEnd(_LOGIC_LOAD));
		GameObject.CrashLogInfo("Adding new game mode: "+sID+", path: "+sPath);

		return gl;
	}

	/**
	 * Same duplicate handling as AddGameLogic, without the profiler timing.
	 */
	GameLogicCustom AddGameLogicCustom(String sID, String sPath, String sName)
	{
		for (int i=0;i<m_vGameModes.size();i++)
			if (((GameLogic)m_vGameModes.elementAt(i)).GetID().equalsIgnoreCase(sID))
				GameObject.CrashLogWarning("RallyGame.AddGameMode "+sID+" already added !!!");

		GameLogicCustom gl = new GameLogicCustom(sID, sPath, sName);
		m_vGameModes.addElement(gl);
		
		return gl;
	}
	
	/**
	 * Reloads only the first case-insensitive match; an unknown ID does nothing.
	 */
	static void ReloadGameLogic(String sLogic)
	{
		boolean bDone = false;
		for (int i=0;i<m_vGameModes.size() && !bDone; i++)
		{
			if (((GameLogic)m_vGameModes.elementAt(i)).GetID().equalsIgnoreCase(sLogic))
			{
				((GameLogic)m_vGameModes.elementAt(i)).Reload(true);
				bDone = true;
			}
		}
	}
	
	/**
	 * Uses the fixed profile name "Player".
	 */
	public static void ForceDefaultPlayer()
	{
		ForcePlayer("Player");
	}

	/**
	 * Always replaces the current player; an existing profile is loaded, and otherwise a new one
	 * is created and saved at once.
	 */
	public static void ForcePlayer(String sPlayer)
	{			
		ms_CurrentPlayer = new HumanPlayer(sPlayer);
		if (MenuChoosePlayer.ProfileExists(sPlayer))
		{
			ms_CurrentPlayer.LoadProfile();
		}
		else
		{
			GameObject.CrashLogInfo("CREATING PLAYER !!!!");
			ms_CurrentPlayer.CreateProfile();
			SavePlayerProfile();
		}
	}
	
	/**
	 * False when there is no current profile name, as well as when that profile is missing.
	 */
	static boolean CheckIfCurrentProfileExist()
	{	
		String sProfileName = MenuChoosePlayer.GetCurrentProfileName();					
		if (sProfileName != null)
			return MenuChoosePlayer.ProfileExists(sProfileName);
		else
			return false;
	}

   
	/**
	 * Ignored in menu-editor mode. The first case-insensitive match becomes active; an unknown ID
	 * is logged with a stack trace and leaves the current logic and player untouched. On success
	 * it makes sure a player exists (the default player, or the current one reloaded) and
	 * reinitializes the dealer and shop for the new mode.
	 */
	public static void SetGameLogic(String sID, boolean bForReplay)
	{
		boolean bSet = false;
		if (m_bMenuEditor)
			return;
		
		for (int i=0;i<m_vGameModes.size() && !bSet; i++)
			if (((GameLogic)m_vGameModes.elementAt(i)).GetID().equalsIgnoreCase(sID))
			{
				SetActiveGameLogic((GameLogic)m_vGameModes.elementAt(i), bForReplay);
				bSet = true;
			}
		
		if (!bSet)
		{
			GameObject.CrashLogWarning("RallyGame.SetGameLogic: wrong game logic ID - "+sID+"\n");
			Thread.dumpStack();
		}
		else
		{
			if(ms_CurrentPlayer == null)
			{
				ForceDefaultPlayer();
			}
			else
			{
				ms_CurrentPlayer.Init();
	            ms_CurrentPlayer.LoadProfile();
			}
			ms_CarDealer.Init();
			ms_TuneShop.Init();
		}		
	}
	
	/**
	 * Null is accepted and clears the active logic; the replay flag is stored on the logic itself.
	 */
	static void SetActiveGameLogic(GameLogic cGL, boolean bForReplay)
	{
		if (cGL!=null)
			cGL.m_bForReplay = bForReplay;
		s_cGameLogic = cGL;		
	}

	
	//
	//
	// Point screenshots
	
	Sprite m_cScreenShotInfo = null;
	boolean _bSignScreenShot = true;
	private final Vector m_vrCamPos	= new Vector();
	private final Vector m_vrCamFwd	= new Vector();
	/**
	 * Acts only while a race with a track module exists. The shot is renamed with the track name
	 * in front, so shots\shot001.bmp on track "Forest" becomes shots\Forest_shot001.bmp, and an
	 * .scr file with camera and track data is written next to it. The track point comes from the
	 * car tracer type and stays -1 when neither type matches; the distance is filled only for the
	 * normal tracer.
	 */
	public void OnTakeScreenShot(String sFile)
	{
		GameObject.LogR("ScreenShot "+sFile+" Taken\n");
		ScriptWriter cWriter = new ScriptWriter();
		
		if (s_cCurrentRace != null && s_cCurrentRace.GetTrackModule() != null)
		{
			File cFile = new File(sFile);
			String sTrackName = s_cCurrentRace.m_cRaceInfo.m_sTrackName;
			String sMapPath = s_cCurrentRace.m_cRaceInfo.GetMapPath();

			// rename screenshot
			String sNewName = cFile.getParent() + "\\" + sTrackName + "_" + cFile.getName();

			cFile.renameTo(new File(sNewName));

			// write info file
			cWriter.Open(sNewName + ".scr");
			ICarTracer cTracer = null;
			if (s_cCurrentRace != null && s_cCurrentRace.GetHumanDriver() != null && s_cCurrentRace.GetHumanDriver().GetCar() != null)
				cTracer = s_cCurrentRace.GetHumanDriver().GetCar().GetTracer();
			int nTrackPoint = -1;
			float fDistanceFromStart = -1.0f;
			if (cTracer instanceof NormalRaceCarTracer)
			{
				nTrackPoint = ((NormalRaceCarTracer)cTracer).m_iCurrTrackPoint;
				fDistanceFromStart = s_cCurrentRace.GetHumanDriver().GetCar().GetCarTracer().GetDistanceFromStart();
			}
			else if (cTracer instanceof FreestyleRaceCarTracer)
			{
				nTrackPoint = ((FreestyleRaceCarTracer)cTracer).m_iCurrOrientationPoint;
			}
			
			
			if (GetScreenShotCamera() != null && IsScreenShotMode() == true)
			{
				m_vrCamPos.Set(GetScreenshotCamera().GetPositionVolatile());
				m_vrCamFwd.Set(GetScreenshotCamera().GetForwardVector());
				m_vrCamFwd.Negate ();

				// The label sprite is created once, sized to the screen, and reused for later
				// shots.
				if(m_cScreenShotInfo == null)
				{
					m_cScreenShotInfo = (Sprite)FreeCamera.GetInfoSpritesModule().CreateObject("Sprite");
					FreeCamera.GetInfoSpritesModule().AddSprite(m_cScreenShotInfo);
					m_cScreenShotInfo.SetSize(Vector.GiveTemp(GetScreenWidth(), GetScreenHeight(), 0.0f));
					m_cScreenShotInfo.SetFont(Module.fonts.GetProperFont("MenuMedium"));
					m_cScreenShotInfo.SetFontScale(Module.fonts.GetProperFontScale("MenuMedium", 1.0f));
					m_cScreenShotInfo.SetTextPosFlags(ESpriteText.HORIZ_MIDDLE | ESpriteText.VERT_TOP);
				}

				if(_bSignScreenShot)
				{			
					m_cScreenShotInfo.Show();
					m_cScreenShotInfo.DisplayText("screenshot: " + TextToLowerCase(new File(sNewName).getName()));
					// Cancels any pending Hide before scheduling a new one, so after rapid shots
					// the label stays visible for 5 seconds after the last one.
					m_cScreenShotInfo.DisableCallMethod("Hide");
					m_cScreenShotInfo.CallMethodIn("Hide", 5.0f);
		
					s_cCurrentRace.GetTrackModule().HideScreenShotInfo();
				}
			}
			else
			{
				m_vrCamPos.Set(s_cCurrentRace.GetTrackModule().GetCameraPosition());
				m_vrCamFwd.Set(s_cCurrentRace.GetTrackModule().GetCameraForward());
				m_vrCamFwd.Negate ();
				
				if(_bSignScreenShot)
				{
					s_cCurrentRace.GetTrackModule().OnTakeScreenShot(new File(sNewName).getName());
				}

				if(m_cScreenShotInfo != null)
				{	
					m_cScreenShotInfo.Hide();
				}
			}

			// The lines that start with '!' give each entry's parameter letters, in the same order
			// as the value lines written after them.
			cWriter.Write("!CameraPos(f,f,f)");
			cWriter.Write("!CameraFwd(f,f,f)");
			cWriter.Write("!MapPath(s)");
			cWriter.Write("!TrackName(s)");
			cWriter.Write("!CurrTrackPoint(i)");
			cWriter.Write("!CurrDistanceFromStart(f)");
			// ths save
			cWriter.Write("CameraPos(" + m_vrCamPos.fX + "," + m_vrCamPos.fY + "," + m_vrCamPos.fZ + ")");
			cWriter.Write("CameraFwd(" + m_vrCamFwd.fX + "," + m_vrCamFwd.fY + "," + m_vrCamFwd.fZ + ")");
			cWriter.Write("MapPath(\"" + sMapPath + "\")");
			cWriter.Write("TrackName(\"" + sTrackName + "\")");
			cWriter.Write("CurrTrackPoint(" + nTrackPoint + ")");
			cWriter.Write("CurrDistanceFromStart(" + fDistanceFromStart + ")");
			
			cWriter.NewLine();

			cWriter.Close();
			
		}		
	}
	

	/**
	 * Needs an active game logic; the match is case-insensitive, unlike the case-sensitive
	 * SingleRace check in RaceFinishedAbandoned.
	 */
	static boolean IsArcadeMode()
	{
		return GetGameLogic().m_sID.equalsIgnoreCase("SingleRace");
	}
	
	String GetEnvMapQualityString()
	{
		return EEnvMapQuality.GetFlagName(GameObject.GetEnvMapQuality());
	}
	
	/**
	 * In the E3 demo build, three key codes pick replay 0, 1 or 2 directly; any key event, release
	 * included, refreshes the idle time.
	 */
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		super.OnInputKey(nKeyCode, bKeyState, nKeyAscii);
		if (bKeyState == true)
		{
			if (s_bE3Demo)
			{
				switch (nKeyCode)
				{
					case 60:
						sm_iNextDemoIndex = 0;
						PlayNextDemo();
						break;
					case 61:
						sm_iNextDemoIndex = 1;
						PlayNextDemo();
						break;
					case 62:
						sm_iNextDemoIndex = 2;
						PlayNextDemo();
						break;
				}
			}
		}
		m_fLastInputTime = GetAbsoluteTime();
	}
	public void OnInputMouseAxis(int nAxis, int nDelta)
	{
		m_fLastInputTime = GetAbsoluteTime();
	}
	public void OnInputMouseButton(int nButton,  int nState)
	{
		m_fLastInputTime = GetAbsoluteTime();
	}
	public void OnInputJoyPOV(int nJoy, int nAxis, int nValue)
	{
		m_fLastInputTime = GetAbsoluteTime();
	}
	public void OnInputJoyAxis(int nJoy, int nAxis, float fDelta)
	{
		m_fLastInputTime = GetAbsoluteTime();
	}
	public void OnInputJoyButton(int nJoy, int nButton, boolean bState)
	{
		m_fLastInputTime = GetAbsoluteTime();
	}
	/**
	 * The pause timer counts only while a non-network track is loaded and the menu is hidden;
	 * otherwise the time is restamped, so idle time starts when these conditions begin. With the
	 * last input at 100 s and a 60 s limit, the pause fires on the first frame after 160 s.
	 * Setting -1 makes the next frame restamp the time, so the pause does not fire again on every
	 * frame.
	 */
	public void OnFrame()
	{
		super.OnFrame();
		TrackModule cModule = GetCurrentTrackModule();
		if (m_fLastInputTime != -1.0f && cModule != null && cModule.IsNetModule() == false && s_cMenuModule.m_bActive == false)
		{
			if (GetAbsoluteTime() - m_fLastInputTime > m_fIdleTimeToForceMenuPause)
			{	
				m_fLastInputTime = -1.0f;
				cModule.ShowMenuPause(false);
			}
		}
		else
			m_fLastInputTime = GetAbsoluteTime();
			
		//
		//
		// Auto demo
		
		if (_bAutoDemo == false)
			return;
		
		// Jezeli jest wlaczony edytor menu, nie uruchamiaj auto dema
		if (m_bMenuEditor)
			return;
		
		// The auto-demo timer shares m_fLastInputTime with the pause timer. It counts with no
		// track, or on a normal track where no replay is playing; after 20 s idle by default it
		// deletes any race and plays the next demo.
		if (s_bE3Demo)
		{
			if (m_fLastInputTime != -1.0f && ( cModule == null || ( cModule.m_bModuleForReplayOnly == false && cModule.GetReplayManager().IsPlaying() == false ) ))
			{
				if (GetAbsoluteTime() - m_fLastInputTime > m_fMenuIdleTimeToRunDemoRace)
				{	
					m_fLastInputTime = -1.0f;
					if (cModule != null)
						DeleteCurrentRace();
					PlayNextDemo();
				}
			}
			else
				m_fLastInputTime = GetAbsoluteTime();
		}		
	}
	
	/**
	 * Wraps the index, skips the menu back to its main screen, and in the E3 build shows screen 41
	 * with zero progress. The replay itself is loaded at frame end by PlayNextDemoDelayed.
	 */
	static void PlayNextDemo()
	{
		if (_bAutoDemo == false)
			return;
		
		if (sm_sDemos!=null && sm_sDemos.length>0)
		{
			if (sm_iNextDemoIndex >= sm_sDemos.length)
				sm_iNextDemoIndex = 0;
			
			if (s_cMenuModule != null)
				s_cMenuModule.OnForceSkipToMainMenu();
			
			if (s_bE3Demo)
			{
				if (s_cMenuModule.m_bActive == false)
					s_cMenuModule.Activate();
				s_cMenuModule.ShowUI(41);
				s_cMenuModule.OnLoadingProgress(0.0f);
			}
			
			((RallyGame)cSingleton).CallOnFrameEnd("PlayNextDemoDelayed");
		}
	}
	
	/**
	 * Plays the current index, then advances and wraps, so the sequence runs 0, 1, 2, 0.
	 */
	public void PlayNextDemoDelayed()
	{
		String sReplayToPlay = sm_sDemos[sm_iNextDemoIndex];
		ReplayManager.LoadAndExecuteReplay(sReplayToPlay);
		sm_iNextDemoIndex++;
		if (sm_iNextDemoIndex >= sm_sDemos.length)
			sm_iNextDemoIndex = 0;
	}
	
	/**
	 * Changing this also changes whether OnFrame and PlayNextDemo run their demo logic.
	 */
	String ToggleAutoDemo()
	{
		_bAutoDemo = !_bAutoDemo;
		if (_bAutoDemo)
			return "AutoDemo is On";
		else
			return "AutoDemo is Off";
	}
	
	/**
	 * Sets the enable condition of each race in the active logic to "1"; it needs an active logic.
	 */
	void AllRaces()
	{
		for (int i=0; i<GetGameLogic().m_vRaces.size(); i++)
		{			
			((RaceInfo)GetGameLogic().m_vRaces.elementAt(i)).m_sEnableCondition = "1";
		}
	}

	/**
	 * Also gives every car of the named mode status 1 and marks it available from the start; an
	 * unknown ID does nothing.
	 */
	void AllRaces(String sGameLogic)
	{
		GameLogic cLogic = GetGameLogic(sGameLogic);
		if (cLogic != null)
		{
			for (int i=0; i<cLogic.m_vRaces.size(); i++)
			{			
				((RaceInfo)cLogic.m_vRaces.elementAt(i)).m_sEnableCondition = "1";
			}
			for (int i=0; i<cLogic.m_vCars.size(); i++)
			{
				((CarInfo)(cLogic.m_vCars.elementAt(i))).SetStatus(1); 
				((CarInfo)(cLogic.m_vCars.elementAt(i))).m_sAvailableOnStart = "1";
			}
		}
	}
}
