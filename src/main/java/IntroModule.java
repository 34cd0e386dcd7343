import java.io.File;
import java.util.Arrays;

/**
 * Shows either the two intro movies (when no logo images are found) or a faded logo slideshow,
 * then loads the menu. While _bLoadLogicOnSplash is set, game logic is initialised during the
 * splash.
 */
public class IntroModule extends Module
{
	/**
	 * Static, so it keeps its value across instances. It is cleared only on the second logo in
	 * single-player demo mode, and key skipping stays off until then.
	 */
	static boolean _bLoadLogicOnSplash = true;

	String m_sTechlandIntro = "Data/menu/Techland.avi";
	String m_sPublisherIntro = "Data/menu/publisher.avi";
	
	int m_nCurLogo = -1;

	String[] m_sLogoTextures = null;

	static final String _LOGO_DIR = "data\\logos";

	IntroMovieWindow m_cScreen = null;

	boolean bMoviePlaying = false;

	int nCurAvi = 0;
	
   	Sprite m_cLogoScreen = null;
    Sprite m_cLoadingSign1 = null;
    
    int m_nLoadingSignTex1 = 0;
    int m_nLoadingSignTex2 = 0;
    int m_nLoadingSignTex3 = 0;

	float m_fLogoAlpha = 0.0f;
	float m_fLogoDestAlpha = 0.0f;
	
    int m_nLogoCurTex = 0;

	float _LOGO_BLEND_TIME = 0.5f;
	float _LOGO_STAY_TIME = 2.0f;
	
	int m_nBlackTex = 0;

	void OnCreate()
   	{
		// Must run before the branch below, because it leaves m_sLogoTextures null when no usable
		// image exists.
		CheckLogoTextures();

		m_cScreen = (IntroMovieWindow)CreateObject("IntroMovieWindow");
		AddSprite(m_cScreen);
		
		m_cScreen.SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0));
		m_cScreen.Show();
		m_cScreen.SetPos(Vector.Zero);
		m_cScreen.MoveTop();
      	
        if (m_sLogoTextures == null)
        {
        	TimerStart();
        	PlayTechlandIntro();
        	
        	if (_bLoadLogicOnSplash)
        	{
        		((RallyGame)RallyGame.cSingleton).InitGameLogic1();
    			((RallyGame)RallyGame.cSingleton).InitGameLogic2();
        	}
        }
        else
        {
			m_nBlackTex = m_cScreen.AddTexture("GTI_black.png");
			m_cScreen.SetTexture(m_nBlackTex, Rect.WHOLE_TEX);
			
			m_cLogoScreen = (Sprite)CreateObject("Sprite");
			AddSprite(m_cLogoScreen);
			
			m_cLogoScreen.SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0));
			
			m_cLogoScreen.Show();
			m_cLogoScreen.SetPos(Vector.Zero);
			m_cLogoScreen.MoveTop();
			
            m_cLoadingSign1 = (Sprite)CreateObject("Sprite");
            AddSprite(m_cLoadingSign1);
            m_nLoadingSignTex1 = m_cLoadingSign1.AddTexture("GTI_Black.png");
            m_cLoadingSign1.SetTexture(m_nLoadingSignTex1, Rect.WHOLE_TEX);
            // Scales the sign from an 800x600 reference. A 64 px texture at screen width 1024
            // becomes 64*1024/800 = 81.92.
            float fWidth = m_cLoadingSign1.GetTextureWidth(m_nLoadingSignTex1) * GameObject.GetScreenWidth() / 800.0f;
            float fHeight = m_cLoadingSign1.GetTextureHeight(m_nLoadingSignTex1) * GameObject.GetScreenHeight() / 600.0f;
            m_cLoadingSign1.SetSize(new Vector(fWidth, fHeight, 0));
            m_cLoadingSign1.Show();
            // Anchors the sign to the bottom-right corner.
            m_cLoadingSign1.SetPos(new Vector(GameObject.GetScreenWidth() - fWidth, GameObject.GetScreenHeight() - fHeight, 0));
            m_cLoadingSign1.MoveTop();
            
            TimerStart();
			NextLogo();
			
			RegisterKeyRequest();
        }
   	}
	
	/**
	 * Builds a sorted list of paths under _LOGO_DIR and keeps only existing .dds/.png/.jpg files.
	 * Sorting is by plain string order, so "10.png" comes before "2.png". Leaves the list null
	 * when nothing qualifies.
	 */
	void	CheckLogoTextures ()
	{
		if (m_sLogoTextures == null)
		{
			File cDir = new File(_LOGO_DIR);
			if (!cDir.exists())
			{
				return;
			}
	
			String[] tFiles = cDir.list();
			m_sLogoTextures = new String [tFiles.length];
			
			for (int i=0; i<tFiles.length; ++i)
			{
				m_sLogoTextures [i] = new StringBuffer(_LOGO_DIR).append('\\').append(tFiles [i]).toString();
			}
			
			Arrays.sort(m_sLogoTextures);
		}
		
		java.util.Vector vTexes = new java.util.Vector();
			
		for (int i=0; i<m_sLogoTextures.length; ++i)
		{
			File cFile = new File(m_sLogoTextures [i]);
			if (cFile.exists() && IsGraphicsFile(cFile))
			{
				vTexes.addElement(m_sLogoTextures [i]);
			}
		}
		
		if (vTexes.size() > 0)
		{
			m_sLogoTextures = new String [vTexes.size()];
			
			for (int i=0; i<vTexes.size(); ++i)
			{
				m_sLogoTextures [i] = (String)vTexes.elementAt(i);
			}
		}
		else
		{
			m_sLogoTextures = null;
		}
	}

	boolean IsGraphicsFile (File cFile)
	{
		String sName = cFile.getName();
		// The suffix match is case-sensitive, so "LOGO.PNG" is rejected.
		if (!sName.endsWith(".dds") && !sName.endsWith(".png") && !sName.endsWith(".jpg"))
		{
			return(false);
		}
		return(true);
	}

	public void NextLogo ()
	{
		// Cancels both pending timers so a key-triggered skip does not leave a stale fade or
		// advance queued behind it.
		DisableCallMethod("NextLogo");
		DisableCallMethod("FadeOutCurLogo");

		++m_nCurLogo;
		// Past the last logo, go straight to the menu.
		if (m_nCurLogo >= m_sLogoTextures.length)
		{
			MenuSpawn();
			return;
		}

		// 0 means no logo texture has been loaded yet.
		if (m_nLogoCurTex != 0)
			m_cLogoScreen.ReleaseTexture(m_nLogoCurTex);

		m_nLogoCurTex = m_cLogoScreen.AddTexture(m_sLogoTextures [m_nCurLogo], true, true, 5);
		m_cLogoScreen.SetTexture(m_nLogoCurTex, Rect.WHOLE_TEX);
		
		m_cLogoScreen.SetAlpha(0);
		m_fLogoAlpha = 0;

		m_fLogoDestAlpha = 1;
		
		// Timeline: fade in over 0.5 s, start fading out at 2.5 s, and NextLogo runs at 3.0 s.
		CallMethodIn("CurLogoFaded", _LOGO_BLEND_TIME);
		CallMethodIn("FadeOutCurLogo", _LOGO_BLEND_TIME + _LOGO_STAY_TIME);
	}

	/**
	 * Splits logic loading across the first two logos. In demo mode both steps run on logo 0, and
	 * logo 1 only clears the flag and hides the loading sign.
	 */
	public void CurLogoFaded ()
	{
		if (_bLoadLogicOnSplash)
		{
			if (m_nCurLogo == 0)
			{
    			((RallyGame)RallyGame.cSingleton).InitGameLogic1();

    	        if (RallyGame.s_bSinglePlayerDemo)
    	        	((RallyGame)RallyGame.cSingleton).InitGameLogic2();
    	        
	        	return;
	        }
	
	        if (m_nCurLogo == 1)
	        {
	        	if (RallyGame.s_bSinglePlayerDemo)
	        	{
	        		_bLoadLogicOnSplash = false;
	        		
		        	m_cLoadingSign1.Hide();
	        	}
	        	else
	        	{
    	        	((RallyGame)RallyGame.cSingleton).InitGameLogic2();
    	        }
	        }
		}
	}
	
	public void FadeOutCurLogo ()
	{
		m_fLogoDestAlpha = 0;
		CallMethodIn("NextLogo", _LOGO_BLEND_TIME);
	}

	float m_fLastTime = 0;
	float fTotalTime = 0;

   	public void OnFrame ()
   	{
		if (m_cLogoScreen == null)
			return;

		float fTime = GetTime();
		// The first frame yields a zero delta instead of a jump from time 0.
		if (m_fLastTime == 0)
			m_fLastTime = fTime;

		float fTimeDelta = fTime - m_fLastTime;

		if (m_fLogoAlpha > m_fLogoDestAlpha)
		{
			// Alpha changes by 1/_LOGO_BLEND_TIME = 2 per second, so a full fade takes 0.5 s. The
			// clamp stops any overshoot.
			m_fLogoAlpha -= (1.0f / _LOGO_BLEND_TIME) * fTimeDelta;
			if (m_fLogoAlpha < m_fLogoDestAlpha)
				m_fLogoAlpha = m_fLogoDestAlpha;
		}
		else if (m_fLogoAlpha < m_fLogoDestAlpha)
		{
			m_fLogoAlpha += (1.0f / _LOGO_BLEND_TIME) * fTimeDelta;
			if (m_fLogoAlpha > m_fLogoDestAlpha)
				m_fLogoAlpha = m_fLogoDestAlpha;
		}
	
		fTotalTime += fTimeDelta;

		m_cLogoScreen.SetBackgroundAlpha(m_fLogoAlpha);
		m_cLogoScreen.SetAlpha(m_fLogoAlpha);
		m_fLastTime = fTime;
	}

	public void OnDestroy ()
	{
		DestroySprites();
		RallyGame.ms_cIntroModule = null;
	}
	
	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{	
		// Reacts only on key release, and only once splash loading has finished.
		if( !bKeyState && !_bLoadLogicOnSplash)
		{
			// skip the current movie or logo on key release (scan codes 1 and 57)
			if (nKeyCode == 1 || nKeyCode == 57)
			{
				// Runs the movie's finish callback at once, which stops the movie and continues
				// the chain.
				if (bMoviePlaying)
					CallMethodIn(m_cScreen.sCallBackMethod, 0 );
				else if (m_nCurLogo != -1)
					NextLogo();
			}
		}
	}
	
	static int nStep = 0;
	static int nSign = 0;

	float fCurLoadingSignAlpha = 0.0f;
	float fDestLoadingSignAlpha = 1.0f;
	float fLoadingSignAlphaDelta = 0.25f;
	
	static float fRotation = 0.0f;

	/**
	 * The static counter rotates the sign 10 degrees on every 201st call and then forces a frame
	 * to draw.
	 */
	void ShowLogicLoadingProgress()
	{
		nStep++;
		
		if (nStep > 200)
		{
			if(m_cScreen != null)
			{
				nStep = 0;
			
				fRotation += 10.f;
				
				m_cLoadingSign1.SetRotation(fRotation);
				
				ForceRender();
			}
		}
	}
	
	/**
	 * Releases textures before deleting the sprites. Fields are nulled, so a second call
	 * (MenuSpawn, then OnDestroy) does nothing.
	 */
	void DestroySprites ()
	{
		if (m_cScreen != null)
		{
			if (m_nBlackTex != 0)
				m_cScreen.ReleaseTexture(m_nBlackTex);

			RemoveSprite(m_cScreen);
			m_cScreen.delete();
			m_cScreen = null;
		}
		
		if(m_cLogoScreen != null)
		{
			if (m_nLogoCurTex != 0)
				m_cLogoScreen.ReleaseTexture(m_nLogoCurTex);

			RemoveSprite(m_cLogoScreen);
			m_cLogoScreen.delete();
			m_cLogoScreen = null;
		}
		
		if(m_cLoadingSign1 != null)
		{
			if (m_nLoadingSignTex1 != 0)
				m_cLoadingSign1.ReleaseTexture(m_nLoadingSignTex1);
			RemoveSprite(m_cLoadingSign1);
			m_cLoadingSign1.delete();
			m_cLoadingSign1 = null;
		}
	}
	
	void PlayAvi (String sAVI, String sMethod, int nMode, boolean bAudio)
	{
		File fAVI = new File(sAVI);
		if (!fAVI.exists())
		{
			// A missing file skips straight to the callback so the intro chain still advances.
			CallMethodIn(sMethod, 0);
			return;
		}

		RegisterKeyRequest();

		bMoviePlaying = true;

		SpriteClearColor(0.0f, 0.0f, 0.0f);
		SpriteClearScreen(true);

		m_cScreen.PlayAVI(sAVI, nMode, sMethod, true, bAudio);
	}
	
	void MovieFinished ()
	{
		// Cancels any scheduled callback so a skip and a natural end do not both run it.
		DisableCallMethod(m_cScreen.sCallBackMethod);

		if (!bMoviePlaying)
			return;

		m_cScreen.StopAVI();

		bMoviePlaying = false;
	}
	
	void PlayTechlandIntro ()
	{
		// Fits a 4:3 frame to the screen width and centres it vertically. At 1280x1024 the frame
		// is 1280x960 with a 32 px top offset.
		float fSizeCoeff = (float)GameObject.GetScreenWidth() / 640.0f;
		m_cScreen.SetSize(new Vector(GameObject.GetScreenWidth(), 480 * fSizeCoeff, 0));
		m_cScreen.SetPos(new Vector((GameObject.GetScreenWidth() - m_cScreen.GetSize().fX) / 2, (GameObject.GetScreenHeight() - m_cScreen.GetSize().fY) / 2, 0));

		PlayAvi(m_sTechlandIntro, "MovieFinishedTechland", 0, false);
	}

	void MovieFinishedTechland ()
	{
		MovieFinished();
		PlayPublisherIntro();
	}

	void PlayPublisherIntro ()
	{
		float fSizeCoeff = (float)GameObject.GetScreenWidth() / 640.0f;
		m_cScreen.SetSize(new Vector(GameObject.GetScreenWidth(), 480 * fSizeCoeff, 0));
		m_cScreen.SetPos(new Vector((GameObject.GetScreenWidth() - m_cScreen.GetSize().fX) / 2, (GameObject.GetScreenHeight() - m_cScreen.GetSize().fY) / 2, 0));

		PlayAvi(m_sPublisherIntro, "MovieFinishedPublisher", 0, false);
	}

	void MovieFinishedPublisher ()
	{
		MovieFinished();

		SpriteClearColor(0.0f, 0.0f, 0.0f);
		SpriteClearScreen(false);

		ForceRender();

		MenuSpawn();
	}

	void MenuSpawn ()
	{
		Deactivate();
		DestroySprites();
		UnregisterKeyRequest();

		// Deletion is deferred to the frame end instead of happening inside this call.
		CallOnFrameEnd("delete");
		((RallyGame)RallyGame.cSingleton).CallOnFrameEnd("LoadMenuModule");
	}
}
//_eof_
