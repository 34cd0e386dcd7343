/**
 * Base of the menu screens: loads the layout m_sFile (see UIWindow.Load), runs the .vis scripts
 * that change the screen for the selected car or race, shows the shared yes/no and progress
 * dialogs of the menu module and passes their answers to OnYesFromDlg / OnNoFromDlg /
 * OnCancelFromProgressDlg / OnTimeOutFromProgressDlg, and moves the focus with the arrow keys.
 * Escape calls OnKeyEscape.
 *
 * Layout keys of the screen block: ShowBackground(b), ShowTexts(b), UseCoolSprites(b),
 * UseSpark(b), UseDigit(b), UseMeter(b), SpritesDarker(b) (how the menu background looks behind
 * the screen).
 */
public class RallyUserInterface extends UserInterface
{
	String				m_sFile					= null;		// layout script

	boolean				m_bShowBackground		= true;
	boolean				m_bShowTexts			= false;
	boolean				m_bUseCoolSprites		= false;
	boolean				m_bUseSpark				= false;
	boolean				m_bUseDigit				= false;
	boolean				m_bUseMeter				= false;
	boolean				m_bSpritesDarker		= false;
	boolean				m_bCanShowCar			= false;	// the menu car may be shown with this screen

	int					m_nUIID					= 0;

	MenuYesNoDialog		m_cYesNoDlg				= null;
	boolean				m_bYesNoDlgVisible		= false;
	MenuProgressDialog	m_cProgressDlg			= null;
	boolean				m_bProgressDlgVisible	= false;

	static final float	_JOY_POV_UP				= 0;
	static final float	_JOY_POV_DOWN			= 18000;

	//////////////////////////////////////////////////////////////////////
	// Loading
	//////////////////////////////////////////////////////////////////////

	/**
	 * Loads the screen's layout into cModule; the screen stays hidden until shown.
	 */
	void Load(Module cModule, int nID)
	{
		m_nUIID = nID;
		if (m_sFile == null)
			GameObject.CrashLogError(getClass().getName() + " has no layout file");
		Load(cModule, m_sFile, false);
		RegisterJoyButtonRequest();
	}

	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("ShowBackground"))
				m_bShowBackground = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("ShowTexts"))
				m_bShowTexts = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("UseCoolSprites"))
				m_bUseCoolSprites = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("UseSpark"))
				m_bUseSpark = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("UseDigit"))
				m_bUseDigit = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("UseMeter"))
				m_bUseMeter = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("SpritesDarker"))
				m_bSpritesDarker = cKey.GetIParam(0) != 0;
		}
		super.Load(key);
		return true;
	}

	public void OnInit()
	{
		super.OnInit();
	}

	/**
	 * Reloads the element sId from the block root (a layout body) and initialises it again.
	 */
	void LoadUIElem(String sId, ParseKeyword root)
	{
		UIWindow cWnd = GetElem(sId);
		if (cWnd == null)
		{
			GameObject.CrashLogWarning(getClass().getName() + ": no element " + sId);
			return;
		}
		cWnd.Load(root);
		cWnd.OnInit();
	}

	//////////////////////////////////////////////////////////////////////
	// Showing
	//////////////////////////////////////////////////////////////////////

	public void Show()
	{
		super.Show();
		m_bVisible = true;
		if (m_bInited)
			UpdateTitleAndSubtitle();
	}

	/**
	 * Shows the screen with data from the screen that opens it.
	 */
	public void Show(Object cData)
	{
		Show();
	}

	public void Hide()
	{
		super.Hide();
		m_bVisible = false;
		CloseYesNoDialog();
		if (m_bFocus)
			SetFocus(false);
	}

	/**
	 * Shows / hides the screen's loading text (the element ID_LOADING).
	 */
	void ShowLoadingText()
	{
		UIWindow cWnd = GetElem("ID_LOADING");
		if (cWnd != null)
		{
			cWnd.SetVisible(true);
			ForceRender();
		}
	}

	void HideLoadingText()
	{
		UIWindow cWnd = GetElem("ID_LOADING");
		if (cWnd != null)
			cWnd.SetVisible(false);
	}

	void ReleaseNormalTexture()
	{
		ReleaseTextures();
	}

	/**
	 * Sets the title texts of the screen; the screens fill their own titles.
	 */
	void UpdateTitleAndSubtitle()
	{
	}

	/**
	 * Shows the player's cash in the element ID_CASH.
	 */
	void UpdatePlayerCash()
	{
		UIWindow cCash = GetElem("ID_CASH");
		Player cPlayer = GetCurrPlayer();
		if (cCash instanceof UIStatic && cPlayer != null)
			((UIStatic)cCash).SetText(String.valueOf(cPlayer.m_iCash) + "$");
	}

	Player GetCurrPlayer()
	{
		return RallyGame.ms_CurrentPlayer;
	}

	FadeOutWindow GetFadeOutWnd()
	{
		return RallyGame.s_cMenuModule.GetFadeOutWnd();
	}

	/**
	 * The command code of the element id sId; the screens map their own ids, -1 for none. The
	 * items of a list (ID_BUTTON, or ID_CATEGORY_BTN_n in a UIListBoxModern) give 202.
	 */
	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_BUTTON") || sId.startsWith(UIListBoxModern._CATEGORY_BTN))
			return 202;
		return -1;
	}

	/**
	 * Colour of a damage 0..1: green, through yellow at 0.5, to red.
	 */
	static Vector GetDamageColor(float fDamage)
	{
		if (fDamage < 0.0f)
			fDamage = 0.0f;
		if (fDamage > 1.0f)
			fDamage = 1.0f;
		if (fDamage < 0.5f)
			return new Vector(fDamage * 2.0f, 1.0f, 0.0f);
		return new Vector(1.0f, (1.0f - fDamage) * 2.0f, 0.0f);
	}

	/**
	 * Text colour of a row of a results table: the local player's rows stand out.
	 */
	Vector GetFontColor(boolean bLocalDriver)
	{
		if (bLocalDriver)
			return new Vector(1.0f, 0.8f, 0.0f);
		return new Vector(1.0f, 1.0f, 1.0f);
	}

	//////////////////////////////////////////////////////////////////////
	// Music
	//////////////////////////////////////////////////////////////////////

	/**
	 * Starts the menu music for the current screen; true when it started a new track.
	 */
	boolean TryPlayMusic()
	{
		if (RallyGame.s_cMenuModule == null)
			return false;
		return RallyGame.s_cMenuModule.PlayBackgroundMusic();
	}

	void TryStopMusic()
	{
		if (RallyGame.s_cMenuModule != null)
			RallyGame.s_cMenuModule.StopPlayingMusic();
	}

	//////////////////////////////////////////////////////////////////////
	// Dialogs
	//////////////////////////////////////////////////////////////////////

	boolean IsInputBlocked()
	{
		return m_bYesNoDlgVisible || m_bProgressDlgVisible;
	}

	/**
	 * Shows the menu's yes/no dialog (bYesNoType) or OK dialog with the title, the question and
	 * the button texts (null: the default texts), focusing the button sFocusId. The answer comes
	 * back to OnYesFromDlg / OnNoFromDlg with nID.
	 */
	void YesNoDialog(int nID, String sTitle, String sQuestion, String sYesBtn, String sNoBtn, String sOkBtn, boolean bYesNoType, String sFocusId)
	{
		if (RallyGame.s_cMenuModule == null)
			return;
		MenuYesNoDialog cDlg = RallyGame.s_cMenuModule.GetYesNoDlg(this);
		if (cDlg == null)
			return;

		m_cYesNoDlg = cDlg;
		m_bYesNoDlgVisible = true;
		if (m_bFocus)
			SetFocus(false);

		cDlg.Init(nID, sTitle, sQuestion, sYesBtn, sNoBtn, sOkBtn, bYesNoType);
		cDlg.Show();
		cDlg.SetFocus(true);

		UIWindow cFocus = cDlg.GetElem(sFocusId);
		if (cFocus instanceof UIControlObject && ((UIControlObject)cFocus).CanHaveFocus())
			((UIControlObject)cFocus).SetFocus(true);
	}

	/**
	 * Tells the player that this part of the game is not in the demo.
	 */
	void ThisIsDemoDlg()
	{
		YesNoDialog(-1, "&MenuDlgDemoTitle&", "&MenuDlgDemoInfo&", null, null, null, false, "ID_OK");
	}

	void CloseYesNoDialog()
	{
		if (!m_bYesNoDlgVisible)
			return;
		m_bYesNoDlgVisible = false;
		if (m_cYesNoDlg != null)
		{
			m_cYesNoDlg.Hide();
			RallyGame.s_cMenuModule.ReleaseYesNoDlg(this);
		}
		if (IsVisible())
			SetFocus(true);
	}

	void OnYesFromDlg(int nID)
	{
		CloseYesNoDialog();
	}

	void OnNoFromDlg(int nID)
	{
		CloseYesNoDialog();
		// No to the menu module's "keep this resolution?" (27) reverts as its countdown does
		if (nID == 27)
			RallyGame.s_cMenuModule.RevertResolutionChange();
	}

	/**
	 * Shows the menu's progress dialog with sText; after fTimeOut seconds (0: never) it reports
	 * OnTimeOutFromProgressDlg(nID), its Cancel button OnCancelFromProgressDlg(nID).
	 */
	void ProgressDialog(int nID, String sText, float fTimeOut)
	{
		if (RallyGame.s_cMenuModule == null)
			return;
		if (m_bProgressDlgVisible && m_cProgressDlg != null)
		{
			m_cProgressDlg.Init(nID, sText, fTimeOut);
			return;
		}
		MenuProgressDialog cDlg = RallyGame.s_cMenuModule.GetProgressDlg(this);
		if (cDlg == null)
			return;

		m_cProgressDlg = cDlg;
		m_bProgressDlgVisible = true;
		if (m_bFocus)
			SetFocus(false);

		cDlg.Init(nID, sText, fTimeOut);
		cDlg.Show();
		cDlg.SetFocus(true);
	}

	void HideProgressDialog()
	{
		if (!m_bProgressDlgVisible)
			return;
		m_bProgressDlgVisible = false;
		if (m_cProgressDlg != null)
		{
			m_cProgressDlg.Stop();
			m_cProgressDlg.Hide();
			RallyGame.s_cMenuModule.ReleaseProgressDlg(this);
		}
		if (IsVisible())
			SetFocus(true);
	}

	void OnCancelFromProgressDlg(int nID)
	{
		HideProgressDialog();
	}

	void OnTimeOutFromProgressDlg(int nID)
	{
		HideProgressDialog();
	}

	//////////////////////////////////////////////////////////////////////
	// Menu car
	//////////////////////////////////////////////////////////////////////

	/**
	 * The menu car starts and ends loading its mesh for this screen.
	 */
	void OnLoadMeshStart()
	{
	}

	void OnLoadMeshEnd()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Vis scripts
	//////////////////////////////////////////////////////////////////////

	/**
	 * Runs the vis script sFile on this screen. Its lines, in order:
	 *   Show("ID") / Hide("ID")          show or hide the element
	 *   Visible("ID", "expr")            show the element when the expression is not 0
	 *   Enable("ID", "expr")             enable the button when the expression is not 0
	 *   Text("ID", "text")               set the text (&Key& looked up, %Var% replaced)
	 *   Eval("expr")                     evaluate (e.g. an assignment "var:=1")
	 *   If("expr") { lines }             run the lines when the expression is not 0
	 *   Elem("ID") { layout body }       reload the element from the body (LoadUIElem)
	 *   Include("file")                  run another vis script
	 * Expressions are those of GameObject.EvaluateExpression (variables, expression objects such
	 * as CurrSelectedCar.m_sName).
	 */
	void ProcessVisScript(String sFile)
	{
		if (sFile == null)
			return;
		ParseKeyword cRoot = GameObject.ParseFile(sFile);
		if (cRoot == null)
		{
			GameObject.CrashLogWarning("ProcessVisScript: missing " + sFile);
			return;
		}
		ProcessVisKeys(cRoot);
		cRoot.delete();
	}

	void ProcessVisKeys(ParseKeyword cFirst)
	{
		for (ParseKeyword cKey = cFirst; cKey != null; cKey = cKey.GetNext())
		{
			String sId = cKey.GetSParam(0);
			if (cKey.Equals("Show") || cKey.Equals("Hide"))
			{
				UIWindow cWnd = GetElem(sId);
				if (cWnd != null)
					cWnd.SetVisible(cKey.Equals("Show"));
			}
			else if (cKey.Equals("Visible"))
			{
				UIWindow cWnd = GetElem(sId);
				if (cWnd != null)
					cWnd.SetVisible(GameObject.EvaluateExpression(cKey.GetSParam(1)) != 0.0f);
			}
			else if (cKey.Equals("Enable"))
			{
				UIWindow cWnd = GetElem(sId);
				if (cWnd instanceof UIButton)
					((UIButton)cWnd).SetDisabled(GameObject.EvaluateExpression(cKey.GetSParam(1)) == 0.0f);
			}
			else if (cKey.Equals("Text"))
			{
				UIWindow cWnd = GetElem(sId);
				String sText = cKey.GetSParam(1);
				if (cWnd instanceof UIStatic && sText != null)
					((UIStatic)cWnd).SetText(GameObject.ProcessExpressionVariablesInText(Text.Get(sText)));
			}
			else if (cKey.Equals("Eval"))
				GameObject.EvaluateExpression(sId);
			else if (cKey.Equals("If"))
			{
				if (GameObject.EvaluateExpression(sId) != 0.0f)
					ProcessVisKeys(cKey.GetChild());
			}
			else if (cKey.Equals("Elem"))
				LoadUIElem(sId, cKey);
			else if (cKey.Equals("Include"))
				ProcessVisScript(sId);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Keyboard and joystick
	//////////////////////////////////////////////////////////////////////

	/**
	 * True while the screen takes the menu keys: it has the focus, no dialog covers it and no
	 * edit box is being typed into.
	 */
	boolean CanTakeMenuInput()
	{
		return m_bFocus && m_bActive && !IsInputBlocked() && UserInterface.GetActiveEdit() == null && IsActuallyVisible();
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
		if (!CanTakeMenuInput())
			return;

		// Escape
		if (nKey == 1)
		{
			OnKeyEscape();
			return;
		}
		MoveFocusByKey(nKey);
	}

	void OnKeyReleased(int nKey, char nAscii)
	{
	}

	void OnKeyEscape()
	{
	}

	/**
	 * Up / Down (and a menu's extra keys) move the focus among the buttons of the focused
	 * element's menu, or of the whole screen.
	 */
	void MoveFocusByKey(int nKey)
	{
		UIControlObject cElem = m_cFocusedElem;
		if (cElem == null || !cElem.m_bFocus || !cElem.IsActuallyVisible())
		{
			if (nKey == 200 || nKey == 208)
				FocusFirst();
			return;
		}
		if (!(cElem instanceof UIButton) && !(cElem instanceof UIHorizontalListBox))
			return;

		UIControlObject cScope = this;
		for (UIWindow cWnd = cElem.m_wndParent; cWnd != null && cWnd != this; cWnd = cWnd.m_wndParent)
		{
			if (cWnd instanceof UIMenu)
			{
				cScope = (UIMenu)cWnd;
				break;
			}
		}

		if (cScope.IsFocusKeyUp(nKey))
			cScope.CallOnFrameEnd("OnFocusSelectorUp");
		else if (cScope.IsFocusKeyDown(nKey))
			cScope.CallOnFrameEnd("OnFocusSelectorDown");
	}

	void SetFocus(boolean bFocus)
	{
		super.SetFocus(bFocus);
		if (bFocus)
		{
			if (m_cFocusedElem == null || !m_cFocusedElem.m_bFocus || !m_cFocusedElem.IsActuallyVisible())
				FocusFirst();
		}
		else if (m_cFocusedElem != null && m_cFocusedElem.m_bFocus)
			m_cFocusedElem.SetFocus(false);
	}

	/**
	 * Joystick button 0 presses the focused button, button 1 is Escape.
	 */
	void OnInputJoyButton(int iJoyNum, int iButtonNum, boolean bButtonState)
	{
		if (!bButtonState || !CanTakeMenuInput())
			return;
		if (iButtonNum == 0)
		{
			if (m_cFocusedElem instanceof UIButton && m_cFocusedElem.m_bFocus)
				((UIButton)m_cFocusedElem).OnClick();
		}
		else if (iButtonNum == 1)
			OnKeyEscape();
	}

	/**
	 * The joystick hat moves the focus up and down.
	 */
	public void OnInputJoyPOV(int nJoy, int nAxis, int nValue)
	{
		if (!CanTakeMenuInput())
			return;
		if (nValue == _JOY_POV_UP)
			MoveFocusByKey(200);
		else if (nValue == _JOY_POV_DOWN)
			MoveFocusByKey(208);
	}

	void Remove()
	{
		if (m_bYesNoDlgVisible)
			CloseYesNoDialog();
		if (m_bProgressDlgVisible)
			HideProgressDialog();
		super.Remove();
	}
}
