// Stand-in for the absent native engine: AdverbSpace, the adverbs of a species and the values each can take.
public class AdverbSpace
{
	String[] m_asAdverbs = new String[0];
	String[][] m_aasValues = new String[0][];

	int GetDimension()
	{
		return m_asAdverbs.length;
	}

	/**
	 * The index of an adverb, or -1.
	 */
	int GetAdverbIndex(String sAdverb)
	{
		for (int i = 0; i < m_asAdverbs.length; i++)
		{
			if (m_asAdverbs[i].equals(sAdverb))
				return i;
		}
		return -1;
	}

	/**
	 * The index of a value of an adverb, or -1.
	 */
	int GetValueIndex(int nAdverb, String sValue)
	{
		for (int i = 0; nAdverb >= 0 && i < m_aasValues[nAdverb].length; i++)
		{
			if (m_aasValues[nAdverb][i].equals(sValue))
				return i;
		}
		return -1;
	}
}
