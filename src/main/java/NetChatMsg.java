/**
 * One line of the chat of a network game.
 */
public class NetChatMsg
{
	String	m_sText = "";
	Vector	m_vColor = null;

	NetChatMsg( String sText, Vector vColor )
	{
		m_sText = sText;
		m_vColor = vColor;
	}
}
