/**
 * A network join screen that lists game servers, shows details for one of them and walks the
 * player through joining it. On creation it builds a servers scanner by class name and registers
 * itself with the scanner, which then calls back into the list, server-info and join-data methods.
 * A manual join goes from the Join button through TryToJoinServer to the scanner, then through
 * ApproveJoinServer, the password step, JoinServerVerify and JoinServerRequestJoinData, and ends
 * at JoinServerFinish, which hands the collected NetServerJoinData to ServerJoiner. The flags
 * m_bJoiningServer, m_bWaitingForServerInfo and m_bServerVerified gate the late callbacks and
 * progress-dialog events. Static fields keep the auto-join target, the password and the last
 * selected server across menu instances, so the static AutoJoinServer overloads can trigger a join
 * that Show picks up.
 */
public class MenuNetJoin extends RallyUserInterface implements IServersScannerInterface, IRequestServerFullInfoCallback
{


    //-------------------------------------------------------------------------------------------------------

    // JAVA_CODE_STATICS
    static boolean bLog = true;
    
    // DATA_IN_MENU
    UIListBoxFiveStatics m_cServersListBox = null;
    /**
     * Enabled and disabled only by RefreshButtons, from the current selection, the join flag and
     * whether the password window is visible.
     */
    UIMenuButtonGR m_btnUpdateList = null;
    UIMenuButtonGR m_btnServerInfo = null;
    UIMenuButtonGR m_btnJoin = null;
    /**
     * Covers the screen while an auto-rejoin runs. It is hidden on Hide, on any progress-dialog
     * cancel and when a message dialog with id -1 is answered.
     */
    UIWindow	m_cCurtain		= null;
    /**
     * Built in OnCreate by looking up the class named in m_sServersScannerClassName, and deleted
     * in OnDestroy.
     */
    IServersScanner m_cServersScanner = null;
    String m_sServersScannerClassName = "ServersScanner";

    // PRGM_CONSTS
    static final int _FINDING_SERVER_DLG_ID  = 0;    	
    /**
     * Each progress-dialog id selects a branch in OnCancelFromProgressDlg, OnCheckFromProgressDlg
     * and OnTimeOutFromProgressDlg, and StopJoinServer and CancelRequestServerFullInfo use them to
     * close only their own dialog.
     */
    static final int _CONTACTING_SERVER_DLG_ID  = 1;    
	static final int _WAITING_FOR_SERVER_INFO_DLG_ID = 2;
	static final int _WAITING_FOR_AUTHORIZATION_DLG_ID = 3;
	    	
    // GAME_DATA
    UIWindow m_cPasswordWnd = null ;
    /**
     * Its text is read in OnPasswordEditOK. Commands 3 and 4 sent by this edit act as OK and
     * Cancel.
     */
    UIEdit   m_cEditPassword = null;
    
    //-------------------------------------------------------------------------------------------------------
    
    
    
    public void OnCreate()
    {
        super.OnCreate();
        // The created object is cast to IServersScanner. Acquire receives this menu, which
        // implements IServersScannerInterface, so the scanner has a target for its list and join
        // callbacks.
        m_cServersScanner = (IServersScanner)CreateObject( m_sServersScannerClassName );
        m_cServersScanner.Acquire(this);        
    }
    
    public void OnDestroy()
    {
        // The scanner is nulled after delete, so a second OnDestroy skips it.
        if ( m_cServersScanner != null )
        {
            ((GameObject)m_cServersScanner).delete();
            m_cServersScanner = null;
        }
        super.OnDestroy();
    }
    
    public void OnInit()
    {
        super.OnInit();
        m_cPasswordWnd = GetElem("ID_ENTER_PASSWORD");
        // The password window starts hidden. RefreshButtons tests its visibility to decide whether
        // the Join, Info, Update and Back buttons are enabled.
        m_cPasswordWnd.Hide();
        m_cEditPassword = (UIEdit)GetElem("ID_EDIT_PASSWORD");
        m_cServersListBox = (UIListBoxFiveStatics)GetElem("ID_SERVERS_LIST");
        m_btnUpdateList = (UIMenuButtonGR)GetElem("ID_UPDATE_LIST");
        m_btnServerInfo = (UIMenuButtonGR)GetElem("ID_SERVER_INFO");
        m_btnJoin = (UIMenuButtonGR)GetElem("ID_JOIN_GAME");
        m_cCurtain		= GetElem("ID_CURTAIN");
    }
    
    public void Show()
    {
        super.Show();
        // A client is created on every Show, before scanning is enabled. A failed CreateClient is
        // only logged and does not stop the screen from showing.
        InitClient();
        m_cServersScanner.Enable();
        RefreshButtons();
        
        // An auto-join target set by AutoJoinServer makes it the selected server. The join itself
        // is deferred by method name to the end of the frame, and the curtain stays up until it
        // succeeds or is dismissed.
        if ( sm_cServerToAutoJoin != null )
        {
        	m_cCurtain.SetVisible(true);
        	GameObject.CrashLogInfo("Autorejoin to "+sm_cServerToAutoJoin.m_sServerAddr);
            m_cSelectedServerInfo = sm_cServerToAutoJoin;
            CallOnFrameEnd("TryToJoinServer");
        }
        else
        {
	        m_cCurtain.SetVisible(false);
        }
    }
    
    public void Hide()
    {
    	super.Hide();
        // Hide stops scanning and aborts any join or info request in progress. The two abort calls
        // do nothing beyond logging and flag resets unless their request is active.
        m_cServersScanner.Disable();
        StopJoinServer();
        CancelRequestServerFullInfo();
        if ( m_cCurtain != null ) // mo¿e byæ nieinicjalizowane
        	m_cCurtain.SetVisible(false);
    }
    
    public void InitClient()
    {
    	GameObject.CrashLogInfo("[MenuNetJoin.InitClient]");
        int nResult = GameObject.CreateClient(NetServerInfo._DEFAULT_GAME_PORT);
        // CreateClient returns 1 on success. Any other value is only logged as an error.
        if ( nResult == 1 )
        {
        	GameObject.CrashLogInfo("Success\n");
        }
        else
        {
        	GameObject.CrashLogError("Failed\n");
        }
    }
    

    
    /**
     * Set true in SetSelectedServer and cleared one second later by UnfreezServerButons, which
     * runs through CallMethodIn.
     */
    boolean m_bFreezServerButtons = false;
    void UnfreezServerButons()
    {
        m_bFreezServerButtons = false;
    }
    
    /**
     * The server that join, info and auto-join requests act on. It is set from the list, by
     * CheckIsSelectionNeeded or from sm_cServerToAutoJoin.
     */
    NetServerInfo m_cSelectedServerInfo = null;
    
    // Last selected server option will be used to auto-select server in server browser when your join game again
    static String sm_sLastSelectedServerAdress = null;
    /**
     * Static, so the choice outlives this menu instance. CheckIsSelectionNeeded matches incoming
     * servers against this address and port, and a null address with port -1 means nothing is
     * remembered.
     */
    static int sm_nLastSelectedServerPort = -1;

    void UncheckAllServers()
    {
        // Removes the check mark from every list item. Null items are skipped.
        for (int i=0; i<m_cServersListBox.GetItemCount(); i++)
        {
                UIButton cButton = m_cServersListBox.GetItem(i);
                
                if( cButton != null )
                {
                    m_cServersListBox.SetButtonCheck( cButton, false );
                }
        }
    }
    
    String m_sRemServerAddr = "";
    /**
     * Stores the address of the selected item. With no selection it uses the first checked item
     * instead, and it stores an empty string when there is neither or the item has no server data.
     */
    public void RememberSelectedServerIP()
    {
        int nSelection = m_cServersListBox.GetSelection();
        
        // zapamiêtaj aktualnie zaznaczony, lub 
        if ( nSelection == -1 )
        {
            for (int i=0; i<m_cServersListBox.GetItemCount(); i++)
            {
                    UIButton cButton = m_cServersListBox.GetItem(i);
                    if( cButton != null )
                    {
                        if ( cButton.m_bChecked )
                        {
                            nSelection = i;
                            break;
                        }
                    }
            }
        }

        if ( nSelection == -1 )
        {
            m_sRemServerAddr = "";
        }
        else
        {
            UIButton cButton = m_cServersListBox.GetItem(nSelection);           
            if ( cButton != null && cButton.GetData() != null )
                m_sRemServerAddr = ((NetServerInfo)cButton.GetData()).m_sServerAddr; 
            else
                m_sRemServerAddr = "";
        }
    }
    
    public void RestoreSelectedServer()
    {
        // Checks and selects the first item whose server address equals the remembered one and
        // stops there. With no match the selection is left as it was.
        for (int i=0; i<m_cServersListBox.GetItemCount(); i++)
        {
            UIButton cButton = m_cServersListBox.GetItem(i);
            if( cButton != null && cButton.GetData() != null &&
                ((NetServerInfo)cButton.GetData()).m_sServerAddr.equals(m_sRemServerAddr) )
            {
                m_cServersListBox.SetButtonCheck( cButton, true );
                m_cServersListBox.SetSelection(i);
                return; // this was last selection
            }
        }

    }
        
    //-------------------------------------------------------------------------------------------------------
    // ---::: Obs³uga U¿ycia Kontrolek ::: ---
    //-------------------------------------------------------------------------------------------------------
    
    // --- KOMENDY ---
    
    void OnUICommand( UIWindow cSender, int nCommand )
    {
        // For command 0 the sender id chooses the action. Most branches first uncheck the active
        // edit so the edit field loses its active state, while the password OK and Cancel handlers
        // do that themselves.
        super.OnUICommand(cSender, nCommand);
        
        if ( nCommand == 0 )
        {
            if ( cSender.m_sId.equals("ID_UPDATE_LIST") )
            {
                   if (UserInterface.GetActiveEdit() != null)
                   {
                           UserInterface.GetActiveEdit().SetCheck(false);
                   }
                   OnClickBtnUpdate();
            }
            else if ( cSender.m_sId.equals("ID_JOIN_GAME") )
            {	
            	   if (UserInterface.GetActiveEdit() != null) 
            	   {
                           UserInterface.GetActiveEdit().SetCheck(false);
            	   }
                   OnClickBtnJoin();
            }
            else if ( cSender.m_sId.equals("ID_SERVER_INFO") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                        
                }
                OnClickBtnServerInfo();
            }
            else if ( cSender.m_sId.equals("ID_BUTTON") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickOnServerOnList();
                
            }
            else if ( cSender.m_sId.equals("ID_SORT_LABEL_1") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnSort(1);
            }
            else if ( cSender.m_sId.equals("ID_SORT_LABEL_2") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnSort(2);
            }
            else if ( cSender.m_sId.equals("ID_SORT_LABEL_3") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnSort(3);
            }
            else if ( cSender.m_sId.equals("ID_SORT_LABEL_4") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnSort(4);
            }
            else if ( cSender.m_sId.equals("ID_SORT_LABEL_5") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnSort(5);
            }
            else if ( cSender.m_sId.equals("ID_BACK") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                OnClickBtnBack();
            }
            else if ( cSender.m_sId.equals("ID_PASSWORD_OK") )
            {
                OnPasswordEditOK();
            }
            else if ( cSender.m_sId.equals("ID_PASSWORD_CANCEL") )
            {
                OnPasswordEditCancel();
            }
        }
        else if ( nCommand == 1  )
        {
            // Command 1 on a list item joins only while the Join button is enabled, so the
            // RefreshButtons rules hold here too: an available server, no join running and no
            // password window.
            if ( cSender.m_sId.equals("ID_BUTTON") )
            {
                if (UserInterface.GetActiveEdit() != null)
                {
                        UserInterface.GetActiveEdit().SetCheck(false);
                }
                if ( m_btnJoin != null && !m_btnJoin.m_bDisabled )
                {
                    OnClickBtnJoin();
                }
            }
        }
        else if ( nCommand == 3 )
        {
        	if ( cSender == m_cEditPassword )
        	{
        		OnPasswordEditOK();
        	}
        }
        // This is a separate if, not else-if, but nCommand cannot be both 3 and 4, so at most one
        // password action runs.
        if ( nCommand == 4 )
        {
        	if ( cSender == m_cEditPassword )
        	{
        		OnPasswordEditCancel();
        	}
        }
    }

    
    void OnPasswordEditOK()
    {
    	if (UserInterface.GetActiveEdit() != null)
    	{
    		UserInterface.GetActiveEdit().SetCheck(false);
    	}
    	if(bLog) GameObject.CrashLogInfo("[TypedPassword]\n");
		// SetPassword stores the password and runs JoinServerVerify before the window is hidden.
		// HideEnterPassword then recomputes the buttons.
		SetPassword( ((UIEdit)m_cEditPassword).m_sText );
		HideEnterPassword();
    }
    
    void OnPasswordEditCancel()
    {
    	if (UserInterface.GetActiveEdit() != null)
    	{
    		UserInterface.GetActiveEdit().SetCheck(false);
    	}
    	// Cancelling the password aborts the whole join, not just the dialog.
    	HideEnterPassword();
    	CancelJoinServer();
    }
    void OnUINotify( UIWindow cSender, int nEvent )
    {
        super.OnUINotify(cSender, nEvent);
        if ( nEvent == 3 )
        {
            RefreshButtons();
        }
    }
    
    void OnClickBtnUpdate()
    {
        // Any join or info request in progress is cancelled before the scanner rescans.
        CancelJoinServer();
        CancelRequestServerFullInfo();
        m_cServersScanner.UpdateServers();
    }
    
    
    void OnClickOnServerOnList()
    {
        RefreshButtons();
    }
    
    void SetSelectedServer()
    {
        // With a valid selection, the selected server is recorded both for this join and
        // statically for later reselection. With none, only the static memory is cleared and
        // m_cSelectedServerInfo keeps its previous value.
        if ( m_cServersListBox.GetVirtualSelection() != -1 )
        {
            m_bFreezServerButtons = true;   
            m_cSelectedServerInfo = (NetServerInfo) m_cServersListBox.GetDataFromSelected();
            
            sm_sLastSelectedServerAdress = m_cSelectedServerInfo.m_sServerAddr;
            sm_nLastSelectedServerPort = m_cSelectedServerInfo.m_nPort;
            
            // Clears m_bFreezServerButtons after 1.0 time units.
            CallMethodIn("UnfreezServerButons", 1.0f);
        }
        else
        {
            sm_sLastSelectedServerAdress = null;
            sm_nLastSelectedServerPort = -1;
        	RefreshButtons();
        }
    }

    
    
    void OnClickBtnJoin()
    {
        CancelJoinServer();
        CancelRequestServerFullInfo();
        SetSelectedServer();
        if ( m_cSelectedServerInfo != null )
        {
        	// The stored password is cleared, so JoinServerCheckPassword asks for one on a manual
        	// join instead of reusing a password from an earlier server.
        	sm_sPassword = null;
            TryToJoinServer();
        }
    }
    
    void OnClickBtnServerInfo()
    {
        CancelJoinServer();
        CancelRequestServerFullInfo();
        SetSelectedServer();
        // Uses whatever m_cSelectedServerInfo holds after SetSelectedServer.
        RequestServerFullInfo();
    }
    
    void OnClickBtnSort(int nMode)
    {
    	// nMode is 1 to 5, taken from the sort label that was clicked. The sorting is done by the
    	// scanner.
    	m_cServersScanner.Sort(nMode);
    }
    
    void OnClickBtnBack()
    {
        ((RallyMainMenuModule)GetModule()).ShowUI( 32 );
    }   
    
    void OnKeyEscape()
    {
    	OnClickBtnBack();
    }
    
    //-------------------------------------------------------------------------------------------------------
	// ---::: Do³¹czanie do serwra ::: ---
    //-------------------------------------------------------------------------------------------------------
    
    boolean m_bJoiningServer = false;
    
    void TryToJoinServer()
    {
    	TryStopMusic();
        
        // This is a reference comparison, true only for an auto-join started from Show. Clearing
        // the static target stops the next Show from auto-joining again.
        if ( m_cSelectedServerInfo == sm_cServerToAutoJoin )
        {
        	// zmieñ tryb z autorejojn na zwyk³y joinnig
        	GameObject.CrashLogInfo("AutoJoinMode off\n");
        	sm_cServerToAutoJoin = null;
        }
    	
        // Setting the flag before RefreshButtons disables Join and Info while the scanner is
        // contacted.
        m_bJoiningServer = true;
        RefreshButtons();   
        ProgressDialog(_FINDING_SERVER_DLG_ID, Text.Get("&MenuProgressDlg_ContactingServer&"), 2.5f);
        RallyGame.s_cMenuModule.RemoveCar();
        RallyGame.s_cMenuModule.RemoveBossCar();
        m_cServersScanner.TryToJoinServer(m_cSelectedServerInfo);   
    }

    
    
    void StopJoinServer()
    {
    	GameObject.CrashLogInfo("StopJoinServer()\n");
    	m_bServerVerified = false;
        // m_bServerVerified is reset even when no join is running. The progress dialog is hidden
        // only if it belongs to a join stage, so an open info dialog stays.
        if ( m_bJoiningServer )
        {
        	if ( m_bProgressDlgVisible &&
	            (
	              ( m_cProgressDlg.m_nID == _CONTACTING_SERVER_DLG_ID ) ||
	            	( m_cProgressDlg.m_nID == _FINDING_SERVER_DLG_ID )
	            )
	        )
        	{
                HideProgressDialog();
            }
            
            // The flag is cleared before the scanner is stopped, so join callbacks that arrive
            // later fall through their m_bJoiningServer checks.
            m_bJoiningServer = false;
            m_cServersScanner.StopJoinServer();
            RefreshButtons();
        }
    }
    
    
    void CancelJoinServer()
    {
    	GameObject.CrashLogInfo("CancelJoinServer()\n");
    	StopJoinServer();
    }
    

    /**
     * Gates ReceivedServerFullInfo and ServerFullInfoDanied, so a reply that arrives after a
     * cancel is ignored.
     */
    boolean m_bWaitingForServerInfo = false;    
    
    
    void RequestServerFullInfo()
    {
    	RequestServerFullInfo(true);
    }
    
	void ReRequestServerFullInfo()
	{
    	RequestServerFullInfo(false);
	}    
    
    /**
     * bInit true opens the waiting dialog and disables buttons. false, used on retries from
     * OnCheckFromProgressDlg, only sends the request again, because the dialog is already open.
     */
    void RequestServerFullInfo( boolean bInit )
    {
        m_bWaitingForServerInfo = true;
        if ( bInit )
        {
             RefreshButtons();
             ProgressDialog(_WAITING_FOR_SERVER_INFO_DLG_ID, Text.Get("&MenuProgressDlg_WaitingForServerInfo&"), 5);
        }
        m_cServersScanner.RequestServerFullInfo( m_cSelectedServerInfo, this );
    }
    
    
    public void ReceivedServerFullInfo( NetServerFullInfo cServerFullInfo )
    {
    	// The info screen opens only if the request is still wanted. The cancel afterwards always
    	// runs, closing the dialog and unregistering this menu from the scanner.
    	if ( m_bWaitingForServerInfo )
        {
            ((RallyMainMenuModule)GetModule()).ShowUI( 28 , cServerFullInfo );
        }
    	CancelRequestServerFullInfo();
    }
    
    
    public void ServerFullInfoDanied( int nServerVersion, int nReason )
    {
        // On a version mismatch the request is dropped and a message dialog with id -1 shows the
        // version text built from nServerVersion.
        if ( m_bWaitingForServerInfo )
        {
        	// jednak nie warto³o poczekaæ...
        	CancelRequestServerFullInfo();
        	YesNoDialog(-1,Text.Get("&NetMsg_IncompatibleVersion&"),NetGameVersion.GetWrongGameVersionInfo(nServerVersion), null, null, null, false, "ID_OK");
        }
    }
    
    
    void CancelRequestServerFullInfo()
    {
        if ( m_bWaitingForServerInfo )
        {
	        // Only the server-info dialog is closed here, so a join-stage dialog is left alone.
	        if ( m_bProgressDlgVisible &&
	            (
	            	( m_cProgressDlg.m_nID == _WAITING_FOR_SERVER_INFO_DLG_ID )
	            )
	        )
        	{
        		HideProgressDialog();
        	}
            
            m_bWaitingForServerInfo = false;
            m_cServersScanner.CancelRequestServerFullInfo( this );
            RefreshButtons();
        }
    }
    
    public void EnableServersFiltersButtons(boolean bEnable) 
    {
        
    }

    public void SetServersFiltersOn(boolean bOn)
    {
       
    }

    void RefreshButtons()
    {
        // bAnyEnabled is true only when the selected item carries server data that reports itself
        // available.
        boolean bAnyEnabled = false;
        
        if ( m_cServersListBox.GetVirtualSelection() != -1 )
        {
            NetServerInfo cServerInfo = (NetServerInfo)m_cServersListBox.GetDataFromSelected();
            if ( cServerInfo != null )
            {
                bAnyEnabled = cServerInfo.IsServerAvailable();       
            }
        }
        
        // For example, an available server is selected while a join runs: Join and Info are
        // disabled, but Update and Back stay enabled, since only the password window disables
        // those two.
        m_btnJoin.SetDisabled( !bAnyEnabled || m_bJoiningServer || m_cPasswordWnd.IsActuallyVisible() );
        m_btnServerInfo.SetDisabled( !bAnyEnabled || m_bJoiningServer || m_cPasswordWnd.IsActuallyVisible() );
        m_btnUpdateList.SetDisabled( m_cPasswordWnd.IsActuallyVisible() );      
        ((UIButton)GetElem("ID_BACK")).SetDisabled(m_cPasswordWnd.IsActuallyVisible());     
    }
    
    public void ClearServersList()
    {
    	m_cServersListBox.ClearList();
        RefreshButtons();
    }
     
    public void AddServerToList( NetServerInfo cServerInfo )
    {
        // The id returned by AddItem is stored on the server object. CheckIsSelectionNeeded and
        // RefreshServerOnList later use it to address the item.
        cServerInfo.nItemID = m_cServersListBox.AddItem("", cServerInfo);
        CheckIsSelectionNeeded( cServerInfo );
    	RefreshButtons();
    }
    
    public void RemoveServerFromList( NetServerInfo cServerInfo )
    {
    	// Only the button state is recomputed here.
    	RefreshButtons();
    }
    
    public void RefreshServerOnList( NetServerInfo cServerInfo, int nItemId )
    {
        // The item is updated by its virtual id, and the visible buttons are then redrawn from the
        // list data.
        m_cServersListBox.UpdateServerOnVirtualID(cServerInfo, nItemId);
        m_cServersListBox.UpdateButtonsOnList();
    	RefreshButtons();
    }
    
    
    public void SetScannerState( int nState, String sText )
    {
    	RefreshButtons();
    }
    

    void CheckIsSelectionNeeded(NetServerInfo cServerInfo)
    {
        // Auto-reselect happens only when a server is remembered, nothing is selected yet and
        // address and port both match. For example, with X on port P remembered, the rescanned X:P
        // becomes selected, and later arrivals cannot override it because the selection is no
        // longer -1.
        if (     sm_sLastSelectedServerAdress != null
              && m_cServersListBox.GetSelection() == -1 
              && cServerInfo.AddressEquals( sm_sLastSelectedServerAdress, sm_nLastSelectedServerPort ) )
            {
            m_cServersListBox.SetSelectionFromVirtual( cServerInfo.nItemID );
            m_cSelectedServerInfo = cServerInfo;
            RefreshButtons();
        }
    }
    
    void OnCancelFromProgressDlg( int nId )
    {
        super.OnCancelFromProgressDlg(nId);
        // A cancel on either join dialog aborts the join, and a cancel on the info dialog aborts
        // the info request. The curtain is hidden in every case.
        switch ( nId )
        {
            case _FINDING_SERVER_DLG_ID:
            case _CONTACTING_SERVER_DLG_ID:
                CancelJoinServer();
                break;
            case _WAITING_FOR_SERVER_INFO_DLG_ID:
                CancelRequestServerFullInfo();
                break;
        }
        m_cCurtain.SetVisible(false);
    }
    
    void OnCheckFromProgressDlg( int nId )
    {
        // Each progress-dialog check sends the request for its stage again. For the contacting
        // dialog, JoinServerRequestJoinData sends nothing unless the server has been verified.
        switch( nId )
        {
            case _FINDING_SERVER_DLG_ID:
            	m_cServersScanner.TryToJoinServer(m_cSelectedServerInfo);
                break;
            case _CONTACTING_SERVER_DLG_ID:
            	JoinServerRequestJoinData();
            	break;
            case _WAITING_FOR_SERVER_INFO_DLG_ID:
    			ReRequestServerFullInfo();
            	break;
        }
    }
    
    void OnTimeOutFromProgressDlg( int nId )
    {
        super.OnTimeOutFromProgressDlg(nId);
        switch ( nId )
        {
            // A timeout aborts the matching request and shows an error dialog with id -1, whose
            // answer hides the curtain through OnYesOrNoFromDlg.
            case _FINDING_SERVER_DLG_ID:
            case _CONTACTING_SERVER_DLG_ID:
                CancelJoinServer();
            	YesNoDialog(-1,"&MenuDlgNetErrorTitle&","&MenuDlgServerTimedOut&", null, null, null, false, "ID_OK");
                break;
            case _WAITING_FOR_SERVER_INFO_DLG_ID:
                CancelRequestServerFullInfo();
            	YesNoDialog(-1,"&MenuDlgNetErrorTitle&","&MenuDlgServerTimedOut&", null, null, null, false, "ID_OK");
                break;
        }
    }
    
    void OnYesFromDlg( int nId )
    {
    	super.OnYesFromDlg(nId);
    	OnYesOrNoFromDlg(nId);
    }
    
    
    void OnNoFromDlg( int nId )
    {
    	super.OnNoFromDlg(nId); 
    	OnYesOrNoFromDlg(nId);
    }
    
    void OnYesOrNoFromDlg( int nId )
    {
    	// Every message dialog in this file uses id -1, so either answer only hides the curtain.
    	switch ( nId )
        {
            case -1:
                m_cCurtain.SetVisible(false);
                break;
        }
    }

	/**
	 * Created in ApproveJoinServer, filled by SetPassword and ReceivedJoinData, and handed to
	 * ServerJoiner.Init in JoinServerFinish.
	 */
	NetServerJoinData m_cServerJoinData = null;
	NetServerInfo m_cJoiningServer = null;
	
	public void ApproveJoinServer( NetServerInfo cServerInfo  )
	{
		// An approval that arrives after the join was stopped is ignored.
		if ( m_bJoiningServer )
        {
			HideProgressDialog();
	    	m_cJoiningServer = cServerInfo;
	    	// Each approval creates fresh join data, so values from an earlier attempt are not
	    	// carried over.
	    	m_cServerJoinData = new NetServerJoinData(cServerInfo);
	        JoinServerAuthorize();
		}
	}

    void JoinServerAuthorize() 
    { 
        GameObject.CrashLogError("JoinServerAuthorize() not implemented in "+this+"\n"); 
    }

    public void YouAreNotAuthorized() 
    { 
        GameObject.CrashLogError("YouAreNotAuthorized() not implemented in "+this+"\n"); 
    }
    
    public void CantJoinServerGameOver()
    {
        // The join is cancelled before the message is shown, which also closes any join-stage
        // progress dialog.
        CancelJoinServer();
        YesNoDialog(-1, Text.Get("&NetMsg_YouCantJoinGame&"), Text.Get("&NetMsg_GameOver&"), null, null, null, false, "ID_OK");
    }
    
    void JoinServerCheckPassword()
	{
		if(bLog) GameObject.CrashLogInfo("[JoinServerCheckPassword]\n");
		// A password-protected server reuses sm_sPassword when it is set, which is the case for
		// rejoins started with a stored password. Otherwise the progress dialog is hidden and the
		// password window is shown. An open server goes straight to verification.
		if( m_cJoiningServer.IsPassword() )
	       	{
			if(bLog) GameObject.CrashLogInfo("[JoinServerCheckPassword] password required\n");
			if(sm_sPassword != null)
       		{
				if(bLog) GameObject.CrashLogInfo("[JoinServerCheckPassword] applying previous password\n");
				SetPassword(sm_sPassword);
       		}
			else
			{
				HideProgressDialog();
				if(bLog) GameObject.CrashLogInfo("[JoinServerCheckPassword] show password dialog\n");
				ShowEnterPassword();
			}
       	}
		else
		{
			if(bLog) GameObject.CrashLogInfo("[JoinServerCheckPassword] password not required\n");
			JoinServerVerify();		
		}
	}
	
	 void SetPassword(String sPassword)
	{
		 // The password is kept statically so RejoinServer can pass it on. It is also written into
		 // the join data before verification continues.
		 sm_sPassword = sPassword;
		 m_cServerJoinData.SetPassword(sPassword);
		 JoinServerVerify();
	}
	 
	void JoinServerVerify()
	{
		if(bLog) GameObject.CrashLogInfo("[JoinServerVerify]\n");
		// Opens the contacting dialog with 10 as its third argument, where the first dialog used
		// 2.5.
		ProgressDialog(_CONTACTING_SERVER_DLG_ID, Text.Get("&MenuProgressDlg_ContactingServer&"), 10);
		if(m_cJoiningServer == null)
		{
			if(bLog) GameObject.CrashLogInfo("... canceled\n");
			CancelJoinServer();
			return;
		}
		
		// A non-null result means the scanner rejected the server. Its title and reason are shown
		// after the join is cancelled.
		VerifyServerInfo cInfo = m_cServersScanner.VerifyServer(m_cJoiningServer, m_cServerJoinData);
		if(cInfo != null)
		{
			CancelJoinServer();
			YesNoDialog(-1, cInfo.m_sTitle, cInfo.m_sReason, null, null, null, false, "ID_OK");
			return;
		}
		
		// The flag must be set before JoinServerRequestJoinData, which sends nothing without it.
		m_bServerVerified = true;
        JoinServerRequestJoinData();
	}
	
	/**
	 * Set only by a successful JoinServerVerify and cleared by StopJoinServer, so a retry from the
	 * contacting dialog requests join data only for a verified join that is still running.
	 */
	boolean	m_bServerVerified = false;

    void JoinServerRequestJoinData()
	{
		if(bLog) GameObject.CrashLogInfo("[JoinServerRequestJoinData]\n");
		if(m_bServerVerified)
			m_cServersScanner.RequestJoinData(m_cJoiningServer);
		else
		{
			if(bLog) GameObject.CrashLogInfo("[JoinServerRequestJoinData] skipped\n");
		}
	}
	
	public void ReceivedJoinData( int nQueryNum, int nCRC, RaceInfo cRaceInfoParams,NetServerSettings cServerSettings )
	{
		// Join data that arrives after a cancel is dropped.
		if ( m_bJoiningServer )
		{
			if(bLog)  GameObject.CrashLogInfo("[ReceivedJoinData]\n");
			HideProgressDialog();
	        m_cServerJoinData.SetWishListResults( nQueryNum , nCRC );
		 	m_cServerJoinData.SetRaceInfoParams( cRaceInfoParams );
		 	m_cServerJoinData.SetServerSettings( cServerSettings );
	    	JoinServerFinish();
		}
	}
	
	void JoinServerFinish()
	{
		if(bLog)  GameObject.CrashLogInfo("[JoinServerFinish]\n");
		// StopJoinServer runs before the handoff, so the scanner's join is stopped, the flags are
		// reset and the join-stage dialog is closed first.
		StopJoinServer();
		HideProgressDialog();
		
        ServerJoiner.Init( m_cServerJoinData );
        ((RallyMainMenuModule)GetModule()).ShowUI( 42 );

	}


	
    //-------------------------------------------------------------------------------------------------------
	// ---::: Edit Password ::: ---
    //-------------------------------------------------------------------------------------------------------
    
    public void ShowEnterPassword()
	{		
		// Mouse capture keeps input on the password window. The edit is cleared, focused and
		// checked, and RefreshButtons then disables the menu buttons while the window is visible.
		m_cPasswordWnd.Show();
		m_cPasswordWnd.CaptureMouse();
		m_cEditPassword.ClearTexts();
		m_cEditPassword.SetFocus(true);
		m_cEditPassword.SetCheck(true);
		RefreshButtons();
	}
    
    public void HideEnterPassword()
	{
		// Mouse capture is released after hiding, and the button refresh re-enables what the
		// password window had disabled.
		m_cPasswordWnd.Hide();
		m_cPasswordWnd.ClearCaptureMouse();
		RefreshButtons();
	}




    //-------------------------------------------------------------------------------------------------------
    //---::: AUTO JOIN ::: ---
    //-------------------------------------------------------------------------------------------------------


    public static void ForceNextMap()
    {
        // The race deletion and rejoin are deferred by method name to the end of the frame, after
        // the menu module has been activated if needed.
        if ( !RallyGame.s_cMenuModule.m_bActive ) // this will activate the MainMenu
            RallyGame.s_cMenuModule.Activate();
        RallyGame.s_cMenuModule.CallOnFrameEnd("NetDeleteCurrentRaceAndRejoinServer");    
    }
    
    public static void RejoinServer()
    {        
        // Rejoins the server recorded in ServerJoiner with the stored password.
        NetServerInfo cServerToRejoin = ServerJoiner.cServerInfo;
        AutoJoinServer( cServerToRejoin, sm_sPassword );
    }
    
    public static void RejoinServer( NetServerInfo cServerToRejoin )
    {        
        AutoJoinServer( cServerToRejoin, sm_sPassword );
    }    

	static void AutoJoinServer( String sServerAddressWithPort , String sPassword )
	{
		// A null address is ignored. A negative port from the parser falls back to the default
		// game port, and the internet flag is derived from the address.
		if ( sServerAddressWithPort != null )
		{
			String sAddress   = NetTools.GetAddressFromFullAddress( sServerAddressWithPort );
			int    nPort      = NetTools.GetPortFromFullAddress( sServerAddressWithPort );
			if ( nPort < 0 )
			{
				nPort = NetServerInfo._DEFAULT_GAME_PORT;
			}
			NetServerInfo cServerToJoin = new NetServerInfo();
			cServerToJoin.m_sServerAddr = sAddress;
			cServerToJoin.m_nPort = nPort;
			cServerToJoin.m_bInternet = NetTools.IsInternetAddress( sAddress );
			AutoJoinServer(cServerToJoin , sPassword);
		}
	}

    /**
     * Static, so the target outlives the menu. Show reads it, and TryToJoinServer clears it once
     * the join starts.
     */
    static NetServerInfo sm_cServerToAutoJoin = null;
	static String sm_sPassword = null;
    
    static void AutoJoinServer( NetServerInfo cServerToJoin , String sPassword )
    {
    	GameObject.CrashLogInfo("AutoJoinServer "+cServerToJoin.m_sServerAddr+":"+cServerToJoin.m_nPort+" internet:"+cServerToJoin.IsInternet() +"\n");
    	// Target and password are stored first, because the deferred
    	// "NetDeleteCurrentRaceAndShowJoin" runs later and the join itself starts from Show.
    	sm_cServerToAutoJoin = cServerToJoin;
		sm_sPassword = sPassword;
    	if ( !RallyGame.s_cMenuModule.m_bActive ) // this will activate the MainMenu
            RallyGame.s_cMenuModule.Activate();
    	RallyGame.s_cMenuModule.CallOnFrameEnd("NetDeleteCurrentRaceAndShowJoin");    	
    }
}
