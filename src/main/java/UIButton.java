/**
 * A clickable text window. A click (mouse, or Enter while focused) sends command 0 to the
 * supervisor; the second click of a double click (within _DOUBLE_CLICK_TIME) sends command 1. A checkable button toggles
 * its check on click; list buttons (m_bListboxButton) leave the check to their list. The texture
 * and text colour follow the state: disabled, checked, focused or normal.
 *
 * Input events go to the current state (SetState); the default state is Idle.
 */
public class UIButton extends UIControlObject
{
	static final float	_DOUBLE_CLICK_TIME			= 0.3f;
	static final String	_CHECK_SOUND				= "data/sounds/menu/check.wav";

	boolean			m_bChecked					= false;
	boolean			m_bDisabled					= false;
	boolean			m_bCheckable				= false;	// a click toggles the check
	boolean			m_bListboxButton			= false;	// an item of a list: the list checks it
	boolean			m_bMouseLeaveDestroyFocus	= true;		// the focus goes when the mouse leaves
	boolean			m_bPlayCheckSound			= true;

	UITexture		m_cCheckedTex				= null;
	UITexture		m_cFocusTex					= null;
	UITexture		m_cDisabledTex				= null;

	Vector			m_vCheckedTxtColor			= null;
	Vector			m_vFocusTxtColor			= null;
	Vector			m_vDisabledTxtColor			= null;

	State			m_cState					= null;
	float			m_fLastClickTime			= -1000.0f;

	void OnCreate()
	{
		super.OnCreate();
		SetState("Idle");
	}

	boolean Load(ParseKeyword key)
	{
		for (ParseKeyword cKey = key.GetChild(); cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("TextureChecked"))
			{
				ReleaseTexture(m_cCheckedTex);
				m_cCheckedTex = LoadNamedTexture(cKey.GetSParam(0));
			}
			else if (cKey.Equals("TextureFocus"))
			{
				ReleaseTexture(m_cFocusTex);
				m_cFocusTex = LoadNamedTexture(cKey.GetSParam(0));
			}
			else if (cKey.Equals("TextureDisabled"))
			{
				ReleaseTexture(m_cDisabledTex);
				m_cDisabledTex = LoadNamedTexture(cKey.GetSParam(0));
			}
			else if (cKey.Equals("TextColorChecked"))
				m_vCheckedTxtColor = new Vector(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			else if (cKey.Equals("TextColorFocus"))
				m_vFocusTxtColor = new Vector(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			else if (cKey.Equals("TextColorDisabled"))
				m_vDisabledTxtColor = new Vector(cKey.GetFParam(0), cKey.GetFParam(1), cKey.GetFParam(2));
			else if (cKey.Equals("Checkable"))
				m_bCheckable = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("Disabled"))
				m_bDisabled = cKey.GetIParam(0) != 0;
			else if (cKey.Equals("Checked"))
				m_bChecked = cKey.GetIParam(0) != 0;
		}

		super.Load(key);
		return true;
	}

	UITexture LoadNamedTexture(String sName)
	{
		if (Module.ms_TextureManager == null || sName == null)
			return null;
		UITexture cTex = Module.ms_TextureManager.GetTexture(sName);
		LoadTexture(cTex);
		return cTex;
	}

	public void OnInit()
	{
		super.OnInit();
		ProcessMouse(m_bActive);
		OnTextureChange();
		UpdateTextColor();
	}

	//////////////////////////////////////////////////////////////////////
	// States
	//////////////////////////////////////////////////////////////////////

	/**
	 * Switches to the state sState (an inner class of this button's class or of a base class).
	 */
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
			if (!m_bActive || m_bDisabled)
				return;
			if (!CanProcessMouse())
				return;
			if (!m_bFocus && CanHaveFocus())
				SetFocus(true);
		}

		void OnLBUp(float fMouseX, float fMouseY)
		{
			if (!m_bActive || m_bDisabled)
				return;
			if (!CanProcessMouse())
				return;
			if (!m_bFocus && CanHaveFocus())
				SetFocus(true);

			// a second click within _DOUBLE_CLICK_TIME is a double click (on the absolute clock: the
			// module's timer starts again when the module is activated)
			float fTime = GetAbsoluteTime();
			boolean bDouble = fTime - m_fLastClickTime < _DOUBLE_CLICK_TIME;
			m_fLastClickTime = bDouble ? -1000.0f : fTime;
			if (bDouble)
				OnDoubleClick();
			else
				OnClick();
		}

		// the right button sends command 9 (the replay and spectator screens step back with it)
		void OnRBUp(float fMouseX, float fMouseY)
		{
			if (!m_bActive || m_bDisabled)
				return;
			if (!CanProcessMouse())
				return;
			Command(UIButton.this, 9);
		}

		void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
		{
			if (!m_bActive || m_bDisabled || m_bFocus)
				return;
			if (!CanProcessMouse() || !CanHaveFocus())
				return;
			SetFocus(true);
		}

		void OnKeyPressed(int nKey, char nAscii)
		{
			if (!m_bActive || m_bDisabled || !m_bFocus || m_bEditState)
				return;
			// Enter or numpad Enter
			if (nKey == 28 || nKey == 156)
				OnClick();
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

	void OnRBDown(float fMouseX, float fMouseY)
	{
		if (m_cState != null)
			m_cState.OnRBDown(fMouseX, fMouseY);
	}

	void OnRBUp(float fMouseX, float fMouseY)
	{
		if (m_cState != null)
			m_cState.OnRBUp(fMouseX, fMouseY);
	}

	void OnMouseMove(float fMouseX, float fMouseY, int iButtonsFlags)
	{
		if (m_cState != null)
			m_cState.OnMouseMove(fMouseX, fMouseY, iButtonsFlags);
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
		if (m_cState != null)
			m_cState.OnKeyPressed(nKey, nAscii);
	}

	void OnKeyReleased(int nKey, char nAscii)
	{
		if (m_cState != null)
			m_cState.OnKeyReleased(nKey, nAscii);
	}

	void OnMouseLeave(float fMouseX, float fMouseY)
	{
		if (!m_bActive || m_bEditState)
			return;
		if (m_bMouseLeaveDestroyFocus && m_bFocus)
			SetFocus(false);
	}

	/**
	 * A click (or Enter): toggles a checkable button and sends command 0.
	 */
	void OnClick()
	{
		if (m_bCheckable && !m_bListboxButton)
		{
			SetCheck(!m_bChecked);
			OnCheckSound();
		}
		Command(this, 0);
	}

	/**
	 * The second click of a double click sends command 1 instead of 0.
	 */
	void OnDoubleClick()
	{
		Command(this, 1);
	}

	void OnCheckSound()
	{
		if (m_bPlayCheckSound)
			GameObject.PlaySound2D(_CHECK_SOUND, false);
	}

	//////////////////////////////////////////////////////////////////////
	// State of the button
	//////////////////////////////////////////////////////////////////////

	/**
	 * A button takes the focus itself unless it is part of a control that takes it (e.g. the arrows
	 * of an option control).
	 */
	boolean CanHaveFocus()
	{
		if (!m_bActive || m_bDisabled || m_bListboxButton || m_bPattern)
			return false;
		for (UIControlObject cObj = m_cSupervisor; cObj != null && !(cObj instanceof UserInterface); cObj = cObj.m_cSupervisor)
		{
			if (cObj.CanHaveFocus())
				return false;
		}
		return true;
	}

	void SetCheck(boolean bCheck)
	{
		m_bChecked = bCheck;
		OnTextureChange();
		UpdateTextColor();
	}

	boolean GetCheck()
	{
		return m_bChecked;
	}

	void SetDisabled(boolean bDisabled)
	{
		m_bDisabled = bDisabled;
		if (bDisabled && m_bFocus)
			SetFocus(false);
		OnTextureChange();
		UpdateTextColor();
	}

	void SetActive(boolean bActive)
	{
		super.SetActive(bActive);
		ProcessMouse(bActive);
	}

	void OnFocusDisplay()
	{
		OnTextureChange();
		UpdateTextColor();
	}

	void OnTextureChange()
	{
		UITexture cTex = m_cNormalTexture;
		if (m_bDisabled && m_cDisabledTex != null)
			cTex = m_cDisabledTex;
		else if (m_bChecked && m_cCheckedTex != null)
			cTex = m_cCheckedTex;
		else if (m_bFocus && m_cFocusTex != null)
			cTex = m_cFocusTex;
		ShowTexture(cTex);
	}

	/**
	 * Shows the text in the colour of the button's state.
	 */
	void UpdateTextColor()
	{
		Vector vColor = m_vTextColor;
		if (m_bDisabled && m_vDisabledTxtColor != null)
			vColor = m_vDisabledTxtColor;
		else if (m_bChecked && m_vCheckedTxtColor != null)
			vColor = m_vCheckedTxtColor;
		else if (m_bFocus && m_vFocusTxtColor != null)
			vColor = m_vFocusTxtColor;
		if (vColor != null)
			SetTextColor(vColor.fX, vColor.fY, vColor.fZ, m_fCurTextAlpha);
	}

	public void Reload()
	{
		super.Reload();
		if (m_bInited)
		{
			OnTextureChange();
			UpdateTextColor();
		}
	}

	void ReleaseTextures()
	{
		m_cCheckedTex = null;
		m_cFocusTex = null;
		m_cDisabledTex = null;
		super.ReleaseTextures();
	}

	void Copy(UIWindow cWndDest, UIWindow cWndSrc)
	{
		UIButton cDest = (UIButton)cWndDest;
		UIButton cSrc = (UIButton)cWndSrc;

		super.Copy(cDest, cSrc);

		cDest.m_bCheckable = cSrc.m_bCheckable;
		cDest.m_bDisabled = cSrc.m_bDisabled;
		cDest.m_bPlayCheckSound = cSrc.m_bPlayCheckSound;
		if (cSrc.m_cCheckedTex != null)
		{
			cDest.m_cCheckedTex = new UITexture(cSrc.m_cCheckedTex);
			cDest.LoadTexture(cDest.m_cCheckedTex);
		}
		if (cSrc.m_cFocusTex != null)
		{
			cDest.m_cFocusTex = new UITexture(cSrc.m_cFocusTex);
			cDest.LoadTexture(cDest.m_cFocusTex);
		}
		if (cSrc.m_cDisabledTex != null)
		{
			cDest.m_cDisabledTex = new UITexture(cSrc.m_cDisabledTex);
			cDest.LoadTexture(cDest.m_cDisabledTex);
		}
		cDest.m_vCheckedTxtColor = cSrc.m_vCheckedTxtColor != null ? new Vector(cSrc.m_vCheckedTxtColor) : null;
		cDest.m_vFocusTxtColor = cSrc.m_vFocusTxtColor != null ? new Vector(cSrc.m_vFocusTxtColor) : null;
		cDest.m_vDisabledTxtColor = cSrc.m_vDisabledTxtColor != null ? new Vector(cSrc.m_vDisabledTxtColor) : null;
		cDest.OnTextureChange();
	}
}
