/**
 * Race tracer that pays 0.01 cash per point and gives each car a DrifftingRaceCarTracer set up
 * through Init.
 */
public class DrifftingRaceTracer extends NormalRaceTracer
{
	
	
	public float GetCashPerPoint()
	{
		return 0.01f;
	}
	
	public ICarTracer CreateCarTracer( CarInRace cCar )
	{
		m_nRaceType =  1;
		
		DrifftingRaceCarTracer cTracer = (DrifftingRaceCarTracer)CreateObject( "DrifftingRaceCarTracer" );
		cTracer.Init( cCar );
		
		return cTracer;
	}
	
}
