/**
 * One choice of a car setup group: either a value for a CarInfo member (sParam := sValue, e.g.
 * m_nSprings := 3) or a part to mount (cData, the tyres). The group name keys the choice in the
 * car's settings, one choice per group.
 */
public class CarSetupOption
{
	public String sGroupName = null;
	public String sName = null;
	public String sDescription = null;
	public String sParam = null;
	public String sValue = null;
	public String sIcon = null;
	public boolean bDefault = false;
	/**
	 * The part this option mounts, or null for a member value.
	 */
	public Object cData = null;

	public CarSetupOption()
	{
	}

	public CarSetupOption(CarSetupOption cOption)
	{
		sGroupName = cOption.sGroupName;
		sName = cOption.sName;
		sDescription = cOption.sDescription;
		sParam = cOption.sParam;
		sValue = cOption.sValue;
		sIcon = cOption.sIcon;
		bDefault = cOption.bDefault;
		cData = cOption.cData;
	}

	public CarSetupOption(String sGroup, String sOptionName, String sMember, String sMemberValue, boolean bIsDefault)
	{
		sGroupName = sGroup;
		sName = sOptionName;
		sParam = sMember;
		sValue = sMemberValue;
		bDefault = bIsDefault;
	}

	/**
	 * A part option leaves the choice of tyres to CarInfo.ApplyCarSettings, which mounts them.
	 */
	public void ApplyTo(CarInfo cCarInfo)
	{
		if (cData instanceof ICarPart)
		{
			if (cData instanceof Tyres)
				cCarInfo.m_sTyresID = ((ICarPart)cData).GetID();
			return;
		}

		if (sParam != null && sValue != null)
			GameObject.SetMemberValueFor(cCarInfo, sParam, sValue);
	}

	public UITexture GetIcon()
	{
		UITexture cIcon = null;
		if (cData instanceof ICarPart)
			cIcon = ((ICarPart)cData).GetIcon();
		else if (sIcon != null && Module.ms_TextureManager != null)
			cIcon = Module.ms_TextureManager.GetTexture(sIcon);

		if (cIcon == null)
			cIcon = new UITexture("GTI_black.png", 2.0f, 2.0f, 0.0f, 0.0f, 2.0f, 2.0f);
		return cIcon;
	}

	/**
	 * Options of one group are equal when they set the same value or mount the same part.
	 */
	public boolean equals(Object cObject)
	{
		if (!(cObject instanceof CarSetupOption))
			return false;

		CarSetupOption cOption = (CarSetupOption)cObject;
		if (!Same(sGroupName, cOption.sGroupName))
			return false;
		if (cData instanceof ICarPart || cOption.cData instanceof ICarPart)
			return (cData instanceof ICarPart) && (cOption.cData instanceof ICarPart)
				&& ((ICarPart)cData).GetID().equals(((ICarPart)cOption.cData).GetID());
		return Same(sParam, cOption.sParam) && Same(sValue, cOption.sValue);
	}

	public int hashCode()
	{
		return (sGroupName != null) ? sGroupName.hashCode() : 0;
	}

	static boolean Same(String sA, String sB)
	{
		return (sA == null) ? (sB == null) : sA.equals(sB);
	}

	public void SaveChunk(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.NewChunk(EXRSGChunks._CHK_CARSETUPOPTION, cParentFC);
		cFC.SaveString(sGroupName);
		cFC.SaveString(sName);
		cFC.SaveString(sDescription);
		cFC.SaveString(sParam);
		cFC.SaveString(sValue);
		cFC.SaveString(sIcon);
		cFC.SaveBool(bDefault);
		cFC.SaveString((cData instanceof ICarPart) ? ((ICarPart)cData).GetID() : null);
		cFC.delete();
	}

	/**
	 * A saved part option finds its part in the game logic again.
	 */
	public void LoadChunk(FileChunk cParentFC)
	{
		FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == EXRSGChunks._CHK_CARSETUPOPTION)
		{
			sGroupName = cFC.LoadString();
			sName = cFC.LoadString();
			sDescription = cFC.LoadString();
			sParam = cFC.LoadString();
			sValue = cFC.LoadString();
			sIcon = cFC.LoadString();
			bDefault = cFC.LoadBool();
			String sPartID = cFC.LoadString();
			cData = null;
			if (sPartID != null && RallyGame.GetGameLogic() != null)
				cData = RallyGame.GetGameLogic().FindPart(sPartID);
		}
		cFC.delete();
	}
}
