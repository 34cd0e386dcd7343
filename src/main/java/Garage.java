/**
 * Keeps the player's owned cars and the loose parts stored beside them in two vectors, plus the
 * index of the active car. Stored parts belong to a car through its unique car code, so part
 * queries join the parts mounted on a car with stored parts that carry that car's code and fit it.
 * Buying, replacing and loading parts all go through AddPart, which keeps only the less damaged
 * copy of tyres with the same ID and car code. SaveChunk writes the active index, then the parts,
 * then the cars into chunk 2003, and LoadChunk reads them back in that same order by cloning
 * templates from the game logic.
 */
public class Garage {

	/**
	 * Holds CarInfo objects; their positions are the indices used by m_iActiveCar, GetCar and
	 * SetActiveCar.
	 */
	private java.util.Vector m_vCars = new java.util.Vector();
	/**
	 * Holds ICarPart objects not mounted on any car, each tagged with the unique code of the car
	 * it belongs to (-1 when bought without a car).
	 */
	private java.util.Vector m_vParts = new java.util.Vector();
	/**
	 * Becomes -1 once the last car is sold; SetProperActiveCar keeps it inside the list after
	 * removals.
	 */
	int m_iActiveCar = 0;

	java.util.Vector GetCarsList() {
		return m_vCars;
	}

	/**
	 * Builds a new vector on each call, so callers can change it without touching m_vCars; group
	 * names must match exactly, case included.
	 */
	java.util.Vector GetCarsList(String sCarGroup) {
		java.util.Vector vCars = new java.util.Vector();
		for (int i = 0; i < m_vCars.size(); i++) {
			final CarInfo cCar = (CarInfo) m_vCars.elementAt(i);
			if (cCar.GetCarGroup().equals(sCarGroup)) {
				vCars.addElement(cCar);
			}
		}
		return vCars;
	}

	java.util.Vector GetPartsList() {
		return (m_vParts);
	}

	/**
	 * Mounted parts come first, then stored ones; only stored parts must also carry the car's
	 * unique code, so for a car with code 3, a stored part tagged 5 is left out even if it fits.
	 */
	java.util.Vector GetPartsList(String sPartType, CarInfo cCar) {
		java.util.Vector vParts = new java.util.Vector();
		java.util.ArrayList tMounted = cCar.GetMountedPartsList();
		ICarPart cPart;
		for (int i = 0; i < tMounted.size(); i++) {
			cPart = (ICarPart) tMounted.get(i);
			if (cPart.GetCategory().equals(sPartType) && cPart.FitsCar(cCar)) {
				vParts.addElement(cPart);
			}
		}
		for (int i = 0; i < m_vParts.size(); i++) {
			cPart = (ICarPart) m_vParts.elementAt(i);
			if (cPart.GetCategory().equals(sPartType) && cPart.FitsCar(cCar) &&
				cPart.GetUniqueCarCode() == cCar.m_nUniqueCarCode) {
				vParts.addElement(cPart);
			}
		}
		return vParts;
	}

	java.util.Vector GetPartsListSorted(String sPartType, CarInfo cCar) {
		final java.util.Vector vParts = GetPartsList(sPartType, cCar);
		// Sorts the fresh vector in place, so the parts must be Comparable to each other.
		java.util.Collections.sort(vParts);
		return vParts;
	}

	ICarPart FindPart(String sID, int nCarUniqueCode) {
		return (FindPart(sID, true, nCarUniqueCode));
	}

	/**
	 * The stored-part search needs both ID and car code to match; only when bGarageOnly is false
	 * does it fall back to the active car's mounted part, and that fallback ignores
	 * nCarUniqueCode.
	 */
	ICarPart FindPart(String sID, boolean bGarageOnly, int nCarUniqueCode) {
		for (int i = 0; i < m_vParts.size(); i++) {
			if (((ICarPart) m_vParts.elementAt(i)).GetID().equals(sID) &&
				(((ICarPart) m_vParts.elementAt(i)).GetUniqueCarCode() == nCarUniqueCode)) {
				return ((ICarPart) m_vParts.elementAt(i));
			}
		}
		if (!bGarageOnly) {
			final CarInfo cCar = GetActiveCar();
			if (cCar != null) {
				return cCar.GetPartMounted(sID);
			}
		}
		return null;
	}

	/**
	 * A null car means the active car. Matching is on the exact runtime class name, so a subclass
	 * of the named class does not match.
	 */
	java.util.Vector GetPartsListOfClass(String sClassName, CarInfo cCar) {
		if (cCar == null) {
			cCar = GetActiveCar();
		}

		java.util.Vector vParts = new java.util.Vector();
		final java.util.ArrayList cList = cCar.GetMountedPartsList();
		CarPart cPart;
		for (int i = 0; i < cList.size(); i++) {
			cPart = (CarPart) cList.get(i);
			if (cPart.getClass().getName().equals(sClassName) && cPart.FitsCar(cCar)) {
				vParts.addElement(cPart);
			}
		}

		for (int i = 0; i < m_vParts.size(); i++) {
			cPart = (CarPart) m_vParts.elementAt(i);
			if (cPart.getClass().getName().equals(sClassName) && cPart.FitsCar(cCar) &&
				cPart.GetUniqueCarCode() == cCar.m_nUniqueCarCode) {
				vParts.addElement(cPart);
			}
		}
		return vParts;
	}

	java.util.Vector GetPartsListOfClassSorted(String sClassName, CarInfo cCar) {
		java.util.Vector vParts = GetPartsListOfClass(sClassName, cCar);
		java.util.Collections.sort(vParts);
		return vParts;
	}

	int GetPartsCount() {
		return m_vParts.size();
	}

	CarInfo GetActiveCar() {
		// Returns null when there are no cars or the index is -1 after the last car was sold.
		if (m_vCars.size() > 0 && m_iActiveCar >= 0) {
			final CarInfo cCarInfo = (CarInfo) m_vCars.elementAt(m_iActiveCar);
			return cCarInfo;
		}
		return null;
	}

	CarInfo GetCar(final int i) {
		if (i >= 0 && i < m_vCars.size()) {
			return (CarInfo) (m_vCars.elementAt(i));
		}
		return null;
	}

	int GetActiveCarIndex() {
		return m_iActiveCar;
	}

	/**
	 * A valid index also refreshes the new active car's setup options; an invalid one is logged
	 * and the active car stays the same.
	 */
	void SetActiveCar(final int iCar) {
		if (iCar >= 0 && iCar < m_vCars.size()) {
			m_iActiveCar = iCar;
			GetActiveCar().UpdateSetupOptions();
		} else {
			GameObject.CrashLogError("Garage.SetActiveCar: wrong car number - " + Integer.toString(iCar));
		}
	}

	void SetActiveCar(final CarInfo cCar) {
		final int iActiveCar = m_vCars.indexOf(cCar);
		if (iActiveCar >= 0 && iActiveCar < m_vCars.size()) {
			SetActiveCar(iActiveCar);
		} else {
			GameObject.CrashLogError("Garage.SetActiveCar: no car - " + cCar.GetID());
		}
	}

	void Init() {
		m_vCars.clear();
		m_vParts.clear();
	}

	/**
	 * Status is set to 2 on every add. A new code is taken from the static counter only when the
	 * car has none (-1), so cars loaded from a save keep their codes; with the counter at 7 the
	 * car gets 7 and the counter moves to 8.
	 */
	void AddCar(final CarInfo cCar) {
		cCar.SetStatus(2);
		m_vCars.addElement(cCar);
		if (cCar.m_nUniqueCarCode == -1) {
			cCar.m_nUniqueCarCode = CarInfo.sm_nNextUniqueCarCode++;
			GameObject.LogR("ADDING CAR " + cCar.GetID() + " ID " + cCar.m_nUniqueCarCode);
		}
	}

	CarInfo FindCarByID(final String sID) {
		for (int i = 0; i < m_vCars.size(); i++) {
			if (((CarInfo) (m_vCars.elementAt(i))).GetID().equalsIgnoreCase(sID)) {
				return ((CarInfo) (m_vCars.elementAt(i)));
			}
		}
		return null;
	}

	int FindCarIndexByID(final String sID) {
		for (int i = 0; i < m_vCars.size(); i++) {
			if (((CarInfo) (m_vCars.elementAt(i))).GetID().equalsIgnoreCase(sID)) {
				return i;
			}
		}
		return -1;
	}

	int SellCar(final CarInfo cCar) {
		int price = 0;
		final CarInfo cActiveCar = GetActiveCar();
		// The price is taken before the car leaves the list, then the active index is clamped to
		// the shorter list.
		price = cCar.CalculateSellPrice();
		m_vCars.removeElement(cCar);
		SetProperActiveCar();
		return price;
	}

	void GiveCar(final CarInfo cCar) {
		AddCar(cCar);
		final Object values[] = cCar.m_aPartsSlots.values().toArray();
	}

	void BuyCar(final CarInfo cCar) {
		AddCar(cCar);
		// Sets the index directly, so unlike SetActiveCar this does not refresh the setup options.
		m_iActiveCar = m_vCars.indexOf(cCar);
	}

	/**
	 * The new part is taken out of storage first. A replaced tyre with a different ID, a spoiler
	 * or an exhaust-slot part is added back to storage before it is uninstalled and deleted; any
	 * other old part is only uninstalled and deleted.
	 */
	void ReplacePart(final ICarPart cOldPart, final ICarPart cNewPart) {
		if (cOldPart == cNewPart) {
			return;
		}

		if (cNewPart != null) {
			RemovePart(cNewPart);
		}

		if (cOldPart != null) {
			if (((cOldPart instanceof Tyres) && !cOldPart.GetID().equals(cNewPart.GetID())) ||
					(cOldPart instanceof Spoiler) ||
					(cOldPart.GetInstallSlot().equalsIgnoreCase("exhaust"))) {
				AddPart(cOldPart);
				cOldPart.Uninstall(false);
				cOldPart.delete();
			} else {
				cOldPart.Uninstall(false);
				cOldPart.delete();
			}
		}
	}

	/**
	 * Takes every tyre set from the game logic's part list and stores each one that fits the
	 * active car, is not mounted on it and is not already stored under its code, tagging it with
	 * that code.
	 */
	void GiveAllTyresForActiveCar() {
		final java.util.Vector vTyres = new java.util.Vector();
		final java.util.Vector vParts = RallyGame.GetGameLogic().GetPartsList();
		for (int i = 0; i < vParts.size(); i++) {
			if (vParts.elementAt(i) instanceof Tyres) {
				vTyres.addElement(vParts.elementAt(i));
			}
		}

		final CarInfo cCar = GetActiveCar();
		if (cCar != null) {
			for (int i = 0; i < vTyres.size(); i++) {
				final Tyres cTyres = (Tyres) vTyres.elementAt(i);
				if (cTyres.FitsCar(cCar) &&
						cCar.IsPartMounted(cTyres.GetID()) == false &&
						FindPart(cTyres.GetID(), cCar.m_nUniqueCarCode) == null) {
					cTyres.SetUniqueCarCode(cCar.m_nUniqueCarCode);
					AddPart(cTyres);
				}
			}
		}
	}

	/**
	 * Looks for the same ID first among parts stored for this car, then among its mounted parts.
	 * For tyres, a stored duplicate is removed, while a mounted one is replaced by installing the
	 * new set, and the old one is deleted in both cases. Unless the duplicate was mounted, the new
	 * part is tagged with the car code (-1 without a car) and stored.
	 */
	void BuyPart(final ICarPart cPart, final CarInfo cCar) {
		ICarPart cExisting = FindPart(cPart.GetID(), (cCar != null) ? cCar.m_nUniqueCarCode : -1);
		boolean bMounted = false;
		if (cExisting == null && cCar != null) {
			cExisting = cCar.GetPartMounted(cPart.GetID());
			if (cExisting != null) {
				bMounted = true;
			}
		}

		if (cExisting != null && cPart instanceof Tyres) {
			if (bMounted == false) {
				RemovePart(cExisting);
			} else {
				cCar.InstallPart(cPart);
			}
			cExisting.delete();
		}

		if (bMounted == false) {
			cPart.SetUniqueCarCode((cCar != null) ? cCar.m_nUniqueCarCode : -1);
			AddPart(cPart);
		}
	}

	int SellPart(final ICarPart cPart) {
		// The price is taken before the part is removed; removing a part that is not stored leaves
		// the list unchanged.
		final int nPrice = cPart.CalculateSellPrice();
		m_vParts.remove(cPart);
		return nPrice;
	}

	void RemovePart(final ICarPart cPart) {
		if (m_vParts.indexOf(cPart) != -1) {
			m_vParts.remove(cPart);
		}
	}

	/**
	 * An empty list gives -1, an index past the end moves to the last car and -1 becomes 0. With
	 * three cars, the third one active, selling one leaves the index at 2, which is clamped to 1.
	 */
	private void SetProperActiveCar() {
		final int iSize = m_vCars.size();
		if (iSize == 0) {
			m_iActiveCar = -1;
		} else {
			if (m_iActiveCar >= iSize) {
				m_iActiveCar = iSize - 1;
			}
			if (m_iActiveCar == -1) {
				m_iActiveCar = 0;
			}
		}
	}

	void AddPart(final ICarPart cPart) {
		// Of two tyre sets with the same ID and car code, the one with lower damage stays: stored
		// at 0.2 and new at 0.5 discards the new set, while equal damage keeps the new one.
		if (cPart instanceof Tyres) {
			ICarPart cExisting = FindPart(cPart.GetID(), cPart.GetUniqueCarCode());
			if (cExisting != null) {
				if (cExisting.GetDamagePercent() < cPart.GetDamagePercent()) {
					cPart.Uninstall(false);
					cPart.delete();
					return;
				} else {
					RemovePart(cExisting);
					cExisting.Uninstall(false);
					cExisting.delete();
				}
			}
		}

		m_vParts.addElement(cPart);
	}

	ICarPart FindPartByUniquePartCode(final int nID) {
		for (int i = 0; i < m_vParts.size(); i++) {
			if (((ICarPart) m_vParts.elementAt(i)).GetUniquePartCode() == nID) {
				return ((ICarPart) m_vParts.elementAt(i));
			}
		}
		return null;
	}

	ICarPart GetPart(final int i) {
		if (i >= 0 && i < m_vParts.size()) {
			return (ICarPart) (m_vParts.elementAt(i));
		}
		return null;
	}

	boolean CanPartBeMountedInActiveCar(final ICarPart cPart) {
		if (cPart == null) {
			return false;
		}
		final CarInfo cCar = GetActiveCar();
		// Only spoilers, tyres and parts whose ID contains "expirat" in any case pass; those must
		// not already be mounted on the active car.
		if (!(cPart instanceof Spoiler) &&
				!(cPart instanceof Tyres) &&
				cPart.GetID().toLowerCase().indexOf("expirat") < 0) {
			return false;
		}
		return cCar.IsPartMounted(cPart) == false;
	}

	boolean CanBuyPart(final ICarPart cPart, final CarInfo cCar) {
		return !IsSamePartOwned(cPart, cCar);
	}

	/**
	 * A part counts as owned when it is stored under this car's code or mounted on this car,
	 * matched by ID.
	 */
	boolean IsSamePartOwned(final ICarPart cPart, final CarInfo cCar) {
		ICarPart cExisting = FindPart(cPart.GetID(), cCar.m_nUniqueCarCode);
		if (cExisting == null) {
			cExisting = cCar.GetPartMounted(cPart.GetID());
		}
		if (cExisting != null) {
			return true;
		}
		return false;
	}

	/**
	 * Matches by part ID and returns the first car in list order that has it mounted.
	 */
	CarInfo GetCarWithPartMounted(ICarPart cPart) {
		for (int i = 0; i < m_vCars.size(); i++) {
			if (((CarInfo) (m_vCars.elementAt(i))).IsPartMounted(cPart.GetID())) {
				return ((CarInfo) (m_vCars.elementAt(i)));
			}
		}
		return null;
	}

	/**
	 * Each entry's ID string is written before its data so that LoadChunk can find the template to
	 * clone before reading that data.
	 */
	public void SaveChunk(final FileChunk cParentFC) {
		SGObjectsRepository.Reset();
		final FileChunk cGarageChunk = GameObject.NewChunk(2003, cParentFC);
		cGarageChunk.SaveInt(m_iActiveCar);

		cGarageChunk.SaveInt(m_vParts.size());
		for (int i = 0; i < m_vParts.size(); i++) {
			cGarageChunk.SaveString(((ICarPart) m_vParts.elementAt(i)).GetID());
			((ICarPart) m_vParts.elementAt(i)).SaveChunk(cGarageChunk);
		}

		cGarageChunk.SaveInt(m_vCars.size());
		for (int i = 0; i < m_vCars.size(); i++) {
			cGarageChunk.SaveString(((CarInfo) m_vCars.elementAt(i)).GetID());
			((CarInfo) m_vCars.elementAt(i)).SaveChunk(cGarageChunk);
		}

		cGarageChunk.delete();
	}

	public void LoadChunk(final FileChunk cParentFC) {
		// The lists are emptied first; if the chunk ID is not 2003 they stay empty and the chunk
		// is still deleted.
		Init();
		final FileChunk cFC = GameObject.LoadChunk(cParentFC);
		if (cFC.GetID() == 2003) {
			m_iActiveCar = cFC.LoadInt();
			int nPartsCount = cFC.LoadInt();
			for (int i = 0; i < nPartsCount; i++) {
				String sPartID = cFC.LoadString();
				final ICarPart cPattern = RallyGame.GetGameLogic().FindPart(sPartID);
				if (cPattern == null) {
					GameObject.CrashLogErrorD("trying to load unknown part (check the scripts) <" + sPartID + ">");
				}
				try {
					final ICarPart cPart = (ICarPart) cPattern.clone();
					cPart.LoadChunk(cFC);
					// Loaded parts pass through AddPart, so duplicate tyre sets in a save are
					// reduced to the less damaged one.
					AddPart(cPart);
				} catch (CloneNotSupportedException e) {
				}
			}
			int nCarsCount = cFC.LoadInt();
			for (int i = 0; i < nCarsCount; i++) {
				String sCarID = cFC.LoadString();
				final CarInfo cPattern = RallyGame.GetGameLogic().FindCar(sCarID);
				if (cPattern == null) {
					GameObject.CrashLogErrorD("trying to load unknown car (check the scripts) <" + sCarID + ">");
				}
				try {
					final CarInfo cCar = (CarInfo) cPattern.clone();
					cCar.LoadChunk(cFC);
					// AddCar sets each loaded car's status to 2 again and keeps its saved unique
					// code unless that code is -1.
					AddCar(cCar);
				} catch (CloneNotSupportedException e) {
				}
			}
		}
		cFC.delete();
	}
}
