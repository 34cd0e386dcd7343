import java.util.ArrayList;

/**
 * Definition of one race from a logic file (track, map, type, laps, time of day, weather, cup,
 * unlock condition, AI opponents, prize, menu icons) and the drivers set up for its next start.
 */
public class RaceInfo
{
	/**
	 * Cup icons of a finished race in the race selection (first, second and third place).
	 */
	static UITexture	m_cCupGold = null;
	static UITexture	m_cCupSilver = null;
	static UITexture	m_cCupBronze = null;

	public String	m_sID = null;
	public String	m_sName = null;
	public String	m_sTrackName = "";
	public String	m_sMapPath = null;

	/**
	 * Kind of race for the menus (normal, drift, drag, legal, freestyle, baja, test drive); the
	 * tracer takes its type from the track script, or from m_sRaceTypeCustom when that names none.
	 */
	public String	m_sRaceType = "normal";
	public String	m_sRaceTypeCustom = null;
	public String	m_sRoadMap = "Data/Interface/NoRespawn.png";
	public String	m_sHUDMap = "";

	public int		m_nLapsCount = 1;
	public int		m_nDefaultLapsCount = 1;
	public boolean	m_bClosedTrack = false;
	public float	m_fLapLength = 1.0f;
	public float	m_fRaceMaxTime = 180.0f;
	public int		m_nRacesNum = 1;

	public float	m_fHour = 12.0f;
	public float	m_fDefaultHour = 12.0f;
	public String	m_sWeather = Weather._WEATHER_TYPES[0];
	public String	m_sDefaultWeather = Weather._WEATHER_TYPES[0];
	boolean			m_bSnowy = false;
	public boolean	m_bLightsOnByDefault = false;

	public String	m_sCupID = null;
	public String	m_sEnableCondition = "1";
	public int		m_nAvailable = 0;
	public boolean	m_bCareerObligatory = false;
	public String	m_sAdditionalProfileInfo = null;
	public int		m_nWinPrize = 0;

	/**
	 * IDs of the cars allowed in the race; null allows every car.
	 */
	public ArrayList	m_aRequiredCarsList = null;
	/**
	 * IDs of the cars offered in a network race; the logic fills in all its cars when the race
	 * names none.
	 */
	public String[]		m_aAvailableCars = null;
	/**
	 * AIDriverInfo of every opponent.
	 */
	public ArrayList	m_aFakeInfos = new ArrayList();

	/**
	 * AI engine power by difficulty, and the floors worked out from the player's car in the first
	 * race (negative until then).
	 */
	public float	m_fAILowModifier = 150.0f;
	public float	m_fAIMedModifier = 170.0f;
	public float	m_fAIHighModifier = 190.0f;
	public float	m_fAIModifierLowPowerLow = -1.0f;
	public float	m_fAIModifierLowPowerMed = -1.0f;
	public float	m_fAIModifierLowPowerHigh = -1.0f;
	public float	m_fAIScoreMul = 1.0f;

	public String	m_sIconID = null;
	public String	m_sFrameIconID = null;
	public String	m_sIconText = null;
	String			m_sVisScript = null;

	public String	m_sBossCarID = null;
	public String	m_sBossMeshName = null;
	public String	m_sBossSkinName = null;
	public String	m_sBossIdleAnim = null;
	public String	m_sBossCameraDummy = null;
	public String	m_sBossCameraTargetDummy = null;

	public boolean	m_bIsNetRace = false;
	public NetServerSettings m_cServerSettings = null;

	ArrayList		m_aDrivers = new ArrayList();

	RaceInfo()
	{
	}

	RaceInfo(String sID)
	{
		m_sID = sID;
		m_sName = "&" + sID + "_NAME&";

		if (m_cCupGold == null && Module.ms_TextureManager != null)
		{
			m_cCupGold = Module.ms_TextureManager.FindTexture("Cup_Gold");
			m_cCupSilver = Module.ms_TextureManager.FindTexture("Cup_Silver");
			m_cCupBronze = Module.ms_TextureManager.FindTexture("Cup_Bronze");
		}
	}

	/**
	 * Keys of a Race block; a later key overrides an earlier one, the list keys accumulate.
	 */
	boolean LoadParams(ParseKeyword cRoot)
	{
		for (ParseKeyword cKey = cRoot.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("Name"))
				m_sName = cKey.GetSParam(0);
			else if (cKey.Equals("Track"))
				m_sTrackName = cKey.GetSParam(0);
			else if (cKey.Equals("Map"))
				m_sMapPath = cKey.GetSParam(0);
			else if (cKey.Equals("RaceType"))
				m_sRaceType = cKey.GetSParam(0);
			else if (cKey.Equals("RaceTypeCustom"))
				m_sRaceTypeCustom = cKey.GetSParam(0);
			else if (cKey.Equals("RoadMap"))
				m_sRoadMap = cKey.GetSParam(0);
			else if (cKey.Equals("HudMap"))
				m_sHUDMap = cKey.GetSParam(0);
			else if (cKey.Equals("Laps"))
				m_nLapsCount = m_nDefaultLapsCount = cKey.GetIParam(0);
			else if (cKey.Equals("ClosedTrack"))
				m_bClosedTrack = cKey.GetIParam(0) == 1;
			else if (cKey.Equals("LapLength"))
				m_fLapLength = cKey.GetFParam(0);
			else if (cKey.Equals("MaxTime"))
				m_fRaceMaxTime = cKey.GetFParam(0);
			else if (cKey.Equals("Hour"))
				m_fHour = m_fDefaultHour = cKey.GetFParam(0);
			else if (cKey.Equals("Weather"))
			{
				m_sDefaultWeather = cKey.GetSParam(0);
				m_sWeather = m_sDefaultWeather;
			}
			else if (cKey.Equals("Snowy"))
				m_bSnowy = cKey.GetIParam(0) == 1;
			else if (cKey.Equals("Cup"))
				m_sCupID = cKey.GetSParam(0);
			else if (cKey.Equals("EnableCondition"))
				m_sEnableCondition = cKey.GetSParam(0);
			else if (cKey.Equals("Obligatory"))
				m_bCareerObligatory = cKey.GetIParam(0) == 1;
			else if (cKey.Equals("AdditionalProfileInfo"))
				m_sAdditionalProfileInfo = cKey.GetSParam(0);
			else if (cKey.Equals("Prize"))
				m_nWinPrize = cKey.GetIParam(0);
			else if (cKey.Equals("RequiredCar"))
			{
				if (m_aRequiredCarsList == null)
					m_aRequiredCarsList = new ArrayList();
				m_aRequiredCarsList.add(cKey.GetSParam(0));
			}
			else if (cKey.Equals("AvailableCar"))
			{
				int nCars = (m_aAvailableCars == null) ? 0 : m_aAvailableCars.length;
				String[] aCars = new String[nCars + 1];
				for (int i = 0; i < nCars; i++)
					aCars[i] = m_aAvailableCars[i];
				aCars[nCars] = cKey.GetSParam(0);
				m_aAvailableCars = aCars;
			}
			else if (cKey.Equals("AIDriver"))
				m_aFakeInfos.add(new AIDriverInfo(cKey.GetSParam(0), cKey.GetSParam(1), cKey.GetFParam(2), cKey.GetFParam(3)));
			else if (cKey.Equals("AIPower"))
			{
				m_fAILowModifier = cKey.GetFParam(0);
				m_fAIMedModifier = cKey.GetFParam(1);
				m_fAIHighModifier = cKey.GetFParam(2);
			}
			else if (cKey.Equals("AIScoreMul"))
				m_fAIScoreMul = cKey.GetFParam(0);
			else if (cKey.Equals("Icon"))
				m_sIconID = cKey.GetSParam(0);
			else if (cKey.Equals("FrameIcon"))
				m_sFrameIconID = cKey.GetSParam(0);
			else if (cKey.Equals("IconText"))
				m_sIconText = cKey.GetSParam(0);
			else if (cKey.Equals("VisScript"))
				m_sVisScript = cKey.GetSParam(0);
			else if (cKey.Equals("BossCar"))
				m_sBossCarID = cKey.GetSParam(0);
			else if (cKey.Equals("BossMesh"))
			{
				m_sBossMeshName = cKey.GetSParam(0);
				m_sBossSkinName = cKey.GetSParam(1);
			}
			else if (cKey.Equals("BossIdleAnim"))
				m_sBossIdleAnim = cKey.GetSParam(0);
			else if (cKey.Equals("BossCamera"))
			{
				m_sBossCameraDummy = cKey.GetSParam(0);
				m_sBossCameraTargetDummy = cKey.GetSParam(1);
			}
			else if (cKey.Equals("SetParam"))
				GameObject.SetMemberValueFor(this, cKey.GetSParam(0), cKey.GetSParam(1));
		}
		SetupLightsOnByDefault();
		return true;
	}

	String GetID()
	{
		return m_sID;
	}

	String GetName()
	{
		return m_sName;
	}

	String GetTrackName()
	{
		return m_sTrackName;
	}

	String GetMapPath()
	{
		return m_sMapPath;
	}

	int GetLapsCount()
	{
		return m_nLapsCount;
	}

	String GetVisScriptPath()
	{
		return m_sVisScript;
	}

	boolean IsSnowy()
	{
		return m_bSnowy;
	}

	/**
	 * 2 finished (the race's variable is 2), 1 available (the variable is 1 or the enable
	 * condition gives 1), 0 locked.
	 */
	int GetAvailabilityState()
	{
		float fState = GameObject.EvaluateExpression(m_sID);
		if (fState == 2.0f)
			m_nAvailable = 2;
		else if (fState == 1.0f || GameObject.EvaluateExpression(m_sEnableCondition) == 1.0f)
			m_nAvailable = 1;
		else
			m_nAvailable = 0;
		return m_nAvailable;
	}

	/**
	 * Best place taken so far, 0 when the race was never finished.
	 */
	int GetPlaceTaken()
	{
		return (int)GameObject.EvaluateExpression(m_sID + "_PLACE");
	}

	boolean CanCarRace(CarInfo cCar)
	{
		if (m_aRequiredCarsList == null || m_aRequiredCarsList.size() == 0)
			return true;
		for (int i = 0; i < m_aRequiredCarsList.size(); i++)
			if (((String)m_aRequiredCarsList.get(i)).equalsIgnoreCase(cCar.GetID()))
				return true;
		return false;
	}

	/**
	 * Road lights are on before 8:00 and after 18:00.
	 */
	void SetupLightsOnByDefault()
	{
		m_bLightsOnByDefault = (m_fHour < 8.0f || m_fHour > 18.0f);
	}

	void SetupRaceBeforeStart()
	{
		if (m_sWeather == null)
			m_sWeather = m_sDefaultWeather;
		if (m_nLapsCount < 1)
			m_nLapsCount = 1;
		SetupLightsOnByDefault();
	}

	//
	// MENU ICONS
	//

	UITexture GetIcon()
	{
		UITexture cIcon = null;
		if (m_sIconID != null && Module.ms_TextureManager != null)
			cIcon = Module.ms_TextureManager.GetTexture(m_sIconID);
		if (cIcon == null)
			cIcon = new UITexture("GTI_black.png", 2f, 2f, 0f, 0f, 2f, 2f);
		return cIcon;
	}

	/**
	 * Null when the race has no frame.
	 */
	UITexture GetFrameIcon()
	{
		if (m_sFrameIconID == null || Module.ms_TextureManager == null)
			return null;
		return Module.ms_TextureManager.GetTexture(m_sFrameIconID);
	}

	String GetIconText()
	{
		if (m_sIconText != null)
			return m_sIconText;
		return m_sName;
	}

	//
	// DRIVERS
	//

	int GetDriversCount()
	{
		return m_aDrivers.size();
	}

	DriverInfo GetDriver(int i)
	{
		return (DriverInfo)m_aDrivers.get(i);
	}

	void AddDriver(DriverInfo cDriver)
	{
		m_aDrivers.add(cDriver);
	}

	void RemoveDriver(DriverInfo cDriver)
	{
		m_aDrivers.remove(cDriver);
	}

	void ClearDrivers()
	{
		m_aDrivers.clear();
	}

	/**
	 * Removes the drivers of best-time records (type 2).
	 */
	void ClearFakeDrivers()
	{
		for (int i = m_aDrivers.size() - 1; i >= 0; i--)
			if (((DriverInfo)m_aDrivers.get(i)).m_DriverType.nValue == 2)
				m_aDrivers.remove(i);
	}

	DriverInfo GetPlayerDriver()
	{
		for (int i = 0; i < m_aDrivers.size(); i++)
			if (((DriverInfo)m_aDrivers.get(i)).IsHuman())
				return (DriverInfo)m_aDrivers.get(i);
		return null;
	}

	boolean IsSplitScreenRace()
	{
		int nHumans = 0;
		for (int i = 0; i < m_aDrivers.size(); i++)
			if (((DriverInfo)m_aDrivers.get(i)).IsHuman())
				nHumans++;
		return nHumans > 1;
	}

	DriverInfo AddDriverHuman(CarInfo cCar)
	{
		DriverInfo cDriver = new DriverInfo();
		cDriver.m_DriverType = new EDriverType(0);
		cDriver.m_CarInfo = cCar;
		m_aDrivers.add(cDriver);
		return cDriver;
	}

	/**
	 * The car is a copy of the active mode's car with its default parts; null when the mode has
	 * no such car.
	 */
	DriverInfo AddDriverHuman(String sCarID)
	{
		CarInfo cCar = CreateCar(sCarID);
		if (cCar == null)
			return null;
		return AddDriverHuman(cCar);
	}

	DriverInfo AddDriverAIFull(String sName, String sCarID, float fConstTimeDifference, float fMaxTimeDifference)
	{
		CarInfo cCar = CreateCar(sCarID);
		if (cCar == null)
			return null;

		DriverInfo cDriver = new DriverInfo();
		cDriver.m_DriverType = new EDriverType(1);
		cDriver.m_sName = sName;
		cDriver.m_CarInfo = cCar;
		cDriver.m_fFakeAIDeviationConst = fConstTimeDifference;
		cDriver.m_fFakeAIDeviation = fMaxTimeDifference;
		m_aDrivers.add(cDriver);
		return cDriver;
	}

	/**
	 * Driver of a best-time record; null when the mode has no such car.
	 */
	DriverInfo AddDriverFake(String sCarID)
	{
		CarInfo cCar = RallyGame.GetGameLogic().FindCar(sCarID);
		if (cCar == null)
			return null;

		DriverInfo cDriver = new DriverInfo();
		cDriver.m_DriverType = new EDriverType(2);
		cDriver.m_CarInfo = cCar;
		m_aDrivers.add(cDriver);
		return cDriver;
	}

	CarInfo CreateCar(String sCarID)
	{
		CarInfo cPattern = RallyGame.GetGameLogic().FindCar(sCarID);
		if (cPattern == null)
		{
			GameObject.CrashLogError("RaceInfo " + m_sID + ": no car " + sCarID + "\n");
			return null;
		}

		CarInfo cCar = null;
		try
		{
			cCar = (CarInfo)cPattern.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
		// Mounting parts goes through the player's garage.
		if (RallyGame.ms_CurrentPlayer != null)
			cCar.InstallDefaultParts();
		return cCar;
	}
}
