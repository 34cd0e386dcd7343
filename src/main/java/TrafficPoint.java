/**
 * Marks one point of a traffic route as a waypoint that is never rendered. cNextTr links each
 * point to the next, so points form a chain that editor selection can build. An optional helper
 * mesh shows the point in the level: it is snapped to terrain height, and it can be removed
 * together with two other helper slots. Save and load wrap the Waypoint data in chunk 126.
 */
public class TrafficPoint extends Waypoint
{
	public float GetPosY() { return GetPositionVectorVolatile().fY; }

	public TrafficPoint 	cNextTr 		= null;			// wskaznik na nastepny punkt trasy
	public boolean			bFirstPoint		= false;		// czy jest to pierwszy punkt na linii ruchu
	public float			fLinearSpeed	= 0.0f;			// predkosc liniowa
	public MeshObject		cObjectToMove	= null;			// obiekt przesuwany przy tym punkcie
	public boolean			m_bActivated	= false;

	private Vector			m_vPos			= new Vector();

	String sName;

	public Vector GetPos()
	{
		// The same m_vPos object is returned on every call, so a caller that keeps it will see it
		// overwritten by the next call.
		GetPosition( m_vPos );
		// Zeroing height projects the point onto the ground plane, so distances between points
		// ignore elevation.
		m_vPos.fY=0.0f;
		return m_vPos;
	}

	TrafficPoint ()
	{
		bSG = true;
		iRenderType = 0;	// norender
		EditorMeshName = "data\\interface\\choragiewka.3da";
	}

	MeshObject cHelper=null, cHelper2=null,  cHelper3=null;
	String sHelperMesh="Choragiewka.3da";
	String sHelperMesh2="Arrow.3da";
	String sHelperMesh3="Wykrzyknik.3da";
	boolean bSpecial=false;
	
	void ShowHelper()
	{
		if (cHelper==null)
		{
			cHelper = (MeshObject)CreateObject("MeshObject");
			// The mesh is chosen only when the helper is first created, so changing bSpecial later
			// does not swap the model.
			cHelper.LoadMesh(  bSpecial==false?sHelperMesh:sHelperMesh2 );
			cHelper.ActivateOnModuleGridIndependent();
			cHelper.EnableRendering(true);
			cHelper.ClearFlag( 1 );
			cHelper.SetName("HELPER for "+GetName());
		}
		Vector vPos = GetPosition();
		// The helper stands on the terrain rather than at the point's own height.
		vPos.fY = TerrainHeight( vPos.fX, vPos.fZ );
		
		Vector	vFd	=	GetForwardVector();

		if (bSpecial==false)
		{
			cHelper.FromUpForwardPos( Vector.Up , vFd, vPos );
			cHelper.SetScale(GetScale());
		}
		else
		{ 
			// Special helpers float 50 units above the ground and face the reverse direction; they
			// keep their default scale.
			vPos.fY+=50;
			vFd.Negate();
			cHelper.FromUpForwardPos( Vector.Up , vFd, vPos );
		}
	}
	
	void HideHelper()
	{
		if (cHelper!=null)
		{
			cHelper.DeactivateOnModule();
			cHelper.delete();
			cHelper = null;
		}
		
		if (cHelper2!=null)
		{
			cHelper2.DeactivateOnModule();
			cHelper2.delete();
			cHelper2 = null;
		}

		if (cHelper3!=null)
		{
			cHelper3.DeactivateOnModule();
			cHelper3.delete();
			cHelper3 = null;
		}
	}

	public void OnCreate ( )
	{
		super.OnCreate();

		ActivateOnModule();

		ClearFlag(1048576);
		ClearFlag(268435456);

		sName=GetName();
	}

	public Vector GetRightVector()
	{
		// Right is derived by negating the left vector, for example left (1,0,0) gives right
		// (-1,0,0).
		Vector vRight = super.GetLeftVector();
		vRight.Mul( -1.0f );
		return vRight;
	}

	public boolean UpdateDataByMatrix()
	{
		return false;
	};
	public boolean UpdateMatrixByData()
	{
		return false;
	};

	public void OnEditorObjectAdd(ControlObject[] aSelectedObject)
	{
		if ( aSelectedObject == null ) return;

		int objects = 0;

		for (int i=0; i<aSelectedObject.length; i++)
		{
			ControlObject cObj=aSelectedObject[i];

			if ( cObj != null )
			{
				objects++;

				if ( cObj.IsAssignable( "TrafficPoint" ) )
				{
					// Each selected TrafficPoint gets this point as its successor, so selecting
					// points and then adding one links them all to it.
					cObj.SetEditorAttribute( "cNextTr", this );
				}

				if ( objects == 2 )		// jak sa dwa
				{
					SetEditorAttribute( "bThroat", cObj );
				}
			}
		}
	}

	
	public void OnEditorObjectDel()
	{
		return;
	}

	public static void DefineVisualisation()
	{
		GameObject.DefineDebugArrow( "cNextTr", new Vector( 0.0f, 0.0f, 1.0f ), true );
		GameObject.DefineDebugArrow( "cObjectToMove", new Vector( 0.0f, 1.0f, 0.0f ), false );
	}

	public void SGLoadChunk( FileChunk cParentFC )
	{
		FileChunk cFC = GameObject.LoadChunk( cParentFC );

		// Chunk 126 matches SGSaveChunk; any other chunk is skipped and leaves the Waypoint data
		// unchanged.
		if ( cFC.GetID() == 126 )
		{
			super.SGLoadChunk( cFC );
		}

		cFC.delete();
	}

	public void SGSaveChunk( FileChunk cParentFC )
	{
		FileChunk cFC = GameObject.NewChunk( 126, cParentFC );

			super.SGSaveChunk( cFC );	  // dane Waypointa wewnatrz chunka, tak jak czyta SGLoadChunk
		cFC.delete();
	}

	public void SGUpdate()
	{
	}

}
