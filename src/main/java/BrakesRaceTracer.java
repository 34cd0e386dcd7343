/**
 * Race tracer that creates and initialises a BrakesRaceCarTracer for each car.
 */
public class BrakesRaceTracer extends NormalRaceTracer
{
	public ICarTracer CreateCarTracer( CarInRace cCar)
	{
		BrakesRaceCarTracer cTracer = (BrakesRaceCarTracer)CreateObject("BrakesRaceCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}
}
