import java.util.Random;

/**
 * Random numbers of the game's own: a float from 0 to 1, an int from a range with both ends
 * included, a float from a range.
 */
public class Randomizer
{
	static Random ms_cRandom = new Random();

	static float GetRandom()
	{
		return ms_cRandom.nextFloat();
	}

	/**
	 * An empty range (nMax below nMin) gives nMin.
	 */
	static int GetRandom(int nMin, int nMax)
	{
		if (nMax < nMin)
			return nMin;
		return nMin + ms_cRandom.nextInt(nMax - nMin + 1);
	}

	static float GetRandom(float fMin, float fMax)
	{
		return fMin + ms_cRandom.nextFloat() * (fMax - fMin);
	}
}
