/**
 * Registers and loads a set of fonts sized for the current screen width, and maps logical font IDs
 * to size-specific IDs and scale factors when text is drawn. LoadFonts releases the size-specific
 * fonts through RemoveFonts, then picks a set by width and loads each font through AddAndLoadFont,
 * which adds it to the shared Fonts list and loads it through m_cModule. For widths other than
 * 800, 1024 and 1280 it loads the nearest smaller set and stores the width ratio in
 * m_fFontScaleMod, which GetProperFontScale multiplies into its results. GetProperFont and
 * UIStaticSetFont use the same width buckets to turn menu, text and HUD IDs into the size-specific
 * IDs that LoadFonts loaded. LoadScript separately reads Fonts.scr and registers fonts keyed by
 * face name and size.
 */
public class XpandRallyFonts extends Fonts
	{
	/**
	 * These IDs are the keys used by AddFont, RemoveFont and LoadFont; the number is the loaded
	 * height and a trailing b marks the bold style.
	 */
	static final String FONT_VERDANA_18= "Verdana18";
	static final String FONT_VERDANA_22= "Verdana22";
	static final String FONT_VERDANA_30= "Verdana30";
	static final String FONT_VERDANA_18_B= "Verdana18b";
	static final String FONT_VERDANA_22_B= "Verdana22b";
	static final String FONT_VERDANA_30_B= "Verdana30b";
	
	static final String FONT_NEUROPOLITICAL_18= "Neuropolitical18";
	static final String FONT_NEUROPOLITICAL_22= "Neuropolitical22";
	static final String FONT_NEUROPOLITICAL_30= "Neuropolitical30";
	static final String FONT_NEUROPOLITICAL_18_B= "Neuropolitical18b";
	static final String FONT_NEUROPOLITICAL_22_B= "Neuropolitical22b";
	static final String FONT_NEUROPOLITICAL_30_B= "Neuropolitical30b";

	static final String FONT_DAX_PL_18= "DAX_PL18";
	static final String FONT_DAX_PL_22= "DAX_PL22";
	static final String FONT_DAX_PL_30= "DAX_PL30";

	static final String FONT_HANDGOTB_42="Handgotb42";
	static final String FONT_HANDGOTB_54="Handgotb54";
	static final String FONT_HANDGOTB_67="Handgotb67";

	/**
	 * Logical IDs that GetProperFont maps to a size-specific ID and GetProperFontScale gives a
	 * fixed scale; the 800 and 1024 sets also load some of them directly under these names.
	 */
	static final String FONT_MENU="Menu";
	static final String FONT_MENU_SMALL="MenuSmall";
	static final String FONT_MENU_CONTROL_SELECT="MenuControlSelect";
	static final String FONT_MENU_MEDIUM="MenuMedium";
	static final String FONT_MENU_BIG="MenuBig";
	static final String FONT_TEXT_FONT= "TextFont";
	static final String FONT_TEXT_FONT_SMALL= "TextFontSmall";
	static final String FONT_TEXT_FONT_BOLD= "TextFontBold";
	static final String FONT_TEXT_FONT_BOLD_SMALL= "TextFontBoldSmall";
	
	static final String FONT_TEST="TestFont";

	/**
	 * The number in these IDs is the width bucket, not the loaded height: the 18, 24 and 30 IDs
	 * are loaded at heights 24, 32 and 38.
	 */
	static final String FONT_HANSOLO_18="HanSolo18";
	static final String FONT_HANSOLO_24="HanSolo24";
	static final String FONT_HANSOLO_30="HanSolo30";

	/**
	 * FONT_HUD_16 is loaded at height 15, not 16.
	 */
	static final String FONT_HUD_13="Hud13a";
	static final String FONT_HUD_16="Hud16";
	static final String FONT_HUD_19="Hud19";
	static final String FONT_HUD = "HudFont";

	/**
	 * Both IDs map to the same DaxPl font in GetProperFont; only GetProperFontScale tells them
	 * apart, giving the small one 0.7 and leaving the big one at the caller's scale.
	 */
	static final String FONT_HUD_BIG = "HudFontBig";
	static final String FONT_HUD_SMALL = "HudFontSmall";
	
	XpandRallyFonts()
		{
		super();
		}
	
	/**
	 * Ratio of the real screen width to the base width of the loaded set, for example 1600/1280 =
	 * 1.25; it stays 1.0 at exactly 800, 1024 or 1280.
	 */
	float m_fFontScaleMod=1.0f;
	
	void LoadFonts()
		{
		int nScreenWidth=RallyGame.GetScreenWidth();
		// Reset first so that a ratio from an earlier non-standard width does not carry over when
		// the new width is a standard one or is at or below 800.
		m_fFontScaleMod=1.0f;

		// While the font generator is on, nothing is released or loaded and only the ratio reset
		// above takes effect.
		if (false==FontGenerator._ON)
			{
			// Releasing first means a width change drops the previous size's fonts before the new
			// size is loaded.
			RemoveFonts();
			
			// In test mode every size-specific font is loaded first, and the switch below then
			// loads some of the same IDs again for the current width.
			if (FontGenerator._FONT_TEST)
				{
				LoadAllFonts();
				}

			switch (nScreenWidth)
				{
				// The last argument sets visibility in the editor; the size-specific IDs are
				// hidden here and the logical IDs are shown.
				case 800:
					AddAndLoadFont(FONT_HANDGOTB_42, "HandelGothic BT", 42, false);
					AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT", 42, true);
					AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 42, true);
					AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 24, true);
					AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT", 42, true);
					AddAndLoadFont(FONT_MENU, "HandelGothic BT", 42, true);
					
					AddAndLoadFont(FONT_VERDANA_18, "Verdana", 18, false);
					AddAndLoadFont(FONT_VERDANA_18_B, "Verdana", 18, ESpriteText.STYLE_BOLD, false);	
					
					AddAndLoadFont(FONT_NEUROPOLITICAL_18, "Neuropolitical", 18, false);
					AddAndLoadFont(FONT_NEUROPOLITICAL_18_B, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, false);

					AddAndLoadFont(FONT_DAX_PL_18, "DaxPl Black", 18, true);
					
					AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 18, true);
					AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana", 18, true);
					AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, true);
					AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana", 18, ESpriteText.STYLE_BOLD, true);

					AddAndLoadFont(FONT_HUD_13, "HandelGothic BT", 13, false);
					AddAndLoadFont(FONT_HUD, "HandelGothic BT", 13, true);
					AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 18, true);
					AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 18, true);
					AddAndLoadFont(FONT_HANSOLO_18, "Neuropolitical", 24, true);
					break;
				case 1024:
					AddAndLoadFont(FONT_HANDGOTB_54, "HandelGothic BT", 54, false);		

					AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT", 54, true);
					AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 54, true);
					AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 32, true);
					AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT", 54, true);
					
					AddAndLoadFont(FONT_VERDANA_22, "Verdana", 22, false);							
					AddAndLoadFont(FONT_VERDANA_22_B, "Verdana", 22, ESpriteText.STYLE_BOLD, false);							

					AddAndLoadFont(FONT_NEUROPOLITICAL_22, "Neuropolitical", 22, false);							
					AddAndLoadFont(FONT_NEUROPOLITICAL_22_B, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, false);							
					AddAndLoadFont(FONT_DAX_PL_22, "DaxPl Black", 22, true);							

					AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 22, true);
					AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana", 22, true);
					AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, true);
					AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana", 22, ESpriteText.STYLE_BOLD, true);

					AddAndLoadFont(FONT_HUD_16, "HandelGothic BT", 15, true);
					AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 22, true);
					AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 22, true);
					AddAndLoadFont(FONT_HANSOLO_24, "Neuropolitical", 32, true);
					break;
				case 1280:
					AddAndLoadFont(FONT_HANSOLO_30, "Neuropolitical",38,false);							
					AddAndLoadFont(FONT_VERDANA_30_B, "Verdana", 30, ESpriteText.STYLE_BOLD, false);
					AddAndLoadFont(FONT_NEUROPOLITICAL_30, "Neuropolitical", 30, false);
					AddAndLoadFont(FONT_NEUROPOLITICAL_30_B, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, false);
					AddAndLoadFont(FONT_VERDANA_30, "Verdana", 30, false);
					AddAndLoadFont(FONT_DAX_PL_30, "DaxPl Black", 30, true);

					AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 30, true);
					AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);

					AddAndLoadFont(FONT_HUD_19, "HandelGothic BT", 19, false);
					AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 30, true);
					AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 30, true);
					break;
				// non-standard widths: use the nearest smaller set and scale it up
				default:
					// Example: width 1600 loads the 1280 set and sets the ratio to 1600/1280 =
					// 1.25.
					if (nScreenWidth>1280)
						{
						AddAndLoadFont(FONT_HANSOLO_30, "Neuropolitical",38,false);							
						AddAndLoadFont(FONT_VERDANA_30, "Verdana", 30, false);
						AddAndLoadFont(FONT_NEUROPOLITICAL_30, "Neuropolitical", 30, false);
						AddAndLoadFont(FONT_NEUROPOLITICAL_30_B, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);
						AddAndLoadFont(FONT_DAX_PL_30, "DaxPl Black", 30, true);

						AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 30, true);
						AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);
						AddAndLoadFont(FONT_VERDANA_30_B, "Verdana", 30, ESpriteText.STYLE_BOLD, false);

						AddAndLoadFont(FONT_HUD_19, "HandelGothic BT", 19, false);
						AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 30, true);
						AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 30, true);
						m_fFontScaleMod = (float)nScreenWidth/1280.0f;
						}
					else
						{
						// Example: width 1152 loads the 1024 set with a ratio of 1152/1024 =
						// 1.125.
						if (nScreenWidth>1024)
							{
							AddAndLoadFont(FONT_HANSOLO_24, "Neuropolitical",32,false); 
							AddAndLoadFont(FONT_VERDANA_22, "Verdana", 22, false);
							AddAndLoadFont(FONT_NEUROPOLITICAL_22, "Neuropolitical", 22, false);
							AddAndLoadFont(FONT_NEUROPOLITICAL_22_B, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, false);
							AddAndLoadFont(FONT_DAX_PL_22, "DaxPl Black", 22, true);
							AddAndLoadFont(FONT_VERDANA_22_B, "Verdana", 22, ESpriteText.STYLE_BOLD, false);
							AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 22, false);
							AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, false);

							AddAndLoadFont(FONT_HUD_16, "HandelGothic BT", 15, false);
							AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 22, true);
							AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 22, true);
							m_fFontScaleMod = (float)nScreenWidth/1024.0f;
							}
						else
							{
							// Example: width 900 loads the 800 set with a ratio of 900/800 =
							// 1.125; a width at or below 800, other than 800 itself, loads nothing
							// and keeps the ratio at 1.0.
							if (nScreenWidth>800)
								{
								AddAndLoadFont(FONT_VERDANA_18, "Verdana", 18, false);
								AddAndLoadFont(FONT_DAX_PL_18, "DaxPl Black", 18, true);								
								AddAndLoadFont(FONT_HANSOLO_18, "Universal Black", 24, false);
								AddAndLoadFont(FONT_VERDANA_18_B, "Verdana", 18, ESpriteText.STYLE_BOLD, false);								
								AddAndLoadFont(FONT_NEUROPOLITICAL_18_B, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, false);
								AddAndLoadFont(FONT_NEUROPOLITICAL_18, "Neuropolitical", 18, false);
								AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical", 18, false);
								AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, false);
								AddAndLoadFont(FONT_HUD_13, "HandelGothic BT", 13, false);
								AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black", 18, true);
								AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black", 18, true);
								m_fFontScaleMod = (float)nScreenWidth/800.0f;								
								}
							}
						}
					break;
				}
			}
		}

	/**
	 * Loads every size-specific ID in the editor-visible state, including HanSolo 18, 24 and 30,
	 * which here use Universal Black at heights 24, 32 and 38.
	 */
	void LoadAllFonts()
		{
		AddAndLoadFont(FONT_HUD_13,"HandelGothic BT",13,true);
		AddAndLoadFont(FONT_HUD_16,"HandelGothic BT",15,true);
		AddAndLoadFont(FONT_HUD_19,"HandelGothic BT",19,true);
		
		AddAndLoadFont(FONT_HANDGOTB_42,"HandelGothic BT",42,true);
		AddAndLoadFont(FONT_HANDGOTB_54,"HandelGothic BT",54,true);
		AddAndLoadFont(FONT_HANDGOTB_67,"HandelGothic BT",67,true);
		AddAndLoadFont(FONT_VERDANA_18,"Verdana",18,true);
		AddAndLoadFont(FONT_VERDANA_18_B,"Verdana",18,ESpriteText.STYLE_BOLD,true);
		AddAndLoadFont(FONT_DAX_PL_18,"DaxPl Black", 18, true);

		AddAndLoadFont(FONT_VERDANA_22,"Verdana",22,true);
		AddAndLoadFont(FONT_VERDANA_22_B,"Verdana",22,ESpriteText.STYLE_BOLD,true);
		AddAndLoadFont(FONT_DAX_PL_22,"DaxPl Black", 22, true);

		AddAndLoadFont(FONT_VERDANA_30,"Verdana",30,true);
		AddAndLoadFont(FONT_VERDANA_30_B,"Verdana",30,ESpriteText.STYLE_BOLD,true);
		AddAndLoadFont(FONT_DAX_PL_30,"DaxPl Black", 30, true);

		AddAndLoadFont(FONT_NEUROPOLITICAL_18,"Neuropolitical",18,true);
		AddAndLoadFont(FONT_NEUROPOLITICAL_18_B,"Neuropolitical",18,ESpriteText.STYLE_BOLD,true);
		AddAndLoadFont(FONT_NEUROPOLITICAL_22,"Neuropolitical",22,true);
		AddAndLoadFont(FONT_NEUROPOLITICAL_22_B,"Neuropolitical",22,ESpriteText.STYLE_BOLD,true);
		AddAndLoadFont(FONT_NEUROPOLITICAL_30,"Neuropolitical",30,true);
		AddAndLoadFont(FONT_NEUROPOLITICAL_30_B,"Neuropolitical",30,ESpriteText.STYLE_BOLD,true);
		
		AddAndLoadFont(FONT_HANSOLO_18,"Universal Black", 24, true);
		AddAndLoadFont(FONT_HANSOLO_24,"Universal Black", 32, true);
		AddAndLoadFont(FONT_HANSOLO_30,"Universal Black", 38, true);
		}

	/**
	 * Regular-style overload; it passes style 0 to the five-argument version.
	 */
	boolean AddAndLoadFont(String sFontID,String sTTFName,int iHeight, boolean bVisibleInEditor)
		{
		return AddAndLoadFont(sFontID,sTTFName, iHeight, 0, bVisibleInEditor);
		}
	
	/**
	 * Adds the font to the shared Fonts list, then loads it under the same ID through m_cModule
	 * and returns whether that load succeeded.
	 */
	boolean AddAndLoadFont(String sFontID,String sTTFName,int iHeight, int nStyle, boolean bVisibleInEditor)
		{
		Fonts.AddFont(bVisibleInEditor,sFontID,sTTFName,iHeight, nStyle);
		if (m_cModule==null) GameObject.CrashLogErrorD("m_cModule == null\n");	
		if (RallyGame.m_bDebug) GameObject.CrashLogInfo("XpandRallyFonts.AddAndLoadFont "+sFontID+"\n");
		return m_cModule.LoadFont(sFontID,sTTFName,iHeight,nStyle);
		}
	
	/**
	 * Covers only the size-specific IDs; logical IDs such as FONT_MENU, FONT_TEXT_FONT, FONT_HUD,
	 * FONT_HUD_BIG and FONT_HUD_SMALL are not in this list.
	 */
	void RemoveFonts()
		{
		RemoveFont(FONT_HANDGOTB_42);
		RemoveFont(FONT_HANDGOTB_54);
		RemoveFont(FONT_HANDGOTB_67);
		RemoveFont(FONT_VERDANA_18);
		RemoveFont(FONT_VERDANA_18_B);
		RemoveFont(FONT_DAX_PL_18);
		
		RemoveFont(FONT_VERDANA_22);
		RemoveFont(FONT_VERDANA_22_B);		
		RemoveFont(FONT_DAX_PL_22);
		
		RemoveFont(FONT_VERDANA_30);
		RemoveFont(FONT_VERDANA_30_B);		
		RemoveFont(FONT_DAX_PL_30);
		
		RemoveFont(FONT_NEUROPOLITICAL_18);
		RemoveFont(FONT_NEUROPOLITICAL_18_B);
		RemoveFont(FONT_NEUROPOLITICAL_22);
		RemoveFont(FONT_NEUROPOLITICAL_22_B);
		RemoveFont(FONT_NEUROPOLITICAL_30);
		RemoveFont(FONT_NEUROPOLITICAL_30_B);
		
		RemoveFont(FONT_HUD_13);
		RemoveFont(FONT_HUD_16);
		RemoveFont(FONT_HUD_19);

		RemoveFont(FONT_HANSOLO_18);
		RemoveFont(FONT_HANSOLO_24);
		RemoveFont(FONT_HANSOLO_30);
		}
	
	void RemoveFont(String sFontId)
		{
		if (RallyGame.m_bDebug) GameObject.CrashLogInfo("SoccerFonts.RemoveFont "+sFontId+"\n");
		// A value of -1 means the ID is not in Fonts.m_vFonts, so the list is left as it is, but
		// the module release below still runs.
		int nInd=GetFontVectorInd(sFontId);
		if (-1!=nInd)
			Fonts.m_vFonts.removeElementAt(nInd);
	
		if (m_cModule==null) Tools.CrashLogError("SoccerFonts.AddAndLoadFont m_cModule == null\n");
		m_cModule.ReleaseFont(sFontId);		
		}

	/**
	 * Returns the logical HUD ID, which callers turn into HUD 13, 16 or 19 through GetProperFont.
	 */
	static String GetSmallHudFont()
		{
		return FONT_HUD;		
		}	

	/**
	 * Each logical group uses the same buckets: above 1280 or exactly 1280, 1025 to 1279 or
	 * exactly 1024, and 801 to 1023 or exactly 800. A width below 800 breaks out of the switch and
	 * falls to the final return, so the ID comes back unchanged, as does any ID outside these
	 * groups.
	 */
	String GetProperFont(String sFontID)
		{
		if (null==sFontID)
			return null;
		
		// Menu IDs map to HanSolo; for example width 1152 falls in the middle bucket and returns
		// FONT_HANSOLO_24.
		if (sFontID.equals(FONT_MENU_BIG) || sFontID.equals(FONT_MENU_MEDIUM) ||
			sFontID.equals(FONT_MENU_SMALL) || sFontID.equals(FONT_MENU_CONTROL_SELECT) || sFontID.equals(FONT_MENU))
			{
			int nScreenWidth=RallyGame.GetScreenWidth();
			switch (nScreenWidth)
				{
				case 800:
					return FONT_HANSOLO_18;
				case 1024:
					return FONT_HANSOLO_24;
				case 1280:
					return FONT_HANSOLO_30;
				default:
					if(nScreenWidth>1280)
						return FONT_HANSOLO_30;
					else
						if(nScreenWidth>1024)
							return FONT_HANSOLO_24;
						else
							if (nScreenWidth>800)
								return FONT_HANSOLO_18;
					break;
				}
			}
				
		// The normal and small text IDs resolve to the same Neuropolitical font;
		// GetProperFontScale gives them different sizes.
		if (sFontID.equals(FONT_TEXT_FONT) || sFontID.equals(FONT_TEXT_FONT_SMALL))
			{
			int nScreenWidth=RallyGame.GetScreenWidth();
			switch (nScreenWidth)
				{
				case 800:
					return FONT_NEUROPOLITICAL_18;
				case 1024:
					return FONT_NEUROPOLITICAL_22;
				case 1280:
					return FONT_NEUROPOLITICAL_30;
				default:
					if(nScreenWidth>1280)
						return FONT_NEUROPOLITICAL_30;
					else
						if(nScreenWidth>1024)
							return FONT_NEUROPOLITICAL_22;
						else
							if (nScreenWidth>800)
								return FONT_NEUROPOLITICAL_18;
					break;
				}
			}
				
		if (sFontID.equals(FONT_TEXT_FONT_BOLD) || sFontID.equals(FONT_TEXT_FONT_BOLD_SMALL))
			{
			int nScreenWidth=RallyGame.GetScreenWidth();
			switch (nScreenWidth)
				{
				case 800:
					return FONT_NEUROPOLITICAL_18_B;
				case 1024:
					return FONT_NEUROPOLITICAL_22_B;
				case 1280:
					return FONT_NEUROPOLITICAL_30_B;
				default:
					if(nScreenWidth>1280)
						return FONT_NEUROPOLITICAL_30_B;
					else
						if(nScreenWidth>1024)
							return FONT_NEUROPOLITICAL_22_B;
						else
							if (nScreenWidth>800)
								return FONT_NEUROPOLITICAL_18_B;
					break;
				}
			}
				
		// Example: width 1024 returns FONT_HUD_16, and width 1400 returns FONT_HUD_19.
		if (sFontID.equals(FONT_HUD)) 
			{
			int nScreenWidth=RallyGame.GetScreenWidth();
			switch (nScreenWidth)
				{
				case 800:
					return FONT_HUD_13;
				case 1024:
					return FONT_HUD_16;
				case 1280:
					return FONT_HUD_19;
				default:
					if(nScreenWidth>1280)
						return FONT_HUD_19;
					else
						if(nScreenWidth>1024)
							return FONT_HUD_16;
						else
							if (nScreenWidth>800)
								return FONT_HUD_13;
					break;
				}
			}
		
		// FONT_HUD_BIG and FONT_HUD_SMALL below share the same mapping, for example width 800
		// returns FONT_DAX_PL_18.
		if(sFontID.equals(FONT_HUD_BIG))
			{
			int nScreenWidth = RallyGame.GetScreenWidth();
			switch(nScreenWidth)
				{
				case 800:
					return FONT_DAX_PL_18;
				case 1024:
					return FONT_DAX_PL_22;
				case 1280:
					return FONT_DAX_PL_30;
				default:
					if(nScreenWidth > 1280)
						return FONT_DAX_PL_30;
					else if(nScreenWidth > 1024)
						return FONT_DAX_PL_22;
					else if(nScreenWidth > 800)
						return FONT_DAX_PL_18;
					break;
					}
			}
		
		if(sFontID.equals(FONT_HUD_SMALL))
			{
			int nScreenWidth = RallyGame.GetScreenWidth();
			switch(nScreenWidth)
				{
				case 800:
					return FONT_DAX_PL_18;
				case 1024:
					return FONT_DAX_PL_22;
				case 1280:
					return FONT_DAX_PL_30;
				default:
					if(nScreenWidth > 1280)
						return FONT_DAX_PL_30;
					else if(nScreenWidth > 1024)
						return FONT_DAX_PL_22;
					else if(nScreenWidth > 800)
						return FONT_DAX_PL_18;
					break;
					}
			}
		
		return sFontID;
		}

	/**
	 * Logical IDs get a fixed factor times m_fFontScaleMod and ignore fScale. Example: at width
	 * 1600 the ratio is 1.25, so FONT_MENU_SMALL gives 0.4 × 1.25 = 0.5.
	 */
	float GetProperFontScale(String sFontId,float fScale)
		{
		int nScreenWidth=RallyGame.GetScreenWidth();
		// A null ID returns the caller's scale without the width ratio.
		if (null==sFontId) return fScale;
		if(sFontId.equals(FONT_HUD_SMALL))

			return 0.7f * m_fFontScaleMod;
		
		if(sFontId.equals(FONT_MENU_BIG))
			return 1.33f * m_fFontScaleMod;
		if(sFontId.equals(FONT_MENU_MEDIUM)) 
			return 0.5777f * m_fFontScaleMod;
		if(sFontId.equals(FONT_MENU_SMALL)) 
			return 0.4f * m_fFontScaleMod;
		if(sFontId.equals(FONT_MENU_CONTROL_SELECT)) 
			return 0.6f * m_fFontScaleMod;
		
		// Width picks an extra factor: at 1280 or above 0.5666 × 0.85 ≈ 0.482, from 1024 to 1279
		// plain 0.5666, and from 800 to 1023 0.5666 × 0.91 ≈ 0.516, each times the ratio. For
		// example width 1600 gives 0.482 × 1.25 ≈ 0.602.
		if (sFontId.equals(FONT_TEXT_FONT))
			{
			if (nScreenWidth>=1280)
				return m_fFontScaleMod * 0.5666f * 0.85f;
			else if (nScreenWidth>=1024)
				return 0.5666f * m_fFontScaleMod;
			else
				if (nScreenWidth>=800)
					return m_fFontScaleMod * 0.5666f * 0.91f;
				else				
					return 0.5666f * m_fFontScaleMod;
			}
		
		// The small text font shares its resolved font with FONT_TEXT_FONT and is drawn at 80% of
		// the base factor, 0.8 × 0.5666 ≈ 0.453.
		if (sFontId.equals(FONT_TEXT_FONT_SMALL))
			return m_fFontScaleMod * 0.8f * 0.5666f;
		
		if (sFontId.equals(FONT_TEXT_FONT_BOLD)) 
			return 0.5666f * m_fFontScaleMod;
		
		// Bold small uses 0.75 × 0.5666 ≈ 0.425, times the ratio.
		if (sFontId.equals(FONT_TEXT_FONT_BOLD_SMALL)) 
			return m_fFontScaleMod * 0.75f * 0.5666f;
		
		// Any other ID keeps the caller's scale, multiplied by the width ratio.
		return fScale * m_fFontScaleMod;
		}
	
	/**
	 * Walks the parsed keyword list of Fonts.scr and checks each node against four keywords. The
	 * font parameters are face name, size, format file, a flag that selects old height measurement
	 * when nonzero and, for AddFontHScale, a float height scale.
	 */
	static void LoadScript()
		{			
		ParseKeyword Key, Root = GameObject.ParseFile("Fonts.scr");
		if (Root != null)
			{
			for (Key = Root; (Key != null); Key = Key.GetNext())
				{
				if (Key.Equals("AddFont"))
					{
					String sFont = Key.GetSParam(0);
					int nSize = Key.GetIParam(1);
					String sFormatFile = Key.GetSParam(2);
					boolean bOldHeightMeasurement = (Key.GetIParam(3) != 0);
					// The ID is the face name, a space and the size, for example Verdana 18;
					// AddFontHScale builds the same ID shape, so it can share an ID with an
					// AddFont line for the same face and size.
					AddFont(false, sFont+" "+nSize,sFont,nSize, 0, sFormatFile, bOldHeightMeasurement);
					}
				if (Key.Equals("AddFontBold"))
					{
					String sFont = Key.GetSParam(0);
					int nSize = Key.GetIParam(1);
					String sFormatFile = Key.GetSParam(2);
					boolean bOldHeightMeasurement = (Key.GetIParam(3) != 0);
					// Bold entries add a trailing space and B, for example Verdana 18 B, so they
					// do not share an ID with the regular one.
					AddFont(false, sFont+" "+nSize+" B",sFont,nSize, ESpriteText.STYLE_BOLD, sFormatFile, bOldHeightMeasurement);
					}
				if (Key.Equals("AddFontHScale"))
					{
					String sFont = Key.GetSParam(0);
					int nSize = Key.GetIParam(1);
					String sFormatFile = Key.GetSParam(2);
					boolean bOldHeightMeasurement = (Key.GetIParam(3) != 0);
					float fHeightScale = Key.GetFParam(4);
					AddFont(false, sFont+" "+nSize,sFont,nSize, 0, sFormatFile, bOldHeightMeasurement, fHeightScale);
					}
				if (Key.Equals("TestText"))
					{
					// Sets the sample text that FontGenerator uses.
					FontGenerator.sText = Key.GetSParam(0);
					}
				}
			// The parsed tree is released only after the whole list has been walked, because the
			// loop reads it through GetNext.
			Root.delete();
			}
		else
			{
			GameObject.CrashLogError("No file Fonts.scr!\n");
			}
		}

	/**
	 * Resolves the logical ID, forces case mode 2 on the control for the HandelGothic IDs and
	 * applies the font. It returns true only when the resolved ID differs from the one passed in.
	 * sFontID must not be null, because the null that GetProperFont returns for it is used at
	 * once.
	 */
	boolean UIStaticSetFont(UIStatic cStatic,String sFontID)
		{
		String sNewFont=GetProperFont(sFontID);
		if (sNewFont.equals(FONT_HANDGOTB_42) || sNewFont.equals(FONT_HANDGOTB_54) || sNewFont.equals(FONT_HANDGOTB_67))
			cStatic.m_nForceTextUpperLowerCase=2;

		cStatic._SetFont(sNewFont);
		if (!sNewFont.equals(sFontID)) return true;
		return false;
		}	
	}
