/**
 * Top-level game object whose constructor publishes the instance as a static singleton; most mode
 * state is static as well. OnPreInitialize parses launch arguments and creates the renderer; safe
 * mode only takes effect if that parsing runs before OnValidateSettings, which then forces low
 * settings. OnInitialize creates the screenshot camera and registers for key input. OnInputKey
 * then drives screenshot mode, stop-time, sprite visibility and AVI recording on key release, but
 * only with cheats on and after SetScreenshotView has named a module and view. The remaining
 * methods dump sound and mesh diagnostics and toggle fullscreen.
 */
public class Game extends GameObject
{
    /**
     * Each construction overwrites cSingleton, so static helpers such as CheatsEnabled see the
     * most recent instance.
     */
    Game(){ cSingleton=this; }

    // singleton
    static Game cSingleton=null;
    static Renderer cRenderer = null;

    //-----------------------------------------------------------
    // game debugging (enables strings etc)
    static boolean _bDbg = false;
    /**
     * Instance setter for a static flag; OnInitialize prints the screenshot usage text only when
     * it is set.
     */
    void SetDebug(boolean bSet)
    {
        _bDbg=bSet;
    }

    static boolean m_bAssertOn=false;
    static void SetAssertion(boolean bSet)
    {
        m_bAssertOn=bSet;
    }
    //-----------------------------------------------------------
    public static native boolean IsGameInEditor();

    // videorecording
    native void SetGameName(String sName);
    native void GoDedicatedServer();
    static native void EnableAVIRecording(String sFileOut, float fRecordingFPS, boolean bRecordFromPlaying);
    static native void DisableAVIRecording();
    static native void ChooseAVICodecAndExit();
    static native void EnableInputRecording(String sFileOut, float fFramesPerSec);
    static native void EnableInputPlaying(String sFileIn, float fFramesPerSec);

    static native void EnableConstantGrain(float fFPS);
    public final native void DisableGF3Warning();

    public final native void SetScreenshotSlices(int iSlices);
    public final native void TakeScreenshot();
    public final native void TakeScreenshot(String sFile);

    public static native void SetLoadingOnCreatePercentage(float fProgress);

	public    boolean bGC=false;
	public    boolean bVectorSpeed=false;
	public    boolean bVectorSpeedLogR=false;
	float fLastTime=0;
	int nLastVectAll=0;
	int nLastVectAllC=0;
	int nLastVect1=0;
	int nLastVect2=0;
	int nLastVect3=0;
	int nLastVect4=0;
	float fVectSpeedAll =0;
	float fVectSpeedAllC=0;
	float fVectSpeed1=0;
	float fVectSpeed2=0;
	float fVectSpeed3=0;
	float fVectSpeed4=0;
	boolean bDumpVectors=false;
	int nVectorsCount=0;
	static float m_fNextGCTime=-1.0f;
	static final float GC_INTERVAL=1.0f;

	public void OnFrame()
	{
	}

	/**
	 * System.gc only requests a collection; the JVM may run it later or not at all.
	 */
	public void gc()
	{
		System.gc();
	}
    //-----------------------------------------------------------
    public void OnPreInitialize(String[] aParams)
    {
        SetGameName("Generic Studio game");

        // Arguments are parsed before the renderer is created, so flags such as safe mode are
        // already set when settings are validated.
        if(aParams!=null)
        {
            ReadExecuteParams(aParams);
        }

        // create renderer
        cRenderer=(Renderer) CreateObject("Renderer");
    }

    static boolean _bSafeMode=false;
    static final String SAFE_MODE="safemode";

    /**
     * Every argument is compared exactly and case-sensitively, and options combine in any order.
     * Values taken by ssrec or sssize are not skipped, so the loop also tests them as option
     * names. E.g. 'ssrec clip.avi safemode' records to clip.avi and enables safe mode.
     */
    public void ReadExecuteParams(String[] aParams)
    {
        int i;
        // params passed from application

        if(aParams.length>0)
        {

            for(i=0;i<aParams.length;i++)
            {
                if(aParams[i].compareTo("avicodec")==0)
                {
                    // choose vfw codec and exit application
                    ChooseAVICodecAndExit();
                    // The log line follows the native call, so it is written only if that call
                    // returns.
                    GameObject.CrashLogInfo("choose codec and exit!\n");
                }

                if(aParams[i].compareTo("ssrec")==0)
                {
                    // record screenshot in avi
                    String sAVIFile="SSHOT.avi";
                    float fFPS=25.0f;
                    // With no following argument the default file and 25 fps are used; recording
                    // is flagged as coming from playback, unlike AVIRecordingStateEnable.
                    if(i+1<aParams.length) sAVIFile=aParams[i+1];
                    EnableAVIRecording(sAVIFile,fFPS,true);
                    _bAVIRecEnabled=true;
                    GameObject.CrashLogInfo("avi recording enabled!\n");
                }

                if(aParams[i].compareTo("sssize")==0)
                {
                    // next parameter is the number of slices
                    String sSlices=null;
                    int nSlices;
                    if(i+1<aParams.length) sSlices=aParams[i+1];
                    // A missing value leaves sSlices null and parseInt throws
                    // NumberFormatException, as does text like 'abc'; either way the option is
                    // ignored and the loop moves on.
                    try { nSlices=Integer.parseInt(sSlices); }
                    catch(NumberFormatException e) { continue; }

                    GameObject.CrashLogInfo("Slices <"+sSlices+"> <"+nSlices+">\n");
                    SetScreenshotSlices(nSlices);
                }

                // Besides calling SetSafeMode, the static _bSafeMode flag is recorded for
                // OnValidateSettings.
                if(aParams[i].compareTo(SAFE_MODE)==0)
                {
                    // set safe mode (settings)
                    _bSafeMode=true;
                    SetSafeMode(true);
                }
            }
        }
    }

    /**
     * Runtime switch that, unlike the ssrec argument, records with bRecordFromPlaying false; both
     * set _bAVIRecEnabled, which the recording key requires.
     */
    void AVIRecordingStateEnable(String sFileName,float fFPS)
    {
        EnableAVIRecording(sFileName,fFPS,false);
        _bAVIRecEnabled=true;
    }

    void AVIRecordingStateDisable()
    {
        DisableAVIRecording();
        _bAVIRecEnabled=false;
    }

    boolean AVIRecordingGetState()
    {
        return _bAVIRecEnabled;
    }

    /**
     * Does nothing beyond the log unless safe mode was requested. In that case it overwrites video
     * and audio settings with fixed low values such as 800x600 at 32 bits, no FSAA, no shadows,
     * 22050 Hz mixing on 32 channels and all volumes at 10.
     */
    public void OnValidateSettings()
    {
        CrashLog("Validating settings... OK\n");

        if(_bSafeMode==true)
        {
            CrashLog("Setting safe mode settings\n");
            SetResolution(800,600);
            SetBPP(32);
            SetFSAA(0);
            SetTextureBPP(32);
            SetFXQuality(0);
            SetMaterialQuality(1);
            SetWaterQuality(1);

            CrashLog("Game bSafeMode EEnvMapQuality._EQ_STATIC");
            SetEnvMapQuality(3);
            SetTextureQuality(3);
            CrashLog("Game bSafeMode EFilteringModes.BILINEAR");
            SetTextureFiltering(128);
            CrashLog("SetLowestDisplayFreq(true);");
            SetLowestDisplayFreq(true);
            SetShadows(0);
            SetAudioAPI(1);
            SetAudioMixFrequency(22050);
            SetAudioChannels(32);
            SetAudio3DQuality(0);
            AudioUseEAX(false);
            AudioUseSoftware(true);
            AudioDisableFXes(true);
            SetAudioFXVolume(10);
            SetAudioWaveVolume(10);
            SetAudioCDVolume(10);
            SetAudioSpeechVolume(10);
        }
    }
    //-----------------------------------------------------------
    // current camera and editor
    private static boolean _bScreenshotMode=false;
    private static FreeCamera _cScreenshotCamera=null;
    private static Camera _cOriginalCamera=null;
    private static Module _cSShotModule=null;
    private static MeshObject _cSShotCamTarget=null;
    private static int _iScreenshotView=-1;
    /**
     * Set while timers are stopped by the screenshot or stop-time keys; the recording key uses it
     * to decide whether to restart and re-stop timers.
     */
    private static boolean _bStopTimeMode=false;
    private static boolean _bAVIRecEnabled=false;
    private static boolean _bAVIRecording=false;
    private static boolean _bShowSprites=false;
    /**
     * Both default to true, so entering screenshot mode freezes timers and hides sprites unless
     * these are turned off first.
     */
    private static boolean _bStopTimerOnPause=true;
    private static boolean _bHideSpritesOnPause=true;

    boolean IsScreenShotMode()
    {
        return _bScreenshotMode;
    }

    public FreeCamera GetScreenShotCamera()
    {
        return _cScreenshotCamera;
    }

    boolean IsAviRecording()
    {
        return _bAVIRecording;
    }

    static void SetStopTimerOnPause(boolean bStop)
    {
        _bStopTimerOnPause=bStop;
    }

    static void SetHideSpritesOnPause(boolean bHide)
    {
        _bHideSpritesOnPause=bHide;
    }

    static boolean IsTimeStopMode()
    {
        return _bStopTimeMode;
    }

    /**
     * Registers which module's view the screenshot camera will replace and clears the mode flag,
     * so the next toggle key enters screenshot mode.
     */
    public void SetScreenshotView(Module cModule,int iView)
    {
        _cSShotModule=cModule;
        _iScreenshotView=iView;
        _bScreenshotMode=false;
    }

    public void SetScreenshotCamTarget(MeshObject cMesh)
    {
        _cSShotCamTarget=cMesh;
    }

    public FreeCamera GetScreenshotCamera()
    {
        return _cScreenshotCamera;
    }

    static Module GetSShotModule()
    {
        return _cSShotModule;
    }
    //-----------------------------------------------------------
    // cheats & keys
    boolean bCheats=false;

    /**
     * False when no Game has been constructed yet.
     */
    static boolean CheatsEnabled()
    {
        if(cSingleton!=null)
        {
            if(cSingleton.bCheats==true) return true;
        }
        return false;
    }

    /**
     * Acts only on key release and only with cheats on. SetScreenshotView must have set a module
     * and OnInitialize must have created the camera. Other key codes are ignored.
     */
    void OnInputKey(int nKeyCode,boolean bKeyState,char nKeyAscii)
    {
        int iCounter=0;

        if(bCheats==false) return;

        if(_cSShotModule==null) return;
        if(_cScreenshotCamera==null) return;

        if(bKeyState==false)
        {
            switch(nKeyCode)
            {
                //-----------------------------------
                // toggle screenshot camera target (during screenshot mode)
                case 66:
                    {
                        if(_bScreenshotMode && _cScreenshotCamera!=null)
                        {
                            // Toggles the camera between following the mesh from
                            // SetScreenshotCamTarget and having no target.
                            if(_cScreenshotCamera.target==null) _cScreenshotCamera.target=_cSShotCamTarget;
                                else _cScreenshotCamera.target=null;
                        }
                    }break;
                //-----------------------------------
                // toggle stop-time (call this only when program is not frozen!!)
                case 67:
                    {
                        // Refused while recording, since the recording key starts and stops the
                        // timers around the capture itself.
                        if(_bAVIRecording==false)
                        {
                            if(_bStopTimeMode==true) GameObject.TimersStart();
                                else GameObject.TimersStop();
                            _bStopTimeMode=!_bStopTimeMode;
                        }
                    }break;
                //-----------------------------------
                // toggle screenshot mode
                case 197:
                    {
                        // The original camera is fetched before the swap so it can be restored on
                        // exit. The screenshot camera starts at that camera's position.
                        if(_bScreenshotMode==false)
                        {
                            // initialize for screenshoting
                            if(_bStopTimerOnPause)
                            {
                                // stop timers
                                GameObject.TimersStop();
                                _bStopTimeMode=true;
                            }

                            if(_bHideSpritesOnPause)
                            {
                                // hide sprites
                                _bShowSprites=false;
                                _cSShotModule.ShowSprites(false);
                            }

                            // select screenshot camera for current module
                            _cOriginalCamera=_cSShotModule.GetViewCamera(_iScreenshotView);
                            _cSShotModule.SetViewCamera(_iScreenshotView,_cScreenshotCamera);
                            _cScreenshotCamera.SetPosition(_cOriginalCamera.GetPositionVolatile());
                        }
                        else
                        {
                            // restore settings
                            _cSShotModule.SetViewCamera(_iScreenshotView,_cOriginalCamera);
                            // Leaving the mode restores the camera, restarts timers and shows
                            // sprites unconditionally, and ends any recording in progress.
                            _bStopTimeMode=false;
                            _bShowSprites=true;
                            _cSShotModule.ShowSprites(true);
                            GameObject.TimersStart();           // obligatory
                            if(_bAVIRecording) { StopAVIRecording(); _bAVIRecording=false; }
                        }
                        // Flipped only after the branch, which reads the old value.
                        _bScreenshotMode=!_bScreenshotMode;

                        GameObject.CrashLogInfo("Game: screenshot support "+_bScreenshotMode+"\n");
                    }break;
                //-----------------------------------
                // toggle sprites
                case 68:
                    {
                        if(_cSShotModule!=null)
                        {
                            // Applies to every Module object found, not only the screenshot
                            // module.
                            _bShowSprites=!_bShowSprites;
                            GameObject[] tModules=GameObject.GetObjectsFromClass("Module");
                            for(iCounter=0;iCounter<tModules.length;iCounter++)
                            {
                                Module cModule=(Module)tModules[iCounter];
                                cModule.ShowSprites(_bShowSprites);
                            }
                        }
                    }break;
                //-----------------------------------
                // screenshot recording
                case 87:
                    {
                        // Works only after recording was enabled. When time is stopped, timers run
                        // for the length of the recording and are stopped again when it ends, so
                        // the frozen frame resumes afterward.
                        if(_bAVIRecEnabled)
                        {
                            // screenshot recording mode enabled
                            if(_bAVIRecording==false)
                            {
                                // turn recording on
                                StartAVIRecording();
                                if(_bStopTimeMode==true)
                                    GameObject.TimersStart();
                            }
                            else
                            {
                                if(_bStopTimeMode==true)
                                    GameObject.TimersStop();
                                // turn recording off
                                StopAVIRecording();
                            }
                            _bAVIRecording=!_bAVIRecording;
                        }
                    }break;
            }
        }
    }

    //-----------------------------------------------------------
    // init & deinit
    public void OnInitialize()
    {
        if(_bDbg)
        {
            GameObject.CrashLogInfo("----------------------------------------------------\n");
            GameObject.CrashLogInfo("This game supports screenshots. Usage:\n");
            GameObject.CrashLogInfo("\tPAUSE - toggle screenshot mode (stops frame, changes camera)\n"+
                "\tF12 - start/stop time (during screenshot mode!)\n");
            if(_bAVIRecEnabled) GameObject.CrashLogInfo("AVI recording for screenshots is enabled. Usage:\n\tF11 during stop frame to record.\n");
            GameObject.CrashLogInfo("----------------------------------------------------\n");
        }

        // create game screenshot camera
        _cScreenshotCamera=(FreeCamera)CreateObject("FreeCamera");

        // Registered after the camera exists, since OnInputKey returns early while
        // _cScreenshotCamera is null.
        RegisterKeyRequest();

        GameObject.ResetRandom(0);
    }
		
    public void OnTakeScreenShot(String sFile)
    {
        LogR("ScreenShot "+sFile+" Taken\n");
    }

    /**
     * Static flag set through an instance method, so it applies to all instances.
     */
    static boolean bCanShowObjectNames=false;

    //-----------------------------------------------------------
    void SetCanShowObjectNames(boolean bShow)
    {
        bCanShowObjectNames=bShow;
    }
    //-----------------------------------------------------------
    void OnWindowActivate(boolean bActive)
    {
        if(bActive==true) Log("Game window activated\n");
            else Log("Game window deactivated\n");
    }

    //-----------------------------------------------------------
    /**
        Logs the names of sounds currently playing.
    */
    public void DumpPlayingSounds()
    {
        SoundChannelInfo cInfo;
        int iCounter=0;

        SoundChannelInfo [] aSounds=null;

        aSounds=GameObject.GetSoundChannelState();

        // Each playing channel yields one logged line with its quoted sound name.
        for(iCounter=0;iCounter<aSounds.length;iCounter++)
        {
            cInfo=aSounds[iCounter];
            GameObject.CrashLogInfo("'"+cInfo.m_sSoundName+ "'\n");
        }
    }

    /**
     * Builds one numbered line per channel, starting at 1, with name, listener position, volume,
     * audibility, state, priority and sound position. The result is shown top-left as multiline
     * text in the given module.
     */
    public static void ShowPlayingSounds(Module cMod)
    {
        SoundChannelInfo cInfo;
        int iCounter=0;
        SoundChannelInfo [] aSounds=null;
        String sSounds="\n\n";

        aSounds=GameObject.GetSoundChannelState();

        for(iCounter=0;iCounter<aSounds.length;iCounter++)
        {
            cInfo=aSounds[iCounter];
            sSounds+=""+(iCounter+1)+". "+cInfo.m_sSoundName+ "   "+cInfo.m_vListenerPos+"   "+cInfo.m_fVolume+"   "+cInfo.m_fAudibility+"   "+cInfo.m_iState+"   "+cInfo.m_iPriority+"   "+cInfo.m_vPos+"\n";
        }

        Tools.ShowInfo(sSounds,cMod,ESpriteText.TOP_LEFT | ESpriteText.MULTILINE);
    }
    //-----------------------------------------------------------
    public void DumpPrecachedMeshes()
    {
        Precache.DumpMeshes();
    }

    //-----------------------------------------------------------
    // called when to switch between fullscreen/windowed version
    //
    public void ToggleFullscreen()
    {
        // Reads the current mode, inverts it and applies the video settings, so each call switches
        // once between fullscreen and windowed.
        boolean bFS=GameObject.GetFullscreen();

        bFS=!bFS;
        GameObject.SetFullscreen(bFS);
        GameObject.ApplyVideoSettings();
    }

}
