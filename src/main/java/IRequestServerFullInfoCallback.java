/**
 * Receives the answer of a server to IServersScanner.RequestServerFullInfo.
 */
public interface IRequestServerFullInfoCallback
{
	public void ReceivedServerFullInfo( NetServerFullInfo cInfo );
	/**
	 * The server refused: nServerVersion is its game version, nReason why it refused.
	 */
	public void ServerFullInfoDanied( int nServerVersion, int nReason );
}
