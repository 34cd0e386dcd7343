/**
 * How a damageable element of a car (a window) changes its look: the element and the materials it
 * wears when good and when broken, in a race seen from outside, from inside the car, and in the
 * menu. The change replaces the element's original material on the mesh.
 */
public class CarMatChangeData
{
	/**
	 * With preloading the good and broken materials are loaded when the part is installed, so a
	 * change never waits for a file.
	 */
	static boolean sm_bMaterialPreloading = false;

	String sElementName = null;
	String sMaterialNameOriginal = null;
	String sMaterialNameBroken = null;
	String sMaterialNameOriginalMenu = null;
	String sMaterialNameBrokenMenu = null;
	String sMaterialNameOriginalInside = null;
	String sMaterialNameBrokenInside = null;

	int nElementID = -1;

	/**
	 * -1 while the original material is not resolved on the mesh; 0 in the preloaded ids means
	 * nothing loaded.
	 */
	int nOriginalMaterialGUID = -1;
	int nGoodMaterialGUID = 0;
	int nGoodMaterialInsideGUID = 0;
	int nBrokenMaterialGUID = 0;
	int nBrokenMaterialInsideGUID = 0;

	public CarMatChangeData()
	{
	}

	/**
	 * Copies the names and the element; the material ids belong to one mesh and are not copied.
	 */
	void InitFrom(CarMatChangeData cData)
	{
		sElementName = cData.sElementName;
		sMaterialNameOriginal = cData.sMaterialNameOriginal;
		sMaterialNameBroken = cData.sMaterialNameBroken;
		sMaterialNameOriginalMenu = cData.sMaterialNameOriginalMenu;
		sMaterialNameBrokenMenu = cData.sMaterialNameBrokenMenu;
		sMaterialNameOriginalInside = cData.sMaterialNameOriginalInside;
		sMaterialNameBrokenInside = cData.sMaterialNameBrokenInside;
		nElementID = cData.nElementID;

		nOriginalMaterialGUID = -1;
		nGoodMaterialGUID = 0;
		nGoodMaterialInsideGUID = 0;
		nBrokenMaterialGUID = 0;
		nBrokenMaterialInsideGUID = 0;
	}

	/**
	 * Menu materials win over the inside ones; a missing name leaves the material as it is.
	 */
	void ChangeMaterial(MeshObject cMesh, boolean bBroken, boolean bMenu, boolean bCameraInside)
	{
		String sMaterial;
		if (bMenu)
			sMaterial = bBroken ? sMaterialNameBrokenMenu : sMaterialNameOriginalMenu;
		else if (bCameraInside)
			sMaterial = bBroken ? sMaterialNameBrokenInside : sMaterialNameOriginalInside;
		else
			sMaterial = bBroken ? sMaterialNameBroken : sMaterialNameOriginal;

		ChangeMaterialTo(cMesh, sMaterial);
	}

	void ChangeRaceMaterial(MeshObject cMesh, boolean bBroken, boolean bCameraInside)
	{
		ChangeMaterial(cMesh, bBroken, false, bCameraInside);
	}

	void ChangeMaterialTo(MeshObject cMesh, String sMaterial)
	{
		if (cMesh == null || sMaterial == null)
			return;

		if (nOriginalMaterialGUID == -1 && sMaterialNameOriginal != null)
			nOriginalMaterialGUID = cMesh.MaterialGetID(sMaterialNameOriginal);

		if (nOriginalMaterialGUID != -1)
			cMesh.ReplaceOriginalMaterial(nOriginalMaterialGUID, sMaterial);
		else if (sMaterialNameOriginal != null)
			cMesh.ReplaceMaterial(sMaterialNameOriginal, sMaterial);
	}

	void FCSave(FileChunk cFC)
	{
		cFC.SaveString(sElementName);
		cFC.SaveString(sMaterialNameOriginal);
		cFC.SaveString(sMaterialNameBroken);
		cFC.SaveString(sMaterialNameOriginalMenu);
		cFC.SaveString(sMaterialNameBrokenMenu);
		cFC.SaveString(sMaterialNameOriginalInside);
		cFC.SaveString(sMaterialNameBrokenInside);
		cFC.SaveInt(nElementID);
	}

	void FCLoad(FileChunk cFC)
	{
		sElementName = cFC.LoadString();
		sMaterialNameOriginal = cFC.LoadString();
		sMaterialNameBroken = cFC.LoadString();
		sMaterialNameOriginalMenu = cFC.LoadString();
		sMaterialNameBrokenMenu = cFC.LoadString();
		sMaterialNameOriginalInside = cFC.LoadString();
		sMaterialNameBrokenInside = cFC.LoadString();
		nElementID = cFC.LoadInt();
	}
}
