import java.io.File;

/**
 * The best runs stored for a race: the ghost files the game writes when a player finishes it
 * (GameLogic.GetBestTimesMainDir() + driver + "_" + race id + "_" + n + ReplayManager._INPUT_EXT),
 * sorted from the fastest. In arcade mode they race as fake opponents.
 */
public class RaceBestTimes
{
	RaceInfo			m_cRaceInfo	= null;
	java.util.Vector	m_aRecords	= new java.util.Vector();

	RaceBestTimes(RaceInfo cRaceInfo)
	{
		m_cRaceInfo = cRaceInfo;
	}

	void LoadBestTimes()
	{
		m_aRecords.removeAllElements();

		File[] aFiles = GetGhostFiles();
		for (int i = 0; i < aFiles.length; i++)
		{
			String sDir = RallyGame.GetGameLogic().GetBestTimesMainDir();
			GhostInfo cInfo = ReplayManager.GetGhostInfo(sDir + aFiles[i].getName());
			if (cInfo == null || cInfo.m_fResultTime <= 0.0f)
				continue;

			AddRecord(new RaceRecord(cInfo, sDir, aFiles[i].getName()));
		}

		// The race has room for this many drivers, the player included.
		while (m_aRecords.size() > Race.sm_nMaxDriversCount)
			m_aRecords.removeElementAt(m_aRecords.size() - 1);
	}

	/**
	 * The ghost files of the race in the best times folder.
	 */
	File[] GetGhostFiles()
	{
		if (m_cRaceInfo == null || RallyGame.GetGameLogic() == null)
			return new File[0];

		File[] aFiles = new File(RallyGame.GetGameLogic().GetBestTimesMainDir()).listFiles();
		if (aFiles == null)
			return new File[0];

		String sRacePart = "_" + m_cRaceInfo.m_sID + "_";
		java.util.Vector aGhosts = new java.util.Vector();
		for (int i = 0; i < aFiles.length; i++)
		{
			String sName = aFiles[i].getName();
			if (aFiles[i].isFile() && sName.endsWith(ReplayManager._INPUT_EXT) && sName.indexOf(sRacePart) >= 0)
				aGhosts.addElement(aFiles[i]);
		}

		File[] aGhostFiles = new File[aGhosts.size()];
		aGhosts.copyInto(aGhostFiles);
		return aGhostFiles;
	}

	/**
	 * Keeps the records sorted by result, the fastest first.
	 */
	void AddRecord(RaceRecord cRecord)
	{
		int i = 0;
		while (i < m_aRecords.size() && ((RaceRecord)m_aRecords.elementAt(i)).m_fResultTime <= cRecord.m_fResultTime)
			i++;
		m_aRecords.insertElementAt(cRecord, i);
	}

	int GetRecordsCount()
	{
		return m_aRecords.size();
	}

	RaceRecord GetRecord(int i)
	{
		if (i < 0 || i >= m_aRecords.size())
			return null;
		return (RaceRecord)m_aRecords.elementAt(i);
	}

	/**
	 * The fastest run; null when none is stored.
	 */
	RaceRecord GetBest()
	{
		return GetRecord(0);
	}

	/**
	 * Deletes the stored runs of the race.
	 */
	void ClearBestTimes()
	{
		File[] aFiles = GetGhostFiles();
		for (int i = 0; i < aFiles.length; i++)
		{
			if (!aFiles[i].delete())
				GameObject.CrashLogError("[RaceBestTimes.ClearBestTimes] Can't delete " + aFiles[i] + "\n");
		}
		m_aRecords.removeAllElements();
	}
}
