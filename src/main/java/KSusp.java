/**
 * Car part that stores an optional ID and leaves script and visual keyword handling to CarPart.
 */
public class KSusp extends CarPart
{
	KSusp ()
	{
	}

	KSusp (String sID)
	{
		m_sID = sID;
	}

	public void	ProcessScrKey (ParseKeyword cKey)
	{
		super.ProcessScrKey(cKey);
	}

	public void	ProcessVisKey (ParseKeyword cKey)
	{
		super.ProcessVisKey(cKey);
	}
}
//_eof_
