/**
 * Builds the weather, time-of-day, race-count and lap-count selectors of a network race menu and
 * copies their values to and from a RaceInfo. OnInit runs the base setup and then InitMapSettings,
 * which fills each selector with display text plus a data value. UpdateMenuFromRaceInfo selects
 * entries by that data, and UpdateRaceInfoFromMenu reads the selected data back. A snowy race uses
 * the winter weather selector instead of the normal one. Every method dereferences the control
 * fields, which stay null until OnInit has run.
 */
public class MenuNetWithMapSettings extends RallyUILoading
{
	private UIOptionsControlSelect	m_cWeather							= null;
	private UIOptionsControlSelect	m_cWeatherWinter							= null;
	private UIOptionsControlSelect	m_cDayTime							= null;
	
	private UIOptionsControlSelect	m_cRacesNum							= null;
	private UIOptionsControlSelect	m_cLapsNum							= null;	
	
	private UIOptionsControlSelect	m_cCarSetupAval							= null;
	private UIOptionsControlSelect	m_cSelectCarAval							= null;
	private UIOptionsControlSelect	m_cMinPlayers							= null;
	
	
	public void OnInit()
	{
		super.OnInit();
		InitMapSettings();
	}
	

	void InitMapSettings()
	{ 
		m_cWeather = (UIOptionsControlSelect)GetElem("ID_WEATHER");

		// Both weather selectors store the same _WEATHER_TYPES data and differ only in display
		// names, so one weather string can select an entry in either. The name arrays must be at
		// least as long as _WEATHER_TYPES.
		for (int i = 0; i < Weather._WEATHER_TYPES.length; i++)
			m_cWeather.AddOption(Weather._WEATHER_TYPES_NAMES[i], Weather._WEATHER_TYPES[i]);

		m_cWeather.SetCycleOptions(true);
		m_cWeather.SetLabel("&MenuNetCreateGame_Weather&");

		m_cWeatherWinter = (UIOptionsControlSelect)GetElem("ID_WEATHER_WINTER");

		for (int i = 0; i < Weather._WEATHER_TYPES.length; i++)
			m_cWeatherWinter.AddOption(Weather._WEATHER_TYPES_WINTER_NAMES[i], Weather._WEATHER_TYPES[i]);

		m_cWeatherWinter.SetCycleOptions(true);
		m_cWeatherWinter.SetLabel("&MenuArcadeWeather&");

		m_cDayTime = (UIOptionsControlSelect)GetElem("ID_DAYTIME");

		// Adds hours 7 through 19 inclusive, 13 entries, each holding its hour as an Integer, so
		// "13:00" carries 13.
		for (int i = 7; i <= 19; i++)
		    m_cDayTime.AddOption(i + ":00", new Integer(i));

		m_cDayTime.SetLabel("&MenuNetCreateGame_DayTime&");
		
		m_cRacesNum = (UIOptionsControlSelect)GetElem("ID_RACES_NUM");
		m_cRacesNum.AddOption(" 1 ", new Integer(1) );
		m_cRacesNum.AddOption(" 2 ", new Integer(2) );
		m_cRacesNum.AddOption(" 3 ", new Integer(3) );
		m_cRacesNum.AddOption(" 4 ", new Integer(4) );
		m_cRacesNum.AddOption(" 5 ", new Integer(5) );
		m_cRacesNum.SetLabel("&MenuNetCreateGame_RacesNum&");

		m_cLapsNum = (UIOptionsControlSelect)GetElem("ID_LAPS_NUM");		
		m_cLapsNum.AddOption(" 1 ", new Integer(1) );
		m_cLapsNum.AddOption(" 2 ", new Integer(2) );
		m_cLapsNum.AddOption(" 3 ", new Integer(3) );
		m_cLapsNum.AddOption(" 4 ", new Integer(4) );
		m_cLapsNum.AddOption(" 5 ", new Integer(5) );
		m_cLapsNum.AddOption(" 10 ", new Integer(10) );
		m_cLapsNum.AddOption(" 15 ", new Integer(15) );
		m_cLapsNum.AddOption(" 20 ", new Integer(20) );
		m_cLapsNum.SetLabel("&MenuNetCreateGame_LapsNum&");

		// The car-setup and car-choice selectors are disabled and hidden, and are never filled or
		// read in this class.
		m_cCarSetupAval = (UIOptionsControlSelect)GetElem("ID_CAR_SETUP_AVAL");
		m_cCarSetupAval.SetDisabled(true);
		m_cCarSetupAval.SetVisible(false);

		m_cSelectCarAval = (UIOptionsControlSelect)GetElem("ID_CAR_CHOOSE_AVAL");
		m_cSelectCarAval.SetDisabled(true);
		m_cSelectCarAval.SetVisible(false);
	}


	void UpdateRaceInfoFromMenu(RaceInfo cRaceInfo)
	{
		// The weather is read from whichever selector matches the race's snowy flag, the same
		// choice UpdateMenuFromRaceInfo makes when it shows one and hides the other.
		cRaceInfo.m_sWeather = (cRaceInfo.IsSnowy()) ? (String)m_cWeatherWinter.GetSelected().m_cData : (String)m_cWeather.GetSelected().m_cData;
		// The hour is stored as a float, so 13 becomes 13.0f. The reverse step in
		// UpdateMenuFromRaceInfo casts back with truncation, so 13.5 selects 13.
		cRaceInfo.m_fHour = ((Integer)m_cDayTime.GetSelected().m_cData).floatValue();

		cRaceInfo.m_nRacesNum = ((Integer)m_cRacesNum.GetSelected().m_cData).intValue();
		cRaceInfo.m_nLapsCount = ((Integer)m_cLapsNum.GetSelected().m_cData).intValue();

		// Runs after the weather and hour have been written, so it sees the new values.
		cRaceInfo.SetupLightsOnByDefault();
	}


	void UpdateMenuFromRaceInfo(RaceInfo cRaceInfo)
	{
		if (cRaceInfo.IsSnowy())
		{
			m_cWeatherWinter.Show();
			m_cWeather.Hide();
			m_cWeatherWinter.SetSelectionByStringData(cRaceInfo.m_sWeather);
		}
		else
		{
			m_cWeatherWinter.Hide();
			m_cWeather.Show();
			m_cWeather.SetSelectionByStringData(cRaceInfo.m_sWeather);
		}

		m_cDayTime.SetSelectionByIntegerData((int)cRaceInfo.m_fHour);
		m_cRacesNum.SetSelectionByIntegerData(cRaceInfo.m_nRacesNum);
		m_cLapsNum.SetSelectionByIntegerData(cRaceInfo.m_nLapsCount);
	}

	void EnableEditRaceParams(boolean bEnabled)
	{
		// The control fields stay null before initialisation, so the guard lets callers use this
		// method early without failing.
		if(m_bInited)
		{
		boolean bDisabled = !bEnabled;
			m_cWeather.SetDisabled(bDisabled);
			m_cWeatherWinter.SetDisabled(bDisabled);
			m_cDayTime.SetDisabled(bDisabled);
			m_cRacesNum.SetDisabled(bDisabled);
			m_cLapsNum.SetDisabled(bDisabled);
		}
	}

	void EnableLapsButton(boolean bEnable)
	{
		// There is no m_bInited guard here, so this must not be called before OnInit.
		m_cLapsNum.SetDisabled(!bEnable);
	}
}
