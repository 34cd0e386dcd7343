/**
 * End of race screen. 
 */
public class MenuPostRaceArcade extends MenuPostRace
{
    MenuPostRaceArcade()
    {
        m_sFile = "data\\menu\\scr\\PostRace.scr";
        m_bShowRealism = true;
    }

    /**
     * While the screen is disabled, every command is dropped before the base handler sees it.
     */
    void OnUICommand(UIWindow cSender, int nCommand)
    {
        if (IsDisabled())
            return;

        super.OnUICommand(cSender, nCommand);
    }

    void UpdateButtons()
    {
        // Try Again follows the screen's disabled state, applied after the base class updates its
        // buttons.
        super.UpdateButtons();
        ((UIMenuButton) GetElem("ID_TRY_AGAIN")).SetDisabled(IsDisabled());
    }

    public void Show()
    {
        super.Show();
        GetElem("ID_TRY_AGAIN").SetVisible(true);

    }

    public void OnInit()
    {
        super.OnInit();
        UIWindow cTryAgain = GetElem("ID_TRY_AGAIN");
        cTryAgain.Show();
    }

    void OnContinue()
    {
        super.OnContinue();
        // The player profile is saved after the base continue handling has run.
        RallyGame.SavePlayerProfile();
    }


}
