/**
 * The setup of the player's car of a network game (UI 38), from its lobby: the car setup screen
 * on the car chosen for the network game; back to the lobby.
 */
public class MenuNetSetupCar extends MenuCarSetup
{
	public void Show()
	{
		SetInRaceCarInfo( CarInfo.GetCurrentCarInfoInNetGame() );
		ms_bPreRace = true;
		super.Show();
	}

	void Back()
	{
		super.Back();
		((RallyMainMenuModule)GetModule()).ShowPrevUI();
	}
}
