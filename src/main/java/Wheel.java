/**
 * Models one car wheel on top of WV_PhWheel, adding a tyre whose health percentage selects a good,
 * blown or destroyed state. That state sets the physical radius and mass, the mesh morph, whether
 * the tyre element is hidden, and the sounds and effects. Install measures the tyre, rim and
 * brake-disk radii from mesh extents, while SetOwnerMeshParams and SetSuspensionAnimParams resolve
 * the car-mesh element IDs that Visualize uses each frame to pose the wheel. Visualize ends in
 * UpdateStateFromHealth, which maps m_fTyreHealthPerc to m_iTyreState and lets UpdateTyreState
 * apply the visual change on a transition, or on every call while blown. Both save paths write
 * their fields in a fixed order inside chunk 2005, and the matching load reads them back in that
 * order.
 */
public class Wheel extends WV_PhWheel {
    /**
     * Car-mesh element IDs, where -1 means unresolved; Visualize skips the turn and suspension
     * steps while those IDs are negative.
     */
    protected int m_nAttachToElement = -1;
    protected int m_nRotationElement = -1;
    protected int m_nTurnElement = -1;
    protected int m_nSuspensionAnimElement = -1;
    /**
     * Suspension height range whose InterpLinear ratio scales the frame span in Visualize; e.g.
     * frames 10 to 30 with a ratio of 0.5 give frame 20.
     */
    protected float m_fMinSuspensionPos = 0.0f;
    protected float m_fMaxSuspensionPos = 0.0f;
    protected int m_nMinSuspensionPosFrame = 0;
    protected int m_nMaxSuspensionPosFrame = 0;
    /**
     * True only when SetOwnerMeshParams found the attach element, the rotation element and any
     * turn element it was given.
     */
    protected boolean m_bOwnerMeshParamsSetCorrectly = false;
    /**
     * Index into the car's per-wheel element name arrays used by Install; -1 skips those lookups,
     * and Visualize adds it to the wobble phase so pendant wheels wobble out of step.
     */
    public int m_nWheelIdx = -1;
    /**
     * Optional tyre set; when present it supplies the mesh name, the damage threshold and the tyre
     * type.
     */
    Tyres m_Tyres = null;
 
    public static final String _ELEM_NAME_TYRE = "Tyre";
    public static final String _ELEM_NAME_RIM = "Rim";
    public float m_fMassRubber = 7;
    public float m_fMassRim = 5;
    /**
     * Tyre states; _TYRE_UNINITIALIZED only seeds m_iLastUpdatedTyreState, so the first
     * UpdateTyreState call always counts as a change.
     */
    public static final int _TYRE_GOOD = 0;
    public static final int _TYRE_BLOWN = 1;
    public static final int _TYRE_DESTROYED = 2;
    public static final int _TYRE_UNINITIALIZED = 3;
    /**
     * Tuning values that TearTyreFXEnable repeats as literals: the trigger rate, the minimum speed
     * and the hold time after a trigger.
     */
    static final float _TYRE_TEAR_FX_FREQ_HZ = 0.02f;
    static final float _MIN_TYRE_TEAR_FX_LIN_VEL = 277.777777f;
    static final float _MIN_TEAR_TYRE_FX_DURATION = 0.2f;
    /**
     * Simulation time of the last random tear trigger; -1 means none, and SGUpdate resets it to -1
     * after a load.
     */
    float m_fLastTearTyreFXTime = -1.0f;
    int m_nTyreElemID = -1;
    int m_nRimElemID = -1;
    /**
     * Defaults kept until Install measures real radii from mesh extents; CalcRadiusAndMass picks
     * one of them according to the tyre state.
     */
    float m_fRadiusTyre = 30;
    float m_fRadiusRim = 20;
    float m_fRadiusBrakeDisk = 15;
    /**
     * Tyre health: at or below 0 the tyre is destroyed, below 10 it is blown, otherwise good;
     * Repair sets it to 100.
     */
    float m_fTyreHealthPerc = 100;
    static final float _TYRE_HEALTH_TO_BLOW_PERC = 10;
    int m_iTyreState = _TYRE_GOOD;
    /**
     * State last applied to the mesh; comparing it with m_iTyreState lets UpdateTyreState do its
     * one-time work only on transitions.
     */
    int m_iLastUpdatedTyreState = _TYRE_UNINITIALIZED;
    /**
     * Scratch vector reused by every Visualize call for element positions.
     */
    Vector l_vElementLocalPos;

    Wheel() {
        // Caches the CarODEWheel class in a static field on first use and stores its name as the
        // physics mesh class; a missing class surfaces as NoClassDefFoundError.
        Class odeWheelClass = carODEWheelClass;
        if (odeWheelClass == null) {
            try {
                odeWheelClass = Class.forName("CarODEWheel");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            carODEWheelClass = odeWheelClass;
        }
        m_sODEMeshClassName = odeWheelClass.getName();
        m_sMeshName = "Data\\Cars\\G1S\\Wheels\\G1S_Slick.3da";
        m_sID = "Wheel";
        m_fPendantFactor = 0.1f;
        l_vElementLocalPos = new Vector();
        m_fTornTyreDistance = 0;
        m_vrMinExt = new Vector();
        m_vrMaxExt = new Vector();
    }

    void SetTyres(Tyres tyres) {
        m_Tyres = tyres;
    }

    /**
     * Keeps the base tyre type and the Tyres object in step, so GetTyreType reports the same value
     * either way.
     */
    void SetTyreType(int nType) {
        super.SetTyreType(nType);
        if (m_Tyres != null)
            m_Tyres.m_nType = nType;
    }

    /**
     * Resolves the reported type by priority: the Tyres object overrides the base value, a
     * separated part overrides that with 21, and a destroyed tyre overrides everything with 20.
     */
    int GetTyreType() {
        int nType = super.GetTyreType();
        if (m_Tyres != null)
            nType = m_Tyres.m_nType;
        if (m_iState == _PART_SEPARATE)
            nType = 21;
        if (m_iTyreState == _TYRE_DESTROYED)
            nType = 20;
        return nType;
    }

    /**
     * Copies only the tyre fields on top of the base copy; the part must be a Wheel, otherwise the
     * cast throws ClassCastException.
     */
    public void CopyStateFrom(ICarPart part) {
        super.CopyStateFrom(part);
        Wheel cWheel = (Wheel)part;
        m_fLastTearTyreFXTime = cWheel.m_fLastTearTyreFXTime;
        m_fTyreHealthPerc = cWheel.m_fTyreHealthPerc;
        m_iTyreState = cWheel.m_iTyreState;
    }

    /**
     * Sets the same three tyre fields on the copy as CopyStateFrom does.
     */
    public Object clone()
        throws CloneNotSupportedException {
        Object obj = super.clone();
        Wheel cWheel = (Wheel)obj;
        cWheel.m_fLastTearTyreFXTime = m_fLastTearTyreFXTime;
        cWheel.m_fTyreHealthPerc = m_fTyreHealthPerc;
        cWheel.m_iTyreState = m_iTyreState;
        return obj;
    }

    /**
     * Only pendant parts wobble: the cosine of the rotation in degrees (converted by pi/180),
     * times the pendant grade, times the limit; e.g. rotation 0 with grade 0.5 and limit 10 gives
     * 5.
     */
    float GetPendantWheelTurbulenceAngle(float fMaxAngleDEG) {
        if (m_iState == _PART_PENDANT)
            return (float)Math.cos((double)(m_fWheelRotation * 0.017453294f)) * GetPendantGrade() * fMaxAngleDEG;
        else
            return 0.0f;
    }

    /**
     * Resets all three IDs first, so a failed lookup leaves -1 rather than an old value. The
     * attach and rotation elements are required, and a null or unknown name clears the success
     * flag. The turn element is optional: null leaves it at -1, but an unknown name still fails.
     */
    public boolean SetOwnerMeshParams(String sAttachToElement, String sRotationElement, String sTurnElement) {
        m_nTurnElement = -1;
        m_nRotationElement = -1;
        m_nAttachToElement = -1;
        if (m_Car == null) {
            CrashLogError("cOwner == null\n");
            m_bOwnerMeshParamsSetCorrectly = false;
            return false;
        }
        // Assumes success, then each failing check clears the flag; the lookups continue after a
        // failure, so every problem gets logged.
        m_bOwnerMeshParamsSetCorrectly = true;
        if (sAttachToElement != null) {
            m_nAttachToElement = m_Car.GetElementID(sAttachToElement);
            if (m_nAttachToElement < 0) {
                m_bOwnerMeshParamsSetCorrectly = false;
                CrashLogError((new StringBuffer("sAttachToElement '")).append(sAttachToElement).append("' does not exist!!!\n").toString());
            }
        } else {
            m_bOwnerMeshParamsSetCorrectly = false;
            CrashLogError("sAttachToElement == null!!!\n");
        }
        if (sRotationElement != null) {
            m_nRotationElement = m_Car.GetElementID(sRotationElement);
            if (m_nRotationElement < 0) {
                m_bOwnerMeshParamsSetCorrectly = false;
                CrashLogError((new StringBuffer("sRotationElement '")).append(sRotationElement).append("' does not exist!!!\n").toString());
            }
        } else {
            m_bOwnerMeshParamsSetCorrectly = false;
            CrashLogError("sRotationElement == null!!!\n");
        }
        if (sTurnElement != null) {
            m_nTurnElement = m_Car.GetElementID(sTurnElement);
            if (m_nTurnElement < 0) {
                m_bOwnerMeshParamsSetCorrectly = false;
                CrashLogError((new StringBuffer("sTurnElement '")).append(sTurnElement).append("' does not exist!!!\n").toString());
            }
        }
        return m_bOwnerMeshParamsSetCorrectly;
    }

    /**
     * Decides per physics step whether tearing effects show, and only for blown tyres at or above
     * the speed floor. Health below 3 forces them on, and within 0.2 after the last trigger they
     * stay on. Otherwise a random roll decides.
     */
    boolean TearTyreFXEnable(float fStepSize) {
        if (m_iTyreState != _TYRE_BLOWN)
            return false;
        if (GetCurrVelocity() < 277.777777f)
            return false;
        if (m_fTyreHealthPerc < 3F)
            return true;
        if (m_fLastTearTyreFXTime != -1f && m_ODEPart != null && m_fLastTearTyreFXTime + 0.2f > m_ODEPart.ODE_GetCurrentTime())
            return true;
        // The range is steps per second divided by the trigger rate; e.g. a step of 0.01 gives
        // 1/0.01/0.02 = 5000, one chance in 5000 per step. A zero step size falls back to a range
        // of 1.
        int iRange = 1;
        if (fStepSize != 0.0f)
            iRange = (int)(1.0f / fStepSize / 0.02f);
        boolean bEnable = GameObject.RandomInt(iRange) == 0;
        // Only a successful roll with a physics part records the time, which then holds the effect
        // on through the following hold window.
        if (bEnable && m_ODEPart != null)
            m_fLastTearTyreFXTime = m_ODEPart.ODE_GetCurrentTime();
        if (bEnable)
            return true;
        else
            return false;
    }

    /**
     * Looks up the animation element, retrying with "Suspension" replaced by "Suspense" if the
     * first lookup fails. The range values are stored even when both lookups fail; a null name
     * returns false and changes nothing.
     */
    public boolean SetSuspensionAnimParams(String sAnimElem, float fMinPos, int nMinFrame, float fMaxPos, int nMaxFrame) {
        if (sAnimElem != null) {
            m_nSuspensionAnimElement = m_Car.GetElementID(sAnimElem);
            if (m_nSuspensionAnimElement < 0)
                m_nSuspensionAnimElement = m_Car.GetElementID(sAnimElem.replaceFirst("Suspension", "Suspense"));
            m_fMinSuspensionPos = fMinPos;
            m_nMinSuspensionPosFrame = nMinFrame;
            m_fMaxSuspensionPos = fMaxPos;
            m_nMaxSuspensionPosFrame = nMaxFrame;
            if (m_nSuspensionAnimElement < 0) {
                CrashLogError((new StringBuffer("sAnimElem '")).append(sAnimElem).append("' does not exist!!!\n").toString());
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Poses the wheel each frame: it sets the suspension frame from the height, rebuilds the
     * rotation and turn elements upright, applies the steering turn, adds the pendant wobble,
     * spins the wheel about the left axis, and finally re-evaluates the tyre state.
     */
    public void Visualize(float fRotation, float fTurn, float fHeight) {
        if (m_nSuspensionAnimElement >= 0) {
            float fFrame = (float)m_nMinSuspensionPosFrame + (float)(m_nMaxSuspensionPosFrame - m_nMinSuspensionPosFrame) * Tools.InterpLinear(m_fMinSuspensionPos, m_fMaxSuspensionPos, fHeight);
            m_Car.SetFrame(fFrame, m_nSuspensionAnimElement);
        }
        // Rebuilds the element from fixed up and forward axes at its current position, so the
        // rotations below start from a fresh orientation on each call.
        m_Car.GetElementLocalPos(m_nRotationElement, l_vElementLocalPos);
        m_Car.FromUpForwardPosElement(m_nRotationElement, Vector.Up, Vector.Forward, l_vElementLocalPos);
        if (m_nTurnElement >= 0) {
            m_Car.GetElementLocalPos(m_nTurnElement, l_vElementLocalPos);
            m_Car.FromUpForwardPosElement(m_nTurnElement, Vector.Up, Vector.Forward, l_vElementLocalPos);
            m_Car.RotateElement(m_nTurnElement, Vector.Up, fTurn);
        }
        float fPendantGrade = GetPendantGrade();
        if (fPendantGrade > 0.0f) {
            // Pendant wobble with amplitudes 12 and 8 scaled by the grade; the wheel index offsets
            // the phase in radians.
            m_Car.RotateElement(m_nRotationElement, Vector.Forward, 12F * fPendantGrade * (float)Math.sin((double)(fRotation * 0.017453294f + m_nWheelIdx)));
            m_Car.RotateElement(m_nRotationElement, Vector.Up, 8F * fPendantGrade * (float)Math.cos((double)(fRotation * 0.017453294f + m_nWheelIdx)));
        }
        m_Car.RotateElement(m_nRotationElement, Vector.Left, fRotation);
        // Running this after the pose lets a blown tyre refresh its morph every frame through
        // UpdateTyreState.
        UpdateStateFromHealth(false);
    }

    /**
     * Static, so every wheel shares it; GetPosition returns a new Vector built from it.
     */
    static Vector l_vPos = new Vector();
    /**
     * Rolling distance accumulated since the last torn-tyre sound.
     */
    float m_fTornTyreDistance;

    public Vector GetPosition() {
        m_Car.GetElementPos(m_nAttachToElement, l_vPos);
        return new Vector(l_vPos);
    }

    /**
     * Name template passed to GetRandomFileName_XXFormat to pick a sound variant.
     */
    static StringBuffer m_sTornTyreSound = new StringBuffer("Data/Sounds/collision/CarParts/TornTyre_XX.wav");
    static String m_sTireExplodeSound = "Data/Sounds/collision/CarParts/tire_explode.wav";

    /**
     * While the tyre is blown, plays a sound about once per wheel revolution. The distance grows
     * by interval times angular speed times radius, and when it reaches one circumference (2 pi r)
     * a sound plays at the blow ratio, capped at 1. Below a volume of 0.2 the distance still
     * grows, but no sound plays.
     */
    void PlayTornTyreSound(float fInterval) {
        if (m_iTyreState != Wheel._TYRE_BLOWN)
            return;
        float fVolume = GetTyreBlowRatio();
        if (fVolume > 1.0F)
            fVolume = 1.0F;
        m_fTornTyreDistance += fInterval * Math.abs(GetAngSpeed()) * GetRadius();
        if (fVolume < 0.2f)
            return;
        // The distance resets only when this branch runs, so periods without full car sound carry
        // it over.
        if (m_Car != null && m_Car.IsCarSoundFull() && m_fTornTyreDistance >= 6.28318548F * GetRadius()) {
            String sSound = GameObject.GetRandomFileName_XXFormat(m_sTornTyreSound);
            if (sSound != null && sSound.length() > 0)
                GameObject.PlaySound3DPosVolFreq(sSound, GetPosition(), fVolume, 1F, false);
            m_fTornTyreDistance = 0.0f;
        }
    }

    /**
     * Ratio from InterpLinear between the blow threshold 10 and 0 at the current health; it drives
     * the morph strength and the sound volume.
     */
    float GetTyreBlowRatio() {
        return Tools.InterpLinear(Wheel._TYRE_HEALTH_TO_BLOW_PERC, 0.0f, m_fTyreHealthPerc);
    }

    /**
     * Sets the mounting dummy and the mesh name before the base install, then measures radii from
     * the Y extents. The tyre radius is multiplied by 1.1, so a Y extent from -30 to 30 gives 33.
     * The width comes from the X extent, CalcRadiusAndMass applies the radii, and the car switches
     * to this wheel.
     */
    public void Install(Car cCar) {
        if (m_nWheelIdx >= 0)
            m_sMountingDummyName = cCar.m_asElemWheelAttach[m_nWheelIdx];
        if (m_Tyres != null)
            m_sMeshName = m_Tyres.m_sMeshName;
        // Stays empty when the index is unset; if the lookup then gives a negative ID, the
        // brake-disk radius keeps its earlier value.
        String sDiskBrakeElem = "";
        if (m_nWheelIdx >= 0)
            sDiskBrakeElem = cCar.m_asElemWheelRotation[m_nWheelIdx];
        super.Install(cCar);
        // Uses m_ODEPart right after super.Install, so the base install must have set it.
        m_nTyreElemID = m_ODEPart.GetElementID("Tyre");
        m_nRimElemID = m_ODEPart.GetElementID("Rim");
        int nMountingBrakeDisk = cCar.GetElementID(sDiskBrakeElem);
        m_ODEPart.GetElementExtentsLocal(m_vrMinExt, m_vrMaxExt, m_nTyreElemID);
        m_fWidth = m_vrMaxExt.fX - m_vrMinExt.fX;
        float fFakeRadius = 1.1f;
        if (cCar.GetDriver() != null && cCar.GetDriver().GetCar() != null && cCar.GetDriver().GetCar().m_CarInfo != null && cCar.GetDriver().GetCar().m_CarInfo.GetID() != null && cCar.GetDriver().GetCar().m_CarInfo.GetID().toLowerCase().indexOf("cbt") >= 0)
            fFakeRadius = 1.1f;
        m_fRadiusTyre = (m_vrMaxExt.fY - m_vrMinExt.fY) * 0.5f * fFakeRadius;
        // Without a rim element, the rim radius keeps its earlier value.
        if (m_nRimElemID >= 0) {
            m_ODEPart.GetElementExtentsLocal(m_vrMinExt, m_vrMaxExt, m_nRimElemID);
            m_fRadiusRim = (m_vrMaxExt.fY - m_vrMinExt.fY) * 0.5f;
        }
        if (nMountingBrakeDisk >= 0) {
            cCar.GetElementExtentsLocal(m_vrMinExt, m_vrMaxExt, nMountingBrakeDisk);
            m_fRadiusBrakeDisk = (m_vrMaxExt.fY - m_vrMinExt.fY) * 0.5f;
        }
        CalcRadiusAndMass();
        m_Car.ChangeWheelTo(this);
        if (m_Tyres != null)
            m_fDamageThreshold = m_Tyres.GetDamageThreshold();
    }

    public MeshObject GetMesh() {
        return m_ODEPart;
    }

    /**
     * Restores tyre health before the base repair; ReMountForRepair calls the same base repair but
     * leaves tyre health as it was.
     */
    public void Repair() {
        m_fTyreHealthPerc = 100F;
        super.Repair();
    }

    public void ReMountForRepair() {
        super.Repair();
    }

    /**
     * Maps health to a state by thresholds, e.g. 0 is destroyed, 5 is blown and 10 is good, since
     * the blown check is strict less-than.
     */
    public void UpdateStateFromHealth(boolean bSilentMode) {
        super.UpdateStateFromHealth(bSilentMode);
        super.UpdateStateFromHealth(bSilentMode);
        if (m_fTyreHealthPerc <= 0.0f)
            m_iTyreState = _TYRE_DESTROYED;
        else if (m_fTyreHealthPerc < _TYRE_HEALTH_TO_BLOW_PERC)
            m_iTyreState = _TYRE_BLOWN;
        else
            m_iTyreState = _TYRE_GOOD;
        UpdateTyreState();
    }

    void SetBlown() {
        // Health 5 lies between 0 and the threshold 10, so the update below yields the blown
        // state.
        m_fTyreHealthPerc = 5F;
        UpdateStateFromHealth(false);
    }

    /**
     * Sets the physics radius and mass by tyre state: a good tyre uses the full radius and both
     * masses, a blown one half the rubber, a destroyed one the rim only. A separated wheel with a
     * physics part overrides all of these with the brake-disk radius and the rim mass. Radii under
     * 0.1 are replaced by 30.
     */
    void CalcRadiusAndMass() {
        if (m_fRadiusTyre < 0.1f)
            m_fRadiusTyre = 30F;
        float fRadius;
        switch (m_iTyreState) {
        case Wheel._TYRE_GOOD:
            float fGoodRadius = m_fRadiusTyre;
            SetRadius(fGoodRadius);
            SetMass(m_fMassRim + m_fMassRubber);
            break;

        case Wheel._TYRE_BLOWN:
            // morph between tyre and rim radius as the wheel rotates
            float fMorph = (float)Math.sin((double)(m_fWheelRotation * 0.017453294f)) * 0.5F + 0.5F;
            // The sine phase spans 0 to 1 over a turn and is scaled by the blow ratio; e.g. phase
            // 1 and ratio 0.5 with radii 30 and 20 give 30 + (20-30)*0.5 = 25.
            fMorph *= GetTyreBlowRatio();
            fRadius = m_fRadiusTyre + (m_fRadiusRim - m_fRadiusTyre) * fMorph;
            SetRadius(fRadius);
            SetMass(m_fMassRim + m_fMassRubber * 0.5f);
            break;

        case Wheel._TYRE_DESTROYED:
            SetRadius(m_fRadiusRim);
            SetMass(m_fMassRim);
            break;
        }
        if (m_ODEPart != null && m_iState == _PART_SEPARATE) {
            SetRadius(m_fRadiusBrakeDisk);
            SetMass(m_fMassRim);
        }
    }

    /**
     * Applies the visual side of the tyre state. It runs on a state change, or on every call while
     * blown, because the morph and radius follow health and rotation. Without a physics part
     * nothing is recorded, so the change is retried on the next call.
     */
    void UpdateTyreState() {
        if (m_iTyreState != m_iLastUpdatedTyreState || m_iTyreState == Wheel._TYRE_BLOWN)
            if (m_ODEPart != null) {
                float fMorph = 0.0f;
                switch (m_iTyreState) {
                case Wheel._TYRE_GOOD:
                    if (m_nTyreElemID >= 0)
                        m_ODEPart.UnhideElement(m_nTyreElemID);
                    m_ODEPart.ApplyMorphToAllVertices(0.0f, false);
                    break;

                case Wheel._TYRE_BLOWN:
                    fMorph = GetTyreBlowRatio();
                    m_ODEPart.ApplyMorphToAllVertices(fMorph, false);
                    // The explosion sound plays only on entering the blown state, not on the
                    // repeated refreshes.
                    if (m_iTyreState != m_iLastUpdatedTyreState)
                        PlayTyreBlowSound();
                    break;

                case Wheel._TYRE_DESTROYED:
                    m_ODEPart.ApplyMorphToAllVertices(0.0f, false);
                    if (m_nTyreElemID >= 0)
                        m_ODEPart.HideElement(m_nTyreElemID);
                    break;
                }
                m_iLastUpdatedTyreState = m_iTyreState;
                // Recalculating here keeps the physics radius in step with the blown morph on
                // every refresh.
                CalcRadiusAndMass();
            }
    }

    /**
     * Plays only when the car reports full sound.
     */
    void PlayTyreBlowSound() {
        if (m_Car != null && m_Car.IsCarSoundFull())
            GameObject.PlaySound3DPos(m_sTireExplodeSound, GetPosition(), false);
        else
            return;
    }

    public void WearOut() {}

    /**
     * Sets health to the max times the pendant factor times 0.5 (e.g. 100 with 0.1 gives 5), then
     * updates the state; nothing happens without a physics part.
     */
    void SetPendant() {
        if (m_ODEPart != null) {
            m_fHealth = m_fMaxHealth * m_fPendantFactor * 0.5f;
            UpdateStateFromHealth(false);
        }
    }

    /**
     * Modifier 16 blends grip by damage d as (1-d)*max + d*min; e.g. d 0.25 with max 1.2 and min
     * 0.8 gives 0.9 + 0.2 = 1.1. Other modifiers defer to the base class.
     */
    public float GetModifierValue(int nMod) {
        float fDamage = GetDamagePercent();
        float fVal = 0.0f;
        switch (nMod) {
        case 16:
            fVal = (1.0f - fDamage) * m_fGripMulMax + fDamage * m_fGripMulMin;
            break;

        default:
            return super.GetModifierValue(nMod);
        }
        return fVal;
    }

    /**
     * Reads only a chunk with ID 2005, in exactly the order SGSaveChunk writes; the chunk is
     * deleted either way.
     */
    public void SGLoadChunk(FileChunk cParentFC) {
        FileChunk.Log("[Wheel.SGLoadChunk]\n");
        FileChunk cFC= GameObject.LoadChunk(cParentFC);
        if (cFC.GetID() == 2005) {
            super.SGLoadChunk(cFC);
            m_nAttachToElement = cFC.LoadInt();
            m_nRotationElement = cFC.LoadInt();
            m_nTurnElement = cFC.LoadInt();
            m_nSuspensionAnimElement = cFC.LoadInt();
            m_fMinSuspensionPos = cFC.LoadFloat();
            m_fMaxSuspensionPos = cFC.LoadFloat();
            m_nMinSuspensionPosFrame = cFC.LoadInt();
            m_nMaxSuspensionPosFrame = cFC.LoadInt();
            m_bOwnerMeshParamsSetCorrectly = cFC.LoadBool();
            m_nWheelIdx = cFC.LoadInt();
            m_fTyreHealthPerc = cFC.LoadFloat();
            m_iTyreState = cFC.LoadInt();
            m_nTyreElemID = cFC.LoadInt();
            m_nRimElemID = cFC.LoadInt();
            m_fRadiusTyre = cFC.LoadFloat();
            m_fRadiusRim = cFC.LoadFloat();
            m_fRadiusBrakeDisk = cFC.LoadFloat();
            m_Tyres = (Tyres)cFC.LoadObjectRef();
            m_fMassRubber = cFC.LoadFloat();
            m_fMassRim = cFC.LoadFloat();
        }
        cFC.delete();
    }

    /**
     * The field order must match SGLoadChunk, so any new field goes at the same position in both.
     */
    public void SGSaveChunk(FileChunk cParentFC) {
        FileChunk.Log("[Wheel.SGSaveChunk]\n");
        FileChunk cFC = GameObject.NewChunk(2005, cParentFC);
        super.SGSaveChunk(cFC);
        cFC.SaveInt(m_nAttachToElement);
        cFC.SaveInt(m_nRotationElement);
        cFC.SaveInt(m_nTurnElement);
        cFC.SaveInt(m_nSuspensionAnimElement);
        cFC.SaveFloat(m_fMinSuspensionPos);
        cFC.SaveFloat(m_fMaxSuspensionPos);
        cFC.SaveInt(m_nMinSuspensionPosFrame);
        cFC.SaveInt(m_nMaxSuspensionPosFrame);
        cFC.SaveBool(m_bOwnerMeshParamsSetCorrectly);
        cFC.SaveInt(m_nWheelIdx);
        cFC.SaveFloat(m_fTyreHealthPerc);
        cFC.SaveInt(m_iTyreState);
        cFC.SaveInt(m_nTyreElemID);
        cFC.SaveInt(m_nRimElemID);
        cFC.SaveFloat(m_fRadiusTyre);
        cFC.SaveFloat(m_fRadiusRim);
        cFC.SaveFloat(m_fRadiusBrakeDisk);
        cFC.SaveObjectRef(m_Tyres);
        cFC.SaveFloat(m_fMassRubber);
        cFC.SaveFloat(m_fMassRim);
        cFC.delete();
    }

    /**
     * Clears the tear time and marks the applied state uninitialized, so the next UpdateTyreState
     * reapplies morph, hiding and radius, including the blow sound for a blown tyre.
     */
    public void SGUpdate() {
        super.SGUpdate();
        m_fLastTearTyreFXTime = -1.0f;
        m_iLastUpdatedTyreState = _TYRE_UNINITIALIZED;
    }

    /**
     * A lighter save holding only the index, tyre health and state under the same chunk ID;
     * LoadChunk reads them back in the same order.
     */
    public void SaveChunk(FileChunk cParentFC) {
        FileChunk cFC = GameObject.NewChunk(2005, cParentFC);
        super.SaveChunk(cFC);
        cFC.SaveInt(m_nWheelIdx);
        cFC.SaveFloat(m_fTyreHealthPerc);
        cFC.SaveInt(m_iTyreState);
        cFC.delete();
    }

    public void LoadChunk(FileChunk cParentFC) {
        FileChunk cFC = GameObject.LoadChunk(cParentFC);
        if (cFC.GetID() == 2005) {
            super.LoadChunk(cFC);
            m_nWheelIdx = cFC.LoadInt();
            m_fTyreHealthPerc = cFC.LoadFloat();
            m_iTyreState = cFC.LoadInt();
        }
        cFC.delete();
    }

    public void Uninstall(boolean bDetachOnly) {
        super.Uninstall(bDetachOnly);
    }

    float GetDamageMul() {
        return m_Tyres.GetDamageMul();
    }

    public int GetRepairPrice() {
        return 0;
    }

    /**
     * Extents filled by GetElementExtentsLocal in Install and reused for the tyre, the rim and the
     * brake disk in turn.
     */
    private final Vector m_vrMinExt;
    private final Vector m_vrMaxExt;
	/**
	 * Cached result of the CarODEWheel class lookup, shared by every wheel.
	 */
	static Class carODEWheelClass;
}
