// Stand-in for the absent native engine: Behavior, an editor property type.
public class Behavior extends GameObject
{
}
