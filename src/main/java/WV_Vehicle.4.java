public class WV_Vehicle extends WV_ODEVehicle
{
  WV_Engine m_Engine=null;
  WV_GearboxAndClutch m_Gearbox=null;
  float m_fBrakeMaxTorque=1;
  float m_fHandBrakeMaxTorque=2;
  private float m_fBrakeStrength=1+m_fBrakeMaxTorqueDev;
  private float m_fBrakeBalance=0.5f;
  public Curve m_curveBrakeStrength=null;
  private final Vector m_vrLinVel = new Vector(0,0,0);


  public Curve m_curveBrakeStrengthKeyPressTime=null;
  public float m_fLastBrakePressTime=-1;
  public float m_fLastWheelsOnGroundTime=-1;
  float m_fInputFwd=0;
  float m_fInputBwd=0;
  float m_fInputTurn=0;
  boolean m_bInputHandBrake=false;
  boolean m_bAutoBrake=false;
  boolean m_bStopCar=false;
  float m_fBrakesEfficiency=1;
  Vector m_vLastCarPos=new Vector();
  Vector m_vLastLinVel=new Vector();

  // distances (stats)
  private float m_fDistOnTarmac=0;
  private float m_fDistOnNonTarmac=0;
  private float m_fDistBrakingOnTarmac=0;
  private float m_fDistBrakingOnNonTarmac=0;
  private float[]m_fDistSlidingOnTarmac=new float[4];
  private float[]m_fDistSlidingOnNonTarmac=new float[4];


  boolean m_bTestAccel=false;
  boolean m_bTestBrake=false;
  boolean m_bShowTerrainType=false;


  //==================================================================================
  // Arcade Physics
  //==================================================================================
  boolean m_bPhysicsArcade=false;
  Curve curveArcadeTurnSpeedModifier=null;
  boolean m_bDontAddAngSpeed=false;

  float fPowerTransfer;

  

  boolean bNonEngineBraking=false;


  private final Vector m_vrLinVel1 = new Vector(0,0,0);
  private final Vector m_vrLinVel2 = new Vector(0,0,0);

  //==================================================================================
  // Angular retarder
  //==================================================================================
  
  Vector vLastAngVel=new Vector();
  float fLastAngVelTime=-1;
  float fMaxAngAccel=50;
  float fMaxAngAccelSim=50;
  float fMaxAngAccelArcade=50;
  
  /**
   * Arcade only: caps the change in yaw rate to fMaxAngAccel degrees per second per second. For
   * example, at 50 and a 0.01 s step the yaw rate may move by at most 0.5 deg/s. It is skipped
   * when both front wheels are off tarmac.
   */
  void ModifyCarTurnAccel()
  {
    if(!m_bPhysicsArcade)
      return;

    
    boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);
    if(bOnLoose)
      return;

    
    if(m_iCarMainBody==0)return;
    float fTime=ODE_GetCurrentTime();
    float fTimeDiff=fTime-fLastAngVelTime;
    float fLastYAngVel=vLastAngVel.fY;
    // vLastAngVel keeps the measured rate in degrees, not the clamped one, so the next call
    // compares against the raw reading.
    ODE_BodyGetAngularVel(m_iCarMainBody, vLastAngVel);
    vLastAngVel.Mul(57.295776f); // conver to degress (* 180/PI)
    float fAccel=(vLastAngVel.fY - fLastYAngVel) / fTimeDiff;
    
    float fAngleModifiedValue=0;
    // The first call (time still -1) only records the time and rate, because there is no previous
    // sample to compare with.
    if(fLastAngVelTime!=-1 && Math.abs(fAccel)>fMaxAngAccel)
    {
      m_vrCarUp.Set(GetUpVectorVolatile());
      
      if(fAccel<0) // Car is torning left
      {
  	// The clamped rate is in degrees, so it is multiplied by PI/180 to get back to radians.
  	SetAngularVelocity(m_vrCarUp, (fLastYAngVel-fMaxAngAccel*fTimeDiff)*0.017453294f);
  	fAngleModifiedValue=vLastAngVel.fY- (fLastYAngVel-fMaxAngAccel*fTimeDiff);
      }
      else
      {
  	// right turn
  	
  	SetAngularVelocity(m_vrCarUp, (fLastYAngVel+fMaxAngAccel*fTimeDiff)*0.017453294f);
  	fAngleModifiedValue=vLastAngVel.fY- (fLastYAngVel+fMaxAngAccel*fTimeDiff);
  	
      }
      
    }
    fLastAngVelTime=fTime;
   
    
    
  }

  
  void RestoreAngularAbsorber()
  {
    ODE_SetAngularAbsorber(0);
  }
  void ApplyLinearAbsorber()
  {
    ODE_SetLinearAbsorber(0.1f);
  }
  void RestoreLinearAbsorber()
  {
    ODE_SetLinearAbsorber(0.000f);
  }

  
  private final Vector m_vrYAxis = new Vector();
  private final Vector m_vrDelta = new Vector();
  private final Vector m_vrAngSpeed = new Vector();
  private final Vector m_vrCarUp = new Vector();
  private final Vector m_vrCarUpWorld = new Vector();
  private final Vector m_vrCarAt = new Vector();
  private final Vector m_vrCarLeft = new Vector();
  float _AIR_STABILIZATOR_VAL=0.9f;

  // while airborne, pull the car's up vector towards world up
  void AirStabilisator()
  {
    m_vrYAxis.Set(0, 1, 0);
    m_vrCarUp.Set(GetUpVectorVolatile());
    m_vrCarAt.Set(GetForwardVectorVolatile());
    float dot=m_vrYAxis.Dot(m_vrCarUp);
    // Only when the car's up vector points above the horizon. It blends 90% car up with 10% world
    // up and renormalises, because the sum is not unit length. For example, (0.6,0.8,0) becomes
    // (0.54,0.82,0) before normalising.
    if(dot>0)
    {
      m_vrCarUp.Mul(_AIR_STABILIZATOR_VAL);
      m_vrYAxis.Mul(1-_AIR_STABILIZATOR_VAL);
      m_vrCarUp.Add(m_vrYAxis);
      m_vrCarUp.Normalize();
      FromUpForwardPos(m_vrCarUp, m_vrCarAt, GetPositionVectorVolatile());
    }
    if(m_bRotationAirStabilisator)
    {
      ODE_BodyGetAngularVel(m_iCarMainBody, vTempAngVel);
      vTempAngVel.fY*=m_fRotationStabilisator;
      ODE_BodySetAngularVel(m_iCarMainBody, vTempAngVel);
    }
  }

  /**
   * Static, so this scratch vector is shared by every vehicle.
   */
  static Vector vTempAngVel=new Vector();
  float m_fRotationStabilisator=0.95f;
  boolean m_bRotationAirStabilisator=false;

  void ModifyMaxRotationSpeed()
  {
    float fNewRotationSpeed=m_fCurrAngularVelocity;
    float fMinDot=0.7f;
    float fODETime=ODE_GetCurrentTime();
    float dot=GetUpVectorVolatile().fY;

    // upright with all wheels on the ground
    if(dot>fMinDot && m_nWheelsOnGround>3)
    {
      fNewRotationSpeed=m_fMaxAngularVelocityOnGround;
      m_fLastWheelsOnGroundTime=fODETime;
      fMaxAngAccel=fMaxAngAccelArcade;
      RestoreAngularAbsorber();
    }

    if(m_nWheelsOnGround<=3)
    {
      if(m_nWheelsOnGround==0)
      {
	AirStabilisator();
	// The airborne limits apply only after more than 0.003 s with no wheel contact, so brief hops
	// keep the ground limits.
	if(m_fLastWheelsOnGroundTime!=-1 && fODETime-m_fLastWheelsOnGroundTime>0.003f)
	{
	  fNewRotationSpeed=m_fMaxAngularVelocityOverGround;
	  fMaxAngAccel=fMaxAngAccelSim;
	}
      }
      else
	m_fLastWheelsOnGroundTime=fODETime;
    }
    else
      if(dot<=fMinDot)
      {
	fNewRotationSpeed=m_fMaxAngularVelocityOverGround;
	fMaxAngAccel=fMaxAngAccelSim;
	m_fLastWheelsOnGroundTime=fODETime;
      }

    SetMaxAngularVelocity(fNewRotationSpeed);

    // nearly upside down
    if(dot<-0.97f)
      ApplyLinearAbsorber();
    else
      RestoreLinearAbsorber();
  }


  float m_fArcadeTurnSpeed=-0.06f;
  float m_fArcadeReturnSpeedCoeff=0.92f;
  
  float m_fArcadeClampAngVelocity=1.2f;
   
  boolean bClampAngVelocity=true;
  void ModifyCarTurnSpeed()
  {
    if(!m_bPhysicsArcade)
      return;
    
    ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
    float fLinVel=m_vrLinVel.Len();

    // Steering only acts while both front wheels touch the ground.
    if(m_aPhysicsWheels[0].m_bWheelOnGround && m_aPhysicsWheels[1].m_bWheelOnGround)
    {
      float fAngularVelocityMult=1;
      if(m_Gearbox!=null && m_Gearbox.GetGear() == WV_GearboxAndClutch._BACKWARD_GEAR)
	fAngularVelocityMult=-0.5f; // slow down backwards
      
      float fNewAngularVelocity=0;  
      // With no steering input the yaw rate decays by m_fArcadeReturnSpeedCoeff on each call. For
      // example, 1.0 becomes 0.92, then 0.846.
      if(Math.abs(m_fInputTurn)<0.05f || m_bDontAddAngSpeed)
      {
	fNewAngularVelocity = GetAngularVelocity(GetUpVectorVolatile())*m_fArcadeReturnSpeedCoeff;    
      }
      else
      {
	// curveArcadeTurnSpeedModifier must be set whenever there is steering input. Its result
	// depends on the speed.
	fNewAngularVelocity = GetAngularVelocity(GetUpVectorVolatile()) + (m_fArcadeTurnSpeed*m_fInputTurn)* curveArcadeTurnSpeedModifier.Eval(fLinVel, 0)*fAngularVelocityMult;
      }

      boolean bDigitalSteering = !IsTurningLeftAnalog() && !IsTurningRightAnalog();
      boolean bOnLoose = !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface) && !SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[1].m_iWheelSurface);

      // The clamp applies only to analog steering on tarmac without the handbrake, so keyboard
      // steering, loose surfaces and handbrake turns can exceed it.
      if(bClampAngVelocity && !bDigitalSteering && !bOnLoose && !m_bInputHandBrake)
      {
	if(fNewAngularVelocity>m_fArcadeClampAngVelocity)
	  fNewAngularVelocity=m_fArcadeClampAngVelocity;
	else if(fNewAngularVelocity<-m_fArcadeClampAngVelocity)
	  fNewAngularVelocity=-m_fArcadeClampAngVelocity;
      }

      SetAngularVelocity(GetUpVectorVolatile(), fNewAngularVelocity);
    }
  }
  
  
  boolean LyingOnSide()
  {
    if(Vector.Up.Dot(GetUpVectorVolatile())<0.2588f)
      return true;
    return false;
  }
  

  float fRandomSurfaceBumpMinLinVel=700;
  float m_fBumpForceCoeff=400f;
  
  void AddSurfaceBumpForceToWheel(int iIndex)
  {
    // Skipped in the determinism test because the bumps use random numbers.
    if(RallyGame.sb_DeterminismTest)return;

    if(!m_aPhysicsWheels[iIndex].m_vWheelGroundContactPos.IsZero())
    {
      float fDistance=SurfaceDescription.GetSurfaceBumpDistance(m_aPhysicsWheels[iIndex].m_iWheelSurface);
      // A negative distance or height means the surface has no bumps.
      if(fDistance<0)return;
      float fHeight=SurfaceDescription.GetSurfaceBumpHeight(m_aPhysicsWheels[iIndex].m_iWheelSurface);
      if(fHeight<0)return;
      
      ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
      ODE_BodyGetForwardVector(m_iCarMainBody, m_vrLinVel1);
      ODE_BodyGetUpVector(m_iCarMainBody, m_vrLinVel2);
      
      float fLinVel=Math.abs(m_vrLinVel.Dot(m_vrLinVel1));
 
      float fFrameDistance=fLinVel*ODE_GetStepSize();


      
      if(fLinVel>fRandomSurfaceBumpMinLinVel)
      {
	// The chance of a bump is frame distance over bump distance. For example, a speed of 1000 and
	// a 0.01 step give 10, and 10/40 is a 25% chance. A bump is certain once the frame distance
	// exceeds the bump distance.
	if(fFrameDistance>fDistance || GameObject.RandomFloat(0, fDistance)<fFrameDistance)
	{
	  // add power to vehicle
	  float fMaxHeight=fHeight*650f;
	  float fForce=GameObject.RandomFloat(fMaxHeight*0.5f, fMaxHeight);
	  fForce*=m_fBumpForceCoeff; // global

	  // Pushes the wheel along the car's up vector with a force between 325 and 650 times the
	  // height, times 400.
	  ODE_BodyAddForce(m_aPhysicsWheels[iIndex].m_iWheelBody, m_vrLinVel2.MulStatic(fForce));
	}
      }
      
    }
  }
  float GetAvgWheelsSlideLong()
  {
    float fAvgWheelSlideLong=0;
    for(int i =0 ; i<4; i++)
    {
      fAvgWheelSlideLong+=m_aPhysicsWheels[i].m_fWheelSlideAlong;
    }
    return fAvgWheelSlideLong;
  }
  

  float GetAvgWheelRadius()
  {
    float fAvgWheelRadius = 0;
    for(int i = 0; i<4; i++)
      fAvgWheelRadius += m_aPhysicsWheels[i].GetRadius();
    fAvgWheelRadius /= 4;
    return fAvgWheelRadius;
  }




  void CalculateBraking(boolean bBrake)
  {
    if(bBrake || m_bInputHandBrake)
    {

      float fBrakePower=0;
      float fHandBrakePower=0;
      float fInputBrake=0;  
      if(bBrake)
      {
	fBrakePower = m_fBrakeMaxTorque*m_fBrakeStrength * m_fBrakesEfficiency;
	if(m_Gearbox.IsManual())
	{
	  // The backward pedal brakes in a manual box or a forward gear. An automatic in reverse or
	  // neutral brakes with the forward pedal.
	  fInputBrake=m_fInputBwd;
	}
	else
	  if(m_Gearbox.IsForwardGear())
	  {
	    fInputBrake=m_fInputBwd;
	  }
	  else
	  {
	    fInputBrake=m_fInputFwd;
	  }


	// Auto-brake and stop-car ignore the pedal curves and use full brake power.
	if(!m_bAutoBrake && !m_bStopCar)
	{
	  fBrakePower*=m_curveBrakeStrength.Eval(fInputBrake, 0);
	  // The key-press curve ramps digital braking by the time since the press.
	  if(m_fLastBrakePressTime!=-1 && !IsBrakeAnalog())
	    fBrakePower*=m_curveBrakeStrengthKeyPressTime.Eval(ODE_GetCurrentTime()-m_fLastBrakePressTime, 0);
	}
      }
    
      if(m_bInputHandBrake)
	fHandBrakePower = m_fHandBrakeMaxTorque*m_fBrakeStrength * m_fBrakesEfficiency * 10f;


      // engine
      if(m_Gearbox.GetGearTransportRatio()!=0)
      {
	// transfer on engine
	float fFinalBrakePower=fBrakePower;
	float fFinalHandBrakePower=fHandBrakePower;

	  
	// These are exact float compares, so any other power split gets no balance scaling. A balance
	// of 0.5 gives a factor of 1.
	if(GetPowerTransfer() == 1)  // RWD
	{
	  fFinalBrakePower*=m_fBrakeBalance*2;
	  fFinalHandBrakePower=0;
	}
	else
	{
	  if(GetPowerTransfer() == 0) // FWD
	  {
	    fFinalBrakePower*=(1 - m_fBrakeBalance)*2;
	  }
	  else
	  {
	    if(GetPowerTransfer() == 0.5f) // 4WD
	    {
	      fFinalBrakePower*=m_fBrakeBalance*2;
	    }
	  }
	}
      
	if(GetPowerTransfer() == 0 && fFinalHandBrakePower > fFinalBrakePower)  // FWD
	  fFinalBrakePower=fFinalHandBrakePower;
	  
	  
	// Brake torque reaches the engine only in proportion to clutch engagement.
	fFinalBrakePower*=m_Gearbox.GetClutch();

	float fEngineSpeedChange = fFinalBrakePower*m_Gearbox.GetAxisTransportRatio()*Math.abs(m_Gearbox.GetGearTransportRatio());

	float fNewEngineSpeed=(m_Engine.GetAngSpeed() - fEngineSpeedChange);
	m_Engine.SetAngSpeed(fNewEngineSpeed);


	boolean bNonEngineBraking=(IsNonEngineBrakingSet() && bBrake);
	if(!m_bInputHandBrake && !bNonEngineBraking)
	  m_Engine.CalculateNewAngleSpeed(false);



      }


      // wheels betwen themselfs
      for(int i=0; i<4; i++)
      {
	float fPowerTransfer=GetWheelPower(i);
	// Per-wheel braking applies to undriven wheels, or to all wheels when no gear or clutch links
	// them to the engine.
	if(fPowerTransfer==0 || m_Gearbox.GetGearTransportRatio()==0 || m_Gearbox.GetClutch()==0) // torque only on brake waheels
	{
	  float fFinalBrakePower=fBrakePower;
	  float fFinalHandBrakePower=fHandBrakePower;
	  if(bBrake)
	  {
	    fFinalBrakePower*=GetWheelBrakePower(i);
	  }
	  else
	  {
	    fFinalBrakePower=0;
	  }
    
	  // handbrake on back wheels
	  if(m_bInputHandBrake && i>1 && fFinalHandBrakePower>fFinalBrakePower)
	    fFinalBrakePower=fFinalHandBrakePower;
    
	  
    
    
	  // very important - limmit handbrake to wheel speed so we can still move backwards wheels instantly stop
	  float fWheelSpeed=Math.abs(m_aPhysicsWheels[i].GetAngSpeed());
	  // This clamp lets braking stop the wheel at zero without reversing it. For example, speed -3
	  // and power 5 give power -3 and a new speed of 0.
	  if(fFinalBrakePower>fWheelSpeed)
	    fFinalBrakePower=fWheelSpeed;
	    

	  fFinalBrakePower=m_aPhysicsWheels[i].GetAngSpeed()>0 ? fFinalBrakePower : -fFinalBrakePower;
	  m_aPhysicsWheels[i].SetAngSpeed(m_aPhysicsWheels[i].GetAngSpeed() - fFinalBrakePower);
	}
      }
    }
   
  }
  



  void UpdateDistances()
  {
   Vector vPos = GetPosition();
   float fDist = vPos.Distance(m_vLastCarPos);
   
   
    // add distance
   if(SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[0].m_iWheelSurface))
   {
     m_fDistOnTarmac+=fDist;
     
     if(IsBraking())
       m_fDistBrakingOnTarmac+=fDist;
   }
   else
   {
     m_fDistOnNonTarmac+=fDist;
     
     if(IsBraking())
       m_fDistBrakingOnNonTarmac+=fDist;
   }
    
    for(int i=0;i<4; i++)
    {
      if(SurfaceDescription.IsOnTarmacSurface(m_aPhysicsWheels[i].m_iWheelSurface))
      {
	// This accumulates slide values, not travelled distance.
	m_fDistSlidingOnTarmac[i]+=GetSlideValue(i);
      }
      else
      {
	m_fDistSlidingOnNonTarmac[i]+=GetSlideValue(i);
      }
    }

    // save last vals
    m_vLastCarPos.Set(vPos);
    ODE_BodyGetLinearVel(m_iCarMainBody, m_vLastLinVel);
  }

  
  
  
  void TestAccel(boolean bTest)
  {
    m_bTestAccel=bTest;
  }
  
  
  void TestBrake(boolean bTest)
  {
    m_bTestBrake=bTest;
  }
  
  
  void ShowTerrainType(boolean bShow)
  {
    m_bShowTerrainType=bShow;
  }
  

  void StopCar(boolean bStop)
  {
    m_bStopCar=bStop;
  }

  
  float GetCurrAcceleration()
  {
    // An automatic in neutral returns a signed input: negative when the backward pedal dominates.
    if(m_Gearbox.GetCurrentGear()==0)
    {
      if(m_Gearbox.IsManual())
	return m_fInputFwd;
      
      if(m_fInputFwd >= m_fInputBwd)
	return m_fInputFwd;
      else
	return -m_fInputBwd;
    }
    
    if(m_Gearbox.GetCurrentGear()==-1) // back
    {
      if(m_Gearbox.IsManual())
	return m_fInputFwd;
      else
	return -m_fInputBwd;
    }
    else
      if(m_Gearbox.GetCurrentGear()>0)   // forward
	return m_fInputFwd;
      
    return 0;
  }

}
