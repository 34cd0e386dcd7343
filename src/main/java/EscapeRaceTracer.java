/**
 * Gives each car an EscapeRaceCarTracer, created through CreateObject and initialized with that
 * car.
 */
public class EscapeRaceTracer extends NormalRaceTracer
{
	public ICarTracer CreateCarTracer(CarInRace cCar)
	{
		EscapeRaceCarTracer cTracer = (EscapeRaceCarTracer)CreateObject("EscapeRaceCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}
}
