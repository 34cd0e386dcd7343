// Stand-in for the absent native engine: Transition, the move of a motion graph from one verb to the next.
public class Transition extends GraphObject
{
	Verb m_verb = null;
	Variants m_animations = null;
}
