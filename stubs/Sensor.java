// Stand-in for the absent native engine: Sensor, a trigger sphere that checks, while enabled, every
// tenth of a second whether something entered or left it (Check).
public class Sensor extends EditorRenderableObject
{
	public boolean bEnabled = true;
	public boolean bEnteredOnce;
	public boolean bLeftOnce;
	public float fRadius;
	public float fRadius2;

	void OnCreate()
	{
		if (fRadius2 == 0.0f)
			fRadius2 = fRadius * fRadius;
		CallMethodEvery("Check", 0.1f);
	}

	void Check()
	{
	}
}
