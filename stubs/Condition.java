// Stand-in for the absent native engine: Condition, an editor property type.
public class Condition extends GameObject
{
}
