// Stand-in for the absent native engine: LightObject.
public class LightObject extends ControlObject
{


	static void GetClassGUID(String p0)
	{
	}

	void SetColor(float p0, float p1, float p2)
	{
	}

	void SetSpotmap(String p0)
	{
	}

	void SetType(int p0)
	{
	}
}
