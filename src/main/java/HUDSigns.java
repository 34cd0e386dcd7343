/**
 * HUD link showing the road sign of the track point the car is at (a bend, a hairpin, caution),
 * as TrackPoint.m_Sign sets it. Sign indexes are ESignType values less one.
 */
public abstract class HUDSigns extends HUDRaceStarter
{
	static final String[] _SIGN_TEXTURES = { "Sign_Left", "Sign_Right", "Sign_HairpinLeft", "Sign_HairpinRight", "Sign_Caution" };

	UIWindow m_cSign = null;

	public void Init(TrackModule _Track, boolean bSpectator)
	{
		super.Init(_Track, bSpectator);

		m_cSign = GetElem("ID_SIGN");
		HideSign();
	}

	void ShowSign(int iIndex)
	{
		if (m_cSign == null || m_bSpectator || iIndex < 0 || iIndex >= _SIGN_TEXTURES.length)
			return;

		m_cSign.SetNormalTexture(Module.ms_TextureManager.FindTexture(_SIGN_TEXTURES[iIndex]));
		m_cSign.Show();
	}

	void HideSign()
	{
		if (m_cSign != null)
			m_cSign.Hide();
	}

	/**
	 * A freestyle track has no sign points.
	 */
	void InitHUDFreestyleRace(boolean bSpectator)
	{
		HideSign();
	}
}
