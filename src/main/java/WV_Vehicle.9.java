// This file shows part of the WV_Vehicle class: its vehicle state, wheel and steering settings,
// fender and spacer options, and save/load of its state. The members listed below belong to
// other parts of the class and are used here.
// static float m_fBrakeMaxTorqueDev
// void UpdateLastDist()
// void CreateCurves()
// void SetPhysicsArcade(boolean bArcade)
public class WV_Vehicle extends WV_ODEVehicle
{	
	WV_Engine 			m_Engine = null;
	WV_GearboxAndClutch m_Gearbox = null;
	
	/** aktualna wartosc momentu hamowania (zawiera sie w przedziale 1 +/- m_fBrakeMaxTorqueDev) */
	private float m_fBrakeStrength = 1 + m_fBrakeMaxTorqueDev;
	/** wspolczynnik z przedzialu <0, 1> okreslajacy rozdzial wartosci hamowania pomiedzy osie przednia i tylna */
	private float m_fBrakeBalance = 0.5f;	

	/** srednia    predkosc obrotowa kol */
	public float m_fAvgWheelVelocity=0.0f;
	/** aktualny    kat skretnych kol */
	public float m_fCurrentWheelsAngle=0.0f;
	
	/** czas, w jakim skrecilo sie ostatnio kolo */
	public float m_fLastTurnPressTime=-1;
	/** czas, w jakim zahamowalo sie ostatnio kolo */
	public float m_fLastBrakePressTime=-1;
	
	/* Predkosc oraz kilka parametrow nad nimi */
	/** srednia predkosc kol w metrach na sekunde */
	public float m_fAvgWheelSpeed = 0.0f;
	/** czas, w jakim wystapila poprzednia aktualizacja m_fAvgWheelSpeed */
	float m_fLastInterval=0f;
	/** predkosc posuwowa auta (jego ciala, a nie kol) */
	public float m_fCarBodyVelocityAlong=0.0f;
	/** predkosc poprzeczna auta (jego ciala, a nie kol) */
	public float m_fCarBodyVelocityPerp=0.0f;

	/** w gore */
	float m_fInputFwd=0f;
	/** w dol */
	float m_fInputBwd=0f;
	float m_fInputTurn=0f;
	
	/// maximum deviation of the steering value from 1
	static float m_fMaxSteeringDevVal = 0.3f;
	/// current steering value 
	private float m_fSteering = 1.0f;
	
	/** handbrake */
	boolean m_bInputHandBrake = false;
	/** Nitro boost */
	boolean m_bInputNitro = false;
	/**skret w lewo */	
	boolean m_bInputTurnLeft = false;
	/**skret w prawo */	
	boolean m_bInputTurnRight = false;
	
	protected float	m_fCurrentFrontWheelTurn=0.0f;
	float[] m_afEngineRPM = new float[5];
	int m_iCurrRPMTabPos = 0;
    float m_fCurrentRPMSmooth = 0;
	float m_fPreviousRPMSmooth =0;   	
	boolean m_bAutoBrake = false;
	boolean m_bStopCar = false;
	float m_afWeightTransferForces[] = new float[4];	
	
	/**
	Power distribution between front and rear axle.
	0 or 1 means only one axle is powered.
	0.5 means 50% front, 50% rear	
	*/
	protected float m_fPowerTransfer = 0.5f;
	
	float m_fFrictionModifier = 1.0f;
	/** jak mocno w porownaniu do normalnych hamulcow auto hamuje */
	float m_fBrakesEfficiency =1.0f;
	
	int m_iDifferType=-1;
    
	float m_fAccelMaxVal=1.0f;
	float m_fBrakeMaxVal=1.0f;
	float m_fTurnLeftMaxVal=1.0f;
	float m_fTurnRightMaxVal=1.0f;
	
	
	/** ostatnia pozycja auta */	
	Vector m_vLastCarPos=new Vector();
	
	/** ile auto przejechalo po szosie (w m) */
	private float m_fDistOnTarmac = 0;
	/** ile auto przejechalo po nie-szosie (w m) */
	private float m_fDistOnNonTarmac = 0;
	/** za jaka odleglosc (w m) hamowalismy na szosie */
	private float m_fDistBrakingOnTarmac = 0;
	/** za jaka odleglosc (w m) hamowalismy poza szosa */
	private float m_fDistBrakingOnNonTarmac = 0;	
	/** za jaka odleglosc (w m) slizgalo sie kazde kolo po szosie */
	private float m_fDistSlidingOnTarmac[] = new float[4];
	/** za jaka odleglosc (w m) slizgalo sie kazde kolo poza szosa */
	private float m_fDistSlidingOnNonTarmac[] = new float[4];
	/** ostatnie przejechane drogi */
	private float m_fLastDistOnTarmac=0;
	private float m_fLastDistOnNonTarmac=0;
	
	
	/** czy trwa pomiar przyspieszenia */
	boolean m_bMeasuringAccel = false;
	
	/** wheel X shift added by spacers */
	static float _SPACERS_VALUE = 1.5f;
	
	private Vector m_avRelativeWheelsSpeed[] = {new Vector(), new Vector(),new Vector(),new Vector()};
	
	/** czy mamy uproszczony model fizyki nawierzchni */
	boolean m_bPhysicsArcade = false;
	
	
	boolean m_bHasStopped = false;
	
	float _fPrevTurnRight = 0.0f;
	float _fPrevTurnLeft = 0.0f;
	
	boolean m_bDontAddAngSpeed = false;
	
	/// slot 0:  front axle differential ratio, slot 1: rear axle differential ratio
	float m_afAxleDifferentialRatio[] = {1,1};
	float m_fCentralDifferentialRatio=1;
	
	float m_fLastHiRPM = 0.0f;
	boolean m_bHiRPM = false;
	

float   GetWheelMass(int iWheel)
{
    // -1 means there is no physics wheel at this index.
    if( m_aPhysicsWheels!=null && m_aPhysicsWheels[iWheel]!=null )
        return m_aPhysicsWheels[iWheel].GetMass();
    
    return -1.0f;
}

void    SetWheelRimMass(float fMass)
{
    if( m_aPhysicsWheels==null ) return;
    
    for(int i=0; i<4; i++)
    {
        // Only entries of type Wheel take the mass. CalcRadiusAndMass must follow so the values
        // derived from it match the new mass.
        if(m_aPhysicsWheels[i] instanceof Wheel)
        {
            Wheel wheel = (Wheel) m_aPhysicsWheels[i];

            wheel.m_fMassRim=fMass;
            wheel.CalcRadiusAndMass();
        }
    }
}

void    SetWheelRubberMass(float fMass)
{
    if( m_aPhysicsWheels==null ) return;
    
    for(int i=0; i<4; i++)
    {
        if(m_aPhysicsWheels[i] instanceof Wheel)
        {
            Wheel wheel = (Wheel) m_aPhysicsWheels[i];

            wheel.m_fMassRubber=fMass;
            wheel.CalcRadiusAndMass();
        }
    }
}

void SetPowerTransfer(float fTransfer)
{
	// Values outside <0, 1> are ignored. 0 and 1 are accepted and power only one axle.
	if( fTransfer<0 || fTransfer>1 )
		return;
	
	m_fPowerTransfer = fTransfer;
}

float GetPowerTransfer()
{
	return m_fPowerTransfer;
}

/// both axles are powered
boolean IsAWD()
{
	// The bounds are strict, so 0 and 1 count as a single powered axle.
	if( m_fPowerTransfer>0 && m_fPowerTransfer<1 )
		return true;
	
	return false;
}


void SetMaxRPM(float fMaxRPM) {
	// The gearbox recomputes its RPM parameters after the engine's maximum changes, so this order
	// must stay.
	m_Engine.SetMaxRPM(fMaxRPM);
	m_Gearbox.UpdateMaxRPMParams();
}
void SetMaxRPMHud(float fMaxHUDRPM) {
	m_Engine.SetMaxHUDRPM(fMaxHUDRPM);
}
void StartTowFX() {}
void StopTowFX() {}
void ExpiratoryFX(){}
void FXBacklightFlare() {}
void FXBacklightFlareOff() {}
void FXReverseLightFlare() {}
void FXReverseLightFlareOff() {}
void HUDUpdateSpeed(float fSpeed) {}

void SetDriverFrame(float fTurn)
{
		
}

boolean CheckIsWheelOnTrack(int iWheel)
{
	return true;
}

RaceDriver GetDriver() {
	return null;
}
protected void Respawn(){}
void RespawnImmediately() {}
void RespawnDelayed() {}
void SetWheelResistanceSurfaceCoeff(float fCoeff)
{
	// The table is static, so one value is set for every surface entry and is seen by everything
	// that reads SurfaceDescription.
	for(int i=0; i<SurfaceDescription.m_afWheelResistanceSurfaceCoeff.length; i++)
		SurfaceDescription.m_afWheelResistanceSurfaceCoeff[i] = fCoeff;	
}
void	SetTyresType(int iTyreType)
{
	/// set the type in each wheel separately
	for(int i=0; i<4; i++)
	    m_aPhysicsWheels[i].SetTyreType(iTyreType);
}

int	GetTyresType()
{
	/// the first wheel's tyre type
	return m_aPhysicsWheels[0].GetTyreType();
}

void    SetSteering(float fSteeringValue)
{
	/// CAR_CONTROLS range is <0, 1>, so we must map it to <1-m_fMaxSteeringDevVal, 1+m_fMaxSteeringDevVal>;
	if(fSteeringValue < 0 || fSteeringValue>1)
		return;
		
	// For example, with a max deviation of 0.3, an input of 0 gives 0.7, 0.5 gives 1.0 and 1 gives
	// 1.3. Input outside <0, 1> is ignored and the old value kept.
	m_fSteering = 1 + (fSteeringValue - 0.5f)*2.0f*m_fMaxSteeringDevVal;
}

public void SetDragSteering() 
{
	                            // This value lies outside <0.7, 1.3>. For it, GetSteering returns
	                            // 0.5 + (0.1 - 1) / 0.6 = -1.
	                            m_fSteering = 0.1f;
}

float    GetSteering()
{
	/// maps the internal value back to the CAR_CONTROLS range <0, 1>;
	return 0.5f + (m_fSteering-1)/(2.0f*m_fMaxSteeringDevVal);
}
void SetFrictionModifier(float fModifierVal)
{
	m_fFrictionModifier = fModifierVal;
}

void    SetBrakesEfficiency(float fEfficiency)
{
	m_fBrakesEfficiency = fEfficiency;
}


void    SetGearChangeTime(float fGearChangeTime)
{
	m_Gearbox.SetGearChangeTime(fGearChangeTime);
}

void DamageGearbox()
{
	m_Gearbox.DamageGearbox();
}


boolean bFenderWideInstalled = false;
boolean bSpacersInstalled = false;
final float _FENDER_VALUE = 5;

void InstallFenderWide()
{
    // The X shift is always the sum of the installed parts: spacers 1.5, fender 5, both 6.5,
    // neither 0. Calling install or deinstall twice gives the same shift.
    if( bSpacersInstalled ) SetWheelsXShift(_SPACERS_VALUE + _FENDER_VALUE);
    else SetWheelsXShift(_FENDER_VALUE);
    bFenderWideInstalled = true;
}

void DeinstallFenderWide()
{
    if( bSpacersInstalled ) SetWheelsXShift(_SPACERS_VALUE);
    else SetWheelsXShift(0.0f);	
    bFenderWideInstalled = false;
}

void InstallSpacers()
{
    if( bFenderWideInstalled ) SetWheelsXShift(_SPACERS_VALUE + _FENDER_VALUE);
    else SetWheelsXShift(_SPACERS_VALUE);
    bSpacersInstalled = true;
}

void DeinstallSpacers()
{
    if( bFenderWideInstalled ) SetWheelsXShift(_FENDER_VALUE);
    else SetWheelsXShift(0.0f);	
    bSpacersInstalled = false;
}

void    TurnOffEngine() {}
void    TurnOnEngine()	{}

public  void SGLoadChunk(FileChunk cParentFC)
{
	FileChunk.Log("[WV_Vehicle.SGLoadChunk]\n");
	// The chunk must carry ID 1010, the one SGSaveChunk writes. Any other ID is released and
	// skipped unread, so every field keeps its current value.
	FileChunk cFC = GameObject.LoadChunk(cParentFC);   if(cFC.GetID() != 1010) {cFC.delete(); return;}
                                        // The parent state is read first because SGSaveChunk
                                        // writes it first. Every read below must follow the save
                                        // order exactly, or all later fields shift.
                                        super.SGLoadChunk(cFC);
    m_Engine =          (WV_Engine)cFC.LoadObjectRef();
    m_Gearbox =         (WV_GearboxAndClutch)cFC.LoadObjectRef();
    m_fAvgWheelVelocity= cFC.LoadFloat();
    m_fAvgWheelSpeed=	cFC.LoadFloat();
    m_fCurrentWheelsAngle = cFC.LoadFloat();
    m_fCarBodyVelocityAlong=( cFC.LoadFloat() );
    m_fCarBodyVelocityPerp=	( cFC.LoadFloat() );
    m_fInputFwd=		cFC.LoadFloat();
    m_fInputBwd=		cFC.LoadFloat();
    m_fInputTurn=		cFC.LoadFloat();    
    m_bInputHandBrake=	cFC.LoadBool(); 
    m_bInputNitro=		cFC.LoadBool(); 
    m_bInputTurnLeft=	cFC.LoadBool(); 
    m_bInputTurnRight=	cFC.LoadBool();
    m_fCurrentFrontWheelTurn=( cFC.LoadFloat() );
    // This reads as many floats as the array holds (5), so changing its length changes the save
    // format on both sides.
    for (int i = 0; i < m_afEngineRPM.length; i++) m_afEngineRPM[i] = cFC.LoadFloat();
    m_iCurrRPMTabPos = cFC.LoadInt();
    m_fPreviousRPMSmooth = cFC.LoadFloat();
    m_fCurrentRPMSmooth = cFC.LoadFloat();
    m_bAutoBrake=  cFC.LoadBool();
    m_bStopCar = cFC.LoadBool();
	m_fLastInterval=cFC.LoadFloat();
	// These three values are read a second time because SGSaveChunk writes them a second time.
	// Each pair must stay matched to keep the stream aligned, and the later read is the one that
	// is kept.
	m_fCurrentFrontWheelTurn=cFC.LoadFloat();    
	m_fCarBodyVelocityAlong=cFC.LoadFloat();
	m_fCarBodyVelocityPerp=cFC.LoadFloat();
    // The stored count sets the array length, so a ratio array of any size loads back whole. A
    // count of zero or less leaves the array null.
    int iSize = cFC.LoadInt();
    if ( iSize > 0)
    {
    	m_afAxleDifferentialRatio = new float[iSize];
    	for(int i=0; i<m_afAxleDifferentialRatio.length; i++)
    		m_afAxleDifferentialRatio[i] = cFC.LoadFloat();
    }
    else 
    	m_afAxleDifferentialRatio = null;
    m_fCentralDifferentialRatio = cFC.LoadFloat();			
	for(int i=0; i<4; i++)	
		m_afWeightTransferForces[i] = cFC.LoadFloat();
	m_fLastTurnPressTime=cFC.LoadFloat();
    m_fLastBrakePressTime=cFC.LoadFloat();
	m_fPowerTransfer=cFC.LoadFloat();    
	m_fSteering=cFC.LoadFloat();
    m_fBrakeStrength=cFC.LoadFloat();
    m_fBrakeBalance=cFC.LoadFloat();
	m_fFrictionModifier = cFC.LoadFloat();
    m_fBrakesEfficiency = cFC.LoadFloat();
	m_fDistOnTarmac=	cFC.LoadFloat();
	m_fDistOnNonTarmac=	cFC.LoadFloat();
	m_fDistBrakingOnTarmac=	cFC.LoadFloat();
	m_fDistBrakingOnNonTarmac=	cFC.LoadFloat();
	m_fLastDistOnTarmac=cFC.LoadFloat();
	m_fLastDistOnNonTarmac=cFC.LoadFloat();
	for(int i=0; i<4;i++)
	{
    	m_fDistSlidingOnTarmac[i]=cFC.LoadFloat();
	    m_fDistSlidingOnNonTarmac[i]=cFC.LoadFloat();
	}
		
	m_iDifferType=cFC.LoadInt();
	m_fAccelMaxVal=cFC.LoadFloat();
	m_fBrakeMaxVal=cFC.LoadFloat();
	m_fTurnLeftMaxVal=cFC.LoadFloat();
	m_fTurnRightMaxVal=cFC.LoadFloat();
	for(int i=0;i<4;i++)
		m_avRelativeWheelsSpeed[i] = cFC.LoadVector();
	
	/* high-rpm */
	m_fLastHiRPM = cFC.LoadFloat();	
	m_bHiRPM = cFC.LoadBool();
	m_bHasStopped = cFC.LoadBool();
	m_bPhysicsArcade = cFC.LoadBool();
	cFC.delete();
}

public  void SGSaveChunk(FileChunk cFCParent)
{       
	FileChunk.Log("[WV_Vehicle.SGSaveChunk]\n");
    // The ID 1010 must match the check in SGLoadChunk. Every write below must keep the same order
    // and types as the reads there.
    FileChunk cFC = GameObject.NewChunk(1010, cFCParent);   
                                        super.SGSaveChunk(cFC);
    cFC.SaveObjectRef(m_Engine);
    cFC.SaveObjectRef(m_Gearbox);
    cFC.SaveFloat(m_fAvgWheelVelocity);
    cFC.SaveFloat(m_fAvgWheelSpeed);
    cFC.SaveFloat(m_fCurrentWheelsAngle);
    cFC.SaveFloat(m_fCarBodyVelocityAlong);
    cFC.SaveFloat(m_fCarBodyVelocityPerp);
    cFC.SaveFloat(m_fInputFwd);
    cFC.SaveFloat(m_fInputBwd);
    cFC.SaveFloat(m_fInputTurn);    
    cFC.SaveBool(m_bInputHandBrake); 
    cFC.SaveBool(m_bInputNitro); 
    cFC.SaveBool(m_bInputTurnLeft); 
    cFC.SaveBool(m_bInputTurnRight);
    cFC.SaveFloat(m_fCurrentFrontWheelTurn);
    for (int i = 0; i < m_afEngineRPM.length; i++) cFC.SaveFloat(m_afEngineRPM[i]);
    cFC.SaveInt(m_iCurrRPMTabPos);
    cFC.SaveFloat(m_fPreviousRPMSmooth);
    cFC.SaveFloat(m_fCurrentRPMSmooth);
    cFC.SaveBool(m_bAutoBrake);
    cFC.SaveBool(m_bStopCar);
		cFC.SaveFloat(m_fLastInterval);
	cFC.SaveFloat(m_fCurrentFrontWheelTurn);
	cFC.SaveFloat(m_fCarBodyVelocityAlong);
    cFC.SaveFloat(m_fCarBodyVelocityPerp);
    cFC.SaveInt(m_afAxleDifferentialRatio.length);
    for (int i = 0; i < m_afAxleDifferentialRatio.length; i++)
    	cFC.SaveFloat(m_afAxleDifferentialRatio[i]);
    cFC.SaveFloat(m_fCentralDifferentialRatio);
	for(int i=0; i<4; i++)
		cFC.SaveFloat(m_afWeightTransferForces[i]);
	cFC.SaveFloat(m_fLastTurnPressTime);
    cFC.SaveFloat(m_fLastBrakePressTime);
	cFC.SaveFloat(m_fPowerTransfer);
    cFC.SaveFloat(m_fSteering);
    cFC.SaveFloat(m_fBrakeStrength);
    cFC.SaveFloat(m_fBrakeBalance);
	cFC.SaveFloat(m_fFrictionModifier);
    cFC.SaveFloat(m_fBrakesEfficiency);
	cFC.SaveFloat(m_fDistOnTarmac);
	cFC.SaveFloat(m_fDistOnNonTarmac);
	cFC.SaveFloat(m_fDistBrakingOnTarmac);
	cFC.SaveFloat(m_fDistBrakingOnNonTarmac);
	cFC.SaveFloat(m_fLastDistOnTarmac);
	cFC.SaveFloat(m_fLastDistOnNonTarmac);	
	for(int i=0; i<4;i++)
	{
		cFC.SaveFloat(m_fDistSlidingOnTarmac[i]);
		cFC.SaveFloat(m_fDistSlidingOnNonTarmac[i]);
	}		
	cFC.SaveInt(m_iDifferType);
	cFC.SaveFloat(m_fAccelMaxVal);
	cFC.SaveFloat(m_fBrakeMaxVal);
	cFC.SaveFloat(m_fTurnLeftMaxVal);
	cFC.SaveFloat(m_fTurnRightMaxVal);
	for(int i=0;i<4;i++)
		cFC.SaveVector(m_avRelativeWheelsSpeed[i]);
	
	/* high-rpm */
	cFC.SaveFloat(m_fLastHiRPM);	
	cFC.SaveBool(m_bHiRPM);
	cFC.SaveBool(m_bHasStopped);
	cFC.SaveBool(m_bPhysicsArcade);
    cFC.delete();
}

public void 	SGUpdate()
{
	// This runs after loading. The previous position starts at the current one, so the first
	// distance step begins from here. Per-frame turn and angular-speed state is cleared rather
	// than restored. The loaded arcade flag is applied again before the curves and distances are
	// rebuilt.
	super.SGUpdate();
	m_bDontAddAngSpeed=false;
	_fPrevTurnLeft=_fPrevTurnRight=0;
	m_bMeasuringAccel = false;
	m_vLastCarPos.Set( GetPositionVectorVolatile() );
	
	SetPhysicsArcade(m_bPhysicsArcade);
	
	CreateCurves();    
	UpdateLastDist();
}
public void SetAccelMaxVal(float fVal)
{
	m_fAccelMaxVal=fVal;
}
public void SetBrakeMaxVal(float fVal)
{
	m_fBrakeMaxVal=fVal;	
}
public void SetTurnLeftMaxVal(float fVal)
{
	m_fTurnLeftMaxVal=fVal;
}
public void SetTurnRightMaxVal(float fVal)
{
	m_fTurnRightMaxVal=fVal;
}

}
