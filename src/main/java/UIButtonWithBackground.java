/**
 * A list button showing a picture (its normal texture) with an optional frame picture over it, a
 * logo picture in its top right corner (e.g. a damage sign) and a short info text. The damage
 * tints the picture from green (none) through yellow to red (full).
 */
public class UIButtonWithBackground extends UIMenuButton
{
	static final float	_LOGO_SIZE_COEFF		= 0.3f;		// logo size as a part of the button height

	Sprite			m_cFrame				= null;
	int				m_nFrameTex				= 0;
	Sprite			m_cLogo					= null;
	int				m_nLogoTex				= 0;
	Sprite			m_cInfoText				= null;
	String			m_sInfoText				= null;

	float			m_fDamage				= 0.0f;
	float			m_fLogoDamage			= 0.0f;
	float			m_fLogoAlpha			= 1.0f;
	boolean			m_bLogoAlphaOwn			= false;	// the logo alpha does not follow the texture alpha

	/**
	 * Horizontal position of the info text centre, as a part of the button width.
	 */
	float			m_fInfoTextPosCoeffX	= 0.5f;

	/**
	 * Frame picture over the button picture; null removes it.
	 */
	void SetFrameTex(UITexture cTex)
	{
		if (cTex == null)
			SetFrameTex(null, null);
		else
			SetFrameTex(cTex.m_sFileName, cTex.GetLogicRect());
	}

	void SetFrameTex(String sFileName, Rect rTexCoords)
	{
		if (m_cFrame == null)
		{
			if (sFileName == null)
				return;
			m_cFrame = CreateChildSprite();
		}
		if (m_nFrameTex != 0)
		{
			m_cFrame.ReleaseTexture(m_nFrameTex);
			m_nFrameTex = 0;
		}
		if (sFileName == null || sFileName.length() == 0)
		{
			m_cFrame.Hide();
			return;
		}
		m_nFrameTex = m_cFrame.AddTexture(sFileName);
		m_cFrame.SetTexture(m_nFrameTex, rTexCoords != null ? rTexCoords : Rect.WHOLE_TEX);
		m_cFrame.Show();
		UpdateDecorations();
	}

	/**
	 * Logo picture in the corner; null removes it.
	 */
	void SetLogoTex(UITexture cTex)
	{
		if (m_cLogo == null)
		{
			if (cTex == null)
				return;
			m_cLogo = CreateChildSprite();
		}
		if (m_nLogoTex != 0)
		{
			m_cLogo.ReleaseTexture(m_nLogoTex);
			m_nLogoTex = 0;
		}
		if (cTex == null || cTex.m_sFileName == null || cTex.m_sFileName.length() == 0)
		{
			m_cLogo.Hide();
			return;
		}
		m_nLogoTex = m_cLogo.AddTexture(cTex.m_sFileName);
		m_cLogo.SetTexture(m_nLogoTex, cTex.GetLogicRect());
		m_cLogo.SetAlpha(m_bLogoAlphaOwn ? m_fLogoAlpha : m_fLogoAlpha * m_fTextureAlpha);
		m_cLogo.Show();
		UpdateDecorations();
	}

	void SetLogoAlpha(float fAlpha)
	{
		SetLogoAlpha(fAlpha, m_bLogoAlphaOwn);
	}

	/**
	 * With bOwnAlpha the logo keeps fAlpha whatever the button's texture alpha is.
	 */
	void SetLogoAlpha(float fAlpha, boolean bOwnAlpha)
	{
		m_fLogoAlpha = fAlpha;
		m_bLogoAlphaOwn = bOwnAlpha;
		if (m_cLogo != null)
			m_cLogo.SetAlpha(bOwnAlpha ? fAlpha : fAlpha * m_fTextureAlpha);
	}

	/**
	 * Tints the logo by the damage 0..1.
	 */
	void SetLogoDamage(float fDamage)
	{
		m_fLogoDamage = fDamage;
		if (m_cLogo != null)
		{
			Vector vColor = RallyUserInterface.GetDamageColor(fDamage);
			m_cLogo.SetColor(vColor.fX, vColor.fY, vColor.fZ);
		}
	}

	/**
	 * Tints the picture by the damage 0..1; 0 shows it untinted.
	 */
	void SetDamage(float fDamage)
	{
		m_fDamage = fDamage;
		if (fDamage > 0.0f)
		{
			Vector vColor = RallyUserInterface.GetDamageColor(fDamage);
			SetColor(vColor.fX, vColor.fY, vColor.fZ);
		}
		else
			SetColor(1.0f, 1.0f, 1.0f);
	}

	void SetInfoText(String sText)
	{
		m_sInfoText = sText;
		if (m_cInfoText == null)
		{
			if (sText == null)
				return;
			m_cInfoText = CreateChildSprite();
			m_cInfoText.SetTextPosFlags(ESpriteText.CENTER);
		}
		if (m_sFontId != null)
			m_cInfoText.SetFont(m_sFontId);
		m_cInfoText.SetFontScale(m_fFontScale);
		m_cInfoText.DisplayText(sText != null ? Text.Get(sText) : "");
		m_cInfoText.Show();
		UpdateDecorations();
	}

	Sprite CreateChildSprite()
	{
		Sprite cSprite = (Sprite)CreateObject("Sprite");
		AddChild(cSprite);
		cSprite.MoveTop();
		return cSprite;
	}

	/**
	 * Places the frame over the whole button, the logo in its top right corner and the info text
	 * in its lower part.
	 */
	void UpdateDecorations()
	{
		Vector vPos = GetPos();
		Vector vSize = GetSize();
		if (m_cFrame != null)
		{
			m_cFrame.SetPos(vPos);
			m_cFrame.SetSize(vSize);
		}
		if (m_cLogo != null)
		{
			float fLogo = vSize.fY * _LOGO_SIZE_COEFF;
			m_cLogo.SetPos(new Vector(vPos.fX + vSize.fX - fLogo, vPos.fY, 0.0f));
			m_cLogo.SetSize(new Vector(fLogo, fLogo, 0.0f));
		}
		if (m_cInfoText != null)
		{
			Vector vTextSize = new Vector(vSize.fX, vSize.fY * 0.3f, 0.0f);
			m_cInfoText.SetSize(vTextSize);
			m_cInfoText.SetPos(new Vector(vPos.fX + vSize.fX * m_fInfoTextPosCoeffX - vTextSize.fX * 0.5f, vPos.fY + vSize.fY - vTextSize.fY, 0.0f));
		}
	}

	void OnSizeAndPos()
	{
		super.OnSizeAndPos();
		UpdateDecorations();
	}

	void SetTextureAlpha(float fAlpha)
	{
		super.SetTextureAlpha(fAlpha);
		if (m_cFrame != null)
			m_cFrame.SetAlpha(fAlpha);
		if (m_cLogo != null)
			m_cLogo.SetAlpha(m_bLogoAlphaOwn ? m_fLogoAlpha : fAlpha * m_fLogoAlpha);
	}

	void Remove()
	{
		RemoveDecoration(m_cFrame);
		m_cFrame = null;
		RemoveDecoration(m_cLogo);
		m_cLogo = null;
		RemoveDecoration(m_cInfoText);
		m_cInfoText = null;
		super.Remove();
	}

	void RemoveDecoration(Sprite cSprite)
	{
		if (cSprite == null)
			return;
		RemoveSprite(cSprite);
		cSprite.delete();
	}
}
