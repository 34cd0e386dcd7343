// Stand-in for the absent native engine: the script, binary file, expression, random number and text services of every object.
public abstract class GameObjectFiles
{

	static void AddExpressionObject(Object p0, String p1)
	{
	}

	static boolean DoesFileExist(String p0)
	{
		return false;
	}

	static float EvaluateExpression(String p0)
	{
		return 0.0f;
	}

	static void EvaluateExpressionGeneric(String p0)
	{
	}

	static int FileCRC32(String p0, int p1, int p2)
	{
		return 0;
	}

	static void GetExpressionObject(String p0)
	{
	}

	static StringBuffer GetFileName_XXFormat(StringBuffer p0, Object p1)
	{
		return null;
	}

	static String GetMemberValueOf(Object p0, String p1)
	{
		return null;
	}

	static String GetNameFromFilename(String p0)
	{
		return null;
	}

	static String GetRandomFileName_XXFormat(StringBuffer p0)
	{
		return null;
	}

	static FileChunk LoadChunk(FileChunk p0)
	{
		return null;
	}

	static FileChunk NewChunk(int p0, FileChunk p1)
	{
		return null;
	}

	static FileChunk NewFile(String p0)
	{
		return null;
	}

	static FileChunk OpenFile(String p0)
	{
		return null;
	}

	static ParseKeyword ParseFile(String p0)
	{
		return null;
	}

	static String ProcessExpressionVariablesInText(String p0)
	{
		return null;
	}

	static float RandomFloat(float p0)
	{
		return 0.0f;
	}

	static float RandomFloat(float p0, float p1)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0, float p1)
	{
		return 0.0f;
	}

	static float RandomFloat(int p0, int p1)
	{
		return 0.0f;
	}

	static float RandomInt(int p0)
	{
		return 0.0f;
	}

	static int RandomInt(int p0, int p1)
	{
		return 0;
	}

	static void RemoveExpressionObject(String p0)
	{
	}

	static void ResetRandom(int p0)
	{
	}

	static void ResetRandom(long p0)
	{
	}

	static long ResetRandomFromTime()
	{
		return 0;
	}

	static void SetMemberValueFor(Object p0, String p1, String p2)
	{
	}

	static String TextToLowerCase(String p0)
	{
		return null;
	}

	static String TextToUpperCase(String p0)
	{
		return null;
	}


	static void ClearExpressionVarMan()
	{
	}

	static void LoadExpressionVarMan(FileChunk p0)
	{
	}

	static void SaveExpressionVarMan(FileChunk p0)
	{
	}
}
