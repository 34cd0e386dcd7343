/*
 * Screen for saving the current replay under a typed name. Show rebuilds the list of existing
 * replay files from the replay directory, sorted by name with the extension removed, and Save is
 * enabled only while the edit holds a non-empty name that MenuChoosePlayer.IsFileNameOK accepts.
 * Picking a list entry copies its full name into the edit, and both Enter and Save go through
 * OnSave. OnSave asks yes/no question 17 when the file already exists and otherwise calls Save.
 * Save stores the replay through the track module's ReplayManager, shows a result dialog and
 * schedules HideSaveOKDlg; any yes or no answer cancels that pending call.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MenuReplaySave extends RallyUserInterface {
	/**
	 * Command ids that TranslateIdToInt returns for the back and save buttons; list entries map to
	 * 202 instead.
	 */
	static final int ID_BACK	= 5011;
	static final int ID_SAVE	= 5012;

	/**
	 * Seconds the success dialog stays up before HideSaveOKDlg closes it; read in Save.
	 */
	float m_fDialogDelayTime = 1.75f;

	UIListBoxModern m_cList;
	UIStatic m_cInfoText;
	UIStatic m_cInfoText2;
	UIButton	m_cSaveBtn;
	UIEdit			m_cEdit;

	public MenuReplaySave() {
		super();

		// Layout script for this screen; the element fields stay null until OnInit looks them up.
		m_sFile = "data\\menu\\scr\\ReplaySave.scr";
		m_cList = null;
		m_cInfoText = null;
		m_cInfoText2 = null;
		m_cSaveBtn = null;
		m_cEdit = null;
	}

	public void OnInit() {
		super.OnInit();

		// Create save directory if it doesn't already exist
		File cFile = new File(ReplayManager._REPLAY_DIR);
		if (!cFile.exists()) {
			// mkdir creates only the last path component, so the parent of the replay directory
			// must already exist.
			cFile.mkdir();
		}

		m_cList = (UIListBoxModern)GetElem("ID_LISTBOX_REPLAYS");
		m_cInfoText = (UIStatic)GetElem("ID_INFO_TEXT");
		m_cInfoText2 = (UIStatic)GetElem("ID_INFO_TEXT_2");
		m_cSaveBtn = (UIButton)GetElem("ID_SAVE");
		m_cEdit = (UIEdit)GetElem("ID_EDIT");

		// The edit accepts only these characters and at most 15 of them; OnSave builds the file
		// path from this text.
		m_cEdit.m_sAllowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,;[] {}()=-_0123456789";
		m_cEdit.m_nMaxChar = 15;
	}

	public void Show() {
		// The list and the Save button state are brought up to date before super.Show displays the
		// screen.
		RefreshList();
		UpdateButtons();

		super.Show();
		
		// The m_bInited guard gives the edit focus only after OnInit has looked it up.
		if (m_bInited) {
			m_cEdit.SetFocus(true);
			m_cEdit.SetCheck(true);
		}

		// OnBack undoes this with ShowAfterSaveReplay.
		RallyGame.GetCurrentTrackModule().HideBeforeSaveReplay();

		TryPlayMusic();

		m_cList.Reset();
	}

	void RefreshList() {
		m_cList.Clear();

		File cDir = new File(ReplayManager._REPLAY_DIR);
		if (!cDir.exists()) {
			return;
		}

		File [] tFiles = cDir.listFiles();

		java.util.Vector vProperFiles = new java.util.Vector();

		for (int i = 0; i < tFiles.length; i++) {
			// Only plain files ending with the replay extension are listed; subdirectories and
			// other files are skipped.
			if (tFiles[i].isFile() && tFiles[i].getName().endsWith(ReplayManager._XR_REPLAY_EXT)) {
				vProperFiles.addElement(tFiles[i]);
			}
		}

		// Make array for sorting our files
		String [] sFileNames = new String[vProperFiles.size()];

		for (int i = 0; i < vProperFiles.size(); i++) {
			File cFile = (File) vProperFiles.elementAt(i);
			String sFileName = cFile.getName();
			sFileNames[i] = sFileName.substring(0, sFileName.length() - ReplayManager._XR_REPLAY_EXT.length());
		}

		// Arrays.sort uses String.compareTo, so uppercase names sort before lowercase ones, e.g.
		// "Zeta" before "alpha".
		Arrays.sort(sFileNames);

		for (int i = 0; i < sFileNames.length; i++) {
			// The name serves as both text and data. The text may be shortened below, but the data
			// keeps the full name that FindNameInList and UpdateInfo use.
			int iButton = m_cList.AddItem(sFileNames[i], sFileNames[i]);
			UIButton cButton = (UIButton)m_cList.GetItem(iButton);
			
			// Shorten text that doesn't fit the button
			String sText = cButton.GetText();
			String sTemp = new String(sText);
			if (cButton.GetTextExtent(sTemp).fX > cButton.GetSize().fX) {
				int iChar = 0;
				// Each pass trims one more character, and the first pass already drops two (length
				// - 1 - 1). For example, "abcdefghij" is first tried as "abcdefgh(...)".
				while (cButton.GetTextExtent(sTemp + "(...)").fX > cButton.GetSize().fX) {
					iChar++;
					sTemp = sText.substring(0, sText.length() - 1 - iChar);
				}

				sTemp += "(...)";
			}

			cButton.SetText(sTemp);
		}

		// Update info window
		UpdateInfo((UIButton)m_cList.GetSelected());
	}

	void UpdateButtons() {
		// The null check covers calls made before OnInit has looked the button up.
		if (m_cSaveBtn != null) {
			if (	m_cEdit.m_sEditText.length() > 0 &&
					MenuChoosePlayer.IsFileNameOK(m_cEdit.m_sEditText)) {
				m_cSaveBtn.SetDisabled(false);
			}
			else {
				// Focus is dropped before the button is disabled, so a disabled button does not
				// keep keyboard focus.
				if (m_cSaveBtn.m_bFocus) {
					m_cSaveBtn.SetFocus(false);
				}
				m_cSaveBtn.SetDisabled(true);

			}
		}
	}

	void OnUICommand(UIWindow cSender, int nCommand) {
		super.OnUICommand(cSender, nCommand);

		int nID = TranslateIdToInt(cSender.m_sId);

		// Command 0 is dispatched by sender id, and 202 is the id TranslateIdToInt gives list
		// entries.
		if (nCommand == 0) {
			switch (nID) {
				case ID_BACK :
					CallOnFrameEnd("OnBack");
					break;
				case ID_SAVE :
					OnSave();
					break;
				case 202 :
					OnListButton();
					break;

			}
		}

		// Command 3 is treated as Enter in the edit, whatever the sender.
		if (nCommand == 3) {
			OnEditEnter();
		}

		// Command 1 on a list entry saves at once, but only while Save is enabled.
		if (	nCommand == 1 &&
				nID == 202 &&
				!m_cSaveBtn.m_bDisabled) {
			OnSave();
		}

		// Button state is checked again after every command, because the handlers can change the
		// edit text.
		UpdateButtons();
	}

	void OnUINotify(UIWindow cSender, int nEvent) {
		super.OnUINotify(cSender, nEvent);

		// Event 3 refreshes the info box for the selected entry, and event 4 checks the Save
		// button again.
		if (nEvent == 3) {
			UpdateInfo((UIButton)m_cList.GetSelected());
		}

		if (nEvent == 4) {
			UpdateButtons();
		}
	}

	void OnBack() {
		// The edit is unchecked and cleared only when it is the active edit.
		if (UserInterface.GetActiveEdit() == m_cEdit) {
			m_cEdit.SetCheck(false);
            m_cEdit.ClearTexts();
		}

		RallyGame.GetCurrentTrackModule().ShowAfterSaveReplay();
		RallyGame.s_cMenuModule.ShowPrevUI();
	}

	void OnKeyEscape() {
		OnBack();
	}

	void OnListButton() {
		if (UserInterface.GetActiveEdit() == m_cEdit) {
			m_cEdit.SetCheck(false);
		}

		UIButton cButton = (UIButton)m_cList.GetSelected();
		UpdateInfo(cButton);

		// Copying the picked name into the edit makes Save target that file, which then triggers
		// the overwrite question. The data holds the whole name; the text may be shortened.
		m_cEdit.SetText((String)cButton.GetData());
	}

	void OnEditEnter() {
		if (	m_cEdit.m_sEditText.length() > 0 &&
				MenuChoosePlayer.IsFileNameOK(m_cEdit.m_sEditText)) {
			// An exact, case-sensitive match against an existing entry scrolls that entry into
			// view and selects it.
			int nExisting = FindNameInList(m_cEdit.m_sEditText);
			if (nExisting != -1) {

				// Select the existing item
				m_cList.EnsureVisible(nExisting);
				m_cList.SetSelection(nExisting);
			}
		}

		// UpdateButtons runs first, so the check below uses the current text.
		UpdateButtons();

		if (!m_cSaveBtn.m_bDisabled) {
			OnSave();
		}
	}

	/**
	 * A linear search over the full names stored as item data rather than the possibly shortened
	 * text; it returns -1 when no entry matches.
	 */
	int FindNameInList(String sName) {
		UIButton btn = null;
		for (int i = 0; i < m_cList.GetItemCount(); i++) {
			btn = (UIButton)m_cList.GetItem(i);
			if (sName.compareTo((String)btn.GetData()) == 0) {
				return i;
			}
		}

		return -1;
	}

	void UpdateInfo(UIButton cButton) {
		if (cButton == null) {
			m_cInfoText.SetText("");
			m_cInfoText2.SetText("");
			return;
		}

		// The path is rebuilt from the item data as directory + name + extension.
		String sFileName = ReplayManager._REPLAY_DIR + cButton.GetData() + ReplayManager._XR_REPLAY_EXT;
		File cFile = new File(sFileName);
		String sInfo = "";
		String sInfo2 = "";
		if (cFile.exists()) {
			ReplayInfo cInfo = GetReplayInfo(sFileName);
			long time = cFile.lastModified();
			SimpleDateFormat cDate = new SimpleDateFormat(Text.Get("&DateTimeFormat&"), Locale.getDefault());
			String sDate = cDate.format(new Date(time));
			// Labels go in the left box, and sInfo2 holds the matching values line for line: file,
			// date, player, car and race.
			sInfo = "&MenuReplaySaveFile& \n" +
						"&MenuReplaySaveDataAndTime&\n" +
						"&MenuReplaySavePlayerName&\n" +
						"&MenuReplaySaveCarName&\n" +
						"&MenuReplaySaveRace&\n";

			// Shorten text that doesn't fit the info box
			String sText = sFileName;
			UIStatic cStatic = (UIStatic)GetElem("ID_INFO_TEXT_2");
			String sTemp = new String(sText);
			// Text is measured with TOP_LEFT positioning, and the box's own flags are restored
			// afterwards.
			int nFlags = cStatic.m_nTextPosFlags;
			cStatic.SetTextPosFlags(ESpriteText.TOP_LEFT);
			if (cStatic.GetTextExtent(sTemp).fX > cStatic.GetSize().fX) {
				int i = 0;
				while (cStatic.GetTextExtent(sTemp + "(...)").fX > cStatic.GetSize().fX) {
					i++;
					// The same trimming as in RefreshList, applied to the full path.
					sTemp = sText.substring(0, sText.length() - 1 - i);
				}

				sTemp += "(...)";
			}
			cStatic.SetTextPosFlags(nFlags);

			sInfo2 = sTemp + "\n" +
						sDate + "\n" +
						cInfo.m_sPlayerName + "\n" +
						"&" + cInfo.m_sCarName + "_NAME&" + "\n" +
						"&" + cInfo.m_sCupName + "_NAME&" + " - " + cInfo.m_sTrackName;
		}

		m_cInfoText.SetText(sInfo);
		m_cInfoText2.SetText(sInfo2);
	}

	void OnSave() {
		if (UserInterface.GetActiveEdit() == m_cEdit) {
			m_cEdit.SetCheck(false);
		}

		// Always confirm if exists
		File cFile = new File(ReplayManager._REPLAY_DIR + m_cEdit.m_sEditText + ReplayManager._XR_REPLAY_EXT);
		// getName removes the directory, and the extension is then cut off for the dialog text.
		String sFileName = cFile.getName();
		String sFileNameNoExt = sFileName.substring(0, sFileName.length() - ReplayManager._XR_REPLAY_EXT.length());
		if (cFile.exists()) {
			// Id 17 routes a yes answer to OnYesFromDlg, which calls Save.
			YesNoDialog(17,
					"&MenuReplaySaveOverwriteTitle&",
					"&MenuReplaySaveOverwriteQuestion1& '" + sFileNameNoExt + "&MenuReplaySaveOverwriteQuestion2&",
					null, null, null, true, "ID_NO");
		}
		else {
			Save();
		}
	}

	void Save() {
		// Music stops while the replay is stored and starts again at the end.
		TryStopMusic();

		// The value stays -1 when there is no track module, which leads to the error dialog.
		int nResult = -1;
		if (RallyGame.GetCurrentTrackModule() != null) {
			nResult = RallyGame.GetCurrentTrackModule().GetReplayManager().StoreReplay(m_cEdit.m_sEditText);
		}

		String sFile = null;
		// A StoreReplay result of 0 counts as success.
		if (nResult == 0) {
			YesNoDialog(-1,
					"&MenuReplaySaveOKTitle&",
					"'" + m_cEdit.m_sEditText + "' &MenuReplaySaveOKText&",
					null, null, null, false, "ID_OK");

			// Any earlier pending hide is cancelled before a new one is scheduled, so at most one
			// is pending.
			DisableCallMethod("HideSaveOKDlg");
			CallMethodIn("HideSaveOKDlg", m_fDialogDelayTime);
			// sFile is set only on success, so the list scrolls to the new entry only after the
			// refresh in that case.
			sFile = m_cEdit.m_sEditText;
		}
		else {
			YesNoDialog(-1,
					"&MenuReplaySaveErrorTitle&",
					"&MenuReplaySaveErrorText&" + " '" + m_cEdit.m_sEditText + "'.",
					null, null, null, false, "ID_OK");
		}
			
		RefreshList();

		if (sFile != null) {
			int nSelect = FindNameInList(sFile);
			m_cList.EnsureVisible(nSelect);
		}

		((UIButton)GetElem("ID_BACK")).SetFocus(true);

		TryPlayMusic();
	}

	int TranslateIdToInt(String sId) {
		if (sId.equals("ID_BACK")) {
			return ID_BACK;
		}
		if (sId.equals("ID_SAVE")) {
			return ID_SAVE;
		}
		if (sId.equals("ID_BUTTON")) {
			return 202;
		}

		return super.TranslateIdToInt(sId);
	}

	void HideSaveOKDlg() {
		// The OK dialog is closed as if confirmed, with id -1, which matches no case below.
		OnYesFromDlg(-1);
	}

	void OnYesFromDlg(int nID) {
// Any answer cancels the pending auto-hide, so the timer cannot close a later dialog.
DisableCallMethod("HideSaveOKDlg");

		super.OnYesFromDlg(nID);

		switch (nID) {
			// 17 is the overwrite confirmation raised by OnSave.
			case 17 :
				Save();
				break;
		}
	}

	void OnNoFromDlg(int nID) {
DisableCallMethod("HideSaveOKDlg");

		super.OnNoFromDlg(nID);
	}

	/**
	 * Returns null when the file is missing; otherwise returns ReplayManager's info for it.
	 */
	static ReplayInfo GetReplayInfo(String sFileName) {
		File cFile = new File(sFileName);
		if (cFile.exists()) {
			cFile.lastModified();
			ReplayInfo cInfo = ReplayManager.GetReplayInfo(sFileName);
			return cInfo;
		}

		return null;
	}
}
