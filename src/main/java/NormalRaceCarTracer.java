/**
 * Tracks one car's progress along a described track in a lap-based race. It places the car on the
 * grid or after a respawn, follows it from track point to track point, counts gates and
 * checkpoints, and drives the lap clock, HUD messages, signs and pointer arrows. Init must run
 * first: SetupTracer fills m_TrackDesc and m_RaceTracer from the race's tracer, and almost every
 * other method reads them. UpdateOnTrackPos is the throttled core; it advances the gate and
 * checkpoint counters, then calls the shoulder, wrong-way, checkpoint and HUD updaters in that
 * order, which pass the wanted message to one another through m_iTextToSet. The placement methods
 * share scratch vectors and the static m_bLeft flag, and the save-game methods write and read the
 * tracking state in one fixed field order.
 */
public class NormalRaceCarTracer extends TimeRaceCarTracer implements ICarTracer, ISaveGame {

	/**
	 * Race-type code that Is compares against; Init resets it to 0, while UpdateOnFrame and the
	 * HUD code branch on other values of it.
	 */
	public int m_nRaceType = 0;

	/**
	 * True only on an exact match with m_nRaceType, so Is(0) holds right after Init.
	 */
	public boolean Is(int iType) {
		if (iType == this.m_nRaceType)
			return true;
		return false;
	}

	/**
	 * One-shot request consumed by UpdateHUD: the next UpdateHUD clears it and makes the HUD call
	 * UpdateCarPos every 0.02 s.
	 */
	boolean bRestartPlease = false;
	/**
	 * Lap shown to the player, starting at 1; UpdateHudLap only ever assigns it values not greater
	 * than the race's lap count.
	 */
	private int m_iCurrLap = 1;
	String m_sCheckpointMissedSound = "DATA/Sounds/Checkpoint Missed.wav";
	Vector m_vCarDir = new Vector();
	/**
	 * Race time of the last accepted UpdateOnTrackPos pass; a call less than
	 * _MIN_TIME_BTW_POS_UPDATE (0.1 s) later returns at once, so tracking runs at most ten times
	 * per second of race time.
	 */
	float m_fLastUpdatePosTime = 0.0F;
	float _MIN_TIME_BTW_POS_UPDATE = 0.1F;
	/**
	 * Same throttle for UpdateOnShoulder, which does its road check at most once per second
	 * (_MIN_TIME_BTW_SHOULDER_CHECK).
	 */
	float m_fLastShoulderCheckTime = 0.0F;
	float _MIN_TIME_BTW_SHOULDER_CHECK = 1.0F;
	/**
	 * Last race time the car counted as on the road. Because it starts at 100000, fTime minus it
	 * stays negative, so the respawn hint cannot appear until the car has been seen on the road
	 * once.
	 */
	float m_fLastTimeOnRoad = 100000.0F;
	/**
	 * m_iPreviousTrackPoint is copied from the current point at the start of each tracking pass;
	 * SetCurrTrackPoint compares against it so the co-driver hears about a point change once, not
	 * once per assignment.
	 */
	int m_iCurrTrackPoint = TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
	int m_iPreviousTrackPoint = TrackDescriptionNormal._TRACK_POINT_UNDEFINED;
	/**
	 * Car position at the previous tracking pass, handed to FindCurrentPoint together with the new
	 * position so it can count the gates crossed in between.
	 */
	Vector m_vPreviousPos = new Vector();
	/**
	 * Fraction of the way from the previous track point to the current one, from GetCarProjection;
	 * UpdateOnShoulder and GetDistanceFromStart rebuild the road point from it.
	 */
	float m_fCurrGatePos = 0.0F;
	/**
	 * Index, in the track's checkpoint list, of the checkpoint the car must reach next; Start sets
	 * it to the first one and each credited checkpoint moves it on with GetNextCheckpointIndex.
	 */
	int m_iCurrCheckpointIndex = TrackDescriptionNormal._CHECK_POINT_UNDEFINED;
	/**
	 * Count of checkpoints credited over the whole race, across laps; CheckpointPassed uses it as
	 * the time-table slot before incrementing it.
	 */
	int m_iCurrTrackCheckpointIndex = 0;
	/**
	 * Checkpoint gates crossed minus checkpoints actually credited. Zero means in step; a positive
	 * value marks a missed checkpoint (message shown, respawn returns to it); a negative value
	 * comes from a negative gate count reported by FindCurrentPoint.
	 */
	int m_iDiffToCurrCheckpointIndex = 0;
	/**
	 * HUD text codes held in m_iTextToSet and m_iCurrText: codes 0 to 3 index m_aHUDTexts,
	 * _TEXT_NONE schedules hiding, and _TEXT_SCORE shows a number built from the human driver's
	 * score fields.
	 */
	static int _TEXT_NONE = -1;
	static int _TEXT_WRONG_WAY = 0;
	static int _TEXT_CHECKPOINT_MISSED = 1;
	static int _TEXT_CHECKPOINT_PASSED = 2;
	static int _TEXT_CHECKPOINT_WASTED = 3;
	static int _TEXT_SCORE = 4;
	static int _TEXT_HIDE_SCORE_IN = 5;
	/**
	 * Text keys handed to the HUD; their order must stay aligned with codes 0 to 3 above.
	 */
	String[] m_aHUDTexts = { "&wrongway&", "&checkpointmissed&",
			"&checkpointpassed&", "&WastedLastOut&" };
	/**
	 * m_iTextToSet is what the current pass wants on screen; UpdateHUDOnTrackPos applies it only
	 * when it differs from m_iCurrText, so the HUD is rewritten and sounds play once per change.
	 */
	int m_iTextToSet = -1;
	public int m_iCurrText = -1;
	/**
	 * Keeps the checkpoint-passed text wanted on later passes until HideCheckpointPassed clears
	 * it, which is scheduled 1 s after the pass.
	 */
	boolean m_bShowCheckpointPassed = false;
	/**
	 * Sign codes from the track points; 0 means no sign, any other value v is shown as HUD sign v
	 * - 1, and the HUD is touched only when the code changes between calls.
	 */
	int m_iSignToShow = 0;
	int m_iLastTimeSignToShow = 0;
	NormalRaceTracer m_RaceTracer = null;
	TrackDescriptionNormal m_TrackDesc = null;
	/**
	 * Gate counters: m_iOnTrackPos counts gates crossed and may go down when a start spot is
	 * pushed back, while m_iOnTrackMaxPos is the furthest value reached while checkpoints were in
	 * step. GetCurrentRaceGate and GetCurrentRaceMaxGate subtract 1 from them.
	 */
	int m_iOnTrackMaxPos = 0, m_iOnTrackPos = 0;
	/**
	 * Spacing between grid rows used by SetCarStartPosition; network races use twice this per car
	 * instead of per row.
	 */
	float m_fMinDistBtwCars = 400.0F;
	/**
	 * Seconds a car may stay upside down before UpdateOnTrackPos respawns it, when respawning is
	 * enabled.
	 */
	float _MAX_CAR_UPSIDEDOWN_TIME = 3.0F;
	CoDriver m_CoDriver = null;
	CoDrvReader m_CoDrvReader = null;
	/**
	 * Delay before the car's CancelAutomaticDelayedRespawn runs after a tracking pass has found
	 * the car on the track again.
	 */
	static float _CANCEL_AUTO_RESPAWN_DELAY = 1.0F;
	/**
	 * Shared by every tracer; records whether the pointer arrow is currently on, so arrow mode 2
	 * only switches it when the wanted state changes.
	 */
	static boolean m_bArrowPointer = false;

	public void delete() {
		super.delete();
	}

	public void SetupPointerObjects() {
		// The arrow is for the owning, non-ghost car only; during a replay it is hidden instead,
		// and network races also get the nearest-enemy markers.
		if (!this.m_Car.IsPlayingReplay()) {
			if ((this.m_Car != null) && (this.m_Car.m_Camera != null)
					&& (this.m_Car.bNetIsOwner) && (!this.m_Car.m_bGhost))
				this.m_Car.m_Camera.ShowPointerObject(true, m_Car);
			boolean bNetModule = ((TrackModule) this.m_Car.GetModule())
					.IsNetModule();
			if ((bNetModule) && (this.m_Car.m_Camera != null)
					&& (this.m_Car.bNetIsOwner))
				this.m_Car.m_Camera.ShowNearestEnemyObjects(true);
		} else if ((this.m_Car != null) && (this.m_Car.m_Camera != null)
				&& (this.m_Car.bNetIsOwner) && (!this.m_Car.m_bGhost))
			this.m_Car.m_Camera.ShowPointerObject(false, m_Car);
	}

	public void DisablePointerObjects() {
		this.m_Car.m_Camera.ShowPointerObject(false, m_Car);
	}

	/**
	 * Replays never get the arrow back, whatever the arrow setting.
	 */
	public void EnablePointerObjects() {
		if (this.m_Car.IsPlayingReplay()) {
			return;
		}
		this.m_Car.m_Camera.ShowPointerObject(true, m_Car);
	}

	/**
	 * The base class is torn down first, then the car reference and HUD are dropped; SetHUD(null)
	 * skips the SGUpdate call. The co-driver objects are deleted and nulled so a second call does
	 * nothing more.
	 */
	public void OnDestroy() {
		super.OnDestroy();
		this.m_Car = null;
		SetHUD(null);
		if (this.m_CoDriver != null) {
			this.m_CoDriver.delete();
			this.m_CoDriver = null;
		}
		if (this.m_CoDrvReader != null) {
			this.m_CoDrvReader.delete();
			this.m_CoDrvReader = null;
		}
	}

	/**
	 * Takes the race tracer's track description for tracer types 0 to 4 and 6. Type 5 logs an
	 * error and leaves m_RaceTracer null, and unknown types leave both fields unchanged. A car
	 * without a driver returns before any of this.
	 */
	void SetupTracer() {
		if (this.m_Car == null) {
			return;
		}
		if (this.m_Car.GetDriver() == null) {
			return;
		}
		IRaceTracer cTracer = this.m_Car.GetDriver().GetRace().GetRaceTracer();
		switch (cTracer.GetTracerType()) {
		case 0:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Normal \n");
			this.m_RaceTracer = ((NormalRaceTracer) cTracer);
			this.m_TrackDesc = ((NormalRaceTracer) cTracer).m_cTrackDesc;
			break;
		case 1:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Drifft \n");
			this.m_RaceTracer = ((DrifftingRaceTracer) cTracer);
			this.m_TrackDesc = ((DrifftingRaceTracer) cTracer).m_cTrackDesc;
			break;
		case 2:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Drag \n");
			this.m_RaceTracer = ((DragRaceTracer) cTracer);
			this.m_TrackDesc = ((DragRaceTracer) cTracer).m_cTrackDesc;
			if (this.m_TrackDesc == null) {
				CrashLog("ta kurwa == 0");
			}
			break;
		case 3:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Legal \n");
			this.m_RaceTracer = ((LegalRaceTracer) cTracer);
			this.m_TrackDesc = ((LegalRaceTracer) cTracer).m_cTrackDesc;
			break;
		case 4:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Baja \n");
			this.m_RaceTracer = ((BajaRaceTracer) cTracer);
			this.m_TrackDesc = ((BajaRaceTracer) cTracer).m_cTrackDesc;
			break;
		case 5:
			this.m_RaceTracer = null;
			CrashLogError("[NormalRaceCarTracer.SetupTracer] Wrong tracer type!\n");
			return;
		case 6:
			CrashLog("[NormalRaceCarTracer.SetupTracer] Test \n");
			this.m_RaceTracer = ((TestDriveRaceTracer) cTracer);
			this.m_TrackDesc = ((TestDriveRaceTracer) cTracer).m_cTrackDesc;
			break;
		default:
			break;
		}
		if (this.m_RaceTracer.m_cTrackDesc == null)
			CrashLog("m_RaceTracer.m_cTrackDesc == null");
	}

	/**
	 * Binds the car, picks up the track through SetupTracer, resets the race type and sizes the
	 * checkpoint time table. Init must precede SetCarStartPosition, Start and UpdateOnTrackPos,
	 * which all read m_TrackDesc.
	 */
	public void Init(CarInRace car) {
		this.m_Car = car;
		SetupTracer();
		RallyGame.ms_bNoPilot = true;
		this.m_nRaceType = 0;
		// The co-driver is built only for the owning car of a non-ghost driver; ms_bUseNewPilot
		// chooses CoDrvReader over CoDriver, and either one is told about this tracer.
		if (!RallyGame.ms_bNoPilot)
			if ((this.m_Car.bNetIsOwner)
					&& (!(this.m_Car.GetDriver() instanceof GhostRaceDriver)))
                if (RallyGame.ms_bUseNewPilot) {
                    m_CoDrvReader = (CoDrvReader) this.m_Car.CreateObject(CoDrvReader.class.getName());
                    m_CoDrvReader.SetCarTracer(this);
                } else {
                    this.m_CoDriver = ((CoDriver) this.m_Car.CreateObject(CoDriver.class.getName()));
                    m_CoDriver.SetCarTracer(this);
                }
		CrashLog("Init(CarInRace car) from Normalracecartracer"); 
		int iCheckpoints = this.m_TrackDesc.GetCheckpointsNum();
		// A looped track gets one extra slot for closing the last lap: for example, 4 checkpoints
		// and 3 laps give 4 * 3 + 1 = 13 slots on a loop and 12 otherwise.
		int nAdditionalCheckpoint = 0;
		if (this.m_TrackDesc.IsLooped())
			nAdditionalCheckpoint = 1;
		InitCheckpointTimes(this.m_Car.GetDriver().GetRace(), iCheckpoints
				* this.m_Car.m_Driver.m_Race.GetRaceInfo().GetLapsCount()
				+ nAdditionalCheckpoint);
		Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);
		// Arrow setting 3 means the arrow is always wanted, so pointers are set up at once; the
		// other settings are handled every frame by UpdateOnFrame.
		if (cSettings.nArrow == 3) {
			SetupPointerObjects();
		}
	}

	/**
	 * The HUD reloads its saved-game state whenever a real HUD is attached.
	 */
	public void SetHUD(HUD cHUD) {
		super.SetHUD(cHUD);
		if (cHUD != null)
			cHUD.SGUpdate();
	}

	/**
	 * Scratch vector reused by the placement and free-spot search code, so these methods must not
	 * run concurrently.
	 */
	private final Vector m_vrDiff = new Vector();
	/**
	 * Shared side flag, flipped after each SetCarStartPosition call, so successive cars alternate
	 * between the two sides of the grid.
	 */
	static boolean m_bLeft = false;

	/**
	 * Finds a grid spot by walking backwards from the start point by a distance set by grid
	 * position, then places the car there. A track without points puts the car at a fixed spot
	 * above the terrain and logs an error.
	 */
	public void SetCarStartPosition(int iStartPosition) {
		if (this.m_TrackDesc.GetPointsNum() == 0) {
			this.m_Car
					.SetPositionWorld(Vector.GiveTemp(
							200.0F,
							this.m_Car.TerrainHeight(200.0F, 200.0F) + 200.0F,
							200.0F));
			CrashLogError("No waypoints defined for the track !!!\n");
			return;
		}
		int iStartpoint = this.m_TrackDesc.GetStartPointIdx();

		boolean bPosFound = false;
		float fPos = 0.0F;
		// Two cars share a row. Example: position 3 is row 1, so the car starts 1 * 400 = 400
		// units behind the start; in a network race each car gets its own slot, 3 * 400 * 2 = 2400
		// units.
		int nStartRow = iStartPosition / 2;
		float fDist = 0.0F;
		if (this.m_Race instanceof RaceNet)
			fDist = iStartPosition * this.m_fMinDistBtwCars * 2.0F;
		else {
			fDist = nStartRow * this.m_fMinDistBtwCars;
		}

		TrackPoint cTrackPoint = null;

		TrackPoint cPrevTrackPoint = this.m_TrackDesc.GetPoint(iStartpoint);

		// Each step looks at the segment ending at iStartpoint; if the remaining distance doesn't
		// fit, it moves one point back and lowers m_iOnTrackPos so the gate count matches the
		// earlier point.
		while (!bPosFound) {
			cTrackPoint = cPrevTrackPoint;
			cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc
					.GetPrevPointNum(iStartpoint));
			// With no earlier point, the car is placed halfway along the first segment and then
			// placed again below with fPos, so the final placement uses 0 in this case.
			if (cPrevTrackPoint == null) {
				if (this.m_Race instanceof RaceNet)
					SetCarPosition(iStartpoint, 0.5F);
				else {
					SetCarPositionEx(iStartpoint, 0.5F, m_bLeft);
				}
				bPosFound = true;
			} else {
				this.m_vrDiff.Set(cPrevTrackPoint.GetPos());
				this.m_vrDiff.Sub(cTrackPoint.GetPos());
				float fDistBtwTrackPoints = this.m_vrDiff.Len();
				// Example: 400 units left and a 300-unit segment moves one point back with 100
				// left; a 500-unit segment then gives fPos = 1 - 100/500 = 0.8, i.e. 100 units
				// before that point.
				if (fDist < fDistBtwTrackPoints) {
					fPos = 1.0F - fDist / fDistBtwTrackPoints;
					bPosFound = true;
				} else {
					fDist -= fDistBtwTrackPoints;
					iStartpoint = this.m_TrackDesc.GetPrevPointNum(iStartpoint);
					this.m_iOnTrackPos -= 1;
				}
			}
		}
		if (this.m_Race instanceof RaceNet)
			SetCarPosition(iStartpoint, fPos);
		else {
			SetCarPositionEx(iStartpoint, fPos, m_bLeft);
		}
		m_bLeft = !m_bLeft;
	}

	public boolean CanChangeSlideFactor() {
		return true;
	}

	/**
	 * Points the tracer at the first checkpoint and marks checkpoints as in step; network races
	 * also turn on the nearest-enemy markers for the owning car.
	 */
	public void Start() {
		this.m_iCurrCheckpointIndex = this.m_TrackDesc.GetFirstCheckpointIndex();
		this.m_iDiffToCurrCheckpointIndex = 0;
		if (this.m_Car != null) {
			boolean bNetModule = ((TrackModule) this.m_Car.GetModule())
					.IsNetModule();
			if ((bNetModule) && (this.m_Car.m_Camera != null)
					&& (this.m_Car.bNetIsOwner))
				this.m_Car.m_Camera.ShowNearestEnemyObjects(true);
		}
	}

	/**
	 * AI driving stops once the driver has finished the race.
	 */
	public boolean IsAIActive() {
		if (this.m_Car.GetDriver().m_bFinishedRace) {
			return false;
		}
		return true;
	}

	/**
	 * Only one of the two co-driver objects exists, per Init; each that exists starts reading now.
	 */
	public void StartRace() {
		if (this.m_CoDriver != null)
			this.m_CoDriver.StartReading();
		if (this.m_CoDrvReader != null) {
			this.m_CoDrvReader.StartReading();
		}
	}

	/**
	 * Places the car at fraction fValue of the segment that ends at iTrackPoint, after
	 * FindFreeCarPos has pushed the spot back clear of other cars. An undefined point puts the car
	 * at a fixed spot high above the terrain.
	 */
	public void SetCarPosition(int iTrackPoint, float fValue) {
		if (iTrackPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
			SetStartPoint(iTrackPoint, TrackDescriptionNormal._TRACK_POINT_UNDEFINED);
			this.m_Car
					.SetPositionWorld(Vector.GiveTemp(
							1000.0F,
							this.m_Car.TerrainHeight(1000.0F, 1000.0F) + 200.0F,
							1000.0F));
			this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
			return;
		}
		// The free-spot search may move both the point and the fraction and may lower
		// m_iOnTrackPos, so its results replace the arguments; the fraction is then clamped to
		// 0..1.
		CarPos pos = FindFreeCarPos(iTrackPoint, fValue);
		iTrackPoint = pos.m_iTrackPoint;
		fValue = pos.m_fValue;
		if (fValue < 0.0F)
			fValue = 0.0F;
		if (fValue > 1.0F) {
			fValue = 1.0F;
		}
		SetStartPoint(iTrackPoint, pos.m_iRealTrackPoint);

		TrackPoint cTrackPoint = this.m_TrackDesc.GetPoint(iTrackPoint);

		TrackPoint cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc
				.GetPrevPointNum(iTrackPoint));
		// When the point has no predecessor, the next segment is used instead, with the original
		// point as its start; if there is no next point either, the car goes to the fixed fallback
		// spot.
		if (cPrevTrackPoint == null) {
			iTrackPoint = this.m_TrackDesc.GetNextPointNum(iTrackPoint);
			if (iTrackPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
				SetStartPoint(iTrackPoint, this.m_iOnTrackPos);
				this.m_Car
						.SetPositionWorld(Vector.GiveTemp(
								1000.0F,
								this.m_Car.TerrainHeight(1000.0F, 1000.0F) + 200.0F,
								1000.0F));
				this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
				return;
			}
			cPrevTrackPoint = cTrackPoint;
			cTrackPoint = this.m_TrackDesc.GetPoint(iTrackPoint);
		}
		Vector vDir = new Vector(cTrackPoint.GetPos());
		vDir.Sub(cPrevTrackPoint.GetPos());

		Vector vPos = new Vector();
		// X and Z are interpolated along the segment, but height comes only from the segment's
		// start point plus suspension height, so a slope is not followed. Example: fValue 0.25 on
		// a 400-unit segment lies 100 units past the start point.
		vPos.fX = (cPrevTrackPoint.GetPos().fX + vDir.fX * fValue);
		vPos.fY = (cPrevTrackPoint.GetPosY() + this.m_Car.GetSuspensionHeight());
		vPos.fZ = (cPrevTrackPoint.GetPos().fZ + vDir.fZ * fValue);

		this.m_Car.SetUpForwardPosFromTrace(vPos, vDir);
		// Storing the new position as the previous one keeps the next FindCurrentPoint from
		// counting the jump as gates crossed.
		this.m_Car.GetPosition(this.m_vPreviousPos);
		this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
	}
	
	/**
	 * Puts the car 50 units above vec, once as a plain position and again when orienting it along
	 * dir2, then records that as its last position.
	 */
	public void SetCarPositionOP(Vector vec, Vector dir, Vector dir2) {
		this.m_Car.SetPositionWorld(Vector.GiveTemp(
				vec.fX,
				vec.fY + 50.0F, 
				vec.fZ));
		new Vector(dir);

        this.m_Car.SetUpForwardPosFromTrace(Vector.GiveTemp(vec.fX,vec.fY + 50.0F, vec.fZ), dir2);

		this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
	}
	

	/**
	 * Returns only the height of the car's position.
	 */
	public float DispPosition() {
		return m_Car.GetPosition().fY;
	}

	private final Vector m_vrCross = new Vector();
	private final Vector m_vrUp = new Vector();
	private final Vector m_vrRowMod = new Vector();

	/**
	 * Grid placement with two cars side by side. The side comes from the order of the race's
	 * drivers, a car paired with the one before it is set beside that car, and a network race
	 * places every car in one pass.
	 */
	public void SetCarPositionEx(int iTrackPoint, float fValue, boolean bLeft) {
		if (iTrackPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
			SetStartPoint(iTrackPoint, TrackDescriptionNormal._TRACK_POINT_UNDEFINED);
			this.m_Car
					.SetPositionWorld(Vector.GiveTemp(
							1000.0F,
							this.m_Car.TerrainHeight(1000.0F, 1000.0F) + 200.0F,
							1000.0F));
			this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
			return;
		}
		CarPos pos = FindFreeCarPosEx(iTrackPoint, fValue, bLeft);
		iTrackPoint = pos.m_iTrackPoint;
		fValue = pos.m_fValue;
		if (fValue < 0.0F)
			fValue = 0.0F;
		if (fValue > 1.0F) {
			fValue = 1.0F;
		}
		SetStartPoint(iTrackPoint, pos.m_iRealTrackPoint);

		TrackPoint cTrackPoint = this.m_TrackDesc.GetPoint(iTrackPoint);

		TrackPoint cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc
				.GetPrevPointNum(iTrackPoint));
		if (cPrevTrackPoint == null) {
			iTrackPoint = this.m_TrackDesc.GetNextPointNum(iTrackPoint);
			if (iTrackPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
				SetStartPoint(iTrackPoint, this.m_iOnTrackPos);
				this.m_Car
						.SetPositionWorld(new Vector(
								1000.0F,
								this.m_Car.TerrainHeight(1000.0F, 1000.0F) + 200.0F
										+ this.m_Car.GetSuspensionHeight(),
								1000.0F));
				this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPosition());
				return;
			}
			cPrevTrackPoint = cTrackPoint;
			cTrackPoint = this.m_TrackDesc.GetPoint(iTrackPoint);
		}
		Vector vDir = new Vector(cTrackPoint.GetPos());
		vDir.Sub(cPrevTrackPoint.GetPos());
		// The side is recomputed here: each AI, human or network driver listed before this car
		// flips it, and an odd count means this car takes the left slot. Example: one earlier
		// driver gives left, paired with that driver's car; two give right.
		bLeft = false;

		Car cCar = null;
		int nCarNumber = 0;
		// cCar ends as the car of the last counted driver only when that driver flipped the flag
		// to left, which is the partner the left car lines up beside.
		for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
			RaceDriver cDriver = this.m_Race.GetDriver(i);
			if (this.m_Car == cDriver.m_Car)
				break;
			if ((cDriver.GetDriverInfo().IsAI())
					|| (cDriver.GetDriverInfo().IsHuman())
					|| ((this.m_Race instanceof RaceNet))) {
				nCarNumber++;
				bLeft = !bLeft;
				if (bLeft)
					cCar = cDriver.m_Car;
				else
					cCar = null;
			}
		}
		Vector vPos = new Vector();

		// In a network race every car is placed here, ordered by network id, and the method
		// returns without setting this car's previous position.
		if ((this.m_Race instanceof RaceNet)) {
			int[] tab = new int[this.m_Race.GetDriversCount()];
			for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
				tab[i] = this.m_Race.GetDriver(i).m_Car.GetNetId();
			}
			// Exchange sort of the network ids, lowest first; ids are then matched back to cars by
			// a linear search, so every car's id must appear in the table.
			for (int q = 0; q < this.m_Race.GetDriversCount(); q++) {
				for (int w = q + 1; w < this.m_Race.GetDriversCount(); w++) {
					if (tab[q] > tab[w]) {
						int temp = tab[q];
						tab[q] = tab[w];
						tab[w] = temp;
					}
				}
			}
			for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
				CarInRace cirTemp = null;
				for (int j = 0; j < this.m_Race.GetDriversCount(); j++) {
					if (this.m_Race.GetDriver(j).GetCar().GetNetId() == tab[i]) {
						cirTemp = this.m_Race.GetDriver(j).GetCar();
						break;
					}
				}
				// The right-hand offset is the flattened track direction crossed with up, scaled
				// to 210 units; on a slope this keeps the offset level.
				this.m_vrCross.Set(vDir);
				this.m_vrUp.Set(0.0F, 1.0F, 0.0F);
				this.m_vrCross.fY = 0.0F;
				this.m_vrCross.Normalize();
				this.m_vrCross.GetCross(this.m_vrCross, this.m_vrUp);
				this.m_vrCross.Mul(210.0F);
				vPos.fX = (cPrevTrackPoint.GetPos().fX + vDir.fX * fValue);

				vPos.fY = (cPrevTrackPoint.GetPosY() * (1.0F - fValue) + cTrackPoint
						.GetPosY() * fValue);

				vPos.fZ = (cPrevTrackPoint.GetPos().fZ + vDir.fZ * fValue);

				vPos.Add(this.m_vrCross);
				Vector vTemp = new Vector();
				vTemp.Set(vDir);
				vTemp.fY = 0.0F;
				vTemp.Normalize();
				// Each car in id order goes a further 600 units back along the flattened
				// direction: the first sits at the spot, the third 1200 units behind it.
				vPos.Add(vTemp.MulStatic(i * -600.0F));
				cirTemp.SetUpForwardPosFromTrace(vPos, vDir);

				vPos.fY += this.m_Car.GetSuspensionHeight();
				cirTemp.SetPosition(vPos);
			}
			return;
		}

		// Left slot: with a recorded partner the car goes 420 units across from the partner, along
		// up crossed with the partner's forward vector, and takes that heading; without one it
		// goes 210 to the left, 400 back and 100 up.
		if (bLeft) {
			if (cCar == null) {
				this.m_vrCross.Set(vDir);
				this.m_vrUp.Set(0.0F, 1.0F, 0.0F);
				this.m_vrCross.fY = 0.0F;
				this.m_vrCross.Normalize();
				this.m_vrCross.GetCross(this.m_vrCross, this.m_vrUp);
				this.m_vrCross.Mul(-210.0F);
				Vector vTemp = new Vector();
				vTemp.Set(vDir);
				vTemp.fY = 0.0F;
				vTemp.Normalize();

				vPos.fX = (cPrevTrackPoint.GetPos().fX + vDir.fX * fValue);

				vPos.fY = (cPrevTrackPoint.GetPosY() * (1.0F - fValue) + cTrackPoint
						.GetPosY() * fValue);

				vPos.fZ = (cPrevTrackPoint.GetPos().fZ + vDir.fZ * fValue);

				vPos.Add(this.m_vrCross);
				vPos.Add(vTemp.MulStatic(-400.0F));
				vPos.fY += 100.0F;
			} else {
				Vector vTemp = new Vector();
				vDir.Set(cCar.GetForwardVectorVolatile());

				vTemp.Set(0.0F, 1.0F, 0.0F);

				vTemp.GetCross(vTemp, vDir);

				vTemp.Normalize();
				vTemp.Mul(420.0F);
				vTemp.Add(cCar.GetPositionVectorVolatile());
				vPos.Set(vTemp);
			}
		} else {
			// Right slot: 210 units along the cross product, with height blended between the two
			// track points by fValue.
			this.m_vrCross.Set(vDir);
			this.m_vrUp.Set(0.0F, 1.0F, 0.0F);
			this.m_vrCross.fY = 0.0F;
			this.m_vrCross.Normalize();
			this.m_vrCross.GetCross(this.m_vrCross, this.m_vrUp);
			this.m_vrCross.Mul(210.0F);
			vPos.fX = (cPrevTrackPoint.GetPos().fX + vDir.fX * fValue);

			vPos.fY = (cPrevTrackPoint.GetPosY() * (1.0F - fValue) + cTrackPoint
					.GetPosY() * fValue);

			vPos.fZ = (cPrevTrackPoint.GetPos().fZ + vDir.fZ * fValue);

			vPos.Add(this.m_vrCross);
		}
		// The car is oriented from the road-level point first, then lifted by its suspension
		// height and positioned there.
		this.m_Car.SetUpForwardPosFromTrace(vPos, vDir);

		vPos.fY += this.m_Car.GetSuspensionHeight();
		this.m_Car.SetPosition(vPos);
		this.m_Car.GetPosition(this.m_vPreviousPos);
		this.m_Car.m_vLastCarPos.Set(this.m_Car.GetPositionVectorVolatile());
	}

	/**
	 * Radius within which another car makes a spawn spot taken.
	 */
	static float _MIN_RESP_DIST = 250.0F;

	/**
	 * Tests a spawn spot and, while another car sits within _MIN_RESP_DIST of it, moves the spot
	 * 250 units back along the track and tests again. Returns the point, fraction and
	 * m_iOnTrackPos for it; without a previous point the spot is returned unchecked.
	 */
	CarPos FindFreeCarPos(int iStartpoint, float fValue) {
		while (true) {
			TrackPoint cTrackPoint = this.m_TrackDesc.GetPoint(iStartpoint);

			TrackPoint cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc
					.GetPrevPointNum(iStartpoint));

			GameObject[] tab = (GameObject[]) null;
			if (cPrevTrackPoint == null) {
				return new CarPos(iStartpoint, this.m_iOnTrackPos, fValue);
			}
			this.m_vrDiff.Set(cTrackPoint.GetPos());
			this.m_vrDiff.Sub(cPrevTrackPoint.GetPos());
			float fDistBtwTrackPoints = this.m_vrDiff.Len();

			Vector vPos = new Vector();
			vPos.Set(this.m_vrDiff);
			vPos.Mul(fValue);
			vPos.Add(cPrevTrackPoint.GetPos());
			// The test point sits on the terrain surface under the interpolated track position.
			vPos.fY = this.m_Car.m_Module.TerrainHeight(vPos.fX, vPos.fZ);
			boolean bNetRaceGhostMode = false;
			// In a server ghost-mode race, and for ghost drivers, cars don't collide, so no car is
			// counted as blocking.
			if ((this.m_Race != null) && (this.m_Race.m_cRaceInfo != null)
					&& (this.m_Race.m_cRaceInfo.m_cServerSettings != null)
					&& (this.m_Race.m_cRaceInfo.m_cServerSettings
							.IsGhostMode())) {
				bNetRaceGhostMode = true;
			}
			CarInRace car = null;
			int iCloseDrivers = 0;
			for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
				RaceDriver cDriver = this.m_Race.GetDriver(i);
				if ((cDriver.GetCar() != null)
						&& (!(cDriver instanceof GhostRaceDriver))
						&& (!bNetRaceGhostMode)) {
					Vector vTemp = cDriver.GetCar()
							.GetPositionVectorVolatile();
					if (vTemp.Distance(vPos) < _MIN_RESP_DIST) {
						iCloseDrivers++;
						car = this.m_Race.GetDriver(i).GetCar();
					}
				}
			}
			// The spot counts as taken by two or more nearby cars, or by one nearby car that is
			// not this one; this car alone near its own spot is ignored.
			if ((iCloseDrivers > 1)
					|| ((iCloseDrivers == 1) && (car != this.m_Car))) {
				// Another car is too close: move the spot back along the track
				float fDistToCover = _MIN_RESP_DIST;
				while (fDistToCover > 0.0F) {
					// Example: segment 1000 units, fValue 0.5, so 500 units lie behind the spot;
					// 250 < 500 gives fValue 0.5 - 250/1000 = 0.25. With fValue 0.2 only 200 are
					// available, so the spot moves to the previous segment with 50 still to cover.
					if (fDistToCover < fDistBtwTrackPoints * fValue) {
						fValue -= fDistToCover / fDistBtwTrackPoints;
						fDistToCover = 0.0F;
					} else {
						fDistToCover -= fDistBtwTrackPoints * fValue;
						int iNewStartpoint = this.m_TrackDesc
								.GetPrevPointNum(iStartpoint);
						// Stepping back stops when the earlier point's index exceeds
						// m_iOnTrackPos; otherwise the point and m_iOnTrackPos step back together
						// so the gate count follows the car.
						if (iNewStartpoint > this.m_iOnTrackPos)
							fDistToCover = 0.0F;
						else {
							this.m_iOnTrackPos = this.m_TrackDesc
									.GetPrevPointNum(this.m_iOnTrackPos);
							iStartpoint = this.m_TrackDesc
									.GetPrevPointNum(iStartpoint);
						}
						// Moving back past a checkpoint point lowers the checkpoint difference, so
						// it is counted again when the car crosses it. fValue 1 then starts the
						// next step at the far end of the newly entered segment.
						if (cPrevTrackPoint.IsCheckPoint()) {
							this.m_iDiffToCurrCheckpointIndex -= 1;
						}
						fValue = 1.0F;

                        cTrackPoint = this.m_TrackDesc.GetPoint(iStartpoint);
                        cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc.GetPrevPointNum(iStartpoint));
                        if (cPrevTrackPoint != null) {
                            this.m_vrDiff.Set(cTrackPoint.GetPos());
                            this.m_vrDiff.Sub(cPrevTrackPoint.GetPos());
                            fDistBtwTrackPoints = this.m_vrDiff.Len();
                        }
					}
				}
			} else {
				break;
			}
		}
		CrashLog("FindFreeCarPos OtherCarNotFound ");
		return new CarPos(iStartpoint, this.m_iOnTrackPos, fValue);
	}

    /**
     * Same search as FindFreeCarPos, but the spot is offset 210 units to the car's side. The side
     * is recomputed from driver order rather than taken from the argument, and on the left side no
     * car is counted as close, so the first spot is accepted.
     */
    CarPos FindFreeCarPosEx(int iStartpoint, float fValue, boolean bLeft) {
        while (true) {
            TrackPoint cTrackPoint = this.m_TrackDesc.GetPoint(iStartpoint);
            TrackPoint cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc.GetPrevPointNum(iStartpoint));
            GameObject[] tab = (GameObject[]) null;
            if (cPrevTrackPoint == null) {
                return new CarPos(iStartpoint, this.m_iOnTrackPos, fValue);
            }
            bLeft = false;

            for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
                RaceDriver cDriver = this.m_Race.GetDriver(i);
                if (this.m_Car == cDriver.m_Car)
                    break;
                if ((cDriver.GetDriverInfo().IsAI()) || (cDriver.GetDriverInfo().IsHuman()) || ((this.m_Race instanceof RaceNet))) {
                    bLeft = !bLeft;
                }
            }

            this.m_vrDiff.Set(cTrackPoint.GetPos());
            this.m_vrDiff.Sub(cPrevTrackPoint.GetPos());
            this.m_vrCross.Set(this.m_vrDiff);
            this.m_vrCross.fY = 0.0F;
            this.m_vrCross.Normalize();
            this.m_vrUp.Set(0.0F, 1.0F, 0.0F);

            this.m_vrCross.GetCross(this.m_vrCross, this.m_vrUp);
            this.m_vrCross.fY = 0.0F;

            // Flipping the cross product puts the left slot on the other side of the track line
            // from the right slot.
            if (bLeft) {
                this.m_vrCross.Mul(-1.0F);
            }
            this.m_vrCross.Mul(210.0F);
            float fDistBtwTrackPoints = this.m_vrDiff.Len();
            Vector vPos = new Vector();
            vPos.Set(this.m_vrDiff);
            vPos.Mul(fValue);
            vPos.Add(cPrevTrackPoint.GetPos());
            vPos.Add(this.m_vrCross);
            vPos.fY = this.m_Car.m_Module.TerrainHeight(vPos.fX, vPos.fZ);

            boolean bNetRaceGhostMode = false;
            if ((this.m_Race != null) && (this.m_Race.m_cRaceInfo != null) && (this.m_Race.m_cRaceInfo.m_cServerSettings != null) &&
                    (this.m_Race.m_cRaceInfo.m_cServerSettings.IsGhostMode())) {
                bNetRaceGhostMode = true;
            }

            CarInRace car = null;
            int iCloseDrivers = 0;
            for (int i = 0; i < this.m_Race.GetDriversCount(); i++) {
                RaceDriver cDriver = this.m_Race.GetDriver(i);
                if ((cDriver.GetCar() != null) && (!(cDriver instanceof GhostRaceDriver)) && (!bNetRaceGhostMode)) {
                    Vector vTemp = cDriver.GetCar().GetPositionVectorVolatile();
                    if ((vTemp.Distance(vPos) < _MIN_RESP_DIST) && (!bLeft)) {
                        iCloseDrivers++;
                        car = this.m_Race.GetDriver(i).GetCar();
                    }
                }
            }
            if ((iCloseDrivers <= 1) && ((iCloseDrivers != 1) || (car == this.m_Car))) {
                break;
            }
            float fDistToCover = _MIN_RESP_DIST;
            while (fDistToCover > 0.0F) {
                if (fDistToCover < fDistBtwTrackPoints * fValue) {
                    fValue -= fDistToCover / fDistBtwTrackPoints;
                    fDistToCover = 0.0F;
                } else {
                    fDistToCover -= fDistBtwTrackPoints * fValue;
                    int iNewStartpoint = this.m_TrackDesc.GetPrevPointNum(iStartpoint);
                    if (iNewStartpoint > this.m_iOnTrackPos)
                        fDistToCover = 0.0F;
                    else {
                        this.m_iOnTrackPos = this.m_TrackDesc.GetPrevPointNum(this.m_iOnTrackPos);
                        iStartpoint = this.m_TrackDesc.GetPrevPointNum(iStartpoint);
                    }
                    if (cPrevTrackPoint.IsCheckPoint()) {
                        this.m_iDiffToCurrCheckpointIndex -= 1;
                    }
                    fValue = 1.0F;

                    cTrackPoint = this.m_TrackDesc.GetPoint(iStartpoint);
                    cPrevTrackPoint = this.m_TrackDesc.GetPoint(this.m_TrackDesc.GetPrevPointNum(iStartpoint));
                    if (cPrevTrackPoint != null) {
                        this.m_vrDiff.Set(cTrackPoint.GetPos());
                        this.m_vrDiff.Sub(cPrevTrackPoint.GetPos());
                        fDistBtwTrackPoints = this.m_vrDiff.Len();
                    }
                }
            }

        }
        GameObject.CrashLog("FindFreeCarPosEx OtherCarNotFound ");
        return new CarPos(iStartpoint, this.m_iOnTrackPos, fValue);
    }

	/**
	 * Sets the current track point and the gate counter together; callers pass the gate count
	 * matching that point.
	 */
	public void SetStartPoint(int iStartPoint, int iRealPoint) {
		SetCurrTrackPoint(iStartPoint);
		this.m_iOnTrackPos = iRealPoint;
	}

	/**
	 * The co-driver hears about the new point only when it differs from the point saved at the
	 * start of the tracking pass.
	 */
	void SetCurrTrackPoint(int iPoint) {
		this.m_iCurrTrackPoint = iPoint;
		if ((this.m_CoDriver != null)
				&& (this.m_iCurrTrackPoint != this.m_iPreviousTrackPoint))
			this.m_CoDriver.TrackPointChanged(this.m_iCurrTrackPoint);
	}

	Vector vDistToTrkPt = new Vector(Vector.Zero);

	boolean m_bAlternative = false;

	/**
	 * Linear search by identity; a point not in the track gives 0, the same result as the first
	 * point.
	 */
	int GetTrackpointIndex(TrackPoint trkpt) {
		int index = 0;
		for (int i = 0; i < this.m_TrackDesc.GetPointsNum(); i++) {
			if (this.m_TrackDesc.GetPoint(i) == trkpt) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Throttled tracking pass: finds the car's track point, handles leaving the map and branch
	 * points, updates gate and checkpoint counters, then refreshes shoulder, wrong-way, checkpoint
	 * and HUD state. Spawning cars and tracks without points are skipped.
	 */
	public void UpdateOnTrackPos() {
		if ((this.m_Car == null) || (this.m_Car.m_bSpawning)) {
			return;
		}
		// As in SetCarStartPosition, a track without points has nothing to trace.
		if (this.m_TrackDesc.GetPointsNum() == 0) {
			return;
		}
		float fTime = this.m_Car.ODE_GetCurrentTime();
		if (fTime - this.m_fLastUpdatePosTime < this._MIN_TIME_BTW_POS_UPDATE) {
			return;
		}
		this.m_fLastUpdatePosTime = fTime;

		Vector vPosition = this.m_Car.GetPosition();
		// Both the saved point and the previous position are taken before anything changes, so the
		// co-driver check and the next gate search compare against this pass's start.
		this.m_iPreviousTrackPoint = this.m_iCurrTrackPoint;

		PositionInfo info = this.m_TrackDesc.FindCurrentPoint(this.m_iCurrTrackPoint, vPosition, this.m_vPreviousPos);
		Vector vPreviousPos = new Vector(this.m_vPreviousPos);

		this.m_vPreviousPos.Set(vPosition);

		// Off the map, a terrain type below 1 only flags the car to respawn, while other terrain
		// respawns it at once.
		if (!this.m_TrackDesc.IsCarOnMap(vPosition))
			if (GetTerrainType(vPosition.fX, vPosition.fZ) < 1) {
				this.m_Car.m_bMustRespawn = true;
                GameObject.CrashLog("RespawnImmediately od czerwonej");
			} else {
                GameObject.CrashLog("Respawn od bialoczarnej");
				this.m_Car.Respawn();
			}
		// Coordinates outside 0 to the terrain size respawn the car at once.
		if ((vPosition.fX < 0.0F) || (vPosition.fZ < 0.0F)) {
			this.m_Car.RespawnImmediately();
		}
		if ((vPosition.fX > RallyGame.s_cCurrentRace.m_Module.GetTerrainSize().fX)
				|| (vPosition.fZ > RallyGame.s_cCurrentRace.m_Module
						.GetTerrainSize().fZ)) {
			this.m_Car.RespawnImmediately();
		}
		int nTrk = this.m_TrackDesc.GetClosestPointInd(vPosition);

		this.vDistToTrkPt.Set(this.m_TrackDesc.GetPointPos(nTrk));
		this.vDistToTrkPt.Sub(vPosition);

		// Within 700 units of the closest point while a branch is active, the car switches to the
		// alternative route when that point is the current point's second successor, and the gate
		// search is redone from there.
		if ((this.vDistToTrkPt.Len() < 700.0F) && (this.m_bAlternative)) {
			if (this.m_TrackDesc.GetPoint(this.m_iCurrTrackPoint).cNext2 == this.m_TrackDesc
					.GetPoint(nTrk)) {
				SetCurrTrackPoint(nTrk);
				info = this.m_TrackDesc.FindCurrentPoint(
						this.m_iCurrTrackPoint, vPosition, vPreviousPos);
				this.m_fCurrGatePos = this.m_TrackDesc.GetCarProjection(
						vPosition, this.m_iCurrTrackPoint);
			}
		}

		// A point with no successor (track end) stops the pass here, so the counters and HUD stay
		// as they are.
		if (this.m_TrackDesc.GetPoint(this.m_iCurrTrackPoint).cNext == null) {
			return;
		}

		// When the next point's bThroat links back to the current point, the tracer moves on to
		// that next point before counting.
		if (this.m_TrackDesc.GetPoint(this.m_iCurrTrackPoint).cNext.bThroat == this.m_TrackDesc
				.GetPoint(this.m_iCurrTrackPoint)) {
			SetCurrTrackPoint(GetTrackpointIndex(this.m_TrackDesc.GetPoint(
					this.m_iCurrTrackPoint).cNext));
			info = this.m_TrackDesc.FindCurrentPoint(this.m_iCurrTrackPoint,
					vPosition, vPreviousPos);
			this.m_fCurrGatePos = this.m_TrackDesc.GetCarProjection(vPosition,
					this.m_iCurrTrackPoint);
		}
		// A point with a second successor opens the branch window; CancelAlternative is
		// rescheduled 1 s ahead on each such pass, so the window closes one second after the car
		// leaves such points.
		if (this.m_TrackDesc.GetPoint(this.m_iCurrTrackPoint).cNext2 != null) {
			this.m_bAlternative = true;
			DisableCallMethod("CancelAlternative");
			CallMethodIn("CancelAlternative", 1.0F);
		}
		boolean bCheckpointPassed = false;

		// The car was not found on any segment: it either starts a delayed respawn (not during a
		// replay) or snaps to the closest point; gates are still added.
		if (info.m_iFoundPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
			if (this.m_Car.m_bRespawnEnabled) {
				if (!this.m_Car.IsPlayingReplay()) {
					this.m_Car.RespawnDelayed(true);
					this.m_Car.DisableCallMethod("CancelAutomaticDelayedRespawn");
				}
			} else {
				SetCurrTrackPoint(this.m_TrackDesc.GetClosestPointInd(vPosition));
				this.m_fCurrGatePos = this.m_TrackDesc.GetCarProjection(vPosition, this.m_iCurrTrackPoint);
			}
			this.m_iOnTrackPos += info.m_iGatesPassed;

			if ((this.m_iDiffToCurrCheckpointIndex == 0)
					&& (this.m_iOnTrackPos > this.m_iOnTrackMaxPos))
				this.m_iOnTrackMaxPos = this.m_iOnTrackPos;
		} else {
			// Being found on the track schedules the automatic delayed respawn to be cancelled
			// shortly after.
			this.m_Car.CallMethodIn("CancelAutomaticDelayedRespawn",
					_CANCEL_AUTO_RESPAWN_DELAY);

			SetCurrTrackPoint(info.m_iFoundPoint);
			this.m_fCurrGatePos = this.m_TrackDesc.GetCarProjection(vPosition,
					this.m_iCurrTrackPoint);

			this.m_iOnTrackPos += info.m_iGatesPassed;

			// While in step, checkpoint gates crossed minus checkpoints credited gives the new
			// difference. Example: 1 gate and 1 checkpoint give 0, so the checkpoint is credited;
			// 1 gate and 0 checkpoints give 1, so it counts as missed.
			if (this.m_iDiffToCurrCheckpointIndex == 0) {
				if (info.m_iCheckpointGatesPassed > 0) {
					this.m_iDiffToCurrCheckpointIndex = (info.m_iCheckpointGatesPassed - info.m_iCheckpointsPassed);

					if (this.m_iDiffToCurrCheckpointIndex == 0) {
						if (this.m_iOnTrackPos > this.m_iOnTrackMaxPos)
							this.m_iOnTrackMaxPos = this.m_iOnTrackPos;
						CheckpointPassed(this.m_iCurrCheckpointIndex,
								this.m_iCurrTrackCheckpointIndex);
						// The first checkpoint on the first lap is credited but raises no "passed"
						// message.
						if ((this.m_iCurrCheckpointIndex > 0)
								|| (this.m_iCurrLap > 1))
							bCheckpointPassed = true;
						this.m_iCurrCheckpointIndex = this.m_TrackDesc
								.GetNextCheckpointIndex(this.m_iCurrCheckpointIndex);
					}
				} else {
					if (this.m_iOnTrackPos > this.m_iOnTrackMaxPos) {
						this.m_iOnTrackMaxPos = this.m_iOnTrackPos;
					}
					// Crossing checkpoint gates backwards while in step records the negative
					// count, so later gates must make it up before the maximum advances again.
					if (info.m_iCheckpointGatesPassed < 0)
						this.m_iDiffToCurrCheckpointIndex = info.m_iCheckpointGatesPassed;
				}
			} else {
				// Out of step, every crossing only adjusts the difference; CarRespawned or a
				// network checkpoint puts it back to zero.
				this.m_iDiffToCurrCheckpointIndex += info.m_iCheckpointGatesPassed;
			}
		}

		if ((this.m_Car.IsUpsideDownForTime(this._MAX_CAR_UPSIDEDOWN_TIME))
				&& (this.m_Car.m_bRespawnEnabled))
			this.m_Car.RespawnImmediately();
		// Order matters: UpdateWrongWay and UpdateCheckpoint overwrite m_iTextToSet, and
		// UpdateHUDOnTrackPos then shows what the last of them chose; only the owning car checks
		// checkpoints.
		UpdateOnShoulder();
		UpdateWrongWay();
		if (this.m_Car.bNetIsOwner) {
			UpdateCheckpoint(bCheckpointPassed);
		}
		UpdateHUDOnTrackPos();
	}

	public void CancelAlternative() {
		this.m_bAlternative = false;
	}

	/**
	 * Asks for the score text when the human driver's score exceeds 5, otherwise for none.
	 */
	public void UpdateScore() {
		if (GetHUD() == null) {
			return;
		}
		if (RallyGame.s_cCurrentRace.GetHumanDriver().m_fScore > 5.0F) {
			this.m_iTextToSet = _TEXT_SCORE;
			GetHUD().SetText(" "
					+ RallyGame.s_cCurrentRace.GetHumanDriver().m_fScore);
			GetHUD().GetMemberByName("ID_TEXT_MSG").SetVisible(true);
		} else {
			this.m_iTextToSet = _TEXT_NONE;
		}
	}

	public void UpdateScore2() {
		if (GetHUD() == null) {
			return;
		}
		this.m_iTextToSet = _TEXT_SCORE;
	}

	Vector vTempPosition = new Vector();
	float _ON_SHOULDER_DIST = 1400.0F;
	float _TIME_TO_DISPLAY_RESPAWN_MSG = 6.0F;

	/**
	 * Shows a respawn hint with the bound key when the car has been off the road for more than 6
	 * s. It checks distance from the road first and, when that is too large, compares surfaces
	 * under the wheels.
	 */
	public void UpdateOnShoulder() {
		if (GetHUD() == null)
			return;
		float fTime = this.m_Car.ODE_GetCurrentTime();

		if (fTime - this.m_fLastShoulderCheckTime < this._MIN_TIME_BTW_SHOULDER_CHECK) {
			return;
		}
		this.m_fLastShoulderCheckTime = fTime;

		int iPrevPointNum = this.m_TrackDesc
				.GetPrevPointNum(this.m_iCurrTrackPoint);
		if (this.m_iCurrTrackPoint == TrackDescriptionNormal._TRACK_POINT_UNDEFINED
				|| iPrevPointNum == TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
			return;
		}
		// Road point = previous point + (current - previous) * gate fraction. Example: fraction
		// 0.5 between points 800 units apart gives the midpoint.
		this.vTempPosition.Set(this.m_TrackDesc
				.GetPoint(this.m_iCurrTrackPoint).GetPos());

		this.vTempPosition.Sub(this.m_TrackDesc.GetPoint(iPrevPointNum)
				.GetPos());
		this.vTempPosition.Mul(this.m_fCurrGatePos);
		this.vTempPosition.Add(this.m_TrackDesc.GetPoint(iPrevPointNum)
				.GetPos());

		Vector vCarPos = this.m_Car.GetPosition();

		// Only the car's height is zeroed; the road point keeps the track height.
		vCarPos.fY = 0.0F;
		float fDistance = this.vTempPosition.Distance(vCarPos);
		// Within 1400 units of the road point the car is on the road, so the hint is hidden.
		if (fDistance <= this._ON_SHOULDER_DIST) {
			GetHUD().HideInfo(1);
			this.m_fLastTimeOnRoad = fTime;
			return;
		}
		if (this.m_Car.GetDriver() == null)
			return;
		if (this.m_Car.GetDriver().GetRace() == null)
			return;
		TrackModule trackModule = this.m_Car.GetDriver().GetRace()
				.GetTrackModule();

		this.vTempPosition.fY = trackModule.TerrainHeight(
				this.vTempPosition.fX, this.vTempPosition.fZ);
		int iRoadPointSurfaceType = trackModule.GetSurfaceType(this.vTempPosition);
		
		int iDifferentSurfaces = 0;
		// Counts how many of the four wheels stand on a surface other than the road's surface at
		// the road point.
		for (int wheel = 0; wheel < 4; wheel++) {
			if (iRoadPointSurfaceType != this.m_Car.m_aPhysicsWheels[wheel].m_iWheelSurface) {
				iDifferentSurfaces++;
			}
		}
		String sKey = RallyGame.ms_CurrentPlayer.GetSettings(false)
				.GetInputSettingsSingle()
				.GetInputSetting(8).GetName();
		// Up to two wheels off the road surface still counts as on the road; for race type 2 this
		// branch leaves both the hint and the on-road time untouched.
		if ((iDifferentSurfaces <= 2) || (this.m_Car.GetTracer().Is(2))) {
			if (!this.m_Car.GetTracer().Is(2)) {
				GetHUD().HideInfo(1);
				this.m_fLastTimeOnRoad = fTime;
			}
		} else if (fTime - this.m_fLastTimeOnRoad > this._TIME_TO_DISPLAY_RESPAWN_MSG) {
			this.m_Car.GetPosition();
			GetHUD()
					.ShowInfo(
							new StringBuffer("&RESPAWN_KEY1&").append(sKey)
									.append("&RESPAWN_KEY2&").toString(), 1,
							true);

			DisableCallMethod("HideTexts");
			GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(1.0F,
					1.0F, 1.0F, 1.0F);

			GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextureAlpha(0.1F);
		} else {
			GetHUD().HideInfo(1);
		}
	}

	/**
	 * Picks the wrong-way text when the car faces against the current track point. For an offline
	 * human using race type 1 this also resets the temporary score and slide time; otherwise races
	 * of type 1 and 3 ask for score text and all others for none.
	 */
	public void UpdateWrongWay() {
		this.m_Car.GetForwardVector(this.m_vCarDir);
		if (this.m_TrackDesc.SimpleWrongWay(this.m_vCarDir, this.m_iCurrTrackPoint)) {
			this.m_iTextToSet = _TEXT_WRONG_WAY;
			if (!(RallyGame.s_cCurrentRace instanceof RaceNet)) {
				if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar()
						.GetTracer().Is(1)) {
					RallyGame.s_cCurrentRace.GetHumanDriver().m_fTmpScore = 0.0F;
					RallyGame.s_cCurrentRace.GetHumanDriver().m_fLastUpdateTime = -1.0F;
					RallyGame.s_cCurrentRace.GetHumanDriver().m_fSlideTime = 0.0F;
				}
			}
		} else if (this.m_Race != null) {
			if (!(this.m_Race instanceof RaceNet)) {
				if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(1))
					UpdateScore();
				else if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(3))
					UpdateScore2();
				else {
					this.m_iTextToSet = _TEXT_NONE;
				}
			} else
				this.m_iTextToSet = _TEXT_NONE;
		} else
			this.m_iTextToSet = _TEXT_NONE;
	}
	
	/**
	 * Picks the checkpoint message for the owning car. Offline races where the human uses race
	 * type 1 or 3 show scores instead, so they return early.
	 */
	public void UpdateCheckpoint(boolean bCheckpointPassed) {
		if ((this.m_Car.GetDriver() == null)
				|| (this.m_Car.GetDriver().GetDriverInfo() == null)) {
			return;
		}
		// The shared missed-checkpoint flag is cleared for a human on every pass and set again
		// below only while a checkpoint is still missed.
		if (this.m_Car.GetDriver().GetDriverInfo().IsHuman()) {
			RaceDriver.bCheckpointMissed = false;
		}
		if (!(RallyGame.s_cCurrentRace instanceof RaceNet)) {
			if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer()
					.Is(1))
				return;
			if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer()
					.Is(3)) {
				return;
			}
		}

		if (bCheckpointPassed) {
			this.m_iTextToSet = _TEXT_CHECKPOINT_PASSED;

			this.m_Car.DisableCallMethod("HideCheckpointPassed");
			this.m_Car.CallMethodIn("HideCheckpointPassed", 1.0F);
			this.m_bShowCheckpointPassed = true;
		} else if (this.m_iDiffToCurrCheckpointIndex > 0) {
			this.m_iTextToSet = _TEXT_CHECKPOINT_MISSED;

			if (this.m_Car.GetDriver().GetDriverInfo().IsHuman()) {
				RaceDriver.bCheckpointMissed = true;
			}
		} else if (this.m_bShowCheckpointPassed) {
			this.m_iTextToSet = _TEXT_CHECKPOINT_PASSED;
		}
	}

	/**
	 * Pushes the furthest progress fraction to the HUD, refreshes the live score while score text
	 * is shown, and applies m_iTextToSet when it has changed. Without an active HUD only the
	 * progress goes to GetHUDAlways.
	 */
	public void UpdateHUDOnTrackPos() {
		if (this.m_Car.IsPlayingReplay()) {
			this.m_iTextToSet = _TEXT_NONE;
			this.m_bShowCheckpointPassed = false;
		}
		
		float fOnTrackPos = GetOnTrackMaxPos();
		if (GetHUD() == null) {
			HUD cHud = GetHUDAlways();
			if (cHud != null)
				cHud.SetCurrTrackPoint(fOnTrackPos, this.m_Car);
			return;
		}

		GetHUD().SetCurrTrackPoint(fOnTrackPos, this.m_Car);
		if (this.m_iTextToSet == _TEXT_SCORE) {
			if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(1)) {
				GetHUD().SetText(
						RallyGame.ToDottedString((int) RallyGame.s_cCurrentRace
								.GetHumanDriver().m_fTmpScore));

				float fScore = RallyGame.s_cCurrentRace.GetHumanDriver().m_fTmpScore;

				// Live score colour runs from green to red over 0 to 5000. Example: 2500 gives red
				// 0.5 and green 0.5; anything above 5000 is pure red.
				float fR = fScore <= 5000.0F ? fScore / 5000.0F : 1.0F;
				float fG = fScore <= 5000.0F ? (5000.0F - fScore) / 5000.0F
						: 0.0F;
				float fB = 0.0F;

				fR = fR > 1.0F ? 1.0F : fR;
				fG = fScore > 5000.0F ? 0.0F : fG;

				GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(fR,
						fG, fB, 1.0F);
			} else if (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(3)) {
				GetHUD().SetText(
						RallyGame.ToDottedString((int) RallyGame.s_cCurrentRace
								.GetHumanDriver().m_fScore));

				GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(0.0F,
						1.0F, 0.0F, 1.0F);
			}
		}

		// Work below runs only when the wanted text changes; m_iCurrText records what is on
		// screen.
		if (this.m_iCurrText != this.m_iTextToSet) {
			this.m_iCurrText = this.m_iTextToSet;
			// Clearing the text schedules HideTexts in 1 s, except for race types 3 and 4, which
			// keep their score text up.
			if (this.m_iCurrText == _TEXT_NONE) {
				DisableCallMethod("HideTexts");
				if ((!RallyGame.s_cCurrentRace.GetHumanDriver().GetCar()
						.GetTracer().Is(3))
						&& (!RallyGame.s_cCurrentRace.GetHumanDriver()
								.GetCar().GetTracer()
								.Is(4)))
					CallMethodIn("HideTexts", 1.0F);
			} else {
				if ((this.m_Car.GetDriver().GetDriverInfo().IsHuman())
						&& (this.m_iCurrText == _TEXT_CHECKPOINT_MISSED)) {
					GameObject.PlaySound2D(this.m_sCheckpointMissedSound, false);
				}
				if ((RallyGame.s_cCurrentRace.GetHumanDriver().GetCar()
						.GetTracer().Is(1))
						&& (this.m_iCurrText == _TEXT_SCORE)) {
					DisableCallMethod("HideTexts");
					GetHUD().SetText(
							RallyGame.ToDottedString((int) RallyGame.s_cCurrentRace
									.GetHumanDriver().m_fTmpScore));

					float fScore = RallyGame.s_cCurrentRace.GetHumanDriver().m_fTmpScore;

					// On first showing, the colour scale runs to 50000. Example: 25000 gives red
					// 0.5 with green 1; above 50000 it is red only.
					float fR = fScore <= 50000.0F ? fScore / 50000.0F : 1.0F;
					float fG = fScore <= 50000.0F ? 1.0F : (fScore - 50000.0F) / 50000.0F;
					float fB = 0.0F;

					fR = fR > 1.0F ? 1.0F : fR;
					fG = fScore > 50000.0F ? 0.0F : fG;

					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(fR, fG, fB, 1.0F);
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextureAlpha(0.0F);
				} else if (((RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(3)) || (RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().GetTracer().Is(4)))
						&& (this.m_iCurrText == _TEXT_SCORE)) {
					DisableCallMethod("HideTexts");
					GetHUD().SetText(
							RallyGame.ToDottedString((int) RallyGame.s_cCurrentRace.GetHumanDriver().m_fScore));
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(0.0F, 1.0F, 0.0F, 1.0F);
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextureAlpha(0.0F);
				} else {
					GetHUD().SetText(this.m_aHUDTexts[this.m_iCurrText]);

					DisableCallMethod("HideTexts");
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextColorForAll(
							1.0F, 1.0F, 1.0F, 1.0F);
					GetHUD().GetMemberByName("ID_TEXT_MSG").SetTextureAlpha(0.1F);
				}
			}
		}
	}

	/**
	 * Scheduled hide; it cancels any other pending HideTexts call before hiding.
	 */
	void HideTexts() {
		DisableCallMethod("HideTexts");
		GetHUD().HideText();
	}

	/**
	 * Furthest gate as a fraction of the race's points, clamped to 0..1. Example: max counter 51
	 * over 100 points gives 50 / 100 = 0.5.
	 */
	public float GetOnTrackMaxPos() {
		float fOnTrackPos;
		fOnTrackPos = (float) GetCurrentRaceMaxGate()
				/ GetRacePointsCount();
		if (fOnTrackPos < 0.0F) {
			fOnTrackPos = 0.0F;
		} else if (fOnTrackPos > 1.0F) {
			fOnTrackPos = 1.0F;
		}
		return fOnTrackPos;
	}

	/**
	 * Looped tracks count points times laps; open tracks count points between start and end index.
	 */
	public int GetRacePointsCount() {
		if (this.m_TrackDesc.IsLooped()) {
			return GetRaceGatesNum();
		}
		return this.m_TrackDesc.GetEndPointIdx()
				- this.m_TrackDesc.GetStartPointIdx();
	}

	/**
	 * Current gate over all race gates, clamped to 0..1. Before the first gate it returns a
	 * negative point distance instead of a fraction.
	 */
	public float GetOnTrackPos() {
		int nGatesNum = GetRaceGatesNum();

		if (nGatesNum == 0) {
			nGatesNum = 1;
		}
		float fOnTrackPos = 0.0F;
		// Example: first checkpoint at point 5 and current point 3 gives 3 - 5 - 1 = -3; current
		// point 98 of 100 gives -5 - (100 - 98) - 1 = -8.
		if (GetCurrentRaceGate() < 0) {
			int iFirstCheckpointGate = this.m_TrackDesc
					.GetCheckpointTrackPointNdx(0);

			if (this.m_iCurrTrackPoint > iFirstCheckpointGate) {
				return -iFirstCheckpointGate
						- (this.m_TrackDesc.GetPointsNum() - this.m_iCurrTrackPoint)
						- 1;
			}

			return this.m_iCurrTrackPoint - iFirstCheckpointGate - 1;
		}
		
		fOnTrackPos = (float) GetCurrentRaceGate() / nGatesNum;
		if (fOnTrackPos < 0.0F) {
			fOnTrackPos = 0.0F;
		} else if (fOnTrackPos > 1.0F) {
			fOnTrackPos = 1.0F;
		}
		return fOnTrackPos;
	}

	/**
	 * Distance from the start = stored distance of the previous point + gate fraction * segment
	 * length. Example: 1200 + 0.25 * 400 = 1300.
	 */
	public float GetDistanceFromStart() {
		TrackPoint cPoint = this.m_TrackDesc.GetPoint(this.m_iCurrTrackPoint);
		if (cPoint == null) {
			return 0.0F;
		}
		int iPrevPointNum = this.m_TrackDesc
				.GetPrevPointNum(this.m_iCurrTrackPoint);
		TrackPoint cPrevPoint = this.m_TrackDesc.GetPoint(iPrevPointNum);

		if (cPrevPoint == null) {
			return 0.0F;
		}
		this.vTempPosition.Set(cPoint.GetPos());
		this.vTempPosition.Sub(cPrevPoint.GetPos());
		this.vTempPosition.Mul(this.m_fCurrGatePos);
		float fLen = this.vTempPosition.Len();
		return cPrevPoint.fDistanceFromStart + fLen;
	}

	public float GetOnTrackGatePos() {
		return this.m_fCurrGatePos;
	}

	public int GetCurrentRaceMaxGate() {
		return this.m_iOnTrackMaxPos - 1;
	}

	public int GetCurrentRaceGate() {
		return this.m_iOnTrackPos - 1;
	}

	/**
	 * Total gates over all laps; 0 when the track or race links are not set yet, which
	 * GetOnTrackPos turns into 1.
	 */
	public int GetRaceGatesNum() {
		if ((this.m_TrackDesc == null) || (this.m_Car == null)
				|| (this.m_Car.m_Driver == null)
				|| (this.m_Car.m_Driver.m_Race == null))
			return 0;
		return this.m_TrackDesc.GetPointsNum()
				* this.m_Car.m_Driver.m_Race.GetRaceInfo().GetLapsCount();
	}

	public int GetRaceLapsCount() {
		return RallyGame.GetCurrentTrackModule().GetRace().GetRaceInfo().m_nLapsCount;
	}

	/**
	 * Scheduled by UpdateCheckpoint 1 s after a checkpoint; clears the wanted text and the flag
	 * that keeps it up.
	 */
	public void HideCheckpointPassed() {
		this.m_iTextToSet = _TEXT_NONE;

		this.m_bShowCheckpointPassed = false;
	}

	/**
	 * Signs are hidden while wrong way, paused or replaying; the HUD only changes when the code
	 * differs from the last call.
	 */
	public void UpdateSigns() {
		this.m_iLastTimeSignToShow = this.m_iSignToShow;
		if ((this.m_iCurrText == _TEXT_WRONG_WAY) || (this.m_Car.m_bPaused)
				|| (this.m_Car.IsPlayingReplay()))
			this.m_iSignToShow = 0;
		else {
			this.m_iSignToShow = this.m_TrackDesc
					.GetPointSign(this.m_iCurrTrackPoint);
		}
		if (GetHUD() == null) {
			return;
		}
		if (this.m_iLastTimeSignToShow != this.m_iSignToShow)
			if (this.m_iSignToShow != 0)
				GetHUD().ShowSign(this.m_iSignToShow - 1);
			else
				GetHUD().HideSign();
	}

	public Vector GetCurrCheckpointPos() {
		return this.m_TrackDesc.GetCheckpointPos(this.m_iCurrCheckpointIndex);
	}

	/**
	 * After CheckpointPassed has incremented the index, index - 1 is the checkpoint just passed;
	 * its time is compared with the best time, shown as a split message and hidden 3 s later.
	 */
	public void ShowCheckpointInfo() {
		if ((this.m_Car.IsPlayingReplay()) || (this.m_RaceTracer.Is(6))) {
			return;
		}
		// Nothing is compared for the first checkpoint passed.
		if (this.m_iCurrTrackCheckpointIndex <= 1) {
			return;
		}
		float fBestTime = this.m_RaceTracer
				.GetBestTimeInCheckpoint(this.m_iCurrTrackCheckpointIndex - 1);
		float fCurrTime = this.m_Car.GetRace().m_RaceTimer.GetRaceTime();

		this.m_Car.GetHUD().m_cMessage2.Show();
		// A best time of -1 (none yet), or one equal to this time, gives a green message;
		// otherwise the red text shows how far behind the best this time is.
		if ((fBestTime == -1.0F) || (fCurrTime == fBestTime)) {
			if (this.m_iCurrTrackPoint == 1) {
				this.m_Car.GetHUD().m_cMessage2.SetColor(0.0F, 1.0F, 0.0F);
				this.m_Car.GetHUD().m_cMessage2.SetText("&bestonthislap&");
			} else {
				this.m_Car.GetHUD().m_cMessage2.SetColor(0.0F, 1.0F, 0.0F);

				this.m_Car.GetHUD().m_cMessage2.SetText("&firstonthispoint&");
			}
		} else {
			this.m_Car.GetHUD().m_cMessage2.SetColor(1.0F, 0.0F, 0.0F);
			this.m_Car.GetHUD()
					.m_cMessage2
					.SetText(
							new StringBuffer("+")
									.append(RaceTimer
											.TimeToStringWithDNF(fCurrTime
													- fBestTime)).toString());
		}

		CallMethodIn("HideMessagePlace", 3.0F);
	}

	void HideMessagePlace() {
		this.m_Car.GetHUD().m_cMessage2.Hide();
	}

	/**
	 * Credits one checkpoint: records its time in this car's table and the race's best times, ends
	 * laps, finishes the race at the finish checkpoint, then advances the race checkpoint count
	 * and refreshes ranks.
	 */
	public void CheckpointPassed(int iCheckpointIndex,
			int iTrackCheckpointIndex) {
		if (this.m_Car != null) {
			this.m_Car.CheckpointPassed(iCheckpointIndex, iTrackCheckpointIndex);
		}
		// A lap ends only at a lap checkpoint passed after at least one earlier checkpoint, so the
		// first checkpoint of the race does not end a lap.
		boolean bEndLap = (this.m_iCurrTrackCheckpointIndex > 0)
				&& (this.m_TrackDesc.IsLapCheckpoint(iCheckpointIndex));

		if (!this.m_Car.IsPlayingReplay()) {
			float fTime = this.m_Car.GetDriver().GetRace().GetClock()
					.GetRaceTime();

			// Times are stored under the index before it is incremented below; replays record
			// nothing.
			CheckpointTime cCheck = NewCheckpointTime(fTime,
					this.m_iCurrTrackCheckpointIndex, bEndLap);
			this.m_Car.GetRace().GetRaceTracer()
					.NewCheckpointBestTime(fTime,
							this.m_iCurrTrackCheckpointIndex, bEndLap);
			if ((cCheck != null) && (this.m_iCurrTrackCheckpointIndex > 0)) {
				float fBestTime = this.m_RaceTracer
						.GetBestTimeInCheckpoint(this.m_iCurrTrackCheckpointIndex);
				UpdateHUDCheckpointPassed(bEndLap, cCheck, fBestTime);
				if (this.m_Car.bNetIsOwner)
					CheckpointSound(fTime, fBestTime);
			}
		}
		if ((this.m_TrackDesc.IsFinishCheckpoint(this.m_iCurrTrackCheckpointIndex))
				&& (!this.m_Car.IsPlayingReplay()))
			this.m_RaceTracer.DriverFinishedTheRace(this.m_Car.GetDriver());
		// Incremented after the time and finish handling and before ShowCheckpointInfo, which
		// relies on the new value.
		this.m_iCurrTrackCheckpointIndex += 1;
		if (this.m_Car.GetDriver().GetDriverInfo().IsHuman()) {
			ShowCheckpointInfo();
		}
		this.m_Car.GetRace().UpdateHudRank();
	}

	public int GetCurrentLap() {
		return this.m_iCurrLap;
	}

	float m_fLapStartTime = -1.0F;
	float m_fBestLapTime = -1.0F;
	float m_fCurrLapTime = -1.0F;

	/**
	 * Refreshes the lap display and, at a lap checkpoint within the race's laps, closes the lap
	 * time and updates the best lap when it is faster or the first.
	 */
	void UpdateHUDCheckpointPassed(boolean bIsLap, CheckpointTime cCheckpoint,
			float fBestTime) {
		boolean bHud = GetHUD() != null;
		if (bHud)
			UpdateHudLap();
		float fTime = this.m_Car.GetRace().GetClock().GetRaceTime();

		int iCheckpoints = this.m_TrackDesc.GetCheckpointsNum();
		// Lap from the inherited added-checkpoint count. Example: 7 added with 3 checkpoints per
		// lap gives (7 - 1) / 3 + 1 = 3.
		int nCurrLap = (this.m_iAddedCheckpoints - 1) / iCheckpoints + 1;

		if ((bIsLap) && (nCurrLap <= GetRaceLapsCount())) {
			this.m_fCurrLapTime = (fTime - this.m_fLapStartTime);
			if ((this.m_fCurrLapTime < this.m_fBestLapTime)
					|| (this.m_fBestLapTime == -1.0F)) {
				this.m_fBestLapTime = this.m_fCurrLapTime;
				if (bHud)
					GetHUD().UpdateBestLapClock(
							RaceTimer.CalculateTimeAsVector(this.m_fBestLapTime));
			}
			this.m_fLapStartTime = fTime;
		}
	}

	public void SetLapStartTime(float fTime) {
		this.m_fLapStartTime = fTime;
	}

	public float GetLapStartTime() {
		return this.m_fLapStartTime;
	}

	public void SetBestLapTime(float fTime) {
		this.m_fBestLapTime = fTime;
	}

	public float GetBestLapTime() {
		return this.m_fBestLapTime;
	}

	/**
	 * After a missed checkpoint the car goes back to that checkpoint's track point with progress
	 * reset to the furthest counted gate; otherwise it restarts at the start of its current
	 * segment.
	 */
	public void CarRespawned() {
		if (this.m_iDiffToCurrCheckpointIndex > 0) {
			this.m_iCurrTrackPoint = this.m_TrackDesc
					.GetCheckpointTrackPointNdx(this.m_iCurrCheckpointIndex);

			this.m_iDiffToCurrCheckpointIndex = 0;

			this.m_iOnTrackPos = this.m_iOnTrackMaxPos;
			SetCarPosition(this.m_iCurrTrackPoint, 0.0F);
			UpdateWrongWay();
			UpdateHUDOnTrackPos();
		} else {
			SetCarPosition(this.m_iCurrTrackPoint, 0.0F);
		}
	}

	public ReplayCameraTag GetNearestCameraTag() {
		return this.m_RaceTracer.GetPointNearestCamera(this.m_iCurrTrackPoint);
	}

	private final Vector m_vrCarPos = new Vector();
	private final Vector m_vrCarProjPos = new Vector();

	/**
	 * Horizontal distance from the car to the line through the previous and current track points;
	 * 0 when there is no previous point.
	 */
	float GetCar2RoadDistance() {
		float fDis = 0.0F;
		int iPrevPointNum = this.m_TrackDesc.GetPrevPointNum(this.m_iCurrTrackPoint);
		if (iPrevPointNum != TrackDescriptionNormal._TRACK_POINT_UNDEFINED) {
			this.m_vrCarPos.Set(this.m_Car.GetPositionVectorVolatile());
			this.m_vrCarPos.fY = 0.0F;
			Tools.projectPointOnLine(this.m_TrackDesc.GetPointPos(iPrevPointNum), this.m_TrackDesc.GetPointPos(this.m_iCurrTrackPoint), this.m_vrCarPos, this.m_vrCarProjPos);
			fDis = this.m_vrCarPos.Distance(this.m_vrCarProjPos);
		}
		return fDis;
	}

	/**
	 * For non-AI drivers, applies the arrow setting every frame: 1 shows it only for race types 3
	 * and 4, 2 also shows it when the car strays from the road, 3 shows it except for types 2 and
	 * 6.
	 */
	public void UpdateOnFrame() {
		if ((this.m_Car == null) || (this.m_Car.GetDriver() == null)
				|| (this.m_Car.GetDriver().GetDriverInfo() == null)) {
			return;
		}
		if (!this.m_Car.GetDriver().GetDriverInfo().IsAI()) {
			Settings cSettings = RallyGame.ms_CurrentPlayer.GetSettings(false);

			switch (cSettings.nArrow) {
			case 1:
				if ((Is(4)) || (Is(3))) {
					EnablePointerObjects();
					m_bArrowPointer = true;
				} else {
					DisablePointerObjects();
					m_bArrowPointer = false;
				}
				break;
			case 2:
				if ((Is(4)) || (Is(3))) {
					EnablePointerObjects();
					m_bArrowPointer = true;
					break;
				}
				if ((Is(6)) || (Is(2))) {
					DisablePointerObjects();
					m_bArrowPointer = false;
					break;
				}
				// Mode 2 treats the car as off the road when it is more than 1200 units from the
				// centre line or off the road area.
				float fCar2RoadDistance = GetCar2RoadDistance();
				float fMinCar2RoadDistance = 1200.0F;
				boolean bIsOutOfRoad = false;
				if (fCar2RoadDistance > 1200.0F)
					bIsOutOfRoad = true;
				else {
					bIsOutOfRoad = false;
				}

				// On the road and near the line, a shown arrow is hidden; otherwise a hidden arrow
				// is shown, so calls change it only when needed.
				if ((IsCarOnRoad(this.m_Car.GetPosition())) && (!bIsOutOfRoad)) {
					if (((!IsCarOnRoad(this.m_Car.GetPosition())) && (bIsOutOfRoad)) || (!m_bArrowPointer)) {
						break;
					}
					DisablePointerObjects();
					m_bArrowPointer = false;
					break;
				}
				if (!m_bArrowPointer) {
					EnablePointerObjects();
					m_bArrowPointer = true;
				}

				break;
			case 3:
				if ((Is(2))
						|| (Is(6))) {
					DisablePointerObjects();
					m_bArrowPointer = false;
				} else {
					EnablePointerObjects();
					m_bArrowPointer = true;
				}
				break;
			}
			if (Is(3))
				this.m_Car.GetHUD().m_cMessage4.Hide();
		}
		super.UpdateOnFrame();
	}

	/**
	 * Updates the lap, race and best-lap clocks and the lap number every frame. While the race
	 * clock reads 0 the timers are left alone.
	 */
	void UpdateHUD() {
		if (this.bRestartPlease) {
			this.bRestartPlease = false;
			this.m_Car.GetHUD().CallMethodEvery("UpdateCarPos", 0.02F);
		}

		HUD cHUD = GetHUD();
		if (cHUD != null) {
			super.UpdateHUD();
		}
		float fRaceTime = this.m_Car.GetDriver().GetRace().GetClock()
				.GetRaceTime();
		if (fRaceTime != 0.0F) {
			// Once the clock runs, an unset lap start (-1) becomes 0, so the first lap is timed
			// from the race start.
			if (this.m_fLapStartTime == -1.0F)
				this.m_fLapStartTime = 0.0F;
			// After the finish the lap clock keeps showing the last recorded lap time instead of
			// counting on.
			if (this.m_Car.GetDriver().GetFinishedRace()) {
				if (cHUD != null)
					cHUD.UpdateLapClock(RaceTimer
							.CalculateTimeAsVector(this.m_fCurrLapTime));
			} else {
				this.m_fCurrLapTime = (fRaceTime - this.m_fLapStartTime);
				if (cHUD != null) {
					cHUD.UpdateLapClock(RaceTimer
							.CalculateTimeAsVector(this.m_fCurrLapTime));
				}
			}
			if (cHUD != null) {
				cHUD.UpdateRaceTime(RaceTimer
						.CalculateTimeAsVector(fRaceTime));
			}
		}

		if (cHUD != null) {
			if (this.m_fBestLapTime > 0.0F) {
				cHUD.UpdateBestLapClock(RaceTimer
						.CalculateTimeAsVector(this.m_fBestLapTime));
			} else {
				cHUD.ResetBestTime();
			}
			cHUD.SetLap(this.m_iCurrLap);
		}
	}

	public int GetMinCheckpointToCalcTime() {
		return 1;
	}

	boolean IsCarOnRoad(Vector vCarPos) {
		if (vCarPos == null) {
			return false;
		}
		return this.m_TrackDesc.IsCarOnRoad(vCarPos);
	}

	/**
	 * Rebuilds tracking state from a checkpoint reported over the network: current point, gate
	 * counters, next checkpoint and race checkpoint count, all in step. Checkpoint slots outside
	 * the time table are ignored after the base class has handled them.
	 */
	public void SetCheckpointTimeNet(float fTime, int iCheckpoint,
			int iTrackCheckpoint) {
		super.SetCheckpointTimeNet(fTime, iCheckpoint, iTrackCheckpoint);
		if ((iTrackCheckpoint < 0)
				|| (iTrackCheckpoint >= this.m_aCheckpointsTimes.length))
			return;
		this.m_iCurrTrackPoint = this.m_TrackDesc
				.GetCheckpointTrackPointNdx(iCheckpoint);

		// The car is put on the point just after the checkpoint's point.
		this.m_iCurrTrackPoint = this.m_TrackDesc
				.GetNextPointNum(this.m_iCurrTrackPoint);
		// Example on a loop with 4 checkpoints and 100 points: race checkpoint 6 is lap 1, so 1 *
		// 100 + 1 = 101; a checkpoint at point 30 with the first at point 10 adds 20, giving 121.
		if (this.m_TrackDesc.IsLooped()) {
			int iPassedLaps = iTrackCheckpoint
					/ this.m_TrackDesc.GetCheckpointsNum();
			this.m_iOnTrackPos = (iPassedLaps
					* this.m_TrackDesc.GetPointsNum() + 1);

			if (this.m_TrackDesc.GetCheckpointTrackPointNdx(iCheckpoint) >= this.m_TrackDesc
					.GetCheckpointTrackPointNdx(0)) {
				this.m_iOnTrackPos += this.m_TrackDesc
						.GetCheckpointTrackPointNdx(iCheckpoint)
						- this.m_TrackDesc.GetCheckpointTrackPointNdx(0);
			} else
				this.m_iOnTrackPos += this.m_TrackDesc
						.GetCheckpointTrackPointNdx(iCheckpoint)
						+ this.m_TrackDesc.GetPointsNum()
						- this.m_TrackDesc.GetCheckpointTrackPointNdx(0);
		} else {
			// On an open track only the point distance from the first checkpoint counts: point 30
			// with the first at 10 gives 30 - 10 + 1 = 21.
			this.m_iOnTrackPos = (this.m_TrackDesc
					.GetCheckpointTrackPointNdx(iCheckpoint)
					- this.m_TrackDesc.GetCheckpointTrackPointNdx(0) + 1);
		}
		this.m_iOnTrackMaxPos = this.m_iOnTrackPos;

		this.m_iCurrCheckpointIndex = this.m_TrackDesc
				.GetNextCheckpointIndex(iCheckpoint);

		this.m_iCurrTrackCheckpointIndex = (iTrackCheckpoint + 1);

		this.m_iDiffToCurrCheckpointIndex = 0;

		UpdateHudLap();
	}

	/**
	 * Works out the lap from the added-checkpoint count and shows it; laps beyond the race's lap
	 * count are not shown. The track needs at least one checkpoint, since the count is divided by
	 * it.
	 */
	void UpdateHudLap() {
		int iCheckpoints = this.m_TrackDesc.GetCheckpointsNum();

		CrashLogTest(new StringBuffer("UpdateHUDCHeckpointPassed added ")
				.append(this.m_iAddedCheckpoints).append(" num ")
				.append(iCheckpoints).toString());

		int nCurrLap = (this.m_iAddedCheckpoints - 1) / iCheckpoints + 1;
		if (nCurrLap <= GetRaceLapsCount())
			this.m_iCurrLap = nCurrLap;
		if (GetHUD() != null)
			GetHUD().SetLap(this.m_iCurrLap);
	}

	public void LogPositionParams() {
	}

	/**
	 * Stops both co-driver objects taking part in save games.
	 */
	public void DisableSaveGame() {
		if (this.m_CoDriver != null) {
			this.m_CoDriver.bSG = false;
		}
		if (this.m_CoDrvReader != null)
			this.m_CoDrvReader.bSG = false;
	}

	/**
	 * Reads chunk 1010 in exactly the order SGSaveChunk writes it; a chunk with another id is
	 * skipped and only freed.
	 */
	public void SGLoadChunk(FileChunk cParentFC) {
		FileChunk.Log("[NormalRaceCarTracer.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		switch (cFC.GetID()) {
		case 1010:
			super.SGLoadChunk(cParentFC);

			this.m_TrackDesc = ((TrackDescriptionNormal) cFC
					.LoadObjectRef());
			this.m_fLastUpdatePosTime = cFC.LoadFloat();
			this.m_iCurrTrackPoint = cFC.LoadInt();
			this.m_iCurrLap = cFC.LoadInt();
			this.m_iPreviousTrackPoint = cFC.LoadInt();

			this.m_CoDriver = ((CoDriver) cFC.LoadObjectRef());
			this.m_CoDrvReader = ((CoDrvReader) cFC.LoadObjectRef());

			this.m_vPreviousPos = cFC.LoadVector();
			this.m_fCurrGatePos = cFC.LoadFloat();
			this.m_iCurrCheckpointIndex = cFC.LoadInt();
			this.m_iCurrTrackCheckpointIndex = cFC.LoadInt();
			this.m_iDiffToCurrCheckpointIndex = cFC.LoadInt();
			this.m_iTextToSet = cFC.LoadInt();
			this.m_iCurrText = cFC.LoadInt();
			this.m_bShowCheckpointPassed = cFC.LoadBool();
			this.m_iSignToShow = cFC.LoadInt();
			this.m_iLastTimeSignToShow = cFC.LoadInt();
			this.m_fLapStartTime = cFC.LoadFloat();
			this.m_fBestLapTime = cFC.LoadFloat();
			this.m_fCurrLapTime = cFC.LoadFloat();
			this.m_iOnTrackMaxPos = cFC.LoadInt();
			this.m_iOnTrackPos = cFC.LoadInt();
			this.m_fLastShoulderCheckTime = cFC.LoadFloat();
			this.m_fLastTimeOnRoad = cFC.LoadFloat();
		}
		cFC.delete();
	}

	/**
	 * Writes the base state through the parent chunk, then this class's fields into chunk 1010 in
	 * a fixed order; adding a field means changing SGLoadChunk at the same position.
	 */
	public void SGSaveChunk(FileChunk cFCParent) {
		FileChunk.Log("[NormalRaceCarTracer.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(1010, cFCParent);
		super.SGSaveChunk(cFCParent);

		cFC.SaveObjectRef(this.m_TrackDesc);
		cFC.SaveFloat(this.m_fLastUpdatePosTime);
		cFC.SaveInt(this.m_iCurrTrackPoint);
		cFC.SaveInt(this.m_iCurrLap);
		cFC.SaveInt(this.m_iPreviousTrackPoint);
		cFC.SaveObjectRef(this.m_CoDriver);
		cFC.SaveObjectRef(this.m_CoDrvReader);
		cFC.SaveVector(this.m_vPreviousPos);
		cFC.SaveFloat(this.m_fCurrGatePos);
		cFC.SaveInt(this.m_iCurrCheckpointIndex);
		cFC.SaveInt(this.m_iCurrTrackCheckpointIndex);
		cFC.SaveInt(this.m_iDiffToCurrCheckpointIndex);
		cFC.SaveInt(this.m_iTextToSet);
		cFC.SaveInt(this.m_iCurrText);
		cFC.SaveBool(this.m_bShowCheckpointPassed);
		cFC.SaveInt(this.m_iSignToShow);
		cFC.SaveInt(this.m_iLastTimeSignToShow);
		cFC.SaveFloat(this.m_fLapStartTime);
		cFC.SaveFloat(this.m_fBestLapTime);
		cFC.SaveFloat(this.m_fCurrLapTime);
		cFC.SaveInt(this.m_iOnTrackMaxPos);
		cFC.SaveInt(this.m_iOnTrackPos);
		cFC.SaveFloat(this.m_fLastShoulderCheckTime);
		cFC.SaveFloat(this.m_fLastTimeOnRoad);

		cFC.delete();
	}
}
