/**
 * Getters and setters for destruction effects (FX prefix, sound, speed threshold, and intact and
 * demolished mesh names), with one GetMeshName.
 */
interface IDestroyable
{
	void SetFXDestructionPrefix(String sPrefix);
	String GetFXDestructionPrefix();
	void SetDestructionSound(String sSound);
	String GetDestructionSound();
	void SetSpeedToDestroy(float fSpeed);
	float GetSpeedToDestroy();
	void SetOriginalMeshName(String sOriginal);
	void SetDemolishedMeshName(String sDemolished);
	String GetMeshName();
}
