// Stand-in for the absent native engine: the native methods of Game (bound by NativesAgent). There
// is no editor and no video recording: those calls are accepted.
public class GameNatives
{
	static String s_sGameName;

	static boolean IsGameInEditor()
	{
		return false;
	}

	static void SetGameName(Game cGame, String sName)
	{
		s_sGameName = sName;
	}

	static void GoDedicatedServer(Game cGame)
	{
		GameObject.NetSetDedicatedServer();
	}

	static void EnableAVIRecording(String sFile, float fFPS, boolean bFromPlaying)
	{
	}

	static void DisableAVIRecording()
	{
	}

	static void ChooseAVICodecAndExit()
	{
	}

	static void SetScreenshotSlices(Game cGame, int nSlices)
	{
	}
}
