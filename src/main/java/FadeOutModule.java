/**
 * The module over all others holding the full-screen fade window; it is active only while a fade
 * runs (the window activates and deactivates it).
 */
public class FadeOutModule extends Module
{
	FadeOutWindow	m_cFadeOutWnd	= null;

	void OnCreate()
	{
		super.OnCreate();
		TimerStart();
		m_cFadeOutWnd = (FadeOutWindow)CreateObject("FadeOutWindow");
		m_cFadeOutWnd.Hide();
	}

	void OnChangeResolution()
	{
		if (m_cFadeOutWnd != null)
			m_cFadeOutWnd.SetRealSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
	}

	void OnDestroy()
	{
		if (m_cFadeOutWnd != null)
		{
			RemoveSprite(m_cFadeOutWnd);
			m_cFadeOutWnd.delete();
			m_cFadeOutWnd = null;
		}
		super.OnDestroy();
	}
}
