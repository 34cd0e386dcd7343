/**
 * Base of the objects that drive a car: a human player's input devices or the AI. The controller
 * asks the engine for the input events it needs while the car is driven, and answers the car's
 * questions about the kind of device steering it.
 */
public class CarController extends GameObject
{
	/**
	 * The car this controller drives; the input actions send their commands to it.
	 */
	CarInRace m_Controlled = null;

	boolean m_bInputRequestsRegistered = false;

	void SetCar(CarInRace cCar)
	{
		m_Controlled = cCar;
	}

	/**
	 * Keyboard and joystick events start reaching this controller; a second call does nothing.
	 */
	void RegisterInputRequests()
	{
		if (m_bInputRequestsRegistered)
			return;

		RegisterKeyRequest();
		RegisterJoyAxisRequest();
		RegisterJoyButtonRequest();
		m_bInputRequestsRegistered = true;
	}

	void UnregisterInputRequests()
	{
		if (!m_bInputRequestsRegistered)
			return;

		UnregisterKeyRequest();
		UnregisterJoyAxisRequest();
		UnregisterJoyButtonRequest();
		m_bInputRequestsRegistered = false;
	}

	void OnDestroy()
	{
		UnregisterInputRequests();
		m_Controlled = null;
		super.OnDestroy();
	}

	// Device questions; a controller without devices answers as a keyboard would.

	boolean IsTurningLeftAnalog()
	{
		return false;
	}

	boolean IsTurningRightAnalog()
	{
		return false;
	}

	boolean IsBrakeAnalog()
	{
		return false;
	}

	boolean IsTurningOnJoy()
	{
		return false;
	}

	boolean IsTurningOnPad()
	{
		return false;
	}

	int GetTurningDeviceNo()
	{
		return 0;
	}
}
