/*
 * Runs the controls options screen, where the player edits key bindings, analog axis tuning, force
 * feedback and steering nonlinearity. Show takes the player's input settings, builds a working
 * copy from them and binds the key editors to it. Changes stay in that copy until OnOK writes the
 * axis tuning and slider values into it, installs it and saves the profile. OnCancel and Escape
 * return to the parent screen without installing the copy. Show turns force feedback on for this
 * menu, and Hide turns it off again.
 */
import java.util.Vector;

public class MenuOptionsControls extends RallyUserInterface
{
    static final int ID_ADVANCED = 432;
    static final int ID_SIMPLE = 433;
    static final int ID_DEFAULT = 434;
    static final int ID_DEFAULT_WHEEL = 435;
    static final int ID_TAB_ADVANCED = 436;

    UIOptionsControlSelect		m_cForceFeedback = null;
	UIOptionsControlSlider		m_cForceFeedbackStrength = null;
    UIOptionsControlSlider		m_cSteeringNonlinearity = null;
    /**
     * Four axis tuning panels, taken from ID_AXIS_0 to ID_AXIS_3; UpdateMenu gives each one
     * distinct analog device and axis pair, or null.
     */
    UIOptionsControlAnalog[]    m_tAnalogSettings = new UIOptionsControlAnalog[4];

    MenuOptionsControls() {m_sFile = "data\\menu\\scr\\OptionsControls.scr";}

	public void OnCreate()
	{
        super.OnCreate();
	}
	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

        // Command 3 comes from a key editor whose binding changed, so the sender is cast to
        // UIEditSelKey.
        if(nCommand == 3)
            OnKeyChanged((UIEditSelKey)cSender);

        // For a click, the element id is mapped to a number, and the switch then dispatches on
        // that number; ID_TAB_ADVANCED only refreshes the menu.
        if(nCommand == 0) {
        	int nID = -1;
 	        if(cSender.m_sId.equals("ID_OK")) nID = 121;
        	if(cSender.m_sId.equals("ID_CANCEL")) nID = 122;
        	if(cSender.m_sId.equals("ID_ADVANCED")) nID = ID_ADVANCED;
        	if(cSender.m_sId.equals("ID_SIMPLE")) nID = ID_SIMPLE;
        	if(cSender.m_sId.equals("ID_DEFAULT")) nID = ID_DEFAULT;
        	if(cSender.m_sId.equals("ID_DEFAULT_WHEEL")) nID = ID_DEFAULT_WHEEL;
        	if(cSender.m_sId.equals("ID_TAB_ADVANCED")) nID = ID_TAB_ADVANCED;

	        switch(nID) {
                case ID_TAB_ADVANCED: UpdateMenu(); break;
				case 121: OnOK(); break;
				case 122: OnCancel(); break;
                case ID_DEFAULT: OnDefault(false); break;
                case ID_DEFAULT_WHEEL: OnDefault(true); break;
	        }
        }
	}

	/**
	 * The working copy edited by this screen; the player's settings change only when OnOK installs
	 * it.
	 */
	InputSettings	m_cNewInputSettings = null;
	InputSettings	m_cCurrInputSettings = null;

    public void OnInit()
	{
        super.OnInit();

		m_cForceFeedback		= UIOptionsControlSelect.InitOnOffOption(this, "ID_FORCE_FEEDBACK", "&MenuControlsForceFeedback&");
		m_cForceFeedbackStrength= (UIOptionsControlSlider) GetElem("ID_FORCE_FEEDBACK_STRENGTH");	
		m_cForceFeedbackStrength.SetLabel("&MenuControlsForceFeedbackStrength&");
	    m_cSteeringNonlinearity = (UIOptionsControlSlider) GetElem("ID_STEERING_LINEARITY");
	    m_cSteeringNonlinearity.SetLabel("&MenuControlsSteeringNonlinearity&");

        for(int i=0;i<m_tAnalogSettings.length;i++) {
            m_tAnalogSettings[i] = (UIOptionsControlAnalog)GetElem("ID_AXIS_" + i);
        }
	}

    /**
     * One editor per action index; InitKeyControls fills it up to m_aSettings.length, so that
     * length must not exceed 13.
     */
    UIEditSelKey[] m_tKeys = new UIEditSelKey[13];

    void InitKeyControls(int nSet)
	{
        UIWindow cKeys = null;
		for(int i=0;i<m_cNewInputSettings.m_aSettings.length;i++) {
			UIOptionsControlEditSelKey cOption = (UIOptionsControlEditSelKey)GetElem("ID_EDIT_BTN_"+i);
			cOption.SetLabel(InputSettings.m_aActionsNames[i]);
            // A null editor is logged and leaves its slot null; every other loop over m_tKeys
            // skips null slots.
            m_tKeys[i]  = cOption.m_cEdit;                
            if(m_tKeys[i]!=null) {
				InputSetting cSetting = m_cNewInputSettings.m_aSettings[i];
                m_tKeys[i].SetInput(i, cSetting);                
				m_tKeys[i].m_bDigitalOnly = !InputSettings.m_aActionsCanBeAnalog[i];
				m_tKeys[i].m_cParent = this;
			} else {
				GameObject.CrashLogWarning("Unable to find ID_EDIT_"+i+" element in "+m_sFile);
			}
		}
	}
	/**
	 * Matches by object identity and replaces only the first match, so cOld must be the very
	 * object held in the working array.
	 */
	void ReplaceInput(InputSetting cOld, InputSetting cNew)
	{
		for(int i=0;i<m_cNewInputSettings.m_aSettings.length;i++) {
			if(m_cNewInputSettings.m_aSettings[i] == cOld) {
                m_cNewInputSettings.m_aSettings[i] = cNew;
				break;
			}
		}
	}
	public void Show()
	{
		// The working copy must exist before the key editors are bound to its entries.
		m_cCurrInputSettings = RallyGame.ms_CurrentPlayer.GetSettings(false).GetInputSettingsSingle();
		m_cNewInputSettings = new InputSettings(m_cCurrInputSettings);
		super.Show();

        RallyGame.ms_CurrentPlayer.GetSettings(false).EnableFFBForControlsMenu();

		// Binding and refresh need the elements looked up in OnInit, so they run only after
		// initialisation.
		if(m_bInited) {
			InitKeyControls(0);
			UpdateMenu();
		}
	}

	public void Hide()
	{
		super.Hide();
        RallyGame.ms_CurrentPlayer.GetSettings(false).DisableFFB();
	}

	/**
	 * Entry 0 is the first device name, then one entry per joystick with its index; with 2
	 * joysticks this gives 3 entries, the last two ending in " 0" and " 1".
	 */
	public void FillCombo(UIComboBox cComboBox)
	{
        cComboBox.AddItem(KbSettings.GetDeviceName(0), null);
        for(int i=0; i<GameObject.GetJoysticksCount();i++)
            cComboBox.AddItem(KbSettings.GetDeviceName(1) +" "+i, null);
    }
	/**
	 * A panel stands for every action bound to its device and axis, so its saturation and dead
	 * zone are copied to each analog input on that pair; for example, steer left and steer right
	 * on device 1 axis 0 both get the panel's values.
	 */
	void OnOK()
	{
		for(int i=0;i<m_tAnalogSettings.length;i++) {
            if(m_tAnalogSettings[i]!=null && m_tAnalogSettings[i].m_cInputSetting!=null) {
				for(int j=0;j<m_tKeys.length;j++) {
					if(m_tKeys[j]!=null && m_tKeys[j].m_cInput instanceof InputSettingAnalog &&
						((InputSettingAnalog)m_tKeys[j].m_cInput).m_iDevice==m_tAnalogSettings[i].m_cInputSetting.m_iDevice &&
						((InputSettingAnalog)m_tKeys[j].m_cInput).m_iAxis==m_tAnalogSettings[i].m_cInputSetting.m_iAxis ) {
						((InputSettingAnalog)m_tKeys[j].m_cInput).m_fSaturation = m_tAnalogSettings[i].m_cInputSetting.m_fSaturation;
						((InputSettingAnalog)m_tKeys[j].m_cInput).m_fDeadZone = m_tAnalogSettings[i].m_cInputSetting.m_fDeadZone;
					}
				}
			}
		}
		m_cNewInputSettings.SetForceFeedbackStrength(m_cForceFeedbackStrength.GetValue());
		// Data value 1 in the on/off select means on.
		m_cNewInputSettings.bForceFeedback = ((Integer)m_cForceFeedback.GetSelected().m_cData).intValue() == 1;
		// Slider units are tenths: slider 2 becomes 0.2; UpdateMenu scales back by 10.
		m_cNewInputSettings.fSteeringNonlinearity = (float)(m_cSteeringNonlinearity.GetValue())/10.0f;
        m_cNewInputSettings.SaveInfo();
        RallyGame.ms_CurrentPlayer.GetSettings(false).SetInputSettingsSingle(m_cNewInputSettings);

        // The profile is saved after the copy is installed; a loaded track only gets the new
        // controller settings when a track module exists.
        RallyGame.SavePlayerProfile();
        if(RallyGame.GetCurrentTrackModule()!=null) RallyGame.GetCurrentTrackModule().UpdateControllerSettings();
		((RallyMainMenuModule)GetModule()).ShowUI(2);
	}
	void OnCancel()
	{
		((RallyMainMenuModule)GetModule()).ShowUI(2);
	}	
	/**
	 * Collects the distinct device and axis pairs of the bound analog inputs, in key order, and
	 * keeps the first input object seen for each pair. The first four pairs go to the panels and
	 * the remaining panels get null. For example, keys on axes 0, 0 and 1 of device 0 give two
	 * pairs, so panels 2 and 3 are cleared.
	 */
	void UpdateMenu() {
			Vector vAnalogInputs = new Vector();

            for(int i=0;i<m_tKeys.length;i++) {
				if(m_tKeys[i]!=null && m_tKeys[i].m_cInput instanceof InputSettingAnalog) {
					boolean bExists = false;
					InputSettingAnalog cInput = (InputSettingAnalog)m_tKeys[i].m_cInput;

					for(int j=0;j<vAnalogInputs.size();j++) {
						if(((InputSettingAnalog)vAnalogInputs.elementAt(j)).m_iDevice == cInput.m_iDevice &&
						   ((InputSettingAnalog)vAnalogInputs.elementAt(j)).m_iAxis == cInput.m_iAxis )  bExists = true;
					}

					if(!bExists) vAnalogInputs.addElement(m_tKeys[i].m_cInput);
				}
			}

			for(int i=0;i<m_tAnalogSettings.length;i++) {
				if(i<vAnalogInputs.size()) {
					InputSettingAnalog cInput = (InputSettingAnalog)vAnalogInputs.elementAt(i);
					m_tAnalogSettings[i].SetInputSetting(cInput);			
				} else {
					m_tAnalogSettings[i].SetInputSetting(null);
				}
                m_tAnalogSettings[i].UpdateElements(true);
		}
		
        // Without force feedback, both controls show off and strength 5, and are disabled.
        if(IsForceFeedbackPresent()) {
			m_cForceFeedback.SetDisabled(false);
			m_cForceFeedbackStrength.SetDisabled(false);
			m_cForceFeedback.SetSelectionByIntegerData(m_cNewInputSettings.bForceFeedback?1:0);
			m_cForceFeedbackStrength.SetValue(m_cNewInputSettings.GetForceFeedbackStrength());
		} else {
			m_cForceFeedback.SetSelectionByIntegerData(0);
			m_cForceFeedback.SetDisabled(true);
			m_cForceFeedbackStrength.SetValue(5);
			m_cForceFeedbackStrength.SetDisabled(true);
		}
		// Truncating conversion: 0.25 shows as 2.
		m_cSteeringNonlinearity.SetValue((int)(m_cNewInputSettings.fSteeringNonlinearity*10.0f));

		if(InputSettings.GetKnownJoystick()==-1) {
			UIButton cBtn = (UIButton) GetElem("ID_DEFAULT_WHEEL");
			cBtn.SetDisabled(true);
		}
	}
	void OnDefault(boolean bAnalog)
	{
		// On the advanced tab, the plain default resets only the tuning values, leaving the
		// bindings alone; nonlinearity 2 becomes 0.2 on OK.
		if(!bAnalog && ((UITabMenu)GetElem("ID_TABS")).GetCheckedID().equals("ID_TAB_ADVANCED")) {
			for(int i=0;i<m_tAnalogSettings.length;i++) m_tAnalogSettings[i].SetDefault();
			m_cForceFeedback.SetSelectionByIntegerData(IsForceFeedbackPresent()?1:0);
			m_cForceFeedbackStrength.SetValue(5);
			m_cSteeringNonlinearity.SetValue(2);
			return;
		}

		if(bAnalog) {

			// Wheel preset: each bound action with a preset entry gets that setting, and actions
			// without one keep their binding.
			InputSettings cAnalog = new InputSettings(5);
			for(int i=0;i<m_cNewInputSettings.m_aSettings.length;i++) {
				if(m_tKeys[i]!=null) {
	
					InputSetting cSetting = cAnalog.m_aSettings[i];
					if(cSetting!=null) {
					// ReplaceInput must run before SetInput, because it locates the old entry
					// through the editor's current input object.
					ReplaceInput(m_tKeys[i].GetInput(), cSetting);
					m_tKeys[i].SetInput(i, cSetting);
					}
				}
			}

			for(int i=0;i<m_tAnalogSettings.length;i++) m_tAnalogSettings[i].SetDefault();
			m_cForceFeedback.SetSelectionByIntegerData(IsForceFeedbackPresent()?1:0);
			m_cForceFeedbackStrength.SetValue(5);
			m_cSteeringNonlinearity.SetValue(2);
			// The bindings changed, so the axis panels are rebuilt from the new device and axis
			// pairs.
			UpdateMenu();

		} else {
			for(int i=0;i<m_cNewInputSettings.m_aSettings.length;i++) {
				if(m_tKeys[i]!=null) {
					// Simple-tab default: every bound action gets its default digital setting.
					InputSetting cSetting = InputSettings.GetDefaultSetting(i, bAnalog);

					ReplaceInput(m_tKeys[i].GetInput(), cSetting);
					m_tKeys[i].SetInput(i, cSetting);
				}
			}
		}
	}
    /**
     * As written, force feedback is reported as present, so UpdateMenu and OnDefault take their
     * enabled branches.
     */
    boolean IsForceFeedbackPresent() {return true;}
	void OnKeyEscape()
	{
		OnCancel();
	}
    /**
     * Keeps a binding from being shared: another editor whose input equals the new one is cleared.
     * FindKey returns only the first such editor.
     */
    void OnKeyChanged(UIEditSelKey cKey)
	{
        int nFound = FindKey(m_tKeys, cKey.m_cInput);
        if(nFound!=-1 && m_tKeys[nFound]!=cKey) m_tKeys[nFound].ClearInput();
	}

    KbSettings GetKb0() {return null;}
    KbSettings GetKb1() {return null;}

    /**
     * Returns the first editor whose input is equal to but not the same object as cInputSetting,
     * so the changed editor's own input is not matched; returns -1 for null input or no match.
     */
    int FindKey(UIEditSelKey[] tKeys, InputSetting cInputSetting)
    {
        if (cInputSetting == null)
            return -1;
        for (int i = 0; i < tKeys.length; i++)
        {
                    if(tKeys[i]!=null && cInputSetting.equals(tKeys[i].m_cInput) && cInputSetting!=tKeys[i].m_cInput )
            {
                return i;
            }
        }
        return -1;
    }
}
