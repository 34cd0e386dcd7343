/**
 * Shows a race's race, lap, best-lap and 0-100 timers in four UI text elements, plus a race label
 * element, all looked up by ID in Init. Init has to run before any other method here, because the
 * element fields stay null until then. The update and set methods share one layout: the vector's
 * fX holds minutes, fY seconds and fZ the last field, and each part is cast to int and
 * zero-padded. For example, (2, 9, 45) shows "02:09.45". Freestyle races, test drives and races
 * with one lap hide the lap and best-lap elements through OneLapOnly.
 */
public abstract class HUDTimers extends HUDSpeed
{
	UIStatic m_cRaceTime = null;
	UIStatic m_cLapTime = null;
	UIStatic m_cBestLapTime = null;
	UIStatic m_c0100Time = null;
    UIStatic m_cLabelRaceTime = null;

	/**
	 * super.Init runs first. The GetElem lookups must come before the Reset calls, since each
	 * Reset writes to an element field.
	 */
	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);
		m_cTrack = _Track;

		m_cRaceTime = (UIStatic)GetElem("ID_RACE_TIMER");
		m_cLapTime = (UIStatic)GetElem("ID_LAP_TIMER");
		m_cBestLapTime = (UIStatic)GetElem("ID_BEST_LAP");
		m_c0100Time = (UIStatic)GetElem("ID_0_100_TIMER");
        m_cLabelRaceTime = (UIStatic)GetElem("ID_LABEL_A_RACE");

		ResetBestTime();
		ResetLapClock();
		ResetRaceTime();
		Reset0100Time();

		if(RallyGame.GetGameLogic().IsCurrentRaceATestDrive())
			m_c0100Time.Hide();
		else 
			m_c0100Time.Hide();
		// A race with exactly one lap gets the same hiding that the freestyle and test-drive
		// set-ups apply.
		if(_Track.GetRace().GetRaceInfo().GetLapsCount() == 1)
			OneLapOnly();
	}

	void InitHUDFreestyleRace(boolean bSpectator)
	{
		super.InitHUDFreestyleRace(bSpectator);
		OneLapOnly();
	}

	void InitHUDTestDrive(String sMapPath, boolean bSpectator)
	{
		super.InitHUDTestDrive(sMapPath, bSpectator);
		OneLapOnly();
	}

	void OneLapOnly()
	{
		m_cLapTime.Hide();
		m_cBestLapTime.Hide();
	} 

	void UpdateRaceTime(Vector vTime)
	{
		// The casts truncate toward zero, so 9.99 seconds shows as "09".
		int nMin = (int)vTime.fX;
		int nSec = (int)vTime.fY;
		int nSSec = (int)vTime.fZ;

		String sMin = "";
		String sSec = "";
		String sSSec = "";

		// Padding is added only below 10 and never trims, so 123 minutes shows "123" and a
		// negative value gets a leading "0", as in "0-5".
		if (nMin < 10)
			sMin = "0";
		sMin += String.valueOf(nMin);
		if (nSec < 10)
			sSec = "0";
		sSec += String.valueOf(nSec);
		if (nSSec < 10)
			sSSec = "0";
		sSSec += String.valueOf(nSSec);

		m_cRaceTime.SetText(sMin + ":" + sSec + "." + sSSec);
	}

	void ResetRaceTime()
	{
		// This placeholder puts a colon in both places, unlike the "mm:ss.xx" layout that the
		// update methods write.
		m_cRaceTime.SetText("--:--:--");
	}

	void Reset0100Time()
	{
		m_c0100Time.SetText("00:00:00");
	}

	void SetText(String Text)
	{
		m_cRaceTime.SetText(Text);
	}

	void ResetLapClock()
	{
		m_cLapTime.SetText("--:--:--");
	}

	/**
	 * Uses the same formatting as UpdateRaceTime but writes to the lap element.
	 */
	void UpdateLapClock(Vector vTime)
	{
		int nMin = (int)vTime.fX;
		int nSec = (int)vTime.fY;
		int nSSec = (int)vTime.fZ;

		String sMin = "";
		String sSec = "";
		String sSSec = "";

		if (nMin < 10)
			sMin = "0";
		sMin += String.valueOf(nMin);
		if (nSec < 10)
			sSec = "0";
		sSec += String.valueOf(nSec);
		if (nSSec < 10)
			sSSec = "0";
		sSSec += String.valueOf(nSSec);

		m_cLapTime.SetText(sMin + ":" + sSec + "." + sSSec);
	}

	void ResetBestTime()
	{
		m_cBestLapTime.SetText("--:--:--");
	}

	/**
	 * Uses the same formatting as UpdateRaceTime but writes to the best-lap element.
	 */
	void SetBestTime(Vector vTime)
	{
		int nMin = (int)vTime.fX;
		int nSec = (int)vTime.fY;
		int nSSec = (int)vTime.fZ;

		String sMin = "";
		String sSec = "";
		String sSSec = "";

		if (nMin < 10)
			sMin = "0";
		sMin += String.valueOf(nMin);
		if (nSec < 10)
			sSec = "0";
		sSec += String.valueOf(nSec);
		if (nSSec < 10)
			sSSec = "0";
		sSSec += String.valueOf(nSSec);

		m_cBestLapTime.SetText(sMin + ":" + sSec + "." + sSSec);
	}

	/**
	 * Uses the same formatting as UpdateRaceTime but writes to the 0-100 element.
	 */
	void Set0100Time(Vector vTime)
	{
		int nMin = (int)vTime.fX;
		int nSec = (int)vTime.fY;
		int nSSec = (int)vTime.fZ;

		String sMin = "";
		String sSec = "";
		String sSSec = "";

		if (nMin < 10)
			sMin = "0";
		sMin += String.valueOf(nMin);
		if (nSec < 10)
			sSec = "0";
		sSec += String.valueOf(nSec);
		if (nSSec < 10)
			sSSec = "0";
		sSSec += String.valueOf(nSSec);

		m_c0100Time.SetText(sMin + ":" + sSec + "." + sSSec);
	}

	public void SGUpdate()
	{
        // The 0-100 display goes back to zero after the base class restores its state.
        super.SGUpdate();
		Reset0100Time();
  	}
}
