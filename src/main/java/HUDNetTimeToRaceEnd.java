/**
 * Adds a race-end countdown label to the competitor rows. A null time hides it; otherwise x, y and
 * z are shown as "mm:ss.zz".
 */
public class HUDNetTimeToRaceEnd extends HUDNetCompetitors { 
	UIStatic m_cTimeToRaceEnd = null;
	void Init(TrackModule _Track, boolean bSpectator) {
		super.Init(_Track, bSpectator);
		m_cTimeToRaceEnd = (UIStatic)GetElem("ID_TIME_TO_RACE_END");
	}
	void UpdateTimeToRaceEnd(Vector vTime) {
		if(vTime == null) {
			m_cTimeToRaceEnd.Hide();
		}
		else {
			m_cTimeToRaceEnd.Show();
			int nMin = (int)vTime.fX;
			int nSec = (int)vTime.fY;
			int nSSec = (int)vTime.fZ;
			String sMin = "";
			String sSec = "";
			String sSSec = "";
			// Each field below 10 gets one leading zero, so (3, 7, 5) shows "03:07.05"; larger
			// values print in full.
			if(nMin < 10)
				sMin = "0";
			sMin += String.valueOf(nMin);	
			if(nSec < 10)
				sSec = "0";
			sSec += String.valueOf(nSec);
			if(nSSec < 10)
				sSSec = "0";
			sSSec += String.valueOf(nSSec);
			m_cTimeToRaceEnd.SetText(sMin + ":" + sSec + "." + sSSec);
		}
	}
}
