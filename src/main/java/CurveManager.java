import java.util.HashMap;

/**
 * Holds the tuning curves by name, read once from the curves script:
 *
 *	Curve("name")
 *	{
 *		Point(x, y)
 *		...
 *	}
 *
 * A name the script does not define gives a curve with no points, which evaluates to 0.
 */
public class CurveManager
{
	static final String _CURVES_FILE = "Data\\Physics\\Curves.scr";

	static CurveManager sm_cInstance = null;

	HashMap m_aCurves = new HashMap();

	/**
	 * Null when the curves script is missing.
	 */
	public static CurveManager GetInstance()
	{
		if (sm_cInstance == null)
		{
			ParseKeyword cRoot = GameObject.ParseFile(_CURVES_FILE);
			if (cRoot == null)
			{
				GameObject.CrashLogError("[CurveManager] no curves file " + _CURVES_FILE + "\n");
				return null;
			}
			sm_cInstance = new CurveManager();
			sm_cInstance.Load(cRoot);
			cRoot.delete();
		}
		return sm_cInstance;
	}

	void Load(ParseKeyword cRoot)
	{
		for (ParseKeyword cKey = cRoot; cKey != null; cKey = cKey.GetNext())
		{
			if (!cKey.Equals("Curve"))
				continue;

			Curve cCurve = new Curve(cKey.GetSParam(0));
			m_aCurves.put(cCurve.GetName(), cCurve);
			for (ParseKeyword cPoint = cKey.GetChild(); cPoint != null; cPoint = cPoint.GetNext())
			{
				if (cPoint.Equals("Point"))
					cCurve.AddPoint(cPoint.GetFParam(0), cPoint.GetFParam(1));
			}
		}
	}

	public Curve GetCurve(String sName)
	{
		Curve cCurve = (Curve)m_aCurves.get(sName);
		if (cCurve == null)
		{
			GameObject.CrashLogWarning("[CurveManager] curve '" + sName + "' is not defined\n");
			cCurve = new Curve(sName);
			m_aCurves.put(sName, cCurve);
		}
		return cCurve;
	}
}
