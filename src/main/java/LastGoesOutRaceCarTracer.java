/**
 * Runs elimination races. Each checkpoint records times and updates the HUD as in a normal race.
 * It then drops out the car whose place equals 2 plus the lap count minus the current lap. A
 * dropped car stops, cannot respawn, and halts its AI or shows the wasted text. m_bWasted limits
 * this to once per race, and StartRace clears it.
 */
public class LastGoesOutRaceCarTracer extends NormalRaceCarTracer
{
	boolean m_bWasted = false;
	
	public void StartRace ()
	{
		super.StartRace();
		// Reset after the base start so every new race begins with the car still in.
		m_bWasted = false;
	}
	
	public void CheckpointPassed(int iCheckpointIndex, int iTrackCheckpointIndex)
	{		
		if (m_Car != null)
			m_Car.CheckpointPassed(iCheckpointIndex, iTrackCheckpointIndex);

		// Index 0 is the start crossing, so it never counts as ending a lap.
		boolean bEndLap = (m_iCurrTrackCheckpointIndex > 0) && m_TrackDesc.IsLapCheckpoint(iCheckpointIndex); 
		
		if (!m_Car.IsPlayingReplay())
		{
						
			float fTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
			CheckpointTime cCheck = NewCheckpointTime(fTime, m_iCurrTrackCheckpointIndex, bEndLap);
			
			m_Car.GetRace().GetRaceTracer().NewCheckpointBestTime (fTime, m_iCurrTrackCheckpointIndex, bEndLap);
			if (cCheck != null && m_iCurrTrackCheckpointIndex > 0)
			{
				float fBestTime = m_RaceTracer.GetBestTimeInCheckpoint(m_iCurrTrackCheckpointIndex);
				UpdateHUDCheckpointPassed(bEndLap, cCheck, fBestTime);
				if (m_Car.bNetIsOwner)
					CheckpointSound(fTime, fBestTime);
			}
		}

		if (m_TrackDesc.IsFinishCheckpoint(m_iCurrTrackCheckpointIndex)) 
			if (!m_Car.IsPlayingReplay())
				m_RaceTracer.DriverFinishedTheRace(m_Car.GetDriver());

		// Advanced after the finish test, so that test checks the checkpoint just passed.
		m_iCurrTrackCheckpointIndex++;
		m_Car.GetRace().UpdateHudRank();

		// A car that is already out still gets timing updates but is never dropped again.
		if (m_bWasted)
			return;

		int place = m_Car.GetDriver().GetPlace();
		int lap = GetCurrentLap();

		// the car whose place matches the remaining places for this lap drops out
		int lapbase = 2+GetRaceLapsCount();
		if (lapbase-lap == place)
		{
			m_Car.StopAfterRaceFinish();
			m_Car.m_bRespawnEnabled = false;
			m_bWasted = true;
			
			if (m_Car.GetDriver().m_DriverInfo.IsAI())
			{
				((AIController)m_Car).m_bStop = true;
			}
			else
			{
				m_iTextToSet = _TEXT_CHECKPOINT_WASTED;
				// Cancels any pending hide so the new text stays up for the full second.
				m_Car.DisableCallMethod("HideCheckpointPassed");
				m_Car.CallMethodIn("HideCheckpointPassed", 1.0f);
				m_bShowCheckpointPassed = true;
			}
		}
	}

	public void UpdateCheckpoint(boolean bCheckpointPassed)
	{
		if (bCheckpointPassed)
		{
			m_iTextToSet = _TEXT_CHECKPOINT_PASSED;
			m_Car.DisableCallMethod("HideCheckpointPassed");
			m_Car.CallMethodIn("HideCheckpointPassed", 1.0f);
			m_bShowCheckpointPassed = true;
		}
		
		else
		{
			// A missed checkpoint takes priority over both the passed and wasted texts.
			if (m_iDiffToCurrCheckpointIndex > 0) 
			{
				m_iTextToSet = _TEXT_CHECKPOINT_MISSED;
			}
			else if (m_bShowCheckpointPassed)
			{
				if (m_bWasted)
				{
					m_iTextToSet = _TEXT_CHECKPOINT_WASTED;
				}
				else
					m_iTextToSet = _TEXT_CHECKPOINT_PASSED;
			}
		}
	}
	
	public boolean IsAIActive ()
	{
		// AI stays off after the finish and after being dropped.
		if (m_Car.GetDriver().m_bFinishedRace)
			return(false);
	
		return(!m_bWasted);
	}
}
//_eof_
