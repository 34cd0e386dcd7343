/**
 * Holds the car, track and owner a HUD displays, and loads its layout script on creation; SetOwner
 * marks it as a spectator unless the owner is a human or AI race driver.
 */
public abstract class HUDBase extends UserInterface 
{
	Car						m_cCar 							= null;
	TrackModule				m_cTrack 						= null;
	IHUDOwner				m_cOwner 						= null;
	
	boolean					m_bSpectator					= false;	
	
	void SetOwner(IHUDOwner cOwner)	
	{
		m_bSpectator = !(cOwner instanceof HumanRaceDriver);
		
		if (cOwner instanceof AIRaceDriver)
			m_bSpectator = false;
		
		m_cOwner = cOwner;
	}
	
	abstract void Init(TrackModule cTrack, boolean bSpectator);
	
	public void OnCreate()
	{
		super.OnCreate();
		Load(GetModule(),"data/menu/scr/HUD.scr", false);

	} 
	
	public void SetCar(Car cCar)
	{
		m_cCar = cCar;
	}		
}
