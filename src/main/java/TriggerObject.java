/**
 * A trigger object.
 * Interaction objects (buttons, levers) placed on a level that run
 * their action chain when executed.
 */
public class TriggerObject extends MeshObject implements iact_EnableDisable
{
  	//	elementy kolizji
	public String ActiveElement = null;		// maska aktywnych komorek
	public Action[] aOnExecute = null;		// akcje wywolywane przy wykonaniu

	public  boolean        bActiveTrigger               = true; 			// uruchomienie triggera, mozna je wylaczac
	public  boolean        bForceWholeObjectCollision   = false;  		// trafienie poza dozwolonymi komorkami ustawia pierwsza komorke z listy

	public  String         sTip                       = ""; 

	/**
	 * Holds Integer element ids found by the ActiveElement mask; null means hits on any element
	 * are accepted.
	 */
	java.util.Vector          aActiveElements              = null;			// wektor dozwolonych nrow komorek
	/**
	 * Set by CanActivate and read by GetTriggerExtents to size the on-screen extents to that
	 * single element.
	 */
	int         nActiveElement               = -1;           // nr komorki, ktora ostatnio zostala trafiona (-1 gdy brak)

	/**
	 * Set in OnDestroy so that ServerExecute drops execute requests that arrive after destruction.
	 */
	boolean bDeleted = false;



  // ==================================================================
  public static final int _IEM_NONE = 0;
  public static final int _IEM_EXECUTE = 1;

  public EnumExecuteMode cExecuteMode = new EnumExecuteMode ( 0 );

  /**
   * Indexes aExecutorOriginDummies; SetExecutorRole accepts only values below
   * GetExecutorRolesCount, which is 1 here, so only role 0.
   */
  protected int nExecutorRole = 0;

  public String ExecutorOriginDummy = null;
  /**
   * Integer element ids matched by the ExecutorOriginDummy mask, one per executor role.
   */
  protected java.util.Vector aExecutorOriginDummies = null;
  /**
   * Distance in front of the trigger used as the execution origin when no origin dummy gives a
   * position.
   */
  public float fDefExecutionDistance = 70;

  void OnCreate ( )
  {
	  bSG		= true;
	  super.OnCreate();

		nActiveElement=-1;
		if (ActiveElement!=null)
		{

			// Only elements matching the mask count as hit targets, and the trace collision type
			// depends on whether any were found.
			aActiveElements = GetElementsWithMask(ActiveElement);

			if (aActiveElements==null)
			{
				GameObject.LogD( "Any of active elements with mask <"+ActiveElement+"> not found!\n" );
				// Type 3 traces collisions per element; type 5 keeps the object out of trace
				// collisions.
				SetTraceCollType(5);		// nie bedzie detekowany przez trace kolizje
			}
			else 
				SetTraceCollType(3);		// kolizje po elementach
		}

		if ( ExecutorOriginDummy != null )
		{
			aExecutorOriginDummies = GetElementsWithMask( ExecutorOriginDummy );
		}


		 SetFlag (1);
		 SetFlag (8);
   }

	void OnDestroy()
	{
		super.OnDestroy();
		bDeleted = true;
	}


	int GetExecutorRolesCount() {   return 1;  };
	boolean SetExecutorRole( int nRole )
	{
		if ( ( nRole >= 0 ) && ( nRole < GetExecutorRolesCount() ) )
		{
			nExecutorRole = nRole;
			return true;
		}
		return false;
	};


	void Execute( Actor executor )
	{
		Module cModule = GetModule();
		// The module is told about the execution before the action chain runs.
		if ( cModule != null ) cModule.TriggerExecuted( this, executor );
		GameObject.InvokeActionChain( aOnExecute );
	}

	Vector GetExecutionOrigin()
	{
		Vector vPos = null;
		// The role must be a valid index into the dummy list; otherwise the fallback below is
		// used.
		if ( ( nExecutorRole >= 0 ) && ( aExecutorOriginDummies != null ) && ( nExecutorRole < aExecutorOriginDummies.size() ) )
		{
			vPos = GetElementPos( ( ( Integer )aExecutorOriginDummies.elementAt( nExecutorRole ) ).intValue() );
		}
		if ( vPos != null )
		{
			// Element positions are local to the object, so they are converted to world space.
			vPos = PointLocalToWorld( vPos );
		}
		else
		{
			// domyslnie punkt przed triggerem w odleglosci fDefExecutionDistance
			vPos = GetExecutionDir();
			float fLen = vPos.Len();
			// Example: forward (0,0,1) gives execution direction (0,0,-1), length 1; multiplying
			// by -70/1 gives (0,0,70), and adding the position puts the origin 70 units in front.
			vPos.Mul( -fDefExecutionDistance / fLen);
			vPos.Add( GetPositionVectorVolatile() );
		}
		return vPos;
	}

	Vector GetExecutionDir()
	{
		Vector vDir = null;
		if ( ( nExecutorRole >= 0 ) && ( aExecutorOriginDummies != null ) && ( nExecutorRole < aExecutorOriginDummies.size() ) )
		{
			vDir = GetElementForwardVector( ( ( Integer )aExecutorOriginDummies.elementAt( nExecutorRole ) ) );
		}
		if ( vDir != null )
		{
			vDir = VectorLocalToWorld( vDir );
		}
		else
		{
			vDir = GetForwardVector();
			// Without a dummy direction, the executor faces against the trigger's forward vector.
			vDir.Negate();
		}
		return vDir;
	}

	int GetTriggerExecutionMode()
	{
		return cExecuteMode.GetValue();
	}

	void SetTriggerExecutionMode( int iMode )
	{
		cExecuteMode = new EnumExecuteMode( iMode );
	}


	
  // ==================================================================
  // sekwencja akcji do wykonania
  // ==================================================================
  public boolean bExtendedExecutionMode = false;
  public ExecutionInfo[] aExecutionSteps = null;

  public void InitExecutionActions()
  {
    if (aExecutionSteps != null && aExecutionSteps.length != 0)
    {
      // Extended mode is on only for a non-empty step array; StartExecution uses the steps only
      // after this has run.
      bExtendedExecutionMode = true;
      if (aExecutionSteps.length > 1)
      {
        // setup execution chain
        for (int i = 0; i < aExecutionSteps.length - 1; i++)
        {
          // Steps are linked in array order into a singly linked list.
          aExecutionSteps[i].cNext = aExecutionSteps[i + 1];
        }
      }
      // The last step ends the chain, so GetNextValidExecutionInfo returns null after it.
      aExecutionSteps[aExecutionSteps.length - 1].cNext = null;
    }
    else
    {
      bExtendedExecutionMode = false;
    }
  }

  public void StartExecution ( Actor executor )
  {
    if ( !bExtendedExecutionMode )
    {
      // Without steps, the action chain runs at once.
      Execute( executor );
    }
    else
    {
      ExecutionInfo currentExecutionInfo = null;
      if ( ( aExecutionSteps != null ) && ( aExecutionSteps.length > 0 ) )
      {
        currentExecutionInfo = GetFirstValidExecutionInfo( aExecutionSteps[ 0 ] );
      }
      // The executor is handed the first step, or null if there is none. The executor is
      // dereferenced here, so it must be non-null in extended mode.
      executor.TriggerObjectNotification( this, currentExecutionInfo );
    }
  }

  public void ExecutionStepDone( Actor executor, ExecutionInfo finishedStep )
  {
    if ( finishedStep != null )
    {
      // Only steps marked _IEM_EXECUTE fire the action chain; other steps just advance.
      if ( finishedStep.iInternalExecutionMode == _IEM_EXECUTE )
      {
        Execute( executor );
      }
      // The following step is sent to the executor; null signals that the chain is finished.
      executor.TriggerObjectNotification( this, GetNextValidExecutionInfo( finishedStep ) );
    }
  }

  public ExecutionInfo GetFirstValidExecutionInfo ( ExecutionInfo currentInfo )
  {
    return currentInfo;
  }

  public ExecutionInfo GetNextValidExecutionInfo( ExecutionInfo currentInfo )
  {
    return currentInfo.cNext;
  }

  
  // ==================================================================
	String	GetTip	()
  {
    return sTip;
  }

	byte	GetExecuteMethod()
  {
      return 0;
  }


	void GetTriggerExtents(Camera cam, Vector vMinExtent, Vector vMaxExtent)
  {
	    // A value above -1 means a specific allowed element was hit.
	    if (nActiveElement>-1)
	    {
	      GetScreenExtents(cam, vMinExtent, vMaxExtent,nActiveElement);
	    } 
	    else
	      GetScreenExtents(cam, vMinExtent, vMaxExtent);
  }

	public boolean IsActive      ( ControlObject Activator )
	{
	    return bActiveTrigger;
	}

  public boolean IsActive( ControlObject Activator, int nCheckingElement )
  {
    return true;
  }
 
	boolean CanActivate( int nHitElement )
	{
			// Nie ma nic w polu elementow do sprawdzenia
	 		if (aActiveElements == null) {
				// Without an element list, any hit activates and no single element is remembered.
				nActiveElement = -1;
	      		return true;
	   	   }
			// Sprawdzamy czy trafiona komorka jest sposrod dozwolonych
			for (int i=0; i<aActiveElements.size(); i++) {
			    int         nElementID               = ( (Integer) aActiveElements.elementAt(i) ).intValue();
				if  (nElementID == nHitElement) 
				{
					nActiveElement=nElementID;
			        return true;
				}
			}
			
			// Trafienie w cala bryle
			if ( bForceWholeObjectCollision==true )
			{
	      	  		// Example: with allowed ids {4,7}, a hit on 9 and forced whole-object
	      	  		// collision, the trigger activates as element 4.
	      	  		nActiveElement=((Integer)aActiveElements.elementAt(0)).intValue();
					return true;
  			}

	    return false;
	 }
	
  public void SGLoadChunk( FileChunk cChunk )
  {
    FileChunk.Log("[TriggerObject.SGLoadChunk]\n");

    FileChunk cFC = GameObject.LoadChunk( cChunk );
    // Chunk 114 matches SGSaveChunk, and the fields must be read in the same order they are
    // written.
    if ( cFC.GetID() == 114 )
    {
      super.SGLoadChunk( cFC );

		ActiveElement					= cFC.LoadString();           
		nActiveElement					= cFC.LoadInt();           
		bActiveTrigger					= cFC.LoadBool();           
		bForceWholeObjectCollision		= cFC.LoadBool();           
		nExecutorRole              = cFC.LoadInt();           

      // A size of -1 restores a null step array; 0 restores an empty one. InitExecutionActions is
      // not called here.
      int arraySize = cFC.LoadInt();
      if ( arraySize >= 0 )
      {
        aExecutionSteps = new ExecutionInfo[ arraySize ];
        for ( int i = 0; i < arraySize; i++ )
        {
          aExecutionSteps[ i ] = (ExecutionInfo) cFC.LoadObjectRef();
        }
      }
      else
      {
        aExecutionSteps = null;
      }
    }

    cFC.delete();
  }
  
  public void SGSaveChunk( FileChunk cFCParent)
  {
    FileChunk.Log("[TriggerObject.SGSaveChunk]\n");

    FileChunk cFC = GameObject.NewChunk( 114, cFCParent );
    super.SGSaveChunk(cFC);
	
    cFC.SaveString(ActiveElement);           
    cFC.SaveInt(nActiveElement);           
    cFC.SaveBool(bActiveTrigger);           
    cFC.SaveBool(bForceWholeObjectCollision);           
	cFC.SaveInt(nExecutorRole);           
	
    if ( aExecutionSteps != null )
    {
      cFC.SaveInt( aExecutionSteps.length );
      for ( int i = 0; i < aExecutionSteps.length; i++ )
      {
        cFC.SaveObjectRef( aExecutionSteps[ i ] );
      }
    }
    else
    {
      // -1 marks the absence of a step array, as distinct from an empty one.
      cFC.SaveInt( -1 );
    }

    cFC.delete();
  }

  	public void Enable()
  	{
  	   bActiveTrigger         = true;
  	}

  	public void Disable()
  	{
  	   bActiveTrigger         = false;
  	}

  	public boolean IsEnabled()
  	{
  	   return bActiveTrigger;
  	}

	public static boolean IsReplicated()
	{
		return true;
	}

	public static void ReplicationInit()
	{
	}
    
    public float GetRelevantLevel()
    {
      return 1.0f;
    }
	
	Actor m_cActionExecutor = null;				// do wykonania
	int m_nActionExecutorId = -1;				// numer identyfikacyjny do sieci
	float m_fExecuteTime = -1;					// czas wykonania

	boolean CheckExecuteTime( float fTime ) // czy czas, ktory przyszedl, jest wiekszy od aktualnego
	{
		// Example: stored 5.0 and incoming 4.0 lowers the stored time to 3.99, so the check below
		// passes and stores 4.0. An older or equal time is therefore accepted too.
		if (m_fExecuteTime>=fTime)
		{
			GameObject.LogD( " HACK: FALSE(m_fExecuteTime "+m_fExecuteTime+",fTime "+fTime+") -> TRUE\n" );

			m_fExecuteTime=fTime-0.01f;
		}

		if (m_fExecuteTime<fTime)
		{
			m_fExecuteTime=fTime;
			// Accepting a time cancels pending waiting calls.
			DisableAllWaitingMethod();
			return true;
		}
		return false;
	}

	void DisableAllWaitingMethod()	{}

	void ActionExecute(Actor executor)
	{
		m_cActionExecutor = executor;
		// The net id, not the Actor reference, is what is sent over the network; -1 stands for no
		// executor.
		m_nActionExecutorId = (executor == null) ? -1 : executor.GetNetId();

		// With Role 4 the trigger executes here, records the time and sends its state; any other
		// role sends an execute request instead.
		if (Role == 4)
		{
			TryToExecute();
			m_fExecuteTime = GetTime();
			MsgSendClientState();
		}
		else
			MsgSendServerExecuteRequest();
	}

	boolean ServerVerifyActionExecute(Actor cExecutor, float fMaxDistance)
	{
		Vector vPos = GetPositionVectorVolatile() ;
		if (vPos.Distance(cExecutor.GetPositionVectorVolatile()) <= fMaxDistance)
			return true;
		return false;
	}

	void ServerExecute()
	{
		if ( bDeleted ) 
		{
			GameObject.CrashLogError( "ERROR: " + this + " deleted! ExecuteRequest cancelled\n" );
			return;
		}

		// The executor is resolved again from the id unpacked from the request.
		m_cActionExecutor = (m_nActionExecutorId == -1) ? null : GetActorByNetId(m_nActionExecutorId);

		// A request with no executor skips the executor's verification.
		if ((m_cActionExecutor != null) && !m_cActionExecutor.ServerVerifyActionExecute(this))
		{
        	GameObject.LogR( m_cActionExecutor + " cant execute " + this + " ExecuteRequest cancelled\n");
			return;
		}
		TryToExecute();
		MsgSendClientState();
	}

	void ExecuteDo()
	{
		Execute(m_cActionExecutor);
	}

	void TryToExecute()
	{
		if (m_nActionExecutorId == -1)
		{
			m_cActionExecutor = null;
		}
		else
		{
			// The actor may not have been replicated yet, so execution waits for it.
			m_cActionExecutor = GetActorByNetId(m_nActionExecutorId);
			if (m_cActionExecutor == null)
			{
				// aktor jeszcze nie znany - ponow za chwile
				CallMethodIn("TryToExecute", 0.100f);
				return;
			}
		}
		// Cancels any pending retry, so the action chain runs only once per request.
		DisableCallMethod("TryToExecute");
		ExecuteDo();
	}


	public void GetRenderPosition(Vector vPos, Vector vDir, Vector vLeft)
	{
		if (vPos!=null)
			GetPosition(vPos);

		if (vDir!=null)
			GetForwardVector(vDir);

		if (vLeft!=null)
			GetLeftVector(vLeft);
	}



	public void OnReplicateServer()
	{
		// State is sent only once network initialisation has happened.
		if (bNetInit)
			MsgSendClientState();
	}


	// -----------------------------------------------------------------------

	final int MSG_SERVER_EXECUTE_REQUEST		= 0;
	final int MSG_CLIENT_EXECUTE				= 1;
	final int MSG_CLIENT_STATE					= 2;

	public void OnMessage()
	{
		switch (MessageGetId())
		{
			case MSG_SERVER_EXECUTE_REQUEST:	GameObject.LogD(" MSG_SERVER_EXECUTE_REQUEST\n");	MsgRecvServerExecuteRequest();		break;
			case MSG_CLIENT_EXECUTE:			GameObject.LogD(" MSG_CLIENT_EXECUTE\n");			MsgRecvClientExecute();				break;
			case MSG_CLIENT_STATE:				GameObject.LogD(" MSG_CLIENT_STATE\n");				MsgRecvClientState();				break;
			// Unknown message ids are cancelled so their payload is not left unread.
			default:														   MessageCancel();							break;
		}
	}

	void MsgSendClientState()			{	}
	void MsgRecvClientState()			{	}

	void PackExecuteTime()
	{
		MessagePackFloat(m_fExecuteTime);
	}

	float UnPackExecuteTime()
	{
		float fTime=MessageUnPackFloat();
		return fTime;
	}

	/**
	 * Each request and execute message carries one int, the executor's net id, written by
	 * MessagePackData and read by MessageUnPackData.
	 */
	void MsgSendServerExecuteRequest()		{ MessageNew(MSG_SERVER_EXECUTE_REQUEST);	MessagePackData();	MessageSend();			}
	void MsgRecvServerExecuteRequest()		{ MessageUnPackData();	MessageEnd();		ServerExecute(); 			}

	void MsgSendClientExecute()	{ MessageNew(MSG_CLIENT_EXECUTE);	MessagePackData();	MessageSend();	}
	void MsgRecvClientExecute()	{ MessageUnPackData();	MessageEnd();		TryToExecute();	}

	void MessagePackData()
	{
		MessagePackInt(m_cActionExecutor != null ? m_cActionExecutor.GetNetId() : -1);
	}

	void MessageUnPackData()
	{
		m_nActionExecutorId = MessageUnPackInt();
	}

	Actor GetActorByNetId(int nNetId)
	{
		GameObject object = GetObjectByNetId(nNetId);
		try
		{
			// A null object casts to a null Actor without an exception; only objects that are not
			// Actors are logged and rejected.
			Actor actor = (Actor)object;
			return actor;
		}
		catch(ClassCastException e)
		{
			GameObject.LogD(": Object " + object + " (id " + nNetId + ") should have been inherited from Actor\n" );
			return null;
		}
	}

}
