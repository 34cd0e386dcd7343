/*
 * Keeps the sprite state that the Sprite natives read and write in an identity map that Get fills
 * lazily, giving each new sprite a stacking number above all earlier ones. Moves carry a sprite's
 * children along. MoveTop restacks a sprite and its subtree above everything, while MoveBottom
 * counts downward below every other sprite. EngineDrawn turns the shown sprites of the active
 * modules into a bottom-first list sorted by that number. Mouse, button and key dispatch walk that
 * list topmost first, narrowed to whichever sprite holds the mouse or keyboard, and EngineScreen
 * and EngineFindText read the same list to print the text screen and find a text's centre.
 * EngineReset empties the states, textures and captures, but the per-class cache of click handlers
 * survives it.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;

// Stand-in for the absent native engine: the native methods of Sprite (bound by NativesAgent), and
// the sprites as the engine sees them: state, drawing order, hit-testing of mouse and keyboard
// events, and the text screen. Positions are the top-left corner in screen pixels; text is 8 px
// wide per character and 16 px high per line, times the font scale. Textures are ids of blank
// placeholders.
public class SpriteNatives
{
	static final float CHAR_WIDTH = 8.0f;
	static final float LINE_HEIGHT = 16.0f;
	static final float TEXTURE_SIZE = 256.0f;

	static IdentityHashMap s_hEngineStates = new IdentityHashMap();
	static HashMap s_hEngineTextures = new HashMap();
	static HashMap s_hEngineClickHandlers = new HashMap();
	static int s_nEngineNextTexture;
	static long s_nEngineTop;
	static long s_nEngineBottom;
	static Sprite s_cEngineMouseCapture;
	static Sprite s_cEngineKeyboardCapture;

	static class SpriteState
	{
		boolean bVisible;
		boolean bFrameWhileHidden;
		float fX;
		float fY;
		float fZ;
		float fWidth;
		float fHeight;
		float fRotation;
		Sprite cParent;
		ArrayList vChildren = new ArrayList();
		String sText = "";
		String sFont;
		float fFontScale = 1.0f;
		float fShiftV;
		Vector vTextColor = new Vector(1.0f, 1.0f, 1.0f);
		float fTextAlpha = 1.0f;
		Vector vColor = new Vector(1.0f, 1.0f, 1.0f);
		float fAlpha = 1.0f;
		float fTextX;
		float fTextY;
		int nTextFlags;
		int nTexture;
		int nBackground;
		float fBackgroundAlpha = 1.0f;
		boolean bKb;
		boolean bMouse;
		boolean bMouseOutside;
		boolean bJoy;
		boolean bCapturedMouseMove;
		boolean bMouseInside;
		long nZ;
	}

	static SpriteState Get(Sprite cSprite)
	{
		SpriteState cState = (SpriteState)s_hEngineStates.get(cSprite);
		if (cState == null)
		{
			cState = new SpriteState();
			cState.nZ = ++s_nEngineTop;
			s_hEngineStates.put(cSprite, cState);
		}
		return cState;
	}

	//////////////////////////////////////////////////////////////////////
	// Visibility and geometry
	//////////////////////////////////////////////////////////////////////

	static boolean IsVisible(Sprite cSprite)
	{
		return Get(cSprite).bVisible;
	}

	static boolean IsActuallyVisible(Sprite cSprite)
	{
		for (Sprite c = cSprite; c != null; c = Get(c).cParent)
		{
			if (!Get(c).bVisible)
				return false;
		}
		return true;
	}

	static void Hide(Sprite cSprite)
	{
		Get(cSprite).bVisible = false;
	}

	static void Show(Sprite cSprite)
	{
		Get(cSprite).bVisible = true;
	}

	static void CallOnFrameWhileHidden(Sprite cSprite, boolean bEnable)
	{
		Get(cSprite).bFrameWhileHidden = bEnable;
	}

	static Vector GetPos(Sprite cSprite)
	{
		SpriteState cState = Get(cSprite);
		return new Vector(cState.fX, cState.fY, cState.fZ);
	}

	static void GetPos(Sprite cSprite, Vector vPos)
	{
		SpriteState cState = Get(cSprite);
		vPos.Set(cState.fX, cState.fY, cState.fZ);
	}

	static void SetPos(Sprite cSprite, Vector vPos)
	{
		SpriteState cState = Get(cSprite);
		EngineMove(cSprite, vPos.fX - cState.fX, vPos.fY - cState.fY);
		cState.fZ = vPos.fZ;
	}

	/** Moves a sprite and its children. */
	static void EngineMove(Sprite cSprite, float fDX, float fDY)
	{
		SpriteState cState = Get(cSprite);
		cState.fX += fDX;
		cState.fY += fDY;
		for (int i = 0; i < cState.vChildren.size(); i++)
			EngineMove((Sprite)cState.vChildren.get(i), fDX, fDY);
	}

	/** The position relative to the parent's (the screen's for a sprite with no parent). */
	static void SetRelativePos(Sprite cSprite, Vector vPos)
	{
		SpriteState cState = Get(cSprite);
		Vector vNew = new Vector(vPos);
		if (cState.cParent != null)
		{
			vNew.fX += Get(cState.cParent).fX;
			vNew.fY += Get(cState.cParent).fY;
		}
		SetPos(cSprite, vNew);
	}

	static void SetRotation(Sprite cSprite, float fRotation)
	{
		Get(cSprite).fRotation = fRotation;
	}

	static float GetRotation(Sprite cSprite)
	{
		return Get(cSprite).fRotation;
	}

	static Vector GetSize(Sprite cSprite)
	{
		SpriteState cState = Get(cSprite);
		return new Vector(cState.fWidth, cState.fHeight, 0.0f);
	}

	static void GetSize(Sprite cSprite, Vector vSize)
	{
		SpriteState cState = Get(cSprite);
		vSize.Set(cState.fWidth, cState.fHeight, 0.0f);
	}

	static void SetSize(Sprite cSprite, Vector vSize)
	{
		SpriteState cState = Get(cSprite);
		cState.fWidth = vSize.fX;
		cState.fHeight = vSize.fY;
	}

	static void AddChild(Sprite cSprite, Sprite cChild)
	{
		if (cChild == null || cChild == cSprite)
			return;
		DetachFromParent(cChild);
		Get(cChild).cParent = cSprite;
		Get(cSprite).vChildren.add(cChild);
	}

	static void DetachFromParent(Sprite cSprite)
	{
		SpriteState cState = Get(cSprite);
		if (cState.cParent != null)
			Get(cState.cParent).vChildren.remove(cSprite);
		cState.cParent = null;
	}

	/** Raises a sprite above all others; its children stay above it, in their order. */
	static void MoveTop(Sprite cSprite)
	{
		SpriteState cState = Get(cSprite);
		cState.nZ = ++s_nEngineTop;
		Object[] aChildren = cState.vChildren.toArray();
		java.util.Arrays.sort(aChildren, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return Long.compare(Get((Sprite)a).nZ, Get((Sprite)b).nZ);
			}
		});
		for (int i = 0; i < aChildren.length; i++)
			MoveTop((Sprite)aChildren[i]);
	}

	static void MoveBottom(Sprite cSprite)
	{
		Get(cSprite).nZ = --s_nEngineBottom;
	}

	//////////////////////////////////////////////////////////////////////
	// Textures, colours, materials
	//////////////////////////////////////////////////////////////////////

	static int EngineNewTexture(String sFile)
	{
		s_hEngineTextures.put(Integer.valueOf(++s_nEngineNextTexture), sFile);
		return s_nEngineNextTexture;
	}

	static int AddTexture(Sprite cSprite, String sFile)
	{
		return EngineNewTexture(sFile);
	}

	static int AddTexture(Sprite cSprite, String sFile, boolean bFlipX, boolean bFlipY)
	{
		return EngineNewTexture(sFile);
	}

	static int AddTexture(Sprite cSprite, String sFile, boolean bFlipX, boolean bFlipY, int nLOD)
	{
		return EngineNewTexture(sFile);
	}

	static boolean SetTexture(Sprite cSprite, int nTexture, Rect rCoords)
	{
		Get(cSprite).nTexture = nTexture;
		return s_hEngineTextures.containsKey(Integer.valueOf(nTexture));
	}

	static void SetNoTexture(Sprite cSprite)
	{
		Get(cSprite).nTexture = 0;
	}

	static boolean HasTexture(Sprite cSprite)
	{
		return Get(cSprite).nTexture != 0;
	}

	static void ReleaseTexture(Sprite cSprite, int nTexture)
	{
		s_hEngineTextures.remove(Integer.valueOf(nTexture));
		if (Get(cSprite).nTexture == nTexture)
			Get(cSprite).nTexture = 0;
	}

	static float GetTextureWidth(Sprite cSprite, int nTexture)
	{
		return s_hEngineTextures.containsKey(Integer.valueOf(nTexture)) ? TEXTURE_SIZE : 0.0f;
	}

	static float GetTextureHeight(Sprite cSprite, int nTexture)
	{
		return GetTextureWidth(cSprite, nTexture);
	}

	static boolean SetBackground(Sprite cSprite, String sFile)
	{
		Get(cSprite).nBackground = EngineNewTexture(sFile);
		return true;
	}

	static void SetBackgroundAlpha(Sprite cSprite, float fAlpha)
	{
		Get(cSprite).fBackgroundAlpha = fAlpha;
	}

	static float GetBackgroundAlpha(Sprite cSprite)
	{
		return Get(cSprite).fBackgroundAlpha;
	}

	static void SetAlpha(Sprite cSprite, float fAlpha)
	{
		Get(cSprite).fAlpha = fAlpha;
	}

	static float GetAlpha(Sprite cSprite)
	{
		return Get(cSprite).fAlpha;
	}

	static void SetColor(Sprite cSprite, float fR, float fG, float fB)
	{
		Get(cSprite).vColor.Set(fR, fG, fB);
	}

	static Vector GetColor(Sprite cSprite)
	{
		return new Vector(Get(cSprite).vColor);
	}

	static void SetSpriteMaterial(Sprite cSprite, String sMaterial)
	{
	}

	static void SetTextMaterial(Sprite cSprite, String sMaterial)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Text
	//////////////////////////////////////////////////////////////////////

	static boolean SetFont(Sprite cSprite, String sFont)
	{
		Get(cSprite).sFont = sFont;
		return sFont != null;
	}

	static String GetFont(Sprite cSprite)
	{
		return Get(cSprite).sFont;
	}

	static void SetFontScale(Sprite cSprite, float fScale)
	{
		Get(cSprite).fFontScale = fScale;
	}

	static float GetFontScale(Sprite cSprite)
	{
		return Get(cSprite).fFontScale;
	}

	static void SetFontCharactersShiftV(Sprite cSprite, float fShift)
	{
		Get(cSprite).fShiftV = fShift;
	}

	static void DisplayText(Sprite cSprite, String sText)
	{
		Get(cSprite).sText = (sText != null) ? sText : "";
	}

	static void DisplayKeyNameLocalized(Sprite cSprite, int nKey)
	{
		DisplayText(cSprite, GameObject.EngineKeyName(nKey));
	}

	static Vector EngineExtent(SpriteState cState, String sText)
	{
		if (sText == null || sText.length() == 0)
			return new Vector();
		String[] aLines = Text.Get(sText).split("\n", -1);
		int nLongest = 0;
		for (int i = 0; i < aLines.length; i++)
			nLongest = Math.max(nLongest, aLines[i].length());
		return new Vector(nLongest * CHAR_WIDTH * cState.fFontScale, aLines.length * LINE_HEIGHT * cState.fFontScale, 0.0f);
	}

	static Vector GetTextExtent(Sprite cSprite, String sText)
	{
		return EngineExtent(Get(cSprite), sText);
	}

	static void GetTextExtent(Sprite cSprite, String sText, Vector vExtent)
	{
		vExtent.Set(EngineExtent(Get(cSprite), sText));
	}

	static Vector GetTextExtent(Sprite cSprite)
	{
		return EngineExtent(Get(cSprite), Get(cSprite).sText);
	}

	/**
	 * The lines of a text as the sprite shows it: split at new lines and wrapped at spaces to the
	 * sprite's width (a line keeps the space it ends at).
	 */
	static String[] GetTextLines(Sprite cSprite, String sText)
	{
		SpriteState cState = Get(cSprite);
		ArrayList vLines = new ArrayList();
		// The text is measured as shown, with its "&Key&" ids looked up in the string table.
		String[] aParagraphs = (sText != null) ? Text.Get(sText).split("\n", -1) : new String[0];
		int nMaxChars = (int)(cState.fWidth / (CHAR_WIDTH * cState.fFontScale));
		for (int i = 0; i < aParagraphs.length; i++)
		{
			String sRest = aParagraphs[i];
			while (nMaxChars > 0 && sRest.length() > nMaxChars)
			{
				int nBreak = sRest.lastIndexOf(' ', nMaxChars);
				nBreak = (nBreak > 0) ? nBreak + 1 : nMaxChars;
				vLines.add(sRest.substring(0, nBreak));
				sRest = sRest.substring(nBreak);
			}
			vLines.add(sRest);
		}
		return (String[])vLines.toArray(new String[vLines.size()]);
	}

	static void SetTextColor(Sprite cSprite, float fR, float fG, float fB, float fA)
	{
		Get(cSprite).vTextColor.Set(fR, fG, fB);
		Get(cSprite).fTextAlpha = fA;
	}

	static void SetTextPos(Sprite cSprite, float fX, float fY)
	{
		Get(cSprite).fTextX = fX;
		Get(cSprite).fTextY = fY;
	}

	static Vector GetTextPos(Sprite cSprite)
	{
		return new Vector(Get(cSprite).fTextX, Get(cSprite).fTextY, 0.0f);
	}

	static void SetTextPosFlags(Sprite cSprite, int nFlags)
	{
		Get(cSprite).nTextFlags = nFlags;
	}

	//////////////////////////////////////////////////////////////////////
	// Input
	//////////////////////////////////////////////////////////////////////

	static void ProcessKb(Sprite cSprite, boolean bState)
	{
		Get(cSprite).bKb = bState;
	}

	static void ProcessMouse(Sprite cSprite, boolean bState)
	{
		Get(cSprite).bMouse = bState;
	}

	static void ProcessMouseBtnOutside(Sprite cSprite, boolean bState)
	{
		Get(cSprite).bMouseOutside = bState;
	}

	static void ProcessJoy(Sprite cSprite, boolean bState)
	{
		Get(cSprite).bJoy = bState;
	}

	static boolean ProcessingKb(Sprite cSprite)
	{
		return Get(cSprite).bKb;
	}

	static boolean ProcessingMouse(Sprite cSprite)
	{
		return Get(cSprite).bMouse;
	}

	static boolean ProcessingMouseBtnOutside(Sprite cSprite)
	{
		return Get(cSprite).bMouseOutside;
	}

	static boolean ProcessingJoy(Sprite cSprite)
	{
		return Get(cSprite).bJoy;
	}

	static void ProcessCapturedMouseMove(Sprite cSprite, boolean bEnable)
	{
		Get(cSprite).bCapturedMouseMove = bEnable;
	}

	static Vector GetMousePos(Sprite cSprite)
	{
		return new Vector(GameObject.s_fEngineMouseX, GameObject.s_fEngineMouseY, 0.0f);
	}

	static boolean CaptureMouse(Sprite cSprite)
	{
		if (s_cEngineMouseCapture != null && s_cEngineMouseCapture != cSprite)
			return false;
		s_cEngineMouseCapture = cSprite;
		return true;
	}

	static void ClearCaptureMouse(Sprite cSprite)
	{
		if (s_cEngineMouseCapture == cSprite)
			s_cEngineMouseCapture = null;
	}

	static void CaptureKeyboard(Sprite cSprite)
	{
		s_cEngineKeyboardCapture = cSprite;
	}

	static void ClearCaptureKeyboard(Sprite cSprite)
	{
		if (s_cEngineKeyboardCapture == cSprite)
			s_cEngineKeyboardCapture = null;
	}

	/** False while another sprite, not a parent of this one, holds the mouse. */
	static boolean CanProcessCapturedMouse(Sprite cSprite)
	{
		return s_cEngineMouseCapture == null || EngineIsWithin(cSprite, s_cEngineMouseCapture);
	}

	static boolean CanProcessCapturedKeyboard(Sprite cSprite)
	{
		return s_cEngineKeyboardCapture == null || s_cEngineKeyboardCapture == cSprite;
	}

	/** Whether a sprite is the other one or one of its children. */
	static boolean EngineIsWithin(Sprite cSprite, Sprite cAncestor)
	{
		for (Sprite c = cSprite; c != null; c = Get(c).cParent)
		{
			if (c == cAncestor)
				return true;
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// Movies
	//////////////////////////////////////////////////////////////////////

	/**
	 * There is no movie to show, so it ends at once: the module gets the end call that the movie
	 * window names in its sCallBackMethod, as when the movie is skipped.
	 */
	static void PlayAVI(Sprite cSprite, String sFile, int nMode, boolean bKeepAR, boolean bLoop)
	{
		for (Class c = cSprite.getClass(); c != Sprite.class; c = c.getSuperclass())
		{
			try
			{
				Field cField = c.getDeclaredField("sCallBackMethod");
				cField.setAccessible(true);
				Object sMethod = cField.get(cSprite);
				if (sMethod instanceof String && cSprite.GetModule() != null)
					cSprite.GetModule().CallMethodIn((String)sMethod, 0.0f);
				return;
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalAccessException e)
			{
				return;
			}
		}
	}

	static void StopAVI(Sprite cSprite)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// The engine's side
	//////////////////////////////////////////////////////////////////////

	static boolean EngineWantsFrame(Sprite cSprite)
	{
		SpriteState cState = (SpriteState)s_hEngineStates.get(cSprite);
		return cState != null && (cState.bVisible || cState.bFrameWhileHidden);
	}

	static void EngineForget(Sprite cSprite)
	{
		if (!s_hEngineStates.containsKey(cSprite))
			return;
		DetachFromParent(cSprite);
		Object[] aChildren = Get(cSprite).vChildren.toArray();
		for (int i = 0; i < aChildren.length; i++)
			DetachFromParent((Sprite)aChildren[i]);
		ClearCaptureMouse(cSprite);
		ClearCaptureKeyboard(cSprite);
		GameObject.EngineRemoveSprite(cSprite);
		s_hEngineStates.remove(cSprite);
	}

	static void EngineReset()
	{
		s_hEngineStates.clear();
		s_hEngineTextures.clear();
		s_nEngineTop = 0;
		s_nEngineBottom = 0;
		s_cEngineMouseCapture = null;
		s_cEngineKeyboardCapture = null;
	}

	/**
	 * The sprites on the screen, bottom first: shown sprites of the active modules that show their
	 * sprites, with their shown children.
	 */
	static ArrayList EngineDrawn()
	{
		ArrayList vDrawn = new ArrayList();
		IdentityHashMap hSeen = new IdentityHashMap();
		for (int i = 0; i < GameObject.s_vEngineActiveModules.size(); i++)
		{
			Module cModule = (Module)GameObject.s_vEngineActiveModules.get(i);
			if (!cModule.m_bEngineShowSprites)
				continue;
			for (int j = 0; j < cModule.m_vEngineSprites.size(); j++)
				EngineCollect((Sprite)cModule.m_vEngineSprites.get(j), vDrawn, hSeen);
		}
		Collections.sort(vDrawn, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return Long.compare(Get((Sprite)a).nZ, Get((Sprite)b).nZ);
			}
		});
		return vDrawn;
	}

	static void EngineCollect(Sprite cSprite, ArrayList vDrawn, IdentityHashMap hSeen)
	{
		if (hSeen.containsKey(cSprite) || cSprite.m_bEngineDeleted || !IsActuallyVisible(cSprite))
			return;
		hSeen.put(cSprite, cSprite);
		vDrawn.add(cSprite);
		Object[] aChildren = Get(cSprite).vChildren.toArray();
		for (int i = 0; i < aChildren.length; i++)
			EngineCollect((Sprite)aChildren[i], vDrawn, hSeen);
	}

	static boolean EngineContains(Sprite cSprite, float fX, float fY)
	{
		SpriteState cState = Get(cSprite);
		return fX >= cState.fX && fX < cState.fX + cState.fWidth && fY >= cState.fY && fY < cState.fY + cState.fHeight;
	}

	/**
	 * The sprites that take mouse events, topmost first: those that process the mouse; while a
	 * sprite holds the mouse, only it and its children.
	 */
	static ArrayList EngineMouseTargets()
	{
		ArrayList vDrawn = EngineDrawn();
		ArrayList vTargets = new ArrayList();
		for (int i = vDrawn.size() - 1; i >= 0; i--)
		{
			Sprite cSprite = (Sprite)vDrawn.get(i);
			if (s_cEngineMouseCapture != null)
			{
				if (cSprite == s_cEngineMouseCapture || (Get(cSprite).bMouse && EngineIsWithin(cSprite, s_cEngineMouseCapture)))
					vTargets.add(cSprite);
			}
			else if (Get(cSprite).bMouse)
				vTargets.add(cSprite);
		}
		return vTargets;
	}

	/** Whether a sprite's class has its own mouse button handlers. */
	static boolean EngineHandlesClicks(Sprite cSprite)
	{
		Boolean cHandles = (Boolean)s_hEngineClickHandlers.get(cSprite.getClass());
		if (cHandles == null)
		{
			String[] aNames = { "OnLBDown", "OnLBUp", "OnRBDown", "OnRBUp" };
			boolean bHandles = false;
			for (Class c = cSprite.getClass(); c != GameObject.class && !bHandles; c = c.getSuperclass())
			{
				for (int i = 0; i < aNames.length && !bHandles; i++)
				{
					try
					{
						c.getDeclaredMethod(aNames[i], float.class, float.class);
						bHandles = true;
					}
					catch (NoSuchMethodException e)
					{
					}
				}
			}
			cHandles = Boolean.valueOf(bHandles);
			s_hEngineClickHandlers.put(cSprite.getClass(), cHandles);
		}
		return cHandles.booleanValue();
	}

	static void EngineMouseMove(float fX, float fY, int nButtons)
	{
		ArrayList vTargets = EngineMouseTargets();
		for (int i = 0; i < vTargets.size() && !GameObject.s_bEngineBreak; i++)
		{
			Sprite cSprite = (Sprite)vTargets.get(i);
			SpriteState cState = Get(cSprite);
			if (EngineContains(cSprite, fX, fY))
			{
				cState.bMouseInside = true;
				cSprite.OnMouseMove(fX, fY, nButtons);
				continue;
			}
			if (cState.bMouseInside)
			{
				cState.bMouseInside = false;
				cSprite.OnMouseLeave(fX, fY);
			}
			if (cState.bMouseOutside || cSprite == s_cEngineMouseCapture)
				cSprite.OnMouseMoveOut(fX, fY, nButtons);
		}
	}

	/**
	 * The topmost of the mouse targets under the point that handles buttons; null when none.
	 */
	static Sprite EngineClickTarget(ArrayList vTargets, float fX, float fY)
	{
		for (int i = 0; i < vTargets.size(); i++)
		{
			Sprite cSprite = (Sprite)vTargets.get(i);
			if (EngineContains(cSprite, fX, fY) && EngineHandlesClicks(cSprite))
				return cSprite;
		}
		return null;
	}

	/**
	 * A button goes to the topmost sprite under the pointer that handles buttons; the sprites that
	 * process buttons outside them (or hold the mouse) and are not under the pointer get the Out
	 * events.
	 */
	static void EngineMouseButton(int nButton, boolean bDown, float fX, float fY)
	{
		if (nButton > 1)
			return;
		ArrayList vTargets = EngineMouseTargets();
		Sprite cHit = EngineClickTarget(vTargets, fX, fY);
		if (cHit != null)
		{
			if (nButton == 0 && bDown)
				cHit.OnLBDown(fX, fY);
			else if (nButton == 0)
				cHit.OnLBUp(fX, fY);
			else if (bDown)
				cHit.OnRBDown(fX, fY);
			else
				cHit.OnRBUp(fX, fY);
		}
		for (int i = 0; i < vTargets.size() && !GameObject.s_bEngineBreak; i++)
		{
			Sprite cSprite = (Sprite)vTargets.get(i);
			if (cSprite == cHit || EngineContains(cSprite, fX, fY))
				continue;
			if (!Get(cSprite).bMouseOutside && cSprite != s_cEngineMouseCapture)
				continue;
			if (nButton == 0 && bDown)
				cSprite.OnLBDownOut(fX, fY);
			else if (nButton == 0)
				cSprite.OnLBUpOut(fX, fY);
			else if (bDown)
				cSprite.OnRBDownOut(fX, fY);
		}
	}

	/**
	 * A key goes to the sprite that holds the keyboard, else to every shown sprite that processes
	 * the keyboard, topmost first.
	 */
	static void EngineKeyEvent(int nKey, boolean bDown, char cAscii)
	{
		ArrayList vTargets = new ArrayList();
		if (s_cEngineKeyboardCapture != null && !s_cEngineKeyboardCapture.m_bEngineDeleted)
			vTargets.add(s_cEngineKeyboardCapture);
		else
		{
			ArrayList vDrawn = EngineDrawn();
			for (int i = vDrawn.size() - 1; i >= 0; i--)
			{
				if (Get((Sprite)vDrawn.get(i)).bKb)
					vTargets.add(vDrawn.get(i));
			}
		}
		for (int i = 0; i < vTargets.size() && !GameObject.s_bEngineBreak; i++)
		{
			Sprite cSprite = (Sprite)vTargets.get(i);
			if (bDown)
				cSprite.OnKeyPressed(nKey, cAscii);
			else
				cSprite.OnKeyReleased(nKey, cAscii);
		}
	}

	/**
	 * The text screen: the active modules, then the position and text of every shown sprite that
	 * has a text, top to bottom.
	 */
	static String EngineScreen()
	{
		StringBuffer sb = new StringBuffer("modules:");
		for (int i = 0; i < GameObject.s_vEngineActiveModules.size(); i++)
			sb.append(' ').append(GameObject.s_vEngineActiveModules.get(i).getClass().getName());
		sb.append('\n');
		ArrayList vTexts = new ArrayList();
		ArrayList vDrawn = EngineDrawn();
		for (int i = 0; i < vDrawn.size(); i++)
		{
			if (Get((Sprite)vDrawn.get(i)).sText.length() > 0)
				vTexts.add(vDrawn.get(i));
		}
		Collections.sort(vTexts, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				SpriteState cA = Get((Sprite)a);
				SpriteState cB = Get((Sprite)b);
				return (cA.fY != cB.fY) ? Float.compare(cA.fY, cB.fY) : Float.compare(cA.fX, cB.fX);
			}
		});
		for (int i = 0; i < vTexts.size(); i++)
		{
			SpriteState cState = Get((Sprite)vTexts.get(i));
			sb.append(String.format("%5d %5d  %s%n", Integer.valueOf((int)cState.fX), Integer.valueOf((int)cState.fY), cState.sText.replace("\r", "").replace("\n", " | ")));
		}
		return sb.toString();
	}

	/**
	 * The centre of the topmost shown sprite whose text is the given one (else equal but for case,
	 * else containing it), one where a click lands on a button first; null when none.
	 */
	static Vector EngineFindText(String sText)
	{
		ArrayList vDrawn = EngineDrawn();
		ArrayList vTargets = EngineMouseTargets();
		String sWanted = sText.trim();
		for (int nPass = 0; nPass < 3; nPass++)
		{
			Vector vFirst = null;
			for (int i = vDrawn.size() - 1; i >= 0; i--)
			{
				SpriteState cState = Get((Sprite)vDrawn.get(i));
				String sShown = cState.sText.trim();
				boolean bMatch = (nPass == 0) ? sShown.equals(sWanted) : (nPass == 1) ? sShown.equalsIgnoreCase(sWanted)
					: sShown.length() > 0 && sShown.toLowerCase().indexOf(sWanted.toLowerCase()) >= 0;
				if (!bMatch)
					continue;
				Vector vSize = new Vector(cState.fWidth, cState.fHeight, 0.0f);
				if (vSize.fX <= 0.0f || vSize.fY <= 0.0f)
					vSize = EngineExtent(cState, cState.sText);
				Vector vAt = new Vector(cState.fX + vSize.fX / 2.0f, cState.fY + vSize.fY / 2.0f, 0.0f);
				if (EngineClickTarget(vTargets, vAt.fX, vAt.fY) != null)
					return vAt;
				if (vFirst == null)
					vFirst = vAt;
			}
			if (vFirst != null)
				return vFirst;
		}
		return null;
	}
}
