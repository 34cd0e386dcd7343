import java.io.File;
import java.util.Arrays;

/**
 * Profile screen (UI 1): lists the player profiles (data/profiles/<name>/ holding a save.dat),
 * selects one, creates one under a typed name with a realism level, or deletes one. The profile
 * chosen is written to the last profile script, which the game reads back at the next start and
 * for the network parameters (GetCurrentProfileName).
 *
 * Shown at start, where a profile must be chosen, and from the main menu (ChangingProfile), where
 * Back keeps the current profile.
 */
public class MenuChoosePlayer extends RallyUserInterface
{
	static final String	_PROFILES_DIR			= "data/profiles";
	static final String	_LAST_PROFILE_SCRIPT	= "data/profiles/LastProfile.scr";

	/**
	 * Characters a file name may not hold; profile and replay names become file names.
	 */
	static final String	_FORBIDDEN_FILE_CHARS	= "\\/:*?\"<>|";
	static final int	_MAX_NAME_CHARS			= 15;

	static final int	ID_SELECT				= 101;
	static final int	ID_CREATE				= 102;
	static final int	ID_DELETE				= 103;
	static final int	ID_BACK					= 104;

	static final int	_DLG_DELETE				= 1;

	UIListBoxModern			m_cList			= null;
	UIStatic				m_cInfoText		= null;
	UIStatic				m_cInfoText2	= null;
	UIEdit					m_cEdit			= null;
	UIOptionsControlSelect	m_cRealism		= null;
	UIButton				m_cSelectBtn	= null;
	UIButton				m_cCreateBtn	= null;
	UIButton				m_cDeleteBtn	= null;
	UIButton				m_cBackBtn		= null;

	/**
	 * Set while the screen was opened from the main menu: Back returns there.
	 */
	boolean					m_bChangingProfile	= false;

	MenuChoosePlayer()
	{
		super();

		m_sFile = "data\\menu\\scr\\ChoosePlayer.scr";
	}

	public void OnInit()
	{
		super.OnInit();

		m_cList = (UIListBoxModern)GetElem("ID_LISTBOX");
		m_cInfoText = (UIStatic)GetElem("ID_INFO_TEXT");
		m_cInfoText2 = (UIStatic)GetElem("ID_INFO_TEXT_2");
		m_cSelectBtn = (UIButton)GetElem("ID_SELECT");
		m_cCreateBtn = (UIButton)GetElem("ID_CREATE");
		m_cDeleteBtn = (UIButton)GetElem("ID_DELETE");
		m_cBackBtn = (UIButton)GetElem("ID_BACK");

		m_cEdit = (UIEdit)GetElem("ID_EDIT");
		m_cEdit.m_sForbiddenChars = _FORBIDDEN_FILE_CHARS;
		m_cEdit.m_nMaxChar = _MAX_NAME_CHARS;

		// The realism level of a new profile; a profile keeps the level it was created with.
		m_cRealism = UIOptionsControlSelect.InitOption(this, "ID_REALISM", "&MenuChoosePlayerRealism&");
		for (int i = 0; i < RallyGame.s_RealismSettings.GetRealismLevelsCount(); i++)
			m_cRealism.AddOption(RallyGame.s_RealismSettings.GetRealismName(i), new Integer(i));
		m_cRealism.SetSelectionByIntegerData(RallyGame.s_RealismSettings.GetDefaultRealismLevelIndex());

		m_cInfoText.SetText("");
		m_cInfoText2.SetText("");
	}

	public void Show()
	{
		RefreshList();
		UpdateButtons();

		super.Show();

		if (m_bInited)
		{
			// With no profile yet, the name of the first one is typed straight away.
			if (m_cList.GetItemCount() == 0)
			{
				m_cEdit.SetFocus(true);
				m_cEdit.SetCheck(true);
			}
			TryPlayMusic();
		}
	}

	/**
	 * The main menu opens the screen to change the profile: Back is offered.
	 */
	void ChangingProfile()
	{
		m_bChangingProfile = true;
		UpdateButtons();
	}

	//////////////////////////////////////////////////////////////////////
	// Profile list
	//////////////////////////////////////////////////////////////////////

	/**
	 * Lists the profiles and selects the current player's, else the last one chosen, else the
	 * first.
	 */
	void RefreshList()
	{
		m_cList.Clear();

		String[] asNames = GetProfileNames();
		for (int i = 0; i < asNames.length; i++)
			m_cList.AddItem(asNames[i], asNames[i]);

		String sSelect = null;
		if (RallyGame.ms_CurrentPlayer != null)
			sSelect = RallyGame.ms_CurrentPlayer.GetName();
		else
			sSelect = GetCurrentProfileName();

		int nSelect = 0;
		for (int i = 0; i < asNames.length; i++)
		{
			if (asNames[i].equals(sSelect))
				nSelect = i;
		}
		if (asNames.length > 0)
		{
			m_cList.SetSelection(nSelect);
			m_cList.EnsureVisible(nSelect);
		}

		UpdateInfo();
	}

	String GetSelectedName()
	{
		UIButton cButton = m_cList.GetSelected();
		if (cButton == null)
			return null;
		return (String)cButton.GetData();
	}

	/**
	 * The name of every profile folder holding a profile, sorted without case.
	 */
	static String[] GetProfileNames()
	{
		File[] aFiles = new File(_PROFILES_DIR).listFiles();
		if (aFiles == null)
			return new String[0];

		java.util.Vector vNames = new java.util.Vector();
		for (int i = 0; i < aFiles.length; i++)
		{
			if (aFiles[i].isDirectory() && ProfileExists(aFiles[i].getName()))
				vNames.addElement(aFiles[i].getName());
		}

		String[] asNames = new String[vNames.size()];
		vNames.copyInto(asNames);
		Arrays.sort(asNames, String.CASE_INSENSITIVE_ORDER);
		return asNames;
	}

	/**
	 * Shows the selected profile's progress, cash and realism from its info script (written for
	 * the career); labels in ID_INFO_TEXT, values on the same rows in ID_INFO_TEXT_2.
	 */
	void UpdateInfo()
	{
		String sName = GetSelectedName();
		if (sName == null)
		{
			m_cInfoText.SetText("");
			m_cInfoText2.SetText("");
			return;
		}

		String sProgress = "0.0%";
		String sCash = "";
		String sRealism = "";

		String sInfoPath = _PROFILES_DIR + "/" + sName + "/" + Player._INFOSRCIPT_FILE;
		if (new File(sInfoPath).exists())
		{
			ParseKeyword cRoot = GameObject.ParseFile(sInfoPath);
			if (cRoot != null)
			{
				for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
				{
					if (cKey.Equals("GameProgress"))
						sProgress = cKey.GetSParam(0);
					else if (cKey.Equals("Cash"))
						sCash = cKey.GetIParam(0) + "&MenuCashPostfix&";
					else if (cKey.Equals("Realism"))
						sRealism = RallyGame.s_RealismSettings.GetRealismName(cKey.GetIParam(0));
				}
				cRoot.delete();
			}
			else
				GameObject.CrashLogError("Missing file " + sInfoPath);
		}

		String sInfo = "&ProfileInfoName&\n" +
						"&ProfileInfoProgress&\n" +
						"&ProfileInfoCash&\n" +
						"&ProfileInfoRealism&\n";
		String sInfo2 = sName + "\n" +
						sProgress + "\n" +
						sCash + "\n" +
						sRealism + "\n";

		m_cInfoText.SetText(sInfo);
		m_cInfoText2.SetText(sInfo2);
	}

	void UpdateButtons()
	{
		String sSelected = GetSelectedName();

		m_cSelectBtn.SetDisabled(sSelected == null);

		// The profile in use is not deleted under the running game.
		boolean bInUse = sSelected != null && RallyGame.ms_CurrentPlayer != null &&
						sSelected.equals(RallyGame.ms_CurrentPlayer.GetName());
		m_cDeleteBtn.SetDisabled(sSelected == null || bInUse);

		String sNewName = m_cEdit.m_sEditText.trim();
		m_cCreateBtn.SetDisabled(sNewName.length() == 0 || !IsFileNameOK(sNewName));

		m_cBackBtn.SetVisible(m_bChangingProfile);

		if (m_cFocusedElem instanceof UIButton && ((UIButton)m_cFocusedElem).m_bDisabled && m_cFocusedElem.m_bFocus)
			m_cFocusedElem.SetFocus(false);
	}

	//////////////////////////////////////////////////////////////////////
	// Commands
	//////////////////////////////////////////////////////////////////////

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_SELECT"))
			return ID_SELECT;
		if (sId.equals("ID_CREATE"))
			return ID_CREATE;
		if (sId.equals("ID_DELETE"))
			return ID_DELETE;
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
				case ID_SELECT :
					if (!m_cSelectBtn.m_bDisabled)
						CallOnFrameEnd("OnSelect");
					break;
				case ID_CREATE :
					if (!m_cCreateBtn.m_bDisabled)
						CallOnFrameEnd("OnCreateProfile");
					break;
				case ID_DELETE :
					if (!m_cDeleteBtn.m_bDisabled)
						OnDelete();
					break;
				case ID_BACK :
					CallOnFrameEnd("OnBack");
					break;
			}
		}

		// A double click on a profile selects it.
		if (nCommand == 1 && nID == 202 && !m_cSelectBtn.m_bDisabled)
			CallOnFrameEnd("OnSelect");

		// Enter in the name edit creates the profile.
		if (nCommand == 3 && cSender == m_cEdit && !m_cCreateBtn.m_bDisabled)
			CallOnFrameEnd("OnCreateProfile");

		UpdateButtons();
	}

	void OnUINotify(UIWindow cSender, int nEvent)
	{
		super.OnUINotify(cSender, nEvent);

		// 3: the list selection changed, 4: the edit text changed
		if (nEvent == 3 && cSender == m_cList)
			UpdateInfo();
		if (nEvent == 3 || nEvent == 4)
			UpdateButtons();
	}

	void OnKeyEscape()
	{
		if (m_bChangingProfile)
			OnBack();
	}

	void OnBack()
	{
		m_bChangingProfile = false;
		RallyGame.s_cMenuModule.ShowUI(0);
	}

	void OnSelect()
	{
		String sName = GetSelectedName();
		if (sName != null)
			SelectProfile(sName);
	}

	/**
	 * Makes the profile the current player's and goes to the main menu.
	 */
	void SelectProfile(String sName)
	{
		// Loading checks the garage against the current player, so the new one is current first.
		Player cPrevious = RallyGame.ms_CurrentPlayer;
		HumanPlayer cPlayer = new HumanPlayer(sName);
		RallyGame.ms_CurrentPlayer = cPlayer;
		if (cPlayer.LoadProfile() != SGController._SAVE_OK)
		{
			RallyGame.ms_CurrentPlayer = cPrevious;
			YesNoDialog(-1, "&MenuChoosePlayerLoadErrorTitle&", "&MenuChoosePlayerLoadErrorText& '" + sName + "'.",
						null, null, null, false, "ID_OK");
			return;
		}

		// The menu car of the previous player goes.
		RallyGame.s_cMenuModule.RemoveCar();
		RallyGame.s_cMenuModule.RemoveBossCar();

		// The dealer and the tune shop offer what this player's progress opened.
		RallyGame.ms_CarDealer.Init();
		RallyGame.ms_TuneShop.Init();

		SaveLastProfileScript(sName);
		ApplyFSAA();

		m_bChangingProfile = false;
		RallyGame.s_cMenuModule.ShowUI(0);
	}

	/**
	 * Creates a profile under the typed name with the chosen realism and selects it.
	 */
	void OnCreateProfile()
	{
		if (UserInterface.GetActiveEdit() == m_cEdit)
			m_cEdit.SetCheck(false);

		String sName = m_cEdit.m_sEditText.trim();
		if (sName.length() == 0 || !IsFileNameOK(sName))
			return;

		if (ProfileExists(sName))
		{
			YesNoDialog(-1, "&MenuChoosePlayerExistsTitle&", "&MenuChoosePlayerExistsText& '" + sName + "'.",
						null, null, null, false, "ID_OK");
			return;
		}

		// A new profile starts with no progress: the expression variables of the player loaded
		// so far must not be saved into it.
		Module.ClearExpressionVarMan();

		HumanPlayer cPlayer = new HumanPlayer(sName);
		cPlayer.SetRealism(m_cRealism.GetSelected().intValue());
		if (!cPlayer.CreateProfile())
		{
			YesNoDialog(-1, "&MenuChoosePlayerCreateErrorTitle&", "&MenuChoosePlayerCreateErrorText& '" + sName + "'.",
						null, null, null, false, "ID_OK");
			return;
		}

		m_cEdit.ClearTexts();
		SelectProfile(sName);
	}

	void OnDelete()
	{
		String sName = GetSelectedName();
		if (sName == null)
			return;

		YesNoDialog(_DLG_DELETE, "&MenuChoosePlayerDeleteTitle&", "&MenuChoosePlayerDeleteText& '" + sName + "'?",
					null, null, null, true, "ID_NO");
	}

	void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);

		switch (nID)
		{
			case _DLG_DELETE :
				String sName = GetSelectedName();
				if (sName != null)
					Tools.DeleteDir(_PROFILES_DIR + "/" + sName);
				RefreshList();
				UpdateButtons();
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Profiles
	//////////////////////////////////////////////////////////////////////

	/**
	 * A profile exists once its general save is written (Player.CreateProfile).
	 */
	static boolean ProfileExists(String sName)
	{
		if (sName == null)
			return false;

		// Player.CreateProfile makes only the profile's own folder.
		new File(_PROFILES_DIR).mkdirs();

		return new File(_PROFILES_DIR + "/" + sName + "/" + Player._SAVE_FILE_NAME).exists();
	}

	/**
	 * The profile chosen last (the last profile script), null when none was.
	 */
	static String GetCurrentProfileName()
	{
		if (!new File(_LAST_PROFILE_SCRIPT).exists())
			return null;

		ParseKeyword cRoot = GameObject.ParseFile(_LAST_PROFILE_SCRIPT);
		if (cRoot == null)
			return null;

		String sName = null;
		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("LastProfile"))
				sName = cKey.GetSParam(0);
		}
		cRoot.delete();

		if (sName != null && sName.length() == 0)
			return null;
		return sName;
	}

	static void SaveLastProfileScript(String sName)
	{
		new File(_PROFILES_DIR).mkdirs();

		ScriptWriter cWriter = new ScriptWriter();
		cWriter.Open(_LAST_PROFILE_SCRIPT);
		cWriter.Write("!LastProfile(s)");
		cWriter.Write("LastProfile(\"" + sName + "\")");
		cWriter.Close();
	}

	/**
	 * True when sName can be a file name: not blank, none of the forbidden characters or control
	 * characters, no trailing dot or space, and not a device name.
	 */
	static boolean IsFileNameOK(String sName)
	{
		if (sName == null || sName.trim().length() == 0)
			return false;

		for (int i = 0; i < sName.length(); i++)
		{
			char c = sName.charAt(i);
			if (c < ' ' || _FORBIDDEN_FILE_CHARS.indexOf(c) >= 0)
				return false;
		}

		if (sName.endsWith(".") || sName.endsWith(" "))
			return false;

		String sUpper = sName.toUpperCase();
		if (sUpper.equals("CON") || sUpper.equals("PRN") || sUpper.equals("AUX") || sUpper.equals("NUL"))
			return false;
		if (sUpper.length() == 4 && (sUpper.startsWith("COM") || sUpper.startsWith("LPT")) &&
			sUpper.charAt(3) >= '1' && sUpper.charAt(3) <= '9')
			return false;

		return true;
	}

	/**
	 * Back in the menus: the current player's anti-aliasing (a race may have run with that of the
	 * multiplayer settings).
	 */
	static void ApplyFSAA()
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		GameObject.SetFSAA(cSettings.nAntiAliasing);
		GameObject.ApplyVideoSettings();
	}
}
