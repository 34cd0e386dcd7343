/*
 * Runs the car selection screen for a network race, where the player may only pick cars whose IDs
 * are in the current race's available car list. Show hides the current track, preselects the
 * player's current net car, enables every category button and then disables those with no
 * available car. OnNext writes the chosen car into the net game state and the local player's info,
 * then always falls through to OnBack. OnBack undoes what Show changed: it stops the music it
 * started, clears the 3D car mesh and turns track rendering back on.
 */
import java.util.Vector;

public class MenuNetSelectCar extends MenuSelectCar
{
	public void Show()
	{
		DisableCallMethod("ForceOnNext");
	
		super.Show();
		
		m_cBtnNext.SetText("&MenuOK&");

        // The Back button is hidden, but OnNext still ends in OnBack, so confirming is how the
        // menu is left.
        m_cBtnBack.SetDisabled(true);
        m_cBtnBack.SetVisible(false);
        // Runs before the category buttons are reset, and DisableEmptyCategories below then moves
        // the category list selection to the first non-empty group.
        SelectCurrentCar();
        HideCurrentTrackModule();
        ProcessVisScript("data/logiccommon/MenuVis/MenuNetSelectCar.vis");
        
        // Every button is enabled first so that a category disabled on an earlier visit is
        // re-checked against the current race's list.
        EnableAllGroupButtons();
        DisableEmptyCategories();
        
        // OnBack calls TryStopMusic only when this call returned true.
        bMusicWasStopped = TryPlayMusic();
    }

	boolean bMusicWasStopped = false;
	
	/**
	 * Empty here, so no career cars are loaded into this menu.
	 */
	void LoadCareerCars()
	{
	}

   /**
    * Linear, case-sensitive match of the car ID against the race's list. An empty list gives
    * false.
    */
   boolean IsCarAval(String sID, String[] aAvailableCars)
	{
	   boolean bAval = false;
	   for (int i = 0; i < aAvailableCars.length; i++)
	   {
	      if(aAvailableCars[i].equals(sID))
	      {
	         bAval = true;
	         break;
	      }
	   }
	   return bAval;
	}
	
	void DisableEmptyCategories()
    {
		// Stays -1 until the first group with an available car is found.
		int nSel = -1;
    	int nTotal = 0;
        for(int k = 0; k < MenuCarShop.m_GroupsList.size(); ++k)
        {
        	// Get Cars list by given group
            String sGroup = (String)MenuCarShop.m_GroupsList.get(k);
            Vector cCars = m_cCarDealer.GetCarsList(sGroup);
            RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();
            
        	// Starts at the group size and loses one per unavailable car, e.g. 5 cars with 3 not
        	// in the race list leaves 2, so the group stays enabled.
        	nTotal = cCars.size();

            // scan for available cars
            for(int i=0; i < cCars.size(); ++i)
            {
                CarInfo cCar = (CarInfo)cCars.get(i);
                if(!IsCarAval(cCar.m_sID, cRaceInfo.m_aAvailableCars))
                   nTotal--;
            }

            if(nTotal == 0 )
            {
            	DisableGroupButton(sGroup);
                // Item k of the category list is taken to belong to group k of m_GroupsList.
                UIButton cButton = m_cCategoriesList.GetItem(k);
            	cButton.SetDisabled(true);
            	cButton.SetCheck(false);
            }
            else
            {            	
            	EnableGroupButton(sGroup);
                UIButton cButton = m_cCategoriesList.GetItem(k);
            	cButton.SetDisabled(false);
            	if (nSel == -1)
            		nSel = k;
            }
        }
        m_cCategoriesList.SetSelection(nSel);
        m_cCategoriesList.GetItem(nSel).SetCheck(true);
    }
    
    void EnableAllGroupButtons()
    {
        for(int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i)
        {
           // Button IDs run ID_CATEGORY_BTN_0 up to the group count minus one. IDs with no element
           // are skipped.
           String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(String.valueOf(i)).toString();
           UIRadioButton cButton = ((UIRadioButton)this.GetElem(sBtnID));
           if(cButton != null)
           {
              cButton.SetDisabled(false);
           }
        }
    }

    void DisableGroupButton(String sGroup)
    {
        for(int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i)
        {
           String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(String.valueOf(i)).toString();
           UIRadioButton cButton = ((UIRadioButton)this.GetElem(sBtnID));
           if(cButton != null)
           {
              String sData = (String)cButton.GetData();
              // The group is matched against the button's data, ignoring case, and every matching
              // button is changed.
              boolean bOk = sData.equalsIgnoreCase(sGroup);
              if(bOk)
              {
                 cButton.SetDisabled(true);
              }
           }
        }
    }
    
    void EnableGroupButton(String sGroup)
    {
        for(int i = 0; i < MenuCarShop.m_GroupsList.size(); ++i)
        {
           String sBtnID = new StringBuffer("ID_CATEGORY_BTN_").append(String.valueOf(i)).toString();
           UIRadioButton cButton = ((UIRadioButton)this.GetElem(sBtnID));
           if(cButton != null)
           {
              String sData = (String)cButton.GetData();
              boolean bOk = sData.equalsIgnoreCase(sGroup);
              if(bOk)
              {
                 cButton.SetDisabled(false);
              }
           }
        }
    }

	void SelectCurrentCar()
	{
		CarInfo cCurrentCar = CarInfo.GetCurrentCarInfoInNetGame();
		
		if (cCurrentCar != null)
        {
            String sGroup = cCurrentCar.GetCarGroup();
            m_cCarDealer.GetCarsList(sGroup);
            
            RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();
            			
	        // If the current car is not allowed in this race, nothing is preselected.
	        if(!IsCarAval(cCurrentCar.m_sID, cRaceInfo.m_aAvailableCars))
	           return;
            	    
			// The car is looked up again by ID, and the found record's group and ID drive the
			// selection.
			CarInfo cPatternCarInfo = RallyGame.GetGameLogic().FindCar(cCurrentCar.m_sID);
            
            // Set current category
            OnCategory(cPatternCarInfo.m_sCarGroup);
            SelectGroup();
            
            // After SelectGroup, m_cShopCars holds the cars of that group, so the car's index
            // there is its position in the list.
            for(int i=0; i < m_cShopCars.size(); ++i)
			{
				CarInfo cCarInfo = (CarInfo)m_cShopCars.elementAt(i);
				
				if(cPatternCarInfo.m_sID.equals(cCarInfo.m_sID))
				{
					SetSelection(2, i, false); 
                    return;
				}
			}
        }
        else
        {
            GameObject.CrashLogError("Can't find car info to setup car\n");            
        }
	}

	void RemoveUnavailableCars()
	{
	   // The group's list is fetched again, then entries whose ID is missing from the race's list
	   // are removed.
	   m_cShopCars = m_cCarDealer.GetCarsList(m_sGroup);
	   RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();

	   for(int i = 0; i < m_cShopCars.size(); ++i)
	   {
	      CarInfo cCarInfo = (CarInfo)m_cShopCars.elementAt(i);
	      int j = 0;
	      for(j = 0; j < cRaceInfo.m_aAvailableCars.length; ++j)
	      {
	         if(cRaceInfo.m_aAvailableCars[j].equals(cCarInfo.m_sID)) break;
	      }

	      // j only reaches the length when no ID matched.
	      if(j >= cRaceInfo.m_aAvailableCars.length)
	      {
	         m_cShopCars.removeElementAt(i);
	         // Removal shifts later cars down, so the index steps back to check the car that moved
	         // into slot i. With cars A, B, C where A is not allowed, A is removed and B is then
	         // checked at index 0.
	         --i;
	      }
	   }
	}

	boolean IsSelectedMyCurrentCar()
	{    
        // Always false, so OnNext always applies the selected car.
        return false;
	}

	void OnNext()
	{
	   if(!IsSelectedMyCurrentCar())
	   {
	      CarInfo cPatternCarInfo = GetSelectedCarInfo();
	      
          // The returned CarInfo, not the menu's pattern car, is what gets published to
          // NetCurrentCar and to the player info.
          CarInfo cCarInfo = CarInfo.SetCurrentCarInfoInNetGame(cPatternCarInfo);
	      
	      NetCurrentCar.Set(cCarInfo);
	     
	      if(RallyGame.s_cCurrentRace instanceof RaceNet)
	      {
	         RaceNet cRaceNet = (RaceNet)RallyGame.s_cCurrentRace;
	         NetPlayerInfo cNetPlayerInfo = cRaceNet.GetPlayerInfoList().GetMyPlayerInfo();        
	         // Without local player info, the car ID is not recorded there.
	         if(cNetPlayerInfo != null)
	            cNetPlayerInfo.SetCarId(cCarInfo.m_sID);
	      }
	   }

	   OnBack();
	}	

    public void OnBack()
    {
    	if(bMusicWasStopped)
    		TryStopMusic();

    	if(RallyGame.s_cMenuModule.m_cMenuCar3D != null)
    		RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh(null, null, null);
    	
        DisableCallMethod("UpdateAllData");
        // Undoes the render flag cleared in Show.
        ShowCurrentTrackModule(); 
        super.OnBack();
    }
        
    void OnUICommand(UIWindow cSender, int nCommand)
    {
        super.OnUICommand(cSender, nCommand);    	
    }

    void HideCurrentTrackModule()
    {
    	RallyGame.GetCurrentTrackModule().SetRenderFlag(false);
    }
    
    void ShowCurrentTrackModule()
    {
    	RallyGame.GetCurrentTrackModule().SetRenderFlag(true);
    }

    void UpdateAllData()
    {
       CarInfo cCar = GetSelectedCarInfo();
       if(cCar != null)
       {
          java.util.ArrayList cParts = cCar.GetMountedPartsList();
          // A selected car with no mounted parts gets its default parts before the base class
          // refreshes the data.
          if (cParts.size() == 0)
          {
             cCar.InstallDefaultParts();
          }
       }
       super.UpdateAllData();
    }

}
