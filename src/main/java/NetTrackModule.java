/**
 * Base of the race module (TrackModule): whether the race runs over the network, the network race
 * of the module, and the hooks the engine calls on a race module (a client left, a movie ended).
 * A single-player race runs through it too, as a module that is not a network one.
 */
public abstract class NetTrackModule extends Module
{
	/**
	 * Taken when the module is created: the race being started is a network race.
	 */
	boolean m_bNetModule = RallyGame.IsNetRace();

	boolean IsNetModule()
	{
		return m_bNetModule;
	}

	abstract Race GetRace();

	/**
	 * The race of the module when it is a network race, else null.
	 */
	RaceNet GetRaceNet()
	{
		Race cRace = GetRace();
		if (cRace instanceof RaceNet)
			return (RaceNet)cRace;
		return null;
	}

	/**
	 * The connection of a client of the network race was closed.
	 */
	public void CleanUpAfterClient(int nHostID)
	{
		CrashLogInfo("[NetTrackModule.CleanUpAfterClient] host " + nHostID + "\n");
	}

	/**
	 * A movie the module played (PlayMovie) has ended.
	 */
	public void OnEndMovie()
	{
	}

	/**
	 * The race finished while a menu the post-race menu may not replace is open: the player is
	 * told on that menu.
	 */
	void ShowRaceFinishedWarningDlg()
	{
		if (RallyGame.s_cMenuModule == null)
			return;

		RallyUserInterface cUI = RallyGame.s_cMenuModule.GetCurrentUI();
		if (cUI == null || cUI.m_bYesNoDlgVisible)
			return;

		cUI.YesNoDialog(-1, "&&MenuPauseRaceFinished&&", "", null, null, null, false, "ID_OK");
	}
}
