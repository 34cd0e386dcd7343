import java.util.HashMap;
import java.util.IdentityHashMap;

// Stand-in for the absent native engine: SGObjectsRepository, the object references of a save file.
//
// FileChunk.SaveObjectRef stores an object's number from this table (a new number for an object
// not yet in it), LoadObjectRef gives the object of a number back. Numbers are never reused, so a
// file written before a Reset loads its references as null.
public class SGObjectsRepository
{
	static IdentityHashMap ms_aIDs = new IdentityHashMap();
	static HashMap ms_aObjects = new HashMap();
	static int ms_nNextID = 1;

	public static void Reset()
	{
		ms_aIDs.clear();
		ms_aObjects.clear();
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
