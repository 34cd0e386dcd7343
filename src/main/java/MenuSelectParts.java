import java.util.ArrayList;

/**
 * Parts screen shown after car selection. Next mounts the parts and either starts the race or
 * returns to UI 39 while more cars remain to be added.
 */
public class MenuSelectParts extends MenuTuneShop 
{
	
	// CONSTRUCTORS
	
	public MenuSelectParts()
	{
		super();
	}

	// UI IDS
	static final int ID_NEXT					= 605;		
	/**
	 * Both ids come only from TranslateIdToInt below.
	 */
	static final int ID_DEFAULT					= 606;		
	
	
	public void OnInit()
	{
		super.OnInit();
	}


	public void Show()
	{    
		super.Show();
        
		ProcessVisScript( "data/logiccommon/MenuVis/MenuSelectParts.vis" );

        ((UIControlObject)GetElem("ID_NEXT")).SetFocus( true );  	

        // The same demo hiding block is repeated in UpdateButtons, so it is applied again after
        // every button refresh.
        if (RallyGame.m_bDemoVW)
        {
        	m_cListPlayer.SetVisible(false);
        	m_cListShop.SetVisible(false);
        	
        	// hide default button
        	( (UIButton)GetElem("ID_DEFAULT") ).SetDisabled(true);

        	// hide mount button
        	( (UIButton)GetElem("ID_MOUNT") ).SetDisabled(true);
        	
        	m_cCategoriesList.SetVisible(false);        	
        	
            GetElem("ID_MANUFACTURER_LOGO").SetVisible(false);
            m_cBuyFrame.SetVisible(false);
            m_cSellFrame.SetVisible(false);
            ((UIStatic)GetElem("ID_INFO_TITLE")).SetVisible(false);
            GetElem("ID_FRAME_INFO").SetVisible(false);

        	
        }
	}

	// EVENT HANDLING	
	
	void OnUICommand( UIWindow cSender, int nCommand )
	{
		// The id is translated once and used for both press (0) and double click (1).
		super.OnUICommand( cSender, nCommand );

		int	nID = TranslateIdToInt(cSender.m_sId);

		//////////////////////////////////////////////////////////
		// button pressed
		//////////////////////////////////////////////////////////
		if( nCommand == 0)
		{			
			switch( nID )
			{
				case ID_NEXT           :
					// The preview part is unmounted before StartArcade runs, so it is not left on
					// the car.
					TryStopMusic();
					UnmountPart();
					CallOnFrameEnd("StartArcade");
					break;
				
				case ID_DEFAULT        :
					CallOnFrameEnd("OnDefault");
					break;

				// 502 is what TranslateIdToInt returns for "ID_BACK".
				case 502               :
					OnKeyEscape();
					break;
			}
		}//end 'if ui command'

		//////////////////////////////////////////////////////////
		// Double click command 
		//////////////////////////////////////////////////////////
		if( nCommand == 1  )
		{
			OnUIDblclick( nID, cSender );			
		}//end 'if double click messgae'		
		
	}//end 'OnUICommand()'


	/**
	 * For id 202, a sender inside the shop list shows the buy frame. Any other sender shows the
	 * sell frame.
	 */
	void OnUIDblclick( int nID, UIWindow cSender )
	{
		switch (nID)
		{
		//////////////////////////////////////////////////////////
		// lists
		//////////////////////////////////////////////////////////
		case 202 :
			// setup buy/sell frames
			if (cSender.IsChildOf(m_cListShop))
			{				
				m_cSellFrame.Hide();
				m_cBuyFrame.Show();
			}
			else
			{
				m_cSellFrame.Show();
				m_cBuyFrame.Hide();
			}

			// do button double click logic
			OnListButtonDblClick();
			
			break;
		}
		
	}


	/**
	 * Mounting goes through the mount button's state, so a double click follows the same rules as
	 * UpdateButtons.
	 */
	void OnListButtonDblClick()
	{
		// no actions for demo
		if (RallyGame.m_bDemoVW)
		{
			return;
		}
		
		// if mount ability - mount it
         if (m_cMountButton.m_bDisabled == false) 
         {
         	 OnMountButton();
         }
	}


    /**
     * Dialog id 14 must match the case in OnYesFromDlg, which calls DefaultParts. The dialog
     * defaults to "ID_NO".
     */
    void OnDefault()
	{
		YesNoDialog(14, "&MenuSelectPartsOnDefaultTitle&", Text.Get( "&MenuSelectPartsOnDefaultQuestion&" ), null, null, null, true, "ID_NO" );
	}	

    /**
     * Strips the active car back to default parts and default tyres, rebuilds the menu car,
     * refreshes the lists and marks the profile for saving.
     */
    void DefaultParts()
    {
    	CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();
    	ArrayList cList = cCar.GetMountedPartsList();
    	 
        // remove mounted parts
        for( int i = 0; i  < cList.size(); i++ )
        {
        	ICarPart cPart = (ICarPart)cList.get(i);
            cPart.Uninstall( false );
            cPart.delete();
            cCar.m_aPartsSlots.clear();
        }
        
        // install default parts
        cCar.InstallDefaultParts();
        
        // install tyres
		ICarPart part = GetCurrPlayer().m_Garage.FindPart( cCar.m_sDefaultTyresID, cCar.m_nUniqueCarCode );

		//if we don't find default tyres
		if( part == null )
		{
			//...create then
			part = RallyGame.GetGameLogic().FindPart(cCar.m_sDefaultTyresID);
			try
			{
				part = (ICarPart) part.clone();
			}
			catch( CloneNotSupportedException e)
			{
				GameObject.CrashLogError("Unsuccessfull ICarPart cloning operation\n");
				e.printStackTrace();
			}
		}

		// install part to vehicle
		cCar.InstallPart(part);
		
	    
		// The mesh is loaded before parts are installed on it, and only when both menu car objects
		// exist.
		if( RallyGame.s_cMenuModule.m_cMenuCar3D!=null && RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar!=null )
		{	        
			CarInMenu car = RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar;

			car.LoadCarMesh();
			
	        // intialize car mesh
	        car.InstallParts();
		}

		UpdateLists();
		UpdateButtons();
        
        // set dirty flag (always)
		m_bDirtyFlag = true;
		
		

    }

	/**
	 * Each call uses up one car from MenuArcade.ms_nCarsToAdd. With 2 cars, the first call leaves
	 * 1 and returns to UI 39, and the second reaches 0 and starts the race.
	 */
	void StartArcade()
	{
		RaceInfo cRace = MenuArcade.ms_cSelectedRace;

		MenuArcade.ms_nCarsToAdd--;
		
		// if all cars added (or parts are installed)...
		if( MenuArcade.ms_nCarsToAdd == 0 ) 
		{   		
	        // apply settings        		
			RallyGame.SetupVideoSettings( cRace );		
	    	
	        // Test
			GameObject.CrashLogTest("STARTING ARCADE");
			
			// switch to the loading UI
	        ((RallyMainMenuModule)GetModule()).ShowUI( 41 );

			// set current race
			GameLogic.SetCurRaceInfo( cRace );

			// set loading screen
			( ( RallyUILoading )( ( RallyMainMenuModule )GetModule() ).GetCurrentUI() ).OnLoadingProgress( 0.0f );

			
			// draw new menu
			ForceRender();				

	        // The loading UI is shown, given progress 0 and drawn before saving, mesh removal and
	        // the cache flush. The cast above needs ShowUI(41) to have made RallyUILoading
	        // current.
	        if( m_bDirtyFlag == true )
			{	            
	            // save game
	            RallyGame.SavePlayerProfile();
	        }
        	
        	
        	// remove car mesh from menu
        	RemoveCarMesh();

            // Runs after the menu car mesh is released and before the race executes.
            Precache.Flush();            		

			RallyGame.ExecuteRaceSingle( cRace, -1 );

		}
		else
		{
	        if( m_bDirtyFlag == true )
			{	            
	            // save game
	            RallyGame.SavePlayerProfile();
	        }			
        
		    ((RallyMainMenuModule)GetModule()).ShowUI(39);					         
		}		

	}

	void HideCarMesh()
	{
		if( RallyGame.s_cMenuModule.m_cMenuCar3D!=null )
		{
			RallyGame.s_cMenuModule.HideCar();
		}		
	}
	
	void RemoveCarMesh()
	{
		if( RallyGame.s_cMenuModule.m_cMenuCar3D!=null )
		{
    		RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(null,null,this);
		}
	}
	
	void OnKeyEscape()
	{
	    OnBack();
	}
	
    
    /**
     * State is remembered only once the screen is inited and has a garage. Afterwards the preview
     * part is unmounted and the 3D target is cleared before going to UI 39.
     */
    public void OnBack()
    {

        // remeber previous car info
        if( m_bInited == true )
        {
            if( m_cGarage != null )
            {
                m_cPrevCarInfo = m_cGarage.GetActiveCar();
                m_nPrevListActive = GetSelectedList();
                m_nPrevPlayerSel = m_cListPlayer.GetSelection(); 
                m_nPrevShopSel = m_cListShop.GetSelection(); 
                m_sPrevCategory = MenuTuneShop.m_sCategory;
            }//end 'if garage is initialized'            
        }//end 'if inited'
        
        // remove mounting part if needed        
        UnmountPart();

		if( RallyGame.s_cMenuModule.m_cMenuCar3D!=null )
		{
	        RallyGame.s_cMenuModule.m_cMenuCar3D.SetNewTargetPart(null);
		}
        
        // switch UI
        ((RallyMainMenuModule)GetModule()).ShowUI(39);
    }	
	
	// INTERNAL FUNCTIONS
	
	
	int TranslateIdToInt( String sId )
	{
	  // Ids not matched here go to the base class, unlike MenuSelectCar, which returns -1.
	  if( sId.equals("ID_BACK") )
	    return 502;
	  if( sId.equals("ID_NEXT") )
	    return ID_NEXT;
	  if( sId.equals("ID_DEFAULT") )
	    return ID_DEFAULT;
	    
	  return super.TranslateIdToInt( sId );
	}
     
     
	void UpdatePlayerCash()
	{
		// no actions
	}
     

	void UpdateButtons()
	{	
		switch(GetSelectedList())
		{
			// In the player list (1), only tyres can be mounted. The buy/sell button stays hidden
			// in every list.
			case 1:
				m_cMountButton.Show();

				if( GetSelectedCarPart() instanceof Tyres )
				{				
					m_cMountButton.SetDisabled( false );
				}
				else
				{
					m_cMountButton.SetDisabled( true );
				}				
				
				m_cBuySellButton.Hide();
				break;

			// In the shop list (2), mounting is allowed only for parts the active car does not
			// already have.
			case 2:
				m_cMountButton.Show();
				m_cMountButton.SetDisabled(true);
				m_cBuySellButton.Hide();

				// other parts
				if (CanMountPart(GetSelectedCarPart()))
				{
					m_cMountButton.SetDisabled(false);
				}
				else
				{
					m_cMountButton.SetDisabled(true);
				}
				break;

			default:
				m_cMountButton.Show();
				m_cMountButton.SetDisabled(true);
				m_cBuySellButton.Hide();
		}
		
        if (RallyGame.m_bDemoVW)
        {
        	m_cListPlayer.SetVisible(false);
        	m_cListShop.SetVisible(false);
        	
        	// hide default button
        	( (UIButton)GetElem("ID_DEFAULT") ).SetDisabled(true);

        	// hide mount button
        	( (UIButton)GetElem("ID_MOUNT") ).SetDisabled(true);
        	
        	m_cCategoriesList.SetVisible(false);        	
        	
            GetElem("ID_MANUFACTURER_LOGO").SetVisible(false);
            m_cBuyFrame.SetVisible(false);
            m_cSellFrame.SetVisible(false);
            ((UIStatic)GetElem("ID_INFO_TITLE")).SetVisible(false);
            GetElem("ID_FRAME_INFO").SetVisible(false);

        	
        }		
	}
	
	/**
	 * Assumes m_cGarage has an active car. Returns true only for a non-null part whose ID is not
	 * mounted on it.
	 */
	boolean CanMountPart(ICarPart cPart)
	{
		// check autentic value
		if( cPart ==null )
		{
			return(false);
		}
		
		// if car not contains part - allow install
		if( m_cGarage.GetActiveCar().IsPartMounted(cPart.GetID()) == false )
		{
			return( true );
		}
		
		return( false );	
	}
	
	/**
	 * Buys a copy of the part for the active car and installs it, then installs the contents of a
	 * kit. A displaced part that is not tyres leaves the garage, and any displaced part is
	 * uninstalled and deleted. List selections are captured before UpdateLists and applied again
	 * after it.
	 */
	void MountPart(ICarPart cPart)
	{
		
		//Demo Version
        //no parts mount allowed
        if (RallyGame.m_bDemoVW)
        {
        	return;
        }

		boolean bTyres = false;		
		
		GameObject.LogR("INSTALLING PART "+cPart.GetID()+" AT SLOT "+cPart.GetInstallSlot());

		// Buy part which had installed
		CarInfo cCar = GetCurrPlayer().m_Garage.GetActiveCar();		
		ICarPart cNewPart = GetCurrPlayer().BuyPart(cPart,cCar);
		

		if( cCar != null )
		{
			// install part to vehicle
			ICarPart cInstalledPart = cCar.InstallPart(cNewPart);
			
			// if it's the kit - install other parts too
			if( cNewPart instanceof Kit )
				MountKit((Kit)cNewPart);
					
			// if it's the kit for suspension - install other parts too
			if( cNewPart instanceof KSusp )
				MountKSusp((KSusp)cNewPart);					

			// if something was removed from garage
			if( cInstalledPart != null )
			{
				
				// if it's not tyres - remove part from garage					
				if( cInstalledPart instanceof Tyres == false )
				{
					GetCurrPlayer().m_Garage.RemovePart(cInstalledPart);
				}
				else
				{
					bTyres = true;										
				}					
				
				// remove full removed part
				cInstalledPart.Uninstall( false );
				cInstalledPart.delete();
				
			}//end 'if part was installed'
			
			
			if( GetCarInMenu() != null )
			{
				GetCarInMenu().InstallPart(cNewPart);
			}
			
			m_bDirtyFlag = true;								
		} //end 'if active car exist'		
	
		int nActiveList = GetSelectedList();
		int nSelectionPlayer = m_cListPlayer.GetSelection();
		int nSelectionShop = m_cListShop.GetSelection();

        // fill list with new parts
		UpdateLists();

		// select mounted part
		if( nActiveList == 1 )
		{
			SetSelection(2,nSelectionShop);
			SetSelection(1,nSelectionPlayer);
		}
		else
		// if it was select is shop - select it in install
		if( nActiveList == 2 )
		{
			// search in player part, which should be selected
			for( int i = 0; i < m_cListPlayer.GetItemCount(); i++ )
			{
				// The first player item with the mounted part's ID is selected. If none matches,
				// the old player index is kept.
				if( ((ICarPart)m_cListPlayer.GetItem(i).GetData()).GetID().equals(cPart.GetID()) )
				{
					nSelectionPlayer = i;
					break;
				}
			}
			
			SetSelection(1,nSelectionPlayer);
			SetSelection(2,nSelectionShop);			
		}
        
        // update button that not used (removed new purchased part from the list)
        UpdateButtons();

	}
	
	/**
	 * For each included part ID, the currently selected part decides the action. A spoiler, tyres
	 * or an ID containing "expirat" (any case) only gets its mesh put back. Anything else is
	 * replaced through MountPart. Keep this in step with MountKSusp, which has the same body.
	 */
	void MountKit( Kit cKit )
	{
	
		if( cKit.m_aIncludePart == null )
		{
			return;
		}
		
		for(int q=0; q<cKit.m_aIncludePart.size(); q++)
		{
			ICarPart cPart 		= GetSelectedCarPart();		
			ICarPart cNewPart = m_cTuneShop.FindPart((String)cKit.m_aIncludePart.get(q));
			
			// try to remove part (except tyres)
			if( cPart instanceof Spoiler ||	cPart instanceof Tyres || cPart.GetID().toLowerCase().indexOf( "expirat" ) >= 0 )
			{
				// restore mesh
				if( m_cGarage.GetActiveCar().GetPartMounted(cPart.GetID()) != null )
				{
					// if its not null - install original part back
					if( GetCarInMenu() != null )
					{
						GetCarInMenu().InstallPart(cPart);
					}					
				}
				
			}else
			{
				if( IsBetterPartMounted(cNewPart)==false )
				{
					// remove mounted part first
					UnmountPart();
					MountPart(cNewPart);
				}				
			}
			
			
			// select part at shop list
			for( int i = 0; i < m_cListShop.GetItemCount(); i++ )
			{
				if( m_cListShop.GetItem(i).GetData() == cPart )
				{
					SetSelection( 2, i );
					break;
				}
			}
		
			// select part at player list
			for( int i = 0; i < m_cListPlayer.GetItemCount(); i++ )
			{
				if( m_cListPlayer.GetItem(i).GetData() == cNewPart )
				{
					SetSelection( 1, i );
					break;
				}
			}
		}  
		
        // update button that not used (removed new purchased part from the list)
        UpdateButtons();

	}
	
	void MountKSusp( KSusp cKit )
	{
	
		if( cKit.m_aIncludePart == null )
		{
			return;
		}
		
		for(int q=0; q<cKit.m_aIncludePart.size(); q++)
		{
			ICarPart cPart 		= GetSelectedCarPart();		
			ICarPart cNewPart = m_cTuneShop.FindPart((String)cKit.m_aIncludePart.get(q));
			
			// try to remove part (except tyres)
			if( cPart instanceof Spoiler ||	cPart instanceof Tyres || cPart.GetID().toLowerCase().indexOf( "expirat" ) >= 0 )
			{
				// restore mesh
				if( m_cGarage.GetActiveCar().GetPartMounted(cPart.GetID()) != null )
				{
					// if its not null - install original part back
					if( GetCarInMenu() != null )
					{
						GetCarInMenu().InstallPart(cPart);
					}					
				}
				
			}else
			{
				if( IsBetterPartMounted(cNewPart)==false )
				{
					// remove mounted part first
					UnmountPart();
					MountPart(cNewPart);
				}				
			}
			
			
			// select part at shop list
			for( int i = 0; i < m_cListShop.GetItemCount(); i++ )
			{
				if( m_cListShop.GetItem(i).GetData() == cPart )
				{
					SetSelection( 2, i );
					break;
				}
			}
		
			// select part at player list
			for( int i = 0; i < m_cListPlayer.GetItemCount(); i++ )
			{
				if( m_cListPlayer.GetItem(i).GetData() == cNewPart )
				{
					SetSelection( 1, i );
					break;
				}
			}
		}  
		
        // update button that not used (removed new purchased part from the list)
        UpdateButtons();

	}	
	
	
	/**
	 * Always false, so included kit parts always replace what is mounted.
	 */
	boolean IsBetterPartMounted( ICarPart cPart )
	{
        return(false);
	}

    /**
     * The base class reacts first. Id 14 is the dialog opened by OnDefault.
     */
    void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);

        // react to events from dialogs
        switch( nID )
        {
            case 14:    // default
            {
                DefaultParts();
                break;
            }//end of 'default' case
        }//end of 'switch' of reaction from dialogs of options
        
    }//end 'OnYesFromDlg'
     
	
}
