/*
 * Runs the tuning shop screen, which has a category list, a shop list of parts for the active car
 * and a player list of that car's owned parts, plus buy and mount actions and a 3D preview car.
 * Picking a category rebuilds both lists and fakes a click on one item. An item click points the
 * preview at the part, then CheckInstallPartNow polls every 0.1 s and FakeMounter installs the
 * part on the preview model only; UnmountPart later puts back the really mounted part of that
 * slot. Buying goes through yes/no dialogs, and MountPart changes the car data and marks the
 * profile for saving. The active list is stored only as which of two frames is visible.
 */
import java.util.ArrayList;

public class MenuTuneShop extends RallyUserInterface
{
	UIHorizontalListBox		m_cListShop = null;
	UIHorizontalListBox		m_cListPlayer = null;
	UIListBoxModern			m_cCategoriesList = null;
	
	/**
	 * Part from the previous list click. A new click re-aims the preview and schedules a fake
	 * mount only when the clicked part differs from it, or is a Painting with a different name.
	 * Show resets it to null.
	 */
	ICarPart				m_cLastSelected = null;
	/**
	 * Part picked last in either list; FakeMountPart falls back to it when no list item is
	 * selected.
	 */
	ICarPart				m_cSelectedPart = null;
	/**
	 * Part installed on the preview model by FakeMounter. UnmountPart takes it off again and
	 * reinstalls the mounted part of the same slot.
	 */
	ICarPart				m_cUnmountedPart = null;
	
	/**
	 * List identifiers used by UpdateList and SetSelection and returned by GetSelectedList; _NONE
	 * means neither list frame is visible.
	 */
	static final int _NONE = 0;
	static final int _LIST_PLAYER = 1;
	static final int _LIST_SHOP = 2;

	/**
	 * Command IDs that TranslateIdToInt maps element string IDs to; the back button and list items
	 * use the literals 101 and 202 instead.
	 */
	static final int		ID_BUY_SELL = 501;
	static final int		ID_EXIT	= 502;
	static final int		ID_MOUNT = 503;
	
	static final int		ID_LIST_PLAYER_BTN = 505;
	static final int		ID_LIST_SHOP_BTN = 506;

	static final int		CATEGORY_LIST = 511;

	/**
	 * Set once FillCategories has run, either in OnInit (only when an active car exists) or in the
	 * first Show.
	 */
	boolean					m_bCategoriesFilled = false;
	/**
	 * Set by MountPart and BuyPart; OnBack saves the player profile only when it is set.
	 */
	boolean					m_bDirtyFlag = false;	
	/**
	 * True while a previewed part sits on the menu car and must be undone by UnmountPart.
	 * FakeMounter sets it; UnmountPart, FakeMountPart, ScrollLists and OnMountButton clear it.
	 */
	boolean					m_bUnmountNeeded = false;
	
	/**
	 * Kit price stored by UpdateDescription just before Kit.vis runs with this menu registered as
	 * the "menu" expression object.
	 */
	public int 				m_iBuyPrice = 0;

	UIButton				m_cBuySellButton = null;
	UIButton				m_cMountButton = null;
	
	/**
	 * The visibility of these frames is the active-list state: m_cSellFrame visible means the
	 * player list is active, m_cBuyFrame visible means the shop list is. GetSelectedList and
	 * GetSelectedCarPart read it.
	 */
	UIWindow				m_cSellFrame = null;
	UIWindow				m_cBuyFrame  = null;
	
	Garage					m_cGarage = null;
	TuneShop				m_cTuneShop = null;

	/**
	 * Category ID currently shown. It is static, so every instance and the static WywalCzesci
	 * share it. Show nulls it so that OnCategory always rebuilds.
	 */
	static String			m_sCategory = "General";

	String					m_sUnmountSlot = "";
	
	/**
	 * Vectors last loaded into the two lists by UpdateList. OnCategory indexes them to pick the
	 * first selections, so their order matches the list item order.
	 */
	java.util.Vector 		m_cShopParts   = null;
	java.util.Vector		m_cPlayerParts = null;
	
	/**
	 * Looks up the screen elements by their script IDs and wires the category list and both
	 * horizontal lists back to this menu. Categories are not filled when the player has no active
	 * car; Show then fills them on first display through m_bCategoriesFilled.
	 */
	public void OnInit()
	{
		super.OnInit();

		m_cBuySellButton = (UIButton)GetElem("ID_BUY_SELL");
		m_cMountButton = (UIButton)GetElem("ID_MOUNT");

		m_cSellFrame = GetElem("ID_FRAME_LIST_A");
		m_cBuyFrame = GetElem("ID_FRAME_LIST_B");

		m_cListShop = (UIHorizontalListBox)GetElem("ID_LISTBOX_B");
		m_cListPlayer = (UIHorizontalListBox)GetElem("ID_LISTBOX_A");
		m_cCategoriesList = (UIListBoxModern)GetElem("ID_LISTBOX");
		// The category list is set to send commands and is given a back-reference to this menu.
		m_cCategoriesList.m_bListSendsCommands = true;
		m_cCategoriesList.m_cMenuTune = this;

		m_cListShop.SetRallyMenu(this);
		m_cListPlayer.SetRallyMenu(this);

		// Show re-reads both of these on every display.
		m_cTuneShop = RallyGame.ms_TuneShop;
		m_cGarage = RallyGame.ms_CurrentPlayer.m_Garage;

		if (m_cGarage.GetActiveCar() == null)
			return;

		FillCategories();
		m_bCategoriesFilled = true;
	}

	/**
	 * Entry of the manufacturer table: a maker name, a lowercase substring searched for in part
	 * names, and substrings searched for in the active car's ID. FindManufacturerTexture matches
	 * parts and cars against these entries.
	 */
	public class Manufacturer
	{
		String		m_sManufacturerName = null;
		String		m_sPartType = null;
		ArrayList 	m_aFitsCarList  = null;
		
		/**
		 * Adds a car ID substring. The list is created on first use and duplicates are ignored, so
		 * adding "g4" twice keeps one entry.
		 */
		void AddCarToFit(String sId)
		{
			if (m_aFitsCarList == null)
				m_aFitsCarList = new ArrayList();

			if (m_aFitsCarList.contains(sId) == false)
				m_aFitsCarList.add(sId);
		}
	}

	/**
	 * Manufacturer table, filled once by the constructor and only read afterwards.
	 */
	java.util.Vector		m_cManufacturersList = null;
	
	/**
	 * Sets the screen script path and lets the base class show the car. The manufacturer table is
	 * built here, so it exists before any logo lookup.
	 */
	MenuTuneShop()
	{
		m_sFile = "data\\menu\\scr\\TuneShop.scr";
		m_bCanShowCar = true;

		m_cLastSelected = null;
		m_cSelectedPart = null;		
		
		InitManufacturersList();		
	}

	
	/**
	 * Maps an element's string ID to the numeric command ID that OnUICommand switches on. Unknown
	 * IDs return -1 and fall into the default case, which does nothing. Items of both part lists
	 * arrive as 202, and OnUICommand tells the lists apart with IsChildOf.
	 */
	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_LISTBOX"))
			return CATEGORY_LIST;
		else if (sId.equals("ID_BACK"))
			return 101;		
		else if (sId.equals("ID_BUY_SELL"))
			return ID_BUY_SELL;
		else if (sId.equals("ID_BUTTON"))
			return 202;
		else if (sId.equals("ID_MOUNT"))
			return ID_MOUNT;
		else if (sId.equals("ID_LIST_PLAYER_BTN"))
			return ID_LIST_PLAYER_BTN;
		else if (sId.equals("ID_LIST_SHOP_BTN"))
			return ID_LIST_SHOP_BTN;

		return -1;	
	}
	
	/**
	 * Decides whether a part shows on the car body; a list click calls ScrollLists only when this
	 * returns false. A name containing "bodykit" in any case is never visible, even on a Painting.
	 * Paintings and Tyres are visible, and Spoiler or Exhaust parts are visible only when their
	 * lowercased ID holds one of the listed substrings. For example, a Spoiler with ID
	 * "x_Fender_2" gives true and one with ID "x_wing" gives false. Everything else gives false.
	 */
	boolean IsVisiblePart(ICarPart cPart)
	{
		if (cPart == null)
			return false;
		
		if (cPart.GetName() != null && cPart.GetName().toLowerCase().indexOf("bodykit")>= 0)
			return false;		

		if (cPart instanceof Painting)
			return true;

		if (cPart instanceof Spoiler || cPart instanceof Exhaust)
		{
			if (cPart.GetID().toLowerCase().indexOf("bumperfront") >= 0)
				return true;

			if (cPart.GetID().toLowerCase().indexOf("bumperrear") >= 0)
				return true;

			if (cPart.GetID().toLowerCase().indexOf("spoiler") >= 0)
				return true;

			if (cPart.GetID().toLowerCase().indexOf("fender") >= 0)
				return true;

			if (cPart.GetID().toLowerCase().indexOf("skirt") >= 0)
				return true;
			
			if (cPart.GetID().toLowerCase().indexOf("expirat") >= 0)
				return true;
		}
		if (cPart instanceof Tyres)
			return true;	
		
		return false;
	}

	/**
	 * Rebuilds the category list from CarPart's category table in index order, showing each name
	 * and storing each ID. List position i therefore matches GetPartCategoryID(i), which Show
	 * relies on when it selects a category by index.
	 */
	void FillCategories()
	{
		if (m_cCategoriesList.GetItemCount() > 0)
		m_cCategoriesList.Clear();
		
		for (int i = 0; i < CarPart.GetPartCategoriesCount(); i++)
		{
			String sId = CarPart.GetPartCategoryID(i);
			String sName = CarPart.GetPartCategoryName(sId);
			
			m_cCategoriesList.AddItem(sName, sId);
		}		
	}
	
	/**
	 * Switches the shown category. UnmountPart runs first, so a preview from the old category
	 * comes off the menu car. Picking the current category again does nothing more. Otherwise both
	 * lists are rebuilt, first selections are chosen by part type, and a fake click on one item
	 * runs the normal click path.
	 */
	public void OnCategory(String sCategory)
	{			
		UnmountPart();
		if (!sCategory.equals(m_sCategory))
		{
			m_sCategory = new String(sCategory);

			// The shop list is filled before the player list, and the index search below reads
			// both vectors.
			UpdateList(_LIST_SHOP);

			UpdateList(_LIST_PLAYER);				

			int nPlayerIdx = 0;
			int nShopIdx = 0;
			
			// With no owned parts in this category both indexes stay 0. SetSelection then clears
			// the player selection, and shop item 0 is selected if the shop has items.
			if (m_cPlayerParts.size() > 0)
			{
				ICarPart cPart = (ICarPart)m_cPlayerParts.elementAt(0);					

				// Tyres: select the first owned tyre set that is mounted on the active car, and
				// the last shop entry with the same ID.
				if (cPart instanceof Tyres)
				{
					for (int i = 0; i < m_cPlayerParts.size(); i++)
					{
						cPart = (ICarPart)m_cPlayerParts.elementAt(i);

						if (m_cGarage.GetActiveCar().IsPartMounted(cPart))
						{
							nPlayerIdx = i;

							for (int j = 0; j < m_cShopParts.size(); j++)
							{
								ICarPart cPartShop = (ICarPart)m_cShopParts.elementAt(j);
								
								if (cPartShop.GetID().equals(cPart.GetID()))
								{
									nShopIdx = j;
								}
								}				
								
							break;
						}
							}
						}
				else if (cPart instanceof Painting)
						{
					// Painting: the player selection stays on item 0, and the shop selection moves
					// to the last shop entry whose ID equals the first owned part's ID.
					for (int j = 0; j < m_cShopParts.size(); j++)
							{
						ICarPart cPartShop = (ICarPart)m_cShopParts.elementAt(j);
						
						if (cPartShop.GetID().equals(cPart.GetID()))
						{
							nShopIdx = j;
							nPlayerIdx = 0;
								}
						}
				}
				else if (sCategory.equalsIgnoreCase("body"))
				{					
					// Body category: only the shop index is derived, again as the last ID match of
					// the first owned part.
					for (int j = 0; j < m_cShopParts.size(); j++)
					{
						ICarPart cPartShop = (ICarPart)m_cShopParts.elementAt(j);

						if (cPartShop.GetID().equals(cPart.GetID()))
						{
							nShopIdx = j;
						}											
					}									
				}
				else
				{
					// Any other category: the shop selection goes to the first part that the
					// garage reports as already owned for the active car.
					for (int j = 0; j < m_cShopParts.size(); j++)
					{
						ICarPart cPartShop = (ICarPart)m_cShopParts.elementAt(j);

						if (m_cGarage.IsSamePartOwned(cPartShop, m_cGarage.GetActiveCar()))
						{
							nShopIdx = j;
							break;
						}
					}
				}
			}

			// The player selection is set first and the shop selection second, so the shop frame
			// ends up visible whenever the shop index is valid. With an empty shop the player
			// frame stays active.
			SetSelection(_LIST_PLAYER, nPlayerIdx);
			SetSelection(_LIST_SHOP, nShopIdx);			

			// A fake command on an item runs its normal click handling. In the "kit" category with
			// no owned kits, shop item 0 is clicked; otherwise player item nPlayerIdx is clicked.
			if (sCategory.equalsIgnoreCase("kit") && m_cListPlayer.GetItemCount() == 0)
				m_cListShop.SendFakeCommand(0);
			else	
				m_cListPlayer.SendFakeCommand(nPlayerIdx);							
		}
	}

	/**
	 * Prepares the screen each time it opens. If Hide saved a category and the same car object is
	 * still active, the category, both selections and the active list are restored; otherwise the
	 * first category opens. Texts, cash and buttons are then updated, and FakeMounter is scheduled
	 * 0.1 s later to preview the selected part.
	 */
	public void Show()
	{
		m_cTuneShop = RallyGame.ms_TuneShop;		
		m_cGarage = RallyGame.ms_CurrentPlayer.m_Garage;

		if (!m_bCategoriesFilled)
		{
			FillCategories();
			m_bCategoriesFilled = true;
		}

		// restore last menu position
		if (m_sPrevCategory != null && m_cPrevCarInfo== m_cGarage.GetActiveCar())
		{
			// Nulling the category makes OnCategory's equality check fail, so the lists are
			// rebuilt even when the saved category equals the last one.
			m_sCategory = null;

			// Highlights the saved category by index, which matches because FillCategories adds
			// categories in that same index order.
			for (int i = 0; i < CarPart.GetPartCategoriesCount(); i++)
			{
				String sId = CarPart.GetPartCategoryID(i);

				if (sId.equals(m_sPrevCategory))
				{
					m_cCategoriesList.SetSelection(i);
					break;
				}
			}

			OnCategory(m_sPrevCategory);

			// Saved selections overwrite OnCategory's defaults. The list that was active is set
			// last, because each SetSelection call shows its own frame and hides the other one.
			if (m_nPrevListActive == _LIST_PLAYER)
			{
				SetSelection(_LIST_SHOP, m_nPrevShopSel);
				SetSelection(_LIST_PLAYER, m_nPrevPlayerSel);

				m_cListPlayer.SetFocus(true);
				m_cListShop.SetFocus(false);

				if (m_cListPlayer.GetSelected() != null)
				{
					// The restored selection becomes the preview target, and a fake mount is
					// scheduled the same way a click would schedule it.
					m_cSelectedPart = (ICarPart)m_cListPlayer.GetSelected().GetData();					
				}			
				
				if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)
					RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(this.m_cSelectedPart);					
				
				// Cancelling any pending call before scheduling leaves a single
				// CheckInstallPartNow due 0.1 s from now.
				DisableCallMethod("CheckInstallPartNow");
				CallMethodIn("CheckInstallPartNow", 0.1f);	
			}
			else
			{
				SetSelection(_LIST_PLAYER, m_nPrevPlayerSel);
				SetSelection(_LIST_SHOP, m_nPrevShopSel);

				m_cListPlayer.SetFocus(false);
				m_cListShop.SetFocus(true);

				if (m_cListShop.GetSelected() != null)
				{
					m_cSelectedPart = (ICarPart)m_cListShop.GetSelected().GetData();					
				}				

				if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)
					RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(this.m_cSelectedPart);					

				DisableCallMethod("CheckInstallPartNow");
				CallMethodIn("CheckInstallPartNow", 0.1f);	
			}
		}
		else
		{			
			m_sCategory = null;			
			
			// Picks the first category and scrolls the category list back to the top.
			m_cCategoriesList.nFirstVisible = 0;
			
			for (int i = 0; i < CarPart.GetPartCategoriesCount(); i++)
			{
				String sId = CarPart.GetPartCategoryID(i);

				if (sId.equals(CarPart.GetPartCategoryID(0)))
				{
					m_cCategoriesList.SetSelection(i);
					break;
				}
			}
			m_cCategoriesList.nFirstVisible = 0;
			m_cCategoriesList.UpdateList();

			OnCategory(CarPart.GetPartCategoryID(0));
		}

		ProcessVisScript("data/logiccommon/MenuVis/MenuTuneShop.vis");		

		UpdateDescription();
		
		UpdatePlayerCash();

		// The 3D menu car reports to this menu while the screen is shown.
		RallyGame.s_cMenuModule.m_cMenuCar3D.m_cOwner = this;
						
		super.Show();
		
		UpdateButtons();		

		// Clearing the last selection makes the next list click count as a change, so it always
		// re-aims the preview.
		m_cLastSelected = null;

		DisableCallMethod("FakeMounter");
		CallMethodIn("FakeMounter", 0.1f);		
	}

	/**
	 * Menu position saved by Hide and restored by Show. m_sPrevCategory stays null until the first
	 * Hide, so the first Show always opens the first category.
	 */
	public int m_nPrevListActive = -1;
	public int m_nPrevShopSel = -1;
	public int m_nPrevPlayerSel = -1;
	public String m_sPrevCategory = null;
	public CarInfo				m_cPrevCarInfo = null;
	
	/**
	 * After hiding, saves the category, both list selections, the active list and the active car.
	 * This happens only once the menu is initialised and a garage is loaded. Show restores them
	 * only when the active car is still the same object.
	 */
	public void Hide()
	{
		super.Hide();
			{
			if (m_bInited && m_cGarage != null)
			{
				m_cPrevCarInfo = m_cGarage.GetActiveCar();
				m_nPrevListActive = GetSelectedList();
				m_nPrevPlayerSel = m_cListPlayer.GetSelection();
				m_nPrevShopSel = m_cListShop.GetSelection();
				m_sPrevCategory = m_sCategory;
			}
		}
	}
	

	/**
	 * Derives the active list from frame visibility. The shop frame is checked first, so the shop
	 * wins if both frames are visible.
	 */
	int GetSelectedList()
	{
		if (m_cBuyFrame.IsVisible())
			return _LIST_SHOP;
		else if (m_cSellFrame.IsVisible())
			return _LIST_PLAYER;
		else
			return _NONE;
	}

	/**
	 * Returns the 3D menu car only when it exists and displays the garage's active car, otherwise
	 * null. Preview installs therefore never touch a model that shows another car.
	 */
	CarInMenu GetCarInMenu()
	{
		if (RallyGame.s_cMenuModule.m_cMenuCar3D != null && RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar != null && 
			RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.m_CarInfo == m_cGarage.GetActiveCar())				
			return RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar;		
		else
			return null;
	}
		
	/**
	 * Rebuilds one list's items from the garage's parts (player list) or the shop's parts (shop
	 * list) of the current category for the active car. Each button gets its data, info text, icon
	 * and logo, and player items also get their damage. Kit and KSusp prices are recalculated per
	 * item because they depend on what is mounted. In the player case, with no active car, the
	 * method returns before the list is changed.
	 */
	void UpdateList(int nList)
	{	
		switch (nList)
		{
			case _LIST_PLAYER:
				if (m_cListPlayer != null)
				{
					// The selected part is captured before the item count changes, so afterwards
					// the selection can follow that part by ID.
					ICarPart cLastSelectedPart = null;

					if (m_cListPlayer.GetSelected() != null)
						cLastSelectedPart = (ICarPart)m_cListPlayer.GetSelected().GetData();

					if (m_cGarage.GetActiveCar() == null)
						return;					
						
					m_cPlayerParts = m_cGarage.GetPartsListSorted(m_sCategory, m_cGarage.GetActiveCar());

					UIListBox.ListSetItemCount(m_cListPlayer, m_cPlayerParts.size());

					for (int i = 0; i < m_cPlayerParts.size(); ++i)
					{
						CarPart cCarPart = (CarPart)m_cPlayerParts.elementAt(i);
						UIButtonWithBackground btn = (UIButtonWithBackground)m_cListPlayer.GetItem(i);
						btn.SetData(cCarPart);
						btn.SetInfoText(cCarPart.m_sIconText);

						UITexture cIcon = cCarPart.GetIcon();
						// A part without an icon is logged and shown with a fallback texture.
						if (cIcon == null)
						{
							GameObject.CrashLogErrorD("undefined icon for " + cCarPart.GetID());
							cIcon = new UITexture("GTI_black.png", 2.0f, 2.0f, 0.0f, 0.0f, 1.0f, 1.0f);
						}

						btn.SetNormalTexture(cIcon);

						cCarPart.GetAdditionalIcon();

						btn.SetDamage(cCarPart.GetDamagePercent());

						if ((cCarPart instanceof Kit) || (cCarPart instanceof KSusp))
							CalculateKitPrice(cCarPart);													
						
						// Mounted parts get the "Icon_Mounted" logo; other parts get their logo
						// cleared.
						if (m_cGarage.GetActiveCar().IsPartMounted(cCarPart))
						{
							UITexture cTex = Module.ms_TextureManager.GetTexture("Icon_Mounted");
							btn.SetLogoTex(cTex);
						}
						else
						{
							btn.SetLogoTex(null);
						}						
					}

					// Reselects by part ID. If several items share that ID, the last one stays
					// selected.
					if (cLastSelectedPart != null)
					{
						for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)
						{
							ICarPart cPart = (ICarPart)m_cListPlayer.GetItem(i).GetData();

							if (cPart != null && cLastSelectedPart.GetID().equals(cPart.GetID()))
								m_cListPlayer.SetSelection(i);							
						}
					}
				}
			break;

			case _LIST_SHOP:				
			
				if (m_cListShop != null)
				{
					// With a null category the previous shop vector is reused.
					if (m_sCategory != null)
						m_cShopParts = m_cTuneShop.GetPartsListSorted(m_sCategory, m_cGarage.GetActiveCar());
					
					UIListBox.ListSetItemCount(m_cListShop, m_cShopParts.size());
					for (int i = 0; i < m_cShopParts.size(); ++i)
					{
						CarPart cCarPart = (CarPart)m_cShopParts.elementAt(i);
						UIButtonWithBackground btn = (UIButtonWithBackground)m_cListShop.GetItem(i);
							
						btn.SetData(cCarPart);

						btn.SetInfoText(cCarPart.m_sIconText);

						UITexture cIcon = cCarPart.GetIcon();
						if (cIcon == null)
						{
							GameObject.CrashLogErrorD("undefined icon for " + cCarPart.m_sID);
							cIcon = new UITexture("GTI_Black.png", 2.0f, 2.0f, 0.0f, 0.0f, 1.0f, 1.0f);
						}

						btn.SetNormalTexture(cIcon);
						cCarPart.GetAdditionalIcon();
		
						if ((cCarPart instanceof Kit) || (cCarPart instanceof KSusp))
							CalculateKitPrice(cCarPart);

						
						// Styling for a part that cannot be bought. Owned parts get the
						// "Icon_Selected" logo at 0.35 alpha. In MenuSelectParts, owned tyres show
						// the logo only when the same set is mounted.
						if (!CanBuyPart(cCarPart))
						{
							if (m_cGarage.IsSamePartOwned(cCarPart, m_cGarage.GetActiveCar()))						
							{
								UITexture cTex = Module.ms_TextureManager.GetTexture("Icon_Selected");
								if (this instanceof MenuSelectParts && (cCarPart instanceof Tyres))
								{
									if (!m_cGarage.GetActiveCar().IsSamePartMounted(cCarPart))
										btn.SetLogoTex(null);
									else
										btn.SetLogoTex(cTex);
								}
								else
									btn.SetLogoTex(cTex);

								btn.SetTextureAlpha(0.35f);							
								btn.SetLogoAlpha(1, true);
							}
							else							
							{
								// Unowned, unbuyable items are dimmed to 0.2 in three cases: the
								// part is disabled, a better part is mounted (Spoilers and Tyres
								// excepted), or a Kit/KSusp prices to 0 outside MenuSelectParts.
								// Otherwise they stay at full alpha; an item that is only too
								// expensive is one example.
								if (cCarPart.IsDisabled())
								{
									btn.SetTextureAlpha(0.2f);
								}
								else
								{								
									if (IsBetterPartMounted(cCarPart) && 
										(!(cCarPart instanceof Spoiler) ) &&
											!(cCarPart instanceof Tyres))
										
										btn.SetTextureAlpha(0.2f);
									else if (!((cCarPart instanceof Kit) || (cCarPart instanceof KSusp)) ||
										CalculateKitPrice(cCarPart) != 0 || this instanceof MenuSelectParts)
										btn.SetTextureAlpha(1.0f);
									else
										btn.SetTextureAlpha(0.2f);
								}

								btn.SetLogoTex(null);
							}							
						}
						else
						{
							// Buyable items are shown at full alpha. Only owned tyres get the
							// "Icon_Selected" logo, under the same MenuSelectParts rule as above.
							if ((cCarPart instanceof Tyres) &&
								m_cGarage.IsSamePartOwned(cCarPart, m_cGarage.GetActiveCar()))
							{
								UITexture cTex = Module.ms_TextureManager.GetTexture("Icon_Selected");
								if (this instanceof MenuSelectParts && (cCarPart instanceof Tyres))
								{
									if (!m_cGarage.GetActiveCar().IsSamePartMounted(cCarPart))
										btn.SetLogoTex(null);
									else
										btn.SetLogoTex(cTex);
								}
								else
									btn.SetLogoTex(cTex);
							}
							else							
								btn.SetLogoTex(null);

							btn.SetTextureAlpha(1.0f);
							btn.SetLogoAlpha(1, true);								
						}										
					}												
				}
			break;
		}
	}

	/**
	 * Prices a Kit or KSusp as the sum of its included parts' shop prices, skipping parts for
	 * which the same or a better part is already mounted. The result is stored in the part's
	 * m_iBuyPrice. Example: parts at 100, 250 and 400 with the 250 part mounted give 500. If every
	 * part is mounted the price is 0, which CanBuyPart rejects outside MenuSelectParts. Any part
	 * that is not a Kit is handled as a KSusp.
	 */
	int CalculateKitPrice(ICarPart cKit)
	{
		int iCena = 0;

		if (cKit instanceof Kit)
		{
			for (int q = 0; q < ((Kit)cKit).m_aIncludePart.size(); q++)
			{
				ICarPart cNewPart = m_cTuneShop.FindPart((String)((Kit)cKit).m_aIncludePart.get(q));
			
				if (!IsSameOrBetterPartMounted(cNewPart))
					iCena = iCena + cNewPart.GetBuyPrice();
			}			
			((Kit)cKit).m_iBuyPrice = iCena;
		}
		else
		{
			for (int q = 0; q < ((KSusp)cKit).m_aIncludePart.size(); q++)
			{
				ICarPart cNewPart = m_cTuneShop.FindPart((String)((KSusp)cKit).m_aIncludePart.get(q));
			
				if (!IsSameOrBetterPartMounted(cNewPart))
					iCena = iCena + cNewPart.GetBuyPrice();
			}						
			((KSusp)cKit).m_iBuyPrice = iCena;			
		}			

		return iCena;
	}
		
	/**
	 * True when the active car has a better part or the same part mounted.
	 */
	boolean IsSameOrBetterPartMounted(ICarPart cPart)
	{
		if (IsBetterPartMounted(cPart) ||
			m_cGarage.GetActiveCar().IsSamePartMounted(cPart))		
			return true;
		else
			return false;
	}

	/**
	 * Delegates to the active car, so an active car must exist in the garage.
	 */
	boolean IsBetterPartMounted(ICarPart cPart)
	{
		return m_cGarage.GetActiveCar().IsBetterPartMounted(cPart);
	}
	
	/**
	 * Checks in order. A null or unavailable part fails, and so does a Kit or KSusp whose
	 * recalculated price is 0 outside MenuSelectParts. Then the player needs cash of at least the
	 * buy price, and the garage must allow the part for the active car; for example, cash 500
	 * against price 600 fails. Spoilers, tyres and parts with "expirat" in the ID pass even when a
	 * better part is mounted. Any other part passes only when no better part is mounted.
	 */
	boolean CanBuyPart(ICarPart cPart)
	{
		if (cPart == null)
			return false;
	
		if (!cPart.IsAvailable())
			return false;	

		if (((cPart instanceof Kit) || (cPart instanceof KSusp)) && CalculateKitPrice(cPart) == 0 && 
			!(this instanceof MenuSelectParts))
			return false;
				
		if (RallyGame.ms_CurrentPlayer.m_iCash >= cPart.GetBuyPrice() &&		
			m_cGarage.CanBuyPart(cPart, m_cGarage.GetActiveCar()))		
		{
			if ((cPart instanceof Spoiler) ||
				(cPart.GetID().toLowerCase().indexOf("expirat") >=0) ||
				(cPart instanceof Tyres))
			{
				return true;
			}
			else if (!IsBetterPartMounted(cPart))
			{
				return true;
			}
			else
				return false;
		}
		else	
		{
			return false;
		}			
	}

	/**
	 * Selects an item without smoothing and activates that list by showing its frame and hiding
	 * the other. An index outside 0..count-1, such as 3 in a 3-item list, clears that list's
	 * selection and hides its frame without showing the other one. Any other list value clears
	 * both lists. The order of calls therefore decides which list ends up active.
	 */
	void SetSelection(int nList, int nItem)
	{
		switch (nList)
		{
			case _LIST_PLAYER:
				if (m_cListPlayer.GetItemCount() > nItem && nItem >= 0)
				{										
					m_cListPlayer.SetSelectionNoSmooth(nItem);
					m_cSellFrame.Show();
					m_cBuyFrame.Hide();
				}
				else
				{
					m_cListPlayer.ClearSelection();
					m_cSellFrame.Hide();
				}
			break;
			case _LIST_SHOP:
				if (m_cListShop.GetItemCount() > nItem && nItem >= 0)
				{
					m_cListShop.SetSelectionNoSmooth(nItem);
					m_cSellFrame.Hide();
					m_cBuyFrame.Show();
				}
				else
				{
					m_cListShop.ClearSelection();
					m_cBuyFrame.Hide();
				}
			break;
			default:
				m_cBuyFrame.Hide();
				m_cListShop.ClearSelection();
				m_cSellFrame.Hide();
				m_cListPlayer.ClearSelection();		
			break;
		}
	}

	/**
	 * Handles element commands: 0 is a click and 1 a double click. They are dispatched by the
	 * numeric ID from TranslateIdToInt after the base class has seen them. While
	 * RallyGame.m_bDemoVW is set, every action except back and buy is ignored. Each command ends
	 * by rescheduling UpdateManufacturerLogo 0.1 s later, so a burst of commands updates the logo
	 * once.
	 */
	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);
		
		int nID = TranslateIdToInt(cSender.m_sId);
		m_cListShop.GetSelection();		
		m_cListPlayer.GetSelection();
		
		// click
		if (nCommand == 0)
		{
			switch (nID)
			{
				case 101: // back
					OnBack();
				break;

				// The list buttons only switch the active frame; the selections stay unchanged.
				case ID_LIST_PLAYER_BTN:
					{
						if (RallyGame.m_bDemoVW)
							break;
									
						m_cSellFrame.Show();
						m_cBuyFrame.Hide();
					}
				break;
				case ID_LIST_SHOP_BTN:
								
					if (RallyGame.m_bDemoVW)
						break;

					m_cSellFrame.Hide();
					m_cBuyFrame.Show();
				break;

				case 202: // list item
				
					if (RallyGame.m_bDemoVW)
						break;
									
					// Shop item click: activates the shop list and makes the clicked part the
					// current selection.
					if (cSender.IsChildOf(m_cListShop))
					{
						m_cSellFrame.Hide();
						m_cBuyFrame.Show();
						
						ICarPart cCarPart = (ICarPart)m_cListShop.GetSelected().GetData();
					
						m_cSelectedPart = cCarPart;

						// The preview is re-aimed and a fake mount scheduled only when the part
						// changed; a Painting with a different name than the last one also counts
						// as changed. When m_cLastSelected is null the first test already holds,
						// so the name comparison never meets a null.
						if (!cCarPart.equals(m_cLastSelected) ||
							(cCarPart instanceof Painting) && !(cCarPart.GetName().equals(m_cLastSelected.GetName())))
						{				
							// Selecting a body kit takes any preview off the menu car right away.
							if (m_cSelectedPart.GetName().toLowerCase().indexOf("bodykit")>= 0)
							{
								UnmountPart();
							}			

							if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)					
								RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(this.m_cSelectedPart);

							DisableCallMethod("CheckInstallPartNow");
							CallMethodIn("CheckInstallPartNow", 0.1f);
						}

						// ScrollLists aligns the other list with this part; here it runs only for
						// parts that IsVisiblePart rejects.
						if (!IsVisiblePart(cCarPart))
						{
							ScrollLists(cCarPart);				
						}

						m_cLastSelected = m_cSelectedPart;			
						
						UpdateDescription();
				
						UpdatePlayerCash();
						
						UpdateButtons();
					}
					else if (cSender.IsChildOf(m_cListPlayer) && !RallyGame.m_bDemoVW)
					{	
						// Player item click: same flow as a shop click, except that the shop list
						// is always aligned with the part first.
						m_cSellFrame.Show();
						m_cBuyFrame.Hide();
						
						ICarPart cCarPart = (ICarPart)m_cListPlayer.GetSelected().GetData();

						ScrollLists(cCarPart);

						m_cSelectedPart = cCarPart;

						if (!cCarPart.equals(m_cLastSelected) ||
							(cCarPart instanceof Painting) && !(cCarPart.GetName().equals(m_cLastSelected.GetName())))
						{
							if (m_cSelectedPart.GetName().toLowerCase().indexOf("bodykit")>= 0)
							{
								UnmountPart();
							}			

							if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)					
								RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(this.m_cSelectedPart);

							DisableCallMethod("CheckInstallPartNow");
							CallMethodIn("CheckInstallPartNow", 0.1f);
						}

						if (!IsVisiblePart(cCarPart))
						{
							ScrollLists(cCarPart);
						}

						m_cLastSelected = m_cSelectedPart;
						
						UpdateDescription();
				
						UpdatePlayerCash();
						
						UpdateButtons();
					}

				break;

				// Buys only, and only while the shop list is active.
				case ID_BUY_SELL:
					
					if (m_cBuyFrame.IsVisible())						
						OnBuyButton();
					break;				
					
				case ID_MOUNT:
					if (RallyGame.m_bDemoVW)
								break;
					// The preview is undone before the real mount, so the slot holds its mounted
					// part again first.
					UnmountPart();
					
					OnMountButton();	
				break;
				
				default:
				break;
			}
		}

		// double click
		if (nCommand == 1)
		{
			if (!RallyGame.m_bDemoVW)
				OnUIDblclick(nID, cSender);
		}
		DisableCallMethod("UpdateManufacturerLogo");				
		CallMethodIn("UpdateManufacturerLogo", 0.1f);					
	}
	
	/**
	 * Shows the selected part's info by running its vis script with the part registered as the
	 * "CurrSelectedPart" expression object. With no selection, partNone.vis runs. Parts in
	 * category "kit" use Kit.vis instead: their price is first stored in m_iBuyPrice and this menu
	 * is registered as "menu". Both registrations are removed right after the script runs.
	 */
	void UpdateDescription()
	{
		ICarPart cPart = GetSelectedCarPart();
		UIStatic cStatic =(UIStatic)GetElem("ID_INFO");

		if (cPart != null)
		{
			if (cPart.GetCategory().toLowerCase().equals("kit"))
			{
				m_iBuyPrice = CalculateKitPrice(cPart);
				GameObject.AddExpressionObject(cPart, "CurrSelectedPart");
					GameObject.AddExpressionObject(this, "menu");
					ProcessVisScript("DATA\\LogicCommon\\Parts\\Kit.vis");
					
				GameObject.RemoveExpressionObject("menu");
				GameObject.RemoveExpressionObject("CurrSelectedPart");
			}
			else
			{
				GameObject.AddExpressionObject(cPart, "CurrSelectedPart");			
				ProcessVisScript(cPart.GetVisScriptPath());
				GameObject.RemoveExpressionObject("CurrSelectedPart");
			}			
		}
		else
		{
			ProcessVisScript("data\\logiccommon\\parts\\partNone.vis");
		}			
	}

	/**
	 * Double click on a list item. A shop item goes to the buy dialog. A player item is mounted
	 * only when the mount button is shown and enabled, so double click follows the same rule as
	 * the button.
	 */
	void OnUIDblclick(int nID, UIWindow cSender)
	{
		switch (nID)
		{
			case 202:
					
				if (cSender.IsChildOf(m_cListShop))
				{
					// buy
					OnBuyButton();	
				}	
				else if (m_cMountButton.IsVisible() && !m_cMountButton.m_bDisabled)
				{
					OnMountButton();
				}
			break;
		}						
	}

	void OnKeyEscape()
	{
		OnBack();
	}
	
	/**
	 * Leaves the screen. It undoes any preview, saves the profile if a part was bought or mounted,
	 * clears the 3D target and switches to UI 9.
	 */
	void OnBack()
	{
		UnmountPart();
	
		if (m_bDirtyFlag)
		{			
			RallyGame.SavePlayerProfile();
		}

		if (RallyGame.s_cMenuModule.m_cMenuCar3D != null)			
			RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(null);		

		((RallyMainMenuModule)GetModule()).ShowUI(9);
	}
	
	/**
	 * Mounts the selected item of the active list; nothing is mounted when no list is active or
	 * that list has no selection. Clearing the preview state afterwards keeps a later UnmountPart
	 * from acting on the slot just mounted.
	 */
	void OnMountButton()
	{
		if (GetSelectedList() == _LIST_PLAYER)
		{
			if (m_cListPlayer.GetSelected() != null)
				MountPart((ICarPart)m_cListPlayer.GetSelected().GetData());
		}
		else if (GetSelectedList() == _LIST_SHOP)
			{
			if (m_cListShop.GetSelected() != null)
				MountPart((ICarPart)m_cListShop.GetSelected().GetData());
			}

		m_bUnmountNeeded = false;
		m_sUnmountSlot = "";		
		m_cUnmountedPart = null;		
		}
		
	
	/**
	 * Refreshes both lists, player list first. Any scheduled UpdateLists call is cancelled because
	 * the refresh has just been done.
	 */
	void UpdateLists()
	{
		DisableCallMethod("UpdateLists");
		
		UpdateList(_LIST_PLAYER);
		UpdateList(_LIST_SHOP);
	}

	/**
	 * Installs the part in the active car's data and, when the preview shows that car, on the
	 * preview model too, then marks the profile dirty. Lists and buttons are refreshed even when
	 * there is no active car.
	 */
	void MountPart(ICarPart cPart)
	{
		CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();

		if (cCar != null)
		{
			cCar.InstallPart(cPart);
			if (GetCarInMenu() != null)				
				GetCarInMenu().InstallPart(cPart);

			m_bDirtyFlag = true;
		}

		UpdateLists();
		
		UpdateButtons();
	}	

	/**
	 * Sets up the action buttons for the active list. The player-list button is disabled when the
	 * player owns nothing in this category.
	 */
	void UpdateButtons()
	{
		boolean bPlayerListEmpty = m_cListPlayer.GetItemCount() == 0;

		((UIButton)GetElem("ID_LIST_PLAYER_BTN")).SetDisabled(bPlayerListEmpty);
		
		// Player list active: only Tyres, Spoilers and parts with "expirat" in the ID can be
		// mounted from here, and the mount button is enabled when the garage says the part fits
		// the active car. For other parts the mount button is shown disabled, and the buy button
		// is hidden in both cases.
		if (m_cSellFrame.IsVisible())
		{
			m_cListPlayer.GetSelected();	
						
			ICarPart cPart = (ICarPart)m_cListPlayer.GetSelected().GetData();
						
			if (((cPart instanceof Tyres)) ||
				(cPart instanceof Spoiler) ||
				(cPart != null && cPart.GetID() != null && 
				cPart.GetID().toLowerCase().indexOf("expirat") >=0))
						{					
				m_cMountButton.Show();
				m_cBuySellButton.Hide();
									
				m_cMountButton.SetDisabled(m_cGarage.CanPartBeMountedInActiveCar(cPart) == false);
								}
			else			
						{			
				m_cMountButton.Show();
				m_cBuySellButton.Hide();				
				m_cMountButton.SetDisabled(true);
				m_cBuySellButton.SetDisabled(true);		
				}
					}			
		else if (m_cBuyFrame.IsVisible())
					{		
			// Shop list active: the buy button is relabelled, resized for the new text and enabled
			// only when CanBuyPart allows the selected part, and the mount button is hidden.
			// Neither branch runs when no frame is visible.
			m_cBuySellButton.SetText("&MenuTuneShopBuy&");
			m_cBuySellButton.OnSizeAndPos();

			m_cBuySellButton.Show();

			if ((GetSelectedCarPart() instanceof Kit) || (GetSelectedCarPart() instanceof KSusp))
				CalculateKitPrice(GetSelectedCarPart());
				
			if (CanBuyPart(GetSelectedCarPart()))					
				m_cBuySellButton.SetDisabled(false);
						else		
				m_cBuySellButton.SetDisabled(true);			

			m_cMountButton.Hide();
		}		
	}

	/**
	 * Returns the data of the selected item in the active list. It returns null when no frame is
	 * visible or the active list has no selection.
	 */
	ICarPart GetSelectedCarPart()
	{
		UIButton cSelected = null;						
		
		if (m_cSellFrame.IsVisible())				
			cSelected = m_cListPlayer.GetSelected();
		else if (m_cBuyFrame.IsVisible())			
			cSelected = m_cListShop.GetSelected();			

		if (cSelected != null)
			return (ICarPart)cSelected.GetData();
		else
			return null;
	}


	/**
	 * Builds the manufacturer table, one entry per maker and part type, each listing the car ID
	 * substrings it fits. Entries for the same part type from different makers are all candidates
	 * in FindManufacturerTexture, which picks among them at random.
	 */
	void InitManufacturersList()
	{
		m_cManufacturersList = new java.util.Vector();
		Manufacturer cManufacturer = new Manufacturer();
		
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "turbo";
		
		cManufacturer.AddCarToFit("g3");		
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();		
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "intake";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "chip";
		
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "filter";
		
		cManufacturer.AddCarToFit("g4");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "fly";
		
		cManufacturer.AddCarToFit("g1");
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g4");		
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "clutch";
		
		cManufacturer.AddCarToFit("g1");
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g4");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "strut";
		
		cManufacturer.AddCarToFit("g1");
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("nb");
		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "brake";
		
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("nb");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "bumperf";
		
		cManufacturer.AddCarToFit("g1");
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("nb");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "bumperr";
		
		cManufacturer.AddCarToFit("g4");
		m_cManufacturersList.add(cManufacturer);			

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ABD";
	    cManufacturer.m_sPartType = "expirat";
		
		cManufacturer.AddCarToFit("g1");
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");		
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "turbo";
		
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("nb");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "intake";
		
		cManufacturer.AddCarToFit("g4");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "exhaust";
		
		cManufacturer.AddCarToFit("g4");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "inject";
		
		cManufacturer.AddCarToFit("g4");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "chip";
		
		cManufacturer.AddCarToFit("g4");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "strut";
		
		cManufacturer.AddCarToFit("g4");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "brake";
		
		cManufacturer.AddCarToFit("g4");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "cool";
		
		cManufacturer.AddCarToFit("g4");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "APR";
	    cManufacturer.m_sPartType = "expirat";

		cManufacturer.AddCarToFit("g4");	
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "ATE";
	    cManufacturer.m_sPartType = "brake";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Bilstein";
	    cManufacturer.m_sPartType = "dampers";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");
		cManufacturer.AddCarToFit("cb");
		cManufacturer.AddCarToFit("bu");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Bilstein";
	    cManufacturer.m_sPartType = "springs";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");
		cManufacturer.AddCarToFit("cb");
		cManufacturer.AddCarToFit("bu");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Brembo";
	    cManufacturer.m_sPartType = "brake";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");
		cManufacturer.AddCarToFit("cb");
		cManufacturer.AddCarToFit("bu");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Eibach";
	    cManufacturer.m_sPartType = "dampers";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Eibach";
	    cManufacturer.m_sPartType = "springs";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Eibach";
	    cManufacturer.m_sPartType = "struts";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Eibach";
	    cManufacturer.m_sPartType = "stabilizers";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Eibach";
	    cManufacturer.m_sPartType = "spacers";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Kamei";
	    cManufacturer.m_sPartType = "spoiler";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Kamei";
	    // Part types are matched as substrings of the lowercased part name, so a short type such
	    // as "bump" also matches a name containing "bumper".
	    cManufacturer.m_sPartType = "bump";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Kamei";
	    cManufacturer.m_sPartType = "fender";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Kamei";
	    cManufacturer.m_sPartType = "skirt";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Kamei";
	    cManufacturer.m_sPartType = "expirat";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Milltek";
	    cManufacturer.m_sPartType = "exhaust";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Milltek";
	    cManufacturer.m_sPartType = "expirat";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);

		cManufacturer = new Manufacturer();
		cManufacturer.m_sManufacturerName = "Remus";
	    cManufacturer.m_sPartType = "expirat";
		
		cManufacturer.AddCarToFit("g1");		
		cManufacturer.AddCarToFit("g2");
		cManufacturer.AddCarToFit("g3");
		cManufacturer.AddCarToFit("g4");
		cManufacturer.AddCarToFit("g5");		
		cManufacturer.AddCarToFit("nb");		
		m_cManufacturersList.add(cManufacturer);
	}

	/**
	 * Writes to the crash log the IDs of the active car's owned parts in the current category, one
	 * per line, each indented by three spaces. Because the method is static, it uses the shared
	 * category and the current player's garage.
	 */
	static void WywalCzesci()
	{
		java.util.Vector cParts = RallyGame.ms_CurrentPlayer.m_Garage.GetPartsListSorted(m_sCategory, RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar());
	
		for (int i = 0;i < cParts.size();i++)
		{
			GameObject.CrashLog("   " + ((ICarPart)cParts.get(i)).GetID());
		}
	}
	
	/**
	 * Undoes a preview. When one is pending and the preview shows the active car, the previewed
	 * part is removed from its install slot and the part really mounted in that slot is
	 * reinstalled from the player list. The flag is cleared first, so a second call does nothing.
	 */
	void UnmountPart()
	{
		if (m_bUnmountNeeded)
		{
			m_bUnmountNeeded = false;

			if (GetCarInMenu() != null)
			{
				// The flag is already cleared, so a pending preview without a part is simply
				// dropped.
				if (m_cUnmountedPart == null)
					return;

				GetCarInMenu().UninstallPartFromSlot(m_cUnmountedPart.GetInstallSlot(), true);				
				
				UIButton cButton = null;
				ICarPart cPart = null;
				
				boolean bOK = false;

				// Tyres are matched by mount state alone: the first player item mounted on the
				// active car is reinstalled.
				if (m_cUnmountedPart instanceof Tyres)
				{					
					CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();
   
					for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)
					{
						cButton = (UIButton)m_cListPlayer.GetItem(i);
						
						if (cButton != null)
						{							
							ICarPart cPartI = (ICarPart)cButton.GetData();

							if (cCar.IsPartMounted(cPartI))
							{
								GetCarInMenu().InstallPart(cPartI);
								bOK = true;
								break;
							}
						}						
					}	
				}
				else
				{
					CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();
					
					// Other parts: the first player item in the same install slot
					// (case-insensitive) that is mounted is reinstalled. Both list cases do the
					// same thing; with no active list nothing is reinstalled.
					if (GetSelectedList() == _LIST_SHOP)
					{							
						for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)
						{
							cButton = (UIButton)m_cListPlayer.GetItem(i);				
								
							if (cButton != null)
							{							
								ICarPart cPartI = (ICarPart)cButton.GetData();

								if (cPartI.GetInstallSlot() != null && 
									cPartI.GetInstallSlot().equalsIgnoreCase(m_cUnmountedPart.GetInstallSlot()) && 
									cCar.IsPartMounted(cPartI))
								{
									GetCarInMenu().InstallPart(cPartI);
									bOK = true;
									break;
								}
							}						
						}	
					}				
					else if (GetSelectedList() == _LIST_PLAYER)
					{
						for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)
						{
							cButton = (UIButton)m_cListPlayer.GetItem(i);													

							if (cButton != null)
							{							
								ICarPart cPartI = (ICarPart)cButton.GetData();

								if (cPartI.GetInstallSlot() != null && 
									cPartI.GetInstallSlot().equalsIgnoreCase(m_cUnmountedPart.GetInstallSlot()) &&
									cCar.IsPartMounted(cPartI))									
								{
									GetCarInMenu().InstallPart(cPartI);
									bOK = true;
									break;
								}
							}						
						}
					}
				}					
			}

			m_sUnmountSlot = "";			
			m_cUnmountedPart = null;
		}
	}

	/**
	 * Starts a preview. It undoes the previous one, takes the selected item of the active list
	 * (the shop list when its frame is visible, else the player list), records that item as the
	 * part to undo later and installs it on the preview model.
	 */
	void FakeMounter()
	{
		UnmountPart();

		int nPart = 0;
		UIButton cSelected = null;		
				
		if (m_cBuyFrame.IsVisible())
		{
			cSelected = m_cListShop.GetSelected();
		}
		else
		{
			cSelected = m_cListPlayer.GetSelected();		
		}
										
		ICarPart cCarPart = null;
			
		if (cSelected != null)
			cCarPart = (ICarPart)cSelected.GetData();									
		
		m_cUnmountedPart = cCarPart;
		m_bUnmountNeeded = true;

		FakeMountPart(cCarPart);		
	}

	/**
	 * Polls every 0.1 s until the preview car has finished turning towards the target part, then
	 * runs FakeMounter. When the last selection is a Painting the wait is skipped. With no 3D menu
	 * car the method returns without rescheduling.
	 */
	void CheckInstallPartNow()
	{
		DisableCallMethod("CheckInstallPartNow");
        
		if (RallyGame.s_cMenuModule.m_cMenuCar3D == null)		
			return;	
		
		if (!RallyGame.s_cMenuModule.m_cMenuCar3D.m_bRotationFinished && !(this.m_cLastSelected instanceof Painting))				
		{
			CallMethodIn("CheckInstallPartNow", 0.1f);
		}		
		else
		{
					FakeMounter();		
		}
	}
	
	/**
	 * Installs a part on the preview model only and leaves the car data alone. A null part clears
	 * the pending-preview flag, cancels FakeMounter and falls back to m_cSelectedPart. Without an
	 * active car, FakeMounter is retried after 2 s. The lists are then aligned with the part.
	 */
	void FakeMountPart(ICarPart cPart)
	{
		CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();
	
		if (cCar != null)
		{									
			if (cPart == null)
			{
				m_bUnmountNeeded = false;	
				
				DisableCallMethod("FakeMounter");
				cPart = this.m_cSelectedPart;
			}
			
			if (GetCarInMenu() != null)
			{
				GetCarInMenu().InstallPart(cPart);
			}
		}
		else
		{
			DisableCallMethod("FakeMounter");
			CallMethodIn("FakeMounter", 2);	
		}

		ScrollLists(cPart);		
	}

	/**
	 * Aligns the inactive list with a part. With the player list active, the shop item with the
	 * same ID (Tyres, Painting) or the same install slot is selected. With the shop list active,
	 * the player item with the same ID (Tyres) or the same slot is selected. A list with no match
	 * keeps its selection. The list boxes' own SetSelection is used, so frames are not toggled.
	 */
	void ScrollLists(ICarPart cPart)
	{
		int nShopSel = this.m_cListShop.GetSelection();
		int nPlayerSel = this.m_cListPlayer.GetSelection();

		int nItemsCount = 0;
		
		if (m_cSellFrame.IsVisible())
				nItemsCount = m_cListShop.GetItemCount();
		
		if (m_cSellFrame.IsVisible())
		{
			if ((cPart instanceof Tyres) ||
				(cPart instanceof Painting))
			{
				for (int i =0;i < m_cListShop.GetItemCount();i++)
				{
					ICarPart cShopPart = (ICarPart)m_cListShop.GetItem(i).GetData();

					if (cShopPart.GetID().equals(cPart.GetID()))
					{
						nShopSel = i;
						break;
					}
				}
			}
			else			
			{
				for (int i =0;i < m_cListShop.GetItemCount();i++)
				{
					ICarPart cShopPart = (ICarPart)m_cListShop.GetItem(i).GetData();

					// A null part stops the search at the first item that has a slot and drops the
					// pending-preview flag.
					if (cShopPart != null && cShopPart.GetInstallSlot() != null)
					{
						if (cPart == null)
						{
							m_bUnmountNeeded = false;
							break;
						}

						if (cPart.GetInstallSlot() != null && cShopPart.GetInstallSlot().equals(cPart.GetInstallSlot()))
						{
							nShopSel = i;
							break;
						}
					}
				}
			}
		}

		if (m_cBuyFrame.IsVisible())
		{
			if (cPart instanceof Tyres)
			{
				for (int i =0;i < m_cListPlayer.GetItemCount();i++)
				{
					ICarPart cPlayerPart = (ICarPart)m_cListPlayer.GetItem(i).GetData();				
					
					if (cPlayerPart.GetID().equals(cPart.GetID()))
					{
						nPlayerSel = i;
						break;
					}
				}
			}
			else			
			{
				for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)
				{
					ICarPart cPlayerPart = (ICarPart)m_cListPlayer.GetItem(i).GetData();

					if (cPlayerPart != null && cPlayerPart.GetInstallSlot() != null)
					{
						if (cPart == null)
						{
							m_bUnmountNeeded = false;
							break;
						}

						if (cPart.GetInstallSlot() != null &&
							cPlayerPart.GetInstallSlot().equals(cPart.GetInstallSlot()))
						{
							nPlayerSel = i;
							break;
						}
					}
				}
			}
		}

		 // The inactive list is set first and the active list last.
		 if (m_cBuyFrame.IsVisible())
		 {
			 m_cListPlayer.SetSelection(nPlayerSel);
			 
			 m_cListShop.SetSelection(nShopSel);
		 }
		 else
		 {
			m_cListShop.SetSelection(nShopSel);
			m_cListPlayer.SetSelection(nPlayerSel);
		 }			
				
	}
		
	/**
	 * Buys the selected part through the player. Spoilers, tyres and "expirat" parts are not
	 * mounted automatically: if no part with that ID is mounted, dialog 13 asks the player;
	 * otherwise the preview model, if shown, reinstalls the part. Other parts replace the preview
	 * with a real mount. Buying a part whose ID contains "bodykit" also repairs a repair group's
	 * parts for free on the car data and the preview car.
	 */
	void BuyPart()
	{		
		m_bDirtyFlag = true;
		
		ICarPart cPart = GetSelectedCarPart();

		// For ordinary parts, the part returned by the player's BuyPart is the one mounted below.
		ICarPart cNewPart = GetCurrPlayer().BuyPart(cPart, m_cGarage.GetActiveCar());				

		if ((cPart instanceof Spoiler) ||
			(cPart instanceof Tyres) ||
			(cPart.GetID().toLowerCase().indexOf("expirat") >=0))
		{			
			if (m_cGarage.GetActiveCar().GetPartMounted(cPart.GetID()) == null)
			{
				this.YesNoDialog(13, "&MenuTuneShopMountCarTitle&", "&MenuTuneShopMountCarQuestion&" + cPart.GetName() + "?", null, null, null, true, "ID_YES");
			}
			else if (GetCarInMenu() != null)					
				GetCarInMenu().InstallPart(cPart);
		
				if (cPart.GetID().toLowerCase().indexOf("bodykit")>= 0)
				{
					CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
					
					Car cMenuCar = ((RallyObjectsMenuModule)GetModule()).m_cMenuCar3D.m_cMenuCar;
					
					RallyGame.ms_CurrentPlayer.RepairParts4Free(cCarInfo.GetPartsOfRepairGroup("&RepairGroup1&"), cCarInfo, cMenuCar);					
				}
		}
		else
		{		
			if (cPart.GetID().toLowerCase().indexOf("bodykit")>= 0)
			{
				CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
				
				Car cMenuCar = ((RallyObjectsMenuModule)GetModule()).m_cMenuCar3D.m_cMenuCar;
				
				RallyGame.ms_CurrentPlayer.RepairParts4Free(cCarInfo.GetPartsOfRepairGroup(""), cCarInfo, cMenuCar);
			}

			UnmountPart();
				
			MountPart(cNewPart);
		}
	}

	/**
	 * Buys a kit, then mounts each included part the shop resolves, skipping a part when the
	 * active car has a better one mounted. The kit price is first refreshed from the parts
	 * currently mounted. Each pass reads the selected part again, and the selection calls at the
	 * end of the previous pass can move it to the player list.
	 */
	void BuyKit()
	{
		Kit cKit = (Kit)GetSelectedCarPart();
		
		CalculateKitPrice(cKit);

		BuyPart();

		if (cKit.m_aIncludePart == null)
			return;

		for (int q = 0; q < cKit.m_aIncludePart.size(); q++)
		{
			ICarPart cPart = GetSelectedCarPart();

			ICarPart cNewPart = m_cTuneShop.FindPart((String)cKit.m_aIncludePart.get(q));

			if ((cPart instanceof Spoiler) ||			
				(cPart instanceof Tyres) ||
				(cPart.GetID().toLowerCase().indexOf("expirat") >=0))
			{						
				if (m_cGarage.GetActiveCar().GetPartMounted(cPart.GetID()) != null && GetCarInMenu() != null)					
					GetCarInMenu().InstallPart(cPart);
			}
			else
			{		
				if (!IsBetterPartMounted(cNewPart))
				{
					UnmountPart();
					
					MountPart(cNewPart);
				}
			}

			// select part
			for (int i1 = 0; i1 < m_cListShop.GetItemCount(); i1++)
			{
				// Items are found by object identity, not by ID.
				if (m_cListShop.GetItem(i1).GetData() == cPart)
				{					
					SetSelection(_LIST_SHOP, i1);
					break;
				}
			}
			

			for (int i1 = 0; i1 < m_cListPlayer.GetItemCount(); i1++)
			{
				if (m_cListPlayer.GetItem(i1).GetData() == cNewPart)
				{					
					SetSelection(_LIST_PLAYER, i1);
					break;
				}
			}			
		}
	}
	
	/**
	 * Same flow as BuyKit, for a KSusp.
	 */
	void BuyKSusp()
	{
		KSusp cKit = (KSusp)GetSelectedCarPart();

		CalculateKitPrice(cKit);

		BuyPart();

		if (cKit.m_aIncludePart == null)
			return;

		for (int q = 0; q < cKit.m_aIncludePart.size(); q++)
		{
			ICarPart cPart = GetSelectedCarPart();

			ICarPart cNewPart = m_cTuneShop.FindPart((String)cKit.m_aIncludePart.get(q));

			if ((cPart instanceof Spoiler) ||			
				(cPart instanceof Tyres) ||
				(cPart.GetID().toLowerCase().indexOf("expirat") >=0))
			{						
				if (m_cGarage.GetActiveCar().GetPartMounted(cPart.GetID()) != null && GetCarInMenu() != null)					
					GetCarInMenu().InstallPart(cPart);
			}
			else
			{		
				if (!IsBetterPartMounted(cNewPart))				
				{
					UnmountPart();
					
					MountPart(cNewPart);
				}
			}

			// select part
			for (int i1 = 0; i1 < m_cListShop.GetItemCount(); i1++)
			{
				if (m_cListShop.GetItem(i1).GetData() == cPart)
				{					
					SetSelection(_LIST_SHOP, i1);
					break;
				}
			}
			

			for (int i1 = 0; i1 < m_cListPlayer.GetItemCount(); i1++)
			{
				if (m_cListPlayer.GetItem(i1).GetData() == cNewPart)
				{					
					SetSelection(_LIST_PLAYER, i1);
					break;
				}
			}			
		}
	}

	/**
	 * Handles dialog results: 11 confirms a buy started by OnBuyButton, and 13 confirms mounting
	 * after BuyPart. After a buy, the player list is rebuilt and the bought part is selected there
	 * by ID. The shop list is rebuilt last, so its logos and alpha reflect the new ownership and
	 * cash.
	 */
	void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);
		
		switch (nID)
		{					
			case 11:
			{
				// The shop selection is read before buying because the purchase routines can move
				// the selection.
				ICarPart cPart = (ICarPart)m_cListShop.GetSelected().GetData();

				if (cPart instanceof Kit)
					BuyKit();
				else if (cPart instanceof KSusp)
					BuyKSusp();
				else
					BuyPart();

				UpdateList(_LIST_PLAYER);

				UpdateDescription();

				UpdatePlayerCash();

				for (int i = 0; i < m_cListPlayer.GetItemCount(); i++)			
				{
					if (((ICarPart)m_cListPlayer.GetItem(i).GetData()).GetID().equals(cPart.GetID()))
					{
						SetSelection(_LIST_PLAYER, i);
						m_cListPlayer.SetSelection(i);
						break;
					}
				}
				
				UpdateList(_LIST_SHOP);

			}break;
			case 13:
				// Mounts the player list's selection.
				MountPart((ICarPart)m_cListPlayer.GetSelected().GetData());
				UpdateLists();				
		}		
	}
	
	/**
	 * Refreshes the buttons after a dialog is declined.
	 */
	void OnNoFromDlg(int nID)
	{
		super.OnNoFromDlg(nID);

		UpdateButtons();
	}
	/**
	 * Opens the buy confirmation (dialog 11, default button ID_NO) only when CanBuyPart allows the
	 * part; otherwise nothing happens. Kit prices are refreshed first.
	 */
	void OnBuyButton()
	{
		ICarPart cCarPart = GetSelectedCarPart();
		
		if (cCarPart == null)
		{
			GameObject.CrashLogError("MenuCarShop.OnBuyButton() - cCarPart == null");
			return;
		}
		
		if ((cCarPart instanceof Kit) || (cCarPart instanceof KSusp))
			CalculateKitPrice(cCarPart);
		
		if (CanBuyPart(cCarPart))
			YesNoDialog(11, "&&MenuTuneShopBuyPartTitle&&", Text.Get("&MenuTuneShopBuyPartQuestion&")+cCarPart.GetName()+"?" , null, null, null, true, "ID_NO");	
	}
	
	/**
	 * Returns the part's manufacturer logo and computes it on first use. The default is the
	 * "ManufacturerCustom1" texture. It is replaced by a random pick among table entries whose
	 * part type occurs in the lowercased part name and one of whose car substrings occurs in the
	 * active car's lowercased ID.
	 */
	UITexture FindManufacturerTexture(ICarPart cPart)
	{
		UITexture cTexture = null;

		String sTextureName = null;

		if (cPart.GetManufacturerIcon() != null)
			return cPart.GetManufacturerIcon();

			// When no entry matches, this default is what the part receives.
			cTexture = Module.ms_TextureManager.FindTexture("ManufacturerCustom1");															

			java.util.Vector vTexturesList = new java.util.Vector();

			for (int q = 0; q < m_cManufacturersList.size(); q++)
			{
		 		boolean bPartFit = false;
				boolean bCarFit = false;

				Manufacturer cManufacturer = null;
				cManufacturer = (Manufacturer)m_cManufacturersList.elementAt(q);

				// does this manufacturer make this kind of part
				if (cPart.GetName().toLowerCase().indexOf(cManufacturer.m_sPartType) >= 0)
					bPartFit = true;																	

				if (bPartFit)
				{
					for (int w = 0; w < cManufacturer.m_aFitsCarList.size(); w++)
					{
						String sCarFit = (String)cManufacturer.m_aFitsCarList.get(w);

						// A maker is added once per matching car substring, so an entry matching
						// two substrings of the car ID is twice as likely to be picked.
						if (m_cGarage.GetActiveCar().m_sID.toLowerCase().indexOf(sCarFit)>= 0)
						{
							bCarFit = true;
							
							sTextureName = cManufacturer.m_sManufacturerName;													
						
							vTexturesList.add(sTextureName);
						}														
					}
				}													
			}

			// pick one of the fitting manufacturers at random
			if (vTexturesList.size() > 0)
			{
				int iLosowa = AIController.losowa.nextInt(vTexturesList.size());
				cTexture = Module.ms_TextureManager.FindTexture((String)vTexturesList.get(iLosowa));
			}

		// The chosen texture is stored on the part, so later calls return it directly.
		cPart.SetManufacturerIcon(cTexture);					

		// share the texture with the shop parts of the same slot that have none yet
		String sPartCategory = cPart.GetCategory();

		java.util.Vector cShopParts = m_cTuneShop.GetPartsListSorted(sPartCategory, m_cGarage.GetActiveCar());

		for (int q = 0; q < cShopParts.size(); q++)
		{
			// Only parts with no logo yet are filled, so logos already assigned stay as they are.
			if (((CarPart)cShopParts.get(q)).GetManufacturerIcon() == null &&
				((CarPart)cShopParts.get(q)).GetInstallSlot().equals(cPart.GetInstallSlot()))
					((CarPart)cShopParts.get(q)).SetManufacturerIcon(cTexture);
		}

		return cTexture;
	}

	/**
	 * Shows the selected part's manufacturer logo and computes it when the part has none yet. It
	 * hides the logo element when nothing is selected. OnUICommand schedules it 0.1 s after each
	 * command.
	 */
	void UpdateManufacturerLogo()
	{
		UIWindow cBtn = (UIWindow)GetElem("ID_MANUFACTURER_LOGO");

        ICarPart cCarPart = GetSelectedCarPart();
		
		if (cCarPart == null)
		{
			cBtn.SetVisible(false);
			cBtn.Hide();
		}
		else if (cCarPart.GetManufacturerIcon() == null)
		{
			cBtn.SetVisible(true);
			cBtn.SetAlpha(1.0f);		
			
			UITexture cTexture = FindManufacturerTexture(cCarPart);
			cCarPart.SetManufacturerIcon(cTexture);
			
			cBtn.SetNormalTexture(cTexture);
			
			
			cBtn.Show();						
		}
		else
		{										
			cBtn.SetVisible(true);
			cBtn.SetAlpha(1.0f);		
			UITexture cTexture = cCarPart.GetManufacturerIcon();	
			cBtn.SetNormalTexture(cTexture);
			
			cBtn.Show();						
		}		
	}
}
