// Stand-in for the absent native engine: GraphObject, a node of a species' motion graph (a verb or a transition).
public class GraphObject
{
	/**
	 * Items (animations or sounds) with the context each one fits.
	 */
	static class Variants
	{
		java.util.Vector m_aItems = new java.util.Vector();
		java.util.Vector m_aContexts = new java.util.Vector();

		void Add(Object cItem, Context cContext)
		{
			m_aItems.addElement(cItem);
			m_aContexts.addElement(cContext);
		}

		/**
		 * The item whose context agrees with cContext on the most adverbs, or null.
		 */
		Object FindBest(Context cContext)
		{
			Object cBest = null;
			int nBest = -1;
			for (int i = 0; i < m_aItems.size(); i++)
			{
				int nMatch = ((Context)m_aContexts.elementAt(i)).Match(cContext);
				if (nMatch > nBest)
				{
					nBest = nMatch;
					cBest = m_aItems.elementAt(i);
				}
			}
			return cBest;
		}
	}

	String m_sName;
	boolean m_bPhysic = false;
	int m_nPhysicType = 0;
	float m_fMorphTime = 0.0f;
	Variants m_sounds = null;

	String GetName()
	{
		return m_sName;
	}
}
