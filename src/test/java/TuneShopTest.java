import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * In the tune shop of a new car a part is bought and mounted at once (the car gains
 * power), tyres are bought and mounted later, other tyres are tried on the car in the menu only,
 * each part shows its icon, a body kit is bought at the price of its parts; the car setup keeps
 * the mounted tyres.
 */
class TuneShopTest
{
	@Test
	void BuyAndMountParts()
	{
		GameRun.DeleteProfile("Tia");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Tia"), new String[] {
			"click Rally League", "frames 30", "click Garage", "frames 30", "click Car Dealer", "frames 30",
			"click Buy", "frames 10", "click Yes", "frames 10", "click Back", "frames 10",
			"click Tune Shop", "frames 30", "click 300 287", "frames 10", "click Buy", "frames 10", "screen", "click Yes", "frames 10", "screen",
			"click Tyres", "frames 10", "click 400 287", "frames 10", "click Buy", "frames 10", "click Yes", "frames 10", "screen",
			"click No", "frames 10", "click 400 165", "frames 10", "click Mount", "frames 10",
			"click 500 287", "frames 90" })).split("modules:");

		assertTrue(aScreens[1].contains("Do you want to buy Sport air filter?"), aScreens[1]);
		assertTrue(aScreens[2].contains("6500$"), aScreens[2]);
		assertTrue(aScreens[3].contains("Do you want to mount Gravel tyres?") && aScreens[3].contains("6100$"), aScreens[3]);

		// the snow tyres are tried on the car in the menu, not on the player's car
		CarInfo cCar = RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
		assertEquals("TYRES_GRAVEL", cCar.m_sTyresID);
		assertEquals("TYRES_SNOW", ((ICarPart)RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.m_aPartsSlots.get("tyres")).GetID());
		// each tyre set, bought or not, shows its own icon
		MenuTuneShop cShop = (MenuTuneShop)RallyGame.s_cMenuModule.GetUI(21);
		UIButton[] aItems = { cShop.m_cListPlayer.GetItem(0), cShop.m_cListPlayer.GetItem(1), cShop.m_cListShop.GetItem(0) };
		for (int i = 0; i < aItems.length; i++)
			assertEquals("data/menu/textures/part_" + ((ICarPart)aItems[i].GetData()).GetID().toLowerCase() + ".png", aItems[i].m_cNormalTexture.m_sFileName);

		aScreens = GameRun.More(new String[] {
			"click Body kits", "frames 10", "click 300 287", "frames 10", "screen", "click Buy", "frames 10", "click Yes", "frames 10",
			"click Back", "frames 10", "screen",
			"click Car Setup", "frames 30", "click OK", "frames 10", "click Car Setup", "frames 30", "click Tyres", "frames 10", "screen" }).split("modules:");

		assertTrue(aScreens[1].contains("Sport body kit  4000 $"), aScreens[1]);
		assertTrue(aScreens[2].contains("2100$") && aScreens[2].contains("Power: 157 hp   Weight: 1212 kg"), aScreens[2]);
		assertTrue(aScreens[3].contains("Gravel tyres"), aScreens[3]);
		assertEquals("TYRES_GRAVEL", ((ICarPart)RallyGame.s_cMenuModule.m_cMenuCar3D.m_cMenuCar.m_aPartsSlots.get("tyres")).GetID());
		assertTrue(cCar.IsPartMounted("SPOILER_G5G1_SPORT"));
	}
}
