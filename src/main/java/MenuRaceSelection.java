/**
 * Shows a horizontal list of the game logic's races, lets the player pick one, and starts that
 * race with the player's active car. UpdateList gives each race a button whose look depends on its
 * state: locked races are faded, available ones are opaque, and finished ones are dimmed with a
 * cup logo. The selected index lives in m_iSelection and is also written to an expression variable
 * named from the game logic ID plus "_CurRace". Most button commands are turned into numbers by
 * TranslateIdToInt and then run at frame end by method name, while key presses drive the list
 * scrolling directly.
 */
public class MenuRaceSelection extends RallyUILoading
{
	int m_iSelection=0;
	int m_iLastChampionshipSelection=-1;
	/**
	 * Number of locked races after the last reachable one that fade out gradually, and also how
	 * far past that race a description may still be shown.
	 */
	int m_iFadeRacesCount=8;
	/**
	 * While true, the next UpdateList chooses a new selection instead of keeping the old one. It
	 * starts true, is cleared by every UpdateList, and is set again only by the developer options
	 * path in OnNext.
	 */
	boolean m_bCalculateNewSelection=true;
	
	static final String MENU_DESCRIPTION_TXT = "ID_DESCRIPTION_TXT";
	static final String MENU_CUP_DESCRIPTION_TXT = "ID_CUP_INFO_TXT";

	static final String MENU_SURFACE_LVL = "ID_SURFACE_LVL";
	static final String MENU_LENGHT_LVL  = "ID_LENGHT_LVL";

	static final int HIGH_SCORES_TO_SHOW = 3;

	/**
	 * In the E3 demo, races whose index is above this value are treated as locked, so indices 0 to
	 * 7 stay playable.
	 */
	static final int _E3DEMO_LIST_ITEMS = 7;

  UIHorizontalListBox m_cList = null;
  UIButton 						m_cNextBtn = null;
  UIProgressBar m_cGameProgress = null;
		


	public void OnInit()
	{
		m_cList = (UIHorizontalListBox)GetElem("ID_LISTBOX_B");
		m_cNextBtn	 = (UIButton)GetElem("ID_NEXT");
		m_cGameProgress	 = (UIProgressBar)GetElem("ID_GAME_PROGRESS");
		// The progress bar is set to a 1 to 100 range, which UpdateGameProgress fills with a whole
		// percent.
		m_cGameProgress.Init(1,100);
		super.OnInit();
	}
	
	
	/**
	 * Returns the index of the last race that is available or finished, counting locked races as
	 * available when all races are enabled. It returns 0 both for an empty list and when no race
	 * qualifies.
	 */
	int LastAvailableRace(java.util.Vector cList)
	{
		int nLast=0;
		for (int i=0; i<cList.size(); i++)
	    {
	      RaceInfo cRace = (RaceInfo)(cList.elementAt(i));
	      int iAval = cRace.GetAvailabilityState();
	      if (RallyGame.m_bEnableAllRaces && iAval==0)
					{
						iAval = 1;
					}
			if (iAval!=0)
			{
				nLast = i;
			}
		}
		return nLast;
		}

		
		/**
		 * Syncs the list buttons with the race list, styles each button by its availability state,
		 * and then decides which index should be selected.
		 */
		void UpdateList()
		{
			int iFirstAvailable=-1;
			int iFirstAvialableObligatory=-1;
			int iFirstAvailableBeforePreviousRaceStarted=-1;
			int iLastFinished4thPlace=-1;
			int iLastFinished3rdPlace=-1;
			int iLastFinished2ndPlace=-1;

			String sVarName;
			int iLastRaceSelection = -1;

			sVarName =GetCurRaceVarName();
			iLastRaceSelection = (int)GameObject.EvaluateExpression(sVarName);

		int iLastAvailable=-1;
			if (m_cList!=null)
			{
			      UIButtonWithBackground btn;
			      java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
			      // Items are rebuilt only when the count changes. Otherwise the existing buttons
			      // are reused and given fresh data below.
			      if (vRaces.size() != m_cList.GetItemCount())
				{
				  m_cList.Clear();
				  for (int i=0; i<vRaces.size(); i++)
				    {
				      m_cList.AddItem("", null);
				    }
				}
				iLastAvailable = LastAvailableRace(vRaces);
				  for (int i=0; i<vRaces.size(); i++)
				    {
				      RaceInfo cRace = (RaceInfo)(vRaces.elementAt(i));
				      btn = (UIButtonWithBackground)m_cList.GetItem(i);
				      btn.SetData(cRace);
				      int iAval = cRace.GetAvailabilityState();

					  if (RallyGame.m_bEnableAllRaces && iAval==0)
					  {
						  iAval = 1;
					  }

					  // This comes after the enable-all override, so the E3 demo lock wins over
					  // it.
					  if (RallyGame.s_bE3Demo && i>_E3DEMO_LIST_ITEMS)
					  {
						  iAval=0;
					  }

					  UITexture cIcon = cRace.GetFrameIcon();
					  if (cIcon!=null)
					  {
						  btn.SetFrameTex(cIcon.m_sFileName, cIcon.GetLogicRect());
					  }
					  btn.SetInfoText(cRace.GetIconText());

					  // 0 - not available, 1 - available, 2 - finished
					  switch (iAval)
					    {
					    case 0:
					      {
						float fAlpha = 0.33f;
						btn.SetNormalTexture(cRace.GetIcon());
						// Locked races after the last reachable one fade out with distance. For
						// example, with fAlpha 0.33 and a fade count of 8, nDiff 1 gives 0.33*8/8
						// = 0.33, nDiff 8 gives 0.33*1/8 ≈ 0.041, and nDiff 9 or more gives 0.
						if (i>iLastAvailable)
						{
							int nDiff = i-iLastAvailable;
							if (nDiff>m_iFadeRacesCount)
								btn.SetTextureAlpha(0.0f);
							else
								btn.SetTextureAlpha(fAlpha*(m_iFadeRacesCount-nDiff+1)/m_iFadeRacesCount);
						}
						else
						{
							btn.SetTextureAlpha(fAlpha);
						}
						btn.SetLogoTex(null);
						break;
					      }
					    case 1:
						btn.SetNormalTexture(cRace.GetIcon());
						btn.SetTextureAlpha(1.0f);
						// Only the first available race that is obligatory for the career is
						// recorded, and it becomes the suggested selection.
						if (cRace.m_bCareerObligatory && iFirstAvialableObligatory==-1)
						{
							iFirstAvialableObligatory = i;
						}
						btn.SetLogoTex(null);
						break;
					    case 2:
					      {
						btn.SetNormalTexture(cRace.GetIcon());
						UITexture cPlaceIcon=null;
						switch(cRace.GetPlaceTaken())
						{
						case 1:
							cPlaceIcon = RaceInfo.m_cCupGold;
							break;
						case 2:
							// Silver and bronze logos are shown only when the race has more than
							// one entry in m_aFakeInfos, while gold is always shown.
							if (cRace.m_aFakeInfos.size()>1)
							{
								cPlaceIcon = RaceInfo.m_cCupSilver;
							}
							if ( cRace.m_bCareerObligatory)
								iLastFinished2ndPlace = i;
							break;
						case 3:
							if ( cRace.m_bCareerObligatory)
								iLastFinished3rdPlace = i;
							if (cRace.m_aFakeInfos.size()>1)
							{
								cPlaceIcon = RaceInfo.m_cCupBronze;
							}
							break;
						case 4:
							if ( cRace.m_bCareerObligatory)
								iLastFinished4thPlace = i;
							break;
						default:
							break;
						}
						// set appropriate icon on the button
						if (cPlaceIcon!=null)
						{
							btn.SetLogoTex(cPlaceIcon);
						}
						else
						{
							btn.SetLogoTex(null);
						}
						btn.SetTextureAlpha(0.75f);
						break;
					      }
					    default:
						break;
					    }
					}
				int nPrevSelection = m_iSelection;
				// Order of preference when a new selection is wanted: the first available
				// obligatory race, then index 0 in either demo, and otherwise the previous
				// selection.
				if (!m_bCalculateNewSelection)
				{
					m_iSelection = nPrevSelection;
				}
				else
				if (iFirstAvialableObligatory!=-1)
				{
					m_iSelection = iFirstAvialableObligatory;
				}
				else
				if (RallyGame.s_bPublisherDemo || RallyGame.s_bE3Demo)
				{
					m_iSelection=0;
				}
				else
				{
					m_iSelection=nPrevSelection;
				}
				// Clearing the flag here makes later Show calls keep the player's current
				// position.
				m_bCalculateNewSelection=false;
			}
		}




	MenuRaceSelection()
	{
		m_sFile = "data\\menu\\scr\\RaceSelection.scr";
		m_bCanShowCar=true;
	}

	/**
	 * The checks are separate ifs rather than else-ifs, and each ID matches at most one of them.
	 * Any ID not matched here, including the list button ID 202, is resolved by the base class.
	 */
	int TranslateIdToInt(String sId) {
		int nID = -1;

		if( sId.equals( "ID_BACK" ) ) nID = 101;
		if( sId.equals( "ID_GARAGE" ) )  nID = 103;
		if( sId.equals( "ID_ROLLBACK" ) )  nID = 209;
		if( sId.equals( "ID_NEXT" ) ) nID =100;
		if( sId.equals( "ID_INSTRUCTION" ) ) nID =303;
		if( nID == -1 ) nID = super.TranslateIdToInt(sId);
		
		return nID;
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		// Commands are ignored while the screen is hidden, before the base class sees them.
		if (!IsVisible())
		{
			return;
		}
		super.OnUICommand(cSender,nCommand);
		int nID = TranslateIdToInt(cSender.m_sId);

		// Command 1 is a double click and command 0 a single click. Most handlers are deferred to
		// frame end rather than run inside the UI callback, while Back runs at once.
		if(nCommand==1 && nID == 202)    {
		        // Double click on the race - go racing.
			CallOnFrameEnd("OnListButtonDblClick");
		        return;
		}
		// Single click
		if( nCommand == 0 ) {
		    switch(nID) {
			case 100: CallOnFrameEnd("OnNext"); break;
			case 101: OnBack(); break;
			case 103: CallOnFrameEnd("OnGarage"); break;
			case 202: CallOnFrameEnd("OnListButton"); break;
			case 209: CallOnFrameEnd("OnRollback"); break;
			case 303: CallOnFrameEnd("OnInstruction"); break;
			default: break;
			}
		    GameObject.LogLine("-i--  Click -----" +cSender.m_sId);		
		}
	}

	public void OnInstruction()
	{
	    MenuInstruction.m_bRaceSelection = true;
	    MenuInstruction.m_bRaceSelectionArcade = false;
	    java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
	    // The race is looked up by m_iSelection, so this relies on that index matching the current
	    // list order.
	    MenuInstruction.m_cSelectedRace = (RaceInfo)vRaces.get( m_iSelection );
	    ((RallyMainMenuModule)GetModule()).ShowUI(58);
	}


public void Show()
	{
		// Load special visualisation script.
		ProcessVisScript( "data/logiccommon/MenuVis/MenuRaceSelection.vis" );
		// UpdateList must run before the list selection is applied, because it may rebuild the
		// items and choose m_iSelection.
		UpdateList();
		m_cList.SetSelectionNoSmooth(m_iSelection);
		MoveTop();
		UpdatePlayerCash();
		UpdateGameProgress();
		if (RallyGame.ms_CurrentPlayer.m_bMustCreateStartProfile)
		{
		  RallyGame.ms_CurrentPlayer.SaveStartRollbackPoint();
		}
		super.Show();
		ShowButtons();
		// Refreshes the title, description, Next button state and boss car for whatever is now
		// selected.
		OnListButton();
		HideLoadingProgress();
		if (m_bInited)
		{
			TryPlayMusic();
		}
		// Rollback is possible only once a rollback point exists.
		if (RallyGame.ms_CurrentPlayer.GetLastRollbackPointName()==null)
		{
			((UIButton)GetElem("ID_ROLLBACK")).SetDisabled(true);
		}
		else
		{
			((UIButton)GetElem("ID_ROLLBACK")).SetDisabled(false);
		}
		((UIButton)GetElem("ID_NEXT")).SetFocus(true);

		// A dead player is sent straight to the rollback screen.
		if (RallyGame.ms_CurrentPlayer.m_bDead)
		{
			OnRollback();
		}
		// Show only loads the active car's mesh when one exists, because ShowCar() reloads that
		// car's mesh without checking for null.
		if (RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar()!=null)
		{
			 GameObject.CrashLog("MenuRaceSelection ShowCar");
			ShowCar();
		}
		CheckNewCars();
	}
	
	void UpdateTitleAndSubtitle()
	{
		super.UpdateTitleAndSubtitle();
		// The title shows the name of the current game logic.
		RallyGame.s_RealismSettings.GetRealismName(RallyGame.ms_CurrentPlayer.m_nRealism);
		((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName());
	}

	public void Hide()
	{
		super.Hide();
		HideCar();
		RallyGame.ms_cBkgModule.HideOtherUI();
// reset events for UIHorizontalListbox
		if (m_cList!=null)
		{
	  		// Stops any key-repeat scrolling that OnKeyPressed started, so it does not keep
	  		// running after the screen is hidden.
	  		m_cList.DisableCallMethod("OnScrollUp");
			m_cList.DisableCallMethod("OnScrollDown");
		}

	}

	/**
	 * Hides the menu and information elements while loading is shown. ShowButtons shows the same
	 * elements again.
	 */
	void OnLoadingProgress(float fProgress)
	{
		UIMenu cMenu = (UIMenu)GetElem("ID_MENU");
		cMenu.Hide();

		GetElem("ID_CASH").Hide();
		GetElem("ID_FRAME_INFO").Hide();
		GetElem("ID_TITLE").Hide();
		GetElem("ID_CUP_INFO_TXT").Hide();
		GetElem("ID_CUP_ICON").Hide();
		GetElem("ID_TEX_MAIN").Hide();
		GetElem("ID_SLASHES").Hide();

		GetElem("ID_CASH_LABEL").Hide();
		super.OnLoadingProgress(fProgress);
	}

	void OnListButtonDblClick()
	{
		// A double click only starts the race when Next is enabled, which is the same rule as
		// clicking Next.
		if (m_cNextBtn.m_bDisabled)
		{
			return;
		}
		OnNext();
	}
	
/**
 * Blocks the start when there is no selection or no active car. Unless car checks are skipped, it
 * also blocks when the car does not suit the race or cannot race, showing an OK dialog in each
 * case. Otherwise it shows loading, stores the selection and saves the profile before starting.
 */
void OnNext()
{
	UIMenuButton SelectedBtn = (UIMenuButton)m_cList.GetSelected();
	if (SelectedBtn==null)
	{
		return;
	}
	RaceInfo cRace=(RaceInfo)SelectedBtn.GetData();
	CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
	if (cCar==null)
	{
		YesNoDialog(-1, "&&NoCarBeforeRaceTitle&&", "&&NoCarBeforeRaceText&&", null, null, null, false, "ID_OK");
		return;
	}

	if (RallyGame.m_bSkipCarCheck == false)
	{
		// check if car can do this race
		if(!cRace.CanCarRace(cCar))
		{
			YesNoDialog(-1, "&&MenuRaceSelectionWrongCarTitle&&", "&&MenuRaceSelectionWrongCarText&&", null, null, null, false, "ID_OK");
			return;
		}
		if(!cCar.CanRace())
		{
			YesNoDialog(-1, "&&MenuRaceSelectionCarCannotRaceTitle&&", "&&MenuRaceSelectionCarCannotRaceText&&", null, null, null, false, "ID_OK");
			return;
		}
	}
	TryStopMusic();
	RallyGame.SetupVideoSettings(cRace);
	GameLogic.SetCurRaceInfo(cRace);


	OnLoadingProgress(0);
	// Draws the loading state at once, before the profile save and race setup that follow.
	ForceRender();
	// The remembered index is written to the expression variable, so it is part of the saved
	// profile.
	m_iSelection = m_cList.GetSelection();

	String sVarName =GetCurRaceVarName();
			GameObject.EvaluateExpression(sVarName+":="+m_iSelection);

		// save profile
		RallyGame.SavePlayerProfile();

	// With developer keys, holding shift opens the race options instead of starting the race.
	if (!(GetKeyState(42) && RallyGame.m_bUseDeveloperKeys))
	{
		// The driver list is rebuilt so the human driver in the active car, named after the
		// player, is the only entry added here.
		cRace.ClearDrivers();
		DriverInfo cDrv = cRace.AddDriverHuman(cCar);
		cDrv.m_sName = new String( RallyGame.ms_CurrentPlayer.GetName() );
		RallyGame.s_cMenuModule.RemoveCar();  // Release the menu cars before starting the race.
		RallyGame.s_cMenuModule.RemoveBossCar();
		RallyGame.ExecuteRaceSingle(cRace, -1);
	}
	else
	{
		((RallyMainMenuModule)GetModule()).
			ShowUI(12);
		// After the options screen, the next UpdateList chooses the selection again.
		GameLogic.SetCurRaceInfo(cRace);
		m_bCalculateNewSelection=true;
	}
}

/**
 * Reads testcars.scr and looks for each top-level SelectedRace entry whose first parameter equals
 * the selected race's ID. It walks that entry's child chain and keeps the last Car value, then
 * gives that car to the player together with the entry's child keywords. The parse tree is freed
 * afterwards.
 */
void AddTestCar()
{
	RaceInfo cRace = GetSelectedRace();
	if (cRace!=null)
	{
		String sSelectedRace = cRace.GetID();
		String sCar = null;
		ParseKeyword root = GameObject.ParseFile("testcars.scr");
		if(root!=null)
		{
			for (ParseKeyword key=root; key!=null; key=key.GetNext())
			{
				if (key.Equals("SelectedRace"))
				{
					if (sSelectedRace.equals(key.GetSParam(0)))
					{
						for (ParseKeyword subkey=key; subkey!=null; subkey=subkey.GetChild())
						{
							if (subkey.Equals("Car"))
							{
								sCar = subkey.GetSParam(0);
							}
						}
						if (sCar != null)
						{
							CarInfo cCar = RallyGame.GetGameLogic().FindCar(sCar);
							RallyGame.ms_CurrentPlayer.GiveTestCar(cCar, key.GetChild());
							YesNoDialog(-1, "&&TestCarGivenTitle&&", "&&TestCarGivenText&&", null, null, null, false, "ID_OK");
						}
					}
				}
			}
			root.delete();
		}
		else
		{
			GameObject.CrashLogError("Unable to parse 'testcars.scr'");
		}
	}
}

	void OnKeyPressed(int nKey, char nAsci)
	{
   		// Inactive screens ignore keys, edit mode passes every key to the base class, and an
   		// unfocused screen ignores the rest.
   		if (!m_bActive)
			{
				return;
			}
		if (m_bEditState)
		{
			super.OnKeyPressed(nKey, nAsci);
			return;
		}
   		if (!m_bFocus)
			{
				return;
			}

   		// When the list itself has focus, any repeat scrolling started from here is stopped, and
   		// the arrow cases below do nothing.
   		if (m_cList.m_bFocus)
			{
				m_cList.DisableCallMethod("OnScrollUp");
				m_cList.DisableCallMethod("OnScrollDown");
			}

		int nSelected = m_cList.GetSelection();
	    switch (nKey)
	    {
        case 203: // left arrow
		    if (!m_cList.m_bFocus)
		    {
			    // Scrolls once at once, then repeats every 0.3 seconds until OnKeyReleased cancels
			    // it. The opposite direction is cancelled so only one repeat runs.
			    m_cList.OnScrollUp();
			    m_cList.CallMethodEvery("OnScrollUp", 0.3f);
		  		m_cList.DisableCallMethod("OnScrollDown");
					    UIButton cBtn= m_cList.GetSelected();
					    // The click sound plays only when the selection actually moved, so there
					    // is no sound at the end of the list.
					    if (cBtn!=null && nSelected != m_cList.GetSelection())
					    {
						    cBtn.m_bPlayCheckSound=true;
						    cBtn.OnCheckSound();
					    }
		    }
		    break;
        case 205: // right arrow
		    if (!m_cList.m_bFocus)
		    {
			    m_cList.OnScrollDown();
			    m_cList.CallMethodEvery("OnScrollDown", 0.3f);
			    m_cList.DisableCallMethod("OnScrollUp");
					    UIButton cBtn= m_cList.GetSelected();
					    if (cBtn!=null && nSelected != m_cList.GetSelection())
					    {
						    cBtn.m_bPlayCheckSound=true;
						    cBtn.OnCheckSound();
					    }
		    }
		    break;
	    default:
		    super.OnKeyPressed(nKey, nAsci);
		    m_cList.DisableCallMethod("OnScrollUp");
		    m_cList.DisableCallMethod("OnScrollDown");
		    break;
	    }
	}
	/**
	 * Releasing any key stops both scroll repeats.
	 */
	void OnKeyReleased(int nKey, char nAsci)
	{
        super.OnKeyReleased(nKey, nAsci);
	  		m_cList.DisableCallMethod("OnScrollUp");
 			m_cList.DisableCallMethod("OnScrollDown");
	}

	void HideButtons()
	{
	}
	
	void ShowButtons()
	{
	UIMenu cMenu = (UIMenu)GetElem("ID_MENU");
	cMenu.Show();
	UIWindow cWnd = GetElem("ID_FRAME_INFO");
	cWnd.Show();

		GetElem("ID_CASH").Show();
		GetElem("ID_FRAME_INFO").Show();
		GetElem("ID_TITLE").Show();
		GetElem("ID_CUP_INFO_TXT").Show();
		GetElem("ID_CUP_ICON").Show();
		GetElem("ID_TEX_MAIN").Show();
		GetElem("ID_SLASHES").Show();
		GetElem("ID_CASH_LABEL").Show();

		// The base class's normal texture is released whenever the buttons are shown again.
		if(m_cNormalTexture != null)
		{
			ReleaseTexture(m_cNormalTexture);
		}
	}

	void OnYesFromDlg(int nID)
	{
	super.OnYesFromDlg(nID);
	switch (nID)
	{
		// Dialog ID 2 restores the elements hidden by OnLoadingProgress.
		case 2:
			ShowButtons();
			break;
		default:
			break;
	}
	}

	void OnNoFromDlg(int nID)
	{
	super.OnNoFromDlg(nID);
	}


void OnRollback()
{
	// In a demo build a demo dialog is shown instead of the rollback screen.
	if (RallyGame.s_bDemo)
	{
		ThisIsDemoDlg();
	}
	else
	{	
		((RallyMainMenuModule)GetModule()).ShowUI(31);
	}
}

	/**
	 * Profiler handle, registered on the first OnGarage call and reused after that, with 0 meaning
	 * not yet registered.
	 */
	static int PROFILE_OnGarage = 0;

void OnGarage()
{
	if (PROFILE_OnGarage==0)
	{
		PROFILE_OnGarage = ProfileAdd( "Java", "OnGarage" );
	}
	GameObject.LogR("OnGarage...");
	ProfileBegin(PROFILE_OnGarage);
	// The menu car is made visible and set spinning before the garage screen opens.
	RallyGame.s_cMenuModule.ShowCar();  // When we go to the garage we want the car to show.
	RallyGame.s_cMenuModule.m_cMenuCar3D.SetCarRotationSpeed2( 10 );
	((RallyMainMenuModule)GetModule()).ShowUI(9);
	GameObject.LogR("...OnGarage in "+ProfileEnd(PROFILE_OnGarage));
}

	static int test = 0;
	/**
	 * Starts a profiler timer that test2 reads one second later through CallMethodIn. Both methods
	 * share the static handle test.
	 */
	void test()
	{
		if (test==0)
		{
			test = ProfileAdd( "Java", "test" );
		}
		ProfileBegin(test);
		CallMethodIn("test2",1.0f);
	}

	void test2()
	{
		GameObject.LogR("TEST "+ProfileEnd(test));
	}

	void OnBack()
{
	RallyGame.SavePlayerProfile();
	// Stops the tune shop's repeating CameraManager calls before going back to the main screen,
	// after saving the profile.
	MenuTuneShop cTune = (MenuTuneShop)RallyGame.s_cMenuModule.GetUI(21);
	cTune.DisableCallMethod("CameraManager"); // Stop the tune shop camera updates.
	((RallyMainMenuModule)GetModule()).ShowUI(0);
}



	void OnKeyEscape()
	{
		OnBack();
	}

	void SetResultsButton()
	{
	}


	/**
	 * Returns null when nothing is selected. As a side effect it copies the list's selection into
	 * m_iSelection, which UpdateDescription and OnLoadMeshEnd depend on.
	 */
	RaceInfo GetSelectedRace()
	{
		  UIMenuButton SelectedBtn = (UIMenuButton)m_cList.GetSelected();
			if (SelectedBtn==null)
			{
				return null;
			}
		m_iSelection = m_cList.GetSelection();
	    RaceInfo cRace=(RaceInfo)SelectedBtn.GetData();
		return cRace;
	}
	/**
	 * Place the player took in the last race shown by OnListButton, and -1 before any race has
	 * been shown.
	 */
	public int nCurrRacePlaceTaken = -1;
	void OnListButton()
	{
		RaceInfo cRace=GetSelectedRace();
		// The demo lock is written into the RaceInfo itself, so the race stays locked for the rest
		// of the run.
		if (RallyGame.s_bPublisherDemo)
		{
			int iSel = m_cList.GetSelection();
			if (iSel>2)
			{
				cRace.m_nAvailable = 0;
				cRace.m_sEnableCondition = "0";
			}
		}
		if (RallyGame.s_bE3Demo)
		{
			int iSel = m_cList.GetSelection();
			if (iSel>_E3DEMO_LIST_ITEMS)
			{
				cRace.m_nAvailable = 0;
				cRace.m_sEnableCondition = "0";
			}
		}
			  nCurrRacePlaceTaken = cRace.GetPlaceTaken();
              // Registers this screen and the selected race as expression objects under fixed
              // names, so expressions can reach them by those names.
              GameObject.RemoveExpressionObject("MenuRaceSelection");// remove old this pointer from now destroy buttons
              GameObject.AddExpressionObject(this, "MenuRaceSelection");// add from new one
              GameObject.AddExpressionObject(cRace, "CurrSelectedRace");

UIStatic m_cTrackName = (UIStatic)GetElem("ID_TRACK_NAME");
m_cTrackName.SetText(Text.Get(cRace.GetName()));

UpdateDescription(cRace);

				// A locked race disables Next unless all races are enabled, and it never shows a
				// boss car.
				if (cRace.GetAvailabilityState() == 0)
				{
					if (!RallyGame.m_bEnableAllRaces)
						m_cNextBtn.SetDisabled(true);
					else
						m_cNextBtn.SetDisabled(false);
					
					HideCar();
				}
				else
				{

					m_cNextBtn.SetDisabled(false);

					// The boss car is shown only when the race names one and that car can be
					// found.
					if ( cRace.m_sBossCarID != null )
					{
						CarInfo cCar = RallyGame.GetGameLogic().FindCar(cRace.m_sBossCarID);
						if(cCar != null)
							ShowCar(cCar);
						else
							GameObject.CrashLogErrorD( "unable to find car "+cRace.m_sBossCarID );
					}
					else
						HideCar();
	        	}
	}

	void UpdateDescription(RaceInfo cRace)
	{
// Demo builds use the demo description script. Otherwise the race's own script is used when the
// selection lies at most m_iFadeRacesCount past the last reachable race, and the blocked script is
// used beyond that. For example, with the last reachable race at 5, index 13 passes (13-8 = 5) and
// index 14 shows as blocked.
if (RallyGame.s_bPublisherDemo || (RallyGame.s_bE3Demo && m_cList.GetSelection()>_E3DEMO_LIST_ITEMS))
	{

		ProcessVisScript( "data/logiccommon/raceVis_Demo.def" );

	}
	else
	{
		java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
  		int iLastAvailable = LastAvailableRace(vRaces);
		if (m_iSelection-m_iFadeRacesCount<=iLastAvailable)
		{
			ProcessVisScript( cRace.GetVisScriptPath() );
		}
		else
		{
			ProcessVisScript( "Data/logiccommon/raceVis_blocked.def" );
		}
	}
	}

	void UpdateGameProgress()
	{
		GameLogic cGame = RallyGame.GetGameLogic();

		float fProgress;
		fProgress = cGame.GetCurrGameProgressSimple();
		// Convert to percent, keeping one decimal
		fProgress = (int)(fProgress*1000.0f)/10.0f;
		m_cGameProgress.SetProgressPos((int)fProgress);
	}

	String GetCurRaceVarName()
{
	GameLogic cGame = RallyGame.GetGameLogic();
	String sVarName = cGame.GetID();
	sVarName += "_CurRace";
	return sVarName;
}

/**
 * When the boss car's 3D object already holds this race and is not loading, it is shown at once.
 * Otherwise the mesh is reloaded with this screen as the receiver, and OnLoadMeshEnd later shows
 * or hides it. The camera script is applied both before and after.
 */
public void ShowCar(CarInfo cCar)
{
	// Load default camera for this UI.
	ProcessVisScript( "data/logiccommon/MenuVis/MenuRaceSelection.vis" );

	// Check if the car exist. This will load or reload the mesh

	if ( RallyGame.s_cMenuModule.m_cMenuCar3DBoss != null )
	{
		if ( RallyGame.s_cMenuModule.m_cMenuCar3DBoss.m_cRaceInfo == GetSelectedRace() && 
		RallyGame.s_cMenuModule.m_cMenuCar3DBoss.m_bLoadingCar == false)
		{
			RallyGame.s_cMenuModule.ShowBossCar(); // Mesh already loaded so show the boss car.
		}
		else
		{

			RallyGame.s_cMenuModule.m_cMenuCar3DBoss.ReloadMesh( cCar, GetSelectedRace(),this );// The mesh will be loaded.
			// When 3D cars cannot be loaded, the boss car is shown straight away instead of after
			// the mesh finishes loading.
			if ( RallyGame.s_cMenuModule.m_cMenuCar3DBoss.CanLoad3dCars() == false)
			{
				RallyGame.s_cMenuModule.ShowBossCar(); // This will show the boss car when the 3d is not show.
			}
		}

	}

	ProcessVisScript( "data/logiccommon/MenuVis/MenuRaceSelection.vis" );
}

public void ShowCar()
{
	CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
	// Check if the car exist. This will load or reload the mesh
	if ( RallyGame.s_cMenuModule.m_cMenuCar3D != null )
	{
		// Uses the active car with no race and this screen as the receiver. ShowCar() does not
		// check for a missing active car, which Show guards against.
		RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh( cCar,null,this ); // If the mesh needs to to be reloaded, it will be now.
		RallyGame.s_cMenuModule.ShowCar();
	}
}

public void HideCar()
{
	if ( RallyGame.s_cMenuModule.m_cMenuCar3DBoss != null )
	{
		RallyGame.s_cMenuModule.HideBossCar();
	}

}

/**
 * Runs when a mesh load finishes. The boss car stays visible only if the selected race has one and
 * this screen is actually on screen, so a late load does not show it over another screen.
 */
void OnLoadMeshEnd()
{
	super.OnLoadMeshEnd();
	RaceInfo cRace = GetSelectedRace();
	// If we are visible - turn on/off the bosscar.
	if ( cRace.m_sBossCarID != null && IsActuallyVisible() )
		RallyGame.s_cMenuModule.ShowBossCar();
	else
		RallyGame.s_cMenuModule.HideBossCar();
}

void LoadUIElem(String sId, ParseKeyword root)
{
	// The ID_CAR3D element is not a window here, so its parameters go to the boss car's 3D object
	// instead.
	if (sId.equals("ID_CAR3D"))
	{
		MenuCar3D cMenu = RallyGame.s_cMenuModule.m_cMenuCar3DBoss;
		if (cMenu == null)
		{
			GameObject.CrashLogError("MenuRaceSelection.LoadUIElem - no MenuCar3D");
			return;
		}
		cMenu.ParseCarParams(sId, root);
	}
	else
	{
		UIWindow cWnd = GetElem(sId);
		if ( cWnd != null )
		{
			cWnd.Load(root);
			cWnd.OnInit();
		}
	}
}

String m_sLastCarsGroupAvailable = "";

/**
 * Kept between calls and never reset, so when a pass finds no group the previous value is compared
 * again.
 */
String sCarGroup;

/**
 * Finds the group of the last listed required car, among races that are available or finished,
 * whose group is not null. It compares that group with the last one seen and shows a new-cars
 * dialog when it changed. The first group found is only recorded, without a dialog.
 */
void CheckNewCars()
{
	// Check whether the player gained access to a new car group
		java.util.Vector  cList = RallyGame.GetGameLogic().GetRacesList();

	    for (int i=0; i<cList.size(); i++)
	    {
        	RaceInfo cRace = (RaceInfo)(cList.elementAt(i));
	        int iAval = cRace.GetAvailabilityState();

		  if (RallyGame.m_bEnableAllRaces && iAval==0)
		  {
			  iAval = 1;
		  }

			if (((iAval == 1)) || (iAval == 2))
			{
				if (cRace.m_aRequiredCarsList!=null)
				{
					for (int x=0; x < cRace.m_aRequiredCarsList.size();x++)
					{
					    CarInfo cCar=RallyGame.s_cGameLogic.FindCar((String)(cRace.m_aRequiredCarsList.get(x)));

						if (cCar != null)
						{
String sGroup =cCar.GetCarGroup();
							if (sGroup==null) {
								continue;
							}
							sCarGroup = sGroup;

						}
					}
				}
			}
		}



		GameObject.CrashLog("Last sCarGroup"+m_sLastCarsGroupAvailable+" "+sCarGroup);
		if (sCarGroup==null)
		{
			return;
		}
		if(   !m_sLastCarsGroupAvailable.equalsIgnoreCase(sCarGroup) )
		{
			if( !m_sLastCarsGroupAvailable.equalsIgnoreCase("") )
			{
				String sGroupToDisplay=null;

				// The checks run in order and a later match overrides an earlier one, so a group
				// containing both "p1" and "o2" gets category 5.
				if(sCarGroup.toLowerCase().indexOf("p1")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory1&");
				if(sCarGroup.toLowerCase().indexOf("p2")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory2&");
				if(sCarGroup.toLowerCase().indexOf("p3")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory3&");

				if(sCarGroup.toLowerCase().indexOf("o1")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory4&");
				if(sCarGroup.toLowerCase().indexOf("o2")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory5&");
				if(sCarGroup.toLowerCase().indexOf("o3")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory6&");

				if(sCarGroup.toLowerCase().indexOf("w1")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory7&");

				if(sCarGroup.toLowerCase().indexOf("b1")>=0)
					sGroupToDisplay=new String("&MenuCarDealerCategory8&");
			
				// No dialog is shown when the group contains "p1", but the group is still recorded
				// as seen.
				if (sCarGroup.toLowerCase().indexOf("p1")<0)
				YesNoDialog(-1, "&&NewCarsAvailableTitle&&", "&NewCarsAvailable& - "+sGroupToDisplay, null, null, null, false, "ID_OK");
			}
			m_sLastCarsGroupAvailable = sCarGroup;
		}
		m_sLastCarsGroupAvailable = sCarGroup;
}

}
