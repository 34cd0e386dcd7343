/**
 * Developer screen (UI 12): the race selected in the career (GameLogic.GetCurRaceInfo), finished
 * without driving it. Opened from the race selection with the developer keys on and left Shift
 * held; the place picked here is booked as the player's (GameLogic.RaceFinished) and the rewards
 * it earned are shown (UI 13). Back returns to the race selection.
 */
public class MenuPlaceTaken extends RallyUserInterface
{
	static final int	ID_OK		= 1201;
	static final int	ID_BACK		= 1202;

	UIOptionsControlSelect	m_cPlace	= null;

	MenuPlaceTaken()
	{
		super();

		m_sFile = "data\\menu\\scr\\PlaceTaken.scr";
	}

	public void OnInit()
	{
		super.OnInit();

		m_cPlace = UIOptionsControlSelect.InitOption(this, "ID_PLACE", "&MenuPlaceTakenPlace&");
	}

	/**
	 * Places 1 to the number of drivers of the race (the player and the opponents).
	 */
	public void Show()
	{
		RaceInfo cRace = GameLogic.GetCurRaceInfo();

		int nDrivers = 1;
		if (cRace != null)
			nDrivers += cRace.m_aFakeInfos.size();

		m_cPlace.Clear();
		for (int i = 1; i <= nDrivers; i++)
			m_cPlace.AddOption(i + ".", new Integer(i));
		m_cPlace.SetSelection(0);

		((UIStatic)GetElem("ID_RACE_NAME")).SetText(cRace != null ? cRace.GetName() : "");
		((UIButton)GetElem("ID_OK")).SetDisabled(cRace == null);

		super.Show();
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_OK"))
			return ID_OK;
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
			case ID_OK :
				if (!((UIButton)cSender).m_bDisabled)
					OnOk();
				break;
			case ID_BACK :
				OnBack();
				break;
		}
	}

	void OnOk()
	{
		GameLogic cLogic = RallyGame.GetGameLogic();

		cLogic.m_nDriftPlayerPlace = m_cPlace.GetSelected().intValue();
		cLogic.RaceFinished(GameLogic.GetCurRaceInfo());

		((RallyMainMenuModule)GetModule()).ShowUI(13);
	}

	void OnBack()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(11);
	}

	void OnKeyEscape()
	{
		OnBack();
	}
}
