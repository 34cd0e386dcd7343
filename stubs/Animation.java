// Stand-in for the absent native engine: Animation, a mesh animation of a motion graph with its speed and frequency.
public class Animation
{
	String m_sName;
	float m_fSpeed = 0.0f;
	float m_fFrequency = 0.0f;

	String GetName()
	{
		return m_sName;
	}
}
