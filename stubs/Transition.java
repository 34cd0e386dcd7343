// Stand-in for the absent native engine: Transition.
public class Transition
{
}
