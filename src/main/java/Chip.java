/**
 * Engine chip. Its power modifiers work through CarPart; the Electrics group leaves it out of
 * group damage and repair.
 */
public class Chip extends CarPart
{
	Chip()
	{
	}

	Chip(String sID)
	{
		super(sID);
	}
}
