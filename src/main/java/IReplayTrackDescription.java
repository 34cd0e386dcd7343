/**
 * The track as the replay cameras see it: a chain of points, each given the camera tag that films
 * the cars there (ReplayCameraManager fills these in).
 */
public interface IReplayTrackDescription
{
	public int GetPointsCount();

	public Vector GetPointPos(int iPointIndex);

	public boolean IsLooped();

	public ReplayCameraTag GetPointNearestCamera(int iPointIndex);

	public void SetPointNearestCamera(int iPointIndex, ReplayCameraTag cCameraTag);
}
