/**
 * Arcade variant of the pre-race menu that loads its own screen file and shows drivers sorted by
 * best result time. Drivers with a positive time come first, fastest first, and the time column is
 * rewritten for every row. A Clear Times button opens confirmation dialog 28; on yes, ClearTimes
 * runs at frame end, clears the race's best results and redraws the list through the same pre,
 * show and post sequence. Its Show skips the base class's button setup and first-run instructions.
 * m_bSkipEditWindow is set when car setup opens and reset on the next Show.
 */
public class MenuPreRaceArcade extends MenuPreRace
{
    MenuPreRaceArcade()
    {
        super();
        m_sFile = "data\\menu\\scr\\PreRaceArcade.scr";

        // Set after super() so this screen file and flag replace the base constructor's values.
        m_bShowRealism = true;
    }

    public void OnInit()
    {
        super.OnInit();

        UIWindow cWnd = GetElem("ID_CLEAR_TIMES");

        cWnd = GetElem("ID_BKG_BTN_6");
    }

    void OnPreShowRacingDrivers()
    {
        super.OnPreShowRacingDrivers();

        // Kept drivers are copied to a work list, and the sorted result is collected in a new
        // RaceInfo.
        RaceInfo cTempRaceInfo  = new RaceInfo();
        RaceInfo cSortedRaceInfo= new RaceInfo();

        // skipping not AI and not Human drivers
        for (int i = 0, nAIandHumanDrvs = 0; i < m_cRaceInfoToShow.GetDriversCount();)
        {
            if (m_cRaceInfoToShow.GetDriver(i).m_DriverType.nValue == 1 || m_cRaceInfoToShow.GetDriver(i).m_DriverType.nValue == 0)
            {
                cTempRaceInfo.AddDriver(m_cRaceInfoToShow.GetDriver(i));
                i++;
                nAIandHumanDrvs++;
            }
            else
                m_cRaceInfoToShow.RemoveDriver(m_cRaceInfoToShow.GetDriver(i));
        }

        // Each pass picks the driver with the smallest positive result time, moves it to the
        // sorted list and removes it from the work list. For example, times 0, 52.1 and 48.3 come
        // out as 48.3, 52.1, then the driver with time 0.
        while (cTempRaceInfo.GetDriversCount() > 0)
        {
            DriverInfo cBestDriver = null;
            float fBestTime = Float.MAX_VALUE;

            DriverInfo cDriverInfo = null;
            RaceDriver cDriver = null;

            for (int j = 0; j < cTempRaceInfo.GetDriversCount(); j++)
            {
                cDriverInfo = cTempRaceInfo.GetDriver(j);
                cDriver = RallyGame.s_cCurrentRace.GetDriver(cDriverInfo);

                if( cDriver != null && ( cDriver.m_DriverInfo.IsAI() || cDriver.m_DriverInfo.IsHuman() ) )
                {
                    float fDriverTime = cDriver.GetResultTime();
                    if( fDriverTime > 0 && fDriverTime < fBestTime )
                    {
                        cBestDriver = cDriverInfo;
                        fBestTime = cDriver.GetResultTime();
                    }
                }
            }

            // If no remaining driver has a positive time, the last one scanned is taken, so
            // untimed drivers are appended from the end of the work list backwards.
            if( cBestDriver == null )
                cBestDriver = cDriverInfo;

            if (cBestDriver == null)
            {
                // Logs the failure and stops sorting so the while loop cannot repeat forever; any
                // unsorted drivers are left out.
                GameObject.CrashLogError("MenuPreRaceArcade, sorting drivers failde\n");
                break;
            }
            else
            {
                cSortedRaceInfo.AddDriver( cBestDriver );
                cTempRaceInfo.RemoveDriver( cBestDriver );
            }
        }

        // The sorted copy replaces the field, so the base ShowRacingDrivers filters and displays
        // this object instead of GameLogic's race info.
        m_cRaceInfoToShow = cSortedRaceInfo;
    }

    public void ShowRacingDrivers()
    {
        // The base fills every row first; this loop then rewrites only the time column, ignoring
        // race kind and arcade mode. A positive time is formatted, and a zero or missing time
        // shows "-".
        super.ShowRacingDrivers();

        for (int i = 0; i < m_cRaceInfoToShow.GetDriversCount(); i++)
        {
            UIWindow cUIPlayerInfo = m_cPlayers.GetItem(i);
            if( cUIPlayerInfo == null )
                continue;

            UIStatic cUIBestTime = (UIStatic) cUIPlayerInfo.GetElem("ID_TIME");
            if( cUIBestTime == null )
                continue;

            String sBestTime = "";
            boolean bLocalDriver = false;

            if (i < m_cRaceInfoToShow.GetDriversCount())
            {
                DriverInfo cDriverInfo = m_cRaceInfoToShow.GetDriver(i);
                bLocalDriver = (cDriverInfo == m_cHumanDriverToShow);

                if (RallyGame.s_cCurrentRace != null)
                {
                    RaceDriver cDriver = RallyGame.s_cCurrentRace.GetDriver(cDriverInfo);

                    float fTime = 0;

                    if (cDriver != null)
                    {
                        fTime = cDriver.GetResultTime();

                        if (fTime > 0)
                            sBestTime = new StringBuffer(" ").append(RaceTimer.TimeToStringWithDNF(fTime)).toString();
                        else
                            sBestTime = "-";
                    }
                    else
                        sBestTime = "-";
                }
            }

            Vector vColor = GetFontColor(bLocalDriver);

            boolean bActive = cUIPlayerInfo.m_bActive;

            cUIPlayerInfo.SetActive(true);

            cUIBestTime.SetTextColorV(vColor);
            cUIBestTime.SetText(sBestTime);

            cUIPlayerInfo.SetActive(bActive);
        }
    }

    int TranslateIdToInt(String sId)
    {
        int nID = -1;

        // The arcade-only button is checked before the base IDs, and every other ID falls through
        // to the base mapping.
        if (sId.equals("ID_CLEAR_TIMES"))
            return ID_CLEAR_TIMES;

        return super.TranslateIdToInt(sId);
    }

    void OnUICommand(UIWindow cSender, int nCommand)
    {
        // The base handles start, exit, setup and instructions first; only the clear-times ID is
        // acted on here.
        super.OnUICommand(cSender, nCommand);

        if (nCommand == 0)
        {
            int nID = TranslateIdToInt(cSender.m_sId);

            switch(nID)
            {
                case ID_CLEAR_TIMES:
                    CallOnFrameEnd("OnClearTimes");
                    break;

                default:
                    break;
            }
        }
    }

    void OnPostShowRacingDrivers()
    {
        UIButton cButton = (UIButton) GetElem("ID_CLEAR_TIMES");

        if (cButton != null)
        {
            // Clearing is blocked for a forced race and when only one driver is listed. This must
            // run before the base clears m_cRaceInfoToShow.
            if( MenuArcade.ms_cForceRace != null )
                cButton.SetDisabled(true);
            else if (m_cRaceInfoToShow != null)
                cButton.SetDisabled( m_cRaceInfoToShow.GetDriversCount() == 1 );
        }

        super.OnPostShowRacingDrivers();
    }

    public void Show()
    {
        CheckCarSetupAvailability();

        ShowPart1();
        ShowPart2();

        // Reset on every Show, so the flag set by OnSetupCar lasts only until this screen is shown
        // again.
        m_bSkipEditWindow = false;

        TrackDescritionErrorHandler();

        if (RallyGame.m_bDemoVW)
        {
            ((UIButton) GetElem("ID_SETUP_CAR")).SetDisabled(true);
            ((UIButton) GetElem("ID_BTN_INSTRUCTION")).SetDisabled(true);
        }
    }

    void OnSetupCar()
    {
        // Set before the base opens the setup menu, so the flag is already true when that menu
        // appears.
        m_bSkipEditWindow = true;

        super.OnSetupCar();
    }

    void OnClearTimes()
    {
        // Dialog ID 28 is matched in OnYesFromDlg, and the focused default is ID_NO.
        YesNoDialog(28, "&MenuPreRaceClearTimesWarningTitle&", "&MenuPreRaceClearTimesWarningText&", 
            "&MenuOK&", "&MenuCancel&", null, true, "ID_NO");
    }

    void ClearTimes()
    {
        if (RallyGame.GetCurrentTrackModule() != null)
        {
            Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
            if (cRace != null)
            {
                // After the results are cleared, the list is rebuilt with the same pre, show and
                // post order that Show uses, because ShowRacingDrivers depends on the fields set
                // in between.
                cRace.ClearBestResults();
                OnPreShowRacingDrivers();
                ShowRacingDrivers();
                OnPostShowRacingDrivers();
            }
        }
    }

    void OnYesFromDlg(int nID)
    {
        super.OnYesFromDlg(nID);

        switch (nID)
        {
            case 28:
                // Clearing is deferred to frame end rather than run inside the dialog callback.
                CallOnFrameEnd("ClearTimes");
                break;
        }
    }

    void OnNoFromDlg(int nID)
    {
        super.OnNoFromDlg(nID);
    }

    static final int ID_CLEAR_TIMES = 1200;

    boolean         m_bSkipEditWindow = false;
}
