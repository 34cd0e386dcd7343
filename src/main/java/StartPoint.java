/**
 * The track point at the start line; TrackDescriptionNormal starts the track chain and its
 * checkpoints here, and the cars are lined up behind it.
 */
public class StartPoint extends TrackPoint
{
}
