////////////////////////////////////////////////////////////////////////
//																	  //
//	UIStatic class -- simple window object displaying text			  //
//                                                                    //
////////////////////////////////////////////////////////////////////////

class UIStatic extends UIWindow {
    // Attributes
    static final int    FORCE_NONE                  = 0;
    static final int    FORCE_UPPER_CASE            = 1;
    static final int    FORCE_LOWER_CASE            = 2;

    /**
     * Applied by SetText as its last step, after the text lookup and any variable substitution.
     */
    int     		        m_nForceTextUpperLowerCase  = FORCE_NONE;           // forces upper or lower case of the displayed text
    String                  m_sText                     = null;                 // text that is displayed
    boolean				    m_bTextContainsVariables    = false;                // enables variable substitution in the text
    String                  m_sLocalizedText            = null;                 // Loaded text (actual string that is displayed)
    /**
     * The color actually drawn. Temporary changes such as SetTextColor write here, and Reload
     * restores from here.
     */
    Vector                  m_vCurTextColor             = new Vector(1.0f,1.0f,1.0f);     // current text color (can be changed dynamically)
    /**
     * The script-defined base color, set by TextColor or SetTextAllColors. Copy duplicates this
     * one, not the current color.
     */
    Vector                  m_vTextColor                = new Vector(1.0f,1.0f,1.0f);     // text color
    float					m_fTextAlpha                = 1.0f;                         // alpha value of text
    /**
     * Current alpha used when drawing. m_fTextAlpha above is the script base that TextColor and
     * Copy reapply.
     */
    float					m_fCurTextAlpha             = 1.0f;                         // current alpha value of text
    String                  m_sFontId                   = null;                 // font id
    String					m_sOriginalFontId		    = null;	                // original font id
    /**
     * Scale handed to the base sprite on every DisplayText. Only _SetFontScale writes it.
     */
    float					m_fFontScale			    = 1.0f;				    // Font Scale attribute setting (user can change the font scale)
    /**
     * Scale as requested through SetFontScale. Reload and Copy reapply this value, not
     * m_fFontScale.
     */
    float					m_fOriginalFontScale        = 1.0f;				    // original font scale
    int                     m_nTextPosFlags             = ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_MIDDLE;   // text pos flags for the static

    UIFlyText               m_cFlyText					= null;	                // a fly text object for this static
    boolean					m_bFitTextSize			    = false;			    // display text must fit size of window
    Vector					m_vFitTextSizeMargin        = new Vector();         // if m_bFitTextSize is true - this is the margins for which the size of text + these values will determine the size of the window

    float					m_fTextShiftX 			    = 0.0f;				    // X-shift of text
    float					m_fFontCharactersShiftV     = 0.0f;				    // vertical shift of font characters

    //////////////////////////////////////////////////////////////////////
    // Attribute set functions
    //////////////////////////////////////////////////////////////////////
    // Hooks
    public void SetTextColor( float fR, float fG, float fB )                // set text color
    {
        // save current color
        m_vCurTextColor.fX = fR;
        m_vCurTextColor.fY = fG;
        m_vCurTextColor.fZ = fB;
        // display text
        DisplayText();
    };

    public void SetFontScale(float fScale)
    {
    	m_fOriginalFontScale = fScale;
    	// The fonts module applies the scale. The requested value is kept first so it survives
    	// Reload and Copy.
    	Module.fonts.UIStaticSetFontScale(this, fScale);
    }

    public void SetFontCharactersShiftV( float fShift )
    {
    	m_fFontCharactersShiftV = fShift;
        super.SetFontCharactersShiftV(fShift);
    }

    public void _SetFontScale(float fScale)
    {
    	// Stored so DisplayText can push it to the base sprite again on each redraw.
    	m_fFontScale = fScale;
    	super.SetFontScale(fScale);
    }

    void SetTextAlpha( float fA )                                           // set text alpha
    {
        // save current alpha
        m_fCurTextAlpha = fA;
        // display text
        DisplayText();
    };
    void    SetAlphaForText( float fA ) { m_fTextAlpha = fA; };             // set alpha value for text defined by script
    float   GetAlphaForText() { return m_fTextAlpha; };
    public void SetTextPosFlags(int nFlags) 	{ m_nTextPosFlags = nFlags;  DisplayText(); };

    //////////////////////////////////////////////////////////////////////
    // OnFrame - called each frame 
    //////////////////////////////////////////////////////////////////////
    public void OnFrame() {
        // if not initialized - do nothing
        if( !m_bInited ) return;

        // Base per-frame work runs only once OnInit has set m_bInited.
        super.OnFrame();
    };

    //////////////////////////////////////////////////////////////////////
    // Reload - called after the graphics engine is reset
    //////////////////////////////////////////////////////////////////////
    public void Reload()
    {
        // base reload first
         super.Reload();

        // now set text
         SetFont(m_sFontId);
         // The graphics reset loses sprite state, so the font, scale, flags and color are all
         // pushed again.
         SetFontScale(m_fOriginalFontScale);
         SetTextPosFlags(m_nTextPosFlags);
         SetTextColor(m_vCurTextColor.fX, m_vCurTextColor.fY, m_vCurTextColor.fZ, m_fCurTextAlpha);
         DisplayText();
    };

    public void OnInit() {
        // base init
        super.OnInit();

        // assign default font
        // Get the font pointer from Fonts Module
        if (m_sFontId == null)
        {
        	// Only when no font was set earlier, so a font from the script's Font keyword is kept.
        	m_sFontId = Fonts.GetDefaultFont();
        	SetFont( m_sFontId );
        }
    };

    //////////////////////////////////////////////////////////////////////
    // Initialization and destruction 
    //////////////////////////////////////////////////////////////////////
    boolean Load( ParseKeyword key ) {
        for (ParseKeyword paramKey = key.GetChild(); paramKey != null; paramKey = paramKey.GetNext())
        {
        	float	r,g,b;		// TextColor sets

        	// If the string should be forced to uppercase
        	if (paramKey.Equals("ForceTextUpperCase"))
        		m_nForceTextUpperLowerCase = FORCE_UPPER_CASE;

            // If the string should be forced to Lowercase
        	if (paramKey.Equals("ForceTextLowerCase"))
        		m_nForceTextUpperLowerCase = FORCE_LOWER_CASE;

        	// If the string contains variables - need to do a search/replace or it will just be displayed as is in the text
        	if (paramKey.Equals("TextContainsVariables"))
        		m_bTextContainsVariables = true;

            // text font characters shift
            if (paramKey.Equals("FontCharactersShiftV"))
            {
            	// The script value is in a 600-pixel-high reference space. For example, 4 on a
            	// 1200-high screen gives 8.
            	m_fFontCharactersShiftV = paramKey.GetFParam(0) * GameObject.GetScreenHeight() / 600.0f;

                SetFontCharactersShiftV(m_fFontCharactersShiftV);
            }

            // text to display
        	if (paramKey.Equals("Text"))
        	{
        		m_sText = paramKey.GetSParam(0);
        		// The text is looked up and cased here, so ForceTextUpperCase, ForceTextLowerCase
        		// and TextContainsVariables only take effect if they come before Text.
        		SetText(m_sText);
        	}

            // alpha value of the text
        	if (paramKey.Equals("TextAlpha"))
        	{
        		// Sets both the base alpha and the current alpha.
        		SetAlphaForText(paramKey.GetFParam(0));
        		SetTextAlpha(paramKey.GetFParam(0));
        	}

            // color value of the text
        	if (paramKey.Equals("TextColor"))
        	{
        		r = paramKey.GetFParam(0);
        		g = paramKey.GetFParam(1);
        		b = paramKey.GetFParam(2);

        		// Copy can leave this null, so it is recreated rather than set.
        		if (m_vTextColor == null)
        			m_vTextColor = new Vector(r,g,b);
        		else
        			m_vTextColor.Set(r,g,b);
        		// Passing m_fTextAlpha resets the current alpha to the base alpha as well.
        		SetTextColor(m_vTextColor.fX, m_vTextColor.fY, m_vTextColor.fZ, m_fTextAlpha);
        	}

            // if this object must fit its size to display text
            // Optional margin for text
        	if (paramKey.Equals("FitTextSizeWithMargin"))
        	{
        		m_bFitTextSize = true;
        		// Margins are in an 800x600 reference space. For example, 10 on a 1600-wide screen
        		// becomes 20.
        		m_vFitTextSizeMargin = new Vector(paramKey.GetFParam(0), paramKey.GetFParam(1), 0.0f);

        		m_vFitTextSizeMargin.fX *= GameObject.GetScreenWidth() / 800.0f;
                m_vFitTextSizeMargin.fY *= GameObject.GetScreenHeight() / 600.0f;
            }
            if (paramKey.Equals("FitTextSize"))
            {
                // Only the value 1 enables fitting. Any other value disables it and drops the
                // margin vector.
                m_bFitTextSize = paramKey.GetIParam(0) == 1;
                if (m_bFitTextSize)
                {
                    m_vFitTextSizeMargin = new Vector(paramKey.GetFParam(1), paramKey.GetFParam(2), 0.0f);

            		m_vFitTextSizeMargin.fX *= GameObject.GetScreenWidth() / 800.0f;
                    m_vFitTextSizeMargin.fY *= GameObject.GetScreenHeight() / 600.0f;
                }
                else
                    m_vFitTextSizeMargin = null;
            }

            // font of the text
            if (paramKey.Equals("Font"))
            {
                // Reapplies the requested scale and relocalizes the text under the new font.
                SetFont(paramKey.GetSParam(0));
                SetFontScale(m_fOriginalFontScale);
                SetText(m_sText);
            }

            // Scale value of the font (font scaling)
            if (paramKey.Equals("FontScale"))
            {
                m_fOriginalFontScale = paramKey.GetFParam(0);
                SetFontScale(m_fOriginalFontScale);
            }

            if (paramKey.Equals("TextPosFlags"))
            {
                m_nTextPosFlags = paramKey.GetIParam(0);
                SetTextPosFlags(m_nTextPosFlags);
            }
        }

        // and call base
        super.Load( key );
        return true;
    };

    /**
     * A null text clears the localized text as well. DisplayText then returns early.
     */
    void SetText( String sText ) {
        // Save the text entry
        m_sText = sText;

        if (sText!= null)
        {
            // A text starting with two '&' is trimmed by one char on each side before lookup
            if (sText.startsWith("&&"))		// two &'s
            {
            	// A key written as "&&ABC&" is looked up as "&ABC": one leading char and the last
            	// char are removed.
            	String sTemp = new String(sText);
            	sTemp = sText.substring(1, sText.length());										// Remove the first &

                // Load the associated text from the Text table
            	m_sLocalizedText = Text.Get(sTemp.substring(0, sTemp.length()-1));			// Remove the last char
            }
            else
            {
                // Load the associated text from the Text table
                m_sLocalizedText = Text.Get(sText);
            }

            // Check to see if this particular item contains variables
            if (m_bTextContainsVariables)
            {
                // Now let's do a string search/replace for the local variable delimiters
                m_sLocalizedText = Text.Get(GameObject.ProcessExpressionVariablesInText(m_sLocalizedText));
            }

            // set the forced case
            switch(m_nForceTextUpperLowerCase)
            {
            	// Force Uppercase
            	case FORCE_UPPER_CASE:
            		// FORCE_NONE or any other value leaves the text unchanged.
            		m_sLocalizedText = GameObject.TextToUpperCase(m_sLocalizedText);
            		break;

            	// Force Lowercase
            	case FORCE_LOWER_CASE:
            		m_sLocalizedText = GameObject.TextToLowerCase(m_sLocalizedText);
            		break;
            }
        }
        else
            m_sLocalizedText = null;

        // display text with current color
        DisplayText();
    };

    String  GetText() { return m_sText; }           // get text

    /**
     * Scratch vectors shared by every UIStatic. Their contents are only meaningful within one
     * DisplayText call.
     */
    static Vector   sl_vDTTextSize = new Vector();
    static Vector   sl_vDTRealPos = new Vector();
    static Vector   sl_vDTRealSize = new Vector();

    void DisplayText()                                              // DisplayText current text
    {
        // Setters only store values until the window is active and inited. Nothing is drawn before
        // then.
        if( !m_bActive || !m_bInited) return;
        if( m_sFontId == null) return;                              // sprite must have font

        if (m_sText == null || m_sLocalizedText == null) return;

        // display text
        super.SetFont(m_sFontId);
        super.SetFontCharactersShiftV(m_fFontCharactersShiftV);
        super.SetFontScale(m_fFontScale);
        super.SetTextPosFlags(m_nTextPosFlags);
        super.SetTextColor(m_vCurTextColor.fX,m_vCurTextColor.fY,m_vCurTextColor.fZ, m_fCurTextAlpha);
        DisplayText(m_sLocalizedText);

        // must fit to size of text
        if (m_bFitTextSize)
        {
            // Fills the shared scratch vector with the drawn text size.
            GetTextExtent( m_sLocalizedText, sl_vDTTextSize );
            Vector vTextSize = sl_vDTTextSize;
            // The margin is added on both sides. Text 100 wide with a 10 margin gives a width of
            // 120.
            vTextSize.fX += 2.0f*m_vFitTextSizeMargin.fX;
            vTextSize.fY += 2.0f*m_vFitTextSizeMargin.fY;
            GetPos( sl_vDTRealPos );
            GetSize( sl_vDTRealSize );
            Vector RealPos = sl_vDTRealPos, RealSize = sl_vDTRealSize;

            // Already the right size, so the window is not moved, redrawn or notified.
            if (RealSize.IsEqual(vTextSize))
                ;
            else
            {
                // The alignment flags are tested as full masks. Middle wins over right, and middle
                // wins over bottom.
                if ((m_nTextPosFlags & ESpriteText.HORIZ_MIDDLE) == ESpriteText.HORIZ_MIDDLE)
                {
                    // Keeps the center fixed. A 200-wide window with 120-wide text moves right by
                    // 40.
                    RealPos.fX += (RealSize.fX - vTextSize.fX) * 0.5f;
                }
                else if (( m_nTextPosFlags & ESpriteText.HORIZ_RIGHT ) == ESpriteText.HORIZ_RIGHT)
                {
                    Vector vTopRight = new Vector( RealPos.AddStatic(RealSize).fX, RealPos.fY, 0.0f );
                    // Keeps the right edge fixed. x 50 with width 200 has its right edge at 250,
                    // so the new x is 130.
                    RealPos.fX = vTopRight.fX - vTextSize.fX;
                }
                if ((m_nTextPosFlags & ESpriteText.VERT_MIDDLE) == ESpriteText.VERT_MIDDLE)
                {
                    RealPos.fY += (RealSize.fY - vTextSize.fY) * 0.5f;
                }
                else if (( m_nTextPosFlags & ESpriteText.VERT_BOTTOM ) == ESpriteText.VERT_BOTTOM)
                {
                    Vector vBottomRight = new Vector( RealPos.fX, RealPos.AddStatic(RealSize).fY, 0.0f );
                    RealPos.fY = vBottomRight.fY - vTextSize.fY;
                }

                SetRealPos( RealPos );
                SetRealSize( vTextSize );

                // Redrawn so the text is laid out in the new rectangle.
                DisplayText(m_sLocalizedText);
                
                OnSizeAndPos();
            }
        }
    };

    //////////////////////////////////////////////////////////////////////
    // Active windows patterns methods
    ////////////////////////////////////////////////////////////////////// 
    void Copy(UIWindow cWndDest, UIWindow cWndSrc) {
        // Both windows must be UIStatic, otherwise the cast throws.
        UIStatic   cDest = (UIStatic)cWndDest;
        UIStatic   cSrc  = (UIStatic)cWndSrc;

        // call base
        super.Copy(cDest,cSrc);

        // copy self
        if( cSrc.m_vTextColor != null )     { cDest.m_vTextColor = new Vector(cSrc.m_vTextColor); cDest.SetTextColorV(cDest.m_vTextColor);}
        else
            cDest.m_vTextColor = null;

        // Prefers the id the fonts module last accepted for the source.
        if( cSrc.m_sOriginalFontId != null )
        {
            cDest.SetFont( cSrc.m_sOriginalFontId );
        }
        else
            cDest.SetFont(cSrc.m_sFontId);
        cDest.SetFontScale(cSrc.m_fOriginalFontScale);
        cDest.SetTextPosFlags( cSrc.m_nTextPosFlags );
        cDest.m_bFitTextSize = cSrc.m_bFitTextSize;
        if( cSrc.m_vFitTextSizeMargin != null )     { cDest.m_vFitTextSizeMargin = new Vector(cSrc.m_vFitTextSizeMargin);   }
        else
            cDest.m_vFitTextSizeMargin = null;

        cDest.m_nForceTextUpperLowerCase = cSrc.m_nForceTextUpperLowerCase;
        cDest.m_bTextContainsVariables = cSrc.m_bTextContainsVariables;

        // The destination's current alpha is taken from the source's base alpha, not its current
        // alpha.
        cDest.SetAlphaForText(cSrc.m_fTextAlpha);
        cDest.SetTextAlpha(cSrc.m_fTextAlpha);

        cDest.SetFontCharactersShiftV( cSrc.m_fFontCharactersShiftV );
        
        // Text is set last so it is localized and cased with the copied flags and font.
        cDest.SetText(cSrc.m_sText);
    };

    public boolean SetFont( String sFontID ) {
        // Returns false only when a font was accepted before and the id equals the current one. In
        // that case sFontID must not be null.
        if (m_sOriginalFontId != null && sFontID.equals(m_sFontId)) return false;

        // m_sOriginalFontId records the id only when the fonts module accepts it. The method still
        // returns true when the module refuses it.
        if (Module.fonts.UIStaticSetFont(this, sFontID))
        {
            m_sOriginalFontId = new String(sFontID);
        }
        else
            m_sOriginalFontId = null;

        return true;
    };
    public void _SetFont(String sFontID) {
        // sFontID must not be null, since new String(null) throws.
        m_sFontId = new String(sFontID);

        // display text with current font
        DisplayText();
    };

    public void SetTextColor(float r, float g, float b, float a)        // set text color and alpha
    {
        // save text color
        m_vCurTextColor.fX = r;
        m_vCurTextColor.fY = g;
        m_vCurTextColor.fZ = b;
        m_fCurTextAlpha = a;

        // display text with current color
        DisplayText();
    };
    public void SetTextAllColors( float r, float g, float b )           // set text color
    {
        // save text color
        m_vCurTextColor.Set(r,g,b);
        // Updates the base color only if it exists. The current color is always updated.
        if (m_vTextColor != null)
            m_vTextColor.Set(r,g,b);
        // display text with current color
        DisplayText();
    };
    public void SetTextAllAlpha( float fAlpha )
    {
        // Sets base and current alpha together, unlike SetTextAlpha.
        m_fTextAlpha = fAlpha;
        m_fCurTextAlpha = fAlpha;
        // display text with current alpha
        DisplayText();
    };
    /**
     * Recurses only into UIStatic children. Windows below any other child type are not reached.
     */
    void			    SetTextAlphaForAll( float fAlpha )
    {
        SetTextAlpha(fAlpha);
        UIWindow    wnd = null;
        int         cnt = m_vChildWindows.size();
        for (int i = 0; i < cnt; i++)
        {
            wnd = (UIWindow) m_vChildWindows.elementAt(i);
            if (wnd != null && wnd instanceof UIStatic)
             ((UIStatic)wnd).SetTextAlphaForAll(fAlpha);
        }
    };

    // Vector-based hooks
    public void SetTextColorV( Vector color )               // set text color
    {
        // save current color
        m_vCurTextColor.Set(color);
        // display text
        DisplayText();
    };

    //////////////////////////////////////////////////////////////////////
    // Effects
    //////////////////////////////////////////////////////////////////////
    public void OnEffectSizeStart() {
        // hide text while resizing
        super.DisplayText("");
    };
    /**
     * Redraws from the stored localized text after the size effect.
     */
    public void OnEffectSizeEnd() {
        // display text
        DisplayText();
    };

    //////////////////////////////////////////////////////////////////////
    // Fly text
    //////////////////////////////////////////////////////////////////////
    void    SetFlyText( String sText, int nFlyMode, Vector vBorderSize )
    {
        GameObject.LogLine(" SetFlyText ");

        // The fly text child is created on first use.
        if (m_cFlyText == null) 
            CreateFlyText();
        // set parameters of the fly text
        m_cFlyText.m_nFlyTextMode = nFlyMode;
        // Fly text is always drawn black, whatever this static's color is.
        m_cFlyText.SetTextColor( 0.0f, 0.0f, 0.0f );
        m_cFlyText.SetText( sText );
        m_cFlyText.SetLogicSize( vBorderSize );

        // fly text
        m_cFlyText.Fly();
    };
    void    CreateFlyText()
    {
        // The child is added before its OnInit runs.
        m_cFlyText = (UIFlyText)CreateObject( "UIFlyText" );
        AddChild( m_cFlyText );
        m_cFlyText.OnInit();
    }
    void    SetFlyText()
    {
        if (m_cFlyText != null) 
            m_cFlyText.Fly();
    };
    void    StopFlyText()                                       // stop fly text
    {
        if (m_cFlyText != null) 
            m_cFlyText.StopFly();
    };
    void    SetFlyTextParam( int nFlyTextMode, boolean bFlyWrap, float fFlyWrapTime, float fFlyTextTime )       // set fly text parameters
    {
        if (m_cFlyText == null) 
            CreateFlyText();
        // set parameters
        m_cFlyText.m_nFlyTextMode = nFlyTextMode;
        m_cFlyText.m_bFlyWrap = bFlyWrap;
        m_cFlyText.m_fFlyWrapTime = fFlyWrapTime;
        m_cFlyText.m_fFlyTextTime = fFlyTextTime;
    };

    /**
     * Unlike the FitTextSize keywords, this margin is used as given, with no screen scaling.
     */
    void    DisplayTextFitSizeWithMargin( String sText, Vector vMargin )
    {
        // must fit size of the text
        m_bFitTextSize = true;
        // set margin 
        if (m_vFitTextSizeMargin == null)
            m_vFitTextSizeMargin = new Vector();
        m_vFitTextSizeMargin.Set(vMargin);
        // set text
        SetText(sText);
    };
    /**
     * The margin is not scaled to the screen. It takes effect on the redraw below.
     */
    void    SetTextFitSizeMargin( float fX, float fY )                  // set margin
    {
        // set margin
        m_bFitTextSize = true;
        if (m_vFitTextSizeMargin == null)
            m_vFitTextSizeMargin = new Vector();
        m_vFitTextSizeMargin.Set(fX, fY, 0.0f);
        // display text
        DisplayText();
    };

    // Do nothing here
    void        DisplayTextTest()       
    {
		}

};

// EOF
