import java.util.HashMap;
import java.util.Locale;

// Stand-in for the absent native engine: Text, the string table.
//
// The texts file holds one line per key: KeyName("Plain text"). Get("&KeyName&") (or "&&KeyName&&")
// gives the text; in any other string each known &KeyName& is replaced by its text, the rest stays
// as it is. Keys are matched case-insensitively.
public class Text
{
	static HashMap ms_aTexts = new HashMap();

	/**
	 * Adds the keys of a texts file to the table; false when the file is missing or empty.
	 */
	public static boolean FromFile(String sPath)
	{
		ParseKeyword cRoot = GameObjectFiles.ParseFile(sPath);
		if (cRoot == null)
			return false;
		Add(cRoot);
		cRoot.delete();
		return true;
	}

	static void Add(ParseKeyword cKey)
	{
		for (; cKey != null; cKey = cKey.GetNext())
		{
			String sText = cKey.GetSParam(0);
			if (sText != null)
				ms_aTexts.put(cKey.GetName(), sText);
			Add(cKey.GetChild());
		}
	}

	public static String Get(String sKey)
	{
		if (sKey == null || sKey.indexOf('&') < 0)
			return sKey;
		StringBuffer sb = null;
		int nCopied = 0;
		int i = sKey.indexOf('&');
		while (i >= 0)
		{
			int nEnd = sKey.indexOf('&', i + 1);
			if (nEnd < 0)
				break;
			String sText = (String)ms_aTexts.get(sKey.substring(i + 1, nEnd).toLowerCase(Locale.ROOT));
			if (sText != null)
			{
				// "&&Key&&" is the key as well
				if (i > nCopied && sKey.charAt(i - 1) == '&' && nEnd + 1 < sKey.length() && sKey.charAt(nEnd + 1) == '&')
				{
					i--;
					nEnd++;
				}
				if (sb == null)
					sb = new StringBuffer();
				sb.append(sKey, nCopied, i);
				sb.append(sText);
				nCopied = nEnd + 1;
				i = sKey.indexOf('&', nEnd + 1);
			}
			else
				i = nEnd;
		}
		if (sb == null)
			return sKey;
		sb.append(sKey, nCopied, sKey.length());
		return sb.toString();
	}
}
