/**
 * Base class for sound sources placed in a level: an editor marker mesh, no physics, and Check
 * scheduled repeatedly from creation, with Init deferred to the end of the creation frame.
 * UpdateDistanceToCamera gives subclasses the distance to the main view's camera, using 100000
 * when there is no such camera. Sound is gated by a per-emitter enable flag and a static switch
 * shared by all emitters.
 */
public abstract class SoundEmitter extends EditorRenderableObject implements iact_EnableDisable
{
	
	SoundEmitter()
	{
		EditorMeshName = "data\\interface\\Nutka.3DA";
		iRenderType=0;
	}

    public float fMinDistance = 1000;
    public float fMaxDistance = 3000;

    float fCheckTime = 1;
    
    public static float fCameraMaxSpeed = 600;

    float fDistanceToCamera = 100000; //the distance from emitter to the camera, initialized to high value

    public static boolean bListenerInsideBuilding = false;
    
    /**
     * Shared by every emitter and set only through EnableSounds; it is separate from the
     * per-instance bSoundDisabled.
     */
    static boolean bSoundsDisabled = false;
    
    
    static void EnableSounds(boolean bEnable)
    {
    	bSoundsDisabled = !bEnable;
    }
    
	
	Module cModule = null;
    
    
	void OnCreate()
	{
		cModule = GetModule();
		
		ClearFlag(1);
		ClearFlag(32);
		ClearFlag(8);
		SetFlag(4);
		SetFlag(64);
		
		SetPhysicsType(0);
		SetPhysicsActive(false);
		
		CallOnFrameEnd("Init");
		
		// Starts the periodic Check calls before the emitter is detached from its parent.
		Reinitialize();

		//keep the world position when leaving the parent
        DetachFromParentAndKeepWorldPos();
	}
	
	void Reinitialize()
	{
        DisableCallMethods();
        // Clears earlier scheduled calls, then schedules a repeating Check with bounds fCheckTime
        // and 3 * fCheckTime (1 and 3 by default), plus a first Check after fCheckTime.
        CallMethodEveryMinMax("Check", fCheckTime, 3 * fCheckTime);
        CallMethodIn("Check", fCheckTime);		
	}
	
	void Init()
	{
		//called at the end of the frame the emitter was created in
		//derived classes should implement init code here
	}
	
	
	void UpdateDistanceToCamera()
	{
	    int iViewID = cModule.GetMainActiveView();
	    
	    // -1 means there is no main view, so the emitter is treated as far away.
	    if(iViewID == -1)
	        fDistanceToCamera = 100000;
	    else
	    {    
		    Camera cActiveCamera = cModule.GetViewCamera(iViewID);
		
		    if(cActiveCamera == null)
		        fDistanceToCamera = 100000;
		    else
		    {
		    	// An inactive camera also gets the far sentinel, so checks do not use a stale
		    	// position.
		    	if(!cActiveCamera.IsActiveOnModule())
		    	{
		    		fDistanceToCamera = 100000;
		    		return;
		    	}
		        
		        fDistanceToCamera = cActiveCamera != null ? cActiveCamera.GetPositionVolatile().Distance(GetPositionVectorVolatile()) : 1000000;
		    }
	    }
	}
	
	/**
	 * Subclasses override this; the base version only logs a message.
	 */
	void Check()
	{
		GameObject.LogD("Member not implmented in inherited class!\n");
	}
	
    public void Enable()
   	{
   		bSoundDisabled = false;
   	}


    public void Disable()
   	{
   		bSoundDisabled = true;
   	}


	public boolean IsEnabled() 
	{
		return !bSoundDisabled;
	}	
	
	boolean bSoundDisabled = false;

	public boolean UpdateDataByMatrix()
	{
		return false;
	}

	public boolean UpdateMatrixByData()
	{
		return false;
	}

}
