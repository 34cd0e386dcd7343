public class CarInRace extends CarReplayable implements EInputTarget
{

	RaceDriver          m_Driver=null;
	Race                m_Race=null;

    private final Vector m_vrPos = new Vector(0,0,0);
    private final Vector m_vrLinVel = new Vector(0,0,0);

// networking
    boolean m_bNetInterpolation = true;
    boolean m_bLastODEStateStored=false;

    CarCamera   m_Camera = null;

// END ---- networking

    boolean m_bNetRaceWithoutPartDamage=false;


// driver's animation
    MeshObject m_cDriverMesh=null;
        XRActorSimplePhysics m_cDriverODEHead=null;
        int                  m_iDriverHeadJoint=0;
    public int      m_iTurnLeftFirstFrame=0;
    public int      m_iTurnLeftNumFrames =0;
    public int      m_iTurnRightFirstFrame=0;
    public int      m_iTurnRightNumFrames=0;
    public int      m_iHeadLeftFirstFrame=0;
    public int      m_iHeadLeftNumFrames =0;
    public int      m_iHeadRightFirstFrame=0;
    public int      m_iHeadRightNumFrames=0;
    public int      m_iHeadForwardFirstFrame=0;
    public int      m_iHeadForwardNumFrames=0;
    public int      m_iHeadBackwardFirstFrame=0;
    public int      m_iHeadBackwardNumFrames=0;
    public int      m_iGearBoxFirstFrame=0;
    public int      m_iGearBoxNumFrames=0;

    public int      m_nChangeGearFrame=-1;
    static  int     _NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH=10;

// END ---- driver's animation

// block: ODE state interpolation
    Vector      m_vLastFrameODEPos = new Vector(0,0,0);
    Vector      m_vLastFrameODELinVel = new Vector(0,0,0);
    Vector[]    m_avWheelLastFrameODEPos = new Vector[] {
        new Vector(0,0,0),new Vector(0,0,0),new Vector(0,0,0),new Vector(0,0,0)
        };

    Vector      m_vInterpolatedShift = new Vector(0,0,0);
    Vector      m_vSpeedShift = new Vector(0,0,0);
    float[]     m_afDestinationRotation={0.0f,0.0f,0.0f,1.0f};


    // when car is on this distance from parameter m_vLastFrameODEPos,
    // should play position updating on, instead of mesh interpolation
    float       m_fMaxInterpolationDistance2=400*400;

    CarPhysicsInfo m_cCarPhysicsInfo=null;
    private final Vector m_vrWheelLinVel = new Vector(0,0,0);
// END ---- block: ODE state interpolation

    public void MsgSendClientAssociateCarWithDriver()
    {
        if(Role != 4)
            return;

        CrashLogInfo("[CarInRace.MsgSendClientAssociateCarWithDriver]\n");
        // Message 0 payload order is race net id, driver net id, car id, car info.
        // MsgRecvClientAssociateCarWithDriver unpacks in the same order.
        MessageNew(0);

            MessagePackInt(m_Driver.GetRace().GetNetId());
            MessagePackInt( m_Driver.GetNetId());
            MessagePackString(m_Driver.m_DriverInfo.m_CarInfo.m_sID);
            m_Driver.m_DriverInfo.m_CarInfo.MsgPack(this);

        MessageSend();

        CrashLogInfo("MsgSendClientAssociateCarWithDriver(), time "+GetTime());

    } // MsgSendClientAssociateCarWithDriver

    void    MsgRecvClientAssociateCarWithDriver() {
        m_nReplicatedRace=MessageUnPackInt();
        int nDriverId=MessageUnPackInt();
        String sCarID=MessageUnPackString();
        CarInfo cPattern = RallyGame.GetGameLogic().FindCar(sCarID);
        if(cPattern==null) {
            CrashLogError("[CarInRace.OnMessage] No car '"+sCarID+"'!\n");
        } else try {
            // Unpacks into a clone so the instance returned by FindCar is not written to.
            m_cReplicatedCarInfo = (CarInfo)cPattern.clone();
        } catch(java.lang.CloneNotSupportedException e) {
        }

        m_cReplicatedCarInfo.MsgUnpack(this);

        MessageEnd();

        CrashLogInfo("MsgRecvClientAssociateCarWithDriver(), time "+ GetTime());

        // Checked only after MessageEnd, so a duplicate message is still fully consumed.
        if(m_Driver!=null) {
            CrashLogError(
                "[RaceDriver.OnMessage] <"+GetName()+"> Got associate car and driver message but I've already have driver!\n"
                );
            return;
        }

        // Starts a chain: the driver id resolves to ClientDriverReplicated, which resolves the
        // race id to ClientRaceReplicated, which calls InitCar.
        CallMethodReplicateObject("ClientDriverReplicated",nDriverId);
    } // MsgRecvClientAssociateCarWithDriver

    void   MsgSendServerRespawn() {

        if(!bNetIsOwner)
        {
            return;
        }

        MessageNew(1);
        MessageSend();

    } // MsgSendServerRespawn
     // client respawns after server respawn message
    void MsgRecvServerRespawn() {

        MessageEnd();
        // The owner has already respawned this car itself.
        if(bNetIsOwner) // we already respawn (and kill) this car in our game
            return;

        // After respawning, forward message 2 to non-owners.
        NetRespawn();
        
        // sync with owner again
        MsgSendClientRespawn();
    } // MsgRecvServerRespawn
    
    void   MsgSendClientRespawn() {
        MessageNew(2);
        MessageSend(EMsgSendMode.NOTOWNER);
    }

    void MsgRecvClientRespawn() {
        MessageEnd();
        
        // dont sent this car yet
        if(!IsODECreated())
            return;
  
        // Ignored until physics exists; the owner never respawns from this message.
        if(bNetIsOwner == false)
            NetRespawn();
    } // MsgRecvClientRespawn

    void MsgSendServerPhysicsParams() 
    {
        if( Role == 4 )
            return;
        if(!bNetIsOwner)
            return;

        CarPhysicsInfo cCarPhysicsInfo = new CarPhysicsInfo(this);
        // Only the owner sends, and not when Role is 4. The message is unreliable, so some can be
        // lost.
        MessageNewUnreliable(3);
        cCarPhysicsInfo.PackToMessage(this);
        MessageSend();
    }
    void MsgRecvServerPhysicsParams()
    {
        if(Role < 4 || bNetIsOwner)
        {
            // Still ends the message so it is consumed.
            MessageEnd();
            return;
        }

        CarPhysicsInfo cCarPhysicsInfo = new CarPhysicsInfo();
        cCarPhysicsInfo.UnPackFromMessage(this);
        int nHostId = MessageGetSenderId();
        MessageEnd();

        // Verification happens only once m_cCarPhysicsInfo is set. A mismatch kicks the sending
        // host with code 2.
        if(m_cCarPhysicsInfo!=null && m_cCarPhysicsInfo.Verify(cCarPhysicsInfo)==false)
        {
            CrashLogInfo("CarPhysicsParams not verified, kick client "+nHostId+"\n");
            RaceNet             cRace = GetRaceNet();
            cRace.KickPlayer(nHostId,2);
        }
    }

    int                 m_nReplicatedRace=-1;
    CarInfo             m_cReplicatedCarInfo=null;

    // called on client-side only
    public void ClientDriverReplicated(GameObject cDriver) {
        CrashLogInfo("[CarInRace.ClientDriverReplicated], time "+GetTime());

        if(cDriver instanceof RaceDriver) {
            m_Driver = (RaceDriver) cDriver;
            CallMethodReplicateObject("ClientRaceReplicated",m_nReplicatedRace);
            m_nReplicatedRace=-1;
        }
    } // ClientDriverReplicated

    // called on client-side only
    public void ClientRaceReplicated(GameObject cRace) {
        CrashLogInfo("[CarInRace.ClientRaceReplicated], time "+GetTime());

        CarInfo cCarInfo = null;
        cCarInfo = m_cReplicatedCarInfo;
        InitCar((Race)cRace, m_Driver, cCarInfo);

        if(bNetIsOwner==false)
            if(m_Race.GetRaceInfo().m_cServerSettings.IsGhostMode())
                ApplyGhostMode();

        // InitCar has used it; the race id was cleared the same way at 196.
        m_cReplicatedCarInfo=null;

        // Only fills the driver's car info when it has none.
        if(m_Driver.GetDriverInfo()!=null)
            if(m_Driver.GetDriverInfo().m_CarInfo==null) {
                m_Driver.GetDriverInfo().m_CarInfo=m_CarInfo;
                
                CrashLogInfo("Associate driver&car info in "+this+
                    " for "+m_Driver.GetDriverInfo().m_sName+"\n");
            }
    } // ClientRaceReplicated

    boolean m_bFirstReplication=true;

    private boolean m_bHandleClientsPartDamage = true;
    void   SetHandleClientsPartDamage(boolean bHandle) {
        m_bHandleClientsPartDamage = bHandle;
    }

    void ApplyGhostMode() {
        SetupForRaceAsGhost();
        m_bNetRaceWithoutPartDamage=true;
    } // ApplyGhostMode

    public boolean OnODEStateReceivedBeforeApply(float fTimeStamp) {
        StoreLastODEState();
        return true;
    }

    private final Vector m_vrShift=new Vector(0.0f,0.0f,0.0f);
    /**
     * Moves each wheel body by the same displacement the main body made away from the stored
     * last-frame position, keeping wheels at their offset from the chassis. Position is set before
     * the point-velocity query, so each wheel gets the chassis velocity at its new location. Does
     * nothing until a state has been stored.
     */
    void    HackForWheels() {
        if(m_bLastODEStateStored==false)
            return;

        ODE_BodyGetPosition(m_iCarMainBody,m_vrShift);
        m_vrShift.Sub(m_vLastFrameODEPos);
        for(int wheel=0;wheel<4;wheel++) {
            ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
            m_vrPos.Add(m_vrShift);
            ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrPos);
            ODE_BodyGetPointVel(m_iCarMainBody, m_vrPos, m_vrLinVel);
            ODE_BodySetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrLinVel);
        }
    } // HackForWheels

    private final Vector m_vrTmpPos = new Vector(0.0f, 0.0f,0.0f);
    private final Vector m_vrTmpLinVel = new Vector(0.0f, 0.0f,0.0f);

    public void OnODEStateReceived(float fTimeStamp) {

        if(bNetIsOwner)
            return;

        // Runs before the interpolation decision, so wheel positions already match the received
        // chassis position in every branch.
        HackForWheels();
        boolean bInterpolationAllowed = IsInterpolationAllowed();

        if(m_bFirstReplication==false && bInterpolationAllowed)
        {
            // RememberShiftAndRotation must run while the body still holds the received state,
            // because it reads that state as the target. RestoreLastODEState then puts the body
            // back at last frame's pose, and the mesh is synchronised there, so it can move toward
            // the target gradually.
            RememberShiftAndRotation();
            RestoreLastODEState();
            SynchroniseMeshWithODE();
        } else if(bInterpolationAllowed==false) {
            if(m_bLastODEStateStored) {
                // Capture the received pose and velocity before RestoreLastODEState overwrites
                // them. They are then re-applied with the AllConnected setters, so every connected
                // body jumps to the received pose together.
                float[] afTmpQuat = new float[] { 0,0,0,1};
                ODE_BodyGetQuaternion(m_iCarMainBody, afTmpQuat);
                ODE_BodyGetPosition(m_iCarMainBody, m_vrTmpPos);
                ODE_BodyGetLinearVel(m_iCarMainBody, m_vrTmpLinVel);
                RestoreLastODEState();

                ODE_BodySetQuaternionAllConnected(m_iCarMainBody,afTmpQuat);
                ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vrTmpPos);
                ODE_BodySetLinearVelAllConnected(m_iCarMainBody,m_vrTmpLinVel);

                SynchroniseMeshWithODE();
                ResetCarAtNewPos();
            }

            // Clear any pending interpolation; (0,0,0,1) is the identity rotation.
            m_vInterpolatedShift.Set(0,0,0);
            m_vSpeedShift.Set(0,0,0);
            m_afDestinationRotation[0]=0.0f;
            m_afDestinationRotation[1]=0.0f;
            m_afDestinationRotation[2]=0.0f;
            m_afDestinationRotation[3]=1.0f;

            ODE_Freeze(false);
            SetVisible(16,true);
        } else {
            ODE_Freeze(false);
            SetVisible(16,true);
        } // else

        m_fLastODEStateReceivedInterval = fTimeStamp-m_fLastODEStateReceivedTime;
        m_fLastODEStateReceivedTime = fTimeStamp;

        m_bFirstReplication=false;

    } // OnODEStateReceived

    private final Vector m_vrLocLinVel=new Vector();
    private final Vector m_vrCarDir=new Vector();

    void SetCarParamsFromODEState1() {
        ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
        m_vrLocLinVel.Set( VectorWorldToLocal(m_vrLinVel) );
        
        float fLocLinVel = m_vrLocLinVel.Len();
        if(fLocLinVel<0.1f)
            fLocLinVel=0.0f;

        float fWheelAngVel = m_aPhysicsWheels[0].GetAngSpeed();
        // Engine RPM is derived from wheel 0's angular speed through the gearbox.
        float fEngineRPM = m_Gearbox.CalculateCurrentGearAndGetEngineRPM(fWheelAngVel);
        m_Engine.SetRPM(fEngineRPM);
    } // SetCarParamsFromODEState1

    private final Vector m_vrLinVel1=new Vector();
    private final Vector m_vrLinVel2=new Vector();

    void    SetCarParamsFromODEState2() {
        ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
        m_vrLocLinVel.Set( VectorWorldToLocal(m_vrLinVel) );

        for(int wheel=0;wheel<m_aPhysicsWheels.length;wheel++) {
            ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrWheelLinVel);
            m_vrWheelLinVel.Sub(m_avWheelLastFrameODEPos[wheel]);
            // Wheel velocity is a finite difference: (current position - stored position) / step
            // size. A move of 0.5 over a 0.01 step gives 50 per second. m_avWheelLastFrameODEPos
            // holds 4 entries, so this loop needs at most 4 wheels.
            m_vrWheelLinVel.Mul(1.0f/ODE_GetStepSize());

            Vector vWheelLong = m_aPhysicsWheels[wheel].m_vWheelDir;
            // The lateral axis is the wheel direction rotated 90 degrees about the car's up
            // vector. Sideways slip is velocity along it. Drive torque is zeroed because this copy
            // does not simulate the engine.
            Vector vWheelLat = RotateVector(vWheelLong,90.0f,this.GetUpVectorVolatile());
            vWheelLat.Normalize();

            m_aPhysicsWheels[wheel].m_fWheelSlideAlong = 0.0f;
            m_aPhysicsWheels[wheel].m_fWheelSlidePerp = m_vrWheelLinVel.Dot(vWheelLat);
            m_aPhysicsWheels[wheel].SetCurrVelocity( m_vrWheelLinVel.Dot(vWheelLong) );
            m_aPhysicsWheels[wheel].SetTorque(0.0f);

        } // for

        float fLocLinVel = m_vrLocLinVel.Len();
        if(fLocLinVel<0.1f)
            fLocLinVel=0.0f;

        // Steering is inferred from how much travel points to the car's left. Below 180 the
        // previous target is kept. Below 972.2222 with positive local Z velocity, the sign is
        // inverted.
        if(fLocLinVel>fMinLinVelToTurnWheels) {
            ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
            m_vrLinVel.Normalize();

            ODE_BodyGetLeftVector(m_iCarMainBody,m_vrLinVel1);

            float fDot = m_vrLinVel1.Dot(m_vrLinVel); // 1 if sliding to left, -1 if right
            float fMod = 1.0f;
            if(fLocLinVel<972.2222f && m_vrLocLinVel.fZ>0)
                fMod=-1.0f;
            // Example: fDot 0.5 * 3 = 1.5, clamped to 1.
            fWantedFromWheelTurn =  fDot*fNetWheelTurnCoeff*fMod;

            if(fWantedFromWheelTurn>1.0f)
                fWantedFromWheelTurn = 1.0f;
            if(fWantedFromWheelTurn<-1.0f)
                fWantedFromWheelTurn = -1.0f;
        }

        // Moves 20% of the remaining gap each call. Going from 0 to 1 gives 0.2, 0.36, 0.488.
        float fDiff = fWantedFromWheelTurn - m_fCurrentFrontWheelTurn;
        fDiff *= fTurnWheelInterpolation;
        m_fCurrentFrontWheelTurn += fDiff;
    } // SetCarParamsFromODEState2()

    float       fNetWheelTurnCoeff = 3.0f;
    float       fWantedFromWheelTurn = 0.0f;
    /**
     * 40 * 4.5 = 180.
     */
    float       fMinLinVelToTurnWheels = 40.0f*4.5f;
    float       fTurnWheelInterpolation = 0.2f;

    void CalculateTorqueOnWheels(float fInterval) {
        if(!bNetIsOwner)
            return;

        // Only the owner computes drive torque; other copies take motion from received state.
        super.CalculateTorqueOnWheels(fInterval);
    }

    boolean IsInterpolationAllowed() {
        // interpolation is disabled at whole
        if(m_bNetInterpolation==false)
            return false;
        // we have previously saved state
        if(m_bLastODEStateStored==false)
            return false;

        if(IsDedicatedServer())
            return false;

        // we are not so far away from previos state
        ODE_BodyGetPosition(m_iCarMainBody,m_vrPos);
        // Squared distances are compared, so no square root is needed. A jump over 400 units from
        // the stored position causes a snap instead of interpolation.
        float fDistance2= m_vLastFrameODEPos.Distance2(m_vrPos);
        if(fDistance2>m_fMaxInterpolationDistance2)
            return false;

        // our position is reasonable
        float fTerrainHeight=TerrainHeight(m_vLastFrameODEPos.fX,m_vLastFrameODEPos.fZ);
        // A stored position under the terrain is not interpolated from.
        if(m_vLastFrameODEPos.fY<fTerrainHeight)
            return false;

        return true;
    } // IsInterpolationAllowed()

    /**
     * Records the interpolation target: the position offset and the velocity difference from the
     * stored state, plus the received rotation. With interpolation off, the offset is zero and the
     * rotation is the identity quaternion.
     */
    void RememberShiftAndRotation() {
        if(m_bLastODEStateStored==false)
            return;

        if(m_bNetInterpolation) {
            ODE_BodyGetPosition(m_iCarMainBody,m_vInterpolatedShift);
            m_vInterpolatedShift.Sub(m_vLastFrameODEPos);
            ODE_BodyGetQuaternion(m_iCarMainBody,m_afDestinationRotation);

            ODE_BodyGetLinearVel(m_iCarMainBody,m_vSpeedShift);
            m_vSpeedShift.Sub(m_vLastFrameODELinVel);
        } else {
            m_vInterpolatedShift.Set(0,0,0);
            m_vSpeedShift.Set(0,0,0);
            m_afDestinationRotation[0]=0.0f;
            m_afDestinationRotation[1]=0.0f;
            m_afDestinationRotation[2]=0.0f;
            m_afDestinationRotation[3]=1.0f;
        }
    } // RememberShiftAndRotation

    public void    SwitchCamera () {
        if(m_Camera!=null)
            m_Camera.SwitchCamera(false);
    } // SwitchCamera

    void    SetDriverFrame(float fTurn) {
        if(m_Driver!=null)
            if(m_Driver.m_bDead)
                return;
        if(m_cDriverMesh==null)
            return;

        // normal wheel turn animation
        {
            int nFrame=0;
            // Frame = first + |turn| * count. For example, turn -0.5 with left frames 10..29 gives
            // frame 20.
            if(fTurn<0.0f)
                nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
            else
                nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);

            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)1);
            m_cDriverMesh.SetFrame(nFrame,elem);
            elem = m_cDriverMesh.GetElementID("SteeringWheel");
            m_cDriverMesh.SetFrame(nFrame,elem);
        }

        // change gear animation
        if(m_nChangeGearFrame!=-1) {
            int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)10);

            int nFrame;
            if(m_nChangeGearFrame<_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH) {
                // Scale shrinks the hand's steering frame toward zero: counter 0 gives 0.9,
                // counter 8 gives 0.1.
                fTurn*=1.0f - (m_nChangeGearFrame+1)/(float)
                        (_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH);
                if(fTurn<0.0f)
                    nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
                else
                    nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);
                m_cDriverMesh.SetFrame(nFrame,elem);
            } else if(m_nChangeGearFrame >
                    m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH) {
                // Scale grows back. Counter 41 with 30 gearbox frames gives (41-40+1)/10 = 0.2.
                fTurn*=(float)((m_nChangeGearFrame -
                    (m_iGearBoxNumFrames+_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH)) + 1)
                        / (float)
                            (_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH);
                if(fTurn<0.0f)
                    nFrame = (int) (-fTurn* m_iTurnLeftNumFrames+m_iTurnLeftFirstFrame);
                else
                    nFrame = (int) (fTurn*m_iTurnRightNumFrames+m_iTurnRightFirstFrame);
                m_cDriverMesh.SetFrame(nFrame,elem);
            } else {
                m_cDriverMesh.SetFrame(
                    m_iGearBoxFirstFrame+(m_nChangeGearFrame
                        -_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH),
                    elem);
            }
            m_nChangeGearFrame+=2;
            // The gear change advances 2 per call and ends at m_iGearBoxNumFrames + 20. For
            // example, with 30 gearbox frames: counter 0..9 fades the hand off the wheel, 10..40
            // plays gearbox frames, 41..49 fades back, and 50 resets it to -1.
            if(m_nChangeGearFrame>=m_iGearBoxNumFrames+2*_NUM_FRAMES_FOR_RIGHT_HAND_SMOOTH)
                m_nChangeGearFrame=-1;
        }

    } // SetDriverFrame

    private final Vector m_vrHeadUp = new Vector(0,0,0);

    void    UpdateDriverAnim() {

        if(m_Driver != null && m_Driver.m_bDead)
        {
            return;
        }

        if(m_iDriverHeadJoint==0) {
            // Joining the head is retried on every call until it returns nonzero.
            m_iDriverHeadJoint = TryToJointHead(m_cDriverMesh,m_cDriverODEHead);
        }

        if(m_cDriverODEHead == null) {
            return;
        }
        if(m_cDriverODEHead.m_iBody==0) {
            return;
        }
        if(m_iDriverHeadJoint==0)
        {
            return;
        }

        m_cDriverODEHead.ODE_BodyGetUpVector(m_cDriverODEHead.m_iBody,m_vrHeadUp);
        float fForward = m_vrHeadUp.Dot(m_cDriverMesh.GetForwardVectorVolatile());
        // Head tilt comes from the physics head's up vector projected on the mesh axes. Left is
        // negated so the sign matches the frame ranges below.
        float fLeft = -m_vrHeadUp.Dot(m_cDriverMesh.GetLeftVectorVolatile());

        int nLeftFrame =0;
        if(fLeft<0.0f)
            nLeftFrame = (int) (-fLeft* m_iHeadLeftNumFrames+m_iHeadLeftFirstFrame);
        else
            nLeftFrame = (int) (fLeft*m_iHeadRightNumFrames+m_iHeadRightFirstFrame);

        int elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)4);
        m_cDriverMesh.SetFrame(nLeftFrame,elem);

        int nForwardFrame = 0;
        if(fForward<0.0f)
            nForwardFrame = (int) (-fForward* m_iHeadBackwardNumFrames+m_iHeadBackwardFirstFrame);
        else
            nForwardFrame = (int) (fForward*m_iHeadForwardNumFrames+m_iHeadForwardFirstFrame);

        elem = m_cDriverMesh.GetMeshElemFromBoneID((byte)5);
        m_cDriverMesh.SetFrame(nForwardFrame,elem);
    } // UpdateDriverAnim

}
