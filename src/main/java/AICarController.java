/*
 * Car controller that takes no human input: each keyboard and joystick callback does nothing, each
 * analog or device check reports false, and the turning device is reported as 0.
 */
import java.util.HashSet;

public class AICarController extends CarController
{
  /**
   * Stays -1 until SetControllerNo is called; AIRaceDriver.CreateController sets it to 0 before
   * calling InitObject.
   */
  int           m_iControllerNo = -1;
  InputAction[] m_Actions       = new InputAction[13];

  void SetControllerNo(int iControllerNo)
  {
    m_iControllerNo = iControllerNo;
  }
  
  void OnCreate()
  {

  }

  void RefreshInputSettings()
  {

  }

  void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
  {

  }

  public void OnInputJoyAxis(int nJoy, int nAxis, float fDelta)
  {

  }

  public void OnInputJoyButton(int nJoy, int nButton, boolean bState)
  {

  }

  public void OnInputJoyPOV(int nJoy, int nAxis, int nValue)
  {

  }

  boolean IsTurningLeftAnalog()
  {
    return false;
  }

  boolean IsTurningRightAnalog()
  {
    return false;
  }

  int GetTurningDeviceNo()
  {
    return 0;
  }

  boolean IsAccelAnalog()
  {
    return false;
  }

  boolean IsBrakeAnalog()
  {
    return false;
  }

  boolean IsTurningOnWheel()
  {
    return false;
  }

  boolean IsTurningOnJoy()
  {
    return false;
  }

  boolean IsTurningOnPad()
  {
    return false;
  }

  void RefreshControllerState()
  {

  }
  
  /**
   * Static, so one set is shared by every instance of this class.
   */
  protected static HashSet sm_aTmpSet = new HashSet();
  
  void ClearUnwantedInputs()
  {

  }

  static void ClearAllUnwantedInputsInAllTargets()
  {

  }
}
