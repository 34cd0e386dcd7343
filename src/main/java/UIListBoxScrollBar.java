/**
 * The scroll bar of a list box (its element ID_SCROLL, holding ID_UP, ID_DOWN and ID_THUMB). A
 * press on the bar goes to the list, which moves the thumb there or starts dragging it. A scroll
 * bar made by copying another window gets that window's elements (UIWindow.Copy).
 */
public class UIListBoxScrollBar extends UIControlObject
{
	public void OnInit()
	{
		super.OnInit();
		ProcessMouse(true);
	}

	void OnLBDown(float fMouseX, float fMouseY)
	{
		if (m_wndParent instanceof UIListBox)
			((UIListBox)m_wndParent).OnLBDownScrollBar(fMouseX, fMouseY);
		else if (m_wndParent instanceof UIListBoxModern)
			((UIListBoxModern)m_wndParent).OnLBDownScrollBar(fMouseX, fMouseY);
	}
}
