/*
 * Builds the freestyle layout of a track from objects in the track module: orientation points are
 * ordered into a route array and spawn points are collected in module order, then the base class
 * loads the road map. Once built, each orientation point also holds the array indices of itself
 * and its next, left and right neighbours, and all index-based queries read the same array. A save
 * writes both arrays as object references inside chunk 1007, followed by the base chunk data, and
 * a load reads them back in that order.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

public class TrackDescriptionFreestyle
	extends TrackDescription
{
	private OrientationPoint[]	m_aOrientationPoints = null;
	private SpawnPoint[]		m_aSpawnPoints = null;
	/**
	 @method Init
	 @descr: 	Collects the OrientationPoints and SpawnPoints of the map,
				then initializes the road map.
	 @return	0 - o.k.
				>0 - errors (Look at "static final int _INIT_ERR_...")
	 */
	public int Init( String sRoadMap )
	{
		int		nRet = 0;

		// Order matters: both arrays must exist before the road map is loaded, and any error is
		// returned before the map is loaded or the sensor flag is set.
		nRet = CalcOrientationPoints( m_TrackModule );
		if( nRet != 0 )		return( nRet );

		nRet = CalcSpawnPoints( m_TrackModule );
		if( nRet != 0 )		return( nRet );

		SensorEvent.bDisabledOnFreestyle = true;

		return( super.Init( sRoadMap ) );
	}


	/*
	 *	Collects OrientationPoints of the track - if any - and puts the first one at index 0.
	 */
	int CalcOrientationPoints( TrackModule	cMod )
	{
		int		i, j;
		if( cMod == null )		return( _INIT_ERR_NO_TRACKMODULE );
		//
		//	OrientationPoints
		GameObject[]	objs = Module.GetObjectsFromClassModule( "OrientationPoint", cMod );
		if( (objs == null) || (objs.length == 0) )
		{
			m_aOrientationPoints = null;
			return( _INIT_ERR_NO_ORIENTATIONPOINTS );
		}
		OrientationPoint	cFirst = null;
		// Only the first point flagged bFirstPoint is used; later flagged points are ignored here.
		for( i=0 ; i<objs.length ; i++ )
		{
			if( true == ((OrientationPoint)objs[i]).bFirstPoint )	{		cFirst = (OrientationPoint)objs[i];			break;		}
		}
		if( cFirst == null )				// przypadek, gdy nie ma punktu startowego - stary tor
		{
			m_aOrientationPoints = new OrientationPoint[objs.length];
			for( i=0 ; i<objs.length ; i++ )
			{
				m_aOrientationPoints[i] = (OrientationPoint)objs[i];
			}


			// With no flagged point, the start is a point that no other point's cNext references,
			// and it is swapped to index 0; the others keep module order. Example: [B, C, A] with
			// A.cNext=B and B.cNext=C gives [A, C, B]. If every point is referenced, as in a
			// closed loop, the array stays as collected.
			for( i=0 ; i<m_aOrientationPoints.length ; i++ )
			{
				boolean	bFirst = true;
				for( j=0 ; (j<m_aOrientationPoints.length) && bFirst ; j++ )
				{
					if( i == j )										continue;
					if( m_aOrientationPoints[i] == m_aOrientationPoints[j].cNext )		bFirst = false;
				}

				if( bFirst == false )										continue;

				//
				//	No other point leads here, so this is the first point - move it to index 0
				OrientationPoint	point = m_aOrientationPoints[i];
				m_aOrientationPoints[i] = m_aOrientationPoints[0];
				m_aOrientationPoints[0] = point;
				break;
			}

		}
		else								// przypadek z podpunktem startowym - nowy tor
		{
			int	nPoint = 0;
			OrientationPoint	cPoint = null;
			// Counts the chain from the flagged point along cNext, capped at the number of
			// collected objects so that a looping chain ends. Example: with 5 objects and First,
			// P, Q followed by null, nPoint is 3. Points not on the chain are left out of the
			// array.
			for( nPoint=0,cPoint=cFirst ; (nPoint < objs.length) && (cPoint != null) ; nPoint++,cPoint=cPoint.cNext )
				;
			m_aOrientationPoints = new OrientationPoint[nPoint];
			for( nPoint=0,cPoint=cFirst ; (nPoint < objs.length) && (cPoint != null) ; cPoint=cPoint.cNext )
			{
				m_aOrientationPoints[nPoint++] = cPoint;
			}
		}
		// Links that are null leave their index field unchanged. A link to a point outside the
		// array resolves to 0, because GetOrientationPointIndex falls back to the first point.
		for( i=0 ; i<m_aOrientationPoints.length ; i++ )
		{
			OrientationPoint	point = (OrientationPoint)m_aOrientationPoints[i];
			if( point.cNext != null )		point.nNextIndex = GetOrientationPointIndex( point.cNext );
			if( point.cLeft != null )		point.nLeftIndex = GetOrientationPointIndex( point.cLeft );
			if( point.cRight != null )		point.nRightIndex = GetOrientationPointIndex( point.cRight );

			point.nThisIndex = GetOrientationPointIndex( point );
		}


		return( 0 );
	}

	int CalcSpawnPoints( TrackModule		cMod )
	{
		int		i;
		if( cMod == null )		return( _INIT_ERR_NO_TRACKMODULE );
		//
		//	SpawnPoints
		GameObject[]	objs = Module.GetObjectsFromClassModule( "SpawnPoint", cMod );
		if( (objs == null) || (objs.length == 0) )
		{
			m_aSpawnPoints = null;
			return( _INIT_ERR_NO_SPAWNPOINTS );
		}

		m_aSpawnPoints = new SpawnPoint[objs.length];
		for( i=0 ; i<objs.length ; i++ )
		{
			m_aSpawnPoints[i] = (SpawnPoint)objs[i];
		}

		return( 0 );
	}

	//	Returns specified spawn point
	SpawnPoint GetSpawnPoint( int iSpawnPointNo )
	{
		if( m_aSpawnPoints == null )		return( null );
		if( (iSpawnPointNo < 0) || (iSpawnPointNo >= m_aSpawnPoints.length) )
			return( null );

		return( m_aSpawnPoints[iSpawnPointNo] );
	}

	/*
	 *	Returns the first orientationPoint if any
	 */
 	Random  losowa = new Random(0);

	OrientationPoint GetFirstOrientationPoint()
	{
		losowa.setSeed((long)(Module.GetAbsoluteTime()*10));
		if( (m_aOrientationPoints == null) || (m_aOrientationPoints.length <= 0) )
			return( null );
		return( m_aOrientationPoints[0] );
	}

	/*
	 *	Returns the orientation point that follows iCurrOrientationPoint
	 */
	OrientationPoint GetNextOrientationPoint( int iCurrOrientationPoint )
	{
		if( m_aOrientationPoints == null )		return( null );
		// There is no wrap-around: with 4 points, index 3 gives null.
		if( (iCurrOrientationPoint < 0) || (iCurrOrientationPoint >= (m_aOrientationPoints.length-1)) )
			return( null );

		return( m_aOrientationPoints[iCurrOrientationPoint + 1] );
	}

	/*
	 *	Returns the orientation point that precedes iCurrOrientationPoint
	 */
	OrientationPoint GetPreviousOrientationPoint( int iCurrOrientationPoint )
	{
		if( m_aOrientationPoints == null )		return( null );
		// Index 0 gives null, since the first point has no predecessor.
		if( (iCurrOrientationPoint < 1) || (iCurrOrientationPoint >= m_aOrientationPoints.length) )
			return( null );

		return( m_aOrientationPoints[iCurrOrientationPoint - 1] );
	}







	/*
	 *	Returns the array index of the specified orientation point
	 */
	int GetOrientationPointIndex( OrientationPoint cPoint )
	{
		int		i, nIndex = -1;

		// Compares with equals over the whole array, so the array must already be built.
		for( i=0 ; i<m_aOrientationPoints.length ; i++ )
		{
			if( m_aOrientationPoints[i].equals( cPoint ) )		{		nIndex = i;		break;		}
		}
				// not found - fall back to the first point
		if( nIndex == -1 )
			nIndex = 0;

		return( nIndex );
	}





	/*
	 *	Returns number of points on the track
	 */
	int GetOrientationPointsNum()
	{
		if( m_aOrientationPoints == null )
			return( 0 );
		return( m_aOrientationPoints.length );
	}

	/*
	 * Writes the track name and length to TrackLogs/<race id>_surfaces.txt
	 */
	void LogTrackInformation()
	{
		FileOutputStream	sFileOut = null;
		PrintStream			sOutStream = null;

		try
		{
			// Creates TrackLogs in the working directory if it is missing; if that fails, an error
			// is logged and nothing is written.
			File	cLogDir = new File( "TrackLogs" );
			if( cLogDir.exists() == false )
			{
				if( cLogDir.mkdir() == false )
				{
					GameObject.CrashLogError( "LogTrackInformation: Can't create directory" );
					return;
				}
			}

			StringBuffer	sName = new StringBuffer( "TrackLogs/" + m_TrackModule.GetRace().m_cRaceInfo.m_sID + "_surfaces.txt" );

			sFileOut = new FileOutputStream( sName.toString() );
			sOutStream = new PrintStream( sFileOut, true );
		}
		catch( IOException e )
		{
		}

		if( sOutStream == null )
			return;

		sOutStream.println( m_TrackModule.GetRace().m_cRaceInfo.m_sTrackName );
		int		nSurfacePoints = 0;

		sOutStream.println( "Track lenght: "+TrackLength() );

		sOutStream.println( "" );
	}

	/**
	 * Sums the straight-line distances between consecutive points in array order. Example: gaps of
	 * 3 and 4 give 7; fewer than two points give 0.
	 */
	float TrackLength()
	{
		float		fLength = 0;
		int 		nOrientationPoints = GetOrientationPointsNum();
		Vector			Pos1, Pos2;

		if( nOrientationPoints > 1 )
		{
			for( int i=1 ; i<nOrientationPoints ; i++ )
			{
				Pos1 = m_aOrientationPoints[i-1].GetPosition();
				Pos2 = m_aOrientationPoints[i].GetPosition();

				fLength += Pos2.Distance( Pos1 );
			}
		}
		else
			return( fLength );

		return( fLength );
	}

	int GetPrimarySurfaceType()
	{
		// Returns 12 only when a weather object exists and reports snowy weather; a missing
		// module, race or weather gives 10.
		if( (m_TrackModule == null) || (m_TrackModule.GetRace() == null) || (m_TrackModule.GetRace().m_Weather == null) )
			return( 10 );
		else
		{
			if( m_TrackModule.GetRace().m_Weather.IsSnowyWeather() == true )
			{
				return( 12 );
			}
			else
			{
				return( 10 );
			}
		}
	}

	public void	SGLoadChunk( FileChunk	cParentFC )
	{
		FileChunk.Log( "[TrackDescriptionFreestyle.SGLoadChunk]\n" );
		FileChunk	cFC = GameObject.LoadChunk( cParentFC );

		// Only a chunk with ID 1007 restores state, in save order: orientation count and
		// references, spawn count and references, then the base map name. Any other ID leaves the
		// fields as they were, but the chunk is deleted either way.
		if( cFC.GetID() == 1007)
		{
			int		i, iPoints = cFC.LoadInt();
			m_aOrientationPoints = new OrientationPoint[iPoints];
			for( i=0 ; i<iPoints ; i++ )
				m_aOrientationPoints[i] = (OrientationPoint)cFC.LoadObjectRef();
			iPoints = cFC.LoadInt();
			m_aSpawnPoints = new SpawnPoint[iPoints];
			for( i=0 ; i<iPoints ; i++ )
				m_aSpawnPoints[i] = (SpawnPoint)cFC.LoadObjectRef();

			super.SGLoadChunk( cFC );
		}

		cFC.delete();
	}
	public void	SGSaveChunk( FileChunk	cFCParent )
	{
		FileChunk.Log( "[TrackDescriptionFreestyle.SGSaveChunk]\n" );

		FileChunk	cFC = GameObject.NewChunk( 1007, cFCParent );
		// Both arrays must be non-null here, because their lengths are written without a check.
		cFC.SaveInt( m_aOrientationPoints.length );
		for( int i=0 ; i<m_aOrientationPoints.length ; i++ )
			cFC.SaveObjectRef( m_aOrientationPoints[i] );
		cFC.SaveInt( m_aSpawnPoints.length );
		for( int i=0 ; i<m_aSpawnPoints.length ; i++ )
			cFC.SaveObjectRef( m_aSpawnPoints[i] );

		super.SGSaveChunk( cFC );

		cFC.delete();
	}

}
