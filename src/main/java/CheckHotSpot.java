/**
 * State of one hot spot polled by an Actor: the hot spot, its id and the last squared distance.
 */
public class CheckHotSpot
{
	public HotSpot cHotSpot = null;
	public float fLastDistance2 = 1e30f;
	public int nHotSpotID = 0;
}
