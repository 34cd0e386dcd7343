/**
 * This file store global list of chunk defines.
 *
 * NOTE: please use a proper starting number:
 *
 * 0001 - 0999 : GameObject classes and the like (ancestor classes)
 * 1000 - 1999 : Entitys and other derivates
 * 2000 - 2999 : ERPG
 *
 */

 
 
public class EXRSGChunks
{
	/**
	 * Chunk ids tag saved or replay data, so changing an existing value breaks data written with
	 * the old one.
	 */
	static final int	_CHK_CARREPLAYABLE	=	1001;
	static final int	_CHK_TRACKMODULE	=	1002;
	static final int	_CHK_RACE			=	1003;
	static final int	_CHK_RACETIMER		=	1004;
	static final int	_CHK_RACEDRIVER		=	1005;
	static final int	_CHK_HUMANRACEDRIVER=	1006;
	static final int	_CHK_TRACKDESCRIPTION=	1007;
	static final int	_CHK_TRACKPOINT		=	1008;
	static final int	_CHK_CARINRACE		=	1009;
	static final int	_CHK_WV_VEHICLE		=	1010;
	static final int	_CHK_RACE_TYPE		=	1019;	// race type replay
	static final int	_CHK_WV_ODEVEHICLE	=	1011;
	static final int	_CHK_CAR			=	1012;
	static final int	_CHK_RACE_TRACER	=	1013;
	static final int	_CHK_TRACK_POINT	=	1014;
	static final int	_CHK_RACE_TRACER_NORMAL	=	1015;
	static final int	_CHK_RACE_TRACER_FREESTYLE	=	1016;
	
	/**
	 * Ids in the 2000 range follow the header's rule for their group.
	 */
	static final int	_CHK_PLAYER			=	2001;
	static final int	_CHK_SETTINGS		=	2002;
	static final int	_CHK_GARAGE			=	2003;
	static final int	_CHK_CARINFO			=	2004;
	static final int	_CHK_CAR_PART		=	2005;
	static final int	_CHK_INPUTSETTINGS	=	2006;
	static final int	_CHK_CARSETUPOPTION	=	2007;
	static final int	_CHK_DEALER_CARS	=	2008;	
	static final int	_CHK_HIGHSCORE		=	2009;	
	static final int	_CHK_CARINFO_2		=	2010;
	static final int	_CHK_CAR_PART_2		=	2011;
	static final int	_CHK_HIGHSCORE2		=	2012;
	static final int	_CHK_SETTINGS_2		=	2013;
	static final int	_CHK_TYRES			=	2014;
	static final int	_CHK_RACES			=	2015;
	static final int	_CHK_SPECIAL_RACES	=	2016;

	/**
	 * New ids must differ from every id above.
	 */
	static final int	_CHK_START_MACHINE	=	1020;
	static final int 	_CHK_WEATHER		=	1021;
	static final int 	_CHK_SENSOR_EVENT	=	1017;
	static final int 	_CHK_DESTROYABLE	=	1018;
}
