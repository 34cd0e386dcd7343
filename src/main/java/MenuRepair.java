/*
 * Implements the car repair menu. Players pick a repair group or a single part, see damage and
 * prices, and pay to repair them. A group id selects parts of the active car into a full list and
 * a displayed list. The displayed list fills the horizontal part list, and the selection indexes
 * into it. Repairs go through the current player, mark the profile dirty and refresh the
 * description fields and vis script. Leaving the menu saves the profile if anything was repaired.
 * Part-list clicks are deferred to frame end by method name.
 */
import java.util.ArrayList;
import java.util.Vector;

public class MenuRepair extends RallyUserInterface {
   /**
    * Reset to false on init and on each group change.
    */
   boolean m_bAllParts;
   /**
    * Index into m_vPartsList, not into m_vAllPartsList; 0 is restored after a group change.
    */
   int m_iSelection = 0;
   /**
    * Id of the selected repair group; "all" stands for every part and is passed on as the empty
    * group "".
    */
   String m_sGroup;
   public String m_sGroupName = null;
   boolean m_bGroupsDataFilled = false;

   public int m_iRepairOnePrice = 0;
   public int m_iRepairGroupPrice = 0;
   public int m_iPartDamage = 0;
   public int m_bPartDamageLowerThen1 = 0;
   public int m_iPartsGroupDamage = 0;
   public int m_iPartsInGroupCount = 0;
   public int m_iPlayerCash = 0;
   // Set after a repair; the player profile is saved when leaving the menu
   boolean m_bDirtyFlag = false;
   /**
    * Set by Show(Object) with value 16 and cleared at the end of OnBack; picks which menu OnBack
    * returns to.
    */
   boolean m_bBackToRaceSelection = false;
   // Set when shown from race selection; the group selection is reset on show
   boolean m_bForceAllGroupOnShow = false;
   // 1 - group selected, 0 - single part selected
   public int m_nGroupSelection = 1;
   // Set when the list selection is changed from code, so the next list command is ignored
   boolean m_bListCtrlUpdate = false;

   // local copies
   Garage m_cGarage = null;
   Player m_cPlayer = null;
   /**
    * Parts of the group that pass ShouldBeDisplayedInRepairMenu; this is what the list control
    * shows and what single repairs act on.
    */
   Vector m_vPartsList = null;
   /**
    * Every part of the selected group, hidden ones included; group repair acts on this list.
    */
   Vector m_vAllPartsList = null;

   UIHorizontalListBox m_cListPlayer = null;
   UIListBoxModern m_cCategoriesList = null;
   /**
    * Prefix of category button ids; clicks on such buttons go straight to OnGroupBtn with the
    * button's data as group id.
    */
   static final String _CATEGORY_BTN = "ID_CATEGORY_BTN_";

   static final int ID_REPAIR = 601;
   static final int ID_REPAIR_GROUP = 602;
   static final int ID_LIST_PLAYER_BTN = 604;

   static final int ID_EXIT = 605;
   static final int ID_CATEGORIES = 608;
   static final int CATEGORY_LIST = 609;

   MenuRepair() {
      m_sFile = "data\\menu\\scr\\Repair.scr";
      m_bCanShowCar = true;
   }

   /**
    * Maps script element ids to command ids; any id not listed gives -1, which matches no case in
    * OnUICommand.
    */
   int TranslateIdToInt(String sId) {
      int nID = -1;
      if (sId.equals("ID_BACK")) { // button in menu
         nID = ID_EXIT;
      } else if (sId.equals("ID_REPAIR")) { // repair button
         nID = ID_REPAIR;
      } else if (sId.equals("ID_REPAIR_GROUP")) { // repair group button
         nID = ID_REPAIR_GROUP;
      } else if (sId.equals("ID_LIST_PLAYER_BTN")) { // list
         nID = ID_LIST_PLAYER_BTN;
      } else if (sId.equals("ID_BUTTON")) { // part button in the list
         nID = 202;
      } else if (sId.equals("ID_CATEGORIES")) { // radiogroup
         nID = ID_CATEGORIES;
      } else if (sId.equals("ID_LISTBOX")) {
         nID = CATEGORY_LIST;
      }
      return nID;
   }

   /**
    * Clicks on part buttons are not handled at once but queued by name with CallOnFrameEnd, so the
    * list's selection is read after the list has processed the click.
    */
   void OnUICommand(UIWindow cSender, int nCommand) {
      super.OnUICommand(cSender, nCommand);
      int nID = TranslateIdToInt(cSender.m_sId);

      // 0 - click
      if (nCommand == 0) {
         if (cSender.m_sId.startsWith(_CATEGORY_BTN))
         {
            OnGroupBtn((String)cSender.GetData(), ((UIStatic) cSender).m_sText);
            return;
         }

         switch (nID) {
         case ID_EXIT:
            OnBack();
            break;
         case ID_REPAIR:
            OnRepairBtn();
            break;
         case ID_REPAIR_GROUP:
            OnRepairAllBtn();
            break;
         case 202:
           CallOnFrameEnd("OnListButton");
           break;
          default:
            break;
         }
      }
      // 1 - double click
      if (nCommand == 1) {
         if (nID == 202)
         {
            CallOnFrameEnd("OnListButtonDClick");
         }
         
         if (cSender.m_sId.startsWith(_CATEGORY_BTN))
         {
            CallOnFrameEnd("OnCategoryButtonDClick");
         }
            
      }
   }

   /**
    * A double click repairs only while the repair button is enabled, so it follows the same rules
    * as the button.
    */
   void OnListButtonDClick()
   {
      if (!((UIButton) GetElem("ID_REPAIR")).m_bDisabled)
         OnRepairBtn();
   }

   void OnCategoryButtonDClick()
   {
      if (!((UIButton) GetElem("ID_REPAIR_GROUP")).m_bDisabled)
      {
         OnRepairAllBtn();
      }
   }

   /**
    * Events while inactive or from the menu itself are dropped; a focus event on the radio group
    * moves focus onto its checked button.
    */
   void OnUINotify(UIWindow cSender, int nEvent) {
      if (!m_bActive)
         return;
      if (cSender == this)
         return;
      if (nEvent == 0) // set focus
      {
         if (cSender.m_sId.equals("ID_CATEGORIES")) {
            UIRadioGroup cRadioGroup = (UIRadioGroup) GetElem("ID_CATEGORIES");
            if (cRadioGroup != null) {
               cRadioGroup.SetFocusOnCheckedButton();
            }
         }
      }
      super.OnUINotify(cSender, nEvent);
   }

   /**
    * Runs on back button and Escape. The sell price is recomputed even when nothing was repaired,
    * and the 3D car's info is refreshed only if it shows the active car.
    */
   void OnBack() {
      Car cMenuCar = ((RallyObjectsMenuModule) GetModule()).m_cMenuCar3D.m_cMenuCar;
      CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
      cCarInfo.CalculateSellPrice();
      if (cMenuCar != null && cMenuCar.m_CarInfo == cCarInfo) {
         cMenuCar.UpdateMenuCarInfo(cCarInfo);
      }

      // The profile is saved only after at least one repair since Show cleared the flag.
      if (m_bDirtyFlag) {
         RallyGame.SavePlayerProfile();
         if (cMenuCar != null)
         {
            cMenuCar.m_CarInfo.CalculateSellPrice();
            cMenuCar.m_CarInfo.CalculatePower();
         }
      }

      if (m_bBackToRaceSelection) {
         MenuTuneShop cTune = (MenuTuneShop) RallyGame.s_cMenuModule.GetUI(21);
         cTune.DisableCallMethod("CameraManager");
         ((RallyMainMenuModule) GetModule()).ShowUI(11);
      } else
         ((RallyMainMenuModule) GetModule()).ShowUI(9);
      m_bBackToRaceSelection = false;
   }

   /**
    * Group data is built the first time, or again when coming from race selection. Then parts and
    * description are rebuilt, and the remembered selection is restored if it is still in range.
    */
   public void Show() {
      GetFadeOutWnd().Hide();

      m_cPlayer = RallyGame.ms_CurrentPlayer;
      m_cGarage = m_cPlayer.m_Garage;
      // FillGroups itself selects the "all" entry, so a forced refill also resets the group.
      if (m_bGroupsDataFilled == false || m_bForceAllGroupOnShow) {
         FillGroups();
         m_bGroupsDataFilled = true;
      }

      if (m_bForceAllGroupOnShow) {
         UIRadioButton cButton = null;

         if (cButton != null) {
            cButton.SetCheck(true);
            OnGroupBtn((String) cButton.GetData(), cButton.m_sText);
         }
         m_bForceAllGroupOnShow = false;
      }

      UpdateAllData();

      if (m_vPartsList.size() > m_iSelection)
         m_cListPlayer.SetSelection(m_iSelection);
      m_bDirtyFlag = false;

      super.Show();

      // Deferred so the car mesh loads after the menu is shown.
      CallOnFrameEnd("ShowCar");

      UpdatePlayerCash();
   }

   /**
    * The value 16 marks entry from race selection; both flags are set before super.Show, which
    * leads into Show().
    */
   public void Show(Object cData) {
      if (cData instanceof Integer && (((Integer) cData) == 16)) {
         m_bBackToRaceSelection = true;
         m_bForceAllGroupOnShow = true;
      }
      super.Show(cData);
   }

   public void ShowCar() {
      CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
      if (RallyGame.s_cMenuModule.m_cMenuCar3D != null) {
        RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(cCar, null, this);
        RallyGame.s_cMenuModule.ShowCar();
      }
   }

   /**
    * The parts list is created before super.OnInit so later updates can use it; the categories
    * list is told to send commands and given this menu as owner.
    */
   public void OnInit() {
      m_bAllParts = false;
      m_sGroup = "";
      m_sGroupName = "";

      // obtain list ctrl
      m_cListPlayer = (UIHorizontalListBox) GetElem("ID_LISTBOX_B");

      m_cCategoriesList = (UIListBoxModern) GetElem("ID_LISTBOX");
      m_cCategoriesList.m_bListSendsCommands = true;
      m_cCategoriesList.m_cMenuRepair = this;
      // prepare lists
      m_vPartsList = new Vector();

      super.OnInit();
   }

   /**
    * The "all" entry is added first and selected, and OnGroupBtn runs before the other groups are
    * added. When the group was not "all" yet, that call rebuilds parts and description right away.
    */
   void FillGroups() {
      // reset all tables
      if (m_cCategoriesList.GetItemCount() > 0)
         m_cCategoriesList.Clear();

      m_cCategoriesList.AddItem("&MenuRepairGroup1&", "all");
      m_cCategoriesList.SetSelection(0);
      OnGroupBtn((String)m_cCategoriesList.GetItem(0).GetData(), ((UIButton)m_cCategoriesList.GetItem(0)).m_sText);
     
      int i;
      // Each repair group from CarPart becomes one list item, with its name as text and its id as
      // data.
      for (i = 0; i < CarPart.GetPartRepairGroupsCount(); i++) {
         String sId = CarPart.GetPartRepairGroupID(i);
         String sName = CarPart.GetPartRepairGroupName(sId);
         
         m_cCategoriesList.AddItem(sName, sId);
      }
   }

   void UncheckAllGroupButtons() {
      m_cCategoriesList.SetSelection(-1);
   }

   /**
    * Selecting a group always switches to group mode and hides the single-part frame. A new group
    * resets the selection to 0 and rebuilds both lists; choosing the current group again only
    * refreshes the description.
    */
   void OnGroupBtn(String sGroup, String sGroupName) {
      
      m_nGroupSelection = 1;
      GetElem("ID_FRAME_LIST_B").SetVisible(false);
      
      if (!m_sGroup.equals(sGroup)) {
         m_sGroup = sGroup;
         m_sGroupName = sGroupName;

         m_iSelection = 0;
         m_bAllParts = false;
         UpdateAllData();
      } else
         UpdateDesc();
   }

   void OnCategory(String sID) {
      
   }

   int RepairPriceForSelectedGroup() {
      CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

      if (m_sGroup.equals("all"))
         return cCarInfo.GetRepairGroupRepairPrice("");
      return cCarInfo.GetRepairGroupRepairPrice(m_sGroup);
   }

   /**
    * Turns the group's damage fraction into a whole percent, truncating but never showing 0 for
    * any damage: 0.257 gives 25.7, then 25; 0.004 gives 0.4, truncated to 0, then raised to 1.
    */
   int DamageOfSelectedGroup() {
      CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
      float fVal = 0;
      int iVal = 0;

      if (m_sGroup.equals("all"))
         fVal = cCarInfo.GetRepairGroupDamagePercent4Repair("") * 100;
      else
         fVal = cCarInfo.GetRepairGroupDamagePercent4Repair(m_sGroup) * 100;
      
      iVal = (int) fVal;
      if (fVal > 0 && iVal ==0)
         iVal = 1;

      return iVal;
   }

   /**
    * Does nothing but refresh cash when the selection is past the end of the displayed list, for
    * example when it is empty.
    */
   void OnRepairBtn() {
      if (m_vPartsList.size() > m_iSelection) {
         CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
         Car cMenuCar = ((RallyObjectsMenuModule) GetModule()).m_cMenuCar3D
               .m_cMenuCar;

         m_cPlayer.RepairPart(
               (ICarPart) m_vPartsList.elementAt(m_iSelection), cCarInfo,
               cMenuCar);
         UpdateDesc();
         UpdateListCtr();
         m_bDirtyFlag = true;
      }

      UpdatePlayerCash();
   }

   /**
    * In group mode, tyres and wheels are taken out of the full list before the paid group repair.
    * Damaged tyres instead raise a yes/no dialog priced per tyre part. In single-part mode this is
    * the same as a single repair.
    */
   void OnRepairAllBtn() {
      if (m_nGroupSelection == 1) {
         ICarPart cPart = null;
         ArrayList aTempRemovedParts = new ArrayList();

         CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

         int i = 0;
         for (i = 0; i < m_vAllPartsList.size(); i++) {
            cPart = (ICarPart) m_vAllPartsList.elementAt(i);
            if (cPart instanceof Tyres) {
               aTempRemovedParts.add(cPart);
               // Removing at i and stepping i back keeps the loop from skipping the element that
               // moves into slot i.
               m_vAllPartsList.remove(i--);

               float fDamage = cPart.GetDamagePercent();
               // Same rounding as DamageOfSelectedGroup: 0.375 shows as 37%, and 0.003 shows as 1%
               // instead of 0%.
               int nDamage = (int) (fDamage * 100.0f);
               if (nDamage == 0 && fDamage > 0.0f) {
                  nDamage = 1;
               }

               // display dialog only for tires being at least partly damaged
               if (nDamage > 0) {
                  int nRepairPrice = cPart.GetRepairPrice();

                  String sText = Text.Get("&MenuRepairTyresDamagedText1&")
                        + nDamage + "%.\n"
                        + Text.Get("&MenuRepairTyresDamagedText2&")
                        + nRepairPrice + Text.Get("&MenuCashPostfix&") + " ?";
                  // Dialog 15 is answered in OnYesFromDlg; "ID_NO" is passed as the default
                  // choice.
                  YesNoDialog(15,
                        "&&MenuRepairTyresDamagedTitle&&", sText, null, null,
                        null, true, "ID_NO");
               }
            }

            if (cPart instanceof Wheel) {
               aTempRemovedParts.add(cPart);
               m_vAllPartsList.remove(i--);
            }
         }
         Car cMenuCar = ((RallyObjectsMenuModule) GetModule()).m_cMenuCar3D
               .m_cMenuCar;

         // Cost is the selected group's price ("all" maps to the "" group).
         m_cPlayer.m_nAllCosts = RepairPriceForSelectedGroup();
         m_cPlayer.RepairParts(m_vAllPartsList, cCarInfo, cMenuCar);

         // The removed parts are appended at the end, so after a group repair tyres and wheels sit
         // last in the full list.
         while (aTempRemovedParts.size() > 0)
            m_vAllPartsList.addElement(aTempRemovedParts.remove(0));

         UpdateDesc();
         UpdateListCtr();
         m_bDirtyFlag = true;
      } else {
         OnRepairBtn();
      }

      UpdatePlayerCash();
   }

   void OnYesFromDlg(int nID) {
      super.OnYesFromDlg(nID);
      switch (nID) {
      case 15: { // damaged tyres dialog
         CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
         Car cMenuCar = ((RallyObjectsMenuModule) GetModule()).m_cMenuCar3D
               .m_cMenuCar;

         // By now OnRepairAllBtn has put the tyres and wheels back into m_vAllPartsList, so Yes
         // repairs the whole list, them included, at the parts' own price the dialog named;
         // m_nAllCosts still holds the group price, which was paid already.
         m_cPlayer.m_nAllCosts = 0;
         m_cPlayer.RepairParts(m_vAllPartsList, cCarInfo, cMenuCar);
         // A full rebuild, since the repair changed damage values on every part in the list.
         UpdateAllData();
         UpdatePlayerCash();
         break;
      }
      }
   }

   /**
    * A click on the list switches to single-part mode, clears the category selection and shows the
    * part frame. If UpdateListCtr just set the selection itself, the flag is consumed and the call
    * is skipped.
    */
   void OnListButton() {
      if (m_bListCtrlUpdate == false) {
         m_nGroupSelection = 0;
         UncheckAllGroupButtons();
         GetElem("ID_FRAME_LIST_B").SetVisible(true);

         m_iSelection = m_cListPlayer.GetSelection();
         UpdateDesc();
      } else
         m_bListCtrlUpdate = false;
   }

   /**
    * Rebuilds the full list for the group, then the displayed list as the subset that should be
    * shown, keeping the original order.
    */
   void UpdatePartsList() {
      CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
      if (m_sGroup.equals("all"))
         m_vAllPartsList = cCarInfo.GetPartsOfRepairGroup("");
      else
         m_vAllPartsList = cCarInfo.GetPartsOfRepairGroup(m_sGroup);
      
      m_vPartsList.clear();
      
      int i = 0;
      for (i = 0; i < m_vAllPartsList.size(); i++)
      {
         ICarPart cPart = (ICarPart) m_vAllPartsList.elementAt(i);
         if (cPart.ShouldBeDisplayedInRepairMenu() == true)
            m_vPartsList.addElement(cPart);
      }
      
      UpdateListCtr();      
   }

   /**
    * Buttons are recreated only when the item count differs; otherwise the existing buttons are
    * reused and only their part, icon and damage are refreshed.
    */
   void UpdateListCtr() {
      if (m_cListPlayer != null) {
         int i;

         int iSize = m_vPartsList.size();
         if (iSize != m_cListPlayer.GetItemCount()) {
            m_cListPlayer.Clear();
            for (i = 0; i < iSize; i++)
               m_cListPlayer.AddItem(
                     "", null);
         }

         for (i = 0; i < iSize; i++) {
            ICarPart cCarPart = (ICarPart) m_vPartsList
                  .elementAt(i);

            UIButtonWithBackground btn = (UIButtonWithBackground)m_cListPlayer.GetItem(i);
            btn.SetData(cCarPart);
            UITexture cIcon = cCarPart.GetIcon();
            // A part without an icon is logged and given a fallback texture, so the list still
            // gets a button image.
            if (cIcon == null)
            {
            	GameObject.CrashLogErrorD("undefined icon for " + cCarPart.GetID());
            	cIcon = new UITexture("GTI_black.png",2.0f,2.0f,0.0f,0.0f,1.0f,1.0f);
            }
            btn.SetNormalTexture(cIcon);
            
            float fPartDamage = 0;
            CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
            
            // Multiple parts compute their damage with the active car's info; other parts use
            // their own value.
            if (cCarPart instanceof CarPartMultiple)
            {
               
               if (cCarPart.GetName() != null && cCarPart.GetName().toLowerCase().indexOf("body")>=0)
               {
                  btn.SetDamage(((CarPartMultiple)cCarPart).GetDamagePercent(cCarInfo));
               }
               else
               {
                  btn.SetDamage(((CarPartMultiple)cCarPart).GetDamagePercent(cCarInfo));
               }
            }
            else 
            {
               if (cCarPart.GetName() != null && cCarPart.GetName().toLowerCase().indexOf("body")>=0)
               {
                  btn.SetDamage(cCarPart.GetDamagePercent());
               }
               else
               {
                  btn.SetDamage(cCarPart.GetDamagePercent());
               }
            }
         }

         // Restoring the selection sets m_bListCtrlUpdate, so the next OnListButton call is
         // treated as coming from code.
         if ((m_iSelection < iSize) && (m_iSelection >= 0)) {
            m_cListPlayer.SetSelection(m_iSelection);

            m_bListCtrlUpdate = true;
         }
      }
   }

   void UpdateAllData() {
      UpdatePartsList();
      UpdateDesc();
   }

   /**
    * Refreshes the public fields, then registers this menu and the selected part as expression
    * objects before running the vis script. The script therefore sees current values; with no
    * selected part, prices and damage fall back to 0.
    */
   void UpdateDesc() {
      m_iPlayerCash = RallyGame.ms_CurrentPlayer.m_iCash;
      ICarPart cSelectedPart = GetSelectedPart();
      if (cSelectedPart != null) {
         CarInfo cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

         m_iPartsInGroupCount = m_vPartsList.size();
         m_iPartsGroupDamage = DamageOfSelectedGroup();
         m_iRepairGroupPrice = RepairPriceForSelectedGroup();

         if (cSelectedPart instanceof CarPartMultiple)
            m_iRepairOnePrice = ((CarPartMultiple) cSelectedPart)
                  .GetRepairPrice(cCarInfo);
         else
            m_iRepairOnePrice = cSelectedPart.GetRepairPrice();
         if (cSelectedPart instanceof CarPartMultiple)
         {
            m_iPartDamage = ((CarPartMultiple) cSelectedPart).GetIntDamagePercent(cCarInfo);
            // Flag is 1 only when the damage value lies strictly between 0 and 1; it is 0 at
            // exactly 0 and from 1 up.
            if ((((CarPartMultiple) cSelectedPart).GetDamagePercent(cCarInfo) > 0) && (((CarPartMultiple)cSelectedPart).GetDamagePercent(cCarInfo) < 1))
               m_bPartDamageLowerThen1 = 1;
            else
               m_bPartDamageLowerThen1 = 0;
         }
         else{
            m_iPartDamage = cSelectedPart.GetIntDamagePercent();
            if ((cSelectedPart.GetDamagePercent() > 0) && (cSelectedPart.GetDamagePercent() < 1))
               m_bPartDamageLowerThen1 = 1;
            else
               m_bPartDamageLowerThen1 = 0;
         }
           
      } else {
         m_iPartsInGroupCount = m_vPartsList.size();
         m_iRepairOnePrice = 0;
         m_iRepairGroupPrice = 0;
         m_iPartDamage = 0;
         m_iPartsGroupDamage = 0;
      }

      GameObject.AddExpressionObject(this, "RepairMenu");
      GameObject.AddExpressionObject(cSelectedPart, "RepairMenuSelectedPart");

      ProcessVisScript("data/logiccommon/MenuVis/MenuRepair.vis");
   }

   void OnKeyEscape() {
      OnBack();
   }

   /**
    * Returns null when the selection is at or past the end of the displayed list, which includes
    * an empty list.
    */
   ICarPart GetSelectedPart() {
      if (m_iSelection >= m_vPartsList.size())
         return null;
      return (ICarPart) m_vPartsList.elementAt(m_iSelection);
   }

   /**
    * The "ID_CAR3D" element feeds its parameters to the shared 3D car menu; a missing one is
    * logged and the element is skipped. Any other id is loaded into the existing element and then
    * initialised.
    */
   void LoadUIElem(String sId, ParseKeyword root) {
      MenuCar3D cMenu = null;
      if (sId.equals("ID_CAR3D")) {
         cMenu = RallyGame.s_cMenuModule.m_cMenuCar3D;
         if (cMenu == null) {
            GameObject.CrashLogError("MenuGarage.LoadUIElem - no MenuCar3D");
            return;
         }
         cMenu.ParseCarParams(sId, root);
      } else {
         UIWindow cWnd = GetElem(sId);
         cWnd.Load(root);
         cWnd.OnInit();
      }
   }

}
