/**
 * A single-line text field built on a button: releasing the left button while idle gives it focus
 * and calls SetCheck(true), and the checked state is the editing mode. While checked, OnKeyPressed
 * filters each key by the character limit, the allowed or forbidden lists, Ctrl/Alt state and the
 * field width, and appends the character to m_sEditText. UpdateText then copies that text to the
 * base text and places and blinks a child cursor sprite. Enter commits. Escape restores
 * m_sOldText, which is captured when editing starts. Both end editing through SetCheck(false).
 */
public class UIEdit extends UIButton
{
//	modifier key states
	boolean		m_bLCtrl 	= false;
	boolean		m_bRCtrl 	= false;
	boolean		m_bLAlt 	= false;
	boolean		m_bRAlt 	= false;
	boolean		m_bLShift 	= false;
	boolean		m_bRShift 	= false;
	/**
	 * Counted on both sides of the text in CheckExtent.
	 */
	float m_fMargin = 5.0f;
	String m_sEditText = new String();

	/**
	 * Snapshot that OnKeyEscape copies back into m_sEditText; SetCheck(true) and SetText overwrite
	 * it.
	 */
	String m_sOldText = "NO_DEFINED";
	String m_sCursorSign = "_";
	String m_sForbiddenChars = "";
	/**
	 * When non-null this list alone decides which characters are accepted, and m_sForbiddenChars
	 * is ignored.
	 */
	String m_sAllowedChars = null;
	Sprite m_cCursorSprite = null;
	float	m_fCursorBlinkPeriod = 0.5f;
	/**
	 * -1 means no limit; compared against m_nCountChar in OnKeyPressed.
	 */
	int m_nMaxChar = -1;
	/**
	 * Refreshed only by UpdateText, so it lags m_sEditText until that runs.
	 */
	int m_nCountChar = 0;
	boolean m_bBackSpacePressed = false;
	boolean m_bMouseBtnOutAsEnter = false;
	boolean m_bMouseBtnOutAsEscape = false;
	boolean m_bCaptureMouseWhileEdited = false;
	
	void OnCreate()
	{
		// Normalising null here keeps the equals comparison in UpdateText from meeting a null base
		// text.
		if ( m_sText==null ) m_sText = "";
		m_sOldText = m_sText;
		m_sEditText = m_sText;
		m_bMouseLeaveDestroyFocus = false;
		ProcessMouseBtnOutside(true);
		super.OnCreate();
	}
	
	public void SetTextPosFlags(int nFlags)
	{
		super.SetTextPosFlags(nFlags);
		// These setters can run before OnInit, so the sprite is created on demand;
		// InitCursorSprite returns early once it exists.
		if ( m_cCursorSprite==null ) InitCursorSprite();
		m_cCursorSprite.SetTextPosFlags(nFlags);
	}
	
	public boolean SetFont(String sFont)
	{
		boolean bRet = super.SetFont(sFont);
		if ( m_cCursorSprite==null ) InitCursorSprite();
		m_cCursorSprite.SetFont(sFont);
		// Refits the cursor sprite to the cursor glyph in the new font.
		m_cCursorSprite.DisplayTextFitSize(m_sCursorSign);
		return bRet;
	}
	
	public void SetFontScale(float fScale)
	{
		super.SetFontScale(fScale);
		if ( m_cCursorSprite==null ) InitCursorSprite();
		m_cCursorSprite.SetFontScale(fScale);
		m_cCursorSprite.DisplayTextFitSize(m_sCursorSign);
	}
	
	public void OnInit()
	{
		super.OnInit();
		InitCursorSprite();
	}
	
	void InitCursorSprite()
	{
		if ( m_cCursorSprite!=null ) return;
		m_cCursorSprite = (Sprite)CreateObject("Sprite");
		AddChild(m_cCursorSprite);
		m_cCursorSprite.SetSize(new Vector(20, 20, 0));
		m_cCursorSprite.Hide();
	}
	
	boolean Load(ParseKeyword key)
	{
		// Reads this class's two keywords into the base button's checked texture and colour, which
		// apply while editing; super.Load then parses the rest, and true is returned in every
		// case.
		for (ParseKeyword paramKey = key.GetChild(); paramKey != null; paramKey = paramKey.GetNext())
		{
			if ( paramKey.Equals("TextureEdit") )
			{
				m_cCheckedTex = new UITexture();
				m_cCheckedTex.m_sFileName = paramKey.GetSParam(0);
				m_cCheckedTex.m_rRect = null;
				LoadTexture(m_cCheckedTex);
			}
			if ( paramKey.Equals("TextEditColor") )
			{
				float r = paramKey.GetFParam(0);
				float g = paramKey.GetFParam(1);
				float b = paramKey.GetFParam(2);
				m_vCheckedTxtColor = new Vector(r, g, b);
			}
		}
		
		super.Load(key);
		return true;
	}
	
	void SetCheck(boolean bCheck)
	{
		if ( !m_bActive ) return;
		
		// The snapshot and registrations happen only on a false-to-true change, so a repeated
		// SetCheck(true) keeps the original old text.
		if ( !m_bChecked && bCheck )
		{
			m_bChecked = true;
			m_sOldText = new String(m_sEditText);
			if ( m_bCaptureMouseWhileEdited )
			{
				ClearCaptureMouse();
				if ( !CaptureMouse() )
					GameObject.CrashLogErrorD(this + " UNABLE TO CAPTURE MOUSE");
			}
			
			UserInterface.SetActiveEdit(this);
			RegisterKeyRequestExclusive();
		}
		if( m_bChecked && !bCheck )
		{
			m_bChecked = false;
			// Key releases are ignored once unchecked, so modifier flags are reset here to keep
			// them from staying set into the next edit.
			ClearKeys();
			if ( m_bCaptureMouseWhileEdited ) ClearCaptureMouse();
			UserInterface.ClearActiveEdit();
			UnregisterKeyRequestExclusive();
		}
		// Runs on every call, even when the checked state did not change.
		OnTextureChange();
		UpdateText();
	}
	
	void SetFocus(boolean bActive)
	{
		if ( !m_bActive ) return;
		
		if ( !m_bFocus && bActive )
		{
			ProcessKb(true);
		}
		
		if ( m_bFocus )
		{
		}
		
		super.SetFocus(bActive);
	}
	
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if ( bKeyState )
			OnKeyPressed(nKeyCode, nKeyAscii);
		else
			OnKeyReleased(nKeyCode, nKeyAscii);
	}
	
	public void SetText(String sNewText)
	{
		// The previous edit text becomes the old text, so a later Escape returns to it.
		m_sOldText = new String(m_sEditText);
		m_sEditText = new String(sNewText);
		super.SetText(m_sEditText);
	}
	public void ClearTexts()
	{
		m_sOldText = "";
		m_sEditText = "";
		SetText("");
	}
	
	void UpdateText()
	{
		if ( !m_bActive ) return;
		
		// Compared before super.SetText overwrites m_sText; with edit text "ab" and base text "a"
		// the change is reported.
		boolean bChange = !m_sEditText.equals(m_sText);
		super.SetText(m_sEditText);
		if ( m_bChecked )
		{
			ShowTextCursor(true);
			UpdateTextCursorPos();
		}
		else
		{
			ShowTextCursor(false);
		}
		m_nCountChar = m_sEditText.length();
		
		//fire callback after ALL text reconstruction is done
		if ( bChange )
		{
			Notify(this, 4);
		}
	}

	void SetMaxChar(int nCount)
	{
		m_nMaxChar = nCount;
	}
	
	void ShowTextCursor(boolean bShow)
	{
		// Cancelling first keeps repeated calls from stacking blink timers.
		DisableCallMethod("BlinkCursor");
		if( bShow )
		{
			m_cCursorSprite.Show();
			CallMethodEvery("BlinkCursor", m_fCursorBlinkPeriod);
		}
		else m_cCursorSprite.Hide();
	}
	
	private final Vector m_vrCursorPos = new Vector();
	void UpdateTextCursorPos()
	{
		// With text, the cursor goes at the text's width, on the top row and offset by the text
		// position. When empty, it follows the alignment flags, and later matching flags override
		// earlier ones. For VERT_MIDDLE with height 40 and an "N" 16 high, y = 20 - 8 = 12.
		if ( !m_bInited ) return;
		
		if ( m_sEditText.length() != 0 )
		{
			m_vrCursorPos.Set(GetTextExtent(m_sEditText));
			m_vrCursorPos.fY = 0.0f;
			m_vrCursorPos.Add(GetTextPos());
		}
		else
		{
			m_vrCursorPos.Zero();
			Vector vLetterSize = GetTextExtent("N");
			if ( (m_nTextPosFlags & ESpriteText.HORIZ_LEFT)==ESpriteText.HORIZ_LEFT ) m_vrCursorPos.fX = 0.0f;
			if ( (m_nTextPosFlags & ESpriteText.HORIZ_MIDDLE)==ESpriteText.HORIZ_MIDDLE ) m_vrCursorPos.fX = GetSize().fX/2.0f;
			if ( (m_nTextPosFlags & ESpriteText.HORIZ_RIGHT)==ESpriteText.HORIZ_RIGHT ) m_vrCursorPos.fX = GetSize().fX;
			if ( (m_nTextPosFlags & ESpriteText.VERT_TOP)==ESpriteText.VERT_TOP ) m_vrCursorPos.fY = 0.0f;
			if ( (m_nTextPosFlags & ESpriteText.VERT_MIDDLE)==ESpriteText.VERT_MIDDLE ) m_vrCursorPos.fY = GetSize().fY/2.0f - vLetterSize.fY/2.0f;
			if ( (m_nTextPosFlags & ESpriteText.VERT_BOTTOM)==ESpriteText.VERT_BOTTOM ) m_vrCursorPos.fY = GetSize().fY - vLetterSize.fY;
		}
		m_cCursorSprite.SetRelativePos(m_vrCursorPos);
	}
	
	void BlinkCursor()
	{
		if ( m_cCursorSprite.IsVisible() ) m_cCursorSprite.Hide();
		else m_cCursorSprite.Show();
	}
	
	void ClearKeys()
	{
		m_bLCtrl 	= false;
		m_bRCtrl 	= false;
		m_bLAlt 	= false;
		m_bRAlt 	= false;
		m_bLShift 	= false;
		m_bRShift 	= false;
	}
	

	boolean CheckExtent( String sText )
	{
		String sTmpTest = new String( sText );
		Vector vText = GetTextExtent( sTmpTest );
		// Width 200 and margin 5 reject any text 190 or wider.
		if( vText.fX + 2 * m_fMargin >= GetSize().fX ) return false;
		return true;
	}
	
	public class Idle extends State
	{
		public void OnEnter(){  }

		void OnLBDown(float fMouseX, float fMouseY) {  }
		
		void OnLBUp(float fMouseX, float fMouseY)
		{
			if ( !UIEdit.this.m_bActive ) return;
			
			if ( !UIEdit.this.m_bActive ) return;
			if ( !UIEdit.this.m_bFocus ) UIEdit.this.SetFocus(true);
			if ( !UIEdit.this.CanProcessMouse() ) return;
			UIEdit.this.SetCheck(true);
		}
	}
	
	/**
	 * A release outside the field ends editing as Enter or as Escape, depending on which flag is
	 * set; Enter wins if both are set.
	 */
	void OnLBUpOut(float fMouseX, float fMouseY)
	{
		if ( !m_bActive ) return;
		
		if ( m_bChecked )
		{
			if ( m_bMouseBtnOutAsEnter ) OnKeyEnter();
			else if ( m_bMouseBtnOutAsEscape ) OnKeyEscape();
		}
	}
	
	void OnKeyBackspace()
	{
		if ( !m_bActive ) return;
		
		int nLen = m_sEditText.length();
		if( nLen > 0 )
		{
			String sNewText = m_sEditText.substring(0, nLen - 1);
			m_sEditText = sNewText;
			UpdateText();
		}
		m_bBackSpacePressed = true;
		// Reschedules itself every 0.2 s to repeat deletion until CheckBackSpace, run on the next
		// key press or release, cancels it.
		CallMethodIn("OnKeyBackspace", 0.2f);
	}

	void OnKeyUp()
	{
		// Commits the edit, keeps focus, then asks the supervisor to move the focus selector at
		// frame end and stops further input handling this frame.
		OnKeyEnter();
		SetFocus(true);
		m_cSupervisor.CallOnFrameEnd("OnFocusSelectorUp");
		BreakInputProcessing();
	}

	void OnKeyDown()
	{
		OnKeyEnter();
		SetFocus(true);
		m_cSupervisor.CallOnFrameEnd("OnFocusSelectorDown");
		BreakInputProcessing();
	}
	
	void OnKeyEnter()
	{
		if ( !m_bActive ) return;
		
		Command(this, 3);
		SetFocus(false);
		SetCheck(false);
	}
	
	void OnKeyEscape()
	{
		if ( !m_bActive ) return;
		
		Command(this, 4);
		//restore old text
		m_sEditText = m_sOldText;
		UpdateText();
		SetFocus(false);
		SetCheck(false);
	}
	
	void OnKeyTab()
	{
	}
	
	void CheckBackSpace()
	{
		if ( m_bBackSpacePressed )
		{
			DisableCallMethod("OnKeyBackspace");
			m_bBackSpacePressed = false;			
		}
	}
	
	void OnKeyPressed(int nKeyScan, char nKeyAscii)
	{
		if ( !m_bActive ) return;
		
		if( m_bChecked )
		{
			CheckBackSpace();
			String sChar = "";
			char ch = ' ';
			switch( nKeyScan )
			{
				case 1:		// escape
					OnKeyEscape();
					break;
				case 28:	// return
				case 156:	// numpad enter
					// Deferred instead of called inline, so the UpdateText below still runs while
					// the field is checked.
					CallMethodIn("OnKeyEnter", 0.0f);
					break;
				case 14:	// backspace
					OnKeyBackspace();
					break;
				case 15:	// tab
					OnKeyTab();
					break;
				case 29: 	// left ctrl
					m_bLCtrl = true;
					break;
				case 56: 	// left alt
					m_bLAlt = true;
					break;
				case 157:	// right ctrl
					m_bRCtrl = true;
					break;
				case 184:	// right alt
					m_bRAlt = true;
					break;
				case 42: 	// left shift
					m_bLShift = true;
					break;
				case 54:	// right shift
					m_bRShift = true;
					break;
				case 200:	// up
					OnKeyUp();
					break;
				case 208:	// down
					OnKeyDown();
					break;
				default:					
					// Numpad scan codes get fixed characters; other keys take their character from
					// GameObject.GetKeyAscii.
					boolean bNumPad = true;
					switch( nKeyScan )
					{
						case 79:
							nKeyAscii = '1';
							break;
						case 80:
							nKeyAscii = '2';
							break;
						case 81:
							nKeyAscii = '3';
							break;
						case 75:
							nKeyAscii = '4';
							break;
						case 76:
							nKeyAscii = '5';
							break;
						case 77:
							nKeyAscii = '6';
							break;
						case 71:
							nKeyAscii = '7';
							break;
						case 72:
							nKeyAscii = '8';
							break;
						case 73:
							nKeyAscii = '9';
							break;
						case 82:
							nKeyAscii = '0';
							break;
						case 83:
							nKeyAscii = '.';
							break;
						case 181:
							nKeyAscii = '/';
							break;
						default:
							bNumPad = false;
					}
					// With a limit of 8 and 8 characters, the key is ignored; a limit of -1 never
					// blocks.
					if( m_nCountChar >= m_nMaxChar && m_nMaxChar != -1 ) return;
					// For numpad keys this tests the remapped character; otherwise it tests the
					// character passed in.
					if( nKeyAscii == '\0' ) return;
					if( bNumPad )
					{
						ch = nKeyAscii;
					}
					else ch = GameObject.GetKeyAscii(nKeyScan);
					sChar = new StringBuffer(String.valueOf(sChar)).append(ch).toString();
					// Characters typed with Ctrl or Alt held are dropped; Shift is not checked
					// here.
					if( !m_bLAlt && !m_bRCtrl && !m_bLCtrl && !m_bRAlt )
					{	

						if( m_sAllowedChars != null )
						{
							if(m_sAllowedChars.indexOf(sChar) == -1) return;
						}
						else
						{
							if(m_sForbiddenChars.indexOf(sChar) != -1) return;
						}
						// The cursor sign is measured with the new character so the cursor also
						// stays inside the margins.
						if( CheckExtent(new StringBuffer(String.valueOf(m_sEditText)).append(ch).append(m_sCursorSign).toString()) ) m_sEditText = new StringBuffer(String.valueOf(m_sEditText)).append(sChar).toString();
					}
						
			}
			UpdateText();
		}
		else
		{
			// While not editing, Enter on a focused field starts editing.
			switch( nKeyScan )
			{
				case 28:
				case 156:
					if( m_bFocus ) SetCheck(true);
			}
		}
	}
	
	void OnKeyReleased(int nKeyScan, char nKeyAscii)
	{
		if ( !m_bActive ) return;
		
		if( m_bChecked )
		{
			// Any release also stops backspace auto-repeat.
			CheckBackSpace();
			switch( nKeyScan )
			{
				case 29: 	m_bLCtrl = false;
					break;
				case 56: 	m_bLAlt = false;
					break;
				case 157:	m_bRCtrl = false;
					break;
				case 184:	m_bRAlt = false;
					break;
				case 42: 	m_bLShift = false;
					break;
				case 54:	m_bRShift = false;
					break;
			}
		}
	}
	
	void OnDestroy()
	{
		super.OnDestroy();
		// Lets UserInterface react to this edit being destroyed before the cursor sprite is
		// released.
		UserInterface.OnDestroyUIEdit(this);
		if ( m_cCursorSprite!=null )
		{
			RemoveSprite(m_cCursorSprite);
			m_cCursorSprite.delete();
			m_cCursorSprite = null;
		}
	}
	
	void OnMouseLeave(float fMouseX, float fMouseY)
	{
		if ( !m_bActive ) return;
		if ( m_bDisabled ) return;
		
		// In edit state the base handler decides, and focus and state are left to it.
		if( m_bEditState )
		{
			super.OnMouseLeave(fMouseX, fMouseY);
			return;
		}
		if ( m_bDisabled ) return;
		
		// OnCreate sets m_bMouseLeaveDestroyFocus to false, so focus is kept unless that flag is
		// changed later.
		if ( m_bMouseLeaveDestroyFocus && !m_bChecked ) SetFocus(false);

		SetState("Idle");
	}
}
// END OF UIEdit
