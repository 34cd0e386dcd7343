/*
 * Shows numbered instruction pages for one race mode, each page an image with a text key, and
 * returns to the screen it was opened from. OnInit and Show pick the mode from the test flag, the
 * selected race's type string or the loaded track's race tracer, then rebuild two parallel lists:
 * texture names and description keys. FillList makes one list button per page, and a click on the
 * list runs OnList, which clamps the selection and shows that page's image and text. m_cList must
 * be fetched before FillList or UpdateDescription run, and both lists must stay the same length so
 * one index serves both.
 */
import java.util.ArrayList;

public class MenuInstruction extends RallyUserInterface{

	/**
	 * When true, OnInit and Show force drift mode and skip both the race and the track checks.
	 */
	boolean m_bInstructionTest = false;
	
	/**
	 * Static flags read only by OnCancel to choose the return screen; nothing in this class sets
	 * them.
	 */
	public static boolean m_bPreRace = false;
	public static boolean m_bRaceSelection = false;
	public static boolean m_bRaceSelectionArcade = false;
		
	//--------DATA-------
	UIHorizontalListBox m_cList = null;
	/**
	 * Texture names, one per page, index-aligned with m_aDescriptionList: entry i of each belongs
	 * to the same page.
	 */
	ArrayList m_aTexturesList = null;	
	ArrayList m_aDescriptionList = null;	
	
	static final int ID_LIST_INSTRUCTION = 2000;
	
	/**
	 * Read only when no track module is loaded; null when opened from the main menu, which shows
	 * the standard pages and returns there.
	 */
	static public RaceInfo m_cSelectedRace = null;
	
	
	/**
	 * Mode codes: standard (-1) is the fallback whenever nothing else matches, and it is also the
	 * starting value.
	 */
	static final int _RACE_STANDARD = -1;
	static final int _RACE_LEGAL = 0;
	static final int _RACE_DRIFT = 1;
	static final int _RACE_DRAG = 2;
	static final int _RACE_BAJA = 3;
	
	int m_iCurrentMode = _RACE_STANDARD;

	MenuInstruction()
	{
	  m_sFile="data\\menu\\scr\\Instruction.scr";
	}

	/**
	 * Maps element ids to command codes; any other id gives -1, which matches no case in
	 * OnUICommand, so that click is ignored.
	 */
	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_BACK"))
		{
			return 122;
		}
		
		if (sId.equals("ID_BUTTON"))
		{
			return ID_LIST_INSTRUCTION;
		}	
		
		return -1;
	}
	
	/**
	 * The base handler runs first; here code 1 is only logged, and code 0 is dispatched to
	 * OnCancel or OnList.
	 */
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
	    switch (nID)
	    {
		  case 122:
		    OnCancel();
		    break;
		    
		  case ID_LIST_INSTRUCTION:
		  	OnList();
		  	break;
	    }
	  }
	}
	
	/**
	 * Uses the list selection directly as an index into m_aDescriptionList, so a valid selection
	 * must be set first; OnInit and Show call SetSelection(0) before calling it.
	 */
	public void UpdateDescription()
	{
		int iSelectedIcon = 0;
		iSelectedIcon = m_cList.GetSelection();
		
		((UIStatic)GetElem("ID_INFO_TITLE")).SetVisible(false);
				
		((UIStatic)GetElem("ID_INFO_TXT_2")).SetText((String)m_aDescriptionList.get(iSelectedIcon));		
	}
	
	public void OnList()
	{
		int iSelectedIcon = 0;
		iSelectedIcon = m_cList.GetSelection();
		
		
		// Clamps the index into the texture list: -1 becomes 0, and in legal mode (two pages) a
		// selection of 5 becomes 1.
		if (iSelectedIcon < 0) 
		{
			 iSelectedIcon = 0;
		}

		if(iSelectedIcon > m_aTexturesList.size() - 1)
			iSelectedIcon = m_aTexturesList.size() - 1;
			
		GetElem("ID_INSTRUCTION_ICON").SetNormalTexture(Module.ms_TextureManager.FindTexture((String)m_aTexturesList.get(iSelectedIcon)));        		
		
		UpdateDescription();
	}

	/**
	 * Rebuilds the list with one button per texture entry, labelled from 1, so three pages show 1,
	 * 2, 3; every button gets the same icon, chosen by mode alone.
	 */
	public void FillList()
	{
		UITexture cIcon = null;	
		m_cList.Clear();	
				
		for (int i=0; i<m_aTexturesList.size(); i++)
		{
			int n = m_cList.AddItem("", null);
			UIButtonWithBackground btn = (UIButtonWithBackground)m_cList.GetItem(n);
			btn.SetInfoText(""+(i+1));
			switch(m_iCurrentMode)
			{
				case _RACE_LEGAL:
					cIcon = Module.ms_TextureManager.FindTexture("Icon_Legal");
					break;
				case _RACE_DRIFT:
					cIcon = Module.ms_TextureManager.FindTexture("Icon_Drift");
					break;
				case _RACE_DRAG:
					cIcon = Module.ms_TextureManager.FindTexture("Icon_Drag");
					break;	
				case _RACE_BAJA:
					cIcon = Module.ms_TextureManager.FindTexture("Icon_Baja");
					break;	
				default:
					cIcon = Module.ms_TextureManager.FindTexture("Icon_Normal");
					break;											
			}
			
			// If FindTexture returns null, a texture built from GTI_Black.png is used, so every
			// button still receives a texture.
			if(cIcon == null)
			{
				cIcon = new UITexture("GTI_Black.png",2,2,0,0,1, 1);
			}
			 
			btn.SetNormalTexture(cIcon);
		}
	}
	
	public void OnInit()
	{
	  	super.OnInit();
	  
	  	// Mode order: the test flag wins; with no track module, the race type is searched for
	  	// "legal", "drift", "drag", then "freestyle", and the first substring found decides, so a
	  	// type containing both "drift" and "drag" gives drift; "freestyle" maps to the Baja mode.
	  	if(m_bInstructionTest)
	  	{
	  		m_iCurrentMode = _RACE_DRIFT;
	  	
	  	}
	  	else
	  	{
	   		if (RallyGame.GetCurrentTrackModule() == null)
	   		{
		   		if (m_cSelectedRace == null)
		  			m_iCurrentMode = _RACE_STANDARD;
		   		else if (m_cSelectedRace.m_sRaceType.indexOf("legal")>=0)
		  			m_iCurrentMode = _RACE_LEGAL;
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("drift")>=0)
		  			m_iCurrentMode = _RACE_DRIFT;	
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("drag")>=0)
		  			m_iCurrentMode = _RACE_DRAG;
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("freestyle")>=0)
		  			m_iCurrentMode = _RACE_BAJA;				  		
				else
				
				m_iCurrentMode = _RACE_STANDARD;
		  		
	   		}
	   		else
	   		{
	  			// With a track loaded, the race tracer is asked Is(3), Is(1), Is(2), Is(4) in that
	  			// order, and the first true result picks legal, drift, drag or Baja.
	  			if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
	  				m_iCurrentMode = _RACE_LEGAL;
	  			else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1))
	  				m_iCurrentMode = _RACE_DRIFT;
				else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(2))
	  				m_iCurrentMode = _RACE_DRAG;		  				
	  			else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(4))
	  				m_iCurrentMode = _RACE_BAJA;
	  			else
	  				m_iCurrentMode = _RACE_STANDARD;
			}
		}

		m_aTexturesList = null;
		m_aDescriptionList = null;
		
		// New lists on every init, so pages from an earlier mode never remain.
		m_aTexturesList = new ArrayList();
		m_aDescriptionList = new ArrayList();
		
		// Standard and drift have three pages; legal, drag and Baja have two. The description
		// entries are &-wrapped text keys passed to SetText.
		switch(m_iCurrentMode)
		{
			case _RACE_STANDARD:
			{
				m_aTexturesList.add("Menu_Instruction_Normal1");
				m_aTexturesList.add("Menu_Instruction_Normal2");
				m_aTexturesList.add("Menu_Instruction_Normal3");
				
				m_aDescriptionList.add("&MenuDescNormal1&");
				m_aDescriptionList.add("&MenuDescNormal2&");
				m_aDescriptionList.add("&MenuDescNormal3&");
			}break;
			case _RACE_LEGAL:
			{
				m_aTexturesList.add("Menu_Instruction_Legal1");
				m_aTexturesList.add("Menu_Instruction_Legal2");
				
				m_aDescriptionList.add("&MenuDescLegal1&");
				m_aDescriptionList.add("&MenuDescLegal2&");
			}break;
			case _RACE_DRIFT:
			{
				m_aTexturesList.add("Menu_Instruction_Drift1");
				m_aTexturesList.add("Menu_Instruction_Drift2");
				m_aTexturesList.add("Menu_Instruction_Drift3");
			
				m_aDescriptionList.add("&MenuDescDrift1&");
				m_aDescriptionList.add("&MenuDescDrift2&");
				m_aDescriptionList.add("&MenuDescDrift3&");
			}break;
			case _RACE_DRAG:
			{
				m_aTexturesList.add("Menu_Instruction_Drag1");
				m_aTexturesList.add("Menu_Instruction_Drag2");
			
				m_aDescriptionList.add("&MenuDescDrag1&");
				m_aDescriptionList.add("&MenuDescDrag2&");

			}break;
			case _RACE_BAJA:
			{
				m_aTexturesList.add("Menu_Instruction_Baja1");
				m_aTexturesList.add("Menu_Instruction_Baja2");
			
				m_aDescriptionList.add("&MenuDescBaja1&");
				m_aDescriptionList.add("&MenuDescBaja2&");

			}break;
		}	
		
		
		// m_cList must be assigned here, before FillList and UpdateDescription dereference it.
		m_cList = (UIHorizontalListBox) GetElem("ID_LISTBOX_B");
		FillList();
		m_cList.SetSelection(0);
	
		UpdateDescription();

	}
	
	/**
	 * Return target: with no track, screen 0 if no race was selected, 11 for non-arcade race
	 * selection, otherwise 40; with a track, screen 8 unless pre-race, then 15 in arcade mode or
	 * 14 otherwise.
	 */
	public void OnCancel()
	{
		if (RallyGame.GetCurrentTrackModule() == null)
		{
			if (m_cSelectedRace == null)
				RallyGame.s_cMenuModule.ShowUI(0);
			else if (m_bRaceSelection && ! m_bRaceSelectionArcade)
			{
			    RallyGame.s_cMenuModule.ShowUI(11);
			}
			else
			{				
			    RallyGame.s_cMenuModule.ShowUI(40);
			}
		}
		else if (! m_bPreRace)
	    	RallyGame.s_cMenuModule.ShowUI(8);
	    else if (RallyGame.IsArcadeMode())
	    	RallyGame.s_cMenuModule.ShowUI(15);
	    else
	    	RallyGame.s_cMenuModule.ShowUI(14);		
	}

	/**
	 * Recomputes the mode and rebuilds the pages on every showing, so a race or track change made
	 * since the last showing takes effect.
	 */
	public void Show()
	{
		super.Show();
		
	   	if(m_bInstructionTest)
	  	{
	  		m_iCurrentMode = _RACE_DRIFT;
	  	
	  	}
	  	else
	  	{
	 		if (RallyGame.GetCurrentTrackModule() == null)
	   		{
		   		if (m_cSelectedRace == null)
		  			m_iCurrentMode = _RACE_STANDARD;
		   		else if (m_cSelectedRace.m_sRaceType.indexOf("legal")>=0)
		  			m_iCurrentMode = _RACE_LEGAL;	
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("drift")>=0)
		  			m_iCurrentMode = _RACE_DRIFT;	
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("drag")>=0)
		  			m_iCurrentMode = _RACE_DRAG;	
		  		else if (m_cSelectedRace.m_sRaceType.indexOf("freestyle")>=0)
		  			m_iCurrentMode = _RACE_BAJA;						  						  			
				else
					m_iCurrentMode = _RACE_STANDARD;			  		
		  		
	   		}
	   		else
	   		{
	  			if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
	  				m_iCurrentMode = _RACE_LEGAL;
	  			else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(1))
	  				m_iCurrentMode = _RACE_DRIFT;	
	  			else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(2))
	  				m_iCurrentMode = _RACE_DRAG;
	  			else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(4))
	  				m_iCurrentMode = _RACE_BAJA;							
	  			else
	  				m_iCurrentMode = _RACE_STANDARD;
			} 		
		}
		
		m_aTexturesList = null;
		m_aDescriptionList = null;
		
		m_aTexturesList = new ArrayList();
		m_aDescriptionList = new ArrayList();
		switch(m_iCurrentMode)
		{
			case _RACE_STANDARD:
			{
				m_aTexturesList.add("Menu_Instruction_Normal1");
				m_aTexturesList.add("Menu_Instruction_Normal2");
				m_aTexturesList.add("Menu_Instruction_Normal3");
				
				m_aDescriptionList.add("&MenuDescNormal1&");
				m_aDescriptionList.add("&MenuDescNormal2&");
				m_aDescriptionList.add("&MenuDescNormal3&");
			}break;
			case _RACE_LEGAL:
			{
				m_aTexturesList.add("Menu_Instruction_Legal1");
				m_aTexturesList.add("Menu_Instruction_Legal2");
				m_aDescriptionList.add("&MenuDescLegal1&");
				m_aDescriptionList.add("&MenuDescLegal2&");
			}break;
			case _RACE_DRIFT:
			{
				m_aTexturesList.add("Menu_Instruction_Drift1");
				m_aTexturesList.add("Menu_Instruction_Drift2");
				m_aTexturesList.add("Menu_Instruction_Drift3");
			
				m_aDescriptionList.add("&MenuDescDrift1&");
				m_aDescriptionList.add("&MenuDescDrift2&");
				m_aDescriptionList.add("&MenuDescDrift3&");
			}break;	
			case _RACE_DRAG:
			{
				m_aTexturesList.add("Menu_Instruction_Drag1");
				m_aTexturesList.add("Menu_Instruction_Drag2");
			
				m_aDescriptionList.add("&MenuDescDrag1&");
				m_aDescriptionList.add("&MenuDescDrag2&");
			}break;	
			case _RACE_BAJA:
			{
				m_aTexturesList.add("Menu_Instruction_Baja1");
				m_aTexturesList.add("Menu_Instruction_Baja2");
			
				m_aDescriptionList.add("&MenuDescBaja1&");
				m_aDescriptionList.add("&MenuDescBaja2&");
			}break;					
		}
		
		m_cList = (UIHorizontalListBox) GetElem("ID_LISTBOX_B");
		FillList();
		m_cList.SetSelection(0);
		UpdateDescription();
		
		// Unlike OnInit, also sets the large page image for the first page; OnList then runs
		// UpdateDescription again.
		OnList();
	}
	
   
	
}//class MenuInstruction
