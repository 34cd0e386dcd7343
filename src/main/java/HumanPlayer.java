/**
 * The player at the keyboard: the profile of that name under data/profiles/, chosen in the profile
 * screen (MenuChoosePlayer) or forced by the game's parameters.
 */
public class HumanPlayer extends Player
{
	HumanPlayer(String sName)
	{
		super(sName);
	}
}
