/**
 * Editor-placed replay camera marker drawn with a camera mesh. It holds public zoom settings: mode
 * constants 0–2, near and far FOV and distance, zoom timing, and on-screen car size.
 * ReplayCameraManager reads m_cStartRange to anchor the camera to a track point, and
 * DefineVisualisation draws a debug arrow for it.
 */
public abstract class ReplayCameraTag extends EditorRenderableObject
{
	public static final int CAM_MODE_CONSTANT_ZOOM = 0;
	public static final int CAM_MODE_FADE_ZOOM = 1;
	public static final int CAM_MODE_FOV_ZOOM = 2;

	ReplayCameraTag()
	{
		iRenderType			= 0;
		EditorMeshName		= "data\\interface\\kamera.3da";
	}

	public boolean UpdateDataByMatrix()
	{
		return false;
	}
		
	public boolean UpdateMatrixByData()
	{
		return false;
	}

	public int		m_iCameraMode			= 0;

	public float	m_fMaxFOVSpeed			= 360.0f;
	public float	m_fStartCarOnScreen			= 0.25f;

	public float	m_fZoomStartTime				= 1.0f;
	public float	m_fEndZoomCarOnScreen					= 0.125f;

	public float	m_fZoomDuration					= 1.0f;

	public float	m_fNearFOV				= 75.0f;
	public float	m_fNearDistance			= 200.0f;
	public float	m_fFarFOV				= 45.0f;
	public float	m_fFarDistance			= 6000.0f;

	public ReplayRangeTag m_cStartRange	= null;

	public static void DefineVisualisation()
	{
		DefineDebugArrow("m_cStartRange",Vector.GiveTemp(0,1,0),true);
	}
};
