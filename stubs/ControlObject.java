import java.util.ArrayList;
import java.util.HashMap;

// Stand-in for the absent native engine: ControlObject, an object placed in the world: position,
// orthonormal basis (forward, up, left = up x forward), scale, parent and children (children keep
// their place relative to the parent when it moves), flags and physics settings.
public class ControlObject extends GameObject
{
	Vector m_vEnginePos = new Vector();
	Vector m_vEngineForward = new Vector(0.0f, 0.0f, 1.0f);
	Vector m_vEngineUp = new Vector(0.0f, 1.0f, 0.0f);
	Vector m_vEngineScale = new Vector(1.0f, 1.0f, 1.0f);
	ControlObject m_cEngineParent;
	ArrayList m_vEngineChildren = new ArrayList();
	int m_nEngineFlags;
	boolean m_bEngineRendering = true;
	boolean m_bEnginePhysicsActive;
	int m_nEnginePhysicsType;
	int m_nEnginePhysicsSubType;
	HashMap m_hEngineEditorAttributes;

	static Vector s_vEngineVolatilePos = new Vector();
	static Vector s_vEngineVolatileLeft = new Vector();

	//////////////////////////////////////////////////////////////////////
	// Transform
	//////////////////////////////////////////////////////////////////////

	Vector GetPosition()
	{
		return new Vector(m_vEnginePos);
	}

	void GetPosition(Vector vOut)
	{
		vOut.Set(m_vEnginePos);
	}

	Vector GetPositionVectorVolatile()
	{
		s_vEngineVolatilePos.Set(m_vEnginePos);
		return s_vEngineVolatilePos;
	}

	Vector GetForwardVector()
	{
		return new Vector(m_vEngineForward);
	}

	void GetForwardVector(Vector vOut)
	{
		vOut.Set(m_vEngineForward);
	}

	Vector GetUpVector()
	{
		return new Vector(m_vEngineUp);
	}

	void GetUpVector(Vector vOut)
	{
		vOut.Set(m_vEngineUp);
	}

	Vector GetLeftVector()
	{
		Vector vLeft = new Vector();
		GetLeftVector(vLeft);
		return vLeft;
	}

	void GetLeftVector(Vector vOut)
	{
		vOut.GetCross(m_vEngineUp, m_vEngineForward);
	}

	Vector GetLeftVectorVolatile()
	{
		GetLeftVector(s_vEngineVolatileLeft);
		return s_vEngineVolatileLeft;
	}

	void SetPosition(Vector vPos)
	{
		EngineMove(vPos, m_vEngineForward, m_vEngineUp);
	}

	void SetPosition(float fX, float fY, float fZ)
	{
		SetPosition(new Vector(fX, fY, fZ));
	}

	/**
	 * Sets the basis from an up and a forward vector (made orthonormal, forward kept) and the
	 * position.
	 */
	void FromUpForwardPos(Vector vUp, Vector vForward, Vector vPos)
	{
		Vector vFwd = new Vector(vForward);
		vFwd.Normalize();
		Vector vLeft = new Vector();
		vLeft.GetCross(vUp, vFwd);
		if (vLeft.Len() < 1e-6f)
			vLeft.GetCross(Math.abs(vFwd.fY) < 0.9f ? Vector.Up : Vector.Forward, vFwd);
		vLeft.Normalize();
		Vector vNewUp = new Vector();
		vNewUp.GetCross(vFwd, vLeft);
		EngineMove(vPos, vFwd, vNewUp);
	}

	/**
	 * Moves the object to a new position and basis; the children keep their place relative to it.
	 */
	void EngineMove(Vector vPos, Vector vForward, Vector vUp)
	{
		Object[] aChildren = m_vEngineChildren.toArray();
		Vector[] aLocal = new Vector[aChildren.length * 3];
		for (int i = 0; i < aChildren.length; i++)
		{
			ControlObject cChild = (ControlObject)aChildren[i];
			Vector vOffset = cChild.m_vEnginePos.SubStatic(m_vEnginePos);
			aLocal[i * 3] = EngineToLocal(vOffset);
			aLocal[i * 3 + 1] = EngineToLocal(cChild.m_vEngineForward);
			aLocal[i * 3 + 2] = EngineToLocal(cChild.m_vEngineUp);
		}
		m_vEnginePos.Set(vPos);
		m_vEngineForward.Set(vForward);
		m_vEngineUp.Set(vUp);
		for (int i = 0; i < aChildren.length; i++)
		{
			Vector vChildPos = EngineToWorld(aLocal[i * 3]);
			vChildPos.Add(m_vEnginePos);
			((ControlObject)aChildren[i]).EngineMove(vChildPos, EngineToWorld(aLocal[i * 3 + 1]), EngineToWorld(aLocal[i * 3 + 2]));
		}
	}

	/** A world direction in the object's axes (left, up, forward). */
	Vector EngineToLocal(Vector vWorld)
	{
		Vector vLeft = GetLeftVector();
		return new Vector(Vector.Dot(vWorld, vLeft), Vector.Dot(vWorld, m_vEngineUp), Vector.Dot(vWorld, m_vEngineForward));
	}

	/** A direction given in the object's axes (left, up, forward) as a world direction. */
	Vector EngineToWorld(Vector vLocal)
	{
		Vector vWorld = GetLeftVector();
		vWorld.Mul(vLocal.fX);
		vWorld.Add(m_vEngineUp.MulStatic(vLocal.fY));
		vWorld.Add(m_vEngineForward.MulStatic(vLocal.fZ));
		return vWorld;
	}

	void SetScale(Vector vScale)
	{
		m_vEngineScale.Set(vScale);
	}

	void SetScale(float fX, float fY, float fZ)
	{
		m_vEngineScale.Set(fX, fY, fZ);
	}

	//////////////////////////////////////////////////////////////////////
	// Hierarchy
	//////////////////////////////////////////////////////////////////////

	/**
	 * Makes an object a child of this one, where it is now (MeshObject.AttachChild).
	 */
	void EngineAttach(ControlObject cChild)
	{
		if (cChild == null || cChild == this)
			return;
		cChild.DetachFromParent();
		cChild.m_cEngineParent = this;
		m_vEngineChildren.add(cChild);
	}

	ControlObject GetParent()
	{
		return m_cEngineParent;
	}

	void DetachFromParent()
	{
		if (m_cEngineParent != null)
			m_cEngineParent.m_vEngineChildren.remove(this);
		m_cEngineParent = null;
	}

	void EngineUnlink()
	{
		super.EngineUnlink();
		DetachFromParent();
		Object[] aChildren = m_vEngineChildren.toArray();
		for (int i = 0; i < aChildren.length; i++)
			((ControlObject)aChildren[i]).DetachFromParent();
	}

	//////////////////////////////////////////////////////////////////////
	// Flags, rendering, physics, editor
	//////////////////////////////////////////////////////////////////////

	void SetFlag(int nFlag)
	{
		m_nEngineFlags |= nFlag;
	}

	void ClearFlag(int nFlag)
	{
		m_nEngineFlags &= ~nFlag;
	}

	void EnableRendering(boolean bEnable)
	{
		m_bEngineRendering = bEnable;
	}

	void SetPhysicsActive(boolean bActive)
	{
		m_bEnginePhysicsActive = bActive;
	}

	void SetPhysicsType(int nType)
	{
		m_nEnginePhysicsType = nType;
	}

	void SetPhysicsType(int nType, int nSubType)
	{
		m_nEnginePhysicsType = nType;
		m_nEnginePhysicsSubType = nSubType;
	}

	void SetEditorAttribute(String sName, ControlObject cValue)
	{
		if (m_hEngineEditorAttributes == null)
			m_hEngineEditorAttributes = new HashMap();
		m_hEngineEditorAttributes.put(sName, cValue);
	}
}
