// Stand-in for the absent native engine: Sound, a sound of a motion graph with its range, length and repetition.
public class Sound
{
	String m_sName;
	float m_fRangeMin = 0.0f;
	float m_fRangeMax = 0.0f;
	float m_fLength = 0.0f;
	float m_fPause = 0.0f;
	boolean m_bIsCyclic = false;

	String GetName()
	{
		return m_sName;
	}
}
