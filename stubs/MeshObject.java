// Stand-in for the absent native engine: MeshObject.
public class MeshObject extends ControlObject
{
	public String MeshName;
	public String SkinName;
	public boolean bPrecacheMesh;

	void ActivateOnModuleGridIndependent()
	{
	}

	void ApplyMorphToAllVertices(float p0, boolean p1)
	{
	}

	void AttachAsChildTo(MeshObject p0)
	{
	}

	void AttachChild(ControlObject p0)
	{
	}

	void AttachChild(ControlObject p0, int p1)
	{
	}

	void AttachOneShotSound(String p0)
	{
	}

	void AttachOneShotSoundTransMinMax(String p0, Vector p1, int p2, int p3)
	{
	}

	int AttachOneShotSoundVol(String p0, float p1)
	{
		return 0;
	}

	int AttachSound(Object p0, Object p1, Object p2)
	{
		return 0;
	}

	void AttachSound(String p0, Vector p1)
	{
	}

	void CallEnterHotSpot(MeshObject p0, GameObject p1)
	{
	}

	void CallLeaveHotSpot(MeshObject p0, GameObject p1)
	{
	}

	boolean CheckTrace(MeshObject p0, Vector p1, Vector p2)
	{
		return false;
	}

	void ClearCollFlags(int p0)
	{
	}

	void DeactivateOnModuleAlways()
	{
	}

	void DeleteFXLensFlare(int p0)
	{
	}

	void DeleteFXSequence(int p0)
	{
	}

	void DetachAllSounds()
	{
	}

	void DetachChild(GameObject p0)
	{
	}

	void DetachSound(int p0)
	{
	}

	void EnableCollisionsElement(Object p0, boolean p1)
	{
	}

	int ExecuteFX(MeshObject p0, String p1, Vector p2, Vector p3)
	{
		return 0;
	}

	int ExecuteFX(String p0, Vector p1, Vector p2)
	{
		return 0;
	}

	int ExecuteFXLensFlare(MeshObject p0, int p1, String p2, Vector p3)
	{
		return 0;
	}

	void FFB_SetEffectParams(int p0, float p1, float p2, float p3, float p4, float p5, int p6, boolean p7)
	{
	}

	int FXCreateGlassMarks(int p0, Vector p1, Vector p2, MeshObject p3, int p4)
	{
		return 0;
	}

	int FXCreateParticleEmiter(int p0, int p1, Object p2, Object p3, GameObject p4, int p5)
	{
		return 0;
	}

	int FXCreateStandard(int p0, Object p1, Object p2, Object p3, int p4)
	{
		return 0;
	}

	void FXDelete(int p0)
	{
	}

	void FXEnableGeneration(int p0, boolean p1)
	{
	}

	void FXEnableRendering(int p0, boolean p1)
	{
	}

	void FXGlassMarksGenSize(int p0, float p1, float p2)
	{
	}

	void FXGlassMarksRate(int p0, float p1)
	{
	}

	void FXGlassMarksRate(int p0, int p1)
	{
	}

	void FXGlassMarksVelocity(int p0, float p1)
	{
	}

	void FXGlassMarksWiper(int p0, int p1, MeshObject p2)
	{
	}

	boolean FXIsGenerationEnabled(int p0)
	{
		return false;
	}

	void FXLensFlareExclude(int p0, MeshObject p1)
	{
	}

	int FXLoadGlassMarksDef(String p0)
	{
		return 0;
	}

	static void FXReleaseStandardDef(int p0)
	{
	}

	void FXResetAtNewPos(int p0)
	{
	}

	void FXSetFromEmiterVelocityMul(int p0, float p1)
	{
	}

	void FXSetParticleDensityMul(int p0, float p1)
	{
	}

	void FXSetParticleRateMul(int p0, float p1)
	{
	}

	void FXSetSpan(int p0, Vector p1)
	{
	}

	void FXSetStartVelocity(int p0, float p1)
	{
	}

	void FXSetStartVelocityMul(int p0, float p1)
	{
	}

	void FXSetStartVelocityRandMul(int p0, Vector p1)
	{
	}

	void FXSetStartXForm(int p0, Vector p1, Vector p2, Object p3)
	{
	}

	void FXSetText(int p0, String p1)
	{
	}

	void FromUpForwardPosElement(int p0, Vector p1, Vector p2, Vector p3)
	{
	}

	int GetAnimID(String p0, String p1)
	{
		return 0;
	}

	int GetAnimID(int p0, String p1)
	{
		return 0;
	}

	float GetAnimLength(Object p0)
	{
		return 0.0f;
	}

	ControlObject[] GetChildren()
	{
		return null;
	}

	void GetElementExtentsLocal(Vector p0, Vector p1, int p2)
	{
	}

	Vector GetElementForwardVector(Integer p0)
	{
		return null;
	}

	Vector GetElementForwardVector(int p0)
	{
		return null;
	}

	int GetElementID(String p0)
	{
		return 0;
	}

	Vector GetElementLocalForwardVector(int p0)
	{
		return null;
	}

	Vector GetElementLocalLeftVector(int p0)
	{
		return null;
	}

	Vector GetElementLocalPos(int p0)
	{
		return null;
	}

	void GetElementLocalPos(int p0, Vector p1)
	{
	}

	Vector GetElementLocalUpVector(int p0)
	{
		return null;
	}

	String GetElementName(int p0)
	{
		return null;
	}

	Vector GetElementPos(int p0)
	{
		return null;
	}

	void GetElementPos(int p0, Vector p1)
	{
	}

	Vector GetElementUpVector(int p0)
	{
		return null;
	}

	int GetElementsNumber()
	{
		return 0;
	}

	Vector GetElementsWithMask(String p0)
	{
		return null;
	}

	int GetFirstFrame(int p0)
	{
		return 0;
	}

	Vector GetForwardVectorVolatile()
	{
		return null;
	}

	int GetLastFrame(int p0)
	{
		return 0;
	}

	Vector GetLocalPosition()
	{
		return null;
	}

	String[] GetMaterials(int p0)
	{
		return null;
	}

	int GetMeshElemFromBoneID(byte p0)
	{
		return 0;
	}

	void GetMeshExtents(Vector p0, Vector p1)
	{
	}

	void GetMeshExtentsInWorld(Vector p0, Vector p1)
	{
	}

	int GetNumMaterials()
	{
		return 0;
	}

	GameObject GetObjectByNetId(int p0)
	{
		return null;
	}

	ControlObject[] GetObjectsInRadiusFromClassODETapeHack(Vector p0, float p1, String p2)
	{
		return null;
	}

	int GetPhysicsType()
	{
		return 0;
	}

	void GetScreenExtents(Camera p0, Vector p1, Vector p2)
	{
	}

	void GetScreenExtents(Camera p0, Vector p1, Vector p2, int p3)
	{
	}

	String GetSkin()
	{
		return null;
	}

	Vector GetUpVectorVolatile()
	{
		return null;
	}

	void GrassPusher_PushInCones(Vector p0, float p1, Vector p2, float p3, float p4, float p5, float p6)
	{
	}

	void HideElement(int p0)
	{
	}

	void HideElementsByMask(boolean p0, String p1)
	{
	}

	void InitAnimSeq(String p0, int p1, int p2)
	{
	}

	boolean IsPlaying(int p0)
	{
		return false;
	}

	boolean IsVisible(int p0)
	{
		return false;
	}

	void LoadMesh()
	{
	}

	void LoadMesh(String p0)
	{
	}

	void LoadMeshElements(FileChunk p0)
	{
	}

	int MaterialGetID(String p0)
	{
		return 0;
	}

	void MessageCancel()
	{
	}

	void MessageNewUnreliable(int p0)
	{
	}

	void MessagePackBoolean(boolean p0)
	{
	}

	void MessageSendNotHost(int p0)
	{
	}

	void MessageSetModeSendToHost(int p0)
	{
	}

	boolean MessageUnPackBoolean()
	{
		return false;
	}

	void ODECar_WheelBodyGetContactNormal(int p0, Vector p1)
	{
	}

	void ODECar_WheelBodyGetContactPos(int p0, Vector p1)
	{
	}

	int ODETape_GetJointPosAndBody(boolean p0, Vector p1)
	{
		return 0;
	}

	void ODE_AddNoCollidePhysicsByGeom(int p0)
	{
	}

	void ODE_BodyAddForce(int p0, Vector p1)
	{
	}

	void ODE_BodyAddForceAtPos(int p0, Vector p1, Vector p2)
	{
	}

	int ODE_BodyCreate(String p0)
	{
		return 0;
	}

	void ODE_BodyDestroy(int p0)
	{
	}

	void ODE_BodyGetAngularVel(int p0, Vector p1)
	{
	}

	void ODE_BodyGetForwardVector(int p0, Vector p1)
	{
	}

	int ODE_BodyGetID(String p0)
	{
		return 0;
	}

	int ODE_BodyGetJoint(int p0, int p1)
	{
		return 0;
	}

	void ODE_BodyGetLeftVector(int p0, Vector p1)
	{
	}

	void ODE_BodyGetLinearVel(int p0, Vector p1)
	{
	}

	float ODE_BodyGetMass(int p0)
	{
		return 0.0f;
	}

	int ODE_BodyGetNumJoints(int p0)
	{
		return 0;
	}

	void ODE_BodyGetPointVel(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_BodyGetPosRelPoint(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_BodyGetPosition(int p0, Vector p1)
	{
	}

	void ODE_BodyGetQuaternion(int p0, float[] p1)
	{
	}

	void ODE_BodyGetRelPointPos(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_BodyGetRotation(int p0, float[] p1)
	{
	}

	void ODE_BodyGetUpVector(int p0, Vector p1)
	{
	}

	void ODE_BodyMassSetBox(int p0, float p1, Vector p2)
	{
	}

	void ODE_BodyMassSetBoxTotal(int p0, float p1, Vector p2)
	{
	}

	void ODE_BodyMassSetCappedCylinder(int p0, float p1, int p2, float p3, float p4)
	{
	}

	void ODE_BodyMassSetCappedCylinderTotal(int p0, float p1, int p2, float p3, float p4)
	{
	}

	void ODE_BodyMassSetCylinder(int p0, float p1, int p2, float p3, float p4)
	{
	}

	void ODE_BodyMassSetCylinderTotal(int p0, float p1, int p2, float p3, float p4)
	{
	}

	void ODE_BodyMassSetSphere(int p0, float p1, float p2)
	{
	}

	void ODE_BodyMassSetSphereTotal(int p0, float p1, float p2)
	{
	}

	void ODE_BodyMassTranslate(int p0, Vector p1)
	{
	}

	void ODE_BodySetAngularVel(int p0, Vector p1)
	{
	}

	void ODE_BodySetFiniteRotationAxis(int p0, Vector p1)
	{
	}

	void ODE_BodySetFiniteRotationMode(int p0, int p1)
	{
	}

	void ODE_BodySetForce(int p0, Vector p1)
	{
	}

	void ODE_BodySetLinearVel(int p0, Vector p1)
	{
	}

	void ODE_BodySetLinearVelAllConnected(int p0, Vector p1)
	{
	}

	void ODE_BodySetMass(int p0, float p1)
	{
	}

	void ODE_BodySetPosition(int p0, Vector p1)
	{
	}

	void ODE_BodySetPositionAllConnected(int p0, Vector p1)
	{
	}

	void ODE_BodySetQuaternion(int p0, float[] p1)
	{
	}

	void ODE_BodySetQuaternionAllConnected(int p0, float[] p1)
	{
	}

	void ODE_BodySetRotation(int p0, float[] p1)
	{
	}

	void ODE_BodySetRotationAllConnected(int p0, float[] p1)
	{
	}

	void ODE_BodySetTorque(int p0, Vector p1)
	{
	}

	void ODE_BodyVectorFromWorld(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_BodyVectorToWorld(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_ClearNoCollidePhysicsByGeom(int p0)
	{
	}

	void ODE_Clutch(Vector p0)
	{
	}

	void ODE_CollisionSoundSetFreqMinMax(float p0, float p1)
	{
	}

	void ODE_CollisionSoundSetFrictionDotThreshold(float p0)
	{
	}

	void ODE_CollisionSoundSetFrictionInessential(boolean p0)
	{
	}

	void ODE_CollisionSoundSetFrictionMaxVolumeLinVel(float p0)
	{
	}

	void ODE_CollisionSoundSetFrictionMaxVolumeLinVel(int p0)
	{
	}

	void ODE_CollisionSoundSetFrictionMinVolumeLinVel(float p0)
	{
	}

	void ODE_CollisionSoundSetFrictionMinVolumeLinVel(int p0)
	{
	}

	void ODE_CollisionSoundSetFrictionSound(int p0, String p1)
	{
	}

	void ODE_CollisionSoundSetHitInessential(boolean p0)
	{
	}

	void ODE_CollisionSoundSetHitMaxVolumeLinVel(float p0)
	{
	}

	void ODE_CollisionSoundSetHitMaxVolumeLinVel(int p0)
	{
	}

	void ODE_CollisionSoundSetHitMinVolumeLinVel(float p0)
	{
	}

	void ODE_CollisionSoundSetHitSound(int p0, String p1)
	{
	}

	void ODE_CollisionSoundSetInterval(float p0)
	{
	}

	void ODE_CollisionSoundsEnable(boolean p0)
	{
	}

	void ODE_EnablePhysics(boolean p0)
	{
	}

	void ODE_EnableStaticCollisions(int p0)
	{
	}

	void ODE_EnableStepFast(boolean p0)
	{
	}

	void ODE_EnableWind(boolean p0)
	{
	}

	void ODE_Freeze(boolean p0)
	{
	}

	void ODE_GeomBoxGetLengths(int p0, Vector p1)
	{
	}

	float ODE_GeomCappedCylinderGetLength(int p0)
	{
		return 0.0f;
	}

	float ODE_GeomCappedCylinderGetRadius(int p0)
	{
		return 0.0f;
	}

	int ODE_GeomCreateBox(String p0, int p1, Vector p2)
	{
		return 0;
	}

	int ODE_GeomCreateCappedCylinder(String p0, int p1, float p2, float p3)
	{
		return 0;
	}

	int ODE_GeomCreateCylinder(String p0, int p1, float p2, float p3)
	{
		return 0;
	}

	int ODE_GeomCreateSphere(String p0, int p1, float p2)
	{
		return 0;
	}

	float ODE_GeomCylinderGetLength(int p0)
	{
		return 0.0f;
	}

	float ODE_GeomCylinderGetRadius(int p0)
	{
		return 0.0f;
	}

	void ODE_GeomDestroy(int p0)
	{
	}

	void ODE_GeomGetAABB(int p0, Vector p1, Vector p2)
	{
	}

	int ODE_GeomGetCategoryBits(int p0)
	{
		return 0;
	}

	int ODE_GeomGetCollideBits(int p0)
	{
		return 0;
	}

	void ODE_GeomGetPosition(int p0, Vector p1)
	{
	}

	void ODE_GeomGetSurfaceID(int p0)
	{
	}

	void ODE_GeomSetBody(int p0, int p1)
	{
	}

	void ODE_GeomSetCategoryBits(int p0, int p1)
	{
	}

	void ODE_GeomSetCollideBits(int p0, int p1)
	{
	}

	void ODE_GeomSetPosition(int p0, Vector p1)
	{
	}

	float ODE_GeomSphereGetRadius(int p0)
	{
		return 0.0f;
	}

	void ODE_GeomSphereSetRadius(int p0, float p1)
	{
	}

	void ODE_GetAutoDisableVels(Vector p0)
	{
	}

	String ODE_GetClutchInfo()
	{
		return null;
	}

	int ODE_GetContactParamsMode(int p0, int p1)
	{
		return 0;
	}

	void ODE_GetExtraGravity(Vector p0)
	{
	}

	int ODE_GetPhysicsStatus()
	{
		return 0;
	}

	float ODE_GetStepSize()
	{
		return 0.0f;
	}

	void ODE_GetWorldGravity(Vector p0)
	{
	}

	void ODE_Hit(Vector p0, Vector p1, float p2)
	{
	}

	boolean ODE_IsFreezed()
	{
		return false;
	}

	boolean ODE_IsPhysicsEnabled()
	{
		return false;
	}

	void ODE_JointAttach(int p0, int p1, int p2)
	{
	}

	int ODE_JointCreateBall(String p0, int p1)
	{
		return 0;
	}

	int ODE_JointCreateFixed(String p0, int p1)
	{
		return 0;
	}

	void ODE_JointCreateForceFeedback(int p0)
	{
	}

	int ODE_JointCreateHinge(String p0, int p1)
	{
		return 0;
	}

	int ODE_JointCreateHinge2(String p0, int p1)
	{
		return 0;
	}

	int ODE_JointCreateSlider(String p0, int p1)
	{
		return 0;
	}

	int ODE_JointCreateUniversal(String p0, int p1)
	{
		return 0;
	}

	void ODE_JointDestroy(int p0)
	{
	}

	void ODE_JointGetBallAnchor(int p0, Vector p1)
	{
	}

	void ODE_JointGetFeedbackForces(int p0, Vector p1, Vector p2)
	{
	}

	void ODE_JointGetHinge2Anchor(int p0, Vector p1)
	{
	}

	void ODE_JointGetHinge2Anchor2(int p0, Vector p1)
	{
	}

	void ODE_JointGetHingeAnchor(int p0, Vector p1)
	{
	}

	float ODE_JointGetHingeAngle(int p0)
	{
		return 0.0f;
	}

	float ODE_JointGetHingeAngleRate(int p0)
	{
		return 0.0f;
	}

	float ODE_JointGetHingeParam(int p0, int p1)
	{
		return 0.0f;
	}

	int ODE_JointGetType(int p0)
	{
		return 0;
	}

	void ODE_JointGetUniversalAnchor(int p0, Vector p1)
	{
	}

	void ODE_JointGetUniversalAnchor2(int p0, Vector p1)
	{
	}

	int ODE_JointGroupCreate(String p0)
	{
		return 0;
	}

	void ODE_JointGroupDestroy(int p0)
	{
	}

	void ODE_JointReleaseForceFeedback(int p0)
	{
	}

	void ODE_JointSetBallAnchor(int p0, Vector p1)
	{
	}

	void ODE_JointSetBreakForce(int p0, int p1, float p2)
	{
	}

	void ODE_JointSetBreakMode(int p0, int p1)
	{
	}

	void ODE_JointSetBreakTorque(int p0, int p1, float p2)
	{
	}

	void ODE_JointSetBreakable(int p0, boolean p1)
	{
	}

	void ODE_JointSetFixed(int p0)
	{
	}

	void ODE_JointSetHinge2Anchor(int p0, Vector p1)
	{
	}

	void ODE_JointSetHinge2Axis1(int p0, Object p1)
	{
	}

	void ODE_JointSetHinge2Axis2(int p0, Object p1)
	{
	}

	void ODE_JointSetHinge2Param(int p0, int p1, float p2)
	{
	}

	void ODE_JointSetHingeAnchor(int p0, Vector p1)
	{
	}

	void ODE_JointSetHingeAxis(int p0, Vector p1)
	{
	}

	void ODE_JointSetHingeParam(int p0, int p1, float p2)
	{
	}

	void ODE_JointSetSliderAxis(int p0, Vector p1)
	{
	}

	void ODE_JointSetSliderParam(int p0, int p1, float p2)
	{
	}

	void ODE_JointSetUniversalAnchor(int p0, Vector p1)
	{
	}

	void ODE_JointSetUniversalAxis1(int p0, Vector p1)
	{
	}

	void ODE_JointSetUniversalAxis2(int p0, Vector p1)
	{
	}

	void ODE_JointSetUniversalParam(int p0, int p1, float p2)
	{
	}

	void ODE_MarkPhysicsToDelete()
	{
	}

	void ODE_QuaternionInv(float[] p0, float[] p1)
	{
	}

	void ODE_QuaternionMul(float[] p0, float[] p1, float[] p2)
	{
	}

	void ODE_QuaternionSlerp(float[] p0, float[] p1, float p2, float[] p3)
	{
	}

	void ODE_RenderGeom(int p0)
	{
	}

	void ODE_RenderJoint(int p0)
	{
	}

	void ODE_RenderLine(Vector p0, Vector p1, Vector p2, float p3)
	{
	}

	void ODE_RestoreBodyState(int p0, byte[] p1, int p2)
	{
	}

	void ODE_RestoreHinge2JointState(int p0, byte[] p1, int p2)
	{
	}

	void ODE_SetAngularAbsorber(float p0)
	{
	}

	void ODE_SetAngularAbsorber(int p0)
	{
	}

	void ODE_SetAutoDisableUnimportanceOffOn(float p0, float p1)
	{
	}

	void ODE_SetAutoDisableVels(float p0, float p1, float p2)
	{
	}

	void ODE_SetAutoDisableVels(int p0, int p1, float p2)
	{
	}

	void ODE_SetAutoDisableVels(int p0, int p1, int p2)
	{
	}

	void ODE_SetAwakener(boolean p0)
	{
	}

	void ODE_SetCollisionDepthCompressorParams(float p0, float p1)
	{
	}

	void ODE_SetCollisionHandlerInterval(float p0)
	{
	}

	void ODE_SetCollisionHandlerType(int p0)
	{
	}

	void ODE_SetContactParamsBounce(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsBounceVel(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsIgnore(int p0, int p1, boolean p2)
	{
	}

	void ODE_SetContactParamsMode(int p0, int p1, int p2)
	{
	}

	void ODE_SetContactParamsMu(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsSlip1(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsSlip2(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsSoftCFM(int p0, int p1, float p2)
	{
	}

	void ODE_SetContactParamsSoftERP(int p0, int p1, float p2)
	{
	}

	void ODE_SetControlMode(int p0, int p1)
	{
	}

	void ODE_SetExtraGravity(Vector p0)
	{
	}

	int ODE_SetGeomAutoSize(int p0, float p1, boolean p2)
	{
		return 0;
	}

	void ODE_SetLinearAbsorber(float p0)
	{
	}

	void ODE_SetLinearAbsorber(int p0)
	{
	}

	void ODE_SetMaxAngularVelocity(float p0)
	{
	}

	void ODE_SetMaxAngularVelocity(int p0)
	{
	}

	void ODE_SetMaxLinearVelocity(float p0)
	{
	}

	void ODE_SetMaxLinearVelocity(int p0)
	{
	}

	void ODE_SetMaxWatchingTime(float p0)
	{
	}

	void ODE_SetPhysicsStatus(int p0)
	{
	}

	void ODE_SetPhysicsSurfaceID(int p0)
	{
	}

	void ODE_SetWaterFloat(float p0)
	{
	}

	void ODE_SetWaterFloat(int p0)
	{
	}

	int ODE_SimpleSpaceCreate(String p0, int p1)
	{
		return 0;
	}

	void ODE_SpaceDestroy(int p0)
	{
	}

	int ODE_SpaceGetGlobal()
	{
		return 0;
	}

	int ODE_StoreBodyState(int p0, byte[] p1)
	{
		return 0;
	}

	int ODE_StoreHinge2JointState(int p0, byte[] p1)
	{
		return 0;
	}

	void ODE_SynchroAllConnected(int p0)
	{
	}

	void ODE_SynchroniseClutch(Vector p0)
	{
	}

	int ODE_TransformGeom(int p0, Vector p1, float[] p2)
	{
		return 0;
	}

	void ODE_Unclutch()
	{
	}

	void ODE_UseGrid(int p0)
	{
	}

	void PlayAnim(String p0, String p1, int p2)
	{
	}

	void PlayAnim(String p0, int p1)
	{
	}

	void PlayAnim(int p0, int p1)
	{
	}

	int PlaySound3D(String p0, boolean p1)
	{
		return 0;
	}

	void PlaySound3DVol(String p0, float p1, boolean p2)
	{
	}

	Vector PointLocalToWorld(Vector p0)
	{
		return null;
	}

	Vector PointWorldToLocal(Vector p0)
	{
		return null;
	}

	void ReplaceMaterial(String p0, String p1)
	{
	}

	void ReplaceOriginalMaterial(int p0, String p1)
	{
	}

	void SaveMeshElements(FileChunk p0)
	{
	}

	void SetAlwaysOnTop(boolean p0)
	{
	}

	void SetAnimFreq(String p0, float p1)
	{
	}

	void SetAnimMorphTime(float p0)
	{
	}

	void SetBestLOD(int p0)
	{
	}

	void SetBlobMapSize(float p0)
	{
	}

	void SetCollFlags(int p0)
	{
	}

	void SetCollType(int p0)
	{
	}

	void SetCubeMapLODSource(MeshObject p0)
	{
	}

	void SetCubeMapRanges(float p0, float p1)
	{
	}

	void SetDestDir(Vector p0)
	{
	}

	void SetDir(Vector p0)
	{
	}

	void SetDirtLevel(float p0)
	{
	}

	void SetElementLocalForwardVector(int p0, Object p1)
	{
	}

	void SetElementLocalLeftVector(int p0, Object p1)
	{
	}

	void SetElementLocalPos(int p0, Vector p1)
	{
	}

	void SetElementLocalUpVector(int p0, Object p1)
	{
	}

	void SetEllipsoid(int p0, int p1, int p2)
	{
	}

	void SetExtents(Vector p0, Vector p1)
	{
	}

	void SetFrame(String p0, int p1, int p2)
	{
	}

	void SetFrame(float p0, int p1)
	{
	}

	void SetFrame(int p0, int p1)
	{
	}

	void SetLODCoeff(float p0)
	{
	}

	void SetLODCoeff(int p0)
	{
	}

	void SetLighting(boolean p0)
	{
	}

	void SetLocalSpeed(Vector p0)
	{
	}

	void SetMaxAngSpeed(float p0)
	{
	}

	void SetMaxPhysicsUpdateInterval(float p0)
	{
	}

	void SetMeshAttribute4f(int p0, int p1, int p2, float p3)
	{
	}

	void SetPositionWorld(Vector p0)
	{
	}

	void SetSkin(String p0)
	{
	}

	void SetSpeed(Vector p0)
	{
	}

	void SetTraceCollType(int p0)
	{
	}

	void SetUnImportanceFactor(float p0)
	{
	}

	void SetUnImportanceThreshold(float p0)
	{
	}

	void StartSound(int p0)
	{
	}

	void StopAnim(int p0)
	{
	}

	void StopSound(int p0)
	{
	}

	void TakeDamage(float p0, float p1, GameObject p2, Vector p3, Vector p4, int p5)
	{
	}

	void TakeDamage(float p0, float p1, GameObject p2, Vector p3, Vector p4, int p5, int p6)
	{
	}

	float TerrainHeightNormal(float p0, float p1, Vector p2)
	{
		return 0.0f;
	}

	void TurnCollisionOff(int p0)
	{
	}

	void UnhideElement(int p0)
	{
	}

	Vector VectorLocalToWorld(Vector p0)
	{
		return null;
	}

	Vector VectorWorldToLocal(Vector p0)
	{
		return null;
	}
}
