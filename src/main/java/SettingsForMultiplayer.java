/**
 * Multiplayer settings that use their own script path, envmap quality 3, and tapes physics and
 * grass pushing off; their chunk methods only consume or write an empty chunk and keep values in
 * the script.
 */
public class SettingsForMultiplayer extends Settings
{
	SettingsForMultiplayer(boolean bLoadScript)
	{
		super(bLoadScript);
		_SETTINGS_FILE = "data/VideoSettingsGTI_MP.scr";
		nEnvmapQuality = 3;
		bTapesPhysics = false;
		bPushGrass = false;
	}

    public void LoadChunk(FileChunk cParentFC)
    {
        FileChunk cFC = GameObject.LoadChunk(cParentFC);
        
        cFC.GetID();
        
        cFC.delete();

        LoadScript();		
    }
    
    public void SaveChunk(FileChunk cParentFC)
    {        
        FileChunk cSettingsChunk = GameObject.NewChunk(2002, cParentFC);
        
        cSettingsChunk.delete();
        
        SaveScript();
    }
}
