// Stand-in for the absent native engine: Animation.
public class Animation
{
}
