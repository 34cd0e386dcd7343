/**
 * State of the server browser's query of the master server; the join screen shows it.
 */
public class MSCommunicationState extends GameObject
{
	/**
	 * The four states, numbered 0 to 3, stored in m_nState and passed to the interface with a
	 * text.
	 */
	static final int		_NONE				=		0;
	static final int		_REQUESTING			=		1;
	static final int		_RECEIVING_DATA		=		2;
	static final int		_COMPLETE			=		3;

	/**
	 * Null until Acquire sets it; before then SetState only stores the state.
	 */
	IServersScannerInterface	m_cInterface = null;
	int		m_nState = _NONE;

	void Acquire( IServersScannerInterface cInterface )
	{
		m_cInterface = cInterface;
	}

	void SetState( int nState, String sText )
	{
		// The state is stored before the interface is told, so it is kept even when no interface
		// is set.
		m_nState = nState;
		if( m_cInterface != null )
			m_cInterface.SetScannerState( nState, sText );
	}

	void SetStateNone()
	{
		SetState( _NONE, "" );
	}

	void SetStateRequesting()
	{
		SetState( _REQUESTING, "&MenuNetMSRequesting&" );
	}

	void SetStateReceivingData()
	{
		SetState( _RECEIVING_DATA, "&MenuNetMSReceivingData&" );
	}

	void SetStateComplete()
	{
		SetState( _COMPLETE, "&MenuNetMSComplete&" );
	}
}
