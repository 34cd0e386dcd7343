/**
 * Race tracer that creates and initialises a BurningTyresCarTracer for each car in the race.
 */
public class BurningTyresTracer extends NormalRaceTracer
{
	public ICarTracer CreateCarTracer( CarInRace cCar)
	{
		BurningTyresCarTracer cTracer = (BurningTyresCarTracer)CreateObject("BurningTyresCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}
}
