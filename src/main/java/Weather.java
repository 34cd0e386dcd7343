/**
 * Weather and time of day of a running race, taken from its RaceInfo. The menus offer the weather
 * types by the names below; on a snowy track the precipitation is snow instead of rain.
 */
public class Weather extends GameObject
{
	static final String _WEATHER_TYPES[] = { "sunny", "cloudy", "rain" };
	static final String _WEATHER_TYPES_NAMES[] = { "Sunny", "Cloudy", "Rain" };
	static final String _WEATHER_TYPES_WINTER_NAMES[] = { "Sunny", "Cloudy", "Snow" };

	Race	m_Race = null;
	String	m_sType = _WEATHER_TYPES[0];
	float	m_fHour = 12.0f;
	boolean	m_bSnowyTrack = false;

	/**
	 * The time of day stands still until the race starts counting down.
	 */
	boolean	m_bTimeLocked = true;

	void Init(Race cRace)
	{
		m_Race = cRace;
		RaceInfo cInfo = cRace.GetRaceInfo();
		if (cInfo != null)
		{
			if (cInfo.m_sWeather != null)
				m_sType = cInfo.m_sWeather;
			m_fHour = cInfo.m_fHour;
			m_bSnowyTrack = cInfo.IsSnowy();
		}

		if (cRace.m_Module != null)
		{
			cRace.m_Module.m_bRainEnabled = IsPrecipitation();
			// The rain follows the human driver's view, which exists once the race has created
			// its drivers.
			if (cRace.m_Module.m_bRainEnabled)
				CallOnFrameEnd("InitRain");
		}
	}

	void InitRain()
	{
		if (m_Race != null && m_Race.m_Module != null)
			m_Race.m_Module.InitRainManager();
	}

	boolean IsPrecipitation()
	{
		return m_sType.equalsIgnoreCase(_WEATHER_TYPES[2]);
	}

	boolean IsWetWeather()
	{
		return IsPrecipitation() && !m_bSnowyTrack;
	}

	boolean IsSnowyWeather()
	{
		return IsPrecipitation() && m_bSnowyTrack;
	}

	/**
	 * Dark before 8:00 and after 18:00, when road lights go on.
	 */
	boolean IsNight()
	{
		return m_fHour < 8.0f || m_fHour > 18.0f;
	}

	void UnlockTime()
	{
		m_bTimeLocked = false;
	}
}
