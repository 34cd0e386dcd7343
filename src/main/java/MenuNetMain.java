/**
 * The multiplayer hub (UI 32): host a game, join one on the internet or on the LAN, and the
 * multiplayer options. A network game that ended for the player (kicked, server closed)
 * comes back here and tells why (RaceNetBase.s_sLeaveReason).
 */
public class MenuNetMain extends RallyUserInterface
{
	MenuNetMain()
	{
		m_sFile = "data\\menu\\scr\\NetMain.scr";
	}

	public void Show()
	{
		// The network screens work on the "Net" game mode and its cars and races.
		GameLogic cGameLogic = RallyGame.GetGameLogic();
		if( cGameLogic == null || !cGameLogic.GetID().equals( "Net" ) || cGameLogic.m_bForReplay )
			RallyGame.SetGameLogic( "Net", false );

		super.Show();
		TryPlayMusic();

		if( RaceNetBase.s_sLeaveReason != null )
			CallOnFrameEnd( "ShowLeaveReason" );
	}

	void ShowLeaveReason()
	{
		String sReason = RaceNetBase.s_sLeaveReason;
		RaceNetBase.s_sLeaveReason = null;
		if( sReason != null )
			YesNoDialog( -1, "&MenuNetGameEndedTitle&", sReason, null, null, null, false, "ID_OK" );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();
		if( cSender.m_sId.equals( "ID_CREATE_GAME" ) )
			cMenuModule.ShowUI( 24 );
		else if( cSender.m_sId.equals( "ID_JOIN_INTERNET" ) )
			cMenuModule.ShowUI( 25 );
		else if( cSender.m_sId.equals( "ID_JOIN_LAN" ) )
			cMenuModule.ShowUI( 26 );
		else if( cSender.m_sId.equals( "ID_OPTIONS" ) )
			cMenuModule.ShowUI( 36 );
		else if( cSender.m_sId.equals( "ID_BACK" ) )
			OnBack();
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 0 );
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
