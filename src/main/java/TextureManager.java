import java.util.Hashtable;

/**
 * Named menu textures, read from the texture definition script (data/menu/uidef/Textures.def).
 * Each line of the script names one texture:
 *
 *   Texture("Name", "file.dds")                        the whole texture
 *   Texture("Name", "file.dds", w, h, l, t, r, b)      the part l,t..r,b (pixels) of a w x h texture
 *
 * Names are matched without regard to case. A name the script does not define gives a blank
 * placeholder texture of that name with no file, so callers always get a texture.
 */
public class TextureManager
{
	Hashtable	m_aTextures	= new Hashtable();		// lower-case name -> UITexture
	String		m_sFile		= null;

	boolean Init(String sFile)
	{
		m_sFile = sFile;
		m_aTextures.clear();

		ParseKeyword cRoot = GameObject.ParseFile(sFile);
		if (cRoot == null)
		{
			GameObject.CrashLogError("TextureManager: missing texture definitions " + sFile);
			return false;
		}

		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			if (cKey.Equals("Texture"))
			{
				String sName = cKey.GetSParam(0);
				if (sName == null)
					continue;
				UITexture cTex = new UITexture(cKey.GetSParam(1), cKey.GetFParam(2), cKey.GetFParam(3),
											   cKey.GetFParam(4), cKey.GetFParam(5), cKey.GetFParam(6), cKey.GetFParam(7));
				// no size given: the whole texture
				if (cTex.m_fWidth <= 0.0f || cTex.m_fHeight <= 0.0f)
					cTex.m_rRect = null;
				cTex.m_sName = sName;
				m_aTextures.put(sName.toLowerCase(), cTex);
			}
		}
		cRoot.delete();
		return true;
	}

	/**
	 * The shared definition of sName; a blank placeholder of that name when it is not defined.
	 */
	UITexture FindTexture(String sName)
	{
		if (sName == null)
			return null;

		UITexture cTex = (UITexture)m_aTextures.get(sName.toLowerCase());
		if (cTex == null)
		{
			GameObject.CrashLogWarningD("TextureManager: texture " + sName + " not defined in " + m_sFile);
			cTex = new UITexture();
			cTex.m_sName = sName;
			cTex.m_sFileName = "";
			m_aTextures.put(sName.toLowerCase(), cTex);
		}
		return cTex;
	}

	/**
	 * A copy of the texture sName that the caller may load into its own sprite.
	 */
	UITexture GetTexture(String sName)
	{
		UITexture cTex = FindTexture(sName);
		if (cTex == null)
			return null;
		UITexture cCopy = new UITexture(cTex);
		cCopy.m_nId = 0;
		return cCopy;
	}

	/**
	 * Writes the definitions back in the current script form, so a definition file of an older
	 * layout is rewritten in the form Init reads.
	 */
	void ConvertScripts()
	{
		ScriptWriter cWriter = new ScriptWriter();
		if (m_sFile == null || !cWriter.Open(m_sFile))
			return;

		cWriter.Write("!Texture(s,s,f,f,f,f,f,f)");
		java.util.Enumeration cEnum = m_aTextures.elements();
		while (cEnum.hasMoreElements())
		{
			UITexture cTex = (UITexture)cEnum.nextElement();
			if (cTex.m_sFileName == null || cTex.m_sFileName.length() == 0)
				continue;
			if (cTex.m_rRect == null)
				cWriter.Write("Texture(\"" + cTex.m_sName + "\", \"" + cTex.m_sFileName + "\")");
			else
				cWriter.Write("Texture(\"" + cTex.m_sName + "\", \"" + cTex.m_sFileName + "\", " + cTex.m_fWidth + ", " + cTex.m_fHeight + ", "
							  + cTex.m_rRect.fLeft + ", " + cTex.m_rRect.fTop + ", " + cTex.m_rRect.fRight + ", " + cTex.m_rRect.fBottom + ")");
		}
		cWriter.Close();
	}
}
