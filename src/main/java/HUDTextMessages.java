/*
 * Drives the HUD's five text message slots, the chat list box and the chat edit line. Init binds
 * the slots with resolution-scaled margins and leaves them empty and hidden, while OnInit binds
 * the edit and the list box. Show and ShowChatEdit register this HUD as the current chat menu with
 * RaceNet's chat manager. Typed text goes from OnUICommand to OnEditEnter to SendChatMsg and on to
 * the race. Incoming text arrives one message at a time through OnNewChatMsg, or as a full rebuild
 * in UpdateChatList, and both pass through AddChatMsg, which wraps the text into lines and trims
 * old items.
 */
import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////
//////////////////////// Chat window + editor //////////////////////////
////////////////////////////////////////////////////////////////////////

public abstract class HUDTextMessages extends HUDRank implements IChat
{
  /**
   * Values in reference pixels, multiplied by GetResCoeffX or GetResCoeffY in Init so they scale
   * with resolution.
   */
  static final float _TEXT_MARGIN_X = 20.0f;
  static final float _TEXT_MARGIN_Y = 5.0f;
  static final float _TEXT_SHIFT_Y = 5.0f;

  UIStatic m_cMessage = null;
  UIStatic m_cMessage2 = null;
  UIStatic m_cMessage3 = null;
  UIStatic m_cMessage4 = null;
  UIStatic m_cMessage5 = null;

  UIStatic m_cNetMessage = null;

  UIWindow m_cChatWindowFrame = null;
  UIEditWithHistory m_cChatEdit = null;
  UIWindow m_cChatEditFrame = null;
  /**
   * Chat manager message number captured by the last UpdateChatList and returned by
   * GetLastChatMsgNumber.
   */
  int m_nLastChatMsgNumber = 0;

  ArrayList m_aMsgs = new ArrayList();

  public void Init( TrackModule _Track, boolean bSpectator )
  {
    super.Init( _Track, bSpectator );

    m_cMessage = (UIStatic)GetElem( "ID_TEXT_MSG" );
    // Slots 1 and 2 turn on fit-to-text sizing. Slots 3 to 5 turn it off but get the same margin
    // and shift.
    m_cMessage.m_bFitTextSize = true;
    m_cMessage.m_vFitTextSizeMargin = new Vector(GetResCoeffX()*_TEXT_MARGIN_X, GetResCoeffY()*_TEXT_MARGIN_Y, 0 );
    m_cMessage.SetFontCharactersShiftV( GetResCoeffY()* _TEXT_SHIFT_Y );

    m_cChatEdit = (UIEditWithHistory)GetElem( "ID_MSG_EDIT" );
    m_cChatWindowFrame = GetElem("ID_CHAT_FRAME");
    m_cChatEditFrame = GetElem("ID_ENTER_MSG_FRAME");

    // Each reset must come after its GetElem, because the reset methods use the slot without a
    // null check.
    ResetTextMessage();

    m_cMessage2 = (UIStatic)GetElem( "ID_TEXT_MSG_2" );
    m_cMessage2.m_bFitTextSize = true;
    m_cMessage2.m_vFitTextSizeMargin = new Vector(GetResCoeffX()*_TEXT_MARGIN_X, GetResCoeffY()*_TEXT_MARGIN_Y, 0 );
    m_cMessage2.SetFontCharactersShiftV( GetResCoeffY()* _TEXT_SHIFT_Y );
    ResetTextMessage2();

    m_cMessage3 = (UIStatic)GetElem( "ID_TEXT_MSG_3" );
    m_cMessage3.m_bFitTextSize = false;
    m_cMessage3.m_vFitTextSizeMargin = new Vector(GetResCoeffX()*_TEXT_MARGIN_X, GetResCoeffY()*_TEXT_MARGIN_Y, 0 );
    m_cMessage3.SetFontCharactersShiftV( GetResCoeffY()* _TEXT_SHIFT_Y );
    ResetTextMessage3();

    m_cMessage4 = (UIStatic)GetElem( "ID_TEXT_MSG_4" );
    m_cMessage4.m_bFitTextSize = false;
    m_cMessage4.m_vFitTextSizeMargin = new Vector(GetResCoeffX()*_TEXT_MARGIN_X, GetResCoeffY()*_TEXT_MARGIN_Y, 0 );
    m_cMessage4.SetFontCharactersShiftV( GetResCoeffY()* _TEXT_SHIFT_Y );
    ResetTextMessage4();

    m_cMessage5 = (UIStatic)GetElem( "ID_TEXT_MSG_5" );
    m_cMessage5.m_bFitTextSize = false;
    m_cMessage5.m_vFitTextSizeMargin = new Vector(GetResCoeffX()*_TEXT_MARGIN_X, GetResCoeffY()*_TEXT_MARGIN_Y, 0 );
    m_cMessage5.SetFontCharactersShiftV( GetResCoeffY()* _TEXT_SHIFT_Y );    
    ResetTextMessage5();
  }

  /**
   * Each setter does nothing for spectators or for a slot that was not found. Otherwise it shows
   * the slot with the new text.
   */
  void SetTextMessage( String sText )
  {
    if( m_cMessage != null && !m_bSpectator )
    {
      m_cMessage.SetText( sText );
      m_cMessage.Show();
    }
  }

  void SetTextMessage2( String sText )
  {
    if( m_cMessage2 != null && !m_bSpectator )
    {
      m_cMessage2.SetText( sText );
      m_cMessage2.Show();
    }
  }

  void SetTextMessage3( String sText )
  {
    if( m_cMessage3 != null && !m_bSpectator )
    {
      m_cMessage3.SetText( sText );
      m_cMessage3.Show();
    }
  }

  void SetTextMessage4( String sText )
  {
    if( m_cMessage4 != null && !m_bSpectator )
    {
      m_cMessage4.SetText( sText );
      m_cMessage4.Show();
    }
  }


  void SetTextMessage5( String sText )
  {
    if( m_cMessage5 != null && !m_bSpectator )
    {
      m_cMessage5.SetText( sText );
      m_cMessage5.Show();
    }
  }
  void ResetTextMessage()
  {
    m_cMessage.SetText( "" );
    m_cMessage.Hide();
  }

  void ResetTextMessage2()
  {
    m_cMessage2.SetText( "" );
    m_cMessage2.Hide();
  }

  void ResetTextMessage3()
  {
    m_cMessage3.SetText( "" );
    m_cMessage3.Hide();
  }

  void ResetTextMessage4()
  {
    m_cMessage4.SetText( "" );
    m_cMessage4.Hide();
  }

  void ResetTextMessage5()
  {
    m_cMessage5.SetText( "" );
    m_cMessage5.Hide();
  }

  float _fNetMessageDelay = 5.0f;

  void ShowNetMessage( String sMessage )
  {
    m_cNetMessage.SetText( sMessage );
    m_cNetMessage.Show();
    // Cancelling any pending hide first means a new message gets the full _fNetMessageDelay,
    // instead of being hidden by an earlier message's timer.
    DisableCallMethod( "HideNetMessage" );
    CallMethodIn( "HideNetMessage", _fNetMessageDelay );
  }

  public void OnInit()
  {
    super.OnInit();

    m_cChatEdit = (UIEditWithHistory)GetElem( "ID_MSG_EDIT" );
    if( m_cChatEdit != null )
    {
      m_cChatEdit.m_bCanTab = false;
    }

    m_cListBox = (UIListBox)GetElem( "ID_LISTBOX" );
  }

  /**
   * The text is read before HideChatEdit, which calls ClearTexts on the edit. An empty line only
   * closes the edit.
   */
  void OnEditEnter()
  {
    String sText = m_cChatEdit.GetText();
    HideChatEdit();

    if( sText == null || sText.length() == 0 )
    {
      return;
    }

    SendChatMsg( sText );
    m_cChatEdit.SetText( "" );
  }

  void CheckEdit()
  {
    m_cChatEdit.SetCheck( true );
  }

  UIListBox m_cListBox = null;

  /**
   * Text is forwarded only when the current race is a RaceNetBaseHud; otherwise it is dropped.
   */
  public void SendChatMsg( String sText )
  {
    if( RallyGame.GetCurrentTrackModule().GetRace() instanceof RaceNetBaseHud )
      ((RaceNetBaseHud)RallyGame.GetCurrentTrackModule().GetRace()).NewChatMsg( sText );
  }

  public void OnNewChatMsg( String sText, Vector vColor )
  {
    AddChatMsg( sText, vColor );
    m_cListBox.EnsureVisible( m_cListBox.GetItemCount()-1 );
  }

  /**
   * The list is rebuilt from the full history only for a RaceNet race. Both paths then scroll to
   * the end and read the manager's last message number, so RaceNet.s_cChatManager must be
   * non-null.
   */
  public void UpdateChatList()
  {
    RaceNet cRace = RallyGame.s_cCurrentRace instanceof RaceNet ? (RaceNet)RallyGame.s_cCurrentRace : null;
		if (cRace != null)
		{
			m_cListBox.Clear();
			
	    ArrayList cChatMsgs = RaceNet.s_cChatManager.GetMsgsHistory();      
	    for( int i = 0; i < cChatMsgs. size(); i++ )
	    {
	      NetChatMsg cMsg = (NetChatMsg)cChatMsgs.get(i);
	      AddChatMsg( cMsg );
	    }
		}

    m_cListBox.EnsureVisible( m_cListBox.GetItemCount()-1 );
    m_nLastChatMsgNumber = RaceNet.s_cChatManager.m_nLastMsgNumber;
  }

  void AddChatMsg( NetChatMsg cMsg )
  {
    AddChatMsg( cMsg.m_sText, cMsg.m_vColor );
  }

  public boolean UsesMsgTTL()
  {
    return true;
  }

  /**
   * The text passes through Text.Get, and a result still enclosed in & is not shown. ID_LIST_SIZE
   * only splits the text into display lines, and each line becomes its own list item in the given
   * colour.
   */
  void AddChatMsg( String sText, Vector vColor )
  {
    if( sText == null ){ return; }
    if( sText.isEmpty() ){ return; }
    sText = Text.Get( sText );
    if( sText.startsWith("&") && sText.endsWith("&") ){ return; }

    UIStatic cStatic = (UIStatic)GetElem( "ID_LIST_SIZE" );
    if( cStatic == null )
      return;
    String[] sTab = cStatic.GetTextLines(sText);
    // The oldest lines are removed until the new ones fit within m_nMaxMsgs.
    while( m_cListBox.GetItemCount() > 0 && m_cListBox.GetItemCount() + sTab.length > RaceNet.s_cChatManager.m_nMaxMsgs )
      m_cListBox.RemoveItem(0);
    for( int i = 0; i < sTab.length; i++ )
    {
      int item = m_cListBox.AddItem( sTab[i], null );
      m_cListBox.GetItem(item).SetTextAllColors( vColor.fX, vColor.fY, vColor.fZ );
    }
  }

  /**
   * Spectators cannot open the edit. Otherwise the edit opens empty, with focus and keyboard
   * capture, and takes the shared history when a chat manager exists.
   */
  void ShowChatEdit()
  {
    if( m_bSpectator )
      return;

    m_cChatEdit.Show();
    m_cChatEditFrame.Show();
    m_cChatEdit.SetCheck( true );
    m_cChatEdit.SetFocus( true );
    m_cChatEdit.CaptureKeyboard();
    m_cChatEdit.SetText( "" );
    if( RaceNet.s_cChatManager != null )
    {
      m_cChatEdit.SetHistory( RaceNet.s_cChatManager.m_aChatHistory );
      RaceNet.s_cChatManager.SetCurrChatMenu( this );
    }
  }

  void ClearChatEditText()
  {
    m_cChatEdit.SetText( "" );
  }

  /**
   * The edit is closed only when it is the active edit, which releases its keyboard capture.
   */
  public void Hide()
  {
    super.Hide();
    // hide chat edit
    if( UserInterface.GetActiveEdit() == m_cChatEdit && m_cChatEdit != null )
    {
      HideChatEdit();
    }
  }

  void HideChatEdit()
  {
    m_cChatEdit.Hide();
    m_cChatEditFrame.Hide();
    m_cChatEdit.ClearTexts();
    m_cChatEdit.SetCheck( false );
    m_cChatEdit.SetFocus( false );
    m_cChatEdit.ClearCaptureKeyboard();
  }

  public void ShowChatWindow()
  {
    if( m_bSpectator )
      return;
    m_cChatWindowFrame.Show();
  }

  void OnEditEsc()
  {  
    HideChatEdit();
    m_cChatEdit.SetText( "" );  
  }

  public void HideChatWindow()
  {
    if(  m_cChatWindowFrame != null )
    {
      m_cChatWindowFrame.Hide();
    }
  }

  /**
   * Commands 3 and 4 are handled as Enter and Escape from the edit, after the parent's handling.
   */
  void OnUICommand( UIWindow cSender, int nCommand )
  {
    super.OnUICommand( cSender, nCommand );

    // edit: enter
    if( nCommand == 3 )
    {
      OnEditEnter();
    }

    // edit: escape
    if( nCommand == 4 )
      OnEditEsc();
  }

  /**
   * Because every update hides the frame, a frame shown by ShowChatWindow stays up only until the
   * next SGUpdate.
   */
  public void SGUpdate()
  {
    super.SGUpdate();

    // hide chat window
    HideChatWindow();
  }

  /**
   * Each Show sets the manager's current chat menu back to this HUD and reloads the edit's
   * history.
   */
  public void Show()
  {
    super.Show();

    if( RaceNet.s_cChatManager != null )
    {
      m_cChatEdit.SetHistory( RaceNet.s_cChatManager.m_aChatHistory );
      RaceNet.s_cChatManager.SetCurrChatMenu( this );
    }
  }

  public int GetLastChatMsgNumber()
  {
    return m_nLastChatMsgNumber;
  }
}
