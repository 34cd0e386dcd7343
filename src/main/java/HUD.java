/**
 * Concrete in-race HUD that mostly forwards to HUDInfo. InitInGame sets the owner, track and
 * layout, registers key input and hands itself to the race tracer; the setters and resetters pass
 * values straight to the base class, some under different names.
 */
public class HUD extends HUDInfo
{
	public void OnCreate()
	{
		super.OnCreate();
		
		ActivateOnModule();
	}


	void InitInGame(TrackModule cTrack, IHUDOwner cOwner, boolean bSpectator)
	{
		// Owner goes first because SetOwner derives m_bSpectator, which the damage setters check;
		// the track must be set before Init and before the race tracer lookup below.
		SetOwner(cOwner);

		m_cTrack = cTrack;
		Init(cTrack, bSpectator);
		
		RegisterKeyRequest();

		// The race tracer receives the HUD only after Init has run.
		m_cTrack.GetRace().GetRaceTracer().InitHUD(this, bSpectator);		
		
		LogLine("[HUDManager.InitInGame]");
	}
	
	void InitHUDTestDrive(String sMapPath, boolean bSpectator)
	{
		super.InitHUDTestDrive(sMapPath, bSpectator);
		// Test drives hide the rank element after the base setup.
		GetElem("ID_RANK").Hide();
	}
	
	/**
	 * Normal races add nothing here, and the base version is not called.
	 */
	void InitHUDNormalRace(String sMapPath, boolean bSpectator)
	{
	}

// Freestyle
	
	void InitHUDFreestyleRace(boolean bSpectator)
	{
		super.InitHUDFreestyleRace(bSpectator);
	}
	
	
	void SetRotometerData(int nRotometer)
	{
		super.SetRotometerData(nRotometer);
	}
	
	void SetRotations(float newrot, CarInfo cCar)
	{
		super.SetRotations(newrot, cCar);
	}

	void SetGear(int iNewGear)
	{
		// Routed to the base ShowGear.
		super.ShowGear(iNewGear);
	}
	
	void SetLamp(int iTexture, float fBlending)
	{
		super.SetLamp(iTexture, fBlending);
	}

	void SetCurrTrackPoint(float fPos, CarInRace cCar)
	{
		super.SetCurrTrackPoint(fPos, cCar);
	}
	
	void UpdateRaceTime(Vector vTime)
	{ 
		super.UpdateRaceTime(vTime);
	}
	
	void ResetRaceTime()
	{
		super.ResetRaceTime();	
	}	
	
	void UpdateTimeToRaceEnd(Vector vTime)
	{
		super.UpdateTimeToRaceEnd(vTime);
	}
	
	void UpdateLapClock(Vector vTime)
	{ 
		super.UpdateLapClock(vTime);
	}
	
	void ResetLapClock()
	{
		super.ResetLapClock();
	}
	
	void UpdateSpeed(float fSpeed)
	{
		// The cast truncates toward zero, so 87.9 is shown as 87.
		super.UpdateSpeed((int)fSpeed);
	}

	void SetLap(int iLap)
	{
		super.SetLap(iLap);
	}

	void SetTextMessage(String sText)
	{
		super.SetTextMessage(sText);
	}	
	
	void ResetText()
	{
		super.ResetTextMessage();
	}
	
	void ResetText2()
	{
		super.ResetTextMessage2();
	}

	void ResetText3()
	{
		super.ResetTextMessage3();
	}

	void ResetText5()
	{
		super.ResetTextMessage5();
	}
	
	public void ShowNetMessage(String sMessage)
	{
		super.ShowNetMessage(sMessage);
	}
	
	void SetNumberOfLaps(int iLap)
	{
		super.SetNumberOfLaps(iLap);
	}
	
	void ResetRank()
	{
		super.ResetRank();
	}
	
	void UpdateRank(int nPlace, int nDriversCnt)
	{
		super.UpdateRank(nPlace, nDriversCnt);
	}

	/**
	 * Checkpoint meantimes are ignored by this HUD.
	 */
	void UpdateMeantime(CheckpointTime cCheckpoint, float fBestTime)
	{
	}

	void UpdateBestLapClock(Vector vTime)
	{
		// The best lap clock is updated through the base SetBestTime.
		super.SetBestTime(vTime);
	}
	
	void ResetBestTime()
	{
		super.ResetBestTime();
	}

	void ShowSign(int iIndex)
	{
		super.ShowSign(iIndex);
	}

	void HideSign()
	{
		super.HideSign();
	}
	
	void SetText(String sText)
	{
		// The SetText and HideText methods are aliases over SetTextMessage and ResetText; there is
		// no HideText4.
		SetTextMessage(sText);
	}
	
	void SetText2(String sText)
	{
		SetTextMessage2(sText);
	}
	void SetText3(String sText)
	{
		SetTextMessage3(sText);
	}
	void SetText4(String sText)
	{
		SetTextMessage4(sText);
	}		
	void SetText5(String sText)
	{
		SetTextMessage5(sText);
	}
	
	void HideText()
	{
		ResetText();
	}
	
	void HideText2()
	{
		ResetText2();
	}
	void HideText3()
	{
		ResetText3();
	}

	void HideText5()
	{
		ResetText5();
	}
	
	void SetCarDamage(int nDamageZone, float fDamage)
	{
		super.SetCarDamage(nDamageZone, fDamage);
	}
	
	void SetDriverDamage(int nDamageZone, float fDamage)
	{
		super.SetDriverDamage(nDamageZone, fDamage);		
	}

	public void SGUpdate() 
	{
		super.SGUpdate();
		
		// After a load, only a human driver's HUD refreshes the car and driver damage display from
		// the restored state.
		if (m_cOwner instanceof HumanRaceDriver)
		{
			m_cOwner.GetCar().UpdateHUDAfterDamage();
			((HumanRaceDriver) m_cOwner).UpdateDamageHUD();
		}
	}	
	
	public void Show()
	{
		super.Show();
	}
}
