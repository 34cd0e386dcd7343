import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

// Stand-in for the absent native engine: ScriptWriter, the writer of script files (read back by
// ParseKeyword).
public class ScriptWriter
{
	PrintWriter m_cOut = null;
	int m_nIndent = 0;

	/**
	 * Creates (or overwrites) the file, with its missing folders.
	 */
	public boolean Open(String sPath)
	{
		Close();
		m_nIndent = 0;
		File cFile = GameObjectFiles.ResolvePathForWrite(sPath);
		if (cFile == null)
			return false;
		try
		{
			m_cOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(cFile), StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException e)
		{
			m_cOut = null;
			return false;
		}
	}

	/**
	 * One line at the current indent.
	 */
	public void Write(String sLine)
	{
		if (m_cOut == null)
			return;
		for (int i = 0; i < m_nIndent; i++)
			m_cOut.print('\t');
		m_cOut.print(sLine);
		m_cOut.print('\n');
	}

	public void NewLine()
	{
		if (m_cOut != null)
			m_cOut.print('\n');
	}

	public void IncIndent()
	{
		m_nIndent++;
	}

	public void DecIndent()
	{
		if (m_nIndent > 0)
			m_nIndent--;
	}

	public void Close()
	{
		if (m_cOut != null)
		{
			m_cOut.close();
			m_cOut = null;
		}
	}
}
