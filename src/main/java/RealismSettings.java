/**
 * The realism levels a player chooses from, read from the realism script:
 *
 *   RealismLevel("<id>", "<name>")
 *   {
 *       Default(1)                      level of a new player
 *       ArcadePhysics(1)                simplified car physics
 *       RestartInCareer(1)              restart allowed in career races
 *       RestartAfterDeath(1)            restart allowed after the driver died
 *       RespawnTime(f)                  seconds until a respawn
 *       DriverDamageMul(f)              scale of the driver's injuries
 *       HeadHitFlashThreshold(f)        head health at or below which a hit flashes the screen
 *       GroupMaxDamage("<group>", f)    damage (0 to 1) of a repair group a car may start with
 *   }
 *
 * The getters without a level answer for the level in force (RallyGame.GetActiveRealism).
 */
public class RealismSettings
{
	static final String _REALISM_SCRIPT = "Data/LogicCommon/RealismSettings.scr";

	class RealismLevel
	{
		String	m_sID = null;
		String	m_sName = null;
		boolean	m_bDefault = false;
		boolean	m_bArcadePhysics = false;
		boolean	m_bRestartInCareer = true;
		boolean	m_bRestartAfterDeath = true;
		float	m_fRespawnTime = 0.0f;
		float	m_fDriverDamageMul = 1.0f;
		float	m_fHeadHitFlashThreshold = 0.0f;
		java.util.HashMap m_aGroupMaxDamage = new java.util.HashMap();
	}

	java.util.Vector m_vLevels = new java.util.Vector();

	void ParseScript()
	{
		m_vLevels.clear();

		ParseKeyword cRoot = GameObject.ParseFile(_REALISM_SCRIPT);
		if (cRoot == null)
		{
			GameObject.CrashLogError("RealismSettings: unable to parse " + _REALISM_SCRIPT + "\n");
			return;
		}

		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			if (!cKey.Equals("RealismLevel"))
				continue;

			RealismLevel cLevel = new RealismLevel();
			cLevel.m_sID = cKey.GetSParam(0);
			cLevel.m_sName = cKey.GetSParam(1);

			for (ParseKeyword cK = cKey.GetChild(); cK != null; cK = cK.GetNext())
			{
				if (cK.Equals("Default"))
					cLevel.m_bDefault = cK.GetIParam(0) == 1;
				else if (cK.Equals("ArcadePhysics"))
					cLevel.m_bArcadePhysics = cK.GetIParam(0) == 1;
				else if (cK.Equals("RestartInCareer"))
					cLevel.m_bRestartInCareer = cK.GetIParam(0) == 1;
				else if (cK.Equals("RestartAfterDeath"))
					cLevel.m_bRestartAfterDeath = cK.GetIParam(0) == 1;
				else if (cK.Equals("RespawnTime"))
					cLevel.m_fRespawnTime = cK.GetFParam(0);
				else if (cK.Equals("DriverDamageMul"))
					cLevel.m_fDriverDamageMul = cK.GetFParam(0);
				else if (cK.Equals("HeadHitFlashThreshold"))
					cLevel.m_fHeadHitFlashThreshold = cK.GetFParam(0);
				else if (cK.Equals("GroupMaxDamage"))
					cLevel.m_aGroupMaxDamage.put(cK.GetSParam(0).toLowerCase(), new Float(cK.GetFParam(1)));
			}
			m_vLevels.addElement(cLevel);
		}

		cRoot.delete();
	}

	int GetRealismLevelsCount()
	{
		return m_vLevels.size();
	}

	/**
	 * The first level marked Default, else the first level.
	 */
	int GetDefaultRealismLevelIndex()
	{
		for (int i = 0; i < m_vLevels.size(); i++)
			if (((RealismLevel)m_vLevels.elementAt(i)).m_bDefault)
				return i;
		return 0;
	}

	/**
	 * -1 for an unknown ID.
	 */
	int RealismLevelIndexFromID(String sID)
	{
		for (int i = 0; i < m_vLevels.size(); i++)
			if (((RealismLevel)m_vLevels.elementAt(i)).m_sID.equalsIgnoreCase(sID))
				return i;
		return -1;
	}

	String GetRealismName(int nLevel)
	{
		if (nLevel < 0 || nLevel >= m_vLevels.size())
			return "";
		return ((RealismLevel)m_vLevels.elementAt(nLevel)).m_sName;
	}

	/**
	 * The level in force; an index out of range falls back to the default level. Null only when
	 * no level was read.
	 */
	RealismLevel GetActiveLevel()
	{
		if (m_vLevels.size() == 0)
			return null;
		int nLevel = RallyGame.GetActiveRealism();
		if (nLevel < 0 || nLevel >= m_vLevels.size())
			nLevel = GetDefaultRealismLevelIndex();
		return (RealismLevel)m_vLevels.elementAt(nLevel);
	}

	boolean IsArcadePhysics()
	{
		RealismLevel cLevel = GetActiveLevel();
		return cLevel != null && cLevel.m_bArcadePhysics;
	}

	boolean IsRestartInCareerEnabled()
	{
		RealismLevel cLevel = GetActiveLevel();
		return cLevel == null || cLevel.m_bRestartInCareer;
	}

	boolean IsRestartAfterDeathEnabled()
	{
		RealismLevel cLevel = GetActiveLevel();
		return cLevel == null || cLevel.m_bRestartAfterDeath;
	}

	float GetRespawnTime()
	{
		RealismLevel cLevel = GetActiveLevel();
		return (cLevel == null) ? 0.0f : cLevel.m_fRespawnTime;
	}

	float GetDriverDamageMul()
	{
		RealismLevel cLevel = GetActiveLevel();
		return (cLevel == null) ? 1.0f : cLevel.m_fDriverDamageMul;
	}

	float GetHeadHitFlashThreshold()
	{
		RealismLevel cLevel = GetActiveLevel();
		return (cLevel == null) ? 0.0f : cLevel.m_fHeadHitFlashThreshold;
	}

	/**
	 * A group the level does not name may be fully damaged (1).
	 */
	float GetGroupMaxDamage(String sGroup)
	{
		RealismLevel cLevel = GetActiveLevel();
		if (cLevel == null)
			return 1.0f;
		Float cMax = (Float)cLevel.m_aGroupMaxDamage.get(sGroup.toLowerCase());
		return (cMax == null) ? 1.0f : cMax.floatValue();
	}
}
