/**
 * Runs action chains when the human driver's car crosses the sensor's radius, each entry or exit
 * firing only if a random draw falls at or below fProbability. CheckObject compares the squared
 * distance with the one stored on the previous check, so each crossing is seen once. The enter and
 * leave counters limit how often each chain runs, and the Check call is disabled once both reach
 * zero. OnCreate disables the sensor on network modules and limits entries to one; the last
 * distance and both counters are saved under chunk ID 1017.
 */
public 
class SensorEvent extends Sensor 
{
   	public
 	Action[]		cOnEnter			=	null;
 	public
 	Action[]		cOnLeave			=	null;
 	
 	/**
 	 * Starts at Float.MAX_VALUE so the first check counts as coming from outside, and a car
 	 * already inside the radius then triggers an entry.
 	 */
 	float			fLastDistance2		=	Float.MAX_VALUE;
	public
 	int				nOnEnterTimes		=	-1;
	public
 	int				nOnLeaveTimes		=	-1;
	TrackModule		m_Module			=	null;	 
	MeshObject		m_cHelperMesh		=	null;
	/**
	 * Static, so setting it affects every sensor; when true, the next check disables this sensor's
	 * method calls.
	 */
	static boolean bDisabledOnFreestyle = false;
	public float fProbability = 0.7f;

	public void ShowHelper()
	{
		if(m_cHelperMesh==null)
		{
			m_cHelperMesh = (MeshObject)CreateObject( "MeshObject" );
		}		
		m_cHelperMesh.ClearFlag(1);
		m_cHelperMesh.EnableRendering(true);

		m_cHelperMesh.ActivateOnModule();
		m_cHelperMesh.SetPosition( GetPositionVectorVolatile() );	   	
	}

	@Override
	public void OnCreate() {
		super.OnCreate();			      
	      Module mod = GetModule();      
	      if (!(mod instanceof TrackModule)) return;			
	      m_Module = (TrackModule)mod;
			
	      if(m_Module.IsNetModule()){
			bEnabled = false;
	      }
	      
			// Overrides the -1 default for every sensor on a track module; it is not reached for
			// other modules.
			nOnEnterTimes = 1;

	}		

	@Override
	public void OnDestroy() {
		if(m_cHelperMesh!=null)
		{
			m_cHelperMesh.delete();
		}		
	}

	@Override
	void Check() {
		CheckObject();
	}

	void CheckObject() {
		if (bDisabledOnFreestyle) {
			DisableCallMethods();
			return;
		}
		 // During replay playback nothing is evaluated and fLastDistance2 is left unchanged.
		 if(RallyGame.s_cCurrentRace!=null && RallyGame.s_cCurrentRace.GetHumanDriver()!=null && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar()!=null && RallyGame.s_cCurrentRace.GetHumanDriver().GetCar().IsPlayingReplay()) return;
		 Vector	vPos			=	GetPosition();
		 Vector	vObjectPos		=	null;
		 Race	cRace			=	m_Module.GetRace();
		 float	fDistance2		= 0;
		 float fProb;
		 if (cRace == null) return;
		      
		 RaceDriver cDrv = cRace.GetHumanDriver();
		 if (cDrv == null || cDrv.GetCar() == null) return;
		vObjectPos = cDrv.GetCar().GetPosition();
		if (!bEnabled) return;
		fDistance2 = vPos.Distance2(vObjectPos);
		fProb = 0;

			// An entry is a step from outside to inside fRadius2, e.g. 110 then 90 against 100. A
			// failed draw skips that crossing entirely without using up a count.
			if (fLastDistance2 > fRadius2 && fDistance2 <= fRadius2)
			{
				fProb = GameObject.RandomFloat(1);
				if (fProb <= fProbability) {
					if (nOnEnterTimes != 0) {
						bEnteredOnce = true;
						if (cOnEnter != null) {
							if (IsEnterInvokeAllowed()) {
								GameObject.InvokeActionChain(cOnEnter);
							}
							if (nOnEnterTimes > 0) {
								nOnEnterTimes--;
							}
						}
					}
				}
			}
			// Checked again because the enter chain may have disabled the sensor.
			if (!bEnabled) return;
			if (fLastDistance2 <= fRadius2 && fDistance2 > fRadius2) {
				fProb = GameObject.RandomFloat(1);
				if(fProb <= fProbability) {
					if(nOnLeaveTimes != 0) {
						bLeftOnce = true;
						if(cOnLeave != null) {
							if (IsLeaveInvokeAllowed()) {
								GameObject.InvokeActionChain(cOnLeave);
							}
							if (nOnLeaveTimes > 0) {
								nOnLeaveTimes--;
							}
						}
					}
				}
			}
		fLastDistance2	=	fDistance2;

		// With the default leave count of -1 this never holds, so Check keeps being called.
		if (nOnEnterTimes == 0 && nOnLeaveTimes == 0) {
			DisableCallMethod("Check");
		}
	}

	public
	boolean	IsEnterInvokeAllowed()
	{
		return true;
	}
	public
	boolean	IsLeaveInvokeAllowed()
	{
		return true;
	}

	public
	void SGLoadChunk( FileChunk cParentFC)
	{
		FileChunk.Log( "[SensorEvent.SGLoadChunk]" + '\n' ); 
		FileChunk	cFC = GameObject.LoadChunk(cParentFC);

		// Fields are read only when the chunk has the expected ID; otherwise they keep their
		// values, and the chunk is released either way.
		if ( cFC.GetID() ==		1017 )
		{
			super.SGLoadChunk( cFC );
			fLastDistance2 =cFC.LoadFloat();
			nOnEnterTimes=cFC.LoadInt();
			nOnLeaveTimes=cFC.LoadInt();
		}
			cFC.delete();
	}

	public
	void SGSaveChunk( FileChunk cFCParent)
	{
		FileChunk.Log( "[SensorEvent.SGSaveChunk]" + '\n' ); 
		FileChunk	cFC = GameObject.NewChunk(1017,cFCParent);
			super.SGSaveChunk( cFC );
			cFC.SaveFloat(fLastDistance2);
			cFC.SaveInt(nOnEnterTimes);
			cFC.SaveInt(nOnLeaveTimes);
			cFC.delete();
	}

}
