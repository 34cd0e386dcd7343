/**
 * The description an old-style Button is made from: id, position and size, the textures of its
 * states, its kind and its text.
 */
public class UIElement
{
	int		nID;
	int		nParentID;
	Vector	vPos;
	Vector	vSize;
	String	sUncheckedTex;
	String	sCheckedTex;
	String	sDisabledTex;
	String	sHighlightedTex;
	int		nType;			// 1 button, 4 list, 8 list item
	String	sText;

	UIElement(int nID, int nParentID, Vector vPos, Vector vSize, String sUncheckedTex, String sCheckedTex,
			  String sDisabledTex, String sHighlightedTex, int nType, String sText)
	{
		this.nID = nID;
		this.nParentID = nParentID;
		this.vPos = vPos;
		this.vSize = vSize;
		this.sUncheckedTex = sUncheckedTex;
		this.sCheckedTex = sCheckedTex;
		this.sDisabledTex = sDisabledTex;
		this.sHighlightedTex = sHighlightedTex;
		this.nType = nType;
		this.sText = sText;
	}
}
