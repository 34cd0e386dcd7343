import java.util.ArrayList;

/**
 * The network race with its chat: a player's line goes to the server, which sends it with his
 * nick to everybody; the chat screens (IChat: the HUD's chat, the spectator screen) show the
 * history the chat manager keeps.
 */
public class RaceNetBaseHud extends RaceNetBase
{
	static final int		_MSG_CLIENT_CHAT			= 20;	// text
	static final int		_MSG_SERVER_CHAT			= 21;	// text, colour r, g, b

	/**
	 * The chat of the network game, kept from race to race.
	 */
	static NetChatManager	s_cChatManager = null;

	static final Vector		_COLOR_PLAYER = new Vector( 1.0f, 1.0f, 1.0f );
	static final Vector		_COLOR_SERVER = new Vector( 1.0f, 0.85f, 0.2f );

	/**
	 * The lines of the chat and the screen that shows them.
	 */
	static class NetChatManager
	{
		int			m_nMaxMsgs = 30;
		int			m_nLastMsgNumber = 0;
		ArrayList	m_aMsgs = new ArrayList();			// NetChatMsg
		ArrayList	m_aChatHistory = new ArrayList();	// lines the player typed, for the chat edit
		IChat		m_cCurrChatMenu = null;

		ArrayList GetMsgsHistory()
		{
			return m_aMsgs;
		}

		void SetCurrChatMenu( IChat cMenu )
		{
			m_cCurrChatMenu = cMenu;
		}

		/**
		 * A screen that has every earlier line gets the new one, any other rebuilds its list.
		 */
		void AddMsg( NetChatMsg cMsg )
		{
			m_aMsgs.add( cMsg );
			while( m_aMsgs.size() > m_nMaxMsgs )
				m_aMsgs.remove( 0 );
			m_nLastMsgNumber++;
			if( m_cCurrChatMenu == null )
				return;
			if( m_cCurrChatMenu.GetLastChatMsgNumber() == m_nLastMsgNumber - 1 )
				m_cCurrChatMenu.OnNewChatMsg( cMsg.m_sText, cMsg.m_vColor );
			else
				m_cCurrChatMenu.UpdateChatList();
		}
	}

	public void OnCreate()
	{
		if( s_cChatManager == null )
			s_cChatManager = new NetChatManager();
		super.OnCreate();
	}

	public void OnDestroy()
	{
		s_cChatManager.SetCurrChatMenu( null );
		super.OnDestroy();
	}

	/**
	 * The local player says sText.
	 */
	void NewChatMsg( String sText )
	{
		if( !NetTools.IsStringValid( sText ) )
			return;
		if( IsServer() )
		{
			NetPlayerInfo cMe = m_cPlayerInfoList.GetMyPlayerInfo();
			ServerChat( ( ( cMe != null ) ? cMe.GetNick() : GetLocalNick() ) + ": " + sText, _COLOR_PLAYER );
			return;
		}
		MessageNew( _MSG_CLIENT_CHAT );
		MessagePackString( sText );
		MessageSend();
	}

	void ServerNotice( String sText )
	{
		ServerChat( sText, _COLOR_SERVER );
	}

	/**
	 * Server: a line to everybody.
	 */
	void ServerChat( String sLine, Vector vColor )
	{
		MessageNew( _MSG_SERVER_CHAT );
		MessagePackString( sLine );
		MessagePackFloat( vColor.fX );
		MessagePackFloat( vColor.fY );
		MessagePackFloat( vColor.fZ );
		MessageSend();
		s_cChatManager.AddMsg( new NetChatMsg( sLine, vColor ) );
	}

	public void OnMessage()
	{
		int nHostId = MessageGetSenderId();
		switch( MessageGetId() )
		{
			case _MSG_CLIENT_CHAT:
			{
				String sText = MessageUnPackString();
				MessageEnd();
				NetPlayerInfo cInfo = m_cPlayerInfoList.GetPlayerInfoByOwnerHostId( nHostId );
				if( IsServer() && cInfo != null && NetTools.IsStringValid( sText ) )
					ServerChat( cInfo.GetNick() + ": " + sText, _COLOR_PLAYER );
				break;
			}
			case _MSG_SERVER_CHAT:
			{
				String sLine = MessageUnPackString();
				float fR = MessageUnPackFloat();
				float fG = MessageUnPackFloat();
				float fB = MessageUnPackFloat();
				MessageEnd();
				if( !IsServer() )
					s_cChatManager.AddMsg( new NetChatMsg( sLine, new Vector( fR, fG, fB ) ) );
				break;
			}
			default:
				super.OnMessage();
				break;
		}
	}
}
