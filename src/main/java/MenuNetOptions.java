/**
 * The options of the multiplayer hub (UI 36): the network settings (UI 34) and the game's options
 * (UI 2), which come back here.
 */
public class MenuNetOptions extends RallyUserInterface
{
	MenuNetOptions()
	{
		m_sFile = "data\\menu\\scr\\NetOptions.scr";
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();
		if( cSender.m_sId.equals( "ID_NETWORK_SETTINGS" ) )
			cMenuModule.ShowUI( 34 );
		else if( cSender.m_sId.equals( "ID_OPTIONS" ) )
			cMenuModule.ShowUI( 2, new Integer( 36 ) );
		else if( cSender.m_sId.equals( "ID_BACK" ) )
			OnBack();
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 32 );
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
