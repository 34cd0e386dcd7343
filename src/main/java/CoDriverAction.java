/**
 * A pace note placed on a track point in the map: the co-driver's call for the road ahead, given
 * as the sound to play.
 */
public class CoDriverAction
{
	public String m_sSound = null;
}
