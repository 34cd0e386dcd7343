import java.util.ArrayList;

/**
 * Rewards of a race booked without the post-race screen (UI 13, after the place picked in UI 12):
 * one reward at a time, as the post-race screen shows them (its info text and vis script with the
 * expression objects CurrReward, CurrRewardPart, CurrRewardCar). OK shows the next one; after the
 * last the mode's finished state is updated and the profile saved, and the career goes on at the
 * congratulations (UI 52) when the mode was finished now, else at the race selection (UI 11).
 */
public class MenuReward extends RallyUserInterface
{
	static final int	ID_OK		= 1301;

	ArrayList			m_aRewardsToShow	= new ArrayList();

	MenuReward()
	{
		super();

		m_sFile = "data\\menu\\scr\\Reward.scr";
	}

	public void Show()
	{
		m_aRewardsToShow = RallyGame.GetGameLogic().GetRewardsToShow();

		if (m_aRewardsToShow.size() > 0)
			ShowNextReward();
		else
			((UIStatic)GetElem("ID_INFO")).SetText("&MenuRewardNone&");

		super.Show();

		if (m_bInited)
			TryPlayMusic();
	}

	void UpdateTitleAndSubtitle()
	{
		super.UpdateTitleAndSubtitle();

		((UIStatic)GetElem("ID_TITLE")).SetText(RallyGame.GetGameLogic().GetName());
		RaceInfo cRace = GameLogic.GetCurRaceInfo();
		if (cRace != null)
			((UIStatic)GetElem("ID_SUB_TITLE")).SetText((cRace.m_sCupID != null ? "&" + cRace.m_sCupID + "_NAME& - " : "") + cRace.GetName());
	}

	/**
	 * Shows the first reward of the queue and takes it off.
	 */
	void ShowNextReward()
	{
		RewardInfo cReward = (RewardInfo)m_aRewardsToShow.remove(0);

		((UIStatic)GetElem("ID_INFO")).SetText(cReward.getInfo());

		GameObject.RemoveExpressionObject("CurrReward");
		GameObject.AddExpressionObject(cReward, "CurrReward");
		if (cReward.m_nType == RewardInfo._TYPE_PART)
		{
			GameObject.RemoveExpressionObject("CurrRewardPart");
			GameObject.AddExpressionObject(RallyGame.GetGameLogic().FindPart(cReward.m_sItem), "CurrRewardPart");
		}
		if (cReward.m_nType == RewardInfo._TYPE_CAR)
		{
			GameObject.RemoveExpressionObject("CurrRewardCar");
			GameObject.AddExpressionObject(RallyGame.GetGameLogic().FindCar(cReward.m_sItem), "CurrRewardCar");
		}

		ProcessVisScript(cReward.GetVisScriptPath());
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
		if (m_aRewardsToShow.size() > 0)
		{
			ShowNextReward();
			return;
		}

		GameLogic cLogic = RallyGame.GetGameLogic();
		cLogic.UpdateFinishedState();
		RallyGame.SavePlayerProfile();

		if (cLogic.IsFinishedNow())
		{
			GameObject.EvaluateExpression(cLogic.GetID() + "_FINISHED_NOW := 0");
			((RallyMainMenuModule)GetModule()).ShowUI(52);
		}
		else
			((RallyMainMenuModule)GetModule()).ShowUI(11);
	}
}
