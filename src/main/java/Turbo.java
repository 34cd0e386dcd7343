/**
 * Turbocharger. While it is installed the car's engine runs with turbo pressure.
 */
public class Turbo extends CarPart
{
	Turbo()
	{
	}

	Turbo(String sID)
	{
		super(sID);
	}

	public void Install(Car cCar)
	{
		super.Install(cCar);

		if (cCar != null && cCar.GetEngine() != null)
			cCar.GetEngine().SetTurbo(true);
	}

	public void Uninstall(boolean bDetachOnly)
	{
		if (m_Car != null && m_Car.GetEngine() != null)
			m_Car.GetEngine().SetTurbo(false);

		super.Uninstall(bDetachOnly);
	}
}
