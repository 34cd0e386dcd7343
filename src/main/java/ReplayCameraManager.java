// replay camera manager--- contains functions nessessary to generate connections between camera tags
// generate on demand mapping between track points and nearest camera.

class ReplayCameraManager {
	TrackModule		m_cTrackModule=null;
	
	static final int REPLAY_TAGS_CONNECTIONS_MARKER = 1001;

	ReplayCameraManager( TrackModule cTrackModule ) {
		m_cTrackModule=cTrackModule;
	}

	void Initialize() {
		GenerateReplayTagsConnection();
	}

	/**
	 * If any camera tag has a start range tag, each range tag is snapped to its nearest track
	 * point, that point gets the tag's camera, and cameras then spread along the track. Otherwise
	 * this falls back to a radius search for each point. Returns false when there are no tags or
	 * when the race tracer does not implement IReplayTrackDescription.
	 */
	private boolean GenerateReplayTagsConnection() {
		GameObject cameraTags[] = GameObject.GetObjectsFromClassModule("ReplayCameraTag",m_cTrackModule);
		if (cameraTags.length == 0) {
			GameObject.CrashLogError("[ReplayManager]There are no replayCamTags!!!\n");
			return false;
		}
		java.util.Vector rangeTags = new java.util.Vector();
		// Runs parallel to rangeTags: element i is the camera tag whose start range is element i
		// of rangeTags.
		java.util.Vector rangeTagsStartCams = new java.util.Vector();
		for (int i = 0; i < cameraTags.length; i++) {
			ReplayRangeTag tag = ((ReplayCameraTag)(cameraTags[i])).m_cStartRange;
			if (tag != null) {
				rangeTags.add(tag);
				rangeTagsStartCams.add(cameraTags[i]);
			}
		}
		//start single procedure for connection of tags with no RangeTags
		if (rangeTags.size() == 0)
			return GenerateReplayTagsConnectionWithoutRangeTags();

		IReplayTrackDescription cTrackDesc = null;
		IRaceTracer cTracer = m_cTrackModule.GetRace().GetRaceTracer();
		if (cTracer instanceof IReplayTrackDescription)
			cTrackDesc = (IReplayTrackDescription)cTracer;
		if (cTrackDesc == null)
			return false;

		int iPointsCount = cTrackDesc.GetPointsCount();
		Vector avTrackPoints[] = null;
		if (iPointsCount != 0) {
			avTrackPoints = new Vector[iPointsCount];
			for (int i = 0; i < iPointsCount; i++) {
				avTrackPoints[i] = new Vector(cTrackDesc.GetPointPos(i));
				// Track points take the terrain height at their X,Z, so distances are compared at
				// ground level.
				avTrackPoints[i].fY = m_cTrackModule.TerrainHeight(avTrackPoints[i].fX, avTrackPoints[i].fZ);
			}
		}

		for (int i = 0; i < rangeTags.size(); i++) {
			Object cTag = rangeTags.elementAt(i);
			if (!(cTag instanceof ReplayRangeTag))
				GameObject.CrashLogError("cTag not ReplayRangeTag <"+cTag.getClass().getName()+"> <"+((GameObject)cTag).GetUniqueID()+">\n");
			else {
				Vector vPos = ((ReplayRangeTag)cTag).GetPosition();
				if (vPos == null)
					GameObject.CrashLogError("cTag == null!\n");
				int iNearestTrackPoint = FindNearestPointToRangeTag(avTrackPoints, vPos);
				cTrackDesc.SetPointNearestCamera(iNearestTrackPoint, (ReplayCameraTag)rangeTagsStartCams.elementAt(i));
			}
		}


		//propagate cameras
		ReplayCameraTag cCurrentCameraTag = null;
		//traverse points looking for the nearest camera at previous point, propagate nearest camera
		for (int i = 0; i < iPointsCount; i++)
		{
			// Forward fill: a point with no camera inherits the last camera seen. For 10 points
			// with cameras at 3 and 7, points 0–2 stay empty, 3–6 get camera 3 and 7–9 get camera
			// 7.
			ReplayCameraTag cTag = cTrackDesc.GetPointNearestCamera(i);
			if (cTag == null)
				cTrackDesc.SetPointNearestCamera(i, cCurrentCameraTag);
			else
				cCurrentCameraTag = cTag;
		}
		//in looped track, the nearest camera at last point will be propagated
		if (cTrackDesc.IsLooped()) {
			// On a looped track, leading empty points wrap around and take the last point's
			// camera. In the example above, points 0–2 get camera 7; the loop stops at the first
			// point that already has a camera.
			cCurrentCameraTag = cTrackDesc.GetPointNearestCamera(iPointsCount-1);
			for (int i = 0; i < iPointsCount; i++) {
				ReplayCameraTag cTag = cTrackDesc.GetPointNearestCamera(i);
				if (cTag != null)
					return true;
				cTrackDesc.SetPointNearestCamera(i, cCurrentCameraTag);
			}
		}
		else
			//traverse points looking for first nearest camera, propoagate it at previous points
			for (int i = 0; i < iPointsCount; i++) {
				// On an open track, leading empty points take the first camera found, so in the
				// example points 0–2 get camera 3.
				ReplayCameraTag cTag = cTrackDesc.GetPointNearestCamera(i);
				if (cTag != null) {
					cCurrentCameraTag = cTag;
					for (int j = 0; j < i; j++)
						cTrackDesc.SetPointNearestCamera(j, cCurrentCameraTag);
					break;
				}
			}

		return true;
	}

	/**
	 * Compares squared distances, which give the same nearest point as true distances without a
	 * square root. Ties keep the lower index, and a null array returns -1.
	 */
	private int FindNearestPointToRangeTag(Vector[] points, Vector point)
	{
		if (points == null)
			return -1;
		int nearest = 0;
		float sqrDist = point.Distance2(points[0]);
		for (int i = 1; i < points.length; i++){
			float tempDist = point.Distance2(points[i]);
			if (tempDist < sqrDist){
				sqrDist = tempDist;
				nearest = i;
			}
		}
		return nearest;
	}

	/**
	 * Each track point gets the closest camera tag found within a search radius. The radius starts
	 * at 3000 and grows by 1.3 times per empty search, for example 3000, 3900, 5070. This runs
	 * only when no camera tag has a range tag.
	 */
	private boolean GenerateReplayTagsConnectionWithoutRangeTags()
	{
		GameObject cameraTags[] = GameObject.GetObjectsFromClassModule("ReplayCameraTag",m_cTrackModule);
		if (cameraTags.length == 0) {
			GameObject.CrashLogError("[ReplayCameraManager.GenerateReplayTagsConnectionWithoutRangeTags] There are no replayCamTags!\n");
			return false;
		}
		//find corresponding tracer
		IReplayTrackDescription cTrackDesc = null;
		IRaceTracer cTracer = m_cTrackModule.GetRace().GetRaceTracer();
		if (cTracer instanceof IReplayTrackDescription)
			cTrackDesc = (IReplayTrackDescription)cTracer;
		if (cTrackDesc == null)
			return false;

		// the search range keeps its widened value for the following points
		float fSuccessSearchRange = 3000.0f;
		int iPointsCount = cTrackDesc.GetPointsCount();
		for (int i=0;i<iPointsCount;i++) {
			Vector vPointPosition = cTrackDesc.GetPointPos(i);
			vPointPosition.fY = m_cTrackModule.TerrainHeight(vPointPosition.fX, vPointPosition.fZ);
			for (;;fSuccessSearchRange*=1.3f) {
				GameObject acTags[] = null;
				acTags = m_cTrackModule.GetObjectsInRadiusFromClass(vPointPosition, fSuccessSearchRange, "ReplayCameraTag");
				//if no camera in this search range then search again with a wider range, else determine nearest one
				if (acTags.length > 0) {
					int iNearest = 0;
					// Ties keep the first tag in the array that was returned.
					float fDist = vPointPosition.Distance(((ReplayCameraTag)acTags[0]).GetPositionVectorVolatile());
					for (int j = 1; j < acTags.length; j++){
						float fTempDist = vPointPosition.Distance(((ReplayCameraTag)acTags[j]).GetPositionVectorVolatile());
						if (fTempDist < fDist){
							fDist = fTempDist;
							iNearest = j;
						}
					}
					cTrackDesc.SetPointNearestCamera(i, (ReplayCameraTag)acTags[iNearest]);
					break;
				}
			}
		}
		return true;
	}

}
