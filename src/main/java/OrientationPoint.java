/**
 * Editor marker linked to other points through cNext, cLeft and cRight, with an optional assigned
 * checkpoint, a radius defaulting to 800 and first/last flags. The constructor sets the editor
 * mesh and render type, and OnCreate clears two flags after base creation. Both matrix update
 * hooks return false. When objects are added in the editor, each non-null selected object
 * assignable to OrientationPoint gets its cNext set to this point; DefineVisualisation defines
 * debug arrows for the three links.
 */
public class OrientationPoint extends EditorRenderableObject
{
	public OrientationPoint cNext = null;
	public OrientationPoint cLeft = null;
	public OrientationPoint cRight = null;
	
	public CheckPoint cAssignedCheckPoint = null;
	

	int nNextIndex = -1;
	int nLeftIndex = -1;
	int nRightIndex = -1;
	int nThisIndex = -1;

	public float fRadius = 800.0f;

	public boolean bLastPoint = false;
	public boolean bFirstPoint = false;

	OrientationPoint()
	{
		bSG = false;
		iRenderType = 0;
		EditorMeshName = "data\\interface\\choragiewka.3da";
	}

	public void OnCreate()
	{
		super.OnCreate();
		ClearFlag(1048576);
		ClearFlag(268435456);
	}
	
	public boolean UpdateDataByMatrix()
	{
		return false;
	}
	
	public boolean UpdateMatrixByData()
	{	
		return false;
	}
	
	public void OnEditorObjectAdd(ControlObject[] aSelectedObject)
	{
		if (aSelectedObject == null)
			return;
		GameObject.CrashLogInfo("[OrientationPoint.OnEditorObjectAdd] aSelectedObject.length=" + aSelectedObject.length + "\n");
		for (int i = 0; i < aSelectedObject.length; i++)
		{
			ControlObject cObj = aSelectedObject[i];
			if (cObj == null)
				continue;
			if (cObj.IsAssignable("OrientationPoint"))
				cObj.SetEditorAttribute("cNext", this);
		}
	}
	public void OnEditorObjectDel()
	{
	}
	
	public static void DefineVisualisation()
	{
		GameObject.DefineDebugArrow("cNext", new Vector(1.0f, 0.0f, 0.0f), true);
		GameObject.DefineDebugArrow("cLeft", new Vector(0.0f, 1.0f, 0.0f), true);
		GameObject.DefineDebugArrow("cRight", new Vector(0.0f, 0.0f, 1.0f), true);
	}

};
