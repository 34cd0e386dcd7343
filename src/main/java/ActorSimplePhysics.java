public class ActorSimplePhysics extends Actor implements IClutchable
{
	//----- public settings
	public																			EODESimplePhysicsVolume m_eVolumeType																	= new EODESimplePhysicsVolume( EODESimplePhysicsVolume.BOX );
	public																			float			m_fMass																					= 0.0f;
	public																			float			m_fSlip																					= 100.0f;
	public																			float			m_fLinearAbsorber																		= 0.004f;
	public																			float			m_fAngularAbsorber																		= 0.001f;
	public																			float			m_fMaxLinearVelocity																	= 10000.0f;
	public																			float			m_fMaxAngularVelocity																	= 10.0f;
	public																			float			m_fWaterFloat																			= 0.008f;
	public																			float			m_fXMassTranslation																		= 0.0f;
	public																			float			m_fYMassTranslation																		= 0.0f;
	public																			float			m_fZMassTranslation																		= 0.0f;
	public																			boolean			m_bEnableOnStart																		= false;
	public																			float			m_fAutoDisableLinVel																	= 8.0f;
	public																			float			m_fAutoDisableAngVel																	= 0.31415927f;
	public																			float			m_fAutoDisableTime																		= 0.2f;
	public																			float			m_fUnimportanceOff																		= 1.0f;
	public																			float			m_fUnimportanceOn																		= -1.0f;

	//----- This is the joint type which will be in the physics.
	public																			EODESimplePhysicsJointType			m_eJointType											= new EODESimplePhysicsJointType( EODESimplePhysicsJointType.DIGIN );
	public																			EODESimplePhysicsJointPos				m_eJointPos												= new EODESimplePhysicsJointPos( EODESimplePhysicsJointPos.MESH_BASE );
	public																			EODESimplePhysicsJointAxis			m_eJointAxis											= new EODESimplePhysicsJointAxis( EODESimplePhysicsJointAxis.Y );
	/**
	 * The limits are in degrees for a hinge and in cm for a slider, converted with DEG__RAD and
	 * CM__M. The default ±1e30 stays effectively unbounded after conversion.
	 */
	public																			float			m_fJointLowLimit																		= -1e30f;
	public																			float			m_fJointHighLimit																		= +1e30f;
	/**
	 * The break force is scaled by N__cN (100) in SetJointBreakable. Any negative value leaves the
	 * joint unbreakable.
	 */
	public																			float			m_fJointBreakForce																		= 3e+6f;
	public						float			m_fJointSpringyness = 1e-5f;
	public						float			m_fJointMotorVelocity   = 0;
	public						float			m_fJointMotorForce  = 0;

	//------//
	//PRIVATE//
	//------//
	float 					m_fPhysicsActiveTime 											= 0.0f;		// -1 after an underground removal, otherwise seconds since the physics was activated
	float					fCombinedElementThickness										= 10.0f;
	/**
	 * When true, creation, wake-up and clutching all return early. The flag is stored in the
	 * savegame.
	 */
	boolean					m_bWakeUpDisabled												= false;
	/**
	 * A null value means the size is taken from the mesh by auto-sizing. Boxes use all three
	 * components, spheres use fX as the radius, and capsules and cylinders use fX as the radius
	 * and fY as the length.
	 */
	Vector					m_vFixedSizes													= null;

	static	final float 	N__cN 									= 100.f;
	static	final float 	DEG__RAD 								= 0.017453292f;
	static	final float 	CM__M 									= 0.01f;
	/**
	 * These are unit conversion factors. For example, 100 km/h equals 2777.8 cm/s, and 2777.8 cm/s
	 * × 0.036 gives back 100 km/h.
	 */
	static	final float 	KM_H__CM_S 								= 1000.f*100.f/3600.f;
	static	final float 	CM_S__KM_H 								= 0.036f;

	/**
	 * A handle of 0 means the object does not exist. DestroyODEStuff and OnODEOnFlyCreate rely on
	 * this.
	 */
	int 					m_iGeom 														= 0;
	int 					m_iBody 														= 0;
	int 					m_iJoint 														= 0;
	int 					m_iJointGroup 													= 0;
	int 					m_iClutchJoint 													= 0;
	boolean 				m_bJointBroken 													= false;
	boolean 				m_bFirstCreation 												= true;
	boolean					m_bRotationWhistleSoundEnabled									= false;
	Vector 					m_vInitialPos 													= new Vector(0,0,0);
	float[] 				m_afInitialRotation33 											= new float[9];
	Vector 					m_vPosTmp 														= new Vector(0,0,0);
	float[] 				m_afRotationTmp33 												= new float[9];
	float 					m_fDefaultBodyDensity 											= 200.f;		// this is the density if m_fMass<=0
	float					m_fAutoSizeHalo													= -10f;
	public 					boolean 				m_bIgnorePosChange 						= false;
	/**
	 * Holds the auto-disable linear velocity, angular velocity and time in fX, fY and fZ, the same
	 * order that ODE_SetAutoDisableVels takes.
	 */
	private 				Vector 					m_vBeforeClutchAutoDisableVels 			= new Vector(0,0,0);
	float 					m_fLastRotationWhistleSoundTime 								= 0.0f;
	StringBuffer 			m_sRotationWhistleSound 										= new StringBuffer("Data/Sounds/collision/whistle/whistle_00.wav");
	static				float 		_UNDERGROUND_CHECK_INTERVAL 						= 5.0f;
	float 					m_fLastUndergroundCheck 										= -1.f;

	int m_aiCollisionResponse[] = new int[ 6 ];


	/**
	 * These scratch vectors are shared by SetJointBreakable, CalculateJointAnchor and
	 * SynchronizeODEWithMesh, so none of those may call another while using them.
	 */
	private Vector 			m_vTmpMin 														= new Vector(0,0,0);
	private Vector 			m_vTmpMax 														= new Vector(0,0,0);
	private Vector 			m_vTmpLocalCenter 												= new Vector(0,0,0);

  private Vector     m_vTmpODECenter = new Vector( 0,0,0 );

	protected final Vector	m_vrPos			= new Vector( 0,0,0 );
	protected final Vector	m_vrLinVel		= new Vector( 0,0,0 );
	protected final Vector	m_vrAngVel		= new Vector( 0,0,0 );
	protected final Vector	m_vrBoxLengths	= new Vector( 0,0,0 );


	//set methods
	void SetVolumeType( EODESimplePhysicsVolume eVolumeType ) { m_eVolumeType = eVolumeType;  }
	
	//INITIALIZATION
	public void OnCreate()
	{
		//----- very basic settings
		super.OnCreate();
		m_vPosTmp.Set( 0,0,0 );
		
		//instance management
		bSG = true;
		SetFlag( 1048576 );
		ClearFlag( 268435456 );
		//collision
		SetFlag( 4 );
		SetFlag( 2 );
		SetFlag( 64 );

		ClearFlag( 524288 );
		ClearCollFlags( 524288 );

		//the simple physics is not yet necessary
		ODE_SetPhysicsStatus( 1 );

		//--- create the physics right away if requested
		if( (m_bEnableOnStart) && (!m_bWakeUpDisabled) )
		{	EnablePhysicsImmediately(); }

		ActivateOnModule();
	}
	/**
	 * OnODEOnFlyCreate leaves the physics disabled, so the enable and status 3 must follow it in
	 * this order.
	 */
	void EnablePhysicsImmediately()
	{
		//----- board creation
		OnODEOnFlyCreate();	

		//----- if it only was created but no wakeup occured we still have to enable the system
		ODE_EnablePhysics( true );		
		ODE_SetPhysicsStatus( 3 );	
	}
	/**
	 * These statics are shared by every instance. CreateODEStuff therefore overwrites them and
	 * must not run for two actors at the same time.
	 */
	private static Vector sm_vrMassTranslation = new Vector();
	private static Vector sm_vrGeomSizes		 = new Vector();
	private static Vector sm_vrTransform			 = new Vector();
	private static Vector sm_vrUp = new Vector();
	private static final Vector sm_vrFwd = new Vector();

	void CreateODEStuff()
	{
		if( (m_bWakeUpDisabled) ) { return; }		// this actor has to disable and so no stuff has to be created

		//----- for EVERY ODE SIMPLE PHYSICS OBJECT TO BE CHANGED HERE !!!!!!!!!!!!!!!
		ODE_SetLinearAbsorber( m_fLinearAbsorber );	
		ODE_SetAngularAbsorber( m_fAngularAbsorber );	
		ODE_SetAutoDisableVels( m_fAutoDisableLinVel, m_fAutoDisableAngVel, m_fAutoDisableTime );	

		// Signs, lamps and poles lower this limit to 3000 inside their volume branches. This call
		// must therefore stay before the branches, or it would undo their limit.
		ODE_SetMaxLinearVelocity( m_fMaxLinearVelocity );			
		ODE_SetMaxAngularVelocity( m_fMaxAngularVelocity );			
		ODE_SetCollisionDepthCompressorParams( 0.3f, 2.0f );			
		ODE_SetMaxWatchingTime( 0.1f );					

		ODE_SetCollisionHandlerType( 3 );
		ODE_SetCollisionHandlerInterval( 0.15f );			

		SoundsOn();

		//--- main body
		//----- create the rigid body
		m_iBody = ODE_BodyCreate( "ActorSinglePhysicsBody" );	
		//----- get the global space
		int iGlobalSpace = ODE_SpaceGetGlobal();

		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.BOX )
		{
			m_vrBoxLengths.Set( 10,10,10 );			
			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Box", iGlobalSpace, m_vrBoxLengths );			
			ODE_GeomSetBody( m_iGeom, m_iBody );	
			// The auto-size call returns the handle to use from then on, so its result must
			// replace m_iGeom before the lengths are read back.
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			//----- get the lengths of the geom
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );		
			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }
			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set(	m_fXMassTranslation*GetGeomBoxSizeX()*0.5f,
											m_fYMassTranslation*GetGeomBoxSizeY()*0.5f,
											m_fZMassTranslation*GetGeomBoxSizeZ()*0.5f );
			// Each translation factor is a fraction of the half extent. For example, factor 0.5
			// with an X length of 100 moves the mass centre 25 units.
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );		
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.SPHERE )
		{
			float fRadius = 50.f;			
			if( m_vFixedSizes != null ) { fRadius = m_vFixedSizes.fX; }

			m_iGeom = ODE_GeomCreateSphere( "Sphere", iGlobalSpace, fRadius );			
			ODE_GeomSetBody( m_iGeom, m_iBody );			
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
				fRadius = ODE_GeomSphereGetRadius( m_iGeom );	


			if( m_fMass > 0.f ) { ODE_BodyMassSetSphereTotal( m_iBody, m_fMass, fRadius ); }
			else			{ ODE_BodyMassSetSphere( m_iBody, m_fDefaultBodyDensity, fRadius ); }
			
			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set(	m_fXMassTranslation*fRadius,
											m_fYMassTranslation*fRadius,
											m_fZMassTranslation*fRadius );
			// Here the factors multiply the radius directly. For example, 0.5 with radius 50 gives
			// 25.
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );		
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.CAPSULE )
		{

			// If m_vFixedSizes is set, fX is the radius and fY the length. Capsules and cylinders
			// get no mass translation.
			float fRadius = 20.f;			
			float fLength = 200.f;	

			if( m_vFixedSizes != null ) 
			{ fRadius = m_vFixedSizes.fX;		
			  fLength = m_vFixedSizes.fY; }	

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateCappedCylinder( "CappedCylinder", iGlobalSpace, fRadius, fLength );			
			ODE_GeomSetBody( m_iGeom, m_iBody );	
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			// The radius and length are read back because auto-sizing may have changed them.
			fRadius = ODE_GeomCappedCylinderGetRadius( m_iGeom );		
			fLength = ODE_GeomCappedCylinderGetLength( m_iGeom );		

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetCappedCylinderTotal( m_iBody, m_fMass, 3, fRadius, fLength ); }
			else			{ ODE_BodyMassSetCappedCylinder( m_iBody, m_fDefaultBodyDensity, 3, fRadius, fLength ); }
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.CYLINDER )
		{
			float fRadius = 20.f;		
			float fLength = 200.f;

			if( m_vFixedSizes != null ) 
			{ fRadius = m_vFixedSizes.fX;		
			  fLength = m_vFixedSizes.fY; }	

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateCylinder( "Cylinder", iGlobalSpace, fRadius, fLength );
			ODE_GeomSetBody( m_iGeom, m_iBody );
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			fRadius = ODE_GeomCylinderGetRadius( m_iGeom );
			fLength = ODE_GeomCylinderGetLength( m_iGeom );		

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetCylinderTotal( m_iBody, m_fMass, 3, fRadius, fLength ); }
			else			{ ODE_BodyMassSetCylinder( m_iBody, m_fDefaultBodyDensity, 3, fRadius, fLength ); }
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.UPTURNED_T )
		{
			int iGeom1, iGeom2;					
			
			m_vrBoxLengths.Set( 10,10,10 );			
			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );			
			ODE_GeomSetBody( m_iGeom, m_iBody );			

			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );			
			// From here on m_iGeom is a container space, not a box, and the parts are reached only
			// through it. Mass is still computed from the whole measured box, not from the parts.
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );

			//----- 1st part of the T
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes );
			ODE_GeomSetBody( iGeom1, m_iBody );

			//----- 2nd part of the T
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, fCombinedElementThickness, m_vrBoxLengths.fZ  );
			iGeom2 = ODE_GeomCreateBox( "Combined_2", m_iGeom, sm_vrGeomSizes  );
			// The base plate is moved down by half the height. For example, Y = 200 puts it at y =
			// -100, flush with the box bottom.
			sm_vrTransform.Set( 0,-m_vrBoxLengths.fY*0.5f,0 );		
			float afRotationMatrix33[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33 );		
			ODE_GeomSetBody( iGeom2, m_iBody );

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );				
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.UPTURNED_V_EQUALLY )
		{
			int iGeom1, iGeom2;		
			
			m_vrBoxLengths.Set( 10,10,10 );			
			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes );}

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );			
			ODE_GeomSetBody( m_iGeom, m_iBody );			
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true );	}
			
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );
			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );	
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );	

			//----- 1st part of the V
			float fNewY = (float)Math.sqrt( m_vrBoxLengths.fY*m_vrBoxLengths.fY + 0.5f*m_vrBoxLengths.fZ*0.5f*m_vrBoxLengths.fZ  );
			// fNewY is the slant length from the apex down to half the width, sqrt(Y² + (Z/2)²).
			// For example, Y = 100 and Z = 100 give 111.8.
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, fNewY, fCombinedElementThickness  );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );
			sm_vrTransform.Set( 0,0,-m_vrBoxLengths.fZ*0.25f );
			// The plate's up axis points along that slant. The two plates sit at z = ∓Z/4 and
			// mirror each other.
			sm_vrUp.Set( 0, m_vrBoxLengths.fY, m_vrBoxLengths.fZ*0.5f);					
			sm_vrUp.Normalize(); 
			sm_vrFwd.GetCross( sm_vrUp, Vector.Right );					


			float afRotationMatrix33[] = {	1.0f, 0.0f, 0.0f, 
								sm_vrUp.fX, sm_vrUp.fY, sm_vrUp.fZ, 
								sm_vrFwd.fX, sm_vrFwd.fY, sm_vrFwd.fZ };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33 );		
			ODE_GeomSetBody( iGeom1, m_iBody );	

			//----- 2nd part of the V
			iGeom2 = ODE_GeomCreateBox( "Combined_2", m_iGeom, sm_vrGeomSizes );	
			sm_vrTransform.Set( 0,0,m_vrBoxLengths.fZ*0.25f  );		
			sm_vrUp.Set( 0, m_vrBoxLengths.fY, -m_vrBoxLengths.fZ*0.5f );
			sm_vrUp.Normalize();							
			sm_vrFwd.GetCross( sm_vrUp, Vector.Right  );					

			float afRotationMatrix33_2[] = {	1.0f, 0.0f, 0.0f, 
								sm_vrUp.fX, sm_vrUp.fY, sm_vrUp.fZ, 
								sm_vrFwd.fX, sm_vrFwd.fY, sm_vrFwd.fZ };		
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33_2 );		
			ODE_GeomSetBody( iGeom2, m_iBody );	

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );			
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );			

		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.UPTURNED_V_NONEQUALLY )
		{
			int iGeom1, iGeom2;					
			
			m_vrBoxLengths.Set( 10,10,10 );			
			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }
			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );			
			ODE_GeomSetBody( m_iGeom, m_iBody );			
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );		

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );			
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );			

			//----- 1st part of the V
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes   );
			sm_vrTransform.Set( 0,0,m_vrBoxLengths.fZ*0.5f  );		
			float afRotationMatrix33_1[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33_1  );		
			ODE_GeomSetBody( iGeom1, m_iBody );				

			//----- 2nd part of the V
			float fNewY = (float)Math.sqrt( m_vrBoxLengths.fY*m_vrBoxLengths.fY + m_vrBoxLengths.fZ*m_vrBoxLengths.fZ  );

			// The diagonal plate spans the full box diagonal, sqrt(Y² + Z²). For example, Y = 300
			// and Z = 400 give 500. The upright plate sits at z = +Z/2.
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, fNewY, fCombinedElementThickness  );
			iGeom2 = ODE_GeomCreateBox( "Combined_2", m_iGeom, sm_vrGeomSizes  );
			sm_vrTransform.Set( 0,0,0 );		

			sm_vrUp.Set( 0, m_vrBoxLengths.fY, m_vrBoxLengths.fZ);		
								
			sm_vrUp.Normalize();				
			sm_vrFwd.GetCross( sm_vrUp, Vector.Right );					

			float afRotationMatrix33_2[] = {	1.0f, 0.0f, 0.0f, 
								sm_vrUp.fX, sm_vrUp.fY, sm_vrUp.fZ, 
								sm_vrFwd.fX, sm_vrFwd.fY, sm_vrFwd.fZ };		
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33_2 );		
			ODE_GeomSetBody( iGeom2, m_iBody );	

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );		
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );			

		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.SIGN_NORMAL )
		{
			int iGeom1, iGeom2;		
			
			m_vrBoxLengths.Set( 10,10,10 );		

			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }
			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );		   	
			ODE_GeomSetBody( m_iGeom, m_iBody );			
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths ); 		

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom ); 			
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );			

			//----- 1st part - the sign plate
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY*0.25f, fCombinedElementThickness  );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );
			// The plate is Y/4 high and centred at 0.375Y, so it fills the top quarter. For
			// example, Y = 200 gives the span 50 to 100.
			sm_vrTransform.Set( 0,m_vrBoxLengths.fY*0.375f,0 );		
			float afRotationMatrix33_1[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33_1  );		
			ODE_GeomSetBody( iGeom1, m_iBody );				

			//----- 2nd part - the thin post
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness  );
			float fPostRadius = 8.0f;
			// The post is an untransformed cylinder of radius 8 with the full box height, centred
			// in the box.
			iGeom2 = ODE_GeomCreateCylinder( "Combined_2", m_iGeom, fPostRadius, m_vrBoxLengths.fY  );
			ODE_GeomSetBody( iGeom2, m_iBody );

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );				

			//--- lower maximum linear velocity for signs
			ODE_SetMaxLinearVelocity( 3000.0f ); 		
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.SIGN_SMALL )
		{
			int iGeom1, iGeom2;		
			
			m_vrBoxLengths.Set( 10,10,10 );

			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }
			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );
			ODE_GeomSetBody( m_iGeom, m_iBody );	
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );			
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );			 

			//----- 1st part - the sign plate
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY*0.5f, fCombinedElementThickness  );		  
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );	
			// The plate is Y/2 high and centred at Y/4, so it fills the upper half of the box.
			sm_vrTransform.Set( 0, m_vrBoxLengths.fY*0.25f, 0 );		
			float afRotationMatrix33_1[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33_1  );		
			ODE_GeomSetBody( iGeom1, m_iBody );			 		

			//----- 2nd part - the thin post
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness  );
			float fPostRadius = 8.0f;
			iGeom2 = ODE_GeomCreateCylinder( "Combined_2", m_iGeom, fPostRadius, m_vrBoxLengths.fY  );			
			ODE_GeomSetBody( iGeom2, m_iBody );				

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );					
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );	

			//--- lower maximum linear velocity for signs
			ODE_SetMaxLinearVelocity( 3000.0f );			
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.AUTOBAHN_LAMP )
		{
			int iGeom1, iGeom2;		
			
			m_vrBoxLengths.Set( 10,10,10 );		

			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }
			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );		   	
			ODE_GeomSetBody( m_iGeom, m_iBody );		
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );	 		

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom ); 			
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );			

			//----- 1st part - the lamp arm
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY*0.05f, fCombinedElementThickness*4.f  );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );
			// The arm is 0.05Y high at 0.475Y, spanning 0.45Y to 0.5Y, and four element
			// thicknesses deep.
			sm_vrTransform.Set( 0,m_vrBoxLengths.fY*0.475f,0 );		
			float afRotationMatrix33_1[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33_1  );		
			ODE_GeomSetBody( iGeom1, m_iBody );				 		

			//----- 2nd part - the post
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness  );
			float fPostRadius = 10.0f;
			iGeom2 = ODE_GeomCreateCylinder( "Combined_2", m_iGeom, fPostRadius, m_vrBoxLengths.fY  );
			// The post is shifted to 45% of the width from the centre along X.
			sm_vrTransform.Set( m_vrBoxLengths.fX*0.5f*0.9f, 0, 0 );
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33_1 );					
			ODE_GeomSetBody( iGeom2, m_iBody );

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );

			//--- lower maximum linear velocity for lamps
			ODE_SetMaxLinearVelocity( 3000.0f );
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.DAM )
		{
			int iGeom1, iGeom2;					
			
			m_vrBoxLengths.Set( 10,10,10 );			
			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }

			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );
			ODE_GeomSetBody( m_iGeom, m_iBody );			

			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true );	}
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );

			//----- 1st part of the dam
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX*(3.0f/4), m_vrBoxLengths.fY, fCombinedElementThickness  );
			// The wall is three quarters of the box width, centred.
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );
			ODE_GeomSetBody( iGeom1, m_iBody );

			//----- 2nd part of the dam - the base
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, fCombinedElementThickness*5.0f, m_vrBoxLengths.fZ  );
			iGeom2 = ODE_GeomCreateBox( "Combined_2", m_iGeom, sm_vrGeomSizes  );
			// The base is five thicknesses high, with its centre at -Y/2 + 25, so its bottom is
			// flush with the box bottom. For example, Y = 200 gives a span of -100 to -50.
			sm_vrTransform.Set( 0.0f, -m_vrBoxLengths.fY*0.5f+ fCombinedElementThickness*5.0f*0.5f, 0 );		
			float afRotationMatrix33[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33 );		
			ODE_GeomSetBody( iGeom2, m_iBody );

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );
		}
		else
		if( m_eVolumeType.GetValue() == EODESimplePhysicsVolume.ELECTRIC_POLE )
		{
			int iGeom1, iGeom2;		
			
			m_vrBoxLengths.Set( 10,10,10 );		

			if( m_vFixedSizes != null ) { m_vrBoxLengths.Set( m_vFixedSizes ); }
			//----- create the geom object and attach it to the body
			m_iGeom = ODE_GeomCreateBox( "Combined", iGlobalSpace, m_vrBoxLengths );
			ODE_GeomSetBody( m_iGeom, m_iBody );			
			
			//----- synchronize the actor with the physics
			if( m_vFixedSizes == null ) { m_iGeom = ODE_SetGeomAutoSize( m_iGeom, m_fAutoSizeHalo, true ); }
			ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );

			//----- remove the old body geom
			ODE_GeomDestroy( m_iGeom );
			m_iGeom = 0;

			//----- create a dummy container geom
			m_iGeom = ODE_SimpleSpaceCreate( "Combined_Space", iGlobalSpace );

			//----- 1st part - the cross arm
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY*0.03f, fCombinedElementThickness*1.f  );
			iGeom1 = ODE_GeomCreateBox( "Combined_1", m_iGeom, sm_vrGeomSizes  );
			// The cross arm is 0.03Y high at 0.465Y, spanning 0.45Y to 0.48Y.
			sm_vrTransform.Set( 0,m_vrBoxLengths.fY*0.465f,0 );		
			float afRotationMatrix33_1[] = {	1.0f, 0.0f, 0.0f, 
								0.0f, 1.0f, 0.0f, 
								0.0f, 0.0f, 1.0f };		
			iGeom1 = ODE_TransformGeom( iGeom1, sm_vrTransform, afRotationMatrix33_1  );		
			ODE_GeomSetBody( iGeom1, m_iBody );				 		

			//----- 2nd part - the post
			sm_vrGeomSizes.Set( m_vrBoxLengths.fX, m_vrBoxLengths.fY, fCombinedElementThickness  );
			float fPostRadius = 10.0f;
			iGeom2 = ODE_GeomCreateCylinder( "Combined_2", m_iGeom, fPostRadius, m_vrBoxLengths.fY  );
			// The post is offset by 5% of the depth along Z.
			sm_vrTransform.Set( 0,0,m_vrBoxLengths.fZ*0.5f*0.1f );
			iGeom2 = ODE_TransformGeom( iGeom2, sm_vrTransform, afRotationMatrix33_1 );					
			ODE_GeomSetBody( iGeom2, m_iBody );

			//----- determine the correct mass of the bodies
			if( m_fMass > 0.f )	{ ODE_BodyMassSetBoxTotal( m_iBody, m_fMass, m_vrBoxLengths ); }
			else			{ ODE_BodyMassSetBox( m_iBody, m_fDefaultBodyDensity, m_vrBoxLengths ); }


			//----- if the middle of the mesh is not in the middle of the mass ellipsoid this can be corrected
			sm_vrMassTranslation.Set( m_fXMassTranslation*m_vrBoxLengths.fX*0.5f,
											m_fYMassTranslation*m_vrBoxLengths.fY*0.5f,
											m_fZMassTranslation*m_vrBoxLengths.fZ*0.5f  );
			ODE_BodyMassTranslate( m_iBody, sm_vrMassTranslation );				

			//--- lower maximum linear velocity for poles
			ODE_SetMaxLinearVelocity( 3000.0f );			
		}



		//----- synchronize the body with the mesh
		SynchronizeODEWithMesh();
				
		//----- in case this is the first iteration we must store the initial parameters
		if( m_bFirstCreation) 
		{
			// The initial pose is recorded only on the first creation. Later re-creations use it
			// to rebuild joints in the same place.
			ODE_BodyGetPosition( m_iBody, m_vInitialPos );	
			ODE_BodyGetRotation( m_iBody, m_afInitialRotation33 );	
		}		

		// This must come after the mass is set, since the friction depends on the body mass.
		SetCollisionResponseOn();

		//----- do we have to create a joint?	
		if( (!m_bJointBroken) && (m_eJointType.GetValue() != EODESimplePhysicsJointType.NONE) )
		{
			//----- if this is not the 1st incarnation we need to align to the old position...
			if( !m_bFirstCreation )
			{
				//--- store the actual position of the body
				ODE_BodyGetPosition( m_iBody, m_vPosTmp );	
				// On a re-creation the current pose is kept in the temporaries and the body is
				// moved to the initial pose before the joint is built. The joint's rest pose is
				// therefore the pose of the first creation, and the body is put back after the
				// joint exists.
				ODE_BodyGetRotation( m_iBody, m_afRotationTmp33 );	

				//--- first set the old position to rebuild the joint at the joint pos
				ODE_BodySetPosition( m_iBody, m_vInitialPos );	
				ODE_BodySetRotation( m_iBody, m_afInitialRotation33 );	
			}


			//----- shall i create a joint for this actor?
			if( m_eJointType.GetValue() == EODESimplePhysicsJointType.DIGIN )
			{
				//--- create a joint group for me if i have none
				if( m_iJointGroup == 0 )
				{ m_iJointGroup = ODE_JointGroupCreate( "JointGroup" ); }

				//--- create the digin joint in the group
				m_iJoint = ODE_JointCreateUniversal( "ASPDigin", m_iJointGroup );
				// Body 0 as the second partner attaches the joint to the static world.
				ODE_JointAttach( m_iJoint, m_iBody, 0 );
				// The universal anchor is raised 13 units along the actor's up vector.
				ODE_JointSetUniversalAnchor( m_iJoint, CalculateJointAnchor().AddStatic( GetUpVectorVolatile().MulStatic(13.0f) ) );	
				ODE_JointSetUniversalAxis1( m_iJoint, CalculateJointAxis1() ); 
				ODE_JointSetUniversalAxis2( m_iJoint, CalculateJointAxis2() ); 
				// The universal joint ignores m_fJointLowLimit, m_fJointHighLimit and
				// m_fJointMotorVelocity. Its stops are fixed values, and the params at 256 and
				// above repeat them for the second axis.
				ODE_JointSetUniversalParam( m_iJoint, 0, -3.4906585f );
				ODE_JointSetUniversalParam( m_iJoint, 1, 3.4906585f );
				ODE_JointSetUniversalParam( m_iJoint, 5, 0.f );
				ODE_JointSetUniversalParam( m_iJoint, 2, 0.f );
				ODE_JointSetUniversalParam( m_iJoint, 3, m_fJointMotorForce );
				ODE_JointSetUniversalParam( m_iJoint, 8, m_fJointSpringyness );
				
				//--- the same params for the second axis
				ODE_JointSetUniversalParam( m_iJoint, 256, -3.4906585f );
				ODE_JointSetUniversalParam( m_iJoint, 257, 3.4906585f );
				ODE_JointSetUniversalParam( m_iJoint, 261, 0.f );
				ODE_JointSetUniversalParam( m_iJoint, 258, 0.f );
				ODE_JointSetUniversalParam( m_iJoint, 259, m_fJointMotorForce );
				ODE_JointSetUniversalParam( m_iJoint, 264, m_fJointSpringyness );

				//--- set the joint as breakable if it has a breaking force
				if( m_fJointBreakForce >= 0 )
				{ SetJointBreakable(); }
			}
			else 
			if( m_eJointType.GetValue() == EODESimplePhysicsJointType.HINGE )
			{
				//--- create a joint group for me if i have none
				if( m_iJointGroup == 0 )
				{ m_iJointGroup = ODE_JointGroupCreate( "JointGroup" ); }


				//--- create the hinge joint in the group
				m_iJoint = ODE_JointCreateHinge( "ASPHinge", m_iJointGroup );
				ODE_JointAttach( m_iJoint, m_iBody, 0 );
				ODE_JointSetHingeAnchor( m_iJoint, CalculateJointAnchor() );
				ODE_JointSetHingeAxis( m_iJoint, CalculateJointAxis() );
				// For example, a 30 degree limit becomes 0.5236 rad.
				ODE_JointSetHingeParam( m_iJoint, 0, m_fJointLowLimit * DEG__RAD );
				ODE_JointSetHingeParam( m_iJoint, 1, m_fJointHighLimit * DEG__RAD );
				ODE_JointSetHingeParam( m_iJoint, 5, 0.f );
				ODE_JointSetHingeParam( m_iJoint, 2, m_fJointMotorVelocity );
				ODE_JointSetHingeParam( m_iJoint, 3, m_fJointMotorForce );
				ODE_JointSetHingeParam( m_iJoint, 8, m_fJointSpringyness );
				

				//--- set the joint as breakable if it has a breaking force
				if( m_fJointBreakForce >= 0 )
				{ SetJointBreakable(); }
			}
			else 
			if( m_eJointType.GetValue() == EODESimplePhysicsJointType.BALL )
			{
				//--- create a joint group for me if i have none
				if( m_iJointGroup == 0 )
				{ m_iJointGroup = ODE_JointGroupCreate( "JointGroup" ); }

				//--- create the ball joint in the group
				m_iJoint = ODE_JointCreateBall( "ASPBall", m_iJointGroup );
				// A ball joint uses only the anchor, so the axis and limit settings have no effect
				// on it.
				ODE_JointAttach( m_iJoint, m_iBody, 0 );
				ODE_JointSetBallAnchor( m_iJoint, CalculateJointAnchor() );

				//--- set the joint as breakable if it has a breaking force
				if( m_fJointBreakForce >= 0 )
				{ SetJointBreakable(); }
			}
			else
			if( m_eJointType.GetValue() == EODESimplePhysicsJointType.SLIDER )
			{
				//--- create a joint group for me if i have none
				if( m_iJointGroup == 0 )
				{ m_iJointGroup = ODE_JointGroupCreate( "JointGroup" ); }


				//--- create the slider joint in the group
				m_iJoint = ODE_JointCreateSlider( "ASPSlider", m_iJointGroup );
				ODE_JointAttach( m_iJoint, m_iBody, 0 );
				ODE_JointSetSliderAxis( m_iJoint, CalculateJointAxis() );
				// For example, a 50 cm limit becomes 0.5.
				ODE_JointSetSliderParam( m_iJoint, 0, m_fJointLowLimit * CM__M );
				ODE_JointSetSliderParam( m_iJoint, 1, m_fJointHighLimit * CM__M );
				ODE_JointSetSliderParam( m_iJoint, 5, 0.f );
				ODE_JointSetSliderParam( m_iJoint, 2, m_fJointMotorVelocity );
				ODE_JointSetSliderParam( m_iJoint, 3, m_fJointMotorForce );
				ODE_JointSetSliderParam( m_iJoint, 8, m_fJointSpringyness );

				//--- set the joint as breakable if it has a breaking force
				if( m_fJointBreakForce >= 0 )
				{ SetJointBreakable(); }
			}
			else
			if( m_eJointType.GetValue() == EODESimplePhysicsJointType.FIXED )
			{
				//--- create a joint group for me if i have none
				if( m_iJointGroup == 0 )
				{ m_iJointGroup = ODE_JointGroupCreate( "JointGroup" ); }


				//--- create the fixed joint in the group
				m_iJoint = ODE_JointCreateFixed( "ASPFixed", m_iJointGroup );
				ODE_JointAttach( m_iJoint, m_iBody, 0 );
				// The fixed joint records the body's current pose, which at this point is the
				// initial one on a re-creation.
				ODE_JointSetFixed( m_iJoint );


				//--- set the joint as breakable if it has a breaking force
				if( m_fJointBreakForce >= 0 )
				{ SetJointBreakable();  }
			}

			//----- if this is not the 1st incarnation we must align to the old position.
			if( !m_bFirstCreation )
			{
				//---- set the new position of the body again
				ODE_BodySetPosition( m_iBody, m_vPosTmp );
				ODE_BodySetRotation( m_iBody, m_afRotationTmp33 );
			}
		}
		
		SetPhysicsActive( true );	
		ODE_SetControlMode( 1, m_iBody );
		ODE_BodySetFiniteRotationMode( m_iBody, 1 );

		ODE_BodySetFiniteRotationAxis( m_iBody, Vector.Zero );
		ODE_SetWaterFloat( m_fWaterFloat );
		
		m_bFirstCreation = false;
	}
	
	void SetJointBreakable()
	{
		//----- check wether we can do it at all
		if( (m_iGeom == 0) || (m_iJoint == 0) )
		{ return; }

		//----- determine geom size
		m_vTmpMin.Zero();
		m_vTmpMax.Zero();
		ODE_GeomGetAABB( m_iGeom, m_vTmpMin, m_vTmpMax );
		m_vTmpMax.Sub( m_vTmpMin );
		float fMaxSize = m_vTmpMax.fX;
		if( m_vTmpMax.fY > fMaxSize ) { fMaxSize = m_vTmpMax.fY; }
		if( m_vTmpMax.fZ > fMaxSize ) { fMaxSize = m_vTmpMax.fZ; }

		//----- set breaking stuff
		ODE_JointSetBreakable( m_iJoint, true	);
		ODE_JointSetBreakMode( m_iJoint, 12 );
		ODE_JointSetBreakForce( m_iJoint, 0, m_fJointBreakForce * N__cN );
		// The break torque is the break force times half the largest AABB extent, scaled by 100.
		// For example, with the default 3e6 and a largest extent of 200, the force is 3e8 and the
		// torque is 3e10. For composite shapes the AABB is that of the container space.
		ODE_JointSetBreakTorque( m_iJoint, 0, m_fJointBreakForce * fMaxSize * 0.50f * N__cN );
	}



	/**
	 * A negative fMu makes this body ignore every contact with that geom class. Any other value
	 * enables contacts with the fixed friction and stiffness set below.
	 */
	void SetContactParams( int iODEGeomClass, float fMu )
	{
		if( fMu < 0.0f )
		{
			ODE_SetContactParamsIgnore( iODEGeomClass, 0, true );
		}
		else
		{
			ODE_SetContactParamsIgnore( iODEGeomClass, 0, false );
			
			//----- friction
			ODE_SetContactParamsMode( iODEGeomClass, 0, 408 );
			ODE_SetContactParamsMu( iODEGeomClass, 0, fMu );
			ODE_SetContactParamsSlip1( iODEGeomClass, 0, 0.001f );
			ODE_SetContactParamsSlip2( iODEGeomClass, 0, 0.001f ); 

			//----- stiffness
			ODE_SetContactParamsSoftERP( iODEGeomClass, 0, 0.45f );
			ODE_SetContactParamsSoftCFM( iODEGeomClass, 0, 1e-5f );
		}
	}




	void SetCollisionResponseOn()
	{
		float fMu = m_fSlip;

		//----- friction
		float fBodyMass = GetBodyMass();
		// Bodies of 10 or more mass units get friction scaled by mass/35. For example, mass 70
		// with m_fSlip 100 gives mu 200, while mass 5 keeps 100. With no body the mass reads 0, so
		// mu stays unscaled.
		if( fBodyMass >= 10 )
		{ fMu *= fBodyMass / 35.0f; }

		SetContactParams( 0, fMu );	
		SetContactParams( 5, fMu );	
		SetContactParams( 3, fMu );				
		// Geom class 4 is always ignored, even when the collision response is on.
		SetContactParams( 4, -1.0f );				
		SetContactParams( 2, fMu );	
		SetContactParams( 1, fMu );	

	}
	void SetCollisionResponseOff()
	{

		SetContactParams( 0, -1.0f );			
		SetContactParams( 5, -1.0f );			
		SetContactParams( 3, -1.0f );				
		SetContactParams( 4, -1.0f );				
		SetContactParams( 2, -1.0f );	
		SetContactParams( 1, -1.0f );		
	}

	
	//JOINT
	Vector CalculateJointAnchor()
	{
		//--- determine the mesh extents
		m_vTmpMin.Zero();
		m_vTmpMax.Zero();


		GetMeshExtents( m_vTmpMin, m_vTmpMax );

		m_vTmpLocalCenter.Set( m_vTmpMin );		
		m_vTmpLocalCenter.Add( m_vTmpMax );		
		m_vTmpLocalCenter.Mul( 0.5f ); 			

		//--- determine the size
		float fXSize = m_vTmpMax.fX - m_vTmpMin.fX;
		float fYSize = m_vTmpMax.fY - m_vTmpMin.fY;
		float fZSize = m_vTmpMax.fZ - m_vTmpMin.fZ;
		
		//--- calculate the anchor
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.MESH_BASE )
		{ return GetPosition(); }
		// Only MESH_BASE ignores the mesh extents computed above.
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.CENTER )
		{ return (PointLocalToWorld( m_vTmpLocalCenter )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.FRONT )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Forward.MulStatic( fZSize*0.5f ) ) )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.BACK )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Forward.MulStatic( -fZSize*0.5f ) ) )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.TOP )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Up.MulStatic( fYSize*0.5f ) ) )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.BOTTOM )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Up.MulStatic( -fYSize*0.5f ) ) )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.LEFT )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Left.MulStatic( fXSize*0.5f ) ) )); }
		if( m_eJointPos.GetValue() == EODESimplePhysicsJointPos.RIGHT )
		{ return (PointLocalToWorld(m_vTmpLocalCenter.AddStatic( Vector.Left.MulStatic( -fXSize*0.5f ) ) )); }

		// An unrecognised position anchors the joint at the world origin.
		return Vector.Zero;
	}


	Vector CalculateJointAxis()
	{
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.X )
		{ return GetLeftVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Y )
		{ return GetUpVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Z )
		{ return GetForwardVector(); }

		return Vector.Zero;
	}

	/**
	 * The two universal axes are the two local axes perpendicular to the chosen m_eJointAxis, so
	 * the chosen axis itself cannot twist. For example, Y gives forward and left.
	 */
	Vector CalculateJointAxis1()		
	{
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.X )
		{ return GetForwardVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Y )
		{ return GetForwardVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Z )
		{ return GetLeftVector(); }

		return Vector.Zero;
	}

	Vector CalculateJointAxis2()		
	{	
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.X )
		{ return GetUpVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Y )
		{ return GetLeftVector(); }
		if( m_eJointAxis.GetValue() == EODESimplePhysicsJointAxis.Z )
		{ return GetUpVector(); }

		return Vector.Zero;
	}

  
	void OnDestroy() 
	{
		//--- delete what was created by this object
		DestroyODEStuff();	
	}

	/**
	 * Every handle is zeroed, so calling this twice is harmless. It always ends at status 1,
	 * meaning no physics.
	 */
	void DestroyODEStuff( )
	{
		if( m_iBody != 0 )
		{
			ODE_BodyDestroy( m_iBody );
			m_iBody = 0;
		}
		if( m_iGeom != 0 )
		{
			ODE_GeomDestroy( m_iGeom );
			m_iGeom = 0;
		}
		// A joint in a group is freed together with its group, so m_iJoint is only cleared. A
		// joint without a group has to be destroyed on its own.
		if( m_iJointGroup != 0 )
		{
			ODE_JointGroupDestroy( m_iJointGroup );
			m_iJointGroup = 0;
			m_iJoint = 0;
		}
		else
		{
			if ( m_iJoint != 0 )
			{
				ODE_JointDestroy( m_iJoint );
				m_iJoint = 0;
			}
		}
		// The clutch joint is created with group 0, so it is always destroyed individually.
		if ( m_iClutchJoint != 0 )
		{
			ODE_JointDestroy( m_iClutchJoint );
			m_iClutchJoint = 0;
		}

		ODE_MarkPhysicsToDelete();
		ODE_SetPhysicsStatus( 1 );
	}
	
	/**
	 * The body is placed at the centre of the mesh's world AABB, not at the actor position. Its
	 * rotation rows are the left, up and forward vectors.
	 */
	void SynchronizeODEWithMesh()
	{

		//--- synchronize the position
		m_vTmpMin.Zero();
		m_vTmpMax.Zero();
		GetMeshExtentsInWorld( m_vTmpMin, m_vTmpMax );

		m_vTmpODECenter.Set( m_vTmpMin );		
		m_vTmpODECenter.Add( m_vTmpMax );		
		m_vTmpODECenter.Mul( 0.5f ); 	
		
		//--- synchronise the rotation
		Vector vLocalX = GetLeftVectorVolatile();
		Vector vLocalY = GetUpVectorVolatile();
		Vector vLocalZ = GetForwardVectorVolatile();
		
		float[] afRotationMatrix33 = { vLocalX.fX, vLocalX.fY, vLocalX.fZ,
						   			   vLocalY.fX, vLocalY.fY, vLocalY.fZ,
						   			   vLocalZ.fX, vLocalZ.fY, vLocalZ.fZ };

		ODE_BodySetRotation( m_iBody, afRotationMatrix33 );								
		ODE_BodySetPosition( m_iBody, m_vTmpODECenter );	
	}



	private static final Vector sm_vrForce = new Vector();

	//-----------------------------------------------//
	// applies a hit as a force on the body          //
	//-----------------------------------------------//
	public void TakeDamage( float fDamage, float fPhSimDamage, GameObject Assassin, final Vector vHitLocation, final Vector vSpeed, int nMeshElementorBoneID, int nDamageType )
	{
		// After creation the physics is still disabled, but the force is applied to the body right
		// away.
		if( ODE_GetPhysicsStatus() == 1 )
		{
			OnODEOnFlyCreate();
		}

		//----- Hit-Effekt
		sm_vrForce.Set( vSpeed );
		sm_vrForce.Normalize();
		// The force has the direction of vSpeed and a size of damage × 10000. For example, damage
		// 5 gives 50000.
		sm_vrForce.Mul( fDamage * 10000.0f );
		
		ODE_BodyAddForceAtPos( m_iBody, sm_vrForce, vHitLocation );

		super.TakeDamage( fDamage, fPhSimDamage, Assassin, vHitLocation, vSpeed, nMeshElementorBoneID, nDamageType );
	}

	boolean OnODEOnFlyCreate()
	{
		if( m_bWakeUpDisabled ) { return false; }

		//----- check whether this is a member of this class 
		if( GetPhysicsType()!=8 )
		{
			// A physics type other than 8 means the handles do not belong to this class. They are
			// cleared without being destroyed so that the next check allocates fresh ones.
			SetPhysicsType( 8, 0 );	
			m_iBody = 0;
			m_iGeom = 0;
			m_iJoint = 0;
			m_iJointGroup = 0;
		}

		//----- check whether the ODE stuff must be allocated
		if ( (m_iBody == 0) && (m_iGeom == 0) )
		{
			CreateODEStuff();	
		}
	
		//----- the physics system of this object will not be enabled at this moment
		ODE_EnablePhysics( false );
		// This leaves the physics created but disabled (status 2). Every caller that wants it
		// running must enable it afterwards, as EnablePhysicsImmediately, ClutchObject and
		// SGUpdate do.
		ODE_SetPhysicsStatus( 2 );

		//----- the physics has just been activated
		m_fPhysicsActiveTime = 0.0f;

		return true;	
	}

	boolean OnODEOnFlyDestroy()
	{
		DestroyODEStuff();	
		
		return true;
	}

	float GetBodyMass()
	{
		if( m_iBody != 0 )
		return ODE_BodyGetMass( m_iBody );

		return 0;
	}

	void SetBodyMass( float fMass )
	{
		if( m_iBody != 0 )
		ODE_BodySetMass( m_iBody, fMass );	
		// m_fMass is stored even without a body, and a value above 0 is used as the total mass at
		// the next creation.
		m_fMass = fMass;
	}

	/**
	 * Marking the joint broken keeps CreateODEStuff from rebuilding it until SGUpdate clears the
	 * flag.
	 */
	public void OnODEBreakJoint( int iJoint )
	{

		m_bJointBroken = true;
		SetCollisionResponseOn();
	}

	private int m_iProfileOnODEPostUpdate =0;

	void OnODEPostUpdate()
	{
		// The profile id is registered lazily on the first call, with 0 meaning not registered
		// yet.
		if (m_iProfileOnODEPostUpdate ==0) m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate","ActorSimplePhysics");
		ProfileBegin(m_iProfileOnODEPostUpdate);
		
		if (m_fPhysicsActiveTime>=0.0f)
		{	m_fPhysicsActiveTime+=ODE_GetStepSize();
		}

		PushGrass();
		
		//----- play the rotation whistle sound if it is enabled
		if( m_bRotationWhistleSoundEnabled )
		{ PlayRotationWhistleSound(); }

		//----- roughly check if we went into the ground
		float fCurrentTime = ODE_GetCurrentTime();
		// Starting from -1, the first check runs only once the ODE time exceeds 4, and after that
		// at most every 5 seconds. The interval is static, so a change affects every instance.
		if( fCurrentTime > m_fLastUndergroundCheck + _UNDERGROUND_CHECK_INTERVAL )
		{
			m_fLastUndergroundCheck = fCurrentTime;

			//----- check if we are underground at the moment
			ODE_BodyGetPosition( m_iBody, m_vrPos );
			// Raising the sample point by 300 means the body is removed only when it lies more
			// than 300 units below the terrain. For example, with terrain at 100 and the body at
			// -250, the sample is at 50, which is below the terrain, so the physics is destroyed.
			m_vrPos.fY += 300.0f;						

			float fTerrainY = TerrainHeight(m_vrPos.fX, m_vrPos.fZ);

			// A terrain height of exactly 0 skips the check entirely.
			if (fTerrainY!=0.0f)
			{
				if (fTerrainY>m_vrPos.fY)
				{
					OnODEOnFlyDestroy();
					// A time of -1 stops the active-time counter below until OnODEOnFlyCreate
					// resets it to 0.
					m_fPhysicsActiveTime=-1.0f;
				}		
			}
		}

		//----- render stuff
		
		if( m_iGeom != 0 )
		{ ODE_RenderGeom( m_iGeom ); }
		if( m_iJoint != 0 )
		{ ODE_RenderJoint( m_iJoint ); }
	
		ProfileEnd(m_iProfileOnODEPostUpdate);
	}



	/**
	 * Each size getter overwrites m_vrBoxLengths and returns 0 when no geom exists.
	 */
	float GetGeomBoxSizeX()
	{
		if( m_iGeom == 0 )
		{ return 0; }

		ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );
		return m_vrBoxLengths.fX;
	}

	float GetGeomBoxSizeY()
	{
		if( m_iGeom == 0 ) 
		{ return 0; }

		ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );
		return m_vrBoxLengths.fY;
	}

	float GetGeomBoxSizeZ()
	{
		if( m_iGeom == 0 )
		{ return 0; }

		ODE_GeomBoxGetLengths( m_iGeom, m_vrBoxLengths );
		return m_vrBoxLengths.fZ;
	}

	/**
	 * Every pose setter resyncs the body unless m_bIgnorePosChange is set. That flag is kept in
	 * the savegame.
	 */
	public void FromUpForwardPos( Vector vUp, Vector vForward, Vector vPos )
	{
		super.FromUpForwardPos( vUp, vForward, vPos );

		//--- synchronize the rigidbody
		if( (m_iBody != 0) && (!m_bIgnorePosChange) )
		{
			SynchronizeODEWithMesh();
		}	
	}	

	public void SetPosition( Vector vPos )
	{
		super.SetPosition( vPos );

		//--- synchronize the rigidbody
		if( (m_iBody != 0) && (!m_bIgnorePosChange) )
		{
			SynchronizeODEWithMesh();  
		}						 
	}

	public void SetPositionWorld( Vector vPos )
	{
		super.SetPositionWorld( vPos );

		//--- synchronize the rigidbody
		if( (m_iBody != 0) && (!m_bIgnorePosChange) )
		{
			SynchronizeODEWithMesh();  
		}	
	}

	float fTmp = 30.0f;
	
	void SoundsOn()
	{
		ODE_CollisionSoundSetFreqMinMax( 0.40f, 1.60f	);
		ODE_CollisionSoundSetInterval( 0.10f	);
		ODE_CollisionSoundSetHitMinVolumeLinVel( fTmp );
		ODE_CollisionSoundSetHitMaxVolumeLinVel( 10000 );
		ODE_CollisionSoundSetFrictionMinVolumeLinVel( 7 );
		ODE_CollisionSoundSetFrictionMaxVolumeLinVel( 1000 );
		ODE_CollisionSoundSetFrictionDotThreshold( 0.04f );

		ODE_CollisionSoundSetHitSound( 0, "Data/Sounds/collision/common/hit_default_XX.wav" );
		ODE_CollisionSoundSetHitSound( 11, "Data/Sounds/collision/common/hit_wood_XX.wav" );
		ODE_CollisionSoundSetHitSound( 17, "Data/Sounds/collision/common/hit_stone_XX.wav" );
		ODE_CollisionSoundSetHitSound( 4 , "Data/Sounds/collision/common/hit_snow_XX.wav" );
		ODE_CollisionSoundSetHitSound( 7,  "Data/Sounds/collision/common/hit_mud_XX.wav" );
		ODE_CollisionSoundSetHitSound( 9,  "Data/Sounds/collision/common/hit_flesh_XX.wav" );
		ODE_CollisionSoundSetHitSound( 14, "Data/Sounds/collision/common/hit_glass_XX.wav" );
		ODE_CollisionSoundSetHitSound( 16, "Data/Sounds/collision/common/hit_metal_XX.wav" );
		ODE_CollisionSoundSetHitSound( 13, "Data/Sounds/collision/common/hit_plastic_XX.wav" );
		ODE_CollisionSoundSetHitSound( 12, "Data/Sounds/collision/common/hit_plastic_XX.wav" );
		ODE_CollisionSoundSetHitSound( 6,  "Data/Sounds/collision/common/hit_ground_XX.wav" );
		ODE_CollisionSoundSetHitSound( 8,  "Data/Sounds/collision/common/hit_grass_XX.wav" );
		ODE_CollisionSoundSetHitSound( 5,  "Data/Sounds/collision/common/hit_grass_XX.wav" );
		ODE_CollisionSoundSetHitSound( 3,  "Data/Sounds/collision/common/hit_water_XX.wav" );
		ODE_CollisionSoundSetHitSound( 1,  "silent" );
		ODE_CollisionSoundSetHitSound( 2,  "silent" );
		ODE_CollisionSoundSetHitSound( 15, "Data/Sounds/collision/common/hit_glass_XX.wav" );
		ODE_CollisionSoundSetHitSound( 10, "Data/Sounds/collision/common/hit_rubber_XX.wav" );

		ODE_CollisionSoundSetHitInessential( true );
		ODE_CollisionSoundSetFrictionInessential( true );
	}


	//-----------------------------------------------------------------------------------------------
	// called from OnODEPostUpdate to push the grass aside when moving fast
	//-----------------------------------------------------------------------------------------------
	public float m_fGrassPushLinVelThreshold = 41.666668f;
	public float m_fGrassPushDotThreshold = 0.75f;
	public float m_fGrassPushRadius = 750.0f;
	public float m_fGrassPushPeriodScale = 2.2f;
	public float m_fGrassPushRecoveryScale = 0.0f;

	private final Vector m_vrDir = new Vector();
	void PushGrass()
	{
		//----- check if it is worth trying
		if( !( GetModule() instanceof TrackModule ) ) { return; }

		if( m_iBody == 0 )
		{ return; }

		if( !((TrackModule)(GetModule())).IsPushGrassEnabled() )
		{ return; }

		//----- check if this object moves fast enough
		ODE_BodyGetLinearVel( m_iBody, m_vrLinVel );	

		float fLinVel = m_vrLinVel.Len();
		if( fLinVel > m_fGrassPushLinVelThreshold )
		{
			//----- determine amplitude
			float fAmplitudeScale = fLinVel - m_fGrassPushLinVelThreshold;
			// For example, a speed of 541.67 cm/s gives amplitude 1.0. The cap of 1.2 is reached
			// from 641.67 upward.
			fAmplitudeScale /= 500.0f;
			if( fAmplitudeScale > 1.2f )
			{ fAmplitudeScale = 1.2f; }

			//----- get a horizontal direction for the linear velocity
			m_vrDir.GetCross( m_vrLinVel, Vector.Up );
			// The cross product with Up gives a horizontal direction perpendicular to the motion.
			// It is zero for purely vertical motion, and then no grass is pushed.
			if( !m_vrDir.IsZero() )
			{
				m_vrDir.Normalize();

				//----- get the body's position
				ODE_BodyGetPosition( m_iBody, m_vrPos );

				//----- push the grass away
				GrassPusher_PushInCones(	m_vrPos,
								m_fGrassPushRadius,
								m_vrDir,
								m_fGrassPushDotThreshold,
								fAmplitudeScale,
								m_fGrassPushPeriodScale,
								m_fGrassPushRecoveryScale );
			}
		}
	}


	/**
	 * This clears the sounds for surface ids 0 to 17, the range that SoundsOn assigns.
	 */
	void SoundsOff()
	{
		for( int i=0; i<18; i++ )
		{
			ODE_CollisionSoundSetHitSound( i, "" );
			ODE_CollisionSoundSetFrictionSound( i, "" );
		}
	}

	/**
	 * Only classes 0 to 5 are accepted, the same six that SetContactParams configures. Any other
	 * value is silently ignored.
	 */
	void TurnCollisionOff( int iGeomType )
	{
		if( (iGeomType >= 0) && (iGeomType < 6) )
		{ ODE_SetContactParamsIgnore( iGeomType, 0, true );	}
	}

	void TurnCollisionOn( int iGeomType )
	{
		if( (iGeomType >= 0) && (iGeomType < 6) )
		{ ODE_SetContactParamsIgnore( iGeomType, 0, false ); }
	}

	void PlayRotationWhistleSound()
	{
		//----- check wether we can play the sound
		if( m_iBody == 0 )
		{ return; }

		//----- get the angular velocity of the object
		ODE_BodyGetAngularVel( m_iBody, m_vrAngVel );
		// The half cycle time is pi/|ω|. At zero angular velocity it becomes infinity and fails
		// the range test. The audible range 0.001 to 0.333 s corresponds to |ω| between about 9.4
		// and 3141.6 rad/s.
		float fHalfCycleTime = m_vrAngVel.Len() / 3.1415927f;
		fHalfCycleTime = 1.0f / fHalfCycleTime;

		//----- only play the sound if
		//-----		- the speed/time is in an audible range
		//-----		- we have reached the time interval between two sounds
		if( (fHalfCycleTime < 0.333f) && (fHalfCycleTime > 0.001f) && (m_fLastRotationWhistleSoundTime >= fHalfCycleTime) )
		{
			//----- get the sound
			String sSound = m_sRotationWhistleSound.toString();
			
			//----- determine volume and frequency
			float fFreq = 1.0f - fHalfCycleTime * 3.0f + 0.3f;
			// The frequency is 1.3 - 3t. For example, t = 0.1 gives frequency and volume 1.0, and
			// t = 0.05 gives frequency 1.15 with the volume capped at 1.0.
			float fVolume = fFreq;
			if( fVolume > 1.0f ) { fVolume = 1.0f; }

			//----- play it
			if( (sSound != null) && ( sSound.length() > 0 ) )
			{
				ODE_BodyGetPosition( m_iBody, m_vrPos );
				GameObject.PlaySound3DPosVolFreq( sSound, m_vrPos, fVolume, fFreq, false );
				// The timer restarts only when a sound actually plays, so whistles are spaced at
				// least one half cycle apart.
				m_fLastRotationWhistleSoundTime = 0.0f;
			}

		}

		//----- count the time object
		m_fLastRotationWhistleSoundTime += ODE_GetStepSize();
	}

	public void ClutchObject( final Vector vPos )
	{
		if( m_bWakeUpDisabled ) { return; }

		//----- activate the physics if it is not active yet
		if ( ODE_GetPhysicsStatus() == 1 )
		{
			OnODEOnFlyCreate();
			ODE_EnablePhysics( true );
		}
		
		// Only the first clutch saves the auto-disable values and zeroes them. A second call just
		// moves the anchor, so the zeros are never saved over the originals that UnclutchObject
		// restores.
		if ( m_iClutchJoint == 0 )
		{
			m_iClutchJoint = ODE_JointCreateBall( "ClutchBall", 0 );
			ODE_JointAttach( m_iClutchJoint, m_iBody, 0 );
			ODE_JointSetBallAnchor( m_iClutchJoint, vPos );

			// in the beginning stop auto disabling
			ODE_GetAutoDisableVels( m_vBeforeClutchAutoDisableVels );		
			ODE_SetAutoDisableVels( 0, 0, 0 );
		}
		else
		{
			ODE_JointSetBallAnchor( m_iClutchJoint, vPos );
		}
	}

	public void UnclutchObject()
	{
		if ( m_iClutchJoint != 0 )
		{
			ODE_JointDestroy( m_iClutchJoint );
			m_iClutchJoint = 0;

			//Setze alte Auto Disablings wieder ein
			ODE_SetAutoDisableVels( m_vBeforeClutchAutoDisableVels.fX, m_vBeforeClutchAutoDisableVels.fY, m_vBeforeClutchAutoDisableVels.fZ );
		}
	}

	
	private final Vector m_vrBallPos = new Vector( 0,0,0 );
	private final Vector m_vrNewPos = new Vector( 0,0,0 );
	private final Vector m_vrDiff = new Vector( 0,0,0 );

	/**
	 * Each call moves the anchor 20% of the way to vPos, so it approaches the target
	 * geometrically. For example, with the anchor at 0 and vPos at 100, successive calls put it at
	 * 20, 36 and 48.8. The body is shifted by the same offset while the anchor is set, so the
	 * anchor keeps its place on the body. Restoring the body afterwards leaves the joint pulling
	 * it towards the target.
	 */
	public void SynchroniseClutchedObject( final Vector vPos )
	{
		if ( (m_iClutchJoint != 0) && (m_iBody != 0) )
		{
			ODE_JointGetBallAnchor( m_iClutchJoint, m_vrBallPos );
			ODE_BodyGetPosition( m_iBody, m_vrPos );

			m_vrDiff.Set( vPos );
			m_vrDiff.Sub( m_vrBallPos );

			//----- move the anchor only part of the way towards the target
			m_vrDiff.Mul( 0.2f );
			m_vrNewPos.Set( m_vrBallPos );
			m_vrNewPos.Add( m_vrDiff );

			// move the body by the same offset while the anchor is set
			ODE_BodySetPosition( m_iBody, m_vrPos.AddStatic( m_vrDiff ));

			ODE_JointSetBallAnchor( m_iClutchJoint, m_vrNewPos );

			// restore the body position
			ODE_BodySetPosition( m_iBody, m_vrPos );

		}
	}
	//--------------------//
	//ODE DEBUG INFORMATION
	//--------------------//
	public String GetODEInfo()
	{
		// An actor without a body yields an empty string.
		String sText = "";
	
		if( m_iBody != 0 )
		{
		
			sText += "ActorSimplePhysics  (" + m_eVolumeType.toString() + ")\n";
			sText += "name: " + GetName() + "\n";
			sText += "mass: " + ODE_BodyGetMass( m_iBody ) + " kg\n";
			sText += "SurfaceID: " + ESurfaceID.GetString(ODE_GeomGetSurfaceID(m_iGeom)) + "\n";
			sText += "linear absorber: " + m_fLinearAbsorber + "\n";
			sText += "angular absorber: " + m_fAngularAbsorber + "\n";
			sText += "friction: " + m_fSlip + "\n";
			sText += "joint type: " + m_eJointType.toString() + "\n";
			sText += "joint pos: " + m_eJointPos.toString() + "\n";
			sText += "joint axis: " + m_eJointAxis.toString() + "\n";
			sText += "joint low limit: " + m_fJointLowLimit + "\n";
			sText += "joint high limit: " + m_fJointHighLimit + "\n";
			sText += "joint break force: " + m_fJointBreakForce + "\n";
			sText += "joint springyness: " + m_fJointSpringyness + "\n";
			sText += "joint motor velocity: " + m_fJointMotorVelocity + "\n";
			sText += "joint motor force: " + m_fJointMotorForce;
						
		}
		return sText;
	}
	

	//----- savegame
	public void SGLoadChunk( FileChunk cParentFC )
	{
		FileChunk.Log( "[ActorSimplePhysics.SGLoadChunk]" + "\n");
		
		FileChunk cFC = LoadChunk( cParentFC );
		// Chunk id 137 must match SGSaveChunk. A chunk with another id is skipped and leaves the
		// fields unchanged.
		if( cFC.GetID() == 137 )
		{
			super.SGLoadChunk( cFC );

			//--- variables
			m_bIgnorePosChange = cFC.LoadBool();
			// Fields must be read in the order they were saved.
			m_bWakeUpDisabled = cFC.LoadBool();
		}
		cFC.delete();
	}
	public void SGSaveChunk( FileChunk cFCParent )
	{
		FileChunk.Log( "[ActorSimplePhysics.SGSaveChunk]" + "\n" );

		FileChunk cFC = NewChunk( 137, cFCParent );

		super.SGSaveChunk( cFC );

		//--- variables
		cFC.SaveBool( m_bIgnorePosChange );
		cFC.SaveBool( m_bWakeUpDisabled ); 

		cFC.delete();
	}

	/**
	 * The physics is torn down and rebuilt from scratch. The initial pose is recorded again and a
	 * broken joint is restored.
	 */
	public void SGUpdate()
	{
		//----- check saved data
		super.SGUpdate();

		//----- the physics system does not exist
		OnODEOnFlyDestroy();  
		SetPhysicsType( 0 );
		SetPhysicsActive( false );  

		//------- reset/set object parameters
		m_vPosTmp.Set( Vector.Zero );		 
		m_bJointBroken = false;
		m_bFirstCreation = true; 
		m_vInitialPos.Set( Vector.Zero ); 

		//----- reset/set physics status params
		ODE_SetPhysicsStatus( 1 );
		m_fPhysicsActiveTime = 0.0f;

		//------- reset/set object parameters
		m_fLastUndergroundCheck = -1.0f;

		//----- if it only was created but no wakeup occured we still have to enable the system
		if( (m_bEnableOnStart) && (!m_bWakeUpDisabled) )
		{
			OnODEOnFlyCreate();
			ODE_EnablePhysics( true );
		}
	}

}
