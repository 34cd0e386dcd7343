/**
 * Simulates a breakable tape as a physics body held at each end by a ball joint. OnCreate only
 * prepares the tape at physics status 1; the first hit or clutch calls OnODEOnFlyCreate, which
 * switches to physics type 8, builds the joints through CreateJoints and moves the status to 2.
 * The static ms_iTapesCount is shared by every tape: each activation raises it and
 * OnODEOnFlyDestroy lowers it, and once it reaches MAX_ACTIVE_TAPES new tapes get near-zero break
 * forces. ODETapePole reads and rewires the joint handles and broken flags, and OnODEBreakJoint
 * clears a handle when the engine breaks that joint.
 */
public class ODETape extends Actor implements IClutchable {
	
	/**
	 * Break force per end. A negative value gives that end no joint and marks it broken in
	 * CreateJoints. SetJointBreakable scales these by 100, so 100000 becomes a limit of 1e7.
	 */
	public	float			m_fLeftJointBreakForce						=	100000.0f;
	public	float			m_fRightJointBreakForce						=	300000.0f;
			boolean 		m_bLeftJointBroken							=	false;		
			boolean 		m_bRightJointBroken							=	false;
			boolean 		m_bLeftInitialCreate						=	true;		//	first OnFly
			boolean 		m_bRightInitialCreate						=	true;		//	first OnFly
			
			Vector			m_vInitialLeftBodyPos						=	new Vector(0, 0, 0);
			Vector			m_vInitialRightBodyPos						=	new Vector(0, 0, 0);
			
			float[]			m_afInitialLeftBodyRotation33				=	new float[9];
			float[]			m_afInitialRightBodyRotation33				=	new float[9];
	
			int				m_iJointGroup								=	0;
			int				m_iLeftJoint								=	0;
			int				m_iRightJoint								=	0;
			int				m_iLeftJointBody							=	0;
			int				m_iRightJointBody							=	0;
			/**
			 * Set by ODETapePole when it ties this end to the pole body instead of the world;
			 * CreateJoints resets both to false.
			 */
			boolean			m_bLeftJointAttachedByPole					=	false;
			boolean			m_bRightJointAttachedByPole					=	false;	//	this means the other tape connects this one to the pole

	/**
	 * Count of tapes activated and not yet destroyed, shared by every instance; SGUpdate resets it
	 * to zero.
	 */
	static int 				ms_iTapesCount								=	0;
	static final int 		MAX_ACTIVE_TAPES								=	6;
	
	ODETape() {
		MeshName	=	"DATA/Objects/Band.3DA";
	}
	
	static Vector			m_vTmpInitialPos			=	new Vector(0, 0, 0);
	
	void  OnCreate() {
		// With tape physics off, the tape skips the base OnCreate and clears these flags, so none
		// of the physics setup below is done.
		if (!((TrackModule)GetModule()).IsTapesPhysicsEnabled()) {
			ClearFlag(1);
			ClearFlag(32);
			ClearFlag(1048576);
			return;
		}
		ODE_UseGrid(1);
		super.OnCreate();
		this.bSG					=	true;
		this.SetFlag(1048576);
		this.ClearFlag(268435456);
		this.SetFlag(4);
		this.SetFlag(2);
		this.SetFlag(64);
		this.ClearFlag(524288);
		this.SetFlag(1);
		this.SetFlag(8);
		this.SetTraceCollType(3);
		this.ClearCollFlags(524288);
		// Status 1 marks the tape as ready but not simulated; TakeDamage, ClutchObject and
		// ODETapePole check for it before calling OnODEOnFlyCreate.
		ODE_SetPhysicsStatus(1);	
		SetPhysicsType(0);
		ActivateOnModule();
	}
	
	Vector			m_vPosTmp					=	new Vector(0, 0, 0);
	
	
	float[]			m_afRotationTmp33			=	new float[9];

	/**
	 * Order matters: SaveMeshElements writes, and LoadMeshElements reads, four vectors per bone in
	 * this order, 20 vectors in total.
	 */
	static String[] ms_asElementName			=	{	"Lip_Bone01",
														"Lip_Bone02",
														"Lip_Bone03",
														"Lip_Bone04",
														"Lip_Bone05"  };
	
	void SaveMeshElements(FileChunk cFC) {
		for (int i = 0; i < ms_asElementName.length; i++) {
			int iElement = GetElementID(ms_asElementName[i]);
			cFC.SaveVector(this.GetElementLocalPos(iElement));
			cFC.SaveVector(this.GetElementLocalLeftVector(iElement));
			cFC.SaveVector(this.GetElementLocalUpVector(iElement));
			cFC.SaveVector(this.GetElementLocalForwardVector(iElement));
		}
	}
	
	void LoadMeshElements(FileChunk cFC) {
		for (int i = 0; i < ms_asElementName.length; i++) {
			int iElement = GetElementID(ms_asElementName[i]);
			this.SetElementLocalPos(iElement, cFC.LoadVector());
			this.SetElementLocalLeftVector(iElement, cFC.LoadVector());
			this.SetElementLocalUpVector(iElement, cFC.LoadVector());
			this.SetElementLocalForwardVector(iElement, cFC.LoadVector());
		}
	}
	
	/**
	 * Output buffers filled by ODETape_GetJointPosAndBody with each end's anchor position.
	 */
	private final Vector 	m_vrLeftJointPos	=	new Vector();
	private final Vector 	m_vrRightJointPos	=	new Vector();
	
	/**
	 * Rebuilds both end joints from the tape's current geometry. If either end reports body 0, it
	 * returns with no joints and leaves the initial-create flags set. Each end that is not already
	 * broken gets a ball joint in the shared group, which is created on first need, attached
	 * between its body and the world (body 0) at the reported anchor.
	 */
	void CreateJoints() {
		
		//	Clean it up if needs
		DestroyJoints();
		
		int iLeftBody	=	ODETape_GetJointPosAndBody(false, m_vrLeftJointPos);
		int iRightBody	=	ODETape_GetJointPosAndBody(true, m_vrRightJointPos);
		
		if (iLeftBody == 0) return;
		if (iRightBody == 0) return;
		
		if (!m_bLeftJointBroken && m_fLeftJointBreakForce >= 0.0f) {
			if (m_iJointGroup == 0)
				m_iJointGroup	=	ODE_JointGroupCreate("JointGroup");
			m_iLeftJoint		=	ODE_JointCreateBall("TapeBallLeft", m_iJointGroup);
			m_iLeftJointBody	=	iLeftBody;
			m_bLeftJointAttachedByPole	=	false;
			ODE_JointAttach(m_iLeftJoint, iLeftBody, 0);
			ODE_JointSetBallAnchor(m_iLeftJoint, m_vrLeftJointPos);
			if ( m_fLeftJointBreakForce >= 0.0f) 
				SetJointBreakable(m_iLeftJoint, m_fLeftJointBreakForce);
			else
				m_bLeftJointBroken	=	true;
		} else {
				// An end with a negative break force, or one already broken, stays broken, so
				// later calls skip it too.
				m_bLeftJointBroken	=	true;
		}

		if (!m_bRightJointBroken && m_fRightJointBreakForce >= 0.0f) {
			if (m_iJointGroup == 0)
				m_iJointGroup		=	ODE_JointGroupCreate("JointGroup");
			m_iRightJoint		=	ODE_JointCreateBall("TapeBallRight", m_iJointGroup);
			m_iRightJointBody	=	iRightBody;
			m_bRightJointAttachedByPole	=	false;
			ODE_JointAttach(m_iRightJoint, iRightBody, 0);
			ODE_JointSetBallAnchor(m_iRightJoint, m_vrRightJointPos);
			if ( m_fRightJointBreakForce >= 0.0f ) 
				SetJointBreakable(m_iRightJoint, m_fRightJointBreakForce);
			else
				m_bRightJointBroken	=	true;
		} else {
				m_bRightJointBroken	=	true;
		}
		
		m_bLeftInitialCreate			=	false;
		m_bRightInitialCreate			=	false;
	}
	
	private	static Vector m_vTmpMin = new Vector (0,0,0), m_vTmpMax = new Vector (0,0,0);
	
	/**
	 * Sets break mode 20, and both force indices 0 and 1 get 100 times the given force; the 0.1
	 * chosen in OnODEOnFlyCreate becomes 10, against 1e7 for the default left force.
	 */
	void SetJointBreakable(int iJoint, float fBreakForce) {
		if (iJoint == 0) return;
		ODE_JointSetBreakable(iJoint, true);
		ODE_JointSetBreakMode(iJoint, 20);
		ODE_JointSetBreakForce(iJoint, 0, fBreakForce * 100.0f );
		ODE_JointSetBreakForce(iJoint, 1, fBreakForce * 100.0f );		
	}

	void OnDestroy() {
		super.OnDestroy();
		DestroyODEStuff();
	}
	
	/**
	 * Destroying the group frees its joints, so the handles are zeroed here; the following
	 * DestroyJoints call then only frees joints that exist when no group was created.
	 */
	void DestroyODEStuff() {
		if (m_iJointGroup != 0) {
			ODE_JointGroupDestroy(m_iJointGroup);
			m_iJointGroup	=	0;
			m_iLeftJoint	=	0;
			m_iRightJoint	=	0;
			m_iLeftJointBody	=	0;
			m_iRightJointBody	=	0;
		}
		DestroyJoints();
	}
	
	void DestroyJoints() {
		if (m_iLeftJoint != 0) {
			ODE_JointDestroy(m_iLeftJoint);
			m_iLeftJoint	=	0;
			m_iLeftJointBody	=	0;
		}
		if (m_iRightJoint != 0) {
			ODE_JointDestroy(m_iRightJoint);
			m_iRightJoint		=	0;
			m_iRightJointBody	=	0;
		}
	}
						
	/**
	 * Called for a joint the engine broke; the broken flag keeps CreateJoints and ODETapePole from
	 * rebuilding or rewiring that end.
	 */
	public void OnODEBreakJoint(int iJoint) {
		if (iJoint == m_iLeftJoint) {
			m_bLeftJointBroken	=	true;
			m_iLeftJoint		=	0;			
		} else if (iJoint == m_iRightJoint) {
			m_bRightJointBroken	=	true;
			m_iRightJoint		=	0;	
		}
	}
	
	@Override
	public void TakeDamage(float fDamage, float fPhSimDamage, GameObject Assassin, Vector vHitLocation,
			Vector vSpeed, int nMeshElementorBoneID, int nDamageType) {
		boolean bEnable = false;
		// A hit on a dormant tape (status 1) activates it first; the impulse is applied only when
		// activation succeeds, with the damage scaled by 1000.
		if ( ODE_GetPhysicsStatus()	== 1) bEnable = OnODEOnFlyCreate();
		if ( bEnable ) {
	        ODE_Hit(vHitLocation, vSpeed, fDamage * 1000.f);
		}
		super.TakeDamage(fDamage, fPhSimDamage, Assassin, vHitLocation, vSpeed, nMeshElementorBoneID, nDamageType);
	}

	public void ClutchObject(Vector vPos) {
		boolean bEnable = false;
		// Same activation step as TakeDamage before the clutch is applied.
		if ( ODE_GetPhysicsStatus()	== 1) bEnable = OnODEOnFlyCreate();
		if ( bEnable )
			ODE_Clutch(vPos);
	}
 
	public void UnclutchObject() {
		ODE_Unclutch();
	}
	
	public void SynchroniseClutchedObject(Vector vPos) {
		ODE_SynchroniseClutch(vPos);
	}
	
	public String GetODEInfo() {
		String	sText	=	ODE_GetClutchInfo();
		sText			=	new StringBuffer("ODETape\nname: ").append(GetName()).append("\n").append(sText).toString();
		return sText;
	}

	public static boolean IsReplicated() {return false;
	}	
	
	static float GetJointYPos() {
		return  130.0f;
	}
	
	static float GetLength() {
		return 400.0f;
	}
	
	@Override
	public void SGLoadChunk(FileChunk cParentFC) {
		FileChunk cFC = LoadChunk(cParentFC);
		// Only a chunk with ID 138, the one SGSaveChunk writes, is read; any other chunk is
		// skipped but still released.
		if (cFC.GetID() ==  138)	{
			super.SGLoadChunk(cFC);
			LoadMeshElements(cFC);
		}
		cFC.delete();
	}	
	
	@Override	
	public void SGSaveChunk(FileChunk cFCParent) {
		FileChunk cFC = NewChunk(138, cFCParent);
		super.SGSaveChunk(cFC);
		SaveMeshElements(cFC);
		cFC.delete();
	}	
	
	@Override	
	public void SGUpdate () {
		super.SGUpdate();
		SetPhysicsType(0);
		SetPhysicsActive(false);
		m_vPosTmp.Set(Vector.Zero);
		m_bLeftJointBroken						=	false;		
		m_bRightJointBroken						=	false;
		m_bLeftInitialCreate					=	true;		//	first OnFly
		m_bRightInitialCreate					=	true;		//	first OnFly
		
		m_vInitialLeftBodyPos.Set(0, 0, 0);
		m_vInitialRightBodyPos.Set(0, 0, 0);
		
		m_iJointGroup							=	0;
		m_iLeftJoint							=	0;
		m_iRightJoint							=	0;
		m_iLeftJointBody						=	0;
		m_iRightJointBody						=	0;
		m_bLeftJointAttachedByPole				=	false;
		m_bRightJointAttachedByPole				=	false;

		ms_iTapesCount							=	0;
		
	}	

	@Override
	void OnODEPostUpdate() {}
	
	@Override	
	boolean OnODEOnFlyCreate() {
		if (RandomInt(10) == 0) m_fLeftJointBreakForce = 0.1f;
		if (RandomInt(10) == 0) m_fRightJointBreakForce = 0.1f;
		if (ms_iTapesCount >= MAX_ACTIVE_TAPES) {
			m_fLeftJointBreakForce = 0.1f;
			m_fRightJointBreakForce = 0.1f;
		}
		if ((GetPhysicsType() != 8))
				SetPhysicsType(8, 4);
		CreateJoints();			
		ms_iTapesCount++;
		ODE_EnablePhysics(false);
		ODE_SetPhysicsStatus(2);
		ODE_EnableStepFast(true);
		ODE_EnableStaticCollisions(1);
		return true;	
	}

	/**
	 * Static collisions count only in status 3, and never against cars or car parts.
	 */
	boolean OnODECheckIfStaticCollisions(ControlObject cCollObject, int iType) { 
		if (ODE_GetPhysicsStatus() == 3 && cCollObject != null 
			&& !(cCollObject instanceof Car) && !(cCollObject instanceof CarODEPart)) return true;
		return false;
	}
	
	@Override 
	boolean OnODEOnFlyDestroy() {
		// The count is clamped at zero, so extra destroys cannot drive it negative.
		ms_iTapesCount--;
		if (ms_iTapesCount < 0) ms_iTapesCount =0;
		DestroyODEStuff();
		return true;
	}
	
}
