/*
 * Shows the chat of a network game and sends the player's lines. While shown, the screen registers
 * with RaceNet.s_cChatManager as its chat menu, and new messages arrive through OnNewChatMsg. Hide
 * unregisters it only if it is still the registered one. UpdateChatList rebuilds the list from the
 * manager's history. AddChatMsg wraps each message into rows and drops the oldest rows to stay
 * within the manager's message limit.
 */
import java.util.ArrayList;

/**
 * The chat of a network game (UI 27), opened from its lobby, pause and results screens: the
 * lines of the chat (RaceNet.s_cChatManager) and the edit the player types his own into; back
 * to the screen that opened it.
 */
public class MenuNetChatRoom extends RallyUserInterface implements IChat
{
	UIListBox			m_cListBox		= null;
	UIEditWithHistory	m_cChatEdit		= null;
	/**
	 * The manager's last message number as of the latest list update; GetLastChatMsgNumber returns
	 * it.
	 */
	int					m_nLastChatMsgNumber = 0;

	MenuNetChatRoom()
	{
		m_sFile = "data\\menu\\scr\\NetChatRoom.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;
		super.OnInit();
		m_cListBox = (UIListBox)GetElem( "ID_LISTBOX" );
		m_cChatEdit = (UIEditWithHistory)GetElem( "ID_MSG_EDIT" );
	}

	public void Show()
	{
		super.Show();
		if( RaceNet.s_cChatManager != null )
		{
			m_cChatEdit.SetHistory( RaceNet.s_cChatManager.m_aChatHistory );
			RaceNet.s_cChatManager.SetCurrChatMenu( this );
		}
		UpdateChatList();
		m_cChatEdit.SetText( "" );
		// Deferred to the end of the frame; CheckEdit checks the edit only if the screen is still
		// visible by then.
		CallOnFrameEnd( "CheckEdit" );
	}

	public void Hide()
	{
		super.Hide();
		// Unregisters only when this screen is the registered one, so a chat menu registered
		// meanwhile is kept.
		if( RaceNet.s_cChatManager != null && RaceNet.s_cChatManager.m_cCurrChatMenu == this )
			RaceNet.s_cChatManager.SetCurrChatMenu( null );
		if( m_cChatEdit != null )
			m_cChatEdit.SetCheck( false );
	}

	void CheckEdit()
	{
		if( IsVisible() )
			m_cChatEdit.SetCheck( true );
	}

	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );
		if( nCommand == 0 )
		{
			if( cSender.m_sId.equals( "ID_SEND" ) )
				OnEditEnter();
			else if( cSender.m_sId.equals( "ID_BACK" ) )
				OnBack();
		}
		else if( nCommand == 3 && cSender == m_cChatEdit )
			OnEditEnter();
		else if( nCommand == 4 && cSender == m_cChatEdit )
			OnBack();
	}

	void OnEditEnter()
	{
		String sText = m_cChatEdit.GetText();
		// Empty lines are not sent, and text is sent only while the current race is a
		// RaceNetBaseHud; the edit is cleared in every case.
		if( sText.length() > 0 && RallyGame.s_cCurrentRace instanceof RaceNetBaseHud )
			( (RaceNetBaseHud)RallyGame.s_cCurrentRace ).NewChatMsg( sText );
		m_cChatEdit.SetText( "" );
		CallOnFrameEnd( "CheckEdit" );
	}

	void OnBack()
	{
		if( UserInterface.GetActiveEdit() == m_cChatEdit )
			m_cChatEdit.SetCheck( false );
		((RallyMainMenuModule)GetModule()).ShowPrevUI();
	}

	void OnKeyEscape()
	{
		OnBack();
	}

	/**
	 * A line too long for the list goes on as many rows as it needs, in the colour of its sender.
	 */
	void AddChatMsg( String sText, Vector vColor )
	{
		if( sText == null || sText.length() == 0 )
			return;
		sText = Text.Get( sText );
		// The translated text is split into rows by ID_LIST_SIZE's GetTextLines.
		String[] aLines = ((UIStatic)GetElem( "ID_LIST_SIZE" )).GetTextLines( sText );
		if( RaceNet.s_cChatManager != null )
			while( m_cListBox.GetItemCount() > 0 && m_cListBox.GetItemCount() + aLines.length > RaceNet.s_cChatManager.m_nMaxMsgs )
				m_cListBox.RemoveItem( 0 );
		for( int i = 0; i < aLines.length; i++ )
		{
			int nItem = m_cListBox.AddItem( aLines[i], null );
			if( vColor != null )
				m_cListBox.GetItem( nItem ).SetTextAllColors( vColor.fX, vColor.fY, vColor.fZ );
		}
	}

	public void OnNewChatMsg( String sText, Vector vColor )
	{
		AddChatMsg( sText, vColor );
		m_cListBox.EnsureVisible( m_cListBox.GetItemCount() - 1 );
		if( RaceNet.s_cChatManager != null )
			m_nLastChatMsgNumber = RaceNet.s_cChatManager.m_nLastMsgNumber;
	}

	public void UpdateChatList()
	{
		m_cListBox.Clear();
		if( RaceNet.s_cChatManager == null )
			return;
		ArrayList aMsgs = RaceNet.s_cChatManager.GetMsgsHistory();
		for( int i = 0; i < aMsgs.size(); i++ )
		{
			NetChatMsg cMsg = (NetChatMsg)aMsgs.get( i );
			AddChatMsg( cMsg.m_sText, cMsg.m_vColor );
		}
		m_cListBox.EnsureVisible( m_cListBox.GetItemCount() - 1 );
		m_nLastChatMsgNumber = RaceNet.s_cChatManager.m_nLastMsgNumber;
	}

	public int GetLastChatMsgNumber()
	{
		return m_nLastChatMsgNumber;
	}
}
