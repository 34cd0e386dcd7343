public class ODELamp extends Actor implements IClutchable {

	float m_xthrow = (float) 800+50;
	float m_ythrow = 0;
	float m_zthrow = (float) 800+50;

	// Lamp physics consist of a chain of 4 box bodies connected by 4 ODE ball joints.
	// The first (heaviest) box carries the lamp, the last one is anchored to the world.
	String sElementName = "Zarowka";    
	String[] m_sBoxBodyName = {"box1body", "box2body", "box3body", "box4body"};
	String[] m_sBoxGeomName = {"box1geom", "box2geom", "box3geom", "box4geom"};
	float[] m_afBoxMass = {40, 10, 10, 10, 10};
	float m_fBoxSizeX = 50;
	float m_fBoxSizeY = 50;
	float m_fBoxSizeZ = 50;
	float fDistance = 50; // distance between geoms
	/**
	 * Offsets from the actor position: y = -100, -50, 0, 50. The box size equals the spacing, so
	 * neighbouring boxes touch.
	 */
	Vector[] m_aBoxPos = {
			new Vector(0,-fDistance*2,0), 
			new Vector(0,-fDistance,0),
			new Vector(0,0,0),
			new Vector(0,fDistance,0)
	};
	int[] m_aiBoxBody = new int[4];
	int[] m_aiBoxGeom = new int[4];

	// Cable visual representation: one mesh segment per chain body, except the first one.
	MeshObject m_acCableMeshes[] = new MeshObject[3];

	// Offset from each cable mesh's extents center to its origin,
	// transformed into world space by the body's rotation when synchronising.
	Vector m_avCableBaseVsCenter[] = new Vector[3];

	private final Vector m_vrPos = new Vector(0,0,0); 
	int m_iClutchJoint = 0;
	int m_iClutchBody = 0;
	int m_iChainSpace = 0;

	String[] m_sJointName = {"chain_12", "chain_23", "chain_34", "chain_45"};
	/**
	 * Each joint sits halfway between neighbouring boxes. Joint 1 is at y=-75, between boxes at
	 * -100 and -50. The last joint, at y=75, lies half a spacing above box 4.
	 */
	Vector[] m_aJointPos = {
			new Vector(0,-fDistance*2+fDistance*0.5f,0), 
			new Vector(0,-fDistance+fDistance*0.5f,0),
			new Vector(0,fDistance*0.5f,0),
			new Vector(0,fDistance+fDistance*0.5f,0),
	};
	int[] m_iJoint = new int[4];          // 1) Connects 1st and 2nd body
	// 2) Connects 2nd and 3rd body
	// 3) Connects 3rd and 4th body
	// 4) Connects 4th body and the world

	int iGlobalSpace = 0;
	int m_iJointGroup = 0;

	public LightObject m_DynamicLight = null;



	ODELamp() {
		MeshName = "data\\maps\\poland\\techdemo\\td_lamp.3da";
	}

	/**
	 * -1 means no flare exists. OnDestroy deletes the flare only when the id differs from -1.
	 */
	int m_iFlare = -1;

	@Override
	public void OnCreate() {
		iGlobalSpace = ODE_SpaceGetGlobal();

		ClearFlag(4);
		ClearFlag(2);
		ClearFlag(64);
		SetFlag(524288);
		SetTraceCollType(5);
		SetPhysicsType(8);

		m_iChainSpace = ODE_SimpleSpaceCreate("ChainSpace",ODE_SpaceGetGlobal());

		for (int i=0; i<4; i++) {
			// Create box body
			m_aiBoxBody[i] = ODE_BodyCreate(m_sBoxBodyName[i]);
			Vector vBoxSizes = new Vector(m_fBoxSizeX, m_fBoxSizeY, m_fBoxSizeZ);
			ODE_BodyMassSetBoxTotal(m_aiBoxBody[i], m_afBoxMass[i], vBoxSizes);  
			ODE_BodySetFiniteRotationMode(m_aiBoxBody[i], 1);
			ODE_BodySetFiniteRotationAxis(m_aiBoxBody[i], Vector.Zero);

			// Create geom of the box body
			m_aiBoxGeom[i] = ODE_GeomCreateBox(m_sBoxGeomName[i], m_iChainSpace, vBoxSizes);
			ODE_GeomSetBody(m_aiBoxGeom[i], m_aiBoxBody[i]);

			// Position box geom
			ODE_BodySetPosition(m_aiBoxBody[i], GetPositionVectorVolatile().AddStatic(m_aBoxPos[i]));
		}

		// Create joint group for the chain joints
		m_iJointGroup = ODE_JointGroupCreate("ChainJointGroup");

		// Create joints that connect all boxes
		for (int i=0; i<3; i++) {
			m_iJoint[i] = ODE_JointCreateBall(m_sJointName[i], m_iJointGroup);
			ODE_JointAttach(m_iJoint[i], m_aiBoxBody[i], m_aiBoxBody[i+1]);
			ODE_JointSetBallAnchor(m_iJoint[i], GetPositionVectorVolatile().AddStatic(m_aJointPos[i]));
		}

		// Create 4th joint that anchors box 4 to the world
		m_iJoint[3] = ODE_JointCreateBall(m_sJointName[3], m_iJointGroup);
		// Body 0 as the second body attaches box 4 to the static world.
		ODE_JointAttach(m_iJoint[3], m_aiBoxBody[3],0);
		ODE_JointSetBallAnchor(m_iJoint[3], GetPositionVectorVolatile().AddStatic(m_aJointPos[3]));

		// Manually pull 1st body in a given direction
		ODE_SetControlMode(1, m_aiBoxBody[0]);
		// A one-off push of (850, 0, 850) is given to the lamp box so the chain starts swinging.
		ODE_BodyAddForce(m_aiBoxBody[0], new Vector(m_xthrow, m_ythrow, m_zthrow));

		ODE_SetMaxLinearVelocity(600);
		ODE_SetMaxAngularVelocity(3);

		// These values are restored verbatim by UnclutchObject.
		ODE_SetAutoDisableVels(1, 1, 0.5f);
		ODE_SetAutoDisableUnimportanceOffOn(0.3f, 0.3f);

		SetPhysicsActive(true);

		SetContactParams(0, 1000);
		SetContactParams(3, 1000);
		SetContactParams(2, 1000);
		SetContactParams(4, -1);
		SetContactParams(1, -1);
		SetContactParams(5, 10);

		m_iFlare = ExecuteFXLensFlare(this, GetElementID(sElementName), "FlareLamp", Vector.Zero);
		if(m_iFlare != -1)
		{
			FXLensFlareExclude(m_iFlare, this);
		}

		if(m_DynamicLight == null) {
			m_DynamicLight = (LightObject)CreateObject("LightObject");
			if(m_DynamicLight != null) {
				AttachChild(m_DynamicLight);
				m_DynamicLight.SetType(3);
				m_DynamicLight.SetSpotmap("Data\\LIGHTS\\RoadSpot.dds");
				UpdateDynLight();
			}
		}
		ActivateOnModule();

		CreateCableMeshes();
	}
	
	// Negative parameter ignores contacts with the geom class, otherwise sets its friction
	void SetContactParams(int iODEGeomClass, float fParam) {
		// Any negative value ignores the class. Zero or above sets friction mu with slip 0.1.
		if(fParam < 0) {
			ODE_SetContactParamsIgnore(iODEGeomClass, 0, true);
		} else {
			ODE_SetContactParamsMode(iODEGeomClass, 0, 128); 
			ODE_SetContactParamsMu(iODEGeomClass, 0, fParam); 
			ODE_SetContactParamsSlip1(iODEGeomClass, 0, 0.1f);
		}
	}

	// Create visual representation of the physical cable.
	void CreateCableMeshes() {

		for ( int i = 1; i < 4; i++ ) {
			// MeshName is set between CreateObjectNoInit and InitObject, and the extents are read
			// only after InitObject.
			m_acCableMeshes[i-1] = (MeshObject) CreateObjectNoInit("MeshObject");
			m_acCableMeshes[i-1].MeshName = "data\\maps\\poland\\techdemo\\td_cable.3da"; 
			m_acCableMeshes[i-1].InitObject();
			m_acCableMeshes[i-1].ClearFlag(1);
			m_acCableMeshes[i-1].ClearFlag(32);
			m_acCableMeshes[i-1].ActivateOnModule();

			// Offset from the center of the mesh extents to the mesh's local position
			Vector vMinExtents = new Vector();
			Vector vMaxExtents = new Vector();
			m_acCableMeshes[i-1].GetMeshExtents(vMinExtents, vMaxExtents);
			Vector vMeshPos = m_acCableMeshes[i-1].GetLocalPosition();
			// This is the mesh origin minus its extents centre. With y extents -10..30 and the
			// origin at 0, the offset is -10.
			m_avCableBaseVsCenter[i-1] = new Vector(vMeshPos.SubStatic(vMinExtents.AddStatic(vMaxExtents).MulStatic(0.5f)));
		}

		// Initial synchronization of mesh transforms with ODE objects
		SynchroniseCableWithODE();
	}

	private int m_iProfileOnODEPostUpdate = 0;
	void OnODEPostUpdate() {
		// The profile id is registered on first call. 0 means not yet registered.
		if ( m_iProfileOnODEPostUpdate == 0 ) m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "ODELamp");
		ProfileBegin(m_iProfileOnODEPostUpdate);
		SynchroniseCableWithODE();
		ProfileEnd(m_iProfileOnODEPostUpdate);
	}

	/**
	 * These are scratch vectors reused on every update to avoid allocation. m_vrPos is also
	 * overwritten by ClutchObject and SynchroniseClutchedObject.
	 */
	private final Vector m_vrWorldShift = new Vector(0,0,0);
	private final Vector m_vrUp = new Vector();
	private final Vector m_vrForward = new Vector();

	void SynchroniseCableWithODE() {
		for ( int i=1; i<4; i++ ) {
			if ( m_acCableMeshes[i-1] != null ) {
				// Extract cable-bodies rotation matrices
				float[] afRotation33 = new float[9];
				ODE_BodyGetRotation(m_aiBoxBody[i], afRotation33);
				m_vrUp.Set(afRotation33[3], afRotation33[4], afRotation33[5]); // Up
				m_vrForward.Set(afRotation33[6], afRotation33[7], afRotation33[8]); // Forward
				// Extract their position
				ODE_BodyGetPosition(m_aiBoxBody[i], m_vrPos);
				// Shift from body's center of mass to mesh's origin (hope mesh will not be scaled)
				ODE_BodyVectorToWorld(m_aiBoxBody[i], m_avCableBaseVsCenter[i-1], m_vrWorldShift);
				m_vrPos.Add(m_vrWorldShift);
				// Rotate and shift mesh at once
				m_acCableMeshes[i-1].FromUpForwardPos(m_vrUp, m_vrForward, m_vrPos);
			}
		}
	}

	void UpdateDynLight() {
		if(m_DynamicLight != null) {
			m_DynamicLight.FromUpForwardPos(GetLeftVectorVolatile(), GetUpVectorVolatile(), GetElementPos(GetElementID(sElementName)));
			m_DynamicLight.SetScale(1000, 1000, 1000);
		}
	}

	@Override
	void OnFrame() {
		ODE_RenderGeom(m_aiBoxGeom[0]);
		ODE_RenderGeom(m_aiBoxGeom[1]);
		ODE_RenderGeom(m_aiBoxGeom[2]);
		ODE_RenderGeom(m_aiBoxGeom[3]);
	}
	
	/**
	 * Returns the box carrying the lamp, which is placed at y = -2*fDistance.
	 */
	int  GetTopBody() {
		return m_aiBoxBody[0];
	}
	
	int  GetTopGeom() {
		return m_aiBoxGeom[0];
	}
	

	void DestroyODEObjects() {
		ODE_JointGroupDestroy(m_iJointGroup);
		ODE_SpaceDestroy(m_iChainSpace);

		ODE_BodyDestroy(m_aiBoxBody[0]);
		ODE_BodyDestroy(m_aiBoxBody[1]);
		ODE_BodyDestroy(m_aiBoxBody[2]);
		ODE_BodyDestroy(m_aiBoxBody[3]);

		if(m_iClutchJoint != 0) {
			ODE_JointDestroy(m_iClutchJoint);
			m_iClutchJoint = 0;
		}
	}

	@Override
	void OnDestroy() {
		if(m_DynamicLight != null) {
			m_DynamicLight.DetachFromParent();
			m_DynamicLight.delete();
		}		
		if(m_iFlare != -1)
		{
			DeleteFXLensFlare(m_iFlare);
			m_iFlare = -1;
		}
		DestroyODEObjects();
	}

	public void OnTakeDamage(float fDamage, float fPhSimDamage, GameObject Assassin, Vector vHitLocation, Vector vSpeed, int nMeshElementorBoneID, int nDamageType) {
		if(!ODE_IsPhysicsEnabled()) {
			ODE_EnablePhysics(true);
		}
		// The force points along the hit direction with magnitude fDamage*20000. Damage 5 gives
		// 100000.
		ODE_BodyAddForceAtPos(m_aiBoxBody[0],
				vSpeed.NormalizeStatic().MulStatic(fDamage*20000),
				vHitLocation);
	}

	public void ClutchObject(Vector vPos) {
		// Make sure physics are switched on
		if(ODE_GetPhysicsStatus() == 1)
			ODE_EnablePhysics(true);
		// Check if not clutched already
		if(m_iClutchJoint != 0) {
			return;
		}

		// Find out which body to clutch at
		int iBody = m_aiBoxBody[0];

		// Find distance from passed pos for currently searched body
		ODE_BodyGetPosition(iBody,  m_vrPos);

		float fMinDistance2 = m_vrPos.Distance2(vPos);

		// The nearest body is chosen by squared distance. On a tie, the lower index stays chosen.
		for(int i=1; i<4; i++) {
			ODE_BodyGetPosition(m_aiBoxBody[i],  m_vrPos);

			float fDistance2 = m_vrPos.Distance2(vPos);

			if(fDistance2 < fMinDistance2) {
				iBody = m_aiBoxBody[i];
				fMinDistance2 = fDistance2;
			}
		}

		// Clutch the object with this body
		m_iClutchJoint = ODE_JointCreateBall("ClutchBall",  0);
		ODE_JointAttach(m_iClutchJoint, iBody, 0);
		m_iClutchBody = iBody;
		
		// Place joint where we picked it
		ODE_JointSetBallAnchor(m_iClutchJoint, vPos);

		// Auto-disable is switched off while held so the chain keeps simulating. UnclutchObject
		// restores the values set in OnCreate, so keep the two in sync.
		ODE_SetAutoDisableVels(-1, -1, 0);
	}

	public void UnclutchObject() {
		// Nothing chutched? Nothing to do
		if(m_iClutchJoint == 0) {
			return;
		}
		// Destroy the joint
		ODE_JointDestroy(m_iClutchJoint);
		m_iClutchJoint = 0;
		
		// Bring back auto-disabling of still bodies, disabled in ClutchObject call
		ODE_SetAutoDisableVels(1, 1, 0.5f);
	}

	private final Vector m_vrBallPos = new Vector(0,0,0);
	private final Vector m_vrDiff = new Vector(0,0,0);
	private final Vector m_vrPos2 = new Vector(0,0,0);
	public void SynchroniseClutchedObject(Vector vPos) {
		// Nothing chutched? Nothing to do
		if(m_iClutchJoint == 0 || m_iClutchBody == 0) {
			return;
		}

		ODE_JointGetBallAnchor(m_iClutchJoint, m_vrBallPos);
		ODE_BodyGetPosition(m_iClutchBody, m_vrPos);
		m_vrDiff.Set(vPos);
		m_vrDiff.Sub(m_vrBallPos);
		// Each call moves the anchor a fifth of the way toward vPos. With the anchor at 0 and vPos
		// at 100, it ends at 20.
		m_vrDiff.Mul(0.2f);
		m_vrPos2.Set(m_vrBallPos);
		m_vrPos2.Add(m_vrDiff);
		
		// The body is moved by the same delta before the anchor is set, so the anchor stays at the
		// same point on the body and only its world side moves. The body is then put back to its
		// saved position.
		ODE_BodySetPosition(m_iClutchBody, m_vrPos.AddStatic(m_vrDiff));
		ODE_JointSetBallAnchor(m_iClutchJoint, m_vrPos2);
		ODE_BodySetPosition(m_iClutchBody, m_vrPos);

	}
	public String GetODEInfo() {
		String sText = "";
		if(m_iClutchBody != 0) {
			sText += "ODELamp\n";
			sText += "mass: " + ODE_BodyGetMass(m_iClutchBody) + " kg";
		}
		return sText;
	}


}
