/**
 * The car the local player chose for the network game (MenuNetSelectCar); the gearbox of a
 * network race takes its gear count from it.
 */
public class NetCurrentCar
{
	static CarInfo	s_cCarInfo = null;

	static void Set( CarInfo cCarInfo )
	{
		s_cCarInfo = cCarInfo;
	}

	static CarInfo Get()
	{
		return s_cCarInfo;
	}
}
