// Stand-in for the absent native engine: EODEJointTypes.
public class EODEJointTypes
{
}
