/*
 * Screen that lists the current player's rollback points and loads one after confirmation. Show
 * fills the list from the player's m_vRollbackPoints, each entry carrying its RollbackPointInfo as
 * data, and registers itself on the list through m_cMenuRollback. OnBack and a confirmed load both
 * clear that link. Selecting an entry shows its name, file date, progress and cash, and Load is
 * enabled only while an entry is selected.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MenuRollback extends RallyUserInterface {
	/**
	 * Ids that TranslateIdToInt returns for the two buttons; list entries map to 202.
	 */
	static final int ID_EXIT = 2011;
	static final int ID_LOAD = 2012;

	UIListBoxModern m_cList = null;
	UIStatic m_cInfoText = null;
	UIStatic m_cInfoText2 = null;
	UIButton m_cLoad = null;

	MenuRollback() {
		super();

		m_sFile = "data\\menu\\scr\\Rollback.scr";
	}

	public void OnInit() {
		super.OnInit();

		m_cList = (UIListBoxModern)GetElem("ID_LISTBOX");
		m_cInfoText = (UIStatic)GetElem("ID_INFO_TEXT");
		m_cInfoText.SetText("");

		m_cInfoText2 = (UIStatic)GetElem("ID_INFO_TEXT_2");
		m_cInfoText2.SetText("");

		m_cLoad = (UIButton)GetElem("ID_LOAD");
	}

	public void Show() {
		m_cList.Reset();
		RefreshList();

		UpdateButtons();

		super.Show();

		// The link is set after super.Show and cleared by OnBack and by a confirmed load.
		m_cList.m_cMenuRollback = this;
	}

	void RefreshList() {
		m_cList.Clear();

		java.util.Vector vPoints = RallyGame.ms_CurrentPlayer.m_vRollbackPoints;

		for (int i = 0; i < vPoints.size(); i++) {
			Player.RollbackPointInfo cInfo = (Player.RollbackPointInfo)vPoints.elementAt(i);
			// The point's name is the entry text, and the info object is the data that UpdateInfo
			// and OnYesFromDlg read back.
			m_cList.AddItem(cInfo.m_sName, cInfo);
		}
	}

	void UpdateButtons() {
		if (m_cLoad != null) {
			// Load stays disabled whenever nothing is selected.
			m_cLoad.SetDisabled(m_cList.GetSelected() == null);
		}
	}

	void OnUICommand(UIWindow cSender, int nCommand) {
		super.OnUICommand(cSender, nCommand);

		int nID = TranslateIdToInt(cSender.m_sId);

		if (nCommand == 0) {
			switch (nID) {
				case 202 :
					OnListButton();
					break;
				case ID_EXIT :
					OnBack();
					break;
				case ID_LOAD :
					OnLoad();
					break;
			}
		}

		// Command 1 on a list entry opens the same confirmation as the Load button.
		if (	nCommand == 1 &&
				nID == 202 &&
				!m_cLoad.m_bDisabled) {
			OnLoad();
		}


		UpdateButtons();
	}

	void OnUINotify(UIWindow cSender, int nEvent) {
		super.OnUINotify(cSender, nEvent);

		if (nEvent == 3) {
			UpdateInfo((UIButton)m_cList.GetSelected());
			UpdateButtons();
		}
	}

	void OnBack() {
		// A dead player goes to screen 0; otherwise the player goes to the screen a successful
		// load opens, 40 in arcade mode and 11 otherwise.
		if (RallyGame.ms_CurrentPlayer.m_bDead) {
			RallyGame.s_cMenuModule.ShowUI(0);
		}
		else {
			RallyGame.s_cMenuModule.ShowUI(RallyGame.IsArcadeMode() ? 40 : 11);
		}

		m_cList.m_cMenuRollback = null;
	}

	void OnKeyEscape() {
		OnBack();
	}

	void OnListButton() {
		UIButton cButton = (UIButton)m_cList.GetSelected();
		UpdateInfo(cButton);
	}

	void UpdateInfo(UIButton cButton) {
		if (cButton == null) {
			m_cInfoText.SetText("");
			m_cInfoText2.SetText("");
			return;
		}

		Player.RollbackPointInfo cInfo = (Player.RollbackPointInfo)cButton.GetData();

		File cFile = new File(cInfo.m_sFileName);
		// The date shown is the file's last-modified time, formatted with the localized pattern.
		long time = cFile.lastModified();
		SimpleDateFormat cDate = new SimpleDateFormat(Text.Get("&DateTimeFormat&"), Locale.getDefault());
		String sDate = cDate.format(new Date(time));

		// Blank lines keep the labels and values in step across the two boxes: name row, date,
		// progress and cash.
		String sInfo = cInfo.m_sName + "\n\n" +
						Text.Get("&MenuRollbackInfoData&") + "\n" + "\n" +
						Text.Get("&ProfileInfoProgress&") + "\n" + "\n" + 
						Text.Get("&MenuRollbackInfoCash&") + "\n" + "\n\n";
		String sInfo2 = "\n\n" +
						sDate + "\n" + "\n" +
						cInfo.m_sGameProgress + "\n" + "\n" +
						cInfo.m_nCash + "&MenuCashPostfix&\n\n";

		m_cInfoText.SetText(sInfo);
		m_cInfoText2.SetText(sInfo2);
	}

	void OnLoad() {
		// Id 3 routes a yes answer to OnYesFromDlg.
		YesNoDialog(3,
					"&&MenuRaceSelectionRollbackTitle&&",
					"&&MenuRaceSelectionRollbackQuestion&&",
					null, null, null, true, "ID_NO");
	}

	int TranslateIdToInt(String sId) {
		if (sId.equals("ID_EXIT")) {
			return ID_EXIT;
		}
		if (sId.equals("ID_LOAD")) {
			return ID_LOAD;
		}
		if (sId.equals("ID_BUTTON")) {
			return 202;
		}

		return super.TranslateIdToInt(sId);
	}

	void OnYesFromDlg(int nID) {
		super.OnYesFromDlg(nID);

		switch (nID) {
			case 3 :
				// The entry selected when the answer arrives is the one that gets loaded.
				UIButton cButton = (UIButton)m_cList.GetSelected();
				RallyGame.ms_CurrentPlayer.LoadRollbackPoint((Player.RollbackPointInfo)cButton.GetData());
				m_cList.m_cMenuRollback = null;
				((RallyMainMenuModule)GetModule()).ShowUI(RallyGame.IsArcadeMode() ? 40 : 11);
				break;
		}
	}

	void OnNoFromDlg(int nID) {
		super.OnNoFromDlg(nID);
	}
}
