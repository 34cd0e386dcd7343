/**
 * Back end of the server browser. Acquire binds the IServersScannerInterface that receives list
 * and join callbacks, Enable and Disable switch the scanner, and mode, sorting, filters and
 * favourites shape the server list. Join and full-info requests each have a stop or cancel call
 * that pairs with them.
 */
public interface IServersScanner 
{
	public void Acquire(IServersScannerInterface cInterface);
	public void Enable();
	public void Disable();
	public void SwitchMode(int iMode);
	public void UpdateServers();
	public void RefreshServers();
	public void Sort(int col);
	public void SetFilters(ServersFilters filters);
	public void AddRemoveFavorites(NetServerInfo aServer);
	public void TryToJoinServer(NetServerInfo aServer);
	public void StopJoinServer();
	public void RequestJoinData(NetServerInfo aServer);
	public void RequestServerFullInfo(NetServerInfo aServer, IRequestServerFullInfoCallback aInterface);
	public void CancelRequestServerFullInfo(IRequestServerFullInfoCallback aInterface);
	public VerifyServerInfo VerifyServer(NetServerInfo aServer, NetServerJoinData aJoinData);
	public int GetMode();
	public ServersFilters GetFilters();
}
