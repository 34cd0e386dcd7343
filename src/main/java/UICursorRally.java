/**
 * The menu mouse cursor: the cursor picture of Textures.def ("Cursor") over the whole screen.
 */
public class UICursorRally extends Cursor
{
	static final String		_CURSOR_TEXTURE		= "Cursor";

	void Init(Module cModule)
	{
		String sFile = null;
		if (Module.ms_TextureManager != null)
			sFile = Module.ms_TextureManager.FindTexture(_CURSOR_TEXTURE).m_sFileName;
		SetCursorTex(cModule, sFile != null ? sFile : "");
	}
}
