public class NetSettings
{
	public final static int	PacketLen = 1400;
	public static int	ClientPortFirst			 = 28107;
	/**
	 * Inclusive range, giving 8 client ports.
	 */
	public static int	ClientPortLast   		 = 28114;

		// TCP port authorizing and getting streams GSs    
	public final static int AServerPort	 = 28101;

	   // Game lists serwer - UDP transmission game list	  
	public final static int GLServerPort			 = 28102;

	// Adresy serwerow. IP lub domeny
	public static String AServerAddress[] = { "AuthServer.racing.example", "AuthServer1.racing.example", "AuthServer2.racing.example" };
	public static String GLServerAddress[] = { "gamelistserver.racing.example", "gamelistserver1.racing.example", "gamelistserver2.racing.example" };

	public static float ServerAnswerTimeOut	 = 30.0f; //30 sek.

	public static byte Digest1 = 0x4f;	
	public static byte Digest2 = (byte) 0x9f;	


    /**
     * Base unit of 120 s: FREE and IS_GC allow 720 s of silence, IS_GS 1800 s.
     */
    public final static int BufforForOneServer = 2*60;
	public final static int DisactivityTime_WAITING_KEY = 10;				 	//sec			
	public final static int DisactivityTime_NOT_AUTHORIZED = 10;			 	//sec
	public final static int DisactivityTime_WAITING_AUTHORIZATION = 10;			//sec
	public final static int DisactivityTime_FREE = 6 * BufforForOneServer;		//sec
	public final static int DisactivityTime_IS_GS = 15 * BufforForOneServer;	//sec
	public final static int DisactivityTime_IS_GC = 6 * BufforForOneServer;		//sec

	public final static int Time_ADD_AGAIN = 20; //sec

	// GameServer get game list timeout
	public final static int Timeout_GAME_LIST = 20000; //millisec

	/**
	 * Activity is sent every 360 s when free and every 120 s when connected, well inside the
	 * matching inactivity limits above.
	 */
	public final static int ActivityTime_FREE = 6 * 60;		//6 minut;
	// czas co ile GS wysyla aktywnosc (tylko po polaczeniu).
	public final static int ActivityTime_IS_GS = 2 * 60;	//2 minuty;
	public final static int ActivityTime_IS_GC = 2 * 60;	//2 minuty;

	// w przypadku braku ponownej odpowiedzi - kilka powtorzen
	public final static int DisactivityTime_ActivityRequest = 5; //5 sec
	public final static int MaxActivityRequestTry = 2; 

}
