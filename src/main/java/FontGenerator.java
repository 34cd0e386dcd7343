/**
 * Font test screen for the developers: shows the test text in every registered font, one after
 * another on each key press. The menu creates it instead of its screens while _ON is set.
 */
public class FontGenerator extends Sprite
{
	static final boolean	_ON			= false;	// show this screen instead of the menus
	static final boolean	_FONT_TEST	= false;	// load every font size at once

	static String			sText		= "ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz 0123456789";

	int						m_nFont		= 0;

	void OnCreate()
	{
		super.OnCreate();

		SetPos(Vector.Zero);
		SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0.0f));
		SetTextPosFlags(ESpriteText.CENTER | ESpriteText.MULTILINE);
		ProcessKb(true);
		ShowFont();
		Show();
	}

	void ShowFont()
	{
		if (Fonts.m_vFonts.size() == 0)
		{
			SetFont(Fonts.GetDefaultFont());
			DisplayText(sText);
			return;
		}
		Fonts.FontInfo cInfo = (Fonts.FontInfo)Fonts.m_vFonts.elementAt(m_nFont % Fonts.m_vFonts.size());
		SetFont(cInfo.m_sID);
		DisplayText(cInfo.m_sID + "\n" + sText);
	}

	void OnKeyPressed(int nKey, char nAscii)
	{
		m_nFont++;
		ShowFont();
	}
}
