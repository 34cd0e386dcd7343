import java.io.File;

/**
 * Runs the game in this process from its start, as the console does, and gives what the
 * commands printed. Surefire runs each test class in a new JVM in a copy of the game root under
 * target/ (pom.xml), so that the tests leave game/ as it is checked out.
 */
class GameRun
{
	/**
	 * Starts the game with the given parameters and runs the console commands; fails when a
	 * script threw on the way.
	 */
	static String Play(String[] aArgs, String[] aCommands)
	{
		String sOut = Engine.Run(aArgs, aCommands);
		if (GameObject.s_nEngineScriptErrors != 0)
			throw new AssertionError(GameObject.s_nEngineScriptErrors + " script errors; output:\n" + sOut);
		return sOut;
	}

	static String Play(String[] aCommands)
	{
		return Play(new String[0], aCommands);
	}

	/**
	 * Removes a profile left by an earlier run, so a test starts as a new player.
	 */
	static void DeleteProfile(String sName)
	{
		Delete(new File("data/profiles/" + sName));
		new File("data/profiles/LastProfile.scr").delete();
	}

	static void Delete(File cFile)
	{
		File[] aFiles = cFile.listFiles();
		for (int i = 0; aFiles != null && i < aFiles.length; i++)
			Delete(aFiles[i]);
		cFile.delete();
	}

	/**
	 * The commands that create a profile with the given name on the first screen and reach the
	 * main menu (the name is typed into the new profile's edit box, also when other profiles exist).
	 */
	static String[] NewPlayer(String sName)
	{
		return new String[] { "frames 60", "click 500 269", "type " + sName, "press Enter", "frames 60" };
	}

	static String[] Join(String[] aFirst, String[] aSecond)
	{
		String[] aAll = new String[aFirst.length + aSecond.length];
		System.arraycopy(aFirst, 0, aAll, 0, aFirst.length);
		System.arraycopy(aSecond, 0, aAll, aFirst.length, aSecond.length);
		return aAll;
	}

	/**
	 * Runs more console commands in the game that Play started (after a test has set up state
	 * between the two); fails when a script threw on the way.
	 */
	static String More(String[] aCommands)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aCommands.length && Engine.IsRunning(); i++)
			sb.append(Engine.Command(aCommands[i]));
		if (GameObject.s_nEngineScriptErrors != 0)
			throw new AssertionError(GameObject.s_nEngineScriptErrors + " script errors; output:\n" + sb);
		return sb.toString();
	}

	/**
	 * The game parameter that names a developer configuration with the developer keys on (F8
	 * finishes the race of driver 0).
	 */
	static String DeveloperKeys()
	{
		return DebugConf("UseDeveloperKeys(1)\n");
	}

	/**
	 * The game parameter that names a developer configuration holding these lines.
	 */
	static String DebugConf(String sLines)
	{
		try
		{
			java.io.File cConf = java.io.File.createTempFile("debugconf", ".scr");
			cConf.deleteOnExit();
			java.nio.file.Files.writeString(cConf.toPath(), sLines);
			return "debugconf=" + cConf.getPath();
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}

	static Process s_cOther = null;
	static StringBuffer s_sOther = new StringBuffer();
	static int s_nOtherSync = 0;

	/**
	 * A game port free on this machine (TCP and UDP), from a random start in 28120..28999, so that
	 * network games of tests run at the same time do not meet.
	 */
	static int FreePort()
	{
		int nStart = (int)(Math.random() * 880);
		for (int i = 0; i < 880; i++)
		{
			int nPort = 28120 + (nStart + i) % 880;
			try (java.net.ServerSocket cTcp = new java.net.ServerSocket(nPort); java.net.DatagramSocket cUdp = new java.net.DatagramSocket(nPort))
			{
				return nPort;
			}
			catch (java.io.IOException e)
			{
			}
		}
		throw new AssertionError("no free port");
	}

	/**
	 * Starts a second game in a process of its own (a game keeps its state in statics) with the
	 * given parameters: this JVM's classes and natives agent, in the game root. Two games answer
	 * each other only during their own frames: step them in turn with Other and More, or Alternate.
	 */
	static void StartOther(String[] aArgs) throws java.io.IOException
	{
		java.util.ArrayList aCommand = new java.util.ArrayList();
		aCommand.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		java.util.List aJvm = java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (int i = 0; i < aJvm.size(); i++)
		{
			if (((String)aJvm.get(i)).startsWith("-javaagent:"))
				aCommand.add(aJvm.get(i));
		}
		aCommand.add("-Dgame.root=" + System.getProperty("game.root"));
		aCommand.add("-cp");
		aCommand.add(System.getProperty("java.class.path"));
		aCommand.add("Engine");
		for (int i = 0; i < aArgs.length; i++)
			aCommand.add(aArgs[i]);
		s_cOther = new ProcessBuilder(aCommand).redirectErrorStream(true).start();
		final java.io.BufferedReader cOut = new java.io.BufferedReader(new java.io.InputStreamReader(s_cOther.getInputStream()));
		Thread cReader = new Thread()
		{
			public void run()
			{
				try
				{
					for (String sLine = cOut.readLine(); sLine != null; sLine = cOut.readLine())
					{
						synchronized (s_sOther)
						{
							s_sOther.append(sLine).append('\n');
							s_sOther.notifyAll();
						}
					}
				}
				catch (java.io.IOException e)
				{
				}
			}
		};
		cReader.setDaemon(true);
		cReader.start();
	}

	/**
	 * Runs console commands in the other game and waits until it has done them; returns what they
	 * printed. The console answers a line it does not know with "unknown command: ...", which
	 * marks the end. Fails when a script of the other game threw.
	 */
	static String Other(String[] aCommands) throws Exception
	{
		String sSync = "sync " + (++s_nOtherSync);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aCommands.length; i++)
			sb.append(aCommands[i]).append('\n');
		sb.append(sSync).append('\n');
		String sEnd = "unknown command: " + sSync + "\n";
		synchronized (s_sOther)
		{
			int nFrom = s_sOther.length();
			s_cOther.getOutputStream().write(sb.toString().getBytes("UTF-8"));
			s_cOther.getOutputStream().flush();
			long nUntil = System.currentTimeMillis() + 120000;
			int nEnd;
			while ((nEnd = s_sOther.indexOf(sEnd, nFrom)) < 0)
			{
				if (System.currentTimeMillis() > nUntil || !s_cOther.isAlive())
					throw new AssertionError("the other game did not answer; output:\n" + s_sOther.substring(nFrom));
				s_sOther.wait(200);
			}
			String sOut = s_sOther.substring(nFrom, nEnd);
			if (sOut.indexOf("Script error") >= 0)
				throw new AssertionError("script error in the other game; output:\n" + sOut);
			return sOut;
		}
	}

	static String Other(String sCommand) throws Exception
	{
		return Other(new String[] { sCommand });
	}

	/**
	 * Steps the other game and this one in turn, 3 frames each, nRounds times.
	 */
	static void Alternate(int nRounds) throws Exception
	{
		for (int i = 0; i < nRounds; i++)
		{
			Other("frames 3");
			More(new String[] { "frames 3" });
		}
	}

	/**
	 * Steps both games in turn until this one's screen shows sText (at most nRounds rounds);
	 * returns that screen, or fails.
	 */
	static String AlternateUntil(String sText, int nRounds) throws Exception
	{
		String sScreen = "";
		for (int i = 0; i < nRounds; i += 10)
		{
			Alternate(10);
			sScreen = More(new String[] { "screen" });
			if (sScreen.indexOf(sText) >= 0)
				return sScreen;
		}
		throw new AssertionError("no " + sText + " on the screen:\n" + sScreen);
	}

	/**
	 * Steps the other game alone until its screen shows sText (at most nRounds times 3 frames);
	 * returns that screen, or fails.
	 */
	static String OtherUntil(String sText, int nRounds) throws Exception
	{
		String sScreen = "";
		for (int i = 0; i < nRounds; i++)
		{
			sScreen = Other(new String[] { "frames 3", "screen" });
			if (sScreen.indexOf(sText) >= 0)
				return sScreen;
		}
		throw new AssertionError("no " + sText + " on the other screen:\n" + sScreen);
	}

	/**
	 * Ends the other game.
	 */
	static void StopOther() throws Exception
	{
		if (s_cOther == null)
			return;
		try
		{
			s_cOther.getOutputStream().write("quit\n".getBytes("UTF-8"));
			s_cOther.getOutputStream().close();
		}
		catch (java.io.IOException e)
		{
		}
		if (!s_cOther.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
			s_cOther.destroy();
		s_cOther = null;
	}

	/**
	 * Clicks the right mouse button at the centre of the visible sprite showing sText (the console
	 * clicks only with the left one); fails when a script threw.
	 */
	static void RightClick(String sText)
	{
		Vector vAt = SpriteNatives.EngineFindText(sText);
		if (vAt == null)
			throw new AssertionError("no sprite shows: " + sText);
		Engine.Event(GameObject.ENGINE_MOUSE_MOVE, (int)vAt.fX, (int)vAt.fY, 0);
		Engine.Event(GameObject.ENGINE_MOUSE_BUTTON, 1, 1, 0);
		Engine.Event(GameObject.ENGINE_MOUSE_BUTTON, 1, 0, 0);
		More(new String[0]);
	}
}
