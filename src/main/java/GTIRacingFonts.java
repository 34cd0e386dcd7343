/**
 * Registers and loads a font set chosen by screen width, and maps generic role IDs (menu, text,
 * HUD) to the size-specific IDs that set provides. LoadFonts removes the size-specific fonts, then
 * loads the set for width 800, 1024 or 1280. Any other width above 800 gets the next smaller set
 * and sets m_fFontScaleMod to the width divided by that set's base width. GetProperFont,
 * GetProperFontScale and UIStaticSetFont read the same screen width and m_fFontScaleMod, so they
 * match the loaded set only after LoadFonts has run at that width. Each load both registers the
 * font with the base class through AddFont and loads it through m_cModule. LoadScript separately
 * registers fonts listed in Fonts.scr.
 */
public class GTIRacingFonts extends Fonts {
    /**
     * These string values are the IDs that fonts are registered, removed and looked up under.
     * GetProperFont and RemoveFonts also compare against some of them as literals ("MenuBig",
     * "HudFont", "DAX_PL18", "Handgotb42" and others), so changing a value here means changing
     * those literals too.
     */
    static final  String  FONT_VERDANA_18       = "Verdana18";
    static final  String  FONT_VERDANA_22       = "Verdana22";
    static final  String  FONT_VERDANA_30       = "Verdana30";
    static final  String  FONT_VERDANA_18_B     = "Verdana18b";
    static final  String  FONT_VERDANA_22_B     = "Verdana22b";
    static final  String  FONT_VERDANA_30_B     = "Verdana30b";
    
    static final  String  FONT_NEUROPOLITICAL_18       = "Neuropolitical18";
    static final  String  FONT_NEUROPOLITICAL_22       = "Neuropolitical22";
    static final  String  FONT_NEUROPOLITICAL_30       = "Neuropolitical30";
    
    static final  String  FONT_NEUROPOLITICAL_18_B     = "Neuropolitical18b";
    static final  String  FONT_NEUROPOLITICAL_22_B     = "Neuropolitical22b";
    static final  String  FONT_NEUROPOLITICAL_30_B     = "Neuropolitical30b";
    
    static final  String  FONT_DAX_PL_18        = "DAX_PL18";
    static final  String  FONT_DAX_PL_22        = "DAX_PL22";
    static final  String  FONT_DAX_PL_30        = "DAX_PL30";
    static final  String  FONT_HANDGOTB_42      = "Handgotb42";
    static final  String  FONT_HANDGOTB_54      = "Handgotb54";
    static final  String  FONT_HANDGOTB_67      = "Handgotb67";
    /**
     * Menu*, TextFont* and HudFont* are role IDs: GetProperFont swaps them for a size-specific ID,
     * and GetProperFontScale gives them fixed scale factors.
     */
    static final  String  FONT_MENU         	= "Menu";
    static final  String  FONT_MENU_SMALL       = "MenuSmall";
    static final  String  FONT_MENU_CONTROL_SELECT  = "MenuControlSelect";
    static final  String  FONT_MENU_MEDIUM      = "MenuMedium";
    static final  String  FONT_MENU_BIG         = "MenuBig";
    static final  String  FONT_TEXT_FONT        = "TextFont";
    static final  String  FONT_TEXT_FONT_SMALL  = "TextFontSmall";
    static final  String  FONT_TEXT_FONT_BOLD   = "TextFontBold";
    static final  String  FONT_TEXT_FONT_BOLD_SMALL = "TextFontBoldSmall";
    static final  String  FONT_TEST             = "TestFont";
    
    /**
     * The number in each HanSolo ID does not match its pixel height: LoadFonts loads them from
     * "Neuropolitical" at 24, 32 and 38, and LoadAllFonts loads them from "Universal Black" at the
     * same heights. Menu roles resolve to these IDs.
     */
    static final String   FONT_HANSOLO_18       = "HanSolo18";
    static final String   FONT_HANSOLO_24       = "HanSolo24";
    static final String   FONT_HANSOLO_30       = "HanSolo30";
    
    static final String   FONT_HUD_13		    = "Hud13a";
    /**
     * FONT_HUD_16 is always loaded at height 15, never 16.
     */
    static final String   FONT_HUD_16		    = "Hud16";
    static final String   FONT_HUD_19		    = "Hud19"; 
    
    /**
     * GetProperFont resolves HudFont to Hud13/16/19 and both HudFontBig and HudFontSmall to
     * DAX_PL18/22/30.
     */
    static final String   FONT_HUD			    = "HudFont";
    static final String   FONT_HUD_BIG		    = "HudFontBig";
    static final String   FONT_HUD_SMALL        = "HudFontSmall";
    
GTIRacingFonts() 
{
}

/**
 * Multiplier applied by GetProperFontScale. It stays 1 at exact widths 800, 1024 and 1280. At
 * other widths it is the width divided by the base width of the set used, for example 1152 / 1024
 * = 1.125.
 */
float m_fFontScaleMod = 1.0f;

void LoadFonts()
{
    int nScreenWidth = RallyGame.GetScreenWidth();
    // Reset on every call so that a scale from an earlier non-standard width does not carry over
    // when reloading at a standard width.
    m_fFontScaleMod = 1;
    
    // When FontGenerator._ON is set, nothing is removed or loaded and the scale stays 1.
    if (!FontGenerator._ON)
    {
        // Drops the size-specific sets so that after a width change only the new set's sizes are
        // registered. RemoveFonts leaves role IDs such as Menu or TextFont registered; the calls
        // below register them again.
        RemoveFonts();
        
// In font-test mode every size-specific font is loaded first, and then the width-specific calls
// below run as well.
if (FontGenerator._FONT_TEST ) LoadAllFonts();
        
        switch (nScreenWidth)
        {
            // The 800 set is the only exact-width case that also registers FONT_MENU and FONT_HUD
            // under their own IDs.
            case 800:
            //------------------
                AddAndLoadFont(FONT_HANDGOTB_42, "HandelGothic BT",      42, false);
                
                // Menu roles are loaded under their own IDs here, even though GetProperFont
                // redirects menu roles to the HanSolo IDs.
                AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT",      42, true);
                AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 42, true);
                AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 24, true);
                AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT",      42, true);
                AddAndLoadFont(FONT_MENU, "HandelGothic BT",      42, true);
                
                AddAndLoadFont(FONT_VERDANA_18, "Verdana",               18, false);
                // The five-argument overload passes the style through; the four-argument one
                // passes style 0.
                AddAndLoadFont(FONT_VERDANA_18_B, "Verdana", 18, ESpriteText.STYLE_BOLD,   false);
                AddAndLoadFont(FONT_NEUROPOLITICAL_18, "Neuropolitical",               18, false);
                AddAndLoadFont(FONT_NEUROPOLITICAL_18_B, "Neuropolitical",    18, ESpriteText.STYLE_BOLD,  false);
                AddAndLoadFont(FONT_DAX_PL_18, "DaxPl Black",                  18, true);
                AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",               18, true);
                AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana",             18, true);
                AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical",    18, ESpriteText.STYLE_BOLD,  true);
                AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana",    18, ESpriteText.STYLE_BOLD,  true);
                
                AddAndLoadFont(FONT_HUD_13, "HandelGothic BT",			 13, false);
                AddAndLoadFont(FONT_HUD, "HandelGothic BT",				 13, true);
                AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  18, true);
                AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  18, true);
                
                // Height 24 under the HanSolo18 ID, matching the 24/32/38 heights used for the
                // HanSolo IDs throughout.
                AddAndLoadFont(FONT_HANSOLO_18, "Neuropolitical",               24, true);
                break;
            // Unlike the 800 set, this one registers neither FONT_MENU nor FONT_HUD under their
            // own IDs.
            case 1024:
            //------------------
                AddAndLoadFont(FONT_HANDGOTB_54, "HandelGothic BT",      54, false);
                
                AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT",      54, true);
                AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 54, true);
                AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 32, true);
                AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT",      54, true);
                
                AddAndLoadFont(FONT_VERDANA_22, "Verdana",               22, false);
                AddAndLoadFont(FONT_VERDANA_22_B, "Verdana", 22, ESpriteText.STYLE_BOLD, false );
                AddAndLoadFont(FONT_NEUROPOLITICAL_22, "Neuropolitical",               22, false);
                AddAndLoadFont(FONT_NEUROPOLITICAL_22_B, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, false );
                AddAndLoadFont(FONT_DAX_PL_22, "DaxPl Black",                  22, true);
                AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",         22, true);
                AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana", 22, true);
                AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, true);
                AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana", 22, ESpriteText.STYLE_BOLD, true);
                
                AddAndLoadFont(FONT_HUD_16, "HandelGothic BT",			15, true);
                AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  22, true);
                AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  22, true);
                
                AddAndLoadFont(FONT_HANSOLO_24, "Neuropolitical",               32, true); 
                break;
            // The 1280 set loads no menu roles and no TextFontSmall or TextFontBoldSmall.
            // GetProperFont still maps those roles to HanSolo30 and the Neuropolitical30 IDs,
            // which are loaded here.
            case 1280:
            //------------------
                AddAndLoadFont(FONT_HANSOLO_30, "Neuropolitical",               38, false);
                AddAndLoadFont(FONT_VERDANA_30_B, "Verdana", 30, ESpriteText.STYLE_BOLD, false );
                AddAndLoadFont(FONT_NEUROPOLITICAL_30, "Neuropolitical",               30, false );
                AddAndLoadFont(FONT_NEUROPOLITICAL_30_B, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, false );
                AddAndLoadFont(FONT_VERDANA_30, "Verdana",               30, false);
                AddAndLoadFont(FONT_DAX_PL_30, "DaxPl Black",                  30, true);
                AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",         30, true);
                AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);
                
                AddAndLoadFont(FONT_HUD_19, "HandelGothic BT",           19, false);
                AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  30, true);
                AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  30, true);
                break;
            default:
                // Non-standard widths use the next smaller font set, scaled up to fit
                if (nScreenWidth > 1280)
                {
                    AddAndLoadFont(FONT_HANSOLO_30, "Neuropolitical",               38, false);
                    AddAndLoadFont(FONT_VERDANA_30, "Verdana",               30, false);
                    AddAndLoadFont(FONT_NEUROPOLITICAL_30, "Neuropolitical", 30, false);
                    AddAndLoadFont(FONT_NEUROPOLITICAL_30_B, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);
                    AddAndLoadFont(FONT_DAX_PL_30, "DaxPl Black",                  30, true);
                    AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",         30, true);
                    AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);
                    AddAndLoadFont(FONT_VERDANA_30_B, "Verdana", 30, ESpriteText.STYLE_BOLD, false);
                    
                    AddAndLoadFont(FONT_HUD_19, "HandelGothic BT",           19, false);
                    AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  30, true);
                    AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  30, true);
                    
                    // The cast keeps the division in floating point, so a width such as 1440 gives
                    // 1.125 rather than 1.
                    m_fFontScaleMod = (float)nScreenWidth / 1280.0f;
                }
                else
                    if (nScreenWidth > 1024)
                    {
                        AddAndLoadFont(FONT_HANDGOTB_54, "HandelGothic BT",      54, false); 
                        AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT",      54, true);
                        AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 54, true);
                        AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 32, true);
                        AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT",      54, true);
                        AddAndLoadFont(FONT_VERDANA_22, "Verdana",               22, false); 
                        AddAndLoadFont(FONT_VERDANA_22_B, "Verdana", 22, ESpriteText.STYLE_BOLD, false );
                        AddAndLoadFont(FONT_NEUROPOLITICAL_22, "Neuropolitical",               22, false);
                        AddAndLoadFont(FONT_NEUROPOLITICAL_22_B, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, false );
                        AddAndLoadFont(FONT_DAX_PL_22, "DaxPl Black",                  22, true);
                        AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",         22, true);
                        AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana", 22, true);
                        AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, true);
                        AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana", 22, ESpriteText.STYLE_BOLD, true);
                        
                        AddAndLoadFont(FONT_HUD_16, "HandelGothic BT",			15, true);
                        AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  22, true);
                        AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  22, true);
                        
                        AddAndLoadFont(FONT_HANSOLO_24, "Neuropolitical",               32, true);
                        
                        m_fFontScaleMod = (float)nScreenWidth / 1024.0f;
                    }
                    
                    else
                        if (nScreenWidth > 800)
                        {
                            AddAndLoadFont(FONT_HANDGOTB_42, "HandelGothic BT",      42, false); 
                            AddAndLoadFont(FONT_MENU_SMALL, "HandelGothic BT",      42, true);
                            AddAndLoadFont(FONT_MENU_CONTROL_SELECT, "HandelGothic BT", 42, true);
                            AddAndLoadFont(FONT_MENU_MEDIUM, "Neuropolitical", 24, true);
                            AddAndLoadFont(FONT_MENU_BIG, "HandelGothic BT",      42, true);
                            AddAndLoadFont(FONT_MENU, "HandelGothic BT",      42, true);
                            
                            AddAndLoadFont(FONT_VERDANA_18, "Verdana",               18, false);
                            AddAndLoadFont(FONT_VERDANA_18_B, "Verdana", 18, ESpriteText.STYLE_BOLD, false );
                            AddAndLoadFont(FONT_NEUROPOLITICAL_18, "Neuropolitical",               18, false);
                            AddAndLoadFont(FONT_NEUROPOLITICAL_18_B, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, false );
                            AddAndLoadFont(FONT_DAX_PL_18, "DaxPl Black",                  18, true);
                            AddAndLoadFont(FONT_TEXT_FONT, "Neuropolitical",               18, true);
                            AddAndLoadFont(FONT_TEXT_FONT_SMALL, "Verdana", 18, true);
                            AddAndLoadFont(FONT_TEXT_FONT_BOLD, "Neuropolitical",    18, ESpriteText.STYLE_BOLD,  true);
                            AddAndLoadFont(FONT_TEXT_FONT_BOLD_SMALL, "Verdana",    18, ESpriteText.STYLE_BOLD,  true);
                            AddAndLoadFont(FONT_HUD_13, "HandelGothic BT",			13, false);
                            AddAndLoadFont(FONT_HUD, "HandelGothic BT",				 13, true);
                            AddAndLoadFont(FONT_HUD_BIG, "DaxPl Black",  18, true);
                            AddAndLoadFont(FONT_HUD_SMALL, "DaxPl Black",  18, true);
                            
                            AddAndLoadFont(FONT_HANSOLO_18, "Neuropolitical",               24, true); 
                            
                            m_fFontScaleMod = (float)nScreenWidth / 800.0f;
                            
                        }
                
                // A width below 800 matches none of the branches, so no fonts are loaded after
                // RemoveFonts and the scale stays 1.
                break;
        } // switch
        
    } // if (_ON)
    
} // LoadFonts()

/**
 * Loads every size-specific font at once, all marked visible in the editor. It is only called from
 * LoadFonts in font-test mode. Here the HanSolo IDs come from "Universal Black", not
 * "Neuropolitical".
 */
void LoadAllFonts()
{
    AddAndLoadFont(FONT_HUD_13, "HandelGothic BT", 13, true);
    AddAndLoadFont(FONT_HUD_16, "HandelGothic BT", 15, true);
    AddAndLoadFont(FONT_HUD_19, "HandelGothic BT", 19, true);
    
    AddAndLoadFont(FONT_HANDGOTB_42, "HandelGothic BT", 42, true);
    AddAndLoadFont(FONT_HANDGOTB_54, "HandelGothic BT", 54, true);
    AddAndLoadFont(FONT_HANDGOTB_67, "HandelGothic BT", 67, true);
    AddAndLoadFont(FONT_VERDANA_18, "Verdana", 18, true);
    AddAndLoadFont(FONT_VERDANA_18_B, "Verdana", 18, ESpriteText.STYLE_BOLD, true);

    AddAndLoadFont(FONT_DAX_PL_18, "DaxPl Black", 18, true);
    AddAndLoadFont(FONT_VERDANA_22, "Verdana", 22, true);
    AddAndLoadFont(FONT_VERDANA_22_B, "Verdana", 22, ESpriteText.STYLE_BOLD, true);
    AddAndLoadFont(FONT_DAX_PL_22, "DaxPl Black", 22, true);
    AddAndLoadFont(FONT_VERDANA_30, "Verdana", 30, true);
    AddAndLoadFont(FONT_VERDANA_30_B, "Verdana", 30, ESpriteText.STYLE_BOLD, true);
    AddAndLoadFont(FONT_DAX_PL_30, "DaxPl Black", 30, true);
    
    AddAndLoadFont(FONT_NEUROPOLITICAL_18, "Neuropolitical", 18, true);
    AddAndLoadFont(FONT_NEUROPOLITICAL_18_B, "Neuropolitical", 18, ESpriteText.STYLE_BOLD, true);
    AddAndLoadFont(FONT_NEUROPOLITICAL_22, "Neuropolitical", 22, true);
    AddAndLoadFont(FONT_NEUROPOLITICAL_22_B, "Neuropolitical", 22, ESpriteText.STYLE_BOLD, true);
    AddAndLoadFont(FONT_NEUROPOLITICAL_30, "Neuropolitical", 30, true);
    AddAndLoadFont(FONT_NEUROPOLITICAL_30_B, "Neuropolitical", 30, ESpriteText.STYLE_BOLD, true);

    AddAndLoadFont(FONT_HANSOLO_18, "Universal Black",               24, true);
    AddAndLoadFont(FONT_HANSOLO_24, "Universal Black",               32, true);
    AddAndLoadFont(FONT_HANSOLO_30, "Universal Black",               38, true);
    
} // LoadAllFonts()

/**
 * Shorthand for a regular-style font: forwards with style 0.
 */
boolean AddAndLoadFont(String sFontID, String sTTFName, int iHeight, boolean bVisibleInEditor)
{
    return AddAndLoadFont(sFontID, sTTFName, iHeight, 0, bVisibleInEditor );
}
    
/**
 * Registers the font in the base class's list first, then asks m_cModule to load it. The return
 * value is whatever LoadFont reports; the registration is not undone if loading fails.
 */
boolean AddAndLoadFont(String sFontID, String sTTFName, int iHeight, int nStyle,boolean bVisibleInEditor)
{
    AddFont(bVisibleInEditor, sFontID, sTTFName, iHeight, nStyle );
    // Only logs when m_cModule is null.
    if (m_cModule == null)
        GameObject.CrashLogErrorD("m_cModule == null\n");
    if (RallyGame.m_bDebug)
        GameObject.CrashLogInfo("XpandRallyFonts.AddAndLoadFont " + sFontID + "\n");
    return m_cModule.LoadFont(sFontID, sTTFName, iHeight, nStyle);
}

/**
 * Removes only the size-specific IDs, never the role IDs. The literals "Handgotb42/54/67" and
 * "DAX_PL18/22/30" equal the FONT_HANDGOTB_* and FONT_DAX_PL_* constants.
 */
void RemoveFonts()
{
    RemoveFont("Handgotb42");
    RemoveFont("Handgotb54");
    RemoveFont("Handgotb67");
    
    RemoveFont(FONT_VERDANA_18);
    RemoveFont(FONT_VERDANA_18_B);
    RemoveFont("DAX_PL18");
    RemoveFont(FONT_VERDANA_22);
    RemoveFont(FONT_VERDANA_22_B);
    RemoveFont("DAX_PL22");
    RemoveFont(FONT_VERDANA_30);
    RemoveFont(FONT_VERDANA_30_B);
    RemoveFont("DAX_PL30");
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

} // RemoveFonts()

/**
 * Removes the first matching entry from the shared static list Fonts.m_vFonts, then asks m_cModule
 * to release the ID.
 */
void RemoveFont(String sFontId)
{
    if (RallyGame.m_bDebug)
        GameObject.CrashLogInfo("SoccerFonts.RemoveFont " + sFontId + "\n");
    // An index of -1 means the ID is not in the list, so nothing is removed from it.
    int nInd = GetFontVectorInd(sFontId);
    if (nInd != -1)
        Fonts.m_vFonts.removeElementAt(nInd);
    if (m_cModule == null)
        Tools.CrashLogError("SoccerFonts.AddAndLoadFont m_cModule == null\n");
        // Runs whether or not the ID was found in the list.
        m_cModule.ReleaseFont(sFontId);
}

/**
 * Returns the role ID, not a resolved one; pass it through GetProperFont to get Hud13a, Hud16 or
 * Hud19 for the current width.
 */
static String GetSmallHudFont()
{
    return FONT_HUD;
}

/**
 * Maps a role ID to the size-specific ID for the current screen width and returns any other ID
 * unchanged; null returns null. Each role uses the same width rule as LoadFonts: exact
 * 800/1024/1280, otherwise the next smaller set. Example: "HudFont" at width 1366 resolves to
 * FONT_HUD_19.
 */
String GetProperFont(String sFontID)
{
	
    if (sFontID == null)
        return null;

    // These literals equal FONT_MENU_BIG, FONT_MENU_MEDIUM, FONT_MENU_SMALL and
    // FONT_MENU_CONTROL_SELECT.
    if (sFontID.equals("MenuBig") || sFontID.equals("MenuMedium") || 
        sFontID.equals("MenuSmall") || sFontID.equals("MenuControlSelect") ||
        sFontID.equals(FONT_MENU))
    {
        int nScreenWidth = RallyGame.GetScreenWidth();
    
        switch (nScreenWidth)
        {
            case 800:
                return FONT_HANSOLO_18;
            case 1024: 
                return FONT_HANSOLO_24;
            case 1280:
                return FONT_HANSOLO_30 ; 
            default:
                if (nScreenWidth > 1280)
                    return FONT_HANSOLO_30;
                else
                if (nScreenWidth > 1024)
                     return FONT_HANSOLO_24;
                else
                if (nScreenWidth > 800)
                     return FONT_HANSOLO_18;
                // Reached only for widths below 800. The break leaves the switch, and because none
                // of the later role checks match a menu ID, the menu ID itself is returned.
                break;
        }
    } // menu

    
    // The small text role resolves to the same Neuropolitical ID as the normal one; the two differ
    // only in GetProperFontScale (0.8 times smaller).
    if (    (sFontID.equals(FONT_TEXT_FONT))
         || (sFontID.equals(FONT_TEXT_FONT_SMALL)) )
    {
        int nScreenWidth = RallyGame.GetScreenWidth();
    
        switch (nScreenWidth)
        {
            case 800:
                return FONT_NEUROPOLITICAL_18;
            case 1024: 
                return FONT_NEUROPOLITICAL_22;
            case 1280:
                return FONT_NEUROPOLITICAL_30 ; 
            default:
                if (nScreenWidth > 1280)
                    return FONT_NEUROPOLITICAL_30;
                else
                if (nScreenWidth > 1024)
                     return FONT_NEUROPOLITICAL_22;
                else
                if (nScreenWidth > 800)
                     return FONT_NEUROPOLITICAL_18;
                break;
        }
    } // text

            // Bold text roles resolve to the bold Neuropolitical IDs by the same width rule.
            if (    (sFontID.equals(FONT_TEXT_FONT_BOLD))
                 || (sFontID.equals(FONT_TEXT_FONT_BOLD_SMALL)) )
            {
                int nScreenWidth = RallyGame.GetScreenWidth();
            
                switch (nScreenWidth)
                {
                    case 800:
                        return FONT_NEUROPOLITICAL_18_B;
                    case 1024: 
                        return FONT_NEUROPOLITICAL_22_B;
                    case 1280:
                        return FONT_NEUROPOLITICAL_30_B ; 
                    default:
                        if (nScreenWidth > 1280)
                            return FONT_NEUROPOLITICAL_30_B;
                        else
                        if (nScreenWidth > 1024)
                             return FONT_NEUROPOLITICAL_22_B;
                        else
                        if (nScreenWidth > 800)
                             return FONT_NEUROPOLITICAL_18_B;
                        break;
                }
            }
    
    if (sFontID.equals("HudFont"))
    {
        int nScreenWidth = RallyGame.GetScreenWidth();
    
        switch (nScreenWidth)
        {
            case 800:
                return FONT_HUD_13;
            case 1024: 
                return FONT_HUD_16;
            case 1280:
                return FONT_HUD_19 ; 
            default:
                if (nScreenWidth > 1280)
                    return FONT_HUD_19;
                else
                if (nScreenWidth > 1024)
                     return FONT_HUD_16;
                else
                if (nScreenWidth > 800)
                     return FONT_HUD_13;
                break;
        }
    }
    
    // HudFontBig and HudFontSmall resolve to the same DAX_PL ID. Only GetProperFontScale separates
    // them: HudFontSmall gets 0.7 times the scale, while HudFontBig falls through to fScale times
    // the scale.
    if (sFontID.equals("HudFontBig"))
    {
        int nScreenWidth = RallyGame.GetScreenWidth();
    
        switch (nScreenWidth)
        {
            case 800:
                return FONT_DAX_PL_18;
            case 1024: 
                return FONT_DAX_PL_22;
            case 1280:
                return FONT_DAX_PL_30 ; 
            default:
                if (nScreenWidth > 1280)
                    return FONT_DAX_PL_30;
                else
                if (nScreenWidth > 1024)
                     return FONT_DAX_PL_22;
                else
                if (nScreenWidth > 800)
                     return FONT_DAX_PL_18;
                break;
        }
    }
    
    if (sFontID.equals("HudFontSmall"))
    {
        int nScreenWidth = RallyGame.GetScreenWidth();
    
        switch (nScreenWidth)
        {
            case 800:
                return FONT_DAX_PL_18;
            case 1024: 
                return FONT_DAX_PL_22;
            case 1280:
                return FONT_DAX_PL_30 ; 
            default:
                if (nScreenWidth > 1280)
                    return FONT_DAX_PL_30;
                else
                if (nScreenWidth > 1024)
                     return FONT_DAX_PL_22;
                else
                if (nScreenWidth > 800)
                     return FONT_DAX_PL_18;
                break;
        }
    }
    
    // Any ID that is not a role, or a role at a width below 800, comes back as given.
    return sFontID;
}



/**
 * Takes the role ID, not the resolved one. Listed roles get a fixed factor times m_fFontScaleMod
 * and ignore fScale; every other ID gets fScale times m_fFontScaleMod. A null ID returns fScale
 * without the width scale.
 */
float GetProperFontScale(String sFontId, float fScale)
{
    int nScreenWidth = RallyGame.GetScreenWidth();
    
    if (sFontId == null) return fScale;
    if (sFontId.equals("HudFontSmall"))
        return m_fFontScaleMod * 0.7f;
    
    if (sFontId.equals(FONT_MENU_BIG))
        return m_fFontScaleMod * 1.33f;
    if (sFontId.equals(FONT_MENU_MEDIUM))
        return m_fFontScaleMod * 0.5777f;
    if (sFontId.equals(FONT_MENU_SMALL))
        return m_fFontScaleMod * 0.4f;
    if (sFontId.equals(FONT_MENU_CONTROL_SELECT))
        return m_fFontScaleMod * 0.6f;

    if (sFontId.equals(FONT_TEXT_FONT))
    {
        // These thresholds use >= on the raw width. Example: at 1366 the result is 1.067 × 0.5666
        // × 0.85 ≈ 0.514; at 1024 it is 0.5666; at 900 it is 1.125 × 0.5666 × 0.91 ≈ 0.580.
        if (nScreenWidth >= 1280)
            return m_fFontScaleMod * 0.5666f * 0.85f;
        else    
        if (nScreenWidth >= 1024)
            return m_fFontScaleMod * 0.5666f;
        else
        if (nScreenWidth >= 800)
            return m_fFontScaleMod * 0.5666f * 0.91f;
            
        // Widths below 800 get the plain 0.5666, and m_fFontScaleMod is 1 there.
        return m_fFontScaleMod * 0.5666f;
    }
    // 0.8 × 0.5666 ≈ 0.453 before the width scale.
    if (sFontId.equals(FONT_TEXT_FONT_SMALL))
        return m_fFontScaleMod * 0.8f * 0.5666f;
    
    if (sFontId.equals(FONT_TEXT_FONT_BOLD))
            return m_fFontScaleMod * 0.5666f;
            
    // 0.75 × 0.5666 ≈ 0.425 before the width scale.
    if (sFontId.equals(FONT_TEXT_FONT_BOLD_SMALL))
                return m_fFontScaleMod * 0.75f * 0.5666f;    
    
    // FONT_MENU, HudFontBig, HudFont and all size-specific IDs reach this line, so the caller's
    // scale is only multiplied by the width factor.
    return fScale * m_fFontScaleMod;
}

/**
 * Registers fonts listed in Fonts.scr without loading them through m_cModule, each marked not
 * visible in the editor. The ID is the name plus a space and the size, with " B" added for bold;
 * for example, "Verdana" at 18 becomes "Verdana 18". AddFontHScale builds the same ID as AddFont
 * for the same name and size, and also passes a height scale.
 */
static void LoadScript()
{
    ParseKeyword Root = GameObject.ParseFile("Fonts.scr");
    if (Root != null)
    {
        ParseKeyword Key;
        // Walks only the top-level keyword chain through GetNext. The keyword tests are separate
        // ifs, but a key can match only one of them.
        for (Key = Root; Key != null; Key = Key.GetNext())
        {
            if (Key.Equals("AddFont"))
            {
                String sFont = Key.GetSParam(0);
                int nSize = Key.GetIParam(1);
                String sFormatFile = Key.GetSParam(2);
                // A nonzero fourth parameter selects the old height measurement.
                boolean bOldHeightMeasurement = Key.GetIParam(3) != 0;
                AddFont(  false,
                        sFont + " " + nSize, 
                        sFont, nSize, 
                        0, sFormatFile, bOldHeightMeasurement);
            }
            if (Key.Equals("AddFontBold"))
            {
                String sFont = Key.GetSParam(0);
                int nSize = Key.GetIParam(1);
                String sFormatFile = Key.GetSParam(2);
                boolean bOldHeightMeasurement = Key.GetIParam(3) != 0;
                AddFont(  false,
                        sFont + " " + nSize + " B", 
                        sFont, nSize, 
                        ESpriteText.STYLE_BOLD, sFormatFile, bOldHeightMeasurement);
            }
            if (Key.Equals("AddFontHScale"))
            {
                String sFont = Key.GetSParam(0);
                int nSize = Key.GetIParam(1);
                String sFormatFile = Key.GetSParam(2);
                boolean bOldHeightMeasurement = Key.GetIParam(3) != 0;
                float fHeightScale = Key.GetFParam(4);
                AddFont(  false,
                        sFont + " " + nSize, 
                        sFont, nSize, 
                        0, sFormatFile, bOldHeightMeasurement, fHeightScale);
            }
            if (Key.Equals("TestText"))
            {
                // Sets the sample text that FontGenerator uses.
                FontGenerator.sText = Key.GetSParam(0);
            }
        }
        // The parsed tree is deleted only after the whole chain has been read, because Key points
        // into it during the loop.
        Root.delete();
    }
    else
        GameObject.CrashLogError("No file Fonts.scr!\n");
}

/**
 * Resolves the role ID, applies it to the static control and returns true when a substitute ID was
 * used. Example: "HudFont" at width 1024 becomes "Hud16" and returns true.
 */
boolean UIStaticSetFont(UIStatic cStatic, String sFontID)
{
    String sNewFont = GetProperFont(sFontID);
    // GetProperFont never returns a Handgotb ID for a role, so this case mode is set only when the
    // caller passes a Handgotb ID directly.
    if (sNewFont.equals(FONT_HANDGOTB_42)
        || sNewFont.equals(FONT_HANDGOTB_54)
        || sNewFont.equals(FONT_HANDGOTB_67))
        cStatic.m_nForceTextUpperLowerCase = 2;
    cStatic._SetFont(sNewFont);
    
    if( !sNewFont.equals(sFontID) )
    	return true;
    else
        return false;
}


} // class GTIRacingFonts
