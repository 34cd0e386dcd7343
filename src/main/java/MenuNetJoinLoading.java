/**
 * Joining the server the join screen chose (UI 42): connects to it and loads its race
 * (ServerJoiner.JoinServer); a server that does not let the player in is told and the join
 * screen comes back.
 */
public class MenuNetJoinLoading extends RallyUILoading
{
	MenuNetJoinLoading()
	{
		m_sFile = "data\\menu\\scr\\NetJoinLoading.scr";
	}

	public void Show()
	{
		super.Show();

		UIStatic cServer = (UIStatic)GetElem( "ID_SERVER_NAME" );
		if( cServer != null && ServerJoiner.cServerInfo != null )
			cServer.SetText( ServerJoiner.cServerInfo.m_sServerName + " (" + ServerJoiner.cServerInfo.m_sServerAddr + ":" + ServerJoiner.cServerInfo.m_nPort + ")" );

		// The screen is drawn before the game waits for the server.
		DisableCallMethod( "JoinServer" );
		CallMethodIn( "JoinServer", 0.1f );
	}

	public void Hide()
	{
		DisableCallMethod( "JoinServer" );
		super.Hide();
	}

	void JoinServer()
	{
		OnLoadingProgress( 0.0f );
		int nResult = ServerJoiner.JoinServer();
		if( nResult == 1 )
			return;

		HideLoadingProgress();
		String sReason = "&NetMsg_YouCantJoinGame&";
		switch( nResult )
		{
			case 0:
				sReason = "&MenuDlgServerTimedOut&";
				break;
			case 2:
				// the password is asked again on the next join
				MenuNetJoin.sm_sPassword = null;
				sReason = "&NetMsg_WrongPassword&";
				break;
			case 3:
				sReason = "&NetMsg_ServerFull&";
				break;
			case -1:
				sReason = "&NetMsg_UnknownMap&";
				break;
		}
		YesNoDialog( -1, "&NetMsg_YouCantJoinGame&", sReason, null, null, null, false, "ID_OK" );
	}

	void OnYesFromDlg( int nID )
	{
		super.OnYesFromDlg( nID );
		BackToJoin();
	}

	void OnNoFromDlg( int nID )
	{
		super.OnNoFromDlg( nID );
		BackToJoin();
	}

	void BackToJoin()
	{
		boolean bInternet = ServerJoiner.cServerInfo != null && ServerJoiner.cServerInfo.IsInternet();
		ServerJoiner.Zero();
		((RallyMainMenuModule)GetModule()).ShowUI( bInternet ? 25 : 26 );
	}
}
