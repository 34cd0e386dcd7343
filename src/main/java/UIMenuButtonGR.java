/**
 * Shifts the button's text to the right by a fixed fraction of the screen width. The shift is
 * re-applied from a base position that is remembered once, before or after each call that can
 * reset where the text is placed. The base is captured in OnInit, or on the first OnFrame where
 * GetTextPos returns non-null. Each re-apply copies the base into a new Vector, so the base itself
 * is never changed.
 */
public class UIMenuButtonGR extends UIMenuButton {
  UIStatic m_cText = null;
  
  public void OnInit() {
    
    super.OnInit();
    
    
    ActivateOnModule();
    
    
    UpdateParentPos();
    ReloadSizeAndPos();
    
    
    // The base is captured only once, so later calls never overwrite it and the shift never builds
    // up from frame to frame.
    if ( m_vInitPos == null ) m_vInitPos = GetTextPos();
    
    
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      // With m_fShiftX at 0.052 and a screen 1280 wide, the text sits 66.56 units to the right of
      // the base position.
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
  }
  
  
  
  
  Vector m_vInitPos = null;
  float m_fShiftX = 0.052f;
  public void OnFocusDisplay() {
    // A disabled button skips focus display entirely, so no focus highlight appears.
    if ( m_bDisabled ) return;
    
    
    super.OnFocusDisplay();
  }
  
  public void OnFrame() {
    // Capture is retried here if GetTextPos was null during OnInit; until it succeeds, no shift is
    // applied.
    if ( m_vInitPos == null ) {
      m_vInitPos = GetTextPos();
      if ( m_vInitPos != null ) {
        Vector vPos = new Vector( m_vInitPos );
        vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
        SetTextPos( vPos.fX, vPos.fY );
      }
    }
    else {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.OnFrame();
  }
  
  public void SetDisabled( boolean bDisabled ) {
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.SetDisabled( bDisabled );
  }
  
  public void SetFocus( boolean bActive ) {
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.SetFocus( bActive );
  }
  
  public void DisplayText( String sText ) {
    super.DisplayText( sText );
    
    
    // Here the shift is applied after the base call, while the other overrides apply it before
    // calling super.
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
  }
  
  public void SetText( String sText ) {
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.SetText( sText );
  }
  
  public void Show() {
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.Show();
  }
  
  public void Hide() {
    if ( m_vInitPos != null ) {
      Vector vPos = new Vector( m_vInitPos );
      vPos.fX += m_fShiftX*GameObject.GetScreenWidth();
      SetTextPos( vPos.fX, vPos.fY );
    }
    
    
    super.Hide();
  }
  
  public void OnDestroy() {
    super.OnDestroy();
  }
} // class UIMenuButtonGR
