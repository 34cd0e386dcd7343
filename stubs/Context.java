// Stand-in for the absent native engine: Context.
public class Context
{
}
