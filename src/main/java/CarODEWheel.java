/**
 * CarODEWheel
 */
public class CarODEWheel extends CarODEPart
{
    float   m_fOutsideShift = 40.0f;
    
    static final float _WHEEL_BOUNCE = 0.1f;
    static final float _WHEEL_BOUNCE_MIN_VEL = 500.0f;
    
CarODEWheel()
{
    super();
    // A wheel uses a cylinder volume with a 20 mass and small absorbers on both linear and angular
    // motion.
    m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.CYLINDER);
    m_fMass = 20;
    m_fAngularAbsorber = 0.0015f;
    m_fLinearAbsorber = 0.0015f;
    
    m_fAutoSizeHalo = 0;
}

public void OnCreate()
{
    super.OnCreate();
}

public void OnDestroy()
{
    super.OnDestroy();
}

/**
 * Path pattern given to GetRandomFileName_XXFormat to pick a sound each time a wheel separates.
 */
static StringBuffer m_sWheelSeparateSound = new StringBuffer("Data/Sounds/collision/CarParts/WheelSeparate_XX.wav");

void SetupForState(int iState)
{
    super.SetupForState(iState);
    
    // Assumes the owner part is a Wheel; the cast fails for any other part type.
    Wheel cWheel = (Wheel)m_Part;
    Car cCar = null;
    if(cWheel != null)
        cCar = cWheel.m_Car;
    if(iState == CarPartMesh._PART_SEPARATE)
    {

        ODE_SetMaxAngularVelocity(60);
        ODE_SetMaxLinearVelocity(6000);
        
        if(cCar != null)
        {
            if(cWheel.m_iWheelBody != 0)
            {
                // A separating wheel takes the linear velocity of the car's wheel body, so it
                // keeps moving with the car.
                cCar.ODE_BodyGetLinearVel(cWheel.m_iWheelBody, m_vrLinVel);
                ODE_BodySetLinearVel(m_iBody, m_vrLinVel);
                // Spin is built around the local X axis from the wheel's angular speed. It is
                // negated for wheel indices 1 and 3, then converted to world space.
                sm_vrAngVel.Set(cWheel.GetAngSpeed(),0,0);
                if((cWheel.m_nWheelIdx == 1) || (cWheel.m_nWheelIdx == 3))
                    sm_vrAngVel.Negate();
                ODE_BodySetAngularVel(m_iBody, VectorLocalToWorld(sm_vrAngVel));
            }
        }

        
        if(cWheel != null)
        {
            // Tyre state 2 selects surface 16; any other state selects surface 10.
            if(cWheel.m_iTyreState == 2 )
                {
                ODE_SetPhysicsSurfaceID(16);
                }
            else
                {
                ODE_SetPhysicsSurfaceID(10);
            }
        }
        
        if(cCar != null && cCar.IsCarSoundFull())
        {
            String sSound = GameObject.GetRandomFileName_XXFormat(m_sWheelSeparateSound);
            AttachOneShotSound(sSound);
        }
              
    }
    
    ///////////////////////////////
    if(cWheel != null)
        cWheel.CalcRadiusAndMass();
    ///////////////////////////////
}

void ApplyMorphInSphere(Vector vCenter, float fRadius, float fStrength, boolean bFalloff)
{
    // Wheels are not morphed
}

/**
 * Shared scratch vector for the spin. It is reused across all wheels.
 */
private static Vector sm_vrAngVel = new Vector(0,0,0);
void CreateODEStuff()
{
    super.CreateODEStuff();
    
    Wheel cWheel = (Wheel)m_Part;
    if(cWheel != null)
    if(cWheel.m_iState == CarPartMesh._PART_SEPARATE)
    {
        
        // This repeats the surface choice from SetupForState for a body rebuilt while the wheel is
        // already separate.
        if(cWheel.m_iTyreState == 2 )
            {
            ODE_SetPhysicsSurfaceID(16);
            }
        else
            {
            ODE_SetPhysicsSurfaceID(10);
        }            }
    // The velocity caps and finite rotation settings apply in every state, not only the separate
    // one.
    ODE_SetMaxAngularVelocity(60);
    ODE_SetMaxLinearVelocity(6000);
    int nMode = 1;
    ODE_BodySetFiniteRotationMode(m_iBody, nMode);
    ODE_BodySetFiniteRotationAxis(m_iBody, Vector.Zero);    
}

void SetContactParams(int iODEGeomClass, float fMu)
{
    super.SetContactParams(iODEGeomClass, fMu);
    Wheel cWheel = (Wheel)m_Part;
    // Bounce is only added when friction is non-negative and tyre health is above 3 percent.
    if(fMu >= 0 && cWheel != null && cWheel.m_fTyreHealthPerc > 3)
    {
        // Bounce only non-damaged wheels
        ODE_SetContactParamsIgnore(iODEGeomClass, 0, false);
        // Adds bit 4 to the existing contact mode and keeps the bits already set.
        ODE_SetContactParamsMode(
            iODEGeomClass, 0, ODE_GetContactParamsMode(iODEGeomClass,0)|4);
        ODE_SetContactParamsBounce(iODEGeomClass, 0, _WHEEL_BOUNCE);
        // The minimum bounce velocity is 500 / 100 = 5.
        ODE_SetContactParamsBounceVel(iODEGeomClass, 0, _WHEEL_BOUNCE_MIN_VEL/100.0f);
    }
}


}
