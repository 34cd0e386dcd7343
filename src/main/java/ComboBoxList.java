/**
 * The drop list of an old-style ComboBox: a column of item buttons of which SetCapacity are shown
 * at a time. A click on an item selects it and passes it to the Owner.
 */
public class ComboBoxList extends Button
{
	ComboBox			Owner			= null;
	java.util.Vector	vItems			= new java.util.Vector();
	int					nCapacity		= 5;
	int					nFirstVisible	= 0;
	int					nSelection		= -1;
	boolean				bShowScroll		= false;

	int AddItem(Button cItem)
	{
		vItems.addElement(cItem);
		AddChild(cItem);
		AddChildWnd(cItem, wndRoot);
		UpdateList();
		return vItems.size() - 1;
	}

	int GetSelection()
	{
		return nSelection;
	}

	void SetCapacity(int nNewCapacity)
	{
		nCapacity = nNewCapacity;
	}

	void ShowScroll(boolean bShow)
	{
		bShowScroll = bShow;
	}

	/**
	 * Shows the items nFirstVisible.. one under another, hides the rest.
	 */
	void UpdateList()
	{
		float fY = 0.0f;
		for (int i = 0; i < vItems.size(); i++)
		{
			Button cItem = (Button)vItems.elementAt(i);
			if (i < nFirstVisible || i >= nFirstVisible + nCapacity)
			{
				cItem.Hide();
				continue;
			}
			cItem.SetRelativePos(new Vector(0.0f, fY, 0.0f));
			fY += cItem.GetSize().fY;
			cItem.Show();
		}
	}

	void OnButton(Button btnSender)
	{
		int nIndex = vItems.indexOf(btnSender);
		if (nIndex != -1)
			nSelection = nIndex;
		if (Owner != null)
			Owner.CallOnButton(btnSender);
	}

	/**
	 * With the mouse captured, a click lands here: on an item it presses the item, elsewhere it
	 * closes the list.
	 */
	void OnLBUp(float fMouseX, float fMouseY)
	{
		for (int i = nFirstVisible; i < vItems.size() && i < nFirstVisible + nCapacity; i++)
		{
			Button cItem = (Button)vItems.elementAt(i);
			Vector vPos = cItem.GetPos();
			Vector vSize = cItem.GetSize();
			if (fMouseX >= vPos.fX && fMouseX < vPos.fX + vSize.fX && fMouseY >= vPos.fY && fMouseY < vPos.fY + vSize.fY)
			{
				OnButton(cItem);
				return;
			}
		}
		if (Owner != null)
			Owner.ExitList();
	}
}
