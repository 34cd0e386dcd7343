// Klasa wyswietlajaca kursor myszy na wierzchu,
// gdy jest w trybie capture
class Cursor extends Sprite
{
	/**
	 * Sprite drawn at the mouse; it also holds the tooltip's texture slot and is the tooltip
	 * sprite's parent.
	 */
	Sprite		cursorTex					= null;
	int			iTexNum						= 0;

	Sprite		toolTip						= null;
	String		sToolTipTex					= null;
	int			iToolTipTexNum				= -1;

	float		fToolTipMargin				= 2.0f;

	Vector		vCursorSize					= new Vector();
	Module		module						= null;
	
	void OnCreate()
	{
		// Enabled at creation so that mouse moves in capture mode reach OnMouseMove.
		ProcessCapturedMouseMove(true);
	}

	void SetToolTipTextColor(float fR, float fG, float fB)
	{
		if(toolTip != null)
			toolTip.SetTextColor(fR,fG,fB,1.0f);
		else
			GameObject.CrashLogInfo("Cursor.SetToolTipTextColor : musisz najpierw utworzyc sprite tooltipa!!!");
	}
	
	/**
	 * SetCursorTex must run first, because both branches call cursorTex.AddTexture. The first call
	 * creates a zero-sized tooltip as a child of cursorTex; later calls only swap its texture.
	 */
	void InitToolTip(Module mod, String sTexName, Rect rTexPos, String sFontID, float fR, float fG, float fB, float fA)
	{
		module = mod;
		
		if ( toolTip == null )
		{
			toolTip = (Sprite)mod.CreateObject("Sprite");
			// When the tooltip is first created, no texture is loaded for a null or empty name.
			if( sTexName != null && sTexName.length() > 0 )
			{
				iToolTipTexNum = cursorTex.AddTexture( sTexName, true, true);
				toolTip.SetTexture( iToolTipTexNum, rTexPos );
			}
				
			toolTip.SetSize( Vector.Zero );
			toolTip.SetPos( Vector.Zero );
			toolTip.ProcessMouse(false);
			cursorTex.AddChild( toolTip );
			toolTip.MoveTop();
		}
		else
		{
			iToolTipTexNum = cursorTex.AddTexture( sTexName, true, true);
			toolTip.SetTexture( iToolTipTexNum, rTexPos );
		}
	
		// Caches the cursor size, which DisplayToolTip uses as the tooltip's offset.
		if ( cursorTex != null )
			vCursorSize = cursorTex.GetSize();
		
		toolTip.SetTextPosFlags( ESpriteText.HORIZ_MIDDLE | ESpriteText.VERT_MIDDLE );
		// A null font id falls back to "MSSansSerif12".
		if(sFontID == null)
			toolTip.SetFont( "MSSansSerif12" );
		else
			toolTip.SetFont( sFontID );
		toolTip.SetTextColor( fR, fG, fB, fA );
	}

	// Ustawia teksture kursora i wlacza sprite kursora
	void SetCursorTex( Module mod, String textureName )
	{
		module = mod;
		// Each call creates a new 32x32 sprite textured over the full 0..1 range.
		cursorTex = (Sprite)mod.CreateObject("Sprite");

		iTexNum = cursorTex.AddTexture( textureName, true, true );
		cursorTex.SetTexture( iTexNum, new Rect(0.0f,0.0f,1.0f,1.0f) );
		cursorTex.SetSize( new Vector(32.0f, 32.0f, 0.0f) );
		cursorTex.SetPos( Vector.Zero );
		cursorTex.ProcessMouse(false);
		cursorTex.Show();

		mod.AddSprite( cursorTex );
		cursorTex.MoveTop();

		vCursorSize = cursorTex.GetSize();

		// This sprite covers the whole screen and takes mouse input, so it receives moves
		// anywhere; OnChangeResolution keeps it at screen size.
		ProcessMouse(true);
		SetPos( Vector.Zero );
		SetSize( new Vector( GameObject.GetScreenWidth(), GameObject.GetScreenHeight(),0) );
		mod.AddSprite( this );
	}
	
	void OnChangeResolution()
	{
		SetSize( new Vector( GameObject.GetScreenWidth(), GameObject.GetScreenHeight(),0) );
	}

	/**
	 * Removes the sprites and releases textures through cursorTex, whereas Destroy deletes the
	 * sprites.
	 */
	void OnDestroy()
	{
	    if( cursorTex != null )
	    {
			if(module != null)
				module.RemoveSprite( cursorTex );
	        cursorTex.ReleaseTexture( iTexNum );
			if( iToolTipTexNum >= 0 )
				cursorTex.ReleaseTexture( iToolTipTexNum );
			cursorTex = null;
	    }

		if( toolTip != null )
		{
			if(module != null)
				module.RemoveSprite( toolTip );
			toolTip = null;
		}
		if(module != null)
			module.RemoveSprite( this );
	}

	void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
	{
		// Requires SetCursorTex to have run, since cursorTex is used unchecked.
		cursorTex.SetPos( new Vector( fMouseX, fMouseY, 0 ) );
	}
	
	public void Hide()
	{
		cursorTex.Hide();
	}
	
	public void Show()
	{
		cursorTex.Show();
	}
	
	public void MoveTop()
	{
		super.MoveTop();
		
		if(toolTip!=null)
			toolTip.MoveTop();
		if(cursorTex!=null)
			cursorTex.MoveTop();
	}
	
	private final Vector m_vrTooltipPos = new Vector();

	/**
	 * Empty text hides the tooltip. Otherwise the tooltip sits at the cursor's bottom-right, sized
	 * to the text plus a margin on each side. It moves up by the cursor height if it would cross
	 * the bottom edge, and is pinned to the right edge if it would overflow. Example: screen width
	 * 800, cursor at x 780 of width 32, text 60 wide (64 with margins); 812 + 64 > 800, so x
	 * becomes 736.
	 */
	void DisplayToolTip(String sText)
	{
		float fScreenWidth = 0.0f;
		float fScreenHeight = 0.0f;
		
		if ( sText.length() > 0 )
		{
			Vector vCursorPos = cursorTex.GetPos();
			m_vrTooltipPos.Set( vCursorPos.fX + vCursorSize.fX, vCursorPos.fY + vCursorSize.fY, 0 );
		
			fScreenWidth = GameObject.GetScreenWidth();
			fScreenHeight = GameObject.GetScreenHeight();
			
			Vector vTextSize = toolTip.GetTextExtent( sText );
			
			vTextSize.fX += 2 * fToolTipMargin;
			vTextSize.fY += 2 * fToolTipMargin;
			toolTip.SetSize( vTextSize );
			
			if ( m_vrTooltipPos.fY + vTextSize.fY > fScreenHeight )
				m_vrTooltipPos.fY -= vCursorSize.fY; 
				
			if ( m_vrTooltipPos.fX + vTextSize.fX > fScreenWidth )
				m_vrTooltipPos.fX = fScreenWidth - vTextSize.fX;
			
			toolTip.SetPos( m_vrTooltipPos );
			toolTip.DisplayText( sText );
			toolTip.Show();
		}
		else
			toolTip.Hide();
	}
	
	/**
	 * Calls SetCursorPos and also moves the cursor sprite once it exists.
	 */
	public void SetPos( Vector vPos )
	{
		SetCursorPos( vPos );
		if(cursorTex != null)
			cursorTex.SetPos( vPos );
	}

	void Destroy()
	{
		if( module != null )
		{	
			if(toolTip != null)
			{
				module.RemoveSprite( toolTip );
				toolTip.delete();
				toolTip = null;
			}
			
			if(cursorTex != null)
			{
				module.RemoveSprite( cursorTex );
				cursorTex.delete();
				cursorTex = null;
			}
				
		}
	}
	
	/**
	 * Returns null until SetCursorTex has created the sprite.
	 */
	Vector GetPointerPos()
	{
		if(cursorTex != null)
			return cursorTex.GetPos();
		return null;
	}
}
