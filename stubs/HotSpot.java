// Stand-in for the absent native engine: HotSpot, an editor trigger sphere.
public class HotSpot extends EditorRenderableObject
{
	public float fRadius;
	public float fRadius2;
}
