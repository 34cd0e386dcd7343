/**
 * The maps of the server of a network game (UI 55), from its lobby: the maps it hosts in turn,
 * the current one marked, and the race of the current map.
 */
public class MenuNetServerMapsInfo extends RallyUserInterface
{
	UIListBox	m_cMapsList	= null;

	MenuNetServerMapsInfo()
	{
		m_sFile = "data\\menu\\scr\\NetServerMapsInfo.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
		m_cMapsList = (UIListBox)GetElem( "ID_MAPS" );
	}

	public void Show()
	{
		super.Show();

		RaceNet cRace = MenuNetPreRace.GetRaceNet();
		if( cRace == null )
			return;

		NetServerFullInfo cInfo = cRace.GetServerFullInfo( 55 );
		UIListBox.ListSetItemCount( m_cMapsList, cInfo.m_vRaces.size() );
		for( int i = 0; i < cInfo.m_vRaces.size(); i++ )
		{
			RaceInfo cRaceInfo = (RaceInfo)cInfo.m_vRaces.elementAt( i );
			UIButton cRow = m_cMapsList.GetItem( i );
			cRow.SetData( cRaceInfo );
			cRow.SetText( ( i == cInfo.m_nCurrentMap ? "> " : "" ) + cRaceInfo.GetName() );
		}

		RaceInfo cCurrent = cRace.GetRaceInfo();
		((UIStatic)GetElem( "ID_INFO" )).SetText( Text.Get( "&MenuNetMapsInfoRace&" ) + " " + ( cRace.GetRaceNumber() + 1 ) + " / " + cCurrent.m_nRacesNum
			+ "   " + Text.Get( "&MenuRaceLaps&" ) + " " + cCurrent.m_nLapsCount );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand == 0 && cSender.m_sId.equals( "ID_BACK" ) )
			OnBack();
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowPrevUI();
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
