/**
 * Top link of the HUD chain below HUD: short information texts on the message lines (a hint on
 * how to respawn, the respawn countdown, messages of a network race) and the lamp.
 */
public abstract class HUDInfo extends HUDTextMessages
{
	static final String	_TEXT_MATERIAL			= "text_sprite.mat";
	static final String	_TEXT_MATERIAL_BLINK	= "text_sprite_pulse.mat";

	/**
	 * The message line the respawn countdown is shown on.
	 */
	static final int	_INFO_RESPAWN			= 4;

	/**
	 * Which message lines (1 to 5) show an information text.
	 */
	boolean[]			m_abInfoShown			= new boolean[6];

	String				m_sRespawnInfoText		= null;
	float				m_fRespawnInfoEndTime	= -1.0f;

	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);

		m_cNetMessage = (UIStatic)GetElem("ID_NET_MSG");
		HideNetMessage();

		for (int i = 0; i < m_abInfoShown.length; i++)
			m_abInfoShown[i] = false;
		m_fRespawnInfoEndTime = -1.0f;
	}

	/**
	 * A normal race starts on the first lap with no rank yet.
	 */
	void InitHUDNormalRace(String sMapPath, boolean bSpectator)
	{
		SetLap(1);
		ResetRank();
	}

	/**
	 * The element of the HUD with the given id.
	 */
	UIWindow GetMemberByName(String sId)
	{
		return GetElem(sId);
	}

	UIStatic GetMessageLine(int iLine)
	{
		switch (iLine)
		{
			case 1:	return m_cMessage;
			case 2:	return m_cMessage2;
			case 3:	return m_cMessage3;
			case 4:	return m_cMessage4;
			case 5:	return m_cMessage5;
		}
		return null;
	}

	/**
	 * Shows a text on message line iLine (1 to 5), pulsing when bBlink is set.
	 */
	void ShowInfo(String sText, int iLine, boolean bBlink)
	{
		UIStatic cLine = GetMessageLine(iLine);
		if (cLine == null || m_bSpectator)
			return;

		cLine.SetTextMaterial(bBlink ? _TEXT_MATERIAL_BLINK : _TEXT_MATERIAL);
		cLine.SetText(sText);
		cLine.Show();
		m_abInfoShown[iLine] = true;
	}

	/**
	 * Hides the line, if it shows an information text (other texts on it stay).
	 */
	void HideInfo(int iLine)
	{
		UIStatic cLine = GetMessageLine(iLine);
		if (cLine == null || !m_abInfoShown[iLine])
			return;

		m_abInfoShown[iLine] = false;
		cLine.SetTextMaterial(_TEXT_MATERIAL);
		cLine.SetText("");
		cLine.Hide();
	}

	/**
	 * Counts down the seconds left to a respawn (or of a respawn penalty) after the text.
	 */
	void ShowRespawnInfo(float fTime, String sText)
	{
		m_sRespawnInfoText = sText;
		m_fRespawnInfoEndTime = GetTime() + fTime;
		UpdateRespawnInfo();

		DisableCallMethod("UpdateRespawnInfo");
		CallMethodEvery("UpdateRespawnInfo", 0.1f);
	}

	void UpdateRespawnInfo()
	{
		float fLeft = m_fRespawnInfoEndTime - GetTime();
		if (fLeft <= 0.0f)
		{
			HideRespawnPenaltyInfo();
			return;
		}
		ShowInfo(m_sRespawnInfoText + " " + (int)Math.ceil(fLeft), _INFO_RESPAWN, false);
	}

	void HideRespawnPenaltyInfo()
	{
		DisableCallMethod("UpdateRespawnInfo");
		m_fRespawnInfoEndTime = -1.0f;
		HideInfo(_INFO_RESPAWN);
	}

	void HideNetMessage()
	{
		if (m_cNetMessage != null)
			m_cNetMessage.Hide();
	}

	/**
	 * The lamp: 0 off, 1 green, 2 red, at the given alpha.
	 */
	void SetLamp(int iTexture, float fBlending)
	{
		if (m_cTurboSign == null)
			return;

		UITexture cTexture = s_cTexLightOff;
		if (iTexture == 1)
			cTexture = s_cTexLightGreen;
		else if (iTexture == 2)
			cTexture = s_cTexLightRed;

		if (cTexture != null)
			m_cTurboSign.SetNormalTexture(new UITexture(cTexture));
		m_cTurboSign.SetTextureAlpha(fBlending);
		m_cTurboSign.SetVisible(true);
	}

	public void SGUpdate()
	{
		super.SGUpdate();
		HideRespawnPenaltyInfo();
		HideNetMessage();
	}
}
