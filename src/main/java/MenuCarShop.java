/*
 * A car-shop screen that shows two horizontal lists: the player's garage cars and the dealer's
 * cars for one category group. Show pulls the garage and dealer, rebuilds both lists and restores
 * the group and selection remembered from the last visit. Category buttons go through OnCategory
 * to refill the shop list. The visible frame (buy or sell) records which list is active, and
 * GetSelectedList, UpdateButtons and the buy/sell handlers all read it. Buying and selling open
 * yes/no dialogs 8 and 9, and OnYesFromDlg answers them by changing the garage and saving the
 * profile.
 */
import java.util.Vector;

public class MenuCarShop extends RallyUserInterface 
{
	/**
	 * FillCategories and SelectGroup append the group index to this prefix, so the fourth group's
	 * radio button is "ID_CATEGORY_BTN_3". OnUICommand ignores commands from any id that starts
	 * with it.
	 */
	final static String _CATEGORY_BTN = "ID_CATEGORY_BTN_";

	/**
	 * Ids for the lists, used by UpdateList, SetSelection, SetSelectedList and GetSelectedList.
	 * _NONE means neither frame is visible.
	 */
	final static int _NONE            = 0;
	final static int _LIST_PLAYER     = 1;
	final static int _LIST_SHOP       = 2;
    /**
     * Holds the category list-box buttons in group order. FillCategories clears and refills it.
     */
    Vector m_vGroupButtons = new Vector();
    
	Garage m_cGarage = null;
	CarDealer m_cCarDealer = null;		

	/**
	 * Starts as the dealer's full list in Show. UpdateList and OnCategory replace it with the
	 * current group's list whenever m_sGroup is set.
	 */
	Vector m_cShopCars   	   = null;
	Vector m_cPlayerCars	   = null;
	UIHorizontalListBox m_cListShop   = null;
	UIHorizontalListBox m_cListPlayer = null;
	
    UIListBoxModern m_cCategoriesList = null;
	
	UIButton m_cBuySellButton = null;	
	UIWindow  m_cSellFrame = null;
	UIWindow  m_cBuyFrame  = null;

	/**
	 * The current category. An entry may hold several group codes separated by a comma, such as
	 * "O3,R1".
	 */
	public String m_sGroup = null;
	/**
	 * Restored by Show and saved when the screen is left through the exit command.
	 */
	public String m_sLastSelectedGroup = null;
    public int    m_nLastSelectedCar   = -1;
    // 0 = player list, 1 = shop list (one less than the list ids used by SetSelection)
    public int    m_nLastSelectedList  = -1;
	public String m_sGroupToDisplay    = null;

	/**
	 * Command ids produced by TranslateIdToInt and switched on in OnUICommand.
	 */
	static final int ID_BUY_SELL      = 501;
	static final int ID_EXIT          = 502;
	static final int ID_LIST_PLAYER_BTN     = 504;
	static final int ID_LIST_SHOP_BTN       = 505;
	static final int CATEGORY_LIST    = 506;


	public int m_iPower = 0;

	/**
	 * While true, Show clears m_sGroup so that FillCategories runs again on every show.
	 */
	boolean m_bForceReloadOnShow = true;

    /**
     * FillGroupsList runs last, so the static group list exists before Show calls FillCategories
     * and SelectGroup. The category list box is set to send commands and is linked back to this
     * menu.
     */
    public void OnInit()
    {
    	
        // The damage texture is static, so it is looked up only once, while it is still null, and
        // all instances share it.
        if ( s_cDamageTexture == null )
            s_cDamageTexture = Module.ms_TextureManager.FindTexture( "DamageSign" );    	

        super.OnInit();
        
    	m_cBuySellButton = (UIButton)GetElem("ID_BUY_SELL");

    	m_cSellFrame = (UIWindow)GetElem("ID_FRAME_LIST_A");
    	m_cBuyFrame  = (UIWindow)GetElem("ID_FRAME_LIST_B");    
        
    	m_cListShop   = (UIHorizontalListBox)GetElem("ID_LISTBOX_B");
    	m_cListPlayer = (UIHorizontalListBox)GetElem("ID_LISTBOX_A");
    			
    	m_cCategoriesList = (UIListBoxModern)GetElem("ID_LISTBOX");
    	m_cCategoriesList.m_bListSendsCommands = true;
    	m_cCategoriesList.m_cMenuCar = this;
    	
    	m_cListShop.SetRallyMenu(this);
    	m_cListPlayer.SetRallyMenu(this);

        FillGroupsList();
    }	
    
	MenuCarShop()
	{
		m_sFile = "data\\menu\\scr\\CarShop.scr";		
		m_bCanShowCar = true;
	}

	void RemoveUnavailableCars()
	{
	}
	/**
	 * Clears the chosen list and rebuilds it from its vector, adding one button per car. Each item
	 * stores its CarInfo as data, which GetSelectedCarInfo later reads back. Any other list id
	 * does nothing.
	 */
	void UpdateList(final int nList)
	{
		
		switch( nList )
		{
			case _LIST_PLAYER:
				
				
				if( m_cListPlayer != null )	
				{
					m_cListPlayer.Clear();

								
					for(int i = 0; i < m_cPlayerCars.size(); i++)
					{
						final CarInfo cCarInfo = (CarInfo)m_cPlayerCars.elementAt(i);				
						final int n = m_cListPlayer.AddItem( "", (Object) cCarInfo );
                        final UIButtonWithBackground btn =(UIButtonWithBackground)m_cListPlayer.GetItem(n);
						
                        final UITexture cIcon =  cCarInfo.GetIcon();

				        // A car with no icon is logged and drawn with a default texture, so the
				        // button still has an image.
				        if( cIcon == null )
				        {
				            GameObject.CrashLogErrorD( new StringBuffer( "undefined icon for " ).append( cCarInfo.GetID() ).toString() );
				            final UITexture texDefault = new UITexture( "GTI_black.png", 2.0F, 2.0F, 0.0f, 0.0f, 1.0f, 1.0f );
				            btn.SetNormalTexture( texDefault );				            
                        }
				        else
                            btn.SetNormalTexture( cIcon );
				        
				        // A positive approximate damage shows the shared damage logo with that
				        // amount. Otherwise the logo is cleared.
				        final float fDamage =  cCarInfo.GetApproximateCarDamage();
				        if (  fDamage  > 0.0F )
                        {
                            btn.SetLogoTex( s_cDamageTexture );
                            btn.SetLogoDamage( fDamage );
                        }
				        else
				            btn.SetLogoTex( null );

					}
				}								
				break;
				
			case _LIST_SHOP:				


				if( m_cListShop != null )
				{
					m_cListShop.Clear();
					
					// When no group is set, the vector already in m_cShopCars is used as it is. In
					// Show that vector is the dealer's full list.
					if( m_sGroup != null )			
						m_cShopCars = m_cCarDealer.GetCarsList( m_sGroup );
					
					RemoveUnavailableCars();

					for(int i = 0; i < m_cShopCars.size(); i++)
					{
						final CarInfo cCarInfo = (CarInfo)m_cShopCars.elementAt(i);										

						final int n = m_cListShop.AddItem( "", (Object) cCarInfo );
						final UIMenuButton btn = (UIMenuButton)m_cListShop.GetItem(n);
						final UITexture cIcon =  cCarInfo.GetIcon();
						
						if( cIcon == null )
						{
						    GameObject.CrashLogErrorD( new StringBuffer( "undefined icon for " ).append( cCarInfo.m_sID ).toString() );
						    final UITexture texDefault = new UITexture( "GTI_Black.png", 2.0F, 2.0F, 0.0f, 0.0f, 1.0f, 1.0f );
						    ((UIButtonWithBackground)btn).SetNormalTexture( texDefault );
						}
						else
						    ((UIButtonWithBackground)btn).SetNormalTexture( cIcon );

                        // Cars whose status is 3 are drawn at one third opacity.
                        final int nAval =  cCarInfo.GetStatus();
					    if( nAval == 3 )
						    btn.SetTextureAlpha( ( float ) 0.33 );
						
					}
				}
				break;
					
			
			default:
				
		}
		
	}

	Vector GetPlayersCars()
	{
	    
	    return m_cGarage.GetCarsList();
	}
	/**
	 * The garage, dealer and both car vectors are fetched again on each show, so later calls read
	 * the current player's data.
	 */
	public void Show()
	{
		
		m_cGarage      = RallyGame.ms_CurrentPlayer.m_Garage;
		m_cCarDealer   = RallyGame.ms_CarDealer;

		
		m_cShopCars    = m_cCarDealer.GetCarsList();
		m_cPlayerCars  = GetPlayersCars();
		
		// The group is copied before it may be cleared. FillCategories calls OnCategory with the
		// first group, and the copy lets the previous group be put back afterwards.
		String sGroup = null;
		if( m_sGroup != null )
			sGroup = new String( m_sGroup );
		
		if( m_bForceReloadOnShow )
			m_sGroup = null;
		
		UpdateList(_LIST_PLAYER);
		
		// While m_bForceReloadOnShow is true, m_sGroup is always null at this point, so the
		// categories are rebuilt on every show.
		if( m_sGroup == null )
		    FillCategories();                						
		if( sGroup != null )
			m_sGroup = new String( sGroup );
				
		
		UpdateList(_LIST_SHOP);
		
		
		
		if( m_cListPlayer.GetItemCount() > 0 )
		{
			m_cListPlayer.SetSelection( 0 );
			m_cListPlayer.SetFocus( true );
		}
		
		// This branch runs only before any list has been remembered. It selects the garage's
		// active car by comparing each item's data reference with GetActiveCar. With an empty
		// garage it selects the first shop car instead.
		if( m_nLastSelectedList == -1 ) 
		{
			if( m_cListPlayer.GetItemCount() > 0 )
			{
				for( int i = 0; i < m_cListPlayer.GetItemCount(); i++ ) 
					if( m_cListPlayer.GetItem(i).GetData() == m_cGarage.GetActiveCar() ) 
					{
						SetSelection(_LIST_PLAYER, i, false);
						break;
					}
			}
			else
			{
				SetSelection(_LIST_SHOP, 0, false);            
			}
		}
		

		super.Show(); 

		
		
		// When no group is remembered, the defaults are group "P1" and car 0.
		if( m_sLastSelectedGroup == null )
		{
		    m_sLastSelectedGroup = new String( "P1" );
		    
		    m_nLastSelectedCar  = 0;
		    m_nLastSelectedList = _LIST_PLAYER;
		}

		// SelectGroup checks the radio button and the list-box row whose data equals this group.
		m_sGroup = new String( m_sLastSelectedGroup );
		
		SelectGroup();
		
        if( m_nLastSelectedList > -1 )
        {
            if( m_nLastSelectedCar > -1 )
            {
                // The remembered value is 0 for the player list and 1 for the shop list. Adding
                // one turns it into a list id: 0 becomes _LIST_PLAYER (1) and 1 becomes _LIST_SHOP
                // (2).
                SetSelection( m_nLastSelectedList + 1, m_nLastSelectedCar, false );
             
                if( m_nLastSelectedList == 0 )
                {
                    m_cListPlayer.SetFocus( true );
                    m_cListShop.SetFocus( false );
                }
                else
                {
                    m_cListPlayer.SetFocus( false );
                    m_cListShop.SetFocus( true );
                }
            }
            else
            {
                // A negative remembered car falls back to the first item of the remembered list.
                SetSelection( m_nLastSelectedList + 1, 0, false );
                m_nLastSelectedCar  = 0;
            }
        }
		
		UpdateButtons();
		UpdateDescription();
		
	}
	/**
	 * Maps an element id to a command id. "ID_BUTTON" maps to 202 and any unknown id maps to -1.
	 */
	int TranslateIdToInt(final String sId)
	{
		int nID = -1;
		
		if( sId.equals( "ID_LISTBOX" ) ) { return CATEGORY_LIST; }
		else
		if( sId.equals( "ID_BACK" 		) ) { return ID_EXIT;   }
		else
		if( sId.equals( "ID_BUY_SELL" 	) ) { return ID_BUY_SELL;   }		
		else
		if( sId.equals( "ID_LIST_PLAYER_BTN" ) ) { return ID_LIST_PLAYER_BTN; }		
		else
		if( sId.equals( "ID_LIST_SHOP_BTN" ) ) { return ID_LIST_SHOP_BTN; }		
		else
		if( sId.equals( "ID_BUTTON" ) ) { return 202; }
		
		return nID;
	}
	
	void OnUICommand( final UIWindow cSender, final int nCommand)
	{	
		
		

		final int nID = TranslateIdToInt(cSender.m_sId);				
		
		
		super.OnUICommand(cSender, nCommand);
		
		
		// Only command 0 runs the switch. Command 1 from a car button is handled after it.
		if ( nCommand == 0 )
		{		
            // Presses on category radio buttons stop here, before the switch.
            if( cSender.m_sId.startsWith( _CATEGORY_BTN ) )
                return;

			switch(nID)
			{
				// a car button inside one of the lists
				case 202:
					if( cSender.IsChildOf( m_cListShop ) )
                    {
                        SetSelectedList( _LIST_SHOP );
                        // GetButtonIndex returns the pressed button's position in the list, or 0
                        // when it is not found.
                        m_nLastSelectedCar  = GetButtonIndex( _LIST_SHOP, cSender );
                        m_nLastSelectedList = 1;
                    }
					else
                    {
                        SetSelectedList( _LIST_PLAYER );
                        m_nLastSelectedCar  = GetButtonIndex( _LIST_PLAYER, cSender );
                        m_nLastSelectedList = 0;
                    }

					// OnListButton is run through CallMethodIn rather than called directly.
					CallMethodIn( "OnListButton", 0 );
				break;
				
				case ID_BUY_SELL:
				{
					// Whether this buys or sells depends on which frame is visible, not on which
					// button was pressed.
					if( GetSelectedList() == _LIST_SHOP )
                    {
						OnBuyButton();
					}
					else
                    if( GetSelectedList() == _LIST_PLAYER )
					{
						OnSellButton();	
					}
				}
				
				break;
				
				case ID_EXIT: 
				{
				    // The current group is saved so that the next Show reopens the same category.
				    m_sLastSelectedGroup = new String( m_sGroup );
					OnBack();				
				}								
				break;
				
				case ID_LIST_PLAYER_BTN:
					SetSelectedList( _LIST_PLAYER );
                    m_nLastSelectedList = 0;
				break;

				case ID_LIST_SHOP_BTN:
					SetSelectedList( _LIST_SHOP );
                    m_nLastSelectedList = _LIST_PLAYER;
				break;
		
				
			}
		
		}
		
        if ( ( nCommand == 1 ) && ( nID == 202 ) )                                                                                                      
            OnListButtonDblClick();		
		
	}
	/**
	 * Searches the given list linearly for an item equal to cButton. It returns 0 when nothing
	 * matches or when cButton is not a UIButton, so a miss looks the same as the first item.
	 */
	int GetButtonIndex( final int nList, final UIWindow cButton )
	{
	    int nIndex = 0;
	    
	    if( cButton instanceof UIButton )
	    {  
		    switch( nList )
		    {
		        case _LIST_PLAYER:
		            
		            
				    for( int i = 0; i < m_cListPlayer.GetItemCount(); i++ )
				    {
				        final UIWindow cBtn = m_cListPlayer.GetItem(i);
				        
				        if( cBtn != null )
				            if( cBtn.equals( cButton ) )
				            {
				                nIndex = i;
				                break;
				            }
				    }
		        break;
		        
		        case _LIST_SHOP:
		            
				    for( int i = 0; i < m_cListShop.GetItemCount(); i++ )
				    {
				        final UIWindow cBtn = m_cListShop.GetItem(i);
				        
				        if( cBtn != null )
				            if( cBtn.equals( cButton ) )
				            {
				                nIndex = i;
				                break;
				            }
				    }
		        break;
		    }
	    }
	    
	    return nIndex;
	}
	/**
	 * Events are ignored while the menu is inactive or when they come from the menu itself. Event
	 * 0 from "ID_CATEGORIES" moves focus to the checked radio button before the event is passed
	 * on.
	 */
	void OnUINotify(  UIWindow cSender, int nEvent )
	{

		if( !m_bActive ) return;
		
		if ( cSender == this ) return;

        if( ( nEvent == 0 ) && ( cSender.m_sId.equals( "ID_CATEGORIES" ) ) )
        {
            final UIRadioGroup cRadioGroup = (UIRadioGroup)GetElem( "ID_CATEGORIES" );
            if ( cRadioGroup != null )
                cRadioGroup.SetFocusOnCheckedButton();
        }
		
		super.OnUINotify(cSender, nEvent);
		
	}
	void OnKeyEscape()
	{
		
		
		OnBack();
		
	}
    /**
     * Acts only while the shop list is active and the car is available. The question uses dialog
     * id 8, which OnYesFromDlg answers by calling BuyCar. Cash is checked only through CanBuy,
     * when UpdateButtons enables the button.
     */
    void OnBuyButton()
    {
        
        if( GetSelectedList() == _LIST_SHOP )
        {            
		    final CarInfo cCarInfo = GetSelectedCarInfo();
		    if( cCarInfo == null )
		    	GameObject.CrashLogError( "MenuCarShop.OnBuyButton() - cCarInfo == null" );
			else 
				if( cCarInfo.IsAvailable() )
				{
					YesNoDialog(8, "&&MenuCarDealerBuyCarTitle&&",
								Text.Get("&MenuCarDealerBuyCarQuestion&") + cCarInfo.GetName() + "?",	
									null, null, null, true, "ID_NO" );
				}
        }
        
    }
    /**
     * Acts only while the player list is active, and asks with dialog id 9, which leads to
     * SellCar.
     */
    void OnSellButton()
    {
            
        if( GetSelectedList() == _LIST_PLAYER )
    	{		
    		
		    final CarInfo cCarInfo = GetSelectedCarInfo();
		    if( cCarInfo == null )
		    	GameObject.CrashLogError( "MenuCarShop.OnSellButton() - cCarInfo == null" );
			else
				YesNoDialog(9, "&&MenuCarDealerSellCarTitle&&",
								Text.Get("&MenuCarDealerSellCarQuestion&") + cCarInfo.GetName() + "?",	
									null, null, null, true, "ID_NO" );
    		
    	}
    	
    }
    /**
     * The sold car is the current selection, read before the player list is rebuilt. If the garage
     * still has an active car, that index is selected in the player list. Otherwise the first shop
     * car is selected. The new position is remembered and the profile is saved.
     */
    void SellCar() 
    {
    	final CarInfo cCar = GetSelectedCarInfo();
    	
    	
		RallyGame.ms_CurrentPlayer.SellCar( cCar );

		UpdateList( _LIST_PLAYER );
		if( RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar() != null )
		{
			SetSelection( _LIST_PLAYER, RallyGame.ms_CurrentPlayer.m_Garage.m_iActiveCar, true );
			m_nLastSelectedList = 0;
			m_nLastSelectedCar  = m_cListPlayer.GetSelection();
		}
		else
        {
            SetSelection( _LIST_SHOP, 0, true );
            m_nLastSelectedList = 1;
            m_nLastSelectedCar  = m_cListShop.GetSelection();
        }

		RallyGame.SavePlayerProfile();

    }
    /**
     * Reads the selection before buying, because rebuilding the player list afterwards changes
     * what is selected. After the purchase it selects the garage's active-car index and saves the
     * profile.
     */
    void BuyCar()
    {
    	
    	final CarInfo cCarInfo = GetSelectedCarInfo();
	    if( cCarInfo == null )
	    {
	    	GameObject.CrashLogError( "MenuCarShop.OnBuyButton() - cCarInfo == null" );
	    	return;
	    }

		RallyGame.ms_CurrentPlayer.BuyCar(cCarInfo);

		UpdateList( _LIST_PLAYER );
		SetSelection( _LIST_PLAYER, RallyGame.ms_CurrentPlayer.m_Garage.m_iActiveCar, true );
        m_nLastSelectedList = 0;
        m_nLastSelectedCar  = m_cListPlayer.GetSelection();

		RallyGame.SavePlayerProfile();
    	
    }
    /**
     * Dialog ids 8 and 9 come from OnBuyButton and OnSellButton. UpdateButtons runs afterwards
     * because the cash and the selection have changed.
     */
    void OnYesFromDlg(final int nID)                                                                    
	{
    	
		super.OnYesFromDlg(nID);
				
		switch(nID)
		{
			// buy car dialog
			case 8:
				BuyCar();
				UpdateButtons();
			break;
			
			// sell car dialog
			case 9:
				SellCar();
				UpdateButtons();
			break;
		}
		
	}
    void OnNoFromDlg(final int nID)                                                                    
	{
    	
		super.OnNoFromDlg(nID);
				
		switch(nID)
		{
			
		}
    	
	}
    /**
     * Both the Escape key and the exit command come here. The module is asked to show UI 9.
     */
    void OnBack()
	{


        ( ( RallyMainMenuModule )GetModule() ).ShowUI( 9 );
		
	}
    /**
     * Runs through CallMethodIn after a car button is pressed. It refreshes the car data and then
     * the buttons.
     */
    void OnListButton()
    {
    	
    	
    	
    	UpdateAllData();
		UpdateButtons();
    	
    }

	/**
	 * A double click acts only when the buy/sell button is enabled and visible, so it passes the
	 * same checks as a press, including CanBuy for shop cars.
	 */
	void OnListButtonDblClick()
    {
    	if( GetSelectedList() == _LIST_SHOP )
    	{
    		if( m_cBuySellButton.m_bDisabled == false && m_cBuySellButton.IsVisible() )
    			OnBuyButton();
    	}
    	else if( GetSelectedList() == _LIST_PLAYER )
    	{
    		if( m_cBuySellButton.m_bDisabled == false && m_cBuySellButton.IsVisible() )
    			OnSellButton();
    	}    	
    	 
    }
    /**
     * Returns true only for an available car the player can pay for. For example, cash 5000
     * against a price of 5000 returns true, and against 5001 returns false.
     */
    boolean CanBuy(final CarInfo cCar)
    {
    	boolean bCanBuy = false;
	  	
    	if( cCar.IsAvailable() )
    		if( RallyGame.ms_CurrentPlayer.m_iCash >=
    						cCar.m_iBuyPrice )
    		{
    			bCanBuy = true;
			}
    	
    	return bCanBuy;
    }
    static UITexture s_cDamageTexture = null;

	/**
	 * Registers the selected car, even a null one, as the expression object "CurrSelectedCar". It
	 * reloads the 3D mesh only when both the 3D viewer and the car exist, then refreshes the
	 * description, cash and buttons.
	 */
	void UpdateAllData()
	{
	    DisableCallMethod( "UpdateAllData" );
	    
		
		CarInfo cCar = GetSelectedCarInfo();
		GameObject.AddExpressionObject(cCar, "CurrSelectedCar");
		
		
		if( RallyGame.s_cMenuModule.m_cMenuCar3D != null )
			if( cCar != null )
			{
				RallyGame.s_cMenuModule.m_cMenuCar3D.ReloadMesh( cCar, null, this );
				RallyGame.s_cMenuModule.ShowCar();
				
			}

				
		UpdateDescription();
		UpdatePlayerCash();
		UpdateButtons();

	}



	/**
	 * m_iPower is the 3D menu car's engine power, truncated to an int. It changes only while a
	 * menu car is loaded.
	 */
	void UpdateDescription()
	{					
		final RallyObjectsMenuModule m_cModule = (RallyObjectsMenuModule)GetModule();
		
		
		if( m_cModule.m_cMenuCar3D != null && m_cModule.m_cMenuCar3D.m_cMenuCar != null )
		{
			final CarInMenu cCarInMenu = m_cModule.m_cMenuCar3D.m_cMenuCar;
			m_iPower = (int)cCarInMenu.m_Engine.GetPower();
		}
				
		final CarInfo cCar = GetSelectedCarInfo();		
		if( cCar != null )
		{
			// The maximum-torque RPM is computed before the car is exposed to the vis script.
			cCar.CalculateMaxTorqueRPM();
			
			
			
			GameObject.AddExpressionObject( cCar, "CurrSelectedCar" );
			GameObject.AddExpressionObject( this,   "MenuTune" );
			// With a car selected, the car and this menu are registered for the script. Without
			// one, both names are removed and the empty-shop script runs instead.
			ProcessVisScript(GetVisScriptWithCar());
			
			
		}
		else
		{
			GameObject.RemoveExpressionObject("CurrSelectedCar");
			GameObject.RemoveExpressionObject("MenuTune");
			ProcessVisScript("data/logiccommon/MenuVis/MenuCarShopEmpty.vis"); 
		}
	}
    String GetVisScriptWithCar() 
    {
        return "data/logiccommon/MenuVis/MenuCarShopWithCar.vis";
    }
    /**
     * Reads the selected button from whichever list is active. It returns null when no frame is
     * visible or the active list has no selection.
     */
    CarInfo GetSelectedCarInfo()
	{
    	UIButton cSelected = null;
    	if( GetSelectedList() == _LIST_PLAYER )
    		cSelected = m_cListPlayer.GetSelected();
    	else if( GetSelectedList() == _LIST_SHOP )
    		cSelected = m_cListShop.GetSelected();
	    
    	if( cSelected != null )
    		return (CarInfo)cSelected.GetData();
	    else
	    	return null;
	}
	/**
	 * "ID_CAR3D" passes its parameters to the shared 3D viewer. Any other id is loaded into the
	 * matching element and initialised, and an id with no matching element is logged.
	 */
	void LoadUIElem( final String sId, final ParseKeyword root)
	{
		
		
		if( sId.equals("ID_CAR3D") )
		{
			final MenuCar3D cMenu = RallyGame.s_cMenuModule.m_cMenuCar3D;
			if( cMenu == null )
				GameObject.CrashLogError("MenuGarage.LoadUIElem - no MenuCar3D");
			else
				cMenu.ParseCarParams( sId, root );			
		}
		else
		{		
			final UIWindow cWnd = GetElem( sId );
			if ( cWnd == null )
				GameObject.CrashLogErrorD( new StringBuffer( "UNABLE TO FIND " ).append(sId).toString() );
			else
			{
				cWnd.Load(root);
				cWnd.OnInit();
			}
		}
	}
		
	/**
	 * Choosing the group that is already shown does nothing, so repeated clicks keep the current
	 * selection. A new group refills the shop list, selects its first car, remembers shop list 1
	 * with car 0 and schedules UpdateAllData.
	 */
	void OnCategory(final String sGroup)
	{
		
		if( sGroup == null )
		{
			GameObject.CrashLogError("MenuCarShop.OnCategory: sGroup == null");
			return;
		}
		
		
		if( sGroup.equals( m_sGroup ) == false )
		{
				m_sGroup = new String(sGroup);
				
				m_cShopCars = m_cCarDealer.GetCarsList(m_sGroup);
				UpdateList(_LIST_SHOP);

				SetSelection( _LIST_SHOP, 0, true );
				// 1 is the shop list here (0 player, 1 shop; Show adds 1 for SetSelection)
				m_nLastSelectedList = 1;
				m_nLastSelectedCar  = 0;
				
				CallMethodIn("UpdateAllData",0);
				
		}
		
	}
	/**
	 * Returns true if any race in state 1 or 2 requires a car whose group occurs inside sGroup.
	 * State 0 counts as 1 when all races are enabled. The match is a substring test, so a car in
	 * group "R1" matches the entry "O3,R1" because indexOf returns 3.
	 */
	boolean CheckCategories(final String sGroup)
	{
	    final Vector cList = RallyGame.GetGameLogic().GetRacesList();
	    for(int i = 0; i < cList.size(); i++)
	    {
	        final RaceInfo cRace = (RaceInfo)cList.elementAt(i);
	        int iAval = cRace.GetAvailabilityState();
	        
            if( ( RallyGame.m_bEnableAllRaces ) && ( iAval == 0 ) )
                iAval = 1;
	        
	        
	        
	        if( ( ( iAval == 1 ) || ( iAval == 2 ) )  && ( cRace.m_aRequiredCarsList != null ) )
	        {
	            for( int x = 0; x < cRace.m_aRequiredCarsList.size(); x++ )
	            {
	                final CarInfo cCar = RallyGame.s_cGameLogic.FindCar( (String)cRace.m_aRequiredCarsList.get(x) );
	                if( cCar != null )
	                {
	                    final String sCarGroup = cCar.GetCarGroup();
	                    if( sCarGroup != null )
	                        if( sGroup.indexOf( sCarGroup ) >= 0 )
	                        return true;
	                }
	            }
	        }
	    }
	    
	    return false;
	}
	/**
	 * The player-list button is disabled while the garage list is empty. In the shop list the
	 * button buys and needs CanBuy. In the player list it sells whenever a car is selected. With
	 * no active list it is disabled.
	 */
	void UpdateButtons()
	{

		final CarInfo cCar = GetSelectedCarInfo();
		final boolean bPlayerListEmpty = m_cListPlayer.GetItemCount() == 0;

		((UIButton)GetElem("ID_LIST_PLAYER_BTN")).SetDisabled( bPlayerListEmpty );
		
		
		switch( GetSelectedList() )
		{
			case _LIST_SHOP:
				m_cBuySellButton.SetText("&MenuCarDealerBuy&");
				if( cCar != null )
				{					
					if( CanBuy(cCar) )					
						m_cBuySellButton.SetDisabled(false);
					else
						m_cBuySellButton.SetDisabled(true);
				}
				else
					m_cBuySellButton.SetDisabled(true);
			break;
			
			case _LIST_PLAYER:
					
				m_cBuySellButton.SetText("&MenuCarDealerSell&");
				if( cCar != null )
					m_cBuySellButton.SetDisabled(false);
				else
					m_cBuySellButton.SetDisabled(true);					
			break;

			default:
					
				m_cBuySellButton.SetDisabled(true);
		}
		
	}
	/**
	 * An index inside the list selects it, smoothly or not, and shows that list's frame, which
	 * makes GetSelectedList report that list. An index outside the range, such as 0 on an empty
	 * list, clears the selection and hides that frame. UpdateAllData is scheduled in every case.
	 */
	void SetSelection( final int nList, final int nItem, final boolean bSmooth )
	{
		switch( nList )
		{
			case _LIST_PLAYER:
								
				if( m_cListPlayer.GetItemCount() > nItem && nItem >= 0 )
                {
                    if (bSmooth)
                        m_cListPlayer.SetSelection(nItem);
                    else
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
				if( m_cListShop.GetItemCount() > nItem && nItem >= 0 )
				{
				    if (bSmooth)
				        m_cListShop.SetSelection(nItem);
				    else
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
		
		CallMethodIn("UpdateAllData",0);
	}
	/**
	 * Switches the visible frame and the focus without changing either list's selection. It also
	 * remembers the list as 0 or 1 together with its current selection index.
	 */
	void SetSelectedList( final int nList )
	{
		{
			switch(nList)
			{
				case _LIST_PLAYER:
					m_cSellFrame.Show();
					m_cBuyFrame.Hide();
					m_cListPlayer.SetFocus(true);
					m_cListShop.SetFocus(false);
					m_nLastSelectedList = 0;
                    m_nLastSelectedCar  = m_cListPlayer.GetSelection();
				break;
				case _LIST_SHOP:
					m_cSellFrame.Hide();
					m_cBuyFrame.Show();
                    m_cListPlayer.SetFocus(false);
                    m_cListShop.SetFocus(true);
                    m_nLastSelectedList = 1;
                    m_nLastSelectedCar  = m_cListShop.GetSelection();					
				break;
				default:
					m_cBuyFrame.Hide();
					m_cSellFrame.Hide();					
			}
		}
	}
	/**
	 * Frame visibility decides the active list. The buy frame is checked first, so it wins if both
	 * frames are visible.
	 */
	int GetSelectedList()
	{
		if( m_cBuyFrame.IsVisible() )
			return _LIST_SHOP;

		if( m_cSellFrame.IsVisible() )
			return _LIST_PLAYER;
		
		return _NONE;
	}
	void SetCategoryFake(String sID)
    {
	
	}
    /**
     * Static and shared by all instances. FillGroupsList fills it, and FillCategories and
     * SelectGroup use each entry's index to build a button id.
     */
    static Vector m_GroupsList = null;
    
    /**
     * Runs two passes over the groups. The first pass gives each radio button "ID_CATEGORY_BTN_i"
     * its group as data, checks the first one and opens its category, and stops at the first
     * missing button. The second pass rebuilds the category list box, on the basis that item i is
     * group i because the list box was cleared. Both passes disable groups that no available race
     * needs. Opening the first group a second time does nothing, because OnCategory skips a group
     * that is already current.
     */
    void FillCategories()
    {
        m_vGroupButtons.clear();

        for(int i = 0; i < m_GroupsList.size(); i++)
        {
            final String sId = ( String )m_GroupsList.elementAt( i );
            final String sBtnID = new StringBuffer( _CATEGORY_BTN ).append( String.valueOf( i ) ).toString();
            final UIRadioButton cButton = (UIRadioButton)GetElem( sBtnID );

            if( cButton == null )
            {
                GameObject.CrashLogErrorD( new StringBuffer( "can't find button " ).append( sBtnID ).append( " for category " ).append( sId ).toString() );
                break;
            }
            else
            {
                cButton.SetData( sId );
                
                if( i == 0 )
                {
                    cButton.SetCheck( true );                
                    OnCategory(  ( String )cButton.GetData() );
                }
                
                cButton.SetDisabled( CheckCategories( sId ) == false );
            }
        }

    	if( m_cCategoriesList.GetItemCount() > 0 )
    		m_cCategoriesList.Clear();    	
    		
        for( int i = 0; i < m_GroupsList.size(); i++ )
        {
            final String sId = (String)m_GroupsList.elementAt( i );            
            
            final String sName = TranslateGroupToName( sId );            
            
            m_cCategoriesList.AddItem( sName, sId );

            final UIButton cButton = (UIButton)m_cCategoriesList.GetItem( i );
            
            cButton.SetDisabled( CheckCategories( sId ) == false );
            m_vGroupButtons.addElement( cButton );
            
            if( i == 0 )
            {
                m_cCategoriesList.SetSelection( 0 );
                OnCategory( (String)m_cCategoriesList.GetItem( 0 ).GetData() );
            }
            
        }    	

    }
    /**
     * Refills the static list with eight entries in display order. The two comma-joined entries
     * each cover two group codes for CheckCategories.
     */
    void FillGroupsList()
    {
        if ( m_GroupsList == null )
            m_GroupsList = new Vector();
        else
            m_GroupsList.clear();

        m_GroupsList.addElement( "P1" );
        m_GroupsList.addElement( "P2" );
        m_GroupsList.addElement( "P3" );

        m_GroupsList.addElement( "O1" );
        m_GroupsList.addElement( "O2" );
        m_GroupsList.addElement( "O3,R1" );

        m_GroupsList.addElement( "W1,R2" );
        m_GroupsList.addElement( "B1" );        

    }
    /**
     * Lower-cases the group and tests the codes in order, and the first code found picks the name.
     * For example, "O3,R1" gives Category6, "W1,R2" gives Category7, and "B1" matches none, so it
     * falls through to Category8.
     */
    static String TranslateGroupToName(final String sCarGroup)
    {
        if( sCarGroup.toLowerCase().indexOf("p1") >= 0 )
            return new String("&MenuCarDealerCategory1&");

        if( sCarGroup.toLowerCase().indexOf("p2") >= 0 )
            return new String("&MenuCarDealerCategory2&");    

        if( sCarGroup.toLowerCase().indexOf("p3") >= 0 )
            return new String("&MenuCarDealerCategory3&");

        if( sCarGroup.toLowerCase().indexOf("o1") >= 0 )
            return new String("&MenuCarDealerCategory4&");

        if( sCarGroup.toLowerCase().indexOf("o2") >= 0 )
            return new String("&MenuCarDealerCategory5&");

        if( sCarGroup.toLowerCase().indexOf("o3") >= 0 )
            return new String("&MenuCarDealerCategory6&");

        if( sCarGroup.toLowerCase().indexOf("w1") >= 0 )
            return new String("&MenuCarDealerCategory7&");
    
        return new String("&MenuCarDealerCategory8&");
    }
	/**
	 * Relies on the button data that FillCategories sets. It checks the radio button whose data
	 * equals m_sGroup, remembers that group and selects the same index in the category list box.
	 */
	void SelectGroup()
	{
	    for( int i = 0; i < m_GroupsList.size(); i++ )
	    {
	        final String sId = (String)m_GroupsList.elementAt( i );            
	        final String sBtnID = new StringBuffer( _CATEGORY_BTN ).append( String.valueOf( i ) ).toString(); 
	        final UIRadioButton cButton = (UIRadioButton)GetElem( sBtnID );
	        if( cButton == null )
	        {
	            GameObject.CrashLogErrorD( new StringBuffer( "can't find button " ).append( sBtnID ).append( " for category " ).append( sId ).toString() );
	            break;
	        }
	        else
	        {
	            if( ( (String)cButton.GetData() ).equals( m_sGroup ) )
	            {
	                cButton.SetCheck( true );
	                
	                m_sLastSelectedGroup = new String( m_sGroup );
	                
	                if( ( m_sLastSelectedGroup.equals( m_sGroup ) == false ) || ( m_nLastSelectedList <= -1 ) )
	                {
	                    m_nLastSelectedCar  = 0;
	                    m_nLastSelectedList = _LIST_PLAYER;
	                }
	                
	                m_cCategoriesList.SetSelection( i );
	                break;   
	            }
	        }
	    }	    
	}
    /**
     * The description is refreshed once the mesh has loaded, so m_iPower reflects the new car's
     * engine.
     */
    void OnLoadMeshEnd()
    {
        super.OnLoadMeshEnd();
        
        UpdateDescription();
    }
}
