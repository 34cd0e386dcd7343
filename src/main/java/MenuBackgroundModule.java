/**
 * The module behind the menus: the menu background window (a RallyBkgMenuModule) and the loading
 * screen shown while the menu loads.
 */
public class MenuBackgroundModule extends Module
{
	static final String		_LOADING_TEXTURE	= "LoadingScreen";

	RallyBkgMenuModule		m_cBkgWnd			= null;
	Sprite					m_cLoadingScreen	= null;
	/**
	 * Handle that AddTexture returned; 0 means no texture was added, and RemoveLoadingScreen then
	 * releases none.
	 */
	int						m_nLoadingTex		= 0;
	/**
	 * Remembers ShowBkg and HideBkg calls made before the window exists, so CreateBackground can
	 * apply them later.
	 */
	boolean					m_bShowBkg			= false;

	void OnCreate()
	{
		super.OnCreate();
		TimerStart();
		// The menu module's windows take their fonts while it is created, before it loads its own.
		if (Module.fonts == null)
		{
			Module.fonts = new GTIRacingFonts();
			Module.fonts.Init(this);
			((GTIRacingFonts)Module.fonts).LoadFonts();
		}
		CreateLoadingScreen();
	}

	void CreateLoadingScreen()
	{
		m_cLoadingScreen = (Sprite)CreateObject("Sprite");
		AddSprite(m_cLoadingScreen);
		if (Module.ms_TextureManager != null)
		{
			UITexture cTex = Module.ms_TextureManager.FindTexture(_LOADING_TEXTURE);
			// With no file name the sprite gets no texture, but it is still sized to the screen
			// and shown.
			if (cTex.m_sFileName != null && cTex.m_sFileName.length() > 0)
			{
				m_nLoadingTex = m_cLoadingScreen.AddTexture(cTex.m_sFileName);
				m_cLoadingScreen.SetTexture(m_nLoadingTex, cTex.GetLogicRect());
			}
		}
		m_cLoadingScreen.SetPos(Vector.Zero);
		m_cLoadingScreen.SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
		// Keeps the loading screen above the other sprites while the menu loads.
		m_cLoadingScreen.MoveTop();
		m_cLoadingScreen.Show();
	}

	void RemoveLoadingScreen()
	{
		if (m_cLoadingScreen == null)
			return;
		if (m_nLoadingTex != 0)
			m_cLoadingScreen.ReleaseTexture(m_nLoadingTex);
		RemoveSprite(m_cLoadingScreen);
		m_cLoadingScreen.delete();
		m_cLoadingScreen = null;
	}

	void CreateBackground()
	{
		// A second call keeps the existing window instead of building another one.
		if (m_cBkgWnd != null)
			return;
		m_cBkgWnd = (RallyBkgMenuModule)CreateObject("RallyBkgMenuModule");
		m_cBkgWnd.Load(this, 0);
		// Sent to the bottom so the menu screens are drawn over the background.
		m_cBkgWnd.MoveBottom();
		if (m_bShowBkg)
			m_cBkgWnd.Show();
	}

	void RemoveBackground()
	{
		if (m_cBkgWnd == null)
			return;
		m_cBkgWnd.Remove();
		m_cBkgWnd.delete();
		// Cleared so that CreateBackground can build a new window and later calls here do nothing.
		m_cBkgWnd = null;
	}

	MenuBackground GetBkgWnd()
	{
		return m_cBkgWnd;
	}

	void ShowBkg()
	{
		m_bShowBkg = true;
		if (m_cBkgWnd != null)
			m_cBkgWnd.Show();
	}

	void HideBkg()
	{
		m_bShowBkg = false;
		if (m_cBkgWnd != null)
			m_cBkgWnd.Hide();
	}

	/**
	 * Hides what the screens showed on the background: the car pictures.
	 */
	void HideOtherUI()
	{
		if (m_cBkgWnd == null)
			return;
		// Each car picture is hidden only if its window exists.
		if (m_cBkgWnd.m_cCarTexWnd != null)
			m_cBkgWnd.ShowCarTexture(false);
		if (m_cBkgWnd.m_cBossCarTexWnd != null)
			m_cBkgWnd.ShowBossCarTexture(false);
	}

	void OnDestroy()
	{
		// Both removals return at once when there is nothing to remove, so a screen or window that
		// is already gone does no harm here.
		RemoveLoadingScreen();
		RemoveBackground();
		super.OnDestroy();
	}
}
