/**
 * The network settings of this game (UI 34): the network interface it plays on and the default
 * game port, the port of every LAN server and the one the join screens look for servers on (as
 * the command line's -ForceDefaultPort sets it).
 */
public class MenuNetworkSettings extends RallyUserInterface
{
	UIOptionsControlEdit	m_cGamePort	= null;

	MenuNetworkSettings()
	{
		m_sFile = "data\\menu\\scr\\NetworkSettings.scr";
	}

	public void OnInit()
	{
		super.OnInit();
		m_cGamePort = (UIOptionsControlEdit)GetElem( "ID_GAME_PORT" );
		m_cGamePort.SetLabel( "&MenuNetServerSettings_GamePort&" );
		m_cGamePort.SetMinMaxValues( 2000, 30000 );
		m_cGamePort.LimitText( 5 );
		m_cGamePort.SetNumbersOnlyUnsigned();
	}

	public void Show()
	{
		m_cGamePort.GetEditBox().SetText( String.valueOf( NetServerInfo._DEFAULT_GAME_PORT ) );
		((UIStatic)GetElem( "ID_INTERFACE" )).SetText( Text.Get( "&MenuNetworkSettings_Interface&" ) + " " + GetSelectedNetworkInterface() );
		super.Show();
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand != 0 )
			return;

		if( cSender.m_sId.equals( "ID_OK" ) )
			OnOk();
		else if( cSender.m_sId.equals( "ID_CANCEL" ) )
			OnBack();
	}

	void OnOk()
	{
		if( UserInterface.GetActiveEdit() != null )
			UserInterface.GetActiveEdit().SetCheck( false );
		String sPort = m_cGamePort.GetEditBox().GetText();
		if( sPort.length() > 0 )
			NetServerInfo.ForceDefaultPort( Integer.parseInt( sPort ) );
		OnBack();
	}

	void OnBack()
	{
		if( UserInterface.GetActiveEdit() != null )
			UserInterface.GetActiveEdit().SetCheck( false );
		((RallyMainMenuModule)GetModule()).ShowPrevUI();
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
