/**
 * A car lamp: headlight (road light), brake light or reversing light. A lamp that is on shows its
 * glow element on the car; a broken lamp stays dark. The car's lights controller switches the
 * lamps of each kind together.
 *
 * Block in the car script:
 *
 *	Light("<id>")
 *	{
 *		Type("road" | "brake" | "reverse")
 *		Element("<glow element of the mesh>")
 *		... CarPart keys (Health, RepairGroup, ...)
 *	}
 */
public class Light extends CarPart
{
	public static final int _LIGHT_ROAD = 1;
	public static final int _LIGHT_BRAKE = 2;
	public static final int _LIGHT_REVERSE = 4;

	public int m_nType = _LIGHT_ROAD;
	public String m_sElementName = null;

	int m_iElement = -1;
	boolean m_bOn = false;
	boolean m_bBroken = false;

	Light()
	{
	}

	Light(String sID)
	{
		super(sID);
	}

	public void ProcessScrKey(ParseKeyword cKey)
	{
		if (cKey.Equals("Type"))
		{
			String sType = cKey.GetSParam(0).toLowerCase();
			if (sType.equals("brake"))
				m_nType = _LIGHT_BRAKE;
			else if (sType.equals("reverse"))
				m_nType = _LIGHT_REVERSE;
			else
				m_nType = _LIGHT_ROAD;
		}
		else if (cKey.Equals("Element"))
			m_sElementName = cKey.GetSParam(0);
		else
			super.ProcessScrKey(cKey);
	}

	public void Install(Car cCar)
	{
		super.Install(cCar);

		m_iElement = -1;
		if (m_Mesh != null && m_sElementName != null)
			m_iElement = m_Mesh.GetElementID(m_sElementName);

		if (cCar != null)
			cCar.m_LightsController.AddLight(this);

		UpdateStateFromHealth(true);
	}

	public void Uninstall(boolean bDetachOnly)
	{
		if (m_Car != null)
			m_Car.m_LightsController.RemoveLight(this);

		m_iElement = -1;
		super.Uninstall(bDetachOnly);
	}

	public void SetOn(boolean bOn)
	{
		m_bOn = bOn;
		UpdateVisual();
	}

	public boolean IsOn()
	{
		return m_bOn && !m_bBroken;
	}

	/**
	 * A lamp broken by a crash keeps its health.
	 */
	public void SetBroken(boolean bBroken, boolean bSilentMode)
	{
		m_bBroken = bBroken;
		UpdateVisual();
	}

	public void TakeDamage(float fDamage)
	{
		if (fDamage <= m_fDamageThreshold)
			return;

		super.TakeDamage(fDamage);
		UpdateStateFromHealth(false);
	}

	public void Repair()
	{
		super.Repair();
		SetBroken(false, true);
	}

	/**
	 * A lamp with no health left is broken.
	 */
	public void UpdateStateFromHealth(boolean bSilentMode)
	{
		super.UpdateStateFromHealth(bSilentMode);

		boolean bBroken = (m_fMaxHealth > 0.0f && m_fHealth <= 0.0f);
		if (bBroken != m_bBroken)
			SetBroken(bBroken, bSilentMode);
		else
			UpdateVisual();
	}

	void UpdateVisual()
	{
		if (m_Mesh == null || m_iElement < 0)
			return;

		if (IsOn())
			m_Mesh.UnhideElement(m_iElement);
		else
			m_Mesh.HideElement(m_iElement);
	}

	public Object clone() throws CloneNotSupportedException
	{
		Light cLight = (Light)super.clone();
		cLight.m_iElement = -1;
		cLight.m_bOn = false;
		return cLight;
	}

	public void CopyStateFrom(ICarPart cPart)
	{
		super.CopyStateFrom(cPart);
		m_bBroken = ((Light)cPart).m_bBroken;
	}

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Light.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_CAR_PART)
		{
			super.SGLoadChunk(cFC);
			m_nType = cFC.LoadInt();
			m_sElementName = cFC.LoadString();
			m_iElement = cFC.LoadInt();
			m_bOn = cFC.LoadBool();
			m_bBroken = cFC.LoadBool();
		}
		cFC.delete();
	}

	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Light.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CAR_PART, cParentFC);
		super.SGSaveChunk(cFC);
		cFC.SaveInt(m_nType);
		cFC.SaveString(m_sElementName);
		cFC.SaveInt(m_iElement);
		cFC.SaveBool(m_bOn);
		cFC.SaveBool(m_bBroken);
		cFC.delete();
	}

	public void SGUpdate()
	{
		super.SGUpdate();
		UpdateVisual();
	}
}
