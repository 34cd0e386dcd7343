/**
 * Base of the per-car tracers of timed races: the race time at every checkpoint the car passes,
 * its final result, the HUD the car's progress is shown on, and the recent places on the road a
 * respawn can put the car back to. The race kinds (NormalRaceCarTracer, FreestyleRaceCarTracer)
 * decide where the checkpoints are and when they are passed.
 */
public class TimeRaceCarTracer extends GameObject
{
	static final int _CHK_TIME_RACE_CAR_TRACER = 1019;

	CarInRace			m_Car					= null;
	Race				m_Race					= null;
	HUD					m_cHUD					= null;

	/**
	 * One slot for every checkpoint of the whole race (all laps), filled as they are passed.
	 */
	CheckpointTime[]	m_aCheckpointsTimes		= new CheckpointTime[0];

	/**
	 * How many checkpoint times were added, the start checkpoint included.
	 */
	int					m_iAddedCheckpoints		= 0;

	/**
	 * The result set by the race when the car finished (a time, or a score in the races scored by
	 * points).
	 */
	float				m_fResultTime			= 0.0f;
	boolean				m_bResultSet			= false;

	TimeRaceCarTracer()
	{
		bSG = true;
	}

	public void OnDestroy()
	{
		m_cHUD = null;
		super.OnDestroy();
	}

	public void delete()
	{
		super.delete();
	}

	void InitCheckpointTimes(Race cRace, int nCheckpoints)
	{
		m_Race = cRace;
		if (nCheckpoints < 0)
			nCheckpoints = 0;
		m_aCheckpointsTimes = new CheckpointTime[nCheckpoints];
		m_iAddedCheckpoints = 0;
		m_fResultTime = 0.0f;
		m_bResultSet = false;
	}

	public int GetCheckpointsCount()
	{
		return m_aCheckpointsTimes.length;
	}

	public int GetCheckpointsAddedCount()
	{
		return m_iAddedCheckpoints;
	}

	/**
	 * Stores the time of a passed checkpoint. Returns null for an index outside the race's
	 * checkpoints.
	 */
	CheckpointTime NewCheckpointTime(float fTime, int iCheckpoint, boolean bEndLap)
	{
		if (iCheckpoint < 0 || iCheckpoint >= m_aCheckpointsTimes.length)
			return null;

		CheckpointTime cTime = new CheckpointTime(fTime, bEndLap);
		m_aCheckpointsTimes[iCheckpoint] = cTime;
		m_iAddedCheckpoints++;
		return cTime;
	}

	/**
	 * The race time at a checkpoint; 0 for one not passed (so the time "before" checkpoint 0 is
	 * the race start).
	 */
	public float GetCheckpointTime(int iCheckpoint)
	{
		if (iCheckpoint < 0 || iCheckpoint >= m_aCheckpointsTimes.length)
			return 0.0f;
		if (m_aCheckpointsTimes[iCheckpoint] == null)
			return 0.0f;
		return m_aCheckpointsTimes[iCheckpoint].GetTime();
	}

	/**
	 * The result the race set, otherwise the time at the last checkpoint (the finish); 0 before
	 * the car has finished.
	 */
	public float GetResultTime()
	{
		if (m_bResultSet)
			return m_fResultTime;
		return GetCheckpointTime(m_aCheckpointsTimes.length - 1);
	}

	void SetResultTime(float fResultTime)
	{
		m_fResultTime = fResultTime;
		m_bResultSet = true;
	}

	/**
	 * A checkpoint passed by this car on another machine of a network race.
	 */
	public void SetCheckpointTimeNet(float fTime, int iCheckpoint, int iTrackCheckpoint)
	{
		if (iTrackCheckpoint < 0 || iTrackCheckpoint >= m_aCheckpointsTimes.length)
			return;

		CheckpointTime cTime = m_aCheckpointsTimes[iTrackCheckpoint];
		if (cTime == null)
			m_aCheckpointsTimes[iTrackCheckpoint] = new CheckpointTime(fTime, false);
		else
			cTime.SetTime(fTime);
		m_iAddedCheckpoints = iTrackCheckpoint + 1;
	}

	/**
	 * 1 plus the laps closed so far.
	 */
	public int GetCurrentLap()
	{
		int nLap = 1;
		for (int i = 0; i < m_aCheckpointsTimes.length; i++)
			if (m_aCheckpointsTimes[i] != null && m_aCheckpointsTimes[i].m_bIsLapCheckpoint)
				nLap++;
		return nLap;
	}

	/**
	 * The time of the last closed lap, from the lap checkpoint before it (or the start); 0 before
	 * the first lap is closed.
	 */
	public float GetLastLapTime()
	{
		float fLapEnd = -1.0f;
		float fLapStart = 0.0f;
		for (int i = 0; i < m_aCheckpointsTimes.length; i++)
		{
			CheckpointTime cTime = m_aCheckpointsTimes[i];
			if (cTime == null || !cTime.m_bIsLapCheckpoint)
				continue;
			if (fLapEnd >= 0.0f)
				fLapStart = fLapEnd;
			fLapEnd = cTime.GetTime();
		}
		if (fLapEnd < 0.0f)
			return 0.0f;
		return fLapEnd - fLapStart;
	}

	// HUD

	public void SetHUD(HUD cHUD)
	{
		m_cHUD = cHUD;
	}

	/**
	 * The HUD of this car's own driver; null for cars nobody watches on a HUD.
	 */
	public HUD GetHUD()
	{
		return m_cHUD;
	}

	/**
	 * The HUD this car shows up on: its own, or else the HUD of the player watching the race
	 * (where, for example, its dot on the progress bar is drawn).
	 */
	HUD GetHUDAlways()
	{
		if (m_cHUD != null)
			return m_cHUD;
		if (m_Car != null && m_Car.GetDriver() != null && m_Car.GetDriver().GetHUD() != null)
			return m_Car.GetDriver().GetHUD();
		if (m_Race != null)
			return m_Race.GetHUD();
		return null;
	}

	/**
	 * Called by the driver every frame.
	 */
	public void UpdateOnFrame()
	{
		UpdateHUD();
	}

	/**
	 * The race kinds draw their clocks and laps here.
	 */
	void UpdateHUD()
	{
	}

	/**
	 * A short beep when the checkpoint is passed at or ahead of the best time, a long one when
	 * behind it.
	 */
	void CheckpointSound(float fTime, float fBestTime)
	{
		if (fBestTime < 0.0f || fTime <= fBestTime)
			PlaySound2D(StartMachine.m_sStartBeepShortSound, false);
		else
			PlaySound2D(StartMachine.m_sStartBeepLongSound, false);
	}

	// Respawn places

	static final float	_RESPAWN_PLACE_INTERVAL	= 1.0f;

	/**
	 * The two last places where the car was on the road, upright, sampled every
	 * _RESPAWN_PLACE_INTERVAL of physics time; [0] is the newer one.
	 */
	Vector[]			m_avRespawnPlaces				= new Vector[2];
	float				m_fLastRespawnPlaceUpdateTime	= -1.0f;

	/**
	 * The race kinds test their own road; the base takes everywhere as road.
	 */
	boolean IsCarOnRoad(Vector vCarPos)
	{
		return vCarPos != null;
	}

	void UpdateBestRespawnPlaces(CarInRace cCar)
	{
		if (cCar == null || cCar.m_bSpawning)
			return;

		float fTime = cCar.ODE_GetCurrentTime();
		if (m_fLastRespawnPlaceUpdateTime >= 0.0f && fTime >= m_fLastRespawnPlaceUpdateTime
			&& fTime - m_fLastRespawnPlaceUpdateTime < _RESPAWN_PLACE_INTERVAL)
			return;
		m_fLastRespawnPlaceUpdateTime = fTime;

		Vector vPos = cCar.GetPosition();
		if (!IsCarOnRoad(vPos) || cCar.IsUpsideDownForTime(0.0f))
			return;

		m_avRespawnPlaces[1] = m_avRespawnPlaces[0];
		m_avRespawnPlaces[0] = new Vector(vPos);
	}

	/**
	 * The older of the two last road places (the car may already have been leaving the road at
	 * the newer one); null when none was sampled yet.
	 */
	Vector GetBestRespawnPlace(CarInRace cCar)
	{
		if (m_avRespawnPlaces[1] != null)
			return new Vector(m_avRespawnPlaces[1]);
		if (m_avRespawnPlaces[0] != null)
			return new Vector(m_avRespawnPlaces[0]);
		return null;
	}

	// Save game

	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk cFC = GameObject.NewChunk(_CHK_TIME_RACE_CAR_TRACER, cFCParent);
		super.SGSaveChunk(cFC);

		cFC.SaveObjectRef(m_Race);
		cFC.SaveInt(m_aCheckpointsTimes.length);
		for (int i = 0; i < m_aCheckpointsTimes.length; i++)
		{
			cFC.SaveBool(m_aCheckpointsTimes[i] != null);
			if (m_aCheckpointsTimes[i] != null)
			{
				cFC.SaveFloat(m_aCheckpointsTimes[i].GetTime());
				cFC.SaveBool(m_aCheckpointsTimes[i].m_bIsLapCheckpoint);
			}
		}
		cFC.SaveInt(m_iAddedCheckpoints);
		cFC.SaveBool(m_bResultSet);
		cFC.SaveFloat(m_fResultTime);

		cFC.delete();
	}

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC == null)
			return;

		if (cFC.GetID() == _CHK_TIME_RACE_CAR_TRACER)
		{
			super.SGLoadChunk(cFC);

			m_Race = (Race)cFC.LoadObjectRef();
			int nTimes = cFC.LoadInt();
			m_aCheckpointsTimes = new CheckpointTime[nTimes];
			for (int i = 0; i < nTimes; i++)
			{
				if (cFC.LoadBool())
				{
					float fTime = cFC.LoadFloat();
					m_aCheckpointsTimes[i] = new CheckpointTime(fTime, cFC.LoadBool());
				}
			}
			m_iAddedCheckpoints = cFC.LoadInt();
			m_bResultSet = cFC.LoadBool();
			m_fResultTime = cFC.LoadFloat();
		}
		cFC.delete();
	}

	public void SGUpdate()
	{
		super.SGUpdate();
		m_avRespawnPlaces[0] = null;
		m_avRespawnPlaces[1] = null;
		m_fLastRespawnPlaceUpdateTime = -1.0f;
	}
}
