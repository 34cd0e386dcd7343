/**
 * One arrow in front of the camera pointing at a nearby opponent (NearestEnemyPointerContainer
 * places it). The arrow is a mesh of the race module, faded with the distance to the opponent.
 */
public class NearestEnemyPointer
{
	/**
	 * Size of every arrow; the camera settings change it for all of them.
	 */
	static float _ENEMY_POINTER_SCALE = 1.0f;

	MeshObject m_Object = null;

	NearestEnemyPointer(String sMeshName, Module cModule, String sName)
	{
		m_Object = (MeshObject)cModule.CreateObjectNoInit("MeshObject");
		m_Object.MeshName = sMeshName;
		m_Object.SetName(sName);
		m_Object.InitObject();
		m_Object.ActivateOnModule();
		m_Object.EnableRendering(false);
	}

	void Show(boolean bShow)
	{
		m_Object.EnableRendering(bShow);
	}

	void SetAlpha(float fAlpha)
	{
		m_Object.SetMeshAttribute4f(1, 1, 1, fAlpha);
	}

	void FromUpForwardPos(Vector vUp, Vector vForward, Vector vPos)
	{
		m_Object.FromUpForwardPos(vUp, vForward, vPos);
		m_Object.SetScale(_ENEMY_POINTER_SCALE, _ENEMY_POINTER_SCALE, _ENEMY_POINTER_SCALE);
	}
}
