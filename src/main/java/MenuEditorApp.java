import java.io.File;
import java.util.Arrays;

/**
 * The menu layout editor, run instead of the menus when debugconf.scr holds MenuEditor(1). It
 * shows the layouts of data/menu/scr one at a time, without the code of their screens, and moves
 * and sizes their elements from the keyboard:
 *   PgUp / PgDn     previous / next layout
 *   Home / End      previous / next element (every window of the layout, parents first)
 *   arrows          move the element by a logic pixel (with Shift by 10)
 *   Ctrl + arrows   size the element (an axis sized from the parent by 1% of it)
 *   Ctrl + S        save the moved elements to <layout>_edit.vis, an Elem("ID") { Pos() Size() }
 *                   block each: the form the vis scripts reload elements with, to be copied into
 *                   the layout
 * The line at the top names the layout and the element with its position and size.
 */
public class MenuEditorApp extends Window
{
	static final String	_LAYOUT_DIR		= "data/menu/scr";
	static final String	_EDIT_EXT		= "_edit.vis";

	String[]			m_asLayouts		= new String[0];
	int					m_nLayout		= 0;
	UserInterface		m_cUI			= null;

	java.util.Vector	m_vElems		= new java.util.Vector();
	int					m_nElem			= -1;
	java.util.Vector	m_vChanged		= new java.util.Vector();

	/**
	 * Finds the layouts.
	 */
	void Run()
	{
		File[] aFiles = new File(_LAYOUT_DIR).listFiles();
		if (aFiles == null)
		{
			GameObject.CrashLogError("MenuEditorApp: no folder " + _LAYOUT_DIR);
			return;
		}

		java.util.Vector vNames = new java.util.Vector();
		for (int i = 0; i < aFiles.length; i++)
		{
			if (aFiles[i].isFile() && aFiles[i].getName().toLowerCase().endsWith(".scr"))
				vNames.addElement(aFiles[i].getName());
		}
		m_asLayouts = new String[vNames.size()];
		vNames.copyInto(m_asLayouts);
		Arrays.sort(m_asLayouts, String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Puts the editor on the menu module's screen and shows the first layout.
	 */
	void SetModule(Module cModule)
	{
		super.SetModule(cModule);

		SetFont(Fonts.GetDefaultFont());
		SetTextPosFlags(ESpriteText.TOP_LEFT);
		SetPos(new Vector(0.0f, 0.0f, 0.0f));
		SetSize(new Vector(UIWindow._LOGIC_SCREEN_WIDTH, 20.0f, 0.0f));
		Show();

		RegisterKeyRequest();
		ShowLayout(0);
	}

	void ShowLayout(int nLayout)
	{
		if (m_cUI != null)
		{
			m_cUI.Remove();
			m_cUI.delete();
			m_cUI = null;
		}
		m_vElems.removeAllElements();
		m_vChanged.removeAllElements();
		m_nElem = -1;

		if (m_asLayouts.length == 0)
		{
			DisplayText("MenuEditorApp: no layouts in " + _LAYOUT_DIR);
			return;
		}

		m_nLayout = (nLayout + m_asLayouts.length) % m_asLayouts.length;
		m_cUI = (UserInterface)module.CreateObject("UserInterface");
		m_cUI.Load(module, GetLayoutPath(), true);
		AddElems(m_cUI);

		MoveTop();
		SelectElem(0);
	}

	String GetLayoutPath()
	{
		return _LAYOUT_DIR + "/" + m_asLayouts[m_nLayout];
	}

	void AddElems(UIWindow cParent)
	{
		for (int i = 0; i < cParent.m_vChildWindows.size(); i++)
		{
			UIWindow cWnd = (UIWindow)cParent.m_vChildWindows.elementAt(i);
			m_vElems.addElement(cWnd);
			AddElems(cWnd);
		}
	}

	UIWindow GetElem()
	{
		if (m_nElem < 0 || m_nElem >= m_vElems.size())
			return null;
		return (UIWindow)m_vElems.elementAt(m_nElem);
	}

	void SelectElem(int nElem)
	{
		UIWindow cOld = GetElem();
		if (cOld != null)
			cOld.ConfirmEdit();

		if (m_vElems.size() == 0)
			m_nElem = -1;
		else
			m_nElem = (nElem + m_vElems.size()) % m_vElems.size();

		UIWindow cWnd = GetElem();
		if (cWnd != null)
			cWnd.m_bEditState = true;
		UpdateInfo();
	}

	/**
	 * Moves (bSize false) or sizes the element by the steps fX, fY.
	 */
	void ChangeElem(float fX, float fY, boolean bSize)
	{
		UIWindow cWnd = GetElem();
		if (cWnd == null)
			return;

		if (bSize)
		{
			cWnd.m_vLogicSize.fX += cWnd.m_bParentSizingX ? fX * 0.01f : fX;
			cWnd.m_vLogicSize.fY += cWnd.m_bParentSizingY ? fY * 0.01f : fY;
		}
		else
		{
			cWnd.m_vLogicPos.fX += fX;
			cWnd.m_vLogicPos.fY += fY;
		}
		cWnd.OnSizeAndPos();

		if (!m_vChanged.contains(cWnd))
			m_vChanged.addElement(cWnd);
		UpdateInfo();
	}

	void UpdateInfo()
	{
		if (m_asLayouts.length == 0)
			return;

		String sInfo = m_asLayouts[m_nLayout] + " (" + (m_nLayout + 1) + "/" + m_asLayouts.length + ")";
		UIWindow cWnd = GetElem();
		if (cWnd != null)
		{
			sInfo += "  " + cWnd.m_sId + " " + cWnd.m_sClassName +
					"  Pos(" + cWnd.m_vLogicPos.fX + ", " + cWnd.m_vLogicPos.fY + ")" +
					"  Size(" + cWnd.m_vLogicSize.fX + ", " + cWnd.m_vLogicSize.fY + ")";
		}
		if (m_vChanged.size() > 0)
			sInfo += "  *";
		DisplayText(sInfo);
	}

	/**
	 * Writes the moved elements next to the layout.
	 */
	void Save()
	{
		if (m_vChanged.size() == 0)
			return;

		UIWindow cWnd = GetElem();
		if (cWnd != null)
			cWnd.ConfirmEdit();

		String sLayout = GetLayoutPath();
		String sFile = sLayout.substring(0, sLayout.length() - 4) + _EDIT_EXT;

		ScriptWriter cWriter = new ScriptWriter();
		if (!cWriter.Open(sFile))
		{
			GameObject.CrashLogError("MenuEditorApp: can't write " + sFile);
			return;
		}
		cWriter.Write("// element places edited in " + m_asLayouts[m_nLayout]);
		for (int i = 0; i < m_vChanged.size(); i++)
		{
			UIWindow cElem = (UIWindow)m_vChanged.elementAt(i);
			cWriter.Write("Elem(\"" + cElem.m_sId + "\")");
			cWriter.Write("{");
			cWriter.IncIndent();
			cWriter.Write("Pos(" + cElem.m_vLogicPos.fX + ", " + cElem.m_vLogicPos.fY + ")");
			cWriter.Write("Size(" + cElem.m_vLogicSize.fX + ", " + cElem.m_vLogicSize.fY + ")");
			cWriter.DecIndent();
			cWriter.Write("}");
		}
		cWriter.Close();

		if (cWnd != null)
			cWnd.m_bEditState = true;
		m_vChanged.removeAllElements();
		GameObject.CrashLogInfo("MenuEditorApp: saved " + sFile + "\n");
		UpdateInfo();
	}

	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if (!bKeyState)
			return;

		boolean bCtrl = GetKeyState(29) || GetKeyState(157);
		float fStep = (GetKeyState(42) || GetKeyState(54)) ? 10.0f : 1.0f;

		switch (nKeyCode)
		{
			case 201 :	// PgUp
				ShowLayout(m_nLayout - 1);
				break;
			case 209 :	// PgDn
				ShowLayout(m_nLayout + 1);
				break;
			case 199 :	// Home
				SelectElem(m_nElem - 1);
				break;
			case 207 :	// End
				SelectElem(m_nElem + 1);
				break;
			case 203 :	// Left
				ChangeElem(-fStep, 0.0f, bCtrl);
				break;
			case 205 :	// Right
				ChangeElem(fStep, 0.0f, bCtrl);
				break;
			case 200 :	// Up
				ChangeElem(0.0f, -fStep, bCtrl);
				break;
			case 208 :	// Down
				ChangeElem(0.0f, fStep, bCtrl);
				break;
			case 31 :	// S
				if (bCtrl)
					Save();
				break;
		}
	}
}
