/**
 * A wheel as the vehicle physics sees it: mass, radius, mounting position and the mesh that shows
 * it.
 */
public interface IWV_Wheel
{
	public float GetMass();
	public float GetRadius();
	public Vector GetPosition();
	public MeshObject GetMesh();
	public void Visualize( float fRotation, float fTurn, float fHeight );
	public void delete();
}
