/*
 * Builds an ordered list of a race track's points from the TrackPoint chain in the track module
 * and answers position and checkpoint queries against it. Init walks the chain from its head
 * twice: first to find the start point indices, then to store the main-path points and count
 * surface types. It then appends the side-branch points, and CalculateAllCheckpoints builds the
 * checkpoint array and the cumulative distances. FindCurrentPoint relies on GetNextPointNum,
 * GetPrevPointNum, BetweenGates and GetCarProjection to move a car from one point's segment to
 * another. Many methods write into shared scratch vectors and return reused buffers, so their
 * results change on the next call. The save chunk stores the list and indices, and SGUpdate
 * recomputes the checkpoints after loading.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Init calls the superclass Init first, and the save/load methods place the superclass data
 * between the point list and this class's own fields.
 */
public class TrackDescriptionNormal extends TrackDescription
{
    /**
     * Sentinel -1 returned by the point-index queries when there is no such point; callers compare
     * results against it.
     */
    static int _TRACK_POINT_UNDEFINED = -1;
    static int _CHECK_POINT_UNDEFINED = -1;
    
    /**
     * Holds the main path first, in cNext order from the first point, at indices 0 to
     * m_nTrackPointsNormals-1; the branch points reached through cNext2 are appended after them.
     */
    private java.util.Vector m_aTrackPoints = new java.util.Vector();
    
    /**
     * Set by Init when walking forward from the first point reaches the start checkpoint a second
     * time; it changes wrap-around behaviour in the next/previous and checkpoint queries.
     */
    private boolean m_bLooped = false;
    // <0 - undefined
    private int m_iStartTrackCheckpointIdx = _TRACK_POINT_UNDEFINED;
    // <0 - undefined
    private int m_iStartTrackPointIdx = _TRACK_POINT_UNDEFINED;
    // <0 - undefined    
    private int m_iEndTrackPointIdx = _TRACK_POINT_UNDEFINED;
    
    
    // ile punktow do przodu przeszukujemy przy szukaniu aktualnego punktu
    private static int _GATES_F_SEARCH_RANGE = 7;
    // ile punktow do tylu przeszukujemy przy szukaniu aktualnego punktu
    private static int _GATES_B_SEARCH_RANGE = 4;
    
    /**
     * Indices into m_aTrackPoints of every point flagged as a checkpoint, ordered forward from the
     * start checkpoint and wrapping modulo the list size; null until CalculateAllCheckpoints runs.
     */
    private int[] m_aCheckpoints = null;
    private float m_fTrackLength = 0;
    
    /**
     * Index into the 42-slot surface histogram with the largest share, set by
     * CalculateMainSurface.
     */
    int m_iPrimarySurfaceType = 0;
    
    // points except throat points
    int m_nTrackPointsNormals = 0;
    
    boolean m_bWinterMap = false; 
    

    // -------------------------------------------------------------------------
    
    // ---------------------------------------------------------------
    //  Name:           Init
    //  Description:    Inicjalizacja obiektu na podstawie parametrow 
    //                  skryptu i innych danych
    // ---------------------------------------------------------------
    public int Init(String sRoadMap)
    {
        // A positive value from the superclass is returned unchanged. This method adds its own
        // codes: 10 when there is no track module, 11 when there are no track points, 12 when
        // there is no StartPoint.
        int nRet = super.Init(sRoadMap);
        if(nRet > 0)
            return nRet;
        
        SensorEvent.bDisabledOnFreestyle = false;
        
        if(m_TrackModule == null)
            return 10;
        
        TrackPoint cPoint=null;
        
        // Every TrackPoint in the module, in module order; this order only seeds the search for
        // the chain head.
        GameObject[] aObjs = Module.GetObjectsFromClassModule("TrackPoint", m_TrackModule);
        
	    // Wybiera tylko nie-throaty
	    ArrayList tenSet = new ArrayList();

	    // tenSet starts with every point, and branch points are then removed, leaving only
	    // main-path points.
	    for(int i=0; i<aObjs.length; i++) {
	        tenSet.add(aObjs[i]);
	    }
	    for(int i=0; i<aObjs.length; i++) {
	        cPoint = (TrackPoint)aObjs[i];
	        
	        // For each point with a second successor, follow that branch through cNext and drop
	        // each of its points from tenSet, stopping at the first point whose bThroat is
	        // non-null.
	        if(cPoint.cNext2 != null) {
	            TrackPoint cPointOdnogi = cPoint.cNext2;
	            // kolejno po odnodze trojkata
	            while(cPointOdnogi.bThroat == null){
	                // usun punkt odnogi z ogolnej puli
	                for(int j=0; j<tenSet.size(); j++) {
	                    if((TrackPoint)tenSet.get(j) == cPointOdnogi) {
	                        tenSet.remove(j);
	                    }
	                }
	                cPointOdnogi = cPointOdnogi.cNext;
	            }
	        }
	    }

	    // The count of main-path points; later loops use it to decide which chain positions belong
	    // to the main list.
	    m_nTrackPointsNormals = tenSet.size();
        
        if(aObjs==null || aObjs.length==0)
            return 11;
           
        cPoint = null;
        // This fallback head is kept when the search below leaves no candidate, as on a fully
        // looped track where every point is some point's cNext.
        TrackPoint cFirstPoint= (TrackPoint) aObjs[0];
        
        // pierwszym punktem jest ten, na ktory nie wskazuje zaden inny
        HashSet hashSet = new HashSet();
        // nie obsluguje throat points
        for(int i=0; i<tenSet.size(); i++)
            hashSet.add(tenSet.get(i));
        for(int i=0; i<tenSet.size(); i++)
        {
            cPoint = (TrackPoint) tenSet.get(i);
            if(cPoint.cNext != null)
                if(false == hashSet.remove((Object) cPoint.cNext))
                    continue;
        }
        
        if(hashSet.size()!=0)
        {
            // If more than one candidate remains, the head is whichever element the HashSet
            // iterates first.
            Iterator iter = hashSet.iterator();
            if( iter.hasNext() ) cFirstPoint = (TrackPoint) iter.next();
        }
        
        //----------

        TrackPoint cStartCheckpoint = null;

        // First walk: a point's index is its position along cNext from the head, and the walk
        // stops at the chain end or on returning to the head. The last StartPoint seen becomes the
        // start checkpoint. A point with bFirstPoint set overrides the start point index, because
        // the StartPoint branch only fills that index while it is still undefined.
        int iCounter = 0;
        cPoint = cFirstPoint;        
        do
        {
            if(cPoint instanceof StartPoint )
            {
                cStartCheckpoint = cPoint;                
                m_iStartTrackCheckpointIdx = iCounter;
                if(m_iStartTrackPointIdx == _TRACK_POINT_UNDEFINED)
                    m_iStartTrackPointIdx = iCounter;               
            }
            if(cPoint.bFirstPoint == true)
            {
                m_iStartTrackPointIdx = iCounter;
            }
            
            cPoint = cPoint.cNext;
            iCounter++;
            
        }while(cPoint != null && cPoint != cFirstPoint);
       
        // Without a StartPoint there is no reference for the checkpoint order or the loop test, so
        // Init stops here.
        if(cStartCheckpoint==null)
            return 12;
            
        //----------
        
        m_aTrackPoints.ensureCapacity(aObjs.length);
        m_bLooped = false;
        // Histogram of surface types sampled at each stored point; GetSurfaceType must return a
        // value from 0 to 41.
        int aSurfaceTypes[] = new int[42];
        for(int i=0; i<aSurfaceTypes.length; i++)
            aSurfaceTypes[i] = 0;

        // Second walk: store the main points, then stop at the chain end or when the start
        // checkpoint comes round again. Example loop of 5 points with the start checkpoint at
        // index 2: indices 0 to 4 are stored, and at counter 7 the start is met again, so
        // m_bLooped is set and the end index becomes 2.
        iCounter = 0;
        cPoint = cFirstPoint;
        boolean bFirstCheckpointPassed = false;
        while(cPoint != null)
        {
        	// Chain positions at or beyond the main-point count are only walked past, so a looped
        	// track's second pass adds no duplicates.
        	if(iCounter < tenSet.size()) {	// nie-throaty!

	            m_aTrackPoints.addElement(cPoint);
	            
	            // statystyka
	            int nSurf = m_TrackModule.GetSurfaceType(cPoint.GetPositionVectorVolatile());
	            aSurfaceTypes[nSurf]++;
        	}

            if(cPoint == cStartCheckpoint)
            {
            	if(bFirstCheckpointPassed) {
                    m_bLooped = true;
                    m_iEndTrackPointIdx = m_iStartTrackCheckpointIdx;
                    break;
            	}
            	bFirstCheckpointPassed = true;
            }
            if( cPoint.IsCheckPoint() )
            {
                // On an open track the end index ends up at the last point flagged as a
                // checkpoint.
                m_iEndTrackPointIdx = iCounter;
            }            
            cPoint = cPoint.cNext;
            iCounter++;
        }
        
        
        // pobranie punktow odnogi trojkata
        cPoint = cFirstPoint;
        // Third walk: follow cNext from the head for at most aObjs.length steps and append every
        // branch reached through cNext2, up to its point with bThroat set. The walk stops when the
        // next point is null or when its cNext is the head.
        int ile = aObjs.length;
        for(int i=0; i<ile; i++) {
            if(cPoint.cNext2 != null) {
                TrackPoint cPointOdnogi = cPoint.cNext2;

                while(cPointOdnogi.bThroat == null){
	                m_aTrackPoints.addElement(cPointOdnogi);
	                
	                // statystyka
	                int nSurf = m_TrackModule.GetSurfaceType(cPointOdnogi.GetPositionVectorVolatile());
	                aSurfaceTypes[nSurf]++;

	                cPointOdnogi = cPointOdnogi.cNext;
	            }
            }

            cPoint = cPoint.cNext;
            if(cPoint==null || cPoint.cNext == cFirstPoint)
            	break;
        }
        
        // Must run after the list is built, because it indexes m_aTrackPoints with the start and
        // end indices set above.
        CalculateAllCheckpoints(); // liczymy dystans punktow
        
        // ustalamy glowna powierzchnie toru
        CalculateMainSurface(aSurfaceTypes);
        
        if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(4)) {
            RallyGame.s_cCurrentRace.GetRaceTracer().CalcOP(m_TrackModule);
        }
        else if(RallyGame.s_cCurrentRace.GetRaceTracer().Is(3)) {
        	RallyGame.s_cCurrentRace.GetRaceTracer().CalcOP(m_TrackModule);
        }
        
        RallyGame.s_cCurrentRace.GetRaceTracer().CalcOP(m_TrackModule);
        
        return 0;
    }
    
    
    /**
     * Integer percentages of the sampled points, filled by CalculateMainSurface.
     */
    public int m_nMainSurfPercentage = 0;
    public int m_nTarmac = 0;
    public int m_nWetTarmac = 0;
    public int m_nGravel = 0;
    
    /**
     * Computes each non-zero type's integer share of all samples; a strictly greater share
     * replaces the main type, so on a tie the lower type index wins. Example: 30 samples of type 1
     * and 70 of type 10 give m_nTarmac 30, m_nGravel 70 and main type 10 at 70%. With no samples
     * nothing is divided and the fields keep their values.
     */
    void CalculateMainSurface(int aSurfaceTypes[]) {

		int nSurfacePoints = 0;
		int i = 0;
		for(i=0; i<aSurfaceTypes.length; i++)
    		nSurfacePoints += aSurfaceTypes[i];
		
		int nPercentage, iMaxPercentage = 0;
		for(i=0; i<aSurfaceTypes.length; i++) {
			if(aSurfaceTypes[i] != 0){
				nPercentage = aSurfaceTypes[i]*100/nSurfacePoints;
				if(nPercentage > iMaxPercentage) {
					iMaxPercentage = nPercentage;
					m_nMainSurfPercentage = iMaxPercentage;
					m_iPrimarySurfaceType = i;
				}
				// Types 1, 10 and 16 are copied into the three per-surface fields; the other types
				// only take part in choosing the main surface.
				if(i==1)
				    m_nTarmac = nPercentage;
				if(i==10)
				    m_nGravel = nPercentage;
				if(i==16)
				    m_nWetTarmac = nPercentage;
			}
		}
    }
    
    /**
     * Writes a report to TrackLogs/<race id>_surfaces.txt: the track name, the length, one "pct%
     * type" line per non-zero type, then a single joined line. If the directory cannot be created,
     * an error is logged and nothing is written; an IOException on opening leaves the stream null
     * and returns silently.
     */
    void LogTrackInformation(int aSurfaceTypes[]) {
    	// LOG
        FileOutputStream sFileOut = null;
        PrintStream sOutStream = null;
	    try {
	        File cLogDir = new File("TrackLogs");
	        if (!cLogDir.exists()) {
		        if (!cLogDir.mkdir()) {
			    	GameObject.CrashLogError("LogTrackInformation: Can't create directory");
			    	return;
			    }
	        }
	        StringBuffer sName  = new StringBuffer("TrackLogs/");
	        sName.append(m_TrackModule.GetRace().m_cRaceInfo.m_sID);
	        sName.append("_surfaces.txt");
	        sFileOut = new FileOutputStream(sName.toString());
	        sOutStream = new PrintStream(sFileOut, true);
	    }
	    catch (IOException e) {
	    }
	    
	    if(sOutStream == null)
		    return;
	    
	    sOutStream.println(m_TrackModule.GetRace().m_cRaceInfo.m_sTrackName);
	    sOutStream.println("Track lenght: "+GetTrackLength());
	    sOutStream.println("");

		int i = 0;
		int nSurfacePoints = 0;
		for(i=0; i<aSurfaceTypes.length; i++)
    		nSurfacePoints += aSurfaceTypes[i];
     
		int nPercentage;
	    for(i=0; i<aSurfaceTypes.length; i++) {
	        if(aSurfaceTypes[i] != 0){
	    		nPercentage = aSurfaceTypes[i]*100/nSurfacePoints;
	    		sOutStream.println(nPercentage+"% "+ESurfaceType.toString(i));	            
	        }
	    }
	    
	    sOutStream.println("");
	    // The separator is a literal backslash followed by n and two spaces, because of the
	    // escaped backslash, not a real line break.
	    String sText = new String();
	    for(i=0; i<aSurfaceTypes.length; i++) {
	        if(aSurfaceTypes[i] != 0) {
	    		nPercentage = aSurfaceTypes[i]*100/nSurfacePoints;
	    		if(!sText.equals(""))
	        	    sText += "\\n  ";
	    		sText += ESurfaceType.toString(i)+" "+nPercentage+ "%";
	        }
	    }
	    sOutStream.println(sText);
	    
	    sOutStream.close();
    }
    
    // -------------------------------------------------------------------------
    
    Vector GetPointPos(int iPointIndex)
    {
        // Returns null for any index outside the stored list.
        if(iPointIndex <0 || iPointIndex >= m_aTrackPoints.size())
            return null;
        return GetPoint(iPointIndex).GetPos();
    }

    /**
     * The range check makes every index-based query return null for -1, so the sentinel can be
     * passed through without an exception here.
     */
    TrackPoint GetPoint(int iPointIndex)
    {
        if(iPointIndex < 0 || iPointIndex >= m_aTrackPoints.size())        
            return null;
        
        return (TrackPoint)m_aTrackPoints.elementAt(iPointIndex);
    }
    
    void SetPointNearestCamera(int iPointIndex, ReplayCameraTag cCameraTag) {
        if(iPointIndex < 0 || iPointIndex >= m_aTrackPoints.size())        
            return;
        
        GetPoint(iPointIndex).m_cNearestReplayCameraTag = cCameraTag;
    }

    ReplayCameraTag GetPointNearestCamera(int iPointIndex) {
        if(iPointIndex < 0 || iPointIndex >= m_aTrackPoints.size())        
            return null;
        
        return GetPoint(iPointIndex).m_cNearestReplayCameraTag;
    }    
    
    // ---------------------------------------------------------------
    //  Name:           GetNextPointNum
    // ---------------------------------------------------------------
    int GetNextPointNum(int iCurrPoint)
    {
        // Jesli nie przekroczono liczby punktow to zwroc jako kolejny
        if(iCurrPoint < m_aTrackPoints.size()-1)  {
            // The fast path accepts index+1 when the chain's cNext is the next stored point. At
            // the last index, 0 is returned on a looped track and -1 otherwise. Otherwise the list
            // is searched for the cNext point. Example: on a looped track with branch points
            // appended, the last main point's cNext is point 0, not the branch point at index+1,
            // so the search returns 0.
            if(GetPoint(iCurrPoint) == null)
                return 0;
            if(GetPoint(iCurrPoint).cNext == GetPoint(iCurrPoint+1))
                return iCurrPoint+1;
        }
        else {
            // trasa zapetlona, punkt pierwszy to nastepny
            if(m_bLooped)
                return 0;
            
            return _TRACK_POINT_UNDEFINED;
        }
        
        GetPoint(0);
        
        // Trzeba poszukac - na wypadek gdyby nie byly
        // rosnace po kolei numery punktow w sektorze
        int x = -1;
        // The linear search returns -1 when cNext is not in the list, for example when it is null.
        for(int i=0; i<m_aTrackPoints.size() && x==-1; i++)
        {
            if(GetPoint(iCurrPoint).cNext == GetPoint(i))
                x = i;
        }
        return x;
    }

    // ---------------------------------------------------------------
    //  Name:           GetPrevPointNum
    // ---------------------------------------------------------------
    int GetPrevPointNum(int iCurrPoint)
    {
        // The index before this one is accepted if its cNext is this point; otherwise the first
        // list entry whose cNext is this point is used, or 0 if none matches. Index 0 returns -1
        // on an open track. On a looped track it checks the last entry, then searches, because the
        // last entry may be a branch point.
        TrackPoint cPoint = GetPoint(iCurrPoint);
        
        if(GetPoint(iCurrPoint-1)==null && !m_bLooped)
            return _TRACK_POINT_UNDEFINED;

        if(iCurrPoint!=0)
        {
            if(GetPoint(iCurrPoint-1).cNext == cPoint)
                return iCurrPoint-1;

            // Trzeba poszukac - na wypadek gdyby nie byly
            // rosnace po kolei numery punktow w sektorze
            int j=0;
            for(int i=0; i<m_aTrackPoints.size(); i++)
            {
            	if(GetPoint(i).cNext == cPoint) {
            	    j = i;
            	    // Setting i to the size ends the loop after the first match.
            	    i = m_aTrackPoints.size();
            	}
            }
            
            return j;
        }

        if(m_bLooped)
        {
            if(GetPoint(m_aTrackPoints.size()-1).cNext != cPoint)
            {
            	int j=0;
            	for(int i=0; i<m_aTrackPoints.size(); i++)
            	{
            		if(GetPoint(i).cNext == cPoint) {
            		    j = i;
            		    i = m_aTrackPoints.size();
            		}
            	}
            	
            	return j;
            }
            else
                return m_aTrackPoints.size()-1;
        }
        return _TRACK_POINT_UNDEFINED;
    }

    
    // -----------------------------------------------------------------------------
    // saves CPU cycles on creating new Vectors
    private final Vector vTemp = new Vector();	
    /**
     * Setting fY on the caller's vector flattens it in place; the stored point's height still adds
     * to each distance. Points 1,000,000 units away or more are never chosen, and an empty list
     * returns -1.
     */
    int GetClosestPointInd(Vector vPoint) {
    	float fMinDist = 1000000f;
    	int iInd = _TRACK_POINT_UNDEFINED;
    	vPoint.fY = 0;
    	for(int i=0; i<m_aTrackPoints.size(); i++) {
    		vTemp.Set(GetPoint(i).GetPos());
    		vTemp.Sub(vPoint);
    		if(vTemp.Len() < fMinDist) {	// Len() ale nie Len2()!
    			fMinDist = vTemp.Len();
    			iInd = i;
    		}
    	}
    	
    	return iInd;
    }
    
    
    // load saved point distances from "lisp-like" scr file, e.g.:
    //    TrackPointDistance rwp1 100
    //    TrackPointDistance rwp2 500
    HashMap m_aPointDistances = new HashMap();
    /**
     * Clears the map, then reads every TrackPointDistance entry. A duplicate name is logged and
     * its later value replaces the earlier one; unknown keywords are logged. A missing file leaves
     * the map empty. An exception is logged and keeps the entries read so far, but skips
     * root.delete.
     */
    void LoadPointsDistances() {
    	m_aPointDistances.clear();
    	try {
    		String trackName = m_TrackModule.GetRace().m_cRaceInfo.m_sTrackName;
            ParseKeyword root = GameObject.ParseFile(trackName+"_tpdist.scr");
    		
            if(root != null) {
            	ParseKeyword key = null;
            	for(key=root; key!=null; key=key.GetNext()) {
        		    
        		    if(key.Equals("TrackPointDistance")) {
        		    	String name = key.GetSParam(0);
        		    	float distance = key.GetFParam(1);
        		    	if(m_aPointDistances.containsKey(name))
        		    		GameObject.CrashLogError("LoadPointDistances: name ('"+name+"') is not unique!!!\n");
        		    	Float val = new Float(distance);
        		    	m_aPointDistances.put(name, val);
        		    }
        		    else
        		    	GameObject.CrashLogError("Unknown keyword: '"+key.GetName()+"'!!\n");
    			}
            	root.delete();
            	return;
            }
    	} catch(Exception e) {
    		GameObject.LogR("LoadPointsDistances - exception catched!!!\n");
    	}
	}
    
    /**
     * Returns -1 for a name with no entry; CalculateAllCheckpoints only accepts values at least as
     * large as the running total, so -1 is never taken.
     */
    float GetLoadedPointDistance(String pointName) {
		Object value = m_aPointDistances.get(pointName);
		if(value instanceof Float)	// null-safe
			return ((Float)value).floatValue();
		
		return -1.0f;
    }
    
    // ---------------------------------------------------------------
    //  Name:           CalculateAllCheckpoints
    //  Description:    Oblicza checkpointy na trasie
    // ---------------------------------------------------------------
    void CalculateAllCheckpoints()
    {
        // Both the start checkpoint index and the end index must be valid list indices, because
        // GetPoint returns null otherwise. Flagging both on the TrackPoint objects makes them part
        // of the count and the order below.
        if(m_aTrackPoints.size()==0)
            return;
        
        int iCheckpoints = 0;
        GetPoint(m_iStartTrackCheckpointIdx).SetCheckPoint(true);
        GetPoint(m_iEndTrackPointIdx).SetCheckPoint(true);
        for(int i=0; i<m_aTrackPoints.size(); i++)
        {
            if(GetPoint(i).IsCheckPoint() )
                iCheckpoints ++;
        }
    
        m_aCheckpoints = new int[iCheckpoints] ;
        
        // znajdz checkpointy
        int iCheckpointIndex = 0;
        TrackPoint trackPoint = null;
        for(int i=0; i<m_aTrackPoints.size(); i++)
        {
            // Scanning from the start checkpoint and wrapping orders the checkpoints along the
            // driving direction. Example: size 6, start 4, checkpoints at 1, 4 and 5 give the
            // order 4, 5, 1.
            int iPointIndexToCheck = (m_iStartTrackCheckpointIdx + i)%m_aTrackPoints.size();
            trackPoint = GetPoint(iPointIndexToCheck);
            
            if(trackPoint.IsCheckPoint() )
            {
                m_aCheckpoints[iCheckpointIndex ++] = iPointIndexToCheck;
            }
        }
        
        // policz dlugosc calej trasy
        Vector vPrev, vCurr;
        float fDist;
        m_fTrackLength = 0;
        
        // load saved distances
        LoadPointsDistances();
        
        TrackPoint cPrev = null, cCurr = null;
        cPrev = GetPoint(m_iStartTrackCheckpointIdx);
        cCurr = cPrev.cNext;
        TrackPoint cStart = cPrev;
        // Walks cNext from the start checkpoint until null or back at the start, so branch points
        // and the start itself get no distance here. A loaded value that is at least the running
        // total replaces it; otherwise the straight segment length is added. Example: total 120
        // with a loaded 100 adds the geometric 30 to reach 150, while a loaded 200 sets the total
        // to 200.
        while(cCurr != null && cCurr!=cStart)
        {
            vPrev = cPrev.GetPos();
            vCurr = cCurr.GetPos();
            
            float fLoadedDist = GetLoadedPointDistance(cCurr.GetName());
            if(fLoadedDist >= m_fTrackLength) {
            	  fDist = fLoadedDist;
            	  m_fTrackLength = fDist;
            }
            else {
                fDist = vCurr.Distance(vPrev);
                m_fTrackLength += fDist;
            }
            
            cCurr.fDistanceFromStart = m_fTrackLength;
            
            cPrev = cCurr;
            cCurr = cCurr.cNext;
        }
    }
    
    // ---------------------------------------------------------------
    //  Name:           GetTrackLength
    //  Description:    Zwraca dlugosc trasy
    // ---------------------------------------------------------------
    float GetTrackLength()
    {
        return m_fTrackLength;
    }
    
    // ---------------------------------------------------------------
    //  Name:           GetCheckpointsNum
    //  Description:    Zwraca liczbe checkpointow na trasie
    // ---------------------------------------------------------------
    int GetCheckpointsNum()
    {
        // Zero before CalculateAllCheckpoints has run.
        if(m_aCheckpoints == null)
            return 0;
        
        return m_aCheckpoints.length;
    }
    
    // ---------------------------------------------------------------
    //  Name:           IsCheckPoint
    //  Description:    Zwraca true jesli punkt jest checkpointem
    // ---------------------------------------------------------------
    boolean IsCheckPoint(int iPoint)
    {
        if(m_aCheckpoints == null)
            return false;
        
        for(int i=0; i<m_aCheckpoints.length; i++)
        {
            if(m_aCheckpoints[i]==iPoint)
                return true;
        }
        return false;
    }
    
    // ---------------------------------------------------------------
    //  Name:           IsLapCheckpoint
    //  Description:    If its lap checkpoint
    // ---------------------------------------------------------------
    boolean IsLapCheckpoint(int iCheckpointIndex)
    {
        // True only for the position whose point is the end index. On a looped track that is the
        // start checkpoint, which is position 0, so IsLapCheckpoint(0) is true there.
        if(m_aCheckpoints == null)
            return false;
        
        if(iCheckpointIndex<0 || iCheckpointIndex >= m_aCheckpoints.length)
            return false;
            
        if(m_aCheckpoints[iCheckpointIndex] == m_iEndTrackPointIdx)
            return true;

        return false;        
    }

    // ---------------------------------------------------------------
    //  Name:           GetCheckpointPos
    //  Description:    Zwraca pozycje checkpointa
    // ---------------------------------------------------------------
    Vector GetCheckpointPos(int iCheckpointIndex)
    {
        // Positions refer to the order in m_aCheckpoints, not to raw point indices.
        if(m_aCheckpoints == null)
            return null;

        if(iCheckpointIndex<0 || iCheckpointIndex >= m_aCheckpoints.length)
            return null;
            
        return GetPoint(m_aCheckpoints[iCheckpointIndex]).GetPos();
    }

    // ---------------------------------------------------------------
    //  Name:           GetCheckpointTrackPointNdx
    //  Description:    Zwraca indeks punktu trasy checkpointa
    // ---------------------------------------------------------------
    int GetCheckpointTrackPointNdx(int iCheckpointNdx)
    {
        if(m_aCheckpoints == null)
            return _TRACK_POINT_UNDEFINED;

        if(iCheckpointNdx<0 || iCheckpointNdx >= m_aCheckpoints.length)
            return _TRACK_POINT_UNDEFINED;
            
        return m_aCheckpoints[iCheckpointNdx];
    }

    /**
     * Reads m_aCheckpoints without a null check, so it needs a completed Init or load. Open track:
     * true for the last position. Looped track: true when the argument equals the checkpoint count
     * times the lap count, so that value counts across laps; with 4 checkpoints and 3 laps it is
     * 12.
     */
    boolean IsFinishCheckpoint(int iCheckpoint)
    {
        // jesli nie jest zapetlona
        if(m_bLooped == false)
        {
            if(iCheckpoint == m_aCheckpoints.length-1)
                return true;
        }
        // trasa zapetlona
        else
        {
            int iFinishCheckpoint = m_aCheckpoints.length*m_TrackModule.GetRace().GetRaceInfo().GetLapsCount();
            if(iCheckpoint == iFinishCheckpoint)
                return true;
        }
        return false;
    }
    
    // -------------------------------------------------------------------------
    // ---------------------------------------------------------------
    //  Name:           GetFirstCheckpointIndex
    //  Description:    Zwraca index pierwszego checkpointa
    // ---------------------------------------------------------------
    int GetFirstCheckpointIndex()
    {
        // Not initialized
        if(m_aCheckpoints == null)
            return _CHECK_POINT_UNDEFINED;
        
        return 0;
    }

    // ---------------------------------------------------------------
    //  Name:           GetNextCheckpointIndex
    //  Description:    Zwraca index nastepnego checkpointa
    // ---------------------------------------------------------------
    int GetNextCheckpointIndex(int iCurrentCheckpoint)
    {
        // Works on positions in m_aCheckpoints and needs the array to exist. The last position
        // wraps to 0 on a looped track and gives -1 on an open one.
        if(iCurrentCheckpoint < 0)
            return _CHECK_POINT_UNDEFINED;

        if(iCurrentCheckpoint > m_aCheckpoints.length-1)
            return _CHECK_POINT_UNDEFINED;
        
        // zapetlona droga
        if(m_bLooped)
        {
            if(iCurrentCheckpoint == m_aCheckpoints.length-1)
                return 0;        
        }
        else
        {
            if(iCurrentCheckpoint == m_aCheckpoints.length-1)
                return _CHECK_POINT_UNDEFINED;
        }
        
        return iCurrentCheckpoint + 1;
    }

    // ---------------------------------------------------------------
    //  Name:           GetPrevCheckpointIndex
    //  Description:    Zwraca index poprzedniego checkpointa
    // ---------------------------------------------------------------
    int GetPrevCheckpointIndex(int iCurrentCheckpoint)
    {
        // Mirror of GetNextCheckpointIndex: position 0 wraps to the last position on a looped
        // track and gives -1 on an open one.
        if(iCurrentCheckpoint < 0)
            return _CHECK_POINT_UNDEFINED;
        
        if(iCurrentCheckpoint > m_aCheckpoints.length-1)
            return _CHECK_POINT_UNDEFINED;

        // zapetlona droga
        if(m_bLooped)
        {
            if(iCurrentCheckpoint == 0)
                return m_aCheckpoints.length-1;                 
        }
        else
        {
            if(iCurrentCheckpoint == 0)
                return _CHECK_POINT_UNDEFINED;
        }
        
        
        
        return iCurrentCheckpoint - 1;            
    }
    
    // -------------------------------------------------------------------------
    // Tworzy "pacholki" pomocnicze tylko wtedy gdy potrzebne.
    MeshObject objects[] = new MeshObject[2];
    /**
     * Second pair of markers, positioned only by SetHelpersPos2.
     */
    MeshObject objects2[] = new MeshObject[2];
    
    boolean m_bHelpersCreated = false;

    /**
     * Creates both marker pairs at most once, guarded by m_bHelpersCreated. Both pairs load the
     * same mesh and are activated independently of the module grid.
     */
    void CreateHelpers() {
        if (m_bHelpersCreated)
            return;

        int i = 0;
        for (i = 0; i < objects.length; i++) {
            objects[i] = (MeshObject) m_TrackModule.CreateObject("MeshObject");
            objects[i].LoadMesh("data/interface/wykrzyknik.3da");
            objects[i].ActivateOnModuleGridIndependent();
            objects[i].EnableRendering(true);
            objects[i].ClearFlag(1);
        }
        for (i = 0; i < objects2.length; i++) {
            objects2[i] = (MeshObject) m_TrackModule.CreateObject("MeshObject");
            objects2[i].LoadMesh("data/interface/wykrzyknik.3da");
            objects2[i].ActivateOnModuleGridIndependent();
            objects2[i].EnableRendering(true);
            objects2[i].ClearFlag(1);
        }

        m_bHelpersCreated = true;

    }

    private final Vector m_vrV1 = new Vector();
    private final Vector m_vrV2 = new Vector();
    
    /**
     * Moves the second marker pair; each position keeps its X and Z, and its height is replaced by
     * the terrain height there.
     */
    void SetHelpersPos2(Vector vPos1, Vector vPos2) {
        if (m_bHelpersCreated == false)
            CreateHelpers();

        m_vrV1.Set(vPos1);
        m_vrV1.fY = m_TrackModule.TerrainHeight(vPos1.fX, vPos1.fZ);
        m_vrV2.Set(vPos2);
        m_vrV2.fY = m_TrackModule.TerrainHeight(vPos2.fX, vPos2.fZ);

        objects2[0].SetPositionWorld(m_vrV1);
        objects2[1].SetPositionWorld(m_vrV2);
    }
    
    /**
     * Same as SetHelpersPos2 but moves the first pair; m_vrV1 and m_vrV2 are shared between both
     * methods.
     */
    void SetHelpersPos(Vector vPos1, Vector vPos2) {
        if (m_bHelpersCreated == false)
            CreateHelpers();

        m_vrV1.Set(vPos1);
        m_vrV1.fY = m_TrackModule.TerrainHeight(vPos1.fX, vPos1.fZ);
        m_vrV2.Set(vPos2);
        m_vrV2.fY = m_TrackModule.TerrainHeight(vPos2.fX, vPos2.fZ);

        objects[0].SetPositionWorld(m_vrV1);
        objects[1].SetPositionWorld(m_vrV2);
    }

    /**
     * Marks the segment that ends at iPoint: the first marker goes to that point and the second to
     * its previous point.
     */
    public void ShowHelpers(int iPoint)
    {
        int iNofGate = iPoint;
        int iNofPrevGate = GetPrevPointNum(iPoint);

        SetHelpersPos(GetPointPos(iNofGate), GetPointPos(iNofPrevGate));
    }
    
    Vector vTmp = new Vector();
    void Swap(Vector v1, Vector v2)
    {
        // vTmp is a shared scratch field, so this swap must not overlap another use of it.
        vTmp.Set(v1);
        v1.Set(v2);
        v2.Set(vTmp);
    }
 
    Vector vTemp8 = new Vector();
    Vector vTemp9 = new Vector();
    boolean BetweenGates(Vector vPos, int iCurrPointNum)
    {
        // A negative index, or index 0 on an open track, has no segment ending at it.
        if(iCurrPointNum < 0)
            return false;
        
        if(iCurrPointNum == 0 && m_bLooped == false)
            return false;
        
        float fMaxRoadWidth = 10000.0f;
        // A point's fMaxRoadWidth counts only when it is positive; otherwise the 10000 default
        // practically disables the width test.
        if(GetPoint(iCurrPointNum).fMaxRoadWidth > 0.0f)
        	fMaxRoadWidth = GetPoint(iCurrPointNum).fMaxRoadWidth;
        
        // sprawdzaj czy car nie jest dalej od odcinka toru niz szerokosc drogi
        int iPrevPointNum = GetPrevPointNum(iCurrPointNum);
        if(iPrevPointNum != _TRACK_POINT_UNDEFINED)
        {
            // projectPointOnLine fills vTemp8 from the flattened car position and the line through
            // the previous and current points; the car is rejected when it is farther than the
            // road width from that line.
            vTemp9.Set(vPos);
            vTemp9.fY = 0.0f;
        	Tools.projectPointOnLine(GetPointPos(iPrevPointNum), GetPointPos(iCurrPointNum), vTemp9 , vTemp8);
        	
        	if(fMaxRoadWidth < vTemp8.Distance(vTemp9))
            	return false;
        }

        // sprawdzenie czy w ogole pomiedzy gatesami
        float fGatePos = GetCarProjection(vPos, iCurrPointNum);
  
	    // The segment fraction must lie in [0, 1). Under tracer modes 3 and 4 the IsCarOnRoad test
	    // is left out; in all other cases the car must also be on the road.
	    if((RallyGame.s_cCurrentRace.GetRaceTracer().Is(4))
	    || (RallyGame.s_cCurrentRace.GetRaceTracer().Is(3))) {
	    	if(fGatePos>=0 && fGatePos<1)		// nie obcinamy rozwidlen trasy
	    		return true;
	    	else 
	    		return false;
	    }
	    else {
            if(fGatePos>=0 && fGatePos<1 && IsCarOnRoad(vPos))
                return true;
	    	else
	    		return false;
	    }
    }
    
    Vector vTemp5 = new Vector();
    Vector vTemp6 = new Vector();
    /**
     * Both vectors are flattened to the XZ plane. The result is true only when the cross product's
     * Y component is strictly positive, so collinear points give false.
     */
    boolean OnLeftOf(Vector vPoint, Vector vBegin, Vector vEnd)
    {
        vTemp5.Set(vPoint);
        vTemp5.Sub(vBegin);
        vTemp5.fY = 0.0f;
        vTemp6.Set(vEnd);
        vTemp6.Sub(vBegin);
        vTemp6.fY = 0.0f;
        if(vTemp6.CrossStatic(vTemp5).fY > 0.0f)
            return true;
        return false;
    }
    
    Vector vFwdRight = new Vector();
    Vector vBwdRight = new Vector();
    DoubleVector vTemp1 = new DoubleVector();
    DoubleVector vTemp2 = new DoubleVector();
    DoubleVector vTemp7 = new DoubleVector();
    /**
     * Returns the car's fraction along the segment from the previous point to this one: 0 on the
     * previous point's cross line and 1 on this point's. A car outside the two cross lines gives
     * -1. Example: prev (0,0), this (0,10), next (0,20) in X,Z, car (2,3): the fraction is 3/10 =
     * 0.3.
     */
    float GetCarProjection(Vector vPos, int iCurrPointNum)
    {
        if(iCurrPointNum<0)
            return 0;
        
        if(iCurrPointNum == 0 && m_bLooped == false)
            return 0;
        
        int iNofGate = iCurrPointNum;
        int iNofPrevGate = GetPrevPointNum(iCurrPointNum);
        int iNofNextGate = GetNextPointNum(iCurrPointNum);
        // At the end of an open track there is no next point, so the incoming direction (prev
        // minus this) sets this point's cross line.
        if(iNofNextGate == _TRACK_POINT_UNDEFINED)
        {
            vFwdRight.Set(GetPoint(iNofPrevGate).GetPos());
            vFwdRight.Sub(GetPoint(iNofGate).GetPos());
        }
        else
        {
            vFwdRight.Set(GetPoint(iNofGate).GetPos());
            vFwdRight.Sub(GetPoint(iNofNextGate).GetPos());
        }
        vFwdRight.fY=0;
        // Rotating (x,z) to (-z,x) gives a perpendicular; adding the point's position makes
        // vFwdRight a second point on the cross line through this point.
        float fTemp = vFwdRight.fX;
        vFwdRight.fX = -vFwdRight.fZ;
        vFwdRight.fZ = fTemp;
        vFwdRight.Add(GetPoint(iNofGate).GetPos());
        
        // Builds the same kind of cross line through the previous point, perpendicular to the
        // segment itself.
        vBwdRight.Set(GetPoint(iNofPrevGate).GetPos());
        vBwdRight.Sub(GetPoint(iNofGate).GetPos());
        vBwdRight.fY=0;
        fTemp = vBwdRight.fX;
        vBwdRight.fX = -vBwdRight.fZ;
        vBwdRight.fZ = fTemp;
        vBwdRight.Add(GetPoint(iNofPrevGate).GetPos());
        
        // nie nalezy do kawalka toru
        if(OnLeftOf(vPos, GetPoint(iNofGate).GetPos(), vFwdRight) == false)
        {
            return -1;
        }
        if(OnLeftOf(vPos, GetPoint(iNofPrevGate).GetPos(), vBwdRight) == true)
        {
            return -1;
        }
        
        // prosta ABCD
        double ap=GetPoint(iNofPrevGate).GetPos().fZ-GetPoint(iNofGate).GetPos().fZ;
        if(Math.abs(ap)<_PRECISION)ap=0;
        double bp=-GetPoint(iNofPrevGate).GetPos().fX+GetPoint(iNofGate).GetPos().fX;
        if(Math.abs(bp)<_PRECISION)bp=0;
        double cp=-ap*vPos.fX-bp*vPos.fZ;
        //prosta AC
        double ap1p1, bp1p1, cp1p1;
        ap1p1=vFwdRight.fZ-GetPoint(iNofGate).GetPos().fZ;
        if(Math.abs(ap1p1)<_PRECISION)ap1p1=0;
        bp1p1=-vFwdRight.fX+GetPoint(iNofGate).GetPos().fX;
        if(Math.abs(bp1p1)<_PRECISION)bp1p1=0;
        cp1p1=-ap1p1*GetPoint(iNofGate).GetPos().fX-bp1p1*GetPoint(iNofGate).GetPos().fZ;
        DoubleVector vRes = FindCrossPoint(ap, bp, cp, ap1p1, bp1p1, cp1p1, vPos);
                
        // punkt K na AC
        vTemp1.Set((double)(vRes.fX), (double)(vRes.fY), (double)(vRes.fZ));    
        // prosta BD
        double ap2p2;
        double bp2p2;
        double cp2p2;
        ap2p2=vBwdRight.fZ-GetPoint(iNofPrevGate).GetPos().fZ;
        if(Math.abs(ap2p2)<_PRECISION)ap2p2=0;
        bp2p2=-vBwdRight.fX+GetPoint(iNofPrevGate).GetPos().fX;
        if(Math.abs(bp2p2)<_PRECISION)bp2p2=0;
        cp2p2=-ap2p2*GetPoint(iNofPrevGate).GetPos().fX-bp2p2*GetPoint(iNofPrevGate).GetPos().fZ;
        vRes = FindCrossPoint(ap, bp, cp, ap2p2, bp2p2, cp2p2, vPos);
        
        // punkt na BD
        vTemp2.Set((double)(vRes.fX), (double)(vRes.fY), (double)(vRes.fZ));        
        // dlugosc calego odcinka
        vTemp7.Set((DoubleVector)(vTemp2));
        vTemp7.Sub((DoubleVector)(vTemp1));
        // fAll is the distance between the two crossing points along the car's parallel line, the
        // full width of the segment band.
        double fAll= (double)(Math.sqrt((double)((vTemp7.fX)*(vTemp7.fX)+(vTemp7.fY)*(vTemp7.fY)+(vTemp7.fZ)*(vTemp7.fZ))));

        // odleglosc pozycji od punktu na BD
        vTemp7.Set((DoubleVector)(vTemp2));
        vTemp7.Sub(vPos);
        vTemp7.fY=0;
        
        // The ratio is never negative, so a negative result comes only from the side tests above;
        // with zero fAll the double division gives infinity or NaN.
        return (float)(Math.sqrt(((vTemp7.fX)*(vTemp7.fX)+(vTemp7.fY)*(vTemp7.fY)+(vTemp7.fZ)*(vTemp7.fZ)))/fAll);    
    }

    // ---------------------------------------------------------------
    //  Name:           FindCrossPoint
    //  Description:    Oblicza punkt przeciecia dwoch prostych
    // ---------------------------------------------------------------
    double _PRECISION = 0.001;
    
    // wspoldzielony bufor wyniku
    DoubleVector vCrossPointRes= new DoubleVector();
    /**
     * Solves ap*x + bp*z + cp = 0 together with aq*x + bq*z + cq = 0, writing x to fX and z to fZ.
     * Branches on whichever coefficient is exactly 0; the general case eliminates x using the
     * first line. It returns the same shared buffer on every call, and parallel lines give
     * infinity or NaN, not an exception.
     */
    DoubleVector FindCrossPoint(double ap, double bp, double cp, double aq, double bq, double cq, Vector vPoint)
    {
        if(ap==0)
        {
            vCrossPointRes.fZ= -cp/bp;
            if(bq==0)
            {
                vCrossPointRes.fX= -cq/aq;
            }
            else
            {
                vCrossPointRes.fX= (-cq-bq*vCrossPointRes.fZ)/aq;
            }
        }
        else
        if(bp==0)
        {
            vCrossPointRes.fX= -cp/ap;
            if(aq==0)
            {
                vCrossPointRes.fZ= -cq/bq;
            }
            else
            {
                vCrossPointRes.fZ= (-cq-aq*vCrossPointRes.fX)/bq;
            }
        }
        else
        if(aq==0)
        {
            vCrossPointRes.fZ= -cq/bq;
            vCrossPointRes.fX= (-cp-bp*vCrossPointRes.fZ)/ap;
        }
        else
        if(bq==0)
        {
            vCrossPointRes.fX= -cq/aq;
            vCrossPointRes.fZ= (-cp-ap*vCrossPointRes.fX)/bp;
        }
        else
        {
            vCrossPointRes.fZ= ((cp*aq/ap)-cq)/(bq-aq*bp/ap);
            vCrossPointRes.fX= (-cp-bp*vCrossPointRes.fZ)/ap;
        }
        
        return vCrossPointRes;
    }

    static Vector vTemp3 = new Vector();
    static Vector vTemp4 = new Vector();
    /**
     * Returns the XZ projection of (pos - start) onto (end - start) divided by the segment length:
     * 0 at start and 1 at end. Example: start (0,0), end (0,10), pos (3,5) gives 0.5. The static
     * scratch vectors are shared by all instances.
     */
    static float ProjVector(Vector vStart, Vector vProjPos, Vector vEnd)
    {
        // liczy dlugosc wektora
        vTemp3.Set(vEnd);
        vTemp3.Sub(vStart);
        vTemp3.fY = 0;
        float fLen = vTemp3.Len();
        vTemp3.Normalize();
        
        // biore wektor od startu
        vTemp4.Set(vProjPos);
        vTemp4.Sub(vStart);
        vTemp4.fY = 0;
        return vTemp4.Dot(vTemp3)/fLen;
    }
    
    // -------------------------------------------------------------------------
    // ---------------------------------------------------------------
    //  Name:           GetPointsNum
    //  Description:    Zwraca liczbe punktow
    // ---------------------------------------------------------------
    int GetPointsNum()
    {
        return m_aTrackPoints.size();
    }
    
    // ---------------------------------------------------------------
    //  Name:           GetStartPointIdx
    //  Description:    Zwraca startowy punkt
    // ---------------------------------------------------------------
    int GetStartPointIdx()
    {
        return m_iStartTrackPointIdx;
    }

    // ---------------------------------------------------------------
    //  Name:           GetEndPointIdx
    //  Description:    Zwraca punkt konczacy trase
    // ---------------------------------------------------------------
    int GetEndPointIdx()
    {
        return m_iEndTrackPointIdx;
    }

    // ---------------------------------------------------------------
    // buffor
    PositionInfo returnInfoFwd = new PositionInfo();
    /**
     * FindCurrentPoint returns one of these two reused objects, so callers must read the result
     * before the next call.
     */
    PositionInfo returnInfoBwd = new PositionInfo();
    
    Vector vTemp10 = new Vector();
    PositionInfo FindCurrentPoint(int iCurrPoint, Vector vCurrPos, Vector vPrevPos)
    {
        // If the car is still between the current gates, the current point is kept.
        // Otherwise searches the following and the preceding gates
        // and picks the found point closer to the car.
        
        boolean bFoundFwd = false;
        boolean bFoundBwd = false;
    
	    // ---------------------------
        returnInfoFwd.Clear();
        returnInfoFwd.m_iFoundPoint = iCurrPoint;
        returnInfoBwd.Clear();
        returnInfoBwd.m_iFoundPoint = iCurrPoint;
        
        // sprawdza czy samochod nadal porusza sie miedzy dobrymi gatesami
        if(BetweenGates(vCurrPos, iCurrPoint) == true)
        {
        	// nie zmienia sie              
            return returnInfoFwd;
        }
        // From here, a search direction that finds nothing keeps the -1 sentinel.
        returnInfoFwd.m_iFoundPoint = _TRACK_POINT_UNDEFINED;
        returnInfoBwd.m_iFoundPoint = _TRACK_POINT_UNDEFINED;

        int iNext = GetNextPointNum(iCurrPoint);
        int iPrev = GetPrevPointNum(iCurrPoint);
        
        // obsluga checkpointow
        int iCheckpointGatesPassedFwd = 0;
        int iCheckpointsPassed = 0;
        int iCheckpointGatesPassedBwd = 0;
        
        // The forward count starts with the current point, because leaving its segment forward
        // crosses its gate. iCheckpointsPassed adds only those gates that the move from the
        // previous to the current position actually crosses.
        if(IsCheckPoint(iCurrPoint))
        {
            if(MovedBtwCheckpointPoints(iCurrPoint, vCurrPos, vPrevPos))
            {
                iCheckpointsPassed++;
            }
            iCheckpointGatesPassedFwd++;
        }
        // cofniecie
        if(IsCheckPoint(iPrev))
        {
            iCheckpointGatesPassedBwd++;
        }

        // najpierw forward
        for(int i=0; !bFoundFwd && i<_GATES_F_SEARCH_RANGE; i++)
        {
            if(BetweenGates(vCurrPos, iNext) == true)
            {
                returnInfoFwd.m_iFoundPoint = iNext;
                returnInfoFwd.m_iCheckpointGatesPassed = iCheckpointGatesPassedFwd;
                returnInfoFwd.m_iCheckpointsPassed = iCheckpointsPassed;
                returnInfoFwd.m_iGatesPassed = i+1;
                bFoundFwd = true;
            }
            else
            {
            	if(IsCheckPoint(iNext))
            	{
                    if(MovedBtwCheckpointPoints(iNext, vCurrPos, vPrevPos))
                    {
                        iCheckpointsPassed++;
                    }
                    iCheckpointGatesPassedFwd++;
            	}
                iNext = GetNextPointNum(iNext);
            }
        }
        
        // potem backward
        for(int i=0; !bFoundBwd && i<_GATES_B_SEARCH_RANGE; i++)
        {
            if(BetweenGates(vCurrPos, iPrev) == true)
            {
                returnInfoBwd.m_iFoundPoint = iPrev;
                returnInfoBwd.m_iCheckpointGatesPassed = -iCheckpointGatesPassedBwd;
                returnInfoBwd.m_iCheckpointsPassed = 0;
                
                returnInfoBwd.m_iGatesPassed = -(i+1);
                bFoundBwd = true;
            }
            else
            {
                iPrev = GetPrevPointNum(iPrev);
            	if(IsCheckPoint(iPrev))
            	{
            	    iCheckpointGatesPassedBwd++;
            	}
            }
       }
        
        // no point were found
        if(bFoundFwd ==false && bFoundBwd == false)
        {
            returnInfoFwd.m_iFoundPoint = _TRACK_POINT_UNDEFINED;
            return returnInfoFwd;            
        }
        
        // When both directions match, the found point nearer the car by squared XZ distance wins;
        // an exact tie keeps the forward result.
        if(bFoundFwd == true && bFoundBwd==true)
        {
            // compares distances to prev point and next point 
            // and chooses return info with smaller one
            
            vTemp10.Set(vCurrPos);
            vTemp10.Sub(GetPointPos(returnInfoBwd.m_iFoundPoint));
            vTemp10.fY = 0;
            float fDistBwd = vTemp10.Len2();
                    
            vTemp10.Set(vCurrPos);
            vTemp10.Sub(GetPointPos(returnInfoFwd.m_iFoundPoint));
            vTemp10.fY = 0;
            float fDistFwd = vTemp10.Len2();
            
            if(fDistBwd < fDistFwd)
                bFoundFwd = false;
            else
                bFoundBwd = false;
        }
            
        if(bFoundFwd == true)
        {
            return returnInfoFwd;            
        }
        else if(bFoundBwd == true)
        {
            return returnInfoBwd;            
        }
            
        return returnInfoFwd;
    }
    
    // ---------------------------------------------------------------
    // zwraca true jesli zostal przejechany punkt
    boolean MovedBtwCheckpointPoints(int iCurrPoint, Vector vCurrPos, Vector vPrevPos)
    {
        // The gate test itself is TrackPoint.CheckMoveThroughGate, called with the previous and
        // current positions. A negative index, or index 0 on an open track, gives false.
        if(iCurrPoint<0)
            return false;
        
        if(iCurrPoint == 0 && m_bLooped == false)
            return false;
    
        TrackPoint cPoint = GetPoint(iCurrPoint);
        return cPoint.CheckMoveThroughGate(vPrevPos, vCurrPos);
    }
    
    // ---------------------------------------------------------------
    //  Name:           SimpleWrongWay
    //  Description:    Zwraca true jesli pojazd jedzie pod prad
    // ---------------------------------------------------------------
    float _WRONG_WAY_DOT = -0.5f;
    /**
     * True when the flattened travel direction points more than 120 degrees away from the
     * segment's prev-to-current direction, which is a dot product below -0.5. Example: driving
     * exactly backwards gives -1. The caller's vDir is flattened and normalized in place, and the
     * scratch vTemp is shared with GetClosestPointInd.
     */
    boolean SimpleWrongWay(Vector vDir, int iCurrPoint)
    {
        if(iCurrPoint<0 || iCurrPoint>=m_aTrackPoints.size())
            return false;
            
        if(iCurrPoint == 0 && m_bLooped == false)
            return false;
    
        int iNofGate = iCurrPoint;
        int iNofPrevGate = GetPrevPointNum(iCurrPoint);
        vTemp.Set(GetPoint(iNofGate).GetPos());
        vTemp.Sub(GetPoint(iNofPrevGate).GetPos());
        vTemp.fY = 0;
        vTemp.Normalize();
        vDir.fY = 0;
        vDir.Normalize();
        if(vTemp.Dot(vDir)<_WRONG_WAY_DOT)
        {
            return true;
        }
        else
            return false;            
    }
    
    // ---------------------------------------------------------------
    // zwraca znak danego punktu trasy
    int GetPointSign(int iNofPoint)
    {
        // Returns 0 for an index outside the list.
        if(iNofPoint<0 || iNofPoint>=m_aTrackPoints.size())
            return 0;
            
        TrackPoint cPoint = GetPoint(iNofPoint);
        return cPoint.GetSignNormal();
    }

    // ---------------------------------------------------------------
    // zwraca liczbe punktow
    int GetTrackPointsCount()
    {
        if(m_aTrackPoints == null)
            return 0;
        return m_aTrackPoints.size();
    }
    
    // ---------------------------------------------------------------
    // zwraca liczbe punktow bez throatow
    int GetTrackPointsCountNormal()
    {
        // Excludes the appended branch points; the value is set only by Init and is not saved.
        if(m_aTrackPoints == null)
            return 0;
        return m_nTrackPointsNormals;
    }
    
    // ---------------------------------------------------------------
    // zwraca czy jest zapetlona
    boolean IsLooped()
    {
        return m_bLooped;
    }
    
    /**
     * On a winter map or in snowy weather, types 1 to 4 and 16 to 19 map pairwise onto 30 to 33,
     * so both 1 and 16 give 30. Any other type is returned unchanged.
     */
    int GetPrimarySurfaceType() {

    	// na mapie zimowej lub przy snieznej pogodzie zwraca zimowy odpowiednik powierzchni
    	if(IsWinterMap() || m_TrackModule.GetRace().m_Weather.IsSnowyWeather()) {
	    	if(m_iPrimarySurfaceType == 1)
	    	    return 30;
	    	if(m_iPrimarySurfaceType == 2)
	    	    return 31;
	    	if(m_iPrimarySurfaceType == 3)
	    	    return 32;
	    	if(m_iPrimarySurfaceType == 4)
	    	    return 33;

	    	if(m_iPrimarySurfaceType == 16)
	    	    return 30;
	    	if(m_iPrimarySurfaceType == 17)
	    	    return 31;
	    	if(m_iPrimarySurfaceType == 18)
	    	    return 32;
	    	if(m_iPrimarySurfaceType == 19)
	    	    return 33;
    	}
    	
    	return m_iPrimarySurfaceType;
    }
    
    boolean IsWinterMap() {
    	return m_bWinterMap;
    }
    
    // ---------------------------------------------------------------
    //               Save and load game support part
    // ---------------------------------------------------------------
    public void SGLoadChunk(FileChunk cParentFC)
    {
        // Reads only a chunk with ID 1007, in exactly the order SGSaveChunk writes. The end index
        // comes before the start point index. The main-point count, surface percentages and track
        // length are not read; SGUpdate recomputes the checkpoints and length afterwards.
        FileChunk.Log("[TrackDescription.SGLoadChunk]\n");
        FileChunk cFC = GameObject.LoadChunk(cParentFC);
        if(cFC.GetID() == 1007)
        {
            int iTrackPoints = cFC.LoadInt();
            m_aTrackPoints = new java.util.Vector(iTrackPoints);
            for(int i=0; i<iTrackPoints; i++)
            {
                TrackPoint trackPoint = (TrackPoint) cFC.LoadObjectRef();
                m_aTrackPoints.add(trackPoint);
            }
            
            super.SGLoadChunk(cFC);
            m_bLooped = cFC.LoadBool();
            
            m_iStartTrackCheckpointIdx = cFC.LoadInt();
            m_iEndTrackPointIdx = cFC.LoadInt();
            m_iStartTrackPointIdx = cFC.LoadInt();
            
            m_aCheckpoints = cFC.LoadIntArray();
            
            m_iPrimarySurfaceType = cFC.LoadInt();
            m_bWinterMap = cFC.LoadBool();
        }
        cFC.delete();
    }
    
    public void SGSaveChunk(FileChunk cFCParent)
    {
        // The write order here must match SGLoadChunk field for field, including the superclass
        // data placed after the point references.
        FileChunk.Log("[TrackDescription.SGSaveChunk]\n");
        FileChunk cFC = GameObject.NewChunk(1007, cFCParent);

        cFC.SaveInt(m_aTrackPoints.size());
        
        for(int i=0; i<m_aTrackPoints.size(); i++)
        {
            cFC.SaveObjectRef(GetPoint(i));
        }

        super.SGSaveChunk(cFC);
        cFC.SaveBool(m_bLooped);
        
        cFC.SaveInt(m_iStartTrackCheckpointIdx);
        cFC.SaveInt(m_iEndTrackPointIdx);
        cFC.SaveInt(m_iStartTrackPointIdx);
        
        cFC.SaveIntArray(m_aCheckpoints);
        
        cFC.SaveInt(m_iPrimarySurfaceType);
        cFC.SaveBool(m_bWinterMap);        
        
        cFC.delete();        
    }
    
    // Przelicza checkpointy i dlugosc trasy po wczytaniu
    public void SGUpdate()
    {
        // Rebuilds m_aCheckpoints, replacing the loaded array. It also recomputes the track length
        // and reloads the distance file, before the superclass update runs.
        CalculateAllCheckpoints();
        super.SGUpdate();
    }
    // ---------------------------------------------------------------
}
