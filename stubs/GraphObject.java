// Stand-in for the absent native engine: GraphObject.
public class GraphObject
{
}
