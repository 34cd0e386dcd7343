/**
 * The driver a HUD shows; the HUD reads the car's state through it.
 */
public interface IHUDOwner
{
	public CarInRace GetCar();
}
