/*
 * Runs a race track as an engine module. On creation it sets clipping, physics, post-process and
 * effect defaults. After creation it creates the race object for a single-player or server
 * session, and it routes the pause, pre-race, post-race, death and tournament menus through the
 * shared menu module. Most behaviour hangs off m_Race: menus pause and unpause it, the HUD helpers
 * walk its drivers, and surface lookup reads its weather and tracer. OnCreate records the initial
 * view ranges before UpdateVideoSettings scales them, and ProcessOnActivate schedules the pre-race
 * menu, whose counterpart BackFromMenuPreRace unpauses the race and restores the HUDs. The module
 * also builds tape poles along the track, picks post-process effects by mode, persists the race
 * reference and random seed in save chunks, and handles developer keys.
 */
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class TrackModule extends NetTrackModule
{
	/**
	 * Near and far distances passed to GameObject.SetDefaultClipping in OnCreate; only values
	 * assigned before OnCreate runs reach that call.
	 */
	public float fDefaultClipNear = 10.0f;
	public float fDefaultClipFar = 40000.0f;

	/**
	 * Current race. It is assigned only through SetRace, which also publishes it as
	 * RallyGame.s_cCurrentRace, or through SGLoadChunk. It is null until then, and many menu and
	 * developer-key paths dereference it directly, so they rely on a race existing.
	 */
	Race m_Race = null;
	/**
	 * Reset to 0 in OnCreate, in the no-argument Restart and by developer key 50.
	 */
	int  m_nPartIndex = 0;

	TracesTexturesManager m_cTracesTexturesManager = null;

	TrackDescriptionNormal m_cRawTrackDesc = null;

	/**
	 * Seconds between the two most recent OnFrame calls; static, so every instance of this module
	 * shares one value.
	 */
	static float m_fFrameTime = 0.0f;

	/**
	 * A value of -1 means no previous frame is known; OnFrame then seeds it with the current time
	 * so that the first delta is 0, and SGUpdate puts the sentinel back after a load.
	 */
	float m_fLastFrameTime = -1.0f;

	CurveEditorApp m_cEditorApp = null;

	/**
	 * Component-wise reciprocal of the terrain size, filled in OnCreate; a terrain 4000 units wide
	 * gives fX = 0.00025.
	 */
	Vector m_vTerrainSizeReversed = new Vector(1.0f,1.0f,1.0f);

	private ReplayManager m_cReplayManager = null;

	/**
	 * When true, IsMenuPreRaceAllowed returns false, so activation and ShowMenuPreRace both skip
	 * the pre-race menu.
	 */
	boolean m_bModuleForReplayOnly = false;
	String m_sLoadedReplayFileName = null;
	/**
	 * Set by ShowMenuPause and cleared by BackFromMenuPause, the restart methods and the
	 * escape-key repair path; while it is set, the driver-dead and engine-failure menus are not
	 * shown.
	 */
	boolean m_bAlreadyPaused = false;
	/**
	 * Cleared while the pre-race, post-race or death menus are up, and set again on resume or
	 * restart; CanShowMenuPause and developer key 66 both require it.
	 */
	boolean m_bCanPause = true;

	/**
	 * Written by SGSaveChunk and fed back to ResetRandom in SGUpdate, so a loaded game restarts
	 * the random sequence from the saved seed.
	 */
	long m_lRandomSeed = 0;

	// initial view ranges for objects
	float m_fInitialObjectsBlendRange = 0.0f;
	/**
	 * The initial ranges are recorded once in OnCreate and serve as the values UpdateViewRanges
	 * reaches at view distance 10.
	 */
	float m_fInitialObjectsVisibilityRange = 0.0f;
	float m_fInitialTreesVisibilityRange = 0.0f;
	float m_fInitialTreesBlendRange = 0.0f;

	/**
	 * Full-screen text sprite that shows the name of the last screenshot; it is created in
	 * OnCreate and removed and deleted in OnDestroy.
	 */
	private Sprite m_cScreenShotInfo = null;

	/**
	 * Terrain map handle; any non-zero value makes OnDestroy call RemoveTerrainMap and reset it to
	 * 0.
	 */
	public int m_nRoadMap = 0;

	/**
	 * Copy of m_iRainDropsNumber taken before base creation runs.
	 */
	public int m_iOriginalRainDropsNumber = 0;

	boolean m_bPlayInRaceMusic = true;

	public void OnCreate()
	{
		// Read before super.OnCreate so the copy holds the value present before base
		// initialisation.
		m_iOriginalRainDropsNumber = m_iRainDropsNumber;

		super.OnCreate();

		GameObject.SetDefaultClipping(fDefaultClipNear, fDefaultClipFar);

		SetPhUpdateGranularity(0.02f);

		InitFXSystem();

		m_cReplayManager = new ReplayManager(this);

		// The division is in float, so a zero terrain size component would yield infinity rather
		// than throw.
		m_vTerrainSizeReversed.fX = 1.0f/GetTerrainSize().fX;
		m_vTerrainSizeReversed.fY = 1.0f/GetTerrainSize().fY;
		m_vTerrainSizeReversed.fZ = 1.0f/GetTerrainSize().fZ;

		m_cTracesTexturesManager = new TracesTexturesManager();
		m_cTracesTexturesManager.InitTexturesNames();

		SetName("TrackModule");

		// These must be read before UpdateVideoSettings, because UpdateViewRanges overwrites the
		// live object ranges with values derived from them; reading them afterwards would scale
		// the already-scaled ranges.
		m_fInitialObjectsVisibilityRange = GetObjectsVisibilityRangeFade();
		m_fInitialObjectsBlendRange = GetObjectsVisibilityRangeBlend();

		m_fInitialTreesVisibilityRange = GetTreesVisibilityRange();
		m_fInitialTreesBlendRange = GetTreesVisibilityBlendRange();

		Settings cSettings = null;
		// GetSettings(false) and GetSettings(true) select the local and network settings sets;
		// this is the same choice that GetSettings(IsNetModule()) makes elsewhere.
		if(!IsNetModule())
			cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		else
			cSettings = RallyGame.ms_CurrentPlayer.GetSettings(true);

		// cSettings is dereferenced with no null check, so the current player must already have
		// settings.
		GameObject.SetTextureFiltering(cSettings.nTextureFiltering);

		UpdateVideoSettings();

		// The sprite covers the whole screen with its text anchored top-centre; OnTakeScreenShot
		// writes into it and SGUpdate hides it.
		m_cScreenShotInfo = (Sprite)CreateObject("Sprite");
		AddSprite(m_cScreenShotInfo);
		m_cScreenShotInfo.SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
		m_cScreenShotInfo.SetFont(fonts.GetProperFont("MenuMedium"));
		m_cScreenShotInfo.SetFontScale(fonts.GetProperFontScale("MenuMedium",1.0f));
		m_cScreenShotInfo.SetTextPosFlags(ESpriteText.HORIZ_MIDDLE | ESpriteText.VERT_TOP);

		// Effect definitions are built with reduced dust only when IsFXDustReduced says so, which
		// happens only in net modules whose server setting requests it; OnDestroy calls
		// DestroyFXDefs.
		CarFX.InitFXDefs(IsFXDustReduced());

		m_nPartIndex = 0;
	}

	/**
	 * Re-applies view ranges, per-car details and the post-process slot from the current player's
	 * settings.
	 */
	void UpdateVideoSettings()
	{
		UpdateViewRanges();
		UpdateCarSettings();
		UpdatePPFXMode();
	}

	/**
	 * Refreshes input only for human drivers owned by this machine (bNetIsOwner); the cast assumes
	 * each such driver's controller is a HumanCarController. It does nothing without a race.
	 */
	void UpdateControllerSettings()
	{
		if(m_Race != null)
		{
			for(int i = 0 ; i<m_Race.m_aRaceDrivers.size() ; i++)
			{
				RaceDriver cDriver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);

				if(cDriver instanceof HumanRaceDriver &&
				   cDriver.bNetIsOwner)
					((HumanCarController)cDriver.m_Controller).RefreshInputSettings();
			}
		}
	}

	/**
	 * Stores the new value in the settings object and recomputes the ranges immediately, so the
	 * change shows without waiting for UpdateVideoSettings.
	 */
	void SetViewDistance(int n)
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(IsNetModule());
		cSettings.nViewDistance = n;
		UpdateViewRanges();
	}
	int GetViewDistance()
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(IsNetModule());
		return cSettings.nViewDistance;
	}
	/**
	 * Fractions of the initial ranges used at view distance 0; objects and grass use 0.6, and the
	 * tree fraction feeds only the tree minimums computed below.
	 */
	float fMinViewDistCoeff = 0.6f;
	float fMinViewDistTreesCoeff = 0.33f;
	/**
	 * Linearly interpolates between the minimum and the initial range by nViewDistance / 10. For
	 * view distance 5 and an initial object fade range of 1000, the minimum is 600 and the result
	 * is 600 + 0.5 × 400 = 800. The grass multiplier at 5 is 0.6 + 0.5 × 0.4 = 0.8, and it reaches
	 * 1.0 at 10.
	 */
	void UpdateViewRanges()
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(IsNetModule());

		// trees
		float fMinTreesVisRange = fMinViewDistTreesCoeff * m_fInitialTreesVisibilityRange;
		float fMinTreesBlendRange = fMinViewDistTreesCoeff * m_fInitialTreesBlendRange;

		// Tree ranges are set to the fixed values 0.9 × 100000 and 100000, so the view distance
		// setting does not change them.
		SetTreesVisibilityRange(0.9f * 100000.0f, 100000.0f);

		// grass
		SetGrassVisMul(fMinViewDistCoeff + cSettings.nViewDistance / 10.0f * (1 - fMinViewDistCoeff));

		// objects
		float fMinObjVisRange = fMinViewDistCoeff * m_fInitialObjectsVisibilityRange;
		float fMinObjBlendRange = fMinViewDistCoeff * m_fInitialObjectsBlendRange;
		
		// The blend range is passed first and the fade range second, the same order
		// CreateTrackTapes uses when it re-applies the current ranges.
		SetObjectsVisibilityRange(fMinObjBlendRange + cSettings.nViewDistance/10.0f*(m_fInitialObjectsBlendRange-fMinObjBlendRange),
								  fMinObjVisRange + cSettings.nViewDistance/10.0f*(m_fInitialObjectsVisibilityRange-fMinObjVisRange));

	}

	/**
	 * Does nothing without a race. Otherwise it refreshes car details and traction control for
	 * every driver that currently has a car.
	 */
	void UpdateCarSettings()
	{
		if(GetRace() != null)
		{
			for(int i=0; i<GetRace().GetDriversCount(); i++)
			{
				RaceDriver cDriver = GetRace().GetDriver(i);
				if(cDriver.GetCar() != null)
				{
					cDriver.GetCar().UpdateCarDetails();
					cDriver.GetCar().UpdateTractionControlFromSettings();
				}
			}
		}
	}

	/**
	 * Runs after creation: it picks how the race is created, then prepares the post-race menu that
	 * matches the mode.
	 */
	public void OnPostCreate()
	{
		super.OnPostCreate();

		CrashLogInfo("[TrackModule.OnPostCreate]\n");

		if(RallyGame.IsNetRace())
		{
			// A Role of 4 takes the server path, which creates a RaceNet; any other role in a net
			// race goes to InitializeClient, which creates no race here.
			if(Role == 4)
			{
				InitializeServer();
			}
			else
			{
				InitializeClient();
			}
		}
		else
			InitializeSingleRace();

		if(IsNetModule())
		{
			RallyGame.s_cMenuModule.GetUI(45);
		}
		else
		{
			// GetRace() is dereferenced when a post-race menu exists, so a race must already be
			// registered with this module by this point.
			MenuPostRace cPostRace = null;

			if(RallyGame.IsArcadeMode())
				cPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(17);
			else
				cPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(16);

			if(cPostRace != null)
				cPostRace.PrecachePlayerList(GetRace().GetDriversCount());
		}
	}

	public void InitializeSingleRace()
	{
		// The created object is not stored here; m_Race is assigned only through SetRace or
		// SGLoadChunk.
		Race cRace = (Race)CreateObject("Race");
	}

	public void InitializeServer()
	{
		Race cRace = (Race)CreateObject("RaceNet");
	}

	public void InitializeClient()
	{
	}

	/**
	 * Runs the base cleanup first, then removes that host's driver from the race if one exists.
	 */
	public void CleanUpAfterClient(int nHostID)
	{
		super.CleanUpAfterClient(nHostID);
		if(m_Race != null)
		{
			m_Race.DeleteClientDriver(nHostID);
		}
	}

	/**
	 * Keeps the module field and the global current race in step; ShowMenuPostRace and Restart
	 * read the global one.
	 */
	void SetRace(Race cRace)
	{
		m_Race = cRace;
		RallyGame.s_cCurrentRace = cRace;
	}

	Race GetRace()
	{
		return m_Race;
	}

	ReplayManager GetReplayManager()
	{
		return m_cReplayManager;
	}

	/**
	 * Deletes the race, unregisters the screenshot sprite before deleting it, removes the road
	 * terrain map, and clears all effects and effect definitions. Each field is nulled or zeroed
	 * after release, so a second call skips what is already gone.
	 */
	public void OnDestroy()
	{
		if(m_Race != null)
		{
			m_Race.delete();
			m_Race = null;
		}

		if(m_cScreenShotInfo != null)
		{
			RemoveSprite(m_cScreenShotInfo);
			m_cScreenShotInfo.delete();
			m_cScreenShotInfo = null;
		}

		if(m_nRoadMap != 0)
		{
			RemoveTerrainMap(m_nRoadMap);
			m_nRoadMap = 0;
		}


		FXDeleteAll();
		CarFX.DestroyFXDefs();

		System.gc();
	}

	/**
	 * Registers a rain observer only for the first human driver found. The loop returns at that
	 * driver even when its view ID is 0, so later humans are never considered.
	 */
	public void InitRainManager()
	{
		super.InitRainManager();

		if(m_Race == null)
		{
			return;
		}

		for(int i=0; i<m_Race.GetDriversCount(); i++)
		{
			RaceDriver cDrv = m_Race.GetDriver(i);

			if(cDrv.GetDriverInfo().IsHuman())
			{
				if(cDrv.GetViewID() != 0)
					RegisterRainObserverForView(cDrv.GetViewID());
				return;
			}
		}
	}

	/**
	 * Uses the view's camera with the fixed parameters 450 and 1000; ActivateView calls this for
	 * each activated view while rain is enabled.
	 */
	public void RegisterRainObserverForView(int iViewID)
	{

		Camera cCam = GetViewCamera(iViewID);
		RegisterRainObserver(cCam, 450.0f, 1000.0f);
	}

	/**
	 * Set by ProcessOnActivate and cleared by ProcessOnDeactivate; IsActive reports it.
	 */
	private boolean m_bActive = false;
	boolean IsActive()
	{
		return m_bActive;
	}
	void OnDeactivate()
	{
		ProcessOnDeactivate();
	}
	/**
	 * Switches back to the plain render loop, undoing the FX loop that activation may have set.
	 */
	void ProcessOnDeactivate()
	{
		m_bActive = false;
		GameObject.PPSetRenderLoop("RenderLoop");
	}

	void OnActivate()
	{
		ProcessOnActivate();
	}
	boolean m_bShowMenuPreRaceOnActivate = true;
	/**
	 * Activation handler. It selects the render loop, defers key registration to frame end, and
	 * starts the screenshot-view retry. It also creates the curve editor once when that mode is
	 * on, then either schedules the pre-race menu or deactivates the menu module.
	 */
	void ProcessOnActivate()
	{
		m_bActive = true;

		// The FX render loop is used only while post-processing is not switched off through
		// bNoPPFX.
		if(!bNoPPFX)
			GameObject.PPSetRenderLoop("RenderLoopFX");

		CallOnFrameEnd("RegisterKeyRequest");
		RegisterJoyButtonRequest();

		if(RallyGame.cSingleton != null)
		{
			TrySetScreenshotView();
		}

		// Because of the null check, the curve editor is created at most once per module, however
		// often the module is reactivated.
		if(RallyGame.m_bCurveEditor && m_cEditorApp == null)
		{
			m_cEditorApp = new CurveEditorApp();
			m_cEditorApp.Run();
			m_cEditorApp.SetModule(this);
		}

		// Two flags control this. m_bNoPreRaceMenuOnActivateOnce skips the whole pre-race branch
		// for one activation and is cleared below. m_bShowMenuPreRaceOnActivate suppresses only
		// the menu call and is re-armed to true at once.
		if(IsMenuPreRaceAllowed() && 
		   !m_bNoPreRaceMenuOnActivateOnce)
		{
			if(m_bShowMenuPreRaceOnActivate)
			{
				CallOnFrameEnd("ShowMenuPreRace");
			}
			m_bShowMenuPreRaceOnActivate = true;

			// The replay start state is saved only for a fresh race, not after a restart, and
			// never in net modules.
			if( m_cReplayManager != null &&
				m_cReplayManager.m_bRaceRestarted == false &&
				!IsNetModule())
				m_cReplayManager.SaveStartState();
		}
		else
		{
			RallyGame.s_cMenuModule.Deactivate();
		}

		m_bNoPreRaceMenuOnActivateOnce = false;
	}
	boolean m_bNoPreRaceMenuOnActivateOnce = false;

	/**
	 * Polls every 0.1 seconds until driver 0 exists, then sets the screenshot view to that
	 * driver's view.
	 */
	void TrySetScreenshotView()
	{
		if(m_Race != null &&
		   m_Race.GetDriver(0) != null)
			RallyGame.cSingleton.SetScreenshotView(this, m_Race.GetDriver(0).GetViewID());
		else
			CallMethodIn("TrySetScreenshotView", 0.1f);
	}

	/**
	 * Only replay-only modules forbid the pre-race menu.
	 */
	boolean IsMenuPreRaceAllowed()
	{
		if(m_bModuleForReplayOnly)
			return false;

		return true;
	}

	public void OnLoadChunk(int nChkID,int nDataSize,MapInputStream cMapStream)
	{
	}

	/**
	 * Per-frame update. It optionally shows the playing sounds, falls back to the pre-race camera
	 * when no view is active, updates the shared frame time and keeps in-race music playing.
	 */
	void OnFrame()
	{
		if(RallyGame.m_bShowPlayingSounds)
		{
			// In time-stop mode with the sound display on, the whole frame is skipped, including
			// the frame-time update.
			if(Game.IsTimeStopMode())
				return;

			Game.ShowPlayingSounds(this);
		}

		if(!IsAnyViewActive())
			ShowPreRaceCamera();

		float fCurrentTime = GetAbsoluteTime();

		// On the first frame after a reset the delta is 0. Otherwise times of 12.50 and then 12.52
		// give m_fFrameTime = 0.02.
		if(m_fLastFrameTime == -1.0f)
			m_fLastFrameTime = fCurrentTime;

		m_fFrameTime = fCurrentTime - m_fLastFrameTime;

		m_fLastFrameTime = fCurrentTime;

		Settings cSettings = null;
		if(!IsNetModule())
			cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		else
			cSettings = RallyGame.ms_CurrentPlayer.GetSettings(true);

		// When in-race music is enabled (any value above 0) and the tracked music wave has
		// stopped, background music is restarted.
		if( cSettings.nInRaceMusic > 0 &&
			!IsWavePlaying(RallyMainMenuModule.m_nMusicPlaying))
		{
			RallyGame.s_cMenuModule.PlayBackgroundMusic();
		}

	}

	/**
	 * Per-view toggles come from the global render flags. SetRenderGrass and the clutching flag
	 * apply to the whole module rather than to this view.
	 */
	void ApplyOptionsToView(int iViewID)
	{
		ViewRenderTrees(iViewID,	RallyGame.m_bRenderTrees);
		ViewRenderGrass(iViewID,	RallyGame.m_bRenderGrass);
		ViewRenderWater(iViewID,	RallyGame.m_bRenderWater);
		ViewRenderSky(iViewID,		RallyGame.m_bRenderSky);
		SetRenderGrass(RallyGame.m_bRenderGrass);

		m_bODEClutchingEnabled = RallyGame.m_bODEClutchingEnabled;
	}

	boolean m_bFly = false;

	void OnInputJoyButton(int iJoyNum,int iButtonNum,boolean bButtonState)
	{
		// Button numbers are offset by 3840 before the switch.
		iButtonNum -= 3840;
		if(bButtonState == true)
		{
			switch(iButtonNum)
			{
				default:
					break;
			}
		}
	}

	// escape handles the pause menu, the rest are developer keys
	void OnInputKey(int nKeyCode,boolean bKeyState,char nKeyAscii)
	{
		// Only presses (state true) are handled; releases return at once.
		if(bKeyState != true)
			return;

		switch(nKeyCode)
		{
		case 1:
			// When not paused, the pause menu opens if CanShowMenuPause allows it. When paused,
			// the pause UI for the module kind is checked first.
			if(m_bAlreadyPaused == false)
			{
				if(CanShowMenuPause() == true)
				{
					ShowMenuPause(false);
				}
			}
			else
			{
				if(RallyGame.s_cMenuModule != null)
				{
					RallyUserInterface cUI;

					if(IsNetModule())
						cUI = RallyGame.s_cMenuModule.GetUI(47);
					else
						cUI = RallyGame.s_cMenuModule.GetUI(8);

					// If the pause UI is missing or hidden while the flag says paused, only the
					// flag is cleared, so the next press opens the menu again.
					if(cUI == null ||
					   !cUI.IsVisible())
					{
						m_bAlreadyPaused = false;
						return;
					}

					// While the pause menu's yes/no dialog is open, the key does not resume the
					// race.
					if(cUI.m_bYesNoDlgVisible == false)
					{
						BackFromMenuPause();
					}
				}
			}
			break;

		// Developer keys run only while RallyGame.m_bUseDeveloperKeys is set; this one repairs
		// every AI driver. The cast assumes each AI driver's car is an AIController.
		case 2:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsAI())
					{
						AIController samochod = (AIController)rejs.GetDriver(i).GetCar();
						samochod.Repair();
					}
				}
			}
			break;

		// Sets each AI driver back to full speed and releases its stop flag.
		case 9:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsAI())
					{
						AIController samochod = (AIController)rejs.GetDriver(i).GetCar();
						samochod.m_bHalfASpeed = false;
						samochod.m_bStop = false;
					}
				}
			}
			break;

		// Sets each AI driver to half speed without stopping it.
		case 10:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsAI())
					{
						AIController samochod = (AIController)rejs.GetDriver(i).GetCar();
						samochod.m_bHalfASpeed = true;
						samochod.m_bStop = false;
					}
				}
			}
			break;

		// Stops each AI driver; the half-speed flag is left as it was.
		case 11:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsAI())
					{
						AIController samochod = (AIController)rejs.GetDriver(i).GetCar();
						samochod.m_bStop = true;	
					}
				}
			}
			break;

		// Sets the human car's suspension height coefficient to 0; key 13 sets it to 1.
		case 12:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				for(int q=0;q<4;q++)
				{
					this.GetRace().GetHumanDriver().GetCar().SetSuspensionHeightCoeff(0.0f);
				}
			}
			break;

		case 13:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				for(int q=0;q<4;q++)
				{
					this.GetRace().GetHumanDriver().GetCar().SetSuspensionHeightCoeff(1.0f);
				}
			}
			break;

		// The final Set replaces the offset position, so every human car is moved to the
		// screenshot camera's position.
		case 16:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				Vector nowapozycja = new Vector(0.0f,0.0f,0.0f);
				Vector prawy = new Vector(0.0f,0.0f,0.0f);
				rejs.GetDriver(0).GetCar().GetPosition(nowapozycja);
				
				int iBody = rejs.GetDriver(0).GetCar().ODE_BodyGetID(rejs.GetDriver(0).GetCar().m_sCarMainBody);

				rejs.GetDriver(0).GetCar().ODE_BodyGetLeftVector(iBody,prawy);

				prawy.fY = 0;
				prawy.Normalize();
				prawy.Mul(3);
				prawy.fY+=2;
				nowapozycja.Add(prawy);
				nowapozycja.Set(Game.cSingleton.GetScreenShotCamera().GetPosition());

				for(int i=0;i<drvrs;i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsHuman())
					{
						CarInRace samochod = rejs.GetDriver(i).GetCar();
						samochod.SetPosition(nowapozycja);
					}
				}
			}
			break;

		// Lifts every human car to 300 units above driver 0's car and applies a 180-degree
		// rotation. The body ID used for the rotation is taken from driver 0's car.
		case 17:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{	
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				Vector nowapozycja = new Vector(0.0f,0.0f,0.0f);
				Vector vUp = new Vector(0.0f,0.0f,0.0f);
				rejs.GetDriver(0).GetCar().GetPosition(nowapozycja);
				
				int iBody = rejs.GetDriver(0).GetCar().ODE_BodyGetID(rejs.GetDriver(0).GetCar().m_sCarMainBody);

				vUp.fY = 300.0f;

				nowapozycja.Add(vUp);

				for(int i=0;i<drvrs;i++)
				{
					CarInRace cCar = rejs.GetDriver(i).GetCar();
					if(cCar!=null)
					{
						cCar.GetMaterials(0);
						for(int q = 0; q<cCar.GetNumMaterials();q++)
						{
						}

						if(rejs.GetDriver(i).GetDriverInfo().IsHuman())
						{
							CarInRace samochod = rejs.GetDriver(i).GetCar();
							samochod.SetPosition(nowapozycja);

							float[] matrix = new float[9];
							// rotation by 180 degrees around the Z axis
							matrix[0] = -1.0f; matrix[1] = 0.0f; matrix[2] = 0.0f;
							matrix[3] = 0.0f; matrix[4] = -1.0f; matrix[5] = 0.0f;
							matrix[6] = 0.0f; matrix[7] = 0.0f; matrix[8] = 1.0f;
							
							rejs.GetDriver(i).GetCar().ODE_BodySetRotation(iBody,matrix);
						}
						CarInRace ccCar = rejs.GetDriver(i).GetCar();
			
						Iterator iter = ccCar.m_aPartsSlots.values().iterator();
						while(iter.hasNext())
						{
							ICarPart part = (ICarPart)iter.next();
							if((part instanceof CarPartMesh) == false)
							{
								continue;
							}
			
							for(int q=0;q<part.GetMesh().GetNumMaterials();q++)
							{
								String sMatName = part.GetMesh().GetMaterials(0)[q];
			
								StringBuffer sMaterialName = new StringBuffer("");
								if( sMatName.toLowerCase().indexOf("bodyreflection_2") >= 0 || 
									sMatName.toLowerCase().indexOf("bodyreflection_1") >= 0)
								{
									sMaterialName = new StringBuffer("");
									sMaterialName.append(sMatName.substring(0,19));
									sMaterialName.append(".mat");
									sMaterialName.toString();
								}
								
								if( sMatName.toLowerCase().indexOf("glassreflection_2") >= 0 || 
									sMatName.toLowerCase().indexOf("glassreflection_1") >= 0)
								{
									sMaterialName = new StringBuffer("");
									sMaterialName.append(sMatName.substring(0,19));
									sMaterialName.append(".mat");
									sMaterialName.toString();
								}
							}
						}
					}
				}
			}
			break;

		case 22:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
				}
			}
			break;

		case 23:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				int drvrs = rejs.GetDriversCount();
				for(int i=0;i<drvrs;i++)
				{
				}
			}
			break;

		// Shows a debug message, then destroys the on-the-fly physics of the eligible actors.
		case 24:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				ShowDbgMsg("physics reset");
				DebugDisableAllActorSimplePhysics();
			}
			break;

		// Saves driver 0's inputs under the race ID followed by a timestamp in the form
		// ".yyyy.MM.dd.[HH.mm.ss]"; it needs a replay manager, a race, race info and an ID.
		case 36:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				if(m_cReplayManager != null && m_Race != null && m_Race.m_cRaceInfo != null && m_Race.m_cRaceInfo.m_sID != null)
				{
					ShowDbgMsg("inputs saved");
					CarInRace cCar = m_Race.GetDriver(0).m_Car;

					String sName = new String(m_Race.m_cRaceInfo.m_sID);

					StringBuffer sDateBuffer = new StringBuffer("");
					Date cDate = new Date(System.currentTimeMillis());
					
					String sFormat = ".yyyy.MM.dd.[HH.mm.ss]";
					SimpleDateFormat cFormat = new SimpleDateFormat(sFormat);
					FieldPosition cFormatPos = new FieldPosition(0);
					cFormat.format(cDate, sDateBuffer, cFormatPos);

					sName = new StringBuffer(sName).append(sDateBuffer.toString()).toString();

					m_cReplayManager.SaveInputs(sName, cCar, false);
				}
			}
			break;

		// Returns early when there is no race, or when an indexed driver or its car is missing.
		case 50:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				m_nPartIndex = 0;

				Race rejs = this.GetRace();
				if(rejs == null)
					return;

				RaceDriver driver = null;
				for (int i=0; i<rejs.GetDriversCount(); i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsHuman())
					{
						driver = rejs.GetDriver(i);
						i = rejs.GetDriversCount();
					}
				}

				for(int i=0;i<driver.GetCar().m_aInstalledParts.size();i++)
				{
					if(rejs.GetDriver(i) == null)
						return;

					if(rejs.GetDriver(i).GetCar() == null)
						return;

					MeshObject mesh = (MeshObject)rejs.GetDriver(i).GetCar().m_aCarMeshes.get(i);
					
					if(mesh!=null)
					{
						mesh.EnableRendering(true);
					}
				}
			}
			break;

		// Turns off rendering of the driver mesh in the first human driver's car.
		case 51:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				Race rejs = this.GetRace();
				RaceDriver driver = null;
				for (int i=0; i<rejs.GetDriversCount(); i++)
				{
					if(rejs.GetDriver(i).GetDriverInfo().IsHuman())
					{
						driver = rejs.GetDriver(i);
						i = rejs.GetDriversCount();
					}
				}

				MeshObject mesh = null;
				driver.GetCar().m_cDriverMesh.EnableRendering(false);
			}
			break;

		case 53:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				ProfileBeginEndDumpMode();
			}
			break;

		// test damage
		case 55:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				m_Race.GetMainDriver().TakeDamage(100000.0f);
			}
			break;

		// Turns respawns on or off for every car and reports the new state on the HUD.
		case 65:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				ToggleRespawns();
			}
			break;

		// Finishes the race for driver 0, but only while pausing is allowed, so not while a
		// blocking menu is up.
		case 66:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				if(m_Race.GetDriver(0) != null && m_bCanPause)
					m_Race.DriverFinishedTheRace(m_Race.GetDriver(0));
			}
			break;

		case 76:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				StartGhostCar();
			}
			break;

		// Toggles fullscreen and re-applies video settings so the mode change takes effect.
		case 88:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				GameObject.SetFullscreen(!GameObject.GetFullscreen());
				ApplyVideoSettings();
			}
			break;

		case 181:
			if(RallyGame.m_bUseDeveloperKeys == true)
			{
				m_Race.GetMainDriver().GetCar().EngineOutOfOrder();
			}
			break;

		default:
			break;
		}
	}


	float fLatactwoStepSize = 0.0f;
	float fFlyerSpeed = 0.0f;
	Vector m_vDir = new Vector(1, 0, 0);

	int m_nRotateLtR = 0;
	int m_nPitchUtD = 0;
	float m_fKacikY = 0.0f;
	float m_fKacikZ = 0.0f;
	float m_fRoll = 0.0f;
	Vector m_vCameraUp = new Vector(0, 1, 0);
	float m_fKacikAddY = 0.0f;

	/**
	 * Pausing is refused while it is locked by another menu, or while the menu module is already
	 * active.
	 */
	boolean CanShowMenuPause()
	{
		if(!m_bCanPause)
			return false;

		if(RallyGame.s_cMenuModule.m_bActive)
			return false;

		return true;
	}

	/**
	 * The new DriverInfo is replaced by driver 1's own DriverInfo, so the replay file and type 3
	 * below are written into that driver's info object. At least two drivers are required.
	 */
	void StartGhostCar()
	{
		DriverInfo cDrvInfo = new DriverInfo();

		cDrvInfo = m_Race.GetDriver(1).GetDriverInfo();

		cDrvInfo.m_sRaceFromFile = new StringBuffer(ReplayManager._REPLAY_DIR).append("GhostReplay").append(ReplayManager._INPUT_EXT).toString();
		cDrvInfo.m_DriverType = new EDriverType(3);

		GhostRaceDriver cGhost = m_Race.CreateGhostDriver(cDrvInfo, null); 
		cGhost.Start();
	}

	/**
	 * Destroys on-the-fly physics for every ActorSimplePhysics that is not a car part and whose
	 * slot-0 category bits exclude 4. In an ODETestModule it also deactivates and deletes every
	 * ragdoll and resets the ragdoll index.
	 */
	void DebugDisableAllActorSimplePhysics()
	{
		GameObject[] tab = GetObjectsFromClassModule("ActorSimplePhysics", this);
		ActorSimplePhysics cASP;
		for(int i=0;i<tab.length;i++)
		{
			cASP = (ActorSimplePhysics)tab[i];
			if(	!(cASP instanceof CarODEPart) &&
				(cASP.ODE_GeomGetCategoryBits(0) & 4) == 0)
			{
				cASP.OnODEOnFlyDestroy();
			}
		}

		if(this instanceof ODETestModule)
		{
			ODETestModule cMod = (ODETestModule)this;
			for(int i=0;i<cMod.m_nMaxRagdolls;i++)
			{
				if(cMod.m_acRagdolls[i] != null)
				{
					cMod.m_acRagdolls[i].DeactivateOnModuleAlways();
					cMod.m_acRagdolls[i].delete();
					cMod.m_acRagdolls[i] = null;
				}
			}
			cMod.m_iRagdollIndex = 0;
		}
	}

	/**
	 * The driver-dead and engine-failure menus share UI 53 and differ only in
	 * MenuDriverDead.bEngineOutOfOrder. Both are skipped while paused, and both lock pausing.
	 */
	void ShowMenuDriverDead()
	{
		if(RallyGame.s_cMenuModule == null)
			return;

		if(m_bAlreadyPaused == true)
			return;

		m_bCanPause = false;

		MenuDriverDead.bEngineOutOfOrder = false;
		RallyGame.s_cMenuModule.ShowUI(53);

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();
	}

	void ShowMenuEngineOutOfOrder()
	{
		if(RallyGame.s_cMenuModule == null)
			return;

		if(m_bAlreadyPaused == true)
			return;

		m_bCanPause = false;

		MenuDriverDead.bEngineOutOfOrder = true;
		RallyGame.s_cMenuModule.ShowUI(53);

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();
	}

	/**
	 * Order: set the paused flag, stop the timer, pause the race, hide the HUDs, drop key input,
	 * then show the pause UI for the module kind and activate the menu. Each step is undone by
	 * BackFromMenuPause.
	 */
	void ShowMenuPause(boolean bRaceFinished)
	{
		if (RallyGame.s_cMenuModule==null) 
			return;

		if(m_bAlreadyPaused == true)
			return;

		if(!CanShowMenuPause())
			return;

		m_bAlreadyPaused = true;
		TimerStop();
		m_Race.Pause();

		HideAllHUDs();

		UnregisterKeyRequest();

		if(IsNetModule())
			RallyGame.s_cMenuModule.ShowUI(47);
		else
			RallyGame.s_cMenuModule.ShowUI(8);

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();
	}

	/**
	 * Resumes only when the pause menu for the module kind exists and is actually visible.
	 */
	void BackFromMenuPauseIfVisible()
	{
		if(RallyGame.s_cMenuModule == null)
			return;

		MenuPause cMenuPause = null;
		if(IsNetModule())
			cMenuPause = (MenuPause)RallyGame.s_cMenuModule.GetUI(47);
		else
			cMenuPause = (MenuPause)RallyGame.s_cMenuModule.GetUI(8);

		if(cMenuPause == null)
			return;

		if(!cMenuPause.IsActuallyVisible())
			return;

		BackFromMenuPause();
	}

	/**
	 * Reverses ShowMenuPause. It needs both the race and the menu module, and it re-registers keys
	 * at frame end rather than at once.
	 */
	void BackFromMenuPause()
	{

		m_Race.UnPause();
		RallyMainMenuModule.m_nCurUI = -1;
		RallyGame.s_cMenuModule.Deactivate();
		m_bAlreadyPaused = false;
		TimerStart();
		m_bCanPause = true;

		UnhideAllHUDs();
		CallOnFrameEnd("RegisterKeyRequest");

		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(IsNetModule());
		// m_bRunRace is raised only for the duration of the music call, and only when in-race
		// music is exactly 1.
		if(cSettings.nInRaceMusic==1)
		{
			RallyMainMenuModule.m_bRunRace=true;
			RallyGame.s_cMenuModule.PlayBackgroundMusic();
			RallyMainMenuModule.m_bRunRace=false;
		}
	}

	/**
	 * Skipped when a replay is requested on start or the pre-race menu is not allowed. Otherwise
	 * it locks pausing, shows the pre-race camera, pauses the race and hides the HUDs before
	 * showing the menu.
	 */
	void ShowMenuPreRace()
	{
		if (RallyGame.s_cMenuModule==null) 
			return;

		if(RallyGame.m_sReplayOnStart != null)
			return;

		if(!IsMenuPreRaceAllowed())
			return;

		m_bCanPause = false;

		ShowPreRaceCamera();

		if(m_Race != null)
		{
			m_Race.Pause();
			HideAllHUDs();
		}

		if(IsNetModule())
		{
			RallyGame.s_cMenuModule.ShowUI(44);
		}
		else
		{
			if(RallyGame.IsArcadeMode())
				RallyGame.s_cMenuModule.ShowUI(15);
			else
				RallyGame.s_cMenuModule.ShowUI(14);
		}

		// Records which music was playing when the pre-race menu opened.
		RallyMainMenuModule.m_sStoredPreRaceMusic = RallyMainMenuModule.m_sPlayingMusic;

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();

	}

	/**
	 * Tracks the most recent Hide or Unhide call. HideAllHUDs tolerates a missing race or driver
	 * list; UnhideAllHUDs needs both.
	 */
	boolean m_bHUDsActivated = false;
	void HideAllHUDs()
	{
		m_bHUDsActivated = false;
		if(m_Race == null)
			return;

		if(m_Race.m_aRaceDrivers == null)
			return;

		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver cDriver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);

			// Only locally owned human drivers have their HUD hidden or shown.
			if(cDriver instanceof HumanRaceDriver &&
			   cDriver.bNetIsOwner)
			{
				HUD cHUD = ((HumanRaceDriver)cDriver).GetHUD();

				if(cHUD != null)
					cHUD.Hide();
			}
		}
	}
	void UnhideAllHUDs()
	{
		m_bHUDsActivated = true;
		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver cDriver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);
			if(cDriver instanceof HumanRaceDriver &&
			   cDriver.bNetIsOwner)
			{
				HUD cHUD = ((HumanRaceDriver)cDriver).GetHUD();

				if(cHUD != null)
					cHUD.Show();
			}
		}
	}

	/**
	 * Void wrapper that discards the menu returned by ShowMenuPostRace.
	 */
	public void ShowMenuPostRaceVoid()
	{
		ShowMenuPostRace();
	}

	/**
	 * Shows the post-race menu for the module kind and fills in its results. It returns that menu,
	 * which may be null when the UI is missing.
	 */
	public MenuPostRace ShowMenuPostRace()
	{

		if(RallyGame.s_cMenuModule == null)
			return null;

		// In non-net races whose tracer is of type 2, the human car's camera is reset to the
		// race's initial camera mode.
		if(RallyGame.s_cCurrentRace != null &&
			!(RallyGame.s_cCurrentRace instanceof RaceNet) &&
		   RallyGame.s_cCurrentRace.GetRaceTracer().Is(2))
		   RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetCamera().SetCamera(RallyGame.s_cCurrentRace.m_nInitialCameraMode, false);

		m_bCanPause = false;
		// Cancels any pending ShowMenuPreRace call so that it cannot replace this menu.
		DisableCallMethod("ShowMenuPreRace");

		// The race is paused here only when it is no longer running.
		if(m_Race != null && !GetRace().m_bRaceIsRunning)
			m_Race.Pause();

		HideAllHUDs();

		MenuPostRace cMenuPostRace = null;

		if(IsNetModule())
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(45);
		else if(RallyGame.IsArcadeMode())
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(17);
		else
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(16);

		if(cMenuPostRace != null)
			cMenuPostRace.ClearTimes();

		// m_bRunPause is true only for the duration of the ShowUI call.
		RallyMainMenuModule.m_bRunPause = true;

		if(IsNetModule())
			RallyGame.s_cMenuModule.ShowUI(45);
		else if(RallyGame.IsArcadeMode())
			RallyGame.s_cMenuModule.ShowUI(17);
		else
			RallyGame.s_cMenuModule.ShowUI(16);

		RallyMainMenuModule.m_bRunPause = false;

		if(cMenuPostRace != null &&
		   GetRace() != null &&
		   GetRace().GetRaceTracer() != null)
			GetRace().GetRaceTracer().ShowResults(cMenuPostRace);

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();

		return cMenuPostRace;
	}

	/**
	 * Sticky flag. ShowMenuPostRaceDisabled sets it and EnableMenuPostRace clears it;
	 * ShowMenuPostRaceConditionalyDisabled re-applies it each time the menu is shown.
	 */
	boolean m_bMenuPostRaceDisabled = false;

	public void ShowMenuPostRaceDisabled()
	{
		MenuPostRace cMenuPostRace = ShowMenuPostRace();
		// This dereferences the returned menu, so it requires the menu module and the post-race UI
		// to exist.
		cMenuPostRace.DisableAll();
		m_bMenuPostRaceDisabled = true;
	}

	public void ShowMenuPostRaceConditionalyDisabled()
	{
		MenuPostRace cMenuPostRace = ShowMenuPostRace();
		if(m_bMenuPostRaceDisabled)
			cMenuPostRace.DisableAll();
		else
			cMenuPostRace.EnableAll();
	}

	/**
	 * Returns false when the menu module or the UI is missing; otherwise it uses the UI's actual
	 * visibility.
	 */
	boolean IsMenuVisible(int nUIId)
	{
		if(RallyGame.s_cMenuModule == null)
			return false;

		RallyUserInterface cMenu = RallyGame.s_cMenuModule.GetUI(nUIId);

		if(cMenu == null)
			return false;

		return cMenu.IsActuallyVisible();
	}

	/**
	 * Reports whether the menu module as a whole is active, and assumes that the module exists.
	 */
	boolean IsMenuVisible()
	{
		return RallyGame.s_cMenuModule.m_bActive;
	}

	boolean IsMenuNetPostTournamentVisible()
	{
			return IsMenuVisible(46);
	}

	boolean IsMenuNetPreRaceVisible()
	{
			return IsMenuVisible(44);
	}

	boolean IsMenuNetStartingVisible()
	{
			return IsMenuVisible(54);
	}

	boolean IsMenuNetPostRaceVisible()
	{
			return IsMenuVisible(45);
	}

	boolean IsMenuSpectateVisible()
	{
			return IsMenuVisible(50);
	}

	boolean IsMenuNetPauseVisible()
	{
			return IsMenuVisible(47);
	}

	boolean IsMenuDeathVisible()
	{
			return IsMenuVisible(53);
	}


	public void ShowMenuPostTournament()
	{
		if(m_Race instanceof RaceNet)
		{
			RaceNet cRace = (RaceNet)m_Race;
			// Stays -1 when the local player info is unavailable.
			int nMyPlayerInfoNetId = -1;

			if(cRace.GetPlayerInfoList() != null &&
				cRace.GetPlayerInfoList().GetMyPlayerInfo() != null)
				nMyPlayerInfoNetId = cRace.GetPlayerInfoList().GetMyPlayerInfo().GetNetId();

			ShowMenuPostTournament(cRace.GetTourPlayerInfoList(), nMyPlayerInfoNetId);
		}
	}

	/**
	 * Shows UI 46 only if it is not already visible, but refreshes the results and activates the
	 * menu module on every call.
	 */
	public void ShowMenuPostTournament(NetTourPlayerInfoList cList, int nMyPlayerInfoId)
	{
		if(RallyGame.s_cMenuModule == null)
			return;

		MenuNetPostTournament cMenu = (MenuNetPostTournament)RallyGame.s_cMenuModule.GetUI(46);

		if(cMenu == null)
			return;

		if(!cMenu.IsActuallyVisible())
			RallyGame.s_cMenuModule.ShowUI(46);

		cMenu.UpdateResults(cList, nMyPlayerInfoId);

		if(!RallyGame.s_cMenuModule.m_bActive)
			RallyGame.s_cMenuModule.Activate();
	}


	/**
	 * Enables the buttons only when the current UI is a post-race menu, but clears the disabled
	 * flag in every case.
	 */
	public void EnableMenuPostRace()
	{
		RallyUserInterface cMenu = RallyGame.s_cMenuModule.GetCurrentUI();

		if(cMenu instanceof MenuPostRace)
		{
			((MenuPostRace)cMenu).EnableAll();	
		}

		m_bMenuPostRaceDisabled = false;
	}

	/**
	 * Acts only on a visible post-race menu: it clears the times, refills the results, then
	 * updates the buttons.
	 */
	void RefreshMenuPostRace()
	{
		if(RallyGame.s_cMenuModule == null)
			return;

		MenuPostRace cMenuPostRace = null;

		if(IsNetModule())
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(45);
		else if(RallyGame.IsArcadeMode())
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(17);
		else
			cMenuPostRace = (MenuPostRace)RallyGame.s_cMenuModule.GetUI(16);

		if(cMenuPostRace == null)
			return;

		if(!cMenuPostRace.IsActuallyVisible())
			return;

		cMenuPostRace.ClearTimes();
		GetRace().GetRaceTracer().ShowResults(cMenuPostRace);
		cMenuPostRace.UpdateButtons();
	}

	/**
	 * True from StopMovie until OnEndMovie.
	 */
	boolean l_bStoppingMovie = false;

	/**
	 * Leaves the pre-race menu. It restores keys, swaps the pre-race view for the local driver's
	 * view, closes the menu, unpauses the race and restores the HUDs.
	 */
	void BackFromMenuPreRace()
	{

		RegisterKeyRequest();

		HidePreRaceCamera();
		ActivateNetOwnerCarView();
		RallyGame.s_cMenuModule.Deactivate();
		m_Race.UnPause();

		UnhideAllHUDs();

		// The replay manager is told the race started only for a fresh race outside net modules,
		// which matches the start-state save in ProcessOnActivate.
		if( m_cReplayManager != null && 
			m_cReplayManager.m_bRaceRestarted == false &&
			!IsNetModule())
			m_cReplayManager.OnRaceStarted();

		if(m_Race != null && m_Race.m_StartMachine != null && !IsNetModule())
			m_Race.m_StartMachine.ShowHUD();

		m_bCanPause = true;

		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(IsNetModule());
		// With in-race music set to 1, music starts with m_bDiffThanPausePlz raised only for that
		// call, and the track is recorded as the stored race music.
		if(cSettings.nInRaceMusic==1)
		{
			RallyMainMenuModule.m_bDiffThanPausePlz = true;
			RallyGame.s_cMenuModule.PlayBackgroundMusic();
			RallyMainMenuModule.m_bDiffThanPausePlz = false;
			RallyMainMenuModule.m_sStoredRaceMusic = RallyMainMenuModule.m_sPlayingMusic;
		}
	}

	public void OnEndMovie()
	{
		super.OnEndMovie();
		l_bStoppingMovie = false;
		// Movie animals are deactivated at frame end rather than inside the movie callback.
		CallOnFrameEnd("DelayedMovieAnimalsDeactivate");
	}
	/**
	 * Deactivates every animal collected by PlayMovie; it does nothing if no movie has played.
	 */
	public void DelayedMovieAnimalsDeactivate()
	{
		if(m_aMovieAnimals == null)
			return;

		for(int i=0;i<m_aMovieAnimals.length;i++)
		{
			m_aMovieAnimals[i].DeactivateOnModule();
		}
	}


	public void StopMovie()
	{
		l_bStoppingMovie = true;
		super.StopMovie();
	}

	void PlayPreRaceMovie()
	{
		PlayMovie("Film01", true,true);
	}


	/**
	 * A value of -1 means no pre-race view exists. HidePreRaceCamera resets both the view and the
	 * camera.
	 */
	int m_iPreRaceView = -1;
	Camera m_PreRaceCamera = null;
	/**
	 * The camera is created once. On a dedicated server the method stops after that, so no view is
	 * added. Otherwise the view is added once, then activated, and every driver view is
	 * deactivated so the pre-race view is the only one showing.
	 */
	public void ShowPreRaceCamera()
	{
		CrashLogInfo("[TrackModule.ShowPreRaceCamera]\n");

		if(m_PreRaceCamera == null)
		{
			m_PreRaceCamera = (Camera)CreateObject("Camera");
			m_PreRaceCamera.ActivateOnModule();
			m_PreRaceCamera.SetClipFar(100000.0f);
		}

		if(GameObject.IsDedicatedServer())
			return;

		if(m_iPreRaceView == -1)
		{
			m_iPreRaceView = AddView("PreRace", m_PreRaceCamera, 0, 0, 1.0f, 1.0f);
			ForceClearView(m_iPreRaceView, true);
			ListenerOnViewActive(m_iPreRaceView, true);
			ApplyOptionsToView(m_iPreRaceView);
			TryToSetPreRaceCameraPos();
		}
		ActivateView(m_iPreRaceView);
		if(m_Race != null)
		{
			for(int i=0;i<m_Race.GetDriversCount();i++)
			{
				RaceDriver cDrv = m_Race.GetDriver(i);
				cDrv.DeactivateView();
			}
		}
	}

	/**
	 * Scratch vectors. m_vrUp is also overwritten by CreateTape, and m_vrPos is also the pole
	 * cursor in CreateTrackTapes.
	 */
	private final Vector m_vrUp = new Vector();
	private final Vector m_vrFd = new Vector();
	private final Vector m_vrPos = new Vector();
	/**
	 * Without a race tracer, the camera is placed at (0,200,0) looking backwards and the method
	 * retries in 0.1 seconds. With a tracer, a first track point of (100,5,50) with forward
	 * (0,0,1) puts the camera at (100,205,50) facing (0,0,-1).
	 */
	void TryToSetPreRaceCameraPos()
	{
		m_vrUp.Set(Vector.Up);
		m_vrFd.Set(Vector.Forward);
		m_vrPos.Zero();

		if(m_Race != null && m_Race.GetRaceTracer() != null)
		{
			m_Race.GetRaceTracer().GetFirstTrackPointInformation(m_vrPos, m_vrFd);
			DisableCallMethod("TryToSetPreRaceCameraPos");
		}
		else
			CallMethodIn("TryToSetPreRaceCameraPos", 0.1f);
		
		m_vrPos.fY += 200.0f;
		m_vrFd.Negate();
		m_PreRaceCamera.FromForwardUpPos(m_vrFd, m_vrUp, m_vrPos);
	}

	/**
	 * Cancels pending show calls, then removes the view and deletes the camera; the next
	 * ShowPreRaceCamera rebuilds both.
	 */
	public void HidePreRaceCamera()
	{
		CrashLogInfo("[TrackModule.HidePreRaceCamera] start\n");

		this.DisableCallMethod("ShowPreRaceCamera");
		this.DisableCallMethod("ShowMenuPreRace");

		if(m_iPreRaceView != -1)
		{
			RemoveView(m_iPreRaceView);
			m_iPreRaceView = -1;
		}

		if(m_PreRaceCamera != null)
		{
			m_PreRaceCamera.delete();
			m_PreRaceCamera = null;
		}

		CrashLogInfo("[TrackModule.HidePreRaceCamera] end\n");
	}

	/**
	 * Activates the view of the first driver owned by this machine only.
	 */
	public void ActivateNetOwnerCarView()
	{
		if(m_Race != null)
		{
			for(int i=0;i<m_Race.GetDriversCount();i++)
			{
				RaceDriver cDrv = m_Race.GetDriver(i);
				if(cDrv.bNetIsOwner)
				{
					cDrv.ActivateView();
					return;
				}
			}
		}
	}

	/**
	 * Indexes at or beyond the driver count are ignored.
	 */
	public void ActivateDriverCarView(int num)
	{
		if(m_Race != null)
		{
			if(num < m_Race.GetDriversCount())
			{
				RaceDriver cDrv = m_Race.GetDriver(num);
				cDrv.ActivateView();
			}
		}
	}

	public int GetMainActiveView()
	{
		return m_iActiveMainViewID;
	}

	/**
	 * The last view activated through this class. It is cleared only when that same view is
	 * deactivated, and -1 means none.
	 */
	private int m_iActiveMainViewID = -1;
	public void ActivateView(int iViewID)
	{
		m_iActiveMainViewID = iViewID;

		// The rain observer is attached to the view's camera before the base activation runs.
		if(m_bRainEnabled)
  			RegisterRainObserverForView(iViewID);
		super.ActivateView(iViewID);
	}

	public void DeactivateView(int iViewID)
	{
		if(iViewID == m_iActiveMainViewID)
			m_iActiveMainViewID = -1;
		super.DeactivateView(iViewID);
	}

	/**
	 * Compares the garage car and the race car by reference, not by content; it is false when
	 * either is missing.
	 */
	boolean IsCarInMenuSameAsInRace()
	{
		CarInfo cGarageCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

		RaceDriver cDriver = RallyGame.GetCurrentTrackModule().GetRace().GetHumanDriver();
		CarInfo cRaceCar = null;
		if(cDriver != null && cDriver.GetCar() != null)
		{
			cRaceCar = cDriver.GetCar().m_CarInfo;
		}

		if(cGarageCar != null && cGarageCar == cRaceCar)
			return true;

		return false;
	}

	boolean m_bNight = false;

	public int GetSurfaceType(Vector vPosition)
	{
		return GetSurfaceType(vPosition, -1);
	}

	/**
	 * Returns a surface code for a position. It checks water first, then uses either the terrain
	 * type or the given surface ID with a weather code, then applies the winter remap.
	 */
	public int GetSurfaceType(Vector vPosition, int iSurfaceID)
	{
		boolean bWetWeather = false;
		boolean bSnowyWeather = false;
		if(m_Race != null && m_Race.m_Weather != null)
		{
			bWetWeather = m_Race.m_Weather.IsWetWeather();
			bSnowyWeather = m_Race.m_Weather.IsSnowyWeather();
		}

		int iTTType = -1;

		int nSurface;

		// check if game uses terrain type, or is set to be read from a surface map
		if(iSurfaceID < 0)
			iTTType = GetTerrainType(vPosition.fX, vPosition.fZ);

		float fWaterLevel = GetModule().GetWaterLevel();

		// Only applies when the water level is not -1 and both the terrain and the position are
		// below it; surface 15 is then returned regardless of weather.
		if(fWaterLevel != -1.0f && TerrainHeight(vPosition.fX, vPosition.fZ) < fWaterLevel && vPosition.fY < fWaterLevel) 
		{ 
			nSurface = 15;
		} 
		else 
		{ 
			// Weather code: 0 for dry, 1 for wet, 2 for snowy, with snow taking precedence over
			// wet.
			int weaCnd = 0; 

			if(bSnowyWeather) 
				weaCnd = 2; 
			else if(bWetWeather) 
				weaCnd = 1; 

			if(iTTType >= 0)
				nSurface = ESurfaceType.GetSurfaceFromTT(iTTType, weaCnd);
			else
				nSurface = ESurfaceType.GetSurfaceFromSurfaceID(iSurfaceID, weaCnd);
		}

		// Winter tracks and snowy weather map surfaces 1 to 4 to 30 to 33, so surface 2 becomes
		// 31. This step needs a race and a tracer even though the weather lookup above tolerates
		// their absence.
		if(GetRace().GetRaceTracer().IsWinter() || bSnowyWeather)
		{
			if(nSurface == 1)
				return 30;
			else if(nSurface == 2)
				return 31;
			else if(nSurface == 3)
				return 32;
			else if(nSurface == 4)
				return 33;
		}

		return nSurface;
	}

	/**
	 * Writes the text to the first human driver's HUD. Any pending hide is cancelled and
	 * rescheduled, so two messages one second apart stay visible until 1.5 seconds after the
	 * second.
	 */
	void ShowDbgMsg(String sTxt)
	{
		HumanRaceDriver cDrv = null;
		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver cDriver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);

			if(cDriver instanceof HumanRaceDriver)
			{
				cDrv = (HumanRaceDriver)cDriver;
				break;
			}
		}

		if(cDrv == null)
			return;

		cDrv.GetHUD().SetText(sTxt);
		DisableCallMethod("HideDbgMsg");
		CallMethodIn("HideDbgMsg", 1.5f);
	}

	void HideDbgMsg()
	{
		HumanRaceDriver cDrv = null;
		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver cDriver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);

			if(cDriver instanceof HumanRaceDriver)
			{
				cDrv = (HumanRaceDriver)cDriver;
				break;
			}
		}

		if(cDrv == null)
			return;

		cDrv.GetHUD().HideText();
	}
	/**
	 * Index into m_aEngineSounds, starting at 0.
	 */
	private int m_nEngineSound;
	private static String[] m_aEngineSounds =
	{
		"bmx","drm","foc","fpu","glv","mle","mms","pgt","sbi","stc"
	};

	/**
	 * Takes the current name, then advances and wraps. With 10 names, index 9 yields "stc" and
	 * resets to 0. The name is applied to every car and shown on the HUD.
	 */
	void CycleEngineSound()
	{
		if(m_aEngineSounds == null)
		{
			return;
		}

		String sName = m_aEngineSounds[m_nEngineSound++];

		if(m_nEngineSound >=m_aEngineSounds.length)
		{
			m_nEngineSound = 0;
		}

		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver driver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);
			if(driver.GetCar() != null)
				driver.GetCar().SetEngineSound(sName, false);
		}
		ShowDbgMsg(sName);
	}

	private static String[] m_tPostProcess =
	{
		// to turn off all post process effects add "null.ppfx" as effect
		"motion_blur.ppfx",
		"blur_more.ppfx",
		"saturate.ppfx",
		"edges.ppfx",
		"B&WTV.ppfx" ,
		"OldMovie.ppfx" ,
		"Fresh.ppfx" ,
		"Hatch.ppfx" ,
		"ColorHatch.ppfx" ,
		"RadialBlur.ppfx" ,

		"null.ppfx" ,
	};

	int m_nCurrEffect = 0;

	/**
	 * The index advances before use, so the first call shows entry 1. If an effect cannot be set,
	 * the method recurses to the next entry.
	 */
	void CyclePPEffect()
	{
		if(++m_nCurrEffect >= m_tPostProcess.length)
			m_nCurrEffect = 0;

		if(PPFXReplay(m_tPostProcess[m_nCurrEffect]))
			ShowDbgMsg(m_tPostProcess[m_nCurrEffect]);
		else
			CyclePPEffect();
	}

	boolean m_bRespawns = true;

	/**
	 * Flips the module flag and copies it to every driver's car.
	 */
	void ToggleRespawns()
	{
		m_bRespawns = !m_bRespawns;
		ShowDbgMsg(m_bRespawns ? "respawns enabled" : " respawns disabled");

		for(int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver driver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);
			if(driver != null && driver.GetCar() != null)
				driver.GetCar().m_bRespawnEnabled = m_bRespawns;
		}		
	}

	/**
	 * Effects are cleared before loading. The chunk is read only when its ID is 1002, the ID
	 * SGSaveChunk writes. Reads must stay in the save order: base data, race reference, seed,
	 * motion-blur flag.
	 */
	public void SGLoadChunk( FileChunk cParentFC )
	{
		FileChunk.Log("[TrackModule.SGLoadChunk]\n");

		FXDeleteAll();

		FileChunk cFC = LoadChunk(cParentFC);
		if (cFC.GetID() == 1002)
		{
			super.SGLoadChunk(cFC);
			m_Race = (Race) cFC.LoadObjectRef();
			// The loaded race is re-linked to this module.
			if(m_Race != null) m_Race.SetTrackModule(this);
			
			m_lRandomSeed = cFC.LoadLong();
	
			m_bDamageMotionBlur = cFC.LoadBool();
		}
		cFC.delete();
	}

	/**
	 * The chunk layout here must match SGLoadChunk field for field.
	 */
	public void SGSaveChunk( FileChunk cFCParent )
	{
		FileChunk.Log("[TrackModule.SGSaveChunk]\n");

		FileChunk cFC = NewChunk(1002, cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveObjectRef(m_Race);

		// The seed stored is the value ResetRandomFromTime returns, so SGUpdate later re-seeds
		// with that same value.
		m_lRandomSeed = GameObject.ResetRandomFromTime();
		cFC.SaveLong(m_lRandomSeed);

		cFC.SaveBool(m_bDamageMotionBlur);
		cFC.delete();
	}

	/**
	 * After a load it re-seeds the random generator and hides the screenshot text. It also resets
	 * the frame-time sentinel and the ODE time, so the first frame after loading gets a zero
	 * delta.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();

		ResetRandom(m_lRandomSeed);

		// hide screen shot info
		if(m_cScreenShotInfo != null)
			m_cScreenShotInfo.Hide();

		m_fLastFrameTime = -1.0f;
		ODE_SetCurrentTime(-1.0f);
	}

	public void MovieCreateSubtitles()
	{
	}

	public void MovieDestroySubtitles()
	{
	}

	GameObject[] m_aMovieAnimals = null;
	/**
	 * The movie-animal list is fetched once and cached; every animal is activated before base
	 * playback, and DelayedMovieAnimalsDeactivate reverses this.
	 */
	public boolean PlayMovie(Movie cMovie)
	{
		if(m_aMovieAnimals == null)
			m_aMovieAnimals = GetObjectsFromClassModule("MovieAnimal", this);

		for(int i=0;i<m_aMovieAnimals.length;i++)
		{
			m_aMovieAnimals[i].ActivateOnModule();
		}

		return super.PlayMovie(cMovie);
	}

	/**
	 * Resets the part index, then restarts with the pre-race menu.
	 */
	void Restart()
	{
		m_nPartIndex = 0;
		Restart(true);
	}
	/**
	 * Clears the pause locks, hides the human HUD, zeroes the human car's points and resets
	 * orientation-point tracers. It then reloads the race from the replay manager and restarts the
	 * drivers.
	 */
	void Restart(boolean bShowPreRace)
	{
		m_bAlreadyPaused = false;
		m_bCanPause = true;

		this.GetRace().GetHumanDriver().GetHUD().Hide();

		this.GetRace().GetHumanDriver().GetCar().m_fPoints = 0;

		// For tracer type 3, the orientation mesh is moved only for the owning car in net games
		// and always in local games.
		if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))
		{
			LegalRaceCarTracer cTracer = (LegalRaceCarTracer)RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer();

			cTracer.m_iCurrOrientationPoint = 0;
			cTracer.m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();

			boolean bNetModule = ((TrackModule)cTracer.m_Car.GetModule()).IsNetModule();
			if(cTracer.m_CurrOrientationPoint != null &&
			(bNetModule && cTracer.m_Car.bNetIsOwner || !bNetModule))
				cTracer.SetOrientationPointMeshPos(cTracer.m_CurrOrientationPoint.GetPositionVectorVolatile(), false);
		}

		if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(4))
		{
			BajaRaceCarTracer cTracer = (BajaRaceCarTracer)RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer();

			cTracer.m_iCurrOrientationPoint = 0;
			cTracer.m_CurrOrientationPoint = ((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();
		}
		else if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))
		{
			LegalRaceCarTracer cTracer = (LegalRaceCarTracer)RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer();
			cTracer.m_iCurrOrientationPoint = 0;
			cTracer.m_CurrOrientationPoint = ((LegalRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetFirstOrientationPoint();
		}

		// keep the race info across the replay reload
		RaceInfo info = m_Race.GetRaceInfo();

		// The race info is saved before this reload and put back afterwards.
		GetReplayManager().RestartRaceLoadOnly();

		m_Race.SetRaceInfo(info);

		m_Race.RestartDrivers();

		// Only a NormalRaceCarTracer gets the restart flag.
		if(RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer() instanceof NormalRaceCarTracer)
			((NormalRaceCarTracer)(RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer())).bRestartPlease = true;

		RallyGame.s_cCurrentRace.GetHumanDriver().GetHUD().HideAIandOP();

		TimerStart();

		// Without the menu, the countdown starts and BackFromMenuPreRace runs directly, which
		// unpauses the race and restores the HUDs.
		if(bShowPreRace)
			ShowMenuPreRace();
		else
		{
			if(GetRace() != null)
				GetRace().StartCountingDown();

			BackFromMenuPreRace();
		}
	}
	/**
	 * NetRestart, NetNextRace and NetNextMap share one pattern: clear the pause locks, delegate to
	 * RaceNet, then show the pre-race menu. A race of another type is only logged.
	 */
	void NetRestart()
	{
		if( m_Race instanceof RaceNet )
		{
			m_bAlreadyPaused = false;
			m_bCanPause = true;
			((RaceNet)m_Race).RestartRace();
			ShowMenuPreRace();
		}
		else
			CrashLogError("Race " + m_Race + " should be an instance of RaceNet");
	}
	void NetNextRace()
	{
		if( m_Race instanceof RaceNet )
		{
			m_bAlreadyPaused = false;
			m_bCanPause = true;
			((RaceNet)m_Race).NextRace();
			ShowMenuPreRace();
		}
		else
			CrashLogError("Race " + m_Race + " should be an instance of RaceNet");
	}
	void NetNextMap()
	{
		if( m_Race instanceof RaceNet )
		{
			m_bAlreadyPaused = false;
			m_bCanPause = true;
			((RaceNet)m_Race).NextMap();
			ShowMenuPreRace();
		}
		else
			CrashLogError("Race " + m_Race + " should be an instance of RaceNet");
	}

	/**
	 * Shows the lower-cased file name and replaces any pending hide with a new 5-second timer.
	 */
	public void OnTakeScreenShot(String sFileName)
	{
		m_cScreenShotInfo.Show();
		m_cScreenShotInfo.DisplayText("screenshot: " + TextToLowerCase(sFileName));
		m_cScreenShotInfo.DisableCallMethod("Hide");
		m_cScreenShotInfo.CallMethodIn("Hide", 5.0f);
	}

	public void HideScreenShotInfo()
	{
		m_cScreenShotInfo.Hide();
	}

	void CreateTrackTapes()
	{
		float fDefaultRoadWidth = 800.0f;
		CreateTrackTapes(fDefaultRoadWidth/2);
		CreateTrackTapes(-fDefaultRoadWidth/2);
		SetObjectsVisibilityRange(GetObjectsVisibilityRangeBlend(),GetObjectsVisibilityRangeFade());
	}

	private final Vector m_vrLastPos = new Vector();
	private final Vector m_vrLeft = new Vector();
	private final Vector m_vrDir = new Vector();
	/**
	 * Walks the track points and places poles every tape length along a line offset sideways by
	 * the given distance. The last point links back to point 0 only when its next-point number is
	 * 0; otherwise it is skipped. Tracer type 5 and a missing race or tracer produce nothing.
	 */
	void CreateTrackTapes(float fDistanceFromRoadCenter)
	{
		if(GetRace() == null || GetRace().GetRaceTracer() == null || GetRace().GetRaceTracer().Is(5))
			return;

		float fTapeLength = ODETape.GetLength();

		NormalRaceTracer cTracer = (NormalRaceTracer)(GetRace().GetRaceTracer());
		TrackDescriptionNormal cTrackDesc = cTracer.m_cTrackDesc;
		int iPointsNum = cTrackDesc.GetPointsNum();

		int cnt = 0;
		// A zero vector marks "no previous pole", so a pole placed exactly at the origin would not
		// get a tape to the next pole.
		m_vrLastPos.Zero();

		for(int i=0;i<iPointsNum;i++)
		{
			Vector vPos1 = cTrackDesc.GetPointPos(i);
			Vector vPos2;

			if(i+1 <iPointsNum)
			{
				vPos2 = cTrackDesc.GetPointPos(i+1);
			}
			else
			{
				if(cTrackDesc.GetNextPointNum(i) != 0)
					continue;
				vPos2 = cTrackDesc.GetPointPos(0);
			}
			//vDir = vPos2 - vPos1
			m_vrLeft.Set(vPos2.SubStatic(vPos1).NormalizeStatic());
			// left = cross(direction, Up), scaled by the offset and then subtracted, so a negative
			// offset shifts the line to the other side.
			m_vrLeft.GetCross(m_vrLeft, Vector.Up);
			//left *= dist
			m_vrLeft.Mul(fDistanceFromRoadCenter);
			vPos1.Sub(m_vrLeft);
			vPos2.Sub(m_vrLeft);

			// The cursor starts at the first shifted point and then carries over between segments,
			// so pole spacing continues across corners.
			if(i==0)
				m_vrPos.Set(vPos1);

			m_vrDir.Set(vPos2);
			m_vrDir.Sub(m_vrPos);
			m_vrDir.Normalize();
			m_vrDir.Mul(fTapeLength);


			float fDot = 0;

			// every third segment is left without a tape
			do
			{
				// With a tape length of 100 and a segment of 250, poles land at 0, 100 and 200.
				// The cursor ends at 300, one step past the end, and becomes the next segment's
				// first pole.
				CreateTapePole(m_vrPos);
				if(!m_vrLastPos.IsZero())
				{
					cnt++;
					// With cnt counting tapes from 1, tapes 1, 2, 4 and 5 are placed and 3 and 6
					// are not.
					if(cnt%3 != 0)
						CreateTape(m_vrLastPos, m_vrPos);
				}
				m_vrLastPos.Set(m_vrPos);
				m_vrPos.Add(m_vrDir);
				fDot = m_vrPos.SubStatic(vPos2).Dot(m_vrDir);
			}while(fDot < 0);
		}
	}

	private final Vector m_vrAlignToTerrainPos = new Vector();
	/**
	 * The pole is created uninitialised, snapped to the terrain height and given its mesh name
	 * before InitObject, so initialisation sees the final position and mesh.
	 */
	void CreateTapePole(Vector vPos)
	{
		ODETapePole cPole = (ODETapePole)CreateObjectNoInit("ODETapePole");
		m_vrAlignToTerrainPos.Set(vPos);
		m_vrAlignToTerrainPos.fY = cPole.TerrainHeight(m_vrAlignToTerrainPos.fX, m_vrAlignToTerrainPos.fZ);
		cPole.SetPosition(m_vrAlignToTerrainPos);
		cPole.MeshName = "Data/Maps/Poland/OBJECTS/FencePerchPost_P.3DA";
		cPole.InitObject();
		cPole.ActivateOnModule();
	}

	private final Vector m_vrTapePos1 = new Vector();
	private final Vector m_vrTapePos2 = new Vector();
	private final Vector m_vrForward = new Vector();
	private final Vector m_vrTapeDir = new Vector();
	/**
	 * Both ends are snapped to the terrain and raised by the joint height. Forward = cross(dir,
	 * Up) is horizontal and perpendicular to the tape, and up = cross(forward, dir); the tape is
	 * anchored at the first end.
	 */
	void CreateTape(Vector vPos1, Vector vPos2)
	{
		float fTapeJointYPos = ODETape.GetJointYPos();

		ODETape cTape = (ODETape)CreateObjectNoInit("ODETape");
		m_vrTapePos1.Set(vPos1);
		m_vrTapePos2.Set(vPos2);

		m_vrTapePos1.fY = cTape.TerrainHeight(m_vrTapePos1.fX, m_vrTapePos1.fZ);
		m_vrTapePos2.fY = cTape.TerrainHeight(m_vrTapePos2.fX, m_vrTapePos2.fZ);
		
		m_vrTapePos1.fY += fTapeJointYPos;
		m_vrTapePos2.fY += fTapeJointYPos;

		//vDir = vPos2 - vPos1
		m_vrTapeDir.Set(m_vrTapePos2);
		m_vrTapeDir.Sub(m_vrTapePos1);
		m_vrTapeDir.Normalize();


		m_vrForward.GetCross(m_vrTapeDir, Vector.Up);
		m_vrUp.GetCross(m_vrForward, m_vrTapeDir);

		cTape.FromUpForwardPos(m_vrUp, m_vrForward, m_vrTapePos1);

		cTape.InitObject();
		cTape.ActivateOnModule();
	}

	/**
	 * Show and Hide pair unmuting with activation. HideBeforeSaveReplay mutes and stops the timer
	 * without deactivating; ShowAfterSaveReplay only unmutes.
	 */
	public void Show()
	{
		UnMuteAllSounds();
		Activate();
	}

	public void ShowAfterSaveReplay()
	{
		UnMuteAllSounds();
	}

	public void HideBeforeSaveReplay()
	{
		MuteAllSounds();
		TimerStop();
	}

	public void Hide()
	{
		MuteAllSounds();
		Deactivate();
	}

	/**
	 * One of the _PPFX_MODE constants; UpdatePPFXMode reads it.
	 */
	int m_nPPFXMode = 0;

	String m_sPPFXReplay = null;

	public static final int _PPFX_MODE_MENU = 0;
	public static final int _PPFX_MODE_RACE = 1;
	public static final int _PPFX_MODE_REPLAY = 2;


	/**
	 * Each setter stores the mode and then re-applies it; only replay mode stores an effect name,
	 * and PPFXReplay returns whether that effect was set.
	 */
	public void PPFXMenu() { m_nPPFXMode = _PPFX_MODE_MENU; m_sPPFXReplay = null; UpdatePPFXMode(); }
	public void PPFXRace() { m_nPPFXMode = _PPFX_MODE_RACE; m_sPPFXReplay = null; UpdatePPFXMode(); }
	public boolean PPFXReplay(String sFXName) { m_nPPFXMode = _PPFX_MODE_REPLAY; m_sPPFXReplay = sFXName; return UpdatePPFXMode(); }

	boolean bNoPPFX = false;
	boolean bNoPPFXEffect = false;

	/**
	 * Returns false only when a replay effect name fails to apply. bNoPPFX skips everything, and
	 * bNoPPFXEffect forces the null effect. Menu and race modes fall back to
	 * RallyGame.GetDefaultPPFX when their preferred effect fails.
	 */
	public boolean UpdatePPFXMode()
	{
		if(bNoPPFX)
			return true;

		GameObject.PPSetRenderLoop("RenderLoopFX");

		if(bNoPPFXEffect)
		{
			GameObject.PPSetSlotEffect("slot", "null.ppfx");
			return true;
		}

		switch(m_nPPFXMode)
		{
			case _PPFX_MODE_MENU:
				if(!GameObject.PPSetSlotEffect("slot", "blur_more.ppfx"))
					GameObject.PPSetSlotEffect("slot", RallyGame.GetDefaultPPFX());
				break;
			case _PPFX_MODE_RACE:
				if(!GameObject.PPSetSlotEffect("slot", "DefFX.ppfx"))
					GameObject.PPSetSlotEffect("slot", RallyGame.GetDefaultPPFX());
				break;

			case _PPFX_MODE_REPLAY:
				if(m_sPPFXReplay == null)
					GameObject.PPSetSlotEffect("slot", RallyGame.GetDefaultPPFX());
				else
					return GameObject.PPSetSlotEffect("slot", m_sPPFXReplay);
				break;
		}
		return true;
	}

	/**
	 * Net modules take this flag from the server settings of the current race; local modules take
	 * it from the player's settings.
	 */
	boolean IsTapesPhysicsEnabled()
	{
		boolean bNetModule = IsNetModule();
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(bNetModule);

		if(bNetModule)
			return GameLogic.GetCurRaceInfo().m_cServerSettings.m_bTapesPhysics;
		else
			return cSettings.bTapesPhysics;
	}

	boolean IsPushGrassEnabled()
	{
		boolean bNetModule = IsNetModule();
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(bNetModule);

		if(bNetModule)
			return GameLogic.GetCurRaceInfo().m_cServerSettings.m_bPushGrass;
		else
			return cSettings.bPushGrass;
	}

	/**
	 * Dust reduction comes only from the server settings of a net race; local races never reduce
	 * it.
	 */
	boolean IsFXDustReduced()
	{
		if(IsNetModule())
			return GameLogic.GetCurRaceInfo().m_cServerSettings.m_bReduceFXDust;
		else
			return false;
	}

	/**
	 * Saved and loaded with the save chunks. The enable and disable methods set it and re-apply
	 * the post-process mode.
	 */
	boolean m_bDamageMotionBlur = false;
	void EnableMotionBlurInRace()
	{
		m_bDamageMotionBlur = true;
		UpdatePPFXMode();
	}
	void DisableMotionBlurInRace()
	{
		m_bDamageMotionBlur = false;
		UpdatePPFXMode();
	}

	/**
	 * Enables AVI recording to a fixed file name with rate 25.0 and starts it at once.
	 */
	public void TestRecordAVI()
	{
		RallyGame.cSingleton.AVIRecordingStateEnable("qqq.avi", 25.0f);
		RallyGame.cSingleton.StartAVIRecording();
	}
}
