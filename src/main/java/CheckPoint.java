public class CheckPoint extends TrackPoint {
//-----------------------------------------------------------------------------
	CheckPoint() {
		EditorMeshName = "data\\interface\\CheckpointDummy.3da";
		sHelperMesh = "data\\interface\\CheckpointDummy.3da";
        m_bCheckPoint = true;
		float m_fBestAITime = 1E10F;
	}
//-----------------------------------------------------------------------------
	public	float fScale = 2.0f;	// shape is proportional to height... and then each checkpoint width value is multiplied by fScale)
	float	m_fBestAITime = 10.0e9f;
	float	GetCheckPointGate() {
		return GetScale().fX * fScale;
	}
}
