/**
 * One co-driver voice pack from CoDrvVersions.scr: CoDriverVersion("<id>") or
 * CoDriverVersionDefault("<id>").
 */
public class CoDriverVersionInfo
{
	String	m_sID = null;
	boolean	m_bDefault = false;

	CoDriverVersionInfo(ParseKeyword cKey, boolean bDefault)
	{
		m_sID = cKey.GetSParam(0);
		m_bDefault = bDefault;
	}
}
