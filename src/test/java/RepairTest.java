import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A car with a worn engine, gearbox and tyres (as a race leaves it) is repaired from the
 * garage: one group, then all parts with the question about the tyres; cash pays for it and
 * Back saves the profile. Opened as the post-race prompt opens it, Back leads to the race
 * selection.
 */
class RepairTest
{
	@Test
	void RepairDamagedCar() throws Exception
	{
		GameRun.DeleteProfile("Rex");
		GameRun.Play(GameRun.Join(GameRun.NewPlayer("Rex"), new String[] {
			"click Rally League", "frames 30", "click Garage", "frames 30", "click Car Dealer", "frames 30",
			"click Buy", "frames 10", "click Yes", "frames 10", "click Back", "frames 10" }));
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		CarPart cEngine = (CarPart)cCar.m_aPartsSlots.get("engine");
		CarPart cGearbox = (CarPart)cCar.m_aPartsSlots.get("gearbox");
		Tyres cTyres = (Tyres)cCar.m_aPartsSlots.get("tyres");
		cEngine.m_fHealth = 50.0f;
		cGearbox.m_fHealth = 50.0f;
		((Wheel)cTyres.m_aWheels.get(0)).m_fTyreHealthPerc = 20.0f;
		int nCash = RallyGame.ms_CurrentPlayer.m_iCash;
		int nEngine = cEngine.GetRepairPrice(), nGearbox = cGearbox.GetRepairPrice(), nTyres = cTyres.GetRepairPrice();

		// a group is paid at the price shown; the tyres apart, once, at the price the question names
		String[] aScreens = GameRun.More(new String[] {
			"click Repair", "frames 30", "screen", "click Engine", "frames 10", "click Repair group", "frames 10", "screen",
			"click All parts", "frames 10", "click Repair group", "frames 10", "screen", "click Yes", "frames 10", "screen",
			"click Back", "frames 10", "screen" }).split("modules:");

		assertTrue(aScreens[1].contains("Repair group: " + (nEngine + nGearbox) + " $"), aScreens[1]);
		assertTrue(aScreens[2].contains((nCash - nEngine) + "$"), aScreens[2]);
		assertTrue(aScreens[3].contains("The tyres are damaged: 20%.") && aScreens[3].contains(nTyres + " $ ?"), aScreens[3]);
		assertTrue(aScreens[4].contains("Group damage (%): 0") && aScreens[4].contains((nCash - nEngine - nGearbox - nTyres) + "$"), aScreens[4]);
		assertTrue(aScreens[5].contains("Garage"), aScreens[5]);
		assertTrue(cCar.GetApproximateCarDamage() == 0.0f);
		assertTrue(java.nio.file.Files.readString(new java.io.File("data/profiles/Rex/Info.scr").toPath())
			.contains("Cash(" + RallyGame.ms_CurrentPlayer.m_iCash + ")"));

		// the post-race repair prompt opens the repair shop with 16
		RallyGame.s_cMenuModule.ShowUI(30, Integer.valueOf(16));
		aScreens = GameRun.More(new String[] { "frames 10", "click Back", "frames 10", "screen" }).split("modules:");
		assertTrue(aScreens[1].contains("Poland Circuit"), aScreens[1]);
	}
}
