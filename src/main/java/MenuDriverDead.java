/**
 * Shown over the race when the player's driver was killed (UI 53, TrackModule.ShowMenuDriverDead),
 * or when the car's engine broke down (bEngineOutOfOrder). Restart drives the race again where
 * the realism allows a restart after death (always in the arcade and the test drive). Quit leaves
 * the race; a career driver who may not restart stays dead (Player.Kill), which forces the
 * rollback to a save point at the race selection.
 */
public class MenuDriverDead extends RallyUserInterface
{
	static final int	ID_RESTART	= 5301;
	static final int	ID_QUIT		= 5302;

	static final int	_DLG_QUIT	= 7;

	/**
	 * The screen is shown for the broken engine, not for the driver's death.
	 */
	static boolean		bEngineOutOfOrder	= false;

	MenuDriverDead()
	{
		super();

		m_sFile = "data\\menu\\scr\\DriverDead.scr";
	}

	public void OnInit()
	{
		m_bShowBackground = false;

		super.OnInit();
	}

	public void Show()
	{
		if (bEngineOutOfOrder)
		{
			((UIStatic)GetElem("ID_TITLE")).SetText("&MenuDriverDeadEngineTitle&");
			((UIStatic)GetElem("ID_TEXT")).SetText("&MenuDriverDeadEngineText&");
		}
		else
		{
			((UIStatic)GetElem("ID_TITLE")).SetText("&MenuDriverDeadTitle&");
			((UIStatic)GetElem("ID_TEXT")).SetText("&MenuDriverDeadText&");
		}

		((UIButton)GetElem("ID_RESTART")).SetDisabled(!CanRestart());

		super.Show();

		HumanCarController.ClearAllUnwantedInputsInAllTargets();
	}

	boolean CanRestart()
	{
		return RallyGame.IsArcadeMode()
			|| RallyGame.GetGameLogic().IsCurrentRaceATestDrive()
			|| RallyGame.s_RealismSettings.IsRestartAfterDeathEnabled();
	}

	int TranslateIdToInt(String sId)
	{
		if (sId.equals("ID_RESTART"))
			return ID_RESTART;
		if (sId.equals("ID_QUIT"))
			return ID_QUIT;

		return super.TranslateIdToInt(sId);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand != 0)
			return;

		switch (TranslateIdToInt(cSender.m_sId))
		{
			case ID_RESTART :
				if (!((UIButton)cSender).m_bDisabled)
					OnRestart();
				break;
			case ID_QUIT :
				YesNoDialog(_DLG_QUIT, "&&MenuPauseRetireDlgTitle&&", "&&MenuPauseRetireDlgTxt&&", null, null, null, true, "ID_NO");
				break;
		}
	}

	void OnYesFromDlg(int nID)
	{
		super.OnYesFromDlg(nID);

		if (nID == _DLG_QUIT)
			CallOnFrameEnd("OnQuit");
	}

	void OnRestart()
	{
		RallyGame.s_cMenuModule.StopPlayingMusic();
		RallyMainMenuModule.m_nMusicPlaying = 0;
		GetFadeOutWnd().StartFadeOut(this, "RestartAfterFadeOut", true);
	}

	void RestartAfterFadeOut()
	{
		RallyGame.GetCurrentTrackModule().Restart();
		GetFadeOutWnd().StartFadeIn(null, null);
	}

	void OnQuit()
	{
		if (!bEngineOutOfOrder && !CanRestart())
			RallyGame.ms_CurrentPlayer.Kill();

		RallyGame.s_cMenuModule.StopPlayingMusic();
		RallyGame.RaceFinishedAbandoned();
	}
}
