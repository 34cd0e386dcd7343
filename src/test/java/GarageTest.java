import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A new career player reaches the garage from the race selection with no car (the
 * car's shops locked), buys the first car at the dealer, cannot pay for a second one, sees the
 * car in the garage; later buys a second car, makes the first one active again in the garage
 * and sells it; the profile keeps the cars and the cash.
 */
class GarageTest
{
	@Test
	void BuyAndSellCar() throws Exception
	{
		GameRun.DeleteProfile("Gus");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Gus"), new String[] {
			"click Rally League", "frames 30", "click Garage", "frames 30", "screen",
			"click Tune Shop", "frames 10", "screen",
			"click Car Dealer", "frames 30", "click 445 300", "frames 10", "click Buy", "frames 10", "screen",
			"click Yes", "frames 10", "screen",
			"click 320 300", "frames 10", "click Buy", "frames 10", "screen",
			"click Back", "frames 10", "screen",
			"click Back", "frames 10", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("No car") && aScreens[1].contains("20000$"), aScreens[1]);
		assertTrue(aScreens[2].contains("No car"), aScreens[2]);
		assertTrue(aScreens[3].contains("Do you want to buy P1 Coupe?"), aScreens[3]);
		assertTrue(aScreens[4].contains("11000$") && aScreens[4].contains("Sell price: 6500 $"), aScreens[4]);
		assertTrue(aScreens[5].contains("G5 Hatchback") && !aScreens[5].contains("Do you want"), aScreens[5]);
		assertTrue(aScreens[6].contains("Garage") && aScreens[6].contains("P1 Coupe"), aScreens[6]);
		assertTrue(aScreens[7].contains("Poland Circuit") && aScreens[7].contains("Next"), aScreens[7]);
		assertTrue(new String(Files.readAllBytes(new File("data/profiles/Gus/RallyLeague/save.dat").toPath()), "ISO-8859-1").contains("P1B2"));

		// with the cash of some races a second car is bought and the first one made active again
		RallyGame.ms_CurrentPlayer.m_iCash = 30000;
		aScreens = GameRun.More(new String[] {
			"click Garage", "frames 30", "click Car Dealer", "frames 30", "click 320 300", "frames 10",
			"click Buy", "frames 10", "click Yes", "frames 10", "click Back", "frames 10", "screen",
			"click 107 140", "frames 10", "screen",
			"click Car Dealer", "frames 30", "screen", "click 315 170", "frames 10", "click Sell", "frames 10", "screen", "click Yes", "frames 10",
			"click Back", "frames 10", "screen" }).split("modules:");

		assertTrue(aScreens[1].contains("G5 Hatchback") && aScreens[1].contains("18000$"), aScreens[1]);
		assertTrue(aScreens[2].contains("P1 Coupe"), aScreens[2]);
		assertTrue(aScreens[3].contains("G5 Hatchback") && aScreens[3].contains("Price: 12000 $"), aScreens[3]);
		assertTrue(aScreens[4].contains("Do you want to sell P1 Coupe?"), aScreens[4]);
		assertTrue(aScreens[5].contains("G5 Hatchback") && aScreens[5].contains("24500$"), aScreens[5]);
		assertTrue(Files.readString(new File("data/profiles/Gus/Info.scr").toPath()).contains("Cash(24500)"));
		assertFalse(new String(Files.readAllBytes(new File("data/profiles/Gus/RallyLeague/save.dat").toPath()), "ISO-8859-1").contains("P1B2"));
	}
}
