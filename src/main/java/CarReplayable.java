// --------------------------------------------------------------------------
public class CarReplayable extends CarFX {

// --------------------------------------------------------------------------
// replay
// --------------------------------------------------------------------------
  static int _NORMAL = 0;
  /**
   * Input methods behave per mode: _RECORDING applies each input and also writes it as a frame,
   * _PLAYING lets PlaybackInput drive the car from the replay stream, and _SILENT makes most input
   * methods return at once without touching the car.
   */
  static int _RECORDING = 1;
  static int _PLAYING = 2;
  static int _SILENT = 3;
  /**
   * Incremented once per ODE pre-step and stamped onto every recorded frame. While recording,
   * inputs are ignored until it passes 0, which is after the first pre-step following
   * PrepareToReplayRecording.
   */
  int m_iReplayFrame = 0;
  /**
   * -1 means no end is scheduled. EndOfReplayRecordLater sets a frame number, and OnODEPreStep
   * ends the recording once the counter passes it.
   */
  int m_iFinishRecordFrame = -1;
  /**
   * Fractional frame position used as the interpolation point during playback. It equals
   * m_iReplayFrame except for a GhostRaceDriver, whose frames advance by a per-frame time scale.
   */
  float m_fReplayFrame = 0f;
  int m_iInputMode = _NORMAL;
  /**
   * The replay streamer takes every frame, while the ghost streamer takes a sparser subset
   * throttled by the ghost and input intervals.
   */
  Streamer m_cReplayStreamer = null;
  Streamer m_cGhostStreamer =  null;
  /**
   * Next write slot while recording and next read slot while playing; each Add*Frame
   * post-increments it.
   */
  int m_iReplayStreamIndex = 0;
  int m_iGhostStreamIndex = 0;
  int[] m_aiReplayStreams = null;
  int[] m_aiGhostStreams = null;
  ReplayManager m_cReplayManager = null;
  /**
   * During playback this holds the event already consumed and m_cCurrentSaveEvent holds the next
   * one not yet reached; the car is interpolated between the two.
   */
  InputSaveEvent m_cLastSaveEvent = null;
  InputSaveEvent m_cCurrentSaveEvent = null;

  /**
   * A single static instance is shared by every car, so each CreateFrame call overwrites the
   * previous snapshot. It must be written to a stream before the next call.
   */
  static InputSaveEvent sm_cEvent = new InputSaveEvent();

  /**
   * ODE times of the last writes, compared against the _MAX_* intervals to throttle further
   * writes.
   */
  float m_fLastReplayFrameSaveTime = -1f;
  float m_fLastGhostFrameSaveTime = -1f;
  float m_fLastTurnSaveTime = -1f;
  float m_fLastAccelSaveTime = -1f;
  float m_fLastBrakeSaveTime = -1f;
  /**
   * Intervals in ODE time: a replay sync frame every 0.01 and a ghost frame every 0.20 at most.
   */
  private static float _MAX_REPLAY_FRAME_INTERVAL = 0.01f;
  private static float _MAX_GHOST_RACE_INTERVAL = 0.20f;
  private static float _MAX_TURN_FRAME_INTERVAL = 0.2f;
  private static float _MAX_ACCEL_FRAME_INTERVAL = 0.2f;
  private static float _MAX_BRAKE_FRAME_INTERVAL = 0.2f;
  private float[/*4*/] m_afTmpQuaternionDiff = new float[4];
  float m_fPlaybackStartTime = 0f;
  float m_fLastODEStateReceivedTime = -1f;
  float m_fLastODEStateReceivedInterval = -1f;
  /**
   * Accumulated by ApplyCarState as recorded-minus-current position and rotation, instead of
   * moving the body directly.
   */
  Vector m_vInterpolatedPosDiff = new Vector(0f, 0f, 0f);
  float[/*4*/] m_afInterpolatedQuatDiff = {0f, 0f, 0f, 1f};

// --------------------------------------------------------------------------
  public void OnCreate() {
    super.OnCreate();
    bSG = true;

    // The null checks keep streamers and stream handles across repeated OnCreate calls, but the
    // indexes below are still reset to 0.
    if (m_cReplayStreamer == null) {
      m_cReplayStreamer = (Streamer)CreateObject("Streamer");
      m_cReplayStreamer.Initialize(false, 0);
    }
    
    if (m_cGhostStreamer == null) {
      m_cGhostStreamer = (Streamer)CreateObject("Streamer");
      m_cGhostStreamer.Initialize(false, 0);
    }
    
    m_iReplayStreamIndex = 0;
    m_iGhostStreamIndex = 0;

    if (m_aiReplayStreams == null) {
      m_aiReplayStreams = InputSaveEvent.CreateStreamerStreams(m_cReplayStreamer);
    }
    
    if (m_aiGhostStreams == null) {
      m_aiGhostStreams = InputSaveEvent.CreateStreamerStreams(m_cGhostStreamer);
    }
  }

  public void SetReplayManager(ReplayManager cReplayManager) {
    m_cReplayManager = cReplayManager;
  }

  private int m_iProfileOnODEPreStep = 0;
  /**
   * Advances the frame counters once per physics step and, when not playing, closes a scheduled
   * recording.
   */
  void OnODEPreStep(float fInterval) {
    super.OnODEPreStep(fInterval);

    if (m_iProfileOnODEPreStep == 0) {
      m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "CarReplayable");
    }
    ProfileBegin(m_iProfileOnODEPreStep);

    ++m_iReplayFrame;
    // GetDriver returns null in this class, so this branch runs only where a subclass returns a
    // GhostRaceDriver.
    if (GetDriver() instanceof GhostRaceDriver) {
      GhostRaceDriver cGhostDriver = (GhostRaceDriver)GetDriver();
      if (cGhostDriver != null)
        m_fReplayFrame += cGhostDriver.GetTimeScaleForReplayFrame(m_iReplayFrame);
      else m_fReplayFrame = (float)m_iReplayFrame;
    } else m_fReplayFrame = (float)m_iReplayFrame;
    if (m_iInputMode != _PLAYING) {
      // The test uses >, so for a finish frame of 100 recording ends on the step where the counter
      // becomes 101.
      if (m_iFinishRecordFrame != -1 && m_iReplayFrame > m_iFinishRecordFrame) {
        EndOfReplayRecord();
      }
    }

    ProfileEnd(m_iProfileOnODEPreStep);
  }

  private int m_iProfileOnODEPostUpdate = 0;
  void OnODEPostUpdate() {
    // Outside playback rendering is always allowed. During playback the flag is false except
    // around the explicit RenderODE call below, so any other RenderODE call made in the meantime,
    // such as from the base class, does nothing.
    if (m_iInputMode != _PLAYING)
      m_bRenderODEAllow = true;

    // In a determinism test the car is set up as a ghost during the first 10 playback frames,
    // before the base update runs.
    if (RallyGame.sb_DeterminismTest && m_iInputMode == _PLAYING && m_iReplayFrame < 10 && this instanceof CarInRace) {
      ((CarInRace)this).SetupForRaceAsGhost();
    }

    super.OnODEPostUpdate();

    if (m_iProfileOnODEPostUpdate == 0) {
      m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "CarReplayable");
    }
    ProfileBegin(m_iProfileOnODEPostUpdate);

    // Order matters: recorded inputs are applied first, then the pose is overwritten by
    // interpolation, unless a determinism test needs physics alone to reproduce the run, and only
    // then is the car rendered.
    if (m_iInputMode == _PLAYING) {
      PlaybackInput();
      if (!RallyGame.sb_DeterminismTest)
        PositionCarFromInterpolatedSynchro();
      m_bRenderODEAllow = true;
      RenderODE();
      m_bRenderODEAllow = false;
    } else {
      if (m_iInputMode == _RECORDING) {
        // Writes an event-10 sync frame only when nothing was written for the interval. Every
        // Add*Frame resets the timer, so input frames count too. Example: if the last save was at
        // 2.000, the next sync frame is written at the first post-update after 2.010.
        if (ODE_GetCurrentTime() > m_fLastReplayFrameSaveTime + _MAX_REPLAY_FRAME_INTERVAL) {
          AddReplayFrame((byte)10, 0f, 0f, m_iReplayFrame);
        }

        if (ODE_GetCurrentTime() > m_fLastGhostFrameSaveTime + _MAX_GHOST_RACE_INTERVAL) {
          AddGhostFrame((byte)10, 0f, 0f, m_iReplayFrame);
        }
      }
    }

    ProfileEnd(m_iProfileOnODEPostUpdate);
  }

  boolean m_bRenderODEAllow = false;
  void RenderODE() {
    if (m_bRenderODEAllow)
      super.RenderODE();
  }

  private final Vector m_vrPos = new Vector(0f, 0f, 0f);
  private final float[/*4*/] m_afRotation = new float[4];
  private final float[/*4*/] m_afQuat = new float[4];
  /**
   * Null input is ignored. Rotation is inverse(current)·recorded, composed into the accumulated
   * quaternion. Velocities, unlike pose, are set on the body at once.
   */
  void ApplyCarState(InputSaveEvent data) {
    if (data == null)
      return;

    // body
    ODE_BodyGetPosition(m_iCarMainBody, m_vrPos);
    m_vInterpolatedPosDiff.Add(data.m_vCarMainBodyPos.SubStatic(m_vrPos));
    ODE_BodyGetQuaternion(m_iCarMainBody, m_afQuat);
    ODE_QuaternionInv(m_afQuat, m_afRotation);
    ODE_QuaternionMul(m_afRotation, data.m_afCarMainBodyQuaternion, m_afRotation);
    ODE_QuaternionMul(m_afInterpolatedQuatDiff, m_afRotation, m_afInterpolatedQuatDiff);
    ODE_BodySetLinearVel(m_iCarMainBody, data.m_vCarMainBodyLinearVel);
    ODE_BodySetAngularVel(m_iCarMainBody, data.m_vCarMainBodyAngularVel);
  }

  private final Vector m_vrInterpolated = new Vector();
  /**
   * Places the car between the last and current playback events at fraction fT. It returns early
   * when playback has run past the stream, nothing has been read yet (index 0), or either event is
   * missing.
   */
  void PositionCarFromInterpolatedSynchro() {
    if (m_iReplayStreamIndex > m_cReplayStreamer.GetLengthInt())
      return;

    if (m_iReplayStreamIndex <= 0)
      return;
    
    if (m_cCurrentSaveEvent == null)
      return;

    if (m_cLastSaveEvent == null)
      return;

    InputSaveEvent cLastData = m_cLastSaveEvent;
    InputSaveEvent cNextData = m_cCurrentSaveEvent;

    float fT = 1f;
    // Example: last frame 100, next frame 104, replay frame 102 gives fT = 2/4 = 0.5. Equal frames
    // leave fT at 1, so the next event is used as is.
    if (cNextData.m_iFrame - cLastData.m_iFrame > 0)
      fT = (m_fReplayFrame - (float)cLastData.m_iFrame) / (float)(cNextData.m_iFrame - cLastData.m_iFrame);
    // Clamped because the fractional frame can lag or lead the pair after the stream index has
    // moved on.
    if (fT > 1f)
      fT = 1f;
    if (fT < 0f)
      fT = 0f;

    // wheel velocity
    for (int i=0; i<4; ++i) {
      // Covers the first four wheels. Tyre health is forced to 100 here rather than taken from the
      // data.
      m_aPhysicsWheels[i].SetCurrVelocity(LinInterp(cLastData.m_afWheelCurrentVelocity[i], cNextData.m_afWheelCurrentVelocity[i], fT));
      ((Wheel)m_aWheels[i]).m_fTyreHealthPerc = 100f;
      m_aPhysicsWheels[i].m_fHealth = LinInterp(cLastData.m_afWheelHealth[i], cNextData.m_afWheelHealth[i], fT);
    }

    // engine
    m_Engine.m_fAngSpeed = LinInterp(cLastData.m_fEngineAngSpeed, cNextData.m_fEngineAngSpeed, fT);

    // gearbox
    m_Gearbox.SetClutch(cLastData.m_fClutchValue);
    // Gearbox values come from the earlier event and are not blended, since the gear is a whole
    // number.
    m_Gearbox.SetGearTransportRatio(cLastData.m_fCurrentGearTransportRatio);
    m_Gearbox.SetGear(cLastData.m_iCurrentGear);

    m_vrInterpolated.Set(cLastData.m_vCarMainBodyPos);
    m_vrInterpolated.Mul(1f-fT);
    m_vrInterpolated.Add(cNextData.m_vCarMainBodyPos.MulStatic(fT));

    // Slerp instead of a linear blend keeps the interpolated rotation a unit quaternion.
    float[/*4*/] afInterpolatedQ = new float[4];
    ODE_QuaternionSlerp(cLastData.m_afCarMainBodyQuaternion, cNextData.m_afCarMainBodyQuaternion, fT, afInterpolatedQ);
    // Rotation and position move all connected bodies together. The wheel bodies are then placed
    // one by one from their own recorded positions.
    ODE_BodySetQuaternionAllConnected(m_iCarMainBody, afInterpolatedQ);
    ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vrInterpolated);

    // wheels
    for (int wheel=0; wheel<m_aPhysicsWheels.length; ++wheel) {
      m_vrInterpolated.Set(cLastData.m_avWheelBodyPos[wheel]);
      m_vrInterpolated.Mul(1f-fT);
      m_vrInterpolated.Add(cNextData.m_avWheelBodyPos[wheel].MulStatic(fT));

      ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrInterpolated);
    }

    // The mesh is synced after all positions are set. Velocities are blended afterwards so the
    // physics continues smoothly from the interpolated pose.
    SynchroniseMeshWithODE();

    m_vrInterpolated.Set(cLastData.m_vCarMainBodyLinearVel);
    m_vrInterpolated.Mul(1f-fT);
    m_vrInterpolated.Add(cNextData.m_vCarMainBodyLinearVel.MulStatic(fT));
    ODE_BodySetLinearVel(m_iCarMainBody, m_vrInterpolated);

    m_vrInterpolated.Set(cLastData.m_vCarMainBodyAngularVel);
    m_vrInterpolated.Mul(1f-fT);
    m_vrInterpolated.Add(cNextData.m_vCarMainBodyAngularVel.MulStatic(fT));
    ODE_BodySetAngularVel(m_iCarMainBody, m_vrInterpolated);
  }

  /**
   * Clamped linear blend. Example: LinInterp(10, 20, 0.25) = 10·0.75 + 20·0.25 = 12.5, and fT = 3
   * gives 20.
   */
  float LinInterp(float fA, float fB, float fT) {
    if (fT > 1f)
      fT = 1f;
    if (fT < 0f)
      fT = 0f;

    return fA*(1f - fT) + fB*fT;
  }

  /**
   * Same pattern as the other input methods: _SILENT ignores the call, recording before the first
   * frame ignores it entirely, and recording otherwise applies it and logs event 12. Other modes
   * only apply it.
   */
  void SetCanChangeGear(boolean bCanChange) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.SetCanChangeGear(bCanChange);
      AddReplayAndGhostFrame((byte)12, (bCanChange) ? 1f : 0f, 0f, m_iReplayFrame);
    } else super.SetCanChangeGear(bCanChange);
  }

  /**
   * Logs m_fInputFwd and m_fInputBwd after the base call, so the frame holds the resulting
   * throttle state rather than the raw fValue. Playback feeds both to ThrottleReplay.
   */
  public void Accelerate(float fValue, boolean bCombined) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.Accelerate(fValue, bCombined);
      // Every throttle change goes to the replay stream, but the ghost stream only gets one per
      // interval.
      if (ODE_GetCurrentTime() > m_fLastAccelSaveTime + _MAX_TURN_FRAME_INTERVAL) {
        AddReplayAndGhostFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
        m_fLastAccelSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
    } else super.Accelerate(fValue, bCombined);
  }

  /**
   * Release is stored as the same event 1 with the resulting forward and backward values, so
   * playback needs no separate release case.
   */
  public void AccelerateRelease(boolean bCombined) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.AccelerateRelease(bCombined);
      if (ODE_GetCurrentTime() > m_fLastAccelSaveTime + _MAX_TURN_FRAME_INTERVAL) {
        AddReplayAndGhostFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
        m_fLastAccelSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
    } else super.AccelerateRelease(bCombined);
  }

  /**
   * Braking is also event 1, since one frame carries both forward and backward input. It is
   * throttled by its own brake timer.
   */
  public void Brake(float fValue, boolean bCombined) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.Brake(fValue, bCombined);
      if (ODE_GetCurrentTime() > m_fLastBrakeSaveTime + _MAX_TURN_FRAME_INTERVAL) {
        AddReplayAndGhostFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
        m_fLastBrakeSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
    } else super.Brake(fValue, bCombined);
  }

  public void BrakeRelease(boolean bCombined) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.BrakeRelease(bCombined);
      if (ODE_GetCurrentTime() > m_fLastBrakeSaveTime + _MAX_TURN_FRAME_INTERVAL) {
        AddReplayAndGhostFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
        m_fLastBrakeSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)1, m_fInputFwd, m_fInputBwd, m_iReplayFrame);
    } else super.BrakeRelease(bCombined);
  }

  /**
   * Routes AI handbrake requests through the same recording path as player input.
   */
  public void HandBrakeAI(float fValue) {
    HandBrake(fValue);
  }

  /**
   * Here the frame is written before the base call, and the base call runs in every non-silent
   * mode, including playback. Outside recording an AIController also gets the backlight flare.
   */
  public void HandBrake(float fValue) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      // A full-strength value of ±1 always reaches the ghost stream, even within the interval.
      // Example: 0.5 pulled 0.05 after the last save goes to the replay stream only.
      if ((ODE_GetCurrentTime() > m_fLastBrakeSaveTime + _MAX_TURN_FRAME_INTERVAL) || Math.abs(fValue) == 1f) {
        AddReplayAndGhostFrame((byte)2, fValue, 0f, m_iReplayFrame);
        m_fLastBrakeSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)2, fValue, 0f, m_iReplayFrame);
    } else {
      if (this instanceof AIController)
        FXBacklightFlare();
    }
    super.HandBrake(fValue);
  }

  /**
   * Stored as event 3. Playback routes it back here, where the base release is applied.
   */
  public void HandBrakeRelease() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)3, 1f, 0f, m_iReplayFrame);
    } else {
      if (this instanceof AIController)
        FXBacklightFlareOff();
    }
    super.HandBrakeRelease();
  }

  /**
   * When recording with no nitro left, nothing is applied or recorded. The cast requires this car
   * to be a CarInRace while recording.
   */
  public void Nitro() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      if (((CarInRace)this).m_fNitroLevel <= 0f)
        return;
      super.Nitro();
      if (ODE_GetCurrentTime() > m_fLastBrakeSaveTime + _MAX_TURN_FRAME_INTERVAL) {
        AddReplayAndGhostFrame((byte)18, 1f, 0f, m_iReplayFrame);
      } else AddReplayFrame((byte)18, 1f, 0f, m_iReplayFrame);
    } else {
      super.Nitro();
    }
  }

  /**
   * The base release is applied even before the first frame, but it is only recorded once the
   * frame counter is positive.
   */
  public void NitroRelease() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      super.NitroRelease();
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)19, 1f, 0f, m_iReplayFrame);
    } else {
      super.NitroRelease();
    }
  }

  public void Horn() {
    EnableHorn(true);
  }

  public void HornRelease() {
    EnableHorn(false);
  }
  
  int  m_nHornSoundID   = 0;
  boolean m_bHornEnabled = false;
  /**
   * Offset passed to AttachSound for the horn.
   */
  final static Vector  sm_vHornTranslation = new Vector(0.0f, 100.0f, 100.0f);

  public void EnableHorn(boolean bEnable) {
    EnableHorn(bEnable, false);
  }

  /**
   * Records event 16 when recording, then updates the sound in every non-silent mode, so playback
   * also plays the horn.
   */
  public void EnableHorn(boolean bEnable, boolean bForce) {
    
    if (m_iInputMode == _SILENT)
      return;
    
    if (m_iInputMode == _RECORDING) {
      
      if (m_iReplayFrame <= 0)
        return;
      
      AddReplayAndGhostFrame((byte)16, bEnable ? 1f : 0f, 0f, m_iReplayFrame);
    }

    // The horn is treated as playing exactly when m_nHornSoundID is non-zero. The sound is touched
    // only when the requested state differs or bForce is set: any old sound is detached, then one
    // is attached if enabled.
    if (bEnable != (m_nHornSoundID != 0) || bForce) {
      if (m_nHornSoundID != 0) {
        DetachSound(m_nHornSoundID);
        m_nHornSoundID = 0;
      }
      // Ghost cars, cars with sound off, or cars without a horn sound get no sound, but
      // m_bHornEnabled still records the request.
      if (bEnable && !IsCarSoundOff() && !m_bGhost && !m_bGhostNet && m_CarInfo != null &&
          m_CarInfo.m_sCarHornSound != null)
        m_nHornSoundID = AttachSound(m_CarInfo.m_sCarHornSound, sm_vHornTranslation);
    }
    
    m_bHornEnabled = bEnable;
  }
  
  /**
   * Returns the steering value after the base class has processed it. In _SILENT mode, or before
   * the first recorded frame, the input is returned unchanged without steering.
   */
  public float TurnLeft(float fValue) {
    if (m_iInputMode == _SILENT)
      return fValue;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return fValue;
      fValue = super.TurnLeft(fValue);
      // As with the handbrake, full lock (±1) always reaches the ghost stream.
      if ((ODE_GetCurrentTime() > m_fLastTurnSaveTime + _MAX_TURN_FRAME_INTERVAL) || Math.abs(fValue) == 1f) {
        AddReplayAndGhostFrame((byte)4, fValue, 0f, m_iReplayFrame);
        m_fLastTurnSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)4, fValue, 0f, m_iReplayFrame);
    } else fValue = super.TurnLeft(fValue);
    return fValue;
  }

  /**
   * Playback steers through these pass-throughs for events 4 and 6, so replayed steering skips the
   * recording logic in TurnLeft and TurnRight.
   */
  public void TurnLeftReplay(float fValue) {
    super.TurnLeftReplay(fValue);
  }

  public void TurnRightReplay(float fValue) {
    super.TurnRightReplay(fValue);
  }

  /**
   * Stored as event 5 after the base release is applied.
   */
  public void TurnLeftRelease() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.TurnLeftRelease();
      AddReplayAndGhostFrame((byte)5, 1f, 0f, m_iReplayFrame);
    } else super.TurnLeftRelease();
  }

  public float TurnRight(float fValue) {
    if (m_iInputMode == _SILENT)
      return fValue;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return fValue;
      fValue = super.TurnRight(fValue);
      if ((ODE_GetCurrentTime() > m_fLastTurnSaveTime + _MAX_TURN_FRAME_INTERVAL) || Math.abs(fValue) == 1f) {
        AddReplayAndGhostFrame((byte)6, fValue, 0f, m_iReplayFrame);
        m_fLastTurnSaveTime = ODE_GetCurrentTime();
      } else AddReplayFrame((byte)6, fValue, 0f, m_iReplayFrame);
    } else fValue = super.TurnRight(fValue);
    return fValue;
  }

  public void TurnRightRelease() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      super.TurnRightRelease();
      AddReplayAndGhostFrame((byte)7, 1f, 0f, m_iReplayFrame);
    } else super.TurnRightRelease();
  }

  /**
   * Stored as event 9. During playback this case sets bSkipPositioning in PlaybackInput.
   */
  protected void Respawn() {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)9, 1f, 0f, m_iReplayFrame);
    }
    super.Respawn();
  }

  public void EnableRoadLights(boolean bEnable) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)11, (bEnable) ? 1f : 0f, 0f, m_iReplayFrame);
    }
    super.EnableRoadLights(bEnable);
  }

  /**
   * Only records event 13, with the index as a float, and does no base call. PlaybackInput has no
   * case for 13, so such frames only serve as interpolation points.
   */
  public void CheckpointPassed(int iCheckpointIndex, int iTrackCheckpointIndex) {
    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)13, iCheckpointIndex, 0f, m_iReplayFrame);
    }
  }

  /**
   * The gear is stored as a float parameter and cast back to int by PlaybackInput.
   */
  public void ChangeGear(int iGear) {
    if (m_iInputMode == _SILENT)
      return;

    if (m_iInputMode == _RECORDING) {
      if (m_iReplayFrame <= 0)
        return;
      AddReplayAndGhostFrame((byte)8, (float)iGear, 0f, m_iReplayFrame);
    }
    super.ChangeGear(iGear);
  }

  /**
   * A positive friction value selects static mode at 0.999; otherwise dynamic mode is set at 1.
   * SGUpdate calls this after a load.
   */
  void ForceRestoreStaticDynamicFriction() {
    if (m_fStaticFriction > 0f) {
      m_fStaticFriction = 0.999f;
      SetODEStaticFrictionParams();
    } else {
      m_fStaticFriction = 1f;
      SetODEDynamicFrictionParams();
    }
  }

  boolean bNoInputSave = false;

  /**
   * Fills the shared static event with a full snapshot of body pose and velocity, wheel positions,
   * wheel state, engine speed and gearbox. It returns the same object on every call, or null when
   * bNoInputSave is set.
   */
  InputSaveEvent CreateFrame(byte iEvent, float fParam1, float fParam2, int iFrame) {
    if (bNoInputSave)
      return null;

    InputSaveEvent aSaveEvent = sm_cEvent;
    aSaveEvent.m_iEvent = iEvent;
    aSaveEvent.m_fParam1 = fParam1;
    aSaveEvent.m_fParam2 = fParam2;
    aSaveEvent.m_iFrame = iFrame;
    ODE_BodyGetPosition(m_iCarMainBody, aSaveEvent.m_vCarMainBodyPos);
    ODE_BodyGetQuaternion(m_iCarMainBody, aSaveEvent.m_afCarMainBodyQuaternion);
    // Wheel body positions cover every physics wheel, while the per-wheel values below cover the
    // first four.
    for (int wheel=0; wheel<m_aPhysicsWheels.length; ++wheel) {
      ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, aSaveEvent.m_avWheelBodyPos[wheel]);
    }
    ODE_BodyGetLinearVel(m_iCarMainBody, aSaveEvent.m_vCarMainBodyLinearVel);
    ODE_BodyGetAngularVel(m_iCarMainBody, aSaveEvent.m_vCarMainBodyAngularVel);
    for (int wheel=0; wheel<4; ++wheel) {
      aSaveEvent.m_afWheelCurrentVelocity[wheel] = m_aPhysicsWheels[wheel].m_fCurrentVelocity;
      aSaveEvent.m_afWheelTyreHealthPerc[wheel] = ((Wheel)m_aWheels[wheel]).m_fTyreHealthPerc;
      aSaveEvent.m_afWheelHealth[wheel] = m_aPhysicsWheels[wheel].m_fHealth;
    }
    aSaveEvent.m_fEngineAngSpeed = m_Engine.GetAngSpeed();
    aSaveEvent.m_fClutchValue = m_Gearbox.GetClutch();
    aSaveEvent.m_fCurrentGearTransportRatio = m_Gearbox.GetGearTransportRatio();
    aSaveEvent.m_iCurrentGear = m_Gearbox.GetGear();

    return aSaveEvent;
  }

  void AddReplayFrame(byte iEvent, float fParam1, float fParam2, int iFrame) {
    InputSaveEvent cEvent = CreateFrame(iEvent, fParam1, fParam2, iFrame);

    m_fLastReplayFrameSaveTime = ODE_GetCurrentTime();
    cEvent.SaveToStream(m_cReplayStreamer, m_aiReplayStreams, m_iReplayStreamIndex++);
  }

  void AddGhostFrame(byte iEvent, float fParam1, float fParam2, int iFrame) {
    InputSaveEvent cEvent = CreateFrame(iEvent, fParam1, fParam2, iFrame);

    m_fLastGhostFrameSaveTime = ODE_GetCurrentTime();
    cEvent.SaveToStream(m_cGhostStreamer, m_aiGhostStreams, m_iGhostStreamIndex++);
  }

  /**
   * One snapshot is written to both streams, and both timers are reset so neither periodic frame
   * follows immediately.
   */
  void AddReplayAndGhostFrame(byte iEvent, float fParam1, float fParam2, int iFrame) {
    InputSaveEvent cEvent = CreateFrame(iEvent, fParam1, fParam2, iFrame);

    m_fLastReplayFrameSaveTime = ODE_GetCurrentTime();
    m_fLastGhostFrameSaveTime = ODE_GetCurrentTime();

    cEvent.SaveToStream(m_cReplayStreamer, m_aiReplayStreams, m_iReplayStreamIndex++);
    cEvent.SaveToStream(m_cGhostStreamer, m_aiGhostStreams, m_iGhostStreamIndex++);
  }
  
  /**
   * Rewinds the replay stream and loads the first event into both interpolation slots, leaving the
   * read index at 1.
   */
  void PrepareToReplayPlaying() {
    m_iInputMode = _PLAYING;
    m_iReplayFrame = 0;
    m_fReplayFrame = 0f;
    m_iReplayStreamIndex = 0;
    m_cReplayStreamer.RestartLoad();

    m_fPlaybackStartTime = ODE_GetCurrentTime();
    m_cLastSaveEvent = new InputSaveEvent();
    m_cCurrentSaveEvent = new InputSaveEvent();
    GetInputSaveEvent(m_iReplayStreamIndex++, m_cCurrentSaveEvent);
    m_cLastSaveEvent.Set(m_cCurrentSaveEvent);

    // Both events share a frame, so fT is 1 and the car snaps to the first recorded pose. The
    // index is already 1, so the index-0 guard does not return.
    PositionCarFromInterpolatedSynchro();
  }

  CarCamera GetCamera() {
    return null;
  }

  /**
   * Rewinds both streams for writing. The frame counter at 0 keeps inputs from being recorded
   * until the next pre-step.
   */
  void PrepareToReplayRecording() {
    m_iInputMode = _RECORDING;
    m_iReplayStreamIndex = 0;
    m_iGhostStreamIndex = 0;
    m_cReplayStreamer.RestartSave();
    m_cGhostStreamer.RestartSave();
    m_iReplayFrame = 0;
    m_iFinishRecordFrame = -1;
  }
  
  /**
   * Converts seconds to steps with truncation. Example: 2.0 at a step of 0.01 schedules the end
   * 200 frames from now.
   */
  void EndOfReplayRecordLater(float fTime) {
    m_iFinishRecordFrame = m_iReplayFrame + (int)(fTime / ODE_GetStepSize());
  }
  
  /**
   * Switches to _SILENT so further input is ignored, then tells the race this driver's recording
   * is done.
   */
  void EndOfReplayRecord() {
    StopAfterRaceFinish();
    m_iInputMode = _SILENT;
    m_iFinishRecordFrame = -1;
    m_Module.GetRace().DriverFinishedReplayRecord(GetDriver());

    CrashLogInfo(new StringBuffer("Car: ").append(GetName()).append(" - end of replay recording\n").toString());
  }
  
  /**
   * Reached when playback reads past the stream end. The manager, if set, is told this car
   * finished.
   */
  void EndOfReplayRecordPlay() {
    StopAfterRaceFinish();
    m_iInputMode = _SILENT;

    if (m_cReplayManager != null)
      m_cReplayManager.OnOneDriverReplayEnd(this);

    CrashLogInfo("End of recording/playing.\n");
  }

  /**
   * Returns null here, so ghost-driver branches stay inactive unless a subclass supplies a driver.
   */
  RaceDriver GetDriver() {
    return null;
  }

  /**
   * Consumes every event whose frame has been reached, dispatching each through the same public
   * input methods. In _PLAYING mode these apply the input without recording it.
   */
  void PlaybackInput() {
    if (m_iReplayStreamIndex > m_cReplayStreamer.GetLengthInt()) {
      EndOfReplayRecordPlay();
      return;
    }
    
    if (m_cCurrentSaveEvent == null) {
      m_cCurrentSaveEvent = new InputSaveEvent();
      GetInputSaveEvent(m_iReplayStreamIndex, m_cCurrentSaveEvent);
    }
    
    // For ghost drivers the integer frame follows the scaled fractional frame, so events are
    // consumed at the scaled rate.
    if (GetDriver() instanceof GhostRaceDriver)
      m_iReplayFrame = (int)m_fReplayFrame;
    boolean bSkipPositioning = false;

    // Example: at replay frame 50 with events at 49, 50 and 52, two events are applied and the 52
    // event waits. After a respawn the bound grows by 1, so the next frame's events are consumed
    // too.
    while (m_cCurrentSaveEvent.m_iFrame <= m_iReplayFrame + (bSkipPositioning ? 1 : 0)) {
      // process input
      switch (m_cCurrentSaveEvent.m_iEvent) {
        // Codes 10 and 13 have no case. Those frames only move the interpolation window.
        case 1: {
          ThrottleReplay(m_cCurrentSaveEvent.m_fParam1, m_cCurrentSaveEvent.m_fParam2);
          break;
        }
        case 2: {
          HandBrake(m_cCurrentSaveEvent.m_fParam1);
          break;
        }
        case 3: {
          HandBrakeRelease();
          break;
        }
        case 4: {
          TurnLeftReplay(m_cCurrentSaveEvent.m_fParam1);
          break;
        }
        case 5: {
          TurnLeftRelease();
          break;
        }
        case 6: {
          TurnRightReplay(m_cCurrentSaveEvent.m_fParam1);
          break;
        }
        case 7: {
          TurnRightRelease();
          break;
        }
        case 8: {
          ChangeGear((int)m_cCurrentSaveEvent.m_fParam1);
          break;
        }
        case 9: {
          Respawn();
          bSkipPositioning = true;
          break;
        }
        case 11: {
          EnableRoadLights(m_cCurrentSaveEvent.m_fParam1 != 0f);
          break;
        }
        case 12: {
          SetCanChangeGear(m_cCurrentSaveEvent.m_fParam1 != 0f);
          break;
        }
        case 14: {
          PartDamage(m_cCurrentSaveEvent.m_fParam1, m_cCurrentSaveEvent.m_fParam2);
          break;
        }
        case 15: {
          BlowCar();
          break;
        }
        
        case 16: {
          EnableHorn(m_cCurrentSaveEvent.m_fParam1 != 0f);
          break;
        }
        
        case 17: {
          if (m_cCurrentSaveEvent.m_fParam1 != 0f)
            TurnOnEngine();
          else
            TurnOffEngine();
              
          break;
        }
          
        case 18: {
          Nitro();
          break;
        }
        case 19: {
          NitroRelease();
          break;
        }
        
      }

      // Reading one past the stream length ends playback for this car.
      if (++m_iReplayStreamIndex > m_cReplayStreamer.GetLengthInt()) {
        EndOfReplayRecordPlay();
        break;
      }

      if (m_cLastSaveEvent == null)
        m_cLastSaveEvent = new InputSaveEvent();
      // The consumed event becomes the lower interpolation bound before the next event is loaded
      // into the current object.
      m_cLastSaveEvent.Set(m_cCurrentSaveEvent);
      GetInputSaveEvent(m_iReplayStreamIndex, m_cCurrentSaveEvent);
    }
  }

  /**
   * Searches wheels, then installed parts, then detached parts, by exact float ID. The first match
   * wins, and an unknown ID changes nothing.
   */
  public void PartDamage(float fPartFloatID, float fHealth) {
    // find the part with this float id
    ICarPart cFound = null;
    for (int i=0; i<m_aWheels.length && cFound == null; ++i) {
      Wheel cWheel = (Wheel)m_aWheels[i];
      if (cWheel.GetFloatID() == fPartFloatID) {
        cFound = cWheel;
      }
    }
    for (int i=0; i<m_aInstalledParts.size() && cFound == null; ++i) {
      ICarPart part = (ICarPart)m_aInstalledParts.get(i);
      if (part.GetFloatID() == fPartFloatID) {
        cFound = part;
      }
    }
    for (int i=0; i<m_aDetachedParts.size() && cFound == null; ++i) {
      ICarPart part = (ICarPart)m_aDetachedParts.get(i);
      if (part.GetFloatID() == fPartFloatID) {
        cFound = part;
      }
    }
    
    if (cFound != null) {
      cFound.SetHealthAndUpdateState(fHealth, false);
    }
  }

  public void BlowCar() {
    Explode();
  }

  /**
   * Does nothing in this class. Playback event 17 calls this or TurnOffEngine.
   */
  void TurnOnEngine() {
  }

  void TurnOffEngine() {
  }

  float[/*9*/] m_afTmpRotation = new float[9];
  /**
   * Snaps the car straight to one event with no blending. Unlike interpolation, it restores the
   * recorded tyre health.
   */
  void SynchroCarWithReplayData(InputSaveEvent data) {
    CrashLogInfo("Synchro car with replay data...\n");
    ODE_BodySetQuaternionAllConnected(m_iCarMainBody, data.m_afCarMainBodyQuaternion);

    ODE_BodySetPositionAllConnected(m_iCarMainBody, data.m_vCarMainBodyPos);
    SynchroniseMeshWithODE();

    for (int i=0; i<4; ++i) {
      m_aPhysicsWheels[i].SetCurrVelocity(data.m_afWheelCurrentVelocity[i]);
      ((Wheel)m_aWheels[i]).m_fTyreHealthPerc = data.m_afWheelTyreHealthPerc[i];
      m_aPhysicsWheels[i].m_fHealth = data.m_afWheelHealth[i];
    }

    // engine
    m_Engine.m_fAngSpeed = data.m_fEngineAngSpeed;

    // gearbox
    m_Gearbox.SetClutch(data.m_fClutchValue);
    m_Gearbox.SetGearTransportRatio(data.m_fCurrentGearTransportRatio);
    m_Gearbox.SetGear(data.m_iCurrentGear);
  }

  /**
   * Only _NORMAL and _RECORDING accept live input; playback and silent cars refuse it.
   */
  public boolean CanExecuteInput() {
    if (m_iInputMode != _RECORDING && m_iInputMode != _NORMAL)
      return false;
    return true;
  }

  /**
   * An index past the stream length leaves cEvent as it was.
   */
  public void GetInputSaveEvent(int iIndex, InputSaveEvent cEvent) {
    if (iIndex > m_cReplayStreamer.GetLengthInt())
      return;
    cEvent.LoadFromStream(m_cReplayStreamer, m_aiReplayStreams, iIndex);
  }

  boolean bSGTmpRoadLightEnabled = false;
  /**
   * Reads fields in exactly the order SGSaveChunk writes them. The road-light state is kept aside
   * until SGUpdate, and chunk IDs other than 1001 are ignored.
   */
  public void SGLoadChunk(FileChunk cParentFC) {
    FileChunk.Log("[CarReplayable.SGLoadChunk]\n");
    FileChunk cFC = GameObject.LoadChunk(cParentFC);

    switch(cFC.GetID()) {

      case 1001: {
        super.SGLoadChunk(cFC);
        m_fInputFwd = cFC.LoadFloat();
        m_fInputBwd = cFC.LoadFloat();
        m_fInputTurn = cFC.LoadFloat();
        m_bInputHandBrake = cFC.LoadBool();
        m_bInputTurnLeft = cFC.LoadBool();
        m_bInputTurnRight = cFC.LoadBool();
        bSGTmpRoadLightEnabled = cFC.LoadBool();
        m_fLastReplayFrameSaveTime = cFC.LoadFloat();
        m_fLastGhostFrameSaveTime = cFC.LoadFloat();
        break;
      } // chunk 1001

    }
    cFC.delete();
  }

  public void SGSaveChunk(FileChunk cFCParent) {
    FileChunk.Log("[CarReplayable.SGSaveChunk]\n");
    FileChunk cFC = GameObject.NewChunk(1001, cFCParent);
    super.SGSaveChunk(cFC);
    cFC.SaveFloat(m_fInputFwd);
    cFC.SaveFloat(m_fInputBwd);
    cFC.SaveFloat(m_fInputTurn);
    cFC.SaveBool(m_bInputHandBrake);
    cFC.SaveBool(m_bInputTurnLeft);
    cFC.SaveBool(m_bInputTurnRight);
    // Saves the current light state, which the load path restores through SGUpdate.
    cFC.SaveBool(RoadLightsEnabled());
    cFC.SaveFloat(m_fLastReplayFrameSaveTime);
    cFC.SaveFloat(m_fLastGhostFrameSaveTime);
    cFC.delete();
  }

  /**
   * After a load the lights and friction are restored and the mode resets to _NORMAL, so no
   * recording or playback resumes.
   */
  public void SGUpdate() {
    super.SGUpdate();
    super.EnableRoadLights(bSGTmpRoadLightEnabled);
    ForceRestoreStaticDynamicFriction();
    m_iInputMode = _NORMAL;
  }

} // end of class CarReplayable
