/**
 * The physics values a car races with, sent by the car's owner to the server so the server can
 * check that the car it simulates for others is the one the owner drives.
 */
public class CarPhysicsInfo
{
	/**
	 * Relative difference still taken as equal (float rounding on the way).
	 */
	static final float _TOLERANCE = 0.001f;

	float m_fWeight = 0.0f;
	float m_fPower = 0.0f;
	float m_fMaxRPM = 0.0f;
	float m_fPowerTransfer = 0.0f;
	float m_fBrakeStrength = 0.0f;
	float m_fBrakeBalance = 0.0f;

	public CarPhysicsInfo()
	{
	}

	public CarPhysicsInfo(CarInRace cCar)
	{
		m_fWeight = cCar.m_fWeight;
		if (cCar.GetEngine() != null)
		{
			m_fPower = cCar.GetEngine().GetPower();
			m_fMaxRPM = cCar.GetEngine().GetMaxRPM();
		}
		m_fPowerTransfer = cCar.GetPowerTransfer();
		m_fBrakeStrength = cCar.GetBrakeStrength();
		m_fBrakeBalance = cCar.GetBrakeBalance();
	}

	/**
	 * Packs into the message cCar has started.
	 */
	public void PackToMessage(CarInRace cCar)
	{
		cCar.MessagePackFloat(m_fWeight);
		cCar.MessagePackFloat(m_fPower);
		cCar.MessagePackFloat(m_fMaxRPM);
		cCar.MessagePackFloat(m_fPowerTransfer);
		cCar.MessagePackFloat(m_fBrakeStrength);
		cCar.MessagePackFloat(m_fBrakeBalance);
	}

	/**
	 * Reads, in the order PackToMessage writes, from the message cCar is reading.
	 */
	public void UnPackFromMessage(CarInRace cCar)
	{
		m_fWeight = cCar.MessageUnPackFloat();
		m_fPower = cCar.MessageUnPackFloat();
		m_fMaxRPM = cCar.MessageUnPackFloat();
		m_fPowerTransfer = cCar.MessageUnPackFloat();
		m_fBrakeStrength = cCar.MessageUnPackFloat();
		m_fBrakeBalance = cCar.MessageUnPackFloat();
	}

	public boolean Verify(CarPhysicsInfo cInfo)
	{
		return Equal(m_fWeight, cInfo.m_fWeight)
			&& Equal(m_fPower, cInfo.m_fPower)
			&& Equal(m_fMaxRPM, cInfo.m_fMaxRPM)
			&& Equal(m_fPowerTransfer, cInfo.m_fPowerTransfer)
			&& Equal(m_fBrakeStrength, cInfo.m_fBrakeStrength)
			&& Equal(m_fBrakeBalance, cInfo.m_fBrakeBalance);
	}

	static boolean Equal(float fA, float fB)
	{
		float fScale = Math.max(Math.abs(fA), Math.abs(fB));
		return Math.abs(fA - fB) <= _TOLERANCE * Math.max(fScale, 1.0f);
	}
}
