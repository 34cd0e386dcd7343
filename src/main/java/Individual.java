/**
 * Drives an actor through a graph of activities: each verb plays a start animation, then an inner
 * animation, and on a change of activity an end animation, a transition animation, and then the
 * target verb's start animation. Each phase schedules the next by method name through
 * CallMethodIn, and DisableCallMethod cancels a pending call before it is rescheduled or replaced.
 * Animations and sounds are picked with FindBest against m_currContext, and m_currGO always points
 * at the verb or transition now running. SetSpecies must run before Start, since Start reads
 * m_initVerb and the context it builds.
 */
public class Individual extends Actor
{
	public void OnCreate()
	{
		super.OnCreate();
	}

	public void SetIndividualName(String sName) { m_sIndividualName = sName; SetName(sName);}
	public String GetIndividualName( ) { return m_sIndividualName; }

	/**
	 * m_bDone starts true and is set true again by each PlayInnerAnim; SetNoDone clears it, so
	 * Done reports whether an inner phase has started since the clear.
	 */
	boolean Done() { return m_bDone; }
	void SetNoDone() { m_bDone = false; }

	// nastavit druh a podla neho default sequenc
	public void SetSpecies(Species species)
	{
		m_advSpace = species.m_advSpace;
		// The species' first verb becomes the one Start enters.
		m_initVerb = species.GetVerb(0);
		
		// A new context sized by the adverb space replaces any earlier one, so values set before
		// this call are lost.
		m_currContext = new Context(m_advSpace.GetDimension());

		if(species.m_sMeshFileName != null)
		{
			LoadMesh(species.m_sMeshFileName);
			GameObject.CrashLogInfo("Individual.SetSpecies loaded mesh " + species.m_sMeshFileName);
		}
		InitMeshAnimations(species);

		// zrusit flagy 4 a 2 po nacitani meshu
		ClearFlag(4);
		ClearFlag(2);
	}

	//zvoli aktivitu a prechod na dalsiu aktivitu nahodne
	public void ChangeActivityRand()
	{
		// Cancelling all three phase timers stops an already scheduled phase from firing after the
		// end animation below has begun.
		DisableCallMethod("PlayStartAnim");
		DisableCallMethod("PlayInnerAnim");
		DisableCallMethod("PlayEndAnim");

		int nSize = m_currVerb.GetSuccCount();
		// With no successors m_selectTrans is cleared and PlayEndAnim is not called, so the actor
		// stays in its current verb.
		if(nSize == 0)
		{
			m_selectTrans = null;
		}
		else
		{
			if(nSize == 1)
			{
				m_selectTrans = m_currVerb.GetSuccessor(0);
			}
			else
			{
				m_selectTrans = m_currVerb.GetSuccessor(RandomInt(nSize-1));
			}
			LogLine("RAND ");
			PlayEndAnim();
		}
	}

	//zvoli aktivitu a prechod na dalsiu aktivitu
	public void ChangeActivity(String sActivity)
	{
		// Requesting the current activity does nothing; when GetSuccessor gives null, VerbExit
		// later ends the verb without starting a transition.
		if(sActivity.equals(m_currVerb.GetName())) return;

		DisableCallMethod("PlayStartAnim");
		DisableCallMethod("PlayInnerAnim");
		DisableCallMethod("PlayEndAnim");
		m_selectTrans = m_currVerb.GetSuccessor(sActivity);

		PlayEndAnim();
	}

	//zmeni kontext a znova spusti zvuk a vnutornu animaciu
	public void ChangeContext()
	{
		// Call after SetContext: sound and inner animation are chosen again against the new
		// context values.
		if(m_currVerb != null)              SetAnimMorphTime(m_currVerb.m_fMorphTime);
		ClearSound();
		StartSound();
		PlayInnerAnim();
	}

	//nastavit smer a max.rychlost
	public void SetDestDir(Vector vDir, float fSpeed)
	{
		SetMaxAngSpeed(fSpeed);
		SetDestDir(vDir);
		LogLine("SET DEST DIR");
	}

	//nastavit speed v smere Z-axis
	void UpdateSpeed()
	{
		if(m_currAnim != null)
		{
			SetLocalSpeed(new Vector(0, 0, m_currAnim.m_fSpeed));
		}
		else
		{
			GameObject.LogLine("UpdateSpeedError: currAnim==null ind: " + this + " m_currVerb: " + m_currVerb.m_sName);
		}
	}

	public void Start()
	{
		SetPhysicsActive(true);
		// Both start at the initial verb; StartGraphObject and StartSound read m_currGO, not
		// m_currVerb.
		m_currVerb = m_initVerb;
		m_currGO = m_initVerb;
		StartVerb();
	}

	public void StartGraphObject()
	{
		StartSound();
		// Only physics-driven objects get a physics type; others are stopped with a zero speed.
		if(m_currGO.m_bPhysic) SetPhysicsType(m_currGO.m_nPhysicType);
		else SetSpeed(Vector.Zero);
	}

	public void EndGraphObject()
	{
		ClearSound();
	}

	void StartSound()
	{
		if(m_currGO.m_sounds != null)  // moze byt null pre anonymous actory !!
		{
			m_currSound = (Sound) (m_currGO.m_sounds.FindBest(m_currContext));
			if(m_currSound != null)
			{
				m_currSoundId = AttachSound(m_currSound.GetName(), m_currSound.m_fRangeMin, m_currSound.m_fRangeMax);
				m_bIsPlaying = true;
				// A cyclic sound with a pause stops after its length and restarts every pause plus
				// length, e.g. length 2 and pause 3 give 2 s of sound every 5 s; with no pause no
				// timer is set and it runs until ClearSound.
				if(m_currSound.m_bIsCyclic)
				{
					if(m_currSound.m_bIsCyclic && (m_currSound.m_fPause > 0))
					{
						// pridat do zoznamu volani aj ukoncienie zvuku
						DisableCallMethod("EndSound");
						CallMethodIn("EndSound", m_currSound.m_fLength);
						// pridat do zoznamu volani aj cyklicke prehravanie zvuku
						DisableCallMethod("PlayCyclic");
						CallMethodEvery("PlayCyclic", m_currSound.m_fPause + m_currSound.m_fLength);
					}
				}
				else // pre necyklicke zvuky stacii pridat volanie ukoncenia zvuku
				{
					CallMethodIn("EndSound", m_currSound.m_fLength);
				}
			}
		}
	}

	void EndSound()
	{
		// Non-cyclic sounds are detached, while cyclic ones are only stopped, so PlayCyclic can
		// restart the same id.
		if(!m_currSound.m_bIsCyclic)// pre necyklicke zvuky
		{
			DetachSound(m_currSoundId);
		}
		else // pre cyklicke zvuky
		{
			if(m_bIsPlaying)
			{
				StopSound(m_currSoundId);
				m_bIsPlaying = false;
			}
		}
	}

	void PlayCyclic()  //Zacni cyklicky zvuk
	{
		if(!m_bIsPlaying)
		{
			StartSound(m_currSoundId);
			m_bIsPlaying = true;
		}

		DisableCallMethod("EndSound");
		// Each restart schedules its own stop, keeping the play/silence rhythm.
		CallMethodIn("EndSound", m_currSound.m_fLength);  // planuj ukoncenie zvuku
	}

	void ClearSound()
	{
		DisableCallMethod("EndSound");
		DisableCallMethod("PlayCyclic");

		// m_currSound is not reset here, so once any sound has been chosen this detaches on every
		// later call.
		if(m_currSound != null)
		{
			DetachAllSounds();
		}
	}

	public void StartTransition()
	{
		StartGraphObject();
		if(m_currTrans.m_animations != null)   // moze byt null pre anonymous actory !!
		{
			m_currAnim = (Animation) (m_currTrans.m_animations.FindBest(m_currContext));
			if(m_currAnim != null)
			{
				float fNextTime = GetAnimLength(m_currAnim.GetName());
				// The next step fires morph time early so the blend overlaps the clip's end, e.g.
				// length 1.5 and morph 0.25 call TransExit at 1.25.
				fNextTime -= m_currTrans.m_fMorphTime;

				if(m_currTrans.m_bPhysic)
				{
					// m_vrSpeed is refilled here rather than allocating a new vector for each
					// transition.
					m_vrSpeed.Set(0, 0, m_currAnim.m_fSpeed);
					SetSpeed(m_vrSpeed);
				}
				PlayAnim(m_currAnim.GetName(), 1);

				DisableCallMethod("TransExit");
				CallMethodIn("TransExit", fNextTime);
			}
			else TransExit();
		}
		else TransExit();
	}

	public void TransExit()
	{
		EndGraphObject();
		// The transition's target verb becomes both the running graph object and the current verb.
		m_currGO = m_currTrans.m_verb;
		m_currVerb = m_currTrans.m_verb;
		StartVerb();
	}

	public void StartVerb() //startuje sa pri kazdom verbe
	{
		StartGraphObject();
		PlayStartAnim();
	}

	void PlayStartAnim()
	{
		if(m_currVerb.m_startAnims != null)         // moze byt null pre anonymous actory !!
		{
			m_currAnim = (Animation) (m_currVerb.m_startAnims.FindBest(m_currContext));
			if(m_currAnim != null)
			{
				// Only a positive frequency overrides the clip's rate; the override below also
				// ignores non-positive values.
				if(m_currAnim.m_fFrequency > 0.f)         // samostatne ovladanie aktora
				{
					SetAnimFreq(m_currAnim.GetName(), m_currAnim.m_fFrequency);
				}

				float fNextTime = GetAnimLength(m_currAnim.GetName());
				fNextTime -= m_currVerb.m_fMorphTime;
				if(m_currVerb.m_bPhysic) SetLocalSpeed(new Vector(0, 0, m_currAnim.m_fSpeed));
				PlayAnim(m_currAnim.GetName(), 1);

				m_bAnimationFinished = false;
				DisableCallMethod("PlayInnerAnim");
				CallMethodIn("PlayInnerAnim", fNextTime);
			}
			else PlayInnerAnim();
		}
		else PlayInnerAnim();
	}

	void PlayInnerAnim()
	{
		// True until a found animation is started; then it stays false until the
		// SetAnimationFinished timer fires at length minus morph time.
		m_bAnimationFinished = true;

		if(m_currVerb.m_innerAnims != null)
		{
			m_currAnim = (Animation) (m_currVerb.m_innerAnims.FindBest(m_currContext));
			if(m_currAnim != null)
			{
				if(m_currAnim.m_fFrequency > 0.f)         // samostatne ovladanie aktora
				{
					SetAnimFreq(m_currAnim.GetName(), m_currAnim.m_fFrequency);
				}

				float fNextTime = GetAnimLength(m_currAnim.GetName());
				fNextTime -= m_currVerb.m_fMorphTime;
                CallMethodIn("SetAnimationFinished", fNextTime); // nastavi m_bAnimationFinished
                if(m_currVerb.m_bPhysic) SetLocalSpeed(new Vector(0, 0, m_currAnim.m_fSpeed));
				PlayAnim(m_currAnim.GetName(), -1);
                m_bAnimationFinished = false;
			}
        }
        m_bDone = true;
       // An unstable verb picks a random successor at once, so its inner animation is immediately
       // followed by the end animation.
       if(!m_currVerb.m_bStable)   ChangeActivityRand();
    }

    //Called by PlayInnerAnim through a timer
    public void SetAnimationFinished()
    {
        // Cancelling itself makes the timer act once per inner animation.
        DisableCallMethod("SetAnimationFinished");
        m_bAnimationFinished = true;
    }

    public void OnAnimEnd(int iAnimID) 
    {
        m_bAnimationFinished = false;
    }

	void PlayEndAnim()
	{
        m_bAnimationFinished = true;
		if(m_currVerb.m_endAnims != null)
		{
			m_currAnim = (Animation) (m_currVerb.m_endAnims.FindBest(m_currContext));
			if(m_currAnim != null)
			{
				if(m_currAnim.m_fFrequency > 0.f)         // samostatne ovladanie aktora
				{
					SetAnimFreq(m_currAnim.GetName(), m_currAnim.m_fFrequency);
				}

				float fNextTime = GetAnimLength(m_currAnim.GetName());
				// The end animation blends into the selected transition's morph time, or into
				// nothing (0) when none is selected.
				float fMorphTime = (m_selectTrans != null) ? m_selectTrans.m_fMorphTime : 0;
				fNextTime -= fMorphTime;
				if(m_currVerb.m_bPhysic) SetLocalSpeed(new Vector(0, 0, m_currAnim.m_fSpeed));
				PlayAnim(m_currAnim.GetName(), 1);
				m_bAnimationFinished = false;

				DisableCallMethod("VerbExit");
				CallMethodIn("VerbExit", fNextTime);
			}
			else VerbExit();
		}
		else VerbExit();
	}

	public void VerbExit()
	{
        m_bAnimationFinished = true;
		EndGraphObject();

		// Without a selected transition nothing more is scheduled after the end animation.
		if(m_selectTrans != null)
		{
			m_currGO = m_selectTrans;
			m_currTrans = m_selectTrans;
			StartTransition();
		}
	}

	void InitMeshAnimations(Species species)  //zadedene z actoru
	{

	}

	String GetActivity() {return m_currVerb.m_sName;}
	boolean IsActivity(String sActivity) {return m_currVerb.m_sName.equals(sActivity);}
	/**
	 * Context reads and writes are resolved through the species' adverb space.
	 */
	boolean IsContext(String sAdverb, String sValue) { return m_currContext.IsValue(sAdverb, sValue, m_advSpace); }
	
	String GetCurrContext(String sAdverb) { return m_currContext.GetValue(sAdverb, m_advSpace); }
	void SetContext(String sAdverb, String sValue) { m_currContext.SetValue(sAdverb, sValue, m_advSpace); }

	String	m_sIndividualName = "No_name";
	AdverbSpace m_advSpace;	//zavisly od druhu
	Context	m_currContext = null;
	boolean m_bDone = true; //true ked vykonna current akciu

	//pocas vykonavania sprevadzajuce zvuky aktualnej cinnosti aktora
	Verb m_initVerb = null;
	GraphObject m_currGO = null;
	Verb m_currVerb = null;
	Transition m_currTrans = null;
	Transition m_selectTrans = null;
	Animation m_currAnim = null;
	Sound m_currSound = null;
	int m_currSoundId;
	boolean m_bIsPlaying = false;
	boolean m_bAnimationFinished = true;

	public void SetAnimFreq(String sSeqName, float fFreq)
	{
        // Non-positive frequencies are ignored, leaving the animation's current rate.
        if(fFreq > 0)super.SetAnimFreq(sSeqName, fFreq);
	}

	private final Vector m_vrSpeed = new Vector();
}
