/**
 * Runs an arcade race-selection screen: two horizontal lists (standard and custom races) whose
 * buttons carry RaceInfo objects, plus selectors for laps, weather and hour that are copied into
 * the chosen race. Show rebuilds both lists from the game logic, restores the last list indices
 * from expression variables named after the game-logic ID, and then calls OnListButton, which sets
 * the shared static ms_cSelectedRace and loads the selectors from it. OnUICommand turns widget IDs
 * into integer codes through TranslateIdToInt, and most handlers are run at frame end by name
 * through CallOnFrameEnd. Show(Object) sets the static ms_cForceRace before the base Show runs; a
 * forced race shrinks the standard list to that one race and locks the tabs and selectors.
 */
public class MenuArcade extends RallyUserInterface
{
	public MenuArcade()
	{
		m_sFile = "data\\menu\\scr\\ArcadeMenu.scr";
	}

	/**
	 * Index of the selected item in the standard list, read from and written to the expression
	 * variable named by GetCurRaceVarName; m_iSelectionCustom does the same for the custom list.
	 */
	int m_iSelection = 0;
	int m_iSelectionCustom = 0;
	int m_iLastChampionshipSelection = -1;

	UIHorizontalListBox m_cList = null;
	UIHorizontalListBox m_cListCustom = null;

	UIButton m_cNextBtn = null;
	/**
	 * Only one of the two weather selectors is visible at a time, chosen by the race's IsSnowy in
	 * GetParamsFromRace; SetParamsToRace reads from the same one.
	 */
	UIOptionsControlSelect m_cWeather = null;
	UIOptionsControlSelect m_cWeatherWinter = null;
	
	UIOptionsControlSelect m_cLaps = null;
	UIOptionsControlSelect m_cDayTime = null;

	public void OnInit()
	{
		Player cPlayer = new HumanPlayer(RallyGame.ms_CurrentPlayer.GetName());
		cPlayer.LoadProfile();

		m_cList = (UIHorizontalListBox)(GetElem("ID_LIST_SHOP_BTN").GetElem("ID_LISTBOX_B"));
		m_cListCustom = (UIHorizontalListBox)(GetElem("ID_LIST_SHOP_BTN_CUSTOM").GetElem("ID_LISTBOX_B"));
		m_cNextBtn = (UIButton)(GetElem("ID_NEXT"));

		super.OnInit();

		m_cLaps = (UIOptionsControlSelect)(GetElem("ID_LAPS"));
		if (m_cLaps!=null)
		{
			int i;
			// Adds lap options 1 through 9, each holding Integer data that SetParamsToRace
			// unboxes, so a race whose lap count is outside 1..9 has no matching option in
			// GetParamsFromRace.
			for (i = 1 ; i < 10; i++)
			{
				m_cLaps.AddOption(""+i, new Integer(i));
			}
			m_cLaps.SetLabel("&MenuArcadeLaps&");
		}

		m_cWeather = (UIOptionsControlSelect)(GetElem("ID_WEATHER"));
		m_cWeather.SetCycleOptions(true);
		int i;
		// Option i of both weather selectors holds _WEATHER_TYPES[i] as data, so the winter
		// selector differs only in its displayed names and the same weather string selects the
		// same index in either.
		for (i=0;i<Weather._WEATHER_TYPES.length;i++)
		{			
			m_cWeather.AddOption(Weather._WEATHER_TYPES_NAMES[i], Weather._WEATHER_TYPES[i]);
		}

		m_cWeather.SetLabel("&MenuArcadeWeather&");

		m_cWeatherWinter = (UIOptionsControlSelect)(GetElem("ID_WEATHER_WINTER"));
		m_cWeatherWinter.SetCycleOptions(true);
		for (i=0;i<Weather._WEATHER_TYPES.length;i++)
		{			
			m_cWeatherWinter.AddOption(Weather._WEATHER_TYPES_WINTER_NAMES[i], Weather._WEATHER_TYPES[i]);
		}
		m_cWeatherWinter.SetLabel("&MenuArcadeWeather&");

		//Add daytime
		m_cDayTime = (UIOptionsControlSelect)(GetElem("ID_DAYTIME"));
		// Adds hours 7 through 18 ("7:00" to "18:00") with 12 preselected; SetParamsToRace stores
		// the integer as the float m_fHour, and GetParamsFromRace truncates it back, so a race
		// hour of 12.5 selects "12:00".
		for (i = 7;i < 19;i++)
		{
			m_cDayTime.AddOption(i+":00",new Integer(i));
		}
		m_cDayTime.SetSelectionByIntegerData(12);

		m_cDayTime.SetLabel("&MenuArcadeDayTime&");

		if (RallyGame.m_bDemoVW) 
		{
			((UIButton)GetElem("ID_INSTRUCTION")).SetDisabled(true);
			((UIButton)GetElem("ID_DIFOLT")).SetDisabled(true);
			m_cWeather.SetDisabled(true);
			m_cLaps.SetDisabled(true);
		}
	}

	void UpdateList()
	{
		RaceInfo cRace = null;
		int iLastRaceSelection;

		// Last saved standard index, evaluated from a variable such as "<logic id>_CurRace".
		iLastRaceSelection = (int)(GameObject.EvaluateExpression(GetCurRaceVarName()));
		if (m_cList != null)
		{			
			{
				int i;
				if (ms_cForceRace == null)
				{
					// Only races with a nonzero availability state are listed, so list indices
					// count positions in the filtered vector, not in GetRacesList.
					java.util.Vector vAllRaces = RallyGame.GetGameLogic().GetRacesList();

					java.util.Vector vAvailableRaces = new java.util.Vector();

					for (i = 0; i<vAllRaces.size(); i++)
					{
						cRace = (RaceInfo)vAllRaces.elementAt(i);
						if (cRace.GetAvailabilityState()!=0)
						{
							vAvailableRaces.addElement(cRace);
						}
					}

					// The item count is set before filling so that GetItem(i) returns a button for
					// every index used below.
					UIListBox.ListSetItemCount(m_cList, vAvailableRaces.size());

					for (i = 0; i<vAvailableRaces.size(); i++)
					{
						cRace = (RaceInfo)vAvailableRaces.elementAt(i);

						// The publisher demo only fills the first three races
						if (RallyGame.s_bPublisherDemo)
						{
							if (i>2)
							{
								break;
							}
						}

						UIButtonWithBackground btn;
						btn = (UIButtonWithBackground)(m_cList.GetItem(i));

						btn.SetData(cRace);
						btn.SetNormalTexture(cRace.GetIcon());
						btn.SetTextureAlpha(1);
						btn.SetInfoText(cRace.GetIconText());
					}

					// The saved index is adopted only when no race is forced; a forced race leaves
					// m_iSelection unchanged.
					m_iSelection = iLastRaceSelection;
				}
				else
				{					
					cRace = ms_cForceRace;

					// A forced race replaces the whole standard list with a single item at index
					// 0.
					UIListBox.ListSetItemCount(m_cList, 1);

					UIButtonWithBackground btn;
					btn = (UIButtonWithBackground)(m_cList.GetItem(0));

					btn.SetData(cRace);
					btn.SetNormalTexture(cRace.GetIcon());
					btn.SetTextureAlpha(1);
					btn.SetInfoText(cRace.GetIconText());
				}
			}
		}
		iLastRaceSelection = (int)(GameObject.EvaluateExpression(GetCurRaceVarNameCustom()));
		if (m_cListCustom != null)
		{
			int i;

			{
				java.util.Vector vRaces = new java.util.Vector();
				// With no custom game logic the vector stays empty, which takes the branch that
				// disables the custom tab.
				GameLogic cCustomLogic = RallyGame.GetGameLogic("Custom");
				if (cCustomLogic != null)
				{
					vRaces = cCustomLogic.GetRacesList();
				}

				// When there are no custom races, the standard tab is checked unless it already
				// is, and the custom tab is disabled.
				if (vRaces.size() == 0)
				{
					UITabMenu cTabs = (UITabMenu)GetElem("ID_TABS");
					if (!cTabs.GetCheckedID().equals("ID_TAB_STANDARD"))
					{
						((UIButton)GetElem("ID_TAB_STANDARD")).SetCheck(true);
					}
					((UIButton)GetElem("ID_TAB_CUSTOM")).SetDisabled(true);
				}
				else
				{
					((UIButton)GetElem("ID_TAB_CUSTOM")).SetDisabled(false);
				}

				// Unlike the standard list, the custom list gets one item per race, including
				// unavailable ones; items for races with zero availability get no data or icon
				// here.
				UIListBox.ListSetItemCount(m_cListCustom, vRaces.size());

				for (i = 0; i<vRaces.size(); i++)
				{
					cRace = (RaceInfo)vRaces.elementAt(i);

					int nAvailability = cRace.GetAvailabilityState();

					if (nAvailability!=0)
					{
						UIButtonWithBackground btn;
						btn = (UIButtonWithBackground)(m_cListCustom.GetItem(i));
						
						btn.SetNormalTexture(cRace.GetIcon());
						btn.SetData(cRace);

						btn.SetTextureAlpha(1);

						btn.SetInfoText(cRace.GetIconText());
					}
				}

				m_iSelectionCustom = iLastRaceSelection;
			}
		}
	}

	/**
	 * Maps widget IDs to command codes: back, rollback and next to 101, 209 and 100, this screen's
	 * tabs and selectors to the constants 701 to 707, and any other ID to the base class mapping.
	 */
	int TranslateIdToInt(String sId)
	{
		int nID = -1;

		if (sId.equals("ID_BACK"))
		{
			return 101;
		}
		else if (sId.equals("ID_ROLLBACK"))
		{
			return 209;
		}
		else if (sId.equals("ID_NEXT"))
		{
			return 100;
		}
		
		if (sId.equals("ID_TAB_STANDARD"))
        {
                return ID_TAB_STANDARD;
        }
        else
        if (sId.equals("ID_TAB_CUSTOM"))
        {
                return ID_TAB_CUSTOM;
        }
		else
		if (sId.equals("ID_WEATHER"))
		{
			return ID_WEATHER;
		}
		else
		if (sId.equals("ID_DAYTIME"))
		{
			return ID_DAYTIME;
		}
		else
		if (sId.equals("ID_LAPS"))
		{
			return ID_LAPS;
		}
		else
		if (sId.equals("ID_DIFOLT"))
		{
			return ID_DIFOLT;
		}
		else
		if (sId.equals("ID_INSTRUCTION"))
		{
			return ID_INSTRUCTION;
		}

		return super.TranslateIdToInt(sId);
	}	

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		// The base class handles the command first; this screen's dispatch runs afterwards on the
		// same sender.
		super.OnUICommand(cSender, nCommand);

		int nID = TranslateIdToInt(cSender.m_sId);

		// Double click on a race list item
		if ((nCommand == 1) &&
			(nID == 202))
		{
			CallOnFrameEnd("OnListButtonDblClick");
			return;
		}

		// Plain click
		if (nCommand == 0)
		{
			// Tab clicks and list clicks both end in OnListButton, which picks the list by whether
			// the custom list is actually visible.
			switch (nID)
			{	
				case 101:
					OnBack();
				break;

				case 209:
					OnRollback();
                break;

				case ID_TAB_STANDARD:
					CallOnFrameEnd("OnListButton");
					break;
					 
				case ID_TAB_CUSTOM:
					CallOnFrameEnd("OnListButton");
					break;

				case 100: 
					OnNext();
				break;

				case ID_DAYTIME:
				case ID_WEATHER:
				case ID_LAPS:
					CallOnFrameEnd("OnParamsChanged");
				break;

				case ID_DIFOLT:
					// RestoreDefParams loads default values into the race and the selectors;
					// OnParamsChanged then writes the selector values back into the race and
					// refreshes the description.
					RestoreDefParams();
					CallOnFrameEnd("OnParamsChanged");
				break;

				case ID_INSTRUCTION:
					CallOnFrameEnd("OnInstruction");
					break;

				case 202:
					CallOnFrameEnd("OnListButton");
				break;

			}
			GameObject.LogLine("-i--  Click -----"+cSender.m_sId);
		}
	}

	/**
	 * Both instruction flags are set before the null check, so they change even when no race is
	 * selected.
	 */
	public void OnInstruction()
	{
		MenuInstruction.m_bRaceSelection = false;

		MenuInstruction.m_bRaceSelectionArcade = true;

		if (ms_cSelectedRace == null)
		{
			return;
		}

		MenuInstruction.m_cSelectedRace = ms_cSelectedRace;

		((RallyMainMenuModule)GetModule()).ShowUI(58);
	}

	float m_fDayTime = 0;
	String m_sWeather = new String();
	int m_nLaps = 0;

	/**
	 * Copies the selected race's current hour, weather and lap count into the fields below; it
	 * requires ms_cSelectedRace to be non-null, which OnListButton sets just before calling it.
	 */
	void StoreDefParams()
	{
		m_fDayTime = ms_cSelectedRace.m_fHour;
		m_sWeather = ms_cSelectedRace.m_sWeather;
		m_nLaps = ms_cSelectedRace.m_nLapsCount;
	}

	void RestoreDefParams()
	{
		// Returns without change when there is no game logic, no selected race, or no race with
		// the selected race's ID.
		if (RallyGame.GetGameLogic() == null || ms_cSelectedRace == null || RallyGame.GetGameLogic().FindRace(ms_cSelectedRace.m_sID)==null)
		{
			return;
		}
		// The race found by ID and the selected race may be distinct objects, so the default hour,
		// weather and laps are written into both.
		RaceInfo cRace = RallyGame.GetGameLogic().FindRace(ms_cSelectedRace.m_sID);
		ms_cSelectedRace.m_fHour = cRace.m_fHour = ms_cSelectedRace.m_fDefaultHour;
		cRace.m_sWeather = ms_cSelectedRace.m_sDefaultWeather;
		ms_cSelectedRace.m_sWeather = new String(cRace.m_sWeather);
		ms_cSelectedRace.m_nLapsCount = cRace.m_nLapsCount = ms_cSelectedRace.m_nDefaultLapsCount;

		// Lights are recomputed after the hour changes, before the selectors are reloaded from the
		// race.
		ms_cSelectedRace.SetupLightsOnByDefault();

		GetParamsFromRace(ms_cSelectedRace); 
	}
	
	void OnParamsChanged()
	{
		if (ms_cSelectedRace != null)
		{
			SetParamsToRace(ms_cSelectedRace); 
			UpdateDescription(ms_cSelectedRace);
		}
	}

	/**
	 * A RaceInfo argument forces that single race for this showing; any other argument clears the
	 * forced race.
	 */
	public void Show(Object cObj)
	{
		if (cObj instanceof RaceInfo)
		{
			ms_cForceRace = (RaceInfo)cObj;
		}
		else
		{
			ms_cForceRace = null;
		}
		super.Show(cObj);
	}

	/**
	 * Static, so the selection and the forced race are shared with every instance and with other
	 * code that reads them.
	 */
	static RaceInfo ms_cSelectedRace = null;
	static RaceInfo ms_cForceRace = null;
	static int ms_nCarsToAdd = 1;

	public void Show()
	{	
		Player cPlayer = new HumanPlayer(RallyGame.ms_CurrentPlayer.GetName());
		cPlayer.LoadProfile();

		// Before initialization the method returns here, after the profile load but before any
		// list or selection is touched.
		if (!m_bInited)
		{
			return;
		}
		// The selection is cleared on every showing; OnListButton below sets it again from the
		// active list.
		ms_cSelectedRace = null;
		ms_nCarsToAdd = 1;

		// Arcade mode runs with practically unlimited cash
		RallyGame.ms_CurrentPlayer.m_iCash = 999999999;

		// Runs before UpdateList, which filters the standard races on their availability state.
		RallyGame.ms_CurrentPlayer.UpdateArcadeAvailableRaces();

		UpdateList();

		super.Show();
		
		// The saved indices are applied without smooth scrolling; with a forced race the standard
		// tab is checked and its single item is selected.
		if (ms_cForceRace == null)
		{
			m_cList.SetSelectionNoSmooth(m_iSelection); 
			m_cListCustom.SetSelectionNoSmooth(m_iSelectionCustom); 
		}
		else
		{
			((UIButton)GetElem("ID_TAB_STANDARD")).SetCheck(true);
			m_cList.SetSelectionNoSmooth(0);
		}

		OnListButton(); 

		ShowButtons();

		// A forced race locks all four selectors and the standard tab; the custom tab is also
		// locked when no custom races exist.
		boolean bForceRace = (ms_cForceRace!=null);	
		TryPlayMusic();

		m_cLaps.SetDisabled(bForceRace);
		m_cDayTime.SetDisabled(bForceRace);
		m_cWeather.SetDisabled(bForceRace);
		m_cWeatherWinter.SetDisabled(bForceRace);

		if (RallyGame.m_bDemoVW) 
		{
			((UIButton)GetElem("ID_INSTRUCTION")).SetDisabled(true);
			((UIButton)GetElem("ID_DIFOLT")).SetDisabled(true);
			m_cWeather.SetDisabled(true);
			m_cLaps.SetDisabled(true);
		}

		((UIButton)GetElem("ID_TAB_STANDARD")).SetDisabled(bForceRace);
		((UIButton)GetElem("ID_TAB_CUSTOM")).SetDisabled(bForceRace || !(AreCustomRacesAvailable()));

		ProcessVisScript("data/logiccommon/MenuVis/MenuArcade.vis");

		((UIButton)GetElem("ID_NEXT")).SetFocus(true);

		if (RallyGame.s_bSinglePlayerDemo)
		{
			((UIButton)GetElem("ID_TAB_CUSTOM")).SetDisabled(true);
		}

		MenuSelectParts cSelect = (MenuSelectParts)(RallyGame.s_cMenuModule.GetUI(51));

		if (RallyGame.m_bDemoVW) 
		{
			((UIButton)GetElem("ID_INSTRUCTION")).SetDisabled(true);
			((UIButton)GetElem("ID_DIFOLT")).SetDisabled(true);
			m_cWeather.SetDisabled(true);
			m_cLaps.SetDisabled(true);
		}

		// ms_cSelectedRace is null here when the active list had no selected button or the
		// selected item carried no race.
		RaceInfo cRace = ms_cSelectedRace;

		if (cRace == null)
		{
			return;
		}

		// Laps can only be changed for closed-track races that are not drift, drag, legal or freestyle
		if (cRace.m_sRaceType.toLowerCase().indexOf("drift")<0 && cRace.m_sRaceType.toLowerCase().indexOf("drag")<0 && cRace.m_sRaceType.toLowerCase().indexOf("legal")<0 && cRace.m_sRaceType.toLowerCase().indexOf("freestyle")<0 && cRace.m_bClosedTrack)
		{
			m_cLaps.SetDisabled(false);
		}
		else
		{
			m_cLaps.SetDisabled(true);
		}

		if (RallyGame.m_bDemoVW) 
		{
			((UIButton)GetElem("ID_INSTRUCTION")).SetDisabled(true);
			((UIButton)GetElem("ID_DIFOLT")).SetDisabled(true);
			m_cWeather.SetDisabled(true);
			m_cLaps.SetDisabled(true);
		}
	}

	/**
	 * True only when the custom game logic exists and its race list is non-null and non-empty.
	 */
	boolean AreCustomRacesAvailable()
	{

		GameLogic cCustomLogic = RallyGame.GetGameLogic("Custom");

		if (cCustomLogic != null)
		{
			if (cCustomLogic.GetRacesList() != null && cCustomLogic.GetRacesList().size() > 0)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	void UpdateTitleAndSubtitle()
	{
		super.UpdateTitleAndSubtitle();

		String sRealism = null;
		// Without a forced race the title is just the game logic name; with one, the ghost-race
		// text token and the realism name are appended.
		if (ms_cForceRace == null)
		{			
			sRealism = RallyGame.s_RealismSettings.GetRealismName(RallyGame.ms_CurrentPlayer.m_nRealism);
			
			((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName());
		}
		else
		{
			sRealism = RallyGame.s_RealismSettings.GetRealismName(RallyGame.ms_CurrentPlayer.m_nRealism);
			
			((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.s_cGameLogic.GetName()+" &MenuArcadeGhostRaceTitle& "+"  "+sRealism);
		}
	}

//----------------------------------------------------------------------------------------------------------------------
//	OnListButtonDblClick
//----------------------------------------------------------------------------------------------------------------------
	void OnListButtonDblClick()
	{
		// A double click does nothing while Next is disabled, so it can't start an unavailable
		// race.
		if (m_cNextBtn.m_bDisabled)
		{
			return;
		}
		OnNext();
	}

	void OnNext()
	{
		// Without a forced race, the list is chosen by the custom list's visibility, and the
		// method returns without changing screens if that list has no selected button.
		if (ms_cForceRace == null)
		{
			boolean bCustom = m_cListCustom.IsActuallyVisible();

				{
					UIMenuButton SelectedBtn = null;
					if (bCustom)
					{
						SelectedBtn = (UIMenuButton)(m_cListCustom.GetSelected());
					}
					else
					{
						SelectedBtn = (UIMenuButton)(m_cList.GetSelected());
					}

					if (SelectedBtn == null)
					{
						return;
					}
					// Both indices are saved, whichever list is active, as assignments such as
					// "<logic id>_CurRace:=3", followed by a profile save.
					m_iSelectionCustom = m_cListCustom.GetSelection();
					m_iSelection = m_cList.GetSelection();

					RaceInfo cRace = (RaceInfo)(SelectedBtn.GetData());
					
					String sVarName;	 

					sVarName = GetCurRaceVarName();
					GameObject.EvaluateExpression(sVarName+":="+m_iSelection);	

					sVarName = GetCurRaceVarNameCustom();
					GameObject.EvaluateExpression(sVarName+":="+m_iSelectionCustom);

					RallyGame.SavePlayerProfile();
					
					ms_cSelectedRace = cRace;
					
					// The current selector values are written into the race before the next screen
					// is shown.
					SetParamsToRace(ms_cSelectedRace); 
				}
		}
		else
		{			
			// A forced race is used as is, without applying the selector values.
			ms_cSelectedRace = ms_cForceRace;
		}

		((RallyMainMenuModule)GetModule()).ShowUI(39);
	}

	/**
	 * The casts rely on the data added in OnInit: a String for weather and an Integer for hour and
	 * laps; each selector must have a selected option.
	 */
	void SetParamsToRace(RaceInfo cRace)
	{
		Object cWeather;
		if (cRace.IsSnowy())
		{
			cWeather = m_cWeatherWinter.GetSelected().m_cData;
		}
		else
		{
			cWeather = m_cWeather.GetSelected().m_cData;
		}
		Object cDayTime = m_cDayTime.GetSelected().m_cData;
		Object cLaps = m_cLaps.GetSelected().m_cData;

		// For example, the option "15:00" holds Integer 15 and becomes an hour of 15.0.
		cRace.m_fHour = ((Integer)cDayTime).floatValue();
		cRace.m_sWeather = new String((String)cWeather);
		cRace.m_nLapsCount = ((Integer)cLaps).intValue();

		cRace.SetupLightsOnByDefault();
	}

	/**
	 * Chooses which weather selector to show from IsSnowy, then selects the options whose data
	 * match the race's weather, hour and laps.
	 */
	void GetParamsFromRace(RaceInfo cRace)
	{
		if (cRace.IsSnowy())
		{
			m_cWeather.Hide();
			m_cWeatherWinter.Show();
			m_cWeatherWinter.SetSelectionByStringData(cRace.m_sWeather);	
		}
		else
		{
			m_cWeather.Show();
			m_cWeatherWinter.Hide();
			m_cWeather.SetSelectionByStringData(cRace.m_sWeather);	
		}
		m_cDayTime.SetSelectionByIntegerData((int)cRace.m_fHour);
		m_cLaps.SetSelectionByIntegerData(cRace.m_nLapsCount);

		if (RallyGame.m_bDemoVW) 
		{
			((UIButton)GetElem("ID_INSTRUCTION")).SetDisabled(true);
			((UIButton)GetElem("ID_DIFOLT")).SetDisabled(true);
			m_cWeather.SetDisabled(true);
			m_cLaps.SetDisabled(true);
		}
	}

	void HideButtons()
	{
	}

	void ShowButtons()
	{
		UIMenu cMenu = (UIMenu)GetElem("ID_MENU");

		cMenu.Show();
	}

	public void Hide()
	{
		super.Hide();
	}

	void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);

		switch (nID)
		{
		// On a "yes" answer to dialog 2, the menu is shown again.
		case 2:
			ShowButtons();
			break;
		default :
			break;
		}
	}

	void OnNoFromDlg(int nID)
	{
		super.OnNoFromDlg(nID);
	}

	void OnRollback()
	{
		// In the demo build a demo dialog is shown instead of screen 31.
		if (RallyGame.s_bDemo)
		{
			ThisIsDemoDlg();
		}
		else
		{
			((RallyMainMenuModule)GetModule()).ShowUI(31);
		}
	}

	static int test = 0;
	/**
	 * A static value of 0 means the profiling counter is not yet registered, so ProfileAdd runs
	 * only on the first call; test2 is scheduled through CallMethodIn and logs the elapsed
	 * ProfileEnd result.
	 */
	void test()
	{
		if (test == 0)
			test = ProfileAdd("Java", "test");
		ProfileBegin(test);
		CallMethodIn("test2",1);
	}
	void test2()
	{
		GameObject.LogR("TEST "+ProfileEnd(test));
	}

	// on back pressed
	void OnBack()
	{
		// The selector values are written into the selected race before the selection is cleared.
		if (ms_cSelectedRace != null)
		{
			SetParamsToRace(ms_cSelectedRace);
		}

		ms_cSelectedRace = null;

		MenuSelectParts cSelect = (MenuSelectParts)(RallyGame.s_cMenuModule.GetUI(51));

		cSelect.DisableCallMethod("CameraManager");

		// Without a forced race, both list indices and the profile are saved; with one, the forced
		// race is cleared so the next plain Show lists all races again.
		if (ms_cForceRace == null)			
		{
			String sVarName = GetCurRaceVarName();
			GameObject.EvaluateExpression(sVarName+":="+m_iSelection);	

			sVarName = GetCurRaceVarNameCustom();
			GameObject.EvaluateExpression(sVarName+":="+m_iSelectionCustom);

			RallyGame.SavePlayerProfile();

			((RallyMainMenuModule)GetModule()).ShowUI(0);
		}
		else
		{
			ms_cForceRace = null;
			RallyGame.s_cMenuModule.ShowUI(20);
		}
	}

	// on escape pressed
	void OnKeyEscape()
	{
		OnBack();
	}

	void SetResultsButton()
	{
	}


	void OnListButton()
	{
		// The active list is the custom one when it is actually visible; otherwise the standard
		// list is used.
		boolean bCustom = m_cListCustom.IsActuallyVisible();


		{
			UIMenuButton SelectedBtn = null;
			if (bCustom)
			{
				SelectedBtn = (UIMenuButton)(m_cListCustom.GetSelected());
			}
			else
			{
				SelectedBtn = (UIMenuButton)(m_cList.GetSelected());
			}

			if (SelectedBtn == null)
			{
				return;
			}
			// Only the index of the active list is updated; the other list keeps its stored index.
			if (bCustom)
			{
				m_iSelectionCustom = m_cListCustom.GetSelection();
			}
			else
			{
				m_iSelection = m_cList.GetSelection();				
			}

			
			RaceInfo cRace = (RaceInfo)(SelectedBtn.GetData());

			// A button with no race data clears the selection and disables Next.
			if (cRace == null)
			{
				ms_cSelectedRace = null;
				m_cNextBtn.SetDisabled(true);
				return;
			}

			GetParamsFromRace(cRace);

			if (m_cLaps!=null)
			m_cLaps.SetDisabled(!cRace.m_bClosedTrack || ms_cForceRace!=null);

			// The race is registered as the expression object "CurrSelectedRace" before
			// UpdateDescription runs the race's vis script.
			GameObject.AddExpressionObject(cRace, "CurrSelectedRace");

			{
				UIStatic m_cTrackName = (UIStatic)(GetElem("ID_TRACK_NAME"));
				m_cTrackName.SetText(Text.Get(cRace.GetName()));
			}

			UpdateDescription(cRace);

			{
				ms_cSelectedRace = cRace;
				// StoreDefParams reads ms_cSelectedRace, so the assignment on the line before must
				// come first.
				StoreDefParams();
			}

			// An availability state of 0 disables Next even though the race stays selected and its
			// description is shown.
			if (cRace.GetAvailabilityState() == 0)
			{
				m_cNextBtn.SetDisabled(true);
			}
			else
			{
				m_cNextBtn.SetDisabled(false);
			}
			
			
			if (cRace.m_sRaceType.toLowerCase().indexOf("drift")<0 && cRace.m_sRaceType.toLowerCase().indexOf("drag")<0 && cRace.m_sRaceType.toLowerCase().indexOf("legal")<0 && cRace.m_sRaceType.toLowerCase().indexOf("freestyle")<0 && cRace.m_bClosedTrack)
			{
				m_cLaps.SetDisabled(false);
			}
			else
			{
				m_cLaps.SetDisabled(true);
			}
		}
	}

	/**
	 * The description is drawn by running the vis script path that the race supplies.
	 */
	void UpdateDescription(RaceInfo cRace)
	{
		ProcessVisScript(cRace.GetVisScriptPath());
	}

	/**
	 * Builds the variable name from the current game logic's ID plus "_CurRace"; the custom list
	 * uses the "_CurRaceCustom" suffix.
	 */
	String GetCurRaceVarName()
	{
		return RallyGame.GetGameLogic().GetID() + "_CurRace";
	}

	String GetCurRaceVarNameCustom()
	{
		return RallyGame.GetGameLogic().GetID() + "_CurRaceCustom";
	}



	/**
	 * Codes returned by TranslateIdToInt; their values differ from 100, 101, 202 and 209, which
	 * OnUICommand also switches on.
	 */
	static final int ID_TAB_STANDARD = 701;
	static final int ID_TAB_CUSTOM = 702;

	static final int ID_DAYTIME = 703;
	static final int ID_WEATHER = 704;
	static final int ID_LAPS = 705;
	static final int ID_DIFOLT = 706;
	static final int ID_INSTRUCTION = 707;
}
