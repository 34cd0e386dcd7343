// Stand-in for the absent native engine: Renderer, the render variables.
public class Renderer extends GameObject
{
	public static void SetVarFloat(String sName, float fValue)
	{
	}

	public static float GetVarFloat(String sName)
	{
		return 0.0f;
	}
}
