/*
 * Runs the spectator screen of a network race, including its chat panel. Show restores the camera
 * and effect options saved in the player profile. It then resets the race's spectator, shows the
 * spectator HUD, makes this menu the chat manager's current chat menu, and polls the observed
 * driver's nick and place every 0.2 seconds. Hide reverses this and writes the options back to the
 * profile. The car button cycles the observed driver forward or backward. Chat text goes out
 * through the race, and incoming messages are wrapped into colored list box lines capped at the
 * manager's message limit.
 */
import java.util.ArrayList;

public class MenuSpectate extends MenuReplay implements IChat
{
	
	int m_nCurrDriver = 0;
	RaceDriver m_cCurrDriver = null;

	/**
	 * Label showing the observed driver's nick and race place, rewritten by
	 * RefreshDriverNickAndPos.
	 */
	UIStatic m_cDriverText = null;

	UIEditWithHistory m_cChatEdit = null;
	
	MenuSpectate()
	{
		m_sFile ="data\\menu\\scr\\Spectate.scr";
		m_bSpectate = true;
	}

	public void Show()
	{
		super.Show();
		
		// A saved value of -1 or one past the camera table falls back to the last camera; for
		// example, with 4 cameras a saved 7 becomes 3.
		m_nCurrCameraOption = RallyGame.ms_CurrentPlayer.m_iSpectateCameraOption; 
		if ( m_nCurrCameraOption == -1 || m_nCurrCameraOption >= m_aiCameras.length )
			m_nCurrCameraOption = m_aiCameras.length - 1;
		
		OnFx( RallyGame.ms_CurrentPlayer.m_iSpectatePPFxOption,false );
		
		if ( RallyGame.s_cCurrentRace instanceof RaceNet )
		{
			RaceNet cRace = (RaceNet)RallyGame.s_cCurrentRace;
			
			// The current spectator is deleted before one is created or restarted, and car
			// tracking is then stopped in either branch before the HUD is shown.
			cRace.DeleteSpectator();
	
			if ( !cRace.IsSpectator() )
				cRace.CreateSpectator();
			else
				cRace.GetSpectator().StartTrackingCar();
	
			cRace.GetSpectator().StopTrackingCar();
			cRace.GetSpectatorHUD().Show();
		}

		HideLoadingText();
		
		// Chat is wired up only when a chat manager exists: the edit shares its history, this menu
		// receives the manager's chat callbacks, and the list is rebuilt from stored messages.
		if ( RaceNet.s_cChatManager != null )
		{
			m_cChatEdit.SetHistory( RaceNet.s_cChatManager.m_aChatHistory );
			RaceNet.s_cChatManager.SetCurrChatMenu( this );
			UpdateChatList();
		}
		
		RefreshCameraOption();
		RefreshCameraInfo();
		
		// Disabling first keeps a repeated Show from scheduling a second periodic refresh of the
		// driver label.
		DisableCallMethod( "RefreshDriverNickAndPos" );
		CallMethodEvery( "RefreshDriverNickAndPos", 0.2F );
	}
	
	public void Hide()
	{
		super.Hide();
		
		// The options are written to the profile only once the menu has been initialised.
		if ( m_bInited == true )
		{
			RallyGame.ms_CurrentPlayer.m_iSpectatePPFxOption = m_nCurrFXOption;
			RallyGame.ms_CurrentPlayer.m_iSpectateCameraOption = m_nCurrCameraOption;
			
			RallyGame.ms_CurrentPlayer.SaveProfile();
		}
		
		DisableCallMethod( "RefreshDriverNickAndPos" );
		
		if ( RallyGame.s_cCurrentRace instanceof RaceNet )
		{
			RaceNet cRace = (RaceNet) RallyGame.s_cCurrentRace;
			
			if ( cRace.GetSpectator() != null )
				cRace.GetSpectator().ContinueTrackingCar();
	
			cRace.GetSpectatorHUD().Hide();
		}
		
		// Clearing and unchecking the chat edit keeps unsent text and an active edit from carrying
		// over to the next Show.
		OnEditEsc();
		
		if ( m_cChatEdit != null )
		{
			m_cChatEdit.SetCheck( false );
		}
	}
	
	public void OnInit() 
	{
		super.OnInit(); 
		m_bShowBackground = false;

		m_cDriverText = (UIStatic) GetElem("ID_CAR_TEXT");
		m_cChatEdit = (UIEditWithHistory) GetElem("ID_MSG_EDIT");

		m_cListBox = (UIListBox) GetElem( "ID_LISTBOX" );
	}

	/**
	 * Numeric id for the "ID_CAR" element, so that OnUICommand can switch on it; other ids are
	 * resolved by the parent class.
	 */
	static final int ID_CAR = 1308;

	int TranslateIdToInt(String sId)
	{
		int nID = -1;
		if (sId.equals("ID_CAR")) return ID_CAR;
		return super.TranslateIdToInt(sId);
	}

	void OnUICommand(UIWindow cSender, int nCommand) 
	{ 
		super.OnUICommand( cSender, nCommand );
		
		// Command 0 advances to the next driver and command 9 goes back one. Both first release
		// the chat edit if it holds input, so the click is not swallowed by typing.
		if (nCommand == 0)
		{
			if ( UserInterface.GetActiveEdit() == m_cChatEdit )
			{
				m_cChatEdit.SetCheck( false );
			}
			
			int nID = TranslateIdToInt(cSender.m_sId);

			switch (nID)
			{
				case ID_CAR:
					// The driver switch is deferred to the end of the frame rather than run inside
					// the UI command handler.
					CallOnFrameEnd( "OnCar" );
				break;
			}
		}
		if (nCommand == 9)
		{
			if ( UserInterface.GetActiveEdit() == m_cChatEdit )
			{
				m_cChatEdit.SetCheck( false );
			}
		
			int nID = TranslateIdToInt(cSender.m_sId);

			switch (nID)
			{
				case ID_CAR:
					CallOnFrameEnd( "OnCarRMB" );
				break;
			}
		}
		// Command 3 sends the chat line and command 4 clears it.
		if (nCommand == 3)
		{
			OnEditEnter();
		}
		if (nCommand == 4)
		{
			OnEditEsc();
		}
	}

	void OnCar()
	{
		RaceNet cRace = ((RaceNet)RallyGame.GetCurrentTrackModule().GetRace());

		Spectator cSpectator = cRace.GetSpectator();

		// The previously observed driver is kept so the camera option and info are refreshed only
		// when the switch actually lands on a different driver.
		RaceDriver cPrevDriver = cSpectator.GetCurrObservedDriver();
		cSpectator.ChangeWatchingCamera();

		if(cPrevDriver!=cSpectator.GetCurrObservedDriver())
		{
			RefreshCameraOption();
			RefreshCameraInfo();
		}
	}
	
	void OnCarRMB()
	{
		RaceNet cRace = ((RaceNet)RallyGame.GetCurrentTrackModule().GetRace());
		Spectator cSpectator = cRace.GetSpectator();

		RaceDriver cPrevDriver = cSpectator.GetCurrObservedDriver();
		
		cSpectator.ChangeWatchingCameraBackward();

		if(cPrevDriver!=cSpectator.GetCurrObservedDriver())
		{
			RefreshCameraOption();
			RefreshCameraInfo();
		}
	}

	void UpdateButtonsState()
	{
	}
	
	/**
	 * Runs every 0.2 seconds while shown and returns without a spectator or observed driver. Place
	 * 3 gives "Nick ( 3. )", while a place of 0 or below drops the suffix.
	 */
	void RefreshDriverNickAndPos()
	{
		RaceNet cRace = ((RaceNet)RallyGame.GetCurrentTrackModule().GetRace());
		Spectator cSpectator = cRace.GetSpectator();

		if ( cSpectator == null ||
			 cSpectator.GetCurrObservedDriver() == null )
		{
			return;
		}
		
		int nPlace = cSpectator.GetCurrObservedDriver().GetPlace();
		String sPlace = nPlace > 0 ? " ( " + String.valueOf( nPlace ) + ". )" : "";
		
		NetPlayerInfo cInfo = cRace.GetPlayerInfoList().GetPlayerInfoByDriver( cSpectator.GetCurrObservedDriver() );
		
		// Without player info for the driver, the label keeps its previous text.
		if ( cInfo != null )
		{
			m_cDriverText.SetText( cInfo.GetNick() + sPlace );
		}
	}
	
	/**
	 * Returns the observed driver's car camera, or null without a spectator, driver or car; as a
	 * side effect it also refreshes the driver label.
	 */
	CarCamera GetCamera()
	{
		RaceNet cRace = ((RaceNet)RallyGame.GetCurrentTrackModule().GetRace());
	
		Spectator cSpectator = cRace.GetSpectator();
		
		if ( cSpectator != null &&
			 cSpectator.GetCurrObservedDriver() != null )
		{
			RefreshDriverNickAndPos();
			
			if ( cSpectator.GetCurrObservedDriver().m_Car != null )
				return cSpectator.GetCurrObservedDriver().m_Car.GetCamera();
		}
		
		return null;
	}
	
	public void CarCameraDeleting( Camera cCamera )
	{
		RefreshCameraOption();
		RefreshCameraInfo();
	}
	
	void OnKeyEscape()
	{
		OnBack();
	}

	void OnPause()
	{
	}

	void OnPlay()
	{
	}

	void OnStop()
	{
	}

	void OnRewind()
	{
	}

	/**
	 * Acts only in a network track module. A local driver who has finished opens UI 45 and
	 * schedules the race module's post-race refresh; otherwise UI 44 opens.
	 */
	void OnBack()
	{
		if ( UserInterface.GetActiveEdit() == m_cChatEdit )
		{
			m_cChatEdit.SetCheck( false );
		}
			
		if ( RallyGame.GetCurrentTrackModule().IsNetModule() )
		{
			RallyMainMenuModule cMenuModule = (RallyMainMenuModule)GetModule();
			RaceNet cRace = ( RallyGame.s_cCurrentRace instanceof RaceNet ) ? (RaceNet)RallyGame.s_cCurrentRace : null;
			if ( cRace != null && cRace.IsLocalDriverFinishedRace() )
			{			
				cMenuModule.ShowUI( 45 );
				
				if ( cRace.m_Module != null )
				{
					cRace.m_Module.CallOnFrameEnd("RefreshMenuPostRace");				
				}
			}
			else
			{
				cMenuModule.ShowUI( 44 );
			}
		}
	}
	
	/**
	 * Chat manager's last message number captured at the latest full list rebuild, returned by
	 * GetLastChatMsgNumber.
	 */
	int m_nLastChatMsgNumber = 0;
	
	/**
	 * Empty input is ignored. After sending, the edit is cleared and re-checked at frame end so
	 * the next message can be typed at once.
	 */
	void OnEditEnter()
	{
		String sText = m_cChatEdit.GetText();
		if ( sText.length() > 0 )
		{
			SendChatMsg( sText );
			m_cChatEdit.SetText( "" );
			CallOnFrameEnd( "CheckEdit" );
		}
	}
	
	void CheckEdit()
	{
		m_cChatEdit.SetCheck( true );
	}
	
	void OnEditEsc()
	{
		if ( m_cChatEdit != null )
			m_cChatEdit.SetText( "" );
	}
	
	public void SendChatMsg( String sText )
	{
		RaceNet cRace = ( RallyGame.s_cCurrentRace instanceof RaceNetBaseHud ) ? (RaceNet)RallyGame.s_cCurrentRace : null;
		if ( cRace != null )
			cRace.NewChatMsg( sText );
	}
	
	UIListBox m_cListBox = null;
		
	public void OnNewChatMsg( String sText, Vector vColor )
	{
		AddChatMsg( sText, vColor );
		
		// Scrolls to the newest line after appending.
		m_cListBox.EnsureVisible( m_cListBox.GetItemCount() - 1 );
	}
		
	void AddChatMsg( NetChatMsg cMsg )
	{
		AddChatMsg( cMsg.m_sText, cMsg.m_vColor );
	}
	
	public boolean UsesMsgTTL()
	{
		return false;
	}
		
	void AddChatMsg( String sText, Vector vColor )
	{
		if ( sText == null )
			return;

		if ( sText.length() == 0 )
			return;

		sText = Text.Get( sText );
		String [] sTab;		
	
		// untranslated text keys are not shown
		if ( sText.startsWith( "&" ) && sText.endsWith( "&" ))
			return;
		
		// The hidden ID_LIST_SIZE static serves only to wrap the message into lines at the list's
		// width.
		UIStatic cStatic = (UIStatic)GetElem("ID_LIST_SIZE");
	
		// With a limit of 20, 19 lines listed and a message wrapping to 3 lines, two oldest lines
		// are removed (17 + 3 = 20). A message longer than the limit empties the list and is still
		// added in full.
		sTab = cStatic.GetTextLines( sText );
		// The oldest lines are removed until the new ones fit within m_nMaxMsgs.
		while ( m_cListBox.GetItemCount() > 0 && m_cListBox.GetItemCount() + sTab.length > RaceNet.s_cChatManager.m_nMaxMsgs )
			m_cListBox.RemoveItem( 0 );

		int item;
		for (int i=0; i<sTab.length; i++)
		{
			item = m_cListBox.AddItem( sTab[i], null );
			// Every wrapped line of one message gets the same color from the vector's three
			// components.
			m_cListBox.GetItem( item ).SetTextAllColors( vColor.fX, vColor.fY, vColor.fZ );
		}
	}
	
	/**
	 * Rebuilds the list from the manager's history only during a network race. The scroll and the
	 * message number snapshot run in every case and read s_cChatManager.
	 */
	public void UpdateChatList()
	{
		RaceNet cRace = ( RallyGame.s_cCurrentRace instanceof RaceNet ) ? (RaceNet)RallyGame.s_cCurrentRace : null;
	
		if ( cRace != null )
		{
			m_cListBox.Clear();
			
			ArrayList cChatMsgs = RaceNet.s_cChatManager.GetMsgsHistory();
			
			for ( int i = 0; i < cChatMsgs.size(); ++i )
			{
				NetChatMsg cMsg = (NetChatMsg)cChatMsgs.get( i );
				AddChatMsg( cMsg );
			}
		}
		
		m_cListBox.EnsureVisible( m_cListBox.GetItemCount() - 1 );
		
		m_nLastChatMsgNumber = RaceNet.s_cChatManager.m_nLastMsgNumber;
	}
	
	public int GetLastChatMsgNumber()
	{
		return m_nLastChatMsgNumber;
	}

	public void HideChatWindow()
	{}
	
	public void ShowChatWindow()
	{}
	
	public void CreateNetProblemIndicator()
	{}
	
	/**
	 * Cancelling first leaves at most one pending retry. With server settings available, the title
	 * gets a trailing space and the subtitle becomes "&CUP_NAME& - race name" (cup part omitted
	 * when absent). Otherwise the title and subtitle are set and the method retries every 0.1
	 * seconds until settings arrive.
	 */
	void UpdateTitleAndSubtitle()
	{
		String sRealism = null;
		
		DisableCallMethod( "UpdateTitleAndSubtitle" );
		
		if (  GameLogic.GetCurRaceInfo() != null &&
			  GameLogic.GetCurRaceInfo().m_cServerSettings != null )
		{
			sRealism = RallyGame.s_RealismSettings.GetRealismName(GameLogic.GetCurRaceInfo().m_cServerSettings.m_nDamageRealismLevel);
			
			((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName() + " " );
			
			((UIStatic)GetElem("ID_SUB_TITLE")).SetText((GameLogic.GetCurRaceInfo().m_sCupID != null ? "&" + GameLogic.GetCurRaceInfo().m_sCupID + "_NAME&"
															+ " - " : "") + GameLogic.GetCurRaceInfo().GetName() );
		}
		else
		{
			((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName());
			
			if ( GameLogic.GetCurRaceInfo() != null )
			{
				((UIStatic)GetElem("ID_SUB_TITLE")).SetText((GameLogic.GetCurRaceInfo().m_sCupID != null ? "&" + GameLogic.GetCurRaceInfo().m_sCupID + "_NAME&"
															+ " - " : "") + GameLogic.GetCurRaceInfo().GetName() );
			}
			
			// retry until the server settings are available
			CallMethodIn( "UpdateTitleAndSubtitle", 0.1f );
		}
	}
}
