// Stand-in for the absent native engine: EditorRenderableObject.
public class EditorRenderableObject extends ControlObject
{
	public String EditorMeshName;
	public int iRenderType;

	void CallMethodEveryMinMax(String p0, float p1, float p2)
	{
	}

	void DetachFromParentAndKeepWorldPos()
	{
	}

	void GetScale()
	{
	}

	void SetFlags(int p0)
	{
	}
}
