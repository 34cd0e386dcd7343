// Stand-in for the absent native engine: Verb, an activity of a species with its start, inner and end animations and the transitions out of it.
public class Verb extends GraphObject
{
	Variants m_startAnims = null;
	Variants m_innerAnims = null;
	Variants m_endAnims = null;
	boolean m_bStable = true;
	java.util.Vector m_aSuccessors = new java.util.Vector();

	int GetSuccCount()
	{
		return m_aSuccessors.size();
	}

	Transition GetSuccessor(int nIndex)
	{
		return (Transition)m_aSuccessors.elementAt(nIndex);
	}

	/**
	 * The transition that leads to the verb named sVerb, or null.
	 */
	Transition GetSuccessor(String sVerb)
	{
		for (int i = 0; i < m_aSuccessors.size(); i++)
		{
			Transition cTransition = GetSuccessor(i);
			if (cTransition.m_verb != null && sVerb.equals(cTransition.m_verb.GetName()))
				return cTransition;
		}
		return null;
	}
}
