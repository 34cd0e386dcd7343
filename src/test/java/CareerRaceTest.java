import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The first visit of the career race selection makes the start save point; a race
 * needs a car; with one bought the first race is driven (its tyres worn out by a developer key)
 * and ended with F8; Continue gives the rewards, each named in the reward box, then asks about the
 * repair; back at the race selection the new car class is announced; the second race, started by a
 * double click on its tile and won, gives a save point and is saved; loading the start save point
 * takes the purchase back; Right selects the next race.
 */
class CareerRaceTest
{
	@Test
	void RaceRewardsRepairRollback() throws Exception
	{
		GameRun.DeleteProfile("Car");
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Car"), new String[] {
			"click Rally League", "frames 30", "click Next", "frames 10", "screen",
			"click OK", "frames 10", "click Garage", "frames 30", "click Car Dealer", "frames 30", "click Buy", "frames 10", "click Yes", "frames 10",
			"click Back", "frames 10", "click Back", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Back", "frames 10",
			"click OK", "frames 10", "click Start", "frames 30", "press Num3", "frames 10", "press F8", "frames 30", "screen",
			"click Continue", "frames 30", "screen",
			"click OK", "frames 30", "click OK", "frames 30", "screen",
			"click No", "frames 60", "screen",
			"click OK", "frames 10", "click Finland Stage", "click Finland Stage", "frames 60", "click OK", "frames 10", "click Start", "frames 30",
			"press F8", "frames 30", "click Continue", "frames 30", "click OK", "frames 30", "click OK", "frames 30", "screen",
			"click OK", "frames 30", "click No", "frames 60", "screen" })).split("modules:");
		String sInfo = Files.readString(new File("data/profiles/Car/Info.scr").toPath());
		String[] aLoaded = GameRun.More(new String[] {
			"click Rollback", "frames 30", "click Start", "frames 10", "click Load", "frames 10", "click Yes", "frames 60", "screen",
			"press Right", "frames 10", "screen" }).split("modules:");

		assertTrue(aScreens[1].contains("Buy a car first."), aScreens[1]);
		String sRollback = Files.readString(new File("data/profiles/Car/RallyLeague/Rollback.scr").toPath());
		assertTrue(sRollback.contains("RollbackPoint(\"&StartRollbackName&\"") && sRollback.contains("Cash(20000)"), sRollback);
		assertTrue(aScreens[2].contains("Results") && aScreens[2].contains("Rally League") && aScreens[2].contains("Car"), aScreens[2]);
		assertTrue(aScreens[3].contains("Prize money for winning in Poland.  5000 $") && aScreens[3].contains("OK"), aScreens[3]);
		assertTrue(aScreens[4].contains("Your car is damaged"), aScreens[4]);
		assertTrue(aScreens[5].contains("New cars are available - Class P2") && aScreens[5].contains("Cash:") && aScreens[5].contains("13000$"), aScreens[5]);
		// the second win: its rewards, the last one a save point; back at the races with the cash saved
		assertTrue(aScreens[6].contains("New save point.  After Finland Stage"), aScreens[6]);
		assertTrue(aScreens[7].contains("Finland Cup") && aScreens[7].contains("19000$"), aScreens[7]);
		assertTrue(sInfo.contains("Cash(19000)"), sInfo);
		assertTrue(aLoaded[1].contains("Rally League") && aLoaded[1].contains("20000$"), aLoaded[1]);
		// Right selects the next race of the strip
		assertTrue(aLoaded[2].contains("Type: drift"), aLoaded[2]);
	}
}
