/**
 * Describes one physics joint between a car's main body and a part body, with its type, axes,
 * angle stops, friction, stop softness and stop-hit sounds. Parameters come from the field
 * defaults, from a script file through LoadParams and ProcessScrKey, or from a save chunk.
 * CreateJoint then builds a hinge or universal joint on the vehicle and keeps its runtime handle
 * in m_iJoint, where 0 means no joint exists. DestroyJoint releases that handle, and clone resets
 * it so a copy starts with no joint. The two PlaySound methods play a stop-hit sound whose volume
 * grows with how far the angle rate exceeds a threshold.
 */
public class CarPartJoint implements ISaveGame, Cloneable {
	String m_sDummyName					= null;
	/**
	 * 0 means no joint exists. Only CreateJoint, DestroyJoint and clone write this field, and it
	 * is not saved, so CreateJoint must run again after loading.
	 */
	int		m_iJoint						= 0;	// runtime ID

// parameters:
	float m_fLoStop1DEG		= -360.0f,	m_fHiStop1DEG		=  360.0f,
			m_fLoStop2DEG		= -360.0f,	m_fHiStop2DEG		=  360.0f,
			m_fStopCFM			= 0.00001f;
	/**
	 * Axes are in car-local terms: CreateJoint maps X onto the car's left vector, Y onto up and Z
	 * onto forward. The default Axis1 of (1,0,0) therefore becomes the car's left vector.
	 */
	Vector m_vAxis1					= new Vector(1.0f, 0.0f, 0.0f),
			m_vAxis2					= new Vector(0.0f, 0.0f, 1.0f);
	/**
	 * CreateJoint builds a hinge for 2 and a universal joint for 5; any other value creates no
	 * joint.
	 */
	int		m_iType						= 2;
	float	m_fFrictionForce	= 1.0f;
	
	StringBuffer	m_sLoStopHitSoundFileNameXX	= null;		// "\oing_01XX.wav"
	StringBuffer	m_sHiStopHitSoundFileNameXX	= null;		//	"\oing_02XX.wav"
	/**
	 * Angle rates below these thresholds play nothing, so with the defaults a rate must reach
	 * 10000 before anything is heard.
	 */
	float	m_fLoStopHitSoundThreshold	= 10000.0f,	// in RAD/SEC
			m_fHiStopHitSoundThreshold	= 10000.0f;

//-----------------------------------------------------------------------------
	CarPartJoint() {
	}
//-----------------------------------------------------------------------------
	CarPartJoint(final String sDummyName) 	{
		// Names the element of the part where the joint is anchored; CreateJoint does nothing
		// while GetElementID finds no such element.
		m_sDummyName = new String(sDummyName);
	}
//-----------------------------------------------------------------------------
	public void LoadParams(final String sScriptFileName)	{
		ParseKeyword	cRoot = GameObject.ParseFile(sScriptFileName);
		ParseKeyword		cKey;

		// A null parse result leaves every parameter unchanged.
		if(cRoot != null)		{
			cKey = cRoot;
			while(cKey != null)			{
				// Keywords are applied in file order, so a repeated keyword overrides the earlier
				// one; keywords ProcessScrKey does not know are ignored.
				ProcessScrKey(cKey);
				cKey = cKey.GetNext();
			}
			// The parsed list is freed only after every keyword has been read from it.
			cRoot.delete();
		}
	}
//-----------------------------------------------------------------------------
	public void ProcessScrKey(ParseKeyword cKey)	{
		if(cKey.Equals("Type"))	{
			m_iType = EODEJointTypes.GetType(cKey.GetSParam(0));
		} else	if(cKey.Equals("Stops1"))	{
			m_fLoStop1DEG	= cKey.GetFParam(0);
			m_fHiStop1DEG	= cKey.GetFParam(1);
		} else if(cKey.Equals("Stops2"))	{
			m_fLoStop2DEG	= cKey.GetFParam(0);
			m_fHiStop2DEG	= cKey.GetFParam(1);
		} else if(cKey.Equals("Axis1"))	{
			m_vAxis1.Set(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			// Axes are normalized when read, so a script value of (0, 2, 0) is stored as (0, 1,
			// 0).
			m_vAxis1.Normalize();
		} else if(cKey.Equals("Axis2"))	{
			m_vAxis2.Set(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			m_vAxis2.Normalize();
		} else if(cKey.Equals("Spring"))	{
			m_fStopCFM = cKey.GetFParam(0);
		} else	if(cKey.Equals("Friction"))	{
			m_fFrictionForce = cKey.GetFParam(0);
		} else	if(cKey.Equals("LoStopHitSound"))	{
			m_fLoStopHitSoundThreshold	= cKey.GetFParam(0);
			// The first parameter is the threshold and the second is the sound name pattern later
			// passed to GetRandomFileName_XXFormat.
			m_sLoStopHitSoundFileNameXX	= new StringBuffer(cKey.GetSParam(1));
		} else	if(cKey.Equals("HiStopHitSound"))	{
			m_fHiStopHitSoundThreshold	= cKey.GetFParam(0);
			m_sHiStopHitSoundFileNameXX	= new StringBuffer(cKey.GetSParam(1));
		}
	}
//-----------------------------------------------------------------------------
	void	CreateJoint(final WV_ODEVehicle cCar, final XRActorSimplePhysics cPart) {
		int	iJointElement;

		// Without a matching element no joint is built and any existing joint is kept.
		if((iJointElement = cPart.GetElementID(m_sDummyName)) < 0)	return;
		// An existing joint is released first, so a second call does not leave the old handle
		// alive in the vehicle.
		if(m_iJoint != 0)	DestroyJoint(cCar);	

		Vector	vPos = cPart.GetElementPos(iJointElement);

		if(m_iType == 2) {
			m_iJoint = cCar.ODE_JointCreateHinge(cPart.GetName(), 0);
			cCar.ODE_JointAttach(m_iJoint, cCar.m_iCarMainBody, cPart.m_iBody);
			cCar.ODE_JointSetHingeAnchor(m_iJoint, vPos);
			
			// Converts the car-local axis to world space as X*left + Y*up + Z*forward, so the
			// result depends on the car's orientation at the moment of the call.
			Vector	vAxis = cCar.GetLeftVectorVolatile().MulStatic(m_vAxis1.fX);
			vAxis.Add(cCar.GetUpVectorVolatile().MulStatic(m_vAxis1.fY));
			vAxis.Add(cCar.GetForwardVectorVolatile().MulStatic(m_vAxis1.fZ));
				
			cCar.ODE_JointSetHingeAxis(m_iJoint, vAxis);
			cCar.ODE_JointSetHingeParam(m_iJoint, 6, 0.000001f);
				
			// stops are given in degrees, converted to radians
			cCar.ODE_JointSetHingeParam(m_iJoint, 0, m_fLoStop1DEG * 0.017453294f);
			// Example: the default stops of -360 and 360 degrees become about -6.283 and 6.283
			// radians.
			cCar.ODE_JointSetHingeParam(m_iJoint, 1, m_fHiStop1DEG * 0.017453294f);
			cCar.ODE_JointSetHingeParam(m_iJoint, 5, 0.0f);
			cCar.ODE_JointSetHingeParam(m_iJoint, 2, 0.0f);
			cCar.ODE_JointSetHingeParam(m_iJoint, 3, m_fFrictionForce);	// ulozyskowanie
			cCar.ODE_JointSetHingeParam(m_iJoint, 8, m_fStopCFM);
			cCar.ODE_JointSetHingeParam(m_iJoint, 7, 0.25f);

		} else if(m_iType == 5) {
			m_iJoint = cCar.ODE_JointCreateUniversal(cPart.GetName(), 0);
			cCar.ODE_JointAttach(m_iJoint, cCar.m_iCarMainBody, cPart.m_iBody);
			cCar.ODE_JointSetUniversalAnchor(m_iJoint, vPos);
			
			// Both axes are converted to world space the same way as the hinge axis.
			Vector	vAxis1 = cCar.GetLeftVectorVolatile().MulStatic(m_vAxis1.fX);
			vAxis1.Add(cCar.GetUpVectorVolatile().MulStatic(m_vAxis1.fY));
			vAxis1.Add(cCar.GetForwardVectorVolatile().MulStatic(m_vAxis1.fZ));
			Vector vAxis2 = cCar.GetLeftVectorVolatile().MulStatic(m_vAxis2.fX);
			vAxis2.Add(cCar.GetUpVectorVolatile().MulStatic(m_vAxis2.fY));
			vAxis2.Add(cCar.GetForwardVectorVolatile().MulStatic(m_vAxis2.fZ));
				
			cCar.ODE_JointSetUniversalAxis1(m_iJoint, vAxis1);
			cCar.ODE_JointSetUniversalAxis2(m_iJoint, vAxis2);
				
			cCar.ODE_JointSetUniversalParam(m_iJoint, 6, 0.0000001f);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 0, m_fLoStop1DEG * 0.017453294f);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 1, m_fHiStop1DEG * 0.017453294f);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 5, 1.0f);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 2, 0.0f);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 3, m_fFrictionForce);	// ulozyskowanie
			cCar.ODE_JointSetUniversalParam(m_iJoint, 8, m_fStopCFM);
			cCar.ODE_JointSetUniversalParam(m_iJoint, 7, 0.25f);
	
			// same parameters for the second axis
			cCar.ODE_JointSetUniversalParam(m_iJoint,	262, 0.0000001f);
			// Each second-axis index is the first-axis index plus 256, so 262 pairs with 6 and 256
			// with 0. The second axis uses the Stops2 values but shares friction and stop softness
			// with the first.
			cCar.ODE_JointSetUniversalParam(m_iJoint,	256, m_fLoStop2DEG * 0.017453294f);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	257, m_fHiStop2DEG * 0.017453294f);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	261, 1.0f);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	258, 0.0f);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	259, m_fFrictionForce);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	264, m_fStopCFM);
			cCar.ODE_JointSetUniversalParam(m_iJoint,	263, 0.25f);
			
		}
		// Force feedback is requested only when a joint was actually built; for types other than 2
		// and 5, m_iJoint stays 0 and this step is skipped.
		if(m_iJoint	!=	0)					cCar.ODE_JointCreateForceFeedback(m_iJoint);
	}
//-----------------------------------------------------------------------------
	void	DestroyJoint(final WV_ODEVehicle cCar)	{
		// Calls after the first do nothing, because the handle is zeroed at the end.
		if((m_iJoint == 0) || (cCar == null))	return;

		// Force feedback is released before the joint itself is destroyed, the reverse of the
		// order used in CreateJoint.
		cCar.ODE_JointReleaseForceFeedback(m_iJoint);
		cCar.ODE_JointDestroy(m_iJoint);	
		m_iJoint = 0;
	}
//-----------------------------------------------------------------------------
	void	PlaySoundHitLoStop(final Car cCar, float fAngleRate)	{
		// Menu cars never play stop-hit sounds.
		if(cCar == null || (cCar instanceof CarInMenu))	return;
		fAngleRate *= -1.0f;	// lo! (jeszcze nie wiem czemu...)
		// Example: a rate of -10020 becomes 10020 after negation and passes the default threshold
		// of 10000.
		if(fAngleRate < m_fLoStopHitSoundThreshold)	return;
		if(cCar.IsCarSoundFull()
				&& m_sLoStopHitSoundFileNameXX != null
				&& m_sLoStopHitSoundFileNameXX.length() > 0) {
			final String sSound = GameObject.GetRandomFileName_XXFormat(m_sLoStopHitSoundFileNameXX);
			// Volume is half the excess over the threshold; for example, 10020 against 10000 gives
			// (10020-10000)*0.5 = 10.
			if(sSound != null && sSound.length()>0)
				cCar.PlaySound3DVol(sSound, (fAngleRate-m_fLoStopHitSoundThreshold)*0.5f,  false);
		}
	}
//-----------------------------------------------------------------------------
	void	PlaySoundHitHiStop(final Car cCar, final float fAngleRate)	{
		if(cCar == null || (cCar instanceof CarInMenu))	return;
		// Unlike the low stop, the rate is used as given, without negation.
		if(fAngleRate < m_fHiStopHitSoundThreshold)	return;
		// A sound is played only when IsCarSoundFull holds and a non-empty name pattern is set.
		if(cCar.IsCarSoundFull()
				&& m_sHiStopHitSoundFileNameXX != null
				&& m_sHiStopHitSoundFileNameXX.length() > 0) {
			final String sSound = GameObject.GetRandomFileName_XXFormat(m_sHiStopHitSoundFileNameXX);
			if(sSound != null && sSound.length()>0)
				cCar.PlaySound3DVol(sSound, (fAngleRate-m_fHiStopHitSoundThreshold)*0.5f, false);
		}
	}
	// ==================== ISaveGame ===================

public Object clone() throws CloneNotSupportedException {
	// super.clone copies every field by value, so object references stay shared until they are
	// replaced below.
	final Object ret = super.clone();

	// Each axis gets its own Vector, so changing a copy's axis leaves the original unchanged.
	final CarPartJoint npj = (CarPartJoint)ret;

	// clone fields:
	if(m_vAxis1 == null) {
		npj.m_vAxis1 = null;
	} else if(npj.m_vAxis1 == null) {
		npj.m_vAxis1 = new Vector(m_vAxis1);
	} else {
		npj.m_vAxis1 = new Vector(m_vAxis1);
	}
	if(m_vAxis2 == null) {
		npj.m_vAxis2 = null;
	} else if(npj.m_vAxis2 == null) {
		npj.m_vAxis2 = new Vector(m_vAxis2);
	} else {
		npj.m_vAxis2 = new Vector(m_vAxis2);
	}

	// With 0 here, DestroyJoint on the copy does nothing, and CreateJoint on the copy builds a new
	// joint instead of destroying the original's handle.
	npj.m_iJoint = 0; // IMPORTANT

	return ret;
}
//----------------------------------------------
	public void SGSaveChunk(FileChunk cFCParent)	{
		FileChunk.Log("[CarPartJoint.SGSaveChunk]\n");
		// Chunk 2005 holds the fields in a fixed order that SGLoadChunk reads back one to one, so
		// any change must be made in both methods. The runtime handle m_iJoint is not written.
		FileChunk cFC = GameObject.NewChunk(2005, cFCParent);
		
		cFC.SaveString(m_sDummyName);
		cFC.SaveFloat(m_fLoStop1DEG);
		cFC.SaveFloat(m_fHiStop1DEG);
		cFC.SaveFloat(m_fLoStop2DEG);
		cFC.SaveFloat(m_fHiStop2DEG);
		cFC.SaveFloat(m_fStopCFM);
		cFC.SaveVector(m_vAxis1);
		cFC.SaveVector(m_vAxis2);
		cFC.SaveInt(m_iType);
		cFC.SaveFloat(m_fFrictionForce);
		// A missing sound name is written as null, and SGLoadChunk restores it as null.
		cFC.SaveString(m_sLoStopHitSoundFileNameXX != null ? m_sLoStopHitSoundFileNameXX.toString() : null);
		cFC.SaveString(m_sHiStopHitSoundFileNameXX != null ? m_sHiStopHitSoundFileNameXX.toString() : null);
		cFC.SaveFloat(m_fLoStopHitSoundThreshold);
		cFC.SaveFloat(m_fHiStopHitSoundThreshold);

		cFC.delete();
	}
//----------------------------------------------
	public void SGLoadChunk(final FileChunk cFCParent)	{
		FileChunk.Log("[CarPartJoint.SGLoadChunk]\n");
		final FileChunk cFC = GameObject.LoadChunk(cFCParent);		
		// A chunk with another ID leaves all fields unchanged, but it is still freed below.
		if(cFC.GetID() == 2005) {			
			m_sDummyName = cFC.LoadString();
			m_fLoStop1DEG = cFC.LoadFloat();
			m_fHiStop1DEG = cFC.LoadFloat();
			m_fLoStop2DEG = cFC.LoadFloat();
			m_fHiStop2DEG = cFC.LoadFloat();
			m_fStopCFM = cFC.LoadFloat();
			m_vAxis1 = cFC.LoadVector();
			m_vAxis2 = cFC.LoadVector();
			m_iType = cFC.LoadInt();
			m_fFrictionForce = cFC.LoadFloat();

			String sSoundFileName = cFC.LoadString();
			if (sSoundFileName != null) {
				m_sLoStopHitSoundFileNameXX = new StringBuffer(sSoundFileName);
			} else {
				m_sLoStopHitSoundFileNameXX = null;
			}

			sSoundFileName = cFC.LoadString();
			if (sSoundFileName != null) {
				m_sHiStopHitSoundFileNameXX = new StringBuffer(sSoundFileName);
			} else {
				m_sHiStopHitSoundFileNameXX = null;
			}

			m_fLoStopHitSoundThreshold = cFC.LoadFloat();
			m_fHiStopHitSoundThreshold = cFC.LoadFloat();
		}
		cFC.delete();
	}
//----------------------------------------------
	public void SGUpdate()	{
	}
}
