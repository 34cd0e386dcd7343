public class CarInRace extends CarReplayable implements
EInputTarget
{
	EngineSounds	m_cEngineSounds		= null;
	
	// Sound controller for the environmental sounds of the car
	CarSounds		m_cEnvSounds		= new CarSounds();

	// Helper member indicating that camera is inside car (can be used to switch between inside and outside sounds)
	boolean        	m_bCameraInsideSound	= false;

	boolean			m_bNoEngineSound		= false;
		
	
	float			m_fLastUpdateStartTime	= 0.0f;
	
	int				m_iCarIndex				= 0;

	boolean			m_bRespawnEnabled		= true;
	
	RaceDriver     	m_Driver				= null;		// Driver controlling this car
	Race           	m_Race					= null;
	CarCamera      	m_Camera				= null;
	boolean   		m_bPlayingReplay		= false;  	   // let know that car is under replay
	
	boolean			m_bMustRespawn			= false;
	
	ICarTracer		m_CarTracer				= null;

	MeshObject		m_cDriverMesh				= null;
	XRActorSimplePhysics m_cDriverODEHead				= null;
	int				m_iDriverHeadJoint			= 0;

	MeshObject		m_cCoDriverMesh				= null;
	XRActorSimplePhysics m_cCoDriverODEHead				= null;
	int				m_iCoDriverHeadJoint		= 0;
	
	Vector			m_vDriverHeadLocalShift		= null;

	boolean			m_bCarFinishedTheRace		= false;	// Keep info about fact that car has finished the race
	
	int				m_iLastGear					= -1;
	
	float			m_fMonsterLastCollisionTime	= 0.0f;

	int				m_nCarDetails				= 1;

	public  String            	m_sEngineSoundSet 		= null;

	boolean			m_bDelayedRespawnAuto		= false;	// Used by automatic respawn
	boolean			m_bDelayedRespawnManual		= false;	// Used by manual respawn
	boolean			m_bRespawnPenaltyActive		= false;	// Penalty was already counted
	boolean			m_bCanCancelManualRespawn	= true;
	float			m_fRespawnKeyHitTime		= -1.0f;
	
	int				m_iCollidingBitsCar			= -1;
	int				m_iCollidingBitsParts		= -1;
	int				m_iCollidingBitsDriver		= -1;
	boolean			m_bCollidingBitsSet			= false;
	
	boolean			m_bNoDriversMeshes			= false;
	
	float			m_fLastFrameTime			= -1.0f;

	boolean			bSendClientInitInfoOnRequest = true;


	/**
	 * Restores the state written by SGSaveChunk. Fields are read only when the chunk ID is 1009,
	 * and the chunk is deleted either way.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[CarInRace.SGLoadChunk]\n");
		
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		
		if (cFC.GetID() == 1009)
		{
			super.SGLoadChunk(cFC);

			// This read order must match the write order in SGSaveChunk field for field. A
			// mismatch shifts every later value.
			m_fLastUpdateStartTime			= cFC.LoadFloat();
			m_iCarIndex						= cFC.LoadInt();
			m_bRespawnEnabled				= cFC.LoadBool();
			m_bPlayingReplay				= cFC.LoadBool();
			m_bMustRespawn					= cFC.LoadBool();
			m_bDelayedRespawnAuto			= cFC.LoadBool();
			m_bDelayedRespawnManual			= cFC.LoadBool();
			m_bRespawnPenaltyActive			= cFC.LoadBool();
			m_bCanCancelManualRespawn		= cFC.LoadBool();
			m_fRespawnKeyHitTime			= cFC.LoadFloat();
				
			// Object references are restored here and then rebuilt in SGUpdate, so the heads are
			// only placeholders at this point.
			m_CarTracer						= (ICarTracer)cFC.LoadObjectRef();
			m_cDriverODEHead				= (XRActorSimplePhysics) cFC.LoadObjectRef();
			m_cCoDriverODEHead				= (XRActorSimplePhysics) cFC.LoadObjectRef();
			
			m_bGhost						= cFC.LoadBool();
			m_bCarExploded					= cFC.LoadBool();
			m_bGlassesBroken				= cFC.LoadBool();
			m_bNoEngineSound				= cFC.LoadBool();
			
			m_iCollidingBitsCar				= cFC.LoadInt();
			m_iCollidingBitsParts			= cFC.LoadInt();
			m_iCollidingBitsDriver			= cFC.LoadInt();
			m_bCollidingBitsSet				= cFC.LoadBool();
		
			m_vDriverHeadLocalShift			= cFC.LoadVector();
		}
		cFC.delete();
	}


	/**
	 * Writes chunk 1009. The parent state goes first, then the fields in the exact order
	 * SGSaveChunk's counterpart SGLoadChunk reads them.
	 */
	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[CarInRace.SGSaveChunk]\n");
		
		FileChunk cFC = GameObject.NewChunk(1009, cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveFloat(m_fLastUpdateStartTime);
		cFC.SaveInt(m_iCarIndex);
		cFC.SaveBool(m_bRespawnEnabled);
		cFC.SaveBool(m_bPlayingReplay);
		cFC.SaveBool(m_bMustRespawn);
		cFC.SaveBool(m_bDelayedRespawnAuto);
		cFC.SaveBool(m_bDelayedRespawnManual);
		cFC.SaveBool(m_bRespawnPenaltyActive);
		cFC.SaveBool(m_bCanCancelManualRespawn);
		cFC.SaveFloat(m_fRespawnKeyHitTime);
		
		// The tracer must be a GameObject, otherwise this cast throws.
		cFC.SaveObjectRef((GameObject)m_CarTracer);
		cFC.SaveObjectRef(m_cDriverODEHead);
		cFC.SaveObjectRef(m_cCoDriverODEHead);
		
		cFC.SaveBool(m_bGhost);
		cFC.SaveBool(m_bCarExploded);
		cFC.SaveBool(m_bGlassesBroken);
		cFC.SaveBool(m_bNoEngineSound);
			
		cFC.SaveInt(m_iCollidingBitsCar);
		cFC.SaveInt(m_iCollidingBitsParts);
		cFC.SaveInt(m_iCollidingBitsDriver);
		cFC.SaveBool(m_bCollidingBitsSet);

		cFC.SaveVector(m_vDriverHeadLocalShift);
		
		cFC.delete();
	}

	
	/**
	 * Runs after loading. It rebuilds runtime-only state (physics heads, joints, sounds, camera)
	 * and resets timers that were not saved.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();

		// Recreate the ODE heads and their joints
		if (m_cDriverODEHead != null)
		{
			// A head joint must be destroyed before its head is detached and deleted. The handle
			// is not saved, so zero means no joint exists.
			if (m_iDriverHeadJoint != 0)
			{
				m_cDriverODEHead.ODE_JointDestroy(m_iDriverHeadJoint);
				m_iDriverHeadJoint = 0;
			}
			
			m_cDriverODEHead.DetachFromParent();
			m_cDriverODEHead.delete();
			m_cDriverODEHead = null;
			
			CreateDriverODEHead(m_cDriverMesh);
		}
		if (m_cCoDriverODEHead != null)
		{
			if (m_iCoDriverHeadJoint != 0)
			{
				m_cCoDriverODEHead.ODE_JointDestroy(m_iCoDriverHeadJoint);
				m_iCoDriverHeadJoint = 0;
			}
			
			m_cCoDriverODEHead.DetachFromParent();
			m_cCoDriverODEHead.delete();
			m_cCoDriverODEHead = null;
			
			CreateCoDriverODEHead(m_cCoDriverMesh);
		}
		
		SetEngineSound(m_sEngineSoundSet, false);
		

		// Fill additional environmental sounds data
		m_cEnvSounds.SetCar(this);
		m_cEnvSounds.m_iFwdSlide	= 0;
		m_cEnvSounds.m_iRide		= 0;
		m_cEnvSounds.m_fLastUpdateTime = 0.0f;


		if (m_Camera != null)
		{
			// Human drivers get the player's default camera and AI drivers get camera 0. With no
			// driver or driver info, the camera is left unchanged.
			if (m_Driver != null &&
                m_Driver.GetDriverInfo() != null &&
                !m_Driver.GetDriverInfo().IsAI())
            {
				m_Camera.SetCamera(RallyGame.ms_CurrentPlayer.m_iDefaultCamera, false);
				m_Camera.SGUpdate();
			}
			else if (m_Driver != null &&
                m_Driver.GetDriverInfo() != null &&
                m_Driver.GetDriverInfo().IsAI())
			{        
				m_Camera.SetCamera(0, false); 
				m_Camera.SGUpdate();
			}
		}//END(m_Camera != null)


		m_fLastLightsUpdateTime		= 0.0f;
		m_fLastDirtUpdateTime		= 0.0f;

		// A value of -1 marks the engine sound timers as unset, so the first update after loading
		// starts fresh.
		m_cEngineSounds.m_fLastEngineRPM          = -1.0f;
		m_cEngineSounds.m_fLastTurboBackfireTime  = -1.0f;
		m_cEngineSounds.m_fLastBackfireRumbleTime = -1.0f;
		m_cEngineSounds.m_fLastTurboPopoffTime    = -1.0f;
		
		m_bPlayingReplay = false;
		m_bCarFinishedTheRace = false;
		m_bCameraInsideSound = false;
		
		m_fLastFrameTime = -1.0f;
		m_iLastGear = -1;
		

		// Cancel driver's death anim (if exists) so driver does not stay e.g. on asphalt :)
		CancelDriversDeathAnim();
	}
	
	
	boolean m_bBrakesRaceScoreValid = true;
	float m_fBrakesRaceDistToWall= 0;

	boolean m_bParticlesOnce = true;

	void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, ControlObject aCollObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags)
	{
		super.OnODECollisionAll(vPos, vNormal, fSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);
		
		// Flash effect on collisions of a human driver at speed
		if (fSpeed * AIController.m_fcmsTokmh > 100.0f && GetDriver().GetDriverInfo().IsHuman() &&	// When driving sufficiently fast and if player is driver
		    (aCollObject == null || aCollObject.GetName()== null || aCollObject.GetName().toLowerCase().indexOf("asphalt_p") < 0)		// and collision object is not part of the asphalt
		   )
		{ 
            m_Camera.Flash(2, 3.5f, 0.6f, 0.6f);

		}//END(if(if(fSpeed * AIController.m_fcmsTokmh > 100.0f))
		
		if (GetTracer().Is(3))
		{		
		if(aCollObject != null && aCollObject.GetName() != null) {
			// Penalties are applied at most once per 2 seconds of game time per car: 100 points
			// and 5 seconds added to the race timer.
			if((aCollObject.GetName().toLowerCase().indexOf("monster") >= 0) && GetTime() - m_fMonsterLastCollisionTime > 2 ){
				GetDriver().m_fScore -= 100;
				GetRace().m_RaceTimer.AddTime( 5.0f );//PENALTY
				((MeshObject)aCollObject).PlayAnim("BackTele",1);
				m_fMonsterLastCollisionTime = GetTime();
				if(GetDriver().GetDriverInfo().IsHuman()) {
					GetHUD().SetText3("-5 &Seconds&");
					GetHUD().m_cMessage3.SetTextColor(1,0,0);
				}
			}
			else if((aCollObject.GetName().toLowerCase().indexOf("monster") >= 0) && IsPlayingReplay()) 
			{
				((MeshObject)aCollObject).PlayAnim("BackTele",1);
			}
		}
		}
	
		// Outside network races, touching a MobMan or MobFlat clears the pending score and
		// respawns the car at once.
		if (!(GetRace() instanceof RaceNet) && (
		                                        aCollObject instanceof MobMan ||
		                                        aCollObject instanceof MobFlat))
		{
			GetDriver().m_fTmpScore = 0.0f;
			GetDriver().m_fSlideTime = 0.0f;
			RespawnImmediately();
		}//end if m/mf
		
		// Wall collision
		if (GetTracer().Is(1))
		{		
		if(aCollObject != null && aCollObject.GetName() != null) {
			
			// Collisions between an AI car and another AIController return early, so AI cars do
			// not lose score from hitting each other.
			if(aCollObject instanceof AIController && GetDriver().GetDriverInfo().IsAI()){
				return;
			}
			if( aCollObject.GetName().toLowerCase().indexOf("asphalt_p") < 0) {			
				GetDriver().m_fTmpScore = 0.0f;
				GetDriver().m_fSlideTime = 0.0f;

				if(GetDriver().GetPlace() > 0)
				{
					// The score place is 1-based, so a driver with place 1 updates slot 0.
					GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes[GetDriver().GetScorePlace()-1].SetText(new StringBuffer("  ").append(RallyGame.ToDottedString(((int)(GetDriver().m_fScore + GetDriver().m_fTmpScore)))).toString());

					GetRace().GetHumanDriver().GetHUD().m_tPlayersTimes[GetDriver().GetScorePlace()-1].SetTextPosFlags(ESpriteText.HORIZ_RIGHT | ESpriteText.VERT_MIDDLE);

					// Change color of the score text being displayed (human only)
					if (GetDriver().GetDriverInfo().IsHuman() && ((DrifftingRaceCarTracer)GetTracer()).m_iCurrText == NormalRaceCarTracer._TEXT_SCORE)
					{
						float fScore = GetDriver().m_fTmpScore;
						// The temporary score fades from green to red over 0..5000. For example,
						// 2500 gives R 0.5, G 0.5, and 5000 or above gives pure red.
						float fR = (fScore <= 5000) ? (float)fScore / 5000 : 1;
						float fG = (fScore <= 5000) ? (float)(5000 - fScore) / 5000 : 0;
						float fB = 0;

						fR = fR > 1 ? 1 : fR;

						if (fScore > 5000) fG = 0;

						GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(fR, fG, fB, 1);
					}
					
				}
			}
		}
		}
	}

	void OnODEFriction(Vector vPos, Vector vNormal, Vector vSpeed, ControlObject aCollObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags)
	{
		super.OnODEFriction(vPos, vNormal, vSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);

		if (aCollObject instanceof MobMan ||
		    aCollObject instanceof MobFlat)
		{
			RespawnImmediately();
		}
	}
	
	//Switch road lights, with a sound when heard from inside the car
	public void SwitchRoadLights()
	{
		// Play "on/off" sound if camera is inside and car sound is full
		if (m_bCameraInsideSound && IsCarSoundFull())
        {
			PlaySound3D("lights_on_off", false);
		}

		super.SwitchRoadLights();
	}

	//Say
	public void Say()
	{
		if(m_Driver instanceof HumanRaceDriver)
			((HumanRaceDriver)m_Driver).m_cHUD.CallOnFrameEnd("ShowChatEdit");
	}

	CheckpointInfo m_cLastCheckpoint = new CheckpointInfo();	// Last checkpoint passed, sent with the client init info

	public void CheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex)
	{
		super.CheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex);

		// Send information about checkpoint to be passed (only in net mode, and it must be done by car owner only!)
		if (bNetIsOwner && m_Race instanceof RaceNet)
		{
			float fTime = GetRace().GetClock().GetRaceTime();

			// A value of -1 as the excluded host means the message goes to every host.
			MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, -1);

			// Memorize last checkpoint
			if (Role == 4)
			{
				// Only a higher track checkpoint index replaces the stored one, so late or
				// repeated messages never move it back.
				if (nTrackCheckpointIndex > m_cLastCheckpoint.m_nTrackCheckpointIndex)
				{
					m_cLastCheckpoint = new CheckpointInfo(nCheckpointIndex, nTrackCheckpointIndex, fTime);
				}
			}
			// Debug info
			ShowCheckpointInfo("SENDING", nCheckpointIndex, nTrackCheckpointIndex, fTime);
		}
		else
		{		// Display info that checkpoint was passed locally
			if (m_Race instanceof RaceNet)// Only in net mode
			{
				float fTime = GetRace().GetClock().GetRaceTime();
				ShowCheckpointInfo("LOCAL", nCheckpointIndex, nTrackCheckpointIndex, fTime);
			}
		}
	}

	/**
	 * Sends the stored checkpoint and lap times, but only when a valid checkpoint was recorded.
	 */
	void SendClientLastCheckpointInfo()
	{ 
		if (m_cLastCheckpoint != null && m_cLastCheckpoint.IsValid())
		{
			// Debug info
			ShowCheckpointInfo("SEND STATE", m_cLastCheckpoint.m_nCheckpointIndex, m_cLastCheckpoint.m_nTrackCheckpointIndex, m_cLastCheckpoint.m_fTime);

			MsgSendClientCheckpointPassed(m_cLastCheckpoint.m_nCheckpointIndex, m_cLastCheckpoint.m_nTrackCheckpointIndex, m_cLastCheckpoint.m_fTime, 0);

			MsgSendClientInitLapInfo();
		}
	}

	/**
	 * Only role 4 sends this, and it goes to all hosts without exclusion.
	 */
	void MsgSendClientCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHost)
	{
		if (Role != 4) return;

		MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHost, true);
	}

	void MsgSendCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHostExcluded)
	{
		MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHostExcluded, false);
	}

	/**
	 * The pack order (checkpoint, track checkpoint, time) must match the unpack order in
	 * MsgRecvCheckpointPassed.
	 */
	void MsgSendCheckpointPassed(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime, int nHost, boolean bAll)
	{
		MessageNew(12);

		MessagePackInt(nCheckpointIndex);
		MessagePackInt(nTrackCheckpointIndex);
		MessagePackFloat(fTime);

		if (bAll)
		{
			MessageSend();
		}
		else
		{
			MessageSendNotHost(nHost);
		}
	}

	void MsgRecvCheckpointPassed()
	{
		int nCheckpointIndex = MessageUnPackInt();
		int nTrackCheckpointIndex = MessageUnPackInt();
		float fTime = MessageUnPackFloat();

		// The sender is remembered so that the forwarded copy is not sent back to it.
		int nHostExcluded = MessageGetSenderId();

		MessageEnd();

		// Debug info
		ShowCheckpointInfo("RECEIVED", nCheckpointIndex, nTrackCheckpointIndex, fTime);

		//
		// Apply information about new checkpoint for this car
		//

		// For car tracer
		if (m_CarTracer != null)
		{
			m_CarTracer.SetCheckpointTimeNet(fTime, nCheckpointIndex, nTrackCheckpointIndex);
		}

		// For race
		if (m_Race != null)
		{
			m_Race.UpdateBestTimeFromCarTimes(nTrackCheckpointIndex, fTime);
			m_Race.UpdateHudRank();
		}

		// Memorize last checkpoint
		if (Role == 4)
		{
			if (nTrackCheckpointIndex > m_cLastCheckpoint.m_nTrackCheckpointIndex)
			{
				m_cLastCheckpoint = new CheckpointInfo(nCheckpointIndex, nTrackCheckpointIndex, fTime);
			}

			// Forward the information to the other hosts
			MsgSendCheckpointPassed(nCheckpointIndex, nTrackCheckpointIndex, fTime, nHostExcluded);
		}
	}

	void MsgSendClientInitLapInfo()
	{
		// Only role 4 or higher sends lap info. The best lap time is packed before the lap start
		// time.
		if (Role < 4) return;
			
		MessageNew(13);

		MessagePackFloat(GetCarTracer().GetBestLapTime());
		MessagePackFloat(GetCarTracer().GetLapStartTime());

		MessageSend();
	}

	void MsgRecvClientInitLapInfo()
	{
		float fBestLapTime = MessageUnPackFloat();
		float fLapStartTime = MessageUnPackFloat();

		MessageEnd();

		// The message is unpacked and ended before this check, so role 4 still consumes it while
		// ignoring its contents.
		if (Role == 4) return;

		if (GetCarTracer() != null)
		{
			GetCarTracer().SetBestLapTime(fBestLapTime);
			GetCarTracer().SetLapStartTime(fLapStartTime);
		}
	}

	void ShowCheckpointInfo(String sStatus, int nCheckpointIndex, int nTrackCheckpointIndex, float fTime)
	{
		// Debug info

		// Find player's info for this driver
		NetPlayerInfo cPlayerInfo = (m_Race instanceof RaceNet)?((RaceNet)m_Race).GetPlayerInfoList().GetPlayerInfoByDriver(m_Driver):null;
		
		GameObject.CrashLogInfo(new StringBuffer("CHECKPOINT ").append(sStatus).append(" ").append((cPlayerInfo != null)?cPlayerInfo.GetNick():"unknown").append(" Checkpoint ").append(nCheckpointIndex).append(" (").append(nTrackCheckpointIndex).append(")").append(", time ").append(fTime).append("\n").toString());
		
	}

	void MsgSendClientGhostMode()
	{
		if (Role != 4) return;

		MessageNew(14);
		MessageSend();
	}

	void MsgRecvClientGhostMode()
	{
		MessageEnd();

		ApplyGhostMode();
	}

	void MsgSendServerInitInfoRequest()
	{
		MessageNew(17);
		MessageSend();
	}

	void MsgRecvServerInitInfoRequest()
	{
		int nHostId = MessageGetSenderId();

		MessageEnd();

		// Replies go only to the requesting host. The send mode is reset to -1 afterwards so later
		// messages are not misrouted.
		if (bSendClientInitInfoOnRequest)
		{
			MessageSetModeSendToHost(nHostId);
			SendClientInitInfo();
			MessageSetModeSendToHost(-1);
		}
	}

	void SendClientInitInfo()
	{
		// Init info is sent only while the race is running. Before the start or after the end
		// nothing is sent.
		if (m_Race.m_bRaceIsRunning)
		{
			// Fill in checkpoint info including lap best/start time
			SendClientLastCheckpointInfo();

			// Parts state (damaged, detached)
			SendPartsState(true);	// Use silent mode

			// Send rank etc. if car finished the race
			if (IsRaceFinished() && GetRaceNet() != null)
			{        
				GetRaceNet().MsgSendClientResult(m_Driver);
			}

			// Ghost mode
			if (GetRaceNet() != null && GetRaceNet().m_cRaceInfo.m_cServerSettings.IsGhostMode())
			{
				MsgSendClientGhostMode();
			}
		}
	}

	// Car in water
	public void OnWater(float fDepth) 
	{
		super.OnWater(fDepth);

		// If car was too deep, and respawn is enabled, respawn it
		float fMaxDepth = 140.0f;// Default value just for case

		// Take wheel radius to determine max depth value
		if (m_aWheels != null && m_aWheels[0] != null)
		{
			// The maximum depth is two wheel diameters. For example, a radius of 35 gives 140, the
			// same as the default.
			fMaxDepth = m_aWheels[0].GetRadius() * 2.0f * 2.0f;
		}

		// No respawn happens during replay playback.
		if (fDepth > fMaxDepth && m_bRespawnEnabled && !IsPlayingReplay())
		{
			RespawnImmediately();
		}
	}

	//Update car wheels accel sounds
	void UpdateAccelSound(int wheel, String sSound, float fVolume)
	{
		// Do not play accel sound if car sound is off
		if (IsCarSoundOff()) return;

		super.UpdateAccelSound(wheel, sSound, fVolume);
	}

	public void PushGrass()
	{
		// Do not push grass if in ghost mode
		if (m_bGhost || m_bGhostNet) return;

		super.PushGrass();
	}

	public void LogPositionParams()
	{
	}

	//Set car be spectated
	public void CarIsBeingSpectated()
	{
		// Set car sound mode to "full"
		SetCarSoundMode(CAR_SOUND_MODE_FULL);

		// Car of another player with low details: show driver mesh and use the best LOD
		if (!bNetIsOwner && m_nCarDetails == 0)
		{
			if (!m_bGhostNet && !m_bGhost)
			{
				m_cDriverMesh.EnableRendering(true);
				m_bNoDriversMeshes = false;
			}

			SetBestLOD(0);
			
			// A coefficient of 0.2 is applied to LOD selection for the spectated car.
			SetLODCoeff(0.2f);
		}
	}

	//Set car not be spectated
	public void CarIsNoLongerBeingSpectated()
	{
		SetCarSoundMode(CAR_SOUND_MODE_LOW);
		
		// Car of another player: show driver mesh if details are low, then update car details level
		if (!bNetIsOwner)
		{
			if (m_nCarDetails == 0 && !m_bGhostNet && !m_bGhost)
			{
				m_cDriverMesh.EnableRendering(true);
				m_bNoDriversMeshes = false;
			}

			UpdateCarDetails();
		}
	}
}
