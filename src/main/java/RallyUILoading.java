/**
 * Loading-screen UI built from a screen file. OnInit binds a progress bar and an optional
 * description panel. Each OnLoadingProgress call shows the bar, hides the global cursor, sets the
 * bar to a 0–100 value and picks a background texture from the current race's map path.
 * SetDescriptionText picks a description by race type. Hide releases the texture, shows the cursor
 * again and hides both the bar and the description.
 */
public class RallyUILoading extends RallyUserInterface
{
	private UIProgressBar	m_cProgress;
	private UIWindow		m_cDescription;
	private UIStatic		m_cDescriptionText;
	
	public RallyUILoading()
	{				
		m_sFile="data\\menu\\scr\\loading.scr";				
		m_cProgress=null;
		m_cDescription=null;
		m_cDescriptionText=null;
	}
		
	public void OnInit()
	{
		super.OnInit();					
		InitProgress();
		InitDescription();
	}
	
	void ShowLoadingProgress()
	{						
		if (m_cProgress != null ){
			m_cProgress.Show();
			RallyGame.s_cMenuModule.GetGlobalCursor().Hide();
		}		
	}

	void HideLoadingProgress()
	{
		if (m_cProgress != null) {
			m_cProgress.Hide();
			RallyGame.s_cMenuModule.GetGlobalCursor().Show();
		}		
	}
			
	void InitProgress()
	{				
		m_cProgress=(UIProgressBar)GetElem("ID_PROGRESS");		
		if (m_cProgress==null) GameObject.CrashLogError("unable to find "+"ID_PROGRESS"+" element in "+this+" file "+m_sFile);				
		// The 1..100 range matches OnLoadingProgress, which converts a 0..1 fraction to a
		// percentage.
		m_cProgress.Init(1,100);
	}										
						
	void InitDescription(){				
		m_cDescription=GetElem("ID_LOADER_DESCRIPTION");				
		m_cDescriptionText=(UIStatic)GetElem("ID_LOADER_DESCRIPTION_TEXT");

		// The description is optional. Without the text element nothing is set, and
		// HideDescription will look up the panel again later.
		if (m_cDescriptionText == null)	return;

		m_cDescriptionText.SetText("&DriftingDescription&");
		HideDescription();		
	}

	void ShowDescription(){
		if (m_cDescription != null) m_cDescription.Show(); 
	}

	void HideDescription(){
		// Looks up the panel on demand if InitDescription did not find it or never ran.
		if (m_cDescription == null)	m_cDescription=GetElem("ID_LOADER_DESCRIPTION");		
		if (m_cDescription != null) m_cDescription.Hide();
	}
	
	public void Show()
	{
		super.Show();
		ReleaseNormalTexture();
	}
	
	public void Hide()
	{		
		super.Hide();
		ReleaseNormalTexture();
		HideLoadingProgress();
		HideDescription();
	}
		
	void OnLoadingProgress(float fProgress)
	{
		ShowLoadingProgress();		
		TryStopMusic();
		// The cast truncates, so 0.427 becomes (int)42.7, which is 42. ForceRender runs only for
		// nonzero progress, so a call with 0 updates state without forcing a frame.
		m_cProgress.SetProgressPos((int)(100*fProgress));
		CheckBackground();
		
		if ( fProgress!=0 ) ForceRender();				
	}
				
		
	void SetDescriptionText(){
		// Race types are matched as lowercase substrings in this order: drift, legal, freestyle,
		// drag, brakes. The first match wins, so "DragLegal" gets the legal text because "legal"
		// is checked before "drag". This needs current race info and m_cDescriptionText to be
		// non-null.
		if (GameLogic.GetCurRaceInfo().m_sRaceType.toLowerCase().indexOf("drift") >= 0) {
			m_cDescriptionText.SetText("&DriftingDescription&");
			ShowDescription();
		}
		else if (GameLogic.GetCurRaceInfo().m_sRaceType.toLowerCase().indexOf("legal") >= 0) {
			m_cDescriptionText.SetText("&LegalDescription&");
			ShowDescription();
		}
		else if (GameLogic.GetCurRaceInfo().m_sRaceType.toLowerCase().indexOf("freestyle") >= 0) {
			m_cDescriptionText.SetText("&BajaDescription&");
			ShowDescription();
		}
		else if (GameLogic.GetCurRaceInfo().m_sRaceType.toLowerCase().indexOf("drag") >= 0) {
			m_cDescriptionText.SetText("&DragDescription&");
			ShowDescription();
		}
		else if (GameLogic.GetCurRaceInfo().m_sRaceType.toLowerCase().indexOf("brakes") >= 0) {
			m_cDescriptionText.SetText("&BrakesDescription&");
			ShowDescription();
		}
		else HideDescription();
	}
	
		
	/**
	 * Picks a loader texture by lowercase substring of the map path. Keys are checked in the
	 * listed order and the first match wins. A null path or no match keeps "Background". For
	 * example, "Maps\Kenya\Stage1" gives "LoaderKenya".
	 */
	public void CheckBackground()
	{		
		if ( GameLogic.GetCurRaceInfo()!=null )
		{
			String sTexture="Background";
		
			String sMap=GameLogic.GetCurRaceInfo().GetMapPath();
			if ( sMap!=null )			
				
				if ( sMap.toLowerCase().indexOf("mapscustom")!=-1 ) {
					sTexture="LoaderCustom";				
				}
				else				
				
				if ( sMap.toLowerCase().indexOf("finland")!=-1 ) {
					sTexture="LoaderFinland";				
				}
				else
				
				if ( sMap.toLowerCase().indexOf("poland")!=-1 ) {
					sTexture="LoaderPoland";				
				}
				else

				if ( sMap.toLowerCase().indexOf("kenya")!=-1 )	{
					sTexture="LoaderKenya";				
				}
				else

				if ( sMap.toLowerCase().indexOf("nevada")!=-1 )	{
					sTexture="LoaderNevada";				
				}
				else

				if ( sMap.toLowerCase().indexOf("ireland")!=-1 ) {
					sTexture="LoaderIreland";				
				}
				else

				if ( sMap.toLowerCase().indexOf("france")!=-1 )	{
					sTexture="LoaderFrance";				
				}
				else

				if ( sMap.toLowerCase().indexOf("germany")!=-1 ) {
					sTexture="LoaderGermany";				
				}
				else

				if ( sMap.toLowerCase().indexOf("italy")!=-1 )	{
					sTexture="LoaderItaly";				
				}
				else

				if ( sMap.toLowerCase().indexOf("rt")!=-1 )	{
					sTexture="LoaderRT";				
				}
				else

				if ( sMap.toLowerCase().indexOf("uk")!=-1 )	{
					sTexture="LoaderUK";				
				}
				else

				if ( sMap.toLowerCase().indexOf("usa")!=-1 )	{
					sTexture="LoaderUSA";				
				}
					
			
			// The texture is replaced only when its name changes, so repeated progress calls on
			// one map skip the lookup.
			if ( m_cNormalTexture==null || !m_cNormalTexture.m_sName.equals(sTexture) )
				SetNormalTexture(Module.ms_TextureManager.FindTexture(sTexture));			
		}
		else
			ReleaseNormalTexture();					
	}
}
