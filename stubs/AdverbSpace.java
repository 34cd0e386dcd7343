// Stand-in for the absent native engine: AdverbSpace.
public class AdverbSpace
{
}
