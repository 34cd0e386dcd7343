/*
 * Holds one car part's script-defined data (prices, icons, fit rules, performance modifiers,
 * per-realism multipliers) together with its changing health. LoadParams and LoadVis pass each
 * child keyword to ProcessScrKey or ProcessVisKey, which set the matching fields. TakeDamage and
 * WearOut lower m_fHealth. GetDamagePercent turns health into a 0..1 damage fraction, and the
 * repair price, sell price, race readiness and modifier blending all use that fraction. The static
 * category and repair-group registries are shared by every part. SGSaveChunk and SGLoadChunk must
 * write and read fields in the same order, and SGUpdate rebuilds the icon texture after a load.
 */
import java.util.ArrayList;
import java.util.HashMap;

public class CarPart implements ICarPart, ISaveGame
{
	static final String _CATEGORY_GENERAL = "General";
	static final String _CATEGORY_TEST1 = "Test1";
	static final String _CATEGORY_TEST2 = "Test2";
							
	/**
	 * Category ID-to-name map plus a list of IDs in first-registration order, shared by all parts.
	 * Both stay null until the first AddPartCategory call, so the category getters need at least
	 * one registration first.
	 */
	static HashMap 				m_aCategories			= null;
	static ArrayList			m_aCategoriesList 		= null;
	/**
	 * Repair-group registry built the same way as the category one. It is null until
	 * AddPartRepairGroup first runs.
	 */
	static HashMap 				m_aRepairGroups 		= null;
	static ArrayList			m_aRepairGroupsList 	= null;
					
	public String 		m_sID = null;
	/**
	 * Parts with no Category keyword stay in the General category.
	 */
	String		m_sCategory = _CATEGORY_GENERAL;

	public String		GetVisScriptPath() { return m_sVisScriptPath; }
		
	public String					m_sVisScriptPath = null;

	String 						m_sFitsCarModel = null;


	/**
	 * A null list means the part is not limited by car ID; FitsCar then decides on the model
	 * alone.
	 */
	ArrayList 				m_aFitsCarList = null;		

	/**
	 * Filled lazily by AddIncludePart and holds each part ID at most once.
	 */
	ArrayList					m_aIncludePart = null;		

	public int 			m_iBuyPrice = 0;
	public int			m_iSellPrice = 0;
	public int			m_iBaseRepairPrice = 0;
	public String 		m_sInstallSlot = null;
	
	public String 		m_sAvailableInfo = null;
	public String 		m_sUnavailableInfo = null;
	public String 		m_sOwnedInfo = null;
	
	// show icon
	public String 		m_sIconId = null;
	public String		m_sIconText = null;
	/**
	 * Set by SetIcon and rebuilt by SGUpdate after loading. GetIcon hands out a new UITexture
	 * built from it rather than this field.
	 */
	private UITexture	m_cIcon = null;
	private UITexture   m_cAdditionalIcon = null;
	private UITexture   m_cManufacturerIcon = null;
	/**
	 * File name and geometry copied from the icon texture so SGSaveChunk can store them. SGUpdate
	 * uses them to rebuild m_cIcon.
	 */
	String 				m_sIconFileName = null;
	float 				m_fIconWidth, m_fIconHeight;
	float 				m_fIconLeft, m_fIconTop, m_fIconRight, m_fIconBottom;
	
	protected boolean	m_bAvailableOnStart	= false;
	protected boolean   m_bDisabledOnStart  = false;
	boolean				m_bMounted				= false;
	
	String 						m_sRepairGroup = null;

	public String		m_sCarSetupOptionsDef = "Data\\LogicCommon\\SetupOptions\\Gearbox7.scr";
	public float 		m_fDamageThreshold = 0;
	public float 		m_fMaxHealth = 0;
	/**
	 * Health normally ranges from 0 to m_fMaxHealth. A max of 0 makes GetDamagePercent report no
	 * damage at all.
	 */
	public float 		m_fHealth = 0;
	
	public Car			m_Car = null;
	public MeshObject		m_Mesh = null;
	public MeshObject	GetMesh() { return m_Mesh; }
	
	
	public String		m_sAdditionalProfileInfo = null;
	public float		m_fGameProgressModifier = 0;
	ArrayList			m_aGridCellCoords = new ArrayList();
	
	/**
	 * -1 marks an unassigned code. clone resets the copy to -1.
	 */
	protected int		m_nUniquePartCode = -1;
	
	/**
	 * Bit mask of the modifiers the script defined: 0x01 power multiplier, 0x02 weight, 0x04 power
	 * add, 0x08 brake, 0x10 grip. GetModifierValue takes the same bit values as its nMod codes.
	 */
	int					m_nModifiers = 0;
	/**
	 * In each Max/Min pair the Max value applies to an undamaged part and the Min value to a fully
	 * damaged one; see GetModifierValue.
	 */
	public float 		m_fPowerMulMax = 1.f;
	public float 		m_fPowerMulMin = 1.f;
	public float 		m_fPowerAddMax = 0.f;
	public float 		m_fPowerAddMin = 0.f;
	public float 		m_fWeightMul = 1.f;
	
    float   			m_fBrakeEffMulMin = 1.f;
    float   			m_fBrakeEffMulMax = 1.f;
    float 				m_fGripMulMin = 1.f;
    float 				m_fGripMulMax = 1.f;
    /**
     * Stored as the script's km value times 100000. If either value is 0, WearOut does nothing.
     */
    float 				m_fMaxNonTarmacDist = 0.f;		
    float 				m_fMaxTarmacDist = 0.f;		
    public int			m_nListPriority = 0;
    public boolean		m_bDisplayInRepairMenu = false;
	/**
	 * Indexed by realism level. The length comes from RallyGame.s_RealismSettings when the part is
	 * created, so those settings must exist before any CarPart is constructed.
	 */
	float			  	m_aDamageMul[] = new float[RallyGame.s_RealismSettings.GetRealismLevelsCount()];
	float			  	m_aWearoutMul[] = new float[RallyGame.s_RealismSettings.GetRealismLevelsCount()];
	float			  	m_aWearoutInfluenceMul[] = new float[RallyGame.s_RealismSettings.GetRealismLevelsCount()];
	/**
	 * Running totals of health lost to wear and to damage. They are only written to and read from
	 * saves.
	 */
	float				m_fWearoutAmount = 0.f;	// save only
	float				m_fDamageAmount = 0.f;	// save only
	/**
	 * Upper limit on the 0..1 damage fraction for IsGoodEnoughForRace. The default of 1 lets any
	 * part race, however damaged.
	 */
	public float		m_fMaxDamageValueToRace = 1.f;
	
	/**
	 * Written as chunk 2011 by SaveChunk and read back by LoadChunk.
	 */
	int m_nUniqueCarCode = -1;

	Vector				m_vParticleSize;
	
    /**
     * Uses the active realism level as an index into m_aDamageMul. A level of -1 means there is
     * none, and the multiplier is then 1.
     */
    float 	GetDamageMul()
    {
	  	int nRealityMode = RallyGame.GetActiveRealism();
	  	
	  	if(nRealityMode != -1)
	  		return m_aDamageMul[nRealityMode];
	  	else
	  		return 1.0f;
    }

	/**
	 * Wheels and tyres return 0; other parts use the per-realism value, or 1 when no realism level
	 * is active.
	 */
	float 	GetWearOutMul()
	{
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return 0.0f;
		}
		else
		{
		  	int nRealityMode = RallyGame.GetActiveRealism();
	    
	    	if(nRealityMode != -1)
	    		return m_aWearoutMul[nRealityMode];
	    	else
	    		return 1.0f;
		}
	}

	/**
	 * Scales how strongly damage shifts modifier values in GetModifierValue. Wheels and tyres get
	 * 0, so damage never shifts their modifiers.
	 */
	float 	GetWearOutInfluenceMul()
	{
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return 0.0f;
		}
		else
		{
		  	int nRealityMode = RallyGame.GetActiveRealism();
		  	
	       if(RallyGame.s_cCurrentRace != null && RallyGame.s_cCurrentRace.GetRaceTracer() != null && 
	    		   RallyGame.s_cCurrentRace.GetRaceTracer() instanceof BurningTyresTracer && this instanceof Tyres)
	       {
	    	   return 2.0f;
	       }
	       
	    	if(nRealityMode != -1)
	    		return m_aWearoutInfluenceMul[nRealityMode];
	    	else
	    		return 1.0f;
		}
	}

	/**
	 * Compares the 0..1 fraction, not the integer percent. For example, with a limit of 0.5,
	 * health 60 of 100 gives 0.4, so the part can race.
	 */
	public boolean	IsGoodEnoughForRace()
	{
		if(GetDamagePercent() <= m_fMaxDamageValueToRace)
			return true;
		else
			return false;
	}


	
	
    /**
     * Both collections are created together on the first call. A repeated ID is ignored, so the
     * first name registered is kept and the list order is registration order.
     */
    static void AddPartCategory(String sCategoryID, String sCategoryName)
    {
        if(m_aCategories == null)
        {
        	m_aCategories = new HashMap();
			m_aCategoriesList = new ArrayList();
		}
		
		if (!m_aCategories.containsKey(sCategoryID))
		{
			m_aCategories.put(sCategoryID, sCategoryName);
			m_aCategoriesList.add(sCategoryID);
        }
    }
    
    static String GetPartCategoryName(String sCategoryID)
    {
    	return (String)m_aCategories.get(sCategoryID);
    }
    
    static int GetPartCategoriesCount()
    {
    	return m_aCategories.size();
	}
    
    /**
     * nIndex must be between 0 and GetPartCategoriesCount()-1.
     */
    static String GetPartCategoryID(int nIndex)
    {
		return (String)m_aCategoriesList.get(nIndex);
	}
	
    /**
     * Looks up the ID at the index, then finds its name in the map.
     */
    static String GetPartCategoryName(int nIndex)
    {
    	String sID = GetPartCategoryID(nIndex);
		return GetPartCategoryName(sID);
	}
	
	/**
	 * Keeps the same rules as AddPartCategory: lazy creation, first name wins, and the list keeps
	 * registration order.
	 */
	static void AddPartRepairGroup(String sRepairGroupID, String sRepairGroupName)
	{
		if(m_aRepairGroups == null)
		{

       	m_aRepairGroups = new HashMap();
           m_aRepairGroupsList	= new ArrayList();
       }
       
       if (!m_aRepairGroups.containsKey(sRepairGroupID))
       {
           m_aRepairGroups.put(sRepairGroupID, sRepairGroupName);
           m_aRepairGroupsList.add(sRepairGroupID);
       }
		
	}
	
	static String GetPartRepairGroupName ( String sRepairGroupID )
	{
		return(String)m_aRepairGroups.get ( sRepairGroupID );
	}
	
	static int GetPartRepairGroupsCount()
	{
		return m_aRepairGroups.size();
	}
	
	static String GetPartRepairGroupID(int nIndex)
	{
    	return (String)m_aRepairGroupsList.get(nIndex);
	}
	
	/**
	 * Maps the index to an ID through the list, then to a name through the map.
	 */
	static String GetPartRepairGroupName(int nIndex)
	{
		return (String)m_aRepairGroups.get(
		GetPartRepairGroupID(nIndex));
	}

    /**
     * Base price times the integer damage percent, using integer division that rounds down. Any
     * nonzero damage still costs at least 1. For example, base 50 at 1% gives 50/100 = 0, so the
     * price is 1; base 300 at 25% gives 75.
     */
    public int
    GetRepairPrice()
    {
		int nDamPerc = GetIntDamagePercent();

		int nVal = m_iBaseRepairPrice * nDamPerc / 100;
		if(nVal == 0 && nDamPerc != 0)
		{
			return 1;
		}
	    
		return nVal;		
	}	
	
	/**
	 * Side effect: health above the max is cut back to the max here. Example: health 75 of 100
	 * gives 0.25. Wheels and tyres always report 0.
	 */
	public float GetDamagePercent()
	{
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return 0.0f;
		}
		else
		{
			if(m_fMaxHealth == 0.0f ) return 0;
			if(m_fHealth > m_fMaxHealth) m_fHealth = m_fMaxHealth;
			return 1.0f-(m_fHealth)/(m_fMaxHealth);
		}
	}
	
	/**
	 * Truncates to a whole percent but never reports 0 for a part that has any damage. For
	 * example, 0.004 damage gives 0.4, which truncates to 0 and is reported as 1.
	 */
	public int GetIntDamagePercent()
	{
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return 0;
		}
		else
		{
			float fDam = GetDamagePercent()*100.0f;
			int iDam =	(int)fDam;
			
			if(iDam==0 && fDam>0.0f)
				return 1;
			
			return iDam;
		}
	}
	
	/**
	 * Scales the sell price by the remaining health fraction and truncates. For example, 1000 at
	 * 0.25 damage gives 750.
	 */
	public int GetSellPrice()
	{
		final float fDam =  GetDamagePercent();
		
		return (int)((float)m_iSellPrice*(1.0f-fDam));
	}	
	
	/**
	 * Default multipliers: damage 1.0, wearout 0.5 and wearout influence 0.5 for every realism
	 * level. The ID stays null.
	 */
	CarPart()
	{
		for(int i = 0; i < m_aDamageMul.length; i++)
		{
			m_aDamageMul[i] = 1.0f;
		}
		for(int i = 0; i < m_aWearoutMul.length; i++)
		{
			m_aWearoutMul[i] = 0.5f;
		}
		for(int i = 0; i < m_aWearoutInfluenceMul.length; i++)
		{
			m_aWearoutInfluenceMul[i] = 0.5f;
		}

		m_vParticleSize = new Vector(0,0,0);		
		
	}
	
	/**
	 * Same defaults as the no-argument constructor, plus the part ID.
	 */
	CarPart(String sID)
	{
		for(int i = 0; i < m_aDamageMul.length; i++)
		{
			m_aDamageMul[i] = 1.0f;
		}
		for(int i = 0; i < m_aWearoutMul.length; i++)
		{
			m_aWearoutMul[i] = 0.5f;
		}
		for(int i = 0; i < m_aWearoutInfluenceMul.length; i++)
		{
			m_aWearoutInfluenceMul[i] = 0.5f;
		}

		m_vParticleSize = new Vector(0,0,0);
		
		m_sID = sID;
	}
		
	public String GetID()
	{
		return m_sID;
	}
	
	
	/**
	 * Returns a new UITexture built from the stored icon, or null when no icon is set.
	 */
	public UITexture GetIcon()
	{
		if (m_cIcon != null)
			return new UITexture(m_cIcon);
		return null;
	}
	
	public UITexture GetAdditionalIcon()
	{
		if(m_cAdditionalIcon != null)
		{
			return new UITexture(m_cAdditionalIcon);
		}
		return null;		
	}

	public UITexture GetManufacturerIcon()
	{
		if(m_cManufacturerIcon != null)
		{
			return new UITexture(m_cManufacturerIcon);
		}
		return null;		
	}
	
	/**
	 * Overload taking a texture directly; the String overload further down looks the texture up in
	 * the texture manager.
	 */
	public void SetManufacturerIcon(UITexture cTexture)
	{
		m_cManufacturerIcon = cTexture;		
	}
	
	public String GetCategory()
	{
		return m_sCategory;
	}
	
	public String GetRepairGroup()
	{
		return m_sRepairGroup;
	}	
	
	public int CalculateSellPrice()
	{
		return m_iSellPrice;		
	}
	
	public int GetBuyPrice()
	{
		return m_iBuyPrice;
	}
	
    /**
     * Looks up localized text under the key "&" + ID + "_NAME&". GetDescription does the same with
     * the suffix "_DESCRIPTION&".
     */
    public String 
    GetName()
    {
		String sName = Text.Get(new StringBuffer("").append("&").append(m_sID).append("_NAME&").toString());
		return sName;
	}

    public String
    GetDescription()
    {
		String sDescription = Text.Get(new StringBuffer("").append("&").append(m_sID).append("_DESCRIPTION&").toString());
		return sDescription;
	}	
	
	/**
	 * Keyword-name-to-key table shared by all parts. It is built on the first ProcessScrKey call,
	 * with every key stored in lowercase.
	 */
	static HashMap		ms_aKeys = null;

	static final int KEY_SetParam = 0;
	static final int KEY_BuyPrice = 1;
	static final int KEY_SellPrice = 2;
	static final int KEY_AvailableOnStart = 3;
	static final int KEY_Health = 4;
	static final int KEY_DamageThreshold = 5;
	static final int KEY_AdditionalProfileInfo = 6;
	static final int KEY_AddGridLocation = 7;
	static final int KEY_InstallSlot = 8;
	static final int KEY_Category = 9;
	static final int KEY_FitsCarModel = 10;
	static final int KEY_FitsCar = 11;
	static final int KEY_AddCategory = 12;
	static final int KEY_Icon = 13;
	static final int KEY_AdditionalIcon = 14;
	static final int KEY_VisScript = 15;
	static final int KEY_RepairGroup = 16;
	static final int KEY_PowerMulMax = 17;
	static final int KEY_PowerMulMin = 18;
	static final int KEY_PowerAddMax = 19;
	static final int KEY_PowerAddMin = 20;
	static final int KEY_WeightMul = 21;
	static final int KEY_BrakeMulMax = 22;
	static final int KEY_BrakeMulMin = 23;
	static final int KEY_GripMulMax = 24;
	static final int KEY_GripMulMin = 25;
	static final int KEY_MaxNonTarmacKM = 26;
	static final int KEY_MaxTarmacKM = 27;
	static final int KEY_DamageMul = 28;
	static final int KEY_WearoutMul = 29;
	static final int KEY_WearoutInfluenceMul = 30;
	static final int KEY_DisabledOnStart = 31;
	static final int KEY_IncludePart = 32;
	static final int KEY_ManufacturerIcon = 33;

	
	
	/**
	 * Looks up the keyword name exactly as GetName returns it, so only names matching a lowercase
	 * key are found. Keywords not in the table are silently ignored.
	 */
	public void ProcessScrKey(ParseKeyword cKey)
	{
		if (ms_aKeys == null)
		{
			ms_aKeys = new HashMap();

			ms_aKeys.put("SetParam".toLowerCase(), new Integer(KEY_SetParam));
			ms_aKeys.put("BuyPrice".toLowerCase(), new Integer(KEY_BuyPrice));
			ms_aKeys.put("SellPrice".toLowerCase(), new Integer(KEY_SellPrice));
			ms_aKeys.put("AvailableOnStart".toLowerCase(), new Integer(KEY_AvailableOnStart));
			ms_aKeys.put("Health".toLowerCase(), new Integer(KEY_Health));
			ms_aKeys.put("DamageThreshold".toLowerCase(), new Integer(KEY_DamageThreshold));
			ms_aKeys.put("AdditionalProfileInfo".toLowerCase(), new Integer(KEY_AdditionalProfileInfo));
			ms_aKeys.put("AddGridLocation".toLowerCase(), new Integer(KEY_AddGridLocation));
			ms_aKeys.put("InstallSlot".toLowerCase(), new Integer(KEY_InstallSlot));
			ms_aKeys.put("Category".toLowerCase(), new Integer(KEY_Category));
			ms_aKeys.put("FitsCarModel".toLowerCase(), new Integer(KEY_FitsCarModel));
			ms_aKeys.put("FitsCar".toLowerCase(), new Integer(KEY_FitsCar));
			ms_aKeys.put("AddCategory".toLowerCase(), new Integer(KEY_AddCategory));
			ms_aKeys.put("Icon".toLowerCase(), new Integer(KEY_Icon));
			ms_aKeys.put("AdditionalIcon".toLowerCase(), new Integer(KEY_AdditionalIcon));
			ms_aKeys.put("ManufacturerIcon".toLowerCase(), new Integer(KEY_ManufacturerIcon));
			ms_aKeys.put("VisScript".toLowerCase(), new Integer(KEY_VisScript));
			ms_aKeys.put("RepairGroup".toLowerCase(), new Integer(KEY_RepairGroup));
			ms_aKeys.put("PowerMulMax".toLowerCase(), new Integer(KEY_PowerMulMax));
			ms_aKeys.put("PowerMulMin".toLowerCase(), new Integer(KEY_PowerMulMin));
			ms_aKeys.put("PowerAddMax".toLowerCase(), new Integer(KEY_PowerAddMax));
			ms_aKeys.put("PowerAddMin".toLowerCase(), new Integer(KEY_PowerAddMin));
			ms_aKeys.put("WeightMul".toLowerCase(), new Integer(KEY_WeightMul));
			ms_aKeys.put("BrakeMulMax".toLowerCase(), new Integer(KEY_BrakeMulMax));
			ms_aKeys.put("BrakeMulMin".toLowerCase(), new Integer(KEY_BrakeMulMin));
			ms_aKeys.put("GripMulMax".toLowerCase(), new Integer(KEY_GripMulMax));
			ms_aKeys.put("GripMulMin".toLowerCase(), new Integer(KEY_GripMulMin));
			ms_aKeys.put("MaxNonTarmacKM".toLowerCase(), new Integer(KEY_MaxNonTarmacKM));
			ms_aKeys.put("MaxTarmacKM".toLowerCase(), new Integer(KEY_MaxTarmacKM));
			ms_aKeys.put("DamageMul".toLowerCase(), new Integer(KEY_DamageMul));
			ms_aKeys.put("WearoutMul".toLowerCase(), new Integer(KEY_WearoutMul));
			ms_aKeys.put("WearoutInfluenceMul".toLowerCase(), new Integer(KEY_WearoutInfluenceMul));
			ms_aKeys.put("DisabledOnStart".toLowerCase(), new Integer(KEY_DisabledOnStart));
			ms_aKeys.put("IncludePart".toLowerCase(), new Integer(KEY_IncludePart));
			
		}

		int nKey = -1;
		Integer cKeyInt = (Integer)ms_aKeys.get(cKey.GetName());
		if(cKeyInt == null) return;

		switch(cKeyInt)
		{
			case KEY_SetParam :
					// Sets the member named by the first parameter to the value of the second,
					// through GameObject.
					GameObject.SetMemberValueFor(this, cKey.GetSParam(0), cKey.GetSParam(1));
					break;
					
			case KEY_BuyPrice :
					m_iBuyPrice = cKey.GetIParam(0);
					break;
		
			case KEY_SellPrice :
					m_iSellPrice = cKey.GetIParam(0);
					break;
				
			case KEY_AvailableOnStart: 
				// The flag is true only when the expression evaluates to exactly 1.
				m_bAvailableOnStart = (GameObject.EvaluateExpression(cKey.GetSParam(0)) == 1);
				break;
				
			case KEY_Health:
				// Sets current and max health to the same value, and clears m_fPoints on the
				// owning car if there is one.
				ResetHealth(cKey.GetFParam(0));
				break;

			case KEY_DamageThreshold:
				m_fDamageThreshold = cKey.GetFParam(0);
				break;
				
			case KEY_AdditionalProfileInfo:
				m_sAdditionalProfileInfo = cKey.GetSParam(0);			
				break;
		
			// Each keyword adds one cell; GetNumCells and GetCellCoords read them back in the
			// order the script gave.
			case KEY_AddGridLocation:
			{
				int nX = cKey.GetIParam(0);
				int nY = cKey.GetIParam(1);
				int nZ = cKey.GetIParam(2);
				final float fCellMembership = cKey.GetFParam(3);
				GridCellCoords cCellCoords  = new GridCellCoords(nX, nY, nZ, fCellMembership);	
				m_aGridCellCoords.add(cCellCoords);				
			}
			break;

			case KEY_InstallSlot :
				// The slot is stored in lowercase, so anything compared with GetInstallSlot should
				// be lowercase too.
				m_sInstallSlot = cKey.GetSParam(0).toLowerCase();
				break;
		
			case KEY_Category :
				m_sCategory = cKey.GetSParam(0);
				break;
			
			case KEY_FitsCarModel :
				m_sFitsCarModel = cKey.GetSParam(0);
				break;

			case KEY_FitsCar :
				AddCarToFit(cKey.GetSParam(0));
				break;
				
			case KEY_Icon :
				SetIcon(cKey.GetSParam(0));
				break;
				
			case KEY_AdditionalIcon :
				SetAdditionalIcon(cKey.GetSParam(0));
				break;
				
			case KEY_ManufacturerIcon: 
				SetManufacturerIcon(cKey.GetSParam(0));
				break;
				
			case KEY_VisScript :
				m_sVisScriptPath = cKey.GetSParam(0);
				break;
			case KEY_RepairGroup :
				SetRepairGroup(cKey.GetSParam(0));
				break;
				
			// Max and Min set the same bit, so giving only one of them still turns the modifier
			// on. The other keeps its field default, which is 1 for multipliers and 0 for adds.
			case KEY_PowerMulMax :
				m_fPowerMulMax = cKey.GetFParam(0);
				m_nModifiers |= 0x01;
				break;
			case KEY_PowerMulMin :
				m_fPowerMulMin = cKey.GetFParam(0);
				m_nModifiers |= 0x01;
				break;
			case KEY_PowerAddMax :
				m_fPowerAddMax = cKey.GetFParam(0);
				m_nModifiers |= 0x04;
				break;
			case KEY_PowerAddMin :
				m_fPowerAddMin = cKey.GetFParam(0);
				m_nModifiers |= 0x04;
				break;
			case KEY_WeightMul :
				m_fWeightMul = cKey.GetFParam(0);
				m_nModifiers |= 0x02;
				break;
				
			case KEY_BrakeMulMax :
				m_fBrakeEffMulMax = cKey.GetFParam(0);
				m_nModifiers |= 0x08;
				break;

			case KEY_BrakeMulMin :
				m_fBrakeEffMulMin = cKey.GetFParam(0);
				m_nModifiers |= 0x08;
				break;
				
			case KEY_GripMulMax :
				m_fGripMulMax = cKey.GetFParam(0);
				m_nModifiers |= 0x10;
				break;
				
			case KEY_GripMulMin :
				m_fGripMulMin = cKey.GetFParam(0);
				m_nModifiers |= 0x10;
				break;
				
			case KEY_MaxNonTarmacKM :
				// The script value is multiplied by 100000, so 2 km is stored as 200000.
				SetMaxNonTarmacDist(cKey.GetFParam(0)*100000);
				break;
				
			case KEY_MaxTarmacKM :
				SetMaxTarmacDist(cKey.GetFParam(0)*100000);
				break;
			
			case KEY_DamageMul :
			{
				// The first parameter is a realism level ID. An unknown ID maps to -1, and the
				// keyword is then ignored.
				final int nRealismLevel = RallyGame.s_RealismSettings.RealismLevelIndexFromID(cKey.GetSParam(0));
				if(nRealismLevel != -1)
					m_aDamageMul[nRealismLevel] = cKey.GetFParam(1);
				break;
			}
			
			case KEY_WearoutMul :
			{
				final int nRealismLevel = RallyGame.s_RealismSettings.RealismLevelIndexFromID(cKey.GetSParam(0));
				if(nRealismLevel != -1)
					m_aWearoutMul[nRealismLevel] = cKey.GetFParam(1);
				break;
			}
				
			case KEY_WearoutInfluenceMul :
			{
				final int nRealismLevel = RallyGame.s_RealismSettings.RealismLevelIndexFromID(cKey.GetSParam(0));
				if(nRealismLevel != -1)
					m_aWearoutInfluenceMul[nRealismLevel] = cKey.GetFParam(1);
				break;
			}
				
			case KEY_DisabledOnStart:
				m_bDisabledOnStart = (GameObject.EvaluateExpression(cKey.GetSParam(0)) == 1);
				break;
					
			case KEY_IncludePart :
				AddIncludePart(cKey.GetSParam(0));
				break;
		}
			
	}

	/**
	 * Creates the list on first use and skips IDs that are already in it.
	 */
	void AddIncludePart(String sPartToAdd)
	{
		if(m_aIncludePart == null)
		{
			m_aIncludePart = new ArrayList();
		}

		if(m_aIncludePart.contains(sPartToAdd) == false)
		{
			m_aIncludePart.add(sPartToAdd);
		}
	}
	
	/**
	 * Sets both current and max health, so it also fully repairs the part; Repair relies on this.
	 */
	void ResetHealth(float fHealth)
	{
		if(m_Car != null)
		{
			m_Car.m_fPoints = 0.0f;
		}
		
		m_fHealth = fHealth;
		m_fMaxHealth = fHealth;
	}
	
	void SetRepairGroup(String sRepairGroup)
	{
		m_sRepairGroup = new String(sRepairGroup);
	}	
	
	void SetMaxNonTarmacDist(float fDist)
	{
		m_fMaxNonTarmacDist = fDist;
	}
	
	void SetMaxTarmacDist(float fDist)
	{
		m_fMaxTarmacDist = fDist;
	}	
		
	/**
	 * Records the ID even when the texture manager is missing. In that case it only logs an error
	 * and leaves the icon and cached geometry as they were. Otherwise a fixed default texture
	 * stands in when the ID is not found, so the field reads below always have a texture.
	 */
	void SetIcon(String sIconId)
	{
		m_sIconId = sIconId;
		
		if(Module.ms_TextureManager == null)
		{
	    	GameObject.CrashLogError("Texture manager not initialized");
		}
		else
		{
			m_cIcon = Module.ms_TextureManager.GetTexture(m_sIconId);
			if (m_cIcon == null)
				m_cIcon = new UITexture("GTI_black.png", 2.0f, 2.0f, 0, 0 , 2.0f, 2.0f);
			
			m_sIconFileName = m_cIcon.m_sFileName;
			m_fIconWidth = m_cIcon.m_fWidth;
			m_fIconHeight = m_cIcon.m_fHeight;
			
			m_fIconLeft = m_cIcon.m_rRect.fLeft;
			m_fIconTop = m_cIcon.m_rRect.fTop;
			m_fIconRight = m_cIcon.m_rRect.fRight;
			m_fIconBottom = m_cIcon.m_rRect.fBottom;

		}	
	}
	
	/**
	 * Logs an error and leaves the additional icon unchanged when the texture manager is not
	 * initialized.
	 */
	void SetAdditionalIcon(String sIconID)
	{
		if(Module.ms_TextureManager == null)
		{
	    	GameObject.CrashLogError("Texture manager not initialized");
		}
		else
		{
			m_cAdditionalIcon = Module.ms_TextureManager.GetTexture(sIconID);
		}	
	}

	void SetManufacturerIcon(String sIconID)
	{
		if(Module.ms_TextureManager == null)
		{
	    	GameObject.CrashLogError("Texture manager not initialized");
		}
		else
		{
			m_cManufacturerIcon = Module.ms_TextureManager.GetTexture(sIconID);
		}	
	}	
	
	/**
	 * Handles only AvailableInfo, UnavailableInfo and OwnedInfo; any other keyword has no effect.
	 */
	public void ProcessVisKey(ParseKeyword cKey)
	{		
		if (cKey.Equals("AvailableInfo"))
				m_sAvailableInfo = cKey.GetSParam(0);
			else if (cKey.Equals("UnavailableInfo"))
				m_sUnavailableInfo = cKey.GetSParam(0);
			else if (cKey.Equals("OwnedInfo"))
				m_sOwnedInfo = cKey.GetSParam(0);
	}
	
	/**
	 * Visits the children in order, so when a keyword appears twice the later one wins. The result
	 * is always true.
	 */
	public boolean LoadParams(ParseKeyword cRoot)
	{
		for (ParseKeyword cKey = cRoot.GetChild(); cKey != null; cKey = cKey.GetNext())
			ProcessScrKey(cKey);
		return true;
	}
	
	public boolean LoadVis(ParseKeyword cRoot)
	{
		for (ParseKeyword cKey = cRoot.GetChild(); cKey != null; cKey = cKey.GetNext())
			ProcessVisKey(cKey);
		return true;
	} 	
	
	/**
	 * Available when flagged at start, or when the expression named by the part ID evaluates to 1.
	 */
	public boolean IsAvailable()
	{
	    if (m_bAvailableOnStart ||
	     	GameObject.EvaluateExpression(m_sID) == 1)
	    	return true;

		return false;
	}

	/**
	 * Disabled when flagged, or when the ID expression gives 2, but a result of 1 always overrides
	 * this. For example, m_bDisabledOnStart true with the ID evaluating to 1 returns false.
	 */
	public boolean IsDisabled()
	{
		if ((m_bDisabledOnStart ||
			 GameObject.EvaluateExpression(m_sID) == 2) && GameObject.EvaluateExpression(m_sID) != 1)
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * With both a model and a car list, the car must match both. With only one of them, that one
	 * decides. With neither, the part fits every car.
	 */
	public boolean FitsCar(CarInfo cCar)
	{
		if(m_sFitsCarModel != null)
		{
			boolean bFitsModel = cCar.GetModelID().equals(m_sFitsCarModel);

			if(m_aFitsCarList != null)
			{
				if (bFitsModel && m_aFitsCarList.contains(cCar.GetID()))
					return true;
				return false;
			}
			return bFitsModel;
		}

		if(m_aFitsCarList != null)
		{
			return m_aFitsCarList.contains(cCar.GetID());
		}

		return true;
	}	
	
	/**
	 * Creates the list on first use and skips duplicate car IDs.
	 */
	void AddCarToFit(String sId)
	{
		if(m_aFitsCarList == null)
		{
			m_aFitsCarList = new ArrayList();
		}

		if(m_aFitsCarList.contains(sId) == true)
		{
			return;
		}

		m_aFitsCarList.add(sId);
	}
	
	public int GetNumCells()
	{
		return m_aGridCellCoords.size();
	}
	
	public GridCellCoords  GetCellCoords(int nIdx)
	{
		return (GridCellCoords)m_aGridCellCoords.get(nIdx);
	}
	
	public float GetDamageThreshold()
	{
		return m_fDamageThreshold;
	}
	
	/**
	 * Returns without change for network cars this side does not own, replays being played back,
	 * cars that finished the race, and wheels or tyres.
	 */
	public void TakeDamage(float fDamage)
	{
		if(m_Car != null && m_Car.bNetIsOwner == false) return;
		if(m_Car instanceof CarInRace && ((CarInRace)m_Car).m_iInputMode == CarReplayable._PLAYING ) return;
				
		if(m_Car !=  null && m_Car instanceof CarInRace)
		{
			if(((CarInRace)m_Car).m_bCarFinishedTheRace == true)
				return;
		}
		
		if(fDamage < 0.0f)
		{
			Thread.dumpStack();
		}
		
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return;
		}
		
		fDamage *= GetDamageMul();
		
		// The amount applied does not depend on fDamage: parts that are not body-like lose 0.1 per
		// call, while a Body or a part whose category contains "body" loses 0.
		if(!(this instanceof Wheel || this instanceof Tyres || this instanceof Body || GetCategory().toLowerCase().indexOf("body") >= 0))
		{
			fDamage = 0.1f;
		}
		else
		{
			fDamage = 0.0f;
			
			if(this instanceof Wheel)
			{
				ResetHealth(m_fMaxHealth);
			}
		}
		
		// CarPartMesh parts are scaled down tenfold here, so a non-body CarPartMesh loses 0.01 per
		// call.
		if(this instanceof CarPartMesh || this instanceof Body)
			fDamage *= 0.1f;
		
		m_fHealth -= fDamage;
		m_fDamageAmount += fDamage;
		if(m_fHealth<0.0f) m_fHealth = 0.0f;
		// Health above the max only prints a stack trace; it is not clamped here.
		if(m_fHealth> m_fMaxHealth) 
		{
			Thread.dumpStack();
		}
	}
	
	public void Repair()
	{
		ResetHealth(m_fMaxHealth);	
	}
	
	public void Update()
	{
	}
	
	/**
	 * When no mesh was set, the car itself becomes the part's mesh.
	 */
	public void Install(Car cCar)
	{
		SetOwnerCar(cCar);
		if(m_Mesh == null) SetOwnerMesh(cCar);
	}
	
	public void SetOwnerCar(Car cCar)
	{
		m_Car = cCar;
	}	

	public void SetOwnerMesh(MeshObject cMesh)
	{
		m_Mesh = cMesh;
	}
	
	public MeshObject GetPartMesh()
	{
		return m_Mesh;
	}
	
	/**
	 * With bDetachOnly true, the car and mesh references are kept; otherwise both are cleared.
	 */
	public void Uninstall(boolean bDetachOnly)
	{
		if(bDetachOnly == false)
		{
			m_Car = null;
			m_Mesh = null;
		}
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the realism arrays, lists and icon
	 * objects with the original. Only the unique part code is reset.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		Object cObject = super.clone();
		((CarPart)cObject).m_nUniquePartCode = -1;	// do not clone unique part code
		return cObject;		
	}

	// copies all dynamic variables (get existed state)
	public void CopyStateFrom(ICarPart part)
	{
		CarPart carPart = (CarPart)part;
		// copy all variables that can be changed under ingame conditions
		m_fHealth = carPart.m_fHealth;		
	}
	
	public void delete()
	{
	}
	
	public String GetInstallSlot()
	{
		return m_sInstallSlot;
	}
	
	public int GetModifiers()
	{
		return m_nModifiers;
	}
	
	/**
	 * Damage is first scaled by the wearout influence, then blends each Max/Min pair linearly;
	 * weight is never blended. Example: Max 1.2, Min 0.8, damage 0.5 and influence 0.5 give 0.25,
	 * so 1.2*0.75 + 0.8*0.25 = 1.1. Unknown codes return 0.
	 */
	public float GetModifierValue(int nMod)
	{
		float fDamage = GetDamagePercent();
		fDamage *= GetWearOutInfluenceMul();

		float fVal = 0;
		switch(nMod)
		{
		case 0x01:
			fVal = m_fPowerMulMax*(1-fDamage) + m_fPowerMulMin*fDamage;
			break;
		case 0x04:
			fVal = m_fPowerAddMax*(1-fDamage) + m_fPowerAddMin*fDamage;
			break;
		case 0x02:
			fVal = m_fWeightMul;
			break;
		case 0x08:
			fVal = m_fBrakeEffMulMax*(1-fDamage) + m_fBrakeEffMulMin*fDamage;	
			break;
		case 0x10:
			fVal = m_fGripMulMax*(1-fDamage) + m_fGripMulMin*fDamage;	
			break;
		default:
			fVal = 0.0f;
		}		
		
		return fVal;
	}
	
	/**
	 * Writes chunk 2011 with the car code, then chunk 2005 with health. LoadChunk expects this
	 * order.
	 */
	public void SaveChunk(FileChunk cParentFC)
	{
		// Save unique car code
		FileChunk cPartChunk = GameObject.NewChunk(2011, cParentFC);
		cPartChunk.SaveInt(m_nUniqueCarCode);
		cPartChunk.delete();
			
		// Save the current health of the part
		cPartChunk = GameObject.NewChunk(2005, cParentFC);
		cPartChunk.SaveFloat(m_fHealth);
		cPartChunk.delete();
	}

	/**
	 * Chunk 2011 is optional. When the first chunk is something else, that same chunk is then
	 * checked for ID 2005.
	 */
	public void LoadChunk(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);					

		if(cFC.GetID() == 2011)
		{
			m_nUniqueCarCode = cFC.LoadInt();
			
			cFC.delete();
			
			cFC = GameObject.LoadChunk(cParentFC);		
		}
			
		if(cFC.GetID() == 2005)
		{
			m_fHealth = cFC.LoadFloat();
		}

		cFC.delete();						
	}
	
	/**
	 * Must read exactly what SGSaveChunk writes, in the same order; a field added to one needs the
	 * same change in the other. A stored list size below 0 restores a null car list.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[CarPart.SGLoadChunk]\n");
		
		FileChunk cFC = GameObject.LoadChunk(cParentFC);	
		if(cFC.GetID() == 2005)
		{
			m_sID = cFC.LoadString();
			m_sCategory = cFC.LoadString();
			m_sVisScriptPath = cFC.LoadString();
			m_sFitsCarModel = cFC.LoadString();
			
			final int size = cFC.LoadInt();			
			if(size>=0)
			{
				m_aFitsCarList = new ArrayList();
				for(int i=0; i<size; i++)
				{
					m_aFitsCarList.add(cFC.LoadString());
				}					
			}
			else m_aFitsCarList = null;
			
			m_iBuyPrice = cFC.LoadInt();
			m_iSellPrice = cFC.LoadInt();
			m_sInstallSlot = cFC.LoadString();
			m_sAvailableInfo = cFC.LoadString();
			m_sUnavailableInfo = cFC.LoadString();
			m_sOwnedInfo = cFC.LoadString();
			m_sIconId = cFC.LoadString();
			m_sIconFileName = cFC.LoadString();
			m_fIconWidth = cFC.LoadFloat();
			m_fIconHeight = cFC.LoadFloat();
			m_fIconLeft = cFC.LoadFloat();
			m_fIconTop = cFC.LoadFloat();
			m_fIconRight = cFC.LoadFloat();
			m_fIconBottom = cFC.LoadFloat();
			m_bAvailableOnStart = cFC.LoadBool();
			m_bMounted = cFC.LoadBool();
			m_sRepairGroup = cFC.LoadString();
			m_fDamageThreshold = cFC.LoadFloat();
			m_fMaxHealth = cFC.LoadFloat();
			m_fHealth = cFC.LoadFloat();
			
			m_Car = (Car)cFC.LoadObjectRef();
			m_Mesh = (MeshObject)cFC.LoadObjectRef();
			m_aGridCellCoords = cFC.LoadArrayListRef();
			
			m_fPowerMulMax = cFC.LoadFloat();
			m_fPowerMulMin = cFC.LoadFloat();
			m_fPowerAddMax = cFC.LoadFloat();
			m_fPowerAddMin = cFC.LoadFloat();
			m_fWeightMul = cFC.LoadFloat();
		    m_fBrakeEffMulMin = cFC.LoadFloat();
		    m_fBrakeEffMulMax = cFC.LoadFloat();
		    m_fGripMulMin = cFC.LoadFloat();
		    m_fGripMulMax = cFC.LoadFloat();
		    m_nUniquePartCode = cFC.LoadInt();
		    m_nModifiers = cFC.LoadInt();
		    
		    // Reads damage, influence and wearout for each level in turn, matching the save order.
		    // This only lines up when the realism level count is the same as when the file was
		    // written.
		    for(int i=0; i<RallyGame.s_RealismSettings.GetRealismLevelsCount(); i++)
		    {
		    	m_aDamageMul[i] = cFC.LoadFloat();
		    	m_aWearoutInfluenceMul[i] = cFC.LoadFloat();
		    	m_aWearoutMul[i] = cFC.LoadFloat();
		    }

		    m_fWearoutAmount = cFC.LoadFloat();
		    m_fDamageAmount = cFC.LoadFloat();
		    
		    m_fMaxNonTarmacDist = cFC.LoadFloat();
		    m_fMaxTarmacDist = cFC.LoadFloat();
		    
			m_fMaxDamageValueToRace = cFC.LoadFloat();
		    
		}		
		cFC.delete();						
	}
	
	/**
	 * Writes -1 for a null car list so SGLoadChunk can restore the null. The texture objects
	 * themselves are not written; the icon is saved only as its file name and rectangle.
	 */
	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[CarPart.SGSaveChunk]\n");
		
		FileChunk cFC = GameObject.NewChunk(2005, cParentFC);
		cFC.SaveString(m_sID);
		cFC.SaveString(m_sCategory);
		cFC.SaveString(m_sVisScriptPath);
		cFC.SaveString(m_sFitsCarModel);
		if(m_aFitsCarList != null)
		{
			cFC.SaveInt(m_aFitsCarList.size());
			for (int i = 0; i < m_aFitsCarList.size(); i++) 
			{
			    cFC.SaveString( (String)m_aFitsCarList.get(i) );
			}
		}
		else
			cFC.SaveInt(-1);
		
		cFC.SaveInt(m_iBuyPrice);
		cFC.SaveInt(m_iSellPrice);
		cFC.SaveString(m_sInstallSlot);
		cFC.SaveString(m_sAvailableInfo);
		cFC.SaveString(m_sUnavailableInfo);
		cFC.SaveString(m_sOwnedInfo);
		cFC.SaveString(m_sIconId);
		cFC.SaveString(m_sIconFileName);
		cFC.SaveFloat(m_fIconWidth);
		cFC.SaveFloat(m_fIconHeight);
		cFC.SaveFloat(m_fIconLeft);
		cFC.SaveFloat(m_fIconTop);
		cFC.SaveFloat(m_fIconRight);
		cFC.SaveFloat(m_fIconBottom);
		cFC.SaveBool(m_bAvailableOnStart);
		cFC.SaveBool(m_bMounted);
		cFC.SaveString(m_sRepairGroup);
		cFC.SaveFloat(m_fDamageThreshold);
		cFC.SaveFloat(m_fMaxHealth);
		cFC.SaveFloat(m_fHealth);
		
		cFC.SaveObjectRef(m_Car);
		cFC.SaveObjectRef(m_Mesh);
		cFC.SaveArrayListRef(m_aGridCellCoords);
		
		cFC.SaveFloat(m_fPowerMulMax);
		cFC.SaveFloat(m_fPowerMulMin);
		cFC.SaveFloat(m_fPowerAddMax);
		cFC.SaveFloat(m_fPowerAddMin);
		cFC.SaveFloat(m_fWeightMul);
		cFC.SaveFloat(m_fBrakeEffMulMin);
		cFC.SaveFloat(m_fBrakeEffMulMax);
		cFC.SaveFloat(m_fGripMulMin);
		cFC.SaveFloat(m_fGripMulMax);
		cFC.SaveInt(m_nUniquePartCode);
		cFC.SaveInt(m_nModifiers);
		
		for(int i=0; i<RallyGame.s_RealismSettings.GetRealismLevelsCount(); i++)
		{
			cFC.SaveFloat(m_aDamageMul[i]);
			cFC.SaveFloat(m_aWearoutInfluenceMul[i]);
			cFC.SaveFloat(m_aWearoutMul[i]);
		}
		cFC.SaveFloat(m_fWearoutAmount);
		cFC.SaveFloat(m_fDamageAmount);
		cFC.SaveFloat(m_fMaxNonTarmacDist);
		cFC.SaveFloat(m_fMaxTarmacDist);
		cFC.SaveFloat(m_fMaxDamageValueToRace);
		
		cFC.delete();						
	}
	
	/**
	 * Call after SGLoadChunk to rebuild the icon from the restored file name and rectangle.
	 * Without a file name the icon becomes null.
	 */
	public void SGUpdate()
	{
		if(m_sIconFileName != null)
			m_cIcon = new UITexture(m_sIconFileName, m_fIconWidth, m_fIconHeight, m_fIconLeft, m_fIconTop , m_fIconRight, m_fIconBottom);
		else
			m_cIcon = null;
	}
	
	public int GetUniquePartCode()
	{
		return m_nUniquePartCode;
	}
	
	public void SetUniquePartCode(int nCode)
	{
		m_nUniquePartCode = nCode;
	}
	
	public int GetUniqueCarCode()
	{
		return m_nUniqueCarCode;
	}
	
	public void SetUniqueCarCode(int nCode)
	{
		m_nUniqueCarCode = nCode;
	}	
	
	public ArrayList GetMountedParts()
	{
		return null;
	}
	
	public boolean ShouldBeDisplayedInRepairMenu()
	{
		return m_bDisplayInRepairMenu;
	}
		
	public float GetMaxNonTarmacDist()
	{
		return m_fMaxNonTarmacDist;
	}

	public float GetMaxTarmacDist()
	{
		return m_fMaxTarmacDist;
	}
	
	/**
	 * Converts tarmac distance into an equivalent non-tarmac distance using the ratio of the two
	 * limits, then divides by the non-tarmac limit to get the share of life used. That share is
	 * scaled by max health and the wearout multiplier. Example: limits 1000 and 2000, diffs of 100
	 * non-tarmac and 200 tarmac give 100 + 200*1000/2000 = 200. That is 0.2 of life, so at max
	 * health 100 and multiplier 0.5 the part loses 10 health.
	 */
	public void WearOut()
	{
		if(this instanceof Wheel || this instanceof Tyres)
		{
			return;
		}
		
		if(m_Car != null)
		{
			float fDamageToTake = 0;
		
			if(m_fMaxNonTarmacDist != 0 && m_fMaxTarmacDist != 0)
			{
				final float fDistOnTarmacDiff = m_Car.GetDistOnTarmacDiff();
				float fDistOnNonTarmacDiff = m_Car.GetDistOnNonTarmacDiff();
				
				fDistOnNonTarmacDiff += fDistOnTarmacDiff*m_fMaxNonTarmacDist/m_fMaxTarmacDist;
				
				fDamageToTake = fDistOnNonTarmacDiff/m_fMaxNonTarmacDist;
				
				final float fDam = (fDamageToTake)*m_fMaxHealth*GetWearOutMul();
				
				{
					m_fHealth -= fDam;
					
					m_fWearoutAmount += fDam;
				
					if(m_fHealth<0.0f) m_fHealth = 0.0f;
				}
			}
		}
		else
		{
			GameObject.CrashLogWarning(new StringBuffer("").append("WearOut() - part: ").append(GetID()).append(" - m_Car == null").toString());			
		}
	}
	
	/**
	 * Orders parts by ascending m_nListPriority; the argument must be a CarPart.
	 */
	public int compareTo(Object o) 
	{
		if(m_nListPriority < ((CarPart)o).m_nListPriority)
			return (-1);
        else if(m_nListPriority > ((CarPart)o).m_nListPriority)
            return(1);
        
        return(0);
	}

    public float GetHealth()
    {
    	return m_fHealth;
    }

    public void UpdateStateFromHealth(boolean bSilentMode)
    {
    }    
    
    /**
     * Stores health without clamping, then calls UpdateStateFromHealth, which is empty in this
     * class.
     */
    public void SetHealthAndUpdateState(float fHealth, boolean bSilentMode)
    {	
    	m_fHealth = fHealth;
    	
    	UpdateStateFromHealth(bSilentMode);
    }

    /**
     * Starts from the ID length, then adds each character code minus that code divided by
     * 100*(i+1). For example, "AB" gives 2 + 65 - 0.65 + 66 - 0.33 = 132.02. Different IDs can
     * give the same value.
     */
    public float GetFloatID()
    {
    	final String sID = GetID();
    	float fRes = sID.length();
    	for(int i=0; i<sID.length(); i++)
    	{
    		fRes += sID.charAt(i);
    		fRes -= sID.charAt(i)/(100.0f*(i+1));
    	}
    	return fRes;
    }    
}
