/**
 * Registry of the menu and HUD fonts (Module.fonts holds the one in use). Subclasses load the font
 * set for the screen size into the module and map the generic font ids the layouts use (Menu,
 * TextFont, HudFont ...) to the loaded sized fonts; this base maps every id to itself.
 */
public class Fonts
{
	/**
	 * One registered font.
	 */
	static class FontInfo
	{
		String	m_sID;					// id the sprites use
		String	m_sTTFName;				// face name
		int		m_nHeight;
		int		m_nStyle;				// ESpriteText.STYLE_* flags
		boolean	m_bVisibleInEditor;
		String	m_sFormatFile			= null;
		boolean	m_bOldHeightMeasurement	= false;
		float	m_fHeightScale			= 1.0f;
	}

	static final String			_DEFAULT_FONT	= "TextFont";

	/**
	 * Registered fonts (FontInfo), shared by every registry instance.
	 */
	static java.util.Vector		m_vFonts		= new java.util.Vector();

	/**
	 * Module that loads and releases the fonts.
	 */
	Module						m_cModule		= null;

	void Init(Module cModule)
	{
		m_cModule = cModule;
	}

	static String GetDefaultFont()
	{
		return _DEFAULT_FONT;
	}

	/**
	 * Index of sFontID in m_vFonts, -1 when it is not registered.
	 */
	static int GetFontVectorInd(String sFontID)
	{
		for (int i = 0; i < m_vFonts.size(); i++)
		{
			if (((FontInfo)m_vFonts.elementAt(i)).m_sID.equals(sFontID))
				return i;
		}
		return -1;
	}

	static void AddFont(boolean bVisibleInEditor, String sFontID, String sTTFName, int nHeight, int nStyle)
	{
		AddFont(bVisibleInEditor, sFontID, sTTFName, nHeight, nStyle, null, false, 1.0f);
	}

	static void AddFont(boolean bVisibleInEditor, String sFontID, String sTTFName, int nHeight, int nStyle, String sFormatFile, boolean bOldHeightMeasurement)
	{
		AddFont(bVisibleInEditor, sFontID, sTTFName, nHeight, nStyle, sFormatFile, bOldHeightMeasurement, 1.0f);
	}

	/**
	 * Registers the font; an id registered before is replaced.
	 */
	static void AddFont(boolean bVisibleInEditor, String sFontID, String sTTFName, int nHeight, int nStyle, String sFormatFile, boolean bOldHeightMeasurement, float fHeightScale)
	{
		FontInfo cInfo = new FontInfo();
		cInfo.m_sID = sFontID;
		cInfo.m_sTTFName = sTTFName;
		cInfo.m_nHeight = nHeight;
		cInfo.m_nStyle = nStyle;
		cInfo.m_bVisibleInEditor = bVisibleInEditor;
		cInfo.m_sFormatFile = sFormatFile;
		cInfo.m_bOldHeightMeasurement = bOldHeightMeasurement;
		cInfo.m_fHeightScale = fHeightScale;

		int nInd = GetFontVectorInd(sFontID);
		if (nInd != -1)
			m_vFonts.setElementAt(cInfo, nInd);
		else
			m_vFonts.addElement(cInfo);
	}

	/**
	 * The font to draw sFontID with at the current screen size.
	 */
	String GetProperFont(String sFontID)
	{
		return sFontID;
	}

	/**
	 * The scale to draw sFontID with at the current screen size, for a requested scale fScale.
	 */
	float GetProperFontScale(String sFontId, float fScale)
	{
		return fScale;
	}

	/**
	 * Sets the proper font on the static. Returns true when the id was replaced by another one.
	 */
	boolean UIStaticSetFont(UIStatic cStatic, String sFontID)
	{
		String sNewFont = GetProperFont(sFontID);
		cStatic._SetFont(sNewFont);
		return !sNewFont.equals(sFontID);
	}

	void UIStaticSetFontScale(UIStatic cStatic, float fScale)
	{
		cStatic._SetFontScale(GetProperFontScale(cStatic.m_sFontId, fScale));
	}
}
