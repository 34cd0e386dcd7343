/**
 * The tuning of one joystick axis: its name (the label) and the dead zone and saturation sliders
 * (elements ID_DEAD_ZONE and ID_SATURATION, 0..10). Slider step d is a dead zone of d/20 and a
 * saturation of 0.5 + d/20. Without an axis the control is disabled.
 */
public class UIOptionsControlAnalog extends UIOptionsControl
{
	static final String	ID_DEAD_ZONE		= "ID_DEAD_ZONE";
	static final String	ID_SATURATION		= "ID_SATURATION";

	static final float	_DEAD_ZONE_STEP		= 0.05f;
	static final float	_SATURATION_MIN		= 0.5f;
	static final float	_SATURATION_STEP	= 0.05f;

	InputSettingAnalog			m_cInputSetting		= null;
	UIOptionsControlSlider		m_cDeadZone			= null;
	UIOptionsControlSlider		m_cSaturation		= null;

	public void OnInit()
	{
		super.OnInit();
		m_cDeadZone = (UIOptionsControlSlider)GetElem(ID_DEAD_ZONE);
		m_cSaturation = (UIOptionsControlSlider)GetElem(ID_SATURATION);
	}

	void SetInputSetting(InputSettingAnalog cInputSetting)
	{
		m_cInputSetting = cInputSetting;
	}

	/**
	 * Shows the axis; with bFromSetting the sliders take the axis's values.
	 */
	void UpdateElements(boolean bFromSetting)
	{
		boolean bAxis = m_cInputSetting != null;
		SetLabel(bAxis ? m_cInputSetting.GetName() : "");
		SetDisabled(!bAxis);
		if (m_cDeadZone != null)
			m_cDeadZone.SetDisabled(!bAxis);
		if (m_cSaturation != null)
			m_cSaturation.SetDisabled(!bAxis);
		if (!bAxis || !bFromSetting)
			return;

		if (m_cDeadZone != null)
			m_cDeadZone.SetValue(Math.round(m_cInputSetting.m_fDeadZone / _DEAD_ZONE_STEP));
		if (m_cSaturation != null)
			m_cSaturation.SetValue(Math.round((m_cInputSetting.m_fSaturation - _SATURATION_MIN) / _SATURATION_STEP));
	}

	void SetDefault()
	{
		if (m_cInputSetting == null)
			return;
		m_cInputSetting.m_fDeadZone = InputSettingAnalog._DEFAULT_DEAD_ZONE;
		m_cInputSetting.m_fSaturation = InputSettingAnalog._DEFAULT_SATURATION;
		UpdateElements(true);
	}

	void OnUICommand(UIWindow cSender, int nCommand)
	{
		super.OnUICommand(cSender, nCommand);

		// a slider changed its value
		if (nCommand != 7 || m_cInputSetting == null)
			return;
		if (cSender == m_cDeadZone)
			m_cInputSetting.m_fDeadZone = m_cDeadZone.GetValue() * _DEAD_ZONE_STEP;
		else if (cSender == m_cSaturation)
			m_cInputSetting.m_fSaturation = _SATURATION_MIN + m_cSaturation.GetValue() * _SATURATION_STEP;
	}
}
