/**
 * A window with a tool tip text, shown by its screen while the window has the focus.
 */
public interface IToolTipSource
{
	String GetToolTip();
}
