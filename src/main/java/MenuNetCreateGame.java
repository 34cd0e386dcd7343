public class MenuNetCreateGame extends RallyUserInterface
{
	static void ForceExecuteServer(boolean b, boolean d, String p) { ServerCreator.Init(b,d,p); CreateServer(); }
	static boolean CreateServer() { if (!ServerCreator.CreateServer()) return false; RallyGame.ExecuteNetRace(ServerCreator.cServerInfo, ServerCreator.cServerInfo.GetRaceToStart()); return true; }
}
