// Stand-in for the absent native engine: ESurfaceID.
public class ESurfaceID
{
}
