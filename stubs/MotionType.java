// Stand-in for the absent native engine: MotionType, an editor property type.
public class MotionType extends GameObject
{
}
