/**
 * Holds the descriptive header of a replay: cup, track, player, car, weather, start hour, realism,
 * up to three AI driver names and the human driver's sensor list. The TrackModule constructor
 * fills the race-derived fields, while the AI names and sensor list are captured from the global
 * current race only when the replay is saved. SaveChunk and LoadChunk must handle the same eleven
 * values in the same order: sensors first, then cup, track, player, the three AI names, car,
 * weather, start hour as a float and realism as an int.
 */
public
class ReplayInfo 
{	
			String	m_sCupName			= "";
			String	m_sTrackName		= "";
			String	m_sPlayerName		= "";
			String	m_sCarName			= "";
			String	m_sWeather			= "";
			/**
			 * Defaults to 12 and stays so when no race is available to the constructor.
			 */
			float	m_fRaceStartHour	= 12;
			/**
			 * Stays -1 when there is no current player at construction time.
			 */
			int		m_iRealism			= -1;
			/**
			 * "xxx" is kept when fewer AI drivers than this slot exist at save time.
			 */
			String	m_sAI1				= "xxx";
			String	m_sAI2				= "xxx";
			String	m_sAI3				= "xxx";
			String  m_sSensors			= "xxx";
			
	ReplayInfo(){}
	
	/**
	 * Each field is set only when its source is non-null, and a null module leaves every default.
	 * The player and car names also need at least one driver; the player name comes from the human
	 * driver, while the car ID is taken from driver index 0.
	 */
	ReplayInfo(TrackModule cTrackModule )
	{
		if(cTrackModule==null)
		return ;
		if(cTrackModule.GetRace()!=null)
		m_sCupName	=	cTrackModule.GetRace().GetRaceInfo().m_sCupID;
		
		if(cTrackModule.GetRace()!=null)
		m_sTrackName	=	cTrackModule.GetRace().GetRaceInfo().m_sName;

		if(cTrackModule.GetRace()!=null && cTrackModule.GetRace().GetDriversCount()>0 )
		m_sPlayerName	=	cTrackModule.GetRace().GetHumanDriver().GetDriverInfo().m_sName;
		
		if(cTrackModule.GetRace()!=null && cTrackModule.GetRace().GetDriversCount()>0 )
		m_sCarName		=	cTrackModule.GetRace().GetDriver(0).GetDriverInfo().m_CarInfo.m_sID;

		if(cTrackModule.GetRace()!=null )
		m_sWeather		=	cTrackModule.GetRace().GetRaceInfo().m_sWeather;

		if(cTrackModule.GetRace()!=null)
		m_fRaceStartHour=	cTrackModule.GetRace().GetRaceInfo().m_fHour;
		
		if(RallyGame.ms_CurrentPlayer!=null)
		m_iRealism		=	RallyGame.ms_CurrentPlayer.GetRealism();
	}
	
	void 
	SaveChunk(FileChunk cFC)
	{
		// Reads the global current race rather than the module given to the constructor, so the AI
		// names and sensors reflect whatever race is current when saving.
		Race cRace	=	RallyGame.s_cCurrentRace;
		int nAjs	=	0;
		if ( cRace != null )
		{
			for ( int i = 0; i < cRace.GetDriversCount(); i++ )
			{
				RaceDriver cDriver = cRace.GetDriver(i);
				if ( cDriver != null && cDriver.GetDriverInfo() != null && cDriver.GetDriverInfo().IsAI())
				{
					// AI drivers fill the slots in driver-list order and any beyond the third are
					// counted but dropped; e.g. AI drivers at indices 1, 3, 4 and 6 fill AI1 to
					// AI3 from 1, 3 and 4, and 6 is ignored.
					switch(nAjs)
					{
						case 0 : m_sAI1	= cDriver.GetDriverInfo().m_sName; break;
						case 1 : m_sAI2	= cDriver.GetDriverInfo().m_sName; break;
						case 2 : m_sAI3	= cDriver.GetDriverInfo().m_sName; break;
						default: break;
					}
					nAjs++;
				}
			}
			m_sSensors = cRace.GetHumanDriver().SensorsGetList();
		}
		cFC.SaveString(m_sSensors);
		cFC.SaveString(m_sCupName);
		cFC.SaveString(m_sTrackName);
		cFC.SaveString(m_sPlayerName);
		cFC.SaveString(m_sAI1);
		cFC.SaveString(m_sAI2);
		cFC.SaveString(m_sAI3);
		cFC.SaveString(m_sCarName);
		cFC.SaveString(m_sWeather);
		cFC.SaveFloat(m_fRaceStartHour);
		cFC.SaveInt(m_iRealism);
	}

	void 
	LoadChunk(FileChunk cFC)
	{
		// Values are read back by position, so this order must mirror SaveChunk exactly.
		m_sSensors			= cFC.LoadString();
		m_sCupName			= cFC.LoadString();
		m_sTrackName		= cFC.LoadString();
		m_sPlayerName		= cFC.LoadString();
		m_sAI1				= cFC.LoadString();
		m_sAI2				= cFC.LoadString();
		m_sAI3				= cFC.LoadString();
		m_sCarName			= cFC.LoadString();
		m_sWeather			= cFC.LoadString();
		m_fRaceStartHour	= cFC.LoadFloat();
		m_iRealism			= cFC.LoadInt();
	}

}
