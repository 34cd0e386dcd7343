/**
 * One looped engine wave in the engine sound mix. Its volume fades in over the RPM range
 * fMin..fXFadeMin (when bMin) and out over fXFadeMax..fMax (when bMax); its pitch follows the RPM
 * from fSoundMin at fBaseRPM to fSoundMax at fBaseRPMMax. The volume is scaled by the gain and by
 * the volume for the camera outside or inside the car.
 */
class XFaderAdvancedPitch
{
	ControlObject m_cCar = null;
	String m_sWaveName = null;

	boolean m_bMin = false;
	float m_fMin = 0.0f;
	float m_fXFadeMin = 0.0f;
	boolean m_bMax = false;
	float m_fXFadeMax = 0.0f;
	float m_fMax = 0.0f;
	float m_fGain = 1.0f;
	float m_fBaseRPM = 1000.0f;
	float m_fBaseRPMMax = 8000.0f;
	float m_fSoundMin = 1.0f;
	float m_fSoundMax = 1.0f;
	float m_fVolumeOutside = 1.0f;
	float m_fVolumeInside = 1.0f;

	/**
	 * The sound id while the wave is attached to the car, else 0.
	 */
	int m_nSoundID = 0;
	boolean m_bPlaying = false;

	float m_fVolume = 0.0f;
	float m_fPitch = 1.0f;

	static final Vector sm_vSoundTranslation = new Vector(0.0f, 100.0f, 150.0f);

	XFaderAdvancedPitch(
		ControlObject cCarP,
		String WaveNameP,
		boolean bMinP,
		float fMinP,
		float fXFadeMinP,
		boolean bMaxP,
		float fXFadeMaxP,
		float fMaxP,
		float fGainP,
		float fBaseRPMP,
		float fBaseRPMPMax,
		float fSoundMin,
		float fSoundMax,
		float fVolumeOutside,
		float fVolumeInside)
	{
		m_cCar = cCarP;
		m_sWaveName = WaveNameP;
		m_bMin = bMinP;
		m_fMin = fMinP;
		m_fXFadeMin = fXFadeMinP;
		m_bMax = bMaxP;
		m_fXFadeMax = fXFadeMaxP;
		m_fMax = fMaxP;
		m_fGain = fGainP;
		m_fBaseRPM = fBaseRPMP;
		m_fBaseRPMMax = fBaseRPMPMax;
		m_fSoundMin = fSoundMin;
		m_fSoundMax = fSoundMax;
		m_fVolumeOutside = fVolumeOutside;
		m_fVolumeInside = fVolumeInside;
	}

	/**
	 * Volume factor of the RPM alone, 0 to 1.
	 */
	float GetRPMVolume(float fRPM)
	{
		float fVolume = 1.0f;
		if (m_bMin)
		{
			if (fRPM <= m_fMin)
				return 0.0f;
			if (fRPM < m_fXFadeMin)
				fVolume = Tools.InterpLinear(m_fMin, m_fXFadeMin, fRPM);
		}
		if (m_bMax)
		{
			if (fRPM >= m_fMax)
				return 0.0f;
			if (fRPM > m_fXFadeMax)
				fVolume *= 1.0f - Tools.InterpLinear(m_fXFadeMax, m_fMax, fRPM);
		}
		return fVolume;
	}

	/**
	 * fMasterVolume covers the engine volume and the load; a silent wave is stopped.
	 */
	void Update(float fRPM, float fMasterVolume, boolean bCameraInside)
	{
		m_fPitch = m_fSoundMin + (m_fSoundMax - m_fSoundMin) * Tools.InterpLinear(m_fBaseRPM, m_fBaseRPMMax, fRPM);
		m_fVolume = GetRPMVolume(fRPM) * m_fGain * fMasterVolume * (bCameraInside ? m_fVolumeInside : m_fVolumeOutside);

		if (m_fVolume > 0.0f)
			Start();
		else
			Stop();
	}

	void Start()
	{
		if (!(m_cCar instanceof MeshObject))
			return;

		MeshObject cMesh = (MeshObject)m_cCar;
		if (m_nSoundID == 0)
			m_nSoundID = cMesh.AttachSound(m_sWaveName, sm_vSoundTranslation);
		if (m_nSoundID != 0 && !m_bPlaying)
		{
			cMesh.StartSound(m_nSoundID);
			m_bPlaying = true;
		}
	}

	void Stop()
	{
		if (m_nSoundID != 0 && m_bPlaying)
			((MeshObject)m_cCar).StopSound(m_nSoundID);
		m_bPlaying = false;
		m_fVolume = 0.0f;
	}

	void Detach()
	{
		if (m_nSoundID != 0)
			((MeshObject)m_cCar).DetachSound(m_nSoundID);
		m_nSoundID = 0;
		m_bPlaying = false;
		m_fVolume = 0.0f;
	}
}
