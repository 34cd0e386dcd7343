// Stand-in for the absent native engine: Verb.
public class Verb
{
}
