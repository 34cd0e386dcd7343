/*
 * Holds one player's profile and stores it under data/profiles/<name>: the name, cash, realism
 * level, garage, settings, arcade unlock lists, high scores and rollback points. Saving is split
 * into two files. SaveGeneralData writes a general file, and SaveModeSpecificData writes a
 * per-mode file in a subdirectory named after the current game logic's ID. Loading reads both back
 * in the same chunk order and checks a version number first. Rollback points are extra per-mode
 * save files, listed in a script that WriteRollbackScript rewrites and ParseRollbackScript reads.
 * Every path is built from m_sProfileDirName, which only SetName assigns.
 */
import java.io.File;
import java.util.ArrayList;

public class Player
{
	/**
	 * Written as the first chunk of every save file this class produces and compared on every
	 * load. A file holding any other value is rejected before the rest of its chunks are read.
	 */
	static final int _PROFILE_SAVE_VERSION = 42;

	/**
	 * Lives in <profile>/<logic ID>/ and lists the rollback points for that mode.
	 */
	static final String _ROLLBACK_SCRIPT = "Rollback.scr";
	static final String _SAVE_FILE_NAME = "save.dat";
	/**
	 * A garage-only copy at the profile root, written only when the logic ID is "RallyLeague".
	 */
	static final String _CARS_SAVE_FILE_NAME = "save_add.dat";
	/**
	 * Joined with the rollback point's index and the extension, so the first point's file is
	 * rollback0.dat.
	 */
	static final String _ROLLBACK_SAVE_FILE = "rollback";
	static final String _ROLLBACK_SAVE_EXT = ".dat";

	/**
	 * Written at the profile root by WriteInfoScript for the career logic or the single-player
	 * demo.
	 */
	static final String _INFOSRCIPT_FILE = "Info.scr";

	/**
	 * These five flags go to the special-races chunk in this exact order; SaveSpecialRaces and
	 * LoadSpecialRaces must keep the same sequence.
	 */
	boolean m_bBajaRan = false;
	boolean m_bDragRaceRan = false;
	boolean m_bDriftRan = false;
	boolean m_bLegalRan = false;
	boolean m_bNormalRaceRan = false;


	int m_nRealism = 0;
	/**
	 * Set by Kill and stored in the mode-specific chunk, so each game mode keeps its own value.
	 */
	boolean m_bDead = false;
	/**
	 * Stored in the general chunk and cleared by SaveStartRollbackPoint once the start point
	 * exists.
	 */
	boolean m_bMustCreateStartProfile = true;

	/**
	 * Saves right after marking the player dead, so the flag is on disk even if nothing else saves
	 * later.
	 */
	void Kill()
	{
		m_bDead = true;
		SaveProfile();
	}
	
	int GetRealism()
	{
		return m_nRealism;
	}
	
	void SetRealism(int nRealismLevel)
	{
		m_nRealism = nRealismLevel;
	}
	
	
	/**
	 * When true, each file is written to "<path>.temp" and SGController.CompressFile is then
	 * called on the real path. Loading decompresses first and reads the ".temp" file.
	 */
	boolean bCompressFile = false;


	/**
	 * These hold expression strings taken from m_sAdditionalProfileInfo, with no duplicates. The
	 * Update methods re-evaluate them, and the general chunk stores them.
	 */
	ArrayList m_aArcadeAvailableCars = new ArrayList();
	ArrayList m_aArcadeAvailableRaces = new ArrayList();
	ArrayList m_aArcadeAvailableParts = new ArrayList();
	
	/**
	 * Exact, case-sensitive match against the stored strings; an empty list gives false.
	 */
	boolean IsCarAvailableInArcade(String sCarID)
	{
		for (int i=0; i<m_aArcadeAvailableCars.size(); i++)
		{
			if (((String)m_aArcadeAvailableCars.get(i)).equals(sCarID))
				return true;
		}
		return false;
	}

	/**
	 * InitPlayer and CreateProfile replace this with a fresh object. The general file saves it
	 * right after the player chunks.
	 */
	private Settings m_Settings = null;

	private SettingsForMultiplayer m_SettingsForMultiplayer = null;

	/** Returns the player's multiplayer settings when the flag is set, else the single-player ones.
	 ***************************************************************************/
	Settings GetSettings(boolean bMultiplayer)
	{
		return bMultiplayer ? m_SettingsForMultiplayer : m_Settings;
	}

	/**
	 * Becomes true only when LoadChunkGeneral finds a player chunk with the expected ID.
	 */
	boolean bLoaded = false;
	
	protected String m_sPlayerName = null;

	protected String m_sProfileDirName = null;

	Garage m_Garage = null;

	int m_iCash = 0;

	/**
	 * These replay and spectate options keep their defaults until a general chunk is loaded.
	 */
	int m_iReplayPPFxOption = 11;
	int m_iReplayCameraOption = -1;
	int m_iSpectatePPFxOption = 11;
	int m_iSpectateCameraOption = -1;

	/**
	 * Ordered oldest first, so a point's index equals the number of points added before it, and
	 * that index appears in its file name.
	 */
	java.util.Vector m_vRollbackPoints = new java.util.Vector();

	int m_iDefaultCamera = 0;

	CoDriverVersionInfo m_cCoDriverVersion = null;

	/**
	 * Leaves the name and profile directory null until SetName is called.
	 */
	Player()
	{
		InitPlayer();
	}

	void SetName(String sName)
	{
		m_sPlayerName = sName;
		// For example, the name "Driver1" gives the directory "data/profiles/Driver1".
		m_sProfileDirName = new StringBuffer("data/profiles/").append(m_sPlayerName).toString();
	}
	String GetName()
	{
		return m_sPlayerName;
	}
	
	Player(String name)
	{
		// The name is set before InitPlayer, so the profile directory is known once construction
		// ends.
		SetName(name);
		InitPlayer();
	}

	public void InitPlayer()
	{
		// Resets the static counter used for unique car codes, so numbering starts again from zero
		// for this player.
		CarInfo.sm_nNextUniqueCarCode = 0;
		m_Settings = new Settings(true);
		m_SettingsForMultiplayer = new SettingsForMultiplayer(true);
		m_Garage = new Garage();
		// Without a game logic, cash is left at its current value.
		if(RallyGame.GetGameLogic() != null)
			m_iCash = RallyGame.GetGameLogic().GetStartCash();
	}

	boolean CreateProfile()
	{
		// Without a name there is no directory to create, so the in-memory state is left
		// untouched.
		if (m_sPlayerName == null)
			return false;

		// The same fresh defaults as InitPlayer. Any cars, cash or settings already in memory are
		// discarded before the first save.
		m_Settings = new Settings(true);
		m_SettingsForMultiplayer = new SettingsForMultiplayer(true);
		m_Garage = new Garage();
		if(RallyGame.GetGameLogic() != null)
			m_iCash = RallyGame.GetGameLogic().GetStartCash();

		File cNewProfile = new File(m_sProfileDirName);
		try
		{
			cNewProfile.mkdir();
		}
		catch(Exception e)
		{
			GameObject.CrashLogErrorD(new StringBuffer("Unable to create ").append(m_sProfileDirName).toString());
			return false;
		}

		// File.mkdir reports most failures by returning false rather than throwing, so the result
		// is checked here through exists().
		if (! cNewProfile.exists())
		{
			GameObject.CrashLogErrorD(new StringBuffer("Unable to create ").append(m_sProfileDirName).toString());
			return false;
		}

		// The directory exists by now, so SaveProfile does not call back into CreateProfile.
		SaveProfile();

		String sNetDir = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/Net").toString();
		File cNetDir = new File(sNetDir);
		try
		{
			cNetDir.mkdir();
		}
		catch(Exception e)
		{
			GameObject.CrashLogErrorD(new StringBuffer("Unable to create ").append(cNetDir).toString());
			return false;
		}

		// If the Net directory is missing, only the server settings file is skipped and the method
		// still returns true; otherwise the damage realism is copied into it.
		if (cNetDir.exists())
		{
			NetServerSettings cServerSettings = new NetServerSettings(sNetDir);
			cServerSettings.m_nDamageRealismLevel = m_nRealism;
			cServerSettings.Save();
		}

		return true;
	}

	void CheatGiveFancyCarOnStart()
	{
		if (m_Garage == null)
			GameObject.CrashLogErrorD("m_Garage == null");
		else
		{
			// Gives the last car in the logic's list. A clone is added, so the logic's own entry
			// is never modified, and slot 0 is then made active.
			java.util.Vector vCars = RallyGame.GetGameLogic().GetCarsList();
			try
			{
				CarInfo cCar = (CarInfo)((CarInfo)vCars.elementAt(vCars.size() - 1)).clone();
				m_Garage.AddCar( cCar);
				cCar.InstallDefaultParts();
				m_Garage.SetActiveCar( 0);
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
	}

	void GiveCash(int nCash)
	{
		m_iCash += nCash;
		GameObject.CrashLogInfo(new StringBuffer("Got cash ").append(nCash).append(" total ").append(m_iCash).toString());
	}

	void WriteInfoScript()
	{
		if (RallyGame.GetGameLogic() == null)
			return;

		// The career logic is identified only by the ID "RallyLeague".
		boolean bCareerLogic = RallyGame.GetGameLogic().GetID().equals("RallyLeague");
		
		// Only the career logic or the single-player demo get an info script; other modes return
		// before any file is opened.
		if (!bCareerLogic && !RallyGame.s_bSinglePlayerDemo)
			return;

		String sFileName = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(_INFOSRCIPT_FILE).toString();
		ScriptWriter cWriter = new ScriptWriter();
		
		cWriter.Open(sFileName);
		cWriter.Write("//DON'T MESS WITH THIS FILE !!!//");
		
		// The lines starting with "!" declare each value's name and parameter types; the value
		// lines follow after them.
		if (bCareerLogic)
			cWriter.Write("!Cash(i)");
			
		if (bCareerLogic)
			cWriter.Write("!GameProgress(s)");
		
		cWriter.Write("!Realism(i)");
		
		if (bCareerLogic)
			cWriter.Write(new StringBuffer("Cash(").append(m_iCash).append(")").toString());
			
		if (bCareerLogic)
		{
			float fProgress = RallyGame.GetGameLogic().GetCurrGameProgress();				
			
			// Keeps one decimal of the percentage by truncation. For example, 0.4567 becomes
			// 456.7, then int 456, then 45.6, written as "45.6%".
			fProgress = ((int)(fProgress * 1000.0f)) / 10.0f;
			String sProgress = new StringBuffer(String.valueOf(fProgress)).append("%").toString();
			cWriter.Write(new StringBuffer("GameProgress(\"").append(sProgress).append("\")").toString());
		}
		cWriter.Write(new StringBuffer("Realism(").append(m_nRealism).append(")").toString());
		
		
		
		cWriter.Close();
	}
	
	void SaveStartRollbackPoint()
	{
		// Acts on RallyGame.ms_CurrentPlayer rather than on this instance.
		RallyGame.ms_CurrentPlayer.SaveRollbackPoint("&StartRollbackName&");
		RallyGame.ms_CurrentPlayer.m_bMustCreateStartProfile = false;
		
	}

	void SaveRollbackPoint(String sName)
	{
		// The size is taken before the point is added, so indexes run 0, 1, 2… For example, with
		// two existing points the path is <profile>/<logic ID>/rollback2.dat.
		String sFileName = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(RallyGame.GetGameLogic().GetID()).append("/")
			.append(_ROLLBACK_SAVE_FILE).append(m_vRollbackPoints.size()).append(_ROLLBACK_SAVE_EXT).toString();

		float fProgress = RallyGame.GetGameLogic().GetCurrGameProgress();
		
		fProgress = ((int)(fProgress * 1000.0f)) / 10.0f;
		String sProgress = new StringBuffer(String.valueOf(fProgress)).append("%").toString();

		// The constructor takes a snapshot of the current cash along with the progress string.
		RollbackPointInfo cPoint = new RollbackPointInfo(sName, sFileName, this, sProgress);
		m_vRollbackPoints.addElement(cPoint);
		// The mode data goes into the point's own file, and the script is then rewritten so the
		// list on disk matches m_vRollbackPoints.
		SaveModeSpecificData(sFileName);
		WriteRollbackScript();
	}

	void LoadRollbackPoint(RollbackPointInfo cInfo)
	{
		if (m_vRollbackPoints.size() == 0)
		{
			GameObject.CrashLogError("No rollback points");
			return;
		}

		int nIndex = m_vRollbackPoints.indexOf(cInfo);

		// Drops every point newer than the chosen one, newest first, and deletes its file. For
		// example, with points 0 to 3 and index 1 chosen, points 3 and then 2 are removed.
		while (m_vRollbackPoints.size() > nIndex + 1)
		{
			int iLastElem = m_vRollbackPoints.size() - 1;

			Tools.DeleteDir(((RollbackPointInfo)(m_vRollbackPoints.elementAt( iLastElem))).m_sFileName);
			m_vRollbackPoints.removeElementAt( iLastElem);
		}

		// After the mode data is restored from the point's file, the script and the normal profile
		// save are both rewritten, so the regular mode save matches the restored state.
		LoadModeSpecificData(cInfo.m_sFileName);

		WriteRollbackScript();
		SaveProfile();
	}

	void WriteRollbackScript()
	{
		ScriptWriter cWriter = new ScriptWriter();
		String sPath = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(RallyGame.GetGameLogic().GetID()).append("/").append(_ROLLBACK_SCRIPT).toString();

		cWriter.Open(sPath);
		cWriter.Write("//DON'T MESS WITH THIS FILE !!!//");

		cWriter.Write("!RollbackPoint(s, s)");
		cWriter.Write("!Cash(i)");
		cWriter.Write("!GameProgress(s)");

		for (int i=0; i<m_vRollbackPoints.size(); i++)
		{
			RollbackPointInfo cInfo = (RollbackPointInfo)(m_vRollbackPoints.elementAt(i));
			cInfo.WriteToScript(cWriter);
		}

		cWriter.Close();
	}

	void ParseRollbackScript()
	{
		// Cleared first, so a reparse replaces the list instead of adding to it.
		m_vRollbackPoints.removeAllElements();

		String sPath = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(RallyGame.GetGameLogic().GetID()).append("/").append(_ROLLBACK_SCRIPT).toString();
		ParseKeyword Root = GameObject.ParseFile(sPath);
		if (Root != null)
		{
			for (ParseKeyword Key = Root; Key != null; Key = Key.GetNext())
			{
				if (Key.Equals("RollbackPoint"))
				{
					// The two string parameters are the name and the file path; the Cash and
					// GameProgress children are read by LoadFromScript.
					RollbackPointInfo cPoint = new RollbackPointInfo(Key.GetSParam(0), Key.GetSParam(1), Key);
					m_vRollbackPoints.addElement( cPoint) ;
				}
			}
			Root.delete();
		}
		else
		{
			GameObject.CrashLogError(new StringBuffer("brak ").append(sPath).toString());
		}
	}

	/**
	************************************************************************************************************************************************
	* Zwraca nazwę ostatniego zapisu rollback.
	************************************************************************************************************************************************
	*/	
	String GetLastRollbackPointName()
	{
		// Gives null when there are no points; otherwise the most recently added one is used.
		if (m_vRollbackPoints.size() == 0)
			return null;
			
		int nIndex = m_vRollbackPoints.size() - 1;
	
		RollbackPointInfo cInfo = ((RollbackPointInfo)(m_vRollbackPoints.elementAt( nIndex)));
		return cInfo.m_sName;
	}


	void SaveProfile()
	{
		SaveProfile( false);
	}

// Saves the general data; mode-specific data too unless bOnlyGeneralData is set or the logic is for a replay
	void SaveProfile(boolean bOnlyGeneralData)
	{
		File cProfileDir = new File(m_sProfileDirName);
		// A missing directory triggers CreateProfile, which resets the garage, settings and cash
		// to defaults and saves once by itself before this save goes on.
		if (!cProfileDir.exists())
		{
			CreateProfile();
		}

		SaveGeneralData();
		// Mode data and the info script are skipped when only general data is requested, when
		// there is no logic, or when the logic is a replay one.
		if (!bOnlyGeneralData && RallyGame.GetGameLogic() != null && !RallyGame.GetGameLogic().m_bForReplay)
		{			
			SaveModeSpecificData(GetGameModeSavePath());
			WriteInfoScript();
		}
	}

	void SaveGeneralData()
	{
		FileChunk cMainFC = null;

		String sPath = GetGeneralSavePath();

		File cProfileDir = new File(m_sProfileDirName);
		if (!cProfileDir.exists())
		{
			CreateProfile();
		}

		GameObject.CrashLogInfo(new StringBuffer("Saving Profile <").append(sPath).append(">").toString());

		if (bCompressFile)
			cMainFC = GameObject.NewFile(new StringBuffer(String.valueOf(sPath)).append(".temp").toString());
		else
			cMainFC = GameObject.NewFile(sPath);

		FileChunk cFCVersion = GameObject.NewChunk(136, cMainFC);
			cFCVersion.SaveLong(_PROFILE_SAVE_VERSION);
			cFCVersion.delete();

		SaveChunkGeneral(cMainFC);
		m_Settings.SaveChunk(cMainFC);
		m_SettingsForMultiplayer.SaveChunk(cMainFC);

		// Compression runs on the finished file path before the root chunk is released.
		if (bCompressFile)
			SGController.CompressFile(sPath);
		cMainFC.delete();
	}

	public void SaveAvailableRaces(FileChunk cParentFC)
	{
		FileChunk cRacesChunk = GameObject.NewChunk(2015, cParentFC);
		java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
		int nAvailableRaces = 0;
		
		for (int i = 0; i < vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)vRaces.elementAt(i);
			if (cRace.GetAvailabilityState() == 1)
				nAvailableRaces++;
		}
		
		cRacesChunk.SaveInt(nAvailableRaces);
		for (int i = 0; i < vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)vRaces.elementAt(i);
			if (cRace.GetAvailabilityState() == 1)
			{
				// The record field order is ID, laps, hour, weather and three AI modifiers, and
				// LoadAvailableRaces reads it in that order.
				cRacesChunk.SaveString(cRace.GetID());
				cRacesChunk.SaveInt(cRace.m_nLapsCount);
				cRacesChunk.SaveFloat(cRace.m_fHour);
				cRacesChunk.SaveString(cRace.m_sWeather);
				cRacesChunk.SaveFloat(cRace.m_fAIModifierLowPowerLow);
				cRacesChunk.SaveFloat(cRace.m_fAIModifierLowPowerMed);
				cRacesChunk.SaveFloat(cRace.m_fAIModifierLowPowerHigh);
			}
				
		}
		
		cRacesChunk.delete();
	}
	
	public void LoadAvailableRaces(FileChunk cParentFC)
	{
		FileChunk cRacesChunk = GameObject.LoadChunk(cParentFC);
		java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
		
		// Every race's AI modifiers are first reset to -1. Races missing from the save keep -1,
		// while the laps, hour and weather of those races stay as they were.
		for (int q = 0; q < vRaces.size(); q++)
		{
			RaceInfo cRace = (RaceInfo)vRaces.get(q);
			cRace.m_fAIModifierLowPowerLow = -1.0f;
			cRace.m_fAIModifierLowPowerMed = -1.0f;
			cRace.m_fAIModifierLowPowerHigh = -1.0f;
			
		}
		
		// If the chunk has another ID, nothing is read from it and all races keep the -1
		// modifiers.
		if (cRacesChunk.GetID() == 2015)
		{
			int nRaces = cRacesChunk.LoadInt();
			
			
			for (int i = 0; i < nRaces; i++)
			{
				String sID = cRacesChunk.LoadString();
				RaceInfo cRace = null;
				
				// When no ID matches, this loop leaves cRace on the last race, so the check below
				// sets it back to null.
				for (int q = 0; q < vRaces.size(); q++)
				{
					cRace = (RaceInfo)vRaces.get(q);
					if (cRace.GetID().equalsIgnoreCase(sID))
						break;
						
				
				}
				if (cRace != null && !cRace.GetID().equalsIgnoreCase(sID))
					cRace = null;
				
				// The fields are read even for an unknown race, so the stream stays aligned for
				// the next record.
				int nLaps = cRacesChunk.LoadInt();
				float fHour = cRacesChunk.LoadFloat();
				String sWeather = cRacesChunk.LoadString();
				float fLow = cRacesChunk.LoadFloat();
				float fMed = cRacesChunk.LoadFloat();
				float fHigh = cRacesChunk.LoadFloat();
				if (cRace == null)
					continue;
				
				cRace.m_nLapsCount = nLaps;
				cRace.m_fHour = fHour;
				cRace.m_sWeather = new String(sWeather);
				
				cRace.m_fAIModifierLowPowerLow = fLow;
				cRace.m_fAIModifierLowPowerMed = fMed;
				cRace.m_fAIModifierLowPowerHigh = fHigh;
			}
		}
		
		cRacesChunk.delete();
	}


	void SaveModeSpecificData(String sPath)
	{
		FileChunk cMainFC = null;

		if (bCompressFile)
			cMainFC = GameObject.NewFile(new StringBuffer(String.valueOf(sPath)).append(".temp").toString());
		else
			cMainFC = GameObject.NewFile(sPath);

		FileChunk cFCVersion = GameObject.NewChunk(136, cMainFC);
			cFCVersion.SaveLong(_PROFILE_SAVE_VERSION);
			cFCVersion.delete();


		FileChunk cFCSave = GameObject.NewChunk(105, cMainFC);
		Module.SaveExpressionVarMan(cMainFC);
		cFCSave.delete();

		SaveChunkModeSpecific(cMainFC);
		m_Garage.SaveChunk(cMainFC);


// Save Cars list
		if (RallyGame.GetGameLogic().GetID().equals("RallyLeague"))
		{
			SaveAdditionalGarageFile();
			SaveAvailableRaces(cMainFC);
		}
		else if (RallyGame.GetGameLogic().GetID().equals("SingleRace") ||
		         RallyGame.GetGameLogic().GetID().equals("Net"))
		{
			SaveDealerCars(cMainFC);
			if (RallyGame.GetGameLogic().GetID().equals("SingleRace"))
				SaveAvailableRaces(cMainFC);
		}

		if (bCompressFile)
			SGController.CompressFile(sPath);
		cMainFC.delete();
	}

	void SaveAdditionalGarageFile()
	{
		String sFileName = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(_CARS_SAVE_FILE_NAME).toString();
		FileChunk cMainFC = null;

		if (bCompressFile)
			cMainFC = GameObject.NewFile(new StringBuffer(String.valueOf(sFileName)).append(".temp").toString());
		else
			cMainFC = GameObject.NewFile(sFileName);

		FileChunk cFCVersion = GameObject.NewChunk(136, cMainFC);
			cFCVersion.SaveLong(_PROFILE_SAVE_VERSION);
			cFCVersion.delete();

		m_Garage.SaveChunk(cMainFC);

		if (bCompressFile)
			SGController.CompressFile(sFileName);
		cMainFC.delete();
	}

	/**
	 * Loads the file into m_Garage, replacing its contents, and returns a new Vector of its cars.
	 * It returns null if the file is missing, decompression fails or the version differs.
	 */
	java.util.Vector LoadAdditionalGarageFile()
	{
		long nVersion = 0;
		String sFileName = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(_CARS_SAVE_FILE_NAME).toString();

		File cCars = new File(sFileName);
		if (!cCars.exists())
			return null;

		if (bCompressFile)
		{
			if (!SGController.DecompressFile(sFileName))
				return null;
		}

		FileChunk cMain = null;
		if (bCompressFile)
			cMain = GameObject.OpenFile(new StringBuffer(String.valueOf(sFileName)).append(".temp").toString());
		else
			cMain = GameObject.OpenFile(sFileName);

		FileChunk cFC = GameObject.LoadChunk(cMain);
			nVersion = cFC.LoadLong();
			cFC.delete();

		// On a version mismatch the file is released before the garage is touched.
		if (nVersion != _PROFILE_SAVE_VERSION)
		{
			cMain.delete();
			return null;
		}

		m_Garage.LoadChunk(cMain);
		cMain.delete();


		java.util.Vector vReturn = new java.util.Vector(m_Garage.GetCarsList());

		return vReturn;
	}

	String GetGeneralSavePath()
	{
		return new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(_SAVE_FILE_NAME).toString();
	}

	String GetGameModeSavePath()
	{
		String sDir = new StringBuffer(String.valueOf(m_sProfileDirName)).append("/").append(RallyGame.GetGameLogic().GetID()).toString();
		File cGameModeDir = new File(sDir);
		if (!cGameModeDir.exists())
			cGameModeDir.mkdir();

		return new StringBuffer(String.valueOf(sDir)).append("/").append(_SAVE_FILE_NAME).toString();
	}

	int LoadProfile()
	{
		// Any error from the general data stops here; the result of loading the mode data is not
		// checked.
		int nRet = LoadGeneralData();
		if (nRet != SGController._SAVE_OK)
			return nRet;

		if (RallyGame.GetGameLogic() != null)
		{
			LoadModeSpecificData(GetGameModeSavePath());
			ParseRollbackScript();
		}

		return nRet;
	}

	int LoadGeneralData()
	{
		long nVersion = 0;
		String sPath = GetGeneralSavePath();

		File cProfile = new File(sPath);
		// Gives -1 for a missing file, before any decompression is tried.
		if (!cProfile.exists())
			return -1;

		GameObject.CrashLogInfo(new StringBuffer("Loading Profile <").append(sPath).append("> ...").toString());

		if (bCompressFile)
		{
			if (!SGController.DecompressFile(sPath))
				return SGController._DECOMPRESSION_FAILED;
		}

		FileChunk cMain = null;
		if (bCompressFile)
			cMain = GameObject.OpenFile(new StringBuffer(String.valueOf(sPath)).append(".temp").toString());
		else
			cMain = GameObject.OpenFile(sPath);

		FileChunk cFC = GameObject.LoadChunk(cMain);
			nVersion = cFC.LoadLong();
			cFC.delete();

		if (nVersion != _PROFILE_SAVE_VERSION)
		{
			cMain.delete();
			return SGController._WRONG_SAVE_VERSION_NUMBER;
		}

		LoadChunkGeneral(cMain);
		m_Settings.LoadChunk(cMain);
		m_SettingsForMultiplayer.LoadChunk(cMain);

		cMain.delete();

		GameObject.CrashLogInfo("... Profile Loaded");

		return SGController._SAVE_OK;
	}

	int LoadModeSpecificData(String sPath)
	{
		// Cleared before the file checks, so a missing mode file still leaves no variables from an
		// earlier mode.
		Module.ClearExpressionVarMan();

		long nVersion = 0;
		File cProfile = new File(sPath);
		if (!cProfile.exists())
			return -1;

		if (bCompressFile)
		{
			if (!SGController.DecompressFile(sPath))
				return SGController._DECOMPRESSION_FAILED;
		}

		FileChunk cMain = null;
		if (bCompressFile)
			cMain = GameObject.OpenFile(new StringBuffer(String.valueOf(sPath)).append(".temp").toString());
		else
			cMain = GameObject.OpenFile(sPath);

		FileChunk cFC = GameObject.LoadChunk(cMain);
			nVersion = cFC.LoadLong();
			cFC.delete();

		if (nVersion != _PROFILE_SAVE_VERSION)
		{
			cMain.delete();
			return SGController._WRONG_SAVE_VERSION_NUMBER;
		}

		cFC = GameObject.LoadChunk(cMain);
		Module.LoadExpressionVarMan(cFC);
		cFC.delete();

		LoadChunkModeSpecific(cMain);
		m_Garage.LoadChunk(cMain);

     	// For "RallyLeague", only the races follow the garage here; save_add.dat is read
     	// separately by LoadAdditionalGarageFile.
     	if (RallyGame.GetGameLogic().GetID().equals("RallyLeague"))
		{
			LoadAvailableRaces(cMain);
		}
		if (RallyGame.GetGameLogic().GetID().equals("SingleRace") ||
		    RallyGame.GetGameLogic().GetID().equals("Net"))
		{
			LoadDealerCars(cMain);
			if (RallyGame.GetGameLogic().GetID().equals("SingleRace"))
				LoadAvailableRaces(cMain);
		}

		cMain.delete();

		GameObject.CrashLogInfo("... Profile Loaded");

		return SGController._SAVE_OK;
	}

// Initializes the garage and resets cash to the game logic's start amount
	void Init()
	{
		// Unlike InitPlayer, this leaves the settings objects and the unique car code counter as
		// they are.
		m_Garage.Init();

		if(RallyGame.GetGameLogic() != null)
			m_iCash = RallyGame.GetGameLogic().GetStartCash();
	}

	void GivePart(ICarPart cPart)
	{
		// Passes no car to the garage and takes no cash, so the part is free.
		m_Garage.BuyPart(cPart, null);
	}

	void GiveCar(CarInfo cCar)
	{
		// The clone is added free of charge and then gets default parts. A clone failure is
		// swallowed without adding anything.
		try
		{
			CarInfo cNewCar = (CarInfo) cCar.clone();
			if (cNewCar != null)
			{
				m_Garage.GiveCar(cNewCar);
				cNewCar.InstallDefaultParts();
			}
			else
				GameObject.CrashLogWarning("Player.GiveCar(): cCar == null");
		}
		catch (CloneNotSupportedException e)
		{
		}

	}
	
	/**
	 * Gives a cloned car and makes it active. Then, for each "Part" keyword from root onward, it
	 * looks up its first string parameter with FindPart, adds that part to the garage and installs
	 * it on the car.
	 */
	void GiveTestCar(CarInfo cCar, ParseKeyword root)
	{
		try
		{
			CarInfo cNewCar = (CarInfo) cCar.clone();
			if (cNewCar != null)
			{
				m_Garage.GiveCar(cNewCar);
				m_Garage.SetActiveCar(cNewCar);
				cNewCar.InstallDefaultParts();
				
				ParseKeyword key;
				String sPartID;
				
				for (key = root; key != null; key = key.GetNext())
				{
					if (key.Equals("Part"))
					{
						sPartID = key.GetSParam(0);
						
						ICarPart part;
						part = RallyGame.GetGameLogic().FindPart(sPartID);
						
						if (part != null)
						{
							try
							{
								// If cloning throws, part still refers to the logic's own object,
								// which is then given and installed.
								part = (ICarPart) part.clone();
								
							}
							catch (CloneNotSupportedException e)
							{
								GameObject.CrashLogError("Unsuccessfull ICarPart cloning operation\n");
								e.printStackTrace();
							}								
								
							GivePart(part);
							cNewCar.InstallPart(part);
						
						}
					
					
					}
				}
			}
			else
				GameObject.CrashLogWarning("Player.GiveCar(): cCar == null");
		}
		catch (CloneNotSupportedException e)
		{
		}

	}

	void BuyCar(CarInfo cCar)
	{
		try
		{
			CarInfo cNewCar = (CarInfo) cCar.clone();
			if (cNewCar != null)
			{
				// Cash equal to the price is enough; for example, 5000 against a price of 5000
				// leaves 0. Cash is deducted only when the car is added.
				if( cCar.m_iBuyPrice <= m_iCash )
				{
					m_Garage.BuyCar(cNewCar);
					m_iCash -= cCar.m_iBuyPrice;
					cNewCar.InstallDefaultParts();
				}
				else
					GameObject.CrashLogWarning("Player.BuyCar(): trying to buy car w/o cash");
			}
			else
				GameObject.CrashLogWarning("Player.BuyCar(): cCar == null");
		}
		catch (CloneNotSupportedException e)
		{
		}
	}
	void SellCar(CarInfo cCar)
	{
		// The garage returns -1 when it refuses the sale; otherwise the returned amount is added
		// to cash.
		int nCash = m_Garage.SellCar(cCar);
		if (nCash == -1)
		{
			GameObject.CrashLogErrorD(new StringBuffer("can't sell car <").append(cCar.GetID()).append(">").toString());
			return;
		}

		m_iCash += nCash;
	}

	ICarPart BuyPart(ICarPart cPart, CarInfo cCar)
	{
		try
		{
			// Cash is checked against the original part's price before cloning. The clone is
			// returned on success and null otherwise.
			if (cPart != null)
			{
				if (cPart.GetBuyPrice() <= m_iCash)
				{
					ICarPart cNewPart = (ICarPart) cPart.clone();
					m_Garage.BuyPart(cNewPart, cCar);
					m_iCash -= cPart.GetBuyPrice();

					return cNewPart;
				}
				else
					GameObject.CrashLogWarning("Player.BuyPart(): trying to buy part w/o cash");
			}
			else
				GameObject.CrashLogWarning("Player.BuyPart(): cPart == null");
		}
		catch (CloneNotSupportedException e)
		{
		}

		return null;
	}

	void SellPart(ICarPart cPart)
	{
		if (cPart != null)
		{
			int nCash = m_Garage.SellPart(cPart);
			if (nCash == -1)
			{
				GameObject.CrashLogErrorD(new StringBuffer("can't sell part <").append(cPart.GetID()).append(">").toString());
				return;
			}

			// Goes through GiveCash, so the sale is logged, unlike SellCar.
			GiveCash(nCash);
		}
		else
			GameObject.CrashLogWarning("Player.SellPart(): cPart == null");
	}

	void RepairPart(ICarPart cPart, CarInfo cCarInfo, Car cCar)
	{
		int iRepairPrice = 0;

		// A multiple part prices and repairs relative to the given CarInfo; other parts use their
		// own price. Without enough cash nothing changes.
		if (cPart instanceof CarPartMultiple)
		{
			iRepairPrice = ((CarPartMultiple) cPart).GetRepairPrice(cCarInfo);
			if (m_iCash >= iRepairPrice)
			{
				m_iCash -= iRepairPrice;
				((CarPartMultiple)cPart).Repair(cCarInfo);
			}
			else
			{
				GameObject.CrashLogWarning("trying to repair part without cash");
				return;
			}

		}
		else
		{
			iRepairPrice = cPart.GetRepairPrice();
			if (m_iCash >= iRepairPrice)
			{
				m_iCash -= iRepairPrice;
				cPart.Repair();
			}
			else
			{
				GameObject.CrashLogWarning("trying to repair part without cash");
				return;
			}
		}
		
		// The live car, when given, is updated by the part's unique code so the repair shows in
		// the running race.
		if (cCar != null)
			cCar.RepairPartByUniqueID(cPart.GetUniquePartCode());
	}


	/**
	 * Repairs without charging, following the same split between multiple and single parts as
	 * RepairPart.
	 */
	void RepairPart4Free(ICarPart cPart, CarInfo cCarInfo, Car cCar)
	{
		if (cPart instanceof CarPartMultiple)
		{
			((CarPartMultiple) cPart).Repair(cCarInfo);
		}
		else
		{
			cPart.Repair();
		}

		if (cCar != null)
			cCar.RepairPartByUniqueID(cPart.GetUniquePartCode());
	}

	/**
	 * When positive, this replaces the summed price in RepairParts.
	 */
	int m_nAllCosts = 0;
	
	/**
	 * All or nothing: the prices are summed, and every part is repaired only if the total is
	 * affordable. For example, prices of 100 and 250 give 350, but an m_nAllCosts of 200 makes the
	 * charge 200.
	 */
	void RepairParts(java.util.Vector cPartsList, CarInfo cCarInfo, Car cCar)
	{
		int iRepairPrice = 0;
		ICarPart cPart = null;

		for(int i = 0; i < cPartsList.size(); i++)
		{
			cPart = (ICarPart)cPartsList.elementAt(i);


			if (cPart instanceof CarPartMultiple)
			{
				iRepairPrice += ((CarPartMultiple) cPart).GetRepairPrice(cCarInfo);
			}
			else
			{
				iRepairPrice += cPart.GetRepairPrice();
			}
		
		}

		if (m_nAllCosts > 0)
			iRepairPrice = m_nAllCosts;
			
		if (m_iCash >= iRepairPrice)
		{
			m_iCash -= iRepairPrice;
			for(int i = 0; i < cPartsList.size(); i++)
		{
			cPart = (ICarPart)cPartsList.elementAt(i);

			if (cPart instanceof CarPartMultiple)
			{
				((CarPartMultiple) cPart).Repair(cCarInfo);
			}
			else
			{
				cPart.Repair();
			}

			if (cCar != null)
				cCar.RepairPartByUniqueID(cPart.GetUniquePartCode());
		}
		}
		else
			GameObject.CrashLogWarning("trying to repair parts without cash");

	}
	void RepairParts4Free(java.util.Vector cPartsList, CarInfo cCarInfo, Car cCar)
	{
		ICarPart cPart = null;
		
		for(int i = 0; i < cPartsList.size(); i++)
		{
			cPart = (ICarPart)cPartsList.elementAt(i);

			// Only parts whose repair group is "body" (any case) and whose ID contains "body" are
			// repaired; all others are skipped, free of charge.
			if (cPart.GetRepairGroup() != null && cPart.GetRepairGroup().toLowerCase().equals("body"))
			{
				if (cPart.GetID().toLowerCase().indexOf("body") >= 0)
				{
					if (cPart instanceof CarPartMultiple)
					{
						((CarPartMultiple) cPart).Repair(cCarInfo);
					}
					else
					{
						cPart.Repair();
					}
					
					if (cCar != null)
						cCar.RepairPartByUniqueID(cPart.GetUniquePartCode());				

				}
			}
		}
	}



	void UpdateArcadeAvailableCars()
	{
		// Adds the expression of each available car that is not already listed, then evaluates
		// every listed string, including those loaded from the profile.
		java.util.Vector vCars = RallyGame.GetGameLogic().GetCarsList();
		
		GameObject.LogR(new StringBuffer("UpdateArcadeAvailableCars, Logic: ").append(RallyGame.GetGameLogic().GetID()).toString());
		
		for (int i=0; i<vCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)vCars.elementAt(i);
			
			if (cCar.IsAvailable() && cCar.m_sAdditionalProfileInfo != null)
			{
				boolean bExists = false;
				for (int j=0; j<m_aArcadeAvailableCars.size(); j++)
				{
					if (((String)m_aArcadeAvailableCars.get(j)).equals(cCar.m_sAdditionalProfileInfo))
					{
						bExists = true;
						break;
					}
				}
				if (!bExists)
					m_aArcadeAvailableCars.add(cCar.m_sAdditionalProfileInfo);
			}
		}
		
		for (int i=0; i<m_aArcadeAvailableCars.size(); i++)
		{
			GameObject.EvaluateExpression((String)m_aArcadeAvailableCars.get(i));
		}
	}
	
	void UpdateArcadeAvailableRaces()
	{
		if (RallyGame.GetGameLogic() == null)
			return;
			
		java.util.Vector vRaces = RallyGame.GetGameLogic().GetRacesList();
		
		GameObject.LogR(new StringBuffer("UpdateArcadeAvailableRaces, Logic: ").append(RallyGame.GetGameLogic().GetID()).toString());
		
		for (int i=0; i<vRaces.size(); i++)
		{
			RaceInfo cRace = (RaceInfo)vRaces.elementAt(i);
			
			// Only races with availability state 1 that carry an expression are added.
			if (cRace.GetAvailabilityState() == 1 && cRace.m_sAdditionalProfileInfo != null)
			{
				boolean bExists = false;
				for (int j=0; j<m_aArcadeAvailableRaces.size(); j++)
				{
					if (((String)m_aArcadeAvailableRaces.get(j)).equals(cRace.m_sAdditionalProfileInfo))
					{
						bExists = true;
						break;
					}
				}
				if (!bExists)
					m_aArcadeAvailableRaces.add(cRace.m_sAdditionalProfileInfo);
			}
		}
		
		for (int i=0; i<m_aArcadeAvailableRaces.size(); i++)
		{
			GameObject.EvaluateExpression((String)m_aArcadeAvailableRaces.get(i));
		}
	}
	
	void UpdateArcadeAvailableParts()
	{
		java.util.Vector vParts = RallyGame.GetGameLogic().GetPartsList();
		
		GameObject.LogR(new StringBuffer("UpdateArcadeAvailableParts, Logic: ").append(RallyGame.GetGameLogic().GetID()).toString());
		
		for (int i=0; i<vParts.size(); i++)
		{
			CarPart cPart = (CarPart)vParts.elementAt(i);
			
			// Disabled parts are collected as well as available ones.
			if ((cPart.IsAvailable() || cPart.IsDisabled()) && cPart.m_sAdditionalProfileInfo != null)
			{
				boolean bExists = false;
				for (int j=0; j<m_aArcadeAvailableParts.size(); j++)
				{
					if (((String)m_aArcadeAvailableParts.get(j)).equals(cPart.m_sAdditionalProfileInfo))
					{
						bExists = true;
						break;
					}
				}
				if (!bExists)
					m_aArcadeAvailableParts.add(cPart.m_sAdditionalProfileInfo);
			}
		}
		
		for (int i=0; i<m_aArcadeAvailableParts.size(); i++)
		{
			GameObject.EvaluateExpression((String)m_aArcadeAvailableParts.get(i));
		}
	}


	public void SaveDealerCars(FileChunk cParentFC)
	{
		FileChunk cCarsChunk = GameObject.NewChunk(2008, cParentFC);
		java.util.Vector vCars = RallyGame.GetGameLogic().GetCarsList();
		
		// Every car in the logic's list is written, each preceded by its ID so the loader can look
		// it up again.
		cCarsChunk.SaveInt(vCars.size());
		for (int i = 0; i < vCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)vCars.elementAt(i);
			cCarsChunk.SaveString(cCar.GetID());
			cCar.SaveChunk(cCarsChunk);
		}
		
		cCarsChunk.delete();
	}
	
	public void LoadDealerCars(FileChunk cParentFC)
	{
		FileChunk cCarsChunk = GameObject.LoadChunk(cParentFC);
		if (cCarsChunk.GetID() == 2008)
		{
			int nCars = cCarsChunk.LoadInt();
			 
			 // cars tylko z list  Logic'a gry
			for (int i = 0; i < nCars; i++)
			{
				String sID = cCarsChunk.LoadString();
				// Only cars still in the logic's list get state; the ID is resolved through
				// FindCar.
				CarInfo cCar = RallyGame.GetGameLogic().FindCar(sID);
				if (cCar == null)
				{
					// A car the logic no longer has: both of its chunks are skipped.
					GameObject.LoadChunk(cCarsChunk).delete();
					GameObject.LoadChunk(cCarsChunk).delete();
					continue;
				}
				cCar.LoadChunk(cCarsChunk);
			}
		}
		
		cCarsChunk.delete();
	}

 
         public void LoadSpecialRaces(FileChunk cParentFC)
        {
           // Read straight from the given chunk, in the same order SaveSpecialRaces writes the
           // flags.
           m_bBajaRan =  cParentFC.LoadBool();
	    m_bDragRaceRan = cParentFC.LoadBool();
	    m_bDriftRan = cParentFC.LoadBool();
	    m_bLegalRan = cParentFC.LoadBool();
	    m_bNormalRaceRan = cParentFC.LoadBool();

        }
      
        public void SaveSpecialRaces(FileChunk cParentFC)
        {
           cParentFC.SaveBool( m_bBajaRan);
           cParentFC.SaveBool(m_bDragRaceRan);
           cParentFC.SaveBool(m_bDriftRan);
           cParentFC.SaveBool(m_bLegalRan);
	   cParentFC.SaveBool(m_bNormalRaceRan);



        }

         
        public void SaveChunkGeneral(FileChunk cParentFC)
	{
		// Writes three chunks in turn: the player data, the high scores and the special races,
		// which LoadChunkGeneral expects in that order.
		FileChunk cPlayerChunk = GameObject.NewChunk(2001, cParentFC);

		cPlayerChunk.SaveString(m_sPlayerName);
		cPlayerChunk.SaveInt(m_iDefaultCamera);
		cPlayerChunk.SaveInt(m_nRealism);
		cPlayerChunk.SaveInt(m_iReplayPPFxOption);
		cPlayerChunk.SaveInt(m_iReplayCameraOption);
		cPlayerChunk.SaveInt(m_iSpectatePPFxOption);
		cPlayerChunk.SaveInt(m_iSpectateCameraOption);
		
		// Refreshed before writing, so races that became available since the last save are stored
		// too.
		UpdateArcadeAvailableRaces();
		
		cPlayerChunk.SaveInt(m_aArcadeAvailableCars.size());
		for (int i=0; i<m_aArcadeAvailableCars.size(); i++)
			cPlayerChunk.SaveString((String)m_aArcadeAvailableCars.get(i));

		cPlayerChunk.SaveInt(m_aArcadeAvailableRaces.size());
		for (int i=0; i<m_aArcadeAvailableRaces.size(); i++)
			cPlayerChunk.SaveString((String)m_aArcadeAvailableRaces.get(i));
			
		cPlayerChunk.SaveInt(m_aArcadeAvailableParts.size());
		for (int i=0; i<m_aArcadeAvailableParts.size(); i++)
			cPlayerChunk.SaveString((String)m_aArcadeAvailableParts.get(i));
		
		// The last field of the player chunk; LoadChunkGeneral reads it after the three lists.
		cPlayerChunk.SaveBool(m_bMustCreateStartProfile);			 
		
		cPlayerChunk.delete();

		FileChunk cHighScoreChunk = GameObject.NewChunk(2012, cParentFC);
		SaveHighScore2(cHighScoreChunk);
		cHighScoreChunk.delete();
		
		FileChunk cSpecialRacesChunk = GameObject.NewChunk(2016, cParentFC);
		SaveSpecialRaces( cSpecialRacesChunk);
		cSpecialRacesChunk.delete();
	}

	public void LoadChunkGeneral(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		// Each of the three chunks is read in turn; if a chunk carries an unexpected ID, its
		// contents are skipped and the fields keep their values.
		if (cFC.GetID() == 2001)
		{
			m_sPlayerName = cFC.LoadString();

			m_iDefaultCamera = cFC.LoadInt();
			m_nRealism = cFC.LoadInt();
			
			m_iReplayPPFxOption = cFC.LoadInt();
			m_iReplayCameraOption = cFC.LoadInt();
			
			m_iSpectatePPFxOption = cFC.LoadInt();
			m_iSpectateCameraOption = cFC.LoadInt();

			m_aArcadeAvailableCars.clear();
			int nElems = cFC.LoadInt();
			for (int i=0; i<nElems; i++)
				m_aArcadeAvailableCars.add(cFC.LoadString());
				
			m_aArcadeAvailableRaces.clear();
			nElems = cFC.LoadInt();
			for (int i=0; i<nElems; i++)
				m_aArcadeAvailableRaces.add(cFC.LoadString());
			
			m_aArcadeAvailableParts.clear();
			nElems = cFC.LoadInt();
			for (int i=0; i<nElems; i++)
				m_aArcadeAvailableParts.add(cFC.LoadString());
			
			// Evaluates the loaded race expressions and adds any races that are now available.
			UpdateArcadeAvailableRaces();
			
			m_bMustCreateStartProfile = cFC.LoadBool();
			 
			bLoaded = true;
		}
		cFC.delete();

		cFC = GameObject.LoadChunk(cParentFC);
		// A 2009 chunk is read without per-entry checksums, while a 2012 chunk has one integer
		// after each entry.
		if (cFC.GetID() == 2009)
		{
			LoadHighScore(cFC);
		}
		else if (cFC.GetID() == 2012)
		{
			LoadHighScore2(cFC);
		}	
		cFC.delete();
		
		cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == 2016)
		{
			LoadSpecialRaces(cFC);
		}	
		cFC.delete();
	}

	public void SaveChunkModeSpecific(FileChunk cParentFC)
	{
		// Reuses ID 2001, but inside the mode-specific file, so it does not clash with the general
		// player chunk.
		FileChunk cPlayerChunk = GameObject.NewChunk(2001, cParentFC);
		cPlayerChunk.SaveInt(m_iCash);
		cPlayerChunk.SaveBool(m_bDead);
		cPlayerChunk.delete();
	}

	public void LoadChunkModeSpecific(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == 2001)
		{
			m_iCash = cFC.LoadInt();
			m_bDead = cFC.LoadBool();
		}
		cFC.delete();
	}

	/**
	 * One rollback point holds its display name, its save file path, and a snapshot of cash and
	 * progress shown in the rollback script.
	 */
	class RollbackPointInfo
	{
		String m_sName = null;
		String m_sFileName = null;
		int m_nCash = 0;
		String m_sGameProgress = "0.0";

		int m_nStuffValue = 12345;

		/**
		 * Takes the cash from the player at the moment of creation, not at a later save.
		 */
		public RollbackPointInfo(String sName, String sFileName, Player cPlayer, String sGameProgress)
		{
			this(sName, sFileName);
			m_nCash = cPlayer.m_iCash;
			m_sGameProgress = sGameProgress;

			GameObject.CrashLogInfo(new StringBuffer().append(this).append(" new ").append(m_nCash).toString());

		}
		public RollbackPointInfo(String sName, String sFileName, ParseKeyword cKey)
		{
			this(sName, sFileName);
			// The name and file come from the keyword's parameters, and cash and progress come
			// from its children.
			LoadFromScript(cKey);
		}
		public RollbackPointInfo(String sName, String sFileName)
		{
			m_sName = sName;
			m_sFileName = sFileName;
		}

		void WriteToScript(ScriptWriter cWriter)
		{
			// Produces a block such as RollbackPoint("name", "path") { Cash(500)
			// GameProgress("45.6%") }, which ParseRollbackScript reads back.
			cWriter.Write(new StringBuffer("RollbackPoint(\"").append(m_sName).append("\", \"").append(m_sFileName).append("\")").toString());
			cWriter.Write("{");
			cWriter.IncIndent();

			cWriter.Write(new StringBuffer("Cash(").append(m_nCash).append(")").toString());
			cWriter.Write(new StringBuffer("GameProgress(\"").append(m_sGameProgress).append("\")").toString());

			cWriter.DecIndent();
			cWriter.Write("}");
		}

		void LoadFromScript(ParseKeyword cKey)
		{
			// Unknown children are ignored; when a child is missing, the field keeps its default
			// (0 cash or "0.0").
			for (ParseKeyword Key = cKey.GetChild(); Key != null; Key = Key.GetNext())
			{
				if (Key.Equals("Cash"))
					m_nCash = Key.GetIParam(0);
					
				if (Key.Equals("GameProgress"))
					m_sGameProgress = Key.GetSParam(0);
			}
		}
	}

	/**
	 * Persisted in the general file; the saver drops entries whose file no longer exists.
	 */
	java.util.Vector m_aHighScores = new java.util.Vector(10);
	public void AddHighScore(String sFile, float fResult)
	{
		m_aHighScores.addElement(new HighScore(sFile, fResult));
	}
	public void LoadHighScore(FileChunk cFC)
	{
		m_aHighScores.clear();
		int nHighScores = cFC.LoadInt();
		m_aHighScores.ensureCapacity(nHighScores);
		for (int i=0; i<nHighScores; i++)
		{
			m_aHighScores.addElement(new HighScore(cFC));
		}
	}
	public void LoadHighScore2(FileChunk cFC)
	{
		m_aHighScores.clear();
		int nHighScores = cFC.LoadInt();
		m_aHighScores.ensureCapacity(nHighScores);
		for (int i=0; i<nHighScores; i++)
		{
			m_aHighScores.addElement(new HighScore(cFC));
			// stored CRC is skipped
			cFC.LoadInt();
		}
	}
	public void SaveHighScore2(FileChunk cFC)
	{		
		int i = 0;
		// The index moves on only when nothing is removed, so the element shifted into slot i is
		// checked as well.
		while (i < m_aHighScores.size())
		{
			HighScore cHS = (HighScore)m_aHighScores.elementAt(i);
			if (!GameObject.DoesFileExist(cHS.m_sFileName))
			{
				m_aHighScores.remove(i);
			}
			else
				i++;
		}
	
		// The count is written after filtering, and each entry is followed by a checksum of its
		// file, which LoadHighScore2 reads and discards.
		cFC.SaveInt(m_aHighScores.size());
		for (int i1=0; i1<m_aHighScores.size(); i1++)
		{
			HighScore cHS = (HighScore)m_aHighScores.elementAt(i1);
		
			String sFileName = new String(cHS.m_sFileName);
			cHS.Save(cFC);
			int nCRC = GameObject.FileCRC32(sFileName, 0, -1);
			cFC.SaveInt(nCRC);
		}
	}
};
