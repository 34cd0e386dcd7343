/**
 * Race tracer that creates each car's LastGoesOutRaceCarTracer by name and binds it to that car.
 */
public class LastGoesOutRaceTracer extends NormalRaceTracer
{
	public ICarTracer CreateCarTracer (CarInRace cCar)
	{
		LastGoesOutRaceCarTracer cTracer = (LastGoesOutRaceCarTracer)CreateObject("LastGoesOutRaceCarTracer");
		cTracer.Init(cCar);

		return(cTracer);
	}
}
//_eof_
