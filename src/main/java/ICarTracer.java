/**
 * Per-car race tracker. It covers the start position, race start, position along the track,
 * checkpoint passes and times, lap start, best lap and last lap times, respawns, the HUD link and
 * a per-frame update. The type constants are consecutive values from 0 to 6, not bit flags, so
 * they can't be combined with OR.
 */
interface ICarTracer
{
	static final public int _NORMAL = 0;
	static final public int _DRIFFT = 1;
	static final public int _DRAG = 2;
	static final public int _LEGAL = 3;
	static final public int _BAJA = 4;
	static final public int _FREESTYLE = 5;
	static final public int _TEST = 6;
	//---------------------------------------------------------------
	boolean Is(int iType);
	boolean CanChangeSlideFactor();
	boolean IsAIActive();
	//---------------------------------------------------------------
	void SetCarStartPosition(int nPos);
	//---------------------------------------------------------------
	void Start();
	//---------------------------------------------------------------
	void StartRace();
	//---------------------------------------------------------------
	void UpdateOnTrackPos();
	//---------------------------------------------------------------
	void CarRespawned();
	//---------------------------------------------------------------
	void CheckpointPassed(int nCheckpoint, int nNr);
	//---------------------------------------------------------------
	Vector GetCurrCheckpointPos();
	//---------------------------------------------------------------
	void HideCheckpointPassed();
	//---------------------------------------------------------------
	ReplayCameraTag GetNearestCameraTag();
	//--------------------------------------------------------------
	int GetCheckpointsAddedCount();
	//--------------------------------------------------------------
	float GetCheckpointTime(int nI);
	//---------------------------------------------------------------
	float GetResultTime();
	//---------------------------------------------------------------
	void SetCheckpointTimeNet(float nCheckpointTime, int nCheckpointNr, int nLapNr);
	//---------------------------------------------------------------
	void SetHUD(HUD cHUD);
	/**
	 * Returns the HUD given through SetHUD. HumanRaceDriver sets it when the HUD is created and
	 * again in SGUpdate.
	 */
	HUD GetHUD();
	//---------------------------------------------------------------
	void UpdateOnFrame();
	//---------------------------------------------------------------
	float GetBestLapTime();
	//---------------------------------------------------------------
	void SetBestLapTime(float nBestLapTime);
	//---------------------------------------------------------------
	void SetLapStartTime(float nLapStartTime);
	//---------------------------------------------------------------
	float GetLapStartTime();
	//---------------------------------------------------------------
	float GetOnTrackPos();
	float GetOnTrackGatePos();
	//---------------------------------------------------------------
	int GetCurrentLap();
	//---------------------------------------------------------------
	float GetDistanceFromStart();
	//---------------------------------------------------------------
	void DisableSaveGame();
	//---------------------------------------------------------------
	int GetMinCheckpointToCalcTime();
	//-----------------------------------------------------------------
	void delete();
	//-----------------------------------------------------------------
	void LogPositionParams();
	//-----------------------------------------------------------------
	float GetLastLapTime();
}
