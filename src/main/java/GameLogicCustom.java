/**
 * Mode of the custom tracks (data/mapscustom): their track scripts name no race type, so every
 * race runs the type of its RaceTypeCustom key, or the mode's DefaultRaceType given under its
 * AddModeCustom entry.
 */
public class GameLogicCustom extends GameLogic
{
	String m_sDefaultRaceType = null;

	GameLogicCustom(String sID, String sPath, String sName)
	{
		super(sID, sPath, sName);
	}

	void ProcessGameModeKey(ParseKeyword cModeKey)
	{
		super.ProcessGameModeKey(cModeKey);

		for (ParseKeyword cKey = cModeKey.GetChild(); cKey != null; cKey = cKey.GetNext())
			if (cKey.Equals("DefaultRaceType"))
				m_sDefaultRaceType = cKey.GetSParam(0);

		if (m_sDefaultRaceType == null)
			return;

		for (int i = 0; i < m_vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)m_vRaces.elementAt(i);
			if (cRace.m_sRaceTypeCustom == null)
				cRace.m_sRaceTypeCustom = m_sDefaultRaceType;
		}
	}
}
