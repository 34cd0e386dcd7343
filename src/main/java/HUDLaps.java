/**
 * Drives the HUD lap counter. Init looks up the current-lap and total-lap text widgets, seeds them
 * with "1" and "/1", and shows the laps panel only when the race reports a positive lap count. The
 * mode-specific init methods hide that panel again. SetLap and SetNumberOfLaps later rewrite the
 * two texts and do nothing until the widgets have been found.
 */
public abstract class HUDLaps extends HUDGears
{
	UIStatic	m_cActualLap;
	UIStatic	m_cTotalLaps;		// informacja o sumie okr¿¿eñ


	// ~~~~ INIT ~~~~

	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);

		m_cActualLap = (UIStatic)GetElem("ID_LAP_ACTUAL");
		m_cTotalLaps = (UIStatic)GetElem("ID_TOTAL_LAPS");
		
		m_cActualLap.SetText("1");
		m_cTotalLaps.SetText("/1");

		if (_Track.GetRace().GetRaceInfo().GetLapsCount() > 0)
			GetElem("ID_LAPS").Show();
		else
			GetElem("ID_LAPS").Hide();
	}



	void InitHUDFreestyleRace(boolean bSpectator)
	{
		super.InitHUDFreestyleRace(bSpectator);

		GetElem("ID_LAPS").Hide();
	}

	void InitHUDLegalRace(boolean bSpectator)
	{
		GetElem("ID_LAPS").Hide();
		GetElem("ID_RANK").Hide();
	}

	void InitHUDBaja(boolean bSpectator)
	{
		GetElem("ID_LAPS").Hide();
	}

	void InitHUDTestDrive(String sMapPath, boolean bSpectator)
	{
		super.InitHUDTestDrive(sMapPath, bSpectator);

		GetElem("ID_LAPS").Hide();
	}


	// ~~~~ PROCESS BLOCK ~~~~

	void SetLap(int iLap)
	{
		if (m_cActualLap != null)
			m_cActualLap.SetText(iLap + "");
	}

	void SetNumberOfLaps(int iLaps)
	{
		// The total is written as "/" plus the count, so 5 becomes "/5", in the same form as the
		// "/1" seeded in Init.
		if (m_cTotalLaps != null)
			m_cTotalLaps.SetText("/" + iLaps);
	}
}
