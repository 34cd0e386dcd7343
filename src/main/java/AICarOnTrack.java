/*
 * Holds the per-car state that track-following AI reads and writes: position, velocity, right
 * vector, linear speed, current cell index, place, progress along a bow, destination, several
 * flags, the owning AIController and a list of alternatives. Every method only reads or assigns a
 * field; nothing here computes a value. The three vectors are allocated once and never reassigned,
 * so the Set overloads write into them in place and the Get methods return that same instance.
 */
import java.util.ArrayList;

class AICarOnTrack
{
  /**
   * GetPos returns this instance itself, so a caller that changes the returned Vector changes the
   * stored position too, and earlier references see later SetPos calls.
   */
  Vector 	m_vPosition             = new Vector(0.0f,0.0f,0.0f);
  Vector  m_vVelocity             = new Vector(0.0f,0.0f,0.0f);
  Vector  m_vRight                = new Vector(0.0f,0.0f,0.0f);
  float   m_fLinearVelocity       = 0;
  /**
   * Starts at 0 until SetCellIndex is called.
   */
  int     m_nCellIndex            = 0;
  int     m_nDiffPoint            = 0;
  int     m_nPlace                = 0;
  float   m_fPositionOnBow        = 0.0f;
  boolean m_bReduceSpeed          = false;
  boolean m_bWave                 = false;
  int     m_nDestination          = 0;
  /**
   * Null until SetCar is called; GetCar returns whatever was last set.
   */
  AIController m_cCar             = null;
  /**
   * Starts false and is changed only through SetAlternative.
   */
  boolean m_bOnAlternative        = false;
  
  /**
   * Public and untyped; no method in this class adds to it or reads it, so its contents depend
   * entirely on outside callers.
   */
  public ArrayList m_aAlternatives  = new ArrayList();
  
  public boolean GetAlternative()
  {
    return m_bOnAlternative;
  }

  public void SetAlternative(boolean b)
  {
    m_bOnAlternative = b;  
  }

  public void SetDestination(int i)
  {
    m_nDestination = i;  
  }

  public int GetDestination()
  {
    return m_nDestination;  
  }

  public void SetPos(Vector vec)
  {
    m_vPosition.Set( vec );
  }

  public void SetPos(float x,float y,float z)
  {
    m_vPosition.Set( x, y, z );
  }

  public Vector GetPos()
  {
    return m_vPosition;
  }

  public void SetRight(Vector right)
  {
    m_vRight.Set( right );
  }

  public void SetRight(float x,float y,float z)
  {
    m_vRight.Set( x, y, z );
  }

  public Vector GetRight()
  {
    return m_vRight;
  }

  public void SetVelocity(Vector vec)
  {
    m_vVelocity.Set( vec );
  }

  public void SetVelocity(float x,float y,float z)
  {
    m_vVelocity.Set( x, y, z );
  }

  public Vector GetVelocity()
  {
    return m_vVelocity;  
  }

  public void SetLinearVel(float vel)
  {
    m_fLinearVelocity = vel;
  }

  public float GetLinearVel()
  {
    return m_fLinearVelocity;  
  }

  public void SetCellIndex(int index)
  {
    m_nCellIndex = index;
  }

  public int GetCellIndex()
  {
    return m_nCellIndex;  
  }

  public void SetDiffPoint(int diff)
  {
    m_nDiffPoint = diff;
  }

  public int GetDiffPoint()
  {
    return m_nDiffPoint;  
  }

  public void SetPlace(int place)
  {
    m_nPlace = place;
  }

  public int GetPlace()
  {
    return m_nPlace;  
  }

  public void SetPosOnBow(float pos)
  {
    m_fPositionOnBow = pos;  
  }

  public float GetPosOnBow()
  {
    return m_fPositionOnBow;  
  }

  public void SetReduce(boolean b)
  {
    m_bReduceSpeed = b;
  }

  public boolean GetReduce()
  {
    return m_bReduceSpeed;  
  }

  public void SetWave(boolean b)
  {
    m_bWave = b;  
  }

  public boolean GetWave()
  {
    return m_bWave;  
  }

  public void SetCar(AIController car)
  {
    m_cCar = car;  
  }

  public AIController GetCar()
  {
    return m_cCar;  
  }
}
