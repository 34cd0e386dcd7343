/**
 * Runs the menu's 3D scene. OnCreate registers a profiling slot, calls InitODE, creates the
 * camera, sets up grid, water and fog with the default light and sky sun off, and builds a
 * full-screen hiding foreground that starts at alpha 0. OnActivate creates the regular and boss
 * car objects and a camera view, then loads the player's active car into the regular car if no
 * track is running. OnDeactivate tears these down. Two foregrounds fade together through
 * SetLocalForegroundDestAlpha, which BkgIn and BkgOut drive with fixed durations. A null car field
 * or an m_iView of -1 means "not created", so the create and remove methods can run more than
 * once.
 */
public class RallyObjectsMenuModule extends Module {
	MenuCar3D m_cMenuCar3D=null;
	MenuCar3D m_cMenuCar3DBoss=null;

	MenuCamera	 m_Camera=null;
	int			 m_iView=-1;	

	MenuBackground		m_cHidingForeground=null;
	RallyUserInterface	m_cOtherForeground=null;

	static int PROFILE_OnActivate=0;
	static int PROFILE_OnCreate=0;

	MeshObject m_cCarPrecache=null;
	
	public void OnCreate()
	{
		// The profile id is static, so it is registered only on the first OnCreate of any instance
		// and reused after that.
		if ( PROFILE_OnCreate==0 )
			PROFILE_OnCreate=ProfileAdd("Java","OnCreate");
		ProfileBegin(PROFILE_OnCreate);
		RegisterKeyRequest();
		super.OnCreate();
		InitODE();
		m_Camera =(MenuCamera)CreateObject("MenuCamera");
		m_Camera.InitObject();
		CreateHidingForeground();

		EnableDefaultLight(false);
		
		SkySunEnable(false);
		InitGrid(10000.0f, 1000.0f, 10000.0f);
		InitWater("MenuWater.mat",new Vector(-5000.0f,0,-5000.0f),new Vector(10000.0f,0,10000),512);
		FogSetColor(0,0,0);
		SetWaterObjectsLOD(0);
		
		SetName("MenuModule");
	}

	/**
	 * After a resolution change both foregrounds are destroyed. Only the hiding one is rebuilt,
	 * along with the camera view. The other foreground stays absent until ShowOtherForeground runs
	 * again. In menu editor mode nothing is recreated.
	 */
	void OnChangeResolution()
	{		  		
		RemoveHidingForeground();		
		RemoveOtherForeground();			
				
		if ( !RallyGame.m_bMenuEditor )
		{
			CreateHidingForeground();
			ActivateMenuCamera();			
		}		
	}
	
	void	CreateHidingForeground()	
	{			
		m_cHidingForeground=(MenuBackground)CreateObject("MenuBackground");							
		m_cHidingForeground.Load(this,0);		
		// It starts fully transparent, so creating it does not cover the scene until a fade raises
		// its alpha.
		m_cHidingForeground.SetTextureAlpha(0);		
		m_cHidingForeground.SetName("GARAGE_BKG");
		m_cHidingForeground.ActivateOnModule();
		m_cHidingForeground.m_bInited=true;
	}
	
	void	RemoveHidingForeground()
	{
		if ( m_cHidingForeground!=null )
		{					
			m_cHidingForeground.Remove();
			m_cHidingForeground.delete();
			m_cHidingForeground=null;															
		}
	}
	
	
	void	HideHidingForeground()
	{
		if ( m_cHidingForeground!=null )
			m_cHidingForeground.Hide();
	}
	
	
	void	ShowOtherForeground(int nUI)
	{		
		String	sClass=RallyMainMenuModule.GetUIClassName(nUI);
		if ( m_cOtherForeground!=null && !(m_cOtherForeground.getClass().getName()).equals(sClass) )
		{	
			m_cOtherForeground.Remove();
			m_cOtherForeground.delete();
		}
		if ( m_cOtherForeground==null )
		{														
			m_cOtherForeground=(RallyUserInterface)CreateObject(sClass);
			m_cOtherForeground.Load(this,0);
		}

		// Every call resets alpha to 0, so the foreground stays invisible until a fade such as
		// BkgIn raises it.
		m_cOtherForeground.SetTextureAlpha(0);		
		m_cOtherForeground.Show();
	}		

	void	HideOtherForeground()
	{
		if ( m_cOtherForeground!=null )
			m_cOtherForeground.Hide();
	}
	
	void	RemoveOtherForeground()
	{
		if ( m_cOtherForeground!=null )
		{	
			m_cOtherForeground.Remove();
			m_cOtherForeground.delete();
			m_cOtherForeground=null;
		}
	}	
	
	/**
	 * Fade durations passed to SetEffectDestAlpha: 0.3 for BkgIn and 1.5 for BkgOut.
	 */
	float	fBkgTimeIn=0.3f;
	float	fBkgTimeOut=1.5f;



	/**
	 * m_cHidingForeground must exist, because it is used without a null check. If the target
	 * equals the current alpha, the current value is lowered by 0.001 first, so start and target
	 * always differ. For example, with alpha already 1, BkgIn sets the current value to 0.999 and
	 * then fades to 1 over 0.3.
	 */
	void	SetLocalForegroundDestAlpha(float fAlpha,float fTime)
	{																  
		m_cHidingForeground.Show();	

		if ( fAlpha==m_cHidingForeground.m_fTextureAlpha )
			m_cHidingForeground.m_fTextureAlpha-=0.001f;
		m_cHidingForeground.SetEffectDestAlpha(fAlpha,fTime);
		if ( m_cOtherForeground!=null )
		{
			if ( fAlpha==m_cOtherForeground.m_fTextureAlpha )
				m_cOtherForeground.m_fTextureAlpha-=0.001f;			
			m_cOtherForeground.SetEffectDestAlpha(fAlpha,fTime);			
		}
	}								  


	void	BkgIn()
	{
		SetLocalForegroundDestAlpha(1,fBkgTimeIn);
	}

	void	BkgOut()
	{		
		SetLocalForegroundDestAlpha(0,fBkgTimeOut);		
	}
	
	void OnActivate()
	{
		// The car objects must be created before PrecacheActiveCar, which only loads into
		// m_cMenuCar3D when it is non-null. Preloading happens only when there is no current race
		// or the race has no track module.
		CreateMenuCamera();
		RegisterKeyRequest();
		TimerStart();
		if ((RallyGame.s_cCurrentRace == null) ||
			(RallyGame.s_cCurrentRace.GetTrackModule() == null))
			PrecacheActiveCar();
	}

	void PrecacheActiveCar() {
		// Loads only when a player exists and no race is queued to start. The mesh is loaded and
		// then hidden at once, so it is ready without being visible.
		if (RallyGame.ms_CurrentPlayer != null && RallyGame.m_sRaceToStart == null) {
			CarInfo cCarInfo=RallyGame.ms_CurrentPlayer.m_Garage.GetActiveCar();
			if (cCarInfo != null) {
				if (m_cMenuCar3D != null) 
					m_cMenuCar3D.ReloadMesh(cCarInfo, null, null);
				HideCar();
			}
		}
	}

	void RemovePrecachedCar() {
		RemoveCar();
	}

	void OnDeactivate()
	{
		HideHidingForeground();  
		RemoveMenuCamera();
		UnregisterKeyRequest();
		RemovePrecachedCar();
		RemoveBossCar();
	}

	void ShowCar(){
		if (m_cMenuCar3D!=null) m_cMenuCar3D.Show();
	}

	void HideCar(){
		if (m_cMenuCar3D!=null) m_cMenuCar3D.Hide();
	}

	void RemoveCar(){
		// Calls ReloadMesh with no car info instead of deleting the object; the object itself is
		// deleted only in RemoveMenuCamera.
		if (m_cMenuCar3D!=null) m_cMenuCar3D.ReloadMesh(null, null, null);
	}

	void ShowBossCar(){
		if (m_cMenuCar3DBoss!=null) m_cMenuCar3DBoss.Show();
	}

	void HideBossCar(){
		if (m_cMenuCar3DBoss!=null) m_cMenuCar3DBoss.Hide();
	}

	void RemoveBossCar(){
		if (m_cMenuCar3DBoss!=null) m_cMenuCar3DBoss.ReloadMesh(null, null, null);
	}

	public void InitModule()
	{
		GameObject.LogLine("Init menu module");
	}

	/**
	 * Any existing view is removed first, so repeated calls, such as from OnChangeResolution,
	 * leave exactly one view. The view uses the rectangle 0,0,1,1, with water rendering and
	 * underwater effects turned off.
	 */
	void ActivateMenuCamera()
	{
		GameObject.LogLine("Activate menu camera");
		DeactivateMenuCamera();
		
		m_iView=AddView("MenuCameraView",m_Camera,0,0,1,1);
		ViewRenderWater(m_iView,false);
		ForceClearViewIndependent(m_iView,false,true);
		EnableViewUnderwaterEffects(m_iView,false);
		ActivateView(m_iView);				
	}

	void DeactivateMenuCamera()
	{
		if ( m_iView!=-1 )
		{
			DeactivateView(m_iView);
			RemoveView(m_iView);
			m_iView=-1;
		}
	}

	/**
	 * Each car object is created only while its field is null and is then reused. The camera sits
	 * 100 units above water level at the origin and aims 55 units below the regular car's
	 * position.
	 */
	void CreateMenuCamera()	{
		if ( m_cMenuCar3D==null ){
			m_cMenuCar3D=(MenuCar3D)CreateObject("MenuCar3D");
			AddControlObject(m_cMenuCar3D);
		}
		if ( m_cMenuCar3DBoss==null ){
			m_cMenuCar3DBoss=(MenuCar3D)CreateObject("MenuCar3DBoss");
			AddControlObject(m_cMenuCar3DBoss);
		}

		ActivateMenuCamera();

  		m_Camera.SetObservationPos( Vector.GiveTemp(0,GetWaterLevel()+100,0));
		
		Vector vVect = m_cMenuCar3D.GetPositionVectorVolatile();
		vVect.fY-=55;
		m_Camera.SetObserved(vVect);  		
	}
	
	void RemoveMenuCamera()
	{				
		DeactivateMenuCamera();

		if ( m_cMenuCar3D!=null )
		{
			RemoveControlObject(m_cMenuCar3D);
			m_cMenuCar3D.delete();
			m_cMenuCar3D=null;
		}

		if ( m_cMenuCar3DBoss!=null )
		{
			RemoveControlObject(m_cMenuCar3DBoss);
			m_cMenuCar3DBoss.delete();
			m_cMenuCar3DBoss=null;
		}
	}	
	
	public void OnDestroy()
	{		
		GameObject.CrashLogError("RallyObjectsMenuModule::OnDestroy");
	}
	
	void ShowUI(int nUI)
	{
		if ( m_cOtherForeground!=null ) m_cOtherForeground.MoveBottom();
		m_cHidingForeground.MoveBottom();		
	}
	
	/**
	 * Both car objects must exist here, since neither is null-checked.
	 */
	void OnBkgEffectAlphaEnd(float fAlpha)
	{
		m_cMenuCar3D.OnBkgEffectAlphaEnd(fAlpha);
		m_cMenuCar3DBoss.OnBkgEffectAlphaEnd(fAlpha);
	}
}
