/**
 * Holds per-surface lookup tables for a driving simulation, each indexed by the surface number
 * whose label is in m_aSurfacesNames (0 UNKNOWN through 41 ICY_SNOW): particle effect names, sound
 * file names, ride-sound priorities, dirt, bump, rolling, radius and force-feedback values, and
 * grip coefficients. Callers pass a surface number, and optionally a tyre type, to a static
 * getter. Most getters range-check the index and return a fixed fallback (null, 0, 1, -1, 10000 or
 * "ERROR!!!") instead of throwing. The sound getters build file paths in one shared static
 * StringBuffer, so they are not reentrant. The grip getters blend a per-surface base coefficient
 * with a per-surface, per-tyre percentage table, choosing sim or arcade tables by a flag.
 */
public class SurfaceDescription {
	/**
	 * Smoke effect names per surface, or null where no smoke is spawned; for example DIRT (8)
	 * gives "DirtSmoke" and TARMAC (1) gives null. Read through GetSmokeFXForSurface when dust is
	 * not reduced.
	 */
	public static String[] m_asFXSmokeForSurface = new String[] { null, null, null, null, null, null, null, null,
			"DirtSmoke", "SandSmoke", "GravelSmoke", "GravelSmoke", "SnowSmoke", "DeepSnowSmoke", null, null,
			"WetTarmacSmoke", "WetTarmacSmoke", "WetTarmacSmoke", "WetTarmacSmoke", "WetGrassSmoke", "MudSmoke",
			"MudSmoke", "WetDirtSmoke", "WetSandSmoke", "WetGravelSmoke", "WetGravelSmoke", "SnowSmoke",
			"DeepSnowSmoke", null, null, null, null, null, null, null, null, null, null, null, null, "SnowSmoke" };
	/**
	 * Reduced-dust smoke names, picked by GetSmokeFXForSurface when bReduceFXDust is true. They
	 * match m_asFXSmokeForSurface except at DIRT (8), GRAVEL (10) and LOOSE_GRAVEL (11), which use
	 * the "Small" variants.
	 */
	public static String[] m_asFXSmallSmokeForSurface = new String[] { null, null, null, null, null, null, null, null,
			"DirtSmallSmoke", "SandSmoke", "GravelSmallSmoke", "GravelSmallSmoke", "SnowSmoke", "DeepSnowSmoke", null,
			null, "WetTarmacSmoke", "WetTarmacSmoke", "WetTarmacSmoke", "WetTarmacSmoke", "WetGrassSmoke", "MudSmoke",
			"MudSmoke", "WetDirtSmoke", "WetSandSmoke", "WetGravelSmoke", "WetGravelSmoke", "SnowSmoke",
			"DeepSnowSmoke", null, null, null, null, null, null, null, null, null, null, null, null, "SnowSmoke" };
	/**
	 * Slide effect names per surface, read by GetSlideFXForSurface. Unlike the smoke table, GRASS,
	 * SOIL, MUD and the hard surfaces 16 to 19 (WET_TARMAC to WET_ROCK) have entries here.
	 */
	public static String[] m_asFXSlideForSurface = new String[] { null, null, null, null, null, "GrassSlide",
			"SoilSlide", "MudSlide", "DirtSlide", "SandSlide", "GravelSlide", "GravelSlide", "IcySnowSlide",
			"SnowSlide", null, null, "TarmacSlide", "TarmacSlide", "TarmacSlide", "TarmacSlide", "GrassSlide",
			"MudSlide", "MudSlide", "WetDirtSlide", "SandSlide", "WetGravelSlide", "WetGravelSlide", "IcySnowSlide",
			"SnowSlide", null, null, null, null, null, null, null, null, null, null, null, null, "SnowSlide" };
	/**
	 * Reduced-dust slide names; as with smoke, only DIRT (8), GRAVEL (10) and LOOSE_GRAVEL (11)
	 * differ from m_asFXSlideForSurface, using the "Small" slide effects.
	 */
	public static String[] m_asFXSmallSlideForSurface = new String[] { null, null, null, null, null, "GrassSlide",
			"SoilSlide", "MudSlide", "DirtSmallSlide", "SandSlide", "GravelSmallSlide", "GravelSmallSlide",
			"IcySnowSlide", "SnowSlide", null, null, "TarmacSlide", "TarmacSlide", "TarmacSlide", "TarmacSlide",
			"GrassSlide", "MudSlide", "MudSlide", "WetDirtSlide", "SandSlide", "WetGravelSlide", "WetGravelSlide",
			"IcySnowSlide", "SnowSlide", null, null, null, null, null, null, null, null, null, null, null, null,
			"SnowSlide" };
	/**
	 * Wheel-spin effect names per surface for normal tyres, read by GetAccelFXForSurface. Hard
	 * surfaces such as TARMAC to ROCK (1 to 4) all map to "TarmacAccel"; UNKNOWN, ICE, WATER and
	 * most icy surfaces map to null.
	 */
	public static String[] m_asFXAccelForSurface = new String[] { null, "TarmacAccel", "TarmacAccel", "TarmacAccel",
			"TarmacAccel", "GrassAccel", "SoilAccel", "MudAccel", "DirtAccel", "SandAccel", "GravelAccel",
			"GravelAccel", "IcySnowAccel", "SnowAccel", null, null, "TarmacAccel", "TarmacAccel", "TarmacAccel",
			"TarmacAccel", "GrassAccel", "MudAccel", "MudAccel", "WetDirtAccel", "SandAccel", "WetGravelAccel",
			"WetGravelAccel", "IcySnowAccel", "SnowAccel", null, "TarmacAccel", null, null, null, null, null, null,
			null, null, null, null, "SnowAccel" };
	/**
	 * Wheel-spin effect names when a rim rather than a tyre touches the surface, read by
	 * GetRimAccelFXForSurface. Tarmac, concrete and rock, with their wet and icy forms, give
	 * "RimSpark"; wood (3, 18) keeps "TarmacAccel"; loose surfaces use the same names as
	 * m_asFXAccelForSurface.
	 */
	public static String[] m_asFXRimAccelForSurface = new String[] { null, "RimSpark", "RimSpark", "TarmacAccel",
			"RimSpark", "GrassAccel", "SoilAccel", "MudAccel", "DirtAccel", "SandAccel", "GravelAccel", "GravelAccel",
			"IcySnowAccel", "SnowAccel", null, null, "RimSpark", "RimSpark", "TarmacAccel", "RimSpark", "GrassAccel",
			"MudAccel", "MudAccel", "WetDirtAccel", "SandAccel", "WetGravelAccel", "WetGravelAccel", "IcySnowAccel",
			"SnowAccel", null, "RimSpark", "RimSpark", null, "RimSpark", null, null, null, null, null, null, null,
			"SnowAccel" };
	/**
	 * Folder prefix that GetSoundSlideForSurface and GetSoundRideForSurface put before a table
	 * entry and ".wav".
	 */
	public static String m_sSoundsSlidePath = "Data/Sounds/";
	/**
	 * Slide sound base names per surface; the "_XX" marker makes GetSoundSlideForSurface take its
	 * random-variant path. Null entries, for example WOOD (3) or the icy surfaces, make that
	 * getter return null.
	 */
	public static String[] m_asSoundSlideForSurface = new String[] { null, "slide_asphalt_XX", "slide_asphalt_XX",
			null, null, "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX",
			"slide_gravel_XX", "slide_gravel_XX", null, null, null, null, "slide_asphalt_XX", "slide_asphalt_XX", null,
			null, "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX", "slide_gravel_XX", null,
			"slide_gravel_XX", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
			null };
	/**
	 * Folder for acceleration sounds; it is also read once at class load to build
	 * sSoundSpikesOnHardSurface, so changing it later does not change that spike sound path.
	 */
	public static String sm_sAccelSoundsPath = "Data/Sounds/Accel/";
	/**
	 * Acceleration (wheel-spin) sound base names per surface, read by GetAccelSound. Every
	 * non-null entry carries "_XX", so each one goes through the random-variant branch.
	 */
	public static String[] sm_asAccelSoundForSurface = new String[] { null, "accel_tarmac_XX", "accel_tarmac_XX",
			"accel_wood_XX", null, "accel_ground_XX", "accel_ground_XX", "accel_ground_XX", "accel_ground_XX",
			"accel_ground_XX", "accel_gravel_XX", "accel_gravel_XX", null, null, null, null, "accel_tarmac_XX",
			"accel_tarmac_XX", "accel_wood_XX", null, "accel_ground_XX", "accel_ground_XX", "accel_ground_XX",
			"accel_ground_XX", "accel_ground_XX", "accel_gravel_XX", "accel_gravel_XX", null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null };
	/**
	 * Folder for rim acceleration sounds, read only by GetRimAccelSound; it holds the same text as
	 * sm_sAccelSoundsPath but is a separate field.
	 */
	public static String sm_sRimAccelSoundsPath = "Data/Sounds/Accel/";
	/**
	 * Rim acceleration sound base names, laid out like sm_asAccelSoundForSurface with a
	 * "rimaccel_" prefix; null entries make GetRimAccelSound return null.
	 */
	public static String[] sm_asRimAccelSoundForSurface = new String[] { null, "rimaccel_tarmac_XX",
			"rimaccel_tarmac_XX", "rimaccel_wood_XX", null, "rimaccel_ground_XX", "rimaccel_ground_XX",
			"rimaccel_ground_XX", "rimaccel_ground_XX", "rimaccel_ground_XX", "rimaccel_gravel_XX",
			"rimaccel_gravel_XX", null, null, null, null, "rimaccel_tarmac_XX", "rimaccel_tarmac_XX",
			"rimaccel_wood_XX", null, "rimaccel_ground_XX", "rimaccel_ground_XX", "rimaccel_ground_XX",
			"rimaccel_ground_XX", "rimaccel_ground_XX", "rimaccel_gravel_XX", "rimaccel_gravel_XX", null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null };
	public static String m_sSoundsRidePath = "Data/Sounds/";
	/**
	 * Rolling (ride) sound base names per surface, without "_XX", so GetSoundRideForSurface always
	 * builds a single fixed file name. Wet surfaces use "_wet" names; the icy tarmac group reuses
	 * dry names.
	 */
	public static String[] m_asSoundRideForSurface = new String[] { null, "road_tarmac", "road_tarmac", "road_wood",
			null, "road_grass", "road_gravel", "road_gravel", "road_gravel", "road_gravel", "road_gravel",
			"road_gravel", "road_snow", "road_snow", "road_ice", null, "road_tarmac_wet",
			"road_tarmac_wet", "road_wood_wet", null, "road_gravel_wet", "road_gravel_wet", "road_gravel_wet",
			"road_gravel_wet", "road_gravel_wet", "road_gravel_wet", "road_gravel_wet", "road_snow",
			"road_snow", "road_ice", "road_tarmac", "road_tarmac", "road_wood", null, "road_gravel",
			"road_gravel", "road_gravel", "road_gravel", "road_gravel", "road_gravel", "road_gravel", "road_snow" };
	/**
	 * Ride-sound priority per surface, returned by GetSoundRideForSurfacePriority; higher numbers
	 * mean higher priority for callers that compare wheels. Examples: GRASS and GRAVEL give 20,
	 * SNOW 18, WOOD 15, TARMAC 10, ICE 8, ROCK 5, UNKNOWN and WATER 0.
	 */
	public static int[] m_anSoundRideForSurfacePriority = new int[] { 0, 10, 10, 15, 5, 20, 20, 20, 20, 20, 20, 20,
			18, 18, 8, 0, 10, 10, 15, 5, 20, 20, 20, 20, 20, 20, 20, 18, 18, 8, 10, 10, 15, 5, 20, 20, 20, 20, 20, 20,
			20, 18 };
	/**
	 * Dirt level per surface, returned by GetDirtLevelForSurface. Hard and icy surfaces give 0;
	 * WATER (15) is the only negative entry, at -3.0.
	 */
	public static float[] m_afDirtLevelForSurface = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.1F, 0.2F, 0.3F,
			0.3F, 0.2F, 0.3F, 0.2F, 0.3F, 0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.1F, 0.2F, 0.3F, 0.3F, 0.2F, 0.3F,
			0.2F, 0.3F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F };
	/**
	 * Minimum longitudinal wheel slide before slide effects start. Dry surfaces and WATER (0 to
	 * 15) use 180, wet ones (16 to 29) 140 and icy ones (30 to 41) 100. GetMinWheelSlideForFXLat
	 * multiplies these by _LAT_SLIDE_COEFF, and SetMinSlideValueForFX overwrites every entry.
	 */
	public static float[] m_afMinWheelSlideForFX = new float[] { 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F,
			180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 180.0F, 140.0F, 140.0F, 140.0F,
			140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 140.0F, 100.0F, 100.0F,
			100.0F, 100.0F, 100.0F, 100.0F, 100.0F, 100.0F, 100.0F, 100.0F, 100.0F, 100.0F };
	/**
	 * Lateral slip-ratio curves per surface; the array starts full of nulls and is filled only
	 * through SetSlipRatioLatCurve.
	 */
	public static Curve[] m_aSlipRatioLatCurve = new Curve[42];
	/**
	 * Longitudinal slip-ratio curves per surface; the slots stay null until SetSlipRatioLongCurve
	 * stores one.
	 */
	public static Curve[] m_aSlipRatioLongCurve = new Curve[42];
	/**
	 * Base lateral grip per surface in sim mode, before the tyre table scales it. TARMAC (1) is
	 * 1.0 and ICE (14) is 0.55, and fFrictionModifier multiplies the value in
	 * GetTiresSlideSurfaceCoeffLat.
	 */
	private static float[] m_afSlideSurfaceCoeffLatSim = new float[] { 0.8F, 1.0F, 0.9F, 0.9F, 0.9F, 0.7F, 0.7F, 0.7F,
			0.7F, 0.7F, 0.7F, 0.65F, 0.7F, 0.65F, 0.55F, 0.65F, 0.8F, 0.8F, 0.8F, 0.8F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F,
			0.6F, 0.6F, 0.65F, 0.65F, 0.55F, 0.75F, 0.75F, 0.75F, 0.75F, 0.55F, 0.55F, 0.55F, 0.55F, 0.55F, 0.55F,
			0.55F, 0.6F };
	/**
	 * Base longitudinal grip per surface in sim mode, used by GetTiresSlideSurfaceCoeffLong;
	 * TARMAC is 1.0, UNKNOWN 0.8 and ICE 0.75.
	 */
	private static float[] m_afSlideSurfaceCoeffLongSim = new float[] { 0.8F, 1.0F, 0.95F, 0.95F, 0.95F, 0.8F, 0.9F,
			0.9F, 0.9F, 0.9F, 0.9F, 0.85F, 0.9F, 0.85F, 0.75F, 0.85F, 0.9F, 0.85F, 0.85F, 0.85F, 0.75F, 0.8F, 0.8F,
			0.8F, 0.8F, 0.8F, 0.75F, 0.75F, 0.75F, 0.7F, 0.85F, 0.85F, 0.85F, 0.85F, 0.75F, 0.8F, 0.8F, 0.8F, 0.8F,
			0.8F, 0.75F, 0.7F };
	/**
	 * Arcade-mode base lateral grip; it is mostly higher than the sim table for the same surface
	 * (for example GRAVEL 0.8 against 0.7), so arcade cars hold the road better.
	 */
	private static float[] m_afSlideSurfaceCoeffLatArcade = new float[] { 0.8F, 1.0F, 1.0F, 0.95F, 1.0F, 0.75F, 0.8F,
			0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.6F, 0.8F, 0.95F, 0.95F, 0.95F, 0.95F, 0.7F, 0.7F, 0.7F, 0.7F,
			0.7F, 0.7F, 0.7F, 0.7F, 0.7F, 0.55F, 0.75F, 0.75F, 0.75F, 0.75F, 0.55F, 0.55F, 0.55F, 0.55F, 0.55F, 0.55F,
			0.55F, 0.55F };
	/**
	 * Arcade-mode base longitudinal grip; most loose dry surfaces get 0.93 here against 0.9 in
	 * sim.
	 */
	private static float[] m_afSlideSurfaceCoeffLongArcade = new float[] { 0.8F, 1.0F, 1.0F, 0.95F, 1.0F, 0.93F, 0.93F,
			0.93F, 0.93F, 0.93F, 0.93F, 0.93F, 0.9F, 0.85F, 0.75F, 0.85F, 0.93F, 0.93F, 0.88F, 0.93F, 0.88F, 0.88F,
			0.88F, 0.88F, 0.88F, 0.88F, 0.88F, 0.83F, 0.78F, 0.7F, 0.85F, 0.85F, 0.85F, 0.85F, 0.8F, 0.8F, 0.8F, 0.8F,
			0.8F, 0.8F, 0.8F, 0.75F };
	/**
	 * Two values per surface: [0] is returned by GetSurfaceBumpDistance and [1] is halved by
	 * GetSurfaceBumpHeight. The pair {-1, -1} appears for TARMAC (1), WATER (15), WET_TARMAC (16)
	 * and ICY_TARMAC (30).
	 */
	public static float[][] m_afSurfaceBumpParams = new float[][] { { 100.0F, 5.0F }, { -1.0F, -1.0F },
			{ 400.0F, 7.0F }, { 10.0F, 10.0F }, { 200.0F, 5.0F }, { 1.0F, 10.0F }, { 300.0F, 5.0F }, { 200.0F, 2.0F },
			{ 2.0F, 7.0F }, { 100.0F, 2.0F }, { 1.0F, 7.0F }, { 2.0F, 10.0F }, { 300.0F, 2.0F }, { 150.0F, 8.0F },
			{ 200.0F, 8.0F }, { -1.0F, -1.0F }, { -1.0F, -1.0F }, { 400.0F, 7.0F }, { 10.0F, 10.0F }, { 200.0F, 5.0F },
			{ 80.0F, 12.0F }, { 300.0F, 5.0F }, { 200.0F, 2.0F }, { 2.0F, 6.0F }, { 100.0F, 5.0F }, { 1.0F, 7.0F },
			{ 100.0F, 12.0F }, { 300.0F, 2.0F }, { 150.0F, 15.0F }, { 200.0F, 8.0F }, { -1.0F, -1.0F },
			{ 400.0F, 7.0F }, { 10.0F, 10.0F }, { 200.0F, 5.0F }, { 80.0F, 12.0F }, { 300.0F, 5.0F }, { 200.0F, 2.0F },
			{ 2.0F, 6.0F }, { 100.0F, 5.0F }, { 1.0F, 7.0F }, { 100.0F, 12.0F }, { 300.0F, 5.0F } };
	/**
	 * Percentage of the tyre-table shortfall applied to lateral grip. With 70, a tyre entry of 50
	 * (fTireCoeff 0.5) lowers lateral grip by 0.5 × 0.7 = 35 percent of the surface value.
	 */
	public static float m_fTiresSlideSurfaceMaxChangeCoeffLat = 70.0F;
	/**
	 * Percentage of the tyre-table shortfall applied to longitudinal grip; at 100 the whole
	 * shortfall applies, so the result is just surface value × tyre entry / 100.
	 */
	public static float m_fTiresSlideSurfaceMaxChangeCoeffLong = 100.0F;
	// The tyre tables below are indexed [surface][tyre type]
	public static float[][] m_afTiresSlideSurfaceCoeffLatSim = new float[][] {
			{ 30.0F, 33.0F, 35.0F, 40.0F, 40.0F, 40.0F, 30.0F, 40.0F, 30.0F, 50.0F, 50.0F, 50.0F, 35.0F, 30.0F, 30.0F,
					35.0F, 40.0F, 40.0F, 40.0F, 35.0F, 90.0F, 90.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 60.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 80.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 60.0F, 50.0F, 100.0F },
			{ 60.0F, 60.0F, 70.0F, 60.0F, 60.0F, 70.0F, 55.0F, 70.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 60.0F, 60.0F,
					50.0F, 80.0F, 70.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 60.0F, 60.0F, 70.0F, 60.0F, 60.0F, 70.0F, 55.0F, 70.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 60.0F, 60.0F,
					50.0F, 80.0F, 70.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 50.0F, 65.0F, 50.0F, 50.0F, 65.0F, 50.0F, 60.0F, 50.0F, 80.0F, 100.0F, 50.0F, 50.0F, 55.0F, 55.0F,
					50.0F, 70.0F, 90.0F, 50.0F, 50.0F, 100.0F, 90.0F, 100.0F },
			{ 60.0F, 65.0F, 70.0F, 60.0F, 70.0F, 75.0F, 55.0F, 85.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 60.0F, 80.0F,
					50.0F, 90.0F, 70.0F, 50.0F, 45.0F, 90.0F, 90.0F, 100.0F },
			{ 60.0F, 65.0F, 70.0F, 60.0F, 70.0F, 75.0F, 55.0F, 85.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 60.0F, 80.0F,
					50.0F, 90.0F, 70.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 60.0F, 65.0F, 70.0F, 60.0F, 70.0F, 75.0F, 55.0F, 85.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 60.0F, 80.0F,
					50.0F, 90.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 60.0F, 65.0F, 65.0F, 60.0F, 70.0F, 70.0F, 55.0F, 85.0F, 50.0F, 100.0F, 85.0F, 50.0F, 45.0F, 60.0F, 80.0F,
					50.0F, 90.0F, 75.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 55.0F, 60.0F, 50.0F, 65.0F, 75.0F, 45.0F, 50.0F, 50.0F, 50.0F, 50.0F, 100.0F, 85.0F, 50.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 90.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 55.0F, 60.0F, 50.0F, 65.0F, 75.0F, 45.0F, 50.0F, 50.0F, 50.0F, 50.0F, 95.0F, 85.0F, 50.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 85.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 10.0F, 10.0F, 45.0F, 10.0F, 10.0F, 55.0F, 10.0F, 10.0F, 15.0F, 38.0F, 40.0F, 50.0F, 100.0F, 10.0F, 10.0F,
					15.0F, 30.0F, 30.0F, 40.0F, 85.0F, 40.0F, 20.0F, 100.0F },
			{ 50.0F, 50.0F, 60.0F, 50.0F, 50.0F, 60.0F, 40.0F, 50.0F, 70.0F, 55.0F, 55.0F, 50.0F, 40.0F, 40.0F, 45.0F,
					60.0F, 50.0F, 50.0F, 50.0F, 40.0F, 10.0F, 10.0F, 100.0F },
			{ 60.0F, 50.0F, 50.0F, 65.0F, 55.0F, 55.0F, 40.0F, 80.0F, 100.0F, 55.0F, 55.0F, 55.0F, 35.0F, 40.0F, 75.0F,
					90.0F, 55.0F, 55.0F, 55.0F, 35.0F, 100.0F, 100.0F, 100.0F },
			{ 60.0F, 50.0F, 50.0F, 65.0F, 55.0F, 55.0F, 40.0F, 80.0F, 100.0F, 55.0F, 55.0F, 55.0F, 35.0F, 40.0F, 75.0F,
					90.0F, 55.0F, 55.0F, 55.0F, 35.0F, 70.0F, 40.0F, 100.0F },
			{ 60.0F, 50.0F, 50.0F, 65.0F, 55.0F, 55.0F, 40.0F, 80.0F, 100.0F, 55.0F, 55.0F, 55.0F, 35.0F, 40.0F, 75.0F,
					90.0F, 55.0F, 55.0F, 55.0F, 35.0F, 60.0F, 40.0F, 100.0F },
			{ 60.0F, 50.0F, 50.0F, 65.0F, 55.0F, 55.0F, 40.0F, 80.0F, 100.0F, 55.0F, 55.0F, 55.0F, 35.0F, 40.0F, 75.0F,
					90.0F, 55.0F, 55.0F, 55.0F, 35.0F, 90.0F, 90.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 75.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 70.0F, 60.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 75.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 70.0F, 60.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 45.0F, 45.0F, 50.0F, 45.0F, 45.0F, 50.0F, 30.0F, 75.0F, 40.0F, 80.0F, 90.0F, 55.0F, 40.0F, 30.0F, 65.0F,
					40.0F, 65.0F, 80.0F, 50.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 100.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 100.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 100.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 50.0F, 55.0F, 65.0F, 50.0F, 60.0F, 70.0F, 30.0F, 75.0F, 40.0F, 90.0F, 100.0F, 65.0F, 40.0F, 30.0F, 70.0F,
					40.0F, 80.0F, 90.0F, 60.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 40.0F, 60.0F, 65.0F, 45.0F, 70.0F, 75.0F, 30.0F, 50.0F, 40.0F, 40.0F, 40.0F, 90.0F, 80.0F, 30.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 80.0F, 70.0F, 100.0F, 100.0F, 100.0F },
			{ 40.0F, 60.0F, 65.0F, 45.0F, 70.0F, 75.0F, 30.0F, 50.0F, 40.0F, 40.0F, 40.0F, 85.0F, 80.0F, 30.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 75.0F, 70.0F, 100.0F, 100.0F, 100.0F },
			{ 5.0F, 5.0F, 40.0F, 5.0F, 10.0F, 50.0F, 10.0F, 10.0F, 20.0F, 33.0F, 35.0F, 40.0F, 90.0F, 10.0F, 10.0F,
					20.0F, 30.0F, 30.0F, 35.0F, 80.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 20.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 40.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 20.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 30.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 20.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 20.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 50.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 80.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 90.0F, 80.0F, 100.0F },
			{ 30.0F, 55.0F, 60.0F, 30.0F, 65.0F, 70.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 100.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 95.0F, 85.0F, 100.0F, 90.0F, 100.0F } };
	/**
	 * Sim-mode longitudinal tyre percentages, read by GetTiresSlideSurfaceCoeffLong. The tyre-type
	 * range check uses the length of row 0 (23 columns), so each row must keep that width.
	 */
	public static float[][] m_afTiresSlideSurfaceCoeffLongSim = new float[][] {
			{ 30.0F, 33.0F, 35.0F, 40.0F, 40.0F, 40.0F, 30.0F, 40.0F, 30.0F, 50.0F, 50.0F, 50.0F, 35.0F, 30.0F, 30.0F,
					35.0F, 40.0F, 40.0F, 40.0F, 35.0F, 80.0F, 80.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 40.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 80.0F, 70.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 75.0F, 70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 40.0F, 100.0F },
			{ 50.0F, 55.0F, 70.0F, 50.0F, 60.0F, 70.0F, 50.0F, 70.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 50.0F, 60.0F,
					50.0F, 80.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 50.0F, 55.0F, 70.0F, 50.0F, 60.0F, 70.0F, 50.0F, 70.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 50.0F, 60.0F,
					50.0F, 80.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 40.0F, 45.0F, 65.0F, 40.0F, 50.0F, 65.0F, 50.0F, 60.0F, 50.0F, 80.0F, 100.0F, 50.0F, 50.0F, 50.0F, 55.0F,
					50.0F, 70.0F, 90.0F, 50.0F, 50.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 50.0F, 90.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 50.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 80.0F, 80.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 50.0F, 90.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 50.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 50.0F, 90.0F, 50.0F, 100.0F, 80.0F, 50.0F, 45.0F, 50.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 70.0F, 60.0F, 100.0F },
			{ 50.0F, 75.0F, 75.0F, 50.0F, 80.0F, 85.0F, 50.0F, 85.0F, 50.0F, 100.0F, 85.0F, 50.0F, 45.0F, 50.0F, 80.0F,
					50.0F, 90.0F, 75.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 35.0F, 50.0F, 40.0F, 40.0F, 50.0F, 100.0F, 85.0F, 35.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 95.0F, 80.0F, 90.0F, 90.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 35.0F, 50.0F, 40.0F, 40.0F, 50.0F, 95.0F, 85.0F, 35.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 90.0F, 80.0F, 90.0F, 90.0F, 100.0F },
			{ 20.0F, 20.0F, 60.0F, 10.0F, 70.0F, 70.0F, 10.0F, 10.0F, 15.0F, 38.0F, 40.0F, 85.0F, 100.0F, 10.0F, 10.0F,
					15.0F, 30.0F, 30.0F, 80.0F, 90.0F, 30.0F, 10.0F, 100.0F },
			{ 20.0F, 23.0F, 32.0F, 23.0F, 23.0F, 30.0F, 10.0F, 15.0F, 35.0F, 40.0F, 45.0F, 30.0F, 30.0F, 10.0F, 15.0F,
					30.0F, 30.0F, 35.0F, 30.0F, 30.0F, 10.0F, 10.0F, 100.0F },
			{ 70.0F, 65.0F, 65.0F, 75.0F, 70.0F, 70.0F, 40.0F, 80.0F, 100.0F, 65.0F, 65.0F, 65.0F, 45.0F, 45.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 70.0F, 65.0F, 65.0F, 75.0F, 70.0F, 70.0F, 40.0F, 80.0F, 100.0F, 65.0F, 65.0F, 65.0F, 45.0F, 45.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 70.0F, 40.0F, 100.0F },
			{ 70.0F, 65.0F, 65.0F, 75.0F, 70.0F, 70.0F, 40.0F, 80.0F, 100.0F, 65.0F, 65.0F, 65.0F, 45.0F, 45.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 60.0F, 40.0F, 100.0F },
			{ 70.0F, 65.0F, 65.0F, 75.0F, 70.0F, 70.0F, 40.0F, 80.0F, 100.0F, 65.0F, 65.0F, 65.0F, 45.0F, 45.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 90.0F, 90.0F, 100.0F },
			{ 50.0F, 55.0F, 60.0F, 50.0F, 55.0F, 60.0F, 40.0F, 70.0F, 40.0F, 95.0F, 75.0F, 70.0F, 40.0F, 45.0F, 80.0F,
					40.0F, 90.0F, 70.0F, 65.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 60.0F, 70.0F, 50.0F, 65.0F, 75.0F, 40.0F, 70.0F, 40.0F, 95.0F, 75.0F, 70.0F, 40.0F, 45.0F, 80.0F,
					40.0F, 90.0F, 70.0F, 65.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 45.0F, 45.0F, 50.0F, 45.0F, 45.0F, 55.0F, 40.0F, 65.0F, 40.0F, 80.0F, 90.0F, 45.0F, 40.0F, 45.0F, 80.0F,
					40.0F, 60.0F, 80.0F, 40.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 40.0F, 90.0F, 40.0F, 100.0F, 100.0F, 70.0F, 40.0F, 45.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 40.0F, 90.0F, 40.0F, 100.0F, 100.0F, 70.0F, 40.0F, 45.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 80.0F, 80.0F, 50.0F, 85.0F, 85.0F, 40.0F, 90.0F, 40.0F, 100.0F, 100.0F, 70.0F, 40.0F, 45.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 50.0F, 75.0F, 75.0F, 50.0F, 75.0F, 75.0F, 40.0F, 85.0F, 40.0F, 100.0F, 100.0F, 70.0F, 40.0F, 45.0F, 80.0F,
					40.0F, 90.0F, 90.0F, 65.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 80.0F, 85.0F, 40.0F, 50.0F, 40.0F, 40.0F, 40.0F, 95.0F, 85.0F, 45.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 85.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 80.0F, 85.0F, 40.0F, 50.0F, 40.0F, 40.0F, 40.0F, 90.0F, 85.0F, 45.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 80.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 20.0F, 20.0F, 60.0F, 20.0F, 70.0F, 70.0F, 20.0F, 20.0F, 20.0F, 33.0F, 35.0F, 80.0F, 90.0F, 20.0F, 20.0F,
					20.0F, 30.0F, 30.0F, 75.0F, 85.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 65.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 40.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 60.0F, 30.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 60.0F, 50.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 80.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 90.0F, 80.0F, 100.0F },
			{ 30.0F, 40.0F, 60.0F, 30.0F, 45.0F, 70.0F, 15.0F, 20.0F, 20.0F, 30.0F, 30.0F, 100.0F, 90.0F, 15.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 90.0F, 75.0F, 100.0F, 90.0F, 100.0F } };
	/**
	 * Arcade-mode lateral tyre percentages, read by GetTiresSlideSurfaceCoeffLat when bArcade is
	 * true. Row 0 is identical to the sim table, while the loose-surface rows are generally
	 * higher.
	 */
	public static float[][] m_afTiresSlideSurfaceCoeffLatArcade = new float[][] {
			{ 30.0F, 33.0F, 35.0F, 40.0F, 40.0F, 40.0F, 30.0F, 40.0F, 30.0F, 50.0F, 50.0F, 50.0F, 35.0F, 30.0F, 30.0F,
					35.0F, 40.0F, 40.0F, 40.0F, 35.0F, 90.0F, 90.0F, 100.0F },
			{ 75.0F, 70.0F, 65.0F, 80.0F, 75.0F, 70.0F, 100.0F, 90.0F, 90.0F, 90.0F, 80.0F, 70.0F, 50.0F, 90.0F, 80.0F,
					80.0F, 70.0F, 70.0F, 70.0F, 50.0F, 60.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 65.0F, 80.0F, 75.0F, 70.0F, 100.0F, 90.0F, 90.0F, 90.0F, 80.0F, 70.0F, 50.0F, 90.0F, 80.0F,
					80.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 65.0F, 80.0F, 75.0F, 70.0F, 100.0F, 90.0F, 90.0F, 90.0F, 80.0F, 70.0F, 50.0F, 90.0F, 80.0F,
					80.0F, 70.0F, 70.0F, 70.0F, 50.0F, 90.0F, 80.0F, 100.0F },
			{ 75.0F, 70.0F, 65.0F, 80.0F, 75.0F, 70.0F, 100.0F, 90.0F, 90.0F, 90.0F, 80.0F, 70.0F, 50.0F, 90.0F, 80.0F,
					80.0F, 70.0F, 70.0F, 70.0F, 50.0F, 60.0F, 50.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 65.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 65.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 50.0F, 75.0F, 80.0F,
					70.0F, 75.0F, 90.0F, 50.0F, 50.0F, 100.0F, 90.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 50.0F, 45.0F, 90.0F, 90.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 65.0F, 65.0F, 70.0F, 70.0F, 70.0F, 75.0F, 90.0F, 90.0F, 80.0F, 100.0F, 90.0F, 50.0F, 45.0F, 75.0F, 80.0F,
					70.0F, 90.0F, 80.0F, 50.0F, 45.0F, 90.0F, 80.0F, 100.0F },
			{ 50.0F, 60.0F, 70.0F, 50.0F, 65.0F, 75.0F, 90.0F, 65.0F, 80.0F, 100.0F, 90.0F, 100.0F, 85.0F, 65.0F, 65.0F,
					65.0F, 65.0F, 65.0F, 90.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 50.0F, 60.0F, 70.0F, 50.0F, 65.0F, 75.0F, 90.0F, 65.0F, 80.0F, 100.0F, 90.0F, 95.0F, 85.0F, 65.0F, 65.0F,
					65.0F, 65.0F, 65.0F, 85.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 30.0F, 40.0F, 55.0F, 30.0F, 40.0F, 60.0F, 90.0F, 30.0F, 80.0F, 100.0F, 90.0F, 50.0F, 100.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 40.0F, 85.0F, 40.0F, 20.0F, 100.0F },
			{ 50.0F, 50.0F, 50.0F, 50.0F, 50.0F, 60.0F, 50.0F, 40.0F, 50.0F, 50.0F, 50.0F, 50.0F, 40.0F, 40.0F, 40.0F,
					65.0F, 50.0F, 50.0F, 50.0F, 40.0F, 10.0F, 10.0F, 100.0F },
			{ 65.0F, 55.0F, 50.0F, 70.0F, 55.0F, 55.0F, 80.0F, 80.0F, 100.0F, 80.0F, 80.0F, 55.0F, 35.0F, 50.0F, 75.0F,
					90.0F, 70.0F, 70.0F, 55.0F, 35.0F, 100.0F, 100.0F, 100.0F },
			{ 65.0F, 55.0F, 50.0F, 70.0F, 55.0F, 55.0F, 80.0F, 80.0F, 100.0F, 80.0F, 80.0F, 55.0F, 35.0F, 50.0F, 75.0F,
					90.0F, 70.0F, 70.0F, 55.0F, 35.0F, 70.0F, 40.0F, 100.0F },
			{ 65.0F, 55.0F, 50.0F, 70.0F, 55.0F, 55.0F, 80.0F, 80.0F, 100.0F, 80.0F, 80.0F, 55.0F, 35.0F, 50.0F, 75.0F,
					90.0F, 70.0F, 70.0F, 55.0F, 35.0F, 60.0F, 40.0F, 100.0F },
			{ 65.0F, 55.0F, 50.0F, 70.0F, 55.0F, 55.0F, 80.0F, 80.0F, 100.0F, 80.0F, 80.0F, 55.0F, 35.0F, 50.0F, 75.0F,
					90.0F, 70.0F, 70.0F, 55.0F, 35.0F, 90.0F, 90.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 55.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 70.0F, 90.0F, 50.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 50.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 55.0F, 55.0F, 65.0F, 60.0F, 60.0F, 70.0F, 80.0F, 80.0F, 80.0F, 80.0F, 100.0F, 65.0F, 40.0F, 40.0F, 70.0F,
					70.0F, 80.0F, 90.0F, 60.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 45.0F, 60.0F, 65.0F, 45.0F, 70.0F, 70.0F, 80.0F, 40.0F, 80.0F, 80.0F, 100.0F, 90.0F, 80.0F, 40.0F, 40.0F,
					40.0F, 40.0F, 40.0F, 80.0F, 70.0F, 100.0F, 100.0F, 100.0F },
			{ 45.0F, 60.0F, 65.0F, 45.0F, 70.0F, 70.0F, 80.0F, 40.0F, 80.0F, 80.0F, 100.0F, 85.0F, 80.0F, 40.0F, 40.0F,
					40.0F, 40.0F, 40.0F, 75.0F, 70.0F, 100.0F, 100.0F, 100.0F },
			{ 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 60.0F, 80.0F, 30.0F, 80.0F, 80.0F, 30.0F, 40.0F, 90.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 35.0F, 80.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 40.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 30.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 30.0F,
					30.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 50.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 80.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 90.0F, 80.0F, 100.0F },
			{ 30.0F, 55.0F, 60.0F, 30.0F, 60.0F, 70.0F, 30.0F, 30.0F, 30.0F, 30.0F, 30.0F, 100.0F, 90.0F, 30.0F, 30.0F,
					15.0F, 30.0F, 30.0F, 95.0F, 85.0F, 100.0F, 90.0F, 100.0F } };
	/**
	 * Arcade-mode longitudinal tyre percentages; GetTiresSlideSurfaceCoeffLong uses this table
	 * when bArcade is true, and its row count sets that method's surface range check.
	 */
	public static float[][] m_afTiresSlideSurfaceCoeffLongArcade = new float[][] {
			{ 30.0F, 33.0F, 35.0F, 40.0F, 40.0F, 40.0F, 30.0F, 40.0F, 30.0F, 50.0F, 50.0F, 50.0F, 35.0F, 30.0F, 30.0F,
					35.0F, 40.0F, 40.0F, 40.0F, 35.0F, 80.0F, 80.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 90.0F, 85.0F, 85.0F, 75.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 90.0F, 85.0F, 85.0F, 75.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 40.0F, 30.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 90.0F, 85.0F, 85.0F, 75.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 80.0F, 70.0F, 100.0F },
			{ 75.0F, 70.0F, 70.0F, 80.0F, 75.0F, 75.0F, 100.0F, 90.0F, 85.0F, 85.0F, 75.0F, 70.0F, 50.0F, 90.0F, 70.0F,
					70.0F, 70.0F, 70.0F, 70.0F, 50.0F, 50.0F, 40.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 65.0F, 45.0F, 80.0F, 65.0F,
					65.0F, 80.0F, 70.0F, 65.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 50.0F, 45.0F, 80.0F, 60.0F,
					50.0F, 80.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 50.0F, 50.0F, 80.0F, 55.0F,
					50.0F, 70.0F, 90.0F, 50.0F, 50.0F, 90.0F, 80.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 50.0F, 45.0F, 80.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 80.0F, 80.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 50.0F, 45.0F, 80.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 90.0F, 75.0F, 100.0F, 85.0F, 50.0F, 45.0F, 80.0F, 85.0F,
					50.0F, 95.0F, 70.0F, 50.0F, 45.0F, 70.0F, 60.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 85.0F, 85.0F, 75.0F, 100.0F, 85.0F, 50.0F, 45.0F, 80.0F, 80.0F,
					50.0F, 90.0F, 75.0F, 50.0F, 45.0F, 80.0F, 70.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 85.0F, 50.0F, 75.0F, 100.0F, 85.0F, 100.0F, 85.0F, 40.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 95.0F, 80.0F, 90.0F, 90.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 85.0F, 50.0F, 75.0F, 100.0F, 85.0F, 95.0F, 85.0F, 40.0F, 50.0F,
					40.0F, 40.0F, 45.0F, 90.0F, 80.0F, 90.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 60.0F, 30.0F, 40.0F, 70.0F, 85.0F, 10.0F, 75.0F, 100.0F, 85.0F, 85.0F, 100.0F, 30.0F, 10.0F,
					15.0F, 30.0F, 30.0F, 80.0F, 90.0F, 30.0F, 10.0F, 100.0F },
			{ 30.0F, 30.0F, 60.0F, 30.0F, 30.0F, 60.0F, 30.0F, 15.0F, 35.0F, 40.0F, 45.0F, 30.0F, 30.0F, 30.0F, 15.0F,
					30.0F, 30.0F, 35.0F, 30.0F, 30.0F, 10.0F, 10.0F, 100.0F },
			{ 70.0F, 65.0F, 60.0F, 75.0F, 70.0F, 65.0F, 75.0F, 80.0F, 100.0F, 75.0F, 75.0F, 65.0F, 45.0F, 60.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 70.0F, 65.0F, 60.0F, 75.0F, 70.0F, 65.0F, 75.0F, 80.0F, 100.0F, 75.0F, 75.0F, 65.0F, 45.0F, 60.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 70.0F, 40.0F, 100.0F },
			{ 70.0F, 65.0F, 60.0F, 75.0F, 70.0F, 65.0F, 75.0F, 80.0F, 100.0F, 75.0F, 75.0F, 65.0F, 45.0F, 60.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 60.0F, 40.0F, 100.0F },
			{ 70.0F, 65.0F, 60.0F, 75.0F, 70.0F, 65.0F, 75.0F, 80.0F, 100.0F, 75.0F, 75.0F, 65.0F, 45.0F, 60.0F, 75.0F,
					90.0F, 60.0F, 60.0F, 60.0F, 40.0F, 90.0F, 90.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 70.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 80.0F,
					40.0F, 90.0F, 70.0F, 65.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 70.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 80.0F,
					40.0F, 90.0F, 70.0F, 65.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 65.0F, 75.0F, 75.0F, 100.0F, 45.0F, 40.0F, 60.0F, 80.0F,
					40.0F, 60.0F, 80.0F, 40.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 90.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 90.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 100.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 90.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 85.0F,
					40.0F, 95.0F, 95.0F, 65.0F, 40.0F, 100.0F, 90.0F, 100.0F },
			{ 65.0F, 80.0F, 80.0F, 70.0F, 85.0F, 85.0F, 75.0F, 85.0F, 75.0F, 75.0F, 100.0F, 70.0F, 40.0F, 60.0F, 80.0F,
					40.0F, 90.0F, 90.0F, 65.0F, 40.0F, 90.0F, 80.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 75.0F, 50.0F, 75.0F, 75.0F, 100.0F, 95.0F, 85.0F, 40.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 85.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 40.0F, 80.0F, 85.0F, 40.0F, 85.0F, 90.0F, 75.0F, 50.0F, 75.0F, 75.0F, 100.0F, 90.0F, 85.0F, 40.0F, 50.0F,
					40.0F, 40.0F, 30.0F, 80.0F, 80.0F, 100.0F, 100.0F, 100.0F },
			{ 30.0F, 30.0F, 60.0F, 30.0F, 40.0F, 60.0F, 30.0F, 20.0F, 20.0F, 33.0F, 35.0F, 80.0F, 90.0F, 30.0F, 20.0F,
					20.0F, 30.0F, 30.0F, 75.0F, 85.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 65.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 60.0F, 75.0F, 60.0F, 40.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 60.0F, 30.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 40.0F, 45.0F, 30.0F, 45.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 60.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 65.0F, 75.0F, 60.0F, 50.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 80.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 100.0F, 90.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 80.0F, 70.0F, 100.0F },
			{ 30.0F, 30.0F, 45.0F, 30.0F, 30.0F, 55.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 55.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 55.0F, 75.0F, 90.0F, 80.0F, 100.0F },
			{ 30.0F, 50.0F, 60.0F, 30.0F, 55.0F, 70.0F, 30.0F, 20.0F, 20.0F, 30.0F, 30.0F, 100.0F, 90.0F, 30.0F, 20.0F,
					15.0F, 30.0F, 30.0F, 90.0F, 75.0F, 100.0F, 90.0F, 100.0F } };
	/**
	 * Suitability flags indexed [surface][tyre type], read by IsTireSuitableForTheTrack. Row 0
	 * (UNKNOWN) is a fresh boolean[23], so every tyre reads as unsuitable there. Row 15 (WATER) is
	 * true only in the last column.
	 */
	public static boolean[][] m_abTyresForSurfaces = new boolean[][] { new boolean[23],
			{ true, true, false, true, true, false, true, true, true, false, false, false, false, true, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, true, true, true, false, false, false, false, true, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, true, true, true, false, false, false, false, true, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, true, true, true, false, false, false, false, true, true, true,
					false, false, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, false, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
					false, false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, false, true, true, false, false, false, false, false, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, false, true, true, false, false, false, false, false, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, false, true, true, false, false, false, false, false, true, true,
					false, false, false, false, false, false, true },
			{ true, true, false, true, true, false, false, true, true, false, false, false, false, false, true, true,
					false, false, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, false, true, false, false, true, false, false, false, true, true, false, false, false, false,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, true, false, true, true, false, false, false, true,
					false, true, true, false, false, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, false, true, false, false, true, false, false, false, false, false, false, true, false, false,
					false, false, false, false, true, false, false, true },
			{ false, true, true, false, true, true, false, false, false, false, false, true, true, false, false,
					false, false, false, true, true, false, false, true } };
	/**
	 * Wheel resistance per surface, returned by GetWheelResistanceSurfaceCoeff. Hard surfaces, ICE
	 * and the icy tarmac group give 0; DEEP_SNOW (13) gives the largest value, 0.8.
	 */
	public static float[] m_afWheelResistanceSurfaceCoeff = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.7F,
			0.7F, 0.7F, 0.7F, 0.7F, 0.65F, 0.7F, 0.8F, 0.0F, 0.7F, 0.0F, 0.0F, 0.0F, 0.0F, 0.7F, 0.7F, 0.7F, 0.7F, 0.7F,
			0.7F, 0.7F, 0.7F, 0.7F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F };
	/**
	 * Four force-feedback parameters per surface, in the order period, amplitude, amplitude
	 * deviation and phase deviation, as read by the four getters below. TARMAC and CONCRETE, with
	 * their wet (16, 17) and icy (30, 31) forms, have all-zero rows; every other surface shares
	 * {3, 0.2, 0.08, 0.02}.
	 */
	public static float[][] m_afFFBWheelSurfaceEffectParams = new float[][] {
			{ 3.0F, 0.2F, 0.08F, 0.02F }, new float[4], new float[4],
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, new float[4], new float[4],
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			new float[4], new float[4],
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F },
			{ 3.0F, 0.2F, 0.08F, 0.02F }, { 3.0F, 0.2F, 0.08F, 0.02F } };
	/**
	 * Per-surface flag returned by ClampRelativeLatSpeed. It is false for UNKNOWN, TARMAC,
	 * CONCRETE, WOOD and ROCK (0 to 4) and for their wet forms (16 to 19), and true for every
	 * other listed surface, the icy tarmac group included.
	 */
	public static boolean[] m_abClampRelativeLatSpeed = new boolean[] { false, false, false, false, false, true, true,
			true, true, true, true, true, true, true, true, true, false, false, false, false, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
			true };
	/**
	 * Display names that define the surface numbering shared by all the tables here;
	 * GetSurfaceName returns these, and the array holds 42 entries, 0 to 41.
	 */
	public static String[] m_aSurfacesNames = new String[] { "UNKNOWN", "TARMAC", "CONCRETE", "WOOD", "ROCK", "GRASS",
			"SOIL", "MUD", "DIRT", "SAND", "GRAVEL", "LOOSE_GRAVEL", "SNOW", "DEEP_SNOW", "ICE", "WATER", "WET_TARMAC",
			"WET_CONCRETE", "WET_WOOD", "WET_ROCK", "WET_GRASS", "WET_SOIL", "WET_MUD", "WET_DIRT", "WET_SAND",
			"WET_GRAVEL", "WET_LOOSE_GRAVEL", "WET_SNOW", "WET_DEEP_SNOW", "WET_ICE", "ICY_TARMAC", "ICY_CONCRETE",
			"ICY_WOOD", "ICY_ROCK", "ICY_GRASS", "ICY_SOIL", "ICY_MUD", "ICY_DIRT", "ICY_SAND", "ICY_GRAVEL",
			"ICY_LOOSE_GRAVEL", "ICY_SNOW" };
	/**
	 * Rolling-resistance constants; the rolling coefficient table below repeats the numbers 1, 30,
	 * 50 and 400 as literals rather than reading these fields, so editing them does not change
	 * that table.
	 */
	public static float _MIN_ROLLING_RESISTANCE_VAL = 10000.0F;
	public static float _MIN_ROLLING_RESISTANCE_VAL_NEUTRAL_GEAR = 15000.0F;
	public static float _MIN_ROLLING_RESISTANCE = 1.0F;
	public static float _MED_ROLLING_RESISTANCE = 30.0F;
	public static float _MAX_ROLLING_RESISTANCE = 50.0F;
	public static float _DEEP_SNOW_ROLLING_RESISTANCE = 400.0F;
	/**
	 * Rolling resistance per surface, returned by GetSurfaceRollingCoeff. Its values match _MIN
	 * (1), _MED (30), _MAX (50) and _DEEP_SNOW (400): for example GRASS gives 50, SOIL and MUD 30,
	 * DEEP_SNOW 400 and UNKNOWN 0.
	 */
	public static float[] m_afWheelRollingResistanceSurfaceCoeff = new float[] { 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 50.0F,
			30.0F, 30.0F, 1.0F, 50.0F, 1.0F, 50.0F, 1.0F, 400.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 50.0F, 30.0F,
			30.0F, 1.0F, 50.0F, 1.0F, 50.0F, 1.0F, 400.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 50.0F, 30.0F, 30.0F, 1.0F,
			50.0F, 1.0F, 50.0F, 1.0F };
	/**
	 * Wheel radius multiplier per surface, returned by GetWheelRadiusModForSurface; 1.0 leaves the
	 * radius unchanged, and DEEP_SNOW and WET_DEEP_SNOW give the smallest factor, 0.55.
	 */
	public static float[] m_afWheelRadiusModForSurface = new float[] { 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.99F, 0.99F,
			0.97F, 0.98F, 0.96F, 0.97F, 0.95F, 0.9F, 0.55F, 1.0F, 0.95F, 1.0F, 1.0F, 1.0F, 1.0F, 0.97F, 0.97F, 0.95F,
			0.9F, 0.95F, 0.95F, 0.9F, 0.85F, 0.55F, 0.99F, 1.0F, 1.0F, 1.0F, 1.0F, 0.99F, 0.99F, 0.98F, 0.98F, 0.98F,
			0.98F, 0.97F, 0.98F };
	/**
	 * Scratch buffer shared by the three randomised sound getters; each clears it before use and
	 * may replace it with whatever GameObject.GetFileName_XXFormat returns. Because it is shared
	 * static state, those getters must not run at the same time on different threads.
	 */
	static StringBuffer ms_sbTmp = new StringBuffer();
	/**
	 * Built once during class initialisation, after sm_sAccelSoundsPath has been assigned above,
	 * giving "Data/Sounds/Accel/tires_spikes.wav".
	 */
	static String sSoundSpikesOnHardSurface = new StringBuffer(sm_sAccelSoundsPath).append("tires_spikes.wav")
			.toString();
	/**
	 * Multiplier that turns the longitudinal slide threshold into the lateral one in
	 * GetMinWheelSlideForFXLat; 180 becomes 540, for example.
	 */
	public static float _LAT_SLIDE_COEFF = 3.0F;
	/**
	 * Value returned by GetMaxSlideCoeff; no table in this class reads it.
	 */
	public static float _MAX_SLIDE_COEFF = 4.0F;

	/**
	 * Returns the stored lateral curve, or null if SetSlipRatioLatCurve has not filled this slot.
	 * There is no range check, so an index outside 0 to 41 throws ArrayIndexOutOfBoundsException.
	 */
	public static Curve GetSlipRatioLatCurve(int nSurface) {
		return m_aSlipRatioLatCurve[nSurface];
	}

	/**
	 * Stores or replaces the lateral curve for one surface, shared by every caller of
	 * GetSlipRatioLatCurve; an index outside 0 to 41 throws.
	 */
	public static void SetSlipRatioLatCurve(int nSurface, Curve curve) {
		m_aSlipRatioLatCurve[nSurface] = curve;
	}

	/**
	 * Returns the longitudinal curve for the surface, or null if none has been stored; there is no
	 * range check.
	 */
	public static Curve GetSlipRatioLongCurve(int nSurface) {
		return m_aSlipRatioLongCurve[nSurface];
	}

	/**
	 * Stores the longitudinal curve for one surface; the array has 42 slots, so other indices
	 * throw.
	 */
	public static void SetSlipRatioLongCurve(int nSurface, Curve curve) {
		m_aSlipRatioLongCurve[nSurface] = curve;
	}

	/**
	 * True for the hard surfaces TARMAC, CONCRETE, WOOD and ROCK (1 to 4), their wet forms (16 to
	 * 19) and their icy forms (30 to 33); UNKNOWN and any other number give false.
	 */
	static boolean IsOnTarmacSurface(int iSurface) {
		switch (iSurface) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 16:
		case 17:
		case 18:
		case 19:
		case 30:
		case 31:
		case 32:
		case 33:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only for ICE (14) and WET_ICE (29); the ICY_ surfaces 30 to 41 and out-of-range numbers
	 * give false.
	 */
	static boolean IsOnIcySurface(int iSurface) {
		switch (iSurface) {
		case 14:
		case 29:
			return true;
		}
		return false;
	}

	/**
	 * Reads column 0 of the force-feedback row. Unlike most getters here, the four force-feedback
	 * getters do no range check, so an index outside 0 to 41 throws. The period is 3.0, or 0 on
	 * the zeroed tarmac and concrete rows.
	 */
	public static float GetFFBWheelSurfaceEffectPeriod(int nSurface) {
		return m_afFFBWheelSurfaceEffectParams[nSurface][0];
	}

	/**
	 * Reads column 1 (amplitude), which is 0.2 on most surfaces and 0 on the zeroed rows.
	 */
	public static float GetFFBWheelSurfaceEffectAmplidute(int nSurface) {
		return m_afFFBWheelSurfaceEffectParams[nSurface][1];
	}

	/**
	 * Reads column 2, the amplitude deviation, which is 0.08 wherever the row is not zeroed.
	 */
	public static float GetFFBWheelSurfaceEffectAmplitudeDev(int nSurface) {
		return m_afFFBWheelSurfaceEffectParams[nSurface][2];
	}

	/**
	 * Reads column 3, the phase deviation, which is 0.02 wherever the row is not zeroed.
	 */
	public static float GetFFBWheelSurfaceEffectPhaseDev(int nSurface) {
		return m_afFFBWheelSurfaceEffectParams[nSurface][3];
	}

	/**
	 * Picks the reduced or full smoke table and lets GetFXForSurface do the range check, so both a
	 * null table entry and an out-of-range surface give null; for example DIRT (8) with reduction
	 * gives "DirtSmallSmoke".
	 */
	public static String GetSmokeFXForSurface(int nSurface, boolean bReduceFXDust) {
		if (bReduceFXDust) {
			return GetFXForSurface(m_asFXSmallSmokeForSurface, nSurface);
		}
		return GetFXForSurface(m_asFXSmokeForSurface, nSurface);
	}

	/**
	 * Same selection as the smoke getter, but over the slide tables; GRASS (5) gives "GrassSlide"
	 * whether or not dust is reduced.
	 */
	public static final String GetSlideFXForSurface(int nSurface, boolean bReduceFXDust) {
		if (bReduceFXDust) {
			return GetFXForSurface(m_asFXSmallSlideForSurface, nSurface);
		}
		return GetFXForSurface(m_asFXSlideForSurface, nSurface);
	}

	/**
	 * Looks up the normal-tyre spin effect; ICE (14) gives null, while ICY_TARMAC (30) gives
	 * "TarmacAccel".
	 */
	public static final String GetAccelFXForSurface(int nSurface) {
		return GetFXForSurface(m_asFXAccelForSurface, nSurface);
	}

	/**
	 * Looks up the rim spin effect; for example TARMAC (1) gives "RimSpark" and WOOD (3) gives
	 * "TarmacAccel".
	 */
	public static final String GetRimAccelFXForSurface(int nSurface) {
		return GetFXForSurface(m_asFXRimAccelForSurface, nSurface);
	}

	/**
	 * Shared range-checked lookup for the effect tables; any index below 0 or at or beyond the
	 * table length returns null, the same result as an empty slot.
	 */
	static String GetFXForSurface(String[] aFXForSurface, int nSurface) {
		if ((nSurface >= 0) && (nSurface < aFXForSurface.length)) {
			return aFXForSurface[nSurface];
		}
		return null;
	}

	/**
	 * Out-of-range surfaces give 0, the same as hard surfaces, so callers cannot tell a bad index
	 * from a clean surface.
	 */
	public static final float GetDirtLevelForSurface(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_afDirtLevelForSurface.length)) {
			return m_afDirtLevelForSurface[nSurface];
		}
		return 0.0F;
	}

	/**
	 * Builds "Data/Sounds/" + name + ".wav". Names containing "_XX" go through the shared buffer
	 * and GameObject.GetFileName_XXFormat with GameObject.RandomInt(3), so repeated calls for one
	 * surface need not return the same string. Empty slots and out-of-range surfaces return null.
	 */
	public static final String GetSoundSlideForSurface(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_asSoundSlideForSurface.length)) {
			String sFile = m_asSoundSlideForSurface[nSurface];
			if (sFile == null) {
				return null;
			}
			// Every non-null slide entry contains "_XX", so with the current table the plain
			// branch below is only reached if a name without the marker is added.
			if (sFile.indexOf("_XX") != -1) {
				// Clears any text left by an earlier call before appending, because ms_sbTmp is
				// reused by all three randomised sound getters.
				ms_sbTmp.delete(0, ms_sbTmp.length());
				ms_sbTmp.append(m_sSoundsSlidePath);
				ms_sbTmp.append(sFile);
				ms_sbTmp.append(".wav");
				// Keeps the buffer returned by the formatter as the new shared buffer; the
				// toString on the next line produces an independent String, so later reuse of the
				// buffer does not change what this call returned.
				ms_sbTmp = GameObject.GetFileName_XXFormat(ms_sbTmp, GameObject.RandomInt(3));
				return ms_sbTmp.toString();
			}
			// Builds a new buffer here instead of using ms_sbTmp, so names without "_XX" do not
			// touch the shared state.
			return new StringBuffer(String.valueOf(m_sSoundsSlidePath)).append(sFile).append(".wav").toString();
		}

		return null;
	}

	/**
	 * Builds a fixed path with no random variant; for example WET_TARMAC (16) gives
	 * "Data/Sounds/road_tarmac_wet.wav". UNKNOWN (0), ROCK (4) and WATER (15) have null entries
	 * and give null, as does an out-of-range surface.
	 */
	public static String GetSoundRideForSurface(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_asSoundRideForSurface.length)) {
			String sFile = m_asSoundRideForSurface[nSurface];
			if (sFile == null) {
				return null;
			}
			return new StringBuffer(String.valueOf(m_sSoundsSlidePath)).append(sFile).append(".wav").toString();
		}

		return null;
	}

	/**
	 * Returns the precomputed spike-tyre path; it takes no surface, and callers decide when a hard
	 * surface applies, for example with IsOnTarmacSurface.
	 */
	static String GetSoundRideSpikedWheelForHardSurface() {
		return sSoundSpikesOnHardSurface;
	}

	/**
	 * Out-of-range surfaces give priority 0, the same as UNKNOWN and WATER.
	 */
	public static int GetSoundRideForSurfacePriority(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_anSoundRideForSurfacePriority.length)) {
			return m_anSoundRideForSurfacePriority[nSurface];
		}
		return 0;
	}

	/**
	 * Same build as GetSoundSlideForSurface but under sm_sAccelSoundsPath; for example DIRT (8)
	 * puts "Data/Sounds/Accel/accel_ground_XX.wav" in the buffer before the random variant is
	 * applied. ROCK, SNOW, ICE and WATER give null.
	 */
	public static final String GetAccelSound(int nSurface) {
		if ((nSurface >= 0) && (nSurface < sm_asAccelSoundForSurface.length)) {
			String sFile = sm_asAccelSoundForSurface[nSurface];
			if (sFile == null) {
				return null;
			}
			// The "_XX" marker selects the randomised path through the shared buffer; the plain
			// branch below copies nothing into ms_sbTmp.
			if (sFile.indexOf("_XX") != -1) {
				ms_sbTmp.delete(0, ms_sbTmp.length());
				ms_sbTmp.append(sm_sAccelSoundsPath);
				ms_sbTmp.append(sFile);
				ms_sbTmp.append(".wav");
				// As in the slide getter, the returned builder replaces ms_sbTmp, and the random
				// index comes from GameObject.RandomInt(3).
				ms_sbTmp = GameObject.GetFileName_XXFormat(ms_sbTmp, GameObject.RandomInt(3));
				return ms_sbTmp.toString();
			}
			return new StringBuffer(String.valueOf(sm_sAccelSoundsPath)).append(sFile).append(".wav").toString();
		}

		return null;
	}

	/**
	 * Rim version of GetAccelSound using sm_sRimAccelSoundsPath; for example GRAVEL (10) starts
	 * from "Data/Sounds/Accel/rimaccel_gravel_XX.wav". It shares ms_sbTmp with the other sound
	 * getters.
	 */
	public static final String GetRimAccelSound(int nSurface) {
		if ((nSurface >= 0) && (nSurface < sm_asRimAccelSoundForSurface.length)) {
			String sFile = sm_asRimAccelSoundForSurface[nSurface];
			if (sFile == null) {
				return null;
			}
			if (sFile.indexOf("_XX") != -1) {
				ms_sbTmp.delete(0, ms_sbTmp.length());
				ms_sbTmp.append(sm_sRimAccelSoundsPath);
				ms_sbTmp.append(sFile);
				ms_sbTmp.append(".wav");
				ms_sbTmp = GameObject.GetFileName_XXFormat(ms_sbTmp, GameObject.RandomInt(3));
				return ms_sbTmp.toString();
			}
			return new StringBuffer(String.valueOf(sm_sRimAccelSoundsPath)).append(sFile).append(".wav").toString();
		}

		return null;
	}

	/**
	 * Returns the longitudinal threshold as stored: 180 for dry surfaces, 140 for wet ones and 100
	 * for icy ones unless SetMinSlideValueForFX has run. An out-of-range surface gives 10000, a
	 * value meant never to be reached.
	 */
	public static float GetMinWheelSlideForFXLong(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_afMinWheelSlideForFX.length)) {
			return m_afMinWheelSlideForFX[nSurface];
		}
		return 10000.0F;
	}

	/**
	 * Scales the stored threshold by _LAT_SLIDE_COEFF, so WET_TARMAC (16) gives 140 × 3 = 420. The
	 * out-of-range fallback of 10000 is returned unscaled.
	 */
	public static float GetMinWheelSlideForFXLat(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_afMinWheelSlideForFX.length)) {
			return m_afMinWheelSlideForFX[nSurface] * _LAT_SLIDE_COEFF;
		}
		return 10000.0F;
	}

	/**
	 * Returns _MAX_SLIDE_COEFF, 4 unless something assigns that public field.
	 */
	public static float GetMaxSlideCoeff() {
		return _MAX_SLIDE_COEFF;
	}

	/**
	 * Writes one value into every surface slot, discarding the dry, wet and icy split; nothing in
	 * this class restores the original values. The lateral threshold follows, since it is derived
	 * from the same array.
	 */
	public static void SetMinSlideValueForFX(float fValue) {
		for (int i = 0; i < m_afMinWheelSlideForFX.length; i++) {
			m_afMinWheelSlideForFX[i] = fValue;
		}
	}

	/**
	 * Computes lateral grip as s × (1 − k × (1 − t)), where s = base × fFrictionModifier, t = tyre
	 * percentage / 100 and k = m_fTiresSlideSurfaceMaxChangeCoeffLat / 100. In sim mode, TARMAC
	 * with tyre 0 and modifier 1 gives 1.0 − (1.0 − 0.75) × 0.7 = 0.825.
	 */
	public static float GetTiresSlideSurfaceCoeffLat(int nSurface, int nTireType, float fFrictionModifier,
			boolean bArcade) {
		float[][] afTiresSlideSurfaceCoeffLat = (float[][]) null;
		float[] afSlideSurfaceCoeffLat = (float[]) null;
		// bArcade selects the base array and the tyre table together, so a surface's base and tyre
		// values always come from the same mode.
		if (bArcade) {
			afTiresSlideSurfaceCoeffLat = m_afTiresSlideSurfaceCoeffLatArcade;
			afSlideSurfaceCoeffLat = m_afSlideSurfaceCoeffLatArcade;
		} else {
			afTiresSlideSurfaceCoeffLat = m_afTiresSlideSurfaceCoeffLatSim;
			afSlideSurfaceCoeffLat = m_afSlideSurfaceCoeffLatSim;
		}
		// The surface check uses the tyre table's row count, and the base array is indexed with
		// the same number; an out-of-range surface gives 0 grip.
		if ((nSurface < 0) || (nSurface >= afTiresSlideSurfaceCoeffLat.length)) {
			return 0.0F;
		}
		// fFrictionModifier scales only the base value before the tyre blend, so a modifier of 0
		// gives 0 whatever the tyre.
		float fSurfaceCoeff = afSlideSurfaceCoeffLat[nSurface] * fFrictionModifier;
		// The tyre range uses row 0's width; an unknown tyre type falls through and gets the
		// surface grip with no tyre adjustment.
		if ((nTireType >= 0) && (nTireType < afTiresSlideSurfaceCoeffLat[0].length)) {
			float fTireCoeff = afTiresSlideSurfaceCoeffLat[nSurface][nTireType] / 100.0F;
			// Worked on ICE in sim mode with tyre 0: s = 0.55 and t = 0.10, so 0.55 − (0.55 −
			// 0.055) × 0.7 = 0.2035. A tyre entry of 100 leaves s unchanged, and the result never
			// exceeds s while entries stay at or below 100.
			return fSurfaceCoeff - (fSurfaceCoeff - fSurfaceCoeff * fTireCoeff) * m_fTiresSlideSurfaceMaxChangeCoeffLat
					/ 100.0F;
		}
		// Reached only for an invalid tyre type; the base value times the modifier is returned
		// without the tyre table.
		return fSurfaceCoeff;
	}

	/**
	 * Same blend as the lateral method, but with m_fTiresSlideSurfaceMaxChangeCoeffLong at 100,
	 * which reduces it to s × t. ICE in sim mode with tyre 0 gives 0.75 × 0.20 = 0.15; an invalid
	 * surface gives 0 and an invalid tyre type gives s.
	 */
	public static float GetTiresSlideSurfaceCoeffLong(int nSurface, int nTireType, float fFrictionModifier,
			boolean bArcade) {
		float[][] afTiresSlideSurfaceCoeffLong = (float[][]) null;
		float[] afSlideSurfaceCoeffLong = (float[]) null;
		if (bArcade) {
			afTiresSlideSurfaceCoeffLong = m_afTiresSlideSurfaceCoeffLongArcade;
			afSlideSurfaceCoeffLong = m_afSlideSurfaceCoeffLongArcade;
		} else {
			afTiresSlideSurfaceCoeffLong = m_afTiresSlideSurfaceCoeffLongSim;
			afSlideSurfaceCoeffLong = m_afSlideSurfaceCoeffLongSim;
		}
		if ((nSurface < 0) || (nSurface >= afTiresSlideSurfaceCoeffLong.length)) {
			return 0.0F;
		}
		// The friction modifier scales the base before the tyre percentage, so the result is base
		// × modifier × (tyre entry / 100) while the max-change value stays 100.
		float fSurfaceCoeff = afSlideSurfaceCoeffLong[nSurface] * fFrictionModifier;
		if ((nTireType >= 0) && (nTireType < afTiresSlideSurfaceCoeffLong[0].length)) {
			float fTireCoeff = afTiresSlideSurfaceCoeffLong[nSurface][nTireType] / 100.0F;
			// With the max-change value at 100, the expression simplifies: s − (s − s·t) × 1 =
			// s·t. Lowering that field below 100 lets part of the surface grip survive a poor tyre
			// entry.
			return fSurfaceCoeff - (fSurfaceCoeff - fSurfaceCoeff * fTireCoeff) * m_fTiresSlideSurfaceMaxChangeCoeffLong
					/ 100.0F;
		}
		return fSurfaceCoeff;
	}

	/**
	 * Out-of-range surfaces return 0, the same as hard and icy tarmac surfaces.
	 */
	public static float GetWheelResistanceSurfaceCoeff(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_afWheelResistanceSurfaceCoeff.length)) {
			return m_afWheelResistanceSurfaceCoeff[nSurface];
		}
		return 0.0F;
	}

	/**
	 * Out-of-range surfaces return false, matching TARMAC and the other hard surfaces.
	 */
	public static boolean ClampRelativeLatSpeed(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_abClampRelativeLatSpeed.length)) {
			return m_abClampRelativeLatSpeed[nSurface];
		}
		return false;
	}

	/**
	 * Both indices must be in range for a table lookup; the tyre bound is the width of row 0.
	 */
	public static boolean IsTireSuitableForTheTrack(int nSurfaceType, int nTireType) {
		if ((nSurfaceType >= 0) && (nSurfaceType < m_abTyresForSurfaces.length) && (nTireType >= 0)
				&& (nTireType < m_abTyresForSurfaces[0].length)) {
			return m_abTyresForSurfaces[nSurfaceType][nTireType];
		}
		// Out-of-range surface or tyre numbers count as suitable, while UNKNOWN (0) with a valid
		// tyre counts as unsuitable because its row is all false.
		return true;
	}

	/**
	 * Returns the fixed label for a surface number, or "ERROR!!!" for anything outside 0 to 41.
	 */
	public static String GetSurfaceName(int nSurface) {
		if ((nSurface >= 0) && (nSurface < m_aSurfacesNames.length)) {
			return m_aSurfacesNames[nSurface];
		}
		return "ERROR!!!";
	}

	/**
	 * Returns column 0 of the bump row; for example CONCRETE (2) gives 400. Rows holding -1, such
	 * as TARMAC, return -1, the same as an out-of-range surface.
	 */
	public static float GetSurfaceBumpDistance(int iSurface) {
		if ((iSurface >= 0) && (iSurface < m_afSurfaceBumpParams.length)) {
			return m_afSurfaceBumpParams[iSurface][0];
		}
		return -1.0F;
	}

	/**
	 * Returns half of column 1; for example CONCRETE's 7 gives 3.5.
	 */
	public static float GetSurfaceBumpHeight(int iSurface) {
		if ((iSurface >= 0) && (iSurface < m_afSurfaceBumpParams.length)) {
			// The halving also applies to the -1 rows, so TARMAC gives -0.5 while an out-of-range
			// surface gives the unhalved -1 below.
			return 0.5F * m_afSurfaceBumpParams[iSurface][1];
		}
		return -1.0F;
	}

	/**
	 * Out-of-range surfaces give 1, the smallest non-zero table value, whereas UNKNOWN (0) in
	 * range gives 0.
	 */
	public static float GetSurfaceRollingCoeff(int iSurface) {
		if ((iSurface >= 0) && (iSurface < m_afWheelRollingResistanceSurfaceCoeff.length)) {
			return m_afWheelRollingResistanceSurfaceCoeff[iSurface];
		}
		return 1.0F;
	}

	/**
	 * Returns the multiplier for the surface; an out-of-range surface gives 1.0, leaving the
	 * radius unchanged, and ICY_MUD (36), for example, gives 0.98.
	 */
	public static float GetWheelRadiusModForSurface(int iSurface) {
		if ((iSurface >= 0) && (iSurface < m_afWheelRadiusModForSurface.length)) {
			return m_afWheelRadiusModForSurface[iSurface];
		}
		return 1.0F;
	}
}
