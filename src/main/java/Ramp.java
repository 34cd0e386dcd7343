/**
 * Adds no members; it is a MeshObject under its own class name.
 */
public class Ramp extends MeshObject
{
}
