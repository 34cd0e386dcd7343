/**
 * The audio options screen. OnInit fetches and labels the controls. Show loads the engine's
 * current audio state into them, keeps the music and SFX volumes for Cancel, and locks
 * device-level options while a track module exists. Moving a slider (command 7) applies the music
 * and SFX volumes at once. OK pushes every control to GameObject and the player settings and saves
 * them. Cancel puts the kept volumes back. Both then show screen 2. When a control gains focus,
 * its tooltip text is written into the info static.
 */
public class MenuOptionsAudio extends RallyUserInterface implements ITootTipTarget
{
	/**
	 * Both are -1 until Show takes a snapshot, and OnCancel writes them back, so Show must run
	 * before Cancel.
	 */
	int								m_nMusicVolume			= -1;
	int								m_nSFXVolume			= -1;

	UIOptionsControlSelect			m_cEAX					= null;
	UIOptionsControlSelect			m_cSoundQuality			= null;
	UIOptionsControlSelect			m_cHardwareMixing		= null;
	UIOptionsControlSelect			m_cChannelFXs			= null;
	UIOptionsControlSelect			m_cInRaceMusic			= null;
	UIOptionsControlSlider			m_cMusicVolume			= null;
	UIOptionsControlSlider			m_cSFXVolume			= null;
	UIOptionsControlSlider			m_cPilotVolume			= null;
	UIStatic						m_cInfo					= null;

	MenuOptionsAudio()
	{
		m_sFile = "data\\menu\\scr\\OptionsAudio.scr";
	}

	public void OnCreate()
	{
		super.OnCreate();
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		if (nCommand == 1)
		{
			GameObject.LogLine("-i-- Double Click -----" + cSender.m_sId);
		}

		// Command 7 applies the slider volumes immediately and returns before any click handling.
		if (nCommand == 7)
		{
			UpdateVolumes();
			return;
		}

		if (nCommand == 0)
		{
			int nID = -1;
			// The numbers 121, 122 and 211 only pick the switch branch. An unmatched id stays -1
			// and does nothing.
			if(cSender.m_sId.equals("ID_OK")) nID = 121;
			else if(cSender.m_sId.equals("ID_CANCEL")) nID = 122;
			else if(cSender.m_sId.equals("ID_DEFAULT")) nID = 211;

			switch (nID)
			{
				case 121: OnOK(); break;
				case 122: OnCancel(); break;
				case 211: OnDefault(); break;
			}
		}
	}

	public void OnInit()
	{
		super.OnInit();

		m_cSoundQuality = (UIOptionsControlSelect)GetElem("ID_AUDIO_QUALITY");
		m_cSoundQuality.SetLabel("&MenuOptionsAVLabelSoundQ&");
		FillSoundQuality();
		m_cHardwareMixing = UIOptionsControlSelect.InitOnOffOption(this,"ID_HWMIXING","&MenuOptionsAudioHWMixing&");
		m_cHardwareMixing.SetToolTip("&OptionsHardwareMixing_Tip&");

		m_cChannelFXs = UIOptionsControlSelect.InitOnOffOption(this,"ID_CHANNELFXS","&MenuOptionsAudioChannelFXs&");
		m_cInRaceMusic = UIOptionsControlSelect.InitOnOffOption(this,"ID_IN_RACE_MUSIC","&MenuOptionsAudioInRaceMusic&");

		m_cMusicVolume = (UIOptionsControlSlider)GetElem("ID_SLIDER_MUSIC");
		m_cMusicVolume.SetLabel("&MenuOptionsAVLabelMusicV&");
		m_cSFXVolume = (UIOptionsControlSlider)GetElem("ID_SLIDER_SFX");
		m_cSFXVolume.SetLabel("&MenuOptionsAVLabelSFXV&");
		m_cPilotVolume = (UIOptionsControlSlider)GetElem("ID_SLIDER_PILOT");
		m_cPilotVolume.SetLabel("&MenuOptionsAVLabelPilotV&");

		m_cEAX = UIOptionsControlSelect.InitOnOffOption(this,"ID_EAX","&MenuOptionsAVEAX&");
		m_cInfo = (UIStatic)GetElem("ID_INFO");
	}

	public void FillSoundQuality()
	{
		// Data values 0, 1 and 2 are the quality levels that OnOK's switch and Show's selection
		// both expect.
		m_cSoundQuality.AddOption(Text.Get("&MenuOptionsAVQLow&"),     new Integer(0));
		m_cSoundQuality.AddOption(Text.Get("&MenuOptionsAVQMedium&"),   new Integer(1));
		m_cSoundQuality.AddOption(Text.Get("&MenuOptionsAVQHigh&"),    new Integer(2));
	}


	void OnDefault()
	{
		// Only selectors that are not disabled get their defaults, so options locked during a race
		// keep their values.
		if(!m_cSoundQuality.m_bDisabled)
		m_cSoundQuality.SetSelectionByIntegerData(1);
		if(!m_cSoundQuality.m_bDisabled)
		m_cSoundQuality.SetSelectionByIntegerData(1);
		if(!m_cHardwareMixing.m_bDisabled)
		m_cHardwareMixing.SetSelectionByIntegerData(1);
		if(!m_cChannelFXs.m_bDisabled)
		m_cChannelFXs.SetSelectionByIntegerData(1);
		if(!m_cInRaceMusic.m_bDisabled)
		m_cInRaceMusic.SetSelectionByIntegerData(1);
		
		// Sliders always reset to SFX 8, music 5 and pilot 8. UpdateVolumes then applies SFX and
		// music at once, while pilot volume takes effect only on OK.
		m_cSFXVolume.SetValue(8);
		m_cMusicVolume.SetValue(5);
		m_cPilotVolume.SetValue(8);
		UpdateVolumes();
	}

	void OnOK()
	{
		UpdateVolumes();

		UIOptionsControlSelect.OptionInfo cSelected = m_cEAX.GetSelected();
		// EAX is turned on when the selected entry's data equals 1.
		GameObject.AudioUseEAX(((Integer)cSelected.m_cData).intValue() == 1);

		// Quality 0 gives a 22050 Hz mix with 3D quality 0. Quality 1 and 2 give 44100 Hz with 3D
		// quality 1 or 2. All three use 32 channels, and any other value changes none of these.
		switch (((Integer)m_cSoundQuality.GetSelected().m_cData).intValue())
		{
			case 0:
				GameObject.SetAudioMixFrequency(22050);
				GameObject.SetAudioChannels(32);
				GameObject.SetAudio3DQuality(0);
				break;
			case 1:
				GameObject.SetAudioMixFrequency(44100);
				GameObject.SetAudioChannels(32);
				GameObject.SetAudio3DQuality(1);
				break;
			case 2:
				GameObject.SetAudioMixFrequency(44100);
				GameObject.SetAudioChannels(32);
				GameObject.SetAudio3DQuality(2);
				break;
		}

		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);

		GameObject.SetAudioSpeechVolume(m_cPilotVolume.GetValue());
		// The selection means hardware mixing is on, so it is inverted: "on" disables software
		// mixing. Channel FXs are inverted the same way.
		GameObject.AudioUseSoftware(!m_cHardwareMixing.GetSelected().boolValue());
		GameObject.AudioDisableFXes(!m_cChannelFXs.GetSelected().boolValue());
		cSettings.nInRaceMusic = m_cInRaceMusic.GetSelected().intValue();

		// The settings are applied to the engine before they are saved. They are then re-read, and
		// the current music wave is stopped if in-race music is now 0.
		GameObject.ApplyVideoSettings();
		GameObject.ApplyAudioSettings();

		cSettings.SaveSettings();
		
		cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		if(cSettings.nInRaceMusic == 0) StopWave(RallyMainMenuModule.m_nMusicPlaying);

		((RallyMainMenuModule)GetModule()).ShowUI(2);
	}

	void UpdateVolumes()
	{
		GameObject.SetAudioFXVolume(m_cSFXVolume.GetValue());
		GameObject.SetAudioWaveVolume(m_cMusicVolume.GetValue());
	}

	void OnCancel()
	{
		// Restores only the snapshot volumes. The other controls were never pushed to the engine,
		// so nothing else needs undoing before the profile is saved.
		GameObject.SetAudioFXVolume(m_nSFXVolume);
		GameObject.SetAudioWaveVolume(m_nMusicVolume);
		GameObject.ApplyVideoSettings();
		GameObject.ApplyAudioSettings();

		RallyGame.SavePlayerProfile();
		((RallyMainMenuModule)GetModule()).ShowUI(2);
	}

	void OnKeyEscape()
	{
		OnCancel();
	}

	public void Show()
	{
		// While a track module exists, only in-race music stays editable. EAX, quality, hardware
		// mixing and channel FXs are locked.
		if (RallyGame.GetCurrentTrackModule() != null)
		{//in game
			m_cEAX.SetDisabled(true);
			m_cSoundQuality.SetDisabled(true);
			m_cHardwareMixing.SetDisabled(true);
			m_cChannelFXs.SetDisabled(true);
			m_cInRaceMusic.SetDisabled(false);
		}
		else
		{//not in game
			m_cEAX.SetDisabled(false);
			m_cSoundQuality.SetDisabled(false);
			m_cHardwareMixing.SetDisabled(false);
			m_cChannelFXs.SetDisabled(false);
			m_cInRaceMusic.SetDisabled(false);
		}

		// The snapshot is taken before the sliders are set, so Cancel returns exactly these engine
		// values.
		m_nMusicVolume = GameObject.GetAudioWaveVolume();
		m_nSFXVolume = GameObject.GetAudioFXVolume();
		m_cSFXVolume.SetValue(m_nSFXVolume);
		m_cMusicVolume.SetValue(m_nMusicVolume);

		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);

		m_cPilotVolume.SetValue(GameObject.GetAudioSpeechVolume());
		// Selector data is 1 for "on", so software mixing maps to 0 and hardware mixing to 1.
		m_cHardwareMixing.SetSelectionByIntegerData(GameObject.IsAudioUsingSoftware() ? 0 : 1);
		m_cChannelFXs.SetSelectionByIntegerData(GameObject.AreAudioFXesDisabled() ? 0 : 1);
		m_cInRaceMusic.SetSelectionByIntegerData(cSettings.nInRaceMusic);

		if (GameObject.IsAudioUsingEAX())
			m_cEAX.SetSelection(0);
		else
			m_cEAX.SetSelection(1);

		GameObject.GetAudioMixFrequency();
		GameObject.GetAudioChannels();
		// 3D quality 2 selects entry 2 and 1 selects entry 1. Any other value, including a
		// negative one, selects 0.
		int nQual = GameObject.GetAudio3DQuality();
		if (nQual == 2) m_cSoundQuality.SetSelection(2);
		else if (nQual == 1) m_cSoundQuality.SetSelection(1);
		else m_cSoundQuality.SetSelection(0);

		super.Show();
	}


	public void OnFocusFrom(IToolTipSource cWnd, int nState)
	{
		// Before initialisation m_cInfo has not been fetched, so focus events are ignored.
		if(!m_bInited) return;
		
		// State 0 shows the source's tooltip, or blank text when it has none. Any other state
		// restores the general tip.
		if (nState == 0)
		{
			String sToolTip = cWnd.GetToolTip();
			if(sToolTip != null)
				m_cInfo.SetText(sToolTip);
			else m_cInfo.SetText("");
		}
		else
			if (m_cInfo != null) m_cInfo.SetText("&MenuOptionsVGeneralTip&");
	}
}
