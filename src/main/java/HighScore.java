/**
 * A result the player drove: the ghost file it was saved to and the result time. Stored in the
 * profile's high score chunk as the file name and the time.
 */
public class HighScore
{
	String	m_sFileName = null;
	float	m_fResult = 0.0f;

	HighScore(String sFileName, float fResult)
	{
		m_sFileName = sFileName;
		m_fResult = fResult;
	}

	HighScore(FileChunk cFC)
	{
		m_sFileName = cFC.LoadString();
		m_fResult = cFC.LoadFloat();
	}

	void Save(FileChunk cFC)
	{
		cFC.SaveString(m_sFileName);
		cFC.SaveFloat(m_fResult);
	}
}
