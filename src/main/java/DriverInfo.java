import java.util.HashMap;

public class DriverInfo
{
	CarInfo		m_CarInfo					=	null;		//pointer to selected car //<<quick hack references memory of previously created car, when car is changed
	CarInfo		m_CarInfoReplay				=	null;		//Copy of selected car for replays //<<quick hack saves car data from memory of previously created car
	
	HashMap		m_aPartsSlotsReplay;		//taken parts slot ids (car model may change)
	
	EDriverType	m_DriverType				=	new	EDriverType( 0 );	//who controls car?	
	String		m_sName						=	"John Dough";								//Driver's name
	float		m_fFakeAIDeviation			=	0;											//fake that AI is falling behind 
	float		m_fFakeAIDeviationConst		=	0;											//constant value added to m_fFakeAIDeviation
	boolean		m_bDead						=	false;										//is dead?
	int			m_nPlaceTaken				=	0;											//taken place
	float		m_fRaceTime					=	0;											//actual race time
	/**
	 * Split screen positions and controller indices are zero-based.
	 */
	int			m_nSplitScreenPos			=	0;											//split screen position {0,1,2..}
	int			m_nController				=	0;											//which controller does he use {0,1,2...}
	String		m_sRaceFromFile				=	null;										//Race config from file 

	/**
	 * This always reports ready.
	 */
	boolean IsReadyToRace()
	{

		return true;
	}				//is ready to race?


	/**
	 * This reads fields in the same order MsgPack writes them. Only the name is carried.
	 */
	public void MsgUnpack( GameObject cMsgObj)
	{
		//Message unpacking
		m_sName		= (String)cMsgObj.MessageUnPackString();
	}

	public void MsgPack( GameObject cMsgObj )
	{
		//MessagePacking
		cMsgObj.MessagePackString(m_sName);
	}

	
	/**
	 * Driver type 0 counts as human and 1 as AI. Any other value is neither.
	 */
	boolean IsHuman()
	{
		if( m_DriverType.nValue == 0 )
			return true;
		return false;
	}
	
	boolean IsAI()
	{
		if( m_DriverType.nValue == 1 )
			return true;
		return false;
	}
	
}
