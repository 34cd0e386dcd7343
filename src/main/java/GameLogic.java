import java.util.ArrayList;

/**
 * One game mode: the cars, parts, races and rewards of its logic file, the settings given to it
 * in the game modes script, and the progress kept in expression variables.
 *
 * Expression variables of a race (they share one name space with cars, parts and rewards):
 * <raceID> is 2 once the race was finished, <raceID>_PLACE the best place taken and
 * <raceID>_LASTPLACE the place of the last finish (0 for every other race). <logicID>_FINISHED
 * and <logicID>_FINISHED_NOW mark a mode whose obligatory races are all finished.
 */
public class GameLogic
{
	public String	m_sID = "";
	String			m_sPath = null;
	String			m_sName = "";

	/**
	 * Set by RallyGame.SetActiveGameLogic; a logic used for a replay never saves progress.
	 */
	boolean			m_bForReplay = false;

	/**
	 * Place of the local driver in the score order of the post-race menu; RaceFinished uses it
	 * instead of the tracer's place and clears it.
	 */
	int				m_nDriftPlayerPlace = 0;

	int				m_nStartCash = 0;
	String			m_sBestTimesDir = null;

	java.util.Vector m_vCars = new java.util.Vector();
	java.util.Vector m_vParts = new java.util.Vector();
	java.util.Vector m_vRaces = new java.util.Vector();
	java.util.Vector m_vTestDrives = new java.util.Vector();
	java.util.Vector m_vRewards = new java.util.Vector();

	ArrayList		m_aRewardsToShow = new ArrayList();

	static RaceInfo	ms_cCurRaceInfo = null;

	GameLogic()
	{
	}

	GameLogic(String sID, String sPath, String sName)
	{
		m_sID = sID;
		m_sPath = sPath;
		m_sName = sName;
		Load();
	}

	String GetID()
	{
		return m_sID;
	}

	String GetName()
	{
		return m_sName;
	}

	static RaceInfo GetCurRaceInfo()
	{
		return ms_cCurRaceInfo;
	}

	static void SetCurRaceInfo(RaceInfo cRace)
	{
		ms_cCurRaceInfo = cRace;
	}

	//
	// LOADING
	//

	/*
	 * Logic file format (script keywords, one a line; blocks in braces):
	 *
	 *   Include("<path>")                    reads another logic file at this point (shared cars, parts)
	 *   PartCategory("<id>", "<name>")       tune shop category (CarPart.AddPartCategory)
	 *   RepairGroup("<id>", "<name>")        repair group (CarPart.AddPartRepairGroup)
	 *   Car("<carID>") { ... }               CarInfo.LoadParams keys
	 *   Part("<class>", "<partID>") { ... }  a part of the named ICarPart class: its LoadParams keys
	 *                                        (CarPart's and the class's own) and its LoadVis keys
	 *                                        (AvailableInfo, UnavailableInfo, OwnedInfo)
	 *                                        A Car or Part block naming a car or part loaded before
	 *                                        (e.g. by an Include) applies its keys to that one.
	 *   Race("<raceID>") { ... }             RaceInfo.LoadParams keys: Name, Track (group of the map's
	 *                                        .trk), Map, RaceType (normal, drift, drag, legal,
	 *                                        freestyle, baja, testdrive), RaceTypeCustom, RoadMap,
	 *                                        HudMap, Laps, ClosedTrack, LapLength, MaxTime, Hour,
	 *                                        Weather, Snowy, Cup, EnableCondition, Obligatory,
	 *                                        AdditionalProfileInfo, Prize, RequiredCar, AvailableCar,
	 *                                        AIDriver(name, car, const, max), AIPower(low, med, high),
	 *                                        AIScoreMul, Icon, FrameIcon, IconText, VisScript,
	 *                                        BossCar, BossMesh, BossIdleAnim, BossCamera, SetParam
	 *   TestDrive("<raceID>") { ... }        a race of the garage's test drive, kept out of the race list
	 *   Reward("<rewardID>") { ... }         RewardInfo.LoadParams keys
	 *   StartCash(n)  BestTimesDir("<dir>")  mode settings, also taken from the mode's entry in the
	 *                                        game modes script (ProcessGameModeKey)
	 */
	void Load()
	{
		if (m_sPath == null)
			return;

		LoadFile(m_sPath);

		// Default parts must all be known before the cars' power is worked out.
		for (int i = 0; i < m_vCars.size(); i++)
			((CarInfo)m_vCars.elementAt(i)).CalculateDefaultPower(this);

		// A race that names no cars of its own takes every car of the mode.
		String[] aAllCars = new String[m_vCars.size()];
		for (int i = 0; i < m_vCars.size(); i++)
			aAllCars[i] = ((CarInfo)m_vCars.elementAt(i)).GetID();
		for (int i = 0; i < m_vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)m_vRaces.elementAt(i);
			if (cRace.m_aAvailableCars == null)
				cRace.m_aAvailableCars = aAllCars;
		}
	}

	void LoadFile(String sPath)
	{
		ParseKeyword cRoot = GameObject.ParseFile(sPath);
		if (cRoot == null)
		{
			GameObject.CrashLogError("GameLogic: unable to parse " + sPath + "\n");
			return;
		}

		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			RallyGame.LogicLoadingProgress();

			if (cKey.Equals("Include"))
			{
				LoadFile(cKey.GetSParam(0));
			}
			else if (cKey.Equals("PartCategory"))
			{
				CarPart.AddPartCategory(cKey.GetSParam(0), cKey.GetSParam(1));
			}
			else if (cKey.Equals("RepairGroup"))
			{
				CarPart.AddPartRepairGroup(cKey.GetSParam(0), cKey.GetSParam(1));
			}
			else if (cKey.Equals("Car"))
			{
				CarInfo cCar = FindCar(cKey.GetSParam(0));
				if (cCar == null)
				{
					cCar = new CarInfo(cKey.GetSParam(0));
					m_vCars.addElement(cCar);
				}
				cCar.LoadParams(cKey, this, null);
			}
			else if (cKey.Equals("Part"))
			{
				ICarPart cPart = FindPart(cKey.GetSParam(1));
				if (cPart == null)
				{
					cPart = CreatePart(cKey.GetSParam(0), cKey.GetSParam(1));
					if (cPart != null)
						m_vParts.addElement(cPart);
				}
				if (cPart != null)
				{
					cPart.LoadParams(cKey);
					cPart.LoadVis(cKey);
				}
			}
			else if (cKey.Equals("Race"))
			{
				RaceInfo cRace = new RaceInfo(cKey.GetSParam(0));
				cRace.LoadParams(cKey);
				m_vRaces.addElement(cRace);
			}
			else if (cKey.Equals("TestDrive"))
			{
				RaceInfo cRace = new RaceInfo(cKey.GetSParam(0));
				cRace.LoadParams(cKey);
				m_vTestDrives.addElement(cRace);
			}
			else if (cKey.Equals("Reward"))
			{
				RewardInfo cReward = new RewardInfo(cKey.GetSParam(0));
				cReward.LoadParams(cKey);
				m_vRewards.addElement(cReward);
			}
			else
			{
				ProcessSettingKey(cKey);
			}
		}

		cRoot.delete();
	}

	/**
	 * The part class is created by its name; a CarPart gets the ID here, before its keys load.
	 */
	ICarPart CreatePart(String sClass, String sID)
	{
		Object cObj = null;
		try
		{
			Class cClass = Class.forName(sClass);
			try
			{
				cObj = cClass.getDeclaredConstructor().newInstance();
			}
			catch (NoSuchMethodException e)
			{
				cObj = cClass.getDeclaredConstructor(String.class).newInstance(sID);
			}
		}
		catch (Exception e)
		{
			GameObject.CrashLogError("GameLogic: can't create part " + sID + " of class " + sClass + "\n");
			return null;
		}

		if (!(cObj instanceof ICarPart))
		{
			GameObject.CrashLogError("GameLogic: " + sClass + " is not a car part\n");
			return null;
		}

		if (cObj instanceof CarPart)
			((CarPart)cObj).m_sID = sID;

		return (ICarPart)cObj;
	}

	/**
	 * Mode settings; the keys are the same in the logic file and under the mode's entry.
	 */
	void ProcessSettingKey(ParseKeyword cKey)
	{
		if (cKey.Equals("StartCash"))
			m_nStartCash = cKey.GetIParam(0);
		else if (cKey.Equals("BestTimesDir"))
			m_sBestTimesDir = cKey.GetSParam(0);
	}

	/**
	 * Reads the children of the mode's AddMode entry in the game modes script.
	 */
	void ProcessGameModeKey(ParseKeyword cModeKey)
	{
		for (ParseKeyword cKey = cModeKey.GetChild(); cKey != null; cKey = cKey.GetNext())
			ProcessSettingKey(cKey);
	}

	/**
	 * Reads the logic file again; with bClear everything loaded before is dropped first.
	 */
	void Reload(boolean bClear)
	{
		if (bClear)
		{
			m_vCars.clear();
			m_vParts.clear();
			m_vRaces.clear();
			m_vTestDrives.clear();
			m_vRewards.clear();
		}
		Load();
	}

	//
	// QUERIES
	//

	java.util.Vector GetCarsList()
	{
		return m_vCars;
	}

	java.util.Vector GetPartsList()
	{
		return m_vParts;
	}

	java.util.Vector GetRacesList()
	{
		return m_vRaces;
	}

	CarInfo FindCar(String sID)
	{
		if (sID == null)
			return null;
		for (int i = 0; i < m_vCars.size(); i++)
			if (((CarInfo)m_vCars.elementAt(i)).GetID().equalsIgnoreCase(sID))
				return (CarInfo)m_vCars.elementAt(i);
		return null;
	}

	ICarPart FindPart(String sID)
	{
		if (sID == null)
			return null;
		for (int i = 0; i < m_vParts.size(); i++)
			if (((ICarPart)m_vParts.elementAt(i)).GetID().equalsIgnoreCase(sID))
				return (ICarPart)m_vParts.elementAt(i);
		return null;
	}

	/**
	 * Test drives are found too, though they are not in the race list.
	 */
	RaceInfo FindRace(String sID)
	{
		if (sID == null)
			return null;
		for (int i = 0; i < m_vRaces.size(); i++)
			if (((RaceInfo)m_vRaces.elementAt(i)).GetID().equalsIgnoreCase(sID))
				return (RaceInfo)m_vRaces.elementAt(i);
		for (int i = 0; i < m_vTestDrives.size(); i++)
			if (((RaceInfo)m_vTestDrives.elementAt(i)).GetID().equalsIgnoreCase(sID))
				return (RaceInfo)m_vTestDrives.elementAt(i);
		return null;
	}

	/**
	 * The mode's first test drive (the garage's machine test), null when it has none.
	 */
	RaceInfo GetTestDriveRace()
	{
		if (m_vTestDrives.size() == 0)
			return null;
		return (RaceInfo)m_vTestDrives.elementAt(0);
	}

	int GetStartCash()
	{
		return m_nStartCash;
	}

	/**
	 * Directory of best times, ghosts and race logs, ending with a slash; lower-case, as the race
	 * renames its logs to lower-case paths (Race.RenameTxt).
	 */
	String GetBestTimesMainDir()
	{
		if (m_sBestTimesDir != null)
			return m_sBestTimesDir;
		return "data/besttimes/" + m_sID.toLowerCase() + "/";
	}

	/**
	 * Mode and race a ghost was driven in.
	 */
	String GetBestTimeInfo()
	{
		if (ms_cCurRaceInfo == null)
			return m_sID;
		return m_sID + "/" + ms_cCurRaceInfo.GetID();
	}

	boolean IsCurrentRaceATestDrive()
	{
		return ms_cCurRaceInfo != null && ms_cCurRaceInfo.m_sRaceType != null
			&& ms_cCurRaceInfo.m_sRaceType.toLowerCase().indexOf("test") >= 0;
	}

	/**
	 * Share of finished races, 0 to 1.
	 */
	float GetCurrGameProgressSimple()
	{
		if (m_vRaces.size() == 0)
			return 0.0f;

		int nFinished = 0;
		for (int i = 0; i < m_vRaces.size(); i++)
			if (((RaceInfo)m_vRaces.elementAt(i)).GetAvailabilityState() == 2)
				nFinished++;
		return (float)nFinished / (float)m_vRaces.size();
	}

	/**
	 * Like the simple progress, where each unlocked car and part adds its progress modifier to
	 * the finished races and every modifier counts in the whole.
	 */
	float GetCurrGameProgress()
	{
		float fDone = GetCurrGameProgressSimple() * m_vRaces.size();
		float fAll = m_vRaces.size();

		for (int i = 0; i < m_vCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)m_vCars.elementAt(i);
			fAll += cCar.m_fGameProgressModifier;
			if (GameObject.EvaluateExpression(cCar.GetID()) == 1.0f)
				fDone += cCar.m_fGameProgressModifier;
		}
		for (int i = 0; i < m_vParts.size(); i++)
		{
			if (!(m_vParts.elementAt(i) instanceof CarPart))
				continue;
			CarPart cPart = (CarPart)m_vParts.elementAt(i);
			fAll += cPart.m_fGameProgressModifier;
			if (GameObject.EvaluateExpression(cPart.GetID()) == 1.0f)
				fDone += cPart.m_fGameProgressModifier;
		}

		if (fAll <= 0.0f)
			return 0.0f;
		return fDone / fAll;
	}

	//
	// CAREER
	//

	/**
	 * Books the finish of the player's race and gives the rewards that became due; those to show
	 * are kept for GetRewardsToShow. A dead driver finishes nothing.
	 */
	void RaceFinished(RaceInfo cRace)
	{
		m_aRewardsToShow.clear();

		int nPlace = m_nDriftPlayerPlace;
		m_nDriftPlayerPlace = 0;

		if (cRace == null)
			return;

		DriverInfo cDriver = cRace.GetPlayerDriver();
		if (nPlace <= 0 && cDriver != null)
			nPlace = cDriver.m_nPlaceTaken;
		if ((cDriver != null && cDriver.m_bDead) || (RallyGame.ms_CurrentPlayer != null && RallyGame.ms_CurrentPlayer.m_bDead))
			nPlace = 0;

		if (!m_vRaces.contains(cRace))
			return;

		if (nPlace > 0)
		{
			GameObject.EvaluateExpression(cRace.GetID() + " := 2");

			int nBest = cRace.GetPlaceTaken();
			if (nBest <= 0 || nPlace < nBest)
				GameObject.EvaluateExpression(cRace.GetID() + "_PLACE := " + nPlace);
		}

		for (int i = 0; i < m_vRaces.size(); i++)
		{
			String sVar = ((RaceInfo)m_vRaces.elementAt(i)).GetID() + "_LASTPLACE";
			if (GameObject.EvaluateExpression(sVar) != 0.0f)
				GameObject.EvaluateExpression(sVar + " := 0");
		}
		GameObject.EvaluateExpression(cRace.GetID() + "_LASTPLACE := " + nPlace);

		for (int i = 0; i < m_vRewards.size(); i++)
		{
			RewardInfo cReward = (RewardInfo)m_vRewards.elementAt(i);
			if (cReward.IsReadyToGive())
			{
				cReward.Give();
				if (cReward.ShouldShow())
					m_aRewardsToShow.add(cReward);
			}
		}
	}

	ArrayList GetRewardsToShow()
	{
		return new ArrayList(m_aRewardsToShow);
	}

	/**
	 * A mode is finished once all its obligatory races are; a mode without any never is.
	 */
	void UpdateFinishedState()
	{
		boolean bObligatory = false;
		for (int i = 0; i < m_vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)m_vRaces.elementAt(i);
			if (!cRace.m_bCareerObligatory)
				continue;
			bObligatory = true;
			if (cRace.GetAvailabilityState() != 2)
				return;
		}

		if (bObligatory && GameObject.EvaluateExpression(m_sID + "_FINISHED") != 1.0f)
		{
			GameObject.EvaluateExpression(m_sID + "_FINISHED := 1");
			GameObject.EvaluateExpression(m_sID + "_FINISHED_NOW := 1");
		}
	}

	boolean IsFinishedNow()
	{
		return GameObject.EvaluateExpression(m_sID + "_FINISHED_NOW") == 1.0f;
	}
}
