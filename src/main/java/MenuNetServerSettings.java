/**
 * Drives a screen that shows network server settings and, depending on context, lets the user edit
 * them. Show(Object) takes a NetServerFullInfo and picks one of four modes from its previous-UI id
 * and the current race role. It then loads or adopts a NetServerSettings object, copies it into
 * the option controls, fills the race, player and car lists, and enables controls for that mode.
 * OK copies the controls back into the object, saves it and/or passes it to the running RaceNet,
 * then OnBack reloads it and returns to the previous UI. The OnChange handlers keep the three
 * player-count selectors consistent with each other, and Hide drops the settings object.
 */
public class MenuNetServerSettings extends RallyUserInterface implements ITootTipTarget
{

	/**
	 * Mode values stored in m_nMode by Show(Object); OnOk chooses save and update from them and
	 * EnableServerSettings chooses which controls stay editable.
	 */
	static final int	_SETTINGS_CLIENT_INMENU	= 0;
	static final int	_SETTINGS_SERVER_INMENU	= 1;
	static final int	_SETTINGS_SERVER_INGAME	= 2;
	static final int	_SETTINGS_CLIENT_INGAME	= 3;

	int					m_nMode					= _SETTINGS_CLIENT_INMENU;
	/**
	 * Passed to InitPlayersCnt as bEdit, where true limits the players-to-race choices to 1 to 4
	 * and false allows 1 to 8. UpdateMenuFromServerSettings also tests it before checking
	 * player-count consistency and before choosing which port to display.
	 */
	boolean				m_bServerMode			= true;

	/**
	 * Stays null when the layout has no ID_PASSWORD element, so every use in this class is guarded
	 * by a null check.
	 */
	UIOptionsControlEdit	m_cPassword				= null;

	UIOptionsControlEdit	m_cServerName			= null;
	UIOptionsControlEdit	m_cGamePort				= null;
	UIOptionsControlSelect	m_cLoopMaps				= null;
	UIOptionsControlSelect	m_cCarsInteractions		= null;
	UIOptionsControlSelect	m_cTournamentMode		= null;
	UIOptionsControlSelect	m_cServerTimeToStart	= null;
	UIOptionsControlSelect	m_cTimeToStart			= null;
	UIOptionsControlSelect	m_cMaxPlayers			= null;
	UIOptionsControlSelect	m_cMinPlayersToRace		= null;
	UIOptionsControlSelect	m_cMaxPlayersToRace		= null;
	UIOptionsControlSelect	m_cMaxTimeToRaceEnd		= null;
	UIOptionsControlSelect	m_cTapesPhysics			= null;
	UIOptionsControlSelect	m_cPushGrass			= null;
	UIOptionsControlSelect	m_cReduceFXDust			= null;
	
	/**
	 * Each item's data is a RaceInfo, set in Show(Object) and read back in OnListButton.
	 */
	UIHorizontalListBox		m_cMapsList				= null;
	UIStatic				m_cInfo					= null;

	/**
	 * Only one of these two frames is visible at a time: the race frame while the maps list has
	 * focus, and the info frame otherwise.
	 */
	UIWindow				m_cFrameInfo			= null;
	UIWindow				m_cFrameInfoRace		= null;
	UIListBox				m_cPlayersList			= null;
	UIListBox				m_cCarsList				= null;

	UIOptionsControlList	m_cOptionsList			= null;

	public MenuNetServerSettings()
	{
		// Layout script that supplies the ID_ elements which OnInit looks up with GetElem.
		m_sFile = "data\\menu\\scr\\NetServerSettings.scr";
	}

	public void OnInit()
	{
		super.OnInit();

		m_cOptionsList = (UIOptionsControlList) GetElem( "ID_LIST_SETTINGS" );
		// Must come after m_cOptionsList is assigned, because AddOptionsFromVis calls methods on
		// it.
		AddOptionsFromVis();

		m_cMapsList = (UIHorizontalListBox) GetElem( "ID_LISTBOX_A" );
		m_cPlayersList = (UIListBox) GetElem( "ID_LIST_PLAYERS" );
		m_cCarsList = (UIListBox) GetElem( "ID_LIST_CARS" );

		m_cInfo = (UIStatic) GetElem( "ID_INFO" );
		m_cFrameInfo = GetElem( "ID_FRAME_INFO" );
		m_cFrameInfoRace = GetElem( "ID_FRAME_INFO_RACE" );
		// Both frames start hidden, and OnFocusFrom shows one of them on the first focus event.
		m_cFrameInfoRace.Hide();
		m_cFrameInfo.Hide();

		m_cServerName = (UIOptionsControlEdit) GetElem( "ID_SERVER_NAME" );
		m_cServerName.SetLabel( "&MenuNetServerSettings_ServerName&" );
		m_cServerName.SetToolTip( "&MenuNetSrvSets_ServerName_Tip&" );
		m_cServerName.LimitText( 15 );

		m_cGamePort = (UIOptionsControlEdit) GetElem( "ID_GAME_PORT" );
		m_cGamePort.SetLabel( "&MenuNetServerSettings_GamePort&" );
		m_cGamePort.SetToolTip( "&MenuNetSrvSets_GamePort_Tip&" );
		// Range, five-digit limit and digits-only input together keep the text parseable as a port
		// number between 2000 and 30000.
		m_cGamePort.SetMinMaxValues( 2000, 30000 );
		m_cGamePort.LimitText( 5 );
		m_cGamePort.SetNumbersOnlyUnsigned();

		// On/off selectors carry Integer data: UpdateServerSettingsFromMenu treats any nonzero
		// value as on, and UpdateMenuFromServerSettings selects 1 or 0.
		m_cLoopMaps = UIOptionsControlSelect.InitOnOffOption( this, "ID_LOOP_MAPS", "&MenuNetServerSettings_LoopMaps&" );
		m_cLoopMaps.SetToolTip( "&MenuNetSrvSets_LoopMaps_Tip&" );

		m_cCarsInteractions = (UIOptionsControlSelect) GetElem( "ID_COLLISION" );
		// The Integer data, 0 or 1, is copied directly into m_nCarInteractions and selected back
		// from it.
		m_cCarsInteractions.AddOption( "&CarsInteractions_Collisions&", new Integer( 0 ) );
		m_cCarsInteractions.AddOption( "&CarsInteractions_Ghosts&", new Integer( 1 ) );
		m_cCarsInteractions.SetToolTip( "&MenuNetSrvSets_CarsInteractions_Tip&" );
		m_cCarsInteractions.SetLabel( "&MenuNetServerSettings_CarsInteractions&" );

		m_cTournamentMode = UIOptionsControlSelect.InitOnOffOption( this, "ID_TOURNAMENT_MODE", "&MenuNetServerSettings_TournamentMode&" );
		m_cTournamentMode.SetToolTip( "&MenuNetSrvSets_TrnmMode_Tip&" );

		m_cServerTimeToStart = (UIOptionsControlSelect) GetElem( "ID_SERVER_TIME_TO_START" );
		int[] aServerTimeToStart = { 5, 10, 15, 20, 30, 45, 60, 75, 90, 120 };
		// Each value becomes both the visible label and the Integer data, so a stored setting of
		// 45 selects the option "45".
		FillIntOptions( m_cServerTimeToStart, aServerTimeToStart );
		m_cServerTimeToStart.SetToolTip( "&MenuNetSrvSets_SrvTimeToStart_Tip&" );
		m_cServerTimeToStart.SetLabel( "&MenuNetServerSettings_ServerTimeToStart&" );

		m_cTimeToStart = (UIOptionsControlSelect) GetElem( "ID_TIME_TO_START" );
		int[] aTimeToStart = { 5, 10, 15, 20, 30, 45, 60, 75, 90, 120 };
		FillIntOptions( m_cTimeToStart, aTimeToStart );
		m_cTimeToStart.SetToolTip( "&MenuNetSrvSets_TimeToStart_Tip&" );
		m_cTimeToStart.SetLabel( "&MenuNetServerSettings_TimeToStart&" );

		m_cReduceFXDust = UIOptionsControlSelect.InitOnOffOption( this, "ID_FX_DUST", "&MenuNetServerSettings_ReduceFXDust&" );
    	m_cReduceFXDust.SetToolTip( "&MenuNetSrvSets_ReduceFXDust_Tip&" );

		m_cMaxPlayers = (UIOptionsControlSelect) GetElem( "ID_MAX_PLAYERS" );
		// Fills the array with 1 through 8.
		int[] aMaxPlayers = new int[ 8 ];
		for( int i = 0; i < aMaxPlayers.length; i++ )
			aMaxPlayers[ i ] = i + 1;
		FillIntOptions( m_cMaxPlayers, aMaxPlayers );
		m_cMaxPlayers.SetToolTip( "&MenuNetSrvSets_MaxPlayers_Tip&" );
		m_cMaxPlayers.SetLabel( "&MenuNetServerSettings_MaxPlayers&" );

		m_cMinPlayersToRace = (UIOptionsControlSelect) GetElem( "ID_MIN_PLAYERS_TO_RACE" );
		// These choices are replaced by InitPlayersCnt each time Show(Object) receives settings.
		int[] aMinPlayersToRace = { 1, 2, 3, 4 };
		FillIntOptions( m_cMinPlayersToRace, aMinPlayersToRace  );
		m_cMinPlayersToRace.SetToolTip( "&MenuNetSrvSets_MinPlToRace_Tip&" );
		m_cMinPlayersToRace.SetLabel( "&MenuNetServerSettings_MinPlayersToRace&" );

		m_cMaxPlayersToRace = (UIOptionsControlSelect) GetElem( "ID_MAX_PLAYERS_TO_RACE" );
		int[] aMaxPlayersToRace = { 1, 2, 3, 4 };
		FillIntOptions( m_cMaxPlayersToRace, aMaxPlayersToRace  );
		m_cMaxPlayersToRace.SetToolTip( "&MenuNetSrvSets_MaxPlToRace_Tip&" );
		m_cMaxPlayersToRace.SetLabel( "&MenuNetServerSettings_MaxPlayersToRace&" );


		m_cMaxTimeToRaceEnd = (UIOptionsControlSelect) GetElem( "ID_MAX_TIME_TO_RACE_END" );
		int[] aMaxTimeToRaceEnd = { 15, 30, 45, 60, 90, 120, 180, 240 };
		FillIntOptions( m_cMaxTimeToRaceEnd, aMaxTimeToRaceEnd );
		m_cMaxTimeToRaceEnd.SetToolTip( "&MenuNetSrvSets_MaxTimeToRaceEnd_Tip&" );
		m_cMaxTimeToRaceEnd.SetLabel( "&MenuNetServerSettings_MaxTimeToRaceEnd&" );

		m_cPassword = (UIOptionsControlEdit) GetElem( "ID_PASSWORD" );
		if( m_cPassword != null )
		{
			m_cPassword.SetLabel( "&MenuNetServerSettings_Password&" );
			m_cPassword.SetToolTip( "&MenuNetSrvSets_Password_Tip&" );
			m_cPassword.LimitText( 8 );
			// An empty password is allowed, and UpdateMenuFromServerSettings shows empty text when
			// the settings have no password.
			m_cPassword.SetAllowEmpty( true );
		}
	}
	
	/**
	 * Both players-to-race selectors get the same list, 1 to 4 when bEdit is true and 1 to 8
	 * otherwise. Because FillIntOptions clears each control first, any previous selection is lost,
	 * so Show(Object) calls this before UpdateMenuFromServerSettings restores the selections.
	 */
	void InitPlayersCnt( boolean bEdit )
	{
		int [] aPlayersToRace = { 1, 2, 3, 4 };;
		if( !bEdit )
		{
			aPlayersToRace = new int[ 8 ];
			for( int i = 0; i < aPlayersToRace.length; i++ )
				aPlayersToRace[ i ] = i + 1;
		}
		
		if( m_cMinPlayersToRace != null )
			FillIntOptions( m_cMinPlayersToRace, aPlayersToRace );
		if( m_cMaxPlayersToRace != null )
			FillIntOptions( m_cMaxPlayersToRace, aPlayersToRace  );
	}

	/**
	 * The vis script runs first, and the options list then collects the options and recomputes its
	 * capacity.
	 */
	void AddOptionsFromVis()
	{
		ProcessVisScript( "data/logiccommon/MenuVis/ServerSettingsOnServer.vis" );

		m_cOptionsList.FindAndAddOptions();
		m_cOptionsList.OnSetCapacity();
	}

	void InitProgress()
	{                     
	}
	
	/**
	 * Replaces every option in the control with one per array entry, labelled with its decimal
	 * text and carrying an Integer of the same value. For example, {1, 2} gives options "1"→1 and
	 * "2"→2. A null control or null array leaves everything unchanged, while an empty array leaves
	 * the control cleared.
	 */
	void FillIntOptions( UIOptionsControlSelect cControl, int[] aOptions )
	{
		if( cControl == null || aOptions == null )
			return;

		cControl.Clear();
		for( int i = 0 ; i < aOptions.length; i++ )
		{
			int nOption = aOptions[ i ];
			cControl.AddOption( String.valueOf( nOption ), new Integer( nOption ) );
		}
	}
	
	/**
	 * Only command 0 is handled. The button-id chain and the selector chain below are independent,
	 * so one sender can trigger both.
	 */
	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand == 0 )
		{
			// Switching tabs unchecks any active edit box.
			if( cSender instanceof UITabMenuButton )
				if( UserInterface.GetActiveEdit() != null )
					UserInterface.GetActiveEdit().SetCheck( false );
			if( cSender.m_sId.equals( "ID_OK" ) )
			{
				TryStopMusic();
				OnOk();
			}
			else if( cSender.m_sId.equals( "ID_DEFAULT" ) )
			{
				OnDefault();
			}
			else if( cSender.m_sId.equals( "ID_CANCEL" ) )
			{
				TryStopMusic();
				OnBack();
			}
			else if( cSender.m_sId.equals( "ID_BUTTON" ) )
			{
				// Handlers are queued by name and run at the end of the frame rather than
				// immediately.
				CallOnFrameEnd( "OnListButton" );
			}
			// A change inside one of the three player-count selectors queues its consistency
			// handler. Only the first matching selector is handled.
			if( cSender.IsChildOf( m_cMinPlayersToRace ) )
				CallOnFrameEnd( "OnChangeMinPlayersToRace" );
			else if( cSender.IsChildOf( m_cMaxPlayersToRace ) )
				CallOnFrameEnd( "OnChangeMaxPlayersToRace" );
			else if( cSender.IsChildOf( m_cMaxPlayers ) )
				CallOnFrameEnd( "OnChangeMaxPlayers" );

		}
		
	}

	/**
	 * Publishes the selected race as the expression object "CurrSelectedRace" and then runs the
	 * description script for it. When nothing is selected, the expression object keeps its old
	 * value and the no-race script runs.
	 */
	void OnListButton()
	{
		RaceInfo cRace = null;
	
		if( m_cMapsList.GetSelected() != null )
		{
			cRace = (RaceInfo)m_cMapsList.GetSelected().GetData();
			
			GameObject.AddExpressionObject( cRace, "CurrSelectedRace" );
		}
		
		UpdateDescription( cRace );
	}
	
	void UpdateDescription( RaceInfo cRace )
	{
		if( cRace != null )
			ProcessVisScript( "data/logiccommon/raceVis_Arcade.def" );
		else
			ProcessVisScript( "data/logiccommon/MenuVis/MenuNetCreateGame_NoRace.vis" );
	}

	/**
	 * Focus events are ignored until the screen is initialised. State 0 means focus gained, and
	 * any other value clears the info text.
	 */
	public void OnFocusFrom( IToolTipSource cWnd, int nState )
	{
		if( m_bInited == false )
		{
			return;
		}

		// focus on
		if( nState == 0 )
		{
			if( cWnd == m_cMapsList )
			{
				m_cFrameInfo.Hide();
				m_cFrameInfoRace.Show();
				OnListButton();
			}
			else
			{
				m_cFrameInfo.Show();
				m_cFrameInfoRace.Hide();
				// A null tooltip is shown as empty text so that the previous control's tip does
				// not remain visible.
				String sToolTip = cWnd.GetToolTip();
				if( sToolTip != null )
					m_cInfo.SetText( sToolTip );
				else
					m_cInfo.SetText( "" );
			}
		}
		// focus off
		else
		{
			if( m_cInfo != null )
				m_cInfo.SetText( "" );
		}
	}	
	
	
	/**
	 * Set by Show(Object) and set back to null by Hide. OnOk, OnDefault, OnBack and the update
	 * methods all dereference it, so they depend on a prior Show(Object) having supplied settings.
	 */
	NetServerSettings	m_cServerSettings = null;
	
	// returns true if any of the race settings changed or Verify() reports a change
	boolean UpdateServerSettingsFromMenu()
	{
		boolean bOK = false;
		// bOK becomes true only if the name contains at least one character other than a space.
		// For example, "   " leaves it false, so the stored name is written back into the edit
		// box.
		for( int i = 0; i < m_cServerName.GetEditBox().GetText().length(); i++)
			if( m_cServerName.GetEditBox().GetText().toCharArray()[ i ] != ' ')
				bOK = true;
		
		if( bOK == false || m_cServerName.GetEditBox().GetText().length() == 0 )
		{
			m_cServerName.GetEditBox().SetText( m_cServerSettings.m_sServerName );
		}
		
		boolean bDirtyFlag = false;
		
		m_cServerSettings.m_sServerName = m_cServerName.GetEditBox().GetText();
		
		// The port is read only for internet games. The field accepts digits only, but an empty
		// text would make parseInt throw NumberFormatException.
		if( m_bInternetGame )
			m_cServerSettings.m_nGamePort = Integer.parseInt( m_cGamePort.GetEditBox().GetText() );

		// Name, port, max players, tournament mode, car interactions and password are stored
		// without touching bDirtyFlag. The fields counted below are the ones EnableServerSettings
		// leaves editable in game, plus dust reduction.
		m_cServerSettings.m_nMaxPlayers = ( (Integer) m_cMaxPlayers.GetSelected().m_cData ).intValue();
		m_cServerSettings.m_bTournamentMode = ( ( (Integer) m_cTournamentMode.GetSelected().m_cData ).intValue() != 0 );
		m_cServerSettings.m_nCarInteractions = ( (Integer) m_cCarsInteractions.GetSelected().m_cData ).intValue();
		
		if( m_cPassword != null )
			m_cServerSettings.SetPassword( m_cPassword.GetEditBox().GetText() );
		
		boolean bLoopMaps = ( ( (Integer) m_cLoopMaps.GetSelected().m_cData ).intValue() != 0 );
		// Each change is compared against the old stored value before that value is overwritten,
		// so the order of compare then assign matters.
		bDirtyFlag |= bLoopMaps != m_cServerSettings.m_bLoopMaps;
		m_cServerSettings.m_bLoopMaps = bLoopMaps;
		
		int nServerTimeToStart = ( (Integer) m_cServerTimeToStart.GetSelected().m_cData ).intValue();
		bDirtyFlag |= nServerTimeToStart != m_cServerSettings.m_nServerTimeToStart;
		m_cServerSettings.m_nServerTimeToStart = nServerTimeToStart;
		
		int nTimeToStart = ( (Integer) m_cTimeToStart.GetSelected().m_cData ).intValue();
		bDirtyFlag |= nTimeToStart != m_cServerSettings.m_nTimeToStart;
		m_cServerSettings.m_nTimeToStart = nTimeToStart;

		int nMinPlayersToRace = ( (Integer) m_cMinPlayersToRace.GetSelected().m_cData ).intValue();
		bDirtyFlag |= nMinPlayersToRace != m_cServerSettings.m_nMinPlayersToRace;
		m_cServerSettings.m_nMinPlayersToRace = nMinPlayersToRace;
		
		int nMaxPlayersToRace = ( (Integer) m_cMaxPlayersToRace.GetSelected().m_cData ).intValue();
		bDirtyFlag |= nMaxPlayersToRace != m_cServerSettings.m_nMaxPlayersToRace;
		m_cServerSettings.m_nMaxPlayersToRace = nMaxPlayersToRace;

		int nMaxTimeToRaceEnd = ( (Integer) m_cMaxTimeToRaceEnd.GetSelected().m_cData ).intValue();
		bDirtyFlag |= nMaxTimeToRaceEnd != m_cServerSettings.m_nMaxTimeToRaceEnd;
		m_cServerSettings.m_nMaxTimeToRaceEnd = nMaxTimeToRaceEnd;
		
		boolean bReduceFXDust = m_cReduceFXDust.GetSelected().boolValue();
		bDirtyFlag |= bReduceFXDust != m_cServerSettings.m_bReduceFXDust;
		m_cServerSettings.m_bReduceFXDust = bReduceFXDust;
		
		// The compound assignment always evaluates Verify, even when bDirtyFlag is already true.
		bDirtyFlag |= m_cServerSettings.Verify();

		return bDirtyFlag;
	}

	/**
	 * Copies every stored setting into its control, matching selectors by their Integer data. For
	 * a LAN game in server mode, the default game port is shown instead of the stored one.
	 */
	void UpdateMenuFromServerSettings()
	{
		m_cServerName.GetEditBox().SetText( m_cServerSettings.m_sServerName );
		
		if( m_bInternetGame == false && m_bServerMode == true )
			m_cGamePort.GetEditBox().SetText( String.valueOf( NetServerInfo._DEFAULT_GAME_PORT ) );
		else
			m_cGamePort.GetEditBox().SetText( String.valueOf( m_cServerSettings.m_nGamePort ) );
		
		m_cLoopMaps.SetSelectionByIntegerData( m_cServerSettings.m_bLoopMaps ? 1 : 0 );
		m_cCarsInteractions.SetSelectionByIntegerData( m_cServerSettings.m_nCarInteractions );
		m_cTournamentMode.SetSelectionByIntegerData( m_cServerSettings.m_bTournamentMode ? 1 : 0 );
		m_cServerTimeToStart.SetSelectionByIntegerData( m_cServerSettings.m_nServerTimeToStart );
		m_cTimeToStart.SetSelectionByIntegerData( m_cServerSettings.m_nTimeToStart );
		m_cMaxPlayers.SetSelectionByIntegerData( m_cServerSettings.m_nMaxPlayers );
		m_cMinPlayersToRace.SetSelectionByIntegerData( m_cServerSettings.m_nMinPlayersToRace );
		m_cMaxPlayersToRace.SetSelectionByIntegerData( m_cServerSettings.m_nMaxPlayersToRace );
		m_cMaxTimeToRaceEnd.SetSelectionByIntegerData( m_cServerSettings.m_nMaxTimeToRaceEnd );
		m_cReduceFXDust.SetSelectionByIntegerData( m_cServerSettings.m_bReduceFXDust ? 1 : 0 );
		
		// Enforces the min ≤ max players-to-race rule and the max-to-race ≤ max-players rule by
		// calling the handlers directly, not at frame end.
		if( m_bServerMode )
			CheckPlayersToRaceDependences();
		
		if( m_cPassword != null )
			m_cPassword.GetEditBox().SetText( m_cServerSettings.m_bPassword && m_cServerSettings.m_sPassword != null ? m_cServerSettings.m_sPassword : "" );
	}
	
	/**
	 * Copied from the settings in Show(Object). It decides whether the port is parsed on OK, which
	 * port is displayed, and whether the port field is editable when hosting from the menu.
	 */
	boolean m_bInternetGame = false;

	/**
	 * Does nothing special until the screen is initialised and data is given; super.Show runs in
	 * every case. cData must be a NetServerFullInfo.
	 */
	public void Show( Object cData )
	{
		if( m_bInited && cData != null )
		{
			NetServerFullInfo cServerFullInfo = (NetServerFullInfo) cData;
			int nPrevMenu = cServerFullInfo.m_nPreviousUI;
			
			m_nMode = _SETTINGS_CLIENT_INMENU;
			// Previous UI 24 selects server-in-menu. Previous UI 44 selects server-in-game when
			// the current race role is 4 and client-in-game otherwise. Any other value keeps
			// client-in-menu.
			if( nPrevMenu == 24 )
				m_nMode = _SETTINGS_SERVER_INMENU;
			else if( nPrevMenu == 44 )
				if( RallyGame.GetCurrentTrackModule().GetRace().Role == 4 )
					m_nMode = _SETTINGS_SERVER_INGAME;
				else
					m_nMode = _SETTINGS_CLIENT_INGAME;
			
			if(	m_nMode == _SETTINGS_SERVER_INMENU )
			{
				// SERVER IN MENU - just load settings
				m_cServerSettings = new NetServerSettings();
				// A fresh object loaded from storage, so edits on this screen do not touch the
				// object carried in cData.
				m_cServerSettings.Load();
			}
			else
				// Client or ingame - fetch server data
				m_cServerSettings = ( (NetServerFullInfo) cData ).m_cServerSettings;
			
			// With null settings, the controls keep whatever values they held before.
			if( m_cServerSettings != null )
			{
				m_bInternetGame = m_cServerSettings.m_bInternet;
				InitPlayersCnt( m_bServerMode );
				UpdateMenuFromServerSettings();
			}

			java.util.Vector vRaces = ( (NetServerFullInfo) cData ).m_vRaces;
			
			if( vRaces != null && vRaces.size() != 0 )
			{
				int	nRaces = vRaces.size();
				
				GetElem( "ID_FRAME_LIST_A" ).Show();
				
				UIListBox.ListSetItemCount( m_cMapsList, nRaces );
				
				for( int i = 0; i < nRaces; i++ )
				{
					UIButtonWithBackground cBtn = (UIButtonWithBackground)m_cMapsList.GetItem( i );

					RaceInfo cRaceInfo = (RaceInfo)vRaces.elementAt( i );
					cBtn.SetData( cRaceInfo );
					cBtn.SetNormalTexture( cRaceInfo.GetIcon() );
					cBtn.SetTextureAlpha( 1.0f );
					cBtn.SetInfoText( cRaceInfo.GetIconText() );
				}
				
				// Always true here, because this branch requires a non-empty vector; the selection
				// index comes from m_nCurrentMap.
				if( nRaces > 0 )
					m_cMapsList.SetSelection( ( (NetServerFullInfo) cData ).m_nCurrentMap );
			}
			else
			{
				UIListBox.ListSetItemCount( m_cMapsList, 0 );
				GetElem( "ID_FRAME_LIST_A" ).Hide();
			}
			
			// Player list
			NetPlayerShortInfo[] aPlayers = ( (NetServerFullInfo) cData ).m_aPlayers;
			if( aPlayers != null && aPlayers.length > 0 )
			{
				GetElem( "ID_TAB_PLAYERS" ).Show();
				Vector vColor = GetFontColor( false );
				UIListBox.ListSetItemCount( m_cPlayersList, aPlayers.length );
				for( int i = 0; i < aPlayers.length; i++ )
				{
					UIWindow	cUIPlayerInfo = m_cPlayersList.GetItem( i );
					
					NetPlayerShortInfo cPlayerInfo = aPlayers[ i ];

					// Rows are numbered from 1, so the first player shows as "1. " followed by the
					// nick. A negative score is shown as empty text.
					String	sDriver = String.valueOf( ( i + 1 ) ) + ". " + cPlayerInfo.m_sNick;
					String	sCar = cPlayerInfo.m_sCarName;
					String	sScore = cPlayerInfo.m_nScore >= 0 ? String.valueOf( cPlayerInfo.m_nScore ) : "";
					EPlayerState.GetStateIconID( cPlayerInfo.m_nState );

					SetPlayerInfo( cUIPlayerInfo, vColor, sDriver, sCar, sScore );
				}
			}
			else
				GetElem( "ID_TAB_PLAYERS" ).Hide();

			// CAR LIST
			java.util.Vector	vCars = ( (NetServerFullInfo) cData ).m_vCars;
			if( vCars != null && vCars.size() > 0 )
			{
				GetElem( "ID_TAB_CARS" ).Show();
				UIListBox.ListSetItemCount( m_cCarsList, vCars.size() );
				
				for( int i = 0; i < vCars.size(); i++ )
				{
					CarInfo cCarInfo = (CarInfo)vCars.elementAt( i );
					UIStatic	cBtn = (UIStatic)m_cCarsList.GetItem( i );
					// Each row shows the car name followed by its translated group in parentheses.
					cBtn.SetText( cCarInfo.GetName() + " (" + MenuCarShop.TranslateGroupToName( cCarInfo.m_sCarGroup ) + ")" );
				}
			}
			else
				GetElem( "ID_TAB_CARS" ).Hide();

			((UITabMenuButton)GetElem( "ID_TAB_SERVER_SETTINGS" ) ).SetCheck( true );
			// Runs even when the settings were null, so button visibility and enabled states
			// always follow the chosen mode.
			EnableServerSettings( m_nMode );
		}

		super.Show( cData );
	}

	/**
	 * The row is forced active while its colour and texts are set, then restored, so its active
	 * state is unchanged afterwards. A null row is skipped.
	 */
	void SetPlayerInfo( UIWindow cParent, Vector vColor, String sDriver, String sCar, String sScore )
	{
		if( cParent == null )
		{
			return;
		}
		UIStatic cUIDriver = (UIStatic) cParent.GetElem( "ID_DRIVER" );
		UIStatic cUICar = (UIStatic) cParent.GetElem( "ID_CAR" );
		UIStatic cUIScore = (UIStatic) cParent.GetElem( "ID_SCORE" );

		boolean bActive = cParent.m_bActive;
		cParent.SetActive( true );

		cUIDriver.SetTextColorV( vColor );
		cUICar.SetTextColorV( vColor );
		cUIScore.SetTextColorV( vColor );
		cUIDriver.SetText( sDriver );
		cUICar.SetText( sCar );
		cUIScore.SetText( sScore );

		cParent.SetActive( bActive );
	}

	/**
	 * Holds the "CurrSelectedRace" value from when the screen opened, because OnListButton
	 * overwrites it while this screen is up; Hide puts it back.
	 */
	Object m_cCurrentSelectedRaceVar = null;


	public void Show()
	{
		super.Show();

		if( m_bInited )
		{
			m_cCurrentSelectedRaceVar = GameObject.GetExpressionObject( "CurrSelectedRace" );
		}

		TryPlayMusic();
		
		// Capacity is recomputed each time the screen is shown.
		m_cOptionsList.OnSetCapacity();
	}

	public void Hide()
	{
		super.Hide();

		if( m_cCurrentSelectedRaceVar != null )
		{
			GameObject.AddExpressionObject( m_cCurrentSelectedRaceVar, "CurrSelectedRace" );
			m_cCurrentSelectedRaceVar = null;
		}
		// Dropping the settings means the next Show(Object) must supply new ones before OK,
		// Default or Back can be used.
		m_cServerSettings = null;
	}

	void OnOk()
	{
		if( UserInterface.GetActiveEdit() != null )
			UserInterface.GetActiveEdit().SetCheck( false );

		// Runs in every mode, so the object is updated even for clients, where nothing is saved or
		// sent.
		boolean	bUpdated = UpdateServerSettingsFromMenu();
		
		boolean bSave = false;
		boolean	bUpdate = false;
		
		// Client in menu: neither save nor update. Server in menu: save only. Server in game: save
		// and update. Client in game: update only.
		switch( m_nMode )
		{
		case _SETTINGS_CLIENT_INMENU:
			bSave = false;
			bUpdate = false;
			break;
		case _SETTINGS_SERVER_INMENU:
			bSave = true;
			bUpdate = false;
			break;
		case _SETTINGS_SERVER_INGAME:
			bSave = true;
			bUpdate = true;
			break;
		case _SETTINGS_CLIENT_INGAME:
			bSave = false;
			bUpdate = true;
			break;
		}
		
		if( bSave )
			m_cServerSettings.Save();
		// The running race is notified only when something counted as dirty changed and the
		// current race is a RaceNet.
		if( bUpdate && bUpdated && RallyGame.s_cCurrentRace instanceof RaceNet )
			((RaceNet)RallyGame.s_cCurrentRace).OnChangeServerSettings( m_cServerSettings );
		
		// OnBack reloads the object from storage, so any in-memory change that was not saved above
		// is discarded.
		OnBack();
	}

	/**
	 * Resets only the in-memory object and the controls; nothing is saved until OK.
	 */
	void OnDefault()
	{
		m_cServerSettings.LoadDefault();
		UpdateMenuFromServerSettings();
	}

	void OnBack()
	{
		if( UserInterface.GetActiveEdit() != null )
			UserInterface.GetActiveEdit().SetCheck( false );

		// Reloading discards edits held in the object before the previous UI is shown.
		m_cServerSettings.Load();	
		((RallyMainMenuModule)GetModule()).ShowPrevUI();
	}
	
	void OnKeyEscape()
	{
		super.OnKeyEscape();

		// Escape leaves like Cancel, but without the TryStopMusic call that the ID_CANCEL button
		// makes.
		OnBack();
	}	
	
	/**
	 * Every case sets button visibility and the Cancel label explicitly, so a screen reused with a
	 * different mode does not keep the previous mode's buttons. In server-in-game mode, name,
	 * port, max players, tournament mode, car interactions, dust and password are locked, while
	 * race timing and players-to-race stay editable.
	 */
	void EnableServerSettings( int nMode )
	{
		UIButton	btnOk = (UIButton)GetElem( "ID_OK" );
		UIButton	btnDefault = (UIButton)GetElem( "ID_DEFAULT" );
		UIButton	btnCancel = (UIButton)GetElem( "ID_CANCEL" );
		
		switch( nMode )
		{
		case _SETTINGS_CLIENT_INMENU:
		case _SETTINGS_CLIENT_INGAME:
			m_cServerName.SetDisabled( true );
			m_cGamePort.SetDisabled( true );
			m_cLoopMaps.SetDisabled( true );
			m_cCarsInteractions.SetDisabled( true );
			m_cTournamentMode.SetDisabled( true );
			m_cServerTimeToStart.SetDisabled( true );
			m_cTimeToStart.SetDisabled( true );
			m_cMaxPlayers.SetDisabled( true );
			m_cMinPlayersToRace.SetDisabled( true );
			m_cMaxPlayersToRace.SetDisabled( true );
			m_cMaxTimeToRaceEnd.SetDisabled( true );
			m_cReduceFXDust.SetDisabled( true );
			if( m_cPassword != null )
				m_cPassword.SetDisabled( true );
			btnOk.Hide();
			btnDefault.Hide();
			btnCancel.SetText( "&MenuBack&" );
			break;
		case _SETTINGS_SERVER_INMENU:
			m_cServerName.SetDisabled( false );
			// While hosting from the menu, the port can be edited only for internet games; LAN
			// games show the default port.
			m_cGamePort.SetDisabled( m_bInternetGame == false );
			m_cLoopMaps.SetDisabled( false );
			m_cCarsInteractions.SetDisabled( false );
			m_cTournamentMode.SetDisabled( false );
			m_cServerTimeToStart.SetDisabled( false );
			m_cTimeToStart.SetDisabled( false );
			m_cMaxPlayers.SetDisabled( false );
			m_cMinPlayersToRace.SetDisabled( false );
			m_cMaxPlayersToRace.SetDisabled( false );
			m_cMaxTimeToRaceEnd.SetDisabled( false );
			m_cReduceFXDust.SetDisabled( false );
			if( m_cPassword != null )
				m_cPassword.SetDisabled( false );
			btnOk.Show();
			btnDefault.Show();
			btnCancel.SetText( "&MenuCancel&" );
			break;
		case _SETTINGS_SERVER_INGAME:
			m_cServerName.SetDisabled( true );
			m_cGamePort.SetDisabled( true );
			m_cMaxPlayers.SetDisabled( true );
			m_cTournamentMode.SetDisabled( true );
			m_cCarsInteractions.SetDisabled( true );
			m_cReduceFXDust.SetDisabled( true );
			if( m_cPassword != null )
				m_cPassword.SetDisabled( true );
			m_cLoopMaps.SetDisabled( false );
			m_cServerTimeToStart.SetDisabled( false );
			m_cTimeToStart.SetDisabled( false );
			m_cMinPlayersToRace.SetDisabled( false );
			m_cMaxPlayersToRace.SetDisabled( false );
			m_cMaxTimeToRaceEnd.SetDisabled( false );
			btnOk.Show();
			btnDefault.Hide();
			btnCancel.SetText( "&MenuCancel&" );
			break;
		}
		
	}
	
	/**
	 * Raises max players-to-race to the minimum when it is lower, then re-runs the max checks. For
	 * example, min 3 with max 2 sets max to 3, then OnChangeMaxPlayersToRace compares 3 with max
	 * players.
	 */
	void OnChangeMinPlayersToRace()
	{
		int nMinPlayersToRace = ( (Integer) m_cMinPlayersToRace.GetSelected().m_cData ).intValue();
		int nMaxPlayersToRace = ( (Integer) m_cMaxPlayersToRace.GetSelected().m_cData ).intValue();
		
		if( nMaxPlayersToRace < nMinPlayersToRace )
		{
			nMaxPlayersToRace = nMinPlayersToRace;
			GameObject.CrashLogInfo( "force MaxPlayersToRace to " + nMaxPlayersToRace + "\n" );
			m_cMaxPlayersToRace.SetSelectionByIntegerData( nMaxPlayersToRace );
			OnChangeMaxPlayersToRace();
		}
	}
	
	/**
	 * First lowers min players-to-race to the max if needed. If max players is below max
	 * players-to-race, server-in-menu raises max players; other modes lower max players-to-race
	 * instead, because max players is locked there, and then re-check. For example, max players 2
	 * with max-to-race 4 in game sets max-to-race to 2.
	 */
	void OnChangeMaxPlayersToRace()
	{
		int nMinPlayersToRace = ( (Integer) m_cMinPlayersToRace.GetSelected().m_cData ).intValue();
		int nMaxPlayersToRace = ( (Integer) m_cMaxPlayersToRace.GetSelected().m_cData ).intValue();
		
		if( nMinPlayersToRace > nMaxPlayersToRace )
		{
			nMinPlayersToRace = nMaxPlayersToRace;
			GameObject.CrashLogInfo( "forced MinPlayersToRace to " + nMinPlayersToRace + "\n" );
			m_cMinPlayersToRace.SetSelectionByIntegerData( nMinPlayersToRace );
		}
		
		int nMaxPlayers = ( (Integer) m_cMaxPlayers.GetSelected().m_cData ).intValue();
		if( nMaxPlayers < nMaxPlayersToRace )
		{
			if( m_nMode == _SETTINGS_SERVER_INMENU )
			{
				nMaxPlayers = nMaxPlayersToRace;
				GameObject.CrashLogInfo( "forced MaxPlayers to " + nMaxPlayers + "\n" );
				m_cMaxPlayers.SetSelectionByIntegerData( nMaxPlayers );
			}
			else
			{
				nMaxPlayersToRace = nMaxPlayers;
				GameObject.CrashLogInfo( "force MaxPlayersToRace to " + nMaxPlayersToRace + "\n" );
				m_cMaxPlayersToRace.SetSelectionByIntegerData( nMaxPlayersToRace );
				OnChangeMaxPlayersToRace();
			}
		}
	}
	
	/**
	 * Lowering max players also lowers max players-to-race when it would exceed the new value,
	 * then re-checks the minimum through OnChangeMaxPlayersToRace.
	 */
	void OnChangeMaxPlayers()
	{
		int nMaxPlayers = ( (Integer) m_cMaxPlayers.GetSelected().m_cData ).intValue();
		int nMaxPlayersToRace = ( (Integer) m_cMaxPlayersToRace.GetSelected().m_cData ).intValue();
		
		if( nMaxPlayersToRace > nMaxPlayers )
		{
			nMaxPlayersToRace = nMaxPlayers;
			GameObject.CrashLogInfo( "force MaxPlayersToRace to " + nMaxPlayersToRace + "\n" );
			m_cMaxPlayersToRace.SetSelectionByIntegerData( nMaxPlayersToRace );
			OnChangeMaxPlayersToRace();
		}
	}
	
	/**
	 * Checks min against max players-to-race first, then max players-to-race against max players.
	 */
	void CheckPlayersToRaceDependences()
	{
		OnChangeMinPlayersToRace();
		OnChangeMaxPlayers();
	}
}
