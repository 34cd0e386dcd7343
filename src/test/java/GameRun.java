import java.io.File;

/**
 * Runs the game in this process from its start, as the console does, and gives what the
 * commands printed. Surefire runs each test class in a new JVM in the game root (pom.xml).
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
	 * finishes the race of driver 0, J36).
	 */
	static String DeveloperKeys()
	{
		try
		{
			java.io.File cConf = java.io.File.createTempFile("debugconf", ".scr");
			cConf.deleteOnExit();
			java.nio.file.Files.writeString(cConf.toPath(), "UseDeveloperKeys(1)\n");
			return "debugconf=" + cConf.getPath();
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}
}
