/**
 * A map object listing the objects that were placed only for filming the track's movies. The race
 * hides them (HideObjects): "MovieActorHidder" + the track name for one track, or
 * "MovieActorHidderALL" for all tracks of the map.
 */
public class MovieActorHidder extends EditorRenderableObject
{
	/**
	 * The objects to hide, set in the map.
	 */
	public GameObject[] aObjectsToHide = null;

	void HideObjects()
	{
		if (aObjectsToHide == null)
			return;

		for (int i = 0; i < aObjectsToHide.length; i++)
		{
			GameObject cObj = aObjectsToHide[i];
			if (cObj == null)
				continue;
			if (cObj instanceof ControlObject)
				((ControlObject)cObj).EnableRendering(false);
			cObj.DeactivateOnModule();
		}
	}
}
