import java.util.ArrayList;

/**
 * A car part with its own mesh: a physics object (CarODEPart) attached to the car at a mounting
 * dummy. Its health decides its state: good parts ride fixed on the car, a part whose health
 * falls to the pendant share of its maximum hangs on its joints, and a part with no health left
 * falls off. Parts named by IncludePart are mounted on this part and go with it.
 *
 * Script keys on top of CarPart's: Mesh(file), MountingDummy(element), ODEClass(class),
 * Mass(kg), PendantFactor(share of max health), Joint(dummy, joint script).
 */
public class CarPartMesh extends CarPart
{
	public static final int _PART_NOT_INITIALIZED = -1;
	public static final int _PART_GOOD = 0;
	public static final int _PART_PENDANT = 1;
	public static final int _PART_SEPARATE = 2;

	public String m_sMeshName = null;
	public String m_sMountingDummyName = null;
	public String m_sODEMeshClassName = "CarODEPart";

	public float m_fMass = 0.0f;
	public float m_fPendantFactor = 0.5f;

	public int m_iState = _PART_GOOD;
	/**
	 * The state last applied to the physics object; _PART_NOT_INITIALIZED makes the next update
	 * apply the state again.
	 */
	public int m_iLastUpdatedState = _PART_NOT_INITIALIZED;

	public CarODEPart m_ODEPart = null;

	/**
	 * CarPartJoint list; the joints hold a pendant part on the car.
	 */
	public ArrayList m_aJoints = null;

	/**
	 * Parts mounted on this one (lights, glass, mirrors...), built from the IncludePart list.
	 */
	public ArrayList m_aMountedParts = null;

	public CarPartMesh()
	{
	}

	public CarPartMesh(String sID)
	{
		super(sID);
	}

	public void ProcessScrKey(ParseKeyword cKey)
	{
		if (cKey.Equals("Mesh"))
			m_sMeshName = cKey.GetSParam(0);
		else if (cKey.Equals("MountingDummy"))
			m_sMountingDummyName = cKey.GetSParam(0);
		else if (cKey.Equals("ODEClass"))
			m_sODEMeshClassName = cKey.GetSParam(0);
		else if (cKey.Equals("Mass"))
			m_fMass = cKey.GetFParam(0);
		else if (cKey.Equals("PendantFactor"))
			m_fPendantFactor = cKey.GetFParam(0);
		else if (cKey.Equals("Joint"))
		{
			CarPartJoint cJoint = new CarPartJoint(cKey.GetSParam(0));
			if (cKey.GetSParam(1) != null)
				cJoint.LoadParams(cKey.GetSParam(1));
			if (m_aJoints == null)
				m_aJoints = new ArrayList();
			m_aJoints.add(cJoint);
		}
		else
			super.ProcessScrKey(cKey);
	}

	void CrashLogError(String sText)
	{
		GameObject.CrashLogError(new StringBuffer("[").append(GetID()).append("] ").append(sText).toString());
	}

	/**
	 * The included parts are looked up in the game logic and cloned the first time they are
	 * asked for.
	 */
	public ArrayList GetMountedParts()
	{
		if (m_aMountedParts == null && m_aIncludePart != null)
		{
			m_aMountedParts = new ArrayList();
			GameLogic cLogic = RallyGame.GetGameLogic();
			for (int i = 0; i < m_aIncludePart.size(); i++)
			{
				ICarPart cPart = (cLogic != null) ? cLogic.FindPart((String)m_aIncludePart.get(i)) : null;
				if (cPart == null)
				{
					CrashLogError("included part " + m_aIncludePart.get(i) + " not found\n");
					continue;
				}
				try
				{
					m_aMountedParts.add(cPart.clone());
				}
				catch (CloneNotSupportedException e)
				{
					CrashLogError("included part " + m_aIncludePart.get(i) + " cannot be cloned\n");
				}
			}
		}
		return m_aMountedParts;
	}

	//////////////////////////////////////////////////////////////////////
	// Installing
	//////////////////////////////////////////////////////////////////////

	public void Install(Car cCar)
	{
		SetOwnerCar(cCar);

		if (cCar != null && m_sMeshName != null && m_ODEPart == null)
			CreateODEPart(cCar);

		if (m_ODEPart != null)
			SetOwnerMesh(m_ODEPart);
		else if (m_Mesh == null)
			SetOwnerMesh(cCar);

		// mounted parts sit on this part's mesh
		ArrayList aMounted = GetMountedParts();
		if (aMounted != null)
		{
			for (int i = 0; i < aMounted.size(); i++)
			{
				ICarPart cPart = (ICarPart)aMounted.get(i);
				cPart.SetOwnerMesh(m_Mesh);
				cPart.Install(cCar);
			}
		}

		m_iLastUpdatedState = _PART_NOT_INITIALIZED;
		UpdateStateFromHealth(true);
	}

	/**
	 * The physics object is created without physics: it rides on the car until the part comes
	 * loose.
	 */
	void CreateODEPart(Car cCar)
	{
		CarODEPart cODEPart = (CarODEPart)cCar.CreateObjectNoInit(m_sODEMeshClassName);
		cODEPart.SetOwner(this);
		cODEPart.MeshName = m_sMeshName;
		if (cCar.SkinName != null)
			cODEPart.SkinName = cCar.SkinName;

		cODEPart.FromUpForwardPos(cCar.GetUpVectorVolatile(), cCar.GetForwardVectorVolatile(), GetMountingPos(cCar));
		cODEPart.InitObject();
		cODEPart.ActivateOnModule();

		m_ODEPart = cODEPart;
		cCar.m_aCarMeshes.add(cODEPart);
	}

	int GetMountingElement(Car cCar)
	{
		if (m_sMountingDummyName == null)
			return -1;
		return cCar.GetElementID(m_sMountingDummyName);
	}

	Vector GetMountingPos(Car cCar)
	{
		int iElem = GetMountingElement(cCar);
		if (iElem >= 0)
			return cCar.GetElementPos(iElem);
		return cCar.GetPosition();
	}

	/**
	 * The physics object goes with the part; a detach-only uninstall keeps the car and mesh
	 * references as CarPart does.
	 */
	public void Uninstall(boolean bDetachOnly)
	{
		ArrayList aMounted = m_aMountedParts;
		if (aMounted != null)
		{
			for (int i = 0; i < aMounted.size(); i++)
				((ICarPart)aMounted.get(i)).Uninstall(bDetachOnly);
		}

		DestroyJoints();

		if (m_ODEPart != null)
		{
			if (m_Car != null)
				m_Car.m_aCarMeshes.remove(m_ODEPart);

			m_ODEPart.SetOwner(null);
			m_ODEPart.DetachFromParent();
			m_ODEPart.delete();
			m_ODEPart = null;
			m_Mesh = null;
		}
		m_iLastUpdatedState = _PART_NOT_INITIALIZED;

		super.Uninstall(bDetachOnly);
	}

	public void delete()
	{
		if (m_ODEPart != null)
			Uninstall(false);
		super.delete();
	}

	/**
	 * The clone gets its own joints and mounted parts, and no physics object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		CarPartMesh cPart = (CarPartMesh)super.clone();

		cPart.m_ODEPart = null;
		cPart.m_Car = null;
		cPart.m_Mesh = null;
		cPart.m_iLastUpdatedState = _PART_NOT_INITIALIZED;

		if (m_aJoints != null)
		{
			cPart.m_aJoints = new ArrayList();
			for (int i = 0; i < m_aJoints.size(); i++)
				cPart.m_aJoints.add(((CarPartJoint)m_aJoints.get(i)).clone());
		}
		if (m_aMountedParts != null)
		{
			cPart.m_aMountedParts = new ArrayList();
			for (int i = 0; i < m_aMountedParts.size(); i++)
				cPart.m_aMountedParts.add(((ICarPart)m_aMountedParts.get(i)).clone());
		}
		return cPart;
	}

	public void CopyStateFrom(ICarPart cPart)
	{
		super.CopyStateFrom(cPart);

		if (cPart instanceof CarPartMesh)
		{
			ArrayList aFrom = ((CarPartMesh)cPart).m_aMountedParts;
			ArrayList aTo = GetMountedParts();
			if (aFrom != null && aTo != null && aFrom.size() == aTo.size())
			{
				for (int i = 0; i < aTo.size(); i++)
					((ICarPart)aTo.get(i)).CopyStateFrom((ICarPart)aFrom.get(i));
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Health and state
	//////////////////////////////////////////////////////////////////////

	/**
	 * Damage up to the threshold is ignored; the rest is taken as CarPart takes it, and the
	 * state follows the new health.
	 */
	public void TakeDamage(float fDamage)
	{
		if (fDamage <= m_fDamageThreshold)
			return;

		float fOldHealth = m_fHealth;
		super.TakeDamage(fDamage);
		if (m_fHealth != fOldHealth)
			UpdateStateFromHealth(false);
	}

	public void Repair()
	{
		super.Repair();

		ArrayList aMounted = m_aMountedParts;
		if (aMounted != null)
		{
			for (int i = 0; i < aMounted.size(); i++)
				((ICarPart)aMounted.get(i)).Repair();
		}
		UpdateStateFromHealth(true);
	}

	/**
	 * A part without maximum health never comes loose.
	 */
	int GetStateFromHealth()
	{
		if (m_fMaxHealth <= 0.0f)
			return _PART_GOOD;
		if (m_fHealth <= 0.0f)
			return _PART_SEPARATE;
		if (m_fHealth <= m_fMaxHealth * m_fPendantFactor)
			return _PART_PENDANT;
		return _PART_GOOD;
	}

	public void UpdateStateFromHealth(boolean bSilentMode)
	{
		super.UpdateStateFromHealth(bSilentMode);

		m_iState = GetStateFromHealth();

		if (m_iState == m_iLastUpdatedState)
			return;
		if (m_Car == null)
			return;

		ApplyState(m_iState);
		m_iLastUpdatedState = m_iState;

		m_Car.OnPartStateChanged(this, m_iState);
	}

	void ApplyState(int iState)
	{
		if (m_ODEPart == null)
			return;

		if (iState == _PART_GOOD)
		{
			DestroyJoints();
			m_ODEPart.SetupForState(iState);
			AttachToCar();
		}
		else if (iState == _PART_PENDANT)
		{
			// without joints the part has nothing to hang on and stays fixed
			if (m_aJoints == null || m_aJoints.size() == 0)
			{
				m_ODEPart.SetupForState(_PART_GOOD);
				AttachToCar();
				return;
			}
			m_ODEPart.DetachFromParent();
			m_ODEPart.SetupForState(iState);
			CreateJoints();
		}
		else if (iState == _PART_SEPARATE)
		{
			DestroyJoints();
			m_ODEPart.DetachFromParent();
			m_ODEPart.SetupForState(iState);
		}
	}

	void AttachToCar()
	{
		if (m_Car == null || m_ODEPart.GetParent() == m_Car)
			return;

		m_ODEPart.FromUpForwardPos(m_Car.GetUpVectorVolatile(), m_Car.GetForwardVectorVolatile(), GetMountingPos(m_Car));
		int iElem = GetMountingElement(m_Car);
		if (iElem >= 0)
			m_Car.AttachChild(m_ODEPart, iElem);
		else
			m_Car.AttachChild(m_ODEPart);
	}

	void CreateJoints()
	{
		if (m_aJoints == null || m_Car == null || m_ODEPart == null)
			return;

		for (int i = 0; i < m_aJoints.size(); i++)
			m_Car.CreatePartJoint(m_ODEPart, m_aJoints, i);
	}

	void DestroyJoints()
	{
		if (m_aJoints == null)
			return;

		for (int i = 0; i < m_aJoints.size(); i++)
			((CarPartJoint)m_aJoints.get(i)).DestroyJoint(m_Car);
	}

	/**
	 * The first joint that holds the part, or 0.
	 */
	int GetActiveJoint()
	{
		if (m_aJoints == null)
			return 0;

		for (int i = 0; i < m_aJoints.size(); i++)
		{
			int iJoint = ((CarPartJoint)m_aJoints.get(i)).m_iJoint;
			if (iJoint != 0)
				return iJoint;
		}
		return 0;
	}

	/**
	 * How loose the part hangs, 0 (fixed) to 1 (off): 0 for a good part, rising from the pendant
	 * health down to no health, 1 for a part that fell off.
	 */
	float GetPendantGrade()
	{
		if (m_iState == _PART_SEPARATE)
			return 1.0f;
		if (m_iState != _PART_PENDANT)
			return 0.0f;

		float fPendantHealth = m_fMaxHealth * m_fPendantFactor;
		if (fPendantHealth <= 0.0f)
			return 1.0f;

		float fGrade = 1.0f - m_fHealth / fPendantHealth;
		if (fGrade < 0.0f)
			fGrade = 0.0f;
		if (fGrade > 1.0f)
			fGrade = 1.0f;
		return fGrade;
	}

	/**
	 * Called by the physics object before each physics step; parts that steer their own body
	 * (doors) override it.
	 */
	public void OnODEPartPreStep(float fStepSize)
	{
	}

	public MeshObject GetPartMesh()
	{
		return m_ODEPart;
	}

	//////////////////////////////////////////////////////////////////////
	// Serialization
	//////////////////////////////////////////////////////////////////////

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[CarPartMesh.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_CAR_PART)
		{
			super.SGLoadChunk(cFC);

			m_sMeshName = cFC.LoadString();
			m_sMountingDummyName = cFC.LoadString();
			m_sODEMeshClassName = cFC.LoadString();
			m_fMass = cFC.LoadFloat();
			m_fPendantFactor = cFC.LoadFloat();
			m_iState = cFC.LoadInt();
			m_ODEPart = (CarODEPart)cFC.LoadObjectRef();
			m_aJoints = cFC.LoadArrayListRef();
			m_aMountedParts = cFC.LoadArrayListRef();
		}
		cFC.delete();
	}

	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[CarPartMesh.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CAR_PART, cParentFC);
		super.SGSaveChunk(cFC);

		cFC.SaveString(m_sMeshName);
		cFC.SaveString(m_sMountingDummyName);
		cFC.SaveString(m_sODEMeshClassName);
		cFC.SaveFloat(m_fMass);
		cFC.SaveFloat(m_fPendantFactor);
		cFC.SaveInt(m_iState);
		cFC.SaveObjectRef(m_ODEPart);
		cFC.SaveArrayListRef(m_aJoints);
		cFC.SaveArrayListRef(m_aMountedParts);

		cFC.delete();
	}
}
