import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The car setup of the garage's car: an option chosen and confirmed with OK stays on the
 * car and in the profile, one chosen and cancelled is undone, Default puts back the defaults; a
 * step option tells what its steps do. Opened from the pre-race screen it shows the race's car.
 */
class CarSetupTest
{
	@Test
	void ChooseConfirmCancelDefault() throws Exception
	{
		GameRun.DeleteProfile("Sid");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Sid"), new String[] {
			"click Rally League", "frames 30", "click Garage", "frames 30", "click Car Dealer", "frames 30",
			"click Buy", "frames 10", "click Yes", "frames 10", "click Back", "frames 10",
			"click Car Setup", "frames 30", "click Brake force", "frames 10", "click 445 260", "frames 10", "click OK", "frames 10",
			"click Car Setup", "frames 30", "screen",
			"click Steering", "frames 10", "click 445 260", "frames 10", "screen", "click Cancel", "frames 10",
			"click Car Setup", "frames 30", "screen",
			"click Default", "frames 10", "screen", "click OK", "frames 10" })).split("modules:");

		assertTrue(aScreens[1].matches("(?s).*Brake force\n +195 +202  1\n.*Steering\n +195 +270  4\n.*"), aScreens[1]);
		assertTrue(aScreens[2].matches("(?s).*Steering\n +195 +270  1\n.*") && aScreens[2].contains("Steering speed: 1 is the slowest"), aScreens[2]);
		assertTrue(aScreens[3].matches("(?s).*Brake force\n +195 +202  1\n.*Steering\n +195 +270  4\n.*"), aScreens[3]);
		assertTrue(aScreens[4].matches("(?s).*Brake force\n +195 +202  4\n.*Power balance\n +195 +338  Front\n.*"), aScreens[4]);
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		assertTrue(cCar.m_nBrakesForce == 3 && cCar.m_nSteering == 3, cCar.m_nBrakesForce + " " + cCar.m_nSteering);

		// as after a new start, no car has been shown in the garage
		GameRun.More(new String[] { "click Back", "frames 30" });
		GameObject.RemoveExpressionObject("CurrSelectedCar");
		String sScreen = GameRun.More(new String[] { "click Next", "frames 60", "click OK", "frames 10", "click Back", "frames 10", "click OK", "frames 10",
			"click Car Setup", "frames 30", "screen" });
		assertTrue(sScreen.contains("Power: 150 hp   Weight: 1250 kg"), sScreen);
	}
}
