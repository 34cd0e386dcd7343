/**
 * A place on a freestyle map where a car is set down at the start; the n-th spawn point takes
 * the n-th starting car.
 */
public class SpawnPoint extends EditorRenderableObject
{
}
