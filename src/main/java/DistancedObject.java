/**
 * Mesh object that calls ActivateOnModuleGridIndependent right after the base OnCreate.
 */
public class DistancedObject extends MeshObject
{
    public void OnCreate()
    {
        super.OnCreate();
        ActivateOnModuleGridIndependent();
    }
}
