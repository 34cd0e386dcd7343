/**
 * A text that flies through its window: mode 0 from the right edge to the left, mode 1 from the
 * left to the right, any other mode from the bottom to the top, in m_fFlyTextTime seconds. With
 * m_bFlyWrap it starts again m_fFlyWrapTime seconds after each pass.
 */
public class UIFlyText extends UIStatic
{
	int			m_nFlyTextMode		= 0;
	boolean		m_bFlyWrap			= false;
	float		m_fFlyWrapTime		= 0.0f;
	float		m_fFlyTextTime		= 3.0f;

	boolean		m_bFlying			= false;
	float		m_fFlyStartTime		= 0.0f;

	void Fly()
	{
		// the text flies over the window it is attached to, in the area of its logic size
		SetRelativePos(Vector.Zero);
		SetSize(new Vector(m_vLogicSize.fX * GetResCoeffX(), m_vLogicSize.fY * GetResCoeffY(), 0.0f));
		m_bFlying = true;
		m_fFlyStartTime = GetTime();
		ActivateOnModule();
		Show();
	}

	void StopFly()
	{
		m_bFlying = false;
		SetTextPos(0.0f, 0.0f);
	}

	public void OnFrame()
	{
		super.OnFrame();
		if (!m_bFlying)
			return;

		// a module timer started again since the flight began starts it again
		if (GetTime() < m_fFlyStartTime)
			m_fFlyStartTime = GetTime();
		float fPart = m_fFlyTextTime > 0.0f ? (GetTime() - m_fFlyStartTime) / m_fFlyTextTime : 1.0f;
		if (fPart >= 1.0f)
		{
			if (!m_bFlyWrap)
			{
				StopFly();
				Hide();
				return;
			}
			// the next pass starts after the wrap time
			if (fPart * m_fFlyTextTime < m_fFlyTextTime + m_fFlyWrapTime)
				return;
			m_fFlyStartTime = GetTime();
			fPart = 0.0f;
		}

		Vector vSize = GetSize();
		Vector vText = GetTextExtent();
		switch (m_nFlyTextMode)
		{
			case 0:
				SetTextPos(vSize.fX - fPart * (vSize.fX + vText.fX), 0.0f);
				break;
			case 1:
				SetTextPos(-vText.fX + fPart * (vSize.fX + vText.fX), 0.0f);
				break;
			default:
				SetTextPos(0.0f, vSize.fY - fPart * (vSize.fY + vText.fY));
				break;
		}
	}
}
