/**
 * Watches a test-drive car on the track: UpdateOnTrackPos, throttled by a minimum interval,
 * schedules a delayed respawn when the car leaves the road and respawns it at once after it stays
 * upside down too long. CarRespawned places the car at the best recorded respawn place, or else at
 * its last position on the road.
 */
public class TestDriveRaceCarTracer extends NormalRaceCarTracer
{
	public int m_nRaceType = 6;
	

	public void UpdateHUDOnTrackPos()
	{
	}
	
	public void delete() {
		super.delete();
	}
	
	public void CheckpointPassed(int iCheckpointIndex, int iTrackCheckpointIndex)
	{
		if(m_Car != null)
		{
			m_Car.CheckpointPassed(iCheckpointIndex, iTrackCheckpointIndex);
		}
	}

	public void UpdateOnTrackPos()
	{
		
		if(m_Car.m_bSpawning)
			return;

		// Respawn places are refreshed on every call, before the time throttle applies.
		UpdateBestRespawnPlaces(m_Car);

		// First test if we must update this or not
		// We don't need to do this too often
		float fTime = m_Car.ODE_GetCurrentTime();

		if(fTime - m_fLastUpdatePosTime < _MIN_TIME_BTW_POS_UPDATE)
		{
			return;
		}
		m_fLastUpdatePosTime = fTime;

		Vector vPosition = m_Car.GetPosition();
		
		if(!m_TrackDesc.IsCarOnRoad(vPosition))
		{
			if(m_Car.m_bRespawnEnabled && !m_Car.IsPlayingReplay())
			{
				GameObject.CrashLog("RespawnDelayed() 1");
				m_Car.RespawnDelayed(true);

				// Disabling the pending cancel keeps the delayed respawn going; getting back on
				// the road schedules the cancel again.
				m_Car.DisableCallMethod("CancelAutomaticDelayedRespawn");
			}
		}
		else
		{
			m_vPreviousPos.Set(vPosition);
			m_Car.CallMethodIn("CancelAutomaticDelayedRespawn", _CANCEL_AUTO_RESPAWN_DELAY);
		}

		// Test upside down for not more than the max time
		if(m_Car.IsUpsideDownForTime(_MAX_CAR_UPSIDEDOWN_TIME) && m_Car.m_bRespawnEnabled)
		{
			m_Car.RespawnImmediately();
		}
	}

	public void CarRespawned()
	{
		Vector vRespawnPos = GetBestRespawnPlace(m_Car);

		if(vRespawnPos == null)
		{
			// Falls back to the last position seen on the road.
			vRespawnPos = m_vPreviousPos;
		}

		m_Car.SetUpForwardPosFromTrace(vRespawnPos, m_Car.GetForwardVectorVolatile());

		m_Car.m_vLastCarPos.Set(m_Car.GetPositionVectorVolatile());
	}

	boolean IsCarOnRoad(Vector vCarPos)
	{
		if(vCarPos == null)
		{
			return false;
		}

		return m_TrackDesc.IsCarOnRoad(vCarPos);
	}
};
