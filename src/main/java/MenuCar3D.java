/**
 * Shows a car model on a plate in the menu and steers the menu camera around it toward a chosen
 * car part. SetNewTargetPart screens the part, CalculateNewDestinationPoint turns it into a camera
 * offset, an angle and a spin speed, and the part hands this object to the menu camera with its
 * rotating flag set; RotateToPart then writes a stepped camera distance and observed position into
 * that camera on each call. Loading a car has two phases. ReloadMesh records the car and race and
 * either starts a background fade or continues at once; OnBkgEffectAlphaEnd schedules
 * ContinueReloadMesh, and any input while m_bLoadingCar is set pushes that call back.
 * ContinueReloadMesh rebuilds the car and boss, and PositionPlateAndWater ties the plate, water
 * level and camera height together. Show and Hide switch visibility, physics freezing and water
 * rendering.
 */
public class MenuCar3D  extends MeshObject {
	
	/**
	 * Part the camera is heading for, or null when the part has no visual counterpart and the base
	 * view is used.
	 */
	ICarPart	m_cCarPart = null;		//Destination Visual
	/**
	 * Part last handed to CalculateNewDestinationPoint; SetNewTargetPart compares against it to
	 * ignore repeated requests.
	 */
	ICarPart	m_cOldCarPart = null; 	//Actual destination
	/**
	 * Set by RotateToPart once the angle has snapped to m_fDestAngle, and cleared for each new
	 * destination.
	 */
	boolean		m_bRotationFinished = false;
	/**
	 * 
	 * @param cPart destination part
	 */
	public void SetNewTargetPart(ICarPart cPart){
		// Returns early for the same instance or a part with an equal ID. This includes null
		// followed by null, so a repeated request never restarts the camera.
		if(cPart == m_cOldCarPart) return;
		if(	(cPart != null) &&
			(m_cOldCarPart != null) && 
			(cPart.GetID().equals(m_cOldCarPart.GetID()))){
			return;
		}
			
		// CheckVisualisationForPart returns false for null as well, so both null and unsupported
		// parts lead to the base view in CalculateNewDestinationPoint.
		if(!CheckVisualisationForPart(cPart)) {
			m_cCarPart = null;
			
		} else m_cCarPart = cPart;
		CalculateNewDestinationPoint();
		MenuCamera cCamera = RallyGame.s_cMenuModule.m_Camera;
		cCamera.m_cCar = this;
		cCamera.m_bRotating = true;
	}
	
	
	/** Rotation of car to destination part */
	Vector		vC = new Vector(0,0,0);
	Vector		vD = new Vector(0,0,0);
	int			m_nRotationDir = +1;
	/**
	 * Rebuilds the camera offset and target from their base values on each call, moves X and Y
	 * toward m_vDestiny, and then rotates both about the vertical axis by m_fCurrAngle. A nonzero
	 * m_fDestiny means a continuous spin at that rate; zero means a turn to m_fDestAngle by the
	 * shorter way at 200 per unit of fDiff.
	 */
	void RotateToPart(float fDiff){
		
		MenuCamera cCamera = RallyGame.s_cMenuModule.m_Camera;
		
		// This wraps only once, so it keeps the angle in [0,360) only while one step stays under
		// 360.
		if(m_fCurrAngle>=360) 	m_fCurrAngle -= 360;
		if(m_fCurrAngle<0) 		m_fCurrAngle += 360;
			
		//Rotate this
		m_vCurrent.Set(m_vBaseCamDist);
		m_vCurrTrgt.Set(m_vBaseTargetPos);

		
		// Example: with fDiff 0.02 each axis moves 2 units per call, so X needs 40 calls to go
		// from -430 to -350; the last step clamps exactly onto the destination.
		final float fXSpeed = 100*fDiff;
		final float fYSpeed = 100*fDiff;
		//interpolation of camera x position	
		if(m_fCurrX<m_vDestiny.fX){
			if((m_fCurrX+fXSpeed)>m_vDestiny.fX) m_fCurrX = m_vDestiny.fX;
			else m_fCurrX+=fXSpeed;
		}else if(m_fCurrX>m_vDestiny.fX){
			if((m_fCurrX-fXSpeed)<m_vDestiny.fX) m_fCurrX = m_vDestiny.fX;
			else m_fCurrX-=fXSpeed;
		}

		//interpolation of camera y position	
		if(m_fCurrY<m_vDestiny.fY){
			if((m_fCurrY+fYSpeed)>m_vDestiny.fY) m_fCurrY = m_vDestiny.fY;
			else m_fCurrY+=fYSpeed;
		}else if(m_fCurrY>m_vDestiny.fY){
			if((m_fCurrY-fYSpeed)<m_vDestiny.fY) m_fCurrY = m_vDestiny.fY;
			else m_fCurrY-=fYSpeed;
		}

		m_vCurrent.fX = m_fCurrX;
		m_vCurrent.fY = m_fCurrY;
		
		float fDirection = 1;
		if(m_fDestiny != 0){
			// A direction of 0 left by a finished turn becomes +1 here, so the continuous spin
			// does not stall at zero speed.
			if(m_nRotationDir==0) m_nRotationDir = +1;{
				fDirection = m_nRotationDir;
			}
			float fRotSin = (float)Math.sin(-m_fCurrAngle*Math.PI/180);
			float fRotCos = (float)Math.cos(-m_fCurrAngle*Math.PI/180);
	
			// Rotation about Y with the Y components kept. Example at 90 degrees: sin is -1 and
			// cos is 0, so the target (0,0,80) becomes (-80,0,0).
			vC.fX = m_vCurrTrgt.fZ * fRotSin + m_vCurrTrgt.fX * fRotCos;
			vC.fY = m_vCurrTrgt.fY;
			vC.fZ = m_vCurrTrgt.fZ * fRotCos - m_vCurrTrgt.fX * fRotSin;
			vD.fX = m_vCurrent.fZ * fRotSin + m_vCurrent.fX * fRotCos;
			vD.fY = m_vCurrent.fY;
			vD.fZ = m_vCurrent.fZ * fRotCos - m_vCurrent.fX * fRotSin;
			m_vCurrent.Set(vD);
			m_vCurrTrgt.Set(vC);
			// In spin mode the angle grows by m_fDestiny per unit of fDiff; the default is 40.
			m_fCurrAngle += fDirection*fDiff*m_fDestiny;
		}else{
			float fRotSin = (float)Math.sin(-m_fCurrAngle*Math.PI/180);
			float fRotCos = (float)Math.cos(-m_fCurrAngle*Math.PI/180);
	
			vC.fX = m_vCurrTrgt.fZ * fRotSin + m_vCurrTrgt.fX * fRotCos;
			vC.fY = m_vCurrTrgt.fY;
			vC.fZ = m_vCurrTrgt.fZ * fRotCos - m_vCurrTrgt.fX * fRotSin;
			vD.fX = m_vCurrent.fZ * fRotSin + m_vCurrent.fX * fRotCos;
			vD.fY = m_vCurrent.fY;
			vD.fZ = m_vCurrent.fZ * fRotCos - m_vCurrent.fX * fRotSin;
			m_vCurrent.Set(vD);
			m_vCurrTrgt.Set(vC);
			
			// Picks the shorter direction. Example: current 100 and destination 290 gives a gap of
			// 190, which is over 180, so the camera turns backwards through 170 degrees instead.
			if(m_fCurrAngle<m_fDestAngle && (m_fDestAngle-m_fCurrAngle) > 180) fDirection = -1;
			if(m_fCurrAngle>m_fDestAngle && (m_fCurrAngle-m_fDestAngle) < 180) fDirection = -1;
			
			float fMaxSpeed = 200;
			// Snaps to the destination when one step would overshoot it. The gap here is not
			// wrapped, so a turn across 0 or 360 finishes only after the wrap at the top of a
			// later call.
			if((fDiff*fMaxSpeed)>Math.abs(m_fCurrAngle-m_fDestAngle)){
				m_fCurrAngle = m_fDestAngle;
				// 0 marks a finished turn. Otherwise the sign is stored, and the spin mode reuses
				// it after the next destination change.
				m_nRotationDir = 0;
				m_bRotationFinished = true;
			}else{
				m_fCurrAngle += fDirection*fDiff*fMaxSpeed;
				m_nRotationDir = (int)fDirection;
			}
			
		}
		
		// The camera keeps its own vectors and receives copies through Set.
		cCamera.m_vCameraDistance.Set(m_vCurrent);
		cCamera.m_vObservedPos.Set(m_vCurrTrgt);
	}

	/**
	 * Target point before rotation; only RotateToPart reads it.
	 */
	Vector m_vBaseTargetPos = new Vector(0,0,80);
	/**
	 * Static, so every instance shares this base offset, and changing it moves the base view of
	 * all of them.
	 */
	static Vector m_vBaseCamDist = new Vector(-430,130,0);

	/**
	 * Only fX and fY are read; they are the X and Y the camera offset moves toward.
	 */
	Vector 	m_vDestiny  = new Vector(m_vBaseCamDist);

	Vector 	m_vCurrent  	= new Vector(m_vBaseCamDist);
	Vector 	m_vCurrTrgt  	= new Vector(m_vBaseTargetPos);
	/**
	 * Spin speed; 0 selects the turn-to-angle mode in RotateToPart.
	 */
	float	m_fDestiny = 40;
	float	m_fDestAngle = 0;
	float	m_fCurrAngle = 0;
	float	m_fBaseAngle = 0;
	float	m_fCurrX = m_vBaseCamDist.fX;
	float	m_fCurrY = m_vBaseCamDist.fY;

	
	/** Go to Destination Part */
	void CalculateNewDestinationPoint(){
		// Tyres and Painting return early. Each part-name or part-ID check after them runs in turn
		// without returning, so a part matching several substrings takes the values of the last
		// match, and a part matching none keeps the previous destination.
		m_bRotationFinished = false;
		m_cOldCarPart = m_cCarPart;
		if(m_cCarPart == null){
			// m_fDestAngle is left unchanged, because spin mode does not read it.
			m_vDestiny.Set(m_vBaseCamDist);
			m_fDestiny = 40;
			return;
		}
		
		if(m_cCarPart instanceof Tyres){

			m_fDestAngle = 0;
			m_vDestiny.fY  = 50;
			m_vDestiny.fX  = -350;
			m_fDestiny = 0;

			return;
		}
		if(m_cCarPart instanceof Painting){

			m_fDestAngle = 0;
			m_vDestiny.fY  = 130;
			m_vDestiny.fX  = -350;
			m_fDestiny = 40;

			return;
		}
	
		// This check and the bumperrear, skirt and expirat checks test GetName; the spoiler and
		// fender checks test GetID.
		if(m_cCarPart.GetName().toLowerCase().indexOf("bumperfront")>=0){
			m_fDestAngle = 290;
			m_vDestiny.fY  = 1;
			m_vDestiny.fX  = -350;
			m_fDestiny = 0;
		} 	  
		if(m_cCarPart.GetName().toLowerCase().indexOf("bumperrear")>=0){
			m_fDestAngle = 110;
			m_vDestiny.fY  = 1;
			m_vDestiny.fX  = -350;
			m_fDestiny = 0;
		}
		if(m_cCarPart.GetID().toLowerCase().indexOf("spoiler")>=0){
			// m_cCarInfo must be set here. The spoiler view depends on substrings of the car ID,
			// and "cbt" is tested first. Example: a car ID containing "but" with a part ID
			// containing "spoiler_a" ends at angle 290, Y 300, X -280.
			if(m_cCarInfo.GetID().toLowerCase().indexOf("cbt")>=0){
				m_fDestAngle = 290;
				m_vDestiny.fY  = 200;
				m_vDestiny.fX  = -430;
				m_fDestiny = 0;
			}else if(m_cCarInfo.GetID().toLowerCase().indexOf("bus")>=0 || 
			         m_cCarInfo.GetID().toLowerCase().indexOf("bud")>=0 ||
			         m_cCarInfo.GetID().toLowerCase().indexOf("but")>=0 ){ //CAR WITH TOP BOXES
				m_fDestAngle = 110;
				m_vDestiny.fY  = 300;
				m_vDestiny.fX  = -280;
				m_fDestiny = 0;
				if(m_cCarInfo.GetID().toLowerCase().indexOf("but")>=0 &&
				   m_cCarPart.GetID().toLowerCase().indexOf("spoiler_a")>=0){
					m_fDestAngle = 290;
					m_vDestiny.fY  = 300;
					m_vDestiny.fX  = -280;
					m_fDestiny = 0;
				}
			}else{
				m_fDestAngle = 110;
				m_vDestiny.fY  = 130;
				m_vDestiny.fX  = -380;
				m_fDestiny = 0;
			}
		}
		if(m_cCarPart.GetID().toLowerCase().indexOf("fender")>=0){
			m_fDestAngle = 210;
			m_vDestiny.fY  = 100;
			m_vDestiny.fX  = -400;
			m_fDestiny = 0;
		} 	  
		if(m_cCarPart.GetName().toLowerCase().indexOf("skirt")>=0){
			m_fDestAngle = 330;
			m_vDestiny.fY  = 100;
			m_vDestiny.fX  = -400;
			m_fDestiny = 0;
		}
		if(m_cCarPart.GetName().toLowerCase().indexOf("expirat")>=0){
			m_fDestAngle = 85;
			m_vDestiny.fY  = 1;
			m_vDestiny.fX  = -430;
			m_fDestiny = 0;
		}
	}
	
	
	/** Has the part visual counterpart on car model ? */
	boolean CheckVisualisationForPart(ICarPart cPart){
		// Spoiler and Exhaust parts count only when their ID holds one of the substrings
		// CalculateNewDestinationPoint handles. Tyres and Painting always count. Any other type,
		// and null, returns false.
		if(cPart instanceof Spoiler || cPart instanceof Exhaust){
			if( (cPart.GetID().toLowerCase().indexOf("bumperfront") >= 0 ) ||
				(cPart.GetID().toLowerCase().indexOf("bumperrear") >= 0 ) ||
				(cPart.GetID().toLowerCase().indexOf("spoiler") >= 0 ) ||
				(cPart.GetID().toLowerCase().indexOf("fender") >= 0 ) ||
				(cPart.GetID().toLowerCase().indexOf("skirt") >= 0 ) ||
				(cPart.GetID().toLowerCase().indexOf("expirat") >= 0 )
			) return true;
			return false;
		}
		if(cPart instanceof Tyres){
			return true;
		}
		if(cPart instanceof Painting){
			return true;
		}
		
		return false;
	}
	
	
//*****************************************************************************************************	
//*****************************************************************************************************	
	static boolean ms_bLoadCar = true;
	
	/**
	 * LightObjects made by AddLight; Init and OnDestroy delete them.
	 */
	java.util.Vector			m_vLights = new java.util.Vector();

	
	boolean m_bCanActivateOnModule = false;
	CarInMenu		m_cMenuCar = null;
	CarInfo			m_cCarInfo = null;
	MeshObject 		m_cBoss = null;
	RaceInfo		m_cRaceInfo = null;
	
	
	float fLightDistance = 100;
	
	/**
	 * The first delay runs after the background fade reaches full alpha; the second, shorter one
	 * replaces it whenever input arrives during loading.
	 */
	float _fCarReloadDelay = 1;
	float _fCarReloadDelayAfterInput = 0.5f;

	Vector					m_vPosition = null;
	ActorSimplePhysics		m_cPlate = null;

	RallyUserInterface		m_cOwner = null;

	/**
	 * Set by the CarPosition keyword. The plate goes 100 below its Y and the car spawns at this
	 * spot.
	 */
	Vector					m_vInitialCarPosition = new Vector(0,0,0);
	
	static int nCount=0;
	
	protected final Vector m_vrPos = new Vector(0,0,0);
	
	/**
	 * Rendering of this holder object is switched off and its LOD coefficient set to 0; the car,
	 * plate and boss are separate objects with their own rendering. The input registrations go
	 * with the OnInput handlers below.
	 */
	void OnCreate()
	{
		super.OnCreate();
	
		SetName("MENUCAR3D");
		
		nCount++;
		
		m_vPosition = new Vector(0,0,0);
	
		ClearFlag(33);
	
	
		SetPosition(m_vPosition);
	
		EnableRendering(false);
		SetLODCoeff(0);
		
		RegisterKeyRequest();
		RegisterJoyButtonRequest();
		RegisterMouseAxisRequest();
	}
	
	
	void CreatePlate()
	{
		// Created without init so the mesh, volume and joint settings below are in place before
		// InitObject.
		m_cPlate = (ActorSimplePhysics) CreateObjectNoInit("ActorSimplePhysics");
		
		m_cPlate.MeshName = "data/menu/MenuPlane.3DA";
		m_cPlate.m_bEnableOnStart = true;
	
		PositionPlateAndWater();
		
		m_cPlate.m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.BOX);
	
		m_cPlate.m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.HINGE);
		m_cPlate.m_eJointPos = new EODESimplePhysicsJointPos(EODESimplePhysicsJointPos.CENTER);
		m_cPlate.m_eJointAxis = new EODESimplePhysicsJointAxis(EODESimplePhysicsJointAxis.Y);
		m_cPlate.m_fJointMotorVelocity = 0;
		
		m_cPlate.m_fJointMotorForce = 0;
	
		m_cPlate.m_fJointBreakForce = -1;
		m_cPlate.m_fAutoSizeHalo = 0.0f;
	
		m_cPlate.InitObject();
	
		m_cPlate.ODE_SetContactParamsIgnore(5, 0, true);
	
		m_cPlate.SoundsOff();
	
		m_cPlate.SetName("Plate");
		m_cPlate.EnableRendering(true);
	
		m_cPlate.SetFlag(4096);
	
		m_cPlate.ODE_SetAutoDisableVels(-1, -1, 0);
	}
	
	
	/**
	 * The car is detached before it is deleted, and the field is cleared so later calls see that
	 * no car exists.
	 */
	void DeleteCar()
	{
		if(m_cMenuCar!=null)
		{
			DetachChild(m_cMenuCar);
			m_cMenuCar.TrackObjectDeletion();
			m_cMenuCar.delete();
			m_cMenuCar = null;
		}
	
		((RallyObjectsMenuModule)GetModule()).HideOtherForeground();
		((RallyObjectsMenuModule)GetModule()).HideHidingForeground();
	}

	
	
	/**
	 * The boss is a child of the car, so it is detached from the car first when the car exists.
	 * Afterwards the camera is lifted to 100 above the water if it sits below it; for example,
	 * camera Y -20 with water at 0 becomes 100.
	 */
	void DeleteBoss() {
		
		if(m_cBoss!=null) 
		{
			if(m_cMenuCar!=null) 
				m_cMenuCar.DetachChild(m_cBoss);
	
			m_cBoss.delete();
			m_cBoss = null;
			
	    	Vector vCamPos = RallyGame.s_cMenuModule.m_Camera.GetPosition();
	    	if( vCamPos.fY < GetModule().GetWaterLevel() ) {
	    		vCamPos.fY = GetModule().GetWaterLevel() + 100; 
	    		RallyGame.s_cMenuModule.m_Camera.SetObservationPos(vCamPos);
	    	}
		}
			
	}

	
	
	/**
	 * The boss is deleted before the car because it is attached to the car.
	 */
	public void OnDestroy()
	{
		for(int i=0;i<m_vLights.size();i++)
		{
			ControlObject co = (ControlObject)m_vLights.elementAt(i);
			((LightObject) co).delete();
		}
	
		m_vLights.clear();
	
		DeleteBoss();
		
		DeleteCar();
	
		if(m_cPlate!=null)
		{
			m_cPlate.DetachFromParent();
			m_cPlate.delete();
			m_cPlate = null;
		}
	}
	
//*****************************************************************************************************	
//	Parsing procedures DEBUG
//*****************************************************************************************************	

	float fScale = 1;
	float fPosDelta = 10;
	float fScaleDelta = 10;
	float fUpDelta = 0.1f;
	Vector vAxis = null;

	int nMode = -1;
	static final int _MODE_LIGHT_POS = 0;
	static final int _MODE_LIGHT_COLOR = 1;

	/**
	 * Returns false when there is no first light to move.
	 */
	boolean SetLightPosition(Vector v)
	{
		if(m_vLights==null)
			return false;
		if(m_vLights.size()<1)
			return false;
		if((LightObject)m_vLights.elementAt(0)==null)
			return false;
		
		LightObject cLight = (LightObject)m_vLights.elementAt(0);
		cLight.SetPosition(v);
		
		// also move the first light object found in the module and pulse its color
		LightObject cLight2 = (LightObject)GetModule().GetObjectsInRadiusFromClass(Vector.Zero, 1E07f, LightObject.GetClassGUID("LightObject"))[0];
		cLight2.SetPosition(v);
		// Red stays 1 while green and blue follow |sin(time)|, so they pulse between 0 and 1.
		cLight2.SetColor(1.0f, Math.abs((float)Math.sin(Module.GetAbsoluteTime())), Math.abs((float)Math.sin(Module.GetAbsoluteTime())));
		return true;
	}
	
	
	void SetLight(int nKeyCode)
	{
		switch(nMode)
		{
			default: return;
		}
	}

	
	void DumpPos()
	{
		switch(nMode)
		{
			default: break;
		}
	}
	

	
//*****************************************************************************************************	
//	Rotation
//*****************************************************************************************************	
	boolean bRotate = true;
	
//*****************************************************************************************************	
	float m_fTotalAngle = 0;

	/**
	 * In radians. GetCarRotationSpeed2 multiplies it by 57.295776 degrees per radian, which gives
	 * about 15. ContinueReloadMesh passes it to each new car.
	 */
	float m_fRotateAngSpeed = 0.26179942f;
	
	boolean m_bCarCreated = false;
	boolean m_bLoadingCar = false;
	
	/**
	 * Forwards the update to the car and then refreshes the boss camera, so the camera follows the
	 * boss dummies after the car has moved.
	 */
	public void OnPostUpdate() {
		
		if( m_cMenuCar != null )
		{
			m_cMenuCar.OnPostUpdate();
		}
		
		UpdateBossCamera();

	}
	
	/**
	 * Acts only with both a boss and a race. Clearing m_vCameraObservationPos stops
	 * PositionPlateAndWater from overriding the boss camera. The camera moves only when the camera
	 * dummy element exists in the boss mesh.
	 */
	public void UpdateBossCamera() {
	    if(m_cBoss!=null && m_cRaceInfo!=null){
	    	
	    	String sCamera = m_cRaceInfo.m_sBossCameraDummy;
	    	String sTarget = m_cRaceInfo.m_sBossCameraTargetDummy;
	
	    	if(sCamera==null)
	    		return;
	
	    	m_vCameraObservationPos = null;
	    	
	    	//Boss camera start
	    	int nCam = m_cBoss.GetElementID(sCamera);
	    	int nCamTarget = m_cBoss.GetElementID(sTarget);
	
	    	if(nCam!=-1){
	    		Vector vCamPos = m_cBoss.GetElementPos(nCam);
	    		Vector vTargetPos = m_cBoss.GetElementPos(nCamTarget);
	    		RallyGame.s_cMenuModule.m_Camera.SetObservationPos(vCamPos);
	    		RallyGame.s_cMenuModule.m_Camera.SetObserved(vTargetPos);
	    	}
	    }
	}
	
	void ReloadMesh(CarInfo cCar, RaceInfo cRace, RallyUserInterface cOwner)
	{
		ReloadMesh(cCar, cRace, cOwner, false);
	}
	
	/**
	 * With 3D cars off, the car texture is shown instead, and the car and race are treated as
	 * null, so the current car and boss are removed. A race is kept only when it names a boss
	 * mesh.
	 */
	void ReloadMesh(CarInfo cCar, RaceInfo cRace, RallyUserInterface cOwner, boolean bInstant)
	{
		
		if ( !CanLoad3dCars() )
		{
			ReloadCarTexture(cCar);
			cCar = null;
			cRace = null;
		}
		
		m_cOwner = cOwner;
		RaceInfo cOldRace = m_cRaceInfo;
		
		// pre-calc new race
		if(cRace != null && cRace.m_sBossMeshName != null)
			m_cRaceInfo = cRace;
		else
		{
			m_cRaceInfo = null;
			DeleteBoss();
		}
		
		// pre-calc new car
		if(cCar==null)
		{
			DeleteCar();
			m_cCarInfo = null;
			m_bLoadingCar = false;
		}
		else
		{
			// For the same car nothing is reloaded unless a different boss race was given; the race
			// and boss handling above has already run.
			if(cCar==m_cCarInfo && (cOldRace==m_cRaceInfo || m_cRaceInfo==null))
				return;
			
			// The forward direction of the current car, if any, is captured so the new car faces
			// the same way.
			m_cCarInfo = cCar;
			
			GetForwardVector(vDir);
			if(m_cMenuCar!=null)
				m_cMenuCar.GetForwardVector(vDir);
			
			m_bLoadingCar = true;
			
			// A fade is used only with an owner and when not instant; OnBkgEffectAlphaEnd
			// continues the load once the fade reaches full alpha.
			if( m_cOwner != null && !bInstant )
				((RallyObjectsMenuModule)GetModule()).BkgIn();
			else
				ContinueReloadMesh();
		}
		
	}

	
	void ReloadCarTexture(CarInfo cCar)
	{
		RallyBkgMenuModule bkg = (RallyBkgMenuModule)RallyGame.s_cMenuModule.GetBkg();
		bkg.SetCarTexture(cCar);
	}
	
	
	
	void HideCarTexture()
	{
		RallyBkgMenuModule bkg = (RallyBkgMenuModule)RallyGame.s_cMenuModule.GetBkg();
		bkg.ShowCarTexture(false);
	}
	
	void ShowCarTexture()
	{
		RallyBkgMenuModule bkg = (RallyBkgMenuModule)RallyGame.s_cMenuModule.GetBkg();
		bkg.ShowCarTexture(true);
	}
	
	
	void OnBkgEffectAlphaEnd(float fAlpha)
	{
		// Only full alpha schedules the load. Cancelling first leaves at most one pending
		// ContinueReloadMesh call.
		if(fAlpha==1)
		{
			DisableCallMethod("ContinueReloadMesh");
			CallMethodIn("ContinueReloadMesh",_fCarReloadDelay);
		}
	}
	
	Vector vDir = new Vector(0,0,1);
	
	void ContinueReloadMesh()
	{
		DisableCallMethod("ContinueReloadMesh");
		
		// A scheduled call that arrives after Hide or a null reload has cleared the flag does
		// nothing.
		if(!m_bLoadingCar)
			return;
		
		if(m_cOwner!=null)
			m_cOwner.OnLoadMeshStart();
		
		// The boss goes first because it hangs on the car. CreateCar then makes the plate if
		// needed and spawns the car at the water level.
		DeleteBoss();
		DeleteCar();
		
		// create new car
		CreateCar(vDir);
		
		// create selected boss
		if(m_cRaceInfo!=null) {
			CreateBoss();
		}
		
		AttachChild(m_cMenuCar);
	    
	    if(m_cBoss!=null) {
	    	
	    	m_cMenuCar.AttachChild(m_cBoss);
	    	// The boss sits at the car's origin, so it moves with the car.
	    	m_cBoss.SetPosition(Vector.Zero);
	    	
	    }
		
		PositionPlateAndWater();

		UpdateBossCamera();
		
		m_cMenuCar.SetRotateAngSpeed(m_fRotateAngSpeed);
		((RallyObjectsMenuModule)GetModule()).BkgOut();
		
    	int nView = ((RallyMainMenuModule)GetModule()).m_iView;
    	if(nView!=0)
    		GetModule().ViewRenderWater(nView, true);
    	
    	if(m_cOwner!=null)
    	{
    		// OnLoadMeshEnd is deferred to the end of the frame, after the car has been attached
    		// and positioned.
    		m_cOwner.CallOnFrameEnd("OnLoadMeshEnd");
    	}
    	
    	// apply rotate
    	ResetCarDir();

    	
		m_bLoadingCar = false;
	}
	
	private final Vector m_vrPlatePos = new Vector();
	/**
	 * Returns the hinge anchor as text. Without a plate or joint it returns the last value read,
	 * which starts as a default Vector.
	 */
	String GetPlateAnchor()
	{
		if(m_cPlate!=null)
		{
			if(m_cPlate.m_iJoint!=0)
			{
				m_cPlate.ODE_JointGetHingeAnchor(m_cPlate.m_iJoint, m_vrPlatePos);
			}
		}
		
		return ""+m_vrPlatePos.toString();
	}
	
	private final Vector m_vrBoxLengths = new Vector(0,0,0);
	
	/**
	 * Returns the new water level, or 0 without a plate. Example: initial car Y 0 and a plate box
	 * 20 high put the plate at -100 and the water at -90.
	 */
	float PositionPlateAndWater()
	{
		if(m_cPlate==null)
			return 0;
		
		// The position from the CameraPosition keyword is applied again unless UpdateBossCamera
		// has cleared it.
		if(m_vCameraObservationPos!=null)
			RallyGame.s_cMenuModule.m_Camera.SetObservationPos(m_vCameraObservationPos);
		
		float fPlatePosY = m_vInitialCarPosition.fY-100;
		
		m_cPlate.SetPosition(Vector.GiveTemp(0, fPlatePosY, 0));
		if(m_cPlate.m_iJoint!=0)
			m_cPlate.ODE_JointSetHingeAnchor(m_cPlate.m_iJoint, Vector.GiveTemp(0, fPlatePosY, 0));
		
		m_cPlate.ODE_GeomBoxGetLengths(m_cPlate.m_iGeom, m_vrBoxLengths);
		
		// The water sits on the top face of the plate box.
		float fWaterPosY = fPlatePosY+m_vrBoxLengths.fY*0.5f;
		
		GetModule().SetWaterLevel(fWaterPosY);
    	Vector vCamPos = RallyGame.s_cMenuModule.m_Camera.GetPosition();
    	if( vCamPos.fY < GetModule().GetWaterLevel() ) {
    		vCamPos.fY = GetModule().GetWaterLevel() + 100; 
    		RallyGame.s_cMenuModule.m_Camera.SetObservationPos(vCamPos);
    	}

		return fWaterPosY;
	}
	
	void Show()
	{
		PositionPlateAndWater();
		
		ODE_SetCurrentTime(-1);
		
		// force texture
		if(!CanLoad3dCars())
			ShowCarTexture();
		
		if(m_cMenuCar!=null)
		{
			// Unfreezes the car's physics and reapplies the contact settings to the car and to
			// each installed mesh part that has its own physics part.
			m_cMenuCar.SetVisible(1, true);

			m_cMenuCar.ODE_Freeze(false);
			m_cMenuCar.ODE_SetContactParamsIgnore(5, 0, true);
		
			for(int i=0;i<m_cMenuCar.m_aInstalledParts.size();i++)
			{
				ICarPart part = m_cMenuCar.m_aInstalledParts.get(i);
				if(part instanceof CarPartMesh)
				{
					CarPartMesh cPart =(CarPartMesh)part;
					if(cPart.m_ODEPart!=null)
						cPart.m_ODEPart.ODE_SetContactParamsIgnore(5, 0, true);
				}
			}
			
			int nView = ((RallyMainMenuModule)GetModule()).m_iView;
			if(nView!=0)
				GetModule().ViewRenderWater(nView, true);
		}
		
		if(m_cBoss!=null)
			m_cBoss.EnableRendering(true);
	
		if(m_cPlate!=null)
			m_cPlate.EnableRendering(true);
	
		// Without module activation the object is kept deactivated in all cases.
		if(m_bCanActivateOnModule)
			ActivateOnModule();
		else
			DeactivateOnModuleAlways();
		
		// hack
		SetNewTargetPart(null);

		MenuCamera cCamera = RallyGame.s_cMenuModule.m_Camera;
		cCamera.m_cCar = this;
		cCamera.m_bRotating = true;

	}
	
	
	void Hide()
	{
		UpdateBossCamera();
		
		if(!CanLoad3dCars())
			HideCarTexture();
		
		// A load in progress is cancelled. ReloadMesh with nulls deletes the boss and the car, so
		// the block below finds no car, and a pending ContinueReloadMesh returns early.
		if(m_bLoadingCar)
		{
			m_bLoadingCar = false;
			ReloadMesh(null, null, null);
		}
		
		if(m_cMenuCar!=null)
		{
			m_cMenuCar.SetVisible(1, false);

			m_cMenuCar.ODE_Freeze(true);
			m_cMenuCar.ODE_SetContactParamsIgnore(5, 0, true);
		
		
			for(int i=0;i<m_cMenuCar.m_aInstalledParts.size();i++)
			{
				ICarPart part = m_cMenuCar.m_aInstalledParts.get(i);
				if(part instanceof CarPartMesh)
				{
					CarPartMesh cPart =(CarPartMesh)part;
					if(cPart.m_ODEPart!=null)
					{
						cPart.m_ODEPart.ODE_SetContactParamsIgnore(5, 0, true);
					}
				}
			}
		}

		int nView = ((RallyMainMenuModule)GetModule()).m_iView;
		if(nView!=0)
			GetModule().ViewRenderWater(nView, false);
		
		if(m_cBoss!=null)
			m_cBoss.EnableRendering(false);
	
		if(m_cPlate!=null)
			m_cPlate.EnableRendering(false);
	
		// unbind class from module input - performance
		if(m_bCanActivateOnModule)
			DeactivateOnModule();
	}
	
//***********************************************************************************************************
//*****************************************************************************************************	
	void Init(){
		for(int i=0;i<m_vLights.size();i++)
		{
			ControlObject co = (ControlObject)m_vLights.elementAt(i);
			((LightObject) co).delete();
		}
	
		m_vLights.clear();
	}
	
	
	void SetCarPosition(int x, int y, int z)
	{
		if(m_cMenuCar!=null)
			m_cMenuCar.SetPosition(x,y,z);
	}
	
//*****************************************************************************************************	
	void AddLight(int x, int y, int z, float fR, float fG, float fB, int xScale, int yScale, int zScale)
	{
		// The light is registered with the module and also kept in m_vLights so it can be deleted
		// later.
		LightObject cLight = (LightObject) CreateObject("LightObject");
		GetModule().AddControlObject(cLight);
		
		cLight.SetColor(  fR,  fG,fB);
		cLight.SetPosition(Vector.GiveTemp(x,y,z));
		cLight.SetScale(Vector.GiveTemp(xScale,yScale,zScale));
		m_vLights.addElement(cLight);
	}
	
	//*********************************************************************************************
	void SetCarRotationSpeed(float fAngularSpeedDEGS)
	{
	}
	
	
	void SetCarRotationSpeed2(float fAngularSpeedDEGS)
	{
	}
	
	Vector vObserwator = new Vector(-1.0f,0.0f,0.0f);
	Vector vLewy = new Vector(0.0f,0.0f,-1.0f);
	boolean m_bUpdateODE = false;
	private final Vector m_vrLeft = new Vector();
	private final Vector m_vrUp = new Vector();
	private final Vector m_vrForward = new Vector();
	/**
	 * Reads the car's main body rotation as nine floats and treats the last three as forward. The
	 * result is the signed angle in radians between forward and (-1,0,0), in [-pi, pi]. Example:
	 * forward (0,0,-1) gives acos(0) = pi/2, positive because its dot with vLewy is 1. Needs both
	 * the plate and the car to exist.
	 */
	float GetAngle()
	{
		float mat[] = {0,0,0,0,0,0,0,0,0};
		float fAngle = 0.0f;
	
	
		//pobierz wektor observatora
		m_cPlate.ODE_BodyGetRotation( m_cMenuCar.m_iCarMainBody, mat);
		m_vrForward.Set(mat[6],mat[7],mat[8]);
	
		fAngle = (float)Math.acos(m_vrForward.Dot(vObserwator));
	
		float fDot = vLewy.Dot(m_vrForward);
		if(fDot<0.0f)fAngle=-fAngle;
	
		return fAngle;
	}
	
	
	/**
	 * Keeps the up row of the current rotation, builds forward in the XZ plane from fAngle in
	 * radians, and derives left with GetCross from up and forward before writing the matrix back.
	 */
	void SetAngle(float fAngle)
	{
		float mat[] = {0,0,0,0,0,0,0,0,0};
	
		m_cPlate.ODE_BodyGetRotation( m_cMenuCar.m_iCarMainBody, mat);
	
	
		//pobierz wektor observatora
		m_vrLeft.Set(mat[0],mat[1],mat[2]);         //left
		m_vrUp.Set(mat[3],mat[4],mat[5]);           //up
	
		m_vrForward.Set( (float)Math.cos(fAngle),0.0f,(float)Math.sin(fAngle));
	
		m_vrLeft.GetCross(m_vrUp, m_vrForward);
	
	
		//matrix                {   left ,    up   , forw   }
	
	
		mat[0] = m_vrLeft.fX;  mat[1] = m_vrLeft.fY;   mat[2] = m_vrLeft.fZ;
		mat[6] = m_vrForward.fX;  mat[7] = m_vrForward.fY;   mat[8] = m_vrForward.fZ;
	
	
		for(int i=0;i<9;i++)
		{
			afMatrix[i] = mat[i];
		}
		
		m_bUpdateODE=true;
	
		if(!m_bUpdateODE) 
			return;
	
		m_cPlate.ODE_BodySetRotation( m_cMenuCar.m_iCarMainBody, afMatrix);
		m_bUpdateODE = false;		
	}
	
	  float[] afMatrix = {0,0,0,0,0,0,0,0,0};
	float GetCarRotationSpeed2()
	{
		return m_fRotateAngSpeed*57.295776f;
	}


	//*****************************************************************************************************	
	void CreateCar(Vector vDir)
	{
		if(m_cCarInfo==null)
			return;
	
		if(m_cPlate==null)
			CreatePlate();
	
		CarInMenu car = (CarInMenu)CreateObject("CarInMenu");
		car.SetLODCoeff(0);
		car.bPrecacheMesh = true;
		car.InitCar(null,null,m_cCarInfo);
		car.SetDir(vDir);
		
		m_cMenuCar = car;
		m_cMenuCar.ActivateOnModuleGridIndependent();
		m_cMenuCar.SetFlag(256);
		m_cMenuCar.ClearFlag(4096);
		
		m_bCarCreated = true;
		
		SpawnCar();
	}
	
	
	private final Vector m_vrInitialPos = new Vector();
	
	/**
	 * Places the car at the initial position, then shifts it vertically so that the highest wheel
	 * body minus the average radius of the four wheels lands on the water level. Example: water
	 * -90, highest wheel Y 30 and average radius 35 give a shift of -90 - (30 - 35) = -85.
	 */
	void SpawnCar() {
		
		if( m_cMenuCar != null ) {
	
		    m_vrInitialPos.Set(m_vInitialCarPosition);
		    Vector vCarForward = m_cMenuCar.GetForwardVector();
	
		    m_cMenuCar.FromUpForwardPos(Vector.Up, vCarForward, m_vrInitialPos);
	
		    float fShift = -10000.0f;
		    float fY = 0;
	
		    float fRadius = 0;
		    
		    // find the highest wheel and the average wheel radius
		    for( int i = 0; i < 4; i++ ) {
		    	
		    	fRadius += m_cMenuCar.m_aPhysicsWheels[i].GetRadius();
		    	
		        m_cMenuCar.ODE_BodyGetPosition( m_cMenuCar.m_aPhysicsWheels[i].m_iWheelBody, m_vrPos );
		        fY = m_vrPos.fY;
		        
		        if( fY > fShift )
		        	fShift = fY;
		        
		    }
		    
		    fRadius *= 0.25f;
	
		    float fWaterPosY = PositionPlateAndWater();
	
		    fShift = fWaterPosY - ( fShift - fRadius );
		    m_vrInitialPos.fY += fShift;
	
		    m_cMenuCar.SetPosition( m_vrInitialPos );
	
		}
	
	}
	
	//*****************************************************************************************************	
	void CreateBoss()
	{
		// Requires m_cRaceInfo; ContinueReloadMesh calls this only when it is set. Mesh and skin
		// names are applied before InitObject.
		m_cBoss = (MeshObject) CreateObjectNoInit("MeshObject");
		
		m_cBoss.MeshName = m_cRaceInfo.m_sBossMeshName;
		m_cBoss.SkinName = m_cRaceInfo.m_sBossSkinName;
		
		m_cBoss.InitObject();
		
		m_cBoss.ActivateOnModuleGridIndependent();
		m_cBoss.ClearFlag(256);
		m_cBoss.ClearFlag(4);
		m_cBoss.ClearFlag(1);
		m_cBoss.ClearFlag(32);
		m_cBoss.ClearFlag(2);
		m_cBoss.ClearFlag(4096);
		
		m_cBoss.SetName("BOSS_MESH");
		
		if(m_cRaceInfo.m_sBossIdleAnim!=null)
			m_cBoss.PlayAnim(m_cRaceInfo.m_sBossIdleAnim, -1);
		
		ResetCarDir();
	}
	
	
	void ResetCarDir()
	{
		
	}
	
//*****************************************************************************************************	
	Vector m_vCameraObservationPos = new Vector(0,0,0);

	/**
	 * Reads the child keywords in order and ignores any it does not know. CarPosition only stores
	 * the position, which takes effect at the next spawn or plate placement. CameraPosition is
	 * both applied and stored, so PositionPlateAndWater can apply it again.
	 */
	void ParseCarParams(String sId, ParseKeyword root)
	{
		Init();
		
		ParseKeyword key = root.GetChild();
		for(;key!=null;key=key.GetNext())
		{		
			 if(key.Equals("CarPosition"))
			{
				 m_vInitialCarPosition.Set(key.GetIParam(0), key.GetIParam(1), key.GetIParam(2));
			}else if (key.Equals("CarRotationSpeed"))
			{
				SetCarRotationSpeed(key.GetFParam(0));
			}else if (key.Equals("Light"))
			{
				AddLight(key.GetIParam(0), key.GetIParam(1), key.GetIParam(2), key.GetFParam(3), key.GetFParam(4), key.GetFParam(5), key.GetIParam(6), key.GetIParam(7), key.GetIParam(8));
			}
			 else if(key.Equals("CameraPosition"))
			{
				 m_vCameraObservationPos = new Vector(key.GetIParam(0), key.GetIParam(1), key.GetIParam(2));
				 RallyGame.s_cMenuModule.m_Camera.SetObservationPos(m_vCameraObservationPos);
			}
			else if(key.Equals("CameraTargetPosition"))
			{
				RallyGame.s_cMenuModule.m_Camera.SetObserved(
					new Vector(key.GetIParam(0), key.GetIParam(1), key.GetIParam(2)));
			}
			else if(key.Equals("CameraFOV"))
			{
				RallyGame.s_cMenuModule.m_Camera.SetFOV(key.GetFParam(0));
			}
		}
	}

	
	
//*****************************************************************************************************	
//	Parsing procedures INPUT
//*****************************************************************************************************	
	void OnInputMouseAxis(int nAxis, int nDelta)
	{
		// Input during loading restarts the shorter delay, so the rebuild waits until input
		// pauses.
		if( m_bLoadingCar )
		{
			DisableCallMethod("ContinueReloadMesh");
			CallMethodIn("ContinueReloadMesh", _fCarReloadDelayAfterInput);
		}
	}

	boolean _bCarScreenshots = false;

	float fRotate = 30;

	boolean _bRotating = true;
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if( m_bLoadingCar )
		{
			DisableCallMethod("ContinueReloadMesh");
			CallMethodIn("ContinueReloadMesh", _fCarReloadDelayAfterInput);
		}
		
		// The key toggles below work only with developer keys enabled.
		if(!RallyGame.m_bUseDeveloperKeys)
			return;
		
		if(bKeyState)
		{
			// Toggles sprite display for car screenshots.
			if(nKeyCode==63)
			{
				_bCarScreenshots=!_bCarScreenshots;
				GetModule().ShowSprites(!_bCarScreenshots);
			}
	
			if(nKeyCode==64)
			{
				_bRotating=!_bRotating;
				if(_bRotating)
					SetCarRotationSpeed(10);
				else
					SetCarRotationSpeed(0);
			}
			
		}		
		
	}	
	
	void OnInputJoyButton(int iJoyNum, int iButtonNum, boolean bButtonState)
	{
		if( m_bLoadingCar )
		{
			DisableCallMethod("ContinueReloadMesh");
			CallMethodIn("ContinueReloadMesh", _fCarReloadDelayAfterInput);
		}

	}
	
	void OnFrame()
	{
		
	}
	
	////CAN LOAD 3D CARS
	boolean CanLoad3dCars( )
	{
		// Both the player's 3D-cars setting and the static ms_bLoadCar flag must be true.
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);		
		if ( cSettings.b3dCarsInMenu && ms_bLoadCar )
			return true;

		return false;
	}
}
