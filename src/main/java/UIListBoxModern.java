/**
 * A vertical list box that keeps its item buttons in vItems and shows a window of m_nCapacity
 * consecutive items starting at nFirstVisible, with an optional scroll bar made of up, down and
 * thumb buttons. Items are cloned from the hidden template button bound to "ID_BUTTON". Adding,
 * removing, scrolling and key input change nFirstVisible, then queue UpdateList, which hides items
 * outside the window, stacks the visible ones top to bottom and moves the thumb to match. Dragging
 * or clicking the scroll track works the other way: OnChangeThumbPos derives nFirstVisible from
 * the thumb and sets m_bSettingSelectionByThumb so that the next ChangeScrollBarPos leaves the
 * thumb where the user put it. Selection is the checked state of the buttons, and selecting can
 * forward the item's data as a category string to whichever menu references are set.
 */
public class UIListBoxModern extends UIControlObject
{

    /**
     * Lower bound for the thumb height, as a fraction of the track length without the thumb,
     * applied in UpdateThumbSize.
     */
    float m_fMinThumbRelSize = 0.05F;
    /**
     * Set by OnChangeThumbPos and cleared by the next ChangeScrollBarPos, which then skips
     * repositioning the thumb once.
     */
    boolean m_bSettingSelectionByThumb;
    UIButton m_btnUp;
    UIButton m_btnDown;
    UIButton m_btnThumb;
    /**
     * Template for every new item; OnInit hides and deactivates it, and SetSize gives it the list
     * width so clones copied from it fit.
     */
    UIButton m_btnMember;
    UIControlObject m_ctrlList;
    UIControlObject m_ctrlScroll;
    static final String _CATEGORY_BTN = "ID_CATEGORY_BTN_";
    /**
     * Display order of the item buttons; nItemCount is reset to its size after every add, insert
     * and remove.
     */
    java.util.Vector vItems;
    int nFirstVisible;
    /**
     * Number of rows shown at once; defaults to 3 and can be overridden by the "ListBoxCapacity"
     * keyword in Load.
     */
    int m_nCapacity;
    /**
     * Index of the last item selected through the selection methods; -1 until something is
     * selected.
     */
    int m_nLastSelected;
    Vector vElemSize;
    Vector vClientSize;
    int nItemCount;
    boolean bAutoShowScroll;
    /**
     * Layout origin for the first visible row; UpdateList copies it before offsetting, so it is
     * never moved itself.
     */
    Vector vItemsFirstPos;
    float fButtonMarginY;
    boolean m_bNoScroll;
    boolean m_bResizeOnHideScroll;
    /**
     * Deferred request to recompute the list height; OnFrame handles it and then clears it.
     */
    boolean m_bCapacityUpdated;
    boolean bScrollVisible;

    /**
     * Adds a throwaway item and removes it again, so the count is unchanged but the side effects
     * of both calls run: Reload, thumb and scroll-bar updates, and a queued UpdateList.
     */
    void Reset()
    {
        int ktory = AddItem("sss", "xxx");
        RemoveItem(ktory);
    }

    void SetAutoShowScroll(boolean bAuto)
    {
        bAutoShowScroll = bAuto;
    }

    int GetItemCount()
    {
        return nItemCount;
    }

    /**
     * Only records the value; the height change happens on the next OnFrame through OnSetCapacity.
     */
    void SetCapacity(int nNewCapacity)
    {
        m_nCapacity = nNewCapacity;
        m_bCapacityUpdated = true;
    }

    void OnSetCapacity()
    {
        // Before the child controls are bound there is no template height to measure, so nothing
        // is done.
        if(!WasLoadedOk())
            return;
        Vector vNewSize = GetSize();
        // Height is the capacity rows plus a margin above and below each; e.g. capacity 4, row
        // height 30 and margin 2 give 4*30 + 8*2 = 136.
        vNewSize.fY = (float)m_nCapacity * m_btnMember.GetSize().fY + (float)(m_nCapacity * 2) * fButtonMarginY;
        UpdateLogicSizeAndPos(vNewSize, GetPos());
        // Pending calls are cancelled before rescheduling, so repeated capacity changes leave one
        // call of each queued.
        DisableCallMethod("OnSizeAndPos");
        DisableCallMethod("UpdateThumbSize");
        CallMethodIn("OnSizeAndPos", 0.0F);
        CallMethodIn("UpdateThumbSize", 0.0F);
    }

    public void OnCreate()
    {
        // Registers with the module before the base class creation runs.
        ActivateOnModule();
        super.OnCreate();
    }

    public void OnFrame()
    {
        // Nothing runs until initialisation has finished.
        if(!m_bInited)
            return;
        super.OnFrame();
        if(m_bCapacityUpdated)
            OnSetCapacity();
        m_bCapacityUpdated = false;
        // If the list is hidden while the thumb is being dragged, the mouse capture is released
        // here; otherwise it would stay with a control that can no longer get the button-up.
        if(m_bThumbCaptured && !IsActuallyVisible())
        {
            ClearCaptureMouse();
            m_btnThumb.SetCheck(false);
            m_bThumbCaptured = false;
        }
        // The up arrow is disabled while the first item is checked; with nothing checked
        // GetSelection returns -1, so it stays enabled.
        if(GetSelection() == 0)
        {
            if(m_btnUp != null)
                m_btnUp.SetDisabled(true);
        }
        else
        if(m_btnUp != null)
            m_btnUp.SetDisabled(false);
        // With an empty list, -1 equals nItemCount - 1, so the down arrow is disabled.
        if(GetSelection() == nItemCount - 1)
        {
            if(m_btnDown != null)
                m_btnDown.SetDisabled(true);
        }
        else
        if(m_btnDown != null)
            m_btnDown.SetDisabled(false);
    }

    void OnRBUp(float fMouseX, float fMouseY)
    {
    }

    void OnRBDown(float fMouseX, float fMouseY)
    {
    }

    /**
     * Appends a ready-made button, parents it to the list control and returns its index, or -1 for
     * null.
     */
    int AddItem(UIButton btnItem)
    {
        if(btnItem == null)
            return -1;
        vItems.addElement(btnItem);
        m_ctrlList.AddElement(btnItem);
        Reload();
        // The count is taken from the vector, so it matches even when the button was already
        // present.
        nItemCount = vItems.size();
        CallMethodIn("UpdateThumbSize", 0.0F);
        // Cancelling before scheduling folds several additions in one frame into a single thumb
        // repositioning.
        DisableCallMethod("ChangeScrollBarPos");
        CallMethodIn("ChangeScrollBarPos", 0.0F);
        CallOnFrameEnd("UpdateList");
        // Arrow state comes from m_nLastSelected against the new count; with nothing selected (-1)
        // both arrows stay active as long as the list is not empty.
        if(m_nLastSelected == 0)
        {
            m_btnUp.SetActive(false);
            m_btnUp.SetAlpha(0.2F);
        } else
        {
            m_btnUp.SetActive(true);
            m_btnUp.SetAlpha(0.8F);
        }
        if(m_nLastSelected == nItemCount - 1)
        {
            m_btnDown.SetActive(false);
            m_btnDown.SetAlpha(0.2F);
        } else
        {
            m_btnDown.SetActive(true);
            m_btnDown.SetAlpha(0.8F);
        }
        // indexOf gives the first position holding this button, which is the end of the list for a
        // button not already in it.
        return vItems.indexOf(btnItem);
    }

    /**
     * Builds a button from the template with the given text and data, then appends it through the
     * other overload.
     */
    int AddItem(String sText, Object data)
    {
        UIMenuButton btnNew = CreateButton();
        // The id ends in the count before insertion, e.g. the third item gets "ID_CATEGORY_BTN_2";
        // OnUICommand matches on this prefix.
        btnNew.m_sId = (new StringBuffer("ID_CATEGORY_BTN_")).append(GetItemCount()).toString();
        btnNew.m_bListboxButton = true;
        // The template's properties are copied first, then the per-item fields below are set on
        // top of them.
        m_btnMember.Copy(btnNew, m_btnMember);
        btnNew.m_cSupervisor = m_btnMember.m_cSupervisor;
        btnNew.m_bProcessNotify = true;
        btnNew.SetActive(true);
        btnNew.SetText(sText);
        btnNew.m_cData = data;
        btnNew.m_bVisible = true;
        // This arrow update uses the old count; AddItem(UIButton) repeats it with the new one.
        if(m_nLastSelected == 0)
        {
            m_btnUp.SetActive(false);
            m_btnUp.SetAlpha(0.2F);
        } else
        {
            m_btnUp.SetActive(true);
            m_btnUp.SetAlpha(0.8F);
        }
        if(m_nLastSelected == nItemCount - 1)
        {
            m_btnDown.SetActive(false);
            m_btnDown.SetAlpha(0.2F);
        } else
        {
            m_btnDown.SetActive(true);
            m_btnDown.SetAlpha(0.8F);
        }
        return AddItem(btnNew);
    }

    UIMenuButton CreateButton()
    {
        return (UIMenuButton)CreateObject("UIMenuButton");
    }

    /**
     * Inserts at nIndex and returns the resulting index; a negative index or null button returns
     * -1, and an index past the end makes the vector's insertElementAt throw.
     */
    int InsertItem(UIButton btnItem, int nIndex)
    {
        if(btnItem == null || nIndex < 0)
            return -1;
        vItems.insertElementAt(btnItem, nIndex);
        m_ctrlList.AddElement(btnItem);
        Reload();
        nItemCount = vItems.size();
        CallOnFrameEnd("UpdateList");
        return vItems.indexOf(btnItem);
    }

    int InsertItem(String sText, Object data, int nIndex)
    {
        UIMenuButton btnNew = CreateButton();
        // Inserted items share the template's id, which OnUICommand also accepts as an item.
        btnNew.m_sId = "ID_BUTTON";
        m_btnMember.Copy(btnNew, m_btnMember);
        btnNew.m_cSupervisor = m_btnMember.m_cSupervisor;
        btnNew.m_bProcessNotify = true;
        btnNew.SetActive(true);
        btnNew.SetText(sText);
        btnNew.m_cData = data;
        btnNew.m_bVisible = true;
        return InsertItem(btnNew, nIndex);
    }

    /**
     * Indexes outside 0..nItemCount-1 are ignored.
     */
    void RemoveItem(int nIndex)
    {
        if(nIndex < 0 || nIndex >= nItemCount)
            return;
        // The window is hidden, detached from the list control and removed before its entry leaves
        // the vector; its deletion is deferred through CallMethodIn.
        UIWindow wnd = (UIWindow)vItems.elementAt(nIndex);
        wnd.Hide();
        m_ctrlList.RemoveChild(wnd);
        wnd.Remove();
        vItems.removeElementAt(nIndex);
        nItemCount = vItems.size();
        wnd.CallMethodIn("delete", 0.0F);
        // nFirstVisible steps back one when the top row was removed or when the window would run
        // past the end; e.g. 10 items, capacity 4, first visible 6 (rows 6-9), remove item 9:
        // count 9, last valid start 5, 6 > 5, so the start becomes 5.
        int nLastFirstVisible = nItemCount - m_nCapacity;
        if((nIndex == nFirstVisible || nFirstVisible > nLastFirstVisible) && nFirstVisible > 0)
            nFirstVisible--;
        CallMethodIn("UpdateThumbSize", 0.0F);
        DisableCallMethod("ChangeScrollBarPos");
        CallMethodIn("ChangeScrollBarPos", 0.0F);
        CallOnFrameEnd("UpdateList");
    }

    void UpdateListFade()
    {
    }

    void FadeAllItems()
    {
    }

    /**
     * Checks only the item at nIndex; -1 clears every check, and any other out-of-range index
     * unchecks everything but keeps m_nLastSelected and still notifies.
     */
    void SetSelection(int nIndex)
    {
        UIButton btnSel = GetItem(nIndex);
        // When a car menu is attached, a disabled item cannot be selected and the current
        // selection is kept.
        if(btnSel != null && m_cMenuCar != null && ((UIButton)vItems.elementAt(nIndex)).m_bDisabled)
            return;
        // Every item is unchecked first, so at most one stays checked.
        for(int i = 0; i < nItemCount; i++)
            SetButtonCheck((UIButton)vItems.elementAt(i), false);

        if(nIndex == -1)
        {
            FadeAllItems();
            return;
        }
        if(nIndex > -1 && nIndex < nItemCount)
        {
            SetButtonCheck((UIButton)vItems.elementAt(nIndex), true);
            m_nLastSelected = nIndex;
            // The item's data is cast to String, so items selected here need String or null data.
            if(m_cMenuRollback == null)
                SendCommand((String)((UIButton)vItems.elementAt(nIndex)).GetData());
        }
        if(m_nLastSelected == 0)
        {
            m_btnUp.SetActive(false);
            m_btnUp.SetAlpha(0.2F);
        } else
        {
            m_btnUp.SetActive(true);
            m_btnUp.SetAlpha(0.8F);
        }
        if(m_nLastSelected == nItemCount - 1)
        {
            m_btnDown.SetActive(false);
            m_btnDown.SetAlpha(0.2F);
        } else
        {
            m_btnDown.SetActive(true);
            m_btnDown.SetAlpha(0.8F);
        }
        UpdateListFade();
        // Listeners are told of the selection change with code 3.
        Notify(this, 3);
    }

    /**
     * The button is made active for the duration of the check change and reload, then its earlier
     * active state is restored; a disabled button always ends up unchecked.
     */
    void SetButtonCheck(UIButton cBtn, boolean bCheck)
    {
        boolean bActive = cBtn.m_bActive;
        cBtn.SetActive(true);
        cBtn.SetCheck(bCheck);
        if(cBtn.m_bDisabled)
            cBtn.SetCheck(false);
        cBtn.Reload();
        cBtn.SetActive(bActive);
    }

    /**
     * Master switch for SendCommand; while false, selections are not forwarded to any menu.
     */
    public boolean m_bListSendsCommands = false;
    public MenuTuneShop m_cMenuTune = null;
    public MenuRepair m_cMenuRepair = null;
    public MenuCarShop m_cMenuCar = null;
    public MenuCarSetup m_cMenuSetupCar = null;
    public MenuNetServerSelectCars m_cMenuServerSelectCars = null;
    public MenuRollback m_cMenuRollback = null;
    /**
     * Local codes used by OnUICommand to dispatch on the sender's id.
     */
    static final int ID_UP = 0;
    static final int ID_DOWN = 1;
    static final int ID_THUMB = 2;
    static final int ID_BUTTON = 3;

    /**
     * Each non-null menu reference gets the category, so more than one menu can be called for one
     * selection.
     */
    void SendCommand(String sID)
    {
        if(!m_bListSendsCommands)
            return;
        if(m_cMenuTune != null)
            m_cMenuTune.OnCategory(sID);
        // The repair menu gets the selected item's data and text rather than sID, so a checked
        // item must exist at this point.
        if(m_cMenuRepair != null)
            m_cMenuRepair.OnGroupBtn((String)GetSelected().GetData(), ((UIButton)GetSelected()).m_sText);
        if(m_cMenuCar != null)
            m_cMenuCar.OnCategory(sID);
        if(m_cMenuSetupCar != null)
            m_cMenuSetupCar.SetCategory(sID);
        if(m_cMenuServerSelectCars != null)
        {
            m_cMenuServerSelectCars.OnCategory(sID);
            m_cMenuServerSelectCars.UpdateButtons();
        }
    }

    /**
     * Selects by button instead of index; the command is sent only when the button was not already
     * checked, so clicking the current item again sends nothing. Null unchecks all items.
     */
    void SetSelection(UIButton btnSel)
    {
        // With a car menu attached, the menu can veto the category held in the button's data.
        if(btnSel != null && m_cMenuCar != null && !m_cMenuCar.CheckCategories((String)btnSel.GetData()))
            return;
        for(int i = 0; i < nItemCount; i++)
        {
            UIButton btn = (UIButton)vItems.elementAt(i);
            if(btn == btnSel)
            {
                if(!btn.GetCheck())
                {
                    SetButtonCheck(btn, true);
                    m_nLastSelected = i;
                    SendCommand((String)btn.GetData());
                }
                continue;
            }
            if(btn.GetCheck())
                SetButtonCheck(btn, false);
        }
        UpdateListFade();
    }

    /**
     * Returns the index of the first checked item, or -1 when none is checked.
     */
    int GetSelection()
    {
        boolean bCheck = false;
        for(int i = 0; i < nItemCount; i++)
        {
            bCheck = ((UIButton)vItems.elementAt(i)).m_bChecked;
            if(bCheck)
                return i;
        }
        return -1;
    }

    /**
     * Same scan as GetSelection, returning the button instead of its index.
     */
    UIButton GetSelected()
    {
        boolean bCheck = false;
        for(int i = 0; i < nItemCount; i++)
        {
            bCheck = ((UIButton)vItems.elementAt(i)).m_bChecked;
            if(bCheck)
                return (UIButton)vItems.elementAt(i);
        }

        return null;
    }

    int FindItem(UIButton btnToFind)
    {
        return vItems.indexOf(btnToFind);
    }

    void OnUICommand(UIWindow cSender, int nCommand)
    {
        // Command 1 from an item button selects it by index.
        if(nCommand == 1 && (cSender.m_sId.equals("ID_BUTTON") || cSender.m_sId.startsWith("ID_CATEGORY_BTN_")))
            SetSelection(GetIndexOf((UIButton)cSender));
        if(nCommand == 0)
        {
            int nID = -1;
            // Command 0 is mapped to the local codes; any other sender, items included, counts as
            // a list button.
            if(cSender.m_sId.equals("ID_UP"))
                nID = 0;
            else
            if(cSender.m_sId.equals("ID_DOWN"))
                nID = 1;
            else
            if(cSender.m_sId.equals("ID_THUMB"))
                nID = 2;
            else
            {
                nID = 3;
                OnListButton((UIButton)cSender);
            }
            switch(nID)
            {
            case 0:
                // Arrow presses are ignored while nFirstVisible is -1, and the base class handler
                // is then skipped as well.
                if(nFirstVisible > -1)
                    OnScrollUp();
                else
                    return;
                break;

            case 1:
                if(nFirstVisible > -1)
                    OnScrollDown();
                else
                    return;
                break;

            case 2:
                OnThumb();
                break;
            }
        }
        super.OnUICommand(cSender, nCommand);
    }

    void OnThumb()
    {
    }

    void OnListButton(UIButton button)
    {
        if(!button.m_bDisabled)
            SetSelection(GetIndexOf(button));
    }

    /**
     * Moves the selection to the next enabled item after m_nLastSelected, then scrolls so that it
     * is the bottom visible row.
     */
    void OnScrollDown()
    {
        // Resets the wheel accumulator so the float overloads start counting again from zero.
        m_fMouseAxisDelta = 0.0F;
        int nLastFirstVisible = nItemCount - m_nCapacity;
        // If every later item is disabled, the selection stays where it was.
        for(int i = m_nLastSelected; i < nItemCount - 1; i++)
            if(!GetItem(i + 1).m_bDisabled)
            {
                SetSelection(i + 1);
                break;
            }

        // Example: capacity 3, start 0, selection moves to 3; 3 > 2, so the start becomes 1 and
        // row 3 is the last one shown.
        if(m_nLastSelected <= nFirstVisible + m_nCapacity - 1)
            return;
        nFirstVisible++;
        for(; m_nLastSelected > nFirstVisible + m_nCapacity - 1; nFirstVisible++);
        CallOnFrameEnd("UpdateList");
    }

    boolean IsLastActive(int num)
    {
        return true;
    }

    /**
     * Mirror of OnScrollDown: selects the previous enabled item and scrolls up until it is the top
     * row; e.g. start 5 and selection moving to 2 end with start 2.
     */
    void OnScrollUp()
    {
        m_fMouseAxisDelta = 0.0F;
        // With m_nLastSelected at -1 or 0 the loop does not run.
        for(int i = m_nLastSelected; i > 0; i--)
            if(!GetItem(i - 1).m_bDisabled)
            {
                SetSelection(i - 1);
                break;
            }

        if(m_nLastSelected >= nFirstVisible)
            return;
        nFirstVisible--;
        while(nFirstVisible > m_nLastSelected) 
            nFirstVisible--;
        CallOnFrameEnd("UpdateList");
    }

    float m_fMouseAxisDelta;
    boolean m_bScrolingInProgress;

    /**
     * Adds the wheel delta and steps one item once the total exceeds the thumb height divided by
     * the capacity, e.g. thumb 60 and capacity 3 give a threshold of 20; the step resets the
     * total.
     */
    void OnScrollUp(float fDelta)
    {
        m_fMouseAxisDelta += fDelta;
        Vector vThumbSize = m_btnThumb.GetSize();
        if(vThumbSize.fY / (float)m_nCapacity < m_fMouseAxisDelta)
            OnScrollUp();
    }

    /**
     * Same as the upward case, but a negative total must pass the threshold.
     */
    void OnScrollDown(float fDelta)
    {
        m_fMouseAxisDelta += fDelta;
        Vector vThumbSize = m_btnThumb.GetSize();
        if(vThumbSize.fY / (float)m_nCapacity < -m_fMouseAxisDelta)
            OnScrollDown();
    }

    /**
     * Hides and deactivates items outside the window, lays out the visible ones, then syncs the
     * thumb.
     */
    void UpdateList()
    {
        int i;
        for(i = 0; i < nFirstVisible; i++)
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.Hide();
            wndTmp.SetActive(false);
        }

        for(i = nFirstVisible + m_nCapacity; i < nItemCount; i++)
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.Hide();
            wndTmp.SetActive(false);
        }

        if(bAutoShowScroll)
        {
            if(nItemCount <= m_nCapacity)
                ShowScroll(false);
            else
                ShowScroll(true);
        }
        // A copy is offset so that the stored origin stays put between calls.
        Vector pos = new Vector(vItemsFirstPos);
        pos.fY += fButtonMarginY;
        // An empty list stops here, after the hiding above.
        if(nItemCount == 0)
            return;
        // A start of -1 is reset to the top, which also resets m_nLastSelected to 0.
        if(nFirstVisible == -1)
        {
            nFirstVisible = 0;
            m_nLastSelected = 0;
        }
        i = nFirstVisible;
        // Stops after capacity rows or at the end of the list, whichever comes first.
        for(int j = 0; i < nFirstVisible + m_nCapacity && i != nItemCount; j++)
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.SetRelativePos(pos);
            wndTmp.UpdateLogicSizeAndPos(wndTmp.GetSize(), wndTmp.GetPos());
            wndTmp.ReloadSizeAndPos();
            wndTmp.Reload();
            // Each row is advanced by its height plus two margins; e.g. height 30 and margin 2
            // place rows at origin+2, origin+36 and origin+70.
            pos.fY = pos.fY + (wndTmp.GetSize().fY + 2.0F * fButtonMarginY);
            // Rows are shown only while the list itself is visible.
            if(IsVisible())
            {
                wndTmp.Show();
                wndTmp.SetActive(true);
            } else
            {
                wndTmp.Hide();
                wndTmp.SetActive(false);
            }
            i++;
        }

        // After a thumb drag this call returns without moving the thumb, because
        // m_bSettingSelectionByThumb is set.
        ChangeScrollBarPos();
        UpdateListFade();
    }

    void EnsureVisible(int nPos)
    {
        EnsureVisible(nPos, false);
    }

    /**
     * Scrolls just enough to show nPos: above the window it becomes the top row, below it the
     * bottom row. E.g. capacity 4 and nPos 9 give start 6 (rows 6-9). Already visible or out of
     * range changes nothing. bInstant lays out now instead of at frame end.
     */
    void EnsureVisible(int nPos, boolean bInstant)
    {
        if(nPos < 0 || nPos >= nItemCount)
            return;
        int nLastFirstVisible = nItemCount - m_nCapacity;
        if(nPos < nFirstVisible)
        {
            nFirstVisible = nPos;
            if(bInstant)
                UpdateList();
            else
                CallOnFrameEnd("UpdateList");
        } else
        if(nPos >= nFirstVisible + m_nCapacity)
        {
            nFirstVisible = (nPos - m_nCapacity) + 1;
            if(bInstant)
                UpdateList();
            else
                CallOnFrameEnd("UpdateList");
        }
    }

    void ShowScroll(boolean bShow)
    {
    }

    /**
     * Clearing the cached size makes SetSize redo the layout even when the size is unchanged.
     */
    void ForceUpdateSize()
    {
        vPrevSize = null;
        SetSize(GetSize());
    }

    void Clear()
    {
        // Removes from the front until empty; each removal queues its own scroll and list updates.
        for(; nItemCount > 0; RemoveItem(0));
    }

    /**
     * Returns null outside the vector's bounds.
     */
    UIButton GetItem(int nIndex)
    {
        if(nIndex >= 0 && nIndex < vItems.size())
            return (UIButton)vItems.elementAt(nIndex);
        else
            return null;
    }

    int GetIndexOf(UIButton cButton)
    {
        return vItems.indexOf(cButton);
    }

    /**
     * Reads the capacity before the base class loading; if the keyword appears more than once, the
     * last value wins.
     */
    boolean Load(ParseKeyword key)
    {
        for(ParseKeyword paramKey = key.GetChild(); paramKey != null; paramKey = paramKey.GetNext())
            if(paramKey.Equals("ListBoxCapacity"))
                m_nCapacity = paramKey.GetIParam(0);

        super.Load(key);
        return true;
    }

    public void OnInit()
    {
        m_ctrlList = (UIControlObject)GetElem("ID_LIST");
        m_ctrlScroll = (UIControlObject)GetElem("ID_SCROLL");
        // A scroll control of the wrong class is replaced by a UIListBoxScrollBar copied from it,
        // and the old one is removed and deleted later.
        if(m_ctrlScroll != null && !(m_ctrlScroll instanceof UIListBoxScrollBar))
        {
            GameObject.CrashLogWarningD("ID_SCROLL Should be an instance of class UIListBoxScrollBar, it will be changed");
            UIListBoxScrollBar cScroll = (UIListBoxScrollBar)CreateObject("UIListBoxScrollBar");
            cScroll.m_sClassName = "UIListBoxScrollBar";
            cScroll.Copy(cScroll, m_ctrlScroll);
            AddElement(cScroll);
            m_ctrlScroll.Remove();
            m_ctrlScroll.CallMethodIn("delete", 0.0F);
            m_ctrlScroll = cScroll;
        }
        m_btnUp = (UIButton)GetElem("ID_UP");
        m_btnDown = (UIButton)GetElem("ID_DOWN");
        m_btnThumb = (UIButton)GetElem("ID_THUMB");
        m_btnMember = (UIButton)GetElem("ID_BUTTON");
        // Without the required children, initialisation stops here and the base OnInit is not run.
        if(!WasLoadedOk())
        {
            Tools.CrashLogWarning((new StringBuffer()).append(this).append(" nie zaladowano wszystkich komponentow!!!").toString());
            return;
        }
        // The template is kept hidden, inactive and silent; clones turn notification back on for
        // themselves.
        m_btnMember.SetVisible(false);
        m_btnMember.SetActive(false);
        m_btnMember.m_bProcessNotify = false;
        // Without a scroll control the list runs in scroll-free mode, and layout and ConfirmEdit
        // skip the scroll parts.
        m_bNoScroll = m_ctrlScroll == null;
        super.OnInit();
        // Queues the height recomputation for the next frame with the loaded capacity.
        SetCapacity(m_nCapacity);
        RegisterMouseAxisRequest();
    }

    /**
     * Template and list are required; the scroll control and its three buttons must be all present
     * or all absent, so e.g. an up button without a thumb fails.
     */
    boolean WasLoadedOk()
    {
        return m_btnMember != null && m_ctrlList != null && (m_btnUp != null && m_btnDown != null && m_btnThumb != null && m_ctrlScroll != null || m_btnUp == null && m_btnDown == null && m_btnThumb == null && m_ctrlScroll == null);
    }

    /**
     * Requests a height recomputation on the next frame and drops keyboard focus.
     */
    public void Reload()
    {
        m_bCapacityUpdated = true;
        super.Reload();
        SetFocus(false);
    }

    Vector vPrevSize;

    /**
     * Goes straight to the base SetSize, bypassing the size cache and the child layout below.
     */
    public void SuperSetSize(Vector vSize)
    {
        super.SetSize(vSize);
    }

    /**
     * Lays out the children for a new size: the scroll bar takes the full height at the right and
     * the list takes the remaining width.
     */
    public void SetSize(Vector vSize)
    {
        if(!m_bInited)
            return;
        // The same size as last time is ignored; SetPos and ForceUpdateSize clear this cache.
        if(vPrevSize != null && vPrevSize.IsEqual(vSize))
            return;
        vPrevSize = new Vector(vSize);
        super.SetSize(vSize);
        if(!WasLoadedOk())
            return;
        Vector vScrollSize = null;
        if(!m_bNoScroll)
        {
            vScrollSize = m_ctrlScroll.GetSize();
            // A zero-size child is asked to compute its size first.
            if(vScrollSize.Len() == 0.0F)
            {
                m_ctrlScroll.OnSizeAndPos();
                vScrollSize = m_ctrlScroll.GetSize();
            }
        } else
        {
            vScrollSize = new Vector();
        }
        vScrollSize.fY = vSize.fY;
        Vector vListSize = new Vector(vSize);
        // With m_bResizeOnHideScroll set and the scroll bar hidden, the list keeps the full width;
        // otherwise e.g. width 300 with a scroll bar of 20 gives a list of 280 and a scroll bar at
        // x 280.
        if(m_bResizeOnHideScroll && !bScrollVisible)
            vListSize.fX -= 0.0F;
        else
            vListSize.fX -= vScrollSize.fX;
        Vector vBtnSize = m_btnMember.GetSize();
        if(vBtnSize.Len() == 0.0F)
        {
            m_btnMember.OnSizeAndPos();
            vBtnSize = m_btnMember.GetSize();
        }
        vBtnSize.fX = vListSize.fX;
        m_ctrlList.SetSize(vListSize);
        m_ctrlList.SetRelativePos(Vector.Zero);
        m_ctrlList.UpdateLogicSizeAndPos(vListSize, m_ctrlList.GetPos());
        if(!m_bNoScroll)
        {
            m_ctrlScroll.SetSize(vScrollSize);
            m_ctrlScroll.SetRelativePos(Vector.GiveTemp(vListSize.fX, 0.0F, 0.0F));
            m_ctrlScroll.UpdateLogicSizeAndPos(vScrollSize, m_ctrlScroll.GetPos());
        }
        m_btnMember.SetSize(vBtnSize);
        m_btnMember.SetRelativePos(Vector.Zero);
        m_btnMember.UpdateLogicSizeAndPos(vBtnSize, m_btnMember.GetPos());
        if(!m_bNoScroll)
        {
            if(m_btnUp.GetSize().Len() == 0.0F)
                m_btnUp.OnSizeAndPos();
            // The up button is always re-laid out; the thumb and down button only when still
            // zero-sized.
            m_btnUp.OnSizeAndPos();
            if(m_btnThumb.GetSize().Len() == 0.0F)
                m_btnThumb.OnSizeAndPos();
            if(m_btnDown.GetSize().Len() == 0.0F)
                m_btnDown.OnSizeAndPos();
        }
        CallOnFrameEnd("UpdateList");
    }

    public void SetPos(Vector v)
    {
        // Clearing the cached size makes the next SetSize reapply the layout after a move.
        vPrevSize = null;
        super.SetPos(v);
    }

    /**
     * Propagates the edit confirmation to the children; the scroll parts only when present.
     */
    void ConfirmEdit()
    {
        super.ConfirmEdit();
        m_ctrlList.ConfirmEdit();
        m_btnMember.ConfirmEdit();
        if(!m_bNoScroll)
        {
            m_ctrlScroll.ConfirmEdit();
            m_btnUp.ConfirmEdit();
            m_btnThumb.ConfirmEdit();
            m_btnDown.ConfirmEdit();
        }
    }

    void SetActive(boolean bActive)
    {
        super.SetActive(bActive);
        if(!WasLoadedOk())
        {
            return;
        } else
        {
            // Activating the list would otherwise leave the template active.
            if(bActive)
                m_btnMember.SetActive(false);
            return;
        }
    }

    public void OnInputMouseButton(int nButton, int nState)
    {
        if(nState == 0)
            m_bScrolingInProgress = false;
    }

    void OnInputMouseAxis(int nAxis, int nDelta)
    {
        // Wheel input counts only over the list or its scroll bar, and only while visible.
        if(!IsCursorInUIWindow() && (m_ctrlScroll == null || !m_ctrlScroll.IsCursorInUIWindow()) || !IsActuallyVisible())
            return;
        switch(nAxis)
        {
        case 2:
            // Each axis-2 event moves one item whatever its size; a negative delta moves up.
            if(nDelta < 0)
                OnScrollUp();
            else
                OnScrollDown();
            break;
        }
    }

    /**
     * Swaps text and data with the next item rather than moving the buttons, so other button state
     * stays with its position; the new selection then sends its command.
     */
    void MoveSelectedDown()
    {
        int nSelect = GetSelection();
        if(nSelect < 0)
            return;
        UIButton cItem = GetItem(nSelect);
        UIButton cNextItem = GetItem(nSelect + 1);
        if(cNextItem == null)
            return;
        String sTempString = cItem.GetText();
        Object cTempObject = cItem.m_cData;
        cItem.SetText(cNextItem.GetText());
        cItem.m_cData = cNextItem.m_cData;
        cNextItem.SetText(sTempString);
        cNextItem.m_cData = cTempObject;
        SetSelection(nSelect + 1);
    }

    void MoveSelectedUp()
    {
        int nSelect = GetSelection();
        // Nothing is moved when no item is selected or the first one is.
        if(nSelect <= 0)
            return;
        UIButton cItem = GetItem(nSelect);
        UIButton cPrevItem = GetItem(nSelect - 1);
        if(cPrevItem == null)
            return;
        String sTempString = cItem.GetText();
        Object cTempObject = cItem.m_cData;
        cItem.SetText(cPrevItem.GetText());
        cItem.m_cData = cPrevItem.m_cData;
        cPrevItem.SetText(sTempString);
        cPrevItem.m_cData = cTempObject;
        SetSelection(nSelect - 1);
    }

    /**
     * Only works while focused; with nothing selected, code 208 selects item 0 and code 200 does
     * nothing.
     */
    void OnKeyPressed(int nKey, char nAsci)
    {
        if(m_bFocus)
            switch(nKey)
            {
            default:
                break;

            case 200:
                {
                    int nSelection = GetSelection();
                    if(nSelection > 0)
                    {
                        nSelection--;
                        SetSelection(nSelection);
                        UIButton cBtn = GetSelected();
                        if(cBtn != null)
                        {
                            // The check sound is played for the newly selected item.
                            cBtn.m_bPlayCheckSound = true;
                            cBtn.OnCheckSound();
                        }
                    }
                    // Called even when the selection did not move; an index of -1 is ignored by
                    // EnsureVisible.
                    EnsureVisible(nSelection);
                }
                break;

            case 208:
                {
                    int nSelection = GetSelection();
                    if(nSelection < GetItemCount() - 1)
                    {
                        nSelection++;
                        SetSelection(nSelection);
                        UIButton cBtn = GetSelected();
                        if(cBtn != null)
                        {
                            cBtn.m_bPlayCheckSound = true;
                            cBtn.OnCheckSound();
                        }
                    }
                    EnsureVisible(nSelection);
                }
                break;
            }
    }

    void OnKeyReleased(int nKey, char nAsci)
    {
        // Pending deferred scroll calls are cancelled when any key is released.
        super.OnKeyReleased(nKey, nAsci);
        DisableCallMethod("OnScrollUp");
        DisableCallMethod("OnScrollDown");
    }

    /**
     * fSliderPos is the top of the track below the up button, fSliderSize the travel range of the
     * thumb's top edge, and fSliderSizeNoThumb the whole track between the arrows.
     */
    float fSliderSize;
    float fSliderPos;
    float fSliderSizeNoThumb;
    boolean m_bThumbCaptured;
    Vector m_vInitialPos;

    /**
     * The press position is stored first, so later drag deltas are measured from here.
     */
    void OnLBDownScrollBar(float fMouseX, float fMouseY)
    {
        m_vInitialPos.Set(fMouseX, fMouseY, 0.0F);
        if(!m_bActive)
            return;
        if(!m_btnThumb.IsVisible())
            return;
        if(!CanProcessMouse())
            return;
        // Pressing the thumb starts a drag; pressing elsewhere on the track pages the thumb toward
        // the cursor.
        if(m_btnThumb.IsCursorInUIWindow())
        {
            CaptureMouse();
            m_bThumbCaptured = true;
        } else
        {
            if(m_btnUp.IsCursorInUIWindow() || m_btnDown.IsCursorInUIWindow())
                return;
            Vector vPos = m_btnThumb.GetPos();
            if(nItemCount > 0)
            {
                // One page moves the thumb (capacity - 1) rows' share of the scroll height; e.g.
                // capacity 4, height 200 and 20 items give 30.
                float fDelta = (float)(m_nCapacity - 1) * m_ctrlScroll.GetSize().fY / (float)nItemCount;
                if(fMouseY > vPos.fY)
                {
                    float frsY = m_btnThumb.GetRealSize().fY;
                    vPos.fY += fDelta;
                    if(vPos.fY > fSliderPos + fSliderSize)
                        vPos.fY = (fSliderPos + m_ctrlScroll.GetSize().fY - m_btnThumb.GetRealSize().fY) - m_btnUp.GetRealSize().fY * 2.0F;
                } else
                {
                    vPos.fY -= fDelta;
                    // Paging up stops at the top of the track.
                    if(vPos.fY < fSliderPos)
                        vPos.fY = fSliderPos;
                }
                m_btnThumb.SetRealPos(vPos);
                // The list follows the thumb, not the other way round.
                OnChangeThumbPos();
            }
        }
    }

    /**
     * Ends a thumb drag: releases the capture and unchecks the thumb.
     */
    void OnLBUp(float fMouseX, float fMouseY)
    {
        if(!m_bActive || !IsActuallyVisible())
            return;
        ClearCaptureMouse();
        m_btnThumb.SetCheck(false);
        m_bThumbCaptured = false;
    }

    void OnLBUpOut(float fMouseX, float fMouseY)
    {
        if(!m_bActive || !IsActuallyVisible())
            return;
        ClearCaptureMouse();
        m_btnThumb.SetCheck(false);
        m_bThumbCaptured = false;
    }

    /**
     * Forwarded so that a captured drag keeps working outside the control.
     */
    void OnMouseMoveOut(float fMouseX, float fMouseY, int iButtonsFlags)
    {
        OnMouseMove(fMouseX, fMouseY, iButtonsFlags);
    }

    void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
    {
        // A hidden scroll bar ends any drag.
        if(!m_ctrlScroll.IsActuallyVisible())
        {
            m_bThumbCaptured = false;
            ClearCaptureMouse();
            return;
        }
        if(m_bThumbCaptured)
        {
            Vector vPos = m_btnThumb.GetPos();
            // The thumb moves by the vertical mouse delta, but only when the result stays inside
            // the track; the reference point advances regardless, so movement beyond the track is
            // dropped.
            vPos.fY += fMouseY - m_vInitialPos.fY;
            if(vPos.fY >= fSliderPos && vPos.fY <= fSliderPos + fSliderSize)
                m_btnThumb.SetRealPos(vPos);
            m_vInitialPos.fY = fMouseY;
            OnChangeThumbPos();
        }
    }

    int _nPrevFirstVisible;

    /**
     * Maps the thumb's position in the track (0 to 1) onto the count - capacity + 1 possible
     * starts; e.g. 10 items and capacity 4 give 7 starts, so 0.5 gives 3 and 1.0 gives 7, which
     * overruns and is pulled back to 6.
     */
    void OnChangeThumbPos()
    {
        UpdateSliderSizes();
        float fThumbPos = (m_btnThumb.GetPos().fY - fSliderPos) / fSliderSize;
        nFirstVisible = (int)(fThumbPos * (float)((GetItemCount() - m_nCapacity) + 1));
        if(nFirstVisible + m_nCapacity > GetItemCount())
            nFirstVisible--;
        // Relayout is queued only when the start changes, or on the first move, since
        // _nPrevFirstVisible starts at -1.
        if(nFirstVisible != _nPrevFirstVisible || _nPrevFirstVisible == -1)
        {
            m_bSettingSelectionByThumb = true;
            CallOnFrameEnd("UpdateList");
            _nPrevFirstVisible = nFirstVisible;
        }
    }

    void ChangeScrollBarPos()
    {
        // Consumes the flag set by a thumb move so the thumb is not snapped back under the cursor.
        if(m_bSettingSelectionByThumb)
        {
            m_bSettingSelectionByThumb = false;
            return;
        }
        UpdateSliderSizes();
        // The inverse of OnChangeThumbPos; e.g. start 3 with 10 items and capacity 4 places the
        // thumb halfway along the track.
        float fThumbPos = (float)nFirstVisible / ((float)GetItemCount() - (float)m_nCapacity);
        Vector vPos = m_btnThumb.GetPos();
        vPos.fY = fThumbPos * fSliderSize + fSliderPos;
        m_btnThumb.SetRealPos(vPos);
    }

    /**
     * E.g. scroll height 200, arrows 20 each and thumb 40 give a track starting 20 below the top,
     * a thumb range of 120 and a full track of 160.
     */
    void UpdateSliderSizes()
    {
        fSliderPos = m_ctrlScroll.GetPos().fY + m_btnUp.GetSize().fY;
        fSliderSize = ((m_ctrlScroll.GetSize().fY - m_btnThumb.GetSize().fY) - m_btnUp.GetSize().fY) - m_btnDown.GetSize().fY;
        fSliderSizeNoThumb = (m_ctrlScroll.GetSize().fY - m_btnUp.GetSize().fY) - m_btnDown.GetSize().fY;
    }

    /**
     * Sizes the thumb in proportion to capacity over count; e.g. a track of 160, capacity 4 and 20
     * items give 32, while 200 items give 3.2, raised to the minimum of 8.
     */
    void UpdateThumbSize()
    {
        DisableCallMethod("UpdateThumbSize");
        UpdateSliderSizes();
        // A zero track means the scroll bar is not laid out yet, so another attempt is queued.
        if(fSliderSizeNoThumb == 0.0F)
            CallMethodIn("UpdateThumbSize", 0.0F);
        float fThumbSizeY = 0.0F;
        if(nItemCount > m_nCapacity)
        {
            fThumbSizeY = fSliderSizeNoThumb * ((float)m_nCapacity / (float)nItemCount);
            float fMinSize = m_fMinThumbRelSize * fSliderSizeNoThumb;
            if(fThumbSizeY < fMinSize)
                fThumbSizeY = fMinSize;
        }
        Vector vSize = m_btnThumb.GetSize();
        vSize.fY = fThumbSizeY;
        m_btnThumb.SetRealSize(vSize);
        // When all items fit, the thumb height is zero and the thumb is hidden.
        if(fThumbSizeY == 0.0F)
            m_btnThumb.Hide();
        else
            m_btnThumb.Show();
    }

    void Copy(UIWindow cWndDest, UIWindow cWndSrc)
    {
        UIListBoxModern cDest = (UIListBoxModern)cWndDest;
        UIListBoxModern cSrc = (UIListBoxModern)cWndSrc;
        // Capacity goes through SetCapacity, so the copy's height is recomputed on its next frame.
        cDest.SetCapacity(cSrc.m_nCapacity);
        super.Copy(cDest, cSrc);
    }

    /**
     * Trims items from the end, or appends empty items with null data, until the count equals
     * nCount.
     */
    static void ListSetItemCount(UIListBoxModern cList, int nCount)
    {
        for(; nCount < cList.GetItemCount(); cList.RemoveItem(cList.GetItemCount() - 1));
        for(; nCount > cList.GetItemCount(); cList.AddItem("", null));
    }

    public UIListBoxModern()
    {
        m_bSettingSelectionByThumb = false;
        m_btnUp = null;
        m_btnDown = null;
        m_btnThumb = null;
        m_btnMember = null;
        m_ctrlList = null;
        m_ctrlScroll = null;
        vItems = new java.util.Vector();
        nFirstVisible = 0;
        m_nCapacity = 3;
        m_nLastSelected = -1;
        vElemSize = new Vector();
        vClientSize = new Vector();
        nItemCount = 0;
        bAutoShowScroll = false;
        vItemsFirstPos = new Vector();
        fButtonMarginY = 0.0F;
        m_bNoScroll = false;
        m_bResizeOnHideScroll = true;
        m_bCapacityUpdated = false;
        bScrollVisible = true;
        fSliderSize = 0.0F;
        fSliderPos = 0.0F;
        fSliderSizeNoThumb = 0.0F;
        m_bThumbCaptured = false;
        m_vInitialPos = new Vector();
        // Starting at -1 makes the first thumb move always queue a relayout.
        _nPrevFirstVisible = -1;
        vPrevSize = null;
        m_fMouseAxisDelta = 0.0F;
        m_bScrolingInProgress = false;
    }
}
