/**
 * An options hub screen, loaded from Options.scr, that sends each button click to the audio,
 * video, multiplayer video, controls or game screen through the main menu module. Show(Object)
 * records the caller's screen id, and OnBack and Escape return to it. Show(Object) also keeps the
 * result of TryPlayMusic, so leaving through Back or Escape calls TryStopMusic only when that
 * result was true. In demo mode the Controls button is enabled only while left Ctrl and left Shift
 * are held together.
 */
public class MenuOptions extends RallyUserInterface
{
	/**
	 * These numbers are used only inside OnUICommand's switch, after the sender's string id has
	 * been mapped to one of them.
	 */
	static final int ID_AUDIO = 117;
	static final int ID_VIDEO = 118;
	static final int ID_VIDEO_MP = 119;
	static final int ID_CONTROLS = 120;
	static final int ID_GAME = 121;
	static final int ID_BACK = 122;

	boolean bFromPreRaceNet = false;
	/**
	 * Stays -1 until Show(Object) stores the caller's screen id, which OnBack then hands to
	 * ShowUI.
	 */
	int m_nCaller = -1;

	MenuOptions()
	{
		m_sFile = "data\\menu\\scr\\Options.scr";
	}

	public void OnCreate()
	{
		super.OnCreate();
	}

	public void OnInit()
	{
		super.OnInit();
	}

	boolean bMusicWasStopped = false;
	public void Show(Object cData)
	{
		// cData must be an Integer: any other type throws ClassCastException and null throws
		// NullPointerException.
		int usefulData = ((Integer)cData).intValue();
		m_nCaller = usefulData;
		super.Show(cData);
		bMusicWasStopped = TryPlayMusic();
	}

	public void Show()
	{
		super.Show();
		// Previous screen 44 sets the flag and screens 0, 8 and 47 clear it. Any other previous
		// screen leaves it unchanged.
		if(RallyMainMenuModule.m_nPrevUI == 44)
		{
			bFromPreRaceNet = true;
		}
		else
			if(RallyMainMenuModule.m_nPrevUI == 0
					|| RallyMainMenuModule.m_nPrevUI == 8
					|| RallyMainMenuModule.m_nPrevUI == 47
			)
			{
				bFromPreRaceNet = false;
			}
    		
		RallyGame.GetCurrentTrackModule();
		
		if(m_bInited)
			CallMethodIn("TryPlayMusic",0);
	}

	
	void OnKeyPressed(int nKey, char cChar)
	{
		super.OnKeyPressed(nKey, cChar);
		// The key check runs only in demo mode. Outside it the Controls button keeps whatever
		// state the screen gives it.
		if(RallyGame.s_bE3Demo)
		{
			// left Ctrl + left Shift
			if(GetKeyState(29) && GetKeyState(42))
		    {
				((UIButton)GetElem("ID_CONTROLS")).SetDisabled(false);
		    }
		}
	}
	void OnKeyReleased(int nKey, char cChar)
	{
		super.OnKeyReleased(nKey, cChar);
		if(RallyGame.s_bE3Demo)
		{
			// Releasing either key of the pair disables the Controls button again.
			if(!GetKeyState(29) || !GetKeyState(42))
		    {
				((UIButton)GetElem("ID_CONTROLS")).SetDisabled(true);
		    }
		}
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand == 1) GameObject.LogLine("-i-- Double Click -----" + cSender.m_sId);
		// Command 0 is a click. A sender id matching none of the six leaves nID at -1, so no
		// branch runs, but the click is still logged.
		if (nCommand == 0)
		{
			int nID = -1;
			if(cSender.m_sId.equals("ID_AUDIO")) nID = ID_AUDIO;
			if(cSender.m_sId.equals("ID_VIDEO")) nID = ID_VIDEO;
			if(cSender.m_sId.equals("ID_VIDEO_MP")) nID = ID_VIDEO_MP;
			if(cSender.m_sId.equals("ID_CONTROLS")) nID = ID_CONTROLS;
			if(cSender.m_sId.equals("ID_GAME")) nID = ID_GAME;
			if(cSender.m_sId.equals("ID_BACK")) nID = ID_BACK;

			switch (nID)
			{
				case ID_AUDIO: OnAudio(); break;
				case ID_VIDEO: OnVideo(); break;
				case ID_VIDEO_MP: OnVideoMultiplayer(); break;
				case ID_CONTROLS: OnControls(); break;
				case ID_GAME: OnGame(); break;
				case ID_BACK:
					if(bMusicWasStopped) TryStopMusic();
					OnBack(); break;
			}

			GameObject.LogLine("-i--  Click -----" + cSender.m_sId);
		}

		if (nCommand == 5)
		{
			// The casts assume commands 5 and 6 always come from a UIMenuButton.
			GameObject.LogLine("-i--  Sel -----" + cSender.m_sId + " z menu " + ((UIMenuButton)cSender).GetMenu().m_sId);
		}

		if (nCommand == 6)
		{
			GameObject.LogLine("-i--  Sel_dbClick -----" + cSender.m_sId + " z menu " + ((UIMenuButton)cSender).GetMenu().m_sId);
		}
	}

	void OnBack()
	{
		RallyGame.s_cMenuModule.ShowUI(m_nCaller);

	}
	void OnAudio()
	{
		RallyMainMenuModule cRallyMainMenuModule = (RallyMainMenuModule)GetModule();
		cRallyMainMenuModule.ShowUI(3);
	}
	void OnVideo()
	{
		RallyMainMenuModule cRallyMainMenuModule = (RallyMainMenuModule)GetModule();
		cRallyMainMenuModule.ShowUI(4);
	}
	void OnVideoMultiplayer()
	{
		RallyMainMenuModule cRallyMainMenuModule = (RallyMainMenuModule)GetModule();
		cRallyMainMenuModule.ShowUI(5);
	}

	void OnGame()
	{
		RallyMainMenuModule cRallyMainMenuModule = (RallyMainMenuModule)GetModule();
		cRallyMainMenuModule.ShowUI(7);
	}

	void OnControls()
	{
		RallyMainMenuModule cRallyMainMenuModule = (RallyMainMenuModule)GetModule();
		cRallyMainMenuModule.ShowUI(6);
	}

	void OnKeyEscape()
	{
		if(bMusicWasStopped) TryStopMusic();
		OnBack();
	}

	void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);
		switch (nID)
		{
			case 2:

				ShowButtons();
				break;
		}
	}

	void OnNoFromDlg(int nID)
	{
		super.OnNoFromDlg(nID);
	}


	void HideButtons()
	{
	}

	void ShowButtons()
	{
	}

}
