public abstract class HUDMap extends HUDRaceProgress
{

	protected Vector DestPosition = new Vector(); //kierunek jazdy samochodu (wspó³dzenne w lokalnym uk³adzie wspó³rzenych do samochodu)

	// konfiguracja map
	protected static final int _NUMBER_OF_ELEMENTS = 3;		// liczba obiektów tworz¹cych mapê
	protected static final String _ELEM_ID = "ID_PYR_";		// identyfikator mapy ('kwadrat', 'kó³ko' i 't³o wewnêtrzne' - maska)
	protected static final String _MAP_L1 = "Data/HUD/map_l00.png";	// Nazwa gfx 1. poziomu planszy 
	static final String _RING = _ELEM_ID + "2";					// Identyfikator kó³ka mapy
	static final String _MAP = _ELEM_ID + "3";					// Identyfikator gfx mapy
	protected static final float _ZOOM_MIN = 0.2f;				// Najwiêkszy zoom mapy
	protected static final float _ZOOM_NORMAL = 0.6f;			// Normalny zoom
	protected static final float _ZOOM_MAX = 0.8f;				// najmniejszy zoom mapy
	protected static final float _L0_MAP_WIDTH = 256.0f;		// wymiary ca³ego 1 poziomu mapy
	protected static final float _L0_MAP_HEIGHT = 256.0f;		//
	static final float _MAP_IN_RADIUS = 63.0f;					// promieñ wewnêtrznego kó³ka z maski
	static float _MARGIN = 0.0f;								// margines dla tekstury
	protected float m_fZoomCoef =  0.1f;	// rozmiar skoku
	protected int m_nCurrentLevel = -1;	// numer aktualnie u¿ywanego poziomu detali mapki
	protected int m_nTexId = -1;
	protected float m_fCurrentZoom = _ZOOM_NORMAL;	// aktualne przybli¿enie (z przedzia³u 0.2-0.8)


	// mapa obrotowa

	protected Vector m_vRight          = null; // lewo/prawo
	protected float  m_fMapAngle       = 0.0f; // kat obrotu mapy
	protected Vector m_vCarPos         = null;
	protected Vector m_vCarForward     = null;	// wektor jazdy samochodu
	protected Vector m_vNorth          = null;	// Wskazuje 'pó³noc
	protected Vector m_vLevelSize      = null;	// rozmiary mapy ca³ego levela
	protected Rect m_cMapCoords        = new Rect();	// poprze UV dla mapki
	protected Vector m_vMapTexSize     = new Vector();			// surowe wymiary mapki
	float m_fMarginMapScale = 1.0f;			// przeliczony margin (m = 1 (brak) lub m > 1 (margines po obu stronach)
	UIWindow	m_cMap		  = null;
	UIWindow	m_cMapRing0	  = null;
	UIWindow	m_cMapRing1	  = null;
	UIWindow	m_cMapTrack	  = null;
	UIWindow	m_cMapCar	  = null;
	boolean		m_bCanUseGPS  = false;

	/** Inicjalizacja obiektu */
	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);

		InitMap();
	}


	/**	Inicjalizacja wyœwietlania mapy */
	void InitMap()
	{

		// jeœli gracz sieciowy, to nie inicjalizuj dodatkowych elementów mapki

		if (m_cOwner instanceof RaceNet)		{
			m_cMap = GetElem("ID_MAP");
			m_cMap.Hide();
			return;
		}


		// jeszcze na tu jeszcze nie ma samochodu - prób w nastêpnej klatce
		if (m_cOwner == null || m_cOwner.GetCar() == null ) {
			CallMethodIn("InitMap", 0.01f);
			return;
		}

		m_cMap = GetElem("ID_MAP");
		m_cMap.SetSpriteMaterial("Mask.mat");

		m_cMapRing0 = GetElem("ID_MAP_RING_0");
		m_cMapRing1 = GetElem("ID_MAP_RING_1");
		m_cMapTrack = GetElem("ID_MAP_TRACK");
		m_cMapCar = GetElem("ID_MAP_CAR");

		m_cMapCar.SetColor(0.0f, 1.0f, 0.0f);

		// Inicjalizacja podstawowych zmiennych
		if(m_cCarInRace == null) {

			m_cCarInRace = m_cOwner.GetCar();

			if(m_cCarInRace != null) {

				// w tescie nie korzystamy z gps
				if ( !RallyGame.GetGameLogic().IsCurrentRaceATestDrive() ) {
					m_bCanUseGPS = true;

					m_cMap.Show();
					m_cMapCar.Show();

					//inicjalizacja
					InitCarPos();
					InitMapTexture();
					UpdateMapRadiusLength();
					CalculateMapCoords();
					RotateMap();

					// 1x / po procesach uruchamiaj¹cych
					DisableCallMethod("InitMap");
					CallMethodEvery("UpdateCarPos", 0.02f);
				} else {
					m_bCanUseGPS = false;
					m_cMap.Hide();
				}
			}

		}

	}

	public void OnDestroy() {
		super.OnDestroy();
		m_cCarInRace = null;
	}

	CarInRace	m_cCarInRace = null;	// wskaŒnik na samochód

	/**
	 * Inicjalizacja danych œrodka mapy
	 * @return true - sukces, false - samochód nie jest dostêpny
	 */
	boolean InitCarPos()
	{
		if(m_cCarInRace == null) {
			m_cCarInRace = m_cOwner.GetCar();
			if (m_cCarInRace == null) 
				return false;
		}
		m_vNorth = new Vector(0, 0, 1);		// Wektor pó³nocy
		m_vCarForward = new Vector(0, 0, 1);
		m_vLevelSize  = new Vector( m_cCarInRace.GetTerrainSize() );	// rozmiary levela

		// ustaw pozycjê SAMOCHODU na mapie
		m_vCarPos = m_cCarInRace.GetPosition();
		GetCarAngle();  //ustaw rotacjê
		return true;
	}

	float m_fOtherAngle = 0.0f;

	/**	Oblicz k¹t obrotu mapy (wzglêdem samochodu) */
	private void GetCarAngle()
	{
		GetCarForward(); // oblicz dane z fizyki ..

		// acos only yields 0..180 degrees, so headings with negative X are mirrored into 180..360.
		// Example: forward (-1,0,0) gives acos(0)=90, then 360-90 = 270.
		if (m_vCarForward.fX < 0)
		{
			m_fMapAngle = 360.0f - Tools.acos(m_vCarForward.fZ) * 180.0f / 3.1415927f;
			m_fOtherAngle = 360.0f - Tools.acos(m_vCarForward.fZ) * 180.0f / 3.1415927f;
		}
		else
		{
			m_fMapAngle = Tools.acos(m_vCarForward.fZ) * 180.0f / 3.1415927f;
			m_fOtherAngle = Tools.acos(m_vCarForward.fZ) * 180.0f / 3.1415927f;
		}
	}

	/**	Pobiera wektor dla kierunku w jakim zwrócony jest samochód. Ustawia w m_vCarForward */
	private void GetCarForward()
	{
		if (m_cCarInRace != null)
		{
			m_cCarInRace.GetForwardVector(/*out*/ m_vCarForward);
		}
		else // jeœli nie ma samochodu - wyzeruj wektor
		{
			if (m_vCarForward != null)
			{
				m_vCarForward.Zero(); // reset
			}
			else
				m_vCarForward = new Vector();
		}
		// rzutowanie na p³aszczyznê (naiwne - oœ y poœwiêca)
		m_vCarForward.fY = 0.0f;
		m_vCarForward.Normalize();
	}


	/**  obrót mapki */
	float fAnglePlus = 180.0f;
	void RotateMap()
	{
		GetCarAngle();

		 m_cMapTrack.SetRotation( m_fMapAngle + fAnglePlus );  //dla gfx  mapy
		 m_cMapRing1.SetRotation( m_fMapAngle + 180.0f );
	}

	public float GetMapRot()
	{
		return m_fOtherAngle + 180.0f;
	}


	/**	Funkcja zoomu */
	void MapZoomIn()
	{
		// zoom +
		m_fCurrentZoom -= m_fZoomCoef;
		if (m_fCurrentZoom < _ZOOM_MIN)
		{
			m_fCurrentZoom = _ZOOM_MIN;
		}

		// resizeing
		UpdateMapCoords();
		UpdateMapRadiusLength();
	}

	/**	Funkcja oddalania */
	void MapZoomOut()	
	{
		// zoom -
		m_fCurrentZoom += m_fZoomCoef;
		// A larger zoom value shows more of the map. Never above 0.8.
		if (m_fCurrentZoom > _ZOOM_MAX)
		{
			m_fCurrentZoom = _ZOOM_MAX;
		}

		// resizeing
		UpdateMapCoords();
		UpdateMapRadiusLength();

	}

	/*=========================================================
	  Funkcje wyœwietlaj¹ce mapê 
	  =========================================================
	 */

	/**	Inicjalizacja mapy */
	private void InitMapTexture( )
	{
		m_nTexId = m_cMapTrack.AddTexture(GetCurrentMapTexture());

		m_vMapTexSize.fX = m_cMapTrack.GetTextureWidth(m_nTexId);
		m_vMapTexSize.fZ = m_cMapTrack.GetTextureHeight(m_nTexId);
		// _MARGIN is static, so resetting it here affects every instance.
		_MARGIN = 0.0f;

		// Scale = width / (width - 2*margin). Example: 256 / (256 - 16) ≈ 1.067. With a zero
		// margin it is always 1.
		m_fMarginMapScale = m_vMapTexSize.fX / (m_vMapTexSize.fX - 2.0f * _MARGIN);
		m_cMapTrack.SetTexture(m_nTexId, m_cMapCoords);
	}

	protected String GetCurrentMapTexture()
	{
		TrackModule cModule = RallyGame.GetCurrentTrackModule();
		Race cRace = cModule.m_Race;
		cRace.GetRaceInfo();

		String sMap = cRace.GetRaceTracer().GetHUDMap();
		return sMap;
	}



	float m_fMapRadius = 0.0f;

	/**	Pobiera d³ugoœæ promienia wew. kó³ka */
	protected void UpdateMapRadiusLength()
	{
		float fArmLen = GetArmLength();
		Vector vSize = m_cMap.GetSize();


		// Depends on the current zoom and the screen-scaled arm length. It must be recomputed
		// after every zoom change.
		m_fMapRadius = m_fCurrentZoom * m_vLevelSize.fX * fArmLen / vSize.fX;
	}

	public float GetMapRadius()
	{
		return m_fMapRadius;
	}

	/** zwraca promieñ ramienia (63 przeskalowane do szerokoœci ekranu)*/
	static float GetArmLength()
	{
		float fScreenWidth = GameObject.GetScreenWidth();
		float fScreenHeight = GameObject.GetScreenHeight();

		// Scales the 63-pixel mask radius from an 800-pixel-wide layout. Example: at 1024 px,
		// 63*1024/800 = 80.64.
		return (_MAP_IN_RADIUS * fScreenWidth) / 800.0f;
	}


	/**	przesuniêcie mapki */
	void UpdateCarPos()
	{
		// Spectators, and races where InitMap did not enable GPS, never move the map.
		if(!m_bSpectator && m_bCanUseGPS) {
			if (m_vCarPos == null) m_vCarPos = new Vector();
			if (m_vCarForward == null) m_vCarForward = new Vector();

			GetCarForward();
			// GetCarForward has already zeroed the forward vector. Returning leaves the last
			// position in place.
			if(m_cCarInRace == null) return;
			m_vCarPos.Set( m_cCarInRace.GetPositionVectorVolatile() );

			m_vCarPos.fX += fCarX;
			m_vCarPos.fZ += fCarZ;



			// Keeps the car at least one texel from each level edge. Example: level 2048, texture
			// 256 gives the range 8..2040.
			if (m_vCarPos.fX < m_vLevelSize.fX / m_vMapTexSize.fX)
			{
				m_vCarPos.fX = m_vLevelSize.fX / m_vMapTexSize.fX;
			}

			if (m_vCarPos.fX > m_vLevelSize.fX - (m_vLevelSize.fX / m_vMapTexSize.fX) )
			{
				m_vCarPos.fX = m_vLevelSize.fX - (m_vLevelSize.fX / m_vMapTexSize.fX);
			}



			if (m_vCarPos.fZ < m_vLevelSize.fZ / m_vMapTexSize.fZ)
			{
				m_vCarPos.fZ = m_vLevelSize.fZ / m_vMapTexSize.fZ;
			}

			if (m_vCarPos.fZ > m_vLevelSize.fZ - (m_vLevelSize.fZ / m_vMapTexSize.fZ) )
			{
				m_vCarPos.fZ = m_vLevelSize.fZ - (m_vLevelSize.fZ / m_vMapTexSize.fZ);
			}


			// update position
			UpdateMapCoords();
			RotateMap();
			RallyGame.s_cCurrentRace.UpdateOPPosOnGPS();
		}

	}
	float fCarX = 0;
	float fCarZ = 0;

	/**	Wylicza wspó³rzêdne mapy */
	protected void CalculateMapCoords()
	{

		// The UV window is centred on the car and m_fCurrentZoom wide. Example: car at 1024 of
		// 2048 with zoom 0.6 gives left 0.2 and right 0.8.
		m_cMapCoords.fLeft   = _MARGIN / m_vMapTexSize.fX + (m_vCarPos.fX / m_vLevelSize.fX - m_fCurrentZoom / 2.0f) / m_fMarginMapScale;
		m_cMapCoords.fTop    = _MARGIN / m_vMapTexSize.fZ + (m_vCarPos.fZ / m_vLevelSize.fZ - m_fCurrentZoom / 2.0f) / m_fMarginMapScale;
		m_cMapCoords.fRight  = m_cMapCoords.fLeft + m_fCurrentZoom / m_fMarginMapScale;
		m_cMapCoords.fBottom = m_cMapCoords.fTop  + m_fCurrentZoom / m_fMarginMapScale;

		//pozycja samochodu na mapie
		m_vCarPosOnTexture.fX = (m_vCarPos.fX / m_vLevelSize.fX) / m_fMarginMapScale ;
		m_vCarPosOnTexture.fZ = (m_vCarPos.fZ / m_vLevelSize.fZ) / m_fMarginMapScale ;
	}

	Vector m_vCarPosOnTexture = new Vector();

	/**	Podaje wspó³rzêdne samochodu na mapie. 
	 * @return referencja na wektor przechowuj¹cy wspó³rzêdne (x,z) samochodu na mapie
	 */
	public Vector CarPosOnTexture()
	{
		// Returns the same instance every time. Its values change on each CalculateMapCoords call.
		return m_vCarPosOnTexture;
	}

	public float GetMapTextureX()
	{
		return m_cMapCoords.fLeft;
	}

	public float GetMapTextureZ()
	{
		return m_cMapCoords.fTop;
	}

	/**	Uaktualnia orientacjê samochoód na mapie */
	private void UpdateMapCoords()
	{
		// Skipped until InitMapTexture has loaded the texture. Zoom changes before then do not
		// alter the UV window.
		if (m_nTexId != -1)
		{
			CalculateMapCoords();
			m_cMapTrack.SetTexture(m_nTexId, m_cMapCoords);
		}
	}

	public void SGUpdate()
	{
		super.SGUpdate();
		// While GPS is installed, every call restarts the 0.02 s UpdateCarPos timer.
		if(m_cCarInRace != null && m_cCarInRace.IsGPSInstalled()) {
			DisableCallMethod("UpdateCarPos");
			CallMethodEvery("UpdateCarPos", 0.02f);
		}
	}

	public void HideAIandOP() // oraz OP
	{
		GetElem("ID_AI_1").Hide();
		GetElem("ID_AI_2").Hide();
		GetElem("ID_AI_3").Hide();
		GetElem("ID_OP").Hide();
	}

}
