import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Stand-in for the absent native engine: the start. The game runs in its root folder (game/ of the
// repository, or the system property game.root) in frames of 1/30 s; the screen and the input
// devices are text, one console command a line on standard input (see README).
public class Engine
{
	static Game s_cGame;

	public static void main(String[] aArgs) throws Exception
	{
		File cCode = new File(Engine.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File cRoot = new File(cCode.getParentFile().getParentFile(), "game");
		if (System.getProperty("game.root") != null)
			cRoot = new File(System.getProperty("game.root"));
		cRoot = cRoot.getCanonicalFile();
		if (!cRoot.equals(new File("").getCanonicalFile()) && cCode.isFile())
		{
			// The game opens its files relative to the working directory: run it in the root.
			ArrayList aCommand = new ArrayList();
			aCommand.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
			aCommand.add("-Dgame.root=" + cRoot.getPath());
			aCommand.add("-jar");
			aCommand.add(cCode.getPath());
			for (int i = 0; i < aArgs.length; i++)
				aCommand.add(aArgs[i]);
			System.exit(new ProcessBuilder(aCommand).directory(cRoot).inheritIO().start().waitFor());
		}
		System.setProperty("game.root", cRoot.getPath());
		Start(aArgs);
		BufferedReader cIn = new BufferedReader(new InputStreamReader(System.in));
		for (String sLine = IsRunning() ? cIn.readLine() : null; sLine != null; sLine = IsRunning() ? cIn.readLine() : null)
		{
			System.out.print(Command(sLine));
			System.out.flush();
		}
		System.exit(0);
	}

	/**
	 * Starts the game in this process (working directory and game.root as they are): creates the
	 * game object and calls OnPreInitialize, OnValidateSettings and OnInitialize.
	 */
	static boolean Start(String[] aArgs)
	{
		GameObject.EngineReset();
		s_cGame = (Game)GameObject.EngineCreate("RallyGame", null, null, -1, true);
		if (s_cGame == null)
			return false;
		try
		{
			s_cGame.OnPreInitialize(aArgs);
			s_cGame.OnValidateSettings();
			s_cGame.OnInitialize();
		}
		catch (Throwable e)
		{
			GameObject.EngineReportError(e);
		}
		return IsRunning();
	}

	static boolean IsRunning()
	{
		return s_cGame != null && !GameObject.s_bEngineExit;
	}

	/**
	 * Starts the game in this process and runs console commands; returns what they print.
	 */
	static String Run(String[] aArgs, String[] aCommands)
	{
		StringBuffer sb = new StringBuffer();
		Start(aArgs);
		for (int i = 0; i < aCommands.length && IsRunning(); i++)
			sb.append(Command(aCommands[i]));
		return sb.toString();
	}

	/**
	 * Runs one console command; returns what it prints.
	 */
	static String Command(String sLine)
	{
		String[] aWords = sLine.trim().split("\\s+", 2);
		String sCommand = aWords[0].toLowerCase();
		String sArg = (aWords.length > 1) ? aWords[1].trim() : "";
		try
		{
			if (sCommand.equals("press") || sCommand.equals("down") || sCommand.equals("up"))
			{
				int nKey = GameObject.EngineKeyCode(sArg);
				if (nKey < 0)
					return "unknown key: " + sArg + "\n";
				if (!sCommand.equals("up"))
					Event(GameObject.ENGINE_KEY, nKey, 1, 0);
				if (!sCommand.equals("down"))
					Event(GameObject.ENGINE_KEY, nKey, 0, 0);
				if (nKey == KEY_SYSRQ && !sCommand.equals("up"))
					Screenshot();
			}
			else if (sCommand.equals("type"))
			{
				for (int i = 0; i < sArg.length(); i++)
				{
					int nKey = GameObject.EngineKeyForChar(sArg.charAt(i));
					if (nKey < 0)
						return "cannot type: " + sArg.charAt(i) + "\n";
					Event(GameObject.ENGINE_KEY, nKey & 255, 1, nKey >> 8);
					Event(GameObject.ENGINE_KEY, nKey & 255, 0, nKey >> 8);
				}
			}
			else if (sCommand.equals("click"))
			{
				String[] aXY = sArg.split("\\s+");
				Vector vAt;
				if (aXY.length == 2 && aXY[0].matches("-?[0-9.]+") && aXY[1].matches("-?[0-9.]+"))
				{
					float fWidth = GameObject.GetScreenWidth() > 0.0f ? GameObject.GetScreenWidth() : 800.0f;
					float fHeight = GameObject.GetScreenHeight() > 0.0f ? GameObject.GetScreenHeight() : 600.0f;
					vAt = new Vector(Float.parseFloat(aXY[0]) * fWidth / 800.0f, Float.parseFloat(aXY[1]) * fHeight / 600.0f, 0.0f);
				}
				else if ((vAt = SpriteNatives.EngineFindText(sArg)) == null)
					return "no sprite shows: " + sArg + "\n";
				Event(GameObject.ENGINE_MOUSE_MOVE, (int)vAt.fX, (int)vAt.fY, 0);
				Event(GameObject.ENGINE_MOUSE_BUTTON, 0, 1, 0);
				Event(GameObject.ENGINE_MOUSE_BUTTON, 0, 0, 0);
			}
			else if (sCommand.equals("frames"))
				Frames(Integer.parseInt(sArg));
			else if (sCommand.equals("wait"))
				Frames(Math.round(Float.parseFloat(sArg) * 30.0f));
			else if (sCommand.equals("screen"))
				return SpriteNatives.EngineScreen();
			else if (sCommand.equals("console"))
			{
				GameObject.ExecuteConsoleCommand(sArg);
				return GameObject.EngineConsoleOutput();
			}
			else if (sCommand.equals("quit"))
				GameObject.ExitGame();
			else if (sCommand.length() > 0)
				return "unknown command: " + sLine + "\n";
		}
		catch (NumberFormatException e)
		{
			return "not a number: " + sLine + "\n";
		}
		return "";
	}

	static final int KEY_SYSRQ = 183;

	/** The number of the next shot: one counter through the run, as the game moves its shots away. */
	static int s_nNextShot = 0;

	/**
	 * The engine's own screenshot key (SysRq): writes a blank shot file, as nothing is drawn, and
	 * tells the game about it.
	 */
	static void Screenshot()
	{
		File cDir = new File("Screenshots");
		cDir.mkdirs();
		File cShot = null;
		for (; cShot == null || cShot.exists(); s_nNextShot++)
			cShot = new File(cDir, "Shot" + s_nNextShot + ".bmp");
		try
		{
			cShot.createNewFile();
			s_cGame.OnTakeScreenShot(cShot.getPath());
		}
		catch (Throwable e)
		{
			GameObject.EngineReportError(e);
		}
	}

	/** Queues an input event and runs the frame that delivers it. */
	static void Event(int nType, int nA, int nB, int nC)
	{
		GameObject.EngineQueue(nType, nA, nB, nC);
		Frames(1);
	}

	static void Frames(int nFrames)
	{
		for (int i = 0; i < nFrames && IsRunning(); i++)
			GameObject.EngineFrame();
	}
}
