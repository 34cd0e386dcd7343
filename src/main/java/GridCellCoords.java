/**
 * One cell of the car's damage grid that a part occupies, with the share of the cell the part
 * takes.
 */
public class GridCellCoords implements ISaveGame
{
	/**
	 * Cell indexes along the three axes of the damage grid; the membership defaults to 1.0, the
	 * whole cell.
	 */
	public int m_nX = 0;
	public int m_nY = 0;
	public int m_nZ = 0;
	public float m_fMembership = 1.0f;

	public GridCellCoords()
	{
	}

	public GridCellCoords( int nX, int nY, int nZ, float fMembership )
	{
		m_nX = nX;
		m_nY = nY;
		m_nZ = nZ;
		m_fMembership = fMembership;
	}

	/**
	 * Writes one _CHK_CAR_PART chunk holding X, Y, Z and then the membership; SGLoadChunk reads
	 * them back in that same order.
	 */
	public void SGSaveChunk( FileChunk cFCParent )
	{
		FileChunk.Log("[GridCellCoords.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CAR_PART, cFCParent);

		cFC.SaveInt(m_nX);
		cFC.SaveInt(m_nY);
		cFC.SaveInt(m_nZ);
		cFC.SaveFloat(m_fMembership);

		cFC.delete();
	}

	public void SGLoadChunk( FileChunk cFCParent )
	{
		FileChunk.Log("[GridCellCoords.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cFCParent);
		// If the next chunk has another ID, every field keeps its value, but the chunk is still
		// deleted.
		if( cFC.GetID() == EXRSGChunks._CHK_CAR_PART )
		{
			m_nX = cFC.LoadInt();
			m_nY = cFC.LoadInt();
			m_nZ = cFC.LoadInt();
			m_fMembership = cFC.LoadFloat();
		}
		cFC.delete();
	}

	public void SGUpdate()
	{
	}
}
