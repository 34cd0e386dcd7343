/**
 * CarODEPart
 */
public class CarODEPart extends XRActorSimplePhysics
{
    /**
     * Owning part mesh that links this physics body to its car. It is set through SetOwner or
     * restored by SGLoadChunk, and almost every method here checks it for null before using it.
     */
    CarPartMesh m_Part = null;
    
    /**
     * The default of -1 keeps collision joint damage off, because CheckJointDamage only runs while
     * this field is positive.
     */
    public float m_fJointDamageThresholdCollision = -1.0f;
    /**
     * Scales joint feedback force into damage. For example, a force of 20000 gives 20000 * 0.0001
     * = 2 damage.
     */
    public float m_fJointDamageMultCollision = 0.0001f;
    
    /**
     * Shared scratch vectors that receive the joint feedback forces. Every instance overwrites
     * them on each check, so they hold no state between calls.
     */
    static Vector sm_vForceFromBody1 = new Vector();
    static Vector sm_vForceFromBody2 = new Vector();
    
    /**
     * When true, the next animation cycle stops the animation instead of playing the wipers sound.
     */
    boolean m_bStopAnim = false;
    
    /**
     * Read by the SoundsOn override, so it must be set before SoundsOn is called.
     */
    boolean m_bSoundsOn = false;
    
    boolean m_bPushGrass = false;
    
    Vector m_vSavedPosition = new Vector(0,0,0);
    float[] m_afSavedRotation33 = new float[9];

    /**
     * Body state bytes read from a save, applied later by ReinitializeState.
     */
    byte[] m_abyteBodyInfo = null;
    
    /**
     * Damage from the most recent separate-state collision. Each collision overwrites it rather
     * than adding to it, and OnODEPreStep applies it once and then clears it.
     */
    float m_fLastDamage = 0;
    
// PUBLIC METHODS
    /**
     * Constructor
     */
    CarODEPart()
    {
        super();
    }
    
    public void OnCreate()
    {
        // Keeps the body from waking until SetupForState enables it for the pendant or separate
        // state.
        m_bWakeUpDisabled = true;
        
        if(m_Part != null && m_Part.m_fMass != 0)
            SetBodyMass(m_Part.m_fMass);
        // The joint type and mass must be set before super.OnCreate, which builds the physics from
        // them.
        m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE);
        super.OnCreate();

        if(GetModule() instanceof TrackModule)
        { // Settings
            // Car quality 0 or 1 forces SetBestLOD(0); any other value leaves the level of detail
            // unchanged.
            int nCarDetails = RallyGame.ms_CurrentPlayer.GetSettings(((TrackModule)GetModule()).IsNetModule()).nCarQuality;
            switch(nCarDetails)
            {
            case 0:
                SetBestLOD(0);
                break;
            case 1:
                SetBestLOD(0);
                break;
            default:
                break;
            }
        }
    }
    
    public void OnDestroy()
    { // UnAttach children
        // Children are detached before the base destroy, so they are not torn down together with
        // this part.
        ControlObject aChildren[] = GetChildren();
        if(aChildren != null)
        {
            for(int i=0; i<aChildren.length; i++)
            {
                aChildren[i].DetachFromParent();
            }
        }

        // Release lodsource dependencies
        SetCubeMapLODSource(null);
        
        super.OnDestroy();
    }
    
    void SetOwner(CarPartMesh cPart)
    {
        m_Part = cPart;
    }
    
    private int m_iProfileOnODECollisionAll = 0;
    void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, 
                        ControlObject aCollObject, 
                        int iMyGeom, int iSurfaceID, int iSurfaceFlags)
    {
        // The profiler id is registered lazily on the first call and reused afterwards.
        if(m_iProfileOnODECollisionAll == 0)
            m_iProfileOnODECollisionAll = ProfileAdd("OnODECollisionAll", "CarODEPart");
        ProfileBegin(m_iProfileOnODECollisionAll);
        
        // A pendant part still hanging on the car passes its contacts to the car and then checks
        // whether the joint has been overloaded.
        if(m_Part != null && m_Part.m_iState == CarPartMesh._PART_PENDANT && m_Part.m_Car != null)
        {
            m_Part.m_Car.OnODECollisionAll(vPos, vNormal, fSpeed, aCollObject, iMyGeom, iSurfaceID, iSurfaceFlags);
            
            // ------------ joint force feedback check
            CheckJointDamage(m_fJointDamageThresholdCollision, m_fJointDamageMultCollision);
        }
        
        if(m_Part != null && m_Part.m_aMountedParts != null && m_Part.m_iState == CarPartMesh._PART_SEPARATE)
        {
            // Stores a damage value from the impact speed. For example, a speed of -500 gives
            // abs(-500 * 0.036) = 18.
            m_fLastDamage = Math.abs(fSpeed*0.036f);
        }
        
        ProfileEnd(m_iProfileOnODECollisionAll);
    }
    
    void CheckJointDamage(float fDamageThreshold, float fDamageMult)
    {
        // Only the collision threshold field gates this check, not the threshold argument, so
        // passing a positive argument alone does not enable it.
        if(m_Part != null && m_Part.m_iState == CarPartMesh._PART_PENDANT && m_Part.m_Car != null)
        if(m_fJointDamageThresholdCollision > 0)
        {
            // A zero joint means there is no active joint, so no feedback is read.
            int iJoint = m_Part.GetActiveJoint();
            if(iJoint != 0)
            {
                ODE_JointGetFeedbackForces(iJoint, sm_vForceFromBody1, sm_vForceFromBody2);
                // Only the force on the first body is measured against the threshold.
                float fForce = sm_vForceFromBody1.Len();
                if(fForce > fDamageThreshold)
                {
                    float fDamage = fForce * fDamageMult;
                    m_Part.TakeDamage(fDamage);
                }
            }
        }
    }
    
    void SetupForState(int iState)
    {
        // The intact state destroys the on-the-fly physics body and turns off sounds and grass
        // pushing.
        if(iState == CarPartMesh._PART_GOOD)
        {
            m_bWakeUpDisabled = true;
            OnODEOnFlyDestroy();
            m_bSoundsOn = false;
            SoundsOn();
            m_bPushGrass = false;
            ClearFlag(6);
        }
        else if(iState == CarPartMesh._PART_PENDANT)
        {
            // The pendant state turns physics on but zeroes the absorbers, auto-disable and water
            // float, so the dangling part keeps moving freely.
            m_bWakeUpDisabled = false;
            EnablePhysicsImmediately();
            // none floating
            ODE_SetLinearAbsorber(0);
            ODE_SetAngularAbsorber(0);
            ODE_SetAutoDisableVels(0,0,0);
            ODE_SetWaterFloat(0);
            if(m_Part != null)
            {
                if(m_Part.m_fMass != 0)
                    SetBodyMass(m_Part.m_fMass);
                if(m_Part.m_Car != null)
                {
                    // Avoid collisions with car's parts
                    for(int i=0; i<m_Part.m_Car.m_aiCarMainGeom.length; i++)
                        ODE_AddNoCollidePhysicsByGeom(m_Part.m_Car.m_aiCarMainGeom[i]);
                    // Every other installed mesh part with a geom is excluded from collision. The
                    // this check stops the part from excluding itself.
                    for(int i=0; i<m_Part.m_Car.m_aInstalledParts.size(); i++)
                    {
                        ICarPart part = (ICarPart)m_Part.m_Car.m_aInstalledParts.get(i);
                        if(part != null && part instanceof CarPartMesh)
                        {
                            CarODEPart cODEPart = ((CarPartMesh)part).m_ODEPart;
                            if(cODEPart != this && cODEPart != null && cODEPart.m_iGeom != 0)
                                ODE_AddNoCollidePhysicsByGeom(cODEPart.m_iGeom);
                        }
                    }
                    if(m_Part.m_Car instanceof CarInMenu)
                        ODE_EnableWind(false);
                }
            }
            m_bSoundsOn = false;
            SoundsOn();
            m_bPushGrass = false;
            // Resets the animation to frame 0 whenever the part becomes physical.
            SetFrame(0.0f, 0);
            SetFlag(6);
        }
        else if(iState == CarPartMesh._PART_SEPARATE)
        {
            // The separate state restores the absorber, auto-disable and water float values from
            // this object's own fields.
            m_bWakeUpDisabled = false;
            EnablePhysicsImmediately();
            if(m_iBody != 0)
                ODE_SetControlMode(1, m_iBody);
            ODE_SetWaterFloat(m_fWaterFloat);
            ODE_SetLinearAbsorber(m_fLinearAbsorber);
            ODE_SetAngularAbsorber(m_fAngularAbsorber);
            ODE_SetAutoDisableVels(m_fAutoDisableLinVel, m_fAutoDisableAngVel, m_fAutoDisableTime);
            if(m_Part != null)
            {
                if(m_Part.m_fMass != 0)
                    SetBodyMass(m_Part.m_fMass);
                if(m_Part.m_Car != null)
                {
                    // Allow collisions with car's parts again
                    for(int i=0; i<m_Part.m_Car.m_aiCarMainGeom.length; i++)
                        ODE_ClearNoCollidePhysicsByGeom(m_Part.m_Car.m_aiCarMainGeom[i]);
                    // Clears the no-collide entries added in the pendant state. Unlike that loop,
                    // there is no this check here.
                    for(int i=0; i<m_Part.m_Car.m_aInstalledParts.size(); i++)
                    {
                        ICarPart part = (ICarPart)m_Part.m_Car.m_aInstalledParts.get(i);
                        if(part != null && part instanceof CarPartMesh)
                        {
                            CarODEPart cODEPart = ((CarPartMesh)part).m_ODEPart;
                            if(cODEPart != null && cODEPart.m_iGeom != 0)
                                ODE_ClearNoCollidePhysicsByGeom(cODEPart.m_iGeom);
                        }
                    }
                    if(m_Part.m_Car instanceof CarInMenu)
                        ODE_EnableWind(false);
                }
            }
            // A loose part is the only state that keeps its sounds on and pushes grass.
            m_bSoundsOn = true;
            SoundsOn();
            m_bPushGrass = true;
            SetFrame(0.0f, 0);
            SetFlag(6);
        }
    }

    void OnAnimCycle(int iAnimID, int iCycle)
    {
        if(m_bStopAnim)
            StopAnim(0);
        else
        {
            // Reads m_Part.m_Car without checking m_Part for null.
            if(m_Part.m_Car != null && m_Part.m_Car instanceof CarFX)
                ((CarFX)m_Part.m_Car).PlayWipersSound();
        }
        
        SetFrame(0.0f, 0);
    }

    void SoundsOn()
    {
        // The base call turns sounds on first, and this override then switches them back off
        // unless m_bSoundsOn is set.
        super.SoundsOn();
        if(!m_bSoundsOn)
            SoundsOff();
    }
 
    private int m_iProfileOnODEPreStep = 0;
    void OnODEPreStep(float fStepSize)
    {
        if(m_iProfileOnODEPreStep == 0)
            m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "CarODEPart");
        ProfileBegin(m_iProfileOnODEPreStep);
        
        // take damage
        
        if(m_fLastDamage != 0 && m_Part != null && m_Part.m_aMountedParts != null)
        {
            for(int i=0; i<m_Part.m_aMountedParts.size(); i++)
            {
                ICarPart part = (ICarPart)m_Part.m_aMountedParts.get(i);
                part.TakeDamage(m_fLastDamage);
            }
        }
        m_fLastDamage = 0;
        
        // Stop sounds are only checked for pendant parts on cars with full sound.
        if(m_Part != null && m_Part.m_aJoints != null && m_Part.m_iState == CarPartMesh._PART_PENDANT && m_Part.m_Car != null)
        if(m_Part.m_Car.IsCarSoundFull())
        { // Hit LoStop, HiStop
            for(int i=0; i < m_Part.m_aJoints.size(); i++)
            {
                CarPartJoint cJoint = (CarPartJoint)m_Part.m_aJoints.get(i);
                int iJoint = cJoint.m_iJoint;
                // Only joints reporting type 2 are queried with the hinge accessors. Hinge
                // parameters 0 and 1 are read as the low and high stops.
                if(iJoint != 0 && ODE_JointGetType(iJoint) == 2)
                {
                    float fAngle = ODE_JointGetHingeAngle(iJoint);
                    float fAngleRate = ODE_JointGetHingeAngleRate(iJoint);
                    
                    float fLoStop = ODE_JointGetHingeParam(iJoint, 0);
                    float fHiStop = ODE_JointGetHingeParam(iJoint, 1);
                    
                    // An angle at or past either stop plays the matching hit sound, scaled by the
                    // angle rate, on every pre-step while it stays there.
                    if(fAngle <= fLoStop)
                        cJoint.PlaySoundHitLoStop(m_Part.m_Car, fAngleRate);
                    else if(fAngle >= fHiStop)
                        cJoint.PlaySoundHitHiStop(m_Part.m_Car, fAngleRate);
                }
            }
        }
        
        if(m_Part != null)
        {
        	m_Part.OnODEPartPreStep(fStepSize);
        }
        
        ProfileEnd(m_iProfileOnODEPreStep);
    }
    
    void PlayRotationWhistleSound()
    {
    }
    
    void PushGrass()
    {
        if(m_bPushGrass)
            super.PushGrass();
    }
    
    public static boolean IsReplicated()
    {
        return false;
    }

    void TurnCollisionOff()
    {
        // Sets the ignore flag on contact index 0 for geom classes 0 through 5.
        ODE_SetContactParamsIgnore(0, 0, true);
        ODE_SetContactParamsIgnore(5, 0, true);

        ODE_SetContactParamsIgnore(2, 0, true);
        ODE_SetContactParamsIgnore(1, 0, true);
        ODE_SetContactParamsIgnore(3, 0, true);
        ODE_SetContactParamsIgnore(4, 0, true);
    }
    
    void CreateODEStuff()
    {
        super.CreateODEStuff();
        
        // change category and collide bits
        ODE_GeomSetCategoryBits(0, 2);
        
        if(m_Part != null && m_Part.m_Car != null)
        {
            // A car that is not the network owner copies its collide bits onto this part, so the
            // part collides with the same things as the car.
            if(!m_Part.m_Car.bNetIsOwner)
                ODE_GeomSetCollideBits(0, m_Part.m_Car.ODE_GeomGetCollideBits(0)); // copy the car's collide bits
        }
    }

    
    //////////////////////////
    // Serialization
    //////////////////////////
    static final int _CODEPART_ID_ = 2005;
    public void SGLoadChunk(FileChunk cParentFC)
    {
        FileChunk.Log("[CarODEPart.SGLoadChunk]\n");
        FileChunk cFC = GameObject.LoadChunk(cParentFC);
        // A chunk with a different id is skipped and no fields are changed. The chunk is still
        // deleted afterwards.
        if (cFC.GetID() == _CODEPART_ID_)
        {
            super.SGLoadChunk(cFC);
            // The read order here must match the write order in SGSaveChunk exactly.
            m_Part = (CarPartMesh)cFC.LoadObjectRef();
            m_fJointDamageThresholdCollision = cFC.LoadFloat();
            m_fJointDamageMultCollision = cFC.LoadFloat();
            m_bSoundsOn = cFC.LoadBool();
            m_bPushGrass = cFC.LoadBool();
            // The boolean tells whether a body state buffer follows. An empty buffer leaves
            // m_abyteBodyInfo unchanged.
            boolean bSavedPos = cFC.LoadBool();
            if (bSavedPos)
            {
                int iSize = cFC.LoadInt();
                if (iSize > 0)
                {
                    m_abyteBodyInfo = new byte[iSize];
                    cFC.LoadByteArray(m_abyteBodyInfo);
                }
            }
        }
        cFC.delete();
    }

    
    public void SGSaveChunk(FileChunk cParentFC)
    {
        FileChunk.Log("[CarODEPart.SGSaveChunk]\n");
        FileChunk cFC = GameObject.NewChunk(_CODEPART_ID_, cParentFC);
        super.SGSaveChunk(cFC);
        cFC.SaveObjectRef(m_Part);
        cFC.SaveFloat(m_fJointDamageThresholdCollision);
        cFC.SaveFloat(m_fJointDamageMultCollision);
        cFC.SaveBool(m_bSoundsOn);
        cFC.SaveBool(m_bPushGrass);
        if (m_iBody != 0)
        {
            cFC.SaveBool(true);
            // The first call with null returns the needed size; the second call fills the buffer.
            byte[] aTmpBuffer = new byte[ODE_StoreBodyState(m_iBody, null)];
            ODE_StoreBodyState(m_iBody, aTmpBuffer);
            cFC.SaveByteArray(aTmpBuffer);
        }
        else
        {
            cFC.SaveBool(false);
        }
        cFC.delete();
    }



    void ReinitializeState()
    {
        if (m_Part != null)
        {
            if (m_iBody != 0)
            {
                // An existing body is destroyed first, so the health update can rebuild it for the
                // loaded state.
                OnODEOnFlyDestroy();
            }
            // Marks the state as not initialized before the forced health update.
            m_Part.m_iLastUpdatedState = CarPartMesh._PART_NOT_INITIALIZED;
            // The pose is captured before the state update, because the rebuild may move the part.
            Vector vUp = GetUpVector();
            Vector vForward = GetForwardVector();
            Vector vPos = GetPosition();
            m_Part.UpdateStateFromHealth(true);
       
            
            if (m_iBody != 0 && m_abyteBodyInfo != null)
            {
                // Restores the saved body state onto the new body, if one exists and a saved
                // buffer was loaded.
                ODE_RestoreBodyState(m_iBody, m_abyteBodyInfo, m_abyteBodyInfo.length);
            }
            boolean bOld = m_bIgnorePosChange;
            // The captured pose is reapplied with position changes ignored, and the previous flag
            // value is restored afterwards.
            m_bIgnorePosChange = true;
            FromUpForwardPos(vUp, vForward, vPos);
        
            m_bIgnorePosChange = bOld;
        }
    }

    
    public void SGUpdate()
    {
       super.SGUpdate();
       // Loaded state is rebuilt before the pending damage and the animation are reset.
       ReinitializeState();
       m_fLastDamage = 0;
       StopAnim(0);
       SetFrame(0.0f, 0);
    }
}
