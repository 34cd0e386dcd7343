/*
 * Runs the game's front-end menu module. OnCreate loads the fonts, the music script, the shared
 * yes/no and progress dialogs and the fade module, then shows the first screen. Screens are
 * numbered by the _UI_ constants, created by class name on first use into m_tUIs, and switched by
 * ShowUI, which hides every loaded screen and records the current and previous ids in static
 * fields. PlayBackgroundMusic picks a track from those ids, from whether a track module exists,
 * and from static race-state flags. A resolution change tears down and rebuilds every screen,
 * dialog and the background, then reopens the options screen.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RallyMainMenuModule extends RallyObjectsMenuModule
{

	public RallyMainMenuModule()
	{
	}


	static final String _MUSIC_SCRIPT_PATH = "data/music/music.scr";

	// muzyczka
	HashMap		m_aMapPrePostMusic = new HashMap(); // mapnazwa, muzyczka
	/**
	 * Order follows the script; PlayReplayMusic walks it by index in m_nCurrReplayMusic.
	 */
	ArrayList		m_aReplayMusic = new ArrayList(); // tablica z muzyczkami instant replaya (jeden element -> 1 muzyczka)

	static final String		m_sSubMenuMusic	       = "Golf Gti Submenu.ogg";
	static final String	m_sMusic	               = "data/music/GR_Menu.ogg";
	static final String	m_sMusicMainMenu	= "data/music/GR_Menu2.ogg";
	static final String	m_sProfilesMusic	= "data/music/GR_Menu.ogg";

	static String	  m_sReplayMusic	  = "data/music/GR_Menu.ogg";
	
	/**
	 * Race tracks chosen by index 0 to 3 in PlayBackgroundMusic; any other draw falls back to
	 * m_sRaceMusic1.
	 */
	static String		m_sRaceMusic1	= "data/music/GR_Race2.ogg";
	static String		m_sRaceMusic2	= "data/music/GR_Race3.ogg";
	static String		m_sRaceMusic3	= "data/music/GR_Race4.ogg";
	static String		m_sRaceMusic4	= "data/music/GR_Race5.ogg";
	
	/**
	 * Bound passed to GameObject.RandomInt when drawing a race track.
	 */
	static int		m_nNumMusics				= 4;
	
	/**
	 * -1 means no replay track has been picked yet, so the first PlayReplayMusic call starts at a
	 * random index.
	 */
	int			m_nCurrReplayMusic	= -1;

	/**
	 * Static, so every instance shares one music state; a handle of 0 means no wave is active.
	 */
	static String		m_sPlayingMusic	= null;
	static int		  m_nMusicPlaying	               = 0;
	/**
	 * Stays -1 until OnAudioPreReinitialize records a position; OnAudioReinitialize restarts music
	 * only when it is not -1.
	 */
	long		m_nMusicPlayingPos	= -1;
	/**
	 * Guards OnActivate and OnDeactivate so repeated calls do nothing.
	 */
	boolean		m_bActive		= false;

	/**
	 * Each id indexes m_tUIs and needs a case in GetUIClassName; every id must stay below
	 * _UI_LAST.
	 */
	static final int		_UI_MAIN			= 0;
	static final int		_UI_CHOOSE_PLAYER				= 1;
	static final int		_UI_OPTIONS			     = 2;
	static final int		_UI_OPTIONS_AUDIO				= 3;
	static final int		_UI_OPTIONS_VIDEO				= 4;
	static final int		_UI_OPTIONS_VIDEO_MULTIPLAYER	= 5;
	static final int		_UI_OPTIONS_CONTROLS			= 6;
	static final int		_UI_OPTIONS_GAME				= 7;
	static final int		_UI_PAUSE					     = 8;
	static final int		_UI_GARAGE							     = 9;
	static final int    _UI_CARSHOP             = 10;
	static final int		_UI_TRACK_CAREER					= 11;
	static final int		_UI_PLACE_TAKEN					= 12;
	static final int		_UI_REWARD					     = 13;
	static final int		_UI_PRERACE					           = 14;
	static final int		_UI_PRERACE_ARCADE			= 15;
	static final int		_UI_POSTRACE				          = 16;
	static final int		_UI_POSTRACE_ARCADE			= 17;
	static final int		_UI_REPLAY							      = 18;
	static final int		_UI_REPLAY_SAVE				            = 19;
	static final int		_UI_REPLAY_LOAD				             = 20;
	static final int		_UI_TUNE_SHOP				              = 21;
	static final int		_UI_MACHINE_TEST						        = 22;
	static final int		_UI_CAR_SETUP						           = 23;
	static final int		_UI_NET_CREATE_GAME				= 24;
	static final int		_UI_JOIN_INTERNET_GAME	= 25;
	static final int		_UI_JOIN_LAN_GAME			    = 26;
	static final int		_UI_CHAT_ROOM				          = 27;
	static final int		_UI_SERVER_INFO							         = 28;
	static final int		_UI_SERVERS_FILTERS			= 29;
	static final int		_UI_REPAIR							            = 30;
	static final int		_UI_ROLLBACK						          = 31;
	static final int	 _UI_NET_MAIN					          = 32;
	static final int	 _UI_SERVER_SETTINGS		 = 33;
	static final int	 _UI_NETWORK_SETTINGS    = 34;
	static final int	 _UI_SERVER_SELECT_CARS  = 35;
	static final int	 _UI_NET_OPTIONS         = 36;
	static final int	 _UI_NET_SELECT_CAR      = 37;
	static final int	 _UI_NET_SETUP_CAR		     = 38;
	static final int	 _UI_SELECT_CAR					      = 39;
	static final int	 _UI_ARCADE					         = 40;
	static final int	 _UI_LOADING					       = 41;
	static final int	 _UI_NET_JOIN_LOADING	   = 42;
	static final int	 _UI_NET_PRERACE				      = 44;
	static final int	 _UI_NET_POSTRACE			     = 45;
	static final int	 _UI_NET_POSTTOURNAMENT	 = 46;
	static final int	 _UI_NET_PAUSE				        = 47;
	static final int	 _UI_NET_QUIT_GAME			     = 48;
	static final int	 _UI_NO_PROFILE_FOUND    = 49;
	static final int	 _UI_SPECTATE 				       = 50;
	static final int	 _UI_SELECT_PARTS = 51;
	
	static final int  _UI_CONGRATULATIONS = 52;
	static final int  _UI_DEATH = 53;
	static final int  _UI_NET_STARTING = 54;
	static final int  _UI_NET_SERVER_MAPS_INFO = 55;
	static final int  _UI_GHOST_SAVE = 56;
	static final int  _UI_TEST = 57;
	static final int  _UI_INSTRUCTION = 58;
	
	
	/**
	 * Array size for m_tUIs; any new screen id must be lower than this.
	 */
	static final int  _UI_LAST = 59;

	/**
	 * Single shared instances handed to one screen at a time through the Get and Release methods
	 * below.
	 */
	MenuYesNoDialog	m_cYesNoDlg    = null;
	MenuProgressDialog	m_cProgressDlg = null;

	private FadeOutModule	m_cFadeOutModule	= null;

	/**
	 * m_cFadeOutModule is created only in the non-editor branch of OnCreate, so this must not be
	 * called in editor mode.
	 */
	FadeOutWindow GetFadeOutWnd()
	{
		return m_cFadeOutModule.m_cFadeOutWnd;
	}

	/**
	 * -1 means no screen is shown; because ShowUI returns early when asked for the current id,
	 * resetting to -1 makes the next ShowUI always proceed.
	 */
	static int		      m_nCurUI       = -1;
	static int	      m_nPrevUI      = -2;

	/**
	 * A null slot means the screen is not loaded; GetUI fills it on demand.
	 */
	private RallyUserInterface []      m_tUIs         = new RallyUserInterface [_UI_LAST];

	private Sprite			m_cPleaseWait	= null;
	private int				m_nPleaseWaitTex = 0;

	UICursorRally m_cCursor = null;

	/**
	 * Created once and reused; each call also makes it visible again.
	 */
	UICursorRally GetGlobalCursor()
	{
		if( m_cCursor == null )
			m_cCursor = CreateCursor();
		m_cCursor.Show();
		return m_cCursor;
	}

	UICursorRally CreateCursor()
	{
		UICursorRally cCursor = ( UICursorRally )CreateObject( "UICursorRally" );

		cCursor.Init( this );
		cCursor.Show();
		return cCursor;
	}

	void LoadOldScripts()
	{
		Module.ms_TextureManager.ConvertScripts();
	}

	/**
	 * Order matters: the module registers itself and loads fonts before any dialog or screen is
	 * loaded.
	 */
	public void OnCreate()
	{
		super.OnCreate();

		RallyGame.s_cMenuModule = this;

		LoadFonts();

		// Editor mode skips music, dialogs, the fade module and all screens.
		if( RallyGame.m_bMenuEditor )
		{
			MenuEditorApp m_cEditorApp = new MenuEditorApp();

			m_cEditorApp.Run();
			m_cEditorApp.SetModule( this );
		}
		else
		{
			LoadMusicScript();

			m_cYesNoDlg = ( MenuYesNoDialog )CreateObject( "MenuYesNoDialog" );
			m_cYesNoDlg.Load( this, 0 );

			m_cProgressDlg = ( MenuProgressDialog )CreateObject( "MenuProgressDialog" );
			m_cProgressDlg.Load( this, 0 );

			m_cFadeOutModule = ( FadeOutModule ) CreateObject( "FadeOutModule" );
			m_cFadeOutModule.Activate();

			// With the font generator switched on, no menu screen is shown; a FontGenerator sprite
			// is added instead.
			if ( !FontGenerator._ON )
			{
				// Garage and pause are loaded up front; the pause screen also survives
				// RemoveOnRaceStarting.
				LoadUI( _UI_GARAGE );
				LoadUI( _UI_PAUSE );

				if( RallyGame.s_bDemo || RallyGame.s_bDemoCebit )
					ShowUI( _UI_MAIN );
				else
					ShowUI( _UI_CHOOSE_PLAYER );
			}
			else
			{
				FontGenerator cSprite = ( FontGenerator )CreateObject( "FontGenerator" );
				AddSprite( cSprite );
			}
		}
	}

	/**
	 * Walks the keyword chain from the first node; a missing file leaves both collections empty.
	 * Both keyword checks run on every node, duplicate AddReplayMusic entries are kept twice, and
	 * a repeated map name overwrites the earlier mapping.
	 */
	public void LoadMusicScript()
	{
		ParseKeyword root = GameObject.ParseFile( "data/music/music.scr" );

		if( root == null )
			return;

		ParseKeyword key = root;
		while( key != null )
		{
			if( key.Equals( "AddReplayMusic" ) )
			{
				m_aReplayMusic.add( key.GetSParam( 0 ) );
			}
			if( key.Equals( "MapPrePostRaceMusic" ) )
			{
				m_aMapPrePostMusic.put( key.GetSParam( 0 ).toLowerCase(), key.GetSParam( 1 ) );
			}
			key = key.GetNext();
		}

	}

	void LoadFonts()
	{
		Module.fonts = new GTIRacingFonts();
		Module.fonts.Init( this );
		( ( GTIRacingFonts )Module.fonts ).LoadFonts();
	}

	/**
	 * Forwards progress only when the current screen is a RallyUILoading; with m_nCurUI at -1
	 * GetUI returns null, the instanceof test fails and a warning is logged instead.
	 */
	void OnLoadingProgress( float fProgress )
	{
		RallyUserInterface cCurUI = GetUI( m_nCurUI );

		if( cCurUI instanceof RallyUILoading )
			( ( RallyUILoading )cCurUI ).OnLoadingProgress( fProgress );
		else
			GameObject.CrashLogWarning( "set a RallyUILoading instance as a current UI before loading any module" );
	}

	/**
	 * Closes an open yes/no dialog as if No were chosen and clears the menu car's meshes.
	 */
	void OnForceSkipToMainMenu()
	{
		if( m_cYesNoDlg.IsVisible() )
			m_cYesNoDlg.NoFromDlg();
		if( m_cMenuCar3D != null )
			m_cMenuCar3D.ReloadMesh( null, null, null );
	}

	void ShowUI( final int nUI )
	{
		ShowUI( nUI, null );
	}

	/**
	 * nUI must be in 0 to _UI_LAST-1 and have a class name, since the loaded screen is used
	 * without a null check. Every loaded screen is hidden first, so only the new one stays
	 * visible.
	 */
	void ShowUI( final int nUI, Object cData )
	{
		if( m_nCurUI == nUI )
			return;

		// The race selection screen needs the active car ready before it is shown.
		if( nUI == _UI_TRACK_CAREER )
			PrecacheActiveCar();

		ODE_SetCurrentTime( -1.0f );

		HideAllUIs();

		// tworzenie i pokazywanie tla
		if( GetBkg() == null )
		{
			CreateBackground();
		}

		// The old id is saved first so ShowPrevUI can return to it.
		m_nPrevUI = m_nCurUI;
		m_nCurUI = nUI;

		// Loads the screen on first use; each screen's flags then decide the background's
		// visibility and which background effects run.
		RallyUserInterface cUI = GetUI( m_nCurUI );

		if( cUI.m_bShowBackground )
			RallyGame.ms_cBkgModule.ShowBkg();
		else
			RallyGame.ms_cBkgModule.HideBkg();

		// Data is passed only when given, so screens can tell a plain show from one carrying an
		// argument.
		if( cData != null )
			cUI.Show( cData );
		else
			cUI.Show();

		BreakInputProcessing();
		cUI.SetFocus( true );

		GetBkg().ShowTexts( cUI.m_bShowTexts );
		GetBkg().UseCoolSprites( cUI.m_bUseCoolSprites );
		GetBkg().UseSpark( cUI.m_bUseSpark );
		GetBkg().UseDigit( cUI.m_bUseDigit );
		GetBkg().UseMeter( cUI.m_bUseMeter );
		GetBkg().DarkenSprites( cUI.m_bSpritesDarker );

		super.ShowUI( nUI );
	}

	MenuBackground GetBkg()
	{
		return RallyGame.ms_cBkgModule.GetBkgWnd();
	}

	static int PROFILE_LoadUI = 0;
	
	/**
	 * Maps a screen id to the class name CreateObject instantiates; any id without a case,
	 * including negatives and _UI_LAST, yields null.
	 */
	static String GetUIClassName( int nUI )
	{
		switch( nUI )
		{
		case _UI_MAIN:
			return "MenuMain";
		case _UI_CHOOSE_PLAYER:
			return "MenuChoosePlayer";
		case _UI_OPTIONS:
			return "MenuOptions";
		case _UI_OPTIONS_AUDIO:
			return "MenuOptionsAudio";
		case _UI_OPTIONS_VIDEO:
			return "MenuOptionsVideo";
		case _UI_OPTIONS_VIDEO_MULTIPLAYER:
			return "MenuOptionsVideoMultiplayer";
		case _UI_OPTIONS_CONTROLS:
			return "MenuOptionsControls";
		case _UI_OPTIONS_GAME:
			return "MenuOptionsGame";
		case _UI_PAUSE:
			return "MenuPause";
		case _UI_GARAGE:
			return "MenuGarage";
		case _UI_CARSHOP:
			return "MenuCarShop";
		case _UI_TRACK_CAREER:
			return "MenuRaceSelection";
		case _UI_PLACE_TAKEN:
			return "MenuPlaceTaken";
		case _UI_REWARD:
			return "MenuReward";
		case _UI_PRERACE:
			return "MenuPreRace";
		case _UI_PRERACE_ARCADE:
			return "MenuPreRaceArcade";
		case _UI_POSTRACE:
			return "MenuPostRace";
		case _UI_POSTRACE_ARCADE:
			return "MenuPostRaceArcade";
		case _UI_REPLAY:
			return "MenuReplay";
		case _UI_REPLAY_SAVE:
			return "MenuReplaySave";
		case _UI_REPLAY_LOAD:
			return "MenuReplayLoad";
		case _UI_TUNE_SHOP:
			return "MenuTuneShop";
		case _UI_MACHINE_TEST:
			return "MenuMachineTest";
		case _UI_CAR_SETUP:
			return "MenuCarSetup";
		case _UI_NET_CREATE_GAME:
			return "MenuNetCreateGame";
		case _UI_JOIN_INTERNET_GAME:
			return "MenuNetJoinInternet";
		case _UI_JOIN_LAN_GAME:
			return "MenuNetJoinLAN";
		case _UI_CHAT_ROOM:
			return "MenuNetChatRoom";
		case _UI_SERVER_INFO:
			return "MenuNetServerInfo";
		case _UI_SERVERS_FILTERS:
			return "MenuNetServersFilters";
		case _UI_REPAIR:
			return "MenuRepair";
		case _UI_ROLLBACK:
			return "MenuRollback";
		case _UI_NET_MAIN:
			return "MenuNetMain";
		case _UI_SERVER_SETTINGS:
			return "MenuNetServerSettings";
		case _UI_NETWORK_SETTINGS:
			return "MenuNetworkSettings";
		case _UI_SERVER_SELECT_CARS:
			return "MenuNetServerSelectCars";
		case _UI_NET_OPTIONS:
			return "MenuNetOptions";
		case _UI_NET_SELECT_CAR:
			return "MenuNetSelectCar";
		case _UI_NET_SETUP_CAR:
			return "MenuNetSetupCar";
		case _UI_SELECT_CAR:
			return "MenuSelectCar";
		case _UI_ARCADE:
			return "MenuArcade";
		case _UI_LOADING:
			return "RallyUILoading";
		case _UI_NET_JOIN_LOADING:
			return "MenuNetJoinLoading";
		case _UI_NET_PRERACE:
			return "MenuNetPreRace";
		case _UI_NET_POSTRACE:
			return "MenuNetPostRace";
		case _UI_NET_POSTTOURNAMENT:
			return "MenuNetPostTournament";
		case _UI_NET_PAUSE:
			return "MenuNetPause";
		case _UI_NET_QUIT_GAME:
			return "MenuNetQuitGame";
		case _UI_NO_PROFILE_FOUND:
			return "MenuNetNoProfileFound";
		case _UI_SPECTATE:
			return "MenuSpectate";
		case _UI_SELECT_PARTS:
			return "MenuSelectParts";
			
		case _UI_CONGRATULATIONS:
			return "MenuCongratulations";
		case _UI_DEATH:  
			return "MenuDriverDead";
		case _UI_NET_STARTING: 
			return "MenuNetStarting";
		case _UI_NET_SERVER_MAPS_INFO: 
			return "MenuNetServerMapsInfo";
		case _UI_GHOST_SAVE: 
			return "MenuGhostSave";
		case _UI_TEST: 
			return "MenuTest";
		case _UI_INSTRUCTION:
			return "MenuInstruction";
			
		default:	
			return null;
		}
	}

	/**
	 * Creates the screen by class name, loads it against this module and stores it in its slot.
	 */
	void LoadUI( int nUI )
	{
		RallyUserInterface cUI = null;

	
		
		String sClass = GetUIClassName( nUI ) ;
    
		// The profiler entry is registered once and its id kept in a static field for later calls.
		if( PROFILE_LoadUI == 0 )
			PROFILE_LoadUI = ProfileAdd( "Java", "LoadUI" );
		ProfileBegin( PROFILE_LoadUI );
		
		cUI = ( RallyUserInterface )CreateObject( sClass );
		cUI.Load( this, 0 );

		m_tUIs [ nUI ] = cUI;
	}

	void HideAllUIs()
	{
		for ( int i = 0; i < _UI_LAST; i++ )
		{
			if ( m_tUIs [ i ] != null )
			{
				if ( m_tUIs [ i ].IsVisible() )
				{
					m_tUIs [ i ].Hide();
				}
			}
		}
	}

	/**
	 * Unlike FindUI, this loads a missing screen; both return null for ids outside the array.
	 */
	RallyUserInterface GetUI( int nUI )
	{
		if ( nUI >= 0 && nUI < m_tUIs.length )
		{
			if ( m_tUIs [ nUI ] == null )
			{
				LoadUI( nUI );
			}
			return m_tUIs [ nUI ];
		}

		return null;
	}

	/**
	 * Never loads; returns null when the screen has not been created yet.
	 */
	RallyUserInterface FindUI( int nUI )
	{
		if ( nUI >= 0 && nUI < m_tUIs.length )
		{
			return m_tUIs [ nUI ];
		}

		return null;
	}

	/**
	 * Returns null while no screen is current, as m_nCurUI is -1.
	 */
	RallyUserInterface GetCurrentUI()
	{
		return GetUI( m_nCurUI );
	}

	/**
	 * No bounds check, so nUI must be a valid slot; the slot is nulled so GetUI reloads it next
	 * time.
	 */
	void RemoveUI( int nUI )
	{
		if ( m_tUIs [ nUI ] != null )
		{
			m_tUIs [ nUI ].Remove();
			m_tUIs [ nUI ].delete();
			m_tUIs [ nUI ] = null;
		}
	}

	/**
	 * m_nCurUI is reset so the next ShowUI is never skipped; m_nPrevUI keeps its value.
	 */
	void RemoveAllMenus()
	{
		m_nCurUI = -1;
		for ( int i = 0; i < _UI_LAST; i++ )
		{
			RemoveUI( i );
		}

		RemoveBackground();
	}

	/**
	 * Removes all of menus except pause menu
	 */
	void RemoveOnRaceStarting()
	{
		// Same teardown as RemoveAllMenus, but the pause screen stays loaded for use during the
		// race.
		m_nCurUI = -1;
		for ( int i = 0; i < _UI_LAST; i++ )
		{
			if ( m_tUIs [ i ] == null )
				continue;

			if ( i == _UI_PAUSE )
				continue;

			m_tUIs [ i ].Remove();
			m_tUIs [ i ].delete();
			m_tUIs [ i ] = null;
		}

		RemoveBackground();
	}

	void RemoveBackground()
	{
		RallyGame.ms_cBkgModule.RemoveBackground();
	}

	void CreateBackground()
	{
		RallyGame.ms_cBkgModule.CreateBackground();
	}

	/////////////////////////////////////////////////////////////
	// Zwalnianie YesNoDialog'a
	/////////////////////////////////////////////////////////////
	void ReleaseYesNoDlg( RallyUserInterface cInterface )
	{
		if( cInterface != m_cYesNoDlg.GetOwner() )
			Tools.CrashLogWarning( cInterface + " probuje zwolnic m_cYesNoDlg, a jest on zajety przez " + m_cYesNoDlg.GetOwner() );
		else
		{
			m_cYesNoDlg.SetOwner( null );
		}
	}

	/////////////////////////////////////////////////////////////
	// Zajmowanie YesNoDialog'a
	/////////////////////////////////////////////////////////////
	MenuYesNoDialog GetYesNoDlg( RallyUserInterface cInterface )
	{
		if( m_cYesNoDlg.GetOwner() != null )
		{
			Tools.CrashLogWarning( "obiekt MenuYesNoDialog jest juz zajety przez " + m_cYesNoDlg.GetOwner() );
			return null;
		}
		m_cYesNoDlg.SetOwner( cInterface );
		return m_cYesNoDlg;
	}

	/////////////////////////////////////////////////////////////
	// Zwalnianie ProgressDialog'u
	/////////////////////////////////////////////////////////////
	void ReleaseProgressDlg( RallyUserInterface cInterface )
	{
		if( cInterface == m_cProgressDlg.GetOwner() )
		{
			m_cProgressDlg.SetOwner( null );
		}
		else
			Tools.CrashLogWarning( cInterface + " probuje zwolnic m_cProgressDlg, a jest on zajety przez " + m_cProgressDlg.GetOwner() );
	}

	/////////////////////////////////////////////////////////////
	// Zajmowanie ProgressDialog'u
	/////////////////////////////////////////////////////////////
	MenuProgressDialog GetProgressDlg( RallyUserInterface cInterface )
	{
		if( m_cProgressDlg.GetOwner() == null )
		{
			m_cProgressDlg.SetOwner( cInterface );
			return m_cProgressDlg;
		}

		Tools.CrashLogWarning( "obiekt m_cProgressDlg jest juz zajety przez " + m_cProgressDlg.GetOwner() );
		return null;
	}

	/**
	 * Runs once per activation. When a race is loaded, force feedback is switched to menu mode and
	 * post-processing to the menu preset, and being on the replay screen at this point is logged
	 * with a stack dump.
	 */
	void OnActivate()
	{
		if( m_bActive )
			return;

		// FFB for menus
		if( RallyGame.GetCurrentTrackModule() != null )
		{
			if ( m_nCurUI == _UI_REPLAY )
			{
				GameObject.CrashLogInfo("Menu activating and replay menu active!" );
				Thread.dumpStack();
			}

			RallyGame.ms_CurrentPlayer.GetSettings( false ).DisableFFBForMenu();

			RallyGame.GetCurrentTrackModule().PPFXMenu();			
		}

		m_bActive = true;
		// The fade module is switched off and on again on every activation of this module.
		if( m_cFadeOutModule != null )
		{
			m_cFadeOutModule.Deactivate();
			m_cFadeOutModule.Activate();
		}
		super.OnActivate();
		RegisterKeyRequest();
		GameObject.ApplyAudioSettings();
	}

	/**
	 * Undoes OnActivate: the background is hidden, the foreground is hidden now and removed at
	 * frame end, and race force feedback and post-processing come back.
	 */
	void OnDeactivate()
	{
		if( !m_bActive )
			return;

		m_bActive = false;
		super.OnDeactivate();
		RallyGame.ms_cBkgModule.HideBkg();
		if( m_cOtherForeground != null )
			m_cOtherForeground.Hide();
		CallOnFrameEnd( "RemoveOtherForeground" );

		UnregisterKeyRequest();
		// Recording the current id means ShowPrevUI after reactivation returns to this same
		// screen, so it does nothing.
		m_nPrevUI = m_nCurUI;

		// FFB for track module
		if( RallyGame.GetCurrentTrackModule() != null )
		{
		    RallyGame.ms_CurrentPlayer.GetSettings( false ).EnableFFBForTrackModule();

			RallyGame.GetCurrentTrackModule().PPFXRace();			
		}
	}

	boolean m_bMusicLooped = false;
	
	/**
	 * Picks the track, then either reuses the active wave or starts a new one; returns true only
	 * when a new wave was started from none. With a track loaded, the flags are tested in order:
	 * pause, race, then a draw that must differ from the pre-race track.
	 */
	boolean PlayBackgroundMusic()
	{
		String sPrevMusic = null;
		// The previous name is copied before m_sPlayingMusic is reassigned so a change can be
		// detected below.
		if( m_sPlayingMusic != null )
			sPrevMusic = new String( m_sPlayingMusic );

		if ( RallyGame.GetCurrentTrackModule() != null )
		{
			if( m_bRunPause )
			{
				m_bMusicLooped = true;
				m_sPlayingMusic = m_sStoredPreRaceMusic;
			}
			else if( m_bRunRace )
			{
				m_bMusicLooped = false;
				m_sPlayingMusic = m_sStoredRaceMusic;
			}
			else
			if ( m_bDiffThanPausePlz )
			{
				// Redraws up to 100 times while the pick equals the pre-race or last race track.
				// Example: pre-race is m_sRaceMusic2 and last is m_sRaceMusic3; a draw of 1 is
				// rejected, then a draw of 0 gives m_sRaceMusic1 and the loop ends. After 100
				// tries the last pick is kept even if it repeats.
				int iMusicNum = 0;
				
				{
					GameObject.ResetRandomFromTime();
					int iCount = 0;
					
					// losujemy muzyczke rozna od pre-race i od ostatnio wylosowanej
					do
					{
						iMusicNum = GameObject.RandomInt( m_nNumMusics );
						switch ( iMusicNum )
						{
						case 0:
							m_sPlayingMusic = m_sRaceMusic1;
							break;
						case 1:
							m_sPlayingMusic = m_sRaceMusic2;
							break;
						case 2:
							m_sPlayingMusic = m_sRaceMusic3;
							break;
						case 3:
							m_sPlayingMusic = m_sRaceMusic4;
							break;
						default:
							// nie powinno go tu byc
							m_sPlayingMusic = m_sRaceMusic1;
						}
						
						
						if( m_sPlayingMusic.equals( m_sStoredPreRaceMusic ) )
							GameObject.CrashLog( "Taka sama muzyczka w race co w pre... albo ostatnio wylosowana ponowne losowanie" );
						
						iCount++;
						
					} while ( ( m_sPlayingMusic.equals( m_sStoredPreRaceMusic ) || m_sPlayingMusic.equals( m_sLastRaceMusic ) ) && iCount < 100 );
					
					// Remembered so the next draw avoids repeating it.
					m_sLastRaceMusic = m_sPlayingMusic;
					
					m_bMusicLooped = false;
				}				
			}
			else // jesteśmy w trakcie wyścigu
			{
				// Options screens get submenu music, the post-race screen replays the stored
				// pre-race track, and any other screen draws a race track with the bound
				// m_nNumMusics - 1.
				switch ( m_nCurUI )
				{
				case _UI_OPTIONS:
				case _UI_OPTIONS_AUDIO:
				case _UI_OPTIONS_VIDEO:
				case _UI_OPTIONS_CONTROLS:
				case _UI_OPTIONS_GAME:
					m_sPlayingMusic = m_sSubMenuMusic;
					break;
					
				case _UI_POSTRACE:
					m_sPlayingMusic = m_sStoredPreRaceMusic;
					break;
				default:
					{
						
						int iMusicNum = 0;
						
						{
							GameObject.ResetRandomFromTime();
							iMusicNum = GameObject.RandomInt( m_nNumMusics - 1 );
							switch ( iMusicNum )
							{
							case 0:
								m_sPlayingMusic = m_sRaceMusic1;
								break;
							case 1:
								m_sPlayingMusic = m_sRaceMusic2;
								break;
							case 2:
								m_sPlayingMusic = m_sRaceMusic3;
								break;
							case 3:
								m_sPlayingMusic = m_sRaceMusic4;
								break;
							default:
								// nie powinno go tu byc
								m_sPlayingMusic = m_sRaceMusic1;
							}
						}
						
					}
				}
			}
		}
		else
		{
			// With no track loaded, the main menu and player selection have their own tracks and
			// every other screen uses the submenu music.
			switch ( m_nCurUI )
			{
			case _UI_MAIN:
				m_sPlayingMusic = m_sMusicMainMenu;
				break;
			case _UI_CHOOSE_PLAYER:
				m_sPlayingMusic = m_sMusic;
				break;
			default:
				m_sPlayingMusic = m_sSubMenuMusic;
				break;
			}
		}

		// With a wave already active, it is replaced only when both names are known and differ;
		// otherwise the existing wave is unpaused.
		if ( m_nMusicPlaying != 0 )
		{

			if( m_sPlayingMusic != null && sPrevMusic != null && !sPrevMusic.equals( m_sPlayingMusic ) )
			{
				StopWave( m_nMusicPlaying );
				m_nMusicPlaying = PlayWave( m_sPlayingMusic ,m_bMusicLooped );
			}
			else
			{
				// Jest to ta sama, wiec po prostu sobie lece wznawiajac muzyke
				UnPauseWave( m_nMusicPlaying );
			}

			return false; // wychodzimy
		}

		m_nMusicPlaying = PlayWave( m_sPlayingMusic ,m_bMusicLooped );
		
		return true;
	}

	/**
	 * Empty strings by default, so the equals checks in PlayBackgroundMusic never see null.
	 */
	static String m_sStoredPreRaceMusic = "", m_sStoredRaceMusic = "" ,m_sLastRaceMusic = "";
	
	/**
	 * Select the branch in PlayBackgroundMusic; pause wins over race, and race over the
	 * different-track draw.
	 */
	static boolean m_bRunPause = false, m_bRunRace = false, m_bDiffThanPausePlz = false;
	
	/**
	 * Does nothing without a track module or with no replay tracks; the current wave is stopped
	 * first. Each call advances one track with wraparound: with 3 tracks and a first random pick
	 * of 2, the next call gives 3 % 3 = 0.
	 */
	void PlayReplayMusic()
	{
		if( RallyGame.GetCurrentTrackModule() == null )
			return;

		if ( m_nMusicPlaying != 0 )
			StopWave( m_nMusicPlaying );

		String sMapName = RallyGame.GetCurrentTrackModule().GetRace().GetRaceInfo().GetMapPath();
		File cFile = new File( sMapName );
		// No replay music is listed when the music script is missing or names none.
		if( m_aReplayMusic.isEmpty() )
			return;
		if( m_nCurrReplayMusic == -1 )
		{
			m_nCurrReplayMusic = GameObject.RandomInt( m_aReplayMusic.size() );
		}
		else
			m_nCurrReplayMusic++;
		m_nCurrReplayMusic %= m_aReplayMusic.size();

		m_sReplayMusic = ( String )m_aReplayMusic.get( m_nCurrReplayMusic );
		if( m_sReplayMusic == null )
			return;
		m_sPlayingMusic = m_sReplayMusic;
		m_nMusicPlaying = PlayWave( m_sReplayMusic, true );
	}

	/**
	 * Resetting the handle to 0 makes the next PlayBackgroundMusic start a new wave instead of
	 * unpausing.
	 */
	void StopPlayingMusic()
	{
		if ( m_nMusicPlaying != 0 )
		{
			StopWave( m_nMusicPlaying );
			m_nMusicPlaying = 0;
		}
	}

	/**
	 * Runs before the audio system is rebuilt and records the position only while music is
	 * actually playing.
	 */
	public void OnAudioPreReinitialize()
	{
		if ( m_nMusicPlaying != 0 && IsWavePlaying( m_nMusicPlaying ) )
		{
			m_nMusicPlayingPos = GetPlayingWavePos( m_nMusicPlaying );
		}
	}

	/**
	 * Restarts m_sPlayingMusic looped whenever a position was recorded and a handle exists.
	 */
	public void OnAudioReinitialize()
	{
		if ( m_nMusicPlayingPos != -1 && m_nMusicPlaying != 0 )
		{
			m_nMusicPlaying = PlayWave( m_sPlayingMusic, true );
		}
	}

	int		m_nPrevResolutionMode	= 0;

	/**
	 * Saved so OnChangeResolution can tell whether the mode changed and RevertResolutionChange can
	 * restore it.
	 */
	void OnPreChangeResolution()
	{
		m_nPrevResolutionMode = GameObject.GetResolutionMode();
	}

	/**
	 * Rebuilds everything that depends on screen size: fonts, both dialogs, the background, the
	 * cursor, the fade module and every loaded screen.
	 */
	void OnChangeResolution()
	{
		super.OnChangeResolution();

		{
			( ( GTIRacingFonts )Module.fonts ).RemoveFonts();
			( ( GTIRacingFonts )Module.fonts ).LoadFonts();
		}

		// The dialogs are replaced by new objects, so any ownership on the old ones does not carry
		// over.
		if ( m_cYesNoDlg != null )
		{
			m_cYesNoDlg.Remove();
			m_cYesNoDlg.delete();

			m_cYesNoDlg = ( MenuYesNoDialog )CreateObject( "MenuYesNoDialog" );
			m_cYesNoDlg.Load( this, 0 );
		}

		if ( m_cProgressDlg != null )
		{
			m_cProgressDlg.Remove();
			m_cProgressDlg.delete();

			m_cProgressDlg = ( MenuProgressDialog )CreateObject( "MenuProgressDialog" );
			m_cProgressDlg.Load( this, 0 );
		}

		RemoveBackground();
		CreateBackground();
		GetGlobalCursor().OnChangeResolution();

		if ( m_cFadeOutModule != null )
		{
			m_cFadeOutModule.OnChangeResolution();
		}

		RallyUserInterface cUI = null;
		for ( int i = 0; i < _UI_LAST; i++ )
		{
			cUI = m_tUIs [ i ];

			if ( cUI != null )
			{
				cUI.Remove();
				cUI.delete();
				m_tUIs [ i ] = null;
			}
		}

		// Both ids are reset so ShowUI below is not skipped, and no screen from before the rebuild
		// is remembered.
		m_nCurUI = -1;
		m_nPrevUI = -1;

		if ( !RallyGame.m_bMenuEditor )
		{
			// Reopens the options screen with 0 as its data; if the mode changed, a confirmation
			// starts a 15 second countdown that calls RevertResolutionChange.
			ShowUI( _UI_OPTIONS, new Integer( 0 ) );

			if( m_nPrevResolutionMode != GameObject.GetResolutionMode() )
			{
				( GetUI( m_nCurUI ) ).YesNoDialog( 27, "&MenuOptionsAVResolutionChangedTitle&", "&MenuOptionsAVResolutionChangedInfo&", null, null, null, true, "ID_NO" );
				( GetUI( m_nCurUI ) ).m_cYesNoDlg.StartCountDown( 15, this, "RevertResolutionChange" );
			}
		}
	}

	/**
	 * Uses 24 bpp when available, else 16; OnChangeResolution is queued with no delay, then the
	 * old mode is applied and the settings are saved.
	 */
	void RevertResolutionChange()
	{
		int bpp = 24;

		if( !GameObject.Is24bppPresent() )
			bpp = 16;
		CallMethodIn( "OnChangeResolution", 0.0f );
		GameObject.SetResolutionMode( m_nPrevResolutionMode, bpp );
		GameObject.ApplyVideoSettings();
		RallyGame.ms_CurrentPlayer.GetSettings( false ).SaveSettings();
	}

	/**
	 * Both this and ReplayRace only deactivate the module; OnDeactivate then restores race force
	 * feedback and effects when a track is loaded.
	 */
	void GoBackToGame()
	{
		Deactivate();
	}

	void ReplayRace()
	{
		Deactivate();
	}

	/**
	 * Casts the pause slot directly, so the pause screen must be loaded; RemoveAllMenus and
	 * OnChangeResolution clear it.
	 */
	void SetContinueButton( boolean bDeactivated )
	{
		( ( MenuPause )m_tUIs [ _UI_PAUSE ] ).SetContinueButton( bDeactivated );
	}

	public void OnDestroy()
	{
		super.OnDestroy();
	}

	/**
	 * Removes and frees the yes/no dialog and nulls it, so the yes/no dialog helpers must not be
	 * used afterwards; then every screen and the background go.
	 */
	public void OnExitGame()
	{
		if ( m_cYesNoDlg != null )
		{
			m_cYesNoDlg.Remove();
			RemoveSprite( m_cYesNoDlg );

			m_cYesNoDlg.delete();
			m_cYesNoDlg = null;
		}

		RemoveAllMenus();
	}

	/**
	 * When m_nPrevUI equals m_nCurUI, as right after OnDeactivate, this does nothing.
	 */
	public void ShowPrevUI()
	{
		ShowUI( m_nPrevUI );
	}

	/**
	 * Only with developer keys on, and only on key press; key code 88 toggles god mode.
	 */
	void OnInputKey( int nKeyCode, boolean bKeyState, char nKeyAscii )
	{
		if( !RallyGame.m_bUseDeveloperKeys )
			return;

		if( bKeyState )
		{
			switch ( nKeyCode )
			{
			case 88: // X - god mode
				( ( RallyGame )RallyGame.cSingleton ).GodMode();
				break;
			default:
				break;
			}
		}
	}

	public void RaceFinishedAbandoned()
	{
		RallyGame.RaceFinishedAbandoned();
	}

	public void NetDeleteCurrentRaceAndRejoinServer()
	{
		RallyGame.DeleteCurrentRace();
		
		MenuNetJoin.RejoinServer();		
	}
	

	/**
	 * Goes back to the internet or LAN join screen to match the server chosen for auto-join.
	 */
	public void NetDeleteCurrentRaceAndShowJoin()
	{
		RallyGame.DeleteCurrentRace();

		int nNextScreenId = ( MenuNetJoin.sm_cServerToAutoJoin.IsInternet() ? _UI_JOIN_INTERNET_GAME : _UI_JOIN_LAN_GAME );
		
		RallyGame.s_cMenuModule.ShowUI( nNextScreenId );
	}
	
	/**
	 * Tries to start the next configured game on a new server; if there is none or creation fails,
	 * it returns to the network main screen.
	 */
	public void NetDeleteCurrentRaceAndCreateServer()
	{
		RallyGame.DeleteCurrentRace();


		if( ServerCreator.cServerInfo.GetNextGameInfo() != null )
		{
			ServerCreator.cServerInfo.SetNextGameInfo();
			if( MenuNetCreateGame.CreateServer() )
				return;
		}
		
		RallyGame.s_cMenuModule.ShowUI( _UI_NET_MAIN );
	}

	/**
	 * OnChangeResolution is deferred to frame end so the new video settings are applied before the
	 * menus are rebuilt.
	 */
	public void SetRes1024()
	{
		GameObject.SetResolution( 1024, 768 );
		GameObject.ApplyVideoSettings();
		CallOnFrameEnd( "OnChangeResolution" );
	}

	public void SetRes800()
	{
		GameObject.SetResolution( 800, 600 );
		GameObject.ApplyVideoSettings();
		CallOnFrameEnd( "OnChangeResolution" );
	}

	/**
	 * Menu cleanup runs before the game exits.
	 */
	void OnEndOutro()
	{
		OnExitGame();
		GameObject.ExitGame();
	}
}
