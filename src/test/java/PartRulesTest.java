import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of parts: the damage of a tyre set, the price of a kit on a car that has
 * some of its parts, the setup's tyres choice following the mounted set.
 */
class PartRulesTest
{
	static CarInfo s_cCar = null;

	@BeforeAll
	static void StartGame()
	{
		GameRun.DeleteProfile("Pat");
		GameRun.Play(GameRun.NewPlayer("Pat"));
		RallyGame.ms_CurrentPlayer.m_iCash = 100000;
		RallyGame.ms_CurrentPlayer.BuyCar(RallyGame.GetGameLogic().FindCar("G5G1"));
		s_cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
	}

	static ICarPart NewPart(String sID) throws Exception
	{
		return (ICarPart)RallyGame.GetGameLogic().FindPart(sID).clone();
	}

	@Test
	void TyresDamage() throws Exception
	{
		Tyres cTyres = (Tyres)NewPart("TYRES_TARMAC");
		for (int i = 0; i < 4; i++)
			((Wheel)cTyres.m_aWheels.get(i)).m_fTyreHealthPerc = 99.9f;
		assertEquals(1, cTyres.GetIntDamagePercent());

		// a wheel that came off counts whole, the worn rubber of the others by its wear
		((Wheel)cTyres.m_aWheels.get(0)).m_iState = CarPartMesh._PART_SEPARATE;
		for (int i = 1; i < 4; i++)
			((Wheel)cTyres.m_aWheels.get(i)).m_fTyreHealthPerc = 50.0f;
		assertEquals(0.625f, cTyres.GetDamagePercent(), 0.001f);
		assertEquals(0.375f, cTyres.GetDamagePercentAfterWheelsRemount(), 0.001f);
	}

	@Test
	void KitCostsThePartsTheCarLacks() throws Exception
	{
		MenuTuneShop cTune = (MenuTuneShop)RallyGame.s_cMenuModule.GetUI(21);
		ICarPart cKit = RallyGame.ms_TuneShop.FindPart("KIT_G5G1_SPORT");
		assertEquals(4000, cTune.CalculateKitPrice(cKit));
		s_cCar.InstallPart(NewPart("SPOILER_G5G1_SPORT"));
		assertEquals(2500, cTune.CalculateKitPrice(cKit));
	}

	@Test
	void SetupTyresFollowTheMountedSet() throws Exception
	{
		s_cCar.InstallPart(NewPart("TYRES_SNOW"));
		assertEquals("TYRES_SNOW", s_cCar.GetCarSetting(CarSetupOptions._GROUP_TYRES).sValue);

		// applying the settings keeps the set on the car
		s_cCar.ApplyCarSettings();
		assertEquals("TYRES_SNOW", s_cCar.m_sTyresID);
	}
}
