/*
 * Contract for car parts that can be installed. It covers damage, wear and repair, installing on
 * and removing from a Car, cloning and copying state, chunked save and load, and shop data such as
 * prices, icons, categories and fit checks. The modifier constants are distinct powers of two, so
 * GetModifiers can return several of them ORed into one mask. For example, power multiplier plus
 * grip multiplier gives 1 | 16 = 17. GetModifierValue takes one flag from that set.
 */
import java.util.ArrayList;

public interface ICarPart extends Cloneable, ISaveGame, Comparable
{
	/**
	 * _MOD_NONE is the mask with no bits set, so every test against it comes out false.
	 */
	public static final int _MOD_NONE = 0;
	public static final int _MOD_POWER_MUL = 1;
	public static final int _MOD_WEIGHT_MUL = 2;
	public static final int _MOD_POWER_ADD = 4;
	public static final int _MOD_BRAKES_MUL = 8;
	public static final int _MOD_GRIP_MUL = 16;
	public static final int _MOD_GEARCHANGETIME = 32;
	public static final int _MOD_ENGINEPLATE_DAMAGETHRESHOLD_MUL = 64;

	MeshObject GetMesh();
	void TakeDamage(float fDamage);
	void WearOut();
	void Repair();
	void Update();
	int GetNumCells();
	GridCellCoords GetCellCoords(int iCoord);
	float GetDamageThreshold();
	void SetOwnerMesh(MeshObject cOwnerMesh);
	MeshObject GetPartMesh();
	void Install(Car cCar);
	void Uninstall(boolean bLeaveMounted);
	void delete();
	String GetInstallSlot();
	String GetID();
	/**
	 * Declaring clone here makes it callable through the interface type. It still throws the
	 * checked CloneNotSupportedException.
	 */
	Object clone() throws CloneNotSupportedException;
	void CopyStateFrom(ICarPart cCarPart);
	void LoadChunk(FileChunk cParentFC);
	void SaveChunk(FileChunk cParentFC);
	void SetUniquePartCode(int iCode);
	int GetUniquePartCode();
	void SetUniqueCarCode(int iCode);
	int GetUniqueCarCode();
	ArrayList GetMountedParts();
	boolean LoadParams(ParseKeyword cParams);
	boolean LoadVis(ParseKeyword cParams);
	boolean IsAvailable();
	boolean IsDisabled();
	String GetName();
	int GetBuyPrice();
	int CalculateSellPrice();
	boolean FitsCar(CarInfo cCarInfo);
	String GetCategory();
	UITexture GetIcon();
	UITexture GetAdditionalIcon();
	UITexture GetManufacturerIcon();
	void SetManufacturerIcon(UITexture cIcon);
	String GetVisScriptPath();
	int GetModifiers();
	float GetModifierValue(int iModifierFlag);
	String GetRepairGroup();
	float GetDamagePercent();
	int GetIntDamagePercent();
	int GetRepairPrice();
	int GetSellPrice();
	float GetMaxNonTarmacDist();
	float GetMaxTarmacDist();
	boolean ShouldBeDisplayedInRepairMenu();
	float GetHealth();
	void SetHealthAndUpdateState(float fHealth, boolean bMPPurchase);
	boolean IsGoodEnoughForRace();
	float GetFloatID();
}
