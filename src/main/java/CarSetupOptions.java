import java.util.ArrayList;

/**
 * The setup groups offered for a car and their choices: tyres (the car's tyre sets in the
 * garage), then suspension, springs, brake force, brake balance and steering in seven steps each,
 * then the gearbox and the power balance, whose choices come from option scripts (the gearbox
 * part's m_sCarSetupOptionsDef, the car's m_sPowerBalanceScript):
 *
 *	Group("<group name>")
 *	{
 *		Option("<name>", "<CarInfo member>", "<value>")
 *		{
 *			Description("<text>")
 *			Icon("<texture id>")
 *			Default(1)
 *		}
 *	}
 *
 * A step option sets the CarInfo member of its group to the step's index; the middle step is the
 * default, the group's text "<group>Description" its description. Without its script a group
 * falls back to steps too.
 */
public class CarSetupOptions
{
	static final String _GROUP_TYRES = "SetupOptionsGroupTyres";

	static final String[] sm_asGroups = {
		_GROUP_TYRES,
		"SetupOptionsGroupSuspension",
		"SetupOptionsGroupSprings",
		"SetupOptionsGroupBrakesForce",
		"SetupOptionsGroupBrakesBalance",
		"SetupOptionsGroupSteering",
		"SetupOptionsGroupGearbox",
		"SetupOptionsGroupPowerBalance" };

	static final String[] sm_asParams = {
		null,
		"m_nSuspension",
		"m_nSprings",
		"m_nBrakesForce",
		"m_nBrakesBalance",
		"m_nSteering",
		"m_nGearbox",
		"m_nPowerBalance" };

	static final String _DEFAULT_GEARBOX_SCRIPT = "Data\\LogicCommon\\SetupOptions\\Gearbox7.scr";

	static final int _GROUP_GEARBOX = 6;
	static final int _GROUP_POWER_BALANCE = 7;

	static final int _STEPS = 7;
	static final int _POWER_BALANCE_STEPS = 11;

	ArrayList m_aGroupNames = new ArrayList();
	ArrayList m_aGroups = new ArrayList();

	/**
	 * Options for the active car of the current player's garage.
	 */
	public CarSetupOptions()
	{
		this((RallyGame.ms_CurrentPlayer != null && RallyGame.ms_CurrentPlayer.m_Garage != null) ? RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar() : null);
	}

	public CarSetupOptions(CarInfo cCarInfo)
	{
		for (int nGroup = 0; nGroup < sm_asGroups.length; nGroup++)
		{
			String sGroup = sm_asGroups[nGroup];
			ArrayList aOptions = new ArrayList();

			if (nGroup == 0)
				AddTyresOptions(aOptions, cCarInfo);
			else if (nGroup == _GROUP_GEARBOX)
				sGroup = LoadGroup(GetGearboxScript(cCarInfo), sGroup, aOptions);
			else if (nGroup == _GROUP_POWER_BALANCE)
				sGroup = LoadGroup((cCarInfo != null) ? cCarInfo.m_sPowerBalanceScript : null, sGroup, aOptions);

			if (nGroup != 0 && aOptions.size() == 0)
			{
				int nSteps = (nGroup == _GROUP_POWER_BALANCE) ? _POWER_BALANCE_STEPS : _STEPS;
				for (int i = 0; i < nSteps; i++)
				{
					CarSetupOption cOption = new CarSetupOption(sGroup, String.valueOf(i + 1), sm_asParams[nGroup], String.valueOf(i), i == nSteps / 2);
					cOption.sDescription = "&" + sGroup + "Description&";
					aOptions.add(cOption);
				}
			}

			m_aGroupNames.add(sGroup);
			m_aGroups.add(aOptions);
		}
	}

	/**
	 * The options script of the car's gearbox (CarPart.m_sCarSetupOptionsDef).
	 */
	static String GetGearboxScript(CarInfo cCarInfo)
	{
		if (cCarInfo != null)
		{
			Object cGearbox = cCarInfo.m_aPartsSlots.get("gearbox");
			if (cGearbox instanceof CarPart)
				return ((CarPart)cGearbox).m_sCarSetupOptionsDef;
		}
		return _DEFAULT_GEARBOX_SCRIPT;
	}

	/**
	 * Reads the first group of the script into aOptions; returns the group's name, or sGroup
	 * when the script has none.
	 */
	static String LoadGroup(String sScript, String sGroup, ArrayList aOptions)
	{
		if (sScript == null)
			return sGroup;

		ParseKeyword cRoot = GameObject.ParseFile(sScript);
		if (cRoot == null)
			return sGroup;

		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			if (!cKey.Equals("Group"))
				continue;

			sGroup = cKey.GetSParam(0);
			for (ParseKeyword cOpt = cKey.GetChild(); cOpt != null; cOpt = cOpt.GetNext())
			{
				if (!cOpt.Equals("Option"))
					continue;

				CarSetupOption cOption = new CarSetupOption(sGroup, cOpt.GetSParam(0), cOpt.GetSParam(1), cOpt.GetSParam(2), false);
				for (ParseKeyword cParam = cOpt.GetChild(); cParam != null; cParam = cParam.GetNext())
				{
					if (cParam.Equals("Description"))
						cOption.sDescription = cParam.GetSParam(0);
					else if (cParam.Equals("Icon"))
						cOption.sIcon = cParam.GetSParam(0);
					else if (cParam.Equals("Default"))
						cOption.bDefault = (cParam.GetIParam(0) == 1);
				}
				aOptions.add(cOption);
			}
			break;
		}
		cRoot.delete();
		return sGroup;
	}

	/**
	 * The tyre sets that fit the car: mounted ones and those kept in the garage for it.
	 */
	void AddTyresOptions(ArrayList aOptions, CarInfo cCarInfo)
	{
		if (cCarInfo == null || RallyGame.ms_CurrentPlayer == null || RallyGame.ms_CurrentPlayer.m_Garage == null)
			return;

		java.util.Vector vTyres = RallyGame.ms_CurrentPlayer.m_Garage.GetPartsListOfClassSorted("Tyres", cCarInfo);
		for (int i = 0; i < vTyres.size(); i++)
		{
			Tyres cTyres = (Tyres)vTyres.elementAt(i);
			// m_sTyresID names the set, so CarInfo.UpdateSetupOptions finds the mounted one
			CarSetupOption cOption = new CarSetupOption(_GROUP_TYRES, cTyres.GetName(), "m_sTyresID", cTyres.GetID(), false);
			cOption.sDescription = cTyres.GetDescription();
			cOption.cData = cTyres;
			cOption.bDefault = cTyres.GetID().equals(cCarInfo.m_sDefaultTyresID);
			aOptions.add(cOption);
		}
	}

	public int GetOptionGroupsCount()
	{
		return m_aGroups.size();
	}

	/**
	 * CarSetupOption list of the group.
	 */
	public ArrayList GetOptionsGroup(int nGroup)
	{
		return (ArrayList)m_aGroups.get(nGroup);
	}

	public String GetOptionGroupName(int nGroup)
	{
		return Text.Get(new StringBuffer("&").append((String)m_aGroupNames.get(nGroup)).append("&").toString());
	}
}
