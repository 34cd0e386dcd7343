/**
 * What a server of the join screens tells of itself (UI 28): its settings, maps, players and cars
 * as the server settings screen shows them to a client, read only; back to the join screen.
 */
public class MenuNetServerInfo extends MenuNetServerSettings
{
	public void Show( Object cData )
	{
		super.Show( cData );
		((UIStatic)GetElem( "ID_TITLE" )).SetText( "&MenuNetServerInfoTitle&" );
	}
}
