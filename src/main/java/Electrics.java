/*
 * An aggregate car part whose repair, damage and prices cover the other parts that share its
 * repair group, leaving out Chip parts (IsSeperatePart). The CarInfo overloads walk
 * GetAllPartsList and m_aLights and skip every Electrics instance. The no-argument overloads, when
 * mounted (m_Car non-null), walk the car's installed and detached parts; otherwise they fall back
 * to CarPartMultiple. Damage is averaged over the matching parts. The repair price, sell price and
 * whole-percent figure all derive from the CarInfo damage value.
 */
import java.util.ArrayList;

public class Electrics extends CarPartMultiple
{
	Electrics()
	{
	}

	Electrics(String sID)
	{
		this.m_sID = sID;
	}

	/**
	 * Repairs matching parts in the full parts list and the lights, then repairs itself. When
	 * mounted, this goes through the no-argument Repair, which sweeps the car's installed and
	 * detached parts again.
	 */
	public void Repair(CarInfo cCarInfo)
	{
	    ArrayList cPartsList = cCarInfo.GetAllPartsList();

		for(int i = 0; i < cPartsList.size(); i++)
        {
            ICarPart part = (ICarPart)cPartsList.get(i);
            String sGrope;

            sGrope = part.GetRepairGroup();

            // The group match here is case-sensitive, while the no-argument methods compare with
            // equalsIgnoreCase.
            if((part instanceof Electrics) == false && IsSeperatePart(part) == false && sGrope != null && sGrope.equals(m_sRepairGroup) != false)
                part.Repair();
        }
        for(int i = 0; i < cCarInfo.m_aLights.size(); i++)
        {
            ICarPart part = (ICarPart)cCarInfo.m_aLights.get(i);
            String sGrope;

            sGrope = part.GetRepairGroup();

            if((part instanceof Electrics) == false && IsSeperatePart(part) == false && sGrope != null && sGrope.equals(m_sRepairGroup) != false)
                part.Repair();
        }
        if(m_Car != null)  // When car mounted
            Repair();
        else
            super.Repair();
	}


    public void Repair()
    {
        if(m_Car == null)
        {
            super.Repair();
            return;
        }

        for(int i = 0; i < m_Car.m_aInstalledParts.size(); i++)
        {
            ICarPart        part = (ICarPart)m_Car.m_aInstalledParts.get(i);
            String          sGroup = part.GetRepairGroup();

            // Skipping this part keeps the loop from calling back into this override.
            if(part != this &&  IsSeperatePart(part) == false && sGroup != null && sGroup.equalsIgnoreCase(GetRepairGroup()) != false)
            {
                    part.Repair();
            }

        }
        for(int i = 0; i < m_Car.m_aDetachedParts.size(); i++)
        {
            ICarPart        part = (ICarPart)m_Car.m_aDetachedParts.get(i);
            String          sGroup = part.GetRepairGroup();

            if(sGroup != null && sGroup.equalsIgnoreCase(GetRepairGroup()) != false)
            {
                if(IsSeperatePart(part) != false)
                    continue;

                part.Repair();
                // After Repair, the part is removed from the detached list only if it still sits
                // at index i.
                if(i < m_Car.m_aDetachedParts.size() && m_Car.m_aDetachedParts.isEmpty() == false
                        && part == (ICarPart)m_Car.m_aDetachedParts.get(i))
                    m_Car.m_aDetachedParts.remove(i);

                // the list may have shifted, so recheck this index
                i--;
            }
        }
        super.Repair();  // Repair this part
    };

	/**
	 * Averages damage over matching parts and divides by three. For example, matching parts at 0.3
	 * and 0.6 average 0.45 and return 0.15. No matching parts give 0, and a null CarInfo logs an
	 * error and returns 0.
	 */
	public float GetDamagePercent(CarInfo cCarInfo)
	{
		float   fDamage = 0.0f;
		int     nParts = 0;

		if(cCarInfo != null)
		{
		    ArrayList cPartsList = cCarInfo.GetAllPartsList();

            for(int i = 0; i < cPartsList.size(); i++)
            {
                ICarPart        part = (ICarPart)cPartsList.get(i);
                String          sGrope = part.GetRepairGroup();

                if((part instanceof Electrics) == false)
                {
                    if(IsSeperatePart(part) == false)
                    {
                        if(sGrope != null && sGrope.equals(m_sRepairGroup) != false)
                        {
                            nParts++;
                            fDamage += part.GetDamagePercent();
                        }
                    }
                }
            }

            for(int i = 0; i < cCarInfo.m_aLights.size(); i++)
            {
                ICarPart        part = (ICarPart)cCarInfo.m_aLights.get(i);
                String          sGrope = part.GetRepairGroup();

                if((part instanceof Electrics) == false)
                {
                    if(IsSeperatePart(part) == false)
                    {
                        if(sGrope != null && sGrope.equals(m_sRepairGroup) != false)
                        {
                            nParts++;
                            fDamage += part.GetDamagePercent();
                        }
                    }
                }
            }

            if(nParts != 0)
                fDamage /= nParts;
            else
                fDamage = 0;
		}
		else
			GameObject.CrashLogErrorD("NULL CARINFO!!!");

        return fDamage/3.0f;
	}

	/**
	 * When mounted, averages installed parts other than this one plus detached matching non-Chip
	 * parts, with no division by three, unlike the CarInfo overload. When unmounted, the base
	 * class value is returned.
	 */
	public float GetDamagePercent()
	{
		float       fDamage = 0.0f;
		int         nParts = 0;

		if(m_Car != null)
		{
			for(int i = 0; i < m_Car.m_aInstalledParts.size(); i++)
			{
				ICarPart        part = (ICarPart)m_Car.m_aInstalledParts.get(i);
				String          sGrope = part.GetRepairGroup();

				if (part != this)            // Don't count this part
				{
	                if(IsSeperatePart(part) == false)
	                {
                        if(sGrope != null && sGrope.equals(m_sRepairGroup) != false)
                        {
                            nParts++;
                            fDamage += part.GetDamagePercent();
                        }
	                }
				}
			}

            for(int i = 0; i < m_Car.m_aDetachedParts.size(); i++)
            {
                ICarPart        part = (ICarPart)m_Car.m_aDetachedParts.get(i);
                String          sGroup = part.GetRepairGroup();

                if(sGroup != null && sGroup.equalsIgnoreCase(GetRepairGroup()) != false)
                {
                    if(IsSeperatePart(part))
                        continue;
                    nParts++;
                    fDamage += part.GetDamagePercent();
                }
            }

            if(nParts != 0)
                fDamage /= nParts;
            else
                fDamage = 0;

			return fDamage;
		}

		return fDamage = super.GetDamagePercent();
	}

	public int GetRepairPrice(CarInfo cCarInfo)
	{
		// Scales linearly with damage and truncates; for example, a base price of 1000 at damage
		// 0.15 gives 150.
		return (int)(m_iBaseRepairPrice * GetDamagePercent(cCarInfo));
	}

	public int GetSellPrice(CarInfo cCarInfo)
	{
		// For example, a sell price of 1000 at damage 0.15 gives 850.
		return (int)(m_iSellPrice * (1.0f - GetDamagePercent(cCarInfo)));
	}

    /**
     * Chip is the only part type treated as separate here.
     */
    boolean IsSeperatePart(ICarPart part)
    {

        if((part instanceof Chip) != false )
        {
            return true;
        }

        return false;
    }


	public int GetIntDamagePercent(CarInfo cCarInfo)
	{
		float fDam = GetDamagePercent(cCarInfo) * 100.0f;
		int iDam = (int)fDam;
		// Rounds any nonzero damage below one percent up to 1 so that slight damage is not
		// reported as 0; for example, 0.004 becomes 0.4 and then 1.
		if ( iDam == 0 && fDam > 0.0f)
		{
			iDam = 1;
		}

		return iDam;
	}
}
