/**
 * Race type ids run 0-11 with no gaps. UNKNOWN (0) is the fallback.
 */
public class ERaceType extends Enum
{
	public static final int 	UNKNOWN 		= 0;					//unknown (should not be)
	
	public static final int 	NORMAL_RACE 	= 1;					//player competes with n-drivers versjese
	public static final int 	FREESTYLE_RACE 	= 2;					//player does something cool with his car
	public static final int 	TEST_DRIVE 		= 3;					//test drive is just that
	public static final int 	LAST_GOES_OUT 	= 4;					//last car goes out of the race
	public static final int 	ESCAPE_RACE 	= 5;					//race to escape the cops
	public static final int 	DRAG_RACE 		= 6;					//each driver competes with another by turn
	/**
	 * The id is 7 here, while the drifting tracers compare against their own m_nRaceType value.
	 */
	public static final int 	DRIFFTING 		= 7;					//time wheel movement to reach max points
	public static final int 	LEGAL_RACE 		= 8;					//NORMAL_RACE without weapons and turbo
	public static final int 	BRAKES_RACE 	= 9;					//to test car brakes (start from a high speed and try to stop)
	public static final int 	BURNING_RACE 	= 10;					//burn the rubber before drag
	public static final int 	BAJA_RACE 		= 11;					//new baja race 



	ERaceType(int v)
	{
		super(v);		
	}
	
	/**
	 * This returns lowercase display names. UNKNOWN and any value outside 1-11 both yield
	 * "unknown" through the shared default branch.
	 */
	static String GetNameNL( int nType )
	{
		switch( nType )
		{
		case NORMAL_RACE: 
			return "race";
					
		case FREESTYLE_RACE:
			return "free style";
			
		case TEST_DRIVE:
			return "test drive";
			
		case LAST_GOES_OUT :
			return "last goes out"; 
			
		case ESCAPE_RACE: 
			return "escape";
			
		case DRAG_RACE: 
			return "drag race";
			
		case DRIFFTING: 
			return "driffting";
			
		case LEGAL_RACE: 
			return "legal race";
			
		case BRAKES_RACE: 
			return "brakes race";
			
		case BURNING_RACE: 
			return "burning tyres";
			
		case BAJA_RACE: 
			return "baja race";
			
		case UNKNOWN:
		default: 
			return "unknown";			
		}
	} 

}
