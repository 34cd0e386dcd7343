/**
 * The menu background window of the background module, showing the selected car's picture
 * behind the menu screens.
 */
public class RallyBkgMenuModule extends MenuBackground
{
}
