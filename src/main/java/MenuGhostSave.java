/*
 * Lets the player name and save the ghost of the race just driven as a file in the replay folder.
 * Show fills the list with the saved ghosts and refreshes the info panel and the Save button.
 * Commands and notifications keep the button's enabled state in step with the typed name. OnSave
 * either asks before overwriting an existing file, and the yes reply reaches Save through
 * OnYesFromDlg, or calls Save at once. Save writes the main driver's ghost stream, reports the
 * outcome in a dialog and refreshes the list.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the ghost of the player's finished run under a typed name (UI 56, from the post-race
 * screen): the ghost file <replay folder><name><ghost extension>, which the replay list (UI 20)
 * offers to race against. It lists the ghosts already saved and asks before overwriting one.
 * Back returns to the post-race screen.
 */
public class MenuGhostSave extends RallyUserInterface
{
	static final int	ID_BACK		= 5601;
	static final int	ID_SAVE		= 5602;

	/**
	 * Id of the overwrite question; OnYesFromDlg compares the reply against it to know that yes
	 * should save.
	 */
	static final int	_DLG_OVERWRITE	= 18;

	/**
	 * Seconds the save confirmation stays up before HideSaveOKDlg closes it.
	 */
	float			m_fDialogDelayTime	= 1.75f;

	UIListBoxModern	m_cList			= null;
	UIStatic		m_cInfoText		= null;
	UIStatic		m_cInfoText2	= null;
	UIButton		m_cSaveBtn		= null;
	UIEdit			m_cEdit			= null;

	MenuGhostSave()
	{
		super();

		m_sFile = "data\\menu\\scr\\GhostSave.scr";
	}

	public void OnInit()
	{
		super.OnInit();

		// The replay folder is made if absent so that the ghost can be written there and listed.
		File cDir = new File(ReplayManager._REPLAY_DIR);
		if (!cDir.exists())
			cDir.mkdir();

		m_cList = (UIListBoxModern)GetElem("ID_LISTBOX_GHOSTS");
		m_cInfoText = (UIStatic)GetElem("ID_INFO_TEXT");
		m_cInfoText2 = (UIStatic)GetElem("ID_INFO_TEXT_2");
		m_cSaveBtn = (UIButton)GetElem("ID_SAVE");
		m_cEdit = (UIEdit)GetElem("ID_EDIT");

		// the same names as the replays'
		m_cEdit.m_sAllowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,;[] {}()=-_0123456789";
		// With the allowed characters above, this limits the typed name to 15 characters, which
		// becomes the file name before the extension.
		m_cEdit.m_nMaxChar = 15;
	}

	public void Show()
	{
		RefreshList();
		UpdateButtons();

		super.Show();

		// Focus and check go to the edit only once the screen is initialised, so the player can
		// type at once.
		if (m_bInited)
		{
			m_cEdit.SetFocus(true);
			m_cEdit.SetCheck(true);
		}

		// Paired with ShowAfterSaveReplay, which OnBack calls on the way out.
		RallyGame.GetCurrentTrackModule().HideBeforeSaveReplay();

		TryPlayMusic();
	}

	void RefreshList()
	{
		m_cList.Clear();

		String[] asNames = MenuReplayLoad.GetGhostNames();
		for (int i = 0; i < asNames.length; i++)
			m_cList.AddItem(asNames[i], asNames[i]);

		UpdateInfo();
	}

	String GetFileName(String sName)
	{
		// Example: the name run1 gives _REPLAY_DIR + "run1" + _INPUT_EXT.
		return ReplayManager._REPLAY_DIR + sName + ReplayManager._INPUT_EXT;
	}

	void UpdateButtons()
	{
		// Save is enabled only for a non-empty name that MenuChoosePlayer.IsFileNameOK accepts; a
		// focused button gives up its focus before it is disabled.
		boolean bOK = m_cEdit.m_sEditText.length() > 0 && MenuChoosePlayer.IsFileNameOK(m_cEdit.m_sEditText);
		if (!bOK && m_cSaveBtn.m_bFocus)
			m_cSaveBtn.SetFocus(false);
		m_cSaveBtn.SetDisabled(!bOK);
	}

	/**
	 * The selected ghost: labels in ID_INFO_TEXT, values on the same rows in ID_INFO_TEXT_2.
	 */
	void UpdateInfo()
	{
		// If nothing is selected, the file is gone, or GetGhostInfo returns null, both texts end
		// up empty.
		UIButton cButton = m_cList.GetSelected();
		String sInfo = "";
		String sInfo2 = "";

		if (cButton != null)
		{
			String sFile = GetFileName((String)cButton.GetData());
			File cFile = new File(sFile);
			GhostInfo cGhost = cFile.exists() ? ReplayManager.GetGhostInfo(sFile) : null;
			if (cGhost != null)
			{
				SimpleDateFormat cDate = new SimpleDateFormat(Text.Get("&DateTimeFormat&"), Locale.getDefault());
				sInfo = "&MenuReplaySaveFile& \n" +
						"&MenuReplaySaveDataAndTime&\n" +
						"&MenuReplaySavePlayerName&\n" +
						"&MenuReplaySaveCarName&\n" +
						"&MenuReplaySaveRace&\n" +
						"&MenuReplayLoadTime&\n";
				// The six values line up row by row with the six labels; the car name is a text
				// key built from the car id, so an id X gives &X_NAME&.
				sInfo2 = cFile.getName() + "\n" +
						cDate.format(new Date(cFile.lastModified())) + "\n" +
						cGhost.m_sDriverName + "\n" +
						"&" + cGhost.m_sCarID + "_NAME&" + "\n" +
						MenuReplayLoad.GetGhostRaceName(cGhost) + "\n" +
						RaceTimer.TimeToStringWithDNF(cGhost.m_fResultTime) + "\n";
			}
		}

		m_cInfoText.SetText(sInfo);
		m_cInfoText2.SetText(sInfo2);
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_BACK"))
			return ID_BACK;
		if (sId.equals("ID_SAVE"))
			return ID_SAVE;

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
				case ID_BACK :
					// Runs at the end of the frame rather than inside this handler.
					CallOnFrameEnd("OnBack");
					break;
				case ID_SAVE :
					if (!m_cSaveBtn.m_bDisabled)
						OnSave();
					break;
				// Command from a row of the ghost list: its name goes to the edit.
				case 202 :
					OnListButton();
					break;
			}
		}

		// Enter in the edit saves.
		if (nCommand == 3 && cSender == m_cEdit)
		{
			// Refreshed first so the enabled state matches the text just entered before Enter is
			// acted on.
			UpdateButtons();
			if (!m_cSaveBtn.m_bDisabled)
				OnSave();
		}

		UpdateButtons();
	}

	void OnUINotify(UIWindow cSender, int nEvent)
	{
		super.OnUINotify(cSender, nEvent);

		// Event 3 comes only from the list and refreshes the info; event 4 from any sender
		// refreshes the buttons.
		if (nEvent == 3 && cSender == m_cList)
			UpdateInfo();
		if (nEvent == 4)
			UpdateButtons();
	}

	/**
	 * A picked ghost gives its name to the edit, so Save overwrites it (after the question).
	 */
	void OnListButton()
	{
		if (UserInterface.GetActiveEdit() == m_cEdit)
			m_cEdit.SetCheck(false);

		UIButton cButton = m_cList.GetSelected();
		if (cButton != null)
			m_cEdit.SetText((String)cButton.GetData());
		UpdateInfo();
	}

	void OnBack()
	{
		if (UserInterface.GetActiveEdit() == m_cEdit)
		{
			m_cEdit.SetCheck(false);
			m_cEdit.ClearTexts();
		}

		RallyGame.GetCurrentTrackModule().ShowAfterSaveReplay();
		RallyGame.s_cMenuModule.ShowPrevUI();
	}

	void OnKeyEscape()
	{
		OnBack();
	}

	void OnSave()
	{
		if (UserInterface.GetActiveEdit() == m_cEdit)
			m_cEdit.SetCheck(false);

		// An existing file brings up the overwrite question; Save then runs only on yes.
		if (new File(GetFileName(m_cEdit.m_sEditText)).exists())
		{
			YesNoDialog(_DLG_OVERWRITE,
					"&MenuReplaySaveOverwriteTitle&",
					"&MenuReplaySaveOverwriteQuestion1& '" + m_cEdit.m_sEditText + "&MenuReplaySaveOverwriteQuestion2&",
					null, null, null, true, "ID_NO");
		}
		else
			Save();
	}

	/**
	 * Writes the ghost stream of the player's car.
	 */
	void Save()
	{
		TryStopMusic();

		boolean bSaved = false;
		Race cRace = RallyGame.GetCurrentTrackModule() != null ? RallyGame.GetCurrentTrackModule().GetRace() : null;
		RaceDriver cDriver = cRace != null ? cRace.GetMainDriver() : null;
		// Written only if the track module, race, main driver and car all exist and the race
		// allows it; otherwise bSaved stays false and the error dialog shows.
		if (cDriver != null && cDriver.GetCar() != null && cRace.CanSaveGhost(cDriver))
			bSaved = ReplayManager.WriteGhostFile(GetFileName(m_cEdit.m_sEditText), cDriver.GetCar(), cDriver.GetCar().m_cGhostStreamer);

		if (bSaved)
		{
			YesNoDialog(-1,
					"&MenuGhostSaveOKTitle&",
					"'" + m_cEdit.m_sEditText + "' &MenuGhostSaveOKText&",
					null, null, null, false, "ID_OK");

			// A pending auto-close is cancelled before a new one is scheduled, so repeated saves
			// leave one timer.
			DisableCallMethod("HideSaveOKDlg");
			CallMethodIn("HideSaveOKDlg", m_fDialogDelayTime);
		}
		else
		{
			YesNoDialog(-1,
					"&MenuGhostSaveErrorTitle&",
					"&MenuGhostSaveErrorText&" + " '" + m_cEdit.m_sEditText + "'.",
					null, null, null, false, "ID_OK");
		}

		RefreshList();
		((UIButton)GetElem("ID_BACK")).SetFocus(true);

		TryPlayMusic();
	}

	void HideSaveOKDlg()
	{
		// Replays a yes with id -1, which differs from _DLG_OVERWRITE, so closing does not save
		// again.
		OnYesFromDlg(-1);
	}

	void OnYesFromDlg(int nID)
	{
		// Any reply cancels the pending auto-close, so it cannot fire after the dialog is gone.
		DisableCallMethod("HideSaveOKDlg");

		super.OnYesFromDlg(nID);

		if (nID == _DLG_OVERWRITE)
			Save();
	}

	void OnNoFromDlg(int nID)
	{
		DisableCallMethod("HideSaveOKDlg");

		super.OnNoFromDlg(nID);
	}
}
