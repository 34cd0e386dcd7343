/**
 * One segment of the AI track line. It links to neighbouring points and cells by index and holds
 * data about the bow (curve) it belongs to.
 */
public class AITrackCell
{
  /**
   * Kinds of bow boundary stored in m_nAngleBegining. IsEndBow depends on their numeric order, so
   * keep every end and one-point kind above _LEFT_ANGLE_START.
   */
  public static int _NO_ANGLE_BEGINING     = 0;
  public static int _RIGHT_ANGLE_START     = 1;
  public static int _LEFT_ANGLE_START      = 2;
  public static int _RIGHT_ANGLE_END       = 3;
  public static int _LEFT_ANGLE_END        = 4;
  public static int _LEFT_ANGLE_ONE_POINT  = 5;
  public static int _RIGHT_ANGLE_ONE_POINT = 6;

  public Vector  m_vTrackPointPosition   = new Vector(0,0,0);        //Pozycja punktu środkowego segmentu drogi
  public Vector  m_vDotVector            = new Vector(0,0,0);         //Wektor obrócony o 90 stopni
  public Vector  m_vDotStyczna           = new Vector(0,0,0);        //Nowy wektor styczny do tego wektora 
  public float   m_fHalfRoadWidth        = 0.0f;                     //Połowa szerokości drogi utworzonej z tego punktu
  public Vector  m_vSegmentVector        = new Vector(0,0,0);        //Wektor punktu toru wyrażony względem sąsiedniego punktu
  public Vector  m_vBandLeftStart        = new Vector(0,0,0);        //Lewa 
  public Vector  m_vBandRightStart       = new Vector(0,0,0);
  public float   m_fSegmentLenght        = 0.0f;
  public float   m_fDistFromBegining     = 0.0f;                     //Całkowita odległość segmentu drogi od pozycji startowej
  public int     m_nTrackPointIndex      = 0;                        //Indeks pozycyjny punktu toru
  public int     m_nNextTrackPointIndex  = 0;                       //Index pozycyjny następnego punktu toru dla tego segmentu
  public int     m_nNextTrackCellIndex   = 0;                       //Index następnej komórki toru dla tego segmentu
  /**
   * -1 means the segment has no alternative cell.
   */
  public int     m_nAlternativeCellIndex = -1;
  public int     m_nPrevTrackPointIndex  = 0;                       //Index pozycyjny poprzedniego punktu toru dla tego segmentu
  public int     m_nPrevTrackCellIndex   = 0;                       //Index poprzedniej komórki toru dla tego segmentu
  public float   m_fTrackSegmentAngle    = 0.0f;                    //Kąt segmentu toru
  public int     m_nAngleBegining        = 0;                       //Rodzaj początku/końca łuku (stałe _*_ANGLE_*)
  public int     m_nOptimalSide          = 0;                       //Najkorzystniejsza strona garba -1, 1, 0 domyślnie
  public float   m_fWholeBowAngle        = 0.0f;                     //Sumaryczny kąt całego garba
  public float   m_fWholeBowLenght       = 0.0f;                     //Sumaryczna długość całego garba
  public int     m_nLastBowPointIndex    = 0;                        //Ostatni punkt tego garba
  public boolean m_bCellOnBridge      = false;                       //Segment leży na moście
  public boolean m_bStartBrakes       = false;                        //W tym miejscu należy zacząć hamować
  public boolean m_bWall              = false;                         //Segment przy ścianie

  Vector GetPos() { return m_vTrackPointPosition; }
  Vector GetSegmentVector() { return m_vSegmentVector; }
  /**
   * These return track point indices, not cell indices; use m_nNextTrackCellIndex and
   * m_nPrevTrackCellIndex for cells.
   */
  int    GetNextIndex() {return m_nNextTrackPointIndex;}
  int    GetPrevIndex() {return m_nPrevTrackPointIndex;}
  /**
   * True for _RIGHT_ANGLE_END, _LEFT_ANGLE_END and both one-point kinds, because the test compares
   * values.
   */
  boolean IsEndBow()
  {
    if (m_nAngleBegining > _LEFT_ANGLE_START)
      return true;
    else
      return false;
  }
  float GetBowAngle() { return m_fWholeBowAngle; }
  float GetBowLen() { return m_fWholeBowLenght; }
  int GetOptimalSide() { return m_nOptimalSide; }
}
