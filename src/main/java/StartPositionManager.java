/**
 * Gives ready network players 1-based start positions: Init either numbers them by list order in
 * ghost mode or scatters them into random positions, writing each result into the player's info,
 * and GetPos answers later per host. Init must run before GetPos.
 */
public class StartPositionManager
{
	StartPosition [] m_aPlayerPositions = null;
	boolean m_bGhostMode = false;

	boolean m_bInitialized = false;
	boolean IsInitialized(){return m_bInitialized;}
	
	void Clear()
	{
		m_bInitialized = false;
	}
	
	void Init(NetPlayerInfoList cPlayerList, boolean bGhostMode)
	{
		m_bInitialized = true;
		GameObject.CrashLog("StartPositionManager.Init bGhostMode = " + bGhostMode);
		m_bGhostMode = bGhostMode;

		// Init players
		int nPlayers = cPlayerList.GetReadyPlayersCnt();

		GameObject.CrashLogInfo("StartPositionManager.Init for " + nPlayers + " players\n");

		if(nPlayers <= 0)
		{
			m_aPlayerPositions = null;
			GameObject.CrashLogError("StartPositionManager.Init for " + nPlayers + " players failed\n");
			return;
		}

		m_aPlayerPositions = new StartPosition[nPlayers];

		int nPlayer = 0;
		for(int i = 0; i < cPlayerList.GetSize(); ++i)
		{
			NetPlayerInfo cPlayerInfo = cPlayerList.GetPlayerInfoAt(i);

			if(!cPlayerInfo.IsReady())
			{
				// Players that are not ready get Integer.MAX_VALUE instead of a start position.
				cPlayerInfo.SetStartPosition(Integer.MAX_VALUE);
				continue;
			}

			if(m_bGhostMode)
			{
				// Simply place players in start position
				// according to their position after host list
				// modified
				cPlayerInfo.SetStartPosition(i + 1);  // use 1 based positioning
				continue;
			}

			m_aPlayerPositions[nPlayer++] = new StartPosition(cPlayerInfo.GetOwnerHostId());
		}

		if(m_bGhostMode)
		{
			GameObject.CrashLogInfo("StartPositionManager.Initalized in ghost mode\n");
			return;
		}

		// Init positions randomly
		GameObject.ResetRandomFromTime();
		GameObject.RandomInt((int)GameObject.GetAbsoluteTime());
		int nPos = 1;
		for(nPos = 1; nPos <= nPlayers; ++nPos)
		{
			int nIndex = GameObject.RandomInt(nPlayers);

			// The loop treats position 0 as an unfilled slot; probing forward with wrap-around
			// always finds one because fewer than nPlayers slots are filled, e.g. with 3 players
			// and slot 1 taken, index 1 moves on to 2.
			while(m_aPlayerPositions[nIndex].GetPosition() != 0)
			{
				nIndex = (nIndex + 1)%nPlayers;
			}

			StartPosition cPlayerPosition = m_aPlayerPositions[nIndex];
			cPlayerPosition.SetPosition(nPos);

			NetPlayerInfo cPlayerInfo = cPlayerList.GetPlayerInfoByOwnerHostId(cPlayerPosition.GetOwnerHostId());
			if(cPlayerInfo != null)
			{
				cPlayerInfo.SetStartPosition(nPos);
			}
		}

		// Log
		String sPos = "";
		for(int i = 0; i < m_aPlayerPositions.length; ++i)
		{
			sPos += " " + m_aPlayerPositions[i];
		}
		GameObject.CrashLogInfo("StartPositionManager.Initalized: " + sPos);
	}

	int GetPos(int nHostId)
	{
		if(m_bGhostMode)
		{
			return 1;
		}

		for(int i = 0; i < m_aPlayerPositions.length; ++i)
		{
			if(m_aPlayerPositions[i].GetOwnerHostId() == nHostId)
			{
				return m_aPlayerPositions[i].GetPosition();
			}
		}

		GameObject.CrashLogError("Can't find pos for host " + nHostId + "\n");
		// An unknown host is logged and falls back to position 1, the same value ghost mode
		// returns.
		return 1;
	}
}
