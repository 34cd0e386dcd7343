/**
 * The car dealer: the cars of the active game logic that are on sale (available or disabled),
 * plus cars that rewards add.
 */
public class CarDealer
{
	java.util.Vector m_vCars = new java.util.Vector();

	/**
	 * Rebuilds the list from the active game logic.
	 */
	void Init()
	{
		m_vCars.clear();

		if (RallyGame.GetGameLogic() == null)
			return;

		java.util.Vector vAllCars = RallyGame.GetGameLogic().GetCarsList();
		for (int i = 0; i < vAllCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)vAllCars.elementAt(i);
			if (cCar.IsAvailable() || cCar.IsDisabled())
				m_vCars.addElement(cCar);
		}
	}

	/**
	 * Matches IDs case-insensitively; null when the dealer has no such car.
	 */
	CarInfo FindCar(String sID)
	{
		for (int i = 0; i < m_vCars.size(); i++)
			if (((CarInfo)m_vCars.elementAt(i)).GetID().equalsIgnoreCase(sID))
				return (CarInfo)m_vCars.elementAt(i);
		return null;
	}

	/**
	 * Returns the live list.
	 */
	java.util.Vector GetCarsList()
	{
		return m_vCars;
	}

	/**
	 * Cars of a shop category; the category may join several car groups with commas ("O3,R1").
	 */
	java.util.Vector GetCarsList(String sGroups)
	{
		java.util.Vector vCars = new java.util.Vector();
		String[] aGroups = sGroups.split(",");
		for (int i = 0; i < m_vCars.size(); i++)
		{
			CarInfo cCar = (CarInfo)m_vCars.elementAt(i);
			if (cCar.GetCarGroup() == null)
				continue;
			for (int j = 0; j < aGroups.length; j++)
			{
				if (cCar.GetCarGroup().equalsIgnoreCase(aGroups[j].trim()))
				{
					vCars.addElement(cCar);
					break;
				}
			}
		}
		return vCars;
	}

	void AddCar(CarInfo cCar)
	{
		m_vCars.addElement(cCar);
	}
}
