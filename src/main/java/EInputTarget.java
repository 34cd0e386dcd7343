/**
 * Commands a controlled car accepts. Most actions come as a press method with a matching Release
 * method, analog forms take an amount, and braking and hand braking have separate AI variants.
 */
public interface EInputTarget
{
	void Accelerate(float fAmount, boolean bPressed);
	void Accelerate( boolean bReplayOnly);
	void AccelerateRelease( boolean bReplayOnly);
	void Brake(float fAmount, boolean bPressed);
	void BrakeAI(float fAmount, boolean bPressed);
	void Brake( boolean bReplayOnly);
	void BrakeAI( boolean bReplayOnly);
	void BrakeRelease( boolean bReplayOnly);
	void BrakeAIRelease( boolean bReplayOnly);
	void HandBrake(float fAmount);
	void HandBrakeAI(float fAmount);
	void HandBrake();
	void HandBrakeAI();
	void HandBrakeRelease();
	void HandBrakeAIRelease();
	void Nitro();
	void NitroRelease();
	void Horn();
	void HornRelease();
	/**
	 * The analog turn forms return a float, unlike the analog accelerate and brake forms, which
	 * return nothing.
	 */
	float TurnLeft(float fAmount);
	void TurnLeft();
	void TurnLeftRelease();
	float TurnRight(float fAmount);
	void TurnRight();
	void TurnRightRelease();
	void GearUp();
	void GearDown();
	void Respawn();
	void RespawnDelayed(boolean bForceNoPenalty);
	void SwitchRoadLights();
	void SwitchCamera();
	void Say();
	
	public boolean CanExecuteInput();
}
