////////////////////////////////////////////////////////////////////////
//////////////////////////// Speedometer ///////////////////////////////
////////////////////////////////////////////////////////////////////////

public abstract class HUDSpeed extends HUDRotometer
{
  UIStatic m_cSpeed;
  UIStatic m_cKmpH;

  public void Init( TrackModule _Track, boolean bSpectator )
  {
    super.Init( _Track, bSpectator );

    // get the elements:
    m_cTrack = _Track;

    m_cSpeed = (UIStatic)GetElem( "ID_SPEED" );
    m_cKmpH = (UIStatic)GetElem( "ID_SPEED_UNITS" );
    m_cKmpH.SetText("&SpeedMeterUnits&");

    if( m_bSpectator )
    {
      m_cSpeed.Hide();
      m_cKmpH.Hide();
    }
  }

  /**
   * Displays the speed raised by 10 percent and truncated, e.g. 95 becomes 104. Negative speeds
   * show as their magnitude, and spectators get no update.
   */
  void UpdateSpeed( int iSpeed )
  {
    int iFakeSpeed = (int)((float)iSpeed* 1.1f );

    if( m_bSpectator )
      return;
    if( iFakeSpeed < 0 )
      iFakeSpeed = -iFakeSpeed;

    // pad to align the digits
    String sSpaces;
    // Leading spaces right-align one- and two-digit values with three-digit ones, e.g. 7 is shown
    // after four spaces.
    if( iFakeSpeed > 99 )
      sSpaces = "";
    else
    if( iFakeSpeed > 9 )
      sSpaces = "  ";
    else
      sSpaces = "    ";
    m_cSpeed.SetText( sSpaces + iFakeSpeed );
  }
}
