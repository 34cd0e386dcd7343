/**
 * The results of a network race (UI 45), shown by the race itself and refreshed as the others
 * finish. Replays and ghosts are not offered; the player may watch the drivers still racing
 * (UI 50), chat (UI 27), go back to the lobby (UI 44) until the server starts the next race, or
 * leave (UI 48).
 */
public class MenuNetPostRace extends MenuPostRace
{
	static final int ID_SPECTATE = 1210;
	static final int ID_CHAT = 1211;
	static final int ID_QUIT = 1212;

	MenuNetPostRace()
	{
		m_sFile = "data\\menu\\scr\\NetPostRace.scr";
	}

	public void Show()
	{
		super.Show();
		GetElem( "ID_TRY_AGAIN" ).SetVisible( false );
		RefreshInfo();
		DisableCallMethod( "RefreshInfo" );
		CallMethodEvery( "RefreshInfo", 0.2f );
	}

	public void Hide()
	{
		DisableCallMethod( "RefreshInfo" );
		super.Hide();
	}

	void RefreshInfo()
	{
		RaceNet cRace = MenuNetPreRace.GetRaceNet();
		if( cRace == null || !IsVisible() )
			return;
		((UIStatic)GetElem( "ID_INFO" )).SetText( MenuNetPreRace.GetRaceStateText( cRace ) );
		((UIButton)GetElem( "ID_SPECTATE" )).SetDisabled( IsDisabled() || cRace.GetNetRaceState() != RaceNetBase._STATE_RACING );
	}

	int TranslateIdToInt( String sId )
	{
		if( sId.equals( "ID_SPECTATE" ) )
			return ID_SPECTATE;
		if( sId.equals( "ID_CHAT" ) )
			return ID_CHAT;
		if( sId.equals( "ID_QUIT" ) )
			return ID_QUIT;
		return super.TranslateIdToInt( sId );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 || IsDisabled() )
			return;

		RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();
		switch( TranslateIdToInt( cSender.m_sId ) )
		{
			case ID_SPECTATE:
				cMenuModule.ShowUI( 50 );
				break;
			case ID_CHAT:
				cMenuModule.ShowUI( 27 );
				break;
			case ID_QUIT:
				cMenuModule.ShowUI( 48 );
				break;
		}
	}

	/**
	 * Back to the lobby; the server starts the next race from there.
	 */
	void OnContinue()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 44 );
	}

	void OnKeyEscape()
	{
		if( !IsDisabled() )
			OnContinue();
	}

	void UpdateButtons()
	{
		super.UpdateButtons();
		((UIButton)GetElem( "ID_CHAT" )).SetDisabled( IsDisabled() );
		((UIButton)GetElem( "ID_QUIT" )).SetDisabled( IsDisabled() );
		RefreshInfo();
	}
}
