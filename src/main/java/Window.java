/**
 * An old-style window (a sprite of a module) holding old-style buttons. A button's press reaches
 * its window through CallOnButton / OnButton and is passed on to the parent window unless the
 * window handles it.
 */
public class Window extends Sprite
{
	Module				module		= null;
	Window				wndParent	= null;		// window the button presses are passed to
	Window				wndRoot		= null;		// top window of the dialog
	java.util.Vector	vChildWnds	= new java.util.Vector();
	boolean				bModal		= false;

	/**
	 * Puts the window on the module's screen.
	 */
	void SetModule(Module cModule)
	{
		module = cModule;
		if (cModule != null)
			cModule.AddSprite(this);
	}

	void AddChildWnd(Window cChild, Window cRoot)
	{
		cChild.wndParent = this;
		cChild.wndRoot = cRoot;
		if (cChild.module == null)
			cChild.module = module;
		if (!vChildWnds.contains(cChild))
			vChildWnds.addElement(cChild);
	}

	/**
	 * Only this window takes the keyboard while modal.
	 */
	void SetModal()
	{
		bModal = true;
		CaptureKeyboard();
	}

	void ClearModal()
	{
		bModal = false;
		ClearCaptureKeyboard();
	}

	void CallOnButton(Button btnSender)
	{
		OnButton(btnSender);
	}

	void OnButton(Button btnSender)
	{
		if (wndParent != null)
			wndParent.CallOnButton(btnSender);
	}
}
