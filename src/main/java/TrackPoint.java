/**
 * A track waypoint linked to other points through cNext, cNext2 and cTrigger, carrying route data
 * such as pilot info, co-driver actions, sign and checkpoint state. In the editor, ShowHelper and
 * HideHelper create and remove marker meshes, and OnEditorObjectAdd links selected points to this
 * one. CheckMoveThroughGate tests whether a move between two positions crosses a wide gate along
 * the point's left axis. Saving wraps the base object data in chunk 1014 and appends the sign
 * value, which loading reads back in the same order.
 */
public class TrackPoint
	extends EditorRenderableObject
{
	public TrackPoint		cNext = null;
	public TrackPoint		cNext2 = null;
	public TrafficPoint		cTrigger = null;

	public boolean			bFirstPoint = false;
	public PilotInfo[]		aPilotInfo = null;
	public int				iPointID = -1;
	public boolean			bLongLine = false;
	public float			fLinearSpeed = 0.0f;
	public TrackPoint		bThroat = null;
	public int				nOptimalSide = 0;
	public ESignType		m_Sign = new ESignType(0);
	public boolean			bOnBridge = false;
	public CoDriverAction[]	aCoDrvActions = null;
	public boolean			bStartBrakes = false;
	public boolean			bWall = false;

	public int				nCoDrvFlags = 0;
	boolean					m_bCheckPoint = false;
	public float 			fMaxRoadWidth = -1.0f;
	public float			fHalfRoadWidth = -1.0f;
	public float			fDistanceFromStart = 0.0f;

	float GetCheckPointGate(){return(2000.0f);}
	public float GetPosY(){	return(GetPositionVectorVolatile().fY); }
	private Vector m_vPos = new Vector();
	/**
	 * Returns the same Vector instance on every call, with Y forced to 0, so a later call
	 * overwrites a value the caller still holds.
	 */
	public Vector GetPos()
	{
		GetPosition(m_vPos);
		m_vPos.fY=0.0f;
		return(m_vPos);

	}

	ReplayCameraTag		m_cNearestReplayCameraTag = null;

	TrackPoint()
	{
		bSG = true;
		iRenderType = 0;
		EditorMeshName = "data\\interface\\choragiewka.3da";
	}

	MeshObject		cHelper = null;
	MeshObject		cHelper2 = null;
	MeshObject		cHelper3 = null;

	String			sHelperMesh = "Choragiewka.3da";
	String			sHelperMesh2 = "Arrow.3da";
	String			sHelperMesh3 = "Wykrzyknik.3da";
	boolean			bSpecial = false;

	void ShowHelper()
	{
		// The mesh is chosen from bSpecial only when the helper is first created; a later change
		// to bSpecial needs HideHelper first.
		if( cHelper == null )
		{
			cHelper = (MeshObject)CreateObject( "MeshObject" );


			cHelper.LoadMesh( (false == bSpecial) ? sHelperMesh : sHelperMesh2 );
			cHelper.ActivateOnModuleGridIndependent();
			cHelper.EnableRendering( true );
			cHelper.ClearFlag( 1 );
			cHelper.SetName( new StringBuffer( "HELPER for " ).append( GetName() ).toString() );
		}

		Vector vPos = GetPosition();
		vPos.fY = TerrainHeight( vPos.fX, vPos.fZ );

		Vector vFd = GetForwardVector();
		// The normal marker sits on the terrain, faces forward and takes the point's scale. The
		// special marker is raised 50 units, faces backward and keeps its own scale.
		if( ! bSpecial )
		{

			cHelper.FromUpForwardPos( Vector.Up, vFd, vPos );
			cHelper.SetScale( GetScale() );
		}
		else
		{
			vPos.fY += 50.0f;
			vFd.Negate();
			cHelper.FromUpForwardPos( Vector.Up, vFd, vPos );
		}

		if( aPilotInfo != null )
		{
			// Created once, while pilot info exists, at the point's own position rather than
			// terrain height, and not moved on later calls.
			if( cHelper2 == null)
			{
				cHelper2 = (MeshObject)CreateObject( "MeshObject" );
				cHelper2.LoadMesh( sHelperMesh3 );
				cHelper2.ActivateOnModuleGridIndependent();
				cHelper2.EnableRendering( true );
				cHelper2.ClearFlag( 1 );
				cHelper2.FromUpForwardPos( Vector.Up, vFd, GetPositionVectorVolatile() );
			}
		}
		if (cHelper3 == null)
		{
			if( aCoDrvActions != null )
			{
				cHelper3 = (MeshObject)CreateObject( "MeshObject" );
				cHelper3.LoadMesh( sHelperMesh2 );
				cHelper3.ActivateOnModuleGridIndependent();
				cHelper3.EnableRendering( true );
				cHelper3.ClearFlag( 1 );
				vPos= GetPosition();
				vPos.fY += 500.0f;
				// Placed 500 units above the point with the up and forward arguments swapped, so
				// it lies along the forward direction at double scale.
				cHelper3.FromUpForwardPos( vFd, Vector.Up, vPos );
				cHelper3.SetScale(2.0f,2.0f,2.0f);
			}
		}
    }

	void HideHelper()
	{
		// Each helper is deactivated, deleted and set to null, so the next ShowHelper creates it
		// anew.
		if( cHelper != null )
		{
			cHelper.DeactivateOnModule();
			cHelper.delete();
			cHelper = null;
		}

		if( cHelper2 != null )
		{
			cHelper2.DeactivateOnModule();
			cHelper2.delete();
			cHelper2 = null;
		}

		if( cHelper3 != null )
		{
			cHelper3.DeactivateOnModule();
			cHelper3.delete();
			cHelper3 = null;
		}

	}

	void AddPilotInfo( PilotInfo info )
	{
		int			i, size;

		// Copies into an array one slot longer, so a null array becomes a one-element array and
		// each add costs a full copy.
		size = (aPilotInfo == null) ? 0 : aPilotInfo.length;
		PilotInfo[]	newInfos = new PilotInfo[size + 1];
		for( i=0 ; i<size ; i++ )
			newInfos[i] = aPilotInfo[i];
		newInfos[size] = info;
		aPilotInfo = newInfos;
	}


	String sName;

	public	void OnCreate()
	{
		super.OnCreate();

		ActivateOnModule();

		ClearFlag( 1048576 );
		ClearFlag( 268435456 );
		sName = GetName();
	}

	void SetSignNormal(int iSign)
	{
		m_Sign = new ESignType( iSign );
	}

	int GetSignNormal()
	{
		return( m_Sign.GetValue() );
	}

	void SetCheckPoint( boolean bCheck )
	{
		m_bCheckPoint = bCheck;
	}

	boolean IsCheckPoint()
	{
		return( m_bCheckPoint );
	}


	/**
	 * Scratch vectors shared by all TrackPoints; their values matter only within one
	 * CheckMoveThroughGate call.
	 */
	static Vector	ls_vChkpLeftPos = new Vector();
	static Vector	ls_vChkpRightPos =  new Vector();
	static Vector	ls_vMoveDir = new Vector();


	boolean CheckMoveThroughGate( Vector	vPrevPos, Vector	vCurrPos )
	{
		// Half-width of the gate: 2000 * 0.5 * 100 = 100000, measured along the left vector to
		// each side of the flattened point position.
		float	fGate = GetCheckPointGate() * 0.5f * 100.0f;
		ls_vChkpLeftPos.Set(GetLeftVectorVolatile());
		ls_vChkpLeftPos.Mul(fGate);
		ls_vChkpLeftPos.Add(GetPos());
		ls_vChkpLeftPos.fY = 0.0f;
		ls_vChkpRightPos.Set(GetLeftVectorVolatile().MulStatic(-1.0f));
		ls_vChkpRightPos.Mul(fGate);
		ls_vChkpRightPos.Add(GetPos());
		ls_vChkpRightPos.fY = 0.0f;

		ls_vMoveDir.Set( vCurrPos );
		ls_vMoveDir.Sub( vPrevPos );
		ls_vMoveDir.fY = 0.0f;

		// Gate ends become relative to the previous position so that the cross products below
		// measure their side of the line of movement.
		ls_vChkpLeftPos.Sub(vPrevPos);
		ls_vChkpRightPos.Sub(vPrevPos);

		// the gate ends lie on opposite sides of the move direction
		if( (ls_vMoveDir.CrossStatic( ls_vChkpLeftPos ).fY * ls_vMoveDir.CrossStatic(ls_vChkpRightPos).fY) >= 0.0f )
			return( false );
		return( true );
	}

	public boolean	UpdateDataByMatrix()
	{
		return( false );
	}

	public boolean	UpdateMatrixByData()
	{
		return( false );
	}

	public	void	OnEditorObjectAdd( ControlObject[]	aSelectedObject )
	{
		if( aSelectedObject == null )
			return;

		ControlObject	cObj;
		int				i, objects = 0;

		// Each non-null selected TrackPoint gets this point as its cNext, and the second non-null
		// selection becomes this point's bThroat. Example: [null, A, B] makes B the throat.
		for( i=0 ; i<aSelectedObject.length ; i++ )
		{
			cObj = aSelectedObject[i];

			if( cObj != null )
			{
				objects++;
				if( cObj.IsAssignable( "TrackPoint" ) )
					cObj.SetEditorAttribute( "cNext", this );
				if( objects == 2 )
					SetEditorAttribute( "bThroat", cObj );
			}
		}
	}
	public	void	OnEditorObjectDel()
	{
	}

	public	static	void	DefineVisualisation()
	{
		DefineDebugArrow( "cNext", new Vector( 1.0f, 0.0f, 0.0f ), true );
		DefineDebugArrow( "cNext2", new Vector( 0.0f, 1.0f, 0.0f ), true );
		DefineDebugArrow( "cTrigger", new Vector( 0.25f, 0.25f, 0.25f ), true );
	}

	public void	SGUpdate()
	{
	}

	public void	SGLoadChunk( FileChunk	PactChunk )
	{
		FileChunk	cFC = GameObject.LoadChunk( PactChunk );

		// Only chunk 1014 restores state: base data first, then the sign integer, matching
		// SGSaveChunk; other IDs restore nothing.
		if( cFC.GetID() == 1014)
		{
			super.SGLoadChunk( cFC );
			m_Sign = new ESignType(cFC.LoadInt());
		}

		cFC.delete();
	}
	public void SGSaveChunk( FileChunk	PactChunk )
	{
		FileChunk	cFC = GameObject.NewChunk( 1014, PactChunk );

		super.SGSaveChunk( cFC );
		cFC.SaveInt( m_Sign.GetValue() );
		cFC.delete();
	}
}
