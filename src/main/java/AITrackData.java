/*
 * Builds an AI driving model of a track and answers per-car steering queries from it. Calculate
 * turns the track description's points into a list of cells: a ring of main cells linked by list
 * indices, then cells for each branch appended after them and linked back into the ring. Each cell
 * carries its position, segment vector, signed turn angle, bow data, road band edges and distance
 * from the start. Cars are registered with AddCar and addressed by the index it returns; GetTarget
 * calls UpdatedCellIndex to move a car to the cell ahead of its look-ahead distance, then shifts
 * the target sideways near other cars. Calculate must run before any query, and many working
 * values and vectors are fields that each call overwrites.
 */
import java.util.ArrayList;

public class AITrackData extends GameObject
{

    public void SetDifficultyLvl(int diff)
    {
        m_szDiffLvl = diff;
    }

    public int GetDifficultyLvl()
    {
        return m_szDiffLvl;
    }

        /**
         * Returns null only when no car is registered; otherwise the index goes straight to the
         * list, so an index outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException
         * instead of wrapping as Get does.
         */
        public AICarOnTrack GetCar(int i)
    {
        int x = i;
        if (m_aCars.size() == 0)
        {
            return null;
        }
        return (AICarOnTrack) m_aCars.get(x);
    }

    /**
     * Written by GetDistanceToLimit and read back through GetLimitIndex.
     */
    int m_nLimitIndex = 0;
    int m_szDiffLvl = 0;
        /**
         * Appends a car slot and returns its index, which is the list size before the add: 0 for
         * the first car, 2 for the third. Each call rereads the AI difficulty from the current
         * player's settings, so the single difficulty value held here follows the latest added
         * car.
         */
        public int AddCar(AIController car)
    {
        int i = m_aCars.size();
        m_aCars.add(new AICarOnTrack());
        Settings sett = RallyGame.ms_CurrentPlayer.GetSettings(false);
        SetDifficultyLvl(sett.iAIDifficulty);
        ((AICarOnTrack) m_aCars.get(i)).SetCar(car);
        return i;
    }

    public void RemoveCars()
    {
        m_aCars.clear();
    }

        /**
         * Index lookup that wraps in both directions, so neighbours of the first and last cells
         * are reachable with i-1 and i+1. With 10 cells, Get(23) subtracts 10 twice and returns
         * cell 3, and Get(-1) adds 10 once and returns cell 9. The empty check comes first because
         * with size 0 the loops below would never end.
         */
        public AITrackCell Get(int i)
    {
        if (m_aSegments.size() == 0)
        {
            return null;
        }
        for (; m_aSegments.size() <= i; i -= m_aSegments.size())
        {
        }
        for (; i < 0; i += m_aSegments.size())
        {
        }
        return (AITrackCell) m_aSegments.get(i);
    }

    public int GetCellsCount()
    {
        return m_aSegments.size();
    }

    /**
     * Copies into the caller's vector, as GetFirstPointPos does; on an empty list ArrayList.get
     * throws.
     */
    public void GetLastPointPos(Vector vec)
    {
        vec.Set(((AITrackCell) m_aSegments.get(m_aSegments.size() - 1)).m_vTrackPointPosition);
    }

    public void GetFirstPointPos(Vector vec)
    {
        vec.Set(((AITrackCell) m_aSegments.get(0)).m_vTrackPointPosition);
    }

    /**
     * Rebuilds every cell from trackDesc in passes, each relying on the ones before: main cells,
     * branch cells, branch links, turn angles, bow marks, bow sums, band edges, bridge flags and
     * distances. The description is kept in m_TrackDesc for the later speed-limit queries.
     */
    public void Calculate(TrackDescriptionNormal trackDesc)
    {
        if (m_aSegments.size() > 0)
        {
            m_aSegments.clear();
        }
        m_TrackDesc = trackDesc;
        int nTrackPtsCount = trackDesc.GetTrackPointsCount();
        int nTrackPtsCountNormal = trackDesc.GetTrackPointsCountNormal();
        int nFirstTPIndex = trackDesc.GetStartPointIdx();
        int nTrackPointIndex = nFirstTPIndex;
        int nPrevPointIndex = 0;
        int i = 0;
        // Finds the point whose cNext is the start point, so the first cell has a previous track
        // point; if none matches, nPrevPointIndex stays 0.
        do
        {
            if (i >= nTrackPtsCount)
            {
                break;
            }
            if (trackDesc.GetPoint(i).cNext == trackDesc.GetPoint(nFirstTPIndex))
            {
                nPrevPointIndex = i;
                break;
            }
            i++;
        } while (true);
        boolean bAlternative = false;
        i = 0;
      // Walks the main route from the start point along cNext links, one cell per point, for at
      // most the normal point count, stopping early if the walk comes back to the track point of
      // cell 0.
      do{
            if (i >= nTrackPtsCountNormal)
            {
                break;
            }
            if (i != 0 && Get(0).m_nTrackPointIndex == nTrackPointIndex)
            {
                bAlternative = true;
                break;
            }
            m_aSegments.add(new AITrackCell());
            AITrackCell cCell = Get(i);
            // 400 is the half-width used when the point holds the -1 marker.
            cCell.m_fHalfRoadWidth = 400F;
            if (trackDesc.GetPoint(nTrackPointIndex).fHalfRoadWidth != -1F)
            {
                cCell.m_fHalfRoadWidth = trackDesc.GetPoint(nTrackPointIndex).fHalfRoadWidth;
            }
            cCell.m_bStartBrakes = trackDesc.GetPoint(nTrackPointIndex).bStartBrakes;
            cCell.m_bWall = trackDesc.GetPoint(nTrackPointIndex).bWall;
            cCell.m_nTrackPointIndex = nTrackPointIndex;
            // Finds, by reference comparison, the index of the point that cNext refers to.
            for (int z = 0; z < nTrackPtsCount; z++)
            {
                if (trackDesc.GetPoint(nTrackPointIndex).cNext != trackDesc.GetPoint(z))
                {
                    continue;
                }
                cCell.m_nNextTrackPointIndex = z;
            }

            // Holds the branch point's own track point index as a marker for now; the branch pass
            // replaces it with the list index of the first branch cell. Later passes treat any
            // value other than -1 as a branch point.
            if (trackDesc.GetPoint(nTrackPointIndex).cNext2 != null)
            {
                cCell.m_nAlternativeCellIndex = nTrackPointIndex;
            }
            cCell.m_nPrevTrackPointIndex = nPrevPointIndex;
            // Links cells into a ring by list index. With 5 normal points, cell 0 gets next 1,
            // cells 1 to 3 link to their neighbours, and cell 4 gets prev 3 and next 0 while
            // setting cell 0's prev to 4.
            if (i > 0 && i < nTrackPtsCountNormal - 1)
            {
                cCell.m_nPrevTrackCellIndex = i - 1;
                cCell.m_nNextTrackCellIndex = i + 1;
            }
            else if (i == nTrackPtsCountNormal - 1)
            {
                cCell.m_nPrevTrackCellIndex = i - 1;
                cCell.m_nNextTrackCellIndex = 0;
                ((AITrackCell) m_aSegments.get(0)).m_nPrevTrackCellIndex = i;
            }
            else if (i == 0)
            {
                cCell.m_nNextTrackCellIndex = 1;
            }
            cCell.m_vTrackPointPosition.Set(trackDesc.GetPointPos(cCell.m_nTrackPointIndex));
            // The segment runs from this point to the next track point; its normalized direction
            // is then turned a quarter turn in the horizontal plane, (x, y, z) to (z, y, -x), so
            // m_vDotVector is perpendicular to the segment. A segment along +x gives (1,0,0)
            // turned to (0,0,-1).
            cCell.m_vSegmentVector.Set(trackDesc.GetPointPos(cCell.m_nNextTrackPointIndex).SubStatic(cCell.m_vTrackPointPosition));
            cCell.m_vDotVector.Set(cCell.m_vSegmentVector.NormalizeStatic());
            float fNewZ = -cCell.m_vDotVector.fX;
            float fNewX = cCell.m_vDotVector.fZ;
            float fNewY = cCell.m_vDotVector.fY;

            cCell.m_vDotVector.Set(fNewX, fNewY, fNewZ);
            cCell.m_fSegmentLenght = cCell.m_vSegmentVector.Len();
            cCell.m_nOptimalSide = trackDesc.GetPoint(cCell.m_nTrackPointIndex).nOptimalSide;
            // Advances to the point after the current one by searching for the index whose point
            // is its cNext.
            nPrevPointIndex = nTrackPointIndex;
            for (int z = 0; z < nTrackPtsCount; z++)
            {
                if (trackDesc.GetPoint(z) == trackDesc.GetPoint(nPrevPointIndex).cNext)
                {
                    nTrackPointIndex = z;
                }
            }

            i++;
        } while (true);
        // Appends branch cells for each main cell marked as a branch point: a branch starts at
        // that point's cNext2, follows cNext, and ends once the next point already has a cell,
        // which is where it rejoins.
        if (nTrackPtsCountNormal < nTrackPtsCount)
        {
            // Fixed before appending, so branch cells added below are never scanned as branch
            // points themselves.
            int nCount = m_aSegments.size();
            i = 0;
            do
            {
                if (i >= nCount)
                {
                    break;
                }
                if (Get(i).m_nAlternativeCellIndex != -1)
                {
                    nPrevPointIndex = Get(i).m_nAlternativeCellIndex;
                    for (int z = 0; z < nTrackPtsCount; z++)
                    {
                        if (trackDesc.GetPoint(nPrevPointIndex).cNext2 == trackDesc.GetPoint(z))
                        {
                            nTrackPointIndex = z;
                        }
                    }

                    // From here on, the main cell's m_nAlternativeCellIndex is the list index of
                    // the first branch cell, as all later lookups expect.
                    Get(i).m_nAlternativeCellIndex = m_aSegments.size();
                    boolean bKoniecOdnogi = false;
                    do
                    {
                        m_aSegments.add(new AITrackCell());
                        AITrackCell cCell = Get(m_aSegments.size() - 1);
                        cCell.m_fHalfRoadWidth = 400F;
                        if (trackDesc.GetPoint(nTrackPointIndex).fHalfRoadWidth != -1F)
                        {
                            cCell.m_fHalfRoadWidth = trackDesc.GetPoint(nTrackPointIndex).fHalfRoadWidth;
                        }
                        cCell.m_nTrackPointIndex = nTrackPointIndex;
                        for (int z = 0; z < nTrackPtsCount; z++)
                        {
                            if (trackDesc.GetPoint(nTrackPointIndex).cNext != trackDesc.GetPoint(z))
                            {
                                continue;
                            }
                            cCell.m_nNextTrackPointIndex = z;
                        }

                        cCell.m_nPrevTrackPointIndex = nPrevPointIndex;
                        // -1 marks the forward link as not yet set; the linking pass uses it to
                        // tell unlinked branch cells from the rejoin cell.
                        cCell.m_nNextTrackCellIndex = -1;
                        cCell.m_vTrackPointPosition.Set(trackDesc.GetPointPos(cCell.m_nTrackPointIndex));
                        Vector vNext = trackDesc.GetPointPos(cCell.m_nNextTrackPointIndex);
                        Vector vCurrent = cCell.m_vTrackPointPosition;
                        Vector vSegment = vNext.SubStatic(vCurrent);
                        cCell.m_vSegmentVector.Set(vSegment);
                        cCell.m_vDotVector.Set(cCell.m_vSegmentVector.NormalizeStatic());
                        float fNewZ = -cCell.m_vDotVector.fX;
                        float fNewX = cCell.m_vDotVector.fZ;
                        float fNewY = cCell.m_vDotVector.fY;

                        cCell.m_vDotVector.Set(fNewX, fNewY, fNewZ);
                        cCell.m_fSegmentLenght = cCell.m_vSegmentVector.Len();
                        cCell.m_nOptimalSide = trackDesc.GetPoint(cCell.m_nTrackPointIndex).nOptimalSide;
                        nPrevPointIndex = nTrackPointIndex;
                        for (int z = 0; z < nTrackPtsCount; z++)
                        {
                            if (trackDesc.GetPoint(z) == trackDesc.GetPoint(nPrevPointIndex).cNext)
                            {
                                nTrackPointIndex = z;
                            }
                        }

                        for (int j = 0; !bKoniecOdnogi && j < m_aSegments.size(); j++)
                        {
                            if (Get(j).m_nTrackPointIndex == nTrackPointIndex)
                            {
                                bKoniecOdnogi = true;
                            }
                        }

                    } while (!bKoniecOdnogi);
                }
                i++;
            } while (true);
        }
        i = 0;
    // Links branch cells: the first gets the branch point cell as previous, and each gets as next
    // the first cell in list order whose track point is its next track point. The walk stops at a
    // cell whose forward link is already set, and advances the previous index with j++, which
    // relies on a branch's cells lying in consecutive list slots.
    do    {
            if (i >= nTrackPtsCountNormal)
            {
                break;
            }
            if (Get(i).m_nAlternativeCellIndex != -1)
            {
                AITrackCell cCell = Get(Get(i).m_nAlternativeCellIndex);
                int nPrevIndex = i;
                int nNextindex = 0;
                int j = Get(i).m_nAlternativeCellIndex;
                do
                {
                    cCell.m_nPrevTrackCellIndex = nPrevIndex;
                    for (int t = 0; t < m_aSegments.size(); t++)
                    {
                        if (cCell.m_nNextTrackPointIndex != Get(t).m_nTrackPointIndex)
                        {
                            continue;
                        }
                        cCell.m_nNextTrackCellIndex = t;
                        break;
                    }

                    cCell = Get(cCell.m_nNextTrackCellIndex);
                    if (cCell.m_nNextTrackCellIndex != -1)
                    {
                        break;
                    }
                    nPrevIndex = j;
                    j++;
                } while (true);
            }
            i++;
        } while (true);
        // Signed horizontal turn at each cell, from AngleFromPoints with the track positions named
        // by the cell's GetPrevIndex and GetNextIndex.
        i = 0;
        do
        {
            if (i >= m_aSegments.size())
            {
                break;
            }
            AITrackCell cCell = Get(i);
            cCell.m_fTrackSegmentAngle = AngleFromPoints(trackDesc.GetPointPos(cCell.GetPrevIndex()), cCell.GetPos(), trackDesc.GetPointPos(cCell.GetNextIndex()));
            i++;
        } while (true);
        // A bow is a run of cells turning the same way, a zero angle counting as a right turn
        // through GetSign. Cell 0 starts a new bow only when its sign differs from the last
        // cell's; otherwise it continues a bow that wraps across the end of the list.
        boolean bBeginNewBow = true;
        if (GetSign(((AITrackCell) m_aSegments.get(0)).m_fTrackSegmentAngle) == GetSign(((AITrackCell) m_aSegments.get(m_aSegments.size() - 1)).m_fTrackSegmentAngle))
        {
            bBeginNewBow = false;
        }
        i = 0;
    do    {
            if (i >= m_aSegments.size())
            {
                break;
            }
            AITrackCell cCell = Get(i);
            int nNextCellIndex = i + 1;
            if (nNextCellIndex >= m_aSegments.size())
            {
                nNextCellIndex -= m_aSegments.size();
            }
            // At a bow start, a cell whose next cell turns the same way opens a bow (START),
            // otherwise it is a bow by itself (ONE_POINT); inside a bow, a matching next cell
            // gives NO_ANGLE_BEGINING and a differing one closes the bow (END). Signs -, -, + with
            // a start pending give LEFT_ANGLE_START, then LEFT_ANGLE_END, then a start mark for
            // the + cell.
            if (bBeginNewBow)
            {
                if (GetSign(cCell.m_fTrackSegmentAngle) < 0)
                {
                    if (GetSign(cCell.m_fTrackSegmentAngle) == GetSign(GetNextCell(cCell).m_fTrackSegmentAngle))
                    {
                        cCell.m_nAngleBegining = AITrackCell._LEFT_ANGLE_START;
                        bBeginNewBow = false;
                    }
                    else
                    {
                        cCell.m_nAngleBegining = AITrackCell._LEFT_ANGLE_ONE_POINT;
                        bBeginNewBow = true;
                    }
                }
                else
                if (GetSign(cCell.m_fTrackSegmentAngle) == GetSign(GetNextCell(cCell).m_fTrackSegmentAngle))
                {
                    cCell.m_nAngleBegining = AITrackCell._RIGHT_ANGLE_START;
                    bBeginNewBow = false;
                }
                else
                {
                    cCell.m_nAngleBegining = AITrackCell._RIGHT_ANGLE_ONE_POINT;
                    bBeginNewBow = true;
                }
            }
            else
            if (GetSign(cCell.m_fTrackSegmentAngle) == GetSign(GetNextCell(cCell).m_fTrackSegmentAngle))
            {
                cCell.m_nAngleBegining = AITrackCell._NO_ANGLE_BEGINING;
            }
            else
            if (GetSign(cCell.m_fTrackSegmentAngle) < 0)
            {
                cCell.m_nAngleBegining = AITrackCell._LEFT_ANGLE_END;
                bBeginNewBow = true;
            }
            else
            {
                cCell.m_nAngleBegining = AITrackCell._RIGHT_ANGLE_END;
                bBeginNewBow = true;
            }
            i++;
        } while (true);
        // For each cell, sums the turn angles of the cells from it onward until a cell reports
        // IsEndBow, the walk comes back to the cell before the start, or 30 cells are taken; the
        // last cell visited becomes m_nLastBowPointIndex. Each step adds half the visited cell's
        // length plus half the length of the cell before the starting cell.
        i = 0;
        do
        {
            if (i >= m_aSegments.size())
            {
                break;
            }
            AITrackCell cThisCell = Get(i);
            float fWholeAngle = 0.0F;
            float fBowlen = 0.0F;
            // Starts one cell back so the first step lands on this cell and includes its own
            // angle.
            AITrackCell cNextCell = GetPrevCell(cThisCell);
            int nMaxPoints = 30;
            do
            {
                cNextCell = GetNextCell(cNextCell);
                fWholeAngle += cNextCell.m_fTrackSegmentAngle;
                fBowlen += cNextCell.m_fSegmentLenght / 2.0F + GetPrevCell(cThisCell).m_fSegmentLenght / 2.0F;
            } while (--nMaxPoints != 0 && !cNextCell.IsEndBow() && !cNextCell.equals(GetPrevCell(cThisCell)));
            cThisCell.m_fWholeBowAngle = fWholeAngle;
            cThisCell.m_fWholeBowLenght = fBowlen;
            cThisCell.m_nLastBowPointIndex = GetIndexOf(cNextCell);
            i++;
        } while (true);
        // m_vDotStyczna is the sum of the previous and current segment vectors turned from (x, z)
        // to (z, -x) and normalized; previous (100,0,0) and current (0,0,100) give (0.707, 0,
        // -0.707). The band starts lie m_fHalfRoadWidth either side of the cell position along it.
        // Each step takes the new cNext as the successor of cell i+1, or cell 0 after the last
        // step.
        AITrackCell cCell = Get(0);
        AITrackCell cNext = GetNextCellByIndex(0);
        AITrackCell cPrev = GetPrevCellByIndex(0);
        i = 0;
        do
        {
            if (i >= m_aSegments.size())
            {
                break;
            }
            vTmpVector.Set(cPrev.GetSegmentVector());
            vTmpVector.Add(cCell.GetSegmentVector());
            cCell.m_vDotStyczna.Set(vTmpVector.fZ, 0.0F, -vTmpVector.fX);
            cCell.m_vDotStyczna.Normalize();
            vTmpVector.Set(cCell.GetPos());
            vTmpVector.Add(cCell.m_vDotStyczna.MulStatic(cCell.m_fHalfRoadWidth));
            cCell.m_vBandRightStart.Set(vTmpVector);
            vTmpVector.Set(cCell.GetPos());
            vTmpVector.Add(cCell.m_vDotStyczna.MulStatic(-cCell.m_fHalfRoadWidth));
            cCell.m_vBandLeftStart.Set(vTmpVector);
            cPrev = cCell;
            cCell = cNext;
            if (i < m_aSegments.size() - 1)
            {
                cNext = GetNextCellByIndex(i + 1);
            }
            else
            {
                cNext = Get(0);
            }
            i++;
        } while (true);
        // Copies each cell's bridge flag from its track point; GetTarget and CanCalculateHandycup
        // read it.
        i = 0;
    do    {
            if (i >= m_aSegments.size())
            {
                break;
            }
            cCell = Get(i);
            cCell.m_bCellOnBridge = trackDesc.GetPoint(cCell.m_nTrackPointIndex).bOnBridge;
            i++;
        } while (true);
        // Every cell first gets the -1 marker, then cell 0 and its successors get the running sum
        // of segment lengths along forward links. The walk ends only when it reaches cell 0 a
        // second time; bFinish records the first visit.
        float fDist = 0.0F;
        int iLastoptSide = 1;
        boolean bFinish = false;
        i = 0;
        do
        {
            if (i >= m_aSegments.size())
            {
                break;
            }
            Get(i).m_fDistFromBegining = -1F;
            i++;
        } while (true);
        i = 0;
        do
        {
            cCell = Get(i);
            cCell.m_fDistFromBegining = fDist;
            // The first branch cell gets the branch point's distance plus the straight-line gap
            // between their positions.
            if (cCell.m_nAlternativeCellIndex != -1)
            {
                Vector vVec = new Vector(cCell.m_vTrackPointPosition);
                vVec.Sub(Get(cCell.m_nAlternativeCellIndex).m_vTrackPointPosition);
                Get(cCell.m_nAlternativeCellIndex).m_fDistFromBegining = fDist + vVec.Len();
            }
            // A zero optimal side inherits the last non-zero side met on the walk, starting from
            // 1: sides 1, 0, 0, -1, 0 become 1, 1, 1, -1, -1.
            if (cCell.m_nOptimalSide != 0)
            {
                iLastoptSide = cCell.m_nOptimalSide;
            }
            else
            {
                cCell.m_nOptimalSide = iLastoptSide;
            }
            fDist += cCell.m_fSegmentLenght;
            // On the second visit to cell 0 its distance goes back to 0, since the walk just set
            // it to the full lap length. Cells still at -1 then take, in list order, the distance
            // of the cell at their GetPrevIndex plus the straight gap, and these distances and
            // those of first branch cells are copied to the track points' fDistanceFromStart.
            if (i == 0 && bFinish)
            {
                Get(0).m_fDistFromBegining = 0.0F;
                for (int k = 0; k < m_aSegments.size(); k++)
                {
                    cCell = Get(k);
                    if (cCell.m_fDistFromBegining == -1F)
                    {
                        Vector vVec = new Vector(cCell.m_vTrackPointPosition);
                        vVec.Sub(Get(cCell.GetPrevIndex()).m_vTrackPointPosition);
                        cCell.m_fDistFromBegining = Get(cCell.GetPrevIndex()).m_fDistFromBegining + vVec.Len();
                        trackDesc.GetPoint(cCell.m_nTrackPointIndex).fDistanceFromStart = cCell.m_fDistFromBegining;
                    }
                    if (cCell.m_nAlternativeCellIndex != -1)
                    {
                        trackDesc.GetPoint(Get(cCell.m_nAlternativeCellIndex).m_nTrackPointIndex).fDistanceFromStart = Get(cCell.m_nAlternativeCellIndex).m_fDistFromBegining;
                    }
                }

                // Takes the distance of the first main cell with a wall flag; without one,
                // fDistanceToBrakesWall keeps its previous value.
                for (int k = 0; k < nTrackPtsCountNormal; k++)
                {
                    cCell = Get(k);
                    if (cCell.m_bWall)
                    {
                        fDistanceToBrakesWall = cCell.m_fDistFromBegining;
                        break;
                    }
                }

                CrashLog("Lap Lenght: " + cCell.m_fDistFromBegining + "\n");
                return;
            }
            if (i == 0)
            {
                bFinish = true;
            }
            // Follows forward links, so this walk never enters branch cells.
            i = GetNextIndex(i);
        } while (true);
    }

    /**
     * Linear search by equals; returns the list size when the cell is absent, an index that Get
     * wraps to 0.
     */
    public int GetIndexOf(AITrackCell cell)
    {
        int i;
        for (i = 0; i < m_aSegments.size() && !((AITrackCell) m_aSegments.get(i)).equals(cell); i++)
        {
        }
        return i;
    }

    public AITrackCell GetNextCellByIndex(int index)
    {
        return Get(GetNextIndex(index));
    }

    /**
     * Returns 0 for any index outside the list instead of wrapping; GetPrevIndex below has no such
     * check and throws for those indices.
     */
    public int GetNextIndex(int i)
    {
        if (i < 0 || i >= m_aSegments.size())
        {
            return 0;
        }
        else
        {
            return ((AITrackCell) m_aSegments.get(i)).m_nNextTrackCellIndex;
        }
    }

    public AITrackCell GetPrevCellByIndex(int index)
    {
        return Get(GetPrevIndex(index));
    }

    public int GetPrevIndex(int i)
    {
        return ((AITrackCell) m_aSegments.get(i)).m_nPrevTrackCellIndex;
    }

    public AITrackCell GetNextCell(AITrackCell cell)
    {
        return Get(cell.m_nNextTrackCellIndex);
    }

    public AITrackCell GetPrevCell(AITrackCell cell)
    {
        return Get(cell.m_nPrevTrackCellIndex);
    }

    /**
     * Zero counts as positive, so a straight cell joins a right-hand bow.
     */
    int GetSign(float value)
    {
        if (value >= 0.0F)
        {
            return 1;
        }
        return -1;
    }

    /**
     * Signed turn at vAct in the horizontal plane: y is dropped, acos of the dot product of the
     * incoming (vPrev to vAct) and outgoing (vAct to vNext) directions gives the size, and the
     * sign is negative when the outgoing direction lies on the negative side of (z, 0, -x) of the
     * incoming one. Prev (0,0,0), act (0,0,100), next (100,0,100) give incoming (0,0,1), outgoing
     * (1,0,0), acos 0 = π/2 and right (1,0,0), so +π/2.
     */
    float AngleFromPoints(Vector vPrev, Vector vAct, Vector vNext)
    {
        vTmpVector.Set(vPrev);
        vTmpVector.fY = 0.0F;
        p1Vector.Set(vAct);
        p2Vector.Set(vNext);
        p1Vector.fY = 0.0F;
        p2Vector.fY = 0.0F;
        dirVector.Set(p2Vector.SubStatic(p1Vector));
        dirVector.fY = 0.0F;
        dirVector.Normalize();
        p0.Set(p1Vector.SubStatic(vTmpVector));
        p0.Normalize();
        float kat = (float) Math.acos(p0.Dot(dirVector));
        right.Set(p0.fZ, 0.0F, -p0.fX);
        right.Normalize();
        dirVector.Normalize();
        if (right.Dot(dirVector) < 0.0F)
        {
            kat = -kat;
        }
        return kat;
    }

    public float GetBowByIndex(int index)
    {
        return ((AITrackCell) m_aSegments.get(index)).m_fWholeBowAngle;
    }

    public float GetBowLenByIndex(int index)
    {
        return ((AITrackCell) m_aSegments.get(index)).m_fWholeBowLenght;
    }

    /**
     * Returns the vReturn field, so each call overwrites the previous result and callers must copy
     * it to keep it.
     */
    public Vector GetTarget(int nCarIndex, Vector vCarPos, Vector vCarAt)
    {
        UpdatedCellIndex(nCarIndex, vCarPos, vCarAt);
        AICarOnTrack cThisCar = GetCar(nCarIndex);
        int nTrkPt = cThisCar.GetCellIndex();
        cThisCar.SetReduce(false);
        vReturn.Set(Get(nTrkPt).m_vTrackPointPosition);
        // Cell 0 skips the look-ahead. The look-ahead distance is the tracer distance plus fProsta
        // plus half the cell's segment length, reduced by whole laps, where a lap is the distance
        // of the cell before 0 plus its length: lap 20000, tracer 19500 and a 400 segment give
        // 19500 + 1000 + 200 = 20700, then 700.
        if (nTrkPt > 0)
        {
            nNxtTrkPt = GetNextIndex(nTrkPt);
            nPrvTrkPt = GetPrevIndex(nTrkPt);
            fProsta = m_fSwitchTrackpointsDistance;
            fDlugosc = 600F;
            fDlugosc = Get(nTrkPt).m_fSegmentLenght / 2.0F;
            fDistFromStart = GetCar(nCarIndex).GetCar().GetCarTracer().GetDistanceFromStart() + fProsta + fDlugosc;
            nPrevIndex = GetPrevIndex(GetCar(nCarIndex).GetCellIndex());
            fDistToPrevIndex = Get(nPrevIndex).m_fDistFromBegining;
            fDistFromPrevToIndex = Get(nPrevIndex).m_fSegmentLenght;
            fLapLenght = Get(GetPrevIndex(0)).m_fDistFromBegining + Get(GetPrevIndex(0)).m_fSegmentLenght;
            do
            {
                if (fLapLenght > fDistFromStart)
                {
                    break;
                }
                fDistFromStart -= fLapLenght;
                if (GetNextIndex(nPrvTrkPt) == 0)
                {
                    nPrvTrkPt = 0;
                }
            } while (true);
            int nKoncowyIndex = GetCar(nCarIndex).GetCellIndex();
            // When the car's cell index read here is past nTrkPt, the target is pushed along the
            // cell's segment direction by how far the look-ahead runs beyond the cell's start
            // distance.
            if (nKoncowyIndex > nTrkPt)
            {
                fInter = (GetCar(nCarIndex).GetCar().GetTracer().GetDistanceFromStart() + fProsta + fDlugosc) - Get(nTrkPt).m_fDistFromBegining;
                vTmpVector.Set(Get(nTrkPt).m_vSegmentVector.NormalizeStatic());
                vTmpVector.Mul(fInter);
                vReturn.Add(vTmpVector);
            }
        }
        // Setting k to 1000 stops the scan at the first car that triggers a shift.
        for (int k = 0; k < m_aCars.size(); k++)
        {
            AICarOnTrack cNextCar = GetCar(k);
            if (cNextCar != cThisCar)
            {
                // In the first 4 seconds of race time only the car of driver index 1 is moved: on
                // a cell whose optimal side is 1 its target shifts 350 along m_vDotStyczna, and
                // its scan stops at the first other car either way.
                if (RallyGame.s_cCurrentRace.GetClock().GetRaceTime() < 4.0F)
                {
                    int sign = Get(nTrkPt).m_nOptimalSide;
                    if (cThisCar.GetCar().equals(RallyGame.s_cCurrentRace.GetDriver(1).GetCar()))
                    {
                        if (sign == 1)
                        {
                            vReturn.Add(Get(nTrkPt).m_vDotStyczna.NormalizeStatic().MulStatic(350F));
                            k = 1000;
                        }
                        else
                        {
                            k = 1000;
                        }
                    }
                }
                else
                if (cNextCar.m_vPosition.SubStatic(cThisCar.m_vPosition).Len() < 500F)
                {
                    int sign = Get(nTrkPt).m_nOptimalSide;
                    int signpoint = nTrkPt;
                    float nDot = cThisCar.GetRight().Dot(cNextCar.GetPos().SubStatic(cThisCar.GetPos()));
                    if (sign == -1 && nDot < 0.0F)
                    {
                        vReturn.Sub(Get(nTrkPt).m_vDotStyczna.NormalizeStatic().MulStatic(300F));
                        if (Get(nTrkPt).m_bCellOnBridge)
                        {
                            cThisCar.SetReduce(true);
                        }

                        k = 1000;
                    }
                    if (sign == 1 && nDot >= 0.0F)
                    {
                        vReturn.Add(Get(nTrkPt).m_vDotStyczna.NormalizeStatic().MulStatic(300F));
                        if (Get(nTrkPt).m_bCellOnBridge)
                        {
                            cThisCar.SetReduce(true);
                        }
                        k = 1000;
                    }
                }
            }
        }

        return vReturn;
    }

    /**
     * Side lengths and result of UpdatedCellIndex's last call.
     */
    float fCarToCell = 0.0F;
    float fCarToPrevindex = 0.0F;
    float fCarToPrevindex2 = 0.0F;
    double h = 0.0D;

    /**
     * One branch choice of a car, true when it takes the branch; a car's m_aAlternatives is read
     * by the branch point's ordinal among branch cells in list order.
     */
    class Alternative
    {
        public boolean bValue;
        Alternative()
        {
            bValue = false;
        }
    }
    /**
     * Moves the car to the cell just ahead of its look-ahead distance and returns that index; a
     * branch choice is made on the first arrival at each branch point.
     */
    public int UpdatedCellIndex(int nCarIndex, Vector vCarPos, Vector vCarForward)
    {
        int nNextIndex = GetNextIndex(GetCar(nCarIndex).GetCellIndex());
        AITrackCell cCell = Get(GetCar(nCarIndex).GetCellIndex());
        AITrackCell cNext = Get(nNextIndex);
        if (cCell.m_nAlternativeCellIndex != -1)
        {
            // altindex is the ordinal of this branch point among cells with a branch, counted in
            // list order.
            int nStartPoint = GetIndexOf(cCell);
            int i = 0;
            int altindex = 0;
            boolean bSpecial = false;
            for (; i < nStartPoint; i++)
            {
                if (Get(i).m_nAlternativeCellIndex != -1)
                {
                    altindex++;
                }
            }

            if (GetCar(nCarIndex).m_aAlternatives.size() < altindex + 1)
            {
                // branch choice taken from the fractional part of the car position
                int rand = (int)(((vCarPos.fX + vCarPos.fZ) - (int)(vCarPos.fX + vCarPos.fZ)) / 0.5F);
                // x + z = 1234.7 has fraction 0.7, and 0.7 / 0.5 truncates to 1, so the branch is
                // taken; fractions below 0.5 give 0 and keep the main route. A negative sum such
                // as -3.7 gives -0.7 / 0.5, truncated to -1, which also takes the branch.
                if (rand == 0)
                {
                    GetCar(nCarIndex).SetCellIndex(nNextIndex);
                    Alternative alt = new Alternative();
                    alt.bValue = false;
                    GetCar(nCarIndex).m_aAlternatives.add(alt);
                }
                else
                {
                    GetCar(nCarIndex).SetCellIndex(cCell.m_nAlternativeCellIndex);
                    Alternative alt = new Alternative();
                    alt.bValue = true;
                    GetCar(nCarIndex).m_aAlternatives.add(alt);
                }
                // Returns at once after a fresh choice, so the distance search runs from the next
                // call on.
                return GetCar(nCarIndex).GetCellIndex();
            }
            // With a choice already recorded, this index is replaced by the distance search result
            // below.
            GetCar(nCarIndex).SetCellIndex(cCell.m_nAlternativeCellIndex);
        }
        float fAngle = AngleFromPoints(vCarPos, cCell.GetPos(), cNext.GetPos());
        if (fAngle < 0.0F)
        {
            fAngle = -fAngle;
        }
        AICarOnTrack cCar = GetCar(nCarIndex);
        // h is the car's sideways distance from the line through the previous cell and this cell,
        // in hundredths: the law of cosines gives the angle at the previous cell, and h is the
        // car's distance from it times the sine. Previous cell at the origin, cell at (1000,0,0)
        // and car at (500,0,300) give sides 10, 5.831 and 5.831, cos 0.857, sin 0.514 and h 3.0.
        fCarToCell = cCar.GetPos().SubStatic(cCell.GetPos()).Len() / 100F;
        fCarToPrevindex = cCar.GetPos().SubStatic(GetPrevCellByIndex(GetCar(nCarIndex).GetCellIndex()).GetPos()).Len() / 100F;
        fCarToPrevindex2 = cCell.GetPos().SubStatic(GetPrevCellByIndex(GetCar(nCarIndex).GetCellIndex()).GetPos()).Len() / 100F;
        h = (((fCarToPrevindex2 * fCarToPrevindex2 + fCarToPrevindex * fCarToPrevindex) - fCarToCell * fCarToCell) / (2.0F * fCarToPrevindex2 * fCarToPrevindex));
        h = Math.acos(h);
        h = Math.sin(h);
        h = fCarToPrevindex * h;
        GetCar(nCarIndex).SetPosOnBow((float) Math.abs(h));
        // Look-ahead is the tracer distance plus m_fSwitchTrackpointsDistance, reduced by whole
        // laps as in GetTarget.
        fDistFromStart = GetCar(nCarIndex).GetCar().GetCarTracer().GetDistanceFromStart() + m_fSwitchTrackpointsDistance;
        nPrevIndex = GetPrevIndex(GetCar(nCarIndex).GetCellIndex());
        fDistToPrevIndex = Get(nPrevIndex).m_fDistFromBegining;
        fDistFromPrevToIndex = Get(nPrevIndex).m_fSegmentLenght;
        nPrvTrkPt = GetPrevIndex(GetCar(nCarIndex).GetCellIndex());
        fLapLenght = Get(GetPrevIndex(0)).m_fDistFromBegining + Get(GetPrevIndex(0)).m_fSegmentLenght;
        do
        {
            if (fLapLenght > fDistFromStart)
            {
                break;
            }
            fDistFromStart -= fLapLenght;
            if (GetNextIndex(nPrvTrkPt) == 0)
            {
                nPrvTrkPt = 0;
            }
        } while (true);
        // Must be set before GetNextCellFromDistance, which reads the car's branch choices through
        // this field.
        nCar = nCarIndex;
        int nNext = GetNextCellFromDistance(fDistFromStart, nPrvTrkPt);
        GetCar(nCarIndex).SetCellIndex(nNext);

        if(!m_TrackDesc.IsLooped() && GetCar(nCarIndex).GetCellIndex() == 0)
            GetCar(nCarIndex).SetCellIndex(2);

        return GetCar(nCarIndex).GetCellIndex();
    }
    int nCar = 0;
    /**
     * Walks forward from nStartPoint until a cell's end distance (start plus segment length)
     * reaches fDist, then returns the cell after it. Cells starting at 0, 500 and 1200 with
     * lengths 500 and 700 and fDist 900 stop at cell 1 (end 1200) and return 2. When the start
     * cell is a branch point, car nCar must already have a choice recorded for it.
     */
    public int GetNextCellFromDistance(float fDist, int nStartPoint)
    {
        int nPoint = nStartPoint;
        boolean bSpecial = false;
        if (Get(nStartPoint).m_nAlternativeCellIndex != -1)
        {
            bSpecial = true;
            int altindex = 0;
            for (int i = 0; i < nStartPoint; i++)
            {
                if (Get(i).m_nAlternativeCellIndex != -1)
                {
                    altindex++;
                }
            }
            bSpecial = ((Alternative)GetCar(nCar).m_aAlternatives.get(altindex)).bValue;
        }
        // With bSpecial, a branch point met on the walk leads into its branch cells instead of the
        // main successor.
        while (Get(nPoint).m_fDistFromBegining + Get(nPoint).m_fSegmentLenght < fDist)
        {
            if (bSpecial && Get(nPoint).m_nAlternativeCellIndex != -1)
            {
                nPoint = Get(nPoint).m_nAlternativeCellIndex;
            }
            else
            {
                nPoint = GetNextIndex(nPoint);
            }
        }
        int i = 0;
        RaceDriver cDrv = null;
        for (; i < RallyGame.s_cCurrentRace.GetDriversCount(); i++)
        {
            cDrv = RallyGame.s_cCurrentRace.GetDriver(i);
            if (cDrv.GetDriverInfo().IsAI())
            {
                break;
            }
        }
        // The choice is read again, here only if recorded, to decide whether the cell found hands
        // over to its branch cell.
        bSpecial = false;
        int altindex = 0;
        for (int j = 0; j < nStartPoint; j++)
        {
            if (Get(j).m_nAlternativeCellIndex != -1)
            {
                altindex++;
            }
        }

        if (GetCar(nCar).m_aAlternatives.size() > altindex)
        {
            bSpecial = ((Alternative)GetCar(nCar).m_aAlternatives.get(altindex)).bValue;
        }

        if (bSpecial)
         {if (Get(nPoint).m_nAlternativeCellIndex != -1)
          {
              return Get(nPoint).m_nAlternativeCellIndex;
          }
        }

        return GetNextIndex(nPoint);
    }

    /**
     * Tests two segments for a crossing in the x/z plane, as lines z = slope·x + intercept. Two
     * vertical segments, or equal slopes, return false; a vertical segment is crossed at its x
     * when the other line's z there lies strictly between its z ends. Otherwise the crossing x
     * must be strictly inside both x ranges: (0,0)-(10,10) and (0,10)-(10,0) give slopes 1 and -1,
     * intercepts 0 and 10, x = 5, so true.
     */
    public boolean CheckIntersection(Vector vBegin1, Vector vEnd1, Vector vBegin2, Vector vEnd2)
    {
        if ((vEnd1.fX - vBegin1.fX) == 0.0F && (vEnd2.fX - vBegin2.fX) == 0.0F)
        {
            return false;
        }
        if ((vEnd1.fX - vBegin1.fX) == 0.0F)
        {
            float slope2 = (vEnd2.fZ - vBegin2.fZ) / (vEnd2.fX - vBegin2.fX);
            float intercept2 = vBegin2.fZ - slope2 * vBegin2.fX;
            float x = vEnd1.fX;
            float y = slope2 * x + intercept2;
            if (Between(vBegin2.fX, x, vEnd2.fX) && Between(vBegin1.fZ, y, vEnd1.fZ))
            {
                return true;
            }
            return false;
        }
        if ((vEnd2.fX - vBegin2.fX) == 0.0F)
        {
            float slope1 = (vEnd1.fZ - vBegin1.fZ) / (vEnd1.fX - vBegin1.fX);
            float intercept1 = vBegin1.fZ - slope1 * vBegin1.fX;
            float x = vEnd2.fX;
            float y = slope1 * x + intercept1;
            if (Between(vBegin1.fX, x, vEnd1.fX) && Between(vBegin2.fZ, y, vEnd2.fZ))
            {
                return true;
            }
            return false;
        }
        float slope1 = (vEnd1.fZ - vBegin1.fZ) / (vEnd1.fX - vBegin1.fX);
        float intercept1 = vBegin1.fZ - slope1 * vBegin1.fX;
        float slope2 = (vEnd2.fZ - vBegin2.fZ) / (vEnd2.fX - vBegin2.fX);
        float intercept2 = vBegin2.fZ - slope2 * vBegin2.fX;
        if ((slope1 - slope2) == 0.0F)
        {
            return false;
        }
        float x = (intercept2 - intercept1) / (slope1 - slope2);
        float y = slope2 * x + intercept2;
        if (Between(vBegin1.fX, x, vEnd1.fX) && Between(vBegin2.fX, x, vEnd2.fX))
        {
            return true;
        }
        return false;
    }

    /**
     * True only strictly inside the interval, with bounds in either order: Between(10, 5, 0) is
     * true, while equal bounds or a value on a bound give false.
     */
    boolean Between(float bound1, float value, float bound2)
    {
        if (bound1 > bound2 && value < bound1 && value > bound2)
        {
            return true;
        }
        if (bound1 < bound2 && value > bound1 && value < bound2)
        {
            return true;
        }
        return false;
    }

    public void Save()
    {
    }

    public void Load()
    {
    }

    /**
     * True for a cell not on a bridge whose track point sets no linear speed.
     */
    public boolean CanCalculateHandycup(int i)
    {
        if (!Get(i).m_bCellOnBridge && m_TrackDesc.GetPoint(Get(i).m_nTrackPointIndex).fLinearSpeed == 0.0F)
        {
            return true;
        }
        return false;
    }

    /**
     * Adds segment lengths along forward links from cell from until a cell whose track point sets
     * a linear speed, storing that speed in m_fNextLimit. A sum over 15000 returns -1 with
     * m_fNextLimit -1; otherwise the straight distance from the car to cell from is added, so a
     * start cell that already has a limit gives just that distance.
     */
    public float GetDistanceToLimit(int from, int nCarIndex)
    {
        float dist = 0.0F;
        int i = from;
        AITrackCell cCell = Get(i);
        for (; m_TrackDesc.GetPoint(cCell.m_nTrackPointIndex).fLinearSpeed == 0.0F && dist < 15000F; cCell = Get(i))
        {
            dist += cCell.m_fSegmentLenght;
            i = GetNextIndex(i);
            // Set only inside the loop, so when cell from already has a limit the previous value
            // stays.
            m_nLimitIndex = i;
        }

        // A sum of exactly 15000 ends the loop without entering here, so the reached cell's speed
        // is stored even when it is 0.
        if (dist > 15000F)
        {
            m_fNextLimit = -1F;
            m_nLimitIndex = 0x186a0;
            return -1F;
        }
        m_fNextLimit = m_TrackDesc.GetPoint(cCell.m_nTrackPointIndex).fLinearSpeed;
        dist += GetCar(nCarIndex).m_vPosition.SubStatic(Get(from).GetPos()).Len();
        return dist;
    }

    /**
     * Divides by 100, so the -1 no-limit marker comes back as -0.01.
     */
    public float GetNextLimit()
    {
        return m_fNextLimit / 100F;
    }

    public int GetLimitIndex()
    {
        return m_nLimitIndex;
    }

    public void StartBrakes(AIController cCar)
    {
        cCar.StopAfterRaceFinish();
    }

    /**
     * Working values of GetTarget and UpdatedCellIndex, overwritten on every call.
     */
    int nNxtTrkPt = 0;
    int nPrvTrkPt = 0;
    int nPrevIndex = 0;
    float m_fZachodzenie = 0.0F;
    float m_fDistanceFromBorder = 100F;
    /**
     * Look-ahead added to each car's tracer distance by GetTarget and UpdatedCellIndex.
     */
    float m_fSwitchTrackpointsDistance = 1000F;
    float m_fNextLimit = 0.0F;
    float fProsta = 0.0F;
    float fDlugosc = 600F;
    float fDistFromStart = 0.0F;
    float fDistToPrevIndex = 0.0F;
    float fDistFromPrevToIndex = 0.0F;
    float fLapLenght = 0.0F;
    float fInter = 0.0F;
    public float fDistanceToBrakesWall = 0.0F;
    /**
     * Scratch vectors shared by Calculate, AngleFromPoints and GetTarget; vReturn is the object
     * GetTarget hands back.
     */
    Vector vTmpVector = new Vector(0.0F, 0.0F, 0.0F);
    Vector p1Vector = new Vector(0.0F, 0.0F, 0.0F);
    Vector p2Vector = new Vector(0.0F, 0.0F, 0.0F);
    Vector dirVector = new Vector(0.0F, 0.0F, 0.0F);
    Vector p0 = new Vector(0.0F, 0.0F, 0.0F);
    Vector right = new Vector(0.0F, 0.0F, 0.0F);
    Vector vReturn = new Vector(0.0F, 0.0F, 0.0F);

    static int carind = 0;

    /**
     * Main route cells first, then branch cells; all links between cells are indices into this
     * list.
     */
    ArrayList m_aSegments = new ArrayList<>();
    /**
     * Cars, indexed by the value AddCar returned.
     */
    ArrayList m_aCars = new ArrayList<>();
    TrackDescriptionNormal m_TrackDesc = null;

    Vector sm_vCFB_StartPos = new Vector(0.0F, 0.0F, 0.0F);
    Vector sm_vCFB_EndPos = new Vector(0.0F, 0.0F, 0.0F);
}
