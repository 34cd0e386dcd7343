/**
 * Shows each graphics file from _LOGO_DIR in sorted order, fading it in, holding it and fading it
 * out, then hands control back to the menu module.
 */
public class OutroModule extends Module
{
	int m_nCurLogo = -1;
	String[] m_sLogoTextures = null;
	final static String _LOGO_DIR = "data\\logos\\Outro";

	Sprite m_cScreen = null;
	Sprite m_cLogoScreen = null;
	
	float m_fLogoAlpha = 0.0f;
	float m_fLogoDestAlpha = 0.0f;
	int m_nLogoCurTex = 0;
	float _LOGO_BLEND_TIME = 1.0f;
	float _LOGO_STAY_TIME = 5.0f;
	int m_nBlackTex = 0;

	void OnCreate()
	{
		// check logo textures set
		CheckLogoTextures();

		// create the screen
		m_cScreen = (Sprite)CreateObject("Sprite");
		AddSprite(m_cScreen);
		m_cScreen.SetSize(Vector.GiveTemp(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
		m_cScreen.Show();
		m_cScreen.SetPos(Vector.Zero);
		m_cScreen.MoveTop();

		// check if logo textures are available
		if (m_sLogoTextures == null)
		{
			// no logo textures - start the timer and hand control back to the menu
			TimerStart();
			RegisterKeyRequest();
			EndOutro();
		}
		else
		{
			// load the black texture
			m_nBlackTex = m_cScreen.AddTexture("GTI_black.png");
			m_cScreen.SetTexture(m_nBlackTex, Rect.WHOLE_TEX);

			// create the logo screen
			m_cLogoScreen = (Sprite)CreateObject("Sprite");
			AddSprite(m_cLogoScreen);
			m_cLogoScreen.SetSize(Vector.GiveTemp(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
			m_cLogoScreen.Show();
			m_cLogoScreen.SetPos(Vector.Zero);
			// Created and raised after m_cScreen, so the logo sits above the black background.
			m_cLogoScreen.MoveTop();

			// start timer
			TimerStart();

			// start logo sequence
			NextLogo();

			// process the keys
			RegisterKeyRequest();
		}

	}

	/**
	 * Builds the list from the directory only when it is still null, then keeps existing graphics
	 * files. A missing directory or no match leaves it null, and OnCreate then skips the logo
	 * sequence.
	 */
	void CheckLogoTextures()
	{
		// check if logo textures have been loaded and if the dir name is valid
		if (m_sLogoTextures == null)
		{
			// the variable is not initialized, check the dir
			java.io.File cDir = new java.io.File(_LOGO_DIR);
			if (!cDir.exists())
			{
				return;
			}

			// extract the texture names
			String[] tFiles = cDir.list();
			m_sLogoTextures = new String[tFiles.length];
			for (int i = 0; i < tFiles.length; i++)
				m_sLogoTextures[i] = _LOGO_DIR + "\\" + tFiles[i];

			// sort'em
			java.util.Arrays.sort(m_sLogoTextures);
		}

		// go through the logo textures and drop non existing files or not graphics
		java.util.Vector vTexes = new java.util.Vector();
		for (int i = 0; i < m_sLogoTextures.length; i++)
		{
			java.io.File cFile = new java.io.File(m_sLogoTextures[i]);
			if (!cFile.exists())
				continue;
			if (IsGraphicsFile(cFile))
				vTexes.addElement(m_sLogoTextures[i]);
		}

		if (vTexes.size() > 0)
		{
			m_sLogoTextures = new String[vTexes.size()];
			for (int i = 0; i < vTexes.size(); i++)
				m_sLogoTextures[i] = (String)vTexes.elementAt(i);
		}
		else
		{
			m_sLogoTextures = null;
		}
	}

	boolean IsGraphicsFile(java.io.File cFile)
	{
		String sName = cFile.getName();
		// The match is case-sensitive, so "LOGO.PNG" is dropped.
		if (
			sName.endsWith(".dds")
			|| sName.endsWith(".png")
			|| sName.endsWith(".jpg")
			)
			return true;
		else
			return false;
	}

	public void NextLogo()
	{
		// Cancels both pending steps so only one timer chain is queued at a time.
		DisableCallMethod("NextLogo");
		DisableCallMethod("FadeOutCurLogo");

		m_nCurLogo++;

		if (m_nCurLogo >= m_sLogoTextures.length)
		{
			EndOutro();
			return;
		}
		// Zero means no texture is loaded. The previous logo's texture is released before the next
		// one is added.
		if (m_nLogoCurTex != 0)
			m_cLogoScreen.ReleaseTexture(m_nLogoCurTex);
		m_nLogoCurTex = m_cLogoScreen.AddTexture(m_sLogoTextures[m_nCurLogo], true, true, 5);
		m_cLogoScreen.SetTexture(m_nLogoCurTex, Rect.WHOLE_TEX);

		m_cLogoScreen.SetAlpha(0.0f);
		m_fLogoAlpha = 0.0f;
		m_fLogoDestAlpha = 1.0f;

		// With the defaults each logo takes 1 s to fade in, stays 5 s, then fades out over 1 s
		// before NextLogo, 7 s per logo.
		CallMethodIn("FadeOutCurLogo", _LOGO_BLEND_TIME + _LOGO_STAY_TIME);
	}

	public void FadeOutCurLogo()
	{
		m_fLogoDestAlpha = 0.0f;

		CallMethodIn("NextLogo", _LOGO_BLEND_TIME);
	}

	float m_fLastTime = 0.0f;
	float fTotalTime = 0.0f;
	public void OnFrame()
	{
		if (m_cLogoScreen == null)
			// the outro is inactive (or at least no logo)
			return;

		// calculate frame delta
		float fTime = GetTime();
		// The first frame gives a zero delta instead of the whole elapsed game time.
		if (m_fLastTime == 0.0f)
			m_fLastTime = fTime;
		float fTimeDelta = fTime - m_fLastTime;

		// shift logo alpha
		if (m_fLogoAlpha > m_fLogoDestAlpha)
		{
			// Alpha moves 1/_LOGO_BLEND_TIME per second and is clamped at the target. A 1.0 s
			// blend and a 0.25 s frame move it by 0.25.
			m_fLogoAlpha -= (1.0f/_LOGO_BLEND_TIME) * fTimeDelta;
			if (m_fLogoAlpha < m_fLogoDestAlpha)
				m_fLogoAlpha = m_fLogoDestAlpha;
		}
		else if (m_fLogoAlpha < m_fLogoDestAlpha)
		{
			m_fLogoAlpha += (1.0f/_LOGO_BLEND_TIME) * fTimeDelta;
			if (m_fLogoAlpha > m_fLogoDestAlpha)
				m_fLogoAlpha = m_fLogoDestAlpha;
		}


		fTotalTime += fTimeDelta;

		// set current alpha to logo screen
		m_cLogoScreen.SetBackgroundAlpha(m_fLogoAlpha);
		m_cLogoScreen.SetAlpha(m_fLogoAlpha);

		// update frame time
		m_fLastTime = fTime;
	}

	public void OnDestroy()
	{
		DestroySprites();
	}

	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
	}

	void DestroySprites()
	{
		if (m_cScreen != null)
		{
			if (m_nBlackTex != 0)
				m_cScreen.ReleaseTexture(m_nBlackTex);
			RemoveSprite(m_cScreen);
			m_cScreen.delete();
			m_cScreen = null;
		}
		if (m_cLogoScreen != null)
		{
			if (m_nLogoCurTex != 0)
				m_cLogoScreen.ReleaseTexture(m_nLogoCurTex);
			RemoveSprite(m_cLogoScreen);
			m_cLogoScreen.delete();
			m_cLogoScreen = null;
		}
	}

	void EndOutro()
	{
		// destroy yourself
		Deactivate();
		DestroySprites();
		UnregisterKeyRequest();
		
		// Sprites and the key request are released first. Deleting the module and calling the
		// menu's OnEndOutro wait for the frame's end.
		CallOnFrameEnd("delete");

		// activate the menu back
		RallyGame.s_cMenuModule.CallOnFrameEnd("OnEndOutro");
	}
};
