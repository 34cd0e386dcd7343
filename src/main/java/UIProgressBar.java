/**
 * A progress bar: the element ID_BAR is stretched over the part of the bar's width that the
 * position covers between the minimum and the maximum set by Init.
 */
public class UIProgressBar extends UIControlObject
{
	static final String	ID_BAR		= "ID_BAR";

	int		m_nMin		= 0;
	int		m_nMax		= 100;
	int		m_nPos		= 0;

	void Init(int nMin, int nMax)
	{
		m_nMin = nMin;
		m_nMax = nMax;
		SetProgressPos(nMin);
	}

	void SetProgressPos(int nPos)
	{
		if (nPos < m_nMin)
			nPos = m_nMin;
		if (nPos > m_nMax)
			nPos = m_nMax;
		m_nPos = nPos;

		UIWindow cBar = GetElem(ID_BAR);
		if (cBar == null)
			return;
		float fPart = m_nMax > m_nMin ? (float)(nPos - m_nMin) / (float)(m_nMax - m_nMin) : 0.0f;
		cBar.m_bParentSizingX = true;
		cBar.m_vLogicSize.fX = fPart;
		cBar.OnSizeAndPos();
	}

	int GetProgressPos()
	{
		return m_nPos;
	}

	/**
	 * Sets the texture alpha of the bar and of all its elements.
	 */
	void SetAlphaForAll(float fAlpha)
	{
		SetTextureAlpha(fAlpha);
		for (int i = 0; i < m_vChildWindows.size(); i++)
			((UIWindow)m_vChildWindows.elementAt(i)).SetTextureAlpha(fAlpha);
	}
}
