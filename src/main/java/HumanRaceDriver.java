/**
 * Race driver steered by the local human. It creates a HumanCarController as controller 0. When it
 * owns the network object, it becomes the race's main driver, builds its own HUD with the lap
 * count, and gives that HUD to the car tracer. Each frame it fades network ghost cars and can show
 * the distance from the start. Save games wrap the base driver's data in chunk 1006, and SGUpdate
 * relinks the HUD to the tracer before the base update.
 */
public class HumanRaceDriver extends RaceDriver implements IHUDOwner
{
	// Turn to true for showing distances from start in human driver
	static boolean m_bShowDistanceFromStart = false;

	public void OnCreate()
	{
		super.OnCreate();
		if (m_bShowDistanceFromStart)
		{
			Tools.ShowInfoSetFont("MenuBig");
		}
	}

	public void OnDestroy()
	{
		super.OnDestroy();
		// The HUD is taken off the screen before it is deleted, and the field is cleared so later
		// checks see null.
		if (m_cHUD != null)
		{
			m_cHUD.Remove();
			m_cHUD.delete();
			m_cHUD = null;
		}
	}

	public void AddDriverToRace()
	{
		m_Race.AddDriver(this);

		// The owning player's driver becomes the race's main driver
		if (bNetIsOwner)
		{
			m_Race.m_MainDriver = this;
		}
	}

	public void CreateController()
	{
		// Stworz kontroler i mu kaz sterowac schumaszek'iem
		HumanCarController carController = (HumanCarController)CreateObjectNoInit("HumanCarController");
		// Number 0 is the only controller number for which HumanCarController loads input
		// settings. The number and the car are set between CreateObjectNoInit and InitObject, so
		// they are in place when initialization runs.
		int nControllersSet = 0;
		carController.SetControllerNo(nControllersSet);
		carController.SetCar(m_Car);
		carController.InitObject();
		m_Controller = carController;
	}

	void InitDriver(DriverInfo cDriverInfo)
	{
		super.InitDriver(cDriverInfo);
		// Only the owning driver gets a HUD, starting on lap 1 of the race's lap count.
		if(bNetIsOwner)
		{
			CreateHud(m_Race.GetTrackModule(), false);
			m_cHUD.SetNumberOfLaps(m_Race.GetRaceInfo().GetLapsCount());
			m_cHUD.SetLap(1);
			m_Car.m_CarTracer.SetHUD(m_cHUD);
			
			// If HUDs were already activated, the new HUD is shown at once instead of staying
			// hidden.
			if( m_Race.GetTrackModule().m_bHUDsActivated )
				m_Race.GetTrackModule().UnhideAllHUDs();
		}
	}

	void CreateHud(TrackModule cModule, boolean bSpectator)
	{
		m_cHUD = (HUD)CreateObject("HUD");
		m_cHUD.InitInGame(cModule, this, bSpectator);
	}

	public boolean HasCamera()
	{
		return true;
	}

	void Restart()
	{
		super.Restart();
	}

	//---------------------------------------------------------------
	Vector l_vPos = new Vector();
	public void OnFrame()
	{
		super.OnFrame();
		if(m_Car != null)
		{
			if(m_Car.m_bGhostNet)
			{
				GhostCarFade();
			}
			if (m_bShowDistanceFromStart)
			{
				// The sign is written first and the digits use the absolute value, so -1234 shows
				// "-12.34m".
				int nDist = (int)GetCar().GetCarTracer().GetDistanceFromStart();

				// The integer distance is split at 100: 1234 shows "12.34m". The remainder is
				// padded to two digits, so 1205 shows "12.05m".
				String sDist = (nDist < 0 ? "-" : "")+String.valueOf(Math.abs(nDist)/100)+"."+(Math.abs(nDist)%100 < 10 ? "0" : "")+String.valueOf(Math.abs(nDist)%100)+"m";
				Tools.ShowInfoBottom(sDist,GetModule());
			}
		}
	}

	//---------------------------------------------------------------
	void DriverDead()
	{
		super.DriverDead();
	}
	//----------------------------------------------------
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[HumanRaceDriver.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		// The base state is loaded only when the child chunk has ID 1006, matching SGSaveChunk.
		// The chunk is deleted in either case.
		if(cFC.GetID() == 1006)
		{
			super.SGLoadChunk(cFC);
		}		
		// niszczenie niepotrzebnych obiektow
		cFC.delete();
	}
	//---------------------------------------------------------------
	public void SGSaveChunk(FileChunk cFCParent)
	{
		FileChunk.Log("[HumanRaceDriver.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(1006, cFCParent);
		super.SGSaveChunk(cFC);
		// niszczenie niepotrzebnych obiektow
		cFC.delete();
	}
	//---------------------------------------------------------------
	public void SGUpdate()
	{
		// The tracer gets this driver's HUD again before the base class restores the rest.
		m_Car.m_CarTracer.SetHUD(m_cHUD);
		super.SGUpdate();
	}
}
