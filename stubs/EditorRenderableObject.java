// Stand-in for the absent native engine: EditorRenderableObject, a helper object that only the
// editor draws (points, tags, emitters).
public class EditorRenderableObject extends ControlObject
{
	public String EditorMeshName;
	public int iRenderType;

	Vector GetScale()
	{
		return new Vector(m_vEngineScale);
	}

	void SetFlags(int nFlags)
	{
		m_nEngineFlags = nFlags;
	}

	void DetachFromParentAndKeepWorldPos()
	{
		DetachFromParent();
	}
}
