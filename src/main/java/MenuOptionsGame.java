/*
 * Runs the game options screen for 3D cars in menus, traction control, AI difficulty and the
 * guidance arrow. Show loads the current player's settings into the select controls, and OnOK
 * writes them back and saves the profile. During a race, OnOK also applies the arrow choice to the
 * human car's tracer and asks the track module to update car settings. Focus changes on controls
 * put their tooltip text in the info panel.
 */
import java.util.Vector;

public class MenuOptionsGame extends RallyUserInterface implements ITootTipTarget
{
    UIOptionsControlSelect		m_c3DCarsInMenu = null;
    UIOptionsControlSelect		m_cTractionControl = null;
    UIOptionsControlSelect		m_cAIDifficulty = null;
    UIOptionsControlSelect		m_cArrow = null;
	UIStatic					m_cInfo = null;

    MenuOptionsGame() {m_sFile = "data\\menu\\scr\\OptionsGame.scr";}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

        // A double click is only logged; clicks (command 0) are dispatched below.
        if(nCommand == 1)
            GameObject.LogLine("-i-- Double Click -----"+cSender.m_sId);
        if(nCommand == 0) {
			int nID = -1;
            if(cSender.m_sId.equals("ID_OK")) nID = 121;
            if(cSender.m_sId.equals("ID_DEFAULT")) nID = 211;
            if(cSender.m_sId.equals("ID_CANCEL")) nID = 122;
            switch(nID) {
                case 211: OnDefault(); break;
				case 121: OnOK(); break;
				case 122: OnCancel(); break;
			}
		}
	}
	/**
	 * Resets the controls only; nothing is stored until OK. The values are on, on, medium and
	 * smart.
	 */
	void OnDefault()
	{
        m_c3DCarsInMenu.SetSelectionByIntegerData(1);
        m_cTractionControl.SetSelectionByIntegerData(1);
        m_cAIDifficulty.SetSelectionByIntegerData(1);
        m_cArrow.SetSelectionByIntegerData(2);
    }
	public void OnInit()
	{
		super.OnInit();
		m_c3DCarsInMenu = UIOptionsControlSelect.InitOnOffOption(this, "ID_CARS_3D", "&MenuOptionsGame_3DCarsInMenu&");

		m_cTractionControl = UIOptionsControlSelect.InitOnOffOption(this, "ID_TRACTION_CONTROL", "&MenuOptionsGame_SlipControl&");
		m_cAIDifficulty = (UIOptionsControlSelect)GetElem("ID_DIFFICULTY");
        UIOptionsControlSelect.InitOption(this, "ID_DIFFICULTY", "&MenuOptionsGameAIDifficulty&");
        // Difficulty data values are 0 to 2, low to high.
        m_cAIDifficulty.AddOption("&MenuOptionsGameAIDifficultyLow&", new Integer(0));
        m_cAIDifficulty.AddOption("&MenuOptionsGameAIDifficultyMedium&", new Integer(1));
        m_cAIDifficulty.AddOption("&MenuOptionsGameAIDifficultyHigh&", new Integer(2));
		m_cArrow = (UIOptionsControlSelect)GetElem("ID_ARROW");
		// Arrow data values are 1 off, 2 smart and 3 on, matching the check for 3 in OnOK.
		m_cArrow.AddOption(Text.Get("&MenuOptionsAVArrowOff&"), new Integer(1));
		m_cArrow.AddOption(Text.Get("&MenuOptionsAVArrowSmart&"), new Integer(2));
		m_cArrow.AddOption(Text.Get("&MenuOptionsAVArrowOn&"), new Integer(3));		
		m_cArrow.SetLabel("&OptionsAVArrow&");

		FillCoDriverOptions();
		}


	void FillCoDriverOptions()
	{
		Vector vVersions = RallyGame.GetInstance().m_vCoDriverVersions;
		for(int i=0; i<vVersions.size(); i++) {
		}
		
	}

	void OnOK()
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		cSettings.b3dCarsInMenu = ((Integer)m_c3DCarsInMenu.GetSelected().m_cData).intValue() == 1;
		cSettings.bTractionControl = ((Integer)m_cTractionControl.GetSelected().m_cData).intValue() == 1;
                cSettings.iAIDifficulty = m_cAIDifficulty.GetSelected().intValue();
		cSettings.nArrow = m_cArrow.GetSelected().intValue();

		// Each link from race to driver to car to tracer is checked, and only the normal tracer
		// type is touched. Pointer objects appear only for arrow "on" (3), while off and smart
		// both hide them.
		Race cRace = RallyGame.s_cCurrentRace;
		if(cRace != null) {
			RaceDriver cRaceDriver = cRace.GetHumanDriver();
			if(cRaceDriver != null) {
				CarInRace cCar = cRaceDriver.GetCar();
				if(cCar != null && cCar.GetTracer() instanceof NormalRaceCarTracer) {
					NormalRaceCarTracer cCarTracer = (NormalRaceCarTracer)cCar.GetTracer();
					if(cCarTracer != null) {
						if(cSettings.nArrow == 3) cCarTracer.EnablePointerObjects();
						else cCarTracer.DisablePointerObjects();
					}
				}
			}
		}
		RallyGame.SavePlayerProfile();
		((RallyMainMenuModule)GetModule()).ShowUI(2);

        // Car settings are refreshed only while a race and a track module both exist.
        if(RallyGame.s_cCurrentRace!=null && RallyGame.GetCurrentTrackModule()!=null) RallyGame.GetCurrentTrackModule().UpdateCarSettings();
        }

	void OnCancel()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(2);
	}
	void OnKeyEscape()
	{
		OnCancel();
	}

	public void Show()
	{
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		m_c3DCarsInMenu.SetSelectionByIntegerData(cSettings.b3dCarsInMenu ? 1 : 0);
		m_cTractionControl.SetSelectionByIntegerData(cSettings.bTractionControl ? 1 : 0);
		m_cTractionControl.SetSelectionByIntegerData(cSettings.bTractionControl ? 1 : 0);
		m_cAIDifficulty.SetSelectionByIntegerData(cSettings.iAIDifficulty);
		m_cArrow.SetSelectionByIntegerData(cSettings.nArrow);

		// An unset or unknown co-driver version id falls back to the default version.
		CoDriverVersionInfo cVersion = null;
		if(cSettings.sCoDriverVersionID==null) {

			cVersion = RallyGame.GetInstance().GetDefaultCoDriverVersion();
		} else {

			cVersion = RallyGame.GetInstance().GetCoDriverVersion(cSettings.sCoDriverVersionID);

			if(cVersion==null) cVersion = RallyGame.GetInstance().GetDefaultCoDriverVersion();

		}

		// Looked up here so that OnFocusFrom can write tooltips into it.
		m_cInfo = (UIStatic)GetElem("ID_INFO");

		// Difficulty and arrow are locked while a track module is loaded.
		if(RallyGame.GetCurrentTrackModule()!=null) {
			m_cAIDifficulty.SetDisabled(true);
			m_cArrow.SetDisabled(true);
		} else {
			m_cAIDifficulty.SetDisabled(false);
			m_cArrow.SetDisabled(false);
		}

		super.Show();
	}
        
        /**
         * Before init, focus events are ignored. State 0 shows the source's tooltip, or empty text
         * when it has none. Any other state restores the general tip.
         */
        public void OnFocusFrom(IToolTipSource cWnd, int nState)
	{
		if(m_bInited==false) return;

		if(nState==0) {
			String sToolTip = cWnd.GetToolTip();
			if(sToolTip != null) m_cInfo.SetText(sToolTip);
			else m_cInfo.SetText("");
		} else if(m_cInfo!=null) {
			m_cInfo.SetText("&MenuOptionsVGeneralTip&");
		}
	}

	
}
