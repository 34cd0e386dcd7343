// -----------------------------------------------------------------------------
// Exhaust
// -----------------------------------------------------------------------------
public class Exhaust extends CarPartMesh
{
	/**
	 * Name of the mesh element that marks the first exhaust outlet. The second outlet is looked up
	 * under this name with "A" appended.
	 */
	public static final String	_EXPIRAT_DUMMY_NAME = "FXExpirat";

	/**
	 * The start-velocity multiplier moves linearly between these bounds with rpmCoeff. For
	 * example, rpmCoeff 0.5 gives 0.1 + 0.5 * 0.9 = 0.55.
	 */
	public static final float _MIN_FX_SMOKE_VELOCITY_MUL = 0.1f;
	public static final float _MAX_FX_SMOKE_VELOCITY_MUL = 1.0f;

	/**
	 * The rate and density multipliers run from 0.15 at rpmCoeff 0 to 1.0 at rpmCoeff 1. The
	 * caller's rate coefficient then scales the result.
	 */
	public static final float _MIN_FX_SMOKE_RATE_MUL = 0.15f;
	public static final float _MAX_FX_SMOKE_RATE_MUL = 1.0f;

	/**
	 * RPM range passed to Tools.InterpLinear to get rpmCoeff. Below the minimum, Update turns
	 * every exhaust emitter off.
	 */
	public static final float _MIN_RPM_FOR_SMOKE = 1000;
	public static final float _MAX_RPM_FOR_SMOKE = 7000;
	/**
	 * Plain smoke only runs below this speed. Oil smoke and nitro are not limited by speed.
	 */
	public static final float _MAX_CAR_SPEED_TO_SMOKE_KMH = 10;
	
	/**
	 * Factor that scales the random start-velocity spread of oil smoke while the car moves
	 * backward.
	 */
	public static final float _BACKWARD_SPREAD_MUL = 5.0f;

	/**
	 * Element indices of the two outlets in m_ODEPart, with -1 when missing. CreateFXs sets both
	 * of them, and SGUpdate refreshes only the first.
	 */
	int	m_nExpiratDummy = -1;
	int	m_nExpiratDummyA = -1;
	// ------------------------------------------
	// METHOD
	// ------------------------------------------
	//
	Exhaust() {};
	Exhaust(String sID)
	{
		super(sID);
	}

	// ------------------------------------------
	// METHOD
	// ------------------------------------------
	//
	public void Install(Car cCar)
	{
		// CreateFXs reads m_Car and m_ODEPart, so it runs after the base install.
		super.Install(cCar);
		CreateFXs();
	}

	// ------------------------------------------
	// METHOD
	// ------------------------------------------
	//
	public void Uninstall(boolean bDetachOnly)
	{
		// The emitters are deleted before the base uninstall runs. DestroyFXs acts only while
		// m_Car is a CarFX.
		DestroyFXs();
		super.Uninstall( bDetachOnly);
	}

	// -----------------------------------------------------------------------------
	// delete
	// -----------------------------------------------------------------------------
	@Override
	public void delete()
	{
		// The effects are released first, in the same order as Uninstall.
		DestroyFXs();
		super.delete();	
	}

	// -----------------------------------------------------------------------------
	// CreateFXs
	// -----------------------------------------------------------------------------
	void CreateFXs()
	{
		// Needs both a physics part and a CarFX car. If either is missing, no emitter is created
		// and the outlet indices keep their old values.
		if ( m_ODEPart != null && m_Car instanceof CarFX)
		{
			CarFX carFX = (CarFX)m_Car;
			// Deletes emitters left from an earlier call, so calling this again replaces them
			// instead of adding more.
			DestroyFXs();

			// A negative index means the mesh has no such outlet, and that outlet's emitters are
			// skipped.
			m_nExpiratDummy = m_ODEPart.GetElementID( _EXPIRAT_DUMMY_NAME);
			m_nExpiratDummyA = m_ODEPart.GetElementID( _EXPIRAT_DUMMY_NAME+"A");

			if (m_nExpiratDummy >= 0)
			{
				// Each effect needs both an emitter definition and a particle definition that are
				// nonzero. Emitters start with generation off, and Update switches them on each
				// frame.
				if (CarFX.sm_nFXExhaustSmokeEmiterDefID != 0 && CarFX.sm_nFXExhaustSmokeParticleDefID != 0)
				{
					carFX.m_nFXExhaustSmokeID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustSmokeEmiterDefID, CarFX.sm_nFXExhaustSmokeParticleDefID, null, null, m_ODEPart, m_nExpiratDummy);
					if (carFX.m_nFXExhaustSmokeID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeID, false);
				}
				if (CarFX.sm_nFXExhaustSmokeEmiterOilDefID != 0 && CarFX.sm_nFXExhaustSmokeParticleOilDefID != 0)
				{
					carFX.m_nFXExhaustSmokeOilID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustSmokeEmiterOilDefID, CarFX.sm_nFXExhaustSmokeParticleOilDefID, null, null, m_ODEPart, m_nExpiratDummy);
					if (carFX.m_nFXExhaustSmokeOilID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeOilID, false);
				}
				if (CarFX.sm_nFXExhaustNitroEmiterDefID != 0 && CarFX.sm_nFXExhaustNitroParticleDefID != 0)
				{
					carFX.m_nFXExhaustNitroID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustNitroEmiterDefID, CarFX.sm_nFXExhaustNitroParticleDefID, null, null, m_ODEPart, m_nExpiratDummy);
					if (carFX.m_nFXExhaustNitroID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroID, false);
				}
			}

			// The second outlet gets its own three emitters from the same definitions, stored in
			// the separate "A" fields on the CarFX.
			if (m_nExpiratDummyA >= 0)
			{
				if (CarFX.sm_nFXExhaustSmokeEmiterDefID != 0 && CarFX.sm_nFXExhaustSmokeParticleDefID != 0)
				{
					carFX.m_nFXExhaustSmokeAID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustSmokeEmiterDefID, CarFX.sm_nFXExhaustSmokeParticleDefID, null, null, m_ODEPart, m_nExpiratDummyA);
					if (carFX.m_nFXExhaustSmokeAID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeAID, false);
				}
				if (CarFX.sm_nFXExhaustSmokeEmiterOilDefID != 0 && CarFX.sm_nFXExhaustSmokeParticleOilDefID != 0)
				{
					carFX.m_nFXExhaustSmokeAOilID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustSmokeEmiterOilDefID, CarFX.sm_nFXExhaustSmokeParticleOilDefID, null, null, m_ODEPart, m_nExpiratDummyA);
					if (carFX.m_nFXExhaustSmokeAOilID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeAOilID, false);
				}
				if (CarFX.sm_nFXExhaustNitroEmiterDefID != 0 && CarFX.sm_nFXExhaustNitroParticleDefID != 0)
				{
					carFX.m_nFXExhaustNitroAID = carFX.FXCreateParticleEmiter( CarFX.sm_nFXExhaustNitroEmiterDefID, CarFX.sm_nFXExhaustNitroParticleDefID, null, null, m_ODEPart, m_nExpiratDummyA);
					if (carFX.m_nFXExhaustNitroAID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroAID, false);
				}
			}
		}
	}

	// -----------------------------------------------------------------------------
	// DestroyFXs
	// -----------------------------------------------------------------------------
	void DestroyFXs()
	{
		// The emitter IDs are stored on the CarFX, not on this part. Each nonzero ID is deleted
		// and then reset to 0, so a repeated call deletes nothing twice.
		if (m_Car instanceof CarFX)
		{
			CarFX carFX = (CarFX)m_Car;
			if (carFX.m_nFXExhaustSmokeID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustSmokeID);
				carFX.m_nFXExhaustSmokeID = 0;
			}
			if (carFX.m_nFXExhaustNitroID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustNitroID);
				carFX.m_nFXExhaustNitroID = 0;
			}
			if (carFX.m_nFXExhaustSmokeOilID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustSmokeOilID);
				carFX.m_nFXExhaustSmokeOilID = 0;
			}

			if (carFX.m_nFXExhaustSmokeAID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustSmokeAID);
				carFX.m_nFXExhaustSmokeAID = 0;
			}
			if (carFX.m_nFXExhaustNitroAID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustNitroAID);
				carFX.m_nFXExhaustNitroAID = 0;
			}
			if (carFX.m_nFXExhaustSmokeAOilID != 0)
			{
				carFX.FXDelete( carFX.m_nFXExhaustSmokeAOilID);
				carFX.m_nFXExhaustSmokeAOilID = 0;
			}
		}
	}

	// -----------------------------------------------------------------------------
	// Update
	// -----------------------------------------------------------------------------
	protected static Vector sm_vTmpExhaustPos = new Vector();
	/**
	 * Static scratch vectors shared by every Exhaust instance, refilled on each Update.
	 */
	protected static Vector sm_vCarFwd        = new Vector();
	protected static Vector sm_vCarVel        = new Vector();
	public boolean m_bNitro = false;
	/**
	 * Runs every frame. Each emitter is enabled with fresh parameters or switched off. All of them
	 * need the part still attached, RPM of at least 1000, and the outlet above the water (a water
	 * level of -1 counts as no water).
	 */
	public void Update()
	{
		super.Update();
		
		if (m_Car instanceof CarFX)
		{
			CarFX carFX = (CarFX)m_Car;
			float fEngineRPM = carFX.GetEngine().GetRPM();
			float fWaterLevel = m_Car.GetModule().GetWaterLevel();
			float fSmokeOilRatio = carFX.GetSmokeOilRatio();
		
			// rpmCoeff is derived from engine RPM over the 1000–7000 range. SetFXExhaustParams
			// uses it as the weight in min + rpmCoeff * (max - min).
			float rpmCoeff = Tools.InterpLinear( _MIN_RPM_FOR_SMOKE, _MAX_RPM_FOR_SMOKE, fEngineRPM);
		
			carFX.ODE_BodyGetLinearVel( carFX.m_iCarMainBody, sm_vCarVel);
			carFX.GetForwardVector( sm_vCarFwd);
			// The car counts as moving backward when its velocity points against the forward
			// vector. The check above 1 km/h keeps tiny velocities near standstill from counting.
			boolean backward = ((sm_vCarFwd.Dot( sm_vCarVel) < 0.0f) && (carFX.GetCurrentSpeedKMH() > 1.0f));
		

			if (carFX.m_nFXExhaustNitroID != 0)
			{
				// The water test for nitro at the first outlet uses that outlet's position.
				m_ODEPart.GetElementPos( m_nExpiratDummy, sm_vTmpExhaustPos);
				if (m_iState != CarPartMesh._PART_SEPARATE && 
					 fEngineRPM >= _MIN_RPM_FOR_SMOKE && (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY) )
				{
					// replay ---------------------
					if (RallyGame.s_cCurrentRace != null && RallyGame.s_cCurrentRace.GetDriver( 0) != null && RallyGame.s_cCurrentRace.GetDriver( 0).GetCar() != null &&
						 RallyGame.s_cCurrentRace.GetDriver( 0).GetCar().IsPlayingReplay())
					{
						// Whenever driver 0's car is playing a replay, this car's nitro level is
						// forced full. The engine nitro flag then follows the nitro input alone.
						m_Car.m_fNitroLevel = 1.0f;
						if (m_Car.m_bInputNitro)
							m_Car.m_Engine.m_bNitro = true;
					}

					// The flame needs the nitro input, the engine nitro flag and nitro remaining.
					// It runs at a rate coefficient of 1.
					if ( m_Car.m_bInputNitro && m_Car.m_Engine.m_bNitro && m_Car.m_fNitroLevel > 0.0f)
						SetFXExhaustParams( carFX.m_nFXExhaustNitroID, rpmCoeff, 1.0f, false);
					else
						carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroID, false);
				}
				else
					carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroID, false);
			}
	

			// At the second outlet, replay only refills the nitro level. The engine flag is left
			// as it is.
			if (carFX.m_nFXExhaustNitroAID != 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummyA, sm_vTmpExhaustPos);
				if (m_iState != CarPartMesh._PART_SEPARATE && 
					 fEngineRPM >= _MIN_RPM_FOR_SMOKE && (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY) )
				{
					// replay ---------------------
					if (RallyGame.s_cCurrentRace != null && RallyGame.s_cCurrentRace.GetDriver( 0) != null && RallyGame.s_cCurrentRace.GetDriver( 0).GetCar() != null &&
						 RallyGame.s_cCurrentRace.GetDriver( 0).GetCar().IsPlayingReplay())
						m_Car.m_fNitroLevel = 1.0f;
					// ----------------------------

						if ( m_Car.m_bInputNitro && m_Car.m_Engine.m_bNitro && m_Car.m_fNitroLevel > 0.0f)
							SetFXExhaustParams( carFX.m_nFXExhaustNitroAID, rpmCoeff, 1.0f, false);
						else
							carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroAID, false);
				}
				else
					carFX.FXEnableGeneration( carFX.m_nFXExhaustNitroAID, false);
			}

			// This block runs if either the plain or the oil emitter exists. SetFXExhaustParams
			// does nothing for ID 0, so a missing emitter needs no separate check.
			if (carFX.m_nFXExhaustSmokeID != 0 || carFX.m_nFXExhaustSmokeOilID != 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummy, sm_vTmpExhaustPos);
				if (m_iState != CarPartMesh._PART_SEPARATE && 
					 fEngineRPM >= _MIN_RPM_FOR_SMOKE && (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY) )
				{
					// Plain smoke gets weight 1 - oil ratio and oil smoke gets the ratio itself.
					// For example, a ratio of 0.3 gives plain 0.7 and oil 0.3.
					if (carFX.GetCurrentSpeedKMH() < _MAX_CAR_SPEED_TO_SMOKE_KMH)
						SetFXExhaustParams( carFX.m_nFXExhaustSmokeID, rpmCoeff, 1.0f - fSmokeOilRatio, false);
					else
					{
						if (carFX.m_nFXExhaustSmokeID != 0)
							carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeID, false);
					}
				
					// A ratio of 0 gives rateCoeff 0, which is not above 0.01, so oil generation
					// is switched off. Reversing widens the spread of the oil smoke.
					SetFXExhaustParams( carFX.m_nFXExhaustSmokeOilID, rpmCoeff, fSmokeOilRatio, backward);
				}
				else
				{
					if (carFX.m_nFXExhaustSmokeID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeID, false);
					if (carFX.m_nFXExhaustSmokeOilID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeOilID, false);
				}
			}

			// efekt smoku z drugiego systemu wydechowego
			if (carFX.m_nFXExhaustSmokeAID != 0 || carFX.m_nFXExhaustSmokeAOilID != 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummyA, sm_vTmpExhaustPos);
				// Only plain smoke is gated by speed. Oil smoke at the second point is updated at
				// any speed.
				if (m_iState != CarPartMesh._PART_SEPARATE && 
					 fEngineRPM >= _MIN_RPM_FOR_SMOKE && (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY))
				{
					if (carFX.GetCurrentSpeedKMH() < _MAX_CAR_SPEED_TO_SMOKE_KMH)
						SetFXExhaustParams( carFX.m_nFXExhaustSmokeAID, rpmCoeff, 1.0f - fSmokeOilRatio, false);
					else
					{
						if (carFX.m_nFXExhaustSmokeAID != 0)
							carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeAID, false);
					}
				
					SetFXExhaustParams( carFX.m_nFXExhaustSmokeAOilID, rpmCoeff, fSmokeOilRatio, backward);
				}
				else
				{
					if (carFX.m_nFXExhaustSmokeAID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeAID, false);
					if (carFX.m_nFXExhaustSmokeAOilID != 0)
						carFX.FXEnableGeneration( carFX.m_nFXExhaustSmokeAOilID, false);
				}
			}		
		}
	}

	// -----------------------------------------------------------------------------
	// SetFXExhaustParams
	// -----------------------------------------------------------------------------
	protected static Vector sm_Spread = new Vector();
	
	/**
	 * Turns generation on only when rateCoeff > 0.01 and effects are not disabled on the car. The
	 * other parameters are set either way. Example: rpmCoeff 0.5 and rateCoeff 0.7 give rate and
	 * density (0.15 + 0.5 * 0.85) * 0.7 = 0.4025, and velocity 0.55.
	 */
	void SetFXExhaustParams( int fxExhaustID, float rpmCoeff, float rateCoeff, boolean backwardSpread )
	{
		if (fxExhaustID != 0 && m_Car instanceof CarFX)
		{
			CarFX carFX = (CarFX)m_Car;
			m_Car.FXEnableGeneration( fxExhaustID, rateCoeff > 0.01f && !carFX.m_bNoFXes);
			m_Car.FXSetParticleRateMul( fxExhaustID, (_MIN_FX_SMOKE_RATE_MUL + rpmCoeff * (_MAX_FX_SMOKE_RATE_MUL - _MIN_FX_SMOKE_RATE_MUL)) * rateCoeff );
		
			m_Car.FXSetStartVelocityMul( fxExhaustID, _MIN_FX_SMOKE_VELOCITY_MUL + rpmCoeff * (_MAX_FX_SMOKE_VELOCITY_MUL - _MIN_FX_SMOKE_VELOCITY_MUL));
			m_Car.FXSetParticleDensityMul(fxExhaustID, (_MIN_FX_SMOKE_RATE_MUL + rpmCoeff * (_MAX_FX_SMOKE_RATE_MUL - _MIN_FX_SMOKE_RATE_MUL)) * rateCoeff);
		
			// The shared vector is reset on every call, so one backward call does not carry over.
			// Backward spread becomes (5, 5, 5).
			sm_Spread.Set( 1.0f, 1.0f, 1.0f);
			if (backwardSpread)
				sm_Spread.Mul( _BACKWARD_SPREAD_MUL);
			m_Car.FXSetStartVelocityRandMul( fxExhaustID, sm_Spread);
		}
	}

	// -----------------------------------------------------------------------------
	// ExecuteExplosionFX
	// -----------------------------------------------------------------------------
	void ExecuteExplosionFX()
	{
		// Fires a one-shot standard effect at each outlet that exists and is above the water. It
		// needs a definition, an attached part, and effects enabled.
		if (CarFX.sm_nFXExhaustExplosionStandardDefID != 0 && m_ODEPart != null &&
			 m_iState != CarPartMesh._PART_SEPARATE && m_Car instanceof CarFX && !((CarFX)m_Car).m_bNoFXes)
		{
			float fWaterLevel = m_Car.GetModule().GetWaterLevel();

			if (m_nExpiratDummy >= 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummy, sm_vTmpExhaustPos);
				if (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY)
					m_ODEPart.FXCreateStandard( CarFX.sm_nFXExhaustExplosionStandardDefID, null, null, m_ODEPart, m_nExpiratDummy);
			}

			if (m_nExpiratDummyA >= 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummyA, sm_vTmpExhaustPos);
				if (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY)
					m_ODEPart.FXCreateStandard( CarFX.sm_nFXExhaustExplosionStandardDefID, null, null, m_ODEPart, m_nExpiratDummyA);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// ExecuteNitroFX
	// -----------------------------------------------------------------------------
	void ExecuteNitroFX()
	{
		// Uses the same explosion definition and the same conditions as ExecuteExplosionFX.
		if (CarFX.sm_nFXExhaustExplosionStandardDefID != 0 && m_ODEPart != null &&
			 m_iState != CarPartMesh._PART_SEPARATE && m_Car instanceof CarFX && !((CarFX)m_Car).m_bNoFXes)
		{
			float fWaterLevel = m_Car.GetModule().GetWaterLevel();
			
			if (m_nExpiratDummy >= 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummy, sm_vTmpExhaustPos);
				if (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY)
					m_ODEPart.FXCreateStandard( CarFX.sm_nFXExhaustExplosionStandardDefID, null, null, m_ODEPart, m_nExpiratDummy);
			}

			if (m_nExpiratDummyA >= 0)
			{
				m_ODEPart.GetElementPos( m_nExpiratDummyA, sm_vTmpExhaustPos);
				if (fWaterLevel == -1.0f || fWaterLevel < sm_vTmpExhaustPos.fY)
					m_ODEPart.FXCreateStandard( CarFX.sm_nFXExhaustExplosionStandardDefID, null, null, m_ODEPart, m_nExpiratDummyA);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// SGUpdate 
	// -----------------------------------------------------------------------------
	public void SGUpdate()
	{
		// Only the first outlet index is looked up again here, and it becomes -1 when there is no
		// part. The second index keeps the value CreateFXs gave it.
		super.SGUpdate();
		// Set exhaust smoke elements
		if ( m_ODEPart != null)
			m_nExpiratDummy = m_ODEPart.GetElementID( _EXPIRAT_DUMMY_NAME);
		else
			m_nExpiratDummy = -1;
	}
};
