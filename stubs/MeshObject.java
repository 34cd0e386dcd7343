/*
 * StepWorld runs one physics tick in a fixed order: OnODEPreStep on each simulated mesh,
 * IntegrateBodies, the advance of the global ODE time and of each active module whose engine is
 * not frozen, OnODEPostUpdate, OnPhysicsUpdate, and last StepAnimations. So the later callbacks
 * see the bodies already moved. Bodies, geoms and joints live in static tables keyed by ids from
 * NewEngineID and shared by every mesh, while each mesh also lists its own bodies;
 * ms_aPhysicsMeshes and ms_aAnimatedMeshes hold only the meshes that have bodies or playing
 * animations. IntegrateBodies rebuilds the joint groups from scratch on every call and treats a
 * joint with a single body as pinning that body. It then moves each mesh in control mode 1 onto
 * its control body. Element and animation tables grow on demand: asking for an unknown non-empty
 * element name or any unknown animation name adds it and returns its new index.
 */
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

// Stand-in for the absent native engine: MeshObject, a placed mesh with elements, animations, children and rigid-body physics.
// There are no mesh files: element ids come from a name table per mesh, element positions from the
// object's transform and the extents from a default box. Sounds, FX and render settings are
// accepted and given ids. Bodies, geoms and joints are handles with stored state; a physics step
// moves the bodies joined by joints as one rigid group under gravity against the flat ground.
public class MeshObject extends ControlObject
{
	public String MeshName;
	public String SkinName;
	public boolean bPrecacheMesh;

	//////////////////////////////////////////////////////////////////////
	// Mesh
	//////////////////////////////////////////////////////////////////////

	String m_sMesh = null;
	String m_sSkin = "<default>";
	Vector m_vExtentsMin = new Vector(-100.0f, 0.0f, -225.0f);
	Vector m_vExtentsMax = new Vector(100.0f, 150.0f, 225.0f);
	int m_nBestLOD = 0;
	int m_nHiddenFlags = 0;

	void EngineInit()
	{
		if (MeshName != null)
			LoadMesh(MeshName);
		if (SkinName != null)
			m_sSkin = SkinName;
	}

	void LoadMesh()
	{
		LoadMesh(MeshName);
	}

	void LoadMesh(String sMesh)
	{
		m_sMesh = sMesh;
	}

	String GetSkin()
	{
		return m_sSkin;
	}

	void SetSkin(String sSkin)
	{
		m_sSkin = sSkin;
	}

	void GetMeshExtents(Vector vMin, Vector vMax)
	{
		vMin.Set(m_vExtentsMin);
		vMax.Set(m_vExtentsMax);
	}

	void SetExtents(Vector vMin, Vector vMax)
	{
		m_vExtentsMin.Set(vMin);
		m_vExtentsMax.Set(vMax);
	}

	/**
	 * The world box around the mesh box as it stands.
	 */
	void GetMeshExtentsInWorld(Vector vMin, Vector vMax)
	{
		Vector vCenter = new Vector(m_vExtentsMin);
		vCenter.Add(m_vExtentsMax);
		vCenter.Mul(0.5f);
		vCenter = PointLocalToWorld(vCenter);
		Vector vHalf = new Vector(m_vExtentsMax);
		vHalf.Sub(m_vExtentsMin);
		vHalf.Mul(0.5f);
		FillBasis();
		float fX = Math.abs(m_vrLeft.fX) * vHalf.fX + Math.abs(m_vrUp.fX) * vHalf.fY + Math.abs(m_vrForward.fX) * vHalf.fZ;
		float fY = Math.abs(m_vrLeft.fY) * vHalf.fX + Math.abs(m_vrUp.fY) * vHalf.fY + Math.abs(m_vrForward.fY) * vHalf.fZ;
		float fZ = Math.abs(m_vrLeft.fZ) * vHalf.fX + Math.abs(m_vrUp.fZ) * vHalf.fY + Math.abs(m_vrForward.fZ) * vHalf.fZ;
		vMin.Set(vCenter.fX - fX, vCenter.fY - fY, vCenter.fZ - fZ);
		vMax.Set(vCenter.fX + fX, vCenter.fY + fY, vCenter.fZ + fZ);
	}

	/**
	 * Nothing is drawn, so a mesh covers no part of the screen.
	 */
	void GetScreenExtents(Camera cCamera, Vector vMin, Vector vMax)
	{
		vMin.Zero();
		vMax.Zero();
	}

	void GetScreenExtents(Camera cCamera, Vector vMin, Vector vMax, int nElement)
	{
		GetScreenExtents(cCamera, vMin, vMax);
	}

	//////////////////////////////////////////////////////////////////////
	// Transforms, from the position and basis of the ControlObject
	//////////////////////////////////////////////////////////////////////

	private final Vector m_vrPos = new Vector();
	private final Vector m_vrLeft = new Vector();
	private final Vector m_vrUp = new Vector();
	private final Vector m_vrForward = new Vector();
	private final Vector m_vrForwardVolatile = new Vector();
	private final Vector m_vrUpVolatile = new Vector();

	Vector m_vSpeed = new Vector();
	Vector m_vLocalSpeed = new Vector();
	Vector m_vDestDir = new Vector();
	float m_fMaxAngSpeed = 0.0f;

	void FillBasis()
	{
		GetPosition(m_vrPos);
		GetLeftVector(m_vrLeft);
		GetUpVector(m_vrUp);
		GetForwardVector(m_vrForward);
	}

	Vector VectorLocalToWorld(Vector vLocal)
	{
		FillBasis();
		Vector vResult = new Vector();
		vResult.fX = m_vrLeft.fX * vLocal.fX + m_vrUp.fX * vLocal.fY + m_vrForward.fX * vLocal.fZ;
		vResult.fY = m_vrLeft.fY * vLocal.fX + m_vrUp.fY * vLocal.fY + m_vrForward.fY * vLocal.fZ;
		vResult.fZ = m_vrLeft.fZ * vLocal.fX + m_vrUp.fZ * vLocal.fY + m_vrForward.fZ * vLocal.fZ;
		return vResult;
	}

	Vector VectorWorldToLocal(Vector vWorld)
	{
		FillBasis();
		return new Vector(m_vrLeft.Dot(vWorld), m_vrUp.Dot(vWorld), m_vrForward.Dot(vWorld));
	}

	Vector PointLocalToWorld(Vector vLocal)
	{
		Vector vResult = VectorLocalToWorld(vLocal);
		vResult.Add(m_vrPos);
		return vResult;
	}

	Vector PointWorldToLocal(Vector vWorld)
	{
		FillBasis();
		Vector vRel = new Vector(vWorld);
		vRel.Sub(m_vrPos);
		return new Vector(m_vrLeft.Dot(vRel), m_vrUp.Dot(vRel), m_vrForward.Dot(vRel));
	}

	Vector GetForwardVectorVolatile()
	{
		GetForwardVector(m_vrForwardVolatile);
		return m_vrForwardVolatile;
	}

	Vector GetUpVectorVolatile()
	{
		GetUpVector(m_vrUpVolatile);
		return m_vrUpVolatile;
	}

	/**
	 * The position in the parent's frame, or in the world without a parent.
	 */
	Vector GetLocalPosition()
	{
		Vector vPos = new Vector();
		GetPosition(vPos);
		if (m_cEngineParent instanceof MeshObject)
			return ((MeshObject)m_cEngineParent).PointWorldToLocal(vPos);
		return vPos;
	}

	void SetPositionWorld(Vector vPos)
	{
		super.SetPosition(vPos);
	}

	/**
	 * Turns the object to look along vDir, keeping its up side as far as it can.
	 */
	void SetDir(Vector vDir)
	{
		Vector vForward = new Vector(vDir);
		vForward.Normalize();
		if (vForward.IsZero())
			return;
		FillBasis();
		Vector vUp = new Vector(m_vrUp);
		vUp.Sub(vForward.MulStatic(vUp.Dot(vForward)));
		if (vUp.Len2() < 1e-6f)
		{
			vUp.Set(Vector.Up);
			vUp.Sub(vForward.MulStatic(vUp.Dot(vForward)));
			if (vUp.Len2() < 1e-6f)
				vUp.Set(Vector.Forward);
		}
		vUp.Normalize();
		super.FromUpForwardPos(vUp, vForward, new Vector(m_vrPos));
	}

	void SetDestDir(Vector vDir)
	{
		m_vDestDir.Set(vDir);
	}

	void SetMaxAngSpeed(float fSpeed)
	{
		m_fMaxAngSpeed = fSpeed;
	}

	void SetSpeed(Vector vSpeed)
	{
		m_vSpeed.Set(vSpeed);
	}

	void SetLocalSpeed(Vector vSpeed)
	{
		m_vLocalSpeed.Set(vSpeed);
	}

	int GetPhysicsType()
	{
		return m_nEnginePhysicsType;
	}

	void ActivateOnModuleGridIndependent()
	{
		ActivateOnModule();
	}

	void DeactivateOnModuleAlways()
	{
		DeactivateOnModule();
	}

	float TerrainHeightNormal(float fX, float fZ, Vector vNormal)
	{
		vNormal.Set(Vector.Up);
		return TerrainHeight(fX, fZ);
	}

	//////////////////////////////////////////////////////////////////////
	// Elements: a name table per mesh; each object keeps the local transform of its elements
	//////////////////////////////////////////////////////////////////////

	static class MeshElement
	{
		Vector m_vPos = new Vector();
		Vector m_vLeft = new Vector(Vector.Left);
		Vector m_vUp = new Vector(Vector.Up);
		Vector m_vForward = new Vector(Vector.Forward);
		boolean m_bHidden = false;
		float m_fFrame = 0.0f;
	}

	/**
	 * Element names by mesh name (lower case); the index is the element id.
	 */
	static Hashtable ms_aMeshElements = new Hashtable();

	/**
	 * The state of a missing element: the object's own transform.
	 */
	static final MeshElement NO_ELEMENT = new MeshElement();

	Hashtable m_aElements = new Hashtable();

	java.util.Vector GetElementNames()
	{
		String sMesh = m_sMesh != null ? m_sMesh : (MeshName != null ? MeshName : "");
		String sKey = sMesh.replace('\\', '/').toLowerCase();
		java.util.Vector aNames = (java.util.Vector)ms_aMeshElements.get(sKey);
		if (aNames == null)
		{
			aNames = new java.util.Vector();
			ms_aMeshElements.put(sKey, aNames);
		}
		return aNames;
	}

	/**
	 * Every element the code names exists; only an empty name has none (-1).
	 */
	int GetElementID(String sName)
	{
		if (sName == null || sName.length() == 0)
			return -1;
		java.util.Vector aNames = GetElementNames();
		for (int i = 0; i < aNames.size(); i++)
		{
			if (((String)aNames.elementAt(i)).equalsIgnoreCase(sName))
				return i;
		}
		aNames.addElement(sName);
		return aNames.size() - 1;
	}

	String GetElementName(int nElement)
	{
		java.util.Vector aNames = GetElementNames();
		if (nElement < 0 || nElement >= aNames.size())
			return null;
		return (String)aNames.elementAt(nElement);
	}

	int GetElementsNumber()
	{
		return GetElementNames().size();
	}

	/**
	 * The ids (Integer) of the elements whose name contains sMask, or null when none does.
	 */
	java.util.Vector GetElementsWithMask(String sMask)
	{
		java.util.Vector aNames = GetElementNames();
		java.util.Vector aIDs = null;
		String sLowerMask = sMask.toLowerCase();
		for (int i = 0; i < aNames.size(); i++)
		{
			if (((String)aNames.elementAt(i)).toLowerCase().indexOf(sLowerMask) >= 0)
			{
				if (aIDs == null)
					aIDs = new java.util.Vector();
				aIDs.addElement(Integer.valueOf(i));
			}
		}
		return aIDs;
	}

	int GetMeshElemFromBoneID(byte nBone)
	{
		return GetElementID("Bone" + nBone);
	}

	/**
	 * The element to read: a missing element reads as the object itself.
	 */
	MeshElement ReadElement(int nElement)
	{
		MeshElement cElement = (MeshElement)m_aElements.get(Integer.valueOf(nElement));
		return cElement != null ? cElement : NO_ELEMENT;
	}

	/**
	 * The element to change, or null for an id that names no element.
	 */
	MeshElement WriteElement(int nElement)
	{
		if (nElement < 0 || nElement >= GetElementsNumber())
			return null;
		MeshElement cElement = (MeshElement)m_aElements.get(Integer.valueOf(nElement));
		if (cElement == null)
		{
			cElement = new MeshElement();
			m_aElements.put(Integer.valueOf(nElement), cElement);
		}
		return cElement;
	}

	Vector GetElementPos(int nElement)
	{
		return PointLocalToWorld(ReadElement(nElement).m_vPos);
	}

	void GetElementPos(int nElement, Vector vPos)
	{
		vPos.Set(GetElementPos(nElement));
	}

	Vector GetElementLocalPos(int nElement)
	{
		return new Vector(ReadElement(nElement).m_vPos);
	}

	void GetElementLocalPos(int nElement, Vector vPos)
	{
		vPos.Set(ReadElement(nElement).m_vPos);
	}

	Vector GetElementForwardVector(int nElement)
	{
		return VectorLocalToWorld(ReadElement(nElement).m_vForward);
	}

	Vector GetElementUpVector(int nElement)
	{
		return VectorLocalToWorld(ReadElement(nElement).m_vUp);
	}

	Vector GetElementLocalForwardVector(int nElement)
	{
		return new Vector(ReadElement(nElement).m_vForward);
	}

	Vector GetElementLocalLeftVector(int nElement)
	{
		return new Vector(ReadElement(nElement).m_vLeft);
	}

	Vector GetElementLocalUpVector(int nElement)
	{
		return new Vector(ReadElement(nElement).m_vUp);
	}

	void SetElementLocalPos(int nElement, Vector vPos)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_vPos.Set(vPos);
	}

	void SetElementLocalForwardVector(int nElement, Vector vForward)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_vForward.Set(vForward);
	}

	void SetElementLocalLeftVector(int nElement, Vector vLeft)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_vLeft.Set(vLeft);
	}

	void SetElementLocalUpVector(int nElement, Vector vUp)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_vUp.Set(vUp);
	}

	/**
	 * Sets the local transform of an element; its left vector completes the basis.
	 */
	void FromUpForwardPosElement(int nElement, Vector vUp, Vector vForward, Vector vPos)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement == null)
			return;
		cElement.m_vUp.Set(vUp);
		cElement.m_vForward.Set(vForward);
		cElement.m_vLeft.GetCross(vUp, vForward);
		cElement.m_vPos.Set(vPos);
	}

	/**
	 * Turns an element by fAngle degrees around vAxis of its own frame.
	 */
	void RotateElement(int nElement, Vector vAxis, float fAngle)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement == null)
			return;
		RotateVector(cElement.m_vLeft, fAngle, vAxis, cElement.m_vLeft);
		RotateVector(cElement.m_vUp, fAngle, vAxis, cElement.m_vUp);
		RotateVector(cElement.m_vForward, fAngle, vAxis, cElement.m_vForward);
	}

	void GetElementExtentsLocal(Vector vMin, Vector vMax, int nElement)
	{
		GetMeshExtents(vMin, vMax);
	}

	void HideElement(int nElement)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_bHidden = true;
	}

	void UnhideElement(int nElement)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_bHidden = false;
	}

	void HideElementsByMask(boolean bHide, String sMask)
	{
		java.util.Vector aIDs = GetElementsWithMask(sMask);
		for (int i = 0; aIDs != null && i < aIDs.size(); i++)
			WriteElement(((Integer)aIDs.elementAt(i)).intValue()).m_bHidden = bHide;
	}

	void SaveMeshElements(FileChunk cFC)
	{
		int nCount = GetElementsNumber();
		cFC.SaveInt(nCount);
		for (int i = 0; i < nCount; i++)
		{
			MeshElement cElement = ReadElement(i);
			cFC.SaveVector(cElement.m_vPos);
			cFC.SaveVector(cElement.m_vLeft);
			cFC.SaveVector(cElement.m_vUp);
			cFC.SaveVector(cElement.m_vForward);
			cFC.SaveBool(cElement.m_bHidden);
		}
	}

	void LoadMeshElements(FileChunk cFC)
	{
		int nCount = cFC.LoadInt();
		for (int i = 0; i < nCount; i++)
		{
			MeshElement cElement = WriteElement(i);
			if (cElement == null)
				cElement = new MeshElement();
			cElement.m_vPos.Set(cFC.LoadVector());
			cElement.m_vLeft.Set(cFC.LoadVector());
			cElement.m_vUp.Set(cFC.LoadVector());
			cElement.m_vForward.Set(cFC.LoadVector());
			cElement.m_bHidden = cFC.LoadBool();
		}
	}

	/**
	 * Render flags: a set bit of m_nHiddenFlags hides that part.
	 */
	void SetVisible(int nFlags, boolean bVisible)
	{
		if (bVisible)
			m_nHiddenFlags &= ~nFlags;
		else
			m_nHiddenFlags |= nFlags;
	}

	boolean IsVisible(int nFlags)
	{
		return (m_nHiddenFlags & nFlags) == 0;
	}

	//////////////////////////////////////////////////////////////////////
	// Materials
	//////////////////////////////////////////////////////////////////////

	/**
	 * A blank mesh has no materials.
	 */
	int GetNumMaterials()
	{
		return 0;
	}

	String[] GetMaterials(int nLOD)
	{
		return new String[0];
	}

	void ReplaceMaterial(String sOld, String sNew)
	{
	}

	void ReplaceOriginalMaterial(int nMaterial, String sNew)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Children, on the hierarchy of ControlObject
	//////////////////////////////////////////////////////////////////////

	void AttachChild(ControlObject cChild)
	{
		EngineAttach(cChild);
	}

	/**
	 * The child stays where it is and follows this mesh from then on; elements move with the mesh.
	 */
	void AttachChild(ControlObject cChild, int nElement)
	{
		EngineAttach(cChild);
	}

	void AttachAsChildTo(MeshObject cParent)
	{
		if (cParent != null)
			cParent.EngineAttach(this);
	}

	void DetachChild(GameObject cChild)
	{
		if (cChild instanceof ControlObject && ((ControlObject)cChild).GetParent() == this)
			((ControlObject)cChild).DetachFromParent();
	}

	ControlObject[] GetChildren()
	{
		return (ControlObject[])m_vEngineChildren.toArray(new ControlObject[m_vEngineChildren.size()]);
	}

	void DeleteAllChildren()
	{
		ControlObject[] aChildren = GetChildren();
		for (int i = 0; i < aChildren.length; i++)
			aChildren[i].delete();
	}

	void TrackObjectDeletion()
	{
	}

	/**
	 * Releases the physics and animations of this mesh once it is deleted.
	 */
	void EngineDestroy()
	{
		ReleasePhysics();
		m_aPlaying.removeAllElements();
		ms_aAnimatedMeshes.removeElement(this);
	}

	//////////////////////////////////////////////////////////////////////
	// Animations: stored state that runs with the physics steps and ends after its length
	//////////////////////////////////////////////////////////////////////

	static class AnimSequence
	{
		String m_sName;
		int m_nFirstFrame = 0;
		int m_nLastFrame = 30;
		float m_fFrequency = 30.0f;

		float GetLength()
		{
			return (m_nLastFrame - m_nFirstFrame) / m_fFrequency;
		}
	}

	static class PlayingAnim
	{
		int m_nID;
		int m_nLoops;
		int m_nCycle = 0;
		float m_fTime = 0.0f;
	}

	static java.util.Vector ms_aAnimatedMeshes = new java.util.Vector();

	java.util.Vector m_aAnims = new java.util.Vector();
	java.util.Vector m_aPlaying = new java.util.Vector();
	float m_fAnimMorphTime = 0.0f;

	int GetAnimID(String sSequence)
	{
		for (int i = 0; i < m_aAnims.size(); i++)
		{
			if (((AnimSequence)m_aAnims.elementAt(i)).m_sName.equalsIgnoreCase(sSequence))
				return i;
		}
		AnimSequence cSequence = new AnimSequence();
		cSequence.m_sName = sSequence;
		m_aAnims.addElement(cSequence);
		return m_aAnims.size() - 1;
	}

	int GetAnimID(String sElement, String sSequence)
	{
		return GetAnimID(sSequence);
	}

	int GetAnimID(int nSlot, String sSequence)
	{
		return GetAnimID(sSequence);
	}

	AnimSequence GetAnim(int nAnim)
	{
		if (nAnim < 0 || nAnim >= m_aAnims.size())
			return null;
		return (AnimSequence)m_aAnims.elementAt(nAnim);
	}

	void InitAnimSeq(String sSequence, int nFirstFrame, int nLastFrame)
	{
		AnimSequence cSequence = GetAnim(GetAnimID(sSequence));
		cSequence.m_nFirstFrame = nFirstFrame;
		cSequence.m_nLastFrame = nLastFrame;
	}

	float GetAnimLength(String sSequence)
	{
		return GetAnim(GetAnimID(sSequence)).GetLength();
	}

	int GetFirstFrame(int nAnim)
	{
		AnimSequence cSequence = GetAnim(nAnim);
		return cSequence != null ? cSequence.m_nFirstFrame : 0;
	}

	int GetLastFrame(int nAnim)
	{
		AnimSequence cSequence = GetAnim(nAnim);
		return cSequence != null ? cSequence.m_nLastFrame : 0;
	}

	void SetAnimFreq(String sSequence, float fFrequency)
	{
		if (fFrequency > 0.0f)
			GetAnim(GetAnimID(sSequence)).m_fFrequency = fFrequency;
	}

	void SetAnimMorphTime(float fTime)
	{
		m_fAnimMorphTime = fTime;
	}

	void PlayAnim(String sElement, String sSequence, int nLoops)
	{
		PlayAnim(GetAnimID(sSequence), nLoops);
	}

	void PlayAnim(String sSequence, int nLoops)
	{
		PlayAnim(GetAnimID(sSequence), nLoops);
	}

	/**
	 * Plays nLoops cycles of an animation; -1 plays it until it is stopped.
	 */
	void PlayAnim(int nAnim, int nLoops)
	{
		if (GetAnim(nAnim) == null)
			return;
		StopAnim(nAnim);
		PlayingAnim cPlaying = new PlayingAnim();
		cPlaying.m_nID = nAnim;
		cPlaying.m_nLoops = nLoops;
		m_aPlaying.addElement(cPlaying);
		if (!ms_aAnimatedMeshes.contains(this))
			ms_aAnimatedMeshes.addElement(this);
	}

	PlayingAnim FindPlaying(int nAnim)
	{
		for (int i = 0; i < m_aPlaying.size(); i++)
		{
			PlayingAnim cPlaying = (PlayingAnim)m_aPlaying.elementAt(i);
			if (cPlaying.m_nID == nAnim)
				return cPlaying;
		}
		return null;
	}

	void StopAnim(int nAnim)
	{
		m_aPlaying.removeElement(FindPlaying(nAnim));
	}

	boolean IsPlaying(int nAnim)
	{
		return FindPlaying(nAnim) != null;
	}

	void SetFrame(String sSequence, int nFrame, int nElement)
	{
		SetFrame((float)nFrame, nElement);
	}

	void SetFrame(float fFrame, int nElement)
	{
		MeshElement cElement = WriteElement(nElement);
		if (cElement != null)
			cElement.m_fFrame = fFrame;
	}

	/**
	 * Advances the playing animations: OnAnimCycle after each cycle that is followed by another,
	 * OnAnimEnd after the last one.
	 */
	void AdvanceAnims(float fStep)
	{
		PlayingAnim[] aPlaying = new PlayingAnim[m_aPlaying.size()];
		m_aPlaying.copyInto(aPlaying);
		for (int i = 0; i < aPlaying.length; i++)
		{
			PlayingAnim cPlaying = aPlaying[i];
			if (!m_aPlaying.contains(cPlaying))
				continue;
			cPlaying.m_fTime += fStep;
			float fLength = GetAnim(cPlaying.m_nID).GetLength();
			if (cPlaying.m_fTime < fLength)
				continue;
			cPlaying.m_fTime = Math.max(0.0f, cPlaying.m_fTime - fLength);
			cPlaying.m_nCycle++;
			if (cPlaying.m_nLoops >= 0 && cPlaying.m_nCycle >= cPlaying.m_nLoops)
			{
				m_aPlaying.removeElement(cPlaying);
				OnAnimEnd(cPlaying.m_nID);
			}
			else
				OnAnimCycle(cPlaying.m_nID, cPlaying.m_nCycle);
		}
	}

	static void StepAnimations(float fStep)
	{
		MeshObject[] aMeshes = new MeshObject[ms_aAnimatedMeshes.size()];
		ms_aAnimatedMeshes.copyInto(aMeshes);
		for (int i = 0; i < aMeshes.length; i++)
		{
			try
			{
				if (ms_aAnimatedMeshes.contains(aMeshes[i]))
					aMeshes[i].AdvanceAnims(fStep);
			}
			catch (Throwable e)
			{
				EngineReportError(e);
			}
			if (aMeshes[i].m_aPlaying.isEmpty())
				ms_aAnimatedMeshes.removeElement(aMeshes[i]);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Engine callbacks, for the scripts to override
	//////////////////////////////////////////////////////////////////////

	void OnAnimEnd(int nAnim)
	{
	}

	void OnAnimCycle(int nAnim, int nCycle)
	{
	}

	void OnODEPreStep(float fStepSize)
	{
	}

	void OnODEPostUpdate()
	{
	}

	void OnPhysicsUpdate(float fNow, float fInterval)
	{
	}

	void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, ControlObject cOther, int nMyGeom, int nSurfaceID, int nSurfaceFlags)
	{
	}

	void OnODEFriction(Vector vPos, Vector vNormal, Vector vSpeed, ControlObject cOther, int nMyGeom, int nSurfaceID, int nSurfaceFlags)
	{
	}

	int OnVerifySurfaceID(int nSurfaceID, Vector vPos)
	{
		return nSurfaceID;
	}

	boolean OnODECheckIfStaticCollisions(ControlObject cOther, int nType)
	{
		return false;
	}

	void OnODEBreakJoint(int nJoint)
	{
	}

	boolean OnODEOnFlyCreate()
	{
		return false;
	}

	boolean OnODEOnFlyDestroy()
	{
		return false;
	}

	void OnWater(float fDepth)
	{
	}

	void OnTakeDamage(float fDamage, float fPhSimDamage, GameObject cAssassin, Vector vHitLocation, Vector vSpeed, int nMeshElementOrBoneID, int nDamageType)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Damage, hot spots, traces
	//////////////////////////////////////////////////////////////////////

	void TakeDamage(float fDamage, float fPhSimDamage, GameObject cAssassin, Vector vHitLocation, Vector vSpeed, int nDamageType)
	{
		TakeDamage(fDamage, fPhSimDamage, cAssassin, vHitLocation, vSpeed, -1, nDamageType);
	}

	void TakeDamage(float fDamage, float fPhSimDamage, GameObject cAssassin, Vector vHitLocation, Vector vSpeed, int nMeshElementOrBoneID, int nDamageType)
	{
		OnTakeDamage(fDamage, fPhSimDamage, cAssassin, vHitLocation, vSpeed, nMeshElementOrBoneID, nDamageType);
	}

	void CallEnterHotSpot(MeshObject cActor, GameObject cHotSpot)
	{
		LogD("[HotSpot] " + cActor.GetName() + " entered " + cHotSpot.GetName() + "\n");
	}

	void CallLeaveHotSpot(MeshObject cActor, GameObject cHotSpot)
	{
		LogD("[HotSpot] " + cActor.GetName() + " left " + cHotSpot.GetName() + "\n");
	}

	/**
	 * The scene holds nothing to block a line.
	 */
	boolean CheckTrace(MeshObject cTarget, Vector vFrom, Vector vTo)
	{
		return true;
	}

	void SetCollType(int nType)
	{
	}

	void SetCollFlags(int nFlags)
	{
	}

	void ClearCollFlags(int nFlags)
	{
	}

	void TurnCollisionOff(int nFlags)
	{
	}

	void EnableCollisionsElement(Object cElement, boolean bEnable)
	{
	}

	void SetTraceCollType(int nType)
	{
	}

	void SetEllipsoid(int nX, int nY, int nZ)
	{
	}

	ControlObject[] GetObjectsInRadiusFromClassODETapeHack(Vector vPos, float fRadius, String sClass)
	{
		return GetObjectsInRadiusFromClass(vPos, fRadius, sClass);
	}

	void GrassPusher_PushInCones(Vector vPos, float fRadius, Vector vDir, float fDotThreshold, float fAmplitude, float fPeriod, float fRecovery)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Sound: accepted and given ids, nothing is played
	//////////////////////////////////////////////////////////////////////

	int PlaySound3D(String sSound, boolean bLooped)
	{
		return NewEngineID();
	}

	void PlaySound3DVol(String sSound, float fVolume, boolean bLooped)
	{
	}

	int AttachSound(String sSound, Vector vTranslation)
	{
		return NewEngineID();
	}

	int AttachSound(String sSound, float fRangeMin, float fRangeMax)
	{
		return NewEngineID();
	}

	void AttachOneShotSound(String sSound)
	{
	}

	int AttachOneShotSoundVol(String sSound, float fVolume)
	{
		return NewEngineID();
	}

	void AttachOneShotSoundTransMinMax(String sSound, Vector vTranslation, float fMin, float fMax)
	{
	}

	void DetachSound(int nSound)
	{
	}

	void DetachAllSounds()
	{
	}

	void StartSound(int nSound)
	{
	}

	void StopSound(int nSound)
	{
	}

	float GetSoundDuration(int nSound)
	{
		return 0.0f;
	}

	void FFB_SetEffectParams(int nDevice, float f1, float f2, float f3, float f4, float f5, int nEffect, boolean bEnable)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// FX: accepted and given ids, nothing is drawn
	//////////////////////////////////////////////////////////////////////

	/**
	 * The FX whose generation is switched off.
	 */
	static Hashtable ms_aFXGenerationOff = new Hashtable();

	int ExecuteFX(String sFX, Vector vPos, Vector vDir)
	{
		return NewEngineID();
	}

	int ExecuteFX(MeshObject cOwner, String sFX, Vector vPos, Vector vDir)
	{
		return NewEngineID();
	}

	int ExecuteFXLensFlare(MeshObject cOwner, int nElement, String sFX, Vector vPos)
	{
		return NewEngineID();
	}

	void DeleteFXSequence(int nFX)
	{
	}

	void DeleteFXLensFlare(int nFX)
	{
	}

	void FXLensFlareExclude(int nFX, MeshObject cMesh)
	{
	}

	int FXCreateParticleEmiter(int nEmiterDef, int nParticleDef, Object cPos, Object cDir, GameObject cOwner, int nElement)
	{
		return NewEngineID();
	}

	int FXCreateStandard(int nDef, Object cPos, Object cDir, Object cOwner, int nElement)
	{
		return NewEngineID();
	}

	int FXCreateGlassMarks(int nDef, Vector vPos, Vector vDir, MeshObject cOwner, int nElement)
	{
		return NewEngineID();
	}

	int FXLoadGlassMarksDef(String sDef)
	{
		return NewEngineID();
	}

	static void FXReleaseStandardDef(int nDef)
	{
	}

	void FXDelete(int nFX)
	{
		ms_aFXGenerationOff.remove(Integer.valueOf(nFX));
	}

	void FXEnableGeneration(int nFX, boolean bEnable)
	{
		if (bEnable)
			ms_aFXGenerationOff.remove(Integer.valueOf(nFX));
		else
			ms_aFXGenerationOff.put(Integer.valueOf(nFX), Boolean.TRUE);
	}

	boolean FXIsGenerationEnabled(int nFX)
	{
		return !ms_aFXGenerationOff.containsKey(Integer.valueOf(nFX));
	}

	void FXEnableRendering(int nFX, boolean bEnable)
	{
	}

	void FXGlassMarksGenSize(int nFX, float fMin, float fMax)
	{
	}

	void FXGlassMarksRate(int nFX, float fRate)
	{
	}

	void FXGlassMarksVelocity(int nFX, float fVelocity)
	{
	}

	void FXGlassMarksWiper(int nFX, int nWiper, MeshObject cWiper)
	{
	}

	void FXResetAtNewPos(int nFX)
	{
	}

	void FXSetFromEmiterVelocityMul(int nFX, float fMul)
	{
	}

	void FXSetParticleDensityMul(int nFX, float fMul)
	{
	}

	void FXSetParticleRateMul(int nFX, float fMul)
	{
	}

	void FXSetSpan(int nFX, Vector vSpan)
	{
	}

	void FXSetStartVelocity(int nFX, float fVelocity)
	{
	}

	void FXSetStartVelocityMul(int nFX, float fMul)
	{
	}

	void FXSetStartVelocityRandMul(int nFX, Vector vMul)
	{
	}

	void FXSetStartXForm(int nFX, Vector vPos, Vector vDir, Object cUp)
	{
	}

	void FXSetText(int nFX, String sText)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Render settings: accepted
	//////////////////////////////////////////////////////////////////////

	void SetBestLOD(int nLOD)
	{
		m_nBestLOD = nLOD;
	}

	int GetBestLOD()
	{
		return m_nBestLOD;
	}

	void SetLODCoeff(float fCoeff)
	{
	}

	void SetLighting(boolean bLighting)
	{
	}

	void SetAlwaysOnTop(boolean bOnTop)
	{
	}

	void SetBlobMapSize(float fSize)
	{
	}

	void SetBlobForce(boolean bForce)
	{
	}

	void SetCubeMapLODSource(MeshObject cSource)
	{
	}

	void SetCubeMapRanges(float fMin, float fMax)
	{
	}

	void SetDynCubeMapQuality(int nQuality)
	{
	}

	void SetMeshAttribute4f(int nAttribute, int nIndex, int nComponent, float fValue)
	{
	}

	void ApplyMorphToAllVertices(float fMorph, boolean bAll)
	{
	}

	void SetDirtLevel(float fLevel)
	{
	}

	void SetUnImportanceFactor(float fFactor)
	{
	}

	void SetUnImportanceThreshold(float fThreshold)
	{
	}

	void SetMaxPhysicsUpdateInterval(float fInterval)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Physics handles
	//////////////////////////////////////////////////////////////////////

	static final float GRAVITY = -981.0f;
	static final float GROUND_CONTACT = 1.0f;

	static final int GEOM_SPHERE = 1;
	static final int GEOM_BOX = 2;
	static final int GEOM_CAPPED_CYLINDER = 3;
	static final int GEOM_CYLINDER = 4;

	static class ODEBody
	{
		int m_nID;
		String m_sName;
		MeshObject m_cOwner;
		Vector m_vPos = new Vector();
		/**
		 * Rows: the left, up and forward axes of the body in the world.
		 */
		float[] m_afRot = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		Vector m_vLinearVel = new Vector();
		Vector m_vAngularVel = new Vector();
		Vector m_vForce = new Vector();
		Vector m_vTorque = new Vector();
		float m_fMass = 1.0f;
		float m_fInertia = 1.0f;
		java.util.Vector m_aJoints = new java.util.Vector();
		boolean m_bOnGround = false;
		ODEBody m_cGroup;
	}

	static class ODEGeom
	{
		int m_nID;
		MeshObject m_cOwner;
		int m_nType;
		/**
		 * Box lengths; a sphere's radius in fX; a cylinder's radius in fX and length in fY.
		 */
		Vector m_vSize = new Vector();
		ODEBody m_cBody;
		/**
		 * The world position without a body, the offset in the body's frame with one.
		 */
		Vector m_vPos = new Vector();
		float[] m_afRot = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		boolean m_bTransformed = false;
		int m_nCategoryBits = 1;
		int m_nCollideBits = -1;
		int m_nSurfaceID = 0;
	}

	static class ODEJoint
	{
		int m_nID;
		MeshObject m_cOwner;
		int m_nType;
		int m_nGroup;
		ODEBody m_cBody1;
		ODEBody m_cBody2;
		/**
		 * The anchor in the frame of body 1 and of body 2 (world for a missing body).
		 */
		Vector m_vAnchor1 = new Vector();
		Vector m_vAnchor2 = new Vector();
		Vector m_vAxis1 = new Vector(Vector.Up);
		Vector m_vAxis2 = new Vector(Vector.Left);
		Hashtable m_aParams = new Hashtable();
	}

	static Hashtable ms_aBodies = new Hashtable();
	static Hashtable ms_aGeoms = new Hashtable();
	static Hashtable ms_aJoints = new Hashtable();
	static int ms_nGlobalSpace = 0;

	/**
	 * The meshes that own bodies, in the order they got their first one.
	 */
	static java.util.Vector ms_aPhysicsMeshes = new java.util.Vector();

	java.util.Vector m_aBodies = new java.util.Vector();
	boolean m_bODEEnabled = true;
	boolean m_bODEFrozen = false;
	int m_nODEStatus = 0;
	int m_nControlMode = 0;
	ODEBody m_cControlBody = null;
	Vector m_vControlOffset = new Vector();
	Vector m_vExtraGravity = new Vector();
	Vector m_vAutoDisableVels = new Vector();
	float m_fLinearAbsorber = 0.0f;
	float m_fAngularAbsorber = 0.0f;
	float m_fMaxLinearVelocity = 0.0f;
	float m_fMaxAngularVelocity = 0.0f;
	float m_fWaterFloat = 0.0f;
	int m_nSurfaceID = 0;
	Hashtable m_aContactParams = new Hashtable();

	static ODEBody Body(int nBody)
	{
		return (ODEBody)ms_aBodies.get(Integer.valueOf(nBody));
	}

	static ODEGeom Geom(int nGeom)
	{
		return (ODEGeom)ms_aGeoms.get(Integer.valueOf(nGeom));
	}

	static ODEJoint Joint(int nJoint)
	{
		return (ODEJoint)ms_aJoints.get(Integer.valueOf(nJoint));
	}

	/**
	 * Local (left, up, forward) to world through the rows of afRot.
	 */
	static void ToWorld(float[] afRot, Vector vLocal, Vector vResult)
	{
		float fX = afRot[0] * vLocal.fX + afRot[3] * vLocal.fY + afRot[6] * vLocal.fZ;
		float fY = afRot[1] * vLocal.fX + afRot[4] * vLocal.fY + afRot[7] * vLocal.fZ;
		float fZ = afRot[2] * vLocal.fX + afRot[5] * vLocal.fY + afRot[8] * vLocal.fZ;
		vResult.Set(fX, fY, fZ);
	}

	static void ToLocal(float[] afRot, Vector vWorld, Vector vResult)
	{
		float fX = afRot[0] * vWorld.fX + afRot[1] * vWorld.fY + afRot[2] * vWorld.fZ;
		float fY = afRot[3] * vWorld.fX + afRot[4] * vWorld.fY + afRot[5] * vWorld.fZ;
		float fZ = afRot[6] * vWorld.fX + afRot[7] * vWorld.fY + afRot[8] * vWorld.fZ;
		vResult.Set(fX, fY, fZ);
	}

	/**
	 * Turns the rows of afRot by the rotation vector vRot (axis times angle in radians) and keeps
	 * them orthonormal.
	 */
	static void RotateRows(float[] afRot, Vector vRot)
	{
		float fAngle = vRot.Len();
		if (fAngle < 1e-9f)
			return;
		Vector vRow = new Vector();
		for (int i = 0; i < 3; i++)
		{
			vRow.Set(afRot[i * 3], afRot[i * 3 + 1], afRot[i * 3 + 2]);
			RotateVector(vRow, (float)Math.toDegrees(fAngle), vRot, vRow);
			afRot[i * 3] = vRow.fX;
			afRot[i * 3 + 1] = vRow.fY;
			afRot[i * 3 + 2] = vRow.fZ;
		}
		Orthonormalize(afRot);
	}

	static void Orthonormalize(float[] afRot)
	{
		Vector vUp = new Vector(afRot[3], afRot[4], afRot[5]);
		Vector vForward = new Vector(afRot[6], afRot[7], afRot[8]);
		vForward.Normalize();
		vUp.Sub(vForward.MulStatic(vUp.Dot(vForward)));
		vUp.Normalize();
		Vector vLeft = new Vector();
		vLeft.GetCross(vUp, vForward);
		SetRows(afRot, vLeft, vUp, vForward);
	}

	static void SetRows(float[] afRot, Vector vLeft, Vector vUp, Vector vForward)
	{
		afRot[0] = vLeft.fX;
		afRot[1] = vLeft.fY;
		afRot[2] = vLeft.fZ;
		afRot[3] = vUp.fX;
		afRot[4] = vUp.fY;
		afRot[5] = vUp.fZ;
		afRot[6] = vForward.fX;
		afRot[7] = vForward.fY;
		afRot[8] = vForward.fZ;
	}

	static void GetRow(float[] afRot, int nRow, Vector vResult)
	{
		vResult.Set(afRot[nRow * 3], afRot[nRow * 3 + 1], afRot[nRow * 3 + 2]);
	}

	//////////////////////////////////////////////////////////////////////
	// Physics of this mesh
	//////////////////////////////////////////////////////////////////////

	void ODE_EnablePhysics(boolean bEnable)
	{
		m_bODEEnabled = bEnable;
	}

	boolean ODE_IsPhysicsEnabled()
	{
		return m_bODEEnabled;
	}

	void ODE_Freeze(boolean bFreeze)
	{
		m_bODEFrozen = bFreeze;
	}

	boolean ODE_IsFreezed()
	{
		return m_bODEFrozen;
	}

	int ODE_GetPhysicsStatus()
	{
		return m_nODEStatus;
	}

	void ODE_SetPhysicsStatus(int nStatus)
	{
		m_nODEStatus = nStatus;
	}

	/**
	 * Releases the bodies, geoms and joints this mesh still owns.
	 */
	void ODE_MarkPhysicsToDelete()
	{
		ReleasePhysics();
	}

	void ReleasePhysics()
	{
		Object[] aJoints = ms_aJoints.values().toArray();
		for (int i = 0; i < aJoints.length; i++)
		{
			if (((ODEJoint)aJoints[i]).m_cOwner == this)
				ODE_JointDestroy(((ODEJoint)aJoints[i]).m_nID);
		}
		Object[] aGeoms = ms_aGeoms.values().toArray();
		for (int i = 0; i < aGeoms.length; i++)
		{
			if (((ODEGeom)aGeoms[i]).m_cOwner == this)
				ODE_GeomDestroy(((ODEGeom)aGeoms[i]).m_nID);
		}
		while (!m_aBodies.isEmpty())
			ODE_BodyDestroy(((ODEBody)m_aBodies.firstElement()).m_nID);
	}

	/**
	 * Mode 1 makes the mesh follow the body after every step.
	 */
	void ODE_SetControlMode(int nMode, int nBody)
	{
		m_nControlMode = nMode;
		m_cControlBody = Body(nBody);
		if (m_cControlBody != null)
		{
			Vector vRel = new Vector();
			GetPosition(vRel);
			vRel.Sub(m_cControlBody.m_vPos);
			ToLocal(m_cControlBody.m_afRot, vRel, m_vControlOffset);
		}
	}

	void ODE_GetWorldGravity(Vector vGravity)
	{
		vGravity.Set(0.0f, GRAVITY, 0.0f);
	}

	void ODE_SetExtraGravity(Vector vGravity)
	{
		m_vExtraGravity.Set(vGravity);
	}

	void ODE_GetExtraGravity(Vector vGravity)
	{
		vGravity.Set(m_vExtraGravity);
	}

	float ODE_GetStepSize()
	{
		return ms_fODEStepSize;
	}

	void ODE_SetLinearAbsorber(float fAbsorber)
	{
		m_fLinearAbsorber = fAbsorber;
	}

	void ODE_SetAngularAbsorber(float fAbsorber)
	{
		m_fAngularAbsorber = fAbsorber;
	}

	void ODE_SetMaxLinearVelocity(float fVelocity)
	{
		m_fMaxLinearVelocity = fVelocity;
	}

	void ODE_SetMaxAngularVelocity(float fVelocity)
	{
		m_fMaxAngularVelocity = fVelocity;
	}

	void ODE_SetAutoDisableVels(float fLinear, float fAngular, float fTime)
	{
		m_vAutoDisableVels.Set(fLinear, fAngular, fTime);
	}

	void ODE_GetAutoDisableVels(Vector vVels)
	{
		vVels.Set(m_vAutoDisableVels);
	}

	void ODE_SetAutoDisableUnimportanceOffOn(float fOff, float fOn)
	{
	}

	void ODE_SetWaterFloat(float fFloat)
	{
		m_fWaterFloat = fFloat;
	}

	void ODE_SetPhysicsSurfaceID(int nSurfaceID)
	{
		m_nSurfaceID = nSurfaceID;
	}

	void ODE_SetAwakener(boolean bAwakener)
	{
	}

	void ODE_SetCollisionDepthCompressorParams(float fDepth, float fCompress)
	{
	}

	void ODE_SetCollisionHandlerInterval(float fInterval)
	{
	}

	void ODE_SetCollisionHandlerType(int nType)
	{
	}

	void ODE_SetMaxWatchingTime(float fTime)
	{
	}

	void ODE_UseGrid(int nGrid)
	{
	}

	void ODE_EnableStaticCollisions(int nEnable)
	{
	}

	void ODE_EnableStepFast(boolean bEnable)
	{
	}

	void ODE_EnableWind(boolean bEnable)
	{
	}

	void ODE_AddNoCollidePhysicsByGeom(int nGeom)
	{
	}

	void ODE_ClearNoCollidePhysicsByGeom(int nGeom)
	{
	}

	void ODE_RenderGeom(int nGeom)
	{
	}

	void ODE_RenderJoint(int nJoint)
	{
	}

	void ODE_RenderLine(Vector vFrom, Vector vTo, Vector vColor, float fAlpha)
	{
	}

	void ODE_CollisionSoundsEnable(boolean bEnable)
	{
	}

	void ODE_CollisionSoundSetFreqMinMax(float fMin, float fMax)
	{
	}

	void ODE_CollisionSoundSetFrictionDotThreshold(float fThreshold)
	{
	}

	void ODE_CollisionSoundSetFrictionInessential(boolean bInessential)
	{
	}

	void ODE_CollisionSoundSetFrictionMaxVolumeLinVel(float fVelocity)
	{
	}

	void ODE_CollisionSoundSetFrictionMinVolumeLinVel(float fVelocity)
	{
	}

	void ODE_CollisionSoundSetFrictionSound(int nSurface, String sSound)
	{
	}

	void ODE_CollisionSoundSetHitInessential(boolean bInessential)
	{
	}

	void ODE_CollisionSoundSetHitMaxVolumeLinVel(float fVelocity)
	{
	}

	void ODE_CollisionSoundSetHitMinVolumeLinVel(float fVelocity)
	{
	}

	void ODE_CollisionSoundSetHitSound(int nSurface, String sSound)
	{
	}

	void ODE_CollisionSoundSetInterval(float fInterval)
	{
	}

	/**
	 * A hit pushes the first body of this mesh along vDir with fForce at vPos.
	 */
	void ODE_Hit(Vector vPos, Vector vDir, float fForce)
	{
		if (m_aBodies.isEmpty())
			return;
		Vector vForce = new Vector(vDir);
		vForce.Normalize();
		vForce.Mul(fForce);
		ODE_BodyAddForceAtPos(((ODEBody)m_aBodies.firstElement()).m_nID, vForce, vPos);
	}

	void ODE_Clutch(Vector vPos)
	{
	}

	void ODE_Unclutch()
	{
	}

	void ODE_SynchroniseClutch(Vector vPos)
	{
	}

	String ODE_GetClutchInfo()
	{
		return "";
	}

	//////////////////////////////////////////////////////////////////////
	// Contact parameters, by geom class and geom: stored
	//////////////////////////////////////////////////////////////////////

	void SetContactParam(String sParam, int nClass, int nGeom, float fValue)
	{
		m_aContactParams.put(sParam + ":" + nClass + ":" + nGeom, Float.valueOf(fValue));
	}

	int ODE_GetContactParamsMode(int nClass, int nGeom)
	{
		Float cMode = (Float)m_aContactParams.get("Mode:" + nClass + ":" + nGeom);
		return cMode != null ? (int)cMode.floatValue() : 0;
	}

	void ODE_SetContactParamsMode(int nClass, int nGeom, int nMode)
	{
		SetContactParam("Mode", nClass, nGeom, nMode);
	}

	void ODE_SetContactParamsIgnore(int nClass, int nGeom, boolean bIgnore)
	{
		SetContactParam("Ignore", nClass, nGeom, bIgnore ? 1 : 0);
	}

	void ODE_SetContactParamsBounce(int nClass, int nGeom, float fValue)
	{
		SetContactParam("Bounce", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsBounceVel(int nClass, int nGeom, float fValue)
	{
		SetContactParam("BounceVel", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsMu(int nClass, int nGeom, float fValue)
	{
		SetContactParam("Mu", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsSlip1(int nClass, int nGeom, float fValue)
	{
		SetContactParam("Slip1", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsSlip2(int nClass, int nGeom, float fValue)
	{
		SetContactParam("Slip2", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsSoftCFM(int nClass, int nGeom, float fValue)
	{
		SetContactParam("SoftCFM", nClass, nGeom, fValue);
	}

	void ODE_SetContactParamsSoftERP(int nClass, int nGeom, float fValue)
	{
		SetContactParam("SoftERP", nClass, nGeom, fValue);
	}

	//////////////////////////////////////////////////////////////////////
	// Bodies
	//////////////////////////////////////////////////////////////////////

	/**
	 * A new body stands where the mesh stands.
	 */
	int ODE_BodyCreate(String sName)
	{
		ODEBody cBody = new ODEBody();
		cBody.m_nID = NewEngineID();
		cBody.m_sName = sName;
		cBody.m_cOwner = this;
		FillBasis();
		cBody.m_vPos.Set(m_vrPos);
		if (!m_vrUp.IsZero() && !m_vrForward.IsZero())
			SetRows(cBody.m_afRot, m_vrLeft, m_vrUp, m_vrForward);
		ms_aBodies.put(Integer.valueOf(cBody.m_nID), cBody);
		m_aBodies.addElement(cBody);
		if (!ms_aPhysicsMeshes.contains(this))
			ms_aPhysicsMeshes.addElement(this);
		return cBody.m_nID;
	}

	void ODE_BodyDestroy(int nBody)
	{
		ODEBody cBody = (ODEBody)ms_aBodies.remove(Integer.valueOf(nBody));
		if (cBody == null)
			return;
		for (int i = 0; i < cBody.m_aJoints.size(); i++)
		{
			ODEJoint cJoint = (ODEJoint)cBody.m_aJoints.elementAt(i);
			if (cJoint.m_cBody1 == cBody)
				cJoint.m_cBody1 = null;
			if (cJoint.m_cBody2 == cBody)
				cJoint.m_cBody2 = null;
		}
		Enumeration eGeoms = ms_aGeoms.elements();
		while (eGeoms.hasMoreElements())
		{
			ODEGeom cGeom = (ODEGeom)eGeoms.nextElement();
			if (cGeom.m_cBody == cBody)
				cGeom.m_cBody = null;
		}
		MeshObject cOwner = cBody.m_cOwner;
		cOwner.m_aBodies.removeElement(cBody);
		if (cOwner.m_cControlBody == cBody)
			cOwner.m_cControlBody = null;
		if (cOwner.m_aBodies.isEmpty())
			ms_aPhysicsMeshes.removeElement(cOwner);
	}

	int ODE_BodyGetID(String sName)
	{
		for (int i = 0; i < m_aBodies.size(); i++)
		{
			ODEBody cBody = (ODEBody)m_aBodies.elementAt(i);
			if (cBody.m_sName != null && cBody.m_sName.equals(sName))
				return cBody.m_nID;
		}
		return 0;
	}

	void ODE_BodySetPosition(int nBody, Vector vPos)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vPos.Set(vPos);
	}

	void ODE_BodyGetPosition(int nBody, Vector vPos)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			vPos.Set(cBody.m_vPos);
		else
			vPos.Zero();
	}

	void ODE_BodySetRotation(int nBody, float[] afRot)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			System.arraycopy(afRot, 0, cBody.m_afRot, 0, 9);
	}

	void ODE_BodyGetRotation(int nBody, float[] afRot)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			System.arraycopy(cBody.m_afRot, 0, afRot, 0, 9);
	}

	void ODE_BodySetQuaternion(int nBody, float[] afQuat)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			QuaternionToRows(afQuat, cBody.m_afRot);
	}

	void ODE_BodyGetQuaternion(int nBody, float[] afQuat)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			RowsToQuaternion(cBody.m_afRot, afQuat);
	}

	void ODE_BodyGetForwardVector(int nBody, Vector vForward)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			GetRow(cBody.m_afRot, 2, vForward);
		else
			vForward.Zero();
	}

	void ODE_BodyGetLeftVector(int nBody, Vector vLeft)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			GetRow(cBody.m_afRot, 0, vLeft);
		else
			vLeft.Zero();
	}

	void ODE_BodyGetUpVector(int nBody, Vector vUp)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			GetRow(cBody.m_afRot, 1, vUp);
		else
			vUp.Zero();
	}

	void ODE_BodySetLinearVel(int nBody, Vector vVel)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vLinearVel.Set(vVel);
	}

	void ODE_BodyGetLinearVel(int nBody, Vector vVel)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			vVel.Set(cBody.m_vLinearVel);
		else
			vVel.Zero();
	}

	void ODE_BodySetAngularVel(int nBody, Vector vVel)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vAngularVel.Set(vVel);
	}

	void ODE_BodyGetAngularVel(int nBody, Vector vVel)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			vVel.Set(cBody.m_vAngularVel);
		else
			vVel.Zero();
	}

	/**
	 * The velocity of a world point carried by the body.
	 */
	void ODE_BodyGetPointVel(int nBody, Vector vPoint, Vector vVel)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null)
		{
			vVel.Zero();
			return;
		}
		Vector vRel = new Vector(vPoint);
		vRel.Sub(cBody.m_vPos);
		vVel.GetCross(cBody.m_vAngularVel, vRel);
		vVel.Add(cBody.m_vLinearVel);
	}

	/**
	 * A world point in the body's frame.
	 */
	void ODE_BodyGetPosRelPoint(int nBody, Vector vWorld, Vector vLocal)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null)
		{
			vLocal.Zero();
			return;
		}
		Vector vRel = new Vector(vWorld);
		vRel.Sub(cBody.m_vPos);
		ToLocal(cBody.m_afRot, vRel, vLocal);
	}

	/**
	 * A point of the body's frame in the world.
	 */
	void ODE_BodyGetRelPointPos(int nBody, Vector vLocal, Vector vWorld)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null)
		{
			vWorld.Zero();
			return;
		}
		ToWorld(cBody.m_afRot, vLocal, vWorld);
		vWorld.Add(cBody.m_vPos);
	}

	void ODE_BodyVectorToWorld(int nBody, Vector vLocal, Vector vWorld)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			ToWorld(cBody.m_afRot, vLocal, vWorld);
		else
			vWorld.Set(vLocal);
	}

	void ODE_BodyVectorFromWorld(int nBody, Vector vWorld, Vector vLocal)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			ToLocal(cBody.m_afRot, vWorld, vLocal);
		else
			vLocal.Set(vWorld);
	}

	void ODE_BodyAddForce(int nBody, Vector vForce)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vForce.Add(vForce);
	}

	void ODE_BodyAddForceAtPos(int nBody, Vector vForce, Vector vPos)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null)
			return;
		cBody.m_vForce.Add(vForce);
		Vector vRel = new Vector(vPos);
		vRel.Sub(cBody.m_vPos);
		Vector vTorque = new Vector();
		vTorque.GetCross(vRel, vForce);
		cBody.m_vTorque.Add(vTorque);
	}

	void ODE_BodySetForce(int nBody, Vector vForce)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vForce.Set(vForce);
	}

	void ODE_BodySetTorque(int nBody, Vector vTorque)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			cBody.m_vTorque.Set(vTorque);
	}

	void ODE_BodySetFiniteRotationMode(int nBody, int nMode)
	{
	}

	void ODE_BodySetFiniteRotationAxis(int nBody, Vector vAxis)
	{
	}

	int ODE_BodyGetNumJoints(int nBody)
	{
		ODEBody cBody = Body(nBody);
		return cBody != null ? cBody.m_aJoints.size() : 0;
	}

	int ODE_BodyGetJoint(int nBody, int nIndex)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null || nIndex < 0 || nIndex >= cBody.m_aJoints.size())
			return 0;
		return ((ODEJoint)cBody.m_aJoints.elementAt(nIndex)).m_nID;
	}

	/**
	 * Mass and a mean moment of inertia. The density variants take the mass from the volume.
	 */
	static void SetBodyMass(int nBody, float fMass, float fInertiaPerMass)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null)
			return;
		cBody.m_fMass = Math.max(fMass, 1e-6f);
		cBody.m_fInertia = Math.max(cBody.m_fMass * fInertiaPerMass, 1e-6f);
	}

	static float BoxInertia(Vector vSizes)
	{
		return (vSizes.fX * vSizes.fX + vSizes.fY * vSizes.fY + vSizes.fZ * vSizes.fZ) / 18.0f;
	}

	static float CylinderInertia(float fRadius, float fLength)
	{
		return (3.0f * fRadius * fRadius + fLength * fLength) / 12.0f;
	}

	void ODE_BodyMassSetBox(int nBody, float fDensity, Vector vSizes)
	{
		SetBodyMass(nBody, fDensity * vSizes.fX * vSizes.fY * vSizes.fZ, BoxInertia(vSizes));
	}

	void ODE_BodyMassSetBoxTotal(int nBody, float fMass, Vector vSizes)
	{
		SetBodyMass(nBody, fMass, BoxInertia(vSizes));
	}

	void ODE_BodyMassSetSphere(int nBody, float fDensity, float fRadius)
	{
		SetBodyMass(nBody, fDensity * 4.0f / 3.0f * (float)Math.PI * fRadius * fRadius * fRadius, 0.4f * fRadius * fRadius);
	}

	void ODE_BodyMassSetSphereTotal(int nBody, float fMass, float fRadius)
	{
		SetBodyMass(nBody, fMass, 0.4f * fRadius * fRadius);
	}

	void ODE_BodyMassSetCappedCylinder(int nBody, float fDensity, int nDirection, float fRadius, float fLength)
	{
		float fVolume = (float)Math.PI * fRadius * fRadius * (fLength + 4.0f / 3.0f * fRadius);
		SetBodyMass(nBody, fDensity * fVolume, CylinderInertia(fRadius, fLength));
	}

	void ODE_BodyMassSetCappedCylinderTotal(int nBody, float fMass, int nDirection, float fRadius, float fLength)
	{
		SetBodyMass(nBody, fMass, CylinderInertia(fRadius, fLength));
	}

	void ODE_BodyMassSetCylinder(int nBody, float fDensity, int nDirection, float fRadius, float fLength)
	{
		SetBodyMass(nBody, fDensity * (float)Math.PI * fRadius * fRadius * fLength, CylinderInertia(fRadius, fLength));
	}

	void ODE_BodyMassSetCylinderTotal(int nBody, float fMass, int nDirection, float fRadius, float fLength)
	{
		SetBodyMass(nBody, fMass, CylinderInertia(fRadius, fLength));
	}

	void ODE_BodyMassTranslate(int nBody, Vector vShift)
	{
	}

	void ODE_BodySetMass(int nBody, float fMass)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null)
			SetBodyMass(nBody, fMass, cBody.m_fInertia / cBody.m_fMass);
	}

	float ODE_BodyGetMass(int nBody)
	{
		ODEBody cBody = Body(nBody);
		return cBody != null ? cBody.m_fMass : 0.0f;
	}

	/**
	 * The bodies joined to nBody through joints, nBody first.
	 */
	static java.util.Vector Connected(int nBody)
	{
		java.util.Vector aBodies = new java.util.Vector();
		ODEBody cStart = Body(nBody);
		if (cStart == null)
			return aBodies;
		aBodies.addElement(cStart);
		for (int i = 0; i < aBodies.size(); i++)
		{
			java.util.Vector aJoints = ((ODEBody)aBodies.elementAt(i)).m_aJoints;
			for (int j = 0; j < aJoints.size(); j++)
			{
				ODEJoint cJoint = (ODEJoint)aJoints.elementAt(j);
				if (cJoint.m_cBody1 != null && !aBodies.contains(cJoint.m_cBody1))
					aBodies.addElement(cJoint.m_cBody1);
				if (cJoint.m_cBody2 != null && !aBodies.contains(cJoint.m_cBody2))
					aBodies.addElement(cJoint.m_cBody2);
			}
		}
		return aBodies;
	}

	void ODE_BodySetPositionAllConnected(int nBody, Vector vPos)
	{
		java.util.Vector aBodies = Connected(nBody);
		if (aBodies.isEmpty())
			return;
		Vector vShift = new Vector(vPos);
		vShift.Sub(((ODEBody)aBodies.firstElement()).m_vPos);
		for (int i = 0; i < aBodies.size(); i++)
			((ODEBody)aBodies.elementAt(i)).m_vPos.Add(vShift);
	}

	/**
	 * Gives nBody the rotation afRot and turns the bodies joined to it with it, around its
	 * position.
	 */
	void ODE_BodySetRotationAllConnected(int nBody, float[] afRot)
	{
		java.util.Vector aBodies = Connected(nBody);
		if (aBodies.isEmpty())
			return;
		ODEBody cBody = (ODEBody)aBodies.firstElement();
		// the world turn D = new^T * old, as rows
		float[] afTurn = new float[9];
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				afTurn[i * 3 + j] = afRot[i] * cBody.m_afRot[j] + afRot[3 + i] * cBody.m_afRot[3 + j] + afRot[6 + i] * cBody.m_afRot[6 + j];
			}
		}
		Vector vRel = new Vector();
		Vector vRow = new Vector();
		for (int i = 1; i < aBodies.size(); i++)
		{
			ODEBody cOther = (ODEBody)aBodies.elementAt(i);
			vRel.Set(cOther.m_vPos);
			vRel.Sub(cBody.m_vPos);
			TurnWorld(afTurn, vRel);
			cOther.m_vPos.Set(cBody.m_vPos);
			cOther.m_vPos.Add(vRel);
			for (int nRow = 0; nRow < 3; nRow++)
			{
				GetRow(cOther.m_afRot, nRow, vRow);
				TurnWorld(afTurn, vRow);
				cOther.m_afRot[nRow * 3] = vRow.fX;
				cOther.m_afRot[nRow * 3 + 1] = vRow.fY;
				cOther.m_afRot[nRow * 3 + 2] = vRow.fZ;
			}
		}
		System.arraycopy(afRot, 0, cBody.m_afRot, 0, 9);
	}

	/**
	 * Applies the world turn afTurn (a plain 3x3 matrix) to vVector.
	 */
	static void TurnWorld(float[] afTurn, Vector vVector)
	{
		float fX = afTurn[0] * vVector.fX + afTurn[1] * vVector.fY + afTurn[2] * vVector.fZ;
		float fY = afTurn[3] * vVector.fX + afTurn[4] * vVector.fY + afTurn[5] * vVector.fZ;
		float fZ = afTurn[6] * vVector.fX + afTurn[7] * vVector.fY + afTurn[8] * vVector.fZ;
		vVector.Set(fX, fY, fZ);
	}

	void ODE_BodySetQuaternionAllConnected(int nBody, float[] afQuat)
	{
		float[] afRot = new float[9];
		QuaternionToRows(afQuat, afRot);
		ODE_BodySetRotationAllConnected(nBody, afRot);
	}

	void ODE_BodySetLinearVelAllConnected(int nBody, Vector vVel)
	{
		java.util.Vector aBodies = Connected(nBody);
		for (int i = 0; i < aBodies.size(); i++)
			((ODEBody)aBodies.elementAt(i)).m_vLinearVel.Set(vVel);
	}

	void ODE_SynchroAllConnected(int nBody)
	{
	}

	static final int BODY_STATE_FLOATS = 24;

	/**
	 * Writes position, rotation, velocities, force and torque; returns the bytes it needs (only
	 * that without a buffer).
	 */
	int ODE_StoreBodyState(int nBody, byte[] aBuffer)
	{
		ODEBody cBody = Body(nBody);
		if (aBuffer != null && cBody != null)
		{
			ByteBuffer cOut = ByteBuffer.wrap(aBuffer);
			PutVector(cOut, cBody.m_vPos);
			for (int i = 0; i < 9; i++)
				cOut.putFloat(cBody.m_afRot[i]);
			PutVector(cOut, cBody.m_vLinearVel);
			PutVector(cOut, cBody.m_vAngularVel);
			PutVector(cOut, cBody.m_vForce);
			PutVector(cOut, cBody.m_vTorque);
		}
		return BODY_STATE_FLOATS * 4;
	}

	void ODE_RestoreBodyState(int nBody, byte[] aBuffer, int nLength)
	{
		ODEBody cBody = Body(nBody);
		if (cBody == null || aBuffer == null || nLength < BODY_STATE_FLOATS * 4)
			return;
		ByteBuffer cIn = ByteBuffer.wrap(aBuffer);
		GetVector(cIn, cBody.m_vPos);
		for (int i = 0; i < 9; i++)
			cBody.m_afRot[i] = cIn.getFloat();
		GetVector(cIn, cBody.m_vLinearVel);
		GetVector(cIn, cBody.m_vAngularVel);
		GetVector(cIn, cBody.m_vForce);
		GetVector(cIn, cBody.m_vTorque);
	}

	static final int JOINT_STATE_FLOATS = 12;

	int ODE_StoreHinge2JointState(int nJoint, byte[] aBuffer)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (aBuffer != null && cJoint != null)
		{
			ByteBuffer cOut = ByteBuffer.wrap(aBuffer);
			PutVector(cOut, cJoint.m_vAnchor1);
			PutVector(cOut, cJoint.m_vAnchor2);
			PutVector(cOut, cJoint.m_vAxis1);
			PutVector(cOut, cJoint.m_vAxis2);
		}
		return JOINT_STATE_FLOATS * 4;
	}

	void ODE_RestoreHinge2JointState(int nJoint, byte[] aBuffer, int nLength)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint == null || aBuffer == null || nLength < JOINT_STATE_FLOATS * 4)
			return;
		ByteBuffer cIn = ByteBuffer.wrap(aBuffer);
		GetVector(cIn, cJoint.m_vAnchor1);
		GetVector(cIn, cJoint.m_vAnchor2);
		GetVector(cIn, cJoint.m_vAxis1);
		GetVector(cIn, cJoint.m_vAxis2);
	}

	static void PutVector(ByteBuffer cOut, Vector vVector)
	{
		cOut.putFloat(vVector.fX);
		cOut.putFloat(vVector.fY);
		cOut.putFloat(vVector.fZ);
	}

	static void GetVector(ByteBuffer cIn, Vector vVector)
	{
		float fX = cIn.getFloat();
		float fY = cIn.getFloat();
		vVector.Set(fX, fY, cIn.getFloat());
	}

	//////////////////////////////////////////////////////////////////////
	// Quaternions (w, x, y, z)
	//////////////////////////////////////////////////////////////////////

	/**
	 * The rotation rows (the body axes in the world) of a unit quaternion.
	 */
	static void QuaternionToRows(float[] q, float[] afRot)
	{
		float w = q[0], x = q[1], y = q[2], z = q[3];
		// row i is column i of the usual body-to-world matrix
		afRot[0] = 1 - 2 * (y * y + z * z);
		afRot[1] = 2 * (x * y + w * z);
		afRot[2] = 2 * (x * z - w * y);
		afRot[3] = 2 * (x * y - w * z);
		afRot[4] = 1 - 2 * (x * x + z * z);
		afRot[5] = 2 * (y * z + w * x);
		afRot[6] = 2 * (x * z + w * y);
		afRot[7] = 2 * (y * z - w * x);
		afRot[8] = 1 - 2 * (x * x + y * y);
	}

	static void RowsToQuaternion(float[] afRot, float[] q)
	{
		// R[i][j] of the body-to-world matrix is afRot[j * 3 + i]
		float r00 = afRot[0], r11 = afRot[4], r22 = afRot[8];
		float r01 = afRot[3], r10 = afRot[1];
		float r02 = afRot[6], r20 = afRot[2];
		float r12 = afRot[7], r21 = afRot[5];
		float fTrace = r00 + r11 + r22;
		if (fTrace > 0)
		{
			float s = (float)Math.sqrt(fTrace + 1.0f) * 2;
			q[0] = 0.25f * s;
			q[1] = (r21 - r12) / s;
			q[2] = (r02 - r20) / s;
			q[3] = (r10 - r01) / s;
		}
		else if (r00 > r11 && r00 > r22)
		{
			float s = (float)Math.sqrt(1.0f + r00 - r11 - r22) * 2;
			q[0] = (r21 - r12) / s;
			q[1] = 0.25f * s;
			q[2] = (r01 + r10) / s;
			q[3] = (r02 + r20) / s;
		}
		else if (r11 > r22)
		{
			float s = (float)Math.sqrt(1.0f + r11 - r00 - r22) * 2;
			q[0] = (r02 - r20) / s;
			q[1] = (r01 + r10) / s;
			q[2] = 0.25f * s;
			q[3] = (r12 + r21) / s;
		}
		else
		{
			float s = (float)Math.sqrt(1.0f + r22 - r00 - r11) * 2;
			q[0] = (r10 - r01) / s;
			q[1] = (r02 + r20) / s;
			q[2] = (r12 + r21) / s;
			q[3] = 0.25f * s;
		}
	}

	/**
	 * afResult = af1 * af2; the result may be one of the factors.
	 */
	void ODE_QuaternionMul(float[] af1, float[] af2, float[] afResult)
	{
		float w = af1[0] * af2[0] - af1[1] * af2[1] - af1[2] * af2[2] - af1[3] * af2[3];
		float x = af1[0] * af2[1] + af1[1] * af2[0] + af1[2] * af2[3] - af1[3] * af2[2];
		float y = af1[0] * af2[2] - af1[1] * af2[3] + af1[2] * af2[0] + af1[3] * af2[1];
		float z = af1[0] * af2[3] + af1[1] * af2[2] - af1[2] * af2[1] + af1[3] * af2[0];
		afResult[0] = w;
		afResult[1] = x;
		afResult[2] = y;
		afResult[3] = z;
	}

	void ODE_QuaternionInv(float[] afQuat, float[] afResult)
	{
		float fNorm = afQuat[0] * afQuat[0] + afQuat[1] * afQuat[1] + afQuat[2] * afQuat[2] + afQuat[3] * afQuat[3];
		if (fNorm <= 0.0f)
			fNorm = 1.0f;
		afResult[0] = afQuat[0] / fNorm;
		afResult[1] = -afQuat[1] / fNorm;
		afResult[2] = -afQuat[2] / fNorm;
		afResult[3] = -afQuat[3] / fNorm;
	}

	void ODE_QuaternionSlerp(float[] afFrom, float[] afTo, float fT, float[] afResult)
	{
		float fDot = afFrom[0] * afTo[0] + afFrom[1] * afTo[1] + afFrom[2] * afTo[2] + afFrom[3] * afTo[3];
		float fSign = 1.0f;
		if (fDot < 0.0f)
		{
			fDot = -fDot;
			fSign = -1.0f;
		}
		float fFrom = 1.0f - fT;
		float fTo = fT;
		if (fDot < 0.9995f)
		{
			double dAngle = Math.acos(fDot);
			double dSin = Math.sin(dAngle);
			fFrom = (float)(Math.sin((1.0f - fT) * dAngle) / dSin);
			fTo = (float)(Math.sin(fT * dAngle) / dSin);
		}
		float fLen = 0.0f;
		float[] afQuat = new float[4];
		for (int i = 0; i < 4; i++)
		{
			afQuat[i] = fFrom * afFrom[i] + fSign * fTo * afTo[i];
			fLen += afQuat[i] * afQuat[i];
		}
		fLen = (float)Math.sqrt(fLen);
		for (int i = 0; i < 4; i++)
			afResult[i] = fLen > 0.0f ? afQuat[i] / fLen : afQuat[i];
	}

	//////////////////////////////////////////////////////////////////////
	// Geoms and spaces
	//////////////////////////////////////////////////////////////////////

	int ODE_SpaceGetGlobal()
	{
		if (ms_nGlobalSpace == 0)
			ms_nGlobalSpace = NewEngineID();
		return ms_nGlobalSpace;
	}

	int ODE_SimpleSpaceCreate(String sName, int nParentSpace)
	{
		return NewEngineID();
	}

	void ODE_SpaceDestroy(int nSpace)
	{
	}

	int CreateGeom(int nType, float fX, float fY, float fZ)
	{
		ODEGeom cGeom = new ODEGeom();
		cGeom.m_nID = NewEngineID();
		cGeom.m_cOwner = this;
		cGeom.m_nType = nType;
		cGeom.m_vSize.Set(fX, fY, fZ);
		cGeom.m_nSurfaceID = m_nSurfaceID;
		GetPosition(cGeom.m_vPos);
		ms_aGeoms.put(Integer.valueOf(cGeom.m_nID), cGeom);
		return cGeom.m_nID;
	}

	int ODE_GeomCreateBox(String sName, int nSpace, Vector vLengths)
	{
		return CreateGeom(GEOM_BOX, vLengths.fX, vLengths.fY, vLengths.fZ);
	}

	int ODE_GeomCreateSphere(String sName, int nSpace, float fRadius)
	{
		return CreateGeom(GEOM_SPHERE, fRadius, 0.0f, 0.0f);
	}

	int ODE_GeomCreateCappedCylinder(String sName, int nSpace, float fRadius, float fLength)
	{
		return CreateGeom(GEOM_CAPPED_CYLINDER, fRadius, fLength, 0.0f);
	}

	int ODE_GeomCreateCylinder(String sName, int nSpace, float fRadius, float fLength)
	{
		return CreateGeom(GEOM_CYLINDER, fRadius, fLength, 0.0f);
	}

	void ODE_GeomDestroy(int nGeom)
	{
		ms_aGeoms.remove(Integer.valueOf(nGeom));
	}

	/**
	 * Places a geom at vOffset with the rotation afRot in the frame of the body it gets; the geom
	 * keeps its handle.
	 */
	int ODE_TransformGeom(int nGeom, Vector vOffset, float[] afRot)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
			return 0;
		cGeom.m_vPos.Set(vOffset);
		if (afRot != null)
			System.arraycopy(afRot, 0, cGeom.m_afRot, 0, 9);
		cGeom.m_bTransformed = true;
		return nGeom;
	}

	void ODE_GeomSetBody(int nGeom, int nBody)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
			return;
		cGeom.m_cBody = Body(nBody);
		if (!cGeom.m_bTransformed)
			cGeom.m_vPos.Zero();
	}

	void ODE_GeomSetPosition(int nGeom, Vector vPos)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
			return;
		if (cGeom.m_cBody == null)
		{
			cGeom.m_vPos.Set(vPos);
			return;
		}
		Vector vOffset = new Vector();
		ToWorld(cGeom.m_cBody.m_afRot, cGeom.m_vPos, vOffset);
		cGeom.m_cBody.m_vPos.Set(vPos);
		cGeom.m_cBody.m_vPos.Sub(vOffset);
	}

	void ODE_GeomGetPosition(int nGeom, Vector vPos)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
			vPos.Zero();
		else if (cGeom.m_cBody == null)
			vPos.Set(cGeom.m_vPos);
		else
		{
			ToWorld(cGeom.m_cBody.m_afRot, cGeom.m_vPos, vPos);
			vPos.Add(cGeom.m_cBody.m_vPos);
		}
	}

	/**
	 * The half extents of a geom along the world axes.
	 */
	static void GeomHalfExtents(ODEGeom cGeom, Vector vHalf)
	{
		float[] afAxes = new float[9];
		System.arraycopy(cGeom.m_afRot, 0, afAxes, 0, 9);
		if (cGeom.m_cBody != null)
		{
			Vector vRow = new Vector();
			for (int i = 0; i < 3; i++)
			{
				vRow.Set(cGeom.m_afRot[i * 3], cGeom.m_afRot[i * 3 + 1], cGeom.m_afRot[i * 3 + 2]);
				ToWorld(cGeom.m_cBody.m_afRot, vRow, vRow);
				afAxes[i * 3] = vRow.fX;
				afAxes[i * 3 + 1] = vRow.fY;
				afAxes[i * 3 + 2] = vRow.fZ;
			}
		}
		float[] afHalf = new float[3];
		for (int nAxis = 0; nAxis < 3; nAxis++)
		{
			float fAxisZ = Math.abs(afAxes[6 + nAxis]);
			float fRadius = cGeom.m_vSize.fX;
			float fHalfLength = cGeom.m_vSize.fY * 0.5f;
			switch (cGeom.m_nType)
			{
				case GEOM_SPHERE:
					afHalf[nAxis] = fRadius;
					break;
				case GEOM_BOX:
					afHalf[nAxis] = 0.5f * (cGeom.m_vSize.fX * Math.abs(afAxes[nAxis]) + cGeom.m_vSize.fY * Math.abs(afAxes[3 + nAxis]) + cGeom.m_vSize.fZ * fAxisZ);
					break;
				case GEOM_CAPPED_CYLINDER:
					afHalf[nAxis] = fHalfLength * fAxisZ + fRadius;
					break;
				default:
					afHalf[nAxis] = fHalfLength * fAxisZ + fRadius * (float)Math.sqrt(Math.max(0.0f, 1.0f - fAxisZ * fAxisZ));
					break;
			}
		}
		vHalf.Set(afHalf[0], afHalf[1], afHalf[2]);
	}

	void ODE_GeomGetAABB(int nGeom, Vector vMin, Vector vMax)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
		{
			vMin.Zero();
			vMax.Zero();
			return;
		}
		Vector vCenter = new Vector();
		ODE_GeomGetPosition(nGeom, vCenter);
		Vector vHalf = new Vector();
		GeomHalfExtents(cGeom, vHalf);
		vMin.Set(vCenter);
		vMin.Sub(vHalf);
		vMax.Set(vCenter);
		vMax.Add(vHalf);
	}

	void ODE_GeomBoxGetLengths(int nGeom, Vector vLengths)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom != null)
			vLengths.Set(cGeom.m_vSize);
		else
			vLengths.Zero();
	}

	float ODE_GeomSphereGetRadius(int nGeom)
	{
		ODEGeom cGeom = Geom(nGeom);
		return cGeom != null ? cGeom.m_vSize.fX : 0.0f;
	}

	void ODE_GeomSphereSetRadius(int nGeom, float fRadius)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom != null)
			cGeom.m_vSize.fX = fRadius;
	}

	float ODE_GeomCappedCylinderGetRadius(int nGeom)
	{
		return ODE_GeomSphereGetRadius(nGeom);
	}

	float ODE_GeomCappedCylinderGetLength(int nGeom)
	{
		ODEGeom cGeom = Geom(nGeom);
		return cGeom != null ? cGeom.m_vSize.fY : 0.0f;
	}

	float ODE_GeomCylinderGetRadius(int nGeom)
	{
		return ODE_GeomSphereGetRadius(nGeom);
	}

	float ODE_GeomCylinderGetLength(int nGeom)
	{
		return ODE_GeomCappedCylinderGetLength(nGeom);
	}

	/**
	 * Sizes a geom to the mesh box grown by fHalo on every side; the geom keeps its handle.
	 */
	int ODE_SetGeomAutoSize(int nGeom, float fHalo, boolean bCenter)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom == null)
			return nGeom;
		Vector vSize = new Vector(m_vExtentsMax);
		vSize.Sub(m_vExtentsMin);
		vSize.Add(new Vector(2.0f * fHalo, 2.0f * fHalo, 2.0f * fHalo));
		float fMax = Math.max(vSize.fX, Math.max(vSize.fY, vSize.fZ));
		if (cGeom.m_nType == GEOM_BOX)
			cGeom.m_vSize.Set(vSize);
		else if (cGeom.m_nType == GEOM_SPHERE)
			cGeom.m_vSize.fX = fMax * 0.5f;
		else
			cGeom.m_vSize.Set(Math.max(vSize.fX, vSize.fY) * 0.5f, vSize.fZ, 0.0f);
		return nGeom;
	}

	void ODE_GeomSetCategoryBits(int nGeom, int nBits)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom != null)
			cGeom.m_nCategoryBits = nBits;
	}

	int ODE_GeomGetCategoryBits(int nGeom)
	{
		ODEGeom cGeom = Geom(nGeom);
		return cGeom != null ? cGeom.m_nCategoryBits : 0;
	}

	void ODE_GeomSetCollideBits(int nGeom, int nBits)
	{
		ODEGeom cGeom = Geom(nGeom);
		if (cGeom != null)
			cGeom.m_nCollideBits = nBits;
	}

	int ODE_GeomGetCollideBits(int nGeom)
	{
		ODEGeom cGeom = Geom(nGeom);
		return cGeom != null ? cGeom.m_nCollideBits : 0;
	}

	int ODE_GeomGetSurfaceID(int nGeom)
	{
		ODEGeom cGeom = Geom(nGeom);
		return cGeom != null ? cGeom.m_nSurfaceID : 0;
	}

	//////////////////////////////////////////////////////////////////////
	// Joints: they hold their bodies together; they never bend or break
	//////////////////////////////////////////////////////////////////////

	int CreateJoint(int nType, int nGroup)
	{
		ODEJoint cJoint = new ODEJoint();
		cJoint.m_nID = NewEngineID();
		cJoint.m_cOwner = this;
		cJoint.m_nType = nType;
		cJoint.m_nGroup = nGroup;
		ms_aJoints.put(Integer.valueOf(cJoint.m_nID), cJoint);
		return cJoint.m_nID;
	}

	int ODE_JointCreateBall(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.BALL, nGroup);
	}

	int ODE_JointCreateHinge(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.HINGE, nGroup);
	}

	int ODE_JointCreateHinge2(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.HINGE2, nGroup);
	}

	int ODE_JointCreateSlider(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.SLIDER, nGroup);
	}

	int ODE_JointCreateUniversal(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.UNIVERSAL, nGroup);
	}

	int ODE_JointCreateFixed(String sName, int nGroup)
	{
		return CreateJoint(EODEJointTypes.FIXED, nGroup);
	}

	int ODE_JointGroupCreate(String sName)
	{
		return NewEngineID();
	}

	void ODE_JointGroupDestroy(int nGroup)
	{
		Object[] aJoints = ms_aJoints.values().toArray();
		for (int i = 0; i < aJoints.length; i++)
		{
			if (((ODEJoint)aJoints[i]).m_nGroup == nGroup)
				ODE_JointDestroy(((ODEJoint)aJoints[i]).m_nID);
		}
	}

	void ODE_JointDestroy(int nJoint)
	{
		ODEJoint cJoint = (ODEJoint)ms_aJoints.remove(Integer.valueOf(nJoint));
		if (cJoint == null)
			return;
		if (cJoint.m_cBody1 != null)
			cJoint.m_cBody1.m_aJoints.removeElement(cJoint);
		if (cJoint.m_cBody2 != null)
			cJoint.m_cBody2.m_aJoints.removeElement(cJoint);
	}

	void ODE_JointAttach(int nJoint, int nBody1, int nBody2)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint == null)
			return;
		if (cJoint.m_cBody1 != null)
			cJoint.m_cBody1.m_aJoints.removeElement(cJoint);
		if (cJoint.m_cBody2 != null)
			cJoint.m_cBody2.m_aJoints.removeElement(cJoint);
		cJoint.m_cBody1 = Body(nBody1);
		cJoint.m_cBody2 = Body(nBody2);
		if (cJoint.m_cBody1 != null)
			cJoint.m_cBody1.m_aJoints.addElement(cJoint);
		if (cJoint.m_cBody2 != null && cJoint.m_cBody2 != cJoint.m_cBody1)
			cJoint.m_cBody2.m_aJoints.addElement(cJoint);
	}

	int ODE_JointGetType(int nJoint)
	{
		ODEJoint cJoint = Joint(nJoint);
		return cJoint != null ? cJoint.m_nType : 0;
	}

	void ODE_JointSetFixed(int nJoint)
	{
	}

	/**
	 * Keeps the anchor in the frames of both bodies, so that it moves with them.
	 */
	void SetAnchor(int nJoint, Vector vAnchor)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint == null)
			return;
		ToBodyFrame(cJoint.m_cBody1, vAnchor, cJoint.m_vAnchor1);
		ToBodyFrame(cJoint.m_cBody2, vAnchor, cJoint.m_vAnchor2);
	}

	static void ToBodyFrame(ODEBody cBody, Vector vWorld, Vector vLocal)
	{
		if (cBody == null)
		{
			vLocal.Set(vWorld);
			return;
		}
		Vector vRel = new Vector(vWorld);
		vRel.Sub(cBody.m_vPos);
		ToLocal(cBody.m_afRot, vRel, vLocal);
	}

	static void FromBodyFrame(ODEBody cBody, Vector vLocal, Vector vWorld)
	{
		if (cBody == null)
		{
			vWorld.Set(vLocal);
			return;
		}
		ToWorld(cBody.m_afRot, vLocal, vWorld);
		vWorld.Add(cBody.m_vPos);
	}

	void GetAnchor(int nJoint, boolean bSecond, Vector vAnchor)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint == null)
			vAnchor.Zero();
		else if (bSecond)
			FromBodyFrame(cJoint.m_cBody2, cJoint.m_vAnchor2, vAnchor);
		else
			FromBodyFrame(cJoint.m_cBody1, cJoint.m_vAnchor1, vAnchor);
	}

	void SetAxis(int nJoint, boolean bSecond, Vector vAxis)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint != null)
			(bSecond ? cJoint.m_vAxis2 : cJoint.m_vAxis1).Set(vAxis);
	}

	void SetParam(int nJoint, int nParam, float fValue)
	{
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint != null)
			cJoint.m_aParams.put(Integer.valueOf(nParam), Float.valueOf(fValue));
	}

	void ODE_JointSetBallAnchor(int nJoint, Vector vAnchor)
	{
		SetAnchor(nJoint, vAnchor);
	}

	void ODE_JointGetBallAnchor(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, false, vAnchor);
	}

	void ODE_JointSetHingeAnchor(int nJoint, Vector vAnchor)
	{
		SetAnchor(nJoint, vAnchor);
	}

	void ODE_JointGetHingeAnchor(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, false, vAnchor);
	}

	void ODE_JointSetHingeAxis(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, false, vAxis);
	}

	void ODE_JointSetHingeParam(int nJoint, int nParam, float fValue)
	{
		SetParam(nJoint, nParam, fValue);
	}

	float ODE_JointGetHingeParam(int nJoint, int nParam)
	{
		ODEJoint cJoint = Joint(nJoint);
		Float cValue = cJoint != null ? (Float)cJoint.m_aParams.get(Integer.valueOf(nParam)) : null;
		return cValue != null ? cValue.floatValue() : 0.0f;
	}

	/**
	 * A joint holds its bodies rigidly, so it never turns.
	 */
	float ODE_JointGetHingeAngle(int nJoint)
	{
		return 0.0f;
	}

	float ODE_JointGetHingeAngleRate(int nJoint)
	{
		return 0.0f;
	}

	void ODE_JointSetHinge2Anchor(int nJoint, Vector vAnchor)
	{
		SetAnchor(nJoint, vAnchor);
	}

	void ODE_JointGetHinge2Anchor(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, false, vAnchor);
	}

	void ODE_JointGetHinge2Anchor2(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, true, vAnchor);
	}

	void ODE_JointSetHinge2Axis1(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, false, vAxis);
	}

	void ODE_JointSetHinge2Axis2(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, true, vAxis);
	}

	void ODE_JointSetHinge2Param(int nJoint, int nParam, float fValue)
	{
		SetParam(nJoint, nParam, fValue);
	}

	void ODE_JointSetSliderAxis(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, false, vAxis);
	}

	void ODE_JointSetSliderParam(int nJoint, int nParam, float fValue)
	{
		SetParam(nJoint, nParam, fValue);
	}

	void ODE_JointSetUniversalAnchor(int nJoint, Vector vAnchor)
	{
		SetAnchor(nJoint, vAnchor);
	}

	void ODE_JointGetUniversalAnchor(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, false, vAnchor);
	}

	void ODE_JointGetUniversalAnchor2(int nJoint, Vector vAnchor)
	{
		GetAnchor(nJoint, true, vAnchor);
	}

	void ODE_JointSetUniversalAxis1(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, false, vAxis);
	}

	void ODE_JointSetUniversalAxis2(int nJoint, Vector vAxis)
	{
		SetAxis(nJoint, true, vAxis);
	}

	void ODE_JointSetUniversalParam(int nJoint, int nParam, float fValue)
	{
		SetParam(nJoint, nParam, fValue);
	}

	void ODE_JointSetBreakable(int nJoint, boolean bBreakable)
	{
	}

	void ODE_JointSetBreakMode(int nJoint, int nMode)
	{
	}

	void ODE_JointSetBreakForce(int nJoint, int nAxis, float fForce)
	{
	}

	void ODE_JointSetBreakTorque(int nJoint, int nAxis, float fTorque)
	{
	}

	void ODE_JointCreateForceFeedback(int nJoint)
	{
	}

	void ODE_JointReleaseForceFeedback(int nJoint)
	{
	}

	/**
	 * A joint whose second body stands on the ground carries its share of the weight of the group
	 * it holds together: the group's weight split over every such joint of the group, pushing the
	 * first body up and the second down.
	 */
	void ODE_JointGetFeedbackForces(int nJoint, Vector vForce1, Vector vForce2)
	{
		vForce1.Zero();
		vForce2.Zero();
		ODEJoint cJoint = Joint(nJoint);
		if (cJoint == null || cJoint.m_cBody1 == null || cJoint.m_cBody2 == null || !cJoint.m_cBody2.m_bOnGround || cJoint.m_cBody1.m_cGroup == null)
			return;
		ODEBody cGroup = GroupOf(cJoint.m_cBody1);
		float fMass = 0.0f;
		Enumeration eBodies = ms_aBodies.elements();
		while (eBodies.hasMoreElements())
		{
			ODEBody cBody = (ODEBody)eBodies.nextElement();
			if (cBody.m_cGroup != null && GroupOf(cBody) == cGroup)
				fMass += cBody.m_fMass;
		}
		int nCarrying = 0;
		Enumeration eJoints = ms_aJoints.elements();
		while (eJoints.hasMoreElements())
		{
			ODEJoint cOther = (ODEJoint)eJoints.nextElement();
			if (cOther.m_cBody1 != null && cOther.m_cBody2 != null && cOther.m_cBody2.m_bOnGround && cOther.m_cBody1.m_cGroup != null && GroupOf(cOther.m_cBody1) == cGroup)
				nCarrying++;
		}
		vForce1.Set(0.0f, -GRAVITY * fMass / nCarrying, 0.0f);
		vForce2.Set(0.0f, GRAVITY * fMass / nCarrying, 0.0f);
	}

	/**
	 * The body at one end of a tape (the first body of the mesh on the left, the last on the
	 * right) and its position.
	 */
	int ODETape_GetJointPosAndBody(boolean bRight, Vector vPos)
	{
		if (m_aBodies.isEmpty())
		{
			vPos.Zero();
			return 0;
		}
		ODEBody cBody = (ODEBody)(bRight ? m_aBodies.lastElement() : m_aBodies.firstElement());
		vPos.Set(cBody.m_vPos);
		return cBody.m_nID;
	}

	/**
	 * The ground under a wheel that touches it, zero for a wheel in the air.
	 */
	void ODECar_WheelBodyGetContactNormal(int nBody, Vector vNormal)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null && cBody.m_bOnGround)
			vNormal.Set(Vector.Up);
		else
			vNormal.Zero();
	}

	void ODECar_WheelBodyGetContactPos(int nBody, Vector vPos)
	{
		ODEBody cBody = Body(nBody);
		if (cBody != null && cBody.m_bOnGround)
			vPos.Set(cBody.m_vPos.fX, TerrainHeight(cBody.m_vPos.fX, cBody.m_vPos.fZ), cBody.m_vPos.fZ);
		else
			vPos.Zero();
	}

	//////////////////////////////////////////////////////////////////////
	// The physics step
	//////////////////////////////////////////////////////////////////////

	static MeshObject[] PhysicsMeshes()
	{
		MeshObject[] aMeshes = new MeshObject[ms_aPhysicsMeshes.size()];
		ms_aPhysicsMeshes.copyInto(aMeshes);
		return aMeshes;
	}

	static boolean IsSimulated(MeshObject cMesh)
	{
		return cMesh.m_bODEEnabled && ms_aPhysicsMeshes.contains(cMesh) && !IsTimerStopped(cMesh);
	}

	/**
	 * The world of a module whose timer is stopped (Module.TimerStop) stands still.
	 */
	static boolean IsTimerStopped(MeshObject cMesh)
	{
		return cMesh.GetModule() != null && cMesh.GetModule().m_bEngineFrozen;
	}

	static final int CALL_PRE_STEP = 0;
	static final int CALL_POST_UPDATE = 1;
	static final int CALL_PHYSICS_UPDATE = 2;

	static void StepWorld(float fStep)
	{
		MeshObject[] aMeshes = PhysicsMeshes();
		CallEach(aMeshes, CALL_PRE_STEP, fStep);
		IntegrateBodies(fStep);
		ms_fODETime += fStep;
		for (int i = 0; i < s_vEngineActiveModules.size(); i++)
		{
			Module cModule = (Module)s_vEngineActiveModules.get(i);
			if (!cModule.m_bEngineFrozen)
				cModule.m_fEngineODETime += fStep;
		}
		CallEach(aMeshes, CALL_POST_UPDATE, fStep);
		CallEach(aMeshes, CALL_PHYSICS_UPDATE, fStep);
		StepAnimations(fStep);
	}

	/**
	 * One physics callback on every simulated mesh; the error of one mesh is reported and does
	 * not stop the others.
	 */
	static void CallEach(MeshObject[] aMeshes, int nCall, float fStep)
	{
		for (int i = 0; i < aMeshes.length; i++)
		{
			if (!IsSimulated(aMeshes[i]))
				continue;
			try
			{
				if (nCall == CALL_PRE_STEP)
					aMeshes[i].OnODEPreStep(fStep);
				else if (nCall == CALL_POST_UPDATE)
					aMeshes[i].OnODEPostUpdate();
				else
					aMeshes[i].OnPhysicsUpdate(aMeshes[i].ODE_GetCurrentTime(), fStep);
			}
			catch (Throwable e)
			{
				EngineReportError(e);
			}
		}
	}

	static ODEBody GroupOf(ODEBody cBody)
	{
		while (cBody.m_cGroup != cBody)
			cBody = cBody.m_cGroup;
		return cBody;
	}

	/**
	 * Bodies joined by joints move as one rigid group. A group fixed to the world, or with a
	 * frozen mesh, or with no mesh whose physics is enabled, stays where it is.
	 */
	static void IntegrateBodies(float fStep)
	{
		Object[] aBodies = ms_aBodies.values().toArray();
		for (int i = 0; i < aBodies.length; i++)
			((ODEBody)aBodies[i]).m_cGroup = (ODEBody)aBodies[i];
		Hashtable aPinned = new Hashtable();
		Enumeration eJoints = ms_aJoints.elements();
		while (eJoints.hasMoreElements())
		{
			ODEJoint cJoint = (ODEJoint)eJoints.nextElement();
			if (cJoint.m_cBody1 != null && cJoint.m_cBody2 != null)
				GroupOf(cJoint.m_cBody1).m_cGroup = GroupOf(cJoint.m_cBody2);
			else if (cJoint.m_cBody1 != null || cJoint.m_cBody2 != null)
				aPinned.put(cJoint.m_cBody1 != null ? cJoint.m_cBody1 : cJoint.m_cBody2, Boolean.TRUE);
		}
		Hashtable aGroups = new Hashtable();
		for (int i = 0; i < aBodies.length; i++)
		{
			ODEBody cGroup = GroupOf((ODEBody)aBodies[i]);
			java.util.Vector aGroup = (java.util.Vector)aGroups.get(cGroup);
			if (aGroup == null)
			{
				aGroup = new java.util.Vector();
				aGroups.put(cGroup, aGroup);
			}
			aGroup.addElement(aBodies[i]);
		}
		Enumeration eGroups = aGroups.elements();
		while (eGroups.hasMoreElements())
		{
			java.util.Vector aGroup = (java.util.Vector)eGroups.nextElement();
			if (!IsTimerStopped(((ODEBody)aGroup.elementAt(0)).m_cOwner))
				StepGroup(aGroup, aPinned, fStep);
		}

		MeshObject[] aMeshes = PhysicsMeshes();
		for (int i = 0; i < aMeshes.length; i++)
		{
			if (aMeshes[i].m_bODEEnabled && !aMeshes[i].m_bODEFrozen && !IsTimerStopped(aMeshes[i]))
				aMeshes[i].FollowControlBody();
		}
	}

	static void StepGroup(java.util.Vector aGroup, Hashtable aPinned, float fStep)
	{
		boolean bEnabled = false;
		boolean bStill = false;
		ODEBody cHeaviest = null;
		float fMass = 0.0f;
		Vector vCenter = new Vector();
		Vector vMomentum = new Vector();
		Vector vForce = new Vector();
		Vector vSpin = new Vector();
		Vector vTemp = new Vector();
		for (int i = 0; i < aGroup.size(); i++)
		{
			ODEBody cBody = (ODEBody)aGroup.elementAt(i);
			bEnabled |= cBody.m_cOwner.m_bODEEnabled;
			bStill |= cBody.m_cOwner.m_bODEFrozen || aPinned.containsKey(cBody);
			if (cHeaviest == null || cBody.m_fMass > cHeaviest.m_fMass)
				cHeaviest = cBody;
			fMass += cBody.m_fMass;
			vCenter.Add(cBody.m_vPos.MulStatic(cBody.m_fMass));
			vMomentum.Add(cBody.m_vLinearVel.MulStatic(cBody.m_fMass));
			vSpin.Add(cBody.m_vAngularVel.MulStatic(cBody.m_fMass));
			vForce.Add(cBody.m_vForce);
			vTemp.Set(cBody.m_cOwner.m_vExtraGravity);
			vTemp.fY += GRAVITY;
			vForce.Add(vTemp.MulStatic(cBody.m_fMass));
		}
		if (!bEnabled || bStill)
		{
			for (int i = 0; i < aGroup.size(); i++)
			{
				ODEBody cBody = (ODEBody)aGroup.elementAt(i);
				cBody.m_vForce.Zero();
				cBody.m_vTorque.Zero();
				if (bStill)
				{
					cBody.m_vLinearVel.Zero();
					cBody.m_vAngularVel.Zero();
				}
			}
			return;
		}
		vCenter.Mul(1.0f / fMass);
		vSpin.Mul(1.0f / fMass);

		// torque and inertia around the centre of mass
		Vector vTorque = new Vector();
		Vector vRel = new Vector();
		float fInertia = 0.0f;
		for (int i = 0; i < aGroup.size(); i++)
		{
			ODEBody cBody = (ODEBody)aGroup.elementAt(i);
			vRel.Set(cBody.m_vPos);
			vRel.Sub(vCenter);
			vTemp.GetCross(vRel, cBody.m_vForce);
			vTorque.Add(vTemp);
			vTorque.Add(cBody.m_vTorque);
			fInertia += cBody.m_fInertia + cBody.m_fMass * vRel.Len2();
		}

		MeshObject cOwner = cHeaviest.m_cOwner;
		Vector vVel = new Vector(vMomentum);
		vVel.Mul(1.0f / fMass);
		vVel.Add(vForce.MulStatic(fStep / fMass));
		vVel.Mul(Math.max(0.0f, 1.0f - cOwner.m_fLinearAbsorber));
		if (cOwner.m_fMaxLinearVelocity > 0.0f && vVel.Len() > cOwner.m_fMaxLinearVelocity)
			vVel.SetLen(cOwner.m_fMaxLinearVelocity);
		vSpin.Add(vTorque.MulStatic(fStep / Math.max(fInertia, 1e-6f)));
		vSpin.Mul(Math.max(0.0f, 1.0f - cOwner.m_fAngularAbsorber));
		if (cOwner.m_fMaxAngularVelocity > 0.0f && vSpin.Len() > cOwner.m_fMaxAngularVelocity)
			vSpin.SetLen(cOwner.m_fMaxAngularVelocity);

		// move the group
		Vector vTurn = vSpin.MulStatic(fStep);
		float fTurnDegrees = (float)Math.toDegrees(vTurn.Len());
		Vector vTurnAxis = new Vector(vTurn);
		for (int i = 0; i < aGroup.size(); i++)
		{
			ODEBody cBody = (ODEBody)aGroup.elementAt(i);
			vRel.Set(cBody.m_vPos);
			vRel.Sub(vCenter);
			if (fTurnDegrees > 0.0f)
			{
				RotateVector(vRel, fTurnDegrees, vTurnAxis, vRel);
				RotateRows(cBody.m_afRot, vTurnAxis);
			}
			cBody.m_vPos.Set(vCenter);
			cBody.m_vPos.Add(vRel);
			cBody.m_vPos.Add(vVel.MulStatic(fStep));
			cBody.m_vForce.Zero();
			cBody.m_vTorque.Zero();
		}

		// the flat ground holds the group up
		vCenter.Add(vVel.MulStatic(fStep));
		float fGap = Float.MAX_VALUE;
		for (int i = 0; i < aGroup.size(); i++)
			fGap = Math.min(fGap, GroundGap((ODEBody)aGroup.elementAt(i)));
		if (fGap < 0.0f)
		{
			for (int i = 0; i < aGroup.size(); i++)
				((ODEBody)aGroup.elementAt(i)).m_vPos.fY -= fGap;
			vCenter.fY -= fGap;
			if (vVel.fY < 0.0f)
				vVel.fY = 0.0f;
			vSpin.Set(0.0f, vSpin.fY, 0.0f);
		}
		for (int i = 0; i < aGroup.size(); i++)
		{
			ODEBody cBody = (ODEBody)aGroup.elementAt(i);
			vRel.Set(cBody.m_vPos);
			vRel.Sub(vCenter);
			cBody.m_vLinearVel.GetCross(vSpin, vRel);
			cBody.m_vLinearVel.Add(vVel);
			cBody.m_vAngularVel.Set(vSpin);
			cBody.m_bOnGround = GroundGap(cBody) <= GROUND_CONTACT;
		}
	}

	/**
	 * How far the lowest point of a body's geoms (or the body itself without geoms) is above the
	 * ground.
	 */
	static float GroundGap(ODEBody cBody)
	{
		float fLowest = cBody.m_vPos.fY;
		boolean bFirst = true;
		Vector vCenter = new Vector();
		Vector vHalf = new Vector();
		Enumeration eGeoms = ms_aGeoms.elements();
		while (eGeoms.hasMoreElements())
		{
			ODEGeom cGeom = (ODEGeom)eGeoms.nextElement();
			if (cGeom.m_cBody != cBody)
				continue;
			ToWorld(cBody.m_afRot, cGeom.m_vPos, vCenter);
			vCenter.Add(cBody.m_vPos);
			GeomHalfExtents(cGeom, vHalf);
			float fBottom = vCenter.fY - vHalf.fY;
			fLowest = bFirst ? fBottom : Math.min(fLowest, fBottom);
			bFirst = false;
		}
		return fLowest - cBody.m_cOwner.TerrainHeight(cBody.m_vPos.fX, cBody.m_vPos.fZ);
	}

	/**
	 * In control mode 1 the mesh stands on its control body.
	 */
	void FollowControlBody()
	{
		if (m_nControlMode != 1 || m_cControlBody == null)
			return;
		Vector vPos = new Vector();
		ToWorld(m_cControlBody.m_afRot, m_vControlOffset, vPos);
		vPos.Add(m_cControlBody.m_vPos);
		Vector vUp = new Vector();
		Vector vForward = new Vector();
		GetRow(m_cControlBody.m_afRot, 1, vUp);
		GetRow(m_cControlBody.m_afRot, 2, vForward);
		EngineMove(vPos, vForward, vUp);
	}
}
