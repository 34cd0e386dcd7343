/**
 * A map marker that starts the range of a replay camera: the track point nearest to it gets the
 * camera whose m_cStartRange it is, and the points after it keep that camera up to the next range
 * (ReplayCameraManager).
 */
public class ReplayRangeTag extends EditorRenderableObject
{
}
