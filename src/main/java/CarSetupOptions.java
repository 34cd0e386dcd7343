import java.util.ArrayList;

/**
 * The setup groups offered for a car and their choices: tyres (the car's tyre sets in the
 * garage), then suspension, springs, brake force, brake balance, steering and gearbox in seven
 * steps each, and the front/rear power balance in eleven. A step's option sets the CarInfo member
 * named for the group to the step's index; the middle step, or the car's own power balance, is
 * the default.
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

	static final int _STEPS = 7;
	static final int _POWER_BALANCE_STEPS = 11;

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
			ArrayList aOptions = new ArrayList();
			String sGroup = sm_asGroups[nGroup];

			if (sGroup.equals(_GROUP_TYRES))
				AddTyresOptions(aOptions, cCarInfo);
			else if (sm_asParams[nGroup].equals("m_nPowerBalance"))
			{
				int nDefault = (cCarInfo != null && cCarInfo.m_nPowerBalance >= 0) ? cCarInfo.m_nPowerBalance : _POWER_BALANCE_STEPS / 2;
				for (int i = 0; i < _POWER_BALANCE_STEPS; i++)
				{
					// entry i of CarInfo.m_aSETS_PowerBalance is the front share, 1 - i/10
					int nFront = 100 - i * 10;
					String sName = new StringBuffer().append(nFront).append("/").append(100 - nFront).toString();
					aOptions.add(new CarSetupOption(sGroup, sName, sm_asParams[nGroup], String.valueOf(i), i == nDefault));
				}
			}
			else
			{
				for (int i = 0; i < _STEPS; i++)
					aOptions.add(new CarSetupOption(sGroup, String.valueOf(i + 1), sm_asParams[nGroup], String.valueOf(i), i == _STEPS / 2));
			}
			m_aGroups.add(aOptions);
		}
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
			CarSetupOption cOption = new CarSetupOption(_GROUP_TYRES, cTyres.GetName(), null, null, false);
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
		return Text.Get(new StringBuffer("&").append(sm_asGroups[nGroup]).append("&").toString());
	}
}
