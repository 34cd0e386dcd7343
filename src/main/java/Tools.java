import java.io.File;

/**
 * Small helpers: logging, files, math and the on-screen info texts used for debugging.
 */
public class Tools
{
	static void CrashLogError(String sText)
	{
		GameObject.CrashLogError(sText);
	}

	static void CrashLogWarning(String sText)
	{
		GameObject.CrashLogWarning(sText);
	}

	/**
	 * Null for a null or empty string, else the string itself.
	 */
	static String nullEmptyString(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		return s;
	}

	//
	// FILES
	//

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	static boolean DeleteDir(String sPath)
	{
		return DeleteFile(new File(sPath));
	}

	static boolean DeleteFile(File cFile)
	{
		File[] aFiles = cFile.listFiles();
		if (aFiles != null)
			for (int i = 0; i < aFiles.length; i++)
				DeleteFile(aFiles[i]);
		return cFile.delete();
	}

	/**
	 * The number after the highest one of the files <prefix><number><ext> in the directory (names
	 * compared without case), 1 when there is none.
	 */
	static int GetNextFileNumber(String sDir, String sPrefix, String sExt)
	{
		int nMax = 0;
		String[] aFiles = new File(sDir).list();
		if (aFiles == null)
			return 1;

		String sLowPrefix = sPrefix.toLowerCase();
		String sLowExt = sExt.toLowerCase();
		for (int i = 0; i < aFiles.length; i++)
		{
			String sName = aFiles[i].toLowerCase();
			if (!sName.startsWith(sLowPrefix) || !sName.endsWith(sLowExt) || sName.length() <= sLowPrefix.length() + sLowExt.length())
				continue;
			String sNumber = sName.substring(sLowPrefix.length(), sName.length() - sLowExt.length());
			try
			{
				int nNumber = Integer.parseInt(sNumber);
				if (nNumber > nMax)
					nMax = nNumber;
			}
			catch (NumberFormatException e)
			{
			}
		}
		return nMax + 1;
	}

	//
	// MATH
	//

	/**
	 * Where fValue lies between fFrom and fTo, as 0 to 1 (clamped). fFrom may be the larger one.
	 */
	static float InterpLinear(float fFrom, float fTo, float fValue)
	{
		if (fTo == fFrom)
			return (fValue >= fTo) ? 1.0f : 0.0f;
		float f = (fValue - fFrom) / (fTo - fFrom);
		if (f < 0.0f)
			return 0.0f;
		if (f > 1.0f)
			return 1.0f;
		return f;
	}

	/**
	 * Arc cosine in radians; the argument is clamped to -1..1.
	 */
	static float acos(float f)
	{
		if (f > 1.0f)
			f = 1.0f;
		if (f < -1.0f)
			f = -1.0f;
		return (float)Math.acos(f);
	}

	static int sign(float f)
	{
		if (f > 0.0f)
			return 1;
		if (f < 0.0f)
			return -1;
		return 0;
	}

	/**
	 * Projects vPoint on the line through vLineA and vLineB; with both points equal the result is
	 * vLineA.
	 */
	static void projectPointOnLine(Vector vLineA, Vector vLineB, Vector vPoint, Vector vResult)
	{
		float fDX = vLineB.fX - vLineA.fX;
		float fDY = vLineB.fY - vLineA.fY;
		float fDZ = vLineB.fZ - vLineA.fZ;
		float fLen2 = fDX * fDX + fDY * fDY + fDZ * fDZ;
		float fT = 0.0f;
		if (fLen2 > 0.0f)
			fT = ((vPoint.fX - vLineA.fX) * fDX + (vPoint.fY - vLineA.fY) * fDY + (vPoint.fZ - vLineA.fZ) * fDZ) / fLen2;
		vResult.Set(vLineA.fX + fDX * fT, vLineA.fY + fDY * fT, vLineA.fZ + fDZ * fT);
	}

	//
	// INFO TEXTS
	//

	static Sprite	ms_cInfo = null;
	static Module	ms_cInfoModule = null;
	static Sprite	ms_cInfoBottom = null;
	static Module	ms_cInfoBottomModule = null;
	static String	ms_sInfoFont = null;

	static void ShowInfoSetFont(String sFont)
	{
		ms_sInfoFont = sFont;
	}

	/**
	 * Text in a sprite over the whole screen of the module, aligned by the ESpriteText flags.
	 */
	static void ShowInfo(String sText, Module cModule, int nFlags)
	{
		if (ms_cInfo == null || ms_cInfoModule != cModule)
		{
			ms_cInfo = CreateInfoSprite(cModule);
			ms_cInfoModule = cModule;
		}
		ms_cInfo.SetPos(Vector.Zero);
		ms_cInfo.SetTextPosFlags(nFlags);
		ms_cInfo.DisplayText(sText);
	}

	/**
	 * Text in a line at the bottom of the module's screen; an empty text clears it.
	 */
	static void ShowInfoBottom(String sText, Module cModule)
	{
		if (ms_cInfoBottom == null || ms_cInfoBottomModule != cModule)
		{
			ms_cInfoBottom = CreateInfoSprite(cModule);
			ms_cInfoBottomModule = cModule;
		}
		ms_cInfoBottom.SetSize(new Vector(GameObject.GetScreenWidth(), 40.0f, 0));
		ms_cInfoBottom.SetPos(new Vector(0, GameObject.GetScreenHeight() - 40.0f, 0));
		ms_cInfoBottom.SetTextPosFlags(ESpriteText.BOTTOM_LEFT | ESpriteText.MULTILINE);
		ms_cInfoBottom.DisplayText(sText);
	}

	static Sprite CreateInfoSprite(Module cModule)
	{
		Sprite cSprite = (Sprite)cModule.CreateObject("Sprite");
		cModule.AddSprite(cSprite);
		cSprite.SetSize(new Vector(GameObject.GetScreenWidth(), GameObject.GetScreenHeight(), 0));
		if (ms_sInfoFont != null)
			cSprite.SetFont(ms_sInfoFont);
		cSprite.SetTextColor(1.0f, 1.0f, 1.0f, 1.0f);
		cSprite.Show();
		cSprite.MoveTop();
		return cSprite;
	}
}
