/**
 * A single-line text input built on a button. Checking it saves the current text, routes keyboard
 * input to it and captures the mouse. Key releases then append printable characters, Backspace
 * trims the last one, Enter commits and Escape restores the saved text. Enter and Escape both
 * uncheck the control and fire CallOnButton with nIDExtra set to EDIT_OK or EDIT_CANCEL. Every
 * text change goes through UpdateText, which builds the displayed string (asterisks in password
 * mode), redraws it and, while checked, shows a blinking cursor sprite after the text. Clicking
 * outside with either mouse button acts like Enter.
 */
class Edit extends Button
{
	/**
	 * Written to nIDExtra just before CallOnButton so the handler can tell a commit from a cancel;
	 * SetCheck resets nIDExtra to -1, so these values are only visible inside that callback.
	 */
	static final int	EDIT_OK = 1;
	static final int	EDIT_CANCEL = 2;

	// Keys states
	boolean             bLCtrl = false;
	boolean             bRCtrl = false;
    boolean             bLAlt = false;
    boolean             bRAlt = false;
	boolean             bLShift = false;
	boolean             bRShift = false;

	/**
	 * Restore point used by Escape; it is captured when editing starts and again whenever SetText
	 * is called.
	 */
	String              sOldText = "";

	/**
	 * Only ever grows, so it holds at least as many asterisks as the longest text seen; UpdateText
	 * shows a prefix of it as long as the real text.
	 */
	String              sPassText = "";                         // Asterisks

	int                 m_nTextPosFlags = ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_LEFT;

	Sprite              m_cCursorSprite = null;
	String              m_sCursorSign = "_";
	float               m_fCursorBlinkPeriod = 0.5f;

	/**
	 * When a limit is set, CheckExtent compares character count only and skips the pixel-width
	 * test entirely.
	 */
	int                 nCharsLimit = -1;                       // If (-1) - then no limit else char limit
	boolean             m_bSetUpper = false;                    // Convert entered text to upper case
	boolean             m_bIsPassword = false;                  // If true - will display like this: *****

	void Init(UIElement data, Module pModule)
	{
		super.Init(data, pModule);
		// SetTextPosFlags uses the cursor sprite without a null check, and UpdateText calls it, so
		// the sprite has to exist before any text update.
		InitCursorSprite();
	}

	void InitCursorSprite()
	{
		// The guard keeps Init and SetFont from adding a second cursor child.
		if(m_cCursorSprite != null)
			return;

		m_cCursorSprite = (Sprite)CreateObject("Sprite");
		AddChild(m_cCursorSprite);
		m_cCursorSprite.SetSize(new Vector(20, 20, 0));
		m_cCursorSprite.Hide();
	}

	// UI
	void SetCheck(boolean bCheck)
	{
		nIDExtra = -1;
		// A disabled control ignores check changes and keeps its current state and text.
		if(nBtnState == 2048)                   // disabled
			return;

		if(bCheck)
		{
			if(nCheckedTex != 0)
				SetTexture(nCheckedTex, rCheckedTex);

			// Copied before any key is handled so Escape can bring back the text as it was when
			// editing began.
			sOldText = new String(sText);
			nBtnState = 512;

			ProcessKb(true);
			UpdateText();
			CaptureMouse();
		}
		else
		{
			if(nUncheckedTex != 0)
				SetTexture(nUncheckedTex, rUncheckedTex);

			nBtnState = 256;
			UpdateText();

			ProcessKb(false);
			ClearCaptureMouse();
		}
	}

	public void SetTextPosFlags(int nFlags)
	{
		m_nTextPosFlags = nFlags;
		super.SetTextPosFlags(nFlags);
		m_cCursorSprite.SetTextPosFlags(nFlags);
	}

 	public boolean SetFont(String sFont)
 	{
		boolean bRet = super.SetFont(sFont);

		if(m_cCursorSprite == null)
			InitCursorSprite();

		m_cCursorSprite.SetFont(sFont);
		// Resizes the cursor sprite to fit the cursor sign in the new font.
		m_cCursorSprite.DisplayTextFitSize(m_sCursorSign);
		return bRet;
	}

	void OnKeyPressed(int nKey, char nAsci)
	{
		switch(nKey)
		{
		case 29    : bLCtrl = true; break;      // left Ctrl
		case 42    : bLShift = true; break;     // left Shift
		case 54    : bRShift = true; break;     // right Shift
		case 56    : bLAlt = true; break;       // left Alt
		case 184   : bRAlt = true; break;       // right Alt
		case 157   : bRCtrl = true; break;      // right Ctrl
		default    : break;
		}
	}

	void OnKeyReleased(int nKey, char nAsci)
	{
		String sChr = "";
		char chr = ' ';

		switch(nKey)
		{
		case 29    : bLCtrl = false; break;     // left Ctrl
		case 42    : bLShift = false; break;    // left Shift
		case 54    : bRShift = false; break;    // right Shift
		case 56    : bLAlt = false; break;      // left Alt
		case 184   : bRAlt = false; break;      // right Alt
		case 157   : bRCtrl = false; break;     // right Ctrl
		case 28    : OnKeyEnter();  break;      // Enter
		case 14    : OnKeyBackspace(); break;   // Backspace
		case 1     : OnKeyEscape(); break;      // Escape
		default :
			{
				chr = nAsci;
				sChr += chr;

				// A character is appended only when no Ctrl or Alt key is held, it is not a
				// control character, and the longer text passes CheckExtent; Shift does not block
				// input. For example, releasing A while holding Ctrl adds nothing.
				if(false == bLAlt && false == bRAlt && false == bRCtrl && false == bLCtrl && !Character.isISOControl(chr) && true == CheckExtent(sText + chr))
					sText += sChr;

				// Applied to the whole text after every ordinary key release, even when nothing
				// was appended.
				if(m_bSetUpper)
					sText = GameObject.TextToUpperCase(sText);
				break;
			}
		}

		UpdateText();
		return;
	}

	boolean CheckExtent(String sText)
	{
		// For example, with a limit of 5, "abcde" passes and "abcdef" is rejected.
		if(-1 != nCharsLimit)
			return sText.length() <= nCharsLimit;

		// Three trailing spaces act as the margin; the text is rejected once its padded width
		// reaches the control's width.
		String sTest = new String(sText) + "   ";
		Vector vText = GetTextExtent(sTest);

		// Keep a few characters of margin
		if(vText.fX >= GetSize().fX)
			return false;

		return true;
	}

	void OnKeyBackspace()
	{
		int nSLen = sText.length();

		// Backspace on empty text leaves it empty but still redraws.
		if(nSLen > 0)
			sText = sText.substring(0, nSLen - 1);

		UpdateText();
	}

	String              sTextToDisplay = "";
	void UpdateText()
	{
		// Insert asterisks
		if(m_bIsPassword)
		{
			// For example, with sPassText "****" and text of length 2, nothing is generated and
			// "**" is shown; at length 6, two more asterisks are added first.
			int nCharsToGenerate = sText.length() - sPassText.length();

			while(nCharsToGenerate-- > 0)
				sPassText += '*';

			sTextToDisplay = sPassText.substring(0, sText.length());
		}
		else
			sTextToDisplay = sText;

		// Reapplies the alignment to both the text and the cursor sprite before drawing.
		SetTextPosFlags(m_nTextPosFlags);

		DisplayText(sTextToDisplay);

		if(GetCheck() != false)
		{
			ShowTextCursor(true);
			UpdateTextCursorPos();
		}
		else
			ShowTextCursor(false);
	}

	void ShowTextCursor(boolean bShow)
	{
		// The earlier blink timer is stopped first, so repeated calls never stack several timers.
		DisableCallMethod("BlinkCursor");

		if(true == bShow)
		{
			m_cCursorSprite.Show();
			CallMethodEvery("BlinkCursor", m_fCursorBlinkPeriod);
		}
		else
			m_cCursorSprite.Hide();
	}

	void UpdateTextCursorPos()
	{
		Vector vCursorPos = null;

		// if in text field there are text
		// cursor is positioned at the text's end
		if(sTextToDisplay.length() != 0)
		{
			// The cursor goes at the end of the text: its x is the text width plus the text
			// position, and y is zeroed so only the text position's y applies.
			vCursorPos = GetTextExtent(sTextToDisplay);
			vCursorPos.fY = 0;
			vCursorPos.Add(GetTextPos());
		}
		else // if not, position it accordin to align flags
		{
			vCursorPos = new Vector();
			// The height of one letter is used for vertical placement. The flags are tested
			// independently, so a later matching test overrides an earlier one. For example, with
			// VERT_MIDDLE, a 40-high control and a 16-high letter give y = 12.
			Vector vLetterSize = GetTextExtent("N"); // size of one letter

			if((m_nTextPosFlags & ESpriteText.HORIZ_LEFT) == ESpriteText.HORIZ_LEFT)
				vCursorPos.fX = 0;

			if((m_nTextPosFlags & ESpriteText.HORIZ_MIDDLE) == ESpriteText.HORIZ_MIDDLE)
				vCursorPos.fX = GetSize().fX / 2;

			if((m_nTextPosFlags & ESpriteText.HORIZ_RIGHT) == ESpriteText.HORIZ_RIGHT)
				vCursorPos.fX = GetSize().fX;


			if((m_nTextPosFlags & ESpriteText.VERT_TOP) == ESpriteText.VERT_TOP)
				vCursorPos.fY = 0;

			if((m_nTextPosFlags & ESpriteText.VERT_MIDDLE) == ESpriteText.VERT_MIDDLE)
				vCursorPos.fY = GetSize().fY / 2 - vLetterSize.fY / 2;

			if((m_nTextPosFlags & ESpriteText.VERT_BOTTOM) == ESpriteText.VERT_BOTTOM)
				vCursorPos.fY = GetSize().fY - vLetterSize.fY;
		}

		m_cCursorSprite.SetRelativePos(vCursorPos);
	}

	void BlinkCursor()
	{
		if(m_cCursorSprite.IsVisible() != false)
			m_cCursorSprite.Hide();
		else
			m_cCursorSprite.Show();
	}

	void OnKeyEnter()
	{
		// Unchecking resets nIDExtra to -1, so EDIT_OK must be set after it.
		SetCheck(false);
		SetHighlight(false, false);

		// set is extra to show, that return was pressed
		nIDExtra = EDIT_OK;
		CallOnButton(this);
	}

	void OnKeyEscape()
	{
		// SetText also resets sOldText to the same restored value.
		SetText(sOldText);
		UpdateText();
		
		nIDExtra = EDIT_CANCEL;  

		SetCheck(false);
		// Set again because SetCheck just reset nIDExtra to -1.
		nIDExtra = EDIT_CANCEL;
		SetHighlight(false, false);
		CallOnButton(this);
	}

	void SetText(String sNewText)
	{
		// Text set from code becomes the new point that Escape restores to.
		sOldText = new String(sNewText);
		super.SetText(sNewText);
		UpdateText();
	}

	void OnRBDownOut(float fMouseX, float fMouseY)
	{
		// A click outside the control commits the text the same way Enter does.
		OnKeyEnter();
	}

	void OnLBDownOut(float fMouseX, float fMouseY)
	{
		OnKeyEnter();
	}

 	public void DumpHeader(ScriptWriter cWriter)
 	{
  		// Writes one script line with type "UIEdit", the ID prefixed by "ID_", and the current
  		// text inserted as is.
  		cWriter.Write("Button(\"UIEdit\", \"ID_"+nID+"\", \""+sText+"\", \"Specific\")");
 	}

 	public void DumpData(ScriptWriter cWriter)
 	{
    	super.DumpData(cWriter);
	}
}
