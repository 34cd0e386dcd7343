/**
 * An option row whose label can span two lines. SetLabel measures the label; when the text wraps,
 * it puts the first line in the main label at the top and the rest in a second label at the
 * bottom, created only when first needed. A hidden 1x1 tooltip dummy is created the first time a
 * non-null tooltip is set, and it is shown only while the control is disabled. Focus changes are
 * reported up the supervisor chain to the enclosing UserInterface, if that implements
 * ITootTipTarget. OnInit must run before SetLabel, because it looks up m_cLabel.
 */
public class UIOptionsControl extends UIMenuButton implements IToolTipSource {
  static final String ID_LABEL = "ID_LABEL";

  protected String m_sLabel = null;

  private String m_sToolTip = null;
  UIToolTipDummy m_cToolTipDummy = null;

  UIStatic m_cLabel = null;

  UIStatic m_cLabel2 = null;

  public String GetToolTip() {
    return m_sToolTip;
  }

  public void SetToolTip(String sTip) {
    m_sToolTip = sTip;
    if (m_sToolTip != null && m_cToolTipDummy == null) {
      m_cToolTipDummy = (UIToolTipDummy) CreateObject("UIToolTipDummy");
      AddElement(m_cToolTipDummy);
      m_cToolTipDummy.SetLogicPos(Vector.Zero);
      m_cToolTipDummy.SetLogicSize(Vector.GiveTemp(1, 1, 0));
      m_cToolTipDummy.Hide();
      m_cToolTipDummy.SetToolTip(m_sToolTip);
    }
  }

  public void CreateLabel2() {
    // The second label is a child of the first and is copied from it. It is then aligned to the
    // bottom and sized to its parent, and it stays hidden until a wrapped label needs it.
    m_cLabel2 = (UIStatic) m_cLabel.CreateAndAddChildElement(m_cLabel.m_sClassName, "ID_LABEL_2");

    m_cLabel.Copy((UIWindow) m_cLabel2, (UIWindow) m_cLabel);

    m_cLabel2.m_nParentAlignX = 0;
    m_cLabel2.m_nParentAlignY = 2;
    m_cLabel2.m_bParentSizingX = true;
    m_cLabel2.m_bParentSizingY = true;
    m_cLabel2.m_bParentPositioning = true;
    m_cLabel2.SetLogicSize(Vector.GiveTemp(1, 1, 0));
    m_cLabel2.SetLogicPos(Vector.Zero);
    m_cLabel2.OnSizeAndPos();
    m_cLabel2.Hide();
  }

  public void OnInit() {
    super.OnInit();

    m_cLabel = (UIStatic) GetElem(ID_LABEL);

    m_cLabel.SetTextPosFlags(ESpriteText.MULTILINE | ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_LEFT);
  }

  float _fShiftTop = -2;
  float _fShiftBottom = 3;

  void SetLabel(String sLabel) {
    m_sLabel = sLabel;
    m_cLabel.SetText(sLabel);
    if (sLabel != null && sLabel.length() > 0) {
      m_cLabel.SetTextPosFlags(ESpriteText.HORIZ_LEFT | ESpriteText.VERT_TOP | ESpriteText.MULTILINE);
      // The lines are measured while the top-aligned multiline flags are in effect.
      String[] aText = m_cLabel.GetTextLines(sLabel);
      if (aText.length == 1) {
        m_cLabel.SetTextPosFlags(ESpriteText.HORIZ_LEFT | ESpriteText.VERT_MIDDLE | ESpriteText.MULTILINE);
        m_cLabel.SetFontCharactersShiftV(0f);
        if (m_cLabel2 != null) m_cLabel2.Hide();
      } else if (aText.length > 1) {

        // Lines three onward are joined onto the second line with no separator, so at most two
        // lines are shown. For example, ["a","b","c"] leaves "bc" in aText[1].
        if (aText.length > 2) {
          for (int i = 2; i < aText.length; ++i) {
            aText[1] += aText[i];
          }
        }

        m_cLabel.SetTextPosFlags(ESpriteText.HORIZ_LEFT | ESpriteText.VERT_TOP);
        // The vertical shift scales with screen height against a reference height of 600: at a
        // height of 900 it is -2 * 1.5 = -3.
        m_cLabel.SetFontCharactersShiftV(_fShiftTop * (GameObject.GetScreenHeight() / 600.f));

        m_cLabel.SetText(aText[0]);

        if (m_cLabel2 == null) CreateLabel2();

        m_cLabel2.Show();
        m_cLabel2.SetTextPosFlags(ESpriteText.HORIZ_LEFT | ESpriteText.VERT_BOTTOM);
        m_cLabel2.SetText(aText[1]);
      }
    }
  } // SetLabel()

  void SetFocus(boolean bFocus) {
    super.SetFocus(bFocus);
    // Если нужно, показываем примечания
    UIControlObject cSupervisor = m_cSupervisor;
    // A UserInterface must exist above this control; otherwise the walk reaches a null supervisor
    // and throws.
    while (!(cSupervisor instanceof UserInterface))
      cSupervisor = cSupervisor.m_cSupervisor;
    if ((cSupervisor instanceof ITootTipTarget)) {
      // 0 reports that focus was gained, and 1 that it was lost.
      if (bFocus) ((ITootTipTarget) cSupervisor).OnFocusFrom(this, 0); else
        ((ITootTipTarget) cSupervisor).OnFocusFrom(this, 1);
    } // Надо показать/скрыть текст примечаний
  } // SetFocus()

  void SetDisabled(boolean bDisabled) {
    super.SetDisabled(bDisabled);
    // The tooltip dummy is visible only while the control is disabled.
    if (m_cToolTipDummy != null) m_cToolTipDummy.SetVisible(bDisabled);
  }

} // class UIOptionsControl // extends UIMenuButton implements IToolTipSource
