import java.util.Hashtable;

// Stand-in for the absent native engine: Renderer, the render variables, kept by name.
public class Renderer extends GameObject
{
	static Hashtable ms_aVars = new Hashtable();

	public static void SetVarFloat(String sName, float fValue)
	{
		ms_aVars.put(sName, Float.valueOf(fValue));
	}

	public static float GetVarFloat(String sName)
	{
		Float cValue = (Float)ms_aVars.get(sName);
		return cValue != null ? cValue.floatValue() : 0.0f;
	}
}
