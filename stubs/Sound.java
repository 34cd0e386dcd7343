// Stand-in for the absent native engine: Sound.
public class Sound
{
}
