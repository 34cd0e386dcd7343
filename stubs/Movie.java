// Stand-in for the absent native engine: Movie, an editor property type.
public class Movie extends GameObject
{
}
