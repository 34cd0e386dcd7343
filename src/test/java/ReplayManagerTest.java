import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * ReplayManager's files: a replay and a ghost are told apart by their contents, so
 * the replay list shows and loads only what it can play, and a file of another version is
 * refused without loading a race.
 */
class ReplayManagerTest
{
	static void WriteReplayHeader(String sFile, int nVersion)
	{
		FileChunk cRoot = GameObject.NewFile(sFile);
		FileChunk cFC = GameObject.NewChunk(ReplayManager._CHK_HEADER, cRoot);
		cFC.SaveInt(nVersion);
		cFC.SaveString("SingleRace");
		cFC.SaveString("SR_POLAND_CIRCUIT");
		cFC.delete();
		cFC = GameObject.NewChunk(ReplayManager._CHK_INFO, cRoot);
		new ReplayInfo().SaveChunk(cFC);
		cFC.delete();
		cRoot.delete();
	}

	@Test
	void ReplaysGhostsAndVersions()
	{
		new File("Replays").mkdirs();
		WriteReplayHeader("Replays/Test.rpl", ReplayManager._REPLAY_VERSION);
		WriteReplayHeader("Replays/TestOld.rpl", ReplayManager._REPLAY_VERSION + 1);
		FileChunk cRoot = GameObject.NewFile("Replays/Test.gst");
		FileChunk cFC = GameObject.NewChunk(ReplayManager._CHK_GHOST_HEADER, cRoot);
		cFC.SaveInt(ReplayManager._GHOST_VERSION);
		cFC.SaveString("Ann");
		cFC.SaveString("G5G1");
		cFC.SaveString("SingleRace/SR_POLAND_CIRCUIT");
		cFC.SaveFloat(61.5f);
		cFC.SaveInt(1);
		cFC.SaveFloat(61.5f);
		cFC.delete();
		cRoot.delete();

		assertTrue(ReplayManager.GetReplayInfo("Replays/Test.rpl") != null);
		assertNull(ReplayManager.GetGhostInfo("Replays/Test.rpl"));
		assertFalse(ReplayManager.IsGhostFileVersionValid("Replays/Test.rpl"));
		GhostInfo cGhost = ReplayManager.GetGhostInfo("Replays/Test.gst");
		assertEquals("Ann", cGhost.m_sDriverName);
		assertEquals(61.5f, cGhost.m_fResultTime);
		assertEquals(1, cGhost.m_aResults.length);
		assertEquals("SR_POLAND_CIRCUIT", MenuReplayLoad.GetGhostRaceID(cGhost));
		assertNull(ReplayManager.GetReplayInfo("Replays/Test.gst"));
		assertNull(ReplayManager.GetReplayInfo("Replays/TestOld.rpl"));

		// neither another version nor a ghost is loaded as a replay
		ReplayManager.LoadAndExecuteReplay("TestOld");
		ReplayManager.LoadAndExecuteReplay("Replays/Test.gst");
		assertNull(RallyGame.GetCurrentTrackModule());
		new File("Replays/Test.rpl").delete();
		new File("Replays/TestOld.rpl").delete();
		new File("Replays/Test.gst").delete();
	}
}
