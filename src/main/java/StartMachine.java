/**
 * Runs the start-clock actor's countdown against the race start time. On each physics step
 * OnODEPostUpdate works out the seconds left, and SetState turns them into a countdown state that
 * swaps clock materials, sounds and HUD textures. At the start time the race is started, and two
 * seconds later the machine deactivates, restores the body's auto-disable thresholds and schedules
 * TurnOffTheLights. ActivateMachine must run first; SetRace and SGUpdate reapply the setup that
 * hides the actor and its collisions for race type value 2.
 */
public class StartMachine extends XRActorSimplePhysics
{
	boolean m_bMachineActive = false;
	boolean m_bGoSet = false;
	Race m_Race = null;
	int m_iState = -1;
	final static int _S_PREP = 5;
	final static int _S_3 = 4;
	final static int _S_2 = 3;
	final static int _S_1 = 2;
	final static int _S_GO = 1;
	final static int _S_POST_GO = 0;
	/**
	 * Indexed by SetState: 0 for go and post-go, 1 to 3 for the numbered states, 5 and 7 for
	 * preparation.
	 */
	String[] m_aMat = {
		"text_sprite_pulse.mat",
		"text_sprite_pulse.mat",
		"text_sprite_pulse.mat",
		"text_sprite_pulse.mat",
		"text_sprite_pulse.mat",
		"text_sprite_pulse.mat",
		"StartClockLight.mat",
		"StartClockLightRed.mat"
	};

	static String m_sStartBeepLongSound = "Data\\sounds\\StartBeepLong.wav";
	static String m_sStartBeepShortSound = "Data\\sounds\\StartBeepShort.wav";

	HUDRaceStarter m_cHud = null;

	/**
	 * Material IDs taken from the loaded mesh; SetState replaces these two, so they are looked up
	 * again whenever the mesh is reloaded, as in OnCreate and SGUpdate.
	 */
	int m_nOrigMat1 = -1;
	int m_nOrigMat2 = -1;
	boolean m_bHudHidden = false;

	public void OnCreate()
	{
		super.OnCreate();
		LoadMesh("StartClock.3da");
		m_nOrigMat1 = MaterialGetID("text_sprite_pulse.mat");
		m_nOrigMat2 = MaterialGetID("StartClockLight.mat");
		// Passing 5 gives (int)(5 + 2) = 7, clamped to _S_PREP; because m_iState starts at -1 the
		// change is not skipped.
		SetState(_S_PREP);
		m_fAutoSizeHalo = 0.f;
	}

	void SetRace(Race race)
	{
		m_Race = race;
		if(m_Race.m_RaceType.GetValue() == 2)
		{
			EnableRendering(false);
			TurnAllCollisionsOff();
		}
	}

	void ShowHUD()
	{
		// Reset HUD flags
		m_bHudHidden = false;
		if( m_cHud != null)
		{
			m_cHud.Show();
		}
	}

	void HideHUD()
	{
		// Reset HUD flags
		m_bHudHidden = true;
		if( m_cHud != null)
		{
			m_cHud.Hide();
		}
	}

	// Maps the time left before the start to a countdown state
	void SetState(float fState)
	{
		// fState is the seconds left before the start; adding 2 and truncating toward zero maps
		// 2.5 s to 4 (_S_3), 0.4 s to 2 (_S_1), -0.5 s to 1 (_S_GO) and anything strictly between
		// -3 s and -1 s to 0 (_S_POST_GO).
		int iNewState = (int)(fState + 2.f);
		if(iNewState > _S_PREP)
		{
			iNewState = _S_PREP;
		}

		// Returning on an unchanged state keeps sounds, material swaps and HUD resets from
		// repeating on every physics step.
		if(m_iState == iNewState)
		{
			return;
		}
		if( m_cHud != null)
		{
			m_cHud.ResetInflate();
			// The HUD receives the state being left, before m_iState is overwritten.
			m_cHud.m_nState = m_iState;
		}

		m_iState = iNewState;
		UITexture cHudTexNext = null;
		UITexture cHudTexPrev = null;
		UITexture cHudTex = null;

		switch(m_iState)
		{
		case -1:
			cHudTex = null;
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_fPoints = 0;
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[0]);
			cHudTex = null;
			cHudTexNext = null;
			cHudTexPrev = null;
			if( m_cHud != null)
			{
				m_cHud.m_bNextSizeX2 = false;
			}
			break;
		case _S_POST_GO:
			cHudTex = null;
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_fPoints = 0;
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[0]);
			cHudTex = null;
			cHudTexNext = null;
			cHudTexPrev = HUDRaceStarter._TEX_STARTER_0;
			if( m_cHud != null)
			{
				m_cHud.m_bNextSizeX2 = true;
			}
			break;
		case _S_GO:
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[0]);
			cHudTex = HUDRaceStarter._TEX_STARTER_0;
			cHudTexNext = HUDRaceStarter._TEX_STARTER_0;
			cHudTexPrev = HUDRaceStarter._TEX_STARTER_1;
			// With a HUD the beep is requested through its flags; without one the sound is played
			// here directly.
			if(m_cHud != null)
			{
				m_cHud.m_bLongSound = true; // Activate long sound
				m_cHud.m_bNextSizeX2 = true;
			}
			else
				PlaySound2D(m_sStartBeepLongSound, false);
			break;
		case _S_1:
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[1]);
			cHudTex = HUDRaceStarter._TEX_STARTER_1;
			cHudTexNext = HUDRaceStarter._TEX_STARTER_1;
			cHudTexPrev = HUDRaceStarter._TEX_STARTER_2;
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_fPoints = 0;
			if(m_cHud != null)
			{
				m_cHud.m_bSound = true; // Activate ok sound
				m_cHud.m_bNextSizeX2 = false;
			}
			else
				PlaySound2D(m_sStartBeepShortSound, false);
			break;
		case _S_2:
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[2]);
			cHudTex = HUDRaceStarter._TEX_STARTER_2;
			cHudTexNext = HUDRaceStarter._TEX_STARTER_2;
			cHudTexPrev = HUDRaceStarter._TEX_STARTER_3;
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_fPoints = 0;
			if(m_cHud != null)
			{
				m_cHud.m_bSound = true; // Activate ok sound
				m_cHud.m_bNextSizeX2 = false;
			}
			else
				PlaySound2D(m_sStartBeepShortSound, false);
			break;
		case _S_3:
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[3]);
			cHudTex = HUDRaceStarter._TEX_STARTER_3;
			cHudTexNext = HUDRaceStarter._TEX_STARTER_3;
			cHudTexPrev = null;
			RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().m_fPoints = 0;
			if(m_cHud != null)
			{
				m_cHud.m_bSound = true; // Activate ok sound
				m_cHud.m_bNextSizeX2 = false;
			}
			else
				PlaySound2D(m_sStartBeepShortSound, false);
			break;
		case _S_PREP:
			ReplaceOriginalMaterial(m_nOrigMat1, m_aMat[5]);
			ReplaceOriginalMaterial(m_nOrigMat2, m_aMat[7]);
			cHudTex = null;
			cHudTexNext = null;
			cHudTexPrev = null;
			CarInRace.m_nFirstFree = 1;
			break;
		default:
			break;
		}

		// Textures are pushed only while the HUD is shown.
		if( m_cHud != null && !m_bHudHidden )
		{
			m_cHud.SetStarter(cHudTex);
			m_cHud.SetStarterNext(cHudTexNext);
			m_cHud.SetStarterPrev(cHudTexPrev);
		}
	}

	boolean m_bPlayingReplay = false;
	void ActivateMachineReplay(Race race, HUDRaceStarter cHud)
	{
		m_bPlayingReplay = true;
		// Reads the race already held in m_Race, before ActivateMachine replaces it, so one must
		// have been set earlier.
		m_Race.m_fRaceStartTime = ODE_GetCurrentTime() + Race._TIME_TO_START_THE_RACE;
		ActivateMachine(race, cHud);
	}

	void ActivateMachine(Race race, HUDRaceStarter cHud)
	{
		m_cHud = cHud;

		m_bMachineActive = true;
		m_Race = race;
		EnablePhysicsImmediately();

		// Keep the body from auto-disabling while the countdown runs
		ODE_SetAutoDisableVels(0,0,0);

		if(m_Race.m_RaceType.GetValue() == 2)
		{
			EnableRendering(false);
			TurnAllCollisionsOff();
		}

	}

	private int m_iProfileOnODEPostUpdate = 0;
	void OnODEPostUpdate()
	{
		super.OnODEPostUpdate();

		if(m_iProfileOnODEPostUpdate == 0)
		{
			m_iProfileOnODEPostUpdate = ProfileAdd("OnODEPostUpdate", "StartMachine");
		}
		ProfileBegin(m_iProfileOnODEPostUpdate);

		if(!m_bMachineActive)
		{
			ProfileEnd(m_iProfileOnODEPostUpdate);
			return;
		}

		float fTime;
		// Net races read GetTime, others the physics clock; m_fRaceStartTime has to be in the same
		// clock.
		if(m_Race.m_Module.IsNetModule())
		{
			fTime = GetTime();
		}
		else
		{
			fTime = ODE_GetCurrentTime();
		}

		SetState(m_Race.m_fRaceStartTime - fTime);

		// A start time of zero or less schedules nothing, so no branch fires. This branch wins on
		// the first step at or past the start, so StartRace is called once, and never during a
		// replay.
		if(m_Race.m_fRaceStartTime > 0 && fTime >= m_Race.m_fRaceStartTime &&
				m_bGoSet == false)
		{
			m_bGoSet = true;
			if(!m_bPlayingReplay)
				m_Race.StartRace();
		}
		else if(m_Race.m_fRaceStartTime > 0 && fTime >= m_Race.m_fRaceStartTime &&
				fTime - 2.f > m_Race.m_fRaceStartTime)
		{
			// Reached only after m_bGoSet is set and more than 2 s have passed, e.g. start 10,
			// time 12.1.
			m_bGoSet = true;
			m_bMachineActive = false;

			if( m_cHud != null)
			{
				m_cHud.m_bNextSizeX2 = false;
			}
			// enable the auto disable
			ODE_SetAutoDisableVels(m_fAutoDisableLinVel, m_fAutoDisableAngVel, m_fAutoDisableTime);

			if( m_cHud != null)
			{
				m_cHud.m_bNextSizeX2 = false;
			}

			if(m_Race.m_RaceType.GetValue() == 2)
			{
				m_bWakeUpDisabled = true;
			}

			// Called by name after half a second, so renaming TurnOffTheLights breaks this call.
			CallMethodIn("TurnOffTheLights", 0.5f);

		} else if(m_Race.m_fRaceStartTime > 0 && fTime <= m_Race.m_fRaceStartTime)
		{
			// Clearing the flag before the start lets the go branch fire again if the start time
			// is moved later.
			m_bGoSet = false;
		}

		if( m_cHud != null && !m_bHudHidden )
		{
			if(fTime < m_Race.m_fRaceStartTime + 2)
			{
				// Passes the fractional part of the seconds left; the offset of 10 keeps it
				// positive in this window: 2.3 s left gives 12.3 - 12 = 0.3.
				m_cHud.AutoInflateUpdate(Math.abs(10 + m_Race.m_fRaceStartTime - fTime - (int)(10 + m_Race.m_fRaceStartTime - fTime)));
			}
			else
			{
				m_cHud.SetStarterPrev(null);
				m_cHud.SetStarter(null);
				m_cHud.SetStarterNext(null);
				m_cHud.HideAll();
			}
		}

		ProfileEnd(m_iProfileOnODEPostUpdate);
	}

	void TurnOffTheLights()
	{
		LoadMesh("StartClockOff.3da");

		if( m_cHud != null)
		{
			m_cHud.SetStarterPrev(null);
			m_cHud.SetStarter(null);
			m_cHud.SetStarterNext(null);
		}
	}
	//*********************************************************************************************
	// SaveGame
	public void SGLoadChunk( FileChunk cParentFC )
	{
		FileChunk.Log("[StartMachine.SGLoadChunk]\n");

		FileChunk cFC = LoadChunk(cParentFC);
		// Only a chunk with ID 1015 is read, in the order SGSaveChunk wrote it; any other ID
		// leaves the fields as they were.
		if (cFC.GetID()==1015)
		{
			super.SGLoadChunk(cFC);
			m_bMachineActive = cFC.LoadBool();
			m_bPlayingReplay = cFC.LoadBool();
		}

		cFC.delete();
	}

	public void SGSaveChunk( FileChunk cFCParent )
	{
		FileChunk.Log("[StartMachine.SGSaveChunk]\n");

		FileChunk cFC = NewChunk(1015,cFCParent);
		super.SGSaveChunk(cFC);
		cFC.SaveBool(m_bMachineActive);
		cFC.SaveBool(m_bPlayingReplay);

		cFC.delete();
	}

	public void SGUpdate()
	{
		super.SGUpdate();

		// Reset values to default after savegame loading
		m_iState = -1;
		m_bMachineActive = false;
		EnablePhysicsImmediately();
		ODE_SetAutoDisableVels(0,0,0);
		LoadMesh("StartClock.3da");
		m_nOrigMat1 = MaterialGetID("text_sprite_pulse.mat");
		m_nOrigMat2 = MaterialGetID("StartClockLight.mat");
		// m_iState was reset to -1 above, so this call is never skipped and reapplies the
		// preparation materials.
		SetState(_S_PREP);
		if(m_Race != null && m_Race.m_RaceType.GetValue() == 2)
		{
			EnableRendering(false);
			TurnAllCollisionsOff();
		}
		
		m_bWakeUpDisabled = false;
	}

	void TurnAllCollisionsOff()
	{
		// Remove collisions
		ClearFlag(1);

		// Ignore contacts
		ODE_SetContactParamsIgnore(3, 0, true);
		ODE_SetContactParamsIgnore(4, 0, true);
	}
}
