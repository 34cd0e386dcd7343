/**
 * Models one car window as a damageable part. Health selects a good or broken state, and that
 * state drives material swaps, collision toggles, destruction particles and sounds on the owner
 * mesh. Script keys fill up to four per-LOD material records, and SetOwnerMesh or SGUpdate then
 * resolves them to mesh material and element IDs for SetState to apply. TakeDamage and Install go
 * through UpdateStateFromHealth into SetState, which acts only when the state changes or is
 * forced; it then sends health over the network and notifies the car. Save and load write the same
 * fields in the same order under chunk ID 2005.
 */
public class Glass extends CarPart 	
{
	public final static int _STATE_GOOD 			= 0;
	public final static int _STATE_BROKEN 		= 1;
	public final static int _STATE_DESTROYED 		= 2;

	final static String _FRONT_GLASS_NAME = "Front";
	final static String _DESTROYED_MATERIAL = "Null_Glass.mat";

//Params
	String m_sFXDestruction = null;
	int m_nFXDestructionFX = 0;
	
	boolean m_bDestructable = true;
	int m_nFXEmiterDef = 0;
	int m_nFXParticleDef = 0;
	
	/**
	 * Fraction of max health at or below which the glass counts as broken; with max health 100 the
	 * threshold is 40.
	 */
	float m_fBreakFactor = 0.4f;
	boolean m_bExternalControll = false;
	
//SavedVariables
	int m_nState = _STATE_GOOD;
	boolean m_bExternalControllAllowed = true;

	/**
	 * Scales the collision speed into the particle start speed, so a last collision velocity of
	 * length 20 gives a start speed of 6.
	 */
	float _FX_VELOCITY_MUL = 0.3f;
	
	/**
	 * Passed to GameObject.GetRandomFileName_XXFormat in SetState to pick the break sound file.
	 */
	StringBuffer m_sGlassBreakSound = new StringBuffer("Data/Sounds/collision/CarParts/GlassBreak_XX.wav");
	
	
	int 	 		m_nMatLODsLoaded 			   = 0; 								//Number of Params in LODSarray
	/**
	 * One material-change record per LOD; only the first m_nMatLODsLoaded entries are valid, and
	 * the fixed size of four caps how many GlassMaterialParams keys one load can take.
	 */
	CarMatChangeData[]  	m_aMatChange  				   = new CarMatChangeData[4];		//Max 4 LODS //Parametry uzywane do zmiany materialow


	Glass()
	{
	
	}

	Glass(String sID)
	{
		super(sID);
		
		m_fMaxHealth				= 100.0f;
		m_fHealth 					= 100.0f;
		m_fDamageThreshold 			= 20.0f;
	}

	public boolean LoadParams(ParseKeyword cRoot)
	{
		// Reset the count so records parsed by ProcessScrKey start again at index 0 instead of
		// appending to a previous load.
		m_nMatLODsLoaded = 0;
		return super.LoadParams(cRoot);
	}	
	
	public void ProcessScrKey(ParseKeyword cKey)
	{
		if  	(cKey.Equals("GlassMaterialParams"))
		{
//GlassMaterialParams	                  NullElement	    Origial		Broken			OrigialMENU			BrokenMENU
			CarMatChangeData cData = new CarMatChangeData();
			
			cData.sElementName 				= Tools.nullEmptyString(cKey.GetSParam(0));
			cData.sMaterialNameOriginal 	    = Tools.nullEmptyString(cKey.GetSParam(1));
			cData.sMaterialNameBroken 		= Tools.nullEmptyString(cKey.GetSParam(2));
			cData.sMaterialNameOriginalMenu 	= Tools.nullEmptyString(cKey.GetSParam(3));
			cData.sMaterialNameBrokenMenu  	= Tools.nullEmptyString(cKey.GetSParam(4));

			// Columns 3 and 4 are read twice: the inside-camera names are the menu names with
			// "_MENU" replaced by "_Inside", e.g. "Glass_MENU.mat" becomes "Glass_Inside.mat"; a
			// null menu column leaves the inside name null.
			cData.sMaterialNameOriginalInside 	= Tools.nullEmptyString(cKey.GetSParam(3));
			cData.sMaterialNameBrokenInside 	= Tools.nullEmptyString(cKey.GetSParam(4));
			
			if (cData.sMaterialNameOriginalInside != null)
				cData.sMaterialNameOriginalInside = cData.sMaterialNameOriginalInside.replaceAll("_MENU", "_Inside");
			if (cData.sMaterialNameBrokenInside != null)
				cData.sMaterialNameBrokenInside = cData.sMaterialNameBrokenInside.replaceAll("_MENU", "_Inside");			
			
			// Each GlassMaterialParams key fills the next slot; a fifth key after four would index
			// past the four-element array and throw ArrayIndexOutOfBoundsException.
			m_aMatChange[m_nMatLODsLoaded++] = cData;
		}
		else if (cKey.Equals("GlassDestructionFX"))
		{
			m_sFXDestruction 	= Tools.nullEmptyString(cKey.GetSParam(0));
		}
		else if (cKey.Equals("GlassSetExternalControll"))
		{
			// Any nonzero integer enables external control, under which TakeDamage ignores damage
			// for as long as AllowExternalControll keeps it allowed.
			m_bExternalControll = (cKey.GetIParam(0)!= 0);
		}
		else	
			super.ProcessScrKey(cKey);
	}
	
	public void SetOwnerMesh(MeshObject cMesh)
	{
		m_Mesh = cMesh;
		
		if (m_Mesh != null)
		{
		 	// Free materials preloaded for the previous mesh before FillMatDataArray overwrites
		 	// their GUIDs.
		 	DeletePreloadedMaterials();

		 	FillMatDataArray();
		}
		else
			GameObject.CrashLogError("Installing glass on null mesh!!!\n");
	}
	
	void FillMatDataArray()
	{
		for (int nLOD = 0; nLOD < m_nMatLODsLoaded; nLOD++)
		{
			CarMatChangeData cData = m_aMatChange[nLOD];			
			
			if (cData.sMaterialNameOriginal != null)
			{
				// Names resolve to GUIDs against the current mesh, so this must run after m_Mesh
				// is set; the four preloaded variants are freed later by DeletePreloadedMaterials.
				cData.nOriginalMaterialGUID	= m_Mesh.MaterialGetID(cData.sMaterialNameOriginal);
				
				if (CarMatChangeData.sm_bMaterialPreloading)
				{
					cData.nGoodMaterialGUID			= m_Mesh.MaterialLoad(cData.sMaterialNameOriginal);
					cData.nGoodMaterialInsideGUID	= m_Mesh.MaterialLoad(cData.sMaterialNameOriginalInside);
					cData.nBrokenMaterialGUID		= m_Mesh.MaterialLoad(cData.sMaterialNameBroken);
					cData.nBrokenMaterialInsideGUID	= m_Mesh.MaterialLoad(cData.sMaterialNameBrokenInside);
				}					
			}

			if (cData.sElementName != null)
				cData.nElementID  	= m_Mesh.GetElementID(cData.sElementName);

			// nOriginalMaterialGUID stays -1 when the original material is not found.
			if (cData.nOriginalMaterialGUID == -1)
				GameObject.CrashLogInfo("*** Unable to retrieve original material GUID\n");
		}

	// FX			
		if (m_sFXDestruction != null)
		{
			// These definitions are released in DeleteFXs; both must be nonzero for SetState to
			// spawn the destruction effect.
			m_nFXEmiterDef = CarFX.GetEmiterDefID(m_sFXDestruction);
			m_nFXParticleDef = CarFX.GetParticleDefID(m_sFXDestruction);
		}		
	}
	
	public void Install(Car cCar)
	{
		super.Install(cCar);
	
		if (cCar != null)
		{
			cCar.AddGlass(this);
		}
		// An impossible state makes the following silent update always differ from m_nState, so
		// materials and collisions are applied even for an intact window.
		m_nState = -1;
		UpdateStateFromHealth(true);

	}

	public void Uninstall(boolean bDetachOnly)
	{
		if (m_Car != null)
		{
			m_Car.RemoveGlass(this);
			
			if (bDetachOnly == false)
			{
				m_Car 	= null;
				m_Mesh 	= null;
			}
		}
	}
	
	public void TakeDamage(float fDamage) 
	{
		// A car that has finished the race takes no more glass damage
		if (m_Car != null && m_Car instanceof CarInRace && ((CarInRace)m_Car).m_bCarFinishedTheRace == true)
		{
			return;
		}		
		
		// While external control is both requested by script and allowed, damage is ignored
		// entirely.
		if (m_bExternalControll && m_bExternalControllAllowed)
			return;
		
		// Only the car's network owner applies damage, and a car in replay playback skips it as
		// well.
		if (m_Car == null || !m_Car.bNetIsOwner)
			return;

		if (m_Car instanceof CarInRace && ((CarInRace)m_Car).m_iInputMode == CarReplayable._PLAYING)
				return;			
		
		 fDamage *= GetDamageMul();

		// The front glass loses no health here but still runs UpdateStateFromHealth below.
		if (GetID().equals(Glass._FRONT_GLASS_NAME) == false)
		{
		 	m_fHealth -= fDamage;
		 	m_fDamageAmount += fDamage;
		 	
		 	if (m_fHealth < 0.0)
		 		m_fHealth = 0.0f;
		}
		
		UpdateStateFromHealth(false);

	}

	public void Repair()
	{
		m_fHealth = m_fMaxHealth;
		// The two-argument overload takes the silent flag, not a force flag, so this repairs
		// quietly and reapplies materials only if the state was not already good.
		SetState(_STATE_GOOD, true);
	}	

	public void AllowExternalControll(boolean bAllow)
	{
		m_bExternalControllAllowed = bAllow;	
	}
	
	public void Break()
	{
		// Only a good window can be broken here; health is set to exactly the threshold, e.g. 100
		// * 0.4 = 40, so a later UpdateStateFromHealth also yields broken.
		if (m_nState < _STATE_BROKEN)
		{
		 	m_fHealth = m_fMaxHealth*m_fBreakFactor;			
			
			SetState(_STATE_BROKEN, false);
		}
	}
	
	public void Destroy()
	{
	}	

	// bSilentMode - bez particli i dzwiekow
	public void UpdateStateFromHealth(boolean bSilentMode)
	{
		super.UpdateStateFromHealth(bSilentMode);
		
		int nNewState = _STATE_GOOD;
		
		// Both health branches choose broken, and at or below zero the health is also clamped to
		// zero. With max 100 and factor 0.4, 55 gives good, 40 gives broken and -5 gives broken
		// with health 0; the destroyed state is reached only through an explicit SetState.
		if (m_fHealth <= m_fMaxHealth*m_fBreakFactor)	
		{
	 		if (m_fHealth <= 0.0f)
	 		{
	 			nNewState = _STATE_BROKEN;
	 			m_fHealth = 0.0f;
	 		}
	 		else
	 		{
				nNewState = _STATE_BROKEN;
	 		}
		}
	
		SetState(nNewState, bSilentMode);
	}

	public void SetState(int nState, boolean bSilentMode)
	{
		SetState(nState, false, bSilentMode);
	}

	void SendHealthMessageToAll(boolean bSilentMode)
	{
		if (m_Car == null)
			return;
		
		if (!m_Car.bNetIsOwner)
			return;
			
		if (m_Car instanceof CarInRace == false)
			return;
		
		CarInRace cCar = (CarInRace)m_Car; 
	
		if (cCar.Role == 4)
		{
			cCar.MsgSendFromServerPartHealth(this, bSilentMode);
		}
	 	else
		{
			cCar.MsgSendFromClientPartHealth(this, bSilentMode);
	  	}

		if (cCar.m_iInputMode == CarReplayable._RECORDING)
	 	{
			cCar.AddReplayFrame((byte) 14, GetFloatID(), m_fHealth, cCar.m_iReplayFrame);
		}
	}
			
	public void SetState(int nState, boolean bForce, boolean bSilentMode)
	{
		if (m_Mesh == null)
			return;		
		
		// bForce lets install and load reapply the current state.
		if (nState != m_nState || bForce)
		{
			//Wysylamy do kazdego klienta ze nastapilo szkodzenie
			SendHealthMessageToAll(bSilentMode);
			
		//Usuwamy poprzedni efekt	
 			if (m_nFXDestructionFX != 0)
 			{
 				m_Mesh.FXDelete(m_nFXDestructionFX); 
 				m_nFXDestructionFX = 0;
 			}

		//Wykrywamy czy w menu
 	 		boolean bMenu = (m_Car != null && m_Car.m_bMenuMode);	
 	 		
		// Pobieramy informacje czy kamera jest w samochodzie
 	 		boolean bCameraInsideCar = (m_Car != null && m_Car instanceof CarInRace && ((CarInRace)m_Car).m_bCameraInsideFX);
 	 		
			for (int nLODNum = 0; nLODNum < m_nMatLODsLoaded; nLODNum++)
			{
				CarMatChangeData cMatData = m_aMatChange[nLODNum];				
				
				switch (nState)
				{
					case _STATE_DESTROYED:
					{
						// Direction is the last collision velocity, turned into mesh-local space
						// when the car has a collision to handle; otherwise it is Vector.Up.
						if (m_nFXEmiterDef != 0 && m_nFXParticleDef != 0)
						{ 
							Vector vDir = null;

							if (m_Car != null && m_Car.m_bCollisionToHandle)
							{
								vDir = m_Car.m_vLastCollisionVelocity;
							
								if (vDir != null)
								{
									vDir = m_Mesh.VectorWorldToLocal(vDir);
								}
							}
							
							if (vDir == null)
								vDir = Vector.Up;							
							
							if (bSilentMode == false)
							{
								m_nFXDestructionFX	= m_Mesh.FXCreateParticleEmiter(m_nFXEmiterDef, m_nFXParticleDef, null, vDir, m_Mesh, cMatData.nElementID);
							
								if (m_nFXDestructionFX != 0 && vDir != null)
								{
									m_Mesh.FXSetStartVelocity(m_nFXDestructionFX, vDir.Len() * _FX_VELOCITY_MUL);
								}
							}
						}
						
				//Zmiana materialu
						cMatData.ChangeMaterial(m_Mesh, true, bMenu, bCameraInsideCar);//zmiana na zniszczony material

						// After the broken-material swap, each LOD element gets the destroyed
						// material and its collision is disabled.
						cMatData.ChangeMaterialTo(m_Mesh, Glass._DESTROYED_MATERIAL);

				//Wylaczenie kolizji				
						if (cMatData.nElementID != -1)
							m_Mesh.EnableCollisionsElement(cMatData.nElementID, false);
	
					//wydaj dzwiek chrupniecia szkla
						if 	( bSilentMode == false && 
							  (m_Car == null || !(m_Car instanceof CarInMenu)) && 
							  m_Car instanceof CarFX &&
							  ((CarFX)m_Car).m_nGlassSoundsCount < CarFX._MAX_GLASS_SOUND_NUM  && m_Car.IsCarSoundFull()
							)
					    {
							String sSound = GameObject.GetRandomFileName_XXFormat(m_sGlassBreakSound);
							m_Mesh.PlaySound3D(sSound, false);
							((CarFX)m_Car).m_nGlassSoundsCount++;							
						}					
					}
					break;
					
					case _STATE_BROKEN:
					{
				//Zmiana materialu
						cMatData.ChangeMaterial(m_Mesh, true, bMenu, bCameraInsideCar); //zmiana na uszkodzony material
				//Wlaczenie kolizji				
						if (cMatData.nElementID != -1)
							m_Mesh.EnableCollisionsElement(cMatData.nElementID, true);
					}
					break;
					
					case _STATE_GOOD:
					{
				//Zmiana materialu
						cMatData.ChangeMaterial(m_Mesh, false, bMenu, bCameraInsideCar); //zmiana na normalny material
				//Wlaczenie kolizji				
						if (cMatData.nElementID != -1)
							m_Mesh.EnableCollisionsElement(cMatData.nElementID, true);							
					}
					break;
				}
			}
			
			// The state is stored only after every LOD is updated, and the car is told of it
			// afterwards.
			m_nState = nState;
			
		//Powiadamiamy samochod o zmianie stanu szybki
			m_Car.OnPartStateChanged(this, nState);
		}		
	}
	
    public Object clone() throws CloneNotSupportedException
    {
   		Object ret = super.clone();
        
        Glass cRetGlass = (Glass) ret;

        // A new array and fresh records keep material changes and GUID resets on the clone from
        // altering the original's records.
        cRetGlass.m_aMatChange = new CarMatChangeData[4];
        
        for (int i = 0; i < cRetGlass.m_nMatLODsLoaded; i++)
        {
        	cRetGlass.m_aMatChange[i] = new CarMatChangeData();
        	cRetGlass.m_aMatChange[i].InitFrom(m_aMatChange[i]);
        }			 	
        return ret;
    }    	
	
	// IMPLEMENTACJA Streamingu
	public void SGLoadChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Glass.SGLoadChunk]\n");		

		FileChunk cFC = GameObject.LoadChunk(cParentFC);

		// Chunk ID 2005 matches SGSaveChunk; on any other ID nothing is read, but the chunk is
		// still deleted. Fields must be read in the order they were saved.
		if (cFC.GetID() == 2005)
		{
//////// Wczytujemy	
		super.SGLoadChunk(cFC);

		// Freed using the old count before m_nMatLODsLoaded is overwritten, so the GUIDs of the
		// records being replaced are released.
		DeletePreloadedMaterials();
 	
		m_nMatLODsLoaded  	= cFC.LoadInt();

		for (int nLOD = 0; nLOD < m_nMatLODsLoaded; nLOD++)
		{
			CarMatChangeData cData = new CarMatChangeData();

			cData.FCLoad(cFC);
			
			m_aMatChange[nLOD] = cData;
		}		
		
		m_sFXDestruction  	= cFC.LoadString();
		m_fBreakFactor  	    = cFC.LoadFloat();
		m_bExternalControll  	= cFC.LoadBool();
		
		// Only the mesh reference is restored here; SGUpdate later resolves GUIDs against it.
		m_Mesh 	= (MeshObject)cFC.LoadObjectRef();		
		m_nState = cFC.LoadInt();
		m_bExternalControllAllowed = cFC.LoadBool();		
		}
		cFC.delete();		
	}
	public void SGSaveChunk(FileChunk cParentFC)
	{
		FileChunk.Log("[Glass.SGSaveChunk]\n");		

		FileChunk cFC = GameObject.NewChunk(2005, cParentFC);
//////Zapisujemy	
		super.SGSaveChunk(cFC);

		cFC.SaveInt(m_nMatLODsLoaded);

		for (int nLOD=0; nLOD < m_nMatLODsLoaded; nLOD++)
			m_aMatChange[nLOD].FCSave(cFC);		
	
		cFC.SaveString(m_sFXDestruction); 	
		cFC.SaveFloat(m_fBreakFactor);		
		cFC.SaveBool(m_bExternalControll);		
		
		cFC.SaveObjectRef(m_Mesh);
		cFC.SaveInt(m_nState);
		cFC.SaveBool(m_bExternalControllAllowed);		
		
		cFC.delete();
	}

	public void SGUpdate()
	{
		super.SGUpdate();

		DeletePreloadedMaterials();

 		// Loaded records carry names only, so their GUIDs are resolved against the restored mesh
 		// before the forced silent SetState reapplies the saved state.
 		FillMatDataArray();		

	//Konstruujemy materialy		
		SetState(m_nState, true, true);
	}
	
	float GetDamageMul()
	{
		if (m_Car != null)
		{
			// Installed glass uses the car body's damage multiplier instead of its own.
			return m_Car.GetCarBody().GetDamageMul();			
		}
		else
			return super.GetDamageMul();
	}


	public void delete()
	{
		DeletePreloadedMaterials();
		DeleteFXs();
		super.delete();
	}


 	void DeleteFXs()
 	{
		if (m_Car != null && m_nFXDestructionFX != 0)
		{
			m_Car.FXDelete(m_nFXDestructionFX); 
			m_nFXDestructionFX = 0;
		}

		if (m_nFXEmiterDef != 0)
		{
			GameObject.FXReleaseEmiterDef(m_nFXEmiterDef);
			m_nFXEmiterDef = 0;
		}
		
		if (m_nFXParticleDef != 0)
		{
			GameObject.FXReleaseParticleDef(m_nFXParticleDef);
			m_nFXParticleDef = 0;
		}
 	}	

	void DeletePreloadedMaterials()
	{
		for (int nLOD = 0; nLOD < m_nMatLODsLoaded; nLOD++)
		{
			CarMatChangeData cMat = m_aMatChange[nLOD];	

			if (cMat != null)
			{
				if (cMat.nGoodMaterialGUID != 0)
				{
					// Freeing goes through m_Mesh, so preloaded GUIDs must be released before the
					// mesh reference is cleared.
					m_Mesh.MaterialFree( cMat.nGoodMaterialGUID);
					cMat.nGoodMaterialGUID	= 0;
				}

				if (cMat.nGoodMaterialInsideGUID != 0)
				{
					m_Mesh.MaterialFree( cMat.nGoodMaterialInsideGUID);
					cMat.nGoodMaterialInsideGUID	= 0;
				}

				if (cMat.nBrokenMaterialGUID != 0)
				{
					m_Mesh.MaterialFree(cMat.nBrokenMaterialGUID);
					cMat.nBrokenMaterialGUID = 0;
				}

				if (cMat.nBrokenMaterialInsideGUID != 0)
				{
					m_Mesh.MaterialFree(cMat.nBrokenMaterialInsideGUID);
					cMat.nBrokenMaterialInsideGUID = 0;
				}
				
				// -1 marks the original material as unresolved, the value FillMatDataArray checks
				// for.
				cMat.nOriginalMaterialGUID = -1;
			}
		}
	}

	public float GetDamagePercent()
	{
		if (m_fMaxHealth == 0.0f)
			return 0.0f;
			
		if (m_fHealth > m_fMaxHealth)
			m_fHealth = m_fMaxHealth;		
			
		// Health above max is clamped first. Health 40 of 100 gives (1 - 0.4) * 0.1 = 0.06, and
		// full damage gives 0.1; a zero max health returns 0.
		return (1.0f - m_fHealth / m_fMaxHealth)*0.1f;
	}
}
