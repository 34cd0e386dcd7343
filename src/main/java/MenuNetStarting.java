/**
 * The start of a network race (UI 54): the drivers of the race and the seconds to the start. The
 * race itself takes the player to his car when it starts; back in the lobby the pre-race screen
 * (UI 44) comes back.
 */
public class MenuNetStarting extends RallyUserInterface
{
	UIListBox	m_cPlayersList	= null;
	UIStatic	m_cInfo			= null;

	MenuNetStarting()
	{
		m_sFile = "data\\menu\\scr\\NetStarting.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
		m_cPlayersList = (UIListBox)GetElem( "ID_LIST_PLAYERS" );
		m_cInfo = (UIStatic)GetElem( "ID_INFO" );
	}

	public void Show()
	{
		super.Show();
		Refresh();
		// Any earlier timer is cleared before the 0.2-second refresh starts, so showing the screen
		// again runs a single one.
		DisableCallMethod( "Refresh" );
		CallMethodEvery( "Refresh", 0.2f );
	}

	public void Hide()
	{
		DisableCallMethod( "Refresh" );
		super.Hide();
	}

	void Refresh()
	{
		RaceNet cRace = MenuNetPreRace.GetRaceNet();
		// Nothing is updated while the menu module is inactive or this screen is hidden.
		if( cRace == null || !RallyGame.s_cMenuModule.m_bActive || !IsVisible() )
			return;

		// When the race falls back to the lobby, the pre-race screen replaces this one, and the
		// list is left unfilled.
		if( cRace.GetNetRaceState() == RaceNetBase._STATE_LOBBY )
		{
			((RallyMainMenuModule)GetModule()).ShowUI( 44 );
			return;
		}

		NetPlayerInfoList cPlayers = cRace.GetPlayerInfoList();
		// Two passes: the first counts the drivers to size the list, the second fills rows in
		// player order. With four players of whom the second and fourth race, there are two rows:
		// row 0 holds the second player and row 1 the fourth.
		int nDrivers = 0;
		for( int i = 0; i < cPlayers.GetSize(); i++ )
		{
			if( cPlayers.GetPlayerInfoAt( i ).IsRacing() )
				nDrivers++;
		}
		UIListBox.ListSetItemCount( m_cPlayersList, nDrivers );
		int nRow = 0;
		for( int i = 0; i < cPlayers.GetSize(); i++ )
		{
			NetPlayerInfo cInfo = cPlayers.GetPlayerInfoAt( i );
			if( !cInfo.IsRacing() )
				continue;
			UIButton cRow = m_cPlayersList.GetItem( nRow++ );
			boolean bActive = cRow.m_bActive;
			// The row is made active while its texts are set, and its own state is restored
			// afterwards.
			cRow.SetActive( true );
			Vector vColor = GetFontColor( cInfo.bNetIsOwner );
			MenuNetPreRace.SetRowText( cRow, "ID_DRIVER", cInfo.GetNick(), vColor );
			MenuNetPreRace.SetRowText( cRow, "ID_CAR", cInfo.GetShortInfo().m_sCarName, vColor );
			cRow.SetActive( bActive );
		}

		// The same status line as the lobby: the seconds to the start while preparing.
		m_cInfo.SetText( MenuNetPreRace.GetRaceStateText( cRace ) );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand == 0 && cSender.m_sId.equals( "ID_QUIT" ) )
			((RallyMainMenuModule)GetModule()).ShowUI( 48 );
	}

	void OnKeyEscape()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 48 );
	}
}
