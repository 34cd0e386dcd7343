import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * In a single race on the blank scene the player holds the throttle and the speed on the
 * HUD climbs; then the brake brings it down again, and a hit colours the HUD's car damage.
 */
class DrivingTest
{
	static int HudSpeed(String sScreen)
	{
		Matcher cSpeed = Pattern.compile("620\\s+530\\s+(\\d+)\\s*\\n\\s*724\\s+536\\s+km/h").matcher(sScreen);
		assertTrue(cSpeed.find(), sScreen);
		return Integer.parseInt(cSpeed.group(1));
	}

	@Test
	void ThrottleAndBrake()
	{
		GameRun.DeleteProfile("Drv");
		String[] aScreens = GameRun.Play(GameRun.Join(GameRun.NewPlayer("Drv"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30",
			"down Up", "frames 150", "up Up", "screen",
			"down Down", "frames 30", "up Down", "screen" })).split("modules:");

		int nThrottle = HudSpeed(aScreens[1]);
		int nBrake = HudSpeed(aScreens[2]);
		assertTrue(nThrottle > 20, aScreens[1]);
		assertTrue(nBrake < nThrottle - 5, nThrottle + " km/h, then " + aScreens[2]);

		// a hit in the middle of the car damages its engine, and the HUD's engine window takes the colour of that damage
		CarInRace cCar = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
		cCar.TakeDamageAtPos(cCar.GetPosition(), 0.5f);
		Vector vColor = RallyUserInterface.GetDamageColor(cCar.GetRepairGroupDamage("engine"));
		Vector vEngine = SpriteNatives.GetColor(RallyGame.s_cCurrentRace.GetHumanDriver().GetHUD().m_tCarDamage[HUDDamages._CAR_DAMAGE_ENGINE]);
		assertTrue(vColor.fX > 0.0f && vEngine.fX == vColor.fX && vEngine.fY == vColor.fY, vEngine.fX + " " + vEngine.fY);
	}
}
