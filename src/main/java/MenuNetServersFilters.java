/**
 * The filters of the internet server list (UI 29), from the join screen that opened it: filters
 * on or off, and which servers to leave out (full, empty, with a password, of another version).
 */
public class MenuNetServersFilters extends RallyUserInterface
{
	/**
	 * The five on/off selects each mirror one flag of m_cFilters: Show sets them from it with data
	 * 1 for on and 0 for off, and OnOk writes their selections back.
	 */
	UIOptionsControlSelect	m_cUseFilters			= null;
	UIOptionsControlSelect	m_cHideFull				= null;
	UIOptionsControlSelect	m_cHideEmpty			= null;
	UIOptionsControlSelect	m_cHidePassword			= null;
	UIOptionsControlSelect	m_cHideOtherVersions	= null;

	/**
	 * The filters being edited: the join screen scanner's own when that screen is found, else a
	 * fresh ServersFilters that OnOk hands to no one.
	 */
	ServersFilters			m_cFilters				= null;
	/**
	 * UI number of the join screen to return to; it starts at 25 and changes only when this screen
	 * opens straight from screen 25 or 26.
	 */
	int						m_nCaller				= 25;

	MenuNetServersFilters()
	{
		m_sFile = "data\\menu\\scr\\NetServersFilters.scr";
	}

	public void OnInit()
	{
		super.OnInit();
		m_cUseFilters = UIOptionsControlSelect.InitOnOffOption( this, "ID_USE_FILTERS", "&MenuNetFilters_UseFilters&" );
		m_cHideFull = UIOptionsControlSelect.InitOnOffOption( this, "ID_HIDE_FULL", "&MenuNetFilters_HideFull&" );
		m_cHideEmpty = UIOptionsControlSelect.InitOnOffOption( this, "ID_HIDE_EMPTY", "&MenuNetFilters_HideEmpty&" );
		m_cHidePassword = UIOptionsControlSelect.InitOnOffOption( this, "ID_HIDE_PASSWORD", "&MenuNetFilters_HidePassword&" );
		m_cHideOtherVersions = UIOptionsControlSelect.InitOnOffOption( this, "ID_HIDE_OTHER_VERSIONS", "&MenuNetFilters_HideOtherVersions&" );
	}

	/**
	 * The join screen that opened this one, whose scanner keeps the filters.
	 */
	MenuNetJoin GetJoinScreen()
	{
		RallyUserInterface cUI = RallyGame.s_cMenuModule.FindUI( m_nCaller );
		return ( cUI instanceof MenuNetJoin ) ? (MenuNetJoin)cUI : null;
	}

	public void Show()
	{
		// Opened from any other screen, the last caller stays, so Back still goes to a join
		// screen.
		if( RallyMainMenuModule.m_nPrevUI == 25 || RallyMainMenuModule.m_nPrevUI == 26 )
			m_nCaller = RallyMainMenuModule.m_nPrevUI;

		MenuNetJoin cJoin = GetJoinScreen();
		m_cFilters = ( cJoin != null ) ? cJoin.m_cServersScanner.GetFilters() : new ServersFilters();
		// The selects are set before super.Show so the screen appears with the current values.
		m_cUseFilters.SetSelectionByIntegerData( m_cFilters.m_bUseFilters ? 1 : 0 );
		m_cHideFull.SetSelectionByIntegerData( m_cFilters.m_bHideFull ? 1 : 0 );
		m_cHideEmpty.SetSelectionByIntegerData( m_cFilters.m_bHideEmpty ? 1 : 0 );
		m_cHidePassword.SetSelectionByIntegerData( m_cFilters.m_bHidePassword ? 1 : 0 );
		m_cHideOtherVersions.SetSelectionByIntegerData( m_cFilters.m_bHideOtherVersions ? 1 : 0 );

		super.Show();
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		if( cSender.m_sId.equals( "ID_OK" ) )
			OnOk();
		else if( cSender.m_sId.equals( "ID_CANCEL" ) )
			OnBack();
	}

	void OnOk()
	{
		// Only OK copies the selections into m_cFilters; Cancel returns without touching them.
		m_cFilters.m_bUseFilters = m_cUseFilters.GetSelected().boolValue();
		m_cFilters.m_bHideFull = m_cHideFull.GetSelected().boolValue();
		m_cFilters.m_bHideEmpty = m_cHideEmpty.GetSelected().boolValue();
		m_cFilters.m_bHidePassword = m_cHidePassword.GetSelected().boolValue();
		m_cFilters.m_bHideOtherVersions = m_cHideOtherVersions.GetSelected().boolValue();

		MenuNetJoin cJoin = GetJoinScreen();
		if( cJoin != null )
			cJoin.m_cServersScanner.SetFilters( m_cFilters );
		// Back shows the caller by number, not the previous screen, so OK and Cancel land on the
		// join screen that opened this one.
		OnBack();
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( m_nCaller );
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
