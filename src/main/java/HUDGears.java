/**
 * HUD link showing the engaged gear: R for reverse, N for neutral, else its number.
 */
public abstract class HUDGears extends HUDTimers
{
	UIStatic m_cGear = null;

	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);

		m_cGear = (UIStatic)GetElem("ID_GEAR");
		if (m_cGear != null)
		{
			m_cGear.SetText("N");
			if (m_bSpectator)
				m_cGear.Hide();
		}
	}

	void ShowGear(int iGear)
	{
		if (m_cGear == null || m_bSpectator)
			return;

		if (iGear < 0)
			m_cGear.SetText("R");
		else if (iGear == 0)
			m_cGear.SetText("N");
		else
			m_cGear.SetText(String.valueOf(iGear));
	}

	/**
	 * The screen size against the 800x600 the HUD layout is made for.
	 */
	float GetResCoeffX()
	{
		return GameObject.GetScreenWidth() / 800.0f;
	}

	float GetResCoeffY()
	{
		return GameObject.GetScreenHeight() / 600.0f;
	}
}
