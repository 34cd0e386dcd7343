/**
 * Car door part that, on each physics pre-step while hanging (_PART_PENDANT), pushes its body with
 * a drag-like force and takes damage when its joint strains. The force is applied only when the
 * car's squared speed exceeds a threshold. Its size is squared speed times m_fAirFrictionCoeff
 * times how closely the travel direction lines up with the door's left axis. It points from the
 * door toward the car body's centre and is flipped when the car moves backward. The damage
 * multiplier comes from the car body while the door is attached to a car.
 */
public class Door extends CarPartMesh
{
    public Door()
    {
    }
  
    public Door(String sID)
    {
        super(sID);
    }
    
    // Parametry dla algorytmu fizyki drzwi
    static final float _MIN_DOORLEFT_CARLINVEL_COS = 0.1f;
    static final float _MIN_DOOR_AIRFRICTION_LINVEL = 277.77777f;
    /**
     * Square of _MIN_DOOR_AIRFRICTION_LINVEL, so the squared speed can be compared without a
     * square root.
     */
    static final float _MIN_DOOR_AIRFRICTION_LINVEL2 = 77160.49f;
    
    /**
     * Scratch vectors reused on every step.
     */
    private final Vector m_vrDoorLeft = new  Vector(0.f,0.f,0.f);
    private final Vector m_vrLinVel   = new  Vector(0.f,0.f,0.f);
    private final Vector m_vrPos2     = new  Vector(0.f,0.f,0.f);
    private final Vector m_vForceFromBody1  = new  Vector(0.f,0.f,0.f);
    private final Vector m_vForceFromBody2  = new  Vector(0.f,0.f,0.f);
    public float m_fAirFrictionCoeff = 0.25f;
    float m_fDoorJointBreakForce = 4000000.f;
    private final Vector m_vrPos = new Vector();
    
    public void OnODEPartPreStep(float fStepSize)
    {
        if( m_iState == _PART_PENDANT )
        {   
            if( m_ODEPart == null || m_ODEPart.m_iBody == 0 )
                return;

            if( m_Car == null )
                return;
                
            m_Car.ODE_BodyGetLinearVel( m_Car.m_iCarMainBody, m_vrLinVel );

            m_ODEPart.ODE_BodyGetLeftVector( m_ODEPart.m_iBody, m_vrDoorLeft );
                        
            float fLinVel2 = m_vrLinVel.Len2();

            boolean bForward = m_vrLinVel.Dot( m_Car.GetForwardVectorVolatile() ) > 0.f;
    
            // Przylozenie sily na drzwi w kierunku od particzki drzwi
            //   do srodka samochodu
            if( fLinVel2 > _MIN_DOOR_AIRFRICTION_LINVEL2 )
            {
                m_vrLinVel.Normalize();
                // Absolute cosine between the travel direction and the door's left axis: 1 when
                // they are parallel, 0 when perpendicular.
                float fDot = Math.abs( m_vrLinVel.Dot( m_vrDoorLeft ) );
                m_ODEPart.ODE_BodyGetPosition( m_ODEPart.m_iBody, m_vrPos2 );
                m_Car.ODE_BodyGetPosition( m_Car.m_iCarMainBody, m_vrPos);
                m_vrPos.Sub(m_vrPos2);

                // vForce aliases m_vrPos, so scaling it overwrites that offset; if the two centres
                // coincide, the already normalized velocity is used (also aliased).
                Vector vForce = m_vrPos;
                if( vForce.IsZero() )
                    vForce = m_vrLinVel;

                vForce.Normalize();                
                // Squared speed 90000, coefficient 0.25 and dot 0.5 give a magnitude of 11250.
                vForce.Mul( fLinVel2 * m_fAirFrictionCoeff * fDot );

                if( !bForward )
                    vForce.Negate();
    
                m_ODEPart.ODE_BodyAddForce( m_ODEPart.m_iBody, vForce );
            }
            
            if( m_Car != null )
            {
                int iJoint = GetActiveJoint();
                if( iJoint != 0 )
                {
                    m_ODEPart.ODE_JointGetFeedbackForces( iJoint, m_vForceFromBody1, m_vForceFromBody2 );
                    // When the force on the first body exceeds m_fDoorJointBreakForce, its whole
                    // magnitude is applied as damage.
                    float fForce = m_vForceFromBody1.Len();
                    if( fForce > m_fDoorJointBreakForce )
                    {
                        float fDamage = fForce;

                        TakeDamage( fDamage );
                    }
                }
            }
            
        }
    }
        
    float GetDamageMul()
    {
        if( m_Car != null )
            return m_Car.GetCarBody().GetDamageMul();
        else
            return super.GetDamageMul();
    }
}
