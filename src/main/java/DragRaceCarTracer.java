/**
 * Car tracer for drag races: it sets race type 2 after base init and always allows slide-factor
 * changes. It reports AI active until the driver finishes, turning off the handicap for AI
 * drivers.
 */
public class DragRaceCarTracer extends NormalRaceCarTracer
{
    public void Start()
    {
        super.Start();
    }
    
     public boolean CanChangeSlideFactor()
     {
        return true;
     }
     
     public boolean IsAIActive()
     {
        if( m_Car.GetDriver().m_bFinishedRace )
        {
            return false;
        }
        else
        {
            if( m_Car.GetDriver().GetDriverInfo().IsAI() )
                ((AIController)m_Car).Handicap( false );
                
             return true;
        }
    }
    
    public void Init(CarInRace cCar)
    {
        super.Init( cCar );
        m_nRaceType = 2;
    }  
}
