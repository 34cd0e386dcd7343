/**
 * The network race with its spectator: a player without a car in the race (or one who opens the
 * spectator screen, MenuSpectate) watches the drivers through a Spectator and a HUD of its own,
 * whose driver is the one being watched.
 */
public class RaceNet extends RaceNetBaseHud implements IHUDOwner
{
	Spectator	m_cSpectator = null;
	HUD			m_cSpectatorHUD = null;
	/**
	 * The local player watches the race because he has no car in it.
	 */
	boolean		m_bSpectating = false;

	/**
	 * The spectator HUD lives as long as the race: the drivers turn to it whenever the car they
	 * watch goes away. A dedicated server shows nothing.
	 */
	public void OnCreate()
	{
		super.OnCreate();
		if( !IsDedicatedServer() )
		{
			m_cSpectatorHUD = (HUD)CreateObject( "HUD" );
			m_cSpectatorHUD.InitInGame( m_Module, this, true );
			m_cSpectatorHUD.SetNumberOfLaps( GetRaceInfo().GetLapsCount() );
			m_cSpectatorHUD.Hide();
		}
	}

	public void OnDestroy()
	{
		StopSpectating();
		super.OnDestroy();
		if( m_cSpectatorHUD != null )
		{
			m_cSpectatorHUD.Remove();
			m_cSpectatorHUD.delete();
			m_cSpectatorHUD = null;
		}
	}

	void StopSpectating()
	{
		m_bSpectating = false;
		if( m_cSpectator != null )
		{
			m_cSpectator.delete();
			m_cSpectator = null;
		}
	}

	boolean IsSpectator()
	{
		return m_bSpectating && m_cSpectator != null;
	}

	Spectator GetSpectator()
	{
		return m_cSpectator;
	}

	HUD GetSpectatorHUD()
	{
		return m_cSpectatorHUD;
	}

	/**
	 * The car of the watched driver, for the spectator HUD.
	 */
	public CarInRace GetCar()
	{
		if( m_cSpectator == null || m_cSpectator.GetCurrObservedDriver() == null )
			return null;
		return m_cSpectator.GetCurrObservedDriver().GetCar();
	}

	/**
	 * Starts watching the race from the leader.
	 */
	void CreateSpectator()
	{
		if( m_cSpectator == null )
			m_cSpectator = (Spectator)CreateObject( "Spectator" );
		m_cSpectator.StartTrackingCar();
	}

	/**
	 * A player who races stops watching; a spectator keeps his spectator.
	 */
	void DeleteSpectator()
	{
		if( IsSpectator() || m_cSpectator == null )
			return;
		m_cSpectator.delete();
		m_cSpectator = null;
	}

	void StartSpectating()
	{
		m_bSpectating = true;
		CreateSpectator();
	}

	void ResetRace()
	{
		StopSpectating();
		if( m_cSpectatorHUD != null )
			m_cSpectatorHUD.Hide();
		super.ResetRace();
	}
}
