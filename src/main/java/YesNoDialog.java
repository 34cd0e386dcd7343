/**
 * Modal window dialog box with two buttons and one message text.
 */
public class YesNoDialog extends Window {
	/**
	 * Reference to dialog's yes button.
	 */
	Button btnYes = null;
	/**
	 * Reference to dialog's no button.
	 */
	Button btnNo = null;
	/**
	 * \brief Distance in pixels between dialog's yes and no buttons.
	 * @note The position of buttons depends on size of the window.
	 */
	int nSeparator = 10;
	/**
	 * String with question to be displayed in the dialog.
	 */
	String sQuestionText = null;
	/**
	 * Reference to dialog's text sprite.
	 */
	Sprite sprText = null;
	/**
	 * Texture's filename as string.
	 */
	String sBkgTex = "";
	/**
	 * Texture's relative rect.
	 */
	Rect rBkgTex = new Rect(0.0f, 0.0f, 1.0f, 1.0f);
	/**
	 * UI element data.
	 */
	UIElement uiBtnData = null;

	/**
	 * \brief Dialog initialization function.
	 * 
	 * The function initializes the dialog using the default font.
	 * Size of the dialog should be set manually after the initialization.
	 * @param module Module instance the dialog belongs to.
	 * @param sBkgTex Filename of dialog's background texture.
	 * @param rBkgTex Relative rect of the texture.
	 * @param uiBtnData Yes and No buttons UI element data.
	 * @param sQuestion String with question.
	 */
	void Init(Module module, String sBkgTex, Rect rBkgTex, UIElement uiBtnData, String sQuestion) {
		Init(module, sBkgTex, rBkgTex, uiBtnData, sQuestion, Fonts.GetDefaultFont());
	}

	/**
	 * \brief Dialog initialization function.
	 * 
	 * The function initializes the dialog.
	 * Size of the dialog should be set manually after the initialization.
	 * @param module Module instance the dialog belongs to.
	 * @param sBkgTex Filename of dialog's background texture.
	 * @param rBkgTex Relative rect of the texture.
	 * @param uiBtnData Yes and No buttons UI element data.
	 * @param sQuestion String with question.
	 * @param sFont Name of the font used for the question.
	 */
	void Init(Module module, String sBkgTex, Rect rBkgTex, UIElement uiBtnData, String sQuestion, String sFont) {
		// backup values
		this.sBkgTex = sBkgTex;
		// A null rect keeps the full default rect and selects the SetBackground path below.
		if(rBkgTex != null)
			this.rBkgTex = rBkgTex;
		this.uiBtnData = uiBtnData;
		sQuestionText = sQuestion;
		SetModule(module);
		// window properties
		ProcessMouse(true);
		MoveTop();
		// bring the cursor at the top
		Cursor cursor = module.GetCursor();
		if(cursor != null) {
			// The dialog is raised again and then the cursor, so the cursor stays drawn above the
			// dialog.
			MoveTop();
			cursor.MoveTop();
		}
		// create the text
		sprText = (Sprite)CreateObject("Sprite");
		AddChild(sprText);
		// text properties
		sprText.SetTextPosFlags(ESpriteText.HORIZ_MIDDLE|ESpriteText.VERT_MIDDLE);
		sprText.SetFont(sFont);
		sprText.DisplayText(sQuestionText);
		sprText.Show();
		// set the texture
		if(rBkgTex != null) {
			int nTex = AddTexture(sBkgTex);
			if(nTex != 0) // is texture valid?
				SetTexture(nTex, this.rBkgTex);
		} else SetBackground(sBkgTex);
		Show();
		// create yes/no buttons
		btnYes = (Button)CreateObject("Button");
		AddChild(btnYes);
		AddChildWnd(btnYes, this);
		// uiBtnData must not be null; its size and textures are shared by both buttons.
		btnYes.Init(new UIElement(3, 0, new Vector(), uiBtnData.vSize,
			uiBtnData.sUncheckedTex, uiBtnData.sCheckedTex,
			uiBtnData.sDisabledTex, uiBtnData.sHighlightedTex,
			1, ""), module);
		btnYes.DisplayText(Text.Get("&BtnYes&"));
		// create no button
		btnNo = (Button)CreateObject("Button");
		AddChild(btnNo);
		AddChildWnd(btnNo, this);
		btnNo.Init(new UIElement(4, 0, new Vector(), uiBtnData.vSize,
			uiBtnData.sUncheckedTex, uiBtnData.sCheckedTex, 
			uiBtnData.sDisabledTex, uiBtnData.sHighlightedTex,
			1, ""), module);
		btnNo.DisplayText(Text.Get("&BtnNo&"));
		PositionButtons();
		// set the main dialog's flag
		SetModal();
		CaptureMouse();
	}

	/**
	 * \brief Function sets the position of yes/no buttons.
	 * 
	 * The function sets the position of yes/no buttons to default positions based on
	 * size and the size of the two buttons. This function can be used after dialog's size
	 * has been modified and you want to preserve default button placement.
	 */
	private static Vector sm_vrNoYesPos = new Vector(0.0f,0.0f,0.0f);
	/**
	 * These static scratch vectors are shared by every dialog and are overwritten before each use.
	 */
	private static Vector sm_vrPosSize = new Vector(0.0f,0.0f,0.0f);
	void PositionButtons() {
		// SetSize can run before Init has created the children, so positioning is skipped until
		// all three exist.
		if(btnYes != null && btnNo != null && sprText != null) {
			Vector vSize = GetSize();
			// Yes and No are centred as one group with nSeparator between them, at two thirds of
			// the height. Example: width 300, buttons 80 wide, gap 10 gives Yes at x =
			// (300-80-80-10)/2 = 65 and No at 65+80+10 = 155; height 150 puts both at y = 100.
			sm_vrNoYesPos.Set((vSize.fX - btnYes.GetSize().fX - btnNo.GetSize().fX - nSeparator) / 2.0f,
				vSize.fY / 3.0f * 2.0f, 0.0f);
			btnYes.SetRelativePos(sm_vrNoYesPos);
			sm_vrNoYesPos.Set(sm_vrNoYesPos.fX + btnYes.GetSize().fX + nSeparator, sm_vrNoYesPos.fY, 0.0f);
			btnNo.SetRelativePos(sm_vrNoYesPos);
			// The text band starts at a quarter of the height and is a third tall, so it ends at
			// 7/12 of the height, above the buttons. With height 150 it spans 37.5 to 87.5.
			sm_vrPosSize.Set(0.0f, vSize.fY / 4.0f, 0.0f);
			sprText.SetRelativePos(sm_vrPosSize);
			sm_vrPosSize.Set(vSize.fX, vSize.fY / 3.0f, 0.0f);
			sprText.SetSize(sm_vrPosSize);
		}
	}

	/**
	 * \brief Function received by dialog when one of its buttons is pressed.
	 * 
	 * @param btnSender Button which has been pressed; may be null.
	 * 
	 * \brief Metoda wywoływana w dialogu w przypadku wciśnięcia jednego z przycisków.
	 */
	void OnButton(Button btnSender) {
		// release the modal state and the mouse capture
		ClearModal();
		// Modal state and capture are released even when no sender is given.
		ClearCaptureMouse();
		if(btnSender == null)
			return;
		if(wndParent != null)
			wndParent.CallOnButton(btnSender);
	}

	private static Vector sm_vrPos = new Vector(0.0f,0.0f,0.0f);
	/**
	 * \brief Function sets new size of the dialog.
	 * 
	 * The dialog is centered on the screen and its buttons are repositioned.
	 * @param vNewSize Vector with the new size expressed in pixels.
	 */
	@Override
	public void SetSize(Vector vNewSize) {
		super.SetSize(vNewSize);
		// the dialog should be in the middle of the screen
		sm_vrPos.Set((GameObject.GetScreenWidth() - vNewSize.fX) / 2.0f,
			(GameObject.GetScreenHeight() - vNewSize.fY) / 2.0f, 0.0f);
		SetPos(sm_vrPos);
		PositionButtons();
	}

	/**
	 * \brief Function destroying the dialog.
	 */
	void Destroy() {
		// remove the dialog's children sprites
		module.RemoveSprite(btnYes);
		module.RemoveSprite(btnNo);
		module.RemoveSprite(sprText);
	}
}
