/**
 * A player of a network game: the server keeps one for every host in the race and sends the list
 * to every client (RaceNetBase); the local player's own entry is bNetIsOwner. Outside a network
 * game the results screen builds one for each driver (nick only).
 */
public class NetPlayerInfo
{
	int			m_nNetId = -1;				// given by the server, unique in the network game
	int			m_nOwnerHostId = -1;		// host of the player, 0 for the host of the server
	boolean		bNetIsOwner = false;		// the local player
	String		m_sNick = "";
	boolean		m_bNickValid = false;
	String		m_sCarId = null;
	int			m_nState = EPlayerState._CONNECTING;
	int			m_nStartPosition = 0;
	int			m_nDriverNetId = 0;			// net id of the player's driver in the race, 0 without one
	int			m_nScore = -1;				// tournament points, -1 outside a tournament

	int GetNetId()
	{
		return m_nNetId;
	}

	int GetOwnerHostId()
	{
		return m_nOwnerHostId;
	}

	String GetNick()
	{
		return m_bNickValid ? m_sNick : "";
	}

	boolean IsReady()
	{
		return m_nState == EPlayerState._READY;
	}

	boolean IsRacing()
	{
		return m_nState == EPlayerState._RACING || m_nState == EPlayerState._FINISHED;
	}

	void SetStartPosition( int nPosition )
	{
		m_nStartPosition = nPosition;
	}

	/**
	 * The local player chose a car: the server learns it from the race.
	 */
	void SetCarId( String sCarId )
	{
		m_sCarId = sCarId;
		if( bNetIsOwner && RallyGame.s_cCurrentRace instanceof RaceNetBase )
			( (RaceNetBase)RallyGame.s_cCurrentRace ).OnMyPlayerInfoChanged();
	}

	/**
	 * The player's driver in the current race, null before the race starts.
	 */
	RaceDriver GetDriver()
	{
		Race cRace = RallyGame.s_cCurrentRace;
		if( m_nDriverNetId == 0 || cRace == null )
			return null;
		for( int i = 0; i < cRace.GetDriversCount(); i++ )
		{
			RaceDriver cDriver = cRace.GetDriver( i );
			if( cDriver != null && cDriver.GetNetId() == m_nDriverNetId )
				return cDriver;
		}
		return null;
	}

	/**
	 * Field order here must match MsgUnpack.
	 */
	void MsgPack( GameObject cMessager )
	{
		cMessager.MessagePackInt( m_nNetId );
		cMessager.MessagePackInt( m_nOwnerHostId );
		cMessager.MessagePackString( m_sNick );
		cMessager.MessagePackStringBool( m_sCarId );
		cMessager.MessagePackInt( m_nState );
		cMessager.MessagePackInt( m_nStartPosition );
		cMessager.MessagePackInt( m_nDriverNetId );
		cMessager.MessagePackInt( m_nScore );
	}

	void MsgUnpack( GameObject cMessager )
	{
		m_nNetId = cMessager.MessageUnPackInt();
		m_nOwnerHostId = cMessager.MessageUnPackInt();
		m_sNick = cMessager.MessageUnPackString();
		m_bNickValid = m_sNick != null;
		m_sCarId = cMessager.MessageUnPackStringBool( null );
		m_nState = cMessager.MessageUnPackInt();
		m_nStartPosition = cMessager.MessageUnPackInt();
		m_nDriverNetId = cMessager.MessageUnPackInt();
		m_nScore = cMessager.MessageUnPackInt();
	}

	NetPlayerShortInfo GetShortInfo()
	{
		NetPlayerShortInfo cInfo = new NetPlayerShortInfo();
		cInfo.m_nPlayerId = m_nNetId;
		cInfo.m_sNick = GetNick();
		CarInfo cCar = ( m_sCarId != null && RallyGame.GetGameLogic() != null ) ? RallyGame.GetGameLogic().FindCar( m_sCarId ) : null;
		cInfo.m_sCarName = ( cCar != null ) ? cCar.GetName() : "";
		cInfo.m_nScore = m_nScore;
		cInfo.m_nState = m_nState;
		return cInfo;
	}

	public String toString()
	{
		return "player " + m_nNetId + " '" + m_sNick + "' host " + m_nOwnerHostId + " state " + m_nState;
	}
}
