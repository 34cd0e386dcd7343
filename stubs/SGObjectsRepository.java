// Stand-in for the absent native engine: SGObjectsRepository, the object references of a save file.
public class SGObjectsRepository
{
	public static void Reset()
	{
	}
}
