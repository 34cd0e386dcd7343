/**
 * Base of every menu and HUD window: a sprite with a position and size on the 800x600 logic
 * screen (scaled to the real screen), child windows found by string id, patterns to copy from, a
 * normal texture and a texture alpha effect.
 *
 * Positions: m_vLogicPos is relative to the parent window (or to the screen when the window has no
 * parent or m_bParentPositioning is off), after aligning the window in that rectangle by
 * m_nParentAlignX/Y (0 left/top, 1 centre, 2 right/bottom). m_vLogicSize is in logic pixels, or a
 * fraction of the parent's size for the axes with m_bParentSizingX/Y set.
 */
public class UIWindow extends Sprite
{
	static final float		_LOGIC_SCREEN_WIDTH		= 800.0f;
	static final float		_LOGIC_SCREEN_HEIGHT	= 600.0f;

	String					m_sId					= "";			// id the window is found by
	String					m_sClassName			= null;			// class the layout created it as

	boolean					m_bInited				= false;		// OnInit has run
	boolean					m_bActive				= true;			// takes input and updates its text
	boolean					m_bVisible				= true;			// shown (see SetVisible)
	boolean					m_bEditState			= false;		// being moved in the layout editor
	boolean					m_bPattern				= false;		// a pattern: never shown, only copied

	Vector					m_vLogicPos				= new Vector();
	Vector					m_vLogicSize			= new Vector();
	boolean					m_bParentPositioning	= true;
	boolean					m_bParentSizingX		= false;
	boolean					m_bParentSizingY		= false;
	int						m_nParentAlignX			= 0;
	int						m_nParentAlignY			= 0;

	UIWindow				m_wndParent				= null;
	java.util.Vector		m_vChildWindows			= new java.util.Vector();
	java.util.Vector		m_vPatterns				= new java.util.Vector();

	UITexture				m_cNormalTexture		= null;			// texture shown normally
	UITexture				m_cCurTexture			= null;			// texture shown now
	float					m_fTextureAlpha			= 1.0f;

	Object					m_cData					= null;			// data of the code using the window

	// texture alpha effect
	boolean					m_bEffectAlpha			= false;
	float					m_fEffectDestAlpha		= 1.0f;
	float					m_fEffectAlphaSpeed		= 0.0f;			// alpha change per second
	float					m_fEffectLastTime		= 0.0f;

	//////////////////////////////////////////////////////////////////////
	// Layout loading
	//////////////////////////////////////////////////////////////////////

	/**
	 * Reads the window's block of a layout script (the children of key).
	 *
	 * Layout script format (data\menu\scr\*.scr). A file holds one block
	 *     UserInterface("Name") { ... }
	 * whose body is read like any window body into the screen itself. In a window body:
	 *   Pos(x, y)                     position in 800x600 logic pixels, relative to the parent
	 *   Size(w, h)                    size in logic pixels (fraction of the parent with ParentSizing)
	 *   ParentAlign(ax, ay)           0 left/top, 1 centre, 2 right/bottom of the parent (default 0,0)
	 *   ParentSizing(sx, sy)          1: that size axis is a fraction of the parent's size
	 *   ParentPositioning(b)          0: Pos is on the whole screen, not in the parent
	 *   Texture("name")               normal texture from Textures.def
	 *   TextureFile("file" [, w, h, l, t, r, b])   normal texture from a file (part l,t..r,b of w x h)
	 *   TextureAlpha(a)               texture alpha 0..1
	 *   Visible(b) / Active(b)        start hidden (0) / not taking input (0)
	 *   Data("string")                string data for the code (GetData)
	 *   ControlObject("Class", "ID" [, "Pattern"]) { body }          child window
	 *   Button("Class", "ID", "text" [, "Pattern"]) { body }         child window with a text
	 *   Static("Class", "ID", "text" [, "Pattern"]) { body }         same as Button
	 *   Pattern("Class", "Name") { body }                            a pattern, never shown
	 * A child naming a pattern (searched in this window and its parents) starts as a copy of it;
	 * "Specific" or no pattern means none. Text windows (UIStatic and below) also read
	 *   Text("&Key&"), Font("Menu"), FontScale(f), TextColor(r, g, b), TextAlpha(a),
	 *   TextPosFlags(n) (ESpriteText flags), FitTextSize(1, mx, my), FitTextSizeWithMargin(mx, my),
	 *   ForceTextUpperCase, ForceTextLowerCase, TextContainsVariables, FontCharactersShiftV(f);
	 * buttons read TextureChecked/TextureFocus/TextureDisabled("name"), TextureEdit("file"),
	 * TextColorChecked/TextColorFocus/TextColorDisabled/TextEditColor(r, g, b), Checkable(b),
	 * Disabled(b), Checked(b); list boxes ListBoxCapacity(n); screens ShowBackground(b) etc.
	 * (RallyUserInterface); the other widgets the keys listed in their Load. A list box needs the
	 * elements ID_LIST, ID_BUTTON (the item copied for each row) and ID_SCROLL (a
	 * UIListBoxScrollBar holding ID_UP, ID_THUMB, ID_DOWN); an option control needs ID_LABEL.
	 */
	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("Pos"))
				m_vLogicPos.Set(cKey.GetFParam(0), cKey.GetFParam(1), 0.0f);
			else if (cKey.Equals("Size"))
				m_vLogicSize.Set(cKey.GetFParam(0), cKey.GetFParam(1), 0.0f);
			else if (cKey.Equals("ParentAlign"))
			{
				m_nParentAlignX = cKey.GetIParam(0);
				m_nParentAlignY = cKey.GetIParam(1);
			}
			else if (cKey.Equals("ParentSizing"))
			{
				m_bParentSizingX = cKey.GetIParam(0) != 0;
				m_bParentSizingY = cKey.GetIParam(1) != 0;
			}
			else if (cKey.Equals("ParentPositioning"))
				m_bParentPositioning = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("Texture"))
				SetNormalTexture(Module.ms_TextureManager != null ? Module.ms_TextureManager.GetTexture(cKey.GetSParam(0)) : null);
			else if (cKey.Equals("TextureFile"))
				SetNormalTexture(LoadTextureKey(cKey));
			else if (cKey.Equals("TextureAlpha"))
				SetTextureAlpha(cKey.GetFParam(0));
			else if (cKey.Equals("Visible"))
				m_bVisible = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("Active"))
				m_bActive = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("Data"))
				m_cData = cKey.GetSParam(0);
			else if (cKey.Equals("ControlObject"))
				LoadChild(cKey, cKey.GetSParam(0), cKey.GetSParam(1), null, cKey.GetSParam(2));
			else if (cKey.Equals("Button") || cKey.Equals("Static"))
				LoadChild(cKey, cKey.GetSParam(0), cKey.GetSParam(1), cKey.GetSParam(2), cKey.GetSParam(3));
			else if (cKey.Equals("Pattern"))
				LoadPattern(cKey);
		}

		OnSizeAndPos();
		return true;
	}

	/**
	 * A texture given as ("file" [, w, h, l, t, r, b]); without a size the whole file.
	 */
	static UITexture LoadTextureKey(ParseKeyword cKey)
	{
		UITexture cTex = new UITexture(cKey.GetSParam(0), cKey.GetFParam(1), cKey.GetFParam(2),
									   cKey.GetFParam(3), cKey.GetFParam(4), cKey.GetFParam(5), cKey.GetFParam(6));
		if (cTex.m_fWidth <= 0.0f || cTex.m_fHeight <= 0.0f)
			cTex.m_rRect = null;
		return cTex;
	}

	/**
	 * Creates a window of class sClass, copies the pattern into it, adds it as a child and loads
	 * its block.
	 */
	UIWindow LoadChild(ParseKeyword cKey, String sClass, String sId, String sText, String sPattern)
	{
		UIWindow cWnd = CreateWindow(sClass, sId);
		if (cWnd == null)
			return null;

		if (sPattern != null && sPattern.length() > 0 && !sPattern.equals("Specific"))
		{
			UIWindow cPattern = GetPattern(sPattern);
			if (cPattern != null)
				cWnd.Copy(cWnd, cPattern);
			else
				GameObject.CrashLogWarning("UIWindow.Load: no pattern " + sPattern + " for " + sId);
		}

		// added without OnInit: the window is initialised once its block is loaded
		AttachElement(cWnd);

		if (sText != null && cWnd instanceof UIStatic)
			((UIStatic)cWnd).SetText(sText);

		cWnd.Load(cKey);
		cWnd.SetVisible(cWnd.m_bVisible);
		if (m_bInited && !cWnd.m_bInited)
			cWnd.OnInit();
		return cWnd;
	}

	void LoadPattern(ParseKeyword cKey)
	{
		UIWindow cWnd = CreateWindow(cKey.GetSParam(0), cKey.GetSParam(1));
		if (cWnd == null)
			return;

		cWnd.m_bPattern = true;
		cWnd.m_wndParent = this;
		m_vPatterns.addElement(cWnd);
		cWnd.Load(cKey);
		cWnd.OnInit();
		cWnd.Hide();
		cWnd.m_bActive = false;
	}

	UIWindow CreateWindow(String sClass, String sId)
	{
		if (sClass == null)
			return null;

		GameObject cObj = CreateObject(sClass);
		if (!(cObj instanceof UIWindow))
		{
			GameObject.CrashLogError("UIWindow.Load: " + sClass + " is not a window class (" + sId + ")");
			return null;
		}
		UIWindow cWnd = (UIWindow)cObj;
		cWnd.m_sClassName = sClass;
		cWnd.m_sId = (sId != null) ? sId : "";
		return cWnd;
	}

	//////////////////////////////////////////////////////////////////////
	// Children
	//////////////////////////////////////////////////////////////////////

	/**
	 * Adds cWnd as a child and places it in this window: its sprite follows this one, its commands
	 * go to the nearest control object (when it has no supervisor yet), and it is initialised when
	 * this window already is.
	 */
	void AddElement(UIWindow cWnd)
	{
		if (cWnd == null)
			return;

		AttachElement(cWnd);
		cWnd.OnSizeAndPos();

		if (m_bInited && !cWnd.m_bInited)
			cWnd.OnInit();
	}

	void AttachElement(UIWindow cWnd)
	{
		if (cWnd.m_wndParent != null && cWnd.m_wndParent != this)
			cWnd.m_wndParent.RemoveChild(cWnd);

		cWnd.m_wndParent = this;
		if (!m_vChildWindows.contains(cWnd))
			m_vChildWindows.addElement(cWnd);
		AddChild(cWnd);

		if (cWnd instanceof UIControlObject && ((UIControlObject)cWnd).m_cSupervisor == null)
			((UIControlObject)cWnd).m_cSupervisor = GetControlObject();
	}

	/**
	 * This window when it is a control object, else the nearest parent that is one.
	 */
	UIControlObject GetControlObject()
	{
		for (UIWindow cWnd = this; cWnd != null; cWnd = cWnd.m_wndParent)
		{
			if (cWnd instanceof UIControlObject)
				return (UIControlObject)cWnd;
		}
		return null;
	}

	void RemoveChild(UIWindow cWnd)
	{
		if (m_vChildWindows.removeElement(cWnd))
		{
			cWnd.m_wndParent = null;
			cWnd.DetachFromParent();
		}
	}

	/**
	 * Creates a window of class sClass as a child with the id sId.
	 */
	UIWindow CreateAndAddChildElement(String sClass, String sId)
	{
		UIWindow cWnd = CreateWindow(sClass, sId);
		if (cWnd == null)
			return null;
		AddElement(cWnd);
		return cWnd;
	}

	/**
	 * The window sId among the children, then among their children and so on; null when none.
	 */
	UIWindow GetElem(String sId)
	{
		if (sId == null)
			return null;

		int nCount = m_vChildWindows.size();
		for (int i = 0; i < nCount; i++)
		{
			UIWindow cWnd = (UIWindow)m_vChildWindows.elementAt(i);
			if (sId.equals(cWnd.m_sId))
				return cWnd;
		}
		for (int i = 0; i < nCount; i++)
		{
			UIWindow cWnd = ((UIWindow)m_vChildWindows.elementAt(i)).GetElem(sId);
			if (cWnd != null)
				return cWnd;
		}
		return null;
	}

	/**
	 * The pattern sName of this window or of the nearest parent that has one.
	 */
	UIWindow GetPattern(String sName)
	{
		for (UIWindow cWnd = this; cWnd != null; cWnd = cWnd.m_wndParent)
		{
			for (int i = 0; i < cWnd.m_vPatterns.size(); i++)
			{
				UIWindow cPattern = (UIWindow)cWnd.m_vPatterns.elementAt(i);
				if (cPattern.m_sId.equals(sName))
					return cPattern;
			}
		}
		return null;
	}

	boolean IsAPattern()
	{
		return m_bPattern;
	}

	boolean IsChildOf(UIWindow cWnd)
	{
		for (UIWindow cParent = m_wndParent; cParent != null; cParent = cParent.m_wndParent)
		{
			if (cParent == cWnd)
				return true;
		}
		return false;
	}

	/**
	 * Takes the window and its children off the screen and deletes the children; the window
	 * itself is deleted by the caller.
	 */
	void Remove()
	{
		for (int i = m_vChildWindows.size() - 1; i >= 0; i--)
		{
			UIWindow cWnd = (UIWindow)m_vChildWindows.elementAt(i);
			cWnd.Remove();
			cWnd.delete();
		}
		m_vChildWindows.removeAllElements();

		for (int i = 0; i < m_vPatterns.size(); i++)
		{
			UIWindow cWnd = (UIWindow)m_vPatterns.elementAt(i);
			cWnd.Remove();
			cWnd.delete();
		}
		m_vPatterns.removeAllElements();

		if (m_wndParent != null)
			m_wndParent.RemoveChild(this);

		DisableCallMethods();
		Hide();
		RemoveSprite(this);
	}

	//////////////////////////////////////////////////////////////////////
	// Initialisation and frame
	//////////////////////////////////////////////////////////////////////

	/**
	 * Initialises the children, then this window: it is placed again (windows may refuse sizes
	 * before they are initialised) and a text loaded before is shown now.
	 */
	void OnInit()
	{
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).OnInit();

		m_bInited = true;
		OnSizeAndPos();

		if (this instanceof UIStatic)
			((UIStatic)this).DisplayText();
	}

	void OnFrame()
	{
		if (m_bEffectAlpha)
			UpdateEffectAlpha();
	}

	/**
	 * Restores the sprite state after the graphics were reset.
	 */
	void Reload()
	{
		if (m_cCurTexture != null)
		{
			LoadTexture(m_cCurTexture);
			ShowTexture(m_cCurTexture);
		}
		SetAlpha(m_fTextureAlpha);
	}

	//////////////////////////////////////////////////////////////////////
	// Position and size
	//////////////////////////////////////////////////////////////////////

	float GetResCoeffX()
	{
		return GameObject.GetScreenWidth() / _LOGIC_SCREEN_WIDTH;
	}

	float GetResCoeffY()
	{
		return GameObject.GetScreenHeight() / _LOGIC_SCREEN_HEIGHT;
	}

	static float AlignOffset(int nAlign, float fRefSize, float fSize)
	{
		if (nAlign == 1)
			return (fRefSize - fSize) * 0.5f;
		if (nAlign == 2)
			return fRefSize - fSize;
		return 0.0f;
	}

	/**
	 * The rectangle (x, y, w, h) the window is placed in: the parent's or the whole screen.
	 */
	float[] GetRefRect(boolean bForPosition)
	{
		if (m_wndParent != null && (m_bParentPositioning || !bForPosition))
		{
			Vector vPos = m_wndParent.GetPos();
			Vector vSize = m_wndParent.GetSize();
			return new float[] { vPos.fX, vPos.fY, vSize.fX, vSize.fY };
		}
		return new float[] { 0.0f, 0.0f, GameObject.GetScreenWidth(), GameObject.GetScreenHeight() };
	}

	/**
	 * Places the window on the real screen from its logic position and size, then its children.
	 */
	void OnSizeAndPos()
	{
		float[] aSizeRef = GetRefRect(false);
		float fW = m_bParentSizingX ? aSizeRef[2] * m_vLogicSize.fX : m_vLogicSize.fX * GetResCoeffX();
		float fH = m_bParentSizingY ? aSizeRef[3] * m_vLogicSize.fY : m_vLogicSize.fY * GetResCoeffY();

		float[] aPosRef = GetRefRect(true);
		float fX = aPosRef[0] + AlignOffset(m_nParentAlignX, aPosRef[2], fW) + m_vLogicPos.fX * GetResCoeffX();
		float fY = aPosRef[1] + AlignOffset(m_nParentAlignY, aPosRef[3], fH) + m_vLogicPos.fY * GetResCoeffY();

		SetPos(new Vector(fX, fY, 0.0f));
		SetSize(new Vector(fW, fH, 0.0f));

		OnChildrenSizeAndPos();
	}

	void OnChildrenSizeAndPos()
	{
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).OnSizeAndPos();
	}

	void ReloadSizeAndPos()
	{
		OnSizeAndPos();
	}

	/**
	 * Follows the parent after it moved.
	 */
	void UpdateParentPos()
	{
		if (m_wndParent != null)
			OnSizeAndPos();
	}

	/**
	 * Sets the logic position and size so that OnSizeAndPos places the window at the real
	 * position vRealPos with the real size vRealSize.
	 */
	void UpdateLogicSizeAndPos(Vector vRealSize, Vector vRealPos)
	{
		float[] aSizeRef = GetRefRect(false);
		float fW = vRealSize.fX, fH = vRealSize.fY;

		if (m_bParentSizingX)
			m_vLogicSize.fX = aSizeRef[2] != 0.0f ? fW / aSizeRef[2] : 0.0f;
		else
			m_vLogicSize.fX = fW / GetResCoeffX();
		if (m_bParentSizingY)
			m_vLogicSize.fY = aSizeRef[3] != 0.0f ? fH / aSizeRef[3] : 0.0f;
		else
			m_vLogicSize.fY = fH / GetResCoeffY();
		m_vLogicSize.fZ = 0.0f;

		float[] aPosRef = GetRefRect(true);
		m_vLogicPos.fX = (vRealPos.fX - aPosRef[0] - AlignOffset(m_nParentAlignX, aPosRef[2], fW)) / GetResCoeffX();
		m_vLogicPos.fY = (vRealPos.fY - aPosRef[1] - AlignOffset(m_nParentAlignY, aPosRef[3], fH)) / GetResCoeffY();
		m_vLogicPos.fZ = 0.0f;
	}

	void SetLogicPos(Vector vPos)
	{
		m_vLogicPos.Set(vPos.fX, vPos.fY, 0.0f);
	}

	void SetLogicSize(Vector vSize)
	{
		m_vLogicSize.Set(vSize.fX, vSize.fY, 0.0f);
	}

	/**
	 * Moves the window to a real screen position; the children follow.
	 */
	void SetRealPos(Vector vPos)
	{
		Vector vNewPos = new Vector(vPos.fX, vPos.fY, 0.0f);
		SetPos(vNewPos);
		UpdateLogicSizeAndPos(GetSize(), vNewPos);
		OnChildrenSizeAndPos();
	}

	void SetRealSize(Vector vSize)
	{
		Vector vNewSize = new Vector(vSize.fX, vSize.fY, 0.0f);
		SetSize(vNewSize);
		UpdateLogicSizeAndPos(vNewSize, GetPos());
		OnChildrenSizeAndPos();
	}

	Vector GetRealSize()
	{
		return GetSize();
	}

	/**
	 * True when the mouse cursor is over the window.
	 */
	boolean IsCursorInUIWindow()
	{
		Vector vMouse = GetMousePos();
		if (vMouse == null)
			return false;
		Vector vPos = GetPos();
		Vector vSize = GetSize();
		return vMouse.fX >= vPos.fX && vMouse.fX < vPos.fX + vSize.fX
			&& vMouse.fY >= vPos.fY && vMouse.fY < vPos.fY + vSize.fY;
	}

	void MoveTopWithChildren()
	{
		MoveTop();
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).MoveTopWithChildren();
	}

	/**
	 * Commits a position and size changed in the layout editor.
	 */
	void ConfirmEdit()
	{
		m_bEditState = false;
		UpdateLogicSizeAndPos(GetSize(), GetPos());
	}

	//////////////////////////////////////////////////////////////////////
	// Copy from a pattern
	//////////////////////////////////////////////////////////////////////

	/**
	 * Copies the settings of cWndSrc into cWndDest (id and class name are kept), and the children
	 * of cWndSrc into children of cWndDest with the same ids.
	 */
	void Copy(UIWindow cWndDest, UIWindow cWndSrc)
	{
		cWndDest.m_vLogicPos.Set(cWndSrc.m_vLogicPos);
		cWndDest.m_vLogicSize.Set(cWndSrc.m_vLogicSize);
		cWndDest.m_bParentPositioning = cWndSrc.m_bParentPositioning;
		cWndDest.m_bParentSizingX = cWndSrc.m_bParentSizingX;
		cWndDest.m_bParentSizingY = cWndSrc.m_bParentSizingY;
		cWndDest.m_nParentAlignX = cWndSrc.m_nParentAlignX;
		cWndDest.m_nParentAlignY = cWndSrc.m_nParentAlignY;
		cWndDest.m_cData = cWndSrc.m_cData;

		if (cWndSrc.m_cNormalTexture != null)
			cWndDest.SetNormalTexture(new UITexture(cWndSrc.m_cNormalTexture));
		cWndDest.SetTextureAlpha(cWndSrc.m_fTextureAlpha);

		for (int i = 0; i < cWndSrc.m_vChildWindows.size(); i++)
		{
			UIWindow cSrcChild = (UIWindow)cWndSrc.m_vChildWindows.elementAt(i);
			UIWindow cDestChild = null;
			for (int j = 0; j < cWndDest.m_vChildWindows.size(); j++)
			{
				UIWindow cWnd = (UIWindow)cWndDest.m_vChildWindows.elementAt(j);
				if (cWnd.m_sId.equals(cSrcChild.m_sId))
					cDestChild = cWnd;
			}
			if (cDestChild == null)
			{
				String sClass = cSrcChild.m_sClassName != null ? cSrcChild.m_sClassName : cSrcChild.getClass().getName();
				cDestChild = cWndDest.CreateWindow(sClass, cSrcChild.m_sId);
				if (cDestChild == null)
					continue;
				cDestChild.Copy(cDestChild, cSrcChild);
				cWndDest.AddElement(cDestChild);
			}
			else
				cDestChild.Copy(cDestChild, cSrcChild);
			cDestChild.m_bActive = cSrcChild.m_bActive;
			cDestChild.SetVisible(cSrcChild.m_bVisible);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Visibility and input
	//////////////////////////////////////////////////////////////////////

	void SetVisible(boolean bVisible)
	{
		m_bVisible = bVisible;
		if (bVisible && !m_bPattern)
			Show();
		else
			Hide();
	}

	void SetActive(boolean bActive)
	{
		m_bActive = bActive;
	}

	void ForceRender()
	{
		Module cModule = GetModule();
		if (cModule != null)
			cModule.ForceRender();
	}

	Object GetData()
	{
		return m_cData;
	}

	void SetData(Object cData)
	{
		m_cData = cData;
	}

	//////////////////////////////////////////////////////////////////////
	// Textures
	//////////////////////////////////////////////////////////////////////

	/**
	 * Makes cTex the normal texture; null removes the textures.
	 */
	void SetNormalTexture(UITexture cTex)
	{
		if (cTex == null)
		{
			ReleaseTextures();
			return;
		}
		ReleaseTexture(m_cNormalTexture);
		m_cNormalTexture = cTex;
		LoadTexture(cTex);
		OnTextureChange();
	}

	/**
	 * Loads the texture file into this sprite and keeps the id in the texture.
	 */
	void LoadTexture(UITexture cTex)
	{
		if (cTex == null)
			return;
		if (cTex.m_sFileName == null || cTex.m_sFileName.length() == 0)
			cTex.m_nId = 0;
		else
			cTex.m_nId = AddTexture(cTex.m_sFileName);
	}

	/**
	 * Shows the texture that fits the window's state; here always the normal one.
	 */
	void OnTextureChange()
	{
		ShowTexture(m_cNormalTexture);
	}

	void ShowTexture(UITexture cTex)
	{
		m_cCurTexture = cTex;
		if (cTex != null && cTex.m_nId != 0)
			SetTexture(cTex.m_nId, cTex.GetLogicRect());
		else
			SetNoTexture();
		SetAlpha(m_fTextureAlpha);
	}

	void ReleaseTexture(UITexture cTex)
	{
		if (cTex != null && cTex.m_nId != 0)
		{
			ReleaseTexture(cTex.m_nId);
			cTex.m_nId = 0;
		}
	}

	void ReleaseTextures()
	{
		if (m_cNormalTexture != null && m_cNormalTexture.m_nId != 0)
			ReleaseTexture(m_cNormalTexture.m_nId);
		m_cNormalTexture = null;
		m_cCurTexture = null;
		SetNoTexture();
	}

	void SetTextureAlpha(float fAlpha)
	{
		m_fTextureAlpha = fAlpha;
		SetAlpha(fAlpha);
	}

	/**
	 * Sets the text colour of this window and of every text window below it.
	 */
	void SetTextColorForAll(float fR, float fG, float fB, float fA)
	{
		if (this instanceof UIStatic)
			((UIStatic)this).SetTextColor(fR, fG, fB, fA);
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).SetTextColorForAll(fR, fG, fB, fA);
	}

	//////////////////////////////////////////////////////////////////////
	// Texture alpha effect
	//////////////////////////////////////////////////////////////////////

	/**
	 * Blends the texture alpha to fDestAlpha in fTime seconds, then calls OnEffectAlphaEnd. A time
	 * of 0 sets it at once and calls OnEffectAlphaEnd at the end of the frame, after the caller
	 * is done (FadeOutWindow.ForceFadeOut captures the input after starting the effect).
	 */
	void SetEffectDestAlpha(float fDestAlpha, float fTime)
	{
		m_fEffectDestAlpha = fDestAlpha;
		if (fTime <= 0.0f)
		{
			m_bEffectAlpha = false;
			SetTextureAlpha(fDestAlpha);
			CallOnFrameEnd("OnEffectAlphaEnd");
			return;
		}

		m_fEffectAlphaSpeed = Math.abs(fDestAlpha - m_fTextureAlpha) / fTime;
		m_fEffectLastTime = GetTime();
		m_bEffectAlpha = true;
		// the effect advances in OnFrame
		ActivateOnModule();
	}

	void UpdateEffectAlpha()
	{
		float fTime = GetTime();
		float fStep = (fTime - m_fEffectLastTime) * m_fEffectAlphaSpeed;
		m_fEffectLastTime = fTime;
		if (fStep < 0.0f)
			fStep = 0.0f;

		float fAlpha = m_fTextureAlpha;
		if (fAlpha < m_fEffectDestAlpha)
			fAlpha = Math.min(fAlpha + fStep, m_fEffectDestAlpha);
		else
			fAlpha = Math.max(fAlpha - fStep, m_fEffectDestAlpha);
		SetTextureAlpha(fAlpha);

		if (fAlpha == m_fEffectDestAlpha)
		{
			m_bEffectAlpha = false;
			OnEffectAlphaEnd();
		}
	}

	void OnEffectAlphaEnd()
	{
	}
}
