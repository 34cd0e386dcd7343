/*
 * Drives a computer-controlled rally car from inside the physics step. OnODEPreStep waits until
 * the race clock runs and initialises once through InitAllData. After that, each step it reads the
 * body's position, heading and velocity, asks the shared static AITrackData for a target point,
 * then runs steering, the slowdown timer, target speed, pedals, respawn and nitro in that fixed
 * order. Target speed comes from CheckVelocityForHandyCup, which mixes a catch-up handicap based
 * on the signed gap to the human car, track speed limits and random slowdowns when the AI is far
 * ahead. CheckVelocityPhase2 can swap the target for a point beside the human car to overtake it,
 * while tracers reporting Is(4) are ranked by orientation points rather than laps.
 */
import java.util.Random;

public class AIController extends CarInRace
{
//	--------------------------------------------------------------------------------------------------------------------------------	

	int 				m_iLogCounter		= 0;
	/**
	 * Cell index into cTrackData. OnODEPreStep copies it back from m_cCot every step, and
	 * CheckVelocityPhase2 overwrites it when it commits to an overtake.
	 */
	int 				m_CurrTrackPoint	= 0;
	int 				m_numPoints			= 0;
	int 				m_nLastSurface		= 0;
	int 				m_nBody				= 0;
	int 				m_nCarIndex			= 0;	//numer samochodu w cTrackData
	/**
	 * Written by DoAccelerateOrBrake to record the band it chose: -3 handbrake plus brake, -2
	 * handbrake only, -1 brake only, 0 coasting with everything released, 1 throttle.
	 */
	int 				m_nBreakOrTrottleStage = 0;

	int 				m_nTargetTrackPointIndex = 0;
	int 				m_nMinimumTrackPoint= 0;

	int 				nClearFlag = 0x04006000;
	int 				nSetFlag = 0x00;

	float 				fDistance			= 0;

	float 				m_angleThreshold	= 0.08726389f; //w radianach (5 stopni)
	float 				m_distanceThreshold	= 1600.0f; //w centymetrach
	float 				m_fAngle			= 0.0f;
	float 				m_fDistFromPlayer	= 0.0f;
	float 				m_fLinearVelocity	= 0.0f;	//w cm/sek
	float 				m_fLinearVelocityInkmh = 0.0f; //w km/h
	/**
	 * Target speed in cm/s. CheckVelocityForHandyCup replaces it every step, DoAccelerateOrBrake
	 * compares the real speed against multiples of it, and ProcessNitro only fires above 13000.
	 */
	float 				m_aximumSpeed		= 500.0f;//maks predkosc bota w cm/sek
	float 				m_fAngleL			= 0.0f,m_fAngleR = 0.0f,m_fDistanceToTarget = 0.0f;
	float 				f40or80				= 40.0f;
	float 				f150or200			= 150.0f;
	float 				m_fCircleRadius		= 0.0f;
	/**
	 * CheckIsReverseNeeded uses this as a race-clock timestamp, not a duration. It holds the last
	 * moment the car was moving or was respawned, and a respawn needs the clock to pass it by 3 s.
	 */
	float 				m_fTimeToRespawn	= 7.0f; //czas sekund
	float 				m_fLastTime			= 0.0f;
	float 				m_fTimeFromLastIncTrackPoint	= 0.f;
 	float 				m_fBaseTime			= 0.f;
 	/**
 	 * Countdown in seconds for the far-ahead slowdown window. CheckVelocityForHandyCup opens a new
 	 * 4 s window only while this is exactly zero, and CalcHardBrake counts it down and clamps it
 	 * back to zero.
 	 */
 	float 				m_fHardcoreTime		= 0.0f;//czas sekund
 	float 				m_fNow				= 0.0f; //w sekundach, czas obecny
 	
 	/**
 	 * Used twice in CheckVelocityPhase2: as the horizon within which the AI must be able to close
 	 * the gap, and as the factor that stretches the target offset into the probe segment.
 	 */
 	float 				fTimeToColision		= 3.0f;// w sekundach czas po ktorym auta sie wbija w siebie
 	float 				fAICarToTrkPt, fAICarToOptSide, fHumanCarToOptSide, fAICarToHumanCar, fHumanCarToTrkPt;// czesc funkcji CheckVelocityPhase2
 	float               m_fFullTurnTime		= 0.4f;//czas sekund rotacji przednich kol z lewa na prawo
 	/**
 	 * Steering rate limit, filled by InitAllData as twice the maximum wheel angle over
 	 * m_fFullTurnTime. For example, a 30 degree limit is about 0.5236 rad, giving 1.0472 / 0.4 ≈
 	 * 2.618 per second.
 	 */
 	float               m_fMaxTurnRatio     = 0.0f;
 	float               m_fMaxWheelAngleVisibleRAD = 0.0f;
 	float 				angle				= 0.0f;
 	float 				fAngleTreshold		= 0.0f;
 	float 				fTurn				= 0.0f;
 	float				fPlayerVelocityInkmh= 0.0f;
 	/**
 	 * Gap thresholds loaded from HandyParams.scr for the current difficulty. GetPowerForHandicap
 	 * applies full extra power beyond TurnOn and blends down to base power at TurnOff, and
 	 * CalculateAddDistFromPlayer also adds TurnOn to its fake distance.
 	 */
 	float				m_fHandyTurnOn		= 0.0f;
 	float				m_fHandyTurnOff		= 0.0f;
 	
 	boolean 			m_bEnv				= true;
 	boolean 			bCrashLogUpdate		= false;

// 	DEBUG
 	boolean             m_bProsta            = false;

 	boolean 			m_bInitDist			= false;
 	boolean 			m_bReleaseRNeeded	= false;
 	boolean 			m_bReleaseLNeeded	= false;
 	boolean 			m_bReleaseBrakeNeeded	= false;
 	boolean 			m_bReleaseAccelNeeded	= false;
 	boolean 			m_bReleaseReverseNeeded	= false;
 	boolean 			m_bPressedR			= false;
 	boolean 			m_bPressedL			= false;
 	boolean 			m_bPressedAccel		= false;
 	boolean 			m_bPressedBrake		= false;
 	boolean 			m_bPressedReverse	= false;
 	boolean 			m_bInitFirstTrackPoint = true;
 	boolean 			m_bHandyForward		= false;
 	boolean 			m_bProcessAI		= false;
 	boolean 			m_bHardcoreStop		= false;//jesli true to bot puszcza gaz i zwalnia
 					
 	boolean 			m_bSleepPrzyWyprzedzaniu = false;
 	boolean 			m_bLewoWyprzedzany	= false;
 	/**
 	 * Goes false once CheckVelocityPhase2 commits to an overtake. While it is false, OnODEPreStep
 	 * keeps adding m_vNaZachodzonke to the target. It returns to true when the gap to the human
 	 * leaves the range from -800 to 600 cm.
 	 */
 	boolean 			m_bNoColisionNow	= true;
 	
 	Vector 				vPosAI				= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vPosHu				= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vHumanCarVelocity	= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vAICarVelocity		= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vABSVelocity		= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vForwardLeft		= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vForwardRight		= new Vector(0.0f,0.0f,0.0f);
 	Vector				vRearLeft			= new Vector(0.0f,0.0f,0.0f);
 	Vector				vRearRight			= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vTmp				= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vAt					= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vRight				= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vThisCarFL			= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vThisCarFR			= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vWskazowy			= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vSideNormal			= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vSideNormal2		= new Vector(0.0f,0.0f,0.0f);
 	
 	Vector 				vAICarPosition		= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vHumanCarPosition	= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vTargetGracza		= new Vector(0.0f,0.0f,0.0f);
 	Vector 				vP1toP2				= new Vector(0.0f,0.0f,0.0f);
 	Vector				vZ1					= new Vector(0.0f,0.0f,1.0f);
	
 	Vector          	m_vTargetVector		= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_CarPosition		= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_CarAt				= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_CarRight			= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_velocity			= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_vTargetPos		= new Vector( 0.0f, 0.0f, 0.0f );
	/**
	 * Sideways offset of 250 cm along the current cell's m_vDotStyczna, signed by the cell's
	 * optimal side. It stays applied on later steps until the overtake window closes.
	 */
	Vector				m_vNaZachodzonke	= new Vector( 0.0f, 0.0f, 0.0f );
	Vector				m_vCircleCenter		= new Vector( 0.0f, 0.0f, 0.0f );
	Vector 				m_vStartPosition	= new Vector( 0.0f, 0.0f, 0.0f );
	Vector 				p1Vector = new Vector(0.0f, 0.0f, 0.0f), p2Vector = new Vector(0.0f, 0.0f, 0.0f);
	Vector 				dirVector = new Vector(0.0f, 0.0f, 0.0f), p0 = new Vector(0.0f, 0.0f, 0.0f), vTmpVector = new Vector(0.0f, 0.0f, 0.0f);
	Vector 				pos = new Vector(0.0f, 0.0f, 0.0f);
	Vector 				vVec1 = new Vector(0.0f, 0.0f, 0.0f);
	TrackDescriptionNormal 	m_cTrackDesc		= null;
	
	/**
	 * Static, so all AI cars share one value, which is loaded from HandyParams.scr. It scales
	 * every track speed limit in SpeedLimit.
	 */
	static float 		m_fLinearSpeedMul	= 1.0f;
	AICarOnTrack 		m_cCot				= null;
	/**
	 * Shared by every AI car. Reset reseeds it from the absolute time, so every construction and
	 * reset changes the sequence for all of them.
	 */
	public static Random 			losowa				= new Random(0);
	/**
	 * One track analysis is shared by all AI cars. Only the first AI in the driver list runs
	 * Calculate on it, and every car then registers itself with AddCar to get m_nCarIndex.
	 */
	static AITrackData  		cTrackData			= new AITrackData();

	/**
	 * 1 km/h is 100000 cm per 3600 s, about 27.78 cm/s. For example, CalcBaseSpeed's 1000 km/h
	 * becomes about 27778 cm/s.
	 */
	static float 		m_fkmhTocms			= 27.777779f;
	static float 		m_fcmsTokmh			= 0.036f;// (60*60/100000) zamieniamy cm/s na km/h

	/**
	 * Static, so Handicap and Reset switch the catch-up behaviour for every AI car at once.
	 */
	static boolean		m_bHandyCup			= RallyGame.m_bAIHandicap;

	public boolean      m_bHalfASpeed               = false;
	public boolean      m_bStop                     = false;
	public boolean      m_bPursuit                  = false;
	
 	/**
 	 * Gap in cm, loaded from HandyParams.scr. When the human is more than this far behind, the
 	 * slowdown window of CheckVelocityForHandyCup can open.
 	 */
 	static float 		fDistToRun			= 0.0f;
 	static float 		fDistToRun2			= 0.0f;
 	/**
 	 * km/h thresholds for the slowdown decision, overwritten from HandyParams.scr. If the human is
 	 * slower than the first value, the AI slows only when it is faster than the second.
 	 */
 	float m_fVelToslowdownTresh = 100.0f;
 	float m_fAILinearvelTresh	= 60.0f;
 	
 	/**
 	 * Captured from the inherited ratio when the object is built. Reset and non-pursuit hardcore
 	 * handling restore it after pursuit mode has forced 0.92.
 	 */
 	float m_fDefaultWeightBottomRatio = m_fWeightBottomRatio;
 	
 	/**
 	 * Set by DoTurning when the heading error exceeds the dead zone. ProcessNitro refuses to fire
 	 * nitro while it is true.
 	 */
 	boolean m_bTurning	= false;
	
//	--------------------------------------------------------------------------------------------------------------------------------	

	static final int 	_SURF_UNKNOWN = 1;
	static final int 	_SURF_TARMAC = 2;
	static final int 	_SURF_CONCRETE = 3;
	static final int 	_SURF_WOOD = 4;
	static final int 	_SURF_ROCK = 5;
	static final int 	_SURF_GRASS = 6;
	static final int 	_SURF_SOIL = 7;
	static final int 	_SURF_MUD = 8;
	static final int 	_SURF_DIRT = 9;
	static final int 	_SURF_SAND = 10;
	static final int 	_SURF_GRAVEL = 11;
	static final int 	_SURF_LOOSE_GRAVEL = 12;
	static final int 	_SURF_SNOW = 13;
	static final int 	_SURF_DEEP_SNOW = 14;
	static final int 	_SURF_ICE = 15;
	static final int 	_SURF_WATER = 16;
	static final int 	_SURF_WET_TARMAC = 17;
	static final int 	_SURF_WET_CONCRETE = 18;
	static final int 	_SURF_WET_WOOD = 19;
	static final int 	_SURF_WET_ROCK = 20;
	static final int 	_SURF_WET_GRASS = 21;
	static final int 	_SURF_WET_SOIL = 22;
	static final int 	_SURF_WET_MUD = 23;
	static final int 	_SURF_WET_DIRT = 24;
	static final int 	_SURF_WET_SAND = 25;
	static final int 	_SURF_WET_GRAVEL = 26;
	static final int 	_SURF_WET_LOOSE_GRAVEL = 27;
	static final int 	_SURF_WET_SNOW = 28;
	static final int 	_SURF_WET_DEEP_SNOW = 29;
	static final int 	_SURF_WET_ICE = 30;
	static final int 	_SURF_ICY_TARMAC = 31;
	static final int 	_SURF_ICY_CONCRETE = 32;
	static final int 	_SURF_ICY_WOOD = 33;
	static final int 	_SURF_ICY_ROCK = 34;
	static final int 	_SURF_ICY_GRASS = 35;
	static final int 	_SURF_ICY_SOIL = 36;
	static final int 	_SURF_ICY_MUD = 37;
	static final int 	_SURF_ICY_DIRT = 38;
	static final int 	_SURF_ICY_SAND = 39;
	static final int 	_SURF_ICY_GRAVEL = 40;
	static final int 	_SURF_ICY_LOOSE_GRAVEL = 41;
	static final int 	_SURF_ICY_SNOW = 42;

//	--------------------------------------------------------------------------------------------------------------------------------	

	AIController( )
	{
		// Reset runs before any physics step, so every flag and pedal state starts released.
		Reset();
	}

	public static int GetRandomInt(int min, int max)
	{
		// Both ends are inclusive. For min 2 and max 5, nextInt(4) yields 0 to 3, which becomes 2
		// to 5. If max is below min, the bound is not positive and Random.nextInt throws
		// IllegalArgumentException.
		return losowa.nextInt((max - min) + 1) + min;
	}    
	
//	-----------------------------------------------------------------------------------------------------------------------------
      
	void ProcessNitro()
	 {
		// m_bNitro is set on this engine on every call, before any condition is checked.
		GetEngine().m_bNitro = true;
		// Nitro needs all of these: no active steering, a target speed above 13000 cm/s, the top
		// gear (the highest index is GearsNum-1), nitro left, no handbrake, and more than 140
		// power. When they all hold but the human engine lacks m_bNitro, nothing is pressed or
		// released.
		if ( ( !m_bTurning ) && ( m_aximumSpeed > (13000.f) ) && ( GetGearbox().GetCurrentGear() == GetGearbox().GetGearsNum() - 1) && (m_fNitroLevel > 0f) && !m_bPressedBrake && GetEngine().GetPower() > 140.f)
		{
			if(GetRace().GetHumanDriver().GetCar().GetEngine().m_bNitro)
			{
				
				m_bInputNitro = true;
				GetEngine().m_bNitroPressed = true;
				Nitro();
				
			}
		}
		
		else
		{
			// Every failed condition releases nitro, so it never stays on once the car turns,
			// brakes, runs out or leaves top gear.
			m_bInputNitro = false;
			GetEngine().m_bNitroPressed = false;
			NitroRelease();
		}
	}
	

//	-----------------------------------------------------------------------------------------------------------------------------
	void Reset( )
	{
		// Clears the collision grip penalty and the steering lock without touching any scheduled
		// RestoreSlideScale call. That call only clears a flag that is already false.
		m_bLowerSlideScale = false;
		m_bDisableWheelAngleChange = false;
		m_iLogCounter  = 0;
		m_CurrTrackPoint  = 0;
		m_numPoints = 0;
		m_fLastFrameTime = 0.0f;
		bCrashLogUpdate = false;
		m_angleThreshold  = 0.08726389f;
		m_distanceThreshold = 1600.0f;
		m_CarPosition.Set( 0.0f, 0.0f, 0.0f );
		m_CarAt.Set( 0.0f, 0.0f, 0.0f );
		m_CarRight.Set( 0.0f, 0.0f, 0.0f );
		m_velocity.Set( 0.0f, 0.0f, 0.0f );
		m_bInitDist = false;
		m_aximumSpeed = 500.0f;
		m_fAngleL =  0.0f; 
		m_fAngleR =  0.0f;
		m_nBreakOrTrottleStage = 0;
		m_bReleaseRNeeded = false;
		m_bReleaseLNeeded = false;
		m_bReleaseBrakeNeeded = false;
		m_bReleaseAccelNeeded = false;
		m_bPressedR = false;
		m_bPressedL = false;
		m_bPressedAccel = false;
		m_bPressedBrake = false;
		m_bInitFirstTrackPoint = true;
		m_fTimeToRespawn = 7.0f;
		m_fLastFrameTime = 0.0f;
		m_bRespawnEnabled = false;
		m_bStop = false;
		m_bHalfASpeed = false;
		m_bProcessAI = false;
		m_bHandyForward = false;
		f40or80 = 40.0f;
		f150or200 = 150.0f;
		
		m_bAICallThis = true;
		SetBestLOD(0);
		
		m_bProsta = false;//DEBUG
		m_bSleepPrzyWyprzedzaniu = false;
		m_bNoColisionNow = true;
		m_bHardcoreStop = false;
		m_fHardcoreTime = 0.0f;
		// Reseeding from absolute time times 10 gives a different sequence for each reset. It also
		// affects every other AI car sharing the generator.
		losowa.setSeed((long)(Module.GetAbsoluteTime() * 10f));
		
		m_bHandyCup = RallyGame.m_bAIHandicap;
		
		// Puts back the weight ratio that hardcore pursuit may have overridden.
		m_fWeightBottomRatio = m_fDefaultWeightBottomRatio;
		
	}


	
//	-----------------------------------------------------------------------------------------------------------------------------
	
	//dystansy do konkretnych OrientationPoints
	static float m_fLastPositionOnTrackUpdate = 0f;
	/**
	 * Static and shared, holding the human's zero-based place counted by
	 * CalculatingGlobalOnBajaPos. -1 means not yet computed, and OnODEPreStep resets it before the
	 * start.
	 */
	static int m_fFakeHumanPlace = -1;
	/**
	 * One-based place of this car among all drivers, written by CalculatingThisOnBajaPos.
	 */
	int m_nThisDriverFakePlace = -1;
	Vector vHumanOPPosition = new Vector( 0.0f, 0.0f, 0.0f );
	Vector vThisOPPosition = new Vector( 0.0f, 0.0f, 0.0f );
	
//	-----------------------------------------------------------------------------------------------------------------------------
	
	void CalculatingGlobalOnBajaPos(boolean bForce)
	{
		//czas wyscigu sie cofnal (np. restart)
		if(m_fLastPositionOnTrackUpdate > GetRace().GetClock().GetRaceTime())
		{
			// If the race clock went backwards, the timestamp is pulled back so the 0.25 s
			// throttle below still fires.
			m_fLastPositionOnTrackUpdate = GetRace().GetClock().GetRaceTime();
		}

		//przeliczenie co 0.25 s lub wymuszone
		if(m_fLastPositionOnTrackUpdate + 0.25f < GetRace().GetClock().GetRaceTime() || bForce)
		{
			// Counts the AI cars ahead of the human. An AI whose orientation point index is 0 is
			// compared with the human's index directly. Otherwise the human index is compared with
			// the AI index minus one, and ties are broken by distance to the human's current
			// orientation point.
			int nHumanPlace = 0;

			//dla prezesa
			BajaRaceCarTracer cHumanCarTracer = (BajaRaceCarTracer)GetRace().GetHumanDriver().GetCar().GetTracer();
			// A track without orientation points gives nothing to rank by.
			if (cHumanCarTracer.m_CurrOrientationPoint == null) return;
			
			vHumanOPPosition.Set(cHumanCarTracer.m_CurrOrientationPoint.GetPositionVectorVolatile());
			float fHumanDistToOP = GetRace().GetHumanDriver().GetCar().GetPosition().SubStatic(vHumanOPPosition).Len();
			
			int nAllDrivers = 0;
			
			//petla dla wszystkich kierowcow
			for(int i = 0; i < GetRace().GetDriversCount(); i++)
			{
				if(GetRace().GetDriver(i) != null && GetRace().GetDriver(i).GetCar() != null &&
				   GetRace().GetDriver(i).GetDriverInfo() != null)
				{
					BajaRaceCarTracer cAICarTracer = (BajaRaceCarTracer)GetRace().GetDriver(i).GetCar().GetTracer();
												
					if(GetRace().GetDriver(i).GetDriverInfo().IsAI() == true || GetRace().GetDriver(i).GetDriverInfo().IsHuman() == true)
					{
						nAllDrivers++;
					}
					
					if(GetRace().GetDriver(i).GetDriverInfo().IsAI() == true)
					{
						//aktualizuje miejsce bota
						((AIController)GetRace().GetDriver(i).GetCar()).CalculatingThisOnBajaPos();
									
						if(cAICarTracer.m_iCurrOrientationPoint == 0)//0 pkt trasy - start
						{
							// Example: human at point 3, AI at point 5 gives 3 < 4, so the AI
							// counts as ahead. Human at 4 and AI at 5 tie at 4, and then the AI
							// must be nearer the human's point to count.
							if(cHumanCarTracer.m_iCurrOrientationPoint < cAICarTracer.m_iCurrOrientationPoint)
							{
								nHumanPlace++;
							}
								else if(cHumanCarTracer.m_iCurrOrientationPoint == cAICarTracer.m_iCurrOrientationPoint)
								{
									if(fHumanDistToOP > GetRace().GetDriver(i).GetCar().GetPosition().SubStatic(vHumanOPPosition).Len())
									{
										nHumanPlace++;
									}
								}
						}//jesli rozwazamy przypadki wiekszy od 0 punktu na trasie
						else
						{
							if(cHumanCarTracer.m_iCurrOrientationPoint < cAICarTracer.m_iCurrOrientationPoint-1)
							{
								nHumanPlace++;
							}
							else if(cHumanCarTracer.m_iCurrOrientationPoint == cAICarTracer.m_iCurrOrientationPoint-1)
							{
								if(fHumanDistToOP > GetRace().GetDriver(i).GetCar().GetPosition().SubStatic(vHumanOPPosition).Len())
								{
									nHumanPlace++;
								}
							}
						}
					}
				}
			}

			// Unless forced, an unchanged human place skips SetRank, so the HUD rank is only
			// rewritten on change.
			if(m_fFakeHumanPlace == nHumanPlace && !bForce)// miejsce gracza sie nie zmienilo
			{
				return;
			}
			
			m_fFakeHumanPlace = nHumanPlace;
			
			// nAllDrivers only counts drivers flagged as AI or human, so the total shown can be
			// less than GetDriversCount.
			GetRace().GetHumanDriver().SetRank(m_fFakeHumanPlace + 1, nAllDrivers);
			
			
		}
	}
	
//	-----------------------------------------------------------------------------------------------------------------------------

	void CalculatingThisOnBajaPos()
	{
		int nThisPlace = 0;
		BajaRaceCarTracer cThisCarTracer = (BajaRaceCarTracer)GetTracer();
								
		// The reference point is the orientation point one before the car's current index, or
		// point 0 before the first one is reached. Past the last point there is nothing to compare
		// against and the place is left as it was.
		if(cThisCarTracer.m_iCurrOrientationPoint < 1)
		{
			vThisOPPosition.Set(((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPoint(0).GetPositionVectorVolatile());
		}
		else if(cThisCarTracer.m_iCurrOrientationPoint - 1 >= ((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPointsNum())
		{
			return;
		}
		else
		{
			vThisOPPosition.Set(((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPoint(cThisCarTracer.m_iCurrOrientationPoint - 1).GetPositionVectorVolatile());
		}
		
		float fThisDistToOP = GetPosition().SubStatic(vThisOPPosition).Len();
		
		for(int i = 0; i < GetRace().GetDriversCount(); i++)
		{
			if(GetRace().GetDriver(i) != null && GetRace().GetDriver(i).GetCar() != null &&
			   GetRace().GetDriver(i).GetDriverInfo() != null)
			{
				BajaRaceCarTracer cOthersCarTracer = (BajaRaceCarTracer)GetRace().GetDriver(i).GetCar().GetTracer();
				RaceDriver cDriver = GetRace().GetDriver(i);
												
				if(!(cDriver.equals(GetDriver())))
					if(cDriver.GetDriverInfo().IsAI() == true || cDriver.GetDriverInfo().IsHuman() == true)
					{
//						1) porownuje orientationPointy kazdego kierowcy, najwyzszy orientationPoint oznacza kierowce bedacego "na pierwszym miejscu" 
//						2) porownuje miedzy soba kierowcow znajdujacych sie na tym samym orientation pointcie porownujac odleglosci od tego pointa
//						3) kto jest blizej tego pointa bedzie na wyzszym miejscu
						if(cDriver.GetDriverInfo().IsAI() == false)
						{
							if(cOthersCarTracer.m_iCurrOrientationPoint == 0)
							{
								if(cThisCarTracer.m_iCurrOrientationPoint < cOthersCarTracer.m_iCurrOrientationPoint)
								{
									nThisPlace++;
								}
								else if(cThisCarTracer.m_iCurrOrientationPoint == cOthersCarTracer.m_iCurrOrientationPoint)
								{
									if(fThisDistToOP > cDriver.GetCar().GetPosition().SubStatic(vThisOPPosition).Len())
									{
										nThisPlace++;
									}
								}
							}
							else
							{
								if(cThisCarTracer.m_iCurrOrientationPoint < cOthersCarTracer.m_iCurrOrientationPoint-1)
								{
									nThisPlace++;
								}
								else if(cThisCarTracer.m_iCurrOrientationPoint == cOthersCarTracer.m_iCurrOrientationPoint-1)
								{
									if(fThisDistToOP > GetRace().GetDriver(i).GetCar().GetPosition().SubStatic(vThisOPPosition).Len())
									{
										nThisPlace++;
									}
								}
							}
						}
						else
						{
							if(cThisCarTracer.m_iCurrOrientationPoint < cOthersCarTracer.m_iCurrOrientationPoint)
							{
								nThisPlace++;
							}
							else if(cThisCarTracer.m_iCurrOrientationPoint == cOthersCarTracer.m_iCurrOrientationPoint)
							{
								if(fThisDistToOP > cDriver.GetCar().GetPosition().SubStatic(vThisOPPosition).Len())
								{
									nThisPlace++;
								}
							}
						}
					}
				
				// Written on every valid driver, so after the loop it holds the count over all
				// drivers plus one.
				m_nThisDriverFakePlace = nThisPlace+1;
			}
		}
	}
	
//	-----------------------------------------------------------------------------------------------------------------------------
	Vector vTemporaryVec = new Vector( 0.0f, 0.0f, 0.0f );
	/**
	 * Signed gap in cm, positive when the human is ahead. The AI uses its index minus one, except
	 * at point 0, so the human's raw index and the AI's reference point line up in
	 * GetDistanceOnTrack.
	 */
	float GetDistanceFromPlayerOnBaja()
	{
		float fDistance = 0.0f;
		BajaRaceCarTracer cHumanCarTracer = (BajaRaceCarTracer)GetRace().GetHumanDriver().GetCar().GetTracer();
		BajaRaceCarTracer cAICarTracer = (BajaRaceCarTracer)GetTracer();
									
		if(cAICarTracer.m_iCurrOrientationPoint == 0)
		{
			fDistance = GetDistanceOnTrack(GetRace().GetHumanDriver().GetCar().GetPosition(), GetPosition(), cHumanCarTracer.m_iCurrOrientationPoint, cAICarTracer.m_iCurrOrientationPoint);
		}
		else
		{
			fDistance = GetDistanceOnTrack(GetRace().GetHumanDriver().GetCar().GetPosition(), GetPosition(), cHumanCarTracer.m_iCurrOrientationPoint, cAICarTracer.m_iCurrOrientationPoint-1);
		}
		return fDistance;
	}
	
//	-----------------------------------------------------------------------------------------------------------------------------
	Vector vCar1ToOP = new Vector( 0.0f, 0.0f, 0.0f );
	Vector vCar2ToOP = new Vector( 0.0f, 0.0f, 0.0f );
	Vector vOPToOP = new Vector( 0.0f, 0.0f, 0.0f );
	/**
	 * Returns how far car 1 is ahead of car 2, each measured against its own destination
	 * orientation point. If the destinations are two or more points apart, it returns a fixed
	 * ±1000000 instead of a distance.
	 */
	float GetDistanceOnTrack(Vector vCar1, Vector vCar2, int nCar1Dest, int nCar2Dest)
	{
		OrientationPoint opCar1Dest = ((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPoint(nCar1Dest);
		OrientationPoint opCar2Dest = ((BajaRaceTracer)RallyGame.s_cCurrentRace.GetRaceTracer()).GetOrientationPoint(nCar2Dest);
		vCar1ToOP.Set(opCar1Dest.GetPositionVectorVolatile().SubStatic(vCar1));
		vCar2ToOP.Set(opCar2Dest.GetPositionVectorVolatile().SubStatic(vCar2));
		vOPToOP.Set(opCar1Dest.GetPositionVectorVolatile().SubStatic(opCar2Dest.GetPositionVectorVolatile()));
		
		if(nCar1Dest == nCar2Dest)
		{
			// Same destination: the car nearer to it is ahead. For example, car 1 at 200 cm and
			// car 2 at 500 cm give 300.
			return -(vCar1ToOP.Len() - vCar2ToOP.Len());
		}
		else if(nCar1Dest == nCar2Dest + 1)
		{
			// Car 1 is one point further on. With points 1000 cm apart, car 1 400 cm before its
			// point and car 2 100 cm before its own, the result is 1000 - 400 + 100 = 700.
			return vOPToOP.Len() - vCar1ToOP.Len() + vCar2ToOP.Len();
		}
		else if(nCar1Dest + 1 == nCar2Dest)
		{
			// Mirror of the previous case, so car 2 one point ahead gives a negative gap.
			return -(vOPToOP.Len() - vCar2ToOP.Len() + vCar1ToOP.Len());
		}
		else if (nCar1Dest > nCar2Dest + 1)
		{
			return 1000000.0f;
		}
		else if(nCar1Dest + 1 < nCar2Dest)
		{
			return -1000000.0f;
		}
		else
		{
			return 0.0f;
		}
	}
	
//	-----------------------------------------------------------------------------------------------------------------------------
	
	float CheckVelocityForHandyCup( )
	{
		// Extra fake distance that pushes weaker AI cars toward the catch-up branch. It is added
		// to the real gap in every comparison below.
		float fAddDistFromPlayer = CalculateAddDistFromPlayer();
		if ( GetTracer().Is(4))
		{

			CalculatingGlobalOnBajaPos(false);
			
			// When the human is ahead, the AI's place is lowered by one before it goes to
			// cTrackData, so the stored value counts only the AI cars ahead.
			if(m_fFakeHumanPlace < m_nThisDriverFakePlace)
			{
				cTrackData.GetCar(m_nCarIndex).SetPlace(m_nThisDriverFakePlace-1);
			}
			else
			{
				cTrackData.GetCar(m_nCarIndex).SetPlace(m_nThisDriverFakePlace);
			}
		}
		else if ( GetRace().GetHumanDriver().GetPlace()<GetDriver().GetPlace() )
		{
			cTrackData.GetCar(m_nCarIndex).SetPlace( GetDriver().GetPlace()-1 );
		}
		else
		{
			cTrackData.GetCar(m_nCarIndex).SetPlace( GetDriver().GetPlace() );
		}
		
		// A positive gap means the human is ahead. Then the handicap boost applies, but only for
		// NormalRaceCarTracer races with the handicap on.
		if ( m_fDistFromPlayer+fAddDistFromPlayer > 0.0f )
		{
			if(GetTracer() instanceof NormalRaceCarTracer  && m_bHandyCup)
			{
				GetEngine().SetConstPower(GetPowerForHandicap(fAddDistFromPlayer));
			}
		}
		else
		{
			float fVelToslowdownTresh=0.0f;
			float fAILinearvelTresh=0.0f;
			float fSpeedDiffTresh=0.0f;

			fVelToslowdownTresh = m_fVelToslowdownTresh;
			fAILinearvelTresh = m_fAILinearvelTresh;
			fSpeedDiffTresh = 20.f;
			
			if(m_bHandyCup)
			{
				// When the AI leads, power drops back to base so any earlier boost is removed.
				GetEngine().SetConstPower(m_fBasePower);
			}
			boolean bLosowa = losowa.nextBoolean();
			boolean bVelocityToSlowDown = false;
			
			// Example with the default thresholds: a human at 50 km/h (below 100) means the AI
			// slows only above 60 km/h. A human at 150 km/h means the AI slows once it passes 130
			// km/h.
			if ( fPlayerVelocityInkmh < fVelToslowdownTresh )
			{
				if(m_fLinearVelocityInkmh > fAILinearvelTresh)
					bVelocityToSlowDown = true;
				else
					bVelocityToSlowDown = false;
			}
			
			else if(m_fLinearVelocityInkmh > fPlayerVelocityInkmh - fSpeedDiffTresh)

			{
				bVelocityToSlowDown = true;
			}
			else
			{
				bVelocityToSlowDown = false;
			}
			
			// A random coin flip halves how often a full hardcore stop starts. The second branch
			// opens only the 4 s window without the stop flag, which blocks new stops until the
			// window expires.
			if ( ( m_fDistFromPlayer+fAddDistFromPlayer < -fDistToRun ) && bVelocityToSlowDown && bLosowa && m_fHardcoreTime == 0.0f)
			{
				
				m_bHardcoreStop = true;
				m_fHardcoreTime = 4.0f;
				
			}
			else if ( ( m_fDistFromPlayer+fAddDistFromPlayer < -fDistToRun ) && ( m_fLinearVelocityInkmh > (fAILinearvelTresh + 10.f) ) && m_fHardcoreTime == 0.0f  )
			{
				m_fHardcoreTime = 4.0f;
			}
			else if ( m_bHardcoreStop && ( m_fDistFromPlayer+fAddDistFromPlayer >= -fDistToRun ) ) // gracz zblizyl sie do bota
			{
				m_fHardcoreTime = 0.0f;
				m_bHardcoreStop = false;
			}
			
			// With the handicap off, any slowdown state set above is cleared at once, so only the
			// place and power updates remain.
			if(!(m_bHandyCup))
			{
				m_fHardcoreTime = 0.0f;
				m_bHardcoreStop = false;
			}
		}

		pos.Set(GetDriver().GetCar().GetPositionVectorVolatile().AddStatic(GetDriver().GetCar().GetForwardVectorVolatile()));
		
		// Samples the surface one forward vector ahead of the car. The result is shifted by one
		// before CalcAngleTreshold compares it with the _SURF_ constants.
		m_nLastSurface = GetRace().GetTrackModule().GetSurfaceType(pos)+1;
	
		// The order matters: a near-unlimited base speed is set first, grip factors are updated,
		// then SpeedLimit can only lower the value.
		float fSaveVelocity = CalcBaseSpeed();

		ModifySlideFactor(fAddDistFromPlayer);

		fSaveVelocity = SpeedLimit(fSaveVelocity);
		
		if ( RallyGame.m_bUseDeveloperKeys)
		{
			// Developer keys can cap the target at 50 km/h or stop the car. Stopping also pushes
			// the respawn timestamp and reset timing so the parked car is not respawned at once.
			if ( m_bHalfASpeed ) fSaveVelocity = 50.0f * m_fkmhTocms;
			if ( m_bStop )
			{
				fSaveVelocity = 0.0f;
				m_fTimeToRespawn = 10.f;
				m_nMinimumTrackPoint = m_CurrTrackPoint;
				m_fTimeFromLastIncTrackPoint = 0.f;
		
				m_fBaseTime = m_fNow;
			}
		}
		
		return fSaveVelocity;
	}
	
    static float _MIN_AI_TO_PLAYER_HP_COEFF = 1.f;
    static float _MAX_AI_TO_PLAYER_HP_COEFF = 1.4f;
    static float _MAX_FAKE_DIST_ADD = 12000.0f;
	
    float CalculateAddDistFromPlayer()
    {
		float fPlayerPower = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower();
		float fCoeff = m_fBasePower / fPlayerPower;
		// The power ratio of AI to human, interpolated between 1.0 and 1.4, scales 12000 cm plus
		// m_fHandyTurnOn. A human engine power of zero makes the ratio infinite.
		float fDistToAdd = Tools.InterpLinear(_MIN_AI_TO_PLAYER_HP_COEFF, _MAX_AI_TO_PLAYER_HP_COEFF,fCoeff)*(_MAX_FAKE_DIST_ADD+m_fHandyTurnOn);
		return fDistToAdd;
    }
	
    static float _MAX_AI_TO_PLAYER_POWER_COEFF = 1.3f;
    static float _MIN_AI_TO_PLAYER_POWER_COEFF = 1.f;
    
    float GetPowerForHandicap(float fAddDistFromPlayer)
    {
		float fPowerCoeff = 1.0f;
		// Beyond m_fHandyTurnOn the full multiplier applies. Between TurnOff and TurnOn the
		// interpolation factor blends from 1 up to it. For example, a factor of 0.5 with a
		// multiplier of 3 gives 2, doubling base power.
		if ( m_fDistFromPlayer+fAddDistFromPlayer >= m_fHandyTurnOn )
		{
		    fPowerCoeff = GetAIPowerDependentMaxPowerMul();
		}
		else if ( m_fDistFromPlayer+fAddDistFromPlayer >= m_fHandyTurnOff )
		{
		    fPowerCoeff = Tools.InterpLinear(m_fHandyTurnOff, m_fHandyTurnOn,  m_fDistFromPlayer+fAddDistFromPlayer );
		    fPowerCoeff = 1 + fPowerCoeff * ( GetAIPowerDependentMaxPowerMul() - 1);
		}
		return m_fBasePower * fPowerCoeff;
    }
	
    static float _MAX_POWER_MUL_FOR_AI_POWER = 60.f;
    static float _MIN_POWER_MUL_FOR_AI_POWER = 300.f;
    static float _MAX_POWER_MUL = 3.f;
    static float _MIN_POWER_MUL = 1.5f;
    
    float GetAIPowerDependentMaxPowerMul()
    {
		// Weaker AI engines get a larger maximum boost: below 60 power the multiplier is 3, from
		// 300 up it is 1.5, and values in between are blended with the interpolation factor
		// inverted so the boost falls as power rises.
		if ( m_fBasePower < _MAX_POWER_MUL_FOR_AI_POWER )
		{
		    return _MAX_POWER_MUL;
		}
		else if ( m_fBasePower < _MIN_POWER_MUL_FOR_AI_POWER )
		{
		    float fAIPowerCoeff = 1 - Tools.InterpLinear(_MAX_POWER_MUL_FOR_AI_POWER, _MIN_POWER_MUL_FOR_AI_POWER, m_fBasePower );
		    return _MIN_POWER_MUL + fAIPowerCoeff*(_MAX_POWER_MUL - _MIN_POWER_MUL);
		}
		
		return _MIN_POWER_MUL;
	
    }
    
//	------------------------------------------------------------------------------------------------------------------------------------------------
    
    float CalcAngleTreshold()
    {
		// The heading dead zone is twice as wide on tarmac. There DoTurning lets larger angle
		// errors pass without pressing a steering key.
		if ( m_nLastSurface == _SURF_TARMAC )
		{
		    return 0.34905556f; //20 stopni
		}
		
		return 0.17452778f; //10 stopni
    }
    
//		------------------------------------------------------------------------------------------------------------------------------------------------
    
    void ProcessBT()
    {
		// Holds RPM inside a band from 3500 to 4100. Below it the throttle is pressed, above it
		// released, and in between the previous pedal state is kept, which avoids toggling every
		// step.
		float fOptimalRPM = 4000.0f;
		float fDeltaDown = 500.0f;
		float fDeltaUp = 100.0f;
	
		float fRPM = GetEngine().GetRPM();
		
		if ( fRPM < fOptimalRPM-fDeltaDown )
		{
		    Accelerate(false);
		}
	
		if ( fRPM > fOptimalRPM+fDeltaUp )
		{
		    AccelerateRelease(false);
		}
    }
    
//	------------------------------------------------------------------------------------------------------------------------------------------------
    
    float fEngineVolume = 0.0f;
    static float fCrashLogUpdate = -1.0f;
    int m_nWhatCar = 0;
    
    void OnODEPreStep( float fStepSize )
    {
		float fTajm = GetRace().GetClock().GetRaceTime();
		
		// Only the car whose index equals m_nWhatCar advances this shared static timestamp, at
		// most every 0.5 s. A rewound clock pulls it back.
		if ( m_nCarIndex == m_nWhatCar && ( fCrashLogUpdate+ 0.5f) < fTajm )
		{
		    fCrashLogUpdate = fTajm;
		}
		else if ( fTajm < fCrashLogUpdate )
		{
	
		    fCrashLogUpdate = fTajm;
		}
	
		super.OnODEPreStep( fStepSize );
	
		m_fNow = ODE_GetCurrentTime();
		// -1 marks an unset frame time, which is replaced by the current physics time.
		if ( m_fLastFrameTime == -1) m_fLastFrameTime = m_fNow;
	
		// Until m_bProcessAI is set, every step re-checks that wheels, the physics body and a
		// running race exist, and returns early if any is missing.
		if(!m_bProcessAI)//inicjalizacja przed startem
		{
		    if ( m_aPhysicsWheels == null )
			return;

		    CheckEnv();

		    if ( IsPlayingReplay() )
			return;
		    
		    if ( RallyGame.GetCurrentTrackModule().GetReplayManager() != null && RallyGame.GetCurrentTrackModule().GetReplayManager().IsPlaying() )
			return;
		    
		    if ( !IsODECreated() )
			return;

		    if(m_bJAVACarPhysicsDisabled)
		    {
		    	return;
		    }
		    //wyscig jeszcze nie wystartowal
		    // A track without track points gives the AI no route: it stays held as before the start.
		    if ( GetRace().m_RaceTimer.GetRaceTime() == 0.0f || ((NormalRaceCarTracer)GetTracer()).m_TrackDesc.GetTrackPointsCount() == 0 )
		    {
				// Before the start the car is held braked in first gear with no throttle. The
				// respawn timestamp of 20 keeps the first respawn from happening before 23 s of
				// race time, and the ranking statics are cleared for a fresh race.
				m_fTimeToRespawn = 20.0f;
				m_fInputBwd = 0.0f;
				BrakeAI(false);
				AccelerateRelease(false);
				ChangeGear ( 1 );
				m_fLastFrameTime = 0.0f;
				m_fBaseTime = m_fNow;
				
				m_fLastPositionOnTrackUpdate = 0.0f;
				m_fFakeHumanPlace = -1;
				m_nThisDriverFakePlace = -1;
				
				if ( GetTracer().Is(4))
				{
					((BajaRaceCarTracer)GetTracer()).m_iCurrOrientationPoint = 0;//resetuje orientation point
					CalculatingGlobalOnBajaPos(true);
				}
				return;
		    }

		    if ( m_bInitFirstTrackPoint)// jeden raz!
		    {
		    	// Runs once: InitAllData clears m_bInitFirstTrackPoint and sets m_cTrackDesc,
		    	// which the tyre choice right after it reads.
		    	InitAllData( );
		    	SetBestRaceTyresForAI();
		    }

		    m_bProcessAI = true;
		}
	
		if ( IsPlayingReplay() )
			return;
	
		if (  RallyGame.GetCurrentTrackModule().GetReplayManager() != null && RallyGame.GetCurrentTrackModule().GetReplayManager().IsPlaying() )
			return;
	
		// The map marker is updated even while the AI is inactive, so it keeps tracking the car.
		UpdatePosOnGPS();
		
		if ( !GetCarTracer().IsAIActive() )
		    return;
	
	
		ODE_BodyGetLinearVel (m_nBody, m_velocity );
	
		ODE_BodyGetPosition( m_nBody, m_CarPosition );
		// Position and direction vectors are flattened to the XZ plane so steering and overtaking
		// work in 2D.
		m_CarPosition.fY = 0.0f;

		ODE_BodyGetForwardVector( m_nBody, m_CarAt );
		m_CarAt.fY = 0.0f;
		m_CarAt.Normalize();
	
		// m_CarRight actually holds the body's left vector. The negated copy goes to m_cCot, while
		// DoTurning uses the left one to sign the angle.
		ODE_BodyGetLeftVector( m_nBody, m_CarRight );
		m_CarRight.fY = 0.0f;
		m_CarRight.Normalize();
	
		m_cCot.SetCellIndex( m_CurrTrackPoint );
		m_cCot.SetPos( m_CarPosition );
		m_cCot.SetRight( m_CarRight.MulStatic(-1.0f));
		m_cCot.SetVelocity( m_velocity );
	
	 
		m_fLinearVelocity = m_velocity.Len();
		m_fLinearVelocityInkmh = m_fLinearVelocity*m_fcmsTokmh;
	
		m_cCot.SetLinearVel( m_fLinearVelocity );
	// wyliczamy pozycje targetu dla auta
		m_vTargetPos.Set( cTrackData.GetTarget(m_nCarIndex, m_CarPosition, m_CarAt) );
		
		//ustalenie obecnego TrackPointa
		m_CurrTrackPoint = m_cCot.GetCellIndex();
		
		if ( GetTracer().Is(4))
		{
			m_fDistFromPlayer = GetDistanceFromPlayerOnBaja();
		}
		else
		{
			 // For lap races the gap is the lap difference times lap length plus the difference in
			 // distance from start. Example: human on lap 3 at 500, AI on lap 2 at 9000, lap 10000
			 // gives 10000 + 500 - 9000 = 1500, so the human leads by 1500 cm.
			 float fLapMod = ( ((NormalRaceCarTracer)GetRace().GetHumanDriver().GetCar().GetTracer()).GetCurrentLap() - ((NormalRaceCarTracer)GetTracer()).GetCurrentLap()) * cTrackData.fLapLenght;
			    m_fDistFromPlayer = (fLapMod + ((NormalRaceCarTracer)GetRace().GetHumanDriver().GetCar().GetTracer()).GetDistanceFromStart() - ((NormalRaceCarTracer)GetTracer()).GetDistanceFromStart());
		}
		// CheckVelocityPhase2 may replace the target this step. If it declines while an earlier
		// overtake is still active, the stored sideways offset keeps steering the car around the
		// human.
		if ( !CheckVelocityPhase2() && !m_bNoColisionNow )
		{
			m_vTargetPos.Add(m_vNaZachodzonke);
			if(m_fDistFromPlayer > 600.0f || m_fDistFromPlayer < -800.0f)
			{
				m_vNaZachodzonke.Set(0.0f, 0.0f, 0.0f);
				m_bNoColisionNow = true;
			}
		}
		if(m_fDistFromPlayer > 600.0f || m_fDistFromPlayer < -800.0f)
		{
				m_bNoColisionNow = true;
		}
		
		DoTurning(fStepSize);
		
		CalcHardBrake(fStepSize);
		
		// CalcHardBrake runs first, so the slowdown timer is counted down before
		// CheckVelocityForHandyCup may open a new window, and the new target speed is then read by
		// DoAccelerateOrBrake.
		m_aximumSpeed = CheckVelocityForHandyCup();
		
		DoAccelerateOrBrake();
		
		CheckIsReverseNeeded();
		
		ProcessNitro();
	
		}
	
	
	Vector vPos = new Vector();
	Vector vNewPos = new Vector();
	Vector vCarForward = new Vector();
	
	void UpdatePosOnGPS()
	{
	    HUD cHud = GetRace().GetHumanDriver().GetHUD();
	    
	    if(cHud == null)
		return;
	    
	    // Each AI car finds its own marker by the element name ID_AI_ followed by its one-based
	    // track data index. Without that element nothing is drawn.
	    UIButton cArrow  = (UIButton)cHud.GetElem(new StringBuffer("ID_AI_").append(m_nCarIndex+1).toString());
	    UIButton cPlayer = (UIButton)cHud.GetElem("ID_MAP_CAR");
	    
	    if(cArrow == null)
	    {
	    	return;
	    }
	    
	    cArrow.SetColor( 1f, 0f, 0f );
	    cArrow.Show();
	    
	    // World position is turned into map-texture coordinates by level size and margin scale,
	    // made relative to the human's spot on the texture, then scaled by the map widget size
	    // over the zoom.
	    vPos.fX = m_CarPosition.fX/cHud.m_vLevelSize.fX/cHud.m_fMarginMapScale;
	    vPos.fZ = m_CarPosition.fZ/cHud.m_vLevelSize.fZ/cHud.m_fMarginMapScale;  
	    
	    vPos.fX -= cHud.CarPosOnTexture().fX;
	    vPos.fZ -= cHud.CarPosOnTexture().fZ;
	    
	    vPos.fX *= cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom;
	    vPos.fZ *= cHud.m_cMapTrack.GetSize().fY/cHud.m_fCurrentZoom;
	    
	    // Map rotation is in degrees and is negated so the marker turns with the rotated map. X
	    // and Z become screen X and Y.
	    float fRotSin = (float)Math.sin( -(cHud.GetMapRot()*3.1415f/180f) );
	    float fRotCos = (float)Math.cos( -(cHud.GetMapRot()*3.1415f/180f) );
	    
	    vNewPos.fX = vPos.fZ*fRotSin + vPos.fX*fRotCos;
	    vNewPos.fY = vPos.fZ*fRotCos - vPos.fX*fRotSin;
	    
	    
	    //bot poza mapa - przyciagamy do krawedzi i ukrywamy
	    if(vNewPos.Len() > cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom/4f)
	    {
			vNewPos.Normalize();
			vNewPos.Mul(cHud.m_cMapTrack.GetSize().fX/cHud.m_fCurrentZoom/4f);
			cArrow.SetTextureAlpha(0f);
	    }
	    else
	    {
			cArrow.SetTextureAlpha(1f);
	    }
	    // The marker is placed relative to the human's map marker, which sits at the centre of
	    // this offset.
	    vNewPos.fX+=((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fX;
	    vNewPos.fY+=((UIButton)cHud.GetElem("ID_MAP_CAR")).GetPos().fY;
	    cArrow.SetPos( vNewPos );
	    
	    //	    Rotate
	    float m_fAIAngle = 0f;
	    this.GetForwardVector(vCarForward);
	    vCarForward.fY = 0f;
	    vCarForward.Normalize();
	    // acos only covers 0 to 180 degrees, so a negative X component mirrors the heading to
	    // cover the full circle. The extra 180 degrees turns the arrow to match the map.
	    if ( vCarForward.fX < 0.0f )
	    {
			m_fAIAngle = 360 - Tools.acos(vCarForward.fZ)*180f/3.14159265f + 180f;
	    }
	    else
	    {
			m_fAIAngle = Tools.acos(vCarForward.fZ)*180f/3.14159265f + 180f;
	    }
	    float fMapRot = cHud.GetMapRot();
	    cArrow.SetRotation( -m_fAIAngle + fMapRot );
	}
	
	 void CheckEnv()
	 {
	
	 }
	
	 float CalcBaseSpeed()
	 {
		// 1000 km/h is a deliberately unreachable speed, so without a track limit the pedals stay
		// in the throttle band.
		return 1000.0f * m_fkmhTocms;
	 }
	 
	 float SpeedLimit(float fSaveVelocity)
	 {
		// Speed limits z danych trasy.
			float dist = cTrackData.GetDistanceToLimit(m_CurrTrackPoint, m_nCarIndex);
			// Any distance above -1 means a limit lies ahead. The allowed speed ramps linearly
			// from the limit up to 300 km/h over 15000 cm, after a 4000 cm margin before the
			// limit.
			if (dist>-1.0f) {
			    float limit = cTrackData.GetNextLimit()*m_fLinearSpeedMul;
			    dist -= 4000.0f;
			    if (dist<0.0f) dist = 0.0f;
				    // Example: a 60 km/h limit 10000 cm away leaves 6000 after the margin, so the
				    // cap is 60 + 240 / 15000 × 6000 = 156 km/h, about 4333 cm/s.
				    if ((limit + (300.0f-limit)/15000.0f *  dist )*m_fkmhTocms < fSaveVelocity) {
				    	// Jesli predkosc przekroczyla limit AI zmniejsza ja o polowe...
					if (dist==0.0f && m_fLinearVelocityInkmh > limit+5.0f ) { 
					    fSaveVelocity = (limit*0.5f*m_fkmhTocms );
				    }
					else
					{
				    	// w przeciwnym razie odpowiednio ogranicza predkosc
				    	fSaveVelocity = (limit + (300.0f-limit)/15000.0f *  dist )*m_fkmhTocms;
				    }
				}
				
			}
		return fSaveVelocity;
	 }
	 
	 void ModifySlideFactor(float fAddDistFromPlayer)
	 {
		// Tracers reporting Is(2) always drive with neutral grip, whatever the difficulty or gap.
		if ( GetTracer().Is(2) )
		{
			m_fSlideFrontScale = 1.0f;
			m_fSlideRearScale = 1.0f;
		}
		else
		{
		// kiedy auto zderzylo sie z graczem (patrz metoda OnODECollisionAll() ) , to juz nie modyfikuja tego
			if (m_bLowerSlideScale) return;
				if(GetCarTracer().CanChangeSlideFactor() == false)
				{
					return;
				}
				
						if ( cTrackData.GetDifficultyLvl() == 2 ) //hardcore
						{
							if ( m_bPursuit )
							{
								// In hardcore pursuit, grip rises with the human's lead (beyond
								// 1500 cm gives 3, a positive lead gives 2, else 1.3) and the
								// weight ratio is forced to 0.92.
								if ( m_fDistFromPlayer+fAddDistFromPlayer > 1500.0f )
								{
									m_fSlideFrontScale = 3.0f;
									m_fSlideRearScale = 3.0f;
									m_fWeightBottomRatio = 0.92f;
								}
								else if ( m_fDistFromPlayer+fAddDistFromPlayer > 0.0f )
								{
									m_fSlideFrontScale = 2.0f;
									m_fSlideRearScale = 2.0f;
									m_fWeightBottomRatio = 0.92f;
								}
								else
								{
									m_fSlideFrontScale = 1.3f;
									m_fSlideRearScale = 1.3f;
									m_fWeightBottomRatio = 0.92f;
								}
							}
							else
							{
								m_fSlideFrontScale = 1.3f;
								m_fSlideRearScale = 1.3f;
								m_fWeightBottomRatio = m_fDefaultWeightBottomRatio;
							}
						}
						else if ( cTrackData.GetDifficultyLvl() == 1 ) //realistic
						{
							if ( m_bPursuit )
							{
								// Realistic pursuit only boosts grip when the human leads by more
								// than 3000 cm, and by more beyond 6000. Other difficulty values
								// leave the factors unchanged.
								if ( m_fDistFromPlayer+fAddDistFromPlayer > 6000.0f )
								{
									m_fSlideFrontScale = 3.0f;
									m_fSlideRearScale = 3.0f;
								}
								else if ( m_fDistFromPlayer+fAddDistFromPlayer > 3000.0f )
								{
									m_fSlideFrontScale = 1.5f;
									m_fSlideRearScale = 1.5f;
								}
								else
								{
									m_fSlideFrontScale = 1.0f;
									m_fSlideRearScale = 1.0f;
								}
							}
							else
							{
								m_fSlideFrontScale = 1.0f;
								m_fSlideRearScale = 1.0f;
							}
						}
						else if ( cTrackData.GetDifficultyLvl() == 0 ) //arcade
						{
							m_fSlideFrontScale = 1.0f;
							m_fSlideRearScale = 1.0f;
							{
								m_fSlideFrontScale = 1.0f;
								m_fSlideRearScale = 1.0f;
							}
						}
						
						
		}
	 }

//		##################################################################################################

	 private final Vector m_vrWskazowyMul = new Vector();
	 private final Vector m_vrCheckIntersection = new Vector();
	 
	 boolean CheckVelocityPhase2()
	 {
	    
			RaceDriver cHumanDriver = GetRace().GetHumanDriver();
			CarInRace cHumanCar = cHumanDriver.GetCar();
			int iBody = cHumanCar.ODE_BodyGetID(cHumanCar.m_sCarMainBody);
			cHumanCar.ODE_BodyGetLinearVel ( iBody, vHumanCarVelocity );
			vHumanCarVelocity.fY = 0.0f;
			
			iBody = ODE_BodyGetID(m_sCarMainBody);
			ODE_BodyGetLinearVel ( iBody, vAICarVelocity );
			
			vABSVelocity.Set(vAICarVelocity.SubStatic(vHumanCarVelocity));
			
			fPlayerVelocityInkmh = vHumanCarVelocity.Len()*m_fcmsTokmh;
			
			
			
	
	      // Overtaking is only considered when this car is behind the human by place, the human's
	      // place is known, and this car is faster.
	      if ( GetDriver().GetPlace()<cHumanDriver.GetPlace() )//jesli bot jest przed prezesem
			    return false;
	      
			if ( cHumanDriver.GetPlace()<1 )//jesli miejsce prezesa nie jest ustalone
			    return false;
	   
			if ( vHumanCarVelocity.Len()>vAICarVelocity.Len() )
			    return false;
	   
			// Also needs the AI to catch up within fTimeToColision seconds. Example: a closing
			// speed of 1000 cm/s gives 3000 cm in 3 s, which is less than a 5000 cm gap minus 600,
			// so there is no overtake.
			if ( vHumanCarVelocity.SubStatic( vAICarVelocity ).Len() * fTimeToColision < cHumanCar.GetPositionVectorVolatile().SubStatic( GetPositionVectorVolatile() ).Len()-600.0f  )//czyli jesli nie dogoni prezesa w ciagu fTimeToColision sekund, to nie!
					    return false;
	      
			// Prostokat samochodu prezesa
			vForwardLeft.Set(cHumanCar.GetPositionVectorVolatile());
			vForwardRight.Set(vForwardLeft);
			vRearLeft.Set(vForwardLeft);
			vRearRight.Set(vForwardLeft);
		    
			cHumanCar.ODE_BodyGetForwardVector ( cHumanCar.ODE_BodyGetID(cHumanCar.m_sCarMainBody), vAt );
			cHumanCar.ODE_BodyGetLeftVector ( cHumanCar.ODE_BodyGetID(cHumanCar.m_sCarMainBody), vRight );
			
		    // Kat pomiedzy osia Z a wektorem kierunku
			float fHumanAngle = (float) Math.acos(vAt.Dot(vZ1));
			if ( vRight.Dot(vZ1)>0.0f ) fHumanAngle = -fHumanAngle;
			
			float fSinHA = (float)Math.sin(fHumanAngle);
			float fCosHA = (float)Math.cos(fHumanAngle);
			
			vTmp.Set(cHumanCar.GetForwardLeft());
		    vForwardLeft.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
			vForwardLeft.fY += vTmp.fY;
			vForwardLeft.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
	
			  vTmp.Set(cHumanCar.GetForwardRight());
			  vForwardRight.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
			  vForwardRight.fY += vTmp.fY;
			  vForwardRight.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
	
			  vTmp.Set(cHumanCar.GetRearLeft());
			  vRearLeft.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
			  vRearLeft.fY += vTmp.fY;
			  vRearLeft.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
	
			  vTmp.Set(cHumanCar.GetRearRight());
			  vRearRight.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
			  vRearRight.fY += vTmp.fY;
			  vRearRight.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
			  
			  //===--------------------------------------------------
	
		      vTmp.Set(vRearLeft.SubStatic(vRearRight));
		      vTmp.Normalize();
		      vTmp.Mul(70.0f);
	
		      vForwardLeft.Add(vTmp);
		      vRearLeft.Add(vTmp);
	        
		      vTmp.Mul(-1.0f);
		      vForwardRight.Add(vTmp);
		      vRearRight.Add(vTmp);
			  
			  //===--------------------------------------------------
	       
	      	  vThisCarFL.Set(GetPositionVectorVolatile());
	          vThisCarFR.Set(vThisCarFL); 
	    
	    	// Kat pomiedzy osia Z a wektorem kierunku
	          fHumanAngle = (float) Math.acos(m_CarAt.Dot(vZ1));
	          if ( m_CarRight.Dot(vZ1)>0.0f ) fHumanAngle = -fHumanAngle;
	    
	          fSinHA = (float)Math.sin(fHumanAngle);
	          fCosHA = (float)Math.cos(fHumanAngle);
	    
	          vTmp.Set(this.GetForwardLeft());
	          vThisCarFL.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
	          vThisCarFL.fY += vTmp.fY;
	          vThisCarFL.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
	    
	          vTmp.Set(this.GetForwardRight());
	          vThisCarFR.fX += vTmp.fX*fCosHA + vTmp.fZ*fSinHA;//obrót
	          vThisCarFR.fY += vTmp.fY;
	          vThisCarFR.fZ += -vTmp.fX*fSinHA + vTmp.fZ*fCosHA;
	    
	          vWskazowy.Set( m_vTargetPos.SubStatic(GetPositionVectorVolatile()) );
	          
	          m_vrWskazowyMul.Set(vWskazowy);
	          m_vrWskazowyMul.Mul (fTimeToColision);
	// sprawdzamy czy tor jazdy bota przecina przekatne prostokata gracza
	    
		m_vrCheckIntersection.Set( vAICarVelocity );
		m_vrCheckIntersection.Normalize();
		m_vrCheckIntersection.Mul( 500.0f  );
	
		m_vrCheckIntersection.Add(m_vrWskazowyMul);
	    
		m_vrCheckIntersection.Add(vThisCarFR);
		
		// If that misses, two more probes along the target direction, from the front-right and
		// then the front-left corner, are tested against the other diagonal. No hit means no
		// overtake.
		if (!cTrackData.CheckIntersection(vForwardLeft, vRearRight, vThisCarFR, m_vrCheckIntersection))
		{
			m_vrCheckIntersection.Set(vWskazowy);
			m_vrCheckIntersection.Normalize();
			m_vrCheckIntersection.Mul(500.0f);
			m_vrCheckIntersection.Add(m_vrWskazowyMul);
			
			m_vrCheckIntersection.Add(vThisCarFR);
			if ( !cTrackData.CheckIntersection(vForwardRight, vRearLeft, vThisCarFR, m_vrCheckIntersection))
			{
				m_vrCheckIntersection.Set(vWskazowy);
				m_vrCheckIntersection.Normalize();
				m_vrCheckIntersection.Mul(500.0f );
				m_vrCheckIntersection.Add(m_vrWskazowyMul);
				
				m_vrCheckIntersection.Add(vThisCarFL);
				if (!cTrackData.CheckIntersection(vForwardRight, vRearLeft, vThisCarFL, m_vrCheckIntersection))
				{
					//jesli zadne przeciecie, nie wyprzedzamy
					return false;
				}
			}
		}
	
	//	===========================================================================================================================================================	
	//	                                                     W Y P R Z E D Z A N I E
	//	=============================================================================================================================================================	
		
			if ( cTrackData.Get(m_CurrTrackPoint).m_bCellOnBridge )
			{
				m_aximumSpeed = vHumanCarVelocity.Len();
				return false;
			}
		
			double fDistBefore = 0;
			double fDistAfter = 0;
		
		//--------------------------------------------------------------------
		//CheckSideBeforeChange
		//--------------------------------------------------------------------	
		
			vAICarPosition.Set(GetPositionVectorVolatile());
			vHumanCarPosition.Set(cHumanCar.GetPositionVectorVolatile());
			vTargetGracza.Set(m_vTargetPos);
		
			int nHumanPtNum = cTrackData.Get(m_CurrTrackPoint).m_nTrackPointIndex;
		
			AITrackCell cCell = cTrackData.Get(nHumanPtNum);
		
			// Walks backwards through cells from the current cell's track point index until it
			// reaches the one matching the tracer's current track point. It stops after returning
			// to the start index, so the walk always ends.
			while ( cCell.m_nTrackPointIndex != ((NormalRaceCarTracer)m_CarTracer).m_iCurrTrackPoint )
			{
			    nHumanPtNum=cTrackData.GetPrevIndex(nHumanPtNum);
			    cCell = cTrackData.Get(nHumanPtNum);
			    if ( nHumanPtNum == cTrackData.Get(m_CurrTrackPoint).m_nTrackPointIndex )
					break;
			}
			vTargetGracza.Set(cCell.m_vTrackPointPosition);
			fDistBefore = vAICarPosition.SubStatic(vHumanCarPosition).Len();
	
			vP1toP2.Set(m_vTargetPos.SubStatic(vAICarPosition));
			vP1toP2.fY = 0.0f;
			vP1toP2.Normalize();
			vSideNormal.Set(-vP1toP2.fZ, 0.0f, vP1toP2.fX);
		
			//gracz
			
			vTargetGracza.Set(cCell.m_vTrackPointPosition);
		
			int nOptSide = cCell.m_nOptimalSide;
			cTrackData.GetIndexOf(cCell);
		
		
			vTargetGracza.Sub(cCell.m_vDotStyczna.MulStatic(  (float)(400*nOptSide) ));
		
		
			fDistAfter = vAICarPosition.SubStatic(vHumanCarPosition).Len();
		
			vP1toP2.Set(m_vTargetPos.SubStatic(vAICarPosition));
			vP1toP2.fY = 0.0f;
			vP1toP2.Normalize();
			vSideNormal2.Set(-vP1toP2.fZ, 0.0f, vP1toP2.fX );
		
			// From here the overtake is committed, so OnODEPreStep keeps the offset until the gap
			// leaves its window.
			m_bNoColisionNow = false;
			
			fAICarToTrkPt = vAICarPosition.SubStatic(cCell.m_vTrackPointPosition).Len();
			fAICarToOptSide = vAICarPosition.SubStatic(cCell.m_vTrackPointPosition.SubStatic(cCell.m_vDotStyczna.MulStatic( (float)(400*nOptSide) ))).Len();
			fHumanCarToOptSide = vHumanCarPosition.SubStatic(cCell.m_vTrackPointPosition.SubStatic(cCell.m_vDotStyczna.MulStatic( (float)(400*nOptSide) ))).Len();
			fAICarToHumanCar = vAICarPosition.SubStatic(vHumanCarPosition).Len();
			fHumanCarToTrkPt = vHumanCarPosition.SubStatic(cCell.m_vTrackPointPosition).Len();
			
			Vector vProjPoint = new Vector();
			Tools.projectPointOnLine(cCell.m_vTrackPointPosition, cCell.m_vTrackPointPosition.SubStatic(cCell.m_vSegmentVector), vAICarPosition, vProjPoint);
			float fCar2RoadDis = vAICarPosition.SubStatic(vProjPoint).Len();
			
			// wyprzedza po stronie optymalnej, chyba ze droga przez srodek toru jest krotsza lub bot jest daleko od drogi
			if ( !( fAICarToHumanCar + fHumanCarToTrkPt - fAICarToTrkPt < fAICarToHumanCar + fHumanCarToOptSide - fAICarToOptSide ) && !( fCar2RoadDis > 2000.0f ) )
			{
				// The target becomes the human position shifted 250 cm along the tangent by the
				// optimal side sign, and the shift is stored so later steps keep it.
				m_vNaZachodzonke.Set(cCell.m_vDotStyczna);
				m_vNaZachodzonke.Mul(250.0f * nOptSide);
				m_vTargetPos.Set(vHumanCarPosition);
				m_vTargetPos.Add(m_vNaZachodzonke);
				
				cTrackData.GetCar(m_nCarIndex).SetCellIndex(nHumanPtNum);
				m_CurrTrackPoint = cTrackData.GetCar(m_nCarIndex).GetCellIndex();
				return true;
			}
			
			m_vNaZachodzonke.Set(0.0f, 0.0f, 0.0f);
			// Otherwise the shift uses the opposite sign and is not stored, so it lasts only this
			// step. Both branches snap the car's cell to the walked-back index.
			m_vTargetPos.Set(vHumanCarPosition.AddStatic(cCell.m_vDotStyczna.MulStatic( 250.0f * -nOptSide )));
			 
			cTrackData.GetCar(m_nCarIndex).SetCellIndex(nHumanPtNum);
			m_CurrTrackPoint = cTrackData.GetCar(m_nCarIndex).GetCellIndex();
			    
			return true;
	    }
		
	    public void Handicap( boolean b )
	    {
	    	// Writes the static flag, so every AI car's handicap changes together.
	    	m_bHandyCup = b;
	    }
	    
	    
//	    -----------------------------------------------------------------------------------------------------------------------------------
	    
	     void SetWheelsTurnTo(float fTurn, float fStepSize)//obraca kola w strone fTurn z ograniczona predkoscia
	     {
	    	 // The wheel can move at most m_fMaxTurnRatio × step per call. For example, 2.618 ×
	    	 // 0.01 s ≈ 0.026. A smaller remaining gap is closed exactly, otherwise the wheel
	    	 // steps toward the request.
	    	 float fMaxTurnRatio = m_fMaxTurnRatio * fStepSize;
	    	 
	    	 float fLastTurnRatio = m_fCurrentFrontWheelTurn * m_fMaxWheelAngleVisibleRAD;
	    	 
	    	 if(Math.abs(fTurn - fLastTurnRatio) < fMaxTurnRatio)
	    	 {
	    		 m_fCurrentFrontWheelTurn = fTurn / m_fMaxWheelAngleVisibleRAD;
	    	 }
	    	 else
	    	 {
		    		
	    		 if(fTurn - fLastTurnRatio < 0.0f)
	    		 {
	    			 fMaxTurnRatio= -fMaxTurnRatio;
	    		 }

	    		 m_fCurrentFrontWheelTurn += fMaxTurnRatio / m_fMaxWheelAngleVisibleRAD;
	    		 
	    	 }
	    }
	    
	    
//	    -----------------------------------------------------------------------------------------------------------------------------------	     
	    
	    void DoTurning(float fStepSize)
	    {
	    	//Turn according to the angle
	    	
	        m_vTargetVector.Set( m_vTargetPos.SubStatic(m_CarPosition) );
	        m_vTargetVector.fY = 0.0f;
	        m_vTargetVector.Normalize();
	    	    
	    	    
	        // acos gives an error from 0 to π. The sign comes from the left vector stored in
	        // m_CarRight, so positive means the target lies on the left side.
	        angle = (float) Math.acos( m_CarAt.Dot(m_vTargetVector) );
	    	    
	    	    
	    	    
	        if ( m_CarRight.Dot(m_vTargetVector)<0.0f )
	        {
	            angle=-angle;
	        }
	    	    
	        fAngleTreshold = CalcAngleTreshold();
	        
	        
	        fTurn = Math.abs(angle);
	        
	        // Errors are clamped to 30 degrees (0.5236 rad) and scaled to 0 to 1. For example,
	        // -0.3 rad gives about 0.573 toward the right.
	        if ( fTurn>0.52358335f ) fTurn = 0.52358335f;
	        
	        fTurn /= 0.52358335f;
	        
	        m_bTurning = false;
	        
	        // While a collision keeps m_bDisableWheelAngleChange set, neither keys nor wheel angle
	        // change.
	        if(!(m_bDisableWheelAngleChange))
	        {
		    	    
		        // Outside the dead zone a steering key is pressed. Inside it both keys are
		        // released, but the wheels still follow the small error.
		        if ( angle < -fAngleTreshold )
		        {
		            TurnRight();
		            TurnLeftRelease();
		            SetWheelsTurnTo(fTurn, fStepSize);
		            m_bTurning = true;
		        }
		        else if ( angle < 0.0f )
		        {
		            TurnRightRelease();
		            TurnLeftRelease();
		            SetWheelsTurnTo(fTurn, fStepSize);
		            
		        }
		    	    
		        if ( angle > fAngleTreshold )
		        {
		            TurnLeft();
		            TurnRightRelease();
		            SetWheelsTurnTo(-fTurn, fStepSize);
		            m_bTurning = true;
		        }
		        else if ( angle > 0.0f )
		        {
		            TurnRightRelease();
		            TurnLeftRelease();
		            SetWheelsTurnTo(-fTurn, fStepSize);
		        }
		    
	        }
	    }
	    
//	    -----------------------------------------------------------------------------------------------------------------------------------
	    
	     void DoAccelerateOrBrake()
		 {
			// The band depends on speed over target. For example, a target of 2000 cm/s and a
			// speed of 5000 gives 2.5×, which is the handbrake-only band. Presses are issued only
			// on entering a band, and the release flags record what must be undone on leaving it.
			if ( m_fLinearVelocity > 3*m_aximumSpeed ) //mocno hamuje
			{
				if( m_bReleaseAccelNeeded )
				{
				    AccelerateRelease(false);
				}
				if( !m_bPressedBrake)
				{
					HandBrakeAI();
				}
				if( !m_bPressedReverse )
				{
				    BrakeAI(false);
				}
				
				m_bPressedBrake = true;
				m_bPressedReverse = true;
				m_bPressedAccel = false;
				
				m_bReleaseBrakeNeeded = true;
				m_bReleaseReverseNeeded = true;
				m_bReleaseAccelNeeded = false;
				
				m_nBreakOrTrottleStage = -3;
				
				// Heavy braking resets grip to neutral unless the collision penalty is active or
				// the tracer forbids it.
				if ( !m_bLowerSlideScale && GetCarTracer().CanChangeSlideFactor() )
				{
					m_fSlideFrontScale = 1.0f;
					m_fSlideRearScale = 1.0f;
				}
			}
			else if ( m_fLinearVelocity > 2.3f*m_aximumSpeed )
			{
			//	Reczny
					if( m_bReleaseAccelNeeded )
					{
					    AccelerateRelease(false);
					}
					if( !m_bPressedBrake)
					{
						HandBrakeAI();
					}
					if( m_bReleaseReverseNeeded )
					{
							BrakeAIRelease(false);
					}
					
					m_bPressedBrake = true;
					m_bPressedReverse = false;
					m_bPressedAccel = false;
					
					m_bReleaseBrakeNeeded = true;
					m_bReleaseReverseNeeded = false;
					m_bReleaseAccelNeeded = false;
					
					m_nBreakOrTrottleStage = -2;
					
					if ( !m_bLowerSlideScale && GetCarTracer().CanChangeSlideFactor() )
					{
					    m_fSlideFrontScale = 1.0f;
					    m_fSlideRearScale = 1.0f;
					}
			}
			else if ( m_fLinearVelocity > 1.5f*m_aximumSpeed || m_cCot.GetReduce() )
			{
			//	Hamuje
					if( m_bReleaseAccelNeeded )
					{
					    AccelerateRelease(false);
					}
					if( m_bReleaseBrakeNeeded )
					{
					    HandBrakeAIRelease();
					}
					if( !m_bPressedReverse )
					{
					    BrakeAI(false);
					}
					
					m_bPressedBrake = false;
					m_bPressedReverse = true;
					m_bPressedAccel = false;
					
					m_bReleaseBrakeNeeded = false;
					m_bReleaseReverseNeeded = true;
					m_bReleaseAccelNeeded = false;
					
					m_nBreakOrTrottleStage = -1;
					
					if ( !m_bLowerSlideScale && GetCarTracer().CanChangeSlideFactor() )
					{
					    m_fSlideFrontScale = 1.0f;
					    m_fSlideRearScale = 1.0f;
					}
			}
			else if ( m_fLinearVelocity > 1.0f*m_aximumSpeed || m_bHardcoreStop)
		
			{
				if( m_bReleaseAccelNeeded )
				{
				    AccelerateRelease(false);
				}
				if(m_bReleaseBrakeNeeded)
				{
					HandBrakeAIRelease();
				}
				if( m_bReleaseReverseNeeded )
				{
					BrakeAIRelease(false);
				}
				m_bPressedAccel = false;
				m_bPressedBrake = false;
				m_bPressedReverse = false;
				
				m_bReleaseBrakeNeeded = false;
				m_bReleaseAccelNeeded = false;
				m_bReleaseReverseNeeded = false;
				
				m_nBreakOrTrottleStage = 0;
			}
			else
			{
		//	Gaz
				if( !m_bPressedAccel)
				{
					Accelerate(false);
				}
				if(m_bReleaseBrakeNeeded)
				{
					HandBrakeAIRelease();
				}
		
				if( m_bReleaseReverseNeeded )
				{
					BrakeAIRelease(false);
				}
		
				m_bPressedAccel = true;
				m_bPressedBrake = false;
				m_bPressedReverse = false;
				
				m_bReleaseBrakeNeeded = false;
				m_bReleaseAccelNeeded = true;
				m_bReleaseReverseNeeded = false;
				
				m_nBreakOrTrottleStage = 1;
			}
		}
	    
//	    -----------------------------------------------------------------------------------------------------------------------------------
	    
	    void CalcHardBrake(float fStepSize)
	    {
	        // Counts the slowdown window down by the physics step, clearing the stop at zero or
	        // once speed drops below 60 km/h.
	        m_fHardcoreTime -= fStepSize;
	        if( m_fHardcoreTime <= 0.0f )//czas zwalniania minal
	        {
	        	m_fHardcoreTime = 0.0f;
	        	m_bHardcoreStop = false;
	        }
	    
	        if ( m_bHardcoreStop && m_fLinearVelocityInkmh < 60.0f )//bot juz wystarczajaco zwolnil
	        {
	        	m_fHardcoreTime = 0.0f;
	        	m_bHardcoreStop = false;
	        }
	    	    
	        if ( m_bHardcoreStop && m_bHandyCup )
	        {
	        	if ( !m_bLowerSlideScale && GetCarTracer().CanChangeSlideFactor() )
	        	{
	        		m_fSlideFrontScale = 1.0f;
	        		m_fSlideRearScale = 1.0f;
	        	}
	        }
		}
	    
//	    -----------------------------------------------------------------------------------------------------------------------------
		/**
		 * Dobiera opony AI do nawierzchni trasy.
		 */
		void SetBestRaceTyresForAI()
	    {
		    // Tarmac share is checked first, then wet tarmac, then gravel above 49. A missing
		    // track description leaves the tyres unchanged.
		    if ( m_cTrackDesc != null )
		    {
				if ( m_cTrackDesc.m_nTarmac>0 )
				{
				    if ( m_cTrackDesc.m_nTarmac<50 )
				    {
						SetTyresType( 9 );
				    }
				    else
				    {
						SetTyresType( 6 );
				    }
				}
				else if ( m_cTrackDesc.m_nWetTarmac>0 )
				{
				    if ( m_cTrackDesc.m_nWetTarmac<50 )
				    {
						SetTyresType( 10 );
				    }
				    else
				    {
						SetTyresType( 8 );
				    }
				}
				else if ( m_cTrackDesc.m_nGravel>49 )
				{
				    SetTyresType( 9 );
				}
				else
				{
				    SetTyresType( 10 );
				}
		    }
	    }
	    
//	    -----------------------------------------------------------------------------------------------------------------------------
		
		void InitAllData( )
		{
		    RallyGame.ms_CurrentPlayer.GetSettings(false);
		    
		    ICarTracer tracer = GetRace().GetHumanDriver().GetCar().GetTracer();
		    // The track description is taken from the human car's tracer, so all cars use the same
		    // track points.
		    m_cTrackDesc = ( (NormalRaceCarTracer)tracer ).m_TrackDesc;
		    
		    GetRace().m_nDriversFinishedRace = 0;
		    
		    // Degrees to radians, which the steering limit and wheel angle conversion both need.
		    m_fMaxWheelAngleVisibleRAD = m_fMaxWheelAngleVisibleDEG * 3.1415f/180;
		    
		    m_fMaxTurnRatio = (m_fMaxWheelAngleVisibleRAD * 2)/m_fFullTurnTime;
		    
		    m_nBody = ODE_BodyGetID( m_sCarMainBody );
		    m_numPoints = m_cTrackDesc.GetTrackPointsCount();
		    m_bInitFirstTrackPoint = false;
		    
		    m_CurrTrackPoint = 0;
		    
		    m_nMinimumTrackPoint  = m_CurrTrackPoint;
		    m_fTimeFromLastIncTrackPoint = 0.f;

		    
		    BrakeAIRelease(false);
		    Accelerate(false);
		    
		    //dane trasy liczy tylko pierwszy bot na liscie kierowcow
		    for(int i = 0; i< GetRace().GetDriversCount();i++)
		    {
		    	if(GetRace().GetDriver(i).GetDriverInfo().IsAI() == false)
		    	{
		    		continue;
		    	}
		    	
		    	AIController cCar = (AIController)GetRace().GetDriver(i).GetCar();
		    	
		    	if(cCar == this)
		    	{
		    		cTrackData.Calculate(m_cTrackDesc);
		    		cTrackData.RemoveCars();
		    	}
		    	
		    	break;
		    }
		    
		    m_nCarIndex = cTrackData.AddCar(this);
		    
		    //sets engine power 
		    float fAIModifier = 1.0f;
		    
		    if ( cTrackData.GetDifficultyLvl() == 0 )//arcade
		    {
		    	fAIModifier = GetRace().GetRaceInfo().m_fAILowModifier;
		    	m_fBasePower = fAIModifier;
		    
		    	// The power floor is stored in the shared race info. Negative means unset: the
		    	// first car below 76, 83 or 90 percent of the human's power sets it, and later
		    	// cars copy it. For example, a human at 200 and a modifier of 120 gives 152.
		    	if ( GetRace().GetRaceInfo().m_fAIModifierLowPowerLow < 0 )
		    	{
		    		if ( m_fBasePower < GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.76f)
			    	{
			    		GetRace().GetRaceInfo().m_fAIModifierLowPowerLow = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.76f;
			    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerLow;
			    	}
		    	}
		    	else
		    	{
		    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerLow;
		    	}
		    }
		    else if ( cTrackData.GetDifficultyLvl() == 1 )//realistic
		    {
		    	fAIModifier = GetRace().GetRaceInfo().m_fAIMedModifier;
		    	m_fBasePower = fAIModifier;
		    	
		    	if ( GetRace().GetRaceInfo().m_fAIModifierLowPowerMed < 0 )
		    	{
		    		if ( m_fBasePower < GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.83f)
			    	{
			    		GetRace().GetRaceInfo().m_fAIModifierLowPowerMed = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.83f;
			    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerMed;
			    	}
		    	}
		    	else
		    	{
		    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerMed;
		    	}
		    }
		    else if ( cTrackData.GetDifficultyLvl() == 2 )//hardcore
		    {
		    	fAIModifier = GetRace().GetRaceInfo().m_fAIHighModifier;
		    	m_fBasePower = fAIModifier;
		    	
		    	if ( GetRace().GetRaceInfo().m_fAIModifierLowPowerHigh < 0 )
		    	{
		    		if ( m_fBasePower < GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.9f)
			    	{
			    		GetRace().GetRaceInfo().m_fAIModifierLowPowerHigh = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.9f;
			    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerHigh;
			    	}
		    	}
		    	else
		    	{
		    		m_fBasePower = GetRace().GetRaceInfo().m_fAIModifierLowPowerHigh;
		    	}
		    }
		    
		    // Power is capped at 320 before the later mode overrides, each of which applies its
		    // own value.
		    if(m_fBasePower > 320.f)
		    {
		    	m_fBasePower = 320.f;
		    }
		    
		    GetEngine().m_fEngineBasePower = m_fBasePower;
		    
		    GetEngine().SetConstPower( m_fBasePower );


		    if ( RallyGame.IsArcadeMode() )//is arcade
		    {
		    	float fArcadepower = 0.0f;
		    	
		    	switch ( cTrackData.GetDifficultyLvl() )
		    	{
		    		//arcade
		    		case 0:
		    			fArcadepower = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.76f;
		    			break;
		    	
		    		//realistic
		    		case 1 :
		    			fArcadepower = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.83f;
		    			break;
		    	    	
		    		//hardcore
		    		default:
		    			fArcadepower = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower() * 0.9f;
		    			break;
		    	}
		    	
		    	if(fArcadepower > 320.f)
		    	{
		    		fArcadepower = 320.f;
		    	}

		    	m_fBasePower = fArcadepower;
		    	GetEngine().m_fEngineBasePower = fArcadepower;
		    	GetEngine().SetConstPower( fArcadepower );
		    }
		    
		    // Later overrides replace earlier ones: arcade mode follows the human's power, Is(1)
		    // fixes 50, and Is(2) gives 85, 95 or 100 percent of the human's power.
		    if ( GetTracer().Is( 1 ) )
		    {
				m_fBasePower = 50.0f;
				GetEngine().m_fEngineBasePower = 50.0f;
				GetEngine().SetConstPower( 50.0f );
		
		    }
		    
		    if ( GetTracer().Is( 2 ) )
		    {
				float fPlayerPower = GetRace().GetHumanDriver().GetCar().GetEngine().GetPower();
				
				switch ( cTrackData.GetDifficultyLvl() )
				{
				    case 0 ://arcade
						m_fBasePower = fPlayerPower*0.85f;
						GetEngine().m_fEngineBasePower = fPlayerPower*0.85f;
						GetEngine().SetConstPower( fPlayerPower*0.85f );
				    	break;
				    	
				    case 1 ://realistic
						m_fBasePower = fPlayerPower*0.95f;
						GetEngine().m_fEngineBasePower = fPlayerPower*0.95f;
						GetEngine().SetConstPower( fPlayerPower*0.95f );
						break;
						
				    default :
						m_fBasePower = fPlayerPower;
						GetEngine().m_fEngineBasePower = fPlayerPower;
						GetEngine().SetConstPower( fPlayerPower );
				    	break;
				}
		    }
		    ///////////////////////////
		    
			cTrackData.GetCar(m_nCarIndex).SetReduce( false );
		    m_cCot = cTrackData.GetCar(m_nCarIndex);
		
		    GetDriver().m_fScore = 0.0f;
		    GetDriver().m_fTmpScore = 0.0f;
		    GetDriver().m_fLastUpdateTime = -1.0f;
		    GetDriver().m_fTimeWithoutSlide = 0.0f;
		    
		    //ligths on
		    if(GetRace().GetRaceInfo().m_fHour < 8.0f || GetRace().GetRaceInfo().m_fHour > 18.0f)
		    {
		    	SetSwitchRoadLights(true);
		    }
		    
		    {
			    // Only keys for the current difficulty are read, and unknown keys are ignored. If
			    // the file is missing, the error is logged and the field defaults remain.
			    ParseKeyword root = GameObject.ParseFile( "DATA\\HandyParams.scr" );
			    
		    	if ( root != null )
		    	{
		
				    //wczytuje parametry handicapu w zaleznosci od trybu: arcade, realistic czy hardcore
				    for ( ParseKeyword cKey = root; cKey != null; cKey=cKey.GetNext() )
				    {
				    	switch ( cTrackData.GetDifficultyLvl() )
				    	{
				    		case 0://arcade
				    	    	
				    			if ( cKey.Equals( "TurnOnLow" ) )
				    			{
				    				// Float.parseFloat throws NumberFormatException on a malformed
				    				// value, so a bad entry aborts the rest of initialisation.
				    				m_fHandyTurnOn = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "TurnOffLow" ) )
				    			{
				    				m_fHandyTurnOff = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "LinearSpeedMulLow" ) )
				    			{
				    				m_fLinearSpeedMul = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDistLow" ) )
				    			{
				    				fDistToRun = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDist2Low" ) )
				    			{
				    				fDistToRun2 = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeedLow" ) )
				    			{
				    				m_fAILinearvelTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeed2Low" ) )
				    			{
				    				m_fVelToslowdownTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			break;
				    	    
				    		case 1://realistic
				    	
				    			if ( cKey.Equals( "TurnOnMedium" ) )
				    			{
				    				m_fHandyTurnOn = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "TurnOffMedium" ) )
				    			{
				    				m_fHandyTurnOff = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "LinearSpeedMulMedium" ) )
				    			{
				    				m_fLinearSpeedMul = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDistMedium" ) )
				    			{
				    				fDistToRun = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDist2Medium" ) )
				    			{
				    				fDistToRun2 = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeedMedium" ) )
				    			{
				    				m_fAILinearvelTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeed2Medium" ) )
				    			{
				    				m_fVelToslowdownTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			break;
				    	    
				    		case 2://hardcore
				    	
				    			if ( cKey.Equals( "TurnOnHigh" ) )
				    			{
				    				m_fHandyTurnOn = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "TurnOffHigh" ) )
				    			{
				    				m_fHandyTurnOff = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "LinearSpeedMulHigh" ) )
				    			{
				    				m_fLinearSpeedMul = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDistHigh" ) )
				    			{
				    				fDistToRun = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadDist2High" ) )
				    			{
				    				fDistToRun2 = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeedHigh" ) )
				    			{
				    				m_fAILinearvelTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			else if ( cKey.Equals( "AheadSpeed2High" ) )
				    			{
				    				m_fVelToslowdownTresh = Float.parseFloat( cKey.GetSParam( 0 ) );
				    			}
				    			
				    			break;
				    		default:
				    			break;
				    	}
				    	
				    }
				    
				    root.delete();
			    }
			    else
			    {
		    		
		    		GameObject.CrashLogError( "Unable to parse HandyParams.scr \n" );
		    		
		    	}
		    }
		    
		    //parse overwritten gearbox for car
			if(m_CarInfo.m_nGearbox != -1)
			{
		    	// -1 means no gearbox override. Any other value indexes the shared gearbox table.
		    	SetGearRatio( CarInfo.m_aSETS_Gearbox[m_CarInfo.m_nGearbox] );
			}
			  
		    if( GetTracer().Is(4)  )
		    {
		    	
		    	int nCheckpoints= 0;
		    	
		    	int nOrientationPoints = ((BajaRaceTracer)GetRace().GetRaceTracer()).GetOPCount();
		    	
		    	// Cells whose track point is a CheckPoint but not a StartPoint should match the
		    	// orientation point count one to one. A mismatch is logged ten times so it shows
		    	// in the crash log.
		    	for(int i = 0; i< cTrackData.GetCellsCount();i++)
		    	{
		    		if( m_cTrackDesc.GetPoint(cTrackData.Get(i).m_nTrackPointIndex) instanceof CheckPoint
		    			&& !(m_cTrackDesc.GetPoint(cTrackData.Get(i).m_nTrackPointIndex) instanceof StartPoint))
		    		{
		    			nCheckpoints++;
		    		}
		    	}
		    	
		    	if(nCheckpoints != nOrientationPoints)
		    	{
		    		for(int i = 0; i < 10; i++)
		    		{
		    			GameObject.CrashLog(new StringBuffer("[Error] OPs: ").append(nOrientationPoints).append("    checkpoints:").append(nCheckpoints).toString() );
		    		}
		    		
		    		return;
		    	}
		    	
		    }
		    
		}
		
	//	-----------------------------------------------------------------------------------------------------------------------------
	    void SetBasePower()
	    {
		
	    }
		
//		-----------------------------------------------------------------------------------------------------------------------------

		void CheckIsReverseNeeded()
		{
		    // After 10 s of race time, speed at or below 10 km/h for more than 3 s since the last
		    // movement or respawn triggers a respawn in first gear with the throttle on.
		    if ( m_fLinearVelocityInkmh <= 10.0f && GetRace().GetClock().GetRaceTime() > 10.0f )//10 km/h to kiepska predkosc
		    {
				if ( (m_fTimeToRespawn + 3.0f ) > GetRace().GetClock().GetRaceTime() ) return;
				// Stamping the respawn time makes the next respawn wait at least 3 more seconds.
				m_fTimeToRespawn = GetRace().GetClock().GetRaceTime();
				
				
				BrakeAIRelease(false);
				Accelerate(false);
				ChangeGear ( 1 );
				m_fInputBwd = 0.0f;
				m_bRespawnEnabled = true;
				Respawn();
				RespawnDelayed( true );
				m_bRespawnEnabled = false;
		    }
		    else
		    {
		    	//respawn dopiero po 3 sekundach stania w miejscu
		    	m_fTimeToRespawn = GetRace().GetClock().GetRaceTime();
		    }
		}
		
//		-----------------------------------------------------------------------------------------------------------------------------
	
		void OnODECollisionAll( Vector vPos, Vector cNormal, float fSpeed, ControlObject pOtherObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags )
		{
			super.OnODECollisionAll( vPos, cNormal, fSpeed, pOtherObject, iMyGeom, iSurfaceId, iSurfaceFlags );
	
			// Collisions are ignored until the AI has initialised and started driving.
			if ( !m_bProcessAI ) return;
			
			//zderzenie z graczem obniza przyczepnosc bota na 2 sekundy
			if ( pOtherObject instanceof Car )
			{
				if ( !((Car)pOtherObject).GetDriver().GetDriverInfo().IsHuman() ) return;
				
				// Pending restores are cancelled first, so repeated hits restart the 2 s grip
				// penalty and do not stack it.
				DisableCallMethod("RestoreSlideScale");
				DisableCallMethod("RestoreWheelAngles");
				
				if ( cTrackData.GetDifficultyLvl() == 2 ) //hardcore
				{
					CallMethodIn("RestoreSlideScale", 2.0f);
					m_bLowerSlideScale = true;
					m_bDisableWheelAngleChange = false;
					
					if ( GetCarTracer().CanChangeSlideFactor() )
					{
						// While m_bLowerSlideScale is set, the other grip code leaves these low
						// values alone: hardcore 0.6, arcade 0.2, any other level 0.4.
						m_fSlideRearScale = 0.6f;
						m_fSlideFrontScale = 0.6f;
					}
				}
				else if ( cTrackData.GetDifficultyLvl() == 0 ) //arcade
				{
					CallMethodIn("RestoreSlideScale", 2.0f);
					m_bLowerSlideScale = true;
					
					if ( GetCarTracer().CanChangeSlideFactor() )
					{
					    m_fSlideRearScale = 0.2f;
					    m_fSlideFrontScale = 0.2f;
					}
				}
				else //medium
				{
					CallMethodIn("RestoreSlideScale", 2.0f);
					m_bLowerSlideScale = true;
					
					if ( GetCarTracer().CanChangeSlideFactor() )
					{
						m_fSlideRearScale = 0.4f;
						m_fSlideFrontScale = 0.4f;
					}
				}
			}
	    
		}
		
		boolean m_bLowerSlideScale = false;
		boolean m_bDisableWheelAngleChange = false;
		
		void RestoreSlideScale()
		{
			// Cancels the scheduled call so it runs once. The grip factors stay low until
			// ModifySlideFactor rewrites them.
			DisableCallMethod("RestoreSlideScale");
			m_bLowerSlideScale = false;
		}
		
		void RestoreWheelAngles()
		{
			DisableCallMethod("RestoreWheelAngles");
			m_bDisableWheelAngleChange = false;
		}
		
		
	}
