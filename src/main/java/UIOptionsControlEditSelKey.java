/**
 * An option showing the binding of one game action (its key field is the element ID_EDIT).
 */
public class UIOptionsControlEditSelKey extends UIOptionsControl
{
	static final String	ID_EDIT		= "ID_EDIT";

	UIEditSelKey	m_cEdit		= null;

	public void OnInit()
	{
		super.OnInit();
		m_cEdit = (UIEditSelKey)GetElem(ID_EDIT);
	}
}
