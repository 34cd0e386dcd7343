/**
 * An invisible window over a control that shows the control's tool tip while the mouse is over it,
 * for when the control itself is disabled and takes no focus. It covers its parent window.
 */
public class UIToolTipDummy extends UIControlObject implements IToolTipSource
{
	String		m_sToolTip		= null;
	boolean		m_bMouseOver	= false;

	void OnCreate()
	{
		super.OnCreate();
		m_bParentSizingX = true;
		m_bParentSizingY = true;
		ProcessMouse(true);
	}

	void SetToolTip(String sToolTip)
	{
		m_sToolTip = sToolTip;
	}

	public String GetToolTip()
	{
		return m_sToolTip;
	}

	/**
	 * The first supervisor that shows tool tips.
	 */
	ITootTipTarget GetTarget()
	{
		for (UIControlObject cObj = m_cSupervisor; cObj != null; cObj = cObj.m_cSupervisor)
		{
			if (cObj instanceof ITootTipTarget)
				return (ITootTipTarget)cObj;
		}
		return null;
	}

	void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
	{
		if (m_bMouseOver || !IsActuallyVisible())
			return;
		m_bMouseOver = true;
		ITootTipTarget cTarget = GetTarget();
		if (cTarget != null)
			cTarget.OnFocusFrom(this, 0);
	}

	void OnMouseLeave(float fMouseX, float fMouseY)
	{
		if (!m_bMouseOver)
			return;
		m_bMouseOver = false;
		ITootTipTarget cTarget = GetTarget();
		if (cTarget != null)
			cTarget.OnFocusFrom(this, 1);
	}
}
