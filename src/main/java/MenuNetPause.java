/**
 * The pause menu of a network race (UI 47): the race goes on meanwhile. Besides continue and the
 * options it has the chat (UI 27), and for the host the restart of the race, the next race and
 * the next map; leaving asks first (UI 48).
 */
public class MenuNetPause extends MenuPause
{
	static final int	ID_CHAT			= 4000;
	static final int	ID_NET_RESTART	= 4001;
	static final int	ID_NEXT_RACE	= 4002;
	static final int	ID_NEXT_MAP		= 4003;

	MenuNetPause()
	{
		m_sFile = "data\\menu\\scr\\NetPause.scr";
	}

	public void Show()
	{
		super.Show();
		boolean bServer = RallyGame.s_cCurrentRace instanceof RaceNet && ( (RaceNet)RallyGame.s_cCurrentRace ).IsServer();
		GetElem( "ID_NET_RESTART" ).SetVisible( bServer );
		GetElem( "ID_NEXT_RACE" ).SetVisible( bServer );
		GetElem( "ID_NEXT_MAP" ).SetVisible( bServer );
	}

	int TranslateIdToInt( String sId )
	{
		if( sId.equals( "ID_CHAT" ) )
			return ID_CHAT;
		if( sId.equals( "ID_NET_RESTART" ) )
			return ID_NET_RESTART;
		if( sId.equals( "ID_NEXT_RACE" ) )
			return ID_NEXT_RACE;
		if( sId.equals( "ID_NEXT_MAP" ) )
			return ID_NEXT_MAP;
		return super.TranslateIdToInt( sId );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		TrackModule cModule = RallyGame.GetCurrentTrackModule();
		switch( TranslateIdToInt( cSender.m_sId ) )
		{
			case ID_CHAT:
				((RallyMainMenuModule)GetModule()).ShowUI( 27 );
				break;
			case ID_NET_RESTART:
				cModule.CallOnFrameEnd( "NetRestart" );
				break;
			case ID_NEXT_RACE:
				// past the map's last race the next map, or game over
				RallyGame.s_cCurrentRace.CallOnFrameEnd( "ServerNextStep" );
				break;
			case ID_NEXT_MAP:
				cModule.CallOnFrameEnd( "NetNextMap" );
				break;
		}
	}

	void OnOptions()
	{
		RallyGame.s_cMenuModule.ShowUI( 2, new Integer( 47 ) );
	}

	void OnQuitToMenuButton()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 48 );
	}
}
