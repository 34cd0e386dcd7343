/**
 * Holds destruction defaults read from a parsed keyword tree and fills gaps in destroyables.
 * LoadParams walks the root's children in order, with ProcessScrKey storing DestructionFX,
 * DestructionSound and SpeedToDestroy and ignoring other keys, so a repeated key keeps its last
 * value. SetDestroyableParams copies each value only where the destroyable's own is null or
 * negative.
 */
class ParamsHolder
{
	public String sFXDestructionPrefix = null;
	public String sDestructionSound = null;
	public float fSpeedToDestroy = -1.0f;

	public void ProcessScrKey(ParseKeyword key)
	{
		if (key.Equals("DestructionFX"))
		{
			sFXDestructionPrefix = key.GetSParam(0);
		}
		else if (key.Equals("DestructionSound"))
		{
			sDestructionSound = key.GetSParam(0);
		}
		else if (key.Equals("SpeedToDestroy"))
		{
			fSpeedToDestroy = key.GetFParam(0);
		}
	}

	public boolean LoadParams(ParseKeyword root)
	{
		for (ParseKeyword key = root.GetChild(); key != null; key = key.GetNext())
		{
			ProcessScrKey(key);
		}

		return true;
	}

	public void SetDestroyableParams(IDestroyable destroyable)
	{
		if (destroyable.GetFXDestructionPrefix() == null)
			destroyable.SetFXDestructionPrefix(sFXDestructionPrefix);

		if (destroyable.GetDestructionSound() == null)
			destroyable.SetDestructionSound(sDestructionSound);

		if (destroyable.GetSpeedToDestroy() < 0.0f)
			destroyable.SetSpeedToDestroy(fSpeedToDestroy);
	}
};
