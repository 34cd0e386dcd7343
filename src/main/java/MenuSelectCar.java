/**
 * Car selection screen for the arcade race flow, built on MenuCarShop. The static ms_vCareerCars
 * keeps the player's extra garage cars across shows until ClearCareerCars is called.
 */
public class MenuSelectCar extends MenuCarShop {

	// internal
		
	public MenuSelectCar()
	{
		super();
		m_sFile				= "data\\menu\\scr\\CarShop.scr";
		
		m_bCanShowCar = true;
		m_bForceReloadOnShow = false;
	}	

	// add additional cars and selected car on career menu
	static java.util.Vector ms_vCareerCars = null;
	
	/**
	 * 601 is what TranslateIdToInt returns for "ID_NEXT", and OnUICommand switches on that value.
	 */
	static final int ID_NEXT					= 601;		

	
	void OnNext()
	{
		OnNextArcade();
	}
	
	/**
	 * Does nothing unless MenuArcade.ms_cSelectedRace is set and a car is selected. Otherwise the
	 * garage is reduced to the selected car only, the race gets that car as its one human driver,
	 * and UI 51 is shown.
	 */
	public void OnNextArcade()
	{
		// if back - nothing to do
		if( MenuArcade.ms_cSelectedRace == null )
		{
			return;
		}
		
	
		// get selected car
		CarInfo cCarInfo = GetSelectedCarInfo();
		
		// if its null - nothing to do
		if( cCarInfo == null )
		{
			return;
		}
		
		// Stores the choice in script variables so Show and OnBack can find the same car again.
		// The ID is quoted as a string and the list number is written as a number.
		GameObject.EvaluateExpression( "SelectCarSelectedID := '" + cCarInfo.GetID() + "'" );
		GameObject.EvaluateExpression( "SelectCarSelectedList := " + GetSelectedList() );

		// clear the garage
		RallyGame.ms_CurrentPlayer.m_Garage.Init();

		// Both paths add the car and make it active. Only a car whose status is not 2 and that has
		// no mounted parts also gets its default parts.
		boolean bAdded = false;		

		// if its shop car and does not contains installed parts - add directly		
		if( cCarInfo.GetStatus() != 2 &&
			cCarInfo.GetMountedPartsList().size() == 0 )
		{
			// add car to the garage
			RallyGame.ms_CurrentPlayer.m_Garage.AddCar(cCarInfo);
			RallyGame.ms_CurrentPlayer.m_Garage.SetActiveCar(cCarInfo);
			bAdded = true;
			
			// install default parts to car
			cCarInfo.InstallDefaultParts();			
		}
		
		// if not added - add it now		
		if( bAdded == false )
		{
			// add car to the garage
			RallyGame.ms_CurrentPlayer.m_Garage.AddCar(cCarInfo);		
			RallyGame.ms_CurrentPlayer.m_Garage.SetActiveCar(cCarInfo);
		}		

		// Must run after SetActiveCar, because it acts on whichever car is active.
		RallyGame.ms_CurrentPlayer.m_Garage.GiveAllTyresForActiveCar();		

        // prepare race info
        RaceInfo cRace = MenuArcade.ms_cSelectedRace;

		// clear existing players (should restore only one player)
		cRace.ClearDrivers();
		
		// add player
		DriverInfo cDrv = cRace.AddDriverHuman( cCarInfo );
		
		// set driver name to carear player name
		cDrv.m_sName = new String( RallyGame.ms_CurrentPlayer.GetName() );

		// next UI
		((RallyMainMenuModule)GetModule()).ShowUI(51);
	}

	/**
	 * Cars are repaired before super.UpdateList, so the refreshed list shows them repaired. A null
	 * m_cPlayerCars is skipped.
	 */
	void UpdateList( int nList )
	{
		// repair all career cars
		if( m_cPlayerCars != null )
		{
			for( int i = 0; i < m_cPlayerCars.size(); i++ )
			{
				CarInfo cCar = (CarInfo)m_cPlayerCars.elementAt(i);
				cCar.Repair();
			}
		}

		super.UpdateList( nList );
	}

	/**
	 * Left empty so the base class's cash update does nothing on this screen.
	 */
	void UpdatePlayerCash(){}

	void HideCarMesh()
	{
		if( RallyGame.s_cMenuModule.m_cMenuCar3D!=null )
		{
			RallyGame.s_cMenuModule.HideCar();
		}
	}
		
    // GUI CONTROLS
	UIButton m_cBtnNext = null;
	UIButton m_cBtnBack = null;


     // EVENT HANDLING
     
     public void OnInit()
     {
     	super.OnInit();
     	m_cBtnNext       = (UIButton) GetElem("ID_NEXT");
		m_cBtnBack       = (UIButton) GetElem("ID_BACK");     	
     }
     
     int TranslateIdToInt( String sId )
     {
		int nID = -1;

		if( sId.equals("ID_BACK")          )
			return 502;
		if( sId.equals("ID_NEXT")          )
			return ID_NEXT;
		if( sId.equals("ID_BUTTON")        )
			return 202;

  		// Ids other than the three above give -1, which matches no case. The base class is never
  		// consulted.
  		return nID;
     }

	
	
	/**
	 * The base class handles every command first. Double click (1) is only logged, and a press (0)
	 * handles ID_NEXT only.
	 */
	void OnUICommand( UIWindow cSender, int nCommand )
	{
		super.OnUICommand( cSender, nCommand );

		// double click
		if( nCommand == 1 )
		{
			GameObject.LogLine( "-i-- Double Click -----" + (String)cSender.m_sId );

		}

		// button pressed
		if (nCommand == 0)
		{
			int	nID = TranslateIdToInt(cSender.m_sId);
			switch (nID)
			{
			// The group is saved before leaving so it can be restored on the next visit.
			case ID_NEXT           :
				// save previous group
				m_sLastSelectedGroup = new String( m_sGroup );

				OnNext();
				break;
			}


		}
	}
	
	
	
	/**
	 * Empty overrides stop the base class's button refresh and active-car change from running
	 * here.
	 */
	void UpdateButtons()
	{
	
	
	}
	
	void SetActiveCar()
	{
		
	}
	
	/**
	 * Records the selection, hides the car, then returns to UI 40 with the forced race if the
	 * previous UI was 51 or 40. Otherwise it goes to the previous UI.
	 */
	void OnBack()
	{		
		m_sLastSelectedGroup = new String( m_sGroup );

		CarInfo cCarInfo = GetSelectedCarInfo();
		if( cCarInfo != null )
		{
			GameObject.EvaluateExpression( "SelectCarSelectedID := '" + cCarInfo.GetID() + "'" );
			GameObject.EvaluateExpression( "SelectCarSelectedList := " + GetSelectedList() );
		}


		// get last selected list		
		m_nLastSelectedList = GetSelectedList()-1;

		// Lists are numbered from 1 and stored from 0. List 1 (player) becomes 0 and list 2 (shop)
		// becomes 1. Any other value leaves m_nLastSelectedCar unchanged.
		if( m_nLastSelectedList == 0 )
		{
			m_nLastSelectedCar = m_cListPlayer.GetSelection();
		}else
		if( m_nLastSelectedList == 1 )
		{
			m_nLastSelectedCar = m_cListShop.GetSelection();
		}

		// hide car mesh
		HideCarMesh();


		// check
		if( RallyMainMenuModule.m_nPrevUI == 51 || RallyMainMenuModule.m_nPrevUI == 40 )
		{
			((RallyMainMenuModule)GetModule()).ShowUI(40, MenuArcade.ms_cForceRace );			
		}
		else
		{			
			((RallyMainMenuModule)GetModule()).ShowPrevUI();
		}
	}
	
	// OVERWRITTEN METHODS of MenuCarShop
		
	public void Show()
	{    
		// Career cars are loaded before super.Show so the base class sees the rebuilt garage.
		LoadCareerCars();

		ProcessVisScript( "data/logiccommon/MenuVis/MenuSelectCar.vis" );
		super.Show();

		MenuTuneShop cTune = (MenuTuneShop)RallyGame.s_cMenuModule.GetUI(21);
		cTune.DisableCallMethod( "CameraManager" );						
						
        m_cBtnNext.SetText( "&MenuNext&" );
        
		int nLastList = (int)GameObject.EvaluateExpressionGeneric("SelectCarSelectedList").GetValueFloat();
		String sLastID = GameObject.EvaluateExpressionGeneric("SelectCarSelectedID").GetValueString();

        ((UIControlObject)GetElem("ID_NEXT")).SetFocus( true );  	
	}

	
	/**
	 * Setting the cache to null makes the next LoadCareerCars read the garage file again.
	 */
	static void ClearCareerCars()
	{
		ms_vCareerCars = null;
	}

	/**
	 * The first call loads the cars from file. Later calls rebuild the garage from the cached
	 * vector and keep the active car. If the file yields null, the garage is cleared and the cache
	 * stays null, so the file is tried again next time.
	 */
	void LoadCareerCars()
	{
		// if prev - add it..
		if( ms_vCareerCars != null )
		{		
			// Captured before Init because Init clears the garage.
			CarInfo cActiveCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
	
			// clear it
			RallyGame.ms_CurrentPlayer.m_Garage.Init();

			// load persistent cars			
	        for( int i = 0; i < ms_vCareerCars.size(); i++ )
	        {
	        	// get car
	   			CarInfo cCar = (CarInfo)ms_vCareerCars.elementAt(i);
	     
	     		// add car
        		RallyGame.ms_CurrentPlayer.m_Garage.AddCar( cCar );	        		
	     	}

	     	// restore active car
	     	if( cActiveCar != null )
	     	{
	     		RallyGame.ms_CurrentPlayer.m_Garage.SetActiveCar(cActiveCar);
	     	}
		}
		else
		{
			// otherwise - load cars from the file
			ms_vCareerCars = RallyGame.ms_CurrentPlayer.LoadAdditionalGarageFile();

			// if we don't load additional file - just clear to use only active car
			if( ms_vCareerCars == null )
			{
				RallyGame.ms_CurrentPlayer.m_Garage.Init();
			}
		}
	}

	
	/**
	 * Disables buttons ID_CATEGORY_BTN_0 to n-1 in m_GroupsList order. With 3 groups that is _0,
	 * _1 and _2. A missing button stops the loop, and the buttons after it stay enabled.
	 */
	void DisableButtons()
	{
		for( int i = 0; i < m_GroupsList.size(); i++ )
		{
			String sId = (String)m_GroupsList.elementAt(i);

			// create button ID
			String sBtnID = "ID_CATEGORY_BTN_" + String.valueOf(i);
			
			// find this button
			UIRadioButton cButton = (UIRadioButton)GetElem(sBtnID);

			// test
			if( cButton == null )
			{
				GameObject.CrashLogErrorD( "can't find button " + sBtnID + " for category " + sId );		
				break;
			}
			
			

			// disable button for category
			cButton.SetDisabled(true);		
		}		
	}
	

	/**
	 * Keeps the status in step with mounted parts. A car not at status 2 that has parts becomes 2,
	 * and a car at status 2 with no parts becomes 1. This runs before super.UpdateAllData.
	 */
	void UpdateAllData()
	{
		
		// get car
		CarInfo cCarInfo = GetSelectedCarInfo();
		if( cCarInfo != null &&
			cCarInfo.GetStatus() != 2 &&
			cCarInfo.GetMountedPartsList().size() > 0 )
		{
			// mark that is is installed
			cCarInfo.SetStatus( 2 );
		}		

		if( cCarInfo != null &&
			cCarInfo.GetStatus() == 2 &&
			cCarInfo.GetMountedPartsList().size() == 0 )
		{
			// mark that is is NOT installed
			cCarInfo.SetStatus( 1 );
		}
		

		if( cCarInfo == null )
		{
			m_cBtnNext.SetDisabled( true );
		}else
		{		
			m_cBtnNext.SetDisabled( false );
		}
		
		// UpdateAllData
        super.UpdateAllData();
	}
	
	String GetVisScriptWithCar()
	{
		return "data/logiccommon/MenuVis/MenuSelectCarWithCar.vis";
	}
	
     
}
