/**
 * The grid place given to one player of a network race; 0 until a place is drawn.
 */
public class StartPosition
{
	int m_nOwnerHostId = -1;
	int m_nPosition = 0;

	StartPosition(int nOwnerHostId)
	{
		m_nOwnerHostId = nOwnerHostId;
	}

	int GetOwnerHostId()
	{
		return m_nOwnerHostId;
	}

	int GetPosition()
	{
		return m_nPosition;
	}

	void SetPosition(int nPosition)
	{
		m_nPosition = nPosition;
	}

	public String toString()
	{
		return m_nOwnerHostId + ":" + m_nPosition;
	}
}
