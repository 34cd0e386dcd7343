/**
 * Shows up to four competitor rows, each made of a time label and a nick label. Init looks up
 * ID_PLAYER_1 to ID_PLAYER_4 and their _NICK labels and hides them all. UpdateNetCompetitors fills
 * rows from parallel arrays of names, times and status codes, hides rows with a null name and rows
 * past the array, and colours each row from its status.
 */
public class HUDNetCompetitors extends HUDBase {
	/**
	 * Status codes combine by OR: the low bit marks a row that is not the owner, and 0x100 marks
	 * an invalid time, giving 0x000, 0x001, 0x100 or 0x101.
	 */
	static final int  _PLAYER_STATUS_OWNER    = 0x00000000;
	static final int  _PLAYER_STATUS_NOTOWNER = 0x00000001;
	static final int  _TIME_STATUS_VALID      = 0x00000000;
	static final int  _TIME_STATUS_NOTVALID   = 0x00000100;
	/**
	 * Invalid times use 0.75 in place of 1 in the lit channels, dimming the owner's yellow and the
	 * others' white.
	 */
	static final float sm_fGreyed = 0.75f;
	static final Vector _TEXT_COLOR_OWNER_VALID      = new Vector(1.f,         1.f,         0.f);
	static final Vector _TEXT_COLOR_NOTOWER_VALID    = new Vector(1.f,         1.f,         1.f);
	static final Vector _TEXT_COLOR_OWNER_NOTVALID   = new Vector(sm_fGreyed,  sm_fGreyed,  0.f);
	static final Vector _TEXT_COLOR_NOTOWER_NOTVALID = new Vector(sm_fGreyed,  sm_fGreyed,  sm_fGreyed);

	UIStatic[] m_tPlayersTimes;
	UIStatic[] m_tPlayersNicks;

//alloc
	{
		// Four slots match the four ID_PLAYER_ elements that Init looks up, and every loop is
		// bounded by these lengths.
		m_tPlayersTimes = new UIStatic[4];
		m_tPlayersNicks = new UIStatic[4];
	}

	void Init(TrackModule _Track, boolean bSpectator) {
		for(int i = 1; i <= 4; i++) {
			m_tPlayersTimes[i-1] = (UIStatic)GetElem("ID_PLAYER_" + i);
			m_tPlayersTimes[i-1].Hide();
			m_tPlayersNicks[i-1] = (UIStatic)GetElem("ID_PLAYER_" + i + "_NICK");
			m_tPlayersNicks[i-1].Hide();
		}
	}
	void UpdateNetCompetitors(String [] aCompetitors, String [] aCompetitorsTimes, int [] aCompetitorsStatus) {
		int nRaceType = 0;
		// Outside network races the human car's tracer picks the mode. Is(1) selects type 1: times
		// are not written, they are right-aligned, and colours ignore validity. Is(3) returns
		// before any row is touched.
		if (!(RallyGame.s_cCurrentRace instanceof RaceNet))  
		{
			ICarTracer cCarTracer = RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer();
			if(cCarTracer.Is(1)) 
				nRaceType = 1;
			if(cCarTracer.Is(3)) {
				nRaceType = 2;
				for(int i = 0; i < aCompetitors.length; i++) {
				}
				return ;
			}
		}
		if(aCompetitors == null)
			return;
		// The time and status arrays are read at the same index, so they must be at least as long
		// as the names up to the four-row bound.
		for(int i = 0; i < aCompetitors.length && i < m_tPlayersTimes.length; i++) {
			if(aCompetitors[i] == null) {
				m_tPlayersTimes[i].Hide();
				m_tPlayersNicks[i].Hide();
				continue;
			}
			m_tPlayersTimes[i].Show();
			m_tPlayersNicks[i].Show();
			if(nRaceType != 1)
				m_tPlayersTimes[i].SetText(aCompetitorsTimes[i]);
			m_tPlayersNicks[i].SetText("  " + aCompetitors[i]);
			if(nRaceType == 1) 
				m_tPlayersTimes[i].SetTextPosFlags(ESpriteText.HORIZ_RIGHT | ESpriteText.VERT_MIDDLE);  
			Vector vTextColor = null;

			if(nRaceType == 1) 
			{
				// In type 1 the validity bit is ignored: 0x100 and 0x101 get the same full colours
				// as 0 and 1. Any other status leaves the colour null.
				switch(aCompetitorsStatus[i])
				{
				case _PLAYER_STATUS_OWNER:	vTextColor = _TEXT_COLOR_OWNER_VALID;
											break;
				case _PLAYER_STATUS_NOTOWNER:	vTextColor = _TEXT_COLOR_NOTOWER_VALID;
											break;
				case _TIME_STATUS_NOTVALID | _PLAYER_STATUS_OWNER:	vTextColor = _TEXT_COLOR_OWNER_VALID;
																	break;
				case _TIME_STATUS_NOTVALID | _PLAYER_STATUS_NOTOWNER:	vTextColor = _TEXT_COLOR_NOTOWER_VALID;
																	break;
				}
			}else
			{
				switch(aCompetitorsStatus[i])
				{
				case _PLAYER_STATUS_OWNER:	vTextColor = _TEXT_COLOR_OWNER_VALID;
											break;
				case _PLAYER_STATUS_NOTOWNER:	vTextColor = _TEXT_COLOR_NOTOWER_VALID;
											break;
				case _TIME_STATUS_NOTVALID | _PLAYER_STATUS_OWNER:	vTextColor = _TEXT_COLOR_OWNER_NOTVALID;
																	break;
				case _TIME_STATUS_NOTVALID | _PLAYER_STATUS_NOTOWNER:	vTextColor = _TEXT_COLOR_NOTOWER_NOTVALID;
																	break;
				}
			}
			m_tPlayersTimes[i].SetTextColorV(vTextColor);
			m_tPlayersNicks[i].SetTextColorV(vTextColor);		
		}
		// Rows from the array length up to four are hidden, so two names hide rows 2 and 3. When
		// there are four or more names, this loop does nothing.
		for(int i = aCompetitors.length; i < m_tPlayersTimes.length; i++) {
			m_tPlayersTimes[i].Hide();
			m_tPlayersNicks[i].Hide();
		}
	}
}
