/**
 * A texture used by the menus: a file and the part of it in pixels (left, top, right, bottom of a
 * texture of m_fWidth x m_fHeight). m_nId is the texture id of the sprite that loaded it last.
 * A null rect or a zero size means the whole texture.
 */
public class UITexture
{
	String	m_sName		= null;		// name in Textures.def (null for textures made in code)
	String	m_sFileName	= null;		// texture file
	float	m_fWidth	= 0.0f;		// texture size in pixels
	float	m_fHeight	= 0.0f;
	Rect	m_rRect		= null;		// used part in pixels
	int		m_nId		= 0;		// sprite texture id

	UITexture()
	{
	}

	UITexture(UITexture cTex)
	{
		m_sName = cTex.m_sName;
		m_sFileName = cTex.m_sFileName;
		m_fWidth = cTex.m_fWidth;
		m_fHeight = cTex.m_fHeight;
		if (cTex.m_rRect != null)
			m_rRect = new Rect(cTex.m_rRect.fLeft, cTex.m_rRect.fTop, cTex.m_rRect.fRight, cTex.m_rRect.fBottom);
		m_nId = cTex.m_nId;
	}

	UITexture(String sFileName, float fWidth, float fHeight, float fLeft, float fTop, float fRight, float fBottom)
	{
		m_sFileName = sFileName;
		m_fWidth = fWidth;
		m_fHeight = fHeight;
		m_rRect = new Rect(fLeft, fTop, fRight, fBottom);
	}

	/**
	 * The used part as texture coordinates 0..1. For example the rect 0,0,64,32 of a 128x64
	 * texture gives 0,0,0.5,0.5.
	 */
	Rect GetLogicRect()
	{
		if (m_rRect == null || m_fWidth <= 0.0f || m_fHeight <= 0.0f)
			return new Rect(Rect.WHOLE_TEX.fLeft, Rect.WHOLE_TEX.fTop, Rect.WHOLE_TEX.fRight, Rect.WHOLE_TEX.fBottom);
		return new Rect(m_rRect.fLeft / m_fWidth, m_rRect.fTop / m_fHeight, m_rRect.fRight / m_fWidth, m_rRect.fBottom / m_fHeight);
	}

	public String toString()
	{
		return "UITexture(" + m_sName + ", " + m_sFileName + ")";
	}
}
