/**
 * Lets the user pick a set of cars, built on the car shop screen: list 1 shows the chosen cars in
 * m_vSelectedCars, and list 2 shows the cars of the open category. Commands are mostly passed by
 * name to CallOnFrameEnd. Their handlers add or remove one car, one category or every car, then
 * rebuild both lists and put their selections back. m_bGroupSelection switches between category
 * mode and single-car mode, and UpdateButtons and UpdateDescription read it. m_bUpdateListCtrl
 * marks rebuilds done by code. Show loads the selection from CarInfoList, and OnBack saves it
 * there before going back to the previous screen.
 */
public class MenuNetServerSelectCars extends MenuCarShop {
	// UI
	// -------------------------------------------------------------------------
	static final int ID_ADD_REMOVE_CAR = 1201;
	static final int ID_ADD_GROUP = 1202;
	static final int ID_REMOVE_GROUP = 1203;
	static final int ID_ADD_ALL = 1204;
	static final int ID_REMOVE_ALL = 1205;
	static final int ID_BACK = 1206;
	static final int ID_LISTBOX = 1207;

	/**
	 * CheckGroupSelection returns one of these values: none, some or all of a category's cars are
	 * in m_vSelectedCars.
	 */
	static final int GROUP_SELECTION_NONE = 0;
	static final int GROUP_SELECTION_PARTIAL = 1;
	static final int GROUP_SELECTION_WHOLE = 2;

	/**
	 * These textures are static and shared by every instance; OnInit fills them.
	 */
	private static UITexture s_cSelectedGroupAll = null;
	private static UITexture s_cSelectedGroupNone = null;
	private static UITexture s_cSelectedGroupPart = null;
	private static UITexture s_cSelectedCar = null;

	public UIButton m_cAddRemoveCar = null;
	public UIButton m_cAdd = null;
	public UIButton m_cRemove = null;

	/**
	 * True after a category button is used, false after a car in either list is clicked; it
	 * decides which buttons are enabled and which description script runs.
	 */
	boolean m_bGroupSelection = true;
	/**
	 * Set while code rebuilds the lists. While it is set, SetSelection leaves the buy and sell
	 * frames alone and SetSelectedList does nothing. OnListButton clears it at frame end.
	 */
	boolean m_bUpdateListCtrl = false;
	String m_sCarGroupDisplayed = null;

	public MenuNetServerSelectCars() {
		m_sFile = new String("data\\menu\\scr\\ServerSelectCars.scr");
	}

	// -------------------------------------------------------------------------
	public void OnInit() {
		// Each texture is looked up only while its static field is still null, so later instances
		// reuse the first lookup.
		if (s_cSelectedGroupAll == null)
			s_cSelectedGroupAll = Module.ms_TextureManager
					.FindTexture("MultiCarAll");

		if (s_cSelectedGroupPart == null)
			s_cSelectedGroupPart = Module.ms_TextureManager
					.FindTexture("MultiCarSome");

		if (s_cSelectedGroupNone == null)
			s_cSelectedGroupNone = Module.ms_TextureManager
					.FindTexture("MultiCarNone");

		if (s_cSelectedCar == null)
			s_cSelectedCar = Module.ms_TextureManager
					.FindTexture("Icon_Selected");

		super.OnInit();

		// After the inherited init, the categories list gets a reference back to this screen. The
		// three buttons are found by the element IDs of the script file set in the constructor.
		m_cCategoriesList.m_cMenuServerSelectCars = this;
		m_cAddRemoveCar = (UIButton) GetElem("ID_ADD_REMOVE_CAR");
		m_cAdd = (UIButton) GetElem("ID_ADD_GROUP");
		m_cRemove = (UIButton) GetElem("ID_REMOVE_GROUP");
	}

	// -------------------------------------------------------------------------
	// Maps a car group code to its localized category label.
	void GetNewGroup(String sOld) {
		// Every test runs, so for a code holding several of these substrings the last match wins:
		// "p1o2" gives Category5. Matching is by substring on the lowercased code. A code that
		// matches nothing leaves m_sGroupToDisplay at its previous value.
		if (sOld.toLowerCase().indexOf("p1") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory1&");
		}
		if (sOld.toLowerCase().indexOf("p2") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory2&");
		}
		if (sOld.toLowerCase().indexOf("p3") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory3&");
		}
		if (sOld.toLowerCase().indexOf("o1") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory4&");
		}
		if (sOld.toLowerCase().indexOf("o2") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory5&");
		}
		if (sOld.toLowerCase().indexOf("o3") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory6&");
		}
		if (sOld.toLowerCase().indexOf("w1") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory7&");
		}
		if (sOld.toLowerCase().indexOf("b1") >= 0) {
			m_sGroupToDisplay = new String("&MenuCarDealerCategory8&");
		}

	}

	// -------------------------------------------------------------------------
	void GetNewCarGroup(CarInfo cCar, String sOld) {
		// Same mapping as GetNewGroup, but it writes the label into the car's own
		// m_sCarGroupDisplayed. A code with no match leaves the car's label unchanged.
		if (sOld.toLowerCase().indexOf("p1") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory1&");
		}
		if (sOld.toLowerCase().indexOf("p2") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory2&");
		}
		if (sOld.toLowerCase().indexOf("p3") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory3&");
		}
		if (sOld.toLowerCase().indexOf("o1") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory4&");
		}
		if (sOld.toLowerCase().indexOf("o2") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory5&");
		}
		if (sOld.toLowerCase().indexOf("o3") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory6&");
		}
		if (sOld.toLowerCase().indexOf("w1") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory7&");
		}
		if (sOld.toLowerCase().indexOf("b1") >= 0) {
			cCar.m_sCarGroupDisplayed = new String("&MenuCarDealerCategory8&");
		}

	}

	// -------------------------------------------------------------------------
	public void Show() {
		super.Show();

		// The vector is replaced by what CarInfoList.GetCarsVector returns, so list 1 starts from
		// the stored selection.
		m_vSelectedCars = CarInfoList.GetCarsVector();
		UpdateList(1);
		SetSelection(1, 0);

		// If there is a stored selection, the category of its first car is opened.
		if (m_vSelectedCars != null && m_vSelectedCars.size() > 0) {
			CarInfo cCarInfo = (CarInfo) m_vSelectedCars.get(0);
			GetNewGroup(cCarInfo.m_sCarGroup);
			m_sGroup = cCarInfo.m_sCarGroup;
			SelectGroup();
		}

		SetSelection(2, 0);
		HideFrames();
		UpdateList(2);

		// Enabling comes before disabling; the other order would re-enable the empty categories.
		EnableAllGroupButtons();
		DisableEmptyCategories();

		// The screen always starts in category mode, whatever the calls above selected.
		m_bGroupSelection = true;
		UpdateButtons();
	}

	java.util.Vector m_vSelectedCars = new java.util.Vector();

	// -------------------------------------------------------------------------
	int TranslateIdToInt(String sId) {
		if (sId.equals("ID_ADD_REMOVE_CAR"))
			return ID_ADD_REMOVE_CAR;
		if (sId.equals("ID_ADD_GROUP"))
			return ID_ADD_GROUP;
		if (sId.equals("ID_REMOVE_GROUP"))
			return ID_REMOVE_GROUP;
		if (sId.equals("ID_ADD_ALL"))
			return ID_ADD_ALL;
		if (sId.equals("ID_REMOVE_ALL"))
			return ID_REMOVE_ALL;
		if (sId.equals("ID_LISTBOX"))
			return ID_LISTBOX;

		// IDs not listed here fall through to the shop's mapping.
		return super.TranslateIdToInt(sId);
	}

	// -------------------------------------------------------------------------
	void OnUICommand(UIWindow cSender, int nCommand) {
		// The shop handles the command first; this class then adds its own handling.
		super.OnUICommand(cSender, nCommand);

		int nId = TranslateIdToInt(cSender.m_sId);

		// Command 1 on a category button toggles the whole category. Command 0 on a category
		// button enters category mode only when the button sits in the categories list.
		if (nCommand == 1) {
			if (cSender.m_sId.startsWith("ID_CATEGORY_BTN_")) {
				OnAddRemoveGroup();
			}
		} else if (nCommand == 0) {
			if (cSender.m_sId.startsWith("ID_CATEGORY_BTN_")) {
				if (cSender.IsChildOf(m_cCategoriesList)) {
					m_bGroupSelection = true;
				}
				CallOnFrameEnd("UpdateButtons");
			} else {
				switch (nId) {
				// Id 202 comes from the inherited mapping. If the sender is inside the player list
				// or the shop list, car mode starts and m_nServerSelectedList records which list
				// it was, 1 or 2.
				case 202:
					if (cSender.IsChildOf(m_cListPlayer)) {
						m_bGroupSelection = false;
						m_nServerSelectedList = 1;
					} else if (cSender.IsChildOf(m_cListShop)) {
						m_bGroupSelection = false;
						m_nServerSelectedList = 2;
					}

					CallOnFrameEnd("UpdateButtons");
					break;

				// Actions are queued by method name to run at frame end, so these strings must
				// match the handler names exactly.
				case ID_ADD_REMOVE_CAR:
					CallOnFrameEnd("OnAddRemoveCar");
					break;
				case ID_ADD_GROUP:
					CallOnFrameEnd("OnAddGroup");
					break;
				case ID_REMOVE_GROUP:
					CallOnFrameEnd("OnRemoveGroup");
					break;
				case ID_ADD_ALL:
					CallOnFrameEnd("OnAddAll");
					break;
				case ID_REMOVE_ALL:
					CallOnFrameEnd("OnRemoveAll");
					break;
				case ID_BACK:
					CallOnFrameEnd("OnBack");
					break;
				default:
					break;
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	void OnListButtonDblClick() {
		CallOnFrameEnd("OnAddRemoveCar");
	}

	// -------------------------------------------------------------------------
	void OnAddRemoveCar() {
		int nSelect = -1;

		// The car is read before any rebuild, since UpdateList and SetSelection change what is
		// selected.
		CarInfo cCarInfo = GetSelectedCarInfo();
		m_bUpdateListCtrl = true;

		// From list 2, a car is added only once and only if it is available. Selecting the last
		// row of list 1 then points at the car just appended.
		if (GetSelectedList() == 2) {
			if (cCarInfo != null && m_vSelectedCars.indexOf(cCarInfo) == -1
					&& cCarInfo.IsAvailable()) {
				m_vSelectedCars.addElement(cCarInfo);
			}

			UpdateList(1);
			// The shop row is saved before list 2 is rebuilt and restored after, so the cursor
			// stays on the same row.
			int nSelectionOnAll = m_cListShop.GetSelection();

			SetSelection(1, m_cListPlayer.GetItemCount() - 1);
			UpdateList(2);
			SetSelection(2, nSelectionOnAll);
		}

		// This is exclusive with the branch above because nothing there changes
		// m_nServerSelectedList.
		if (GetSelectedList() == 1 && cCarInfo != null) {
			int nIndex = m_vSelectedCars.indexOf(cCarInfo);
			m_vSelectedCars.removeElement(cCarInfo);

			UpdateList(1);
			int nSelectionOnAll = m_cListShop.GetSelection();

			// Keeps the cursor on the row that takes the removed car's place. Example: removing
			// index 4 of 5 cars leaves 4, so the index becomes 3. A car that was not in the vector
			// gives -1, and SetSelection clears the selection.
			if (nIndex >= m_vSelectedCars.size())
				nIndex--;

			SetSelection(1, nIndex);
			UpdateList(2);
			SetSelection(2, nSelectionOnAll);

			// This calls super directly because the override would return at once while
			// m_bUpdateListCtrl is true.
			if (!m_bGroupSelection && m_cListPlayer.GetItemCount() == 0) {
				super.SetSelectedList(2);
			}
		}
		UpdateButtons();
	}

	// -------------------------------------------------------------------------
	void OnAddRemoveGroup() {
		// Adds the rest of the category when none or some of it is chosen, and removes it when all
		// of it is chosen.
		switch (CheckGroupSelection(m_sGroup)) {
		case GROUP_SELECTION_NONE:
		case GROUP_SELECTION_PARTIAL:
			OnAddGroup();
			break;

		case GROUP_SELECTION_WHOLE:
			OnRemoveGroup();
			break;
		}
	}

	// -------------------------------------------------------------------------
	void OnAddGroup() {
		if (m_bGroupSelection) {

			CarInfo cCarInfo;
			// Unavailable cars are skipped, so a category can still be PARTIAL after this runs.
			for (int i = 0; i < m_cShopCars.size(); ++i) {
				if (m_vSelectedCars.indexOf(m_cShopCars.elementAt(i)) == -1) {
					cCarInfo = (CarInfo) m_cShopCars.elementAt(i);

					if (cCarInfo.IsAvailable()) {
						m_vSelectedCars.addElement(cCarInfo);
					}
				}
			}

			m_bUpdateListCtrl = true;

			UpdateList(1);
			int nShopSelection = m_cListShop.GetSelection();

			SetSelection(1, m_vSelectedCars.size() - 1);
			m_bUpdateListCtrl = true;
			UpdateList(2);
			SetSelection(2, nShopSelection);
		}
		UpdateButtons();
	}

	// -------------------------------------------------------------------------
	void OnRemoveGroup() {
		if (m_bGroupSelection) {
			int nIndex = -1;

			// When the loop ends, nIndex holds the result for the last car in m_cShopCars: the
			// position it had before removal, or -1 if it was not chosen.
			for (int i = 0; i < m_cShopCars.size(); ++i) {
				nIndex = m_vSelectedCars.indexOf(m_cShopCars.elementAt(i));

				if (nIndex != -1) {
					m_vSelectedCars.removeElement(m_cShopCars.elementAt(i));
				}
			}

			m_bUpdateListCtrl = true;

			UpdateList(1);

			int nShopSelection = m_cListShop.GetSelection();

			// Selects the row before that position. Example: the last car at 0 becomes -1, and
			// since list 1 still has items the cursor moves to 0. A last car that was not chosen
			// gives -2, which clears the selection.
			if (--nIndex == -1 && m_cListPlayer.GetItemCount() > 0) {
				nIndex = 0;
			}

			SetSelection(1, nIndex);
			UpdateList(2);
			SetSelection(2, nShopSelection);
		}

		UpdateButtons();
	}

	// -------------------------------------------------------------------------
	void OnAddAll() {
		// Clearing first keeps any car from being added twice. Each group is then read from the
		// dealer, and only available cars are added.
		OnRemoveAll();

		for (int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i) {
			java.util.Vector vCars = m_cCarDealer
					.GetCarsList((String) MenuCarShop.m_GroupsList.elementAt(i));
			for (int j = 0; j < vCars.size(); ++j) {
				CarInfo cCar = (CarInfo) vCars.elementAt(j);

				if (cCar.IsAvailable()) {
					m_vSelectedCars.addElement(cCar);
				}
			}
		}

		UpdateList(2);

		UpdateList(1);
		// The flag is set after the rebuild and before the selections, so those two selections
		// leave the frames alone.
		m_bUpdateListCtrl = true;
		SetSelection(1, 0);
		SetSelection(2, 0);
	}

	// -------------------------------------------------------------------------
	void OnRemoveAll() {
		m_vSelectedCars.clear();
		UpdateList(2);
		UpdateList(1);

		// In car mode the shop list becomes the active list. The flag is set only afterwards, so
		// the override is not blocked by it here.
		if (!m_bGroupSelection) {
			SetSelectedList(2);
		}

		m_bUpdateListCtrl = true;
		SetSelection(2, 0);
	}

	// -------------------------------------------------------------------------
	void SetSelection(int nList, int nItem) {

		switch (nList) {
		case 1:

			// An index outside the list, including -1 or any index on an empty list, clears that
			// list's selection instead.
			if (m_cListPlayer.GetItemCount() > nItem && nItem >= 0) {
				m_cListPlayer.SetSelection(nItem);
				if (!m_bUpdateListCtrl) {
					m_cSellFrame.Show();
					m_cBuyFrame.Hide();
				}

			} else {
				m_cListPlayer.ClearSelection();

				if (!m_bUpdateListCtrl) {
					m_cSellFrame.Hide();
				}
			}
			break;
		case 2:
			if (m_cListShop.GetItemCount() > nItem && nItem >= 0) {
				m_cListShop.SetSelection(nItem);

				if (!m_bUpdateListCtrl) {
					m_cSellFrame.Hide();
					m_cBuyFrame.Show();
				}

			} else {
				m_cListShop.ClearSelection();

				if (!m_bUpdateListCtrl) {
					m_cBuyFrame.Hide();
				}
			}
			break;
		// Any other list number clears both lists and hides both frames.
		default:
			m_cBuyFrame.Hide();
			m_cListShop.ClearSelection();
			m_cSellFrame.Hide();
			m_cListPlayer.ClearSelection();
			break;
		}

		// Every selection change schedules UpdateAllData to refresh the car view and the
		// description.
		CallMethodIn("UpdateAllData", 0.0f);
	}

	// -------------------------------------------------------------------------
	void SetSelectedList(int nList) {
		if (m_bUpdateListCtrl) {
			return;
		}
		super.SetSelectedList(nList);
	}

	// -------------------------------------------------------------------------
	void OnBack() {
		// The selection is wrapped and saved before going back; the module must be a
		// RallyMainMenuModule for the cast.
		CarInfoList cCarInfoList = new CarInfoList(m_vSelectedCars);
		cCarInfoList.Save();

		((RallyMainMenuModule) GetModule()).ShowPrevUI();
	}

	void OnKeyEscape() {
		OnBack();
	}

	// -------------------------------------------------------------------------
	java.util.Vector GetPlayersCars() {
		// Returns the field itself, so the inherited list code reads the current selection.
		return m_vSelectedCars;
	}

	void UpdatePlayerCash() {
	}

	// -------------------------------------------------------------------------
	public void UpdateList(int nList) {
		// m_cPlayerCars must be set before the inherited rebuild so that list 1 is built from the
		// selection.
		m_cPlayerCars = GetPlayersCars();
		super.UpdateList(nList);

		for (int i = 0; i < m_cListShop.GetItemCount(); ++i) {
			UIButtonWithBackground cBtn = (UIButtonWithBackground) m_cListShop
					.GetItem(i);
			UITexture cIcon = null;

			// A shop row gets the selected icon when the car in its data is chosen, and loses it
			// otherwise.
			if (m_vSelectedCars.indexOf(cBtn.GetData()) != -1) {
				cBtn.SetLogoTex(s_cSelectedCar);
			} else {
				cBtn.SetLogoTex(null);
			}
		}

		for (int i = 0; i < m_cListPlayer.GetItemCount(); ++i) {
			UIButtonWithBackground cBtn = (UIButtonWithBackground) m_cListPlayer
					.GetItem(i);
			CarInfo cCarInfo = (CarInfo) cBtn.GetData();
			cBtn.SetFont("MenuSmall");
			cBtn.SetFontScale(Module.fonts.GetProperFontScale("MenuSmall", cBtn
					.GetFontScale()));

			// A group code longer than 2 characters moves the info text to x coefficient 0.38; a
			// shorter one uses 0.62.
			if (cCarInfo.m_sCarGroup.length() > 2) {
				cBtn.m_fInfoTextPosCoeffX = 0.38f;
			} else {
				cBtn.m_fInfoTextPosCoeffX = 0.62f;
			}

			cBtn.SetTextAlpha(0.75f);
			cBtn.SetInfoText(" ");
		}

		// Category icons are refreshed after every rebuild, so they match the new selection.
		UpdateGroups();
	}

	// -------------------------------------------------------------------------
	void UpdateGroups() {
		for (int i = 0; i < m_vGroupButtons.size(); ++i) {
			UIButton cBtn = (UIButton) m_vGroupButtons.elementAt(i);
			UIWindow cIconWnd = cBtn.GetElem("ID_ICON");
			UITexture cIcon = null;

			// The group stored in each button's data picks the none, some or all texture for its
			// ID_ICON child.
			switch (CheckGroupSelection((String) cBtn.GetData())) {
			case GROUP_SELECTION_NONE:
				cIcon = s_cSelectedGroupNone;
				break;
			case GROUP_SELECTION_PARTIAL:
				cIcon = s_cSelectedGroupPart;
				break;
			case GROUP_SELECTION_WHOLE:
				cIcon = s_cSelectedGroupAll;
				break;
			}

			if (cIconWnd != null) {
				cIconWnd.SetNormalTexture(cIcon);
			}
		}
	}

	// -------------------------------------------------------------------------
	int CheckGroupSelection(String sGroup) {
		// Counts how many of the group's cars are chosen. With 5 cars: 0 chosen gives NONE, 2 give
		// PARTIAL, 5 give WHOLE. An empty group gives NONE because zero is tested first.
		int nResult = -1;
		java.util.Vector vCars = m_cCarDealer.GetCarsList(sGroup);

		int nSelectedCount = 0;
		for (int i = 0; i < vCars.size(); ++i) {
			if (m_vSelectedCars.indexOf(vCars.elementAt(i)) != -1) {
				++nSelectedCount;
			}
		}

		if (nSelectedCount == 0)
			return GROUP_SELECTION_NONE;

		if (nSelectedCount < vCars.size())
			return GROUP_SELECTION_PARTIAL;

		if (nSelectedCount == vCars.size())
			return GROUP_SELECTION_WHOLE;

		return nResult;
	}

	/**
	 * Records whether BkgIn was called last, so BkgOut runs only to undo it.
	 */
	boolean m_bBkgIn = false;

	// -------------------------------------------------------------------------
	void UpdateAllData() {
		// Cancels the call scheduled by SetSelection.
		DisableCallMethod("UpdateAllData");
		CarInfo cCar = GetSelectedCarInfo();

		// A car with no mounted parts gets its default parts before it is shown.
		if (cCar != null && cCar.GetMountedPartsList().size() == 0) {
			cCar.InstallDefaultParts();
		}

		GameObject.AddExpressionObject(cCar, "CurrSelectedCar");

		if (RallyGame.s_cMenuModule.m_cMenuCar3D != null && cCar != null) {
			// In car mode the 3D car is reloaded and shown. BkgOut runs first only if the same car
			// is already shown with the background in. Category mode brings the background in
			// instead.
			if (!m_bGroupSelection) {
				if (RallyGame.s_cMenuModule.m_cMenuCar3D.m_cCarInfo == cCar && m_bBkgIn) {
					RallyGame.s_cMenuModule.BkgOut();
				}

				RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(cCar, null,
						this);
				RallyGame.s_cMenuModule.ShowCar();
				m_bBkgIn = false;
			} else {
				RallyGame.s_cMenuModule.BkgIn();
				m_bBkgIn = true;
			}
		}

		UpdateDescription();

		UpdatePlayerCash();
	}

	// -------------------------------------------------------------------------
	void UpdateDescription() {
		RallyObjectsMenuModule m_cModule = ((RallyObjectsMenuModule)GetModule());

		// If a 3D car exists, engine power is taken from it into m_iPower for the scripts.
		CarInMenu cCarInMenu = (m_cModule.m_cMenuCar3D != null) ? m_cModule.m_cMenuCar3D.m_cMenuCar : null;
		if (cCarInMenu != null) {
			m_iPower = (int) cCarInMenu.m_Engine.GetPower();
		}

		CarInfo cCar = GetSelectedCarInfo();
		// Picks one of three scripts: category mode, a chosen car, or nothing chosen.
		if (m_bGroupSelection) {
			GameObject.AddExpressionObject(this, "MenuTune");
			ProcessVisScript(
					"data/logiccommon/MenuVis/MenuNetServerSelectCarGroup.vis");
		} else if (cCar != null) {
			// The car's category label is refreshed before the script that shows it.
			GetNewCarGroup(cCar, cCar.GetCarGroup());

			cCar.CalculateMaxTorqueRPM();
			GameObject.AddExpressionObject(cCar, "CurrSelectedCar");
			GameObject.AddExpressionObject(this, "MenuTune");
			ProcessVisScript(GetVisScriptWithCar());

		} else {
			GameObject.RemoveExpressionObject("CurrSelectedCar");
			GameObject.RemoveExpressionObject("MenuTune");
			ProcessVisScript(
					"data/logiccommon/MenuVis/MenuCarShopEmpty.vis");
		}
	}

	// -------------------------------------------------------------------------
	void UpdateButtons() {
		// The player list button is disabled while list 1 is empty.
		boolean bPlayerListEmpty = (m_cListPlayer.GetItemCount() == 0);
		((UIButton) GetElem("ID_LIST_PLAYER_BTN"))
				.SetDisabled(bPlayerListEmpty);

		CarInfo cCar = GetSelectedCarInfo();

		// In category mode, add is enabled unless the whole category is chosen, remove is enabled
		// unless none of it is, and the single-car button is always disabled.
		if (m_bGroupSelection) {
			switch (CheckGroupSelection(m_sGroup)) {
			case GROUP_SELECTION_NONE:
				m_cAdd.SetDisabled(false);
				m_cRemove.SetDisabled(true);
				m_cAddRemoveCar.SetDisabled(true);
				break;
			case GROUP_SELECTION_PARTIAL:
				m_cAdd.SetDisabled(false);
				m_cRemove.SetDisabled(false);
				m_cAddRemoveCar.SetDisabled(true);
				break;
			case GROUP_SELECTION_WHOLE:
				m_cAdd.SetDisabled(true);
				m_cRemove.SetDisabled(false);
				m_cAddRemoveCar.SetDisabled(true);
				break;
			}
		} else {
			// In car mode, list 1 offers removal of any selected car. List 2 offers adding only
			// for an available car not yet chosen. With 0, before any list click, only the
			// single-car button is set.
			switch (GetSelectedList()) {
			case 1:
				m_cAddRemoveCar.SetText("&MenuNetSelectCars_RemoveCar&");

				if (cCar != null) {
					m_cAddRemoveCar.SetDisabled(false);
					m_cAdd.SetDisabled(true);
					m_cRemove.SetDisabled(true);
				} else {
					m_cAddRemoveCar.SetDisabled(true);
					m_cAdd.SetDisabled(true);
					m_cRemove.SetDisabled(true);
				}

				break;
			case 2:
				m_cAddRemoveCar.SetText("&MenuNetSelectCars_AddCar&");

				if (cCar != null && m_vSelectedCars.indexOf(cCar) == -1
						&& cCar.IsAvailable()) {
					m_cAddRemoveCar.SetDisabled(false);
					m_cAdd.SetDisabled(true);
					m_cRemove.SetDisabled(true);
				} else {
					m_cAddRemoveCar.SetDisabled(true);
					m_cAdd.SetDisabled(true);
					m_cRemove.SetDisabled(true);
				}

				break;
			default:
				m_cAddRemoveCar.SetDisabled(true);
				break;
			}
		}
	}

	// -------------------------------------------------------------------------
	void SetActiveCar() {
	}

	String GetVisScriptWithCar() {
		return "data/logiccommon/MenuVis/MenuServerSelectCarsWithCar.vis";
	}

	// -------------------------------------------------------------------------
	void HideFrames() {
		// Both list frames are hidden; Show and OnCategory call this after the inherited code.
		GetElem("ID_FRAME_LIST_A").SetVisible(false);
		GetElem("ID_FRAME_LIST_B").SetVisible(false);
	}

	// -------------------------------------------------------------------------
	void OnCategory(String sGroup) {
		m_bGroupSelection = true;

		// A different category marks a rebuild by code, so the selection changes it causes don't
		// end category mode. Choosing the same category again only refreshes the data.
		if (!sGroup.equals(m_sGroup)) {
			m_bUpdateListCtrl = true;
		} else {
			UpdateAllData();
		}

		if (sGroup != null) {
			GetNewGroup(sGroup);
		}

		super.OnCategory(sGroup);
		HideFrames();
	}

	// -------------------------------------------------------------------------
	void UncheckAllGroupButtons() {
		UIRadioButton cButton = null;

		// Checks at most 8 buttons and stops at the first missing ID. Buttons are unchecked
		// without notification, so no category commands fire.
		for (int i = 0; i < 8; ++i) {
			String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(
					String.valueOf(i)).toString();
			cButton = (UIRadioButton) GetElem(sBtnID);

			if (cButton == null) {
				break;
			}

			cButton.SetCheckNoNotify(false);
		}
	}

	void OnListButton() {
		super.OnListButton();

		// A real click leaves category mode and unchecks the categories. A click caused by a
		// rebuild keeps the mode and clears the flag at frame end, after this frame's events.
		if (!m_bUpdateListCtrl) {
			UncheckAllGroupButtons();
			m_bGroupSelection = false;
		} else {
			CallOnFrameEnd("SetUpdateListCtrlFalse");
		}
	}

	// -------------------------------------------------------------------------
	void SetUpdateListCtrlFalse() {
		m_bUpdateListCtrl = false;
	}

	int m_nServerSelectedList = 0;

	/**
	 * Returns the list recorded by the last car click in OnUICommand; it stays 0 until a car is
	 * clicked.
	 */
	int GetSelectedList() {
		return m_nServerSelectedList;
	}

	// ------------------------------------------------------------------------------------------------------
	void DisableEmptyCategories() {
		for (int k = 0; k < MenuCarShop.m_GroupsList.size(); k++) {
			String sGroup = (String) MenuCarShop.m_GroupsList.get(k);

			java.util.Vector cCars = m_cCarDealer.GetCarsList(sGroup);
			GameLogic.GetCurRaceInfo();

			// A category with no cars at the dealer gets its button disabled.
			if (cCars.size() == 0) {
				DisableGroupButton(sGroup);
			}

		}
	}

	// -------------------------------------------------------------------------
	void EnableAllGroupButtons() {
		// Buttons are named by index up to the number of groups; missing buttons are skipped.
		for (int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i) {
			String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(
					String.valueOf(i)).toString();
			UIRadioButton cButton = (UIRadioButton) GetElem(sBtnID);

			if (cButton != null) {
				cButton.SetDisabled(false);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------
	void DisableGroupButton(String sGroup) {
		for (int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i) {
			String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(
					String.valueOf(i)).toString();
			UIRadioButton cButton = (UIRadioButton) GetElem(sBtnID);

			if (cButton != null) {
				// Compares the button's data with the group ignoring case; each matching button is
				// disabled.
				String sData = (String) cButton.GetData();
				boolean bOk = sData.equalsIgnoreCase(sGroup);

				if (bOk) {
					cButton.SetDisabled(true);
				}
			}
		}
	}
}
