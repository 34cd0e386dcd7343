/**
 * Race-wide tracer. It is set up from a TrackModule, a keyword block and a RaceInfo, and it
 * creates an ICarTracer for each car in the race. It prepares the HUD, works out rank and results,
 * shows them on the post-race menu, keeps the best time for each checkpoint, and answers whether
 * tyres suit the race and whether the race is a winter one.
 */
public interface IRaceTracer 
{
	public void CalcOP(TrackModule cModule);
	public boolean Is(int iType);
	public int GetTracerType();
	public void Init(TrackModule cModule, ParseKeyword cParseKW, RaceInfo cRaceInfo);
	/**
	 * Each CarInRace gets its own ICarTracer from this factory.
	 */
	public ICarTracer CreateCarTracer(CarInRace cCar);
	public void InitHUD(HUD cHUD, boolean bSpectator);
	public boolean CalculateCurrentRank();
	public void CalculateResults();
	public void ShowResults(MenuPostRace cMenuPostRace);
	public void ClearAIFakeTimes();
	//-----------------------------------------------------------------
	public void delete();
	//-----------------------------------------------------------------
	public String GetHUDMap();
	//-----------------------------------------------------------------
	public void StartTimers();
	//-----------------------------------------------------------------
	public void SetModule(TrackModule cModule);
	//-----------------------------------------------------------------
	public float GetBestTimeInCheckpoint(int checkpointNr);
	//-----------------------------------------------------------------
	public void SetBestTimeInCheckpoint(int checkpointNr, float fTime);
	//-----------------------------------------------------------------
	public void UpdateCheckpointTimesForPlayersOnStart();
	//-----------------------------------------------------------------
	public CheckpointTime NewCheckpointBestTime(float fTime, int checkpointNr, boolean bIgnoreSlaves);
	//-----------------------------------------------------------------
	public void GetFirstTrackPointInformation(Vector aAtPos, Vector aRot);	
	
	//---------------------------------------------------------------------
	public boolean AreTyresSuitableForTheRace(int iTyreColors);
	//---------------------------------------------------------------------
	public boolean IsWinter();
	
}
