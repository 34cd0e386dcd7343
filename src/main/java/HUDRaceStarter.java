/**
 * Animates a start sequence with three windows: the current image, a "next" image that grows in
 * and a "prev" image that grows while its alpha fades. Init binds the three elements by ID and
 * clears their textures, so it must run before anything else. The caller then sets textures with
 * the SetStarter methods and sets m_nState, m_bNextSizeX2 and the sound flags. AutoInflateUpdate
 * is then called with a time value in 0 to 1 that selects the phase. Above 0.65 only next and prev
 * are shown, scaled by interpolated factors; at or below it only the current image, which may
 * blink and trigger beeps.
 */
public abstract class HUDRaceStarter extends HUDMap {
	UIWindow m_cStarter = null;
	UIWindow m_cStarterPrev = null;
	UIWindow m_cStarterNext = null;

	/**
	 * When m_bNextSizeX2 is set, the current image alternates between _TEX_STARTER_0 and
	 * _TEX_STARTER_0_A.
	 */
	static UITexture _TEX_STARTER_0_A = new UITexture( "Start00_b.dds", 256, 256, 0,0,256,256 );
	static UITexture _TEX_STARTER_0 = new UITexture( "Start00.dds", 256, 256, 0,0,256,256 );
	static UITexture _TEX_STARTER_1 = new UITexture( "Start01.dds", 128, 128, 0,0,128,128 );
	static UITexture _TEX_STARTER_2 = new UITexture( "Start02.dds", 128, 128, 0,0,128,128 );
	static UITexture _TEX_STARTER_3 = new UITexture( "Start03.dds", 128, 128, 0,0,128,128 );
	static UITexture _TEX_STARTER_4 = new UITexture( "Start04.dds", 128, 128, 0,0,128,128 );
	static UITexture _TEX_STARTER_5 = new UITexture( "Start05.dds", 128, 128, 0,0,128,128 );

	public void OnInit() {
		super.OnInit();
	}
	
	public void SetStarter( UITexture cTex ) {
		m_cStarter.SetNormalTexture( cTex );
	}

	public void SetStarterNext( UITexture cTex ) {
		m_cStarterNext.SetNormalTexture( cTex );
	}

	public void SetStarterPrev( UITexture cTex ) {
		m_cStarterPrev.SetNormalTexture( cTex );
	}

	/**
	 * Restores the field initial values: prev scales from 1 to 1.6 while alpha falls from .75 to
	 * 0, and next scales from 0 to 1 at full alpha.
	 */
	public void ResetInflate() {
		m_fPrevCurrInflate = 1;
		m_fPrevDestInflate = 1.6f;
		m_fPrevCurrInflateAlpha = .75f;
		m_fPrevDestInflateAlpha = 0f;
		m_fNextCurrInflate = 0;
		m_fNextDestInflate = 1;
		m_fNextCurrInflateAlpha = 1f;
		m_fNextDestInflateAlpha = 1f;
	}

	float m_fPrevCurrInflate = 1f;
	float m_fPrevDestInflate = 1.6f;
	float m_fPrevCurrInflateAlpha = .75f;
	float m_fPrevDestInflateAlpha = 0f;

	float m_fNextCurrInflate = 0;
	float m_fNextDestInflate = 1;
	float m_fNextCurrInflateAlpha = 1f;
	float m_fNextDestInflateAlpha = 1f;
	
	boolean m_bSound = false;
	boolean m_bLongSound = false;
	boolean m_bNextSizeX2 = false;
	float m_fLastMrug = 0;
	boolean m_bMrug = false;

	int m_nState = 0;
	
	/**
	 * Base logic size; every window size is this vector times an interpolated factor, doubled when
	 * m_bNextSizeX2 applies.
	 */
	Vector m_vBaseScale = new Vector( 0.112f, 0.14933333f, 0.f );
	public void AutoInflateUpdate( float f01Time )
	{		
		if ( f01Time > 0.65f )
		{
			// After remapping, the factor cur + (dest - cur) / 0.35 * t equals cur at input 1 and
			// dest at input 0.65. E.g. next going 0 to 1 at input 0.825 gives t 0.175, factor 0.5,
			// size (0.056, 0.0747).
			f01Time = 1 - f01Time;
			// With no change between cur and dest, or with no texture, next is hidden.
			if ( m_fNextCurrInflate == m_fNextDestInflate || m_cStarterNext.m_cNormalTexture == null ) {
				m_cStarterNext.Hide();
			} else {
				if ( m_bNextSizeX2 && m_nState == 1 )
					m_cStarterNext.SetLogicSize( m_vBaseScale.MulStatic( 2.f * (m_fNextCurrInflate + (m_fNextDestInflate - m_fNextCurrInflate) / 0.35f * f01Time) ) );
				else
					m_cStarterNext.SetLogicSize( m_vBaseScale.MulStatic( m_fNextCurrInflate + (m_fNextDestInflate - m_fNextCurrInflate) / 0.35f * f01Time ) );
				m_cStarterNext.SetTextureAlpha( 1f );
				m_cStarterNext.Show();
			}


			if ( ( m_fPrevCurrInflate == m_fPrevDestInflate && m_fPrevCurrInflateAlpha == m_fPrevDestInflateAlpha ) || m_cStarterPrev.m_cNormalTexture == null ) {
				m_cStarterPrev.Hide();
			} else {
				if ( m_bNextSizeX2 && m_nState <= 1 )
					m_cStarterPrev.SetLogicSize( m_vBaseScale.MulStatic(2.f * (m_fPrevCurrInflate + (m_fPrevDestInflate - m_fPrevCurrInflate) / 0.35f * f01Time) ) );
				else
					m_cStarterPrev.SetLogicSize( m_vBaseScale.MulStatic( m_fPrevCurrInflate + (m_fPrevDestInflate - m_fPrevCurrInflate) / 0.35f * f01Time ) );
				// Alpha runs from the current to the destination value over the same range: .75 to
				// 0 at t 0.175 gives .375.
				m_cStarterPrev.SetTextureAlpha( m_fPrevCurrInflateAlpha - (m_fPrevCurrInflateAlpha - m_fPrevDestInflateAlpha) / .35f * f01Time );
				m_cStarterPrev.Show();
			}
			m_cStarter.Hide();
			// Setting 1 means the first frame of the lower phase swaps the blink texture at once,
			// since f01Time is at most 0.65 there.
			m_fLastMrug = 1;
		} else {
			if ( m_bNextSizeX2 )
			{
				// Swaps textures once f01Time has moved more than 0.06 below the last swap time.
				if ( m_fLastMrug > (f01Time + 0.06f) )
				{
					m_fLastMrug = f01Time;
					if ( m_bMrug )
						m_cStarter.SetNormalTexture( _TEX_STARTER_0 );
					else
						m_cStarter.SetNormalTexture( _TEX_STARTER_0_A );
					m_bMrug = !m_bMrug;
				}
			}
			if ( m_bNextSizeX2 )
				m_cStarter.SetLogicSize( m_vBaseScale.MulStatic( 2.f ) );
			else
				m_cStarter.SetLogicSize( m_vBaseScale );
			// Each sound flag plays one beep and is cleared, so the caller sets it again for every
			// beep.
			if ( m_bSound )
			{
				GameObject.PlaySound2D( StartMachine.m_sStartBeepShortSound, false );
				m_bSound = false;
			}
			if ( m_bLongSound ) {
				GameObject.PlaySound2D( StartMachine.m_sStartBeepLongSound, false );
				m_bLongSound = false;
			}
			m_cStarterPrev.Hide();
			m_cStarterNext.Hide();
			// The current image is shown only when it has a texture and m_nState is above 1.
			if ( m_cStarter.m_cNormalTexture == null || m_nState <= 1  ) {
				m_cStarter.Hide();
			} else
				m_cStarter.Show();
		}
	}

    public void Init( TrackModule _Track, boolean bSpectator ) {
        super.Init( _Track, bSpectator );
		m_cStarter = GetElem( "ID_START_MACHINE" );
		m_cStarterNext = GetElem( "ID_START_MACHINE_NEXT" );
		m_cStarterPrev = GetElem( "ID_START_MACHINE_PREV" );
		m_cStarter.Hide();
		// Cleared textures make AutoInflateUpdate keep all three windows hidden until the
		// SetStarter calls supply images.
		m_cStarter.SetNormalTexture( null );
		m_cStarterNext.Hide();
		m_cStarterNext.SetNormalTexture( null );
		m_cStarterPrev.Hide();
		m_cStarterPrev.SetNormalTexture( null );
		m_fLastMrug = 0;
    }			

	public void HideAll() {
		m_cStarter.Hide();
		m_cStarterNext.Hide();
		m_cStarterPrev.Hide();
	}

	public void SGUpdate() {
		super.SGUpdate();
		m_cStarter.Hide();
		m_cStarterNext.Hide();
		m_cStarterPrev.Hide();
	}
}
