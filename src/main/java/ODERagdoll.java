/**
 * Test ragdoll for the physics test module: a torso, a head and four limbs, each its own rigid
 * body, held together by ball joints.
 */
public class ODERagdoll extends Actor
{
	static final int _TORSO = 0;
	static final int _HEAD = 1;
	static final int _ARM_LEFT = 2;
	static final int _ARM_RIGHT = 3;
	static final int _LEG_LEFT = 4;
	static final int _LEG_RIGHT = 5;
	static final int _BODIES_NUM = 6;

	/**
	 * Share of the whole mass each body takes, in body order; the shares add up to 1.
	 */
	static final float[] sm_afMassShare = { 0.5f, 0.08f, 0.06f, 0.06f, 0.15f, 0.15f };

	/**
	 * Body centres relative to the object's position, in cm (x left, y up).
	 */
	static final float[][] sm_afBodyOffset = {
		{ 0.0f, 120.0f, 0.0f },
		{ 0.0f, 170.0f, 0.0f },
		{ 30.0f, 125.0f, 0.0f },
		{ -30.0f, 125.0f, 0.0f },
		{ 10.0f, 45.0f, 0.0f },
		{ -10.0f, 45.0f, 0.0f } };

	/**
	 * Joint anchors for the head and the limbs, all joined to the torso; same frame as above.
	 */
	static final float[][] sm_afJointOffset = {
		{ 0.0f, 155.0f, 0.0f },
		{ 20.0f, 145.0f, 0.0f },
		{ -20.0f, 145.0f, 0.0f },
		{ 10.0f, 90.0f, 0.0f },
		{ -10.0f, 90.0f, 0.0f } };

	float m_fMass = 80.0f;

	int[] m_aiBody = new int[_BODIES_NUM];
	int[] m_aiGeom = new int[_BODIES_NUM];
	int[] m_aiJoint = new int[_BODIES_NUM - 1];

	private final Vector m_vrPos = new Vector(0, 0, 0);
	private final Vector m_vrBox = new Vector(0, 0, 0);

	ODERagdoll()
	{
	}

	void OnCreate()
	{
		super.OnCreate();

		CreateRagdoll();
	}

	void OnDestroy()
	{
		DestroyRagdoll();

		super.OnDestroy();
	}

	void CreateRagdoll()
	{
		DestroyRagdoll();

		int iGlobalSpace = ODE_SpaceGetGlobal();
		Vector vPos = GetPosition();

		for (int i = 0; i < _BODIES_NUM; i++)
		{
			m_aiBody[i] = ODE_BodyCreate("RagdollBody" + i);

			if (i == _HEAD)
			{
				m_aiGeom[i] = ODE_GeomCreateSphere("RagdollHead", iGlobalSpace, 12.0f);
			}
			else if (i == _TORSO)
			{
				m_vrBox.Set(40.0f, 60.0f, 25.0f);
				m_aiGeom[i] = ODE_GeomCreateBox("RagdollTorso", iGlobalSpace, m_vrBox);
			}
			else
			{
				m_aiGeom[i] = ODE_GeomCreateCappedCylinder("RagdollLimb" + i, iGlobalSpace, 7.0f, 60.0f);
			}
			ODE_GeomSetBody(m_aiGeom[i], m_aiBody[i]);

			m_vrPos.Set(vPos.fX + sm_afBodyOffset[i][0], vPos.fY + sm_afBodyOffset[i][1], vPos.fZ + sm_afBodyOffset[i][2]);
			ODE_BodySetPosition(m_aiBody[i], m_vrPos);
		}

		ApplyMass();

		// every other body hangs on the torso
		for (int i = 0; i < m_aiJoint.length; i++)
		{
			m_aiJoint[i] = ODE_JointCreateBall("RagdollJoint" + i, 0);
			ODE_JointAttach(m_aiJoint[i], m_aiBody[_TORSO], m_aiBody[i + 1]);
			m_vrPos.Set(vPos.fX + sm_afJointOffset[i][0], vPos.fY + sm_afJointOffset[i][1], vPos.fZ + sm_afJointOffset[i][2]);
			ODE_JointSetBallAnchor(m_aiJoint[i], m_vrPos);
		}
	}

	void ApplyMass()
	{
		for (int i = 0; i < _BODIES_NUM; i++)
		{
			if (m_aiBody[i] == 0)
				continue;

			float fMass = m_fMass * sm_afMassShare[i];
			if (i == _HEAD)
			{
				ODE_BodyMassSetSphereTotal(m_aiBody[i], fMass, 12.0f);
			}
			else if (i == _TORSO)
			{
				m_vrBox.Set(40.0f, 60.0f, 25.0f);
				ODE_BodyMassSetBoxTotal(m_aiBody[i], fMass, m_vrBox);
			}
			else
			{
				ODE_BodyMassSetCappedCylinderTotal(m_aiBody[i], fMass, 2, 7.0f, 60.0f);
			}
		}
	}

	void DestroyRagdoll()
	{
		for (int i = 0; i < m_aiJoint.length; i++)
		{
			if (m_aiJoint[i] != 0)
			{
				ODE_JointDestroy(m_aiJoint[i]);
				m_aiJoint[i] = 0;
			}
		}
		for (int i = 0; i < _BODIES_NUM; i++)
		{
			if (m_aiGeom[i] != 0)
			{
				ODE_GeomDestroy(m_aiGeom[i]);
				m_aiGeom[i] = 0;
			}
			if (m_aiBody[i] != 0)
			{
				ODE_BodyDestroy(m_aiBody[i]);
				m_aiBody[i] = 0;
			}
		}
	}

	/**
	 * Spreads the whole mass over the bodies by their shares.
	 */
	public void ODERagdoll_SetMass(float fMass)
	{
		m_fMass = fMass;
		ApplyMass();
	}
}
