import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Saved replays and ghosts (UI 20), opened from the main menu. A replay is loaded and played in
 * the replay screen (ReplayManager.LoadAndExecuteReplay); a ghost (saved from the post-race
 * screen) is raced against: its race is offered as the one race of the arcade screen (UI 40),
 * which comes back here when the race ends. Back returns to the main menu.
 */
public class MenuReplayLoad extends RallyUserInterface
{
	static final int	ID_LOAD		= 2001;
	static final int	ID_BACK		= 2002;

	/**
	 * Ghost file of the ghost race chosen here; null for any other race.
	 */
	static String		ms_sGhostFile	= null;

	UIListBoxModern		m_cList			= null;
	UIStatic			m_cInfoText		= null;
	UIStatic			m_cInfoText2	= null;
	UIButton			m_cLoadBtn		= null;

	MenuReplayLoad()
	{
		super();

		m_sFile = "data\\menu\\scr\\ReplayLoad.scr";
	}

	public void OnInit()
	{
		super.OnInit();

		m_cList = (UIListBoxModern)GetElem("ID_LISTBOX_REPLAYS");
		m_cInfoText = (UIStatic)GetElem("ID_INFO_TEXT");
		m_cInfoText2 = (UIStatic)GetElem("ID_INFO_TEXT_2");
		m_cLoadBtn = (UIButton)GetElem("ID_LOAD");

		m_cInfoText.SetText("");
		m_cInfoText2.SetText("");
	}

	public void Show()
	{
		ms_sGhostFile = null;

		RefreshList();
		UpdateButtons();

		super.Show();

		if (m_bInited)
			TryPlayMusic();
	}

	/**
	 * The replays, then the ghosts, of the replay folder; the item data is the file's path.
	 */
	void RefreshList()
	{
		m_cList.Clear();

		String[] asReplays = ReplayManager.GetReplayNames();
		for (int i = 0; i < asReplays.length; i++)
			m_cList.AddItem(asReplays[i], ReplayManager.GetReplayFileName(asReplays[i]));

		String[] asGhosts = GetGhostNames();
		for (int i = 0; i < asGhosts.length; i++)
			m_cList.AddItem(asGhosts[i] + " &MenuReplayLoadGhost&", ReplayManager._REPLAY_DIR + asGhosts[i] + ReplayManager._INPUT_EXT);

		if (m_cList.GetItemCount() > 0)
			m_cList.SetSelection(0);

		UpdateInfo();
	}

	static String[] GetGhostNames()
	{
		File[] aFiles = new File(ReplayManager._REPLAY_DIR).listFiles();
		if (aFiles == null)
			return new String[0];

		java.util.Vector vNames = new java.util.Vector();
		for (int i = 0; i < aFiles.length; i++)
		{
			String sName = aFiles[i].getName();
			if (aFiles[i].isFile() && sName.endsWith(ReplayManager._INPUT_EXT))
				vNames.addElement(sName.substring(0, sName.length() - ReplayManager._INPUT_EXT.length()));
		}

		String[] asNames = new String[vNames.size()];
		vNames.copyInto(asNames);
		Arrays.sort(asNames);
		return asNames;
	}

	String GetSelectedFile()
	{
		UIButton cButton = m_cList.GetSelected();
		if (cButton == null)
			return null;
		return (String)cButton.GetData();
	}

	static boolean IsGhostFile(String sFile)
	{
		return sFile.endsWith(ReplayManager._INPUT_EXT);
	}

	void UpdateButtons()
	{
		m_cLoadBtn.SetDisabled(GetSelectedFile() == null);
		if (GetSelectedFile() != null && IsGhostFile(GetSelectedFile()))
			m_cLoadBtn.SetText("&MenuReplayLoadRaceGhost&");
		else
			m_cLoadBtn.SetText("&MenuReplayLoadWatch&");
	}

	/**
	 * Labels in ID_INFO_TEXT, the values on the same rows in ID_INFO_TEXT_2.
	 */
	void UpdateInfo()
	{
		String sFile = GetSelectedFile();
		String sInfo = "";
		String sInfo2 = "";

		File cFile = sFile != null ? new File(sFile) : null;
		if (cFile != null && cFile.exists())
		{
			SimpleDateFormat cDate = new SimpleDateFormat(Text.Get("&DateTimeFormat&"), Locale.getDefault());
			String sDate = cDate.format(new Date(cFile.lastModified()));

			if (IsGhostFile(sFile))
			{
				GhostInfo cGhost = ReplayManager.GetGhostInfo(sFile);
				if (cGhost != null)
				{
					sInfo = "&MenuReplaySaveFile& \n" +
							"&MenuReplaySaveDataAndTime&\n" +
							"&MenuReplaySavePlayerName&\n" +
							"&MenuReplaySaveCarName&\n" +
							"&MenuReplaySaveRace&\n" +
							"&MenuReplayLoadTime&\n";
					sInfo2 = cFile.getName() + "\n" +
							sDate + "\n" +
							cGhost.m_sDriverName + "\n" +
							"&" + cGhost.m_sCarID + "_NAME&" + "\n" +
							GetGhostRaceName(cGhost) + "\n" +
							RaceTimer.TimeToStringWithDNF(cGhost.m_fResultTime) + "\n";
				}
			}
			else
			{
				ReplayInfo cReplay = ReplayManager.GetReplayInfo(sFile);
				if (cReplay != null)
				{
					sInfo = "&MenuReplaySaveFile& \n" +
							"&MenuReplaySaveDataAndTime&\n" +
							"&MenuReplaySavePlayerName&\n" +
							"&MenuReplaySaveCarName&\n" +
							"&MenuReplaySaveRace&\n";
					sInfo2 = cFile.getName() + "\n" +
							sDate + "\n" +
							cReplay.m_sPlayerName + "\n" +
							"&" + cReplay.m_sCarName + "_NAME&" + "\n" +
							"&" + cReplay.m_sCupName + "_NAME&" + " - " + cReplay.m_sTrackName;
				}
			}
		}

		m_cInfoText.SetText(sInfo);
		m_cInfoText2.SetText(sInfo2);
	}

	/**
	 * The race of a ghost: its best time info is "<mode>/<race>".
	 */
	static String GetGhostRaceID(GhostInfo cGhost)
	{
		if (cGhost.m_sBestTimeInfo == null)
			return null;
		int n = cGhost.m_sBestTimeInfo.indexOf('/');
		if (n < 0)
			return null;
		return cGhost.m_sBestTimeInfo.substring(n + 1);
	}

	static String GetGhostRaceName(GhostInfo cGhost)
	{
		String sRaceID = GetGhostRaceID(cGhost);
		if (sRaceID == null)
			return "";
		return "&" + sRaceID + "_NAME&";
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_LOAD"))
			return ID_LOAD;
		if (sId.equals("ID_BACK"))
			return ID_BACK;

		return super.TranslateIdToInt(sId);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		int nID = TranslateIdToInt(cSender.m_sId);

		if (nCommand == 0)
		{
			switch (nID)
			{
				case ID_LOAD :
					if (!m_cLoadBtn.m_bDisabled)
						CallOnFrameEnd("OnLoad");
					break;
				case ID_BACK :
					CallOnFrameEnd("OnBack");
					break;
			}
		}

		// A double click on an entry loads it.
		if (nCommand == 1 && nID == 202 && !m_cLoadBtn.m_bDisabled)
			CallOnFrameEnd("OnLoad");
	}

	void OnUINotify(UIWindow cSender, int nEvent)
	{
		super.OnUINotify(cSender, nEvent);

		if (nEvent == 3 && cSender == m_cList)
		{
			UpdateInfo();
			UpdateButtons();
		}
	}

	void OnBack()
	{
		RallyGame.s_cMenuModule.ShowUI(0);
	}

	void OnKeyEscape()
	{
		OnBack();
	}

	void OnLoad()
	{
		String sFile = GetSelectedFile();
		if (sFile == null)
			return;

		if (IsGhostFile(sFile))
			RaceGhost(sFile);
		else
			WatchReplay(sFile);
	}

	void WatchReplay(String sFile)
	{
		if (ReplayManager.GetReplayInfo(sFile) == null)
		{
			LoadError();
			return;
		}

		TryStopMusic();

		// the loading screen is drawn before the track loads
		((RallyMainMenuModule)GetModule()).ShowUI(41);
		((RallyUILoading)((RallyMainMenuModule)GetModule()).GetCurrentUI()).OnLoadingProgress(0.0f);
		ForceRender();

		RallyGame.s_cMenuModule.RemoveCar();
		RallyGame.s_cMenuModule.RemoveBossCar();

		ReplayManager.LoadAndExecuteReplay(sFile);

		// The replay screen is up when the replay loaded; else back to the list.
		if (RallyGame.GetCurrentTrackModule() == null)
		{
			RallyGame.s_cMenuModule.ShowUI(20);
			LoadError();
		}
	}

	/**
	 * The ghost's race is raced in the arcade mode, as the only race of the arcade screen.
	 */
	void RaceGhost(String sFile)
	{
		GhostInfo cGhost = ReplayManager.GetGhostInfo(sFile);
		if (cGhost == null)
		{
			LoadError();
			return;
		}

		GameLogic cGameLogic = RallyGame.GetGameLogic();
		if (cGameLogic == null || !cGameLogic.GetID().equals("SingleRace") || cGameLogic.m_bForReplay)
		{
			RallyGame.s_cMenuModule.RemoveBossCar();
			RallyGame.s_cMenuModule.RemoveCar();
			RallyGame.SetGameLogic("SingleRace", false);
		}

		RaceInfo cRace = RallyGame.GetGameLogic().FindRace(GetGhostRaceID(cGhost));
		if (cRace == null)
		{
			YesNoDialog(-1, "&MenuReplayLoadErrorTitle&", "&MenuReplayLoadNoRaceText&", null, null, null, false, "ID_OK");
			return;
		}

		TryStopMusic();
		MenuSelectCar.ClearCareerCars();
		ms_sGhostFile = sFile;
		RallyGame.s_cMenuModule.ShowUI(40, cRace);
	}

	void LoadError()
	{
		YesNoDialog(-1, "&MenuReplayLoadErrorTitle&", "&MenuReplayLoadErrorText&", null, null, null, false, "ID_OK");
	}
}
