import java.util.Arrays;

/**
 * The tuning curve editor, run over the race when debugconf.scr holds CurveEditor(1) (the track
 * module starts it once the race goes on). It shows one curve of the curves script
 * (CurveManager) at a time: its points, the point being edited and the last argument and value
 * each wheel took from it, while the car drives on the changed curve:
 *   F1 / F2    previous / next curve
 *   F3 / F4    previous / next point
 *   F5 / F6    lower / raise the point's value by 1% of the curve's value range (Shift: 10%)
 *   Ctrl + F6  write every curve back to the curves script
 */
public class CurveEditorApp extends Window
{
	CurveManager	m_cManager		= null;
	String[]		m_asCurves		= new String[0];
	int				m_nCurve		= 0;
	int				m_nPoint		= 0;

	/**
	 * Finds the curves.
	 */
	void Run()
	{
		m_cManager = CurveManager.GetInstance();
		if (m_cManager == null)
			return;

		m_asCurves = (String[])m_cManager.m_aCurves.keySet().toArray(new String[0]);
		Arrays.sort(m_asCurves, String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Puts the editor on the track module's screen, at the left.
	 */
	void SetModule(Module cModule)
	{
		super.SetModule(cModule);

		SetFont(Fonts.GetDefaultFont());
		SetTextPosFlags(ESpriteText.TOP_LEFT | ESpriteText.MULTILINE);
		SetPos(new Vector(10.0f, 60.0f, 0.0f));
		SetSize(new Vector(300.0f, 480.0f, 0.0f));
		Show();

		RegisterKeyRequest();
	}

	Curve GetCurve()
	{
		if (m_asCurves.length == 0)
			return null;
		return m_cManager.GetCurve(m_asCurves[m_nCurve]);
	}

	/**
	 * The text follows the values the wheels read.
	 */
	void OnFrame()
	{
		super.OnFrame();

		// The race it ran over is gone; the next race starts its own editor.
		if (RallyGame.GetCurrentTrackModule() != module)
		{
			UnregisterKeyRequest();
			Hide();
			delete();
			return;
		}

		Curve cCurve = GetCurve();
		if (cCurve == null)
		{
			DisplayText("CurveEditorApp: no curves");
			return;
		}

		StringBuffer sText = new StringBuffer();
		sText.append(cCurve.GetName()).append(" (").append(m_nCurve + 1).append("/").append(m_asCurves.length).append(")\n");
		for (int i = 0; i < cCurve.GetPointsCount(); i++)
		{
			sText.append(i == m_nPoint ? "> " : "  ");
			sText.append(cCurve.m_afX[i]).append(": ").append(cCurve.m_afY[i]).append("\n");
		}
		for (int i = 0; i < Curve._VISUALIZATION_SLOTS; i++)
			sText.append("wheel ").append(i).append(": ").append(cCurve.GetLastArg(i)).append(" -> ").append(cCurve.GetLastValue(i)).append("\n");
		DisplayText(sText.toString());
	}

	/**
	 * Moves the value of the point by nSteps hundredths of the curve's value range.
	 */
	void ChangePoint(int nSteps)
	{
		Curve cCurve = GetCurve();
		if (cCurve == null || m_nPoint >= cCurve.GetPointsCount())
			return;

		float fMin = cCurve.m_afY[0];
		float fMax = cCurve.m_afY[0];
		for (int i = 1; i < cCurve.GetPointsCount(); i++)
		{
			fMin = Math.min(fMin, cCurve.m_afY[i]);
			fMax = Math.max(fMax, cCurve.m_afY[i]);
		}
		float fStep = (fMax - fMin) * 0.01f;
		if (fStep == 0.0f)
			fStep = Math.abs(fMax) > 0.0f ? Math.abs(fMax) * 0.01f : 0.01f;

		cCurve.m_afY[m_nPoint] += fStep * nSteps;
	}

	/**
	 * Writes every curve, in the form CurveManager reads.
	 */
	void Save()
	{
		ScriptWriter cWriter = new ScriptWriter();
		if (!cWriter.Open(CurveManager._CURVES_FILE))
		{
			GameObject.CrashLogError("CurveEditorApp: can't write " + CurveManager._CURVES_FILE);
			return;
		}
		for (int i = 0; i < m_asCurves.length; i++)
		{
			Curve cCurve = m_cManager.GetCurve(m_asCurves[i]);
			cWriter.Write("Curve(\"" + cCurve.GetName() + "\")");
			cWriter.Write("{");
			cWriter.IncIndent();
			for (int j = 0; j < cCurve.GetPointsCount(); j++)
				cWriter.Write("Point(" + cCurve.m_afX[j] + ", " + cCurve.m_afY[j] + ")");
			cWriter.DecIndent();
			cWriter.Write("}");
		}
		cWriter.Close();
		GameObject.CrashLogInfo("CurveEditorApp: saved " + CurveManager._CURVES_FILE + "\n");
	}

	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if (!bKeyState || m_asCurves.length == 0)
			return;

		int nSteps = (GetKeyState(42) || GetKeyState(54)) ? 10 : 1;

		switch (nKeyCode)
		{
			case 59 :	// F1
				m_nCurve = (m_nCurve + m_asCurves.length - 1) % m_asCurves.length;
				m_nPoint = 0;
				break;
			case 60 :	// F2
				m_nCurve = (m_nCurve + 1) % m_asCurves.length;
				m_nPoint = 0;
				break;
			case 61 :	// F3
				if (m_nPoint > 0)
					m_nPoint--;
				break;
			case 62 :	// F4
				if (m_nPoint < GetCurve().GetPointsCount() - 1)
					m_nPoint++;
				break;
			case 63 :	// F5
				ChangePoint(-nSteps);
				break;
			case 64 :	// F6
				if (GetKeyState(29) || GetKeyState(157))
					Save();
				else
					ChangePoint(nSteps);
				break;
		}
	}
}
