/**
 * Moves one mesh along a chain of traffic points linked by cNextTr, starting from
 * m_cFirstTrafficPoint. Init must run first to set the current point, the mesh and the active
 * flag. Each Do step moves the mesh toward the current point at the first point's fLinearSpeed
 * times the frame step.
 */
public class TrafficController
	extends GameObject
{
	public TrafficPoint		m_cFirstTrafficPoint = null;
	public TrafficPoint		m_cActualTrafficPoint = null;
	public MeshObject		m_cObject = null;
	public boolean	m_bActive = false;
	Vector	m_vTargetDir = new Vector( 0.0f, 0.0f, 0.0f );
	Vector	m_vDistTotarget = new Vector( 0.0f, 0.0f, 0.0f );

	TrafficController()
	{
	}

	public void Init()
	{
		m_bActive = true;
		m_cActualTrafficPoint = m_cFirstTrafficPoint;
		m_cObject = m_cFirstTrafficPoint.cObjectToMove;
	}

	public boolean IsActive()
	{
		return( m_bActive );
	}

	public void Do( float fFrameStep )
	{
		if( IsActive() == false )
			return;

		m_vTargetDir.Set( m_cActualTrafficPoint.GetPos() );
		m_vTargetDir.fY = m_cActualTrafficPoint.GetPosY();
		m_vTargetDir.Sub( m_cObject.GetPositionVectorVolatile() );

		// close enough to the current point - advance to the next one or stop
		if( m_vTargetDir.Len() < 100.0f )
		{
			if( m_cActualTrafficPoint.cNextTr == null )
				m_bActive = false;
			else
				m_cActualTrafficPoint = m_cActualTrafficPoint.cNextTr;
		}

		m_vTargetDir.Normalize();
		m_cObject.SetPosition( m_cObject.GetPositionVectorVolatile().AddStatic( m_vTargetDir.MulStatic( fFrameStep * m_cFirstTrafficPoint.fLinearSpeed ) ) );
	}

}
