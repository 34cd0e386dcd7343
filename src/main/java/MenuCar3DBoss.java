/**
 * The second menu car, which shows the boss car of the selected race on race selection.
 */
public class MenuCar3DBoss extends MenuCar3D
{
}
