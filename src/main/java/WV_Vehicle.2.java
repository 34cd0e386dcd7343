/**
 * Vehicle built on the ODE vehicle base that holds the tuning curves for engine, steering, tires,
 * brakes and differentials. CreateCurves must run before any of these curves are read.
 */
public class WV_Vehicle extends WV_ODEVehicle {
    // ENGINE & GEARBOX
    WV_Engine m_Engine = null;
    WV_GearboxAndClutch m_Gearbox = null;

    /**
     * The tarmac modifiers are set in SetCurves and replaced in arcade mode. The loose ones are
     * set only in CreateCurves.
     */
    public Curve m_curveSlipRatioLatByLongModifierTarmac = null;
    public Curve m_curveSlipRatioLatByLongModifierLoose = null;
    public Curve m_curveSlipRatioLongByLatModifierTarmac = null;
    public Curve m_curveSlipRatioLongByLatModifierLoose = null;
    public Curve m_curveSlopeSlip = null;

    private final Vector m_vrLinVel = new Vector(0f, 0f, 0f);

    // СИЛОВЫЕ свойства авто
    Curve m_curveTorqueNormal = null;
  Curve m_curveTorqueSport = null;
    Curve m_curveTorqueCoeff = null;
    Curve m_curveEngineResistanceCoeff = null;

  // рулевое управление
  Curve m_curveMaxTurnAngleTarmac = null;     // макс. угол выворота колес по скорости (tarmac)
  Curve m_curveMaxTurnAngleLoose = null;      // макс. угол выворота колес по скорости (loose)
  Curve m_curveWheelTurnRatio = null;         // коэффициент пересчета угла поворота руля в колесах
  Curve m_curveTireTurnSpeedTarmac = null;    // угол поворота руля по скорости
  Curve m_curveTireTurnSpeedLoose = null;     // угол поворота руля по скорости
  // поворот руля на платформах с клавиатурой
  public
  Curve m_curveTurnSpeedKeyPressTimeTarmac = null;    // угол поворота при помощи клавиатуры со временем нажатия клавиши
  public
  Curve m_curveTurnSpeedKeyPressTimeLoose2WD = null;    // угол поворота при помощи клавиатуры со временем нажатия клавиши заднеприводные
  public
  Curve m_curveTurnSpeedKeyPressTimeLoose4WD = null;    // угол поворота при помощи клавиатуры со временем нажатия клавиши полноприводные
  public
  Curve m_curveBrakeStrengthKeyPressTime = null;    //  сила торможения со временем удержания клавиши

  // совершенно глобалные свойства, такие как: сопротивление воздуха, сцепление с грунтом и.т.п.
  Curve m_curveAirResistance = null;    // сопротивление воздуха

    // свойства колес
    public
    Curve m_curveSlipBySpeedLooseModifier = null;
  public
  Curve m_curveSlipBySpeedTarmacModifier = null;

    Curve m_curveTireResistanceLat = null;

    // несколько влияющих на управляемость параметров
    public
    Curve m_curveBrakeStrength = null;                    // кривая тормозного усилия


  boolean m_bPhysicsArcade = false;                   // аркада!

  Curve m_curveDigitalTurningHelpSpeedCoeffTarmac = null;   // коэффициент управления авто на цифровых платформах
  Curve m_curveDigitalTurningHelpSpeedCoeffLoose = null;    // коэффициент управления авто на цифровых платформах
  Curve m_curveDigitalTurningHelpTimeLoose = null;
  Curve m_curveDigitalTurningHelpTimeTarmac = null;

  Curve curveArcadeTurnSpeedModifier = null;

  // индексы для SetDifferCurve: тип кривой, тип покрытия, дифференциал
  int _DIFFER_ACCEL = 0;
  int _DIFFER_TURNING = 1;
  int _DIFFER_SLIDE = 2;
  int _DIFFER_SPEED = 3;
  int _DIFFER_TARMAC = 0;
  int _DIFFER_LOOSE = 1;
  int _DIFFER_FRONT = 0;
  int _DIFFER_REAR = 1;
  int _DIFFER_CENTER = 2;

  /**
   * Loads every curve by name. m_Engine and m_Gearbox are dereferenced without a check, so both
   * must be assigned before this call. With no CurveManager nothing is loaded and every curve
   * stays null.
   */
  void CreateCurves() {
    CurveManager cman = CurveManager.GetInstance();
    if (null == cman)
      return;

    m_curveTorqueNormal = cman.GetCurve("car_engine_torque_normal");
    m_curveTorqueSport = cman.GetCurve("car_engine_torque_sport");
    m_curveTorqueCoeff = cman.GetCurve("car_engine_torque_coeff");
    m_curveEngineResistanceCoeff = cman.GetCurve("engine_resistance_coeff");


    m_curveMaxTurnAngleTarmac = cman.GetCurve("car_max_turn_angle_tarmac");
    m_curveMaxTurnAngleLoose = cman.GetCurve("car_max_turn_angle_loose");

    m_curveTireTurnSpeedTarmac = cman.GetCurve("car_turn_speed_tarmac");
    m_curveTireTurnSpeedLoose = cman.GetCurve("car_turn_speed_loose");
    m_curveWheelTurnRatio = cman.GetCurve("wheel_turn_ratio");

    m_curveTurnSpeedKeyPressTimeTarmac = cman.GetCurve("tarmac_car_turn_speed_key");   // скорость руления для стрелок
    m_curveTurnSpeedKeyPressTimeLoose2WD = cman.GetCurve("loose_car_turn_speed_key_2WD");    // скорость руления для задне-приводной платформы
    m_curveTurnSpeedKeyPressTimeLoose4WD = cman.GetCurve("loose_car_turn_speed_key_4WD");    // скорость руления для полноприводной платформы
    m_curveBrakeStrengthKeyPressTime = cman.GetCurve("car_brake_strength_key");        // сила торможения со временем удержания клавиши

    m_curveSlipRatioLatByLongModifierLoose = cman.GetCurve("loose_slip_ratio_lat_by_long_modifier");
    m_curveSlipRatioLongByLatModifierLoose = cman.GetCurve("loose_slip_ratio_long_by_lat_modifier");

    m_curveSlopeSlip = cman.GetCurve("slope_slip");

    // Must come before SetCurvesArcade, because it writes the same tarmac lateral slots that the
    // arcade step overwrites.
    SetCurves();

    // Every slot first gets the loose curve. The explicit indices below then switch 1–4, 16–19 and
    // 30–33 to tarmac, so this loop must stay first.
    for (int i = 0; i < SurfaceDescription.m_aSlipRatioLongCurve.length; i++) {
      SurfaceDescription.SetSlipRatioLongCurve(i, cman.GetCurve("loose_slip_ratio_long"));
    }

    SurfaceDescription.SetSlipRatioLongCurve(1, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(2, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(3, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(4, cman.GetCurve("tarmac_slip_ratio_long"));

    // The explicit indices reach 33, so these calls land inside the array only if it has at least
    // 34 entries.
    SurfaceDescription.SetSlipRatioLongCurve(16, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(17, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(18, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(19, cman.GetCurve("tarmac_slip_ratio_long"));

    SurfaceDescription.SetSlipRatioLongCurve(30, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(31, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(32, cman.GetCurve("tarmac_slip_ratio_long"));
    SurfaceDescription.SetSlipRatioLongCurve(33, cman.GetCurve("tarmac_slip_ratio_long"));
    m_curveTireResistanceLat = cman.GetCurve("tire_resistance_lat");

    m_curveSlipBySpeedLooseModifier = cman.GetCurve("loose_slip_by_speed_modifier");
    // тормоза
    m_curveBrakeStrength = cman.GetCurve("brake_strength");

    // This call needs a non-null m_Engine, even if some curves came back null.
    m_Engine.SetTorqueCurves(m_curveTorqueNormal, m_curveTorqueSport, m_curveTorqueCoeff);
    m_Engine.SetEngineResistanceCurve(m_curveEngineResistanceCoeff);
    m_Engine.SetTurboCurves(cman.GetCurve("engine_max_pressure_curve"), cman.GetCurve("engine_pressure_increase_curve"));

    // установка кривых дифференциалов
    Curve accelLooseCurve = cman.GetCurve("differ_accel_loose");
    Curve accelTarmacCurve = cman.GetCurve("differ_accel_tarmac");
    Curve speedCurve = cman.GetCurve("differ_speed");
    Curve turnCurve = cman.GetCurve("differ_turning");
    Curve slideCurve = cman.GetCurve("differ_slide");

    // The same curve is used for front, rear and center.
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_FRONT, accelTarmacCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_REAR, accelTarmacCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_TARMAC, _DIFFER_CENTER, accelTarmacCurve);

    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_FRONT, speedCurve);
    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_REAR, speedCurve);
    SetDifferCurve(_DIFFER_SPEED, _DIFFER_TARMAC, _DIFFER_CENTER, speedCurve);

    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_FRONT, slideCurve);
    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_REAR, slideCurve);
    SetDifferCurve(_DIFFER_SLIDE, _DIFFER_TARMAC, _DIFFER_CENTER, slideCurve);

    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_FRONT, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_REAR, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_TARMAC, _DIFFER_CENTER, turnCurve);

    // Loose surfaces get only accel and turning curves. Speed and slide are set for tarmac alone.
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_FRONT, accelLooseCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_REAR, accelLooseCurve);
    SetDifferCurve(_DIFFER_ACCEL, _DIFFER_LOOSE, _DIFFER_CENTER, accelLooseCurve);

    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_FRONT, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_REAR, turnCurve);
    SetDifferCurve(_DIFFER_TURNING, _DIFFER_LOOSE, _DIFFER_CENTER, turnCurve);

    // скорости руления
    m_curveDigitalTurningHelpTimeLoose = cman.GetCurve("digital_turning_help_time_loose");
    m_curveDigitalTurningHelpTimeTarmac = cman.GetCurve("digital_turning_help_time_tarmac");
    m_curveDigitalTurningHelpSpeedCoeffLoose = cman.GetCurve("digital_turning_help_speed_coeff_loose");
    m_curveDigitalTurningHelpSpeedCoeffTarmac = cman.GetCurve("digital_turning_help_speed_coeff_tarmac");

    // сопротивление воздуха
    m_curveAirResistance = cman.GetCurve("air_resistance");

    // время переключения на первую передачу
    Curve curveChangeToFirstTime = cman.GetCurve("change_to_first_gear_time");
    m_Gearbox.SetChangeToFirstGearTimeCurve(curveChangeToFirstTime);

    curveArcadeTurnSpeedModifier = cman.GetCurve("arcade_turn_speed_modifier");

    // кривая нагрузки на двигатель
    m_Engine.SetLoadCurve(cman.GetCurve("engine_load_curve"));

    // Must stay last so the arcade curves replace the tarmac ones loaded above. It does nothing
    // unless m_bPhysicsArcade was set before CreateCurves ran.
    SetCurvesArcade();
  }

  /**
   * Restores the non-arcade lateral slip curves and tarmac modifiers. It does not restore the
   * longitudinal slip curves, which only CreateCurves sets. It reads the CurveManager without a
   * null check, and CreateCurves calls it only after its own check.
   */
  void SetCurves() {
    CurveManager cman = CurveManager.GetInstance();

    m_curveSlipRatioLatByLongModifierTarmac = cman.GetCurve("tarmac_slip_ratio_lat_by_long_modifier");
    m_curveSlipRatioLongByLatModifierTarmac = cman.GetCurve("tarmac_slip_ratio_long_by_lat_modifier");

    // All slots get the loose curve first, then the tarmac indices are overridden. Keep this
    // order.
    for (int i = 0; i < SurfaceDescription.m_aSlipRatioLatCurve.length; i++) {
      SurfaceDescription.SetSlipRatioLatCurve(i, cman.GetCurve("loose_slip_ratio_lat"));
    }

    SurfaceDescription.SetSlipRatioLatCurve(1, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(2, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(3, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(4, cman.GetCurve("tarmac_slip_ratio_lat"));

    SurfaceDescription.SetSlipRatioLatCurve(16, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(17, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(18, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(19, cman.GetCurve("tarmac_slip_ratio_lat"));

    SurfaceDescription.SetSlipRatioLatCurve(30, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(31, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(32, cman.GetCurve("tarmac_slip_ratio_lat"));
    SurfaceDescription.SetSlipRatioLatCurve(33, cman.GetCurve("tarmac_slip_ratio_lat"));

    m_curveSlipBySpeedTarmacModifier = cman.GetCurve("tarmac_slip_by_speed_modifier");
  }

  /**
   * Arcade changes only the tarmac indices and tarmac modifiers. Loose slots keep their normal
   * curves.
   */
  void SetCurvesArcade() {
    CurveManager cman = CurveManager.GetInstance();
    if (null == cman)
      return;

    // The flag is read only here, so changing it later has no effect until this method runs again.
    if (!m_bPhysicsArcade)
      return;
    m_curveSlipRatioLatByLongModifierTarmac = cman.GetCurve("tarmac_slip_ratio_lat_by_long_modifier_arcade");
    m_curveSlipRatioLongByLatModifierTarmac = cman.GetCurve("tarmac_slip_ratio_long_by_lat_modifier_arcade");

    SurfaceDescription.SetSlipRatioLatCurve(1, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(2, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(3, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(4, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLatCurve(16, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(17, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(18, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(19, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLatCurve(30, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(31, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(32, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));
    SurfaceDescription.SetSlipRatioLatCurve(33, cman.GetCurve("tarmac_slip_ratio_lat_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(1, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(2, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(3, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(4, cman.GetCurve("tarmac_slip_ratio_long_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(16, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(17, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(18, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(19, cman.GetCurve("tarmac_slip_ratio_long_arcade"));

    SurfaceDescription.SetSlipRatioLongCurve(30, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(31, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(32, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
    SurfaceDescription.SetSlipRatioLongCurve(33, cman.GetCurve("tarmac_slip_ratio_long_arcade"));
  }

    Vector l_vUpLHWV = new Vector();

  /**
   * Writes into vResult the wheel velocity with its component along the vehicle up vector removed:
   * v - (v·up)·up. If vResult is null, the method returns without writing. wheel must be a valid
   * index into m_aPhysicsWheels. The result is horizontal only if up has unit length.
   */
  void GetLinearHorizontalWheelVelocity(Vector vResult, int wheel) {
    if (null == vResult)
      return;

    // m_vrLinVel is a per-instance scratch vector, so this method is not reentrant on the same
    // vehicle.
    ODE_BodyGetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrLinVel);
    Vector vUp = GetUpVectorVolatile();
    float fDot = m_vrLinVel.Dot(vUp);
    // Worked example: v = (3, 4, 0) and up = (0, 1, 0) give dot 4. Set and Mul give (0, 4, 0), Sub
    // gives (-3, 0, 0), and Negate gives (3, 0, 0).
    vResult.Set(vUp);
    vResult.Mul(fDot);
    vResult.Sub(m_vrLinVel);
    vResult.Negate();
  }

  void UpdateWheelsSurface() {

  }

  boolean m_bJAVACarPhysicsDisabled = false;

  private Vector l_vPosOPS = new Vector();
    private Vector l_vForceOPS = new Vector();
  boolean bOptimizationTest = true;

    float fAirResistanceForce;
    float fLinVelocity;
    float fTorque;
    float fTransmissionMul;
    float fPowerTransfer;

    boolean bBraking;
    boolean bWheelIsBraking;
    boolean bNonEngineBraking;
    float fLong;

  int g_iFrameCounter = 0;

    private int m_iProfileOnODEPreStep = 0;
  /**
   * Static scratch vector shared by every vehicle instance.
   */
  private static final Vector sm_vrWheelPos = new Vector();
  private static final Vector sm_vrSpeedDir = new Vector();
  private final Vector m_vrForce = new Vector();
  private final Vector m_vrMinWheelPos = new Vector();
    private final Vector m_vrWheelPos = new Vector();

  /**
   * Starts at -1 rather than 0.
   */
  float m_fBasePower = -1.0F;
  float m_fLastNitroTime = -1.0F;

  Exhaust m_cExhaust = null;
}
