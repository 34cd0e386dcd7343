/*
 * Runs the car setup screen, where the player picks one option per setup group for a car and
 * previews it on the 3D menu car. Show builds the group labels and category list, picks the car
 * and keeps a copied list of its settings. It then fills the horizontal option list for each group
 * through OnRadio. Choosing an option applies it to the car at once and sets the dirty flag. OK
 * keeps the changes and saves the profile only when the flag is set, and Cancel or Escape puts the
 * copied list back. The static pre-race flag switches between the garage car and a car passed in
 * for the race.
 */
import java.util.ArrayList;

public class MenuCarSetup extends RallyUserInterface 
{
	/**
	 * Set by OnDefault and OnListButton and cleared by Show; OnOK saves the player profile only
	 * when it is true.
	 */
	boolean	m_bDirtyFlag = false;

	/**
	 * When true, Show keeps a car given through SetInRaceCarInfo and hides the current track
	 * module, and Back shows that module again instead of main menu UI 9.
	 */
	static boolean ms_bPreRace=false;	
	UIHorizontalListBox	m_cList = null;		
	UIListBoxModern		m_cCategoriesList = null;
	static final int ID_DEFAULT = 1234;
	static final int CATEGORY_LIST = 1235;
	CarSetupOptions	m_cCarOptions = null;	
	/**
	 * Filled by Show with new CarSetupOption objects built from the car's settings; OnCancel
	 * assigns this list back to the car.
	 */
	ArrayList		m_aOriginalSettings = null;
	UIStatic		m_cDescriptionTitle = null;
	UIStatic		m_cDescription = null;	
	UIRadioGroup	m_cRadioGroup = null;	
	/**
	 * One label per option group, bound by UpdateGroupNames to elements named ID_MODULE_BTN_
	 * followed by the group index.
	 */
	UIStatic[]		m_tModuleOptionValues = null;
	CarInfo			m_cCarInfo = null;
	/**
	 * Show uses this car only while ms_bPreRace is true, and Hide sets it back to null, so it must
	 * be set again before each pre-race Show.
	 */
	void SetInRaceCarInfo( CarInfo cInfo ) 
	{
		m_cCarInfo = cInfo;
	}
	MenuCarSetup()
	{		
		m_sFile = "data\\menu\\scr\\CarSetup.scr";
		m_bCanShowCar = true;	
	}

	/**
	 * Maps sender ids to the codes switched on in OnUICommand; any other id, module buttons
	 * included, gives -1 and matches no case.
	 */
	int TranslateIdToInt( String sId )
	{
		if( sId.equals("ID_DEFAULT") ) { return ID_DEFAULT;	}
		if( sId.equals("ID_OK") ) { return 121; }
		else if( sId.equals("ID_CANCEL") ) { return 122; }
		else if( sId.equals("ID_BUTTON") ) { return 202; }
		return -1;
	}

	public void OnInit()
	{
		super.OnInit();				
		m_cList = (UIHorizontalListBox)GetElem("ID_LISTBOX_B");
		m_cDescriptionTitle = (UIStatic)GetElem("ID_INFO_TITLE");
		m_cDescription = (UIStatic)GetElem("ID_INFO");
		m_cRadioGroup = (UIRadioGroup)GetElem("ID_CATEGORIES");
		m_cCategoriesList = (UIListBoxModern)GetElem("ID_LISTBOX");		
		// Lets the categories list send commands and keeps a back reference to this screen.
		m_cCategoriesList.m_bListSendsCommands = true;
		m_cCategoriesList.m_cMenuSetupCar = this;		
	}

	/**
	 * Walks the groups from last to first, for example 2, 1, 0 for three groups, so each group's
	 * value label gets its current choice; group 0 is the one left shown.
	 */
	void UpdateSelections()
	{
		int nOptionsGroups = m_cCarOptions.GetOptionGroupsCount();
		for( int i = nOptionsGroups-1; i >= 0; --i )
		{
			m_cRadioGroup.CheckButton( i );
			OnRadio( i );
			UpdateSelection();
		}
	}

	void UpdateGroupNames()
	{
		int nOptionsGroups = m_cCarOptions.GetOptionGroupsCount();
		m_tModuleOptionValues = new UIStatic[nOptionsGroups];
		for( int i = 0; i < nOptionsGroups; ++i ) 
		{
			m_tModuleOptionValues[i] = (UIStatic)GetElem( new StringBuffer("ID_MODULE_BTN_").append(i).toString() );
			m_tModuleOptionValues[i].SetText(m_cCarOptions.GetOptionGroupName( i ));		
		}

		// Groups 0, 3, 4 and 7 get no category entry; each entry's data is its group index as
		// text, which SetCategory later parses.
		m_cCategoriesList.Clear();
		for( int i = 0; i < nOptionsGroups; ++i ) 
		{
			String sName = m_cCarOptions.GetOptionGroupName( i );			
			if( i == 0 || i==3 || i==4 || i==7 )
				continue;			
			String sId = new String( new StringBuffer().append(i).toString() );			
			m_cCategoriesList.AddItem(sName, sId);
		}		
	}

	public void Show()
	{
		m_bDirtyFlag = false;
		m_cCarOptions = new CarSetupOptions();
		UpdateGroupNames();

		if( m_cCarInfo == null || !ms_bPreRace )
			m_cCarInfo = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		// A car that has no settings leaves m_aOriginalSettings empty, and Cancel then restores an
		// empty list.
		ArrayList aSettings = m_cCarInfo.GetCarSettings();
		m_aOriginalSettings = new ArrayList();
		for( int i = 0; i < aSettings.size(); ++i )
		{			
			m_aOriginalSettings.add(new CarSetupOption( (CarSetupOption)aSettings.get(i) ));
		}			

		UpdateGroupNames();

		// Shows group 1 first so the option list and description are filled before the other
		// groups are visited.
		OnRadio( 1 );
		UpdateSelection();
		if( ms_bPreRace )
		{
			HideCurrentTrackModule();

			// the vis script shows the power and weight of CurrSelectedCar: the car of the race
			GameObject.AddExpressionObject(m_cCarInfo, "CurrSelectedCar");
			ProcessVisScript("data/logiccommon/MenuVis/MenuGarageWithCar.vis");
			RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(m_cCarInfo,null,this);
		}		

		// The cash frame is hidden for a net track module or in arcade mode, and shown when no
		// track module is current.
		UIWindow cCash = GetElem("ID_CASH_FRAME");
		TrackModule cModule = RallyGame.GetCurrentTrackModule();
		if( cModule != null ){
			if( cModule.IsNetModule() ) 
				cCash.Hide();
			else
				if( RallyGame.IsArcadeMode() ) 
					cCash.Hide();
				else
					cCash.Show();
		}else{
			cCash.Show();
		}
		UpdatePlayerCash();

		UpdateSelections();

		super.Show();		

		CallOnFrameEnd("ShowCar");

 		bMusicWasStopped = TryPlayMusic();

		// Shows group 2, then the selected category's group or group 1. Index 0 of the category
		// list is group 1 when there are at least two groups, because group 0 is skipped.
		SetCategory("2");
		if( m_cCategoriesList.GetSelected() != null  )
			SetCategory((String)m_cCategoriesList.GetSelected().GetData());
		else
			SetCategory("1");
		m_cCategoriesList.SetSelection(0);
	}

	boolean bMusicWasStopped = false; 
	/**
	 * Loads the active garage car's mesh, not m_cCarInfo. The pending SetDataIfNoCar call is
	 * cancelled before it is scheduled again, so only one stays queued.
	 */
	public void ShowCar()
	{		
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		if(  RallyGame.s_cMenuModule.m_cMenuCar3D != null  )
		{			
			RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(cCar,null,this);
			RallyGame.s_cMenuModule.ShowCar();
		}		

		DisableCallMethod("SetDataIfNoCar");
		CallMethodIn("SetDataIfNoCar", 0.01f);
	}

	public void Hide()
	{
		super.Hide();

		m_cCarInfo = null;

		// Stops any key-held scroll repeat so the list does not keep scrolling after the screen
		// closes.
		if( m_cList != null )
		{			
			m_cList.DisableCallMethod("OnScrollUp");
			m_cList.DisableCallMethod("OnScrollDown");
		}
	}

	void FillList()
	{
	}
	
	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		// 1: double click
		if( nCommand == 1 )
		{
			GameObject.LogLine(new StringBuffer("-i-- Double Click -----").append(cSender.m_sId).toString());
		}

		// 0: press
		if( nCommand == 0 )
		{
			final String ID_MODULE_BTN = "ID_MODULE_BTN_";
			int iGroup = -1;
			// For a sender named ID_MODULE_BTN_3 the 14-character prefix is cut off, leaving 3, so
			// OnRadio(3) runs. A non-numeric suffix makes Integer.valueOf throw
			// NumberFormatException.
			if( cSender.m_sId.startsWith(ID_MODULE_BTN) )
			{
				int nPos = new String(ID_MODULE_BTN).length();
				String sGroup = cSender.m_sId.substring(nPos, cSender.m_sId.length());
				int nGroup = Integer.valueOf(sGroup);

				OnRadio( nGroup );
			}			

			int nID = TranslateIdToInt(cSender.m_sId);
			
			switch(nID)
			{
			case 121://ID_OK:
				if( bMusicWasStopped )
					TryStopMusic();
				OnOK();
				break;

			case 122://ID_CANCEL:
				if( bMusicWasStopped )
					TryStopMusic();
				OnCancel();
				break;

			case 202://ID_BUTTON:
				{
					UIButton cButton = m_cList.GetSelected();
					if( cButton != null )
					{
						CarSetupOption cOption = (CarSetupOption)cButton.GetData();
						if( cOption != null )
						{
							// An option with no data outside the suspension groups gets the
							// version that only clears the target part; any other option gets the
							// tyres target. Both pending calls are cancelled first so only the
							// chosen one stays queued.
							if( cOption.cData == null && cOption.sGroupName.indexOf("SetupOptionsGroupSuspension")<0)
							{															
								DisableCallMethod("SetDataIfNoCar");
								DisableCallMethod("SetDataInNoCarNoTyres");
								CallMethodIn("SetDataInNoCarNoTyres", 0.01f);
							}
							else
							{
								DisableCallMethod("SetDataInNoCarNoTyres");
								DisableCallMethod("SetDataIfNoCar");
								CallMethodIn("SetDataIfNoCar", 0.01f);						
							}								
						}
					}
					// Runs even when nothing is selected, since OnListButton does its own null
					// check.
					OnListButton();						
				}							
				break;

			case ID_DEFAULT:
					OnDefault();
				break;
			}
		}

	}

	/**
	 * Tries again with a 2.0 delay until the 3D menu car exists, then clears the highlighted
	 * target part.
	 */
	void SetDataInNoCarNoTyres()
	{
		// car not loaded yet: retry later
		if( GetCarInMenu() == null )
		{
			DisableCallMethod("SetDataInNoCarNoTyres");
			CallMethodIn("SetDataInNoCarNoTyres", 2.0f);
			return;
		}		

        Get3DCar().SetNewTargetPart( null );							
	}

	/**
	 * One Tyres instance, reused on every call as the target part in SetDataIfNoCar.
	 */
	Tyres cOponki = new Tyres();
	void SetDataIfNoCar()
	{
		// car not loaded yet: retry later
		if( GetCarInMenu() == null )
		{
			DisableCallMethod("SetDataIfNoCar");
			CallMethodIn("SetDataIfNoCar", 2.0f);
			return;
		}		

        // The target part is cleared before the tyres object is set again.
        Get3DCar().SetNewTargetPart( null );	
		Get3DCar().SetNewTargetPart( cOponki );		
	}

	/**
	 * Returns null while no 3D car exists. The retry methods call it only after GetCarInMenu has
	 * returned non-null, which implies m_cMenuCar3D is set.
	 */
	MenuCar3D Get3DCar(){

		if(  RallyGame.s_cMenuModule.m_cMenuCar3D != null  )
			return RallyGame.s_cMenuModule.m_cMenuCar3D;		
		return null;
	}

	CarInMenu GetCarInMenu(){

		if( RallyGame.s_cMenuModule.m_cMenuCar3D != null && RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar != null  )
			return RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar;		
		return null;
	}

	Vector m_vrCamera = new Vector();
	/**
	 * Rebuilds the car's default settings, refreshes every group's selection, shows group 1 and
	 * marks the screen dirty so OK will save.
	 */
	void OnDefault()
	{
		m_cCarInfo.ClearCarSettings();
		m_cCarInfo.InitCarSettings();
		UpdateSelections();
		SetCategory("1");
		m_cCategoriesList.SetSelection(0);

		if( RallyGame.s_cMenuModule.m_cMenuCar3D != null &&  RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar != null )
			RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.OnCarSetupSettingsChanged(); 
		m_bDirtyFlag = true;
	}

	void OnYesFromDlg(int nID)
	{

		super.OnYesFromDlg(nID);

	}

	void OnNoFromDlg(int nID)
	{
		super.OnNoFromDlg(nID);
	}

	void OnKeyPressed(int nKey, char nAsci)
    {
		// Keys are ignored while the screen is inactive; in edit state every key goes to the base
		// class.
		if( !m_bActive )
			return;		
		if( m_bEditState == true )
		{
			super.OnKeyPressed(nKey,nAsci);
			return;
		}

		if( !m_bFocus )
			return;		

		if( m_cList.m_bFocus)
		{
			m_cList.DisableCallMethod("OnScrollUp");
			m_cList.DisableCallMethod("OnScrollDown");
		}

		int nSelected = m_cList.GetSelection();

		switch( nKey )
	    {
		// Left and right scroll the list only while the list itself lacks focus. Scrolling then
		// repeats every 0.3 until key release or another key cancels it, and the check sound plays
		// only if the selection index changed.
		case 203: // left
			{
				if( !m_cList.m_bFocus)
				{
					m_cList.OnScrollUp();
					m_cList.CallMethodEvery("OnScrollUp", 0.3f);
					m_cList.DisableCallMethod("OnScrollDown");
					// sound
					UIButton cBtn = (UIButton)m_cList.GetSelected();
					if( cBtn != null && nSelected != m_cList.GetSelection() ) {
						cBtn.m_bPlayCheckSound = true;
						cBtn.OnCheckSound();
					}
				}
			}
			break;

		case 205: // right
			{
				if( !m_cList.m_bFocus )
				{
					m_cList.OnScrollDown();
					m_cList.CallMethodEvery("OnScrollDown", 0.3f);
					m_cList.DisableCallMethod("OnScrollUp");
					// sound
					UIButton cBtn = (UIButton)m_cList.GetSelected();
					if( cBtn != null && nSelected != m_cList.GetSelection() ) {
						cBtn.m_bPlayCheckSound = true;
						cBtn.OnCheckSound();
					}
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
	}

	void OnCancel()
	{
		// Restores the saved list and reapplies it to the menu car and, if a race with a human
		// driver's car exists, to that car too.
		DisableCallMethod("RotationManager");
		m_cCarInfo.m_aCarSettings = m_aOriginalSettings;
		m_cCarInfo.ApplyCarSettings();
		if( RallyGame.s_cMenuModule.m_cMenuCar3D != null &&  RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar != null )
			RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.OnCarSetupSettingsChanged();
		if( RallyGame.s_cCurrentRace  != null  &&  RallyGame.s_cCurrentRace.GetHumanDriver() != null  && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar() != null )
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().ApplyCarSettings();		
		Back();
	}

	void Back()
	{
		// Outside a race Back shows main menu UI 9; before a race it clears the 3D mesh and shows
		// the track module again.
		if( !ms_bPreRace )
		{
			RallyGame.s_cMenuModule.ShowCar();
			((RallyMainMenuModule)GetModule()).ShowUI( 9 );
		}
		else
		{
			RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(null,null,this);
			ShowCurrentTrackModule();
		}

		// Cancels pending deferred calls so none runs after the screen is left.
		DisableCallMethod("SetDataIfNoCar");
		DisableCallMethod("SetDataInNoCarNoTyres");		
	}

	void OnOK()
	{
		DisableCallMethod("RotationManager");
		m_cCarInfo.ApplyCarSettings();	
		m_cCarInfo.LogSettings();

		if( RallyGame.s_cCurrentRace  != null  &&  RallyGame.s_cCurrentRace.GetHumanDriver() != null  && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar() != null )
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().ApplyCarSettings();		

		if( m_bDirtyFlag )
			RallyGame.SavePlayerProfile();

		Back();
	}

	/**
	 * Each choice is added to the car and applied at once so the 3D preview updates; Cancel relies
	 * on m_aOriginalSettings to undo this.
	 */
	void OnListButton()
	{
		UpdateSelection();	
		UIButton cBtn = m_cList.GetSelected();
		if( cBtn != null )
		{
			CarSetupOption cOption = (CarSetupOption)cBtn.GetData();
			m_cCarInfo.AddCarSetting( cOption );
			m_cCarInfo.ApplyCarSettings();

			if( RallyGame.s_cMenuModule.m_cMenuCar3D != null &&  RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar != null )
				RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.OnCarSetupSettingsChanged();			
			m_bDirtyFlag = true;
		}
	}
	
	void UpdateSelection()
	{
		UIButton cBtn = m_cList.GetSelected();
		if( cBtn != null )
		{			
			CarSetupOption cOption = (CarSetupOption)cBtn.GetData();			
			// Assumes the selected button holds an option; a missing description shows
			// "UNDEFINED".
			if( cOption.sDescription != null )
				m_cDescription.SetText( cOption.sDescription );
			else
				m_cDescription.SetText("UNDEFINED");
			m_cDescriptionTitle.SetText(cOption.sName);
			// The chosen option's name goes to the ID_VALUE label inside the checked radio button,
			// so it lands on the current group's label.
			String sCheckedGroup = m_cRadioGroup.GetCheckedID();
			if( sCheckedGroup != null )
			{
				UIStatic cValue = (UIStatic)GetElem(sCheckedGroup).GetElem("ID_VALUE");
				cValue.SetText( cOption.sName );
			}
		}
	}

	void OnKeyEscape()
	{
		// Escape acts like the Cancel button, music handling included.
		if( bMusicWasStopped )
			TryStopMusic();
		OnCancel();
	}

	void SetCategory( String sID ) 
	{
		// the group's radio button too, so its value label (not another group's) shows the choice
		m_cRadioGroup.CheckButton( Integer.parseInt(sID) );
		OnRadio( Integer.parseInt(sID) );
	}

	/**
	 * Sizes the option list to the group, binds each option and shows damage and frame icon only
	 * for car parts. The last option equal to the car's setting is selected. If the car has none
	 * for that group, the first default option is selected: with options A, B (default), C, index
	 * 1. An empty group gives selection 0.
	 */
	void OnRadio(int iRadio) 
	{
		ArrayList cGroup = m_cCarOptions.GetOptionsGroup( iRadio );
		UIListBox.ListSetItemCount(m_cList,cGroup.size());
		int nSelect = 0 ;
		for( int i = 0; i < cGroup.size(); ++i )
		{			
			CarSetupOption cOption = (CarSetupOption)cGroup.get(i);
			UIButtonWithBackground cBtn = (UIButtonWithBackground)m_cList.GetItem(i);
			cBtn.SetData(cOption);
			cBtn.SetNormalTexture(cOption.GetIcon());
			if( cOption.cData instanceof ICarPart )
			{				
				ICarPart cPart = (ICarPart)cOption.cData;
				cBtn.SetDamage( cPart.GetDamagePercent() );
				UITexture cAdditionalIcon = cPart.GetAdditionalIcon();
				cBtn.SetFrameTex( cAdditionalIcon );				
			}	
			else
			{
				cBtn.SetDamage( 0.0f );
				cBtn.SetFrameTex( null );
			}
			if( m_cCarInfo.GetCarSetting( cOption.sGroupName )!=null && m_cCarInfo.GetCarSetting( cOption.sGroupName ).equals(cOption) )
			{
				nSelect = i;
			}
			else if( m_cCarInfo.GetCarSetting( cOption.sGroupName )==null && cOption.bDefault )
			{
				nSelect = i;
				break;
			}
		}			
		m_cList.SetSelectionNoSmooth(nSelect);
		UpdateSelection();
	}

	/**
	 * ID_CAR3D is parsed by the 3D menu car, or an error is logged when it is missing. Any other
	 * id is loaded and initialised only if the element exists.
	 */
	void LoadUIElem( String sId, ParseKeyword root )
	{			
		if( sId.equals("ID_CAR3D") )
		{			
			MenuCar3D cMenu = RallyGame.s_cMenuModule.m_cMenuCar3D;
			if( cMenu == null )
			{
				GameObject.CrashLogError("MenuGarage.LoadUIElem - no MenuCar3D" );
				return;
			}
			cMenu.ParseCarParams(sId,root);
		}
		else
			{
				UIWindow cWnd = GetElem(sId);			
				if (cWnd != null)
				{					
					cWnd.Load(root);
					cWnd.OnInit();
				}				
			}
	}

	/**
	 * Used only before a race and assumes a current track module exists.
	 */
	void HideCurrentTrackModule()
	{
		RallyGame.GetCurrentTrackModule().Hide();
	}

	void ShowCurrentTrackModule()
	{
		RallyGame.GetCurrentTrackModule().Show();
	}
}
