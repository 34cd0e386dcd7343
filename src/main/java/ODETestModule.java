/**
 * Spawns physics test objects in front of the active camera on key presses during a track session.
 * OnCreate enables the screenshot camera laser, keeps the timer running while paused, and
 * schedules DisableCarRespawns through CallMethodIn; OnDestroy restores stop-on-pause. Each spawn
 * key deletes whatever holds the current slot of a fixed array, creates the object uninitialised,
 * configures it, places it with SetPosFdUpFromCam, calls InitObject, then advances a wrapping
 * index, so each array acts as a ring buffer capping how many objects live at once. Keys not
 * matched here go to the base class.
 */
public class ODETestModule extends TrackModule
{
	
	/**
	 * With a capacity of 1, the ball, box and propeller keys share one slot, so each new object
	 * deletes the previous one: the index goes 0, then 1, which wraps straight back to 0.
	 */
	int m_nMaxASP = 1;
	int m_nMaxLamps = 5;
	int m_nMaxRagdolls = 4;
	/**
	 * These arrays own the spawned objects; an entry is deleted and nulled before its slot is
	 * reused.
	 */
	XRActorSimplePhysics[] m_acASP = new XRActorSimplePhysics[m_nMaxASP];
	ODELamp[] m_acLamps = new ODELamp[m_nMaxLamps];
	ODERagdoll[] m_acRagdolls = new ODERagdoll[m_nMaxLamps];
	/**
	 * Next slot to fill in each array; each index wraps to zero on reaching its cap.
	 */
	int m_iASPIndex = 0;
	int m_iLampIndex = 0;
	int m_iRagdollIndex = 0;

	public void OnCreate()
	{	
		super.OnCreate();
		
		Game.cSingleton.GetScreenshotCamera().EnableLaser(this);
		Game.SetStopTimerOnPause(false);
		
		// Runs through the method scheduler with zero delay instead of being called inline.
		CallMethodIn("DisableCarRespawns", 0.0f);
	}
	
	void DisableCarRespawns()
	{
		// Drivers without a car are skipped, and only cars present when this runs lose respawning.
		for (int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver driver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);
			if (driver.GetCar() != null)
				driver.GetCar().m_bRespawnEnabled = false;
		}
	}
	
	
	public void OnDestroy()
	{
		super.OnDestroy();
		
		// Undoes the SetStopTimerOnPause(false) made in OnCreate.
		Game.SetStopTimerOnPause(true);
	}
	
	void ToggleRepawns()
	{
	}
	
	/**
	 * Places the actor fFd units along GetCamFd and fUp units along the camera up vector from the
	 * camera position; every spawn key passes 300 forward and 0 up.
	 */
	void SetPosFdUpFromCam(Actor cObj, float fFd, float fUp)
	{
		Vector vNewPosition = GetCamPos();
		vNewPosition.Add(GetCamFd().MulStatic(fFd));
		vNewPosition.Add(GetCamUp().MulStatic(fUp));
		cObj.SetPosition(vNewPosition);
	}

	void OnInputKey(int nKeyCode, boolean bKeyState, char nKeyAscii)
	{
		if (nKeyCode == 79 && bKeyState)
		{
			if (m_acASP[m_iASPIndex] != null)
			{
				m_acASP[m_iASPIndex].delete();
				m_acASP[m_iASPIndex] = null;
			}
			
			// Created uninitialised so mesh, volume, joint and position are all set before
			// InitObject runs.
			m_acASP[m_iASPIndex] = (XRActorSimplePhysics)CreateObjectNoInit("XRActorSimplePhysics");
			m_acASP[m_iASPIndex].MeshName = "data\\maps\\poland\\techdemo\\TD_Ball.3da";
			m_acASP[m_iASPIndex].m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.SPHERE);
			m_acASP[m_iASPIndex].m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE);
			m_acASP[m_iASPIndex].m_bEnableOnStart = true;
			
			SetPosFdUpFromCam(m_acASP[m_iASPIndex], 300.0f, 0.0f);
			
			m_acASP[m_iASPIndex].InitObject();

			m_iASPIndex++;
			if (m_iASPIndex >= m_nMaxASP)
				m_iASPIndex = 0;
		}
		else if (nKeyCode == 80 && bKeyState)
		{
			if (m_acASP[m_iASPIndex] != null)
			{
				m_acASP[m_iASPIndex].delete();
				m_acASP[m_iASPIndex] = null;
			}
			
			m_acASP[m_iASPIndex] = (XRActorSimplePhysics)CreateObjectNoInit("XRActorSimplePhysics");
			m_acASP[m_iASPIndex].MeshName = "data\\maps\\poland\\techdemo\\TD_Box.3da";
			m_acASP[m_iASPIndex].m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.BOX);
			m_acASP[m_iASPIndex].m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.NONE);
			m_acASP[m_iASPIndex].m_bEnableOnStart = true;
			
			SetPosFdUpFromCam(m_acASP[m_iASPIndex], 300.0f, 0.0f);
			
			m_acASP[m_iASPIndex].InitObject();

			m_iASPIndex++;
			if (m_iASPIndex >= m_nMaxASP)
				m_iASPIndex = 0;
		}
		else if (nKeyCode == 81 && bKeyState)
		{
			if (m_acRagdolls[m_iRagdollIndex] != null)
			{
				// Ragdolls are deactivated on the module before deletion, which the other object
				// kinds skip.
				m_acRagdolls[m_iRagdollIndex].DeactivateOnModuleAlways();
				m_acRagdolls[m_iRagdollIndex].delete();
				m_acRagdolls[m_iRagdollIndex] = null;
			}
			
			m_acRagdolls[m_iRagdollIndex] = (ODERagdoll)CreateObjectNoInit("ODERagdoll");			
			SetPosFdUpFromCam(m_acRagdolls[m_iRagdollIndex], 300.0f, 0.0f);
			m_acRagdolls[m_iRagdollIndex].InitObject();
			// Mass is set after InitObject; key 75 spawns the same ragdoll without this call.
			m_acRagdolls[m_iRagdollIndex].ODERagdoll_SetMass(99.0f);
			
			// Pre-increment then wrap: with four ragdoll slots the index runs 0, 1, 2, 3, 0.
			if (++m_iRagdollIndex >= m_nMaxRagdolls)
				m_iRagdollIndex = 0;
		}
		else if (nKeyCode == 75 && bKeyState)
		{
			if (m_acRagdolls[m_iRagdollIndex] != null)
			{
				m_acRagdolls[m_iRagdollIndex].DeactivateOnModuleAlways();
				m_acRagdolls[m_iRagdollIndex].delete();
				m_acRagdolls[m_iRagdollIndex] = null;
			}
			
			m_acRagdolls[m_iRagdollIndex] = (ODERagdoll)CreateObjectNoInit("ODERagdoll");			
			SetPosFdUpFromCam(m_acRagdolls[m_iRagdollIndex], 300.0f, 0.0f);
			m_acRagdolls[m_iRagdollIndex].InitObject();
			
			if (++m_iRagdollIndex >= m_nMaxRagdolls)
				m_iRagdollIndex = 0;
		}
		else if (nKeyCode == 76 && bKeyState)
		{
			if (m_acLamps[m_iLampIndex] != null)
			{
				m_acLamps[m_iLampIndex].delete();
				m_acLamps[m_iLampIndex] = null;
			}
			
			m_acLamps[m_iLampIndex] = (ODELamp)CreateObjectNoInit("ODELamp");
			SetPosFdUpFromCam(m_acLamps[m_iLampIndex], 300.0f, 0.0f);
			m_acLamps[m_iLampIndex].InitObject();
			
			m_iLampIndex++;
			if (m_iLampIndex >= m_nMaxLamps)
				m_iLampIndex = 0;
		}
		else if (nKeyCode == 77 && bKeyState)
		{
			if (m_acASP[m_iASPIndex] != null)
			{
				m_acASP[m_iASPIndex].delete();
				m_acASP[m_iASPIndex] = null;
			}
			
			m_acASP[m_iASPIndex] = (XRActorSimplePhysics)CreateObjectNoInit("XRActorSimplePhysics");
			m_acASP[m_iASPIndex].MeshName = "data\\maps\\poland\\techdemo\\TD_Propeller.3da";
			m_acASP[m_iASPIndex].m_eVolumeType = new EODESimplePhysicsVolume(EODESimplePhysicsVolume.BOX);
			m_acASP[m_iASPIndex].m_bEnableOnStart = true;
			// The propeller differs from the ball and box in these auto-disable values and in its
			// hinge joint at the centre about Y.
			m_acASP[m_iASPIndex].m_fAutoDisableLinVel = -1.0f;
			m_acASP[m_iASPIndex].m_fAutoDisableAngVel = -1.0f;
			m_acASP[m_iASPIndex].m_fAutoDisableTime = 0.0f;
			
			m_acASP[m_iASPIndex].m_eJointType = new EODESimplePhysicsJointType(EODESimplePhysicsJointType.HINGE);
			m_acASP[m_iASPIndex].m_eJointPos = new EODESimplePhysicsJointPos(EODESimplePhysicsJointPos.CENTER);
			m_acASP[m_iASPIndex].m_eJointAxis = new EODESimplePhysicsJointAxis(EODESimplePhysicsJointAxis.Y);
			// Motor velocity is a random integer times 0.5, so 6 gives 3.0; the force adds 10 to
			// RandomFloat(1000).
			m_acASP[m_iASPIndex].m_fJointMotorVelocity = GameObject.RandomInt(10) * 0.5f;
			m_acASP[m_iASPIndex].m_fJointMotorForce = 10.0f + GameObject.RandomFloat(1000.0f);
			
			SetPosFdUpFromCam(m_acASP[m_iASPIndex], 300.0f, 0.0f);
			
			m_acASP[m_iASPIndex].InitObject();

			m_iASPIndex++;
			if (m_iASPIndex >= m_nMaxASP)
				m_iASPIndex = 0;
		}
		else
		{
			// Unmatched key codes, and key releases of the codes above, fall through to the base
			// handler.
			super.OnInputKey(nKeyCode, bKeyState, nKeyAscii);
		}
	}
	
	Vector GetCamPos()
	{
		return GetActiveCamera().GetPosition();
	}
	Vector GetCamFd()
	{
		Vector vFd = GetActiveCamera().GetForwardVector();
		// The vector is negated in place, so spawn offsets run against the camera's reported
		// forward direction.
		vFd.Mul(-1.0f);
		return vFd;
	}
	Vector GetCamUp()
	{
		return GetActiveCamera().GetUpVector();
	}

	/**
	 * Returns the car of the first driver in m_aRaceDrivers that has one, or null when there is no
	 * race or no driver has a car.
	 */
	CarInRace GetMainCar_()
	{
		if (m_Race == null)
			return null;

		for (int i = 0; i < m_Race.m_aRaceDrivers.size(); i++)
		{
			RaceDriver driver = (RaceDriver)m_Race.m_aRaceDrivers.get(i);
			CarInRace car = driver.m_Car;
			if (car != null)
				return car;
		}

		return null;
	}

};
