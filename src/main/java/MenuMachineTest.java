/**
 * Test drive (UI 22), opened from the garage: the mode's test drive track (GameLogic
 * .GetTestDriveRace) with the garage's active car and no opponents. Start drives it; the race
 * ends back in the garage (RallyGame.RaceFinishedAbandoned). Back returns to the garage.
 */
public class MenuMachineTest extends RallyUserInterface
{
	static final int	ID_START		= 2201;
	static final int	ID_BACK			= 2202;

	UIStatic			m_cTrackName	= null;
	UIStatic			m_cCarName		= null;
	UIButton			m_cStartBtn		= null;

	MenuMachineTest()
	{
		super();

		m_sFile = "data\\menu\\scr\\MachineTest.scr";
		m_bCanShowCar = true;
	}

	public void OnInit()
	{
		super.OnInit();

		m_cTrackName = (UIStatic)GetElem("ID_TRACK_NAME");
		m_cCarName = (UIStatic)GetElem("ID_CAR_NAME");
		m_cStartBtn = (UIButton)GetElem("ID_START");
	}

	public void Show()
	{
		RaceInfo cRace = RallyGame.GetGameLogic().GetTestDriveRace();
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();

		m_cTrackName.SetText(cRace != null ? cRace.GetName() : "");
		m_cCarName.SetText(cCar != null ? cCar.GetName() : "&MenuGarageNoCar&");
		m_cStartBtn.SetDisabled(cRace == null || cCar == null);

		super.Show();

		if (m_bInited)
			TryPlayMusic();
	}

	void UpdateTitleAndSubtitle()
	{
		super.UpdateTitleAndSubtitle();
		((UIStatic)GetElem("ID_TITLE")).SetText("&TestDriveTitle&");
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_START"))
			return ID_START;
		if (sId.equals("ID_BACK"))
			return ID_BACK;

		return super.TranslateIdToInt(sId);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand != 0)
			return;

		switch (TranslateIdToInt(cSender.m_sId))
		{
			case ID_START :
				if (!m_cStartBtn.m_bDisabled)
					OnStart();
				break;
			case ID_BACK :
				OnBack();
				break;
		}
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(9);
	}

	void OnKeyEscape()
	{
		OnBack();
	}

	/**
	 * Starts the test drive with the active car, after the same car check as a race.
	 */
	void OnStart()
	{
		RaceInfo cRace = RallyGame.GetGameLogic().GetTestDriveRace();
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		if (cRace == null || cCar == null)
			return;

		if (!RallyGame.m_bSkipCarCheck && !cCar.CanRace())
		{
			YesNoDialog(-1, "&&MenuRaceSelectionCarCannotRaceTitle&&", "&&MenuRaceSelectionCarCannotRaceText&&", null, null, null, false, "ID_OK");
			return;
		}

		TryStopMusic();
		RallyGame.SetupVideoSettings(cRace);
		GameLogic.SetCurRaceInfo(cRace);

		// the loading screen is drawn before the track loads
		((RallyMainMenuModule)GetModule()).ShowUI(41);
		((RallyUILoading)((RallyMainMenuModule)GetModule()).GetCurrentUI()).OnLoadingProgress(0.0f);
		ForceRender();

		RallyGame.SavePlayerProfile();

		cRace.ClearDrivers();
		DriverInfo cDrv = cRace.AddDriverHuman(cCar);
		cDrv.m_sName = new String(RallyGame.ms_CurrentPlayer.GetName());

		RallyGame.s_cMenuModule.RemoveCar();
		RallyGame.s_cMenuModule.RemoveBossCar();
		Precache.Flush();

		RallyGame.ExecuteRaceSingle(cRace, -1);
	}
}
