/**
 * A screen that shows the tool tips of its windows. nState is 0 when cWnd got the focus and 1 when
 * it lost it.
 */
public interface ITootTipTarget
{
	void OnFocusFrom(IToolTipSource cWnd, int nState);
}
