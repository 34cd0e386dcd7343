/*
 * Sets up a race of type 4 and builds an ordered array of orientation points from the track's
 * objects, which car tracers then follow as a route. Init loads fake AI times from a ghost file
 * and takes the road and HUD maps from the track definition, or from the race info when there is
 * none. It then builds the track description and sizes the checkpoint-time array. CalcOP orders
 * the points and stores each point's next, left and right neighbours as indices.
 * GetNextOrientationPoint picks randomly among branches when the current tracer is type 4 and
 * otherwise steps through the array in order. One shared Random is reseeded from the clock in Init
 * and in GetFirstOrientationPoint.
 */
import java.util.Random;

public class BajaRaceTracer extends LegalRaceTracer
{
	/**
	 * Null until CalcOrientationPoints fills it, and set back to null when the module holds no
	 * OrientationPoint objects; once built, index 0 is the starting point.
	 */
	private OrientationPoint[]	m_aOrientationPoints = null;
	/**
	 * Starts with seed 0 but is reseeded from the clock before the route is used, so branch
	 * choices differ between runs.
	 */
	Random				losowa = new Random(0);

	public ICarTracer CreateCarTracer( CarInRace cCar)
	{
		BajaRaceCarTracer cTracer = (BajaRaceCarTracer)CreateObject("BajaRaceCarTracer");
		cTracer.Init(cCar);
		return cTracer;
	}

	/**
	 * Zero both before the points are computed and when none exist, as in GetOrientationPointsNum.
	 */
	public int GetOPCount()
	{
		if (m_aOrientationPoints == null) return 0;
		return m_aOrientationPoints.length;
	}

	public void InitHUD( HUD cHUD, boolean bSpectator)
	{
		cHUD.InitHUDBaja( bSpectator);
	}

	public void InitNormal(TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace)
	{
		super.InitNormal(cModule, cTrackDef, cRace);
	}

	public void Init( TrackModule cModule, ParseKeyword cTrackDef, RaceInfo cRace)
	{
		// GetNextOrientationPoint checks Is(4) on the current race tracer to decide between random
		// branching and plain array order.
		NormalRaceTracer.m_nRaceType = 4;

		m_cModule	= cModule;

		//fake times
		String sGhostFile = new StringBuffer(String.valueOf(RallyGame.GetGameLogic().GetBestTimesMainDir())).append(cRace.m_sID).append(".ri").toString();
		// The path is the best-times directory plus the race ID plus ".ri"; when no ghost info is
		// found, no fake AI times are added.
		GhostInfo cInfo1 = ReplayManager.GetGhostInfo(sGhostFile);
		if (cInfo1 != null)
		{
			for (int i = 0; i < cInfo1.m_aResults.length; i++)
			{
				m_aFakeAITimes.addElement(new Float(cInfo1.m_aResults[i]));
			}
		}

		losowa.setSeed((int)Module.GetAbsoluteTime());

		String sRoadMap = "Data/Interface/NoRespawn.png";
		String sHudMap  = "";

		if (cTrackDef != null)
		{
			ParseKeyword cKey = null;
			int nKeysin = 0;
			// Walks only the direct children; a later RoadMap or HudMap key overwrites an earlier
			// one, and each Objects key loads one more object selection.
			for (cKey = cTrackDef.GetChild(); cKey != null; cKey = cKey.GetNext())
			{
				if (cKey.Equals("Objects"))
				{
					String sObjectsFile = new String(cKey.GetSParam(0));
					cModule.LoadObjectsSelection( cKey.GetSParam(0));
				}

				if (cKey.Equals("RoadMap"))
					sRoadMap = cKey.GetSParam(0);

				if (cKey.Equals("HudMap"))
					m_sHUDMap = cKey.GetSParam(0);

				nKeysin++;
			}
		}
		else
		{
			// With no track definition, both maps come from the race info instead of the defaults
			// above.
			sRoadMap  = cRace.m_sRoadMap;
			m_sHUDMap = cRace.m_sHUDMap;
		}

		//trace road create
		m_cTrackDesc = (TrackDescriptionNormal)CreateObject("TrackDescriptionNormal");

		// The error code is kept, but the checkpoint count below is read whatever it is.
		m_nError = m_cTrackDesc.Init(sRoadMap);

		//initilize times
		int iCheckpoints = m_cTrackDesc.GetCheckpointsNum();

		int nAdditionalCheckpoint = 0;
		if ( m_cTrackDesc.IsLooped() ) nAdditionalCheckpoint = 1;
		// A looped track gets one extra slot: for example 5 checkpoints, 3 laps and a loop give
		// 5*3+1 = 16 slots.
		int iAllCheckpoints = iCheckpoints * cModule.m_Race.GetRaceInfo().GetLapsCount() + nAdditionalCheckpoint;

		m_aCheckpointsTimes = new CheckpointTime[iAllCheckpoints];
	}

	public void CalcOP(TrackModule cMod)
	{
		int nRet = 0;
		// The return code is dropped; callers learn whether points exist through
		// GetOrientationPointsNum or GetOPCount.
		nRet = CalcOrientationPoints(cMod);
	}

	/**
	 * Returns 10 for a null module, 13 when there are no points, and 0 on success. If a point has
	 * bFirstPoint set, the array follows the cNext chain from it. Otherwise all objects are kept
	 * and the first one that no other point's cNext refers to is swapped into slot 0.
	 */
	int CalcOrientationPoints( TrackModule cMod)
	{
		if (cMod == null) return 10;

		GameObject[] objs = Module.GetObjectsFromClassModule( "OrientationPoint", cMod);

		if (objs == null || objs.length == 0)
		{
			m_aOrientationPoints = null;

			return 13;
		}
		else
		{
			//search for first OrientationPoint
			OrientationPoint cFirst = null;

			for (int i = 0; i < objs.length; i++)
			{
				// Only the first flagged point found is used; later flagged points are treated as
				// ordinary ones.
				if (((OrientationPoint)objs[i]).bFirstPoint == true)
				{
					cFirst = (OrientationPoint)objs[i];
					break;
				}
			}

			if (cFirst == null)
			{
				m_aOrientationPoints = new OrientationPoint[objs.length];

				for (int i = 0; i < objs.length; i++)
				{
					m_aOrientationPoints[i] = (OrientationPoint)objs[i];
				}

				// A point is a head when no other point's cNext refers to it. Only the first head
				// found is swapped to index 0 and the rest keep their order. If every point is
				// referred to, as in a loop, nothing moves.
				for (int i = 0; i < m_aOrientationPoints.length; i++)
				{
					boolean bFirst = true;

					for (int j = 0; j < m_aOrientationPoints.length && bFirst; j++)
					{
						if (i == j) continue;

						if (m_aOrientationPoints[i] == m_aOrientationPoints[j].cNext)
						{
							bFirst = false;
							break;
						}
					}

					if (bFirst == true)
					{
						OrientationPoint point = m_aOrientationPoints[i];
						m_aOrientationPoints[i] = m_aOrientationPoints[0];
						m_aOrientationPoints[0] = point;
						break;
					}
				}
			}
			else
			{
				int nPoint = 0;
				OrientationPoint cPoint = null;

				// Counts the chain length, capped at objs.length so a closed loop still ends. For
				// example, 4 objects linked A to B to C to null give 3, and 2 objects linked A to
				// B to A give 2.
				for (nPoint = 0, cPoint = cFirst; nPoint < objs.length && cPoint != null; nPoint++, cPoint = cPoint.cNext);

				m_aOrientationPoints = new OrientationPoint[nPoint];

				nPoint = 0;
				// Fills the array along the same chain, so points not reachable from the first one
				// are left out.
				for (cPoint = cFirst; nPoint < objs.length && cPoint != null; cPoint = cPoint.cNext)
					m_aOrientationPoints[nPoint++] = cPoint;
			}

			// Turns neighbour references into array indices; a null neighbour leaves its index
			// field as it was, and a neighbour that is not in the array maps to 0.
			for (int i = 0; i < m_aOrientationPoints.length; i++)
			{
				OrientationPoint point = m_aOrientationPoints[i];

				if (point.cNext != null)
					point.nNextIndex = GetOrientationPointIndex(point.cNext);

				if (point.cLeft != null)
					point.nLeftIndex = GetOrientationPointIndex(point.cLeft);

				if (point.cRight != null)
					point.nRightIndex = GetOrientationPointIndex(point.cRight);

				point.nThisIndex = GetOrientationPointIndex(point);
			}

			return 0;
		}
	}

	int GetOrientationPointIndex( OrientationPoint cPoint)
	{
		// The search uses equals; a point that is not found gives 0, not -1, so it cannot be told
		// apart from the first point.
		int nIndex = -1;
		for (int i = 0; i < m_aOrientationPoints.length; i++)
			if (m_aOrientationPoints[i].equals(cPoint)) { nIndex = i; break; }
		if (nIndex == -1) nIndex = 0;
		return nIndex;
	}

	OrientationPoint GetNextOrientationPoint( int iCurrOrientationPoint)
	{
		// In a type-4 race, a point with both branches returns left, next or right with a 1/3
		// chance each, and one branch gives a 50/50 choice between cNext and that branch.
		// Otherwise cNext is returned, which can be null. This path needs a built array and a
		// valid index.
		if (RallyGame.s_cCurrentRace.GetRaceTracer().Is(4))
		{
			OrientationPoint cCurrPoint = m_aOrientationPoints[ iCurrOrientationPoint];

			if (cCurrPoint.cLeft != null && cCurrPoint.cRight != null)
			{
				int nLos = losowa.nextInt(3);

				if (nLos == 0) return cCurrPoint.cLeft;
				else if (nLos == 1) return cCurrPoint.cNext;
				else return cCurrPoint.cRight;
			}
			else if (cCurrPoint.cLeft != null)
			{
				if (losowa.nextBoolean())
					return cCurrPoint.cNext;
				else
					return cCurrPoint.cLeft;
			}
			else
			if (cCurrPoint.cRight != null)
			{
				if (losowa.nextBoolean())
					return cCurrPoint.cNext;
				else
					return cCurrPoint.cRight;
			}

			return cCurrPoint.cNext;
		}
		else
		{
			if (m_aOrientationPoints == null) return null;
			// Outside type 4, the last index, any out-of-range index and a missing array all give
			// null.
			if (iCurrOrientationPoint < 0 || iCurrOrientationPoint >= m_aOrientationPoints.length-1) return null;

			return m_aOrientationPoints[iCurrOrientationPoint+1];
		}
	}

	OrientationPoint GetOrientationPoint( int nIndex)
	{
		return m_aOrientationPoints[nIndex];
	}

	OrientationPoint GetPreviousOrientationPoint( int iCurrOrientationPoint)
	{
		if (m_aOrientationPoints == null) return null;
		// Index 0, any out-of-range index and a missing array give null.
		if (iCurrOrientationPoint < 1 || iCurrOrientationPoint >= m_aOrientationPoints.length) return null;

		return m_aOrientationPoints[iCurrOrientationPoint-1];
	}

	int GetOrientationPointsNum()
	{
		if (m_aOrientationPoints == null) return 0;

		return m_aOrientationPoints.length;
	}

	OrientationPoint GetFirstOrientationPoint()
	{
		// Reseeds the route Random from ten times the absolute time on each call, so the branch
		// sequence restarts from the start time.
		losowa.setSeed((long)(Module.GetAbsoluteTime()*10.0f));

		if (m_aOrientationPoints != null && m_aOrientationPoints.length > 0) return m_aOrientationPoints[0];

		return null;
	}
}
