/**
 * Keeps the road terrain map of a track. Init stores the map name, asks the track module to load
 * it, and shares the returned handle with the module; the position tests look up that map and the
 * terrain type. OnCreate must run before Init, because Init uses the module it caches. A save
 * keeps only the map name, so SGUpdate reloads the map from that name and frees any handle the
 * object or the module still held.
 */
class TrackDescription
	extends GameObject
{
	int		m_nRoadMap	= 0;
	String	m_sRoadMap	= null;
	protected TrackModule	m_TrackModule = null;


	static final int _INIT_ERR_NO_TRACKMODULE = 10;
	static final int _INIT_ERR_NO_TRACKPOINTS = 11;
	static final int _INIT_ERR_NO_STARTPOINT = 12;
	static final int _INIT_ERR_NO_ORIENTATIONPOINTS = 13;
	static final int _INIT_ERR_OLD_METHOD = 14;
	static final int _INIT_ERR_NO_SPAWNPOINTS = 15;

	static final int _INIT_ERR_MORE_THAN_ONE_FIRSTPOINT = 16;
	static final int _INIT_ERR_NO_FIRSTPOINT = 17;


	public	void OnCreate()
	{
		m_TrackModule = (TrackModule)GetModule();
	}

	/**
	 * Maps an _INIT_ERR_ code to a readable message; any other value, including 0, gives an empty
	 * string.
	 */
	static String GetErrorInfo( int nError )
	{
		switch( nError )
		{
			case _INIT_ERR_NO_TRACKMODULE :				return "No TrackModule!";
			case _INIT_ERR_NO_TRACKPOINTS :				return "No TrackPoints on map!";
			case _INIT_ERR_NO_STARTPOINT :				return "No TrackPoint of class StartPoint!";
			case _INIT_ERR_NO_ORIENTATIONPOINTS :		return "No OrientationPoints on map!";
			case _INIT_ERR_OLD_METHOD :					return "None of OrientationPoints has been marked with bFirstPoint TRUE!";
			case _INIT_ERR_NO_SPAWNPOINTS :				return "No SpawnPoints on map!";
			case _INIT_ERR_MORE_THAN_ONE_FIRSTPOINT :	return "There are more than one TrackPoint with bFirstPoint set to TRUE";
			case _INIT_ERR_NO_FIRSTPOINT :				return "None of TrackPoints has been marekd with bFirstPoint TRUE";
			default :										return "";
		}
	}

	/**
	 @method Init
	 @descr: 	Loads the road terrain map and registers it in the track module.
	 @return	0 - o.k.
	 */
	public int Init( String sRoadMap )
	{
		m_sRoadMap = sRoadMap;

		m_nRoadMap = m_TrackModule.InitTerrainMap( m_sRoadMap );
		// The module keeps its own copy of the handle so that SGUpdate can find and remove it even
		// when it differs from this object's handle.
		m_TrackModule.m_nRoadMap = m_nRoadMap;

		return( 0 );
	}

	boolean IsCarOnRoad( Vector vPos )
	{
		// True only when both the road map value and the terrain type at the point's X and Z are
		// positive; the Y coordinate is ignored.
		if( (m_TrackModule.GetTerrainMapValue( m_nRoadMap, vPos.fX, vPos.fZ ) > 0) && (GetTerrainType( vPos.fX, vPos.fZ ) > 0))
			return( true );
		return( false );
	}

	public boolean	m_bFoo = false;
	boolean IsCarOnMap( Vector vPos )
	{
		if( (m_TrackModule.GetTerrainMapValue( m_nRoadMap, vPos.fX, vPos.fZ ) > 0) && (GetTerrainType( vPos.fX, vPos.fZ ) > 0))
			return( true );
		return( false );
	}

	public void	SGSaveChunk( FileChunk cFC )
	{
		cFC.SaveString( m_sRoadMap );
	}
	public void	SGLoadChunk( FileChunk cFC )
	{
		m_sRoadMap = cFC.LoadString();
	}


	public void	SGUpdate()
	{
		m_TrackModule = (TrackModule)GetModule();

		if( m_sRoadMap == null )		return;

		if( m_TrackModule == null )		return;

		// A handle of 0 is treated as no map loaded, so nothing is removed for it.
		if( m_nRoadMap != 0 )
			m_TrackModule.RemoveTerrainMap( m_nRoadMap );

		if( (m_TrackModule.m_nRoadMap != 0) && (m_TrackModule.m_nRoadMap != m_nRoadMap) )
			m_TrackModule.RemoveTerrainMap( m_TrackModule.m_nRoadMap );

		m_nRoadMap = m_TrackModule.InitTerrainMap( m_sRoadMap );
		m_TrackModule.m_nRoadMap = m_nRoadMap;
	}


}
