/**
 * A part standing for a group of parts: its damage, prices and repair are worked out over the
 * parts of a car (see Electrics). Here the group is the part alone.
 */
public class CarPartMultiple extends CarPart
{
	CarPartMultiple()
	{
	}

	CarPartMultiple(String sID)
	{
		super(sID);
	}

	public float GetDamagePercent(CarInfo cCarInfo)
	{
		return GetDamagePercent();
	}

	public int GetIntDamagePercent(CarInfo cCarInfo)
	{
		return GetIntDamagePercent();
	}

	public int GetRepairPrice(CarInfo cCarInfo)
	{
		return GetRepairPrice();
	}

	public int GetSellPrice(CarInfo cCarInfo)
	{
		return GetSellPrice();
	}

	public void Repair(CarInfo cCarInfo)
	{
		Repair();
	}
}
