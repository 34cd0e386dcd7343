/**
 * A choice among items, stepped through like an option control.
 */
public class UIComboBox extends UIOptionsControlSelect
{
	int AddItem(String sText, Object cData)
	{
		AddOption(sText, cData);
		return GetOptionsCount() - 1;
	}
}
