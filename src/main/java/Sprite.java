import java.util.StringTokenizer;

/**
 * Screen-space sprite whose drawing, text, input and video are handled natively; the Java side
 * only adds text layout and debug helpers on top.
 */
public class Sprite extends GameObject
{
	final static int _MOVIE_MODE_FITTOSPRITE = 0;
	final static int _MOVIE_MODE_CENTER = 1;

	native public boolean HasTexture(); // Check if this sprite has a texture
	native public boolean IsVisible(); // Returns whether the sprite is visible or not
	native public boolean IsActuallyVisible(); // Returns whether the sprite is visible or not
	native public void Hide(); // Hides the sprite , sets visibility to false
	native public void CallOnFrameWhileHidden(boolean bEnable);  // If enabled will call OnFrame method even gamobject  hidden
	native public void Show(); // Shows the sprite , sets visibility to true
	native public Vector GetPos(); // Gets the sprite center position. This position is in range 0..800 for X, and 0..600 for Y.
	native public void  GetPos(Vector vPos); // Gets the sprite center position. This position is in range 0..800 for X, and 0..600 for Y. vPos work vector that will be assigned the position.
	native public void  SetRotation (float fRotation); // Rotates the sprite around screen space Z, given angle in degrees
	native public float GetRotation (); // Gets the sprite rotation around screen space Z, in degrees
	native public void  SetPos( Vector vPos); // Sets the sprite center position, works in screen coordinates as { 0..800 , 0..600 }
	native public void  SetRelativePos(Vector vPos); // Set sprite center position, given as aspect ratio coordinates, so screen as { 0..1 , 0..1 }
	native public Vector  GetSize();	// Gets the size of the sprite
	native public void  GetSize(Vector vSize); // Gets the size of the sprite optimized not to create new vector
	public String GetSizeString(){return GetSize().toString();}
	public String GetPosString(){return GetPos().toString();}
	native public void  SetSize(Vector vSize); // Sets the size of the sprite
	native public void  AddChild(Sprite cChild); // Add a non-moving child to the sprite
	native public void  DetachFromParent(); // Detach the sprite from a parent if any
	native public int  AddTexture(String sFileName);
	native public int  AddTexture(String sFileName, boolean bFlipX, boolean bFlipY);
	native public int  AddTexture(String sFileName, boolean bFlipX, boolean bFlipY, int nLOD);
	native public boolean  SetBackground(String sFileName);
	native public void  ReleaseBackground();
	native public void  SetBackgroundAlpha(float fAlpha);
	native public float  GetBackgroundAlpha();
	native public int  GetBackgroundWidth();
	native public int  GetBackgroundHeight();
	native public boolean  SetTexture(int iTexture , Rect rTexCoords);
	native public void  SetTextureCoords(Rect rTexCoords);
	native public boolean  SetFrameTexture(int iFrame, Rect rTexCoords, int nFramesX, int nFramesY);
	native public void  SetFrameTextureCoords(Rect rTexCoords, int nFramesX, int nFramesY);
	native public void  SetNoTexture();
	native public void  ReleaseTexture(int iTexture);
	native public float  GetTextureWidth(int iTexture);
	native public float  GetTextureHeight(int iTexture);

	native public void  ProcessKb(boolean bState); // Enables or disables the keyboard notification message. Immediately after that you can get the pressed key
	native public void  ProcessMouse(boolean bState); // Enables or disables the mouse notification message.
	native public void  ProcessMouseBtnOutside(boolean bState); // Enables or disables the mouse notification message when getting the mouse button release outside of sprite bounds
	native public void  ProcessJoy(boolean bState); // Enables or disables the joystick notification message.
	native public boolean  ProcessingKb(); // Returns true if the object will receive keyboard notification messages
	native public boolean  ProcessingMouseBtnOutside(); // Returns true if the object will receive MOUSE BTN OUTSIDE mouse notification messages
	native public boolean  ProcessingMouse(); // Returns true if the object will receive mouse notification messages
	native public boolean  ProcessingJoy(); // Returns true if the object will receive joystick notification messages
	native public void  MoveTop();
	native public void  MoveBottom();

	native public boolean  SetFont(String sFont); // Sets the sprite text font
	native public String  GetFont(); // Gets the sprite text font
	native public void  SetFontScale(float fScale); // Sets the sprite text scale
	native public float GetFontScale();
	native public void SetFontCharactersShiftV(float fCharactersShiftV);

	native public void DisplayText(String sText); // Displays static text into the sprite
	native public void DisplayKeyNameLocalized(int nKey); // Displays the localized name of a key into the sprite
	native public Vector  GetTextExtent(String sText); // Returns the text width and height
	native public void  GetTextExtent(String sText, Vector vExtent); // Returns the text width and height
	native public Vector  GetTextExtent(); // Returns last displayed text width and height
	native public void  ChangeFontCharMapping(String sFont, char cChar, boolean bEnable, int iTexture);
	native public void  SetTextColor(float fR, float fG, float fB, float fA);
	public void  SetTextColorV(Vector color){SetTextColor(color.fX,color.fY,color.fZ,1.f);}
	native public void  SetAlpha(float fAlpha);
	native public float  GetAlpha();
	native public void  SetColor(float fR,float fG,float fB);
	native public Vector  GetColor();
	native public void  SetTextPos(float fX, float fY);
	native public Vector GetTextPos();
	native public void  SetTextPosFlags(int nFlags);
	native public String[] GetTextLines(String sText); // Gets the lines of the multiline static text
	native public Vector  GetMousePos();
	native public boolean CaptureMouse();
	native public void  ClearCaptureMouse();
	native public void  CaptureKeyboard();
	native public void  ClearCaptureKeyboard();
	native public void  CaptureJoy();
	native public void  ClearCaptureJoy();
	native public boolean CanProcessCapturedMouse();
	native public boolean CanProcessCapturedKeyboard();
	native public void  ProcessCapturedMouseMove(boolean bEnable); // In case the object is processing the mouse events because it captured the mouse, setting this to true would allow it to receive mouse move messages, otherwice false would mean that it will get only mouse button messages

	native public void  PlayAVI(String sFileName, int nMaxTime, boolean bKeepAR, boolean bLoop);
	native public void  StopAVI();

	native public void  SetBlendingMode(int nMode);

	void DisplayTextFitSize(String sText)
	{
		DisplayTextFitSizeWithMargin(sText, Vector.Zero);
	}

	/**
	 * Sizes the sprite to the text plus the margin on each side. The text is shown again after
	 * SetSize so it is laid out for the new size.
	 */
	void DisplayTextFitSizeWithMargin(String sText, Vector vMargin)
	{
		// first get the text size and set that as sprite size
		DisplayText(sText);
		Vector vTextSize = GetTextExtent(sText);

		// The margin is added on both sides. For example, a 120x20 extent with a (5,3) margin
		// gives a 130x26 sprite.
		vTextSize.fX += 2 * vMargin.fX;
		vTextSize.fY += 2 * vMargin.fY;

		SetSize(vTextSize);

		// Display the text again
		DisplayText(sText);
	}

	final native public void MaskSetPosition(float fX, float fY);
	final native public void MaskSetRotation(float fRotation);
	final native public void MaskSetScale(float fX, float fY);
	final native public int AddMask(String sFileName);
	final native public boolean SetMask(int iMask, Rect rTexCoords);

	final native public void SetSpriteMaterial(String sMtlFile);
	final native public void SetBackgroundMaterial(String sMtlFile);
	final native public void SetTextMaterial(String sMtlFile);

	//Returns number of lines displayed
	public int DisplayTextJustify(String sText, float fMaxLineWidth)
	{
		// GetTextJustify must run first: it sets the static line count returned below. Any other
		// justify call in between would change that count.
		String sTextToDisplay = GetTextJustify(sText, fMaxLineWidth);
		SetTextPosFlags(ESpriteText.MULTILINE);
		DisplayText(sTextToDisplay);
		return m_nLineCnt;
	}
	
	/**
	 * Greedy word wrap. Spaces come back as tokens, so their widths count toward the line width. A
	 * word wider than fMaxLineWidth still goes whole onto its own line. Existing newlines in sText
	 * are not measured separately. Empty input gives "" and a count of 0.
	 */
	public String GetTextJustify(String sText, float fMaxLineWidth)
	{
		float fLine = 0;
		String sResult = "";
		int nLineCnt = 0;

		StringTokenizer cTokenizer = new StringTokenizer(sText, " ", true);

		while (cTokenizer.hasMoreTokens())
		{
			String sNextToken = cTokenizer.nextToken();

			float fWordWidth = GetTextExtent(sNextToken).fX;

			// The fLine > 0 test stops a break before the first token of a line, so an overlong
			// word never produces empty lines.
			if (fLine + fWordWidth > fMaxLineWidth && fLine > 0)
			{
				sResult += "\n";
				fLine = 0;
			}
			// A space that would start a new line is dropped from the output, but its width is
			// still added below.
			if(fLine > 0 || !sNextToken.equals(" ")) sResult += sNextToken;
			// A line is counted when its first token is placed.
			if (fLine == 0) nLineCnt++;
			fLine +=fWordWidth;

		}
		m_nLineCnt = nLineCnt;
		return sResult;
	}

	/**
	 * Static, so it is shared by every sprite. It holds the count from whichever GetTextJustify
	 * call ran last.
	 */
	static int m_nLineCnt = 1;

	void ShowObjectName()
	{
		// Only sprites at least 600 tall, the full screen height in the 0..800 x 0..600 space, get
		// the overlay of name, position and size.
		if(GetSize().fY >= 600)
		{
			SetFont(Fonts.GetDefaultFont());
			SetTextPosFlags(ESpriteText.HORIZ_RIGHT);
			SetTexture(AddTexture("er_t_white.png"),new Rect(0,0,1,1));
			SetAlpha(0.4f);
			DisplayText(GetName() + " " +
					GetPos().toString() + " " +
					GetSize().toString());
		}
	}
	
}
