// Stand-in for the absent native engine: Action, an editor property type.
public class Action extends GameObject
{
}
