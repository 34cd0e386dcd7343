/**
 * The clock of a race: the time since the start (StartRaceTime), without the time the race spent
 * paused, plus penalty time. It runs on the physics clock of the race, so it follows the simulated
 * time, not the wall clock.
 */
public class RaceTimer implements ISaveGame
{
	Race	m_Race			= null;

	boolean	m_bStarted		= false;
	float	m_fStartTime	= 0.0f;
	float	m_fPausedTime	= 0.0f;
	float	m_fAddedTime	= 0.0f;

	/**
	 * Clock time at which the current pause began; -1 when not paused.
	 */
	float	m_fPauseStart	= -1.0f;

	RaceTimer(Race cRace)
	{
		m_Race = cRace;
	}

	void SetRace(Race cRace)
	{
		m_Race = cRace;
	}

	float GetClockTime()
	{
		if (m_Race == null)
			return 0.0f;
		return m_Race.ODE_GetCurrentTime();
	}

	void StartRaceTime()
	{
		m_bStarted = true;
		m_fStartTime = GetClockTime();
		m_fPausedTime = 0.0f;
		m_fAddedTime = 0.0f;
		m_fPauseStart = -1.0f;
	}

	/**
	 * Seconds of racing; 0 before the start.
	 */
	float GetRaceTime()
	{
		if (!m_bStarted)
			return 0.0f;

		float fNow = GetClockTime();
		if (m_fPauseStart >= 0.0f)
			fNow = m_fPauseStart;

		float fTime = fNow - m_fStartTime - m_fPausedTime + m_fAddedTime;
		if (fTime < 0.0f)
			fTime = 0.0f;
		return fTime;
	}

	void Pause()
	{
		if (m_fPauseStart < 0.0f)
			m_fPauseStart = GetClockTime();
	}

	void Unpause()
	{
		if (m_fPauseStart < 0.0f)
			return;
		float fPaused = GetClockTime() - m_fPauseStart;
		if (fPaused > 0.0f)
			m_fPausedTime += fPaused;
		m_fPauseStart = -1.0f;
	}

	/**
	 * Penalty seconds.
	 */
	void AddTime(float fTime)
	{
		m_fAddedTime += fTime;
	}

	/**
	 * Minutes, seconds and hundredths of a time in seconds, as (x, y, z). 83.456 gives (1, 23, 45).
	 */
	static Vector CalculateTimeAsVector(float fTime)
	{
		if (fTime < 0.0f)
			fTime = 0.0f;
		// The small addition keeps 1.15 from coming out as 1.14 through float rounding.
		int nHundredths = (int)(fTime * 100.0f + 0.001f);
		int nMin = nHundredths / 6000;
		int nSec = (nHundredths / 100) % 60;
		int nSSec = nHundredths % 100;
		return new Vector(nMin, nSec, nSSec);
	}

	/**
	 * "mm:ss.hh"; times of 0 or less, and the 1000000 of a driver who did not finish, give "DNF".
	 */
	static String TimeToStringWithDNF(float fTime)
	{
		if (fTime <= 0.0f || fTime >= _DNF_TIME)
			return "DNF";
		return TimeToString(fTime);
	}

	/**
	 * "+mm:ss.hh" behind the best time, "-mm:ss.hh" ahead of it, "" for the best time itself and
	 * "DNF" for no result.
	 */
	static String TimeDiffToStringWithDNF(float fTime, float fBestTime)
	{
		if (fTime <= 0.0f || fTime >= _DNF_TIME)
			return "DNF";
		if (fBestTime <= 0.0f || fBestTime >= _DNF_TIME || fTime == fBestTime)
			return "";
		if (fTime > fBestTime)
			return "+" + TimeToString(fTime - fBestTime);
		return "-" + TimeToString(fBestTime - fTime);
	}

	static final float _DNF_TIME = 1000000.0f;

	static String TimeToString(float fTime)
	{
		Vector vTime = CalculateTimeAsVector(fTime);
		return TwoDigits((int)vTime.fX) + ":" + TwoDigits((int)vTime.fY) + "." + TwoDigits((int)vTime.fZ);
	}

	static String TwoDigits(int n)
	{
		if (n < 10)
			return "0" + n;
		return String.valueOf(n);
	}

	// Save game

	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_RACETIMER, cFCParent);
		cFC.SaveBool(m_bStarted);
		cFC.SaveFloat(GetRaceTime());
		cFC.delete();
	}

	float	m_fLoadedRaceTime	= 0.0f;

	/**
	 * The race time is kept; SGUpdate sets the clock it runs on again, once everything is loaded.
	 */
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC == null)
			return;
		if (cFC.GetID() == EXRSGChunks._CHK_RACETIMER)
		{
			m_bStarted = cFC.LoadBool();
			m_fLoadedRaceTime = cFC.LoadFloat();
		}
		cFC.delete();
	}

	public void SGUpdate()
	{
		m_fStartTime = GetClockTime() - m_fLoadedRaceTime;
		m_fPausedTime = 0.0f;
		m_fAddedTime = 0.0f;
		m_fPauseStart = -1.0f;
	}
}
