public class CarInRace extends CarReplayable implements EInputTarget
{
    //car<->human interface
    RaceDriver m_Driver = null;
    Race m_Race = null;

    private final Vector m_vrPos = new Vector(0.0f, 0.0f, 0.0f);
    private final Vector m_vrLinVel = new Vector(0.0f, 0.0f, 0.0f);
	boolean m_bNetInterpolation = true;
	boolean m_bLastODEStateStored = false;
    CarCamera m_Camera = null;

    boolean m_bSpawning = false;
    /**
     * Respawn fades out and CarRespawned fades back in, each taking this long.
     */
    static float _HALF_FADE_TIME = 0.5f; //in seconds

    boolean m_bPlayingReplay = false;
    
    boolean m_bMustRespawn = false;

    ICarTracer m_CarTracer = null;

    MeshObject m_cDriverMesh = null;
    MeshObject m_cCoDriverMesh = null;
    
    
    //state of the car bodies saved from the last frame
    float[] m_afLastFrameODEQuat = { 0.0f, 0.0f, 0.0f, 1.0f };
    Vector m_vLastFrameODEPos = new Vector(0.0f, 0.0f, 0.0f);
    
    Vector m_vLastFrameODELinVel = new Vector(0.0f, 0.0f, 0.0f);
    Vector m_vLastFrameODEAngVel = new Vector(0.0f, 0.0f, 0.0f);
    /**
     * One entry per physics wheel, indexed the same as m_aPhysicsWheels, so exactly four are read
     * and written.
     */
    float[][] m_aafWheelLastFrameODEQuat = { { 0.0f, 0.0f, 0.0f, 1.0f }, { 0.0f, 0.0f, 0.0f, 1.0f },
            { 0.0f, 0.0f, 0.0f, 1.0f }, { 0.0f, 0.0f, 0.0f, 1.0f } };
    Vector[] m_avWheelLastFrameODEPos = { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f),
            new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
    Vector[] m_avWheelLastFrameODELinVel = { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f),
            new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
    Vector[] m_avWheelLastFrameODEAngVel = { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f),
            new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
    
    
    public float m_fPositionInterpolationFactor = 0.03f;  //Each frame, take this percent of the remaining interpolated shift.
    public float m_fRotationInterpolationFactor = 0.25f;
    public float m_fSpeedInterpolationFactor = 0.7f;
    
    Vector m_vInterpolatedShift = new Vector(0.0f, 0.0f, 0.0f);
    Vector m_vSpeedShift = new Vector(0.0f, 0.0f, 0.0f);
    float[] m_afDestinationRotation = { 0.0f, 0.0f, 0.0f, 1.0f};
    
    void ApplyInterpolatedShiftAndRotation()
    {
        boolean bChanged = false;
        
        //apply interpolated rotation
        if ((m_afDestinationRotation[0] != 0.0f)||(m_afDestinationRotation[1] != 0.0f)||(m_afDestinationRotation[2] != 0.0f)||(m_afDestinationRotation[3] != 1.0f))
        {
            float[] afQuatSource = new float[4];
            ODE_BodyGetQuaternion(m_iCarMainBody, afQuatSource);
            
            float[] afQuat = new float[4];
            ODE_QuaternionSlerp(afQuatSource, m_afDestinationRotation, m_fRotationInterpolationFactor, afQuat);
            ODE_BodySetQuaternionAllConnected(m_iCarMainBody, afQuat);
            
            bChanged = true;
        }
        
        //apply interpolated shift
        if (!m_vInterpolatedShift.IsZero())
        {
            float fPosInterpolationFactor = m_fPositionInterpolationFactor;
            
            ODE_BodyGetPosition(m_iCarMainBody, m_vrPos);
            
            // Each frame moves the body by 3% of the remaining shift and keeps 97% for later
            // frames. A 10-unit shift moves 0.3 now, leaves 9.7, and is about halved after 23
            // frames.
            m_vrPos.Add(m_vInterpolatedShift.MulStatic(fPosInterpolationFactor));
            //shift by 1.0f-xx% = interpolate leftover shift in next frames
            m_vInterpolatedShift.Mul(1.0f - fPosInterpolationFactor);
            
            ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vrPos);
            bChanged = true;
        }
        
        //apply interpolated speed shift
        if (!m_vSpeedShift.IsZero())
        {
            ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
            
            // 70% of the velocity correction is applied now and 30% is kept. A speed-only change
            // does not set bChanged, because it does not move the body this frame.
            m_vrLinVel.Add(m_vSpeedShift.MulStatic(m_fSpeedInterpolationFactor));
            m_vSpeedShift.Mul(1.0f - m_fSpeedInterpolationFactor);
            
            ODE_BodySetLinearVelAllConnected(m_iCarMainBody, m_vrLinVel);
        }
        
        if (bChanged)
        {
            SynchroniseMeshWithODE();
            ODE_SynchroAllConnected(m_iCarMainBody);
        }
        
        SetCarParamsFromODEState2();//update some parameters of the car
    }
    
    void StoreLastODEState()
    {
        //save car main body params
        ODE_BodyGetQuaternion(m_iCarMainBody, m_afLastFrameODEQuat);
        ODE_BodyGetPosition(m_iCarMainBody, m_vLastFrameODEPos);
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vLastFrameODELinVel);
        ODE_BodyGetAngularVel(m_iCarMainBody, m_vLastFrameODEAngVel);
       
        //save wheels params
        for (int i = 0; i < 4; i++)
        {
            ODE_BodyGetQuaternion(m_aPhysicsWheels[i].m_iWheelBody, m_aafWheelLastFrameODEQuat[i]);
            ODE_BodyGetPosition(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEPos[i]);
            ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODELinVel[i]);
            ODE_BodyGetAngularVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEAngVel[i]);
        }
        
        m_bLastODEStateStored = true;
    }
    
    void RestoreLastODEState()
    {
        // Until the first snapshot, the fields hold zero positions and identity rotations, and
        // restoring them would move the car to the origin.
        if (!m_bLastODEStateStored)
        {
            return;
        }
        
        // With net interpolation off, the snapshot is kept but never applied.
        if (m_bNetInterpolation)
        {
	        //restore car main body params
	        ODE_BodySetQuaternion(m_iCarMainBody, m_afLastFrameODEQuat);
	        ODE_BodySetPosition(m_iCarMainBody, m_vLastFrameODEPos);
	        ODE_BodySetLinearVel(m_iCarMainBody, m_vLastFrameODELinVel);
	        ODE_BodySetAngularVel(m_iCarMainBody, m_vLastFrameODEAngVel);
	       
	        //restore wheels params
	        for (int i = 0; i < 4; i++)
	        {
	            ODE_BodySetQuaternion(m_aPhysicsWheels[i].m_iWheelBody, m_aafWheelLastFrameODEQuat[i]);
	            ODE_BodySetPosition(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEPos[i]);
	            ODE_BodySetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODELinVel[i]);
	            ODE_BodySetAngularVel(m_aPhysicsWheels[i].m_iWheelBody, m_avWheelLastFrameODEAngVel[i]);
	
	        }
	        
        }
    }
    
    
    void HideCheckpointPassed()
    {
        if (m_CarTracer != null)
        {
            m_CarTracer.HideCheckpointPassed();
        }
    }
    
    boolean IsPlayingReplay()
    {
        return m_bPlayingReplay;
    }
    
    void PrepareToReplayPlaying()
    {
        super.PrepareToReplayPlaying();

        m_bPlayingReplay = true;
    }
    
    Vector GetCurrCheckpointPos()
    {
        return m_CarTracer != null ? m_CarTracer.GetCurrCheckpointPos() : null;
    }

    public void SetDriversDeathAnim()
    {
        super.SetDriversDeathAnim();
        
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            m_cDriverMesh.PlayAnim("Pelvis", "Death", 1);
        }
        if (m_cCoDriverMesh != null)
        {
            //we've got co mesh
            m_cCoDriverMesh.PlayAnim("Pelvis", "Death", 1);
        }

    }
    
    public void CancelDriversDeathAnim()
    {
        super.CancelDriversDeathAnim();
        
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            int bone_root_id = 0;
            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)bone_root_id);
            // Return the root bone element to the first death frame, which undoes the pose set by
            // the death animation.
            m_cDriverMesh.SetFrame("Death", m_iDeathFirstFrame, elem);
            
        }
        if (m_cCoDriverMesh != null)
        {
            //we've got co mesh
            int bone_root_id = 0;
            int elem = m_cCoDriverMesh.GetMeshElemFromBoneID((byte)bone_root_id);
            m_cCoDriverMesh.SetFrame("Death", m_iDeathFirstFrame, elem);

        }
    }
    
    public int m_iDeathFirstFrame = 0;
    
    public void PlayChangeGearAnim()
    {
        super.PlayChangeGearAnim();
        
        m_nChangeGearFrame = 0; //start playing change gear anim
    }
    

    /**
     * Starts at -1. PlayChangeGearAnim sets it to 0 to start the animation.
     */
    public int m_nChangeGearFrame = -1;
    


    
    void SetStopCarFalse()
    {
        SetCanChangeGear(true);
        StopCar(false);
        
        if (m_Driver.m_Controller instanceof HumanCarController)
        {
            ((HumanCarController)m_Driver.m_Controller).RefreshControllerState();
        }
        
        // Ends the respawn penalty, so respawn requests are accepted again.
        m_bRespawnPenaltyActive = false;
        
    }
    
    void StopCarForTime(float fTime)
    {
        SetCanChangeGear(false);
        StopCar(true);
        
        // While this is set, RespawnDelayed ignores requests, and the cancel methods do not hide
        // the HUD. SetStopCarFalse clears it when the time runs out.
        m_bRespawnPenaltyActive = true;

        CallMethodIn("SetStopCarFalse", fTime);
    }
    
    float GetRespawnTime()
    {
        float fTime = 0.0f;
        
        // A test drive has no respawn wait or penalty, so the time stays 0.
        if (!RallyGame.GetGameLogic().IsCurrentRaceATestDrive()) 
        {
            if (IsWaitingForRespawn())
            {
                fTime = RallyGame.s_RealismSettings.GetRespawnTime() - (GetTime() - m_fRespawnDelayedStart);
            }
            else
            {
                fTime = RallyGame.s_RealismSettings.GetRespawnTime();
            }
        }
        
        return fTime;
    }
    
    void RespawnImmediately()
    {
        // Only the owning side respawns, and its messages inform the others.
        if (!bNetIsOwner) return;
        
        // Read the time before the waiting flags are cleared. While waiting, this is the remaining
        // wait (a 5 s wait started 2 s ago gives 3 s), and that becomes the penalty below. Once
        // the flags are cleared it would be the full time again.
        float fTime = GetRespawnTime();

        if (IsWaitingForRespawn())
        {
            m_bDelayedRespawnAuto = false;
            m_bDelayedRespawnManual = false;
            // Drop the scheduled Respawn so it does not fire a second time after the immediate
            // one.
            DisableCallMethod("Respawn");
        }
        
        super.RespawnImmediately();
        
        Respawn();
        
        //Stop the car for a while after respawn
        if (!IsRaceFinished()) 
        {
            StopCarForTime(fTime);
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.ShowRespawnInfo(fTime, Text.Get("&respawnpenalty&"));
            }
        }
        
    }

    
    
    //delayed respawn state
    boolean m_bDelayedRespawnAuto = false;
    boolean m_bDelayedRespawnManual = false;
    boolean m_bRespawnPenaltyActive = false;
    boolean m_bCanCancelManualRespawn = true;
    static float _CANCEL_RESPAWN_DELAY = 0.5f;
    float m_fRespawnKeyHitTime = -1;
    float m_fRespawnDelayedStart = -1;
    
    boolean IsWaitingForRespawn()
    {
        if (m_bDelayedRespawnAuto || m_bDelayedRespawnManual)
        {
            return true;
        }
        return false;
    }
    
    public void RespawnDelayed(boolean bAutomatic)
    {
        // Only the owning side starts a delayed respawn.
        if (!bNetIsOwner) return;
        
        if (m_Driver.m_bDead) return; //do nothing at all in this case - no respawn sending penalties
        if (m_bRespawnPenaltyActive) return;
        if (!m_Race.m_bRaceIsRunning) return; //do nothing at all at this case - no respawn penalty if waiting for the start of the race
        
        if (IsWaitingForRespawn())
        {
            if (!bAutomatic)
            {
                if (m_bDelayedRespawnManual)
                {
                    if (m_bCanCancelManualRespawn)
                    {
                        // A second manual press cancels only if it comes at least
                        // _CANCEL_RESPAWN_DELAY seconds after the first press. A quick double
                        // press is ignored.
                        if (GetTime() - m_fRespawnKeyHitTime >= _CANCEL_RESPAWN_DELAY)
                        {
                            CancelManualDelayedRespawn();
                        }
                    }
                }
                else //not m_bDelayedRespawnManual
                {//respawn manually while waiting for autorespawn after crash
                    // A manual request over a pending automatic one keeps the same schedule. It
                    // only marks the wait as manual, so cancelling the automatic part later does
                    // not drop it.
                    m_bDelayedRespawnManual = true;
                }
            }
            else //automatic respawn while waiting
            {
                // Once an automatic respawn is also pending, a manual press can no longer cancel.
                // Respawn allows cancelling again.
                m_bCanCancelManualRespawn = false; //to not allow for immediate cancel
            }
        }
        
        else //not IsWaitingRespawn()
        {

            if (bAutomatic)
            {
                m_bDelayedRespawnAuto = true;
            }
            else
            {
                m_bDelayedRespawnManual = true;
                m_fRespawnKeyHitTime = GetTime();
            }
            
            // Set the start time after a flag is raised and before GetRespawnTime. That call then
            // takes the waiting branch with about zero elapsed and returns the full time, not one
            // based on an old start.
            m_fRespawnDelayedStart = GetTime();
            
            float fTime = GetRespawnTime();
            
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.ShowRespawnInfo(fTime, Text.Get("&respawnin&"));
            }
            
            CallMethodIn("Respawn", fTime);
            super.RespawnDelayed();
        }
    }
    
    void CancelDelayedRespawn()
    {
        DisableCallMethod("Respawn");
        
        if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
        {
            ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
        }
    }
    
    void CancelAutomaticDelayedRespawn()
    {
        m_bDelayedRespawnAuto = false;
        
        // The scheduled Respawn stays if a manual wait or a penalty still needs it.
        if (!m_bDelayedRespawnManual &&
            !m_bRespawnPenaltyActive)
        {
            DisableCallMethod("Respawn");
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
            }
        }
    }
    void CancelManualDelayedRespawn()
    {
        m_bDelayedRespawnManual = false;

        // The scheduled Respawn stays if an automatic wait or a penalty still needs it.
        if (!m_bDelayedRespawnAuto &&
            !m_bRespawnPenaltyActive)
        {
            DisableCallMethod("Respawn");
            if ((m_Driver instanceof HumanRaceDriver) && ((HumanRaceDriver)m_Driver).m_cHUD != null)
            {
                ((HumanRaceDriver)m_Driver).m_cHUD.HideRespawnPenaltyInfo();
            }
        }
    }

    
    public void Respawn()
    {
    	// Only the owning human driver gets m_bRespawnAtOP, and only for tracer states 3 and 4.
    	if((GetTracer().Is(4) || GetTracer().Is(3)) && bNetIsOwner && GetDriver().GetDriverInfo().IsHuman())
    	{
    		m_bRespawnAtOP = true;
    	}
    	else
    	{
    		m_bRespawnAtOP = false;
    	}
        
        m_bMustRespawn = false;
        super.Respawn();

        if (bNetIsOwner)
        {
            if(m_Camera != null)
            {
                m_Camera.Fade(_HALF_FADE_TIME, false, false);
            }
        }
        // CarRespawned, called next, clears this flag again.
        m_bSpawning = true;
        CarRespawned();
        
        //reset the interpolation targets
        m_vInterpolatedShift.Set(0.0f, 0.0f, 0.0f);
        m_vSpeedShift.Set(0.0f, 0.0f, 0.0f);
        m_afDestinationRotation[0] = 0.0f;
        m_afDestinationRotation[1] = 0.0f;
        m_afDestinationRotation[2] = 0.0f;
        m_afDestinationRotation[3] = 1.0f; //the above mean no shift and no rotation

        // Snapshot after the reset, so a later RestoreLastODEState returns the car to the spawn
        // pose and not to its pre-respawn state.
        StoreLastODEState();
        
        // The respawn has happened, so clear all waiting state and allow manual cancelling again.
        m_bDelayedRespawnAuto = false;
        m_bDelayedRespawnManual = false;
        m_bCanCancelManualRespawn = true;
    }
    
    boolean m_bRespawnAtOP = false;
    
    void CarRespawned()
    {
        super.CarRespawned();
        
        m_bSpawning = false;
        if (bNetIsOwner)
        {
            if(m_Camera != null)
            {
                // Collision hits are silent during the fade-in and for 2 s after, then
                // RestoreHitSound puts the normal sound back.
                ODE_CollisionSoundSetHitSound(0, "silent");
                m_Camera.Fade(_HALF_FADE_TIME, true, true);
                CallMethodIn("RestoreHitSound", 2.f);
            }
        }
        
        if (m_CarTracer != null)
        {
            m_CarTracer.CarRespawned();
        }
        
        NetRespawn();
    }
    
    public void RestoreHitSound()
    {
        ODE_CollisionSoundSetHitSound(0 , "Data/Sounds/collision/common/hit_default_XX.wav");
    }
    
    //First: disable collisions among cars, start blinking the car
    //Second: search for other cars near us
    //Third: if there aren't any, enable the collisions and stop blinking, and if there are some, wait for them to get away
    
    float _TIME_OF_BLINKING = 3.0f;
    /**
     * Compared against the horizontal distance between car positions.
     */
    float _MIN_DIST_BTW_CARS_TO_COLLIDE = 400.0f;
    float _TIME_OF_ONE_BLINK = 0.3f;
    
    void NetRespawn()
    {
        // Only net races use the no-collision and blink phase, and ghost cars never do.
        if (m_Module == null || !m_Module.IsNetModule()) return;
        if (m_bGhost || m_bGhostNet) return;
        
        // Collisions are turned off only when the server is not already in ghost mode.
        if (GameLogic.GetCurRaceInfo() != null && GameLogic.GetCurRaceInfo().m_cServerSettings != null &&
               !GameLogic.GetCurRaceInfo().m_cServerSettings.IsGhostMode())
        {
            SetupForNoCollisionAmongCars();
            StartBlinking();
            
            // Cancel any pending check first, so a repeated respawn restarts the full blinking
            // period instead of queueing two checks.
            DisableCallMethod("NetRespawnEnd");
            CallMethodIn("NetRespawnEnd", _TIME_OF_BLINKING);
        }
        
        if (bNetIsOwner)
        {
            if (Role == 4)
            {
                MsgSendClientRespawn();
            }
            else
            {
                MsgSendServerRespawn();
            }
        }
    }
    
    int m_iCollidingBitsCar = -1;
    int m_iCollidingBitsParts = -1;
    int m_iCollidingBitsDriver = -1;
    boolean m_bCollidingBitsSet = false;
    
    void NetRespawnEnd()
    {
        boolean bOtherCarsFound = false;
        
        for (int i = 0; i < GetRace().GetDriversCount(); i++)
        {
            // Null entries are skipped, and so is this car itself.
            if (GetRace().GetDriver(i) != null)
            {
                CarInRace otherCar = GetRace().GetDriver(i).GetCar();
                
                if (otherCar != this)
                {
                    Vector vDist = otherCar.GetPositionVectorVolatile();
                    
                    vDist.Sub(GetPositionVectorVolatile());
                    
                    // Only horizontal distance counts. Cars 300 apart sideways and 500 apart in
                    // height are still too close.
                    vDist.fY = 0;
                    if (vDist.Len() < _MIN_DIST_BTW_CARS_TO_COLLIDE)
                    {
                        bOtherCarsFound = true;
                        break;
                    }
                }
            }
        }
        
        if (!bOtherCarsFound)
        {
            DisableCallMethod("NetRespawnEnd");
            
            SetupForCollisionAmongCars();
            
            StopBlinking();
        }
        else
        {
            DisableCallMethod("NetRespawnEnd");
            
            // Another car is still within range. Check again every 0.2 s until none is.
            CallMethodIn("NetRespawnEnd", 0.2f);
        }
    }
    
    void StartBlinking()
    {
        // Stop any running blink timer first, so repeated calls never stack timers.
        DisableCallMethod("UpdateBlinking");
        
        if (m_bGhost || m_bGhostNet) return;
        
        CallMethodEvery("UpdateBlinking", _TIME_OF_ONE_BLINK);
    }
    
    public void UpdateBlinking()
    {
        if (m_bGhost || m_bGhostNet) return;
        
      
        // Toggles visibility flag 4 once per _TIME_OF_ONE_BLINK.
        SetVisible(4, !IsVisible(4));
    }
    
    boolean m_bNoDriversMeshes = false;
    public void EnableCarMeshesRendering(boolean bEnable)
    {
    	super.EnableCarMeshesRendering(bEnable);
    	
        if (m_cDriverMesh != null)
        {
            //we've got mesh
            m_cDriverMesh.EnableRendering(bEnable);
        }
    }
    
    void StopBlinking()
    {
        DisableCallMethod("UpdateBlinking");
        
        // Force the car visible, so it is not left hidden if blinking stops on an off phase.
        SetVisible(4, true);
    }
    
 
    
    void SetCarStartPosition(int iStartPosition)
    {
        // Points are reset whenever a start position is assigned.
        m_fPoints = 0.0f;
        if (m_CarTracer != null)
        {
            m_CarTracer.SetCarStartPosition(iStartPosition);
        }
    }
    

private final Vector m_vrPozycjaLidera = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrOdl1 = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrOdl2 = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrCarRight = new Vector(0.0f, 0.0f, 0.0f);
private final Vector m_vrCarAt = new Vector(0.0f, 0.0f, 0.0f);
private final Vector vPozycja2 = new Vector(0.0f, 0.0f, 0.0f);

}
