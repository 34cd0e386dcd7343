/**
 * Shown when a network game is started from the command line (-server, -join) and there is no
 * player profile (UI 49; the data tells whether a server was to be hosted): the player creates
 * one on the profile screen (UI 1) first.
 */
public class MenuNetNoProfileFound extends RallyUserInterface
{
	MenuNetNoProfileFound()
	{
		m_sFile = "data\\menu\\scr\\NetNoProfileFound.scr";
	}

	public void Show( Object cData )
	{
		boolean bServer = ( cData instanceof Boolean ) && ( (Boolean)cData ).booleanValue();
		((UIStatic)GetElem( "ID_TEXT" )).SetText( bServer ? "&MenuNetNoProfileServerText&" : "&MenuNetNoProfileJoinText&" );
		super.Show( cData );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand == 0 && cSender.m_sId.equals( "ID_OK" ) )
			OnOk();
	}

	void OnOk()
	{
		((RallyMainMenuModule)GetModule()).ShowUI( 1 );
	}

	void OnKeyEscape()
	{
		OnOk();
	}
}
