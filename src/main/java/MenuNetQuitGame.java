/**
 * Leaving a network game (UI 48), asked from its pre-race, start, pause and results screens: yes
 * ends the game for this player (for the host it closes the server), no goes back.
 */
public class MenuNetQuitGame extends RallyUserInterface
{
	MenuNetQuitGame()
	{
		m_sFile = "data\\menu\\scr\\NetQuitGame.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
	}

	public void Show()
	{
		super.Show();
		boolean bServer = RallyGame.s_cCurrentRace instanceof RaceNet && ( (RaceNet)RallyGame.s_cCurrentRace ).IsServer();
		((UIStatic)GetElem( "ID_TEXT" )).SetText( bServer ? "&MenuNetQuitGameServerText&" : "&MenuNetQuitGameText&" );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		if( cSender.m_sId.equals( "ID_YES" ) )
		{
			TryStopMusic();
			CallOnFrameEnd( "QuitGame" );
		}
		else if( cSender.m_sId.equals( "ID_NO" ) )
			OnBack();
	}

	void QuitGame()
	{
		RallyGame.RaceFinishedAbandoned();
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
