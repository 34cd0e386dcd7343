// Interface used for making connection between Menu and ServersScanner
//--------------------------------------------------------------------
public interface IServersScannerInterface 
{
	// Called by ServersScanner when it needs to clear the list of servers displayed in the list-box
	//---------------------------------------------------------------------------------------------
	public void ClearServersList();
	// Called in order to add new server to the list-box
	//--------------------------------------------------
	public void AddServerToList(NetServerInfo aServer);
	// Called in order to remove server from the list-box
	//---------------------------------------------------
	public void RemoveServerFromList(NetServerInfo aServer);
	// Called after server info has been refreshed
	//--------------------------------------------
	public void RefreshServerOnList(NetServerInfo aServer, int iServerIndex);
	// Informs interface about current scanner state
	//-------------------------------------------------------
	public void SetScannerState(int iState, String sWinSkinE);
	// Called after join-server request has been granted
	//------------------------------------------------------------------------------------------------------
	public void ApproveJoinServer(NetServerInfo aServer);
	// Called by ServersScanner when it has received join data as a result of join server request
	//-------------------------------------------------------------------------------------------
	public void ReceivedJoinData(int iCode, int iEntryKey, RaceInfo aRaceInfo, NetServerSettings aServerSettings);
	// Called by ServersScanner if it has received YouAreNotAuthorized operation
	//---------------------------------------------------------------------
	public void YouAreNotAuthorized();
	//-----------------------------------------------------------------
	public void CantJoinServerGameOver();
	// Called by ServersScanner when it has received full server info
	//---------------------------------------------------------------
	public void ReceivedServerFullInfo(NetServerFullInfo aInfo);
	// Called by ServersScanner when request for full server info has bee deny by the server
	//--------------------------------------------------------------------------------------
	public void ServerFullInfoDanied(int nCode, int iReason);
	// For Internet Filter properties display
	//---------------------------------------
	public void EnableServersFiltersButtons(boolean bDoEnable);
	public void SetServersFiltersOn(boolean bIsOn);
	// Save IP of currently selected server 
	//--------------------------------------
	public void RememberSelectedServerIP();
	/**
	 * Counterpart of RememberSelectedServerIP, which saves the IP this uses.
	 */
	public void RestoreSelectedServer();
}
