/*
 * Drives a car's visual effects on top of the Car physics. These cover wheel smoke, slide and
 * acceleration dust, spiked-tyre and friction sparks, torn tyres, explosion and engine smoke,
 * water rings, waves and splashes, flying fragments on hard hits, windscreen marks with wipers,
 * and a name or speed label over the car. Effect definitions are static: InitFXDefs loads them
 * once for all cars and DestroyFXDefs frees them, while each car lazily creates its own emitter
 * instances from them and removes them in DestroyFXs. After each physics step OnODEPostUpdate runs
 * UpdateFXs, turns the contacts that OnODECollisionAll buffered during the step into fragment
 * effects, and moves the label. Respawns, part state changes and SGUpdate reposition or rebuild
 * the instances, and developer keys trigger damage and repair for testing.
 */
import java.util.ArrayList;

/**
 * Holds per-car effect instance ids, where 0 means none created, next to static definition ids
 * shared by every car; each particle emitter creation in this class is skipped when either of its
 * two definition ids is 0.
 */
class CarFX extends Car {
    /**
     * Counts UpdateWheelFXs calls; the smoke choice runs only when the count passes 8 and is then
     * reset to 0, so it runs on every 9th call.
     */
    public int           m_iUpdateTime4Particles = 0;
    public boolean       m_bFXWheelSmokeEnabled  = true;
    public boolean       m_bFXWheelSlideEnabled  = true;
    public boolean       m_bFXWheelAccelEnabled  = true;
    /**
     * Set by EnableFXes(false); the wheel, spark, engine smoke and water emitters are only
     * switched to generating while this is false.
     */
    boolean              m_bNoFXes;
    /**
     * Passed to FXEnableRendering for the windscreen marks, so they draw only while this is true
     * and, through EnableCarMeshesRendering, while the car meshes render.
     */
    boolean              m_bCameraInsideFX       = false;          
    /**
     * Selects which water wave and splash set may emit: the FPP variants when true, the regular
     * ones otherwise.
     */
    boolean              m_bCameraFPP            = false;          

    /**
     * With bEnable false the wheel selectors in UpdateWheelFXs pick no emitter at all, and the
     * other effects keep generation off because m_bNoFXes is set; true restores both.
     */
    public void EnableFXes(boolean bEnable) {
        m_bNoFXes = !bEnable;
        m_bFXWheelSmokeEnabled = !m_bNoFXes;
        m_bFXWheelSlideEnabled = !m_bNoFXes;
        m_bFXWheelAccelEnabled = !m_bNoFXes;
    }

    /**
     * Cap and running count for glass sounds; the count is reset to 0 in every OnODEPostUpdate and
     * in SGUpdate.
     */
    static int           _MAX_GLASS_SOUND_NUM = 2;
    public int           m_nGlassSoundsCount  = 0;

    
    // wipers stuff;
    public boolean       m_bWipersOn           = false;
    /**
     * Animation ids of the wiper parts, -1 until TurnWipers first initialises the sequence on an
     * intact wiper.
     */
    public int           m_iLeftWiperAnim      = -1;
    public int           m_iRightWiperAnim     = -1;
    /**
     * Slot names used to look up the wiper parts in m_aPartsSlots, both for their animation and
     * for linking them to the windscreen marks.
     */
    static String        _LEFT_WIPER_SLOT  = "wiperleft";
    static String        _RIGHT_WIPER_SLOT = "wiperright";

    /**
     * Earliest ODE time at which SetDirtLevel may start the wipers again; -1 lets the first dirty
     * update fire at once.
     */
    float                m_fNextDirtAutoWiperTime = -1.0f;
    
    /**
     * Scratch vectors reused across calls so no vector is allocated per step; their contents are
     * only meaningful right after the call that filled them.
     */
    private final Vector m_vrPos    = new Vector(0, 0, 0);
    private final Vector m_vrLinVel = new Vector(0, 0, 0);
    private final Vector m_vrAngVel = new Vector(0, 0, 0);
    
    /**
     * File name pattern handed to GetRandomFileName_XXFormat in WheelUnderWater to pick one water
     * wave sound per play.
     */
    static StringBuffer  sm_sWaterWaveSound = new StringBuffer("Data/Sounds/collision/Car/WaterWave_XX.wav");  
    
    /**
     * ODE time of the last water wave sound, -1 before the first one, compared against
     * _MIN_WATER_WAVE_SOUND_INTERVAL.
     */
    float   m_fLastWaterWaveSoundTime        = -1.0f;  
    
    static float   _MIN_WATER_WAVE_SOUND_INTERVAL        = 0.22f;  
    /**
     * Squared speed at which the water wave sound reaches full volume; WheelUnderWater divides the
     * squared body speed by it, so a speed of 950 gives volume 1.
     */
    static float   _WATER_WAVE_SOUND_VELOCITY_MOD        = 950.0f * 950.0f;

    /**
     * Contacts recorded per physics step for the fragment check; any contact beyond the fourth in
     * one step is dropped.
     */
    static int     _MAX_COLLISIONS_ON_FRAME = 4;
    /**
     * Each slot keeps a chassis contact point in body-local coordinates and that point's velocity
     * at impact, so OnODEPostUpdate can compare it with the same point's velocity after the step.
     */
    private Vector m_avCollisionLocalPos[] = new Vector[_MAX_COLLISIONS_ON_FRAME];  
    private Vector m_avCollisionLinVel[]   = new Vector[_MAX_COLLISIONS_ON_FRAME];  
    /**
     * Number of filled slots; OnODEPostUpdate processes them and sets it back to 0.
     */
    private int    m_iCollisionPointIndexOnFrame = 0;

    /**
     * Surface id that replaces the wheel's real surface when choosing wheel effects; -1 keeps the
     * real surface, and CycleForcedSurface steps it through -1..41.
     */
    public int   m_nForcedSurfaceID = -1;
    

    /**
     * Compared with the planar body speed built from the along and perpendicular velocity in
     * UpdateWheelFXs; at or below it no smoke emitter is selected.
     */
    public float _MIN_WHEEL_SPEED_FOR_SMOKE_FX = 1200.0f;
    
    /**
     * Last value of DoesCameraAllowFX recorded by OnFrame.
     */
    boolean m_bLastCameraAllowFX = true;

    /**
     * Slide range mapped onto the acceleration particle speed multiplier in UpdateAccelFXForWheel;
     * the multiplier runs from _MIN_FX_ACCEL_VELOCITY_MUL to _MAX_FX_ACCEL_VELOCITY_MUL as the
     * interpolation factor runs from 0 to 1.
     */
    public float    _MIN_WHEEL_ACCEL_SLIDE     = 200.0f;
    public float    _MAX_WHEEL_ACCEL_SLIDE     = 500.0f;
    public float    _MIN_FX_ACCEL_VELOCITY_MUL = 0.1f;
    public float    _MAX_FX_ACCEL_VELOCITY_MUL = 1.0f;

    
    /**
     * Static definition ids indexed by surface id 0..41, allocated and filled only by InitFXDefs
     * and shared by all cars; they are null until it runs.
     */
    static int[] sm_aFXSmokeEmiterDefID;
    static int[] sm_aFXSmokeParticleDefID;
    static int[] sm_aFXSlideEmiterDefID;
    static int[] sm_aFXSlideParticleDefID;
    static int[] sm_aFXAccelEmiterDefID;
    static int[] sm_aFXAccelParticleDefID;
    static int[] sm_aFXRimAccelEmiterDefID;
    static int[] sm_aFXRimAccelParticleDefID;
    // wheels and surfaces related
    int[][] m_aFXSmokeID     = new int[42][4]; 
    int[][] m_aFXSlideID     = new int[42][4]; 
    int[][] m_aFXAccelID     = new int[42][4]; 
    int[][] m_aFXRimAccelID  = new int[42][4]; 
    // wheels related
    int[]   m_aCurrentFXSmokeID = new int[4];
    int[]   m_aCurrentFXSlideID = new int[4];
    int[]   m_aCurrentFXAccelID = new int[4];

    public static final String _SPIKES_SPARKS = "RimSpark";

    /**
     * Shared spike spark definitions, used instead of the regular acceleration effect while
     * IsSpikedTyreOnHardSurface holds for the wheel.
     */
    static int sm_nFXSpikesSparksEmiterDefID;
    static int sm_nFXSpikesSparksParticleDefID;
    
    /**
     * Per-wheel spike spark emitters, created on first use by GetSpikesSparksParticleEmiter.
     */
    int[]   m_aFXSpikesSparks = new int[4];

    // exhaust fx
    public static final String _FX_EXHAUST_SMOKE      = "ExhaustSmoke";
    public static final String _FX_EXHAUST_SMOKE_B    = "ExhaustSmokeB";
    
    public static final String _FX_EXHAUST_EXPLOSION  = "ExhaustExplosion";
    public static final String _FX_EXHAUST_NITRO      = "ExhaustNitroFlames";


    /**
     * Exhaust definition ids loaded in InitFXDefs and released in DestroyFXDefs; the Oil pair is
     * loaded from the ExhaustSmokeB files.
     */
    static int     sm_nFXExhaustSmokeEmiterDefID    = 0;
    static int     sm_nFXExhaustSmokeParticleDefID  = 0;

    static int     sm_nFXExhaustSmokeEmiterOilDefID    = 0;
    static int     sm_nFXExhaustSmokeParticleOilDefID  = 0;

    static int     sm_nFXExhaustNitroEmiterDefID    = 0;
    static int     sm_nFXExhaustNitroParticleDefID  = 0;

    
    /**
     * Loaded as a standard definition, so DestroyFXDefs frees it with FXReleaseStandardDef instead
     * of the emitter and particle release calls.
     */
    static int     sm_nFXExhaustExplosionStandardDefID = 0;
    
    
    /**
     * Exhaust instance ids; in this class they are only deleted in DestroyFXs and reset in
     * ResetCarAtNewPos.
     */
    int            m_nFXExhaustSmokeID    = 0;
    int            m_nFXExhaustSmokeOilID = 0;
    int            m_nFXExhaustSmokeAID   = 0;
    int            m_nFXExhaustSmokeAOilID= 0;
    int            m_nFXExhaustNitroID    = 0;
    int            m_nFXExhaustNitroAID   = 0;

    /**
     * Times in GetTime units that GetSmokeOilRatio measures from the last moment the car was
     * upside down.
     */
    public  float  _OIL_SMOKE_TIME_MAX   = 10.0f;    
    public  float  _OIL_SMOKE_BLEND_TIME = 5.0f;
    
    /**
     * GetTime value of the last update in which the car's up vector had negative Y; -1 means
     * never, which makes GetSmokeOilRatio return 0.
     */
    float   m_fLastUpsideDownTime = -1;


    public static final String _FX_FRICTION_SPARKS      = "Spark";

    /**
     * Seconds the friction sparks keep generating after the latest ExecuteFXSparks call before
     * DisableSparks stops them.
     */
    public float _FX_SPARKS_DURATION = 0.2f;

    static int     sm_nFXFrictionSparksEmiterDefID    = 0;
    static int     sm_nFXFrictionSparksParticleDefID  = 0;

    int            m_nFXFrictionSparksID              = 0;
    
    
    public static final String _FX_EXPLOSION            = "CarExplosion";

    static int     sm_nFXExplEmiterDefID    = 0;
    static int     sm_nFXExplParticleDefID  = 0;

    int            m_nFXExplID              = 0;
    

    public static final String _FX_EXPLOSION_FLAMES     = "CarExplosionFlames";

    static int     sm_nFXExplFlamesEmiterDefID    = 0;
    static int     sm_nFXExplFlamesParticleDefID  = 0;

    int            m_nFXExplFlamesID              = 0;
    
    public static final String _FX_EXPLOSION_SMOKE      = "CarExplosionSmoke";

    static int     sm_nFXExplSmokeEmiterDefID    = 0;
    static int     sm_nFXExplSmokeParticleDefID  = 0;

    int            m_nFXExplSmokeID              = 0;


    public static final String _FX_ENGINE_SMOKE_OPENED  = "EngineSmokeOpened";
    static int     sm_nFXEngineSmokeOpenedEmiterDefID    = 0;
    static int     sm_nFXEngineSmokeOpenedParticleDefID  = 0;
    int            m_nFXEngineSmokeOpenedID              = 0;

    public static final String _FX_ENGINE_SMOKE_CLOSED  = "EngineSmokeClosed";
    static int     sm_nFXEngineSmokeClosedEmiterDefID    = 0;
    static int     sm_nFXEngineSmokeClosedParticleDefID  = 0;
    /**
     * One closed-bonnet smoke emitter per closed anchor, created together on the first enable;
     * DestroyFXs sets the array back to null, so the next enable recreates them.
     */
    int[]          m_aFXEngineSmokeClosedID        = null;

    /**
     * Mesh elements whose names start with this prefix are smoke anchors: the element named
     * exactly DEngine is the open-bonnet anchor, and every other match, for example DEngine1,
     * becomes a closed-bonnet anchor.
     */
    public static final String _ENGINE_DUMMY_PREFIX     = "DEngine"; 
    
    /**
     * Element index of the open-bonnet anchor, -1 when the mesh has none; the closed-anchor array
     * stays null when no closed anchors exist.
     */
    int            m_nEngineSmokeOpenDummy         = -1;
    int[]          m_aEngineSmokeClosedDummies     = null;
    
    /**
     * Cosine of 45 degrees, about 0.707; a damaged bonnet whose up vector is more than 45 degrees
     * away from the car's up vector counts as opened.
     */
    public static final float _ENGINE_SMOKE_BONNET_OPENED_COS  = (float)Math.cos(45 / 180.0f * (float)Math.PI);
    /**
     * Last smoke request and bonnet position, compared in EnableEngineSmoke to skip a pass when
     * nothing changed.
     */
    boolean        m_bEngineSmokeEnabled           = false;
    boolean        m_bEngineSmokeBonnetOpened      = false;
    
    public static final String _FX_WATER_RINGS          = "WaterRings";
    static int sm_nFXWaterRingsEmiterDefID = 0;
    static int sm_nFXWaterRingsParticleDefID = 0;
    int        m_nFXWaterRingsID                      = 0;
    
    public static final String _FX_WATER_WAVE_FRONT     = "WaterWaveFront";
    public static final String _FX_WATER_WAVE_SIDE      = "WaterWaveSide";
    static int sm_nFXWaterWaveFrontEmiterDefID = 0;
    static int sm_nFXWaterWaveFrontParticleDefID = 0;
    static int sm_nFXWaterWaveSideEmiterDefID = 0;
    static int sm_nFXWaterWaveSideParticleDefID = 0;
    int        m_nFXWaterWaveFrontID = 0;
    int        m_nFXWaterWaveSideID = 0;
    /**
     * Low-quality variants loaded with _FX_QUALITY_LOW, used in place of the regular waves while
     * m_bCameraFPP is true.
     */
    static int sm_nFXWaterWaveFrontEmiterFPPDefID = 0;
    static int sm_nFXWaterWaveFrontParticleFPPDefID = 0;
    static int sm_nFXWaterWaveSideEmiterFPPDefID = 0;
    static int sm_nFXWaterWaveSideParticleFPPDefID = 0;
    int        m_nFXWaterWaveFrontFPPID = 0;
    int        m_nFXWaterWaveSideFPPID = 0;
    
    /**
     * cos 60 degrees is 0.5 and cos 30 degrees is about 0.866. The front wave shows while the
     * velocity is within 60 degrees of the car's forward or backward axis, and the side wave while
     * it is more than 30 degrees off that axis, so between 30 and 60 degrees both show.
     */
    public float  _DOT_WAVE_FRONT   = (float)Math.cos((float)Math.PI / 3.0f);
    public float  _DOT_WAVE_SIDE   = (float)Math.cos((float)Math.PI / 6.0f);
    /**
     * Multipliers applied to half of the mass box sizes in InitWaterWaveData.
     */
    public float  _WAVE_FX_MOVE_FRONT_MUL   = 0.7f;
    public float  _WAVE_FX_MOVE_SIDE_MUL   = 0.8f;
    public float  _WAVE_FX_SPAN_FRONT_MUL   = 1.0f;
    public float  _WAVE_FX_SPAN_SIDE_MUL   = 1.0f;
    /**
     * Start values only; InitWaterWaveData overwrites all four from m_vOrigMassBoxSizes once the
     * physics is created.
     */
    float m_fWaveFXMoveFront = 200.0f;
    float m_fWaveFXMoveSide  = 100.0f;
    float m_fWaveFXSpanFront = 100.0f;
    float m_fWaveFXSpanSide  = 400.0f;
    /**
     * The wave rate and start velocity multiplier stay at _MIN_WATER_WAVE_RATE_MUL up to 5 km/h
     * and then add the interpolation factor between 5 and 50 km/h times the remaining 0.9.
     */
    public float _MIN_WATER_WAVE_RATE_MUL =  0.1f;
    public float _MIN_CAR_VEL_FOR_WATER_WAVE_KMH = 5.0f;
    public float _MAX_CAR_VEL_FOR_WATER_WAVE_KMH = 50.0f;
    
    public static final String _FX_WATER_SPLASH     = "WaterSplash";
    static int sm_nFXWaterSplashEmiterDefID = 0;
    static int sm_nFXWaterSplashParticleDefID = 0;
    /**
     * Per-wheel splash emitters, regular and FPP, created when a wheel first qualifies in
     * UpdateWaterSplashes.
     */
    int[]      m_aFXWaterSplashID = new int[4];
    static int sm_nFXWaterSplashEmiterFPPDefID = 0;
    static int sm_nFXWaterSplashParticleFPPDefID = 0;
    int[]      m_aFXWaterSplashFPPID = new int[4];
    
    /**
     * Splash rate floor and the speed range over which the splash multiplier climbs from 0.3
     * toward 1.
     */
    public float  _MIN_WATER_SPLASH_RATE_MUL =  0.3f;
    public float _MIN_CAR_SPEED_FOR_WATER_SPLASH_KMH = 5.0f;
    public float _MAX_CAR_SPEED_FOR_WATER_SPLASH_KMH = 30.0f;
    
    public static final String _FX_TORN_TYRE            = "TornTyre";

    static int sm_nFXTornTyreEmiterDefID   = 0;
    static int sm_nFXTornTyreParticleDefID = 0;
    /**
     * Per-wheel torn tyre emitters.
     */
    int[]      m_anFXTornTyreID = new int[4];

    public static final String _FX_FLYING_CAR_FRAGMENTS1            = "FlyingCarFragments1";
    public static final String _FX_FLYING_CAR_FRAGMENTS2            = "FlyingCarFragments2";
    public static final String _FX_FLYING_CAR_FRAGMENTS3            = "FlyingCarFragments3";

    static int sm_nFXFlyingCarFragments1EmiterDefID   = 0;
    static int sm_nFXFlyingCarFragments2EmiterDefID   = 0;
    static int sm_nFXFlyingCarFragments3EmiterDefID   = 0;
    static int sm_nFXFlyingCarFragments1ParticleDefID = 0;
    static int sm_nFXFlyingCarFragments2ParticleDefID = 0;
    static int sm_nFXFlyingCarFragments3ParticleDefID = 0;
    /**
     * Each fragment tier keeps a ring of ten emitter instances; a new hit takes the next slot and
     * deletes whatever emitter was there.
     */
    static int _FLYING_CAR_FRAGMENTS1_MAX_FX     = 10; // number of emiters for one FX
    static int _FLYING_CAR_FRAGMENTS2_MAX_FX     = 10; // number of emiters for one FX
    static int _FLYING_CAR_FRAGMENTS3_MAX_FX     = 10; // number of emiters for one FX
    /**
     * Velocity change thresholds in km/h per tier: a change above 70 km/h fires all three tiers,
     * between 50 and 70 tiers 2 and 3, and between 30 and 50 only tier 3.
     */
    static float _FLYING_CAR_FRAGMENTS1_SPEED_THRESHOLD_KMH = 70.0f;
    static float _FLYING_CAR_FRAGMENTS2_SPEED_THRESHOLD_KMH = 50.0f;
    static float _FLYING_CAR_FRAGMENTS3_SPEED_THRESHOLD_KMH = 30.0f;
    /**
     * Next ring slot per tier, wrapping back to 0 at the tier's maximum.
     */
    private int m_iCurrentFlyingCarFragments1FXIndex;
    private int m_iCurrentFlyingCarFragments2FXIndex;
    private int m_iCurrentFlyingCarFragments3FXIndex;
    int[]      m_anFXFlyingCarFragments1ID = new int[_FLYING_CAR_FRAGMENTS1_MAX_FX];
    int[]      m_anFXFlyingCarFragments2ID = new int[_FLYING_CAR_FRAGMENTS2_MAX_FX];
    int[]      m_anFXFlyingCarFragments3ID = new int[_FLYING_CAR_FRAGMENTS3_MAX_FX];
    /**
     * ODE time of each tier's last burst, -1 before any; with _FLYING_FRAGMENTS_FX_INTERVAL a tier
     * fires at most once per 0.3 seconds.
     */
    float m_fLastFlyingFragments1FXTime = -1.0f;
    float m_fLastFlyingFragments2FXTime = -1.0f;
    float m_fLastFlyingFragments3FXTime = -1.0f;
    static float _FLYING_FRAGMENTS_FX_INTERVAL = 0.3f;
    
    /**
     * Glass marks definition files, loaded lazily into the static ids by GetCurrentGlassMarksFXDef
     * and then shared by all cars.
     */
    static String sm_sOnFrontGlassRainFXDefName = "OnFrontGlass_Rain.fx"; 
    static String sm_sOnFrontGlassSnowFXDefName = "OnFrontGlass_Snow.fx"; 
    static String sm_sOnFrontGlassDirtFXDefName = "OnFrontGlass_Dirt.fx"; 
    static int    sm_iOnFrontGlassFXRainDef = 0;
    static int    sm_iOnFrontGlassFXSnowDef = 0;
    static int    m_iOnFrontGlassFXDirtDef = 0;
    
    /**
     * Windscreen marks instance, 0 when none; UpdateOnFrontGlassMarks creates and deletes it, and
     * DestroyFXs deletes it too.
     */
    int    m_iCurrentOnFrontGlassFX = 0;

    /**
     * Makes InitFXDefs load only once; DestroyFXDefs clears it.
     */
    static boolean  sm_bInitedFXDefs   = false;

    // player name / speed label over the car
    static String sm_sPlayerNameFX = "Data/Fx/FxDef/Car/PlayerName.fx";
    static int    sm_nFXPlayerNameStandardDefID = 0;
    static int    m_nFXPlayerNameInstances = 0;
    int           m_nFXPlayerNameID = 0;
    /**
     * Half of the car's world mesh height, measured when the label is created and used to lift the
     * label above the car.
     */
    float         m_fCarCenterDiff = 0;
    float         _NICK_HEIGHT_OVER_CAR = 50.0f;
    /**
     * When true the label shows the car's speed instead of the network nickname.
     */
    boolean       m_bShowSpeed = false;

    /**
     * Switching to speed recreates the label, because ShowPlayerName skips its early return while
     * m_bShowSpeed is set.
     */
    public void EnableSpeed() {
        m_bShowSpeed = true;
        ShowPlayerName();
    }

    /**
     * Turning speed off removes the label entirely; it stays gone until ShowPlayerName runs again.
     */
    public void DisableSpeed() {
        m_bShowSpeed = false;
        HidePlayerName();
    }

    /**
     * Frees every shared definition and zeroes its id, checking each for 0 so a failed load is not
     * released; the init flag is cleared first so the next InitFXDefs reloads. The surface arrays
     * are only allocated by InitFXDefs, so this must not run before it.
     */
    public static void DestroyFXDefs() {
        sm_bInitedFXDefs = false;
        for (int i=0; i<42; i++) {
            if (sm_aFXSmokeEmiterDefID[i] != 0) {
                FXReleaseEmiterDef(sm_aFXSmokeEmiterDefID[i]);
                sm_aFXSmokeEmiterDefID[i] = 0;
            }
            if (sm_aFXSmokeParticleDefID[i] != 0) {
                FXReleaseParticleDef(sm_aFXSmokeParticleDefID[i]);
                sm_aFXSmokeParticleDefID[i] = 0;
            }
            if (sm_aFXSlideEmiterDefID[i] != 0) {
                FXReleaseEmiterDef(sm_aFXSlideEmiterDefID[i]);
                sm_aFXSlideEmiterDefID[i] = 0;
            }
            if (sm_aFXSlideParticleDefID[i] != 0) {
                FXReleaseParticleDef(sm_aFXSlideParticleDefID[i]);
                sm_aFXSlideParticleDefID[i] = 0;
            }
            if (sm_aFXAccelEmiterDefID[i] != 0) {
                FXReleaseEmiterDef(sm_aFXAccelEmiterDefID[i]);
                sm_aFXAccelEmiterDefID[i] = 0;
            }
            if (sm_aFXAccelParticleDefID[i] != 0) {
                FXReleaseParticleDef(sm_aFXAccelParticleDefID[i]);
                sm_aFXAccelParticleDefID[i] = 0;
            }
            if (sm_aFXRimAccelEmiterDefID[i] != 0) {
                FXReleaseEmiterDef(sm_aFXRimAccelEmiterDefID[i]);
                sm_aFXRimAccelEmiterDefID[i] = 0;
            }
            if (sm_aFXRimAccelParticleDefID[i] != 0) {
                FXReleaseParticleDef(sm_aFXRimAccelParticleDefID[i]);
                sm_aFXRimAccelParticleDefID[i] = 0;
            }
        }
        // spikes sparks
        if (sm_nFXSpikesSparksEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXSpikesSparksEmiterDefID);
            sm_nFXSpikesSparksEmiterDefID = 0;
        }
        if (sm_nFXSpikesSparksParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXSpikesSparksParticleDefID);
            sm_nFXSpikesSparksParticleDefID = 0;
        }
        
        // exhaust fx
        if (sm_nFXExhaustSmokeEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExhaustSmokeEmiterDefID);
            sm_nFXExhaustSmokeEmiterDefID = 0;
        }
        if (sm_nFXExhaustSmokeParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXExhaustSmokeParticleDefID);
            sm_nFXExhaustSmokeParticleDefID = 0;
        }
        if (sm_nFXExhaustSmokeEmiterOilDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExhaustSmokeEmiterOilDefID);
            sm_nFXExhaustSmokeEmiterOilDefID = 0;
        }
        if (sm_nFXExhaustSmokeParticleOilDefID != 0) {
            FXReleaseParticleDef(sm_nFXExhaustSmokeParticleOilDefID);
            sm_nFXExhaustSmokeParticleOilDefID = 0;
        }
        
        if (sm_nFXExhaustNitroEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExhaustNitroEmiterDefID);
            sm_nFXExhaustNitroEmiterDefID = 0;
        }
        if (sm_nFXExhaustNitroParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXExhaustNitroParticleDefID);
            sm_nFXExhaustNitroParticleDefID = 0;
        }
        // Standard definitions need their own release call.
        if (sm_nFXExhaustExplosionStandardDefID != 0) {
            FXReleaseStandardDef(sm_nFXExhaustExplosionStandardDefID);
            sm_nFXExhaustExplosionStandardDefID = 0;
        }
        
        // friction sparks fx
        if (sm_nFXFrictionSparksEmiterDefID  != 0) {
            FXReleaseEmiterDef(sm_nFXFrictionSparksEmiterDefID);
            sm_nFXFrictionSparksEmiterDefID  = 0;
        }
        if (sm_nFXFrictionSparksParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXFrictionSparksParticleDefID);
            sm_nFXFrictionSparksParticleDefID  = 0;
        }
        
        // explosion-related    
        if (sm_nFXExplEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExplEmiterDefID);
            sm_nFXExplEmiterDefID = 0;
        }
        if (sm_nFXExplParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXExplParticleDefID);
            sm_nFXExplParticleDefID = 0;
        }
        if (sm_nFXExplFlamesEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExplFlamesEmiterDefID);
            sm_nFXExplFlamesEmiterDefID = 0;
        }
        if (sm_nFXExplFlamesParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXExplFlamesParticleDefID);
            sm_nFXExplFlamesParticleDefID = 0;
        }
        if (sm_nFXExplSmokeEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXExplSmokeEmiterDefID);
            sm_nFXExplSmokeEmiterDefID = 0;
        }
        if (sm_nFXExplSmokeParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXExplSmokeParticleDefID);
            sm_nFXExplSmokeParticleDefID = 0;
        }
        
        // engine smoke
        if (sm_nFXEngineSmokeOpenedEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXEngineSmokeOpenedEmiterDefID);
            sm_nFXEngineSmokeOpenedEmiterDefID  = 0;
        }
        if (sm_nFXEngineSmokeOpenedParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXEngineSmokeOpenedParticleDefID);
            sm_nFXEngineSmokeOpenedParticleDefID  = 0;
        }
        if (sm_nFXEngineSmokeClosedEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXEngineSmokeClosedEmiterDefID);
            sm_nFXEngineSmokeClosedEmiterDefID  = 0;
        }
        if (sm_nFXEngineSmokeClosedParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXEngineSmokeClosedParticleDefID);
            sm_nFXEngineSmokeClosedParticleDefID  = 0;
        }
        
        // water rings
        if (sm_nFXWaterRingsEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterRingsEmiterDefID);
            sm_nFXWaterRingsEmiterDefID  = 0;
        }
        if (sm_nFXWaterRingsParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterRingsParticleDefID);
            sm_nFXWaterRingsParticleDefID  = 0;
        }
        
        // water wave front and side
        if (sm_nFXWaterWaveFrontEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterWaveFrontEmiterDefID);
            sm_nFXWaterWaveFrontEmiterDefID = 0;
        }
        if (sm_nFXWaterWaveFrontParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterWaveFrontParticleDefID);
            sm_nFXWaterWaveFrontParticleDefID  = 0;
        }
        if (sm_nFXWaterWaveSideEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterWaveSideEmiterDefID);
            sm_nFXWaterWaveSideEmiterDefID = 0;
        }
        if (sm_nFXWaterWaveSideParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterWaveSideParticleDefID);
            sm_nFXWaterWaveSideParticleDefID  = 0;
        }
        
        if (sm_nFXWaterWaveFrontEmiterFPPDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterWaveFrontEmiterFPPDefID);
            sm_nFXWaterWaveFrontEmiterFPPDefID = 0;
        }
        if (sm_nFXWaterWaveFrontParticleFPPDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterWaveFrontParticleFPPDefID);
            sm_nFXWaterWaveFrontParticleFPPDefID  = 0;
        }
        if (sm_nFXWaterWaveSideEmiterFPPDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterWaveSideEmiterFPPDefID);
            sm_nFXWaterWaveSideEmiterFPPDefID = 0;
        }
        if (sm_nFXWaterWaveSideParticleFPPDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterWaveSideParticleFPPDefID);
            sm_nFXWaterWaveSideParticleFPPDefID  = 0;
        }
        
        // water splash
        if (sm_nFXWaterSplashEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterSplashEmiterDefID);
            sm_nFXWaterSplashEmiterDefID = 0;
        }
        if (sm_nFXWaterSplashParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterSplashParticleDefID);
            sm_nFXWaterSplashParticleDefID  = 0;
        }
        if (sm_nFXWaterSplashEmiterFPPDefID != 0) {
            FXReleaseEmiterDef(sm_nFXWaterSplashEmiterFPPDefID);
            sm_nFXWaterSplashEmiterFPPDefID = 0;
        }
        if (sm_nFXWaterSplashParticleFPPDefID != 0) {
            FXReleaseParticleDef(sm_nFXWaterSplashParticleFPPDefID);
            sm_nFXWaterSplashParticleFPPDefID  = 0;
        }
        
        
        // torn tyre
        if (sm_nFXTornTyreEmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXTornTyreEmiterDefID);
            sm_nFXTornTyreEmiterDefID = 0;
        }
        if (sm_nFXTornTyreParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXTornTyreParticleDefID);
            sm_nFXTornTyreParticleDefID  = 0;
        }

        // flying car fragments
        if (sm_nFXFlyingCarFragments1EmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXFlyingCarFragments1EmiterDefID);
            sm_nFXFlyingCarFragments1EmiterDefID = 0;
        }
        if (sm_nFXFlyingCarFragments1ParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXFlyingCarFragments1ParticleDefID);
            sm_nFXFlyingCarFragments1ParticleDefID  = 0;
        }
        if (sm_nFXFlyingCarFragments2EmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXFlyingCarFragments2EmiterDefID);
            sm_nFXFlyingCarFragments2EmiterDefID = 0;
        }
        if (sm_nFXFlyingCarFragments2ParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXFlyingCarFragments2ParticleDefID);
            sm_nFXFlyingCarFragments2ParticleDefID  = 0;
        }
        if (sm_nFXFlyingCarFragments3EmiterDefID != 0) {
            FXReleaseEmiterDef(sm_nFXFlyingCarFragments3EmiterDefID);
            sm_nFXFlyingCarFragments3EmiterDefID = 0;
        }
        if (sm_nFXFlyingCarFragments3ParticleDefID != 0) {
            FXReleaseParticleDef(sm_nFXFlyingCarFragments3ParticleDefID);
            sm_nFXFlyingCarFragments3ParticleDefID  = 0;
        }
        
    }    
    
    

    /**
     * Deletes this car's emitter instances and zeroes their ids, so the lazy getters create fresh
     * ones later; the shared definitions are untouched. OnDestroy and SGUpdate both call it.
     */
    void DestroyFXs() {
        for (int i=0; i<4; i++) {
            // Visits every surface slot of each wheel, since one wheel may hold emitters for
            // several surfaces.
            for (int s=0; s<42; s++) {
                if (m_aFXSmokeID[s][i] != 0) {
                    FXDelete(m_aFXSmokeID[s][i]);
                    m_aFXSmokeID[s][i] = 0;
                }
                if (m_aFXSlideID[s][i] != 0) {
                    FXDelete(m_aFXSlideID[s][i]);
                    m_aFXSlideID[s][i] = 0;
                }
                if (m_aFXAccelID[s][i] != 0) {
                    FXDelete(m_aFXAccelID[s][i]);
                    m_aFXAccelID[s][i] = 0;
                }
                if (m_aFXRimAccelID[s][i] != 0) {
                    FXDelete(m_aFXRimAccelID[s][i]);
                    m_aFXRimAccelID[s][i] = 0;
                }
            }
            // spikes sparks
            if (m_aFXSpikesSparks[i] != 0) {
                FXDelete(m_aFXSpikesSparks[i]);
                m_aFXSpikesSparks[i] = 0;
            }
        }
        // exhaust fx
        if (m_nFXExhaustSmokeID != 0) {
            FXDelete(m_nFXExhaustSmokeID);
            m_nFXExhaustSmokeID = 0;
        }
        if (m_nFXExhaustSmokeOilID != 0) {
            FXDelete(m_nFXExhaustSmokeOilID);
            m_nFXExhaustSmokeOilID = 0;
        }
        if (m_nFXExhaustSmokeAID != 0) {
            FXDelete(m_nFXExhaustSmokeAID);
            m_nFXExhaustSmokeAID = 0;
        }
        if (m_nFXExhaustSmokeAOilID != 0) {
            FXDelete(m_nFXExhaustSmokeAOilID);
            m_nFXExhaustSmokeAOilID = 0;
        }
        if (m_nFXExhaustNitroID != 0) {
            FXDelete(m_nFXExhaustNitroID);
            m_nFXExhaustNitroID = 0;
        }
        if (m_nFXExhaustNitroAID != 0) {
            FXDelete(m_nFXExhaustNitroAID);
            m_nFXExhaustNitroAID = 0;
        }
        
        // friction sparks fx
        if (m_nFXFrictionSparksID != 0) {
            FXDelete(m_nFXFrictionSparksID);
            m_nFXFrictionSparksID = 0;
        }
        
        // explosion
        if (m_nFXExplID != 0) {
            FXDelete(m_nFXExplID);
            m_nFXExplID = 0;
        }
        if (m_nFXExplFlamesID != 0) {
            FXDelete(m_nFXExplFlamesID);
            m_nFXExplFlamesID = 0;
        }
        if (m_nFXExplSmokeID != 0) {
            FXDelete(m_nFXExplSmokeID);
            m_nFXExplSmokeID = 0;
        }
        
        // dirt
        if (m_iCurrentOnFrontGlassFX != 0) {
            // Once cleared, UpdateOnFrontGlassMarks creates a new marks emitter when one is
            // needed.
            FXDelete(m_iCurrentOnFrontGlassFX);
            m_iCurrentOnFrontGlassFX = 0;
        }
        
        // engine smoke
        if (m_nFXEngineSmokeOpenedID != 0) {
            FXDelete(m_nFXEngineSmokeOpenedID);
            m_nFXEngineSmokeOpenedID = 0;
        }
        // The closed-bonnet array is dropped as a whole rather than zeroed, because
        // EnableEngineSmoke recreates it only when it is null.
        if (m_aFXEngineSmokeClosedID != null) {
            for (int i=0; i<m_aFXEngineSmokeClosedID.length; i++) {
                if (m_aFXEngineSmokeClosedID[i] != 0) {
                    FXDelete(m_aFXEngineSmokeClosedID[i]);
                }
            }
            m_aFXEngineSmokeClosedID = null;
        }
        
        if (m_nFXWaterRingsID != 0) {
            FXDelete(m_nFXWaterRingsID);
            m_nFXWaterRingsID = 0;
        }
        if (m_nFXWaterWaveFrontID != 0) {
            FXDelete(m_nFXWaterWaveFrontID);
            m_nFXWaterWaveFrontID = 0;
        }
        if (m_nFXWaterWaveSideID != 0) {
            FXDelete(m_nFXWaterWaveSideID);
            m_nFXWaterWaveSideID = 0;
        }
        if (m_nFXWaterWaveFrontFPPID != 0) {
            FXDelete(m_nFXWaterWaveFrontFPPID);
            m_nFXWaterWaveFrontFPPID = 0;
        }
        if (m_nFXWaterWaveSideFPPID != 0) {
            FXDelete(m_nFXWaterWaveSideFPPID);
            m_nFXWaterWaveSideFPPID = 0;
        }
        for (int i=0; i<m_aFXWaterSplashID.length; i++) {
            if (m_aFXWaterSplashID[i] != 0) {
                FXDelete(m_aFXWaterSplashID[i]);
                m_aFXWaterSplashID[i] = 0;
            }
        }
        for (int i=0; i<m_aFXWaterSplashFPPID.length; i++) {
            if (m_aFXWaterSplashFPPID[i] != 0) {
                FXDelete(m_aFXWaterSplashFPPID[i]);
                m_aFXWaterSplashFPPID[i] = 0;
            }
        }

        // torn tyre
        for (int i=0; i<m_anFXTornTyreID.length; i++) {
            if (m_anFXTornTyreID[i] != 0) {
                FXDelete(m_anFXTornTyreID[i]);
                m_anFXTornTyreID[i] = 0;
            }
        }

        // flying car fragments
        for (int i=0; i<_FLYING_CAR_FRAGMENTS1_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments1ID[i] != 0) {
                FXDelete(m_anFXFlyingCarFragments1ID[i]);
                m_anFXFlyingCarFragments1ID[i] = 0;
            }
        }
        for (int i=0; i<_FLYING_CAR_FRAGMENTS2_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments2ID[i] != 0) {
                FXDelete(m_anFXFlyingCarFragments2ID[i]);
                m_anFXFlyingCarFragments2ID[i] = 0;
            }
        }
        for (int i=0; i<_FLYING_CAR_FRAGMENTS3_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments3ID[i] != 0) {
                FXDelete(m_anFXFlyingCarFragments3ID[i]);
                m_anFXFlyingCarFragments3ID[i] = 0;
            }
        }
    }

    /**
     * Returns 0 until the car has been upside down once. After that it passes the current time to
     * Tools.InterpLinear with two points, _OIL_SMOKE_TIME_MAX after that moment and
     * _OIL_SMOKE_BLEND_TIME earlier than that, which are 10 and 5 seconds after it with the
     * defaults.
     */
    float GetSmokeOilRatio() {
        if (m_fLastUpsideDownTime < 0)
            return 0;
        return Tools.InterpLinear(
                             m_fLastUpsideDownTime + _OIL_SMOKE_TIME_MAX,
                             m_fLastUpsideDownTime + _OIL_SMOKE_TIME_MAX - _OIL_SMOKE_BLEND_TIME, 
                             GetTime());
    }

    /**
     * Marks the car as upside down now, which restarts the GetSmokeOilRatio timing.
     */
    void test() {
        m_fLastUpsideDownTime = GetTime();
    }

    /**
     * Set by Respawn and consumed by the next SetUpForwardPosFromTrace, so the effects are reset
     * only after the car has been placed at its new position.
     */
    boolean m_bFXResetAtNewPos = false;

    protected void Respawn() {
        super.Respawn();
        m_bFXResetAtNewPos = true;
    }

    /**
     * The reset runs only for the first placement after a respawn; UpdateWaterFXs then
     * re-evaluates the water effects for the new spot.
     */
    void SetUpForwardPosFromTrace(Vector vPos, Vector vDir) {
        super.SetUpForwardPosFromTrace(vPos, vDir);
        // after a respawn the FXs are reset once the car is placed
        if (m_bFXResetAtNewPos) {
            ResetCarAtNewPos();
            UpdateWaterFXs();
            m_bFXResetAtNewPos = false;
        }
    }
    
    /**
     * Calls FXResetAtNewPos, without deleting or disabling anything, on each existing instance of
     * the wheel, exhaust smoke, friction spark, explosion, engine smoke, water ring, torn tyre and
     * fragment groups.
     */
    void ResetCarAtNewPos() {
        for (int i=0; i<4; i++) {
            for (int s=0; s<42; s++) {
                if (m_aFXSmokeID[s][i] != 0) {
                    FXResetAtNewPos(m_aFXSmokeID[s][i]);
                }
                if (m_aFXSlideID[s][i] != 0) {
                    FXResetAtNewPos(m_aFXSlideID[s][i]);
                }
                if (m_aFXAccelID[s][i] != 0) {
                    FXResetAtNewPos(m_aFXAccelID[s][i]);
                }
                if (m_aFXRimAccelID[s][i] != 0) {
                    FXResetAtNewPos(m_aFXRimAccelID[s][i]);
                }
            }
        }
        // exhaust fx
        if (m_nFXExhaustSmokeID != 0) {
            FXResetAtNewPos(m_nFXExhaustSmokeID);
        }
        if (m_nFXExhaustSmokeOilID != 0) {
            FXResetAtNewPos(m_nFXExhaustSmokeOilID);
        }
        if (m_nFXExhaustSmokeAID != 0) {
            FXResetAtNewPos(m_nFXExhaustSmokeAID);
        }
        if (m_nFXExhaustSmokeAOilID != 0) {
            FXResetAtNewPos(m_nFXExhaustSmokeAOilID);
        }
        // friction sparks
        if (m_nFXFrictionSparksID != 0) {
            FXResetAtNewPos(m_nFXFrictionSparksID);
        }
        // explosion fxs
        if (m_nFXExplID != 0) {
            FXResetAtNewPos(m_nFXExplID);
        }
        if (m_nFXExplFlamesID != 0) {
            FXResetAtNewPos(m_nFXExplFlamesID);
        }
        if (m_nFXExplSmokeID != 0) {
            FXResetAtNewPos(m_nFXExplSmokeID);
        }
        // engine smoke
        if (m_nFXEngineSmokeOpenedID != 0) {
            FXResetAtNewPos(m_nFXEngineSmokeOpenedID);
        }
        if (m_aFXEngineSmokeClosedID != null) {
            for (int i=0; i<m_aFXEngineSmokeClosedID.length; i++) {
                if (m_aFXEngineSmokeClosedID[i] != 0) {
                    FXResetAtNewPos(m_aFXEngineSmokeClosedID[i]);
                }
            }
        }
        
        if (m_nFXWaterRingsID != 0) {
            FXResetAtNewPos(m_nFXWaterRingsID);
        }
        
        // torn tyres
        for (int i=0; i<m_anFXTornTyreID.length; i++) {
            if (m_anFXTornTyreID[i] != 0) {
                FXResetAtNewPos(m_anFXTornTyreID[i]);
            }
        }
        // flying fragments
        for (int i=0; i<_FLYING_CAR_FRAGMENTS1_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments1ID[i] != 0) {
                FXResetAtNewPos(m_anFXFlyingCarFragments1ID[i]);
            }
        }
        for (int i=0; i<_FLYING_CAR_FRAGMENTS2_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments2ID[i] != 0) {
                FXResetAtNewPos(m_anFXFlyingCarFragments2ID[i]);
            }
        }
        for (int i=0; i<_FLYING_CAR_FRAGMENTS3_MAX_FX; i++) {
            if (m_anFXFlyingCarFragments3ID[i] != 0) {
                FXResetAtNewPos(m_anFXFlyingCarFragments3ID[i]);
            }
        }
    }
    
    /**
     * Registers for key input only when developer keys are enabled, matching the check in
     * OnInputKey. The collision buffers are filled once here because OnODECollisionAll writes into
     * those vectors in place.
     */
    public void OnCreate() {
        super.OnCreate();
        
        // developer keys only
        if (RallyGame.m_bUseDeveloperKeys) {
            RegisterKeyRequest();
        }

        for (int i=0; i<_MAX_COLLISIONS_ON_FRAME; i++) {
            if (m_avCollisionLocalPos[i] == null)
                m_avCollisionLocalPos[i] = new Vector(0, 0, 0);
            if (m_avCollisionLinVel[i] == null)
                m_avCollisionLinVel[i] = new Vector(0, 0, 0);
        }
    }

    /**
     * InitWaterWaveData reads m_vOrigMassBoxSizes, so it runs after the base class's physics
     * setup.
     */
    public void CreateODEStuff() {
        super.CreateODEStuff();
        InitWaterWaveData();
    }
    
    /**
     * Shows the label over cars whose bNetIsOwner is false after the base initialisation.
     */
    public void InitCar(Race cRace, RaceDriver cDriver, CarInfo cCarInfo) {
        super.InitCar(cRace, cDriver, cCarInfo);
        if (!bNetIsOwner) {
            ShowPlayerName();
        }
    }

    /**
     * Profiled wrapper that scans the mesh for engine smoke anchors after the base Init.
     */
    public void Init() {
        super.Init();

        //-------------------------------------------------------------
        ProfileBegin(WV_Vehicle.nP15);
        //-------------------------------------------------------------
        
        InitMeshElements();
        
        
        //-------------------------------------------------------------
        WV_Vehicle.fP15 = ProfileEnd(WV_Vehicle.nP15);
        //-------------------------------------------------------------
    }

    /**
     * Scans element names for engine smoke anchors. Both results are reset first so a rescan from
     * SGUpdate does not keep stale indices. Example: elements DEngine and DEngine2 at indices 4
     * and 7 give open anchor 4 and closed anchors {7}.
     */
    void InitMeshElements() {
        int nElemNum = GetElementsNumber();
        ArrayList aEngineSmokeClosedDummies = new ArrayList();
        m_nEngineSmokeOpenDummy = -1;
        m_aEngineSmokeClosedDummies = null;
        for (int i=0; i<nElemNum; i++) {
            String sName = GetElementName(i);
            if ((sName != null) && sName.startsWith(_ENGINE_DUMMY_PREFIX)) {
                if (sName.equals(_ENGINE_DUMMY_PREFIX)) {
                    m_nEngineSmokeOpenDummy = i;
                } else {
                    aEngineSmokeClosedDummies.add(new Integer(i));
                }
            }
        }
        // The closed-anchor array stays null when none were found, which keeps closed-bonnet smoke
        // from being created in EnableEngineSmoke.
        if (aEngineSmokeClosedDummies.size() > 0) {
            m_aEngineSmokeClosedDummies = new int[aEngineSmokeClosedDummies.size()];
            for (int i=0; i<aEngineSmokeClosedDummies.size(); i++) {
                m_aEngineSmokeClosedDummies[i] = ((Integer)aEngineSmokeClosedDummies.get(i)).intValue();
            }
        }
    }
    
    /**
     * Instances and the label are removed before the base class teardown.
     */
    public void OnDestroy() {
        DestroyFXs();
        DestroyPlayerNameFX();
        super.OnDestroy();
    }

    /**
     * Instance entry point to the static loader, which does nothing once sm_bInitedFXDefs is set,
     * so only the first call loads anything.
     */
    void InitFXDefs() {
        boolean bReduceFXDust = false;
        if (GetModule() instanceof TrackModule) {
            TrackModule module = (TrackModule)GetModule();
            bReduceFXDust = module.IsFXDustReduced();
        }
        // dust reduction is always forced
        bReduceFXDust = true;

        InitFXDefs(bReduceFXDust);
    }
    
    /**
     * Low quality follows the current player's car quality setting when it equals 1 at the time
     * InitFXDefs runs; automatic-quality lookups then prefer the _L files.
     */
    static boolean  sm_bLowFXQuality  = true;
    static final int _FX_QUALITY_AUTO = 0;
    static final int _FX_QUALITY_LOW  = 1;
    static final int _FX_QUALITY_HIGH = 2;

    /**
     * Loads all shared definitions once. The flag is set before loading, so later calls return at
     * once even if some loads produced 0. The quality flag is read first because every
     * automatic-quality lookup below consults it, and it needs a current player with settings.
     */
    public static void InitFXDefs(boolean bReduceFXDust) {
        if (sm_bInitedFXDefs)
            return;
        sm_bInitedFXDefs = true;
        // get fx quality
        sm_bLowFXQuality = RallyGame.ms_CurrentPlayer.GetSettings(false).nCarQuality == 1;

        sm_aFXSmokeParticleDefID    = new int[42];
        sm_aFXSmokeEmiterDefID      = new int[42];
        sm_aFXSlideParticleDefID    = new int[42];
        sm_aFXSlideEmiterDefID      = new int[42];
        sm_aFXAccelParticleDefID    = new int[42];
        sm_aFXAccelEmiterDefID      = new int[42];
        sm_aFXRimAccelParticleDefID = new int[42];
        sm_aFXRimAccelEmiterDefID   = new int[42];
        // For each surface 0..41 the smoke and slide names depend on bReduceFXDust, and the accel
        // and rim accel names do not; emitter and particle ids come from the same name with
        // different suffixes.
        for (int i=0; i<42; i++) {
            sm_aFXSmokeEmiterDefID[i]   = GetEmiterDefID(SurfaceDescription.GetSmokeFXForSurface(i,bReduceFXDust));
            sm_aFXSmokeParticleDefID[i] = GetParticleDefID(SurfaceDescription.GetSmokeFXForSurface(i,bReduceFXDust));
            sm_aFXSlideEmiterDefID[i]   = GetEmiterDefID(SurfaceDescription.GetSlideFXForSurface(i,bReduceFXDust));
            sm_aFXSlideParticleDefID[i] = GetParticleDefID(SurfaceDescription.GetSlideFXForSurface(i,bReduceFXDust));
            sm_aFXAccelEmiterDefID[i]   = GetEmiterDefID(SurfaceDescription.GetAccelFXForSurface(i));
            sm_aFXAccelParticleDefID[i] = GetParticleDefID(SurfaceDescription.GetAccelFXForSurface(i));
            sm_aFXRimAccelEmiterDefID[i]   = GetEmiterDefID(SurfaceDescription.GetRimAccelFXForSurface(i));
            sm_aFXRimAccelParticleDefID[i] = GetParticleDefID(SurfaceDescription.GetRimAccelFXForSurface(i));
        }        
        // spikes sparks
        sm_nFXSpikesSparksEmiterDefID = GetEmiterDefID(_SPIKES_SPARKS);
        sm_nFXSpikesSparksParticleDefID = GetParticleDefID(_SPIKES_SPARKS);
        
        // exhaust fx
        sm_nFXExhaustSmokeEmiterDefID   = GetEmiterDefID(_FX_EXHAUST_SMOKE);
        sm_nFXExhaustSmokeParticleDefID = GetParticleDefID(_FX_EXHAUST_SMOKE);
        sm_nFXExhaustSmokeEmiterOilDefID   = GetEmiterDefID(_FX_EXHAUST_SMOKE_B);
        sm_nFXExhaustSmokeParticleOilDefID = GetParticleDefID(_FX_EXHAUST_SMOKE_B);
        sm_nFXExhaustNitroEmiterDefID= GetEmiterDefID(_FX_EXHAUST_NITRO);
        sm_nFXExhaustNitroParticleDefID= GetParticleDefID(_FX_EXHAUST_NITRO);
        sm_nFXExhaustExplosionStandardDefID     = GetStandardDefID(_FX_EXHAUST_EXPLOSION);
        
        // friction sparks fx
        sm_nFXFrictionSparksEmiterDefID   = GetEmiterDefID(_FX_FRICTION_SPARKS);
        sm_nFXFrictionSparksParticleDefID = GetParticleDefID(_FX_FRICTION_SPARKS);
        
        // explosion-related fx
        sm_nFXExplEmiterDefID         = GetEmiterDefID(_FX_EXPLOSION);
        sm_nFXExplParticleDefID       = GetParticleDefID(_FX_EXPLOSION);        
        sm_nFXExplFlamesEmiterDefID   = GetEmiterDefID(_FX_EXPLOSION_FLAMES);
        sm_nFXExplFlamesParticleDefID = GetParticleDefID(_FX_EXPLOSION_FLAMES);        
        sm_nFXExplSmokeEmiterDefID    = GetEmiterDefID(_FX_EXPLOSION_SMOKE);
        sm_nFXExplSmokeParticleDefID  = GetParticleDefID(_FX_EXPLOSION_SMOKE);        
        
        // engine smoke fx
        sm_nFXEngineSmokeOpenedEmiterDefID   = GetEmiterDefID(_FX_ENGINE_SMOKE_OPENED);
        sm_nFXEngineSmokeOpenedParticleDefID = GetParticleDefID(_FX_ENGINE_SMOKE_OPENED);        
        sm_nFXEngineSmokeClosedEmiterDefID   = GetEmiterDefID(_FX_ENGINE_SMOKE_CLOSED);
        sm_nFXEngineSmokeClosedParticleDefID = GetParticleDefID(_FX_ENGINE_SMOKE_CLOSED);        
        
        // water rings FXs
        sm_nFXWaterRingsEmiterDefID   = GetEmiterDefID(_FX_WATER_RINGS);
        sm_nFXWaterRingsParticleDefID = GetParticleDefID(_FX_WATER_RINGS);
        
        // water wave FXs
        sm_nFXWaterWaveFrontEmiterDefID   = GetEmiterDefID(_FX_WATER_WAVE_FRONT);
        sm_nFXWaterWaveFrontParticleDefID = GetParticleDefID(_FX_WATER_WAVE_FRONT);
        sm_nFXWaterWaveSideEmiterDefID    = GetEmiterDefID(_FX_WATER_WAVE_SIDE);
        sm_nFXWaterWaveSideParticleDefID  = GetParticleDefID(_FX_WATER_WAVE_SIDE);
        
        // The FPP variants ask for low quality explicitly, so they use the _L files whenever those
        // exist, whatever the player setting.
        sm_nFXWaterWaveFrontEmiterFPPDefID   = GetEmiterDefID(_FX_WATER_WAVE_FRONT, _FX_QUALITY_LOW);
        sm_nFXWaterWaveFrontParticleFPPDefID = GetParticleDefID(_FX_WATER_WAVE_FRONT, _FX_QUALITY_LOW);
        sm_nFXWaterWaveSideEmiterFPPDefID    = GetEmiterDefID(_FX_WATER_WAVE_SIDE, _FX_QUALITY_LOW);
        sm_nFXWaterWaveSideParticleFPPDefID  = GetParticleDefID(_FX_WATER_WAVE_SIDE, _FX_QUALITY_LOW);
        
        
        sm_nFXWaterSplashEmiterDefID      = GetEmiterDefID(_FX_WATER_SPLASH);
        sm_nFXWaterSplashParticleDefID    = GetParticleDefID(_FX_WATER_SPLASH);
        sm_nFXWaterSplashEmiterFPPDefID      = GetEmiterDefID(_FX_WATER_SPLASH, _FX_QUALITY_LOW);
        sm_nFXWaterSplashParticleFPPDefID    = GetParticleDefID(_FX_WATER_SPLASH, _FX_QUALITY_LOW);
        
        // torn tyre FXs
        sm_nFXTornTyreEmiterDefID   = GetEmiterDefID(_FX_TORN_TYRE);
        sm_nFXTornTyreParticleDefID = GetParticleDefID(_FX_TORN_TYRE);

        // flying fragments FXs
        sm_nFXFlyingCarFragments1EmiterDefID   = GetEmiterDefID(_FX_FLYING_CAR_FRAGMENTS1);
        sm_nFXFlyingCarFragments1ParticleDefID = GetParticleDefID(_FX_FLYING_CAR_FRAGMENTS1);
        sm_nFXFlyingCarFragments2EmiterDefID   = GetEmiterDefID(_FX_FLYING_CAR_FRAGMENTS2);
        sm_nFXFlyingCarFragments2ParticleDefID = GetParticleDefID(_FX_FLYING_CAR_FRAGMENTS2);
        sm_nFXFlyingCarFragments3EmiterDefID   = GetEmiterDefID(_FX_FLYING_CAR_FRAGMENTS3);
        sm_nFXFlyingCarFragments3ParticleDefID = GetParticleDefID(_FX_FLYING_CAR_FRAGMENTS3);
    }
    
    /**
     * Builds the file name from prefix and postfix, inserting _L when low quality is requested, or
     * when quality is automatic and sm_bLowFXQuality is set, and that file exists; otherwise the
     * plain name is used. Example: Spark with _emiter.fx gives Spark_L_emiter.fx if present, else
     * Spark_emiter.fx. A null prefix or postfix returns null.
     */
    static String FindFXNameQuality(int nQuality, String sNamePrefix, String sNamePostfix) {
        if ((sNamePrefix == null) || (sNamePostfix == null))
            return null;
        
        String sFXFilename = null;
        // low quality variant is used only if such a file exists
        if (((nQuality == _FX_QUALITY_LOW) 
                || (nQuality == _FX_QUALITY_AUTO) && sm_bLowFXQuality)) {
            
            sFXFilename = sNamePrefix + "_L" + sNamePostfix;
            if (!FSFile._exists(sFXFilename)) {
                sFXFilename = null;
            }
        }
        if (sFXFilename == null) {
            sFXFilename = sNamePrefix + sNamePostfix;
        }
        return sFXFilename;
    }
    
    /**
     * Automatic quality follows sm_bLowFXQuality.
     */
    static int GetEmiterDefID(String sEmiterNamePrefix) {
        return GetEmiterDefID(sEmiterNamePrefix, _FX_QUALITY_AUTO);
    }
    
    /**
     * Returns 0 without loading anything when no file name can be built.
     */
    static int GetEmiterDefID(String sEmiterNamePrefix, int nQuality) {
        String sFilenameEmiter = FindFXNameQuality(nQuality, sEmiterNamePrefix,"_emiter.fx");
        if (sFilenameEmiter != null) {
            return FXLoadEmiterDef(sFilenameEmiter);
        }
        return 0;
    }
    static int GetParticleDefID(String sParticleNamePrefix) {
        return GetParticleDefID(sParticleNamePrefix, _FX_QUALITY_AUTO);
    }

    static int GetParticleDefID(String sParticleNamePrefix, int nQuality) {
        String sFilenameParticle = FindFXNameQuality(nQuality, sParticleNamePrefix,"_particle.fx");
        if (sFilenameParticle != null) {
            return FXLoadParticleDef(sFilenameParticle);
        }
        return 0;
    }

    /**
     * Standard definitions have no quality variant; the file is the prefix plus _standard.fx, and
     * a null prefix gives 0.
     */
    static int GetStandardDefID(String sStandardNamePrefix) {
        if (sStandardNamePrefix != null) {
            String sFilenameStandard = sStandardNamePrefix + "_standard.fx";
            return GameObject.FXLoadStandardDef(sFilenameStandard);
        }
        return 0;
    }

    /**
     * The profiler id is registered on first use.
     */
    private int m_iProfileOnODEPostUpdate = 0;
    /**
     * Runs after each physics step: updates the effects, resets the glass sound count, checks the
     * buffered contacts for fragment bursts, and finally moves the label.
     */
    void OnODEPostUpdate() {
        super.OnODEPostUpdate();

        if (m_iProfileOnODEPostUpdate == 0)
            m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "CarFX");

        ProfileBegin(m_iProfileOnODEPostUpdate);

        // update fxes
        UpdateFXs();

        m_nGlassSoundsCount = 0;

        float fCurrentODETime = ODE_GetCurrentTime();

        // check on flying car fragments fx on hard collision
        for (int i=0; i<m_iCollisionPointIndexOnFrame; i++) {
            // For each buffered contact, the point's current world position and velocity are
            // recomputed from its local position, and the distance between the new and recorded
            // velocity is the velocity change, turned into km/h by 0.036. Example: a change of
            // 2000 is 72 km/h, above all three thresholds, so each tier fires if its interval has
            // passed.
            ODE_BodyGetRelPointPos(m_iCarMainBody, m_avCollisionLocalPos[i], m_vrPos);
            ODE_BodyGetPointVel(m_iCarMainBody, m_vrPos, m_vrLinVel);
            float fLinVelDiff = m_vrLinVel.Distance(m_avCollisionLinVel[i]);
            if ((fLinVelDiff * 0.036f > _FLYING_CAR_FRAGMENTS1_SPEED_THRESHOLD_KMH)
                   && (m_fLastFlyingFragments1FXTime + _FLYING_FRAGMENTS_FX_INTERVAL < fCurrentODETime))
            {
                ExecuteFlyingCarFragments1FX(m_vrPos);
                m_fLastFlyingFragments1FXTime = fCurrentODETime;
            }
            if ((fLinVelDiff * 0.036f > _FLYING_CAR_FRAGMENTS2_SPEED_THRESHOLD_KMH)
                    && (m_fLastFlyingFragments2FXTime + _FLYING_FRAGMENTS_FX_INTERVAL < fCurrentODETime))
             {
                ExecuteFlyingCarFragments2FX(m_vrPos);
                m_fLastFlyingFragments2FXTime = fCurrentODETime;
             }
            if ((fLinVelDiff * 0.036f > _FLYING_CAR_FRAGMENTS3_SPEED_THRESHOLD_KMH)
                    && (m_fLastFlyingFragments3FXTime + _FLYING_FRAGMENTS_FX_INTERVAL < fCurrentODETime))
             {
                ExecuteFlyingCarFragments3FX(m_vrPos);
                m_fLastFlyingFragments3FXTime = fCurrentODETime;
             }
        }
        // The buffer is emptied every step, so a contact only counts in the step it happened.
        m_iCollisionPointIndexOnFrame = 0;
        
        // update playername position
        UpdatePlayerNamePos();

        ProfileEnd(m_iProfileOnODEPostUpdate);
    }

    /**
     * Order: wheel effects, water effects, torn tyre sounds when car sound is full, windscreen
     * parameters, then the upside-down timestamp.
     */
    void UpdateFXs() {
        // update wheel fxes
        UpdateWheelFXs();
        UpdateWaterFXs();
        
        // play tyre sounds
        if (IsCarSoundFull())
            for (int i=0; i<m_aWheels.length; i++) {
                Wheel wheel = (Wheel)m_aWheels[i];
                wheel.PlayTornTyreSound(ODE_GetStepSize());
            }

        // update on front glass fx params
        UpdateOnFrontGlassFXParams();
        
        // remember when the car was upside down
        if (GetUpVectorVolatile().fY < 0) {
            // A negative Y in the up vector means the car is upside down; the stored time drives
            // GetSmokeOilRatio.
            m_fLastUpsideDownTime = GetTime();
        }
    }

    /**
     * Coefficients for the windscreen marks: rate and streak velocity come from forward speed,
     * with extra rate and scaled velocity when driving through water faster than 600.
     */
    float  m_fOnFrontGlassFXRateCoeff = 0.001f;
    float  m_fOnFrontGlassFXVelCoeff = 0.00036f;
    float  m_fPuddlesWaterOnGlassRateMod =  0.008f;    
    float  m_fPuddlesWaterOnGlassVelMod  = -0.001f;    
    float  m_fMinLinVelToPuddlesWaterOnGlass = 600.0f;    

    /**
     * Worked example: forward speed 1000 with rain enabled gives rate 1000 × 0.001 = 1, and in
     * water (1000 − 600) × 0.008 = 3.2 is added for 4.2. Velocity is 1000 × 0.00036 − 0.15 = 0.21,
     * and in water it is multiplied by 1000 × −0.001, giving −0.21.
     */
    void UpdateOnFrontGlassFXParams() {
        if (m_iCurrentOnFrontGlassFX != 0) {
            // update rate
            ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
            float fLinVel = m_vrLinVel.Dot(GetForwardVectorVolatile());
            float fRate = fLinVel * m_fOnFrontGlassFXRateCoeff;
            if (fRate < 1.0f)
                fRate = 1.0f;
            // Without rain effects on the module the base rate is 0, but the water term below can
            // still raise it.
            if (!m_Module.m_bRainEnabled)
                fRate = 0;
            if ((m_bInWater) && (fLinVel > m_fMinLinVelToPuddlesWaterOnGlass)) {
                fRate += (fLinVel - m_fMinLinVelToPuddlesWaterOnGlass) * m_fPuddlesWaterOnGlassRateMod;
            }
            FXGlassMarksRate(m_iCurrentOnFrontGlassFX, fRate);
            
            // update dirt velocity
            float fVelocity = fLinVel * m_fOnFrontGlassFXVelCoeff - 0.15f;
            if (m_bInWater)
                fVelocity *= Math.abs(fLinVel) * m_fPuddlesWaterOnGlassVelMod;
            FXGlassMarksVelocity(m_iCurrentOnFrontGlassFX, fVelocity);
        }
    }

    /**
     * True only when module, race and weather all exist and the weather reports wet.
     */
    boolean ItIsRaining()
    {
        if ((m_Module != null) && (m_Module.m_Race != null) && (m_Module.m_Race.m_Weather != null) && (m_Module.m_Race.m_Weather.IsWetWeather()) )
	    return true;
	return false;
    }

    boolean ItIsSnowing()
    {
        if ((m_Module != null) && (m_Module.m_Race != null) && (m_Module.m_Race.m_Weather != null) && (m_Module.m_Race.m_Weather.IsSnowyWeather()) )
	    return true;
	return false;
    }

    /**
     * Squared speed, 200 units, above which driving in water starts the wipers.
     */
    static float _MIN_LIN_VEL2_IN_WATER_TO_TURN_WIPERS_ON = 200 * 200;
    /**
     * Called from UpdateWaterFXs when a wheel is on surface 15. It rebuilds the windscreen marks
     * when none are generating, starts the wipers at speed, and plays a throttled water wave sound
     * whose volume is the squared speed over 950 squared. Speed 500 gives 0.28 and plays; speed
     * 400 gives 0.18 and stays silent.
     */
    void WheelUnderWater() {
        // check on fronglass marks fx enabled; if it is not - water splash on-glass marks 
        if ((m_iCurrentOnFrontGlassFX <= 0) || (!FXIsGenerationEnabled(m_iCurrentOnFrontGlassFX))) {
            UpdateOnFrontGlassMarks();
        }

        // Turns wipers on when high speed of vehicle in water
        ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
        float fLinVel2 = m_vrLinVel.Len2();
        // Starts the wiper animation and then sets its stop flag, leaving m_bWipersOn false; this
        // only happens while the wipers are not switched on.
        if ((fLinVel2 > _MIN_LIN_VEL2_IN_WATER_TO_TURN_WIPERS_ON) && !m_bWipersOn) {
            TurnWipers(true);
            TurnWipers(false);
        }
        
        // implement wheel through water sound
        float fVolume = fLinVel2 / _WATER_WAVE_SOUND_VELOCITY_MOD;
        if (fVolume > 1)
            fVolume = 1;
        if (fVolume < 0.2f) // no sound for wheel
            return;
        // A sound also needs full car sound and at least 0.22 seconds since the previous one.
        if (IsCarSoundFull() && (m_fLastWaterWaveSoundTime + _MIN_WATER_WAVE_SOUND_INTERVAL < ODE_GetCurrentTime())) {
            String sSound = GetRandomFileName_XXFormat(sm_sWaterWaveSound);
            if ((sSound != null) && (sSound.length() > 0))
                AttachOneShotSoundVol(sSound, fVolume);
            m_fLastWaterWaveSoundTime = ODE_GetCurrentTime();
        }
    }

    /**
     * Chooses for each wheel which emitter of each family should be generating and hands it to the
     * Update*FXForWheel helpers, which switch emitters and place them. A choice of 0 means no
     * effect for that wheel in that family.
     */
    void UpdateWheelFXs() {
        int nNewFXID = 0;
        // Planar body speed from its along and perpendicular components.
        float fSpeed = (float)Math.sqrt(m_fCarBodyVelocityAlong * m_fCarBodyVelocityAlong
                                      + m_fCarBodyVelocityPerp  * m_fCarBodyVelocityPerp
                                        );
        // update smoke
        m_iUpdateTime4Particles++;
        if (m_iUpdateTime4Particles > 8) {
            // Smoke is evaluated only for wheel indices 2 and 3.
            for (int i=2; i<4; i++) {
                if ((fSpeed > _MIN_WHEEL_SPEED_FOR_SMOKE_FX)
                        && m_aPhysicsWheels[i].m_bWheelOnGround 
                        && !m_aPhysicsWheels[i].m_vWheelGroundContactPos.IsZero()
                        && m_bFXWheelSmokeEnabled) {
                    nNewFXID = GetSmokeParticleEmiter(i,(m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
                } else {
                    nNewFXID = 0;
                }
                UpdateSmokeFXForWheel(i, nNewFXID);
            }
            m_iUpdateTime4Particles = 0;
        }
        // update slide
        for (int i=0; i<4; i++) {
            // The lateral slide threshold comes from the surface and is lowered by damage: the
            // larger of tyre blow ratio and pendant grade divides it by 1 + 4 × ratio, so a ratio
            // of 0.5 turns a threshold of 90 into 30.
            float fMinWheelSlideLat = SurfaceDescription.GetMinWheelSlideForFXLat(m_aPhysicsWheels[i].m_iWheelSurface);
            float fDamageRatio = ((Wheel)m_aWheels[i]).GetTyreBlowRatio();
            float fDamageRatio2 = ((Wheel)m_aWheels[i]).GetPendantGrade();
            if (fDamageRatio2 > fDamageRatio)
                fDamageRatio = fDamageRatio2;
            if (fDamageRatio > 0)
                fMinWheelSlideLat /= 1 + fDamageRatio * 4;
            if (m_aPhysicsWheels[i].m_bWheelOnGround 
                    && !m_aPhysicsWheels[i].m_vWheelGroundContactPos.IsZero()
                    && Math.abs(m_aPhysicsWheels[i].m_fWheelSlidePerp) > fMinWheelSlideLat
                    && m_bFXWheelSlideEnabled) {
                nNewFXID = GetSlideParticleEmiter(i,(m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
            } else {
                nNewFXID = 0;
            }
            UpdateSlideFXForWheel(i, nNewFXID);
        }
        
        // update accel smoke // also update sounds - there are some common data for FX and sounds
        int iPlayingAccelSounds = 0;
        // One loop feeds both the acceleration emitters and their sounds, since both use the same
        // slide check and surface.
        float fTime = ODE_GetCurrentTime();
        for (int i=0; i<4; i++) {
            float fMinWheelSlideAlong = SurfaceDescription.GetMinWheelSlideForFXLong(m_aPhysicsWheels[i].m_iWheelSurface);
            float fDamageRatio = ((Wheel)m_aWheels[i]).GetTyreBlowRatio();
            float fDamageRatio2 = ((Wheel)m_aWheels[i]).GetPendantGrade();
            if (fDamageRatio2 > fDamageRatio)
                fDamageRatio = fDamageRatio2;
            if (fDamageRatio > 0)
                fMinWheelSlideAlong /= 1 + fDamageRatio * 4;

            // An empty sound and volume 0 mean nothing to play; UpdateAccelSound returns early on
            // both.
            String sSound = ""; 
            float fVolume = 0;
            // general check as condition for both - emiter and sound
            if (m_aPhysicsWheels[i].m_bWheelOnGround 
                    && !m_aPhysicsWheels[i].m_vWheelGroundContactPos.IsZero()
                    && Math.abs(m_aPhysicsWheels[i].m_fWheelSlideAlong) > fMinWheelSlideAlong
                    && m_bFXWheelAccelEnabled) {
                // adjust FX (emiter) based upon wheel damage
                float fVolumeMod = 1;
                // different sounds depending of wheel damage
                if (RandomFloat(1) < fDamageRatio) {
                    // wheel rim accel FX
                    nNewFXID = GetRimAccelParticleEmiter(i,(m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
                    // The rim effect and rim sound are taken when RandomFloat(1) falls below the
                    // damage ratio. Otherwise spiked tyres on hard surfaces give sparks, and every
                    // other case gets the regular effect for the surface.
                    sSound = SurfaceDescription.GetRimAccelSound((m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
                } else {
                    if (IsSpikedTyreOnHardSurface(i)) {
                        nNewFXID = GetSpikesSparksParticleEmiter(i);
                        // Spike sparks always use the rim sound listed for surface 10, whatever
                        // the real surface.
                        sSound = SurfaceDescription.GetRimAccelSound(10);
                    } else {
                        // reguler accel FX
                        nNewFXID = GetAccelParticleEmiter(i,(m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
                        sSound = SurfaceDescription.GetAccelSound((m_nForcedSurfaceID < 0) ? m_aPhysicsWheels[i].m_iWheelSurface : m_nForcedSurfaceID);
                    }
                }
                // Volume grows with slide beyond the threshold, spread over three thresholds, and
                // is clamped to 0..0.8. A threshold of 100 and slide of 250 give (250 − 100) / 300
                // = 0.5.
                fVolume = (Math.abs(m_aPhysicsWheels[i].m_fWheelSlideAlong)-fMinWheelSlideAlong)/(fMinWheelSlideAlong * 3);
                fVolume *= fVolumeMod;
                if (fVolume > 0.8f) {
                    fVolume = 0.8f;
                }
                if (fVolume < 0) {
                    fVolume = 0;
                }
            } else {
                nNewFXID = 0;
                sSound = "";
                fVolume = 0;
            }
            // Sounds play only when the current race exists and is not a RaceNet, the driver is
            // not AI, and m_fNextAccelSoundTime has passed.
            UpdateAccelFXForWheel(i, nNewFXID);

            // accel sounds only in local races for human drivers
            if ((RallyGame.s_cCurrentRace != null) && !(RallyGame.s_cCurrentRace instanceof RaceNet)
                    && (m_fNextAccelSoundTime < fTime) && !GetDriver().GetDriverInfo().IsAI())
            {
                // update accel sound
                UpdateAccelSound(i, sSound, fVolume);
            }
        }
        // update torn tyre fx
        for (int i=0; i<4; i++) {
            // For wheels that are Wheel instances, TearTyreFXEnable decides from the step size
            // whether the torn tyre emitter should run.
            if (m_aPhysicsWheels[i] != null && m_aPhysicsWheels[i] instanceof Wheel) {
                Wheel cWheel = (Wheel)m_aPhysicsWheels[i];
                if (cWheel.TearTyreFXEnable(ODE_GetStepSize()))
                    nNewFXID = GetTornTyreParticleEmiter(i);
                else
                    nNewFXID = 0;
            }
            UpdateTornTyreFXForWheel(i, nNewFXID);
        }
    }
       
    /**
     * Reads tyre type and surface from the Wheel in m_aWheels and checks both against fixed id
     * lists.
     */
    boolean IsSpikedTyreOnHardSurface(int wheelIdx) {
        Wheel wheel = (Wheel)m_aWheels[wheelIdx];    
        int   tyreType = wheel.GetTyreType();
        int   surf = wheel.m_iWheelSurface;
        // spiked tyre types
        if ( 
                (tyreType == 18) || 
                (tyreType == 19) || 
                (tyreType == 11) || 
                (tyreType == 12) 
           )
        {
            // hard surfaces
            if ( 
                (surf == 2) || 
                (surf == 4) || 
                (surf == 1) || 
                (surf == 30) 
               )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates the wheel's spark emitter once, attached to the car with element -1, and returns 0
     * if the definitions failed to load.
     */
    int GetSpikesSparksParticleEmiter(int wheel) {
        if ((m_aFXSpikesSparks[wheel] == 0) && (sm_nFXSpikesSparksEmiterDefID != 0) && (sm_nFXSpikesSparksParticleDefID != 0)) {
            // created attached to GO
            m_aFXSpikesSparks[wheel] = FXCreateParticleEmiter(sm_nFXSpikesSparksEmiterDefID, sm_nFXSpikesSparksParticleDefID,
                                   null, null, this, -1);
        }
        return m_aFXSpikesSparks[wheel];
    }

    /**
     * Smoke, slide, accel and rim accel all go through GetParticleEmiter and differ only in the
     * tables they pass.
     */
    int GetSmokeParticleEmiter(int wheel, int surface) {
        return GetParticleEmiter(wheel, surface,
                                 m_aFXSmokeID, 
                                 sm_aFXSmokeEmiterDefID, 
                                 sm_aFXSmokeParticleDefID); 
    }

    int GetSlideParticleEmiter(int wheel,int surface) {
        return GetParticleEmiter(wheel, surface,
                                 m_aFXSlideID, 
                                 sm_aFXSlideEmiterDefID, 
                                 sm_aFXSlideParticleDefID); 
    }
    int GetAccelParticleEmiter(int wheel, int surface) {
        return GetParticleEmiter(wheel, surface,
                                 m_aFXAccelID, 
                                 sm_aFXAccelEmiterDefID, 
                                 sm_aFXAccelParticleDefID); 
    }
    int GetRimAccelParticleEmiter(int wheel, int surface) {
        return GetParticleEmiter(wheel, surface,
                                 m_aFXRimAccelID, 
                                 sm_aFXRimAccelEmiterDefID, 
                                 sm_aFXRimAccelParticleDefID); 
    }

    int GetTornTyreParticleEmiter(int wheel) {
        if ((m_anFXTornTyreID[wheel] == 0) && (sm_nFXTornTyreEmiterDefID != 0) && (sm_nFXTornTyreParticleDefID != 0)) {
            // created attached to GO
            m_anFXTornTyreID[wheel] = FXCreateParticleEmiter(sm_nFXTornTyreEmiterDefID, sm_nFXTornTyreParticleDefID,
                                   null, null, this, -1);
        }
        return m_anFXTornTyreID[wheel]; 
    }

    /**
     * Returns the emitter for this surface and wheel, creating it on the first request from the
     * surface's shared definitions. It returns 0 when the surface has no definitions, which
     * callers treat as no effect. surface must be within 0..41 and wheel within 0..3.
     */
    int GetParticleEmiter(int wheel, int surface,
            int[][]   aFXSurfaceWheelID, 
            int[]     aFXEmiterDefID, 
            int[]     aFXParticleDefID) 
    {
        if ((aFXSurfaceWheelID[surface][wheel] == 0) && (aFXEmiterDefID[surface] != 0) && (aFXParticleDefID[surface] != 0)) {
            // created attached to GO
            aFXSurfaceWheelID[surface][wheel] = FXCreateParticleEmiter(aFXEmiterDefID[surface], aFXParticleDefID[surface],
                                   null, null, this, -1);
        }
        return aFXSurfaceWheelID[surface][wheel];
    }

    /**
     * Smoke and slide emitters move to the wheel's ground contact on every update; acceleration
     * does its own placement.
     */
    void UpdateSmokeFXForWheel(int wheel, int fx) {
        UpdateFXForWheel(wheel, fx, m_aCurrentFXSmokeID, true);
    }
    void UpdateSlideFXForWheel(int wheel, int fx) {
        UpdateFXForWheel(wheel, fx, m_aCurrentFXSlideID, true);
    }
    /**
     * Static scratch vectors for UpdateAccelFXForWheel, shared by all cars.
     */
    static Vector sm_vFXDir = new Vector();
    static Vector sm_vFXFwd = new Vector();
    /**
     * After the switch, a visible acceleration emitter is aimed against the along-slip: direction
     * is the wheel direction times −slide, forward is straight down, and the origin is the contact
     * point in car space. Its particle speed multiplier is _MIN_FX_ACCEL_VELOCITY_MUL plus the
     * factor of |slide| between 200 and 500 times 0.9.
     */
    void UpdateAccelFXForWheel(int wheel, int fx) {
        UpdateFXForWheel(wheel, fx, m_aCurrentFXAccelID, false);
        if (fx != 0 && DoesCameraAllowFX()) {
            float slide = m_aPhysicsWheels[wheel].m_fWheelSlideAlong;
            sm_vFXDir.Set(m_aPhysicsWheels[wheel].m_vWheelDir);
            sm_vFXDir.Mul(-slide);
            sm_vFXFwd.Set(Vector.Down);
            FXSetStartXForm(fx, 
                            PointWorldToLocal(m_aPhysicsWheels[wheel].m_vWheelGroundContactPos),
                            VectorWorldToLocal(sm_vFXDir), 
                            sm_vFXFwd);
            float particleSpeedMul = _MIN_FX_ACCEL_VELOCITY_MUL + 
                            Tools.InterpLinear(_MIN_WHEEL_ACCEL_SLIDE,
                                               _MAX_WHEEL_ACCEL_SLIDE, 
                                               Math.abs(slide)) *
                             					(_MAX_FX_ACCEL_VELOCITY_MUL - _MIN_FX_ACCEL_VELOCITY_MUL);
            FXSetStartVelocityMul(fx, particleSpeedMul);
        }
        
    }
    
    /**
     * ODE time before which no new acceleration sound starts; one value covers all four wheels,
     * and -1 lets the first sound play at once.
     */
    float m_fNextAccelSoundTime = -1;

    /**
     * Returns early for empty sounds, volumes under 0.1, sound not full, or wheels without a
     * physics part. After playing, it blocks further acceleration sounds for half this sample's
     * duration, so a 1.2 second sample blocks the next for 0.6 seconds.
     */
    void UpdateAccelSound(int wheel, String sSound, float fVolume) {
        if ((sSound == null) || (sSound.length() == 0) || (fVolume < 0.1f))
            return;
        float fTime = ODE_GetCurrentTime();
        if (!IsCarSoundFull())
            return;
        if ((m_aPhysicsWheels[wheel] == null) || (m_aPhysicsWheels[wheel].m_ODEPart == null))
            return;
        int iSoundID = AttachOneShotSoundVol(sSound, fVolume);
        float fDuration = GetSoundDuration(iSoundID);
        m_fNextAccelSoundTime = fTime + fDuration * 0.5f;
    }

    /**
     * Without a camera, effects are allowed.
     */
    boolean DoesCameraAllowFX() {
        CarCamera cCamera = GetCamera();
        // no camera - FXs allowed
        if (cCamera == null) {
            return true;
        } else {
            return cCamera.DoesCameraAllowFX();
        }
    }
    
    /**
     * When the torn tyre definitions exist and fx is non-zero, puts the wheel's emitter at the
     * wheel body's centre in car space and lets it generate while the camera allows and effects
     * are on; otherwise it turns generation off.
     */
    void UpdateTornTyreFXForWheel(int wheel, int fx) {
        ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrPos);
        // create if necessary
        if ((sm_nFXTornTyreEmiterDefID != 0) && (sm_nFXTornTyreParticleDefID != 0)) {
            // update FXs
            if ((m_vrPos != null) && (fx != 0)) {
                // The emitter normally already exists from GetTornTyreParticleEmiter; this creates
                // it when it does not.
                if (m_anFXTornTyreID[wheel] == 0) {
                    m_anFXTornTyreID[wheel] = FXCreateParticleEmiter(sm_nFXTornTyreEmiterDefID, sm_nFXTornTyreParticleDefID,
                                              null, null, this, -1);
                }
                if (m_anFXTornTyreID[wheel] != 0) {
                    Vector vLocalPos = PointWorldToLocal(m_vrPos);
                    FXSetStartXForm(  m_anFXTornTyreID[wheel], vLocalPos, null, null);
                    FXEnableGeneration(m_anFXTornTyreID[wheel], DoesCameraAllowFX() && !m_bNoFXes );
                }
            } else {
                FXEnableGeneration(  m_anFXTornTyreID[wheel], false);
            }
        }
    }
    
    /**
     * Core switch for one wheel. When the chosen emitter differs from the current one, the old one
     * stops and the new one starts if effects are on and the camera allows, which keeps one
     * emitter per family generating per wheel. With bUpdatePos the current emitter is moved to the
     * contact point.
     */
    void UpdateFXForWheel(int wheel, 
                          int curFX,
                          int[] aCurrentFXID, boolean bUpdatePos) {
        // update and Set new fxid for current wheel
        // check & disable current
        int current = aCurrentFXID[wheel];
        if (curFX != current) {
            if (current != 0) {
                FXEnableGeneration(current, false);
            }
            if (curFX != 0) {
                FXEnableGeneration(curFX, !m_bNoFXes && DoesCameraAllowFX());
            }
            aCurrentFXID[wheel] = curFX;
            current = curFX;
        }
        // update position of new current
        if (bUpdatePos && (current != 0)) {
            FXSetStartXForm(current, 
                            PointWorldToLocal(m_aPhysicsWheels[wheel].m_vWheelGroundContactPos), 
                            null, null);
        }
    }

    /**
     * Friction on surface ids 14 and above makes sparks along the contact speed.
     */
    void OnODEFriction(Vector vPos, Vector vNormal, Vector vSpeed, ControlObject aCollObject, 
            int iMyGeom, int iSurfaceId, int iSurfaceFlags) {
        if (iSurfaceId >= 14)
            ExecuteFXSparks(vPos, vSpeed);
    }

    /**
     * Static scratch vector for the point velocity handed to destructible objects.
     */
    static Vector sm_vLastVel = new Vector();
    private int m_iProfileOnODECollisionAll = 0;
    /**
     * Runs for every contact. Destructibles get the contact-point speed in km/h, and contacts on
     * non-chassis geometry stop there. Chassis contacts on surface 14 and above that are faster
     * than _COLLISION_SPEED_THRESHOLD_CMS spark along the normal, and up to four chassis contacts
     * per step are buffered for OnODEPostUpdate.
     */
    void OnODECollisionAll(Vector vPos, Vector vNormal, float fSpeed, ControlObject aCollObject, 
            int iMyGeom, int iSurfaceId, int iSurfaceFlags) {
        super.OnODECollisionAll(vPos, vNormal, fSpeed, aCollObject, iMyGeom, iSurfaceId, iSurfaceFlags);

        if (m_iProfileOnODECollisionAll == 0)
            m_iProfileOnODECollisionAll = ProfileAdd("OnODECollisionAll", "CarFX");

        ProfileBegin(m_iProfileOnODECollisionAll);

        // Only the magnitude of the impact speed is compared.
        fSpeed = Math.abs(fSpeed);
        if (aCollObject instanceof XRDestroyable) {
            if (vPos != null) {
                // if i have destructible surface - register collision within it;
                ODE_BodyGetPointVel(m_iCarMainBody, vPos, sm_vLastVel);
                ((XRDestroyable)aCollObject).OnCarCollision(sm_vLastVel.Len() * 0.036f);
            }
        }

        // The profiler section is closed on this early exit too, so begin and end stay paired.
        if (!IsGeomChassisPart(iMyGeom)) {
            ProfileEnd(m_iProfileOnODECollisionAll);
            return;
        }
        
        if ((iSurfaceId >= 14)
            && (fSpeed > _COLLISION_SPEED_THRESHOLD_CMS)) {
            ExecuteFXSparks(vPos, vNormal);
        }

        // Contacts past the fourth in one step are ignored.
        if (m_iCollisionPointIndexOnFrame < m_avCollisionLocalPos.length) {
            ODE_BodyGetPosRelPoint(m_iCarMainBody, vPos, m_avCollisionLocalPos[m_iCollisionPointIndexOnFrame]);
            ODE_BodyGetPointVel(m_iCarMainBody, vPos, m_avCollisionLinVel[m_iCollisionPointIndexOnFrame]);
            m_iCollisionPointIndexOnFrame++;
        }

        ProfileEnd(m_iProfileOnODECollisionAll);
    }
    
    /**
     * Creates the single friction spark emitter on first use, turns it on if allowed, and aims it
     * at the contact in car space.
     */
    void ExecuteFXSparks(Vector vPos, Vector vDir) {
        // create
        if ((m_nFXFrictionSparksID == 0) && (sm_nFXFrictionSparksEmiterDefID != 0) && (sm_nFXFrictionSparksParticleDefID != 0)) {
            m_nFXFrictionSparksID = FXCreateParticleEmiter(sm_nFXFrictionSparksEmiterDefID, sm_nFXFrictionSparksParticleDefID, null, null, this, -1);
        }
        
        // update & enable
        if (m_nFXFrictionSparksID != 0) {
            FXEnableGeneration(m_nFXFrictionSparksID, DoesCameraAllowFX() && !m_bNoFXes);
            FXSetStartXForm(m_nFXFrictionSparksID, PointWorldToLocal(vPos), VectorWorldToLocal(vDir), Vector.Up);
        }

        // disable with timeout
        DisableCallMethod("DisableSparks");
        // Each call reschedules DisableSparks for _FX_SPARKS_DURATION seconds later, after
        // clearing that name with DisableCallMethod, so continued contact keeps the sparks
        // running.
        CallMethodIn("DisableSparks", _FX_SPARKS_DURATION);
    }

    /**
     * Stops generation but keeps the emitter for the next contact.
     */
    void DisableSparks() {
        if (m_nFXFrictionSparksID != 0) {
            FXEnableGeneration(m_nFXFrictionSparksID, false);
        }
    }
    
    /**
     * Set by Explode and cleared by UnExplode.
     */
    protected boolean m_bCarExploded = false; 
    /**
     * Creates the three explosion emitters from their shared definitions; each one is skipped when
     * its definitions failed to load.
     */
    public void Explode() {
        if ((sm_nFXExplEmiterDefID != 0) && (sm_nFXExplParticleDefID != 0)) {
            m_nFXExplID = FXCreateParticleEmiter(sm_nFXExplEmiterDefID, sm_nFXExplParticleDefID, null, null, this, -1);
        }
        if ((sm_nFXExplFlamesEmiterDefID != 0) && (sm_nFXExplFlamesParticleDefID != 0)) {
            m_nFXExplFlamesID = FXCreateParticleEmiter(sm_nFXExplFlamesEmiterDefID, sm_nFXExplFlamesParticleDefID,
                                   null, null, this, -1);
        }
        if ((sm_nFXExplSmokeEmiterDefID != 0) && (sm_nFXExplSmokeParticleDefID != 0)) {
            m_nFXExplSmokeID = FXCreateParticleEmiter(sm_nFXExplSmokeEmiterDefID, sm_nFXExplSmokeParticleDefID,
                                   null, null, this, -1);
        }
        m_bCarExploded = true;
    }
    
    /**
     * Deletes the explosion emitters and zeroes their ids, so a later Explode starts fresh.
     */
    void UnExplode() {
        if (m_nFXExplID != 0) {
            FXDelete(m_nFXExplID);
            m_nFXExplID = 0;
        }
        if (m_nFXExplFlamesID != 0) {
            FXDelete(m_nFXExplFlamesID);
            m_nFXExplFlamesID = 0;
        }
        if (m_nFXExplSmokeID != 0) {
            FXDelete(m_nFXExplSmokeID);
            m_nFXExplSmokeID = 0;
        }
        m_bCarExploded = false;
    }

    /**
     * Fires one tier 1 burst at world point vPos using the ring. The slot's old emitter is
     * deleted, a new one is created and placed in car space, and the index advances, wrapping
     * after 10. The index advances even when creation returns 0.
     */
    public void ExecuteFlyingCarFragments1FX(Vector vPos) {
        if ((sm_nFXFlyingCarFragments1EmiterDefID != 0) && (sm_nFXFlyingCarFragments1ParticleDefID != 0)) {
            if (m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex] != 0) {
                FXDelete(m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex]);
                m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex] = 0;
            }
            m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex] = FXCreateParticleEmiter(sm_nFXFlyingCarFragments1EmiterDefID, sm_nFXFlyingCarFragments1ParticleDefID,
                                   null, null, this, -1);
            if (m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex] != 0) {
                FXSetStartXForm(  m_anFXFlyingCarFragments1ID[m_iCurrentFlyingCarFragments1FXIndex], PointWorldToLocal(vPos), null, null);
            }
            m_iCurrentFlyingCarFragments1FXIndex++;
            if (m_iCurrentFlyingCarFragments1FXIndex >= _FLYING_CAR_FRAGMENTS1_MAX_FX)
                m_iCurrentFlyingCarFragments1FXIndex = 0;
        }
    }
    
    /**
     * Tier 2 counterpart with its own ring, definitions and index.
     */
    public void ExecuteFlyingCarFragments2FX(Vector vPos) {
        if ((sm_nFXFlyingCarFragments2EmiterDefID != 0) && (sm_nFXFlyingCarFragments2ParticleDefID != 0)) {
            if (m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex] != 0) {
                FXDelete(m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex]);
                m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex] = 0;
            }
            m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex] = FXCreateParticleEmiter(sm_nFXFlyingCarFragments2EmiterDefID, sm_nFXFlyingCarFragments2ParticleDefID,
                                   null, null, this, -1);
            if (m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex] != 0) {
                FXSetStartXForm(  m_anFXFlyingCarFragments2ID[m_iCurrentFlyingCarFragments2FXIndex], PointWorldToLocal(vPos), null, null);
            }
            m_iCurrentFlyingCarFragments2FXIndex++;
            if (m_iCurrentFlyingCarFragments2FXIndex >= _FLYING_CAR_FRAGMENTS2_MAX_FX)
                m_iCurrentFlyingCarFragments2FXIndex = 0;
        }
    }

    /**
     * Tier 3 counterpart with its own ring, definitions and index.
     */
    public void ExecuteFlyingCarFragments3FX(Vector vPos) {
        if ((sm_nFXFlyingCarFragments3EmiterDefID != 0) && (sm_nFXFlyingCarFragments3ParticleDefID != 0)) {
            if (m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex] != 0) {
                FXDelete(m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex]);
                m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex] = 0;
            }
            m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex] = FXCreateParticleEmiter(sm_nFXFlyingCarFragments3EmiterDefID, sm_nFXFlyingCarFragments3ParticleDefID,
                                   null, null, this, -1);
            if (m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex] != 0) {
                FXSetStartXForm(  m_anFXFlyingCarFragments3ID[m_iCurrentFlyingCarFragments3FXIndex], PointWorldToLocal(vPos), null, null);
            }
            m_iCurrentFlyingCarFragments3FXIndex++;
            if (m_iCurrentFlyingCarFragments3FXIndex >= _FLYING_CAR_FRAGMENTS3_MAX_FX)
                m_iCurrentFlyingCarFragments3FXIndex = 0;
        }
    }

    /**
     * Static scratch vectors for the bonnet angle test.
     */
    protected static Vector sm_vCarUp = new Vector();
    protected static Vector sm_vBonnetUp = new Vector();
    /**
     * Decides whether the bonnet counts as opened. Without a bonnet or its physics part, or once
     * it is separated, it is treated as opened; intact, it is closed; damaged, it is opened when
     * tilted past 45 degrees. Opened smoke uses one emitter at the DEngine anchor, closed smoke
     * one per closed anchor. bForce skips the unchanged-state shortcut.
     */
    void EnableEngineSmoke(boolean bEnable, boolean bForce) {
        boolean bonnetOpened = true;
        Bonnet bonnet = (Bonnet)m_aPartsSlots.get("bonnet");
        if ((bonnet != null) && (bonnet.m_ODEPart != null) && (bonnet.m_iState != CarPartMesh._PART_SEPARATE)) {
            if (bonnet.m_iState != CarPartMesh._PART_GOOD) {
                bonnet.m_ODEPart.GetUpVector(sm_vBonnetUp);
                GetUpVector(sm_vCarUp);
                bonnetOpened = sm_vCarUp.Dot(sm_vBonnetUp) < _ENGINE_SMOKE_BONNET_OPENED_COS;
            } else {
                bonnetOpened = false;
            }
        }
        if (!bForce && (m_bEngineSmokeEnabled == bEnable) && (bonnetOpened == m_bEngineSmokeBonnetOpened))
            return;
        // Each variant needs both its definitions and at least one anchor; a variant lacking any
        // is neither created nor touched.
        boolean bClosedFXsOK = (sm_nFXEngineSmokeClosedEmiterDefID != 0) 
                               && (sm_nFXEngineSmokeClosedParticleDefID != 0)
                               && (m_aEngineSmokeClosedDummies != null);

        boolean bOpenedFXsOK = (sm_nFXEngineSmokeOpenedEmiterDefID != 0) 
                               && (sm_nFXEngineSmokeOpenedParticleDefID != 0)
                               && (m_nEngineSmokeOpenDummy >= 0);
        
        // dissapear both in case of wrong position
        if (bonnetOpened || !bEnable) {
            // The variant that does not match is turned off: closed smoke when the bonnet is
            // opened or smoke is off, opened smoke when the bonnet is closed or smoke is off.
            if (bClosedFXsOK && (m_aFXEngineSmokeClosedID != null))
                for (int i=0; i<m_aFXEngineSmokeClosedID.length; i++) {
                    if (m_aFXEngineSmokeClosedID[i] != 0) {
                        FXEnableGeneration(m_aFXEngineSmokeClosedID[i], false);
                    }
                }
        }
        if (!bonnetOpened || !bEnable) {
            if (bOpenedFXsOK && (m_nFXEngineSmokeOpenedID != 0)) {
                FXEnableGeneration(m_nFXEngineSmokeOpenedID, false);
            }
        }
        
        // check and set for correct position
        if (bEnable) {
            if (bonnetOpened) {
                // bonnet is opened
                if (bOpenedFXsOK) {
                    // The opened emitter is attached to the DEngine anchor element, created once
                    // and then reused.
                    if (m_nFXEngineSmokeOpenedID == 0) {
                        m_nFXEngineSmokeOpenedID = FXCreateParticleEmiter(sm_nFXEngineSmokeOpenedEmiterDefID,
                                                                       sm_nFXEngineSmokeOpenedParticleDefID,
                                                                       null, null, this, m_nEngineSmokeOpenDummy);
                    }
                    if (m_nFXEngineSmokeOpenedID != 0)
                        FXEnableGeneration(m_nFXEngineSmokeOpenedID, DoesCameraAllowFX() && !m_bNoFXes);
                }
            } else {
                // bonnet is closed
                if (bClosedFXsOK) {
                    // Closed emitters are created in one pass, one per anchor, only while the
                    // array is missing.
                    if (m_aFXEngineSmokeClosedID == null) {
                        m_aFXEngineSmokeClosedID = new int[m_aEngineSmokeClosedDummies.length];
                        for (int i=0; i<m_aFXEngineSmokeClosedID.length; i++) {
                            m_aFXEngineSmokeClosedID[i] = FXCreateParticleEmiter(sm_nFXEngineSmokeClosedEmiterDefID,
                                                                  sm_nFXEngineSmokeClosedParticleDefID,
                                                                  null, null, this, m_aEngineSmokeClosedDummies[i]);
                        }
                    }
                    if (m_aFXEngineSmokeClosedID != null) {
                        for (int i=0; i<m_aFXEngineSmokeClosedID.length; i++) {
                            if (m_aFXEngineSmokeClosedID[i] != 0)
                                FXEnableGeneration(m_aFXEngineSmokeClosedID[i], DoesCameraAllowFX() && !m_bNoFXes);
                        }
                    }
                }
            }
        }
        
        // state is cleared, so the next call updates the FXs again
        m_bEngineSmokeBonnetOpened = false;
        m_bEngineSmokeEnabled      = false;
    }

    /**
     * Keeps m_bLastCameraAllowFX equal to the camera's current permission, checked once per frame.
     */
    void OnFrame() {
        // remember whether the camera allows FXs
        if (m_bLastCameraAllowFX != DoesCameraAllowFX()) {
            m_bLastCameraAllowFX = DoesCameraAllowFX();
        }
    }
    
    /**
     * Uses half the mass box sizes: a box with Z size 400 and X size 180 gives front offset 400 ×
     * 0.5 × 0.7 = 140, side offset 180 × 0.5 × 0.8 = 72, front span 90 and side span 200.
     */
    void InitWaterWaveData() {
        m_fWaveFXMoveFront = m_vOrigMassBoxSizes.fZ * 0.5f * _WAVE_FX_MOVE_FRONT_MUL; 
        m_fWaveFXMoveSide  = m_vOrigMassBoxSizes.fX * 0.5f * _WAVE_FX_MOVE_SIDE_MUL ; 
        m_fWaveFXSpanFront = m_vOrigMassBoxSizes.fX * 0.5f * _WAVE_FX_SPAN_FRONT_MUL; 
        m_fWaveFXSpanSide  = m_vOrigMassBoxSizes.fZ * 0.5f * _WAVE_FX_SPAN_SIDE_MUL ; 
    }
    
    /**
     * Static scratch vectors for the wave update, shared by all cars.
     */
    protected static Vector sm_vUWWVelocityDir = new Vector();
    protected static Vector sm_vUWWCarForward  = new Vector();
    protected static Vector sm_vUWWTmp         = new Vector();
    protected static Vector sm_vUWWFXDir       = new Vector();
    /**
     * Keeps a regular and an FPP pair of front and side wave emitters, creating each pair when its
     * four definitions exist. Only the pair matching m_bCameraFPP may emit; the other is updated
     * with bEnabled false, so it stops.
     */
    void UpdateWaterWave(boolean bEnabled) {
        if (  (sm_nFXWaterWaveFrontEmiterDefID   != 0) && (sm_nFXWaterWaveFrontParticleDefID != 0)
           && (sm_nFXWaterWaveSideEmiterDefID    != 0) && (sm_nFXWaterWaveSideParticleDefID  != 0)
           )
        {
            if (m_nFXWaterWaveFrontID == 0) {
                m_nFXWaterWaveFrontID = FXCreateParticleEmiter(sm_nFXWaterWaveFrontEmiterDefID, sm_nFXWaterWaveFrontParticleDefID, null, null, this, -1);
            }
            if (m_nFXWaterWaveSideID == 0) {
                m_nFXWaterWaveSideID = FXCreateParticleEmiter(sm_nFXWaterWaveSideEmiterDefID, sm_nFXWaterWaveSideParticleDefID, null, null, this, -1);
            }
            UpdateWaterWave(bEnabled & !m_bCameraFPP, m_nFXWaterWaveFrontID, m_nFXWaterWaveSideID); 
        }

        if (  (sm_nFXWaterWaveFrontEmiterFPPDefID   != 0) && (sm_nFXWaterWaveFrontParticleFPPDefID != 0)
           && (sm_nFXWaterWaveSideEmiterFPPDefID    != 0) && (sm_nFXWaterWaveSideParticleFPPDefID  != 0)
           )
        {
            if (m_nFXWaterWaveFrontFPPID == 0) {
                m_nFXWaterWaveFrontFPPID = FXCreateParticleEmiter(sm_nFXWaterWaveFrontEmiterFPPDefID, sm_nFXWaterWaveFrontParticleFPPDefID, null, null, this, -1);
            }
            if (m_nFXWaterWaveSideFPPID == 0) {
                m_nFXWaterWaveSideFPPID = FXCreateParticleEmiter(sm_nFXWaterWaveSideEmiterFPPDefID, sm_nFXWaterWaveSideParticleFPPDefID, null, null, this, -1);
            }
            UpdateWaterWave(bEnabled & m_bCameraFPP, m_nFXWaterWaveFrontFPPID, m_nFXWaterWaveSideFPPID); 
        }
        
    }
    
    
    /**
     * With bEnabled false, or a speed of 5 km/h or less, both waves stop and their rate falls to
     * the floor. Otherwise the velocity is normalised and compared with the forward axis: the
     * front wave shows at the moving end when that end is under water, and the side wave when the
     * car's centre is. Each is placed at its precomputed offset and span in car space.
     */
    void UpdateWaterWave(boolean bEnabled, int fxFrontID, int fxSideID) {
        boolean bFront = false;
        boolean bSide = false;
        float fRateMul = _MIN_WATER_WAVE_RATE_MUL;
        if (bEnabled) {
            ODE_BodyGetLinearVel(m_iCarMainBody, sm_vUWWVelocityDir);
            float fLen = sm_vUWWVelocityDir.Len();
            // 27.777779 is 1/0.036, turning the km/h threshold into velocity units: 5 km/h is
            // about 138.9.
            if (fLen > _MIN_CAR_VEL_FOR_WATER_WAVE_KMH * 27.777779f) {
                fRateMul = _MIN_WATER_WAVE_RATE_MUL + Tools.InterpLinear(_MIN_CAR_VEL_FOR_WATER_WAVE_KMH, _MAX_CAR_VEL_FOR_WATER_WAVE_KMH, fLen * 0.036f) * (1 - _MIN_WATER_WAVE_RATE_MUL);
                sm_vUWWVelocityDir.Mul(1.0f / fLen);
                GetForwardVector(sm_vUWWCarForward);
                float fDot = sm_vUWWCarForward.Dot(sm_vUWWVelocityDir);
                float fAbsDot = Math.abs(fDot);

                // The Y of forward × velocity has a sign that picks the local ±X side for the side
                // wave.
                sm_vUWWTmp.GetCross(sm_vUWWCarForward, sm_vUWWVelocityDir);
                float fDir = sm_vUWWTmp.fY;
                
                // check on position of front
                bFront = (fAbsDot > _DOT_WAVE_FRONT) && IsFrontUnderWater(Tools.sign(fDot));
                // A sign of 0 tests the car's centre instead of an end.
                bSide = (fAbsDot < _DOT_WAVE_SIDE) && IsFrontUnderWater(0);
                
                // The front wave origin is m_fWaveFXMoveFront along local ±Z toward the moving
                // end, pointing the same way, with a cubic span.
                if (bFront && (fxFrontID != 0)) {
                    sm_vUWWFXDir.Set(0, 0, Tools.sign(fDot));
                    sm_vUWWTmp.Set(sm_vUWWFXDir);
                    sm_vUWWTmp.Mul(m_fWaveFXMoveFront);
                    FXSetStartXForm(fxFrontID, sm_vUWWTmp,sm_vUWWFXDir, null);
                    sm_vUWWTmp.Set(m_fWaveFXSpanFront, m_fWaveFXSpanFront, m_fWaveFXSpanFront);
                    FXSetSpan(fxFrontID, sm_vUWWTmp);
                }
                // The side wave origin is m_fWaveFXMoveSide along local ±X, pointing outward on
                // that side.
                if (bSide && (fxSideID != 0)) {
                    sm_vUWWFXDir.Set(Tools.sign(fDir), 0, 0);
                    sm_vUWWTmp.Set(sm_vUWWFXDir);
                    sm_vUWWTmp.Mul(m_fWaveFXMoveSide);
                    FXSetStartXForm(fxSideID, sm_vUWWTmp,sm_vUWWFXDir, null);
                    sm_vUWWTmp.Set(m_fWaveFXSpanSide, m_fWaveFXSpanSide, m_fWaveFXSpanSide);
                    FXSetSpan(fxSideID, sm_vUWWTmp);
                }                
            }
        }
        if (fxFrontID != 0) {
            FXEnableGeneration(fxFrontID, bFront && !m_bNoFXes);
            FXSetParticleRateMul(fxFrontID, fRateMul);
            FXSetStartVelocityMul(fxFrontID, fRateMul);
        }
        if (fxSideID != 0) {
            FXEnableGeneration(fxSideID, bSide && !m_bNoFXes);
            FXSetParticleRateMul(fxSideID, fRateMul);
            FXSetStartVelocityMul(fxSideID, fRateMul);
        }
    }

    /**
     * Tests a point half the mass box Z size along the forward axis (sign 1 front, -1 back, 0
     * centre) against the module's water level; a level of -1 means no water and gives false.
     */
    private boolean IsFrontUnderWater(int frontRearSign) {
        float fWaterLevel = GetModule().GetWaterLevel();
        if (fWaterLevel != -1) {
            Vector vPos = GetPositionVectorVolatile();
            Vector vFwd = GetForwardVectorVolatile();
            vFwd.Mul(m_vOrigMassBoxSizes.fZ * 0.5f * frontRearSign);
            vPos.Add(vFwd);
            
            if (vPos.fY < fWaterLevel) {
                return true;
            }
        }
        return false;
    }
    
    protected static Vector sm_vUWSTmp = new Vector();
    /**
     * Updates the regular splashes outside FPP and the FPP splashes inside it; the inactive set
     * gets allowed false, so each of its wheels stops generating.
     */
    void UpdateWaterSplashes() {
        if (m_aPhysicsWheels != null) {
            UpdateWaterSplashes(sm_nFXWaterSplashEmiterDefID,    sm_nFXWaterSplashParticleDefID,    m_aFXWaterSplashID,    !m_bCameraFPP);
            UpdateWaterSplashes(sm_nFXWaterSplashEmiterFPPDefID, sm_nFXWaterSplashParticleFPPDefID, m_aFXWaterSplashFPPID, m_bCameraFPP);
        }
    }
    
    /**
     * For each wheel on surface 15, touching the ground and allowed, the emitter is created. It
     * emits only when the wheel body is faster than 5 km/h and the wheel spans the water level
     * while its bottom is below the terrain height. The origin is the wheel's lowest point, and
     * rate and emitter velocity use 0.3 plus 0.7 times the speed factor.
     */
    void UpdateWaterSplashes(int emiterDefID, int particleDefID, int[] fxID, boolean allowed) {
        if (  (emiterDefID   != 0) && (particleDefID != 0)) {
            for (int i=0; i<4; i++) {
                boolean bEnable = false;
                // A missing wheel ends the whole loop and leaves the later wheels untouched.
                if (m_aPhysicsWheels[i] == null) return;
                if ((m_aPhysicsWheels[i].m_iWheelSurface == 15)
                    && m_aPhysicsWheels[i].m_bWheelOnGround
                    && allowed
                   )
                {
                    if (fxID[i] == 0) {
                        fxID[i] = FXCreateParticleEmiter(emiterDefID, particleDefID, null, null, this, -1);
                    }
                    if (fxID[i] != 0) {
                        ODE_BodyGetLinearVel(m_aPhysicsWheels[i].m_iWheelBody, sm_vUWSTmp);
                        VectorWorldToLocal(sm_vUWSTmp);
                        float fLen = sm_vUWSTmp.Len();
                        if (fLen > _MIN_CAR_SPEED_FOR_WATER_SPLASH_KMH * 27.777779f) {
                            bEnable = true;
                            // splash only when the wheel touches the water surface and reaches the terrain
                            Vector vWorldPos = m_aPhysicsWheels[i].GetPosition();
                            if (  (vWorldPos.fY + m_aPhysicsWheels[i].GetRadius() >= GetModule().GetWaterLevel())
                                &&(vWorldPos.fY - m_aPhysicsWheels[i].GetRadius() <  GetModule().TerrainHeight(vWorldPos.fX, vWorldPos.fZ))
                               )
                            {
                                Vector vLocalPos = PointWorldToLocal(vWorldPos);
                                vLocalPos.fY -= m_aPhysicsWheels[i].GetRadius();
                                // Even wheel indices spray to the left and odd ones to the right.
                                FXSetStartXForm(fxID[i], vLocalPos, (i % 2 == 0) ? Vector.Left : Vector.Right, null);
                                float fRate = _MIN_WATER_SPLASH_RATE_MUL + Tools.InterpLinear(_MIN_CAR_SPEED_FOR_WATER_SPLASH_KMH, _MAX_CAR_SPEED_FOR_WATER_SPLASH_KMH, fLen * 0.036f) * (1 - _MIN_WATER_SPLASH_RATE_MUL);
                                FXSetParticleRateMul(fxID[i], fRate);
                                FXSetFromEmiterVelocityMul(fxID[i], fRate);
                            } else {
                                bEnable = false;
                            }
                        } 
                    }
                }
                if (fxID[i] != 0) {
                    FXEnableGeneration(fxID[i], bEnable && !m_bNoFXes);
                }
            }
        }
    }
    
    /**
     * The car counts as in water when its position minus 18 is at or below the water level, so up
     * to 18 units above it.
     */
    float  m_fUnderWaterCorrection = -18;
    /**
     * Acts on water only when the module reports a level other than -1. It places rings at the
     * car's x/z on the surface while in water and hides them otherwise, and it calls
     * WheelUnderWater once if any wheel is on surface 15. Waves and splashes are updated on every
     * call, since they make their own water checks.
     */
    void UpdateWaterFXs() {
        // check on car is under water
        float fWaterLevel = GetModule().GetWaterLevel();
        if (fWaterLevel != -1) {
            Vector vPos = GetPositionVectorVolatile();
            if (vPos.fY + m_fUnderWaterCorrection <= fWaterLevel) {
                // The volatile position is moved onto the water surface, so the rings appear at
                // the car's x/z.
                vPos.fY = fWaterLevel;
                UpdateWaterRings(vPos);
            } else {
                UpdateWaterWave(false);
                UpdateWaterRings(null);
            }
            // The break keeps WheelUnderWater to one call per update even when several wheels are
            // in water.
            for (int i=0; i<4; i++) {
                if ((m_aPhysicsWheels[i] != null) && (m_aPhysicsWheels[i].m_iWheelSurface == 15)) {
                    WheelUnderWater();
                    break;
                }
            }
        }

        UpdateWaterWave(true);
        UpdateWaterSplashes();
    }
    
    /**
     * Null hides the rings; a position creates the emitter on demand and moves it there.
     */
    void UpdateWaterRings(Vector vRingPos) {
        if ((sm_nFXWaterRingsEmiterDefID   != 0) && (sm_nFXWaterRingsParticleDefID != 0)) {
            if (vRingPos != null) {
                if (m_nFXWaterRingsID == 0) {
                    m_nFXWaterRingsID = FXCreateParticleEmiter(sm_nFXWaterRingsEmiterDefID, sm_nFXWaterRingsParticleDefID, null, null, this, -1);
                }
                if (m_nFXWaterRingsID != 0) {
                    Vector vLocalPos = PointWorldToLocal(vRingPos);
                    FXSetStartXForm(m_nFXWaterRingsID, vLocalPos, null, null);
                    FXEnableGeneration(m_nFXWaterRingsID, !m_bNoFXes);
                }
            } else {
                if (m_nFXWaterRingsID != 0) {
                    FXEnableGeneration(m_nFXWaterRingsID, false);
                }
            }
        }
    }

        /**
         * Engine smoke request toggled by developer key 23 and read by UpdateEngineSmoke.
         */
        protected boolean bEngineSmokeTest = false;
    /**
     * Called every 0.2 seconds once key 23 has been pressed; passes the test flag without forcing.
     */
    void UpdateEngineSmoke() {
        EnableEngineSmoke(bEngineSmokeTest, false);
    }
        
    /**
     * Each developer handler acts only on key press and only while developer keys are enabled.
     */
    void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii) {
        if (!RallyGame.m_bUseDeveloperKeys)
            return;

        switch (nKeyCode) {
        // Toggles test smoke, starts the periodic smoke update and repairs the car. It then gives
        // the bonnet tiny joint damage, fixed open and close speeds and no damage threshold before
        // damaging it fully.
        case 23:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                bEngineSmokeTest = !bEngineSmokeTest;
                CallMethodEvery("UpdateEngineSmoke", 0.2f);
                
                Repair();
                
                Bonnet bonnet = (Bonnet)m_aPartsSlots.get("bonnet");
                if (bonnet != null) {
                    CarODEBonnet odeBonnet = (CarODEBonnet) bonnet.m_ODEPart;
                    odeBonnet.m_fJointDamageMultAir = 0.0001f;
                    odeBonnet.m_fSpeedRandomization = 0;
                    odeBonnet.m_fSpeedToOpen = 50;
                    odeBonnet.m_fSpeedToClose = 30;
                    bonnet.m_fPendantFactor = 1.0f;
                    bonnet.m_fDamageThreshold = 0.0f;
                    bonnet.TakeDamage(1.0f);
                }
            }
            break;
        // With left control held every part hangs, with left shift every part separates, and
        // otherwise the car is repaired.
        case 25:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                // 29 - left control, 42 - left shift
                if (GetKeyState(29)) {
                    PendantAllParts();                    
                } else if (GetKeyState(42)) {
                    SeparateAllParts();
                } else {
                    Repair();
                }
            }
            break;
        // Toggles between repaired and broken glass; shift decides the argument passed to
        // BreakGlasses.
        case 34:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                if (m_bGlassesBroken) {
                    RepairGlasses();
                } else {
                    BreakGlasses(!GetKeyState(42));
                }
            }
            break;
        // Wheel test keys: repair (71), hang (72), zero wheel health (73), full tyre health (79),
        // blow tyres (80) and zero tyre health (81); health edits take effect through
        // UpdateStateFromHealth.
        case 71:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).Repair();
                }
            }
            break;
        case 72:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).SetPendant();
                }
            }
            break;
        case 73:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).m_fHealth = 0;
                    ((Wheel)m_aWheels[i]).UpdateStateFromHealth(false);
                }
            }
            break;
        case 79:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).m_fTyreHealthPerc = 100;
                    ((Wheel)m_aWheels[i]).UpdateStateFromHealth(false);
                }
            }
            break;
        case 80:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).SetBlown();
                }
            }
            break;
        case 81:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                for (int i=0; i<m_aWheels.length; i++) {
                    ((Wheel)m_aWheels[i]).m_fTyreHealthPerc = 0;
                    ((Wheel)m_aWheels[i]).UpdateStateFromHealth(false);
                }
            }
            break;
        // Toggles the wipers through TurnWipers, which may force them off without a usable front
        // glass.
        case 2:
            if (bKeyState && RallyGame.m_bUseDeveloperKeys) {
                m_bWipersOn = !m_bWipersOn;
                TurnWipers(m_bWipersOn);
            }
            break;
        default:
            break;
        }
    }

    public void SetDriversDeathAnim() {
    }

    public void CancelDriversDeathAnim() {
    }
    
    public void PlayChangeGearAnim() {
    }
    
    /**
     * Picks the windscreen marks definition. Snow takes precedence over rain, both require rain
     * effects on the module, and driving in water falls back to the rain definition. Each
     * definition is loaded once into its static id, and 0 means no marks apply.
     */
    int GetCurrentGlassMarksFXDef() {
        // get helpers values
        boolean bSnow = false;
        if ((m_Module != null) && (m_Module.m_Race != null) 
                && (m_Module.m_Race.m_Weather != null) && (m_Module.m_Race.m_Weather.IsSnowyWeather())
                && (m_Module.m_bRainEnabled)
                )
            bSnow = true;
        boolean bRain = false;
        if ((m_Module != null) && (m_Module.m_Race != null) 
                && (m_Module.m_Race.m_Weather != null) && (m_Module.m_Race.m_Weather.IsWetWeather())
                && (m_Module.m_bRainEnabled))
            bRain = true;
        boolean bPuddleWater = false;
        if (m_bInWater)
            bPuddleWater = true;
        
        // SNOW 
        if (bSnow) {
            if (sm_iOnFrontGlassFXSnowDef != 0) {
                return sm_iOnFrontGlassFXSnowDef;
            }
            sm_iOnFrontGlassFXSnowDef = FXLoadGlassMarksDef(sm_sOnFrontGlassSnowFXDefName);
            return sm_iOnFrontGlassFXSnowDef;
        }
        
        // RAIN
        if (bRain) {
            if (sm_iOnFrontGlassFXRainDef != 0) {
                return sm_iOnFrontGlassFXRainDef;
            }
            sm_iOnFrontGlassFXRainDef = FXLoadGlassMarksDef(sm_sOnFrontGlassRainFXDefName);
            return sm_iOnFrontGlassFXRainDef;
        }
        
        // WATER ON PUDDLES
        if (bPuddleWater) {
            if (sm_iOnFrontGlassFXRainDef != 0) {
                return sm_iOnFrontGlassFXRainDef;
            }
            sm_iOnFrontGlassFXRainDef = FXLoadGlassMarksDef(sm_sOnFrontGlassRainFXDefName);
            return sm_iOnFrontGlassFXRainDef;
        }

        return 0;
    }
    
    /**
     * Returns the first glass with ID Front whose first material change entry has an element
     * (nElementID of at least 0), or null when none qualifies.
     */
    Glass GetFrontGlass() {
        for (int i=0; i<m_aGlass.size(); i++) {
            Glass cGlass = (Glass)m_aGlass.get(i);
            CarMatChangeData data = cGlass.m_aMatChange[0];
            if (  (data.nElementID >= 0)
                 && (cGlass.GetID().equals("Front"))
               ) 
            {
                return cGlass;
            }
        }
        return null;
    }
    
    /**
     * Scratch extents and position for the windscreen marks.
     */
    private final Vector m_vrMinExt = new Vector(0,0,0);
    private final Vector m_vrMaxExt = new Vector(0,0,0);
    private final Vector m_vrPosGlass = new Vector(0,0,0);
    
    /**
     * Builds, refreshes or removes the windscreen marks emitter. The front glass extents set the
     * plane: up is the element's up scaled by height minus its forward scaled by depth,
     * normalised, and forward is left × up. A missing glass, or a glass in state 2, deletes the
     * emitter.
     */
    void UpdateOnFrontGlassMarks() {
        // get info about front glass 
        Glass cFoundGlass = null;
        cFoundGlass = GetFrontGlass();
        if (cFoundGlass != null) {
            if (cFoundGlass.m_nState != 2) {
                CarMatChangeData data = cFoundGlass.m_aMatChange[0];

                // get its left, up and forward in local coords
                GetElementExtentsLocal(m_vrMinExt, m_vrMaxExt, data.nElementID);
                Vector vGlassLeft    = GetElementLocalLeftVector   (data.nElementID);
                Vector vGlassUp      = GetElementLocalUpVector     (data.nElementID);
                Vector vGlassForward = GetElementLocalForwardVector(data.nElementID);

                // Y from extents should be with correction on forward
                vGlassUp.Mul(m_vrMaxExt.fY - m_vrMinExt.fY); 
                
                // Subtracting the depth-scaled forward tilts the up vector along the slope of the
                // glass.
                vGlassUp.Sub(vGlassForward.MulStatic(m_vrMaxExt.fZ - m_vrMinExt.fZ));
                vGlassUp.Normalize();
                
                // forward vector we should calculate through cross
                vGlassForward.GetCross(vGlassLeft, vGlassUp);
                vGlassForward.Normalize();
                
                // get sizes for glass marks fx from extents
                float fSizeX = (m_vrMaxExt.fX - m_vrMinExt.fX);
                float fSizeY = (m_vrMaxExt.fY - m_vrMinExt.fY);
                float fSizeZ = (m_vrMaxExt.fZ - m_vrMinExt.fZ);
                // Slanted height from height and depth: 30 and 40 give 50, which the next step
                // scales by 0.525 to 26.25.
                fSizeY = (float)Math.sqrt(fSizeY * fSizeY + fSizeZ * fSizeZ);

                // A width of 100 becomes 36.75.
                fSizeX *= 0.735f / 2;
                fSizeY *= 1.05f / 2;
                
                // position on the glass: 62% along X, centered in Y and Z
                m_vrPosGlass.Set((m_vrMinExt.fX * 0.38f + m_vrMaxExt.fX * 0.62f), 
                                 (m_vrMinExt.fY * 0.5f + m_vrMaxExt.fY * 0.5f), 
                                 (m_vrMinExt.fZ * 0.5f + m_vrMaxExt.fZ * 0.5f));
                // Example: X extents −50..50 give −19 + 31 = 12 before the element's own local
                // position is added.
                m_vrPosGlass.Add(GetElementLocalPos(data.nElementID));
                
                // get fx def for case (rain / snow / ...)
                int iFXDef = GetCurrentGlassMarksFXDef();
                
                // activate or deactivate for case new runtime FX
                if ((iFXDef != 0) && (m_iCurrentOnFrontGlassFX == 0)) { 
                    // A new emitter gets generation on and rendering per m_bCameraInsideFX; then
                    // both wiper slots are cleared and relinked to whichever wiper parts are
                    // intact.
                    m_iCurrentOnFrontGlassFX = FXCreateGlassMarks(iFXDef,
                                                m_vrPosGlass, vGlassForward, 
                                                this, -1); // attach to self
                    FXGlassMarksGenSize(m_iCurrentOnFrontGlassFX,fSizeX,fSizeY);
                    FXEnableGeneration(m_iCurrentOnFrontGlassFX, true);
                    FXEnableRendering(m_iCurrentOnFrontGlassFX, m_bCameraInsideFX);
                    
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,null);
                    ICarPart cPart = (ICarPart)m_aPartsSlots.get(_LEFT_WIPER_SLOT);
                    if (cPart instanceof CarPartMesh) {
                      CarODEPart cWiperL = ((CarPartMesh)cPart).m_ODEPart;
                      if ((cWiperL != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD) && (m_iCurrentOnFrontGlassFX != 0)) {
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,cWiperL);
                      }
                    }
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,null);
                    cPart = (ICarPart)m_aPartsSlots.get(_RIGHT_WIPER_SLOT);
                    if (cPart instanceof CarPartMesh) {
                      CarODEPart cWiperR = ((CarPartMesh)cPart).m_ODEPart;
                      if ((cWiperR != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD) && (m_iCurrentOnFrontGlassFX != 0)) {
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,cWiperR);
                      }
                    }
                } else if (m_iCurrentOnFrontGlassFX != 0){
                    // An existing emitter is kept, and its generation follows whether a definition
                    // applies; when muted, its rate drops to 0 and both wipers are unlinked.
                    boolean bEnable = iFXDef != 0;
                    FXEnableGeneration(m_iCurrentOnFrontGlassFX,bEnable);
                    if (bEnable) {
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,null);
                        ICarPart cPart = (ICarPart)m_aPartsSlots.get(_LEFT_WIPER_SLOT);
                        if (cPart instanceof CarPartMesh) {
                          CarODEPart cWiperL = ((CarPartMesh)cPart).m_ODEPart;
                          if ((cWiperL != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD)) {
                            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,cWiperL);
                          }
                        }
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,null);
                        cPart = (ICarPart)m_aPartsSlots.get(_RIGHT_WIPER_SLOT);
                        if (cPart instanceof CarPartMesh) {
                          CarODEPart cWiperR = ((CarPartMesh)cPart).m_ODEPart;
                          if ((cWiperR != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD)) {
                            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,cWiperR);
                          }
                        }
                    } else {
                        
                        FXGlassMarksRate(m_iCurrentOnFrontGlassFX, 0);
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,null);
                        FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,null);
                    }
                    FXEnableRendering(m_iCurrentOnFrontGlassFX,m_bCameraInsideFX);
                }
            } else {
                // front glass is gone - delete fx
                if (m_iCurrentOnFrontGlassFX != 0) {
                    FXDelete(m_iCurrentOnFrontGlassFX);
                    m_iCurrentOnFrontGlassFX = 0;
                }
            }
        } else {
            // no front glass - delete fx
            if (m_iCurrentOnFrontGlassFX != 0) {
                FXDelete(m_iCurrentOnFrontGlassFX);
                m_iCurrentOnFrontGlassFX = 0;
            }
        }
    }
    
    /**
     * Both setters do nothing while no marks emitter exists.
     */
    void SetOnGlassFXRate(float fRate) {
        if (m_iCurrentOnFrontGlassFX != 0)
            FXGlassMarksRate(m_iCurrentOnFrontGlassFX, fRate);
    }
    
    void SetOnGlassFXVel(float fVel) {
        if (m_iCurrentOnFrontGlassFX != 0)
            FXGlassMarksVelocity(m_iCurrentOnFrontGlassFX, fVel);
    }

    /**
     * Throttle for the wiper sound, with its file and the two mounting dummies that place it.
     */
    float m_fLastWipersSoundTime = -1;
    static float _MIN_WIPERS_SOUND_INTERVAL = 0.5f;
    static String _WIPERS_SOUND_FILENAME    = "Data/Sounds/wipers.wav";
    static String _LEFT_WIPER_MOUNTING_DUMMY  = "DWiperL";
    static String _RIGHT_WIPER_MOUNTING_DUMMY = "DWiperR";

    /**
     * Plays the wiper sound at the midpoint of the two mounting dummies, at most once per 0.5
     * seconds and only with full car sound.
     */
    void PlayWipersSound() {
        if (!IsCarSoundFull())
            return;
        float fCurrentTime = ODE_GetCurrentTime();
        if (m_fLastWipersSoundTime + _MIN_WIPERS_SOUND_INTERVAL < fCurrentTime) {
            GetElementLocalPos(GetElementID(_LEFT_WIPER_MOUNTING_DUMMY), m_vrPos);
            m_vrPos.Add(GetElementLocalPos(GetElementID(_RIGHT_WIPER_MOUNTING_DUMMY)));
            m_vrPos.Mul(0.5f);
            AttachOneShotSoundTransMinMax(_WIPERS_SOUND_FILENAME, m_vrPos, 
                                          20, 400);
            m_fLastWipersSoundTime = fCurrentTime;
        }
    }

    /**
     * Sets the wiper state, forced off without a front glass or with one in state 2. For each
     * intact wiper it initialises the animation once. Then it either restarts the animation from
     * frame 0 with sound and links the wiper to the marks, or sets its stop flag.
     */
    void TurnWipers(boolean bOn) {
        // turn wipers on/off dependent of front glass state;
        m_bWipersOn = bOn;
        Glass cFrontGlass = GetFrontGlass();
        if ((cFrontGlass == null) || (cFrontGlass.m_nState == 2)) {
            m_bWipersOn = false;
        }

        // left wiper first
        ICarPart cPart = (ICarPart)m_aPartsSlots.get(_LEFT_WIPER_SLOT);
        if (cPart instanceof CarPartMesh) {
          CarODEPart cWiperL = ((CarPartMesh)cPart).m_ODEPart;
          if ((cWiperL != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD)) {
            if (m_iLeftWiperAnim == -1) { // not init
                cWiperL.InitAnimSeq(_LEFT_WIPER_SLOT, 0, 40);
                m_iLeftWiperAnim = cWiperL.GetAnimID(0, _LEFT_WIPER_SLOT);
            }
            cWiperL.SetUnImportanceFactor(0.0f); // in case if anim was ready but deactivated
            // The animation restarts only when it is not already playing, so repeated calls leave
            // a running sweep alone.
            if (m_bWipersOn && !cWiperL.IsPlaying(m_iLeftWiperAnim)) {
                cWiperL.SetFrame(0.0f, 0);
                cWiperL.m_bStopAnim = false;
                cWiperL.PlayAnim(m_iLeftWiperAnim, -1);
                PlayWipersSound();

                // set for glass marks
                if (m_bWipersOn && (m_iCurrentOnFrontGlassFX != 0) && FXIsGenerationEnabled(m_iCurrentOnFrontGlassFX) && (GetCurrentGlassMarksFXDef() != -1)) {// not update but trigger for fx
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX, 0, cWiperL);
                } else // in case fx is not exists disable it
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX, 0, null);
            } else {
                // stop anim here
                cWiperL.m_bStopAnim = true;
            }
          }
        }
        cPart = (ICarPart)m_aPartsSlots.get(_RIGHT_WIPER_SLOT);
        if (cPart instanceof CarPartMesh) {
          CarODEPart cWiperR = ((CarPartMesh)cPart).m_ODEPart;
          if ((cWiperR != null) && (((CarPartMesh)cPart).m_iState == CarPartMesh._PART_GOOD)) {
            if (m_iRightWiperAnim == -1) { // not init
                cWiperR.InitAnimSeq(_RIGHT_WIPER_SLOT, 0, 40);
                m_iRightWiperAnim = cWiperR.GetAnimID(0, _RIGHT_WIPER_SLOT);
            }
            cWiperR.SetUnImportanceFactor(0.0f); // in case if anim was ready but deactivated
            if (m_bWipersOn && !cWiperR.IsPlaying(m_iRightWiperAnim)) {
                cWiperR.SetFrame(0.0f, 0);
                cWiperR.m_bStopAnim = false;
                cWiperR.PlayAnim(m_iRightWiperAnim, -1);
                PlayWipersSound();

                // set for glass marks
                if (m_bWipersOn && (m_iCurrentOnFrontGlassFX != 0) && FXIsGenerationEnabled(m_iCurrentOnFrontGlassFX) && (GetCurrentGlassMarksFXDef() != -1)) // not update but trigger for fx
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX, 1, cWiperR);
                else // in case fx is not exists disable it
                    FXGlassMarksWiper(m_iCurrentOnFrontGlassFX, 1, null);
            } else {
                // stop anim here
                cWiperR.m_bStopAnim = true;
            }
          }
        }
    }

    /**
     * Zeroes the health of every installed mesh part that is not a wheel. A part that detaches
     * leaves m_aInstalledParts, so the index steps back to avoid skipping the element that shifts
     * into its place.
     */
    void SeparateAllParts() {
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh && !(part instanceof Wheel)) {
                    int iOldSize = m_aInstalledParts.size();
                    CarPartMesh cPart = (CarPartMesh) part;
                    cPart.m_fHealth = 0;
                    cPart.UpdateStateFromHealth(false);
                    if (iOldSize != m_aInstalledParts.size()) {
                        i--;
                    }
                }
            }
        }
    }
    
    /**
     * Sets every non-wheel mesh part, detached or installed, to half its pendant health: max
     * health × pendant factor × 0.5, so 100 and 0.6 give 30.
     */
    void PendantAllParts() {
        // pendant detached parts
        for (int i=0; i<m_aDetachedParts.size(); i++) {
            ICarPart part = (ICarPart)m_aDetachedParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh &&
                        !(part instanceof Wheel))
                {
                    CarPartMesh cPart = (CarPartMesh) part;
                    cPart.m_fHealth = cPart.m_fMaxHealth * cPart.m_fPendantFactor * 0.5f;
                    cPart.UpdateStateFromHealth(false);
                }
            }
        }
        
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh &&
                        !(part instanceof Wheel))
                {
                    CarPartMesh cPart = (CarPartMesh) part;
                    cPart.m_fHealth = cPart.m_fMaxHealth * cPart.m_fPendantFactor * 0.5f;
                    cPart.UpdateStateFromHealth(false);
                }
            }
        }
    }

    /**
     * Steps the forced surface through -1..41 with wrap-around: forward from 41 gives -1, and back
     * from -1 gives 41. For -1 a disabled message is shown. Otherwise the surface name comes from
     * ESurfaceType by reflection, along with its slide, accel and smoke effect names.
     */
    void CycleForcedSurface(boolean bBk) {
        if (bBk)
            m_nForcedSurfaceID--;
        else
            m_nForcedSurfaceID++;
        if (m_nForcedSurfaceID < -1)
            m_nForcedSurfaceID = 41;
        if (m_nForcedSurfaceID == 42)
            m_nForcedSurfaceID = -1;
        String sInfo;
        if (m_nForcedSurfaceID == -1) {
            sInfo = "Forcing surface DISABLED";
            Tools.ShowInfoBottom("", GetModule());
        } else {
            // The class is looked up once and cached in surfaceTypeClass; a missing class is
            // rethrown as NoClassDefFoundError.
            Class cSurfaceType = CarFX.surfaceTypeClass;
            if (cSurfaceType == null) {
                try {
                    cSurfaceType = Class.forName("ESurfaceType");
                } catch( ClassNotFoundException e ) {
                    throw new NoClassDefFoundError( e.getMessage() );
                }
                CarFX.surfaceTypeClass = cSurfaceType;
            }
            // GetFieldNameForIntValue maps the surface id to a field name of that class.
            sInfo = GetFieldNameForIntValue(cSurfaceType, m_nForcedSurfaceID, null);
            if (m_nForcedSurfaceID >= 0) {
                String sFXInfo = "(" + SurfaceDescription.GetSlideFXForSurface(m_nForcedSurfaceID,false)
                         + "," + SurfaceDescription.GetAccelFXForSurface(m_nForcedSurfaceID)
                         + "," + SurfaceDescription.GetSmokeFXForSurface(m_nForcedSurfaceID,false) + ")";
                Tools.ShowInfoBottom(sFXInfo, GetModule());
            }
        }
        if (GetModule() instanceof TrackModule) {
            TrackModule trackModule = (TrackModule)GetModule();
            trackModule.ShowDbgMsg(sInfo);
        }
    }
    
    /**
     * Returns null in this class, which makes DoesCameraAllowFX true; an overriding subclass
     * decides instead.
     */
    CarCamera GetCamera() {
        return null;
    }

    /**
     * After the base handling, a front glass change rebuilds the windscreen marks and, in state 2,
     * turns the wipers off. A wiper leaving the intact state is unlinked from the marks, and one
     * returning to it is relinked while the marks are generating.
     */
    void OnPartStateChanged(ICarPart cPart, int iState) {
        super.OnPartStateChanged(cPart, iState);
        if (cPart != null) {
            if ((cPart instanceof Glass) && (cPart.GetID().equals("Front"))) {
                    UpdateOnFrontGlassMarks();
                if (iState == 2)
                    TurnWipers(false);
            }
        }
        if ((cPart instanceof CarPartMesh) && (cPart.GetInstallSlot() != null) && (cPart.GetInstallSlot().equals(_LEFT_WIPER_SLOT)) 
                && (iState != CarPartMesh._PART_GOOD) && (((CarPartMesh)cPart).m_ODEPart != null) && (m_iCurrentOnFrontGlassFX != 0)) {
            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,null);
        }
        if ((cPart instanceof CarPartMesh) && (cPart.GetInstallSlot() != null) && (cPart.GetInstallSlot().equals(_LEFT_WIPER_SLOT)) 
                && (iState == CarPartMesh._PART_GOOD) && (((CarPartMesh)cPart).m_ODEPart != null) && (m_iCurrentOnFrontGlassFX != 0)&& FXIsGenerationEnabled(m_iCurrentOnFrontGlassFX)) {
            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,0,((CarPartMesh)cPart).m_ODEPart);
        }
        
        if ((cPart instanceof CarPartMesh) && (cPart.GetInstallSlot() != null) && (cPart.GetInstallSlot().equals(_RIGHT_WIPER_SLOT)) 
                && (iState != CarPartMesh._PART_GOOD) && (((CarPartMesh)cPart).m_ODEPart != null) && (m_iCurrentOnFrontGlassFX != 0)) {
            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,null);
        } 
        if ((cPart instanceof CarPartMesh) && (cPart.GetInstallSlot() != null) && (cPart.GetInstallSlot().equals(_RIGHT_WIPER_SLOT)) 
                && (iState == CarPartMesh._PART_GOOD) && (((CarPartMesh)cPart).m_ODEPart != null) && (m_iCurrentOnFrontGlassFX != 0)&& FXIsGenerationEnabled(m_iCurrentOnFrontGlassFX)) {
            FXGlassMarksWiper(m_iCurrentOnFrontGlassFX,1,((CarPartMesh)cPart).m_ODEPart);
        }
        
    }

    /**
     * Flags used by the developer glass toggle and set by the light break and repair methods.
     */
    boolean m_bGlassesBroken = false;
    boolean m_bLightsBroken = false;

    /**
     * Breaks every glass except the front one, plus the glass mounted on installed mesh parts,
     * then records the broken state read by the developer toggle.
     */
    void BreakGlasses(boolean bDestroy) {
        bDestroy = false;
        for (int i=0; i<m_aGlass.size(); i++) {
            if (bDestroy) {
                if ((Glass)m_aGlass.get(i) != GetFrontGlass())
                    ((Glass)m_aGlass.get(i)).Destroy();
            } else {
                if ((Glass)m_aGlass.get(i) != GetFrontGlass())
                    ((Glass)m_aGlass.get(i)).Break();
            }
        }
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh) {
                    CarPartMesh cPart = (CarPartMesh) part;
                    if (cPart.m_aMountedParts != null) {
                        for (int j=0; j<cPart.m_aMountedParts.size(); j++) {
                            Object cMountedPart = cPart.m_aMountedParts.get(j);
                            if (cMountedPart instanceof Glass) {
                                if (bDestroy) {
                                    ((Glass)cMountedPart).Destroy();
                                } else {
                                    ((Glass)cMountedPart).Break();
                                }
                            }
                        }
                    }
                }
            }
        }
        m_bGlassesBroken = true;
    }

    /**
     * Breaks every light and every light mounted on an installed mesh part, then schedules
     * RepairLights in 5 seconds.
     */
    void BreakLights() {
        for (int i=0; i<m_LightsController.m_aLights.size(); i++) {
            ((Light)m_LightsController.m_aLights.get(i)).SetBroken(true, false);
        }
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh) {
                    CarPartMesh cPart = (CarPartMesh) part;
                    if (cPart.m_aMountedParts != null) {
                        for (int j=0; j<cPart.m_aMountedParts.size(); j++) {
                            Object cMountedPart = cPart.m_aMountedParts.get(j);
                            if (cMountedPart instanceof Light) {
                                ((Light)cMountedPart).SetBroken(true, false);
                            }
                        }
                    }
                }
            }
        }
        
        // auto repair
        CallMethodIn("RepairLights", 5);
        m_bLightsBroken = true;
    }
    
    /**
     * Calls DisableCallMethod on its own name, then repairs every glass, including glass mounted
     * on installed parts.
     */
    void RepairGlasses() {
        DisableCallMethod("RepairGlasses");
        for (int i=0; i<m_aGlass.size(); i++) {
            ((Glass)m_aGlass.get(i)).Repair();
        }
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh) {
                    CarPartMesh cPart = (CarPartMesh) part;
                    if (cPart.m_aMountedParts != null) {
                        for (int j=0; j<cPart.m_aMountedParts.size(); j++) {
                            Object cMountedPart = cPart.m_aMountedParts.get(j);
                            if (cMountedPart instanceof Glass) {
                                ((Glass)cMountedPart).Repair();
                            }
                        }
                    }
                }
            }
        }
        m_bGlassesBroken = false;
    }

    /**
     * Calls DisableCallMethod on its own name, then unbreaks every light, including lights mounted
     * on installed parts.
     */
    void RepairLights() {
        DisableCallMethod("RepairLights");
        for (int i=0; i<m_LightsController.m_aLights.size(); i++) {
            ((Light)m_LightsController.m_aLights.get(i)).SetBroken(false, false);
        }
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart part = (ICarPart)m_aInstalledParts.get(i);
            if (part != null) {
                if (part instanceof CarPartMesh) {
                    CarPartMesh cPart = (CarPartMesh) part;
                    if (cPart.m_aMountedParts != null) {
                        for (int j=0; j<cPart.m_aMountedParts.size(); j++) {
                            Object cMountedPart = cPart.m_aMountedParts.get(j);
                            if (cMountedPart instanceof Light) {
                                ((Light)cMountedPart).SetBroken(false, false);
                            }
                        }
                    }
                }
            }
        }
        m_bLightsBroken = false;
    }

    /**
     * Above dirt level 0.2, wipes automatically every 1 / (dirt × 0.2) seconds: dirt 0.5 wipes
     * every 10 seconds and dirt 1.0 every 5. It uses the same start-then-stop pair as in water,
     * and only while the wipers are not switched on.
     */
    public void SetDirtLevel(float fDirtLevel) {
        super.SetDirtLevel(fDirtLevel);

        float fWiperFreq = -1;
        if (fDirtLevel > 0.2f) {
            fWiperFreq = fDirtLevel * 0.2f;
        } else {
            fWiperFreq = -1;
        }
        if (fWiperFreq > 0) {
            float fCurrentTime = ODE_GetCurrentTime();
            if (m_fNextDirtAutoWiperTime < fCurrentTime) {
                // start wipers automatically
                if (!m_bWipersOn) {
                    TurnWipers(true);
                    TurnWipers(false);
                }

                // set next dirtauto time
                m_fNextDirtAutoWiperTime = fCurrentTime + (1.0f / fWiperFreq);
            }
        }
    }
    
    /**
     * The marks render only when both the car meshes and the inside-camera flag allow it.
     */
    public void EnableCarMeshesRendering(boolean bEnable) {
        super.EnableCarMeshesRendering(bEnable);
        
        if (m_iCurrentOnFrontGlassFX != 0)
            FXEnableRendering(m_iCurrentOnFrontGlassFX, m_bCameraInsideFX && bEnable);
    }

    /**
     * Loads the shared label definition once.
     */
    void InitPlayerNameFXDef() {
        if ((sm_sPlayerNameFX != null) && (sm_nFXPlayerNameStandardDefID == 0)) {
            sm_nFXPlayerNameStandardDefID = FXLoadStandardDef(sm_sPlayerNameFX);
        }
    }
    
    private final Vector m_vrExt1 = new Vector();
    private final Vector m_vrExt2 = new Vector();
    /**
     * Creates the label unless one exists and speed mode is off; any existing label is deleted
     * first. Half the world mesh height becomes m_fCarCenterDiff, so a height of 140 gives 70. The
     * shared counter goes up once per creation.
     */
    void ShowPlayerName() {
        if (sm_nFXPlayerNameStandardDefID == 0) {
            InitPlayerNameFXDef();
        }
        if ((m_nFXPlayerNameID != 0) && !m_bShowSpeed)
            return;
        HidePlayerName();
        GetMeshExtentsInWorld(m_vrExt1, m_vrExt2);
        m_fCarCenterDiff = Math.abs(m_vrExt2.fY - m_vrExt1.fY) / 2;
        m_nFXPlayerNameID = FXCreateStandard(sm_nFXPlayerNameStandardDefID, null, null, null, -1);
        m_nFXPlayerNameInstances++;
    }
    
    /**
     * The counter is lowered only when a label existed, which keeps it in step with
     * ShowPlayerName.
     */
    void HidePlayerName() {
        if (m_nFXPlayerNameID != 0) {
            FXDelete(m_nFXPlayerNameID);
            m_nFXPlayerNameInstances--;
        }
        m_nFXPlayerNameID = 0;
    }
    
    /**
     * Removes this car's label and releases the shared definition only once no car has a label
     * left.
     */
    void DestroyPlayerNameFX() {
        if (sm_nFXPlayerNameStandardDefID == 0)
            return;
        if (m_nFXPlayerNameID != 0) {
            HidePlayerName();
        }
        if (m_nFXPlayerNameInstances == 0) {
            FXReleaseStandardDef(sm_nFXPlayerNameStandardDefID);
            sm_nFXPlayerNameStandardDefID = 0;
        }
    }

    private final Vector m_vrTempCarPos = new Vector();
    private final Vector m_vrTempCarUp  = new Vector();
    float m_fLastNickUpdate = 0;
    /**
     * Seconds between label text refreshes.
     */
    static float _TIME_BTW_UPDATE_NICK = 2.0f;
    /**
     * Cached ESurfaceType class used by CycleForcedSurface.
     */
    static Class surfaceTypeClass;
    /**
     * After more than 2 seconds since m_fLastNickUpdate, refreshes the text: the nickname, or the
     * speed in km/h as length × 36 / 1000, so 2500 shows 90. The label then sits at the car
     * position plus up × m_fCarCenterDiff plus world up × (m_fCarCenterDiff + 50). With no driver,
     * or in nickname mode without network player info, it returns before moving the label.
     */
    void UpdatePlayerNamePos() {
        if (m_nFXPlayerNameID != 0) {
            // update nick (or speed) text
            float fTime = ODE_GetCurrentTime();
            if (fTime - m_fLastNickUpdate > _TIME_BTW_UPDATE_NICK) {
                if ((GetDriver() == null) || (((GetDriver().GetNetPlayerInfo() == null) ) && !m_bShowSpeed)) {
                    return;
                }
                String sNick = null;
                if (!m_bShowSpeed) {
                    sNick = GetDriver().GetNetPlayerInfo().GetNick();
                } else {
                    GetDriver().GetCar().ODE_BodyGetLinearVel(ODE_BodyGetID(m_sCarMainBody), m_vrLinVel);
                    sNick = ""+(int)(m_vrLinVel.Len() * 36 / 1000);
                }
                if (sNick == null)
                    return;
                FXSetText(m_nFXPlayerNameID,sNick);
            }
            
            // then update pos
            GetPosition(m_vrTempCarPos);
            GetUpVector(m_vrTempCarUp);
            m_vrTempCarUp.Mul(m_fCarCenterDiff);
            m_vrTempCarPos.Add(m_vrTempCarUp);
            m_vrTempCarUp.Set(Vector.Up);
            m_vrTempCarUp.Mul(m_fCarCenterDiff + _NICK_HEIGHT_OVER_CAR);
            m_vrTempCarPos.Add(m_vrTempCarUp);
            FXSetStartXForm(m_nFXPlayerNameID, m_vrTempCarPos, null, null);
        }
    }

    /**
     * Rebuilds the effect state: clears the engine smoke state, deletes the instances, rescans the
     * anchors, drops any pending respawn reset and ensures the shared definitions. It then
     * recreates the exhaust parts' effects, returns the timers and counters to their initial
     * values, and defers the windscreen marks to PostSGUpdate at frame end.
     */
    public void SGUpdate() {
        super.SGUpdate();

        // reinit fxs
        m_bEngineSmokeEnabled = false;
        m_bEngineSmokeBonnetOpened = false;
        DestroyFXs();
        InitMeshElements();
        m_bFXResetAtNewPos = false;
        InitFXDefs();
        
        // init fx for exhaust parts
        for (int i=0; i<m_aInstalledParts.size(); i++) {
            ICarPart cPart = (ICarPart)m_aInstalledParts.get(i);
            if (cPart instanceof Exhaust) {
                ((Exhaust)cPart).CreateFXs();
            }
        }
        
        m_fLastFlyingFragments1FXTime = -1f;
        m_fLastFlyingFragments2FXTime = -1f;
        m_fLastFlyingFragments3FXTime = -1f;
  
        m_fLastWaterWaveSoundTime = -1f;

        m_fLastWipersSoundTime = -1f;

        m_fLastUpsideDownTime = -1;

        m_fNextDirtAutoWiperTime = -1;
        
        m_nGlassSoundsCount = 0;

        m_fNextAccelSoundTime = -1;
        
        CallOnFrameEnd("PostSGUpdate");
    }
    
    /**
     * Runs at the end of the frame after SGUpdate to recreate the windscreen marks.
     */
    void PostSGUpdate() {
        UpdateOnFrontGlassMarks();
    }

}
