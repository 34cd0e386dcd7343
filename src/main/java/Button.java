/**
 * An old-style button: a window made from a UIElement, with unchecked, checked, disabled and
 * highlighted textures. A click passes the button to its window's CallOnButton; nIDExtra carries
 * an extra result (e.g. Edit's OK / cancel). Presses go to the current state (Idle by default).
 */
public class Button extends Window
{
	static final int	STATE_UNCHECKED		= 256;
	static final int	STATE_CHECKED		= 512;
	static final int	STATE_HIGHLIGHTED	= 1024;
	static final int	STATE_DISABLED		= 2048;

	int			nID				= -1;
	int			nIDExtra		= -1;
	int			nBtnState		= STATE_UNCHECKED;
	String		sText			= "";

	int			nUncheckedTex	= 0;
	int			nCheckedTex		= 0;
	int			nDisabledTex	= 0;
	int			nHighlightedTex	= 0;
	Rect		rUncheckedTex	= new Rect(0.0f, 0.0f, 1.0f, 1.0f);
	Rect		rCheckedTex		= new Rect(0.0f, 0.0f, 1.0f, 1.0f);
	Rect		rDisabledTex	= new Rect(0.0f, 0.0f, 1.0f, 1.0f);
	Rect		rHighlightedTex	= new Rect(0.0f, 0.0f, 1.0f, 1.0f);

	UIElement	cData			= null;
	State		m_cState		= null;

	void Init(UIElement data, Module cModule)
	{
		cData = data;
		module = cModule;
		nID = data.nID;

		nUncheckedTex = LoadTex(data.sUncheckedTex);
		nCheckedTex = LoadTex(data.sCheckedTex);
		nDisabledTex = LoadTex(data.sDisabledTex);
		nHighlightedTex = LoadTex(data.sHighlightedTex);

		SetSize(data.vSize);
		SetRelativePos(data.vPos);
		SetFont(Fonts.GetDefaultFont());
		SetTextPosFlags(ESpriteText.VERT_MIDDLE | ESpriteText.HORIZ_MIDDLE);
		SetText(data.sText != null ? data.sText : "");

		ProcessMouse(true);
		nBtnState = STATE_UNCHECKED;
		UpdateTexture();
		SetState("Idle");
		Show();
	}

	int LoadTex(String sFileName)
	{
		if (sFileName == null || sFileName.length() == 0)
			return 0;
		return AddTexture(sFileName);
	}

	void SetState(String sState)
	{
		State cState = State.CreateState(this, sState);
		if (cState == null)
		{
			GameObject.CrashLogError(this + " has no state " + sState);
			return;
		}
		m_cState = cState;
		m_cState.OnEnter();
	}

	public class Idle extends State
	{
		void OnLBDown(float fMouseX, float fMouseY)
		{
			if (nBtnState == STATE_DISABLED)
				return;
			SetHighlight(true, true);
		}

		void OnLBUp(float fMouseX, float fMouseY)
		{
			if (nBtnState == STATE_DISABLED)
				return;
			SetHighlight(false, true);
			OnClick();
		}

		/**
		 * A button press of a child: handled by the button's own OnButton.
		 */
		void OnButton(Button btnSender)
		{
			Button.this.OnButton(btnSender);
		}
	}

	void OnLBDown(float fMouseX, float fMouseY)
	{
		if (m_cState != null)
			m_cState.OnLBDown(fMouseX, fMouseY);
	}

	void OnLBUp(float fMouseX, float fMouseY)
	{
		if (m_cState != null)
			m_cState.OnLBUp(fMouseX, fMouseY);
	}

	void CallOnButton(Button btnSender)
	{
		if (m_cState instanceof Idle)
			((Idle)m_cState).OnButton(btnSender);
		else
			OnButton(btnSender);
	}

	/**
	 * The button was clicked: its window gets it.
	 */
	void OnClick()
	{
		if (wndParent != null)
			wndParent.CallOnButton(this);
	}

	void SetCheck(boolean bCheck)
	{
		if (nBtnState == STATE_DISABLED)
			return;
		nBtnState = bCheck ? STATE_CHECKED : STATE_UNCHECKED;
		UpdateTexture();
	}

	boolean GetCheck()
	{
		return nBtnState == STATE_CHECKED;
	}

	/**
	 * Shows the highlighted texture while bHighlight is set, when the button is not checked or
	 * disabled (bForce: also while checked).
	 */
	void SetHighlight(boolean bHighlight, boolean bForce)
	{
		if (nBtnState == STATE_DISABLED || (nBtnState == STATE_CHECKED && !bForce))
			return;
		if (bHighlight && nHighlightedTex != 0)
			SetTexture(nHighlightedTex, rHighlightedTex);
		else
			UpdateTexture();
	}

	void SetDisabled(boolean bDisabled)
	{
		nBtnState = bDisabled ? STATE_DISABLED : STATE_UNCHECKED;
		UpdateTexture();
	}

	void UpdateTexture()
	{
		int nTex = nUncheckedTex;
		Rect rTex = rUncheckedTex;
		if (nBtnState == STATE_CHECKED && nCheckedTex != 0)
		{
			nTex = nCheckedTex;
			rTex = rCheckedTex;
		}
		else if (nBtnState == STATE_DISABLED && nDisabledTex != 0)
		{
			nTex = nDisabledTex;
			rTex = rDisabledTex;
		}
		if (nTex != 0)
			SetTexture(nTex, rTex);
	}

	void SetText(String sNewText)
	{
		sText = sNewText;
		DisplayText(Text.Get(sNewText));
	}

	/**
	 * Writes the button's data in the layout script form (see UIWindow.Load).
	 */
	public void DumpData(ScriptWriter cWriter)
	{
		Vector vPos = GetPos();
		Vector vSize = GetSize();
		cWriter.Write("Pos(" + vPos.fX + ", " + vPos.fY + ")");
		cWriter.Write("Size(" + vSize.fX + ", " + vSize.fY + ")");
		cWriter.Write("Text(\"" + sText + "\")");
	}
}
