/**
 * Pre-race menu screen that lists the race's drivers, sets the title and buttons, and then starts
 * the race, opens car setup or instructions, or abandons the race. Show drives the display. It
 * checks car-setup availability, plays music and runs the race's vis script (ShowPart1). It then
 * fills the driver list between OnPreShowRacingDrivers and OnPostShowRacingDrivers, which set and
 * clear the two ToShow fields that ShowRacingDrivers reads, and calls the base Show (ShowPart2).
 * Button presses reach OnUICommand and are mapped from element ID strings to the ID_ constants.
 * Most state is read from RallyGame's static current race, track module and player.
 */
public class MenuPreRace extends RallyUserInterface
{
    MenuPreRace()
    {
        m_sFile = "data\\menu\\scr\\PreRace.scr";
    }

    public void OnInit()
    {
        // Set before the base OnInit runs so the base sees the background disabled.
        m_bShowBackground = false;
        super.OnInit();

        m_cPlayers = (UIListBox) GetElem("ID_LIST_PLAYERS");

        // Without a current race the cup icon is left as loaded from the screen file.
        if (RallyGame.s_cCurrentRace == null)
            return;

        if (!(RallyGame.s_cCurrentRace instanceof RaceNet) && GameLogic.GetCurRaceInfo().m_sCupID != null)
            GetElem("ID_CUP_ICON").SetNormalTexture(Module.ms_TextureManager.FindTexture(GameLogic.GetCurRaceInfo().m_sCupID));
    }

    int TranslateIdToInt(String sId)
    {
        // Any ID string not listed returns -1, which matches no case in OnUICommand's switch, so
        // that press does nothing here.
        int nID = -1;

        if (sId.equals("ID_START"))
            return ID_START;
        else if (sId.equals("ID_EXIT"))
            return ID_EXIT;
        else if (sId.equals("ID_SETUP_CAR"))
            return ID_SETUP_CAR;
        else if (sId.equals("ID_BTN_INSTRUCTION"))
            return ID_BTN_INSTRUCTION;

        return nID;
    }

    void OnUICommand(UIWindow cSender, int nCommand)
    {
        super.OnUICommand(cSender, nCommand);

        // Only command code 0 is acted on; the base class still receives every command first.
        if (nCommand == 0)
        {
            int nID = TranslateIdToInt(cSender.m_sId);

            switch(nID)
            {
                case ID_START:
                    TryStopMusic();
                    OnStart();
                    break;

                case ID_EXIT:
                    // The string names a method of this class, so keep it in step with
                    // OnButtonExit if that is renamed.
                    CallOnFrameEnd("OnButtonExit");
                    break;

                case ID_SETUP_CAR:
                    TryStopMusic();
                    CallOnFrameEnd("OnSetupCar");
                    break;

                case ID_BTN_INSTRUCTION:
                    OnInstruction();
                    break;
            }
        }
    }

    void OnInstruction()
    {
        // The static flag is set before the instructions UI (58) is shown, so that screen can know
        // it was opened from the pre-race menu.
        MenuInstruction.m_bPreRace = true;
        ((RallyMainMenuModule) GetModule()).ShowUI(58);
    }

    void OnStart()
    {
        Start();
        // The human driver's sensor list is reset after the race has been started.
        RallyGame.s_cCurrentRace.GetHumanDriver().SensorsResetList();

        // When the race tracer reports kind 4, the car tracer is cast to BajaRaceCarTracer; any
        // other tracer class would throw ClassCastException here.
        if (RallyGame.s_cCurrentRace.GetRaceTracer().Is(4))
        {
            BajaRaceCarTracer cTracer = (BajaRaceCarTracer) RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCarTracer();
            if (cTracer.m_CurrOrientationPoint != null)
                cTracer.SetOrientationPointMeshPos(cTracer.m_CurrOrientationPoint.GetPositionVectorVolatile(), false);
        }
    }

    void Start()
    {
        StartAfterFadeOut();
    }

    void StartAfterFadeOut()
    {
        // The menu is hidden first, so even with no track module the screen is gone and only the
        // fade window is restarted.
        Hide();

        TrackModule cModule = RallyGame.GetCurrentTrackModule();

        if (cModule == null)
        {
            GetFadeOutWnd().StartFadeIn(null, null);
            return;
        }

        // The countdown is started only when the track module has a race, but BackFromMenuPreRace
        // is called either way.
        if (cModule.GetRace() != null)
            cModule.GetRace().StartCountingDown();

        cModule.BackFromMenuPreRace();
    }

    boolean AreCarTyresOK()
    {
        // Missing race data and test drives count as suitable, so this returns false only when the
        // race tracer rejects the fitted tyre type.
        if (RallyGame.s_cCurrentRace == null
            || RallyGame.s_cCurrentRace.GetRaceTracer() == null
            || RallyGame.GetGameLogic().IsCurrentRaceATestDrive()
            || RallyGame.s_cCurrentRace.GetHumanDriver() == null)
            return true;
        
        CarInRace car = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
        
        if (car == null)
            return true;
        
        String sTyres = car.m_CarInfo.m_sTyresID;

        if (sTyres == null)
            return true;

        ICarPart cTyres = RallyGame.GetGameLogic().FindPart(sTyres);

        // A part ID that resolves to something other than Tyres, or to nothing, is treated as
        // suitable.
        if (cTyres instanceof Tyres)
            return RallyGame.s_cCurrentRace.GetRaceTracer().AreTyresSuitableForTheRace(((Tyres) cTyres).m_nType);

        return true;
    }

    void OnSetupCar()
    {
        MenuCarSetup cMenu = (MenuCarSetup) RallyGame.s_cMenuModule.GetUI(23);
        RaceDriver cDriver = RallyGame.s_cCurrentRace.GetHumanDriver();

        cMenu.SetInRaceCarInfo(RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_CarInfo);
        // Car-setup UI 23 gets the in-race car info and the pre-race flag before it is shown, so
        // it opens on the race car.
        cMenu.ms_bPreRace = true;

        RallyGame.s_cMenuModule.ShowUI(23);
    }

    void OnButtonExit()
    {
        OnExit();
    }

    void OnExit()
    {
        TryStopMusic();

        // Music is stopped before the race is marked finished and abandoned.
        RallyGame.RaceFinishedAbandoned();
    }

    public void Show()
    {
        CheckCarSetupAvailability();

        ShowPart1();
        ShowPart2();

        UIMenuButton cStart = ((UIMenuButton) GetElem("ID_START"));
        if (cStart != null)
            cStart.SetFocus(true);

        // The setup button's state depends on whether the garage has an active car, and this
        // overwrites what CheckCarSetupAvailability set at the start of Show.
        if (RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar() == null)
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(true);
        else
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(false);

        if (!RallyGame.IsNetRace())
        {
            RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1);

            // Race kinds 1 and 3 relabel the time column with the score token instead of a time.
            if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1) || RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
                ((UIStatic) GetElem("ID_TIME")).SetText("&score&");

            ((UIStatic) GetElem("ID_BTN_INSTRUCTION")).SetVisible(true);

            // Race kind 6 keeps the instruction button visible but disabled.
            if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(6))
                ((UIButton) GetElem("ID_BTN_INSTRUCTION")).SetDisabled(true);
        }

        TrackDescritionErrorHandler();

        // For kind 6 outside net races, Show ends here, so no first-run instructions open and the
        // demo lock below is not applied.
        if (!RallyGame.IsNetRace() && RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(6))
            return;

        if (!RallyGame.IsNetRace())
        {
            // Each race kind has its own per-player flag, so instructions open automatically only
            // the first time that kind is shown. The flag is set before OnInstruction so the flag
            // is already stored when the instructions screen opens.
            if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1))
            {
                if (!RallyGame.ms_CurrentPlayer.m_bDriftRan)
                {
                    RallyGame.ms_CurrentPlayer.m_bDriftRan = true;
                    OnInstruction();
                }
            }
            else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(4))
            {
                if (!RallyGame.ms_CurrentPlayer.m_bBajaRan)
                {
                    RallyGame.ms_CurrentPlayer.m_bBajaRan = true;
                    OnInstruction();
                }
            }
            else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
            {
                if (!RallyGame.ms_CurrentPlayer.m_bLegalRan)
                {
                    RallyGame.ms_CurrentPlayer.m_bLegalRan = true;
                    OnInstruction();
                }
            }
            else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(2))
            {
                if (!RallyGame.ms_CurrentPlayer.m_bDragRaceRan)
                {
                    RallyGame.ms_CurrentPlayer.m_bDragRaceRan = true;
                    OnInstruction();
                }
            }
            else
            {
                if (!RallyGame.ms_CurrentPlayer.m_bNormalRaceRan)
                {
                    RallyGame.ms_CurrentPlayer.m_bNormalRaceRan = true;
                    OnInstruction();
                }
            }
        }

        // In the VW demo, setup and instructions are always disabled last, after every other
        // enable.
        if (RallyGame.m_bDemoVW)
        {
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(true);
            ((UIButton) GetElem("ID_BTN_INSTRUCTION")).SetDisabled(true);
        }
    }

    void TrackDescritionErrorHandler()
    {
        if (RallyGame.GetCurrentTrackModule() == null)
            return;

        Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
        IRaceTracer cTracer = cRace.GetRaceTracer();

        // Only NormalRaceTracer and FreestyleRaceTracer carry an error code, and 0 means no error,
        // so other tracers never raise the dialog.
        int nError = 0;

        if (cTracer instanceof NormalRaceTracer)
            nError = ((NormalRaceTracer) cTracer).m_nError;

        if (cTracer instanceof FreestyleRaceTracer)
            nError = ((FreestyleRaceTracer) cTracer).m_nError;

        if (nError != 0)
        {
            String sText = TrackDescription.GetErrorInfo(nError);
            // Dialog ID 2 is answered in OnYesFromDlg with ShowButtons.
            YesNoDialog(2, "track description error", sText, null, null, null, false, null);
        }
    }

    void CheckCarSetupAvailability()
    {
        // This acts only after initialisation and with the E3 demo flag set; otherwise the button
        // keeps its previous state.
        if (!m_bInited || !RallyGame.s_bE3Demo)
            return;

        if (!RallyGame.GetCurrentTrackModule().IsCarInMenuSameAsInRace())
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(true);
        else
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(false);
    }

    void SuperShow()
    {
        super.Show();
    }

    void ShowPart1()
    {
        RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();

        TryPlayMusic();
        ProcessVisScript(cRaceInfo.GetVisScriptPath());
    }

    void ShowPart2()
    {
        OnPreShowRacingDrivers();
        ShowRacingDrivers();
        OnPostShowRacingDrivers();

        // The base Show runs after the rows are filled, so the list is complete when the screen
        // appears.
        super.Show();
    }

    void UpdateTitleAndSubtitle()
    {
        super.UpdateTitleAndSubtitle();

        if (!RallyGame.GetGameLogic().IsCurrentRaceATestDrive())
        {
            RallyGame.s_RealismSettings.GetRealismName(RallyGame.ms_CurrentPlayer.m_nRealism);
            ((UIStatic) GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName());
            // With a cup, the subtitle is a token built from the cup ID plus the race name, e.g.
            // cup "C1" and race "Hill" give "&C1_NAME& - Hill".
            if (GameLogic.GetCurRaceInfo().m_sCupID != null)
                ((UIStatic) GetElem("ID_SUB_TITLE")).SetText("&" + GameLogic.GetCurRaceInfo().m_sCupID + "_NAME&" + " - " + GameLogic.GetCurRaceInfo().GetName());
            else
                ((UIStatic) GetElem("ID_SUB_TITLE")).SetText(GameLogic.GetCurRaceInfo().GetName());
        }
        else
        {
            ((UIStatic) GetElem("ID_TITLE")).SetText("&TestDriveTitle&");
            ((UIStatic) GetElem("ID_SUB_TITLE")).SetText("");
        }
    }

    /**
     * These hold values only between OnPreShowRacingDrivers and OnPostShowRacingDrivers;
     * ShowRacingDrivers needs them set, and outside that window they are null.
     */
    RaceInfo      m_cRaceInfoToShow = null;
    DriverInfo    m_cHumanDriverToShow = null;
    
    void OnPreShowRacingDrivers()
    {
        m_cRaceInfoToShow = GameLogic.GetCurRaceInfo();
        RaceDriver cHumanDriver = null;

        if (RallyGame.s_cCurrentRace != null)
            cHumanDriver = RallyGame.s_cCurrentRace.GetHumanDriver();

        // Stays null with no current race or human driver, and then no row is highlighted as
        // local.
        m_cHumanDriverToShow = (cHumanDriver != null) ? cHumanDriver.GetDriverInfo() : null;
    }

    void OnPostShowRacingDrivers()
    {
        m_cRaceInfoToShow = null;
        m_cHumanDriverToShow = null;
    }

    public void ShowRacingDrivers()
    {
        boolean bLocalDriver;

        DriverInfo cDriverInfo = null;
        RaceDriver cDriver = null;

        // skipping not AI and not HUman drivers
        for (int i = 0; i < m_cRaceInfoToShow.GetDriversCount();)
        {
            // The index advances only for kept drivers; removing a driver shifts the next one into
            // slot i, which is checked on the next pass. This filtering edits the race info object
            // itself, which is GameLogic's current race info in this class.
            if (m_cRaceInfoToShow.GetDriver(i).m_DriverType.nValue == 1 || m_cRaceInfoToShow.GetDriver(i).m_DriverType.nValue == 0)
                i++;
            else
                m_cRaceInfoToShow.RemoveDriver(m_cRaceInfoToShow.GetDriver(i));
        }

        // The list box is resized to the driver count by adding blank rows or trimming from the
        // end, so existing rows are reused.
        while (m_cPlayers.GetItemCount() < m_cRaceInfoToShow.GetDriversCount())
            m_cPlayers.AddItem("", null);

        while (m_cPlayers.GetItemCount() > m_cRaceInfoToShow.GetDriversCount())
            m_cPlayers.RemoveItem(m_cPlayers.GetItemCount() - 1);

        int nLocalPlayerIdx = -1;

        for (int j = 0; j < m_cRaceInfoToShow.GetDriversCount(); j++)
        {
            UIWindow cUIPlayerInfo = m_cPlayers.GetItem(j);

            String sDriver = "";
            String sCar = "";
            String sBestTime = "";
            String sRealism = "";
            bLocalDriver = false;

            if (j < m_cRaceInfoToShow.GetDriversCount())
            {
                cDriverInfo = m_cRaceInfoToShow.GetDriver(j);

                bLocalDriver = (cDriverInfo == m_cHumanDriverToShow);

                // Rows are numbered from 1, e.g. index 0 with name N gives "1.  N".
                sDriver = new StringBuffer().append(j + 1).append(".  ").append(cDriverInfo.m_sName).toString();

                if (cDriverInfo.m_CarInfo != null)
                    sCar = new StringBuffer("(").append(cDriverInfo.m_CarInfo.GetName()).append(")").toString();

                if (RallyGame.s_cCurrentRace != null)
                {
                    cDriver = RallyGame.s_cCurrentRace.GetDriver(cDriverInfo);

                    if (cDriver != null)
                    {
                        // Race kinds 1 and 3 get a blank time; all others show the driver's result
                        // time formatted with DNF handling and prefixed by a space.
                        if (!RallyGame.s_cCurrentRace.GetRaceTracer().Is(1) && !RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))
                            sBestTime = new StringBuffer(" ").append(RaceTimer.TimeToStringWithDNF(cDriver.GetResultTime())).toString();
                        else
                            sBestTime = " ";
                    }
                }

                // The index of the human driver's row is kept so the list can be scrolled to it
                // after all rows are filled.
                if (bLocalDriver)
                    nLocalPlayerIdx = j;
            }

            // Every row is written, and the local flag selects the font colour that marks the
            // human driver.
            SetPlayerInfo(cUIPlayerInfo, GetFontColor(bLocalDriver), sDriver, sCar, sBestTime, sRealism);
        }

        if (nLocalPlayerIdx != -1)
            m_cPlayers.EnsureVisible(nLocalPlayerIdx);
    }

    void SetPlayerInfo(UIWindow cParent, Vector vColor, String sDriver, String sCar, String sBestTime, String sRealism)
    {
        if (cParent == null)
            return;

        // The row is made active while its children are updated, and its previous active state is
        // restored at the end.
        boolean bActive = cParent.m_bActive;

        cParent.SetActive(true);

        UIStatic cUIDriver = (UIStatic) cParent.GetElem("ID_DRIVER");
        UIStatic cUICar = (UIStatic) cParent.GetElem("ID_CAR");
        // ID_TIME may be missing from a row and is checked before use; the other three elements
        // are used unchecked and must exist.
        UIStatic cUIBestTime = (UIStatic) cParent.GetElem("ID_TIME");
        UIStatic cUIRealism = (UIStatic) cParent.GetElem("ID_REALISM");

        cUIDriver.SetTextColorV(vColor);
        cUICar.SetTextColorV(vColor);
        if (cUIBestTime != null)
            cUIBestTime.SetTextColorV(vColor);

        cUIDriver.SetText(sDriver);
        cUICar.SetText(sCar);

        if (cUIBestTime != null)
        {
            // Times are shown only in arcade mode; otherwise the column is cleared.
            if (RallyGame.IsArcadeMode())
                cUIBestTime.SetText(sBestTime);
            else
                cUIBestTime.SetText("");
        }

        cUIRealism.SetText(sRealism);

        cParent.SetActive(bActive);
    }

    public void Hide()
    {
        // A crash-log entry records each hide, before the base hide runs.
        GameObject.CrashLogInfo("[MenuPreRace.Hide]\n");
        super.Hide();
    }

    void OnYesFromDlg(int nID)
    {
        super.OnYesFromDlg(nID);

        switch (nID)
        {
            // Dialog 2 is the track-description error dialog; dialog 16 starts the race.
            case 2:
                ShowButtons();
                break;

            case 16:
                Start();
                break;
        }
    }

    void OnNoFromDlg(int nID)
    {
        super.OnNoFromDlg(nID);
    }

    void ShowButtons()
    {
    }

    void HideButtons()
    {
    }


    /**
     * TranslateIdToInt maps element IDs to these values.
     */
    static final int ID_START = 1100;
    static final int ID_EXIT = 1101;
    static final int ID_SETUP_CAR = 1102;
    static final int ID_BTN_INSTRUCTION = 1103;

    ////////////////// vars

    UIListBox m_cPlayers = null;

    boolean m_bShowRealism = false;
}
