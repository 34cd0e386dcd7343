/**
 * A drop-down selector built on Button: Init adds an arrow button and a hidden item list as
 * children. AddString appends item buttons to the list. Clicking the arrow shows the list and
 * switches to the ListActive state, which captures the mouse. Choosing an item stores the
 * selection, shows its text on the box and reports the box through CallOnButton; ExitList then
 * hides the list and returns to Idle.
 */
public class ComboBox extends Button {
	ComboBoxList List_Item = null;
	Button Button_Arrow = null;
	
	static final float P256 = 1f / 256.0f;
	
	static final int ID_LIST_DES = 20000;
	/**
	 * Item buttons get IDs from 60000 upward, above the list and arrow IDs, which is how
	 * ListActive tells item clicks apart from other clicks.
	 */
	static final int ID_LIST_ITEM = 60000;
	static final int ID_BTN_ARROW = 20001;

	int iCount = 0;
	boolean bListIsActive = false;
	
	// wielkosc listy wyrazona w ilosci pokazywanych elementow
	int iMaxVisibilityItem = 5;
	float fMaxSizeItem = 16.0f;
	/**
	 * Holds the index last passed to SetSelect; it is 1 until then.
	 */
	int iIndexSelect = 1;

//-----------------------------------------------------------------------------
	void Init(final UIElement data, Module module) {
		super.Init(data, module);
		
		CreateArrow();
		// The arrow must exist first, because the list width adds the arrow's width.
		CreateListCombo();
		
		List_Item.ShowScroll(false);
	}
	
	/**
	 * Scratch vector reused by CreateArrow and CreateListCombo; because it is per instance, boxes
	 * do not share it.
	 */
	private final Vector m_vrTmp = new Vector();	// non-static
//-----------------------------------------------------------------------------
	void CreateArrow() {
		// pierwszy Button - strzalka 
		Button_Arrow = (Button) CreateObject("Button");
		AddChildWnd(Button_Arrow, this.wndRoot);
		AddChild(Button_Arrow);
		Button_Arrow.Init(new UIElement(ID_BTN_ARROW, 0, new Vector(0, 0, 0), new Vector(32, 32, 0),	// x,y,z
				"Data/Menu/guzik_dol.png", "Data/Menu/guzik2_dol.png", "Data/Menu/guzik_dol.png", "Data/Menu/guzik2_dol.png",
				1, ""), module);
		Button_Arrow.Show();
		m_vrTmp.Set(GetSize());
		m_vrTmp.fZ = 0.0f;
		// Places the arrow at the box's right edge, raised by its own height: a 100x32 box with a
		// 32x32 arrow puts it at (100, 0).
		m_vrTmp.fY -= Button_Arrow.GetSize().fY;
		Button_Arrow.SetRelativePos(m_vrTmp);
	}
//-----------------------------------------------------------------------------
	void CreateListCombo() {
		
		m_vrTmp.Set(GetSize());
		// liczba na osi y powieksza liste o indeks itemow
		List_Item = (ComboBoxList) CreateObject("ComboBoxList");
		AddChildWnd(List_Item, this.wndRoot);
		AddChild(List_Item);
		// The list sits just below the box at y equal to the box height, spans the box width plus
		// the arrow width, and starts one item tall.
		List_Item.Init(new UIElement(ID_LIST_DES, 0, new Vector(0, m_vrTmp.fY, 0),
				new Vector(m_vrTmp.fX + Button_Arrow.GetSize().fX, fMaxSizeItem, 0),
				"Data/Menu/ComboBox_Bac.png", "", "", "", 4, ""),module);
		
		List_Item.SetCapacity(iMaxVisibilityItem);
		m_vrTmp.Set(0, m_vrTmp.fY, 0);
		List_Item.SetRelativePos(m_vrTmp);
		
		List_Item.Show();
		List_Item.Owner = this;
		// Leaves the list closed until the arrow is clicked.
		List_Item.Hide();
	}
//-----------------------------------------------------------------------------
	int AddString(final String s) {
		final Button Button_Item = (Button) CreateObject("Button");
		Button_Item.Init(new UIElement(ID_LIST_ITEM + iCount, 0, new Vector(0, 0, 0),
					new Vector(List_Item.GetSize().fX, fMaxSizeItem, 0),
					"Data/Menu/ramka_rozwijana.png",
					"Data/Menu/ramka2_rozwijana.png", "", "", 8, s), module);
		// Returns whatever index AddItem assigns; iCount only feeds the item ID and the list
		// height.
		final int iIndex = List_Item.AddItem(Button_Item);
		iCount++;
		
		// ograniczenie rozmiaru listy
		if (iCount < iMaxVisibilityItem) {
			Vector vSize = List_Item.GetSize();
			vSize.fY += fMaxSizeItem;
			vSize.fZ = 0.0f;
			List_Item.SetSize(vSize);
			List_Item.SetCapacity(iCount);
			List_Item.UpdateList();
		} else {
			List_Item.ShowScroll(true);
		}
		Button_Item.SetTextPosFlags(ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_MIDDLE);
		Button_Item.DisplayText(s);
		Button_Item.sText = s;
		return iIndex;
	}
//-----------------------------------------------------------------------------
	boolean SetSelect(final int iIndex) {
		if (iIndex > iCount) {
			GameObject.LogLine("nie ma takiego elementu w liscie");
		}
		iIndexSelect = iIndex;
		// The text comes from the item button's sText, which AddString sets.
		this.sText = ((Button) List_Item.vItems.elementAt(iIndex)).sText;

		// update text
 		this.SetTextPosFlags(ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_MIDDLE);
		this.DisplayText(this.sText);
		return true;
	}
//-----------------------------------------------------------------------------
	int GetSelect() {
		return iIndexSelect;
	}
//-----------------------------------------------------------------------------
	void OnButton(final Button btnSender) {
		// Only the arrow is handled here; item clicks are handled by ListActive.OnButton.
		switch (btnSender.nID) {
		case ID_BTN_ARROW:
			List_Item.Show();
			List_Item.UpdateList();
			bListIsActive = true;
			this.SetState("ListActive");
			break;
		}
	}
//-----------------------------------------------------------------------------

	// ============= ListActive ==============
	public class ListActive extends Button.Idle {
		
//-----------------------------------------------------------------------------
		public void OnEnter() {
			// trzeba wyczekiwac kliknieca w list_combo zeby wywolac prawidlowe OnButton()
			// wywoluj klik na liscie od razu jak tylko chca go kliknąc
			ComboBox.this.List_Item.CaptureMouse();
		}

//-----------------------------------------------------------------------------
		void OnButton(Button btnSender) {	// override
			// The arrow (20001) and list (20000) IDs fall below 60000, so clicks on them are
			// passed to the parent window instead.
			if (btnSender.nID >= ComboBox.ID_LIST_ITEM) {	// chodzi o to zeby klik byl wykryty tylko na liscie
				// ustaw item jako select i zabierz liste
				ComboBox.this.SetSelect(ComboBox.this.List_Item.GetSelection());
				// The selection is stored before listeners are told, so they read the new index
				// through GetSelect.
				ComboBox.this.CallOnButton(ComboBox.this);
				ComboBox.this.ExitList();
			} else {
				if (ComboBox.this.wndParent != null) {
					ComboBox.this.wndParent.CallOnButton(btnSender);
				}
			}
		}
	}
//-----------------------------------------------------------------------------
	void ExitList() {
		List_Item.Hide();
		bListIsActive = false;
		// Releases the mouse capture taken in ListActive.OnEnter.
		List_Item.ClearCaptureMouse();
		SetState("Idle");
	}

	public void DumpHeader(ScriptWriter cWriter)
	{
		// For nID 7 this writes ControlObject("UIComboBox", "ID_7", "Specific").
		cWriter.Write("ControlObject(\""+"UIComboBox\", \"ID_"+String.valueOf(nID)+"\", \"Specific\")");
	}
	public void DumpData(ScriptWriter cWriter)
	{
		super.DumpData(cWriter);
	}


	public void Dump(ScriptWriter cWriter)
	{
		// Writes the header, then the inherited data indented inside braces.
		cWriter.NewLine();
		DumpHeader(cWriter);
		cWriter.Write("{");
		cWriter.IncIndent();
		DumpData(cWriter);
		cWriter.DecIndent();
		cWriter.Write("}");
	}
}
