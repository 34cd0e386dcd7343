/**
 * Car in menu mode that attaches a steering-wheel mesh to its DDriver element and switches
 * rendering on or off for the body, each wheel mesh and the steering wheel together. Its physics
 * setup sets both water friction values to -1 and turns wind off. After each physics update it
 * snaps the X and Z of its position back to zero at most once every _MIN_POS_CORRECTION_TIME of
 * ODE time, leaving the height free. SGUpdate sets the correction timer back to -1.
 */
public class CarInMenu extends Car
{
	Vector		m_vRotateAxis = new Vector( 0.0f, 1.0f, 0.0f);
	float		m_fRotateAngSpeed = 0.0f;
	MeshObject 	m_cSteeringWheel = null;

	public CarInMenu()
	{
		m_bMenuMode = true;
	}

	public void Init()
	{
		super.Init();

		SetBlobForce(true);
	}

	void OnDestroy()
	{
		super.OnDestroy();

		// Children, including the attached steering wheel, are deleted after the base teardown.
		DeleteAllChildren();
	}

	public void LoadMesh()
	{
		GameObject.CrashLogTest( new StringBuffer("SETTING SKIN ").append(SkinName).append(" FOR ").append(MeshName).toString());
		super.LoadMesh();
	}

	public void EnableRendering( boolean bEnable)
	{
		super.EnableRendering( bEnable);

		for (int i = 0; i < m_aWheels.length; i++)
		{
			// Slots without a wheel and wheels without a mesh are skipped rather than failing.
			if (m_aWheels[i] == null) continue;

			MeshObject wheelMesh = m_aWheels[i].GetMesh();

			if (wheelMesh == null) continue;

			wheelMesh.EnableRendering( bEnable);
		}

		if (m_cSteeringWheel != null)
			m_cSteeringWheel.EnableRendering( bEnable);
	}

	public void CreateODEStuff()
	{
		super.CreateODEStuff();

		ODE_SetContactParamsIgnore( 5, 0, true);

		m_fWaterFriction = -1.0f;
		m_fWaterFrictionStatic = -1.0f;

		ODE_EnableWind( false);

		m_cSteeringWheel = (MeshObject)CreateObjectNoInit("MeshObject");

		// Car IDs that contain "bus", "but" or "bud" in any case get the bus steering-wheel mesh;
		// all other IDs get the standard one.
		if (m_CarInfo.m_sID.toLowerCase().indexOf("bus") < 0 && m_CarInfo.m_sID.toLowerCase().indexOf("but") < 0 && m_CarInfo.m_sID.toLowerCase().indexOf("bud") < 0)
			m_cSteeringWheel.MeshName = "SteeringWheel.3da";
		else
			m_cSteeringWheel.MeshName = "SteeringWheelBus.3da";

		m_cSteeringWheel.InitObject();
		m_cSteeringWheel.ActivateOnModule();
		m_cSteeringWheel.ClearFlag(1);
		int iElem = GetElementID("DDriver");
		AttachChild(m_cSteeringWheel, iElem);
	}

	/**
	 * Unlike CreateODEStuff, this does not call ActivateOnModule or ClearFlag(1) on the new wheel.
	 */
	public void AttachSteeringWheel()
	{
		m_cSteeringWheel = (MeshObject)CreateObjectNoInit("MeshObject");

		if (m_CarInfo.m_sID.toLowerCase().indexOf("bus") < 0 && m_CarInfo.m_sID.toLowerCase().indexOf("but") < 0 && m_CarInfo.m_sID.toLowerCase().indexOf("bud") < 0)
			m_cSteeringWheel.MeshName = "SteeringWheel.3da";
		else
			m_cSteeringWheel.MeshName = "SteeringWheelBus.3da";

		m_cSteeringWheel.InitObject();

		int iElem = GetElementID("DDriver");
		AttachChild(m_cSteeringWheel, iElem);
	}

	//
	// Hacked movement(!)
	//
	float m_fLastPosCorrectionTime = -1.0f;
	static float _MIN_POS_CORRECTION_TIME =	2.0f;

	public void OnODEPreStep( float fStepSize)
	{
	}

	private int m_iProfileOnODEPostUpdate = 0;

	public void OnODEPostUpdate()
	{
		super.OnODEPostUpdate();

		if (m_iProfileOnODEPostUpdate == 0)
			m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "CarInMenu");

		ProfileBegin(m_iProfileOnODEPostUpdate);

		float fCurrentTime = ODE_GetCurrentTime();

		// If ODE time has gone back, the stored time is pulled back with it: at time 0.5 after a
		// stored 10, the next correction comes once time passes 2.5.
		if (fCurrentTime < m_fLastPosCorrectionTime)
			m_fLastPosCorrectionTime = fCurrentTime;

		// With the stored value at -1, the first correction happens once the time passes 1.0.
		if (m_fLastPosCorrectionTime + _MIN_POS_CORRECTION_TIME < fCurrentTime)
		{
			Vector vPos = GetPosition();
			vPos.fX = 0;
			vPos.fZ = 0;

			SetPosition(vPos);

			m_fLastPosCorrectionTime = fCurrentTime;
		}

		ProfileEnd(m_iProfileOnODEPostUpdate);
	}

	void OnCarSetupSettingsChanged()
	{
		ApplyCarSettings();
	}

	public void SetRotateAngSpeed( float fAngSpeed)				{ m_fRotateAngSpeed = fAngSpeed; }
	public float GetRotateAngSpeed()							{ return m_fRotateAngSpeed; }

	public void SGUpdate()
	{
		super.SGUpdate();

		m_fLastPosCorrectionTime = -1;
	}
}
