/**
 * Draws the animated decorations layered over the menu background and holds its car preview
 * windows. OnInit looks up the car windows and the numbered digit windows, builds two spark
 * sprites and a meter sprite, and finishes with ActivateOnModule. Each OnFrame moves the sparks
 * and fades the meter, but only while UseCoolSprites has turned decorations on; UseSpark, UseMeter
 * and UseDigit switch each group, and DarkenSprites selects the slower, dimmer variants. OnDestroy
 * releases the sprites and the info texts.
 */
public class MenuBackground extends RallyUserInterface
{
	int m_nDigitWindowsCount = 0;
	UIDecorationDigits m_tDigitWindows[] = null;
	
	UIWindow m_cCarTexWnd		= null;
	UIWindow m_cBossCarTexWnd	= null;
	
	static final int	m_iSparksCount		= 2;
	Sprite			 	m_sSpark[]			= new Sprite[m_iSparksCount];
	int[] 				m_iSparkVisibleCounter  = new int[m_iSparksCount];
	int[] 				m_iSparkSize	        = new int[m_iSparksCount];
	boolean				m_bSparkInRightSide = true;
	float				m_fSpark_bfX,m_fSpark_bfY,m_fSpark_bfYoposite;
	/**
	 * Used in MoveSpark's size formula; at 9 a spark that has climbed the whole baseline height
	 * reaches 9 pixels.
	 */
	float				m_fSparkProportion					= 9.0f;		// the bigger the value is, the biggest spark grows on the sides
	/**
	 * Horizontal offset of each spark from the screen centre, recomputed every frame in MoveSpark
	 * and reset to 0 when the spark restarts.
	 */
	float				m_fSpark_bfXActual[]				= new float[m_iSparksCount];//from 0.0f - to SCREEN_WIDTH/2
	float				m_fSpark_a[]						= new float[m_iSparksCount];//random slope, or its inverse
	UITexture			m_tSparkTextures[]					= new UITexture[m_iSparksCount];

	Sprite				m_sMeter			= null;
	int					m_iMeterID;
	float				m_fMeterVisibleCounter;
	/**
	 * Meter layout is stored as fractions of an 800x600 design and multiplied by the real screen
	 * size at creation.
	 */
	static final float	fMeterWidth			= 191.0f / 800.0f;
	static final float	fMeterHeight		= 167.0f / 600.0f;
	static final float	fMeterXPos			= 615.0f / 800.0f;
	static final float	fMeterYPos			= 210.0f / 600.0f;

	UIStatic			m_sDriverName		= null;
	UIStatic			m_sCurrentCar		= null;
	UIStatic			m_sCash				= null;

	/**
	 * Same 800x600 fractions for the three info texts, stacked at y 4, 20 and 36 of the design
	 * height.
	 */
	static final float fStaticWidth			= 180.0f / 800.0f;
	static final float fStaticHeight		= 18.0f / 600.0f;
	static final float fStaticXPos			= 600.0f / 800.0f;
	static final float fDriverNameYPos		= 4.0f / 600.0f;
	static final float fCurrentCarYPos		= 36.0f / 600.0f;
	static final float fCashYPos			= 20.0f / 600.0f;
	

	int				m_nBkgTex 				= 0;
	/**
	 * Master switch read by OnFrame and the Use* methods; setting it alone shows or hides nothing.
	 */
	boolean			m_bUseCoolSprites 		= false;
	boolean			m_bUseMeter       		= false;
	boolean         m_bUseDigit       		= false;
	boolean       	m_bUseSpark       		= false;
	boolean			m_bSpritesDarker		= false;
	boolean			m_bShowTexts			= false;

	//constructor
	//------------------------
	public void OnCreate()
		{
		super.OnCreate();
		}
	public MenuBackground()
	{
		m_sFile = "data\\menu\\scr\\Background.scr";
		m_bCanShowCar = true;
	}
	//----------------------------------------------------------
	
	public void OnInit()
		{
		super.OnInit();

		m_cCarTexWnd = (UIWindow) GetElem("ID_CAR_TEXTURE");
		m_cBossCarTexWnd = (UIWindow) GetElem("ID_BOSS_CAR_TEXTURE");

		InitSprites();

		ActivateOnModule();
		}

	/**
	 * Digit windows are found by probing ID_DIGIT_WND_0, _1 and so on until GetElem returns null,
	 * so their IDs must be numbered without gaps. Every found window is cast to UIDecorationDigits
	 * and starts hidden.
	 */
	void InitSprites()
		{
		m_nDigitWindowsCount = 0;
		UIWindow cWnd = (UIWindow) GetElem("ID_DIGIT_WND_"+m_nDigitWindowsCount);

		java.util.Vector vDigitWnd = new java.util.Vector();
		while(cWnd != null)
			{
			vDigitWnd.addElement(cWnd);
			m_nDigitWindowsCount++;

			cWnd = (UIWindow) GetElem("ID_DIGIT_WND_"+m_nDigitWindowsCount);
			}

		m_tDigitWindows = new UIDecorationDigits[vDigitWnd.size()];

		for(int i=0; i<vDigitWnd.size(); i++)
			{
			m_tDigitWindows[i] = (UIDecorationDigits) vDigitWnd.elementAt(i);
			m_tDigitWindows[i].Hide();
			}

		for(int i=0;i<m_iSparksCount;i++)
			InitSparkSprite(i);
		InitMeterSprite();
		// Spark origin: horizontal screen centre and 258/600 of the height; on an 800x600 screen
		// that is (400, 258), and its reciprocal is kept for the per-frame size formula.
		m_fSpark_bfX=GameObject.GetScreenWidth()/2.0f;
		m_fSpark_bfY=GameObject.GetScreenHeight()*258.0f/600.0f;
		m_fSpark_bfYoposite=1.0f/m_fSpark_bfY;
		}

	void RemoveSprites()
		{
		RemoveSparkSprites();
		RemoveMeterSprite();
		}

	//SPARK--------------------------------------------------------------
	//-------------------------------------------------------------------
	void InitSparkSprite(int idx)
		{
		RandomSparkDirection(idx);
		m_sSpark[idx] = (Sprite)CreateObject("Sprite");
		m_tSparkTextures[idx] = Module.ms_TextureManager.GetTexture("Spark");
		m_tSparkTextures[idx].m_nId = m_sSpark[idx].AddTexture(m_tSparkTextures[idx].m_sFileName);
		m_sSpark[idx].SetTexture(m_tSparkTextures[idx].m_nId,m_tSparkTextures[idx].GetLogicRect());
		m_sSpark[idx].SetRelativePos(new Vector(0.5f*GameObject.GetScreenWidth(),0.5f*GameObject.GetScreenHeight(),0.0f));
		m_sSpark[idx].SetSize(new Vector(5.0f,5.0f,0.0f));

		AddChild(m_sSpark[idx]);
		m_sSpark[idx].MoveTop();
		m_sSpark[idx].SetAlpha(0.80f);
		m_sSpark[idx].Hide();

		m_iSparkVisibleCounter[idx] = - (int)(Randomizer.GetRandom()*100);
		}

	/**
	 * Walks the whole spark array without null checks, so it must only run after InitSprites
	 * created every spark.
	 */
	void RemoveSparkSprites()
		{
		for(int i=0;i<m_sSpark.length;i++)
			{
			m_sSpark[i].ReleaseTexture(m_tSparkTextures[i].m_nId);
			RemoveSprite(m_sSpark[i]);
			m_sSpark[i].delete();
			m_sSpark[i] = null;
			}
		}

	//-----end SPARK-----------------------------------------------------
	
	void InitMeterSprite()
		{
		m_sMeter = (Sprite)CreateObject("Sprite");

		UITexture cMeterTex = Module.ms_TextureManager.GetTexture("Speed");
		m_iMeterID = m_sMeter.AddTexture(cMeterTex.m_sFileName);
		m_sMeter.SetTexture(m_iMeterID,cMeterTex.GetLogicRect());
		m_sMeter.SetRelativePos(new Vector(fMeterXPos*GameObject.GetScreenWidth(),fMeterYPos*GameObject.GetScreenHeight(),0.0f));

		m_sMeter.SetSize(new Vector(fMeterWidth*GameObject.GetScreenWidth(),fMeterHeight*GameObject.GetScreenHeight(),0));

		AddChild(m_sMeter);
		m_sMeter.MoveTop();
		m_sMeter.Hide();
		m_sMeter.SetAlpha(0.0f);

		m_fMeterVisibleCounter = - (int)(Randomizer.GetRandom()*4);
		}

	/**
	 * Null check makes a repeated call do nothing.
	 */
	void RemoveMeterSprite()
		{
		if(m_sMeter != null)
			{
			m_sMeter.ReleaseTexture(m_iMeterID);
			RemoveSprite(m_sMeter);
			m_sMeter.delete();
			m_sMeter = null;
			}
		}

	/**
	 * Creates the driver, car and cash labels, right-aligned and hidden, then places them with
	 * UpdateStaticPos.
	 */
	void InitStaticTexts()
		{
		m_sDriverName = (UIStatic) CreateObject("UIStatic");
		m_sDriverName.OnInit();
		m_sDriverName.SetText("Driver Alberobello");
		m_sDriverName.SetTextPosFlags(ESpriteText.VERT_MIDDLE|ESpriteText.HORIZ_RIGHT);
		m_sDriverName.SetFont("Verdana18");
		m_sDriverName.MoveTop();
		m_sDriverName.SetTextAlpha(0.7f);
		m_sDriverName.Hide();

		m_sCurrentCar = (UIStatic) CreateObject("UIStatic");
		m_sCurrentCar.OnInit();
		m_sCurrentCar.SetTextPosFlags(ESpriteText.VERT_MIDDLE|ESpriteText.HORIZ_RIGHT);
		m_sCurrentCar.SetFont("Verdana18");
		m_sCurrentCar.MoveTop();
		m_sCurrentCar.SetTextAlpha(0.7f);
		m_sCurrentCar.Hide();

		m_sCash = (UIStatic) CreateObject("UIStatic");
		m_sCash.OnInit();
		m_sCash.SetText("Cash 50000$");
		m_sCash.SetTextPosFlags(ESpriteText.VERT_MIDDLE|ESpriteText.HORIZ_RIGHT);
		m_sCash.SetFont("Verdana18");
		m_sCash.MoveTop();
		m_sCash.SetTextAlpha(0.7f);
		m_sCash.Hide();

		UpdateStaticPos();
		}

	void RemoveStaticTexts()
		{
		if(m_sDriverName != null)
			{
			RemoveSprite(m_sDriverName);
			m_sDriverName.delete();
			m_sDriverName = null;
			}
		if(m_sCurrentCar != null)
			{
			RemoveSprite(m_sCurrentCar);
			m_sCurrentCar.delete();
			m_sCurrentCar = null;
			}
		if(m_sCash != null)
			{
			RemoveSprite(m_sCash);
			m_sCash.delete();
			m_sCash = null;
			}
		}

	/**
	 * Requires InitSprites to have created the sprites; the Use* flags are not consulted here.
	 */
	void ShowAllSprites()
		{
		for(int i=0;i<m_nDigitWindowsCount;i++) 
			m_tDigitWindows[i].Show();
		for(int i=0;i<m_iSparksCount;i++)
			m_sSpark[i].Show();
		m_sMeter.Show();
		}
	void HideAllSprites()
		{
		for(int i=0;i<m_nDigitWindowsCount;i++) 
			m_tDigitWindows[i].Hide();
		for(int i=0;i<m_iSparksCount;i++)
			m_sSpark[i].Hide();
		m_sMeter.Hide();
		}	

	@Override public void OnFrame()
		{
		super.OnFrame();
		if(m_bUseCoolSprites)
			{
			if(m_bUseSpark)
				{
				for(int i=0;i<m_iSparksCount;i++)
					MoveSpark(i);
				}

			if(m_bUseMeter)
				{
				if(m_bSpritesDarker)
					ModifyDarkerMeter();
				else
					ModifyMeter();
				}
			}
		}

	void UseCoolSprites(boolean bUse)
		{
		m_bUseCoolSprites = bUse;
		}

	/**
	 * Acts only when the value changes; the meter is shown only if decorations are enabled too.
	 * UseDigit and UseSpark follow the same rule.
	 */
	void UseMeter(boolean bUse)
		{
		if(m_bUseMeter != bUse)
			{
			m_bUseMeter = bUse;
			if(m_bUseMeter && m_bUseCoolSprites)
				{
				m_sMeter.Show();
				}
			else
				m_sMeter.Hide();
			}
		}

	void UseDigit(boolean bUse)
		{
		if(m_bUseDigit != bUse)
			{
			m_bUseDigit = bUse;
			if(m_bUseDigit && m_bUseCoolSprites)
				{
				for(int i=0;i<m_nDigitWindowsCount;i++) 
					m_tDigitWindows[i].Show();
				}
			else
				{
				for(int i=0;i<m_nDigitWindowsCount;i++) 
					m_tDigitWindows[i].Hide();
				}
			}
		}

	void UseSpark(boolean bUse)
		{
		if(m_bUseSpark != bUse)
			{
			m_bUseSpark = bUse;
			if(m_bUseSpark && m_bUseCoolSprites)
				{
				for(int i=0;i<m_iSparksCount;i++)
					m_sSpark[i].Show();
				}
			else
				{
				for(int i=0;i<m_iSparksCount;i++)
					m_sSpark[i].Hide();
				}
			}
		}

	/**
	 * Digit windows receive the flag directly, while the spark and meter read it in their frame
	 * updates.
	 */
	void DarkenSprites(boolean bDark)
		{
		m_bSpritesDarker = bDark;
		for(int i=0;i<m_nDigitWindowsCount;i++) 
			m_tDigitWindows[i].m_bSpritesDarker = bDark;
		}

	void ShowTexts(boolean bShow)
		{
		}

	void ShowInfoTexts()
		{
		m_sCash.Show();
		m_sCurrentCar.Show();
		m_sDriverName.Show();
		}

	void HideInfoTexts()
		{
		m_sCash.Hide();
		m_sCurrentCar.Hide();
		m_sDriverName.Hide();
		}

	//destructor
	//-------------------------------------------------------------------
	public void OnDestroy()
		{
		// Parent teardown runs first, then this class's sprites and labels.
		super.OnDestroy();
		RemoveSprites();
		RemoveStaticTexts();
		}
	//-------------------------------------------------------------------
	void UpdateStaticPos()
		{
		m_sDriverName.SetPos(Vector.GiveTemp(fStaticXPos*GameObject.GetScreenWidth(), fDriverNameYPos*GameObject.GetScreenHeight(), 0));
		m_sDriverName.SetSize(Vector.GiveTemp(fStaticWidth*GameObject.GetScreenWidth(), fStaticHeight*GameObject.GetScreenHeight(), 0));
		m_sDriverName.UpdateLogicSizeAndPos(m_sDriverName.GetSize(), m_sDriverName.GetPos());

		m_sCurrentCar.SetPos(Vector.GiveTemp(fStaticXPos*GameObject.GetScreenWidth(), fCurrentCarYPos*GameObject.GetScreenHeight(), 0));
		m_sCurrentCar.SetSize(Vector.GiveTemp(fStaticWidth*GameObject.GetScreenWidth(), fStaticHeight*GameObject.GetScreenHeight(), 0));
		m_sCurrentCar.UpdateLogicSizeAndPos(m_sCurrentCar.GetSize(), m_sCurrentCar.GetPos());

		m_sCash.SetPos(Vector.GiveTemp(fStaticXPos*GameObject.GetScreenWidth(), fCashYPos*GameObject.GetScreenHeight(), 0));
		m_sCash.SetSize(Vector.GiveTemp(fStaticWidth*GameObject.GetScreenWidth(), fStaticHeight*GameObject.GetScreenHeight(), 0));
		m_sCash.UpdateLogicSizeAndPos(m_sCash.GetSize(), m_sCash.GetPos());
		}

	static Vector sl_vMoveSparkHelper=new Vector();
	/**
	 * Advances the spark's counter by one per frame, plus one if sprites are darker and one if its
	 * slope is below 1. A negative counter means still waiting. While flying, the spark rises one
	 * pixel per counter step from the origin and drifts sideways by counter times slope: spark 0
	 * to the right, spark 1 to the left. Once it passes the origin height or the half-width, it is
	 * hidden, shrunk to 4 and given a new delay and slope.
	 */
	void MoveSpark(int idx)
		{
		m_iSparkVisibleCounter[idx]++;

		if(m_bSpritesDarker)
			m_iSparkVisibleCounter[idx]++;
		if(m_fSpark_a[idx] < 1.0f)
			m_iSparkVisibleCounter[idx]++;

		if(m_iSparkVisibleCounter[idx] < 0) return;

		int NewSize;
		if(m_iSparkVisibleCounter[idx]<=m_fSpark_bfY && m_fSpark_bfXActual[idx]<=m_fSpark_bfX)
			{
			m_fSpark_bfXActual[idx] = m_iSparkVisibleCounter[idx]*m_fSpark_a[idx];
			if (idx==0)
				sl_vMoveSparkHelper.Set(m_fSpark_bfXActual[idx]+m_fSpark_bfX,m_fSpark_bfY-m_iSparkVisibleCounter[idx],0.0f);
			else
				sl_vMoveSparkHelper.Set(m_fSpark_bfX-m_fSpark_bfXActual[idx],m_fSpark_bfY-m_iSparkVisibleCounter[idx],0.0f);
			m_sSpark[idx].SetRelativePos(sl_vMoveSparkHelper);
			//proportion function
			NewSize=(int)((m_iSparkVisibleCounter[idx]+m_fSpark_bfXActual[idx])*m_fSpark_bfYoposite*m_fSparkProportion);
			if ((m_iSparkSize[idx]!=NewSize) && (NewSize>4) )
				{
				m_sSpark[idx].Show();
				SetSparksSize(idx,NewSize);
				}
			}
		else
			{
			//reset spark
			m_sSpark[idx].Hide();
			SetSparksSize(idx,4);
			m_fSpark_bfXActual[idx]    = 0.0f;
			m_iSparkVisibleCounter[idx] = - (int)(Randomizer.GetRandom()*100);
			RandomSparkDirection(idx);
			}
		}

	/**
	 * Takes a random value and, on a second draw above 0.5, uses its reciprocal, so a spark leans
	 * either shallow or steep.
	 */
	void RandomSparkDirection(int idx)
		{
		m_fSpark_a[idx] = Randomizer.GetRandom();
		if(Randomizer.GetRandom() > 0.5) m_fSpark_a[idx] = 1.0f / m_fSpark_a[idx];
		}

	Vector l_vNewSetSparksSize=new Vector();
	void SetSparksSize(int idx,int iSize)
		{
		m_iSparkSize[idx]=iSize;
		l_vNewSetSparksSize.Set(iSize,iSize,0.0f);
		m_sSpark[idx].SetSize(l_vNewSetSparksSize);
		}

	/**
	 * Counter grows 0.005 per frame: from 0 to 1 it fades in, from 1 to 2 it fades out, so 200
	 * frames each way. After 2 it restarts at a random value minus 2, a negative wait before the
	 * next cycle.
	 */
	void ModifyMeter()
		{
		m_fMeterVisibleCounter += 0.005f;

		if(m_fMeterVisibleCounter >= 0)
			{
			if(m_fMeterVisibleCounter <= 1)
				{
				m_sMeter.SetAlpha(m_fMeterVisibleCounter);
				}
			else if(m_fMeterVisibleCounter <= 2)
				{
				m_sMeter.SetAlpha(2-m_fMeterVisibleCounter);
				}
			else
				{
				m_fMeterVisibleCounter = Randomizer.GetRandom() - 2.0f;
				}
			}
		}

	/**
	 * Dimmed cycle: fades in only to 0.5, then jumps the counter forward by 1 so it continues the
	 * normal fade-out. Example: 0.505 becomes 1.505 and alpha drops to 0.495.
	 */
	void ModifyDarkerMeter()
		{
		m_fMeterVisibleCounter += 0.005f;

		if(m_fMeterVisibleCounter >= 0)
			{
			if(m_fMeterVisibleCounter <= 0.5f)
				{
				m_sMeter.SetAlpha(m_fMeterVisibleCounter);
				}
			else if(m_fMeterVisibleCounter <= 1)
				{
				m_fMeterVisibleCounter += 1.0f;
				m_sMeter.SetAlpha(2-m_fMeterVisibleCounter);
				}
			else if(m_fMeterVisibleCounter <= 2)
				{
				m_sMeter.SetAlpha(2-m_fMeterVisibleCounter);
				}
			else
				{
				m_fMeterVisibleCounter = Randomizer.GetRandom() - 2.0f;
				}
			}
		}

	public void OnInputJoyAxis(int nJoy, int nAxis, float fDelta){}
	public void OnInputJoyPOV(int nJoy, int nAxis, int nValue){}
	void OnInputJoyButton(int iJoyNum, int iButtonNum, boolean bButtonState){}


	@Override
	public void OnEffectAlphaEnd()
		{
		// The module is told the final background alpha before the parent handles the end of the
		// effect.
		if(GetModule() instanceof RallyObjectsMenuModule)
			((RallyObjectsMenuModule)GetModule()).OnBkgEffectAlphaEnd(m_fTextureAlpha);

		super.OnEffectAlphaEnd();
		}

	/**
	 * A null car clears the window's textures instead of setting a new one.
	 */
	void SetCarTexture(CarInfo cCar)
		{
		if(cCar == null)
			{
			m_cCarTexWnd.ReleaseTextures();
			}
		else
			m_cCarTexWnd.SetNormalTexture(cCar.GetMenuTexture());
		}

	void SetBossCarTexture(CarInfo cCar)
		{
		if(cCar == null)
			{
			m_cBossCarTexWnd.ReleaseTextures();
			}
		else
			m_cBossCarTexWnd.SetNormalTexture(cCar.GetMenuTexture());
		}

	void ShowCarTexture(boolean bShow)
		{
		m_cCarTexWnd.SetVisible(bShow);
		}

	void ShowBossCarTexture(boolean bShow)
		{
		m_cBossCarTexWnd.SetVisible(bShow);
		}

}
