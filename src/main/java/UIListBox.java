/**
 * Keeps a scrolling list of button items: the buttons sit in a vector, are added as children of
 * the list control, and only a window of m_nCapacity of them starting at nFirstVisible is shown,
 * positioned and activated by UpdateList. A hidden template button supplies the look of each new
 * item, and the selection is the first checked item, found by scanning. Changes to the items or to
 * nFirstVisible put off UpdateList, UpdateThumbSize and ChangeScrollBarPos to frame end or to
 * zero-delay calls. Dragging or clicking the scroll bar maps the thumb position back to
 * nFirstVisible through OnChangeThumbPos. A capacity set before the components load is applied
 * later, in OnFrame, through the m_bCapacityUpdated flag.
 */
public class UIListBox extends UIControlObject
{
    /**
     * Lower bound for the thumb height as a fraction of the track length; UpdateThumbSize raises
     * any shorter thumb, so with 100 items and capacity 3 the 3% share becomes 5%.
     */
    float		m_fMinThumbRelSize=0.05f; //minimalny wzgledny rozmiar thumba
    /**
     * Set by OnChangeThumbPos and consumed by the next ChangeScrollBarPos, which then skips one
     * repositioning so the thumb the user is placing is not snapped back.
     */
    boolean		m_bSettingSelectionByThumb=false; //gdy pozycje ustawil thumb, to nie przestawiaj thumba

    /**
     * Sub-controls looked up by id in OnInit; up, down, thumb and scroll must be all present or
     * all null for WasLoadedOk to pass.
     */
    UIButton		m_btnUp=null;
    UIButton		m_btnDown=null;
    UIButton		m_btnThumb=null;
    /**
     * Template copied into every new item; OnInit hides and deactivates it and SetActive keeps it
     * inactive.
     */
    UIButton		m_btnMember=null;
    /**
     * Parent of the item buttons, sized by SetSize to the listbox width minus the scroll bar
     * width.
     */
    UIControlObject	m_ctrlList=null;
    UIControlObject		m_ctrlScroll=null;

    /**
     * Item buttons in display order; their indices are the ones used by selection, EnsureVisible
     * and removal.
     */
    java.util.Vector vItems=new java.util.Vector();

    // indeks pierwszego widocznego elementu listy
    int nFirstVisible=0;

    // ile widac listy
    int m_nCapacity=3;

    Vector vElemSize=new Vector();
    Vector vClientSize =new Vector();

    /**
     * Cached vItems.size(), refreshed after every add, insert and remove; most loops here are
     * bounded by it rather than by the vector.
     */
    int 		nItemCount=0;

    /**
     * When true, UpdateList shows the scroll bar only if there are more items than the capacity.
     */
    boolean		bAutoShowScroll=false;
    /**
     * Relative position of the first visible row; UpdateList offsets it by fButtonMarginY and
     * stacks the other rows below it.
     */
    Vector vItemsFirstPos=new Vector();

    // margines nad i pod przyciskami na liscie
    float fButtonMarginY=0;

    boolean 	m_bNoScroll=false;						// przypadek listboxa bez scrolla
    boolean 	m_bResizeOnHideScroll=true;	// czy skalowac listboxa przy chowaniu scrolla

    boolean 	m_bCapacityUpdated=false;		// wskaznik czy trzeba dac OnSetCapacity()

    /**
     * Last state passed to ShowScroll; SetSize reads it to decide whether the list gives up width
     * to the scroll bar.
     */
    boolean 	bScrollVisible=true;

    /**
     * Codes matching the literal values 0 to 3 that OnUICommand assigns by sender id.
     */
    static final int ID_UP=0;
    static final int ID_DOWN=1;
    static final int ID_THUMB=2;
    static final int ID_BUTTON=3;

    void SetAutoShowScroll(boolean bAuto)
    {
        bAutoShowScroll=bAuto;
    }

    int GetItemCount(){return nItemCount;};

    void SetCapacity(int nNewCapacity)
    {
        m_nCapacity=nNewCapacity;
        //dopiero w onframe, bo przy loadowaniu WasLoadedOk daje jeszcze false
        m_bCapacityUpdated=true;
    }

    /**
     * Resizes the listbox so m_nCapacity template-height rows fit, each with a margin above and
     * below, then queues a fresh layout and thumb sizing. Returns at once while components are
     * missing.
     */
    void OnSetCapacity()
    {
        if( !WasLoadedOk() )
            return;		// nie gotowe, loadowanie nie wczytane

        Vector vNewSize =GetSize();

        // Margin in logic units; it is rescaled from a 768 base only on the screen ids tested
        // below.
        float fLogicPixels=fButtonMarginY;

        // On these screen ids the loaded capacity is replaced: 11 rows at screen height 600 and 12
        // otherwise, one fewer for id 6 and three fewer for ids 34 and 33. For example, id 34 at
        // height 1080 gives 12 - 3 = 9.
        if(RallyMainMenuModule.m_nCurUI==6
                ||	RallyMainMenuModule.m_nCurUI==4
                ||	RallyMainMenuModule.m_nCurUI==34
                ||	RallyMainMenuModule.m_nCurUI==33)
        {

            if(RallyGame.GetScreenHeight()==600)
            {
                // Scales the margin by height / 768; a margin of 4 at height 600 becomes 4 / 768 *
                // 600 = 3.125.
                fLogicPixels=fButtonMarginY / 768.0f * (float)RallyGame.GetScreenHeight();
                m_nCapacity=11;
            }
            else
            {
                fLogicPixels=fButtonMarginY / 768.0f * (float)RallyGame.GetScreenHeight();
                m_nCapacity=12;
            }

            if(RallyMainMenuModule.m_nCurUI==6)
                m_nCapacity--;

            if(RallyMainMenuModule.m_nCurUI==34 ||  RallyMainMenuModule.m_nCurUI==33)
            {
                m_nCapacity-=3;
            }
        }

        // Height is rows * template height + rows * 2 * margin; 12 rows of 30 with margin 3 give
        // 360 + 72 = 432.
        vNewSize.fY =m_nCapacity*m_btnMember.GetSize().fY;
        vNewSize.fY +=m_nCapacity*2*fLogicPixels;

		// Fixed extra padding at height 600 on ids 6 and 4: 8 units, plus 4 more for id 6.
		if(RallyMainMenuModule.m_nCurUI==6	||	RallyMainMenuModule.m_nCurUI==4)
		{
			if(RallyGame.GetScreenHeight()==600)
				vNewSize.fY +=8.0f;

			if(RallyMainMenuModule.m_nCurUI==6	&&	RallyGame.GetScreenHeight()==600)
				vNewSize.fY +=4.0f;
		}

        // Pending calls are disabled before the new zero-delay calls are queued, the same pattern
        // AddItem and RemoveItem use for ChangeScrollBarPos.
        UpdateLogicSizeAndPos(vNewSize,GetPos() );
        DisableCallMethod("OnSizeAndPos");
        DisableCallMethod("UpdateThumbSize");
        CallMethodIn("OnSizeAndPos",0);
        CallMethodIn("UpdateThumbSize",0 );
    }

    public void OnCreate()
    {
        ActivateOnModule();

        super.OnCreate();
    }


    public void OnFrame()
    {
        // Nothing runs until the base class marks the control initialised.
        if( !m_bInited )
            return;

        super.OnFrame();

        // Applies a capacity recorded by SetCapacity or Reload. The flag is cleared even when
        // OnSetCapacity returned early on missing components, so an incomplete listbox is not
        // retried every frame.
        if( m_bCapacityUpdated )
            OnSetCapacity();

        m_bCapacityUpdated=false;

        // zwolnij przechwycony thumb, gdy listbox nie jest widoczny
        if( m_bThumbCaptured && !IsActuallyVisible() )
        {
            ClearCaptureMouse();
            m_btnThumb.SetCheck( false );
            m_bThumbCaptured=false;
        }

        // dynamic graying out arrows
        if (GetSelection() == 0)
        {
            // Up is disabled only while item 0 is selected; with no selection GetSelection gives
            // -1, so up stays enabled.
            if( m_btnUp!=null )
                m_btnUp.SetDisabled( true );
        }
        else
        {
            if( m_btnUp!=null )
                m_btnUp.SetDisabled( false );
        }

        // Down is disabled while the last item is selected; for an empty list -1 equals nItemCount
        // - 1, so it is disabled too.
        if (GetSelection() == nItemCount - 1)
        {
            if( m_btnDown!=null )
                m_btnDown.SetDisabled( true );
        }
        else
        {
            if( m_btnDown!=null )
                m_btnDown.SetDisabled( false );
        }
    }

    /**
     * Empty bodies replace any inherited right-button handling, since super is not called.
     */
    void OnRBUp(float fMouseX,float fMouseY)
    {
    }
    void OnRBDown(float fMouseX,float fMouseY)
    {
    }

    /**
     * Appends a ready-made button and returns its index, or -1 for null. The thumb size and scroll
     * position are refreshed by zero-delay calls, and item layout waits for UpdateList at frame
     * end, so the new item is not positioned until then.
     */
    int AddItem( UIButton btnItem )
    {
        if( btnItem==null )
            return -1;

        vItems.addElement(btnItem);

        m_ctrlList.AddElement(btnItem);

        // Reload sets m_bCapacityUpdated, so the next OnFrame also recomputes the listbox height.
        Reload();
        nItemCount=vItems.size();

        CallMethodIn("UpdateThumbSize",0);	//rozmiar thumba
        DisableCallMethod("ChangeScrollBarPos");
        CallMethodIn("ChangeScrollBarPos",0);	//zmien pos scrolla aby odpowiadal aktualnemu wypelnieniu listy
        CallOnFrameEnd("UpdateList");		//pozycja itemkow

        // indexOf returns the first match, so adding a button that is already listed returns its
        // earlier index.
        return vItems.indexOf(btnItem);
    }

    /**
     * Builds an item from the template. The id ID_BUTTON makes OnUICommand treat it as a list
     * entry; the template's look and supervisor are applied first, and text, data and visibility
     * are set after Copy, so they replace anything Copy carried over.
     */
    int AddItem( String sText, Object data )
    {
        UIMenuButton btnNew=CreateButton();
        btnNew.m_sId="ID_BUTTON";
        btnNew.m_bListboxButton=true;

        m_btnMember.Copy(btnNew,m_btnMember);
        btnNew.m_cSupervisor=m_btnMember.m_cSupervisor;
        btnNew.m_bProcessNotify=true;
        btnNew.SetActive(true);
        btnNew.SetText(sText);
        btnNew.m_cData=data;
        btnNew.m_bVisible=true;
        return AddItem( btnNew );
    }

    UIMenuButton CreateButton()
    {
        return (UIMenuButton)CreateObject("UIMenuButton");
    }


    /**
     * Inserts at nIndex and shifts later items down; an index past the end makes
     * Vector.insertElementAt throw ArrayIndexOutOfBoundsException. The thumb and scroll position
     * are not refreshed here, and nFirstVisible is left as it is.
     */
    int InsertItem( UIButton btnItem, int nIndex )
    {
        if( btnItem==null || nIndex < 0 )
            return -1;

        vItems.insertElementAt(btnItem, nIndex );
        m_ctrlList.AddElement(btnItem);

        Reload();
        nItemCount=vItems.size();
        CallOnFrameEnd("UpdateList");
        return vItems.indexOf(btnItem);
    }

    /**
     * Same construction as the text overload of AddItem, except that m_bListboxButton is not set.
     */
    int InsertItem( String sText, Object data, int nIndex )
    {
        UIMenuButton btnNew=CreateButton();
        btnNew.m_sId="ID_BUTTON";

        m_btnMember.Copy(btnNew,m_btnMember);
        btnNew.m_cSupervisor=m_btnMember.m_cSupervisor;
        btnNew.m_bProcessNotify=true;
        btnNew.SetActive(true);
        btnNew.SetText(sText);
        btnNew.m_cData=data;
        btnNew.m_bVisible=true;

        return InsertItem( btnNew, nIndex );
    }

    /**
     * Hides the item, detaches it from the list control and removes it, then queues its deletion.
     * Out-of-range indices are ignored.
     */
    void RemoveItem( int nIndex )
    {
        if( (nIndex < 0) || (nIndex >= nItemCount) )
            return;

        UIWindow wnd=(UIWindow)vItems.elementAt(nIndex);

        wnd.Hide();
        m_ctrlList.RemoveChild(wnd);

        wnd.Remove();

        vItems.removeElementAt(nIndex );
        nItemCount=vItems.size();

        // Deletion is deferred, and happens after the item has already left vItems and the list
        // control.
        wnd.CallMethodIn("delete",0);

        // correct the topmost visible item position
        int nLastFirstVisible = nItemCount - m_nCapacity;
        // Scrolls back one row when the removed item was the top visible one or the window now
        // runs past the end. Example: 10 items, capacity 4, top 6; after removal 9 remain, the
        // last valid top is 5, and nFirstVisible drops to 5.
        if( (nIndex == nFirstVisible ) || (nFirstVisible > nLastFirstVisible) )
        {
            if (nFirstVisible > 0)
                nFirstVisible--;
        }
        CallMethodIn("UpdateThumbSize",0);	//rozmiar thumba
        DisableCallMethod("ChangeScrollBarPos");
        CallMethodIn("ChangeScrollBarPos",0);	//zmien pos scrolla aby odpowiadal aktualnemu wypelnieniu listy
        CallOnFrameEnd("UpdateList");		//pozycja itemkow
    }

    /**
     * Checks only the item at nIndex, clears every other item, then calls Notify with code 3.
     * Negative indices and disabled items leave the selection unchanged.
     */
    void SetSelection( int nIndex )
    {
        if( nIndex<0 )
            return;

        if( ((UIButton)vItems.elementAt(nIndex)).m_bDisabled )
            return;

        for( int i = 0; i < nItemCount; i++ )
            SetButtonCheck( (UIButton)vItems.elementAt(i),false);

        if( (nIndex > -1) && (nIndex < nItemCount) )
            SetButtonCheck( (UIButton)vItems.elementAt(nIndex),true );

        Notify( this,3 );
    }

    /**
     * The button is activated around SetCheck and Reload and then returned to its previous active
     * state; a disabled button always ends up unchecked.
     */
    void SetButtonCheck( UIButton cBtn, boolean bCheck )
    {
        boolean bActive = cBtn.m_bActive;
        cBtn.SetActive( true );
        cBtn.SetCheck( bCheck );
        if (cBtn.m_bDisabled)
            cBtn.SetCheck( false );
        cBtn.Reload();
        cBtn.SetActive( bActive );
    }

    /**
     * Checks btnSel and unchecks the rest, touching only buttons whose state changes. Unlike the
     * index overload it sends no notification, and a button not in the list simply clears the
     * selection.
     */
    void SetSelection( UIButton btnSel )
    {
        UIButton btn;

        for( int i = 0; i < nItemCount; i++ )
        {
            btn=(UIButton)vItems.elementAt(i);
            if( btn==btnSel )
            {
                if( !btn.GetCheck() )
                    SetButtonCheck( btn,true );
            }
            else if( btn.GetCheck() )
                SetButtonCheck( btn, false );
        }
    }

    /**
     * Index of the first checked item, or -1 if none; GetSelected scans the same way but returns
     * the button, or null.
     */
    int GetSelection()
    {
        boolean bCheck=false;
        for( int i = 0; i < nItemCount; i++ )
        {
            bCheck=((UIButton)vItems.elementAt(i)).m_bChecked;
            if( bCheck )
                return i;
        }
        return -1;
    }

    UIButton GetSelected()
    {
        boolean bCheck=false;
        for( int i = 0; i < nItemCount; i++ )
        {
            bCheck=((UIButton)vItems.elementAt(i)).m_bChecked;
            if( bCheck )
                return (UIButton)vItems.elementAt(i);
        }
        return null;
    }

    int FindItem( UIButton btnToFind )
    {
        return vItems.indexOf( btnToFind );
    }

    /**
     * Command 1 from an item selects it; command 0 is dispatched by sender id to the scroll, thumb
     * or item handlers. Both paths then reach the base handler.
     */
    void OnUICommand( UIWindow cSender, int nCommand )
    {
        int nID=-1;

        if (nCommand == 1 && cSender.m_sId.equals("ID_BUTTON"))
        {
            SetSelection(GetIndexOf((UIButton) cSender));
        }

        if (nCommand == 0)
        {
            if( cSender.m_sId.equals("ID_UP") )
                nID=0;

            if( cSender.m_sId.equals("ID_DOWN") )
                nID=1;

            if( cSender.m_sId.equals("ID_THUMB") )
                nID=2;

            // Item presses select through OnListButton here, so case 3 below has nothing left to
            // do.
            if( cSender.m_sId.equals("ID_BUTTON") ) //wewnetrzne buttony listboxa
            {
                nID=3;
                OnListButton( (UIButton)cSender );
            }

            switch ( nID )
            {
                case 0:
                    OnScrollUp();
                    break;
                case 1:
                    OnScrollDown();
                    break;
                case 2:
                    OnThumb();
                    break;
                case 3:
                    break;
            }
        }
        super.OnUICommand( cSender, nCommand );
    }

    /**
     * Nothing to do on a thumb command; dragging is driven by m_bThumbCaptured in OnMouseMove.
     */
    void OnThumb()
    {
    }

    void OnListButton( UIButton button )
    {
        SetSelection( GetIndexOf(button) );
    }

    /**
     * Moves the window down one row and stops once the last item is in the bottom row; 10 items
     * with capacity 4 allow tops 0 to 6. Any accumulated axis delta is reset.
     */
    void OnScrollDown()
    {
        m_fMouseAxisDelta = 0.f;
        int nLastFirstVisible = nItemCount - m_nCapacity;
        if (nFirstVisible < nLastFirstVisible)
        {
            nFirstVisible++;
            //na onframeend update widoków
            CallOnFrameEnd( "UpdateList");
        }
    }
    void OnScrollUp()
    {
        m_fMouseAxisDelta = 0.f;

        if( nFirstVisible > 0 )
        {
            nFirstVisible--;
            //na onframeend update widoków
            CallOnFrameEnd( "UpdateList");
        }
    }

    float m_fMouseAxisDelta=0.0f;
    boolean m_bScrolingInProgress=false;


    /**
     * Accumulates deltas and scrolls one row only when the total exceeds the thumb height divided
     * by the capacity; a 60-unit thumb with capacity 4 needs more than 15. The total resets only
     * when a step happens.
     */
    void OnScrollUp(float fDelta)
    {
        m_fMouseAxisDelta+=fDelta;
        Vector vThumbSize=m_btnThumb.GetSize();
        if (vThumbSize.fY/m_nCapacity  < m_fMouseAxisDelta)
            OnScrollUp();
    }

    /**
     * Mirror of the overload above: the delta must pass the same threshold in the negative
     * direction.
     */
    void OnScrollDown(float fDelta)
    {
        m_fMouseAxisDelta+=fDelta;
        Vector vThumbSize=m_btnThumb.GetSize();
        if (vThumbSize.fY/m_nCapacity < -m_fMouseAxisDelta)
            OnScrollDown();
    }

    //callback na zmiane nFirstVisible
    void UpdateList()
    {
        // hide items waiting at the left...
        int i;
        // Items before and after the visible window are hidden and deactivated so they take no
        // input.
        for( i = 0; i < nFirstVisible; i++ )
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.Hide();
            wndTmp.SetActive(false);
        }
        // ... and at the right
        for( i = nFirstVisible + m_nCapacity; i < nItemCount; i++ )
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.Hide();
            wndTmp.SetActive(false);
        }

        // In auto mode the scroll bar is shown only when the items overflow the capacity;
        // ShowScroll may also resize the listbox.
        if( bAutoShowScroll )
            if( nItemCount <= m_nCapacity )
                ShowScroll( false );
            else
                ShowScroll( true );

        // Rows start one margin below the first position, and each row advances by its height plus
        // two margins; margin 3 and height 30 put rows at 3, 39 and 75.
        Vector pos=new Vector(vItemsFirstPos);
        pos.fY +=fButtonMarginY;

        // For an empty list the hiding above still runs, but nothing is laid out and the thumb
        // position is left as it was.
        if( nItemCount==0 )
            return;

        // show and position visible items
        int j;
        // Stops at the capacity or at the end of the list, whichever comes first.
        for( i = nFirstVisible, j=0; (i < nFirstVisible + m_nCapacity) && (i != nItemCount); i++, j++)
        {
            UIWindow wndTmp = (UIWindow)vItems.elementAt(i);
            wndTmp.SetRelativePos(pos);
            // Each visible item gets its logic size and position updated and is reloaded before
            // its height sets the next row's offset.
            wndTmp.UpdateLogicSizeAndPos(wndTmp.GetSize(),wndTmp.GetPos() );
            wndTmp.ReloadSizeAndPos();
            wndTmp.Reload();
            pos.fY =pos.fY+wndTmp.GetSize().fY+2*fButtonMarginY;
            // Items are shown only while the listbox itself is visible; otherwise every row stays
            // hidden and inactive.
            if( IsVisible() )
            {
                wndTmp.Show();
                wndTmp.SetActive(true);
            }
            else
            {
                wndTmp.Hide();
                wndTmp.SetActive(false);
            }
        }

        //pozycja suwaka
        ChangeScrollBarPos();
    }


    void EnsureVisible( int nPos )
    {
        EnsureVisible( nPos, false );
    }


    /**
     * Moves the window the least distance that brings nPos into view: above the window it becomes
     * the top row, below it the bottom row. Example: capacity 4, top 2, nPos 8 gives top 8 - 3 =
     * 5. bInstant lays out now instead of at frame end; out-of-range positions are ignored.
     */
    void EnsureVisible( int nPos, boolean bInstant )
    {
        if( (nPos < 0) || (nPos >= nItemCount) )
            return;

        int nLastFirstVisible = nItemCount - m_nCapacity;
        if( nPos < nFirstVisible )
        {
            nFirstVisible = nPos;
            if( bInstant )
                UpdateList();
            else
                CallOnFrameEnd( "UpdateList");
        }
        else if( nPos >= nFirstVisible + m_nCapacity )
        {
            nFirstVisible = nPos - (m_nCapacity-1);
            if( bInstant )
                UpdateList();
            else
                CallOnFrameEnd( "UpdateList");
        }
    }

    //pokaz/schowaj scroll
    void ShowScroll( boolean bShow )
    {
        if( m_bNoScroll )	//listbox bez scrolla
            return;

        // Showing activates every scroll part that is present and shows both arrows, while the
        // thumb's visibility is set by UpdateThumbSize; hiding deactivates and hides all four.
        // Missing parts are skipped.
        if( bShow )
        {
            bScrollVisible=true;
            if( m_btnUp!=null )
            {
                m_btnUp.SetActive( true );
                m_btnUp.Show();
            }

            if( m_btnDown!=null )
            {
                m_btnDown.SetActive( true );
                m_btnDown.Show();
            }

            if( m_ctrlScroll!=null )
            {
                m_ctrlScroll.Hide();
                m_ctrlScroll.SetActive( true );
            }

            if( m_btnThumb!=null )
            {
                m_btnThumb.Hide();
                m_btnThumb.SetActive( true );

            }
        }
        else
        {
            bScrollVisible=false;

            if( m_btnUp!=null )
            {
                m_btnUp.SetActive( false );
                m_btnUp.Hide();
            }

            if( m_btnDown!=null )
            {
                m_btnDown.SetActive( false );
                m_btnDown.Hide();
            }

            if( m_ctrlScroll!=null )
            {
                m_ctrlScroll.SetActive(false);
                m_ctrlScroll.Hide();
            }

            if( m_btnThumb!=null )
            {
                m_btnThumb.SetActive( false );
                m_btnThumb.Hide();
            }
        }

        // Redoing the layout lets the list take back or give up the scroll bar's width.
        if( m_bResizeOnHideScroll )	//czy zmiana widocznosci scrolla powoduje przeskalowanie
            ForceUpdateSize();
    }

    //wymuszone uaktualnienie rozmiarów dzieci
    void ForceUpdateSize()
    {
        // Without clearing the cache, SetSize would return early because the size is the same.
        vPrevSize=null;
        SetSize( GetSize() );
    }

    /**
     * Removes from the front until the list is empty; each removal also queues its own refreshes
     * and deletion.
     */
    void Clear()
    {
        while( nItemCount>0 )
            RemoveItem(0);
    }

    /**
     * Bounds are checked against the vector itself; returns null for any index outside it.
     */
    UIButton GetItem( int nIndex )
    {
        if( (nIndex<0)||(nIndex>=vItems.size()) )
            return null;

        return (UIButton)vItems.elementAt(nIndex);
    }

    int GetIndexOf( UIButton cButton )
    {
        return vItems.indexOf( cButton );
    }

    //m_nCapacity from file
    boolean Load(ParseKeyword key)
    {
        // Reads ListBoxCapacity from the direct children before the base class loads the rest, and
        // the last such keyword wins. Always returns true.
        for(ParseKeyword paramKey=key.GetChild();paramKey!=null; paramKey=paramKey.GetNext() )
        {
            if( paramKey.Equals("ListBoxCapacity") )
                m_nCapacity=paramKey.GetIParam(0);
        }

        super.Load(key);
        return true;
    }

    public void OnInit()
    {
        // Sub-controls are found by id in the loaded layout.
        m_ctrlList =(UIControlObject )GetElem("ID_LIST");

        m_ctrlScroll =(UIControlObject )GetElem("ID_SCROLL");

        //scroll nie jest UIListBoxScrollBar - zamien go
        if( m_ctrlScroll!=null && !(m_ctrlScroll instanceof UIListBoxScrollBar) )
        {
            GameObject.CrashLogWarningD("ID_SCROLL Should be an instance of class UIListBoxScrollBar, it will be changed" );

            // A scroll control of another class is replaced by a UIListBoxScrollBar copied from
            // it. The new control is added before the old one is removed and its deletion queued,
            // and m_ctrlScroll then points at the new control.
            UIListBoxScrollBar cScroll=(UIListBoxScrollBar)CreateObject("UIListBoxScrollBar");
            cScroll.m_sClassName="UIListBoxScrollBar";

            cScroll.Copy(cScroll,m_ctrlScroll);
            AddElement( cScroll );	//dodaj gdy juz ustawiony

            m_ctrlScroll.Remove();

            m_ctrlScroll.CallMethodIn("delete",0);//skasuj stary

            m_ctrlScroll=cScroll;
        }

        m_btnUp =(UIButton)GetElem("ID_UP");
        m_btnDown =(UIButton)GetElem("ID_DOWN");
        m_btnThumb =(UIButton)GetElem("ID_THUMB");
        m_btnMember =(UIButton)GetElem("ID_BUTTON");

        // Without a complete component set, setup stops here: the template is not hidden, and the
        // base OnInit, capacity and mouse-axis registration are skipped.
        if( !WasLoadedOk() )
        {
            Tools.CrashLogWarning("" + this + " nie zaladowano wszystkich komponentow!!!" );
            return;
        }

        m_btnMember.SetVisible(false);
        m_btnMember.SetActive(false);
        m_btnMember.m_bProcessNotify=false;

        // A missing scroll control means a listbox without scrolling; WasLoadedOk has already
        // required the arrows and thumb to be missing as well.
        m_bNoScroll=(m_ctrlScroll==null);

        super.OnInit();

        // Records the loaded capacity so that the first OnFrame applies it.
        SetCapacity( m_nCapacity );

        RegisterMouseAxisRequest();
    }

    /**
     * True when the template and the list exist and the four scroll parts are either all present
     * or all absent; a partial set fails.
     */
    boolean WasLoadedOk()
    {
        if( m_btnMember!=null && m_ctrlList!=null
                &&
                (
                        (
                                ( (m_btnUp!=null) && (m_btnDown!=null) && (m_btnThumb!=null) && (m_ctrlScroll!=null) )
                        )
                        ||
                        (
                                (m_btnUp==null) && (m_btnDown==null) && (m_btnThumb==null) && (m_ctrlScroll==null)
                        )
                )
          )
            return true;
        else
            return false;
    }

    /**
     * Every reload also flags a capacity recompute for the next frame and drops focus.
     */
    public void Reload()
    {
        m_bCapacityUpdated=true;
        super.Reload();

        SetFocus(false);
    }

    /**
     * Last size accepted by SetSize; null forces the next SetSize to lay out again, which is what
     * ForceUpdateSize and SetPos rely on.
     */
    Vector vPrevSize=null;

    /**
     * Sets the size through the base class only, bypassing the size cache and child layout below.
     */
    public void SuperSetSize( Vector vSize )
    {
        super.SetSize(vSize);
    }

    //rozmiar cache'owany w vPrevSize
    public void SetSize( Vector vSize )
    {
        if( !m_bInited )
            return;

        //sam rozmiar sie nie zmienil
        if( vPrevSize!=null && vPrevSize.IsEqual(vSize) )
            return;

        vPrevSize=new Vector(vSize);

        super.SetSize(vSize);

        if( !WasLoadedOk() )
            return;

        // The width is split: the scroll bar keeps its own width at full height and sits at the
        // right edge, and the list takes the rest. Width 300 with a 20-wide scroll gives a
        // 280-wide list and the scroll at x 280.
        Vector vScrollSize=null;

        if( !m_bNoScroll )
        {
            vScrollSize=m_ctrlScroll.GetSize();

            // A control of zero size has OnSizeAndPos run first so its width is usable.
            if( vScrollSize.Len()==0 )
            {
                m_ctrlScroll.OnSizeAndPos();
                vScrollSize=m_ctrlScroll.GetSize();
            }
        }
        else
        {
            vScrollSize=new Vector();
        }

        vScrollSize.fY =vSize.fY;

        Vector vListSize=new Vector(vSize);
        // With the scroll bar hidden and resizing enabled, the list keeps the full width.
        if (m_bResizeOnHideScroll && !bScrollVisible)
        {
            vListSize.fX-=0;
        }
        else
        {
            vListSize.fX-=vScrollSize.fX;
        }

        // The template takes the list width, so items copied from it span the list.
        Vector vBtnSize=m_btnMember.GetSize();

        if( vBtnSize.Len()==0 )
        {
            m_btnMember.OnSizeAndPos();
            vBtnSize=m_btnMember.GetSize();
        }

        vBtnSize.fX =vListSize.fX;

        m_ctrlList.SetSize( vListSize );
        m_ctrlList.SetRelativePos(Vector.Zero);
        m_ctrlList.UpdateLogicSizeAndPos(vListSize,m_ctrlList.GetPos());

        if( !m_bNoScroll )
        {
            m_ctrlScroll.SetSize( vScrollSize );
            m_ctrlScroll.SetRelativePos(Vector.GiveTemp(vListSize.fX,0,0));
            m_ctrlScroll.UpdateLogicSizeAndPos(vScrollSize,m_ctrlScroll.GetPos());
        }

        m_btnMember.SetSize(vBtnSize);
        m_btnMember.SetRelativePos(Vector.Zero);
        m_btnMember.UpdateLogicSizeAndPos(vBtnSize,m_btnMember.GetPos());

        // The up button always gets OnSizeAndPos, twice when its size was zero; the thumb and down
        // button get it only when unsized.
        if( !m_bNoScroll )
        {
            if( m_btnUp.GetSize().Len()==0 )
                m_btnUp.OnSizeAndPos();
            m_btnUp.OnSizeAndPos();

            if( m_btnThumb.GetSize().Len()==0 )
                m_btnThumb.OnSizeAndPos();

            if( m_btnDown.GetSize().Len()==0 )
                m_btnDown.OnSizeAndPos();
        }

        //pozycje itemków wewnetrznych mogly sie zmienic
        CallOnFrameEnd("UpdateList");
    }

    /**
     * Moving clears the cached size so the next SetSize lays out the children again.
     */
    public void SetPos(Vector v)
    {
        vPrevSize=null;
        super.SetPos(v);
    }

    /**
     * Passes ConfirmEdit on to every sub-control, and to the scroll parts only when they are
     * present.
     */
    void ConfirmEdit()
    {
        super.ConfirmEdit();

        m_ctrlList.ConfirmEdit();
        m_btnMember.ConfirmEdit();

        if( !m_bNoScroll )
        {
            m_ctrlScroll.ConfirmEdit();
            m_btnUp.ConfirmEdit();
            m_btnThumb.ConfirmEdit();
            m_btnDown.ConfirmEdit();
        }
    }

    void SetActive( boolean bActive )
    {
        super.SetActive(bActive);

        // Before the components load there is no template to keep inactive.
        if( !WasLoadedOk() )
            return;

        // wzorcowy przycisk zawsze nieaktywny
        if( bActive )
            m_btnMember.SetActive(false);
    }

    /**
     * Only a release is handled, and it clears m_bScrolingInProgress.
     */
    public void OnInputMouseButton(int nButton, int nState)
    {
        if (nState == 0) //released
        {
            m_bScrolingInProgress=false;
        }
    }

    /**
     * Axis input scrolls one row only when the cursor is over the listbox or its scroll bar and
     * the listbox is actually visible. On axis 2 a negative delta scrolls up and any other scrolls
     * down; other axes are ignored.
     */
    void OnInputMouseAxis(int nAxis, int nDelta)
    {
        if( ( IsCursorInUIWindow() || ((m_ctrlScroll != null) && m_ctrlScroll.IsCursorInUIWindow()) )  && IsActuallyVisible() )
        {
            switch (nAxis)
            {
                case 2:
                    if (nDelta < 0)
                        OnScrollUp();
                    else OnScrollDown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Swaps text and data with the next item rather than moving buttons, so the buttons keep their
     * places, and the selection then follows to the next index. Nothing happens with no selection
     * or at the last item.
     */
    void MoveSelectedDown()
    {
        int nSelect=GetSelection();
        if( nSelect<0 )
            return;

        UIButton cItem=GetItem(nSelect);
        UIButton cNextItem=GetItem(nSelect+1);
        if( cNextItem==null )
            return;

        String sTempString;
        Object cTempObject;

        sTempString = cItem.GetText();
        cTempObject = cItem.m_cData;

        cItem.SetText( cNextItem.GetText() );
        cItem.m_cData = cNextItem.m_cData;

        cNextItem.SetText( sTempString );
        cNextItem.m_cData = cTempObject;

        // set selection
        SetSelection(nSelect+1);
    }

    /**
     * Mirror of MoveSelectedDown; index 0 or no selection leaves the list unchanged.
     */
    void MoveSelectedUp()
    {
        int nSelect=GetSelection();
        if( nSelect<=0 )
            return;

        UIButton cItem=GetItem(nSelect);
        UIButton cPrevItem=GetItem(nSelect-1);
        if( cPrevItem==null )
            return;

        String sTempString;
        Object cTempObject;

        sTempString = cItem.GetText();
        cTempObject = cItem.m_cData;

        cItem.SetText( cPrevItem.GetText() );
        cItem.m_cData = cPrevItem.m_cData;

        cPrevItem.SetText( sTempString );
        cPrevItem.m_cData = cTempObject;

        // set selection
        SetSelection(nSelect-1);
    }

    /**
     * With focus, the arrow keys move the selection one step, play the new item's check sound and
     * keep it in view. At either end the selection stays put. With nothing selected, down selects
     * item 0, while up passes -1 to EnsureVisible, which ignores it.
     */
    void OnKeyPressed(int nKey, char nAsci)
    {
        if (m_bFocus)
        {
            int nSelection = GetSelection();
            switch(nKey)
            {
                case 200: // strzalka w gore
                    if(nSelection > 0)
                    {
                        nSelection--;
                        SetSelection(nSelection);
                        UIButton cBtn = GetSelected();
                        if (cBtn != null)
                        {
                            cBtn.m_bPlayCheckSound=true;
                            cBtn.OnCheckSound();
                        }
                    }
                    EnsureVisible(nSelection);
                    break;
                case 208: // strzalka w dol
                    if(nSelection < GetItemCount() - 1)
                    {
                        nSelection++;
                        SetSelection(nSelection);
                        UIButton cBtn = GetSelected();
                        if (cBtn != null)
                        {
                            cBtn.m_bPlayCheckSound=true;
                            cBtn.OnCheckSound();
                        }
                    }
                    EnsureVisible(nSelection);
                    break;
            }
        }
    }

    /**
     * Releasing any key disables the deferred OnScrollUp and OnScrollDown calls.
     */
    void OnKeyReleased(int nKey, char nAsci)
    {
        super.OnKeyReleased(nKey, nAsci);
        DisableCallMethod("OnScrollUp");
        DisableCallMethod("OnScrollDown");
    }

    //pozycja i rozmiar suwaka
    float fSliderSize=0.f;
    /**
     * Track start and thumb travel set by UpdateSliderSizes; the no-thumb length also counts the
     * thumb's own height.
     */
    float fSliderPos=0.f;
    float fSliderSizeNoThumb=0.f;

    //scroll bar
    boolean m_bThumbCaptured=false;
    /**
     * Last mouse position seen by the scroll bar; each drag step moves the thumb by the change
     * since that position.
     */
    Vector m_vInitialPos=new Vector();

    /**
     * A press on the thumb captures the mouse for dragging. A press elsewhere on the track, but
     * not on an arrow, pages the thumb by a fixed step and recomputes nFirstVisible. The press
     * position is stored before any early return.
     */
    void OnLBDownScrollBar(float fMouseX, float fMouseY)
    {
        m_vInitialPos.Set( fMouseX, fMouseY, 0 );

        if( !m_bActive )
        {
            return;
        }

        if( !m_btnThumb.IsVisible() )
        {
            return;
        }

        if( !CanProcessMouse() )
        {
            return;
        }

        if( m_btnThumb.IsCursorInUIWindow() )
        {
            CaptureMouse();
            m_bThumbCaptured = true;
        }
        else
        {
            if( m_btnUp.IsCursorInUIWindow() || m_btnDown.IsCursorInUIWindow() )
            {
                return;
            }

            // klikniecie w pasek przesuwa thumb o wiele elementow
            Vector vPos=m_btnThumb.GetPos();

            if( nItemCount>0 )
            {
                // The step is (capacity - 1) rows' share of the scroll height; capacity 5, a
                // 200-unit scroll and 40 items give 4 * 200 / 40 = 20. Clicks below the thumb's
                // top move it down and others move it up.
                float fDelta = (m_nCapacity-1) * m_ctrlScroll.GetSize().fY
                        / nItemCount;

                // zobacz czy ponizej czy powyzej thumba
                if( fMouseY>vPos.fY )
                {
                    float frsY = m_btnThumb.GetRealSize( ).fY;
                    // Moving past the end of travel places the thumb at a bound computed from the
                    // scroll, thumb and arrow sizes; moving up is clamped to the track start.
                    vPos.fY +=fDelta;
                    if (vPos.fY>fSliderPos+fSliderSize)
                    {
                        vPos.fY=fSliderPos+m_ctrlScroll.GetSize().fY -m_btnThumb.GetRealSize().fY -m_btnUp.GetRealSize().fY * 2;

                    }
                }
                else
                {
                    vPos.fY -=fDelta;
                    if (vPos.fY<fSliderPos)
                        vPos.fY=fSliderPos;
                }

                // The thumb is placed first, and nFirstVisible is then derived from its position.
                m_btnThumb.SetRealPos( vPos );
                OnChangeThumbPos();
            }
        }
    }

    /**
     * Ends a drag when the button is released over the control, but only while it is active and
     * actually visible.
     */
    void OnLBUp(float fMouseX, float fMouseY)
    {
        if( m_bActive && IsActuallyVisible() )
        {
            ClearCaptureMouse();
            m_btnThumb.SetCheck( false );
            m_bThumbCaptured=false;
        }
    }

    /**
     * Same release handling as OnLBUp for a release outside the control.
     */
    void OnLBUpOut(float fMouseX, float fMouseY)
    {
        if( m_bActive && IsActuallyVisible() )
        {
            ClearCaptureMouse();
            m_btnThumb.SetCheck( false );
            m_bThumbCaptured=false;
        }
    }

    /**
     * Moves outside the control still drive the drag, so a captured thumb follows the cursor off
     * the listbox.
     */
    void OnMouseMoveOut(float fMouseX, float fMouseY,int iButtonsFlags)
    {
        OnMouseMove(fMouseX,fMouseY,iButtonsFlags);
    }

    // przeciaganie thumba
    void OnMouseMove(float fMouseX, float fMouseY,int iButtonsFlags)
    {
        // A hidden scroll bar ends any drag.
        if( !m_ctrlScroll.IsActuallyVisible() )
        {
            m_bThumbCaptured=false;
            ClearCaptureMouse();
            return;
        }

        if( m_bThumbCaptured )
        {
            Vector vPos=m_btnThumb.GetPos();
            // The thumb moves by the vertical mouse change. A move that would leave the range
            // fSliderPos to fSliderPos + fSliderSize is dropped, but the reference position still
            // advances.
            vPos.fY +=fMouseY-m_vInitialPos.fY;

            if( vPos.fY>=fSliderPos && vPos.fY<=fSliderPos+fSliderSize )
                m_btnThumb.SetRealPos( vPos );

            m_vInitialPos.fY=fMouseY;
            OnChangeThumbPos();
        }
    }

    /**
     * Top index from the last thumb-driven change; -1 until the first one.
     */
    int _nPrevFirstVisible=-1;

    void OnChangeThumbPos()
    {
        UpdateSliderSizes();

        // Thumb offset as a fraction of travel, scaled to count - capacity + 1 steps and
        // truncated. With 20 items and capacity 5, a fraction of 0.5 gives (int)(0.5 * 16) = 8; a
        // fraction of 1 gives 16, which the check below lowers to 15.
        float fThumbPos = (m_btnThumb.GetPos().fY-fSliderPos)/fSliderSize;

        nFirstVisible = (int)(fThumbPos * ( GetItemCount()-m_nCapacity+1));

        if( nFirstVisible +m_nCapacity> GetItemCount() )
            nFirstVisible--;

        // Only a changed top index, or the first change, triggers a relayout.
        if( nFirstVisible!=_nPrevFirstVisible
                || _nPrevFirstVisible==-1 )
        {
            m_bSettingSelectionByThumb=true;
            CallOnFrameEnd("UpdateList");
            _nPrevFirstVisible=nFirstVisible;
        }
    }

    /**
     * Places the thumb from nFirstVisible at top / (count - capacity) of the travel past
     * fSliderPos. Top 3 of 10 items with capacity 4 and travel 120 puts it 3 / 6 * 120 = 60 below
     * the track start.
     */
    void ChangeScrollBarPos()
    {
        if( m_bSettingSelectionByThumb==true )	//zmieniaj pozycje thumba tylko przy zmianach nFirstVisible nie od thumba
        {
            m_bSettingSelectionByThumb=false;
            return;
        }

        UpdateSliderSizes();

        float fThumbPos = nFirstVisible/((float)GetItemCount()-m_nCapacity);
        Vector vPos=m_btnThumb.GetPos();
        vPos.fY =fThumbPos*fSliderSize +fSliderPos;
        m_btnThumb.SetRealPos(vPos);
    }

    /**
     * The track starts below the up arrow; travel is the scroll height minus the thumb and both
     * arrows, for example 200 - 30 - 20 - 20 = 130.
     */
    void UpdateSliderSizes()
    {
        fSliderPos=m_ctrlScroll.GetPos().fY+m_btnUp.GetSize().fY;
        fSliderSize=m_ctrlScroll.GetSize().fY-m_btnThumb.GetSize().fY-m_btnUp.GetSize().fY-m_btnDown.GetSize().fY;
        fSliderSizeNoThumb=m_ctrlScroll.GetSize().fY-m_btnUp.GetSize().fY-m_btnDown.GetSize().fY;
    }

    /**
     * The thumb height is the track share capacity / count, but at least m_fMinThumbRelSize of the
     * track; without overflow it is 0 and the thumb is hidden. A 160 track with capacity 4 and 32
     * items gives 20, above the minimum of 8.
     */
    void UpdateThumbSize()
    {
        // A pending call is disabled first. A zero track length queues another try, since the
        // scroll size may not be known yet, while this pass still runs with the zero value.
        DisableCallMethod("UpdateThumbSize");

        UpdateSliderSizes();

        if( fSliderSizeNoThumb==0.f )
            CallMethodIn("UpdateThumbSize",0); //rozmiar scrolla jeszcze nieznany, sprobuj ponownie

        float fThumbSizeY=0.f;
        if ( nItemCount > m_nCapacity )
        {
            fThumbSizeY = fSliderSizeNoThumb * ((float)m_nCapacity/nItemCount);

            float fMinSize = m_fMinThumbRelSize*fSliderSizeNoThumb;
            if (fThumbSizeY < fMinSize)
                fThumbSizeY = fMinSize;
        }

        Vector vSize=m_btnThumb.GetSize();
        vSize.fY =fThumbSizeY;
        m_btnThumb.SetRealSize(vSize);

        if( fThumbSizeY==0.f )
            m_btnThumb.Hide();
        else
            m_btnThumb.Show();
    }

    //UIWindow override
    void Copy(UIWindow cWndDest, UIWindow cWndSrc)
    {
        // The capacity goes through SetCapacity, so the destination applies it on its next frame;
        // both casts require listbox windows.
        UIListBox cDest = (UIListBox)cWndDest;
        UIListBox cSrc = (UIListBox)cWndSrc;

        cDest.SetCapacity(cSrc.m_nCapacity);

        super.Copy( cDest, cSrc );
    }

    /**
     * Trims from the end, or appends empty items with null data, until the count matches; a
     * negative count empties the list.
     */
    static void ListSetItemCount(UIListBox cList, int nCount)
    {
        while (nCount < cList.GetItemCount())
            cList.RemoveItem(cList.GetItemCount() - 1);

        while (nCount > cList.GetItemCount())
            cList.AddItem("", null);
    }
}
