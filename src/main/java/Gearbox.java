/**
 * A gearbox car part with a gear count and limits on how long a gear change takes, which scripts
 * can set. Setting either limit marks modifier bit 0x20, which is 32, the one modifier this class
 * works out itself from damage; the base class handles every other modifier. Save data goes in
 * chunk 2005 as the base part's data followed by the two times and the gear count, read back in
 * that same order. On install, the car's live gearbox takes its gear count from the current
 * network car in a network race or otherwise from the driver's car info. The SGUpdate step then
 * pushes this part's own gear count to that gearbox.
 */
public class Gearbox extends CarPart {
    float m_fGearChangeTimeMax = 0.5f;
    float m_fGearChangeTimeMin = 0.5f;
    public int m_nGearsNum = 5;

    Gearbox() {
    }

    Gearbox(final String sID) {
        m_sID = sID;
    }

    public void ProcessScrKey(final ParseKeyword cKey) {
        // SetParam sets any named member from text; keys that are not handled here go to the base
        // class.
        if (cKey.Equals("SetParam")) {
            GameObject.SetMemberValueFor(this, cKey.GetSParam(0), cKey.GetSParam(1));
        } else if (cKey.Equals("GearChangeTimeMax")) {
            m_fGearChangeTimeMax = cKey.GetFParam(0);
            m_nModifiers |= 0x20;
        } else if (cKey.Equals("GearChangeTimeMin")) {
            m_fGearChangeTimeMin = cKey.GetFParam(0);
            m_nModifiers |= 0x20;
        } else {
            super.ProcessScrKey(cKey);
        }
    }

    public void ProcessVisKey(final ParseKeyword cKey) {
        super.ProcessVisKey(cKey);
    }

    /**
     * With max 0.5, min 0.3 and damage 0.25 the result is 0.75*0.5 + 0.25*0.3 = 0.45; the formula
     * treats damage as a fraction from 0 to 1.
     */
    public float GetModifierValue(int nMod) {
        final float fDamage = GetDamagePercent();
        float fVal = 0;
        switch (nMod) {
            case 32:
                // gear change time blends from max to min as damage grows
                fVal = (1.0f - fDamage) * m_fGearChangeTimeMax + fDamage * m_fGearChangeTimeMin;
                break;

            default:
                fVal = super.GetModifierValue(nMod);
                break;
        }
        return fVal;
    }

    public void SGLoadChunk(final FileChunk cParentFC) {
        FileChunk.Log("[Gearbox.SGLoadChunk]\n");
        final FileChunk cFC = GameObject.LoadChunk(cParentFC);
        // On any other chunk ID nothing is read, the fields keep their values and the chunk is
        // still deleted.
        if (cFC.GetID() == 2005) {
            super.SGLoadChunk(cFC);
            m_fGearChangeTimeMax = cFC.LoadFloat();
            m_fGearChangeTimeMin = cFC.LoadFloat();
            m_nGearsNum = cFC.LoadInt();
        }
        cFC.delete();
    }

    public void SGSaveChunk(final FileChunk cParentFC) {
        FileChunk.Log("[Gearbox.SGSaveChunk]\n");
        final FileChunk cFC = GameObject.NewChunk(2005, cParentFC);
        super.SGSaveChunk(cFC);
        cFC.SaveFloat(m_fGearChangeTimeMax);
        cFC.SaveFloat(m_fGearChangeTimeMin);
        cFC.SaveInt(m_nGearsNum);
        cFC.delete();
    }

    public void SGUpdate() {
        super.SGUpdate();
        // Runs after the base update and only while the part is on a car that has a gearbox.
        if (m_Car != null && m_Car.m_Gearbox != null) {
            m_Car.m_Gearbox.SetGearsNum(m_nGearsNum);
        }
    }

    /**
     * Reads the gear count from CarInfo and not from this part's m_nGearsNum. A count of 4 turns
     * off availability slot 6, 5 turns it on, and 6 turns on slots 6 and 7. Any other count, or a
     * missing car info, leaves the gearbox as it is.
     */
    public void Install(final Car cCar) {
        super.Install(cCar);
        if (cCar != null && cCar.m_Gearbox != null && cCar.GetDriver() != null) {
            // RaceNet
            if (RallyGame.s_cCurrentRace instanceof RaceNet) {
                final CarInfo cCarInfo = NetCurrentCar.Get();
                if (cCarInfo == null) {
                    return;
                }
                if (cCarInfo.m_nGearsNum == 4) {
                    cCar.m_Gearbox.m_abGearsAvailability[6] = false;
                    cCar.m_Gearbox.SetGearsNum(4);
                }
                if (cCarInfo.m_nGearsNum == 5) {
                    cCar.m_Gearbox.m_abGearsAvailability[6] = true;
                    cCar.m_Gearbox.SetGearsNum(5);
                }
                if (cCarInfo.m_nGearsNum == 6) {
                    cCar.m_Gearbox.m_abGearsAvailability[6] = true;
                    cCar.m_Gearbox.m_abGearsAvailability[7] = true;
                    cCar.m_Gearbox.SetGearsNum(6);
                }
                return;
            }

            if (cCar == null) {
                return;
            }
            if (cCar.GetDriver() == null) {
                return;
            }
            if (cCar.GetDriver().GetDriverInfo() == null) {
                return;
            }
            if (cCar.GetDriver().GetDriverInfo().m_CarInfo == null) {
                return;
            }
            GameObject.CrashLog("SetGearsNum = " + cCar.GetDriver().GetDriverInfo().m_CarInfo.m_nGearsNum);
            if (cCar.GetDriver().GetDriverInfo().m_CarInfo.m_nGearsNum == 4) {
                cCar.m_Gearbox.m_abGearsAvailability[6] = false;
                cCar.m_Gearbox.SetGearsNum(4);
            }
            if (cCar.GetDriver().GetDriverInfo().m_CarInfo.m_nGearsNum == 5) {
                cCar.m_Gearbox.m_abGearsAvailability[6] = true;
                cCar.m_Gearbox.SetGearsNum(5);
            }
            if (cCar.GetDriver().GetDriverInfo().m_CarInfo.m_nGearsNum == 6) {
                cCar.m_Gearbox.m_abGearsAvailability[6] = true;
                cCar.m_Gearbox.m_abGearsAvailability[7] = true;
                cCar.m_Gearbox.SetGearsNum(6);
            }
        }
    }
}
