/**
 * Prepares and starts a network game server from static state. Init must run first: it stores
 * running info built from the internet, dedicated and password choices, makes sure a profile
 * exists by creating "Player" if needed, and saves the internet flag into the server settings.
 * CreateServer then reloads those settings, applies them and asks the engine to open the server. A
 * non-null cServerInfo marks creation in progress and is what IsCreating, IsDedicated and
 * IsInternetGame report on; Zero clears it.
 */
public class ServerCreator
{
	static NetServerRunningInfo	cServerInfo	=	null;
	
	static
	boolean IsCreating()
	{
		if ( cServerInfo != null )
		return true;
		return false;
	}
	
	static
	void Init( 	boolean 				bInternetGame,
							boolean 				bDedicated,
							String					sPassword		)
	{
		cServerInfo									=	new NetServerRunningInfo( bInternetGame,bDedicated,sPassword);
		MasterServersManager.Init();
		if(!RallyGame.CheckIfCurrentProfileExist()){
			String sPlayer = "Player";
			RallyGame.ForcePlayer(sPlayer);
			MenuChoosePlayer.SaveLastProfileScript(sPlayer);
		}		
		String sNick = RallyGame.ms_CurrentPlayer.m_sPlayerName;
		cServerInfo.SetPlayerName( sNick );
		NetServerSettings cServerSettings = new NetServerSettings(); 
			cServerSettings.Load();
		   
			cServerSettings.m_bInternet = cServerInfo.IsInternet();
			cServerSettings.Save();
			RaceNetBase.CleanTournament();	
	}
	
	static
	void Zero()
	{
		cServerInfo		=	null;
	}
	
	static
	boolean IsDedicated()
	{
		if ( cServerInfo != null )
		return cServerInfo.IsDedicated();
		return false;
	}


	/**
	 * Needs Init first because it reads cServerInfo. A non-dedicated server gets one fewer player
	 * slot, e.g. 8 becomes 7. The password is passed only when the info's password flag is set,
	 * otherwise an empty string. The last argument is 0 for internet games and 1 otherwise.
	 */
	static
	boolean CreateServer()
	{
		GameObject.CrashLogInfo( "[MenuNetCreateGame.CreateServer] CreatingServer..." + '\n');
	
			NetServerSettings cServerSettings = new NetServerSettings(); 
			cServerSettings.Load();
			
			if ( cServerInfo.m_sPassword != null )
			cServerSettings.SetPassword( cServerInfo.m_sPassword );
		    
			
			cServerSettings.m_bDedicated = GameObject.IsDedicatedServer();
			cServerSettings.m_bInternet	 = cServerInfo.IsInternet();
			
			cServerSettings.Save();
		    
			cServerInfo.ApplyServerSettings( cServerSettings );
			
			int			nResult	=	GameObject.CreateServer( cServerInfo.m_sServerName,
		        													 cServerInfo.m_nPort,
		        													 cServerInfo.m_nMaxPlayers	-	( cServerSettings.m_bDedicated?0:1), 
		        													 (cServerInfo.m_bPassword?cServerSettings.m_sPassword:""),
		    														 ( cServerInfo.IsInternet() ? 0 : 1 ) 
		    														 );
		    
		    // A nonzero result counts as success; the server state is then set, and internet games
		    // are also registered with the master client.
		    if ( nResult != 0 )
		    {
		        GameObject.CrashLogInfo( "Server created successful. Port "+cServerInfo.m_nPort + '\n');
		        
		        GameObject.SetServerState(1, RallyGame.m_sRaceToStart );
				
		        if ( cServerInfo.IsInternet() )
		        {
		        	MasterClient	cMasterClient	=	MasterClient.GetMasterClient();
		        	cMasterClient.NewGameServer(	cServerInfo.m_nPort,
		        									0,
		        									262144,
		        									"ver1.0.0" );    
		        }
		        
		        return true;
		    }
		    else
		    {
		        GameObject.CrashLogInfo( "Creating server failed.\n" );
		        GameObject.CrashLogError( "[MenuNetCreateGame.CreateServer] Error! Couldn't create server." + '\n');
		        return false;
		    }
	}
	
	
	static public boolean IsInternetGame()
	{
		if ( cServerInfo != null && cServerInfo.IsInternet() )
		return true;
		return false;
	}

	/**
	 * Needs cServerInfo to be non-null; returns one race info per running game, in the same order.
	 */
	static java.util.Vector GetRacesVector()
	{
		java.util.Vector	vRaces			=	new java.util.Vector();
		NetGameRunningInfo	cInfo			=	null;
		
		for( int i = 0; i < cServerInfo.m_aGameInfo.size(); i++ )
		{
			cInfo						=	(NetGameRunningInfo) cServerInfo.m_aGameInfo.elementAt(i);
	
			vRaces.addElement( cInfo.m_cRaceInfo );
		}
		
		return vRaces;
	}

}
