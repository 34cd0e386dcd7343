/**
 * Shown once when the player finishes the game mode (UI 52: every obligatory race of the career
 * done, RallyGame.RaceFinishedAbandoned). OK goes on to the race selection (UI 11), where the
 * remaining races can still be driven.
 */
public class MenuCongratulations extends RallyUserInterface
{
	MenuCongratulations()
	{
		super();

		m_sFile = "data\\menu\\scr\\Congratulations.scr";
	}

	public void Show()
	{
		((UIStatic)GetElem("ID_TEXT")).SetText("&MenuCongratulationsText&");

		super.Show();

		if (m_bInited)
			TryPlayMusic();
	}

	void UpdateTitleAndSubtitle()
	{
		super.UpdateTitleAndSubtitle();

		((UIStatic)GetElem("ID_TITLE")).SetText("&MenuCongratulationsTitle&");
		((UIStatic)GetElem("ID_SUB_TITLE")).SetText(RallyGame.GetGameLogic().GetName());
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand == 0 && cSender.m_sId.equals("ID_OK"))
			OnOk();
	}

	void OnKeyEscape()
	{
		OnOk();
	}

	void OnOk()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(11);
	}
}
