/**
 * The engine sound of a car: looped waves of its sound set (idle, low, mid, high revs) cross-faded
 * by RPM, louder under load, with a turbo blow-off when the revs fall sharply.
 *
 * The waves of set <s> are Data/Sounds/Engine/<s>/<s>_idle.wav, _low.wav, _mid.wav and
 * _high.wav.
 */
public class EngineSounds extends GameObject
{
	static final String _ENGINE_SOUNDS_PATH = "Data/Sounds/Engine/";
	static final String _TURBO_POPOFF_SOUND = "Data/Sounds/Engine/turbo_popoff.wav";
	static final String _BACKFIRE_SOUND = "Data/Sounds/Engine/backfire.wav";

	/**
	 * Wave suffixes and their RPM ranges for an engine revving to 8000: fade-in start and end,
	 * fade-out start and end, and the RPM the wave was recorded at.
	 */
	static final String[] sm_asWaves = { "_idle", "_low", "_mid", "_high" };
	static final float[][] sm_afRanges = {
		{ 0.0f, 0.0f, 1200.0f, 1800.0f, 900.0f },
		{ 1000.0f, 1600.0f, 3000.0f, 4000.0f, 2500.0f },
		{ 3000.0f, 4000.0f, 5500.0f, 6500.0f, 4800.0f },
		{ 5500.0f, 6500.0f, 0.0f, 0.0f, 7000.0f } };
	static final float _RANGES_MAX_RPM = 8000.0f;

	/**
	 * A fall of this many RPM per second with the turbo on blows off the turbo.
	 */
	static final float _TURBO_POPOFF_RPM_FALL = 6000.0f;
	static final float _TURBO_POPOFF_INTERVAL = 1.0f;
	static final float _BACKFIRE_RPM_FALL = 12000.0f;
	static final float _BACKFIRE_INTERVAL = 2.0f;

	CarInRace m_cCar = null;
	String m_sSoundSet = null;
	XFaderAdvancedPitch[] m_aFaders = null;

	float m_fEngineVolume = 1.0f;
	boolean m_bCameraInside = false;

	float m_fLastEngineRPM = -1.0f;
	float m_fLastTurboBackfireTime = -1.0f;
	float m_fLastBackfireRumbleTime = -1.0f;
	float m_fLastTurboPopoffTime = -1.0f;

	void OnDestroy()
	{
		DetachSounds();
		super.OnDestroy();
	}

	void SetCar(String sSoundSet, CarInRace cCar)
	{
		DetachSounds();

		m_cCar = cCar;
		m_sSoundSet = sSoundSet;
		m_fLastEngineRPM = -1.0f;

		if (m_cCar == null || m_sSoundSet == null)
			return;

		float fScale = 1.0f;
		if (m_cCar.GetEngine() != null && m_cCar.GetEngine().GetMaxRPM() > 0.0f)
			fScale = m_cCar.GetEngine().GetMaxRPM() / _RANGES_MAX_RPM;

		m_aFaders = new XFaderAdvancedPitch[sm_asWaves.length];
		for (int i = 0; i < sm_asWaves.length; i++)
		{
			float[] afRange = sm_afRanges[i];
			String sWave = new StringBuffer(_ENGINE_SOUNDS_PATH).append(m_sSoundSet).append("/")
				.append(m_sSoundSet).append(sm_asWaves[i]).append(".wav").toString();
			boolean bMin = afRange[1] > 0.0f;
			boolean bMax = afRange[3] > 0.0f;
			float fLow = bMin ? afRange[0] * fScale : 0.0f;
			float fHigh = bMax ? afRange[3] * fScale : _RANGES_MAX_RPM * fScale;
			float fBase = afRange[4] * fScale;

			m_aFaders[i] = new XFaderAdvancedPitch(m_cCar, sWave,
				bMin, afRange[0] * fScale, afRange[1] * fScale,
				bMax, afRange[2] * fScale, afRange[3] * fScale,
				1.0f, fLow, fHigh, fLow / fBase, fHigh / fBase, 1.0f, 0.7f);
		}
	}

	void SetEngineVolume(float fVolume)
	{
		m_fEngineVolume = fVolume;
	}

	void CameraChanged(int iCamera)
	{
		m_bCameraInside = CarCamera.IsCameraInsideSounds(iCamera);
	}

	/**
	 * bSimple (a far car) keeps only the loudest wave playing.
	 */
	void Update(float fInterval, boolean bSimple)
	{
		if (m_cCar == null || m_aFaders == null)
			return;

		if (m_cCar.IsCarSoundOff() || m_cCar.m_bNoEngineSound || m_cCar.GetEngine() == null)
		{
			StopSounds();
			return;
		}

		float fRPM = m_cCar.GetCurrentRevolutionSmoothRealRPM();
		float fMasterVolume = m_fEngineVolume * (0.6f + 0.4f * m_cCar.GetLoad());

		int iLoudest = -1;
		for (int i = 0; i < m_aFaders.length; i++)
		{
			m_aFaders[i].Update(fRPM, fMasterVolume, m_bCameraInside);
			if (iLoudest < 0 || m_aFaders[i].m_fVolume > m_aFaders[iLoudest].m_fVolume)
				iLoudest = i;
		}
		if (bSimple)
		{
			for (int i = 0; i < m_aFaders.length; i++)
				if (i != iLoudest)
					m_aFaders[i].Stop();
		}

		UpdateBlowOff(fInterval, fRPM);
	}

	void UpdateBlowOff(float fInterval, float fRPM)
	{
		float fTime = m_cCar.ODE_GetCurrentTime();

		if (m_fLastEngineRPM >= 0.0f && fInterval > 0.0f && m_cCar.IsCarSoundFull())
		{
			float fFall = (m_fLastEngineRPM - fRPM) / fInterval;

			if (m_cCar.GetEngine().m_bTurbo && fFall > _TURBO_POPOFF_RPM_FALL
				&& (m_fLastTurboPopoffTime < 0.0f || fTime - m_fLastTurboPopoffTime > _TURBO_POPOFF_INTERVAL))
			{
				m_cCar.AttachOneShotSound(_TURBO_POPOFF_SOUND);
				m_fLastTurboPopoffTime = fTime;
				m_fLastTurboBackfireTime = fTime;
			}
			if (fFall > _BACKFIRE_RPM_FALL
				&& (m_fLastBackfireRumbleTime < 0.0f || fTime - m_fLastBackfireRumbleTime > _BACKFIRE_INTERVAL))
			{
				m_cCar.AttachOneShotSound(_BACKFIRE_SOUND);
				m_fLastBackfireRumbleTime = fTime;
			}
		}
		m_fLastEngineRPM = fRPM;
	}

	void StopSounds()
	{
		if (m_aFaders == null)
			return;
		for (int i = 0; i < m_aFaders.length; i++)
			m_aFaders[i].Stop();
	}

	void DetachSounds()
	{
		if (m_aFaders == null)
			return;
		for (int i = 0; i < m_aFaders.length; i++)
			m_aFaders[i].Detach();
		m_aFaders = null;
	}
}
