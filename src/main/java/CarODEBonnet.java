/**
 * Drives a bonnet that still hangs on its car. Each pre-step pushes the bonnet along its own up
 * vector with a force that grows with forward speed, so it opens above m_fSpeedToOpen and stays
 * open above m_fSpeedToClose or when reversing faster than _MIN_SPEED_BACK. While the bonnet is
 * open it adds air drag to the car's main body, and past 45 degrees open it checks joint damage.
 * The tuning values are saved and loaded in chunk 2005, after the base data and in the same order.
 */
public class CarODEBonnet extends CarODEPart
{
	public void OnDestroy()
	{
		super.OnDestroy();

		GameObject.CrashLog( new StringBuffer("Part: ").append(this).append(",OnDestroy: ").append(m_Part).append(", parent:").append(GetParent()).append("\n").toString());
		if (m_Part != null)			GameObject.CrashLog( new StringBuffer("m_Part.m_Car: ").append(m_Part.m_Car).append("\n").toString());
	}

	float m_fSpeedToOpen			= 80.0f; //km/h
	float m_fSpeedToClose			= 50.0f; //km/h
	float m_fSpeedRandomization		= 10.0f; //km/h
	float m_fMaxSpeed				= 150.0f; //km/h
	float m_fMaxForceMult			= 20.0f;
	float m_fAirResistanceMult		= 180.0f;

	public float m_fJointDamageThresholdAir		= 70000.0f;
	public float m_fJointDamageMultAir			= 0.0001f;

	//our temporary vectors for discarding some GCs
	private static Vector	sm_vBonnetUp		= new Vector();
	private static Vector	sm_vCarUp			= new Vector();
	private static float[]	matrix33s			= new float[9];
	private static Vector	sm_vAirResistance	= new Vector();

	CarODEBonnet()
	{
	}

	private final Vector	m_vrGravity			= new Vector(0,0,0);
	private final Vector	m_vrExtraGravity	= new Vector(0,0,0);
	private final Vector	m_vrSpeed			= new Vector(0,0,0);

	/**
	 * These are cosines of the angle between the bonnet and car up vectors; a cosine below the
	 * 10-degree value counts as open.
	 */
	static float	_CLOSED_BONNET_COS			= (float)Math.cos(0.1745329201221466);	// 10 degrees
	static float	_FULL_OPENED_BONNET_COS		= (float)Math.cos(0.7853981852531433);	// 45 degrees
	static float	_MIN_FORCE					= 100.0f;
	static float	_MIN_SPEED_BACK				= 5.0f; //km/h

	private int m_iProfileOnODEPreStep = 0;

	public void OnODEPreStep(float fInterval)
	{
		super.OnODEPreStep(fInterval);

		if (m_iProfileOnODEPreStep == 0)
			m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "CarODEBonnet");

		ProfileBegin(m_iProfileOnODEPreStep);

		if (m_iBody != 0 && m_Part != null && m_Part.m_iState == CarPartMesh._PART_PENDANT)
		{
			ODE_BodyGetUpVector( m_iBody, sm_vBonnetUp);

			ODE_BodyGetLinearVel(m_iBody, m_vrSpeed);
			// Scales the velocity by 0.036 so it compares with the km/h fields; for example, a
			// velocity of 2000 becomes 72.
			m_vrSpeed.Mul(3.6f * 0.01f);

			float fSpeed = m_vrSpeed.Dot(m_Part.m_Car.GetForwardVectorVolatile());

			// The random jitter of plus or minus half of m_fSpeedRandomization, 5 by default, only
			// changes the speed factor; the thresholds in the force test use the plain fSpeed.
			float m_fSpeedLenRand = Math.abs(fSpeed) +
									GameObject.RandomFloat(-m_fSpeedRandomization * 0.5f, m_fSpeedRandomization * 0.5f);
			m_Part.m_Car.GetUpVector(sm_vCarUp);

			float fBonnetCos = sm_vBonnetUp.Dot(sm_vCarUp);
			boolean bOpened = fBonnetCos < _CLOSED_BONNET_COS;

			float fSpeedFactor;
			float fMinForceMult;

			if (bOpened == false)
			{
				fSpeedFactor = Tools.InterpLinear(m_fSpeedToOpen, m_fMaxSpeed, m_fSpeedLenRand);

				fMinForceMult = 1.1f;
			}
			else
			{
				fSpeedFactor = Tools.InterpLinear(m_fSpeedToClose, m_fMaxSpeed, m_fSpeedLenRand);

				fMinForceMult = 0.0f;

				sm_vAirResistance.Set(m_Part.m_Car.GetForwardVectorVolatile());
				// The drag along the car's forward vector grows with the velocity along the
				// bonnet's up vector and with the absolute speed. Comparing squared lengths
				// applies it only above _MIN_FORCE without a square root.
				sm_vAirResistance.Mul(sm_vBonnetUp.Dot(m_vrSpeed) * Math.abs(fSpeed) * m_fAirResistanceMult);

				if (sm_vAirResistance.Len2() > _MIN_FORCE * _MIN_FORCE)
					m_Part.m_Car.ODE_BodyAddForce(m_Part.m_Car.m_iCarMainBody, sm_vAirResistance);
			}

			ODE_GetWorldGravity(m_vrGravity);
			ODE_GetExtraGravity(m_vrExtraGravity);

			m_vrGravity.Add(m_vrExtraGravity);

			// The multiplier runs from fMinForceMult to m_fMaxForceMult as the speed factor goes
			// from 0 to 1, then is scaled by weight; a closed bonnet starts at 1.1 times its
			// weight.
			float fForce = (fMinForceMult + fSpeedFactor * (m_fMaxForceMult - fMinForceMult)) *
						   GetBodyMass() * m_vrGravity.Len();

			// Reversing turns the push around.
			if (fSpeed < 0.0f)
				fForce *= -1.0f;

			// Example: a closed bonnet at 60, with m_fSpeedToOpen at 80, gets no push; an open one
			// at 60 does, because 60 is above m_fSpeedToClose at 50.
			if (Math.abs(fForce) >= _MIN_FORCE && ((bOpened == false && fSpeed > m_fSpeedToOpen) || (bOpened == true && (fSpeed > m_fSpeedToClose || fSpeed < -_MIN_SPEED_BACK))))
			{
				// Scales the shared up vector in place; it is not read again in this step.
				sm_vBonnetUp.Mul(fForce);
				ODE_BodyAddForce(m_iBody, sm_vBonnetUp);
			}

			if (fBonnetCos < _FULL_OPENED_BONNET_COS)
				CheckJointDamage(m_fJointDamageThresholdAir, m_fJointDamageMultAir);
		}

		ProfileEnd(m_iProfileOnODEPreStep);
	}

	public void SGLoadChunk( FileChunk cParentFC)
	{
		FileChunk.Log("[CarODEBonnet.SGLoadChunk]\n");

		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		// A chunk with another ID skips both the base load and the field loads, so the current
		// values stay, and the chunk is still deleted.
		if (cFC.GetID() == 2005)
		{
			super.SGLoadChunk(cFC);

			m_fSpeedToOpen				= cFC.LoadFloat();
			m_fSpeedToClose				= cFC.LoadFloat();
			m_fSpeedRandomization		= cFC.LoadFloat();
			m_fMaxSpeed					= cFC.LoadFloat();
			m_fMaxForceMult				= cFC.LoadFloat();
			m_fAirResistanceMult		= cFC.LoadFloat();
			m_fJointDamageThresholdAir	= cFC.LoadFloat();
			m_fJointDamageMultAir		= cFC.LoadFloat();
		}

		cFC.delete();
	}

	public void SGSaveChunk( FileChunk cParentFC)
	{
		FileChunk.Log("[CarODEBonnet.SGSaveChunk]\n");

		FileChunk cFC = GameObject.NewChunk( 2005, cParentFC);

		super.SGSaveChunk(cFC);

		cFC.SaveFloat(m_fSpeedToOpen);
		cFC.SaveFloat(m_fSpeedToClose);
		cFC.SaveFloat(m_fSpeedRandomization);
		cFC.SaveFloat(m_fMaxSpeed);
		cFC.SaveFloat(m_fMaxForceMult);
		cFC.SaveFloat(m_fAirResistanceMult);
		cFC.SaveFloat(m_fJointDamageThresholdAir);
		cFC.SaveFloat(m_fJointDamageMultAir);

		cFC.delete();
	}

	public void SGUpdate()
	{
		super.SGUpdate();
	}
}
