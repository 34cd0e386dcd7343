import java.util.HashMap;
import java.util.IdentityHashMap;

// Stand-in for the absent native engine: SGObjectsRepository, the object references of a save file.
//
// FileChunk.SaveObjectRef stores an object's number from this table (a new number for an object
// not yet in it), LoadObjectRef gives the object of a number back. An object keeps its number while
// it lives, so a save written before a Reset (the race start state, reloaded for a restart) still
// finds its objects; Reset forgets the deleted ones, whose references then load as null. Numbers
// are never reused.
public class SGObjectsRepository
{
	static IdentityHashMap ms_aIDs = new IdentityHashMap();
	static HashMap ms_aObjects = new HashMap();
	static int ms_nNextID = 1;

	public static void Reset()
	{
		Object[] aObjects = ms_aIDs.keySet().toArray();
		for (int i = 0; i < aObjects.length; i++)
		{
			if (aObjects[i] instanceof GameObject && ((GameObject)aObjects[i]).m_bEngineDeleted)
				ms_aObjects.remove(ms_aIDs.remove(aObjects[i]));
		}
	}

	/**
	 * The object's number; 0 for null.
	 */
	static int GetObjectID(Object cObject)
	{
		if (cObject == null)
			return 0;
		Integer cID = (Integer)ms_aIDs.get(cObject);
		if (cID == null)
		{
			cID = Integer.valueOf(ms_nNextID++);
			ms_aIDs.put(cObject, cID);
			ms_aObjects.put(cID, cObject);
		}
		return cID.intValue();
	}

	/**
	 * The object of a number; null for 0 or a number not in the table.
	 */
	static Object GetObject(int nID)
	{
		if (nID == 0)
			return null;
		return ms_aObjects.get(Integer.valueOf(nID));
	}
}
