/*
 * Tests the garage and money rules by calling game objects directly after one game start shared by
 * the whole class. BeforeAll creates the profile, which leaves RallyGame.ms_CurrentPlayer and the
 * game logic set for every test. Tests that use the shared player set its cash themselves, so they
 * do not depend on the order they run in. Each test works on clones of catalogue cars and parts
 * rather than on the catalogue objects themselves.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of the garage and of the player's money: buying without the price,
 * the active car after sales, one stored tyre set per kind, a part given with no car (a reward,
 * a test car's part) kept in store, repairs paid in full or not at all.
 */
class GarageRulesTest
{
	@BeforeAll
	static void StartGame()
	{
		GameRun.DeleteProfile("Rul");
		GameRun.Play(GameRun.NewPlayer("Rul"));
	}

	static CarInfo NewCar(String sID) throws Exception
	{
		return (CarInfo)RallyGame.GetGameLogic().FindCar(sID).clone();
	}

	static ICarPart NewPart(String sID) throws Exception
	{
		return (ICarPart)RallyGame.GetGameLogic().FindPart(sID).clone();
	}

	@Test
	void BuyCarNeedsThePrice() throws Exception
	{
		Player cPlayer = RallyGame.ms_CurrentPlayer;
		// With 11999 cash the purchase is refused, so neither the car count nor the cash changes.
		cPlayer.m_iCash = 11999;
		int nCars = cPlayer.m_Garage.GetCarsList().size();
		cPlayer.BuyCar(RallyGame.GetGameLogic().FindCar("G5G1"));
		assertEquals(nCars, cPlayer.m_Garage.GetCarsList().size());
		assertEquals(11999, cPlayer.m_iCash);
	}

	@Test
	void ActiveCarAfterSales() throws Exception
	{
		// A fresh Garage, not the player's, so these sales leave the profile alone.
		Garage cGarage = new Garage();
		CarInfo cFirst = NewCar("G5G1");
		CarInfo cSecond = NewCar("P1B2");
		cGarage.BuyCar(cFirst);
		cGarage.BuyCar(cSecond);
		// The car bought last becomes the active one.
		assertSame(cSecond, cGarage.GetActiveCar());

		cGarage.SellCar(cSecond);
		// Selling the active car makes the remaining one active; selling the last leaves none,
		// with index -1.
		assertSame(cFirst, cGarage.GetActiveCar());
		cGarage.SellCar(cFirst);
		assertNull(cGarage.GetActiveCar());
		assertEquals(-1, cGarage.GetActiveCarIndex());
	}

	@Test
	void StoredTyresKeepTheLessWornSet() throws Exception
	{
		Garage cGarage = new Garage();
		Tyres cWorn = (Tyres)NewPart("TYRES_GRAVEL");
		Tyres cGood = (Tyres)NewPart("TYRES_GRAVEL");
		Tyres cWorse = (Tyres)NewPart("TYRES_GRAVEL");
		// All three sets carry car code 7, so they compete for one stored set of this kind for
		// that car.
		cWorn.SetUniqueCarCode(7);
		cGood.SetUniqueCarCode(7);
		cWorse.SetUniqueCarCode(7);
		((Wheel)cWorn.m_aWheels.get(0)).m_fTyreHealthPerc = 50.0f;
		((Wheel)cWorse.m_aWheels.get(0)).m_fTyreHealthPerc = 10.0f;

		// The untouched set replaces the one at 50% first-wheel health, and the one at 10% does
		// not replace it, leaving a single part.
		cGarage.AddPart(cWorn);
		cGarage.AddPart(cGood);
		cGarage.AddPart(cWorse);
		assertEquals(1, cGarage.GetPartsCount());
		assertSame(cGood, cGarage.FindPart("TYRES_GRAVEL", 7));
	}

	@Test
	void PartGivenWithNoCarIsStored() throws Exception
	{
		ICarPart cTurbo = NewPart("TURBO_STAGE1");
		// The turbo is given while no car takes it, so it goes to the store and is found under car
		// code -1.
		RallyGame.ms_CurrentPlayer.GivePart(cTurbo);
		assertSame(cTurbo, RallyGame.ms_CurrentPlayer.m_Garage.FindPart("TURBO_STAGE1", -1));
	}

	@Test
	void RepairIsPaidInFullOrNotAtAll() throws Exception
	{
		Player cPlayer = RallyGame.ms_CurrentPlayer;
		CarPart cEngine = (CarPart)NewPart("ENGINE_STD");
		CarPart cGearbox = (CarPart)NewPart("GEARBOX_5");
		cEngine.m_fHealth = 50.0f;
		cGearbox.m_fHealth = 50.0f;
		java.util.Vector vParts = new java.util.Vector();
		vParts.addElement(cEngine);
		vParts.addElement(cGearbox);

		// 1500 + 750 to pay
		cPlayer.m_iCash = 2249;
		// One short of the total: nothing is paid and nothing is repaired, not even the engine,
		// which 2249 alone could cover.
		cPlayer.RepairParts(vParts, null, null);
		assertEquals(2249, cPlayer.m_iCash);
		assertEquals(50, cEngine.GetIntDamagePercent());

		// Exactly 2250 pays both repairs, leaving 0 cash and both parts undamaged.
		cPlayer.m_iCash = 2250;
		cPlayer.RepairParts(vParts, null, null);
		assertEquals(0, cPlayer.m_iCash);
		assertEquals(0, cEngine.GetIntDamagePercent() + cGearbox.GetIntDamagePercent());
	}
}
