/**
 * Cross-fader subclass that passes its car, wave, fade-range, pitch and volume settings unchanged
 * to XFaderAdvancedPitch and adds no behaviour of its own.
 */
class XFaderNitro extends XFaderAdvancedPitch
{

	XFaderNitro(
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
		super(cCarP, WaveNameP, bMinP, fMinP, fXFadeMinP, bMaxP, fXFadeMaxP, fMaxP, fGainP, fBaseRPMP, fBaseRPMPMax, fSoundMin, fSoundMax, fVolumeOutside, fVolumeInside);
	}
	
}
