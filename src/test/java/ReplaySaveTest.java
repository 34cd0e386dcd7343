import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * After a baja race, which counts the time of the player finished by F8, the results
 * save the replay under a typed name, save it again over the name picked from the list after
 * the question, and save the player's ghost; watching the replay ends the recording of the cars,
 * so the player's run is kept as the race's best time (ghost file and high score); the replay
 * screen saves the replay as well, and picks a replay whose name the list shortens by its whole
 * name.
 */
class ReplaySaveTest
{
	@Test
	void SaveReplaysAndGhost() throws Exception
	{
		GameRun.DeleteProfile("Saver");
		GameRun.Delete(new File("Replays"));
		GameRun.Delete(new File("data/besttimes/singlerace"));
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Saver"), new String[] {
			"click Single Race", "frames 30", "click 755 207", "frames 5", "click 755 207", "frames 5", "click Kenya Baja", "frames 10",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "press F8", "frames 30",
			"click Save replay", "frames 10", "type Run1", "click Save", "frames 10", "screen", "frames 60", "click Back", "frames 10",
			"click Save replay", "frames 10", "press 14", "press 14", "press 14", "press 14", "click 180 102", "frames 5", "click Save", "frames 10", "screen",
			"click Yes", "frames 10", "screen", "frames 60", "click Back", "frames 10",
			"click Save ghost", "frames 10", "type Gh1", "click Save", "frames 10", "screen", "frames 60", "click Back", "frames 10" })).split("modules:");
		long nRun1 = new File("Replays/Run1.rpl").length();

		assertTrue(aScreens[1].contains("'Run1' The replay was saved."), aScreens[1]);
		assertTrue(aScreens[2].contains("The file 'Run1' exists. Overwrite it?"), aScreens[2]);
		assertTrue(aScreens[3].contains("'Run1' The replay was saved."), aScreens[3]);
		assertTrue(aScreens[4].contains("'Gh1' The ghost was saved."), aScreens[4]);
		ReplayInfo cReplay = ReplayManager.GetReplayInfo("Replays/Run1.rpl");
		assertTrue(cReplay != null && cReplay.m_sPlayerName.equals("Saver") && cReplay.m_sTrackName.equals("Kenya Baja"), "" + cReplay);
		GhostInfo cGhost = ReplayManager.GetGhostInfo("Replays/Gh1.gst");
		assertTrue(cGhost != null && cGhost.m_sDriverName.equals("Saver") && cGhost.m_sBestTimeInfo.equals("SingleRace/SR_KENYA_BAJA") && cGhost.m_fResultTime > 0.0f, "" + cGhost);

		// the replay: the recording ends, the run becomes the race's best time
		String sOut = GameRun.More(new String[] { "click Replay", "frames 30",
			"click Save", "frames 10", "press 14", "press 14", "press 14", "press 14", "type Run2", "click Save", "frames 10", "screen", "frames 60", "click Back", "frames 10", "screen" });
		assertTrue(sOut.contains("'Run2' The replay was saved.") && sOut.contains("Save AVI"), sOut);
		assertTrue(new File("Replays/Run2.rpl").length() > 0 && nRun1 > 0, "replay files");
		String sGhost = "data/besttimes/singlerace/Saver_SR_KENYA_BAJA_1.gst";
		GhostInfo cBest = ReplayManager.GetGhostInfo(sGhost);
		assertTrue(cBest != null && cBest.m_fResultTime == cGhost.m_fResultTime, sGhost + " " + cBest);
		assertTrue(new File("data/besttimes/singlerace/saver_sr_kenya_baja_1.txt").exists(), "race log");
		HighScore cScore = (HighScore)RallyGame.ms_CurrentPlayer.m_aHighScores.lastElement();
		assertEquals(sGhost, cScore.m_sFileName);
		assertEquals(cGhost.m_fResultTime, cScore.m_fResult);

		// a replay whose name the list shortens is picked by its whole name
		String sLong = "AReplayOfTheKenyaCupRaceSentByAFriendOfMine";
		Files.copy(new File("Replays/Run1.rpl").toPath(), new File("Replays/" + sLong + ".rpl").toPath());
		String sPicked = GameRun.More(new String[] { "click Save", "frames 10", "click 180 102", "frames 5", "screen", "click Save", "frames 10", "screen" });
		assertTrue(sPicked.contains("(...)") && sPicked.contains("Kenya Cup - Kenya Baja"), sPicked);
		assertTrue(sPicked.contains("The file '" + sLong + "' exists. Overwrite it?"), sPicked);
	}
}
