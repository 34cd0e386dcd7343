/*
 * Runs the screen shown after a race ends. Show resets the per-race state, picks the column
 * headers from the race tracer type, clears the result vectors, decides which buttons are offered
 * and copies the race car back into the garage. Rows are then added one driver at a time by
 * AddFinishedResult, and RebuildInfo writes them into the list box; for scored race types it also
 * re-sorts the rows and works out cash. OnUICommand sends button presses to replay, save,
 * try-again or continue. Continuing shows one queued reward per OK press and may ask about repairs
 * before the race is finished. Dialog answers come back through OnYesFromDlg and OnNoFromDlg,
 * keyed by dialog id.
 */
import java.util.ArrayList;

public class MenuPostRace extends RallyUserInterface
{
	/**
	 * Row cap for the results list. RebuildInfo writes the same value 30 as a literal, both for
	 * the item count and for its early return, so the two must be changed together.
	 */
	static final int _MAX_PLAYERS_ON_LIST = 30;
	/**
	 * Command ids for the menu buttons. TranslateIdToInt returns these values and OnUICommand
	 * switches on the same numbers written as literals, so a change here must also be made there.
	 */
	static final int ID_REPLAY = 1200;
	static final int ID_CONTINUE = 1202;
	static final int ID_OK = 1203;
	static final int ID_TRY_AGAIN = 1204;
	static final int ID_SAVE_REPLAY = 1205;
	static final int ID_SAVE_GHOST = 1206;

	/**
	 * Parallel vectors of the finishing rows: index i in each one refers to the same driver, in
	 * the order AddFinishedResult was called. Times are stored as formatted strings, not as
	 * numbers.
	 */
	java.util.Vector m_vTimes = new java.util.Vector();
	java.util.Vector m_vDrivers = new java.util.Vector();
	java.util.Vector m_vCars = new java.util.Vector();
	/**
	 * Per-row difference column: a formatted time gap, or best minus own score for the drift,
	 * legal and brake types, or "0" for burn races.
	 */
	java.util.Vector m_vDiffs = new java.util.Vector();
	/**
	 * Boolean per row that marks the local human driver. It chooses the highlight colour and
	 * decides whose cash is stored in m_nWinCash.
	 */
	java.util.Vector m_vHuman = new java.util.Vector();
	/**
	 * Realism column values. AddFinishedResult never appends to this vector, and RebuildInfo
	 * clears m_bShowRealism before reading rows, so these paths leave the column empty.
	 */
	java.util.Vector m_vRealism = new java.util.Vector();

	/**
	 * Queue of rewards still to display. The head is shown by RefreshRewardData and then removed
	 * by the caller, and ShowRewards replaces the whole list.
	 */
	ArrayList m_aRewardsToShow = new ArrayList();

	boolean m_bDisabled = false;
	/**
	 * OnReplay clears this flag so that the next Show, on return from the replay, does not copy
	 * car state or damage again. Show sets it back to true afterwards.
	 */
	boolean m_bShouldCopyCarInfoFromRace = true;
	/**
	 * Damage fraction set in Show. OnOk compares it with 0.05 and then rescales it to a whole
	 * percent for the dialog: 0.237 becomes 23.0 and is shown as "23.0%".
	 */
	float m_fCarDamageAfterRace = 0.0f;
	boolean m_bShowRealism = false;
    /**
     * Results list box, looked up in OnInit. PrecachePlayerList and RebuildInfo use it, so OnInit
     * must run before either of them.
     */
    UIListBox m_cPlayers = null;

	MenuPostRace()
    {
        // Layout script that defines the elements this class later looks up by id, such as
        // ID_LIST_PLAYERS and ID_OK.
        m_sFile = "data\\menu\\scr\\PostRace.scr";
    }

	public void OnInit()
    {
        // Set before super.OnInit so the value is already in place while base initialization runs.
        m_bShowBackground = false;
        super.OnInit();
        // The realism header is shown or hidden only once, here at init, using the value
        // m_bShowRealism has at that moment.
        UIStatic cUIRealismTitle = (UIStatic) GetElem("ID_REALISM");
        if(cUIRealismTitle != null)
        {
            if(m_bShowRealism)
                cUIRealismTitle.Show();
            else
                cUIRealismTitle.Hide();
        }
        m_cPlayers = (UIListBox)GetElem("ID_LIST_PLAYERS");
    }

	/**
	 * Maps a button's element id to one of the command constants. Any other id yields -1, which
	 * matches no case in OnUICommand, so that button does nothing here.
	 */
	int TranslateIdToInt(String sId)
    {
        int nID = -1;
        if(sId.equals("ID_REPLAY"))
            return 1200;
        else if(sId.equals("ID_CONTINUE"))
            return 1202;
        else if(sId.equals("ID_OK"))
            return 1203;
        else if(sId.equals("ID_TRY_AGAIN"))
            return 1204;
        else if(sId.equals("ID_SAVE_REPLAY"))
            return 1205;
        else if(sId.equals("ID_SAVE_GHOST"))
            return 1206;
        return nID;
    }

	void OnUICommand(UIWindow cSender, int nCommand)
    {
        // The check comes before the super call, so the base handler also receives no commands
        // while the screen is disabled.
        if(IsDisabled())
            return;
        super.OnUICommand(cSender, nCommand);
        // Only command 0 is acted on; any other command value is passed to the base class and
        // nothing more.
        if(nCommand == 0)
        {
            int nID = TranslateIdToInt(cSender.m_sId);
            switch(nID)
            {
                case 1200: {
					TryStopMusic();
					OnReplay();
					break;
				}

                case 1202: {
					TryStopMusic();
					MenuChoosePlayer.ApplyFSAA();
					// Deferred to the end of the frame and looked up by method name, so renaming
					// OnContinue silently breaks the Continue button.
					CallOnFrameEnd("OnContinue");
					break;
				}

                case 1203: {
					MenuChoosePlayer.ApplyFSAA();
					TryStopMusic();
					OnOk();
					break;
				}

                case 1204: {
					TryStopMusic();
					OnTryAgain();
					break;
				}

                // Saving a replay or a ghost opens another screen and then restarts the music,
                // unlike the other actions, which leave this screen with the music stopped.
                case 1205: {
					TryStopMusic();
					OnSaveReplay();
					TryPlayMusic();
					break;
				}

                case 1206: {
					TryStopMusic();
					OnSaveGhost();
					TryPlayMusic();
					break;
				}
            }
        }
    }

	/**
	 * Outside arcade mode the restart needs confirmation through dialog 30, and OnYesFromDlg
	 * performs it. In arcade mode the race restarts at once.
	 */
	void OnTryAgain()
    {
        if(!RallyGame.IsArcadeMode())
        {
            YesNoDialog(30, "&&MenuPostRaceTryAgainDlgTitle&&", "&MenuPostRaceTryAgainDlgText&", null, null, null, true, "ID_NO");
            return;
        }
        Restart();
    }

	/**
	 * Restarts the track. Then, for a local non-arcade race where the menu car is the race car,
	 * copies the race car's state into the garage's active car, as Show does, but without
	 * recording damage.
	 */
	void Restart()
    {
        RallyGame.GetCurrentTrackModule().Restart();
        if(!(this instanceof MenuNetPostRace) && MenuArcade.ms_cSelectedRace == null)
        {
            TrackModule cModule = RallyGame.GetCurrentTrackModule();
            if(cModule.IsCarInMenuSameAsInRace())
            {
                CarInRace cCar = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
                CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
                cCar.UpdateMenuCarInfo(cCarInfo);
            }
        }
    }

	/**
	 * Clears the copy flag first so that returning from the replay does not re-import car state.
	 * It also stops the camera fade and primes the replay screen (UI 18) with the human driver's
	 * name and target car index 0 before showing it.
	 */
	void OnReplay()
    {
        m_bShouldCopyCarInfoFromRace = false;
        RallyGame.GetCurrentTrackModule().GetRace().GetHumanDriver().m_Car.m_Camera.StopFade();
        ((MenuReplay)RallyGame.s_cMenuModule.GetUI(18)).m_cInfoDriver.SetText(RallyGame.s_cCurrentRace.GetHumanDriver().GetDriverInfo().m_sName);
        ((MenuReplay)RallyGame.s_cMenuModule.GetUI(18)).m_nTargetCar = 0;
        ((RallyMainMenuModule)GetModule()).ShowUI(18);
    }

	void OnSaveReplay()
    {
        ((RallyMainMenuModule)GetModule()).ShowUI(19);
    }

	void OnSaveGhost()
    {
        ((RallyMainMenuModule)GetModule()).ShowUI(56);
    }

	static boolean m_bPlayerFailed = false;

	/**
	 * Tracer types 3 and 1 with zero winnings go straight to OnOk and skip RaceFinished and
	 * rewards. Otherwise the race result goes to game logic, and a dead player finishes at once
	 * while anyone else sees the reward queue. m_nWinCash comes from RebuildInfo.
	 */
	void OnContinue()
    {
        if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(3) && m_nWinCash == 0)
        {
            OnOk();
            return;
        }
        if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(1) && m_nWinCash == 0)
        {
            OnOk();
            return;
        } else
        {
            RaceInfo cInfo = RallyGame.s_cCurrentRace.GetRaceInfo();
            RallyGame.s_cGameLogic.RaceFinished(cInfo);
            if(RallyGame.ms_CurrentPlayer.m_bDead)
                RallyGame.RaceFinishedNormal();
            else
                ShowRewards();
            return;
        }
    }

	/**
	 * Displays the head of the reward queue without removing it. The reward is bound as the
	 * expression object "CurrReward", plus "CurrRewardPart" for type 1 or "CurrRewardCar" for type
	 * 2. Each binding is removed before it is added so that it replaces the previous one.
	 */
	void RefreshRewardData()
    {
        if(m_aRewardsToShow.size() > 0)
        {
            RewardInfo cReward = (RewardInfo)m_aRewardsToShow.get(0);
            m_sText = cReward.getInfo();
            GameObject.RemoveExpressionObject("CurrReward");
            GameObject.AddExpressionObject(cReward, "CurrReward");
            if(cReward.m_nType == 1)
            {
                // The part lookup uses m_sItem before it may be overwritten with a cash amount
                // below, so this lookup must stay ahead of that rewrite.
                CarPart cPart = (CarPart)RallyGame.GetGameLogic().FindPart(cReward.m_sItem);
                if(cPart == null)
                    GameObject.CrashLogError("cPart == null");
                GameObject.RemoveExpressionObject("CurrRewardPart");
                GameObject.AddExpressionObject(cPart, "CurrRewardPart");
            }
            if(cReward.m_nType == 2)
            {
                CarInfo cCar = RallyGame.GetGameLogic().FindCar(cReward.m_sItem);
                if(cCar == null)
                    GameObject.CrashLogError("cCar == null");
                GameObject.RemoveExpressionObject("CurrRewardCar");
                GameObject.AddExpressionObject(cCar, "CurrRewardCar");
            }
            // For a "custom" reward or a drift race the item text becomes the local driver's cash:
            // with m_nWinCash 333, m_sItem becomes "333". The visual script then runs with that
            // value.
            if(cReward.m_sItem.equalsIgnoreCase("custom"))
                cReward.m_sItem = String.valueOf(m_nWinCash);
            else if(m_bDrifftRace)
                cReward.m_sItem = String.valueOf(m_nWinCash);
            ProcessVisScript(cReward.GetVisScriptPath());
        }
    }

	/**
	 * There are three paths. Pending rewards show the next one. A non-test-drive RallyLeague race
	 * updates and saves progress, then finishes, or asks about repair through dialog 15. Anything
	 * else finishes at once. The fade-out window is hidden at the end on every path.
	 */
	void OnOk()
    {
        if(m_aRewardsToShow.size() > 0)
        {
            RefreshRewardData();
            m_aRewardsToShow.remove(0);
        } else
        if(RallyGame.GetGameLogic().GetID().equals("RallyLeague") && !RallyGame.GetGameLogic().IsCurrentRaceATestDrive())
        {
            RallyGame.GetGameLogic().UpdateFinishedState();
            RallyGame.SavePlayerProfile();
            // Damage below 5% or a finished league skips the repair question: 0.04 finishes
            // directly, while 0.237 opens the dialog.
            if(m_fCarDamageAfterRace < 0.05f || RallyGame.GetGameLogic().IsFinishedNow())
            {
                GetFadeOutWnd().ForceFadeOut(true);
                RallyGame.RaceFinishedNormal();
            } else
            {
                UIMenu cRewards = (UIMenu)GetElem("ID_REWARDS");
                if(cRewards != null)
                    cRewards.SetVisible(false);
                // The cast truncates, but the field stays a float, so 23.7 is stored as 23.0 and
                // printed with ".0".
                m_fCarDamageAfterRace = (int)(m_fCarDamageAfterRace * 100f);
                YesNoDialog(15, "&&MenuPostRaceWantToRepairTitle&&", Text.Get("&MenuPostRaceYourCarIsDamaged&") + " "+m_fCarDamageAfterRace+"%. " + "&MenuPostRaceWantToRepairText&", null, null, null, true, "ID_YES");
            }
        } else
        {
            GetFadeOutWnd().ForceFadeOut(true);
            RallyGame.RaceFinishedNormal();
        }
        GetFadeOutWnd().Hide();
    }

	/**
	 * Replaces the queue with the game logic's current rewards. A non-empty list switches to the
	 * rewards panel, hides the menu and results, focuses OK, and shows and removes the first
	 * reward. An empty list goes straight to OnOk. ID_RESULTS and ID_OK are cast without a null
	 * check, so the layout must contain them.
	 */
	void ShowRewards()
    {
        GameLogic cGL = RallyGame.GetGameLogic();
        m_aRewardsToShow = cGL.GetRewardsToShow();
        if(m_aRewardsToShow.size() > 0)
        {
            UIMenu cRewards = (UIMenu)GetElem("ID_REWARDS");
            if(cRewards != null)
                cRewards.SetVisible(true);
            TryPlayMusic();
            UIMenu cMenu = (UIMenu)GetElem("ID_MENU");
            if(cMenu != null)
                cMenu.SetVisible(false);
            ((UIStatic)GetElem("ID_RESULTS")).SetVisible(false);
            ((UIButton)GetElem("ID_OK")).SetFocus(true);
            RefreshRewardData();
            m_aRewardsToShow.remove(0);
        } else
        {
            OnOk();
        }
    }

	/**
	 * Reports false when the layout has no ID_REWARDS element.
	 */
	boolean IsRewardWindowVisible()
    {
        UIMenu cRewards = (UIMenu)GetElem("ID_REWARDS");
        if(cRewards != null)
            return cRewards.IsActuallyVisible();
        else
            return false;
    }
	 /**
	  * Race-type flags. Show resets all four, then sets drift for tracer type 1 and legal for type
	  * 3. AddFinishedResult formats rows by these flags, so they must be settled before any
	  * results are added.
	  */
	 boolean m_bDrifftRace = false;
	 boolean m_bLegalRace = false;
	 boolean m_bBrakesRace = false;
	 boolean m_bBurnRace = false;
	 /**
	  * Cash earned by the local driver. RebuildInfo resets and computes it, and OnContinue and
	  * RefreshRewardData read it.
	  */
	 int m_nWinCash = 0;

    /**
     * Order matters: panels and flags are reset, headers chosen, result vectors cleared, try-again
     * visibility and car state decided, and ghost availability computed, all before super.Show
     * displays the screen.
     */
    public void Show()
    {
        TryPlayMusic();
        UIMenu cRewards = (UIMenu)GetElem("ID_REWARDS");
        if(cRewards != null)
            cRewards.SetVisible(false);
        UIMenu cMenu = (UIMenu)GetElem("ID_MENU");
        if(cMenu != null)
            cMenu.SetVisible(true);
        ((UIStatic)GetElem("ID_RESULTS")).SetVisible(true);
        m_bDrifftRace = false;
        m_bLegalRace = false;
        m_bBrakesRace = false;
        m_bBurnRace=false;
        if((UIStatic)GetElem("ID_TIME") != null)
            ((UIStatic)GetElem("ID_TIME")).Show();
        // Without a track module, race or tracer, the plain time and difference headers are used.
        // Type 1 switches to score and cash headers, and type 3 hides the time header and shows
        // cash.
        if(RallyGame.GetCurrentTrackModule() != null && RallyGame.GetCurrentTrackModule().GetRace() != null && RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer() != null)
            if(RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1))
            {
                if((UIStatic)GetElem("ID_TIME") != null)
                    ((UIStatic)GetElem("ID_TIME")).SetText("&score&");
                if((UIStatic)GetElem("ID_TIME_DIFF") != null)
                    ((UIStatic)GetElem("ID_TIME_DIFF")).SetText("&cash&");
                m_bDrifftRace = true;
            } else
            if(RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
            {
                if((UIStatic)GetElem("ID_TIME") != null)
                    ((UIStatic)GetElem("ID_TIME")).Hide();
                if((UIStatic)GetElem("ID_TIME_DIFF") != null)
                    ((UIStatic)GetElem("ID_TIME_DIFF")).SetText("&cash&");
                m_bLegalRace = true;
            } else
            {
                if((UIStatic)GetElem("ID_TIME") != null)
                    ((UIStatic)GetElem("ID_TIME")).SetText("&PostRaceTimeTitle&");
                if((UIStatic)GetElem("ID_TIME_DIFF") != null)
                    ((UIStatic)GetElem("ID_TIME_DIFF")).SetText("&PostRaceDiffTitle&");
            }
        else
        {
            if((UIStatic)GetElem("ID_TIME") != null)
                ((UIStatic)GetElem("ID_TIME")).SetText("&PostRaceTimeTitle&");
            if((UIStatic)GetElem("ID_TIME_DIFF") != null)
                ((UIStatic)GetElem("ID_TIME_DIFF")).SetText("&PostRaceDiffTitle&");
        }
        // Drops the previous race's rows so that AddFinishedResult starts from an empty list.
        ClearTimes();
        // && binds tighter than ||, so try-again is offered in three cases: in a test drive; when
        // career restart is on and the player driver exists and is alive; or when both career
        // restart and restart after death are on. With career restart on, after-death restart off
        // and a dead player, it is hidden.
        boolean bCanTryAgain = RallyGame.GetGameLogic().IsCurrentRaceATestDrive() || RallyGame.s_RealismSettings.IsRestartInCareerEnabled() && RallyGame.s_cCurrentRace != null && RallyGame.s_cCurrentRace.GetRaceInfo() != null && RallyGame.s_cCurrentRace.GetRaceInfo().GetPlayerDriver() != null && !RallyGame.s_cCurrentRace.GetRaceInfo().GetPlayerDriver().m_bDead || RallyGame.s_RealismSettings.IsRestartInCareerEnabled() && RallyGame.s_RealismSettings.IsRestartAfterDeathEnabled();
        if(GetElem("ID_TRY_AGAIN") != null)
            GetElem("ID_TRY_AGAIN").SetVisible(bCanTryAgain);
        if(GetElem("ID_BKG_TRY_AGAIN") != null)
            GetElem("ID_BKG_TRY_AGAIN").SetVisible(false);
        if(!(this instanceof MenuNetPostRace) && MenuArcade.ms_cSelectedRace == null)
        {
            TrackModule cModule = RallyGame.GetCurrentTrackModule();
            // Skipped right after a replay. Otherwise the garage car receives the race car's
            // state, and the damage used later by OnOk is recorded.
            if(cModule.IsCarInMenuSameAsInRace() && m_bShouldCopyCarInfoFromRace)
            {
                CarInRace cCar = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
                CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
                cCar.UpdateMenuCarInfo(cCarInfo);
                m_fCarDamageAfterRace = cCar.GetAllPartsDamagePercentWithWheelsRemounted4Repair();
            }
        }
        // Re-armed so that only the Show directly after OnReplay skips the copy.
        m_bShouldCopyCarInfoFromRace = true;
        UIButton cSaveGhost = (UIButton)GetElem("ID_SAVE_GHOST");
        Race cRace = RallyGame.GetCurrentTrackModule() != null? RallyGame.GetCurrentTrackModule().GetRace() : null;
        // The ghost flag changes only when both a race and the button exist; otherwise it keeps
        // the value from the previous Show. UpdateButtons reads it.
        if(cRace != null && cSaveGhost != null)
        {
            RaceDriver cDrv = cRace.GetMainDriver();
            if(cDrv != null)
                m_bSaveGhostDisabled = !cRace.CanSaveGhost(cDrv);
            else
                m_bSaveGhostDisabled = true;
        }
        if(RallyGame.s_bMultiPlayerDemo)
            m_bSaveGhostDisabled = true;
        super.Show();
        HumanCarController.ClearAllUnwantedInputsInAllTargets();
        // Demo builds disable both replay buttons after the base Show; UpdateButtons repeats this
        // so that later refreshes cannot re-enable them.
        if(RallyGame.m_bDemoVW)
        {
            ((UIButton)GetElem("ID_SAVE_REPLAY")).SetDisabled(true);
            ((UIButton)GetElem("ID_REPLAY")).SetDisabled(true);
        }
    }
	 /**
	  * Starts true, so the ghost button stays disabled until Show finds a race that allows saving.
	  */
	 boolean m_bSaveGhostDisabled = true;

	/**
	 * Maps each sorted place to a row index in the vectors. Each scored branch of RebuildInfo
	 * resets it to the identity first. Its fixed size of four bounds the rows those branches sort.
	 */
	int[] nDriversIndexes =
    {
        0, 1, 2, 3
    };
    
	/**
	 * The subtitle gains a cup prefix when the race belongs to a cup: with cup id "C1" it reads
	 * "&C1_NAME& - " followed by the race name.
	 */
	void UpdateTitleAndSubtitle()
    {
        super.UpdateTitleAndSubtitle();
        ((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName());
        ((UIStatic)GetElem("ID_SUB_TITLE")).SetText((GameLogic.GetCurRaceInfo().m_sCupID != null ? "&"+GameLogic.GetCurRaceInfo().m_sCupID+"_NAME& - " : "")+GameLogic.GetCurRaceInfo().GetName());
    }

	/**
	 * Appends one row to each of the five vectors that AddFinishedResult fills. A drift race with
	 * result 1500 and best 2000 stores time " 1500" and diff " 500". RebuildInfo later turns the
	 * leading space into "0" before parsing, and "01500" still parses as 1500.
	 */
	public void AddFinishedResult(String sDriver, String sCar, float fResult, float fBestResult, boolean bHumanDriver, Object cRealismInteger)
    {
        m_vDrivers.addElement(sDriver);
        m_vCars.addElement(sCar);
        String sResult = " " + RaceTimer.TimeToStringWithDNF(fResult);
        if(m_bDrifftRace||m_bLegalRace)
            sResult = " "+(int)fResult;
        if(m_bBrakesRace)
            sResult = ""+fResult;
        if(m_bBurnRace)
            sResult = ""+(int)fResult;
        m_vTimes.addElement(sResult);
        String sDiff = RaceTimer.TimeDiffToStringWithDNF(fResult, fBestResult);
        // Brake rows can produce a negative gap such as " -3". The cash pass replaces "-" with "0"
        // before parsing it.
        if(m_bDrifftRace||m_bLegalRace||m_bBrakesRace)
            sDiff = " "+(int)(fBestResult-fResult);
        if(m_bBurnRace)
            sDiff = "0";
        m_vDiffs.addElement(sDiff);
        m_vHuman.addElement(new Boolean(bHumanDriver));
    }

	/**
	 * Sizes the list before rows arrive. It depends on m_cPlayers, which is set in OnInit.
	 */
	public void PrecachePlayerList(int nPlayersCount)
    {
        UIListBox.ListSetItemCount(m_cPlayers, nPlayersCount);
    }

	/**
	 * First lays out the rows in insertion order, capped at 30, and keeps room for the local
	 * driver. For scored race types it then re-sorts up to four rows and writes place and cash.
	 * Both phases are timed and logged.
	 */
	void RebuildInfo()
    {
        m_nWinCash = 0;
        ProfileIntervalStart();
        String sInfo = new String();
        if(m_vDrivers.size() <= 30)
            UIListBox.ListSetItemCount(m_cPlayers, m_vDrivers.size());
        else
            UIListBox.ListSetItemCount(m_cPlayers, 30);
        float fTime = ProfileIntervalEnd();
        GameObject.CrashLogInfo("fTime="+fTime+"\n");
        ProfileIntervalStart();
        m_bShowRealism = false;
        sInfo = "";
        boolean bLocalAdded = false;
        int nDriversAdded = 0;
        int nLocalIdx = -1;
        for(int i = 0; i < m_vDrivers.size(); i++)
        {
            String sPlace = "";
            String sDriver = "";
            String sCar = "";
            String sTime = "";
            String sTimeDiff = "";
            String sRealism = "";
            boolean bLocalDriver = false;
            if(i < m_vDrivers.size())
            {
                sPlace = String.valueOf(i + 1)+".";
                sDriver = (String)m_vDrivers.elementAt(i);
                sCar = (String)m_vCars.elementAt(i);
                sTime = (String)m_vTimes.elementAt(i);
                sTimeDiff = (String)m_vDiffs.elementAt(i);
                bLocalDriver = ((Boolean)m_vHuman.elementAt(i)).booleanValue();
                if(m_bShowRealism)
                    sRealism = (String)m_vRealism.elementAt(i);
                else
                    sRealism = "";
            }
            // A local driver found beyond the rows written so far means rows were skipped, so a
            // "..." marker row fills the gap. With 40 drivers and the local one at index 35, rows
            // 0-27 hold leaders, row 28 holds "..." and row 29 holds the local driver, shown as
            // "36.".
            if(bLocalDriver)
            {
                bLocalAdded = true;
                nLocalIdx = i;
                if(nLocalIdx > nDriversAdded)
                {
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(nDriversAdded);
                    SetPlayerInfo(cUIPlayerInfo, GetFontColor(false), "...", "", "", "", "", "");
                    nDriversAdded++;
                }
            }
            // keep the last rows of the list free for the local driver
            if(nDriversAdded + 2 == 30 && !bLocalDriver && !bLocalAdded)
                continue;
            Vector vColor = GetFontColor(bLocalDriver);
            UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(nDriversAdded);
            
           SetPlayerInfo(cUIPlayerInfo, vColor, sPlace, sDriver, sCar, sTime, sTimeDiff, sRealism);
            // Reaching 30 rows returns here, so the scroll and the scored passes below run only
            // when fewer than 30 rows were written.
            if(++nDriversAdded >= 30)
                return;
        }

        if(nLocalIdx != -1)
            m_cPlayers.EnsureVisible(nLocalIdx);
            // Only EnsureVisible depends on nLocalIdx; this block runs whether or not a local
            // driver was found.
            if(m_bDrifftRace||m_bLegalRace)
            {
                for(int i = 0; i < 4; i++)
                    nDriversIndexes[i] = i;

                // Scores are parsed back from the formatted time strings. Slots beyond the number
                // of rows stay 0, and the sentinel 1000000000 is counted as 0.
                int[] nDriversScore = new int[4];
                nDriversScore[0] = Integer.parseInt(((String)m_vTimes.elementAt(0)).replaceAll(new String(" "), new String("0")));
                if(nDriversScore[0] == 1000000000)
                    nDriversScore[0] =0;
                if(m_vTimes.size() > 1)
                {
                    nDriversScore[1] = Integer.parseInt(((String)m_vTimes.elementAt(1)).replaceAll(new String(" "), new String("0")));
                }
                if(nDriversScore[1] == 1000000000)
                    nDriversScore[1] =0;
                if(m_vTimes.size() > 2)
                    nDriversScore[2] = Integer.parseInt(((String)m_vTimes.elementAt(2)).replaceAll(new String(" "), new String("0")));
                if(nDriversScore[2] == 1000000000)
                    nDriversScore[2] =0;
                if(m_vTimes.size() > 3)
                    nDriversScore[3] = Integer.parseInt(((String)m_vTimes.elementAt(3)).replaceAll(new String(" "), new String("0")));
if(nDriversScore[3] == 1000000000)
    nDriversScore[3] =0;

                // Exchange sort, descending, that swaps scores and row indexes together. Ties are
                // not swapped. Scores [300, 900, 500] with indexes [0, 1, 2] end as [900, 500,
                // 300] with indexes [1, 2, 0].
                for(int i = 0; i < m_vDrivers.size() - 1; i++)
                {
                    for(int j = i + 1; j < m_vDrivers.size(); j++)
                    {
                        if(nDriversScore[i] >= nDriversScore[j])
                            continue;
                        int nTmp = nDriversScore[i];
                        nDriversScore[i] = nDriversScore[j];
                        nDriversScore[j] = nTmp;
                        nTmp = nDriversIndexes[i];
                        nDriversIndexes[i] = nDriversIndexes[j];
                        nDriversIndexes[j] = nTmp;
                    }
                    
                }
                // Rewrites rows 0..n-1 in sorted order, with the place number taken from the
                // sorted position. Legal races blank the score. The local driver's place is stored
                // in the game logic.
                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    String sPlace = String.valueOf(i + 1)+".";
                    String sDriver = (String)m_vDrivers.elementAt(nDriverNum);
                    String sCar = (String)m_vCars.elementAt(nDriverNum);
                    String sTime;
                    if(m_bLegalRace)
                        sTime = new String("");
                    else
                        sTime = (String)m_vTimes.elementAt(nDriverNum);
                    String sTimeDiff = "";
                    String sRealism = "";
                    if(m_bShowRealism)
                        sRealism = (String)m_vRealism.elementAt(nDriverNum);
                    else
                        sRealism = "";
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    if(bLocalDriver)
                        
                        RallyGame.s_cGameLogic.m_nDriftPlayerPlace = i + 1;
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    SetPlayerInfo(cUIPlayerInfo, vColor, sPlace, sDriver, sCar, sTime, sTimeDiff, sRealism);
                    
                }

                int nBestScore = nDriversScore[0];
                if(nBestScore==-1)
                    nBestScore=0;
                int nWorstScore = nDriversScore[m_vDrivers.size()-1];
                if(nWorstScore==-1)
                    nWorstScore=0;
                // The winner gets the full prize, and every other place gets
                // prize*(score-worst)/(best-worst), truncated. With prize 1000 and scores 900, 500
                // and 300, second place gets 333 and last place gets 0. A best score of 0 pays
                // nobody.
                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    String sCash = (String)m_vDiffs.elementAt(nDriverNum);
                    sCash = sCash.replaceAll(new String(" "), new String("0"));
                    sCash = sCash.replaceAll(new String("-"), new String("0"));
                    int nCash = Integer.parseInt(sCash);
                    int nPrize= RallyGame.GetCurrentTrackModule().GetRace().GetRaceInfo().m_nWinPrize;
                    if(i==0)
                        nCash=nPrize;
                    else
                    {
                        float fCashForPoint=(float)nPrize/(nBestScore-nWorstScore);
                        nCash=(int)(fCashForPoint*(nDriversScore[i]-nWorstScore));
                    }

                    if(nBestScore==0)
                        nCash=0;                        
                    if(bLocalDriver)
                        m_nWinCash= nCash;

                    sCash = String.valueOf(nCash)+" &MenuCashPostfix&";
                    SetPlayerCash(cUIPlayerInfo, vColor, sCash);
                }
            }

            // Burn races sort and pay as above, but the sentinel score is not mapped to 0 and
            // there is no zero-best rule.
            if(m_bBurnRace)
            {
                for(int i = 0; i < 4; i++)
                    nDriversIndexes[i] = i;

                int[] nDriversScore = new int[4];
                nDriversScore[0] = Integer.parseInt(((String)m_vTimes.elementAt(0)).replaceAll(new String(" "), new String("0")));
                if(m_vTimes.size() > 1)
                {
                    nDriversScore[1] = Integer.parseInt(((String)m_vTimes.elementAt(1)).replaceAll(new String(" "), new String("0")));
                }
                
                if(m_vTimes.size() > 2)
                    nDriversScore[2] = Integer.parseInt(((String)m_vTimes.elementAt(2)).replaceAll(new String(" "), new String("0")));
                if(m_vTimes.size() > 3)
                    nDriversScore[3] = Integer.parseInt(((String)m_vTimes.elementAt(3)).replaceAll(new String(" "), new String("0")));

                for(int i = 0; i < m_vDrivers.size() - 1; i++)
                    for(int j = i + 1; j < m_vDrivers.size(); j++)
                        if(nDriversScore[i] < nDriversScore[j])
                        {
                            int nTmp = nDriversScore[i];
                            nDriversScore[i] = nDriversScore[j];
                            nDriversScore[j] = nTmp;
                            nTmp = nDriversIndexes[i];
                            nDriversIndexes[i] = nDriversIndexes[j];
                            nDriversIndexes[j] = nTmp;
                        }

                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    String sPlace = String.valueOf(i + 1)+".";
                    String sDriver = (String)m_vDrivers.elementAt(nDriverNum);
                    String sCar = (String)m_vCars.elementAt(nDriverNum);
                    String sTime = (String)m_vTimes.elementAt(nDriverNum);
                    String sTimeDiff = "";
                    String sRealism = "";
                    if(m_bShowRealism)
                        sRealism = (String)m_vRealism.elementAt(nDriverNum);
                    else
                        sRealism = "";
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    if(bLocalDriver)
                        RallyGame.s_cGameLogic.m_nDriftPlayerPlace = i + 1;
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    SetPlayerInfo(cUIPlayerInfo, vColor, sPlace, sDriver, sCar, sTime, sTimeDiff, sRealism);
                }

                int nBestScore = nDriversScore[0];
                int nWorstScore = nDriversScore[m_vDrivers.size()-1];
                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    String sCash = (String)m_vDiffs.elementAt(nDriverNum);
                    sCash = sCash.replaceAll(new String(" "), new String("0"));
                    sCash = sCash.replaceAll(new String("-"), new String("0"));
                    int nCash = Integer.parseInt(sCash);
                    int nPrize= RallyGame.GetCurrentTrackModule().GetRace().GetRaceInfo().m_nWinPrize;
                    if(i==0)
                        nCash=nPrize;
                    else
                    {
                        float fCashForPoint=(float)nPrize/(nBestScore-nWorstScore);
                        nCash=(int)(fCashForPoint*(nDriversScore[i]-nWorstScore));
                    }

                    
                    if(bLocalDriver)
                        m_nWinCash= nCash;

                    sCash = String.valueOf(nCash)+" &MenuCashPostfix&";
                    SetPlayerCash(cUIPlayerInfo, vColor, sCash);
                }
            }

            // Brake races sort ascending, so the smallest distance wins: [12.5, 8.0] puts 8.0
            // first.
            if(m_bBrakesRace)
            {
                for(int i = 0; i < 4; i++)
                    nDriversIndexes[i] = i;

                float[] fDriversScore =new float[]{0f,0f,0f,0f};
                fDriversScore[0] = Float.parseFloat(((String)m_vTimes.elementAt(0)).replaceAll(new String(" "), new String("0")));
                if(m_vTimes.size() > 1)
                {
                    fDriversScore[1] = Float.parseFloat(((String)m_vTimes.elementAt(1)).replaceAll(new String(" "), new String("0")));
                }

                if(m_vTimes.size() > 2)
                    fDriversScore[2] = Float.parseFloat(((String)m_vTimes.elementAt(2)).replaceAll(new String(" "), new String("0")));
                if(m_vTimes.size() > 3)
                    fDriversScore[3] = Float.parseFloat(((String)m_vTimes.elementAt(3)).replaceAll(new String(" "), new String("0")));

                for(int i = 0; i < m_vDrivers.size() - 1; i++)
                    for(int j = i + 1; j < m_vDrivers.size(); j++)
                        if(fDriversScore[i] > fDriversScore[j])
                        {
                           float fTmp = fDriversScore[i];
                            fDriversScore[i] = fDriversScore[j];
                            fDriversScore[j] = fTmp;
                            int nTmp = nDriversIndexes[i];
                            nDriversIndexes[i] = nDriversIndexes[j];
                            nDriversIndexes[j] = nTmp;
                        }

                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    String sPlace = String.valueOf(i + 1)+".";
                    String sDriver = (String)m_vDrivers.elementAt(nDriverNum);
                    String sCar = (String)m_vCars.elementAt(nDriverNum);
                    String sTime = (String)m_vTimes.elementAt(nDriverNum);
                    String sTimeDiff = "";
                    String sRealism = "";
                    if(m_bShowRealism)
                        sRealism = (String)m_vRealism.elementAt(nDriverNum);
                    else
                        sRealism = "";
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    if(bLocalDriver)
                        RallyGame.s_cGameLogic.m_nDriftPlayerPlace = i + 1;
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    SetPlayerInfo(cUIPlayerInfo, vColor, sPlace, sDriver, sCar, sTime, sTimeDiff, sRealism);
                }

                float nBestScore = fDriversScore[0];
                for(int i = 0; i < m_vDrivers.size(); i++)
                {
                    int nDriverNum = nDriversIndexes[i];
                    boolean bLocalDriver = ((Boolean)m_vHuman.elementAt(nDriverNum)).booleanValue();
                    UIStatic cUIPlayerInfo = (UIStatic)m_cPlayers.GetItem(i);
                    Vector vColor = GetFontColor(bLocalDriver);
                    String sCash = (String)m_vDiffs.elementAt(nDriverNum);
                    sCash = sCash.replaceAll(new String(" "), new String("0"));
                    sCash = sCash.replaceAll(new String("-"), new String("0"));
                    int nCash = Integer.parseInt(sCash);
                    int nPrize= RallyGame.GetCurrentTrackModule().GetRace().GetRaceInfo().m_nWinPrize;
                    // Only the winner can earn cash, and only if its value is below 1000; every
                    // other row gets 0.
                    if(i==0&&Float.parseFloat((String)m_vTimes.elementAt(nDriverNum))<1000)
                        nCash=nPrize;
                    else
                        nCash=0;

                    if(bLocalDriver)
                        m_nWinCash= nCash;

                    sCash = String.valueOf(nCash)+" &MenuCashPostfix&";
                    SetPlayerCash(cUIPlayerInfo, vColor, sCash);
                }
            }
            fTime = ProfileIntervalEnd();
            GameObject.CrashLogInfo("fTime="+fTime+"\n");
    }

	/**
	 * Marks the row active while writing the cash cell, then restores its previous active state.
	 */
	void SetPlayerCash(UIWindow cParent, Vector vColor, String sCash)
    {
        UIStatic cUITimeDiff = (UIStatic)cParent.GetElem("ID_TIME_DIFF");
        boolean bActive = cParent.m_bActive;
        cParent.SetActive(true);
        cUITimeDiff.SetTextColorV(vColor);
        cUITimeDiff.SetText(sCash);
        cParent.SetActive(bActive);
    }

	/**
	 * Every row must contain all six cells. The time cell depends on race type: drift shows a
	 * nonzero score dotted, or "&failed&" for 0. Burn shows the sentinel as failed, a nonzero
	 * value dotted, and 0 as "&noscore&". Legal leaves it blank. Brakes show failed above 999,
	 * else the value minus one, so "8.0" becomes " 7.0 m". Other types show the stored time.
	 */
	void SetPlayerInfo(UIWindow cParent, Vector vColor, String sPlace, String sDriver, String sCar, String sTime, String sTimeDiff, String sRealism)
    {
        
        UIStatic cUIPlace = (UIStatic)cParent.GetElem("ID_PLACE");
        UIStatic cUIDriver = (UIStatic)cParent.GetElem("ID_DRIVER");
        UIStatic cUICar = (UIStatic)cParent.GetElem("ID_CAR");
        
        UIStatic cUITime = (UIStatic)cParent.GetElem("ID_TIME");
        UIStatic cUITimeDiff = (UIStatic)cParent.GetElem("ID_TIME_DIFF");
        UIStatic cUIRealism = (UIStatic)cParent.GetElem("ID_REALISM");
        boolean bActive = cParent.m_bActive;
        cParent.SetActive(true);
        cUIPlace.SetTextColorV(vColor);
        cUIDriver.SetTextColorV(vColor);
        cUICar.SetTextColorV(vColor);
        cUITime.SetTextColorV(vColor);
        cUITimeDiff.SetTextColorV(vColor);
        cUIRealism.SetTextColorV(vColor);
        if(m_bLegalRace)
            cUIPlace.SetText("");
        else
            cUIPlace.SetText(sPlace);
        cUIDriver.SetText(sDriver);
        cUICar.SetText(sCar);

        if(m_bDrifftRace)
        {
            if(Integer.parseInt(sTime.replaceAll(new String(" "), new String("0")))!=0)
                cUITime.SetText(""+RallyGame.ToDottedString(Integer.parseInt(sTime.replaceAll(new String(" "), new String("0")))));
            else
                cUITime.SetText("&failed&");
        } else
        if(m_bLegalRace||m_bBurnRace)
        {
            if(m_bBurnRace&&Integer.parseInt(sTime.replaceAll(new String(" "), new String("0"))) == 1E9f)
                cUITime.SetText("&failed&");
            else
                if( m_bBurnRace&&Integer.parseInt(sTime.replaceAll(new String(" "), new String("0"))) != 0)
                    cUITime.SetText(""+RallyGame.ToDottedString(Integer.parseInt(sTime.replaceAll(new String(" "), new String("0")))));
        else
                if(m_bLegalRace)
                    cUITime.SetText("");
                else
                    cUITime.SetText("&noscore&");
        } else
        if(m_bBrakesRace)
        {
            if(Float.parseFloat(sTime.replaceAll(new String(" "), new String("0")))>999)
                cUITime.SetText("&failed&");
            else
            cUITime.SetText(" "+(Float.parseFloat(sTime.replaceAll(new String(" "), new String("0")))-1)+" m");
        } else
        {
            cUITime.SetText(sTime);
        }
        cUITimeDiff.SetText(sTimeDiff);
        cUIRealism.SetText(sRealism);
        cParent.SetActive(bActive);
    }

	/**
	 * Empties all six vectors together so their indexes stay aligned.
	 */
	void ClearTimes()
    {
        m_vTimes.clear();
        m_vDrivers.clear();
        m_vCars.clear();
        m_vDiffs.clear();
        m_vHuman.clear();
        m_vRealism.clear();
    }

	/**
	 * A yes to the repair dialog (15) finishes the race and opens UI 30 with argument 16. A yes to
	 * the try-again dialog (30) restarts the race.
	 */
	void OnYesFromDlg(int nID)
    {
        super.OnYesFromDlg(nID);
        switch(nID)
        {
            case 15:
                GetFadeOutWnd().ForceFadeOut(true);
                RallyGame.RaceFinishedNormal();
                ((RallyMainMenuModule)GetModule()).ShowUI(30, new Integer(16));
                break;

            case 30:
                Restart();
                break;
        }
    }

	/**
	 * A no to the repair dialog finishes the race without the repair screen. A no to try-again
	 * does nothing and leaves this screen open.
	 */
	void OnNoFromDlg(int nID)
    {
        super.OnNoFromDlg(nID);
        switch(nID)
        {
            case 15:
                RallyGame.RaceFinishedNormal();
                break;
        }
    }

	/**
	 * Sets the flag before UpdateButtons so the buttons show the new state at once.
	 */
	void DisableAll()
    {
        m_bDisabled = true;
        UpdateButtons();
    }

	void EnableAll()
    {
        m_bDisabled = false;
        UpdateButtons();
    }

	/**
	 * Every button follows IsDisabled. Save ghost is also held disabled by m_bSaveGhostDisabled,
	 * and demo builds keep both replay buttons off. All six buttons are cast to UIMenuButton
	 * without a null check.
	 */
	void UpdateButtons()
    {
        ((UIMenuButton)GetElem("ID_REPLAY")).SetDisabled(IsDisabled());
        ((UIMenuButton)GetElem("ID_SAVE_REPLAY")).SetDisabled(IsDisabled());
        ((UIMenuButton)GetElem("ID_SAVE_GHOST")).SetDisabled(m_bSaveGhostDisabled || IsDisabled());
        ((UIMenuButton)GetElem("ID_CONTINUE")).SetDisabled(IsDisabled());
        ((UIMenuButton)GetElem("ID_OK")).SetDisabled(IsDisabled());
        ((UIMenuButton)GetElem("ID_TRY_AGAIN")).SetDisabled(IsDisabled());
        if(RallyGame.m_bDemoVW)
        {
            ((UIButton)GetElem("ID_SAVE_REPLAY")).SetDisabled(true);
            ((UIButton)GetElem("ID_REPLAY")).SetDisabled(true);
        }
    }

	/**
	 * The single gate read by OnUICommand and UpdateButtons, so an override changes both input
	 * handling and button state.
	 */
	boolean IsDisabled()
    {
        return m_bDisabled;
    }

	/**
	 * Empty hook; this class does nothing when results are added.
	 */
	void ResultsAdded()
    {
    }
}
