/**
 * A row of tabs (UITabMenuButton); the checked tab shows its page. The first tab is checked when
 * the layout checks none.
 */
public class UITabMenu extends UIRadioGroup
{
	public void OnInit()
	{
		super.OnInit();

		java.util.Vector vTabs = GetButtons();
		if (vTabs.size() > 0 && GetCheckedButton() == null)
			((UIRadioButton)vTabs.elementAt(0)).SetCheckNoNotify(true);
		for (int i = 0; i < vTabs.size(); i++)
		{
			UIRadioButton cTab = (UIRadioButton)vTabs.elementAt(i);
			if (cTab instanceof UITabMenuButton)
				((UITabMenuButton)cTab).ShowPage(cTab.m_bChecked);
		}
	}
}
