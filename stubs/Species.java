// Stand-in for the absent native engine: Species, a kind of animal: its mesh, adverb space and verbs.
public class Species
{
	AdverbSpace m_advSpace = new AdverbSpace();
	String m_sMeshFileName = null;
	java.util.Vector m_aVerbs = new java.util.Vector();

	Verb GetVerb(int nIndex)
	{
		return (Verb)m_aVerbs.elementAt(nIndex);
	}
}
