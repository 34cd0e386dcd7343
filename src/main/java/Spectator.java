/**
 * Lets a non-racing participant watch a race by attaching a render view to one driver's car camera
 * and moving that view between drivers. SetCurrObserverdDriver is where the observed driver is
 * recorded; in a RaceNet race it also moves the spectator HUD to the new car's tracer, notifies
 * both cars and retargets ghost drivers. A driver is chosen either by manual cycling (SwitchCamera
 * and SwitchCameraBackward, blocked while network menus are shown) or by automatic tracking, where
 * FindLeader picks the best-placed unfinished driver and a repeating 0.2 s check runs it again
 * once that driver finishes. ShowCurrObserverDriver creates the view on first use and afterwards
 * only swaps its camera, with a view ID of 0 meaning no view exists. Each device callback passes
 * its event to the 13 InputAction slots built by RefreshInputSettings, while the driving methods
 * of the input target do nothing.
 */
public class Spectator extends GameObject implements EInputTarget{
	
	Race m_Race = null;							// referencia na samotny zavod - dodani zavodnici, ...
	int  m_iViewID = 0;							// ID noveho viewportu - pripojeni k jednomu z kamer...
	int	 m_iCurrObservedDriver = -1;			// ktery driver se prave sleduje
	/**
	 * Only SetCurrObserverdDriver writes this reference; the index in m_iCurrObservedDriver is set
	 * separately by FindLeaderToBeObserved and the cycling methods before they call it.
	 */
	private RaceDriver m_cCurrObservedDriver = null;
	
	RaceDriver GetCurrObservedDriver() { return m_cCurrObservedDriver; }
	/**
	 * The HUD is attached to the new car's tracer before the old car is released, and the old car
	 * is notified and its HUD cleared only when it differs from the new driver, so choosing the
	 * same driver again keeps its HUD. The rank refresh runs after the field is written, so
	 * UpdateHudRank sees the new driver. Passing null still releases the old car. Outside RaceNet
	 * only the field changes.
	 */
	void SetCurrObserverdDriver(RaceDriver cDriver) {
		if (m_Race instanceof  RaceNet) {		
			HUD cHUD = ((RaceNet)m_Race).GetSpectatorHUD();
			if (cDriver != null) {
				if (cDriver.GetCar() != null) {
					if (cDriver.GetCar().GetCarTracer() != null) {
						cDriver.GetCar().GetCarTracer().SetHUD(cHUD);
					}
				}
			}
			if (m_cCurrObservedDriver != null) {
				if (m_cCurrObservedDriver.GetCar() != null) {
					if (m_cCurrObservedDriver.GetCar().GetCarTracer() != null) {
						if (m_cCurrObservedDriver != cDriver) {
							m_cCurrObservedDriver.GetCar().CarIsNoLongerBeingSpectated();
							m_cCurrObservedDriver.GetCar().GetCarTracer().SetHUD(null);
						}
					}
				}
			}

			cHUD.OnChangeSpectatedDriver(cDriver);

			m_cCurrObservedDriver = cDriver;
			
			m_Race.ForceUpdateHudRank();
			m_Race.UpdateHudRank(m_cCurrObservedDriver);
			m_Race.CheckRankVisibleOnRaceStart();			
			
			if (m_cCurrObservedDriver != null) {
				if (m_cCurrObservedDriver.GetCar() != null) {
					m_cCurrObservedDriver.GetCar().CarIsBeingSpectated();
				}
			}
			if (cDriver != null) {
				if (cDriver.GetCar() != null) {
					// When the newly watched car is a ghost-net car, every other driver's ghost
					// target points at it, and its own target is cleared so it never targets
					// itself.
					if (cDriver.GetCar().m_bGhostNet) {
						for (int i=0; i < m_Race.GetDriversCount(); i++) {
							RaceDriver drv = m_Race.GetDriver(i);
							if (drv != cDriver) {
								drv.m_GhostHumanTargetDriver = cDriver;
							}
						}
						cDriver.m_GhostHumanTargetDriver = null;
					}
				}
			}			
		} else {
			m_cCurrObservedDriver = cDriver;
		}
	}
	
	/**
	 * One action per input setting index 0..12; the slots stay null until RefreshInputSettings
	 * fills them.
	 */
	InputAction[] m_Actions = new InputAction[13];
	
	/**
	 * Polls for the race: the pending call is cancelled first so at most one retry is queued, and
	 * the method reschedules itself every 0.1 s while the module's race is still null, so m_Race
	 * may be null right after OnCreate.
	 */
	public void					UpdateRaceReference()
	{
		DisableCallMethod("UpdateRaceReference");
	
		TrackModule cMod = (TrackModule) GetModule();
		m_Race = cMod.m_Race;
	
		if(m_Race == null)
		{
			CallMethodIn("UpdateRaceReference", 0.1f);
		}
	}	
	
	public void		OnCreate()
	{
		super.OnCreate();
	
		UpdateRaceReference();
	
		ActivateOnModule();
	}

	Race GetRace() {
		return m_Race;
	}
	
	void RefreshInputSettings(){
		
		// Reads the current player's single-player input settings, so the spectator uses the same
		// bindings as a local driver.
		InputSettings settings = RallyGame.ms_CurrentPlayer.GetSettings(false).GetInputSettingsSingle();
		
		for( int i = 0; i < 13; i++ ){
						
			InputSetting inputSetting = settings.GetInputSetting(i);
			
			// Each setting becomes a digital POV, digital button or analog axis action, each built
			// with its slot index i and this spectator as the target.
			if( !inputSetting.IsAnalog() ){
				if( inputSetting.IsPOV() ){
					InputSettingDigitalPOV digital = (InputSettingDigitalPOV)inputSetting;
					m_Actions[i] = new InputDigitalPOV( digital.m_iDevice, i, digital.m_iAxisID, digital.m_iValue, this );
				}else{
					InputSettingDigital digital = (InputSettingDigital)inputSetting;
					m_Actions[i] = new InputDigital( digital.m_iDevice, i, digital.m_iButtonID, this );
				}										
			}else{
			
				InputSettingAnalog analog = (InputSettingAnalog)inputSetting;
				
				int iDeviceType = GetInputDeviceType( analog.m_iDevice );
				
				m_Actions[i] = new InputAnalog( analog.m_iDevice, i,
					       				        analog.m_iAxis,   analog.m_iAxisSign,
					       				        analog.m_iNeutralPos, analog.m_fDeadZone, analog.m_fSaturation,   
					       				        this, iDeviceType );
				
			}			
			
		}	
		
		// Pairwise pass that marks analog actions sharing an axis number as combined; for example,
		// if slots 0 and 1 are both analog on axis 1, both get SetCombined(true). Only the axis
		// number is compared, not the device.
		for( int i = 0; i < m_Actions.length; i++){
			for( int j = 0; j < m_Actions.length; j++){
				if( i == j  )continue;
				if( m_Actions[i].m_bIsAnalog && m_Actions[j].m_bIsAnalog ){
					InputAnalog analog1 = (InputAnalog)(m_Actions[i]);
					InputAnalog analog2 = (InputAnalog)(m_Actions[j]);
					if( analog1.m_iAxis == analog2.m_iAxis ){
						analog1.SetCombined(true);
						analog2.SetCombined(true);
					}
				}
			}
		}
		
	}		
	
	/**
	 * Every key event is offered to all 13 actions tagged as keyboard input; each action decides
	 * whether the key matches its binding.
	 */
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii){
		
		for( int i = 0; i < 13; i++ ){
			m_Actions[i].Translate(InputAction._INPUT_DEVICE_KEYBOARD, nKeyCode, bKeyState);
		}
	}
	
	
	public void		OnInputJoyAxis(int nJoy, int nAxis, float fDelta)
	{	
		for( int i = 0; i < 13; i++ ){
			// Of the input handlers, only this one skips slots that are still null.
			if( m_Actions[i] != null )m_Actions[i].Translate(nJoy, nAxis, fDelta);
		}
	}

	public void		OnInputJoyButton(int nJoy, int nButton, boolean bState)
	{
		for( int i = 0; i < 13; i++ ){
			m_Actions[i].Translate(nJoy, nButton, bState);			
		}
	}	
	
	public void		OnInputJoyPOV(int nJoy, int nAxis, int nValue)
	{
		for( int i = 0; i < 13; i++ ){
			m_Actions[i].Translate(nJoy, nAxis, nValue);
		}
	}	
	

	/**
	 * Cancels any pending ChangeWatchingCamera call and removes the view so the module keeps no
	 * view for a destroyed spectator.
	 */
	public void  OnDestroy() {
		super.OnDestroy();
		
		DisableCallMethod("ChangeWatchingCamera");
		DeleteView();

	}
	
	void UnregisterInputRequests() {
		UnregisterKeyRequest();
		UnregisterJoyAxisRequest();
		UnregisterJoyButtonRequest();
	}

	void RegisterInputRequests() {
		RegisterKeyRequest();
		RegisterJoyAxisRequest();
		RegisterJoyButtonRequest();
	}

	/**
	 * Adds a full-screen view (0,0 to 1,1) for the camera and keeps its ID; the view starts
	 * deactivated and cleared, and ActivateView turns it on later.
	 */
	void SetupView(CarCamera camera) {
		// should never happen - if yes, do nothing
		if (IsDedicatedServer())
			return;

		TrackModule module = m_Race.GetTrackModule();
		
		m_iViewID = module.AddView(camera.GetName(), camera, 0.0f, 0.0f, 1.0f, 1.0f);
		module.DeactivateView(m_iViewID);
		GameObject.CrashLogInfo("[Spectator.SetupView]\n");
		module.ForceClearView(m_iViewID, true);
		module.ListenerOnViewActive(m_iViewID, true);

		module.ApplyOptionsToView(m_iViewID);

	}

	/**
	 * Does nothing when no view exists; otherwise it deactivates each driver's view and hides the
	 * pre-race camera before turning this view on.
	 */
	public void ActivateView() {
		GameObject.CrashLogInfo("[Spectator.ActivateView]\n");
		if (m_iViewID != 0) {
            for (int i = 0; i < m_Race.GetDriversCount(); i++) {
                RaceDriver cDrv = m_Race.GetDriver(i);
                if (cDrv != this) {
                    cDrv.DeactivateView();
                }
            }
			TrackModule module = m_Race.GetTrackModule();
			module.HidePreRaceCamera();
			module.ActivateView(m_iViewID);
		}
	}

	public void DeactivateView()
	{
		GameObject.CrashLogInfo("[Spectator.DeactivateView]\n");
		if (m_iViewID != 0)
		{
			TrackModule module = m_Race.GetTrackModule();
			module.DeactivateView(m_iViewID);
		}
	}
	
	/**
	 * Resets the ID to 0 even when nothing was removed, which makes ShowCurrObserverDriver create
	 * a fresh view next time.
	 */
	void DeleteView() {
		if(m_iViewID != 0) {
			TrackModule cMod = (TrackModule) GetModule();
			cMod.RemoveView(m_iViewID);
		}

		m_iViewID = 0;
	}
	
	int GetViewID() {
		return m_iViewID;
	}
	
	
	//-----------------------------------------------
	// Tracking cars
	//-----------------------------------------------
	boolean m_bTrackingCar = false;
	
	/**
	 * Full restart: cancels the pending leader search and finish check, then searches for a leader
	 * at once.
	 */
	void StartTrackingCar() {
		StopTrackingCar();
		
		m_bTrackingCar = true;
		FindLeader();
	}
		
	/**
	 * Clearing both scheduled callbacks ensures no retry or finish check fires after tracking
	 * stops.
	 */
	void StopTrackingCar() {
		m_bTrackingCar = false;
		DisableCallMethod("CheckCurrObserverDriverFinished");
		DisableCallMethod("FindLeader");
	}
	
	/**
	 * Resumes without choosing again if the current driver is still racing; a missing driver,
	 * missing car or finished race triggers a full restart.
	 */
	void ContinueTrackingCar() {
		m_bTrackingCar = true;
		
		if (m_cCurrObservedDriver == null || m_cCurrObservedDriver.GetCar() == null || m_cCurrObservedDriver.GetCar().IsRaceFinished()) {
			// current driver to be observed was not set, or finished, let's find a new leader or some other driver which is not finished yet
			StartTrackingCar();
		} else
			ScheduleCheckCurrObserverDriver();

	}
	
	/**
	 * Cancels pending calls first so exactly one follow-up is queued. On success it shows the
	 * driver and starts the 0.2 s finish check; if no driver is found or shown, it retries in 0.2
	 * s. The cast requires m_Race to be a RaceNet.
	 */
	void FindLeader() {
		DisableCallMethod("CheckCurrObserverDriverFinished");
		DisableCallMethod("FindLeader");

		if (FindLeaderToBeObserved()) {
			
			// show some info on who is the new leader:
			NetPlayerInfo cPlayerInfo = ((RaceNet)m_Race).GetPlayerInfoList().GetPlayerInfoByDriver(m_cCurrObservedDriver);
			CrashLogInfo(new StringBuffer().append("Leader :").append(m_iCurrObservedDriver).append(",nick ").append((cPlayerInfo != null) ? cPlayerInfo.GetNick() : "unknown").append("\n").toString());
			
			if (ShowCurrObserverDriver())
				ScheduleCheckCurrObserverDriver(); // continuously check if if the current Observed driver finished a race..
			else
				CallMethodIn("FindLeader", 0.2f); // well, we didn't find a leader to be observed, let's try again in a moment..
		}
		else
			CallMethodIn("FindLeader", 0.2f); // well, we didn't find a leader to be observed, let's try again in a moment..
	}
	
	/**
	 * Polling callback; once the watched car has finished, a new leader is chosen.
	 */
	void CheckCurrObserverDriverFinished() {
		if (m_cCurrObservedDriver != null) {
			Car cCar = m_cCurrObservedDriver.GetCar();
			
			if (cCar != null) {
				if (cCar.IsRaceFinished())
					FindLeader();	// current Observed driver has just finished ?
			}
		}
	}
	
	/**
	 * Needs a non-null observed driver with a car. If that car has already finished, tracking
	 * stops instead of polling; for example, when every driver has finished,
	 * FindLeaderToBeObserved falls back to the best finished driver and tracking ends here.
	 */
	void ScheduleCheckCurrObserverDriver() {
		DisableCallMethod("CheckCurrObserverDriverFinished");
		if (!m_cCurrObservedDriver.GetCar().IsRaceFinished()) {
			CallMethodEvery("CheckCurrObserverDriverFinished", 0.2f);
		} else {
			StopTrackingCar();
		}
	}
		
	/**
	 * Lowest valid place wins. Drivers without a car or with a place below 1 are skipped, and
	 * unfinished drivers are preferred. Example: A is 1st and finished, B is 2nd and racing, C is
	 * 3rd and racing, so B is chosen; if all three had finished, A would be chosen. With no
	 * candidate the index becomes -1, and the observed driver is still set, to null.
	 */
	private boolean FindLeaderToBeObserved() {
		int nLeaderPlace = Integer.MAX_VALUE;
		int nLeaderIndex = -1;
		int nFinishedLeaderPlace = Integer.MAX_VALUE;
		int nFinishedLeaderIndex = -1;
		for (int i = 0; i < m_Race.GetDriversCount(); i++) {
			RaceDriver cDriver = m_Race.GetDriver(i);
			
			if (cDriver.GetCar() != null) {
				int nPlace = cDriver.GetPlace();
				
				if (nPlace < 1) 
					continue;	// ignore players without valid place
					
				if (cDriver.GetCar().IsRaceFinished()) {
					if (nFinishedLeaderPlace > nPlace) {
						nFinishedLeaderPlace = nPlace;
						nFinishedLeaderIndex = i;
					}
				} else if (nLeaderPlace > nPlace) {
					nLeaderPlace = nPlace;
					nLeaderIndex = i;
				}
			}
		}
		
		m_iCurrObservedDriver = (nLeaderPlace < Integer.MAX_VALUE) ? nLeaderIndex : nFinishedLeaderIndex;
		
		RaceDriver cFoundDriver = null;
		if (m_iCurrObservedDriver > -1 && m_iCurrObservedDriver < m_Race.GetDriversCount())
			cFoundDriver = m_Race.GetDriver(m_iCurrObservedDriver);

		// now assign this found driver to the current observer - this will also update minimap, rank and other related hud stuffs to this found driver..
		SetCurrObserverdDriver(cFoundDriver);
		
		// if we didn't find any driver to observe, then return false - previous camera will be observed then.
		if (cFoundDriver != null)
			return true;
		else
			return false;
	}
	
	/**
	 * In a network race a finished watched car gets SetCamera(2, true). The view is then created
	 * when m_iViewID is 0, or otherwise pointed at the driver's camera. Returns false, leaving the
	 * view as it was, when the driver, car or camera is missing.
	 */
	boolean ShowCurrObserverDriver() {
		if (m_Race instanceof RaceNet) {
			if (m_cCurrObservedDriver != null) {
				if (m_cCurrObservedDriver.GetCar() != null) {
					if (m_cCurrObservedDriver.GetCar().IsRaceFinished()) {
						m_cCurrObservedDriver.GetCar().GetCamera().SetCamera(2, true);
						ResetCarsAlwaysOnTop();
					}
				}
			}
		}

		if (m_iViewID == 0) {
			if (m_cCurrObservedDriver != null && m_cCurrObservedDriver.GetCar() != null && m_cCurrObservedDriver.GetCar().GetCamera() != null) {
				SetupView(m_cCurrObservedDriver.GetCar().GetCamera());
				ActivateView();
				ResetCarsAlwaysOnTop();
				return true;
			}
		} else {
			if (m_cCurrObservedDriver != null && m_cCurrObservedDriver.GetCar() != null && m_cCurrObservedDriver.GetCar().GetCamera() != null) {
				m_Race.GetTrackModule().SetViewCamera(m_iViewID, m_cCurrObservedDriver.GetCar().GetCamera());
				ActivateView();
				ResetCarsAlwaysOnTop();
				return true;
			}
		}

		return false;		// no camera to be attached to..
	}
	
	/**
	 * Only the watched driver's camera marks its car as always on top; every other car gets
	 * SetAlwaysOnTop(false).
	 */
	void ResetCarsAlwaysOnTop() {
		if(m_Race == null) return;
		
		for( int i = 0; i < m_Race.GetDriversCount(); i++ ){
			
			RaceDriver driver = m_Race.GetDriver(i);
			
			if( m_cCurrObservedDriver == driver ){
			
				if( driver != null ){				
					if( driver.GetCar() != null ){				
						if( driver.GetCar().GetCamera() != null ){
							driver.GetCar().GetCamera().SetCarAlwaysOnTop();
						}
					}
				}							
			}else{
				if( driver != null ){				
					if( driver.GetCar() != null ){				
						driver.GetCar().SetAlwaysOnTop(false);
					}
				}
			}			
		}		
		
	}	
	
	
	/**
	 * Moves the index forward with wrap-around: with 3 drivers, index 2 goes to 0, and the initial
	 * -1 goes to 0. Only one driver is tried per call; if it cannot be shown, or there are no
	 * drivers, the observed driver is cleared and false is returned.
	 */
	boolean ChangeWatchingCamera() {
		if(m_Race.GetDriversCount() > 0) {
			m_iCurrObservedDriver++;
			if(m_iCurrObservedDriver > m_Race.GetDriversCount()-1)
				m_iCurrObservedDriver = 0;
			
			RaceDriver driver = m_Race.GetDriver(m_iCurrObservedDriver);
			SetCurrObserverdDriver(driver);
			
			if (ShowCurrObserverDriver())			
				return true;
			
		}		
		
		SetCurrObserverdDriver(null);

		return false;
	}
	
	/**
	 * Moves the index backward with wrap-around: index 0 goes to the last driver, and so does the
	 * initial -1.
	 */
	boolean ChangeWatchingCameraBackward() {
		
		if(m_Race.GetDriversCount() > 0) {
			m_iCurrObservedDriver--;
			if(m_iCurrObservedDriver < 0)
				m_iCurrObservedDriver = m_Race.GetDriversCount()-1;
			
			RaceDriver driver = m_Race.GetDriver(m_iCurrObservedDriver);
			
			SetCurrObserverdDriver(driver);
			
			if (ShowCurrObserverDriver())			
				return true;
			
		}		
		
		SetCurrObserverdDriver(null);

		return false;
	}	
	
	/**
	 * Acts only when the camera being deleted is the one rendered in this view. It moves to the
	 * next driver and deletes the view if that fails; restarting tracking is deferred to frame
	 * end.
	 */
	public void CarCameraDeleting(Camera cCamera) {
		if (m_iViewID == 0)
			return;		// nothing to detach from - shouldn't happen, but anyway check for it
		
		// If we're deleting a camera that's being rendered, detach that
		Camera cViewCamera = GetModule().GetViewCamera(m_iViewID);
		if (cViewCamera == cCamera) {
			if (!ChangeWatchingCamera()) {
				// no other camera to be rendered, so remove the view
				DeleteView();
			}

			if (m_bTrackingCar)		// restart tracking at frame end to pick a new driver to observe
				CallOnFrameEnd("StartTrackingCar");	
		}
	}

	/**
	 * Retries every 0.1 s until a camera is shown; each attempt advances the index, so successive
	 * attempts cycle through the drivers.
	 */
	void	TryToAttachToCamera()
	{
		if( !ChangeWatchingCamera() )
		{
			CallMethodIn("TryToAttachToCamera",0.1f);
		}
		else
		{
			DisableCallMethod("TryToAttachToCamera");
		}	
	}

	/**
	 * In a network race, manual switching is blocked while the pre-race, spectate, post-race or
	 * post-tournament menu is visible; in any other race it is always allowed.
	 */
	boolean CanISwitchCameraOnInput() {
		if (m_Race instanceof RaceNet) {
			TrackModule cModule = m_Race.m_Module;
			if (cModule.IsMenuNetPreRaceVisible() ||
				cModule.IsMenuSpectateVisible()  ||
				cModule.IsMenuNetPostRaceVisible()  ||
				cModule.IsMenuNetPostTournamentVisible() ) {
				return false;
			}
		}

		return true;
	}

	public void SwitchCamera()
	{
		if (!CanISwitchCameraOnInput())
			return;

		ChangeWatchingCamera();
	}	
	
	public void SwitchCameraBackward()
	{
		if (!CanISwitchCameraOnInput())
			return;
		
		ChangeWatchingCameraBackward();
	}	
	
	
	
	/**
	 * The spectator accepts input at any time; the driving callbacks below do nothing.
	 */
	public boolean CanExecuteInput() {
		return true;
	}
	public void Accelerate(float fValue, boolean bCombined) {
	}
	public void Brake(float fValue, boolean bCombined) {
	}
	public void HandBrake(float fValue) {
	}
	public void Nitro() {
	}

	public void Horn() {
		
	}

	/**
	 * Steering input is returned unchanged, with no effect on any car.
	 */
	public float TurnLeft(float fValue) {
		return fValue;
	}

	public float TurnRight(float fValue) {
		return fValue;
	}

	public void GearUp() {
		
	}
	public void GearDown() {
		
	}

	public void Respawn() {
		
	}

	public void SwitchRoadLights() {
		
	}


	public void Accelerate(boolean bCombined) {
		
		
	}


	public void AccelerateRelease(boolean bCombined) {
		
		
	}


	public void Brake(boolean bCombined) {
		
		
	}


	public void BrakeRelease(boolean bCombined) {
		
		
	}

	public void BrakeAI() {}

	public void BrakeAI(boolean b) {}

	public void HandBrakeAI() {}

	public void HandBrakeAIRelease() {}

	public void HandBrakeAI(float f) {}

	public void BrakeAIRelease() {}

	public void BrakeAI(float f, boolean b) {}

	public void BrakeAIRelease(boolean b) {}
	
	public void HandBrake() {}

	public void HandBrakeRelease() {}

	public void NitroRelease() {}

	public void HornRelease() {}

	public void TurnLeft() {}

	public void TurnLeftRelease() {}

	public void TurnRight() {}

	public void TurnRightRelease() {}	
	
	public void RespawnDelayed(boolean bAutomatic){}
	public void Say(){}
}
