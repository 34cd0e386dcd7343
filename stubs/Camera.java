// Stand-in for the absent native engine: Camera.
public class Camera extends ControlObject
{


	void ClearFlash()
	{
	}

	void Fade(float p0, boolean p1, boolean p2)
	{
	}

	void Flash(int p0, float p1, float p2, float p3)
	{
	}

	void ForceRender()
	{
	}

	void FromForwardUpPos(Vector p0, Vector p1, Vector p2)
	{
	}

	float GetFOV()
	{
		return 0.0f;
	}

	int GetNearestTreesInRadius(Vector p0, float p1, int[] p2, int p3)
	{
		return 0;
	}

	Vector GetPositionVolatile()
	{
		return null;
	}

	void GetTreePos(int p0, Vector p1)
	{
	}

	boolean IsActiveOnModule()
	{
		return false;
	}

	void SetClipFar(float p0)
	{
	}

	void SetClipFar(int p0)
	{
	}

	void SetClipNear(float p0)
	{
	}

	void SetFOV(float p0)
	{
	}

	void StopFade()
	{
	}
}
