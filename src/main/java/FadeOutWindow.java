// -----------------------------------------------------------------------------
// FadeOutWindow Class
// -----------------------------------------------------------------------------
public class FadeOutWindow extends UIStatic
{
	/**
	 * Object and method called once a fade finishes. ForceFadeOut sets both to null, so forced
	 * fades call nothing.
	 */
	private GameObject m_cCallbackObject = null;
	private String  m_sCallbackMethodName = null;
	/**
	 * Texture stretched over the full screen as the overlay.
	 */
	private String  m_sTexture = "GTI_Black.png";

	/**
	 * Durations, in the units SetEffectDestAlpha takes, for fading to opaque and back to clear.
	 */
	float 	m_fFadeOutTime = 0.5f;
	float 	m_fFadeInTime  = 0.5f;

	/**
	 * Text shown only after the overlay reaches full opacity.
	 */
	String 	m_sShowText = null;

	// -----------------------------------------------------------------------------
	// OnCreate
	// -----------------------------------------------------------------------------
	public void OnCreate()
	{
		super.OnCreate();

		m_bInited		= true;

		// add static to module
		ActivateOnModule();
		GetModule().AddSprite( this);
		MoveTop();

		// Sized to the whole screen so that the overlay covers everything.
		SetRealSize( new Vector( GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
		
	  	UITexture cTexture = new UITexture( m_sTexture, 2,2, 0,0, 2,2);
		SetNormalTexture( cTexture);
		SetFont( "MenuSmall");
	}

	// -----------------------------------------------------------------------------
	// StartFadeOut
	// -----------------------------------------------------------------------------
	public void StartFadeOut( GameObject cCallbackObject, String sMethod, boolean bShowPleaseWait)
	{		
		if (bShowPleaseWait)
			m_sShowText = "&PleaseWait&";
		else
			m_sShowText = null;

		((FadeOutModule)GetModule()).Activate();
		MoveTop();
		
		m_cCallbackObject  = cCallbackObject;
		m_sCallbackMethodName = sMethod;

		// Starts fully transparent and moves to opaque over m_fFadeOutTime. OnEffectAlphaEnd runs
		// when it gets there.
		SetTextureAlpha( 0);

		SetEffectDestAlpha( 1.0f, m_fFadeOutTime);

		CaptureMouse();
		CaptureKeyboard();
		Show();
	}

	// -----------------------------------------------------------------------------
	// ForceFadeOut
	// -----------------------------------------------------------------------------
	public void ForceFadeOut( boolean bShowPleaseWait)
	{		
		if (bShowPleaseWait)
			m_sShowText = "&PleaseWait&";
		else
			m_sShowText = null;

		GetModule().Activate();
		MoveTop();
		
		m_cCallbackObject  = null;
		m_sCallbackMethodName = null;

		// Becomes opaque at once with a zero-length effect and no callback.
		SetTextureAlpha( 1);
		Show();
		SetEffectDestAlpha( 1.0f, 0.0f);

		CaptureMouse();
		CaptureKeyboard();
	}


	// -----------------------------------------------------------------------------
	// StartFadeIn
	// -----------------------------------------------------------------------------
	public void StartFadeIn( GameObject cCallbackObject, String sMethod)
	{		
		m_sShowText = null;
		// Clears any text left from the fade-out before fading back in.
		SetText("");

		((FadeOutModule)GetModule()).Activate();
		MoveTop();
		
		m_cCallbackObject  = cCallbackObject;
		m_sCallbackMethodName = sMethod;

		SetTextureAlpha( 1);

		SetEffectDestAlpha( 0.0f, m_fFadeInTime);

		CaptureMouse();
		CaptureKeyboard();
		Show();
		// Show has just blocked input processing. This call lifts that block for the fade-in.
		GameObject.UnblockInputProcessing();
	}

	// -----------------------------------------------------------------------------
	// OnEffectAlphaEnd
	// -----------------------------------------------------------------------------
	public void OnEffectAlphaEnd()
	{
		super.OnEffectAlphaEnd();

		if (m_cCallbackObject != null && m_sCallbackMethodName != null)
		{
			// The callback is deferred to the end of the frame, not called from inside the effect.
			m_cCallbackObject.CallOnFrameEnd( m_sCallbackMethodName);
		}

		ClearCaptureMouse();
		ClearCaptureKeyboard();

		// The text appears only once the overlay is fully opaque.
		if (m_fTextureAlpha == 1.0f && m_sShowText != null)
			SetText( m_sShowText);

		ForceRender();

		// A fully transparent overlay is hidden, which unblocks input, and its module is
		// deactivated.
		if (m_fTextureAlpha == 0.0f)
		{
			Hide();
			((FadeOutModule)GetModule()).Deactivate();
		}

	}
	
	// -----------------------------------------------------------------------------
	// Show
	// -----------------------------------------------------------------------------
	public void Show()
	{
		super.Show();
		// Paired with Hide, which unblocks input processing again.
		GameObject.BlockInputProcessing();
	}
	
	// -----------------------------------------------------------------------------
	// Hide
	// -----------------------------------------------------------------------------
	public void Hide()
	{
		super.Hide();
		// Undoes the block that Show applied.
		GameObject.UnblockInputProcessing();
	}
}
