/*
 * Builds and serves the ordered orientation-point list that LegalRaceCarTracer follows, and sets
 * up the track description and checkpoint-time table. Init loads fake AI times from a best-times
 * ghost file, reads Objects, RoadMap and HudMap keys from the track definition (or takes both maps
 * from RaceInfo when there is none), and sizes m_aCheckpointsTimes for all laps.
 * CalcOrientationPoints collects the module's OrientationPoint objects, puts the first point at
 * index 0 and fills each point's index fields. Until CalcOP has run, the array is null and
 * GetFirstOrientationPoint returns null.
 */
import java.util.Random;

public class LegalRaceTracer extends NormalRaceTracer {

	/**
	 * Index 0 holds the starting point; null when the module has no orientation points.
	 */
	private OrientationPoint m_aOrientationPoints[] = null;
	
	/**
	 * Seeded with 0 here but reseeded in Init and in every GetFirstOrientationPoint call, so
	 * branch choices vary between runs.
	 */
	Random losowa = new Random(0);
	
	public ICarTracer CreateCarTracer(CarInRace cCar) 
	{ 
		m_nRaceType = 3;
		
		LegalRaceCarTracer cTracer = (LegalRaceCarTracer)CreateObject("LegalRaceCarTracer"); 

		cTracer.Init(cCar);
		return cTracer;
	}
	
	/**
	 * Runs NormalRaceTracer's Init, skipping the override below.
	 */
	public void InitNormal(TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace) {super.Init(cModule,cTrackDef,cRace); }
	
	public void Init(TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace)
	{		
		m_cModule	  = cModule;
				
		// Path is the best-times directory plus the race ID plus ".ri"; without that file no fake
		// AI times are added.
		String sGhostFile = RallyGame.GetGameLogic().GetBestTimesMainDir() + cRace.m_sID + ".ri";
		
		GhostInfo cInfo = ReplayManager.GetGhostInfo(sGhostFile);

		if(cInfo != null)
		{
			for(int i = 0; i < cInfo.m_aResults.length; i++)
				m_aFakeAITimes.addElement(new Float(cInfo.m_aResults[i]));
		}
		
		losowa.setSeed((int)Module.GetTimeNow());
						
		// zmienne pomocnicze
		String 	sRoadMap			= "Data/Interface/NoRespawn.png";
		String  sHudMap				= "";
		
		
		if(cTrackDef != null)
		{
			ParseKeyword cKey 		    = null;
							  	
			int nKeysin = 0;
			int nUmerek = -1;
			
			for(cKey = cTrackDef.GetChild();
				cKey != null;
				cKey = cKey.GetNext())
			{	
				if(cKey.Equals("Objects"))
				{
					 cModule.LoadObjectsSelection(cKey.GetSParam(0));
				}
							   	
			   if(cKey.Equals("RoadMap"))
			   {
				   sRoadMap = cKey.GetSParam(0);
			   }

			   if(cKey.Equals("HudMap"))
			   {
				   m_sHUDMap = cKey.GetSParam(0);
			   }
			   
			   nKeysin++;
			   			   			   		 
			}						
		}
		else
		{
			sRoadMap = cRace.m_sRoadMap;
			m_sHUDMap = cRace.m_sHUDMap;			
		}
	
		m_cTrackDesc = (TrackDescriptionNormal)CreateObject("TrackDescriptionNormal");
		m_nError = m_cTrackDesc.Init(sRoadMap);
		
		int iCheckpoints = m_cTrackDesc.GetCheckpointsNum();
		
		// jeœli trasa jest zapêtlona, dochodzi jeden dodatkowy checkpoint
		int nAdditionalCheckpoint = 0;
		if(m_cTrackDesc.IsLooped())
			nAdditionalCheckpoint = 1;
		
		// tabelka na czasy checkpointów ze wszystkich okr¹¿eñ
		
		int iAllCheckpoints = iCheckpoints * cModule.m_Race.GetRaceInfo().GetLapsCount() + nAdditionalCheckpoint;			
		
		m_aCheckpointsTimes = new CheckpointTime[iAllCheckpoints];
	}
		
	public void CalcOP(TrackModule cMod)
	{
		int nRet = 0;		
		nRet = CalcOrientationPoints(cMod);
	}
	
	/**
	 * Returns 10 with no module, 13 when the module has no points, otherwise 0.
	 */
	int CalcOrientationPoints(TrackModule cMod)
	{
		if(cMod == null)
			return 10;
		
		GameObject[] objs = Module.GetObjectsFromClassModule("OrientationPoint", cMod);
		
		if(objs == null || objs.length == 0)
		{
			m_aOrientationPoints = null;
			return 13;
		}
		
		OrientationPoint cFirst = null;
		
		int i;
		
		boolean bFirst = false;

		// znajdz pierwszy ODPOWIEDNI!!!
		for(i = 0; i < objs.length; i++)
		{
			if(((OrientationPoint)objs[i]).bFirstPoint)
			{
				cFirst = (OrientationPoint)objs[i];
				break;
			}
		}
		
		// to nie ma pierwszego? coœ jest nie tak
		if(cFirst == null)
		{
			// With no flagged first point, all objects are copied in module order, and the first
			// point that no other point names as cNext is swapped to index 0. If every point is
			// named, as in a closed ring, the order stays unchanged.
			m_aOrientationPoints = new OrientationPoint[objs.length];
			
			for(i = 0; i < objs.length; i++)
				m_aOrientationPoints[i] = (OrientationPoint)objs[i];
			
			// teraz sobie znajdŸmy, który ma pierwszeñstwo
			for(i = 0; i < m_aOrientationPoints.length; i++)
			{
				bFirst = true;
				for(int j = 0; j < m_aOrientationPoints.length && bFirst == true; j++)
				{
					if(i==j)
						continue;					
					
					// jeœli ktoœ wskazuje na ten punkt jako nastêpny, to nie jest on pierwszy
					if(m_aOrientationPoints[i]== m_aOrientationPoints[j].cNext)
						bFirst = false;
				}

				// nikt nie wskazuje na ten punkt - przenosimy go na pocz¹tek
				if(bFirst)
				{
					OrientationPoint point = m_aOrientationPoints[i];
					m_aOrientationPoints[i] = m_aOrientationPoints[0];
					m_aOrientationPoints[0] = point;
					break;
				}
			}
			
		}
		else // po prostu, no miejmy nadzieje, ¿e mamy listê porz¹dn¹ i wszystko dobrze :)
		{
			int nPoint = 0;
			OrientationPoint cPoint = null;
			
			// ustal liczbê punktów w liœcie
			for(nPoint = 0, cPoint = cFirst;
				nPoint < objs.length && cPoint != null;
				nPoint++, cPoint = cPoint.cNext) {}
			
			// tabelka na punkty, wpisz tam objekty od pierwszego po ostatni
			m_aOrientationPoints = new OrientationPoint[nPoint];
			
			for(nPoint = 0, cPoint = cFirst;
				nPoint < objs.length && cPoint != null;
				cPoint = cPoint.cNext)
			{
				m_aOrientationPoints[nPoint++] = cPoint;
			}					
		}

		// ustal indeksy punktów
		for(i = 0; i < m_aOrientationPoints.length; i++)
		{
			// poszczególne
			OrientationPoint point = m_aOrientationPoints[i];
			
			// Links become array indices; a linked point missing from the array maps to 0.
			if(point.cNext != null)
				point.nNextIndex = GetOrientationPointIndex(point.cNext);
			if(point.cLeft != null)
				point.nLeftIndex = GetOrientationPointIndex(point.cLeft);
			if(point.cRight != null)
				point.nRightIndex = GetOrientationPointIndex(point.cRight);
			
			// aktualny indeks tego
			point.nThisIndex = GetOrientationPointIndex(point);
					
			if(point.bLastPoint)
			{
				// Keeps the position of the point flagged as last in vLastpoint.
				vLastpoint.Set(point.GetPosition());				
			}
		}

		return 0;
	}
	
	/**
	 * Linear search by equals; returns 0 rather than -1 when the point is absent.
	 */
	int GetOrientationPointIndex(OrientationPoint cPoint)
	{
		int nIndex = -1;
		
		// szukamy indeksu punktu
		for(int i = 0; i < m_aOrientationPoints.length; i++)
		{
			if(m_aOrientationPoints[i].equals(cPoint))
			{
				nIndex = i;
				break;
			}
		}
		
		if(nIndex == -1)
			nIndex = 0;
		
		return nIndex;
	}
		
	OrientationPoint GetNextOrientationPoint(int iCurrOrientationPoint)
	{				
		if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))
		{
			OrientationPoint cCurrPoint = m_aOrientationPoints[iCurrOrientationPoint];
			
			// przy rozwidleniu losujemy kierunek
			if(cCurrPoint.cLeft != null && cCurrPoint.cRight != null)
			{
				int nLos = losowa.nextInt(3);
				if(nLos == 0)
					return cCurrPoint.cLeft;
				if(nLos == 1)
					return cCurrPoint.cNext;
				return cCurrPoint.cRight;
			}
			
			if(cCurrPoint.cLeft != null)
			{
				if(losowa.nextBoolean())
					return cCurrPoint.cNext;
				return cCurrPoint.cLeft;
			}
			
			if(cCurrPoint.cRight != null)
			{
				if(losowa.nextBoolean())
					return cCurrPoint.cNext;
				return cCurrPoint.cRight;
			}
			
			return cCurrPoint.cNext;
		}
		else
		{
			if(m_aOrientationPoints == null)
				return null;
			
			// Array mode steps by position: with 5 points, index 4 returns null.
			if(iCurrOrientationPoint < 0 ||
			   iCurrOrientationPoint >= m_aOrientationPoints.length-1)
				return null;
			   		
			return m_aOrientationPoints[iCurrOrientationPoint + 1];
		}
		
	}

	OrientationPoint GetPreviousOrientationPoint(int iCurrOrientationPoint)
	{
		if(m_aOrientationPoints == null)
			return null;
		
		// Index 0 has no previous point, so anything below 1 returns null.
		if(iCurrOrientationPoint < 1 ||
		   iCurrOrientationPoint >= m_aOrientationPoints.length)
			return null;
		   		
		return m_aOrientationPoints[iCurrOrientationPoint - 1];
	}

	
	int GetOrientationPointsNum()
	{
		if(m_aOrientationPoints == null)
			return 0;
		
		return m_aOrientationPoints.length;
	}
	
	OrientationPoint GetFirstOrientationPoint()
	{
		// Reseeding from absolute time on each call gives every restart its own sequence of branch
		// choices.
		losowa.setSeed((long)(Module.GetAbsoluteTime()*10));
		
		if(m_aOrientationPoints != null && m_aOrientationPoints.length > 0)
			return m_aOrientationPoints[0];
		return null;
	}


	public void InitHUD(HUD cHUD, boolean bSpectator)
	{
		cHUD.InitHUDLegalRace(bSpectator);
	}

}
