// Stand-in for the absent native engine: Sensor, a trigger sensor.
public class Sensor extends EditorRenderableObject
{
}
