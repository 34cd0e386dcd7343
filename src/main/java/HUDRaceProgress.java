/*
 * Draws a race progress bar with lap markers and one dot per car. Init loads the dot textures,
 * calls InitRaceProgress to bind the bar and the meantime labels, sizes the bar from the race
 * tracer's point count and places the lap markers. SetCurrTrackPoint then moves a car's dot,
 * creating it on first use and keeping it in m_tCarsAndDots; an AI car's dot is kept in the first
 * human driver's HUD instead. OnChangeSpectatedDriver recolours the stored dots and
 * OnDeleteCarInRace drops one. Init must run before SetCurrTrackPoint, which uses the bar, the dot
 * pattern and the textures.
 */
import java.util.HashMap;

public abstract class HUDRaceProgress extends HUDNetTimeToRaceEnd {
    static final float _ALPHA_DOT_GREEN = 0.75f;
    static final float _ALPHA_DOT_RED = 0.5f;
    static final float _CHECKPOINT_STAY_TIME = 3.f;

    UIProgressBar m_cProgress = null;
    UIWindow m_cDotPattern = null;

    int m_nLaps = 0;
    int m_nPointsPerLap = 0;

    UIStatic[] m_tMeantimesTxts = null;
    java.util.Vector m_vMeantimes = new java.util.Vector();
    /**
     * Maps each CarInRace to its dot window; the dot's data holds a Boolean that is true for the
     * highlighted (green) dot.
     */
    HashMap m_tCarsAndDots = new HashMap();

    UITexture cDotTexRed = null;
    UITexture cDotTexGreen = null;
    UITexture cDotTexYellow = null;

    UIWindow m_cDemo = null;

    /**
     * Requires GetElem to return the ID_PROGRESS bar and its "Dot" pattern; CreateDot clones that
     * pattern.
     */
    void InitRaceProgress() {
        m_cProgress = (UIProgressBar) GetElem( "ID_PROGRESS" );
        m_cDotPattern = m_cProgress.GetPattern( "Dot" );

        int n = 0;
        UIStatic cMean = null;
        java.util.Vector vMeanTimes = new java.util.Vector();
        // Probes ID_MEANTIME_0, ID_MEANTIME_1 and so on until one is missing, so the labels must
        // be numbered without gaps; a gap ends the scan early.
        do {
            cMean = (UIStatic) GetElem( "ID_MEANTIME_" + n );
            n++;
            if ( cMean != null )
                vMeanTimes.addElement( cMean );
        } while ( cMean != null );


        m_tMeantimesTxts = new UIStatic[ vMeanTimes.size() ];
        for ( int i = 0; i < vMeanTimes.size(); i++ ) {
            m_tMeantimesTxts[i] = (UIStatic) vMeanTimes.elementAt( i );
            m_tMeantimesTxts[i].Hide();
        }
        // Needs at least one meantime label; with none the array is empty and index -1 throws.
        m_tMeantimesTxts[ m_tMeantimesTxts.length - 1 ].SetTextMaterial( "text_sprite_pulse.mat" );

        m_cDemo = GetElem( "ID_DEMO" );
        if ( m_cDemo != null )
            m_cDemo.SetVisible( RallyGame.s_bDemoCebit );
    }



    boolean m_bDisableMeanTimes = true;
    public void Init( TrackModule _Track, boolean bSpectator ) {
        super.Init( _Track, bSpectator );

        cDotTexRed = Module.ms_TextureManager.FindTexture( "Dot_Red" );
        cDotTexGreen = Module.ms_TextureManager.FindTexture( "Dot_Green" );
        cDotTexYellow = Module.ms_TextureManager.FindTexture( "Dot_Yellow" );

        m_bDisableMeanTimes = m_cTrack != null && m_cTrack.IsNetModule() ||
                              RallyGame.GetGameLogic().IsCurrentRaceATestDrive();

        m_bDisableMeanTimes = true;

        // Must run before the tracer block, because it assigns m_cProgress.
        InitRaceProgress();

        IRaceTracer cTracer = _Track.GetRace().GetRaceTracer();
        m_nLaps = _Track.GetRace().GetRaceInfo().m_nLapsCount;

        // Any tracer not of kind 5 is cast to NormalRaceTracer; the bar spans 1 to points times
        // laps, e.g. 20 points and 3 laps give 1..60.
        if ( !cTracer.Is( 5 ) ) {
            NormalRaceTracer cNormalTracer = (NormalRaceTracer) cTracer;
            m_nPointsPerLap = cNormalTracer.GetPointsCount();
            m_cProgress.Init( 1, m_nPointsPerLap * m_nLaps );
        }

        // Kinds 1, 2 and 3 hide the bar, but the lap markers below are still created.
        if ( cTracer.Is( 1 ) ||
             cTracer.Is( 3 ) ||
             cTracer.Is( 2 ) )
            m_cProgress.Hide();
        
        // A kind 5 tracer spans only one lap's orientation points, not multiplied by the lap
        // count.
        if ( cTracer.Is( 5 ) ) {
            FreestyleRaceTracer cFreestyleTracer = (FreestyleRaceTracer) cTracer;
            m_nPointsPerLap = cFreestyleTracer.GetOrientationPointsNum();
            // chwilowo tak:
            m_cProgress.Init( 1, m_nPointsPerLap );
        }
        // Places m_nLaps + 1 markers at fractions i / m_nLaps, shifted left by half a dot width so
        // each is centred; 3 laps give 0, 1/3, 2/3 and 1.
        for ( int i = 0; i < m_nLaps + 1; i++ ) {
            // chwilowo tak:
            UIWindow cDot = CreateDot( cDotTexYellow );
            float fPosX = (float) i / (float) m_nLaps;
            fPosX -= cDot.m_vLogicSize.fX / 2;
            cDot.SetLogicPos( new Vector( fPosX, cDot.m_vLogicPos.fY, 0 ) );
            cDot.OnSizeAndPos();
            cDot.SetName( "LAP_DOT_" + i );
        }
    }

    //- specjalnie do TestDrive
    void InitHUDTestDrive( String sMapPath, boolean bSpectator ) {
        m_cProgress.Hide();
        m_bDisableMeanTimes = true;
    }

    /**
     * Clones the "Dot" pattern into a new window, attaches it to this HUD's bar, raises it above
     * its siblings and gives it a new UITexture built from cTex.
     */
    UIWindow CreateDot( UITexture cTex ) {
        UIWindow cDot = (UIWindow) CreateObject( "UIWindow" );
        cDot.Copy( cDot, m_cDotPattern );

        m_cProgress.AddElement( cDot );

        cDot.OnSizeAndPos();
        cDot.MoveTop();

        cDot.SetNormalTexture( new UITexture( cTex ) );
        return cDot;
    }

    /**
     * Reused on every call so positioning a dot does not allocate a new Vector.
     */
    private final Vector m_vrPos = new Vector();

    /**
     * Ustawia pozycje kropki samochodu na pasku postepu.
     *
     * @param fPos pozycja kropki
     * @param cCar samochod, ktorego pozycja ma byc ustawiona
     */
    void SetCurrTrackPoint( float fPos, CarInRace cCar ) {
        // Network races, calls before init and ghost cars leave the dots untouched.
        if ( RallyGame.GetCurrentTrackModule().GetRace() instanceof RaceNet ) return;
        if ( !m_bInited ) return;
        if ( cCar.m_bGhost ) return;


        boolean logowanie = false;
        // fPos is a fraction of the whole race; e.g. 0.5 with 20 points and 3 laps gives step 30.
        // Negative values are clamped to 0.
        int nProgress = (int) ( fPos * ( m_nPointsPerLap * m_nLaps ) );
        if ( nProgress < 0 ) nProgress = 0;

        UIWindow cDot = (UIWindow) m_tCarsAndDots.get( cCar );
        HUD humahHud = null;
        // For an AI car the dot is looked up in the first human driver's HUD, so AI dots are drawn
        // on that player's bar.
        if (cCar.GetDriver().GetDriverInfo().IsAI()) {
            Race rejs = cCar.GetRace();
            int drvrs = rejs.GetDriversCount();
            for (int i = 0; i < drvrs; i++) {
                RaceDriver drajwer = rejs.GetDriver(i);
                if (drajwer.GetDriverInfo().IsHuman()) {
                    humahHud = drajwer.GetHUD();
                    cDot = (UIWindow) humahHud.m_tCarsAndDots.get( cCar );
                    break;
                }
            }
        }
        // w spectatorze auto sie zmienia w locie
        boolean bNetIsOwner = cCar.bNetIsOwner; // true gdy lokalnie zajety samochod

        // AI cars are never treated as owned, so they never get the green dot through ownership.
        if (cCar.GetDriver().GetDriverInfo().IsAI())
            bNetIsOwner = false;
        
        // First sight of a car: green for a locally owned non-ghost car or the spectated car, red
        // otherwise. An AI dot is created on the human HUD's bar.
        if ( cDot == null ) {
            if ( ( bNetIsOwner && !cCar.m_bGhost ) ||
                    ( m_bSpectator && IsCarSpectated( cCar ) ) ) {
                cDot = CreateDot( cDotTexGreen );
                cDot.SetTextureAlpha( _ALPHA_DOT_GREEN );
                cDot.SetData( new Boolean( true ) );
            } else if (cCar.GetDriver().GetDriverInfo().IsAI()) {
                cDot = humahHud.CreateDot( cDotTexRed );
                cDot.SetTextureAlpha( _ALPHA_DOT_RED );
                cDot.SetData( new Boolean( false ) );
            }
            else {
                cDot = CreateDot( cDotTexRed );
                cDot.SetTextureAlpha( _ALPHA_DOT_RED );
                cDot.SetData( new Boolean( false ) );
            }

            // Stores the dot in the same map it was looked up in, so the next call finds it.
            if (!cCar.GetDriver().GetDriverInfo().IsAI())
                m_tCarsAndDots.put( cCar, cDot );
            else
                humahHud.m_tCarsAndDots.put( cCar, cDot );
        }

        // The same fraction sets the x position, centred by half the dot width, using the same 0
        // to 1 scale as the lap markers.
        float fPosX = fPos;
        fPosX -= cDot.m_vLogicSize.fX / 2;
        m_vrPos.Set( fPosX, cDot.m_vLogicPos.fY, 0 );
        cDot.SetLogicPos( m_vrPos );

        cDot.OnSizeAndPos();

        // Only the owned or highlighted car raises its dot and sets the bar fill, so other cars'
        // updates do not change the fill.
        if ( ( bNetIsOwner && !cCar.m_bGhost ) ||
                (m_bSpectator && cDot.GetData() != null && ((Boolean)cDot.GetData()).booleanValue() ) ) {

            cDot.MoveTop();
            m_cProgress.SetProgressPos( nProgress );
        }
    }
    /**
     * True only in a RaceNet race whose spectator is observing a driver whose car is cCar.
     */
    private boolean IsCarSpectated( CarInRace cCar ) {

        Race cRace = RallyGame.GetCurrentTrackModule().GetRace();
        if ( cRace instanceof RaceNet ) {
            Spectator cSpectator = ( (RaceNet) cRace ).GetSpectator();
            if ( cSpectator != null && cCar != null ) {
                if ( cSpectator.GetCurrObservedDriver() != null ) {
                    if ( cCar == cSpectator.GetCurrObservedDriver().m_Car )
                        return true;
                    else
                        return false;

                }
            }
        }
        return false;
    }

    /**
     * Makes the new spectated car's dot green and highlighted and every other stored dot red. A
     * null driver or car changes nothing.
     */
    void OnChangeSpectatedDriver( RaceDriver cDriver ) {
        if ( cDriver == null || cDriver.m_Car == null ) return;

        // Takes a snapshot of the keys before the loop reads the map.
        Object[] tCars = m_tCarsAndDots.keySet().toArray();
        for ( int i = 0; i < tCars.length; i++ ) {
            UIWindow cDot = (UIWindow) m_tCarsAndDots.get( tCars[i] );
            if ( tCars[i] == cDriver.m_Car ) {
                cDot.SetData( new Boolean( true ) );
                cDot.SetNormalTexture( new UITexture( cDotTexGreen ) );
                cDot.SetTextureAlpha( 0.75f );
            } else {
                cDot.SetData( new Boolean( false ) );
                cDot.SetNormalTexture( new UITexture( cDotTexRed ) );
                cDot.SetTextureAlpha( 0.5f );
            }
        }
    }

    /**
     * Usuwa z HashMapy znacznik okreslajacy samochod i z progress bara jego pozycje.
     * @param cCar usuwany samochod
     */
    void OnDeleteCarInRace( CarInRace cCar ) {
        if ( cCar != null ) {
            UIWindow cDot = (UIWindow) m_tCarsAndDots.get( cCar );
            if ( cDot != null ) {

                // Detaches the dot from the bar before freeing it. Removing the entry means a
                // later SetCurrTrackPoint for this car creates a fresh dot.
                cDot.Remove();
                cDot.delete();
                m_tCarsAndDots.remove( cCar );
            }
        }
    }

    void UpdateMeantime( CheckpointTime cCheckpoint, float fBestTime ) {}

    private void UpdateMeantimes() {}

    void MoveMeantimesUp() {}

    void SetMeanTimeDiff( UIStatic cWnd, float fTime, float fBestTime ) {}

    void SetMeanTime( UIStatic cWnd, float fTime ) {}

    /**
     * Clears the stored meantimes and hides every meantime label.
     */
    public void SGUpdate() {
        super.SGUpdate();

        m_vMeantimes.removeAllElements();
        for ( int i = 0; i < m_tMeantimesTxts.length; i++ ) {
            m_tMeantimesTxts[i].Hide();
        }
        m_bDisableMeanTimes = m_cTrack != null && m_cTrack.IsNetModule() ||
                              RallyGame.GetGameLogic().IsCurrentRaceATestDrive();
        m_bDisableMeanTimes = true;

    }
}
