/**
 * The game's surface kinds, indexing the tables of SurfaceDescription. Ids 0 to 15 are dry, 16 to
 * 29 the wet forms of 1 to 14, 30 to 41 the icy forms of TARMAC through SNOW.
 */
public class ESurfaceType extends Enum
{
	ESurfaceType( int v )
	{
		super(v);
	}

	public static int UNKNOWN = 0;
	public static int TARMAC = 1;
	public static int CONCRETE = 2;
	public static int WOOD = 3;
	public static int ROCK = 4;
	public static int GRASS = 5;
	public static int SOIL = 6;
	public static int MUD = 7;
	public static int DIRT = 8;
	public static int SAND = 9;
	public static int GRAVEL = 10;
	public static int LOOSE_GRAVEL = 11;
	public static int SNOW = 12;
	public static int DEEP_SNOW = 13;
	public static int ICE = 14;
	public static int WATER = 15;
	public static int WET_TARMAC = 16;
	public static int WET_CONCRETE = 17;
	public static int WET_WOOD = 18;
	public static int WET_ROCK = 19;
	public static int WET_GRASS = 20;
	public static int WET_SOIL = 21;
	public static int WET_MUD = 22;
	public static int WET_DIRT = 23;
	public static int WET_SAND = 24;
	public static int WET_GRAVEL = 25;
	public static int WET_LOOSE_GRAVEL = 26;
	public static int WET_SNOW = 27;
	public static int WET_DEEP_SNOW = 28;
	public static int WET_ICE = 29;
	public static int ICY_TARMAC = 30;
	public static int ICY_CONCRETE = 31;
	public static int ICY_WOOD = 32;
	public static int ICY_ROCK = 33;
	public static int ICY_GRASS = 34;
	public static int ICY_SOIL = 35;
	public static int ICY_MUD = 36;
	public static int ICY_DIRT = 37;
	public static int ICY_SAND = 38;
	public static int ICY_GRAVEL = 39;
	public static int ICY_LOOSE_GRAVEL = 40;
	public static int ICY_SNOW = 41;

	/**
	 * Dry surface for each physics surface id of the engine (index = surface id). Ids 10 and 16 are
	 * the tyre rubber and the bare rim.
	 */
	static int[] ms_aiSurfaceFromSurfaceID =
	{
		UNKNOWN, GRASS, CONCRETE, WOOD, TARMAC, GRASS, GRAVEL, MUD, DIRT, SAND,
		TARMAC, LOOSE_GRAVEL, SNOW, DEEP_SNOW, ICE, WATER, CONCRETE, SOIL
	};

	/**
	 * iWeather: 0 dry, 1 wet, 2 snowy. Unknown ids give UNKNOWN.
	 */
	public static int GetSurfaceFromSurfaceID( int iSurfaceID, int iWeather )
	{
		if( iSurfaceID < 0 || iSurfaceID >= ms_aiSurfaceFromSurfaceID.length )
			return UNKNOWN;

		return ApplyWeather( ms_aiSurfaceFromSurfaceID[iSurfaceID], iWeather );
	}

	/**
	 * The terrain type goes through the same terrain type / surface id pairs the physics objects
	 * use.
	 */
	public static int GetSurfaceFromTT( int iTTType, int iWeather )
	{
		return GetSurfaceFromSurfaceID( XRActorSimplePhysics.TranslateTTSurfaceToSurfaceID( iTTType ), iWeather );
	}

	/**
	 * Wet weather gives the wet form of 1 to 14; snowy weather the icy form of TARMAC through SNOW.
	 * UNKNOWN, WATER and the surfaces with no such form stay as they are.
	 */
	static int ApplyWeather( int nSurface, int iWeather )
	{
		if( iWeather == 1 )
		{
			if( nSurface >= TARMAC && nSurface <= ICE )
				return nSurface + (WET_TARMAC - TARMAC);
		}
		else if( iWeather == 2 )
		{
			if( nSurface >= TARMAC && nSurface <= LOOSE_GRAVEL )
				return nSurface + (ICY_TARMAC - TARMAC);
			if( nSurface == SNOW )
				return ICY_SNOW;
		}
		return nSurface;
	}

	public static String toString( int nSurface )
	{
		return SurfaceDescription.GetSurfaceName( nSurface );
	}

	public String toString()
	{
		return toString( nValue );
	}
}
