/**
 * Pause UI.
 */
public class MenuPause extends RallyUserInterface
{

    /**
     * Set by SetContinueButton; while it is true, OnContinue does nothing, so Continue cannot
     * resume a finished race.
     */
    boolean m_bRaceFinished = false;
    /**
     * Command id for the instruction button, apart from the ids 116 and 123 to 125 that
     * TranslateIdToInt gives the other buttons.
     */
    final int MENU_INSTRUCTION = 3000;

    MenuPause()
    {
        m_sFile = "data\\menu\\scr\\Pause.scr";
    }

    public void OnInit()
    {
        super.OnInit();

        m_bShowBackground = false;

        // ID_EDIT is optional in the script; only when it exists are the forbidden characters set
        // and the ID_ENTER_NAME window looked up, otherwise both fields keep their null values.
        m_cEdit = (UIEdit) GetElem("ID_EDIT");
        if (m_cEdit != null)
        {
            m_cEdit.m_sForbiddenChars = _FORBIDEN_CHARS;
            m_cEditWnd = GetElem("ID_ENTER_NAME");
        }
    }
    
    /**
     * Escape resumes the race only when the menu module exists and the matching menu UI (47 for a
     * net track module, 8 otherwise) is present with no yes/no dialog showing; the base Escape
     * handler runs in every case.
     */
    void OnKeyEscape()
    {
    	if( RallyGame.s_cMenuModule != null )
    	{
        	RallyUserInterface cUI = null;
        	TrackModule cModule = RallyGame.GetCurrentTrackModule(); 
        	if( cModule.IsNetModule() == true )
        	{
        		cUI = RallyGame.s_cMenuModule.GetUI( 47 );
        	}else
        	{
        		cUI = RallyGame.s_cMenuModule.GetUI( 8 );        		        	
        	}
        	if( cUI != null && cUI.m_bYesNoDlgVisible == false )
        	{
        		cModule.BackFromMenuPause();
        	}
    	}
    	super.OnKeyEscape();    		
    }

    public void Show()
    {
        if (GetElem("ID_RESTART") != null)
        {
        	boolean bDisable = true;
            // Restart starts disabled and is enabled only in arcade mode, in a test drive, or when
            // the realism settings allow restarting in a career.
            if( 
            		RallyGame.IsArcadeMode()
            		|| RallyGame.GetGameLogic().IsCurrentRaceATestDrive()
            		|| RallyGame.s_RealismSettings.IsRestartInCareerEnabled()
            )
            {
            	bDisable = false;
            }
            ((UIMenuButton) GetElem("ID_RESTART")).SetDisabled(bDisable);
        }
        // Quit is re-enabled on each show, because the dead-driver branch below can disable it.
        if (GetElem("ID_QUIT") != null)
            ((UIMenuButton) GetElem("ID_QUIT")).SetDisabled(false);

        // A dead human driver overrides the restart rule above: Quit and Restart are both enabled
        // only if restart after death is allowed or the game is in arcade mode. For example, a
        // dead driver in a career with restart after death off leaves both disabled.
        if (RallyGame.s_cCurrentRace.GetHumanDriver() != null && RallyGame.s_cCurrentRace.GetHumanDriver().m_bDead)
        {
        	boolean bIsRestartAfterDeathEnabled = RallyGame.s_RealismSettings.IsRestartAfterDeathEnabled() || RallyGame.IsArcadeMode();

            if (GetElem("ID_QUIT") != null)
                ((UIMenuButton) GetElem("ID_QUIT")).SetDisabled(!bIsRestartAfterDeathEnabled);

            if (GetElem("ID_RESTART") != null)
                ((UIMenuButton) GetElem("ID_RESTART")).SetDisabled(!bIsRestartAfterDeathEnabled);
        }

        ((UIStatic) GetElem("ID_MENU_TEXT")).SetText("&MenuPausePause&");

        // The instruction button is shown only for races that are not RaceNet, and is disabled
        // when the race tracer reports Is(6).
        if (RallyGame.s_cCurrentRace != null && !(RallyGame.s_cCurrentRace instanceof RaceNet))
        {
            // pop-up instruction button
            ((UIStatic) GetElem("ID_INSTRUCTION")).SetVisible(true);
            if (RallyGame.s_cCurrentRace.GetRaceTracer().Is(6))
                ((UIButton) GetElem("ID_INSTRUCTION")).SetDisabled(true);
        }

        super.Show();

        // The flag is true only for the duration of TryPlayMusic and is cleared right after it.
        RallyMainMenuModule.m_bRunPause = true;
        TryPlayMusic();
        RallyMainMenuModule.m_bRunPause = false;

        HumanCarController.ClearAllUnwantedInputsInAllTargets();

        // The VW demo disables these two buttons after super.Show(), so they stay disabled
        // whatever the base show set.
        if (RallyGame.m_bDemoVW)
        {
            ((UIButton) GetElem("ID_INSTRUCTION")).SetDisabled(true);
            ((UIButton) GetElem("ID_OPTIONS")).SetDisabled(true);
        }
    }

    /**
     * The base handler sees every command first. Command 0 is a click dispatched by button id, 3
     * is Enter in the name field, and 1, 5 and 6 are only logged; 5 and 6 cast the sender to
     * UIMenuButton.
     */
    void OnUICommand(UIWindow cSender, int nCommand)
    {
        super.OnUICommand(cSender, nCommand);

        if (nCommand == 1)
            GameObject.LogLine("-i-- Double Click -----" + cSender.m_sId);

        if (nCommand == 0)
        {
            // An unknown id maps to -1, which matches no case, so that click is only logged.
            int nID = TranslateIdToInt(cSender.m_sId);

            switch (nID)
            {
                case 124:
                    OnContinue();
                    break;

                case 116:
                    OnOptions();
                    break;

                case 123:
                    OnQuitToMenuButton();
                    break;

                case 125:                    
                    OnRestartButton();
                    break;

                case MENU_INSTRUCTION:
                    OnInstruction();
                    break;
            }

            GameObject.LogLine("-i-- " + " Click -----" + cSender.m_sId);
        }

        if (nCommand == 5)
        {
            GameObject.LogLine("-i-- " + " Sel -----" + cSender.m_sId + " z menu " + ((UIMenuButton) cSender).GetMenu().m_sId);
        }

        if (nCommand == 6)
        {
            GameObject.LogLine("-i-- " + " Sel_dbClick -----" + cSender.m_sId + " z menu " + ((UIMenuButton) cSender).GetMenu().m_sId);
        }

        if (nCommand == 3)
        {
            OnEditEnter();
        }
    }

    int TranslateIdToInt(String sId)
    {
        int nID = -1;
        if (sId.equals("ID_QUIT"))
            nID = 123;
        else if (sId.equals("ID_CONTINUE"))
            nID = 124;
        else if (sId.equals("ID_RESTART"))
            nID = 125;

        else if (sId.equals("ID_OPTIONS"))
            nID = 116;

        else if (sId.equals("ID_INSTRUCTION"))
            nID = MENU_INSTRUCTION;

        return nID;
    }

    /**
     * m_bPreRace is cleared before showing UI 58, so the instruction screen opens in its
     * not-pre-race state.
     */
    void OnInstruction()
    {
        MenuInstruction.m_bPreRace = false;
        ((RallyMainMenuModule) GetModule()).ShowUI(58);
    }

    /**
     * Quit to menu
     */
    void OnQuitToMenu()
    {
        // Music is stopped before the race is recorded as abandoned.
        RallyGame.s_cMenuModule.StopPlayingMusic();
        RallyGame.RaceFinishedAbandoned();
    }

    /**
     * Quit to menu confirmation box
     */
    void OnQuitToMenuButton()
    {
        // Id 7 is the id that OnYesFromDlg and OnNoFromDlg match to handle the answer.
        YesNoDialog(7,
        			"&&MenuPauseRetireDlgTitle&&",
                    "&&MenuPauseRetireDlgTxt&&",
                    null, null, null,
                    true,
                    "ID_NO");
    }

    /**
     * Restart race confirmation dialog
     */
    void OnRestartButton()
    {
        // Id 4 is the id that OnYesFromDlg and OnNoFromDlg match to handle the answer.
        YesNoDialog(4,
        			"&&MenuPauseRetireDlgRestartTitle&&",
                    "&&MenuPauseRetireDlgRestartTxt&&",
                    null, null, null,
                    true,
                    "ID_NO");
    }

    /**
     * Restart current race
     */
    void OnRestart()
    {
        RallyGame.s_cCurrentRace.GetRaceTracer().Is( 3 );
        RallyGame.s_cMenuModule.StopPlayingMusic();

        // The restart itself is deferred: the fade-out calls RestartAfterFadeOut by name when it
        // ends.
        RallyMainMenuModule.m_nMusicPlaying = 0;
        GetFadeOutWnd().StartFadeOut(this, "RestartAfterFadeOut", true);
    }
    /**
     * Callback named in OnRestart; it restarts the current track module, then fades the screen
     * back in.
     */
    void RestartAfterFadeOut()
    {           
        RallyGame.GetCurrentTrackModule().Restart();
        GetFadeOutWnd().StartFadeIn( null, null );        
    }

    void OnOptions()
    {
        // The argument 8 matches the id OnKeyEscape uses for the non-net menu UI.
        RallyGame.s_cMenuModule.ShowUI(2, new Integer(8));
    }

    void OnContinue()
    {
        if (!m_bRaceFinished)
            RallyGame.GetCurrentTrackModule().BackFromMenuPause();
    }

    /**
     * Records the finished state that OnContinue checks and switches the header text between the
     * finished and pause messages.
     */
    void SetContinueButton(boolean bFinished)
    {
        m_bRaceFinished = bFinished;
        UIMenuButton cButton = (UIMenuButton) GetElem("ID_CONTINUE");
        if (bFinished)
            ((UIStatic) GetElem("ID_MENU_TEXT")).SetText(Text.Get("&&MenuPauseRaceFinished&&"));
        else
            ((UIStatic) GetElem("ID_MENU_TEXT")).SetText(Text.Get("&&MenuPausePause&&"));
    }

    void HideButtons()
    {
    }

    void ShowButtons()
    {
    }

    /**
     * For both dialogs, a Yes first restores the race's initial camera mode when the tracer
     * reports Is(2). Quit (7) is then run at frame end. For Restart (4), the arcade demo path
     * first asks for a name, and every other case schedules ShowButtons and restarts at once.
     */
    void OnYesFromDlg(int nID)
    {
        super.OnYesFromDlg(nID);
        switch (nID)
        {
            case 7:
                {
                    if (RallyGame.s_cCurrentRace.GetRaceTracer().Is( 2 ))            // restore initial camera mode
                        RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCamera().SetCamera(RallyGame.s_cCurrentRace.m_nInitialCameraMode, false);

                    ShowButtons();
                    // OnQuitToMenu is invoked by name at frame end, not directly inside the dialog
                    // callback.
                    CallOnFrameEnd("OnQuitToMenu");
                    break;
                }

            case 4:
                {
                    if (RallyGame.s_cCurrentRace.GetRaceTracer().Is( 2 ))            // restore initial camera mode
                        RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCamera().SetCamera(RallyGame.s_cCurrentRace.m_nInitialCameraMode, false);

                    if (RallyGame.IsArcadeMode() && RallyGame.s_bDemoCebit)
                    {
                        // Here the restart is delayed: ShowEditWnd, then OnEditEnter or OnEditEsc,
                        // then HideEditWnd, which calls OnRestart.
                        ShowEditWnd();
                    } else
                    {
                        CallMethodIn("ShowButtons", 0.001f);
                        OnRestart();
                    }
                    break;
                }
        }
    }

    /**
     * Answering No to either dialog only shows the buttons. The camera is then set to mode 6 when
     * the tracer reports Is(2), for any dialog id, whereas Yes restores the initial mode.
     */
    void OnNoFromDlg(int nID)
    {
        super.OnNoFromDlg(nID);
        switch (nID)
        {
            case 7:
                ShowButtons();
                break;
            case 4:
                ShowButtons();
                break;
        }

        if (RallyGame.s_cCurrentRace.GetRaceTracer().Is( 2 ))
            RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCamera().SetCamera(6, false);
    }

    UIEdit m_cEdit = null;
    /**
     * Characters the name edit field refuses; OnInit assigns them to ID_EDIT.
     */
    final static String _FORBIDEN_CHARS = "\\/:~!@#$%^&*_+|{}[]<>?,'\"`.";

    UIWindow m_cEditWnd = null;

    /**
     * Raises the name window above other elements and prefills it with the human driver's current
     * name, or empties it when there is no driver or driver info.
     */
    void ShowEditWnd()
    {
        m_cEditWnd.MoveTopWithChildren();
        m_cEditWnd.Show();
        RaceDriver cHumanDriver = RallyGame.s_cCurrentRace.GetHumanDriver();
        if (cHumanDriver != null && cHumanDriver.GetDriverInfo() != null)
            m_cEdit.SetText(cHumanDriver.GetDriverInfo().m_sName);
        else
            m_cEdit.ClearTexts();

        m_cEdit.SetCheck(true);
        m_cEdit.SetFocus(true);
    }

    void OnEditEnter()
    {
        GameObject.CrashLogInfo("Enter name : " + m_cEdit.GetText());
        RaceDriver cHumanDriver = RallyGame.s_cCurrentRace.GetHumanDriver();
        // The name is stored only when a driver with driver info exists; the window closes either
        // way.
        if (cHumanDriver != null && cHumanDriver.GetDriverInfo() != null)
            cHumanDriver.GetDriverInfo().m_sName = m_cEdit.GetText();
        HideEditWnd();
    }

    void OnEditEsc()
    {
        HideEditWnd();
    }

    /**
     * Both Enter and Escape end here, so the restart goes ahead whether or not a name was stored.
     */
    void HideEditWnd()
    {
        m_cEditWnd.Hide();
        ShowButtons();
        OnRestart();
    }
}
