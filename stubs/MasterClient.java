// Stand-in for the absent native engine: MasterClient.
public class MasterClient
{
}
