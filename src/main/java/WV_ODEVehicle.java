/*
 * Couples a car mesh to an ODE rigid-body model: one chassis body carrying box geoms, plus four
 * sphere wheel bodies, each held by a hinge-2 joint that serves as its suspension. Init tears down
 * any earlier physics, runs the load hooks, swaps reflection materials and then calls
 * CreateODEStuff, which sizes bodies, geoms and joints from helper elements in the mesh. On each
 * step, OnODEPreStep tunes per-wheel spring stiffness against roll, collision callbacks adjust
 * contacts and damp chassis velocity, and OnODEPostUpdate pins each wheel to its suspension axis
 * and copies the chassis pose onto the mesh. The overridden position and direction setters push
 * mesh moves back into ODE unless m_bIgnoreChangeDirPos is set, which SynchroniseMeshWithODE does
 * to stop that loop. Spring setters store per-wheel values and reapply every joint parameter, and
 * the savegame methods write and read ODE states in one fixed order.
 */
import java.util.ArrayList;

public class WV_ODEVehicle extends MeshObject implements IClutchable {
  /**
   * Wheel slots 0..3: the code pairs 0 with 1 and 2 with 3 for the stabilizer and wheel distances,
   * and gives 1 and 3 the opposite sign for the X shift. CreateODEStuff dereferences every slot
   * here and in m_aPhysicsWheels, so both arrays must be filled before it runs.
   */
  IWV_Wheel[] m_aWheels = null;
  WV_PhWheel[] m_aPhysicsWheels = null;
  
  /**
   * Total chassis mass for ODE_BodyMassSetBoxTotal; a new value set through SetWeight only reaches
   * ODE at the next CreateODEStuff or SetMassSqueezeFactor call.
   */
  public float m_fWeight = 1230.0f; // in kg
  /**
   * At 0.5 these ratios leave the chassis body at the helper-box center; CreateODEStuff turns a
   * bottom ratio above 0.5 into a negative Y shift and a front ratio above 0.5 into a positive Z
   * shift.
   */
  public float m_fWeightFrontRatio = 0.5f;
  public float m_fWeightBottomRatio = 0.78f;
  public float m_fStaticFrictionWheelSpeedThreshold = 10.0f;
  public float m_fStaticFrictionVelocityThreshold = 1.0f;
  /**
   * Sent as joint parameter 10 after division by m_afStabilizerRatio; SetSpringParams stores a CFM
   * here, so a smaller number gives a stiffer spring.
   */
  public float[] m_afSpringCoeff = new float[] { 0.0003f, 0.0003f, 0.0003f, 0.0003f };
  /**
   * Recomputed in every OnODEPreStep; 1.0 passes the spring value through unchanged, and larger
   * values divide it down for that wheel.
   */
  public float[] m_afStabilizerRatio = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
  /**
   * At 0 every ratio OnODEPreStep computes comes out as exactly 1.0, so the roll stabilizer does
   * nothing until this is raised.
   */
  public float m_fStabilizerCoeff = 0.0f;
  public float m_fSpringERP = 0.25f;
  /**
   * The limit and max-velocity arrays hold centimetre values that SetJointHinge2Params multiplies
   * by 0.01 before sending; SetSuspensionHeightCoeff overwrites the low and high limits for all
   * four wheels.
   */
  public float[] m_afSpringLimitReaction = new float[] { 1e-22f, 1e-22f, 1e-22f, 1e-22f };
  public float[] m_afSpringLowLimit = new float[] { -100.0f, -100.0f, -100.0f, -100.0f };
  public float[] m_afSpringHighLimit = new float[] { 100.0f, 100.0f, 100.0f, 100.0f };
  public float[] m_afSpringMaxVelUp = new float[] { 100.0f, 100.0f, 100.0f, 100.0f };
  public float[] m_afSpringMaxVelDown = new float[] { 200.0f, 200.0f, 200.0f, 200.0f };
  /**
   * A wheel without contact still counts as on ground until its fly time passes this many seconds;
   * OnODECollisionAll also uses it as the recovery window after a ramp contact.
   */
  public float _MIN_WHEEL_ON_AIR_TIME = 0.1f;
  /**
   * The squeeze factors scale the original mass-box sizes per axis; the default Y factor of 0.5
   * halves the box height used for inertia.
   */
  public float m_fMassSqueezeFactorX = 1.0f;
  public float m_fMassSqueezeFactorY = 0.5f;
  public float m_fMassSqueezeFactorZ = 1.0f;
  /**
   * Wheel geoms and joint anchors are lowered by this amount along the car's up vector;
   * SetSpringRise reapplies it to all joints.
   */
  public float m_fSpringRise = 0.0f; // wheel geom vs joint anchor height

  /**
   * While set, every friction setter turns collisions off instead of writing contact parameters.
   */
  private boolean m_bGhostMode = false;

  /**
   * Fraction from 0 to 1 between min and max suspension height that PositionWheelToNeutral uses;
   * SetSuspensionHeightCoeff clamps it to that range.
   */
  private float m_fCurrentSuspensionHeightCoeff = 0.5f;

  public float m_fMaxAngularVelocityOverGround = 3.0f;
  public float m_fMaxAngularVelocityOnGround = 5.0f;
  /**
   * Declared after the on-ground limit, so this initializer reads the 5.0 already assigned; the
   * value is saved and restored with the savegame.
   */
  public float m_fCurrAngularVelocity = m_fMaxAngularVelocityOnGround;

  /**
   * A collision with a SlideObject sets the first flag; OnODEPostUpdate copies it into the second
   * and clears it, so chassis class-2 friction is restored on the first step with no slide
   * contact.
   */
  boolean m_bCollisionWithSlideObject = false;
  boolean m_bLastCollisionWithSlideObject = false;

  /**
   * Handles of the clutch ball joint and of the body it grips; 0 means nothing is clutched.
   */
  int m_iClutchJoint = 0;
  int m_iClutchBody = 0;

  Vector m_vCarMainBoxSizes = new Vector(0.0f, 0.0f, 0.0f);


  // conversion ratios
  final static float KM_H__CM_S = 27.777779f;
  /**
   * 1 cm/s equals 0.036 km/h, and KM_H__CM_S is its reciprocal, 27.78.
   */
  final static float CM_S__KM_H = 0.036f;
  final static float KM__CM = 1000.0f * 100.0f;
  final static float CM__KM = 1.0f / KM__CM;
  final static float M__CM = 100.0f;
  final static float CM__M = 1.0f / M__CM;
  final static float MIN__S = 60.0f;
  final static float S__MIN = 1.0f / MIN__S;
  final static float RAD__DEG = 57.295776f;
  final static float DEG__RAD = 0.017453294f;
  final static float KM__W = 735.5f; // Watt - power


  // mesh helper element names
  final static String m_sMeshElementDODE_BFL = "DODE_BFL";
  /**
   * CreateODEStuff reads the local positions of all eight helpers to size the chassis boxes and
   * place the ODE center.
   */
  final static String m_sMeshElementDODE_BFR = "DODE_BFR";
  final static String m_sMeshElementDODE_BRL = "DODE_BRL";
  final static String m_sMeshElementDODE_BRR = "DODE_BRR";
  final static String m_sMeshElementDODE_TFL = "DODE_TFL";
  final static String m_sMeshElementDODE_TFR = "DODE_TFR";
  final static String m_sMeshElementDODE_TRL = "DODE_TRL";
  final static String m_sMeshElementDODE_TRR = "DODE_TRR";


  // wheel surface response
  public float m_fTerrainFriction = 1.0f;
  /**
   * Wheel friction per surface class: these dynamic values and the static ones below are blended
   * by m_fStaticFriction, and a negative result makes SetContactParams ignore that class, so the
   * -1 pair disables wheel contact with same-physics objects.
   */
  public float m_fWaterFriction = 1.0f;
  public float m_fTreesFriction = 1.0f;
  public float m_fNonODEObjectsFriction = 1.0f;
  public float m_fODEObjectsFriction = 50.0f;
  public float m_fODEObjectsSamePhysicsFriction = -1.0f;
  public float m_fTerrainFrictionStatic = 2000.0f;
  public float m_fWaterFrictionStatic = 2000.0f;
  public float m_fTreesFrictionStatic = 2000.0f;
  public float m_fNonODEObjectsFrictionStatic = 2000.0f;
  public float m_fODEObjectsFrictionStatic = 500.0f;
  public float m_fODEObjectsSamePhysicsFrictionStatic = -1.0f;
  /**
   * Chassis friction and slip per surface class, written by SetCarBodyFrictionParams; contact with
   * a slide object overrides class 2 until OnODEPostUpdate restores it.
   */
  public float m_fCarBodyTerrainFriction = 10000.0f;
  public float m_fCarBodyWaterFriction = 1000.0f;
  public float m_fCarBodyNonODEObjectsFriction = 1000.0f;
  public float m_fCarBodyTreesFriction = 1000.0f;
  public float m_fCarBodyODEObjectsFriction = 100.0f;
  public float m_fCarBodyODEObjectsSamePhysicsFriction = -1.0f;
  public float m_fCarBodyTerrainSlip = 0.0002f;
  public float m_fCarBodyWaterSlip = 10.0f;
  public float m_fCarBodyNonODEObjectsSlip = 10.0f;
  public float m_fCarBodyTreesSlip = 10.0f;
  public float m_fCarBodyODEObjectsSlip = 1000.0f;
  public float m_fCarBodyODEObjectsSamePhysicsSlip = -1.0f;
  /**
   * The static slip goes with the static friction ramp and the dynamic slip with
   * SetODEDynamicFrictionParams.
   */
  public float m_fStaticContactSlip = 2.0e-6f;
  public float m_fDynamicContactSlip = 1.0f;

  /**
   * Car body names
   */
  String m_sCarMainBody = "ODECarMainBody";
  /**
   * Chassis body handle; 0 means not created, which IsODECreated, DestroyODEStuff and the squeeze
   * setters test.
   */
  int m_iCarMainBody = 0;
  String m_asWheelBodyName[] = new String[] {"BodyWheelFL","BodyWheelFR","BodyWheelBL","BodyWheelBR"};

  /**
   * Car space names
   */
  String m_sCarMainSpace = "ODECarMainSpace";
  int m_iCarMainSpace = 0;

  /**
   * Default car geom name
   */
  static String[] m_asCarMainGeom = { "CarMainGeom0", "CarMainGeom1", "CarMainGeom2", "CarMainGeom3" };
  /**
   * Its length of 2 sets how many chassis boxes CreateODEStuff builds, so only the first two names
   * in m_asCarMainGeom are used.
   */
  int[] m_aiCarMainGeom = new int[2];

  /**
   * Wheel geom names
   */
  String[] m_asWheelGeomName = new String[] {"GeomWheelFL","GeomWheelFR","GeomWheelBL","GeomWheelBR"};
  int[] m_aiWheelGeom = new int[4];

  /**
   * Joint names and axis2 directions
   */
  String[] m_asHinge2JointName = new String[] { "JointH2WheelFL", "JointH2WheelFR", "JointH2WheelBL", "JointH2WheelBR" };
  /**
   * Axis 2 per wheel in car-local space: wheels 0 and 2 use +X and wheels 1 and 3 use -X,
   * converted to world every time the joints are set.
   */
  Vector[] m_avJointAxis2 = new Vector[] { new Vector(1.0f, 0.0f, 0.0f), new Vector(-1.0f, 0.0f, 0.0f), new Vector(1.0f, 0.0f, 0.0f), new Vector(-1.0f, 0.0f, 0.0f) };
  int[] m_aiHinge2Joint = new int[4];

  /**
   * Joint group
   */
  int m_iJointGroup = 0;


  /**
   * ODE body center position against car body position
   */
  Vector m_vODECenterVsCarBasePosition = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Wheel geom positions relative to ODE center position (rotation and translation)
   */
  Vector[] m_avWheelGeomPosVsODECenter = new Vector[] { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };


  /**
   * 0 means the dynamic wheel contact values are active and 1 means full static values; values in
   * between are a ramp in progress that takes _STATIC_FRICTION_CHANGE_PERIOD seconds from 0 to 1.
   */
  protected float m_fStaticFriction=0.0f;
  static float _STATIC_FRICTION_CHANGE_PERIOD=0.3f; // sek
  static float _TIME_SINCE_RESPAWN_TO_BE_IN_RESPAWN_STATE=1.5f; // sek


  /**
   * Force lines RenderODE draws from each wheel body position, with one extra pair of lines per
   * wheel in m_avAddRenderedForce.
   */
  Vector[] m_avRenderedForce = new Vector[] { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
  Vector[] m_avRenderedForceLocalPos = new Vector[] { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
  Vector[] m_avRenderedWeightTransfer = new Vector[] { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
  Vector[] m_avRenderedTheoreticalWeightTransfer = new Vector[] { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) };
  Vector[][] m_avAddRenderedForce = new Vector[][] { { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) },
                                                     { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) },
                                                     { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) },
                                                     { new Vector(0.0f, 0.0f, 0.0f), new Vector(0.0f, 0.0f, 0.0f) } };
  /**
   * When true, RenderODE draws the weight-transfer pair with an arrowhead; when false, it draws
   * the single force line.
   */
  boolean m_bRenderForcesAdvanced = true;

  protected float m_fMinSuspensionHeight = 0.0f;
  protected float m_fMaxSuspensionHeight = 0.0f;
  /**
   * Holds the last height passed to SetSuspensionHeight; the min and max bound what
   * SetSuspensionHeightCoeff and PositionWheelToNeutral interpolate between.
   */
  protected float m_fSuspensionHeight = 0.0f;

  /**
   * SynchroniseMeshWithODE sets this around FromUpForwardPos so the overridden setters do not
   * write the pose straight back into ODE.
   */
  boolean m_bIgnoreChangeDirPos = false;

  /**
   * Seconds since CarRespawned; OnODEPreStep advances it and JustRespawned compares it with 1.5.
   */
  float m_fSinceLastRespawnTimer=0.0f;

  /**
   * Multipliers that OnODECollisionAll applies to chassis velocity on each qualifying contact;
   * 0.972 removes 2.8 percent per call.
   */
  float m_fNonODEObjectsCollisionAngMod = 0.972f;
  float m_fNonODEObjectsCollisionLinMod = 0.972f;
  float m_fODEObjectsCollisionAngMod = 0.995f;
  float m_fODEObjectsCollisionLinMod = 0.995f;
  /**
   * Below this contact speed, OnODECollisionAll eases both multipliers toward 1.
   */
  float m_fCollisionAbsorberAverageLinVel = 200.0f; // cm/s (7.2km/h)



  // mass of car body
  Vector m_vOrigMassBoxSizes = new Vector();
  /**
   * The unscaled sizes are kept so each squeeze setter rescales from the original instead of
   * compounding earlier factors.
   */
  Vector m_vMassBoxSizes = new Vector();
  /**
   * Static, so every vehicle instance shares it and each CreateODEStuff call overwrites it.
   */
  static Vector ms_vCarMainBodyShift = new Vector(0.0f, 0.0f, 0.0f);

  float _CAR_UPSIDEDOWN_ANGLE_COS = 0.1f; // about 90 degrees
  /**
   * Adds up step sizes while the car's up vector is below the cosine threshold, and returns to 0
   * once the car is upright again.
   */
  float m_fUpsideDownTime = 0.0f;


  /**
   * Computed once in CreateODEStuff from neutral wheel positions and the shifted center.
   */
  float m_fWheelZDistance = 0.0f;
  float m_fWheelXDistance = 0.0f;
  float m_fCOGHeight = 0.0f;

  // Temporary variables
  private Vector m_vTmpWheelCenter = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Scratch vectors reused to avoid allocation; their contents are only meaningful inside the
   * method that just filled them.
   */
  private Vector m_vTmpUp = new Vector(0.0f, 0.0f, 0.0f);
  private Vector m_vTmpLocalX = new Vector(0.0f, 0.0f, 0.0f);
  private Vector m_vTmpLocalY = new Vector(0.0f, 0.0f, 0.0f);
  private Vector m_vTmpLocalZ = new Vector(0.0f, 0.0f, 0.0f);
  private Vector m_vTmpODECenter = new Vector(0.0f, 0.0f, 0.0f);
  private Vector m_vTmpMassTranslation = new Vector(0.0f, 0.0f, 0.0f);
  private float[] m_afTmpRotationMatrix33 = new float[9];
  float[] m_afWeightTransferForces = new float[4];
  private final Vector m_vrPos = new Vector(0.0f, 0.0f, 0.0f);
  private final Vector m_vrLinVel = new Vector(0.0f, 0.0f, 0.0f);
  private final Vector m_vrAngVel = new Vector(0.0f, 0.0f, 0.0f);

  /**
   * Set by CarRespawned when it freezes ODE; the next OnODEPostUpdate or SGUpdate unfreezes the
   * simulation and clears the flag.
   */
  boolean m_bFreezeOneFrame = false;
  /**
   * Ground-contact summary refreshed by UpdateWheelsOnGround and OnODEPreStep; the counts and
   * m_bInAir are saved with the game.
   */
  boolean m_bAllWheelsOnGround = true;
  int m_nWheelsShortOnGround = 0;
  int m_nWheelsOnGround = 0;
  boolean m_bInAir = false;

  // load profiling
  static int nP21 = 0;
  /**
   * Profiling handles are static, so the nP21==0 guard in Init registers them once for all
   * instances.
   */
  static int nP22 = 0;
  static int nP23 = 0;
  static int nP24 = 0;
  static int nP25 = 0;
  static int nP26 = 0;
  static int nP27 = 0;
  static float fP21 = 0.0f;
  static float fP22 = 0.0f;
  static float fP23 = 0.0f;
  static float fP24 = 0.0f;
  static float fP25 = 0.0f;
  static float fP26 = 0.0f;
  static float fP27 = 0.0f;


  /**
   * The build order is teardown, mesh load, parts, material swap and then ODE creation; each stage
   * is timed into its own profiling slot.
   */
  public void Init() {
    if(nP21==0){
      nP21=ProfileAdd("car_load","p21");  nP22=ProfileAdd("car_load","p22");
      nP23=ProfileAdd("car_load","p23");  nP24=ProfileAdd("car_load","p24");
      nP25=ProfileAdd("car_load","p25");  nP26=ProfileAdd("car_load","p26");
      nP27=ProfileAdd("car_load","p27");
    }


        
    // Destroying first means a repeated Init rebuilds from zero handles rather than adding a
    // second set of bodies and joints.
    ProfileBegin(nP21);       { DestroyODEStuff(); }   fP21=ProfileEnd(nP21);
    ProfileBegin(nP22);       { LoadCarMesh();     }   fP22=ProfileEnd(nP22); 
    
    
    ProfileBegin(nP23);
        { InstallParts();
         
        // replace reflection materials with their .mat files
        for(int q=0;q<GetNumMaterials();q++) {
          
            // The material array is fetched from set 0 on every pass, so that set must hold at
            // least GetNumMaterials() entries for index q.
            String[] sMaterials=GetMaterials(0);
            String sMatName=sMaterials[q];
              
            StringBuffer sMaterialName=new StringBuffer("");
            // Matching is case-insensitive; the first 19 characters plus ".mat" name the
            // replacement, so a 24-character name keeps 19 characters, and the name must be at
            // least 19 characters long for substring to succeed.
            if (sMatName.toLowerCase().indexOf("bodyreflection_2")>=0 || sMatName.toLowerCase().indexOf("bodyreflection_1")>=0) {
                sMaterialName=new StringBuffer("");
                sMaterialName.append( sMatName.substring(0,19) );  
                sMaterialName.append(".mat");
                String sMaterialFileName=sMaterialName.toString();
                ReplaceMaterial( sMatName, sMaterialFileName );
            }
              
            if (sMatName.toLowerCase().indexOf("glassreflection_2")>=0 || sMatName.toLowerCase().indexOf("glassreflection_1")>=0) {
                sMaterialName=new StringBuffer("");
                sMaterialName.append( sMatName.substring(0,19) );  
                sMaterialName.append(".mat");
                String sMaterialFileName=sMaterialName.toString();
                ReplaceMaterial( sMatName, sMaterialFileName );
            }
                
        }
          
        }
    fP23=ProfileEnd(nP23);
    
    // CreateODEStuff needs the mesh helpers and filled wheel arrays, so it runs after the mesh and
    // parts stages.
    ProfileBegin(nP24);
    { CreateODEStuff();
    }  fP24=ProfileEnd(nP24);

  }

  /**
   * Both hooks are empty in this class.
   */
  void LoadCarMesh() {
  }

  void InstallParts(){
  }

  /**
   * Each helper position is returned in mesh-local coordinates.
   */
  public Vector GetForwardLeft() { return GetElementLocalPos(GetElementID(m_sMeshElementDODE_BFL)); }
  public Vector GetForwardRight() { return GetElementLocalPos(GetElementID(m_sMeshElementDODE_BFR)); }
  public Vector GetRearLeft() { return GetElementLocalPos(GetElementID(m_sMeshElementDODE_BRL)); }
  public Vector GetRearRight() { return GetElementLocalPos(GetElementID(m_sMeshElementDODE_BRR)); }

  // temporarily holds average wheel position
  private final Vector m_vrAverageWheelPos = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Builds the chassis body with its mass box, then two box geoms, four sphere wheel bodies with
   * geoms, and four hinge-2 joints, all positioned from the helpers and the neutral wheel
   * positions; DestroyODEStuff must run first or earlier handles are overwritten.
   */
  void CreateODEStuff() {
    // set physics type
    SetPhysicsType(8, 1);
    ODE_SetControlMode(0, 0);

    // create car body
    m_iCarMainBody = ODE_BodyCreate(m_sCarMainBody);

    /**
     * Main 8 points for setting car dimensions
     * and wheel positions
     */
    Vector vODEHelper_BFL = GetElementLocalPos(GetElementID(m_sMeshElementDODE_BFL));
    Vector vODEHelper_BFR = GetElementLocalPos(GetElementID(m_sMeshElementDODE_BFR));
    Vector vODEHelper_BRL = GetElementLocalPos(GetElementID(m_sMeshElementDODE_BRL));
    Vector vODEHelper_BRR = GetElementLocalPos(GetElementID(m_sMeshElementDODE_BRR));
    Vector vODEHelper_TFL = GetElementLocalPos(GetElementID(m_sMeshElementDODE_TFL));
    Vector vODEHelper_TFR = GetElementLocalPos(GetElementID(m_sMeshElementDODE_TFR));
    Vector vODEHelper_TRL = GetElementLocalPos(GetElementID(m_sMeshElementDODE_TRL));
    GetElementLocalPos(GetElementID(m_sMeshElementDODE_TRR));

    // create main car box
    m_vCarMainBoxSizes.Zero();
    // Sizes come from helper differences, so width is BFL.fX minus BFR.fX; with X values of 90 and
    // -90 the width is 180.
    m_vCarMainBoxSizes.fX = vODEHelper_BFL.fX - vODEHelper_BFR.fX;
    m_vCarMainBoxSizes.fY = vODEHelper_TRL.fY - vODEHelper_BRL.fY;
    m_vCarMainBoxSizes.fZ = vODEHelper_BFL.fZ - vODEHelper_BRL.fZ;

    // mass box
    m_vOrigMassBoxSizes.fX = vODEHelper_BFL.fX - vODEHelper_BFR.fX;
    m_vOrigMassBoxSizes.fY = vODEHelper_TFL.fY - vODEHelper_BFL.fY;
    m_vOrigMassBoxSizes.fZ = vODEHelper_BFL.fZ - vODEHelper_BRL.fZ;
    m_vMassBoxSizes.fX = m_vOrigMassBoxSizes.fX * m_fMassSqueezeFactorX;
    m_vMassBoxSizes.fY = m_vOrigMassBoxSizes.fY * m_fMassSqueezeFactorY;
    m_vMassBoxSizes.fZ = m_vOrigMassBoxSizes.fZ * m_fMassSqueezeFactorZ;
    ODE_BodyMassSetBoxTotal(m_iCarMainBody, m_fWeight, m_vMassBoxSizes);

    // set ODE center (middle of the helper box)
    m_vTmpODECenter.Set((vODEHelper_BFL.fX + vODEHelper_BFR.fX) * 0.5f,
                                                  (vODEHelper_TRL.fY + vODEHelper_BRL.fY) * 0.5f,
                                                  (vODEHelper_BFL.fZ + vODEHelper_BRL.fZ) * 0.5f);

    // position wheels and find their average position
    boolean bNoWheels = false;
    // The four neutral wheel centers are summed in world space, scaled by 0.25 and then converted
    // to local space for comparison with the local ODE center.
    m_vrAverageWheelPos.Zero();
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      if ( m_aWheels[wheel] == null ) {
        bNoWheels = true;
      }
      PositionWheelToNeutral(wheel); // positions the wheel mesh object
      Vector vWheelCenter = m_aWheels[wheel].GetPosition();
      m_vrAverageWheelPos.Add(vWheelCenter);
    }
    m_vrAverageWheelPos.Mul(0.25f);
    m_vrAverageWheelPos.Set(PointWorldToLocal(m_vrAverageWheelPos));

    // wheel distances
    m_fWheelZDistance = Math.abs(m_aWheels[0].GetPosition().SubStatic(m_aWheels[2].GetPosition()).fZ);
    m_fWheelXDistance = Math.abs(m_aWheels[0].GetPosition().SubStatic(m_aWheels[1].GetPosition()).fX);

    /**
     * Move center of bounding box of car by proportions
     * and move ODE center COG against wheel's average position
     */
    ms_vCarMainBodyShift.Set(0.0f,
        -m_vCarMainBoxSizes.fY* (m_fWeightBottomRatio - 0.5f),
        m_vCarMainBoxSizes.fZ* (m_fWeightFrontRatio - 0.5f));
    // For a box height of 140 and a bottom ratio of 0.78, the Y shift is -140 × 0.28 = -39.2; with
    // a front ratio of 0.5 the Z shift reduces to wheel-average Z minus center Z, placing the body
    // over the middle of the wheelbase.
    ms_vCarMainBodyShift.fZ += m_vrAverageWheelPos.fZ - m_vTmpODECenter.fZ;


    // compute distance from car's COG to ground
    m_fCOGHeight = Math.abs(m_vTmpODECenter.AddStatic(ms_vCarMainBodyShift).SubStatic(m_vrAverageWheelPos).fY);
    // COG height is the vertical gap between the shifted center and the average wheel center, plus
    // wheel 0's radius; a gap of 30 and a radius of 32 give 62.
    m_fCOGHeight += m_aWheels[0].GetRadius();




    // set body position in world coordinates
    m_vTmpODECenter.Set(PointLocalToWorld(m_vTmpODECenter));
    ODE_BodySetPosition(m_iCarMainBody, m_vTmpODECenter.AddStatic(ms_vCarMainBodyShift));
    
    // set body rotation
    Vector vLocalX = GetLeftVectorVolatile();
    // The matrix rows are left, up and forward; SynchroniseMeshWithODE reads up back from indices
    // 3-5 and forward from 6-8.
    Vector vLocalY = GetUpVectorVolatile();
    Vector vLocalZ = GetForwardVectorVolatile();
    float[] afRotation = new float[] { vLocalX.fX, vLocalX.fY, vLocalX.fZ,
                                       vLocalY.fX, vLocalY.fY, vLocalY.fZ,
                                       vLocalZ.fX, vLocalZ.fY, vLocalZ.fZ };
    ODE_BodySetRotation(m_iCarMainBody, afRotation);

    // get car's base position in WCS
    Vector vCarBasePosition = GetPosition();

    // find ODE center vs car base position
    m_vODECenterVsCarBasePosition.Set(m_vTmpODECenter.AddStatic(ms_vCarMainBodyShift).SubStatic(vCarBasePosition));

    // record wheel geom positions
    for ( int wheel = 0; wheel < 4; wheel++ ) {

      // set World coordinates of wheel
      PositionWheelToNeutral(wheel);
      // The offset stored below is the neutral wheel center lowered by the spring rise, in
      // car-local space and relative to the unshifted ODE center.
      Vector vWheelCenter = m_aWheels[wheel].GetPosition();
      vWheelCenter.Add(GetUpVectorVolatile().MulStatic(-m_fSpringRise));

      m_aWheels[wheel].Visualize(0.0f, 0.0f, 0.0f);

      // record center vs ODE center position (in local coords)
      m_avWheelGeomPosVsODECenter[wheel].Set(VectorWorldToLocal(vWheelCenter.SubStatic(m_vTmpODECenter)));
    }

    // create car space
    m_iCarMainSpace = ODE_SimpleSpaceCreate(m_sCarMainSpace, ODE_SpaceGetGlobal());

    // create geom(s)
    //   get sizes and positions
    m_vCarMainBoxSizes.fX *= 0.5f;
    m_vCarMainBoxSizes.fY *= 0.5f;
    
    
    // Adds 10 to the Y of the four bottom helpers, so geom box 0 starts 10 units above them; the
    // mass box was already sized from the unraised values.
    float fYHackShit=10.0f;
    vODEHelper_BFL.fY += fYHackShit;
    vODEHelper_BFR.fY += fYHackShit;
    vODEHelper_BRL.fY += fYHackShit;
    vODEHelper_BRR.fY += fYHackShit;     

    Vector m_avCarGeomBoxSizes[] = new Vector[] { new Vector(0, 0, 0), new Vector( 0, 0, 0) };
    Vector m_avCarGeomShift[] = new Vector[] { new Vector(0, 0, 0), new Vector( 0, 0, 0) };

    // Box 0 width is the mean of the front and rear widths, its height runs from TFL down to the
    // mean raised bottom, and its length is the bottom front-to-rear span; box 1 spans the top
    // helpers.
    m_avCarGeomBoxSizes[0].Set((vODEHelper_BFL.fX - vODEHelper_BFR.fX) * 0.5f + (vODEHelper_BRL.fX - vODEHelper_BRR.fX) * 0.5f,
                               vODEHelper_TFL.fY -
                               ((vODEHelper_BFL.fY + vODEHelper_BRL.fY) * 0.5f),
                               vODEHelper_BFL.fZ - vODEHelper_BRL.fZ);
    m_avCarGeomBoxSizes[1].Set(vODEHelper_TFL.fX - vODEHelper_TFR.fX,
                               vODEHelper_TRL.fY - vODEHelper_TFL.fY,
                               vODEHelper_TFL.fZ - vODEHelper_TRL.fZ);

    // Each center is its corner helper stepped half a size in -X, +Y and -Z, then made relative to
    // the ODE center in the loop below.
    m_avCarGeomShift[0].Set(vODEHelper_BFL.fX - m_avCarGeomBoxSizes[0].fX * 0.5f,
        vODEHelper_BFL.fY + m_avCarGeomBoxSizes[0].fY * 0.5f,
        vODEHelper_BFL.fZ - m_avCarGeomBoxSizes[0].fZ * 0.5f);
    m_avCarGeomShift[1].Set(vODEHelper_TFL.fX - m_avCarGeomBoxSizes[1].fX * 0.5f,
        vODEHelper_TFL.fY + m_avCarGeomBoxSizes[1].fY * 0.5f,
        vODEHelper_TFL.fZ - m_avCarGeomBoxSizes[1].fZ * 0.5f);
    // set local coordinates of car geoms (against ODE center)
    for(int i = 0; i < m_avCarGeomShift.length; i++)
      m_avCarGeomShift[i].Sub(PointWorldToLocal(m_vTmpODECenter));
    //   run geom creation
    for(int i = 0; i < m_aiCarMainGeom.length; i++) {
      m_aiCarMainGeom[i] = ODE_GeomCreateBox(m_asCarMainGeom[i], m_iCarMainSpace, m_avCarGeomBoxSizes[i]);
      // set rotation and translation
      float[] afRotationMatrix33 = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
      // The offset has the body shift removed because the body origin sits at the shifted center,
      // while the geom centers were measured from the unshifted one.
      m_aiCarMainGeom[i] = ODE_TransformGeom(m_aiCarMainGeom[i], m_avCarGeomShift[i].SubStatic(ms_vCarMainBodyShift), afRotationMatrix33);
      // set geom body to body
      ODE_GeomSetBody(m_aiCarMainGeom[i], m_iCarMainBody);
    }

    // create wheel objects
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      // create a body
      //   get mass and radius from wheels
      m_aPhysicsWheels[wheel].m_iWheelBody = ODE_BodyCreate(m_asWheelBodyName[wheel]);
      // Each wheel body gets sphere mass from its mesh wheel's mass and radius, and both body and
      // geom start at the recorded offset converted back to world.
      ODE_BodyMassSetSphereTotal(m_aPhysicsWheels[wheel].m_iWheelBody, m_aWheels[wheel].GetMass(), m_aWheels[wheel].GetRadius());
      // set position
      ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, VectorLocalToWorld(m_avWheelGeomPosVsODECenter[wheel]).AddStatic(m_vTmpODECenter));
      // create a geom
      m_aiWheelGeom[wheel] = ODE_GeomCreateSphere(m_asWheelGeomName[wheel], m_iCarMainSpace, m_aWheels[wheel].GetRadius());
      // set absolute position of wheel geom
      ODE_GeomSetPosition(m_aiWheelGeom[wheel], VectorLocalToWorld(m_avWheelGeomPosVsODECenter[wheel]).AddStatic(m_vTmpODECenter));
      // set wheel geom body
      ODE_GeomSetBody(m_aiWheelGeom[wheel], m_aPhysicsWheels[wheel].m_iWheelBody);
    }

    // create joint group (and remember it's index)
    m_iJointGroup = ODE_JointGroupCreate("JointGroup");

    // create and attach joints, set anchors, axes and parameters
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      // Each joint links the chassis to one wheel body, with a force-feedback buffer, its anchor
      // lowered by the spring rise, axis 1 along car up and axis 2 from m_avJointAxis2;
      // SetJointHinge2Params then writes the limits and spring.
      m_aiHinge2Joint[wheel] = ODE_JointCreateHinge2(m_asHinge2JointName[wheel], m_iJointGroup);
      ODE_JointCreateForceFeedback(m_aiHinge2Joint[wheel]);
      ODE_JointAttach(m_aiHinge2Joint[wheel], m_iCarMainBody, m_aPhysicsWheels[wheel].m_iWheelBody);
      ODE_JointSetHinge2Anchor(m_aiHinge2Joint[wheel], VectorLocalToWorld(m_avWheelGeomPosVsODECenter[wheel]).AddStatic(m_vTmpODECenter).AddStatic(GetUpVectorVolatile().MulStatic(-m_fSpringRise)));
      ODE_JointSetHinge2Axis1(m_aiHinge2Joint[wheel], GetUpVectorVolatile());
      ODE_JointSetHinge2Axis2(m_aiHinge2Joint[wheel], VectorLocalToWorld(m_avJointAxis2[wheel]));
      SetJointHinge2Params(wheel);
    }

    // finite rotation
    ODE_BodySetFiniteRotationMode(m_iCarMainBody, 1);
    ODE_BodySetFiniteRotationAxis(m_iCarMainBody, Vector.Zero);
    // set maximal angular velocity
    m_fCurrAngularVelocity = m_fMaxAngularVelocityOnGround;
    ODE_SetMaxAngularVelocity(m_fCurrAngularVelocity);

    // finite rotation
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      ODE_BodySetFiniteRotationMode(m_aPhysicsWheels[wheel].m_iWheelBody, 1);
      ODE_BodySetFiniteRotationAxis(m_aPhysicsWheels[wheel].m_iWheelBody, Vector.Zero);
    }

    ODE_CollisionSoundSetHitInessential(false);
    ODE_CollisionSoundSetFrictionInessential(true);
    // Starting just below 1 makes the next call take the ramp branch, which clamps to 1 and writes
    // full static wheel values at once.
    m_fStaticFriction = 0.999f;
    SetODEStaticFrictionParams();
    SetCarBodyFrictionParams();

    // category bits
    ODE_GeomSetCategoryBits(0, 1);
  }

  /**
   * Only enabling does work; passing false clears the flag but leaves the ignore settings until
   * the friction setters run again.
   */
  void EnableGhostMode(boolean bEnable) {
    m_bGhostMode = bEnable;
    
    if(m_bGhostMode) {
      TurnCollisionOff();
      ClearFlag(256);
      ClearFlag(4096);
      CollisionSoundsEnable(false);
    }
  }

  /**
   * Force feedback is released before its joint group is destroyed, and every handle is zeroed
   * after release, so a second call finds nothing to free; the space goes last, after the geoms in
   * it.
   */
  void DestroyODEStuff() {
    if ( m_iJointGroup != 0 ) {
      for ( int i = 0; i < m_aiHinge2Joint.length; i++ ) {
        if ( m_aiHinge2Joint[i] != 0 )
          ODE_JointReleaseForceFeedback(m_aiHinge2Joint[i]);
      }
      ODE_JointGroupDestroy(m_iJointGroup);
      m_iJointGroup = 0;
      for ( int i = 0; i < m_aiHinge2Joint.length; i++ ) {
        m_aiHinge2Joint[i] = 0;
      }
    }

    if ( m_iCarMainBody != 0 ) {
      ODE_BodyDestroy(m_iCarMainBody);
      m_iCarMainBody = 0;
    }

    for ( int i = 0; i < m_aiCarMainGeom.length; i++ ) {
      if ( m_aiCarMainGeom[i] != 0 ) {
        ODE_GeomDestroy(m_aiCarMainGeom[i]);
        m_aiCarMainGeom[i] = 0;
      }
    }

    for ( int wheel = 0; wheel < 4; wheel++ ) {
      if ( m_aiWheelGeom[wheel] != 0 ) {
        ODE_GeomDestroy(m_aiWheelGeom[wheel]);
        m_aiWheelGeom[wheel] = 0;
      }
      if ( m_aPhysicsWheels!=null && m_aPhysicsWheels[wheel]!=null && m_aPhysicsWheels[wheel].m_iWheelBody != 0 ) {
        ODE_BodyDestroy(m_aPhysicsWheels[wheel].m_iWheelBody);
        m_aPhysicsWheels[wheel].m_iWheelBody = 0;
      }
    }

    if ( m_iCarMainSpace != 0 ) {
      ODE_SpaceDestroy(m_iCarMainSpace);
      m_iCarMainSpace = 0;
    }
  }

  float GetMinSuspensionHeight() {
    return m_fMinSuspensionHeight;
  }

  float GetMaxSuspensionHeight() {
    return m_fMaxSuspensionHeight;
  }

  float GetSuspensionHeight() {
    return m_fSuspensionHeight;
  }

  /**
   * Example: min 0, max 20 and coeff 0.25 give a height of 5, a low limit of -5 and a high limit
   * of 15, so the spring travel stays between the same absolute min and max.
   */
  void SetSuspensionHeightCoeff( float fCoeff ) {
    if ( fCoeff < 0.0f )
      fCoeff = 0.0f;
    else if ( fCoeff > 1.0f )
      fCoeff = 1.0f;
    m_fCurrentSuspensionHeightCoeff = fCoeff;
    float fHeight = (GetMaxSuspensionHeight() - GetMinSuspensionHeight()) * fCoeff + GetMinSuspensionHeight();
    for ( int i = 0; i < 4; i++ ) {
      SetSuspensionHeight(i, fHeight);
    }
    SetSpringLowLimit(GetMinSuspensionHeight() - fHeight);
    SetSpringHighLimit(GetMaxSuspensionHeight() - fHeight);
  }

  /**
   * Redraws the wheel at rest height 0 without touching ODE.
   */
  void PositionWheel( int wheel ) {
    m_aWheels[wheel].Visualize(0.0f, 0.0f, 0.0f);
  }

  /**
   * Uses the usual ODE spring-damper mapping: with step 0.01, spring 100 and damping 1, fDiv is 2,
   * CFM is 0.5 and ERP is 0.5; a zero divisor leaves the old values in place.
   */
  void SetSpringParams( float fSpringCoeff, float fDampingCoeff ) {
    float fStepSize = ODE_GetStepSize();
    float fDiv = fStepSize*fSpringCoeff+fDampingCoeff;
    if ( fDiv != 0.0f ) {
      float fCFM = 1.0f/fDiv;
      float fERP = fStepSize*fSpringCoeff*fCFM;
      SetSpringCoeff(fCFM);
      SetSpringERP(fERP);
    }
  }

  // Temporary variables
  private final Vector m_vrSuspensionHeightCarPos = new Vector(0.0f, 0.0f, 0.0f);
  private final Vector m_vrOldPos = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Does nothing before ODE exists; otherwise it moves the wheel mesh to the height, recomputes
   * the wheel offset from the chassis body position and rebuilds that wheel's joint.
   */
  void SetSuspensionHeight( int wheel, float fHeight ) {
    if ( !IsODECreated() )
      return;

    m_fSuspensionHeight = fHeight;
    m_aWheels[wheel].Visualize(0.0f, 0.0f, fHeight);

    ODE_BodyGetPosition(m_iCarMainBody, m_vrSuspensionHeightCarPos);

    m_vTmpWheelCenter.Set(m_aWheels[wheel].GetPosition());
    m_vTmpWheelCenter.Add(GetUpVectorVolatile().MulStatic(-m_fSpringRise));

        // The offset is taken from the chassis body position rather than from the unshifted ODE
        // center used at creation.
        m_vTmpWheelCenter.Sub(m_vrSuspensionHeightCarPos);
        
        

    PositionWheel(wheel);
    // set geom relative position vs ODE center and rotation
    m_avWheelGeomPosVsODECenter[wheel].Set(VectorWorldToLocal(m_vTmpWheelCenter) );

    Vector vWheelPos;
    vWheelPos = VectorLocalToWorld(m_avWheelGeomPosVsODECenter[wheel]);
    vWheelPos.Add(m_vrSuspensionHeightCarPos);
    // The wheel body is moved to the new spot while the anchor and axes are set, so the joint
    // records them against that spot, then put back so the simulation pulls the wheel over.
    ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrOldPos);
    ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, vWheelPos);

    ODE_JointSetHinge2Anchor(m_aiHinge2Joint[wheel], vWheelPos);
    ODE_JointSetHinge2Axis1(m_aiHinge2Joint[wheel], GetUpVectorVolatile());
    ODE_JointSetHinge2Axis2(m_aiHinge2Joint[wheel], VectorLocalToWorld(m_avJointAxis2[wheel]));

    SetJointHinge2Params(wheel);
    ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrOldPos);
  }

  /**
   * Takes effect through a full resync of all four wheel joints.
   */
  void SetSpringRise( float fRise ) {
    m_fSpringRise = fRise;
    SynchroODEWheelsWithWheelMeshes();
  }

  private final Vector m_vrSuspensionElementPos = new Vector();
  /**
   * Returns quietly when wheels are missing; otherwise it poses the wheel mesh at the interpolated
   * height and shifts its suspension animation element along X.
   */
  void PositionWheelToNeutral( int wheel ) {
    if(m_aWheels == null || m_aWheels.length==0 || m_aWheels[wheel] == null) return;

    float fHeight = (GetMaxSuspensionHeight() - GetMinSuspensionHeight()) * m_fCurrentSuspensionHeightCoeff + GetMinSuspensionHeight();
    m_aWheels[wheel].Visualize(0.0f, 0.0f, fHeight);
    int iElementID = -1;
    if ( m_aWheels[wheel] instanceof Wheel ) {
      iElementID = ((Wheel) m_aWheels[wheel]).m_nSuspensionAnimElement;
    }
    if (iElementID != -1) {
      GetElementLocalPos( iElementID , m_vrSuspensionElementPos );
      // Wheels 1 and 3 take the opposite sign, so a shift of 2 moves the element of wheels 0 and 2
      // by +2 and that of wheels 1 and 3 by -2.
      if (wheel==1 || wheel==3) {
        m_vrSuspensionElementPos.fX -= m_fAdditionalWheelXShift;
      }
      else {
        m_vrSuspensionElementPos.fX += m_fAdditionalWheelXShift;
      }
      SetElementLocalPos( iElementID , m_vrSuspensionElementPos );
    }
  }
  
  protected boolean m_bODEWheelsNotSynchronized=false;
  float m_fAdditionalWheelXShift=0.0f;
  /**
   * Only records the shift and raises the flag; the joints are rebuilt at the next OnODEPreStep.
   */
  void SetWheelsXShift(float fShift) {
    m_fAdditionalWheelXShift=fShift;
    m_bODEWheelsNotSynchronized=true;
  }

  /**
   * Rebuilds every wheel joint from the current wheel meshes, applying spring rise and the signed
   * X shift, with the same move-and-restore of each wheel body as SetSuspensionHeight.
   */
  void SynchroODEWheelsWithWheelMeshes() {
    m_bODEWheelsNotSynchronized=false;
    for ( int wheel = 0; wheel < m_aPhysicsWheels.length; wheel++ ) {
      PositionWheelToNeutral(wheel);

      if(m_aWheels[wheel]!=null) {

        // set geom relative position vs ODE center and rotation
        m_vTmpWheelCenter.Set(m_aWheels[wheel].GetPosition());
        m_vTmpWheelCenter.Add(GetUpVectorVolatile().MulStatic(-m_fSpringRise));

        float fXShift=m_fAdditionalWheelXShift;
        if (wheel==1 || wheel==3) {
          fXShift=-fXShift;
        }
        // Unlike the element shift above, this shift is applied along the car's world left vector.
        m_vTmpWheelCenter.Add(GetLeftVectorVolatile().MulStatic(fXShift));

        ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrOldPos);
        ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vTmpWheelCenter);

        ODE_JointSetHinge2Anchor(m_aiHinge2Joint[wheel], m_vTmpWheelCenter);
        ODE_JointSetHinge2Axis1(m_aiHinge2Joint[wheel], GetUpVectorVolatile());
        ODE_JointSetHinge2Axis2(m_aiHinge2Joint[wheel], VectorLocalToWorld(m_avJointAxis2[wheel]));

        SetJointHinge2Params(wheel);
        ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrOldPos);
      }
    }
  }

  /**
   * Clears per-wheel motion and contact state and sets the contact normal back to straight up.
   */
  void ResetCarParameters() {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_aPhysicsWheels[wheel].SetCurrVelocity(0.0f);
      m_aPhysicsWheels[wheel].m_bWheelOnGround = false;
      m_aPhysicsWheels[wheel].m_fWheelFlyTime = 0.0f;
      m_aPhysicsWheels[wheel].m_vCarWheelNormal.Set(Vector.Up);
    }
  }

  // Temporary variables
  static Vector vBodyColor = new Vector(0.2f, 0.2f, 1.0f);
  protected final Vector m_vrRenderBodyA = new Vector(0.0f, 0.0f, 0.0f);
  protected final Vector m_vrRenderBodyB = new Vector(0.0f, 0.0f, 0.0f);
  static Vector sm_vWeightTransferColor = new Vector(1.0f, 0.0f, 1.0f);
  static Vector sm_vTheoreticalWeightTransferColor = new Vector(1.0f, 1.0f, 0.0f);
  static Vector sm_vForceColor = new Vector(0.0f, 1.0f, 0.0f);
  /**
   * Debug drawing of the chassis geoms, wheel geoms, joints, force lines and the mass box; it
   * returns early until ODE exists.
   */
  void RenderODE() {
    if ( !IsODECreated() ) return;


    // render geoms
    for ( int i = 0; i < m_aiCarMainGeom.length; i++ ) {
      ODE_RenderGeom(m_aiCarMainGeom[i]);
    }
    // render wheels
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      ODE_RenderGeom(m_aiWheelGeom[wheel]);
      ODE_RenderJoint(m_aiHinge2Joint[wheel]);
      if ( m_bRenderForcesAdvanced ) {
        ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
        // In advanced mode, the measured weight-transfer line starts at the wheel body, and the
        // theoretical line starts one left vector away so the two don't overlap.
        Vector vEnd = m_vrPos.AddStatic(m_avRenderedWeightTransfer[wheel]);
        ODE_RenderLine(m_vrPos,vEnd,sm_vWeightTransferColor,1.0f);
        m_vrPos.Add(GetLeftVectorVolatile());
        vEnd = m_vrPos.AddStatic(m_avRenderedTheoreticalWeightTransfer[wheel]);
        ODE_RenderLine(m_vrPos,vEnd,sm_vTheoreticalWeightTransferColor,1.0f);
        // Arrowheads are 5 percent of the force vector, rotated ±30 degrees about the car's up
        // vector and subtracted from the line end.
        Vector vArrowHead = m_avRenderedForce[wheel].MulStatic(0.05f);
        ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,30.0f,GetUpVector())),Vector.Right,1.0f);
        ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,-30.0f,GetUpVector())),Vector.Right,1.0f);
      }

      if ( !m_avRenderedForce[wheel].IsZero() && !m_bRenderForcesAdvanced ) {
        ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
        m_vrPos.Add(m_avRenderedForceLocalPos[wheel]);
        Vector vEnd = m_vrPos.AddStatic(m_avRenderedForce[wheel]);
        ODE_RenderLine(m_vrPos,vEnd,sm_vForceColor,1.0f);
        Vector vArrowHead = m_avRenderedForce[wheel].MulStatic(0.05f);
        ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,30.0f,GetUpVector())),sm_vForceColor,1.0f);
        ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,-30.0f,GetUpVector())),sm_vForceColor,1.0f);
      }
      for ( int i = 0; i < m_avAddRenderedForce[wheel].length; i++ ) {
        if ( !m_avAddRenderedForce[wheel][i].IsZero() ) {
          ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
          m_vrPos.Add(m_avRenderedForceLocalPos[wheel]);
          Vector vEnd = m_vrPos.AddStatic(m_avAddRenderedForce[wheel][i]);
          ODE_RenderLine(m_vrPos,vEnd,sm_vForceColor,1.0f);
          Vector vArrowHead = m_avAddRenderedForce[wheel][i].MulStatic(0.05f);
          ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,30.0f,GetUpVector())),sm_vForceColor,1.0f);
          ODE_RenderLine(vEnd,vEnd.SubStatic(GameObject.RotateVector(vArrowHead,-30.0f,GetUpVector())),sm_vForceColor,1.0f);
        }
      }
    }
    // render joints attached to car body, skipping joint types 6 and 4
    int iJointCount = ODE_BodyGetNumJoints(m_iCarMainBody);
    for ( int i = 0; i < iJointCount; i++ ) {
      int iJoint = ODE_BodyGetJoint(m_iCarMainBody, i);
      int iJointType = ODE_JointGetType(iJoint);
      if ( iJointType != 6 && iJointType != 4 )
        ODE_RenderJoint(iJoint);
    }


    // render body box
    float fAlpha = 0.7f;
    // The mass box is drawn as 12 edges: bottom face, four verticals, then the top face, starting
    // at the corner that lies half a size back on each body axis.
    ODE_BodyGetPosition(m_iCarMainBody, m_vrPos);
    ODE_BodyGetRotation(m_iCarMainBody, m_afTmpRotationMatrix33);
    m_vTmpLocalX.Set(m_afTmpRotationMatrix33[0], m_afTmpRotationMatrix33[1], m_afTmpRotationMatrix33[2]);
    m_vTmpLocalY.Set(m_afTmpRotationMatrix33[3], m_afTmpRotationMatrix33[4], m_afTmpRotationMatrix33[5]);
    m_vTmpLocalZ.Set(m_afTmpRotationMatrix33[6], m_afTmpRotationMatrix33[7], m_afTmpRotationMatrix33[8]);

    m_vrRenderBodyA.Set(m_vrPos);
    m_vrRenderBodyA.Sub(m_vTmpLocalX.MulStatic(m_vMassBoxSizes.fX * 0.5f));
    m_vrRenderBodyA.Sub(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY * 0.5f));
    m_vrRenderBodyA.Sub(m_vTmpLocalZ.MulStatic(m_vMassBoxSizes.fZ * 0.5f));
    m_vrRenderBodyB.Set(m_vrRenderBodyA);
    m_vrRenderBodyB.Add(m_vTmpLocalX.MulStatic(m_vMassBoxSizes.fX));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Add(m_vTmpLocalZ.MulStatic(m_vMassBoxSizes.fZ));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalX.MulStatic(m_vMassBoxSizes.fX));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalZ.MulStatic(m_vMassBoxSizes.fZ));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Add(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Add(m_vTmpLocalX.MulStatic(m_vMassBoxSizes.fX));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    // B steps back up to the top face before each remaining top edge, so each vertical is drawn
    // only once.
    m_vrRenderBodyB.Add(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Add(m_vTmpLocalZ.MulStatic(m_vMassBoxSizes.fZ));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyB.Add(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalX.MulStatic(m_vMassBoxSizes.fX));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);

    m_vrRenderBodyB.Add(m_vTmpLocalY.MulStatic(m_vMassBoxSizes.fY));
    m_vrRenderBodyA.Set(m_vrRenderBodyB);
    m_vrRenderBodyB.Sub(m_vTmpLocalZ.MulStatic(m_vMassBoxSizes.fZ));
    ODE_RenderLine(m_vrRenderBodyA, m_vrRenderBodyB, vBodyColor, fAlpha);
  }

  /**
   * Moves m_fStaticFriction toward 1 by one step's worth and rewrites all six wheel contact
   * classes with the blend; once it reaches 1, later calls write nothing.
   */
  void SetODEStaticFrictionParams() {
    if ( !IsODECreated() )
      return;

    if(m_bGhostMode) { TurnCollisionOff(); return; }

    if(m_fStaticFriction<1.0f){
      // With a step of 0.01 each call adds 0.0333, so a ramp from 0 takes about 30 steps.
      m_fStaticFriction+=ODE_GetStepSize()/_STATIC_FRICTION_CHANGE_PERIOD;
      if(m_fStaticFriction>1.0f) m_fStaticFriction=1.0f;
      for ( int i = 0; i < m_aiWheelGeom.length; i++ ) {
        // At a blend of 0.5, terrain friction is 2000 × 0.5 + 1 × 0.5 = 1000.5; the same-physics
        // pair of -1 and -1 stays -1, so that class remains ignored.
        float fStaticParam=m_fTerrainFrictionStatic*m_fStaticFriction+m_fTerrainFriction*(1.0f-m_fStaticFriction);
        SetContactParams(0, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
        fStaticParam=m_fWaterFrictionStatic*m_fStaticFriction+m_fWaterFriction*(1.0f-m_fStaticFriction);
        SetContactParams(5, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
        fStaticParam=m_fNonODEObjectsFrictionStatic*m_fStaticFriction+m_fNonODEObjectsFriction*(1.0f-m_fStaticFriction);
        SetContactParams(2, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
        fStaticParam=m_fTreesFrictionStatic*m_fStaticFriction+m_fTreesFriction*(1.0f-m_fStaticFriction);
        SetContactParams(1, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
        fStaticParam=m_fODEObjectsFrictionStatic*m_fStaticFriction+m_fODEObjectsFriction*(1.0f-m_fStaticFriction);
        SetContactParams(3, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
        fStaticParam=m_fODEObjectsSamePhysicsFrictionStatic*m_fStaticFriction+m_fODEObjectsSamePhysicsFriction*(1.0f-m_fStaticFriction);
        SetContactParams(4, m_aiWheelGeom[i], fStaticParam, m_fStaticContactSlip);
      }
    }

  }

  /**
   * Writes dynamic wheel values only when some static share is present, then sets the blend to 0,
   * so repeated calls cost nothing until the static ramp runs again.
   */
  void SetODEDynamicFrictionParams() {
    if(m_bGhostMode){ TurnCollisionOff(); return; }

    if(m_fStaticFriction>0.0f){
      for ( int i = 0; i < m_aiWheelGeom.length; i++ ) {
        SetContactParams(0, m_aiWheelGeom[i], m_fTerrainFriction , m_fDynamicContactSlip);
        SetContactParams(5, m_aiWheelGeom[i], m_fWaterFriction , m_fDynamicContactSlip);
        SetContactParams(2, m_aiWheelGeom[i], m_fNonODEObjectsFriction , m_fDynamicContactSlip);
        SetContactParams(1, m_aiWheelGeom[i], m_fTreesFriction , m_fDynamicContactSlip);
        SetContactParams(3, m_aiWheelGeom[i], m_fODEObjectsFriction , m_fDynamicContactSlip);
        SetContactParams(4, m_aiWheelGeom[i], m_fODEObjectsSamePhysicsFriction , m_fDynamicContactSlip);
      }
      m_fStaticFriction=0.0f;
    }


  }

  /**
   * Chassis friction is written unconditionally on every call, unlike the wheel setters.
   */
  void SetCarBodyFrictionParams() {
    if(m_bGhostMode){ TurnCollisionOff(); return; }

    for ( int i = 0; i < m_aiCarMainGeom.length; i++ ) {
      SetContactParams(0, m_aiCarMainGeom[i], m_fCarBodyTerrainFriction, m_fCarBodyTerrainSlip);
      SetContactParams(5, m_aiCarMainGeom[i], m_fCarBodyWaterFriction, m_fCarBodyWaterSlip);
      SetContactParams(2, m_aiCarMainGeom[i], m_fCarBodyNonODEObjectsFriction, m_fCarBodyNonODEObjectsSlip);
      SetContactParams(1, m_aiCarMainGeom[i], m_fCarBodyTreesFriction, m_fCarBodyTreesSlip);
      SetContactParams(3, m_aiCarMainGeom[i], m_fCarBodyODEObjectsFriction, m_fCarBodyODEObjectsSlip);
      SetContactParams(4, m_aiCarMainGeom[i], m_fCarBodyODEObjectsSamePhysicsFriction, m_fCarBodyODEObjectsSamePhysicsSlip);
    }
  }

  // a negative friction means the geom class is ignored
  void SetContactParams( int iODEGeomClass, int iGeom, float fMu, float fSlip ) {
    // Disabling the ignore flag first matters when a class was previously ignored by a negative
    // value or by TurnCollisionOff.
    if(fMu<0.0f) ODE_SetContactParamsIgnore(iODEGeomClass, iGeom, true);
    else {
      ODE_SetContactParamsIgnore(iODEGeomClass, iGeom, false);
      ODE_SetContactParamsMode(iODEGeomClass, iGeom, 0x198);
      ODE_SetContactParamsMu(iODEGeomClass, iGeom, fMu);
      ODE_SetContactParamsSlip1(iODEGeomClass, iGeom, fSlip);
      ODE_SetContactParamsSlip2(iODEGeomClass, iGeom, fSlip);
      ODE_SetContactParamsSoftERP(iODEGeomClass, iGeom, 0.35f);
      ODE_SetContactParamsSoftCFM(iODEGeomClass, iGeom, 0.00001f);
    }
  }

  /**
   * Sets ignore for the same six surface classes the friction setters use, passing geom 0 instead
   * of a specific geom.
   */
  void TurnCollisionOff() {
    ODE_SetContactParamsIgnore(0, 0, true);
    ODE_SetContactParamsIgnore(5, 0, true);
    ODE_SetContactParamsIgnore(2, 0, true);
    ODE_SetContactParamsIgnore(1, 0, true);
    ODE_SetContactParamsIgnore(3, 0, true);
    ODE_SetContactParamsIgnore(4, 0, true);
  }

  /**
   * Writes every hinge-2 parameter for one wheel from the per-wheel arrays; it is skipped before
   * the joint exists, so setters called earlier only store values.
   */
  void SetJointHinge2Params( int wheel ) {
    if(IsODECreated() && m_aiHinge2Joint[wheel]!=0) {
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 0, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 1, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 256, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 257, 0.0f);
      // suspension slide limits
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 512, m_afSpringLowLimit[wheel]*0.01f); // convert to meters
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 513, m_afSpringHighLimit[wheel]*0.01f); // convert to meters
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 523, m_afSpringMaxVelUp[wheel]*0.01f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 524, m_afSpringMaxVelDown[wheel]*0.01f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 8, 1e-8f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 7, 0.95f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 264, 1e-8f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 263, 0.95f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 520, m_afSpringLimitReaction[wheel]);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 519, 0.99f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 2, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 3, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 258, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 259, 1e30f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 514, 0.0f);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 515, 0.0f);
      // suspension ERP+CFM
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 9, m_fSpringERP);
      // Example: a CFM of 0.0003 with a stabilizer ratio of 1.5 becomes 0.0002, making that
      // wheel's spring stiffer.
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 10, m_afSpringCoeff[wheel] / m_afStabilizerRatio[wheel]);
    }
  }

  /**
   * Rewrites only the spring ERP and CFM, which is all OnODEPreStep changes on each step.
   */
  void SetJointHinge2StabilizerParams( int wheel ) {
    if(IsODECreated() && m_aiHinge2Joint[wheel]!=0) {
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 9, m_fSpringERP);
      ODE_JointSetHinge2Param(m_aiHinge2Joint[wheel], 10, m_afSpringCoeff[wheel] / m_afStabilizerRatio[wheel]);
    }
  }


  float fMarg = 3.0f;
  /**
   * Reset to 0 by SGUpdate.
   */
  int m_iStableStateCount = 0;

  private final Vector m_vrPos1 = new Vector();
  private final Vector m_vrDiff = new Vector();
  private int m_iProfileOnODEPostUpdate = 0;
  /**
   * Runs after each ODE step: it restores slide friction, lifts a respawn freeze, refreshes wheel
   * radii, pins wheels to their suspension axis, moves the mesh to the chassis, tracks upside-down
   * time and pushes grass.
   */
  void OnODEPostUpdate() {
    if ( m_iProfileOnODEPostUpdate == 0 )
      m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "WV_ODEVehicle");
    ProfileBegin(m_iProfileOnODEPostUpdate);

    if ( !IsODECreated() ) {
      ProfileEnd(m_iProfileOnODEPostUpdate);
      return;
    }

    // reset friction on slide objects
    if( !m_bCollisionWithSlideObject && m_bLastCollisionWithSlideObject ) {
      // Runs once, on the first step after slide contacts stop, to undo the zero-friction override
      // from OnODECollisionAll.
      for ( int i = 0; i < m_aiCarMainGeom.length; i++ ) {
        SetContactParams(2, m_aiCarMainGeom[i], m_fCarBodyNonODEObjectsFriction, m_fCarBodyNonODEObjectsSlip);
      }
    }
    m_bLastCollisionWithSlideObject = m_bCollisionWithSlideObject;
    m_bCollisionWithSlideObject = false;

    if ( m_bFreezeOneFrame ) {
      ODE_Freeze(false);
      m_bFreezeOneFrame = false;
    }

    // Runs on every step so the geom radius follows the surface modifier of the wheel's current
    // surface.
    RefreshWheelsMassAndRadius();

    // get car body up vector
    ODE_BodyGetUpVector(m_iCarMainBody, m_vTmpUp);

    // Each wheel body is put back on the suspension line through its chassis anchor; only the
    // offset along car up is kept, and it is clamped to ±30.
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      // get joint anchor on the car body (in world coords)
      ODE_JointGetHinge2Anchor(m_aiHinge2Joint[wheel], m_vrPos1);
      // get joint anchor on the wheel body
      ODE_JointGetHinge2Anchor2(m_aiHinge2Joint[wheel], m_vrDiff);

      // calculate wheel height
      m_vrDiff.Sub(m_vrPos1);
      float fDiffUp = m_vrDiff.Dot(m_vTmpUp);
      m_vrDiff.Sub(m_vTmpUp.MulStatic(fDiffUp));

      m_vrDiff.Len2();

      // keep the wheel on the suspension axis, clamped to +-30
      if ( fDiffUp > 30.0f ) fDiffUp = 30.0f;
      if ( fDiffUp < -30.0f ) fDiffUp = -30.0f;
      // Example: an anchor difference of (2, 40, 0) with up (0, 1, 0) gives 40, clamped to 30, so
      // the wheel sits 30 above the anchor and the sideways 2 is dropped.
      ODE_BodySetPosition(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrPos1.AddStatic(m_vTmpUp.MulStatic(fDiffUp)));
    }

    // move the mesh to the ODE body
    SynchroniseMeshWithODE();

    // upside-down test
    if ( Vector.Up.Dot(GetUpVectorVolatile()) < _CAR_UPSIDEDOWN_ANGLE_COS ) {
      // A cosine below 0.1 corresponds to a tilt of more than about 84 degrees from world up.
      m_fUpsideDownTime += ODE_GetStepSize();
    } else {
      m_fUpsideDownTime = 0.0f;
    }

    PushGrass();

    ProfileEnd(m_iProfileOnODEPostUpdate);
  }

  public float m_fGrassPushLinVelThreshold=138.88889f;// cm/s (5 km/h)
  public float m_fGrassPushDotThreshold=0.75f;
  public float m_fGrassPushRadius=7.5f*M__CM;
  public float m_fGrassPushPeriodScale=2.2f;
  public float m_fGrassPushRecoveryScale=0.0f;
  /**
   * Only inside a TrackModule with grass pushing enabled; above the speed threshold it pushes
   * grass in cones around the car, sideways to its motion.
   */
  void PushGrass() {
    if(!(GetModule() instanceof TrackModule)) return;
    if(!((TrackModule)GetModule()).IsPushGrassEnabled()) return;

    ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
    float fLinVel=m_vrLinVel.Len();
    if(fLinVel>m_fGrassPushLinVelThreshold) {
      // Example: 1000 cm/s gives (1000 - 138.9) / 1000 = 0.86, and anything above about 1339 cm/s
      // is capped at 1.2.
      float fAmplitudeScale=fLinVel-m_fGrassPushLinVelThreshold;
      fAmplitudeScale/=1000;
      if(fAmplitudeScale>1.2f) fAmplitudeScale=1.2f;
      // The cross product with world up is horizontal and perpendicular to travel; it is zero when
      // the car moves straight up or down, so no push happens then.
      m_vrDir.GetCross(m_vrLinVel, Vector.Up);
      if(!m_vrDir.IsZero()) {
        m_vrDir.Normalize();

        GrassPusher_PushInCones(GetPositionVectorVolatile(), m_fGrassPushRadius, m_vrDir, m_fGrassPushDotThreshold, fAmplitudeScale, m_fGrassPushPeriodScale, m_fGrassPushRecoveryScale);
      }
    }
  }

  private final Vector m_vrRotatedODECenterVsCarBasePosition = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Places the mesh so that its base plus the rotated stored offset lands on the chassis body,
   * using the body's up and forward rows.
   */
  void SynchroniseMeshWithODE() {
    if ( !IsODECreated() )
      return;

    // set mesh using ODE body matrix vectors
    ODE_BodyGetRotation(m_iCarMainBody, m_afTmpRotationMatrix33);
    m_vTmpLocalY.Set(m_afTmpRotationMatrix33[3], m_afTmpRotationMatrix33[4], m_afTmpRotationMatrix33[5]);
    m_vTmpLocalZ.Set(m_afTmpRotationMatrix33[6], m_afTmpRotationMatrix33[7], m_afTmpRotationMatrix33[8]);

    ODE_BodyVectorToWorld(m_iCarMainBody, m_vODECenterVsCarBasePosition, m_vrRotatedODECenterVsCarBasePosition);
    ODE_BodyGetPosition(m_iCarMainBody, m_vrPos);
    m_vrPos.Sub(m_vrRotatedODECenterVsCarBasePosition);
    // The guard stops FromUpForwardPos from calling SynchroniseODEWithMesh and writing the same
    // pose back.
    m_bIgnoreChangeDirPos = true;
    FromUpForwardPos(m_vTmpLocalY, m_vTmpLocalZ, m_vrPos);
    m_bIgnoreChangeDirPos = false;
  }

  /**
   * Inverse of SynchroniseMeshWithODE; rotation is set first because the offset below is rotated
   * by the body's new orientation.
   */
  void SynchroniseODEWithMesh() {
    if ( !IsODECreated() )
      return;

    // get mesh matrix vectors
    GetLeftVector(m_vTmpLocalX);
    GetUpVector(m_vTmpLocalY);
    GetForwardVector(m_vTmpLocalZ);
    // set ODE body to reflect rotation of mesh
    float[] afRotation33 = new float[9];
    afRotation33[0] = m_vTmpLocalX.fX;
    afRotation33[1] = m_vTmpLocalX.fY;
    afRotation33[2] = m_vTmpLocalX.fZ;
    afRotation33[3] = m_vTmpLocalY.fX;
    afRotation33[4] = m_vTmpLocalY.fY;
    afRotation33[5] = m_vTmpLocalY.fZ;
    afRotation33[6] = m_vTmpLocalZ.fX;
    afRotation33[7] = m_vTmpLocalZ.fY;
    afRotation33[8] = m_vTmpLocalZ.fZ;
    ODE_BodySetRotationAllConnected(m_iCarMainBody, afRotation33);

    // set car body ODE position
    ODE_BodyVectorToWorld(m_iCarMainBody, m_vODECenterVsCarBasePosition, m_vrRotatedODECenterVsCarBasePosition);
    // The body goes to the mesh position plus the rotated offset, which is the same relation
    // SynchroniseMeshWithODE undoes.
    GetPosition(m_vTmpODECenter);
    m_vTmpODECenter.Add(m_vrRotatedODECenterVsCarBasePosition);

    ODE_BodySetPositionAllConnected(m_iCarMainBody, m_vTmpODECenter);
  }

  /**
   * Each of these setter overrides moves the mesh first and then drags the ODE bodies along,
   * except while the guard flag is set.
   */
  public void SetPosition( Vector vPos ) {
    super.SetPosition(vPos);
    if ( !m_bIgnoreChangeDirPos )
      SynchroniseODEWithMesh();
  }

  public void SetPositionWorld( Vector vPos ) {
    super.SetPositionWorld(vPos);
    if ( !m_bIgnoreChangeDirPos )
      SynchroniseODEWithMesh();
  }

  public void FromUpForwardPos( Vector vUp, Vector vForward, Vector vPos ) {
    super.FromUpForwardPos(vUp, vForward, vPos);
    if ( !m_bIgnoreChangeDirPos )
      SynchroniseODEWithMesh();
  }

  public void SetDir( Vector vDir ) {
    super.SetDir(vDir);
    if ( !m_bIgnoreChangeDirPos )
      SynchroniseODEWithMesh();
  }

  /**
   * Zeroes velocity, force and torque on the chassis and all wheels, freezes ODE for one frame if
   * it was running, and restarts the respawn timer.
   */
  void CarRespawned() {
    ODE_BodySetLinearVel(m_iCarMainBody, Vector.Zero);
    ODE_BodySetAngularVel(m_iCarMainBody, Vector.Zero);
    ODE_BodySetForce(m_iCarMainBody, Vector.Zero);
    ODE_BodySetTorque(m_iCarMainBody, Vector.Zero);
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      ODE_BodySetLinearVel(m_aPhysicsWheels[wheel].m_iWheelBody, Vector.Zero);
      ODE_BodySetAngularVel(m_aPhysicsWheels[wheel].m_iWheelBody, Vector.Zero);
      ODE_BodySetForce(m_aPhysicsWheels[wheel].m_iWheelBody, Vector.Zero);
      ODE_BodySetTorque(m_aPhysicsWheels[wheel].m_iWheelBody, Vector.Zero);
    }
    if ( !ODE_IsFreezed() ) {
      ODE_Freeze(true);
      m_bFreezeOneFrame = true;
    }
    m_fSinceLastRespawnTimer = 0.0f;
  }

  /**
   * True for the first 1.5 seconds of simulated time after CarRespawned.
   */
  public boolean JustRespawned(){
    if(m_fSinceLastRespawnTimer<_TIME_SINCE_RESPAWN_TO_BE_IN_RESPAWN_STATE) return true;
    else return false;
  }

  /**
   * Only stores the mass; ODE sees it at the next mass-box update.
   */
  public void SetWeight( float fValue ) {
    m_fWeight = fValue;
  }


  /**
   * Sphere mass uses the plain radius, while the collision sphere is scaled by the surface
   * modifier; nothing happens until both body and geom exist.
   */
  void SetWheelMassRadius( int wheel, float fMass, float fRadius ) {
    if ( m_aPhysicsWheels[wheel] != null && m_aPhysicsWheels[wheel].m_iWheelBody != 0 && m_aiWheelGeom[wheel]!=0 ) {
      ODE_BodyMassSetSphereTotal(m_aPhysicsWheels[wheel].m_iWheelBody, fMass, fRadius );
      fRadius*=SurfaceDescription.GetWheelRadiusModForSurface(m_aPhysicsWheels[wheel].m_iWheelSurface);
      ODE_GeomSphereSetRadius(m_aiWheelGeom[wheel] , fRadius );
    }
  }
  

  void RefreshWheelsMassAndRadius() {
    if(m_aWheels != null) {
      for ( int wheel = 0; wheel < m_aWheels.length; wheel++ ) {
        if ( m_aWheels[wheel] != null) {
            SetWheelMassRadius( wheel, m_aWheels[wheel].GetMass(), m_aWheels[wheel].GetRadius());
        }
      }
    }
  }


  Vector m_vrWheelContactNormal = new Vector();
  /**
   * Reads each wheel's contact normal and position from ODE and derives the short and debounced
   * ground flags and counts.
   */
  void UpdateWheelsOnGround() {
    m_nWheelsShortOnGround = 0;
    m_nWheelsOnGround = 0;
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      if ( m_aPhysicsWheels[wheel] != null ) {
        ODECar_WheelBodyGetContactNormal(m_aPhysicsWheels[wheel].m_iWheelBody, m_vrWheelContactNormal);
        // A normal with zero Y is treated as no data, so the previous normal is kept.
        if ( m_vrWheelContactNormal.fY != 0.0f )
          m_aPhysicsWheels[wheel].m_vCarWheelNormal.Set(m_vrWheelContactNormal);

        ODECar_WheelBodyGetContactPos(m_aPhysicsWheels[wheel].m_iWheelBody, m_aPhysicsWheels[wheel].m_vWheelGroundContactPos);

        // short on ground - contact in this step
        boolean bWheelOnGround = !m_aPhysicsWheels[wheel].m_vWheelGroundContactPos.IsZero();
        // A zero contact position counts as no contact in this step.
        m_aPhysicsWheels[wheel].m_bWheelShortOnGround = bWheelOnGround;
        if ( m_aPhysicsWheels[wheel].m_bWheelShortOnGround ) {
          m_nWheelsShortOnGround++;
        }

        if ( !bWheelOnGround ) {
          m_aPhysicsWheels[wheel].m_fWheelFlyTime += ODE_GetStepSize();
        } else {
          m_aPhysicsWheels[wheel].m_fWheelFlyTime = 0.0f;
        }

        // With a 0.01 step, ten airborne steps still count as on ground at a fly time of 0.1, and
        // the eleventh step drops the wheel.
        m_aPhysicsWheels[wheel].m_bWheelOnGround = m_aPhysicsWheels[wheel].m_fWheelFlyTime <= _MIN_WHEEL_ON_AIR_TIME;
        if ( m_aPhysicsWheels[wheel].m_bWheelOnGround )
          m_nWheelsOnGround++;
      }
    }
    // The car counts as in air whenever even one wheel lacks debounced contact.
    if(m_nWheelsOnGround<=3) m_bInAir=true;
    else m_bInAir=false;
  }

  boolean IsGeomChassisPart( int iGeom ) {
    for ( int i = 0; i < m_aiCarMainGeom.length; i++ ) {
      if ( iGeom == m_aiCarMainGeom[i] )
        return true;
    }
    return false;
  }

  /**
   * Grips the wheel body whose sphere contains the point, or the chassis otherwise; if several
   * wheels match, the last one checked wins, and a second call is ignored while a clutch joint
   * exists.
   */
  public void ClutchObject( Vector vPos ) {
    if ( m_iClutchJoint != 0 )
      return;
    int iBody = m_iCarMainBody;
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      float fRadius = m_aWheels[wheel].GetRadius();
      ODE_BodyGetPosition(m_aPhysicsWheels[wheel].m_iWheelBody,m_vrPos);
      if ( vPos.Distance2(m_vrPos) < fRadius * fRadius ) {
        iBody = m_aPhysicsWheels[wheel].m_iWheelBody;
      }
    }
    // The ball joint is created outside any joint group and attached between the chosen body and
    // body 0.
    m_iClutchJoint = ODE_JointCreateBall("ClutchBall", 0);
    ODE_JointAttach(m_iClutchJoint,iBody,0);
    m_iClutchBody = iBody;
    ODE_JointSetBallAnchor(m_iClutchJoint,vPos);
  }

  public void UnclutchObject() {
    if ( m_iClutchJoint != 0 ) {
      ODE_JointDestroy(m_iClutchJoint);
      m_iClutchJoint = 0;
    }
  }

  // temporarily holds ball joint anchor position
  private final Vector m_vrBallPos = new Vector(0.0f, 0.0f, 0.0f);
  // temporarily holds the new ball joint anchor position
  private final Vector m_vrPos2 = new Vector(0.0f, 0.0f, 0.0f);
  /**
   * Moves the anchor a fifth of the way toward the target on each call: from 0 toward 10, it goes
   * to 2, then 3.6, then 4.88.
   */
  public void SynchroniseClutchedObject( Vector vPos ) {
    if ( m_iClutchJoint == 0 || m_iClutchBody == 0 )
      return;

    ODE_JointGetBallAnchor(m_iClutchJoint,m_vrBallPos);
    ODE_BodyGetPosition(m_iClutchBody,m_vrPos);
    m_vrDiff.Set(vPos);
    m_vrDiff.Sub(m_vrBallPos);
    m_vrDiff.Mul(0.2f); // fixed fraction of the way per call
    m_vrPos2.Set(m_vrBallPos);
    m_vrPos2.Add(m_vrDiff);
    // The body is shifted by the same amount while the anchor is set, so its body-relative anchor
    // is unchanged, then put back so the joint drags it toward the new anchor.
    ODE_BodySetPosition(m_iClutchBody,m_vrPos.AddStatic(m_vrDiff));
    ODE_JointSetBallAnchor(m_iClutchJoint,m_vrPos2);
    ODE_BodySetPosition(m_iClutchBody,m_vrPos);
  }

  /**
   * Text is produced only while something is clutched, naming the chassis or the gripped wheel and
   * its ODE mass.
   */
  public String GetODEInfo() {
    String sText = "";
    if ( m_iClutchBody != 0 ) {
      if ( m_iClutchBody == m_iCarMainBody ) {
        sText += "WV_Vehicle (chassis)\n";
        sText += "mass: "+ODE_BodyGetMass(m_iCarMainBody)+" kg";
      }

      for ( int wheel = 0; wheel < 4; wheel++ ) {
        if ( m_iClutchBody == m_aPhysicsWheels[wheel].m_iWheelBody ) {
          sText += "WV_Vehicle (wheel "+wheel+")\n";
          sText += "mass: "+ODE_BodyGetMass(m_aPhysicsWheels[wheel].m_iWheelBody)+" kg";
        }
      }
    }
    return sText;
  }

  /**
   * Only surface 6 is remapped: the terrain type at the point is looked up as a key in the even
   * entries of the pair table, and the following odd entry is returned; otherwise the ID passes
   * through.
   */
  public int OnVerifySurfaceID(int iSurfaceID,Vector vPos) {
    if ( iSurfaceID == 6 ) {
      int iTT_Type = GetTerrainType(vPos.fX,vPos.fZ);
      for(int i =0;i<XRActorSimplePhysics.ms_aiSurfaceTranslate.length;i+=2) {
        if(iTT_Type==XRActorSimplePhysics.ms_aiSurfaceTranslate[i]) {
          return XRActorSimplePhysics.ms_aiSurfaceTranslate[i+1];
        }
      }
      return iSurfaceID;
    }
    return iSurfaceID;
  }

  /**
   * Pushes the chassis along the hit direction with magnitude damage × 30000 at the hit point; a
   * damage of 2 gives 60000.
   */
  public void OnTakeDamage(float fDamage,float fPhSimDamage,GameObject Assassin,Vector vHitLocation,Vector vSpeed,int nMeshElementorBoneID,int nDamageType) {
    // apply force
    int iBody = m_iCarMainBody;
    ODE_BodyAddForceAtPos(iBody,vSpeed.NormalizeStatic().MulStatic(fDamage * 30000.0f), vHitLocation);
  }

  /**
   * Each spring setter stores the value for all four wheels and rewrites every joint parameter via
   * SetJointHinge2Params.
   */
  void SetSpringERP(float fSpringERP) {
    m_fSpringERP=fSpringERP;
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringMaxVelUp(float fVel) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringMaxVelUp[wheel] = fVel;
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringMaxVelDown(float fVel) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringMaxVelDown[wheel] = fVel;
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringLowLimit(float fLimit) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringLowLimit[wheel] = fLimit;
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringHighLimit(float fLimit) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringHighLimit[wheel] = fLimit;
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringCoeff(float fCoeff) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringCoeff[wheel] = fCoeff;
      SetJointHinge2Params(wheel);
    }
  }

  void SetSpringLimitReaction(float fCFM) {
    for ( int wheel = 0; wheel < 4; wheel++ ) {
      m_afSpringLimitReaction[wheel] = fCFM;
      SetJointHinge2Params(wheel);
    }
  }

  /**
   * Returns without action on a null or empty list or an out-of-range index, otherwise lets the
   * chosen CarPartJoint build its joint between this vehicle and the part.
   */
  void CreatePartJoint(XRActorSimplePhysics cPart,ArrayList cJoints,int iJointIndex) {
    if ( cJoints == null || cJoints.size() == 0 ) {
      return;
    }
    else
      if ( iJointIndex < 0 || iJointIndex >= cJoints.size() ) {
        return;
      }

    // get joint from list
    CarPartJoint cPartJoint = ((CarPartJoint) cJoints.get(iJointIndex));
    // run creation
    cPartJoint.CreateJoint(this,cPart);
  }

  /**
   * Releases joint force feedback, deletes each wheel mesh object and clears the wheel array
   * before the base destroy runs.
   */
  void OnDestroy() {
    if ( m_iJointGroup != 0 ) {
      for ( int i = 0; i < m_aiHinge2Joint.length; i++ ) {
        if ( m_aiHinge2Joint[i] != 0 )
          ODE_JointReleaseForceFeedback(m_aiHinge2Joint[i]);
      }
    }
    for ( int i = 0; i < m_aWheels.length; i++ ) {
      if ( m_aWheels[i] != null ) {
        m_aWheels[i].delete();
        m_aWheels[i] = null;
      }
    }
    m_aWheels = null;

    super.OnDestroy();
  }

  /**
   * Checks the physics type, the chassis, the first joint and the first physics wheel; it does not
   * look at the other wheel slots.
   */
  boolean IsODECreated() {
	if ( GetPhysicsType() != 8 )
	  return false;
	if ( m_iCarMainBody == 0 )
	  return false;
	if ( m_aiHinge2Joint[0] == 0 )
	  return false;
	if ( m_aPhysicsWheels[0] == null )
	  return false;
	return true;
  }

  Vector[] m_aHingeFeedbackForce = new Vector[] {
      new Vector(), new Vector(), new Vector(), new Vector()
  };
  float m_fStabilizerAngleDotThreshold = 0.05f;
  private final Vector m_vrCarUp = new Vector(0.0f, 0.0f, 0.0f);
  private final Vector m_vrTmp1 = new Vector(0.0f, 0.0f, 0.0f);
  private final Vector m_vrTmp2 = new Vector(0.0f, 0.0f, 0.0f);
  private int m_iProfileOnODEPreStep = 0;
  private final Vector m_vrWheelLeft=new Vector();
  /**
   * Runs before each ODE step: it applies a pending wheel shift, advances the respawn timer,
   * stiffens the spring on one side of each wheel pair when the car rolls, and updates
   * m_bAllWheelsOnGround.
   */
  void OnODEPreStep(float fInterval) {
	if ( m_iProfileOnODEPreStep == 0 ) {
	  m_iProfileOnODEPreStep = ProfileAdd("OnODEPreStep", "WV_ODEVehicle");
	}
	ProfileBegin(m_iProfileOnODEPreStep);

	if ( m_bODEWheelsNotSynchronized ) {
	  SynchroODEWheelsWithWheelMeshes();
	}

        
    m_fSinceLastRespawnTimer+=fInterval;

    // stabilizer ratio
	ODE_BodyGetUpVector(m_iCarMainBody, m_vrCarUp);

	ODE_BodyGetLinearVel(m_iCarMainBody,m_vrLinVel);
	// Speed in cm/s over 100, capped at 1, so full stabilizer strength is reached at 100 cm/s (3.6
	// km/h).
	float fLinVelMod=m_vrLinVel.Len()/100.0f;
	if(fLinVelMod>1.0f) {
	  fLinVelMod=1.0f;
	}
	// wheels 0,1
	ODE_BodyGetPosition(m_aPhysicsWheels[0].m_iWheelBody, m_vrTmp1);
	ODE_BodyGetPosition(m_aPhysicsWheels[1].m_iWheelBody, m_vrTmp2);

	// Vector from wheel 1 to wheel 0, normalized; its dot with the car's up vector measures how
	// far the pair is tilted relative to the chassis.
	m_vrWheelLeft.Set(m_vrTmp1.SubStatic(m_vrTmp2));
	if(!m_vrWheelLeft.IsZero()) {
	  m_vrWheelLeft.Normalize();
	}

	float fDot = m_vrWheelLeft.Dot(m_vrCarUp);
	// Example: a dot of 0.15, a coefficient of 2 and a speed factor of 0.5 give 1 + 0.1 × 2 × 0.5
	// = 1.1 for the side the vector points to, while the other side stays at 1; inside the ±0.05
	// dead zone both stay at 1.
	if ( fDot > m_fStabilizerAngleDotThreshold ) {
	  fDot -= m_fStabilizerAngleDotThreshold;
	  m_afStabilizerRatio[0] = 1.0f + Math.abs(fDot) * m_fStabilizerCoeff * fLinVelMod;
	  m_afStabilizerRatio[1] = 1.0f;
	} else if ( fDot < -m_fStabilizerAngleDotThreshold ) {
	  fDot += m_fStabilizerAngleDotThreshold;
	  m_afStabilizerRatio[0] = 1.0f;
	  m_afStabilizerRatio[1] = 1.0f + Math.abs(fDot) * m_fStabilizerCoeff * fLinVelMod;
	} else {
	  m_afStabilizerRatio[0] = 1.0f;
	  m_afStabilizerRatio[1] = 1.0f;
	}

	// wheels 2,3
	ODE_BodyGetPosition(m_aPhysicsWheels[2].m_iWheelBody, m_vrTmp1);
	ODE_BodyGetPosition(m_aPhysicsWheels[3].m_iWheelBody, m_vrTmp2);

	m_vrWheelLeft.Set(m_vrTmp1.SubStatic(m_vrTmp2));
	if(!m_vrWheelLeft.IsZero()) {
	  m_vrWheelLeft.Normalize();
	}

	fDot = m_vrWheelLeft.Dot(m_vrCarUp);
	if ( fDot > m_fStabilizerAngleDotThreshold ) {
	  fDot -= m_fStabilizerAngleDotThreshold;
	  m_afStabilizerRatio[2] = 1.0f + Math.abs(fDot) * m_fStabilizerCoeff * fLinVelMod;
	  m_afStabilizerRatio[3] = 1.0f;
	} else if ( fDot < -m_fStabilizerAngleDotThreshold ) {
	  fDot += m_fStabilizerAngleDotThreshold;
	  m_afStabilizerRatio[2] = 1.0f;
	  m_afStabilizerRatio[3] = 1.0f + Math.abs(fDot) * m_fStabilizerCoeff * fLinVelMod;
	} else {
	  m_afStabilizerRatio[2] = 1.0f;
	  m_afStabilizerRatio[3] = 1.0f;
	}

	// Applies the new ratios as divided spring CFM values without rewriting the other joint
	// parameters.
	for ( int wheel = 0; wheel < m_aPhysicsWheels.length; wheel++ ) {
	  SetJointHinge2StabilizerParams(wheel);
	}
        
       // The AND covers every physics wheel, so one wheel off the ground makes this false.
       m_bAllWheelsOnGround=true;
	for ( int q = 0; q < m_aPhysicsWheels.length; q++ ) {
	  m_bAllWheelsOnGround&=m_aPhysicsWheels[q].m_bWheelOnGround;
	}
    
	ProfileEnd(m_iProfileOnODEPreStep);
  }

  /**
   * The factor is stored only if the chassis exists, and only this axis is rescaled from the
   * original size.
   */
  public void SetMassSqueezeFactorX( float fFactor ) {
    if ( m_iCarMainBody != 0 ) {
      m_fMassSqueezeFactorX = fFactor;
      m_vMassBoxSizes.fX = m_vOrigMassBoxSizes.fX * m_fMassSqueezeFactorX;
      ODE_BodyMassSetBoxTotal(m_iCarMainBody, m_fWeight, m_vMassBoxSizes);
    }
  }

  public void SetMassSqueezeFactorY( float fFactor ) {
    if ( m_iCarMainBody != 0 ) {
      m_fMassSqueezeFactorY = fFactor;
      m_vMassBoxSizes.fY = m_vOrigMassBoxSizes.fY * m_fMassSqueezeFactorY;
      ODE_BodyMassSetBoxTotal(m_iCarMainBody, m_fWeight, m_vMassBoxSizes);
    }
  }

  public void SetMassSqueezeFactorZ( float fFactor ) {
    if ( m_iCarMainBody != 0 ) {
      m_fMassSqueezeFactorZ = fFactor;
      m_vMassBoxSizes.fZ = m_vOrigMassBoxSizes.fZ * m_fMassSqueezeFactorZ;
      ODE_BodyMassSetBoxTotal(m_iCarMainBody, m_fWeight, m_vMassBoxSizes);
    }
  }

  public boolean IsGhost() {
    return m_bGhostMode;
  }

  public void SetExtraGravity(float fX,float fY,float fZ) {
    ODE_SetExtraGravity(Vector.GiveTemp(fX,fY,fZ));
  }

  /**
   * Strictly greater than: after exactly fTime seconds upside down this is still false.
   */
  public boolean IsUpsideDownForTime(float fTime) {
    if ( m_fUpsideDownTime > fTime )
      return true;
    else
      return false;
  }

  private int m_iProfileOnODECollisionAll = 0;
  private final Vector m_vrDir=new Vector();
  /**
   * Per-contact callback: wheel contacts record surface and ramp timing; slide objects zero
   * chassis class-2 friction; other chassis hits scale chassis velocity unless the other object is
   * one of the exempt types.
   */
  void OnODECollisionAll( Vector vPos, Vector vNormal, float fSpeed,
      ControlObject aCollObject, int iMyGeom,int iSurfaceId,int iSurfaceFlags) {
  	if ( m_iProfileOnODECollisionAll == 0 ) {
  	  m_iProfileOnODECollisionAll = ProfileAdd("OnODECollisionAll", "WV_ODEVehicle");
  	}
  	ProfileBegin(m_iProfileOnODECollisionAll);

  	boolean bWheel = false;
    float fTime=ODE_GetCurrentTime();
  	for ( int i = 0; i < m_aiWheelGeom.length; i++ ) {
  	  if ( iMyGeom == m_aiWheelGeom[i] ) {
  		// With no object, or the road mesh, the surface is stored as 0; here GetRoadMesh returns
  		// null, so only the null case matches.
  		if(aCollObject==null || aCollObject==GetRoadMesh()) {
	        m_aPhysicsWheels[i].m_iLastODEContactSurfaceID=0;
  		}
  		else {
    		m_aPhysicsWheels[i].m_iLastODEContactSurfaceID=iSurfaceId;
  		}

  		// A ramp keeps extending the recovery deadline to now plus 0.1 s; once contact with other
  		// objects comes after that deadline, it is reset to _NOT_INITIATED.
  		if(aCollObject instanceof Ramp) {
  		  m_aPhysicsWheels[i].SetRecoverShortContactTime(fTime+_MIN_WHEEL_ON_AIR_TIME);
  		}
		else {
          if(fTime>m_aPhysicsWheels[i].GetRecoverShortContactTime()) {
			m_aPhysicsWheels[i].SetRecoverShortContactTime(WV_PhWheel._NOT_INITIATED);
          }
		}

		bWheel = true;
		break;
  	  }
  	}

    // Zero friction with huge slip on class 2 lets the chassis slide along the object;
    // OnODEPostUpdate undoes it once slide contact stops.
    if (aCollObject!=null && (aCollObject instanceof SlideObject) && !m_bGhostMode) {
	  m_bCollisionWithSlideObject = true;
      for ( int j = 0; j < m_aiCarMainGeom.length; j++ ) {
        SetContactParams( 2,  m_aiCarMainGeom[j], 0.0f, 1.0e7f);
  	  }
    }

  	// Velocity damping only runs for chassis contacts whose surface ID is not 1, 2 or 3.
  	if ( !bWheel && (iSurfaceId!=2 && iSurfaceId!=1 && iSurfaceId!=3)) {
	  float fAngMod = m_fNonODEObjectsCollisionAngMod;
	  float fLinMod = m_fNonODEObjectsCollisionLinMod;

  	  if ( aCollObject != null && (aCollObject instanceof WV_ODEVehicle || aCollObject instanceof CarODEPart) ) {
    	// collision with car never change speed
  		ProfileEnd(m_iProfileOnODECollisionAll);
          return;
  	  } else if ( aCollObject != null && aCollObject instanceof ODETapePole ) {
  		// collision with tape pole - never change speed
  		ProfileEnd(m_iProfileOnODECollisionAll);
  		return;
  	  } else if ( aCollObject != null && aCollObject instanceof SlideObject) {
  		ProfileEnd(m_iProfileOnODECollisionAll);
  		return;
  	  } else if ( aCollObject != null && aCollObject instanceof XRDestroyable ) {
  		ProfileEnd(m_iProfileOnODECollisionAll);
  		return;
  	  } else if ( aCollObject != null && aCollObject instanceof ActorSimplePhysics ) {
  		// collision with other ODE objects
  		fAngMod = m_fODEObjectsCollisionAngMod;
  		fLinMod = m_fODEObjectsCollisionLinMod;
  	  }


  	  // collision absorber
  	  // when speed is low - increase friction
  	  if ( Math.abs(fSpeed) < m_fCollisionAbsorberAverageLinVel ) {
  		// Example: a speed of 100 with an average of 200 gives a modifier of 0.5, so 0.972 becomes
  		// 0.986; at speed 0 both multipliers reach 1 and velocity is left unchanged.
  		float fMod = (m_fCollisionAbsorberAverageLinVel - Math.abs(fSpeed)) / m_fCollisionAbsorberAverageLinVel;
  		fAngMod += (1.0f - fAngMod) * fMod;
  		fLinMod += (1.0f - fLinMod) * fMod;
  	  }

  	  // apply ang and lin speed modifier
  	  ODE_BodyGetLinearVel(m_iCarMainBody, m_vrLinVel);
  	  ODE_BodyGetAngularVel(m_iCarMainBody, m_vrAngVel);
  	  // check if hit
  	  if ( m_vrLinVel.Len2() > 1.0f && (aCollObject == null
  																	|| !(aCollObject instanceof ActorSimplePhysics)) ) {
  		m_vrDir.Set(m_vrLinVel);
  		m_vrDir.Normalize();
  		float fDot=vNormal.Dot(m_vrDir);
  		// A near head-on hit scales linear speed by dot + 1, so a dot of -0.95 keeps only 5
  		// percent; the check is skipped for slow cars and for ActorSimplePhysics objects.
  		if(fDot<-0.9f) {
  			fLinMod*=(fDot+1.0f);
  		}
  	  }
  	  m_vrAngVel.Mul(fAngMod);
  	  ODE_BodySetAngularVel(m_iCarMainBody, m_vrAngVel);
  	  m_vrLinVel.Mul(fLinMod);
  	  ODE_BodySetLinearVel(m_iCarMainBody, m_vrLinVel);
  	}
  	ProfileEnd(m_iProfileOnODECollisionAll);
    }

    /**
     * Returns null in this class, so the road check in OnODECollisionAll reduces to the null test.
     */
    MeshObject GetRoadMesh()
    {
      return null;
    }


  float GetAngularVelocity( Vector vAxis )
  {
    // Component of chassis angular velocity along vAxis, which should be unit length for a true
    // rate.
    ODE_BodyGetAngularVel(m_iCarMainBody, m_vrAngVel);
    float fAngVel = m_vrAngVel.Dot(vAxis);
    return fAngVel;
  }

  void SetAngularVelocity( Vector vAxis, float fAngVel )
  {
    // set axis velocity
    ODE_BodyGetAngularVel(m_iCarMainBody, m_vrAngVel);
    // Replaces only the axis component: with ω (1, 2, 3), axis (0, 1, 0) and a new rate of 5, the
    // result is (1, 5, 3).
    float fOldAngVel = m_vrAngVel.Dot(vAxis);
    m_vrAngVel.Sub(vAxis.MulStatic(fOldAngVel));
    m_vrAngVel.Add(vAxis.MulStatic(fAngVel));
    ODE_BodySetAngularVel(m_iCarMainBody, m_vrAngVel);
  }

  void CollisionSoundsEnable( boolean bEnable )
  {
    ODE_CollisionSoundsEnable(bEnable);
  }


  /**
   * SaveGameInf method. Loads all dynamic stuff from the current savegame file
   */
  public void SGLoadChunk(FileChunk cParentFC)
  {
    // Reads chunk 1011 in exactly the order SGSaveChunk writes it: chassis state, four wheel
    // states, four joint states, wheel references, then the scalars; any other chunk ID is skipped
    // except for deleting the chunk.
    FileChunk.Log("[WV_Vehicle.SGLoadChunk]\n");

    // create chunk from parent
    FileChunk cFC=GameObject.LoadChunk(cParentFC);

    // compare if correct
    if(cFC.GetID()==1011) {
      // load parent classes
      super.SGLoadChunk(cFC);

      // read ODECar body state
      int iSize=cFC.LoadInt();
      byte[] abyteBuffer;
      // A stored size of 0 skips the restore and leaves that body's ODE state as it is.
      if(iSize>0) {
        abyteBuffer=new byte[iSize];
        cFC.LoadByteArray(abyteBuffer);
        ODE_RestoreBodyState(m_iCarMainBody,abyteBuffer,abyteBuffer.length);
      }

      // synchro ODE object with scene object
      SynchroniseMeshWithODE();

      // read wheels states
      for(int wheel=0;wheel<4;wheel++) {
        // read size
        iSize=cFC.LoadInt();
        // create buffer
        if(iSize>0) {
          abyteBuffer=new byte[iSize];
          // read buffer
          cFC.LoadByteArray(abyteBuffer);
          // call ODE fun
          ODE_RestoreBodyState(m_aPhysicsWheels[wheel].m_iWheelBody,abyteBuffer,abyteBuffer.length);
        }
      }

      // read joints states
      for(int wheel=0;wheel<4;wheel++) {
        // read size
        iSize=cFC.LoadInt();
        // create buffer
        if(iSize>0) {
          abyteBuffer=new byte[iSize];
          // read buffer
          cFC.LoadByteArray(abyteBuffer);
          // call ODE fun
          ODE_RestoreHinge2JointState(m_aiHinge2Joint[wheel],abyteBuffer,abyteBuffer.length);
        }
      }

      // load physics wheels
      if ( m_aPhysicsWheels == null )
        m_aPhysicsWheels = new WV_PhWheel[4];
      // Wheel references are read after the wheel body states have been restored into the current
      // m_aPhysicsWheels entries.
      for ( int i = 0; i < 4; i++ )
        m_aPhysicsWheels[i]=(WV_PhWheel)cFC.LoadObjectRef();

      // read some important static-ode stuff
      m_fStaticFriction=cFC.LoadFloat();
      m_fSinceLastRespawnTimer=cFC.LoadFloat();
        m_fUpsideDownTime=cFC.LoadFloat();
      m_fAdditionalWheelXShift=cFC.LoadFloat();

      // driving stuff
      m_fCurrAngularVelocity=cFC.LoadFloat();

      m_nWheelsOnGround=cFC.LoadInt();
      m_nWheelsShortOnGround=cFC.LoadInt();
      m_bInAir=cFC.LoadBool();
    }
    // delete chunk
    cFC.delete();
  }

  /**
   * SaveGameInf method. Saves all dynamic stuff to the current savegame file
   */
  public void SGSaveChunk(FileChunk cFCParent)
  {
    // Each ODE state is first sized by a call with a null buffer and then copied into an array of
    // that length before being written.
    FileChunk.Log("[WV_Vehicle.SGSaveChunk]\n");

    FileChunk cFC=GameObject.NewChunk(1011,cFCParent);
    super.SGSaveChunk(cFC);

    // store bodyState to the chunk
    byte[] aTmpBuffer=new byte[ODE_StoreBodyState(m_iCarMainBody,null)];
    ODE_StoreBodyState(m_iCarMainBody,aTmpBuffer);
    cFC.SaveByteArray(aTmpBuffer);
    // save body states for the wheels
    for(int wheel=0;wheel<4;wheel++) {
      aTmpBuffer=new byte[ODE_StoreBodyState(m_aPhysicsWheels[wheel].m_iWheelBody,null)];
      ODE_StoreBodyState(m_aPhysicsWheels[wheel].m_iWheelBody,aTmpBuffer);
      cFC.SaveByteArray(aTmpBuffer);
    }
    // save joints states
    for(int wheel=0;wheel<4;wheel++) {
      aTmpBuffer=new byte[ODE_StoreHinge2JointState(m_aiHinge2Joint[wheel],null)];
      ODE_StoreHinge2JointState(m_aiHinge2Joint[wheel],aTmpBuffer);
      cFC.SaveByteArray(aTmpBuffer);
    }

    // save physics wheels
    for ( int i = 0; i < 4; i++ )
      cFC.SaveObjectRef(m_aPhysicsWheels[i]);

    // save some important static-ode stuff
    cFC.SaveFloat(m_fStaticFriction);
    cFC.SaveFloat(m_fSinceLastRespawnTimer);
    cFC.SaveFloat(m_fUpsideDownTime);
    cFC.SaveFloat(m_fAdditionalWheelXShift);

    //driving stuff
    cFC.SaveFloat(m_fCurrAngularVelocity);

    cFC.SaveInt(m_nWheelsOnGround);
    cFC.SaveInt(m_nWheelsShortOnGround);
    cFC.SaveBool(m_bInAir);

    // delete chunk
    cFC.delete();
  }


  /**
   * Update method. Updates all dynamic stuff after the savegame file was loaded
   */
  public void SGUpdate()
  {
    // After loading, it rebuilds contact parameters with a fresh static ramp, clears slide flags
    // and the stable count, and lifts any pending one-frame freeze.
    super.SGUpdate();

    m_bODEWheelsNotSynchronized=false;

    // 0.999 forces the ramp branch, which clamps to 1 and writes full static wheel values
    // immediately.
    m_fStaticFriction=0.999f;
    SetODEStaticFrictionParams();
    SetCarBodyFrictionParams();

    // reset friction on slide objects
    m_bLastCollisionWithSlideObject=false;
    m_bCollisionWithSlideObject=false;



    m_iStableStateCount = 0;

    if ( m_bFreezeOneFrame ) {
      ODE_Freeze(false);
      m_bFreezeOneFrame = false;
    }
  }
}
