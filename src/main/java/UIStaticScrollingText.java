/**
 * Scrolls the static's localized text sideways using two child sprites, each holding the text
 * repeated until it is at least one screen wide, laid end to end. OnInit creates and shows the
 * sprites (skipped for patterns) and then zeroes the inherited text alpha, so only the sprites
 * show; SetText and UpdateTexts rebuild the sprite strings and blank the base display. OnFrame
 * moves both sprites by elapsed time times m_fScrollSpeed and, when one leaves the screen, puts it
 * behind the other so the band has no gap. OnDestroy removes and deletes both sprites.
 */
public  class   UIStaticScrollingText extends UIStatic
{
    Sprite               m_cText1 = null;                // text 1
    Sprite               m_cText2 = null;                // text 2
    float                m_fScrollSpeed = 50.0f;         // scroll speed per second
    boolean              bLeftToRight = false;


    // OnInit
    public void OnInit()
    {
        super.OnInit();
        // Patterns only serve as templates to copy from, so they get no sprites.
        if (IsAPattern()) return;

    	ActivateOnModule();
    	
        if (m_cText1 == null)
        {
            m_cText1 = (Sprite)CreateObject( "Sprite" );
            AddChild( m_cText1 );
        }
        m_cText1.Show();
        if (m_cText2 == null)
        {
            m_cText2 = (Sprite)CreateObject( "Sprite" );
            AddChild( m_cText2 );
        }
        m_cText2.Show();
        m_cText1.SetTextColor(m_vTextColor.fX,m_vTextColor.fY,m_vTextColor.fZ,m_fTextAlpha);
        m_cText2.SetTextColor(m_vTextColor.fX,m_vTextColor.fY,m_vTextColor.fZ,m_fTextAlpha);
        UpdateTexts();

        // Hides UIStatic's own copy of the text, leaving only the scrolling sprites visible.
        SetTextAlpha(0.0f);
    };

    public void SetText( String sText) {
        // set text by UIStatic class
        super.SetText(sText);

        // update text objects
        UpdateTexts();

        // re-display text for UIStatic
        DisplayText( "" );
    };

    private static Vector   sm_vrTmp = new Vector(0,0,0);

    void    UpdateTexts()
    {
        // Returns early until OnInit has created the sprites, or after OnDestroy has nulled them.
        if( m_cText1 == null ) return;

        // set fonts
        m_cText1.SetFont( m_sFontId );
        m_cText1.SetTextPosFlags(m_nTextPosFlags);
        m_cText1.SetFontScale(m_fFontScale);
        m_cText1.SetFontCharactersShiftV(m_fFontCharactersShiftV);

        // display text, repeated until it is at least as wide as the screen
        String sMultiText = new String( new StringBuffer(String.valueOf(m_sLocalizedText)).append("  ").toString() );
        m_cText1.DisplayText( sMultiText );
        // Adds one more copy plus two spaces until the width reaches the screen width; for
        // example, with a 300-wide copy on an 800-wide screen, the loop stops at three copies.
        while(m_cText1.GetTextExtent().fX < GameObject.GetScreenWidth() )
        {
            sMultiText = new StringBuffer(String.valueOf(sMultiText)).append(m_sLocalizedText).append("  ").toString();
            m_cText1.DisplayText( sMultiText );
        }

        // Each sprite is exactly as wide as its text and as tall as this window, and the first one
        // starts at x = 0.
        sm_vrTmp.Set(m_cText1.GetTextExtent().fX, GetRealSize().fY, 0);
        m_cText1.SetSize( sm_vrTmp  );
        sm_vrTmp.Set(0.0f, GetPos().fY, 0.0f);
        m_cText1.SetPos( sm_vrTmp );

        // set fonts
        m_cText2.SetFont( m_sFontId );
        m_cText2.SetSize( m_cText1.GetSize() );
        m_cText2.SetTextPosFlags(m_nTextPosFlags);
        m_cText2.SetFontScale(m_fFontScale);
        m_cText2.SetFontCharactersShiftV(m_fFontCharactersShiftV);

        // display text
        m_cText2.DisplayText( sMultiText );

        // The second sprite starts where the first ends, so together they span twice the text
        // width.
        sm_vrTmp.Set(m_cText1.GetPos().fX + m_cText1.GetSize().fX, m_cText1.GetPos().fY, 0);
        m_cText2.SetPos(sm_vrTmp);
        // classic text display
        DisplayText( "" );
    };
    
    
    float fLastTime = 0.0f;
    private Vector  l_vCurText1Pos = new Vector();
    private Vector  l_vCurText2Pos = new Vector();
    private Vector  l_vCurText1Size = new Vector();
    private Vector  l_vCurText2Size = new Vector();
    

    // OnFrame - called on each frame
    public void OnFrame()
    {
        super.OnFrame();

        // If we have not yet started
        if( fLastTime == 0.0f ) fLastTime = GetTime();

        // calculate delta
        float fDelta = GetTime() - fLastTime;
        // A negative delta is clamped to zero, so a backwards step of the clock never moves the
        // text the wrong way.
        if( fDelta < 0.0f ) fDelta = 0.0f;

        m_cText1.GetPos( l_vCurText1Pos );
        m_cText1.GetSize( l_vCurText1Size );
        m_cText2.GetPos( l_vCurText2Pos );
        m_cText2.GetSize( l_vCurText2Size );
        if (bLeftToRight)
        {		// Setup to move from left to right
            // update pos1
            l_vCurText1Pos.fX += fDelta * m_fScrollSpeed;
            // Text2 has not moved yet this frame, so its step is added. For example, with text2 at
            // 100, width 900 and step 5, text1 goes to -795, and its right edge meets text2's new
            // position of 105.
            if( l_vCurText1Pos.fX >= GameObject.GetScreenWidth()) l_vCurText1Pos.fX = l_vCurText2Pos.fX + fDelta * m_fScrollSpeed - l_vCurText1Size.fX;
            m_cText1.SetPos( l_vCurText1Pos );

            // update pos2
            l_vCurText2Pos.fX += fDelta * m_fScrollSpeed;
            // Text1 has already moved, so text2 is placed directly to its left.
            if( l_vCurText2Pos.fX >= GameObject.GetScreenWidth()) l_vCurText2Pos.fX = l_vCurText1Pos.fX - l_vCurText2Size.fX;
            m_cText2.SetPos( l_vCurText2Pos );
        }
        else
        {		// Setup to move from right to left
            // update pos1
            l_vCurText1Pos.fX -= fDelta * m_fScrollSpeed;
            // Mirror case: when text1 is fully off the left edge, it goes to the right of text2,
            // taking off the step that text2 has not yet made.
            if( l_vCurText1Pos.fX <= -l_vCurText1Size.fX ) l_vCurText1Pos.fX = l_vCurText2Pos.fX - fDelta * m_fScrollSpeed + l_vCurText2Size.fX;
            m_cText1.SetPos( l_vCurText1Pos );

            // update pos2
            l_vCurText2Pos.fX -= fDelta * m_fScrollSpeed;
            // Text1 is already updated, so text2 attaches directly after its right edge.
            if( l_vCurText2Pos.fX <= -l_vCurText2Size.fX ) l_vCurText2Pos.fX = l_vCurText1Pos.fX + l_vCurText1Size.fX;
            m_cText2.SetPos( l_vCurText2Pos );
        }

        // remember time
        fLastTime = GetTime();
    };

    // OnDestroy
    public void OnDestroy()
    {
        // Nulling the fields makes UpdateTexts return early afterwards.
        if( m_cText1 != null )
        {
            RemoveSprite(m_cText1);
            m_cText1.delete();
            m_cText1 = null;
        }
        if( m_cText2 != null )
        {
            RemoveSprite(m_cText2);
            m_cText2.delete();
            m_cText2 = null;
        }
    };
};
