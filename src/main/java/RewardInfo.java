/**
 * Describes one reward read from a keyword tree, decides through game expressions whether it is
 * due, and grants it. LoadParams fills the fields from child keywords. IsReadyToGive checks the
 * reward condition together with a flag variable named after the reward ID. Give sets that flag
 * unless the reward is reusable, then hands out a part, car, cash or rollback point according to
 * the type. Material rewards go straight to the current player; nonmaterial ones are added to the
 * tune shop or car dealer and set the item's variable to 1.
 */
public
class RewardInfo
{
	/**
	 * Type codes produced by GetRewardType; an m_nType of -1 means unset or unknown and matches no
	 * case in Give.
	 */
	final static	int		_TYPE_PART				=	1;		
	final static	int		_TYPE_CAR				=	2;		
	final static	int		_TYPE_CASH				=	3;		
	final static	int		_TYPE_ROLLBACKPOINT 	=	4;		

			String	m_sCondition					=	null;	
			String	m_sLastFinishedRaceCond			=	null;	
	public	String	m_sInfo							=	null;	
	public	String	m_sAdditionalInfo				=	null;	
			String	m_sID							=	null;	
			String	m_sCategory						=	null;	
			int		m_nType							=	-1;		
			int		m_nWinCash						=	0;		
	public	String	m_sItem							=	null;   
			/**
			 * When false, Give sets the ID variable to 1, and EvaluateCondition then refuses while
			 * that variable equals 1.
			 */
			boolean	m_bReusable						=	false;  
	public  boolean m_bShow                         =	true;   
	/**
	 * Derived from Category: 1 for "material" in any case, 0 otherwise, whereas Give compares
	 * m_sCategory case-sensitively.
	 */
	public  int     m_nMaterial						=	1;   
	
	private String m_sVisScript						=	null;	
	/**
	 * When non-empty, Give also sets this variable to 1.
	 */
	public	String	m_sChampVar						=	"";  
	
	String	GetID()
	{
		return m_sID; 
	}
	
	RewardInfo( String	sID )
	{
		m_sID	=	sID;
	}
	boolean ShouldShow() {
		return m_bShow; 
	}
	
	String	GetVisScriptPath()
	{
		return m_sVisScript;
	}
	public 
	boolean LoadParams( ParseKeyword cRoot )
	{ 
		// Children are handled in order, so a later keyword overwrites an earlier one; e.g.
		// RewardItem followed by Randomize leaves the random pick in m_sItem. Unrecognised
		// keywords are ignored, and the method returns true in every case.
		for ( ParseKeyword cKey = cRoot.GetChild();cKey!=null;cKey = cKey.GetNext() )
		{
			if ( cKey.Equals("RewardCondition") )
			{
				m_sCondition	=	cKey.GetSParam( 0 );
			}
			else
			if ( cKey.Equals("LastFinishedRaceCond") )
			{
				m_sLastFinishedRaceCond	=	cKey.GetSParam( 0 );
			}
			else
			if ( cKey.Equals("Info") )
			{
				m_sInfo	=	cKey.GetSParam( 0 );
			}
			else
			if ( cKey.Equals("AdditionalInfo") )
			{
				m_sAdditionalInfo	=	cKey.GetSParam( 0 );
			}
			else
			if ( cKey.Equals("Type") )
			{
				m_nType	=	GetRewardType( cKey.GetSParam(0) );
			}
			else 
			if ( cKey.Equals("RewardItem") )
			{
				m_sItem	=	cKey.GetSParam( 0 );
			}
			else 
			if ( cKey.Equals("Reusable") )
			{
				// Any value other than 1 counts as not reusable.
				m_bReusable	=	cKey.GetIParam( 0 )==1;
			}
			else 
			if ( cKey.Equals("Category") )
			{
				
				m_sCategory	=	cKey.GetSParam( 0 );
				if ( m_sCategory.equalsIgnoreCase("material") )
					m_nMaterial = 1;
				else	m_nMaterial = 0;
			}
			else 
			if ( cKey.Equals("Randomize") )
			{
				
				m_sItem	=	RandomItem( cKey );
			}
			else 
			if ( cKey.Equals("VisScript") )
			{
				
				m_sVisScript	=	cKey.GetSParam( 0 );
			}
			else 
			if ( cKey.Equals("SetParam") )
			{
				GameObject.SetMemberValueFor(this,cKey.GetSParam(0),cKey.GetSParam(1));
			}
		}
		return true;
	}
	
	/**
	 * Collects the RewardItem children of the Randomize keyword and picks one by an index drawn
	 * from GetRandom(0, size-1); three items give the range 0 to 2. With no items the range is 0
	 * to -1 and null is returned whatever index comes back.
	 */
	String RandomItem( ParseKeyword cRoot )
	{
		ParseKeyword cKey = null;
		java.util.Vector	 vItems		= new java.util.Vector();
		int			 i		= 0;
		
		for ( cKey = cRoot.GetChild();cKey!=null;cKey = cKey.GetNext() )
		{
			if ( cKey.Equals("RewardItem") )
				vItems.addElement( cKey.GetSParam( 0 ) );	
		}
		
		i	=		Randomizer.GetRandom( 0,vItems.size()-1 );
		String sItem = null;
		if ( i >= 0 && vItems.size() > 0 )		
		{
			sItem	=	(String) vItems.elementAt( i );			
		}
		vItems.clear();
		
		return	sItem;
	}
	
	int GetRewardType(	String sTypeName )
	{
		// Only exact lowercase names match; anything else is logged as an error and yields -1.
		if( sTypeName.equals("part") ) 
		return _TYPE_PART; 
		else
		if ( sTypeName.equals("car") )
		return _TYPE_CAR; 
		else
		if ( sTypeName.equals("cash") )
		return _TYPE_CASH;
		else
		if ( sTypeName.equals("rollbackpoint") )
		return _TYPE_ROLLBACKPOINT;
		GameObject.CrashLogErrorD( "unknown reward type");

		return -1;
	}
	
	public 
	boolean	ParamsLoaded()
	{
		return true;
	}
						
	/**
	 * The ID flag and the championship variable are set before the type-specific grant, so they
	 * stay set even when the item lookup fails and only a warning is logged.
	 */
	public void Give()
	{
			if ( !m_bReusable )
			GameObject.EvaluateExpression(m_sID+":=1"); 					
			
			
			
			if ( !m_sChampVar.equalsIgnoreCase("") )
			GameObject.EvaluateExpression(m_sChampVar+":=1"); 					
			
			switch( m_nType )
			{
				case	_TYPE_PART:
						if ( m_sCategory.equals("material") )
						{
							ICarPart cPart	=	RallyGame.GetGameLogic().FindPart(m_sItem);

							if ( cPart != null )
							RallyGame.ms_CurrentPlayer.GivePart( cPart );
							else GameObject.CrashLogWarning("Can't give part "+m_sItem);		
						}
						else
						if ( m_sCategory.equals("nonmaterial") )
						{
							// The tune shop is extended only when it lacks the part, but the item
							// variable is set to 1 in every nonmaterial case.
							if ( RallyGame.ms_TuneShop.FindPart(m_sItem) == null )
							{
								ICarPart cPart	=	RallyGame.GetGameLogic().FindPart(m_sItem);
								
								if ( cPart != null && RallyGame.ms_TuneShop.FindPart(cPart.GetID())==null )								
								RallyGame.ms_TuneShop.AddPart( cPart );
								else GameObject.CrashLogWarning("Can't add (to tune shop) part "+m_sItem);
							}
							GameObject.EvaluateExpression(m_sItem + ":=1");
						}
						break;
					
				case	_TYPE_CAR:
						GameObject.CrashLogInfo( "Giving car "+m_sItem);
						if ( m_sCategory.equals("material") )
						{
							CarInfo cCar	=	RallyGame.GetGameLogic().FindCar(m_sItem);
							if ( cCar != null )
							RallyGame.ms_CurrentPlayer.GiveCar( cCar );
							else GameObject.CrashLogWarning("Can't give car "+m_sItem);		
						}
						else
						if ( m_sCategory.equals("nonmaterial") )
						{
							if ( RallyGame.ms_CarDealer.FindCar(m_sItem) == null )
							{
								CarInfo cCar		=	RallyGame.GetGameLogic().FindCar(m_sItem);
								
								if ( cCar != null )								
								RallyGame.ms_CarDealer.AddCar( cCar  );
								else GameObject.CrashLogWarning("Can't add (to car dealer) car "+m_sItem);
							}
							GameObject.EvaluateExpression(m_sItem + ":=1");
						}
						break;
	
				case	_TYPE_CASH:	
							// Custom cash pays the post-race menu's win amount only when that menu
							// is the current UI, then stores the paid amount as text in m_sItem;
							// e.g. 2500 becomes "2500", so a later Give takes the fixed-amount
							// branch.
							if ( m_sItem.equalsIgnoreCase( "custom" ) )
							{
								
								GameObject.CrashLogInfo( "Giving custom cash ");
								if( RallyGame.s_cMenuModule.GetCurrentUI() instanceof MenuPostRace )
								{
									MenuPostRace menu = (MenuPostRace)RallyGame.s_cMenuModule.GetCurrentUI();
									RallyGame.ms_CurrentPlayer.GiveCash( menu.m_nWinCash );
									m_sItem = String.valueOf( menu.m_nWinCash );
	 
								}	
							}
							else
							{								
								// Any item other than "custom" must parse as an integer; e.g.
								// "500" gives 500 cash.
								GameObject.CrashLogInfo( "Giving cash "+Integer.parseInt( m_sItem ));
								RallyGame.ms_CurrentPlayer.GiveCash( Integer.parseInt( m_sItem ));
								
							}	
							break;
							
				case _TYPE_ROLLBACKPOINT:
							RallyGame.ms_CurrentPlayer.SaveRollbackPoint( m_sAdditionalInfo );
							break;
			}	
			
			
			
	}
	
	
	/**
	 * Works from the stored condition: returns true only when it evaluates to 1 and the ID
	 * variable does not evaluate to 1, and reusable rewards also need the last-finished-race
	 * condition to evaluate to 1. Results are truncated to int before comparing, and with no
	 * condition the result is false.
	 */
	public boolean EvaluateCondition( String sCondition )
	{
		if ( m_sCondition != null )
		{
			int nResult					=	(int) GameObject.EvaluateExpression( m_sCondition );
			
			
			int	nGiven					=	(int) GameObject.EvaluateExpression( m_sID	);
			
			if ( m_bReusable )
			{
				int nLastRaceFinished	=	(int) GameObject.EvaluateExpression( m_sLastFinishedRaceCond	);
				if ( nResult == 1 && nGiven != 1 && nLastRaceFinished == 1 )
				return true;	
				else return false;
			}
			else
			{
				if ( nResult == 1 && nGiven != 1 )
				return true;	
				else return false;
			}
		}
		return false;
	}
	
	public boolean IsReadyToGive()
	{
		return EvaluateCondition( m_sCondition );	
	}
	
	
	public String getInfo() {
		// Builds the text key from the ID, e.g. "r1" becomes "&r1_INFO&".
		return Text.Get("&" + m_sID + "_INFO&");
	}
}
