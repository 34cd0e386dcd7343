public class ESpriteText
{
  /**
   * Alignment uses bits 0-2 for vertical and 4-6 for horizontal, with MULTILINE on bit 8. Pick one
   * of each. For example, CENTER = 2 | 32 = 34 and TOP_LEFT = 1 | 16 = 17.
   */
  static int
	NONE			=	0,
	/*
	Vertical details for the sprite text. Note that these only apply to the group of
	letters as a totality and does not for example apply to multiline letters.
	*/
	VERT_TOP		=	1<<0,		// top of the text has y = 0.f
	VERT_MIDDLE		=	1<<1,		// middle of the text has y = 0.f
	VERT_BOTTOM		=	1<<2,		// bottom of the text has y = 0.f
	/*
	Horizontal details for the sprite teex. For multiline letters this aligns
	each line on the same axis.
	*/
	HORIZ_LEFT		=	1<<4,		// left of the longest string of letters has x = 0.f
	HORIZ_MIDDLE	=	1<<5,		// middle of the longest string of letters has x = 0.f
	HORIZ_RIGHT		=	1<<6,		// right of the longest string of letters has x = 0.f
	/*
	If the string of text contains either literal CR/NL or CR/CR/NL etc or even several
	combinations causes (and expects) a new line (multiline text).
	*/
	MULTILINE		=	1<<8,
	/*
	Convenience flags for use in the constructor.
	*/
	TOP_LEFT		=	VERT_TOP | HORIZ_LEFT,
	BOTTOM_LEFT		=	VERT_BOTTOM | HORIZ_LEFT,
	BOTTOM_RIGHT	=	VERT_BOTTOM | HORIZ_RIGHT,
	CENTER			=	VERT_MIDDLE | HORIZ_MIDDLE,
	/*
	Font styles:
	*/
	STYLE_BOLD		=	1,
	STYLE_UNDERLINE	=	2,
	STYLE_STRIKEOUT	=	4,
	STYLE_ITALIC	=	8;
}
