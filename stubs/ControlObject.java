// Stand-in for the absent native engine: ControlObject.
public class ControlObject extends GameObject
{


	void ClearFlag(int p0)
	{
	}

	void DetachFromParent()
	{
	}

	void EnableRendering(boolean p0)
	{
	}

	void FromUpForwardPos(Vector p0, Vector p1, Vector p2)
	{
	}

	Vector GetForwardVector()
	{
		return null;
	}

	void GetForwardVector(Vector p0)
	{
	}

	Vector GetLeftVector()
	{
		return null;
	}

	void GetLeftVector(Vector p0)
	{
	}

	Vector GetLeftVectorVolatile()
	{
		return null;
	}

	ControlObject GetParent()
	{
		return null;
	}

	Vector GetPosition()
	{
		return null;
	}

	void GetPosition(Vector p0)
	{
	}

	Vector GetPositionVectorVolatile()
	{
		return null;
	}

	Vector GetUpVector()
	{
		return null;
	}

	void GetUpVector(Vector p0)
	{
	}

	boolean IsAssignable(String p0)
	{
		return false;
	}

	void SetEditorAttribute(String p0, ControlObject p1)
	{
	}

	void SetFlag(int p0)
	{
	}

	void SetPhysicsActive(boolean p0)
	{
	}

	void SetPhysicsType(int p0)
	{
	}

	void SetPhysicsType(int p0, int p1)
	{
	}

	void SetPosition(Vector p0)
	{
	}

	void SetPosition(int p0, int p1, int p2)
	{
	}

	void SetScale(Vector p0)
	{
	}

	void SetScale(float p0, float p1, float p2)
	{
	}

	void SetScale(int p0, int p1, int p2)
	{
	}
}
