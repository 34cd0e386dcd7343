public class EFinishRaceMode
{
	static final int 		_NORMAL						=		0;	//Normal finish race mode
	static final int		_TIME_OUT					=		1;	//Time of broke down time
	static final int		_FORCED						=		2;	//Force this race to finish
	static final int		_RESTART_RACE				=		3;	//Restart last race again
	static final int		_NEXT_RACE					=		4;	//Go to next race
	static final int		_NEXT_MAP					=		5;	//Go to next map
	static final int		_TIME_OUT_FAIL				=		6;				
	
	
	/**
	 * Only normal, time-out and forced finishes count as success. Restart, next race, next map and
	 * _TIME_OUT_FAIL (6) do not.
	 */
	static boolean IsSuccesfull( int nMode )
	{
		if( nMode == _NORMAL || nMode == _TIME_OUT || nMode == _FORCED )
			return true;
		
		return false;
			
	}
	

}
