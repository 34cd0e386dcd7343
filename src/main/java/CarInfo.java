/*
 * Holds one car's definition data and per-player state: prices, availability status, skins and
 * icons, physical stats, mounted parts per slot, lights, glass and chosen setup options.
 * LoadParams fills it from parsed definition keywords, and InstallDefaultParts and InstallPart
 * then mount parts, stamp them with codes through InitializePartCodesHierarchyFor and recompute
 * power, weight, brakes, grip and sell price in ApplyPartModifiers. SaveChunk and LoadChunk write
 * and read one fixed field sequence, and MsgPack and MsgUnpack carry the setup values through
 * messages in a matching order. Damage, repair and race-readiness queries gather parts by repair
 * group from mounted parts, their direct sub-parts, lights and glass. The max torque RPM is
 * derived from displacement, car group, turbo and chip.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements Cloneable so clone below can start from Object.clone's field-by-field copy and then
 * give the copy its own part, light, glass, default-part and setup collections.
 */
public class CarInfo implements Cloneable
{
	/**
	 * Status codes kept in m_iStatus; SetStatus warns for anything outside _UNAVAILABLE.._OWNED,
	 * while the Status keyword can still yield _DISABLED by evaluating the string "3".
	 */
	static final int _UNAVAILABLE = 0;
	static final int _AVAILABLE = 1; 
	static final int _OWNED = 2;
	//For E3 demo
	static final int _DISABLED=3;//this flag is used for dissabling car in free roam

	/**
	 * Car identifier; it is also evaluated as an expression by IsAvailable and IsDisabled and is
	 * used to build text keys such as "&ID_NAME&".
	 */
	public String 	m_sID = null;
	public String 	m_sModelID = null;

	/**
	 * Raw group string from the Group keyword; lowercase substrings such as "p1" pick the
	 * displayed category, while GetBaseMaxRPM and GetPartsMaxRPM search it case-sensitively for
	 * "P3", "O1" and the like.
	 */
	public String 	m_sCarGroup = null;
	public String 	m_sCarDisplayedGroup = null;
	public String m_sCarSoundSet = "gti";
	public String m_sCarHornSound = "horn loop 01";

	public int 		m_iBuyPrice = 0;
	public int 		m_iBaseSellPrice = 0;
	/**
	 * CalculateSellPrice and ApplyPartModifiers both set this to m_iBaseSellPrice; LoadChunk is
	 * the other place that writes it, from the saved value.
	 */
	public int 		m_iSellPrice = 0;
	/**
	 * Expression string from the Status keyword, or "3" for cars disabled by a demo flag;
	 * IsAvailable compares its evaluation with 1 and IsDisabled with 3.
	 */
	protected String  	m_sAvailableOnStart = null;

	//for menu and globals
	public String m_sCarGroupDisplayed = null;
	
	/**
	 * InstallDefaultParts looks each ID up in GameLogic and mounts a clone, and
	 * CalculateDefaultPower reads the same definitions without mounting anything.
	 */
	ArrayList m_aDefaultParts = new ArrayList(); // list of IDs of parts
	/**
	 * Filled by Light and Glass keywords; InstallDefaultParts replaces every entry with a coded
	 * clone, and LoadChunk restores saved state into these entries by index, so the lists must
	 * hold at least as many entries as were saved.
	 */
	ArrayList m_aLights = new ArrayList(); // list of lights
	ArrayList m_aGlass = new ArrayList(); // list of glass parts
	String m_sDefaultTyresID = null;
	
	/**
	 * Entry i holds the parameters for the camera state named at index i of
	 * CarCamera.sm_aCameraStates, as matched by the CameraParams keyword.
	 */
	CameraStateParams m_aCamParams[] = new CameraStateParams[16];
	/**
	 * Slot name to mounted part, where a null value is an empty slot that still exists as a key.
	 * Every constructor puts the common slots with null and AddPartSlot adds more, so the
	 * HashMap's key order decides the order in which parts are visited by every method that walks
	 * the slots.
	 */
	HashMap m_aPartsSlots = new HashMap();
	/**
	 * Written and read by SaveChunk and LoadChunk in exactly the same slot format as
	 * m_aPartsSlots.
	 */
	HashMap m_aPartsSlotsReplay = new HashMap();
	/**
	 * Keys are Integer part codes; InitializePartCodesHierarchyFor and LoadPartsHierarchy add
	 * entries, LoadChunk clears it first, and clone gives the copy an empty map.
	 */
	HashMap m_aPartCodesMappings = new HashMap(); // mappings between unique part code and unique part code instance

	/**
	 * Per-instance counter despite its prefix: each part without a code takes the current value
	 * and the counter moves on by one, e.g. three fresh parts get 0, 1, 2 and leave it at 3. It is
	 * saved and restored with the car so later codes do not repeat loaded ones.
	 */
	protected int sm_nNextPartUniqueCode = 0; // part codes: 0, 1, 2........

	/**
	 * The constructors seed these slot names as empty keys, so they exist before any part is
	 * installed.
	 */
	public static final String m_aCommonSlots[] = { "tyres", "turbo", "painting" };
	
	public float m_fGameProgressModifier = 0;

	//used loading visual data from multiparam (bt, def)
	public String m_sMesh = null;

	public String m_sDynLightMountingPartSlot = null; //typicaly: body; if null then roof
	/**
	 * Defaults from the Skin keywords; InstallDefaultParts copies them back into the current skins
	 * when no painting is mounted, while installing a Painting overwrites only the current ones.
	 */
	protected String m_sDefaultSkinNormal = null;
	protected String m_sDefaultSkinMenu = null;
	protected String m_sDefaultSkinGhost = null;

	public String 	m_sSkinNormal = null;
	public String 	m_sSkinMenu = null;
	public String 	m_sSkinGhost = null;
	
	/**
	 * Set by the Status keyword from the evaluated start expression, by SetStatus, and by
	 * LoadChunk from the save.
	 */
	public int 		m_iStatus = _UNAVAILABLE;  

	
	public String 	m_sAdditionalProfileInfo = null;
	
	/**
	 * m_sDefaultIconId comes from the Icon keyword; m_sIconId follows whatever SetIcon last
	 * received, including a painting's icon.
	 */
	protected String 	m_sDefaultIconId = null;
	public String 	m_sIconId = null;

	/**
	 * Texture resolved by SetIcon, with a fallback texture when the manager has none; GetIcon
	 * returns a new UITexture built from it rather than this instance.
	 */
	private UITexture	m_cListIcon = null;

	//big pict on center of screen
	public String 	m_sMenuTextureId = null;
	public String 	m_sDefaultMenuTextureId = null;
	private UITexture	m_cMenuTexture = null;

	/**
	 * Holds at most one CarSetupOption per sGroupName because AddCarSetting replaces same-group
	 * entries; ApplyCarSettings applies them in list order.
	 */
	ArrayList m_aCarSettings = new ArrayList();  //array with selected car options
	//data from car_save blob
	public byte[] m_aMorphData = null;
//used for contin and blockie - loads from DEF
	public String m_sWheelDrive = "AWD";
	public String m_sEngineType = "N/A";
	/**
	 * Parsed with Integer.parseInt by both max-RPM methods, so it must hold plain digits such as
	 * "1600".
	 */
	public String m_nDisplacement = "1100";
	public int m_nTorque = 120;  // not used now
	public int m_nGearsNum = 5;
	/**
	 * Scaled by CalculateMaxTorqueRPM into m_nMaxTorqueRPM.
	 */
	public int m_nTorqueRPM = 3000;

	/**
	 * m_nBaseWeight is the definition value; m_nWeight is recomputed from it and the weight
	 * multipliers of mounted parts.
	 */
	public int m_nWeight = 1200;
	public int m_nBaseWeight = 1200;
	public int m_nProductionDate = 2024;

	public int m_nHeight = 1500;
	public int m_nLength = 4400;
	public int m_nWidth = 1500;

	public float m_fDefaultRimMass = -1;
	public float m_fDefaultRubberMass = -1;

	/**
	 * m_fBasePower comes from the Power keyword; m_fPower is recomputed from it and part modifiers
	 * and truncated to a whole number.
	 */
	public float m_fPower = 300;
	public float m_fBasePower = 300;
	public float m_fInertiaTensorMod = 0;
	public float m_fBrakesEfficiency = 1.0f;
	public float m_fGripMod = 1.0f;
	public float m_fGearChangeTime = 0.5f;
	public float m_fMaxRPM = 0.0f;
	public float m_fMaxRPMHUD = 0.0f;
	public float m_fMaxRPMHudArrowAngle = 0.0f;
	
	public String m_sRPMHudTextureID = "Display";
	
	public float m_fWeightFrontRatio = 0;
	public float m_fWeightBottomRatio = 0;

	public String m_sPowerBalanceScript = "Data\\LogicCommon\\SetupOptions\\PowerBalance_default.scr";

	/**
	 * Setup indices that start at -1; PowerTransfer sets m_nPowerBalance, UpdateSetupOptions reads
	 * these members by name, and MsgPack sends them in this order.
	 */
	public int m_nSuspension = -1;
	public int m_nSprings = -1;
	public int m_nBrakesForce = -1;
	public int m_nBrakesBalance = -1;
	public int m_nPowerBalance = -1;
	public int m_nSteering = -1;
	public int m_nGearbox = -1;
	
	public int m_nTransmission = -1;

	public String m_sTyresID = null;
	
	public String m_sProduction = null;

	/**
	 * Passed to each part through SetUniqueCarCode in InstallPart and InstallDefaultParts, and
	 * used with the garage's FindPart to find this car's tyres; the static counter is saved and
	 * reloaded together with every car.
	 */
	int m_nUniqueCarCode = -1; // not random but consecutive int numbers
	protected static int sm_nNextUniqueCarCode = 0; // not random but consecutive int numbers
	int m_iKitInstalled = -1;

	/**
	 * Writes the current setup indices and tyres ID to the log as one multi-line message.
	 */
	void LogSettings()
	{
		GameObject.LogR( 
		"m_sTyresID "+m_sTyresID+"\n"+
		 "m_nSuspension "+m_nSuspension+"\n"+
		 "m_nSprings "+m_nSprings+"\n"+
		 "m_nBrakesForce "+m_nBrakesForce+"\n"+
		 "m_nBrakesBalance "+m_nBrakesBalance+"\n"+
		 "m_nSteering "+m_nSteering+"\n"+
		 "m_nGearbox "+m_nGearbox+"\n"+
		 "m_nPowerBalance "+m_nPowerBalance+"\n"+
		"m_nTransmission "+m_nTransmission);
	}

	//x - set/ y - value/ in mm
	public static final float m_aSETS_SuspensionHeightCoeff[][] = 
		{{0.69f,0.75f,0.81f,0.87f,0.93f,0.98f,1.00f}, //0
		{0.61f,0.67f,0.73f,0.79f,0.85f,0.87f,0.96f}, //40
		{0.55f,0.61f,0.67f,0.73f,0.79f,0.84f,0.90f}, //80
		{0.51f,0.56f,0.62f,0.68f,0.74f,0.80f,0.85f}, //120
		{0.47f,0.53f,0.58f,0.64f,0.70f,0.76f,0.82f}, //160
		{0.44f,0.50f,0.55f,0.61f,0.67f,0.73f,0.79f}, //200 mm
		{0.41f,0.47f,0.53f,0.59f,0.64f,0.70f,0.76f}};//240

	/**
	 * Lookup tables indexed by setup values 0..6; power balance has eleven steps 0..10, so a
	 * PowerTransfer of 0.5 gives index 5, which maps to 0.5 here.
	 */
	public static final float m_aSETS_DumperAttenuation[] = 
			{1000,1300,1600,1900,2200,2600,3000};
	
	public static final float m_aSETS_SpringsStiffness[] = 
			{30000,35000,40000,45000,50000,55000,60000};
	public static final float m_aSETS_PowerBalance[] = 
			{1.0f,0.9f,0.8f,0.7f,0.6f,0.5f,0.4f,0.3f,0.2f,0.1f,0.0f};
	public static final float m_aSETS_Gearbox[] = 
			{0.0f,0.17f,0.33f,0.5f,0.67f,0.83f,1.0f};
	
	public static final float m_aSETS_BrakesBalance[] = 
			{1.0f,0.83f,0.67f,0.5f,0.33f,0.17f,0.0f};
	public static final float m_aSETS_BrakesStrenght[] = 
			{0.0f,0.17f,0.33f,0.5f,0.67f,0.83f,1.0f};
	public static final float m_aSETS_Steering[] = 
			{0.0f,0.17f,0.33f,0.5f,0.67f,0.83f,1.0f};
	public static final float m_aSETS_StabilizerCoeffMul[] = 
			{0.0f,0.0f,0.1f,0.3f,0.5f,0.8f,1.0f};
	
	public String m_sBlob="blobs.mat";

	/**
	 * Switch codes for LoadParams; ms_aKeys maps each lowercased keyword name to one of these
	 * values.
	 */
	static final int KEY_BuyPrice = 0;
	static final int KEY_Model = 1;
	static final int KEY_SellPrice = 2;
	static final int KEY_CameraParams = 3;
	static final int KEY_Status = 4;
	static final int KEY_AdditionalProfileInfo = 5;
	static final int KEY_AddPartSlot = 6;
	static final int KEY_AddDefaultPart = 7;
	static final int KEY_Mesh = 8;
	static final int KEY_DynLightMountingPartSlot = 9;
	static final int KEY_SkinMenu = 10;
	static final int KEY_SkinNormal = 11;
	static final int KEY_SkinGhost = 12;
	static final int KEY_Icon = 13;
	static final int KEY_Light = 14;
	static final int KEY_Glass = 15;
	static final int KEY_Group = 16;
	static final int KEY_Power = 17;
	static final int KEY_Weight = 18;
	static final int KEY_PowerTransfer = 19;
	static final int KEY_SetParam = 20;
	static final int KEY_DefaultTyres = 21;
	static final int KEY_HornSound = 22; 
	static final int KEY_ProductionDate = 23;

	/**
	 * Seeds the common slots as empty keys and gives every camera entry default parameters; the
	 * other two constructors begin with the same steps.
	 */
	CarInfo ()
	{
		for( int i = 0; i < m_aCommonSlots.length; i++ )
			m_aPartsSlots.put( m_aCommonSlots[ i ], null );
		
		for( int i = 0; i < m_aCamParams.length; i++ )
			m_aCamParams[ i ] = new CameraStateParams(  );
		
	}
	
	
	/**
	 * Copies scalar fields and creates new strings and lists, but the part and part-code maps are
	 * new HashMaps holding the same part objects, camera parameters start as defaults, and morph
	 * data is dropped. Only the dynamic light slot and tyres ID are checked for null; every other
	 * String field of the source must be non-null because it is passed to new String.
	 */
	public CarInfo( CarInfo cCarInfo )
	{
		for( int i = 0; i < m_aCommonSlots.length; i++ )
			m_aPartsSlots.put( m_aCommonSlots[ i ], null );
		
		for( int i = 0; i < m_aCamParams.length; i++ )
			m_aCamParams[ i ] = new CameraStateParams(  );
		
		m_sID 				= new String( cCarInfo.m_sID );    
		m_sModelID 			= new String( cCarInfo.m_sModelID );  
		m_sCarGroup 		= new String( cCarInfo.m_sCarGroup );
		m_sCarDisplayedGroup  = new String( cCarInfo.m_sCarDisplayedGroup );    
		m_sCarSoundSet = new String( cCarInfo.m_sCarSoundSet );
		m_sCarHornSound = new String( cCarInfo.m_sCarHornSound );
		m_iBuyPrice			= cCarInfo.m_iBuyPrice;		  
		m_iBaseSellPrice			= cCarInfo.m_iBaseSellPrice;		  
		m_iSellPrice			= cCarInfo.m_iSellPrice;		  
		m_sAvailableOnStart  	= new String( cCarInfo.m_sAvailableOnStart );		   

		m_aDefaultParts 		= new ArrayList( cCarInfo.m_aDefaultParts ); // array of 'Strings'
		m_aLights 			= new ArrayList( cCarInfo.m_aLights );
		m_aGlass 			= new ArrayList( cCarInfo.m_aGlass );
		m_sDefaultTyresID 	= new String( cCarInfo.m_sDefaultTyresID );

		m_aCamParams 		= new CameraStateParams[ 16 ];
		m_aPartsSlots 		= new HashMap( cCarInfo.m_aPartsSlots );
		m_aPartCodesMappings = new HashMap( cCarInfo.m_aPartCodesMappings );
		sm_nNextPartUniqueCode = cCarInfo.sm_nNextPartUniqueCode;
		
		m_fGameProgressModifier = cCarInfo.m_fGameProgressModifier;

		for( int i = 0; i < cCarInfo.m_aCamParams.length; i++ )
			m_aCamParams[ i ] = new CameraStateParams(  );

//used loading visual data from multiparam (bt, def)
		m_sMesh = new String( cCarInfo.m_sMesh );
		if( cCarInfo.m_sDynLightMountingPartSlot != null )
			m_sDynLightMountingPartSlot  = new String( cCarInfo.m_sDynLightMountingPartSlot  );
		else 
			m_sDynLightMountingPartSlot = null;

		m_sDefaultSkinNormal  = new String( cCarInfo.m_sDefaultSkinNormal  );
		m_sDefaultSkinMenu  = new String( cCarInfo.m_sDefaultSkinMenu  );
		m_sDefaultSkinGhost  = new String( cCarInfo.m_sDefaultSkinGhost  );

		m_sSkinNormal  = new String( cCarInfo.m_sSkinNormal  );
		m_sSkinMenu  = new String( cCarInfo.m_sSkinMenu  );
		m_sSkinGhost  = new String( cCarInfo.m_sSkinGhost  );

		m_iStatus = cCarInfo.m_iStatus;

		
		m_sAdditionalProfileInfo  = new String( cCarInfo.m_sAdditionalProfileInfo  );
		m_sDefaultIconId  = new String( cCarInfo.m_sDefaultIconId  );
		m_sIconId  = new String( cCarInfo.m_sIconId  );
		//will be corrected in SetIcon
		m_cListIcon = new UITexture(cCarInfo.m_cListIcon);
			
		//big pict on center of screen
		m_sMenuTextureId  = new String( cCarInfo.m_sMenuTextureId  );
		m_sDefaultMenuTextureId  = new String( cCarInfo.m_sDefaultMenuTextureId  );
		//will be corrected in SetIcon
		m_cMenuTexture = new UITexture(cCarInfo.m_cMenuTexture);

		m_aCarSettings  = new ArrayList( cCarInfo.m_aCarSettings );  //array with selected car options
		//data from car_save blob
		m_aMorphData = null;
//used for contin and blockie - loads from DEF
		m_sWheelDrive  = new String( cCarInfo.m_sWheelDrive  );
		m_sEngineType  = new String( cCarInfo.m_sEngineType  );
		m_nDisplacement  = new String( cCarInfo.m_nDisplacement  );
		m_nTorque = cCarInfo.m_nTorque;  // not used now
		m_nGearsNum = cCarInfo.m_nGearsNum ;		
		m_nTorqueRPM = cCarInfo.m_nTorqueRPM ;		

		m_nWeight = cCarInfo.m_nWeight ;
		m_nBaseWeight = cCarInfo.m_nBaseWeight ;
		m_nProductionDate = cCarInfo.m_nProductionDate ;

		m_nHeight  = cCarInfo.m_nHeight;
		m_nLength  = cCarInfo.m_nLength;
		m_nWidth   = cCarInfo.m_nWidth;

		m_fDefaultRimMass   = cCarInfo.m_fDefaultRimMass;
		m_fDefaultRubberMass  = cCarInfo.m_fDefaultRubberMass;

		m_fPower = cCarInfo.m_fPower;
		m_fBasePower = cCarInfo.m_fBasePower;
		m_fInertiaTensorMod = cCarInfo.m_fInertiaTensorMod;
		m_fBrakesEfficiency = cCarInfo.m_fBrakesEfficiency;
		m_fGripMod = cCarInfo.m_fGripMod;
		m_fGearChangeTime = cCarInfo.m_fGearChangeTime;
		m_fMaxRPM = cCarInfo.m_fMaxRPM;
		m_fMaxRPMHUD = cCarInfo.m_fMaxRPMHUD;
		m_fMaxRPMHudArrowAngle = cCarInfo.m_fMaxRPMHudArrowAngle;
		m_sRPMHudTextureID = new String( cCarInfo.m_sRPMHudTextureID );


		m_fWeightBottomRatio = cCarInfo.m_fWeightBottomRatio;
		m_fWeightFrontRatio  = cCarInfo.m_fWeightFrontRatio;
		m_sPowerBalanceScript = new String( cCarInfo.m_sPowerBalanceScript );

		m_nSuspension  = cCarInfo.m_nSuspension;
		m_nSprings  = cCarInfo.m_nSprings;
		m_nBrakesForce  = cCarInfo.m_nBrakesForce;
		m_nBrakesBalance  = cCarInfo.m_nBrakesBalance;

		m_nPowerBalance  = cCarInfo.m_nPowerBalance;

		m_nSteering = cCarInfo.m_nSteering;
		m_nGearbox = cCarInfo.m_nGearbox;
		
		m_nTransmission  = cCarInfo.m_nTransmission;

		if( cCarInfo.m_sTyresID != null )
			m_sTyresID  = new String( cCarInfo.m_sTyresID  );
		else 
			m_sTyresID = null;
		
		m_sProduction = new String(cCarInfo.m_sProduction);

		m_nUniqueCarCode = cCarInfo.m_nUniqueCarCode;
		m_iKitInstalled = cCarInfo.m_iKitInstalled;

		m_sBlob = new String(cCarInfo.m_sBlob);
	}

	/**
	 * Values outside 0..2 are logged but still stored, e.g. 3 (_DISABLED) produces the warning and
	 * is kept.
	 */
	void SetStatus( int iStatus )
	{
		if( iStatus < _UNAVAILABLE || iStatus > _OWNED )
			GameObject.CrashLogWarning( "SetStatus: wrong status - " + iStatus );
		
		m_iStatus = iStatus;
	}

	public int GetStatus()
	{
		return m_iStatus;
	}
	
	/**
	 * Seeds slots and cameras like the other constructors and sets only the ID; everything else
	 * keeps its field default until LoadParams runs.
	 */
	CarInfo( String sID )
	{
		for( int i = 0; i < m_aCommonSlots.length; i++ )
			m_aPartsSlots.put( m_aCommonSlots[ i ], null );
		
		for( int i = 0; i < m_aCamParams.length; i++ )
			m_aCamParams[ i ] = new CameraStateParams(  );
		
		m_sID = sID;
	}
	
	String GetCarGroup( )
	{
		return m_sCarGroup;
	}
	
	String GetID( )
	{
		return m_sID;
	}

	String GetModelID( )
	{
		return m_sModelID;
	}

	/**
	 * Returns a text key rather than resolved text, e.g. ID "ABC" gives "&ABC_NAME&".
	 */
	String GetName( )
	{
		return "&" + m_sID + "_NAME&";
	}

	/**
	 * Chooses the _AVAILABLEINFO or _UNAVAILABLEINFO key from IsAvailable and resolves it through
	 * Text.Get.
	 */
	String GetDescription( )
	{
		if( IsAvailable() == true )
			return Text.Get( "&" + m_sID + "_AVAILABLEINFO&" );
		else
			return Text.Get( "&" + m_sID + "_UNAVAILABLEINFO&" );
	}

	String GetOwnedInfo( )		// it is description for bought car
	{
		return Text.Get( "&" + m_sID + "_OWNEDINFO&" );
	}

	/**
	 * Hands out a new UITexture built from the stored one, so callers do not receive the stored
	 * instance.
	 */
	UITexture GetIcon( )
	{
		return new UITexture(m_cListIcon);
	}

	UITexture GetMenuTexture( )
	{
		return new UITexture(m_cMenuTexture);
	}
	
	/**
	 * True when the ID evaluates to 1, or otherwise when the start expression evaluates to 1; e.g.
	 * an ID evaluating to 0 with start expression "1" is available.
	 */
	boolean IsAvailable( )
	{
		if( GameObject.EvaluateExpression( m_sID ) != 1.0f )
		{
			if( GameObject.EvaluateExpression( m_sAvailableOnStart ) != 1.0f )
				return false;
		}
		return true;
	}

	/**
	 * True when the ID evaluates to 1, or otherwise when the start expression evaluates to 3, the
	 * value the Status keyword writes for demo-disabled cars.
	 */
	boolean IsDisabled( )
	{
		if( GameObject.EvaluateExpression( m_sID ) != 1.0f )
		{
			if( GameObject.EvaluateExpression( m_sAvailableOnStart ) != 3.0f )
				return false;
		}
		return true;
	}

	float GetEnginePower( )
	{
		return 0.0f;
	}

//-----------------------------------
//LOADING CAR PARAMETERS FROM DEF FILE
//-----------------------------------

	static HashMap ms_aKeys = null;
	/**
	 * Applies cRoot's children in order, so single-value keywords overwrite earlier ones while
	 * AddPartSlot, AddDefaultPart, Light and Glass accumulate. Unknown names are logged and
	 * skipped, and the method returns true whatever it meets; gl and Map are not read.
	 */
	public boolean LoadParams( ParseKeyword cRoot, GameLogic gl, HashMap Map)
	{
		// The keyword table is static and built once on first use, then shared by all instances.
		if( ms_aKeys == null )
		{
			ms_aKeys = new HashMap( );
			ms_aKeys.put( "BuyPrice".toLowerCase(), new Integer( KEY_BuyPrice ) );
			ms_aKeys.put( "Model".toLowerCase(), new Integer( KEY_Model ) );
			ms_aKeys.put( "SellPrice".toLowerCase(), new Integer( KEY_SellPrice ) );
			ms_aKeys.put( "CameraParams".toLowerCase(), new Integer( KEY_CameraParams ) );
			ms_aKeys.put( "Status".toLowerCase(), new Integer( KEY_Status ) );
			ms_aKeys.put( "AdditionalProfileInfo".toLowerCase(), new Integer( KEY_AdditionalProfileInfo ) );
			ms_aKeys.put( "AddPartSlot".toLowerCase(), new Integer( KEY_AddPartSlot ) );
			ms_aKeys.put( "AddDefaultPart".toLowerCase(), new Integer( KEY_AddDefaultPart ) );
			ms_aKeys.put( "Mesh".toLowerCase(), new Integer( KEY_Mesh ) );
			ms_aKeys.put( "DynLightMountingPartSlot".toLowerCase(), new Integer( KEY_DynLightMountingPartSlot ) );
			ms_aKeys.put( "SkinMenu".toLowerCase(), new Integer( KEY_SkinMenu ) );
			ms_aKeys.put( "SkinNormal".toLowerCase(), new Integer( KEY_SkinNormal ) );
			ms_aKeys.put( "SkinGhost".toLowerCase(), new Integer( KEY_SkinGhost ) );
			ms_aKeys.put( "Icon".toLowerCase(), new Integer( KEY_Icon ) );
			ms_aKeys.put( "Light".toLowerCase(), new Integer( KEY_Light ) );
			ms_aKeys.put( "Glass".toLowerCase(), new Integer( KEY_Glass ) );
			ms_aKeys.put( "Group".toLowerCase(), new Integer( KEY_Group ) );
			ms_aKeys.put( "Power".toLowerCase(), new Integer( KEY_Power ) );
			ms_aKeys.put( "Weight".toLowerCase(), new Integer( KEY_Weight ) );
			ms_aKeys.put( "PowerTransfer".toLowerCase(), new Integer( KEY_PowerTransfer ) );
			ms_aKeys.put( "SetParam".toLowerCase(), new Integer( KEY_SetParam ) );
			ms_aKeys.put( "DefaultTyres".toLowerCase(), new Integer( KEY_DefaultTyres ) );
			ms_aKeys.put( "HornSound".toLowerCase(), new Integer( KEY_HornSound ) );
			ms_aKeys.put( "ProductionDate".toLowerCase(), new Integer( KEY_ProductionDate ) );
			
		}

		for( ParseKeyword cKey = cRoot.GetChild( ); cKey != null; cKey = cKey.GetNext( ) )
		{
			int			nKey = -1;
			// The map holds lowercased names and the lookup uses GetName unchanged, so a name is
			// only recognised when it arrives in that lowercase form.
			Integer		cKeyInt = (Integer) ms_aKeys.get( cKey.GetName( ) );

			if( cKeyInt == null )
			{
				GameObject.CrashLogError( "UNKNOWN KEYWORD " + cKey.GetName( ) );
				continue;
			}
			
			// Switching on the Integer unboxes it; keys without a case here do nothing.
			switch( cKeyInt )
			{
				case KEY_BuyPrice:
					m_iBuyPrice = cKey.GetIParam( 0 );
					break;

				case KEY_SetParam:
					// Sets the member named by the first parameter to the second parameter's value
					// through GameObject.SetMemberValueFor, so a definition can set any field by
					// name.
					GameObject.SetMemberValueFor( this, cKey.GetSParam( 0 ), cKey.GetSParam( 1 ) );
					break;

				case KEY_Model:
					m_sModelID = cKey.GetSParam(0);
					break;

				case KEY_SellPrice:
					m_iBaseSellPrice = cKey.GetIParam( 0 );
					break;

				case KEY_CameraParams:
				{
					// Only the first camera state whose name equals the parameter is loaded; a
					// name that matches none is ignored without logging.
					String		sCamera = cKey.GetSParam( 0 );
					for( int i = 0; i < CarCamera.sm_aCameraStates.length; i++ )
					{
						if( CarCamera.sm_aCameraStates[ i ].equals( sCamera ) == true )
						{
							CameraStateParams	cCamParams = m_aCamParams[ i ];

							cCamParams.LoadParams( cKey );
							break;
						}
					}
				}
				break;

				case KEY_Status:
					// With a demo flag on, cars on that demo's list get the start expression "3"
					// instead of the file value; the publisher-demo flag is checked before the
					// other one.
					if( RallyGame.s_bPublisherDemo )
					{
						if( CarDisabledInPublisherDemo(m_sID) )
						{
							m_sAvailableOnStart = "3";
						}
						else
							m_sAvailableOnStart = cKey.GetSParam( 0 );
					}
					else
					{
						if( RallyGame.s_bE3Demo )
						{
							if( CarDisabledInE3Demo(m_sID) )
							{
								m_sAvailableOnStart = "3";
							}
							else
								m_sAvailableOnStart = cKey.GetSParam( 0 );
						}
						else
						m_sAvailableOnStart = cKey.GetSParam( 0 );
					}
					// Evaluates the chosen expression once at load time, e.g. "3" gives 3, which
					// is _DISABLED.
					m_iStatus = (int)GameObject.EvaluateExpression( m_sAvailableOnStart );
					break;

				case KEY_AdditionalProfileInfo:
					m_sAdditionalProfileInfo = cKey.GetSParam( 0 );
					break;

				case KEY_AddPartSlot:
					// Adds an empty slot; repeating a name leaves one key, and putting null
					// empties a slot that already held a part.
					m_aPartsSlots.put( cKey.GetSParam( 0 ), null );
					break;
					
				case KEY_AddDefaultPart:
					m_aDefaultParts.add( cKey.GetSParam( 0 ) );
					break;

				case KEY_DefaultTyres:
					m_sDefaultTyresID = cKey.GetSParam( 0 );
					break;
					
				case KEY_Mesh:
					m_sMesh = cKey.GetSParam( 0 );
					break;
					
				case KEY_DynLightMountingPartSlot:
					// Lowercased here, so the stored slot name does not depend on the case used in
					// the file.
					m_sDynLightMountingPartSlot = cKey.GetSParam( 0 ).toLowerCase();
					break;
					
				case KEY_SkinMenu:
					// Sets both the default and the current skin so InstallDefaultParts can later
					// restore the default.
					m_sDefaultSkinMenu = m_sSkinMenu = cKey.GetSParam( 0 );
					break;
					
				case KEY_SkinNormal:
					m_sDefaultSkinNormal = m_sSkinNormal = cKey.GetSParam( 0 );
					break;
					
				case KEY_SkinGhost:
					m_sDefaultSkinGhost = m_sSkinGhost = cKey.GetSParam( 0 );
					break;
				case KEY_HornSound:
					m_sCarHornSound = Tools.nullEmptyString( cKey.GetSParam( 0 ) );
					break;
				case KEY_ProductionDate:
					m_nProductionDate = cKey.GetIParam(0) ;
					break;
					
				case KEY_Icon:
					// The menu texture ID is the icon ID plus "_BIG", e.g. "X" gives "X_BIG"; both
					// textures are resolved at once.
					m_sDefaultIconId = cKey.GetSParam( 0 );
					SetIcon( m_sDefaultIconId );
					m_sDefaultMenuTextureId = m_sDefaultIconId+"_BIG";
					SetMenuTexture( m_sDefaultMenuTextureId );
					break;
					
				case KEY_Light:
				{
					Light light = new Light ( cKey.GetSParam( 0 ) );
					light.LoadParams( cKey );
					AddLight( light );
				}
				break;
				
				case KEY_Glass:
				{
					Glass glass = new Glass ( cKey.GetSParam( 0 ) );
					glass.LoadParams( cKey );
					AddGlass( glass );
				}
				break;
				
				case KEY_Group:
					// The checks are case-insensitive and not exclusive, so the last match wins,
					// e.g. a group containing both "p1" and "o2" gets category 5; with no match
					// the displayed group keeps its earlier value.
					m_sCarGroup = cKey.GetSParam( 0 );
					if( m_sCarGroup.toLowerCase().indexOf("p1") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory1&" );
					if( m_sCarGroup.toLowerCase().indexOf("p2") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory2&" );
					if( m_sCarGroup.toLowerCase().indexOf("p3") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory3&" );
					if( m_sCarGroup.toLowerCase().indexOf("o1") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory4&" );
					if( m_sCarGroup.toLowerCase().indexOf("o2") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory5&" );
					if( m_sCarGroup.toLowerCase().indexOf("o3") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory6&" );
					if( m_sCarGroup.toLowerCase().indexOf("w1") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory7&" );
					if( m_sCarGroup.toLowerCase().indexOf("b1") >= 0 )
						m_sCarDisplayedGroup = new String( "&MenuCarDealerCategory8&" );
					
					
					break;
					
				case KEY_Power:
					// Sets the current power too, so it is valid before any part modifiers are
					// applied.
					m_fBasePower = cKey.GetFParam( 0 );
					m_fPower = m_fBasePower;
					break;

				case KEY_Weight:
					m_nBaseWeight = cKey.GetIParam( 0 );
					m_nWeight = m_nBaseWeight;
					break;
					
				case KEY_PowerTransfer:
					// Converts a transfer fraction into a power-balance index, e.g. 0.5 gives (1 -
					// 0.5) * 10 = 5.
					m_nPowerBalance = (int) ( ( 1f - cKey.GetFParam( 0 ) ) * 10 );
					GameObject.CrashLog(GetID()+m_nPowerBalance );
					break;
			}

		}
		return true;
	}

	public boolean LoadVis( ParseKeyword cRoot, HashMap Map )
	{
		return true;
	}

//get icon texture binded with it before
	void SetIcon( String sIconId )
	{
		m_sIconId = sIconId;
		if( Module.ms_TextureManager ==  null )
		{
			GameObject.CrashLogError( "Texture manager not initialized" );
		}
		else 
		{
			m_cListIcon = Module.ms_TextureManager.GetTexture( m_sIconId );
			if( m_cListIcon == null )
				m_cListIcon = new UITexture("GTI_black.png",2f,2f,0f,0f,2f,2f);
		}

	}

	/**
	 * Uses the same fallback texture as SetIcon when the ID is not found.
	 */
	void SetMenuTexture( String sTexID )
	{
		m_sMenuTextureId = sTexID;
		m_cMenuTexture = Module.ms_TextureManager.GetTexture(m_sMenuTextureId);
		if( m_cMenuTexture == null )
			m_cMenuTexture = new UITexture("GTI_black.png",2f,2f,0f,0f,2f,2f);
	}

	
	
	//-----------------------------------
	//SAVING\LOADING CAR SETTINGS
	//-----------------------------------
	
		//if setting not exists, add default 
	void InitCarSettings()
	{
		final CarSetupOptions cCarOptions = new CarSetupOptions( this );
		for( int iGroup = 0; iGroup < cCarOptions.GetOptionGroupsCount(); iGroup++ )
		{
			ArrayList cGroup = cCarOptions.GetOptionsGroup( iGroup );
			for (int i = 0; i < cGroup.size(); ++i)
			{
				CarSetupOption cOption = (CarSetupOption) cGroup.get( i );
				// The tyres branch ignores whether the group already has a setting, so the default
				// tyres option replaces an existing one through AddCarSetting.
				if( ( GetCarSetting( cOption.sGroupName ) == null && cOption.bDefault ) ||
						( cOption.cData instanceof Tyres && ((Tyres)cOption.cData).GetID().equals( m_sDefaultTyresID ) ) )
				{
					AddCarSetting( cOption );
					break;
				}
			}
		}
		ApplyCarSettings();
		
	}
	
	void ClearCarSettings()
	{
		m_aCarSettings.clear(); 
	}
	
	/**
	 * Keeps one option per group: an existing same-group option is removed and the new one
	 * appended at the end, e.g. [A, B] plus a new A gives [B, A].
	 */
	void AddCarSetting( CarSetupOption cSet )
	{
		int nFound = -1;
		for( int i = 0; i < m_aCarSettings.size(); i++ )
		{
			CarSetupOption cSetting = (CarSetupOption) m_aCarSettings.get( i );
			if( cSetting.sGroupName.equals( cSet.sGroupName ) == true )
			{
				nFound = i;
				break;
			}
		}
		if( nFound != -1 )
			m_aCarSettings.remove( nFound );
		m_aCarSettings.add( cSet );
	}
	
	/**
	 * Linear search returning the first option with that group name, or null when none matches.
	 */
	CarSetupOption GetCarSetting( String sGroupName )
	{
		for( int i = 0; i < m_aCarSettings.size(); i++ )
		{
			CarSetupOption cSetting = (CarSetupOption) m_aCarSettings.get( i );
			if( cSetting.sGroupName.equals( sGroupName ) == true )
				return cSetting;
		}
		return null;
	}
	
		//try to get selected options from car data
	void UpdateSetupOptions()
	{
		CarSetupOption cNewOption = null;
		CarSetupOption cDefault = null;
		String sValue = null;
		
		CarSetupOptions cOptions = new CarSetupOptions( );
		for( int nGroup = 0; nGroup < cOptions.GetOptionGroupsCount(); nGroup++ )
		{
			ArrayList cGroup = cOptions.GetOptionsGroup( nGroup );
			int nSelect = 0;
			cNewOption = null;
			cDefault = null;
			for( int i = 0; i < cGroup.size(); i++ )
			{
				CarSetupOption cOption = (CarSetupOption) cGroup.get( i );
				sValue = GameObject.GetMemberValueOf( this, cOption.sParam );
				if( sValue != null && sValue.equals( cOption.sValue ) )
				{
					cNewOption = cOption;
					break;
				}
				else if( cOption.bDefault )
					cDefault = cOption;
			}
			if( cNewOption == null )
				cNewOption = cDefault;
			if( cNewOption != null )
				AddCarSetting( cNewOption );
		}
	}
	
	/**
	 * Returns the live list, so callers' changes affect this car directly.
	 */
	ArrayList GetCarSettings()
	{
		return m_aCarSettings;
	}

	/**
	 * Options are applied in list order, so a later option can overwrite fields set by an earlier
	 * one; tyres are handled last.
	 */
	void ApplyCarSettings()
	{
		for( int i = 0; i < m_aCarSettings.size(); i++ )
		{
			( (CarSetupOption) m_aCarSettings.get( i ) ).ApplyTo( this );
		}
		ApplyTyresSettting();
	}

	/**
	 * Prefers the current tyres ID and falls back to the default; does nothing when tyres with
	 * that ID are already mounted or the garage has no matching part for this car's code.
	 */
	private void ApplyTyresSettting() {
		String sPartID = null;
		if( m_sTyresID != null )
			sPartID = m_sTyresID;
		else 
			sPartID = m_sDefaultTyresID;

		if( IsPartMounted( sPartID ) == true )
			return;

		final  Garage cGarage = RallyGame.ms_CurrentPlayer.m_Garage;
		final  ICarPart part = cGarage.FindPart( sPartID, m_nUniqueCarCode );
		if( part != null ) {
			InstallPart( part );
		}
	}

	//-----------------------------------
	//PARTS HANDLING HERE
	//-----------------------------------
	//loading list of parts & choosing if possible

	//called after modifieng some part
	int CalculateSellPrice()
	{
		final ArrayList aParts = GetMountedPartsList();
		int iPartsPrice = 0;
		for( int i = 0; i < aParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart) aParts.get( i );
			if( cPart instanceof CarPartMultiple ){
				iPartsPrice += ((CarPartMultiple)cPart).GetSellPrice( this );
			}
			else
				iPartsPrice += cPart.GetSellPrice( );
		}
		// the parts price is not added to the sell price
		m_iSellPrice = m_iBaseSellPrice;
		return m_iSellPrice;
	}

	/**
	 * Multiplies the base weight by the modifier-2 values of the mounted parts, e.g. 1200 with one
	 * part at 0.75 gives 900.
	 */
	int CalculateWeight()
	{
		m_nWeight = m_nBaseWeight;
		final ArrayList aParts = GetMountedPartsList();
		float fPartsWeightMod = 1.0f;
		for( int i = 0; i < aParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart) aParts.get( i );
			if( ( cPart.GetModifiers() & 2 ) != 0 )
				fPartsWeightMod *= cPart.GetModifierValue( 2 );
		}
		m_nWeight = (int)(m_nBaseWeight * fPartsWeightMod);
		return m_nWeight;
	}

	/**
	 * Computes power from the definitions of the default part IDs found in GameLogic rather than
	 * from mounted parts; IDs it cannot find are skipped.
	 */
	void CalculateDefaultPower(GameLogic cGL) {
		m_fPower=m_fBasePower;
		float fPartsPowerMod = 1.0f;
		float fPartsPowerAddMod = 0;
		for( int i = 0; i < m_aDefaultParts.size(); i++ )
		{
			String sPartID = (String) m_aDefaultParts.get(i);
			ICarPart cPart = cGL.FindPart(sPartID);
			if( cPart != null )	{
				if( ( cPart.GetModifiers() & 1 ) != 0 )
					fPartsPowerMod *= cPart.GetModifierValue( 1 );
				if( ( cPart.GetModifiers() & 4 ) != 0 )
					fPartsPowerAddMod+= cPart.GetModifierValue( 4 );
			}
		}
		// Multipliers are applied before the additive term and the result is truncated, e.g. base
		// 300, multiplier 1.5 and add 20 give 470.
		m_fPower = (int)( m_fBasePower * fPartsPowerMod + fPartsPowerAddMod );
	}

	
	/**
	 * Same formula as CalculateDefaultPower but over the mounted parts, and the result is also
	 * returned.
	 */
	float CalculatePower()
	{
		m_fPower = m_fBasePower;
		final ArrayList aParts = GetMountedPartsList();
		float fPartsPowerMod = 1.0f;
		float fPartsPowerAddMod = 0;
		for( int i = 0; i < aParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart) aParts.get( i );
			if( ( cPart.GetModifiers() & 1 ) != 0 )
				fPartsPowerMod *= cPart.GetModifierValue( 1 );
			if( ( cPart.GetModifiers() & 4 ) != 0 )
				fPartsPowerAddMod+= cPart.GetModifierValue( 4 );
		}
		m_fPower = (int)( m_fBasePower * fPartsPowerMod + fPartsPowerAddMod );
		return m_fPower;
	}
	 
	//for intakes or ecu etc - common part class with different id
	ICarPart GetMountedPartOfClass( String sClass )
	{
		final Object [] sSlots = m_aPartsSlots.keySet().toArray();
		for( int i = 0; i < sSlots.length; i++ )
		{
			ICarPart cPart = (ICarPart) m_aPartsSlots.get( sSlots[ i ] );
			if( cPart !=null && cPart.getClass().getName().equals( sClass ) == true )
				return cPart;	
		}
		return null;
	}
	
	//check if part of this class is already mounted with better price
	boolean IsBetterPartMounted( ICarPart cPart )
	{
		ICarPart cMountedPart = (ICarPart) m_aPartsSlots.get( cPart.GetInstallSlot( ) );
		if( cMountedPart != null )
		{
			if( cPart.GetBuyPrice( ) < cMountedPart.GetBuyPrice( ) )
				return true;
			else
				return false;
		}
		return false;		
	}
	
	/**
	 * Restores default skins when no painting is mounted, mounts clones of the default parts and
	 * tyres, gives glass and lights coded clones, then sets up options and the max torque RPM.
	 */
	void InstallDefaultParts( )
	{
		final GameLogic cGameLogic = RallyGame.GetGameLogic( );
		if( m_aPartsSlots.get( "painting" ) == null ){
			m_sSkinNormal = m_sDefaultSkinNormal;
			m_sSkinMenu =   m_sDefaultSkinMenu;
			m_sSkinGhost =  m_sDefaultSkinGhost;
			SetIcon( m_sDefaultIconId );
			SetMenuTexture( m_sDefaultMenuTextureId );
		}

		// Works on a copy so adding the tyres ID does not change m_aDefaultParts.
		ArrayList partsNames = new ArrayList(m_aDefaultParts); 
		if( m_sTyresID != null )
			partsNames.add( m_sTyresID );
		else if( m_sDefaultTyresID != null )
			partsNames.add(m_sDefaultTyresID);

		for(int i=0;i<partsNames.size();i++){
			String sPartID = (String) partsNames.get(i);
			ICarPart part =  cGameLogic.FindPart( sPartID);
			if( part != null ) {
				try    {
					// Mounts a clone so this car gets its own instance instead of the shared
					// GameLogic definition.
					part = (ICarPart) part.clone();
				}
				catch( CloneNotSupportedException e ) {
					GameObject.CrashLogError( "Unsuccessfull ICarPart cloning operation\n" );
					e.printStackTrace();
				}
				InstallPart( part );
			}
		}

		Car.sm_bLogCloningUninitialized=false;
		if( m_aGlass != null ) {
			// Each glass and light entry is replaced by a clone that receives a part code and this
			// car's code, so the stored objects belong to this car.
			for( int i = 0; i < m_aGlass.size( ); i ++ ) {
				ICarPart glass = Car.MakePartClone( (ICarPart) m_aGlass.get( i ) );
				InitializePartCodesHierarchyFor( glass );
				glass.SetUniqueCarCode( m_nUniqueCarCode );
				m_aGlass.set(i, glass);
			}	
		}
		if( m_aLights != null ) { 
			for( int i = 0; i < m_aLights.size( ); i ++ ) {
				ICarPart light = Car.MakePartClone( (ICarPart) m_aLights.get( i ) );
				InitializePartCodesHierarchyFor( light );
				light.SetUniqueCarCode( m_nUniqueCarCode );
				m_aLights.set(i, light);
			}	
		}
		Car.sm_bLogCloningUninitialized=false;

		// Runs after the parts are mounted so the tyres setting can find the mounted tyres and
		// skip reinstalling them.
		InitCarSettings();

		CalculateMaxTorqueRPM();
	}
	
	void AddLight( Light cLight)
	{
		m_aLights.add( cLight);
	}
	
	void AddGlass( Glass cGlass)
	{
		m_aGlass.add( cGlass);
	}
	
// Mounts the part in its slot; a painting also changes the car skin
	ICarPart InstallPart( ICarPart cPart )
	{
		final  Garage cGarage = RallyGame.ms_CurrentPlayer.m_Garage;
		cPart.SetUniqueCarCode( m_nUniqueCarCode );

		final  ICarPart cInstalledPart = (ICarPart) m_aPartsSlots.get( cPart.GetInstallSlot( ) );
		// The slot is updated before the garage call and the recalculations below, so they all see
		// the new part.
		m_aPartsSlots.put( cPart.GetInstallSlot( ), cPart );

		// The garage is told about the swap only when this car is its active car.
		if( cGarage.GetActiveCar( ) == this )
		{
			cGarage.ReplacePart( cInstalledPart, cPart );
		}

		// Tyres record their ID for saving and messaging; a Painting changes the current skins,
		// icon and menu texture, and refreshes the menu background when 3D cars are off in the
		// player's settings.
		if( cPart instanceof Tyres)
		{
			m_sTyresID   = new String(cPart.GetID());
		}else if( cPart instanceof Painting) {
			final  Painting painting = (Painting)cPart;
			m_sSkinNormal = painting.m_sSkinNormal;
			m_sSkinMenu =   painting.m_sSkinMenu;
			m_sSkinGhost =  painting.m_sSkinGhost;
			SetIcon(painting.m_sCarIcon);
			SetMenuTexture(painting.m_sCarIcon+"_BIG");
			Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
				
			if( !cSettings.b3dCarsInMenu )
				RallyGame.s_cMenuModule.GetBkg().SetCarTexture(this);
		}

		// Setup options are re-read from the car's members only for the active car.
		if( cGarage.GetActiveCar( ) == this )
			UpdateSetupOptions();

		
		// Codes are assigned before modifiers are recomputed; the sell price is recomputed last.
		InitializePartCodesHierarchyFor( cPart );
		ApplyPartModifiers();
		CalculateSellPrice();
		
		return cInstalledPart;
	}

	/**
	 * Wear is applied to mounted top-level parts only, not to their sub-parts, lights or glass.
	 */
	void ApplyPartsWearOut()
	{
		final ArrayList aParts = GetMountedPartsList();
		for( int i = 0; i < aParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart) aParts.get( i );
			cPart.WearOut( );
		}
	}
	
	/**
	 * Recomputes every part-derived stat from base values in one pass over the mounted parts. Bits
	 * 1, 2, 8 and 0x10 multiply power, weight, brakes and grip, bit 4 adds to power, and bit 0x20
	 * sets gear change time, e.g. base power 300 with a part at 1.5 and another adding 20 gives
	 * 470.
	 */
	void ApplyPartModifiers()
	{
		 //modifiers are applied when part installed
		final ArrayList aParts = GetMountedPartsList();

		m_fPower = m_fBasePower;
		float fPartsPowerMod = 1.0f;
		float fPartsPowerAddMod = 0;
		
		m_nWeight = m_nBaseWeight;
		float fPartsWeightMod = 1.0f;

		int iPartsPrice = 0;
		float fPartsBrakesMod = 1.0f;
		float fPartsGripMod = 1.0f;

		for( int i = 0; i < aParts.size(); i++ )
		{
			ICarPart cPart = (ICarPart) aParts.get( i );
			if( ( cPart.GetModifiers() & 1 ) != 0 )
				fPartsPowerMod *= cPart.GetModifierValue( 1 );
			if( ( cPart.GetModifiers() & 4 ) != 0 )
				fPartsPowerAddMod += cPart.GetModifierValue( 4 );
			
			if( ( cPart.GetModifiers() & 2 ) != 0 )
				fPartsWeightMod *= cPart.GetModifierValue( 2 );

			if( ( cPart.GetModifiers() & 8 ) != 0 )
				fPartsBrakesMod *= cPart.GetModifierValue( 8 );

			if( ( cPart.GetModifiers() & 0x10 ) != 0 )
				fPartsGripMod *= cPart.GetModifierValue( 16 );

			// Gear change time is overwritten rather than combined, so with several such parts the
			// last one in slot order wins, and with none it keeps its previous value.
			if( ( cPart.GetModifiers() & 0x20 ) != 0 )
				m_fGearChangeTime = cPart.GetModifierValue( 32 );

			iPartsPrice += ( (ICarPart) aParts.get( i ) ).GetSellPrice( );
		}
		m_fPower = (int)( m_fBasePower * fPartsPowerMod + fPartsPowerAddMod );
		m_nWeight = (int) ( m_nBaseWeight * fPartsWeightMod );
		
		// the parts price is not added to the sell price
		m_iSellPrice = m_iBaseSellPrice;
	
		m_fBrakesEfficiency = fPartsBrakesMod;
		m_fGripMod = fPartsGripMod;
		// Runs after the stats so it sees the current turbo slot.
		CalculateMaxTorqueRPM();
	}

	public void DumpSlots()
	{
	}

	//for parts replacing
	void InitializePartCodesHierarchyFor(ICarPart cPart)
	{
		if (cPart != null)
		{
			if (cPart.GetUniquePartCode() == -1)
			{
				int nCode = sm_nNextPartUniqueCode ++;
				cPart.SetUniquePartCode(nCode);
				// A code already present is only logged, and the mapping is then overwritten with
				// this part.
				if (FindPartForUniqueCode(nCode) != null)
				{
					GameObject.LogR("WARNING: Part already exist for code " + nCode + "\n");
				}
				m_aPartCodesMappings.put(new Integer(nCode), cPart);
			}
			final ArrayList aMounted = cPart.GetMountedParts();
			if (aMounted != null)
			{
				for (int i = 0; i < aMounted.size(); i ++)
				{
					ICarPart cSubPart = (ICarPart) aMounted.get( i );
					InitializePartCodesHierarchyFor(cSubPart);
				}
			}
		}
	}

	/**
	 * Returns null when no part has been registered under the code.
	 */
	ICarPart FindPartForUniqueCode(int nCode)
	{
		return ((ICarPart) m_aPartCodesMappings.get(new Integer(nCode)));
	}
	//end of parts replacing


	ArrayList GetMountedPartsList()
	{
		// Collects only non-null top-level slot contents, in HashMap key order; sub-parts, lights
		// and glass are not included.
		ArrayList cList = new ArrayList( );
		final Object [] cSet =  m_aPartsSlots.keySet().toArray(); 

		for( int i = 0; i < cSet.length; i++ )
		{
			if( m_aPartsSlots.get( cSet[ i ] ) != null )
				cList.add( m_aPartsSlots.get( cSet[ i] ) );
		}
		return cList;
	}

	ArrayList GetAllPartsList()
	{
		// Like GetMountedPartsList, but each mounted part is followed by its directly mounted
		// parts, one level deep.
		ArrayList cList = new ArrayList( );
		final Object [] cSet =  m_aPartsSlots.keySet().toArray(); 

		for( int i = 0; i < cSet.length; i++ )
		{
			if( m_aPartsSlots.get( cSet[ i ] ) != null ){ 
				ICarPart cPart = (ICarPart)m_aPartsSlots.get( cSet[ i ] );
				cList.add( cPart );
				
				final ArrayList aMounted = cPart.GetMountedParts();

				if (aMounted != null)
					for (int j = 0; j < aMounted.size(); j ++)
						cList.add(aMounted.get(j));
			}
		}
		return cList;
	}
	
	
	ArrayList GetCarMeshes()
	{
		// The base mesh, when set, comes first; then the mesh names of CarPartMesh slot parts and
		// of their direct sub-parts, skipping null names.
		final ArrayList aRet = new ArrayList();
		final Iterator iter = m_aPartsSlots.values().iterator(); 
		if( m_sMesh != null )
			aRet.add( m_sMesh );
		while( iter.hasNext() )
		{
			final ICarPart part = (ICarPart) iter.next();
			if( part != null )
			{
				if( part instanceof CarPartMesh )
				{
					final String sMeshName = ((CarPartMesh)part).m_sMeshName;
					if( sMeshName != null )
						aRet.add( sMeshName);
				}
				final ArrayList aMounted = part.GetMountedParts();
				if (aMounted != null)
					for (int j = 0; j < aMounted.size(); j ++)
						if( aMounted.get( j ) instanceof CarPartMesh )
						{
							final String sMeshName = ((CarPartMesh)aMounted.get( j )).m_sMeshName;
							if( sMeshName != null )
								aRet.add( sMeshName );
						}
			}
		}
		return aRet;
		
	}
	
	/**
	 * Matches by part ID, so any instance with that ID counts.
	 */
	boolean IsPartMounted( String sPartID )
	{
		ArrayList cList = GetMountedPartsList();
		for( int i = 0; i < cList.size(); i++ )
		{
			if( ((ICarPart) cList.get( i ) ).GetID().equals( sPartID ) )
				return true;
		}
		return false;
	}

	/**
	 * Matches by object identity, so an equal but separate instance does not count.
	 */
	boolean IsPartMounted( ICarPart cPart )
	{
		ArrayList cList = GetMountedPartsList();
		for( int i = 0; i < cList.size(); i++ )
		{
			if( ( (ICarPart) cList.get( i ) ) == cPart )
				return true;
		}
		return false;
	}

	/**
	 * Matches the mounted parts' IDs against the given part's ID.
	 */
	boolean IsSamePartMounted( ICarPart cPart )
	{
		ArrayList cList = GetMountedPartsList();
		for( int i = 0; i < cList.size(); i++ )
		{
			if( ((ICarPart) cList.get( i ) ).GetID().equals( cPart.GetID() ) )
				return true;
		}
		return false;
	}

	/**
	 * Returns the first mounted part with that ID in slot order, or null.
	 */
	ICarPart GetPartMounted( String sPartID )
	{
		ArrayList cList = GetMountedPartsList();
		for( int i = 0; i < cList.size(); i++ )
			if( ((ICarPart) cList.get( i ) ).GetID().equals( sPartID ) ) return (ICarPart)cList.get( i ) ;
		return null;
	}

	/**
	 * Starts from Object.clone, which shares every field, then creates new lists and maps with
	 * cloned lights, glass and slot parts, new strings for default part IDs, and copied setup
	 * options. The part-code map is left empty; replay slots, camera params and morph data stay
	 * shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		Object ret=super.clone();
		CarInfo info=(CarInfo) ret;
		info.m_aLights = new ArrayList();
		info.m_aPartCodesMappings = new HashMap();
		for(int i=0;i<m_aLights.size();i++)
			info.AddLight((Light)((Light)m_aLights.get(i)).clone());
		info.m_aDefaultParts = new ArrayList();
		for(int i=0;i<m_aDefaultParts.size();i++)
			info.m_aDefaultParts.add(new String((String)m_aDefaultParts.get(i)));
		info.m_aGlass = new ArrayList();
		for(int i=0;i<m_aGlass.size();i++)
			info.AddGlass((Glass) ((Glass)m_aGlass.get(i)).clone());
		final Object [] sSlots = m_aPartsSlots.keySet().toArray();
		info.m_aPartsSlots = new HashMap();
		for( int i = 0; i < sSlots.length; i++ ){
			if( m_aPartsSlots.get( sSlots[ i ] ) != null )
				info.m_aPartsSlots.put(sSlots[i],
					((ICarPart)m_aPartsSlots.get(sSlots[i])).clone() );
			else
				info.m_aPartsSlots.put(sSlots[i],null);
		}
		info.m_aCarSettings = new ArrayList(); //array with selected car options
		for(int i=0;i<m_aCarSettings.size();i++)
			info.m_aCarSettings.add( new CarSetupOption((CarSetupOption)m_aCarSettings.get( i )) );
		return ret;
	}
	
	/**
	 * Writes chunk 2010 with the car codes, then chunk 2004 with slots, replay slots, lights,
	 * glass, setup options, stats, morph data, power balance, skins, icon, kit and status.
	 * LoadChunk reads the same sequence, so any change to the order must be made in both.
	 */
	public void SaveChunk( FileChunk cParentFC ) {
		FileChunk cCarChunk = GameObject.NewChunk( 2010, cParentFC );
		cCarChunk.SaveInt(sm_nNextUniqueCarCode);
		cCarChunk.SaveInt(m_nUniqueCarCode);
		cCarChunk.delete();
		cCarChunk = GameObject.NewChunk( 2004, cParentFC );
		// Each slot is written as its name, a presence flag and, when present, the part ID
		// followed by its hierarchy; empty slots keep their names.
		final Object [] sSlots = m_aPartsSlots.keySet().toArray();
		cCarChunk.SaveInt(sSlots.length);
		for( int i = 0; i < sSlots.length; i++ ){
			cCarChunk.SaveString((String)sSlots[i]);
			final ICarPart cPart = (ICarPart)m_aPartsSlots.get(sSlots[i]);
			cCarChunk.SaveBool(cPart!=null);
			if(cPart!=null){
				final String sID = cPart.GetID();
				cCarChunk.SaveString(sID);
				SavePartsHierarchy(cPart, cCarChunk);
			}
		}

		final Object [] sSlotsReplay = m_aPartsSlotsReplay.keySet().toArray();
		cCarChunk.SaveInt(sSlotsReplay.length);
		for( int i = 0; i < sSlotsReplay.length; i++ ){
			cCarChunk.SaveString((String)sSlotsReplay[i]);
			final ICarPart cPart = (ICarPart)m_aPartsSlotsReplay.get(sSlotsReplay[i]);
			cCarChunk.SaveBool(cPart!=null);
			if(cPart!=null){
				final String sID = cPart.GetID();
				cCarChunk.SaveString(sID);
				SavePartsHierarchy(cPart, cCarChunk);
			}
		}
		
		cCarChunk.SaveInt(m_aLights.size());
		for(int i=0;i<m_aLights.size();i++) {
			final Light light = ((Light)m_aLights.get(i));
			SavePartsHierarchy(light, cCarChunk);
		}
		

		cCarChunk.SaveInt(m_aGlass.size());
		for(int i=0;i<m_aGlass.size();i++){
			final Glass glass = ((Glass)m_aGlass.get(i));
			SavePartsHierarchy(glass, cCarChunk);

		}

		//save setup options
		cCarChunk.SaveInt( m_aCarSettings.size( ) );
		for(int i=0;i<m_aCarSettings.size();i++){
			((CarSetupOption)m_aCarSettings.get(i)).SaveChunk( cCarChunk );
		}


		cCarChunk.SaveInt(sm_nNextPartUniqueCode);
		cCarChunk.SaveInt(m_iSellPrice);
		cCarChunk.SaveInt( m_nWeight );
		cCarChunk.SaveFloat( m_fPower );
		cCarChunk.SaveFloat( m_fBrakesEfficiency );
		cCarChunk.SaveFloat( m_fGripMod );
		cCarChunk.SaveFloat( m_fGearChangeTime );

		// -1 marks absent morph data, so LoadChunk can tell null from an empty array.
		if(m_aMorphData!=null){
			cCarChunk.SaveInt(m_aMorphData.length);
			for(int i=0;i<m_aMorphData.length;i++) cCarChunk.SaveByte(m_aMorphData[i]);
		}else{
			cCarChunk.SaveInt(-1);
		}

		cCarChunk.SaveInt(m_nPowerBalance);
		
		cCarChunk.SaveString(m_sSkinNormal);
		cCarChunk.SaveString(m_sSkinMenu);
		cCarChunk.SaveString(m_sSkinGhost);
		cCarChunk.SaveString(m_sIconId);
		cCarChunk.SaveInt(m_iKitInstalled);
		cCarChunk.SaveInt(m_iStatus);

		cCarChunk.delete();
	}

	/**
	 * Clears the parts and part codes first, then rebuilds them from the save and removes this
	 * car's parts from the garage list at the end.
	 */
	public void LoadChunk( FileChunk cParentFC ) {
		m_aPartCodesMappings.clear();

		if( m_aPartsSlots != null )
			m_aPartsSlots.clear();

		FileChunk cFC = GameObject.LoadChunk( cParentFC );
		// Chunk 2010 may be absent; in that case the chunk already read is tested as 2004.
		if( cFC.GetID() == 2010 )
		{
			sm_nNextUniqueCarCode = cFC.LoadInt();
			m_nUniqueCarCode = cFC.LoadInt();
			cFC.delete( );
			cFC = GameObject.LoadChunk( cParentFC );
		}

        if( cFC.GetID() == 2004 ) {

			if( m_aPartsSlots == null )
				m_aPartsSlots = new HashMap();

			int nSlots = cFC.LoadInt();
			for( int i = 0; i < nSlots; i++ ) {
				String sSlotID = cFC.LoadString();
				if( cFC.LoadBool() ) {
					String sID = cFC.LoadString();
					try {
						// Each saved part is recreated by cloning the GameLogic definition with
						// the saved ID and then overlaying the saved hierarchy, which also
						// re-registers its part codes.
						CarPart cPart = (CarPart)RallyGame.GetGameLogic().FindPart( sID ).clone();
						LoadPartsHierarchy( cPart, cFC );
						m_aPartsSlots.put( sSlotID, cPart );
					} catch (java.lang.CloneNotSupportedException ex) {
						ex.printStackTrace();
					}
				}
			}
			
			if( m_aPartsSlotsReplay == null )
				m_aPartsSlotsReplay = new HashMap();

			int nSlotsReplay = cFC.LoadInt();
			for( int i = 0; i < nSlotsReplay; i++ ) {
				String sSlotID = cFC.LoadString();
				if( cFC.LoadBool() ) {
					String sID = cFC.LoadString();
					try {
						CarPart cPart = (CarPart)RallyGame.GetGameLogic().FindPart( sID ).clone();
						LoadPartsHierarchy( cPart, cFC );
						m_aPartsSlotsReplay.put( sSlotID, cPart );
					} catch (java.lang.CloneNotSupportedException ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// Saved light and glass states are loaded into existing entries by index; no objects
			// are created here.
			int nSize = cFC.LoadInt();
			
			for(int i=0;i<nSize;i++) {
				Light light = ((Light)m_aLights.get(i));
				if(light!=null) LoadPartsHierarchy(light, cFC);
			}

			nSize = cFC.LoadInt();
			for(int i=0;i<nSize;i++){
				Glass glass = ((Glass)m_aGlass.get(i));
				if(glass!=null) LoadPartsHierarchy(glass, cFC);
			}

			m_aCarSettings.clear();
			int nSettingsCount = cFC.LoadInt();
			for(int i=0;i<nSettingsCount;i++){
				CarSetupOption cOption = new CarSetupOption();
				cOption.LoadChunk(cFC);
				m_aCarSettings.add(cOption);
			}

			// Settings are applied before the saved stats are read, so the saved power, weight,
			// brakes, grip and gear time overwrite what the options produced.
			ApplyCarSettings();
			
			
			sm_nNextPartUniqueCode = cFC.LoadInt();
			m_iSellPrice = cFC.LoadInt();
			m_nWeight = cFC.LoadInt();
			m_fPower = cFC.LoadFloat();
			m_fBrakesEfficiency = cFC.LoadFloat();
			m_fGripMod = cFC.LoadFloat();
			m_fGearChangeTime = cFC.LoadFloat();
			
			final int size = cFC.LoadInt();
			if( size >= 0 ) {
				m_aMorphData = new byte[size];
				for( int i = 0; i < size; i++ )
					m_aMorphData[ i ] = cFC.LoadByte();
			}else{
				m_aMorphData = null;
			}

			m_nPowerBalance = cFC.LoadInt();
			
			m_sSkinNormal = cFC.LoadString();
			m_sSkinMenu = cFC.LoadString();
			m_sSkinGhost = cFC.LoadString();
			SetIcon( cFC.LoadString() );
			// The menu texture ID is derived from the loaded icon ID plus "_BIG", matching the
			// Icon keyword and paintings.
			SetMenuTexture(m_sIconId+"_BIG");
			m_iKitInstalled = cFC.LoadInt();
			m_iStatus = cFC.LoadInt();
		}

		cFC.delete( );
		
		// Runs after loading so the garage loses copies of parts now mounted on this car.
		ValidatePartsAndGarage();
	}

	/**
	 * Removes from the player's garage every part without a car code and every part equal to one
	 * mounted on this car.
	 */
	void ValidatePartsAndGarage()
	{
		final ArrayList aMountedParts = GetMountedPartsList();
		final java.util.Vector aGarageParts = RallyGame.ms_CurrentPlayer.m_Garage.GetPartsList();
		
		final ArrayList aPartsToRemove = new ArrayList();
		for( int i = 0; i < aGarageParts.size(); i++ )
		{
			final ICarPart cPart = (ICarPart) aGarageParts.elementAt( i );
			if( cPart.GetUniqueCarCode() == -1 || aMountedParts.indexOf( cPart ) != -1 )
			{
				aPartsToRemove.add( cPart );
			}	
		}
		// Removal happens after the scan so the garage list is not changed while being indexed.
		for( int i = 0; i < aPartsToRemove.size( ); i++ )
		{
			RallyGame.ms_CurrentPlayer.m_Garage.RemovePart( (ICarPart)aPartsToRemove.get( i ) );
		}
	}
	
	
	/**
	 * Format: a presence flag; when present, the part's own chunk, its unique code, then the
	 * sub-part count (or -1 when it has no list) followed by each sub-part written the same way.
	 */
	void SavePartsHierarchy( ICarPart cPart, FileChunk cFC )
	{
		if (cPart != null)
		{
			cFC.SaveBool( true );

			cPart.SaveChunk( cFC );
			cFC.SaveInt( cPart.GetUniquePartCode() );

			final ArrayList aMounted = cPart.GetMountedParts();
			if (aMounted != null)
			{
				cFC.SaveInt( aMounted.size() );
				for (int i = 0; i < aMounted.size(); i ++)
					SavePartsHierarchy((ICarPart) aMounted.get( i ), cFC  );
			}
			else
			{
				cFC.SaveInt( -1 );
			}
		}
		else
		{
			cFC.SaveBool( false );
		}
	}

	/**
	 * Reads the same format into an existing part, registering its code in the mapping. Sub-parts
	 * are read only when the saved count equals the current mounted list size; otherwise a
	 * mismatch is logged and those entries are not read. When exactly one of "part exists" and
	 * "was saved" holds, an error is logged instead.
	 */
	void LoadPartsHierarchy( ICarPart cPart, FileChunk cFC )
	{
		final boolean bWasSaved = cFC.LoadBool( );
		if (cPart != null && bWasSaved)
		{
			cPart.LoadChunk( cFC );
			
			cPart.SetUniquePartCode( cFC.LoadInt() );
			m_aPartCodesMappings.put( new Integer( cPart.GetUniquePartCode() ), cPart );

			final int nSize = cFC.LoadInt();
			
			final ArrayList aMounted = cPart.GetMountedParts();
			if (aMounted != null && nSize == aMounted.size() )
			{
				for (int i = 0; i < aMounted.size(); i ++)
				{
					ICarPart cSubPart = (ICarPart) aMounted.get( i );
					LoadPartsHierarchy( cSubPart, cFC );
				}
			}
			else
			{
				if( ( aMounted == null && nSize >= 0 ) || ( aMounted != null && nSize != aMounted.size() ) )
					GameObject.CrashLogError( "FATAL ERROR: saved objects mounted parts array is different than in existing one!!!\n" );
			}
		}
		else if( cPart != null != bWasSaved )
			GameObject.CrashLogError( "FATAL ERROR: saved object is different than existing one!!!\n" );
	}

	//called each time object is serialized (when messages are still packed or unpacked)
    public void MsgPack( GameObject cMessager )
    {
		// Fields are packed in a fixed order; MsgUnpack must read them in exactly this order.
		cMessager.MessagePackInt( m_nSuspension );
		cMessager.MessagePackInt( m_nSprings );
		cMessager.MessagePackInt( m_nBrakesForce );
		cMessager.MessagePackInt( m_nBrakesBalance );
		cMessager.MessagePackInt( m_nSteering );
		cMessager.MessagePackInt( m_nGearbox );
		cMessager.MessagePackInt( m_nPowerBalance );
		cMessager.MessagePackInt( m_nTransmission );
		cMessager.MessagePackStringBool( m_sTyresID );
		cMessager.MessagePackInt( m_nStartPosition );
    }

   //called each time object is serialized (when messages are still packed or unpacked)
    public void MsgUnpack(GameObject cMessager)
    {
		// Mirrors MsgPack's order; the tyres ID unpacks through MessageUnPackStringBool with "" as
		// its argument.
		m_nSuspension = cMessager.MessageUnPackInt();
		m_nSprings = cMessager.MessageUnPackInt();
		m_nBrakesForce = cMessager.MessageUnPackInt();
		m_nBrakesBalance = cMessager.MessageUnPackInt();
		m_nSteering = cMessager.MessageUnPackInt();
		m_nGearbox = cMessager.MessageUnPackInt();
		m_nPowerBalance = cMessager.MessageUnPackInt();
		m_nTransmission = cMessager.MessageUnPackInt();
		m_sTyresID = cMessager.MessageUnPackStringBool("");
		m_nStartPosition = cMessager.MessageUnPackInt();
   }

	/**
	 * Resets the player's garage, buys the given car, installs default parts if nothing is
	 * mounted, makes it active, gives it all tyres and stores it as driver 0's car. Returns the
	 * same object it received, not a copy.
	 */
	static CarInfo SetCurrentCarInfoInNetGame( CarInfo cPatternCarInfo )
	{
		CarInfo cCarInfo = cPatternCarInfo;
		RallyGame.ms_CurrentPlayer.m_Garage.Init();
		RallyGame.ms_CurrentPlayer.m_Garage.BuyCar( cCarInfo );
		if( cCarInfo.GetMountedPartsList().size() == 0 )
			cCarInfo.InstallDefaultParts(); // net player has no car saved, so sysnc with driver list
		RallyGame.ms_CurrentPlayer.m_Garage.SetActiveCar( cCarInfo );
		RallyGame.ms_CurrentPlayer.m_Garage.GiveAllTyresForActiveCar();
		final RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();
		final DriverInfo cDriverInfo = (cRaceInfo != null) ? cRaceInfo.GetDriver(0) : null;
		if (cDriverInfo != null)
			cDriverInfo.m_CarInfo = cCarInfo;
		else
			GameObject.CrashLogError( "CarInfo.SetCurrentCarInfoInNetGame failed\n" );
		return cCarInfo;
	}

	/**
	 * Returns driver 0's car from the current race info, or null when there is no race info or
	 * driver.
	 */
	static CarInfo GetCurrentCarInfoInNetGame()
	{
		final RaceInfo cRaceInfo = GameLogic.GetCurRaceInfo();
		final DriverInfo cDriverInfo = (cRaceInfo != null) ? cRaceInfo.GetDriver(0) : null;
		final CarInfo cCurrentCar = (cDriverInfo != null) ? cDriverInfo.m_CarInfo : null;
		return cCurrentCar;
	}
    
	/**
	 * Casts every mounted part to CarPart, so all parts must be CarPart instances.
	 */
	public void LogParts()
	{
		GameObject.LogR( this + " PARTS " + "\n" );
		final ArrayList cList = GetMountedPartsList();
		for( int i = 0; i < cList.size(); i++ )
		{
			final CarPart cPart = (CarPart)cList.get( i );
			GameObject.LogR(    " "   + "  " + cPart +  " id "+ cPart.GetUniquePartCode() );
		}
	}

	/**
	 * Clears morph data and repairs mounted parts, their direct sub-parts, lights and glass.
	 */
	void Repair()
	{
		m_aMorphData = null;
		ArrayList cList = GetMountedPartsList( );
		for( int i = 0; i < cList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) cList.get( i );
			cPart.Repair( );
			final ArrayList aMounted = cPart.GetMountedParts();
			if (aMounted != null)
				for (int j = 0; j < aMounted.size(); j ++)
					((ICarPart) aMounted.get(j)).Repair();
		}
	

		for( int i = 0; i < m_aLights.size(); i++ ) {
			final ICarPart cPart = (ICarPart) m_aLights.get( i );
			cPart.Repair( );
		}

		for( int i = 0; i < m_aGlass.size(); i++ ) {
			final ICarPart cPart = (ICarPart) m_aGlass.get( i );
			cPart.Repair( );
		}
	}
	
	/**
	 * Sums repair prices over the group's parts, pricing CarPartMultiple against this car and
	 * skipping parts without a repair group, which can only occur for the empty group name.
	 */
	int GetRepairGroupRepairPrice(String sGroup)
	{
		java.util.Vector vParts = GetPartsOfRepairGroup(sGroup);

		int iRepairGroupPrice = 0;
		int iRepairPrize = 0;
		for(int i=0;i<vParts.size();i++) {
			final ICarPart cPart = (ICarPart) vParts.elementAt( i );
			if(cPart.GetRepairGroup() == null) continue;
			if (cPart instanceof CarPartMultiple){
				iRepairPrize = ((CarPartMultiple)cPart).GetRepairPrice( this );
				iRepairGroupPrice += ((CarPartMultiple)cPart).GetRepairPrice( this );
			}else{
				iRepairPrize =  cPart.GetRepairPrice( );
				iRepairGroupPrice += cPart.GetRepairPrice( );
			}
		}
		return iRepairGroupPrice;
	}
	
	/**
	 * The empty group name makes GetPartsOfRepairGroup return every part.
	 */
	float GetAllPartsDamagePercent()
	{
		return GetRepairGroupDamagePercent("");
	}
	
	/**
	 * Plain mean of damage percent over the group's parts except wheels, e.g. 10, 20 and 60 give
	 * 30; an empty group gives 0.
	 */
	float GetRepairGroupDamagePercent(String sGroup)
	{
		java.util.Vector m_vPartsList = GetPartsOfRepairGroup( sGroup );
		int iWeightSum = 0;
		float fWeightedAverage = 0f;
		for( int i = 0; i < m_vPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) m_vPartsList.elementAt( i );
			if( cPart instanceof Wheel )
				continue;
			final int iWeight = 1;
			iWeightSum += iWeight;
			fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
		}
		if( iWeightSum == 0 )
			return 0f;
		return fWeightedAverage / ((float)iWeightSum);
	}

	/**
	 * Same average as GetRepairGroupDamagePercent: every non-wheel part adds its damage percent
	 * once.
	 */
	float GetRepairGroupDamagePercent4Repair(String sGroup)
	{
		java.util.Vector m_vPartsList = GetPartsOfRepairGroup( sGroup );
		int iWeightSum = 0;
		float fWeightedAverage = 0f;
		for( int i = 0; i < m_vPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) m_vPartsList.elementAt( i );
			if( cPart instanceof Wheel )
				continue;
			final int iWeight = 1;
			iWeightSum += iWeight;
			if(cPart.GetName()!=null && cPart.GetName().toLowerCase().indexOf("body")>=0) {
				fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
			} else {
				fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
			}
		}
		if( iWeightSum == 0 )
			return 0f;
		return fWeightedAverage / ((float)iWeightSum);
	}

	
	/**
	 * Averages over all parts, using tyre damage as it would be after the wheels are remounted.
	 */
	float GetAllPartsDamagePercentWithWheelsRemounted()
	{
		return GetRepairGroupDamagePercentWithWheelsRemounted("");
	}
	
	float GetAllPartsDamagePercentWithWheelsRemounted4Repair()
	{
		return GetRepairGroupDamagePercentWithWheelsRemounted4Repair("");
	}
	
	/**
	 * As the plain group average, except that Tyres contribute GetDamagePercentAfterWheelsRemount
	 * instead of their current damage.
	 */
	float GetRepairGroupDamagePercentWithWheelsRemounted(String sGroup)
	{
		java.util.Vector m_vPartsList = GetPartsOfRepairGroup( sGroup );
		int iWeightSum = 0;
		float fWeightedAverage = 0f;

		for( int i = 0; i < m_vPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) m_vPartsList.elementAt( i );
			if( cPart instanceof Wheel )
				continue;
			final int iWeight = 1;
			iWeightSum += iWeight;
			//wheels remounting
			if (cPart instanceof Tyres)
				fWeightedAverage += ((float)iWeight) * (((Tyres) cPart).GetDamagePercentAfterWheelsRemount());
			else
				fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
		}

		if( iWeightSum == 0 )
			return 0f;
		return fWeightedAverage / ((float)iWeightSum);
	}

	/**
	 * As GetRepairGroupDamagePercentWithWheelsRemounted, with Tyres again using their post-remount
	 * damage.
	 */
	float GetRepairGroupDamagePercentWithWheelsRemounted4Repair(String sGroup)
	{
		java.util.Vector m_vPartsList = GetPartsOfRepairGroup( sGroup );
		int iWeightSum = 0;
		float fWeightedAverage = 0f;

		for( int i = 0; i < m_vPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) m_vPartsList.elementAt( i );
			if( cPart instanceof Wheel )
				continue;
			final int iWeight = 1;
			iWeightSum += iWeight;
			//wheels remounting
			if (cPart instanceof Tyres)
				fWeightedAverage += ((float)iWeight) * (((Tyres) cPart).GetDamagePercentAfterWheelsRemount());
			else if(cPart.GetName()!=null && cPart.GetName().toLowerCase().indexOf("body")>=0) {
				fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
			} else {
				fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
			}
		}

		if( iWeightSum == 0 )
			return 0f;
		return fWeightedAverage / ((float)iWeightSum);
	}

	/**
	 * Remounts only wheels of the tyres slot that are in the separate state; does nothing when
	 * that slot is empty.
	 */
	void MountDetachedWheels()
	{
		Tyres cTyres = (Tyres)m_aPartsSlots.get("tyres");
		if(cTyres==null) return;
		for( int i = 0; i < cTyres.m_aWheels.size(); i++ ) {
			Wheel cWheel = ((Wheel) cTyres.m_aWheels.get(i));
			if(cWheel.m_iState ==CarPartMesh._PART_SEPARATE)
				cWheel.ReMountForRepair();
		}
	}
	
	/**
	 * True only when every mounted part is good enough for racing and each of the six listed
	 * repair groups has an average damage no higher than its realism limit.
	 */
	boolean CanRace()
	{
		boolean bCanRace = true;
		final ArrayList cParts = GetMountedPartsList( );
		for( int i = 0; i < cParts.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) cParts.get( i );
			bCanRace = bCanRace && cPart.IsGoodEnoughForRace( );
		}
		//every part good enough and no repair group over its damage limit
		if(	bCanRace && 
			
				GetRepairGroupDamagePercent( "body" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "body" ) &&
				GetRepairGroupDamagePercent( "brakes" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "brakes" ) &&
				GetRepairGroupDamagePercent( "electrics" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "electrics" ) &&
				GetRepairGroupDamagePercent( "engine" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "engine" ) &&
				GetRepairGroupDamagePercent( "transmission" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "transmission" ) &&
				GetRepairGroupDamagePercent( "wheels" ) <= RallyGame.s_RealismSettings.GetGroupMaxDamage( "wheels" ) 
		)
			return true;
		return false;
	}
	
	/**
	 * Collects mounted parts with their direct sub-parts, then lights and glass, drops glass
	 * marked for external control, and filters by repair group; the empty string returns
	 * everything.
	 */
	java.util.Vector GetPartsOfRepairGroup(String sRepairGroup)
	{
		String sPartRepairGroup = null;
		final java.util.Vector vParts = new java.util.Vector();
		final ArrayList aAllPartsList = new ArrayList();
		final ArrayList aMounted = GetMountedPartsList( );
		for( int i = 0; i < aMounted.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart)aMounted.get( i );
			aAllPartsList.add( cPart );
			//is it mounted CarPartMulti?
			final ArrayList aSubMounted = cPart.GetMountedParts();
			if(aSubMounted!=null) {
				for( int j = 0; j < aSubMounted.size( ); j++ )
					aAllPartsList.add((ICarPart)aSubMounted.get(j));
			}
		}
		
		for( int i = 0; i < m_aLights.size( ); i++ )
			aAllPartsList.add( m_aLights.get( i ) );
		
		for( int i = 0; i < m_aGlass.size( ); i++ )
			aAllPartsList.add( m_aGlass.get( i ) );
		
		for( int i = 0; i < aAllPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart)aAllPartsList.get( i );
			// remove drops the first equal element and i is stepped back, so the element that
			// shifted into this index is checked next.
			if (cPart instanceof Glass && ((Glass)cPart).m_bExternalControll)
			{
				aAllPartsList.remove(cPart);
				i--;
				continue;
			}
		}
		
		for( int i = 0; i < aAllPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart)aAllPartsList.get( i );
			if( !sRepairGroup.equals( "" ) ) 
			{
				sPartRepairGroup = cPart.GetRepairGroup( );
				if( sPartRepairGroup != null && sPartRepairGroup.equals( sRepairGroup ) )
					vParts.add( cPart );
			}
			else
				vParts.add( cPart );
		}
		return vParts;
	}

	/**
	 * Plain average damage over every part except wheels and electrics, or 0 when none remain.
	 */
	float GetApproximateCarDamage()
	{
		int iWeightSum = 0;
		float fWeightedAverage = 0f;
		
		final java.util.Vector aAllPartsList = GetPartsOfRepairGroup( "" );
		for( int i = 0; i < aAllPartsList.size( ); i++ )
		{
			final ICarPart cPart = (ICarPart) aAllPartsList.elementAt( i );
			if( cPart instanceof Wheel || cPart instanceof Electrics)
				continue;
			final int iWeight = 1;
			iWeightSum += iWeight;
			fWeightedAverage += ((float)iWeight)	* ((float)cPart.GetDamagePercent( ));
		}

		if( iWeightSum == 0 )
			return 0f;
		return fWeightedAverage / ((float)iWeightSum);
	}

	/**
	 * True for a fixed list of car IDs compared exactly and case-sensitively.
	 */
	boolean CarDisabledInPublisherDemo(String sCarID)
	{
		if(sCarID.equals("MLE1"))
			return true;
		if(sCarID.equals("MLE2"))
			return true;
		if(sCarID.equals("MLE3"))
			return true;
		if(sCarID.equals("MLE4"))
			return true;
		if(sCarID.equals("SBI1"))
			return true;
		if(sCarID.equals("SBI2"))
			return true;
		if(sCarID.equals("SBI3"))
			return true;
		if(sCarID.equals("BMX1"))
			return true;
		if(sCarID.equals("BMX2"))
			return true;
		if(sCarID.equals("BMX3"))
			return true;
		return false;
	}

	/**
	 * True when the ID equals any ID in the listed set, false otherwise.
	 */
	boolean CarDisabledInE3Demo(String sCarID)
	{
		if(!sCarID.equals("PGT1")
		   && !sCarID.equals("MMS1")
		   && !sCarID.equals("GLV1")
		   && !sCarID.equals("PGT2")
		   && !sCarID.equals("STC1")
		   && !sCarID.equals("FOC1")
		   && !sCarID.equals("MMS2")
		   && !sCarID.equals("STC2")
		   && !sCarID.equals("GLV3")
		   && !sCarID.equals("FOC2")
		   && !sCarID.equals("GLV2")
		   && !sCarID.equals("FOC3")
				
		   && !sCarID.equals("MLE1")
		   && !sCarID.equals("FPU3")
		   && !sCarID.equals("PGT3")
		   && !sCarID.equals("STC3")
		   && !sCarID.equals("FPU4")
		   && !sCarID.equals("STC4")
		   && !sCarID.equals("FOC4")
		   && !sCarID.equals("GLV4")
		   && !sCarID.equals("PGT4")
		   && !sCarID.equals("FOC5")
				
		   && !sCarID.equals("MLE2")
		   && !sCarID.equals("BMX2")
		   && !sCarID.equals("SBI2")
		   
		   && !sCarID.equals("BMX3")
		   && !sCarID.equals("SBI3")
						   
				)
			return false;
		return true;
	}

	/**
	 * Sent and received by MsgPack and MsgUnpack after the tyres ID.
	 */
	int m_nStartPosition = -1;

	/**
	 * Base RPM is chosen by displacement, with a lower table when a non-default turbo is mounted,
	 * and then raised by a case-sensitive group bonus. E.g. "1600", no turbo and group "O1A" give
	 * 6700 + 1200 = 7900, while group "o1a" gets no bonus.
	 */
	float GetBaseMaxRPM() {
		float fDisplacement = Integer.parseInt(m_nDisplacement);
		Turbo turbo = (Turbo) m_aPartsSlots.get("turbo");
		float fBaseRPM = 0;
		if (turbo != null&&turbo.m_sID.indexOf("default")==-1) {
			if (fDisplacement <= 1400) {
				fBaseRPM = 5600;
			} else if (fDisplacement <= 1600) {
				fBaseRPM = 5800;
			} else if (fDisplacement <= 2000) {
				fBaseRPM = 6000;
			} else {
				fBaseRPM = 6300;
			}
			if (m_sCarGroup.indexOf("P3") != -1) { //2
				fBaseRPM += 500;
			} else if (m_sCarGroup.indexOf("O1") != -1) { //3
				fBaseRPM += 700;
			} else if (m_sCarGroup.indexOf("O2") != -1) { //6
				fBaseRPM += 900;
			} else if (m_sCarGroup.indexOf("O3") != -1) { //4
				fBaseRPM += 1100;
			} else if (m_sCarGroup.indexOf("W1") != -1) { //5
				fBaseRPM += 1300;
			} else if (m_sCarGroup.indexOf("B1") != -1) { //7
				fBaseRPM += 1500;
			}
		} else {
			if (fDisplacement <= 1400) {
				fBaseRPM = 6500;
			} else if (fDisplacement <= 1600) {
				fBaseRPM = 6700;
			} else if (fDisplacement <= 2000) {
				fBaseRPM = 6900;
			} else {
				fBaseRPM = 7200;
			}
			if (m_sCarGroup.indexOf("P3") != -1) { //2
				fBaseRPM += 1000;
			} else if (m_sCarGroup.indexOf("O1") != -1) { //3
				fBaseRPM += 1200;
			} else if (m_sCarGroup.indexOf("O2") != -1) { //6
				fBaseRPM += 1700;
			} else if (m_sCarGroup.indexOf("O3") != -1) { //4
				fBaseRPM += 2000;
			} else if (m_sCarGroup.indexOf("W1") != -1) { //5
				fBaseRPM += 2000;
			} else if (m_sCarGroup.indexOf("B1") != -1) { //7
				fBaseRPM += 2500;
			}
		}
		return fBaseRPM;
	}

	/**
	 * Like GetBaseMaxRPM, but any turbo in the slot selects the lower table, and without one a
	 * chip ID ending in "Chip1".."Chip4" adds 300 to 1200. E.g. "1600", chip "xChip2", group "O1"
	 * give 6700 + 600 + 1200 = 8500.
	 */
	float GetPartsMaxRPM() {
		float fDisplacement = Integer.parseInt(m_nDisplacement);
		Turbo turbo = (Turbo) m_aPartsSlots.get("turbo");
		Chip chip = (Chip) m_aPartsSlots.get("chip");
		float fBaseRPM = 0;
		if (turbo == null) {
			if (fDisplacement <= 1400) {
				fBaseRPM = 6500;
			} else if (fDisplacement <= 1600) {
				fBaseRPM = 6700;
			} else if (fDisplacement <= 2000) {
				fBaseRPM = 6900;
			} else {
				fBaseRPM = 7200;
			}
			if (chip != null) {
				if (chip.m_sID.endsWith("Chip1")) {
					fBaseRPM += 300;
				} else if (chip.m_sID.endsWith("Chip2")) {
					fBaseRPM += 600;
				} else if (chip.m_sID.endsWith("Chip3")) {
					fBaseRPM += 900;
				} else if (chip.m_sID.endsWith("Chip4")) {
					fBaseRPM += 1200;
				}
			}
			if (m_sCarGroup.indexOf("P3") != -1) { //2
				fBaseRPM += 1000;
			} else if (m_sCarGroup.indexOf("O1") != -1) { //3
				fBaseRPM += 1200;
			} else if (m_sCarGroup.indexOf("O2") != -1) { //6
				fBaseRPM += 1700;
			} else if (m_sCarGroup.indexOf("O3") != -1) { //4
				fBaseRPM += 2000;
			} else if (m_sCarGroup.indexOf("W1") != -1) { //5
				fBaseRPM += 2000;
			} else if (m_sCarGroup.indexOf("B1") != -1) { //7
				fBaseRPM += 2500;
			}
		} else {
			if (fDisplacement <= 1400) {
				fBaseRPM = 5600;
			} else if (fDisplacement <= 1600) {
				fBaseRPM = 5800;
			} else if (fDisplacement <= 2000) {
				fBaseRPM = 6000;
			} else {
				fBaseRPM = 6300;
			}
			if (m_sCarGroup.indexOf("P3") != -1) { //2
				fBaseRPM += 500;
			} else if (m_sCarGroup.indexOf("O1") != -1) { //3
				fBaseRPM += 700;
			} else if (m_sCarGroup.indexOf("O2") != -1) { //6
				fBaseRPM += 900;
			} else if (m_sCarGroup.indexOf("O3") != -1) { //4
				fBaseRPM += 1100;
			} else if (m_sCarGroup.indexOf("W1") != -1) { //5
				fBaseRPM += 1300;
			} else if (m_sCarGroup.indexOf("B1") != -1) { //7
				fBaseRPM += 1500;
			}
		}
		return fBaseRPM;
	}

	public int m_nMaxTorqueRPM = 0;
	/**
	 * Scales the torque RPM by parts RPM over base RPM and rounds down to hundreds, then a
	 * non-default turbo lowers it by 10-25%. E.g. 3000 / 7900 * 8500 = 3227.8 gives 3200; with a
	 * "Turbo2" ID, 3200 * 0.85 gives 2720, since the compound assignment narrows back to int.
	 */
	void CalculateMaxTorqueRPM() {
		m_nMaxTorqueRPM = (int) ((m_nTorqueRPM / GetBaseMaxRPM() * GetPartsMaxRPM())/100) * 100;
		Turbo turbo = (Turbo) m_aPartsSlots.get("turbo");
		if (turbo != null&&turbo.m_sID.indexOf("default")==-1) {
			if (turbo.m_sID.indexOf("Turbo1") != -1) {
				m_nMaxTorqueRPM *= 0.9f;
			} else if (turbo.m_sID.indexOf("Turbo2") != -1) {
				m_nMaxTorqueRPM *= 0.85f;
			} else if (turbo.m_sID.indexOf("Turbo3") != -1) {
				m_nMaxTorqueRPM *= 0.8f;
			} else if (turbo.m_sID.indexOf("Turbo4") != -1) {
				m_nMaxTorqueRPM *= 0.75f;
			}
		}
	}
}
