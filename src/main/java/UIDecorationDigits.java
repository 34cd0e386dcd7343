/**
 * A menu background decoration: a row of digits that change at random while shown, dimmer while
 * the background sprites are darkened (m_bSpritesDarker).
 */
public class UIDecorationDigits extends UIStatic
{
	static final float	_CHANGE_TIME		= 0.15f;	// seconds between changes
	static final float	_DARKER_ALPHA		= 0.4f;

	boolean		m_bSpritesDarker	= false;
	int			m_nDigits			= 8;
	float		m_fLastChange		= 0.0f;

	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("Digits"))
				m_nDigits = cKey.GetIParam(0);
		}
		super.Load(key);
		return true;
	}

	public void OnInit()
	{
		super.OnInit();
		ActivateOnModule();
	}

	public void OnFrame()
	{
		super.OnFrame();
		if (!m_bInited || !IsActuallyVisible())
			return;

		float fTime = GetTime();
		if (fTime >= m_fLastChange && fTime - m_fLastChange < _CHANGE_TIME)
			return;
		m_fLastChange = fTime;

		StringBuffer sDigits = new StringBuffer();
		for (int i = 0; i < m_nDigits; i++)
			sDigits.append((char)('0' + (int)(Math.random() * 10.0)));
		m_fCurTextAlpha = m_bSpritesDarker ? _DARKER_ALPHA * m_fTextAlpha : m_fTextAlpha;
		SetText(sDigits.toString());
	}
}
