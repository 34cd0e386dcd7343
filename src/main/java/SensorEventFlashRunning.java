/** 
 * klasa czujnika dla ktorego animaujemy LODa (unit) 
 */
  
class SensorEventFlashRunning extends SensorEvent 
{
	/**
	 * Up to two meshes whose "RunShort" animation plays on entry; either may be null.
	 */
	public
	MeshObject	cMesh					=	null;
	public
    MeshObject	cMesh2                  =	null;
	/**
	 * Static, so the spacing between animations is shared by every instance of this class.
	 */
	static float m_fSensorLastTime		= -1.0f;
	public
    void SetupMesh( MeshObject	mesh )
    {
    	mesh.ClearFlag( 4 );
	    mesh.ClearFlag( 2 );
	    mesh.SetFlag( 1048576 );
	    mesh.ClearFlag( 8 );
	    mesh.SetFlag( 33 );
	    mesh.SetCollType( 2 );
	    mesh.SetExtents( new Vector(-1500,0,-1500),
						 new Vector(1500,350,1500) );
		mesh.bSG =true;
    }
    public
    void OnCreate()
    {
    	super.OnCreate();
    	// Meshes are set up after the base OnCreate, which may already have disabled the sensor.
    	if(cMesh!=null) SetupMesh(cMesh);
    	if(cMesh2!=null) SetupMesh(cMesh2);
    }
    public
    void Hide()
    {
		if(cMesh!=null)
		{
			cMesh.EnableRendering(false);
			cMesh.DeactivateOnModuleAlways();
		}
		if(cMesh2!=null)
	    {
			cMesh2.EnableRendering(false);
	        cMesh2.DeactivateOnModuleAlways();
	    }
		bEnabled = false;
    }
    public
    boolean IsEnterInvokeAllowed()
    {
    	return true;
    }
    public
    boolean IsLeaveInvokeAllowed()
    {
        return true;
    }
        
     
   /**
    * Only entries are handled here. During live play each entry's draw is recorded on the human
    * driver's sensor results. During replay the stored sensor state decides instead: true gives a
    * probability of 0, which always passes, and false gives 1, which fails unless fProbability is
    * at least 1.
    */
   void CheckObject()
    {
		if (bDisabledOnFreestyle) {
			DisableCallMethods();
			return;
		}
   	 Vector	vPos			=	GetPosition();
	 Vector	vObjectPos		=	null;
	 Race	cRace			=	m_Module.GetRace();
	 float	fDistance2		= 0;
	 float fProb;
	 float fThisTime;
	 if (cRace == null) return;
	      
	 RaceDriver cDrv = cRace.GetHumanDriver();
	 if (cDrv == null || cDrv.GetCar() == null) return;
	vObjectPos = cDrv.GetCar().GetPosition();
	if (!bEnabled) return;
	fDistance2 = vPos.Distance2(vObjectPos);
	fProb = 0;
	fThisTime = GameObject.GetAbsoluteTime();
    if(fLastDistance2 > fRadius2 && fDistance2 <= fRadius2)
    {
    	// An entry after a recorded leave clears the entered flag so it counts again; a repeated
    	// entry without a leave returns here.
    	if (bLeftOnce && bEnteredOnce) {
    		bEnteredOnce = false;
    	}
    	if (bEnteredOnce) return;
    	else {
    		bEnteredOnce = true;
    	}
    	if(RallyGame.s_cCurrentRace!=null && RallyGame.s_cCurrentRace.GetHumanDriver()!=null && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar()!=null && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().IsPlayingReplay())
    	{
    		fProb = RallyGame.s_cCurrentRace.GetHumanDriver().SensorsGetState() ? 0 : 1;
    	}
    	else
    	{
    		fProb =  GameObject.RandomFloat(1);
    	   	if(fProb <= fProbability )
    			RallyGame.s_cCurrentRace.GetHumanDriver().SensorsAddResult(true);
    	   	else
    		   	RallyGame.s_cCurrentRace.GetHumanDriver().SensorsAddResult(false);
    	}
    	// The animation plays only if more than 4 seconds of absolute time have passed since any
    	// instance last played one; e.g. last at 10.0 and now 13.5 skips it.
    	if(fThisTime - m_fSensorLastTime > 4 ) // co najmniej 4 s od ostatniej animacji
    	{
    		if(fProb <= fProbability)
    		{
    			m_fSensorLastTime = fThisTime;
    			if(nOnEnterTimes != 0)
    			{
        			if(cOnEnter != null)
        			{
        				if ( IsEnterInvokeAllowed() )
        				{
        					// Picks 0 or 1 to prefer cMesh or cMesh2, falling back to the other
        					// mesh when the preferred one is null.
        					int iLosowa = AIController.losowa.nextInt(2);
        					
        					if(iLosowa == 0)
        					{
        						if(cMesh != null) cMesh.PlayAnim("RunShort", 1);
        						else if(cMesh2 != null) cMesh2.PlayAnim("RunShort", 1);
        					}
        					else if(iLosowa == 1)
        					{
        						if(cMesh2 != null) cMesh2.PlayAnim("RunShort", 1);
        						else if(cMesh != null) cMesh.PlayAnim("RunShort", 1);
        					}
        				}
        				// The count goes down whenever an enter chain exists, even when invocation
        				// is not allowed.
        				if(nOnEnterTimes > 0)
        					nOnEnterTimes--;
        			}
    			}
    		}
    	}
    }
    	}
}
