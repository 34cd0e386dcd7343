/**
 * On focus, a hidden copy of the button's text is laid over the label and animated every frame.
 * Its scale grows from the current font scale to m_fInflateRatio times that scale, while its alpha
 * fades from 0.75 to 0. OnInit creates and configures the copy, and OnFocusDisplay sets the start
 * and target values. OnFrame steps both values toward their targets by the elapsed time and hides
 * the copy when the animation finishes. DisplayText and SetText forward the text so the copy stays
 * in step, and OnDestroy detaches and deletes it.
 */
public class UIMenuButtonInflateText extends UIMenuButton {
  UIStatic m_cInflatedText = null;
  
  float m_fInflateSpeed = 8f;
  float m_fCurrTextInflate = 1f;
  float m_fDestTextInflate = 1f;
  float m_fInflateRatio = 4f;
  
  float m_fCurrTextInflateAlpha = 1;
  float m_fDestTextInflateAlpha = 1;
  float m_fInflateAlphaSpeed = 3.5f;
  
  public void OnInit() {
    super.OnInit();
    
    
    SetAlphaForText( 0.75f );
    
    ActivateOnModule();
    
    if ( m_cInflatedText == null ) {
      m_cInflatedText = (UIStatic)CreateObject( "UIStatic" );
      if ( m_wndParent != null ) m_wndParent.AddChild( m_cInflatedText );
    }
    
    // This button's settings are copied into the overlay first. Then its id, visibility and
    // parent-positioning and parent-sizing flags are overridden so the overlay is laid out on its
    // own.
    m_cInflatedText.Copy( m_cInflatedText, this );
    m_cInflatedText.m_sId = "INFLATE_TEXT";
    m_cInflatedText.OnInit();
    m_cInflatedText.SetVisible( false );
    m_cInflatedText.m_bParentPositioning = false;
    m_cInflatedText.m_bParentSizingX = false;
    m_cInflatedText.m_bParentSizingY = false;
    
    m_cInflatedText.m_bFitTextSize = false;
    m_cInflatedText.m_vFitTextSizeMargin = null;
    // When the button has no texture, the overlay text is centered.
    if ( m_cCurTexture == null ) m_cInflatedText.m_nTextPosFlags = ESpriteText.CENTER;
    
    
    m_cInflatedText.UpdateLogicSizeAndPos( GetSize(), GetPos() );
    m_cInflatedText.OnSizeAndPos();
    
    m_cInflatedText.DisplayText(); 
    m_cInflatedText.SetTextureAlpha( 0f );
    
    
    
    m_fNormalFontScale = Module.fonts.GetProperFontScale( m_sFontId, m_fFontScale );
    m_fFocusFontScale = m_fNormalFontScale*1.1f;
    
  }
  
  
  float m_fNormalFontScale=0, m_fFocusFontScale=0;
  public void OnFocusDisplay() {
    if ( m_bDisabled ) return;
    
    
    super.OnFocusDisplay();
    if ( !m_bFocus ) {
      SetTextMaterial( "text_sprite.mat" );
      return;
    }
    
    
    m_cInflatedText.MoveTop();
    // The overlay is sized to the text extent and placed at the button position plus the text
    // offset.
    m_cInflatedText.UpdateLogicSizeAndPos( GetTextExtent(), GetPos().AddStatic(GetTextPos()) );
    m_cInflatedText.OnSizeAndPos();
    m_cInflatedText.SetVisible( true );
    
    
    m_fCurrTextInflate = GetFontScale();
    // With a font scale of 1 and a ratio of 4, the scale runs from 1 to 4; at a speed of 8 per
    // second this takes 0.375 s, while the alpha falls from 0.75 to 0 at 3.5 per second in about
    // 0.21 s.
    m_fDestTextInflate = m_fInflateRatio*GetFontScale();
    
    
    m_fCurrTextInflateAlpha = 0.75f;
    m_fDestTextInflateAlpha = 0f;
    SetTextMaterial( "text_sprite_pulse.mat" );

    
  } // OnFocusDisplay()
  
  float l_fPrevTime = 0;
  public void OnFrame() {
    // The first frame uses a zero delta. A negative delta, which means the clock went backwards,
    // is clamped to zero.
    if ( l_fPrevTime == 0 ) l_fPrevTime = GetTime();
    float fTimeDelta = GetTime() - l_fPrevTime;
    if ( fTimeDelta < 0 ) { fTimeDelta = 0; l_fPrevTime = GetTime(); }
    l_fPrevTime = GetTime();
    super.OnFrame();
    
    
    // Once both values have reached their targets, there is nothing left to step.
    if ( m_fCurrTextInflate == m_fDestTextInflate && m_fCurrTextInflateAlpha == m_fDestTextInflateAlpha ) return;
    
    
    if ( m_fCurrTextInflate < m_fDestTextInflate ) {
      m_fCurrTextInflate = m_fCurrTextInflate + fTimeDelta*m_fInflateSpeed;
      // Clamping stops the value from overshooting, so the equality checks can become true and end
      // the animation.
      if ( m_fCurrTextInflate > m_fDestTextInflate ) m_fCurrTextInflate = m_fDestTextInflate;
    }
    else if ( m_fCurrTextInflate > m_fDestTextInflate ) {
      m_fCurrTextInflate = m_fCurrTextInflate - fTimeDelta*m_fInflateSpeed;
      if ( m_fCurrTextInflate < m_fDestTextInflate ) m_fCurrTextInflate = m_fDestTextInflate;
    }
    
    if ( m_fCurrTextInflateAlpha < m_fDestTextInflateAlpha ) {
      m_fCurrTextInflateAlpha = m_fCurrTextInflateAlpha + fTimeDelta*m_fInflateAlphaSpeed;
      if ( m_fCurrTextInflateAlpha > m_fDestTextInflateAlpha ) m_fCurrTextInflateAlpha = m_fDestTextInflateAlpha;
    }
    else if ( m_fCurrTextInflateAlpha > m_fDestTextInflateAlpha ) {
      m_fCurrTextInflateAlpha = m_fCurrTextInflateAlpha - fTimeDelta*m_fInflateAlphaSpeed;
      if ( m_fCurrTextInflateAlpha < m_fDestTextInflateAlpha ) m_fCurrTextInflateAlpha = m_fDestTextInflateAlpha;
    }
    
    if ( m_cInflatedText != null ) {
      m_cInflatedText.m_fFontScale = m_fCurrTextInflate;
      m_cInflatedText.m_fCurTextAlpha = m_fCurrTextInflateAlpha;
      m_cInflatedText.DisplayText();
    }
    
    
    // The overlay is hidden once both values have settled, or sooner if the button itself is not
    // actually visible.
    if ( m_fCurrTextInflate == m_fDestTextInflate && m_fCurrTextInflateAlpha == m_fDestTextInflateAlpha || !IsActuallyVisible() ) {
      m_cInflatedText.SetVisible( false );
    }
  } // OnFrame()
  
  
  
  public void DisplayText( String sText ) {
    super.DisplayText( sText );
    
    
    if ( m_cInflatedText != null ) m_cInflatedText.DisplayText( sText );
  }
  
  public void SetText( String sText ) {
    super.SetText( sText );
    
    
    if ( m_cInflatedText != null ) m_cInflatedText.SetText( sText );
  }
  
  public void OnDestroy() {
    super.OnDestroy();
    
    
    if ( m_cInflatedText != null ) {
      // The overlay is detached from its parent and from the sprite list before it is deleted.
      // Nulling the field makes later DisplayText and SetText calls skip it.
      m_cInflatedText.Remove();
      RemoveSprite( m_cInflatedText );
      
      
      m_cInflatedText.delete();
      m_cInflatedText = null;
    }
  } // OnDestroy()
} // class UIMenuButtonInflateText
