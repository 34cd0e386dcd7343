// Stand-in for the absent native engine: Movie, the editor property type of a module's movies; a movie is missing art and ends at once.
public class Movie extends GameObject
{
}
