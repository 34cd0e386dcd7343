/**
 * A pole with simple physics, held at its bottom by a dig-in joint, that ties nearby tapes to
 * itself. When it is activated (OnODEOnFlyCreate) or enters physics status 3 (seen in
 * OnODEPostUpdate), JoinTapesAround finds nearby ODETape instances, activates dormant ones and
 * reattaches their close ends to the pole body. It remembers those tapes in m_cLeftTape and
 * m_cRightTape, and OnODEPreStep, on a change from status 3 to 2, pins remembered ends back to the
 * world. m_iLastPhysicsStatus, written at the end of each post-update, carries the previous status
 * between these callbacks.
 */
public class ODETapePole extends XRActorSimplePhysics {

		int 						m_iDependantPhysicsCount	=	0;
		/**
		 * Tapes whose ends were joined to this pole; a tape joined by its left end lies to the
		 * right of the pole, hence m_cRightTape.
		 */
		ODETape						m_cLeftTape					=	null;
		ODETape						m_cRightTape				=	null;
		int							m_iLastPhysicsStatus		=	0;
		protected final Vector		m_vrPos						=	new Vector(0, 0, 0);
			
		public void  OnCreate() {
			// With tape physics off the pole skips base creation, mirroring ODETape.OnCreate.
			if (!((TrackModule)GetModule()).IsTapesPhysicsEnabled()) {
				ClearFlag(1);
				ClearFlag(32);
				ClearFlag(1048576);
				return;
			}
			m_eJointType			=	new 	EODESimplePhysicsJointType(EODESimplePhysicsJointType.DIGIN);
			m_eJointPos				=	new 	EODESimplePhysicsJointPos(EODESimplePhysicsJointPos.BOTTOM);
			m_eJointAxis			=	new 	EODESimplePhysicsJointAxis(EODESimplePhysicsJointAxis.Y);
			m_fJointMotorVelocity	=	0.0f;
			m_fJointMotorForce		=	0.5f;
			m_fJointBreakForce		=	0.0f;
																							
			m_fAutoDisableLinVel		=	16.0f;
			m_fAutoDisableAngVel		=	20.0f;
			m_fAutoDisableTime			=	0.2f;
			
			m_fLinearAbsorber		=	0.007f;
			m_fAngularAbsorber		=	0.005f;
			m_fMass					=	1.0f;
			
			ODE_UseGrid(1);
			super.OnCreate();
			ODE_SetAwakener(false);
			ODE_SetCollisionHandlerType(0);
		}	
		
		@Override
		boolean OnODEOnFlyCreate() {
			// The tape anchor sits GetJointYPos (130) units along the up vector from the pole's
			// joint anchor. If joining fails, the pole undoes its own activation and reports
			// false.
			boolean bRes	=	super.OnODEOnFlyCreate();
			if (bRes && m_iBody != 0) {
				Vector vTapeJointPos = CalculateJointAnchor();
				vTapeJointPos.Add(GetUpVectorVolatile().MulStatic(ODETape.GetJointYPos()));
				bRes = JoinTapesAround(vTapeJointPos);
				if (!bRes) {
					OnODEOnFlyDestroy();
					return false;
				}
			}
			ODE_SetMaxLinearVelocity(3000);
			ODE_EnableStepFast(true);
			ODE_EnableStaticCollisions(1);
			return bRes;
		}
		
		@Override
		boolean OnODECheckIfStaticCollisions(ControlObject cCollObject, int iType) {
			// Any non-null object counts for static collisions, unlike tapes, which exclude cars.
			if (cCollObject != null) return true;
			return false;
		}
		
		private final static Vector		sm_vrJointPos			=	new Vector();
		
		boolean JoinTapesAround(Vector vPos) {
			m_cLeftTape	=	null;
			m_cRightTape=	null;
			// Search radius 500; an empty result counts as success.
			ControlObject[] aObj	=	 GetObjectsInRadiusFromClassODETapeHack(vPos, 500.0f, "ODETape");
			if (aObj.length == 0) return true;
			ODETape aTape	=	null;
			for (int i = 0; i < aObj.length; i++) {
				if (aObj[i] instanceof ODETape) {
					aTape	=	(ODETape)aObj[i];
					// Dormant tapes are activated first so they have joints to attach; a failed
					// activation aborts the whole join.
					if (aTape.ODE_GetPhysicsStatus() ==  1) {
						boolean bEnable	= aTape.OnODEOnFlyCreate();
						if (!bEnable) return false;
					}
					
					if (aTape.ODE_GetPhysicsStatus() !=  1 && aTape.ODE_GetPhysicsStatus() !=  0) {
						if (!aTape.m_bLeftJointBroken && aTape.m_iLeftJoint	!=	0) {
							int iBody	= aTape.ODETape_GetJointPosAndBody(false, sm_vrJointPos);
							// An end is taken only when its anchor is within 40 units (squared
							// distance under 1600). The tape body is shifted by vPos minus the
							// anchor: an anchor at (10,0,0) with vPos at the origin moves the body
							// by (-10,0,0). The anchor is read again after the move, before the
							// joint is attached between tape body and pole body.
							if (sm_vrJointPos.Distance2(vPos) < 1600 && iBody != 0) {
								aTape.ODE_BodyGetPosition(iBody, m_vrPos);
								m_vrPos.Add(vPos.SubStatic(sm_vrJointPos));
								aTape.ODE_BodySetPosition(iBody, m_vrPos);
								iBody	=	aTape.ODETape_GetJointPosAndBody(false, sm_vrJointPos);
								aTape.ODE_JointAttach(aTape.m_iLeftJoint, iBody, m_iBody);
								aTape.ODE_JointSetBallAnchor(aTape.m_iLeftJoint, sm_vrJointPos);
								aTape.m_bLeftJointAttachedByPole	=	true;
								m_cRightTape		=	aTape;
							}
						}
						if (!aTape.m_bRightJointBroken && aTape.m_iRightJoint	!=	0) {
							int iBody	= aTape.ODETape_GetJointPosAndBody(true, sm_vrJointPos);
							if (sm_vrJointPos.Distance2(vPos) < 1600 && iBody != 0) {
								aTape.ODE_BodyGetPosition(iBody, m_vrPos);
								m_vrPos.Add(vPos.SubStatic(sm_vrJointPos));
								aTape.ODE_BodySetPosition(iBody, m_vrPos);
								iBody	=	aTape.ODETape_GetJointPosAndBody(true, sm_vrJointPos);
								aTape.ODE_JointAttach(aTape.m_iRightJoint, iBody, m_iBody);
								aTape.ODE_JointSetBallAnchor(aTape.m_iRightJoint, sm_vrJointPos);
								aTape.m_bRightJointAttachedByPole	=	true;
								m_cLeftTape		=	aTape;
							}
						}
					}
				}
			}
			return true;
		}
		
		private int		m_iProfileOnODEPostUpdate	=	0;
		
		@Override		
		void OnODEPostUpdate() {
			super.OnODEPostUpdate();

			if (m_iProfileOnODEPostUpdate == 0)
				m_iProfileOnODEPostUpdate	=	ProfileAdd("OnODEPostUpdate", "ODETapePole");
			ProfileBegin(m_iProfileOnODEPostUpdate);
			
			// Rejoins only on the transition into status 3, not on every update while it stays
			// there.
			if (m_iLastPhysicsStatus !=	3 
				&& ODE_GetPhysicsStatus() == 3
				&& m_iBody != 0) {
				Vector vTapeJointPos = CalculateJointAnchor();
				vTapeJointPos.Add(GetUpVector().MulStatic(ODETape.GetJointYPos()));
				boolean bRes = JoinTapesAround(vTapeJointPos);
				if (!bRes) {
					OnODEOnFlyDestroy();
				}
			}
			
			
			// Recorded after the check above, since both that check and OnODEPreStep compare it
			// with the current status.
			m_iLastPhysicsStatus	=	ODE_GetPhysicsStatus();			
	
			ProfileEnd(m_iProfileOnODEPostUpdate);
		}				
		
		private int		m_iProfileOnODEPreStep	=	0;
		
		@Override
		void OnODEPreStep(float fStepSize) {
			if (m_iProfileOnODEPreStep == 0)
				m_iProfileOnODEPreStep	=	ProfileAdd("OnODEPreStep", "ODETapePole");
			ProfileBegin(m_iProfileOnODEPreStep);
			

			// On a drop from status 3 back to 2, each remembered tape end that still has a joint
			// and is not marked pole-attached is re-anchored to the world at its current position;
			// the reference is then cleared, so this happens once per tape.
			if (	m_iLastPhysicsStatus == 3
					&&	ODE_GetPhysicsStatus() == 2) {
				
				if (m_cLeftTape != null && !m_cLeftTape.m_bRightJointBroken 
						&& m_cLeftTape.m_iRightJoint != 0
						&& !m_cLeftTape.m_bRightJointAttachedByPole) {
					int iBody	=	m_cLeftTape.ODETape_GetJointPosAndBody(true, sm_vrJointPos);
					if (iBody != 0) {
						m_cLeftTape.ODE_JointAttach(m_cLeftTape.m_iRightJoint, iBody, 0);
						m_cLeftTape.ODE_JointSetBallAnchor(m_cLeftTape.m_iRightJoint, sm_vrJointPos);
						m_cLeftTape.m_bRightJointAttachedByPole = true;
						m_cLeftTape	=	null;
					}
				}
				
				if (m_cRightTape != null && !m_cRightTape.m_bLeftJointBroken 
						&& m_cRightTape.m_iLeftJoint != 0
						&& !m_cRightTape.m_bLeftJointAttachedByPole) {
					int iBody	=	m_cRightTape.ODETape_GetJointPosAndBody(false, sm_vrJointPos);
					if (iBody != 0) {
						m_cRightTape.ODE_JointAttach(m_cRightTape.m_iLeftJoint, iBody, 0);
						m_cRightTape.ODE_JointSetBallAnchor(m_cRightTape.m_iLeftJoint, sm_vrJointPos);
						m_cRightTape.m_bLeftJointAttachedByPole = true;
						m_cRightTape	=	null;
					}
				}
				
			}
					
			ProfileEnd(m_iProfileOnODEPreStep);
		}

		@Override
		boolean OnODEOnFlyDestroy() {
			return super.OnODEOnFlyDestroy();		
		}
		
		/**
		 * Does nothing, replacing the base behaviour.
		 */
		@Override
		void PushGrass() {
		}

		@Override
		public void SoundsOn() {
			super.SoundsOn();
			// Raises all four collision-sound velocity thresholds to 1e10 after the base setup,
			// far above the 3000 linear velocity cap set in OnODEOnFlyCreate.
			ODE_CollisionSoundSetHitMinVolumeLinVel(1e10f);
			ODE_CollisionSoundSetHitMaxVolumeLinVel(1e10f);
			ODE_CollisionSoundSetFrictionMinVolumeLinVel(1e10f);
			ODE_CollisionSoundSetFrictionMaxVolumeLinVel(1e10f);
		}		
		
		
}
