import java.util.ArrayList;

public class CarInRace extends CarReplayable implements EInputTarget
{
    EngineSounds m_cEngineSounds = null;
    CarSounds m_cEnvSounds = new CarSounds();
    float m_fLastUpdateStartTime = 0;

    //driver
    boolean m_bRespawnEnabled = true;
    RaceDriver m_Driver = null;

    Race m_Race = null;
    CarCamera m_Camera = null;

    static float _WEAROUT_UPDATE_TIME = 1.0f; //1 sec
    static float _TEMPERATURE_UPDATE_TIME = 0.1f; //0.1 sec

    boolean m_bPlayingReplay = false;
    boolean m_bMustRespawn = false;
    boolean m_bNetRaceWithoutPartDamage = false;

    ICarTracer m_CarTracer = null;

    //driver mesh and head physics
    MeshObject m_cDriverMesh = null;
    XRActorSimplePhysics m_cDriverODEHead = null;
    int m_iDriverHeadJoint = 0;

    //codriver mesh and head physics
    MeshObject m_cCoDriverMesh = null;
    XRActorSimplePhysics m_cCoDriverODEHead = null;
    int m_iCoDriverHeadJoint = 0;

    //gear change animation
    public int m_iGearBoxNumFrames = 0;
    public int m_nChangeGearFrame = -1;
    static int _NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH = 10;

    boolean m_bCarFinishedTheRace = false;

    int m_iLastGear = -1;

    float m_fMonsterLastCollisionTime = 0f;

    static int m_nFirstFree = 1;

    private boolean m_bHandleClientsPartDamage = true;

    boolean m_bBrakesRaceScoreValid = true;

    public void OnDestroy()
    {
        // The saved replay ghost for this car is cleared before anything else is torn down.
        if(RallyGame.GetCurrentTrackModule()!=null && RallyGame.GetCurrentTrackModule().GetReplayManager()!=null)
        {
            RallyGame.GetCurrentTrackModule().GetReplayManager().CarDeletingClearSavedGhost(this);
        }

        GetModule().SkyExcludeFromRaytrace(null);

        // The periodic updates are stopped first so they cannot run against the sounds and objects
        // deleted below.
        DisableCallMethod("UpdatePartsWearOut");
        DisableCallMethod("UpdateTemperatureOnHUD");
        if(m_cEngineSounds!=null) {m_cEngineSounds.delete(); m_cEngineSounds = null;}
        if(m_cEnvSounds!=null) { m_cEnvSounds.DetachSounds(); m_cEnvSounds = null; }
        if(m_Camera!=null) 
        {
            // The race is told about the camera before it is deleted.
            m_Race.CarCameraDeleting(m_Camera);
            m_Camera.delete();
            m_Camera = null;
        }

        if(m_Race!=null) m_Race.CarInRaceDeleting(this);

        if (m_cDriverODEHead != null)
        {
            // The head joint is destroyed before its body is detached and deleted. A joint id of 0
            // means no joint exists.
            if (m_iDriverHeadJoint != 0)
            {
                m_cDriverODEHead.ODE_JointDestroy(m_iDriverHeadJoint);
                m_iDriverHeadJoint = 0;
            }
            m_cDriverODEHead.DetachFromParent();
            m_cDriverODEHead.delete();
            m_cDriverODEHead = null;
        }

        if (m_cDriverMesh != null)
        {
            m_cDriverMesh.DetachFromParent();
            m_cDriverMesh.delete();
            m_cDriverMesh = null;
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
        }

        if (m_cCoDriverMesh != null)
        {
            m_cCoDriverMesh.DetachFromParent();
            m_cCoDriverMesh.delete();
            m_cCoDriverMesh = null;
        }

        if (m_CarTracer != null)
        {
            m_CarTracer.delete();
            m_CarTracer = null;
        }

        // The base class is destroyed last, after everything this class created has been released.
        super.OnDestroy();
    }

    void SetDriver(RaceDriver driver)
    { 
        m_Driver = driver;

        if (m_cDriverMesh != null)
        {
            m_cDriverMesh.SetCubeMapLODSource(this);
        }

        //do the same for codriver
        if (m_cCoDriverMesh != null) 
        {
            m_cCoDriverMesh.SetCubeMapLODSource(this);
        }

    }
    
    RaceDriver GetDriver(){return m_Driver;}

    void CreateRaceTracer()
    {
        //create tracer following the position of the car
        m_CarTracer = GetRace().GetRaceTracer().CreateCarTracer(this);
        m_CarTracer.Start(); //begin tracing at start

    }

    ICarTracer GetCarTracer(){return m_CarTracer;}

    CarCamera GetCamera(){return m_Camera;}

    void Start()
    {
        m_fLastUpdateStartTime = ODE_GetCurrentTime();

        SynchroniseODEWithMesh();

        m_bPlayingReplay = false;

        // All inputs are released so nothing held before the start carries into the race.
        AccelerateRelease(false); BrakeRelease(false); TurnLeftRelease(); TurnRightRelease(); HandBrakeRelease(); NitroRelease();

        //nitro
        if (!(m_Race instanceof RaceNet))
        {
            if (RallyGame.s_cCurrentRace.m_RaceTracer.Is(2))
            {
                m_fNitroLevel = 1.0f;
            }
            else
                m_fNitroLevel = 1;

        }
        else
            m_fNitroLevel = 1;

        m_fMonsterLastCollisionTime = 0f;

        m_bCarFinishedTheRace = false;

        m_bBrakesRaceScoreValid = true;

        //begin period-based updates (frequencies are: 1 sec and 0.1 sec)
        CallMethodEvery("UpdatePartsWearOut",_WEAROUT_UPDATE_TIME);
        CallMethodEvery("UpdateTemperatureOnHUD",_TEMPERATURE_UPDATE_TIME);

    }

    void StopAfterRaceFinish()
    {
        super.StopAfterRaceFinish();

        m_bRespawnEnabled = false;
        HornRelease();
        
        m_bCarFinishedTheRace = true;

        // m_nFirstFree is static, so this reset affects every car, not just this one.
        m_nFirstFree = 1;

        // Stops the same periodic calls that Start registered, plus any pending
        // DelayedEngineOutOfOrder call.
        DisableCallMethod("UpdatePartsWearOut");
        DisableCallMethod("UpdateTemperatureOnHUD");
        DisableCallMethod("DelayedEngineOutOfOrder");

    }

    boolean IsRaceFinished(){return m_bCarFinishedTheRace;}

    boolean IsTurningLeftAnalog()
    {
        //let controller tell us how to steer
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsTurningLeftAnalog();
        }
        return false;
    }

    boolean IsTurningRightAnalog()
    {
        //let controller tell us how to steer
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsTurningRightAnalog();
        }
        return false;
    }

    boolean IsBrakeAnalog()
    {
        //let controller tell us how to brake
        if( m_Driver!=null && m_Driver.GetController()!=null )
        {
            return m_Driver.GetController().IsBrakeAnalog();
        }
        return false;
    }

    boolean IsTurningOnPad(){if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().IsTurningOnPad(); return false;}
    boolean IsTurningOnJoy(){if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().IsTurningOnJoy(); return false;}
    int GetDeviceWithTurningNum()
    {
        if( m_Driver!=null && m_Driver.GetController()!=null ) return m_Driver.GetController().GetTurningDeviceNo();
        return 0;
    }

    void OnPhysicsUpdate(float fNow, float fInterval)
    {
        // Keeps the start time of the latest physics update. Start also resets it.
        m_fLastUpdateStartTime = fNow; 
    }

    public ArrayList m_aActiveTriggers = new ArrayList();

    private static float m_fNextVectorTestTime = -1;

    private int m_iProfileOnODEPreStep = 0;
    void OnODEPreStep(float fStepSize)
    {
        super.OnODEPreStep(fStepSize);

        // The profile id is registered once on first use. 0 means it has not been registered yet.
        if(m_iProfileOnODEPreStep==0) m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep","CarInRace");
        ProfileBegin(m_iProfileOnODEPreStep);

        //ODE is about to update from account of this car, so upgrade the car state with interpolated GPS state
        if( bNetIsOwner==false )
        {
            UpdatePosOnGPS();
        }

        if( bNetIsOwner==false )
        {
            SetCarParamsFromODEState1();
        }

        ProfileEnd(m_iProfileOnODEPreStep);
    }

    float m_fLastPartsHealthMessageTime = -1;
    float _PARTS_HEALTH_MSG_PEDIOD = 5;

    private int m_iProfileOnODEPostUpdate1 = 0;
    private int m_iProfileOnODEPostUpdate2 = 0;
    void OnODEPostUpdate()
    {
        if(m_iProfileOnODEPostUpdate1==0) m_iProfileOnODEPostUpdate1 = ProfileAdd("OnODEPostUpdate","CarInRace 1");
        ProfileBegin(m_iProfileOnODEPostUpdate1);

        //update car position on track
        if (m_CarTracer != null)
        {
            m_CarTracer.UpdateOnTrackPos();
        }
        ProfileEnd(m_iProfileOnODEPostUpdate1);

        super.OnODEPostUpdate();
        
        if(m_iProfileOnODEPostUpdate2==0) m_iProfileOnODEPostUpdate2 = ProfileAdd("OnODEPostUpdate","CarInRace 2");
        ProfileBegin(m_iProfileOnODEPostUpdate2);

        m_cEnvSounds.Update();

        // The respawn is carried out here, after the physics step, instead of where it was
        // requested.
        if( m_bMustRespawn )
        {
            RespawnImmediately();
        }

        if (m_cDriverMesh!=null)
        {
            UpdateDriverAnim();
        }

        if (m_cCoDriverMesh != null)
        {
            UpdateCoDriverAnim();
        }

        // For cars not owned locally, the interpolated network offset is applied and the resulting
        // state is stored for the next step.
        if( bNetIsOwner==false ) 
        {
            ApplyInterpolatedShiftAndRotation();
            StoreLastODEState();
        }

        //play gear change animation when the gear has changed
        if (m_iLastGear!=-1 && m_iLastGear!=GetCurrentGear() && (m_nChangeGearFrame>m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH || m_nChangeGearFrame==-1))
        {
            PlayChangeGearAnim();
        }
        // Recorded after the check, so the -1 start value skips the first update and no animation
        // plays when the car spawns.
        m_iLastGear = GetCurrentGear();
        
        //send parts health period message
        if (bNetIsOwner && (m_fLastPartsHealthMessageTime + _PARTS_HEALTH_MSG_PEDIOD < ODE_GetCurrentTime()))
        {
            SendPartsState(false);
        }

        ProfileEnd(m_iProfileOnODEPostUpdate2);
    }
    
    void SendPartsState(boolean bSilentMode)
    {
               
        // The Role==4 branch sends server messages and the other branch sends client messages.
        // Both cover wheels, installed parts, detached parts, then road lights.
        if(Role==4)
        {
            //send msg from server
                int i;
                for(i=0;i<m_aWheels.length;i++)
                {
                    MsgSendFromServerPartHealth((CarPartMesh)m_aWheels[i],bSilentMode); 
                }
                for(i=0;i<m_aInstalledParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    MsgSendFromServerPartHealth(part,bSilentMode);
                }
                for(i=0;i<m_aDetachedParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    MsgSendFromServerPartHealth(part,bSilentMode);
                }
                
                //send roadlights state
                MsgSendFromServerRoadLights();
                
                m_fLastPartsHealthMessageTime = ODE_GetCurrentTime();
        }
        else
        {
        //send msg from client
                int i;
                for(i=0;i<m_aWheels.length;i++)
                {
                    MsgSendFromClientPartHealth((CarPartMesh)m_aWheels[i],bSilentMode); 
                }
                for(i=0;i<m_aInstalledParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    MsgSendFromClientPartHealth(part,bSilentMode);
                }
                for(i=0;i<m_aDetachedParts.size();i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    MsgSendFromClientPartHealth(part,bSilentMode);
                }
                //send roadlights state
                MsgSendFromClientRoadLights();
                
                m_fLastPartsHealthMessageTime = ODE_GetCurrentTime();
        }
    }
    
    void MsgSendFromServerPartHealth(ICarPart cPart,boolean bSilentMode)
    {
            if(Role==4)
            {
                    if(cPart instanceof Wheel)
                    {
                            // Wheels are sent by index with two health values. Other parts are
                            // sent by string ID with one value. The receivers unpack in this same
                            // order.
                            Wheel cWheel = (Wheel)cPart;
                            MessageNew(7);
                            MessagePackBoolean(bSilentMode);
                            MessagePackInt(cWheel.m_nWheelIdx);
                            MessagePackFloat(cWheel.m_fHealth);
                            MessagePackFloat(cWheel.m_fTyreHealthPerc);
                            MessageSend(EMsgSendMode.NOTOWNER);
                    }
                    else
                    {
                        MessageNew(5);
                        MessagePackBoolean(bSilentMode);
                        MessagePackString(cPart.GetID());
                        MessagePackFloat(cPart.GetHealth());
                        MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
                    }
            }
    }

    boolean IsRoadLightsTurnedOn()
    {
        if (m_LightsController == null)
        {
            return false;
        }
        
        // Road lights count as on when the road bit is set in the lights mode, whatever other bits
        // are set. A missing controller means off.
        if ((m_LightsController.GetLightsMode() & Light._LIGHT_ROAD) != 0)
            return true;
        else
            return false;
    }

    void MsgSendFromServerRoadLights()
    {
        if (Role == 4)
        {
            MessageNew(9);
            MessagePackBoolean(IsRoadLightsTurnedOn());
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientRoadLights()
    {
        if (Role != 4)
        {
            MessageNew(8);
            MessagePackBoolean(IsRoadLightsTurnedOn());
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromServerHorn()
    {
        if (Role == 4)
        {
            MessageNew(16);
            MessagePackBoolean(m_bHornEnabled);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientHorn()
    {
        if (Role != 4)
        {
            MessageNew(15);
            MessagePackBoolean(m_bHornEnabled);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromServerBlow()
    {
        if (Role == 4)
        {
            MessageNew(11);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientBlow()
    {
        if (Role != 4)
        {
            MessageNew(10);
            MessageSend(EMsgSendMode.NOTOWNER); //real owner not included
        }
    }

    void MsgSendFromClientPartHealth(ICarPart cPart,boolean bSilentMode)
    {
            if(Role!=4)
            {
                if(cPart instanceof Wheel)
                {
                    Wheel cWheel = (Wheel)cPart;
                    MessageNew(6);
                    MessagePackBoolean(bSilentMode);
                    MessagePackInt(cWheel.m_nWheelIdx);
                    MessagePackFloat(cWheel.m_fHealth);
                    MessagePackFloat(cWheel.m_fTyreHealthPerc);
                    // The plain MessageSend here includes the owner, unlike the NOTOWNER server
                    // sends.
                    MessageSend();
                }
                else
                {
                    MessageNew(4);
                    MessagePackBoolean(bSilentMode);
                    MessagePackString(cPart.GetID());
                    MessagePackFloat(cPart.GetHealth());
                    MessageSend(); //real owner included
                }
            }
    }

    void MsgRecvFromServerPartHealth()
    {
            if(Role!=4)
            {
                // Every early return still calls MessageEnd so the incoming message is always
                // closed, whichever branch rejects it.
                if(m_bNetRaceWithoutPartDamage!=false) {MessageEnd(); return;}
                
                if(!IsODECreated()) {MessageEnd(); return;}
                
                boolean bSilentMode = MessageUnPackBoolean();
                String sPartID = MessageUnPackString();
                
                //find the matching part by its id
                ICarPart cFound = null;

                // Parts are searched by ID in wheels, then installed, then detached parts. Each
                // loop stops once a match is found, so the first match wins.
                for(int i=0;i<m_aWheels.length && cFound==null;i++)
                {
                    Wheel cWheel = (Wheel)m_aWheels[i];
                    if(cWheel.GetID().equals(sPartID))
                    {
                        cFound = cWheel;
                    }
                }
                for(int i=0;i<m_aInstalledParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                for(int i=0;i<m_aDetachedParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                
                //perform health change of found part
                if(cFound!=null)
                {
                    float fHealth = MessageUnPackFloat();
                    cFound.SetHealthAndUpdateState(fHealth,bSilentMode);
                }
                
                MessageEnd();
            }
            else
            {
                MessageEnd();
            }
    }

    void MsgRecvFromClientPartHealth()
    {
            if(Role==4)
            {

                // The server skips client damage only when the race has no part damage and client
                // damage handling is also off. Either flag alone does not block it.
                if(m_bNetRaceWithoutPartDamage!=false && m_bHandleClientsPartDamage==false) {MessageEnd(); return;}
                if(!IsODECreated()) {MessageEnd(); return;}
                
                boolean bSilentMode = MessageUnPackBoolean();
                String sPartID = MessageUnPackString();

                //find the matching part by its id
                ICarPart cFound = null;

                for(int i=0;i<m_aWheels.length  && cFound==null;i++)
                {
                    Wheel cWheel = (Wheel)m_aWheels[i];
                    if(cWheel.GetID().equals(sPartID))
                    {
                        cFound = cWheel;
                    }
                }
                for(int i=0;i<m_aInstalledParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aInstalledParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                for(int i=0;i<m_aDetachedParts.size() && cFound==null;i++)
                {
                    ICarPart part = (ICarPart)m_aDetachedParts.get(i);
                    if(part.GetID().equals(sPartID))
                    {
                        cFound = part;
                    }
                }
                
                //perform health change of found part
                if(cFound!=null)
                {
                    float fHealth = MessageUnPackFloat();
                    cFound.SetHealthAndUpdateState(fHealth,bSilentMode);
                }
                
                // The incoming message is closed before the rebroadcast below builds a new one.
                MessageEnd();
                
                //and resend health update for all players
                if(cFound!=null)
                {
                    // The server applies the client's change and then relays it to everyone except
                    // the owner.
                    MsgSendFromServerPartHealth(cFound,bSilentMode);   
                }
                
            }
            else
            {
                MessageEnd();
            }
    }
    
    void MsgRecvFromServerRoadLights()
    {
            if(Role==4)
            {
                MessageEnd(); //server ignores its own messages
            }
            else
            {
            
                // Messages arriving before the physics body exists are dropped.
                if(!IsODECreated()) {MessageEnd(); return;}                
                boolean bTurnRoadLightsOn = MessageUnPackBoolean();
                EnableRoadLights(bTurnRoadLightsOn);
                MessageEnd();
            }
    }

    void MsgRecvFromClientRoadLights()
    {
        if(Role!=4)
        {
            MessageEnd();
            return;
        }
        
        // The server applies the client's light state and then relays it to the other players.
        if(!IsODECreated()) {MessageEnd(); return;}                
        boolean bTurnRoadLightsOn = MessageUnPackBoolean();
        EnableRoadLights(bTurnRoadLightsOn);
        MessageEnd();
        
        //send roadlights state update to all players
        MsgSendFromServerRoadLights();
    }

    void MsgRecvFromServerHorn()
    {
        if (Role == 4)
        {
            MessageEnd(); //server ignores its own messages
            return;
        }
        if (!IsODECreated()) { MessageEnd(); return; }
        boolean bTurnHornOn = MessageUnPackBoolean();
        EnableHorn(bTurnHornOn);
        MessageEnd();
    }

    void MsgRecvFromClientHorn()
    {
        if (Role != 4)
        {
            MessageEnd();
            return;
        }

        // The server applies the client's horn state and then relays it to the other players.
        if (!IsODECreated()) { MessageEnd(); return; }
        boolean bTurnHornOn = MessageUnPackBoolean();
        EnableHorn(bTurnHornOn);
        MessageEnd();

        //send horn state update to all players
        MsgSendFromServerHorn();
    }

    void MsgRecvFromServerBlow()
    {
        if (Role == 4)
        {
            MessageEnd(); //server ignores its own messages
            return;
        }

        if (!IsODECreated()) { MessageEnd(); return; }
        BlowCar();
        MessageEnd();
    }

    void MsgRecvFromClientBlow()
    {
        if (Role != 4)
        {
            MessageEnd();
            return;
        }

        // The server blows the car locally and then relays the event to the other players.
        if (!IsODECreated()) { MessageEnd(); return; }
        BlowCar();
        MessageEnd();
        
        //send blow update to all players
        MsgSendFromServerBlow();
    }
    
    void MsgRecvFromServerWheelHealth()
    {
            if(Role==4)
            {
                MessageEnd(); //server ignores its own messages
                return;
            }

            if(m_bNetRaceWithoutPartDamage!=false) {MessageEnd(); return;}
            if(!IsODECreated()) {MessageEnd(); return;}

            boolean bSilentMode = MessageUnPackBoolean();
            int iWheelIdx = MessageUnPackInt();

            // Both bounds are checked, so a negative or too-large index drops the message without
            // touching the wheels.
            if(iWheelIdx>=m_aWheels.length || iWheelIdx<0) {MessageEnd(); return;}

            //perform health change of found part
            Wheel cWheel = (Wheel)m_aWheels[iWheelIdx];
            if(cWheel!=null)
            {
                // Read order must match the sender: silent flag, wheel index, health, then tyre
                // health percent.
                cWheel.m_fHealth = MessageUnPackFloat();
                cWheel.m_fTyreHealthPerc = MessageUnPackFloat();
                cWheel.UpdateStateFromHealth(bSilentMode);
            }

            MessageEnd();
    }
    
    void MsgRecvFromClientWheelHealth()
    {
            if(Role!=4)
            {
                MessageEnd();
                return;
            }

            if(m_bNetRaceWithoutPartDamage!=false && m_bHandleClientsPartDamage==false) {MessageEnd(); return;}
            if(!IsODECreated()) {MessageEnd(); return;}

            boolean bSilentMode = MessageUnPackBoolean();
            int iWheelIdx = MessageUnPackInt();

            // Both bounds are checked, so a bad index drops the message without touching the
            // wheels.
            if(iWheelIdx>=m_aWheels.length || iWheelIdx<0) {MessageEnd(); return;}

            //perform health change of found part
            Wheel cWheel = (Wheel)m_aWheels[iWheelIdx];
            if(cWheel!=null)
            {
                cWheel.m_fHealth = MessageUnPackFloat();
                cWheel.m_fTyreHealthPerc = MessageUnPackFloat();
                cWheel.UpdateStateFromHealth(bSilentMode);
            }

            MessageEnd();

            //resend health update for all players
            if(cWheel!=null)
            {
                // Sent only when the wheel was found and updated.
                MsgSendFromServerPartHealth(cWheel,bSilentMode);
            }
        
    }
}
