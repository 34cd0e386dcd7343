/**
 * The bonnet: a mesh part whose physics object (CarODEBonnet) lifts in the airflow once it hangs
 * loose.
 */
public class Bonnet extends CarPartMesh
{
	Bonnet()
	{
		m_sODEMeshClassName = "CarODEBonnet";
	}

	Bonnet(String sID)
	{
		super(sID);
		m_sODEMeshClassName = "CarODEBonnet";
	}
}
