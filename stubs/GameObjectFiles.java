/*
 * Resolves script paths against a game root by matching each existing folder or file name
 * case-insensitively, then reads whole files into memory to check existence, compute CRC32 values
 * or pick a random numbered "XX" variant. Random calls share one generator seeded with 0, so their
 * results repeat until ResetRandom or ResetRandomFromTime reseeds it. Reflection looks up fields
 * and methods by exact name first and then case-insensitively. The expression evaluator uses these
 * lookups to read, assign and call members of objects registered under lower-case names. It
 * tokenises the text and evaluates it by recursive descent, and any RuntimeException makes the
 * result 0. Variables live in a shared map keyed by lower-case name. They are saved to a FileChunk
 * as a count followed by name, type byte (1 for text, 0 for float) and value, and are loaded back
 * in the same order.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.CRC32;

// Stand-in for the absent native engine: the script, binary file, expression, random number and text services of every object.
public abstract class GameObjectFiles
{
	//////////////////////////////////////////////////////////////////////
	// Paths
	//////////////////////////////////////////////////////////////////////

	/**
	 * The game root: the system property game.root, else the current working directory.
	 */
	static File GetGameRoot()
	{
		String sRoot = System.getProperty("game.root");
		if (sRoot == null || sRoot.length() == 0)
			sRoot = System.getProperty("user.dir");
		return new File(sRoot).getAbsoluteFile();
	}

	/**
	 * Resolves a script path against the game root. '\' is read as '/', each existing segment is
	 * matched case-insensitively, segments that do not exist keep their given spelling. Absolute
	 * paths are matched the same way from the file system root.
	 */
	static File ResolvePath(String sPath)
	{
		if (sPath == null)
			return null;
		String sNorm = sPath.replace('\\', '/');
		File cBase;
		if (new File(sNorm).isAbsolute())
			cBase = new File("/");
		else
			cBase = GetGameRoot();

		boolean bExists = true;
		String[] aSegments = sNorm.split("/");
		for (int i = 0; i < aSegments.length; i++)
		{
			String sSeg = aSegments[i];
			if (sSeg.length() == 0 || sSeg.equals("."))
				continue;
			if (sSeg.equals(".."))
			{
				File cParent = cBase.getParentFile();
				if (cParent != null)
					cBase = cParent;
				continue;
			}
			File cNext = new File(cBase, sSeg);
			if (bExists && !cNext.exists())
			{
				String[] aNames = cBase.list();
				File cMatch = null;
				if (aNames != null)
				{
					for (int j = 0; j < aNames.length; j++)
					{
						if (aNames[j].equalsIgnoreCase(sSeg))
						{
							cMatch = new File(cBase, aNames[j]);
							break;
						}
					}
				}
				if (cMatch != null)
					cNext = cMatch;
				else
					bExists = false;
			}
			cBase = cNext;
		}
		return cBase;
	}

	/**
	 * ResolvePath for a file about to be written: its missing parent folders are created.
	 */
	static File ResolvePathForWrite(String sPath)
	{
		File cFile = ResolvePath(sPath);
		if (cFile != null)
		{
			File cParent = cFile.getParentFile();
			if (cParent != null && !cParent.exists())
				cParent.mkdirs();
		}
		return cFile;
	}

	/**
	 * The bytes of a file, or null when it is missing or unreadable.
	 */
	static byte[] ReadFileBytes(File cFile)
	{
		if (cFile == null || !cFile.isFile())
			return null;
		FileInputStream cIn = null;
		try
		{
			cIn = new FileInputStream(cFile);
			return cIn.readAllBytes();
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (cIn != null)
					cIn.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Files
	//////////////////////////////////////////////////////////////////////

	static boolean DoesFileExist(String sPath)
	{
		File cFile = ResolvePath(sPath);
		return cFile != null && cFile.exists();
	}

	/**
	 * CRC32 of nLength bytes of the file from nOffset; a negative length reads to the end. A
	 * missing file gives 0.
	 */
	static int FileCRC32(String sPath, int nOffset, int nLength)
	{
		byte[] aData = ReadFileBytes(ResolvePath(sPath));
		if (aData == null)
			return 0;
		int nStart = Math.max(0, Math.min(nOffset, aData.length));
		int nCount = aData.length - nStart;
		if (nLength >= 0 && nLength < nCount)
			nCount = nLength;
		CRC32 cCRC = new CRC32();
		cCRC.update(aData, nStart, nCount);
		return (int)cCRC.getValue();
	}

	/**
	 * Replaces the last "XX" of the name with the two-digit variant nVariant + 1 (variant 0 is
	 * file 01), in the given buffer, which is returned.
	 */
	static StringBuffer GetFileName_XXFormat(StringBuffer sbName, int nVariant)
	{
		if (sbName == null)
			return null;
		int nPos = sbName.lastIndexOf("XX");
		if (nPos >= 0)
			sbName.replace(nPos, nPos + 2, TwoDigits(nVariant + 1));
		return sbName;
	}

	/**
	 * Picks one of the existing variants 01, 02, ... of a name holding "XX" (the buffer is left
	 * unchanged). An empty string when no variant exists; a name without XX is returned as it is.
	 */
	static String GetRandomFileName_XXFormat(StringBuffer sbName)
	{
		if (sbName == null)
			return null;
		String sName = sbName.toString();
		int nPos = sName.lastIndexOf("XX");
		if (nPos < 0)
			return sName;
		String sHead = sName.substring(0, nPos);
		String sTail = sName.substring(nPos + 2);
		int nCount = 0;
		while (nCount < 99 && DoesFileExist(sHead + TwoDigits(nCount + 1) + sTail))
			nCount++;
		if (nCount == 0)
			return "";
		return sHead + TwoDigits(RandomInt(nCount) + 1) + sTail;
	}

	static String TwoDigits(int n)
	{
		if (n >= 0 && n < 10)
			return "0" + n;
		return String.valueOf(n);
	}

	/**
	 * The file name without its folders and extension: "data/objects/Fence.3da" gives "Fence".
	 */
	static String GetNameFromFilename(String sPath)
	{
		if (sPath == null)
			return null;
		String sName = sPath.replace('\\', '/');
		int nSlash = sName.lastIndexOf('/');
		if (nSlash >= 0)
			sName = sName.substring(nSlash + 1);
		int nDot = sName.lastIndexOf('.');
		if (nDot > 0)
			sName = sName.substring(0, nDot);
		return sName;
	}

	static ParseKeyword ParseFile(String sPath)
	{
		byte[] aData = ReadFileBytes(ResolvePath(sPath));
		if (aData == null)
			return null;
		return ParseKeyword.Parse(ParseKeyword.DecodeText(aData));
	}

	static FileChunk NewFile(String sPath)
	{
		return FileChunk.NewRoot(sPath);
	}

	static FileChunk OpenFile(String sPath)
	{
		return FileChunk.OpenRoot(sPath);
	}

	static FileChunk NewChunk(int nID, FileChunk cParent)
	{
		if (cParent == null)
			return null;
		return cParent.NewChild(nID);
	}

	static FileChunk LoadChunk(FileChunk cParent)
	{
		if (cParent == null)
			return null;
		return cParent.LoadChild();
	}

	//////////////////////////////////////////////////////////////////////
	// Random numbers (one seeded generator, deterministic)
	//////////////////////////////////////////////////////////////////////

	static Random ms_cRandom = new Random(0);

	static float RandomFloat(float fMax)
	{
		return ms_cRandom.nextFloat() * fMax;
	}

	static float RandomFloat(float fMin, float fMax)
	{
		return fMin + ms_cRandom.nextFloat() * (fMax - fMin);
	}

	static float RandomFloat(int nMax)
	{
		return RandomFloat((float)nMax);
	}

	static float RandomFloat(int nMin, float fMax)
	{
		return RandomFloat((float)nMin, fMax);
	}

	static float RandomFloat(int nMin, int nMax)
	{
		return RandomFloat((float)nMin, (float)nMax);
	}

	/**
	 * 0 .. nMax-1; 0 when nMax is not positive.
	 */
	static int RandomInt(int nMax)
	{
		if (nMax <= 0)
			return 0;
		return ms_cRandom.nextInt(nMax);
	}

	/**
	 * nMin .. nMax-1; nMin when the range is empty.
	 */
	static int RandomInt(int nMin, int nMax)
	{
		if (nMax <= nMin)
			return nMin;
		return nMin + ms_cRandom.nextInt(nMax - nMin);
	}

	static void ResetRandom(int nSeed)
	{
		ms_cRandom.setSeed(nSeed);
	}

	static void ResetRandom(long nSeed)
	{
		ms_cRandom.setSeed(nSeed);
	}

	static long ResetRandomFromTime()
	{
		long nSeed = System.currentTimeMillis();
		ms_cRandom.setSeed(nSeed);
		return nSeed;
	}

	//////////////////////////////////////////////////////////////////////
	// Text case
	//////////////////////////////////////////////////////////////////////

	static String TextToLowerCase(String sText)
	{
		if (sText == null)
			return null;
		return sText.toLowerCase(Locale.ROOT);
	}

	static String TextToUpperCase(String sText)
	{
		if (sText == null)
			return null;
		return sText.toUpperCase(Locale.ROOT);
	}

	//////////////////////////////////////////////////////////////////////
	// Reflection
	//////////////////////////////////////////////////////////////////////

	static Field FindField(Class cClass, String sName)
	{
		for (Class c = cClass; c != null; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredField(sName);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		for (Class c = cClass; c != null; c = c.getSuperclass())
		{
			Field[] aFields = c.getDeclaredFields();
			for (int i = 0; i < aFields.length; i++)
			{
				if (aFields[i].getName().equalsIgnoreCase(sName))
					return aFields[i];
			}
		}
		return null;
	}

	static Method FindMethod(Class cClass, String sName, int nArgs)
	{
		for (int nPass = 0; nPass < 2; nPass++)
		{
			for (Class c = cClass; c != null; c = c.getSuperclass())
			{
				Method[] aMethods = c.getDeclaredMethods();
				for (int i = 0; i < aMethods.length; i++)
				{
					String sMethod = aMethods[i].getName();
					boolean bName = nPass == 0 ? sMethod.equals(sName) : sMethod.equalsIgnoreCase(sName);
					if (bName && aMethods[i].getParameterCount() == nArgs)
						return aMethods[i];
				}
			}
		}
		return null;
	}

	/**
	 * The value of a field (or of a no-argument method) of the object as text; null when the
	 * object has no such member. Enum members give their int value.
	 */
	static String GetMemberValueOf(Object cObject, String sMember)
	{
		if (cObject == null || sMember == null)
			return null;
		Object cValue = GetMember(cObject, sMember.trim());
		if (cValue == NO_MEMBER || cValue == null)
			return null;
		return ValueToString(cValue);
	}

	/**
	 * Sets a field of the object from script text, converted to the field's type (int, long,
	 * short, byte, float, double, boolean, char, String, Enum subclasses by value or constant
	 * name). Text that does not convert leaves the field unchanged.
	 */
	static void SetMemberValueFor(Object cObject, String sMember, String sValue)
	{
		if (cObject == null || sMember == null)
			return;
		Field cField = FindField(cObject.getClass(), sMember.trim());
		if (cField == null)
			return;
		try
		{
			cField.setAccessible(true);
			Object cTarget = Modifier.isStatic(cField.getModifiers()) ? null : cObject;
			Object cConverted = ConvertText(sValue, cField.getType(), cField.get(cTarget));
			if (cConverted != NO_MEMBER)
				cField.set(cTarget, cConverted);
		}
		catch (Exception e)
		{
		}
	}

	static final Object NO_MEMBER = new Object();

	/**
	 * A field or no-argument method of the object, or NO_MEMBER.
	 */
	static Object GetMember(Object cObject, String sMember)
	{
		if (cObject == null)
			return NO_MEMBER;
		try
		{
			Field cField = FindField(cObject.getClass(), sMember);
			if (cField != null)
			{
				cField.setAccessible(true);
				return cField.get(Modifier.isStatic(cField.getModifiers()) ? null : cObject);
			}
			Method cMethod = FindMethod(cObject.getClass(), sMember, 0);
			if (cMethod != null)
			{
				cMethod.setAccessible(true);
				return cMethod.invoke(cObject);
			}
		}
		catch (Exception e)
		{
		}
		return NO_MEMBER;
	}

	/**
	 * Script text converted to cType; NO_MEMBER when it does not convert. cOld is the current
	 * value (used for Enum members).
	 */
	static Object ConvertText(String sValue, Class cType, Object cOld)
	{
		String s = sValue == null ? null : sValue.trim();
		try
		{
			if (cType == String.class)
				return sValue;
			if (s == null)
				return NO_MEMBER;
			if (cType == int.class || cType == Integer.class)
				return Integer.valueOf((int)ParseNumber(s));
			if (cType == long.class || cType == Long.class)
				return Long.valueOf((long)ParseNumber(s));
			if (cType == short.class || cType == Short.class)
				return Short.valueOf((short)ParseNumber(s));
			if (cType == byte.class || cType == Byte.class)
				return Byte.valueOf((byte)ParseNumber(s));
			if (cType == float.class || cType == Float.class)
				return Float.valueOf((float)ParseNumber(s));
			if (cType == double.class || cType == Double.class)
				return Double.valueOf(ParseNumber(s));
			if (cType == boolean.class || cType == Boolean.class)
			{
				if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on"))
					return Boolean.TRUE;
				if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off"))
					return Boolean.FALSE;
				return Boolean.valueOf(ParseNumber(s) != 0);
			}
			if (cType == char.class || cType == Character.class)
				return s.length() > 0 ? Character.valueOf(s.charAt(0)) : NO_MEMBER;
			if (Enum.class.isAssignableFrom(cType))
			{
				int nValue;
				if (IsNumber(s))
					nValue = (int)ParseNumber(s);
				else
				{
					Field cConst = FindField(cType, s);
					if (cConst == null || !Modifier.isStatic(cConst.getModifiers()))
						return NO_MEMBER;
					cConst.setAccessible(true);
					nValue = ((Number)cConst.get(null)).intValue();
				}
				try
				{
					Constructor cCtor = cType.getDeclaredConstructor(new Class[] { int.class });
					cCtor.setAccessible(true);
					return cCtor.newInstance(new Object[] { Integer.valueOf(nValue) });
				}
				catch (NoSuchMethodException e)
				{
					if (cOld == null)
						return NO_MEMBER;
					((Enum)cOld).nValue = nValue;
					return cOld;
				}
			}
		}
		catch (Exception e)
		{
		}
		return NO_MEMBER;
	}

	/**
	 * A number in script text: decimal, with a fraction, or hex with 0x. Throws on other text.
	 */
	static double ParseNumber(String s)
	{
		String t = s.trim();
		if (t.startsWith("0x") || t.startsWith("0X"))
			return Long.parseLong(t.substring(2), 16);
		if (t.equalsIgnoreCase("true"))
			return 1;
		if (t.equalsIgnoreCase("false"))
			return 0;
		return Double.parseDouble(t);
	}

	static boolean IsNumber(String s)
	{
		if (s == null)
			return false;
		try
		{
			ParseNumber(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Numbers without a fraction are written without one (1500, not 1500.0).
	 */
	static String ValueToString(Object cValue)
	{
		if (cValue == null)
			return "";
		if (cValue instanceof Float || cValue instanceof Double)
		{
			double d = ((Number)cValue).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				return String.valueOf((long)d);
			if (cValue instanceof Float)
				return String.valueOf(((Float)cValue).floatValue());
			return String.valueOf(d);
		}
		if (cValue instanceof Enum)
			return String.valueOf(((Enum)cValue).nValue);
		return String.valueOf(cValue);
	}

	//////////////////////////////////////////////////////////////////////
	// Expressions
	//////////////////////////////////////////////////////////////////////

	/**
	 * The result of EvaluateExpressionGeneric: a number, a string or an object member.
	 */
	public static class ExpressionValue
	{
		Object m_cValue;

		ExpressionValue(Object cValue)
		{
			m_cValue = cValue;
		}

		public float GetValueFloat()
		{
			return ExpressionToFloat(m_cValue);
		}

		public String GetValueString()
		{
			return ValueToString(m_cValue);
		}
	}

	/** Variables: lower-case name -> Float or String. */
	static TreeMap ms_aExpressionVars = new TreeMap();
	/** Expression objects: lower-case name -> object. */
	static HashMap ms_aExpressionObjects = new HashMap();

	static void AddExpressionObject(Object cObject, String sName)
	{
		if (sName == null)
			return;
		if (cObject == null)
			ms_aExpressionObjects.remove(sName.toLowerCase(Locale.ROOT));
		else
			ms_aExpressionObjects.put(sName.toLowerCase(Locale.ROOT), cObject);
	}

	static void RemoveExpressionObject(String sName)
	{
		if (sName != null)
			ms_aExpressionObjects.remove(sName.toLowerCase(Locale.ROOT));
	}

	static Object GetExpressionObject(String sName)
	{
		if (sName == null)
			return null;
		return ms_aExpressionObjects.get(sName.toLowerCase(Locale.ROOT));
	}

	/**
	 * Evaluates an expression: numbers, 'strings' or "strings", variables (0 when unset), members
	 * of expression objects (Obj.Member, Obj.Method(args)), := assignment, + - * / %, == = !=
	 * < > <= >=, && || !, parentheses; statements separated by ';' give the value of the last.
	 */
	static float EvaluateExpression(String sExpression)
	{
		return ExpressionToFloat(Evaluate(sExpression));
	}

	static ExpressionValue EvaluateExpressionGeneric(String sExpression)
	{
		return new ExpressionValue(Evaluate(sExpression));
	}

	static Object Evaluate(String sExpression)
	{
		if (sExpression == null || sExpression.trim().length() == 0)
			return Float.valueOf(0);
		try
		{
			return new ExpressionParser(sExpression).ParseStatements();
		}
		catch (RuntimeException e)
		{
			return Float.valueOf(0);
		}
	}

	/**
	 * Replaces each %Name% in the text (Name a variable or Obj.Member, no spaces) by its value.
	 * Other text, a lone % included, stays as it is.
	 */
	static String ProcessExpressionVariablesInText(String sText)
	{
		if (sText == null || sText.indexOf('%') < 0)
			return sText;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < sText.length())
		{
			char c = sText.charAt(i);
			if (c == '%')
			{
				int nEnd = sText.indexOf('%', i + 1);
				if (nEnd > i + 1 && IsVariableName(sText.substring(i + 1, nEnd)))
				{
					sb.append(ValueToString(Evaluate(sText.substring(i + 1, nEnd))));
					i = nEnd + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	static boolean IsVariableName(String s)
	{
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			if (!IsNameChar(s.charAt(i)))
				return false;
		}
		return true;
	}

	static boolean IsNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	static float ExpressionToFloat(Object cValue)
	{
		if (cValue == null)
			return 0;
		if (cValue instanceof Number)
			return ((Number)cValue).floatValue();
		if (cValue instanceof Boolean)
			return ((Boolean)cValue).booleanValue() ? 1 : 0;
		if (cValue instanceof Enum)
			return ((Enum)cValue).nValue;
		if (cValue instanceof Character)
			return ((Character)cValue).charValue();
		if (cValue instanceof String)
		{
			try
			{
				return (float)ParseNumber((String)cValue);
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * A string that is not a number (such values compare and add as text).
	 */
	static boolean IsText(Object cValue)
	{
		return cValue instanceof String && !IsNumber((String)cValue);
	}

	static boolean IsTrue(Object cValue)
	{
		if (IsText(cValue))
			return ((String)cValue).length() > 0;
		return ExpressionToFloat(cValue) != 0;
	}

	static Object ResolveExpressionName(String sName)
	{
		int nDot = sName.indexOf('.');
		if (nDot > 0)
		{
			Object cObject = GetExpressionObject(sName.substring(0, nDot));
			if (cObject != null)
			{
				String[] aMembers = sName.substring(nDot + 1).split("\\.");
				for (int i = 0; i < aMembers.length; i++)
				{
					cObject = GetMember(cObject, aMembers[i]);
					if (cObject == NO_MEMBER || cObject == null)
						return Float.valueOf(0);
				}
				return cObject;
			}
		}
		else
		{
			Object cObject = GetExpressionObject(sName);
			if (cObject != null)
				return cObject;
		}
		Object cValue = ms_aExpressionVars.get(sName.toLowerCase(Locale.ROOT));
		if (cValue == null)
			return Float.valueOf(0);
		return cValue;
	}

	static Object AssignExpressionName(String sName, Object cValue)
	{
		int nDot = sName.indexOf('.');
		if (nDot > 0)
		{
			Object cObject = GetExpressionObject(sName.substring(0, nDot));
			if (cObject != null)
			{
				String[] aMembers = sName.substring(nDot + 1).split("\\.");
				for (int i = 0; i < aMembers.length - 1 && cObject != null; i++)
				{
					cObject = GetMember(cObject, aMembers[i]);
					if (cObject == NO_MEMBER)
						cObject = null;
				}
				if (cObject != null)
					SetMemberValueFor(cObject, aMembers[aMembers.length - 1], ValueToString(cValue));
				return cValue;
			}
		}
		Object cStored;
		if (cValue instanceof String)
			cStored = cValue;
		else if (cValue instanceof Number || cValue instanceof Boolean || cValue instanceof Enum || cValue == null)
			cStored = Float.valueOf(ExpressionToFloat(cValue));
		else
			cStored = ValueToString(cValue);
		ms_aExpressionVars.put(sName.toLowerCase(Locale.ROOT), cStored);
		return cStored;
	}

	static Object CallExpressionMethod(String sName, ArrayList aArgs)
	{
		int nDot = sName.lastIndexOf('.');
		if (nDot <= 0)
			return Float.valueOf(0);
		Object cObject = ResolveExpressionName(sName.substring(0, nDot));
		if (cObject == null || cObject instanceof Float || cObject instanceof String)
			return Float.valueOf(0);
		Method cMethod = FindMethod(cObject.getClass(), sName.substring(nDot + 1), aArgs.size());
		if (cMethod == null)
			return Float.valueOf(0);
		try
		{
			Class[] aTypes = cMethod.getParameterTypes();
			Object[] aValues = new Object[aTypes.length];
			for (int i = 0; i < aTypes.length; i++)
			{
				Object cArg = aArgs.get(i);
				if (cArg != null && aTypes[i].isInstance(cArg))
					aValues[i] = cArg;
				else
				{
					aValues[i] = ConvertText(ValueToString(cArg), aTypes[i], null);
					if (aValues[i] == NO_MEMBER)
						return Float.valueOf(0);
				}
			}
			cMethod.setAccessible(true);
			Object cResult = cMethod.invoke(cObject, aValues);
			return cResult == null ? Float.valueOf(0) : cResult;
		}
		catch (Exception e)
		{
			return Float.valueOf(0);
		}
	}

	/**
	 * Tokeniser and recursive-descent evaluator of one expression text.
	 */
	static class ExpressionParser
	{
		static final int T_NUM = 0;
		static final int T_STR = 1;
		static final int T_NAME = 2;
		static final int T_OP = 3;

		ArrayList m_aTypes = new ArrayList();
		ArrayList m_aTokens = new ArrayList();
		int m_nPos = 0;

		ExpressionParser(String sText)
		{
			int i = 0;
			int n = sText.length();
			while (i < n)
			{
				char c = sText.charAt(i);
				if (Character.isWhitespace(c))
				{
					i++;
					continue;
				}
				if (c == '\'' || c == '"')
				{
					int nEnd = sText.indexOf(c, i + 1);
					if (nEnd < 0)
						nEnd = n;
					Add(T_STR, sText.substring(i + 1, nEnd));
					i = nEnd + 1;
					continue;
				}
				if (IsNameChar(c))
				{
					int j = i;
					while (j < n && IsNameChar(sText.charAt(j)))
						j++;
					String sWord = sText.substring(i, j);
					if (sWord.matches("[0-9]+(\\.[0-9]*)?|\\.[0-9]+"))
						Add(T_NUM, Float.valueOf(Float.parseFloat(sWord)));
					else
						Add(T_NAME, sWord);
					i = j;
					continue;
				}
				String sTwo = i + 1 < n ? sText.substring(i, i + 2) : "";
				if (sTwo.equals(":=") || sTwo.equals("==") || sTwo.equals("!=") || sTwo.equals("<=")
					|| sTwo.equals(">=") || sTwo.equals("&&") || sTwo.equals("||") || sTwo.equals("<>"))
				{
					Add(T_OP, sTwo.equals("<>") ? "!=" : sTwo);
					i += 2;
					continue;
				}
				Add(T_OP, String.valueOf(c));
				i++;
			}
		}

		void Add(int nType, Object cToken)
		{
			m_aTypes.add(Integer.valueOf(nType));
			m_aTokens.add(cToken);
		}

		boolean IsOp(int nAt, String sOp)
		{
			return nAt < m_aTokens.size() && ((Integer)m_aTypes.get(nAt)).intValue() == T_OP
				&& m_aTokens.get(nAt).equals(sOp);
		}

		boolean Accept(String sOp)
		{
			if (IsOp(m_nPos, sOp))
			{
				m_nPos++;
				return true;
			}
			return false;
		}

		Object ParseStatements()
		{
			Object cResult = Float.valueOf(0);
			while (m_nPos < m_aTokens.size())
			{
				if (Accept(";"))
					continue;
				int nStart = m_nPos;
				cResult = ParseAssign();
				// Unknown text: skip a token so evaluation always ends
				if (m_nPos == nStart || (m_nPos < m_aTokens.size() && !IsOp(m_nPos, ";")))
					m_nPos++;
			}
			return cResult;
		}

		Object ParseAssign()
		{
			if (m_nPos + 1 < m_aTokens.size() && ((Integer)m_aTypes.get(m_nPos)).intValue() == T_NAME
				&& IsOp(m_nPos + 1, ":="))
			{
				String sName = (String)m_aTokens.get(m_nPos);
				m_nPos += 2;
				return AssignExpressionName(sName, ParseAssign());
			}
			return ParseOr();
		}

		Object ParseOr()
		{
			Object cLeft = ParseAnd();
			while (Accept("||"))
			{
				Object cRight = ParseAnd();
				cLeft = Float.valueOf(IsTrue(cLeft) || IsTrue(cRight) ? 1 : 0);
			}
			return cLeft;
		}

		Object ParseAnd()
		{
			Object cLeft = ParseEquality();
			while (Accept("&&"))
			{
				Object cRight = ParseEquality();
				cLeft = Float.valueOf(IsTrue(cLeft) && IsTrue(cRight) ? 1 : 0);
			}
			return cLeft;
		}

		Object ParseEquality()
		{
			Object cLeft = ParseRelation();
			while (true)
			{
				boolean bEqual;
				if (Accept("==") || Accept("="))
					bEqual = true;
				else if (Accept("!="))
					bEqual = false;
				else
					return cLeft;
				Object cRight = ParseRelation();
				boolean bSame;
				if (IsText(cLeft) || IsText(cRight))
					bSame = ValueToString(cLeft).equals(ValueToString(cRight));
				else
					bSame = ExpressionToFloat(cLeft) == ExpressionToFloat(cRight);
				cLeft = Float.valueOf(bSame == bEqual ? 1 : 0);
			}
		}

		Object ParseRelation()
		{
			Object cLeft = ParseAdditive();
			while (true)
			{
				String sOp;
				if (Accept("<="))
					sOp = "<=";
				else if (Accept(">="))
					sOp = ">=";
				else if (Accept("<"))
					sOp = "<";
				else if (Accept(">"))
					sOp = ">";
				else
					return cLeft;
				float a = ExpressionToFloat(cLeft);
				float b = ExpressionToFloat(ParseAdditive());
				boolean bResult;
				if (sOp.equals("<="))
					bResult = a <= b;
				else if (sOp.equals(">="))
					bResult = a >= b;
				else if (sOp.equals("<"))
					bResult = a < b;
				else
					bResult = a > b;
				cLeft = Float.valueOf(bResult ? 1 : 0);
			}
		}

		Object ParseAdditive()
		{
			Object cLeft = ParseMultiplicative();
			while (true)
			{
				if (Accept("+"))
				{
					Object cRight = ParseMultiplicative();
					if (IsText(cLeft) || IsText(cRight))
						cLeft = ValueToString(cLeft) + ValueToString(cRight);
					else
						cLeft = Float.valueOf(ExpressionToFloat(cLeft) + ExpressionToFloat(cRight));
				}
				else if (Accept("-"))
					cLeft = Float.valueOf(ExpressionToFloat(cLeft) - ExpressionToFloat(ParseMultiplicative()));
				else
					return cLeft;
			}
		}

		Object ParseMultiplicative()
		{
			Object cLeft = ParseUnary();
			while (true)
			{
				if (Accept("*"))
					cLeft = Float.valueOf(ExpressionToFloat(cLeft) * ExpressionToFloat(ParseUnary()));
				else if (Accept("/"))
				{
					float b = ExpressionToFloat(ParseUnary());
					cLeft = Float.valueOf(b == 0 ? 0 : ExpressionToFloat(cLeft) / b);
				}
				else if (Accept("%"))
				{
					float b = ExpressionToFloat(ParseUnary());
					cLeft = Float.valueOf(b == 0 ? 0 : ExpressionToFloat(cLeft) % b);
				}
				else
					return cLeft;
			}
		}

		Object ParseUnary()
		{
			if (Accept("!"))
				return Float.valueOf(IsTrue(ParseUnary()) ? 0 : 1);
			if (Accept("-"))
				return Float.valueOf(-ExpressionToFloat(ParseUnary()));
			if (Accept("+"))
				return Float.valueOf(ExpressionToFloat(ParseUnary()));
			return ParsePrimary();
		}

		Object ParsePrimary()
		{
			if (m_nPos >= m_aTokens.size())
				return Float.valueOf(0);
			int nType = ((Integer)m_aTypes.get(m_nPos)).intValue();
			Object cToken = m_aTokens.get(m_nPos);
			if (nType == T_NUM || nType == T_STR)
			{
				m_nPos++;
				return cToken;
			}
			if (nType == T_NAME)
			{
				m_nPos++;
				String sName = (String)cToken;
				if (Accept("("))
				{
					ArrayList aArgs = new ArrayList();
					if (!Accept(")"))
					{
						do
						{
							aArgs.add(ParseAssign());
						}
						while (Accept(","));
						Accept(")");
					}
					return CallExpressionMethod(sName, aArgs);
				}
				if (sName.equalsIgnoreCase("true"))
					return Float.valueOf(1);
				if (sName.equalsIgnoreCase("false"))
					return Float.valueOf(0);
				return ResolveExpressionName(sName);
			}
			if (Accept("("))
			{
				Object cValue = ParseAssign();
				Accept(")");
				return cValue;
			}
			return Float.valueOf(0);
		}
	}

	static void ClearExpressionVarMan()
	{
		ms_aExpressionVars.clear();
	}

	/**
	 * Replaces the variables with those saved in the chunk.
	 */
	static void LoadExpressionVarMan(FileChunk cFC)
	{
		ms_aExpressionVars.clear();
		if (cFC == null)
			return;
		int nCount = cFC.LoadInt();
		for (int i = 0; i < nCount; i++)
		{
			String sName = cFC.LoadString();
			byte nType = cFC.LoadByte();
			Object cValue;
			if (nType == 1)
				cValue = cFC.LoadString();
			else
				cValue = Float.valueOf(cFC.LoadFloat());
			if (sName != null && cValue != null)
				ms_aExpressionVars.put(sName, cValue);
		}
	}

	static void SaveExpressionVarMan(FileChunk cFC)
	{
		if (cFC == null)
			return;
		cFC.SaveInt(ms_aExpressionVars.size());
		for (Iterator it = ms_aExpressionVars.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry cEntry = (Map.Entry)it.next();
			cFC.SaveString((String)cEntry.getKey());
			if (cEntry.getValue() instanceof String)
			{
				cFC.SaveByte((byte)1);
				cFC.SaveString((String)cEntry.getValue());
			}
			else
			{
				cFC.SaveByte((byte)0);
				cFC.SaveFloat(ExpressionToFloat(cEntry.getValue()));
			}
		}
	}
}
