/**
 * Klasa sluzaca przechowywaniu ustawien lokalnego serwera multiplayera.
 */
public class NetServerSettings
{
	/**
	 * Upper bound that Verify enforces on m_nMaxPlayers after each successful file load; any
	 * larger value is cut down to it.
	 */
	final static int	_MAX_PLAYERS = 8;

	//--- Helper methods ----------------------------------

	String GetFileName()
	{
		// When the constructor got no directory, the file lives in the current profile directory;
		// either way it is named ServerSettings.scr, e.g. directory "cfg" gives
		// "cfg/ServerSettings.scr".
		return (m_sDir != null) ? m_sDir + "/ServerSettings.scr" :
			RaceNet.GetCurrentProfileDir() + "/ServerSettings.scr";
	}
	String GetDefaultFileName()
	{
		// Read only through LoadDefault, which Load() uses when the per-directory file can't be
		// read or parsed.
		return "data/DefaultServerSettings.scr";
	}

	//--- Values ----------------------------------

	String	m_sServerName = "GTI server";
	int		m_nGamePort = NetServerInfo._DEFAULT_GAME_PORT;
	boolean	m_bLoopMaps = true;
	
	private final static int _CAR_INTERACTIONS_COLLISION = 0;
	private final static int _CAR_INTERACTIONS_GHOST = 1;
	
	/**
	 * Holds the raw integer from the file or from a network message, so it may hold values other
	 * than the two constants above.
	 */
	int	m_nCarInteractions = _CAR_INTERACTIONS_COLLISION;

	/**
	 * Only the value 1 counts as ghost mode; 0 and any other value read from a file or message
	 * give false.
	 */
	boolean IsGhostMode() { if(m_nCarInteractions == _CAR_INTERACTIONS_GHOST) return true; return false; } 
	boolean	m_bTournamentMode = false;
	int		m_nServerTimeToStart = 10;
	int		m_nTimeToStart = 10;
	int		m_nMaxPlayers = 6;
	
	int		m_nMinPlayersToRace = 2;
	/**
	 * Flag telling whether a password applies. Save writes the Password key only when it is set,
	 * and PackFreeMsg sends only this flag, never the password text.
	 */
	int		m_nMaxPlayersToRace = 4;
	int		m_nMaxTimeToRaceEnd = 60;
	int		m_nDamageRealismLevel = 0;
	boolean	m_bTapesPhysics = false;
	boolean	m_bPushGrass = false;
	String	m_sPassword = null;
	boolean	m_bPassword	= false;

	/**
	 * Keeps m_bPassword in step with the text by deriving it from NetTools.IsStringValid, so
	 * setting the field directly would leave the flag stale.
	 */
	void SetPassword ( String sPassword ) {
		m_sPassword = sPassword;
		m_bPassword = NetTools.IsStringValid( m_sPassword );
	}

	int		m_nGameVersion = NetGameVersion.GetCurrent();
	boolean	m_bReduceFXDust = true;

	boolean m_bInternet = false; // internet
	boolean	m_bDedicated = false;	 // dedicated server - przenoszone do serwera dedykowanego

	String	m_sAddress = "";	 // zdefiniowany adres, pod ktorym widoczny jest nasz serwer (tylko dla internetu)

	/**
	 * One writer is reused for every Save; each Save opens it on the target file and closes it at
	 * the end.
	 */
	ScriptWriter m_cScriptWriter = new ScriptWriter();

	String	m_sDir = null;				// dla pliku tylko w ewentualnym konkretnym katalogu

	//--- Constructors ----------------------------------

	NetServerSettings()
	{
		m_nGameVersion = NetGameVersion.GetCurrent();
	}
	/**
	 * Loading here means that a settings file missing or unreadable in sDir is replaced by the
	 * defaults and written back to sDir at once.
	 */
	NetServerSettings( String sDir )
	{
		m_sDir = sDir;
		Load();
	}

	//--- I/O ----------------------------------

	void Save()
	{
		String sFileName = GetFileName();
		if ( sFileName == null )
		{
			GameObject.CrashLogError("List " + this + " cannot be saved");
			return;
		}
		m_cScriptWriter.Open( sFileName );

		// The first block declares each key with its parameter kinds, matching the field types (s
		// for the string fields, i for integers, empty for bare flags); after the blank line come
		// the values that Load parses back.
		m_cScriptWriter.Write("!ServerName(s)");
		m_cScriptWriter.Write("!GamePort(i)");
		m_cScriptWriter.Write("!LoopMaps(i)");
		m_cScriptWriter.Write("// 0 - collisions, 1 - ghosts");
		m_cScriptWriter.Write("!CarsInteractions(i)");
		m_cScriptWriter.Write("// 0 - off, 1 - on");
		m_cScriptWriter.Write("!TournamentMode(i)");
		m_cScriptWriter.Write("// time in seconds");
		m_cScriptWriter.Write("!ServerTimeToStart(i)");
		m_cScriptWriter.Write("!TimeToStart(i)");
		m_cScriptWriter.Write("!MaxTimeToRaceEnd(i)");
		m_cScriptWriter.Write("!MaxPlayers(i)");
		m_cScriptWriter.Write("!MinPlayersToRace(i)");
		m_cScriptWriter.Write("!MaxPlayersToRace(i)");
		m_cScriptWriter.Write("!DamageRealismLevel(i)");
		m_cScriptWriter.Write("// 0 - off, 1 - on");
		m_cScriptWriter.Write("!TapesPhysics(i)");
		m_cScriptWriter.Write("!PushGrass(i)");
		m_cScriptWriter.Write("!ReduceFXDust(i)");
		m_cScriptWriter.Write("!Password(s)");
		m_cScriptWriter.Write("!Internet()");
		m_cScriptWriter.Write("!Dedicated()");
		m_cScriptWriter.NewLine();
		m_cScriptWriter.Write("ServerName(\"" + m_sServerName + "\")");
		m_cScriptWriter.Write("GamePort(" + m_nGamePort + ")");
		// Booleans are written as 1 or 0, which Load reads back with either != 0 or == 1 depending
		// on the key.
		m_cScriptWriter.Write("LoopMaps(" + (m_bLoopMaps?1:0) + ")");
		m_cScriptWriter.Write("CarsInteractions(" + m_nCarInteractions + ")");
		m_cScriptWriter.Write("TournamentMode(" + (m_bTournamentMode?1:0) + ")");
		m_cScriptWriter.Write("ServerTimeToStart(" + m_nServerTimeToStart + ")");
		m_cScriptWriter.Write("TimeToStart(" + m_nTimeToStart + ")");
		m_cScriptWriter.Write("MaxTimeToRaceEnd(" + m_nMaxTimeToRaceEnd + ")");
		m_cScriptWriter.Write("MaxPlayers(" + m_nMaxPlayers + ")");
		m_cScriptWriter.Write("MinPlayersToRace(" + m_nMinPlayersToRace + ")");
		m_cScriptWriter.Write("MaxPlayersToRace(" + m_nMaxPlayersToRace + ")");
		m_cScriptWriter.Write("DamageRealismLevel(" + m_nDamageRealismLevel + ")");
		m_cScriptWriter.Write("TapesPhysics(" + (m_bTapesPhysics?1:0) + ")");
		m_cScriptWriter.Write("PushGrass(" + (m_bPushGrass?1:0) + ")");
		m_cScriptWriter.Write("ReduceFXDust(" + (m_bReduceFXDust?1:0) + ")");
		// Password, Internet and Dedicated are written only when set; Load clears their flags
		// before parsing, so an absent key reads back as false.
		if ( m_bPassword ) m_cScriptWriter.Write("Password(\"" + m_sPassword + "\")");
		if (m_bInternet) m_cScriptWriter.Write("Internet()");
		if (m_bDedicated) m_cScriptWriter.Write("Dedicated()");

		m_cScriptWriter.Close();

	}

	void LoadDefault()
	{
		String sFileName = GetDefaultFileName();
		Load( sFileName );
	}
	/**
	 * If the per-directory file fails, the defaults are loaded and then saved, so the next Load
	 * finds a file; if the default file also fails, whatever values the fields hold at that point
	 * are saved instead.
	 */
	void Load()
	{
		String sFileName = GetFileName();
		boolean bLoaded = Load( sFileName );
		if ( !bLoaded )
		{
			LoadDefault();
			Save();
		}
	}
	boolean Load( String sFileName )
	{
		if ( sFileName == null )
		{
			GameObject.CrashLogError("List " + this + " cannot be loaded");
			return false;
		}

		// These three flags are stored by presence alone, so they are cleared first; otherwise a
		// key removed from the file would leave an earlier true in place.
		m_bPassword = false;
		m_bDedicated = false;
		m_bInternet = false;
		ParseKeyword cRoot = GameObject.ParseFile(sFileName);
		if(cRoot != null)
		{
			ParseKeyword cKey;
			// Keys are matched by name in any order; unknown keys are skipped and a repeated key
			// overwrites the earlier value.
			for(cKey = cRoot;cKey != null;cKey = cKey.GetNext())
			{
				// LoopMaps and TournamentMode treat any nonzero value as true, while TapesPhysics,
				// PushGrass and ReduceFXDust need exactly 1, so a value of 2 turns LoopMaps on but
				// TapesPhysics off.
				if(cKey.Equals("ServerName"))
					m_sServerName = cKey.GetSParam(0);
				else 
				if(cKey.Equals("GamePort"))
					m_nGamePort = cKey.GetIParam(0);
				else 
				if(cKey.Equals("LoopMaps"))
					m_bLoopMaps = (cKey.GetIParam(0) != 0);
				else 
				if(cKey.Equals("CarsInteractions"))
					m_nCarInteractions = cKey.GetIParam(0);
				else 
				if(cKey.Equals("TournamentMode"))
					m_bTournamentMode = (cKey.GetIParam(0) != 0);
				else 
				if(cKey.Equals("ServerTimeToStart"))
					m_nServerTimeToStart = cKey.GetIParam(0);
				else 
				if(cKey.Equals("TimeToStart"))
					m_nTimeToStart = cKey.GetIParam(0);
				else 
				if(cKey.Equals("MaxPlayers"))
					m_nMaxPlayers = cKey.GetIParam(0);
				else 
				if (cKey.Equals("MinPlayersToRace"))
					m_nMinPlayersToRace = cKey.GetIParam(0);
				else 
				if (cKey.Equals("MaxPlayersToRace"))
					m_nMaxPlayersToRace = cKey.GetIParam(0);
				else 
				if (cKey.Equals("MaxTimeToRaceEnd"))
					m_nMaxTimeToRaceEnd = cKey.GetIParam(0);
				else 
				if (cKey.Equals("DamageRealismLevel"))
					m_nDamageRealismLevel = cKey.GetIParam(0);
				else 
				if (cKey.Equals("TapesPhysics"))
					m_bTapesPhysics = (cKey.GetIParam(0) == 1);
				else 
				if (cKey.Equals("PushGrass"))
					m_bPushGrass = (cKey.GetIParam(0) == 1);
				else 
				if (cKey.Equals("ReduceFXDust"))
					m_bReduceFXDust = (cKey.GetIParam(0) == 1);
				else 
				if (cKey.Equals("Password"))
					SetPassword( cKey.GetSParam(0) );

				// These two checks stand outside the else-if chain, so they run for every key,
				// including keys already handled above.
				if (cKey.Equals("Internet"))
					m_bInternet = true;
				if (cKey.Equals("Dedicated"))
					m_bDedicated = true;

			}

			// Runs only after a successful parse and clamps the loaded player limit; its result is
			// not used here.
			Verify();

			cRoot.delete();
		}
		else
		{
			GameObject.CrashLogInfo("Read or parse error in file " + sFileName + " !\n");
			return false;
		}

		return true;
	}

	void PackFreeMsg( GameObject cMessager )
	{
		// The field order here must match UnPackFreeMsg exactly, since values are read back by
		// position with no keys.
		cMessager.FreeMessagePackString( m_sServerName );
		// The configured port goes out only for internet servers; otherwise receivers get the
		// default port, whatever was set.
		cMessager.FreeMessagePackInt( m_bInternet? m_nGamePort : NetServerInfo._DEFAULT_GAME_PORT );
		// A dedicated server is always announced as looping maps, even with LoopMaps off.
		cMessager.FreeMessagePackBoolean( m_bLoopMaps||m_bDedicated );
		cMessager.FreeMessagePackInt( m_nCarInteractions );
		cMessager.FreeMessagePackBoolean( m_bTournamentMode );
		cMessager.FreeMessagePackInt( m_nServerTimeToStart );
		cMessager.FreeMessagePackInt( m_nTimeToStart );
		cMessager.FreeMessagePackInt( m_nMaxPlayers );
		cMessager.FreeMessagePackInt( m_nMinPlayersToRace );
		cMessager.FreeMessagePackInt( m_nMaxPlayersToRace );
		cMessager.FreeMessagePackInt( m_nMaxTimeToRaceEnd );
		cMessager.FreeMessagePackInt( m_nDamageRealismLevel );
		// Only the presence of a password is sent; the receiver gets m_bPassword, while its
		// m_sPassword stays as it was.
		cMessager.FreeMessagePackBoolean( m_bPassword );
		cMessager.FreeMessagePackBoolean( m_bTapesPhysics );
		cMessager.FreeMessagePackBoolean( m_bPushGrass );
		cMessager.FreeMessagePackInt( m_nGameVersion );
		cMessager.FreeMessagePackBoolean( m_bInternet );
		cMessager.FreeMessagePackBoolean( m_bDedicated );
		cMessager.FreeMessagePackBoolean( m_bReduceFXDust );
	}
	void UnPackFreeMsg( GameObject cMessager )
	{
		// Reads in the exact order PackFreeMsg writes. The port and loop flag received are the
		// adjusted values, not the sender's stored ones.
		m_sServerName	 = cMessager.FreeMessageUnPackString( );
		m_nGamePort		 = cMessager.FreeMessageUnPackInt( );
		m_bLoopMaps		 = cMessager.FreeMessageUnPackBoolean( );
		m_nCarInteractions		 = cMessager.FreeMessageUnPackInt( );
		m_bTournamentMode		 = cMessager.FreeMessageUnPackBoolean( );
		m_nServerTimeToStart = cMessager.FreeMessageUnPackInt( );
		m_nTimeToStart		 = cMessager.FreeMessageUnPackInt( );
		m_nMaxPlayers		 = cMessager.FreeMessageUnPackInt( );
		m_nMinPlayersToRace	 = cMessager.FreeMessageUnPackInt( ); 
		m_nMaxPlayersToRace	 = cMessager.FreeMessageUnPackInt( );
		m_nMaxTimeToRaceEnd	 = cMessager.FreeMessageUnPackInt( );
		m_nDamageRealismLevel	 = cMessager.FreeMessageUnPackInt( );
		m_bPassword		 = cMessager.FreeMessageUnPackBoolean( );
		m_bTapesPhysics		 = cMessager.FreeMessageUnPackBoolean( );
		m_bPushGrass		 = cMessager.FreeMessageUnPackBoolean( );
		m_nGameVersion		 = cMessager.FreeMessageUnPackInt( );
		m_bInternet		 = cMessager.FreeMessageUnPackBoolean( );
		m_bDedicated	 = cMessager.FreeMessageUnPackBoolean( );
		m_bReduceFXDust	 = cMessager.FreeMessageUnPackBoolean( );
	}

	/**
	 * Returns true when a value had to change. For example, MaxPlayers 12 becomes 8 and the result
	 * is true, while 6 is left as is and the result is false; only the upper player limit is
	 * checked.
	 */
	boolean Verify()
	{
		boolean bDirtyFlag = false;

		if (m_nMaxPlayers > _MAX_PLAYERS)
		{
			m_nMaxPlayers = _MAX_PLAYERS;
			bDirtyFlag = true;
		}
		return bDirtyFlag;
	}

}
