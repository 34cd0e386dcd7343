/**
 * Keeps the game's video, gameplay, co-driver and input options, starting from field defaults and
 * optionally filled from a keyword script file. LoadScript and SaveScript read and write the
 * video-related values as Name(value) lines in _SETTINGS_FILE. SaveChunk and LoadChunk store
 * gameplay, co-driver and input values in child chunks 2013 and 2002 of a save file, and each of
 * them also writes or rereads the script. The force-feedback methods switch feedback per joystick
 * through the RallyGame singleton, using the device indices of the analog bindings in
 * cSingleInputSettings. Safe mode replaces several loaded quality values with low ones.
 */
public class Settings
{
    /**
     * Not final, so a subclass constructor can point LoadScript and SaveScript at a different
     * file.
     */
    String _SETTINGS_FILE = "data/VideoSettingsGTI.scr";

    static final int CARQ_HIGH = 0;
    static final int CARQ_LOW = 1;
    /**
     * Water quality rises with the number (1 low, 3 high), while car and texture quality fall with
     * it (0 high), so a larger value does not always mean better quality.
     */
    static final int WATERQ_HIGH = 3;
    static final int WATERQ_MEDIUM = 2;
    static final int WATERQ_LOW = 1;
    static final int ARROW_OFF = 1;
    static final int ARROW_SMART = 2;
    static final int ARROW_ON = 3;
    static final int TEXQ_HIGH = 0;
    static final int TEXQ_NORMAL = 1;
    static final int TEXQ_LOW = 2;

    static final int BPP_16 = 0;
    static final int BPP_32 = 1;
    static final int _SPLIT_PLAYERS = 2;

    /**
     * These defaults remain whenever the script lacks the matching keyword or cannot be parsed,
     * because LoadScript only assigns fields whose keyword it finds.
     */
    int nCarQuality = 0;
    int nViewDistance = 8;
    int nWaterQuality = 2;
    int nTextureFiltering = 129;
    int nTextureQuality = 5;
    int nArrow = 2;

    /**
     * Saved both in the script and in chunk 2002; LoadChunk reads the chunk value first, and the
     * LoadScript call that follows overwrites it if the file has an InRaceMusic line.
     */
    int nInRaceMusic = 1;

    /**
     * Booleans are stored in the script as 1 or 0; on load only exactly 1 gives true, so a stored
     * 2 reads back as false.
     */
    boolean bShowCarDamage = true;
    int nEnvmapQuality = 3;
    int nMaterialQuality = 3;

    /**
     * Resolution and full-screen are not read or written by the script or chunk methods here; only
     * the copy constructor carries them over.
     */
    int nResolution = 0;
    boolean bFullScreen = true;
    int nAntiAliasing = 0;
    int  nShadows=1;
    boolean bRaceGlowEffects = false;
    boolean bTapesPhysics = true;
    boolean bPushGrass = false;

    /**
     * Volumes are not part of the video script; the copy constructor copies them.
     */
    int nSoundVolume = 5;
    int nMusicVolume = 10;

	static final int AI_DIFF_LOW = 0;
	static final int AI_DIFF_MEDIUM = 1;
	static final int AI_DIFF_HIGH = 2;

    /**
     * Defaults are named so the fields below and any reset code share the same starting values.
     */
    static final boolean _DEFAULT_3D_CARS_IN_MENU = true;
    static final boolean _DEFAULT_GHOST_OPPONENTS = true;
    static final boolean _DEFAULT_TRACTION_CONTROL = true;
    static final boolean _DEFAULT_CODRIVER_SIGNS = true;
    static final int _DEFAULT_AI_DIFFICULTY = AI_DIFF_MEDIUM;
    static final int _DEFAULT_CODRIVER_DISTANCE = 5;

    boolean b3dCarsInMenu = _DEFAULT_3D_CARS_IN_MENU;
    boolean bGhostOpponents = _DEFAULT_GHOST_OPPONENTS;
    boolean bTractionControl = _DEFAULT_TRACTION_CONTROL;
    /**
     * Never saved; LoadChunk sets it back to null whenever it reads a 2002 chunk.
     */
    String sCoDriverVersionID = null;
	int nCoDriverDistance = _DEFAULT_CODRIVER_DISTANCE;
	boolean bCoDriverSigns = _DEFAULT_CODRIVER_SIGNS;

	int iAIDifficulty = _DEFAULT_AI_DIFFICULTY;


    /**
     * The boolean constructor creates this, but the copy constructor leaves it null, so the
     * force-feedback and chunk methods need SetInputSettingsSingle to be called first on a copied
     * object.
     */
    InputSettings cSingleInputSettings = null;

    /**
     * Input settings are built before LoadScript runs; with false, every option keeps its field
     * default.
     */
    Settings(boolean bLoadScript) {
        cSingleInputSettings = new InputSettings(1);
        if (bLoadScript) {
            LoadScript();
        }
    }


    /**
     * Copies display, audio, quality, gameplay and co-driver values; bTapesPhysics, bPushGrass,
     * nAntiAliasing, nInRaceMusic and _SETTINGS_FILE keep this class's defaults, and no input
     * settings are copied.
     */
    Settings(Settings set) {

        nResolution = set.nResolution;
        bFullScreen = set.bFullScreen;
        nSoundVolume = set.nSoundVolume;
        nMusicVolume = set.nMusicVolume;
        nCarQuality = set.nCarQuality;
        nViewDistance = set.nViewDistance;
        nWaterQuality = set.nWaterQuality;
        nTextureFiltering = set.nTextureFiltering;
        nTextureQuality = set.nTextureQuality;
        nArrow = set.nArrow;
        bShowCarDamage = set.bShowCarDamage;
        nEnvmapQuality = set.nEnvmapQuality;
        nMaterialQuality = set.nMaterialQuality;
        bRaceGlowEffects = set.bRaceGlowEffects;
        nShadows = set.nShadows;
        b3dCarsInMenu = set.b3dCarsInMenu;
        bGhostOpponents = set.bGhostOpponents;
        bTractionControl = set.bTractionControl;
        iAIDifficulty = set.iAIDifficulty;
        // Makes a distinct String object for the copy, and a null source stays null.
        sCoDriverVersionID = set.sCoDriverVersionID != null ? new String(set.sCoDriverVersionID) : null;
        nCoDriverDistance = set.nCoDriverDistance;
        bCoDriverSigns = set.bCoDriverSigns;
    }

	/**
	 * Returns the held object itself, so changes through it affect these settings.
	 */
	InputSettings GetInputSettingsSingle() { return cSingleInputSettings; }
	void SetInputSettingsSingle(InputSettings settings) { cSingleInputSettings = settings; } 
	 

	 /**
	  * Only when force feedback is switched on, re-enables feedback on each device bound by an
	  * analog input setting; devices with only digital bindings are untouched, and a device bound
	  * by several analog settings receives the call once per setting.
	  */
	 void EnableFFBForTrackModule()
	 {
		if ( cSingleInputSettings.bForceFeedback )
		{
			for ( int i=0; i<cSingleInputSettings.m_aSettings.length; i++ )
			{
				InputSetting cSetting =  cSingleInputSettings.m_aSettings[i];
				if ( cSetting instanceof InputSettingAnalog )
					RallyGame.cSingleton.FFB_SetDisabled( ((InputSettingAnalog)cSetting).m_iDevice, false );
			}	        
		}
	 }


	/**
	 * Enables feedback on every joystick index from 0 to count-1, whatever the bForceFeedback flag
	 * or the bindings say.
	 */
	void EnableFFBForControlsMenu()
	{
		int nJoys = GameObject.GetJoysticksCount();
		for (int i = 0; i<nJoys; i++)
			 RallyGame.cSingleton.FFB_SetDisabled( i, false );
	}

	//disables force feedback on all joysticks
    void DisableFFB()
    {
        int nJoys = GameObject.GetJoysticksCount();
        for (int i = 0; i<nJoys; i++)
             RallyGame.cSingleton.FFB_SetDisabled(i,true);
    }

    /**
     * Counterpart of EnableFFBForTrackModule: disables feedback on analog-bound devices, but it
     * does not check bForceFeedback first.
     */
    void DisableFFBForMenu()
    {
        for ( int i=0; i<cSingleInputSettings.m_aSettings.length; i++ )
        {
            InputSetting cSetting =  cSingleInputSettings.m_aSettings[i];
            if ( cSetting instanceof InputSettingAnalog )
                 RallyGame.cSingleton.FFB_SetDisabled( ((InputSettingAnalog)cSetting).m_iDevice, true );
        }	 	
    }


    /**
     * Parses the file into a chain of keywords and compares each keyword with every known name,
     * reading the first integer parameter. On a parse failure it logs an error and keeps the
     * current values, and the safe-mode block still runs afterward.
     */
    void LoadScript() {
        ParseKeyword root = GameObject.ParseFile(_SETTINGS_FILE);
        if (root != null) {
            ParseKeyword key;

            // Each match overwrites the field, so if a keyword appears twice the later line wins.
            for (key = root; key != null; key = key.GetNext()) {

                if (key.Equals("CarQuality")) {
                    nCarQuality = key.GetIParam(0);
                }

                if (key.Equals("WaterQuality")) {
                    nWaterQuality = key.GetIParam(0);
                }
                if (key.Equals("TextureFiltering")) {
                    nTextureFiltering = key.GetIParam(0);
                    // Texture filtering and texture quality are sent to the engine as soon as they
                    // are read, unlike the other values, which only change fields.
                    GameObject.SetTextureFiltering(nTextureFiltering);
                }
                if (key.Equals("TextureQuality")) {
                    nTextureQuality = key.GetIParam(0);
                    GameObject.SetTextureQuality(nTextureQuality);
                }
                if (key.Equals("Arrow")) {
                    nArrow = key.GetIParam(0);
                }
                if (key.Equals("ViewDistance")) {
                    nViewDistance = key.GetIParam(0);
                }
                if (key.Equals("ShowCarDamage")) {
                    bShowCarDamage = (key.GetIParam(0) == 1);
                }
                if (key.Equals("EnvmapQuality")) {
                    nEnvmapQuality = key.GetIParam(0);
                }
                if (key.Equals("MaterialQuality")) {
                    nMaterialQuality = key.GetIParam(0);
                }
                if (key.Equals("Shadows")) {
                    nShadows = key.GetIParam(0);
                }
                if (key.Equals("RaceGlowEffects")) {
                    bRaceGlowEffects = (key.GetIParam(0) == 1);
                }
                if (key.Equals("TapesPhysics")) {
                    bTapesPhysics = (key.GetIParam(0) == 1);
                }
                if (key.Equals("PushGrass")) {
                    bPushGrass = (key.GetIParam(0) == 1);
                }
                if (key.Equals("AntiAliasing")) {
                    nAntiAliasing = key.GetIParam(0);
                }
                if (key.Equals("InRaceMusic")) {
                    nInRaceMusic = key.GetIParam(0);
                }
            }
            // Frees the parsed chain once the walk is done; no key reference may be used after
            // this.
            root.delete();
        } else {
            GameObject.CrashLogError(new StringBuffer("Unable to parse ").append(_SETTINGS_FILE).append("\n").toString());
        }
        // Runs after the file values, so safe mode always overrides them; for example, a file line
        // CarQuality(0) still ends as nCarQuality = CARQ_LOW = 1.
        if(Game._bSafeMode){
            nCarQuality = CARQ_LOW;
            nWaterQuality=WATERQ_LOW;
            nTextureFiltering=128;
            nTextureQuality=TEXQ_LOW;
            nArrow=ARROW_ON;
            bShowCarDamage = false;
            nEnvmapQuality=3;
            nMaterialQuality=1;
            nShadows=0;
            bRaceGlowEffects=false;
        }
    }

    /**
     * Writes a header block of !Name(i) lines, then a separator, then one Name(value) line per
     * setting. The 15 names match the keywords LoadScript reads, so a new setting needs a header
     * line, a value line and a LoadScript branch.
     */
    void SaveScript() {
        ScriptWriter cWriter = new ScriptWriter();
        cWriter.Open(_SETTINGS_FILE);

        cWriter.Write("!CarQuality(i)");

        cWriter.Write("!MaterialQuality(i)");
        cWriter.Write("!EnvmapQuality(i)");
        cWriter.Write("!WaterQuality(i)");
        cWriter.Write("!TextureFiltering(i)");
        cWriter.Write("!TextureQuality(i)");
        cWriter.Write("!Arrow(i)");
        cWriter.Write("!ViewDistance(i)");
        cWriter.Write("!ShowCarDamage(i)");
        cWriter.Write("!RaceGlowEffects(i)");
        cWriter.Write("!TapesPhysics(i)");
        cWriter.Write("!PushGrass(i)");
        cWriter.Write("!Shadows(i)");
        cWriter.Write("!AntiAliasing(i)");
        cWriter.Write("!InRaceMusic(i)");

        // Separates the header block from the value lines.
        cWriter.NewLine();

        cWriter.Write(new StringBuffer("CarQuality(").append(nCarQuality).append(")").
                      toString());

        cWriter.Write(new StringBuffer("EnvmapQuality(").append(nEnvmapQuality).
                      append(")").toString());
        cWriter.Write(new StringBuffer("MaterialQuality(").append(nMaterialQuality).
                      append(")").toString());
        cWriter.Write(new StringBuffer("Shadows(").append(nShadows).
                      append(")").toString());
        cWriter.Write(new StringBuffer("WaterQuality(").append(nWaterQuality).
                      append(")").toString());
        cWriter.Write(new StringBuffer("TextureFiltering(").append(
                nTextureFiltering).append(")").toString());
        cWriter.Write(new StringBuffer("TextureQuality(").append(nTextureQuality).
                      append(")").toString());
        cWriter.Write(new StringBuffer("Arrow(").append(nArrow).append(")").
                      toString());
        cWriter.Write(new StringBuffer("ViewDistance(").append(nViewDistance).
                      append(")").toString());

        // A boolean is written as 1 or 0 to match LoadScript's == 1 test, so true becomes
        // ShowCarDamage(1).
        cWriter.Write(new StringBuffer("ShowCarDamage(").append(bShowCarDamage ?
                1 : 0).append(")").toString());
        cWriter.Write(new StringBuffer("RaceGlowEffects(").append(bRaceGlowEffects ?
                1 : 0).append(")").toString());
        cWriter.Write(new StringBuffer("TapesPhysics(").append(bTapesPhysics ?
                1 : 0).append(")").toString());
        cWriter.Write(new StringBuffer("PushGrass(").append(bPushGrass ? 1 : 0).
        		append(")").toString());
        cWriter.Write(new StringBuffer("AntiAliasing(").append(nAntiAliasing).
                      append(")").toString());
        cWriter.Write(new StringBuffer("InRaceMusic(").append(nInRaceMusic).
                              append(")").toString());
        cWriter.Close();
    }

    /**
     * Has the game save the video, controller and audio settings, then writes this object's
     * script.
     */
    void SaveSettings() {
        RallyGame.SaveVideoSettings("");
        RallyGame.SaveControllerSettings("");
        RallyGame.SaveAudioSettings("data/audiosettings.scr");
        SaveScript();
    }

    /**
     * Writes chunk 2013 with the co-driver values, then chunk 2002 with the input settings
     * followed by three booleans and three ints. LoadChunk reads them back in exactly this order,
     * so any change here must be mirrored there.
     */
    public void SaveChunk(FileChunk cParentFC) {
        FileChunk cSettingsChunk = GameObject.NewChunk(2013, cParentFC);

        cSettingsChunk.SaveInt(nCoDriverDistance);
        cSettingsChunk.SaveBool(bCoDriverSigns);

        // Released before the next sibling chunk is created under the same parent.
        cSettingsChunk.delete();

        
        cSettingsChunk = GameObject.NewChunk(2002, cParentFC);

        cSingleInputSettings.SaveChunk(cSettingsChunk);
        cSettingsChunk.SaveBool(b3dCarsInMenu);
        cSettingsChunk.SaveBool(bGhostOpponents);
        cSettingsChunk.SaveBool(bTractionControl);
        cSettingsChunk.SaveInt(iAIDifficulty);
        cSettingsChunk.SaveInt(nArrow);
        cSettingsChunk.SaveInt(nInRaceMusic);
        cSettingsChunk.delete();
        // Keeps the video script in step with every chunk save.
        SaveScript();
    }


    /**
     * Reads the first child chunk; if it is 2013 it takes the co-driver values and moves on to the
     * next child, so data without a 2013 chunk goes straight to the 2002 check. If the ID does not
     * match, the fields keep their values, and the chunk is still deleted and the script reloaded.
     */
    public void LoadChunk(FileChunk cParentFC) {

        FileChunk cFC = GameObject.LoadChunk(cParentFC);


        // Inside this block, cFC is deleted before the next chunk is loaded into it, so only one
        // chunk is held at a time.
        if ( cFC.GetID() == 2013 )
        {
	        nCoDriverDistance = cFC.LoadInt();
	        bCoDriverSigns = cFC.LoadBool();
	        cFC.delete();
	        
	        cFC = GameObject.LoadChunk(cParentFC);
        }

        if (cFC.GetID() == 2002) {
            cSingleInputSettings.LoadChunk(cFC);
            b3dCarsInMenu = cFC.LoadBool();
            bGhostOpponents = cFC.LoadBool();
            bTractionControl = cFC.LoadBool();
            // This ID is never stored in chunks, so it is cleared on every load.
            sCoDriverVersionID = null;

            iAIDifficulty = cFC.LoadInt();

            nArrow = cFC.LoadInt();
            nInRaceMusic = cFC.LoadInt();

        }

        cFC.delete();
        // Rereads the script last, so its Arrow and InRaceMusic lines, when present, overwrite the
        // values just read from chunk 2002.
        LoadScript();
    }

}
