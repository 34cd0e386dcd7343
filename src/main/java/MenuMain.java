/*
 * Drives the main menu screen. OnInit disables buttons according to demo and build flags and
 * multiplayer availability, and sets the version text. Each Show plays the movie and credits,
 * refreshes the profile text from the profile's Info.scr, and plays music once initialised; only
 * the first Show starts the logo fade. Clicks are turned into numeric codes by TranslateIdToInt,
 * and the handlers switch game logic or open other screens through the menu module. Quitting goes
 * through a yes/no dialog with id 0, whose yes answer defers Quit to the end of the frame.
 */
import java.io.File;

public class MenuMain extends RallyUserInterface 
{
	//====================================================
	boolean m_bFirstTime = true;
	UIStatic m_cTitle = null;
	/**
	 * Rises by 0.05 per BlendLogo call, 0.1 s apart, so reaching 1.0 takes about 20 steps, roughly
	 * two seconds.
	 */
	float m_fTitleAlpha = 0.0f;
	UIStatic m_cProfileInfo = null;
	UIWindowMovieLoop m_cMovie = null;
	
	Credits m_cCredits = null;

	/**
	 * Registers a key request after base creation; OnInputKey below handles the key events.
	 */
	void OnCreate()
	{
	  super.OnCreate();
	  
	  	RegisterKeyRequest();	
	  	
	}
	
	/**
	 * Copied from RallyGame.m_bPressDemo when the menu is constructed; later changes to that
	 * static are not seen here.
	 */
	boolean bDemoPublishers = RallyGame.m_bPressDemo;
	
	/**
	 * Only presses (bKeyState true) count; in the VW demo, codes 0x3B and 0x3C re-enable Options
	 * and Quit, which OnInit disabled.
	 */
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
	  if (bKeyState)
	  {
	      if (nKeyCode == 0x3B && RallyGame.m_bDemoVW)
	      		((UIMenuButton)GetElem("ID_OPTIONS")).SetDisabled(false);
	      if (nKeyCode == 0x3C && RallyGame.m_bDemoVW)
	      		((UIMenuButton)GetElem("ID_QUIT")).SetDisabled(false);
	  }
	  
	}
	//====================================================
	public void OnInit()
	{
	  super.OnInit();
	  
	  m_cMovie = (UIWindowMovieLoop)GetElem("ID_MOVIE");
	  
	  m_cProfileInfo = (UIStatic)GetElem("ID_INFO");

	  // The flag checks only ever disable buttons, so a button stays off if any one flag disables
	  // it; for example, Multiplayer is off under any of five flags or when multiplayer is not
	  // allowed.
	  if (RallyGame.s_bDemoCebit)
	  {
		 ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_CHANGEPROFILE")).SetDisabled(true);
	  }
	  if (RallyGame.s_bBeta1)
	  {
		 ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
	  }
	  if (RallyGame.s_bPublisherDemo)
	  {
		 ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
	  }
	  if (RallyGame.m_bDemoVW)
	  {
		  ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);
		  ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
		  ((UIMenuButton)GetElem("ID_OPTIONS")).SetDisabled(true);
		  ((UIMenuButton)GetElem("ID_LOAD_REPLAY")).SetDisabled(true);
		  ((UIMenuButton)GetElem("ID_CHANGEPROFILE")).SetDisabled(true); 
		  ((UIMenuButton)GetElem("ID_QUIT")).SetDisabled(true);
	  }
	  
	  if (RallyGame._bNoCareer)
	  {
		  ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);

	  }
	  
	  // wersja
	  ((UIStatic)GetElem("ID_GAME_VERSION")).SetText(NetGameVersion.GetShortName());
	  
	  if (! GameObject.IsMultiplayerAllowed())
	  {
		  ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
	  }
	  
	  if (RallyGame.s_bSinglePlayerDemo)
	  {
		 ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_MULTIPLAYER")).SetDisabled(true);
	  }
	  
	  if (RallyGame.s_bMultiPlayerDemo)
	  {
		 ((UIMenuButton)GetElem("ID_LEAGUE")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_ARCADEMODE")).SetDisabled(true);
		 ((UIMenuButton)GetElem("ID_LOAD_REPLAY")).SetDisabled(true);
	  } 
		  
	  // May be null; Show and Hide check it before use.
	  m_cCredits = (Credits)GetElem("CREDITS");
	   

	}
	//====================================================
	MenuMain()
	{
	  m_sFile="data\\menu\\scr\\MainMenu.scr";
	}
	//===========================================================
	void OnUICommand(UIWindow cSender, int nCommand)
	{
	  super.OnUICommand(cSender, nCommand);

	  if (nCommand == 1)
	  {
	    // Double Click
	    GameObject.LogLine( "-i-- Double Click -----" + cSender.m_sId);
	  }
	  
	  if (nCommand == 0)
	  {
	    // Click
	    

	    int nID = TranslateIdToInt(cSender.m_sId);
	    // The cases match the codes from TranslateIdToInt, and -1 matches none. Most branches stop
	    // the music first; multiplayer keeps it playing in the publisher demo, where it only shows
	    // a dialog.
	    switch (nID)
	    {
	      case 113:
	        OnClose();
	        break;

	      case 114:
	        OnCareer();
	        break;

	      case 115:
	    	TryStopMusic();
	    	OnArcade();
	        break;

	      case 116:
	        OnOptions();
	        break;
	        
	      case 302: 
	    	OnTest();
	    	break;
	    	
	      case 233:
		    TryStopMusic();
	        OnLeague();
	        break;

	      case 236:
		    TryStopMusic();
	        OnLoadReplay();
	        break;
	        
	      case 303:
	    	OnInstruction();
	    	break;
	        
	      case 235:
	        if (!bDemoPublishers) TryStopMusic();
	        OnMultiplayer();
	        break;

	      case 234:
		    TryStopMusic();
	        OnChangeProfile();
	        break;
	    }

	    // Logged after dispatch for every click, mapped or not.
	    GameObject.LogLine( "-i--  Click -----" + cSender.m_sId);
	  }
	  // Codes 5 and 6 cast the sender to UIMenuButton, so another sender type would throw
	  // ClassCastException.
	  if (nCommand == 5)
	  {
	    GameObject.LogLine("-i--  Sel -----" + cSender.m_sId + " z menu "+((UIMenuButton)cSender).GetMenu().m_sId);
	  }
	  if (nCommand == 6)
	  {
	    GameObject.LogLine("-i--  Sel_dbClick -----" + cSender.m_sId + " z menu "+((UIMenuButton)cSender).GetMenu().m_sId);
	  }
	}
	//===========================================================
	public void Show()
	{
	  super.Show();
	  
	  if (m_bFirstTime)
	  {
		  m_bFirstTime = false;
		  BlendLogo();
	  }

	  if (m_cMovie != null)
	  {
		  m_cMovie.PlayAVI();
	  }

	  if (m_cCredits != null)
	  {
		  m_cCredits.Show();
		  m_cCredits.ShowNextEntry();
	  }
	  UpdateProfileInfo();
	  
	  // Music starts only once m_bInited is set, so a Show before initialisation stays silent.
	  if (m_bInited)
		  TryPlayMusic();
	}
	
    public void Hide()
    {
    	super.Hide();
    	if (m_cMovie != null)
    	{
	   		m_cMovie.StopAVI();
    	}
    	if (m_cCredits != null)
    	{
	   		m_cCredits.Hide();
    	}
    
    }
    
    /**
     * Shows the profile name and progress on two lines. Progress is parameter 0 of every
     * GameProgress keyword in data/profiles/<name>/Info.scr, joined together. A missing file shows
     * "0.0%", and a file that fails to parse logs an error and leaves progress empty.
     */
    void UpdateProfileInfo()
    {
    	if (m_cProfileInfo == null) return;
	  	
	  	String sProfile = RallyGame.ms_CurrentPlayer.GetName();
	  	String sProgress = "";
	  	
		String sProfilePath = "data/profiles/" + sProfile;
	      
	      String sInfoPath = sProfilePath + "/" + "Info.scr";
	      File cFile = new File(sInfoPath);
	      if (cFile.exists())
	      {	
		      ParseKeyword Root = GameObject.ParseFile(sInfoPath);
		      if (Root != null)
		      {
			      ParseKeyword Key = Root;
			      while (Key != null)
			      {		      		      		      		       		
			         if (Key.Equals("GameProgress"))
			         {
			           sProgress += Key.GetSParam(0);
			         }
			         
			         Key = Key.GetNext();
			      }
			      // The parse tree is released after the walk.
			      Root.delete();	         
		      } 
		      else 
		      {
		    	  GameObject.CrashLogError("Missing file " + sInfoPath);
		      }
	      }
	      else
	      {
	    	  sProgress = "0.0%";
	      }
	      
	      String sText = sProfile + "\n" + sProgress;      
    	
    	m_cProfileInfo.SetText(sText);
    }

    //===========================================================
	int TranslateIdToInt(String sId)
	{
		// Each id is compared against every name in turn; an id matching none stays -1.
		int nID = -1;

		if (sId.equals("ID_QUIT"))
		{
			nID = 113;
		}
		if (sId.equals("ID_ARCADEMODE"))
		{
			nID = 115;
		}

		if (sId.equals("ID_LOAD_REPLAY"))
		{
			nID = 236;
		}	
		if (sId.equals("ID_MAIN_TEST_BTN1"))
		{
			nID = 302;
		}
		if (sId.equals("ID_OPTIONS"))
		{
			nID = 116;
		}	
		if (sId.equals("ID_LEAGUE"))
		{
			nID = 233;
		}	
		if (sId.equals("ID_CHANGEPROFILE"))
		{
			nID = 234;
		}
		if (sId.equals("ID_MULTIPLAYER"))
		{
			nID = 235;
		}	
		if (sId.equals("ID_BTN_INSTRUCTION"))
		{
			nID = 303;
		}
		
		return nID;
	}
	
	/**
	 * Reschedules itself every 0.1 s through CallMethodIn until alpha reaches 1.0, then stops.
	 */
	void BlendLogo()
	{
		if (m_fTitleAlpha < 1.0f)
		{
			m_fTitleAlpha += 0.05f;
			if (m_cTitle != null)
				m_cTitle.SetAlpha(m_fTitleAlpha);
			CallMethodIn("BlendLogo", 0.1f);
		}
	}
    //===========================================================
	void OnChangeProfile()
	{		
		
		// In a demo only the dialog appears; otherwise the menu shows screen 1 and puts it into
		// profile-changing mode.
		if (RallyGame.s_bDemo || RallyGame.s_bDemoCebit)
		{
			ThisIsDemoDlg();
		}
		else
		{
			MenuChoosePlayer cMenu = (MenuChoosePlayer)RallyGame.s_cMenuModule.GetUI(1);
		    RallyGame.s_cMenuModule.ShowUI(1);
		    cMenu.ChangingProfile();			
		}			
	}
	
	void OnLeague()
	{
		if (RallyGame.s_bDemoCebit)
			ThisIsDemoDlg();
		
		// The game logic is replaced, after the car meshes are removed, only when none is set, its
		// id differs or it is for replay, so returning to the career keeps the current league
		// logic. The demo branch sets "Demo" logic on every visit.
		if (RallyGame.s_bDemo)
		{
			RemoveCarMeshes();
			RallyGame.SetGameLogic("Demo", false);
			MenuMain.this.OnCareer();
		}
		else
		{
			GameLogic cGameLogic = RallyGame.GetGameLogic();
			if (cGameLogic == null || ! cGameLogic.GetID().equals("RallyLeague") || cGameLogic.m_bForReplay )
			{
				RemoveCarMeshes();
				RallyGame.SetGameLogic("RallyLeague", false);
			}
			MenuMain.this.OnCareer();
		}
	}
	
	void OnLoadReplay()
	{
	    ((RallyMainMenuModule)GetModule()).ShowUI(20);		
	}

	void OnCareer()
	{
	    ((RallyMainMenuModule)GetModule()).ShowUI(11);		
	}

	/**
	 * The demo returns after its dialog. Otherwise career cars are cleared, the SingleRace logic
	 * is swapped in under the same rule as OnLeague, all races are made available when there is no
	 * career, and screen 40 opens.
	 */
	void OnArcade()
	{
		if (RallyGame.s_bDemo)
		{
			ThisIsDemoDlg();
			return;
		}
		
	    MenuSelectCar.ClearCareerCars();
	    
		GameLogic cGameLogic = RallyGame.GetGameLogic();
		if (cGameLogic == null || ! cGameLogic.GetID().equals("SingleRace") || cGameLogic.m_bForReplay)
		{
			RemoveCarMeshes();
			RallyGame.SetGameLogic("SingleRace", false);
		}
		
		if(RallyGame._bNoCareer)
			((RallyGame)RallyGame.cSingleton).AllRaces();		
		
	    RallyGame.s_cMenuModule.ShowUI(40);
	}
	
	void RemoveCarMeshes()
	{
	    RallyGame.s_cMenuModule.RemoveBossCar();
	    RallyGame.s_cMenuModule.RemoveCar();
	}
	
	void OnMultiplayer()
	{
		if (RallyGame.s_bDemoCebit)
		{
			ThisIsDemoDlg();
			return;
		}
		if (RallyGame.s_bDemo)
		{
			ThisIsDemoDlg();
			return;
		}
		// The dialog id is -1, which matches no case in OnYesFromDlg or OnNoFromDlg, so closing it
		// changes nothing.
		if (bDemoPublishers)
		{
			YesNoDialog(-1, "&MenuDlgFullVersion&", "&MenuDlgFullVersionMP&", null, null, null, false, "ID_OK");
			return;
		}
				
	    ((RallyMainMenuModule)GetModule()).ShowUI(32);
	}
	
	void OnInstruction()
	{
		// A null race makes MenuInstruction show its standard pages and send its Back button to
		// screen 0.
		MenuInstruction.m_cSelectedRace = null;
		((RallyMainMenuModule)GetModule()).ShowUI(58);
	
	}
	
	void OnClose()
	{	  
	  HideButtons();
	  
	  // Dialog id 0 with "ID_NO" as the default button; yes leads to Quit, no to ShowButtons.
	  YesNoDialog(0, "&&MenuMainDlgQuitTitle&&", "&&MenuMainDlgQuitQuestion&&", null, null, null, true, "ID_NO");
	}

	void OnKeyEscape()
	{
	  OnClose();
	}
	
	void HideButtons()
	{
	 
	}
	
	void ShowButtons()
	{
	  
	}
	
	void LoadReplay(String sReplay)
	{
		ReplayManager.LoadAndExecuteReplay(sReplay);
	}
	
	void OnOptions()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(2, new Integer(0));
	}

	void OnYesFromDlg(int nID)
	{
	  super.OnYesFromDlg(nID);

	  switch(nID)
	  {
	    case 0:
	      // Deferred to the end of the frame, so the dialog handling finishes before the module is
	      // deactivated or the game exits.
	      CallOnFrameEnd("Quit");
	      break;
	      
	    case 2:
	      ShowButtons();
	      break;
	  }
	}
	
	public void OnTest()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(57, new Integer(0));
	}

	public void Quit()
	{
	  // Any of the three demo flags activates the outro module and deactivates this menu's module;
	  // otherwise the menu module's exit handler runs before the game exits.
	  if (RallyGame.s_bSinglePlayerDemo || RallyGame.s_bMultiPlayerDemo || RallyGame.m_bPressDemo)
	  { 
		  // demo builds end with the outro module instead of exiting
		  OutroModule cOutro = ((OutroModule) CreateObject("OutroModule"));
		  cOutro.Activate();		  
		  GetModule().Deactivate();	  
		 
	  }
	  else
	  {
		  ((RallyMainMenuModule)GetModule()).OnExitGame();
		  // Quit!!!
		  GameObject.ExitGame();
	  }
	}
	
	void OnNoFromDlg(int nID)
	{
	  super.OnNoFromDlg(nID);
	  // Ids 0 and 2 both restore the buttons.
	  switch(nID)
	  {
	    case 0:
	      ShowButtons();
	      break;
	      
	    case 2:
	      ShowButtons();
	      break;
	  }
	}
}
