/**
 * Editor-placed marker that other objects are linked to. Adding it while objects are selected sets
 * their "cWaypoint" attribute to this waypoint, and SuckPlayer moves every player object onto its
 * position. DefineVisualisation registers a debug arrow for a "cNext" attribute.
 */
public class Waypoint extends EditorRenderableObject {
    public Condition cEnterCondition = null;
    public MotionType cMotion = null;
    public Behavior[] aBehaviors = null;
    public Action[] aActions = null;


    Waypoint() {
        bSG = false;
        iRenderType = 0;
        EditorMeshName = "data\\interface\\choragiewka.3da";
    }

    public void OnCreate() {
        super.OnCreate();
        ClearFlag(1048576);
        ClearFlag(268435456);
    }


    public void OnEditorObjectAdd(ControlObject[] aSelectedObject) {
        // Only objects assignable to "NewAI" or "FlyingTransporter" are linked, and null entries
        // are skipped. An object that is assignable to both gets the same attribute set twice.
        if (aSelectedObject == null) return;

        GameObject.CrashLogInfo("[Waypoint.OnEditorObjectAdd] aSelectedObject.length=" + aSelectedObject.length + "\n");

        for (int i = 0; i < aSelectedObject.length; i++) {
            ControlObject cObj = aSelectedObject[i];

            if (cObj != null) {
                GameObject.CrashLogInfo("[Waypoint.OnEditorObjectAdd] cObj=" + cObj.GetName() + "\n");
                if (cObj.IsAssignable("NewAI"))
                    cObj.SetEditorAttribute("cWaypoint", this);

                if (cObj.IsAssignable("FlyingTransporter"))
                    cObj.SetEditorAttribute("cWaypoint", this);
            }
        }
    }

    public void OnEditorObjectDel() {}

    public boolean UpdateDataByMatrix() {
        return false;
    }

    public boolean UpdateMatrixByData() {
        return false;
    }

    public static void DefineVisualisation() {
        //zdefiniuj strzałkę:
        GameObject.DefineDebugArrow("cNext", new Vector(1.0f, 0.0f, 0.0f), true);
    }


    public void SuckPlayer(){
        GetModule();
        GameObject aPlayers[] = GameObject.GetObjectsOfClass("PlayerSingle");
        // Each "PlayerSingle" object is cast to ControlObject and placed at this waypoint's
        // current position.
        for (int i = 0; i<aPlayers.length; i++){
            ControlObject cObj = (ControlObject)(aPlayers[i]);
            cObj.SetPosition(GetPositionVectorVolatile());
        }
    }

}
