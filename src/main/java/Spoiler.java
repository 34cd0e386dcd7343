/**
 * Car part mesh that, on top of the normal install and uninstall, switches the car's wide fender:
 * a part named with "fender" plus "_b", "_c" or "_d", installed on a car whose ID contains one of
 * six listed codes, calls InstallFenderWide, and any other fender part calls DeinstallFenderWide.
 */
public class Spoiler extends CarPartMesh {
	Spoiler	() {
	}
	Spoiler	(String sID) {
		super(sID);
	}
	
	/**
	 * Attach to car technique.
	 */
	public void			Install(Car cCar) {
		// Case-insensitive substring match on the car info ID; any one of the six codes is enough.
		boolean bCarHasWideFender = false;
		if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g1s") >= 0) {
			bCarHasWideFender = true;
		}
		else if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g1c") >= 0) {
			bCarHasWideFender = true;
		}
		else if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g1g") >= 0) {
			bCarHasWideFender = true;
		}
		else if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g4s") >= 0) {
			bCarHasWideFender = true;
		}
		else if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g4g") >= 0) {
			bCarHasWideFender = true;
		}
		else if (cCar.m_CarInfo.m_sID.toLowerCase().indexOf("g4r") >= 0) {
			bCarHasWideFender = true;
		}
		
		// The base install runs before the fender check, so the part is attached whichever fender
		// outcome follows.
		super.Install(cCar);
		if (GetName().toLowerCase().indexOf("fender") >= 0) {
			if ((GetName().toLowerCase().indexOf("_b") >= 0 || GetName().toLowerCase().indexOf("_c") >= 0 || GetName().toLowerCase().indexOf("_d") >= 0) && bCarHasWideFender == true) {
				GameObject.CrashLog("Install fender Wide");
				cCar.InstallFenderWide();
			} else
				cCar.DeinstallFenderWide();
		}
	}
	
	
	/**
	 * Detach technique.
	 */
	public void			Uninstall(boolean bDetachOnly) {
		// Runs only while attached; a fender part removes the wide fender before the base class
		// detaches it.
		if(m_Car != null) {

			if (GetName().toLowerCase().indexOf("fender") >= 0) m_Car.DeinstallFenderWide();
			
			super.Uninstall(bDetachOnly);
		}
	}
	
}
