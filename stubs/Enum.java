// Stand-in for the absent native engine: Enum, the base of the editor-exposed enumerations.
public class Enum
{
	public int nValue;

	public Enum(int nValue)
	{
		this.nValue = nValue;
	}

	public int GetValue()
	{
		return nValue;
	}
}
