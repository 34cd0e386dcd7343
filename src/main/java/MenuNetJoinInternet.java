/**
 * Joining a game on the internet (UI 25): the servers of the master server (mode 2) or the
 * player's favourites (mode 3), filtered as set on the filters screen (UI 29). The authorization
 * server has to know the player before an internet server lets him in.
 */
public class MenuNetJoinInternet extends MenuNetJoin
{
	UIButton	m_btnFilters	= null;
	UIStatic	m_cScannerState	= null;

	MenuNetJoinInternet()
	{
		m_sFile = "data\\menu\\scr\\NetJoinInternet.scr";
		m_sServersScannerClassName = "ServersScannerInternet";
	}

	public void OnInit()
	{
		super.OnInit();
		m_btnFilters = (UIButton)GetElem( "ID_FILTERS" );
		m_cScannerState = (UIStatic)GetElem( "ID_SCANNER_STATE" );
	}

	public void Show()
	{
		super.Show();
		RefreshModeButtons();
		TryPlayMusic();
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		if( cSender.m_sId.equals( "ID_INTERNET" ) )
			SwitchMode( 2 );
		else if( cSender.m_sId.equals( "ID_FAVORITES" ) )
			SwitchMode( 3 );
		else if( cSender.m_sId.equals( "ID_ADD_FAVORITES" ) )
			OnAddRemoveFavorites();
		else if( cSender.m_sId.equals( "ID_FILTERS" ) )
			((RallyMainMenuModule)GetModule()).ShowUI( 29 );
	}

	void SwitchMode( int nMode )
	{
		CancelJoinServer();
		CancelRequestServerFullInfo();
		m_cServersScanner.SwitchMode( nMode );
		RefreshModeButtons();
	}

	void RefreshModeButtons()
	{
		boolean bFavorites = m_cServersScanner.GetMode() == 3;
		((UIButton)GetElem( "ID_INTERNET" )).SetCheck( !bFavorites );
		((UIButton)GetElem( "ID_FAVORITES" )).SetCheck( bFavorites );
		((UIButton)GetElem( "ID_ADD_FAVORITES" )).SetText( bFavorites ? "&MenuNetRemoveFavorite&" : "&MenuNetAddFavorite&" );
	}

	void OnAddRemoveFavorites()
	{
		if( m_cServersListBox.GetVirtualSelection() == -1 )
			return;
		NetServerInfo cServerInfo = (NetServerInfo)m_cServersListBox.GetDataFromSelected();
		if( cServerInfo != null )
			m_cServersScanner.AddRemoveFavorites( cServerInfo );
	}

	/**
	 * A licence check: the player's key must be accepted by the authorization server.
	 */
	void JoinServerAuthorize()
	{
		if( !MasterClient.GetMasterClient().AuthorizeKey( null ) )
		{
			YouAreNotAuthorized();
			return;
		}
		JoinServerCheckPassword();
	}

	public void YouAreNotAuthorized()
	{
		CancelJoinServer();
		YesNoDialog( -1, Text.Get( "&NetMsg_YouCantJoinGame&" ), Text.Get( "&NetMsg_NotAuthorized&" ), null, null, null, false, "ID_OK" );
	}

	public void EnableServersFiltersButtons( boolean bEnable )
	{
		if( m_btnFilters != null )
			m_btnFilters.SetDisabled( !bEnable );
	}

	public void SetServersFiltersOn( boolean bOn )
	{
		if( m_btnFilters != null )
			m_btnFilters.SetText( bOn ? "&MenuNetFiltersOn&" : "&MenuNetFilters&" );
	}

	public void SetScannerState( int nState, String sText )
	{
		super.SetScannerState( nState, sText );
		if( m_cScannerState != null )
			m_cScannerState.SetText( sText != null ? sText : "" );
	}
}
