import java.util.ArrayList;
import java.util.HashMap;

/**
 * A car built from its CarInfo: the body mesh and the physics of WV_Vehicle, with the parts of
 * the CarInfo mounted as copies (so a race damages the car and not the garage's parts until the
 * state is copied back), the wheels, lights and glass, the damage they take, the car's sound
 * mode and its setup. CarInMenu shows a car in the menus; CarFX, CarReplayable and CarInRace
 * drive it in a race.
 */
public class Car extends WV_Vehicle
{
	//////////////////////////////////////////////////////////////////////
	// Sound modes: full for the player's and near cars, low for far and remote ones (no part
	// sounds), off for ghosts.
	//////////////////////////////////////////////////////////////////////

	public static final int CAR_SOUND_MODE_OFF = 0;
	public static final int CAR_SOUND_MODE_LOW = 1;
	public static final int CAR_SOUND_MODE_FULL = 2;

	int m_nCarSoundMode = CAR_SOUND_MODE_FULL;

	/**
	 * Chassis contacts faster than this (cm/s, about 11 km/h) strike sparks and do damage.
	 */
	static final float _COLLISION_SPEED_THRESHOLD_CMS = 300.0f;

	/**
	 * Damage per cm/s of contact speed above the threshold.
	 */
	static final float _COLLISION_DAMAGE_PER_CMS = 0.01f;

	static final float _LIGHTS_UPDATE_INTERVAL = 0.1f;
	static final float _DIRT_UPDATE_INTERVAL = 1.0f;
	static final float _DIRT_CHANGE_PER_UPDATE = 0.05f;

	/**
	 * Damage grid over the car's box: cells 0..2 from left to right, bottom to top and rear to
	 * front (see CarPart AddGridLocation).
	 */
	static final int _GRID_CELLS = 3;

	/**
	 * When set, cloning a part that has no unique code yet is logged; CarInfo clears it while it
	 * numbers new lights and glass.
	 */
	static boolean sm_bLogCloningUninitialized = true;

	public CarInfo m_CarInfo = null;
	/**
	 * The track the car races on; null in the menus.
	 */
	public TrackModule m_Module = null;

	boolean m_bMenuMode = false;
	public boolean m_bGhost = false;
	public boolean m_bGhostNet = false;

	/**
	 * Damage points collected since the last reset (start position, new health).
	 */
	public float m_fPoints = 0.0f;
	/**
	 * Set when parts took damage, for whoever shows the car's damage.
	 */
	boolean m_bNewDamage = false;

	float m_fLastLightsUpdateTime = 0.0f;
	float m_fLastDirtUpdateTime = 0.0f;
	float m_fDirtLevel = 0.0f;

	/**
	 * While a collision is handled: the velocity of the hit point, which glass breaking uses.
	 */
	boolean m_bCollisionToHandle = false;
	Vector m_vLastCollisionVelocity = new Vector(0.0f, 0.0f, 0.0f);

	/**
	 * The mounted parts (copies of the CarInfo's parts); parts that fell off go to
	 * m_aDetachedParts until repaired.
	 */
	public ArrayList<ICarPart> m_aInstalledParts = new ArrayList<ICarPart>();
	public ArrayList m_aDetachedParts = new ArrayList();
	public ArrayList m_aGlass = new ArrayList();
	/**
	 * Install slot name -> mounted part.
	 */
	public HashMap m_aPartsSlots = new HashMap();
	/**
	 * The meshes of the car's parts, which follow the car's rendering and detail settings.
	 */
	public ArrayList m_aCarMeshes = new ArrayList();

	public LightsController m_LightsController = new LightsController();

	/**
	 * Stands in for the body part while the car has none mounted.
	 */
	Body m_cDefaultBody = null;

	// Mesh elements of the wheels, in wheel index order (front left, front right, rear left,
	// rear right): the dummy a wheel hangs on, the element turned by its rotation and the
	// element steering turns.
	public String[] m_asElemWheelAttach = { "DWheelFL", "DWheelFR", "DWheelRL", "DWheelRR" };
	public String[] m_asElemWheelRotation = { "FL_Brake", "FR_Brake", "RL_Brake", "RR_Brake" };
	public String[] m_asElemWheelTurn = { "FL_SteerShaft", "FR_SteerShaft", null, null };

	static final String _DEFAULT_TYRES_ID = "DefaultTyres";

	//////////////////////////////////////////////////////////////////////
	// The last checkpoint a car passed, as sent between network players.
	//////////////////////////////////////////////////////////////////////

	static class CheckpointInfo
	{
		int m_nCheckpointIndex = -1;
		int m_nTrackCheckpointIndex = -1;
		float m_fTime = 0.0f;

		CheckpointInfo()
		{
		}

		CheckpointInfo(int nCheckpointIndex, int nTrackCheckpointIndex, float fTime)
		{
			m_nCheckpointIndex = nCheckpointIndex;
			m_nTrackCheckpointIndex = nTrackCheckpointIndex;
			m_fTime = fTime;
		}

		boolean IsValid()
		{
			return m_nCheckpointIndex >= 0 && m_nTrackCheckpointIndex >= 0;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// The car's lamps, switched by kind: road lights by the driver, brake and reversing lights
	// by the car.
	//////////////////////////////////////////////////////////////////////

	static class LightsController
	{
		ArrayList m_aLights = new ArrayList();
		int m_nLightsMode = 0;

		void AddLight(Light cLight)
		{
			if (!m_aLights.contains(cLight))
				m_aLights.add(cLight);
			cLight.SetOn((m_nLightsMode & cLight.m_nType) != 0);
		}

		void RemoveLight(Light cLight)
		{
			m_aLights.remove(cLight);
		}

		int GetLightsMode()
		{
			return m_nLightsMode;
		}

		void SetLightsMode(int nMode)
		{
			m_nLightsMode = nMode;
			for (int i = 0; i < m_aLights.size(); i++)
			{
				Light cLight = (Light)m_aLights.get(i);
				cLight.SetOn((m_nLightsMode & cLight.m_nType) != 0);
			}
		}

		void SetLights(int nType, boolean bOn)
		{
			int nMode = bOn ? (m_nLightsMode | nType) : (m_nLightsMode & ~nType);
			if (nMode != m_nLightsMode)
				SetLightsMode(nMode);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Creation
	//////////////////////////////////////////////////////////////////////

	/**
	 * Builds the car of cCarInfo: mesh, parts and physics (Init), then its setup. A car in the
	 * menus passes no race and no driver.
	 */
	public void InitCar(Race cRace, RaceDriver cDriver, CarInfo cCarInfo)
	{
		m_CarInfo = cCarInfo;
		if (GetModule() instanceof TrackModule)
			m_Module = (TrackModule)GetModule();
		else
			m_Module = null;

		if (m_CarInfo != null)
		{
			m_fWeight = m_CarInfo.m_nWeight;
			if (m_CarInfo.m_fWeightFrontRatio > 0.0f)
				m_fWeightFrontRatio = m_CarInfo.m_fWeightFrontRatio;
			if (m_CarInfo.m_fWeightBottomRatio > 0.0f)
				m_fWeightBottomRatio = m_CarInfo.m_fWeightBottomRatio;
		}

		Init();

		if (m_CarInfo != null)
		{
			if (m_CarInfo.m_fMaxRPM > 0.0f)
				SetMaxRPM(m_CarInfo.m_fMaxRPM);
			if (m_CarInfo.m_fMaxRPMHUD > 0.0f)
				SetMaxRPMHud(m_CarInfo.m_fMaxRPMHUD);
			SetGearChangeTime(m_CarInfo.m_fGearChangeTime);
		}

		ApplyCarSettings();
		ApplyPartsModifiers();
	}

	/**
	 * The car's mesh and skin come from its CarInfo: the ghost skin for ghosts, the menu skin in
	 * the menus.
	 */
	void LoadCarMesh()
	{
		if (m_CarInfo != null)
		{
			if (m_CarInfo.m_sMesh != null)
				MeshName = m_CarInfo.m_sMesh;

			String sSkin = m_CarInfo.m_sSkinNormal;
			if (m_bGhost || m_bGhostNet)
				sSkin = m_CarInfo.m_sSkinGhost;
			else if (m_bMenuMode)
				sSkin = m_CarInfo.m_sSkinMenu;
			if (sSkin != null)
				SkinName = sSkin;
		}
		LoadMesh();

		super.LoadCarMesh();
	}

	/**
	 * Mounts copies of the CarInfo's parts, lights and glass; a car without tyres gets its default
	 * tyres, so every wheel exists before the physics is built.
	 */
	void InstallParts()
	{
		// the wheels' physics bodies stay with the car when its wheels are mounted again
		int[] aiWheelBodies = new int[4];
		if (m_aPhysicsWheels != null)
			for (int i = 0; i < m_aPhysicsWheels.length && i < aiWheelBodies.length; i++)
				if (m_aPhysicsWheels[i] != null)
					aiWheelBodies[i] = m_aPhysicsWheels[i].m_iWheelBody;

		UninstallAllParts();

		if (m_aWheels == null)
			m_aWheels = new IWV_Wheel[4];
		if (m_aPhysicsWheels == null)
			m_aPhysicsWheels = new WV_PhWheel[4];

		if (m_CarInfo == null)
			return;

		ArrayList aParts = m_CarInfo.GetMountedPartsList();
		for (int i = 0; i < aParts.size(); i++)
			InstallPartCopy((ICarPart)aParts.get(i));

		for (int i = 0; i < m_CarInfo.m_aLights.size(); i++)
			InstallPartCopy((ICarPart)m_CarInfo.m_aLights.get(i));

		for (int i = 0; i < m_CarInfo.m_aGlass.size(); i++)
			InstallPartCopy((ICarPart)m_CarInfo.m_aGlass.get(i));

		if (!HasAllWheels())
			InstallPartCopy(GetDefaultTyres());

		for (int i = 0; i < m_aPhysicsWheels.length; i++)
			if (m_aPhysicsWheels[i] != null && m_aPhysicsWheels[i].m_iWheelBody == 0)
				m_aPhysicsWheels[i].m_iWheelBody = aiWheelBodies[i];
	}

	boolean HasAllWheels()
	{
		for (int i = 0; i < m_aWheels.length; i++)
			if (m_aWheels[i] == null)
				return false;
		return true;
	}

	/**
	 * The CarInfo's default tyres from the game logic, or a plain set when there are none.
	 */
	Tyres GetDefaultTyres()
	{
		if (m_CarInfo != null && m_CarInfo.m_sDefaultTyresID != null && RallyGame.GetGameLogic() != null)
		{
			ICarPart cPart = RallyGame.GetGameLogic().FindPart(m_CarInfo.m_sDefaultTyresID);
			if (cPart instanceof Tyres)
				return (Tyres)cPart;
		}
		Tyres cTyres = new Tyres(_DEFAULT_TYRES_ID);
		cTyres.m_sInstallSlot = "tyres";
		return cTyres;
	}

	/**
	 * A copy of the part, keeping the unique codes of the part and of the parts mounted on it, so
	 * the copy can be matched with the original.
	 */
	static ICarPart MakePartClone(ICarPart cPart)
	{
		if (cPart == null)
			return null;

		if (sm_bLogCloningUninitialized && cPart.GetUniquePartCode() == -1)
			GameObject.CrashLogWarning("[Car.MakePartClone] part " + cPart.GetID() + " has no unique code\n");

		ICarPart cClone = null;
		try
		{
			cClone = (ICarPart)cPart.clone();
		}
		catch (CloneNotSupportedException e)
		{
			GameObject.CrashLogError("[Car.MakePartClone] part " + cPart.GetID() + " cannot be cloned\n");
			return null;
		}
		CopyPartCodes(cPart, cClone);
		return cClone;
	}

	static void CopyPartCodes(ICarPart cFrom, ICarPart cTo)
	{
		cTo.SetUniquePartCode(cFrom.GetUniquePartCode());
		cTo.SetUniqueCarCode(cFrom.GetUniqueCarCode());

		ArrayList aFrom = cFrom.GetMountedParts();
		ArrayList aTo = cTo.GetMountedParts();
		if (aFrom != null && aTo != null && aFrom.size() == aTo.size())
		{
			for (int i = 0; i < aFrom.size(); i++)
				CopyPartCodes((ICarPart)aFrom.get(i), (ICarPart)aTo.get(i));
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Parts
	//////////////////////////////////////////////////////////////////////

	/**
	 * Mounts a copy of cPart in its slot, in place of the part there. Returns the part taken out
	 * of the slot, or null.
	 */
	public ICarPart InstallPart(ICarPart cPart)
	{
		return InstallPartCopy(cPart);
	}

	ICarPart InstallPartCopy(ICarPart cPart)
	{
		ICarPart cCopy = MakePartClone(cPart);
		if (cCopy == null)
			return null;

		ICarPart cOld = null;
		if (cCopy instanceof Light)
		{
			cCopy.SetOwnerMesh(this);
		}
		else if (cCopy instanceof Glass)
		{
			cCopy.SetOwnerMesh(this);
		}
		else
		{
			String sSlot = cCopy.GetInstallSlot();
			if (sSlot != null)
				cOld = UninstallPartFromSlot(sSlot, false);
			if (sSlot != null)
				m_aPartsSlots.put(sSlot, cCopy);
			m_aInstalledParts.add(cCopy);
		}

		cCopy.Install(this);
		ApplyPartsModifiers();
		return cOld;
	}

	/**
	 * Takes the part out of the slot (installed or fallen off); with bDetachOnly its mesh stays
	 * where it is. Returns the part, or null for an empty slot.
	 */
	public ICarPart UninstallPartFromSlot(String sSlot, boolean bDetachOnly)
	{
		ICarPart cPart = (ICarPart)m_aPartsSlots.remove(sSlot);
		if (cPart == null)
			return null;

		m_aInstalledParts.remove(cPart);
		m_aDetachedParts.remove(cPart);
		cPart.Uninstall(bDetachOnly);
		if (!bDetachOnly)
			cPart.delete();
		return cPart;
	}

	void UninstallAllParts()
	{
		while (m_aInstalledParts.size() > 0)
		{
			ICarPart cPart = (ICarPart)m_aInstalledParts.remove(m_aInstalledParts.size() - 1);
			cPart.Uninstall(false);
			cPart.delete();
		}
		while (m_aDetachedParts.size() > 0)
		{
			ICarPart cPart = (ICarPart)m_aDetachedParts.remove(m_aDetachedParts.size() - 1);
			cPart.Uninstall(false);
			cPart.delete();
		}
		while (m_aGlass.size() > 0)
		{
			ICarPart cPart = (ICarPart)m_aGlass.get(m_aGlass.size() - 1);
			cPart.Uninstall(false);
			m_aGlass.remove(cPart);
			cPart.delete();
		}
		while (m_LightsController.m_aLights.size() > 0)
		{
			ICarPart cPart = (ICarPart)m_LightsController.m_aLights.get(m_LightsController.m_aLights.size() - 1);
			cPart.Uninstall(false);
			m_LightsController.m_aLights.remove(cPart);
			cPart.delete();
		}
		m_aPartsSlots.clear();

		if (m_aWheels != null)
			for (int i = 0; i < m_aWheels.length; i++)
				m_aWheels[i] = null;
		if (m_aPhysicsWheels != null)
			for (int i = 0; i < m_aPhysicsWheels.length; i++)
				m_aPhysicsWheels[i] = null;
	}

	/**
	 * Puts cWheel in its place among the car's wheels (Wheel.Install).
	 */
	void ChangeWheelTo(Wheel cWheel)
	{
		int i = cWheel.m_nWheelIdx;
		if (i < 0 || i >= 4)
			return;

		if (m_aWheels == null)
			m_aWheels = new IWV_Wheel[4];
		if (m_aPhysicsWheels == null)
			m_aPhysicsWheels = new WV_PhWheel[4];

		// a new wheel in place of another keeps its physics body
		if (m_aPhysicsWheels[i] != null && m_aPhysicsWheels[i] != cWheel && cWheel.m_iWheelBody == 0)
			cWheel.m_iWheelBody = m_aPhysicsWheels[i].m_iWheelBody;

		m_aWheels[i] = cWheel;
		m_aPhysicsWheels[i] = cWheel;
		cWheel.SetOwnerMeshParams(m_asElemWheelAttach[i], m_asElemWheelRotation[i], m_asElemWheelTurn[i]);

		RefreshWheelsMassAndRadius();
	}

	void AddGlass(Glass cGlass)
	{
		if (!m_aGlass.contains(cGlass))
			m_aGlass.add(cGlass);
	}

	void RemoveGlass(Glass cGlass)
	{
		m_aGlass.remove(cGlass);
	}

	Body GetCarBody()
	{
		ICarPart cBody = (ICarPart)m_aPartsSlots.get("body");
		if (cBody instanceof Body)
			return (Body)cBody;

		for (int i = 0; i < m_aInstalledParts.size(); i++)
			if (m_aInstalledParts.get(i) instanceof Body)
				return (Body)m_aInstalledParts.get(i);

		if (m_cDefaultBody == null)
			m_cDefaultBody = new Body("Body");
		return m_cDefaultBody;
	}

	/**
	 * A part that fell off leaves the installed parts until it is repaired.
	 */
	void OnPartStateChanged(ICarPart cPart, int iState)
	{
		if (cPart instanceof Wheel || cPart instanceof Glass)
			return;

		if (iState == CarPartMesh._PART_SEPARATE)
		{
			if (m_aInstalledParts.remove(cPart) && !m_aDetachedParts.contains(cPart))
				m_aDetachedParts.add(cPart);
		}
		else if (m_aDetachedParts.remove(cPart) && !m_aInstalledParts.contains(cPart))
		{
			m_aInstalledParts.add(cPart);
		}
		m_bNewDamage = true;
	}

	/**
	 * Repairs every part, puts fallen parts back and mends glass, lamps and wheels.
	 */
	public void Repair()
	{
		ArrayList aParts = new ArrayList(m_aDetachedParts);
		aParts.addAll(m_aInstalledParts);
		for (int i = 0; i < aParts.size(); i++)
			((ICarPart)aParts.get(i)).Repair();

		for (int i = 0; i < m_aGlass.size(); i++)
			((ICarPart)m_aGlass.get(i)).Repair();

		for (int i = 0; i < m_LightsController.m_aLights.size(); i++)
			((ICarPart)m_LightsController.m_aLights.get(i)).Repair();

		if (m_aWheels != null)
			for (int i = 0; i < m_aWheels.length; i++)
				if (m_aWheels[i] instanceof Wheel)
					((Wheel)m_aWheels[i]).Repair();

		ApplyPartsModifiers();
		m_bNewDamage = true;
	}

	/**
	 * Repairs the car's copy of the part with this unique code, wherever it is mounted.
	 */
	void RepairPartByUniqueID(int nCode)
	{
		ICarPart cPart = FindPartByUniqueCode(nCode);
		if (cPart == null)
			return;

		cPart.Repair();
		ApplyPartsModifiers();
		m_bNewDamage = true;
	}

	ICarPart FindPartByUniqueCode(int nCode)
	{
		ArrayList aParts = GetAllParts();
		for (int i = 0; i < aParts.size(); i++)
		{
			ICarPart cPart = (ICarPart)aParts.get(i);
			if (cPart.GetUniquePartCode() == nCode)
				return cPart;
		}
		return null;
	}

	/**
	 * Every part of the car: installed and fallen parts with the parts mounted on them, glass and
	 * lamps.
	 */
	ArrayList GetAllParts()
	{
		ArrayList aAll = new ArrayList();
		ArrayList aTop = new ArrayList(m_aInstalledParts);
		aTop.addAll(m_aDetachedParts);
		for (int i = 0; i < aTop.size(); i++)
			AddPartTree((ICarPart)aTop.get(i), aAll);
		for (int i = 0; i < m_aGlass.size(); i++)
			AddPartTree((ICarPart)m_aGlass.get(i), aAll);
		for (int i = 0; i < m_LightsController.m_aLights.size(); i++)
			AddPartTree((ICarPart)m_LightsController.m_aLights.get(i), aAll);
		return aAll;
	}

	static void AddPartTree(ICarPart cPart, ArrayList aAll)
	{
		if (aAll.contains(cPart))
			return;
		aAll.add(cPart);
		ArrayList aMounted = cPart.GetMountedParts();
		if (aMounted != null)
			for (int i = 0; i < aMounted.size(); i++)
				AddPartTree((ICarPart)aMounted.get(i), aAll);
	}

	/**
	 * Copies the state (health) of the car's parts to the matching parts of cCarInfo, after a
	 * race or a repair in the menu.
	 */
	void UpdateMenuCarInfo(CarInfo cCarInfo)
	{
		if (cCarInfo == null)
			return;

		ArrayList aParts = GetAllParts();
		for (int i = 0; i < aParts.size(); i++)
		{
			ICarPart cPart = (ICarPart)aParts.get(i);
			if (cPart.GetUniquePartCode() == -1)
				continue;
			ICarPart cInfoPart = cCarInfo.FindPartForUniqueCode(cPart.GetUniquePartCode());
			if (cInfoPart != null && cInfoPart != cPart && cInfoPart.getClass() == cPart.getClass())
				cInfoPart.CopyStateFrom(cPart);
		}
		if (cCarInfo != m_CarInfo)
			m_CarInfo = cCarInfo;
	}

	float GetAllPartsDamagePercentWithWheelsRemounted4Repair()
	{
		if (m_CarInfo == null)
			return 0.0f;
		return m_CarInfo.GetAllPartsDamagePercentWithWheelsRemounted4Repair();
	}

	/**
	 * Drops the materials glass preloaded for its broken looks.
	 */
	void CleanPreloadedMaterials()
	{
		for (int i = 0; i < m_aGlass.size(); i++)
			((Glass)m_aGlass.get(i)).DeletePreloadedMaterials();
	}

	boolean IsGPSInstalled()
	{
		if (m_aPartsSlots.get("gps") != null)
			return true;
		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			String sID = ((ICarPart)m_aInstalledParts.get(i)).GetID();
			if (sID != null && sID.toLowerCase().indexOf("gps") >= 0)
				return true;
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// Setup and part modifiers
	//////////////////////////////////////////////////////////////////////

	/**
	 * Applies the setup of the CarInfo (the setup menu's choices, CarInfo.m_aSETS_ tables) to the
	 * physics; an unset value (-1) takes the middle step.
	 */
	void ApplyCarSettings()
	{
		if (m_CarInfo == null || m_Engine == null)
			return;

		int nSuspension = SetupStep(m_CarInfo.m_nSuspension, CarInfo.m_aSETS_SuspensionHeightCoeff.length);
		int nSprings = SetupStep(m_CarInfo.m_nSprings, CarInfo.m_aSETS_SpringsStiffness.length);
		SetSuspensionHeightCoeff(CarInfo.m_aSETS_SuspensionHeightCoeff[nSuspension][nSprings]);
		SetSpringParams(CarInfo.m_aSETS_SpringsStiffness[nSprings], CarInfo.m_aSETS_DumperAttenuation[nSprings]);
		m_fStabilizerCoeff = CarInfo.m_aSETS_StabilizerCoeffMul[nSprings];

		SetBrakeStrength(CarInfo.m_aSETS_BrakesStrenght[SetupStep(m_CarInfo.m_nBrakesForce, CarInfo.m_aSETS_BrakesStrenght.length)]);
		SetBrakeBalance(CarInfo.m_aSETS_BrakesBalance[SetupStep(m_CarInfo.m_nBrakesBalance, CarInfo.m_aSETS_BrakesBalance.length)]);
		SetSteering(CarInfo.m_aSETS_Steering[SetupStep(m_CarInfo.m_nSteering, CarInfo.m_aSETS_Steering.length)]);
		SetGearRatio(CarInfo.m_aSETS_Gearbox[SetupStep(m_CarInfo.m_nGearbox, CarInfo.m_aSETS_Gearbox.length)]);
		SetPowerTransfer(CarInfo.m_aSETS_PowerBalance[SetupStep(m_CarInfo.m_nPowerBalance, CarInfo.m_aSETS_PowerBalance.length)]);
	}

	static int SetupStep(int nStep, int nSteps)
	{
		if (nStep < 0 || nStep >= nSteps)
			return nSteps / 2;
		return nStep;
	}

	void SetGearRatio(float fGearRatio)
	{
		if (m_Gearbox != null)
			m_Gearbox.SetGearRatio(fGearRatio);
	}

	/**
	 * Power, brakes and grip of the CarInfo, changed by the modifiers of the mounted parts (which
	 * weaken as the parts wear).
	 */
	void ApplyPartsModifiers()
	{
		if (m_CarInfo == null || m_Engine == null)
			return;

		float fPowerMul = 1.0f;
		float fPowerAdd = 0.0f;
		float fBrakesMul = 1.0f;
		float fGripMul = 1.0f;
		for (int i = 0; i < m_aInstalledParts.size(); i++)
		{
			ICarPart cPart = (ICarPart)m_aInstalledParts.get(i);
			int nModifiers = cPart.GetModifiers();
			if ((nModifiers & ICarPart._MOD_POWER_MUL) != 0)
				fPowerMul *= cPart.GetModifierValue(ICarPart._MOD_POWER_MUL);
			if ((nModifiers & ICarPart._MOD_POWER_ADD) != 0)
				fPowerAdd += cPart.GetModifierValue(ICarPart._MOD_POWER_ADD);
			if ((nModifiers & ICarPart._MOD_BRAKES_MUL) != 0)
				fBrakesMul *= cPart.GetModifierValue(ICarPart._MOD_BRAKES_MUL);
			if ((nModifiers & ICarPart._MOD_GRIP_MUL) != 0)
				fGripMul *= cPart.GetModifierValue(ICarPart._MOD_GRIP_MUL);
		}

		m_Engine.SetPower(m_CarInfo.m_fBasePower * fPowerMul + fPowerAdd);
		SetBrakesEfficiency(m_CarInfo.m_fBrakesEfficiency * fBrakesMul);
		SetFrictionModifier(m_CarInfo.m_fGripMod * fGripMul);
	}

	/**
	 * Tyres that suit the race: the mounted type if the race accepts it, else the first type it
	 * does.
	 */
	void SetBestRaceTyres()
	{
		if (m_aPhysicsWheels == null || m_aPhysicsWheels[0] == null)
			return;
		if (RallyGame.s_cCurrentRace == null || RallyGame.s_cCurrentRace.GetRaceTracer() == null)
			return;

		IRaceTracer cTracer = RallyGame.s_cCurrentRace.GetRaceTracer();
		if (cTracer.AreTyresSuitableForTheRace(GetTyresType()))
			return;

		int nTypes = SurfaceDescription.m_abTyresForSurfaces[0].length;
		for (int nType = 0; nType < nTypes; nType++)
		{
			if (cTracer.AreTyresSuitableForTheRace(nType))
			{
				SetTyresType(nType);
				return;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Damage
	//////////////////////////////////////////////////////////////////////

	/**
	 * Chassis contacts above the speed threshold damage the parts at the point of contact.
	 */
	void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, ControlObject aCollObject, int iMyGeom, int iSurfaceId, int iSurfaceFlags)
	{
		super.OnODECollisionAll(vPos, vNormal, fSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);

		if (m_bMenuMode || m_bGhost || m_bGhostNet || !bNetIsOwner || vPos == null)
			return;

		fSpeed = Math.abs(fSpeed);
		if (fSpeed <= _COLLISION_SPEED_THRESHOLD_CMS)
			return;

		if (m_iCarMainBody != 0)
			ODE_BodyGetPointVel(m_iCarMainBody, vPos, m_vLastCollisionVelocity);
		m_bCollisionToHandle = true;
		TakeDamageAtPos(vPos, (fSpeed - _COLLISION_SPEED_THRESHOLD_CMS) * _COLLISION_DAMAGE_PER_CMS);
		m_bCollisionToHandle = false;
	}

	/**
	 * Damages the parts that occupy the grid cell of vPos, each by its share of the cell; the
	 * body takes the whole damage.
	 */
	public void TakeDamageAtPos(Vector vPos, float fDamage)
	{
		if (fDamage <= 0.0f)
			return;

		Vector vLocal = PointWorldToLocal(vPos);
		Vector vMin = new Vector(0.0f, 0.0f, 0.0f);
		Vector vMax = new Vector(0.0f, 0.0f, 0.0f);
		GetMeshExtents(vMin, vMax);
		int nX = GetGridCell(vLocal.fX, vMin.fX, vMax.fX);
		int nY = GetGridCell(vLocal.fY, vMin.fY, vMax.fY);
		int nZ = GetGridCell(vLocal.fZ, vMin.fZ, vMax.fZ);

		ArrayList aParts = GetAllParts();
		for (int i = 0; i < aParts.size(); i++)
		{
			ICarPart cPart = (ICarPart)aParts.get(i);
			if (cPart instanceof Wheel)
				continue;

			float fShare = 0.0f;
			if (cPart instanceof Body)
				fShare = 1.0f;
			for (int c = 0; c < cPart.GetNumCells(); c++)
			{
				GridCellCoords cCell = cPart.GetCellCoords(c);
				if (cCell.m_nX == nX && cCell.m_nY == nY && cCell.m_nZ == nZ)
					fShare += cCell.m_fMembership;
			}
			if (fShare > 0.0f)
				cPart.TakeDamage(fDamage * fShare);
		}

		m_fPoints += fDamage;
		m_bNewDamage = true;
		ApplyPartsModifiers();
	}

	/**
	 * Cell of a car-local coordinate between the box's bounds along that axis.
	 */
	static int GetGridCell(float fPos, float fMin, float fMax)
	{
		if (fMax <= fMin)
			return _GRID_CELLS / 2;

		int nCell = (int)((fPos - fMin) / (fMax - fMin) * _GRID_CELLS);
		if (nCell < 0)
			nCell = 0;
		if (nCell >= _GRID_CELLS)
			nCell = _GRID_CELLS - 1;
		return nCell;
	}

	void UpdateHUDAfterDamage()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Lights
	//////////////////////////////////////////////////////////////////////

	public void EnableRoadLights(boolean bEnable)
	{
		m_LightsController.SetLights(Light._LIGHT_ROAD, bEnable);
	}

	public boolean RoadLightsEnabled()
	{
		return (m_LightsController.GetLightsMode() & Light._LIGHT_ROAD) != 0;
	}

	public void SwitchRoadLights()
	{
		EnableRoadLights(!RoadLightsEnabled());
	}

	public void SetSwitchRoadLights(boolean bOn)
	{
		EnableRoadLights(bOn);
	}

	/**
	 * Brake and reversing lights follow the driving; the dirt follows the surfaces under the
	 * wheels.
	 */
	void OnODEPostUpdate()
	{
		super.OnODEPostUpdate();

		float fTime = ODE_GetCurrentTime();
		if (fTime < m_fLastLightsUpdateTime || fTime >= m_fLastLightsUpdateTime + _LIGHTS_UPDATE_INTERVAL)
		{
			m_fLastLightsUpdateTime = fTime;
			m_LightsController.SetLights(Light._LIGHT_BRAKE, m_Gearbox != null && IsBraking());
			m_LightsController.SetLights(Light._LIGHT_REVERSE, m_Gearbox != null && m_Gearbox.IsBackwardGear());
		}

		if (fTime < m_fLastDirtUpdateTime || fTime >= m_fLastDirtUpdateTime + _DIRT_UPDATE_INTERVAL)
		{
			m_fLastDirtUpdateTime = fTime;
			UpdateDirt();
		}
	}

	/**
	 * The dirt level moves toward the dirt of the surfaces the wheels roll on; water washes it
	 * off.
	 */
	void UpdateDirt()
	{
		if (m_aPhysicsWheels == null || m_bMenuMode)
			return;

		float fTarget = 0.0f;
		int nWheels = 0;
		for (int i = 0; i < m_aPhysicsWheels.length; i++)
		{
			if (m_aPhysicsWheels[i] == null || !m_aPhysicsWheels[i].m_bWheelOnGround)
				continue;
			fTarget += SurfaceDescription.GetDirtLevelForSurface(m_aPhysicsWheels[i].m_iWheelSurface);
			nWheels++;
		}
		if (nWheels == 0)
			return;
		fTarget /= nWheels;

		float fDirt = m_fDirtLevel;
		if (fTarget < 0.0f)
			fDirt += fTarget * _DIRT_CHANGE_PER_UPDATE;
		else if (fTarget > fDirt)
			fDirt += Math.min(fTarget - fDirt, _DIRT_CHANGE_PER_UPDATE);
		if (fDirt < 0.0f)
			fDirt = 0.0f;
		if (fDirt > 1.0f)
			fDirt = 1.0f;

		if (fDirt != m_fDirtLevel)
			SetDirtLevel(fDirt);
	}

	public void SetDirtLevel(float fDirtLevel)
	{
		m_fDirtLevel = fDirtLevel;
		super.SetDirtLevel(fDirtLevel);
	}

	//////////////////////////////////////////////////////////////////////
	// Sound
	//////////////////////////////////////////////////////////////////////

	public void SetCarSoundMode(int nMode)
	{
		m_nCarSoundMode = nMode;
		CollisionSoundsEnable(nMode != CAR_SOUND_MODE_OFF);
		if (nMode == CAR_SOUND_MODE_OFF)
			DetachAllSounds();
	}

	public int GetCarSoundMode()
	{
		return m_nCarSoundMode;
	}

	public boolean IsCarSoundFull()
	{
		return m_nCarSoundMode == CAR_SOUND_MODE_FULL;
	}

	public boolean IsCarSoundOff()
	{
		return m_nCarSoundMode == CAR_SOUND_MODE_OFF;
	}

	//////////////////////////////////////////////////////////////////////
	// Placing and rendering
	//////////////////////////////////////////////////////////////////////

	/**
	 * Stands the car on the ground at vPos, facing vDir along the ground.
	 */
	void SetUpForwardPosFromTrace(Vector vPos, Vector vDir)
	{
		Vector vNewPos = new Vector(vPos);
		Vector vUp = new Vector(0.0f, 1.0f, 0.0f);
		float fGround = TerrainHeightNormal(vPos.fX, vPos.fZ, vUp);
		if (vNewPos.fY < fGround)
			vNewPos.fY = fGround;

		Vector vForward = new Vector(vDir);
		vForward.Sub(vUp.MulStatic(vForward.Dot(vUp)));
		if (vForward.Len2() < 0.0001f)
			vForward.Set(GetForwardVectorVolatile());
		vForward.Normalize();

		FromUpForwardPos(vUp, vForward, vNewPos);
	}

	/**
	 * The car and the meshes of its parts.
	 */
	public void EnableCarMeshesRendering(boolean bEnable)
	{
		EnableRendering(bEnable);
		for (int i = 0; i < m_aCarMeshes.size(); i++)
			((MeshObject)m_aCarMeshes.get(i)).EnableRendering(bEnable);
		if (m_aWheels != null)
			for (int i = 0; i < m_aWheels.length; i++)
				if (m_aWheels[i] != null && m_aWheels[i].GetMesh() != null && !m_aCarMeshes.contains(m_aWheels[i].GetMesh()))
					m_aWheels[i].GetMesh().EnableRendering(bEnable);
	}

	/**
	 * Distance from the track's camera, for the sound and detail of far cars.
	 */
	float GetCameraDistance()
	{
		if (m_Module == null)
			return 0.0f;
		Vector vCameraPos = m_Module.GetCameraPosition();
		if (vCameraPos == null)
			return 0.0f;
		return GetPositionVectorVolatile().Distance(vCameraPos);
	}

	boolean IsRaceFinished()
	{
		return false;
	}

	/**
	 * Name of the static int field of cClass holding nValue (and starting with sPrefix, if
	 * given), e.g. ESurfaceType, 16 gives "WET_TARMAC".
	 */
	static String GetFieldNameForIntValue(Class cClass, int nValue, String sPrefix)
	{
		java.lang.reflect.Field[] aFields = cClass.getDeclaredFields();
		for (int i = 0; i < aFields.length; i++)
		{
			java.lang.reflect.Field cField = aFields[i];
			if (!java.lang.reflect.Modifier.isStatic(cField.getModifiers()) || cField.getType() != int.class)
				continue;
			if (sPrefix != null && !cField.getName().startsWith(sPrefix))
				continue;
			try
			{
				cField.setAccessible(true);
				if (cField.getInt(null) == nValue)
					return cField.getName();
			}
			catch (IllegalAccessException e)
			{
			}
		}
		return String.valueOf(nValue);
	}

	//////////////////////////////////////////////////////////////////////
	// Destruction
	//////////////////////////////////////////////////////////////////////

	void OnDestroy()
	{
		UninstallAllParts();
		super.OnDestroy();
	}

	//////////////////////////////////////////////////////////////////////
	// Saved games
	//////////////////////////////////////////////////////////////////////

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Car.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_CAR)
		{
			super.SGLoadChunk(cFC);

			m_bMenuMode = cFC.LoadBool();
			m_bGhost = cFC.LoadBool();
			m_bGhostNet = cFC.LoadBool();
			m_fPoints = cFC.LoadFloat();
			m_nCarSoundMode = cFC.LoadInt();
			m_fDirtLevel = cFC.LoadFloat();
			m_LightsController.m_nLightsMode = cFC.LoadInt();

			m_aInstalledParts = new ArrayList<ICarPart>();
			ArrayList aInstalled = cFC.LoadArrayListRef();
			if (aInstalled != null)
				for (int i = 0; i < aInstalled.size(); i++)
					m_aInstalledParts.add((ICarPart)aInstalled.get(i));
			m_aDetachedParts = LoadList(cFC);
			m_aGlass = LoadList(cFC);
			m_LightsController.m_aLights = LoadList(cFC);
			m_aCarMeshes = LoadList(cFC);

			m_aPartsSlots = new HashMap();
			int nSlots = cFC.LoadInt();
			for (int i = 0; i < nSlots; i++)
			{
				String sSlot = cFC.LoadString();
				m_aPartsSlots.put(sSlot, cFC.LoadObjectRef());
			}

			m_aWheels = new IWV_Wheel[4];
			for (int i = 0; i < m_aWheels.length; i++)
				m_aWheels[i] = (IWV_Wheel)cFC.LoadObjectRef();
		}
		cFC.delete();
	}

	static ArrayList LoadList(FileChunk cFC)
	{
		ArrayList aList = cFC.LoadArrayListRef();
		return (aList != null) ? aList : new ArrayList();
	}

	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Car.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CAR, cParentFC);
		super.SGSaveChunk(cFC);

		cFC.SaveBool(m_bMenuMode);
		cFC.SaveBool(m_bGhost);
		cFC.SaveBool(m_bGhostNet);
		cFC.SaveFloat(m_fPoints);
		cFC.SaveInt(m_nCarSoundMode);
		cFC.SaveFloat(m_fDirtLevel);
		cFC.SaveInt(m_LightsController.m_nLightsMode);

		cFC.SaveArrayListRef(new ArrayList(m_aInstalledParts));
		cFC.SaveArrayListRef(m_aDetachedParts);
		cFC.SaveArrayListRef(m_aGlass);
		cFC.SaveArrayListRef(m_LightsController.m_aLights);
		cFC.SaveArrayListRef(m_aCarMeshes);

		Object[] aSlots = m_aPartsSlots.keySet().toArray();
		cFC.SaveInt(aSlots.length);
		for (int i = 0; i < aSlots.length; i++)
		{
			cFC.SaveString((String)aSlots[i]);
			cFC.SaveObjectRef(m_aPartsSlots.get(aSlots[i]));
		}

		for (int i = 0; i < 4; i++)
			cFC.SaveObjectRef((m_aWheels != null) ? m_aWheels[i] : null);

		cFC.delete();
	}

	/**
	 * The CarInfo is not saved with the car: a loaded car keeps the one it was built with.
	 */
	public void SGUpdate()
	{
		super.SGUpdate();

		if (GetModule() instanceof TrackModule)
			m_Module = (TrackModule)GetModule();
		m_bCollisionToHandle = false;
		m_LightsController.SetLightsMode(m_LightsController.m_nLightsMode);
	}
}
