/**
 * Runs a video options screen. OnInit looks up the screen's selects and sliders by id and fills
 * their option lists, each option carrying an Integer value. Show locks most controls while a
 * track module is current and loads every control from the player's Settings and GameObject.
 * OnUICommand sends buttons to OK, Cancel or one of three presets, then schedules UpdateButtons,
 * which ties the environment-map control to car details and rebuilds the antialiasing list when
 * the resolution changes. Gamma is previewed live and restored on Cancel, while OK writes each
 * control into Settings and GameObject, applies, saves and returns to parent UI 2.
 */
public class MenuOptionsVideo extends RallyUserInterface implements ITootTipTarget
{
  static final int ID_GAMMA          = 1001;

  /**
   * Preset ids are kept apart from the 121/122 that OnUICommand uses for OK and Cancel, so all of
   * them can share one switch.
   */
  static final int ID_DEFAULT_HIGH   = 1002;
  static final int ID_DEFAULT_MEDIUM = 1003;
  static final int ID_DEFAULT_LOW    = 1004;

  /**
   * Gamma captured in UpdateControlsFromSettings when the screen is shown; OnCancel writes it
   * back, because OnGamma pushes slider moves to GameObject at once. It stays -1 until the first
   * Show.
   */
  int                   m_nGamma          = -1;
  UIOptionsControlSelect      m_cResolution     = null;
  UIOptionsControlSelect      m_cMatQuality     = null;
  UIOptionsControlSelect      m_cFullscreen     = null;
  UIOptionsControlSelect      m_cCarDetails     = null;
  UIOptionsControlSelect      m_cWaterQuality   = null;
  UIOptionsControlSelect      m_cCarDamage      = null;
  UIOptionsControlSelect      m_cEnvmapQuality  = null;
  UIOptionsControlSelect      m_cGlowEffects    = null;
  UIOptionsControlSelect      m_cTapesPhysics   = null;
  UIOptionsControlSelect      m_cPushGrass      = null;
  UIOptionsControlSelect      m_cShadows        = null;
  UIOptionsControlSelect      m_cFiltering      = null;
  UIOptionsControlSelect      m_cAntialiasing   = null;
  UIStatic              m_cInfo           = null;
  UIOptionsControlSlider      m_cGamma          = null;
  UIOptionsControlSlider      m_cViewDistance   = null;
  
  
  /**
   * Points the base class at the screen script. Every id later passed to GetElem must resolve to
   * an element of the cast type, since the results are used without null checks.
   */
  MenuOptionsVideo(){m_sFile="data\\menu\\scr\\OptionsVideo.scr";}

  
  public void OnCreate()  
  {
    super.OnCreate();
  }

  
  void OnUICommand(UIWindow cSender, int nCommand)
  {
    // The base handler runs first; codes 1, 7 and 0 mean double click, selection change and button
    // press, as the comments below mark.
    super.OnUICommand(cSender, nCommand);
    
    // double click
    if(nCommand == 1) {
      GameObject.LogLine("-i-- Double Click -----"+cSender.m_sId);
    }
    
    // selection changed
    if(nCommand == 7){
      //if slider change gamma
      if(cSender == m_cGamma) OnGamma();
      // The early return keeps selection changes out of the button branch, so only button presses
      // (code 0) schedule UpdateButtons from here.
      return;
    }
    
    // button command
    if(nCommand == 0) {
      // String ids are mapped to numbers so one switch can dispatch them; an unknown id stays -1,
      // matches no case, and still reaches the UpdateButtons call below.
      int nID=-1;
      if(cSender.m_sId.equals("ID_OK"))             nID=121;
      if(cSender.m_sId.equals("ID_CANCEL"))         nID=122;
      if(cSender.m_sId.equals("ID_DEFAULT_HIGH"))   nID=ID_DEFAULT_HIGH;
      if(cSender.m_sId.equals("ID_DEFAULT_MEDIUM")) nID=ID_DEFAULT_MEDIUM;
      if(cSender.m_sId.equals("ID_DEFAULT_LOW"))    nID=ID_DEFAULT_LOW;
      
      switch(nID){                                                                                     
        case 121:                                                                                    
          OnOK(); 
          break;               
        case 122: 
          OnCancel(); 
          break;               
        case ID_DEFAULT_HIGH:                                                                             
        case ID_DEFAULT_MEDIUM:                                                                             
        case ID_DEFAULT_LOW:
          OnDefault(nID);
          break;
      }                                                                                              
      // A zero delay runs UpdateButtons after the command finishes, so a preset that changed car
      // details or resolution leaves the envmap and antialiasing controls consistent.
      CallMethodIn("UpdateButtons",0f);
    }
  }
 
  public void OnInit()
  {    
    //load the player settings
    GetSettings();
    
    // init parent properties
    super.OnInit();
    //set resolution value
    m_cResolution=(UIOptionsControlSelect)GetElem("ID_RESOLUTION");
    m_cResolution.SetToolTip("&MenuOptionsAVRes_Tip&");
    // Must run before UpdateFSAA is called further down, because UpdateFSAA reads the selected
    // resolution.
    FillResolution();

    // init resolution label
    m_cResolution.SetLabel("&MenuOptionsAVLabelRes&");
    
    //set material quality value
    m_cMatQuality=(UIOptionsControlSelect)GetElem("ID_MATERIAL_QUALITY");
    m_cMatQuality.SetToolTip("&MenuOptionsAVMatQ_Tip&");
    FillMatQuality();
    
    // init material quality label
    m_cMatQuality.SetLabel("&MenuOptionsAVLabelMatQ&");
    
    //set fullscreen value
    m_cFullscreen=UIOptionsControlSelect.InitOnOffOption(this,"ID_FULLSCREEN","&MenuOptionsAVFullScreen&");
    m_cFullscreen.SetToolTip("&MenuOptionsAVFullScreen_Tip&");
    
    //set gamma value
    m_cGamma=(UIOptionsControlSlider)GetElem("ID_SLIDER_GAMMA");
    m_cGamma.SetToolTip("&MenuOptionsAVGamma_Tip&");
    
    // init gamma label
    m_cGamma.SetLabel("&MenuOptionsAVLabelGammaV&");
    
    //car details option init
    m_cCarDetails=(UIOptionsControlSelect)GetElem("ID_CAR_DETAILS");
    m_cCarDetails.SetToolTip("&OptionsAVCarDetails_Tip&");
    // Car details use 1 for low and 0 for high. UpdateButtons depends on data 1 meaning low when
    // it locks the environment-map control.
    m_cCarDetails.AddOption(Text.Get("&MenuOptionsAVQLow&" ),new Integer(1));
    m_cCarDetails.AddOption(Text.Get("&MenuOptionsAVQHigh&"),new Integer(0));
    
    m_cCarDetails.SetLabel("&OptionsAVCarDetails&");
    
    //water quality option init
    m_cWaterQuality=(UIOptionsControlSelect)GetElem("ID_WATER_QUALITY");
    m_cWaterQuality.SetToolTip("&OptionsAVWaterQuality_Tip&");
    // Water quality values run 1 to 3, low to high; the presets pick 3, 2 and 1 for High, Medium
    // and Low.
    m_cWaterQuality.AddOption(Text.Get("&MenuOptionsAVQLow&"    ),new Integer(1));
    m_cWaterQuality.AddOption(Text.Get("&MenuOptionsAVQMedium&" ),new Integer(2));
    m_cWaterQuality.AddOption(Text.Get("&MenuOptionsAVQHigh&"   ),new Integer(3));
    
    m_cWaterQuality.SetLabel("&OptionsAVWaterQuality&");
    
    //CAR DAMAGE
    m_cCarDamage=UIOptionsControlSelect.InitOnOffOption(this,"ID_CAR_DAMAGE","&MenuOptionsAVCarDamage&");
    m_cCarDamage.SetToolTip("&MenuOptionsAVCarDamage_Tip&");
    
    //CUBE MAP QUALITY
    m_cEnvmapQuality=(UIOptionsControlSelect)GetElem("ID_CUBEMAP_QUALITY");
    
    // These values are menu settings, not engine values; OnOK converts them with
    // GetEnvSettingFromMenuSetting before sending them to GameObject.
    m_cEnvmapQuality.AddOption(Text.Get("&MenuOptionsAVQPlayerLow&" ),new Integer(2));
    m_cEnvmapQuality.AddOption(Text.Get("&MenuOptionsAVQPlayerHigh&"),new Integer(1));
    m_cEnvmapQuality.AddOption(Text.Get("&MenuOptionsAVQAllCars&"   ),new Integer(4));
    
    m_cEnvmapQuality.SetLabel("&MenuOptionsAVEnvmapQuality&");
    
    //VIEW DISTANCE
    m_cViewDistance=(UIOptionsControlSlider)GetElem("ID_VIEW_DISTANCE");
    m_cViewDistance.SetToolTip("&OptionsAVViewDistance_Tip&");
    m_cViewDistance.SetLabel("&OptionsAVViewDistance&");
    
    //PUSH GRASS
    m_cPushGrass= UIOptionsControlSelect.InitOnOffOption(this,"ID_PUSH_GRASS","&MenuOptionsAVPushGrass&");
    m_cPushGrass.SetToolTip("&MenuOptionsAVPushGrass_Tip&");
    
    //SHADOWS
    m_cShadows=(UIOptionsControlSelect) GetElem("ID_SHADOWS");
    m_cShadows.SetToolTip("&MenuOptionsAVShadows_Tip&");
    // Shadow values 0 to 2 are stored in Settings and passed as they are to GameObject.SetShadows.
    m_cShadows.AddOption(Text.Get("&MenuOptionsAVNone&"       ),new Integer(0));
    m_cShadows.AddOption(Text.Get("&MenuOptionsAVBlobs&"      ),new Integer(1));
    m_cShadows.AddOption(Text.Get("&MenuOptionsAVShadowmaps&" ),new Integer(2));
    
    m_cShadows.SetLabel("&MenuOptionsAVShadows&");
    
    m_cAntialiasing=(UIOptionsControlSelect)GetElem("ID_ANTIALIASING");
    m_cAntialiasing.SetToolTip("&MenuOptionsAVAntialiasing_Tip&");
    // Needs m_cResolution and m_cFullscreen already built, since it reads both to decide which
    // sample counts to list.
    UpdateFSAA();
    
    m_cAntialiasing.SetLabel("&MenuOptionsAVLabelAntialiasing&");
    
    m_cFiltering=(UIOptionsControlSelect)GetElem("ID_TEXTURE_FILTERING");
    m_cFiltering.SetToolTip("&MenuOptionsAVFiltering_Tip&");
    // Filtering values 128, 129 and 130 are the ones the presets select and the ones OnOK passes
    // to GameObject.SetTextureFiltering.
    m_cFiltering.AddOption("&MenuOptionsAVFilteringBilinear&",new Integer(128));
    m_cFiltering.AddOption("&MenuOptionsAVFilteringTrilinear&",new Integer(129));
    m_cFiltering.AddOption("&MenuOptionsAVFilteringAnisotropic&",new Integer(130));
    
    
    m_cFiltering.SetLabel("&MenuOptionsAVLabelFiltering&");
    
    // Text area that OnFocusFrom fills with the focused control's tooltip.
    m_cInfo=(UIStatic)GetElem("ID_INFO");   
  }
  
  /**
   * Resolution value the antialiasing list was last built for; -1 forces a build on the first
   * call.
   */
  int m_nPrevResMode=-1;
  void UpdateFSAA(){
    // A disabled control is skipped without updating the cache, so the next call after re-enabling
    // rebuilds the list if the resolution differs.
    if(m_cAntialiasing.m_bDisabled) return;
    
    // Only a resolution change triggers a rebuild; toggling fullscreen alone keeps the current
    // list.
    if(m_nPrevResMode==m_cResolution.GetSelected().intValue()) return;
    
    m_nPrevResMode=m_cResolution.GetSelected().intValue();
    
    int bpp=24;
    if(!GameObject.Is24bppPresent()) bpp=16;
    
    // save current
    int nAntialiasing=0;
    // Guards the first build, when nothing may be selected yet; the remembered value then stays 0
    // (off).
    if(m_cAntialiasing.GetSelected() != null)
      nAntialiasing=m_cAntialiasing.GetSelected().intValue();
    
    m_cAntialiasing.Clear();
    
    // publish modes
    int nMode=m_cResolution.GetSelected().intValue();
    boolean bFullscreen=m_cFullscreen.GetSelected().boolValue();
    int nMaxFSAA=0;
    m_cAntialiasing.AddOption("&MenuOptionsOff&",new Integer(0));
    // Probes sample counts 2 to 16 for the current mode, bpp and window state; each supported
    // count is listed, and nMaxFSAA ends at the highest one found.
    for(int i=2; i<=16; i++){
      if(GameObject.IsFSAAPresentMode(
               /*resolution*/nMode,
               /*bpp*/bpp,
               /*fullscreen*/bFullscreen,
               /*fsaa samples*/i) ){
        m_cAntialiasing.AddOption(i+"&MenuOptionsAVAntialiasingPostfix&",new Integer(i));
        nMaxFSAA=i;
      }
    }
    
    // set to saved
    if(nAntialiasing > nMaxFSAA) nAntialiasing=nMaxFSAA;
    m_cAntialiasing.SetSelectionByIntegerData(nAntialiasing);
  }

  /**
   * Holds the enumeration index at which "1024x768" was listed, or -1 if it never was.
   */
  int m_iStandard800x600Mode=-1;
  public void FillResolution()
  {
    int bpp=24;
    if(!GameObject.Is24bppPresent()) bpp=16;
    
    UIOptionsControlSelect.OptionInfo cCurrRes=null;
    // Enumeration has no fixed count; it stops at the first mode string of length zero.
    for(int i=0; ;++i) {
      String mode;
      mode=GameObject.EnumResolution(i,bpp);
      if(mode.length()==0) break;  //no more modes
      
      // Only whitelisted modes are listed, but each option keeps its enumeration index i as its
      // value. For example, if indexes 0 to 2 are "640x480", "800x600" and "1024x768", the list
      // holds values 1 and 2, which is why UpdateControlsFromSettings matches by value rather than
      // by position.
      if(IsModeAvailable(mode)){
        if(mode.equals("1024x768")) m_iStandard800x600Mode =i;
        GameObject.LogR(mode+"\n");
          UIOptionsControlSelect.OptionInfo cAdded = m_cResolution.AddOption(mode ,new Integer(i)); 
          // If the engine's current mode was filtered out, cCurrRes stays null and null is passed
          // to SetSelected.
          if(i==GameObject.GetResolutionMode()) cCurrRes=cAdded;
      }
    }
    
    m_cResolution.SetSelected(cCurrRes);
  }  
  
  boolean IsModeAvailable(String sMode){
    // Exact string match against six fixed sizes; any other spelling or size returns false.
    if (sMode.equals("800x600") || 
        sMode.equals("1024x768") ||
        sMode.equals("1152x864")||
        sMode.equals("1280x960")||
        sMode.equals("1280x1024")||
        sMode.equals("1600x1200")){
      return true;
    }
    else{
      return false;
    }
  }

  public void FillMatQuality()
  {
    // Values 0 to 5 rise from ultra low to very high; the High, Medium and Low presets pick 5, 4
    // and 1.
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQUltraLow&" ),new Integer(0));
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQVeryLow&"  ),new Integer(1));
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQLow&"      ),new Integer(2));
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQMedium&"   ),new Integer(3));
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQHigh&"     ),new Integer(4));    
    m_cMatQuality.AddOption(Text.Get("&MenuOptionsAVQVeryHigh&" ),new Integer(5));
  }

  void OnDefault(int nID)
  {    
    // Each preset changes only controls that are not disabled, except the view distance slider,
    // which is always set.
    Settings cSettings = GetSettings();
    switch(nID){
    case ID_DEFAULT_HIGH:
      if(!m_cCarDamage     .m_bDisabled) m_cCarDamage     .SetSelectionByIntegerData(1);
      if(!m_cCarDetails    .m_bDisabled) m_cCarDetails    .SetSelectionByIntegerData(0);
      if(!m_cMatQuality    .m_bDisabled) m_cMatQuality    .SetSelectionByIntegerData(5);
      if(!m_cWaterQuality  .m_bDisabled) m_cWaterQuality  .SetSelectionByIntegerData(3);
      // Outside a race the envmap control is re-enabled before the preset writes to it; the
      // UpdateButtons call scheduled after the command may lock it again if car details end up
      // low.
      if(RallyGame.GetCurrentTrackModule() == null){
        m_cEnvmapQuality .SetDisabled(false);
      }
      if(!m_cEnvmapQuality .m_bDisabled) m_cEnvmapQuality .SetSelectionByIntegerData(2);
      m_cViewDistance.SetValue(10);
      if(!m_cPushGrass     .m_bDisabled) m_cPushGrass     .SetSelectionByIntegerData(1);
      if(!m_cShadows       .m_bDisabled) m_cShadows       .SetSelectionByIntegerData(2);
      if(!m_cFiltering     .m_bDisabled) m_cFiltering     .SetSelectionByIntegerData(130);
      // Texture quality is written to Settings and GameObject right here rather than in OnOK, so
      // Cancel does not roll it back.
      cSettings.nTextureQuality=5;
      GameObject.SetTextureQuality(cSettings.nTextureQuality);
      break;
      
    case ID_DEFAULT_MEDIUM:
    if(!m_cCarDamage     .m_bDisabled) m_cCarDamage.SetSelectionByIntegerData(1);
    if(!m_cCarDetails    .m_bDisabled) m_cCarDetails.SetSelectionByIntegerData(0);
    if(!m_cMatQuality    .m_bDisabled) m_cMatQuality.SetSelectionByIntegerData(4);
    if(!m_cWaterQuality  .m_bDisabled) m_cWaterQuality.SetSelectionByIntegerData(2);
    m_cViewDistance.SetValue(8);
      // Same re-enable as the High preset; the Low preset below has no such step, so a locked
      // envmap control keeps its value there.
      if(RallyGame.GetCurrentTrackModule() == null){
        m_cEnvmapQuality .SetDisabled(false);
      }
    if(!m_cEnvmapQuality .m_bDisabled) m_cEnvmapQuality.SetSelectionByIntegerData(2);
    if(!m_cPushGrass     .m_bDisabled) m_cPushGrass.SetSelectionByIntegerData(0);
    if(!m_cShadows       .m_bDisabled) m_cShadows.SetSelectionByIntegerData(1);
    if(!m_cFiltering     .m_bDisabled) m_cFiltering.SetSelectionByIntegerData(129);
    cSettings.nTextureQuality=5;
    GameObject.SetTextureQuality(cSettings.nTextureQuality);
    break;
  
    case ID_DEFAULT_LOW:
    if(!m_cCarDamage     .m_bDisabled) m_cCarDamage.SetSelectionByIntegerData(0);
    if(!m_cCarDetails    .m_bDisabled) m_cCarDetails.SetSelectionByIntegerData(1);
    if(!m_cMatQuality    .m_bDisabled) m_cMatQuality.SetSelectionByIntegerData(1);
    m_cViewDistance.SetValue(2);
    if(!m_cWaterQuality  .m_bDisabled) m_cWaterQuality.SetSelectionByIntegerData(1);
    if(!m_cEnvmapQuality .m_bDisabled) m_cEnvmapQuality.SetSelectionByIntegerData(3);
    if(!m_cPushGrass     .m_bDisabled) m_cPushGrass.SetSelectionByIntegerData(0);
    if(!m_cShadows       .m_bDisabled) m_cShadows.SetSelectionByIntegerData(1);
    if(!m_cFiltering     .m_bDisabled) m_cFiltering.SetSelectionByIntegerData(129);
    // Low uses texture quality 3, while High and Medium both use 5.
    cSettings.nTextureQuality=3;
    GameObject.SetTextureQuality(cSettings.nTextureQuality);
    break;
    }
  }

  void OnOK()
  {
    int nMode;
    int bpp,nMatQuality;
    UIOptionsControlSelect.OptionInfo cSelected;
  
    //apply resolution changes
    cSelected = m_cResolution.GetSelected();
    if(cSelected!=null){
      bpp=24;
      if(!GameObject.Is24bppPresent()) bpp=16;
    
      nMode=((Integer)cSelected.m_cData).intValue();
      // The menu module is told about a resolution change only when the mode differs, but
      // SetResolutionMode is called whenever a resolution is selected.
      if(nMode!=GameObject.GetResolutionMode()){
        RallyGame.s_cMenuModule.OnPreChangeResolution();
        RallyGame.s_cMenuModule.CallMethodIn("OnChangeResolution",0f);
      }
      GameObject.SetResolutionMode(nMode,bpp); 
    }
    Settings cSettings=GetSettings();
    //apply material quality to global settings
    cSelected = m_cMatQuality.GetSelected();
    if(cSelected!=null){
      nMatQuality=((Integer)cSelected.m_cData).intValue();
      cSettings.nMaterialQuality=nMatQuality;
      GameObject.SetMaterialQuality(nMatQuality);
    }
    
    // get fullscreen/window flag
    cSelected=m_cFullscreen.GetSelected();
    // Value 1 on the on/off control turns fullscreen on; any other value selects windowed mode.
    GameObject.SetFullscreen(((Integer)cSelected.m_cData).intValue()==1);
    
    //set car details settings
    cSettings.nCarQuality=m_cCarDetails.GetSelected().intValue();
    
    cSettings.nWaterQuality=m_cWaterQuality.GetSelected().intValue();
    GameObject.SetWaterQuality(cSettings.nWaterQuality);

    //set showcardamage settings
    cSelected=m_cCarDamage.GetSelected();
    cSettings.bShowCarDamage=((Integer)cSelected.m_cData).intValue()==1;
    
    cSelected=m_cPushGrass.GetSelected();
    cSettings.bPushGrass=((Integer)cSelected.m_cData).intValue()==1;

    cSettings.nShadows=m_cShadows.GetSelected().intValue();
    GameObject.SetShadows(cSettings.nShadows);
    
    // Antialiasing is stored only in Settings here, before ApplyVideoSettings runs below.
    cSettings.nAntiAliasing=m_cAntialiasing.GetSelected().intValue();
    
    cSettings.nTextureFiltering=m_cFiltering.GetSelected().intValue();
    GameObject.SetTextureFiltering(m_cFiltering.GetSelected().intValue());

    cSettings.nViewDistance=m_cViewDistance.GetValue();
    cSettings.nEnvmapQuality=m_cEnvmapQuality.GetSelected().intValue();
    
    // Translates the menu value, for example menu 4 (all cars) becomes 2 and menu 2 becomes 3.
    GameObject.SetEnvMapQuality(GetEnvSettingFromMenuSetting(cSettings.nEnvmapQuality));

    // If a track module exists, update its video settings.
    if (
       (RallyGame.s_cCurrentRace != null) && 
        RallyGame.GetCurrentTrackModule() != null
       ){
         // Needs both a current race and a track module; either one alone skips the live update.
         RallyGame.GetCurrentTrackModule().UpdateVideoSettings();
    }
    
    
    // apply all relevant settings
    GameObject.ApplyVideoSettings();
    GameObject.ApplyAudioSettings();
    
    // store settings
    cSettings.SaveSettings();
	RallyGame.SavePlayerProfile();
        
    // return to parent menu
    ((RallyMainMenuModule)GetModule()).ShowUI(2);
  }

  void OnCancel()
  {
    // Undoes any live gamma preview by restoring the value captured when the screen was shown.
    GameObject.SetGamma(m_nGamma);
    // return to parent menu
    ((RallyMainMenuModule)GetModule()).ShowUI(2);
  }

  void OnKeyEscape()
  {
    OnCancel();
  }

  public void Show()
  {
    // While a track module is current, most controls and all preset buttons are locked;
    // fullscreen, gamma and view distance stay editable.
    if (RallyGame.GetCurrentTrackModule() != null){
      m_cResolution    .SetDisabled(true);
      m_cMatQuality    .SetDisabled(true);
      m_cCarDamage     .SetDisabled(true);
      m_cEnvmapQuality .SetDisabled(true);
      m_cWaterQuality  .SetDisabled(true);
      m_cPushGrass     .SetDisabled(true);
      m_cShadows       .SetDisabled(true);
      ((UIButton)GetElem("ID_DEFAULT_HIGH"  )).SetDisabled(true);
      ((UIButton)GetElem("ID_DEFAULT_MEDIUM")).SetDisabled(true);
      ((UIButton)GetElem("ID_DEFAULT_LOW"   )).SetDisabled(true);
      m_cAntialiasing  .SetDisabled(true);
      m_cFiltering     .SetDisabled(true);
      m_cCarDetails    .SetDisabled(true);
    }
    else{
      m_cResolution    .SetDisabled(false);
      m_cMatQuality    .SetDisabled(false);
      m_cCarDamage     .SetDisabled(false);
      m_cEnvmapQuality .SetDisabled(false);
      m_cWaterQuality  .SetDisabled(false);
      m_cPushGrass     .SetDisabled(false);
      m_cShadows       .SetDisabled(false);
      ((UIButton)GetElem("ID_DEFAULT_HIGH"  )).SetDisabled(false);
      ((UIButton)GetElem("ID_DEFAULT_MEDIUM")).SetDisabled(false);
      ((UIButton)GetElem("ID_DEFAULT_LOW"   )).SetDisabled(false);
      m_cAntialiasing  .SetDisabled(false);
      m_cFiltering     .SetDisabled(false);
      m_cCarDetails    .SetDisabled(false);
      
    }

    // update UI
    UpdateControlsFromSettings();
    CallMethodIn("UpdateButtons",0f);
    super.Show();
 
  }

  void UpdateTitleAndSubtitle()
  {
    super.UpdateTitleAndSubtitle();
    ((UIStatic)GetElem("ID_SUB_TITLE")).SetText("&&");
  }

  void UpdateButtons()
  {
    DisableCallMethod("UpdateButtons");

    // Low car details (value 1) lock the envmap control and, outside a race, first force it to 3;
    // any other value unlocks it, but only outside a race.
    if(((Integer)m_cCarDetails.GetSelected().m_cData).intValue() == 1)
    {
      if(RallyGame.GetCurrentTrackModule() == null){
        m_cEnvmapQuality .SetSelectionByIntegerData(3);
      }
      m_cEnvmapQuality.SetDisabled(true);
    }
    else{
      if( RallyGame.GetCurrentTrackModule() == null){
        m_cEnvmapQuality .SetDisabled(false);
      }
    }
    
    UpdateFSAA();
  }

  void UpdateControlsFromSettings()
  {    
    // update resolution
    int nResolutionMode=GameObject.GetResolutionMode();
    // Finds the option whose value equals the engine's mode index, since filtering makes list
    // positions differ from mode indexes; with no match the selection is left unchanged.
    for(int i=0; i<m_cResolution.GetOptionsCount(); i++) {
      if( ((Integer)m_cResolution.GetOption(i).m_cData).intValue() == nResolutionMode ) {
        m_cResolution.SetSelection(i);
        break;
      }
    }

    Settings cSettings = GetSettings();
    //update material quality
    m_cMatQuality.SetSelectionByIntegerData(cSettings.nMaterialQuality);
    
    //set fullscreen settings
    if(GameObject.GetFullscreen()) m_cFullscreen.SetSelection(0); // full screen
    else m_cFullscreen.SetSelection(1); // window mode
    
    //get gamma
    m_nGamma=GameObject.GetGamma();
    m_cGamma.SetValue(m_nGamma);
    
    m_cCarDetails.SetSelectionByIntegerData(cSettings.nCarQuality);
    
    m_cWaterQuality.SetSelectionByIntegerData(cSettings.nWaterQuality);

    m_cViewDistance.SetValue(cSettings.nViewDistance);

    m_cCarDamage.SetSelectionByIntegerData(cSettings.bShowCarDamage?1:0);
    
    m_cPushGrass.SetSelectionByIntegerData(cSettings.bPushGrass?1:0);
    
    m_cShadows.SetSelectionByIntegerData(cSettings.nShadows);
    
    m_cEnvmapQuality.SetSelectionByIntegerData(cSettings.nEnvmapQuality);
    
    m_cAntialiasing.SetSelectionByIntegerData(cSettings.nAntiAliasing);
    
    // Filtering is read back from GameObject rather than from Settings.
    m_cFiltering.SetSelectionByIntegerData(GameObject.GetTextureFiltering());
  }

  Settings GetSettings()
  {
    return RallyGame.ms_CurrentPlayer.GetSettings(false);
  }
  
  
  
  
  void OnGamma()
  {
    // Applied immediately on each slider change; OnOK stores no gamma, and OnCancel restores
    // m_nGamma.
    GameObject.SetGamma(m_cGamma.GetValue());
  }

  public void OnFocusFrom(IToolTipSource cWnd,int nState)
  {
    // Focus events that arrive before initialisation is complete are ignored.
    if(!m_bInited) return;
    if(nState==0){ //got focus
      String sToolTip=cWnd.GetToolTip();
      // A control with no tooltip clears the info text instead of leaving the previous one.
      if(sToolTip!=null) {
        m_cInfo.SetText(sToolTip);
      }
      else{
        m_cInfo.SetText("");
      }
    }else{ //lost focus
      // On focus loss the general tip is shown again.
      if(m_cInfo!=null){
        m_cInfo.SetText("&MenuOptionsVGeneralTip&");
      }
    }
    
  }
    
  
  static int GetPlayerEnvSettingsFromMenuSettings(int iMenuSetting){
    // Delegates to the same mapping that OnOK uses for the player's car.
    return GetEnvSettingFromMenuSetting(iMenuSetting);
  }
  
  static int GetEnvSettingFromMenuSetting(int iMenuSetting){
    // Menu values 1 and 4 map to 2; 2, 3 and anything else map to 3.
    int iRetVal=3;
    switch(iMenuSetting){
      case 1 :
      case 4 : 
        iRetVal=2;
        break;
      case 2 :
      case 3 :
      default :
        iRetVal=3;
        break;
    }
    return iRetVal;
  }

  static int GetAIEnvSettingFromMenuSetting(int iMenuSetting){
    // Only menu value 4 maps to 2 here; menu 1 gives 3 for AI, while the player mapping gives 2.
    int iRetVal=3;
    switch(iMenuSetting){
      case 1 :
      case 2 :
      case 3 :
        iRetVal=3;
        break;
      case 4 :
        iRetVal=2;
        break;
      default :
        iRetVal=3;
        break;
    }
    return iRetVal;
  }

}
