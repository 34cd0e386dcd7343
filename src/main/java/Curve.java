/**
 * A tuning curve: points (x, y) with rising x, evaluated by linear interpolation and held flat
 * beyond the first and the last point. Each evaluation is remembered under the caller's slot
 * number (e.g. the wheel index), so the values in use can be shown.
 */
public class Curve
{
	static final int _VISUALIZATION_SLOTS = 4;

	String m_sName = null;
	float[] m_afX = new float[0];
	float[] m_afY = new float[0];

	float[] m_afLastArg = new float[_VISUALIZATION_SLOTS];
	float[] m_afLastValue = new float[_VISUALIZATION_SLOTS];

	public Curve(String sName)
	{
		m_sName = sName;
	}

	public String GetName()
	{
		return m_sName;
	}

	public int GetPointsCount()
	{
		return m_afX.length;
	}

	/**
	 * Keeps the points ordered by x; a point with the x of an existing one replaces its y.
	 */
	public void AddPoint(float fX, float fY)
	{
		int nPos = 0;
		while (nPos < m_afX.length && m_afX[nPos] < fX)
			nPos++;

		if (nPos < m_afX.length && m_afX[nPos] == fX)
		{
			m_afY[nPos] = fY;
			return;
		}

		float[] afX = new float[m_afX.length + 1];
		float[] afY = new float[m_afY.length + 1];
		for (int i = 0, j = 0; i < afX.length; i++)
		{
			if (i == nPos)
			{
				afX[i] = fX;
				afY[i] = fY;
			}
			else
			{
				afX[i] = m_afX[j];
				afY[i] = m_afY[j];
				j++;
			}
		}
		m_afX = afX;
		m_afY = afY;
	}

	/**
	 * A curve with no points gives 0; with one point, that point's y.
	 */
	public float Eval(float fX, int iVisualizationNum)
	{
		float fValue;
		int nCount = m_afX.length;

		if (nCount == 0)
			fValue = 0.0f;
		else if (fX <= m_afX[0])
			fValue = m_afY[0];
		else if (fX >= m_afX[nCount - 1])
			fValue = m_afY[nCount - 1];
		else
		{
			int i = 1;
			while (m_afX[i] < fX)
				i++;
			float fT = (fX - m_afX[i - 1]) / (m_afX[i] - m_afX[i - 1]);
			fValue = m_afY[i - 1] + (m_afY[i] - m_afY[i - 1]) * fT;
		}

		if (iVisualizationNum >= 0 && iVisualizationNum < _VISUALIZATION_SLOTS)
		{
			m_afLastArg[iVisualizationNum] = fX;
			m_afLastValue[iVisualizationNum] = fValue;
		}
		return fValue;
	}

	public float GetLastArg(int iVisualizationNum)
	{
		return m_afLastArg[iVisualizationNum];
	}

	public float GetLastValue(int iVisualizationNum)
	{
		return m_afLastValue[iVisualizationNum];
	}
}
