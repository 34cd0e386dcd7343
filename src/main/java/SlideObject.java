/**
 * Mesh object that sets one fixed collision flag value when created.
 */
public class SlideObject extends MeshObject
{

    public void OnCreate()
    {
    	SetCollFlags(268435456);
    }
}
