// Stand-in for the absent native engine: Context, a value for each adverb of an adverb space (-1 for any value).
public class Context
{
	int[] m_anValues;

	Context(int nDimension)
	{
		m_anValues = new int[nDimension];
		for (int i = 0; i < nDimension; i++)
			m_anValues[i] = -1;
	}

	String GetValue(String sAdverb, AdverbSpace cSpace)
	{
		int nAdverb = cSpace.GetAdverbIndex(sAdverb);
		if (nAdverb < 0 || m_anValues[nAdverb] < 0)
			return null;
		return cSpace.m_aasValues[nAdverb][m_anValues[nAdverb]];
	}

	void SetValue(String sAdverb, String sValue, AdverbSpace cSpace)
	{
		int nAdverb = cSpace.GetAdverbIndex(sAdverb);
		if (nAdverb >= 0)
			m_anValues[nAdverb] = cSpace.GetValueIndex(nAdverb, sValue);
	}

	boolean IsValue(String sAdverb, String sValue, AdverbSpace cSpace)
	{
		String sCurrent = GetValue(sAdverb, cSpace);
		return sCurrent != null && sCurrent.equals(sValue);
	}

	/**
	 * How many adverbs both contexts fix to the same value; -1 when they fix one differently.
	 */
	int Match(Context cOther)
	{
		int nMatches = 0;
		for (int i = 0; i < m_anValues.length && i < cOther.m_anValues.length; i++)
		{
			if (m_anValues[i] < 0 || cOther.m_anValues[i] < 0)
				continue;
			if (m_anValues[i] != cOther.m_anValues[i])
				return -1;
			nMatches++;
		}
		return nMatches;
	}
}
