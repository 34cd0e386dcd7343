/**
 * A ten-dot slider with left and right arrows. m_nValue runs from 0 to 10 and equals the number of
 * checked dots. Dot clicks, arrow clicks and arrow keys all go through OnDot, which sets the
 * value, checks every dot up to it and raises command 7. UpdateButtons then disables whichever
 * arrow sits at an end of the range. Holding an arrow key repeats the step every 0.2 s until the
 * key is released. UpdateElements lays out the dots and arrows inside ID_SLIDER and narrows the
 * label to the space left of the left arrow.
 */
public class UIOptionsControlSlider extends UIOptionsControl {
  static final String ID_DOT = "ID_DOT_";
  static final String ID_BTN_LEFT = "ID_BTN_LEFT";
  static final String ID_BTN_RIGHT = "ID_BTN_RIGHT";

  java.util.Vector m_vDots = new java.util.Vector();
  UIButton m_cBtnLeft = null;
  UIButton m_cBtnRight = null;
  int m_nValue = 0;


  public void OnInit() {
    super.OnInit();

    m_cBtnLeft = (UIButton) GetElem(ID_BTN_LEFT);
    m_cBtnRight = (UIButton) GetElem(ID_BTN_RIGHT);

    // Exactly ten dot elements are expected, named ID_DOT_0 to ID_DOT_9.
    for (int i = 0; i < 10; ++i) {
      UIButton cDot = (UIButton) GetElem(ID_DOT + i);
      cDot.m_bListboxButton = true;
      m_vDots.addElement(cDot);
      cDot.Show();
    }

    // UpdateElements returns early while the arrow width is still zero, so layout is retried at
    // frame end and again on every resize.
    CallOnFrameEnd("UpdateElements");
  }

  public void OnSizeAndPos() {
    super.OnSizeAndPos();
    UpdateElements();
  }

  int GetValue() {
    return m_nValue;
  }

  void SetValue(int nValue) {
    // A value n maps to dot index n-1. SetValue(0) passes -1, which unchecks every dot and sets
    // m_nValue to 0.
    OnDot(nValue - 1);
    UpdateButtons();
  }

  void UpdateElements() {
    if (!m_bInited || m_vDots.size() == 0) return;

    float fArrowWidth = m_cBtnLeft.GetSize().fX;
    if (fArrowWidth == 0) return;
    // For example, with a slider 300 wide and arrows 20 wide, the slider width is 240, the total
    // gap is 48 and each dot is (240-48)/10 = 19.2 wide.
    float fSliderWidth = (int) (GetElem("ID_SLIDER").GetSize().fX - fArrowWidth * 3);
    float fSumGapWidth = (int) (0.2f * fSliderWidth);
    float fSliderPosX = (int) (GetElem("ID_SLIDER").GetPos().fX + fArrowWidth * 1.5f);
 
    float fDotWidth = (fSliderWidth - fSumGapWidth) / 10f;
    // The width is rounded up only when its fractional part is above 0.66: 19.7 becomes 20, but
    // 19.2 stays fractional.
    if (fDotWidth - (int) fDotWidth > 0.66f) fDotWidth = (int) fDotWidth + 1;

    float fDotHeight = (int) ((UIWindow) m_vDots.elementAt(0)).GetSize().fY;
    float fPosY = (int) ((UIWindow) m_vDots.elementAt(0)).GetPos().fY;
    float fGap = (int) (fSumGapWidth / 9f);

    m_cBtnRight.SetRealPos(new Vector(fSliderPosX + fSliderWidth + fArrowWidth * 0.5f, m_cBtnRight.GetPos().fY, 0));
    // Dots are placed from right to left, starting just left of the right arrow. Each step moves
    // left by one dot width plus one ninth of the total gap, truncated to whole units.
    float fPos = (int) (m_cBtnRight.GetPos().fX - fArrowWidth * 0.5f - fDotWidth);

    Vector vSize = new Vector(fDotWidth, fDotHeight, 0);
    Vector vPos = new Vector(fPos, 0, 0);
    for (int i = m_vDots.size() - 1; i >= 0; --i) {
      UIWindow cDot = (UIWindow) m_vDots.elementAt(i);
      vSize.Round();
      cDot.SetRealSize(vSize);
      vPos.fX = (int) fPos;
      vPos.fY = fPosY;
      vPos.Round();
      cDot.SetRealPos(vPos);


      fPos -= fDotWidth + fSumGapWidth / 9f;
      fPos = (int) fPos;
    }

    m_cBtnLeft.SetRealPos(new Vector(GetElem(ID_DOT + 0).GetPos().fX - fArrowWidth * 1.5f,
                                     m_cBtnLeft.GetPos().fY, 0));


    // The label stops 3 units short of the left arrow, measured on an 800-wide reference and
    // scaled to the screen. SetLabel then splits the text again for the new width.
    float fLabelWidth = (m_cBtnLeft.GetPos().fX - m_cLabel.GetPos().fX - 3.f*GameObject.GetScreenWidth()/800f);
    vSize = m_cLabel.GetSize();
    vSize.fX = fLabelWidth;
    m_cLabel.SetRealSize(vSize);
    if (m_cLabel2 != null) m_cLabel2.OnSizeAndPos();
    SetLabel(m_sLabel);

  } // UpdateElements()

  void OnUICommand(UIWindow cSender, int nCommand) {
    super.OnUICommand(cSender, nCommand);

    // Only commands 0 and 1 from child elements change the value. Dot senders are recognised by
    // their id prefix.
    if (nCommand == 0 || nCommand == 1) {
      if (cSender.m_sId.startsWith(ID_DOT)) OnDot(cSender.m_sId);
      else
        if (cSender.m_sId.equals(ID_BTN_LEFT)) OnLeftBtn();
        else
          if (cSender.m_sId.equals(ID_BTN_RIGHT)) OnRightBtn(); // Process UIControlSlider buttons
    }

    UpdateButtons();
  } // OnUICommand()

  void UpdateButtons() {
    if (m_bDisabled) return;

    // A value of 0 disables the left arrow and a value of 10 disables the right one. A disabled
    // arrow also loses focus.
    if (m_nValue == 0) {
      m_cBtnLeft.SetDisabled(true);
      if (m_cBtnLeft.m_bFocus) m_cBtnLeft.SetFocus(false); // if necessary
    } else
      m_cBtnLeft.SetDisabled(false);
    if (m_nValue == 10) {
      m_cBtnRight.SetDisabled(true);
      if (m_cBtnRight.m_bFocus) m_cBtnRight.SetFocus(false); // if necessary
    } else
      m_cBtnRight.SetDisabled(false);
  } // UpdateButtons()

  void OnLeftBtn() {
    if (m_nValue > 0) SetValue(m_nValue - 1);
  }

  void OnRightBtn() {
    // The upper bound is the dot count, which is 10.
    if (m_nValue < m_vDots.size()) SetValue(m_nValue + 1);
  }

  void OnKeyPressed(int nKey, char nAsci) {
    if (m_bFocus) ProcessKeyPressed(nKey);
  }

  /**
   * This Idle state handler adds active, disabled and edit-state checks before key handling.
   */
  public class Idle extends UIButton.Idle {
    void OnKeyPressed(int nKey, char nAsci) {
      if (!m_bActive || m_bDisabled) return;
      // getting edit state defines permitance of data editing
      if (m_bEditState) return;

      if (!m_bFocus) return;

      ProcessKeyPressed(nKey);
    }
  } // class Idle

  void ProcessKeyPressed(int nKey) {
    // 203 / 205: left / right arrow key codes
    switch (nKey) {
    case 203:
      OnLeftBtn();
      m_cBtnLeft.m_bPlayCheckSound = true;
      m_cBtnLeft.OnCheckSound();
      // The key press repeats the step every 0.2 s. The opposite direction's repeat is cancelled,
      // and any other key cancels both.
      CallMethodEvery("OnLeftBtn", 0.2f);
      DisableCallMethod("OnRightBtn");
      break;
    case 205:
      OnRightBtn();
      m_cBtnRight.m_bPlayCheckSound = true;
      m_cBtnRight.OnCheckSound();
      CallMethodEvery("OnRightBtn", 0.2f);
      DisableCallMethod("OnLeftBtn");
      break;
    default:
      DisableCallMethod("OnLeftBtn");
      DisableCallMethod("OnRightBtn");
    }

    UpdateButtons();
  } // ProcessKeyPressed()

  void OnKeyReleased(int nKey, char nAsci) {
    if (!m_bActive || m_bDisabled) return;
    // getting edit state defines permitance of data editing
    if (m_bEditState) return;

    if (!m_bFocus) return;

    // Releasing any key stops both repeats.
    DisableCallMethod("OnLeftBtn");
    DisableCallMethod("OnRightBtn");
  }

  void OnDot(String sDotId) {
    // Only the last character is parsed, which covers the single-digit indices 0 to 9.
    int nDot = Integer.parseInt(sDotId.substring(sDotId.length() - 1, sDotId.length()));
    OnDot(nDot);
  }

  void OnDot(int nDot) {

    m_nValue = nDot + 1;

    for (int i = 0; i < m_vDots.size(); ++i) {
      if (i <= nDot) ((UIButton) m_vDots.elementAt(i)).SetCheck(true);
      else
        ((UIButton) m_vDots.elementAt(i)).SetCheck(false);
    }
    // Command 7 is raised on every call, even when the value does not change.
    Command(this, 7);
  } // OnDot()

  public void SetDisabled(boolean bDisabled) {
    // Before OnInit, the arrow fields are still null.
    if (!m_bInited) return;

    super.SetDisabled(bDisabled);

    boolean bActive = m_bActive;
    // The active state is forced on while the children are updated, then restored.
    SetActive(true);

    m_cBtnLeft.SetDisabled(bDisabled);
    m_cBtnRight.SetDisabled(bDisabled);
    for (int i = 0; i < m_vDots.size(); ++i) {
      ((UIButton) m_vDots.elementAt(i)).SetDisabled(bDisabled);
    }

    SetActive(bActive);
  } // SetDisabled()
} // class UIOptionsControlSlider extends UIOptionsControl
