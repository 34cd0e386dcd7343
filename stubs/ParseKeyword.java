import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

// Stand-in for the absent native engine: ParseKeyword, a node of a parsed script file.
//
// A script holds lines Keyword(param, "string param", 2.5), a { } block after a keyword holds its
// children. Lines starting with ! (parameter type declarations) and // or /* */ comments are
// skipped; a keyword without parentheses has no parameters; anything else is skipped. Parameters
// keep their text and are converted on access.
public class ParseKeyword
{
	String m_sName;
	String[] m_aParams;
	ParseKeyword m_cNext;
	ParseKeyword m_cChild;

	ParseKeyword(String sName, String[] aParams)
	{
		m_sName = sName;
		m_aParams = aParams;
	}

	public boolean Equals(String sName)
	{
		return m_sName.equalsIgnoreCase(sName);
	}

	/**
	 * The keyword name in lower case (the scripts look it up in tables of lower-case names).
	 */
	public String GetName()
	{
		return m_sName.toLowerCase(Locale.ROOT);
	}

	public ParseKeyword GetNext()
	{
		return m_cNext;
	}

	public ParseKeyword GetChild()
	{
		return m_cChild;
	}

	/**
	 * The parameter's text; null when there is no such parameter.
	 */
	public String GetSParam(int i)
	{
		if (i < 0 || i >= m_aParams.length)
			return null;
		return m_aParams[i];
	}

	/**
	 * The parameter as an int (a fraction is cut off); 0 when missing or not a number.
	 */
	public int GetIParam(int i)
	{
		String s = GetSParam(i);
		if (s == null)
			return 0;
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			return (int)GameObjectFiles.ParseNumber(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The parameter as a float; 0 when missing or not a number.
	 */
	public float GetFParam(int i)
	{
		String s = GetSParam(i);
		if (s == null)
			return 0.0f;
		try
		{
			return (float)GameObjectFiles.ParseNumber(s);
		}
		catch (NumberFormatException e)
		{
			return 0.0f;
		}
	}

	public void delete()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Parsing
	//////////////////////////////////////////////////////////////////////

	/**
	 * File bytes as text: UTF-8, or Windows-1252 when the bytes are not UTF-8.
	 */
	static String DecodeText(byte[] aData)
	{
		String sText;
		try
		{
			sText = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(aData)).toString();
		}
		catch (CharacterCodingException e)
		{
			try
			{
				sText = new String(aData, "windows-1252");
			}
			catch (java.io.UnsupportedEncodingException e2)
			{
				sText = new String(aData, StandardCharsets.ISO_8859_1);
			}
		}
		if (sText.length() > 0 && sText.charAt(0) == '\uFEFF')
			sText = sText.substring(1);
		return sText;
	}

	/**
	 * The first top-level keyword of a script text; null when it holds none.
	 */
	static ParseKeyword Parse(String sText)
	{
		int[] aAt = new int[] { 0 };
		return ParseBlock(sText, aAt, false);
	}

	static boolean IsNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	static int SkipLine(String s, int i)
	{
		while (i < s.length() && s.charAt(i) != '\n')
			i++;
		return i;
	}

	/**
	 * Keywords from aAt[0] up to the end of the text or, when bNested, up to the closing '}'.
	 */
	static ParseKeyword ParseBlock(String s, int[] aAt, boolean bNested)
	{
		ParseKeyword cFirst = null;
		ParseKeyword cLast = null;
		int n = s.length();
		int i = aAt[0];
		boolean bLineStart = true;
		while (i < n)
		{
			char c = s.charAt(i);
			if (c == '\n')
			{
				bLineStart = true;
				i++;
				continue;
			}
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/')
			{
				i = SkipLine(s, i);
				continue;
			}
			if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*')
			{
				int nEnd = s.indexOf("*/", i + 2);
				i = nEnd < 0 ? n : nEnd + 2;
				continue;
			}
			if (c == '!' && bLineStart)
			{
				i = SkipLine(s, i);
				continue;
			}
			bLineStart = false;
			if (c == '}')
			{
				i++;
				if (bNested)
					break;
				continue;
			}
			if (c == '{')
			{
				aAt[0] = i + 1;
				ParseKeyword cChildren = ParseBlock(s, aAt, true);
				i = aAt[0];
				if (cChildren == null)
					continue;
				if (cLast != null)
				{
					if (cLast.m_cChild == null)
						cLast.m_cChild = cChildren;
					else
						Last(cLast.m_cChild).m_cNext = cChildren;
				}
				else
				{
					// A block with no keyword before it: its keywords join this level
					cFirst = cChildren;
					cLast = Last(cChildren);
				}
				continue;
			}
			if (IsNameChar(c))
			{
				int j = i;
				while (j < n && IsNameChar(s.charAt(j)))
					j++;
				String sName = s.substring(i, j);
				while (j < n && (s.charAt(j) == ' ' || s.charAt(j) == '\t'))
					j++;
				String[] aParams;
				if (j < n && s.charAt(j) == '(')
				{
					aAt[0] = j + 1;
					aParams = ParseParams(s, aAt);
					i = aAt[0];
				}
				else
				{
					aParams = new String[0];
					i = j;
				}
				ParseKeyword cKey = new ParseKeyword(sName, aParams);
				if (cLast == null)
					cFirst = cKey;
				else
					cLast.m_cNext = cKey;
				cLast = cKey;
				continue;
			}
			// Unknown syntax
			i++;
		}
		aAt[0] = i;
		return cFirst;
	}

	static ParseKeyword Last(ParseKeyword cKey)
	{
		while (cKey.m_cNext != null)
			cKey = cKey.m_cNext;
		return cKey;
	}

	/**
	 * The comma-separated parameters after '(' up to ')'. A quoted string ends at a quote
	 * followed by ',' or ')' or the end of the line, so quotes inside it are kept; an unquoted
	 * parameter is its trimmed text (nested parentheses included). A line break after a complete
	 * parameter ends a list whose ')' is missing.
	 */
	static String[] ParseParams(String s, int[] aAt)
	{
		ArrayList aParams = new ArrayList();
		int n = s.length();
		int i = aAt[0];
		boolean bExpect = true;
		while (i < n)
		{
			char c = s.charAt(i);
			if (c == '\n' || c == '\r')
			{
				if (!bExpect)
					break;
				i++;
				continue;
			}
			if (c == ' ' || c == '\t')
			{
				i++;
				continue;
			}
			if (c == ')')
			{
				i++;
				if (bExpect && aParams.size() > 0)
					aParams.add("");
				break;
			}
			if (c == ',')
			{
				if (bExpect)
					aParams.add("");
				bExpect = true;
				i++;
				continue;
			}
			if (!bExpect)
			{
				// Text after a complete parameter: skip it
				i++;
				continue;
			}
			if (c == '"')
			{
				int j = i + 1;
				while (j < n)
				{
					char d = s.charAt(j);
					if (d == '\n' || d == '\r')
						break;
					if (d == '"')
					{
						int k = j + 1;
						while (k < n && (s.charAt(k) == ' ' || s.charAt(k) == '\t'))
							k++;
						if (k >= n || s.charAt(k) == ',' || s.charAt(k) == ')' || s.charAt(k) == '\r' || s.charAt(k) == '\n')
							break;
					}
					j++;
				}
				aParams.add(s.substring(i + 1, j));
				i = (j < n && s.charAt(j) == '"') ? j + 1 : j;
				bExpect = false;
				continue;
			}
			int j = i;
			int nDepth = 0;
			while (j < n)
			{
				char d = s.charAt(j);
				if (d == '\n' || d == '\r')
					break;
				if (d == '(')
					nDepth++;
				else if (d == ')')
				{
					if (nDepth == 0)
						break;
					nDepth--;
				}
				else if (d == ',' && nDepth == 0)
					break;
				j++;
			}
			aParams.add(s.substring(i, j).trim());
			i = j;
			bExpect = false;
		}
		aAt[0] = i;
		String[] aResult = new String[aParams.size()];
		for (int k = 0; k < aResult.length; k++)
			aResult[k] = (String)aParams.get(k);
		return aResult;
	}
}
