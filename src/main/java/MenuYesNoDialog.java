/**
 * Confirmation dialog that reports its answer to an owner menu along with a caller-chosen id. Init
 * sets the texts, fills missing button labels with localized defaults, and shows either a Yes/No
 * pair or a single OK button. Yes or OK calls the owner's OnYesFromDlg, and No calls OnNoFromDlg.
 * Escape acts like No or OK depending on the dialog type. An optional countdown appends the
 * remaining seconds to the question and fires a callback at zero. Show picks an in-game or in-menu
 * vis script, and joystick input is ignored.
 */
public class MenuYesNoDialog extends RallyUserInterface
{
	static final String  BTN_NO="ID_NO";
	static final String  BTN_YES="ID_YES";
	static final String  BTN_OK="ID_OK";
	int	m_nID = -1;
	String	m_sTitle = null;
	String  m_sQuestion = null;

	String m_sBtnOkText = null;
	String m_sBtnYesText = null;
	String m_sBtnNoText = null;

	RallyUserInterface m_cWndOwner = null;

	UIButton m_cBtnYes = null;
	UIButton m_cBtnNo = null;
	UIButton m_cBtnOk = null;

	UIStatic m_cQuestion = null;
	UIStatic m_cTitle = null;

	/**
	 * True shows Yes and No, false shows only OK; the value also decides what Escape presses.
	 */
	boolean m_bYesNoType = true;

	MenuYesNoDialog()
	{
		m_sFile = "data\\menu\\scr\\YesNoDlg.scr";		
		m_bCanShowCar = true;
	}


	public void OnInit()
	{
		super.OnInit();

		m_cBtnYes = (UIButton) GetElem( BTN_YES );
		m_cBtnNo  = (UIButton) GetElem( BTN_NO );
		m_cBtnOk  = (UIButton) GetElem( BTN_OK );
		m_cTitle = (UIStatic) GetElem("ID_TITLE");
		m_cQuestion=(UIStatic) GetElem("ID_QUESTION");
		
		((UIMenu)GetElem("ID_MENU")).m_nFocusAddSelectorDown = GLOBAL.DIK_RIGHT;
		((UIMenu)GetElem("ID_MENU")).m_nFocusAddSelectorUp = GLOBAL.DIK_LEFT;
	}
	

	void SetOwner( RallyUserInterface cNewOwner )
	{
		m_cWndOwner = cNewOwner;
	}

	RallyUserInterface GetOwner()
	{
		return m_cWndOwner;
	}

	/**
	 * OnInit must already have looked up the buttons. A null label falls back to the localized
	 * &MenuOk&, &MenuYes& or &MenuNo& text, and unused buttons are both hidden and disabled.
	 */
	void Init( int nID, String sTitle, String sQuestion, String sYesBtn, String sNoBtn, String sOkBtn, boolean bYesNoType )
	{
		m_nID = nID;		
		m_sTitle = sTitle;
		m_sQuestion = sQuestion;
		m_bYesNoType = bYesNoType;
				
		if ( sOkBtn != null )
			m_sBtnOkText = sOkBtn;
		else
			m_sBtnOkText = Text.Get("&MenuOk&");

		if ( sYesBtn != null )
			m_sBtnYesText = sYesBtn;
		else
			m_sBtnYesText = Text.Get("&MenuYes&");

		if ( sNoBtn != null )
			m_sBtnNoText = sNoBtn;
		else			
			m_sBtnNoText = Text.Get("&MenuNo&");

		if ( m_bYesNoType == true )
		{
			m_cBtnOk.SetDisabled( true );
			m_cBtnOk.Hide();

			m_cBtnYes.SetDisabled( false );
			m_cBtnYes.Show();

			m_cBtnNo.SetDisabled( false );
			m_cBtnNo.Show();
		}	
		else
		{			
			m_cBtnOk.SetDisabled( false );
			m_cBtnOk.Show();
			
			m_cBtnYes.SetDisabled( true );
			m_cBtnYes.Hide();

			m_cBtnNo.SetDisabled( true );
			m_cBtnNo.Hide();
		}

		ApplyTexts();
	}

	void ApplyTexts()
	{
		 m_cQuestion.SetText( m_sQuestion );
			
		 m_cBtnYes.SetText( m_sBtnYesText );
		 m_cBtnNo.SetText( m_sBtnNoText );			 
		 m_cBtnOk.SetText( m_sBtnOkText );
		 
		 if ( m_cTitle != null )
		 	m_cTitle.SetText( m_sTitle );		 
	}
	
	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );

		if ( nCommand == 0 )
		{			
			if ( cSender.m_sId.equals( BTN_YES ) ||
				 cSender.m_sId.equals( BTN_OK ) )
			{
				YesFromDlg();
			}
			
			if ( cSender.m_sId.equals( BTN_NO ) )
			{
				NoFromDlg();
			}				
		}
	}

	void YesFromDlg()
	{
		CancelCountDown();
		// SetOwner must have been called before an answer. The stored id lets one owner tell apart
		// several dialogs it opened.
		m_cWndOwner.OnYesFromDlg(m_nID);  
	}

	void NoFromDlg()
	{
		CancelCountDown();
		m_cWndOwner.OnNoFromDlg(m_nID);  
	}

	public void Show()
	{
		BreakInputProcessing();
		MoveTop();

		boolean bInGame = RallyGame.GetCurrentTrackModule() != null;

		// In a network race, a current menu that shows its background counts as menu context, so
		// the in-menu script is used even on a track.
		if ( bInGame && RallyGame.IsNetRace() )
		{
			RallyUserInterface cMenu = RallyGame.s_cMenuModule.GetCurrentUI();
			
			if ( cMenu != null && cMenu.m_bShowBackground == true )
				bInGame = false;
		}
	
		if ( bInGame == true )
		{
			ProcessVisScript( "data/logiccommon/MenuVis/MenuYesNoDialogInGame.vis" );
		}
		else
		{				
			ProcessVisScript( "data/logiccommon/MenuVis/MenuYesNoDialogInMenu.vis" );
		}

		super.Show();
	}
	
	void OnKeyEscape()
	{
		// Escape goes through OnUICommand as a click on the visible button, so the owner's
		// callback and countdown cancel happen as usual.
		if ( m_bYesNoType == true )
			OnUICommand( m_cBtnNo, 0 );
		else
			OnUICommand( m_cBtnOk, 0 );
	}


	void HideButtons()
	{
		m_cBtnNo.Hide();
		m_cBtnOk.Hide();
		m_cBtnYes.Hide();
	}
	
	String m_sCountDownCallbackMethod = null;
	GameObject m_cCountDownCallbackObj = null;
	int m_nCountDown = 0;
	
	/**
	 * For 5 seconds the counter starts at 6, and the immediate call shows 5. The timer then shows
	 * 4 down to 0 at one-second steps, and reaching 0 schedules the callback method on the
	 * callback object.
	 */
	void StartCountDown( int nSeconds, GameObject cCallbackObj, String sCallbackMethod )
	{
		CancelCountDown();
		
		m_cCountDownCallbackObj = cCallbackObj;		
		m_sCountDownCallbackMethod = sCallbackMethod;		
		
		m_nCountDown = nSeconds + 1;
		CountDown();
		
		CallMethodEvery( "CountDown", 1.0f );
	}
	
	void CountDown()
	{
		m_nCountDown--;
		m_cQuestion.SetText( m_sQuestion + "\n" + m_nCountDown );
		
		if ( m_nCountDown == 0 && m_cCountDownCallbackObj != null )
			m_cCountDownCallbackObj.CallMethodIn( m_sCountDownCallbackMethod, 0.0f );
	}
	
	/**
	 * Clears the callback and stops the timer. It runs before a new countdown starts and on either
	 * answer, so a countdown never outlives its dialog choice.
	 */
	void CancelCountDown()
	{		
		m_sCountDownCallbackMethod = null;
		m_cCountDownCallbackObj = null;
		m_nCountDown = 0;
		
		DisableCallMethod( "CountDown" );
	}
	
	public void CreateNetProblemIndicator()
	{}
	
	/**
	 * Empty joystick handlers keep axis, POV and button input from acting on the dialog.
	 */
	public void OnInputJoyAxis( int nJoy, int nAxis, float fDelta )
	{
	}
	public void OnInputJoyPOV( int nJoy, int nAxis, int nValue ) 
	{
	}
	
	void OnInputJoyButton( int iJoyNum, int iButtonNum, boolean bButtonState )
	{}		
	
}
