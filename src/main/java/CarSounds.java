/**
 * The sounds of a car's wheels on the ground: the ride noise of the surface under the wheels and
 * the slide of sliding tyres. Both are looped waves attached to the car and changed when the
 * surface changes.
 */
public class CarSounds
{
	static final float _UPDATE_INTERVAL = 0.1f;
	static final Vector sm_vSoundTranslation = new Vector(0.0f, 0.0f, 0.0f);

	CarInRace m_cCar = null;

	/**
	 * Ids of the attached slide and ride sounds, 0 when none.
	 */
	int m_iFwdSlide = 0;
	int m_iRide = 0;

	String m_sSlideSound = null;
	String m_sRideSound = null;

	float m_fLastUpdateTime = 0.0f;

	void SetCar(CarInRace cCar)
	{
		DetachSounds();
		m_cCar = cCar;
	}

	/**
	 * Runs after every physics step; the sounds are chosen again every _UPDATE_INTERVAL seconds.
	 */
	void Update()
	{
		if (m_cCar == null || m_cCar.m_aPhysicsWheels == null)
			return;

		float fTime = m_cCar.ODE_GetCurrentTime();
		if (fTime >= m_fLastUpdateTime && fTime < m_fLastUpdateTime + _UPDATE_INTERVAL)
			return;
		m_fLastUpdateTime = fTime;

		if (!m_cCar.IsCarSoundFull())
		{
			DetachSounds();
			return;
		}

		// the wheel on the ground with the strongest ride sound, and the fastest sliding one
		int nRideSurface = -1;
		int nSlideSurface = -1;
		float fMaxSlide = 0.0f;
		for (int i = 0; i < m_cCar.m_aPhysicsWheels.length; i++)
		{
			WV_PhWheel cWheel = m_cCar.m_aPhysicsWheels[i];
			if (cWheel == null || !cWheel.m_bWheelOnGround)
				continue;

			int nSurface = cWheel.m_iWheelSurface;
			if (nRideSurface < 0 || SurfaceDescription.GetSoundRideForSurfacePriority(nSurface) > SurfaceDescription.GetSoundRideForSurfacePriority(nRideSurface))
				nRideSurface = nSurface;

			float fSlide = Math.abs(cWheel.m_fWheelSlidePerp) + Math.abs(cWheel.m_fWheelSlideAlong);
			if (fSlide > fMaxSlide)
			{
				fMaxSlide = fSlide;
				nSlideSurface = nSurface;
			}
		}

		String sRide = null;
		if (nRideSurface >= 0 && m_cCar.GetCurrentSpeedKMH() > 1.0f)
			sRide = SurfaceDescription.GetSoundRideForSurface(nRideSurface);
		m_iRide = ChangeSound(m_iRide, m_sRideSound, sRide);
		m_sRideSound = sRide;

		if (nSlideSurface < 0 || fMaxSlide < CarInRace._MIN_SLIDE_SPEED_TO_SOUND_SLIDE)
		{
			m_iFwdSlide = ChangeSound(m_iFwdSlide, m_sSlideSound, null);
			m_sSlideSound = null;
		}
		else if (m_iFwdSlide == 0)
		{
			// a slide keeps its wave (variant) until it ends
			m_sSlideSound = SurfaceDescription.GetSoundSlideForSurface(nSlideSurface);
			m_iFwdSlide = ChangeSound(0, null, m_sSlideSound);
		}

		// sounds paused by TurnSoundsOff play on
		if (m_iRide != 0)
			m_cCar.StartSound(m_iRide);
		if (m_iFwdSlide != 0)
			m_cCar.StartSound(m_iFwdSlide);
	}

	/**
	 * Attaches sNew in place of the sound iOld (wave sOld); the same wave keeps playing.
	 */
	int ChangeSound(int iOld, String sOld, String sNew)
	{
		if (iOld != 0 && sNew != null && sNew.equals(sOld))
			return iOld;

		if (iOld != 0)
			m_cCar.DetachSound(iOld);

		if (sNew == null)
			return 0;

		return m_cCar.AttachSound(sNew, sm_vSoundTranslation);
	}

	/**
	 * Pauses both sounds (the race clock is frozen); the next update starts them again.
	 */
	void TurnSoundsOff()
	{
		if (m_cCar == null)
			return;
		if (m_iFwdSlide != 0)
			m_cCar.StopSound(m_iFwdSlide);
		if (m_iRide != 0)
			m_cCar.StopSound(m_iRide);
	}

	void DetachSounds()
	{
		if (m_cCar != null)
		{
			if (m_iFwdSlide != 0)
				m_cCar.DetachSound(m_iFwdSlide);
			if (m_iRide != 0)
				m_cCar.DetachSound(m_iRide);
		}
		m_iFwdSlide = 0;
		m_iRide = 0;
		m_sSlideSound = null;
		m_sRideSound = null;
	}
}
