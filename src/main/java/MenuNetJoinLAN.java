/**
 * Joining a game on the LAN (UI 26): the servers that answer a ping sent to the default game port
 * of every host (ServersScanner); a LAN server asks for no authorization, only for its password.
 */
public class MenuNetJoinLAN extends MenuNetJoin
{
	MenuNetJoinLAN()
	{
		m_sFile = "data\\menu\\scr\\NetJoinLAN.scr";
	}

	public void Show()
	{
		super.Show();
		TryPlayMusic();
	}

	void JoinServerAuthorize()
	{
		JoinServerCheckPassword();
	}

	public void YouAreNotAuthorized()
	{
		CancelJoinServer();
		YesNoDialog( -1, Text.Get( "&NetMsg_YouCantJoinGame&" ), Text.Get( "&NetMsg_NotAuthorized&" ), null, null, null, false, "ID_OK" );
	}
}
