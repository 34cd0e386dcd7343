/**
 * Why a server cannot be joined: the title and the text of the dialog the join screen shows.
 */
public class VerifyServerInfo
{
	String	m_sTitle = null;
	String	m_sReason = null;

	VerifyServerInfo( String sTitle, String sReason )
	{
		m_sTitle = sTitle;
		m_sReason = sReason;
	}
}
