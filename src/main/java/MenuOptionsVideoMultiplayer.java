/**
 * Screen implement video options when in multiplayer mode. Some options are disabled.
 */
public class MenuOptionsVideoMultiplayer extends MenuOptionsVideo
{
    /**
     * Main initalization of class
     * 
     */
    public void OnInit()
    {
        super.OnInit();
    }

    /**
     * Show screen
     * 
     */
    public void Show()
    {
        super.Show();
        // Disabled after super.Show() so these two controls stay disabled whatever the base screen
        // set while showing.
        // The base screen has no tapes physics option (the field is never set).
        if (m_cTapesPhysics != null)
            m_cTapesPhysics.SetDisabled(true);
        m_cPushGrass.SetDisabled(true);
        GetElem("ID_INFO").Show();
    }

    /**
     * Update title and subtitle on root element
     * 
     */
    void UpdateTitleAndSubtitle()
    {
        super.UpdateTitleAndSubtitle();

        ((UIStatic) GetElem("ID_SUB_TITLE")).SetText("&MenuOptionsVideoMultiplayerSubtitle&");
    }

    /**
     * Get field of editable settings
     * 
     * @return multiplayer settings of the current player
     */
    Settings GetSettings()
    {
        // Passing true selects the multiplayer settings, so edits here never touch the
        // single-player ones.
        return RallyGame.ms_CurrentPlayer.GetSettings(true);
    }
}
