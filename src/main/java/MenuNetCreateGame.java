/**
 * Hosting a network game (UI 24): the map to host and its race settings (MenuNetWithMapSettings),
 * Internet or LAN, the server settings (UI 33) and the server's cars (UI 35). The command line
 * (-server, -dedicated) hosts without the screen (ForceExecuteServer); after the last race of a
 * map the server hosts its next map (RallyMainMenuModule.NetDeleteCurrentRaceAndCreateServer).
 */
public class MenuNetCreateGame extends MenuNetWithMapSettings
{
	UIListBox				m_cMapsList		= null;
	UIOptionsControlSelect	m_cServerType	= null;
	RaceInfo				m_cSelectedRace	= null;

	MenuNetCreateGame()
	{
		m_sFile = "data\\menu\\scr\\NetCreateGame.scr";
	}

	/**
	 * Hosts a game without the screen: the server hosts every race of the "Net" game mode in turn.
	 */
	static void ForceExecuteServer( boolean bInternet, boolean bDedicated, String sPassword )
	{
		ServerCreator.Init( bInternet, bDedicated, sPassword );
		if( !CreateServer() )
		{
			ServerCreator.Zero();
			RallyGame.s_cMenuModule.ShowUI( 32 );
		}
	}

	/**
	 * Creates the server of ServerCreator.cServerInfo (ServerCreator.Init first) and loads the
	 * race of its current game.
	 */
	static boolean CreateServer()
	{
		if( !ServerCreator.CreateServer() )
			return false;
		RallyGame.ExecuteNetRace( ServerCreator.cServerInfo, ServerCreator.cServerInfo.GetRaceToStart() );
		return true;
	}

	public void OnInit()
	{
		super.OnInit();

		m_cMapsList = (UIListBox)GetElem( "ID_MAPS" );

		m_cServerType = (UIOptionsControlSelect)GetElem( "ID_SERVER_TYPE" );
		m_cServerType.AddOption( "&MenuNetLAN&", new Integer( 0 ) );
		m_cServerType.AddOption( "&MenuNetInternet&", new Integer( 1 ) );
		m_cServerType.SetLabel( "&MenuNetCreateGame_ServerType&" );
	}

	public void Show()
	{
		super.Show();

		java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
		UIListBox.ListSetItemCount( m_cMapsList, vRaces.size() );
		int nSelection = 0;
		for( int i = 0; i < vRaces.size(); i++ )
		{
			RaceInfo cRace = (RaceInfo)vRaces.elementAt( i );
			UIButton cBtn = m_cMapsList.GetItem( i );
			cBtn.SetData( cRace );
			cBtn.SetText( cRace.GetName() );
			if( cRace == m_cSelectedRace )
				nSelection = i;
		}
		// the choices still on the screen (back from the server settings or cars) stay in the race
		if( vRaces.size() > 0 )
			m_cMapsList.SetSelection( nSelection );
		OnMapSelected();

		NetServerSettings cSettings = new NetServerSettings();
		cSettings.Load();
		if( RallyMainMenuModule.m_nPrevUI != 33 && RallyMainMenuModule.m_nPrevUI != 35 )
			m_cServerType.SetSelectionByIntegerData( cSettings.m_bInternet ? 1 : 0 );

		TryPlayMusic();
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		if( cSender.m_sId.equals( "ID_BUTTON" ) && cSender.IsChildOf( m_cMapsList ) )
			CallOnFrameEnd( "OnMapSelected" );
		else if( cSender.m_sId.equals( "ID_START" ) )
			CallOnFrameEnd( "OnStart" );
		else if( cSender.m_sId.equals( "ID_SERVER_SETTINGS" ) )
			OnServerSettings();
		else if( cSender.m_sId.equals( "ID_SERVER_CARS" ) )
			((RallyMainMenuModule)GetModule()).ShowUI( 35 );
		else if( cSender.m_sId.equals( "ID_BACK" ) )
			OnBack();
	}

	/**
	 * The settings chosen for the map shown so far are kept in its race, then the new one is shown.
	 */
	void OnMapSelected()
	{
		if( m_cSelectedRace != null )
			UpdateRaceInfoFromMenu( m_cSelectedRace );

		UIButton cBtn = m_cMapsList.GetSelected();
		m_cSelectedRace = ( cBtn != null ) ? (RaceInfo)cBtn.GetData() : null;

		EnableEditRaceParams( m_cSelectedRace != null );
		((UIButton)GetElem( "ID_START" )).SetDisabled( m_cSelectedRace == null );
		if( m_cSelectedRace != null )
		{
			UpdateMenuFromRaceInfo( m_cSelectedRace );
			GameObject.AddExpressionObject( m_cSelectedRace, "CurrSelectedRace" );
			ProcessVisScript( "data/logiccommon/raceVis_Arcade.def" );
		}
		else
			ProcessVisScript( "data/logiccommon/MenuVis/MenuNetCreateGame_NoRace.vis" );
	}

	void OnServerSettings()
	{
		NetServerFullInfo cInfo = new NetServerFullInfo();
		cInfo.m_nPreviousUI = 24;
		if( m_cSelectedRace != null )
			cInfo.m_vRaces.addElement( m_cSelectedRace );
		((RallyMainMenuModule)GetModule()).ShowUI( 33, cInfo );
	}

	void OnStart()
	{
		if( m_cSelectedRace == null )
			return;
		UpdateRaceInfoFromMenu( m_cSelectedRace );
		TryStopMusic();

		ServerCreator.Init( m_cServerType.GetSelected().boolValue(), false, null );
		ServerCreator.cServerInfo.m_aGameInfo.addElement( new NetGameRunningInfo( m_cSelectedRace ) );

		OnLoadingProgress( 0.0f );
		if( !CreateServer() )
		{
			ServerCreator.Zero();
			HideLoadingProgress();
			YesNoDialog( -1, "&MenuDlgNetErrorTitle&", "&MenuNetCreateServerFailed&", null, null, null, false, "ID_OK" );
		}
	}

	void OnBack()
	{
		if( m_cSelectedRace != null )
			UpdateRaceInfoFromMenu( m_cSelectedRace );
		((RallyMainMenuModule)GetModule()).ShowUI( 32 );
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
