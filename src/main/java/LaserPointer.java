/**
 * Shows a laser beam as a named FX effect instead of drawing its own glow mesh. Each pointing
 * method first sets the beam length fFXSizeY and its midpoint offset fFXPosY. It then calls
 * ExecuteBeam, or ExecuteBeamAttach to tie the effect to this object, which starts the sequence
 * and stores its handle. In single-beam mode a new beam deletes the old one, and OnDestroy deletes
 * whichever sequence is still tracked.
 */
public class LaserPointer extends MeshObject
{
	static final String _BEAM_RED			= "LaserBeamRed";
	static final String _BEAM_BLUE			= "LaserBeamBlue";
	static final String _BEAM_YELLOW		= "LaserBeamYellow";
	static final String _BEAM_WHITE			= "LaserBeamWhite";
	static final String _BEAM_GREEN			= "LaserBeamGreen";
	static final String _BEAM_YELLOW_NDT	= "LaserBeamYellowNDT";
	
	/**
	 * Effect name given to ExecuteFX; the other _BEAM_ constants can be assigned here to change
	 * the colour.
	 */
	String m_sFXBeamName = _BEAM_RED;
	
	/**
	 * Handle of the last started FX sequence, or -1 while none has been started.
	 */
	int m_nCurSequence=-1;
	
	float m_fRange = 10000.0f;
	
	/**
	 * When false, old beams are not deleted and only the newest handle is kept, so OnDestroy
	 * removes just that one.
	 */
	boolean m_bSingleBeam = true;

	LaserPointer ( ) 
	{
		MeshName = "Data/Interface/glow.3DA";
	}

	public void	OnCreate ()
	{
		super.OnCreate();

		// The glow mesh stays hidden; only the FX effect shows the beam.
		EnableRendering(false);
		ClearFlag(1);
	}
	
	public void	OnDestroy ()
	{
		super.OnDestroy();
		
		// Removes the live beam so it does not remain after the object is gone.
		if (m_nCurSequence != -1)
			DeleteFXSequence(m_nCurSequence);
	}
	
	public float fFXSizeX = 2.0f;
	/**
	 * Field initialisers run in order, so this starts at 10000/2 = 5000; a later SetRange does not
	 * change it until a pointing method runs.
	 */
	public float fFXSizeY = m_fRange/2;
	public float fFXZero = 0.0f;
	/**
	 * Kept at half the length so the beam is centred between its ends, e.g. length 40 gives 20.
	 */
	public float fFXPosY = 0.0f;
	
	//-----------------------------------------------------------------------------------------
	
	 // set the beam thickness
	void SetSize(float fSize)	{if (fSize > 0) fFXSizeX = fSize;}
	
	// set the max. beam range
	void SetRange(float fRange)
	{
		// Only used by later calls that fall back to the range; the current beam keeps its length.
		m_fRange = fRange;
	}
	
	//-----------------------------------------------------------------------------------------

	// point to target
	private final Vector m_vrDir = new Vector();
	void PointTo(Vector vPoint)
	{
		Vector vPos = GetPositionVectorVolatile();
		
		m_vrDir.Set(vPoint);
		m_vrDir.Sub(vPos);
		
		// Distance is taken from the raw points, e.g. (0,0,0) to (0,3,4) gives length 5 and offset
		// 2.5.
		float fDist = vPos.Distance(vPoint);
			
		m_vrDir.Normalize();
			
		fFXSizeY = fDist;
		fFXPosY = fDist/2;
	
		ExecuteBeam(vPos, m_vrDir);
	}
		
	// point to direction
	void PointTowards(Vector vDir)
	{
		// Normalises the caller's vector in place.
		vDir.Normalize();
		
		fFXSizeY = m_fRange;
		fFXPosY = m_fRange/2;
		
		ExecuteBeam(GetPositionVectorVolatile(), vDir);
	}
	
	// point forward along the object's direction
	void PointForward(float fRange)
	{
		// Zero or negative means use m_fRange instead.
		if(fRange<=0)
			fRange = m_fRange;
		
		fFXSizeY = fRange;
		fFXPosY = fRange/2;
		
		ExecuteBeam(GetPositionVectorVolatile(), GetForwardVectorVolatile());
	}
	
	void PointForwardAttach(float fRange)
	{
		if(fRange<=0)
			fRange = m_fRange;
		
		fFXSizeY = fRange;
		fFXPosY = fRange/2;
		
		// Passes a local-space origin and direction, because the attached effect is placed
		// relative to this object.
		ExecuteBeamAttach(Vector.Zero, VectorWorldToLocal(GetForwardVectorVolatile()));
	}

	// update the beam length without executing the effect again
	void UpdateRange(float fRange)
	{
		if(fRange<=0)
			fRange = m_fRange;
		
		fFXSizeY = fRange;
		fFXPosY = fRange/2;
	}

	//-----------------------------------------------------------------------------------------
	
	// beam between two points
	void PointFromTo(Vector vStart, Vector vEnd)
	{
		fFXSizeY = vStart.Distance(vEnd);
		fFXPosY = fFXSizeY/2;
		
		m_vrDir.Set(vEnd);
		m_vrDir.Sub(vStart);
		m_vrDir.Normalize();
		
		ExecuteBeam(vStart, m_vrDir);
	}
	
	void PointFromToAttach(Vector vStart, Vector vEnd)
	{
		fFXSizeY = vStart.Distance(vEnd);
		fFXPosY = fFXSizeY/2;
				
		ExecuteBeamAttach(vStart, vEnd.SubStatic(vStart).NormalizeStatic());
	}
	
	// beam from point to direction
	void PointFromTowards(Vector vStart, Vector vDir)
	{
		vDir.Normalize();
		
		fFXSizeY = m_fRange;
		fFXPosY = m_fRange/2;
		
		ExecuteBeam(vStart, vDir);
	}
	
	//-----------------------------------------------------------------------------------------
		
	private void ExecuteBeam(Vector vPos, Vector vDir)
	{
		// Shared by all unattached pointing methods, so each call replaces the previous beam in
		// single-beam mode.
		if (m_nCurSequence != -1 && m_bSingleBeam)
			DeleteFXSequence(m_nCurSequence);

		m_nCurSequence = ExecuteFX(m_sFXBeamName, vPos, vDir);
	}
	
	private void ExecuteBeamAttach(Vector vPos, Vector vDir)
	{
		if (m_nCurSequence != -1 && m_bSingleBeam)
			DeleteFXSequence(m_nCurSequence);

		// Passing this makes the effect attached to the object.
		m_nCurSequence = ExecuteFX(this, m_sFXBeamName, vPos, vDir);
	}
	
}
//_eof_
