// Stand-in for the absent native engine: SoundChannelInfo, a playing sound channel; nothing plays, so none is ever reported.
public class SoundChannelInfo
{
	public String m_sSoundName;
	public Vector m_vListenerPos;
	public Vector m_vPos;
	public float m_fVolume;
	public float m_fAudibility;
	public int m_iState;
	public int m_iPriority;
}
