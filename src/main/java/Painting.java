/**
 * A paint job: the skins of the car in a race, in the menu and as a ghost, and the car icon that
 * goes with them (CarInfo.InstallPart takes them over).
 *
 * Script keys on top of CarPart's: SkinNormal, SkinMenu, SkinGhost, CarIcon.
 */
public class Painting extends CarPart
{
	public String m_sSkinNormal = null;
	public String m_sSkinMenu = null;
	public String m_sSkinGhost = null;
	public String m_sCarIcon = null;

	Painting()
	{
	}

	Painting(String sID)
	{
		super(sID);
	}

	/**
	 * The car wears the paint at once: the menu skin in the menus, the ghost skin on ghosts.
	 */
	public void Install(Car cCar)
	{
		super.Install(cCar);

		if (cCar == null)
			return;

		String sSkin = m_sSkinNormal;
		if (cCar.m_bGhost || cCar.m_bGhostNet)
			sSkin = m_sSkinGhost;
		else if (cCar.m_bMenuMode)
			sSkin = m_sSkinMenu;
		if (sSkin != null)
			cCar.SetSkin(sSkin);
	}

	public void ProcessScrKey(ParseKeyword cKey)
	{
		if (cKey.Equals("SkinNormal"))
			m_sSkinNormal = cKey.GetSParam(0);
		else if (cKey.Equals("SkinMenu"))
			m_sSkinMenu = cKey.GetSParam(0);
		else if (cKey.Equals("SkinGhost"))
			m_sSkinGhost = cKey.GetSParam(0);
		else if (cKey.Equals("CarIcon"))
			m_sCarIcon = cKey.GetSParam(0);
		else
			super.ProcessScrKey(cKey);
	}

	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Painting.SGLoadChunk]\n");
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_CAR_PART)
		{
			super.SGLoadChunk(cFC);
			m_sSkinNormal = cFC.LoadString();
			m_sSkinMenu = cFC.LoadString();
			m_sSkinGhost = cFC.LoadString();
			m_sCarIcon = cFC.LoadString();
		}
		cFC.delete();
	}

	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Painting.SGSaveChunk]\n");
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CAR_PART, cParentFC);
		super.SGSaveChunk(cFC);
		cFC.SaveString(m_sSkinNormal);
		cFC.SaveString(m_sSkinMenu);
		cFC.SaveString(m_sSkinGhost);
		cFC.SaveString(m_sCarIcon);
		cFC.delete();
	}
}
