/**
 * Runs one car's side of a timed race of type 1. Init tags the race type after the parent setup,
 * Start sets the slide scales and hides the progress bar for a human driver, and UpdateHUD counts
 * down from the race's maximum time. When that countdown goes below zero, an unfinished driver is
 * finished with zero score, and the lap clock and remaining-time labels are refreshed.
 */
public class DrifftingRaceCarTracer extends NormalRaceCarTracer
{
	
	float		m_fRaceTime = 0.0f;
	
	public boolean Is( int nType )
	{
		// Matches only the type set in Init, so Init must run first.
		if( nType == m_nRaceType )
			return true;
				
		return false;		
	}
	
	public void Init( CarInRace cCar )
	{
		super.Init( cCar );
		
		m_nRaceType = 1;
	}
	
	public void Start()
	{
		super.Start();
		
		m_Car.m_fSlideFrontScale = 0.7f;
		m_Car.m_fSlideRearScale = 0.5f;
		
		if( m_Car.GetDriver() == null )				return;
		
		if( m_Car.GetDriver().GetDriverInfo().IsHuman() == false ) return;
	
		HUD cHUD = m_Car.GetHUD();
		
		if( cHUD != null )
		{
			UIProgressBar cBar = (UIProgressBar)cHUD.GetElem("ID_PROGRESS");
			cBar.SetAlphaForAll(0.0f);
			
		}

	}
	
	public boolean CanChangeSlideFactor()
	{
		// Any call overwrites the 0.7 and 0.5 scales set in Start with 0.6 and 0.3, yet still
		// answers false.
		m_Car.m_fSlideFrontScale = 0.6f;
		m_Car.m_fSlideRearScale = 0.3f;
		
		return false;
	}
	
	public boolean IsAIActive()
	{
		if( m_Car.GetDriver().m_bFinishedRace == true )
			return false;
		
		return true;
	}
	
	void UpdateHUD()	{

		HUD cHUD = GetHUD();
		
		if( cHUD != null )
		{
			super.UpdateHUD();
		}
		
		float fTime = m_Car.GetDriver().GetRace().GetClock().GetRaceTime();
		
		// Remaining time, for example 120 maximum minus 30 elapsed gives 90.
		m_fRaceTime = m_Car.GetDriver().GetRace().GetRaceInfo().m_fRaceMaxTime - fTime;
		
		if( m_fRaceTime < 0 ) //race is over!
			if( m_Car.GetDriver().GetFinishedRace() == false )
			{
				m_Car.GetDriver().m_fScore = 0;
				m_Car.GetDriver().m_fTmpScore = 0;
				
				m_Car.GetDriver().GetRace().DriverFinishedTheRace( m_Car.GetDriver(), false );
	}
		
		//update all HUD elements
		if( m_fRaceTime != 0 )
		{	
			
			if( m_fLapStartTime == -1 )
				m_fLapStartTime= 0;
			
			if( m_Car.GetDriver().GetFinishedRace() == true )
			{
								
				if( cHUD != null )
					cHUD.UpdateLapClock( RaceTimer.CalculateTimeAsVector(100) );
	}
			else
			{
				m_fCurrLapTime = (float)fTime-m_fLapStartTime;
	
				if( cHUD != null )
					cHUD.UpdateLapClock(RaceTimer.CalculateTimeAsVector(m_fCurrLapTime) );
	
			}
			
			if( cHUD != null )
			{
				UIStatic cStatic = (UIStatic)cHUD.GetElem("ID_LABEL_A_RACE");
				cStatic.SetText( "&HudTimeToRaceEndLabel&" );
				
				if( m_fRaceTime < 0 )
				{
					// Clamped so the display shows zero rather than negative time.
					m_fRaceTime = 0;
				}
				
				cHUD.UpdateRaceTime( RaceTimer.CalculateTimeAsVector(m_fRaceTime) );
			}
		}
	}
}
