/**
 * A list box whose rows are the option controls placed in its ID_LIST element by the layout;
 * FindAndAddOptions makes them the rows, so the list scrolls through them.
 */
public class UIOptionsControlList extends UIListBox
{
	void FindAndAddOptions()
	{
		if (m_ctrlList == null)
			return;

		for (int i = 0; i < m_ctrlList.m_vChildWindows.size(); i++)
		{
			UIWindow cWnd = (UIWindow)m_ctrlList.m_vChildWindows.elementAt(i);
			if (cWnd == m_btnMember || !(cWnd instanceof UIOptionsControl) || vItems.contains(cWnd))
				continue;
			vItems.addElement(cWnd);
		}
		nItemCount = vItems.size();

		CallMethodIn("UpdateThumbSize", 0);
		DisableCallMethod("ChangeScrollBarPos");
		CallMethodIn("ChangeScrollBarPos", 0);
		CallOnFrameEnd("UpdateList");
	}
}
