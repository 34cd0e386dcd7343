/**
 * Fades this window's text and a column of name labels in and out, and stacks the labels below the
 * window. Show sets the target alpha to one and resets all text alpha to zero. Hide only sets the
 * target to zero. While the window is visible, OnFrame moves m_fCurTextAlpha toward the target by
 * elapsed time divided by m_fBlendTime, and calls the base Hide once both values are zero. AddName
 * reuses label windows that Clear left hidden before it creates new ones, so m_vNameWindows only
 * grows while m_vNames restarts after each Clear. The static nId goes up in OnCreate and down in
 * OnDestroy.
 */
public class CreditsEntryWindow extends UIControlObject
{
    /**
     * Holds the UIStatic labels made by AddName and never shrinks; entries past m_vNames.size()
     * are hidden spares.
     */
    java.util.Vector m_vNameWindows = new java.util.Vector();
    java.util.Vector m_vNames = new java.util.Vector();

    Vector vMargin = new Vector(0.f, 10.f, 0.0f);

    /**
     * GetTime units needed for a full fade between 0 and 1; with 0.5 a fade takes half as long.
     */
    float m_fBlendTime = 1.0f;
    float m_fLineSpacing = 5.f;

    float m_fDestAlpha = 0.f;

    public void OnCreate()
    {
        ActivateOnModule();
        super.OnCreate();
        nId++;
    }

    public void OnDestroy()
    {
        super.OnDestroy();

        nId--;
        GameObject.LogR("CreditsEntryWindow.OnDestroy " + nId);
    }

    public void SetText(String sText)
    {
        super.SetText(sText);

        Vector vTextSize = GetTextExtent(sText);
        // Keeps the window's own width and takes only the text height, which AddName then uses
        // when stacking labels.
        vTextSize.fX = GetSize().fX;
        vTextSize.fZ = 0;
        SetRealSize(vTextSize);
    }
    
    public void Show()
    {
        m_fDestAlpha = 1.0f;
       
       // Text starts fully transparent so that OnFrame fades it in from zero.
       SetTextAlphaForAll(0.0f);
      
        super.Show();
    }

    // Only starts the fade-out; OnFrame keeps blending towards zero alpha
    public void Hide()
    {
        m_fDestAlpha = 0.f;
    }

    float fLastFrameTime = 0.f;

    public void OnFrame()
    {
        if(!IsActuallyVisible() )
        {
            return;
        }

        // On the first visible frame the delta is zero, so the fade does not jump.
        if( fLastFrameTime == 0.0f )
        {
            fLastFrameTime = (float)GetTime();
        }

        float fTimeDelta;

        fTimeDelta = (float)GetTime() - fLastFrameTime;

        super.OnFrame();

        if( m_fDestAlpha > m_fCurTextAlpha )
        {
            // With m_fBlendTime 1 and a delta of 0.25, alpha rises by 0.25 per frame and is
            // clamped at the target.
            m_fCurTextAlpha += fTimeDelta * (1.0f/m_fBlendTime);
            if( m_fDestAlpha < m_fCurTextAlpha )
                m_fCurTextAlpha = m_fDestAlpha;
        }
        else if( m_fDestAlpha < m_fCurTextAlpha )
        {
            m_fCurTextAlpha -= fTimeDelta * (1.0f/m_fBlendTime);
            if( m_fDestAlpha > m_fCurTextAlpha )
                m_fCurTextAlpha = m_fDestAlpha;
        }

        SetTextAlphaForAll( m_fCurTextAlpha );

        // The base window is hidden only after the fade-out has reached zero.
        if(m_fCurTextAlpha ==0.0f && m_fDestAlpha == 0.0f)
            super.Hide();

        fLastFrameTime = (float)GetTime();
    }

    

    void AddName( Credits.CreditName cName )
    {
        UIStatic cWnd = null;

        m_vNames.addElement( cName );

        // Reuses the spare label at this index when an earlier Clear left one.
        if( m_vNames.size() <= m_vNameWindows.size() )
        {
            cWnd = (UIStatic)m_vNameWindows.elementAt(m_vNames.size() - 1);
        }
        else
        {
            UIStatic cPattern = (UIStatic)GetPattern("Static");

            cWnd = (UIStatic)CreateObject("UIStatic");
            cWnd.m_sId = "_NAME_" + String.valueOf(m_vNames.size()-1);

            if(cPattern != null)
                cWnd.Copy(cWnd,cPattern);

            cWnd.OnSizeAndPos();

            AddElement( cWnd );
            m_vNameWindows.addElement( cWnd );
        }

        cWnd.SetVisible(true);

        cWnd.SetText( cName.m_sName );
        cWnd.SetFont( cName.m_sFontName );
        cWnd.SetFontScale( cName.m_fFontScale );
        cWnd.SetTextPosFlags( cName.m_nFontFlags );
        // Starts below this window's bottom edge plus this name's spacing, then adds each earlier
        // label's height and spacing; for a window at y 100, height 20, spacing 5 and one earlier
        // label of height 15 with spacing 5, the result is 145.
        float fPosY =  GetPos().fY + GetSize().fY + cName.m_fLineSpacing;

        for( int i = 0; i < m_vNames.size() - 1; i++ )
        {
            fPosY += ((UIWindow)m_vNameWindows.elementAt( i )).GetSize().fY + ((Credits.CreditName)m_vNames.elementAt( i )).m_fLineSpacing;
        }

        cWnd.UpdateLogicSizeAndPos( cWnd.GetSize(),
                                    new Vector(GetPos().fX,
                                               fPosY,
                                               0) );
        cWnd.OnSizeAndPos();

        cWnd.DisplayText();
    }

    void Clear()
    {
        // Labels are hidden, not removed, so that AddName can reuse them.
        m_vNames.removeAllElements();
        for( int i = 0; i < m_vNameWindows.size(); i++ )
            ((UIWindow)m_vNameWindows.elementAt(i)).Hide();
    }

    static int nId = 0;
}
