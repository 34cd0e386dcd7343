import java.util.ArrayList;

/**
 * A set of four tyres. Installing the set installs its four wheels (front left, front right, rear
 * left, rear right); the wheels wear the set's mesh and tyre type.
 *
 * Script keys on top of CarPart's: Mesh(wheel mesh), Type(tyre type).
 */
public class Tyres extends CarPart
{
	static final float _WHEEL_HEALTH = 100.0f;

	/**
	 * Tyre type, an index of the tyre columns of SurfaceDescription.
	 */
	public int m_nType = 0;
	public String m_sMeshName = "Data\\Cars\\G1S\\Wheels\\G1S_Slick.3da";

	/**
	 * The four Wheel parts, in wheel index order.
	 */
	public ArrayList m_aWheels = new ArrayList();

	Tyres()
	{
		CreateWheels();
	}

	Tyres(String sID)
	{
		super(sID);
		CreateWheels();
	}

	void CreateWheels()
	{
		for (int i = 0; i < 4; i++)
		{
			Wheel cWheel = new Wheel();
			cWheel.m_sID = new StringBuffer("Wheel").append(i).toString();
			cWheel.m_nWheelIdx = i;
			cWheel.m_sRepairGroup = "wheels";
			cWheel.ResetHealth(_WHEEL_HEALTH);
			cWheel.SetTyres(this);
			m_aWheels.add(cWheel);
		}
	}

	public void ProcessScrKey(ParseKeyword cKey)
	{
		if (cKey.Equals("Mesh"))
			m_sMeshName = cKey.GetSParam(0);
		else if (cKey.Equals("Type"))
			m_nType = cKey.GetIParam(0);
		else
			super.ProcessScrKey(cKey);
	}

	public ArrayList GetMountedParts()
	{
		return m_aWheels;
	}

	public void Install(Car cCar)
	{
		super.Install(cCar);

		for (int i = 0; i < m_aWheels.size(); i++)
		{
			Wheel cWheel = (Wheel)m_aWheels.get(i);
			cWheel.SetTyres(this);
			cWheel.Install(cCar);
			cWheel.SetTyreParams(this);
		}
	}

	public void Uninstall(boolean bDetachOnly)
	{
		for (int i = 0; i < m_aWheels.size(); i++)
			((Wheel)m_aWheels.get(i)).Uninstall(bDetachOnly);

		super.Uninstall(bDetachOnly);
	}

	public void delete()
	{
		for (int i = 0; i < m_aWheels.size(); i++)
			((Wheel)m_aWheels.get(i)).delete();

		super.delete();
	}

	public void Repair()
	{
		super.Repair();

		for (int i = 0; i < m_aWheels.size(); i++)
			((Wheel)m_aWheels.get(i)).Repair();
	}

	/**
	 * Each set has its own four wheels.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Tyres cTyres = (Tyres)super.clone();

		cTyres.m_aWheels = new ArrayList();
		for (int i = 0; i < m_aWheels.size(); i++)
		{
			Wheel cWheel = (Wheel)((Wheel)m_aWheels.get(i)).clone();
			cWheel.SetTyres(cTyres);
			cTyres.m_aWheels.add(cWheel);
		}
		return cTyres;
	}

	public void CopyStateFrom(ICarPart cPart)
	{
		super.CopyStateFrom(cPart);

		Tyres cTyres = (Tyres)cPart;
		for (int i = 0; i < m_aWheels.size() && i < cTyres.m_aWheels.size(); i++)
			((Wheel)m_aWheels.get(i)).CopyStateFrom((Wheel)cTyres.m_aWheels.get(i));
	}

	/**
	 * Damage of the set, 0 to 1, averaged over the wheels: the wear of the rubber, or the whole
	 * wheel when it came off. (CarPart gives 0 for a set; the repair shop asks about worn sets.)
	 */
	public float GetDamagePercent()
	{
		if (m_aWheels.size() == 0)
			return 0.0f;

		float fDamage = 0.0f;
		for (int i = 0; i < m_aWheels.size(); i++)
		{
			Wheel cWheel = (Wheel)m_aWheels.get(i);
			if (cWheel.m_iState == CarPartMesh._PART_SEPARATE)
				fDamage += 1.0f;
			else
				fDamage += 1.0f - cWheel.m_fTyreHealthPerc / 100.0f;
		}
		return fDamage / m_aWheels.size();
	}

	/**
	 * Whole percent of GetDamagePercent; any damage gives at least 1.
	 */
	public int GetIntDamagePercent()
	{
		float fDamage = GetDamagePercent() * 100.0f;
		int nDamage = (int)fDamage;
		if (nDamage == 0 && fDamage > 0.0f)
			return 1;
		return nDamage;
	}

	/**
	 * Wear of the rubber, 0 to 1, averaged over the wheels; remounting a wheel that fell off
	 * leaves its tyre as worn as it was.
	 */
	public float GetDamagePercentAfterWheelsRemount()
	{
		if (m_aWheels.size() == 0)
			return 0.0f;

		float fDamage = 0.0f;
		for (int i = 0; i < m_aWheels.size(); i++)
			fDamage += 1.0f - ((Wheel)m_aWheels.get(i)).m_fTyreHealthPerc / 100.0f;
		return fDamage / m_aWheels.size();
	}

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Tyres.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_TYRES)
		{
			super.SGLoadChunk(cFC);
			m_nType = cFC.LoadInt();
			m_sMeshName = cFC.LoadString();
			m_aWheels = cFC.LoadArrayListRef();
		}
		cFC.delete();
	}

	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Tyres.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_TYRES, cParentFC);
		super.SGSaveChunk(cFC);
		cFC.SaveInt(m_nType);
		cFC.SaveString(m_sMeshName);
		cFC.SaveArrayListRef(m_aWheels);
		cFC.delete();
	}
}
