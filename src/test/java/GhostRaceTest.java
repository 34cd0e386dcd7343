import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The ghost saved after a baja race is listed under Load Replay; racing it opens the
 * single race menu with only its race, and when the race starts the ghost car drives the saved
 * run beside the player; the end of the race leads back to the list. In that race the developer
 * key J saves the player's inputs and Num5 starts a ghost car from Replays/GhostReplay.
 */
class GhostRaceTest
{
	static Vector CarPos(CarInRace cCar)
	{
		Vector vPos = new Vector();
		cCar.ODE_BodyGetPosition(cCar.m_iCarMainBody, vPos);
		return vPos;
	}

	@Test
	void RaceTheGhost() throws Exception
	{
		GameRun.DeleteProfile("Ghosty");
		GameRun.Delete(new File("Replays"));
		GameRun.Delete(new File("data/besttimes/singlerace"));
		String[] aScreens = GameRun.Play(new String[] { GameRun.DeveloperKeys() }, GameRun.Join(GameRun.NewPlayer("Ghosty"), new String[] {
			"click Single Race", "frames 30", "click 755 207", "frames 5", "click 755 207", "frames 5", "click Kenya Baja", "frames 10",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60",
			"click OK", "frames 10", "click Start", "frames 30", "down Up", "frames 60", "up Up", "press F8", "frames 30",
			"click Save ghost", "frames 10", "type Gh1", "click Save", "frames 70", "click Back", "frames 10",
			"click Continue", "frames 30", "click Back", "frames 30",
			"click Load Replay", "frames 30", "screen", "click Race ghost", "frames 30", "screen",
			"click Next", "frames 30", "click Next", "frames 30", "click Next", "frames 60", "click OK", "frames 10", "click Start", "frames 5" })).split("modules:");

		assertTrue(aScreens[1].contains("Gh1 Ghost") && aScreens[1].contains("Ghosty | G5 Hatchback | Kenya Baja | 00:0"), aScreens[1]);
		assertTrue(aScreens[2].contains("Ghost race") && aScreens[2].contains("Kenya Baja") && !aScreens[2].contains("Poland Circuit"), aScreens[2]);
		Race cRace = RallyGame.s_cCurrentRace;
		GhostRaceDriver cGhost = cRace.m_Ghost;
		assertTrue(cGhost != null && cGhost.GetDriverInfo().m_sName.equals("Ghosty") && !cRace.m_aRaceDrivers.contains(cGhost), "" + cGhost);
		CarInRace cCar = cGhost.GetCar();
		Vector vFrom = CarPos(cCar);
		GameRun.More(new String[] { "frames 60" });
		assertTrue(cCar.m_iInputMode == CarReplayable._PLAYING && cCar.m_bGhost && CarPos(cCar).Distance(vFrom) > 10.0f, CarPos(cCar) + " " + vFrom);

		// the developer keys: J saves the inputs, Num5 drives them as a ghost
		GameRun.More(new String[] { "press J", "frames 5" });
		String[] aFiles = new File("Replays").list();
		File cInputs = null;
		for (int i = 0; i < aFiles.length; i++)
			if (aFiles[i].startsWith("SR_KENYA_BAJA.") && aFiles[i].endsWith("].gst"))
				cInputs = new File("Replays", aFiles[i]);
		assertTrue(cInputs != null, String.join(" ", aFiles));
		Files.copy(cInputs.toPath(), new File("Replays/GhostReplay.gst").toPath());
		GameRun.More(new String[] { "press 76", "frames 30" });
		GameObject[] aGhosts = GameObject.GetObjectsFromClassModule("GhostRaceDriver", RallyGame.GetCurrentTrackModule());
		assertTrue(aGhosts.length == 2 && ((GhostRaceDriver)aGhosts[1]).GetCar().m_iInputMode == CarReplayable._PLAYING, "" + aGhosts.length);

		String sEnd = GameRun.More(new String[] { "press F8", "frames 30", "click Continue", "frames 30", "screen" });
		assertTrue(sEnd.contains("Load Replay") && sEnd.contains("Gh1 Ghost") && RallyGame.s_cCurrentRace == null, sEnd);
	}
}
