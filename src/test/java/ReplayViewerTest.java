import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * After a single race the Replay button of the results plays the recorded race: the
 * player's car starts where it started and drives through where it drove; the camera, the effect
 * and the followed driver (the right button steps back) change, play, pause, stop and rewind
 * work, and Back returns to the results.
 */
class ReplayViewerTest
{
	static Vector PlayerCar()
	{
		CarInRace cCar = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
		Vector vPos = new Vector();
		cCar.ODE_BodyGetPosition(cCar.m_iCarMainBody, vPos);
		return vPos;
	}

	@Test
	void ReplayShowsTheRace()
	{
		GameRun.DeleteProfile("View");
		GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("View"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 2" }));
		Vector vStart = PlayerCar();
		GameRun.More(new String[] { "down Up", "frames 30", "down Left", "frames 20" });
		Vector vOnTheWay = PlayerCar();
		GameRun.More(new String[] { "up Left", "frames 20", "up Up", "press F8", "frames 10" });
		assertTrue(vOnTheWay.Distance(vStart) > 10.0f, vOnTheWay + " " + vStart);

		String sScreen = GameRun.More(new String[] { "click Replay", "frames 1", "screen" });
		assertTrue(sScreen.contains("Rewind") && sScreen.contains("Save AVI") && sScreen.contains("  540   510  View"), sScreen);
		float fFromStart = PlayerCar().Distance(vStart);
		float fFromWay = 1000000.0f;
		for (int i = 0; i < 100; i++)
		{
			GameRun.More(new String[] { "frames 1" });
			fFromWay = Math.min(fFromWay, PlayerCar().Distance(vOnTheWay));
		}
		assertTrue(fFromStart < 1.0f && fFromWay < 1.0f, fFromStart + " " + fFromWay);

		String[] aScreens = GameRun.More(new String[] { "screen",
			"click Camera", "frames 5", "click Effect", "frames 5", "click Driver", "frames 10", "screen",
			"click Driver", "frames 10", "screen" }).split("modules:");
		GameRun.RightClick("Driver");
		String[] aMore = GameRun.More(new String[] { "screen" }).split("modules:");
		// the replay has ended: Play starts it again, Pause holds it, Play goes on, Rewind goes
		// back to its start while it plays, Stop goes back and holds it
		CarInRace cCar = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar();
		int[] aFrames = new int[7];
		String[][] aSteps = { { "click Play", "frames 20" }, { "click Pause", "frames 1" }, { "frames 20" },
			{ "click Play", "frames 20" }, { "click Rewind", "frames 1" }, { "click Stop", "frames 1" }, { "frames 20" } };
		for (int i = 0; i < aSteps.length; i++)
		{
			GameRun.More(aSteps[i]);
			aFrames[i] = cCar.m_iReplayFrame;
		}
		String sBack = GameRun.More(new String[] { "click Back", "frames 10", "screen" });

		// the cameras and effects chosen at random at first, then the next ones
		assertTrue(aScreens[1].contains("Random ("), aScreens[1]);
		assertTrue(!aScreens[2].contains("  10   510  Random") && !aScreens[2].contains("  275   510  Random"), aScreens[2]);
		// next driver: an AI, the next one; the right button goes back
		assertTrue(aScreens[2].contains("  540   510  Mark Stone"), aScreens[2]);
		assertTrue(aScreens[3].contains("  540   510  Anna Berg"), aScreens[3]);
		assertTrue(aMore[1].contains("  540   510  Mark Stone"), aMore[1]);
		String sFrames = java.util.Arrays.toString(aFrames);
		assertTrue(aFrames[0] > 0 && aFrames[0] < 30 && aFrames[2] == aFrames[1] && aFrames[3] > aFrames[2], sFrames);
		assertTrue(aFrames[4] < 5 && aFrames[5] < 5 && aFrames[6] == aFrames[5], sFrames);
		assertEquals(CarReplayable._PLAYING, cCar.m_iInputMode);
		assertTrue(sBack.contains("Results") && sBack.contains("Try again") && sBack.contains("View"), sBack);
	}
}
