/**
 * Editor property of a TrackPoint (its aPilotInfo array): a co-driver note placed on the track.
 * The map stores it; the game only tests whether a point carries any.
 */
public class PilotInfo
{
}
