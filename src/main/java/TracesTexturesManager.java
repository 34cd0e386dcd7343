/**
 * Names of the tyre trace textures of the track, one for each surface kind (indexed like
 * SurfaceDescription.m_aSurfacesNames).
 */
public class TracesTexturesManager
{
	static final String _TRACES_DIR = "Data/Textures/Traces/";

	String[] m_asTexturesNames = null;

	void InitTexturesNames()
	{
		m_asTexturesNames = new String[SurfaceDescription.m_aSurfacesNames.length];
		for (int i = 0; i < m_asTexturesNames.length; i++)
			m_asTexturesNames[i] = _TRACES_DIR + "Trace_" + SurfaceDescription.m_aSurfacesNames[i] + ".dds";
	}
}
