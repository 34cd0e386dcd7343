/**
 * A screen that shows the chat of a network game; the chat manager of the race (RaceNet.s_cChatManager)
 * hands it the new messages.
 */
public interface IChat
{
	/**
	 * A new message arrived, and the screen has every message before it.
	 */
	public void OnNewChatMsg( String sText, Vector vColor );
	/**
	 * The screen rebuilds its list from the whole history.
	 */
	public void UpdateChatList();
	/**
	 * Number of the last message the screen shows.
	 */
	public int GetLastChatMsgNumber();
}
