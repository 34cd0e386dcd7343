/**
 * The standings of a tournament of a network game (UI 46), shown by the track module when the
 * last race of the tournament is over: place, nick, car and points of every player, the local
 * player's row standing out.
 */
public class MenuNetPostTournament extends RallyUserInterface
{
	UIListBox	m_cPlayersList	= null;

	MenuNetPostTournament()
	{
		m_sFile = "data\\menu\\scr\\NetPostTournament.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
		m_cPlayersList = (UIListBox)GetElem( "ID_LIST_PLAYERS" );
	}

	public void Show()
	{
		super.Show();
		TryPlayMusic();
	}

	/**
	 * nMyPlayerId is the net id of the local player (-1 none).
	 */
	void UpdateResults( NetTourPlayerInfoList cList, int nMyPlayerId )
	{
		int nRows = ( cList != null ) ? cList.GetSize() : 0;
		UIListBox.ListSetItemCount( m_cPlayersList, nRows );
		for( int i = 0; i < nRows; i++ )
		{
			NetPlayerShortInfo cInfo = cList.GetPlayerInfoAt( i );
			UIButton cRow = m_cPlayersList.GetItem( i );
			boolean bActive = cRow.m_bActive;
			cRow.SetActive( true );
			Vector vColor = GetFontColor( cInfo.m_nPlayerId == nMyPlayerId );
			MenuNetPreRace.SetRowText( cRow, "ID_PLACE", String.valueOf( i + 1 ) + ".", vColor );
			MenuNetPreRace.SetRowText( cRow, "ID_DRIVER", cInfo.m_sNick, vColor );
			MenuNetPreRace.SetRowText( cRow, "ID_CAR", cInfo.m_sCarName, vColor );
			MenuNetPreRace.SetRowText( cRow, "ID_SCORE", String.valueOf( cInfo.m_nScore ), vColor );
			cRow.SetActive( bActive );
		}
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();
		if( cSender.m_sId.equals( "ID_CONTINUE" ) )
			cMenuModule.ShowUI( 44 );
		else if( cSender.m_sId.equals( "ID_CHAT" ) )
			cMenuModule.ShowUI( 27 );
		else if( cSender.m_sId.equals( "ID_QUIT" ) )
			cMenuModule.ShowUI( 48 );
	}

	void OnKeyEscape()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 44 );
	}
}
