import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * A replay saved after a race is listed under Load Replay with its information and
 * plays in the replay screen with the race's drivers; Back returns to the main menu. The replay
 * named by ReplayOnKey in the developer configuration plays on the console command
 * LoadReplayOnKey, and the one named by ReplayOnStart plays when a game starts.
 */
class ReplayLoadTest
{
	@AfterAll
	static void Stop() throws Exception
	{
		GameRun.StopOther();
	}

	@Test
	void WatchSavedReplay() throws Exception
	{
		GameRun.DeleteProfile("Watcher");
		GameRun.Delete(new File("Replays"));
		String[] aScreens = GameRun.Play(new String[] { GameRun.DebugConf("UseDeveloperKeys(1)\nReplayOnKey(\"Run1\")\n") }, GameRun.Join(GameRun.NewPlayer("Watcher"), new String[] {
			"click Single Race", "frames 30", "click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "press F8", "frames 10",
			"click Save replay", "frames 10", "type Run1", "click Save", "frames 70", "click Back", "frames 10",
			"click Continue", "frames 30", "click Back", "frames 30",
			"click Load Replay", "frames 30", "screen", "click Watch", "frames 30", "screen" })).split("modules:");

		assertTrue(aScreens[1].contains("Run1") && aScreens[1].contains("Run1.rpl |") && aScreens[1].contains("| Watcher | G5 Hatchback | Poland Cup - Poland Circuit"), aScreens[1]);
		assertTrue(aScreens[2].contains("TrackModule") && aScreens[2].contains("Save AVI") && aScreens[2].contains("  540   510  Watcher"), aScreens[2]);
		Race cRace = RallyGame.s_cCurrentRace;
		CarInRace cCar = cRace.GetHumanDriver().GetCar();
		assertTrue(cRace.GetDriversCount() == 4 && cCar.m_iInputMode == CarReplayable._PLAYING && cCar.m_iReplayFrame > 0, cRace.GetDriversCount() + " " + cCar.m_iInputMode);
		assertTrue(RallyGame.GetCurrentTrackModule().m_bModuleForReplayOnly && cRace.GetDriver(1).GetCar().IsPlayingReplay(), "replay race");

		String sMenu = GameRun.More(new String[] { "click Back", "frames 30", "screen" });
		assertTrue(sMenu.contains("Load Replay") && sMenu.contains("Watcher | ") && !sMenu.contains("TrackModule"), sMenu);

		((RallyGame)Engine.s_cGame).LoadReplayOnKey();
		String sOnKey = GameRun.More(new String[] { "frames 30", "screen", "click Back", "frames 30" });
		assertTrue(sOnKey.contains("TrackModule") && sOnKey.contains("Poland Cup - Poland Circuit") && sOnKey.contains("Save AVI"), sOnKey);

		GameRun.StartOther(new String[] { "-profile", "Watcher", GameRun.DebugConf("ReplayOnStart(\"Run1\")\n") });
		String sOnStart = GameRun.Other(new String[] { "frames 90", "screen" });
		assertTrue(sOnStart.contains("TrackModule") && sOnStart.contains("Poland Cup - Poland Circuit") && sOnStart.contains("Save AVI"), sOnStart);
	}
}
