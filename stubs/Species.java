// Stand-in for the absent native engine: Species.
public class Species
{
}
