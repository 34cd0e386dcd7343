/*
 * Runs the replay screen: script button ids are mapped to commands, each command runs at the end
 * of the frame, and the replay is started, paused, stopped, rewound or saved through the current
 * track module. Camera and post-process effect choices step through fixed tables, and their random
 * modes pick from shuffled pools and reschedule themselves with CallMethodIn after random delays,
 * so the stop, pause, back, end and hide paths cancel those timers. The chosen effect and camera
 * options are stored on the current player profile and read back in Show. AVI export hides the
 * menu, plays the replay and records until Escape or replay end.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MenuReplay extends RallyUserInterface
{
// Attributes

	boolean			m_bSavingAvi = false;
	
	/**
	 * Control ids that TranslateIdToInt returns for the script element ids and that OnUICommand
	 * switches on.
	 */
	static final int ID_REWIND		= 1300;
	static final int ID_PLAY		= 1301;
	static final int ID_PAUSE		= 1302;
	static final int ID_STOP		= 1303;
	static final int ID_FX			= 1304;
	static final int ID_CAMERA		= 1305;
	static final int ID_SAVE		= 1306;
	static final int ID_SAVE_AVI	= 1307;
	static final int ID_DRIVER		= 1308;
	
	/**
	 * True while the replay timer runs; UpdateButtonsState uses it to decide which of Play and
	 * Pause looks checked.
	 */
	boolean m_bPlaying = false;
	boolean m_bOnStart = true;  //before any PLAY event happen (by button or camera)
	/**
	 * Set by Show when it forces a fade-out before playing, so the next OnPlay knows to fade back
	 * in.
	 */
	boolean m_bPlayFromShow = false;
	boolean m_bFXShuffle = false;
	boolean m_bRandomCamera = false;
	/**
	 * Set by OnSave before opening the save screen, so the following Show only shows the menu
	 * instead of restarting the replay; Show clears it again.
	 */
	boolean m_bReplaySave = false;
	
	int m_nRealism = -1;
	
	UIStatic m_cInfoFX = null;
	UIStatic m_cInfoCamera = null;
	UIStatic m_cInfoE3 = null;
	UIStatic m_cInfoDriver = null;

	UIButton m_cPlay = null;
	UIButton m_cPause = null;
	UIButton m_cRewind = null;
	UIButton m_cStop = null;
	UIButton m_cSave = null;
	UIButton m_cSaveAvi = null;
	UIButton m_cDriver = null;

	//effects that fail to apply are removed from this list
	ArrayList m_aFXInitial = new ArrayList();
	//cameras used for random camera switching
	ArrayList m_aCameraInitial = new ArrayList();

	/**
	 * Shuffled copies of the two pools, walked in order by NextShuffledFx and NextShuffledCamera
	 * and reshuffled each time the walk wraps around.
	 */
	ArrayList m_aFXShuffled = null;
	ArrayList m_aCameraShuffled = null;

	/**
	 * Text that RestoreText writes back into the effect label, after which it is emptied.
	 */
	String m_sTextToRestore = "";

	int m_nDefaultFX = 0;
	/**
	 * Camera mode that OnInit adds extra copies of to the random camera pool, so random switching
	 * picks it more often.
	 */
	int m_nDefaultCamera = 10;

	int m_nCurrEffect = 0; //to have actual value independently whether callback is NextFX or OnFX
	int m_nCurrFXOption = 0; //0 means first FX
	/**
	 * Read position in the shuffled lists; -1 means the first call moves to index 0.
	 */
	int m_nShuffledListInd = 0;
	int m_nShuffledCamera = -1;
	int m_nShuffledFX = -1;
	
	/**
	 * Indices into m_tPostProcess and m_tFXOptionNames; FX_NONE is the last real effect file,
	 * FX_RANDOM has only a label, and FX_count sizes both tables.
	 */
	static final int FX_MOTION_BLUR = 0;
	static final int FX_BLUR_MORE = 1;
	static final int FX_RADIAL_BLUR = 2;
	static final int FX_SATURATE = 3;
	static final int FX_EDGES = 4;
	static final int FX_BWTV = 5;
	static final int FX_OLD_MOVIE = 6;
	static final int FX_FRESH = 7;
	static final int FX_COLORHATCH = 8;
	static final int FX_TILES = 9;
	static final int FX_NONE = 10;
	static final int FX_RANDOM = 11;
	static final int FX_count = 12;

	/**
	 * Shared static tables, filled in again by each constructor call: the post-process file for
	 * each effect and the label shown for it.
	 */
	static final String m_tPostProcess [] = new String [FX_count];
	static final String m_tFXOptionNames [] = new String [FX_count];

	/**
	 * Marker kept in the last slot of m_aiCameras for the random camera option.
	 */
	static final int CAMERA_RANDOM 	= -1;

	int		m_nCurrCameraOption = 0; //kind of random camera option (0 means first)

	/**
	 * Replay camera modes that can be chosen, followed by CAMERA_RANDOM; m_nCurrCameraOption
	 * indexes this array.
	 */
	int [] m_aiCameras = null;

	/**
	 * Random delay range, in the same units as GetTime, between two automatic effect changes.
	 */
	static final float _PPFX_CHANGE_TIME_MIN = 3.5f;
	static final float _PPFX_CHANGE_TIME_MAX = 7;
	
	/**
	 * For this long after OnPlay, NextShuffledFx falls back to FX_NONE when the drawn effect
	 * cannot be applied.
	 */
	static final float _PPFX_FORCE_GLOW_TIME		= 15;
	static final float _CAMERA_CHANGE_TIME_MIN 		= 3.5f;
	static final float _CAMERA_CHANGE_TIME_MAX 		= 7;
	
	/**
	 * Time of the last OnPlay, used by NextShuffledFx to measure the fallback window.
	 */
	float m_fStartTime = -1;
	
	MenuReplay()
	{
		// Script file that the base class loads the screen elements from.
		m_sFile = "data\\menu\\scr\\Replay.scr";

		m_tPostProcess[FX_MOTION_BLUR] = "motion_blur.ppfx";
		m_tFXOptionNames[FX_MOTION_BLUR] = "&FXMotionBlur&";
		m_tPostProcess[FX_BLUR_MORE] = "blur_more.ppfx";
		m_tFXOptionNames[FX_BLUR_MORE] = "&FXBlur&";
		m_tPostProcess[FX_RADIAL_BLUR] = "RadialBlur.ppfx";
		m_tFXOptionNames[FX_RADIAL_BLUR] = "&FXRadialBlur&";
		m_tPostProcess[FX_SATURATE] = "saturate.ppfx";
		m_tFXOptionNames[FX_SATURATE] = "&FXSaturate&";
		m_tPostProcess[FX_EDGES] = "edges.ppfx";
		m_tFXOptionNames[FX_EDGES] = "&FXEdges&";
		m_tPostProcess[FX_BWTV] = "B&WTV.ppfx";
		m_tFXOptionNames[FX_BWTV] = "&FXBWTV&";
		m_tPostProcess[FX_OLD_MOVIE] = "OldMovie.ppfx";
		m_tFXOptionNames[FX_OLD_MOVIE] = "&FXOldMovie&";
		m_tPostProcess[FX_FRESH] = "Fresh.ppfx";
		m_tFXOptionNames[FX_FRESH] = "&FXFresh&";
		m_tPostProcess[FX_COLORHATCH] = "ColorHatch.ppfx";
		m_tFXOptionNames[FX_COLORHATCH] = "&FXColorHatch&";
		m_tPostProcess[FX_TILES] = "tiles.ppfx";
		m_tFXOptionNames[FX_TILES] = "&FXTiles&";
		
		m_tPostProcess[FX_NONE] = "DefFX.ppfx";
		m_tFXOptionNames[FX_NONE] = "&FXNone&";
		m_tFXOptionNames[FX_RANDOM] = "&FXRandom&";
		
		// Two passes: the first counts the usable camera modes 0..15, the second fills the array.
		// For example, if modes 0, 2 and 5 are usable, the array is {0, 2, 5, CAMERA_RANDOM}.
		int nCount = 0;

		//get camera count first
		for (int i=0; i<16; i++)
		{
			if (CarCamera.CanUseCameraForReplay(i))
			{
				nCount++;
			}
		} //for

		// One more slot for the random option at the end of the array.
		nCount++; //random count

		//alloc array
		m_aiCameras = new int[nCount];
		nCount = 0;
		for (int i=0; i<16; i++)
		{
			if (CarCamera.CanUseCameraForReplay(i)) 
				m_aiCameras[nCount++] = i;
		} //for

		//set random camera event
		m_aiCameras[nCount] = CAMERA_RANDOM;
	}

// Input

	int TranslateIdToInt(String sId)
	{
		// Unknown ids give -1, which matches no case in OnUICommand and is ignored there.
		int nID = -1;
		
		if (sId.equals("ID_REWIND"))			return ID_REWIND;
		if (sId.equals("ID_PLAY"))				return ID_PLAY;
		if (sId.equals("ID_PAUSE"))				return ID_PAUSE;
		if (sId.equals("ID_STOP"))				return ID_STOP;
		if (sId.equals("ID_FX"))				return ID_FX;
		if (sId.equals("ID_CAMERA"))			return ID_CAMERA;
		if (sId.equals("ID_SAVE"))				return ID_SAVE;
		if (sId.equals("ID_SAVE_AVI"))			return ID_SAVE_AVI;
		if (sId.equals("ID_DRIVER"))			return ID_DRIVER;
		// The Back button has no named constant; 101 is also the case OnUICommand uses for it.
		if (sId.equals("ID_BACK"))				return 101;
		
		return nID;
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		// Command 0 is a normal activation. Each action is queued with CallOnFrameEnd instead of
		// being run at once, so the replay changes after the current UI frame finishes.
		super.OnUICommand(cSender, nCommand);
		if (nCommand == 0)
		{
			int nID = TranslateIdToInt(cSender.m_sId);	
			switch (nID)
			{
				case ID_PLAY:	
					// The replay is only reloaded when it is at its start, so resuming from pause
					// keeps the current position.
					if (m_bOnStart)
					{
						PreLoadingReplay();
					}
					CallOnFrameEnd("OnPlay");
					break;
				case ID_PAUSE: 
					CallOnFrameEnd("OnPause"); 
					break;
				case ID_STOP: 
					// Stop and Rewind both restart the replay, so the loading text and muting are
					// shown first.
					PreLoadingReplay();
					CallOnFrameEnd("OnStop"); 
					break;
				case ID_FX: 
					CallOnFrameEnd("OnFx"); 
					break;
				case ID_CAMERA: 
					CallOnFrameEnd("OnCamera"); 
					break;
				case 101:
					CallOnFrameEnd("OnBack");
					break;
				case ID_REWIND: 
					PreLoadingReplay();
					CallOnFrameEnd("OnRewind"); 
					break;
				case ID_SAVE: 
					CallOnFrameEnd("OnSave"); 
					break;
				case ID_SAVE_AVI:
					CallOnFrameEnd("OnSaveAvi");
					break;
				case ID_DRIVER: 
					CallOnFrameEnd("OnNextDriver"); 
					break;
			} //switch
		} //if

		//right mouse button
		if (nCommand == 9)
		{
			int nID = TranslateIdToInt(cSender.m_sId);	
			switch (nID)
			{
				case ID_FX: 
					CallOnFrameEnd("OnFxRMB"); 
					break;
				case ID_CAMERA:
					CallOnFrameEnd("OnCameraRMB"); 
					break;
				case ID_DRIVER:
					CallOnFrameEnd("OnPrevDriver");
					break;
			} //switch
		}
	}
	
	/**
	 * Shows the loading text, stops the menu music, mutes and halts the track module if one
	 * exists, and renders one frame before the replay reload that the caller queues.
	 */
	public void PreLoadingReplay()
	{
		ShowLoadingText();

		//Shut down the menusounds
		RallyGame.s_cMenuModule.StopPlayingMusic();

		//mute the track sounds during replay loading
		if (RallyGame.GetCurrentTrackModule() != null)
		{
			RallyGame.GetCurrentTrackModule().MuteAllSounds();
			RallyGame.GetCurrentTrackModule().TimerStop();
		}

		//wait for eventual effect deactivation (for instance some corona might need little time for its fadeout)
		ForceRender();
	}
	
	/**
	 * Stores the loaded replay under the given name; does nothing when no track module is active.
	 */
	void Save (String sReplayName)
	{
		if (RallyGame.GetCurrentTrackModule() != null)
		{
			RallyGame.GetCurrentTrackModule().GetReplayManager().StoreReplay(sReplayName);
		}
	}

	/**
	 * Pauses first so the replay does not run behind the save screen, and saves both options to
	 * the profile before that screen opens.
	 */
	void OnSave()
	{
		OnPause();
		RallyGame.ms_CurrentPlayer.m_iReplayPPFxOption = m_nCurrFXOption;
		RallyGame.ms_CurrentPlayer.m_iReplayCameraOption = m_nCurrCameraOption;

		m_bReplaySave = true;
		((RallyMainMenuModule)GetModule()).ShowUI(19);
	}
	
	void OnSaveAvi()
	{
		// The first export asks for confirmation through dialog id -1, which OnYesFromDlg turns
		// into StartSaveAvi. If recording is already set up, export resumes with the same file.
		if (!RallyGame.cSingleton.AVIRecordingGetState())
		{
			OnPause();
			YesNoDialog(-1,"&MenuReplaySaveAVIInfoTitle&",
							   "&MenuReplaySaveAVIInfoText&",
							   "&MenuOK&",
							   "&MenuCancel&",
							   null,
							   true,
							   "ID_YES");
		}
		else
		{
			ContinueSaveAvi();
		}
	}
	
	/**
	 * Hides the menu and starts playback before the output file is chosen, then sets up recording
	 * and marks m_bSavingAvi so that Escape or the replay end stops it.
	 */
	void StartSaveAvi()
	{
		HideButtons();
		OnPlay();
		
		String			sReplayAviDir = "Replays\\";
		String			sReplayAviName = "Replay";
		File 			cDir = new File("Replays");
		// If the Replays folder is missing and cannot be created, the error is logged and no
		// recording starts.
		if (!cDir.exists() && !cDir.mkdirs()) 
		{
			GameObject.CrashLogError("[MenuReplay.StartSaveAvi] Can't create directory Replays");
			return;
		}
		
		//name the movie after the loaded replay file
		if (RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly && (RallyGame.GetCurrentTrackModule().m_sLoadedReplayFileName != null))
		{
			sReplayAviName = RallyGame.GetCurrentTrackModule().m_sLoadedReplayFileName;
			int	nSlash = sReplayAviName.lastIndexOf("\\");
			int	nBackSlash = sReplayAviName.lastIndexOf("/");
			int	nStart = 0; 
			if (nSlash > nBackSlash)
			{
				nStart = nSlash + 1;
			}
			else
			{
				nStart = nBackSlash + 1;
			}
			if (nStart == -1)  
			{
				nStart = 0;
			}
			int	nEnd = sReplayAviName.lastIndexOf(".");
			if (nEnd == -1) 
			{
				nEnd = sReplayAviName.length();
			}
				sReplayAviName = sReplayAviName .substring(nStart, nEnd);
			}
		File cAvi = new File(sReplayAviDir + sReplayAviName + ".avi");
		// When the file already exists, the result of Tools.GetNextFileNumber is appended to the
		// name so the earlier movie is kept.
		if (cAvi.exists())
		{
			sReplayAviName += Tools.GetNextFileNumber("Replays/", sReplayAviName, ".avi");
		}
		RallyGame.cSingleton.AVIRecordingStateEnable(sReplayAviDir+sReplayAviName+".avi", 25);
		RallyGame.cSingleton.StartAVIRecording();
		m_bSavingAvi = true;		
	}

	/**
	 * Resumes a recording that was set up before; no new file name is chosen.
	 */
	void ContinueSaveAvi()
	{
		HideButtons();
		OnPlay();
		RallyGame.cSingleton.StartAVIRecording();
		m_bSavingAvi = true;
	}
	
	/**
	 * Hides ID_FRAME_1, ID_FRAME_2 and so on until the first missing number, then the menu, the
	 * title and the mouse cursor. A gap in the numbering ends the walk early.
	 */
	void HideButtons()
	{
		UIWindow cFrame = null;
		int i = 1;
		do {
			cFrame = GetElem("ID_FRAME_" + i);
			if (cFrame != null)  cFrame.Hide();
			i++;
		} while (cFrame != null);
		GetElem("ID_MENU").Hide();
		GetElem("ID_TITLE").Hide();
		RallyGame.s_cMenuModule.GetGlobalCursor().Hide();
	}
	
	/**
	 * Mirror of HideButtons, used when recording ends.
	 */
	void ShowButtons()
	{
		UIWindow cFrame = null;
		int i = 1;
		do {
			cFrame = GetElem("ID_FRAME_" + i);
			if (cFrame != null)  cFrame.Show();
			i++;
		} while (cFrame != null);
		GetElem("ID_MENU").Show();
		GetElem("ID_TITLE").Show();		
		RallyGame.s_cMenuModule.GetGlobalCursor().Show();
	}

	void RestoreText()
	{
		// Disables its own scheduled call so it runs only once.
		DisableCallMethod("RestoreText");
		m_cInfoFX.SetText(m_sTextToRestore);
		m_sTextToRestore = "";
	}

	void OnKeyPressed(int nKey, char cAscii) 
	{
		// In the demo build, any key on a replay-only module restarts the game while this screen
		// is visible, and the input is not passed on.
		if ((RallyGame.s_bE3Demo) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly) 
		{
			if (IsActuallyVisible())
			{
				BreakInputProcessing();
				E3RestartGame();
			} //if
		}
		else
		{
			super.OnKeyPressed(nKey, cAscii);
		} //if
	}

	int m_nTargetCar = 0;
	
	/**
	 * Moves the view back to the first human driver. The loop ends early by setting the index to
	 * the count. If that car has no camera, the previous target is kept and nothing else changes.
	 */
	void SetHumanDriver()
	{
		int lastdriver=m_nTargetCar;
		RaceDriver cDriver=null;
		for(int nDriver=0;nDriver<RallyGame.s_cCurrentRace.GetDriversCount();nDriver++)
		{
			cDriver=RallyGame.s_cCurrentRace.GetDriver(nDriver);
			if (cDriver.GetDriverInfo().IsHuman())
			{
				m_nTargetCar=nDriver;
				nDriver=RallyGame.s_cCurrentRace.GetDriversCount();
			} //if
		} //for
		
		CarCamera cCamera = cDriver.GetCar().m_Camera;
		if (cCamera == null) 
		{
			m_nTargetCar = lastdriver;
			return;
		} //if
	
		RallyGame.s_cCurrentRace.GetDriver(lastdriver).DeactivateView();
		RallyGame.s_cCurrentRace.GetDriver(m_nTargetCar).ActivateView();

		RefreshCameraOption();
		m_cInfoDriver.SetText(cDriver.GetDriverInfo().m_sName);

	} //SetHumanDriver();

	/**
	 * Steps forward through the drivers with wrap-around, skipping any that are neither AI nor
	 * human. The current camera mode is copied to the new car so the view style stays the same. If
	 * the new car or its camera is missing, the target does not change.
	 */
	void OnNextDriver() 
	{
		int	nTmpTargetCar = m_nTargetCar;
		RaceDriver	cDriver = null;

		do
		{
			nTmpTargetCar++;
			if (nTmpTargetCar >= RallyGame.s_cCurrentRace.GetDriversCount())
			{
				nTmpTargetCar = 0;
			} //if
			cDriver = RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar);
		} while (!cDriver.GetDriverInfo().IsAI() && !cDriver.GetDriverInfo().IsHuman());

		if (cDriver.GetCar() == null) return;
		CarCamera cCamera = cDriver.GetCar().m_Camera;
		if (cCamera == null) return;

		// The mode is read from the old target before m_nTargetCar is changed.
		int nOldCamera = RallyGame.s_cCurrentRace.GetDriver(m_nTargetCar).GetCar().GetCamera().GetCameraMode();

		if (RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar) != null &&
			RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar).GetCar() != null &&
			RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar).GetCar().GetCamera() != null)
		{
			RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar).GetCar().GetCamera().SetCameraNow(nOldCamera, true); //keep the camera mode on the new car
		}
		m_nTargetCar = nTmpTargetCar;
		m_cInfoDriver.SetText(cDriver.GetDriverInfo().m_sName);	

		RefreshCameraOption();
	} //OnNextDriver

	/**
	 * Same as OnNextDriver but stepping backwards, from index 0 to the last driver.
	 */
	void OnPrevDriver()
	{
		int	nTmpTargetCar = m_nTargetCar;
		RaceDriver cDriver = null;

		do
		{
			nTmpTargetCar--;
			if(nTmpTargetCar == -1)
			{
				nTmpTargetCar = RallyGame.s_cCurrentRace.GetDriversCount() - 1;
			} //if
			cDriver = RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar);

		} while (!cDriver.GetDriverInfo().IsAI() && !cDriver.GetDriverInfo().IsHuman());

		if (cDriver.GetCar() == null) return;
		CarCamera cCamera = cDriver.GetCar().m_Camera;
		if (cCamera == null) return;
		
		int nOldCamera = RallyGame.s_cCurrentRace.GetDriver(m_nTargetCar).GetCar().GetCamera().GetCameraMode();
		RallyGame.s_cCurrentRace.GetDriver(nTmpTargetCar).GetCar().GetCamera().SetCameraNow(nOldCamera, true); //keep the camera mode on the new car
		m_nTargetCar = nTmpTargetCar;
		
		m_cInfoDriver.SetText(cDriver.GetDriverInfo().m_sName);
		
		RefreshCameraOption();
	} //OnPrevDriver
	
	/**
	 * Any joystick button restarts the game the same way as OnKeyPressed, but only in the demo
	 * case; in other cases button presses are not handled here.
	 */
	void OnInputJoyButton(int iJoyNum, int iButtonNum, boolean bButtonState)
	{
		if ((RallyGame.s_bE3Demo) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly) 
		{
			{
				if (IsActuallyVisible())
				{
					BreakInputProcessing();
					E3RestartGame();
				} //if
			}
		} //if
	} //OnInputJoyButton(...)

	public void	OnInputJoyAxis(int nJoy, int nAxis, float fDelta) 
	{
	} //OnInputJoyAxis(...)

	/**
	 * A joystick hat restarts the demo the same way as a joystick button.
	 */
	public void	OnInputJoyPOV(int nJoy, int nAxis, int nValue) 
	{
	
		if ((RallyGame.s_bE3Demo) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly) 
		{
			{
				if (IsActuallyVisible())
				{
					BreakInputProcessing();
					E3RestartGame();
				} //if
			}
		} //if
		
	} //OnInputJoyPOV(...)

	
	/**
	 * During an export, Escape stops recording, shows the menu again, pauses and focuses the
	 * export button. Otherwise it cancels any pending SetTargetDriver call and leaves like Back.
	 */
	void OnKeyEscape()
	{
		if (m_bSavingAvi)
		{
			ShowButtons();
			RallyGame.cSingleton.StopAVIRecording();
			m_bSavingAvi = false;
			OnPause();

			m_cSaveAvi.SetFocus(true);
		}
		else
		{
			DisableCallMethod("SetTargetDriver");
			OnBack();
		} //if
	} //OnKeyEscape

	public void OnInit()
	{
		super.OnInit();
				
		// The buttons must be stored before ResetMenu, because UpdateButtonsState uses them.
		m_cPlay	 = (UIButton)  (GetElem("ID_PLAY"));
		m_cPause = (UIButton)  (GetElem("ID_PAUSE"));
		m_cRewind = (UIButton) (GetElem("ID_REWIND"));
		m_cStop	= (UIButton)  (GetElem("ID_STOP"));
		m_cSave = (UIButton)  (GetElem("ID_SAVE"));
		m_cSaveAvi = (UIButton)  (GetElem("ID_SAVE_AVI"));
		m_cDriver = (UIButton)  (GetElem("ID_DRIVER"));
		ResetMenu(); //first Reset
		
		((UIMenu) (GetElem("ID_MENU"))).m_nFocusAddSelectorDown = 205;
		((UIMenu) (GetElem("ID_MENU"))).m_nFocusAddSelectorUp = 203;

		m_cInfoFX		= (UIStatic)  (GetElem("ID_FX_TEXT"));
		m_cInfoCamera	= (UIStatic)  (GetElem("ID_CAMERA_TEXT"));
		m_cInfoE3		= (UIStatic)  (GetElem("ID_INFO_E3"));
		m_cInfoDriver	= (UIStatic)  (GetElem("ID_DRIVER_TEXT"));
		
		m_cInfoFX.SetText("");
		m_cInfoCamera.SetText("");

		// The driver label is kept for network races and cleared for all others.
		if (!(RallyGame.s_cCurrentRace instanceof RaceNet))
		{
			m_cInfoDriver.SetText("");
		}
		
		RegisterJoyButtonRequest();
		RegisterJoyAxisRequest();
		ProcessJoy(true);

		int i;

		// The random camera pool gets every selectable mode except the random marker.
		for(i=0;i<m_aiCameras.length;i++)
		{
			if ((m_aiCameras[i]!=CAMERA_RANDOM)) m_aCameraInitial.add(new Integer(m_aiCameras[i]));
		}
	
		// Extra copies of the default camera: 40 * (pool size - 1) / 60 with integer division. For
		// example, 5 modes give 160 / 60 = 2 extra copies, so the pool has 7 entries.
		int iCamPerGame = 40;
		int nDefaultCount = iCamPerGame * (m_aCameraInitial.size() - 1) / 60;
		for (i=0; i<nDefaultCount; i++)
		{
			m_aCameraInitial.add(new Integer(m_nDefaultCamera));
		} //for

		m_aCameraShuffled = new ArrayList(m_aCameraInitial);
		ShuffleList(m_aCameraShuffled);
		
		// The random effect pool holds the real effects except FX_BLUR_MORE and FX_NONE.
		m_aFXInitial.add(new Integer(FX_MOTION_BLUR));
		m_aFXInitial.add(new Integer(FX_RADIAL_BLUR));
		m_aFXInitial.add(new Integer(FX_SATURATE));
		m_aFXInitial.add(new Integer(FX_EDGES));
		m_aFXInitial.add(new Integer(FX_BWTV));
		m_aFXInitial.add(new Integer(FX_OLD_MOVIE));
		m_aFXInitial.add(new Integer(FX_FRESH));
		m_aFXInitial.add(new Integer(FX_COLORHATCH));
		m_aFXInitial.add(new Integer(FX_TILES));

		m_aFXShuffled = new ArrayList(m_aFXInitial);
		ShuffleList(m_aFXShuffled);
	}
	
	void ShuffleList(ArrayList cList)
	{
		Collections.shuffle(cList);
	}
	
	void OnRewind()
	{
		// Restarts the replay from its beginning. The timer then keeps the state from before,
		// running if it was playing and stopped if paused. A paused rewind also sets m_bOnStart,
		// so the next Play reloads the replay again.
		HideLoadingText();
		
		if (!m_bPlaying) m_bOnStart = true;

		ReplayStartPlaying();
		
		if(!m_bPlaying)
		{
			RallyGame.GetCurrentTrackModule().TimerStop();
		}else
		{
			RallyGame.GetCurrentTrackModule().TimerStart();
		}

		RefreshCameraOption();
		UpdateButtonsState();
	}
	
	void OnPlay()
	{
		// Marks the start of the window in which NextShuffledFx may fall back to FX_NONE.
		m_fStartTime = GetTime();

		if (m_bPlayFromShow)
		{
			m_bPlayFromShow = false;
			GetFadeOutWnd().StartFadeIn(null, null);
		} //if
		
		
		HideLoadingText();
		
		// The replay is only restarted when it has not been played since the last stop or rewind.
		if (m_bOnStart) ReplayStartPlaying();
		
		RallyGame.GetCurrentTrackModule().TimerStart();
		m_bPlaying = true;
		m_bOnStart = false;
		UpdateButtonsState();
		m_cPause.SetFocus(true);

		if (m_nCurrFXOption == FX_RANDOM)
		{
			PlayShuffledFx();
		} else
		{
			// If the stored effect cannot be applied, OnFx moves on to the next option.
			if (!SetFxByIndex(m_nCurrEffect))
			{
				OnFx();
			} //if
		}

		RefreshCameraOption();

		if(m_aiCameras[m_nCurrCameraOption] == CAMERA_RANDOM)
		{
			NextShuffledCamera();
		} else
		{
			CarCamera cCamera = GetCamera();
			if (cCamera !=null)
			{
				m_cInfoCamera.SetText(cCamera.GetCurrCameraName());
			} //if
		} //if
	}
	
	void ReplayStartPlaying()
	{
		// Keeps the camera choice across StartPlaying, and applies it again if the camera option
		// changed during the call.
		int nPreLoadCameraOption = m_nCurrCameraOption;
		
		RallyGame.GetCurrentTrackModule().GetReplayManager().StartPlaying();	

		if (m_nCurrCameraOption != nPreLoadCameraOption)
		{
			m_nCurrCameraOption = nPreLoadCameraOption;
			RefreshCameraOption();
		} //if
		
	} //ReplayStartPlaying
	
	/**
	 * Each call hides the pre-race camera and switches the view to the target car. The callers
	 * depend on this, so asking for the camera also sets the view. Returns null when there is no
	 * driver at m_nTargetCar.
	 */
	CarCamera GetCamera()
	{
		Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
		if (cRace.GetDriver(m_nTargetCar) != null) 
		{
			RallyGame.GetCurrentTrackModule().HidePreRaceCamera();
			RallyGame.GetCurrentTrackModule().ActivateDriverCarView(m_nTargetCar);
			return cRace.GetDriver(m_nTargetCar).m_Car.GetCamera();
		}
		return null;
	}
	
	/**
	 * Stops the timer and cancels every automatic effect and camera switch that is waiting, so
	 * nothing changes while paused.
	 */
	void OnPause() 
	{
		m_bPlaying = false;
		RallyGame.GetCurrentTrackModule().TimerStop();
		
		DisableCallMethod("NextFx");
		DisableCallMethod("NextShuffledFx");
		DisableCallMethod("NextRandomCamera");
		DisableCallMethod("NextShuffledCamera");
		
		UpdateButtonsState();
	}
	
	/**
	 * Applies the chosen camera option to the target car. The random option starts shuffled
	 * switching, and a fixed mode is set only if it differs from the current one. Without a camera
	 * the screen leaves through OnBack.
	 */
	void RefreshCameraOption()
	{
		CarCamera cCamera = GetCamera();
		if (cCamera!=null)
		{
			int nCam = m_aiCameras[m_nCurrCameraOption];
			
			if (nCam == CAMERA_RANDOM)
			{
				NextShuffledCamera();
			}
			else
			{
				if (nCam != cCamera.m_nCurrentState)
				{
					cCamera.SetCamera(nCam , true);
				} //if
			} //if
		}
		else
		{
			CallOnFrameEnd("OnBack");
		} //if
	} //RefreshCameraOption

	/**
	 * For a fixed option, the option index is matched to the mode the camera actually shows. The
	 * loop skips the last, random slot, and an unknown mode leaves the index as it was.
	 */
	void RefreshCameraInfo()
	{
		CarCamera cCamera = GetCamera();
		if (cCamera!=null)
		{
			int nCam = m_aiCameras[m_nCurrCameraOption];
			if(nCam != CAMERA_RANDOM)
			{
				for(int i=0;i<m_aiCameras.length-1;i++)
					if (m_aiCameras[i] == cCamera.m_nCurrentState)
					{
						m_nCurrCameraOption = i;
						nCam = m_aiCameras[m_nCurrCameraOption];
						break; //for
					}
			}
			if (nCam == CAMERA_RANDOM) m_cInfoCamera.SetText("&FXRandom& ("+cCamera.GetCurrCameraName()+")");
			else m_cInfoCamera.SetText(cCamera.GetCurrCameraName());
		}
	} //RefreshCameraInfo

	boolean IsRandomCamera()
	{
		if (m_aiCameras == null) return false;
		
		int nCam = m_aiCameras[m_nCurrCameraOption];
		if (nCam == CAMERA_RANDOM) return true;
		else return false;		
	}
	
	/**
	 * Moves to the next camera option with wrap-around. With {0, 2, 5, RANDOM}, option 3 goes to
	 * 4, which wraps to 0. Picking a fixed mode cancels the random timers.
	 */
	void OnCamera()
	{	
		m_nCurrCameraOption++;
		if (m_nCurrCameraOption>=m_aiCameras.length)
		{
			m_nCurrCameraOption=0;
		} //if

		int nCam = m_aiCameras[m_nCurrCameraOption];

		if(nCam == CAMERA_RANDOM)
		{
			NextShuffledCamera();
		} else
		{	
			DisableCallMethod("NextRandomCamera");
			DisableCallMethod("NextShuffledCamera");
			
			CarCamera cCamera = GetCamera();
			if (cCamera!=null)
			{
				cCamera.SetCamera(nCam, true);
				m_cInfoCamera.SetText(cCamera.GetCurrCameraName());
			} //if
		} //if
	} //OnCamera

	/**
	 * Sets the current option again without moving, after fixing an index past the end to 0.
	 */
	void OnSameCamera()
	{	
		if (m_nCurrCameraOption>=m_aiCameras.length)
		{
			m_nCurrCameraOption=0;
		} //if

		int nCam = m_aiCameras[m_nCurrCameraOption];
			
		DisableCallMethod("NextRandomCamera");
		DisableCallMethod("NextShuffledCamera");
		
		CarCamera cCamera = GetCamera();
		if (cCamera!=null)
		{
			cCamera.SetCamera(nCam, true);
			m_cInfoCamera.SetText(cCamera.GetCurrCameraName());
		} //if
	} //OnSameCamera

	/**
	 * Moves to the previous camera option, wrapping from 0 to the random slot at the end.
	 */
	void OnCameraRMB()
	{
		m_nCurrCameraOption--;
		if (m_nCurrCameraOption == -1)
		{
			m_nCurrCameraOption = m_aiCameras.length-1;
		} //if

		int nCam = m_aiCameras[m_nCurrCameraOption];

		if(nCam==CAMERA_RANDOM)
		{
			NextShuffledCamera();
		} else
		{	
			DisableCallMethod("NextRandomCamera");
			DisableCallMethod("NextShuffledCamera");
			
			CarCamera cCamera = GetCamera();
			if (cCamera!=null)
			{
				cCamera.SetCamera(nCam, true);
				m_cInfoCamera.SetText(cCamera.GetCurrCameraName());
			} //if
		} //if
	} //OnCameraRMB

	/**
	 * Draws an entry from the whole pool each time, so repeats can occur and the extra default
	 * camera copies make it the most likely, then schedules itself again.
	 */
	void NextRandomCamera()
	{
		int
			nIdx = Randomizer.GetRandom(0, m_aCameraInitial.size() - 1),
			nCam = ((Integer) m_aCameraInitial.get(nIdx)).intValue();

		CarCamera cCamera = GetCamera();
		if (cCamera!=null)
		{
			cCamera.SetCamera(nCam, true);
			m_cInfoCamera.SetText("&FXRandom& ("+cCamera.GetCurrCameraName()+")");
		} //if
		
		DisableCallMethod("NextRandomCamera");
		float fTime = Randomizer.GetRandom(_CAMERA_CHANGE_TIME_MIN, _CAMERA_CHANGE_TIME_MAX);
		CallMethodIn("NextRandomCamera", fTime);
	} //NextRandomCamera

	/**
	 * Goes through the shuffled pool one entry per call and reshuffles when it wraps, so each
	 * entry is used once per round.
	 */
	void NextShuffledCamera()
	{	
		m_nShuffledCamera++;
		if (m_nShuffledCamera>m_aCameraShuffled.size() - 1)
		{
			m_nShuffledCamera=0;
			ShuffleList(m_aCameraShuffled);
		}
		int nCam = ((Integer) m_aCameraShuffled.get(m_nShuffledCamera)).intValue();
		// For races whose tracer matches kind 5, pool entry 10 is replaced with mode 3.
		if (RallyGame.GetCurrentTrackModule()!=null && RallyGame.GetCurrentTrackModule().GetRace()!=null &&
			RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(5))
		{
			if (nCam == 10)
			{
				nCam = 3;
			} //if
		} //if

		CarCamera cCamera = GetCamera();
		if (cCamera!=null)
		{
			cCamera.SetCamera(nCam, true);

			m_cInfoCamera.SetText("&FXRandom& ("+cCamera.GetCurrCameraName()+")");
		}
		
		// Cancels any waiting call before scheduling the next one, so only one switch timer is
		// active.
		DisableCallMethod("NextShuffledCamera");
		float fTime = Randomizer.GetRandom(_CAMERA_CHANGE_TIME_MIN, _CAMERA_CHANGE_TIME_MAX);
		CallMethodIn("NextShuffledCamera", fTime);
	} //NextShuffledCamera

	/**
	 * Selects effect option nFx. The random option starts shuffled switching. A fixed effect
	 * cancels the random timers, and if it cannot be applied, the next option is tried, or the
	 * previous one when the right mouse button was used.
	 */
	void OnFx(int nFx, boolean bRMB)
	{
		m_nCurrFXOption = nFx;
		if (m_nCurrFXOption == FX_RANDOM)
		{
			PlayShuffledFx();
		} else
		{
			DisableCallMethod("NextFx");
			DisableCallMethod("NextShuffledFx");

			m_bFXShuffle = false;
			m_nCurrEffect = m_nCurrFXOption;
			m_nShuffledListInd = m_nCurrEffect - 1;			

			if(!SetFxByIndex(m_nCurrEffect))
			{
				if (bRMB)
				{
					OnFxRMB();
				} else
				{
					OnFx();
				} //if
			} //if
		} //if

	} //OnFX

	/**
	 * Starts with the effect stored in the profile. A stored -1 fails in SetFxByIndex, so OnFx
	 * moves on to option 0.
	 */
	void StartPPFx()
	{
		OnFx(RallyGame.ms_CurrentPlayer.m_iReplayPPFxOption, false);
	} //StartPPFx

	void PlayShuffledFx()
	{
		NextShuffledFx();
	}

	/**
	 * Wraps at FX_count, so after FX_NONE comes FX_RANDOM and then FX_MOTION_BLUR.
	 */
	void OnFx()
	{
		m_nCurrFXOption++;
		if (m_nCurrFXOption >= m_tFXOptionNames.length) m_nCurrFXOption = 0;
		OnFx(m_nCurrFXOption, false);
	} //OnFX

	void OnFxRMB()
	{
		m_nCurrFXOption--;
		if (m_nCurrFXOption < 0) m_nCurrFXOption = m_tFXOptionNames.length - 1;
		OnFx(m_nCurrFXOption, true);
	} //OnFXRMB
	
	/**
	 * Picks a random effect from the pool. If it cannot be applied, every copy is removed from the
	 * pool, and an empty pool gets FX_NONE so later draws still have an entry.
	 */
	void NextFx()
	{
		int i, iFX;
		
		int
				nFXIndex = Randomizer.GetRandom(0, m_aFXInitial.size() - 1),
				nFX = ((Integer) m_aFXInitial.get(nFXIndex)).intValue();

		if(!SetFxByIndex(nFX))
		{
			i = 0;
			while (i < m_aFXInitial.size())
			{
				iFX = ((Integer) m_aFXInitial.get(i)).intValue();
				if(iFX == nFX)
				{
					m_aFXInitial.remove(i);
					if(m_aFXInitial.size() == 0)
					{
						m_aFXInitial.add(new Integer(FX_NONE));
						return;
					}
				} else
				{
					i++;
				}
			} //while
		} //if
	} //NextFx

	/**
	 * Shows the next effect of the shuffled round and schedules the next change. An effect that
	 * fails outside the fallback window is removed from both pools, and the method calls itself at
	 * once to try the next one.
	 */
	void NextShuffledFx()
	{
		int i, iFX;
		
		m_nShuffledFX++;
		if (m_nShuffledFX > m_aFXShuffled.size() - 1)
		{
			m_nShuffledFX = 0;
			ShuffleList(m_aFXShuffled);
		} //if

		int nFX = ((Integer) m_aFXShuffled.get(m_nShuffledFX)).intValue();
		
		// Seconds since OnPlay; within _PPFX_FORCE_GLOW_TIME a failed effect is replaced with
		// FX_NONE instead of being removed.
		float	fTime = GetTime() - m_fStartTime;

		if (fTime < _PPFX_FORCE_GLOW_TIME)
		{
			if (!SetFxByIndex(nFX))
			{
				nFX = FX_NONE;
			}
		} //if
		
		//an effect that can't be applied is dropped from both lists and the next one is tried
		if(!SetFxByIndex(nFX))
		{
			for(i=0;i<m_aFXShuffled.size();i++)
			{
				iFX = ((Integer) m_aFXShuffled.get(i)).intValue();
				if(iFX != nFX) continue;

				m_aFXShuffled.remove(i);
				if(m_aFXShuffled.size() == 0)
				{
					m_aFXShuffled.add(new Integer(FX_NONE));
				} //if
				break; //for
			} //for

			for(i=0;i<m_aFXInitial.size();i++)
			{
				iFX = ((Integer) m_aFXInitial.get(i)).intValue();
				if(iFX!=nFX) continue;

				m_aFXInitial.remove(i);
				if(m_aFXInitial.size() == 0)
				{
					m_aFXInitial.add(new Integer(FX_NONE));
				} //if
				break; //for
			} //for

			NextShuffledFx();
			return;
		} //if

		DisableCallMethod("NextShuffledFx");
		fTime = Randomizer.GetRandom(_PPFX_CHANGE_TIME_MIN, _PPFX_CHANGE_TIME_MAX);
		CallMethodIn("NextShuffledFx", fTime);
	} //NextShuffledFx
	
	/**
	 * Valid indices are 0 to FX_count - 2 (0..10), so FX_NONE can be applied and FX_RANDOM, which
	 * has no file, is rejected. m_nCurrEffect and the label change only when the track module
	 * accepts the file.
	 */
	boolean SetFxByIndex(int nFX)
	{
		if(nFX < 0 || nFX >= m_tPostProcess.length - 1) return false;
		if (!RallyGame.GetCurrentTrackModule().PPFXReplay(m_tPostProcess[nFX])) return false;
		
		m_nCurrEffect = nFX;
		SetPPFXNameInMenu();
		return true;
	}

	/**
	 * For races whose tracer matches kind 4 or 3, each car tracer's orientation point is reset to
	 * the first one and its visible marker is hidden. The cast class depends on which kind
	 * matched.
	 */
	void ResetOPS()
	{
		if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(4))
		{
			RaceDriver cDriver;
			BajaRaceCarTracer cTracer;
			Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
			for (int i=0; i<cRace.GetDriversCount(); i++)
			{
				cDriver = cRace.GetDriver(i);	
				if (cDriver != null && cDriver.GetCar() != null && cDriver.GetCar().GetTracer() != null)
				{
					cTracer = (BajaRaceCarTracer)cDriver.GetCar().GetTracer();
					cTracer.m_CurrOrientationPoint = null;
					cTracer.m_iCurrOrientationPoint = 0;
					if (cTracer.m_VisibleOrientationPoint != null)
					{
						cTracer.m_VisibleOrientationPoint.EnableRendering(false);
					} //if
				} //if
			} //for
		} else if (RallyGame.GetCurrentTrackModule().GetRace().GetRaceTracer().Is(3))
		{
			RaceDriver cDriver;
			LegalRaceCarTracer cTracer;
			Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
			for (int i=0; i<cRace.GetDriversCount(); i++)
			{
				cDriver = cRace.GetDriver(i);	
				if (cDriver != null && cDriver.GetCar() != null && cDriver.GetCar().GetTracer() != null)
				{
					cTracer = (LegalRaceCarTracer)cDriver.GetCar().GetTracer();
					cTracer.m_CurrOrientationPoint = null;
					cTracer.m_iCurrOrientationPoint = 0;
					if (cTracer.m_VisibleOrientationPoint != null)
					{
						cTracer.m_VisibleOrientationPoint.EnableRendering(false);
					} //if
				} //if
			} //for
		} //if
	} //ResetOPS
	
	/**
	 * Returns to the start state: the replay is restarted and halted, screen 18 is shown, and all
	 * waiting calls, including a queued OnPlay, are cancelled.
	 */
	void OnStop()
	{
		HideLoadingText();

		m_bPlaying = false;
		m_bOnStart = true;
		UpdateButtonsState();
		
		ReplayStartPlaying();
		
		RallyGame.GetCurrentTrackModule().TimerStop();
		RallyGame.s_cMenuModule.ShowUI(18);

		RefreshCameraOption();
		
		DisableCallMethod("OnPlay");
		DisableCallMethod("NextFx");
		DisableCallMethod("NextShuffledFx");		
		DisableCallMethod("NextRandomCamera");
		DisableCallMethod("NextShuffledCamera");		

		ResetOPS();
    }

	/**
	 * The view returns to the human driver first. Then both options are saved to the profile,
	 * timers and AVI recording are shut down, and the next screen depends on how the replay was
	 * opened: a replay-only module deletes its race.
	 */
	void OnBack() 
	{ 
		SetHumanDriver();
		
		if(RallyGame.GetCurrentTrackModule() == null)
		{
			return;
		}
		//remember PPFXOption
		RallyGame.ms_CurrentPlayer.m_iReplayPPFxOption = m_nCurrFXOption;
		RallyGame.ms_CurrentPlayer.m_iReplayCameraOption = m_nCurrCameraOption;
		RallyGame.ms_CurrentPlayer.SaveProfile();

			DisableCallMethod("NextFx");
			DisableCallMethod("NextShuffledFx");
			DisableCallMethod("NextRandomCamera");
			DisableCallMethod("NextShuffledCamera");		
			DisableCallMethod("OnNextDemo");		
			RallyGame.GetCurrentTrackModule().TimerStop();

			//for recorded movie
			RallyGame.cSingleton.AVIRecordingStateDisable();

		
			if (RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly)
			{
				RallyGame.DeleteCurrentRace();
				
				((RallyMainMenuModule) GetModule()).ShowUI(0);
			} else
			{
				if (RallyGame.IsArcadeMode())
					((RallyMainMenuModule) GetModule()).ShowUI(17);
				else
				((RallyMainMenuModule) GetModule()).ShowUI(16);
			} //if

		}
	/**
	 * The restart runs from RestartAfterFadeOut, called back when the fade-out is done.
	 */
	void E3RestartGame()
	{
		GetFadeOutWnd().StartFadeOut(this, "RestartAfterFadeOut", true);
	}

	void RestartAfterFadeOut()
	{
		TrackModule	cModule = RallyGame.GetCurrentTrackModule();

		RallyGame.s_cMenuModule.HideAllUIs();
		// Clears the replay-only flag before Restart, so the module restarts as a normal race.
		cModule.m_bModuleForReplayOnly = false;	
		cModule.Restart(false);

		GetFadeOutWnd().StartFadeIn(null, null);
	} //RestartAfterFadeOut

	/**
	 * Scheduled by OnReplayEnd when replays loop; it reloads and rewinds like the Rewind button.
	 */
	void OnRewindAfterReplayEnd()
	{
		PreLoadingReplay();
		CallOnFrameEnd("OnRewind");
	} //OnRewindAfterReplayEnd

	/**
	 * Ends any export and cancels the timers. Then it either loops back after 4 seconds or returns
	 * to the start state, and in the demo build it moves on to the next demo after 2 seconds.
	 */
	void OnReplayEnd()
	{
		if (m_bSavingAvi)
		{
			ShowButtons();
			RallyGame.cSingleton.StopAVIRecording();
			m_bSavingAvi = false;
		}
		
		DisableCallMethod("NextFx");
		DisableCallMethod("NextShuffledFx");
		DisableCallMethod("NextRandomCamera");
		DisableCallMethod("NextShuffledCamera");		


			if (RallyGame.m_bReplayLoop)
			{
				PreLoadingReplay();
				CallMethodIn("OnRewindAfterReplayEnd", 4.0f);
			} else
			{
				m_bPlaying = false;
				m_bOnStart = true;
				UpdateButtonsState();
				if ((RallyGame.s_bE3Demo) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly)
					CallMethodIn("OnNextDemo", 2.0f);
			}

		ResetOPS();
	} //OnReplayEnd

	void OnNextDemo()
	{
		RallyGame.PlayNextDemo();
	}

	boolean m_bSpectate=false;
	
	/**
	 * An Integer argument sets the realism used for the title of a replay-only module; any other
	 * argument clears it to -1.
	 */
	public void Show(Object cData) 
	{
		if (cData instanceof Integer) 
		{
			m_nRealism = ((Integer)cData).intValue();
		}
		else 
		{
			m_nRealism=-1;
		}

		super.Show(cData);
	}
	
	public void Show(){

		//get camera count first
		int nCount = 0;
		// The camera table is rebuilt the same way as in the constructor each time the screen is
		// shown.
		for (int i=0; i<16; i++)
			if (CarCamera.CanUseCameraForReplay(i)) 
				nCount++;
		nCount++; //random count

		//alloc array
		m_aiCameras = new int[nCount];

		nCount = 0;
		for (int i=0; i<16; i++)
			if (CarCamera.CanUseCameraForReplay(i)) 
				m_aiCameras[nCount++] = i;
				

		//set random camera event
		m_aiCameras[nCount] = CAMERA_RANDOM;


		// Timers left from an earlier showing are cancelled before the effect is chosen again.
		DisableCallMethod("NextFx");
		DisableCallMethod("NextShuffledFx");
		DisableCallMethod("NextRandomCamera");
		DisableCallMethod("NextShuffledCamera");
		
		StartPPFx();

		m_nCurrCameraOption = RallyGame.ms_CurrentPlayer.m_iReplayCameraOption;
		// A stored -1 or an index past the table selects the last slot, the random camera.
		if (m_nCurrCameraOption == -1 || m_nCurrCameraOption >= m_aiCameras.length)
		{
			m_nCurrCameraOption = m_aiCameras.length - 1;
		} //if

		m_nCurrFXOption = RallyGame.ms_CurrentPlayer.m_iReplayPPFxOption;
		if (m_nCurrFXOption == -1) 
		{
			m_nCurrFXOption = FX_RANDOM;
		} //if
		
		SetPPFXNameInMenu();
		SetCameraNameInMenu();

		if (m_bInited && m_cInfoE3!=null)
		{
			if ((RallyGame.s_bE3Demo) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly)
			{
				m_cInfoE3.Show();
			} else
			{
				m_cInfoE3.Hide();
			} //if
		} //if
		
		// After a save, or for the spectate screen, the menu is only shown again. In other cases
		// the screen fades out, shows the pre-race camera, and queues OnPlay, which fades back in.
		if (m_bReplaySave || m_bSpectate)
		{
			super.Show(); 
		}
		else
		{
			//PlayFadeOut
			if (!(this instanceof MenuSpectate))
			{
				GetFadeOutWnd().ForceFadeOut(true);
				ForceRender();
				m_bPlayFromShow=true;
			} //if
			
			ResetMenu();
			super.Show(); 
			RallyGame.GetCurrentTrackModule().ShowPreRaceCamera();
			ForceRender();
			PreLoadingReplay();
			CallOnFrameEnd("OnPlay");
		}

		// The stored options are loaded again after the menu is shown.
		m_nCurrCameraOption = RallyGame.ms_CurrentPlayer.m_iReplayCameraOption;
		
		if (m_nCurrCameraOption == -1 || m_nCurrCameraOption >= m_aiCameras.length)
		{
			m_nCurrCameraOption = m_aiCameras.length - 1;
		} //if

		m_nCurrFXOption = RallyGame.ms_CurrentPlayer.m_iReplayPPFxOption;
		if (m_nCurrFXOption == -1) 
		{
			m_nCurrFXOption = FX_RANDOM;
		} //if
		
		m_bReplaySave = false;
		
		TryPlayMusic();

		
		ResetOPS();
		
		if(RallyGame.s_cCurrentRace == null)
		{
			
			return;
		} //if
		
		for(int i=0; i <RallyGame.s_cCurrentRace.GetDriversCount(); i++)
		{
			RaceDriver cDriver = RallyGame.s_cCurrentRace.GetDriver(i);
			if(cDriver == null) continue;
			
			cDriver.GetCar();
		}
	} //Show

	void SetCameraNameInMenu()
	{
		CarCamera cCamera = GetCamera();
		if (cCamera !=null)
		{
		
			// In random mode the label names the camera now in use, for example "&FXRandom& (" +
			// name + ")".
			if (m_aiCameras[m_nCurrCameraOption] == CAMERA_RANDOM)
			{
				m_cInfoCamera.SetText("&FXRandom& ("+cCamera.GetCurrCameraName()+")");
			} else
			{
				m_cInfoCamera.SetText(cCamera.GetCameraName(m_aiCameras[m_nCurrCameraOption]));
			} //if
		} //if
	} //SetCameraNameInMenu

	/**
	 * In random mode the current effect appears in brackets, so random with FX_SATURATE reads
	 * "&FXRandom& (&FXSaturate&)".
	 */
	void SetPPFXNameInMenu()
	{
		String
					sEffectName = m_tFXOptionNames[m_nCurrEffect];

		if (m_nCurrFXOption == FX_RANDOM)
		{
			m_cInfoFX.SetText(m_tFXOptionNames[FX_RANDOM] + " (" + sEffectName + ")");
		} else
		{
			m_cInfoFX.SetText(sEffectName);
		} //if
	} //SetPPFXNameInMenu

	void UpdateTitleAndSubtitle()
	{
		if (!RallyGame.GetGameLogic().IsCurrentRaceATestDrive())
		{
			int	nRealism = RallyGame.ms_CurrentPlayer.m_nRealism;
			// The realism passed to Show is only used for replay-only modules; other modules use
			// the player's setting.
			if ((m_nRealism != -1) && RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly)
			{			
				nRealism = m_nRealism;	
			} 
			RallyGame.s_RealismSettings.GetRealismName(nRealism);

			((UIStatic)(GetElem("ID_TITLE"))).SetText(RallyGame.s_cGameLogic.GetName());
			((UIStatic)(GetElem("ID_SUB_TITLE"))).SetText((GameLogic.GetCurRaceInfo().m_sCupID != null ? "&" + GameLogic.GetCurRaceInfo().m_sCupID + "_NAME& - " : "") + GameLogic.GetCurRaceInfo().GetName());
 		} else
		{
			((UIStatic)(GetElem("ID_TITLE"))).SetText("&TestDriveTitle&");
			((UIStatic)(GetElem("ID_SUB_TITLE"))).SetText("");
		} //if

	} //UpdateTitleAndSubtitle

	/**
	 * Scheduled calls are cancelled around stopping the music, and the track module goes back to
	 * the menu post-process effect.
	 */
	public void Hide()
	{

		super.Hide();
		
		DisableCallMethods();
		TryStopMusic();
		DisableCallMethods();		

		if (RallyGame.GetCurrentTrackModule() != null)
		{
			RallyGame.GetCurrentTrackModule().PPFXMenu();
		}
	}
	
	void UpdateButtonsState()
	{
		// The active Play or Pause button is drawn checked and tinted. Its m_bActive is set only
		// while it is changed and is left false afterwards.
		if (m_bPlaying)
		{
			m_cPlay.m_bActive=true; 
			m_cPlay.SetCheck(true);
			m_cPlay.SetColor(0.5372549f,0.5372549f,1f);
			m_cPlay.m_bActive=false; 
			
			m_cPause.m_bActive=true; 
			m_cPause.SetColor(1, 1, 1);
			m_cPause.SetDisabled(false);
			m_cPause.SetFocus(false);
			m_cPause.SetCheck(false);
		}
		else
		{
			m_cPlay.m_bActive=true; 
			m_cPlay.SetFocus(false);
			m_cPlay.SetCheck(false);
			m_cPlay.SetColor(1, 1, 1);
			
			if (m_bOnStart)
			{
				m_cPause.m_bActive=true; 
				m_cPause.SetDisabled(true);
				m_cPause.SetFocus(false);
				m_cPause.SetCheck(false);
				m_cPause.SetColor(1, 1, 1);
				
			}
			else
			{			
				m_cPause.m_bActive=true; 
				m_cPause.SetCheck(true);
				m_cPause.SetColor(0.5372549f,0.5372549f,1f);
				m_cPause.m_bActive=false; 
			}
		} //if

		
		// Stop is enabled only while playing, and Rewind is disabled at the start or while paused.
		m_cStop.SetDisabled(!m_bPlaying);
		m_cRewind.SetDisabled(m_bOnStart || m_cPause.m_bChecked);

		( (UIControlObject) (GetElem("ID_MENU")) ).SetFocus(true);

		if (m_cSave!=null && RallyGame.GetCurrentTrackModule() != null)
		{
			// A replay loaded only for viewing cannot be saved again.
			m_cSave.SetDisabled(RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly);
		}
		if(m_cSaveAvi != null)
		{
			m_cSaveAvi.SetDisabled(!RallyGame.ms_bCanRecordAVI);
		}
	} //UpdateButtonsState
	
	/**
	 * Puts the screen in its start state: not playing, at the start, with no background.
	 */
	void ResetMenu()
	{
		m_bShowBackground = false;
		m_bPlaying = false;
		m_bOnStart = true;
		UpdateButtonsState();
	}
	
	float m_fLastCameraInfoRefreshedTime = -1f;

	/**
	 * Asks the menu module to play the replay music; the result is false in each case.
	 */
	boolean TryPlayMusic()
	{
		if (RallyGame.s_cMenuModule!=null)
		{
			RallyGame.s_cMenuModule.PlayReplayMusic();
		} //if

		return false;
	} //TryPlayMusic
	
   void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);

		switch (nID)
		{
			// Id -1 is the export confirmation opened by OnSaveAvi.
			case -1:
				StartSaveAvi();
				break;
		}
   }
	
   void OnNoFromDlg(int nID)
	{
		super.OnNoFromDlg(nID);
   }

} //MenuReplay
